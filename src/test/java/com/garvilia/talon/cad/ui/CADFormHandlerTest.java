package com.garvilia.talon.cad.ui;

import static com.garvilia.talon.cad.client.ClientTestRun.CopyProg;
import static com.garvilia.talon.cad.client.ClientTestRun.Find;
import static com.garvilia.talon.cad.client.ClientTestRun.OnEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.CADEventConverter;
import com.garvilia.talon.cad.EvtAddressVerify;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtReportResponseChoiceList;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.swing.JBTNCONT;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJCOMBO;
import com.garvilia.xml.XMLELEMENT;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CAD forms of prog/ as the program shows them, from its start (on a copy of prog/ that logs
 * on through the form) against the local CAD test server. The CAD client puts the server's replies
 * in the status bar while it is debugging.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CADFormHandlerTest
{
	@TempDir
	static Path Prog;
	private static final AtomicReference<TalonClientController> Started = new AtomicReference<TalonClientController>();
	private static Thread Starter;
	private static TalonClientController Client;

	@BeforeAll
	static void Start() throws Exception
	{
		CopyProg(Prog, "CFSAutoLogon=false", "Debug_CADClientHandler=true");
		// The log-on form is modal: the start goes on once it is done.
		Starter = new Thread(() -> Started.set(TalonStart.Start(Prog.toString(), false)));
		Starter.setDaemon(true);
		Starter.start();
	}

	@AfterAll
	static void Exit()
	{
		if (Client != null)
			Client.Exit();
	}

	/**
	 * The log-on form starts with the CADLogon_ settings; a wrong password brings the server's
	 * refusal and the form again, and the right one logs on.
	 */
	@Test
	@Order(1)
	void theLogOnFormSendsTheLogOnAndShowsItAgainAfterARefusal() throws Exception
	{
		Window first = WaitForWindow(w -> Title(w).equals("CAD Log On"));
		assertEquals("dispatch1", Value(first, "UserCode"));
		assertEquals("5C2", Value(first, "Unit"));
		assertEquals("ICSO", Value(first, "Agency"));
		OnEdt(() -> {
			Find(first, JPasswordField.class).get(0).setText("err");
			return null;
		});
		Press(first, "Log On");
		assertEquals("Failed to log on to CAD system:\nInvalid logon", CloseMessage());

		Window second = WaitForWindow(w -> w != first && Title(w).equals("CAD Log On"));
		OnEdt(() -> {
			Find(second, JPasswordField.class).get(0).setText("secret");
			return null;
		});
		Press(second, "Log On");
		Starter.join(10000);
		Client = Started.get();
		assertNotNull(Client);
		WaitForTrace("CAD User logged in ( caddispatch1 )");
		for (int i = 0; i < 50 && !Client.GetCADClient().IsLoggedOnToCAD(); i++)
			Thread.sleep(100);
		assertTrue(Client.GetCADClient().IsLoggedOnToCAD());
		assertTrue(OnEdt(() -> Find(Client.GetWin().GetStatusBar(), JLabel.class).stream().anyMatch(l -> "Logged on".equals(l.getText()))));
	}

	/**
	 * An empty required field stops the submit with the item's message; the form stays open and
	 * nothing is sent.
	 */
	@Test
	@Order(2)
	void anEmptyRequiredFieldStopsTheSubmitWithItsMessage() throws Exception
	{
		CADFormBuilder form = OnEdt(() -> Client.GetCADClient().ShowForm("newincident.xml"));
		Window win = form.GetWin().GetWindow();
		SetValue(win, "IncidentType", "FIGHT");
		Press(win, "Submit");
		assertEquals("Enter the incident's address.", CloseMessage());
		assertTrue(OnEdt(() -> win.isShowing()));
		assertEquals(null, Field(form.GetEvent(), "IncidentType"));
		assertFalse(Trace().contains("Created incident"));
		Press(win, "Close");
	}

	/**
	 * New incident, traffic stop, update and clear: F5 submits the form, which writes its fields
	 * into its event, sends it, shows the server's reply and closes.
	 */
	@Test
	@Order(3)
	void eachIncidentFormSendsItsEventAndShowsTheServersReply() throws Exception
	{
		Client.GetCADClient().SetCachedValue("IncidentNumber", "24-00017");
		String[][] forms = {
			{"newincident.xml", "New Incident", "Created incident ( XXXX ) in CAD.", "IncidentType", "FIGHT", "Address", "12 MAIN ST"},
			{"trafficstop.xml", "Traffic Stop", "Created traffic incident ( XXXX ) in CAD.", "Plate", "ABC123", "Address", "I-96 AT M-52"},
			{"updateincident.xml", "Update Incident", "Updated incident ( 24-00017 ) in CAD.", "Comments", "Suspect left"},
			{"cadclearincident.xml", "Clear Incident", "Incident ( 24-00017 ) cleared.", "DispositionCode", "RPT"}};
		for (String[] f : forms)
		{
			Future<CADFormBuilder> shown = Later(() -> Client.GetCADClient().ShowForm(f[0]));
			Window win = WaitForWindow(w -> Title(w).equals(f[1]));
			for (int i = 3; i < f.length; i += 2)
				SetValue(win, f[i], f[i + 1]);
			Component field = OnEdt(() -> (Component) Find(win, SMARTCONTROL.class).get(0));
			SwingUtilities.invokeLater(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
			for (int i = 0; i < 50 && !StatusShows("CAD: " + f[2]); i++)
				Thread.sleep(100);
			assertTrue(StatusShows("CAD: " + f[2]), f[0]);
			EvtBaseEvent evt = shown.get(5, TimeUnit.SECONDS).GetEvent();
			for (int i = 3; i < f.length; i += 2)
				assertEquals(f[i + 1], Field(evt, f[i]), f[0]);
			assertFalse(OnEdt(() -> win.isDisplayable()), f[0]);
		}
	}

	/**
	 * The Emergency nav button sends the form's emergency without showing it; the server forwards
	 * it to every CAD user, and the client shows it.
	 */
	@Test
	@Order(4)
	void theEmergencyButtonSendsItAndTheForwardedEmergencyIsShown() throws Exception
	{
		ClickNavButton("Emergency");
		Window shown = WaitForWindow(w -> Title(w).equals("EMERGENCY"));
		WaitForTrace("Status: CAD: Emergency event was forwarded");
		assertTrue(OnEdt(() -> Find(shown, JLabel.class).stream().anyMatch(l -> "5C2".equals(l.getText()))));
		OnEdt(() -> {
			shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	/**
	 * An address verification the CAD client is handed opens the address-verify form with its
	 * address and choices; Verify sends it and the server answers "true".
	 */
	@Test
	@Order(5)
	void anAddressVerifyOpensItsFormAndTheServerAnswersTrue() throws Exception
	{
		Files.writeString(Prog.resolve("addrverify_evt.xml"), new CADEventConverter(Client.GetMC()).ConvertEventToXMLString(AddressVerify()));
		assertEquals(null, Client.GetTalonEngine().GetCmdShell().ExecCommand("CADClient evt file=addrverify_evt.xml", null).Error);
		Window win = WaitForWindow(w -> Title(w).equals("Verify Address"));
		assertEquals("100 N MAIN RD", Value(win, "Address"));
		assertEquals(3, (int) OnEdt(() -> Find(win, JSIMPLETABLE.class).get(0).getRowCount()));
		Press(win, "Verify");
		WaitForTrace("Status: CAD: true");
	}

	/**
	 * A nav button's script runs with the CAD bean: Available sets the status at the server, whose
	 * answer goes into the status label.
	 */
	@Test
	@Order(6)
	void aNavButtonsScriptRunsWithTheCADBean() throws Exception
	{
		ClickNavButton("Available");
		for (int i = 0; i < 50 && !OnEdt(() -> Find(Client.GetWin().GetStatusBar(), JLabel.class).stream().anyMatch(l -> "Available".equals(l.getText()))); i++)
			Thread.sleep(100);
		assertEquals("Available", Client.GetCADClient().GetCachedValue("Status"));
	}

	/**
	 * A form built into a container, for an address verification with choices: the event's
	 * values, the cached ones and the combo's values file fill the controls; a Field sub-element
	 * names the event field; the validators refuse empty fields with their messages; saving
	 * writes the fields, the cached value and the chosen row into the event, and runs the form's
	 * script with the Evt bean. Such a form has no buttons of its own.
	 */
	@Test
	@Order(7)
	void theBuildersRulesFieldsValidatorsAndChoiceListRows() throws Exception
	{
		Files.writeString(Prog.resolve("rulesform.xml"), "<Form ClassName=\"com.garvilia.talon.cad.EvtAddressVerify\">"
			+ "<Item ID=\"Where\" Label=\"Where\" Required=\"true\"><Field>Address</Field></Item>"
			+ "<Item ID=\"City\" Label=\"City\" ReadCachedCADValue=\"RuleCity\" StoreCachedCADValue=\"RuleStored\"/>"
			+ "<Item ID=\"Location\" Type=\"Combo\" Label=\"Location\" FilenameSuffixFromCachedValue=\"RuleSuffix\"/>"
			+ "<Item ID=\"Comments\" Label=\"Comments\" Required=\"true\" RequiredMessage=\"Say something.\"/>"
			+ "<Item ID=\"CADFormBuilder-ChoiceListTable\" Type=\"CADFormBuilder-ChoiceListTable\"/>"
			+ "<Button Label=\"Submit\" Action=\"Submit\"/>"
			+ "<Event Name=\"Saved Fields To Event\"><Script>Evt.Apartment = \"by script\";</Script></Event></Form>");
		Files.writeString(Prog.resolve("Location.xml"), "<Values><Value>PLAIN</Value></Values>");
		Files.writeString(Prog.resolve("Location_N.xml"), "<Values><Value Data=\"JAIL\">County jail</Value><Value Data=\"PARK\">City park</Value></Values>");
		Client.GetCADClient().SetCachedValue("RuleCity", "MASON");
		Client.GetCADClient().SetCachedValue("RuleSuffix", "N");
		EvtAddressVerify evt = AddressVerify();
		evt.City = null;
		JCONTAINER cont = new JCONTAINER(null, Client.GetMC());
		CADFormBuilder form = OnEdt(() -> new CADFormHandler(Client).ShowForm("rulesform.xml", evt, cont));
		assertEquals("100 N MAIN RD", Value(cont, "Where"));
		assertEquals("MASON", Value(cont, "City"));
		assertEquals(2, (int) OnEdt(() -> Find(cont, SCJCOMBO.class).get(0).getItemCount()));
		JSIMPLETABLE table = Find(cont, JSIMPLETABLE.class).get(0);
		assertEquals(1, (int) OnEdt(() -> table.getSelectedRow()));
		assertTrue(Find(cont, JButton.class).stream().noneMatch(b -> "Submit".equals(b.getText())));

		SetValue(cont, "Where", "");
		Future<Boolean> saved = Later(form::SaveFieldsToEvent);
		assertEquals("Where is required.", CloseMessage());
		assertFalse(saved.get(5, TimeUnit.SECONDS));
		SetValue(cont, "Where", "2 OAK ST");
		saved = Later(form::SaveFieldsToEvent);
		assertEquals("Say something.", CloseMessage());
		assertFalse(saved.get(5, TimeUnit.SECONDS));
		assertEquals("100 N MAIN RD", evt.Address);

		SetValue(cont, "Comments", "checked");
		SetValue(cont, "Location", "PARK");
		OnEdt(() -> {
			table.SelectRow(2);
			return null;
		});
		assertTrue(OnEdt(form::SaveFieldsToEvent));
		assertEquals("2 OAK ST", evt.Address);
		assertEquals("MASON", evt.City);
		assertEquals("MASON", Client.GetCADClient().GetCachedValue("RuleStored"));
		assertEquals("PARK", evt.Location);
		assertEquals("by script", evt.Apartment);
		List<?> rows = evt.GetEmbeddedChoiceList().GetRows();
		assertEquals(1, rows.size());
		assertEquals("300 ELM AVE", ((XMLELEMENT) rows.get(0)).GetSubElement("Cell").GetText());
	}

	/**
	 * The Log Off nav button's form logs the user off at the server.
	 */
	@Test
	@Order(8)
	void theLogOffFormLogsOff() throws Exception
	{
		ClickNavButton("Log Off");
		Window win = WaitForWindow(w -> Title(w).equals("CAD Log Off"));
		Press(win, "Log Off");
		WaitForTrace("Status: CAD: User ( caddispatch1 ) was successfully logged off.");
		assertFalse(OnEdt(() -> win.isDisplayable()));
	}

	/**
	 * An address verification with three choices, the second one the default.
	 */
	private static EvtAddressVerify AddressVerify()
	{
		EvtAddressVerify evt = new EvtAddressVerify(Client.GetMC());
		evt.Address = "100 N MAIN RD";
		evt.City = "MASON";
		EvtReportResponseChoiceList list = new EvtReportResponseChoiceList(Client.GetMC());
		list.AddColumn("Address");
		list.AddRow(new String[] {"100 N MAIN RD"});
		list.AddRow(new String[] {"100 S MAIN RD"});
		list.AddRow(new String[] {"300 ELM AVE"});
		list.SetDefaultRowIndex(1);
		evt.SetEmbeddedChoiceList(list);
		return evt;
	}

	private static Object Field(Object evt, String name) throws Exception
	{
		return evt.getClass().getField(name).get(evt);
	}

	private static String Trace() throws Exception
	{
		return Files.readString(Prog.resolve("trace.log"));
	}

	private static void WaitForTrace(String text) throws Exception
	{
		for (int i = 0; i < 100 && !Trace().contains(text); i++)
			Thread.sleep(100);
		assertTrue(Trace().contains(text), "trace lacks: " + text);
	}

	private static boolean StatusShows(String text) throws Exception
	{
		return OnEdt(() -> Find(Client.GetWin().GetStatusBar(), JLabel.class).stream().anyMatch(l -> text.equals(l.getText())));
	}

	private static String Title(Window w)
	{
		String title = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
		return title == null ? "" : title;
	}

	private static Window WaitForWindow(Predicate<Window> which) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			Window found = OnEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && which.test(w))
						return w;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no such window");
	}

	/**
	 * Closes the message box that shows next, giving its text.
	 */
	private static String CloseMessage() throws Exception
	{
		Window box = WaitForWindow(w -> !Find(w, JOptionPane.class).isEmpty());
		return OnEdt(() -> {
			String msg = String.valueOf(Find(box, JOptionPane.class).get(0).getMessage());
			box.dispose();
			return msg;
		});
	}

	private static String Value(Container cont, String id) throws Exception
	{
		return OnEdt(() -> Control(cont, id).GetValue());
	}

	private static void SetValue(Container cont, String id, String value) throws Exception
	{
		OnEdt(() -> {
			Control(cont, id).SetValue(value);
			return null;
		});
	}

	private static SMARTCONTROL Control(Container cont, String id)
	{
		for (SMARTCONTROL c : Find(cont, SMARTCONTROL.class))
			if (id.equals(c.GetControlID()))
				return c;
		throw new AssertionError("no control " + id);
	}

	/**
	 * Presses the button later on the event thread, as a modal window it opens would hold it.
	 */
	private static void Press(Container cont, String label) throws Exception
	{
		JButton btn = OnEdt(() -> Find(cont, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get());
		SwingUtilities.invokeLater(btn::doClick);
	}

	private static void ClickNavButton(String label) throws Exception
	{
		JBTNCONT btn = OnEdt(() -> Find(Client.GetWin().GetFrame(), JBTNCONT.class).stream()
			.filter(b -> b.isShowing() && Find(b, JLabel.class).stream().anyMatch(l -> label.equals(l.getText()))).findFirst().get());
		SwingUtilities.invokeLater(() -> btn.dispatchEvent(new MouseEvent(btn, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false)));
	}

	private static <T> Future<T> Later(Callable<T> work)
	{
		FutureTask<T> task = new FutureTask<T>(work);
		SwingUtilities.invokeLater(task);
		return task;
	}
}
