package com.garvilia.talon;

import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An item of the Talon engine's case (a folder, a misc-info item): its ID, description, creation
 * time, and the new and unread flags. A change to an item is told to the engine, which passes it
 * on to its listeners at the next FlushEvents.
 */
public class TBaseItem
{
	protected TalonEngine Engine;
	protected MCTRACE MC;
	private String ID;
	private String Description = "";
	private long CreatedMS = System.currentTimeMillis();
	private boolean New = true;
	private boolean Unread = true;

	public TBaseItem(TalonEngine engine, String id, MCTRACE mc)
	{
		this(engine, id, "", mc);
	}

	public TBaseItem(TalonEngine engine, String id, String description, MCTRACE mc)
	{
		Engine = engine;
		ID = id;
		Description = description == null ? "" : description;
		MC = mc;
	}

	public String GetID()
	{
		return ID;
	}

	public String GetDescription()
	{
		return Description;
	}

	public void SetDescription(String description)
	{
		Description = description == null ? "" : description;
		Modified();
	}

	/**
	 * The creation time as "MM/dd/yy HH:mm:ss".
	 */
	public String GetCreatedDateTimeDisplay()
	{
		return new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date(CreatedMS));
	}

	public void SetNew(boolean isNew)
	{
		New = isNew;
		Modified();
	}

	/**
	 * Unread until the user has seen the item.
	 */
	public boolean IsUnread()
	{
		return Unread;
	}

	public void SetUnread(boolean unread)
	{
		if (Unread == unread)
			return;
		Unread = unread;
		Modified();
	}

	/**
	 * The item as XML for the views: an element named by the item's kind with its ID,
	 * description, creation time and flags as attributes.
	 */
	public XMLPROPERTY GenerateXML()
	{
		XMLPROPERTY xml = new XMLPROPERTY(GetXMLName(), MC);
		xml.SetAttrStr("ID", ID);
		xml.SetAttrStr("Description", Description);
		xml.SetAttrStr("Created", GetCreatedDateTimeDisplay());
		xml.SetAttrBool("New", New);
		xml.SetAttrBool("Unread", Unread);
		return xml;
	}

	protected String GetXMLName()
	{
		return "Item";
	}

	/**
	 * Tells the engine that the item changed.
	 */
	protected void Modified()
	{
		if (Engine != null)
			Engine.ItemModified(this);
	}

	public String toString()
	{
		return GetXMLName() + " ( " + ID + " ) " + Description;
	}
}
