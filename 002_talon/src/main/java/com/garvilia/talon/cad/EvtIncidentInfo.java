/*
 * Carries one incident's details as plain public fields: status, type, location, complainant,
 * call-taking and unit times, and up to ten numbered units plus a primary unit. XML fragments for
 * comments, vehicles and people are held next to the plain strings. Callers set and read the
 * fields directly, and nothing here checks or links them.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;

import java.util.List;

public class EvtIncidentInfo extends EvtBaseEvent
{
	public EvtIncidentInfo(MCTRACE mc)
	{
		super(EvtIncidentInfo.class.getSimpleName(), mc);
	}
	
	public String IncidentNumber;
	
	//Incident Information
	public String Comments;
	public String IncidentStatus;
	public String IncidentType;
	public String ModifyingCircumstances;
	public String ReportNumber;
	/**
	 * Raw list whose element type this class does not fix, so readers must cast each entry.
	 */
	public List AdditionalData;
	
	public String MessageText;
	
	//Incident Location(s)
	public String Address;
	public String Address_Description;
	public String Apartment;
	public String Area;
	public String Beat;
	public String Building;
	public String BusinessName;
	public String City;
	public String CrossStreet1;
	public String CrossStreet2;
	public String Location;
	
	//Additional Info
	public String Map;
	public String Premise;
	public String PremiseFlags;
	public String Sector;
	public String Signal;
	public String Subsector;
	
	public String CallerAlternatePhone;
	
	
	//Complainant's Info
	public String ComplainantsAddress;
	public String ComplainantsAddress_Building;
	public String ComplainantsAddress_CrossStreets;
	public String ComplainantsAddress_Description;
	public String ComplainantsName;
	public String ComplainantsPhone;
	
	
	//Call Taking Info
	public String Priority;
	public String SpecialComment;
	public String TimeCallReceived;
	public String TimeALI;
	
	
	//Assigned units
	public String PrimaryUnit;
	public String Unit01;
	public String Unit02;
	public String Unit03;
	public String Unit04;
	public String Unit05;
	public String Unit06;
	public String Unit07;
	public String Unit08;
	public String Unit09;
	public String Unit10;
	public String UnitsAssigned;
	
	
	public String InProgress;
	public String SeeComplainant;
	public String TimeComplete;
	public String TimeDispatched;
	public String TimeEnroute;
	public String TimeDepart;
	public String TimeDestination;
	public String TimeOnscene;
	public String TimeReceived;
	public String TimeShipped;
	public String TimeTransmitted;
	public String Weapons;
	
	/**
	 * Stays false unless a caller sets it to mark this data as an update.
	 */
	public boolean IsUpdate = false;
	
	//XML properties
	public XMLPROPERTY CommentsXml;
	public XMLPROPERTY InvolvedVehiclesXml;
	public XMLPROPERTY InvolvedPeopleXml;

	// statuses for assigned/pending/closed incidents
	public static final String STATUS_ASSIGNED = "Assigned";
	public static final String STATUS_PENDING = "Pending";
	public static final String STATUS_CLOSED = "Closed";

	public String toString()
	{
		// Reports only whether Address is present, not its value, as in ": (X) Address?(true)"; an
		// unset incident number prints as null.
		return (super.toString() + ": (" + IncidentNumber + ") Address?(" + (Address != null) + ")");
	}
}
