package com.garvilia.util;

import java.math.BigDecimal;

/**
 * Helpers for time, numbers and lists.
 */
public class BASUTIL
{
	public static boolean IsStringSet(String s)
	{
		return STRUTIL.IsStringSet(s);
	}

	public static boolean IsStringSet(String s, boolean trim)
	{
		return STRUTIL.IsStringSet(s, trim);
	}

	public static void SleepFor(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static long GetCurTimeMS()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Milliseconds since the given GetCurTimeMS() value.
	 */
	public static long GetTimeDiff(long sinceMS)
	{
		return GetCurTimeMS() - sinceMS;
	}

	/**
	 * The number in the string, or null when there is none.
	 */
	public static BigDecimal StrToBigDecimal(String s)
	{
		try
		{
			return s == null ? null : new BigDecimal(s.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static String ArrayToCommaList(String[] items)
	{
		return items == null ? "" : String.join(",", items);
	}

	public static String Pad(int n, int width, char padChar)
	{
		return STRUTIL.Pad(n, width, padChar);
	}

	public static void Throw(String msg)
	{
		throw new RuntimeException(msg);
	}
}
