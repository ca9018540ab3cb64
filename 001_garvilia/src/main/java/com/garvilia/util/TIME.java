package com.garvilia.util;

/**
 * A time of day read from "HH:MM", "HH:MM:SS", "HHMM" or "HHMMSS" on the 24-hour clock; text
 * that isn't such a time gives an invalid TIME.
 */
public class TIME
{
	private int Hours = -1;		// -1 when invalid
	private int Minutes;
	private int Seconds;

	public TIME(String text)
	{
		if (!STRUTIL.IsStringSet(text, true))
			return;
		String s = text.trim();
		String[] parts;
		if (s.indexOf(':') >= 0)
			parts = s.split(":");
		else if (s.matches("\\d{4}|\\d{6}"))
			parts = s.length() == 4 ? new String[] {s.substring(0, 2), s.substring(2)}
				: new String[] {s.substring(0, 2), s.substring(2, 4), s.substring(4)};
		else
			return;
		if (parts.length < 2 || parts.length > 3)
			return;
		int h = STRUTIL.StrToInt(parts[0], -1);
		int m = STRUTIL.StrToInt(parts[1], -1);
		int sec = parts.length == 3 ? STRUTIL.StrToInt(parts[2], -1) : 0;
		if (h < 0 || h > 23 || m < 0 || m > 59 || sec < 0 || sec > 59)
			return;
		Hours = h;
		Minutes = m;
		Seconds = sec;
	}

	public boolean IsValid()
	{
		return Hours >= 0;
	}

	public int GetHours()
	{
		return Hours;
	}

	public int GetMinutes()
	{
		return Minutes;
	}

	public int GetSeconds()
	{
		return Seconds;
	}

	public boolean Before(TIME other)
	{
		return ToSeconds() < other.ToSeconds();
	}

	private int ToSeconds()
	{
		return Hours * 3600 + Minutes * 60 + Seconds;
	}

	/**
	 * "HH:MM:SS".
	 */
	public String ToDelimitedHHMMSS()
	{
		return toFormattedString(true, true, true, false, ":");
	}

	/**
	 * The chosen parts joined by the separator; with hours12 the hour is on the 12-hour clock and
	 * " AM" or " PM" follows. (true, true, false, false, "") gives "HHMM".
	 */
	public String toFormattedString(boolean withHours, boolean withMinutes, boolean withSeconds, boolean hours12, String separator)
	{
		StringBuilder sb = new StringBuilder();
		if (withHours)
			sb.append(STRUTIL.Formatnn(hours12 ? (Hours % 12 == 0 ? 12 : Hours % 12) : Hours));
		if (withMinutes)
			sb.append(sb.length() > 0 ? separator : "").append(STRUTIL.Formatnn(Minutes));
		if (withSeconds)
			sb.append(sb.length() > 0 ? separator : "").append(STRUTIL.Formatnn(Seconds));
		if (hours12)
			sb.append(Hours < 12 ? " AM" : " PM");
		return sb.toString();
	}
}
