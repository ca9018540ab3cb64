package com.garvilia.util.toolbar;

/**
 * An element that holds a script to run (a form button with a Script, say).
 */
public interface SCRIPTHOLDERI
{
	/**
	 * The script text, or null when there is none.
	 */
	String GetExecScript();

	String GetDescription();

	String GetID();
}
