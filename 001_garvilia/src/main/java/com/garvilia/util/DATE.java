package com.garvilia.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * A calendar date, with an hour, minute and second that only GetJavaDate uses. Text is read as
 * MM/DD/YYYY, MM/DD/YY or MMDDYY (years up to the current one taken as this century) or
 * YYYY-MM-DD; a time after the date is ignored. Text that isn't a real date gives an invalid DATE.
 */
public class DATE
{
	private LocalDate Value;		// null when invalid
	private int Hour;
	private int Minute;
	private int Second;

	/**
	 * Today.
	 */
	public DATE()
	{
		Value = LocalDate.now();
	}

	public DATE(Date date)
	{
		LocalDateTime dt = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
		Value = dt.toLocalDate();
		Hour = dt.getHour();
		Minute = dt.getMinute();
		Second = dt.getSecond();
	}

	public DATE(String text)
	{
		Value = Parse(text);
	}

	private static LocalDate Parse(String text)
	{
		if (!STRUTIL.IsStringSet(text, true))
			return null;
		String s = text.trim().split("[ T]")[0];
		if (s.matches("[0-9]{6}"))
			s = s.substring(0, 2) + "/" + s.substring(2, 4) + "/" + s.substring(4);
		String[] parts = s.split("[/-]");
		if (parts.length != 3)
			return null;
		try
		{
			int year;
			int month;
			int day;
			if (parts[0].length() == 4)
			{
				year = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]);
				day = Integer.parseInt(parts[2]);
			}
			else
			{
				month = Integer.parseInt(parts[0]);
				day = Integer.parseInt(parts[1]);
				year = Integer.parseInt(parts[2]);
				if (parts[2].length() == 2)
				{
					int thisYear = LocalDate.now().getYear();
					year += thisYear - thisYear % 100;
					if (year > thisYear)
						year -= 100;
				}
				else if (parts[2].length() != 4)
					return null;
			}
			return LocalDate.of(year, month, day);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	public boolean IsValid()
	{
		return Value != null;
	}

	public int GetYear()
	{
		return Value == null ? 0 : Value.getYear();
	}

	public int GetMonth()
	{
		return Value == null ? 0 : Value.getMonthValue();
	}

	public int GetDay()
	{
		return Value == null ? 0 : Value.getDayOfMonth();
	}

	public boolean Before(DATE other)
	{
		return Value != null && other.Value != null && Value.isBefore(other.Value);
	}

	public boolean After(DATE other)
	{
		return Value != null && other.Value != null && Value.isAfter(other.Value);
	}

	/**
	 * Days from the other date to this one: positive when this one is later.
	 */
	public int Difference(DATE other)
	{
		if (Value == null || other.Value == null)
			return 0;
		return (int) ChronoUnit.DAYS.between(other.Value, Value);
	}

	public void AdjustYear(int years)
	{
		if (Value != null)
			Value = Value.plusYears(years);
	}

	public void setHour(int hour)
	{
		Hour = hour;
	}

	public void setMinute(int minute)
	{
		Minute = minute;
	}

	public void setSecond(int second)
	{
		Second = second;
	}

	/**
	 * The date at its hour, minute and second, or null when invalid.
	 */
	public Date GetJavaDate()
	{
		if (Value == null)
			return null;
		LocalDateTime dt = LocalDateTime.of(Value, LocalTime.of(Hour, Minute, Second));
		return Date.from(dt.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static String AssureTwoDigits(int n)
	{
		return STRUTIL.Formatnn(n);
	}

	/**
	 * "YYYYMMDD".
	 */
	public String ToYYYYMMDD()
	{
		return ToStringYYYYMMDD("");
	}

	/**
	 * Year, month and day joined by the separator: "-" gives "YYYY-MM-DD".
	 */
	public String ToStringYYYYMMDD(String separator)
	{
		if (Value == null)
			return "";
		return GetYear() + separator + AssureTwoDigits(GetMonth()) + separator + AssureTwoDigits(GetDay());
	}

	/**
	 * "MM/DD/YYYY", or "" when invalid.
	 */
	public String toString()
	{
		return toString(true);
	}

	/**
	 * "MM/DD/YYYY", or "MM/DD/YY" without the four-digit year.
	 */
	public String toString(boolean fourDigitYear)
	{
		if (Value == null)
			return "";
		return AssureTwoDigits(GetMonth()) + "/" + AssureTwoDigits(GetDay()) + "/"
			+ (fourDigitYear ? Integer.toString(GetYear()) : AssureTwoDigits(GetYear() % 100));
	}

	/**
	 * The time now as "HHMM".
	 */
	public static String GetCurrentTime()
	{
		return GetCurrentTime(true, false, false);
	}

	public static String GetCurrentTime(boolean hours24, boolean withSeconds)
	{
		return GetCurrentTime(hours24, withSeconds, false);
	}

	/**
	 * The time now: hours on the 24-hour clock, or on the 12-hour clock; with or without seconds;
	 * with ':' between the parts or none.
	 */
	public static String GetCurrentTime(boolean hours24, boolean withSeconds, boolean delimited)
	{
		LocalTime now = LocalTime.now();
		int hour = now.getHour();
		if (!hours24)
			hour = hour % 12 == 0 ? 12 : hour % 12;
		String sep = delimited ? ":" : "";
		return AssureTwoDigits(hour) + sep + AssureTwoDigits(now.getMinute())
			+ (withSeconds ? sep + AssureTwoDigits(now.getSecond()) : "");
	}
}
