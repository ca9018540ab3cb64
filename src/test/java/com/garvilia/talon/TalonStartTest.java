package com.garvilia.talon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.cad.client.ClientTestRun;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalonStartTest
{
	/**
	 * Started as the main starts it (from a copy of prog/), the client logs on to the in-process
	 * CAD test server on case open: the server takes the user in.
	 */
	@Test
	void onCaseOpenTheClientLogsOnToTheLocalCADTestServer(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir), false);
		try
		{
			assertTrue(cc.GetCADClient().IsLoggedOnToCAD());
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("CAD User logged in ( caddispatch1 )"));
		}
		finally
		{
			cc.Exit();
		}
	}

	/**
	 * A sign-in dialog class that can't be made ends the program before the main window shows.
	 */
	@Test
	void aSignInClassThatCannotBeMadeEndsTheProgram(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "AuthDialogClass=com.garvilia.talon.NoSuchDialog"), false);
		try
		{
			assertFalse(cc.GetWin().GetFrame().isShowing());
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}
}
