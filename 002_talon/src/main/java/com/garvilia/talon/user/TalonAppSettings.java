package com.garvilia.talon.user;

import com.garvilia.util.DIRCMDS;
import com.garvilia.util.SYSACCESS;

import java.util.HashMap;
import java.util.Map;

/**
 * One user's settings, saved in that user's file of the data directory. A setting the user has
 * not set is read from the program's settings.
 */
public class TalonAppSettings extends SYSACCESS
{
	/** Keys of the numeric settings that GetInt reads. */
	public static final String CADMaxLogonAttempts = "CADMaxLogonAttempts";
	public static final String ScrollBarSize = "ScrollBarSize";
	public static final String ButtonFontSize = "ButtonFontSize";
	public static final String GeneralFontSize = "GeneralFontSize";

	private static final Map<String, Integer> IntDefaults = new HashMap<String, Integer>();
	static
	{
		IntDefaults.put(CADMaxLogonAttempts, 3);
		IntDefaults.put(ScrollBarSize, 0);
		IntDefaults.put(ButtonFontSize, 16);
		IntDefaults.put(GeneralFontSize, 14);
	}

	private SYSACCESS ProgramSettings;

	public TalonAppSettings(DIRCMDS userDir, String iniName, SYSACCESS programSettings)
	{
		super(userDir, iniName);
		ProgramSettings = programSettings;
	}

	public String GetParameter(String name, String dflt)
	{
		String value = super.GetParameter(name, (String) null);
		if (value == null && ProgramSettings != null)
			value = ProgramSettings.GetParameter(name, (String) null);
		return value == null ? dflt : value;
	}

	/**
	 * The numeric setting, or its default (0 for a key without one).
	 */
	public int GetInt(String key)
	{
		Integer dflt = IntDefaults.get(key);
		return GetParameter(key, dflt == null ? 0 : dflt);
	}

	public int GetButtonFontSize()
	{
		return GetInt(ButtonFontSize);
	}

	public int GetGeneralFontSize()
	{
		return GetInt(GeneralFontSize);
	}
}
