// Stand-in for the message-bridge client library (not part of this code): the interface of its
// client, which the CAD client sends through and hears unsolicited messages from.
package com.garvilia.ctcbridge;

import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.STRINGCOLLECTION;

/**
 * A connection to the message bridge.
 */
public interface MBCLIENTI
{
	/**
	 * Adds a receiver that is handed each unsolicited message the bridge sends this client.
	 */
	void AddAdditionalDest(MSGRCVRI rcvr);

	/**
	 * Sends the message and waits for the answer; null when none came.
	 */
	SIMMSG SendRecv(String msg);

	/**
	 * Hands the mail to the bridge for its recipients; false when it was not taken, with what
	 * went wrong added to errors (when given).
	 */
	boolean SendMail(MBMAILENVELOPE envelope, STRINGCOLLECTION errors);
}
