/*
 * Builds the mail window: a recipient panel, a subject field and a scrolled text area, with Send
 * and Cancel buttons. The panel's class comes from a setting, and the plain To panel is used when
 * the setting is empty or names something that is not a recipient panel. On Send, the fields fill
 * a bridge envelope that the mail manager sends.
 */
package com.garvilia.talon.mail;

import com.garvilia.mbridge.domain.mail.MBMAILI;
import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;

import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The mail window: the recipient panel that the setting MailRecipientPanelManager names (the
 * plain To field without it), a subject and a text. Send hands the mail to the message bridge;
 * the window stays open while the panel has no recipient or the bridge refuses the mail.
 */
public class DlgSendMail extends JDIALOG
{
	private MCONTROL MCtrl;
	private MBMailManager MailManager;
	private TVMailRecipientPanelManager Recipients;
	private JTextField TxtSubject = new JTextField(30);
	private JTextArea TxtBody = new JTextArea(8, 40);

	public DlgSendMail(TalonClientController clientController, MBMailManager mailManager)
	{
		super(clientController.GetWin(), "Send Mail", false, clientController.GetMC());
		MCtrl = clientController.GetMC();
		MailManager = mailManager;
		Recipients = CreateRecipientPanel(clientController);
		// The panel is given the same manager the dialog sends through.
		Recipients.SetMailManager(mailManager);

		JCONTAINER top = GetJTop();
		Recipients.AddControls(top);
		top.NextLine();
		top.AddLabel("Subject: ");
		top.Add(TxtSubject);
		top.NextLine();
		// This format applies to the text area added next, so it spans the row and fills both
		// ways.
		top.Format(JCONTAINER.SPAN | JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		top.AddInScrollPane(TxtBody);
		AddButtons("Send", "Cancel");
	}

	/**
	 * The class name is trimmed before the class is created. A result that is null or not a
	 * recipient panel is traced, and the plain panel takes its place.
	 */
	private TVMailRecipientPanelManager CreateRecipientPanel(TalonClientController clientController)
	{
		String className = MC.GetSys().GetParameter("MailRecipientPanelManager", "");
		if (STRUTIL.IsStringSet(className, true))
		{
			Object panel = TalonTools.CreateSimpleTalonClass(className.trim(), clientController, null);
			if (panel instanceof TVMailRecipientPanelManager)
				return (TVMailRecipientPanelManager) panel;
			MC.TraceError("DlgSendMail: ( " + className + " ) is no recipient panel; the plain one is used.");
		}
		return new TVMailRecipientPanelManager("TVMailRecipientPanelManager", MC);
	}

	protected void BtnOK()
	{
		// Checked before any envelope is built. IsValid is false when the panel yields no
		// recipient, and the window then stays open.
		if (!Recipients.IsValid())
		{
			MCtrl.Alert("Please enter whom the mail is for.");
			return;
		}
		MBMAILENVELOPE envelope = new MBMAILENVELOPE(null, MC);
		MBMAILI mail = envelope.getMail(true);
		mail.getHeader().setSubject(TxtSubject.getText());
		mail.setBody(TxtBody.getText());
		// The IsValid check above is what guards this call, since the plain panel returns null
		// rather than an empty list when it has no recipients.
		mail.getAllRecipients().addAll(Recipients.GetRecipients(false));
		STRINGCOLLECTION errors = new STRINGCOLLECTION(MC);
		// Only a mail the manager accepts closes the window through super.BtnOK. A refusal shows
		// the manager's error lines and leaves the typed text in place.
		if (MailManager.SendMail(envelope, errors))
		{
			MC.Trace("DlgSendMail: mail ( " + TxtSubject.getText() + " ) sent");
			super.BtnOK();
		}
		else
			MCtrl.Alert("The mail was not sent:\n" + errors.GetListing("\n", false));
	}
}
