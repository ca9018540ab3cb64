/*
 * Table plugin that passes the clicked unit to the CAD client's incident recall report window.
 */
package com.garvilia.talon.cad.client.plugin;

public class UnitIncidentRecallReportPluginImpl implements TablePluginI
{
	public UnitIncidentRecallReportPluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		String unit = evt.getCellData();
		
		evt.getClientController().GetCADClient().ShowIncidentRecallReportInWindow( unit );
	}

}
