package com.garvilia.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers. None of them throws on a null string: null counts as unset or empty.
 */
public class STRUTIL
{
	private static final SecureRandom Random = new SecureRandom();

	public static boolean IsStringSet(String s)
	{
		return s != null && s.length() > 0;
	}

	/**
	 * With trim, a string of only white space counts as unset.
	 */
	public static boolean IsStringSet(String s, boolean trim)
	{
		return IsStringSet(trim && s != null ? s.trim() : s);
	}

	public static String NotNull(String s)
	{
		return s == null ? "" : s;
	}

	/**
	 * label + "=" + value, or "" when the value is not set.
	 */
	public static String NotNullDisplay(String label, String value)
	{
		return IsStringSet(value) ? label + "=" + value : "";
	}

	public static boolean Equals(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean EqualsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean Contains(String s, String part)
	{
		return s != null && part != null && s.contains(part);
	}

	/**
	 * The number in the string (surrounding blanks ignored), or dflt when there is none.
	 */
	public static int StrToInt(String s, int dflt)
	{
		try
		{
			return s == null ? dflt : Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	/**
	 * The whole number in the string (surrounding blanks ignored), or dflt when there is none.
	 */
	public static long StrToLong(String s, long dflt)
	{
		try
		{
			return s == null ? dflt : Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	public static double StrToDouble(String s, Double dflt)
	{
		return CONVERT.StrToDouble(s, dflt.doubleValue());
	}

	/**
	 * True for "true", "t", "yes", "y", "on" and "1", whatever their case.
	 */
	public static boolean StrToBool(String s)
	{
		if (s == null)
			return false;
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("t") || s.equals("yes") || s.equals("y") || s.equals("on") || s.equals("1");
	}

	/**
	 * A whole number on at least two digits: 5 gives "05".
	 */
	public static String Formatnn(int n)
	{
		return n >= 0 && n < 10 ? "0" + n : Integer.toString(n);
	}

	public static String Pad(int n, int width, char padChar)
	{
		return Pad(Integer.toString(n), width, padChar, 1);
	}

	/**
	 * Pads the string to width with padChar: mode 1 pads on the left (right-justified), mode 2
	 * on the right (left-justified). A longer string is returned whole.
	 */
	public static String Pad(String s, int width, char padChar, int mode)
	{
		s = NotNull(s);
		if (s.length() >= width)
			return s;
		String pad = RepeatChar(padChar, width - s.length());
		return mode == 1 ? pad + s : s + pad;
	}

	public static String RepeatChar(char c, int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(c);
		return sb.toString();
	}

	/**
	 * Every occurrence of from replaced by to, taken literally.
	 */
	public static String ReplaceAll(String s, String from, String to)
	{
		return s == null ? null : s.replace(from, to);
	}

	/**
	 * The parts between the separators, taken literally; empty parts are kept. An unset string
	 * gives no parts.
	 */
	public static String[] Split(String s, String separator)
	{
		if (!IsStringSet(s))
			return new String[0];
		List<String> parts = new ArrayList<String>();
		int from = 0;
		int at;
		while ((at = s.indexOf(separator, from)) >= 0)
		{
			parts.add(s.substring(from, at));
			from = at + separator.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[0]);
	}

	public static String[] Split(String s, char separator)
	{
		return Split(s, String.valueOf(separator));
	}

	public static String[] CommaListToArray(String s)
	{
		return CONVERT.CommaListToArray(s);
	}

	public static String NumbersToCommaList(int[] numbers)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; numbers != null && i < numbers.length; i++)
			sb.append(i > 0 ? "," : "").append(numbers[i]);
		return sb.toString();
	}

	/**
	 * The lines of the text, without their CR/LF ends; a line break at the very end starts no
	 * further line.
	 */
	public static String[] GetLines(String text)
	{
		if (text == null)
			return new String[0];
		return text.split("\r\n|\r|\n");
	}

	/**
	 * Drops control characters; with keepLineBreaks, CR, LF and tab stay.
	 */
	public static String RemoveNonPrintableCharacters(String s, boolean keepLineBreaks)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			if (!Character.isISOControl(c) || (keepLineBreaks && (c == '\r' || c == '\n' || c == '\t')))
				sb.append(c);
		return sb.toString();
	}

	public static String GenerateRandomString(int length, String alphabet)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(alphabet.charAt(Random.nextInt(alphabet.length())));
		return sb.toString();
	}

	public static String GenerateRandomPassword(int length, String alphabet)
	{
		return GenerateRandomString(length, alphabet);
	}

	/**
	 * Replaces each %Name% in the text with the value of Name in vars; names that vars does not
	 * hold stay as they are.
	 */
	public static String SubstituteVariableParameters(String text, INISECTN vars, MCTRACE mc)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int start;
		while ((start = text.indexOf('%', from)) >= 0)
		{
			int end = text.indexOf('%', start + 1);
			if (end < 0)
				break;
			String value = vars.GetValue(text.substring(start + 1, end));
			if (value == null)
			{
				sb.append(text, from, end);
				from = end;
				continue;
			}
			sb.append(text, from, start).append(value);
			from = end + 1;
		}
		sb.append(text.substring(from));
		return sb.toString();
	}
}
