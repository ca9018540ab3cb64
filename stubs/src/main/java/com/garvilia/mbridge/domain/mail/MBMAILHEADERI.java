// Stand-in for the message bridge's library (not part of this code): the header of a bridge mail.
package com.garvilia.mbridge.domain.mail;

/**
 * The header of a mail.
 */
public interface MBMAILHEADERI
{
	String getSubject();

	void setSubject(String subject);
}
