package com.garvilia.talon.cfs;

import static com.garvilia.talon.cad.client.ClientTestRun.Answer;
import static com.garvilia.talon.cad.client.ClientTestRun.CopyProg;
import static com.garvilia.talon.cad.client.ClientTestRun.Find;
import static com.garvilia.talon.cad.client.ClientTestRun.OnEdt;
import static com.garvilia.talon.cad.client.ClientTestRun.Until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.plugin.CFSClientResourceEditPluginImpl;
import com.garvilia.talon.cad.client.plugin.TablePluginEvt;
import com.garvilia.talon.tims.remote.TIMSRecordsServer;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.NameAddressLink;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.SCJSplitTime;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The resource window as Resources (Alt+R) in the CFS window opens it, in the program started on a
 * copy of prog/ whose unit timers poll every second and count a minute as a second; the resource,
 * traffic stop, history and person dialogs as the windows open them.
 */
class CFSResourceStatusTest
{
	@TempDir
	static Path Prog;
	private static TalonClientController Client;
	private static TIMSRecordsServer Records;
	private static CFSMainWin Main;
	private static CFSResourceStatus Status;

	@BeforeAll
	static void Start() throws Exception
	{
		CopyProg(Prog);
		Files.writeString(Prog.resolve("tims.ini"), "\nCFSTimerFrequency=1\nTIMSTimerMinuteSeconds=1\n", StandardOpenOption.APPEND);
		Client = TalonStart.Start(Prog.toString(), false);
		Records = (TIMSRecordsServer) Client.GetTIMSController().GetDataModelManager();
		assertTrue(Until(() -> Find(Client.GetWin().GetStatusBar(), JLabel.class).stream().anyMatch(l -> "Logged on".equals(l.getText()))));
		OnEdt(() -> {
			JMenu file = Client.GetWin().GetMenuBar().getMenu(0);
			for (int i = 0; i < file.getItemCount(); i++)
				if (file.getItem(i) != null && file.getItem(i).getText().equals("Calls For Service"))
					file.getItem(i).doClick();
			return null;
		});
		Main = Window(CFSMainWin.class);
		Key(Main, KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK);
		Status = Window(CFSResourceStatus.class);
	}

	/**
	 * Ends the program and closes the windows it leaves, which later tests would find.
	 */
	@AfterAll
	static void Exit() throws Exception
	{
		if (Client != null)
			Client.Exit();
		OnEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Each test leaves no dialog open, no timer running, and the units available and off
	 * their calls.
	 */
	@AfterEach
	void CloseDialogsAndFreeUnits() throws Exception
	{
		OnEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && Owner(w) instanceof JFRAME && Owner(w) != Main && Owner(w) != Status)
					((JFRAME) Owner(w)).CloseWindow();
			return null;
		});
		for (CADIncidentResourceLink link : Records.Find(CADIncidentResourceLink.class, l -> !l.StatusCode.equals("1")))
		{
			link.StatusCode = "1";
			Records.UpdateDataObject(link, "test");
		}
		for (CADResource unit : Records.Find(CADResource.class, r -> true))
		{
			Records.SendCFSCommand("CFSUnitTimerSet~" + unit.ORI + "~" + unit.ResourceNumber + "~" + unit.Agency + "~101~Stop");
			unit = Unit(unit.ResourceNumber);
			unit.StatusCode = "1";
			unit.AvailableForCallsFlag = "Y";
			Records.UpdateDataObject(unit, "test");
		}
		OnEdt(() -> {
			Status.ClearAlertLabel(Alert().getText().replaceAll("Timer Expired:(\\S*).*", "$1"));
			return null;
		});
	}

	/**
	 * The window lists the active units from the unit status report; Show All (Alt+A) adds the
	 * inactive ones; Update (Alt+U) makes the ticked units available for calls and the others not.
	 */
	@Test
	void theWindowListsTheUnitsAndUpdateSetsTheTickedOnesAvailable() throws Exception
	{
		// A list refresh that an earlier step asked for comes within CFSTimerFrequency (1 second);
		// read before a Show All and shown after it, it would undo the Show All.
		Thread.sleep(2500);
		assertEquals(List.of("E12", "U21", "U22"), Units());
		Key(Status, KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK);
		assertTrue(Until(() -> "Inactive".equals(Cell("U23", 3))));
		Key(Status, KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK);
		assertTrue(Until(() -> List.of("E12", "U21", "U22").equals(Units())));

		assertTrue(Until(() -> AtRow("U22", row -> Table().setValueAt(false, row, 0), KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK)));
		assertEquals("N", Unit("U22").AvailableForCallsFlag);
		assertEquals("Y", Unit("U21").AvailableForCallsFlag);
		assertTrue(Until(() -> "Not Available".equals(Cell("U22", 3)) && Boolean.FALSE.equals(Cell("U22", 0))));
		assertTrue(Until(() -> AtRow("U22", row -> Table().setValueAt(true, row, 0), KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK)));
		assertEquals("Y", Unit("U22").AvailableForCallsFlag);
	}

	/**
	 * New Resource (Alt+N): the unit is stored for the operator's agency and listed; Delete, with
	 * the permission and confirmed, removes it from the records and the list.
	 */
	@Test
	void aNewUnitIsSavedAndListedAndDeleteRemovesIt() throws Exception
	{
		DlgCFSResource dlg = NewResource("U30");
		OnEdt(() -> Button(dlg, "OK").doClick());
		CADResource unit = Unit("U30");
		assertEquals("MI9999900", unit.ORI);
		assertEquals("LPD", unit.Agency);
		assertEquals("Y", unit.ActiveFlag);
		assertTrue(Until(() -> Units().contains("U30")));
		// The list refresh that the save asked for comes within CFSTimerFrequency (1 second); a
		// refresh read before the delete and shown after it would list the unit again.
		Thread.sleep(2500);

		DlgCFSResource edit = Edit("U30");
		assertTrue(OnEdt(() -> Button(edit, "Delete").isVisible()));
		Answer(() -> Button(edit, "Delete").doClick(), JOptionPane.OK_OPTION);
		assertTrue(Until(() -> Records.Find(CADResource.class, r -> r.ResourceNumber.equals("U30")).isEmpty()));
		assertTrue(Until(() -> !Units().contains("U30")));
	}

	/**
	 * On a unit's call, EnRoute, OnScene and Cleared (F2 to F4) and Comment (F6) in the resource
	 * dialog each store the link's status and a history row, and Available (F5) frees the cleared
	 * unit, also in the list's refresh; Enter opens the selected unit, F1 (Dispatch) is never on
	 * there.
	 */
	@Test
	void statusKeysAndCommentMoveTheUnitOnItsCall() throws Exception
	{
		CADIncident call = TrafficStop("U22");
		for (int key : new int[] {KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F6, KeyEvent.VK_F4, KeyEvent.VK_F5})
		{
			assertTrue(Until(() -> AtRow("U22", row -> Table().setRowSelectionInterval(row, row), KeyEvent.VK_ENTER, 0)));
			DlgCFSResource dlg = Window(DlgCFSResource.class);
			if (key == KeyEvent.VK_F6)
				OnEdt(() -> {
					((JTextField) Control(dlg, "Comments")).setText("Driver cited");
					return null;
				});
			Key(dlg, key, 0);
			if (key == KeyEvent.VK_F1 || key == KeyEvent.VK_F6)
				OnEdt(() -> dlg.CloseWindow());
			assertTrue(Until(() -> Window(DlgCFSResource.class, 0) == null));
		}
		List<CADIncidentResourceHistory> history = Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == call.IncidentID);
		assertEquals("4,3,4,4,5", String.join(",", history.stream().map(h -> h.StatusCode).toList()));
		assertEquals("Driver cited", history.get(3).Comments);
		CADIncidentResourceLink link = Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == call.IncidentID).get(0);
		assertEquals("5", link.StatusCode);
		assertFalse(link.ClearTime.isEmpty());
		assertEquals("1", Unit("U22").StatusCode, "a cleared unit is off its call: Available (F5) is its own");
		assertTrue(Until(() -> "Okafor,Lee".equals(Cell("U22", 2))));	// the list's refresh writes the name without a space
		assertEquals("Available", Cell("U22", 3));
	}

	/**
	 * Start Timer (F11) and Stop Timer (F12) in the resource dialog; an MDC unit's dialog, which
	 * has no timer controls, opens the timer window for them instead.
	 */
	@Test
	void timerKeysStartAndStopTheUnitsTimer() throws Exception
	{
		DlgCFSResource dlg = Edit("U21");
		OnEdt(() -> {
			((JTextField) Find(dlg.GetJTop(), JTextField.class).stream().filter(f -> "3".equals(f.getText())).findFirst().get()).setText("30");
			return null;
		});
		Key(dlg, KeyEvent.VK_F11, 0);
		assertEquals("Y", Unit("U21").TimerActiveFlag);
		assertEquals(30, Unit("U21").TimerMinutes);
		assertTrue(Until(() -> "T".equals(Cell("U21", 4))));
		DlgCFSResource running = Edit("U21");
		Key(running, KeyEvent.VK_F12, 0);
		assertEquals("N", Unit("U21").TimerActiveFlag);
		ClockStopsWithTheWindow(running);
		assertTrue(Until(() -> "".equals(Cell("U21", 4))));

		Client.GetCADClient().SetCFSCurrentResource("U21");
		new CFSClientResourceEditPluginImpl().InvokePlugin(new TablePluginEvt("U21", 0, 1, Table(), Client));
		DlgCFSResource mdc = Window(DlgCFSResource.class);
		Key(mdc, KeyEvent.VK_F11, 0);
		DlgCFSResourceTimer timer = Window(DlgCFSResourceTimer.class);
		assertNotNull(timer);
		OnEdt(() -> Button(timer, "Start Timer").doClick());
		assertEquals("Y", Unit("U21").TimerActiveFlag);
		Client.GetCADClient().SetCFSCurrentResource("");
	}

	/**
	 * A unit arriving (On Scene, F3) on its call with no timer running starts the call type's
	 * timer: a traffic stop's 10 minutes for a police unit.
	 */
	@Test
	void arrivingOnACallStartsItsCallTypesTimer() throws Exception
	{
		TrafficStop("U22");
		for (int key : new int[] {KeyEvent.VK_F12, KeyEvent.VK_F2, KeyEvent.VK_F3})
		{
			Key(Edit("U22"), key, 0);
			assertTrue(Until(() -> Window(DlgCFSResource.class, 0) == null));
			assertEquals(key == KeyEvent.VK_F3 ? "Y" : "N", Unit("U22").TimerActiveFlag);
		}
		assertEquals(10, Unit("U22").TimerMinutes);
		assertTrue(Until(() -> "T".equals(Cell("U22", 4))));
	}

	/**
	 * The timer window of an MDC unit on no call (no link at all): Start Timer and Stop Timer
	 * close it, and the unit's row shows its own status with "T", then without it. The clock
	 * fields of the running timer read in full.
	 */
	@Test
	void theTimerWindowStartsAndStopsTheTimerOfAUnitOnNoCall() throws Exception
	{
		for (CADIncidentResourceLink link : Records.Find(CADIncidentResourceLink.class, l -> l.ResourceNumber.equals("U22")))
			Records.DeleteDataObjectFromTIMS(link, null, "test");
		Client.GetCADClient().SetCFSCurrentResource("U22");
		for (String button : new String[] {"Start Timer", "Stop Timer"})
		{
			new CFSClientResourceEditPluginImpl().InvokePlugin(new TablePluginEvt("U22", 0, 1, Table(), Client));
			Key(Window(DlgCFSResource.class), KeyEvent.VK_F11, 0);
			DlgCFSResourceTimer timer = Window(DlgCFSResourceTimer.class);
			if (button.startsWith("Stop"))	// the running timer's Started, Current and Elapsed fields read in full
				assertTrue(Until(() -> OnEdt(() -> Find(timer.GetJTop(), JLabel.class).stream().filter(l -> l.getBorder() != null)
					.allMatch(l -> !l.getText().isEmpty() && l.getWidth() - l.getInsets().left - l.getInsets().right >= l.getFontMetrics(l.getFont()).stringWidth(l.getText())))));
			OnEdt(() -> Button(timer, button).doClick());
			assertTrue(Until(() -> Window(DlgCFSResourceTimer.class, 0) == null));
			ClockStopsWithTheWindow(timer);
			String state = button.startsWith("Start") ? "T" : "";
			assertTrue(Until(() -> state.equals(Cell("U22", 4)) && "Available".equals(Cell("U22", 3))));
		}
		assertEquals("N", Unit("U22").TimerActiveFlag);
		Client.GetCADClient().SetCFSCurrentResource("");
	}

	/**
	 * An MDC unit's dialog (no officer or timer controls) on a call whose timer runs: Comment
	 * starts the timer over, and it and Cleared close the dialog; the row shows the comment, then
	 * Cleared with the unit's officer.
	 */
	@Test
	void theMDCUnitDialogsCommentAndClearedUpdateTheRow() throws Exception
	{
		TrafficStop("U22");
		String started = Unit("U22").TimerStartTime;
		Thread.sleep(1000);	// start times are whole seconds: the restarted timer's is a later one
		Client.GetCADClient().SetCFSCurrentResource("U22");
		for (String button : new String[] {"Comment", "Cleared"})
		{
			new CFSClientResourceEditPluginImpl().InvokePlugin(new TablePluginEvt("U22", 0, 1, Table(), Client));
			DlgCFSResource dlg = Window(DlgCFSResource.class);
			OnEdt(() -> {
				((JTextField) Control(dlg, "Comments")).setText(button.equals("Comment") ? "Tow requested" : "");
				Button(dlg, button).doClick();
				return null;
			});
			assertTrue(Until(() -> Window(DlgCFSResource.class, 0) == null));
			if (button.equals("Comment"))
				assertTrue(Until(() -> "Tow requested".equals(Cell("U22", 11)) && !started.equals(Unit("U22").TimerStartTime)));
		}
		assertTrue(Until(() -> "Cleared".equals(Cell("U22", 3)) && ("" + Cell("U22", 2)).startsWith("Okafor")));
		Client.GetCADClient().SetCFSCurrentResource("");
	}

	/**
	 * A comment written in the timer window of a unit on a call goes into that call's history.
	 */
	@Test
	void theTimerWindowsCommentGoesToTheUnitsCall() throws Exception
	{
		CADIncident call = TrafficStop("U22");
		Client.GetCADClient().SetCFSCurrentResource("U22");
		new CFSClientResourceEditPluginImpl().InvokePlugin(new TablePluginEvt("U22", 0, 1, Table(), Client));
		Key(Window(DlgCFSResource.class), KeyEvent.VK_F11, 0);
		DlgCFSResourceTimer timer = Window(DlgCFSResourceTimer.class);
		OnEdt(() -> {
			((JTextField) Control(timer, "Comments")).setText("Backup on the way");
			Button(timer, "Comment").doClick();
			return null;
		});
		Client.GetCADClient().SetCFSCurrentResource("");
		List<CADIncidentResourceHistory> rows = Records.Find(CADIncidentResourceHistory.class, h -> "BACKUP ON THE WAY".equals(h.Comments));
		assertEquals(1, rows.size());
		assertEquals(call.IncidentID, rows.get(0).IncidentID);
	}

	/**
	 * A timer whose minutes run out raises the alert label (and the alarm) in the resource window
	 * at its next poll, and the unit's row shows it expired; stopping it takes the alert down.
	 * Clearing the alert of another unit leaves it up.
	 */
	@Test
	void anExpiredTimerRaisesTheAlertUntilItIsStopped() throws Exception
	{
		DlgCFSResource dlg = Edit("U21");
		OnEdt(() -> {
			((JTextField) Find(dlg.GetJTop(), JTextField.class).stream().filter(f -> "3".equals(f.getText())).findFirst().get()).setText("1");
			return null;
		});
		Key(dlg, KeyEvent.VK_F11, 0);
		assertTrue(Until(() -> Alert().isVisible()));
		assertEquals("Timer Expired:U21", Alert().getText().trim());
		assertEquals("E", Unit("U21").TimerActiveFlag);
		assertTrue(Until(() -> "E".equals(Cell("U21", 4))));
		assertEquals("Available", Cell("U21", 3), "a unit off any call keeps its own status");
		assertTrue(Until(() -> Files.readString(Prog.resolve("trace.log")).contains("Sound: beep (for timer.wav)")));

		OnEdt(() -> {
			Status.ClearAlertLabel("U22");
			return null;
		});
		assertTrue(OnEdt(() -> Alert().isVisible()));
		Key(Edit("U21"), KeyEvent.VK_F12, 0);
		assertFalse(OnEdt(() -> Alert().isVisible()));
		assertEquals("N", Unit("U21").TimerActiveFlag);
		Thread.sleep(1500);
		assertFalse(OnEdt(() -> Alert().isVisible()), "no second alert for a stopped timer");
	}

	/**
	 * With the permission CFSResourceHistoryEdit, a double-click on a history row of the call
	 * opens its date and time; Submit saves them, the row shows them, and the call, saved, keeps
	 * the earlier arrival.
	 */
	@Test
	void anEditedHistoryTimeIsSavedAndShown() throws Exception
	{
		CADIncident call = TrafficStop("U21");
		OnEdt(() -> {
			((JTextField) Control(Main, "CallNumber")).setText(call.IncidentNumber);
			Button(Main, "Edit").doClick();
			return null;
		});
		DlgCFSIncident dlg = Window(DlgCFSIncident.class);
		JSIMPLETABLE history = OnEdt(() -> Find(dlg.GetJTop(), JSIMPLETABLE.class).stream().filter(t -> t.getColumnCount() > 2 && t.getColumnName(2).equals("Resource")).findFirst().get());
		assertTrue(Until(() -> history.getRowCount() == 1));
		DoubleClick(history, 0, 0);
		DlgCFSResourceHistory edit = Window(DlgCFSResourceHistory.class);
		OnEdt(() -> {
			Find(edit.GetJTop(), SCJSplitTime.class).get(0).SetValue("01:02:03");
			Button(edit, "Submit").doClick();
			return null;
		});
		assertTrue(Until(() -> "01:02:03".equals(history.getValueAt(0, 0))));
		CADIncidentResourceHistory row = Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == call.IncidentID).get(0);
		assertEquals("010203", row.StatusTime.replace(":", ""));
		CADIncidentResourceLink link = Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == call.IncidentID).get(0);
		assertEquals("010203", link.ArrivalTime.replace(":", ""));
		OnEdt(() -> Button(dlg, "Save").doClick());
		assertEquals("010203", Records.Find(CADIncident.class, i -> i.IncidentID == call.IncidentID).get(0).ArrivalTime.replace(":", ""));
	}

	/**
	 * Traffic Stop (F7) in the resource dialog: Save adds an assigned call with the unit on scene,
	 * takes the unit off its old call (link and history there) and lists the new call.
	 */
	@Test
	void aTrafficStopPutsTheUnitOnSceneAndPreemptsItsOldCall() throws Exception
	{
		CADIncident first = TrafficStop("E12");
		CADIncident second = TrafficStop("E12");
		assertEquals("7", second.StatusCode);
		assertEquals("Traffic", second.IncidentType);
		assertEquals("4", Unit("E12").StatusCode);
		CADIncidentResourceLink now = Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == second.IncidentID).get(0);
		assertEquals("4", now.StatusCode);
		CADIncidentResourceLink old = Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == first.IncidentID).get(0);
		assertEquals("1", old.StatusCode);
		List<CADIncidentResourceHistory> oldHistory = Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == first.IncidentID);
		assertEquals("1", oldHistory.get(oldHistory.size() - 1).StatusCode);
		assertTrue(Until(() -> "E12".equals(Listed(second.IncidentNumber))));
		assertTrue(Until(() -> second.IncidentNumber.equals(Cell("E12", 8))));
	}

	/**
	 * Add New on a call: the person dialog saves the person, a TIMS person, the address and the
	 * name-address link, and the person table shows the row; Edit changes it, Delete removes it.
	 */
	@Test
	void aPersonIsAddedEditedAndDeleted() throws Exception
	{
		CADIncident call = TrafficStop("U22");
		OnEdt(() -> {
			((JTextField) Control(Main, "CallNumber")).setText(call.IncidentNumber);
			Button(Main, "Edit").doClick();
			return null;
		});
		DlgCFSIncident dlg = Window(DlgCFSIncident.class);
		OnEdt(() -> Button(dlg, "Add New").doClick());
		DlgCFSIncidentPerson person = Window(DlgCFSIncidentPerson.class);
		OnEdt(() -> {
			Control(person, "Role").SetValue("Driver");
			Control(person, "LastName").SetValue("HALE");
			Control(person, "FirstName").SetValue("ROBIN");
			Control(person, "StreetNumber").SetValue("12");
			Control(person, "StreetName").SetValue("BIRCH ST");
			Button(person, "OK").doClick();
			return null;
		});
		CADIncidentPerson stored = Records.Find(CADIncidentPerson.class, p -> p.IncidentID == call.IncidentID).get(0);
		assertEquals("Driver", stored.Role);
		Person name = Records.Find(Person.class, p -> p.GetCIDID() == stored.TIMSNameID).get(0);
		assertEquals("HALE", name.LastName);
		Address address = Records.Find(Address.class, a -> a.AddressNumber == stored.AddressNumber).get(0);
		assertEquals("12 BIRCH ST", address.StreetNumber + " " + address.StreetName);
		assertEquals(1, Records.Find(NameAddressLink.class, l -> l.NameID == name.GetCIDID() && l.AddressNumber == address.AddressNumber).size());
		JSIMPLETABLE people = OnEdt(() -> Find(dlg.GetJTop(), JSIMPLETABLE.class).stream().filter(t -> t.getColumnCount() > 2 && t.getColumnName(2).equals("Last Name")).findFirst().get());
		assertTrue(Until(() -> people.getRowCount() == 1 && "HALE".equals(people.getValueAt(0, 2))));

		Click(people, 0, 8);
		DlgCFSIncidentPerson edit = Window(DlgCFSIncidentPerson.class);
		OnEdt(() -> {
			Control(edit, "FirstName").SetValue("ROBYN");
			Button(edit, "OK").doClick();
			return null;
		});
		assertEquals("ROBYN", Records.Find(CADIncidentPerson.class, p -> p.IncidentID == call.IncidentID).get(0).FirstName);
		assertTrue(Until(() -> "ROBYN".equals(people.getValueAt(0, 3))));

		Answer(() -> {
			try
			{
				Click(people, 0, 9);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}, JOptionPane.OK_OPTION);
		assertTrue(Until(() -> people.getRowCount() == 0));
		assertTrue(Records.Find(CADIncidentPerson.class, p -> p.IncidentID == call.IncidentID).isEmpty());
	}

	/**
	 * A new unit's number must be set and not in use (refused with an alert, nothing stored); a
	 * person needs a role and a name (a suffix is no name): OK keeps the dialog and stores nothing.
	 */
	@Test
	void aUnitNeedsAFreeNumberAndAPersonARoleAndAName() throws Exception
	{
		DlgCFSResource blank = NewResource("");
		OnEdt(() -> Button(blank, "OK").doClick());
		assertTrue(OnEdt(() -> blank.GetWin().isShowing()));
		int units = Records.Find(CADResource.class, r -> true).size();
		DlgCFSResource taken = NewResource("u21");
		Answer(() -> Button(taken, "OK").doClick(), JOptionPane.OK_OPTION);
		assertEquals(units, Records.Find(CADResource.class, r -> true).size());
		assertTrue(OnEdt(() -> taken.GetWin().isShowing()));

		OnEdt(() -> Button(Main, "New Call").doClick());
		DlgCFSIncident call = Window(DlgCFSIncident.class);
		OnEdt(() -> Button(call, "Add New").doClick());
		DlgCFSIncidentPerson person = Window(DlgCFSIncidentPerson.class);
		int persons = Records.Find(CADIncidentPerson.class, p -> true).size();
		for (String[] entry : new String[][] {{"", "HALE", ""}, {"Caller", "", "JR"}})
			OnEdt(() -> {
				Control(person, "Role").SetValue(entry[0]);
				Control(person, "LastName").SetValue(entry[1]);
				Control(person, "Suffix").SetValue(entry[2]);
				Button(person, "OK").doClick();
				return null;
			});
		assertTrue(OnEdt(() -> person.GetWin().isShowing()));
		assertEquals(persons, Records.Find(CADIncidentPerson.class, p -> true).size());
	}

	/**
	 * The alert label shows the latest expired timer: stopping an older one (its alert cleared,
	 * then CLEARED at the next poll) leaves it up, stopping its own takes it down.
	 */
	@Test
	void theAlertGoesOnlyWithItsOwnUnitsTimer() throws Exception
	{
		for (String unit : new String[] {"U21", "E12"})
		{
			DlgCFSResource dlg = Edit(unit);
			OnEdt(() -> {
				((JTextField) Find(dlg.GetJTop(), JTextField.class).stream().filter(f -> "3".equals(f.getText())).findFirst().get()).setText("1");
				return null;
			});
			Key(dlg, KeyEvent.VK_F11, 0);
			assertTrue(Until(() -> Alert().getText().trim().equals("Timer Expired:" + unit)));
		}
		Key(Edit("U21"), KeyEvent.VK_F12, 0);
		Thread.sleep(1500);
		assertEquals("Timer Expired:E12", OnEdt(() -> Alert().isVisible() ? Alert().getText().trim() : ""));
		Key(Edit("E12"), KeyEvent.VK_F12, 0);
		assertFalse(OnEdt(() -> Alert().isVisible()));
	}

	/**
	 * A traffic stop preempts only a unit still on a call: a unit cleared from its call and then
	 * available leaves that call's link cleared.
	 */
	@Test
	void aTrafficStopPreemptsOnlyAUnitStillOnACall() throws Exception
	{
		CADIncident first = TrafficStop("E12");
		for (int key : new int[] {KeyEvent.VK_F4, KeyEvent.VK_F5})
		{
			Key(Edit("E12"), key, 0);
			assertTrue(Until(() -> Window(DlgCFSResource.class, 0) == null));
		}
		TrafficStop("E12");
		assertEquals("5", Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == first.IncidentID).get(0).StatusCode);
		assertEquals("4,5", String.join(",", Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == first.IncidentID).stream().map(h -> h.StatusCode).toList()));
	}

	// ----- helpers -----

	/**
	 * The resource dialog of New Resource (Alt+N), its number and agency typed.
	 */
	private static DlgCFSResource NewResource(String number) throws Exception
	{
		Key(Status, KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK);
		DlgCFSResource dlg = Window(DlgCFSResource.class);
		OnEdt(() -> {
			Control(dlg, "ResourceNumber").SetValue(number);
			Control(dlg, "Agency").SetValue("LPD");
			return null;
		});
		return dlg;
	}

	/**
	 * The resource dialog of the unit typed into the window (Edit).
	 */
	private static DlgCFSResource Edit(String number) throws Exception
	{
		OnEdt(() -> {
			((JTextField) Control(Status, "ResourceNumber")).setText(number);
			Button(Status, "Edit").doClick();
			return null;
		});
		return Window(DlgCFSResource.class);
	}

	/**
	 * A traffic stop (F7 in the unit's dialog) saved as it opens; the stored call.
	 */
	private static CADIncident TrafficStop(String unit) throws Exception
	{
		Key(Edit(unit), KeyEvent.VK_F7, 0);
		DlgCFSSimpleIncident stop = Window(DlgCFSSimpleIncident.class);
		OnEdt(() -> {
			Control(stop, "CADNarrative").SetValue("Stopped for speeding");
			Button(stop, "OK").doClick();
			return null;
		});
		assertTrue(Until(() -> Window(DlgCFSSimpleIncident.class, 0) == null));
		List<CADIncident> calls = Records.Find(CADIncident.class, i -> true);
		return calls.get(calls.size() - 1);
	}

	/**
	 * The closed window's labels read the same a second and a half later: its clock has stopped.
	 */
	private static void ClockStopsWithTheWindow(WINMGR w) throws Exception
	{
		assertTrue(Until(() -> OnEdt(() -> !w.GetWin().isDisplayable())));
		List<String> closed = OnEdt(() -> Find(w.GetJTop(), JLabel.class).stream().map(JLabel::getText).toList());
		Thread.sleep(1500);
		assertEquals(closed, OnEdt(() -> Find(w.GetJTop(), JLabel.class).stream().map(JLabel::getText).toList()));
	}

	private static CADResource Unit(String number)
	{
		return Records.Find(CADResource.class, r -> r.ResourceNumber.equals(number)).get(0);
	}

	private static JXMLTABLE Table() throws Exception
	{
		return OnEdt(() -> Find(Status.GetJTop(), JXMLTABLE.class).get(0));
	}

	private static JLabel Alert() throws Exception
	{
		return OnEdt(() -> Find(Status.GetJTop(), JLabel.class).stream().filter(l -> l.getText().startsWith("Timer Expired:") || l.getText().isBlank()).findFirst().get());
	}

	private static List<String> Units() throws Exception
	{
		return OnEdt(() -> {
			List<String> units = new ArrayList<String>();
			for (int r = 0; r < Table().getRowCount(); r++)
				units.add("" + Table().getValueAt(r, 1));
			return units;
		});
	}

	private interface RowStep
	{
		void Run(int row) throws Exception;
	}

	/**
	 * Does the step on the unit's row and presses the key in the resource window, in one
	 * event-thread step; false while the list's refresh (timer thread) has the table emptied.
	 */
	private static boolean AtRow(String unit, RowStep step, int code, int modifiers) throws Exception
	{
		return OnEdt(() -> {
			int row = Row(unit);
			if (row >= 0)
			{
				step.Run(row);
				Key(Status, code, modifiers);
			}
			return row >= 0;
		});
	}

	private static int Row(String unit) throws Exception
	{
		return Units().indexOf(unit);
	}

	/**
	 * The unit's cell, or null; the timer thread's refreshes may change the rows meanwhile.
	 */
	private static Object Cell(String unit, int column) throws Exception
	{
		return OnEdt(() -> {
			try
			{
				return Table().getValueAt(Row(unit), column);
			}
			catch (IndexOutOfBoundsException e)
			{
				return null;
			}
		});
	}

	/**
	 * The unit of the call as the CFS window's assigned calls list it, or null.
	 */
	private static String Listed(String number) throws Exception
	{
		return OnEdt(() -> {
			JXMLTABLE assigned = Find(Main.GetJTop(), JXMLTABLE.class).get(0);
			for (int r = 0; r < assigned.getRowCount(); r++)
				if (number.equals("" + assigned.getValueAt(r, 0)))
					return "" + assigned.getValueAt(r, 4);
			return null;
		});
	}

	private static void Key(WINMGR w, int code, int modifiers) throws Exception
	{
		OnEdt(() -> {
			w.KeyPressed(code, null, new KeyEvent(w.GetWin(), KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	private static void Click(JTable table, int row, int col) throws Exception
	{
		Mouse(table, row, col, 1);
	}

	private static void DoubleClick(JTable table, int row, int col) throws Exception
	{
		Mouse(table, row, col, 2);
	}

	private static void Mouse(JTable table, int row, int col, int count) throws Exception
	{
		OnEdt(() -> {
			java.awt.Rectangle r = table.getCellRect(row, col, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, count, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/**
	 * The window manager of a window: the listener of its top container.
	 */
	private static Object Owner(Window w)
	{
		List<JCONTAINER> tops = Find(w, JCONTAINER.class);
		return tops.isEmpty() ? null : tops.get(0).GetListener();
	}

	/**
	 * The newest showing window of that kind, waited for.
	 */
	private static <T> T Window(Class<T> type) throws Exception
	{
		return Window(type, 100);
	}

	private static <T> T Window(Class<T> type, int tries) throws Exception
	{
		for (int i = 0; i <= tries; i++)
		{
			T found = OnEdt(() -> {
				T newest = null;
				for (Window w : Window.getWindows())
					if (w.isShowing() && type.isInstance(Owner(w)))
						newest = type.cast(Owner(w));
				return newest;
			});
			if (found != null || i == tries)
				return found;
			Thread.sleep(50);
		}
		return null;
	}

	private static SMARTCONTROL Control(WINMGR w, String idEnd)
	{
		for (SMARTCONTROL c : Find(w.GetJTop(), SMARTCONTROL.class))
			if (c.GetControlID() != null && c.GetControlID().endsWith(idEnd))
				return c;
		throw new IllegalStateException("no control " + idEnd);
	}

	private static JButton Button(WINMGR w, String text)
	{
		for (JButton b : Find(w.GetJTop(), JButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new IllegalStateException("no button " + text);
	}
}
