package com.garvilia.util;

/**
 * Lets one thread wait until another triggers it, optionally handing it data. A trigger given
 * before anyone waits is kept for the next wait; Trigger wakes one wait, TriggerAll every wait
 * from then on.
 */
public class THREADSYNC
{
	private MCTRACE MC;
	private int Triggers;			// triggers not yet taken by a wait
	private boolean TriggeredAll;
	private Object Data;

	public THREADSYNC()
	{
		this(null);
	}

	public THREADSYNC(MCTRACE mc)
	{
		MC = mc;
	}

	public void Trigger()
	{
		Trigger(null);
	}

	public synchronized void Trigger(Object data)
	{
		Data = data;
		Triggers++;
		notifyAll();
	}

	public synchronized void TriggerAll()
	{
		TriggeredAll = true;
		notifyAll();
	}

	public void WaitForTrigger()
	{
		WaitForData(0);
	}

	/**
	 * Waits for a trigger, at most ms milliseconds (0: no limit), and gives the data it was
	 * triggered with; null when the time ran out.
	 */
	public synchronized Object WaitForData(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (Triggers == 0 && !TriggeredAll)
		{
			long left = ms > 0 ? end - System.currentTimeMillis() : 0;
			if (ms > 0 && left <= 0)
				return null;
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				if (MC != null)
					MC.Trace("THREADSYNC: wait interrupted");
				Thread.currentThread().interrupt();
				return null;
			}
		}
		if (Triggers > 0)
			Triggers--;
		return Data;
	}
}
