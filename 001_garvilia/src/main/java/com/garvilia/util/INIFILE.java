package com.garvilia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * INI text parsed into sections: "[Section]" headers, "name=value" lines, and lines starting with
 * ';' or '#' as comments. Lines before the first header belong to the standard section, General.
 */
public class INIFILE
{
	public static final String STANDARD_SECTION = "General";

	private List<INISECTN> Sections = new ArrayList<INISECTN>();
	private boolean IgnoreCase;
	private MCTRACE MC;

	public INIFILE(String iniText, boolean ignoreCase, MCTRACE mc)
	{
		IgnoreCase = ignoreCase;
		MC = mc;
		INISECTN sec = GetSection(STANDARD_SECTION, true);
		for (String line : STRUTIL.GetLines(iniText))
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]"))
			{
				sec = GetSection(line.substring(1, line.length() - 1).trim(), true);
				continue;
			}
			int eq = line.indexOf('=');
			if (eq > 0)
				sec.SetParameter(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			else if (mc != null)
				mc.Trace("INIFILE: line ignored: " + line);
		}
	}

	public INISECTN GetStandardSection()
	{
		return GetSection(STANDARD_SECTION, true);
	}

	/**
	 * The named section; a missing one is added when create is set, else null.
	 */
	public INISECTN GetSection(String name, boolean create)
	{
		for (INISECTN sec : Sections)
			if (IgnoreCase ? sec.GetName().equalsIgnoreCase(name) : sec.GetName().equals(name))
				return sec;
		if (!create)
			return null;
		INISECTN sec = new INISECTN(name, IgnoreCase, MC);
		Sections.add(sec);
		return sec;
	}

	/**
	 * The INI text of every section that holds values.
	 */
	public String GetText()
	{
		StringBuilder sb = new StringBuilder();
		for (INISECTN sec : Sections)
		{
			String[] keys = sec.GetKeys();
			if (keys.length == 0)
				continue;
			sb.append('[').append(sec.GetName()).append("]\n");
			for (String key : keys)
				sb.append(key).append('=').append(sec.GetValue(key)).append('\n');
			sb.append('\n');
		}
		return sb.toString();
	}
}
