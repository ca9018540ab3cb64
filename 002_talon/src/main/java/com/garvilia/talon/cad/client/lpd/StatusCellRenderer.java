/*
 * Table cell renderer that colours every cell of a row by the priority in its first column, and
 * bolds all but out-of-service rows. Column 0 must be rendered before the other cells of its row,
 * because it stores the row's colour in RowColors and the other columns only read it back. Night
 * mode, read from the client window, swaps in a brighter grey for index 4.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.VECTOR;
import com.garvilia.util.swing.CACHEABLETABLEOBJECTI;
import com.garvilia.util.swing.JLABEL;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StatusCellRenderer implements CACHEABLETABLEOBJECTI, TableCellRenderer, TalonClientAcceptorI
{
	private MCTRACE MC;
	private TalonClientController ClientController;
	private VECTOR RowColors = new VECTOR();

	private Color PRIORITY_HIGH = Color.red.darker();
	private Color PRIORITY_MED = Color.orange.darker();
	private Color PRIORITY_LOW = Color.green.darker();
	private Color PRIORITY_OOS = Color.darkGray.brighter();
	/**
	 * Used only at index 4 of the night array; index 0 stays the normal out-of-service grey in
	 * both modes.
	 */
	private Color PRIORITY_OOS_NIGHT = PRIORITY_OOS.brighter();

	private Color[] PriorityColors = { PRIORITY_OOS, PRIORITY_HIGH, PRIORITY_MED,
														PRIORITY_LOW, PRIORITY_OOS };
	private Color[] NightPriorityColors = { PRIORITY_OOS, PRIORITY_HIGH, PRIORITY_MED,
														PRIORITY_LOW, PRIORITY_OOS_NIGHT };

	public StatusCellRenderer()
	{	}

	public StatusCellRenderer( MCTRACE mc )
	{
		this();
		MC = mc;
	}

	/**
	 * Only the first character is parsed. "2 High" gives index 2 (orange), and a blank value gives
	 * index 4. "7" is past the end, so it becomes 5 / 2 = 2.
	 */
	private void AssignColorForRow( int row, String priorityStr )
	{
		priorityStr = priorityStr.trim();
		int priority = PriorityColors.length - 1;
		if ( priorityStr.length() > 0 )
			priority = CONVERT.StrToInt(priorityStr.substring(0, 1), priority);
		if ( priority >= PriorityColors.length )
			priority = PriorityColors.length / 2;

		Color c = IsNightMode()? NightPriorityColors[priority] : PriorityColors[priority];
		RowColors.setElementAt(c, row);
	}

	private Color GetColorForRow( int row )
	{
		return (Color)RowColors.elementAt(row);
	}

	public Component getTableCellRendererComponent( JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column )
	{
		if ( value == null )
			value = "";

		Component comp = null;
		String valueStr = value + "";

		if ( column == 0 )  // priority column
			AssignColorForRow(row, valueStr);
		Color c = GetColorForRow(row);

		if ( value instanceof String )
		{
			JLABEL label = new JLABEL(valueStr);
			label.setForeground(c);
			comp = label;

			// If it's not Out of Service, bold the text.
			if ( (c != PRIORITY_OOS) && (c != PRIORITY_OOS_NIGHT) )
			{
				Font f = label.getFont();
				f = new Font(f.getFontName(), Font.BOLD, f.getSize());
				label.setFont(f);
			}

			if ( isSelected )
			{
				Color selectedBackground = table.getSelectionBackground();
				Color selectedForeground = table.getSelectionForeground();
				// Selection colours replace the priority colour only when the table has a
				// selection foreground.
				if ( selectedForeground != null )
				{
					label.setBackground(selectedBackground);
					label.setForeground(selectedForeground);
				}
			}
		}

		return comp;
	}

	private boolean IsNightMode()
	{
		// Needs SetTalonClient to have been called first.
		return ClientController.GetWin().IsNightMode();
	}

	public void SetTalonClient( TalonClientController clientController )
	{
		ClientController = clientController;
	}
}
