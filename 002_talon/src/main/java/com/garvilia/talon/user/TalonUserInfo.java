package com.garvilia.talon.user;

import com.garvilia.util.DIRCMDS;
import com.garvilia.util.SYSACCESS;

/**
 * The user of the program: the user code and the user's settings, kept in users/<code>.ini under
 * the data directory.
 */
public class TalonUserInfo
{
	private String UserCode;
	private TalonAppSettings TalonSettings;

	public TalonUserInfo(String userCode, DIRCMDS dataDir, SYSACCESS programSettings)
	{
		UserCode = userCode;
		TalonSettings = new TalonAppSettings((DIRCMDS) dataDir.GetSubDir("users"), userCode + ".ini", programSettings);
	}

	public String GetUserCode()
	{
		return UserCode;
	}

	public TalonAppSettings GetTalonSettings()
	{
		return TalonSettings;
	}
}
