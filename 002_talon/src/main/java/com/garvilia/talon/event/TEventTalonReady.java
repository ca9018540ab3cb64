package com.garvilia.talon.event;

import com.garvilia.talon.engine.TalonEngine;

/**
 * The program has started: the window is up and the case is open.
 */
public class TEventTalonReady extends TEvent
{
	public TEventTalonReady(TalonEngine engine)
	{
		super(engine);
	}
}
