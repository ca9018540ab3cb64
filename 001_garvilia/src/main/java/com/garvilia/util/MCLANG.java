package com.garvilia.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/**
 * The program's tracer with its settings: it opens the log file trace.log in the program
 * directory and shows alerts to the operator.
 */
public class MCLANG extends MCTRACE
{
	protected Component AlertParent;		// the window alerts are shown over, or null

	public MCLANG(SYSACCESS sys, boolean echoToConsole)
	{
		super(echoToConsole);
		Sys = sys;
		if (sys != null)
			OpenLogFile(sys.GetProgDir().GetFilePath("trace.log"));
	}

	/**
	 * A tracer that shares the settings and console echo of another.
	 */
	protected MCLANG(MCTRACE parent)
	{
		super(parent.EchoToConsole);
		Sys = parent.Sys;
	}

	/**
	 * Shows the message in a dialog, or only traces it where there is no screen.
	 */
	public void Alert(String msg)
	{
		Trace("Alert: " + msg);
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(AlertParent, msg);
	}
}
