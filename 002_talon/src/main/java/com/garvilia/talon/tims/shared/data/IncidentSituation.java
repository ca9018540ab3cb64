package com.garvilia.talon.tims.shared.data;

/**
 * One situation of an incident: a part of it that is reported to MICR on its own. Offenses and
 * locations name their situation by SituationID; 0 is the main incident.
 */
public class IncidentSituation extends BaseDataObject
{
	public int SituationID;
	public int SituationNumber;
	public int IncidentID;
	public String Description = "";
	public String Unfounded = "";
	public String NIBREditCode = "";
	public String NIBRStatusCode = "";
	public String ExceptionalClearanceCode = "";
	public String ExceptionalClearanceDate = "";
	public String AccessAllowed = "";
	public String CreatedDate = "";
}
