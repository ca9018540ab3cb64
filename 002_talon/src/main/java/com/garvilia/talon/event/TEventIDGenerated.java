/*
 * Names the item that the engine gave a new ID. It is queued and reaches listeners at the next
 * flush.
 */
package com.garvilia.talon.event;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.engine.TalonEngine;

/**
 * The engine gave a new item its ID.
 */
public class TEventIDGenerated extends TEvent
{
	private TBaseItem SourceItem;

	public TEventIDGenerated(TalonEngine engine, TBaseItem sourceItem)
	{
		super(engine);
		SourceItem = sourceItem;
	}

	public TBaseItem GetSourceItem()
	{
		return SourceItem;
	}

	/**
	 * Read from the item on each call, not stored in the event.
	 */
	public String GetID()
	{
		return SourceItem.GetID();
	}
}
