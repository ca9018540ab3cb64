package com.garvilia.talon.tims.shared.data;

/**
 * Base of the TIMS data objects. A record stored in the records database (CID) has a positive CID
 * ID; 0 means not stored yet.
 */
public class BaseDataObject
{
	public int ID;

	/**
	 * Classes whose key has its own field (Person.NameID, Address.AddressNumber, ...) override
	 * this and SetCIDID to read and write that field.
	 */
	public int GetCIDID()
	{
		return ID;
	}

	public void SetCIDID(int id)
	{
		ID = id;
	}

	public boolean IsInCID()
	{
		return GetCIDID() > 0;
	}
}
