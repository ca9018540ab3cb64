package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.WINMGR;

/**
 * Builds the request for the detail report of one CFS call (its location, people, notes and
 * resources) that the records database's report runner (CIDDBClient.RunReport) takes:
 * "CFSCallDetail~&lt;incident ID&gt;". The report has no options to ask for.
 */
public class PrintCFSCallDetailDlg
{
	/**
	 * The request, or null when the call is not stored yet.
	 */
	public static String GetTransmitString(TalonClientController cc, WINMGR parent, int incidentID, MCTRACE mc)
	{
		if (incidentID < 1)
		{
			BASUTIL.AlertMessage(parent == null ? null : parent.GetWindow(), "The call has not been saved yet.", "Print Call");
			return null;
		}
		mc.Trace("PrintCFSCallDetailDlg: call detail report for incident " + incidentID);
		return "CFSCallDetail~" + incidentID;
	}
}
