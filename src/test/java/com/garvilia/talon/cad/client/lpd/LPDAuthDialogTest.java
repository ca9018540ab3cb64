package com.garvilia.talon.cad.client.lpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.client.ClientTestRun;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LPDAuthDialogTest
{
	/**
	 * With AuthDialogClass naming it, the sign-in shows before the main window with the CAD logon
	 * form in it; OK hands the form's logon, with the signed-on user, to the CAD client, which logs
	 * on with it when the case opens.
	 */
	@Test
	void theSignOnLogsOnToCADWithTheEmbeddedFormsEvent(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = ClientTestRun.SignOn(ClientTestRun.CopyProg(dir,
			"AuthDialogClass=com.garvilia.talon.cad.client.lpd.LPDAuthDialog"), "officer7", "u7");
		try
		{
			CADClientHandler cad = cc.GetCADClient();
			assertTrue(cad.IsLoggedOnToCAD());
			assertEquals("officer7", cad.GetCachedValue(CADClientHandler.CachedValue_UserCode));
			assertEquals("U7", cad.GetCachedValue(CADClientHandler.CachedValue_Unit));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}
}
