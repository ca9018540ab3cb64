/*
 * Keeps a case's folders and recorded items in two in-memory lists, and every method that touches
 * them is synchronized on the case. AddFolder fills a new conditional folder from the items
 * already recorded. AddItem adds only to the case's own list and offers the item to no folder.
 * RemoveItem takes the item out of every folder before removing it from the case. The getters
 * return copies, so callers can iterate without holding the lock.
 */
package com.garvilia.talon.structure;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.util.MCTRACE;

import java.util.ArrayList;
import java.util.List;

/**
 * The open case: its folders and the items recorded in it, kept in memory.
 */
public class TSCase extends TBaseItem
{
	private List<TSFolder> Folders = new ArrayList<TSFolder>();
	private List<TBaseItem> Items = new ArrayList<TBaseItem>();

	public TSCase(TalonEngine engine, String id, String name, MCTRACE mc)
	{
		super(engine, id, name, mc);
	}

	/**
	 * Adds the folder to the case; a conditional folder takes in the recorded items it matches.
	 */
	public synchronized void AddFolder(TSConditionalFolder folder)
	{
		// A folder already in the list, by equals, is ignored: its items are not matched a second
		// time and Modified is not called.
		if (Folders.contains(folder))
			return;
		Folders.add(folder);
		for (TBaseItem item : Items)
			if (folder.Matches(item))
				folder.AddItem(item);
		// Reached only when a folder was really added, so adding a duplicate never marks the case
		// changed.
		Modified();
	}

	public synchronized List<TSFolder> GetFolders()
	{
		return new ArrayList<TSFolder>(Folders);
	}

	public synchronized TSFolder GetFolder(String id)
	{
		for (TSFolder folder : Folders)
			if (folder.GetID().equals(id))
				return folder;
		return null;
	}

	public synchronized List<TBaseItem> GetItems()
	{
		return new ArrayList<TBaseItem>(Items);
	}

	public synchronized TBaseItem GetItem(String id)
	{
		for (TBaseItem item : Items)
			if (item.GetID().equals(id))
				return item;
		return null;
	}

	public synchronized void AddItem(TBaseItem item)
	{
		if (!Items.contains(item))
			Items.add(item);
	}

	public synchronized boolean RemoveItem(TBaseItem item)
	{
		for (TSFolder folder : Folders)
			folder.RemoveItem(item);
		return Items.remove(item);
	}

	protected String GetXMLName()
	{
		return "Case";
	}
}
