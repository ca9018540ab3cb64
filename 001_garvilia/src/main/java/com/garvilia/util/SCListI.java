package com.garvilia.util;

/**
 * A smart control that holds a list of choices: each item has a display text, a data value and an
 * active flag, and the control has a current value.
 */
public interface SCListI extends SMARTCONTROL
{
	int Add(String item);

	int Add(String display, String data);

	int Add(String display, String data, String activeFlag);

	int AddDefaultItem(String display, String data);

	int AddInvalidItem(String item);

	String GetControlID();

	String GetDefault();

	String GetInitialValue();

	String GetValue();

	void SetValue(String value);

	boolean IsValid();

	boolean isEnabled();

	void SetCacheListItems(boolean cache);
}
