package com.garvilia.util.swing;

import com.garvilia.util.SCListI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * The combo box smart control. Each choice shows a display text and stands for a data value;
 * GetValue gives the data value of the chosen one (in an editable combo, the text typed when it
 * matches no choice). A choice added inactive ("N") is not offered, but comes back when a value
 * set names it. An invalid choice ("-- choose --") makes the control invalid while it is chosen.
 */
public class SCJCOMBO extends JComboBox<Object> implements SCListI
{
	private String ControlID;
	private String InitialValue;
	private Item DefaultItem;
	private List<Item> Inactive = new ArrayList<Item>();
	private boolean CacheListItems;

	/**
	 * One choice of the list.
	 */
	public static class Item
	{
		public final String Display;
		public final String Data;
		private boolean Invalid;

		private Item(String display, String data)
		{
			Display = display == null ? "" : display;
			Data = data == null ? "" : data;
		}

		public String toString()
		{
			return Display;
		}
	}

	public SCJCOMBO()
	{
		this(null, null);
	}

	/**
	 * The initial value is chosen as soon as a choice with that data value is added.
	 */
	public SCJCOMBO(String controlID, String initialValue)
	{
		ControlID = controlID;
		InitialValue = initialValue;
	}

	public int Add(String item)
	{
		return Add(item, item);
	}

	public int Add(String display, String data)
	{
		return AddItem(new Item(display, data));
	}

	/**
	 * An active flag "N" keeps the choice out of the list until a value set names it; -1 then.
	 */
	public int Add(String display, String data, String activeFlag)
	{
		Item item = new Item(display, data);
		if ("N".equalsIgnoreCase(activeFlag == null ? "" : activeFlag.trim()))
		{
			Inactive.add(item);
			return -1;
		}
		return AddItem(item);
	}

	/**
	 * A choice that is taken when no value is set, and chosen now if none is.
	 */
	public int AddDefaultItem(String display, String data)
	{
		Item item = new Item(display, data);
		DefaultItem = item;
		int idx = AddItem(item);
		if (GetValue().length() == 0)
			setSelectedIndex(idx);
		return idx;
	}

	/**
	 * A choice that may be shown but not taken, such as a prompt.
	 */
	public int AddInvalidItem(String display)
	{
		Item item = new Item(display, "");
		item.Invalid = true;
		return AddItem(item);
	}

	private int AddItem(Item item)
	{
		addItem(item);
		if (InitialValue != null && InitialValue.equals(item.Data))
			setSelectedItem(item);
		return getItemCount() - 1;
	}

	public String GetControlID()
	{
		return ControlID;
	}

	public String GetDefault()
	{
		return DefaultItem == null ? null : DefaultItem.Data;
	}

	public String GetInitialValue()
	{
		return InitialValue;
	}

	public String GetValue()
	{
		Object sel = getSelectedItem();
		if (sel instanceof Item)
			return ((Item) sel).Data;
		return sel == null ? "" : sel.toString();
	}

	/**
	 * Chooses the choice with that data value (an inactive one is brought into the list). An
	 * empty value chooses the default choice, or none; a value no choice has is typed into an
	 * editable combo, and otherwise added as a choice of its own so that it is kept.
	 */
	public void SetValue(String value)
	{
		if (value == null || value.length() == 0)
		{
			if (DefaultItem != null)
				setSelectedItem(DefaultItem);
			else
				setSelectedIndex(-1);
			return;
		}
		for (int i = 0; i < getItemCount(); i++)
		{
			Object o = getItemAt(i);
			if (o instanceof Item && ((Item) o).Data.equals(value))
			{
				setSelectedIndex(i);
				return;
			}
		}
		for (Item item : Inactive)
			if (item.Data.equals(value))
			{
				Inactive.remove(item);
				setSelectedIndex(AddItem(item));
				return;
			}
		if (isEditable())
			setSelectedItem(value);
		else
			setSelectedIndex(Add(value, value));
	}

	public boolean IsValid()
	{
		Object sel = getSelectedItem();
		return !(sel instanceof Item && ((Item) sel).Invalid);
	}

	/**
	 * Whether the loader may keep this list's choices for other lists of the same ID.
	 */
	public void SetCacheListItems(boolean cache)
	{
		CacheListItems = cache;
	}
}
