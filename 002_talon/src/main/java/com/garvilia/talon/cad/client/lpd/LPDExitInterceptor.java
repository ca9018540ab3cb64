/*
 * Exit check that warns the user when the cached CAD status is set and is not Available.
 * SetTalonClient stores the controller and also registers this object as an exit interceptor, so
 * the check only runs after that call. An empty status, or Available, lets the exit go ahead
 * without asking.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.event.TalonExitInterceptorI;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

public class LPDExitInterceptor extends LOGOBJ implements TalonClientAcceptorI, TalonExitInterceptorI
{
	private TalonClientController ClientController;

	public LPDExitInterceptor( MCTRACE mc )
	{
		super("LPDExitInterceptor", mc);
	}

	public void SetTalonClient( TalonClientController clientController )
	{
		ClientController = clientController;
		ClientController.AddExitInterceptor(this);
	}

	public boolean TalonExitRequested()
	{
		boolean okToExit = true;
		String status = ClientController.GetCADClient().GetCachedValue("Status");
		if (STRUTIL.IsStringSet(status) && !"Available".equals(status))
		{
			String warning = "Warning: Your current CAD status is ( "+status+" )\n"+
							"You should set your status to Available before exiting.\n\n"+
							"Do you want to continue exiting?";
			int ret = ((MCONTROL) MC).Alert(-1, warning, 12, null);
			// The exit proceeds only when the alert returns 4; any other answer cancels it.
			okToExit = (ret == 4);
		}
		return okToExit;
	}
}
