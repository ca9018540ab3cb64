/*
 * Runs MICRReport in its two output modes: fixed-width records and XML documents with an .htm
 * beside each. The tests check the verdict strings AddToReport returns, the status and edit codes
 * it moves, the names of the files it writes and the columns of the fixed-width records. Before
 * each test, CopyProg builds a fresh SYSACCESS over a copy of prog/, a tracer whose alerts fail
 * the test, and an output directory; the tests share this state only through those fields. Parse,
 * Attribute and Texts read the written XML back so that elements can be compared by namespace and
 * local name.
 */
package com.garvilia.talon.tims.micr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.SYSACCESS;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs MICRReport as MICRReportExample does, over a copy of prog/ (the tracer writes its log
 * there) into a temporary output directory.
 */
class MICRReportTest
{
	/**
	 * The namespace of the MSP extension elements that Texts looks up.
	 */
	static final String MSP_NS = "http://www.michigan.gov/msp/IncidentReporting/extensions/1.0";

	/**
	 * JUnit injects a new temporary directory for each test, so no output carries over between
	 * tests.
	 */
	@TempDir
	Path Tmp;
	private SYSACCESS Sys;
	private MCONTROL MC;
	private DIRCMDS Out;

	@BeforeEach
	void CopyProg() throws IOException
	{
		// A relative path, so it is resolved against the working directory the tests run in.
		Path shipped = Paths.get("prog");
		Path prog = Tmp.resolve("prog");
		// Files.walk yields the root first and each directory before its contents, so every
		// directory is copied, and so created, before any file inside it.
		try (Stream<Path> files = Files.walk(shipped))
		{
			// For example, prog/sub/a.ini relativizes to sub/a.ini and lands at
			// Tmp/prog/sub/a.ini; the root itself relativizes to an empty path and becomes
			// Tmp/prog.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, prog.resolve(shipped.relativize(file).toString()));
		}
		// Every SetParameter call in the tests acts on this SYSACCESS, which is built over the
		// copied micr.ini.
		Sys = new SYSACCESS(new DIRCMDS(prog.toString(), null), "micr.ini");
		MC = NewTracer(Sys);
		Out = new DIRCMDS(Tmp.resolve("out").toString(), null);
	}

	/**
	 * The MICR tests' tracer: an alert fails the test instead of opening a dialog.
	 */
	static MCONTROL NewTracer(SYSACCESS sys)
	{
		// The two null arguments are passed as given; only Alert is overridden.
		return new MCONTROL(new MCLANG(sys, false), null, null)
		{
			@Override
			public void Alert(String msg)
			{
				// fail throws at once, so an alert ends the test at the point where the report
				// raised it.
				fail("Alert: " + msg);
			}
		};
	}

	@Test
	void fixedWidthReportOfTheExamplesIncidents()
	{
		// The false argument selects fixed-width output; the read at the end of this test shows
		// %StartDate% and %EndDate% become 030124 and 033124.
		MICRReport report = MICRReportExample.NewReport(Out, "micr_%StartDate%_%EndDate%", false, MC);
		IncidentReport valid = MICRReportExample.ValidReport();
		IncidentReport copy = MICRReportExample.ValidReport();
		// The status moves on copy's incident, and the second call with that same copy returns
		// ALREADYSUBMITTED because its status now says it is waiting for a response.
		assertEquals("PASSED", report.AddToReport(valid, copy.GetIncident(), copy, null));
		assertEquals(MICRStatus.ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE, copy.GetIncident().NIBRStatusCode);
		assertEquals(MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR, copy.GetIncident().NIBREditCode);
		assertEquals("ALREADYSUBMITTED", report.AddToReport(valid, copy.GetIncident(), copy, null));

		IncidentReport invalid = MICRReportExample.InvalidReport();
		// Here the report's own incident is passed, so the failed edit code lands on it while its
		// status stays NEW_INCIDENT_CREATED.
		assertEquals("FAILED", report.AddToReport(invalid, invalid.GetIncident(), MICRReportExample.InvalidReport(), null));
		assertEquals(MICRStatus.NIBR_EDIT_CODE_FAILED_VALIDATOR, invalid.GetIncident().NIBREditCode);
		assertEquals(MICRStatus.NEW_INCIDENT_CREATED, invalid.GetIncident().NIBRStatusCode);

		IncidentReport nonMICR = MICRReportExample.NonMICRReport();
		assertEquals("NON-MICR", report.AddToReport(nonMICR, nonMICR.GetIncident(), MICRReportExample.NonMICRReport(), null));
		assertEquals("Y", nonMICR.GetIncident().NIBREditCode);
		assertEquals("NO_CRIMES", report.GenerateNoCriminalRecord("3301", MICRReportExample.ORI, ""));

		// Only three records exist: the valid incident's main record, its address record and the
		// no-crime record; the failed and non-MICR reports add none.
		String[] records = Out.ReadFile("micr_030124_033124", "").split("\n");
		assertEquals(3, records.length);
		assertTrue(records[0].startsWith("MICR.1.OMI99999002424000123  33"));
		assertTrue(records[1].startsWith("MICR.ADDRESS.AINMI99999002424000123  "));
		assertTrue(records[2].startsWith("MICR.1.OMI999990024000000000033"));
		// Errors go to a file with the output name plus .err, one block per failed incident,
		// followed by blank lines.
		assertEquals("\tIncident: 24000124-1\nInvalid field 15 Location Type: Field required and not given.\nInvalid field 3 Original Year: ** ERROR **\n"
			+ "Invalid field 3 Original Year: ** ERROR **\nVictim must be given\n\n\n", Out.ReadFile("micr_030124_033124.err", ""));
		// Fixed-width mode records no XML file names.
		assertTrue(report.GetXMLFileNames().isEmpty());
	}

	@Test
	void xmlSubmissionsOfTheExamplesIncidents() throws Exception
	{
		// In XML mode, each file name is the pattern result, then the ORI, the incident number and
		// the action code, as in micrdata_030124_MI9999900_24000123_O.xml.
		MICRReport report = MICRReportExample.NewReport(Out, "micrdata_%StartDate%", true, MC);
		IncidentReport copy = MICRReportExample.ValidReport();
		assertEquals("PASSED", report.AddToReport(MICRReportExample.ValidReport(), copy.GetIncident(), copy, null));
		assertEquals("24000123", report.GetIncidentNumberForXML());
		assertEquals(List.of(Out.GetFilePath("micrdata_030124_MI9999900_24000123_O.xml")), report.GetXMLFileNames());
		Document doc = Parse(Out.ReadFile("micrdata_030124_MI9999900_24000123_O.xml", ""));
		// The example's two offenses, in document order.
		assertEquals(List.of("13002", "22001"), Texts(doc, MSP_NS, "OffenseCategoryCode"));
		assertTrue(Out.ReadFile("micrdata_030124_MI9999900_24000123_O.htm", "").endsWith("</body></html>"));

		IncidentReport invalid = MICRReportExample.InvalidReport();
		assertEquals("FAILED", report.AddToReport(invalid, invalid.GetIncident(), invalid, null));
		// The list holds only the files of the last call, so a failed report leaves it empty.
		assertTrue(report.GetXMLFileNames().isEmpty());
		assertTrue(Out.ReadFile("micrdata_030124.err", "").startsWith("\tIncident: 24000124-1\n"));

		assertEquals("NO_CRIMES", report.GenerateNoCriminalRecord("3301", MICRReportExample.ORI, ""));
		// The no-crime file uses a run of zeros in place of an incident number.
		assertEquals(List.of(Out.GetFilePath("micrdata_030124_MI9999900_0000000000030024.xml")), report.GetXMLFileNames());
		doc = Parse(Out.ReadFile("micrdata_030124_MI9999900_0000000000030024.xml", ""));
		assertEquals(List.of("0000000000"), Texts(doc, "http://niem.gov/niem/niem-core/2.0", "IdentificationID"));
		assertEquals(List.of("2024-03-01"), Texts(doc, "http://niem.gov/niem/niem-core/2.0", "Date"));
		// County "33" and city/township "01" are the two halves of the "3301" passed in.
		assertEquals(List.of("33"), Texts(doc, MSP_NS, "LocationCountyCode"));
		assertEquals(List.of("01"), Texts(doc, MSP_NS, "LocationCityTownshipCode"));
	}

	@Test
	void everyRecordIs420CharactersWithItsFieldsInTheirColumns() throws Exception
	{
		// Validation is turned off so the added arrestees, victim and items go out without
		// validator edits.
		Sys.SetParameter("MICRReportDoValidation", "false");
		MICRReport report = MICRReportExample.NewReport(Out, "micr", false, MC);
		IncidentReport full = FullReport();
		assertEquals("PASSED", report.AddToReport(full, full.GetIncident(), FullReport(), null));
		report.GenerateNoCriminalRecord("3301", MICRReportExample.ORI, "");
		String[] records = Out.ReadFile("micr", "").split("\n");
		// The expected kinds are one main record, one each of follow-up forms 3, 5, 7 and 9, the
		// address record, and the no-crime main record. An address prefix is 13 characters and the
		// others are 7.
		assertEquals(List.of("MICR.1.", "MICR.3.", "MICR.5.", "MICR.7.", "MICR.9.", "MICR.ADDRESS.", "MICR.1."),
			Arrays.stream(records).map(r -> r.substring(0, r.startsWith("MICR.ADDRESS.") ? 13 : 7)).toList());
		for (String record : records)
			assertEquals(420, record.length(), record);

		// Substring bounds are zero-based columns, so substring(7, 31) is columns 7 to 30.
		String first = records[0];
		assertEquals("OMI99999002424000123  33", first.substring(7, 31));
		assertEquals("031424O23", first.substring(37, 46));
		assertEquals("1300214CN  8840", first.substring(63, 78));
		assertEquals("2200114CN  88      1 ", first.substring(84, 105));
		assertEquals("0124WM", first.substring(147, 153));
		assertEquals("011300222001          I33WFNRM01 0224", first.substring(153, 190));
		assertEquals("01A38WMNR1300201    031624  ", first.substring(206, 234), "arrestee with its 5-character charge");
		assertEquals("001704000000350", first.substring(234, 249));
		assertEquals("004703000000010", first.substring(351, 366));
		assertEquals("NN", first.substring(390, 392));
		// These are three separate columns joined for a single comparison.
		assertEquals("A0238WMN", records[1].substring(7, 8) + records[1].substring(29, 35) + records[1].charAt(149));
		assertEquals("0222001               I63WF", records[2].substring(29, 56));
		assertEquals("02A24WMNR13002", records[3].substring(29, 43));
		assertEquals("005705000000010", records[4].substring(29, 44));
		assertEquals("N", records[4].substring(419));
		assertEquals("IN", records[5].substring(14, 16));
		assertEquals("031420242315031520240000", records[5].substring(37, 61));
		assertEquals("Lansing", records[5].substring(166, 196).trim());
		assertEquals("MI33", records[5].substring(196, 200));
		assertEquals("Y", records[5].substring(232, 233), "the last follow-up record completes the incident");
		// The no-crime record carries the county/city code and the run of zeros after the ORI and
		// year.
		assertEquals("OMI99999002400000000003301    030024R", records[6].substring(7, 44));
		assertEquals("Y", records[6].substring(390, 391));
	}

	@Test
	void xmlTranslatorBranches() throws Exception
	{
		// The parameter is set after the report is built, and AddToReport still returns PASSED for
		// the full report below.
		MICRReport report = MICRReportExample.NewReport(Out, "x", true, MC);
		Sys.SetParameter("MICRReportDoValidation", "false");

		// An original holds every section: the arrestee's arrest, the drug (of type 99 when none
		// is given), and a recovered stolen item followed by its loss type 5 copy.
		IncidentReport full = FullReport();
		// The example's one property is at index 0, so FullReport's four added items are at
		// indexes 1 to 4.
		Property bicycle = full.GetDataList(Property.class).get(0);
		bicycle.RecoveredValue = "300";
		bicycle.DateRecovered = "03/20/2024";
		// Index 4 is the item added with class "05", now given class "10".
		full.GetDataList(Property.class).get(4).PropertyClass = "10";
		Address second = new Address();
		second.StreetNumber = "200";
		second.StreetName = "Elm St";
		// A second address is added to the data list before the report is written.
		full.DataList.add(second);
		assertEquals("PASSED", report.AddToReport(full, full.GetIncident(), FullReport(), null));
		Document doc = Parse(Out.ReadFile("x_MI9999900_24000123_O.xml", ""));
		// Every reference names an element that is written, and a person's names a person.
		List<String> ids = new ArrayList<String>();
		List<String> people = new ArrayList<String>();
		// The "*" wildcards match every element in any namespace.
		NodeList all = doc.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++)
		{
			String id = Attribute(all.item(i), "id");
			if (id != null)
				ids.add(id);
			if (id != null && "Person".equals(all.item(i).getLocalName()))
				people.add(id);
		}
		// A second pass, so that references to elements written later in the document are found
		// too.
		for (int i = 0; i < all.getLength(); i++)
		{
			String ref = Attribute(all.item(i), "ref");
			if (ref != null)
				assertTrue("PersonAugmentation".equals(all.item(i).getParentNode().getLocalName()) ? people.contains(ref) : ids.contains(ref), ref);
		}
		assertEquals(List.of("O"), Texts(doc, MSP_NS, "ActionCode"));
		assertEquals(List.of("13002"), Texts(doc, MSP_NS, "ArrestChargeCode"), "only the arrestee who is not also a suspect");
		// Five loss-type-7 items (the bicycle and the four added), then the recovered bicycle's
		// type 5 copy.
		assertEquals(List.of("7", "7", "7", "7", "7", "5"), Texts(doc, MSP_NS, "PropertyLossCode"));
		assertEquals(List.of("99"), Texts(doc, MSP_NS, "SuspectedDrugCategoryCode"));

		// A delete carries only the header; a modification is a delete followed by an original.
		IncidentReport deleted = MICRReportExample.ValidReport();
		// The same object is passed as report and as copy, so its status moves to the
		// waiting-for-response value.
		deleted.GetIncident().NIBRStatusCode = MICRStatus.READY_TO_SEND_DELETE_TO_MICR;
		assertEquals("PASSED", report.AddToReport(deleted, deleted.GetIncident(), deleted, null));
		// Only the delete file is named; a new call replaces the previous list.
		assertEquals(List.of(Out.GetFilePath("x_MI9999900_24000123_D.xml")), report.GetXMLFileNames());
		doc = Parse(Out.ReadFile("x_MI9999900_24000123_D.xml", ""));
		assertEquals(List.of("D"), Texts(doc, MSP_NS, "ActionCode"));
		assertEquals(List.of(), Texts(doc, MSP_NS, "OffenseCategoryCode"));
		assertEquals(MICRStatus.DELETE_SENT_TO_MICR_WAITING_FOR_RESPONSE, deleted.GetIncident().NIBRStatusCode);

		IncidentReport modified = MICRReportExample.ValidReport();
		IncidentReport copy = MICRReportExample.ValidReport();
		modified.GetIncident().NIBRStatusCode = MICRStatus.READY_TO_SEND_MODIFICATION_TO_MICR;
		copy.GetIncident().NIBRStatusCode = MICRStatus.READY_TO_SEND_MODIFICATION_TO_MICR;
		assertEquals("PASSED", report.AddToReport(modified, copy.GetIncident(), copy, null));
		// The delete is written before the original.
		assertEquals(List.of(Out.GetFilePath("x_MI9999900_24000123_D.xml"), Out.GetFilePath("x_MI9999900_24000123_O.xml")), report.GetXMLFileNames());
		assertEquals(List.of("D"), Texts(Parse(Out.ReadFile("x_MI9999900_24000123_D.xml", "")), MSP_NS, "ActionCode"));
		doc = Parse(Out.ReadFile("x_MI9999900_24000123_O.xml", ""));
		assertEquals(List.of("O"), Texts(doc, MSP_NS, "ActionCode"));
		assertEquals(List.of("13002", "22001"), Texts(doc, MSP_NS, "OffenseCategoryCode"));
		assertEquals(MICRStatus.MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE, copy.GetIncident().NIBRStatusCode);

		// A situation reports its own offenses under the incident number and its own number, and
		// its status moves instead of the incident's.
		IncidentReport withSituation = MICRReportExample.ValidReport();
		IncidentSituation situation = new IncidentSituation();
		// Offense 2 is tied to this situation through SituationID 7.
		situation.SituationID = 7;
		situation.SituationNumber = 3;
		withSituation.DataList.add(situation);
		withSituation.GetOffense(2).SituationID = 7;
		assertEquals("PASSED", report.AddToReport(withSituation, withSituation.GetIncident(), withSituation, situation));
		// The incident number 24000123 followed by the situation number 3 written as two digits:
		// 2400012303.
		assertEquals("2400012303", report.GetIncidentNumberForXML());
		doc = Parse(Out.ReadFile("x_MI9999900_2400012303_O.xml", ""));
		assertEquals(List.of("2400012303"), Texts(doc, "http://niem.gov/niem/niem-core/2.0", "IdentificationID"));
		// Only offense 2, the one tied to the situation, is reported.
		assertEquals(List.of("22001"), Texts(doc, MSP_NS, "OffenseCategoryCode"));
		assertEquals(MICRStatus.ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE, situation.NIBRStatusCode);
		assertEquals(MICRStatus.NEW_INCIDENT_CREATED, withSituation.GetIncident().NIBRStatusCode);
	}

	@Test
	void outputNameAndStartDate()
	{
		// %Date% and %Time% take the current date and time, while %Other% is not a known token and
		// stays in the name unchanged.
		MICRReport report = MICRReportExample.NewReport(Out, "r_%Date%_%Time%_%StartDate%_%EndDate%_%Other%", false, MC);
		// Null county and ORI still produce a no-crime record.
		report.GenerateNoCriminalRecord(null, null, "");
		String[] names = Out.ListFiles("r_*", "");
		assertEquals(1, names.length);
		// %Date% becomes YYYYMMDD and %Time% becomes four digits of hour and minute.
		assertTrue(names[0].matches("r_" + new DATE().ToYYYYMMDD() + "_[0-2][0-9][0-5][0-9]_030124_033124_%Other%"), names[0]);
		assertTrue(Out.ReadFile(names[0], "").startsWith("MICR.1.OZZ00000002400000000000000    030024R"));

		// A start date in neither MM/DD/YYYY nor MM/DD/YY form is not taken, and a no-crime record
		// cannot be made without it.
		MICRReport badStart = new MICRReport(new MBCLIENT(), "", "micr", Out, "bad_%StartDate%", MC, "3/1/24", "03/31/24");
		// The report throws instead of writing, and no file is left under the unexpanded name.
		assertThrows(NullPointerException.class, () -> badStart.GenerateNoCriminalRecord("3301", MICRReportExample.ORI, ""));
		assertFalse(Out.FileExists("bad_%StartDate%", ""));
	}

	@Test
	void windowRecords() throws Exception
	{
		MICRReport report = MICRReportExample.NewReport(Out, "w", false, MC);
		DATE reported = new DATE("03/15/2024");

		IncidentReport inc = MICRReportExample.ValidReport();
		// An uncleared report with no later arrest or recovery is not a window record.
		assertFalse(report.IsValidWindowRecord(inc, reported, null));
		inc.GetIncident().ExceptionalClearanceDate = "03/20/2024";
		assertTrue(report.IsValidWindowRecord(inc, new DATE(""), null), "a cleared incident, whatever the date");
		IncidentSituation situation = new IncidentSituation();
		situation.ExceptionalClearanceDate = "01/10/2024";
		assertTrue(report.IsValidWindowRecord(MICRReportExample.ValidReport(), reported, situation));

		// An arrest or a recovery counts only in a later year than the report, and only when the
		// report date is valid.
		inc = MICRReportExample.ValidReport();
		ArrestDetail arrest = new ArrestDetail();
		// An arrest in 2024, the same year as the report date, does not count.
		arrest.ArrestDate = "12/31/2024";
		Person offender = inc.GetInvolvements(inc.GetOffense(1), "S").get(0).GetPerson();
		MICRReportExample.AddInvolvement(inc, "A", offender, inc.GetOffense(1)).SetArrestDetail(arrest);
		assertFalse(report.IsValidWindowRecord(inc, reported, null));
		arrest.ArrestDate = "01/02/2025";
		assertTrue(report.IsValidWindowRecord(inc, reported, null));
		// 02/30/2024 is not a valid date, so even the 2025 arrest does not count.
		assertFalse(report.IsValidWindowRecord(inc, new DATE("02/30/2024"), null));

		inc = MICRReportExample.ValidReport();
		// A recovery in 2025 counts against the 2024 report date.
		inc.GetDataList(Property.class).get(0).DateRecovered = "02/01/2025";
		assertTrue(report.IsValidWindowRecord(inc, reported, null));
	}

	/**
	 * A window ("W") incident with a clearance is written and keeps its edit code.
	 */
	@Test
	void windowIncidentWithAClearanceIsSent()
	{
		Sys.SetParameter("MICRReportDoValidation", "false");
		MICRReport report = MICRReportExample.NewReport(Out, "w", false, MC);
		IncidentReport inc = MICRReportExample.ValidReport();
		IncidentReport copy = MICRReportExample.ValidReport();
		// The report and its copy both get the W edit code and the clearance date.
		for (IncidentReport r : new IncidentReport[] {inc, copy})
		{
			r.GetIncident().NIBREditCode = "W";
			r.GetIncident().ExceptionalClearanceDate = "03/20/2025";
		}
		assertEquals("PASSED", report.AddToReport(inc, copy.GetIncident(), copy, null));
		// The edit code is still W after the report is written.
		assertEquals("W", inc.GetIncident().NIBREditCode);
		assertTrue(Out.ReadFile("w", "").startsWith("MICR.1."));
	}

	/**
	 * A fixed-width delete is one record, which says that no more records follow; the XML
	 * no-crime record written twice under one name is one document.
	 */
	@Test
	void deleteRecordAndRewrittenNoCrimeFile() throws Exception
	{
		Sys.SetParameter("MICRReportDoValidation", "false");
		MICRReport report = MICRReportExample.NewReport(Out, "d", false, MC);
		IncidentReport full = FullReport();
		// The status is set on the full report, which is passed both as the report and as its
		// copy.
		full.GetIncident().NIBRStatusCode = MICRStatus.READY_TO_SEND_DELETE_TO_MICR;
		assertEquals("PASSED", report.AddToReport(full, full.GetIncident(), full, null));
		String[] records = Out.ReadFile("d", "").split("\n");
		assertEquals(1, records.length);
		// Column 390 holds Y even on this single delete record.
		assertEquals("Y", records[0].substring(390, 391));

		MICRReport noCrime = MICRReportExample.NewReport(Out, "n", true, MC);
		noCrime.GenerateNoCriminalRecord("3301", MICRReportExample.ORI, "");
		noCrime.GenerateNoCriminalRecord("3301", MICRReportExample.ORI, "");
		// Parse throws on a second root element, so a successful parse shows the rewritten file
		// holds one document.
		Parse(Out.ReadFile("n_MI9999900_0000000000030024.xml", ""));
	}

	/**
	 * The example's valid report with a second offender who is also arrested, the first offender
	 * arrested too, a second victim and four more stolen items: enough for one record of each
	 * follow-up form.
	 */
	private static IncidentReport FullReport() throws Exception
	{
		IncidentReport report = MICRReportExample.ValidReport();
		Offense assault = report.GetOffense(1);
		// The example's first suspect on offense 1.
		Person offender = report.GetInvolvements(assault, "S").get(0).GetPerson();
		Person accomplice = MICRReportExample.NewPerson(13, "Poe", "Jim", "01/05/2000", "M");
		// Both people get the same arrest details: charge 13002, armed code 01, arrested
		// 03/16/2024.
		for (Person arrested : new Person[] {offender, accomplice})
		{
			ArrestDetail arrest = new ArrestDetail();
			arrest.Type = "A";
			arrest.ResidentStatus = "R";
			arrest.ArrestCharge = "13002";
			arrest.Armed1 = "01";
			arrest.ArrestDate = "03/16/2024";
			MICRReportExample.AddInvolvement(report, "A", arrested, assault).SetArrestDetail(arrest);
		}
		Person guest = MICRReportExample.NewPerson(14, "Doe", "Ann", "07/01/1960", "F");
		MICRReportExample.AddInvolvement(report, "V", guest, report.GetOffense(2)).SetVictimDetail(MICRReportExample.NewVictimDetail(guest));
		// Four stolen items on offense 2, each flagged for NIBRS with loss type 7 and value 10.
		for (String propertyClass : new String[] {"01", "02", "03", "05"})
		{
			Property item = new Property();
			item.OffenseID = "2";
			item.ToNIBRSFlag = "Y";
			item.PropertyLossType = "7";
			item.PropertyClass = propertyClass;
			item.PropertyValue = "10";
			report.DataList.add(item);
		}
		return report;
	}

	private static Document Parse(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS finds nothing and getLocalName
		// returns null, so Texts and Attribute would not work.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The value of the node's attribute of that local name, whatever its prefix, or null.
	 */
	private static String Attribute(Node node, String localName)
	{
		// The attribute is matched by local name only, so id and ref are found whatever their
		// prefix.
		for (int a = 0; a < node.getAttributes().getLength(); a++)
			if (localName.equals(node.getAttributes().item(a).getLocalName()))
				return node.getAttributes().item(a).getNodeValue();
		return null;
	}

	private static List<String> Texts(Document doc, String ns, String name)
	{
		List<String> texts = new ArrayList<String>();
		NodeList nodes = doc.getElementsByTagNameNS(ns, name);
		for (int i = 0; i < nodes.getLength(); i++)
			texts.add(nodes.item(i).getTextContent().trim());
		return texts;
	}
}
