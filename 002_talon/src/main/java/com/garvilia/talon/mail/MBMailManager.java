package com.garvilia.talon.mail;

import com.garvilia.ctcbridge.MBCLIENTI;
import com.garvilia.mbridge.mail.MBMAILADDRESSSET;
import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.util.STRINGCOLLECTION;

/**
 * The client's mail on the message bridge: its address book, and sending through the bridge's
 * client.
 */
public class MBMailManager
{
	private AddressBookManager AddressBook = new AddressBookManager();
	private MBCLIENTI MBClient;

	public MBMailManager(MBCLIENTI mbClient)
	{
		MBClient = mbClient;
	}

	public AddressBookManager GetAddressBookManager()
	{
		return AddressBook;
	}

	/**
	 * Hands the mail to the bridge; false when it was not taken, with what went wrong in errors.
	 */
	public boolean SendMail(MBMAILENVELOPE envelope, STRINGCOLLECTION errors)
	{
		if (MBClient != null)
			return MBClient.SendMail(envelope, errors);
		errors.AddItem("No message bridge client to send the mail through");
		return false;
	}

	/**
	 * The address book: the addresses of the bridge's users, which recipient panels may add
	 * special addresses to.
	 */
	public static class AddressBookManager
	{
		private MBMAILADDRESSSET UserAddresses = new MBMAILADDRESSSET();

		public MBMAILADDRESSSET GetUserAddresses()
		{
			return UserAddresses;
		}
	}
}
