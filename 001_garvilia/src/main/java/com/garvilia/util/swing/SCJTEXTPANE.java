package com.garvilia.util.swing;

import com.garvilia.util.SMARTCONTROL;

import javax.swing.JTextPane;

/**
 * A multi-line text smart control (notes, narratives); the lines wrap at its width.
 */
public class SCJTEXTPANE extends JTextPane implements SMARTCONTROL
{
	private String ControlID;

	public SCJTEXTPANE(String controlID, String initialValue)
	{
		ControlID = controlID;
		SetValue(initialValue);
	}

	public String GetControlID()
	{
		return ControlID;
	}

	public String GetValue()
	{
		return getText();
	}

	public void SetValue(String value)
	{
		setText(value == null ? "" : value);
	}

	public boolean IsValid()
	{
		return true;
	}
}
