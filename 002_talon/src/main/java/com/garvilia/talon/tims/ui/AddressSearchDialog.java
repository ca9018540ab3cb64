package com.garvilia.talon.tims.ui;

/**
 * Finds stored addresses (of earlier calls and persons) by their street, place and city; the
 * chosen one is the dialog's Address.
 */
public class AddressSearchDialog extends BaseSearchDialog
{
	public AddressSearchDialog()
	{
		super("Address Search", "AddressSearchDialog", 1,
			new String[] { "StreetNumber", "StreetName", "Apartment", "CrossStreetName", "CommonName", "City", "StateCode", "PostalCode" },
			new String[] { "Number", "Street", "Apt", "Cross Street", "Common Name", "City", "State", "Zip" });
	}
}
