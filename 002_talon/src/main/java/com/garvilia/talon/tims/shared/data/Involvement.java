package com.garvilia.talon.tims.shared.data;

/**
 * Links a person to an incident, and usually to one of its offenses, in a role (RoleCode, such as
 * "V" victim, "S" suspect, "A" arrestee, or an agency code that the RoleCode list maps to one of
 * them). The detail that goes with the role is attached as well.
 */
public class Involvement extends BaseDataObject
{
	public String RoleCode = "";

	private Incident IncidentData;
	private Person PersonData;
	private Offense OffenseData;
	private VictimDetail VictimDetailData;
	private OffenderDetail OffenderDetailData;
	private ArrestDetail ArrestDetailData;

	public Incident GetIncident()
	{
		return IncidentData;
	}

	public void SetIncident(Incident incident)
	{
		IncidentData = incident;
	}

	public Person GetPerson()
	{
		return PersonData;
	}

	public void SetPerson(Person person)
	{
		PersonData = person;
	}

	/**
	 * null when the person is not tied to an offense.
	 */
	public Offense GetOffense()
	{
		return OffenseData;
	}

	public void SetOffense(Offense offense)
	{
		OffenseData = offense;
	}

	public VictimDetail GetVictimDetail()
	{
		return VictimDetailData;
	}

	public void SetVictimDetail(VictimDetail detail)
	{
		VictimDetailData = detail;
	}

	public OffenderDetail GetOffenderDetail()
	{
		return OffenderDetailData;
	}

	public void SetOffenderDetail(OffenderDetail detail)
	{
		OffenderDetailData = detail;
	}

	public ArrestDetail GetArrestDetail()
	{
		return ArrestDetailData;
	}

	public void SetArrestDetail(ArrestDetail detail)
	{
		ArrestDetailData = detail;
	}
}
