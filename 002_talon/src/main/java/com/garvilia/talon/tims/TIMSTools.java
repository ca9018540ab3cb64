package com.garvilia.talon.tims;

import com.garvilia.mbridge.client.DSClientTools;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.callback.CALLVOIDI;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Helpers of the TIMS client: the records that server answers carry, the TIMS lists of an agency,
 * and the embedded records a call or unit fetches for its tables.
 *
 * A record travels as an element named by its class (CADResource, Address ...) whose
 * sub-elements hold its public fields, named in capitals (RESOURCENUMBER, ID ...); an answer holds
 * its records in a RESULT element.
 */
public class TIMSTools
{
	private static final String DATA_PACKAGE = "com.garvilia.talon.tims.shared.data.";
	private static final String STATUS_LIST = "CADIncidentResourceStatusCode";
	private static final String STATUS_GROUP_FILE = "cadresourcestatusgroup.txt";

	/**
	 * Fetches the history of the call or unit into its embedded history (replacing what it held),
	 * then calls back. A record not stored yet has no history to fetch.
	 */
	public static void RetrieveResourceHistory(BaseDataObject owner, TIMSControllerI controller, MCTRACE mc, CALLVOIDI callback)
	{
		if (owner.IsInCID())
			ReplaceEmbedded(owner, CADIncidentResourceHistory.class,
				controller.GetDataModelManager().SendCFSCommand("CFSGetResourceHistory~" + owner.getClass().getSimpleName() + "~" + owner.GetCIDID()), mc);
		callback.Callback();
	}

	/**
	 * Fetches the units now on the call into its embedded links, then calls back.
	 */
	public static void RetrieveCurrentResources(CADIncident incident, TIMSControllerI controller, MCTRACE mc, CALLVOIDI callback)
	{
		if (incident.IsInCID())
			ReplaceEmbedded(incident, CADIncidentResourceLink.class,
				controller.GetDataModelManager().SendCFSCommand("CFSGetCurrentResources~" + incident.GetCIDID()), mc);
		callback.Callback();
	}

	/**
	 * Unit status code to status group, from the operator's agency's TIMS status list (its group
	 * field).
	 */
	public static TIMSDataTools.ListDownloaderI CreateResourceStatusGroupMappedListDownloader(final TalonClientController cc, final MCTRACE mc)
	{
		return new TIMSDataTools.ListDownloaderI()
		{
			public Map<String, String> GetList()
			{
				HashMap info = cc.GetTIMSController().GetListMap().get(STATUS_LIST);
				String groupField = info == null ? null : (String) info.get("GroupField");
				if (!STRUTIL.IsStringSet(groupField))
					return new HashMap<String, String>();
				return GetTIMSListValues(cc, STATUS_LIST, "", groupField, mc);
			}
		};
	}

	/**
	 * Unit status code to status group, from the list file of "code - group" lines in the lists
	 * directory.
	 */
	public static TIMSDataTools.ListDownloaderI CreateResourceStatusGroupListDownloader(final TalonClientController cc, final MCTRACE mc)
	{
		return new TIMSDataTools.ListDownloaderI()
		{
			public Map<String, String> GetList()
			{
				String listsDir = cc.GetTIMSController().GetOperator().GetUserSettings().GetListsSubDirectory();
				return DSClientTools.ParseListIntoMap(STATUS_GROUP_FILE, "", listsDir, null, false, mc);
			}
		};
	}

	/**
	 * The directory of the TIMS lists of agency ori ("" the operator's).
	 */
	public static DIRCMDS GetTIMSListsDir(TalonClientController cc, String ori)
	{
		TIMSControllerI tims = cc.GetTIMSController();
		String listsDir = tims.GetOperator().GetUserSettings().GetListsSubDirectory();
		return (DIRCMDS) cc.GetTalonEngine().GetProgramDir().GetSubDir(listsDir + "/TIMSLists/" + AgencyOrOperator(tims, ori));
	}

	/**
	 * The rows of the agency's list (a JSON object a line), the file fetched first when another
	 * agency's is missing; none when the file can't be read.
	 */
	public static List<Map<String, String>> GetTIMSListRows(TalonClientController cc, String listName, String ori, MCTRACE mc)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (STRUTIL.IsStringSet(ori))
			cc.GetTIMSController().GetFileDownloader().RetrieveTIMSListFileIfNeeded(listName, ori);
		String text = GetTIMSListsDir(cc, ori).ReadFile(listName + ".json", "TIMS list");
		for (String line : STRUTIL.GetLines(text))
		{
			Object parsed = STRUTIL.IsStringSet(line, true) ? JSONValue.parse(line) : null;
			if (!(parsed instanceof JSONObject))
				continue;
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Object key : ((JSONObject) parsed).keySet())
			{
				Object value = ((JSONObject) parsed).get(key);
				row.put(key.toString(), value == null ? "" : value.toString());
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The list's value field to field, or with field null to its display fields other than the
	 * value field, joined by its delimiter ("Available" for "1 - Available"). Empty when the
	 * operator's list map does not define the list.
	 */
	public static Map<String, String> GetTIMSListValues(TalonClientController cc, String listName, String ori, String field, MCTRACE mc)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		HashMap info = cc.GetTIMSController().GetListMap().get(listName);
		if (info == null)
		{
			mc.Trace("TIMSTools.GetTIMSListValues: no list " + listName);
			return values;
		}
		String valueField = (String) info.get("ValueField");
		String delimiter = STRUTIL.NotNull((String) info.get("DisplayDelimiter"));
		if (delimiter.equals("-"))
			delimiter = " - ";
		String[] displayFields = STRUTIL.Split((String) info.get("DisplayFields"), ",");
		for (Map<String, String> row : GetTIMSListRows(cc, listName, ori, mc))
		{
			String text = field == null ? "" : STRUTIL.NotNull(row.get(field));
			for (int i = 0; field == null && i < displayFields.length; i++)
				if (displayFields.length == 1 || !displayFields[i].trim().equals(valueField))
					text += (text.length() > 0 ? delimiter : "") + STRUTIL.NotNull(row.get(displayFields[i].trim()));
			values.put(STRUTIL.NotNull(row.get(valueField)), text);
		}
		return values;
	}

	/**
	 * The record as an element named by its class, its public fields as sub-elements in the order
	 * of their names.
	 */
	public static XMLELEMENT CreateRecordXML(BaseDataObject bdo, MCTRACE mc)
	{
		XMLELEMENT record = new XMLELEMENT(bdo.getClass().getSimpleName(), mc);
		for (Map.Entry<String, Field> entry : new TreeMap<String, Field>(REFLECTOOLS.CreateFieldsTable(bdo, false)).entrySet())
		{
			try
			{
				Object value = entry.getValue().get(bdo);
				XMLELEMENT field = new XMLELEMENT(entry.getKey().toUpperCase(), mc);
				field.SetText(value == null ? "" : value.toString());
				record.AddSubElement(field);
			}
			catch (IllegalAccessException e)
			{
				mc.TraceError("TIMSTools.CreateRecordXML: " + e);
			}
		}
		return record;
	}

	/**
	 * The record an element holds, or null when it names no data class.
	 */
	public static BaseDataObject CreateDataObject(XMLELEMENT record, MCTRACE mc)
	{
		BaseDataObject bdo;
		try
		{
			bdo = (BaseDataObject) Class.forName(DATA_PACKAGE + record.GetLocalName()).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			mc.TraceError("TIMSTools.CreateDataObject: no data class " + record.GetLocalName());
			return null;
		}
		for (String name : REFLECTOOLS.CreateFieldsTable(bdo, false).keySet())
		{
			String value = record.GetSubElementText(name.toUpperCase());
			if (value != null)
				REFLECTOOLS.SetValue(bdo, name, value, mc);
		}
		return bdo;
	}

	/**
	 * The records of an answer's RESULT element, in their order; none when it has none.
	 */
	public static List<BaseDataObject> GetRecords(String answer, MCTRACE mc)
	{
		List<BaseDataObject> records = new ArrayList<BaseDataObject>();
		int start = answer == null ? -1 : answer.indexOf("<RESULT");
		int end = answer == null ? -1 : answer.indexOf("</RESULT>");
		if (start < 0 || end < start)
			return records;
		XMLELEMENT result = new XMLBLDR(mc).DoParse(answer.substring(start, end + 9));
		for (int i = 0; result != null && i < result.GetSubElementCount(); i++)
		{
			BaseDataObject bdo = CreateDataObject(result.GetSubElement(i), mc);
			if (bdo != null)
				records.add(bdo);
		}
		return records;
	}

	static String AgencyOrOperator(TIMSControllerI tims, String ori)
	{
		return STRUTIL.IsStringSet(ori) ? ori : tims.GetOperator().ORI;
	}

	private static void ReplaceEmbedded(BaseDataObject owner, Class dataClass, String answer, MCTRACE mc)
	{
		List list = owner.GetEmbeddedDataObjectList(dataClass);
		list.clear();
		for (BaseDataObject bdo : GetRecords(answer, mc))
		{
			bdo.SetAgencyORI(owner.GetAgencyORI());
			list.add(bdo);
		}
	}
}
