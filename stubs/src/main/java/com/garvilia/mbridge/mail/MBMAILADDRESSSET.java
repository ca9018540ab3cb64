// Stand-in for the message bridge's library (not part of this code): a set of mail addresses of
// the bridge's address book.
package com.garvilia.mbridge.mail;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Addresses by code: each with its type, name, description and the data it carries.
 */
public class MBMAILADDRESSSET
{
	private final Map<String, String[]> Addresses = new LinkedHashMap<String, String[]>();

	/**
	 * Adds the address, or replaces the one with that code.
	 */
	public void SetAddress(String type, String code, String name, String description, String otherData)
	{
		Addresses.put(code, new String[] {type, code, name, description, otherData});
	}
}
