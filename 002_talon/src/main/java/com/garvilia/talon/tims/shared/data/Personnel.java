package com.garvilia.talon.tims.shared.data;

/**
 * A member of an agency's personnel (officer, dispatcher). PersonnelID is its CID ID. The
 * operator's record carries the operator's TIMS settings.
 */
public class Personnel extends BaseDataObject
{
	public int PersonnelID;
	public String ORI = "";
	public String LastName = "";
	public String FirstName = "";
	public String MiddleName = "";

	private TIMSSettings UserSettings;

	public int GetCIDID()
	{
		return PersonnelID;
	}

	public void SetCIDID(int id)
	{
		PersonnelID = id;
	}

	public TIMSSettings GetUserSettings()
	{
		return UserSettings;
	}

	public void SetUserSettings(TIMSSettings settings)
	{
		UserSettings = settings;
	}
}
