/*
 * Carries a text alert for the user in its own MessageText field.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtUserAlert extends EvtBaseEvent
{
	public EvtUserAlert(MCTRACE mc)
	{
		super(EvtUserAlert.class.getSimpleName(), mc);
	}
	
	public String MessageText;
}
