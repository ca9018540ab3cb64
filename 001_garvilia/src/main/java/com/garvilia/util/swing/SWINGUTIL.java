package com.garvilia.util.swing;

import javax.swing.SwingUtilities;

/**
 * Swing helpers.
 */
public class SWINGUTIL
{
	/**
	 * Runs the work later on the event dispatch thread, whichever thread asks.
	 */
	public static void InvokeOnEventDispatchThread(Runnable work)
	{
		SwingUtilities.invokeLater(work);
	}
}
