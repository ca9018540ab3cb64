package com.garvilia.talon.tims.shared.data;

/**
 * Links a name (person) to a TIMS incident in a role.
 */
public class IncidentNameLink extends BaseDataObject
{
	public int IncidentID;
	public int NameID;
	public String RoleCode = "";
}
