package com.garvilia.util.swing;

import com.garvilia.util.SELFCOLOREDI;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * A label.
 */
public class JLABEL extends JLabel
{
	public JLABEL(String text)
	{
		super(text);
	}

	/**
	 * A label drawn in the given colours that keeps them when a window's colours are spread over
	 * its controls; a null colour leaves that one as it is.
	 */
	public static JLABEL GetSelfColoredLabel(String text, Color fg, Color bg)
	{
		JLABEL lbl = new SelfColoredLabel(text, fg, bg);
		if (fg != null)
			lbl.setForeground(fg);
		if (bg != null)
		{
			lbl.setBackground(bg);
			lbl.setOpaque(true);
		}
		return lbl;
	}

	private static class SelfColoredLabel extends JLABEL implements SELFCOLOREDI
	{
		private Color[] Colors;

		private SelfColoredLabel(String text, Color fg, Color bg)
		{
			super(text);
			Colors = new Color[] {fg, bg};
		}

		public Color[] GetColors(Object callingContainer)
		{
			return Colors;
		}
	}
}
