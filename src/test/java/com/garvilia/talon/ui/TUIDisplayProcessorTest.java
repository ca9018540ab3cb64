package com.garvilia.talon.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;

import org.junit.jupiter.api.Test;

class TUIDisplayProcessorTest
{
	private static final String ITEM = "<MiscInfo Origin=\"CAD Incident\"><Content>"
		+ "<cEvent ClassName=\"com.garvilia.talon.cad.EvtIncidentInfo\"><cFields>"
		+ "<cIncidentNumber>07-31415</cIncidentNumber><cAddress>1 Main &lt;St&gt; &amp; Co</cAddress>"
		+ "<cComments>first\nsecond</cComments><cPriority></cPriority>"
		+ "<cPeople><cPerson><cName>Smith</cName></cPerson></cPeople>"
		+ "</cFields></cEvent></Content></MiscInfo>";

	/**
	 * A CAD incident shows its fields under the event's name, labelled in words, escaped, with
	 * line breaks kept, nested elements below their parent, and empty fields left out.
	 */
	@Test
	void aCADIncidentShowsItsFieldsAsLabelledLines()
	{
		MCTRACE mc = new MCTRACE(false);
		XMLPROPERTY item = XMLBLDR.ParseProperty(ITEM, mc);
		TUIDisplayProcessor processor = new TUIDisplayProcessor(mc);

		String html = processor.GetDisplayForXMLItem(item, "text/html");
		assertTrue(html.startsWith("<html><body><h3>Incident Info</h3>"), html);
		assertTrue(html.contains("<b>Origin</b></td><td>CAD Incident</td>"), html);
		assertTrue(html.contains("<b>Incident Number</b></td><td>07-31415</td>"), html);
		assertTrue(html.contains("1 Main &lt;St&gt; &amp; Co"), html);
		assertTrue(html.contains("first<br>second"), html);
		assertFalse(html.contains("Priority"), html);

		String text = processor.GetDisplayForXMLItem(item, "text/plain");
		assertTrue(text.startsWith("Incident Info\n\nOrigin: CAD Incident\n"), text);
		assertTrue(text.contains("Incident Number: 07-31415\nAddress: 1 Main <St> & Co\n"), text);
		assertTrue(text.contains("People:\n  Person:\n    Name: Smith\n"), text);
	}
}
