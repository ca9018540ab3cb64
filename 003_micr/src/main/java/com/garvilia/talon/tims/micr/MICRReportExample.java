package com.garvilia.talon.tims.micr;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;

import java.util.Arrays;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Does the records server's part of a MICR run: builds three incident reports of agency ORI (one
 * that passes, one that fails validation, one with no MICR offense), adds them to a fixed-width
 * report and then to XML submissions, adds a no-crime record to each, and prints what every call
 * returned and wrote. Arguments: the output directory, then the program directory (prog).
 */
public class MICRReportExample
{
	static final String ORI = "MI9999900";
	static final String START_DATE = "03/01/2024";
	static final String END_DATE = "03/31/2024";

	public static void main(String[] args)
	{
		DIRCMDS outDir = new DIRCMDS(args[0], null);
		SYSACCESS sys = new SYSACCESS(new DIRCMDS(args.length > 1 ? args[1] : "prog", null), "micr.ini");
		MCONTROL mc = new MCONTROL(new MCLANG(sys, false), null, null);
		for (boolean xml : new boolean[] {false, true})
		{
			System.out.println(xml ? "XML mode, with HTML summaries:" : "Fixed-width mode:");
			MICRReport report = NewReport(outDir, xml ? "micrdata_%StartDate%_%EndDate%_%Date%" : "micr_%StartDate%_%EndDate%", xml, mc);
			IncidentReport valid = ValidReport();
			IncidentReport validCopy = ValidReport();
			Add(report, "valid", valid, validCopy);
			Add(report, "valid again", valid, validCopy);
			Add(report, "invalid", InvalidReport(), InvalidReport());
			Add(report, "no MICR offense", NonMICRReport(), NonMICRReport());
			System.out.println("  no-crime record: " + report.GenerateNoCriminalRecord("3301", ORI, "") + " " + report.GetXMLFileNames());
		}
		System.out.println("Output directory " + outDir.GetDirPath() + ":");
		String[] names = outDir.ListFiles("*", "example output");
		Arrays.sort(names);
		for (String name : names)
			System.out.println("  " + name);
	}

	/**
	 * A report over the lists of agency ORI in the program's micr directory, with the list map
	 * the records database gives for it.
	 */
	static MICRReport NewReport(DIRCMDS outDir, String outputName, boolean xml, MCONTROL mc)
	{
		DIRCMDS lists = new DIRCMDS(mc.GetSys().GetProgDir().GetFilePath("micr/TIMSLists/" + ORI), mc);
		HashMap<String, HashMap<String, String>> listMap = new HashMap<String, HashMap<String, String>>();
		for (String line : STRUTIL.GetLines(lists.ReadFile("listmap.json", "MICR list map")))
		{
			if (!STRUTIL.IsStringSet(line, true))
				continue;
			HashMap<String, String> info = new HashMap<String, String>((JSONObject) JSONValue.parse(line));
			listMap.put(info.remove("ListName"), info);
		}
		return new MICRReport(new MBCLIENT(), ORI, "", "micr", outDir, outputName, mc, listMap, new AMCLIENT(lists.GetDirPath()), START_DATE,
			END_DATE, xml, "TEST", true, false, xml);
	}

	/**
	 * Adds the report; the copy stands for the records server's own copy of the incident, whose
	 * MICR status and edit code AddToReport updates.
	 */
	private static void Add(MICRReport report, String what, IncidentReport inc, IncidentReport copy)
	{
		Incident row = copy.GetIncident();
		String result = report.AddToReport(inc, row, copy, null);
		System.out.println("  " + what + " incident " + row.IncidentNumber + ": " + result + ", status now \"" + row.NIBRStatusCode
			+ "\", edit code \"" + row.NIBREditCode + "\"");
		if (!report.GetXMLFileNames().isEmpty())
			System.out.println("    XML incident number " + report.GetIncidentNumberForXML() + ": " + report.GetXMLFileNames());
	}

	/**
	 * An aggravated assault (13002) and a forcible-entry burglary (22001) in one hotel room, one
	 * victim and one offender on both, a stolen bicycle on the burglary; it meets every rule
	 * shipped in prog/micr.
	 */
	static IncidentReport ValidReport()
	{
		Incident inc = new Incident();
		inc.IncidentID = 1001;
		inc.ORI = ORI;
		inc.IncidentNumber = "24000123-1";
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
		for (Offense offense : new Offense[] {assault, burglary})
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
		report.GetIncident().IncidentNumber = "24000124-1";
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
		report.GetIncident().IncidentNumber = "24000125-1";
		report.DataList.removeIf(record -> !(record instanceof Address));
		AddOffense(report, 1, "");
		return report;
	}

	static Offense AddOffense(IncidentReport report, int offenseID, String micrCode)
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

	static Person NewPerson(int nameID, String lastName, String firstName, String dob, String sex)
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

	static VictimDetail NewVictimDetail(Person victim)
	{
		VictimDetail detail = new VictimDetail();
		detail.NameID = victim.NameID;
		detail.Type = "I";
		detail.ResidentStatus = "R";
		return detail;
	}

	static Involvement AddInvolvement(IncidentReport report, String roleCode, Person person, Offense offense)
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
