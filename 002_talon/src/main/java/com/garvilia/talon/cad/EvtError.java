/*
 * Builds an error event whose error flag is always set, and whose toString adds the message after
 * a colon, or nothing when it is null.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtError extends EvtBaseEvent
{
	public EvtError(MCTRACE mc)
	{
		super(EvtError.class.getSimpleName(), mc);
		ErrorFlag = true;
	}
	
	public EvtError(String errMessage, MCTRACE mc)
	{
		this(mc);
		ErrorMessage = errMessage;
	}

	public String toString()
	{
		return (super.toString() + " : " + (ErrorMessage != null ? ErrorMessage : ""));
	}
}
