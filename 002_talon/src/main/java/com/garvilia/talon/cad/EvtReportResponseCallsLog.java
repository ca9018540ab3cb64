/*
 * Report reply whose XML body is a CallsList element with one converted node per incident. The
 * constructor creates that root at once. AddCall turns each EvtIncidentInfo into CAD-specific XML
 * through a converter from the shared factory, then appends it.
 */
package com.garvilia.talon.cad;

import com.garvilia.mbridge.domain.cad.CadEventConverterFactory;
import com.garvilia.mbridge.domain.cad.CadEventConverterI;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

public class EvtReportResponseCallsLog extends EvtUpdateableReport
{	
	public EvtReportResponseCallsLog(MCTRACE mc)
	{
		super(mc);
		// Creates the CallsList root now, so a new report already has it.
		GetCallsListProperty();
	}

	final public void AddCall(EvtIncidentInfo ii)
	{
		//CAD specific XML must be converted from EvtIncidentInfo - encapsulate the CAD event converter.
		CadEventConverterI evtConverter = CadEventConverterFactory.getInstance().newCadEventConverter();
		
		XMLPROPERTY callsProp = GetCallsListProperty();
		XMLPROPERTY xmlCall = evtConverter.ConvertEventToXML(ii);
		
		callsProp.AddSubElement(xmlCall);
	}
	
	public XMLPROPERTY GetCallsListProperty()
	{
		// Creates the root lazily when ReportXML is null, and passes an error with the element
		// tree to BASUTIL.Throw when the root has any other name.
		XMLPROPERTY callsProp = ReportXML;
		
		if (callsProp == null)
		{
			ReportXML = new XMLPROPERTY(X_CallsList, MC);
			callsProp = ReportXML;
		}
		else if (!X_CallsList.equals(callsProp.GetLocalName()))
		{
			BASUTIL.Throw("Invalid value for ReportXML tag.  Must be a ( " + X_CallsList + " ) element:\n" + XMLTOOLS.ShowTree(callsProp));
		}
		
		return callsProp;
	}
	
	public static final String X_CallsList = "CallsList";
	public static final String X_AssignedCalls = "AssignedCalls";
	public static final String X_PendingCalls = "PendingCalls";
}
