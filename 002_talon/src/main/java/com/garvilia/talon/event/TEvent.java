package com.garvilia.talon.event;

import com.garvilia.talon.engine.TalonEngine;

/**
 * An event of the Talon engine, told to its status listeners.
 */
public class TEvent
{
	private TalonEngine Engine;

	public TEvent(TalonEngine engine)
	{
		Engine = engine;
	}

	public TalonEngine GetEngine()
	{
		return Engine;
	}
}
