/*
 * Starts the client once on a temporary copy of the program directory and checks its main window.
 * Every test shares that one client and window through the static fields, so a view one test
 * activates is still active when the next test begins. Order(1) makes the start check run first,
 * and the tests without an Order run after it. Swing work runs through OnEdt, Find walks the
 * component tree for the checks, and StatusSays polls for text that arrives later.
 */
package com.garvilia.talon.ui;

import static com.garvilia.talon.cad.client.ClientTestRun.CopyProg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.EvtStatusChange;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.cad.ui.CADFormBuilder;
import com.garvilia.talon.cad.ui.CADFormHandler;
import com.garvilia.util.swing.JBTNCONT;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.SCJCOMBO;
import com.garvilia.util.swing.SCJTEXTFIELD;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window as the start class makes it, on a copy of prog/ with the local CAD test server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FRMBaseTalonAppFormTest
{
	/**
	 * These are the View menu's item names in menu order, and the first test compares them as one
	 * comma-joined string.
	 */
	private static final String[] CAD_VIEWS = {"CAD Messages", "CAD Reports", "CAD Unit Status", "CAD Calls"};

	/**
	 * The field is static, so JUnit makes the directory once for the whole class; the form test
	 * writes its XML here for the client to read.
	 */
	@TempDir
	static Path Prog;
	private static TalonClientController Client;

	@BeforeAll
	static void Start() throws Exception
	{
		// Client is static and shared by every test; CopyProg copies the program files into Prog
		// before the start.
		Client = TalonStart.Start(CopyProg(Prog), false);
	}

	@AfterAll
	static void Exit()
	{
		// Client is still null here if Start threw, and the check avoids a second failure on top
		// of that one.
		if (Client != null)
			Client.Exit();
	}

	/**
	 * ClientTestRun.OnEdt, then what the work put on the event queue has run too.
	 */
	private static <T> T OnEdt(Callable<T> work) throws Exception
	{
		T result = ClientTestRun.OnEdt(work);
		// An empty invokeAndWait runs only after everything queued before it, so the result also
		// reflects the events the work posted; it must be called from off the event thread.
		SwingUtilities.invokeAndWait(() -> {});
		return result;
	}

	/**
	 * The search is depth-first and includes root itself; children of non-matching containers are
	 * still searched, and showingOnly drops components of views that are not on screen.
	 */
	private static <T extends Component> List<T> Find(Component root, Class<T> type, boolean showingOnly)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && (!showingOnly || root.isShowing()))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(Find(child, type, showingOnly));
		return found;
	}

	private static boolean StatusSays(FRMBaseTalonAppForm win, String text) throws Exception
	{
		// The label is set asynchronously, so it is checked up to 100 times 100 ms apart (about 10
		// seconds); each check runs on the event thread and the sleep runs off it.
		for (int i = 0; i < 100; i++)
		{
			if (OnEdt(() -> Find(win.GetStatusBar(), JLabel.class, false).stream().anyMatch(l -> text.equals(l.getText()))))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * The main window shows its menus, the four CAD views with the nav buttons of each and their
	 * contents from the local CAD server, and the CAD status label says "Logged on".
	 */
	@Test
	@Order(1)
	void theStartShowsTheCADViewsWithTheirNavButtonsAndTheStatusLabel() throws Exception
	{
		FRMBaseTalonAppForm win = Client.GetWin();
		assertTrue(OnEdt(() -> win.GetFrame().isShowing()));
		JMenuBar bar = win.GetMenuBar();
		assertEquals("File,View,Configure", OnEdt(() -> bar.getMenu(0).getText() + "," + bar.getMenu(1).getText() + "," + bar.getMenu(2).getText()));
		assertEquals(String.join(",", CAD_VIEWS), String.join(",", OnEdt(() -> {
			List<String> items = new ArrayList<String>();
			// getItem returns null for separators, so they are skipped along with the Refresh
			// items.
			for (int i = 0; i < bar.getMenu(1).getItemCount(); i++)
				if (bar.getMenu(1).getItem(i) != null && !bar.getMenu(1).getItem(i).getText().startsWith("Refresh"))
					items.add(bar.getMenu(1).getItem(i).getText());
			return items;
		})));
		assertEquals("CAD Messages", OnEdt(() -> win.GetViewController().GetCurrentViewName()));

		for (String view : CAD_VIEWS)
		{
			OnEdt(() -> win.GetViewController().ActivateView(view));
			assertEquals(view, OnEdt(() -> win.GetViewController().GetCurrentViewName()));
			JCONTAINER nav = win.GetLayeredContainerManager().GetLayeredContainer(FRMBaseTalonAppForm.NAV_LAYERED_CONTAINER);
			// The nav container is shared by all the views; counting only showing buttons checks
			// that this view put its own buttons there.
			assertFalse(OnEdt(() -> Find(nav, JBTNCONT.class, true)).isEmpty(), view + " has no nav buttons");
		}
		OnEdt(() -> win.GetViewController().ActivateView("CAD Unit Status"));
		// With showingOnly, only the current view's tables count: Unit Status has one table with
		// 10 rows, and Calls has two tables whose rows add up to 10.
		List<JXMLTABLE> units = OnEdt(() -> Find(win.GetFrame(), JXMLTABLE.class, true));
		assertEquals(1, units.size());
		assertEquals(10, (int) OnEdt(() -> units.get(0).GetRowCount()));
		OnEdt(() -> win.GetViewController().ActivateView("CAD Calls"));
		List<JXMLTABLE> calls = OnEdt(() -> Find(win.GetFrame(), JXMLTABLE.class, true));
		assertEquals(2, calls.size());
		assertEquals(10, OnEdt(() -> calls.get(0).GetRowCount() + calls.get(1).GetRowCount()));

		assertTrue(StatusSays(win, "Logged on"));
	}

	/**
	 * At the window's default size the incident list shows when an incident came, its number,
	 * units, call time and DR number in full (no column cuts its value).
	 */
	@Test
	void theIncidentListShowsReceivedUnitsCallTimeAndDRNumberInFull() throws Exception
	{
		FRMBaseTalonAppForm win = Client.GetWin();
		OnEdt(() -> win.GetViewController().ActivateView("CAD Messages"));
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=testevent_incident.xml", null);
		// The first showing JTable in the Messages view is taken as the incident list.
		JTable incidents = OnEdt(() -> Find(win.GetFrame(), JTable.class, true)).get(0);
		int row = ClientTestRun.Row(incidents, 1, "26-00417");
		assertEquals(List.of(), OnEdt(() -> {
			List<Object> cut = new ArrayList<Object>();
			for (int col = 0; col < incidents.getColumnCount(); col++)
				if (incidents.prepareRenderer(incidents.getCellRenderer(row, col), row, col).getPreferredSize().width
					> incidents.getColumnModel().getColumn(col).getWidth())
					cut.add(incidents.getValueAt(row, col));
			return cut;
		}));
	}

	/**
	 * A view's splitter, made anew each time the view is shown, gets back the place it was moved
	 * to.
	 */
	@Test
	void aViewsSplitterKeepsItsPlaceWhenTheViewIsShownAgain() throws Exception
	{
		FRMBaseTalonAppForm win = Client.GetWin();
		OnEdt(() -> win.GetViewController().ActivateView("CAD Calls"));
		OnEdt(() -> {
			// The test moves the divider to 123 and then switches away and back, so the assertion
			// reads the newly made splitter.
			Find(win.GetFrame(), JSplitPane.class, true).get(0).setDividerLocation(123);
			return null;
		});
		OnEdt(() -> win.GetViewController().ActivateView("CAD Messages"));
		OnEdt(() -> win.GetViewController().ActivateView("CAD Calls"));
		assertEquals(123, (int) OnEdt(() -> Find(win.GetFrame(), JSplitPane.class, true).get(0).getDividerLocation()));
	}

	/**
	 * A form built into a container shows the values of its event (and the combo's default),
	 * keeps inactive choices out of the list, resets to them, refuses an empty required field and
	 * writes the fields back into the event.
	 */
	@Test
	void aFormShowsItsEventsValuesResetsValidatesAndWritesThemBack() throws Exception
	{
		// Comments starts as "first", StatusCode defaults to OS, and OOS is marked inactive, so
		// the combo should hold two items.
		Files.writeString(Prog.resolve("uitestform.xml"), "<Form ClassName=\"com.garvilia.talon.cad.EvtStatusChange\">"
			+ "<Fields><Comments>first</Comments></Fields>"
			+ "<Item Type=\"Text\" ID=\"Comments\" Label=\"Comments\" Required=\"true\"/>"
			+ "<Item Type=\"Combo\" ID=\"StatusCode\" Label=\"Status\"><Value Data=\"AV\">Available</Value>"
			+ "<Value Data=\"OS\" Default=\"true\">On Scene</Value><Value Data=\"OOS\" Active=\"N\">Out</Value></Item>"
			+ "<Item Type=\"Label\" Label=\"Note\"/></Form>");
		// This container is never placed in a window, so the searches below use showingOnly false.
		JCONTAINER cont = new JCONTAINER(null, Client.GetMC());
		CADFormBuilder form = OnEdt(() -> new CADFormHandler(Client).ShowForm("uitestform.xml", null, cont));
		SCJTEXTFIELD text = Find(cont, SCJTEXTFIELD.class, false).get(0);
		SCJCOMBO combo = Find(cont, SCJCOMBO.class, false).get(0);
		assertEquals("first", text.GetValue());
		assertEquals("OS", combo.GetValue());
		assertEquals(2, combo.getItemCount());

		OnEdt(() -> {
			text.SetValue("changed");
			form.ResetFields();
			return null;
		});
		assertEquals("first", text.GetValue());

		OnEdt(() -> {
			text.SetValue("");
			return null;
		});
		// A failed validation can open a modal dialog that would block SaveFieldsToEvent on the
		// event thread. This daemon thread disposes showing dialogs through invokeLater for up to
		// about 10 seconds, and those events still run inside the dialog's own event loop.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 100; i++)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
		// The empty required Comments field makes the save return false.
		assertFalse(OnEdt(() -> form.SaveFieldsToEvent()));
		closer.interrupt();

		OnEdt(() -> {
			text.SetValue("second");
			// OOS is inactive and so not in the list, yet the assertions below expect it to be
			// written into the event.
			combo.SetValue("OOS");
			return null;
		});
		assertTrue(OnEdt(() -> form.SaveFieldsToEvent()));
		EvtStatusChange evt = (EvtStatusChange) form.GetEvent();
		assertEquals("second", evt.Comments);
		assertEquals("OOS", evt.StatusCode);
	}
}
