package com.garvilia.util.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;

/**
 * A label drawn as a link (blue, underlined, hand cursor) that tells its listeners when it is
 * clicked.
 */
public class JHyperlink extends JLabel
{
	private List<HyperlinkListener> Listeners = new CopyOnWriteArrayList<HyperlinkListener>();

	public JHyperlink(String text)
	{
		super(text);
		setForeground(Color.BLUE);
		setFont(getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				for (HyperlinkListener l : Listeners)
					l.LinkActivated(JHyperlink.this, e);
			}
		});
	}

	public void AddHyperlinkListener(HyperlinkListener listener)
	{
		Listeners.add(listener);
	}
}
