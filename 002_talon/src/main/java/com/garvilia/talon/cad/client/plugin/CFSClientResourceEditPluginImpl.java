/*
 * Table plugin that acts only when the clicked cell names the CAD client's current CFS resource,
 * compared ignoring case. It then fetches that resource's details, marks the resource MDC active
 * and opens it in the CFSResource edit dialog. A null current resource or any other unit does
 * nothing. It is the mirror of CFSResourceEditPluginImpl, which skips the current resource.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cfs.DlgCFSResource;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.MCTRACE;

public class CFSClientResourceEditPluginImpl implements TablePluginI
{
	/**
	 * Always true, so the lookup that takes an extra empty-string argument is the one that runs.
	 */
	private boolean v2016A = true;
	
	public CFSClientResourceEditPluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		TalonClientController clientController = evt.getClientController();
		MCTRACE mc = clientController.GetMC();
		mc.Trace( "CFSClientResourceEditPluginImpl.InvokePlugin" );
		String unit = evt.getCellData();
		
		// Get current resource.
		String curResource = clientController.GetCADClient().GetCFSCurrentResource();
		// Only the current resource is edited here.
		if ( curResource == null || ! curResource.equalsIgnoreCase( unit ) )
			return;
		
		TIMSControllerI timsController = clientController.GetTIMSController();
		DataObjectDlgI editDialog = timsController.GetDialogByClass( DlgCFSResource.class );
		// The IntValue of this flag set is passed as ShowDialog's last argument.
		BITFLAGS dialogFlags = new BITFLAGS( 1 );
		
		// Fetch the selected resource
		CADResource resource = new CADResource();
		resource.ORI = timsController.GetOperator().ORI;
		resource.ResourceNumber = unit;
		if ( v2016A )
			resource = timsController.RetrieveCADResourceDetails( unit, -1, "", true, false );
		else
			resource = timsController.RetrieveCADResourceDetails( unit, -1, true, false );
		// Indicate resource is from MDC.
		resource.SetMDCActive( true );
		
		editDialog.SetDlgData( resource, null );
		// The dialog is shown with the same ShowDialog arguments the other resource plugin uses.
		timsController.ShowDialog( editDialog, false, true, true, 1, dialogFlags.IntValue() );
	}

}
