/*
 * Double-click tests on the CAD table views. ShowView activates a view and waits until it shows a
 * table with at least two rows, DoubleClick hits a cell, and the window that results is found
 * among the open frames and disposed. The first test then matches the recall plug-ins' trace
 * lines; the second uses the LPD unit-status definition and looks for a console frame titled after
 * the officer.
 */
package com.garvilia.talon.cad.client.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.swing.JXMLTABLE;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TablePluginsTest
{
	/**
	 * A double-click on the unit of the unit-status view, and on the incident number or the unit
	 * of a call, shows the CAD's recall report for that cell in a details window.
	 */
	@Test
	void recallPluginsShowTheReportForTheClickedCell(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir), false);
		try
		{
			JXMLTABLE units = ShowView(cc, TViewNames.CAD_UnitStatus).get(0);
			// The cell is read before the click so its trace line can be matched later.
			String unit = ClientTestRun.OnEdt(() -> (String) units.getValueAt(0, 1));
			ClientTestRun.DoubleClick(units, 0, 1);
			CloseRecallWindow();

			// The CAD Calls view shows two tables; the first is clicked on its incident number
			// column.
			JXMLTABLE calls = ShowView(cc, "CAD Calls").get(0);
			String incident = ClientTestRun.OnEdt(() -> (String) calls.getValueAt(0, 0));
			ClientTestRun.DoubleClick(calls, 0, 0);
			CloseRecallWindow();
			JXMLTABLE pending = ShowView(cc, "CAD Calls").get(1);
			// Row 1, column 4 of the second table; this column is checked by the plug-in class
			// name in the trace.
			ClientTestRun.DoubleClick(pending, 1, 4);
			CloseRecallWindow();

			String trace = Files.readString(dir.resolve("trace.log"));
			assertTrue(trace.contains("UnitStatusListener: Cell data from tag=\"" + unit + "\""));
			assertTrue(trace.contains("TablePluginMouseListenerImpl: Cell data from tag=\"" + incident + "\""));
			assertTrue(trace.contains("Invoking PluginClassCol4=\"" + UnitIncidentRecallReportPluginImpl.class.getName()));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * In the LPD unit-status table a double-click on the officer opens the console addressed to
	 * that officer.
	 */
	@Test
	void theOfficerColumnOpensTheConsoleToThatOfficer(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "CADTableUnitStatus=jtable_unitstatus_lpd.xml"), false);
		try
		{
			JXMLTABLE units = ShowView(cc, TViewNames.CAD_UnitStatus).get(0);
			// Row 2, column 2 holds an officer in this definition, and the console title is built
			// from that text.
			String officer = ClientTestRun.OnEdt(() -> (String) units.getValueAt(2, 2));
			ClientTestRun.DoubleClick(units, 2, 2);
			// Frame.getFrames also lists hidden frames, so only a showing frame with exactly this
			// title counts.
			Window console = ClientTestRun.WaitFor(() -> {
				for (Frame f : Frame.getFrames())
					if (f.isShowing() && ("Console - " + officer).equals(f.getTitle()))
						return f;
				return null;
			});
			assertNotNull(console);
			ClientTestRun.OnEdt(console::dispose);
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	private static List<JXMLTABLE> ShowView(TalonClientController cc, String view) throws Exception
	{
		ClientTestRun.OnEdt(() -> cc.GetViewController().ActivateView(view));
		return ClientTestRun.WaitFor(() -> {
			List<JXMLTABLE> tables = ClientTestRun.Find(cc.GetWin().GetFrame(), JXMLTABLE.class);
			// Hidden tables and tables with fewer than two rows are dropped, because the tests
			// click row 1; returning null makes WaitFor keep polling.
			tables.removeIf(t -> !t.isShowing() || t.getRowCount() < 2);
			return tables.isEmpty() ? null : tables;
		});
	}

	/**
	 * Waits for the details window with the recall report and closes it.
	 */
	private static void CloseRecallWindow() throws Exception
	{
		// The report window is recognised by the text it holds, not by its title.
		Window details = ClientTestRun.WaitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && ClientTestRun.Find(f, JTextComponent.class).stream()
					.anyMatch(t -> t.getText().contains("Incident Recall report")))
					return f;
			return null;
		});
		assertNotNull(details);
		ClientTestRun.OnEdt(details::dispose);
	}
}
