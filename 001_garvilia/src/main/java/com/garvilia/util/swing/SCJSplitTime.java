package com.garvilia.util.swing;

import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIME;

import java.time.LocalTime;

/**
 * A time smart control typed as hours : minutes : seconds (24-hour clock; the seconds may be left
 * out). Its value is "HH:MM:SS" ("" when empty); it takes any text TIME reads. With the flag NOW
 * an empty initial value starts at the time now.
 */
public class SCJSplitTime extends SplitControl
{
	public static final int NOW = 1;

	public SCJSplitTime(String controlID, String initialValue, CONTAINERLAYOUTI listener, int flags, MCTRACE mc)
	{
		super(controlID, listener, new int[] {2, 2, 2}, ":");
		if (!STRUTIL.IsStringSet(initialValue, true) && (flags & NOW) != 0)
			initialValue = LocalTime.now().withNano(0).toString();
		SetValue(initialValue);
	}

	/**
	 * "HH:MM:SS"; what was typed when it is no time; "" when empty.
	 */
	public String GetValue()
	{
		if (IsEmpty())
			return "";
		String typed = Fields[0].getText() + ":" + Fields[1].getText()
			+ (Fields[2].getText().length() > 0 ? ":" + Fields[2].getText() : "");
		TIME time = new TIME(typed);
		return time.IsValid() ? time.ToDelimitedHHMMSS() : typed;
	}

	public void SetValue(String value)
	{
		TIME time = new TIME(value);
		if (time.IsValid())
			SetFields(STRUTIL.Formatnn(time.GetHours()), STRUTIL.Formatnn(time.GetMinutes()), STRUTIL.Formatnn(time.GetSeconds()));
		else
			SetFields();
	}

	/**
	 * Empty, or a real time.
	 */
	public boolean IsValid()
	{
		return IsEmpty() || new TIME(GetValue()).IsValid();
	}
}
