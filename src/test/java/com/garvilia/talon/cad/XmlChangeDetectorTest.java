/*
 * Checks how an incident update merged into the incident already held gets flagged. Both sides are
 * the cFields element of an incident converted to XML, so the merge and the detectors see the same
 * wire layout as the CAD client. The update is merged into the existing fields first. The
 * detectors then run, each given the merged existing element and the update.
 */
package com.garvilia.talon.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import org.junit.jupiter.api.Test;

class XmlChangeDetectorTest
{
	private final MCTRACE MC = new MCTRACE(false);
	private final CADEventConverter Conv = new CADEventConverter(MC);

	/**
	 * Builds an incident with the same number, 4207, and the given type, address, comment elements
	 * and person's last name, then returns its cFields element. A null address leaves cAddress
	 * out, since null fields are not written.
	 */
	private XMLPROPERTY Fields(String type, String address, String comments, String person)
	{
		EvtIncidentInfo inc = new EvtIncidentInfo(MC);
		inc.IncidentNumber = "4207";
		inc.IncidentType = type;
		inc.Address = address;
		inc.CommentsXml = XMLBLDR.ParseProperty("<IncidentComments>" + comments + "</IncidentComments>", MC);
		inc.InvolvedPeopleXml = XMLBLDR.ParseProperty("<InvolvedPeople><cPerson><cLastName>" + person + "</cLastName></cPerson></InvolvedPeople>", MC);
		return (XMLPROPERTY) XMLTOOLS.FindSubElement(Conv.ConvertEventToXML(inc), "cFields");
	}

	@Test
	void anUpdateFlagsItsNewCommentsAndTheFieldsItBlanks()
	{
		XMLPROPERTY existing = Fields("FIGHT", "123 Main St", "<Comment commentId=\"1\">first</Comment>", "Lee");
		// The update changes the type, drops the address, adds comment 2 and replaces the person.
		XMLPROPERTY update = Fields("BURG", null, "<Comment commentId=\"1\">first</Comment><Comment commentId=\"2\">second</Comment>", "Kim");

		// As the CAD client merges an incident update into the incident it holds
		XMLTOOLS.UpdatePropertyAttributesAndValues(existing, update, false, MC);
		XmlChangeDetector.HACK_DetectAddedXmlComments(existing, update);
		XmlChangeDetector.HACK_DetectAddedUpdatedXmlVehicles(existing, update);
		XmlChangeDetector.HACK_DetectAddedUpdatedXmlPeople(existing, update);
		XmlChangeDetector.HACK_DetectAddedDRNumbers(existing, update);
		XmlChangeDetector.HACK_DetectEmptyXmlElements(existing, update);
		XmlChangeDetector.HACK_DetectMissingXmlElements(existing, update);

		XMLPROPERTY[] comments = XMLTOOLS.GetSubPropertyUsingPath(existing, "cCommentsXml/IncidentComments").GetSubPropertyArray("Comment");
		assertEquals(2, comments.length);
		// The new comment ends up first and is the only one flagged; comment 1, present in both,
		// is not.
		assertEquals("second", comments[0].GetText());
		assertTrue(comments[0].GetAttrBool("isElementChangeDetected"));
		assertFalse(comments[1].GetAttrBool("isElementChangeDetected"));
		// The address missing from the update leaves a single space in cAddress, flagged as
		// changed.
		assertEquals(" ", existing.GetPropertyValue("cAddress"));
		assertTrue(existing.GetProperty("cAddress").GetAttrBool("isElementChangeDetected"));
		// A changed plain value (FIGHT to BURG) is taken over but not flagged, nor is the
		// unchanged incident number.
		assertEquals("BURG", existing.GetPropertyValue("cIncidentType"));
		assertFalse(existing.GetProperty("cIncidentType").GetAttrBool("isElementChangeDetected"));
		assertFalse(existing.GetProperty("cIncidentNumber").GetAttrBool("isElementChangeDetected"));
		assertEquals("Kim", XMLTOOLS.GetDeepPropertyValue(existing.GetProperty("cInvolvedPeopleXml"), "cLastName"));
	}
}
