/*
 * Carries edits to an existing incident, identified by IncidentNumber: types, address parts, a
 * comments string and six separate comment lines.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtUpdateIncident extends EvtBaseEvent
{
	public EvtUpdateIncident(MCTRACE mc)
	{
		super(EvtUpdateIncident.class.getSimpleName(), mc);
	}
	
	public String IncidentNumber;

	public String IncidentType;

	public String IncidentType2;
	
	public String Comments;

	public String Address;

	public String Building;

	public String Apartment;

	public String City;
	
	public String Comment1;
	
	public String Comment2;
	
	public String Comment3;
	
	public String Comment4;
	
	public String Comment5;
	
	public String Comment6;
	
	public String toString()
	{
		// Only the incident number is appended, and an unset number prints as null.
		return (super.toString() + " # (" + IncidentNumber + ")");
	}
}
