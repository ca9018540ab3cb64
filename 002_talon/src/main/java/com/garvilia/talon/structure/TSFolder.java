package com.garvilia.talon.structure;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.util.MCTRACE;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the case: the items it lists, in the order they came, and a name.
 */
public class TSFolder extends TBaseItem
{
	private String Name;
	private String GroupingTag;
	private List<TBaseItem> Items = new ArrayList<TBaseItem>();

	public TSFolder(TalonEngine engine, String id, String name, MCTRACE mc)
	{
		super(engine, id, name, mc);
		Name = name;
	}

	public String GetName()
	{
		return Name;
	}

	public void SetGroupingTag(String tag)
	{
		GroupingTag = tag;
	}

	/**
	 * A copy of the folder's items.
	 */
	public synchronized List<TBaseItem> GetItems()
	{
		return new ArrayList<TBaseItem>(Items);
	}

	public synchronized int GetUnreadItemCount()
	{
		int count = 0;
		for (TBaseItem item : Items)
			if (item.IsUnread())
				count++;
		return count;
	}

	public synchronized boolean Contains(TBaseItem item)
	{
		return Items.contains(item);
	}

	/**
	 * Adds the item unless the folder has it; true when added.
	 */
	public synchronized boolean AddItem(TBaseItem item)
	{
		if (Items.contains(item))
			return false;
		Items.add(item);
		return true;
	}

	public synchronized boolean RemoveItem(TBaseItem item)
	{
		return Items.remove(item);
	}

	protected String GetXMLName()
	{
		return "Folder";
	}
}
