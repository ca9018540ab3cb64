package com.garvilia.talon.cad.client.lpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.EvtReportResponseUnitLog;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.server.CadUserSessionHandlerI;
import com.garvilia.talon.ui.TViewNames;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnitStatusFilterTest
{
	/**
	 * Configure > "Set CAD Unit Status Filter..." lists the agencies of lpdagencies.txt; OK saves
	 * the included ones, asks the server for the unit status with them and shows them in the view.
	 */
	@Test
	void theFilterDialogSavesTheAgenciesAndRequestsTheUnitStatusWithThem(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir), false);
		try
		{
			ClientTestRun.OnEdt(() -> cc.GetViewController().ActivateView(TViewNames.CAD_UnitStatus));
			Window dlg = OpenFilterDialog(cc);
			ClientTestRun.OnEdt(() -> {
				JList right = ClientTestRun.Find(dlg, JList.class).get(1);
				assertEquals(List.of("SOUTH", "NORTH", "ICSO", "LTS", "MASON", "WILL", "LESLIE", "STKBR"), Items(right));
				right.setSelectedValue("ICSO", false);
				ClientTestRun.Button(dlg, "<<").doClick();
				ClientTestRun.Button(dlg, "OK").doClick();
			});
			assertEquals("ICSO", cc.GetUserInfo().GetTalonSettings().GetParameter("LPDCAD_UnitStatusAgencies", ""));
			assertEquals("ICSO", cc.GetCADClient().GetCachedValue("FilterAgencies"));
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("Filter Agencies: ( ICSO )"));
			assertTrue(ClientTestRun.WaitFor(() -> ClientTestRun.Find(cc.GetWin().GetFrame(), JLabel.class).stream()
				.anyMatch(l -> String.valueOf(l.getText()).endsWith("Filtered by: ICSO"))));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * Saved agencies are sent with the first request, whose answer lists only their units, and
	 * stand in the included list; one that lpdagencies.txt no longer has is not shown and is
	 * dropped on OK.
	 */
	@Test
	void savedAgenciesAreLoadedAndOnlyListedOnesAreKept(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "LPDCAD_UnitStatusAgencies=NORTH,GONE"), false);
		try
		{
			ClientTestRun.OnEdt(() -> cc.GetViewController().ActivateView(TViewNames.CAD_UnitStatus));
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("Filter Agencies: ( NORTH,GONE )"));
			assertEquals(List.of("NORTH"), Column(cc, 5));
			Window dlg = OpenFilterDialog(cc);
			ClientTestRun.OnEdt(() -> {
				assertEquals(List.of("NORTH"), Items(ClientTestRun.Find(dlg, JList.class).get(0)));
				ClientTestRun.Button(dlg, "OK").doClick();
			});
			assertEquals("NORTH", cc.GetCADClient().GetCachedValue("FilterAgencies"));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * A unit status update that the test server pushes through its host carries only the units
	 * of the agencies of the user's last request; after the filter is cleared, every unit comes.
	 */
	@Test
	void pushedUnitStatusUpdatesKeepTheFilterUntilItIsCleared(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "LPDCAD_UnitStatusAgencies=NORTH"), false);
		try
		{
			ClientTestRun.OnEdt(() -> cc.GetViewController().ActivateView(TViewNames.CAD_UnitStatus));
			Field outer = cc.GetCADClient().GetMBClient().getClass().getDeclaredField("this$0");
			outer.setAccessible(true);
			CadUserSessionHandlerI host = (CadUserSessionHandlerI)outer.get(cc.GetCADClient().GetMBClient());
			Push(cc, host, "X1", "SOUTH", "X2", "NORTH");
			assertTrue(ClientTestRun.Until(() -> Column(cc, 1).contains("X2")));
			assertFalse(Column(cc, 1).contains("X1"));

			Window dlg = OpenFilterDialog(cc);
			ClientTestRun.OnEdt(() -> {
				ClientTestRun.Find(dlg, JList.class).get(0).setSelectedValue("NORTH", false);
				ClientTestRun.Button(dlg, ">>").doClick();
				ClientTestRun.Button(dlg, "OK").doClick();
			});
			Push(cc, host, "X3", "SOUTH");
			assertTrue(ClientTestRun.Until(() -> Column(cc, 1).contains("X3")));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * An update as the test server pushes it to each user online: unit, agency, unit, agency ...
	 */
	private static void Push(TalonClientController cc, CadUserSessionHandlerI host, String... units)
	{
		EvtReportResponseUnitLog update = new EvtReportResponseUnitLog(cc.GetMC());
		update.IsUpdate = true;
		update.ReportType = "Test status update";
		for (int i = 0; i < units.length; i += 2)
			update.AddUnit("1 High", units[i + 1], units[i], "Officer " + units[i], "12:00:00", "Available", "", "");
		update.CADUserID = (String)host.GetCADIDs().iterator().next();
		assertTrue(host.SendCADEventToUser(update));
	}

	/**
	 * The values of a column of the unit status view, row by row (1 unit, 5 agency).
	 */
	private static List<Object> Column(TalonClientController cc, int column) throws Exception
	{
		return ClientTestRun.OnEdt(() -> {
			JTable table = ClientTestRun.Find(cc.GetWin().GetFrame(), JTable.class).stream().filter(JTable::isShowing).findFirst().get();
			List<Object> values = new ArrayList<Object>();
			for (int row = 0; row < table.getRowCount(); row++)
				values.add(table.getValueAt(row, column));
			return values;
		});
	}

	private static Window OpenFilterDialog(TalonClientController cc) throws Exception
	{
		JMenuItem item = ClientTestRun.MenuItem(cc, TViewNames.Menu_Configure, "Set CAD Unit Status Filter...");
		SwingUtilities.invokeLater(item::doClick);
		return ClientTestRun.ShowingDialog("Unit Status Filter");
	}

	private static List<Object> Items(JList list)
	{
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			items.add(list.getModel().getElementAt(i));
		return items;
	}
}
