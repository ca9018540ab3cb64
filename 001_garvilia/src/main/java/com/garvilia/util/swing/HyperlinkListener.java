package com.garvilia.util.swing;

import java.awt.event.MouseEvent;

/**
 * Hears the clicks on a JHyperlink.
 */
public interface HyperlinkListener
{
	void LinkActivated(JHyperlink link, MouseEvent e);
}
