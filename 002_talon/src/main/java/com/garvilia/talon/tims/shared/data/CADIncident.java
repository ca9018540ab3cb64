package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.STRUTIL;

import java.util.List;

/**
 * A CAD call for service. IncidentID is its CID ID and IncidentNumber the number the records
 * server gave it ("YY" and six digits). Dates are "MM/DD/YYYY" and times "HH:MM". Its location
 * (an Address with its IncidentAddressLink), notes, persons, units (resource links) and their
 * history are embedded. DetailsNeeded asks a dialog to fetch those first.
 */
public class CADIncident extends BaseDataObject
{
	public int IncidentID;
	public int OfficerID;
	public int DispatcherID;
	public boolean DetailsNeeded = true;
	public String IncidentNumber = "";
	public String ORI = "";
	public String County = "";
	public String City_Township = "";
	public String CallDate = "";
	public String CallTime = "";
	public String StatusDate = "";
	public String StatusCode = "";
	public String Priority = "";
	public String IncidentType = "";
	public String Description = "";
	public String CallSource = "";
	public String InProgressFlag = "";
	public String UnitID = "";
	public String ReportTime = "";
	public String DispatchTime = "";
	public String ArrivalTime = "";
	public String ClearTime = "";
	public String OffenseCode = "";
	public String OffenseDesc = "";
	public String RMSIncidentNumber = "";
	public String TIMSStatus = "";
	public String CallerContactNumber = "";
	public String ClosestIntersection = "";
	public String TowingRemark = "";
	public String TowingCompany = "";

	public int GetCIDID()
	{
		return IncidentID;
	}

	public void SetCIDID(int id)
	{
		IncidentID = id;
	}

	/**
	 * True when the call belongs to an agency other than ori: its agency ORI, or else its ORI,
	 * is set and differs.
	 */
	public boolean IsOtherAgency(String ori)
	{
		String agency = STRUTIL.IsStringSet(GetAgencyORI()) ? GetAgencyORI() : ORI;
		return STRUTIL.IsStringSet(agency) && !agency.equalsIgnoreCase(STRUTIL.NotNull(ori));
	}

	public Address GetLocation()
	{
		return (Address) GetFirstEmbedded(Address.class);
	}

	public IncidentAddressLink GetAddressLink()
	{
		return (IncidentAddressLink) GetFirstEmbedded(IncidentAddressLink.class);
	}

	public CADIncidentNarrative GetNarrative()
	{
		return (CADIncidentNarrative) GetFirstEmbedded(CADIncidentNarrative.class);
	}

	public CADIncidentPerson GetCaller()
	{
		return GetPersonInRole("Caller");
	}

	public CADIncidentPerson GetVictim()
	{
		return GetPersonInRole("Victim");
	}

	public List GetPersons()
	{
		return GetEmbeddedDataObjectList(CADIncidentPerson.class);
	}

	public List GetCurrentResourceList()
	{
		return GetEmbeddedDataObjectList(CADIncidentResourceLink.class);
	}

	public List GetResourceHistoryList()
	{
		return GetEmbeddedDataObjectList(CADIncidentResourceHistory.class);
	}

	/**
	 * Puts the link in place of the call's link of the same unit, or adds it.
	 */
	public void UpdateCurrentResource(CADIncidentResourceLink link)
	{
		List links = GetCurrentResourceList();
		for (int i = 0; i < links.size(); i++)
		{
			CADIncidentResourceLink old = (CADIncidentResourceLink) links.get(i);
			if (old == link || old.ResourceNumber.equalsIgnoreCase(link.ResourceNumber))
			{
				links.set(i, link);
				return;
			}
		}
		links.add(link);
	}

	private CADIncidentPerson GetPersonInRole(String role)
	{
		for (Object person : GetPersons())
			if (((CADIncidentPerson) person).Role.equalsIgnoreCase(role))
				return (CADIncidentPerson) person;
		return null;
	}
}
