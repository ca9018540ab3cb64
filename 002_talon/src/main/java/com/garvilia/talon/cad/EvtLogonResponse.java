/*
 * Answers a logon attempt; the boolean constructor fills in a fixed success or failure message and
 * sets the error flag only on failure.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtLogonResponse extends EvtResponse
{
	public EvtLogonResponse(MCTRACE mc)
	{
		super(EvtLogonResponse.class.getSimpleName(), mc);
	}

	public EvtLogonResponse(boolean logonSuccess, MCTRACE mc)
	{
		super(EvtLogonResponse.class.getSimpleName(), (logonSuccess ? "Logon successful" : "Logon failed"), mc);
			
		if (!logonSuccess)
		{
			ErrorFlag = true;
		}
	}
	
	/**
	 * Defaults to true, so a failed logon allows another try unless the producer clears it.
	 */
	public boolean MayTryLogonAgain = true;
}
