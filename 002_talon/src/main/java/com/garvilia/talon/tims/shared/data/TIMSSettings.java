package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;

/**
 * The operator's TIMS settings. A setting is read from the user's own settings first (what the
 * user saved, such as CADLogon_Unit) and else from the operator's TIMS settings. Permissions come
 * only from the operator's settings: permission X is granted by "Allow_X=true".
 */
public class TIMSSettings
{
	private PARAMACCESS UserSettings;
	private PARAMACCESS OperatorSettings;

	/**
	 * userSettings may be null.
	 */
	public TIMSSettings(PARAMACCESS userSettings, PARAMACCESS operatorSettings)
	{
		UserSettings = userSettings;
		OperatorSettings = operatorSettings;
	}

	public String GetParameter(String name, String dflt)
	{
		String value = UserSettings == null ? null : UserSettings.GetParameter(name, (String) null);
		if (value == null)
			value = OperatorSettings.GetParameter(name, (String) null);
		return value == null ? dflt : value;
	}

	public boolean GetParameter(String name, boolean dflt)
	{
		String value = GetParameter(name, (String) null);
		return STRUTIL.IsStringSet(value, true) ? STRUTIL.StrToBool(value) : dflt;
	}

	public int GetParameter(String name, int dflt)
	{
		return STRUTIL.StrToInt(GetParameter(name, (String) null), dflt);
	}

	public boolean Permit(String permission)
	{
		return STRUTIL.StrToBool(OperatorSettings.GetParameter("Allow_" + permission, "false"));
	}

	/**
	 * May the operator run the Calls For Service windows.
	 */
	public boolean Permit_RunCFS()
	{
		return Permit("RunCFS");
	}

	public boolean IsAutoLaunchResourceStatus()
	{
		return GetParameter("IsAutoLaunchResourceStatus", false);
	}

	public boolean IsAutoGenerateIncidentNumber()
	{
		return GetParameter("AutoGenerateIncidentNumber", false);
	}

	public String GetHomeCity()
	{
		return GetParameter("HomeCity", "");
	}

	public String GetHomeState()
	{
		return GetParameter("HomeState", "");
	}

	/**
	 * The directory, in the program directory, that holds the lists: the TIMS lists of an agency
	 * lie in its TIMSLists/<ORI>.
	 */
	public String GetListsSubDirectory()
	{
		return GetParameter("ListsSubDirectory", "tims");
	}
}
