/*
 * Runs one THREADI call on a named daemon thread: StartThread builds the thread with the function
 * number and data and starts it at once, and run passes them to RunInThread.
 */
package com.garvilia.util;

/**
 * A named daemon thread that runs one THREADI call and traces what it throws.
 */
public class THREAD extends Thread
{
	private final THREADI Runner;
	private final int Fn;
	private final Object Data;
	private final MCTRACE MC;

	private THREAD(THREADI runner, int fn, Object data, String name, MCTRACE mc)
	{
		super(name);
		Runner = runner;
		Fn = fn;
		Data = data;
		MC = mc;
		// A daemon thread does not keep the JVM alive once the other threads end.
		setDaemon(true);
	}

	public static THREAD StartThread(THREADI runner, String name, MCTRACE mc)
	{
		return StartThread(runner, 0, null, name, mc);
	}

	public static THREAD StartThread(THREADI runner, int fn, Object data, String name, MCTRACE mc)
	{
		THREAD thread = new THREAD(runner, fn, data, name, mc);
		thread.start();
		return thread;
	}

	public void run()
	{
		try
		{
			Runner.RunInThread(Fn, Data);
		}
		catch (RuntimeException e)
		{
			// Only runtime exceptions are caught; with a null tracer the failure is dropped
			// without a trace.
			if (MC != null)
				MC.TraceError("Thread ( " + getName() + " ) failed", e);
		}
	}
}
