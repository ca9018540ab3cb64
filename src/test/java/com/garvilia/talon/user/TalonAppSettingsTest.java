package com.garvilia.talon.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.util.DIRCMDS;
import com.garvilia.util.SYSACCESS;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalonAppSettingsTest
{
	/**
	 * A user's setting wins over the program's, which wins over the default; what the user sets is
	 * saved in the user's own file and read back at the next start.
	 */
	@Test
	void userSettingsFallBackToTheProgramsAndAreSavedPerUser(@TempDir Path dir) throws Exception
	{
		DIRCMDS progDir = new DIRCMDS(dir.toString(), null);
		Files.writeString(dir.resolve("talon.ini"), "CADPopupIncidents=true\nCADMaxLogonAttempts=5\n");
		SYSACCESS sys = new SYSACCESS(progDir, "talon.ini");
		DIRCMDS dataDir = (DIRCMDS)progDir.GetSubDir("data");

		TalonAppSettings settings = new TalonUserInfo("u1", dataDir, sys).GetTalonSettings();
		assertTrue(settings.GetParameter("CADPopupIncidents", false));
		assertEquals(5, settings.GetInt(TalonAppSettings.CADMaxLogonAttempts));
		assertEquals(16, settings.GetButtonFontSize());
		settings.SetParameter("CADMaxLogonAttempts", "2");
		settings.SetParameter("CADColumnWidths", "10,20");
		settings.SaveParameters();

		TalonAppSettings again = new TalonUserInfo("u1", dataDir, sys).GetTalonSettings();
		assertEquals(2, again.GetInt(TalonAppSettings.CADMaxLogonAttempts));
		assertEquals("10,20", again.GetParameter("CADColumnWidths", (String)null));
		assertTrue(Files.isRegularFile(dir.resolve("data/users/u1.ini")));
		assertEquals(5, new TalonUserInfo("u2", dataDir, sys).GetTalonSettings().GetInt(TalonAppSettings.CADMaxLogonAttempts));
	}
}
