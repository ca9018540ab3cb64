/*
 * Drives the Send Mail dialog that the mail menu inserter adds under File, with the Clemis
 * recipient panel manager set, and checks both what the dialog holds and what sending writes to
 * the trace log. The program runs from a copy in a temporary directory, so the trace log belongs
 * to this run only, and it is exited in finally so a failed check leaves no windows behind.
 */
package com.garvilia.talon.cad.client.clemis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.ui.TViewNames;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClemisMailRecipientPanelManagerTest
{
	/**
	 * This site's mail window has no All Consoles box; its consoles go as typed into one $Dispatch
	 * recipient, which alone is enough to send the mail.
	 */
	@Test
	void theConsolesGoAsTypedToOneDispatchRecipient(@TempDir Path dir) throws Exception
	{
		// Skips instead of failing where there is no display, since every step needs real Swing
		// windows.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir,
			"TalonClientAcceptors=com.garvilia.talon.mail.MailMenuItemInserter",
			"MailRecipientPanelManager=com.garvilia.talon.cad.client.clemis.ClemisMailRecipientPanelManager"), false);
		try
		{
			JMenuItem item = ClientTestRun.MenuItem(cc, TViewNames.Menu_File, "Send Mail...");
			ClientTestRun.OnEdt(() -> item.doClick());
			Window mail = ClientTestRun.ShowingDialog("Send Mail");
			// Checks and typing run on the event dispatch thread because they touch live
			// components.
			ClientTestRun.OnEdt(() -> {
				// An empty list proves the window has no check box at all.
				assertEquals(List.of(), ClientTestRun.Find(mail, JCheckBox.class));
				List<JTextField> fields = ClientTestRun.Find(mail, JTextField.class);
				// Fields are picked by their position in Find's result: indexes 1 and 3 take the
				// consoles and 4 the subject, while the rest stay empty, so the consoles are the
				// only recipient.
				fields.get(1).setText("7");
				fields.get(3).setText("A1");
				fields.get(4).setText("Road closed");
				ClientTestRun.Button(mail, "Send").doClick();
			});
			// The window closing shows the send was accepted with no other recipient.
			assertFalse(mail.isShowing());
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("SendMail: for the CAD ( $Dispatch | 7,A1 |  )"));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}
}
