package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.formatting.JTableFormatter;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.Enumeration;

/**
 * Shows an item whose XML holds a list as a table with one row per list element, made by the
 * view's table formatter ("java/table" options); with other options the list elements are
 * shown as XML text. A subclass finds the list in the item (GetListProperty); the display item
 * creator makes it by the class name the item names (TDMiscInfo.SetCustomDisplayCreatorName).
 */
public class XMLListDisplayItemCreator extends TBaseObj
{
	protected TalonClientController ClientController;

	public XMLListDisplayItemCreator(String name, TalonClientController clientController)
	{
		super(name, clientController.GetMC());
		ClientController = clientController;
		InitLogger();
	}

	/**
	 * The list's elements: by default the sub-elements of the item's XML contents; null when the
	 * item has none.
	 */
	protected Enumeration GetListProperty(TBaseItem item)
	{
		if (!(item instanceof TDMiscInfo))
			return null;
		XMLPROPERTY contents = ((TDMiscInfo) item).GetContentsXML();
		XMLELEMENT root = contents == null || contents.GetSubElementCount() == 0 ? null : contents.GetSubElement(0);
		return root == null ? null : root.GetSubElements();
	}

	/**
	 * The item's list shown with the options; null when the item has no list.
	 */
	public TUIViewItemSet GetDisplayForItem(TBaseItem item, TUIViewDisplayOptions options)
	{
		Enumeration rows = GetListProperty(item);
		if (rows == null)
		{
			TraceStack("GetDisplayForItem: no list in " + item);
			return null;
		}
		if (options != null && "java/table".equals(options.GetContentType()))
			return new TUIViewItemSet(item, "java/table", JTableFormatter.CreateTable(options.GetFormatterData(), rows, item, MC));
		StringBuilder sb = new StringBuilder();
		while (rows.hasMoreElements())
		{
			Object row = rows.nextElement();
			if (row instanceof XMLELEMENT)
				sb.append(XMLTOOLS.ShowTree((XMLELEMENT) row)).append('\n');
		}
		return new TUIViewItemSet(item, "text/plain", sb.toString());
	}

	/**
	 * Traces the message with the stack that led here.
	 */
	public void TraceStack(String msg)
	{
		MC.Trace(DbgID + ": " + msg, new Throwable("stack"));
	}
}
