// Stand-in for the message bridge's library (not part of this code): a bridge mail.
package com.garvilia.mbridge.domain.mail;

import java.util.List;

/**
 * A mail: its header, its body and its recipients (MBMAILRECIPIENTs).
 */
public interface MBMAILI
{
	MBMAILHEADERI getHeader();

	String getBody();

	void setBody(String body);

	List getAllRecipients();

	/**
	 * Adds the recipient with the code (a bridge user ID for type "U"), the data it carries and
	 * whether it may reply.
	 */
	void AddRecipient(boolean canReply, String code, String otherData, String type);
}
