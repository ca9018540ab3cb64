/*
 * Checks the exit interceptor loaded from TalonClientAcceptors by setting the CAD status, asking
 * the main window to exit and answering any question. While the status is ER a question is
 * expected, so Exit is posted with invokeLater and the test waits for the JOptionPane window from
 * its own thread. Once the status is AV no question is expected, so Exit runs directly on the
 * event thread and the frame must be gone when it returns.
 */
package com.garvilia.talon.cad.client.lpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LPDExitInterceptorTest
{
	/**
	 * Made from TalonClientAcceptors: leaving while the CAD status is not "Available" asks first,
	 * and No keeps the program open; once the status is Available, leaving asks nothing.
	 */
	@Test
	void leavingAsksFirstUnlessTheStatusIsAvailable(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir,
			"TalonClientAcceptors=com.garvilia.talon.cad.client.lpd.LPDExitInterceptor"), false);
		try
		{
			cc.GetCADClient().SetStatus("ER");
			assertEquals("ER", cc.GetCADClient().GetCachedValue("Status"));
			// invokeLater, not OnEdt: the modal question would block the event thread, and OnEdt
			// would wait on it.
			SwingUtilities.invokeLater(() -> cc.GetWin().Exit());
			Window question = ClientTestRun.WaitFor(() -> ClientTestRun.ShowingWindowWith(JOptionPane.class));
			ClientTestRun.OnEdt(() -> ClientTestRun.Button(question, "No").doClick());
			assertTrue(ClientTestRun.WaitFor(() -> !question.isShowing()));
			// A frame that is still displayable means No cancelled the exit.
			assertTrue(cc.GetWin().GetFrame().isDisplayable());
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("Warning: Your current CAD status is ( ER )"));

			cc.GetCADClient().SetStatus("AV");
			// The cached status holds the text Available for the code AV that was set.
			assertEquals("Available", cc.GetCADClient().GetCachedValue("Status"));
			ClientTestRun.OnEdt(() -> cc.GetWin().Exit());
			assertFalse(cc.GetWin().GetFrame().isDisplayable());
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}
}
