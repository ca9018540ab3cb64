package com.garvilia.talon.tims.shared.data;

/**
 * A unit (resource) on a CAD call: its status on the call and the times it was dispatched, arrived
 * and cleared. The call's type, priority and location are copied in for the unit lists.
 */
public class CADIncidentResourceLink extends BaseDataObject
{
	public int IncidentID;
	public int ResourceID;
	public int Officer1ID;
	public int Officer2ID;
	public String IncidentNumber = "";
	public String IncidentType = "";
	public String Priority = "";
	public String ResourceNumber = "";
	public String Agency = "";
	public String District = "";
	public String StatusCode = "";
	public String StatusDate = "";
	public String StatusTime = "";
	public String DispatchTime = "";
	public String ArrivalTime = "";
	public String ClearTime = "";
	public String PrimaryFlag = "";
	public String Comments = "";
	public String JurisCode = "";
	public String GenerateRMSNumber = "";
	public String DefaultRMSStatus = "";
	public String PrimaryAgency = "";
	public String UseSupervisorReview = "";
	public String RMSIncidentNumber = "";
	public String ResourceAgencyORI = "";
	public String LastUpdated = "";
	public String Alarm = "";
	public String TimerMinutes_LE = "";
	public String TimerMinutes_Fire = "";
	public String TimerMinutes_EMS = "";
	public String TimerMinutes_Rescue = "";
	public String StreetNumber = "";
	public String StreetName = "";
	public String Apartment = "";
	public String City = "";
	public String StateCode = "";
	public String PostalCode = "";
}
