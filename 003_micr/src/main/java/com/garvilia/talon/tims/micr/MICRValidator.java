package com.garvilia.talon.tims.micr;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.client.DSClientTools;
import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MICRValidator
{
	private boolean v2016A = true;
	
	static final String RULES_FILE = "offensefileclass_rules.csv";
	
    
	private MBCLIENT MB;
	
	

	private MCONTROL MC;
	private boolean RunningOnServer = false;
	private String ORI;
	private String OperatorState;

	public class Tools {

		/**
		 * Returns the first matching index, or -1 if there is none.
		 */
		public int IndexInArray(String str, String[] values)
		{
			for (int i = 0; i < values.length; ++i)
			{
				if (str.equals(values[i]))
				{
					return i;
				}
			}
			return -1;
		}

		public String GetFieldID(int fldNum)
		{
			// If the agency is in Michigan, then we need to use the MI
			// standard
			if (AgencyState.equalsIgnoreCase("MI"))
				return MICRValidatorFieldInfo.MICRFieldIDs[fldNum];
			else
				return NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum];
		}

		public String GetOffenseMICRCode(int offenseID, IncidentReport Report)
		{
			// Returns "" when the report has no offense with this ID.
			Offense offense = Report.GetOffense(offenseID);
			if (offense == null)
				return "";
			return offense.MICRCode;
		}
	}

	public MICRValidator(
			MBCLIENT MB,
			String virtualMBListsDir,
			String localListsDir,
			boolean clearInvalidFieldForReport,
			MCONTROL MC)
	{
		this(MB, "", virtualMBListsDir, localListsDir, null, null, clearInvalidFieldForReport, MC);
	}

	public MICRValidator(
			MBCLIENT MB, 
			String ORI,
			String virtualMBListsDir,
			String localListsDir,
			HashMap<String, HashMap<String, String>> listmap,
			AMCLIENT am,
			boolean clearInvalidFieldForReport,
			MCONTROL MC)
	{
		this.MB = MB;
		this.ORI = ORI;
		this.MC = MC;
		ListMap = listmap;
		AMClient = am;
		ClearInvalidFieldForReport = clearInvalidFieldForReport;
		// Takes the first two characters as the state. With the short constructor's empty ORI,
		// OperatorState stays null.
		if (ORI.length() > 1)
			OperatorState = ORI.substring(0, 2);
		
		
		
		VirtualMBListsDir = virtualMBListsDir;
		LocalListsDir = localListsDir;
		
		Tools = new Tools();
		// The flag is true when there is no system object or when the parameter is set. It must be
		// set before ClearLocalListsDir, which reads it.
		RunningOnServer = ((MC.GetSys() == null) || MC.GetSys().GetParameter("MICRRunningOnServer", false));
		MC.Trace("RunningOnServer? " + RunningOnServer);
		ClearLocalListsDir();
		if (v2016A)
		{
			UpdateTIMSLists();
		}
		LoadFieldRules(MB);
	}

	private void ClearLocalListsDir()
	{
		if (RunningOnServer == false)
		{
			// The lists we load from are only saved on the server so not need
			// to clear local cache		
			return;
		}

		DIRCMDSII dir = MC.GetSys().GetProgDir().GetSubDir(LocalListsDir);
		// Only *.txt files are removed; other files in the directory stay.
		String fileName[] = dir.ListFiles("*.txt", CLASS);
		int numOfFiles = fileName.length;
		for (int i = 0; i < numOfFiles; ++i)
		{
			MC.Trace(CLASS + "  Removing " + fileName[i]);
			dir.RemoveFile(fileName[i], CLASS);
		}

	}

	/**
	 * Case-insensitive. G becomes M, N becomes F, and any other value is returned unchanged.
	 */
	public String ConvertSexCode(String sex)
	{
		if (sex.equalsIgnoreCase("G"))
			return "M";
		if (sex.equalsIgnoreCase("N"))
			return "F";
		return sex;
	}

	public Timestamp GetCurrentTimestamp()
	{
		Calendar cal = Calendar.getInstance();
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		return ts;
	}

	public Map GetListMap(String listName, boolean getGroupTypeAsDisplay)
	{
		return LoadMappedListValues(null, listName, getGroupTypeAsDisplay, true, false, MC);
	}

	public Map GetListFileMap(String listFileName)
	{
    	
		return DSClientTools.ParseListIntoMap(listFileName, VirtualMBListsDir, LocalListsDir, MB, false, MC);
	}

	public Map GetMicrIncidentTypeListFileMap(String listName, boolean getGroupTypeAsDisplay)
	{
		return LoadMappedListValues(null, listName, getGroupTypeAsDisplay, true, true, MC);
	}

	public List GetMICROffenses(IncidentReport report, IncidentSituation incSit)
	{
		Offense offense;
		List offenses = null;
        
		if (incSit == null)
			offenses = report.GetOffenses();
		else
			offenses = report.GetOffensesByIncidentSituations(incSit.SituationID);
		
		// Works on a copy so that removing offenses leaves the report's own list untouched.
		offenses = new ArrayList(offenses);
		
		if (MICRIncidentTypes == null)
		{
			if(v2016A)
			{
				MICRIncidentTypes = GetMicrIncidentTypeListFileMap("IncidentType", false);
			}
			else
			{
				MICRIncidentTypes = GetListFileMap("incidenttypemicronly.txt");
			}
            
		}

		// Walks from the end so that remove(i) never shifts an element that has not been checked
		// yet.
		int i = offenses.size() - 1;
		while (i >= 0)
		{
			offense = (Offense) offenses.get(i);

			MC.Trace("Offense is: " + offense.MICRCode);
			
			MC.Trace("In MICRIncidentTypes? " + MICRIncidentTypes.containsKey(offense.MICRCode));
			
			// FieldRules_2 is keyed by column 0 of the rules file, so an offense is kept only if
			// its MICR code has a rule line. The constructor loads it before any caller can get
			// here.
			MC.Trace("In FieldRules? " + FieldRules_2.containsKey(offense.MICRCode));

			if (!STRUTIL.IsStringSet(offense.MICRCode) || !MICRIncidentTypes.containsKey(offense.MICRCode))
			{
				// Not a valid MICR incident type
				MC.Trace("Ignore Offense with MICRCode: " + offense.MICRCode);
				offenses.remove(i);
			}
			
			else
			{

				if (STRUTIL.IsStringSet(offense.MICRCode) && !FieldRules_2.containsKey(offense.MICRCode))
				{
					// Not a valid MICR offense
					MC.Trace("Ignore Offense with MICRCode: " + offense.MICRCode);
					offenses.remove(i);
				}	
			
			}

			--i;
		}

		return offenses;
	}

	private Map MICRIncidentTypes;

	private Map MICRLostTypes;
	private Map PropertyDrugTypes;
	public String AgencyState = "";

	public List GetMICRProperties(IncidentReport report, boolean convertUnknownToZero, int situationID)
	{
		List properties = report.GetDataList(Property.class);
		properties = new ArrayList(properties); // make a copy so we can modify/remove unwanted values
		
		// -1 means keep properties for every offense. Otherwise each property's OffenseID must
		// parse as an int, or parseInt throws.
		if(situationID != -1)
		{
			List offenses = report.GetOffensesByIncidentSituations(situationID);
			
			boolean bUseProperty = false;
			Offense theOffense;
			
			for(int j = properties.size() - 1; j >= 0 ;j--)
			{
				Property theProperty = (Property) properties.get(j);
				bUseProperty = false;
				for (Iterator iterator = offenses.iterator(); iterator.hasNext();) {
					theOffense = (Offense) iterator.next();
					if(theOffense.OffenseID == Integer.parseInt(theProperty.OffenseID))
					{
						bUseProperty = true;
						break;
					}
				}
				
				if(bUseProperty == false)
				{
					properties.remove(j);
				}
				bUseProperty = false;
			}
		}
		if (MICRLostTypes == null)
		{
			if(v2016A)
			{
				MICRLostTypes = GetListMap("PropertyLossTypeMICROnly", false);
			}
			else
			{
				MICRLostTypes = GetListFileMap("propertylosstypemicronly.txt");
			}
			
		}

		if (PropertyDrugTypes == null)
		{
			if(v2016A)
			{
				PropertyDrugTypes = GetListMap("PropertyDrugType", false);
			}
			else
			{
			PropertyDrugTypes = GetListFileMap("propertydrugtype.txt");
}
		}

		Property property;
		int i = properties.size() - 1;
		boolean addZeroProperty = false;
		String propertyLossType = "";
		String suspectedDrugType = "";
		String propertyClass = "";
		while (i >= 0)
		{
			property = (Property) properties.get(i);
			// The checks are an else-if chain, so the first matching rule decides what happens to
			// each property.
			if (STRUTIL.StrToBool(property.ToNIBRSFlag) == false)
			{
				// Not reporting this property as IBR to MICR
				MC.Trace("Ignore Property with ToNIBRSFlag set to: " + property.ToNIBRSFlag);
				properties.remove(i);
			} else if (STRUTIL.IsStringSet(property.PropertyLossType) && !MICRLostTypes.containsKey(property.PropertyLossType))
			{
				// Not reporting this property as IBR to MICR				
				MC.Trace("Ignore Property with loss type: " + property.PropertyLossType);
				properties.remove(i);
			} else if (AgencyState.equalsIgnoreCase("MI") && (property.PropertyLossType.equals("0") || property.PropertyLossType.equals("9")))
			{
				if (convertUnknownToZero)
				{
					MC.Trace("PropertyLossType: " + property.PropertyLossType + " replaced with 000.");
					properties.remove(i);
					addZeroProperty = true;
					// The loop runs backward, so the loss type comes from the replaced property
					// with the lowest index. propertyClass and suspectedDrugType keep the last
					// value any replaced drug-offense property set.
					propertyLossType = property.PropertyLossType;
					Offense off;
					if(STRUTIL.IsStringSet(property.OffenseID))
					{
						off = report.GetOffense(Integer.parseInt(property.OffenseID));
					}
					else
					{
						off = null;
					}
					if(off != null)
					{
						if(STRUTIL.IsStringSet(off.MICRCode) && "35001".equals(off.MICRCode))
						{
							// Drug offense: report the replacement property with drug class and suspected drug type
							propertyClass = "10";
							suspectedDrugType = "99";
						}
					}
					
				}
			} else if ( !AgencyState.equalsIgnoreCase("MI") && (property.PropertyLossType.equals("1") || property.PropertyLossType.equals("8")))
			{
				
				// For other states, property loss types 1 and 8 are replaced by a single property with no values

				if (convertUnknownToZero)
				{
					MC.Trace("PropertyLossType: " + property.PropertyLossType + " replaced with 000.");
					propertyLossType = property.PropertyLossType;
					Offense off;
					if(STRUTIL.IsStringSet(property.OffenseID))
					{
						off = report.GetOffense(Integer.parseInt(property.OffenseID));
					}
					else
					{
						off = null;
					}
					if(off != null)
					{
						if(STRUTIL.IsStringSet(off.MICRCode) && "35A".equals(off.MICRCode))
						{
							// Drug offense: keep the suspected drug type on the replacement property
							propertyClass = "10";
							suspectedDrugType = property.SuspectedDrugType;
						}
					}
					addZeroProperty = true;
					properties.remove(i);
				}

			}
			--i;
		}
		

		// However many properties were removed, only one replacement is added. It is added after
		// the loop, so the filters never see it.
		if(addZeroProperty)
		{
			// Add one property without values in place of the removed ones
			Property property2 = new Property();
			property2.PropertyLossType = propertyLossType;
			property2.PropertyClass = propertyClass;
			property2.PropertyValue = "";
			property2.DateRecovered = "";
			property2.VehicleCount = "";
			property2.SuspectedDrugType = suspectedDrugType;
			property2.EstimatedDrugQty = "";
			property2.DrugMeasurementType = "";
			properties.add(property2);
		}
		
		return properties;
	}

	private AMCLIENT AMClient;
    private static final String CLASS = "MICRValidator";
    private String VirtualMBListsDir;
    private String LocalListsDir;
    private Tools Tools;
	private boolean ClearInvalidFieldForReport;

	public class VORInfo implements java.lang.Comparable<VORInfo>
	{
		public int offenseId;
		public String fileClass;
		public int count31;
		public int totVicCount;
		public boolean hasHighestCount;
		public boolean hasLowestCount;
		public VORInfo()
		{
			count31 = 0;
			totVicCount = 0;
		}

		@Override
		public int compareTo(VORInfo o)
		{
			// Sorts in descending order of count31, so the entry with the most counted items comes
			// first; equal counts compare as 0.
			return o.count31 - count31;
		}
	}

	public boolean IsValidWindowRecord(IncidentReport incReport, DATE dateReported)
	{
		boolean bValid = false;
		// Check the incident report
		if (STRUTIL.IsStringSet(incReport.GetIncident().ExceptionalClearanceDate))
		{
			DATE exceptClearDate = new DATE(incReport.GetIncident().ExceptionalClearanceDate);
			if (exceptClearDate.IsValid() && (exceptClearDate.GetYear() > dateReported.GetYear()))
			{
				bValid = true;
			}
		}
		
		if (bValid == false)
		{
			// check incident situation
			List<IncidentSituation> situations = incReport.GetIncidentSituations();
			if(situations != null && situations.size() > 0)
			{
				for (IncidentSituation incSit : situations)
				{
					if(incSit != null)
					{
						if (STRUTIL.IsStringSet(incSit.ExceptionalClearanceDate))
						{
							DATE exceptClearDate = new DATE(incSit.ExceptionalClearanceDate);
							if (exceptClearDate.IsValid() && (exceptClearDate.GetYear() > dateReported.GetYear()))
							{
								bValid = true;
								break;
							}
						}
					}
				}
			}
		}
		
		if(bValid == false)
		{
			// check Involvements where role = arrestee
			Map involvementGroupCodes = null;
			if(v2016A)
			{
				involvementGroupCodes = GetListMap("RoleCode", true);
			}
			else
			{
				involvementGroupCodes = GetListFileMap("rolegroupmapping.txt");
			}
			
			List arrestees;
			// With no role group mapping, arrestees are looked up by the raw role code "A".
			if(involvementGroupCodes.isEmpty())
			{
				arrestees = incReport.GetInvolvements("A");
			}
			else
			{
				arrestees = incReport.GetInvolvments( new String[] {"A"}, involvementGroupCodes);
			}
			
			ArrestDetail arrestDetail = null;
			DATE d2;
			if(dateReported.IsValid())
			{
				for(int i=0; i<arrestees.size(); i++)
				{
					arrestDetail = ((Involvement) arrestees.get(i)).GetArrestDetail();
					if (arrestDetail != null)
					{
						d2 = new DATE(arrestDetail.ArrestDate);
						if (d2.IsValid() && (d2.GetYear() > dateReported.GetYear()))
						{
							bValid = true;
							break;
						}
					}
				}
			}
		}
		
		if(bValid == false)
		{
			// check involved property, property date recovered
			List properties = GetMICRProperties(incReport, true, -1);
			DATE d2;
			Property prop = null;
			if(dateReported.IsValid())
			{
				for(int j=0; j<properties.size(); j++)
				{
					prop = (Property) properties.get(j);
					d2 = new DATE(prop.DateRecovered);
					if (d2.IsValid() && (d2.GetYear() > dateReported.GetYear()))
					{
						bValid = true;
						break;
					}
				}
			}
		}
		
		return bValid;
	}

	static final int NUM_MICR_FIELDS = 61;
	static final int MICR_FIELD_28A = 62;
	static final int MICR_FIELD_28B = 63;
	static final int MICR_FIELD_28C = 64;
	static final char FLD_REQUIRED = 'R';
	static final char FLD_OPTIONAL = 'O';
	static final char FLD_CONDITIONAL = 'C';
	static final char FLD_NOT_ALLOWED = 'N';

	public Hashtable FieldRules_2;

	private void LoadFieldRules(MBCLIENT mb)
	{
		String[] lines = DSClientTools.ReadListAndReturnLines(RULES_FILE, VirtualMBListsDir, LocalListsDir, mb, true, MC);
		FieldRules_2 = new Hashtable(lines.length);

		for (int i = 0; i < lines.length; ++i)
		{
			String[] strs = STRUTIL.Split(lines[i], ",");
			// A usable line has a key in column 0 plus NUM_MICR_FIELDS rule columns, so at least
			// 62 items. A later line with the same key replaces the earlier one.
			if (strs.length >= (NUM_MICR_FIELDS + 1))
				FieldRules_2.put(strs[0], strs);
			else
				MC.TraceError("LAWDBG Invalid Line in " + RULES_FILE + " only " + strs.length + " items.  " + lines[i]);
		}

	}
	

	private HashMap<String, HashMap<String, String>> ListMap = new HashMap<String, HashMap<String, String>>();
	
	private void LoadListMap()
	{
		String fName = "LoadListMap";
		MC.Trace("LoadListMap");
		
		JSONParser parser = new JSONParser();
		
		// Off the server, lists are read from a per-ORI subdirectory under the local lists
		// directory.
		String listsDir = LocalListsDir;
		if (!RunningOnServer)
		{
			listsDir = listsDir + "/TIMSLists/" + ORI;
		}

		DIRCMDS localListsDir = (DIRCMDS) MC.GetSys().GetProgDir().GetSubDir(listsDir);
		
		// Cleared before reading, so a missing listmap.json leaves the map empty rather than
		// stale.
		ListMap.clear();
		
		String listContents = localListsDir.ReadFile("listmap.json", fName);
		
		if(listContents != null)
		{
			// Each line holds one JSON object. A line that fails to parse is traced and skipped,
			// and the rest still load.
			StringTokenizer listTokens = new StringTokenizer(listContents, "\n");
			
			while (listTokens.hasMoreTokens())
			{
				String listData = listTokens.nextToken();
				
				JSONObject listJson = null;
				try
				{
					listJson = (JSONObject)parser.parse(listData);
					if(listJson != null)
					{
						// Found list data
						HashMap listInfo = new HashMap();
						String listName = "";
						for (Object key: listJson.keySet()) {
			                String keyStr = (String) key;
			                // Every value must be a JSON string, or the cast throws.
			                String keyvalue = (String) listJson.get(keyStr);
			                if(keyStr.equals("ListName"))
			                {
			                	listName = keyvalue;
			                }
			                else
			                {
			                	listInfo.put(keyStr, keyvalue);
			                }
			            }
						
						// A line without ListName is stored under the "" key. A repeated list name
						// replaces the earlier entry.
						ListMap.put(listName, listInfo);
					}
				}
				catch(ParseException pe)
				{
					MC.Trace("LoadListMap JSON parsing error:" + pe);
				}
			}
			
		}

		MC.Trace("LoadListMap. Done");
	}

}
