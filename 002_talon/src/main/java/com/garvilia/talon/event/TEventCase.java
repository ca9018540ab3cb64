/*
 * Carries the case and whether it was opened or closed. The engine fires it as soon as it opens or
 * closes a case.
 */
package com.garvilia.talon.event;

import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.structure.TSCase;

/**
 * A case was opened or closed.
 */
public class TEventCase extends TEvent
{
	private TSCase SourceCase;
	private boolean Opened;

	public TEventCase(TalonEngine engine, TSCase sourceCase, boolean opened)
	{
		super(engine);
		SourceCase = sourceCase;
		Opened = opened;
	}

	public TSCase GetSourceCase()
	{
		return SourceCase;
	}

	/**
	 * False for a close, which is fired after the engine has stopped holding this case as open.
	 */
	public boolean IsOpened()
	{
		return Opened;
	}
}
