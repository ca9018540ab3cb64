package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.STRUTIL;

/**
 * An address record. AddressNumber is its CID ID. As an incident location, SituationID names the
 * incident situation it belongs to (0: the main incident).
 */
public class Address extends BaseDataObject
{
	public int AddressNumber;
	public int SituationID;
	public String TypeCode = "";
	public String StreetPrefix = "";
	public String StreetNumber = "";
	public String StreetName = "";
	public String StreetDirection = "";
	public String CrossStreetName = "";
	public String Apartment = "";
	public String CommonName = "";
	public String City = "";
	public String StateCode = "";
	public String PostalCode = "";
	public String GeoLatitude = "";
	public String GeoLongitude = "";

	public int GetCIDID()
	{
		return AddressNumber;
	}

	public void SetCIDID(int id)
	{
		AddressNumber = id;
	}

	/**
	 * One line such as "12 Main St/Oak Ave 4B (City Hall), Lansing, MI 48901"; unset parts and
	 * their separators are left out.
	 */
	public String GetFullAddress()
	{
		StringBuffer buf = new StringBuffer();
		if (STRUTIL.IsStringSet(StreetNumber, true))
			buf.append(StreetNumber);
		if (STRUTIL.IsStringSet(StreetName, true))
			buf.append(" " + StreetName);
		if (STRUTIL.IsStringSet(CrossStreetName, true))
			buf.append("/" + CrossStreetName);
		if (STRUTIL.IsStringSet(Apartment, true))
			buf.append(" " + Apartment);
		if (STRUTIL.IsStringSet(CommonName, true))
			buf.append(" (" + CommonName + ")");
		if (STRUTIL.IsStringSet(City, true))
			buf.append(", " + City);
		if (STRUTIL.IsStringSet(StateCode, true))
			buf.append(", " + StateCode);
		if (STRUTIL.IsStringSet(PostalCode, true))
			buf.append(" " + PostalCode);
		return buf.toString().trim();
	}
}
