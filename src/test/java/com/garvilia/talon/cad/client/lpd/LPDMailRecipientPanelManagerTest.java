/*
 * Two tests of the Send Mail dialog with the LPD recipient panel manager, sharing MAIL_SETTINGS
 * and OpenMail, which clicks File > Send Mail... and waits for the dialog. The first fills a user,
 * two consoles and All Consoles and follows the mail through the trace log to the alert in the
 * status bar. The second enters three bad consoles and checks that sending is refused.
 */
package com.garvilia.talon.cad.client.lpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.ui.TViewNames;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LPDMailRecipientPanelManagerTest
{
	/**
	 * Both lines are needed: the inserter adds the menu item and the manager line picks the
	 * recipient panel the dialog builds.
	 */
	private static final String[] MAIL_SETTINGS = {"TalonClientAcceptors=com.garvilia.talon.mail.MailMenuItemInserter",
		"MailRecipientPanelManager=com.garvilia.talon.cad.client.lpd.LPDMailRecipientPanelManager"};

	/**
	 * In the mail window (File > Send Mail...) the consoles and All Consoles become one $LPDDispatch
	 * recipient next to the users of the To field; Send hands the mail to the CAD test server,
	 * which gives the consoles' recipient to the CAD and delivers the user's copy as an alert.
	 */
	@Test
	void theConsolesBecomeOneLPDDispatchRecipientOfTheMailSent(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, MAIL_SETTINGS), false);
		try
		{
			Window mail = OpenMail(cc);
			ClientTestRun.OnEdt(() -> {
				List<JTextField> fields = ClientTestRun.Find(mail, JTextField.class);
				fields.get(0).setText("dispatch1");
				// Console 7 appears as 07 in the trace below, so single-digit consoles are padded
				// to two digits before being joined with a comma.
				fields.get(1).setText("7");
				fields.get(2).setText("12");
				fields.get(4).setText("Shift change");
				ClientTestRun.Find(mail, JTextArea.class).get(0).setText("Consoles 7 and 12 take over.");
				// The first check box is All Consoles; selected, it shows as Y in the trace.
				ClientTestRun.Find(mail, JCheckBox.class).get(0).setSelected(true);
				ClientTestRun.Button(mail, "Send").doClick();
			});
			assertFalse(mail.isShowing());
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("SendMail: for the CAD ( $LPDDispatch | 07,12 | Y )"));
			// The alert reaches the status bar only later, so the test polls until a label starts
			// with the sender and subject.
			assertNotNull(ClientTestRun.WaitFor(() -> ClientTestRun.Find(cc.GetWin().GetStatusBar(), JLabel.class).stream()
				.anyMatch(l -> String.valueOf(l.getText()).startsWith("Mail from dispatch1: Shift change"))));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * A console outside LPDMinimum/MaximumCADDispatchConsoleNumber, or not a number, is refused and
	 * marked red; with no other recipient the mail is not sent and the window stays open.
	 */
	@Test
	void consolesOutOfRangeAreRefused(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, MAIL_SETTINGS), false);
		try
		{
			Window mail = OpenMail(cc);
			// The fields are fetched once and reused after the alert, so the colours are read from
			// the same components that were filled.
			List<JTextField> fields = ClientTestRun.OnEdt(() -> ClientTestRun.Find(mail, JTextField.class));
			ClientTestRun.OnEdt(() -> {
				// The assertion below expects all three to be refused: 16 and 0 fall outside the
				// configured console range, and x is not a number.
				fields.get(1).setText("16");
				fields.get(2).setText("x");
				fields.get(3).setText("0");
			});
			// Posted with invokeLater because Send opens a modal alert, which would block the
			// event thread this test needs.
			SwingUtilities.invokeLater(() -> ClientTestRun.Button(mail, "Send").doClick());
			Window alert = ClientTestRun.WaitFor(() -> ClientTestRun.ShowingWindowWith(JOptionPane.class));
			ClientTestRun.OnEdt(() -> ClientTestRun.Button(alert, "OK").doClick());
			assertTrue(ClientTestRun.WaitFor(() -> !alert.isShowing()));
			// Backgrounds are read on the event thread, after the alert is closed.
			assertEquals(List.of(Color.RED, Color.RED, Color.RED), ClientTestRun.OnEdt(() ->
				List.of(fields.get(1).getBackground(), fields.get(2).getBackground(), fields.get(3).getBackground())));
			assertTrue(mail.isShowing());
			// The absence of the DlgSendMail mail line in the trace means nothing was sent.
			assertFalse(Files.readString(dir.resolve("trace.log")).contains("DlgSendMail: mail ("));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	private static Window OpenMail(TalonClientController cc) throws Exception
	{
		JMenuItem item = ClientTestRun.MenuItem(cc, TViewNames.Menu_File, "Send Mail...");
		ClientTestRun.OnEdt(() -> item.doClick());
		return ClientTestRun.ShowingDialog("Send Mail");
	}
}
