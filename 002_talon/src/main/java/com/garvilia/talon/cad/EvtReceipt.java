/*
 * An event that adds one free-text Type field to the inherited base event data.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtReceipt extends EvtBaseEvent
{
	public EvtReceipt(MCTRACE mc)
	{
		super(EvtReceipt.class.getSimpleName(), mc);
	}
	
	public String Type;
}
