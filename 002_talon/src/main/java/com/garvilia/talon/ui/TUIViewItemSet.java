package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;

import java.awt.Component;

/**
 * What the display item creator made of an item for a view: a component (a table) or a text of
 * its content type ("text/html", "text/plain"), with the item it shows.
 */
public class TUIViewItemSet
{
	private TBaseItem OwnerItem;
	private String ContentType;
	private Object Content;

	public TUIViewItemSet(TBaseItem ownerItem, String contentType, Object content)
	{
		OwnerItem = ownerItem;
		ContentType = contentType;
		Content = content;
	}

	/**
	 * The item shown; null for a text shown on its own.
	 */
	public TBaseItem GetOwnerItem()
	{
		return OwnerItem;
	}

	public String GetContentType()
	{
		return ContentType;
	}

	/**
	 * The component, or the text.
	 */
	public Object GetContent()
	{
		return Content;
	}

	/**
	 * The component made for the item, or null when the content is a text.
	 */
	public Component GetComponent()
	{
		return Content instanceof Component ? (Component) Content : null;
	}

	/**
	 * With withContent the text (or the component) follows; with withOwner the item shown.
	 */
	public String toString(boolean withContent, boolean withOwner)
	{
		StringBuilder sb = new StringBuilder("TUIViewItemSet (" + ContentType + ")");
		if (withOwner)
			sb.append(" of ").append(OwnerItem);
		if (withContent)
			sb.append(":\n").append(Content);
		return sb.toString();
	}

	public String toString()
	{
		return toString(false, true);
	}
}
