package com.garvilia.talon.ui;

import javax.swing.JButton;

/**
 * A button of the Talon windows.
 */
public class TalonButton extends JButton
{
	public TalonButton(String label)
	{
		super(label);
	}
}
