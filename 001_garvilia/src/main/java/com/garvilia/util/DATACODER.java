package com.garvilia.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs strings into one data string and reads them back in the order they were added. The data
 * string is "DC:" and, for each string, the length of its UTF-8 bytes, ':' and those bytes, one
 * character each (0-255), so it passes unchanged through a connection that carries bytes as
 * ISO-8859-1 characters. For example "ab" and "x=1" give "DC:2:ab3:x=1".
 */
public class DATACODER
{
	private static final String MARK = "DC:";

	private final MCTRACE MC;
	private final StringBuilder Data = new StringBuilder(MARK);
	private final List<String> Items = new ArrayList<String>();
	private int NextItem = 0;

	/**
	 * An empty coder that strings are added to.
	 */
	public DATACODER(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * A coder that reads the strings of the data string; one that is not a data string holds none.
	 */
	public DATACODER(String encoded, MCTRACE mc)
	{
		MC = mc;
		if (Decode(encoded, Items))
		{
			Data.setLength(0);
			Data.append(encoded);
		}
		else
		{
			Items.clear();
			MC.TraceError("DATACODER: not a data string: " + encoded);
		}
	}

	/**
	 * The coder for the data string, or null when the text is not one.
	 */
	public static DATACODER GetDataCoder(String encoded, MCTRACE mc)
	{
		return IsDataCoder(encoded, mc) ? new DATACODER(encoded, mc) : null;
	}

	public static boolean IsDataCoder(String encoded, MCTRACE mc)
	{
		return Decode(encoded, null);
	}

	/**
	 * A null string is added as an empty one.
	 */
	public void AddString(String str)
	{
		String bytes = new String((str == null ? "" : str).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		Data.append(bytes.length()).append(':').append(bytes);
		Items.add(str == null ? "" : str);
	}

	/**
	 * The next string; "" once every string has been read.
	 */
	public String GetString()
	{
		if (NextItem >= Items.size())
		{
			MC.TraceError("DATACODER.GetString: no string left (" + Items.size() + " read)");
			return "";
		}
		return Items.get(NextItem++);
	}

	public String GetDataString()
	{
		return Data.toString();
	}

	/**
	 * True when the text is a whole data string; its strings go into items, when given.
	 */
	private static boolean Decode(String encoded, List<String> items)
	{
		if (encoded == null || !encoded.startsWith(MARK))
			return false;
		int at = MARK.length();
		while (at < encoded.length())
		{
			int colon = encoded.indexOf(':', at);
			if (colon <= at || colon - at > 9)
				return false;
			int len = 0;
			for (int i = at; i < colon; i++)
			{
				char c = encoded.charAt(i);
				if (c < '0' || c > '9')
					return false;
				len = len * 10 + (c - '0');
			}
			int end = colon + 1 + len;
			if (end > encoded.length())
				return false;
			String bytes = encoded.substring(colon + 1, end);
			for (int i = 0; i < bytes.length(); i++)
				if (bytes.charAt(i) > 0xFF)
					return false;
			if (items != null)
				items.add(new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			at = end;
		}
		return true;
	}
}
