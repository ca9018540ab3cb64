// Stand-in for the message bridge's library (not part of this code): the interface of its CAD
// event converter, which the program's CADEventConverter implements.
package com.garvilia.mbridge.domain.cad;

import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.xml.XMLPROPERTY;

/**
 * Turns CAD events into their cEvent XML and back.
 */
public interface CadEventConverterI
{
	XMLPROPERTY ConvertEventToXML(EvtBaseEvent evt);

	EvtBaseEvent ConvertXMLToEvent(XMLPROPERTY xml);
}
