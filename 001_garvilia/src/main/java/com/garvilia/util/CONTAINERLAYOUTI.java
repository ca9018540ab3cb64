package com.garvilia.util;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * What a form container (JCONTAINER) reports to its window: the presses of the buttons it adds
 * and the keys pressed in its controls.
 */
public interface CONTAINERLAYOUTI
{
	void ButtonPressed(JButton btn);

	void KeyPressed(int keyCode, Component comp, KeyEvent evt);
}
