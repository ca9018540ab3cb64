/*
 * Tests the double-click plug-ins of the Calls For Service tables: the call tables open the call
 * dialog or write a call report, the resource table opens the resource dialog, and with the client
 * definition that dialog opens only for the current CFS resource. StoredCall stores calls through
 * the TIMS records server and pushes them to the message bus. The windows are reached through the
 * File menu and the Resources button, and each dialog is closed on the event thread before the
 * next step.
 */
package com.garvilia.talon.cad.client.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.cfs.CFSMainWin;
import com.garvilia.talon.cfs.CFSResourceStatus;
import com.garvilia.talon.cfs.DlgCFSIncident;
import com.garvilia.talon.cfs.DlgCFSResource;
import com.garvilia.talon.tims.remote.TIMSRecordsServer;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CFSTablePluginsTest
{
	/**
	 * In the CFS window a double-click on an assigned call opens it in the call dialog; with the
	 * call-report definition for the pending calls, a double-click there prints the call's report.
	 */
	@Test
	void callPluginsEditTheCallOrPrintItsReport(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Only the pending-calls table gets the call-report definition; the assigned-calls table
		// keeps its own.
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "CFSTablePendingCalls=jtable_cfs_callreport.xml"), false);
		try
		{
			// Status 7 puts a call in the first table and status 3 in the second, as the row
			// lookups below require.
			CADIncident assigned = StoredCall(cc, "7");
			CADIncident pending = StoredCall(cc, "3");
			List<JXMLTABLE> tables = ClientTestRun.Find(OpenCFSWindow(cc).GetWin(), JXMLTABLE.class);

			// Row finds the row whose column 0 holds the incident number; the last argument is the
			// column that is double-clicked.
			ClientTestRun.DoubleClick(tables.get(0), ClientTestRun.Row(tables.get(0), 0, assigned.IncidentNumber), 3);
			DlgCFSIncident dlg = ClientTestRun.ShowingWindowOf(DlgCFSIncident.class);
			assertEquals(assigned.IncidentNumber, ((CADIncident) dlg.GetDataObject()).IncidentNumber);
			ClientTestRun.OnEdt(() -> dlg.CloseWindow());

			ClientTestRun.DoubleClick(tables.get(1), ClientTestRun.Row(tables.get(1), 0, pending.IncidentNumber), 3);
			// The report file is named after the internal IncidentID, not the incident number
			// shown in the table.
			String report = "CFSCallDetail_" + pending.IncidentID + ".html";
			// Waiting for the StartFile trace line before reading the report keeps the read from
			// running ahead of the plug-in.
			assertNotNull(ClientTestRun.WaitFor(() -> Files.readString(dir.resolve("trace.log")).contains("StartFile: ")));
			// The page lies in the reports subdirectory of the TIMS data directory.
			String page = Files.readString(Path.of(cc.GetTIMSController().GetTIMSDataDir().GetSubDir("reports").GetDirPath(), report));
			assertTrue(page.contains(pending.IncidentNumber));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * In the resource window a double-click on a unit opens it in the resource dialog.
	 */
	@Test
	void theResourcePluginEditsTheClickedUnit(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir), false);
		try
		{
			JXMLTABLE units = OpenResourceWindow(cc);
			// Column 1 holds the resource number.
			ClientTestRun.DoubleClick(units, ClientTestRun.Row(units, 1, "U22"), 3);
			DlgCFSResource dlg = ClientTestRun.ShowingWindowOf(DlgCFSResource.class);
			assertEquals("U22", ((CADResource) dlg.GetDataObject()).ResourceNumber);
			ClientTestRun.OnEdt(() -> dlg.CloseWindow());
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * With the client's resource definition the helper fills the officer and the status, and a
	 * double-click opens only the unit that is the current CFS resource.
	 */
	@Test
	void theClientResourcePluginEditsOnlyTheCurrentResource(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "CFSTableUnitStatus=jtable_cfs_unitstatus_client.xml"), false);
		try
		{
			// Set before the window opens, so the current resource is in place when the table is
			// shown.
			cc.GetCADClient().SetCFSCurrentResource("U21");
			JXMLTABLE units = OpenResourceWindow(cc);
			int u21 = ClientTestRun.Row(units, 1, "U21");
			XMLPROPERTY row = ClientTestRun.OnEdt(() -> (XMLPROPERTY) units.GetRowTag(u21));
			// Columns 2 and 3 must equal the row tag's Name and CADStatus sub-elements, which the
			// definition's helper copies into the table.
			assertEquals(List.of(row.GetSubElementText("Name"), row.GetSubElementText("CADStatus")),
				ClientTestRun.OnEdt(() -> List.of(units.getValueAt(u21, 2), units.getValueAt(u21, 3))));

			// This click on U22 opens no dialog, because U22 is not the current resource.
			ClientTestRun.DoubleClick(units, ClientTestRun.Row(units, 1, "U22"), 3);
			// The pause keeps the two double-clicks more than a second apart.
			Thread.sleep(1100);
			ClientTestRun.DoubleClick(units, u21, 3);
			DlgCFSResource dlg = ClientTestRun.ShowingWindowOf(DlgCFSResource.class);
			assertEquals("U21", ((CADResource) dlg.GetDataObject()).ResourceNumber);
			ClientTestRun.OnEdt(() -> dlg.CloseWindow());
			// Splitting with limit -1 gives one piece more than the number of matches, so 2 means
			// the plug-in ran for both clicks, including the refused one on U22.
			assertEquals(2, Files.readString(dir.resolve("trace.log")).split("CFSClientResourceEditPluginImpl.InvokePlugin", -1).length - 1);
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * Stores a priority 2 Welfare call with the given status code and then sends the command that
	 * adds it to the message bus; IncidentID is read only after the store.
	 */
	private static CADIncident StoredCall(TalonClientController cc, String status)
	{
		TIMSRecordsServer records = (TIMSRecordsServer) cc.GetTIMSController().GetDataModelManager();
		CADIncident call = new CADIncident();
		call.IncidentType = "Welfare";
		call.Priority = "2";
		call.StatusCode = status;
		call.DispatcherID = 101;
		records.AddCFSIncidentToTIMS(call, "test");
		records.SendCFSCommand("CFSAddIncidentToMB~" + call.IncidentID);
		return call;
	}

	private static CFSMainWin OpenCFSWindow(TalonClientController cc) throws Exception
	{
		javax.swing.JMenuItem item = ClientTestRun.MenuItem(cc, TViewNames.Menu_File, "Calls For Service");
		ClientTestRun.OnEdt(() -> item.doClick());
		return ClientTestRun.ShowingWindowOf(CFSMainWin.class);
	}

	private static JXMLTABLE OpenResourceWindow(TalonClientController cc) throws Exception
	{
		CFSMainWin main = OpenCFSWindow(cc);
		ClientTestRun.OnEdt(() -> ClientTestRun.Button(main.GetWin(), "Resources").doClick());
		// The first table of the resource window is the unit table.
		return ClientTestRun.Find(ClientTestRun.ShowingWindowOf(CFSResourceStatus.class).GetWin(), JXMLTABLE.class).get(0);
	}
}
