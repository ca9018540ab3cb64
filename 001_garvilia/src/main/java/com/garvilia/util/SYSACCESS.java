/*
 * Reads the named settings file from the program directory once, when constructed, into an INI
 * structure. The parameter getters and SetParameter all work on its standard section in memory.
 * Changes reach the file only when SaveParameters writes the whole text back.
 */
package com.garvilia.util;

/**
 * The program's settings: the standard section of an INI file in the program directory, read
 * once and written back by SaveParameters.
 */
public class SYSACCESS implements PARAMACCESS
{
	private DIRCMDS ProgDir;
	private String IniName;
	private INIFILE Ini;

	public SYSACCESS(DIRCMDS progDir, String iniName)
	{
		ProgDir = progDir;
		IniName = iniName;
		String text = progDir.ReadFile(iniName, "settings");
		Ini = new INIFILE(text == null ? "" : text, true, null);
	}

	public DIRCMDS GetProgDir()
	{
		return ProgDir;
	}

	public String GetParameter(String name, String dflt)
	{
		String value = Ini.GetStandardSection().GetValue(name);
		return value == null ? dflt : value;
	}

	public boolean GetParameter(String name, boolean dflt)
	{
		// A blank or all-white-space value counts as unset and gives dflt; any other text is true
		// only for a word StrToBool accepts, so "maybe" gives false, not dflt.
		String value = GetParameter(name, (String) null);
		return STRUTIL.IsStringSet(value, true) ? STRUTIL.StrToBool(value) : dflt;
	}

	public int GetParameter(String name, int dflt)
	{
		return STRUTIL.StrToInt(GetParameter(name, (String) null), dflt);
	}

	public void SetParameter(String name, String value)
	{
		Ini.GetStandardSection().SetParameter(name, value);
	}

	public boolean SaveParameters()
	{
		return ProgDir.WriteFile(IniName, Ini.GetText(), "settings");
	}
}
