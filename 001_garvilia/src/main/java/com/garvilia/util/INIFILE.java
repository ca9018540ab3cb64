package com.garvilia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * INI text parsed into sections: "[Section]" headers, "name=value" lines, and lines starting with
 * ';' or '#' as comments. Lines before the first header belong to the standard section, General.
 */
public class INIFILE
{
	public static final String STANDARD_SECTION = "General";

	private List<INISECTN> Sections = new ArrayList<INISECTN>();
	private String[] Lines;		// the text read, kept so that GetText keeps its comments and order
	private boolean IgnoreCase;
	private MCTRACE MC;

	public INIFILE(String iniText, boolean ignoreCase, MCTRACE mc)
	{
		IgnoreCase = ignoreCase;
		MC = mc;
		INISECTN sec = GetSection(STANDARD_SECTION, true);
		Lines = STRUTIL.GetLines(iniText);
		for (String line : Lines)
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
	 * The INI text: the text read, with its comments and order, each value as it is now, the
	 * names added since at the end of their section and the sections added since at the end.
	 */
	public String GetText()
	{
		StringBuilder sb = new StringBuilder();
		Set<String> written = new HashSet<String>();
		INISECTN sec = GetStandardSection();
		for (String line : Lines)
		{
			String t = line.trim();
			int eq = t.indexOf('=');
			if (t.startsWith("[") && t.endsWith("]"))
			{
				AppendNew(sb, sec, written);
				sec = GetSection(t.substring(1, t.length() - 1).trim(), true);
				sb.append(line).append('\n');
			}
			else if (eq > 0 && !t.startsWith(";") && !t.startsWith("#"))
			{
				String key = t.substring(0, eq).trim();
				String value = sec.GetValue(key);
				if (value != null && written.add(Key(sec, key)))
					sb.append(key).append('=').append(value).append('\n');
			}
			else
				sb.append(line).append('\n');
		}
		AppendNew(sb, sec, written);
		for (INISECTN other : Sections)
			if (!written.contains(Key(other, "")) && other.GetKeys().length > 0)
			{
				sb.append('[').append(other.GetName()).append("]\n");
				AppendNew(sb, other, written);
			}
		return sb.toString();
	}

	/**
	 * Appends the section's names not written yet, and marks the section written.
	 */
	private void AppendNew(StringBuilder sb, INISECTN sec, Set<String> written)
	{
		written.add(Key(sec, ""));
		for (String key : sec.GetKeys())
			if (written.add(Key(sec, key)))
				sb.append(key).append('=').append(sec.GetValue(key)).append('\n');
	}

	private String Key(INISECTN sec, String key)
	{
		String k = "[" + sec.GetName() + "]" + key;
		return IgnoreCase ? k.toLowerCase() : k;
	}
}
