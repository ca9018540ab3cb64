package com.garvilia.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Items handed to the owner's ExecuteCommand one after the other, in the order they were added,
 * on a thread of the queue's own; AddItem returns at once. Items have no time limit here.
 */
public class COMMANDQUEUE implements THREADI
{
	private final COMMANDQUEUEOWNERI Owner;
	private final String Name;
	private final MCTRACE MC;
	private final LinkedBlockingQueue<Object[]> Items = new LinkedBlockingQueue<Object[]>();		// {fn, data}
	private THREAD Worker;
	private boolean Stopped;

	public COMMANDQUEUE(COMMANDQUEUEOWNERI owner, String name, MCTRACE mc)
	{
		Owner = owner;
		Name = name;
		MC = mc;
	}

	public synchronized void AddItem(int fn, Object data)
	{
		if (Stopped)
			return;
		Items.add(new Object[] {fn, data});
		if (Worker == null)
			Worker = THREAD.StartThread(this, Name, MC);
	}

	/**
	 * Ends the queue's thread once the item in hand is done; items still waiting are dropped.
	 */
	public synchronized void Stop()
	{
		Stopped = true;
		Items.clear();
		if (Worker != null)
			Worker.interrupt();
	}

	public void RunInThread(int fn, Object data)
	{
		while (!Stopped)
		{
			Object[] item;
			try
			{
				item = Items.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				Owner.ExecuteCommand((Integer) item[0], item[1], this);
			}
			catch (RuntimeException e)
			{
				MC.TraceError("Queue ( " + Name + " ) item failed", e);
			}
		}
	}
}
