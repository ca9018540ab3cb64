package com.garvilia.util;

import com.garvilia.util.j12.REFLECTOOLS;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Helpers for time, numbers and lists, and for the desktop: message boxes and opening files.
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
	 * The current date and time in the parts the flags ask for: 1 the month and day, with 64 a
	 * two-digit year or 128 a four-digit one; 2 the hour, 4 the minutes, 8 the seconds. So 129
	 * gives "03/08/2007", 14 "13:07:42", 6 "13:07" and 2 "13".
	 */
	public static String DisplayTime(int fmt)
	{
		String date = (fmt & 1) == 0 ? "" : "MM/dd" + ((fmt & 128) != 0 ? "/yyyy" : (fmt & 64) != 0 ? "/yy" : "");
		String time = (fmt & 2) == 0 ? "" : "HH" + ((fmt & 4) != 0 ? ":mm" : "") + ((fmt & 8) != 0 ? ":ss" : "");
		String pattern = date.length() > 0 && time.length() > 0 ? date + " " + time : date + time;
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Sets the object's field from text converted to the field's type, as REFLECTOOLS.SetValue
	 * does; false, traced, when that fails.
	 */
	public static boolean SetFieldAccordingToType(Object obj, Field field, String value, MCTRACE mc)
	{
		return REFLECTOOLS.SetValue(obj, field.getName(), value, mc);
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

	/**
	 * The numbers of a comma list; an item that isn't a number gives 0.
	 */
	public static int[] CommaListToNumbers(String commaList)
	{
		String[] items = CONVERT.CommaListToArray(commaList);
		int[] numbers = new int[items.length];
		for (int i = 0; i < items.length; i++)
			numbers[i] = STRUTIL.StrToInt(items[i], 0);
		return numbers;
	}

	/**
	 * True when both hold the same numbers in the same order.
	 */
	public static boolean IsSetEqual(int[] a, int[] b)
	{
		return java.util.Arrays.equals(a, b);
	}

	public static String Pad(int n, int width, char padChar)
	{
		return STRUTIL.Pad(n, width, padChar);
	}

	public static void Throw(String msg)
	{
		throw new RuntimeException(msg);
	}

	/**
	 * A duration as "HH:MM:SS" (the hours may run past 99).
	 */
	public static String DurationMSToStr(long ms)
	{
		long secs = Math.max(ms, 0) / 1000;
		return STRUTIL.Formatnn((int) (secs / 3600)) + ":" + STRUTIL.Formatnn((int) (secs / 60 % 60)) + ":"
			+ STRUTIL.Formatnn((int) (secs % 60));
	}

	public static String GetSystemFileSep()
	{
		return File.separator;
	}

	public static String GetUserHome()
	{
		return System.getProperty("user.home");
	}

	/**
	 * Asks the JVM to collect garbage now, tracing the memory in use before and after.
	 */
	public static void StartGC(MCTRACE mc)
	{
		Runtime rt = Runtime.getRuntime();
		long before = rt.totalMemory() - rt.freeMemory();
		System.gc();
		if (mc != null)
			mc.Trace("StartGC: memory in use " + before / 1024 + " KB before, " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB after");
	}

	/**
	 * Opens the file (a name in dir, or a full path) with the program the desktop has for it, on a
	 * thread of its own: the desktop's call can wait for the GUI toolkits, so the caller (the Swing
	 * or the JavaFX thread) is never held. Where there is no desktop the request is only traced.
	 */
	public static void StartFile(String file, String dir, MCTRACE mc)
	{
		File f = new File(file).isAbsolute() || dir == null ? new File(file) : new File(dir, file);
		new Thread(() -> {
			if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			{
				mc.Trace("StartFile: no desktop to open " + f);
				return;
			}
			try
			{
				mc.Trace("StartFile: opening " + f);
				Desktop.getDesktop().open(f);
			}
			catch (Exception e)
			{
				mc.TraceError("StartFile: could not open " + f, e);
			}
		}, "StartFile").start();
	}

	public static void AlertMessage(String msg)
	{
		AlertMessage(null, msg, "Alert");
	}

	/**
	 * Shows the message in a box over the parent; where there is no screen it goes to the error
	 * output.
	 */
	public static void AlertMessage(Component parent, String msg, String title)
	{
		if (GraphicsEnvironment.isHeadless())
			System.err.println(title + ": " + msg);
		else
			JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Asks with OK and Cancel: true for OK. False where there is no screen to ask on.
	 */
	public static boolean ConfirmMessage(Component parent, String msg, String title)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.err.println(title + " (not asked, no screen): " + msg);
			return false;
		}
		return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
	}
}
