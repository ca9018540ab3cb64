package com.garvilia.talon.tims.shared.data;

/**
 * A TIMS incident record; IncidentID is its CID ID. Dates are "MM/DD/YYYY" and times "HH:MM" or
 * "HH:MM:SS".
 */
public class Incident extends BaseDataObject
{
	public int IncidentID;
	public String ORI = "";
	public String IncidentNumber = "";
	public String IncidentType = "";
	public String Description = "";
	public String County = "";
	public String City_Township = "";
	public String ReportDate = "";
	public String ReportTime = "";
	public String FromDate = "";
	public String FromTime = "";
	public String ToDate = "";
	public String ToTime = "";
	/**
	 * "R" when the incident is reported by its report date rather than its occurrence (from)
	 * date.
	 */
	public String OccuranceCode = "";
	public String AssistForORI = "";
	public String ExceptionalClearanceCode = "";
	public String ExceptionalClearanceDate = "";
	public String NIBREditCode = "";
	public String NIBRStatusCode = "";
	public String StatusCode = "";
	public String StatusDate = "";
	public String AccessAllowed = "";
	public String CreatedDate = "";
	public String DispatchTime = "";
	public String ArrivalTime = "";
	public String ClearTime = "";
	public String JurisCode = "";
	public String CFSNumber = "";
	public int EnteredByID;
	public int ReportingOfficerID;
	public int Officer2ID;
	public int DispatcherID;
	public int ReviewStatusCode;

	public int GetCIDID()
	{
		return IncidentID;
	}

	public void SetCIDID(int id)
	{
		IncidentID = id;
	}

	/**
	 * The MICR occurrence/report date indicator: "R" when OccuranceCode is "R" (either case),
	 * otherwise "O".
	 */
	public String GetOccuranceCodeReportDateIndicator()
	{
		if ("R".equalsIgnoreCase(OccuranceCode))
			return "R";
		return "O";
	}
}
