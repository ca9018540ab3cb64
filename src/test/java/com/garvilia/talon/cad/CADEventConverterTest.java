/*
 * Checks the converter that turns events into their wire XML and back. The wire form is a cEvent
 * element whose ClassName attribute names the event class and whose cFields child holds the
 * fields. Some fields are attributes of cFields. Others are child elements with a FieldType
 * attribute, or wrappers around an XML element. Most tests round-trip an event. Others hand-write
 * XML to show how odd field types, missing fields and unusable input are read.
 */
package com.garvilia.talon.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.mbridge.cad.api.command.component.AdditionalData;
import com.garvilia.talon.cad.localinterface.CADLocalInterfaceLocalTest;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CADEventConverterTest
{
	private final MCTRACE MC = new MCTRACE(false);
	private final CADEventConverter Conv = new CADEventConverter(MC);

	/**
	 * Sends the event as its wire text and back: the event that comes back has the same text.
	 */
	private EvtBaseEvent RoundTrip(EvtBaseEvent evt)
	{
		// Writing the read-back event must give the same text again; a field lost or altered on
		// either leg would make the two strings differ.
		String xml = Conv.ConvertEventToXMLString(evt);
		EvtBaseEvent back = Conv.ConvertXMLToEvent(xml);
		assertSame(evt.getClass(), back.getClass());
		assertEquals(xml, Conv.ConvertEventToXMLString(back));
		return back;
	}

	@Test
	void aLogonAndAStatusChangeComeBackEqual()
	{
		EvtLogon logon = new EvtLogon(MC);
		logon.UserCode = "42";
		logon.Agency = "ICSO";
		logon.UserPassword = "pw";
		logon.AuthData = "token-1";
		logon.IncludeReceipt = true;
		String xml = Conv.ConvertEventToXMLString(logon);
		// IncludeReceipt is written as an attribute of cFields, not as a child element.
		assertTrue(xml.startsWith("<cEvent ClassName=\"com.garvilia.talon.cad.EvtLogon\"><cFields cIncludeReceipt=\"true\""), xml);
		// A string field is a child element with FieldType S and its value as text.
		assertTrue(xml.contains("<cAuthData FieldType=\"S\">token-1</cAuthData>"), xml);
		EvtLogon backLogon = (EvtLogon) RoundTrip(logon);
		assertEquals("token-1", backLogon.AuthData);
		assertEquals("pw", backLogon.UserPassword);
		assertTrue(backLogon.IncludeReceipt);

		EvtStatusChange status = new EvtStatusChange(MC);
		status.StatusCode = "AV";
		status.Odometer = "1234";
		status.IsInvokedByToolbar = true;
		EvtStatusChange backStatus = (EvtStatusChange) RoundTrip(status);
		assertEquals("AV", backStatus.StatusCode);
		assertTrue(backStatus.IsInvokedByToolbar);
	}

	@Test
	void anIncidentComesBackWithItsCommentsAndPeople()
	{
		EvtIncidentInfo inc = new EvtIncidentInfo(MC);
		inc.IncidentNumber = "07-31415";
		inc.Comments = "Some multiline\r\ncomments";
		inc.IsUpdate = true;
		inc.CommentsXml = XMLBLDR.ParseProperty("<IncidentComments><Comment commentId=\"1\">Caller on scene</Comment></IncidentComments>", MC);
		inc.InvolvedPeopleXml = XMLBLDR.ParseProperty("<InvolvedPeople><cPerson><cFirstName>Ann</cFirstName><cLastName>Lee</cLastName></cPerson></InvolvedPeople>", MC);
		// AdditionalData is a raw list of AdditionalData objects, each built from its own element.
		inc.AdditionalData = new ArrayList();
		for (String item : new String[] {"<cPriority>High</cPriority>", "<cBeat>B7</cBeat>"})
		{
			AdditionalData data = new AdditionalData();
			data.FromXml(XMLBLDR.ParseProperty(item, MC));
			inc.AdditionalData.add(data);
		}
		EvtIncidentInfo back = (EvtIncidentInfo) RoundTrip(inc);
		assertEquals(2, back.AdditionalData.size());
		// Index 1 reading B7 shows the list's order survives the trip.
		assertEquals("B7", ((AdditionalData) back.AdditionalData.get(1)).GetValue());
		assertEquals("Some multiline\r\ncomments", back.Comments);
		assertTrue(back.IsUpdate);
		assertEquals("Caller on scene", XMLTOOLS.GetPropertyValue(back.CommentsXml, "IncidentComments/Comment"));
		assertEquals("Lee", XMLTOOLS.GetDeepPropertyValue(back.InvolvedPeopleXml, "cLastName"));
	}

	@Test
	void theTestServersCallsLogComesBackWithItsCalls()
	{
		EvtReportRequest req = new EvtReportRequest(MC);
		req.ReportType = "Calls Log";
		// The local test server builds the calls log itself, so the test has no fixed incident
		// number to expect.
		EvtReportResponseCallsLog log = (EvtReportResponseCallsLog) new CADLocalInterfaceLocalTest().RequestReport(req);
		// The first call's number is read before the trip, to compare with what comes back.
		String firstNumber = XMLTOOLS.GetDeepPropertyValue(log.GetCallsListProperty(), "cIncidentNumber");
		EvtReportResponseCallsLog back = (EvtReportResponseCallsLog) RoundTrip(log);
		XMLPROPERTY[] calls = back.GetCallsListProperty().GetSubPropertyArray("cEvent");
		assertEquals(10, calls.length);
		// Each call in the list is itself a cEvent element, read with the converter's element
		// overload.
		EvtIncidentInfo call = (EvtIncidentInfo) Conv.ConvertXMLToEvent(calls[0]);
		assertEquals(firstNumber, call.IncidentNumber);
		assertEquals("Assigned", call.IncidentStatus);
	}

	@Test
	void aChoiceListComesBackAndItsEmbeddedSelectionReachesTheTestServer()
	{
		CADLocalInterfaceLocalTest server = new CADLocalInterfaceLocalTest();
		EvtReportRequest req = new EvtReportRequest(MC);
		req.ReportType = "ListChoiceTest";
		EvtReportResponseChoiceList list = (EvtReportResponseChoiceList) RoundTrip(server.RequestReport(req));
		assertEquals("SelectAnIncidentIndicator", list.Custom1);
		List rows = list.GetRows();
		assertEquals(4, rows.size());

		XMLPROPERTY chosen = (XMLPROPERTY) rows.get(1);
		// Only row 1 is kept, so the selection carries exactly the one chosen row.
		list.RemoveAllRows();
		list.AddRow(chosen);
		EvtReportRequestChoiceList selection = new EvtReportRequestChoiceList(MC);
		selection.SetEmbeddedChoiceList(list);
		EvtReportRequestChoiceList backSelection = (EvtReportRequestChoiceList) RoundTrip(selection);
		// ReportType is never set on the selection, yet it comes back as the list's report type.
		assertEquals("ListChoiceTest", backSelection.ReportType);
		// The server answers the round-tripped request, so it reads the embedded list as it
		// arrived over the wire.
		EvtReportResponse answer = (EvtReportResponse) server.RequestReport(backSelection);
		assertTrue(answer.MessageText.startsWith("You selected:") && answer.MessageText.contains("STUART MCNULTY"), answer.MessageText);
	}

	@Test
	void anErrorComesBackAndAClassThatIsNoEventGivesNone()
	{
		EvtError back = (EvtError) RoundTrip(new EvtError("Unit not found", MC));
		assertTrue(back.IsError());
		assertEquals("Unit not found", back.ErrorMessage);

		// The converter gives null; its caller, the CAD client, turns that into its own EvtError.
		assertNull(Conv.ConvertXMLToEvent("<cEvent ClassName=\"java.lang.String\"><cFields/></cEvent>"));
	}

	@Test
	void propFieldsCarryTheirTypeAndAreReadByIt()
	{
		EvtReportResponse rpt = new EvtReportResponse(MC);
		rpt.PageNumber = 3;
		XMLPROPERTY fields = Conv.ConvertEventToXML(rpt).GetProperty("cFields");
		// An int field gets FieldType int and its decimal text: PageNumber 3 is written as 3.
		assertEquals("int", fields.GetProperty("cPageNumber").GetAttrStr("FieldType"));
		assertEquals("3", fields.GetPropertyValue("cPageNumber"));
		assertEquals("boolean", fields.GetProperty("cErrorFlag").GetAttrStr("FieldType"));
		// A field holding null (Title here) is left out entirely.
		assertNull(fields.GetProperty("cTitle"));

		EvtReportResponse back = (EvtReportResponse) Conv.ConvertXMLToEvent(XMLBLDR.ParseProperty(
			"<cEvent ClassName=\"com.garvilia.talon.cad.EvtReportResponse\"><cFields>"
			+ "<cPageNumber FieldType=\"int\">x</cPageNumber>"
			+ "<cTitle FieldType=\"class java.lang.String\">T</cTitle>"
			+ "<cMessageText FieldType=\"Date\">m</cMessageText>"
			+ "<cErrorFlag FieldType=\"boolean\">true</cErrorFlag></cFields></cEvent>", MC));
		// Unparseable int text x gives -1, not an exception.
		assertEquals(-1, back.PageNumber);
		// A FieldType naming the class, as class java.lang.String, is still read as a string.
		assertEquals("T", back.Title);
		// With FieldType Date the text m is not read, and MessageText stays null.
		assertNull(back.MessageText);
		assertTrue(back.ErrorFlag);
	}

	@Test
	void attrFieldsAreAttributesOfTheFieldsElement()
	{
		EvtUpdateableReport rpt = new EvtUpdateableReport(MC);
		rpt.IsRemove = true;
		XMLPROPERTY fields = Conv.ConvertEventToXML(rpt).GetProperty("cFields");
		assertEquals("true", fields.GetAttrStr("cIsRemove"));
		assertEquals("false", fields.GetAttrStr("cIsUpdate"));
		// An attribute field is never also written as a child element.
		assertNull(fields.GetProperty("cIsRemove"));

		EvtUpdateableReport back = (EvtUpdateableReport) Conv.ConvertXMLToEvent(XMLBLDR.ParseProperty(
			"<cEvent ClassName=\"com.garvilia.talon.cad.EvtUpdateableReport\"><cFields cIsUpdate=\"true\"/></cEvent>", MC));
		assertTrue(back.IsUpdate);
		// An attribute absent from cFields leaves that field false.
		assertFalse(back.IsRemove);
	}

	@Test
	void anElementFieldIsWrappedAndOnlyTheFirstElementComesBack()
	{
		EvtReportResponse rpt = new EvtReportResponse(MC);
		rpt.ReportXML = XMLBLDR.ParseProperty("<UnitList><UnitElement Unit=\"I01\"/></UnitList>", MC);
		XMLPROPERTY wrapper = Conv.ConvertEventToXML(rpt).GetProperty("cFields").GetProperty("cReportXML");
		// The wrapper cReportXML holds the field's element as its child: UnitList here.
		assertEquals("UnitList", wrapper.GetSubElement(0).GetLocalName());

		EvtReportResponse back = (EvtReportResponse) Conv.ConvertXMLToEvent(XMLBLDR.ParseProperty(
			"<cEvent ClassName=\"com.garvilia.talon.cad.EvtReportResponse\"><cFields>"
			+ "<cReportXML><First><Cell>1</Cell></First><Second/></cReportXML></cFields></cEvent>", MC));
		// Of the wrapper's two children only the first, First, becomes the field; Second is
		// dropped.
		assertEquals("First", back.ReportXML.GetLocalName());
		assertEquals("1", back.ReportXML.GetPropertyValue("Cell"));
	}

	@Test
	void xmlThatNamesNoUsableEventGivesNullAndMissingFieldsKeepTheirValues()
	{
		// These give null: no ClassName, a class that does not exist, and text that is not
		// well-formed XML.
		assertNull(Conv.ConvertXMLToEvent("<cEvent><cFields/></cEvent>"));
		assertNull(Conv.ConvertXMLToEvent("<cEvent ClassName=\"com.garvilia.talon.cad.EvtNoSuchEvent\"/>"));
		assertNull(Conv.ConvertXMLToEvent("<cEvent ClassName=\"com.garvilia.talon.cad.EvtLogon\">"));

		// With no cFields at all, the event keeps the values it was built with;
		// UserInitiatedLogOff stays true.
		EvtLogoff logoff = (EvtLogoff) Conv.ConvertXMLToEvent("<cEvent ClassName=\"com.garvilia.talon.cad.EvtLogoff\"/>");
		assertTrue(logoff.UserInitiatedLogOff);
	}
}
