/*
 * Carries an item or conditional folder just added to the open case. It is queued and fired at the
 * next flush.
 */
package com.garvilia.talon.event;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.engine.TalonEngine;

/**
 * An item came into the open case.
 */
public class TEventLoaded extends TEvent
{
	private TBaseItem SourceItem;

	public TEventLoaded(TalonEngine engine, TBaseItem sourceItem)
	{
		super(engine);
		SourceItem = sourceItem;
	}

	public TBaseItem GetSourceItem()
	{
		return SourceItem;
	}
}
