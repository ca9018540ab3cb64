package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.SCJTEXTFIELD;

/**
 * The street-name and city controls of an address form (IDs prefix + "StreetName" and prefix +
 * "City", so the address's updater fills them). An address of type "I" is an intersection: its
 * street name names both streets (SetAddressType keeps the type of the address shown).
 */
public class StreetNameControlManager
{
	private SCJTEXTFIELD StreetName;
	private SCJTEXTFIELD City;
	private String AddressType = "";

	public StreetNameControlManager(TalonClientController clientController)
	{
	}

	public void AddStreetNameControl(JCONTAINER container, String prefix)
	{
		StreetName = new SCJTEXTFIELD(prefix + "StreetName", null, 24, 60, SCJTEXTFIELD.TYPE_UPPER);
		container.Add(StreetName);
	}

	/**
	 * The city field; editable false makes it show the city only.
	 */
	public void AddCityControl(JCONTAINER container, String prefix, boolean editable)
	{
		City = new SCJTEXTFIELD(prefix + "City", null, 15, 30, SCJTEXTFIELD.TYPE_UPPER);
		City.setEditable(editable);
		container.Add(City);
	}

	/**
	 * Shows the street in the city (a null one leaves the field blank).
	 */
	public void SetStreetName(String streetName, String city)
	{
		if (StreetName != null)
			StreetName.SetValue(streetName);
		SetCity(city);
	}

	/**
	 * Shows an intersection ("MAIN ST & 1ST AVE") as the street name; the city stays.
	 */
	public void SetIntersection(String streets)
	{
		AddressType = "I";
		if (StreetName != null)
			StreetName.SetValue(streets);
	}

	public void SetCity(String city)
	{
		if (City != null)
			City.SetValue(city);
	}

	public void SetAddressType(String typeCode)
	{
		AddressType = typeCode == null ? "" : typeCode;
	}

	public String GetStreetName()
	{
		return StreetName == null ? "" : StreetName.GetValue();
	}

	public String GetCity()
	{
		return City == null ? "" : City.GetValue();
	}
}
