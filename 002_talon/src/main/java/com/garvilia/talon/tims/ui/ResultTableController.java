package com.garvilia.talon.tims.ui;

import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.JSIMPLETABLE;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;

/**
 * Shows a status message ("Searching database...", "No resource history.") in a result table
 * while it has no rows; the message hides as soon as a row comes and shows again when the last
 * one goes.
 */
public class ResultTableController
{
	private JSIMPLETABLE Table;
	private MCTRACE MC;
	private JLabel Message = new JLabel();

	public ResultTableController(JSIMPLETABLE table, TIMSControllerI timsController, MCTRACE mc)
	{
		Table = table;
		MC = mc;
		Message.setForeground(Color.GRAY);
		Table.setFillsViewportHeight(true);
		Table.add(Message);
		Table.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				Place();
			}
		});
		Table.getModel().addTableModelListener(e -> Message.setVisible(Table.GetRowCount() == 0));
		Place();
	}

	public void StatusMessage(String message)
	{
		MC.Trace("ResultTableController: " + message);
		Message.setText(message);
		Message.setVisible(Table.GetRowCount() == 0);
		Place();
	}

	private void Place()
	{
		Message.setBounds(4, 2, Math.max(Table.getWidth() - 8, Message.getPreferredSize().width), Message.getPreferredSize().height);
	}
}
