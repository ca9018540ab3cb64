package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

/**
 * A person (name record). NameID is its CID ID. DOB is "MM/DD/YYYY"; Age is the stored age, used
 * when there is no valid DOB, and -1 when unknown. A person found by a search carries its
 * addresses (the primary residence first) and contact methods embedded.
 */
public class Person extends BaseDataObject
{
	public int NameID;
	public String LastName = "";
	public String FirstName = "";
	public String MiddleName = "";
	public String Suffix = "";
	public String DOB = "";
	public int Age = -1;
	public String Race = "";
	public String Sex = "";
	public String Ethnicity = "";
	public String OLN = "";
	public String OLN_State = "";
	public String Height_Min = "";
	public String Height_Max = "";
	public String Weight_Min = "";
	public String Weight_Max = "";

	public int GetCIDID()
	{
		return NameID;
	}

	public void SetCIDID(int id)
	{
		NameID = id;
	}

	public Address GetPrimaryResidence()
	{
		return (Address) GetFirstEmbedded(Address.class);
	}

	/**
	 * The first contact method of type "Phone", or null.
	 */
	public ContactMethod GetPrimaryPhone()
	{
		for (Object method : GetEmbeddedDataObjectList(ContactMethod.class))
			if (((ContactMethod) method).MethodType.equalsIgnoreCase("Phone"))
				return (ContactMethod) method;
		return null;
	}

	/**
	 * Whole years from DOB to the given date ("MM/DD/YYYY"); the stored Age when DOB is not a
	 * valid date. A date that is not valid counts as today. mc may be null.
	 */
	public int GetAge(String date, MCTRACE mc)
	{
		DATE birth = new DATE(DOB);
		if (!birth.IsValid())
			return Age;
		DATE at = new DATE(date);
		if (!at.IsValid())
		{
			if (mc != null)
				mc.Trace("Person.GetAge() date not valid: " + date + ". Age taken at today.");
			at = new DATE();
		}
		int age = at.GetYear() - birth.GetYear();
		if (at.GetMonth() < birth.GetMonth() || (at.GetMonth() == birth.GetMonth() && at.GetDay() < birth.GetDay()))
			age--;
		return age;
	}

	/**
	 * The age today, as GetAge gives it.
	 */
	public int GetAgeInt()
	{
		return GetAge(null, null);
	}

	/**
	 * First, middle, last name and suffix, the set ones joined by single spaces.
	 */
	public String GetFullName()
	{
		StringBuffer buf = new StringBuffer();
		String[] parts = { FirstName, MiddleName, LastName, Suffix };
		for (int i = 0; i < parts.length; i++)
		{
			if (STRUTIL.IsStringSet(parts[i], true))
			{
				if (buf.length() > 0)
					buf.append(' ');
				buf.append(parts[i].trim());
			}
		}
		return buf.toString();
	}
}
