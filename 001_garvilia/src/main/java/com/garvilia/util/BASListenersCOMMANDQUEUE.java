package com.garvilia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of listeners that events are fired to. Each listener has a lane of its own, a
 * COMMANDQUEUE, so it gets the events in the order they were fired while a slow listener holds up
 * no other; fire returns at once. Subclasses hand an event to one listener in fireEvent.
 */
public abstract class BASListenersCOMMANDQUEUE
{
	private final MCTRACE MC;
	private final Map<Object, COMMANDQUEUE> Lanes = new LinkedHashMap<Object, COMMANDQUEUE>();

	public BASListenersCOMMANDQUEUE(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * A listener added twice still gets each event once.
	 */
	public synchronized void add(Object listener)
	{
		if (Lanes.containsKey(listener))
			return;
		COMMANDQUEUEOWNERI lane = new COMMANDQUEUEOWNERI()
		{
			public Object ExecuteCommand(int type, Object data, COMMANDQUEUE queue)
			{
				fireEvent(type, listener, data);
				return null;
			}

			public void TimeoutExpired(int type, Object data, COMMANDQUEUE queue)
			{
			}
		};
		Lanes.put(listener, new COMMANDQUEUE(lane, "Listener lane " + getClass().getSimpleName(), MC));
	}

	/**
	 * Events fired before the listener was removed and not yet handed to it are dropped.
	 */
	public synchronized void remove(Object listener)
	{
		COMMANDQUEUE lane = Lanes.remove(listener);
		if (lane != null)
			lane.Stop();
	}

	protected synchronized void fire(int type, Object data)
	{
		for (COMMANDQUEUE lane : Lanes.values())
			lane.AddItem(type, data);
	}

	/**
	 * Hands one event to one listener; runs on that listener's lane.
	 */
	protected abstract void fireEvent(int type, Object listener, Object data);
}
