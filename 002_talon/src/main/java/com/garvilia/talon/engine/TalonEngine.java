package com.garvilia.talon.engine;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.event.TEvent;
import com.garvilia.talon.event.TEventCase;
import com.garvilia.talon.event.TEventIDGenerated;
import com.garvilia.talon.event.TEventLoaded;
import com.garvilia.talon.event.TEventModified;
import com.garvilia.talon.event.TEventTalonReady;
import com.garvilia.talon.event.TalonEngineStatusI;
import com.garvilia.talon.structure.TSCase;
import com.garvilia.talon.structure.TSConditionalFolder;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.talon.xml.TXParser;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SYSACCESS;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Talon engine: the program, data and CAD directories, the command shell, and the open case
 * with its folders and misc-info items, kept in memory. Changes are queued and told to the status
 * listeners at FlushEvents: items loaded into the case, items modified or deleted, new IDs; case
 * open, ready and shutdown are told at once. At each flush the conditional folders take in or
 * let go of the changed items, and a folder whose items changed is told as modified too.
 */
public class TalonEngine extends TBaseObj
{
	private DIRCMDS ProgramDir;
	private DIRCMDS DataDir;
	private CMDSHELL CmdShell;
	private TSCase OpenCase;
	private int LastID = 0;
	private List<TalonEngineStatusI> Listeners = new CopyOnWriteArrayList<TalonEngineStatusI>();
	private List<TEvent> QueuedEvents = new ArrayList<TEvent>();
	private Set<TBaseItem> ModifiedItems = new LinkedHashSet<TBaseItem>();

	/**
	 * The data directory comes from the setting DataDir (default "data"), relative to the program
	 * directory unless absolute; the CAD files are read from the program directory.
	 */
	public TalonEngine(SYSACCESS sys, MCTRACE mc)
	{
		super("TalonEngine", mc);
		InitLogger();
		ProgramDir = sys.GetProgDir();
		DataDir = (DIRCMDS) ProgramDir.GetSubDir(sys.GetParameter("DataDir", "data"));
		CmdShell = new CMDSHELL("Talon", mc);
	}

	public DIRCMDS GetProgramDir() { return ProgramDir; }
	public DIRCMDS GetDataDir() { return DataDir; }
	public DIRCMDS GetCADDir() { return ProgramDir; }
	public CMDSHELL GetCmdShell() { return CmdShell; }

	public void AddStatusListener(TalonEngineStatusI listener)
	{
		if (!Listeners.contains(listener))
			Listeners.add(listener);
	}

	public void RemoveStatusListener(TalonEngineStatusI listener)
	{
		Listeners.remove(listener);
	}

	/**
	 * Opens a new, empty case and tells the listeners, which add their folders to it.
	 */
	public void OpenCase(String name)
	{
		TraceCall("OpenCase: " + name);
		if (OpenCase != null)
			CloseCase();
		OpenCase = new TSCase(this, GenerateID("C"), name, MC);
		Fire(new TEventCase(this, OpenCase, true));
	}

	public void CloseCase()
	{
		if (OpenCase == null)
			return;
		FlushEvents();
		TSCase closed = OpenCase;
		OpenCase = null;
		Fire(new TEventCase(this, closed, false));
	}

	/**
	 * The folder of the open case with that ID, or null.
	 */
	public TSFolder GetFolder(String id)
	{
		TSCase cs = OpenCase;
		return cs == null ? null : cs.GetFolder(id);
	}

	/**
	 * The misc-info item of the open case with that ID, or null.
	 */
	public TDMiscInfo GetMiscInfo(String id)
	{
		TSCase cs = OpenCase;
		TBaseItem item = cs == null || id == null ? null : cs.GetItem(id);
		return item instanceof TDMiscInfo ? (TDMiscInfo) item : null;
	}

	/**
	 * A misc-info item that is not part of the case. A null ID gives it a new one. With notifyNow
	 * the listeners hear of it at once, else at the next FlushEvents.
	 */
	public TDMiscInfo CreateMiscInfo(String id, boolean notifyNow)
	{
		boolean generated = id == null;
		TDMiscInfo item = new TDMiscInfo(this, generated ? GenerateID("MI") : id, MC);
		if (generated)
			Queue(new TEventIDGenerated(this, item));
		if (notifyNow)
			FlushEvents();
		return item;
	}

	/**
	 * A misc-info item recorded in the open case; the conditional folders take it in at the flush.
	 */
	public TDMiscInfo CreateMiscInfoAndRecord(String id, boolean notifyNow)
	{
		TDMiscInfo item = CreateMiscInfo(id, false);
		TSCase cs = OpenCase;
		if (cs == null)
			TraceError("CreateMiscInfoAndRecord: no case is open; item ( " + item.GetID() + " ) is not recorded.");
		else
		{
			cs.AddItem(item);
			Queue(new TEventLoaded(this, item));
			ItemModified(item);
		}
		if (notifyNow)
			FlushEvents();
		return item;
	}

	/**
	 * A conditional folder made from its definition and added to the open case; null (traced) when
	 * no case is open or the definition has no ID.
	 */
	public TSConditionalFolder CreateFolderAndRecord(XMLPROPERTY def, boolean notifyNow)
	{
		TSCase cs = OpenCase;
		if (cs == null || def == null || !IsStringSet(def.GetAttrStr("ID")))
		{
			TraceError("CreateFolderAndRecord: no open case or no folder ID: " + def);
			return null;
		}
		TSConditionalFolder folder = new TSConditionalFolder(this, def, MC);
		cs.AddFolder(folder);
		Queue(new TEventLoaded(this, folder));
		if (notifyNow)
			FlushEvents();
		return folder;
	}

	/**
	 * Removes the item from the case and its folders; the listeners hear of it, and of the
	 * folders that held it, at the next flush. False when the case does not hold the item.
	 */
	public boolean DeleteItem(TBaseItem item)
	{
		TSCase cs = OpenCase;
		if (cs == null || item == null)
			return false;
		List<TSFolder> holders = new ArrayList<TSFolder>();
		for (TSFolder folder : cs.GetFolders())
			if (folder.Contains(item))
				holders.add(folder);
		if (!cs.RemoveItem(item))
			return false;
		Queue(new TEventModified(this, item, true));
		synchronized (this)
		{
			ModifiedItems.remove(item);
			ModifiedItems.addAll(holders);
		}
		return true;
	}

	/**
	 * Called by an item that changed.
	 */
	public synchronized void ItemModified(TBaseItem item)
	{
		ModifiedItems.add(item);
	}

	/**
	 * Tells the listeners of the queued changes.
	 */
	public void FlushEvents()
	{
		List<TEvent> events;
		synchronized (this)
		{
			events = new ArrayList<TEvent>(QueuedEvents);
			QueuedEvents.clear();
			TSCase cs = OpenCase;
			Set<TBaseItem> modified = new LinkedHashSet<TBaseItem>(ModifiedItems);
			ModifiedItems.clear();
			if (cs != null)
			{
				for (TBaseItem item : new ArrayList<TBaseItem>(modified))
					if (cs.GetItem(item.GetID()) == item)
						UpdateFolders(cs, item, modified);
				for (TBaseItem item : modified)
					if (item == cs || cs.GetItem(item.GetID()) == item || cs.GetFolders().contains(item))
						events.add(new TEventModified(this, item, false));
			}
		}
		for (TEvent evt : events)
			Fire(evt);
	}

	/**
	 * Puts the item into the conditional folders it matches and out of those it no longer does;
	 * each folder whose items changed, or whose unread count may have, is added to modified.
	 */
	private void UpdateFolders(TSCase cs, TBaseItem item, Set<TBaseItem> modified)
	{
		for (TSFolder folder : cs.GetFolders())
		{
			if (!(folder instanceof TSConditionalFolder))
				continue;
			boolean had = folder.Contains(item);
			boolean matches = ((TSConditionalFolder) folder).Matches(item);
			if (matches)
				folder.AddItem(item);
			else
				folder.RemoveItem(item);
			if (matches || had)
				modified.add(folder);
		}
	}

	/**
	 * Tells the listeners that the program is up.
	 */
	public void SetTalonReady()
	{
		FlushEvents();
		Fire(new TEventTalonReady(this));
	}

	/**
	 * Tells the listeners that the program is closing.
	 */
	public void Shutdown()
	{
		TraceCall("Shutdown");
		FlushEvents();
		Fire(new TEvent(this));
	}

	/**
	 * The XML text parsed into properties; null, traced with the description, when it can't be.
	 */
	public XMLPROPERTY DoParse(String xml, String desc)
	{
		XMLELEMENT root = new TXParser(null, MC).DoParse(xml);
		if (!(root instanceof XMLPROPERTY))
		{
			TraceError("DoParse: could not parse ( " + desc + " )");
			return null;
		}
		return (XMLPROPERTY) root;
	}

	private synchronized String GenerateID(String prefix)
	{
		return prefix + (++LastID);
	}

	private synchronized void Queue(TEvent evt)
	{
		QueuedEvents.add(evt);
	}

	private void Fire(TEvent evt)
	{
		for (TalonEngineStatusI listener : Listeners)
		{
			try
			{
				if (evt instanceof TEventCase)
					listener.CaseEvent((TEventCase) evt);
				else if (evt instanceof TEventLoaded)
					listener.DataLoaded((TEventLoaded) evt);
				else if (evt instanceof TEventModified)
					listener.DataModified((TEventModified) evt);
				else if (evt instanceof TEventIDGenerated)
					listener.IDGenerated((TEventIDGenerated) evt);
				else if (evt instanceof TEventTalonReady)
					listener.TalonReady((TEventTalonReady) evt);
				else
					listener.EngineShutdown(evt);
			}
			catch (RuntimeException e)
			{
				TraceError("A status listener failed on " + evt.getClass().getSimpleName(), e);
			}
		}
	}
}
