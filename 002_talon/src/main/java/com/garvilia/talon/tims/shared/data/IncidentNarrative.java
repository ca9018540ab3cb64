package com.garvilia.talon.tims.shared.data;

/**
 * A narrative of a TIMS incident: the initial one is supplement 0. Narrative is HTML.
 */
public class IncidentNarrative extends BaseDataObject
{
	public int IncidentID;
	public int SupplementNumber;
	public int OfficerID;
	public int ReviewStatusCode;
	public int ReviewedByID;
	public String DateWritten = "";
	public String Title = "";
	public String ReviewedDate = "";
	public String Narrative = "";
}
