package com.garvilia.talon.tims.shared.data;

import java.util.List;

/**
 * A unit (resource) that calls are dispatched to. Flags are "Y" or "N"; TimerActiveFlag is "Y"
 * while the unit's timer runs and "E" once it expired. Its links to open calls are embedded, the
 * most recently changed first, and so is its history. The MDC flag marks a unit edited from its
 * own mobile terminal; it is not stored.
 */
public class CADResource extends BaseDataObject
{
	public int Officer1ID;
	public int Officer2ID;
	public int TimerMinutes;
	public String ResourceNumber = "";
	public String ORI = "";
	public String Agency = "";
	public String District = "";
	public String ResourceType = "";
	public String StatusCode = "";
	public String Description = "";
	public String ActiveFlag = "";
	public String AvailableForCallsFlag = "";
	public String ShowOnStatusFlag = "";
	public String MakeAvailableOnLogonFlag = "";
	public String EnrouteAsDispatchFlag = "";
	public String TimerActiveFlag = "";
	public String TimerStartTime = "";
	public String JurisCode = "";
	public String GenerateRMSNumber = "";
	public String DefaultRMSStatus = "";
	public String PrimaryAgency = "";
	public String UseSupervisorReview = "";

	private boolean MDCActive;

	public List GetIncidentLinks()
	{
		return GetEmbeddedDataObjectList(CADIncidentResourceLink.class);
	}

	/**
	 * The most recently changed link, or null.
	 */
	public CADIncidentResourceLink GetCurrentIncidentLink()
	{
		return (CADIncidentResourceLink) GetFirstEmbedded(CADIncidentResourceLink.class);
	}

	public CADIncidentResourceLink GetIncidentLink(int incidentID)
	{
		for (Object link : GetIncidentLinks())
			if (((CADIncidentResourceLink) link).IncidentID == incidentID)
				return (CADIncidentResourceLink) link;
		return null;
	}

	public List GetResourceHistoryList()
	{
		return GetEmbeddedDataObjectList(CADIncidentResourceHistory.class);
	}

	public boolean isMDCActive()
	{
		return MDCActive;
	}

	public void SetMDCActive(boolean active)
	{
		MDCActive = active;
	}
}
