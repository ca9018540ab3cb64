package com.garvilia.talon.tims.shared.data;

/**
 * A supplement of a TIMS incident, one a narrative when supplement handling is on.
 */
public class Supplement extends BaseDataObject
{
	public int IncidentID;
	public int SupplementNumber;
	public int EnteredByID;
	public int ReportingOfficerID;
	public int ReviewedByID;
	public int ReviewStatusCode;
	public String Description = "";
	public String SupplementDate = "";
	public String SupplementTime = "";
	public String ReviewedDate = "";
}
