package com.garvilia.util.swing;

import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.MCTRACE;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

/**
 * A button made of a form container: what is added to it (lines of labels, for one) is its face.
 * It looks raised, sinks while pressed, and a click tells its action listeners, with the button
 * as the event's source.
 */
public class JBTNCONT extends JCONTAINER
{
	private List<ActionListener> Listeners = new CopyOnWriteArrayList<ActionListener>();

	public JBTNCONT(CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		super(listener, mc);
		SetLook(BevelBorder.RAISED);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (isEnabled())
					SetLook(BevelBorder.LOWERED);
			}

			public void mouseReleased(MouseEvent e)
			{
				SetLook(BevelBorder.RAISED);
				if (isEnabled() && contains(e.getPoint()))
				{
					ActionEvent evt = new ActionEvent(JBTNCONT.this, ActionEvent.ACTION_PERFORMED, "pressed");
					for (ActionListener l : Listeners)
						l.actionPerformed(evt);
				}
			}
		});
	}

	private void SetLook(int bevel)
	{
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(bevel),
			BorderFactory.createEmptyBorder(2, 4, 4, 6)));
	}

	public void addActionListener(ActionListener listener)
	{
		Listeners.add(listener);
	}
}
