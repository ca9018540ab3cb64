package com.garvilia.talon.tims.shared.data;

/**
 * A person on a CAD call (caller, victim or another role). AddressNumber names the person's
 * address record; TIMSNameID the TIMS name record the person was matched to or added as.
 */
public class CADIncidentPerson extends BaseDataObject
{
	public int IncidentID;
	public int TIMSNameID;
	public int AddressNumber;
	public String Role = "";
	public String LastName = "";
	public String FirstName = "";
	public String MiddleName = "";
	public String Suffix = "";
	public String Race = "";
	public String Sex = "";
	public String DOB = "";
	public String ContactNumber = "";
	public String OLN = "";
	public String OLN_State = "";
	public String Height = "";
	public String Weight = "";

	private Address AddressData;

	public Address GetAddress()
	{
		return AddressData;
	}

	public void SetAddress(Address address)
	{
		AddressData = address;
	}

	/**
	 * The role alone is no data: a new caller or victim carries its role before anything is
	 * entered.
	 */
	public boolean HasData()
	{
		return HasDataExcept("Role");
	}
}
