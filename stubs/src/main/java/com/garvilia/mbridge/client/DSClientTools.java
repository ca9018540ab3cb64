// Stand-in for the message bridge's list tools (not part of this code). The bridge's virtual
// list directory is not here: lists are read from the local lists directory only, which lies in
// the program directory (or is taken as a path where the tracer has no settings).
package com.garvilia.mbridge.client;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCListI;
import com.garvilia.util.STRUTIL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads list files: one item a line, lines that are blank or start with ';' skipped. Items of a
 * code list read "code - text".
 */
public class DSClientTools
{
	private static final String DELIMITER = " - ";

	public static String[] ReadListAndReturnLines(String fileName, String virtualDir, String localDir, MBCLIENT mb, boolean required, MCTRACE mc)
	{
		DIRCMDS dir = mc.GetSys() == null ? new DIRCMDS(localDir, mc) : (DIRCMDS) mc.GetSys().GetProgDir().GetSubDir(localDir);
		String text = dir.ReadFile(fileName, "list");
		if (text == null)
		{
			if (required)
				mc.TraceError("DSClientTools: required list " + fileName + " not found in " + dir.GetDirPath());
			return new String[0];
		}
		List<String> lines = new ArrayList<String>();
		for (String line : STRUTIL.GetLines(text))
			if (STRUTIL.IsStringSet(line, true) && !line.startsWith(";"))
				lines.add(line.trim());
		return lines.toArray(new String[0]);
	}

	/**
	 * The list as a map of code to text.
	 */
	public static Map ParseListIntoMap(String fileName, String virtualDir, String localDir, MBCLIENT mb, boolean required, MCTRACE mc)
	{
		Map map = new HashMap();
		for (String line : ReadListAndReturnLines(fileName, virtualDir, localDir, mb, required, mc))
		{
			String code = GetCode(line, DELIMITER);
			map.put(code, line.length() > code.length() ? line.substring(line.indexOf(DELIMITER) + DELIMITER.length()).trim() : "");
		}
		return map;
	}

	/**
	 * Adds each item to the list control with its code as data; with hideValues only the text
	 * after the code is shown.
	 */
	public static void LoadListValues(SCListI list, String fileName, String virtualDir, String localDir, MBCLIENT mb, boolean required, String delimiter, boolean hideValues, MCTRACE mc)
	{
		for (String line : ReadListAndReturnLines(fileName, virtualDir, localDir, mb, required, mc))
		{
			String code = GetCode(line, delimiter);
			int at = line.indexOf(delimiter);
			list.Add(hideValues && at >= 0 ? line.substring(at + delimiter.length()).trim() : line, code);
		}
	}

	/**
	 * The code before the delimiter, or the whole item when it has none.
	 */
	public static String GetCode(String item, String delimiter)
	{
		int at = item.indexOf(delimiter);
		return (at < 0 ? item : item.substring(0, at)).trim();
	}
}
