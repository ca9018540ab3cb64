package com.garvilia.talon.cfs;

import static com.garvilia.talon.cad.client.ClientTestRun.Answer;
import static com.garvilia.talon.cad.client.ClientTestRun.CopyProg;
import static com.garvilia.talon.cad.client.ClientTestRun.DoubleClick;
import static com.garvilia.talon.cad.client.ClientTestRun.Find;
import static com.garvilia.talon.cad.client.ClientTestRun.OnEdt;
import static com.garvilia.talon.cad.client.ClientTestRun.Until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.tims.remote.TIMSRecordsServer;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentAgencyLink;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentAddressLink;
import com.garvilia.talon.tims.shared.data.IncidentNarrative;
import com.garvilia.talon.tims.ui.AddressSearchDialog;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.util.DATE;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CFS window as File > Calls For Service opens it in the program started on a copy of prog/,
 * and the call dialog as the window opens it; the calls log comes from the local CAD test server.
 */
class CFSMainWinTest
{
	private static final String YEAR = ("" + new DATE().GetYear()).substring(2);

	@TempDir
	static Path Prog;
	private static TalonClientController Client;
	private static TIMSRecordsServer Records;
	private static CFSMainWin Main;
	private static int FirstRows;

	@BeforeAll
	static void Start() throws Exception
	{
		Client = TalonStart.Start(CopyProg(Prog), false);
		Records = (TIMSRecordsServer) Client.GetTIMSController().GetDataModelManager();
		assertTrue(Until(() -> Find(Client.GetWin().GetStatusBar(), JLabel.class).stream().anyMatch(l -> "Logged on".equals(l.getText()))));
		OnEdt(() -> {
			JMenu file = Client.GetWin().GetMenuBar().getMenu(0);
			for (int i = 0; i < file.getItemCount(); i++)
				if (file.getItem(i) != null && file.getItem(i).getText().equals("Calls For Service"))
					file.getItem(i).doClick();
			return null;
		});
		Main = Window(CFSMainWin.class, null);
		FirstRows = RowCount(0) + RowCount(1);
	}

	@AfterAll
	static void Exit()
	{
		if (Client != null)
			Client.Exit();
	}

	/**
	 * Each test leaves no TIMS dialog open and every unit available, off its calls.
	 */
	@AfterEach
	void CloseDialogsAndFreeUnits() throws Exception
	{
		CloseDialogs();
		for (CADIncidentResourceLink link : Records.Find(CADIncidentResourceLink.class, l -> !l.StatusCode.equals("1")))
		{
			link.StatusCode = "1";
			Records.UpdateDataObject(link, "test");
		}
		for (CADResource unit : Records.Find(CADResource.class, r -> true))
		{
			unit.StatusCode = "1";
			Records.UpdateDataObject(unit, "test");
		}
	}

	private static void CloseDialogs() throws Exception
	{
		OnEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && Owner(w) instanceof BaseDialog)
					((BaseDialog) Owner(w)).CloseWindow();
			return null;
		});
	}

	/**
	 * The window lists the calls log's calls in its two tables; a call the records server sends
	 * moves from pending to assigned as it changes, and a new call that has no dispatcher and is
	 * for this operator's dispatch position opens its dialog by itself.
	 */
	@Test
	void theWindowListsTheCallsLogAndFollowsItsUpdates() throws Exception
	{
		assertEquals(10, FirstRows);
		assertTrue(RowCount(0) > 0 && RowCount(1) > 0);

		CADIncident call = NewStoredCall(0);
		Records.SendCFSCommand("CFSAddIncidentToMB~" + call.IncidentID);
		assertTrue(Until(() -> Listed(1, call.IncidentNumber)));
		DlgCFSIncident opened = Window(DlgCFSIncident.class, call.IncidentNumber);
		assertNotNull(opened, "the dialog of the new call opens by itself");

		call.StatusCode = "7";
		Records.UpdateDataObject(call, "test");
		Records.SendCFSCommand("CFSUpdateIncidentToMB~" + call.IncidentID);
		assertTrue(Until(() -> Listed(0, call.IncidentNumber) && !Listed(1, call.IncidentNumber)));
	}

	/**
	 * New Call (Alt+N): the notes, type, location and priority are stored with the call's new
	 * number, and the call shows in the pending list.
	 */
	@Test
	void aNewCallIsStoredWithItsNumberAndListedAsPending() throws Exception
	{
		DlgCFSIncident dlg = NewCall("Car parked across the driveway", "Theft", "200", "PINE ST");
		String number = Number(dlg);
		assertTrue(number.matches(YEAR + "\\d{6}"), number);
		assertTrue(Until(() -> Listed(1, number)));
		CADIncident call = Call(number);
		assertEquals("Theft", call.IncidentType);
		assertEquals("4", call.Priority);
		assertEquals("3", call.StatusCode);
		assertEquals(101, call.DispatcherID);
		Address location = Location(call);
		assertEquals("200 PINE ST", location.StreetNumber + " " + location.StreetName);
		assertEquals("PORT HURON", location.City);
		assertEquals("Car parked across the driveway", Client.GetTIMSController().RetrieveCADIncidentDetails(number).GetNarrative().CADNarrative);
	}

	/**
	 * Edit: a typed number or the selected row opens the stored call; a change is saved and the
	 * calls log's row shows it.
	 */
	@Test
	void editOpensTheStoredCallAndSavesItsChanges() throws Exception
	{
		String number = Number(NewCall("Noise complaint", "Traffic", "5", "OAK ST"));
		DlgCFSIncident dlg = Open(number);
		assertEquals("5", OnEdt(() -> Control(dlg, "StreetNumber").GetValue()));
		OnEdt(() -> {
			Control(dlg, "Priority").SetValue("1");
			Button(dlg, "Save").doClick();
			return null;
		});
		assertEquals("1", Call(number).Priority);
		assertTrue(Until(() -> "1".equals(Cell(1, number, 1))));
		CloseDialogs();

		OnEdt(() -> {
			JXMLTABLE pending = Tables().get(1);
			pending.setRowSelectionInterval(Row(1, number), Row(1, number));
			Button(Main, "Edit").doClick();
			return null;
		});
		assertNotNull(Window(DlgCFSIncident.class, number));
	}

	/**
	 * Dispatch, En Route, On Scene, Cleared and Available (F1 to F5) and Comment (F6) on a unit:
	 * each stores the link and a history row, sets the unit's status, and the call becomes
	 * assigned.
	 */
	@Test
	void statusKeysDispatchTheUnitAndWriteItsHistory() throws Exception
	{
		DlgCFSIncident dlg = Dispatched(NewCall("Fight outside", "Fight", "9", "ELM ST"), "2");
		String number = Number(dlg);
		assertEquals("2", Unit("U22").StatusCode);
		assertEquals("7", Call(number).StatusCode);
		assertTrue(Until(() -> Listed(0, number) && !Listed(1, number)));
		Key(dlg, KeyEvent.VK_F2, 0);
		Key(dlg, KeyEvent.VK_F3, 0);
		OnEdt(() -> {
			((JTextField) Control(dlg, "Comments")).setText("One in custody");
			return null;
		});
		Key(dlg, KeyEvent.VK_F6, 0);
		assertEquals(1, Records.Find(CADIncidentResourceLink.class, l -> l.IncidentNumber.equals(number)).size(), "a comment keeps the link's call");
		Key(dlg, KeyEvent.VK_F4, 0);
		Key(dlg, KeyEvent.VK_F5, 0);

		CADIncident call = Call(number);
		List<CADIncidentResourceHistory> history = Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == call.IncidentID);
		assertEquals("2,3,4,4,5,1", String.join(",", history.stream().map(h -> h.StatusCode).toList()));
		assertEquals("One in custody", history.get(3).Comments);
		CADIncidentResourceLink link = Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == call.IncidentID).get(0);
		assertEquals("1", link.StatusCode);
		assertFalse(link.DispatchTime.isEmpty() || link.ArrivalTime.isEmpty() || link.ClearTime.isEmpty());
		assertEquals("1", Unit("U22").StatusCode);
		assertFalse(call.DispatchTime.isEmpty() || call.ArrivalTime.isEmpty() || call.ClearTime.isEmpty());
	}

	/**
	 * Close Call, confirmed: the call is closed and leaves the lists.
	 */
	@Test
	void closeCallClosesItAndItLeavesTheLists() throws Exception
	{
		DlgCFSIncident dlg = NewCall("Lost dog", "Traffic", "1", "BAY ST");
		String number = Number(dlg);
		assertTrue(Until(() -> Listed(1, number)));
		Answer(() -> Button(dlg, "Close Call").doClick(), JOptionPane.OK_OPTION);
		assertTrue(Until(() -> Dialogs().isEmpty()));
		assertEquals("5", Call(number).StatusCode);
		assertTrue(Until(() -> !Listed(0, number) && !Listed(1, number)));
	}

	/**
	 * Cancel on a call not saved yet asks first and keeps the dialog when not confirmed; Edit with
	 * no number typed and no row selected opens nothing.
	 */
	@Test
	void cancelOnAnUnsavedCallAsksAndEditWithNothingOpensNothing() throws Exception
	{
		OnEdt(() -> {
			Main.KeyPressed(KeyEvent.VK_N, null, new KeyEvent(Main.GetWin(), KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_N, 'n'));
			return null;
		});
		DlgCFSIncident dlg = Window(DlgCFSIncident.class, null);
		Answer(() -> Button(dlg, "Cancel").doClick(), JOptionPane.CANCEL_OPTION);
		assertTrue(OnEdt(() -> dlg.GetWin().isShowing()));
		Answer(() -> Button(dlg, "Cancel").doClick(), JOptionPane.OK_OPTION);
		assertTrue(Until(() -> Dialogs().isEmpty()));

		OnEdt(() -> {
			Tables().forEach(t -> t.clearSelection());
			((JTextField) Control(Main, "CallNumber")).setText("");
			Button(Main, "Edit").doClick();
			return null;
		});
		Thread.sleep(300);
		assertTrue(Dialogs().isEmpty());
	}

	/**
	 * Generate Report # (Alt+G): each agency on the call gets its next report number and a TIMS
	 * incident with the narratives and the location link; the primary agency's number is the
	 * call's.
	 */
	@Test
	void generateReportNumberMakesATIMSIncidentForEachAgency() throws Exception
	{
		DlgCFSIncident dlg = Dispatched(Dispatched(NewCall("Smoke from the garage", "Fire", "30", "MAPLE ST"), "1"), "3");
		String number = Number(dlg);
		Key(dlg, KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK);

		CADIncident call = Call(number);
		assertTrue(call.RMSIncidentNumber.matches("LP" + YEAR + "-\\d{6}"), call.RMSIncidentNumber);
		List<CADIncidentAgencyLink> agencies = Records.Find(CADIncidentAgencyLink.class, l -> l.IncidentID == call.IncidentID);
		assertEquals(2, agencies.size());
		for (CADIncidentAgencyLink agency : agencies)
		{
			Incident incident = Records.Find(Incident.class, i -> i.IncidentNumber.equals(agency.RMSIncidentNumber)).get(0);
			assertEquals(agency.Agency.equals("LPD") ? "LP" : "LF", incident.JurisCode);
			assertEquals(number, incident.CFSNumber);
			assertEquals(2, Records.Find(IncidentNarrative.class, n -> n.IncidentID == incident.GetCIDID()).size());
			assertEquals(1, Records.Find(IncidentAddressLink.class, l -> l.IncidentID == incident.GetCIDID()).size());
		}
		assertFalse(OnEdt(() -> Button(dlg, "Generate Report #").isEnabled()));
	}

	/**
	 * Print (the call) and Print (the location) write their reports into the TIMS reports
	 * directory and hand them to the desktop.
	 */
	@Test
	void printCallAndPrintLocationWriteTheirReports() throws Exception
	{
		DlgCFSIncident dlg = NewCall("Report of a break-in", "Theft", "44", "CEDAR ST");
		CADIncident call = Call(Number(dlg));
		Path reports = Prog.resolve("data/tims/reports");
		OnEdt(() -> {
			Buttons(dlg, "Print").get(1).doClick();
			return null;
		});
		assertTrue(Until(() -> Files.exists(reports.resolve("CFSCallDetail_" + call.IncidentID + ".html"))));
		OnEdt(() -> {
			Buttons(dlg, "Print").get(0).doClick();
			return null;
		});
		WINMGR ask = Window(WINMGR.class, "Print Address Activity");
		OnEdt(() -> {
			Button(ask, "Print").doClick();
			return null;
		});
		int address = Location(call).AddressNumber;
		assertTrue(Until(() -> Files.exists(reports.resolve("AddressActivity_" + address + ".html"))));
		assertTrue(Files.readString(reports.resolve("AddressActivity_" + address + ".html")).contains(call.IncidentNumber));
	}

	/**
	 * Add New among the people saves the call and opens the person dialog for it.
	 */
	@Test
	void addNewPersonOpensThePersonDialog() throws Exception
	{
		OnEdt(() -> {
			Main.KeyPressed(KeyEvent.VK_N, null, new KeyEvent(Main.GetWin(), KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_N, 'n'));
			return null;
		});
		DlgCFSIncident dlg = Window(DlgCFSIncident.class, null);
		OnEdt(() -> {
			Button(dlg, "Add New").doClick();
			return null;
		});
		assertNotNull(Window(DlgCFSIncidentPerson.class, null));
		assertTrue(Number(dlg).startsWith(YEAR));
	}

	/**
	 * A call number of six digits or fewer becomes the year's two digits and the number padded to
	 * six; a longer one is taken as it is.
	 */
	@Test
	void shortCallNumbersAreExpandedWithTheYear() throws Exception
	{
		String number = Number(NewCall("Expansion", "Traffic", "1", "A ST"));
		CloseDialogs();
		String shortNumber = "" + Integer.parseInt(number.substring(2));
		for (String typed : new String[] {shortNumber, number.substring(2), number})
		{
			OnEdt(() -> {
				((JTextField) Control(Main, "CallNumber")).setText(typed);
				Main.KeyPressed(KeyEvent.VK_ENTER, null, new KeyEvent(Main.GetWin(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				return null;
			});
			assertNotNull(Window(DlgCFSIncident.class, number), typed);
			assertEquals("", OnEdt(() -> ((JTextField) Control(Main, "CallNumber")).getText()));
			CloseDialogs();
		}
		OnEdt(() -> {
			((JTextField) Control(Main, "CallNumber")).setText("0" + number);
			Button(Main, "Edit").doClick();
			return null;
		});
		Thread.sleep(300);
		assertTrue(Dialogs().isEmpty());
	}

	/**
	 * The status buttons follow the unit's status group; a call type with minutes for the unit's
	 * type starts its timer on scene and any other status stops it; the call's dispatch time is
	 * the first unit's.
	 */
	@Test
	void statusButtonsAndTimersFollowTheUnitsStatus() throws Exception
	{
		DlgCFSIncident dlg = NewCall("Alarm sounding", "Alarm", "12", "HILL ST");
		String number = Number(dlg);
		SelectUnit(dlg, "1");
		assertEquals("Dispatch,Available", States(dlg));
		Key(dlg, KeyEvent.VK_F4, 0);
		assertTrue(Call(number).ClearTime.isEmpty(), "F4 is off while the unit is available");
		Key(dlg, KeyEvent.VK_F1, 0);
		String dispatched = Call(number).DispatchTime;
		assertEquals("EnRoute,OnScene,Cleared,Available", States(dlg));
		Key(dlg, KeyEvent.VK_F3, 0);
		assertEquals("Y", Unit("U21").TimerActiveFlag);
		assertEquals(15, Unit("U21").TimerMinutes);
		assertEquals("EnRoute,Cleared,Available", States(dlg));
		Key(dlg, KeyEvent.VK_F4, 0);
		assertEquals("N", Unit("U21").TimerActiveFlag);
		assertEquals(dispatched, Call(number).DispatchTime);
		assertEquals("7", Call(number).StatusCode);
		Key(dlg, KeyEvent.VK_F5, 0);
		assertEquals("Dispatch,Available", States(dlg));
	}

	/**
	 * Choosing the blank unit turns the status buttons off.
	 */
	@Test
	void aBlankUnitTurnsTheStatusButtonsOff() throws Exception
	{
		DlgCFSIncident dlg = NewCall("Noise complaint", "Traffic", "5", "OAK ST");
		SelectUnit(dlg, "1");
		assertEquals("Dispatch,Available", States(dlg));
		SelectUnit(dlg, "");
		assertEquals("", States(dlg));
	}

	/**
	 * A unit busy on another call offers only Preempt (F7), which frees it from that call there
	 * (link, history, unit) and lets it be dispatched here.
	 */
	@Test
	void aUnitBusyElsewhereIsOfferedOnlyForPreempt() throws Exception
	{
		String firstNumber = Number(Dispatched(NewCall("First call", "Traffic", "3", "LAKE ST"), "3"));
		CloseDialogs();

		DlgCFSIncident second = NewCall("Second call", "Fight", "4", "LAKE ST");
		SelectUnit(second, "3");
		assertEquals("Preempt", States(second));
		Key(second, KeyEvent.VK_F1, 0);
		assertEquals("2", Unit("E12").StatusCode, "F1 is off while only Preempt is offered");
		Key(second, KeyEvent.VK_F7, 0);

		CADIncident firstCall = Call(firstNumber);
		CADIncidentResourceLink old = Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == firstCall.IncidentID).get(0);
		assertEquals("1", old.StatusCode);
		List<CADIncidentResourceHistory> history = Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == firstCall.IncidentID);
		assertEquals("1", history.get(history.size() - 1).StatusCode);
		assertEquals("1", Unit("E12").StatusCode);
		assertEquals("Dispatch,Available", States(second));
		Key(second, KeyEvent.VK_F1, 0);
		assertEquals("2", Unit("E12").StatusCode);
	}

	/**
	 * A reopened call's units come back with their agencies' report settings and numbers:
	 * Generate Report # is on until the numbers are made, then each unit shows its agency's.
	 */
	@Test
	void aReopenedCallsUnitsKeepTheirReportSettingsAndNumbers() throws Exception
	{
		String number = Number(Dispatched(NewCall("Shoplifter held", "Theft", "8", "MILL ST"), "1"));
		DlgCFSIncident reopened = Open(number);
		assertTrue(Until(() -> OnEdt(() -> Button(reopened, "Generate Report #").isEnabled())));
		Key(reopened, KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK);
		String report = Call(number).RMSIncidentNumber;
		DlgCFSIncident again = Open(number);
		assertTrue(Until(() -> OnEdt(() -> Find(again.GetJTop(), JSIMPLETABLE.class).stream()
			.anyMatch(t -> t.getColumnCount() == 7 && t.getColumnName(6).equals("RMS#") && t.getRowCount() > 0 && report.equals(t.getValueAt(0, 6))))), report);
	}

	/**
	 * A call of the CAD server's calls log opens from the list, as the records server holds it.
	 */
	@Test
	void theCallsOfTheCADServersLogOpen() throws Exception
	{
		JXMLTABLE pending = Tables().get(1);
		int row = OnEdt(() -> {
			for (int r = 0; r < pending.getRowCount(); r++)
				if (("" + pending.getValueAt(r, 0)).contains("-"))
					return r;
			return -1;
		});
		String number = OnEdt(() -> "" + pending.getValueAt(row, 0));
		DoubleClick(pending, row, 0);
		assertNotNull(Window(DlgCFSIncident.class, number));
	}

	/**
	 * Location Search with a street typed lists the stored addresses on it; the one chosen fills
	 * the call's location.
	 */
	@Test
	void locationSearchFillsTheCallWithAStoredAddress() throws Exception
	{
		NewCall("Window broken", "Theft", "77", "WILLOW ST");
		CloseDialogs();
		Key(Main, KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK);
		DlgCFSIncident dlg = Window(DlgCFSIncident.class, null);
		OnEdt(() -> {
			Control(dlg, "StreetName").SetValue("WILLOW");
			Buttons(dlg, "Search").get(0).doClick();
		});
		AddressSearchDialog search = Window(AddressSearchDialog.class, null);
		OnEdt(() -> Button(search, "OK").doClick());
		assertEquals("77 WILLOW ST", OnEdt(() -> Control(dlg, "StreetNumber").GetValue() + " " + Control(dlg, "StreetName").GetValue()));
	}

	// ----- helpers -----

	/**
	 * A new call through New Call (Alt+N), its fields filled and saved.
	 */
	private static DlgCFSIncident NewCall(String notes, String type, String streetNumber, String street) throws Exception
	{
		OnEdt(() -> {
			Main.KeyPressed(KeyEvent.VK_N, null, new KeyEvent(Main.GetWin(), KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_N, 'n'));
			return null;
		});
		DlgCFSIncident dlg = Window(DlgCFSIncident.class, null);
		OnEdt(() -> {
			Control(dlg, "CADNarrative").SetValue(notes);
			Control(dlg, "IncidentType").SetValue(type);
			Control(dlg, "StreetNumber").SetValue(streetNumber);
			Control(dlg, "StreetName").SetValue(street);
			Button(dlg, "Save").doClick();
			return null;
		});
		return dlg;
	}

	/**
	 * A call stored as an outside call taker would store it: pending, no dispatcher.
	 */
	private static CADIncident NewStoredCall(int dispatcherID)
	{
		CADIncident call = new CADIncident();
		call.IncidentType = "Welfare";
		call.Priority = "2";
		call.StatusCode = "3";
		call.DispatcherID = dispatcherID;
		Records.AddCFSIncidentToTIMS(call, "test");
		return call;
	}

	/**
	 * The call's dialog, the other dialogs closed, as Edit with its number typed opens it.
	 */
	private static DlgCFSIncident Open(String number) throws Exception
	{
		CloseDialogs();
		OnEdt(() -> {
			((JTextField) Control(Main, "CallNumber")).setText(number);
			Button(Main, "Edit").doClick();
		});
		return Window(DlgCFSIncident.class, number);
	}

	/**
	 * The call's dialog with the unit dispatched (F1) to it.
	 */
	private static DlgCFSIncident Dispatched(DlgCFSIncident dlg, String unitID) throws Exception
	{
		SelectUnit(dlg, unitID);
		Key(dlg, KeyEvent.VK_F1, 0);
		return dlg;
	}

	private static void SelectUnit(DlgCFSIncident dlg, String unitID) throws Exception
	{
		OnEdt(() -> {
			Control(dlg, "Resource").SetValue(unitID);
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

	/**
	 * The status buttons that are on (and shown).
	 */
	private static String States(DlgCFSIncident dlg) throws Exception
	{
		return OnEdt(() -> {
			List<String> on = new ArrayList<String>();
			for (String name : new String[] {"Dispatch", "EnRoute", "OnScene", "Cleared", "Available", "Preempt"})
				if (Button(dlg, name).isEnabled() && Button(dlg, name).isVisible())
					on.add(name);
			return String.join(",", on);
		});
	}

	private static String Number(DlgCFSIncident dlg) throws Exception
	{
		return OnEdt(() -> Control(dlg, "IncidentNumber").GetValue());
	}

	private static CADIncident Call(String number)
	{
		return Records.Find(CADIncident.class, i -> i.IncidentNumber.equals(number)).get(0);
	}

	private static CADResource Unit(String number)
	{
		return Records.Find(CADResource.class, r -> r.ResourceNumber.equals(number)).get(0);
	}

	private static Address Location(CADIncident call)
	{
		IncidentAddressLink link = Records.Find(IncidentAddressLink.class, l -> l.IncidentID == call.IncidentID).get(0);
		return Records.Find(Address.class, a -> a.AddressNumber == link.AddressNumber).get(0);
	}

	private static List<JXMLTABLE> Tables() throws Exception
	{
		return OnEdt(() -> Find(Main.GetJTop(), JXMLTABLE.class));
	}

	private static int RowCount(int table) throws Exception
	{
		return OnEdt(() -> Tables().get(table).getRowCount());
	}

	private static int Row(int table, String number) throws Exception
	{
		return OnEdt(() -> {
			JXMLTABLE t = Tables().get(table);
			for (int r = 0; r < t.getRowCount(); r++)
				if (number.equals("" + t.getValueAt(r, 0)))
					return r;
			return -1;
		});
	}

	private static boolean Listed(int table, String number) throws Exception
	{
		return Row(table, number) >= 0;
	}

	private static String Cell(int table, String number, int column) throws Exception
	{
		int row = Row(table, number);
		return row < 0 ? null : OnEdt(() -> "" + Tables().get(table).getValueAt(row, column));
	}

	private static List<DlgCFSIncident> Dialogs() throws Exception
	{
		return OnEdt(() -> {
			List<DlgCFSIncident> found = new ArrayList<DlgCFSIncident>();
			for (Window w : Window.getWindows())
				if (w.isShowing() && Owner(w) instanceof DlgCFSIncident)
					found.add((DlgCFSIncident) Owner(w));
			return found;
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
	 * The showing window of that kind (whose title contains the text, when given), waited for.
	 */
	private static <T> T Window(Class<T> type, String title) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			T found = OnEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && type.isInstance(Owner(w))
						&& (title == null || (w instanceof java.awt.Frame && ((java.awt.Frame) w).getTitle().contains(title))
							|| (w instanceof java.awt.Dialog && ((java.awt.Dialog) w).getTitle().contains(title))))
						return type.cast(Owner(w));
				return null;
			});
			if (found != null)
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
		return Buttons(w, text).get(0);
	}

	private static List<JButton> Buttons(WINMGR w, String text)
	{
		List<JButton> found = new ArrayList<JButton>();
		for (JButton b : Find(w.GetJTop(), JButton.class))
			if (text.equals(b.getText()))
				found.add(b);
		return found;
	}
}
