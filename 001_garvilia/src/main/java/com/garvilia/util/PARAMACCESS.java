package com.garvilia.util;

/**
 * Access to named settings.
 */
public interface PARAMACCESS
{
	/**
	 * The setting's value, or dflt when it is not set.
	 */
	String GetParameter(String name, String dflt);

	void SetParameter(String name, String value);
}
