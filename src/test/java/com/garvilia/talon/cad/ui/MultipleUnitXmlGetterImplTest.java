/*
 * Converts an incident with a primary unit, a comma list in Unit01 and an XML list in
 * UnitsAssigned into an event row. It then checks that MultipleUnitXmlGetterImpl joins all the
 * units with ", ", and that an empty cEvent gives "".
 */
package com.garvilia.talon.cad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvilia.talon.cad.CADEventConverter;
import com.garvilia.talon.cad.EvtIncidentInfo;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;

import org.junit.jupiter.api.Test;

class MultipleUnitXmlGetterImplTest
{
	private final MCTRACE MC = new MCTRACE(false);

	@Test
	void theUnitsOfAnIncidentAreJoinedInTheirFieldsOrder()
	{
		EvtIncidentInfo inc = new EvtIncidentInfo(MC);
		inc.PrimaryUnit = "A1";
		inc.Unit01 = "B2,B3";
		inc.UnitsAssigned = "<Units><Unit>C1</Unit><Unit>C2</Unit></Units>";
		XMLELEMENT row = new CADEventConverter(MC).ConvertEventToXML(inc);
		XMLELEMENT column = XMLBLDR.ParseProperty("<Column Title=\"Units\"/>", MC);
		// The order follows the fields, not the order they were set: A1, then C1 and C2 from
		// UnitsAssigned, then B2 and B3 split from Unit01.
		assertEquals("A1, C1, C2, B2, B3", new MultipleUnitXmlGetterImpl().getValue(row, column));
		assertEquals("", new MultipleUnitXmlGetterImpl().getValue(new XMLELEMENT("cEvent", MC), column));
	}
}
