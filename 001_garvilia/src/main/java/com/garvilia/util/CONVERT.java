package com.garvilia.util;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between text, numbers and bytes. Bytes map one to one to characters (ISO-8859-1).
 */
public class CONVERT
{
	public static int StrToInt(String s, int dflt)
	{
		return STRUTIL.StrToInt(s, dflt);
	}

	/**
	 * The number in the string (surrounding blanks ignored), or dflt when there is none.
	 */
	public static double StrToDouble(String s, double dflt)
	{
		try
		{
			return s == null ? dflt : Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	public static boolean StrToBool(String s)
	{
		return STRUTIL.StrToBool(s);
	}

	/**
	 * The comma-separated items, each trimmed. An unset string gives no items.
	 */
	public static String[] CommaListToArray(String s)
	{
		String[] items = STRUTIL.Split(s, ",");
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}

	public static String BytesToStr(byte[] data, int offset, int length)
	{
		return new String(data, offset, length, StandardCharsets.ISO_8859_1);
	}

	public static byte[] StrToBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static char ByteToChar(byte b)
	{
		return (char) (b & 0xff);
	}

	/**
	 * The character's code as four hex digits.
	 */
	public static String ToHex(char c)
	{
		return String.format("%04X", (int) c);
	}
}
