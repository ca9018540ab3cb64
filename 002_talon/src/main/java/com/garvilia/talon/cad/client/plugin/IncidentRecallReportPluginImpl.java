/*
 * Table plugin that asks the CAD client to show an Incident Recall report in a window for the
 * clicked incident number. That number is set as both the request's incident and its single
 * incident.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.EvtReportRequest;
import com.garvilia.util.MCTRACE;

public class IncidentRecallReportPluginImpl implements TablePluginI
{
	public IncidentRecallReportPluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		String incidentNumber = evt.getCellData();
		
		TalonClientController clientController = evt.getClientController();
		MCTRACE mc = clientController.GetMC();
		mc.Trace( "IncidentRecallReportPluginImpl.InvokePlugin" );
		// The request gets its own MCTRACE, built with false, rather than the controller's mc.
		EvtReportRequest req = new EvtReportRequest( new MCTRACE( false ) );

		req.ReportType = "Incident Recall";
		req.IncidentNumber = incidentNumber;
		req.SingleIncident = incidentNumber;

		evt.getClientController().GetCADClient().ShowReportInWindow( req );
	}

}
