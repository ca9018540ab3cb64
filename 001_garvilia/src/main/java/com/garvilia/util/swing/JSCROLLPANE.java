package com.garvilia.util.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * A scroll pane; one made for a container's form shows the container's background around its
 * view.
 */
public class JSCROLLPANE extends JScrollPane
{
	public JSCROLLPANE(Component view)
	{
		super(view);
	}

	public JSCROLLPANE(Component view, JCONTAINER owner)
	{
		super(view);
		getViewport().setBackground(owner.getBackground());
	}

	/**
	 * The width of the vertical and the height of the horizontal scroll bar, in pixels (wide bars
	 * for touch screens); 0 or less keeps the look and feel's size.
	 */
	public void SetScrollBarSize(int size)
	{
		if (size <= 0)
			return;
		getVerticalScrollBar().setPreferredSize(new Dimension(size, 0));
		getHorizontalScrollBar().setPreferredSize(new Dimension(0, size));
		revalidate();
	}
}
