package com.garvilia.talon.server;

import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.util.STRINGCOLLECTION;

import java.util.Set;

/**
 * The CAD server's side of the users' sessions, as a local CAD interface uses it: which CAD users
 * are online, which message-bridge user each one is, and sending events and mail to them.
 */
public interface CadUserSessionHandlerI
{
	/**
	 * The CAD IDs of the users online.
	 */
	Set GetCADIDs();

	/**
	 * Links the CAD ID to the message-bridge ID, so events for the CAD user reach that user; false
	 * when that could not be done.
	 */
	boolean AssociateCADIDWithMBID(String cadID, String mbID);

	/**
	 * Null when the CAD ID is linked to no message-bridge user.
	 */
	String GetAssociatedMBIDFromCADID(String cadID);

	/**
	 * Sends the event to the user its CADUserID (or, when set, MBUserID) names; false when it
	 * could not be sent.
	 */
	boolean SendCADEventToUser(EvtBaseEvent evt);

	/**
	 * Sends the mail from the mailbox; what went wrong is added to errors, when given.
	 */
	boolean SendMail(MBMAILENVELOPE envelope, String mailboxID, STRINGCOLLECTION errors);
}
