package com.garvilia.util;

import java.awt.Component;
import javax.swing.JLabel;

/**
 * A tracer for one part of the program: it shares the settings and log of the MCLANG it is made
 * from, shows its alerts over its own window and its status in its own status label, when given.
 */
public class MCONTROL extends MCLANG
{
	private JLabel StatusLabel;

	public MCONTROL(MCLANG lang, Component alertParent, JLabel statusLabel)
	{
		super(lang);
		AlertParent = alertParent;
		StatusLabel = statusLabel;
	}

	/**
	 * Marks an error in the program itself, as against one in its input.
	 */
	public void TraceProgError(String msg)
	{
		Write("PROGERROR ", msg, null);
	}

	public void TraceProgError(String msg, Exception ex)
	{
		Write("PROGERROR ", msg, ex);
	}

	public void TraceBlankLine()
	{
		Write("", "", null);
	}

	/**
	 * The label that ShowStatus writes to, for a tracer made before its window.
	 */
	public void SetStatusLabel(JLabel statusLabel)
	{
		StatusLabel = statusLabel;
	}

	public void ShowStatus(String msg)
	{
		Trace("Status: " + msg);
		if (StatusLabel != null)
			StatusLabel.setText(msg);
	}

	public void ClearStatus()
	{
		ShowStatus("");
	}
}
