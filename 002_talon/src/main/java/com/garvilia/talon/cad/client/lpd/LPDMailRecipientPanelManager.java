/*
 * Mail recipient panel that adds three console number fields and an All Consoles checkbox beside
 * the normal To field. For the To list, GetRecipients validates each console field, pads accepted
 * numbers to two digits and adds one extra recipient carrying the site code, the console list and
 * the all-consoles flag. IsValid calls GetRecipients to learn whether anything was addressed, and
 * turns the To field red when nothing was, unless a console field was flagged bad. Subclasses
 * change the checkbox, the code and whether numbers are required through three protected hooks.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.mbridge.mail.MBMAILADDRESSSET;
import com.garvilia.mbridge.mail.MBMAILRECIPIENT;
import com.garvilia.talon.mail.MBMailManager;
import com.garvilia.talon.mail.TVMailRecipientPanelManager;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class LPDMailRecipientPanelManager extends TVMailRecipientPanelManager
{
	/**
	 * Set by ValidateConsoleNumber when a field is out of range; IsValid clears it before each
	 * check.
	 */
	private boolean InvalidConsoleFlag = false;
	private JTextField[] TxtConsoles = new JTextField[3];
	private JCheckBox ChkAllConsoles = new JCheckBox("All Consoles"); 
	private int MinConsoleNumber;
	private int MaxConsoleNumber;

	public LPDMailRecipientPanelManager( MCTRACE mc )
	{
		super("LPDMailRecipientPanelManager", mc);
		// Inclusive range of accepted console numbers, 1 to 15 unless the site parameters give
		// other values.
		MinConsoleNumber = mc.GetSys().GetParameter("LPDMinimumCADDispatchConsoleNumber", 1);
		MaxConsoleNumber = mc.GetSys().GetParameter("LPDMaximumCADDispatchConsoleNumber", 15);
	}

	/**
	 * Subclasses may override this to leave the box off the panel; it then stays unselected, so no
	 * all-consoles flag is sent.
	 */
	protected void AddAllConsolesCheckbox( JCONTAINER cont )
	{
		cont.Add(ChkAllConsoles);
	}

	public void AddControls( JCONTAINER cont )
	{
		AddToField(cont);
		cont.NextLine();
		AddDispatchers(cont);
	}

	private void AddDispatchers( JCONTAINER cont )
	{
		cont.AddLabel("To Console: ");
		for( int i = 0; i < TxtConsoles.length; i++ )
		{
			TxtConsoles[i] = new JTextField(3);
			cont.Add(TxtConsoles[i]);
			cont.AddLabel("   ");
		}
		AddAllConsolesCheckbox(cont);
	}

	public void Clear()
	{
		for( int i = 0; i < TxtConsoles.length; i++ )
			TxtConsoles[i].setText("");
		ChkAllConsoles.setSelected(false);
		super.Clear();
	}

	protected String getMailRecipientCode()
	{
		return "$LPDDispatch";
	}

	public List GetRecipients( boolean isCC )
	{
		List recipients = super.GetRecipients(isCC);

		// Console recipients are added only for the To list, never for CC.
		if ( !isCC )
		{
			if ( recipients == null )
				recipients = new ArrayList();

			STRINGCOLLECTION consoles = new STRINGCOLLECTION(MC);
			for( int i = 0; i < TxtConsoles.length; i++ )
			{
				String txt = ValidateConsoleNumber(i);
				if (STRUTIL.IsStringSet(txt, true))
					consoles.AddItem(txt);
			}

			// Example: the fields "3", "" and "12" with the box unchecked put consoles 03 and 12
			// in OtherData and leave OtherData2 empty. The box alone, with no consoles, still adds
			// the recipient.
			if ((consoles.GetSize() > 0) || ChkAllConsoles.isSelected())
			{
				MBMAILRECIPIENT recipient = new MBMAILRECIPIENT(null, MC);
				recipient.Code = getMailRecipientCode();
				recipient.OtherData = consoles.GetCommaList();
				recipient.OtherData2 = ChkAllConsoles.isSelected()? "Y" : "";
				recipients.add(recipient);
			}

			// An empty list becomes null, so that callers, IsValid included, can treat null as no
			// recipients.
			if ( recipients.size() == 0 )
				recipients = null;

			return recipients;
		}

		return recipients;
	}

	public boolean HasFocus()
	{
		boolean hasFocus = super.HasFocus();

		if ( !hasFocus )
		{
			for( int i = 0; i < TxtConsoles.length; i++ )
				hasFocus |= TxtConsoles[i].hasFocus();
			return hasFocus;
		}

		return hasFocus;
	}

	protected boolean isNumericConsoleRequired()
	{
		return true;
	}

	public boolean IsValid()
	{
		boolean valid = true;
		InvalidConsoleFlag = false;
		TxtRecipients.setBackground(Color.WHITE);

		// GetRecipients is also called for its side effects: it recolours each console field and
		// may set InvalidConsoleFlag.
		valid &= (GetRecipients(false) != null);

		// When a console field was flagged, the To field stays white, so only the bad console is
		// highlighted.
		if ( !InvalidConsoleFlag )
		{
			Color c = valid? Color.WHITE : Color.RED;
			TxtRecipients.setBackground(c);
		}

		return valid;
	}

	public void SetMailManager( MBMailManager mailManager )
	{
		// The base call must come first, because it sets MailManager, whose address book is read
		// below.
		super.SetMailManager(mailManager);

		// The following is a workaround to put special recipients (e.g. All users) into the recipients list.

		MBMAILADDRESSSET userAddresses = MailManager.GetAddressBookManager().GetUserAddresses();

		String allOnlineUsers = "$AllOnlineMailUsers";
		String allUsers = "$AllUsers";

		userAddresses.SetAddress("?", allOnlineUsers, allOnlineUsers, "All users who are online", "");
		userAddresses.SetAddress("?", allUsers, allUsers, "All users", "");
	}

	private String ValidateConsoleNumber( int i )
	{
		String txt = TxtConsoles[i].getText();
		boolean valid = true;

		// Blank fields pass through as blank and stay white. With numbers required, "7" becomes
		// "07", and "20" is outside the default range, so the field turns red and null is
		// returned.
		if (STRUTIL.IsStringSet(txt, true) && isNumericConsoleRequired())
		{
			int num = CONVERT.StrToInt(txt, -1);
			if ( (num < MinConsoleNumber) || (num > MaxConsoleNumber) )
			{
				valid = false;
				InvalidConsoleFlag = true;
			}
			else
				txt = STRUTIL.Pad(num, 2, '0');
		}

		TxtConsoles[i].setBackground(valid? Color.WHITE : Color.RED);

		if ( !valid )
			txt = null;

		return txt;
	}
}
