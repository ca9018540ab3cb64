package com.garvilia.talon.tims.ui;

import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.JSIMPLETABLE;

/**
 * Shows a status message ("Searching database...", "No resource history.") in a result table:
 * the table becomes one column, headed by the message, with no rows. Whoever adds a row checks
 * the column count first and puts the table's own columns back.
 */
public class ResultTableController
{
	private JSIMPLETABLE Table;
	private MCTRACE MC;

	public ResultTableController(JSIMPLETABLE table, TIMSControllerI timsController, MCTRACE mc)
	{
		Table = table;
		MC = mc;
	}

	public void StatusMessage(String message)
	{
		MC.Trace("ResultTableController: " + message);
		Table.DeleteAllRows();
		Table.SetColumnNames(new String[] { message });
	}
}
