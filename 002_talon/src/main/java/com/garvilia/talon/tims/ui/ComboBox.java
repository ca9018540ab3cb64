package com.garvilia.talon.tims.ui;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;

/**
 * The TIMS combo box smart control: each choice is a display text (the item of the list) and
 * stands for a value. GetValue gives the value of the chosen item, GetSelectedItem its text. A
 * list line "value - description" (AddLine) shows only the description while the combo hides
 * values. Values in AlternateList (inactive codes) are not offered, but come back as a choice
 * when a value set names them.
 */
public class ComboBox extends JComboBox<String> implements SMARTCONTROL
{
	protected MCTRACE MC;
	/**
	 * Inactive values and their descriptions.
	 */
	protected HashMap<String, String> AlternateList = new HashMap<String, String>();

	private String ControlID;
	private String InitialValue;
	private List<String> Values = new ArrayList<String>();
	private String Separator;
	private boolean HideValues;

	/**
	 * A combo of the given width in characters; the separator parts a list line's value from its
	 * description, and hideValues (null: no) shows only the descriptions. The initial value is
	 * chosen as soon as an item with that value is added.
	 */
	public ComboBox(String controlID, String initialValue, int width, boolean editable, String separator, Boolean hideValues,
		MCTRACE mc)
	{
		ControlID = controlID;
		InitialValue = initialValue;
		Separator = separator == null || separator.length() == 0 ? " - " : separator;
		HideValues = hideValues != null && hideValues.booleanValue();
		MC = mc;
		setEditable(editable);
		if (width > 0)
			setPrototypeDisplayValue(new String(new char[width]).replace('\0', 'X'));
	}

	/**
	 * Adds a choice showing the display text and standing for the value.
	 */
	public void Add(String display, String value)
	{
		Values.add(value == null ? "" : value);
		addItem(display == null ? "" : display);
		if (InitialValue != null && InitialValue.equals(value))
			setSelectedIndex(getItemCount() - 1);
	}

	/**
	 * Adds a list line "value&lt;separator&gt;description" (a line without the separator is its
	 * own value); the combo shows the description alone while it hides values, else the line.
	 */
	public void AddLine(String line)
	{
		int pos = line.indexOf(Separator);
		String value = pos < 0 ? line.trim() : line.substring(0, pos).trim();
		String desc = pos < 0 ? line.trim() : line.substring(pos + Separator.length()).trim();
		Add(HideValues ? desc : line, value);
	}

	public String GetControlID()
	{
		return ControlID;
	}

	/**
	 * The value of the chosen item; in an editable combo, the text typed when it is no item.
	 */
	public String GetValue()
	{
		int idx = getSelectedIndex();
		if (idx >= 0 && idx < Values.size())
			return Values.get(idx);
		Object typed = getSelectedItem();
		return typed == null ? "" : typed.toString().trim();
	}

	/**
	 * The text of the chosen item ("" when none).
	 */
	public String GetSelectedItem()
	{
		Object sel = getSelectedItem();
		return sel == null ? "" : sel.toString();
	}

	/**
	 * Chooses the item with that value, or else with that text. An empty value chooses the item of
	 * value "" (or none). An inactive value from AlternateList is added as a choice; any other
	 * value is typed into an editable combo, or else added as a choice of its own so it is kept.
	 */
	public void SetValue(String value)
	{
		if (value == null || value.length() == 0)
		{
			setSelectedIndex(Values.indexOf(""));
			return;
		}
		int idx = Values.indexOf(value);
		if (idx < 0)
			for (int i = 0; i < getItemCount() && idx < 0; i++)
				if (value.equals(getItemAt(i)))
					idx = i;
		if (idx < 0 && AlternateList.containsKey(value))
		{
			String desc = AlternateList.get(value);
			Add(HideValues ? desc : value + Separator + desc, value);
			idx = getItemCount() - 1;
		}
		if (idx >= 0)
			setSelectedIndex(idx);
		else if (isEditable())
			setSelectedItem(value);
		else
		{
			Add(value, value);
			setSelectedIndex(getItemCount() - 1);
		}
	}

	public boolean IsValid()
	{
		return true;
	}

	public void removeAllItems()
	{
		super.removeAllItems();
		Values.clear();
	}

	public HashMap<String, String> getAlternateList()
	{
		return AlternateList;
	}

	public boolean IsHidingValues()
	{
		return HideValues;
	}

	/**
	 * Sets how the list shows its items (TIMSUITools.GetComboboxListFormat): "Description" shows
	 * the descriptions alone, any other format the values with them; an empty one changes nothing.
	 */
	public void SetListFormat(String format)
	{
		if (format != null && format.trim().length() > 0)
			HideValues = format.trim().equalsIgnoreCase("Description");
	}
}
