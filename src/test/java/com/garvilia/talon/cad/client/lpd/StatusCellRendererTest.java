package com.garvilia.talon.cad.client.lpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatusCellRendererTest
{
	/**
	 * In the LPD unit-status table the helper fills the officer from the unit's Name, and every
	 * cell of a row takes the colour of its priority, bold when the unit is in service; night
	 * mode lightens out-of-service rows.
	 */
	@Test
	void theLPDTableFillsTheOfficerAndColoursEachRowByItsPriority(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(ClientTestRun.CopyProg(dir, "CADTableUnitStatus=jtable_unitstatus_lpd.xml"), false);
		try
		{
			ClientTestRun.OnEdt(() -> cc.GetViewController().ActivateView(TViewNames.CAD_UnitStatus));
			JXMLTABLE table = ClientTestRun.WaitFor(() -> ClientTestRun.Find(cc.GetWin().GetFrame(), JXMLTABLE.class).stream()
				.filter(t -> t.isShowing() && t.getRowCount() == 10).findFirst().orElse(null));
			Color oos = Color.darkGray.brighter();
			Color[] colors = {oos, Color.red.darker(), Color.orange.darker(), Color.green.darker(), oos};
			ClientTestRun.OnEdt(() -> {
				for (int row = 0; row < table.getRowCount(); row++)
				{
					assertEquals(((XMLPROPERTY) table.GetRowTag(row)).GetSubElementText("Name"), table.getValueAt(row, 2));
					int priority = ((String) table.getValueAt(row, 0)).charAt(0) - '0';
					Component officer = Render(table, row, 2);
					assertEquals(colors[priority], officer.getForeground());
					if (priority != 4)
						assertEquals(Font.BOLD, officer.getFont().getStyle() & Font.BOLD);
				}
				cc.GetWin().SetNightMode(true);
				for (int row = 0; row < table.getRowCount(); row++)
					if (((String) table.getValueAt(row, 0)).startsWith("4"))
						assertEquals(oos.brighter(), Render(table, row, 2).getForeground());
			});
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * The row's colour is set as column 0 renders, so that column goes first.
	 */
	static Component Render(JXMLTABLE table, int row, int col)
	{
		table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
		return table.prepareRenderer(table.getCellRenderer(row, col), row, col);
	}
}
