package com.garvilia.talon.mail;

import com.garvilia.mbridge.mail.MBMAILADDRESSSET;
import com.garvilia.util.MCTRACE;

/**
 * The client's mail on the message bridge: its address book.
 */
public class MBMailManager
{
	private AddressBookManager AddressBook = new AddressBookManager();
	private MCTRACE MC;

	public MBMailManager(MCTRACE mc)
	{
		MC = mc;
	}

	public AddressBookManager GetAddressBookManager()
	{
		return AddressBook;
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
