/*
 * Report reply with two flags, both false by default, that mark it as an update or a removal.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtUpdateableReport extends EvtReportResponse
{
	public EvtUpdateableReport(MCTRACE mc)
	{
		super(mc);
	}

	public boolean IsUpdate = false;
	public boolean IsRemove = false;
}
