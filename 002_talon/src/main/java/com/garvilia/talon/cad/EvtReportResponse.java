/*
 * Base report reply that holds the report body as XML and its type. It starts with no message
 * text, and toString appends the type in parentheses.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;

public class EvtReportResponse extends EvtResponse
{
	public EvtReportResponse(MCTRACE mc)
	{
		super(EvtReportResponse.class.getSimpleName(), null, mc);
	}
	
	public XMLPROPERTY ReportXML;
	public String ReportType;

	public String toString()
	{
		return super.toString() + " ( " + ReportType + " )";
	}
}
