package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtLogoff extends EvtBaseEvent
{
	public EvtLogoff(MCTRACE mc)
	{
		super(EvtLogoff.class.getSimpleName(), mc);
	}
	
	//true when the logoff was started by the user
	public boolean UserInitiatedLogOff = true;
}
