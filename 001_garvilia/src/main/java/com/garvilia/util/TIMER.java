package com.garvilia.util;

import javax.swing.Timer;

/**
 * A one-shot timer whose expiry calls the subclass's TimerExpired on the Swing event thread, so
 * it may update the windows; Reset starts the same wait again.
 */
public abstract class TIMER
{
	private Timer SwingTimer;
	private int PeriodMS;
	private MCTRACE MC;
	private String Name;
	private boolean TraceOnExpire = true;
	private Object Data;
	private String DbgID;

	public TIMER(int periodMS, MCTRACE mc, String name)
	{
		PeriodMS = periodMS;
		MC = mc;
		Name = name;
	}

	/**
	 * Called once each time the timer runs out, with what StartTimer was given.
	 */
	protected abstract void TimerExpired(Object data, String dbgID);

	public void SetTraceOnExpire(boolean trace)
	{
		TraceOnExpire = trace;
	}

	/**
	 * Starts (or restarts) the wait of periodMS, after which TimerExpired gets data and dbgID.
	 */
	public synchronized void StartTimer(Object data, int periodMS, String dbgID)
	{
		Data = data;
		PeriodMS = periodMS;
		DbgID = dbgID;
		if (SwingTimer != null)
			SwingTimer.stop();
		SwingTimer = new Timer(periodMS, e -> Expired());
		SwingTimer.setRepeats(false);
		SwingTimer.start();
	}

	/**
	 * Starts the same wait again for data.
	 */
	public void Reset(Object data)
	{
		StartTimer(data, PeriodMS, DbgID);
	}

	private void Expired()
	{
		if (TraceOnExpire)
			MC.Trace("TIMER " + Name + " expired: " + DbgID);
		TimerExpired(Data, DbgID);
	}
}
