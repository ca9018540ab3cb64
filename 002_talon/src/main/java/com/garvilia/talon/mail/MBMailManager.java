package com.garvilia.talon.mail;

import com.garvilia.mbridge.mail.MBMAILADDRESSSET;

/**
 * The client's mail on the message bridge: its address book.
 */
public class MBMailManager
{
	private AddressBookManager AddressBook = new AddressBookManager();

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
