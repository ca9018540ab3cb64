package com.garvilia.talon.tims.shared.data;

/**
 * Links an address to a name (person).
 */
public class NameAddressLink extends BaseDataObject
{
	public int NameID;
	public int AddressNumber;
}
