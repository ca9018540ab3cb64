package com.garvilia.talon.event;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.engine.TalonEngine;

/**
 * An item of the open case changed, or was deleted from it.
 */
public class TEventModified extends TEvent
{
	private TBaseItem SourceItem;
	private boolean Deleted;

	public TEventModified(TalonEngine engine, TBaseItem sourceItem, boolean deleted)
	{
		super(engine);
		SourceItem = sourceItem;
		Deleted = deleted;
	}

	public TBaseItem GetSourceItem()
	{
		return SourceItem;
	}

	/**
	 * True when the item was deleted from the case, false when it changed.
	 */
	public boolean IsDeleted()
	{
		return Deleted;
	}
}
