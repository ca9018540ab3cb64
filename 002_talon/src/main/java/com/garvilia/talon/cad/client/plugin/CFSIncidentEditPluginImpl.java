/*
 * Table plugin that takes the clicked cell as an incident number, fetches the incident's details
 * with an empty agency ORI, and opens them in the CFSIncident edit dialog. If the lookup returns
 * null, it traces the incident number and returns, so no dialog appears.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cfs.DlgCFSIncident;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.MCTRACE;

public class CFSIncidentEditPluginImpl implements TablePluginI
{
	/**
	 * Always true, which selects the lookup that takes the agency ORI argument.
	 */
	private boolean v2016A = true;
	
	public CFSIncidentEditPluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		String incidentNumber = evt.getCellData();
		String agencyORI = "";
		
		TalonClientController clientController = evt.getClientController();
		MCTRACE mc = clientController.GetMC();
		mc.Trace( "CFSIncidentEditPluginImpl.InvokePlugin" );
		TIMSControllerI timsController = clientController.GetTIMSController();
		DataObjectDlgI editDialog = timsController.GetDialogByClass( DlgCFSIncident.class );
		// Built from 16, where the resource plugins use 1; its IntValue becomes ShowDialog's last
		// argument.
		BITFLAGS dialogFlags = new BITFLAGS( 16 );
		
		// Fetch the entry selected in the parent display
		CADIncident incident = new CADIncident();
		incident.ORI = timsController.GetOperator().ORI;
		incident.IncidentNumber = incidentNumber;
		if ( v2016A )
			incident = timsController.RetrieveCADIncidentDetails( incidentNumber, agencyORI );
		else
			incident = timsController.RetrieveCADIncidentDetails( incidentNumber );
		if ( incident == null )
		{
			mc.Trace( "CFSIncidentEditPluginImpl.InvokePlugin no details for incident " + incidentNumber );
			return;
		}
		// Set false on the object that the details lookup just returned, before it goes to the
		// dialog.
		incident.DetailsNeeded = false;

		editDialog.SetDlgData( incident, null );
		timsController.ShowDialog( editDialog, false, true, true, 1, dialogFlags.IntValue() );
		// Traced after ShowDialog returns, on the thread the table listeners start for each
		// plugin.
		mc.Trace( "CFSIncidentEditPluginImpl.InvokePlugin after ShowDialog" );
	}

}
