/*
 * Starts the program on a copy of prog/ and opens the unit-status view on the event thread. It
 * then waits for the showing table that has ten rows and checks each row on the event thread:
 * rendering column 2 must give the foreground colour picked by the first character of column 0,
 * read as a digit. The test is skipped without a display, and the program is exited in the finally
 * block.
 */
package com.garvilia.talon.cad.localinterface.lpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.swing.JXMLTABLE;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatusCellRendererTest
{
	/**
	 * The shipped unit-status table colours each row by the priority digit of its first column.
	 */
	@Test
	void theUnitStatusViewColoursEachRowByItsPriority(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir), false);
		try
		{
			ClientTestRun.OnEdt(() -> cc.GetViewController().ActivateView(TViewNames.CAD_UnitStatus));
			JXMLTABLE table = ClientTestRun.WaitFor(() -> ClientTestRun.Find(cc.GetWin().GetFrame(), JXMLTABLE.class).stream()
				.filter(t -> t.isShowing() && t.getRowCount() == 10).findFirst().orElse(null));
			// Indexed by the priority digit: for example, a row whose first column starts with "2"
			// must render in ORANGE.darker(). Only digits 0 to 4 have a colour here.
			Color[] colors = {Color.DARK_GRAY, Color.RED.darker(), Color.ORANGE.darker(), Color.GREEN.darker(), Color.DARK_GRAY};
			ClientTestRun.OnEdt(() -> {
				for (int row = 0; row < table.getRowCount(); row++)
				{
					// Subtracting '0' turns the leading character into its digit, so "3..." gives
					// 3.
					int priority = ((String) table.getValueAt(row, 0)).charAt(0) - '0';
					// Column 0 is rendered first, in the order a painted row renders its cells;
					// its result is not checked.
					table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
					assertEquals(colors[priority], table.prepareRenderer(table.getCellRenderer(row, 2), row, 2).getForeground());
				}
			});
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}
}
