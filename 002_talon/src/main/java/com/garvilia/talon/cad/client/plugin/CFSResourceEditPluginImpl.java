/*
 * Table plugin that opens the CFSResource edit dialog for the clicked unit, except when that unit
 * equals the CAD client's current CFS resource, ignoring case. A null current resource lets every
 * unit through. Unlike the client variant, it does not mark the resource MDC active, and it traces
 * after the dialog call.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cfs.DlgCFSResource;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.MCTRACE;

public class CFSResourceEditPluginImpl implements TablePluginI
{
	/**
	 * Always true, so the lookup with the extra empty-string argument runs.
	 */
	private boolean v2016A = true;
		
	public CFSResourceEditPluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		TalonClientController clientController = evt.getClientController();
		MCTRACE mc = clientController.GetMC();
		mc.Trace( "CFSResourceEditPluginImpl.InvokePlugin" );
		String unit = evt.getCellData();
		
		// Get current resource.
		String curResource = clientController.GetCADClient().GetCFSCurrentResource();
		// If the unit clicked on is the current resource, don't change it.
		if ( curResource != null && curResource.equalsIgnoreCase( unit ) )
			return;
		
		TIMSControllerI timsController = clientController.GetTIMSController();
		DataObjectDlgI editDialog = timsController.GetDialogByClass( DlgCFSResource.class );
		// Its IntValue becomes ShowDialog's final argument, the same value the client variant
		// uses.
		BITFLAGS dialogFlags = new BITFLAGS( 1 );
		
		// Fetch the selected resource
		CADResource resource = new CADResource();
		resource.ORI = timsController.GetOperator().ORI;
		resource.ResourceNumber = unit;
		if ( v2016A )
			resource = timsController.RetrieveCADResourceDetails( unit, -1, "", true, false );
		else
			resource = timsController.RetrieveCADResourceDetails( unit, -1, true, false );

		editDialog.SetDlgData( resource, null );
		timsController.ShowDialog( editDialog, false, true, true, 1, dialogFlags.IntValue() );
		mc.Trace( "CFSResourceEditPluginImpl.InvokePlugin after ShowDialog" );
	}

}
