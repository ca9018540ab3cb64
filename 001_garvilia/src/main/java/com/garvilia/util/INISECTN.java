package com.garvilia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One section of an INI file: named values in the order they were set. With ignoreCase, names
 * match whatever their case.
 */
public class INISECTN implements PARAMACCESS
{
	private String Name;
	private boolean IgnoreCase;
	private Map<String, String[]> Values = new LinkedHashMap<String, String[]>();		// key -> {name, value}

	public INISECTN(String name, boolean ignoreCase, MCTRACE mc)
	{
		Name = name;
		IgnoreCase = ignoreCase;
	}

	public String GetName()
	{
		return Name;
	}

	public void SetParameter(String name, String value)
	{
		Values.put(Key(name), new String[] {name, value});
	}

	public String GetParameter(String name, String dflt)
	{
		String value = GetValue(name);
		return value == null ? dflt : value;
	}

	/**
	 * The value, or null when the name is not in the section.
	 */
	public String GetValue(String name)
	{
		String[] entry = Values.get(Key(name));
		return entry == null ? null : entry[1];
	}

	public String[] GetKeys()
	{
		String[] keys = new String[Values.size()];
		int i = 0;
		for (String[] entry : Values.values())
			keys[i++] = entry[0];
		return keys;
	}

	private String Key(String name)
	{
		return IgnoreCase ? name.toLowerCase() : name;
	}
}
