// Stand-in for the sign-in service's dialog (not part of this code). It asks no sign-in server:
// it shows the user/password dialog that its subclass creates, whose CheckSignon decides, and
// then lets the program go on.
package com.garvilia.auth;

import com.garvilia.util.MCLANG;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.USERPASSI;
import com.garvilia.util.WINMGR;

/**
 * The sign-in dialog: subclasses create the user/password dialog it shows.
 */
public abstract class DLGAUTH
{
	public static final int TITLE_TEXT = 100;		// the number of the title in the program's texts

	protected WINMGR Win;
	protected SYSACCESS Sys;
	protected MCLANG MC;

	public DLGAUTH(WINMGR win, SYSACCESS sys, MCLANG mc)
	{
		Win = win;
		Sys = sys;
		MC = mc;
	}

	protected abstract USERPASSI CreateUserPass(WINMGR parent, int titleNum, String dlgDesc, PARAMACCESS params,
		String pwParamName, boolean user, boolean pw);

	/**
	 * Shows the sign-in: true once the user signed on, false when cancelled.
	 */
	public boolean Signon()
	{
		USERPASSI userPass = CreateUserPass(Win, TITLE_TEXT, "", Sys, null, true, true);
		boolean signedOn = userPass.Signon();
		MC.Trace("DLGAUTH: " + (signedOn ? "signed on ( " + userPass.GetUserCode() + " )" : "cancelled"));
		return signedOn;
	}
}
