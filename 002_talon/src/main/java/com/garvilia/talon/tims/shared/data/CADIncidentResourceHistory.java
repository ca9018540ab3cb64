package com.garvilia.talon.tims.shared.data;

/**
 * One status change of a unit, on a call or off one (IncidentResourceID -1).
 */
public class CADIncidentResourceHistory extends BaseDataObject
{
	public int IncidentID;
	public int IncidentResourceID;
	public int ResourceID;
	public int Officer1ID;
	public int Officer2ID;
	public String IncidentNumber = "";
	public String ResourceNumber = "";
	public String Agency = "";
	public String District = "";
	public String PrimaryFlag = "";
	public String StatusCode = "";
	public String StatusDate = "";
	public String StatusTime = "";
	public String Comments = "";
}
