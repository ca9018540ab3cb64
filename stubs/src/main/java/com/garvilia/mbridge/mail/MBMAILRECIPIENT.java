// Stand-in for the message bridge's library (not part of this code): a recipient of a bridge mail.
package com.garvilia.mbridge.mail;

import com.garvilia.util.MCTRACE;

/**
 * A recipient: its code (a user ID, or a special code such as "$AllUsers"), its type ("U" for a
 * user) and the data it carries.
 */
public class MBMAILRECIPIENT
{
	public String Code;
	public String Type;
	public String OtherData;
	public String OtherData2;
	public boolean CanReply;

	public MBMAILRECIPIENT(String type, MCTRACE mc)
	{
		Type = type;
	}
}
