/*
 * A report request that can carry a choice-list response; storing one also copies that list's
 * ReportType onto the request.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtReportRequestChoiceList extends EvtReportRequest
{
	public EvtReportRequestChoiceList(MCTRACE mc)
	{
		super(EvtReportRequestChoiceList.class.getSimpleName(), mc);
	}

	public EvtReportResponseChoiceList GetEmbeddedChoiceList()
	{
		return DoGetEmbeddedChoiceList();
	}

	public void SetEmbeddedChoiceList(EvtReportResponseChoiceList choiceList)
	{
		DoSetEmbeddedChoiceList(choiceList);
		// This runs after the embedded list is stored, so a null argument fails here with a
		// NullPointerException.
		ReportType = choiceList.ReportType;		
	}
}
