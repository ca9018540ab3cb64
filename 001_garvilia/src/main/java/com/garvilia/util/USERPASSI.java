package com.garvilia.util;

/**
 * The user/password sign-on that a sign-in dialog shows (JUSERPASS).
 */
public interface USERPASSI
{
	/**
	 * Shows the sign-on and waits for it: true once the user signed on, false when cancelled.
	 */
	boolean Signon();

	/**
	 * The user code that signed on, or null before a sign-on.
	 */
	String GetUserCode();
}
