/*
 * Describes a requested report: kind flags (active, pending, log, search, unit time, info),
 * agency, area and unit filters, and a from/to date and time window. Subclasses pass their own
 * class name through the protected constructor, so the base event is named after them.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtReportRequest extends EvtBaseEvent
{
	public EvtReportRequest(MCTRACE mc)
	{
		this(EvtReportRequest.class.getSimpleName(), mc);
	}

	protected EvtReportRequest(String className, MCTRACE mc)
	{
		super(className, mc);
	}
	
	
	public String Agency;
	
	public String Area;
	
	public String Comments;
	
	public String Custom1;
	
	public boolean Debug_SendMorePages = false;
	
	public String FromDate;
	
	public String FromTime;
	
	/**
	 * These kind flags all start false, and nothing here stops more than one from being set.
	 */
	public boolean IsActive;
	
	public boolean IsInfo;
	
	public boolean IsLog;
	
	public boolean IsPending;
	
	public boolean IsSearch;
	
	public boolean IsUnitTime;
	
	public String PendingIncAgency;
	
	public String PendingIncDist;
	
	public String ReportType;
	
	public boolean Stacked;
	
	public String StackedIncAgency;
	
	public String StackedIncDist;
	
	public String Unit;
	
	public String ActiveIncAgency;
	
	public String ActiveIncDist;
	
	public String IncidentNumber;
	
	public String IncidentStatus;
	
	public String IncidentType;
	
	public String FilterAgencies;
	
	public String FilterAreas;
	
	public String IncidentSearchDist;
	
	public String SingleIncident;
	
	public String ToDate;
	
	public String ToTime;
}
