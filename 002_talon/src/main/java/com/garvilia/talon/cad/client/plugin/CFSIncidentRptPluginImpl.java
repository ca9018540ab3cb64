/*
 * Table plugin that turns the clicked incident number into a report. It fetches the incident
 * details, builds a transmit string from the incident ID, and runs the report through the CID
 * client into the reports subdirectory of the TIMS data directory. It then opens the resulting
 * file. A null incident, transmit string or file ends the call quietly, with nothing traced.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.remote.CIDDBClient;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.ui.PrintCFSCallDetailDlg;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;

public class CFSIncidentRptPluginImpl implements TablePluginI
{
	public CFSIncidentRptPluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		String incidentNumber = evt.getCellData();
		// Passed as an empty string to the lookup instead of a specific agency.
		String agencyORI = "";
		
		TalonClientController clientController = evt.getClientController();
		MCTRACE mc = clientController.GetMC();
		mc.Trace( "CFSIncidentRptPluginImpl.InvokePlugin" );
		TIMSControllerI timsController = clientController.GetTIMSController();
		
		// Fetch the entry selected in the parent display
		CADIncident incident = new CADIncident();
		incident.ORI = timsController.GetOperator().ORI;
		incident.IncidentNumber = incidentNumber;
		incident = timsController.RetrieveCADIncidentDetails( incidentNumber, agencyORI );
		
		if ( incident != null )
		{
			String transmitString = PrintCFSCallDetailDlg.GetTransmitString( clientController, null, incident.IncidentID, mc );
			if ( transmitString != null )
			{
				CIDDBClient cid = timsController.GetCIDClient();
				DIRCMDSII dir = timsController.GetTIMSDataDir().GetSubDir( "reports" );
				String localFile = cid.RunReport( transmitString, dir, "" );
				if ( localFile != null )
				{
					BASUTIL.StartFile( localFile, dir.GetDirPath(), mc);
					// The one-second pause blocks only the caller's thread, which is the plugin
					// thread when a table listener launched it.
					BASUTIL.SleepFor( 1000 );
				}
			}
		}
	}

}
