package com.garvilia.talon.ui;

import com.garvilia.talon.xml.TXGenerationOptions;
import com.garvilia.util.MCTRACE;

/**
 * How a view wants an item shown: the content type to make ("java/table" for a table built from
 * the item's XML, "text/html" or "text/plain"), the formatter's data (a table definition, or what
 * JTableFormatter.WrapFormatterData made of one) and the XML generation options.
 */
public class TUIViewDisplayOptions
{
	private String ViewName;
	private String Name;
	private String ContentType = "text/html";
	private Object FormatterData;
	private TXGenerationOptions GenerationOptions;

	public TUIViewDisplayOptions(String viewName, String name, MCTRACE mc)
	{
		ViewName = viewName;
		Name = name;
	}

	public String GetViewName()
	{
		return ViewName;
	}

	public void SetContentType(String contentType)
	{
		ContentType = contentType;
	}

	public String GetContentType()
	{
		return ContentType;
	}

	public void SetFormatterData(Object formatterData)
	{
		FormatterData = formatterData;
	}

	public Object GetFormatterData()
	{
		return FormatterData;
	}

	public void SetXMLGenerationOptions(TXGenerationOptions options)
	{
		GenerationOptions = options;
	}

	public String toString()
	{
		return "TUIViewDisplayOptions(" + ViewName + "/" + Name + ", " + ContentType + ")";
	}
}
