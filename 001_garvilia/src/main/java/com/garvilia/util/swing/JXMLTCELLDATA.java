package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;

/**
 * The contents of one JXMLTABLE cell, kept as its cell tag: the text the cell shows and the data a
 * click on it stands for (null when it stands for its text).
 */
public class JXMLTCELLDATA
{
	private final String DisplayString;
	private final Object ClickData;

	/**
	 * A null display string shows as "". The tracer is not kept.
	 */
	public JXMLTCELLDATA(String displayString, Object clickData, MCTRACE mc)
	{
		DisplayString = displayString == null ? "" : displayString;
		ClickData = clickData;
	}

	public String GetDisplayString()
	{
		return DisplayString;
	}

	public Object GetClickData()
	{
		return ClickData;
	}

	public String toString()
	{
		return DisplayString;
	}
}
