/*
 * Runs MICRValidator end to end over reports from MICRReportExample, with every test working on
 * its own copy of the prog tree in a temporary folder. Before each test CopyProg copies the tree
 * and builds the settings and tracer from micr.ini there. NewValidator reads the agency's
 * listmap.json into a map keyed by list name and builds a validator that reads its lists from the
 * agency directory through AMCLIENT. The tests compare the error lines flattened by Errors, the
 * full error messages, and the list files the validator writes in server mode.
 */
package com.garvilia.talon.tims.micr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Validates the example's reports (MICRReportExample) against the rules and lists shipped in prog/
 * (a copy of it, as the tracer writes its log there and server mode writes the lists it fetches).
 */
class MICRValidatorTest
{
	/**
	 * JUnit gives each test a new temporary directory and deletes it afterwards, so files one test
	 * writes into its prog copy never reach the next test.
	 */
	@TempDir
	Path Tmp;
	private Path Prog;
	private SYSACCESS Sys;
	private MCONTROL MC;

	@BeforeEach
	void CopyProg() throws IOException
	{
		Path shipped = Paths.get("prog");
		Prog = Tmp.resolve("prog");
		// Files.walk yields the root first and each directory before its contents, so every
		// directory is created before anything is copied into it; the cast lets the stream's
		// iterator drive a for-each loop.
		try (Stream<Path> files = Files.walk(shipped))
		{
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, Prog.resolve(shipped.relativize(file).toString()));
		}
		// The settings are built over the copied tree with micr.ini rather than over the shipped
		// directory.
		Sys = new SYSACCESS(new DIRCMDS(Prog.toString(), null), "micr.ini");
		MC = MICRReportTest.NewTracer(Sys);
	}

	@Test
	void validReportComesBackValid()
	{
		// GetNoMICROffenses being false shows the report's offenses were actually checked rather
		// than skipped, which is what gives the empty message meaning.
		MICRValidatorResult result = NewValidator().ValidateIncident(MICRReportExample.ValidReport());
		assertEquals("", result.GetFullErrorMessage());
		assertEquals(0, result.GetNumErrors());
		assertTrue(result.IsIncidentReportValid());
		assertFalse(result.GetNoMICROffenses());
	}

	@Test
	void invalidReportNamesTheFieldsAndTheMissingVictim()
	{
		IncidentReport report = MICRReportExample.InvalidReport();
		MICRValidatorResult result = NewValidator().ValidateIncident(report);
		assertFalse(result.IsIncidentReportValid());
		// Errors lists invalid fields before missing records, so the missing victim for offense
		// 22001 comes last; the FromDate error is expected twice.
		assertEquals(List.of("15 LocationType: Field required and not given.", "3 FromDate: ** ERROR **", "3 FromDate: ** ERROR **",
			"Victim Class 22001: Victim must be given"), Errors(result));
		// assertSame checks identity: the invalid field must hold the report's first offense
		// object itself, and the missing record the second.
		assertSame(report.GetOffense(1), ((MICRInvalidField) result.GetInvalidFields().get(0)).InvalidRecord);
		assertSame(report.GetOffense(2), ((MICRMissingRecord) result.GetMissingRecords().get(0)).Offense);
		assertTrue(result.VictimMustBeAdded());
		// In the full message, the field Errors shows as FromDate appears under the label Original
		// Year, and the missing-victim line carries only its message.
		assertEquals("Invalid field 15 Location Type: Field required and not given.\nInvalid field 3 Original Year: ** ERROR **\n"
			+ "Invalid field 3 Original Year: ** ERROR **\nVictim must be given\n", result.GetFullErrorMessage());
	}

	/**
	 * Every victim is checked for an offense, also one after the first.
	 */
	@Test
	void everyVictimIsCheckedForAnOffense()
	{
		IncidentReport report = MICRReportExample.ValidReport();
		Person guest = MICRReportExample.NewPerson(14, "Doe", "Ann", "07/01/1960", "F");
		// The new victim involvement is added after the report's existing one, so the field 27
		// error naming her proves the offense check reaches victims past the first.
		MICRReportExample.AddInvolvement(report, "V", guest, null).SetVictimDetail(MICRReportExample.NewVictimDetail(guest));
		assertTrue(Errors(NewValidator().ValidateIncident(report)).contains("27 ConnectedOffenseID1: No offense found for victim: Ann Doe"));
	}

	@Test
	void rulesThatDecideValidity()
	{
		MICRValidator validator = NewValidator();

		// A coded field must hold a value of its list.
		IncidentReport report = MICRReportExample.ValidReport();
		// Q is not in the race list, and this one changed person is expected to produce the same
		// field 30 error twice.
		report.GetPeopleInvolved().get(0).Race = "Q";
		assertEquals(List.of("30 Race: \"Q\" is not a valid value.", "30 Race: \"Q\" is not a valid value."), Errors(validator.ValidateIncident(report)));

		// The assault's extra rules want the offender the victim relates to.
		report = MICRReportExample.ValidReport();
		// Zeroing OffenderRelatedID1 on the first victim of offense 1 is treated as not given, and
		// it is the only error expected.
		report.GetInvolvements(report.GetOffense(1), "V").get(0).GetVictimDetail().OffenderRelatedID1 = 0;
		assertEquals(List.of("37 OffenderRelatedID1: Field required and not given."), Errors(validator.ValidateIncident(report)));

		// A value in a field the offense does not allow is cleared, not reported.
		report = MICRReportExample.ValidReport();
		report.GetOffense(1).PremisesEnteredCount = "2";
		assertEquals(0, validator.ValidateIncident(report).GetNumErrors());
		// The validator changes the report it checks: the value in a field the offense does not
		// allow is blanked to an empty string instead of being counted as an error.
		assertEquals("", report.GetOffense(1).PremisesEnteredCount);

		// Property belongs on the burglary, not on the assault; every incident needs a location.
		report = MICRReportExample.ValidReport();
		// Moving the property onto offense 1 and removing every location gives three errors in
		// order: the property is not allowed on that offense, no location is given, and the
		// burglary 22001 is left with no property.
		report.GetDataList(Property.class).get(0).OffenseID = "1";
		report.DataList.removeAll(report.GetLocations());
		assertEquals(List.of("53 PropertyLossType: Property not allowed for this offense", "com.garvilia.talon.tims.shared.data.Address : Location must be given.",
			"com.garvilia.talon.tims.shared.data.Property 22001: Property must be given."), Errors(validator.ValidateIncident(report)));

		// With no MICR offense there is nothing to validate.
		MICRValidatorResult result = validator.ValidateIncident(MICRReportExample.NonMICRReport());
		assertTrue(result.GetNoMICROffenses());
		assertEquals(0, result.GetNumErrors());
	}

	@Test
	void futureRecoveryDateIsInvalid()
	{
		IncidentReport report = MICRReportExample.ValidReport();
		Property bicycle = report.GetDataList(Property.class).get(0);
		bicycle.DateRecovered = "01/01/2099";
		// A recovered value is set as well, so the only error expected is the one for the recovery
		// date lying ahead of today.
		bicycle.RecoveredValue = "350";
		MICRValidatorResult result = NewValidator().ValidateIncident(report);
		assertFalse(result.IsIncidentReportValid());
		assertEquals(List.of("56 DateRecovered: Future Date not valid."), Errors(result));
	}

	@Test
	void victimCircumstance2ErrorsAreField70()
	{
		MICRValidator validator = NewValidator();
		IncidentReport report = MICRReportExample.ValidReport();
		// 11 is outside 1 through 10, so field 70 reports the allowed range.
		report.GetInvolvements(report.GetOffense(1), "V").get(0).GetVictimDetail().Circumstance2 = "11";
		assertEquals(List.of("70 VictimCircumstance2: Value must be 1, 2, 3, 4, 5, 6, 7, 8, 9, or 10."), Errors(validator.ValidateIncident(report)));
		// With 01 the range check passes, and the example's Circumstance 1 counts as the same
		// value, so the message names the duplicate instead.
		report.GetInvolvements(report.GetOffense(1), "V").get(0).GetVictimDetail().Circumstance2 = "01";
		assertEquals("Invalid field 70 Victim Circumstance 2: Circumstance 2 may not be the same value as Circumstance 1.\n",
			validator.ValidateIncident(report).GetFullErrorMessage());
	}

	@Test
	void listReadersReturnTheShippedLists() throws IOException
	{
		// Appends a row for code L with an extra STATECODE to the agency's VictimType.json; the
		// values loaded at the end are still only I, P and S.
		Files.writeString(ServerLists().resolve("VictimType.json"), "{\"CODEVALUE\":\"L\",\"DESCRIPTION\":\"Law Enforcement Officer\",\"STATECODE\":\"WI\"}\n",
			StandardOpenOption.APPEND);
		MICRValidator validator = NewValidator();
		assertEquals(Map.of("13002", "Aggravated/Felonious Assault", "22001", "Burglary - Forcible Entry"), validator.GetMicrIncidentTypeListFileMap("IncidentType", false));
		// With the flag true, RoleCode maps each code to itself, the same map that GetListFileMap
		// reads from rolegroupmapping.txt.
		assertEquals(Map.of("A", "A", "S", "S", "V", "V"), validator.GetListMap("RoleCode", true));
		assertEquals(Map.of("0", "0 - None", "7", "7 - Stolen", "9", "9 - Unknown"), validator.GetListMap("PropertyLossTypeMICROnly", false));
		assertEquals(Map.of("A", "A", "S", "S", "V", "V"), validator.GetListFileMap("rolegroupmapping.txt"));
		// FieldRules and ValidValues are inner classes, so the value holder is created through
		// this validator and a FieldRules for offense 13002 using the qualified new syntax.
		MICRValidator.FieldRules.ValidValues values = validator.new FieldRules("13002").new ValidValues();
		validator.LoadMappedListValues(values, "VictimType", false, MC);
		assertEquals(List.of("I", "P", "S"), values.Values);
	}

	@Test
	void shortConstructorHasTheRulesButNoLists()
	{
		// The short constructor takes no ORI and no list map; it still holds two FieldRules_2
		// entries, but the valid report then counts as having no MICR offenses and yields no
		// errors.
		MICRValidator validator = new MICRValidator(new MBCLIENT(), "", "micr", true, MC);
		assertEquals(2, validator.FieldRules_2.size());
		MICRValidatorResult result = validator.ValidateIncident(MICRReportExample.ValidReport());
		assertTrue(result.GetNoMICROffenses());
		assertEquals(0, result.GetNumErrors());
	}

	@Test
	void serverModeFetchesTheListsThroughAMCLIENT() throws IOException
	{
		// Server mode is switched on in the settings before the validator is built, so its
		// constructor takes the fetching path.
		Sys.SetParameter("MICRRunningOnServer", "true");
		DIRCMDS server = new DIRCMDS(ServerLists().toString(), null);
		DIRCMDS local = new DIRCMDS(Prog.resolve("micr").toString(), null);
		MICRValidator validator = new MICRValidator(new MBCLIENT(), MICRReportExample.ORI, "", "micr", null, new AMCLIENT(server.GetDirPath()), true, MC);
		// After construction, the local micr directory holds no rolegroupmapping.txt, while its
		// IncidentType.json and listmap.json match the server's, and each listmap line carries the
		// example ORI.
		assertFalse(local.FileExists("rolegroupmapping.txt", "cached .txt lists are dropped"));
		assertEquals(server.ReadFile("IncidentType.json", ""), local.ReadFile("IncidentType.json", ""));
		String[] listMap = STRUTIL.Split(local.ReadFile("listmap.json", "").trim(), "\n");
		assertEquals(STRUTIL.Split(server.ReadFile("listmap.json", "").trim(), "\n").length, listMap.length);
		assertEquals(MICRReportExample.ORI, ((JSONObject) JSONValue.parse(listMap[0])).get("ORI"));
		assertEquals(0, validator.ValidateIncident(MICRReportExample.ValidReport()).GetNumErrors());

		// On the next start only a list changed on the server since is fetched again.
		server.AppendFile("WeaponType.json", "{\"CODEVALUE\":\"90\",\"DESCRIPTION\":\"Other\"}\n", "");
		// Moving WeaponType.json's modified time an hour ahead makes it newer than the local copy,
		// so the second construction fetches it again; BiasCode.json, overwritten locally with
		// kept, is not fetched.
		new File(server.GetFilePath("WeaponType.json")).setLastModified(System.currentTimeMillis() + 3600000);
		local.WriteFile("BiasCode.json", "kept", "");
		validator = new MICRValidator(new MBCLIENT(), MICRReportExample.ORI, "", "micr", null, new AMCLIENT(server.GetDirPath()), true, MC);
		assertEquals(server.ReadFile("WeaponType.json", ""), local.ReadFile("WeaponType.json", ""));
		assertEquals("kept", local.ReadFile("BiasCode.json", ""));

		// UpdateTIMSList writes the rows it gets, and leaves the file alone for CURRENT or NOT DEFINED.
		validator.UpdateTIMSList(MICRReportExample.ORI, -1, new Timestamp(System.currentTimeMillis() + 7200000).toString(), "BiasCode", local);
		assertEquals("kept", local.ReadFile("BiasCode.json", ""));
		validator.UpdateTIMSList(MICRReportExample.ORI, -1, "", "BiasCode", local);
		assertEquals(server.ReadFile("BiasCode.json", ""), local.ReadFile("BiasCode.json", ""));
		validator.UpdateTIMSList(MICRReportExample.ORI, -1, "", "ArrestType", local);
		assertNull(local.ReadFile("ArrestType.json", ""));
	}

	/**
	 * The client's validator, with the list map that the TIMS client hands in.
	 */
	private MICRValidator NewValidator()
	{
		// Each non-blank line of listmap.json is a JSON object; its ListName is removed and used
		// as the key, and the remaining fields form that list's entry.
		HashMap<String, HashMap<String, String>> listMap = new HashMap<String, HashMap<String, String>>();
		for (String line : STRUTIL.GetLines(new DIRCMDS(ServerLists().toString(), null).ReadFile("listmap.json", "")))
		{
			if (!STRUTIL.IsStringSet(line, true))
				continue;
			HashMap<String, String> info = new HashMap<String, String>((JSONObject) JSONValue.parse(line));
			listMap.put(info.remove("ListName"), info);
		}
		return new MICRValidator(new MBCLIENT(), MICRReportExample.ORI, "", "micr", listMap, new AMCLIENT(ServerLists().toString()), true, MC);
	}

	/**
	 * The agency's list directory: the client's lists, and the records database's that AMCLIENT
	 * answers from.
	 */
	private Path ServerLists()
	{
		return Prog.resolve("micr/TIMSLists/" + MICRReportExample.ORI);
	}

	/**
	 * Flattens a result into lines of field number, field ID under MI and message, followed by
	 * lines of record class, offense code and message; this order, invalid fields first, is the
	 * one every expected list follows.
	 */
	private static List<String> Errors(MICRValidatorResult result)
	{
		List<String> errors = new ArrayList<String>();
		for (Object item : result.GetInvalidFields())
		{
			MICRInvalidField field = (MICRInvalidField) item;
			errors.add(field.MICRFieldNum + " " + field.GetFieldID("MI") + ": " + field.ErrMsg);
		}
		for (Object item : result.GetMissingRecords())
		{
			MICRMissingRecord record = (MICRMissingRecord) item;
			errors.add(record.RecordClassName + " " + record.MICROffenseCode + ": " + record.ErrMsg);
		}
		return errors;
	}
}
