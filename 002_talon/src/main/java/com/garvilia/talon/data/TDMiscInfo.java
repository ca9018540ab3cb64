package com.garvilia.talon.data;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.xml.TXParser;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

/**
 * A misc-info item: a piece of content (XML or text) with its origin and source, e.g. a CAD
 * incident or report. The conditional folders list the items by origin. An item may name the
 * class that builds its display (SetCustomDisplayCreatorName).
 */
public class TDMiscInfo extends TBaseItem
{
	public static final String ContentType_XML = "text/xml";
	public static final String ContentType_Text = "text/plain";

	private String Contents = "";
	private String ContentType = ContentType_Text;
	private String Origin = "";
	private String Source = "";
	private String CustomDisplayCreatorName;
	private boolean AllowCaching = true;
	private boolean AliveForThisRunOnly = false;

	public TDMiscInfo(TalonEngine engine, String id, MCTRACE mc)
	{
		super(engine, id, mc);
	}

	public String GetContents()
	{
		return Contents;
	}

	public void SetContents(String contents)
	{
		Contents = STRUTIL.NotNull(contents);
		Modified();
	}

	public String GetContentType()
	{
		return ContentType;
	}

	public boolean IsContentTypeXML()
	{
		return ContentType_XML.equals(ContentType);
	}

	public void SetContentTypeXML()
	{
		ContentType = ContentType_XML;
	}

	/**
	 * The contents parsed, under a "Content" element whose first sub-element is the contents'
	 * root; null when the contents are not XML. Each call parses anew, so changes to the result
	 * stay out of the item until they are set back with SetContents.
	 */
	public XMLPROPERTY GetContentsXML()
	{
		if (!IsContentTypeXML())
			return null;
		XMLELEMENT root = new TXParser(null, MC).DoParse(Contents);
		if (root == null)
			return null;
		XMLPROPERTY content = new XMLPROPERTY("Content", MC);
		content.AddSubElement(root);
		return content;
	}

	public String GetOrigin()
	{
		return Origin;
	}

	public void SetOrigin(String origin)
	{
		Origin = STRUTIL.NotNull(origin);
		Modified();
	}

	public void SetSource(String source)
	{
		Source = STRUTIL.NotNull(source);
		Modified();
	}

	/**
	 * The class (made with the client controller) that builds this item's display, or null for
	 * the standard display.
	 */
	public String GetCustomDisplayCreatorName()
	{
		return CustomDisplayCreatorName;
	}

	public void SetCustomDisplayCreatorName(String className)
	{
		CustomDisplayCreatorName = className;
	}

	public void SetAllowCaching(boolean allowCaching)
	{
		AllowCaching = allowCaching;
	}

	public void SetAliveForThisRunOnly(boolean aliveForThisRunOnly)
	{
		AliveForThisRunOnly = aliveForThisRunOnly;
	}

	/**
	 * The item as a MiscInfo element: its attributes and a Content element holding the parsed
	 * contents (or the text).
	 */
	public XMLPROPERTY GenerateXML()
	{
		XMLPROPERTY xml = super.GenerateXML();
		xml.SetAttrStr("Origin", Origin);
		xml.SetAttrStr("Source", Source);
		xml.SetAttrStr("ContentType", ContentType);
		XMLPROPERTY content = GetContentsXML();
		if (content == null)
		{
			content = new XMLPROPERTY("Content", MC);
			content.SetText(Contents);
		}
		xml.AddSubElement(content);
		return xml;
	}

	protected String GetXMLName()
	{
		return "MiscInfo";
	}
}
