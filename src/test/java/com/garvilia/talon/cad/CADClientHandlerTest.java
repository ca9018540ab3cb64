package com.garvilia.talon.cad;

import static com.garvilia.talon.cad.client.ClientTestRun.CopyProg;
import static com.garvilia.talon.cad.client.ClientTestRun.Find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.talon.ui.TUIItemTable;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.util.CMDRESULT;
import com.garvilia.util.swing.JBTNCONT;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CAD client's jobs as the start joins it to the in-process CAD test server, on a copy of
 * prog/. Message boxes (alerts, questions) are answered with their first button.
 */
class CADClientHandlerTest
{
	@TempDir
	static Path Prog;
	private static TalonClientController Client;
	private static CADClientHandler CAD;
	private static Thread Answerer;

	@BeforeAll
	static void Start() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		Client = TalonStart.Start(CopyProg(Prog, "Debug_CADLOCALINTERFACELOCALTEST=true"), false);
		CAD = Client.GetCADClient();
		Answerer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted())
			{
				for (Window w : Window.getWindows())
					for (JOptionPane pane : Find(w, JOptionPane.class))
						if (w.isShowing())
							SwingUtilities.invokeLater(() -> pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : JOptionPane.OK_OPTION));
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
		Answerer.setDaemon(true);
		Answerer.start();
	}

	@AfterAll
	static void Exit()
	{
		if (Answerer != null)
			Answerer.interrupt();
		if (Client != null)
			Client.Exit();
	}

	/**
	 * File > "Log in to CAD" logs on again: the listeners hear it, the label says "Logged on" and
	 * the "CAD Messages" indicator stands.
	 */
	@Test
	void theFileMenuLogsOnToCAD() throws Exception
	{
		List<String> heard = Listen();
		JMenuItem item = MenuItem(TViewNames.Menu_File, "Log in to CAD");
		OnEdt(() -> {
			item.doClick();
			return null;
		});
		assertTrue(WaitFor(() -> heard.contains("logon")));
		assertTrue(CAD.IsLoggedOnToCAD());
		assertTrue(WaitFor(() -> StatusLabels().contains("Logged on")));
		assertTrue(Client.GetWin().GetIndicatorPanel().IndicatorExists("CAD Messages"));
	}

	/**
	 * The incident view's "Available" button runs CAD.SetStatus("AV"): the server answers
	 * "Available", which the label shows, the cache keeps and the status log records; the cached
	 * incident number goes.
	 */
	@Test
	void theAvailableNavButtonSetsTheUnitStatus() throws Exception
	{
		CAD.SetCachedValue(CADClientHandler.CachedValue_IncidentNumber, "26-00001");
		OnEdt(() -> {
			// With no window manager (xvfb-run) X11 now and then gives the frame back its packed
			// size after Display's setSize, leaving the button no room to take the click.
			Frame frame = Client.GetWin().GetFrame();
			frame.setSize(Client.GetWin().GetJTop().ClampInitialSize(frame.getSize()));
			frame.validate();
			Client.GetWin().GetViewController().ActivateView(TViewNames.CAD_Incidents);
			return null;
		});
		Container nav = Client.GetWin().GetLayeredContainerManager().GetLayeredContainer("Main Nav Layer");
		JBTNCONT btn = OnEdt(() -> Find(nav, JBTNCONT.class).stream()
			.filter(b -> b.isShowing() && Find(b, JLabel.class).get(0).getText().equals("Available")).findFirst().get());
		OnEdt(() -> {
			btn.dispatchEvent(new MouseEvent(btn, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
			return null;
		});
		assertEquals("Available", CAD.GetCachedValue(CADClientHandler.CachedValue_Status));
		assertNull(CAD.GetCachedValue(CADClientHandler.CachedValue_IncidentNumber));
		assertTrue(StatusLabels().contains("Available"));
		String log = Files.readString(Prog.resolve("cadstatus.log"));
		assertTrue(log.contains("\tSent\tOK\tAV\n"), log);
		assertTrue(log.contains("\tRecv\t\tAvailable\n"), log);
	}

	/**
	 * View > "Refresh CAD Unit Table" fetches a new unit status report of the server's 10 units;
	 * another report lands in the report list, and a double-click on a row of a choice-list
	 * report sends the choice back and lists the server's answer.
	 */
	@Test
	void reportsFillTheUnitStatusAndTheReportList() throws Exception
	{
		RefreshUnitStatus();
		assertEquals(10, XMLTOOLS.FindAllSubElements(CAD.GetUnitStatusReport(false).GetContentsXML(), "UnitElement").size());

		CAD.RequestReport("Shift Summary");
		assertTrue(Item("F_CAD_Report", "Some report of type: Shift Summary") != null);

		CAD.RequestReport("ListChoiceTest");
		TDMiscInfo choices = Item("F_CAD_Report", "ListChoiceTest");
		OnEdt(() -> {
			Client.GetWin().GetViewController().ActivateView("CAD Reports");
			TUIItemTable list = Find(Client.GetWin().GetFrame(), TUIItemTable.class).get(0);
			list.SelectRow(list.GetRowIndexForTag(choices.GetID()));
			return null;
		});
		JSIMPLETABLE choiceTable = OnEdt(() -> Find(Client.GetWin().GetFrame(), JSIMPLETABLE.class).stream()
			.filter(t -> !(t instanceof TUIItemTable) && t.isShowing()).findFirst().get());
		assertEquals("TIPSY RONALD", OnEdt(() -> choiceTable.getValueAt(0, 1)));
		OnEdt(() -> {
			choiceTable.SelectRow(0);
			choiceTable.dispatchEvent(new MouseEvent(choiceTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return null;
		});
		assertTrue(XMLTOOLS.ShowTree(Item("F_CAD_Report", "User list selection").GetContentsXML()).contains("TIPSY RONALD"));
	}

	/**
	 * An incident recall for a unit opens a details window with the server's report text.
	 */
	@Test
	void anIncidentRecallOpensAWindowWithTheReport() throws Exception
	{
		CAD.ShowIncidentRecallReportInWindow("I09");
		assertTrue(WaitFor(() -> !DetailsShowing("This is the Incident Recall report you asked for!").isEmpty()));
		CloseDetails();
	}

	/**
	 * `cadloc dispatch` pushes an incident and three "+comment" updates: one list item whose
	 * comments grow, counted unread on the indicator, with its sound, a pop-up (CADPopupIncidents)
	 * and a receipt back to the server.
	 */
	@Test
	void aDispatchedIncidentIsListedWithItsUpdatesPopupAndReceipt() throws Exception
	{
		TalonAppSettings settings = Client.GetUserInfo().GetTalonSettings();
		settings.SetParameter("CADPopupIncidents", "true");
		try
		{
			CMDRESULT result = Client.GetTalonEngine().GetCmdShell().ExecCommand("cadloc dispatch IncidentNumber=26-90001", null);
			assertNull(result.Error);
			assertTrue(WaitFor(() -> Comments("26-90001").endsWith("Updated comment #2")));
		}
		finally
		{
			settings.SetParameter("CADPopupIncidents", "false");
		}
		assertTrue(Comments("26-90001").endsWith("This is line 3!\nUpdated comment #0\nUpdated comment #1\nUpdated comment #2"));
		assertEquals(1, Items("F_CAD_Incident").stream().filter(i -> Fields(i).contains("26-90001")).count());
		TSFolder folder = Client.GetTalonEngine().GetFolder("F_CAD_Incident");
		assertTrue(folder.GetUnreadItemCount() > 0);
		assertTrue(WaitFor(() -> Labels(Client.GetWin().GetFrame()).contains("CAD Messages (" + folder.GetUnreadItemCount() + ")")));
		assertFalse(DetailsShowing("26-90001").isEmpty());
		CloseDetails();
		assertTrue(WaitFor(() -> Trace().contains("ReceiptReceived: ( An Incident ID )")));
		assertTrue(Trace().contains("Sound: beep"));
	}

	/**
	 * `cadloc alert` shows its text in the status label, or in a dialog with
	 * CADDisplayDialogWhenStatusChanges; an emergency sent to the server comes back to every user
	 * as the red emergency dialog.
	 */
	@Test
	void alertsAndEmergenciesPushedByTheServerAreShown() throws Exception
	{
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadloc alert MessageText=\"Call dispatch\"", null);
		assertTrue(WaitFor(() -> StatusLabels().contains("Call dispatch")));

		Client.GetMC().GetSys().SetParameter("CADDisplayDialogWhenStatusChanges", "true");
		try
		{
			Client.GetTalonEngine().GetCmdShell().ExecCommand("cadloc alert MessageText=\"Check in\"", null);
			assertTrue(WaitFor(() -> Dialog("Information") != null));
			assertTrue(Labels(Dialog("Information")).contains("Check in"));
			ClickButton(Dialog("Information"), "OK");
		}
		finally
		{
			Client.GetMC().GetSys().SetParameter("CADDisplayDialogWhenStatusChanges", "false");
		}

		EvtEmergency emergency = (EvtEmergency)CAD.CreateEvent("EvtEmergency");
		emergency.MessageText = "Officer needs assistance";
		assertTrue(CAD.HandleResponseFromServer(CAD.SendCADEventToMB(emergency)));
		assertTrue(WaitFor(() -> Dialog("Emergency Alert") != null));
		assertEquals(Color.RED, Dialog("Emergency Alert").getBackground());
		assertTrue(Find(Dialog("Emergency Alert"), JTextComponent.class).stream().anyMatch(t -> t.getText().equals("Officer needs assistance")));
		ClickButton(Dialog("Emergency Alert"), "Close");
	}

	/**
	 * DELETE in the incident list: refused while the incident is the current one; after
	 * "Available" it asks and removes it, and the same incident sent again is not listed.
	 */
	@Test
	void deletingAnIncidentKeepsItOutWhenItComesAgain() throws Exception
	{
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=testevent_incident.xml", null);
		assertEquals("26-00417", CAD.GetCachedValue(CADClientHandler.CachedValue_IncidentNumber));
		TDMiscInfo item = Items("F_CAD_Incident").stream().filter(i -> Fields(i).contains("26-00417")).findFirst().get();

		PressDelete(item);
		assertTrue(Trace().contains("You may not delete the incident you are currently assigned to."));
		assertTrue(Items("F_CAD_Incident").contains(item));

		CAD.SetStatus("AV");
		PressDelete(item);
		assertTrue(Trace().contains("Are you sure you want to delete the selected incident?"));
		assertFalse(Items("F_CAD_Incident").contains(item));

		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=testevent_incident.xml", null);
		assertTrue(Items("F_CAD_Incident").stream().noneMatch(i -> Fields(i).contains("26-00417")));
	}

	/**
	 * The CADClient shell: StatusLog shows this run's status lines, and TestEventFromFile
	 * handles an event file as if the server had sent it; here a unit status update that changes
	 * a row of the unit status view.
	 */
	@Test
	void theCADClientShellShowsTheStatusLogAndHandlesAnEventFile() throws Exception
	{
		CAD.SetStatus("OS");
		CMDRESULT log = Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli status", null);
		assertTrue(log.Output.contains("\tSent\tOK\tOS\n") && log.Output.contains("\tRecv\t\tOS\n"), log.Output);

		OnEdt(() -> {
			Client.GetWin().GetViewController().ActivateView(TViewNames.CAD_UnitStatus);
			return null;
		});
		WriteUnitUpdate("unitupdate.xml", "I01", "EN");
		CMDRESULT result = Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=unitupdate.xml", null);
		assertEquals("Event sent to CAD handler", result.Output);
		assertEquals("EN", OnEdt(() -> UnitCell("I01", 3)));
	}

	/**
	 * The shipped table definitions render through their classes: the unit status words in the
	 * colours of the settings (WordColorCellRenderer), and the incident list's units, call time
	 * and DR number (MultipleUnitXmlGetterImpl, ISO8601TimeFormatter, DrNumberXmlGetterImpl).
	 */
	@Test
	void theShippedTablesRenderThroughTheirClasses() throws Exception
	{
		OnEdt(() -> {
			Client.GetWin().GetViewController().ActivateView(TViewNames.CAD_UnitStatus);
			return null;
		});
		WriteUnitUpdate("unitupdate2.xml", "I09", "Available");
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=unitupdate2.xml", null);
		WriteUnitUpdate("unitupdate3.xml", "L28", "AT");
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=unitupdate3.xml", null);
		assertEquals(Color.decode("#007A00"), OnEdt(() -> RenderedUnitCell("I09", 3).getForeground()));
		assertEquals(Color.decode("#C00000"), OnEdt(() -> RenderedUnitCell("L28", 3).getForeground()));

		Files.writeString(Prog.resolve("testevent2.xml"), Files.readString(Prog.resolve("testevent_incident.xml")).replace("26-00417", "26-00418"));
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=testevent2.xml", null);
		TDMiscInfo item = Items("F_CAD_Incident").stream().filter(i -> Fields(i).contains("26-00418")).findFirst().get();
		OnEdt(() -> {
			Client.GetWin().GetViewController().ActivateView(TViewNames.CAD_Incidents);
			return null;
		});
		assertTrue(WaitFor(() -> IncidentRow(item) != null));
		assertEquals(List.of("L28, L30, L31", "03/05 14:05", "S26-000417"), IncidentRow(item).subList(6, 9));
	}

	/**
	 * A refused log-on (empty user code, password "err", or the "Error" mark setting the error
	 * flag) shows the alert and is tried again, up to CADMaxLogonAttempts; the retry here is the
	 * settings' automatic log-on, which the server takes.
	 */
	@Test
	void aRefusedLogonIsRetriedUpToTheMaximumAttempts() throws Exception
	{
		TalonAppSettings settings = Client.GetUserInfo().GetTalonSettings();
		int alerts = Count(Trace(), "Alert: Failed to log on to CAD system");
		try
		{
			settings.SetParameter(TalonAppSettings.CADMaxLogonAttempts, "1");
			CAD.SetInitialLogonEvent(Logon("", null, null), null);
			CAD.Logon();
			assertTrue(WaitFor(() -> Trace().contains("Maximum number of CAD logons (1 ) has been exceeded.")));
			assertEquals(alerts + 1, Count(Trace(), "Alert: Failed to log on to CAD system"));

			settings.SetParameter(TalonAppSettings.CADMaxLogonAttempts, "3");
			List<String> heard = Listen();
			CAD.SetInitialLogonEvent(Logon("dispatch1", "err", null), null);
			CAD.Logon();
			assertTrue(WaitFor(() -> heard.contains("logon")));
			assertEquals(alerts + 2, Count(Trace(), "Alert: Failed to log on to CAD system"));

			heard.clear();
			CAD.SetInitialLogonEvent(Logon("dispatch1", null, "error"), null);
			CAD.Logon();
			assertTrue(WaitFor(() -> heard.contains("logon")));
			assertEquals(alerts + 3, Count(Trace(), "Alert: Failed to log on to CAD system"));
		}
		finally
		{
			settings.SetParameter(TalonAppSettings.CADMaxLogonAttempts, "3");
		}
	}

	/**
	 * Only "AV" and "AVAILABL", as written, come back as "Available", which clears the cached
	 * incident number; other codes are kept as sent, with the incident number.
	 */
	@Test
	void onlyTheAvailableCodesBecomeAvailableAndClearTheIncident()
	{
		CAD.SetCachedValue(CADClientHandler.CachedValue_IncidentNumber, "26-00002");
		CAD.SetStatus("AVAILABL");
		assertEquals("Available", CAD.GetCachedValue(CADClientHandler.CachedValue_Status));
		assertNull(CAD.GetCachedValue(CADClientHandler.CachedValue_IncidentNumber));

		CAD.SetCachedValue(CADClientHandler.CachedValue_IncidentNumber, "26-00003");
		CAD.SetStatus("av");
		assertEquals("av", CAD.GetCachedValue(CADClientHandler.CachedValue_Status));
		CAD.SetStatus("OS");
		assertEquals("OS", CAD.GetCachedValue(CADClientHandler.CachedValue_Status));
		assertEquals("26-00003", CAD.GetCachedValue(CADClientHandler.CachedValue_IncidentNumber));
	}

	/**
	 * An update's comments starting with "+" are added on a new line of the incident's comments;
	 * others replace them, as do "+" comments with the setting
	 * CADConcatenateUpdatedIncidentCommentsWhenStartsWithPlus off.
	 */
	@Test
	void plusCommentsOfAnUpdateAreAddedOthersReplace() throws Exception
	{
		CAD.HandleCADEvent(Incident("26-91001", "A", false));
		CAD.HandleCADEvent(Incident("26-91001", "+B", true));
		assertEquals("A\nB", Comments("26-91001"));
		CAD.HandleCADEvent(Incident("26-91001", "C", true));
		assertEquals("C", Comments("26-91001"));
		Client.GetMC().GetSys().SetParameter("CADConcatenateUpdatedIncidentCommentsWhenStartsWithPlus", "false");
		try
		{
			CAD.HandleCADEvent(Incident("26-91001", "+D", true));
		}
		finally
		{
			Client.GetMC().GetSys().SetParameter("CADConcatenateUpdatedIncidentCommentsWhenStartsWithPlus", "true");
		}
		assertEquals("+D", Comments("26-91001"));
		assertEquals(1, Items("F_CAD_Incident").stream().filter(i -> Fields(i).contains("26-91001")).count());
	}

	/**
	 * A pushed event asking for a receipt is answered with one carrying its receipt ID; without an
	 * ID none is sent.
	 */
	@Test
	void receiptsGoBackOnlyForEventsWithAReceiptID() throws Exception
	{
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadloc alert MessageText=R1 IncludeReceipt=true ReceiptID=R-1", null);
		assertTrue(WaitFor(() -> Trace().contains("ReceiptReceived: ( R-1 )")));
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadloc alert MessageText=R2 IncludeReceipt=true", null);
		assertTrue(WaitFor(() -> Trace().contains("'IncludeReceipt' flag set, but no 'ReceiptID' was set")));
		assertEquals(1, Count(Trace(), "ReceiptReceived: ( R-"));
	}

	/**
	 * An incident number the user deleted keeps that incident and its updates out of the list;
	 * other numbers, and a blank one, are not affected.
	 */
	@Test
	void aDeletedIncidentNumberKeepsOnlyThatIncidentOut() throws Exception
	{
		CAD.AddCADCallDeletedByUser("26-92001");
		CAD.AddCADCallDeletedByUser("");
		CAD.HandleCADEvent(Incident("26-92001", "first", false));
		CAD.HandleCADEvent(Incident("26-92001", "again", true));
		CAD.HandleCADEvent(Incident("26-92002", "other", false));
		assertTrue(Items("F_CAD_Incident").stream().noneMatch(i -> Fields(i).contains("26-92001")));
		assertTrue(Items("F_CAD_Incident").stream().anyMatch(i -> Fields(i).contains("26-92002")));
		assertFalse(CAD.IsCADCallDeletedByUser(""));
	}

	/**
	 * After a refresh a unit update adds its new unit to the new report, and a removal for a unit
	 * the report does not list leaves the report as it was.
	 */
	@Test
	void newUnitsGoIntoTheNewestReportAndARemovalOfAnUnlistedUnitAddsNothing() throws Exception
	{
		for (String unit : new String[] { "Z97", "Z98" })
		{
			RefreshUnitStatus();
			WriteUnitUpdate("unitadd.xml", unit, "AV");
			Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=unitadd.xml", null);
			assertTrue(XMLTOOLS.ShowTree(CAD.GetUnitStatusReport(false).GetContentsXML()).contains("\"" + unit + "\""));
		}

		EvtReportResponseUnitLog removal = new EvtReportResponseUnitLog(Client.GetMC());
		removal.IsRemove = true;
		removal.AddUnit("1 High", "ICSO", "Z99", "OFFICER", "12:00", "AV", "", "");
		Files.writeString(Prog.resolve("unitremove.xml"), new CADEventConverter(Client.GetMC()).ConvertEventToXMLString(removal));
		Client.GetTalonEngine().GetCmdShell().ExecCommand("cadcli evt file=unitremove.xml", null);
		assertFalse(XMLTOOLS.ShowTree(CAD.GetUnitStatusReport(false).GetContentsXML()).contains("\"Z99\""));
	}

	/**
	 * View > "Refresh CAD Unit Table", until the new unit status report is in.
	 */
	private static void RefreshUnitStatus() throws Exception
	{
		TDMiscInfo before = CAD.GetUnitStatusReport(false);
		JMenuItem refresh = MenuItem(TViewNames.Menu_View, "Refresh CAD Unit Table");
		OnEdt(() -> {
			refresh.doClick();
			return null;
		});
		assertTrue(WaitFor(() -> CAD.GetUnitStatusReport(false) != before));
	}

	private static EvtLogon Logon(String userCode, String password, String portable1)
	{
		EvtLogon logon = new EvtLogon(Client.GetMC());
		logon.UserCode = userCode;
		logon.UserPassword = password;
		logon.Portable1 = portable1;
		return logon;
	}

	private static EvtIncidentInfo Incident(String number, String comments, boolean update)
	{
		EvtIncidentInfo inc = new EvtIncidentInfo(Client.GetMC());
		inc.IncidentNumber = number;
		inc.Comments = comments;
		inc.IsUpdate = update;
		return inc;
	}

	private static void WriteUnitUpdate(String file, String unit, String status) throws Exception
	{
		EvtReportResponseUnitLog update = new EvtReportResponseUnitLog(Client.GetMC());
		update.IsUpdate = true;
		update.AddUnit("1 High", "ICSO", unit, "OFFICER", "12:00", status, "", "");
		Files.writeString(Prog.resolve(file), new CADEventConverter(Client.GetMC()).ConvertEventToXMLString(update));
	}

	private static List<String> Listen()
	{
		List<String> heard = new CopyOnWriteArrayList<String>();
		CAD.AddCADListener(new CADClientListenerI()
		{
			public void CADIncidentReceived(EvtIncidentInfo incidentInfo) { }
			public void CADLogonSuccess() { heard.add("logon"); }
		});
		return heard;
	}

	private static List<TDMiscInfo> Items(String folderID)
	{
		List<TDMiscInfo> items = new ArrayList<TDMiscInfo>();
		for (Object item : Client.GetTalonEngine().GetFolder(folderID).GetItems())
			items.add((TDMiscInfo)item);
		return items;
	}

	private static String Fields(TDMiscInfo item)
	{
		return XMLTOOLS.ShowTree(item.GetContentsXML());
	}

	/**
	 * The item of the folder whose contents or description mention the text; null after 5 s.
	 */
	private static TDMiscInfo Item(String folderID, String text) throws Exception
	{
		for (int i = 0; i < 50; i++)
		{
			for (TDMiscInfo item : Items(folderID))
				if (Fields(item).contains(text) || text.equals(item.GetDescription()))
					return item;
			Thread.sleep(100);
		}
		return null;
	}

	private static String Comments(String incidentNumber)
	{
		for (TDMiscInfo item : Items("F_CAD_Incident"))
			if (incidentNumber.equals(XMLTOOLS.GetDeepPropertyValue(item.GetContentsXML(), "cIncidentNumber")))
				return XMLTOOLS.GetDeepPropertyValue(item.GetContentsXML(), "cComments").replace("\r", "");
		return "";
	}

	private static void PressDelete(TDMiscInfo item) throws Exception
	{
		OnEdt(() -> {
			Client.GetWin().GetViewController().ActivateView(TViewNames.CAD_Incidents);
			TUIItemTable list = Find(Client.GetWin().GetFrame(), TUIItemTable.class).get(0);
			list.SelectRow(list.GetRowIndexForTag(item.GetID()));
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	private static List<String> IncidentRow(TDMiscInfo item) throws Exception
	{
		return OnEdt(() -> {
			TUIItemTable list = Find(Client.GetWin().GetFrame(), TUIItemTable.class).get(0);
			int row = list.GetRowIndexForTag(item.GetID());
			if (row < 0)
				return null;
			List<String> values = new ArrayList<String>();
			for (int col = 0; col < list.getColumnCount(); col++)
				values.add((String)list.getValueAt(row, col));
			return values;
		});
	}

	private static JXMLTABLE UnitTable()
	{
		return Find(Client.GetWin().GetFrame(), JXMLTABLE.class).get(0);
	}

	private static int UnitRow(String unit)
	{
		JXMLTABLE table = UnitTable();
		for (int row = 0; row < table.getRowCount(); row++)
			if (unit.equals(table.getValueAt(row, 1)))
				return row;
		return -1;
	}

	private static Object UnitCell(String unit, int col)
	{
		return UnitTable().getValueAt(UnitRow(unit), col);
	}

	private static Component RenderedUnitCell(String unit, int col)
	{
		JXMLTABLE table = UnitTable();
		int row = UnitRow(unit);
		return table.prepareRenderer(table.getCellRenderer(row, col), row, col);
	}

	private static JMenuItem MenuItem(String menuName, String itemName) throws Exception
	{
		return OnEdt(() -> {
			JMenu menu = TUITools.GetMenu(Client.GetWin().GetMenuBar(), menuName);
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem && itemName.equals(((JMenuItem)c).getText()))
					return (JMenuItem)c;
			return null;
		});
	}

	private static List<String> StatusLabels() throws Exception
	{
		return OnEdt(() -> Labels(Client.GetWin().GetStatusBar()));
	}

	private static List<String> Labels(Component root)
	{
		List<String> texts = new ArrayList<String>();
		for (JLabel label : Find(root, JLabel.class))
			texts.add(label.getText());
		return texts;
	}

	private static JDialog Dialog(String title)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
				return (JDialog)w;
		return null;
	}

	private static void ClickButton(Container cont, String label) throws Exception
	{
		OnEdt(() -> {
			Find(cont, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get().doClick();
			return null;
		});
	}

	/**
	 * The showing details windows whose text mentions the text.
	 */
	private static List<Frame> DetailsShowing(String text)
	{
		List<Frame> found = new ArrayList<Frame>();
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f != Client.GetWin().GetFrame() && Find(f, JTextComponent.class).stream().anyMatch(t -> t.getText().contains(text)))
				found.add(f);
		return found;
	}

	private static void CloseDetails() throws Exception
	{
		OnEdt(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f != Client.GetWin().GetFrame())
					f.dispose();
			return null;
		});
	}

	private static String Trace() throws Exception
	{
		return Files.readString(Prog.resolve("trace.log"));
	}

	private static int Count(String text, String part)
	{
		int n = 0;
		for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1))
			n++;
		return n;
	}

	private static boolean WaitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			if (condition.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * ClientTestRun.OnEdt, then what the work put on the event queue has run too.
	 */
	private static <T> T OnEdt(Callable<T> work) throws Exception
	{
		T result = ClientTestRun.OnEdt(work);
		SwingUtilities.invokeAndWait(() -> {});
		return result;
	}
}
