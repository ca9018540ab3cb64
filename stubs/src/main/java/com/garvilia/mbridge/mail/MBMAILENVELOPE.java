// Stand-in for the message bridge's library (not part of this code): the envelope a bridge mail
// travels in.
package com.garvilia.mbridge.mail;

import com.garvilia.mbridge.domain.mail.MBMAILHEADERI;
import com.garvilia.mbridge.domain.mail.MBMAILI;
import com.garvilia.util.MCTRACE;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one mail, which it can create when asked.
 */
public class MBMAILENVELOPE
{
	private MBMAILI Mail;
	private final MCTRACE MC;

	public MBMAILENVELOPE(MBMAILI mail, MCTRACE mc)
	{
		Mail = mail;
		MC = mc;
	}

	/**
	 * Null when the envelope holds no mail.
	 */
	public MBMAILI getMail()
	{
		return Mail;
	}

	/**
	 * With create, an empty mail is put in the envelope when it holds none.
	 */
	public MBMAILI getMail(boolean create)
	{
		if (Mail == null && create)
			Mail = new Mail();
		return Mail;
	}

	private class Mail implements MBMAILI, MBMAILHEADERI
	{
		private String Subject;
		private String Body;
		private final List<MBMAILRECIPIENT> Recipients = new ArrayList<MBMAILRECIPIENT>();

		public MBMAILHEADERI getHeader()
		{
			return this;
		}

		public String getSubject()
		{
			return Subject;
		}

		public void setSubject(String subject)
		{
			Subject = subject;
		}

		public String getBody()
		{
			return Body;
		}

		public void setBody(String body)
		{
			Body = body;
		}

		public List getAllRecipients()
		{
			return Recipients;
		}

		public void AddRecipient(boolean canReply, String code, String otherData, String type)
		{
			MBMAILRECIPIENT recipient = new MBMAILRECIPIENT(type, MC);
			recipient.Code = code;
			recipient.OtherData = otherData;
			recipient.CanReply = canReply;
			Recipients.add(recipient);
		}
	}
}
