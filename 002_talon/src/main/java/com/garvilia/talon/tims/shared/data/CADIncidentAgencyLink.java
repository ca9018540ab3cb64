package com.garvilia.talon.tims.shared.data;

/**
 * The report (RMS) number an agency gave a CAD call.
 */
public class CADIncidentAgencyLink extends BaseDataObject
{
	public int IncidentID;
	public String Agency = "";
	public String RMSIncidentNumber = "";
}
