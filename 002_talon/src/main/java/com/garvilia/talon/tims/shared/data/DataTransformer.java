package com.garvilia.talon.tims.shared.data;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns coded values into the texts people read, from the agency's TIMS lists: a unit status into
 * its description, an officer's personnel ID into the officer's name, a role, race, sex, agency,
 * district or unit type code into its description. A value the list lacks stays as it is. The
 * lists are read once per agency.
 */
public class DataTransformer
{
	/**
	 * Transform name, list name.
	 */
	private static final String[][] LISTS = {
		{ "ResourceLinkStatus", "CADIncidentResourceStatusCode" }, { "IncidentStatus", "CADIncidentStatusCode" },
		{ "OfficerID", "Officers" }, { "DispatcherID", "Officers" }, { "CADROLE", "CADPersonRole" },
		{ "ResourceAgency", "CADResourceAgency" }, { "ResourceDistrict", "CADResourceDistrict" },
		{ "ResourceType", "CADResourceType" }, { "RaceCode", "RaceCode" }, { "SexCode", "SexCode" } };

	/**
	 * Data object field, transform name.
	 */
	private static final String[][] FIELDS = {
		{ "StatusCode", "ResourceLinkStatus" }, { "Role", "CADROLE" }, { "DOB", "DOB" }, { "Race", "RaceCode" },
		{ "Sex", "SexCode" }, { "Officer1ID", "OfficerID" }, { "Officer2ID", "OfficerID" }, { "OfficerID", "OfficerID" },
		{ "DispatcherID", "DispatcherID" }, { "Agency", "ResourceAgency" }, { "District", "ResourceDistrict" },
		{ "ResourceType", "ResourceType" } };

	private TalonClientController ClientController;
	private MCTRACE MC;
	private Map<String, Map<String, String>> Lists = new HashMap<String, Map<String, String>>();

	public DataTransformer(TalonClientController clientController, MCTRACE mc)
	{
		ClientController = clientController;
		MC = mc;
	}

	public String TransformField(String transform, String value)
	{
		return TransformField(transform, value, "");
	}

	/**
	 * The text for the value under the transform, from the lists of agency ori ("" the
	 * operator's). An officer ID of 0 or less is no officer (""), a DOB shows as "MM/DD/YYYY".
	 */
	public String TransformField(String transform, String value, String ori)
	{
		value = STRUTIL.NotNull(value);
		if (transform.equals("DOB"))
		{
			DATE dob = new DATE(value);
			return dob.IsValid() ? dob.toString() : value;
		}
		if ((transform.equals("OfficerID") || transform.equals("DispatcherID")) && STRUTIL.StrToInt(value, 0) <= 0)
			return "";
		for (String[] list : LISTS)
			if (list[0].equals(transform))
			{
				String text = GetList(list[1], STRUTIL.NotNull(ori)).get(value);
				return STRUTIL.IsStringSet(text, true) ? text : value;
			}
		return value;
	}

	public void TransformBDO(BaseDataObject bdo)
	{
		TransformBDO(bdo, "");
	}

	/**
	 * Gives each coded field of the record its text as display value (the field keeps its code).
	 */
	public void TransformBDO(BaseDataObject bdo, String ori)
	{
		for (String[] map : FIELDS)
		{
			try
			{
				Field field = bdo.getClass().getField(map[0]);
				String transform = (bdo instanceof CADIncident && map[0].equals("StatusCode")) ? "IncidentStatus" : map[1];
				bdo.SetDisplayValue(map[0], TransformField(transform, String.valueOf(field.get(bdo)), ori));
			}
			catch (NoSuchFieldException e)
			{
				// the record has no such coded field
			}
			catch (IllegalAccessException e)
			{
				MC.TraceError("DataTransformer.TransformBDO: " + e);
			}
		}
	}

	private synchronized Map<String, String> GetList(String listName, String ori)
	{
		Map<String, String> list = Lists.get(listName + "|" + ori);
		if (list == null)
		{
			list = TIMSTools.GetTIMSListValues(ClientController, listName, ori, null, MC);
			Lists.put(listName + "|" + ori, list);
		}
		return list;
	}
}
