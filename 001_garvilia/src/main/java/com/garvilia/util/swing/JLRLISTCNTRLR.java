package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;

/**
 * Two lists side by side with buttons between them that move the selected entries from one to
 * the other (a double-click moves an entry too): the left list holds what is chosen, the right
 * one what is left to choose.
 */
public class JLRLISTCNTRLR
{
	private DefaultListModel<Object> LeftModel = new DefaultListModel<Object>();
	private DefaultListModel<Object> RightModel = new DefaultListModel<Object>();
	private JList<Object> LeftList = new JList<Object>(LeftModel);
	private JList<Object> RightList = new JList<Object>(RightModel);
	private MCTRACE MC;

	private JLRLISTCNTRLR(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * Adds the titled lists and the move buttons to the container, on a row of their own.
	 */
	public static JLRLISTCNTRLR CreateDefault(JCONTAINER cont, String leftTitle, String rightTitle, MCTRACE mc)
	{
		JLRLISTCNTRLR ctrl = new JLRLISTCNTRLR(mc);
		JCONTAINER box = cont.AddContainer();
		box.AddLabel(leftTitle);
		box.SkipColumn();
		box.AddLabel(rightTitle);
		box.NextLine();
		box.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		box.AddInScrollPane(ctrl.LeftList, 200, 220);
		box.Format(JCONTAINER.CENTER);
		JCONTAINER buttons = box.AddContainer();
		buttons.Format(JCONTAINER.FILL_X);
		JButton toLeft = new JButton("<<");
		JButton toRight = new JButton(">>");
		buttons.Add(toLeft);
		buttons.NextLine();
		buttons.Add(toRight);
		box.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		box.AddInScrollPane(ctrl.RightList, 200, 220);
		cont.NextLine();

		toLeft.addActionListener(e -> ctrl.Move(ctrl.RightList, ctrl.LeftModel));
		toRight.addActionListener(e -> ctrl.Move(ctrl.LeftList, ctrl.RightModel));
		ctrl.MoveOnDoubleClick(ctrl.LeftList, ctrl.RightModel);
		ctrl.MoveOnDoubleClick(ctrl.RightList, ctrl.LeftModel);
		return ctrl;
	}

	public DefaultListModel<Object> GetLeftListModel()
	{
		return LeftModel;
	}

	public DefaultListModel<Object> GetRightListModel()
	{
		return RightModel;
	}

	private void Move(JList<Object> from, DefaultListModel<Object> to)
	{
		DefaultListModel<Object> fromModel = (DefaultListModel<Object>) from.getModel();
		for (Object item : from.getSelectedValuesList())
		{
			fromModel.removeElement(item);
			to.addElement(item);
			MC.Trace("JLRLISTCNTRLR: moved " + item);
		}
	}

	private void MoveOnDoubleClick(final JList<Object> list, final DefaultListModel<Object> to)
	{
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					Move(list, to);
			}
		});
	}
}
