package com.garvilia.util.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.JLabel;

/**
 * A label drawn as a link (blue, underlined, hand cursor).
 */
public class JHyperlink extends JLabel
{
	public JHyperlink(String text)
	{
		super(text);
		setForeground(Color.BLUE);
		setFont(getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
