package com.garvilia.util.swing;

import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

/**
 * A date smart control typed as month / day / year. Its value is "MM/DD/YYYY" ("" when empty);
 * it takes any text DATE reads. With the flag TODAY an empty initial value starts at today.
 */
public class SCJSplitDate extends SplitControl
{
	public static final int TODAY = 1;

	public SCJSplitDate(String controlID, String initialValue, CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		this(controlID, initialValue, listener, 0, mc);
	}

	public SCJSplitDate(String controlID, String initialValue, CONTAINERLAYOUTI listener, int flags, MCTRACE mc)
	{
		super(controlID, listener, new int[] {2, 2, 4}, "/");
		if (!STRUTIL.IsStringSet(initialValue, true) && (flags & TODAY) != 0)
			initialValue = new DATE().toString();
		SetValue(initialValue);
	}

	/**
	 * "MM/DD/YYYY"; what was typed when it is no date; "" when empty.
	 */
	public String GetValue()
	{
		if (IsEmpty())
			return "";
		String typed = Fields[0].getText() + "/" + Fields[1].getText() + "/" + Fields[2].getText();
		DATE date = new DATE(typed);
		return date.IsValid() ? date.toString() : typed;
	}

	public void SetValue(String value)
	{
		DATE date = new DATE(value);
		if (date.IsValid())
			SetFields(DATE.AssureTwoDigits(date.GetMonth()), DATE.AssureTwoDigits(date.GetDay()), Integer.toString(date.GetYear()));
		else
			SetFields();
	}

	/**
	 * Empty, or a real date.
	 */
	public boolean IsValid()
	{
		return IsEmpty() || new DATE(GetValue()).IsValid();
	}
}
