package com.garvilia.talon.tims.shared.data;

/**
 * Links an address to an incident (a TIMS incident, or a CAD call as its location).
 */
public class IncidentAddressLink extends BaseDataObject
{
	public int IncidentID;
	public int AddressNumber;
}
