package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.VictimDetail;

/**
 * Incident reports for the MICR tests, made to the rules and lists shipped in prog/micr for the
 * agency ORI: an aggravated assault (13002) and a forcible-entry burglary (22001) in one hotel room,
 * one victim and one offender on both, a stolen bicycle on the burglary.
 */
class SampleReports
{
	static final String ORI = "MI9999900";

	/**
	 * Meets every rule.
	 */
	static IncidentReport ValidReport()
	{
		Incident inc = new Incident();
		inc.IncidentID = 1001;
		inc.ORI = ORI;
		inc.IncidentNumber = "24-000123";
		inc.County = "33";
		inc.FromDate = "03/14/2024";
		inc.FromTime = "23:15";
		inc.ReportDate = "03/15/2024";
		IncidentReport report = new IncidentReport(inc);

		Offense assault = AddOffense(report, 1, "13002");
		assault.WeaponType = "40";
		Offense burglary = AddOffense(report, 2, "22001");
		burglary.PremisesEnteredCount = "1";

		Person victim = NewPerson(11, "Doe", "Jane", "05/02/1990", "F");
		Person offender = NewPerson(12, "Roe", "John", "11/20/1985", "M");

		VictimDetail assaulted = NewVictimDetail(victim);
		assaulted.InjuryType = "M";
		assaulted.Circumstance = "01";
		assaulted.OffenderRelatedID1 = offender.NameID;
		assaulted.OffenderRelationship1 = "24";
		AddInvolvement(report, "V", victim, assault).SetVictimDetail(assaulted);
		AddInvolvement(report, "V", victim, burglary).SetVictimDetail(NewVictimDetail(victim));
		for (Offense offense : new Offense[] { assault, burglary })
		{
			OffenderDetail detail = new OffenderDetail();
			detail.NameID = offender.NameID;
			detail.OffenderSeqNumber = "1";
			AddInvolvement(report, "S", offender, offense).SetOffenderDetail(detail);
		}

		Property bicycle = new Property();
		bicycle.PropertyID = 31;
		bicycle.OffenseID = "2";
		bicycle.ItemNumber = 1;
		bicycle.ToNIBRSFlag = "Y";
		bicycle.PropertyLossType = "7";
		bicycle.PropertyClass = "04";
		bicycle.PropertyValue = "350";
		report.DataList.add(bicycle);

		Address location = new Address();
		location.AddressNumber = 41;
		location.StreetNumber = "100";
		location.StreetName = "Main St";
		location.City = "Lansing";
		location.StateCode = "MI";
		report.DataList.add(location);
		return report;
	}

	/**
	 * The valid report with the assault's location type left out, an occurrence date that is no
	 * date, and no victim on the burglary.
	 */
	static IncidentReport InvalidReport()
	{
		IncidentReport report = ValidReport();
		report.GetOffense(1).LocationType = "";
		report.GetIncident().FromDate = "02/30/2024";
		report.DataList.removeAll(report.GetInvolvements(report.GetOffense(2), "V"));
		return report;
	}

	/**
	 * An incident whose only offense has no MICR code.
	 */
	static IncidentReport NonMICRReport()
	{
		IncidentReport report = ValidReport();
		report.DataList.removeIf(record -> !(record instanceof Address));
		AddOffense(report, 1, "");
		return report;
	}

	private static Offense AddOffense(IncidentReport report, int offenseID, String micrCode)
	{
		Offense offense = new Offense();
		offense.OffenseID = offenseID;
		offense.MICRCode = micrCode;
		offense.LocationType = "14";
		offense.AttemptCode = "C";
		offense.UsedCode1 = "N";
		offense.BiasCode = "88";
		report.DataList.add(offense);
		return offense;
	}

	private static Person NewPerson(int nameID, String lastName, String firstName, String dob, String sex)
	{
		Person person = new Person();
		person.NameID = nameID;
		person.LastName = lastName;
		person.FirstName = firstName;
		person.DOB = dob;
		person.Race = "W";
		person.Sex = sex;
		person.Ethnicity = "N";
		return person;
	}

	private static VictimDetail NewVictimDetail(Person victim)
	{
		VictimDetail detail = new VictimDetail();
		detail.NameID = victim.NameID;
		detail.Type = "I";
		detail.ResidentStatus = "R";
		return detail;
	}

	private static Involvement AddInvolvement(IncidentReport report, String roleCode, Person person, Offense offense)
	{
		Involvement inv = new Involvement();
		inv.RoleCode = roleCode;
		inv.SetIncident(report.GetIncident());
		inv.SetPerson(person);
		inv.SetOffense(offense);
		report.DataList.add(inv);
		return inv;
	}
}
