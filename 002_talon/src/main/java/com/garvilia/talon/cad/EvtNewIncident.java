/*
 * Carries the fields entered to create an incident: complainant, location, incident types, plate
 * and an assist device id.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtNewIncident extends EvtBaseEvent
{
	public EvtNewIncident(MCTRACE mc)
	{
		super(EvtNewIncident.class.getSimpleName(), mc);
	}
	
	public String Address;

	public String Apartment;

	public String AssistDeviceId;
	
	public String Building;
	
	public String City;
	
	public String Comments;
	
	public String ComplainantsName;
	
	public String ComplainantsPhone;
	
	public String IncidentNumber;
	
	public String IncidentType;

	public String IncidentType2;
	
	public String Location;
	
	public String Plate;

	public String toString()
	{
		// Only the complainant name is appended, and an unset name prints as null.
		return (super.toString() + " Complainant ( " + ComplainantsName + " )");
	}
}
