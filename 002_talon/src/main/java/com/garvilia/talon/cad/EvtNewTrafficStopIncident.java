/*
 * Carries a traffic-stop incident to be created: the stop location, types and comments, plus the
 * stopped vehicle's plate details, colour, make and model, all as plain strings.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtNewTrafficStopIncident extends EvtBaseEvent
{
	public EvtNewTrafficStopIncident(MCTRACE mc)
	{
		super(EvtNewTrafficStopIncident.class.getSimpleName(), mc);
	}
	
	public String Address;

	public String IncidentType;

	public String IncidentType2;

	public String Comments;
	
	public String Location;
	
	public String Plate;
	
	public String PlateState;
	
	public String PlateType;
	
	public String PlateYear;
	
	public String VehicleColor;
	
	public String VehicleMake;

	public String VehicleModel;
}
