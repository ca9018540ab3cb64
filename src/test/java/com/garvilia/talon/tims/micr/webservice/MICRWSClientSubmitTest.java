/*
 * Sends SOAP submissions through MICRWSClient to a local MICRWebService on a free loopback port
 * and checks what the client reports. One server is started before all tests and stopped after
 * them. Each test builds a new client, with init, error field mappings, incident number and an
 * output directory. A good report passes and its response is written to a file; a report with four
 * blanked or impossible values fails with four mapped errors; a stopped server makes submission
 * throw SOAPException; and refused credentials make it return false.
 */
package com.garvilia.talon.tims.micr.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.soap.SOAPException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import micrws.MICRWebService;

/** Submits through MICRWSClient to the MICR web service stand-in, started here on a free loopback port. */
class MICRWSClientSubmitTest {

	/** A small incident report in the shape the project's translator writes. */
	static final String GOOD = "<lexspd:doPublish xmlns:lexs=\"http://usdoj.gov/leisp/lexs/3.1\""
		+ " xmlns:lexsdigest=\"http://usdoj.gov/leisp/lexs/digest/3.1\" xmlns:lexspd=\"http://usdoj.gov/leisp/lexs/publishdiscover/3.1\""
		+ " xmlns:msp=\"http://www.michigan.gov/msp/IncidentReporting/extensions/1.0\""
		+ " xmlns:mspRoot=\"http://www.michigan.gov/msp/IncidentReporting/exchange/1.0\" xmlns:nc=\"http://niem.gov/niem/niem-core/2.0\">"
		+ "<lexs:PublishMessageContainer><lexs:PublishMessage><lexs:DataItemPackage><lexs:Digest><lexsdigest:EntityActivity>"
		+ "<nc:Activity><nc:ActivityIdentification><nc:IdentificationID>20000037</nc:IdentificationID></nc:ActivityIdentification>"
		+ "<nc:ActivityCategoryText>Incident</nc:ActivityCategoryText><nc:ActivityDate><nc:Date>2020-09-21</nc:Date></nc:ActivityDate>"
		+ "</nc:Activity></lexsdigest:EntityActivity></lexs:Digest><lexs:StructuredPayload><mspRoot:IncidentReport>"
		+ "<msp:MICRSubmissionIndicator>true</msp:MICRSubmissionIndicator><msp:NDExSubmissionIndicator>false</msp:NDExSubmissionIndicator>"
		+ "<msp:Offense><msp:OffenseCategoryCode>13002</msp:OffenseCategoryCode><msp:LocationCategoryCode>20</msp:LocationCategoryCode>"
		+ "</msp:Offense></mspRoot:IncidentReport></lexs:StructuredPayload></lexs:DataItemPackage><lexs:DataSubmitterMetadata>"
		+ "<lexs:SystemIdentifier><lexs:ORI>MI2543100</lexs:ORI></lexs:SystemIdentifier><lexs:SystemContact><nc:PersonSurName>Records"
		+ "</nc:PersonSurName></lexs:SystemContact></lexs:DataSubmitterMetadata></lexs:PublishMessage></lexs:PublishMessageContainer>"
		+ "</lexspd:doPublish>";

	static HttpServer server;
	static String url;

	@TempDir
	Path outDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		// Port 0 asks for any free port, which is read back from the server's address to build the
		// endpoint URL.
		server = MICRWebService.start(0, null, null);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/MICRMIDEXWS/TEST/micrmidexws";
	}

	@AfterAll
	static void stopStandIn() {
		server.stop(0);
	}

	MICRWSClient client(String url) throws Exception {
		MICRWSClient c = new MICRWSClient(url, "exampleuser", "secret", true, true, false, true);
		c.init();
		// The mappings from MICRWSClientTest let getFieldNumberFromErrorMsg turn each returned
		// error into a field number.
		c.setErrorCodeFieldMappings(MICRWSClientTest.loadErrFldMappingList());
		c.setIncidentNumber("20000037");
		// Responses go into this test's temporary directory, where the first test looks for a file
		// beginning with the incident number and _xmlresponse_.
		c.setOutputPath(outDir.toString());
		return c;
	}

	@Test
	void goodSubmissionPassesAndItsResponseIsWritten() throws Exception {
		MICRWSClient c = client(url);
		assertTrue(c.submitToMICR(GOOD));
		assertTrue(c.getReturnErrors().isEmpty());
		File[] files = outDir.toFile().listFiles((d, n) -> n.startsWith("20000037_xmlresponse_"));
		assertEquals(1, files.length);
		assertTrue(Files.readString(files[0].toPath()).contains("<STATUS>SUCCESS</STATUS>"));
	}

	@Test
	void faultySubmissionFailsWithMappedErrors() throws Exception {
		MICRWSClient c = client(url);
		// Blanks the ORI and the offense code, replaces the date with one whose month is 13, and
		// empties the location code; the errors are expected to map to fields 0, 8, 14 and 15 in
		// that order.
		String faulty = GOOD.replace("MI2543100", "").replace("2020-09-21", "2020-13-45")
			.replace("13002", "").replace("<msp:LocationCategoryCode>20", "<msp:LocationCategoryCode>");
		assertFalse(c.submitToMICR(faulty));
		List<String> errors = c.getReturnErrors();
		assertEquals(4, errors.size(), errors.toString());
		// Every returned error must start with three digits, a colon and a space.
		assertTrue(errors.stream().allMatch(e -> e.matches("\\d{3}: .+")), errors.toString());
		assertEquals(List.of(0, 8, 14, 15), List.of(c.getFieldNumberFromErrorMsg(errors.get(0)),
			c.getFieldNumberFromErrorMsg(errors.get(1)), c.getFieldNumberFromErrorMsg(errors.get(2)),
			c.getFieldNumberFromErrorMsg(errors.get(3))));
	}

	@Test
	void standInDownThrows() throws Exception {
		// Starting and then stopping a server leaves a port with nothing listening, so
		// submitToMICR throws instead of returning false.
		HttpServer down = MICRWebService.start(0, null, null);
		down.stop(0);
		MICRWSClient c = client("http://127.0.0.1:" + down.getAddress().getPort() + "/MICRMIDEXWS/TEST/micrmidexws");
		assertThrows(SOAPException.class, () -> c.submitToMICR(GOOD));
	}

	@Test
	void rejectedCredentialsFailTheSubmission() throws Exception {
		// This server expects a different password from the one the client sends, so submission
		// returns false rather than throwing.
		HttpServer strict = MICRWebService.start(0, "exampleuser", "other");
		try {
			assertFalse(client("http://127.0.0.1:" + strict.getAddress().getPort() + "/MICRMIDEXWS/TEST/micrmidexws").submitToMICR(GOOD));
		} finally {
			strict.stop(0);
		}
	}

	@Test
	void requestIsPrintedWithoutThePassword() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Only this one submission's console output is captured; it must include the printed
		// request but never the client's password string.
		System.setOut(new PrintStream(printed, true));
		try {
			client(url).submitToMICR(GOOD);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Request SOAP message = "));
		assertFalse(printed.toString().contains("secret"));
	}
}
