package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;

import javax.swing.JCheckBox;

/**
 * A check box smart control whose value is one text when ticked and another when not ("Y" and
 * "N", say). A value that is neither leaves it unticked.
 */
public class SCJCHECKBOX extends JCheckBox implements SMARTCONTROL
{
	private String ControlID;
	private String YesValue;
	private String NoValue;

	public SCJCHECKBOX(String controlID, String initialValue, String label, String yesValue, String noValue, MCTRACE mc)
	{
		super(label);
		ControlID = controlID;
		YesValue = yesValue;
		NoValue = noValue;
		SetValue(initialValue);
	}

	public String GetControlID()
	{
		return ControlID;
	}

	public String GetValue()
	{
		return isSelected() ? YesValue : NoValue;
	}

	public void SetValue(String value)
	{
		setSelected(YesValue.equalsIgnoreCase(value == null ? "" : value.trim()));
	}

	public boolean IsValid()
	{
		return true;
	}
}
