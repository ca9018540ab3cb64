// Stand-in for the message-bridge client library (not part of this code). It holds only what the
// program's code calls on it; in the MICR part it is only handed on. No bridge stands behind it:
// the CAD test server has a client of its own, which the CAD client talks to.
package com.garvilia.ctcbridge;

import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.STRINGCOLLECTION;

/**
 * The connection to the message bridge.
 */
public class MBCLIENT implements MBCLIENTI
{
	/**
	 * No bridge sends this client anything, so the receiver hears nothing.
	 */
	public void AddAdditionalDest(MSGRCVRI rcvr)
	{
	}

	/**
	 * No bridge answers, so there is no answer.
	 */
	public SIMMSG SendRecv(String msg)
	{
		return null;
	}

	/**
	 * No bridge takes the mail.
	 */
	public boolean SendMail(MBMAILENVELOPE envelope, STRINGCOLLECTION errors)
	{
		if (errors != null)
			errors.AddItem("No message bridge to send the mail through");
		return false;
	}
}
