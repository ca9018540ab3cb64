package com.garvilia.talon.mail;

import com.garvilia.mbridge.mail.MBMAILRECIPIENT;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * The recipient part of a mail window: a "To" field of comma-separated user IDs, each a
 * recipient of type "U". Site subclasses add their own fields and recipients.
 */
public class TVMailRecipientPanelManager extends LOGOBJ
{
	protected JTextField TxtRecipients = new JTextField(30);
	protected MBMailManager MailManager;

	public TVMailRecipientPanelManager(String name, MCTRACE mc)
	{
		super(name, mc);
	}

	/**
	 * Adds the panel's fields to the container.
	 */
	public void AddControls(JCONTAINER cont)
	{
		AddToField(cont);
	}

	public void AddToField(JCONTAINER cont)
	{
		cont.AddLabel("To: ");
		cont.Add(TxtRecipients);
	}

	public void Clear()
	{
		TxtRecipients.setText("");
	}

	/**
	 * The recipients of the To field; null when there are none, and for the CC list, which this
	 * panel has no field for.
	 */
	public List GetRecipients(boolean isCC)
	{
		if (isCC)
			return null;
		List recipients = new ArrayList();
		for (String code : STRUTIL.Split(TxtRecipients.getText(), ","))
		{
			if (!STRUTIL.IsStringSet(code, true))
				continue;
			MBMAILRECIPIENT recipient = new MBMAILRECIPIENT("U", MC);
			recipient.Code = code.trim();
			recipients.add(recipient);
		}
		return recipients.isEmpty() ? null : recipients;
	}

	public boolean HasFocus()
	{
		return TxtRecipients.hasFocus();
	}

	/**
	 * True when the panel has at least one recipient.
	 */
	public boolean IsValid()
	{
		return GetRecipients(false) != null;
	}

	public void SetMailManager(MBMailManager mailManager)
	{
		MailManager = mailManager;
	}
}
