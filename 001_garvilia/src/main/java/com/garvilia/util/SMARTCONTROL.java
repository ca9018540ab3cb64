package com.garvilia.util;

/**
 * A "smart" control: it has an ID that names the data field it shows, and a value as text that
 * may be checked before a window takes it.
 */
public interface SMARTCONTROL
{
	String GetControlID();

	String GetValue();

	void SetValue(String value);

	boolean IsValid();
}
