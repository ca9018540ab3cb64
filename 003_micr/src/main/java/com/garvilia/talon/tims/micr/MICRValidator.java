/*
 * Validates a crime incident report against per-offense field rules and state code lists, for MI
 * and for other states such as WI. The constructor decides whether it runs on the server and
 * refreshes the JSON code lists there through AMCLIENT. It then loads the rules CSV into
 * FieldRules_2, one row per offense code. ValidateIncident sets AgencyState from the incident ORI,
 * applies the window-record rule, and hands the report to a new ValImp. ValImp walks situations,
 * offenses, involvements and properties, using one FieldRules per offense for field checks and its
 * ExtraRules for the rule names in the row tail. All findings land in one MICRValidatorResult, and
 * AgencyState, read by almost every check, must be set before ValImp runs.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.client.DSClientTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCListI;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.SCJCOMBO;
import com.garvilia.util.swing.SCJFILTERCOMBO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * MICR validator. Validates an incident report: it walks situations, offenses and
 * involvements, runs the per-record checks, and reports exceptional clearance and
 * missing offense links.
 */
public class MICRValidator
{
	// This primes us so we start using the new logic.
	private boolean v2016A = true;
	
	/**
	 * Name of the CSV that LoadFieldRules reads through DSClientTools. Each line is split on
	 * commas and keyed by its first column, the offense code. DoValidation passes the same name to
	 * MissingRulesFile when no rows were loaded.
	 */
	static final String RULES_FILE = "offensefileclass_rules.csv";
	
    
	/**
	 * Message-bridge client handed to DSClientTools when the rules file and the older text lists
	 * are read. The JSON list path talks to the server through AMClient instead.
	 */
	private MBCLIENT MB;
	
	

	/**
	 * Tracing and system access. MC.GetSys() supplies the program directory for every list read
	 * and write, plus the system parameters checked in the constructor and in the situation
	 * checks.
	 */
	private MCONTROL MC;
	/**
	 * Decided once in the constructor. When true, the .txt cache is cleared, lists are refreshed
	 * from the server and read from LocalListsDir itself. When false, lists are read from
	 * LocalListsDir/TIMSLists/<ORI>, and DoValidation runs its location and property presence
	 * checks, which are skipped on the server.
	 */
	private boolean RunningOnServer = false;
	/**
	 * Agency ORI given to the constructor. It picks the per-agency list folder on a client, is
	 * sent in the list transactions, and filters list rows by their ORI column. It is separate
	 * from the incident ORI that ValidateIncident uses to set AgencyState.
	 */
	private String ORI;
	/**
	 * First two characters of the constructor ORI, used only to filter list rows by their
	 * STATECODE column. It stays null when the ORI is shorter than two characters, and in that
	 * case no row that carries a state code can match.
	 */
	private String OperatorState;

	/**
	 * Small helpers shared by FieldRules, ExtraRules and ValImp through the Tools field.
	 * GetFieldID reads AgencyState, so its answer depends on the report last passed to
	 * ValidateIncident.
	 */
	public class Tools {

		/**
		 * Linear search with String.equals that returns the first matching index. Example:
		 * IndexInArray("05", {"03","05"}) returns 1; a value that is absent, or an empty array,
		 * gives -1.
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

		/**
		 * Maps a field number to the record member name that REFLECTOOLS.SetValue uses when a
		 * field is blanked. The MI table is used only when AgencyState is "MI"; the NIBRS table is
		 * used for every other state, including an empty AgencyState.
		 */
		public String GetFieldID(int fldNum)
		{
			// If the agency is in Michigan, then we need to use the MI
			// standard
			if (AgencyState.equalsIgnoreCase("MI"))
				return MICRValidatorFieldInfo.MICRFieldIDs[fldNum];
			else
				return NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum];
		}

		/**
		 * Returns "" rather than null when the report has no offense with that ID, so callers can
		 * call equals on the result. Callers pass 0 or -1 for an OffenseID that does not parse,
		 * which gives "" unless some offense carries that ID.
		 */
		public String GetOffenseMICRCode(int offenseID, IncidentReport Report)
		{
			Offense offense = Report.GetOffense(offenseID);
			if (offense == null)
				return "";
			return offense.MICRCode;
		}
	}

	/**
	 * Delegates with an empty ORI, no list map and no AM client. With the empty ORI, OperatorState
	 * stays null and the agency ORI is "". LoadMappedListValues therefore keeps only list rows
	 * whose ORI and STATECODE columns are both blank.
	 */
	public MICRValidator(
			MBCLIENT MB,
			String virtualMBListsDir,
			String localListsDir,
			boolean clearInvalidFieldForReport,
			MCONTROL MC)
	{
		this(MB, "", virtualMBListsDir, localListsDir, null, null, clearInvalidFieldForReport, MC);
	}

	/**
	 * The order of steps matters. Fields are assigned first, then RunningOnServer is decided, the
	 * .txt cache is cleared, the JSON lists are refreshed, and last the rules file fills
	 * FieldRules_2, which GetMICROffenses and every FieldRules read. A non-null listmap replaces
	 * the default empty ListMap, but on the server UpdateTIMSLists reloads ListMap from
	 * listmap.json anyway.
	 */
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
		if (listmap != null)
			ListMap = listmap;
		AMClient = am;
		ClearInvalidFieldForReport = clearInvalidFieldForReport;
		// Only an ORI of at least two characters sets OperatorState; "AB1234567" gives "AB".
		if (ORI.length() > 1)
			OperatorState = ORI.substring(0, 2);
		
		
		
		VirtualMBListsDir = virtualMBListsDir;
		LocalListsDir = localListsDir;
		
		Tools = new Tools();
		// With no system object the validator counts as running on the server. Otherwise the
		// MICRRunningOnServer system parameter decides, defaulting to false.
		RunningOnServer = ((MC.GetSys() == null) || MC.GetSys().GetParameter("MICRRunningOnServer", false));
		MC.Trace("RunningOnServer? " + RunningOnServer);
		// Removes only *.txt files, so the .json lists and listmap.json that UpdateTIMSLists reads
		// and writes next are left in place.
		ClearLocalListsDir();
		if (v2016A)
		{
			// v2016A is set to true at its declaration, so this call is made; UpdateTIMSLists
			// itself does nothing unless RunningOnServer is true.
			UpdateTIMSLists();
		}
		// Runs last. If it leaves FieldRules_2 empty, DoValidation reports the rules file as
		// missing, and GetMICROffenses then keeps no offense.
		LoadFieldRules(MB);
	}

	/**
	 * Deletes each *.txt file found in the LocalListsDir subfolder of the program directory,
	 * tracing each name before removing it.
	 */
	private void ClearLocalListsDir()
	{
		if (RunningOnServer == false)
		{
			// The lists we load from are only saved on the server so not need
			// to clear local cache		
			return;
		}

		DIRCMDSII dir = MC.GetSys().GetProgDir().GetSubDir(LocalListsDir);
		String fileName[] = dir.ListFiles("*.txt", CLASS);
		int numOfFiles = fileName.length;
		for (int i = 0; i < numOfFiles; ++i)
		{
			MC.Trace(CLASS + "  Removing " + fileName[i]);
			dir.RemoveFile(fileName[i], CLASS);
		}

	}

	/**
	 * Maps the codes "G" to "M" and "N" to "F", ignoring case, and returns any other value
	 * unchanged. CheckVictimAndOffenderRelationship runs both sexes through it before comparing,
	 * so a victim "G" and an offender "M" count as the same sex.
	 */
	public String ConvertSexCode(String sex)
	{
		if (sex.equalsIgnoreCase("G"))
			return "M";
		if (sex.equalsIgnoreCase("N"))
			return "F";
		return sex;
	}

	/**
	 * UpdateTIMSLists stores this value's toString form as a list's LastUpdated, a JDBC timestamp
	 * string that Timestamp.valueOf parses back on the next refresh.
	 */
	public Timestamp GetCurrentTimestamp()
	{
		Calendar cal = Calendar.getInstance();
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		return ts;
	}

	/**
	 * Returns a map of code to display text for a JSON list, or of code to GROUPTYPE when
	 * getGroupTypeAsDisplay is true. Callers build the RoleCode map this way and pass it to the
	 * report's involvement queries to select roles "A", "S" and "V".
	 */
	public Map GetListMap(String listName, boolean getGroupTypeAsDisplay)
	{
		return LoadMappedListValues(null, listName, getGroupTypeAsDisplay, true, false, MC);
	}

	/**
	 * Older path that parses a text list file through DSClientTools into a map; callers use it
	 * only where v2016A is false.
	 */
	public Map GetListFileMap(String listFileName)
	{
    	
		return DSClientTools.ParseListIntoMap(listFileName, VirtualMBListsDir, LocalListsDir, MB, false, MC);
	}

	/**
	 * Same as GetListMap, but each entry is keyed by the row's FILECLASS and holds its
	 * DESCRIPTION. It is used for the IncidentType list that decides which offense codes count as
	 * MICR offenses.
	 */
	public Map GetMicrIncidentTypeListFileMap(String listName, boolean getGroupTypeAsDisplay)
	{
		return LoadMappedListValues(null, listName, getGroupTypeAsDisplay, true, true, MC);
	}

	/**
	 * Returns a new list of the MICR offenses, either of the whole report or of one situation. An
	 * offense is kept only when its MICRCode is set, is a key of the incident-type list, and has a
	 * row in FieldRules_2. Example: for codes "A", "B" and "C" where only "B" is in both maps, the
	 * result holds just the "B" offense.
	 */
	public List GetMICROffenses(IncidentReport report, IncidentSituation incSit)
	{
		Offense offense;
		List offenses = null;
        
		if (incSit == null)
			offenses = report.GetOffenses();
		else
			offenses = report.GetOffensesByIncidentSituations(incSit.SituationID);
		
		// Copied before anything is removed, so the report's own list is left unchanged.
		offenses = new ArrayList(offenses);
		
		// Loaded on the first call and kept for the life of the validator; a later list refresh
		// does not change this map.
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

		// Walks backwards so that remove(i) only shifts entries that have already been visited.
		int i = offenses.size() - 1;
		while (i >= 0)
		{
			offense = (Offense) offenses.get(i);

			MC.Trace("Offense is: " + offense.MICRCode);
			
			MC.Trace("In MICRIncidentTypes? " + MICRIncidentTypes.containsKey(offense.MICRCode));
			
			MC.Trace("In FieldRules? " + FieldRules_2.containsKey(offense.MICRCode));

			if (!STRUTIL.IsStringSet(offense.MICRCode) || !MICRIncidentTypes.containsKey(offense.MICRCode))
			{
				// Not a valid MICR incident type
				MC.Trace("Ignore Offense with MICRCode: " + offense.MICRCode);
				offenses.remove(i);
			}
			
			else
			{

				// Reached only when the code is set and is in the incident types. An offense code
				// with no rules row is dropped too, so every offense this method returns has a
				// FieldRules row at this point.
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

	/**
	 * Cache of the MICR incident-type list, offense code to description, filled on the first call
	 * of GetMICROffenses.
	 */
	private Map MICRIncidentTypes;

	/**
	 * Cache of the MICR-only property loss types; GetMICRProperties drops a property whose set
	 * loss type is not a key of this map.
	 */
	private Map MICRLostTypes;
	/**
	 * Cache of drug type code to description, filled by GetMICRProperties and read by
	 * CheckDrugCategories to name the drug in its message. It stays null until GetMICRProperties
	 * has run once.
	 */
	private Map PropertyDrugTypes;
	/**
	 * Two-letter state of the report being validated, set by ValidateIncident from the incident
	 * ORI. "MI" and "WI" switch code tables and rules throughout; any other value takes the non-MI
	 * branches.
	 */
	public String AgencyState = "";

	/**
	 * Returns a working list of the report's properties after three filters: situation (skipped
	 * when situationID is -1), the NIBRS flag, and the MICR loss types. With convertUnknownToZero,
	 * properties with the state's none or unknown loss type ("0"/"9" for MI, "1"/"8" elsewhere)
	 * are replaced by one blank placeholder. DoValidation and ExtraRules pass false, so such
	 * properties stay as entered; IsValidWindowRecord passes true.
	 */
	public List GetMICRProperties(IncidentReport report, boolean convertUnknownToZero, int situationID)
	{
		List properties = report.GetDataList(Property.class);
		properties = new ArrayList(properties); // make a copy so we can modify/remove unwanted values
		
		// -1 means keep properties for every offense. Otherwise a property whose OffenseID does
		// not parse as an int matches no offense and is dropped.
		if(situationID != -1)
		{
			// Offenses of the requested situation; a property stays only when its OffenseID parses
			// to the ID of one of them.
			List offenses = report.GetOffensesByIncidentSituations(situationID);
			
			boolean bUseProperty = false;
			Offense theOffense;
			
			// Walks backwards so that removing index j leaves the indexes still to be visited
			// valid.
			for(int j = properties.size() - 1; j >= 0 ;j--)
			{
				Property theProperty = (Property) properties.get(j);
				bUseProperty = false;
				for (Iterator iterator = offenses.iterator(); iterator.hasNext();) {
					theOffense = (Offense) iterator.next();
					if(theOffense.OffenseID == STRUTIL.StrToInt(theProperty.OffenseID, -1))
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
		// Both maps below are loaded on the first call and reused by every later call.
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
			// Branch order matters. An unflagged property is dropped first, then one whose set
			// loss type is missing from MICRLostTypes. Only flagged properties with a listed or
			// empty loss type reach the none and unknown branches below.
			property = (Property) properties.get(i);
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
				// MI none ("0") or unknown ("9"): without convertUnknownToZero the property is
				// kept unchanged.
				if (convertUnknownToZero)
				{
					MC.Trace("PropertyLossType: " + property.PropertyLossType + " replaced with 000.");
					properties.remove(i);
					addZeroProperty = true;
					// Overwritten for each replaced property. Because the loop runs from the end,
					// the placeholder ends up with the loss type of the replaced property nearest
					// the start of the list.
					propertyLossType = property.PropertyLossType;
					Offense off;
					if(STRUTIL.IsStringSet(property.OffenseID))
					{
						// Integer.parseInt is used here, so an OffenseID that is set must be
						// numeric.
						off = report.GetOffense(Integer.parseInt(property.OffenseID));
					}
					else
					{
						off = null;
					}
					if(off != null)
					{
						// propertyClass and suspectedDrugType are never reset. One replaced
						// property on this offense code gives the placeholder drug values, even
						// when other replaced properties belong to other offenses.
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
						// As in the MI branch, a set OffenseID must be numeric for parseInt.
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
		

		// Example: MI properties [P0 with loss type "0", P1 with "9"] with conversion on. The loop
		// visits P1, then P0; both are removed, and one placeholder with loss type "0" is appended
		// in their place.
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
		
		// The Property objects are the same ones report.GetDataList handed out, since ArrayList's
		// copy is shallow. Changes made through this list, such as PropertyValue replacement or
		// drug-field blanking, therefore reach those objects.
		return properties;
	}

	/**
	 * AM client used for the GetTIMSListNames and GetTIMSListData transactions; it is null when
	 * the short constructor is used.
	 */
	private AMCLIENT AMClient;
    /**
     * Caller name passed to directory operations and to trace lines.
     */
    private static final String CLASS = "MICRValidator";
    /**
     * Lists folder name passed to DSClientTools together with LocalListsDir when the rules file
     * and text lists are read.
     */
    private String VirtualMBListsDir;
    /**
     * Program subfolder holding the downloaded .json lists and listmap.json. On a client, its
     * TIMSLists/<ORI> subfolder is read instead.
     */
    private String LocalListsDir;
    private Tools Tools;
	/**
	 * When true, a value given for a field whose rule is 'N' is erased from the record by
	 * ClearField instead of only being traced.
	 */
	private boolean ClearInvalidFieldForReport;

	/**
	 * Per-offense tally built by CheckForInvolvementOnAllOffenses: count31 counts the offense's
	 * victims that have relationship "31" in some slot, and totVicCount counts all its victims.
	 */
	public class VORInfo implements java.lang.Comparable<VORInfo>
	{
		public int offenseId;
		public String fileClass;
		public int count31;
		public int totVicCount;
		public boolean hasHighestCount;
		public boolean hasLowestCount;
		/**
		 * Both counts start at zero; hasHighestCount and hasLowestCount keep Java's default of
		 * false.
		 */
		public VORInfo()
		{
			count31 = 0;
			totVicCount = 0;
		}

		/**
		 * Orders by count31, highest first. Example: a.count31 = 5 and b.count31 = 2 give 2 - 5 =
		 * -3, so a sorts before b.
		 */
		@Override
		public int compareTo(VORInfo o)
		{
			return o.count31 - count31;
		}
	}

	/**
	 * True when the incident, any situation, any arrestee or any MICR property shows activity in a
	 * later year than the report date. The four sources are tried in that order, and checking
	 * stops at the first hit. Example: a report in year Y with an arrest in year Y+1 gives true;
	 * an arrest in year Y does not count.
	 */
	public boolean IsValidWindowRecord(IncidentReport incReport, DATE dateReported)
	{
		boolean bValid = false;
		// Check the incident report
		if (STRUTIL.IsStringSet(incReport.GetIncident().ExceptionalClearanceDate))
		{
			DATE exceptClearDate = new DATE(incReport.GetIncident().ExceptionalClearanceDate);
			// A clearance date that DATE cannot read fails IsValid and is ignored. Only years are
			// compared, so month and day never matter.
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
			// With an empty RoleCode map, arrestees are found by the raw role code "A"; otherwise
			// by the role group.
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
			// With an invalid report date, no arrest date can make the record valid; the same
			// holds for the recovery dates below.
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

	/**
	 * A rules row needs NUM_MICR_FIELDS + 1 = 62 columns: column 0 holds the offense code and
	 * columns 1 to 61 the one-letter rule for each field. Columns from 62 on name extra rules.
	 */
	static final int NUM_MICR_FIELDS = 61;
	static final int MICR_FIELD_28A = 62;
	static final int MICR_FIELD_28B = 63;
	static final int MICR_FIELD_28C = 64;
	/**
	 * Field rule letters as they appear in the rules file; the checks below compare against the
	 * literal characters rather than these names.
	 */
	static final char FLD_REQUIRED = 'R';
	static final char FLD_OPTIONAL = 'O';
	static final char FLD_CONDITIONAL = 'C';
	static final char FLD_NOT_ALLOWED = 'N';

	/**
	 * Maps each offense code to its full split rules row (String[]). FieldRules reads one row, and
	 * GetMICROffenses uses the keys to decide which offenses are MICR offenses. LoadFieldRules
	 * fills it once.
	 */
	public Hashtable FieldRules_2;

	/**
	 * A line with fewer than 62 items is logged and skipped; for example, a line of 40
	 * comma-separated items is rejected. When an offense code repeats, the later line wins because
	 * Hashtable.put replaces the earlier row.
	 */
	private void LoadFieldRules(MBCLIENT mb)
	{
		String[] lines = DSClientTools.ReadListAndReturnLines(RULES_FILE, VirtualMBListsDir, LocalListsDir, mb, true, MC);
		FieldRules_2 = new Hashtable(lines.length);

		for (int i = 0; i < lines.length; ++i)
		{
			String[] strs = STRUTIL.Split(lines[i], ",");
			if (strs.length >= (NUM_MICR_FIELDS + 1))
				FieldRules_2.put(strs[0], strs);
			else
				MC.TraceError("LAWDBG Invalid Line in " + RULES_FILE + " only " + strs.length + " items.  " + lines[i]);
		}

	}
	

	/**
	 * Maps each list name to its settings (LastUpdated, ValueField, DisplayFields,
	 * DisplayDelimiter, GroupField, PreItem, ORI). These settings decide how a list's rows become
	 * codes and display text.
	 */
	private HashMap<String, HashMap<String, String>> ListMap = new HashMap<String, HashMap<String, String>>();
	
	/**
	 * Rebuilds ListMap from listmap.json, one JSON object per line. The ListName member becomes
	 * the key and every other member goes into that list's settings. UpdateTIMSLists calls it
	 * before comparing list versions.
	 */
	private void LoadListMap()
	{
		String fName = "LoadListMap";
		MC.Trace("LoadListMap");
		
		JSONParser parser = new JSONParser();
		
		String listsDir = LocalListsDir;
		if (!RunningOnServer)
		{
			// On a client, lists live in a per-ORI subfolder.
			listsDir = listsDir + "/TIMSLists/" + ORI;
		}

		DIRCMDS localListsDir = (DIRCMDS) MC.GetSys().GetProgDir().GetSubDir(listsDir);
		
		// Cleared before reading. If listmap.json is missing, ListMap stays empty and every list
		// counts as new in UpdateTIMSLists.
		ListMap.clear();
		
		String listContents = localListsDir.ReadFile("listmap.json", fName);
		
		if(listContents != null)
		{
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
			                // Values are cast to String, so each member of a list-map line must be
			                // a JSON string.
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
						
						// A line with no ListName member is stored under the key "".
						ListMap.put(listName, listInfo);
					}
				}
				catch(ParseException pe)
				{
					// A line that fails to parse is traced and skipped; the remaining lines still
					// load.
					MC.Trace("LoadListMap JSON parsing error:" + pe);
				}
			}
			
		}

		MC.Trace("LoadListMap. Done");
	}

    /**
     * One list row kept between the ORI and state filtering and its addition to the target list.
     */
    public class LISTITEM
    {
        public String DspValue;
        public String CodeValue;
        public String ActiveFlag;
        public String GroupValue;
        public int Sequence;
        
        public LISTITEM()
        {
            DspValue = "";
            CodeValue = "";
            ActiveFlag = "";
            GroupValue = "";
            Sequence = 0;
        }
    }
    
    /**
     * Fills an SCListI, such as a combo box or a FieldRules.ValidValues collector, from a list's
     * JSON file using its ListMap settings. An optional PreItem is added first, then each row
     * whose ORI and STATECODE match the agency. When the list has no ListMap entry, nothing is
     * added. For "IncidentType", the FILECLASS column gives the code and DESCRIPTION the display.
     */
    public void LoadMappedListValues(SCListI list, String listName, boolean hideValues, MCTRACE mc) {
        mc.Trace("LoadMappedListValues listName:" + listName);

        boolean required = false;
        boolean micrOnly = false;
        if (listName.equals("IncidentType")) {
            micrOnly = true;
        }

        HashMap<String, String> listInfo = ListMap.get(listName);
        Vector<LISTITEM> listItems = new Vector<LISTITEM>();

        JSONParser parser = new JSONParser();
        // Rows are filtered against the constructor's ORI and OperatorState, not against the
        // report's AgencyState.
        String agencyORI = ORI;
        String agencyState = OperatorState;
        String listsDir = LocalListsDir;
        if (!RunningOnServer) {
            listsDir += "/TIMSLists/" + agencyORI;
        }

        DIRCMDS localListsDir = (DIRCMDS)MC.GetSys().GetProgDir().GetSubDir(listsDir);

        if (listInfo != null) {
            String displayFields = listInfo.get("DisplayFields");
            String displayDelimiter = listInfo.get("DisplayDelimiter");
            String groupField = listInfo.get("GroupField");
            String preItem = listInfo.get("PreItem");
            String valueField = listInfo.get("ValueField");
            String[] dspNames = STRUTIL.Split(displayFields, ",");

            // A bare "-" delimiter is widened to " - " between display fields.
            if ((displayDelimiter != null) && (displayDelimiter.equals("-"))) {
                displayDelimiter = " - ";
            }
            
            mc.Trace("LoadMappedListValues. preItem:" + preItem);
            mc.Trace("LoadMappedListValues. displayDelimiter:" + displayDelimiter);
            
            // A PreItem may start with "~" or "|"; that first character is stripped before use.
            if ((STRUTIL.IsStringSet(preItem))) {
                char c = preItem.charAt(0);
                if (c == '~') {
                    preItem = preItem.substring(1);
                } else if (c == '|') {
                    preItem = preItem.substring(1);
                }

                // The markers "<BLANK>" and "{Blank}", in any case, stand for an empty first
                // entry; any other PreItem is split into a code and a display.
                if (!preItem.equalsIgnoreCase("<BLANK>")
                        && !preItem.equalsIgnoreCase("{Blank}")) {
                    String choiceDelimiter = " - ";
                    String displayValue = preItem;
                    String actualValue = DSClientTools.GetCode(preItem, " - ");

                    // Example: if GetCode returns "00" for the 9-character "00 - None",
                    // substringStart is 2 + 3 = 5 and the display becomes "None". When the code is
                    // the whole text, substringStart stays 3 and the display is what follows the
                    // first three characters, or "" for text of 3 characters or fewer.
                    if (hideValues) {
                        int substringStart = choiceDelimiter.length();
                        if (actualValue.length() < preItem.length()) {
                            substringStart = actualValue.length()
                                    + choiceDelimiter.length();
                        }
                        if (substringStart < preItem.length()) {
                            displayValue = preItem.substring(substringStart,
                                    preItem.length());
                        } else {
                            displayValue = "";
                        }
                    }

                    list.Add(displayValue.trim(), actualValue.trim(), "Y");
					mc.Trace("LoadMappedListValues. added displayValue:" + displayValue.trim() + " actualValue:" + actualValue.trim());
                } else {
					mc.Trace("LoadMappedListValues. preItem is set to blank");
                    // Combo boxes get an empty code and display with active flag "Y". Other lists
                    // get a single "" entry, which ValidValues records as a valid code.
                    if ((list instanceof SCJCOMBO) || (list instanceof SCJFILTERCOMBO)) {
                        list.Add("", "", "Y");
                    } else {
                        list.Add("");
                    }
					mc.Trace("LoadMappedListValues. added blank to list");
                }
            }

            // One JSON object per line; lines that fail to parse are traced and skipped.
            String listContents = localListsDir.ReadFile(listName + ".json", "UpdateTIMSList");
            if (listContents != null) {
                StringTokenizer listTokens = new StringTokenizer(listContents, "\n");
                while (listTokens.hasMoreTokens()) {
                    String listData = listTokens.nextToken();
                    try {
                        JSONObject listJson = (JSONObject) parser.parse(listData);
                        if (listJson != null) {
                            HashMap dataMap = new HashMap();
                            String valueData = "";
                            for (Iterator iterator = listJson.keySet().iterator(); iterator.hasNext(); ) {
                                String key = (String) iterator.next();
                                String keyvalue = (String) listJson.get(key);
                                // The ValueField column gives the code; every column is also kept
                                // in dataMap for the display and filter lookups.
                                if (key.equals(valueField)) {
                                    valueData = keyvalue;
                                }
                                dataMap.put(key, keyvalue);
                            }

                            // Build the display value from the list of display fields
                            StringBuffer buf = new StringBuffer();
                            // Example: DisplayFields "CODE,DESCRIPTION" with delimiter " - " and a
                            // row {CODE:"01", DESCRIPTION:"Home"} give "01 - Home". With no
                            // delimiter set, a single space joins the parts. A display field
                            // missing from the row appends "null", as StringBuffer does for a null
                            // String.
                            for (int i = 0; i < dspNames.length; i++) {
                                if (buf.length() > 0) {
                                    if (STRUTIL.IsStringSet(displayDelimiter, true)) {
                                        buf.append(displayDelimiter);
                                    } else {
                                        buf.append(" ");
                                    }
                                }
                                buf.append((String) dataMap.get(dspNames[i]));
                            }

                            String dspValue = buf.toString();
                            String activeFlag = (String) dataMap.get("ACTIVEFLAG");
                            String valueORI = STRUTIL.NotNull((String)dataMap.get("ORI"));
                            String valueState = STRUTIL.NotNull((String)dataMap.get("STATECODE"));

                            // A row without ACTIVEFLAG counts as active.
                            if (activeFlag == null) {
                                activeFlag = "Y";
                            }

                            String groupValue = "";
                            if (groupField != null) {
                                groupValue = (String) dataMap.get(groupField);
                            }
                            if (groupValue == null) {
                                groupValue = "";
                            }

                            if (micrOnly) {
                                valueData = (String) dataMap
                                        .get("FILECLASS");
                                dspValue = (String) dataMap
                                        .get("DESCRIPTION");
                            }
                            // Save all matching ORIs and state codes
                            if (((valueORI.equals("")) || (valueORI
                                    .equalsIgnoreCase(agencyORI)))
                                    && ((valueState.equals(""))
                                            || (valueState
                                                    .equalsIgnoreCase(agencyState)))) {
                                LISTITEM listItem = new LISTITEM();
                                listItem.DspValue = dspValue;
                                listItem.CodeValue = valueData;
                                listItem.ActiveFlag = activeFlag;
                                listItem.GroupValue = groupValue;
                                listItems.add(listItem);
                            }
                        }
                    } catch (ParseException pe) {
                        mc.Trace("List JSON parsing error:"+pe);
                    }
                }
            } else {
				mc.Trace("LoadMappedListValues listContents null");
			}

            // Only combo boxes receive the active flag. Other targets, ValidValues included, get
            // code and display alone, so inactive codes still count as valid there.
            for (int i = 0; i < listItems.size(); i++) {
                LISTITEM listItem = listItems.get(i);
                if ((STRUTIL.IsStringSet(listItem.ActiveFlag, true))
                        && ((list instanceof SCJCOMBO) || (list instanceof SCJFILTERCOMBO))) {
                    list.Add(listItem.DspValue, listItem.CodeValue,
                            listItem.ActiveFlag);
                } else {
                    list.Add(listItem.DspValue, listItem.CodeValue);
                }
            }
        } else {
			mc.Trace("LoadMappedListValues listInfo null");
		}

    }

    /**
     * Map-building variant used for lookups rather than for lists: no PreItem, and code to display
     * for each matching row. The display becomes GROUPTYPE when asked; with micrOnly, rows are
     * keyed by FILECLASS with DESCRIPTION as the value. The result is also merged into map when
     * one is passed. It is empty when the list has no ListMap entry or no file.
     */
    private Map LoadMappedListValues(Map map, String listName,
            boolean getGroupTypeAsDisplay, boolean hideValues, boolean micrOnly, MCTRACE mc) {
        mc.Trace("LoadMappedListValues listName:"+listName+" getGroupTypeAsDisplay:"+getGroupTypeAsDisplay+" ORI:"+ORI+" OperatorState:"+OperatorState+" LocalListsDir:"+LocalListsDir);
        
        boolean required = false;

        Map m = new HashMap();
        
        HashMap<String, String> listInfo = ListMap.get(listName);
        Vector<LISTITEM> listItems = new Vector<LISTITEM>();

        JSONParser parser = new JSONParser();
        String agencyORI = ORI;
        String agencyState = OperatorState;
        String listsDir = LocalListsDir;
        if (!RunningOnServer) {
            listsDir += "/TIMSLists/" + agencyORI;
        }

        DIRCMDS localListsDir = (DIRCMDS)MC.GetSys().GetProgDir().GetSubDir(listsDir);

        if (listInfo != null) {
            String displayFields = listInfo.get("DisplayFields");
            String displayDelimiter = listInfo.get("DisplayDelimiter");
            String groupField = listInfo.get("GroupField");
            String preItem = listInfo.get("PreItem");
            String valueField = listInfo.get("ValueField");
            String[] dspNames = STRUTIL.Split(displayFields, ",");

            // Fill in the list from file data
            String listContents = localListsDir.ReadFile(listName + ".json", "MICRValidator");
            if (listContents != null) {
                StringTokenizer listTokens = new StringTokenizer(listContents, "\n");
                while (listTokens.hasMoreTokens()) {
                    String listData = listTokens.nextToken();
                    try {
                        JSONObject listJson = (JSONObject) parser.parse(listData);
                        if (listJson != null) {
                            HashMap dataMap = new HashMap();
                            String valueData = "";
                            for (Iterator iterator = listJson.keySet().iterator(); iterator.hasNext(); ) {
                                String key = (String) iterator.next();
                                String keyvalue = (String) listJson.get(key);
                                if (key.equals(valueField)) {
                                    valueData = keyvalue;
                                }
                                dataMap.put(key, keyvalue);
                            }

                            // Build the display value from the list of display fields
                            StringBuffer buf = new StringBuffer();
                            for (int i = 0; i < dspNames.length; i++) {
                                if (buf.length() > 0) {
                                    if (STRUTIL.IsStringSet(displayDelimiter, true)) {
                                        buf.append(displayDelimiter);
                                    } else {
                                        buf.append(" ");
                                    }
                                }
                                buf.append((String) dataMap.get(dspNames[i]));
                            }

                            String dspValue = buf.toString();
                            String activeFlag = (String) dataMap.get("ACTIVEFLAG");
                            String valueORI = STRUTIL.NotNull((String)dataMap.get("ORI"));
                            String valueState = STRUTIL.NotNull((String)dataMap.get("STATECODE"));

                            if (activeFlag == null) {
                                activeFlag = "Y";
                            }

                            String groupValue = "";
                            if (groupField != null) {
                                groupValue = (String) dataMap.get(groupField);
                            }
                            if (groupValue == null) {
                                groupValue = "";
                            }
                            String groupType = (String) dataMap.get("GROUPTYPE");
                            if (groupType == null) {
                                groupType = "";
                            }

                            if (getGroupTypeAsDisplay) {
                                dspValue = groupType;
                            }

                            if (micrOnly) {
                                valueData = (String) dataMap
                                        .get("FILECLASS");
                                dspValue = (String) dataMap
                                        .get("DESCRIPTION");
                            }
                            // Save all matching ORIs and state codes
                            if (((valueORI.equals("")) || (valueORI
                                    .equalsIgnoreCase(agencyORI)))
                                    && ((valueState.equals(""))
                                            || (valueState
                                                    .equalsIgnoreCase(agencyState)))) {
                                LISTITEM listItem = new LISTITEM();
                                listItem.DspValue = dspValue;
                                listItem.CodeValue = valueData;
                                listItem.ActiveFlag = activeFlag;
                                listItem.GroupValue = groupValue;
                                listItems.add(listItem);
                            }
                        }
                    } catch (ParseException pe) {
						mc.Trace("List JSON parsing error:"+pe);
                    }
                }
            } else {
				mc.Trace("LoadMappedListValues listContents null");
			}

            for (int i = 0; i < listItems.size(); i++) {
                LISTITEM listItem = listItems.get(i);

                // A later row with the same code replaces the earlier one.
                m.put(listItem.CodeValue, listItem.DspValue);
            }
        } else {
			mc.Trace("LoadMappedListValues listInfo null");
		}

        if (map != null) {
            map.putAll(m);
        }
        return m;
    }
    
    /**
     * Decides whether an offense needs a society victim. For MI the code is read as an integer and
     * matched against a fixed set, and a code that does not parse gives -1 and so false. Elsewhere
     * the exact string must be one of the listed codes. Example: outside MI, "35A" gives true and
     * "35a" gives false, because contains compares with equals.
     */
    public boolean NeedSocietyAsVictim(String micrCode) 
    {
        if (AgencyState.equalsIgnoreCase("MI")) 
        {
            int micrNum = STRUTIL.StrToInt(micrCode, -1);
            switch (micrNum) 
            {
                case 35001:
                case 35002:
                case 36004:
                case 37000:
                case 39001:
                case 39002:
                case 39003:
                case 39004:
                case 40001:
                case 40002:
                case 41001:
                case 41002:
                case 41003:
                case 42000:
                case 48000:
                case 49000:
                case 50000:
                case 52001:
                case 52002:
                case 52003:
                case 53001:
                case 53002:
                case 54002:
                case 58000:
                case 59000:
                case 60000:
                case 61000:
                case 62000:
                case 63000:
                case 72000:
                case 73000:
                    MC.Trace("Need to Add Society As Victim for Offense "+ micrNum);
                    return true;
                
                default:
                    return false;
            }    
        }
        else 
        {
            ArrayList<String> alSocCrimes = new ArrayList<String>(18);
            alSocCrimes.add("370");
            alSocCrimes.add("520");
            alSocCrimes.add("35A");
            alSocCrimes.add("35B");
            alSocCrimes.add("39A");
            alSocCrimes.add("39B");
            alSocCrimes.add("39C");
            alSocCrimes.add("39D");
            alSocCrimes.add("40A");
            alSocCrimes.add("40B");
            alSocCrimes.add("40C");
            alSocCrimes.add("90B");
            alSocCrimes.add("90C");
            alSocCrimes.add("90D");
            alSocCrimes.add("90E");
            alSocCrimes.add("90F");
            alSocCrimes.add("90G");
            alSocCrimes.add("90H");
            alSocCrimes.add("90J");
            alSocCrimes.add("720");
            
            if (alSocCrimes.contains(micrCode)) {
                MC.Trace("Need to Add Society As Victim for Offense "+micrCode);
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Entry point for validation. It returns an empty result when the incident has no ORI, or with
     * v2016A when the report belongs to another agency. Otherwise it sets AgencyState from the
     * incident ORI, applies the window-record rule for non-MI agencies, and runs a new ValImp over
     * the report, tagging the result with the window flags.
     */
    public MICRValidatorResult ValidateIncident(IncidentReport report) 
    {
        ValImp v = new ValImp();
        boolean oriFound = false;
        
        if (v2016A) 
        {
            oriFound = STRUTIL.IsStringSet(report.GetIncident().ORI) && !report.IsOtherAgency();
        }   
        else 
        {
            oriFound = STRUTIL.IsStringSet(report.GetIncident().ORI);
        }
        
        if (!oriFound) 
        {
            MC.Trace("Agency State is: Undefined.  Returning a blank validator result!");
            return (new MICRValidatorResult(MC));
        }
        
        // Every later check reads this value, so it is set before DoValidation. The incident ORI
        // must have at least two characters for substring to succeed.
        AgencyState = report.GetIncident().ORI.substring(0,2);
        
        MC.Trace("Agency State is: "+AgencyState);
        
        DATE dateReported = null;
        // The report date is preferred; without one, the occurrence FromDate takes its place.
        if (STRUTIL.IsStringSet(report.GetIncident().ReportDate)) {
            dateReported = new DATE(report.GetIncident().ReportDate);
        }
        else {
            dateReported = new DATE(report.GetIncident().FromDate);
        }
        
        DATE dateToday = new DATE(new Date());
        // MI agencies do not use window records, so their old reports are validated like current
        // ones.
        boolean bWindowRecordsSupported = AgencyState.equals("MI") ? false : true;
        boolean bIsValidWindow = false;
        boolean bIsWindowRecord = false;
        if (bWindowRecordsSupported) { 
            bIsValidWindow = IsValidWindowRecord(report, dateReported);
            // A window record is one reported before last year. Example: in current year Y, a
            // report from year Y-2 gives Y-2 < Y-1 and is a window record; a report from year Y-1
            // is not.
            bIsWindowRecord = dateReported.GetYear() < (dateToday.GetYear() - 1);
        }
        
        // An old report is rejected without any field checks unless IsValidWindowRecord found
        // later activity. The result is marked invalid and carries the window flag.
        if ((dateReported.GetYear() < (dateToday.GetYear() - 1)) && !bIsValidWindow && bWindowRecordsSupported) {
            MC.Trace("Report Date is in the past and this is not a valid window record.  Returning a blank validator result!");
            
            MICRValidatorResult result = new MICRValidatorResult(MC); 
            result.SetIsValid(false);
            result.SetIsWindowRecord(bIsWindowRecord);
            return result;            
        }
        
        // A new ValImp per call keeps Report, Result and the current-situation state from carrying
        // over between reports. AgencyState, a field of the validator, is the value that persists.
        MICRValidatorResult result = v.DoValidation(report);
        result.SetIsWindowRecord(bIsWindowRecord);
        result.SetValidWindowRecord(bIsValidWindow);
        
        return result;
    }

    /**
     * Asks the AM server for one list's rows newer than mapDBUpdatedStr and writes the reply to
     * <listName>.json in the given folder. Example: ORI "AB1234567", personnel ID -1 and list
     * "RaceCode" send "CIDDB~GetTIMSListData~AB1234567~-1~<date>~RaceCode". A null reply,
     * "CURRENT" or "NOT DEFINED" leaves the existing file as it is.
     */
    public void UpdateTIMSList(String ori, int personnelID,
            String mapDBUpdatedStr, String listName, DIRCMDS localListsDir) {
        StringBuffer transBuf = new StringBuffer();
        transBuf.append("CIDDB");
        transBuf.append("~GetTIMSListData");
        transBuf.append("~" + ori);
        transBuf.append("~" + personnelID);
        transBuf.append("~" + mapDBUpdatedStr);
        transBuf.append("~" + listName);
        String listResponse = AMClient.getTransactionResult(transBuf
                .toString());
        if (listResponse != null
                && !listResponse.equalsIgnoreCase("CURRENT")
                && !listResponse.equalsIgnoreCase("NOT DEFINED")) {
            localListsDir.WriteFile(listName + ".json", listResponse,
                    "UpdateTIMSList");
        }
    }

    /**
     * Server-only refresh of the JSON lists. It reloads ListMap from listmap.json and asks the
     * server for the list names with their settings and LastUpdated. It downloads each list that
     * is new, missing locally, older than the server's copy, or saved for a different ORI, and
     * finally rewrites listmap.json from ListMap. On a client it does nothing.
     */
    private void UpdateTIMSLists() {
        if (RunningOnServer) {
            LoadListMap();
            String fName = "UpdateTIMSLists";
            MC.Trace(fName);
            long start = BASUTIL.GetCurTimeMS();

            JSONParser parser = new JSONParser();

            // -1 is sent as the personnel ID in both transactions.
            int personnelID = -1;

            String listsDir = LocalListsDir;
            DIRCMDS localListsDir = (DIRCMDS)MC.GetSys().GetProgDir().GetSubDir(listsDir);

            // Collects the list map records written to listmap.json
            StringBuffer mapBuf = new StringBuffer();

            // check the version of the name map records
            StringBuffer transBuf = new StringBuffer();
            transBuf.append("CIDDB");
            transBuf.append("~GetTIMSListNames");
            transBuf.append("~" + ORI);
            transBuf.append("~" + personnelID);
            transBuf.append("~true");
            String response = AMClient.getTransactionResult(transBuf
                    .toString());
            // An empty or null reply skips the loop, but listmap.json is still rewritten from what
            // LoadListMap read.
            if (STRUTIL.IsStringSet(response, true)) {
                StringTokenizer nameTokens = new StringTokenizer(response,
                        "\n");
                // The reply holds one JSON object per line, the same layout as listmap.json.
                while (nameTokens.hasMoreTokens()) {
                    String nameData = nameTokens.nextToken();
                    try {
                        JSONObject json = (JSONObject) parser
                                .parse(nameData);
                        if (json != null) {
                            String listName = (String) json.get("ListName");
                            String lastUpdatedStr = (String) json
                                    .get("LastUpdated");
                            String valueField = (String) json
                                    .get("ValueField");
                            String displayFields = (String) json
                                    .get("DisplayFields");
                            String displayDelimiter = (String) json
                                    .get("DisplayDelimiter");
                            String groupField = (String) json
                                    .get("GroupField");
                            String preItem = (String) json.get("PreItem");
                            String localUpdatedStr = "";
                            String localORI = "";

                            HashMap<String, String> localListInfo = ListMap
                                    .get(listName);

                            // The delimiter is stored already widened, so LoadMappedListValues
                            // reads " - ".
                            if (displayDelimiter.equals("-")) {
                                displayDelimiter = " - ";
                            }

                            MC.Trace("listName:"+listName+" localListInfo:"+localListInfo);
                            // A list missing from the saved map keeps localUpdatedStr "" and
                            // localORI "", so it is downloaded below.
                            if (localListInfo == null) {
                                localListInfo = new HashMap<String, String>();
                                // Something is new so we need to do a
                                // download
                            } else {
                                localUpdatedStr = localListInfo
                                        .get("LastUpdated");
                                localORI = localListInfo
                                        .get("ORI");
                                if (localORI == null) {
                                    localORI = "";
                                }
                                // Check to make sure the file exists locally
                                if (!localListsDir.FileExists(listName
                                        + ".json", "UpdateTIMSList")) {
                                    localUpdatedStr = "";
                                }
                            }

                            // Also true for a new list, because localORI is then "" while ORI is
                            // set. Clearing both dates forces a download below and stores the
                            // current time as LastUpdated.
                            if (!localORI.equalsIgnoreCase(ORI)) {
                                MC.Trace("UpdateTIMSLists. ori changed - clearing lastUpdatedStr");
                                // The ORI changed - clear the date so we
                                // get latest version from server
                                lastUpdatedStr = "";
                                localUpdatedStr = "";
                            }

                            // The server's date, or the current time when it was cleared or empty,
                            // becomes the saved LastUpdated. It is saved even when the download
                            // below answers CURRENT.
                            String updatedStr = lastUpdatedStr;
                            if (lastUpdatedStr.length() == 0) {
                                updatedStr = GetCurrentTimestamp()
                                        .toString();
                            }
                            localListInfo.put("LastUpdated", updatedStr);
                            localListInfo.put("ValueField", valueField);
                            localListInfo.put("DisplayFields",
                                    displayFields);
                            localListInfo
                                    .put("DisplayDelimiter", displayDelimiter);
                            localListInfo.put("GroupField", groupField);
                            localListInfo.put("PreItem", preItem);
                            localListInfo.put("ORI", ORI);

                            ListMap.put(listName, localListInfo);
                            MC.Trace("listName:"+listName+" lastUpdatedStr:"+lastUpdatedStr+" localUpdatedStr:"+localUpdatedStr);
                            
                            // Now do compare from server to local
                            boolean doDownload = false;
                            Timestamp lastUpdated = null;
                            Timestamp localUpdated = null;
                            
                            // "EMPTY" is a marker that Timestamp.valueOf cannot parse. When either
                            // side holds it, a download happens only if the two strings differ,
                            // ignoring case.
                            if ((lastUpdatedStr.equals("EMPTY")) || (localUpdatedStr.equals("EMPTY"))) {
                                if (!lastUpdatedStr.equalsIgnoreCase(localUpdatedStr)) {
                                    doDownload = true;
                                }
                            }
                            else {
                                // Both dates must be in JDBC timestamp form (yyyy-mm-dd hh:mm:ss
                                // with optional fractions) for valueOf; only ParseException is
                                // caught around this block.
                                if (STRUTIL.IsStringSet(lastUpdatedStr)) {
                                    lastUpdated = Timestamp.valueOf(lastUpdatedStr);
                                }
                                if (STRUTIL.IsStringSet(localUpdatedStr)) {
                                    localUpdated = Timestamp.valueOf(localUpdatedStr);
                                }
                                
                                // Example: a local time one hour before the server's time triggers
                                // a download; equal times with an unchanged ORI do not. A missing
                                // date on either side also triggers one.
                                if ((localUpdated == null)
                                        || (lastUpdated == null)
                                        || (localUpdated.before(lastUpdated))
                                        || (!localORI.equalsIgnoreCase(ORI))) {
                                    doDownload = true;
                                }
                            }
                            
                            if (doDownload) {
                                // The local date is what gets sent, so after an ORI change or a
                                // missing file the request carries an empty date.
                                UpdateTIMSList(ORI, personnelID,
                                        localUpdatedStr, listName,
                                        localListsDir);
                            }
                        }
                    } catch (ParseException pe) {
                        MC.Trace("Name JSON parsing error:"+pe);
                    }
                }
            }

            // Save the list info to file
            Iterator it = ListMap.keySet().iterator();
            while (it.hasNext()) {
                String listName = (String) it.next();
                HashMap<String, String> listInfo = ListMap.get(listName);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ListName", listName);
                Iterator it2 = listInfo.keySet().iterator();
                while (it2.hasNext()) {
                    String fieldName = (String) it2.next();
                    String value = listInfo.get(fieldName);
                    jsonObj.put(fieldName, value);
                }
                // One object per line, the layout LoadListMap parses.
                mapBuf.append(jsonObj.toString() + "\n");
            }
            localListsDir.WriteFile("listmap.json", mapBuf.toString(),
                    "UpdateTIMSLists");
            MC.Trace(fName + ": Completed in ("
                    + BASUTIL.GetTimeDiff(start) + ") ms.");
        }
    }

/*
 * Field-rule handling for MICR validation: validating MICR field values,
 * loading their valid-value lists, clearing fields and running extra rules
 * for an offense.
 */
	public class FieldRules
	{
		/**
		 * The rules row for this offense from FieldRules_2. Index n holds the rule letter for
		 * field n up to 61, and later indexes name extra rules. It is null when the offense has no
		 * row.
		 */
		private String Rules[];
		/**
		 * Cache of loaded valid values, indexed by field number minus 1, so it covers fields 1 to
		 * 61. GetFieldRules makes a new FieldRules per offense, so each offense starts with an
		 * empty cache and loads its lists again. Field numbers above 61 reach ValidateField only
		 * through the overload that takes the rule and list directly, which bypasses this cache.
		 */
		private Vector[] FieldValidValues;

		/**
		 * Looks the row up by offense code. A null row makes IsMICROffense false, makes
		 * GetFieldRule answer 'O' for every field, and makes DoExtraRules run nothing.
		 */
		public FieldRules(String offenseFileClass)
		{
			FieldValidValues = new Vector[61];

			Rules = (String[])FieldRules_2.get(offenseFileClass);

			if (Rules == null) {
				MC.Trace("No Field Rules for offense " + offenseFileClass);
			}
		}

		    /********************************************************************************
		         ValidValues:
		     ********************************************************************************/
		public class ValidValues implements SCListI
		{
			/**
			 * Collects only the code passed as data; display text and active flags are dropped, so
			 * the contains() test in ValidateField matches codes.
			 */
			Vector Values = new Vector();

			public int Add(String item)
			{
				return Add(item, item);
			}

			/**
			 * Returns the new entry's index, as an SCListI adder is expected to.
			 */
			public int Add(String display, String data)
			{
				Values.addElement(data);
				return Values.size() - 1;
			}

			/**
			 * The active flag is ignored, so inactive codes count as valid.
			 */
			public int Add(String display, String data, String activeFlag)
			{
				return Add(display, data);
			}

			/**
			 * The remaining SCListI members are inert: they store nothing and return false, null
			 * or 0.
			 */
			public void SetCacheListItems(boolean cacheListItems){}

			public boolean isEnabled()
			{
				return false;
			}

			public String GetControlID()
			{
				return null;
			}

			public String GetValue()
			{
				return null;
			}
			public int AddDefaultItem(String display, String data)
			{
				return Add(display, data);
			}
			public void SetValue(String newValue){}

			public String GetInitialValue(){return null;}

			public String GetDefault()
			{
				return null;
			}

			public boolean IsValid(){return false;}

			public int AddInvalidItem(String invalidItem){return 0;}
		}

		/**
		 * Blanks a field on a record by reflection, changing the data that will be reported.
		 * Fields numbered 52 and above are cleared only when the property being validated belongs
		 * to this offense, as set through SetPropertyIsLinkedToOffense. A property checked against
		 * every offense's rules is therefore not blanked by an offense it is not linked to.
		 */
		private void ClearField(int fieldNum, BaseDataObject record, String fieldID)
		{
			// Fields from 52 on are cleared only when the property is linked to the offense
			if (fieldNum >= 52 && !isPropertyLinkedToOffense) {
				return;
			}

			if (!BASUTIL.IsStringSet(fieldID)) {
				// An empty fieldID falls back to the state's field-name table.
				fieldID = Tools.GetFieldID(fieldNum);
			}

			MC.Trace("ClearField("+fieldNum+", "+fieldID+")  record: " + record);
			if (fieldID != null) {
				REFLECTOOLS.SetValue(record, fieldID, "", MC);
			}
		}

		/**
		 * Returns the rules-file letter for a field: 'R', 'O', 'C' or 'N'. A cell longer than one
		 * character is logged, and its first character is still used. Numbers above 61 are logged
		 * and answer 'O', as does every field when the offense has no row.
		 */
		public char GetFieldRule(int MICRFieldNum)
		{
			if (Rules != null) {
				if (MICRFieldNum <= 61) {
					if (Rules[MICRFieldNum].length() != 1) {
						MC.TraceProgError("LAWDBG GetFieldRule() Invalid Field Rule for " + MICRFieldNum + " rule was ["+Rules[MICRFieldNum]+"]");
					}
					return Rules[MICRFieldNum].charAt(0);
				} else {
					MC.TraceError("LAWDBG GetFieldRule() Invalid Field Number: " + MICRFieldNum);
				}
			}

			// May be a non-MICR offense
			return 'O'; /* Optional */
		}

		// For fields that have an associated list, return the list name
		private String GetListName(int MICRFieldNum)
		{
			// Each field with a code list maps to its JSON list name, or to the older text file
			// when v2016A is false. Under v2016A the sex fields 25, 31 and 43 return "", as does
			// any field not listed. Those fields get no list check and fall through to
			// ValidateFieldValue.
			switch(MICRFieldNum)
			{
			case 14: return v2016A ? "IncidentType" : "incidenttypemicronly.txt";
			case 15: return v2016A ? "LocationType" : "locationtype.txt";
			case 16: return v2016A ? "AttemptType" : "attempttype.txt";
			case 17: return v2016A ? "UsedCode" : "usedcode.txt";
			case 18: return v2016A ? "BiasCode" : "biascode.txt";
			case 19: return v2016A ? "WeaponType" : "weapontype.txt";
			case 20: return v2016A ? "ActivityType" : "activitytype.txt";
			case 24: return v2016A ? "RaceCode" : "racecode.txt";					
			case 25: return v2016A ? "" : "sexu.txt";
			case 28: return v2016A ? "VictimType" : "victimtype.txt";
			case 30: return v2016A ? "RaceCode" : "racecode.txt";
			case 31: return v2016A ? "" : "sexu.txt";
			case 32: return v2016A ? "Ethnicity" : "ethnicity.txt";
			case 33: return v2016A ? "ResidentStatus" : "residentstatus.txt";
			case 34: return v2016A ? "VictimInjuryType" : "victiminjurytype.txt";
			case 36: return v2016A ? "JustifiableHomicideCircumstance" : "justifiablehomicidecircumstance.txt";
			case 38: return v2016A ? "VictimOffenderRelationship" : "victimoffenderrelationship.txt";
			case 40: return v2016A ? "ArrestType" : "arresttype.txt";
			case 42: return v2016A ? "RaceCode" : "racecode.txt";
			case 43: return v2016A ? "" : "sex.txt";					
			case 47: return v2016A ? "ArmedCode" : "armedcode.txt";
			case 49: return v2016A ? "MultipleArrestIndicator" : "multiplearrestindicator.txt";
			case 50: return v2016A ? "DispositionUnder18" : "dispositionunder18.txt";
			case 53: return v2016A ? "PropertyLossType" : "propertylosstype.txt";
			case 54: return v2016A ? "PropertyClass" : "propertyclass.txt";
			case 58: return v2016A ? "PropertyDrugType" : "propertydrugtype.txt";
			case 60: return v2016A ? "PropertyDrugMeasure" : "propertydrugmeasure.txt";
			case 62: return v2016A ? "LEOKAActivityType" : "leokaactivitytype.txt";
			case 63: return v2016A ? "LEOKAAssignmentType" : "leokaassignmenttype.txt";
			}
			return "";
		}

		// Clears a given field 66-69 when the offense is one of the codes listed below
		public void ValidateAndClearExtraFields(int MICRFieldNum, String fieldValue, String micrOffenseCode, BaseDataObject record, String fieldID)
		{
			// The value in fields 66 to 69 is not compared with any list. A set value on one of
			// the listed offense codes is erased whatever ClearInvalidFieldForReport says.
			// Example: InjuryType2 "M" on offense "09A" is cleared; on an offense code not listed
			// it stays.
			boolean isOKToClearField;

			// If field is not set. No issue..
			if (!STRUTIL.IsStringSet(fieldValue)) {
				return;
			}

			isOKToClearField = false;
			// Only field numbers 66 to 69 can qualify; any other number leaves isOKToClearField
			// false and returns below.
			switch (MICRFieldNum) {
			case 66:
			case 67:
			case 68:
			case 69:
				if (STRUTIL.IsStringSet(micrOffenseCode)) {
					boolean isOK = false;
					if ("09A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("200".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("220".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("250".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("290".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("35A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("35B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("270".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23F".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23G".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23H".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("240".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("370".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("40A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("40B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("40C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("280".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("510".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("520".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90F".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90G".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90H".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90J".equals(micrOffenseCode)) {
						isOK = true;
					}
					
					if (isOK) {
						isOKToClearField = true;
					}
				}
				break;
			}

			if (!isOKToClearField) {
				return;
			}

			if (!BASUTIL.IsStringSet(fieldID)) {
				fieldID = Tools.GetFieldID(MICRFieldNum);
			}

			MC.Trace("ClearField("+MICRFieldNum+", "+fieldID+")  record: " + record);
			if (fieldID != null) {
				REFLECTOOLS.SetValue(record, fieldID, "", MC);
			}
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, int fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, String fieldID)
		{
			// A value of 0 or less becomes "", so an unset numeric ID counts as not given.
			// Example: 0 gives "" and, under rule 'R', "Field required and not given."; 13 gives
			// "13", which is then checked like any other set value.
			String valueStr = "";
			if (fieldValue > 0) {
				valueStr = "" + fieldValue;
			}
			return ValidateField(MICRFieldNum, valueStr, record, involvement, MICROffenseCode, result, false, fieldID);
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, String fieldID)
		{
			// Form for a field's first instance: an empty value is reported when the rule is 'R'.
			return ValidateField(MICRFieldNum, fieldValue, record, involvement, MICROffenseCode, result, false, fieldID);
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, int fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, boolean secondInstance, String fieldID)
		{
			// Form for repeated slots such as UsedCode2 or ActivityType3, where secondInstance is
			// passed in. When it is true, an empty value is never reported.
			String valueStr = "";
			if (fieldValue > 0) {
				valueStr = "" + fieldValue;
			}
			return ValidateField(MICRFieldNum, valueStr, record, involvement, MICROffenseCode, result, secondInstance, fieldID);
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, boolean secondInstance, String fieldID)
		{
			// If no valid values currently loaded into memory
			// Load
			if (FieldValidValues[MICRFieldNum - 1] == null) {
				// Lists are loaded lazily on the first check of a field, once per FieldRules
				// instance.
				String listName = GetListName(MICRFieldNum);
				if (STRUTIL.IsStringSet(listName)) {
					boolean isRequired = true;
					// ValidValues keeps codes only, so the list test below compares codes.
					ValidValues list = new ValidValues();
					if (v2016A) {
						// The qualified call reaches the outer class's public loader, which reads
						// the list's JSON file.
						MICRValidator.this.LoadMappedListValues(list, listName, false, MC);
					} else {
						DSClientTools.LoadListValues(list, listName, VirtualMBListsDir, LocalListsDir, MB, isRequired, " - ", false, MC);
					}
					// A list file with no matching rows caches an empty vector, which
					// ValidateField treats as no list. A field with no list name stays null here
					// and is looked up again on the next call.
					FieldValidValues[MICRFieldNum - 1] = list.Values;
				}
			}

			char fieldRule = GetFieldRule(MICRFieldNum);

			return ValidateField(MICRFieldNum, fieldValue, record, involvement, MICROffenseCode, fieldRule, FieldValidValues[MICRFieldNum - 1], result, secondInstance, fieldID);
		}

		// Determines the validity of the fieldValue and updates the return result
		public String CurIncidentSituationDesc;
		/**
		 * Decision table. A set value under rule 'N' is only traced, and cleared when
		 * ClearInvalidFieldForReport is true. Any other set value must be in validValues when that
		 * list is non-empty, or else pass ValidateFieldValue. An empty value fails only under rule
		 * 'R' on a first instance. The method returns false only for a list miss or a missing
		 * required value.
		 */
		public boolean ValidateField(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, char fieldRule, Vector validValues, MICRValidatorResult result, boolean secondInstance, String fieldID)
		{
			if (AgencyState.equalsIgnoreCase("MI")) {
				MC.Trace("ValidateField " + (MICRFieldNum) + ": " + MICRValidatorFieldInfo.MICRFieldDesc[MICRFieldNum] + ": " + fieldValue + " fieldRule: " + fieldRule);
			} else {
				MC.Trace("ValidateField " + (MICRFieldNum) + ": " + NIBRSValidatorFieldInfo.MICRFieldDesc[MICRFieldNum] + ":" + fieldValue + " fieldRule: " + fieldRule);
			}
			boolean valid = true;

			// If the field is set
			if (STRUTIL.IsStringSet(fieldValue)) {
				// A value given where not allowed is not added to result, and valid stays true.
				if (fieldRule == 'N') {
					MC.Trace("Field not allowed but given. " + MICRFieldNum + " fldNum: " + fieldID + " for offense: " + MICROffenseCode);
					if (ClearInvalidFieldForReport) {
						ClearField(MICRFieldNum, record, fieldID);
					}
				} else if (validValues != null && validValues.size() > 0) {
					// Check to see if the value is found in the list
					valid = validValues.contains(fieldValue);
					if (!valid) {
						result.InvalidField(MICRFieldNum, "\"" + fieldValue + "\" is not a valid value.", record, involvement, fieldID, MICROffenseCode, CurIncidentSituationDesc);
					}
				} else {
					// Without a list, only the format checks of ValidateFieldValue apply; they
					// record their own finding in result.
					ValidateFieldValue(MICRFieldNum, fieldValue, record, involvement, fieldID, MICROffenseCode, result);
				}
			} else { // fieldValue == ""
				if (fieldRule == 'R') {
					if (secondInstance) {
						// Nothing is invalid if second instance is empty
					} else {
						// Recorded against the given record and involvement, tagged with the
						// current situation description.
						result.InvalidField(MICRFieldNum, "Field required and not given.", record, involvement, fieldID, MICROffenseCode, CurIncidentSituationDesc);
						valid = false;
					}
				}
			}

			return valid;
		}

		/**
		 * Format checks for fields that have no list: ORI (2), dates (3, 8, 12, 48, 56), no spaces
		 * (4) and hour (10); every other field number passes. Date failures carry no message of
		 * their own and are reported as "** ERROR **".
		 */
		private boolean ValidateFieldValue(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String fieldID, String MICROffenseCode, MICRValidatorResult result)
		{
			boolean valid = true;

			String errMsg = "";

			switch (MICRFieldNum) {
			// ORI must be 9 characters, the first two letters
			case 2: valid = IsValidateORI(fieldValue);
			errMsg = "Not a valid ORI";
			break;

			case 3:
			case 8:
			case 12:
			case 48:
			case 56: valid = IsValidDate(fieldValue);
			break;

			// No Spaces
			case 4: valid = fieldValue.indexOf(' ') < 0;
			errMsg = "Spaces not allowed";
			break;

			case 10: valid = IsValidateHour(fieldValue);
			errMsg = "invalid Hour";
			break;

			default:
				break;
			}

			// If the fieldValue is invalid
			// Report it in the result
			if (!valid) {
				if (!STRUTIL.IsStringSet(errMsg)) {
					errMsg = "** ERROR **";
				}
				result.InvalidField(MICRFieldNum, errMsg, record, involvement, fieldID, MICROffenseCode, CurIncidentSituationDesc);
			}

			return valid;
		}

		// Valid hour: 00-23, 99 for unknown
		private boolean IsValidateHour(String fieldValue)
		{
			// Only the part before the first ':' is read. Examples: "14:30" gives 14 and passes,
			// "99" passes as unknown, "24:00" fails, and a non-numeric hour becomes -1 and fails.
			String[] strs = STRUTIL.Split(fieldValue, ':');

			int hour = CONVERT.StrToInt(strs[0], -1);
			if (hour < 0 || hour > 23) {
				// If not 99 for unkwown
				if (hour != 99) {
					return false;
				}
			}
			return true;
		}


		// ORI must be 9 characters, the first two letters
		private boolean IsValidateORI(String fieldValue)
		{
			// Check for valid format
			if (fieldValue.length() != 9) {
				return false;
			}

			// First should always be LETTER
			if (!Character.isLetter(fieldValue.charAt(0))) {
				return false;
			}

			if (!Character.isLetter(fieldValue.charAt(1))) {
				return false;
			}		

			// Only the length and the first two characters are checked. Example: "AB1234567"
			// passes, "A12345678" fails on its second character, and an 8-character value fails on
			// length.
			return true;
		}

		// No check to see if date is in the past or future.
		private boolean IsValidDate(String fieldValue)
		{
			// Any string that DATE accepts as a date passes; no range is enforced.
			DATE date = new DATE(fieldValue);

			return date.IsValid();
		}

		/**
		 * True exactly when the offense code had a rules row. GetFieldRules returns null
		 * otherwise, and DoValidation then skips the offense.
		 */
		public boolean IsMICROffense()
		{
			// An offense with field rules is a MICR offense
			if (Rules != null) {
				return true;
			}

			return false;
		}

		public IncidentSituation CurIncidentSituation;
		    /********************************************************************************
		         ExtraRules:
		     ********************************************************************************/
		/**
		 * defines the extra validation rules
		 */
		public class ExtraRules
		{
			/**
			 * Sub-codes shared by CheckVictim, CheckOffender, CheckArrestee, LoopThrough and
			 * LoopThroughProperty. Several switches use the bare numbers instead of these names;
			 * for example, case 31 stands for EQ28_I_P_S_Blank. Changing a value therefore means
			 * updating every switch that uses it.
			 */
			static final int TOGGLE22 = 1;
			static final int TOGGLE22W37_38 = 2;
			static final int TOGGLE22W37_38_VICTIM = 3;
						static final int LEOKA = 4;					/* LEOKA fields are required for police and law enforcement victims */
			static final int EQ28IP = 5;
			static final int CHECK_VICTIM = 6;
			static final int NEQ28S = 7;
			static final int CHECK53 = 8;
			static final int IF53 = 9;
			static final int EQ34_M_N = 10;
			static final int NEQ34_F = 11;
			static final int EQ34_F = 12;
			static final int EQ35_1to6or8to10 = 13;
			static final int IF35eq8_Multiple_Offenses = 14;
			static final int EQ35_1to10 = 15;
			static final int EQ35_30to34 = 16;
			static final int IF35eq30_23lt17 = 17;
			static final int CHECK_OFFENDER = 18;
			static final int EQ28_G = 19;
			static final int EQ28_G_I_P_Blank = 20;
			static final int NEQ24_U = 21;
			static final int NEQ25_U = 22;
			static final int EQ35_20_21 = 23;
			static final int IF35eq20_36neq1_2 = 24;
			static final int IF54_Check55 = 25;
			static final int EQ28_I = 26;
						static final int x29lt18 = 27;				/* MICR field 29 must be lt 17 */
			static final int EQ31_M_F = 28;
						static final int VicOffOppositeSex = 29;	/* Victim and at least one offender must be opposite sex */
			static final int IF28eqIorP_REQ = 30;
			static final int EQ28_I_P_S_Blank = 31;
			static final int REQ_PROP_FIELDS = 32;
			static final int CHECK54_INVALID = 33;
			static final int EXIST_54_VEHICLE = 34;
						static final int IF54_Check57	= 35;			/* check field 57 depending on field 54 */
			static final int IF53_Check55 = 36;
			static final int EQ28_S_I_P = 37;
			static final int IF54 = 38;
			static final int IF54neq10 = 39;
			static final int IF58neq77 = 40;
			static final int IF58 = 41;
						static final int CheckFor3DrugTypes = 42;	/* drug type check */
			static final int EQ29_13_14_15 = 43;
			static final int EQ28_I_P_S_O_U_Blank = 44;
			static final int EQ28_S_G_I_P_Blank = 45;
			static final int IF28eqIorP_REQ23_24_25 = 46;
						static final int REQ23_24_25 = 47;			/* race and sex fields are required */
						static final int	x41t17 = 48;				/* MICR field 41 must be lt 18 */
			static final int CHECK_ARRESTEE = 49;
			static final int NEQ23_0 = 50;
			static final int NEQ37_0 = 51;
			static final int IF28eqIorP_Toggle22w37_38 = 52;
			static final int NEQ28I_P = 53;
			static final int EQ20_J_G_N = 54;
			static final int EQ20_B_C_D_E_O_P_T_U = 55;
			static final int IF28eqI_REQ = 56;
			static final int IF28eqI_Toggle22w37_38 = 57;
			static final int EQ28_S = 58;
			static final int IFNREQ58_59_60 = 59;
			static final int EQ35_21 = 60;
			static final int IF54_CHECK55_INVALID = 61;
						static final int IF53_Check58 = 62;			/* check field 58 depending on field 53 */
			static final int CHECK65 = 63;
			static final int CHECK34_DIFFERENT = 64;
			static final int CHECK34_BLANK = 65;
			static final int NEQ28L = 66;
						static final int x29Pgt17lt71 = 67;			/* MICR field 29 must be > 17 and < 71 and TYPE = P */
						static final int REQ25A = 68;				/* ethnicity field is required */
			static final int IF28eqP_NeedTime = 69;
						static final int	EQ41gt7 = 70;			/* MICR field 41 must be >= 7 */
			static final int EQ19_11_11A_12_12A_13_13A_14_14A_15_15A = 71;

			////////////////////////////////////////////////////////
			// MEMBERS
			////////////////////////////////////////////////////////
			private IncidentReport Report; // reference to incidentreport
			// object
			private Offense Offense; // reference to offense
			/**
			 * Findings of this run go here; property checks that need a per-offense result create
			 * one through CreatePropertyOffense.
			 */
			private MICRValidatorResult Result; // reference to validation
			// result object
			private Vector Offenders;
			/**
			 * Victims, Offenders and Arrestees hold this offense's involvements as DoValidation
			 * collected them; they are complete before DoExtraRules builds this object.
			 */
			private Vector Victims;
			private Vector Arrestees;
			private String MICROffenseCode;

			private IncidentSituation IncSituation;//can be null
			private String IncSituationDesc = ""; // situation description
			private Map InvolvementGroupCodes;//if not empty, only these groups will be searched
			private Vector DrugTypes;//distinct suspected drug types collected by CheckFor3DrugTypes
			/**
			 * Set to true by Exists54Vehicle during Exit54Vehicle's property pass.
			 */
			private boolean Have54Vehicle;
			/**
			 * extraCheck codes for IfPropFieldAltFieldsRule. 1 (IGNORE_52) and 2 (EQ52_000) add
			 * nothing, 3 demands a vehicle class, 4 runs CheckFor3DrugTypes, and 5 demands drug
			 * type "99".
			 */
			static final int IGNORE_52 = 1;
			static final int EQ52_000 = 2;
			static final int EQ54_VEHICLE = 3;
			static final int OTHER_DRUG_TYPES = 4;
			static final int EQ52_000andEQ58_99 = 5;
						int CurrentSequenceNumber;		// offender sequence number used to toggle fields 37 and 38
			/**
			 * Set to true by the offender and arrestee pass of VicOffOppositeSex when one of them
			 * has the needed sex.
			 */
			private boolean HaveOppositeSexOffender;

			////////////////////////////////////////////////////////////////////////
			// CONSTRUCTOR - initialize offense specific variables
			////////////////////////////////////////////////////////////////////////
			public ExtraRules(IncidentReport report, Offense offense,
					Vector offenders, Vector victims, Vector arrestees,
					MICRValidatorResult result) {
				// Built once per offense by DoExtraRules and reused for every rule name in that
				// offense's row.
				this.Report = report;
				this.Offense = offense;
				this.Offenders = offenders;
				this.Victims = victims;
				this.Arrestees = arrestees;
				this.Result = result;
				this.MICROffenseCode = offense.MICRCode;

				// The role map decides how CheckOffenderAges looks up offenders; an empty map
				// means raw role codes are used.
				if (MICRValidator.this.v2016A)
					this.InvolvementGroupCodes = MICRValidator.this
							.GetListMap("RoleCode", true);
				else
					this.InvolvementGroupCodes = MICRValidator.this
							.GetListFileMap("rolegroupmapping.txt");

				// The offense's situation, or null for the main incident. The description "Main
				// Incident" is used only when the report has situations; otherwise it stays "".
				IncSituation = report.GetIncidentSituations(offense.SituationID);
				boolean bHasSituations = !report.GetIncidentSituations()
						.isEmpty();
				//get the incident situation - if there is one
				if (IncSituation != null)
					IncSituationDesc = IncSituation.Description;
				else {
					//if no associated situation, use the main incident description,
					//but only if there are situations
					if (bHasSituations)
						IncSituationDesc = "Main Incident";
				}

			} // end ExtraRules Constructor

			////////////////////////////////////////////////////////////////////////
			// runs extra rule specified by parameter
			////////////////////////////////////////////////////////////////////////

			public void RunExtraRule(String name) {

				// Dispatches one rule name from the rules row. Names are matched exactly and are
				// case-sensitive. An unknown name is logged and raised as an alert, and
				// DoExtraRules goes on with the remaining names.
				MC.TraceCall("RunExtraRule(" + name + ")");

				if (name.equals("EQ16_C"))
					this.EQ16C();

				else if (name.equals("EQ19_00_40_88_99")) {
					// The weapon type must be one of the listed codes; a null weapon type passes
					// because CheckIfValid skips null.
					String[] valid = { "00", "40", "88", "99" };
					this.CheckIfValid(19, this.Offense.WeaponType, this.Offense,
							null, valid);

				} else if (name.equals("EQ19_40_90_95_99")) {

					String[] valid = { "40", "90", "95", "99" };
					this.CheckIfValid(19, this.Offense.WeaponType, this.Offense,
							null, valid);

				} else if (name.equals("EQ19_11_12_13_14_15")) {

					String[] valid = { "11", "11A", "12", "12A", "13",
							"13A", "14", "14A", "15", "15A" };
					this.CheckIfValid(19, this.Offense.WeaponType, this.Offense,
							null, valid);

				} else if (name.equals("EQ20_J_G_N")) {

					// ActivityType1 is checked even when empty, so an empty first activity is
					// reported with the allowed values. Activity types 2 and 3 are checked only
					// when non-empty.
					String[] valid = { "J", "G", "N" };

					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("EQ20_A_I_F_S")) {

					String[] valid = { "A", "I", "F", "S" };
					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("EQ20_B_C_D_E_O_P_T_U")) {

					String[] valid = { "B", "C", "D", "E", "O", "P",
							"T", "U" };
					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("EQ20_B_C_D_E_O_P_T_U_I_S")) {

					String[] valid = { "B", "C", "D", "E", "O", "P",
							"T", "U", "I", "S" };
					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("IF28eqP_NeedTime")) {
					// From here, victim rules map a rule name to a CheckVictim sub-code, and each
					// one runs once per victim of this offense.
					this.CheckVictim(69);

				} else if (name.equals("EQ28_I")) {
					this.CheckVictim(26);

				} else if (name.equals("EQ28_I_P")) {
					this.CheckVictim(5);

				} else if (name.equals("EQ28_I_P_S_Blank")) {
					this.CheckVictim(31);

				} else if (name.equals("EQ28_I_P_S_O_U_Blank")) {
					this.CheckVictim(44);

				} else if (name.equals("EQ28_G")) {
					this.CheckVictim(19);

				} else if (name.equals("EQ28_G_I_P_Blank")) {
					this.CheckVictim(20);

				} else if (name.equals("EQ28_S_G_I_P_Blank")) {
					this.CheckVictim(45);

				} else if (name.equals("EQ28_S_I_P")) {
					this.CheckVictim(37);

				} else if (name.equals("EQ29_13_14_15")) {
					// Victim age at the report date must be 13, 14 or 15.
					this.CheckVictim(43);

				} else if (name.equals("EQ31_M_F")) {
					// Victim sex must be "M" or "F".
					this.CheckVictim(28);

				} else if (name.equals("EQ34_F")) {
					this.CheckVictim(12);

				} else if (name.equals("EQ34_M_N")) {
					// Victim injury type must be "M" or "N".
					this.CheckVictim(10);

				} else if (name.equals("EQ35_1to6or8to10")) {
					this.CheckVictim(13);

				} else if (name.equals("EQ35_1to10")) {
					this.CheckVictim(15);

				} else if (name.equals("EQ35_20_21")) {
					this.CheckVictim(23);

				} else if (name.equals("EQ35_30to34")) {
					this.CheckVictim(16);

				} else if (name.equals("EQ35_21")) {
					this.CheckVictim(60);

				} else if (name.equals("IF35=8_Multiple_Offenses")) {
					this.CheckVictim(14);

				} else if (name.equals("IF35=30_23=<17")) {
					this.CheckVictim(17);

				} else if (name.equals("CHECK34_DIFFERENT")) {
					this.CheckVictim(64);

				} else if (name.equals("CHECK34_BLANK")) {
					this.CheckVictim(65);

				} else if (name.equals("IF15=14or19_REQ21")) {
					// Field 21 becomes required for the location types named in the rule.
					this.IF15_REQ();

				} else if (name.equals("IF15=19_94_95_96_REQ21")) {
					this.IF15_REQ21();

				} else if (name.equals("IF16=C_53=0_1_5_7_9")) {
					// IF16 rules: when the attempt code matches, each linked property's loss type
					// must be one of the given values.
					String[] valid = { "0", "1", "5", "7", "9" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=A_53=1_8")) {
					String[] valid = { "1", "8" };
					this.IF16_Check53("A", valid);

				} else if (name.equals("IF16=C_53=0_5")) {
					String[] valid = { "0", "5" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=0_6")) {
					String[] valid = { "0", "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=A_53=0_9")) {
					String[] valid = { "0", "9" };
					this.IF16_Check53("A", valid);
				} else if (name.equals("IF16=C_53=1_5_7")) {
					String[] valid = { "1", "5", "7" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=2")) {
					String[] valid = { "2" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=3_5_6")) {
					String[] valid = { "3", "5", "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=4")) {
					String[] valid = { "4" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=6")) {
					String[] valid = { "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=1_5_7_8")) {
					String[] valid = { "1", "5", "7", "8" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=5_7")) {
					String[] valid = { "5", "7" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=1_5")) {
					String[] valid = { "1", "5" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=1_6")) {
					String[] valid = { "1", "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_REQ_54_55")) {
					// For a completed attempt ("C"), fields 54 and 55 become required on each
					// linked property.
					this.IF16C_REQ54_55();

				} else if (name.equals("IF16=C_REQ_54")) {
					this.IF16C_REQ54();

					// victim association
				} else if (name.equals("IF28=IorP_REQ23_24_25")) {
					// For each victim of type I, P or L, the race and sex of every offender become
					// required.
					this.CheckVictim(46, null);

				} else if (name.equals("IF28=IorP_REQ29_30_31")) {
					// Sub-code 30 with a field list: the listed victim fields become required for
					// victims of type I, P or L.
					int[] reqFields = { 30, 31 };
					this.CheckVictim(30, reqFields);
				} else if (name.equals("IF28=IorP_REQ29_30_31_34")) {
					int[] reqFields = { 30, 31, 34 };
					this.CheckVictim(30, reqFields);

				} else if (name.equals("IF28=IorP_REQ29_30_31_32_33")) {
					int[] reqFields = { 29, 30, 31, 32, 33 };
					this.CheckVictim(30, reqFields);

				} else if (name.equals("IF28=I_REQ29_30_31_32_33")) {
					int[] reqFields = { 29, 30, 31, 32, 33 };
					this.CheckVictim(56, reqFields);

				} else if (name.equals("IF28=IorP_REQ34")) {
					int[] reqFields = { 34 };
					this.CheckVictim(30, reqFields);

				} else if (name.equals("IF28=I_REQ34")) {
					int[] reqFields = { 34 };
					this.CheckVictim(56, reqFields);

				} else if (name.equals("IF28=IorP_Toggle22w37_38")) {
					// Runs the offender race and sex toggles and the victim relationship toggles
					// once for each victim that is not of type I, P or L (52) or not of type I
					// (57).
					this.CheckVictim(52, null);

				} else if (name.equals("IF28=I_Toggle22w37_38")) {
					this.CheckVictim(57, null);

				}
				// victim-offender
				else if (name.equals("IF35=20_36NEQ1_2")) {
					this.CheckVictim(24);

				}
				// drug / property
				else if (name.equals("IF53=0or9_52=000_NREQ54_55_56_57_58_59_60")) {
					// Loss type none or unknown: fields 54 to 60 must be blank; EQ52_000 adds no
					// further check.
					String[] values = { "0", "9" };
					int[] reqFields = { 54, 55, 56, 57, 58, 59, 60 };
					this.LoopThroughProperty(9, values, reqFields, 'N',
							EQ52_000);

				} else if (name
						.equals("IF53=0or9_52=000and58=99_NREQ54_55_56_57_59_60")) {
					String[] values = { "0", "9" };
					int[] reqFields = { 54, 55, 56, 57, 59, 60 };
					// As above, except field 58 is left out of the blank list and must instead
					// equal "99".
					this.LoopThroughProperty(9, values, reqFields, 'N',
							EQ52_000andEQ58_99);

				} else if (name.equals("IF53=0or9_52=000_NREQ54_55_57_59_60")) {
					String[] values = { "0", "9" };
					int[] reqFields = { 54, 55, 57, 59, 60 };
					this.LoopThroughProperty(9, values, reqFields, 'N',
							EQ52_000);

				} else if (name.equals("NREQ58_59_60")) {
					int[] reqFields = { 58, 59, 60 };
					// Rule 59 (Check58_59_60): fields 58 to 60 must be blank unless the property's
					// offense is the state's drug code and its loss type is "6".
					this.LoopThroughProperty(59, null, reqFields, 'N', 0);

				} else if (name.equals("IF53=1or8_NREQ54_55_56_57_58_59_60")) {
					// Loss type "1" or "8": fields 54 to 60 must be blank.
					String[] values = { "1", "8" };
					int[] reqFields = { 54, 55, 56, 57, 58, 59, 60 };
					this.LoopThroughProperty(9, values, reqFields, 'N',
							IGNORE_52);

				} else if (name.equals("IF53=1_REQ58")) {
					// Rule 9 with 'R': for a matching loss type, the listed property fields become
					// required.
					String[] values = { "1" };
					int[] reqFields = { 58 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=1or5_REQ54_55_56")) {
					// Example: a WI agency checks only loss type "5", because "1" is removed from
					// the list first.
					String[] values = { "1", "5" };
					//for WI agencies, only 5 is checked
					if (MICRValidator.this.AgencyState.equals("WI")) {
						List<String> listValues = new ArrayList<String>(
								Arrays.asList(values));
						listValues.remove(0);
						values = listValues.toArray(new String[0]);
					}
					int[] reqFields = { 54, 55, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=3_6_REQ54_55")) {
					String[] values = { "3", "6" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=4_REQ54_55")) {
					String[] values = { "4" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ54_55_56")) {
					String[] values = { "5" };
					int[] reqFields = { 54, 55, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ54_56")) {
					String[] values = { "5" };
					int[] reqFields = { 54, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ54_55_56__54=VEHICLE")) {

					String[] values = { "5" };
					int[] reqFields = { 54, 55, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							EQ54_VEHICLE);

				} else if (name.equals("IF53=6_REQ54")) {
					String[] values = { "6" };
					int[] reqFields = { 54 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=6_REQ54_55")) {
					String[] values = { "6" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=7_55=1")) {
					String[] values = { "7" };
					String[] valid55 = { "1" };
					// Rule 36: loss type "7" needs property value "1". Since the first allowed
					// value is not "0", a wrong value is reported rather than replaced.
					this.LoopThroughProperty(36, values, valid55);

				} else if (name.equals("IF53=1_NEQ58_U_X")) {
					String[] values = { "1" };
					String[] invalid58 = { "U", "X" };
					// Rule 62: with loss type "1", the suspected drug type may not be "U" or "X".
					this.LoopThroughProperty(62, values, invalid58);

				} else if (name.equals("CHECK65")) {
					// Rule 63: the recovered value may not exceed the property value on any
					// property linked to the offense.
					this.LoopThroughProperty(63, null, null);

				} else if (name.equals("IF53=7_REQ54_55")) {
					String[] values = { "7" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_7_REQ54_55")) {
					String[] values = { "5", "7" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ56")) {
					String[] values = { "5" };
					int[] reqFields = { 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=2_REQ54")) {
					String[] values = { "2" };
					int[] reqFields = { 54 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name
						.equals("IF54=03_05_24_28or37_REQ57")) {
					// Rule 35: a vehicle-class property with loss type "1", "5" or "7" needs field
					// 57, the vehicle count.
					this.LoopThroughProperty(35, null);

				} else if (name.equals("IF54=09or22_55=0")) {
					// The allowed value list {"0"} turns on replacement. On the server, a property
					// value other than "0" for these classes is set to "0"; on a client nothing is
					// changed and nothing is reported.
					String[] values54 = { "09", "22", "48", "65", "66" };
					String[] valid55 = { "0" };
					MC.Trace("RunExtraRule.IF54=09or22_55=0");
					this.LoopThroughProperty(25, values54, valid55);

				} else if (name
						.equals("IF54_NEQ_09_22_48_65_66_77_99_55_NEQ_0")) {
					// Rule 61: properties of classes outside the exempt list need a property value
					// above 0.
					this.LoopThroughProperty(61, null, null);

				} else if (name
						.equals("IF54=10_NREQ55_REQ58_59_60")) {
					// Drug class "10": fields 58 to 60 become required and field 55 must be blank.
					// Each pass applies only when the drug type is not the state's unknown code
					// and the loss type is not its none code.
					String[] values = { "10" };
					int[] reqFields = { 58, 59, 60 };
					this.LoopThroughProperty(38, values, reqFields, 'R',
							IGNORE_52);
					int[] nreqFields = { 55 };
					this.LoopThroughProperty(38, values, nreqFields, 'N',
							IGNORE_52);

				} else if (name.equals("IF54neq10_REQ55")) {
					// Rule 39: a property whose set class is not "10" needs a property value.
					int[] reqFields = { 55 };
					this.LoopThroughProperty(39, null, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF54=77_55=1")) {
					// Class "77" needs property value "1"; any other value is reported.
					String[] values54 = { "77" };
					String[] valid55 = { "1" };
					this.LoopThroughProperty(25, values54, valid55);

				} else if (name
						.equals("IF58=77_REQ59_60__2OtherDrug")) {
					// Drug type "77" needs quantity and measure, and OTHER_DRUG_TYPES then demands
					// at least three distinct drug types on the offense.
					String[] values = { "77" };
					int[] reqFields = { 59, 60 };
					this.LoopThroughProperty(41, values, reqFields, 'R',
							OTHER_DRUG_TYPES);

				} else if (name.equals("IF58neq77_REQ59_60")) {
					// Rule 40: for class "10" properties whose drug type is neither "77" nor the
					// unknown code and whose loss type is not none, fields 59 and 60 are required.
					int[] reqFields = { 59, 60 };
					this.LoopThroughProperty(40, null, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("OffenderRequired")) {
					this.OffenderRequired(this.Offense);

				} else if (name.equals("Only1Offense")) {
					this.Only1Offense();

				} else if (name.equals("LEOKA")) {
					this.LEOKA();

					// offense
				} else if (name.equals("NEQ15_58")) {
					// Location type "58" is not allowed for this offense.
					this.CheckIfInvalid(15, this.Offense.LocationType,
							 this.Offense, null, "58");

				} else if (name.equals("NEQ19_00")) {
					this.CheckIfInvalid(19,
							this.Offense.WeaponType, this.Offense, null, "00");

				} else if (name.equals("NEQ19_99")) {
					this.CheckIfInvalid(19, this.Offense.WeaponType
							, this.Offense, null, "99");

					// offender
				} else if (name.equals("NEQ23_0")) {
					// Offender rules by sub-code: 50 rejects age "0", 21 rejects race "U", and 22
					// rejects sex "U".
					this.CheckOffender(50);

				} else if (name.equals("NEQ24_U")) {
					this.CheckOffender(21);

				} else if (name.equals("NEQ25_U")) {
					this.CheckOffender(22);

					// victim
				} else if (name.equals("NEQ28S")) {
					// Victim type exclusions: 7 rejects "S", 53 rejects I, P and L, and 66 rejects
					// the state's police code.
					this.CheckVictim(7);

				} else if (name.equals("EQ28_S")) {
					this.CheckVictim(58);

				} else if (name.equals("NEQ28I_P")) {
					this.CheckVictim(53);

				} else if (name.equals("NEQ34_F")) {
					this.CheckVictim(11);

				} else if (name.equals("NEQ37_0")) {
					this.CheckVictim(51);

				} else if (name.equals("NEQ28L")) {
					this.CheckVictim(66);

				} else if (name
						.equals("NEQ54_03_05_24_28_37")) {
					// Rule 33 lists classes not allowed on any linked property; each match gives
					// one finding.
					String[] invalid54 = { "03", "05", "24", "28", "37" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_29_30_31_32_33_34_35")) {
					String[] invalid54 = { "29", "30", "31", "32", "33",
							"34", "35" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_01_03_04_05_12_15_18_24_28_29_31_32_33_34_35_37_39")) {
					String[] invalid54 = { "01", "03", "04", "05", "12",
							"15", "18", "24", "28", "29", "31", "32", "33",
							"34", "35", "37", "39" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_03_05_24_28_29_30_31_32_33_34_35_37")) {
					String[] invalid54 = { "03", "05", "24", "28", "29",
							"30", "31", "32", "33", "34", "35", "37" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_01_03_05_12_15_18_24_28_29_30_31_32_33_34_35_37_39")) {
					String[] invalid54 = { "01", "03", "05", "12", "15",
							"18", "24", "28", "29", "30", "31", "32", "33",
							"34", "35", "37", "39" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_01_03_04_05_12_15_18_24_28_29_30_31_32_33_34_35_37_39_66_78")) {
					String[] invalid54 = { "01", "03", "04", "05", "12",
							"15", "18", "24", "28", "29", "30", "31", "32",
							"33", "34", "35", "37", "39", "66", "78" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_11")) {
					String[] invalid54 = { "11" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_10")) {
					String[] invalid54 = { "10" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_66")) {
					String[] invalid54 = { "66" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_66_78")) {
					String[] invalid54 = { "66", "78" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("Exist_54=03_03_05_24_28or37")) {
					// Both spellings run the same check: the offense needs at least one
					// vehicle-class property.
					this.Exit54Vehicle();

				} else if (name.equals("Exist_54=03_05_24_28or37")) {
					this.Exit54Vehicle();

				} else if (name.equals("Toggle22")) {
					// Offender race and sex are required unless the offender sequence number is 0.
					this.Toggle22();

				} else if (name.equals("Toggle22w37_38")) {
					this.Toggle22w37_38();

				} else if (name.equals("VicOffOppositeSex")) {
					this.CheckVictim(29);

				} else if (name.equals("29lt18")) {
					this.CheckVictim(27);

				} else if (name.equals("29Pgt17lt71")) {
					this.CheckVictim(67);

				} else if (name.equals("41t17")) {
					// Arrestee age rules use the age on the arrest date: 48 demands under 18, and
					// 70 demands at least 7.
					this.CheckArrestee(48);

				} else if (name.equals("EQ41gt7")) {

					this.CheckArrestee(70);

				} else if (name.equals("CheckOffenderAges")) {
					this.CheckOffenderAges();

				} else if (name.equals("REQ25A")) {
					this.CheckOffender(68);

				}
				else if (name.equals("EQ19_11_11A_12_12A_13_13A_14_14A_15_15A")) {
					// Checks the weapon type of every MICR offense in this offense's situation,
					// not only this offense.
					String[] values = { "11", "11A", "12", "12A", "13",
							"13A", "14", "14A", "15", "15A" };
					this.LoopThroughOffenses(
							ExtraRules.EQ19_11_11A_12_12A_13_13A_14_14A_15_15A, values, null);
				}

				else {
					MC.TraceError("LAWDBG Unknown Extra Rule name: " + name);
					MC.Alert("Unknown Extra Rule name: " + name);
				}

			}// end RunExtraRule
			
			/**
			 * Validates a field under a rule letter chosen by the extra rule instead of the file's
			 * rule. No list is passed, so a set value gets only the ValidateFieldValue format
			 * checks.
			 */
			private void AltFieldRule(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String offenseCode,char newFieldRule)
			{
				//This allows a rule to be used differently than normal.
				String fieldID = Tools.GetFieldID(MICRFieldNum);
				AltFieldRule(MICRFieldNum,fieldValue,record,involvement,offenseCode,newFieldRule,fieldID);
			}
			private void AltFieldRule(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String offenseCode,char newFieldRule,String fieldID)
			{
				// Only traced; the override applies whatever the file's rule is.
				if(GetFieldRule(MICRFieldNum) != 'C')
				{
					MC.Trace("LAWDBG AltFieldRule called for field that was not conditional.  fld=" + MICRFieldNum + " offense=" + offenseCode);
				}
				// The ExtraRules offense code is passed, so findings carry this offense's code.
				ValidateField(MICRFieldNum,fieldValue,record,involvement,MICROffenseCode,newFieldRule,null,Result,false,fieldID);
			}
			
			/**
			 * Applies the same override letter to each listed property field, reading each value
			 * through GetField.
			 */
			private void AltPropertyFieldsRule(Property prop,int[] fldNums,char newFieldRule)
			{
				for(int j = 0; j < fldNums.length; j++)
				{
					String value = GetField(fldNums[j],prop);
					AltFieldRule(fldNums[j],value,prop,null,MICROffenseCode,newFieldRule);
				}
			}
			
			private void Check53(String propertyLossType,Property prop,String valid[])
			{
				CheckIfValid(53,propertyLossType,prop,null,valid);
			}
			
			/**
			 * Each listed class that equals the property's class gives its own "Cannot be" finding
			 * on field 54.
			 */
			private void Check54_Invalid(Property prop,String[] classifications) 
			{
				//Reports the property class if it matches any of the given classifications
				int i = 0;
				
				for(i = 0; i < classifications.length; i++) 
				{
					CheckIfInvalid(54,prop.PropertyClass,prop,null,classifications[i]);
				}
			}
			
			/**
			 * The listed fields must be blank unless the property belongs to the state's drug
			 * offense ("35001" for MI, "35A" elsewhere) and has loss type "6". Example: an MI
			 * property on "35001" with loss type "7" and a quantity set gets "Must be Blank" on
			 * field 59. Findings carry the property's own offense code.
			 */
			private void Check58_59_60(Property prop,int flds[])
			{
				String MICRCode = Tools.GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,0),Report);
				String TestCode = "";
				if( AgencyState.equalsIgnoreCase("MI") )
				{
					TestCode = "35001";
				}
				else
				{
					TestCode = "35A";
				}
		
				// Evaluates as (!drug) || (drug && loss != "6"), so only the drug offense with
				// loss type "6" escapes.
				if(!MICRCode.equals(TestCode) || MICRCode.equals(TestCode) && !prop.PropertyLossType.equals("6"))
				{
					for(int i = 0; i < flds.length; i++)
					{			
						String value = GetField(flds[i],prop);
						if(BASUTIL.IsStringSet(value,true))
						{
							Result.InvalidField(flds[i],"Must be Blank",prop,null,MICRCode,IncSituationDesc);
						}
					}		
					return;
				}
			}
			
			/**
			 * DrugTypes is created here and reset to null afterwards, so CheckFor3DrugTypes(prop)
			 * works only inside this pass. Distinct values are counted, an empty one included.
			 * Example: drug types "A", "A", "B" give two distinct types and a missing-record
			 * finding.
			 */
			private void CheckFor3DrugTypes() 
			{
				//Collects the distinct suspected drug types of the properties and requires at least 3
				DrugTypes = new Vector();
				
				LoopThroughProperty(42, null);
				
				if(DrugTypes.size() < 3) 
				{
					Result.MissingRecord(Property.class.getName(), "must enter 3 Drug Types",MICROffenseCode,IncSituationDesc);
				}
				
				DrugTypes = null;
			}
			
			private void CheckFor3DrugTypes(Property prop) 
			{
				//Records each distinct suspected drug type
				if(!DrugTypes.contains(prop.SuspectedDrugType)) 
				{
					DrugTypes.addElement(prop.SuspectedDrugType);
				}
			}
			
			/**
			 * Reports when the value equals the forbidden one exactly; a null value passes.
			 */
			private void CheckIfInvalid(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String invalidValue)
			{
				if(fieldValue != null && fieldValue.equals(invalidValue))
				{
					Result.InvalidField(MICRFieldNum,"Cannot be " + invalidValue,record,involvement,MICROffenseCode,IncSituationDesc);
				}
			}
			
			private void CheckIfValid(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String valid[])
			{			
				CheckIfValid(MICRFieldNum,fieldValue,record,involvement,valid,null);
			}
			//If "AddMissing" is not null, an invalid value is not reported; instead AddMissing is returned when running on the server
			private String CheckIfValid(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String valid[],String AddMissing)
			{
				// Example: value "12" with allowed {"0"} and AddMissing "0" returns "0" on the
				// server and null on a client, and nothing is reported. With AddMissing null, the
				// mismatch is reported with the allowed values. A null value passes unchecked.
				String whatValueToUse = null;//replacement value, only set for an invalid value when AddMissing is used
				
				if(fieldValue == null)
				{
					return whatValueToUse;
				}
				
				boolean foundMatch = false;
				for(int i = 0; i < valid.length; i++)
				{
					if(fieldValue.equals(valid[i]))
					{
						foundMatch = true;
						break;
					}
				}			
				if(!foundMatch)
				{
					if(AddMissing != null)
					{
						if(RunningOnServer)
						{
							whatValueToUse = AddMissing;
						}
					}
					else
					{
						// Builds "Allowed value: ..." for a single allowed code, or "Allowed
						// values: ..." for several, from the list.
						String validStr = BASUTIL.ArrayToCommaList(valid);					
						String plural = "";
						if(valid.length > 1)
						{
							plural = "s";
						}					
						Result.InvalidField(MICRFieldNum,"Allowed value" + plural + ": " + validStr,record,involvement,MICROffenseCode,IncSituationDesc);
					}
				}
				
				return whatValueToUse;
			}
			
			/**
			 * Runs the sub-code for every arrestee of the offense through LoopThrough rule 49.
			 */
			private void CheckArrestee(int subCode)
			{
				LoopThrough(Arrestees,49,subCode);
			}
			
			/**
			 * Arrestees without an ArrestDetail are traced and skipped. circumstance carries the
			 * sex the arrestee must have for VicOffOppositeSex.
			 */
			private void CheckArrestee(Involvement inv,int subCode,String circumstance)
			{
				ArrestDetail detail = inv.GetArrestDetail();
				Person arrestee = inv.GetPerson();
				
				if(detail == null)
				{
					MC.Trace("CheckArrestee: ArrestDetail is null");
				}
				else
				{
					switch(subCode)  
					{
						case ExtraRules.VicOffOppositeSex:
						{
							VicOffOppositeSex(arrestee, circumstance);
							break;
						}
						case ExtraRules.x41t17:
						{
							x41t17(arrestee,detail,inv);
							break;
						}
						case ExtraRules.EQ41gt7:
						{
							EQ41gt7(arrestee,detail,inv);
							break;
						}
						default: MC.TraceError("LAWDBG Unknown CheckArrestee subCode " + subCode);
					}
				}
			}
			
			private void CheckArrestee(int subCode, String circumstance)
			{
				LoopThrough(Arrestees,49,subCode,circumstance,null);
			}
			
			private void CheckOffender(int subCode)
			{
				CheckOffender(subCode,null);
			}
			/**
			 * Offender pass through LoopThrough rule 18; circumstance is forwarded to
			 * VicOffOppositeSex as the needed sex.
			 */
			private void CheckOffender(int subCode,String circumstance)
			{
				LoopThrough(Offenders,18,subCode,circumstance,null);
			}
			
		
			/**
			 * Offenders without an OffenderDetail are traced and skipped.
			 */
			private void CheckOffender(Involvement inv,int subCode,String circumstance)
			{
				OffenderDetail detail = inv.GetOffenderDetail();
				Person person = inv.GetPerson();
				
				if(detail == null)
				{
					MC.Trace("CheckOffender: OffenderDetail is null");
				}
				else
				{
					switch(subCode)
					{
						case ExtraRules.IF35eq30_23lt17:
						{
							IF35eq30_23lt17(detail,person);
							break;
						}
						case ExtraRules.VicOffOppositeSex:
						{
							VicOffOppositeSex(person, circumstance);
							break;
						}
						case ExtraRules.REQ23_24_25:
						{
							REQ23_24_25(person);
							break;
						}
						case ExtraRules.REQ25A:
						{
							REQ25A(person); 
							break;
						}
						case 21:
						{
							CheckIfInvalid(24,person.Race,person,null,"U");
							break;
						}
						case 22:
						{
							CheckIfInvalid(25,person.Sex,person,null,"U");
							break;
						}
						case 50:
						{
							// DOB is used when set, otherwise the age as text, so "0" is reported
							// only when no DOB is set and the age is 0.
							String DOB = person.DOB;
							String Age = Integer.toString(person.Age);
							String use = DOB;
							if(!STRUTIL.IsStringSet(DOB))
							{
								use = Age;						
							}
							CheckIfInvalid(23,use,person,null,"0");
							break;
						}
						default: MC.TraceError("LAWDBG Unknown CheckOffender subCode " + subCode);
					}
				}
			}
			
			/**
			 * Passes when any offender or arrestee in the offense's situation has an age above 0;
			 * for the main incident the whole report is searched. A non-empty role map decides
			 * which involvements count. When no age is found, field 23 is reported with no record
			 * attached.
			 */
			private void CheckOffenderAges()
			{
				boolean foundAnAge = false;
				List<Involvement> list = null;
				
				if(IncSituation != null)
				{
					if(InvolvementGroupCodes.isEmpty())
					{
						list = Report.GetInvolvements(new String[]{"A","S"},IncSituation.SituationID);
					}
					else
					{
						list = Report.GetInvolvements(new String[]{"A","S"},InvolvementGroupCodes,IncSituation.SituationID);
					}					
				}
				else
				{
					if(InvolvementGroupCodes.isEmpty())
					{
						list = Report.GetInvolvements(new String[]{"A","S"});
					}
					else
					{
						list = Report.GetInvolvements(new String[]{"A","S"},InvolvementGroupCodes);
					}
				}
				
				for(Involvement inv : list)
				{
					Person person = inv.GetPerson();
					if(person != null)
					{
						if(person.GetAgeInt() > 0)
						{
							foundAnAge = true;	
							break;//found at least one, stop looking
						}
					}
				}
				
				if(!foundAnAge)
				{
					Result.InvalidField(23,"At Least One Offender Age must be known for Exceptional Clearance",null,null,"",IncSituationDesc);
				}
			}
			
			/**
			 * Example: value "100" and recovered "150" give 150 > 100, so field 65 is reported in
			 * the property result for the property's offense. Values that do not parse count as 0.
			 * Properties whose offense has no code are not reported.
			 */
			private void CheckRecoveredValue(Property prop)
			{
				//If either value is set, make sure property value is >= recovered value
				if(STRUTIL.IsStringSet(prop.PropertyValue) || STRUTIL.IsStringSet(prop.RecoveredValue))
				{
					double Total = STRUTIL.StrToDouble(prop.PropertyValue,Double.valueOf("0"));
					double Recovered = STRUTIL.StrToDouble(prop.RecoveredValue,Double.valueOf("0"));
					if(Recovered > Total)
					{
						int OfffenseID = STRUTIL.StrToInt(prop.OffenseID,-1);
						String MICRCode = Tools.GetOffenseMICRCode(OfffenseID,Report);
						if(STRUTIL.IsStringSet(MICRCode))
						{
							MICRValidatorResult propResults = Result.CreatePropertyOffense(MICRCode,prop);
							propResults.InvalidField(65,"Recovered Value Must Not Be Greater Than Property Value",prop,null,MICRCode,IncSituationDesc);
						}
					}
				}
			}
			
			/**
			 * Victim pass: LoopThrough rule 6 calls the per-victim CheckVictim for every victim of
			 * the offense.
			 */
			private void CheckVictim(int subCode)
			{
				CheckVictim(subCode,null);	
			}
			
			private void CheckVictim(int subCode, int reqFields[])
			{
				LoopThrough(Victims,6,subCode,null,reqFields);
			}
			/**
			 * Victims without a VictimDetail are traced and skipped. The police victim code is "P"
			 * for MI and "L" elsewhere, so the lists below accept the state's own code.
			 */
			private void CheckVictim(Involvement invVictim,int subCode,int fldNums[])
			{
				VictimDetail victimDetail = invVictim.GetVictimDetail();
				Person victim = invVictim.GetPerson();
				if(victimDetail == null)
				{
					MC.Trace("CheckVictim: VictimDetail is null");
				}
				else
				{		
					String PoliceCode = "P";//for MI				
					if(!AgencyState.equalsIgnoreCase("MI"))
					{
						PoliceCode = "L";
					}					
					switch(subCode)
					{
						case ExtraRules.EQ28IP: EQ28IP(victimDetail,invVictim); break;
						case ExtraRules.IF35eq8_Multiple_Offenses:
						{
							IF35eq8_Multiple_Offenses(victimDetail.Circumstance);
							break;
						}
						
						case ExtraRules.IF35eq30_23lt17:
						{
							IF35eq30_23lt17(victimDetail.Circumstance);
							break;
						}
						case ExtraRules.IF35eq20_36neq1_2:
						{
							IF35eq20_36neq1_2(victimDetail, invVictim);
							break;
						}
						case ExtraRules.x29lt18:
						{
							x29lt18(victim);
							break;
						}
						case 31:
						{
							// An empty string in the list lets a blank victim type pass.
							String valid[] = new String[]{"I",PoliceCode,"S",""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 28:
						{
							String valid[] = new String[]{"M","F"};
							CheckIfValid(31,victim.Sex,victim,null,valid);
							break;
						}			
						case 12:
						{
							String valid[] = new String[]{"F"};
							CheckIfValid(34,victimDetail.InjuryType,victimDetail,invVictim,valid);
							break;
						}
						case 10:
						{
							String valid[] = new String[]{"M","N"};
							CheckIfValid(34,victimDetail.InjuryType,victimDetail,invVictim,valid);
							break;
						}					
						case 11:
						{
							CheckIfInvalid(34,victimDetail.InjuryType,victimDetail,invVictim,"F");
							break;
						}
						case 13:
						{
							String valid[] = new String[]{"01","02","03","04","05","06","08","09","10"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 20:
						{
							String valid[] = new String[]{"G","I",PoliceCode,""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 19:
						{
							String valid[] = new String[]{"G"};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 15:
						{
							String valid[] = new String[]{"01","02","03","04","05","06","07","08","09","10"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 16:
						{
							String valid[] = new String[]{"30","31","32","33","34"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 23:
						{
							String valid[] = new String[]{"20","21"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 37:
						{
							String valid[] = new String[]{"S","I",PoliceCode};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 26: 
						{
							String valid[] = new String[]{"I"};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);							
							break;
						}
						case 45:
						{
							String valid[] = new String[]{"S","G","I",PoliceCode,""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 58:
						{
							String valid[] = new String[]{"S"};							
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						
						case 44:
						{
							String valid[] = new String[]{"I",PoliceCode,"S","O","U",""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						
						case 60:
						{
							String valid[] = new String[]{"21"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case ExtraRules.VicOffOppositeSex:
						{
							// The opposite-sex check runs only when some relationship code falls
							// outside the exempt set.
							if(NeedOppositeSex(victimDetail))
							{
								VicOffOppositeSex(victim);
							}
							break;
						}
						case ExtraRules.IF28eqIorP_REQ:
						{
							IF28eqIorP_REQ(victimDetail.Type,victim,victimDetail,invVictim,fldNums);
							break;
						}
						case 46: IF28eqIorP_REQ23_24_25(victimDetail.Type, victim); break;
						case 56: IF28eqI_REQ(victimDetail.Type, victim, victimDetail, invVictim, fldNums); break;
						case 51:
						{
							// An ID below zero is treated as "0" and reported, as is 0 itself.
							String val = "" + victimDetail.OffenderRelatedID1;
							if(victimDetail.OffenderRelatedID1 < 0)
							{
								val = "0";
							}
							CheckIfInvalid(37,val,victimDetail,invVictim,"0");
							break;
						}
						case 53:
						{
							CheckIfInvalid(28,victimDetail.Type,victimDetail,invVictim,"I");
							CheckIfInvalid(28,victimDetail.Type,victimDetail,invVictim,"P");
							CheckIfInvalid(28,victimDetail.Type,victimDetail,invVictim,"L");
							break;
						}
						case 52:
						{
							// Note the negation: the toggles run for each victim that is not I, P
							// or L. Each run walks every offender and, for each one, every victim.
							if(!Is28IP(victimDetail.Type))
							{
								Toggle22w37_38();
							}
							break;
						}
						case 57:
						{
							if(!Is28I(victimDetail.Type))
							{
								Toggle22w37_38();
							}
							break;
						}
						case 69:
						{
							// A police victim (type "P" only) needs a known incident time.
							if(Is28P(victimDetail.Type) && !STRUTIL.IsStringSet(Report.GetIncident().FromTime,true))
							{
								Result.InvalidField(10, "Time cannot be unknown.",Report.GetIncident(),invVictim,Tools.GetFieldID(10),MICROffenseCode,CurIncidentSituationDesc);
							}
							break;
						}
						case 67:
						{
							x29Pgt17lt71(victimDetail,victim);
							break;
						}
						case 66:
						{
							CheckIfInvalid(28, victimDetail.Type, victimDetail, invVictim, PoliceCode);
							break;
						}
						case ExtraRules.NEQ28S:
						{
							CheckIfInvalid(28, victimDetail.Type, victimDetail, invVictim, "S");
							break;
						}
						case 64: IF34Check_Different(victimDetail, invVictim); break;
						case 65: IF34Check_Blank(victimDetail, invVictim); break;
						
						case ExtraRules.EQ29_13_14_15:
						{
							EQ29_13_14_15(victim); break;
						}
						
						default:
						{
							MC.TraceError("LAWDBG Unknown CheckVictim subCode " + subCode);
						}
					}
				}
			}
			
			/**
			 * True when any set relationship code is outside the seven exempt codes. Slots 1 to 5
			 * are read, and WI reads all ten. Example: relationships "02" and "18" give true
			 * because of "18"; all blank gives false.
			 */
			private boolean NeedOppositeSex(VictimDetail vic)
			{
				boolean needsOverride = false;
				
				//Relationship codes that do not require the opposite sex
				ArrayList valRelCodes = new ArrayList();
				valRelCodes.add("01");
				valRelCodes.add("02");
				valRelCodes.add("13");
				valRelCodes.add("24");
				valRelCodes.add("27");
				valRelCodes.add("32");
				valRelCodes.add("33");
				
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship1) && !valRelCodes.contains(vic.OffenderRelationship1) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship2) && !valRelCodes.contains(vic.OffenderRelationship2) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship3) && !valRelCodes.contains(vic.OffenderRelationship3) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship4) && !valRelCodes.contains(vic.OffenderRelationship4) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship5) && !valRelCodes.contains(vic.OffenderRelationship5) )
				{
					needsOverride = true;
				}
				if(AgencyState.equals("WI"))//wi has 10 relationships
				{
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship6) && !valRelCodes.contains(vic.OffenderRelationship6) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship7) && !valRelCodes.contains(vic.OffenderRelationship7) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship8) && !valRelCodes.contains(vic.OffenderRelationship8) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet( vic.OffenderRelationship9) && !valRelCodes.contains(vic.OffenderRelationship9) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship10) && !valRelCodes.contains(vic.OffenderRelationship10) )
					{
						needsOverride = true;
					}
				}
				return needsOverride;
			}
			
			/**
			 * AttemptCode must be exactly "C"; the finding is recorded on the offense.
			 */
			private void EQ16C()
			{
				//Report as exception if <16(Offense/Attempt Code)> is not "C"
				if(!Offense.AttemptCode.equals("C"))
				{
					Result.InvalidField(16,"Must be C",Offense,null,MICROffenseCode,IncSituationDesc);
				}
			}					
			
			/**
			 * Accepts I, P or L in every state; WI only changes the message text.
			 */
			private void EQ28IP(VictimDetail detail,Involvement involvement)
			{
				String title = "Must be I or P";
				if("WI".equals(AgencyState))
				{
					title = "Must be I or L";
				}
				
				if(!Is28IP(detail.Type))
				{
					Result.InvalidField(28,title,detail,involvement,MICROffenseCode,IncSituationDesc);
				}
			}

			/**
			 * Age is taken at the report date; 13, 14 and 15 pass.
			 */
			private void EQ29_13_14_15(Person victim)
			{

				int age = victim.GetAge(Report.GetIncident().ReportDate, MC);
				if (age < 13 || age > 15)
					Result.InvalidField(29, "Age must be 13, 14 or 15", victim, null, MICROffenseCode, IncSituationDesc);
			}


			/**
			 * Resets the flag, scans linked properties with rule 34, and adds a missing
			 * vehicle-property record when none matched. The WI message lists two more classes.
			 */
			private void Exit54Vehicle()
			{
				Have54Vehicle = false;
				// rule 34 marks Have54Vehicle when a vehicle property exists
				LoopThroughProperty(34, null);
				if (!Have54Vehicle)
				{
					String msg = "Must be 03,05,24,28 or 37.";
					if (AgencyState.equalsIgnoreCase("WI"))
						msg = "Must be 03,05,24,28,37,60 or 61.";

					Result.MissingRecord(Property.class.getName(), "Missing Vehicle Property. " + msg, MICROffenseCode, IncSituationDesc);
				}
			}


			private void Exists54Vehicle(Property prop)
			{
				if (Is54Vehicle(prop))
					Have54Vehicle = true;

			}


			/**
			 * Reads victim field values for the required-field overrides; field 29 is the DOB when
			 * set, otherwise the age as text. An unknown field number is logged and returns null.
			 */
			private String GetField(int MICRFieldNum, Person victim, VictimDetail detail)
			{
				switch (MICRFieldNum)
				{
					case 29:
						return (STRUTIL.IsStringSet(victim.DOB) ? victim.DOB : Integer.toString(victim.Age));
					case 30:
						return victim.Race;
					case 31:
						return victim.Sex;
					case 32:
						return victim.Ethnicity;
					case 33:
						return detail.ResidentStatus;
					case 34:
						return detail.InjuryType;
				}
				MC.TraceError(" GetField() Invalid Victim Field Number: " + MICRFieldNum);
				return null;
			}


			/**
			 * Reads property field values by number; ItemNumber goes through String.valueOf.
			 * Unknown numbers are logged and return null.
			 */
			private String GetField(int MICRFieldNum, Property prop)
			{
				switch (MICRFieldNum)
				{
					case 52:
						return String.valueOf(prop.ItemNumber);
					case 53:
						return prop.PropertyLossType;
					case 54:
						return prop.PropertyClass;
					case 55:
						return prop.PropertyValue;
					case 56:
						return prop.DateRecovered;
					case 57:
						return prop.VehicleCount;
					case 58:
						return prop.SuspectedDrugType;
					case 59:
						return prop.EstimatedDrugQty;
					case 60:
						return prop.DrugMeasurementType;

				}

				MC.TraceError(" GetField() Invalid Property Field Number: " + MICRFieldNum);
				return null;
			}


			/**
			 * Field 21 becomes required for location types "14" or "19".
			 */
			private void IF15_REQ()
			{
				// if 15 = 14 or 19 then 21 = REQ
				if (Offense.LocationType.equals("14") || Offense.LocationType.equals("19"))
					AltFieldRule(21, Offense.PremisesEnteredCount, Offense, null,
				MICROffenseCode, 'R');
			}

			private void IF15_REQ21()
			{
				// if 15 = 19, 94, 95 or 96 then 21 = REQ
				if (Offense.LocationType.equals("19") || Offense.LocationType.equals("94") || Offense.LocationType.equals("95") || Offense.LocationType.equals("96"))
					AltFieldRule(21, Offense.PremisesEnteredCount, Offense, null,
				MICROffenseCode, 'R');
			}

			/**
			 * When the attempt code matches, runs rule 8 over the linked properties, checking each
			 * loss type against validValues.
			 */
			private void IF16_Check53(String ifAttemptCode, String[] validValues)
			{
				if (Offense.AttemptCode.equals(ifAttemptCode))
					LoopThroughProperty(8, validValues);

			}


			/**
			 * For a completed attempt, rule 32 applies 'R' to fields 54 and 55 of every linked
			 * property.
			 */
			private void IF16C_REQ54_55()
			{
				if (Offense.AttemptCode.equals("C"))
				{
					int[] reqFields =
					{
						54, 55
					};
					LoopThroughProperty(32, null, reqFields,
							'R', 1);
				}
			}

			private void IF16C_REQ54()
			{
				if (Offense.AttemptCode.equals("C"))
				{
					int[] reqFields =
					{
						54
					};
					LoopThroughProperty(32, null, reqFields,
							'R', 1);
				}

			}

			private void IF16C_REQ55()
			{
				if (Offense.AttemptCode.equals("C"))
				{
					int[] reqFields =
					{
						55
					};
					LoopThroughProperty(32, null, reqFields,
							'R', 1);
				}


			}


			/**
			 * Applies only to victims of type I, P or L. Fields up to 32 are person fields and are
			 * checked on the person record; fields from 33 on are checked on the victim detail
			 * with its involvement.
			 */
			private void IF28eqIorP_REQ(String field28, Person victim, VictimDetail detail, Involvement involvement, int[] fldNums)
			{
				if (!Is28IP(field28))
					return;
				for (int j = 0; j < fldNums.length; ++j)
				{
					String value = GetField(fldNums[j], victim, detail);
					if (fldNums[j] <= 32)
						AltFieldRule(fldNums[j], value, victim, null,
					MICROffenseCode, 'R');
					else
						AltFieldRule(fldNums[j], value, detail, involvement,
					MICROffenseCode, 'R');
				}

			}


			private void IF28eqI_REQ(String field28, Person victim, VictimDetail detail, Involvement involvement, int[] fldNums)
			{
				if (!Is28I(field28))
					return;
				for (int j = 0; j < fldNums.length; ++j)
				{
					String value = GetField(fldNums[j], victim, detail);
					if (fldNums[j] <= 32)
						AltFieldRule(fldNums[j], value, victim, null,
					MICROffenseCode, 'R');
					else
						AltFieldRule(fldNums[j], value, detail, involvement,
					MICROffenseCode, 'R');
				}

			}

			/**
			 * Makes race and sex required on every offender, once for each qualifying victim.
			 */
			private void IF28eqIorP_REQ23_24_25(String field28, Person victim)
			{
				if (!Is28IP(field28))
					return;
				CheckOffender(47);
			}


			/**
			 * Circumstance "08" needs at least two offenses in the whole report, not just in the
			 * situation.
			 */
			private void IF35eq8_Multiple_Offenses(String circumstance)
			{
				if (circumstance.equals("08"))
				{
					List offenses = Report.GetOffenses();
					if (offenses.size() < 2)
						Result.MissingRecord(Offense.class.getName(), "Minimum of 2 offenses", MICROffenseCode, IncSituationDesc);
				}

			}

			//field 35 = 20 : field 36 must not be 1 or 2
			private void IF35eq20_36neq1_2(VictimDetail detail, Involvement involvement)
			{
				// With circumstance "20", the justifiable homicide circumstance may not be "1" or
				// "2".
				if (detail.Circumstance.equals("20"))
				{
					CheckIfInvalid(36, detail.JustifiableHomicideCircumstance, detail, involvement, "1");
					CheckIfInvalid(36, detail.JustifiableHomicideCircumstance, detail, involvement, "2");
				}


			}

			/**
			 * Compares each pair of the five injury types and reports a repeat on the later field.
			 * Example: InjuryType "B" and InjuryType3 "B" report field 67. "N" and "M" are then
			 * checked as exclusive values.
			 */
			private void IF34Check_Different(VictimDetail vicDetail, Involvement inv)
			{
				String injType = vicDetail.InjuryType;
				String injType2 = vicDetail.InjuryType2;
				String injType3 = vicDetail.InjuryType3;
				String injType4 = vicDetail.InjuryType4;
				String injType5 = vicDetail.InjuryType5;

				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType2) && injType.equals(injType2)) {
					Result.InvalidField(66, "Injury Type 2 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType3) && injType.equals(injType3)) {
					Result.InvalidField(67, "Injury Type 3 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType4) && injType.equals(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType5) && injType.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType2) && STRUTIL.IsStringSet(injType3) && injType2.equals(injType3)) {
					Result.InvalidField(67, "Injury Type 3 Must Be Different Than Injury Type 2", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType2) && STRUTIL.IsStringSet(injType4) && injType2.equals(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Different Than Injury Type 2", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType2) && STRUTIL.IsStringSet(injType5) && injType2.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type 2", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType3) && STRUTIL.IsStringSet(injType4) && injType3.equals(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Different Than Injury Type 3", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType3) && STRUTIL.IsStringSet(injType5) && injType3.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type 3", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType4) && STRUTIL.IsStringSet(injType5) && injType4.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type 4", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				ArrayList<String> vicInjTypes = new ArrayList<String>();
				vicInjTypes.add(injType);
				vicInjTypes.add(injType2);
				vicInjTypes.add(injType3);
				vicInjTypes.add(injType4);
				vicInjTypes.add(injType5);
				
				checkEachVictimInjuryType("N", vicInjTypes, vicDetail, inv);
				
				checkEachVictimInjuryType("M", vicInjTypes, vicDetail, inv);		
				
			} //IF34Check_Different
			
			/**
			 * For each slot holding val, reports that slot once when any other slot is set.
			 * Example: InjuryType "N" with InjuryType4 "B" reports field 34 as "Injury Type 1
			 * ...". Slots 1 to 5 map to fields 34, 66, 67, 68 and 69.
			 */
			private void checkEachVictimInjuryType(String val, ArrayList<String> injTypes, 
												   VictimDetail vicDetail, Involvement inv) {
				
				int fieldNum = 0;
				int fieldID = 0;
				for(int i=0;i < injTypes.size(); i++) {
					for(int j=0;j < injTypes.size(); j++) {
						if(i == j) continue;
						if(val.equals(injTypes.get(i)) && STRUTIL.IsStringSet(injTypes.get(j))) {//val is not valid with another injury type
							if(i == 0) {
								fieldNum = 34;
								fieldID = 1;
							}
							else if(i == 1) {
								fieldNum = 66;
								fieldID = 2;
							}
							else if(i == 2) {
								fieldNum = 67;
								fieldID = 3;
							}
							else if(i == 3) {
								fieldNum = 68;
								fieldID = 4;
							}
							else if(i == 4) {
								fieldNum = 69;
								fieldID = 5;
							}
							
							Result.InvalidField(fieldNum, "Injury Type " + fieldID + " May Not Be Used In Conjunction With Any Other Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
							break;
						}
					}
				}
				
			}
			
			/**
			 * With InjuryType "N", each other slot that is set is reported as must be blank.
			 */
			private void IF34Check_Blank(VictimDetail vicDetail, Involvement inv)
			{
				String injType = vicDetail.InjuryType;
				String injType2 = vicDetail.InjuryType2;
				String injType3 = vicDetail.InjuryType3;
				String injType4 = vicDetail.InjuryType4;
				String injType5 = vicDetail.InjuryType5;

				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType2)) {
					Result.InvalidField(66, "Injury Type 2 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType3)) {
					Result.InvalidField(67, "Injury Type 3 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
			}

			/**
			 * Circumstance "30" requires every offender to be under 17.
			 */
			private void IF35eq30_23lt17(String circumstance)
			{
				if (circumstance.equals("30"))
					CheckOffender(17);
			}

			/**
			 * Age at the report date; 16 passes and 17 is reported.
			 */
			private void IF35eq30_23lt17(OffenderDetail detail, Person person)
			{
				int age = person.GetAge(Report.GetIncident().ReportDate, MC);
				if (age >= 17)
					Result.InvalidField(23, "Must be less than 17", person, null, MICROffenseCode, IncSituationDesc);
			}

			/**
			 * Only the first matching value applies. Replacement is turned on only when the first
			 * allowed value is "0"; on the server a mismatching PropertyValue is then overwritten,
			 * changing the data that will be submitted.
			 */
			private void IF53or54_Check55(String fieldValue, Property prop, String[] values, String[] valid55)
			{
				for (int i = 0; i < values.length; ++i)
				{
					if (fieldValue.equals(values[i]))
					{
						String replaceWithValue = null;
						if (valid55.length > 0 && valid55[0].equals("0"))
							replaceWithValue = "0";
						String newValue = CheckIfValid(55, prop.PropertyValue, prop, null, valid55, replaceWithValue);
						if (newValue != null)
						{
							prop.PropertyValue = newValue;
							MC.Trace("IF53or54_Check55.  prop.PropertyValue changed to:" + prop.PropertyValue + " for MICR submission");
						}
						break;
					}
				}

			}

			/**
			 * For each matching loss type, the suspected drug type may not equal any code in
			 * invalid58.
			 */
			private void IF53_Check58(String fieldValue, Property prop, String[] values, String[] invalid58)
			{
				for (int i = 0; i < values.length; ++i)
				{
					if (fieldValue.equals(values[i]))
						for (int j = 0; j < invalid58.length; ++j)
							CheckIfInvalid(58, prop.SuspectedDrugType, prop, null, invalid58[j]);

				}
			}

			/**
			 * The listed classes are exempt; for any other class, PropertyValue must parse to more
			 * than 0. Example: class "01" with value "" or "abc" becomes 0.0 and is reported.
			 */
			private void IF54_Check55_Invalid(String fieldValue, Property prop, String[] values, String[] valid55)
			{
				if ("09".equals(fieldValue) || "22".equals(fieldValue) || "48".equals(fieldValue) ||
						"65".equals(fieldValue) || "66".equals(fieldValue) || "77".equals(fieldValue) ||
						"99".equals(fieldValue))
				{
					// ok to be zero or be valid
					return;
				}
				// must be greater than 0
				if (prop.PropertyValue != null && CONVERT.StrToDouble(prop.PropertyValue, 0.0) > 0.0)
					return;
				Result.InvalidField(55, "Property Value must be greater than 0", prop,
						null, MICROffenseCode, IncSituationDesc);
			}

			/**
			 * A vehicle class with loss type "1", "5" or "7" needs a vehicle count.
			 */
			private void IF54_Check57(String propertyClass, Property prop)
			{
				if (Is54Vehicle(prop))
					if ("1".equals(prop.PropertyLossType) || "5".equals(prop.PropertyLossType) || "7".equals(prop.PropertyLossType))
						AltFieldRule(57, prop.VehicleCount, prop, null,
					MICROffenseCode, 'R');
			}


			/**
			 * A null field value is logged and treated as "". The first match applies the override
			 * and its extra check, then stops.
			 */
			private void IfPropFieldAltFieldsRule(String fieldValue, Property prop, String[] values, int[] fldNums, char newFieldRule, int extraCheck)
			{
				for (int i = 0; i < values.length; ++i)
				{
					if (fieldValue == null)
					{
						fieldValue = "";
						MC.TraceError("LAWDBG Field was null.");
					}
					if (fieldValue.equals(values[i]))
					{
						AltPropertyFieldsRule(prop, fldNums, newFieldRule);
						if (extraCheck == 2)
						{
							// no extra check
						}
						else if (extraCheck == 3)
						{
							if (!Is54Vehicle(prop))
								Result.InvalidField(54, "Must be Vehicle", prop,
										null, MICROffenseCode, IncSituationDesc);
						}
						else if (extraCheck == 4)
						{
							CheckFor3DrugTypes();
						}
						else if (extraCheck == 5)
						{
							if (prop.SuspectedDrugType == null || !prop.SuspectedDrugType.equals("99"))
								Result.InvalidField(58, "Must be 99", prop,
										null, MICROffenseCode, IncSituationDesc);
						}
						break;
					}
				}
			}


			/**
			 * Applies the override when the field is set and differs from neqValue; a null field
			 * value does nothing.
			 */
			private void IfPropfieldNeqAltFieldsRule(String fieldValue, String neqValue, Property prop, int[] fldNums, char newFieldRule)
			{
				if (fieldValue != null)
				{
					if (!fieldValue.equals(neqValue))
					{
						AltPropertyFieldsRule(prop, fldNums, newFieldRule);
					}
				}

			}



			/**
			 * "I", "P" and "L" all count, covering both the MI and non-MI police codes.
			 */
			private boolean Is28IP(String field28)
			{
				if (field28 == null)
					return false;
				if (field28.equals("I") || field28.equals("P") || field28.equals("L"))
					return true;
				return false;
			}

			private boolean Is28I(String field28)
			{
				if (field28 == null)
					return false;
				return field28.equals("I");
			}

			private boolean Is28P(String Field)
			{
				if (Field == null)
					return false;
				return Field.equals("P");
			}

			/**
			 * Vehicle classes are the seven listed codes; a null property is not a vehicle.
			 */
			private boolean Is54Vehicle(Property prop)
			{
				if (prop == null)
					return false;
				String[] values54 =
				{
					"03", "05", "24", "28", "37", "60", "61"
				};
				MC.Trace("Is54Vehicle() PropertyClass=" + prop.PropertyClass + "  prop: " + prop);
				if (Tools.IndexInArray(prop.PropertyClass, values54) >= 0)
					return true;
				return false;
			}


			private void LoopThrough(Vector vec, int extraRuleNum)
			{
				LoopThrough(vec, extraRuleNum, -1);
			}

			private void LoopThrough(Vector vec, int extraRuleNum, int subCode)
			{
				LoopThrough(vec, extraRuleNum, subCode, null, null);
			}

			/**
			 * This method is used when looping through involvements for certain business rules
			 * extraRuleNum is used to represent the MICR rule number that is to be implemented
			 */
			private void LoopThrough(Vector vec, int extraRuleNum, int subCode, String str1, int[] fldNums)
			{
				// Calls the per-involvement handler picked by extraRuleNum for each involvement in
				// order; an unknown number is logged once per involvement.
				int num = vec.size();
				for (int i = 0; i < num; ++i)
				{
					Involvement inv = (Involvement) vec.elementAt(i);
					switch (extraRuleNum)
					{
						case 1:
							Toggle22(inv);
							break;
						case 2:
							Toggle22w37_38(inv);
							break;
						case 3:
							Toggle22w37_38_Victim(inv);
							break;
						case 4:
							LEOKA(inv);
							break;
						case 6:
							CheckVictim(inv, subCode, fldNums);
							break;
						case 18:
							CheckOffender(inv, subCode, str1);
							break;
						case 49:
							CheckArrestee(inv, subCode, str1);
							break;
						default:
							MC.TraceError("LAWDBG Unknown extraRuleNum " + extraRuleNum);
							break;
					}
				}
			}

			/**
			 * extraCheck 1 adds no extra check.
			 */
			private void LoopThroughProperty(int ruleCode, String[] values)
			{
				LoopThroughProperty(ruleCode, values, null, ' ', 1);
			}

			private void LoopThroughProperty(int ruleCode, String[] values, int[] fldNums, char fldState, int extraCheck)
			{
				LoopThroughProperty(ruleCode, values, fldNums, fldState, extraCheck, null);
			}

			private void LoopThroughProperty(int ruleCode, String[] values, String[] valid55)
			{
				LoopThroughProperty(ruleCode, values, null, ' ', 1, valid55);
			}

				/**
				 * Example: with allowed values "11" through "15A", an offense whose WeaponType is
				 * "20" gets field 19 reported under its own code.
				 */
				private void  LoopThroughOffenses(
						int subCode,
						String Values[],
						int FlagNums[])
				{
						List offenses;
						Offense off;

						offenses = MICRValidator.this.GetMICROffenses( Report, IncSituation );
						for ( Iterator iterator = offenses.iterator(); iterator.hasNext(); )
						{
								off = (Offense)iterator.next();
								switch ( subCode )
								{
										case 71:
												if ( MICRValidator.this.Tools.IndexInArray(off.WeaponType, Values) < 0 )
														Result.InvalidField(19, "Weapon Type must be 11,11A,12,12A,13,13A,14,14A,15,15A",
																off, null, off.MICRCode, IncSituationDesc==null ? "" : IncSituationDesc);
												break;
										default:
												break;
								}
						}
				}

				/**
				 * Takes the properties of the offense's situation, or all properties when it has
				 * none, and considers only those whose OffenseID equals this offense's ID. A blank
				 * OffenseID is skipped, and a set one must be numeric for parseInt. The state
				 * picks the unknown drug type and the none loss type used by cases 38 and 40.
				 */
				private void  LoopThroughProperty(
						int subCode,
						String Values[],
						int FlagNums[],
						char FlagState,
						int FlagSubCode,
						String Values2[])
				{
						List props;
						Property prop;
						String DrugType;
						String LossType;

						// convertUnknownToZero is false, so none and unknown properties are
						// checked as entered.
						props = MICRValidator.this.GetMICRProperties( Report, false, (IncSituation==null ? -1 : IncSituation.SituationID));
						for ( Iterator iterator = props.iterator(); iterator.hasNext(); )
						{
								prop = (Property)iterator.next();
								MC.Trace("LoopThroughProperty()   " + prop + " Loss Type: " + prop.PropertyLossType);
								if (!STRUTIL.IsStringSet(prop.OffenseID, true))
									continue;
								else {
									int iPropOff = Integer.parseInt(prop.OffenseID);
									if (iPropOff!=this.Offense.OffenseID) 
										continue;
								}

								// unknown drug type and "none" loss type codes differ by state
								if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI")) {
									DrugType = "99";
									LossType = "0";
								}
								else {
									DrugType = "U";
									LossType = "1";
								}

								switch ( subCode )
								{
										case 8:
												Check53( prop.PropertyLossType, prop, Values );
												break;
										case 9:
												IfPropFieldAltFieldsRule( prop.PropertyLossType, prop, Values, FlagNums, FlagState, FlagSubCode );
												break;
										case 25:
												IF53or54_Check55(prop.PropertyClass, prop, Values, Values2);
												break;
										case 32:
												AltPropertyFieldsRule( prop, FlagNums, FlagState );
												break;
										case 33:
												Check54_Invalid(prop, Values);
												break;
										case 34:
												Exists54Vehicle( prop );
												break;
										case IF54_Check57:
												IF54_Check57(prop.PropertyClass, prop);
												break;
										case 36:
												IF53or54_Check55(prop.PropertyLossType, prop, Values, Values2);
												break;
										case 38:
												if (!prop.SuspectedDrugType.equals(DrugType) && !prop.PropertyLossType.equals(LossType))
													IfPropFieldAltFieldsRule( prop.PropertyClass, prop, Values, FlagNums, FlagState, FlagSubCode );
												break;
										case 39:
												IfPropfieldNeqAltFieldsRule( prop.PropertyClass, "10", prop, FlagNums, FlagState);
												break;
										case 40:
												if (prop.PropertyClass.equals("10") && !prop.SuspectedDrugType.equals(DrugType)
														&& !prop.PropertyLossType.equals(LossType))
													IfPropfieldNeqAltFieldsRule( prop.SuspectedDrugType, "77", prop, FlagNums, FlagState);
												break;
										case 41:
												IfPropFieldAltFieldsRule( prop.SuspectedDrugType, prop, Values, FlagNums, FlagState, FlagSubCode );
												break;
										case CheckFor3DrugTypes:
												CheckFor3DrugTypes( prop );
												break;
										case 59:
												Check58_59_60( prop, FlagNums );
												break;
										case 61:
												IF54_Check55_Invalid( prop.PropertyClass, prop, Values, Values2);
												break;
										case IF53_Check58:
												IF53_Check58(prop.PropertyLossType, prop, Values, Values2);
												break;
										case 63:
											CheckRecoveredValue( prop );
											break;
										default:
												MC.TraceError("LAWDBG Unknown LoopThroughProperty subCode " + subCode);
								}
						}
				}


				// LEOKA-related code  START -------------------------------------

				/**
				 *  Validates the LEOKA fields of every victim.
				 */
				private void  LEOKA()
				{
						// LEOKA here is the constant 4, so LoopThrough calls LEOKA(inv) for each
						// victim.
						LoopThrough( Victims, LEOKA );
				}

				/**
				 *  Police and law enforcement victims must have an LEOKA activity type and assignment type.
				 *  Only incidents from 2008 on are checked.
				 */
				private void  LEOKA( Involvement inv )
				{
						VictimDetail detail;
						Person victimPerson;
						DATE datIncidentDate;

						detail = inv.GetVictimDetail();
						victimPerson = inv.GetPerson();

						if ( detail == null )
								MC.Trace("LEOKA: VictimDetail is null");
						else 
						{
							// only validate incidents from 2008 on
							if (STRUTIL.IsStringSet(Report.GetIncident().FromDate))
							   	datIncidentDate = new DATE( Report.GetIncident().FromDate);
							else datIncidentDate = new DATE(Report.GetIncident().ReportDate);
							// The incident date is FromDate, or ReportDate when FromDate is not
							// set.
							if ( datIncidentDate.GetYear()<2008 ) {
								MC.Trace("LEOKA: date too old " + datIncidentDate.toString());
								return;
							}

							// Victims of type "P" or "L" need both LEOKA fields in every state.
							// Rule 'R' with no list means only presence is checked.
							if ((detail.Type!=null) && (detail.Type.equals("P") || detail.Type.equals("L"))) {
									FieldRules.this.ValidateField(62, detail.LEOKAActivityType, detail, inv, MICROffenseCode, 'R',	
											null, Result, false, null);
									FieldRules.this.ValidateField(63, detail.LEOKAAssignmentType, detail, inv, MICROffenseCode, 'R',	
											null, Result, false, null);
							}
						}
				}
			    // LEOKA-related code  END -------------------------------------

				
				private void OffenderRequired(Offense offense)
				{
					MC.Trace("OffenderRequired and there are " + Offenders.size() + " offenders.");
					// The offender flag is set on every call. The missing-offender record,
					// together with the OffenseMustBeAdded flag, is added only when the offense
					// has neither offenders nor arrestees.
					Result.SetOffenderRequired(true);

					if ((Offenders.size()==0) && (Arrestees.size()==0)) {
						Result.SetOffenseMustBeAdded(true);
						Result.MissingOffenderRecord("Offender must be given", offense, IncSituationDesc);
					}
				}

				private void Only1Offense()
				{
					// With situations, an offense with no situation reads the offenses of
					// situation 0; without situations, the whole report. More than one offense
					// there is reported on field 14.
					List vOffs;
					List incSits = Report.GetIncidentSituations();
					
					if (IncSituation==null && incSits != null && incSits.size()>0)
						vOffs = Report.GetOffensesByIncidentSituations(0);
					else if (IncSituation!=null && incSits != null && incSits.size()>0)
						vOffs = Report.GetOffensesByIncidentSituations(IncSituation.SituationID);
					else
						vOffs = Report.GetOffenses();

					if (vOffs!=null && vOffs.size()>1)
						Result.InvalidField(14, "Only 1 Offense code allowed", null,
								null, MICROffenseCode,  IncSituationDesc);
				}

				private void REQ23_24_25(Person person)
				{
					// Race (24) and sex (25) become required for this offender.
					AltFieldRule(24, person.Race, person, null, MICROffenseCode, 'R');
					AltFieldRule(25, person.Sex, person, null, MICROffenseCode, 'R');
				}

				private void REQ25A(Person person)
				{
					// Field 66 carries the offender's ethnicity here.
					AltFieldRule(66, person.Ethnicity, person, null, MICROffenseCode, 'R');
				}

				private void  Toggle22()
				{
						LoopThrough(Offenders, 1);
				}

				/**
				 *  Race and sex are required unless the offender sequence number is 0.
				 */
				private int Toggle22( Involvement invOffender )
				{
						// Sequence number 0 makes race and sex not allowed. Any other value makes
						// them required, including -1 for a blank or non-numeric number. The
						// number is returned for the victim toggles.
						int seqNum = -1;
						OffenderDetail detail;
						Person person;
						char newFieldRule = 'R';

						detail = invOffender.GetOffenderDetail();
						person = invOffender.GetPerson();

						if ( detail == null )
								MC.Trace("Toggle22: OffenderDetail is null");
						else
						{
							seqNum = CONVERT.StrToInt(detail.OffenderSeqNumber, -1);
							if (seqNum==0) newFieldRule= 'N';
							AltFieldRule(24, person.Race, person, null, MICROffenseCode, newFieldRule);
							AltFieldRule(25, person.Sex, person, null, MICROffenseCode, newFieldRule);
						}
						
						return(seqNum);
				}

				private void  Toggle22w37_38()
				{
						LoopThrough(Offenders, 2);
				}
		
				private void  Toggle22w37_38( Involvement invOffender )
				{
						// The offender's sequence number is stored before the victim pass, which
						// reads it.
						CurrentSequenceNumber = Toggle22(invOffender);
						LoopThrough(Victims, 3);
				}

				/**
				 *  Fields 37 and 38 depend on the current offender sequence number.
				 */
				private void  Toggle22w37_38_Victim( Involvement invVictim )
				{
						// Applies only to victims of type I, P or L. With sequence number 0,
						// OffenderRelatedID1 must be 0 or less and relationship 1 blank; otherwise
						// both are required.
						VictimDetail detail;
						Person person;

						detail = invVictim.GetVictimDetail();
						person = invVictim.GetPerson();

						if ( detail == null )
								MC.Trace("Toggle22w37_28: VictimDetail is null");
						else
						{
								if ( !"I".equals(detail.Type) && !"P".equals(detail.Type) && !"L".equals(detail.Type) )
										return;
								if ( CurrentSequenceNumber == 0 )
								{
										if ( detail.OffenderRelatedID1 > 0 ) 
											Result.InvalidField( 37, "Must be 0", detail, invVictim,
													MICROffenseCode,  IncSituationDesc);
										AltFieldRule(38, detail.OffenderRelationship1, detail, invVictim, MICROffenseCode, 'N');
								}
								else
								{
									if ( detail.OffenderRelatedID1 <= 0 )
										Result.InvalidField( 37, "Field required and not given.", detail, invVictim, 
												MICROffenseCode,  IncSituationDesc);
									AltFieldRule(38, detail.OffenderRelationship1, detail, invVictim, MICROffenseCode, 'R');
								}
						}
				}


				/**
				 *  Victim and at least one offender or arrestee must be opposite sex
				 */
				private void  VicOffOppositeSex( Person victim )
				{
						// Looks for the opposite of "F" or "M"; any other victim sex skips the
						// check. The flag is reset, and then offenders and arrestees may set it.
						String offenderMustBe = null;

						if ( victim.Sex.equals("F") ) offenderMustBe = "M";
						else if ( victim.Sex.equals("M") ) offenderMustBe = "F";

						if ( offenderMustBe != null )
						{
								HaveOppositeSexOffender = false;
								CheckOffender( VicOffOppositeSex, offenderMustBe );
								CheckArrestee( VicOffOppositeSex, offenderMustBe );
								if ( !HaveOppositeSexOffender )
										Result.InvalidField(31, "Victim and at least one offender must be opposite sex",
												victim, null, MICROffenseCode,  IncSituationDesc);
						}
				}

				private void VicOffOppositeSex( Person offender, String offenderMustBe )
				{
						// Exact, case-sensitive comparison of the sex codes.
						if ( offender.Sex.equals(offenderMustBe) )
								HaveOppositeSexOffender = true;
				}

				/**
				 *   Victim age (field 29) must be less than 17
				 */
				private void x29lt18( Person victim )
				{
						// Age at the report date; 17 or more is reported.
						int age = victim.GetAge(Report.GetIncident().ReportDate, MC);
						if (age>=17) Result.InvalidField(29, "Age must be less than 17",
								victim, null, MICROffenseCode,  IncSituationDesc);
				}

				/**
				 *   If VicType is 'P', then Victim Age is between 18-70
				 */
				private void x29Pgt17lt71( VictimDetail detail, Person victim )
				{
						int age;
						// Type is compared ignoring case. Example ages: 17 is reported, 18 and 70
						// pass, 71 is reported.
						MC.Trace("x29Pgt17lt71. Type:"+detail.Type+" age:"+victim.GetAge(Report.GetIncident().ReportDate, MC));
						if (detail.Type.equalsIgnoreCase("P")) {
								age = victim.GetAge(Report.GetIncident().ReportDate, MC);
								if (age<18 || age>70)
										Result.InvalidField(29, "Police victim age must be between 18 and 70",
											victim, null, MICROffenseCode,  IncSituationDesc);
						}
				}

				/**
				 *   Arrestee age (field 41) must be less than 18
				 */
				private void x41t17(Person arrestee, ArrestDetail arrestDetail, Involvement inv)
				{
						// Age on the arrest date; 18 or more is reported and 17 passes.
						int age = arrestee.GetAge(arrestDetail.ArrestDate, MC);

						if (age>17) Result.InvalidField(41,
								"Age must be less than 18",
								arrestee, inv , MICROffenseCode,  IncSituationDesc);
				}

				/**
				 *   Arrestee age (field 41) must be at least 7
				 */
				private void EQ41gt7(Person arrestee, ArrestDetail arrestDetail, Involvement inv)
				{
						// Age on the arrest date; 6 is reported and 7 passes.
						int age = arrestee.GetAge(arrestDetail.ArrestDate, MC);
						if (age<7) Result.InvalidField(41, "Age must be >= 7",
								arrestee, inv , MICROffenseCode,  IncSituationDesc);
				}

		
			}
			
			// END ExtraRules class

		public void DoExtraRules(IncidentReport report, Offense offense, Vector offenders, Vector victims, Vector arrestees, MICRValidatorResult result)
		{
			// Extra rule names begin in column 62, right after the field rules. Each non-blank
			// cell runs in its own try block, so an exception in one rule is traced and alerted
			// and the remaining rules still run.
			int exraRulesStartIndex = 62;
			if (Rules != null) {
				ExtraRules extra = new ExtraRules(report, offense, offenders, victims, arrestees, result);

				for (int i = exraRulesStartIndex; i < Rules.length; i++) {
					try {
						if (STRUTIL.IsStringSet(Rules[i], true)) {
							extra.RunExtraRule(Rules[i]);
						}
					} catch (Exception e) {
						MC.TraceProgError("Exception while running extra rule: " + Rules[i], e);
						MC.Alert("Problem with extra rule " + Rules[i] + " \n" + e.getMessage());
					}
				}
			} else {
				MC.Trace("LAWDBG Can't DoExtraRules.  Rules is null.  offense: " + offense.MICRCode);
			}
		}

		/**
		 * Set by ValidateProperties before each property is checked, and read by ClearField for
		 * fields 52 and above.
		 */
		private boolean isPropertyLinkedToOffense = false;
		public void SetPropertyIsLinkedToOffense(boolean bIsLinked){ isPropertyLinkedToOffense = bIsLinked;}
	}

		    /********************************************************************************
		         ValImp:
		     ********************************************************************************/
	// Class used to perform validation.
		    public class ValImp
		    {
		/**
		 * Report and Result belong to one DoValidation run. The current-situation fields below are
		 * updated per offense and per property and tag each finding.
		 */
		private IncidentReport Report								= null;
		private MICRValidatorResult Result							= null;
		
		/**
		 * RoleCode map loaded at the start of DoValidation; when it is empty, involvements are
		 * looked up by raw role code.
		 */
		private Map InvolvementGroupCodes;
		
		private IncidentSituation CurrentIncidentSituation;
		private String CurrentIncidentSituationDesc;

				/**
				 * Reports a value that appears again later among the three. Example: "A", "A",
				 * "A": at i=0 the copy at index 1 is reported and removed, leaving "A", "A"; at
				 * i=1 nothing follows, so there is one finding. Blank values are not compared.
				 */
				private void CheckForDup( int MICRFieldNum, BaseDataObject record, MICRValidatorResult result,
						String MICROffenseCode, String val1, String val2, String val3, Involvement inv )
				{
						MC.TraceCall("CheckForDup(" + MICRFieldNum + ", " + val1 + ", " + val2 + ", " + val3 + ")");
						Vector vec = null;
						int foundIndex;
						String val;

				// initialize vector and add values to vector object---------
						vec = new Vector(3);
						vec.addElement(val1);
						vec.addElement(val2);
						vec.addElement(val3);

				// main processing
						for ( int i=0; i<vec.size(); i++ )
			 			{
			 				val = (String)vec.elementAt(i);

							// blank values are skipped
							if (STRUTIL.IsStringSet(val)) {
								foundIndex = (vec.indexOf(val, i+1));
					 			if ( foundIndex>=0 )
					 			{
					 					result.InvalidField(MICRFieldNum, val+" used more than once"
					 						, record, inv, MICROffenseCode, CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
					 					vec.removeElementAt(foundIndex);
					 			}
							}
			 			}
				}
				
				
				/**
				 * Reports once for each involvement already collected with the same person and the
				 * same offense code; WI arrestees are exempt.
				 */
				private void CheckForDupInvolvements( Involvement inv, Vector vInvolvements, String Role ) {
					// Make the check for one Involvement per Offense
					Person p;
					Involvement involvement;
					Person person;
					
					if (Role.equalsIgnoreCase("Arrestee") && AgencyState.equalsIgnoreCase("WI")) return;

					p = inv.GetPerson();
					for (int i=0;i<vInvolvements.size();i++) {
						involvement = (Involvement)vInvolvements.get(i);
						person = involvement.GetPerson();
						
						if (p.NameID==person.NameID && inv.GetOffense().MICRCode.equals(involvement.GetOffense().MICRCode)) {
							Result.InvalidField(0, "Only one " + Role + " involvement for "+p.LastName +
									", " + p.FirstName + " for each offense.", null,
									inv, inv.GetOffense().MICRCode, CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
						}
					}
				}

				private void CheckIfInvalid( int MICRFieldNum, String fieldValue, BaseDataObject record, 
					Involvement involvement, String invalidValue, String MICROffenseCode )
				{
					if ( fieldValue != null && fieldValue.equals(invalidValue))
						Result.InvalidField(MICRFieldNum, "Cannot be "+invalidValue, record,
								involvement, MICROffenseCode, CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
				}
				
				/**
				 * For a none or unknown loss type, another property whose offense has the same
				 * MICR code, or no code (both look up ""), with a different loss type triggers one
				 * finding per kind. Example (non-MI): a "1" alongside a "7" on the same offense is
				 * reported once.
				 */
				private void CheckInvalidNoneUnknownProperty( Property prop, List properties )
				{
					String valNone =  "";
					String valUnknown =  "";
					Property propToCompare;
					boolean bNoneReported = false, bUnknownReported = false;
					
			    	if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI")) {
			    		valNone = "0";
			    		valUnknown = "9";
			    	}
			    	else {
			    		valNone = "1";
			    		valUnknown = "8";
			    	}

					for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
						propToCompare = (Property) iterator.next();
						if (!prop.equals(propToCompare) && 
							(GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,-1)).equals(
									GetOffenseMICRCode(STRUTIL.StrToInt(propToCompare.OffenseID,-1))))) {
							if (prop.PropertyLossType.equals(valNone)) {
								if (!propToCompare.PropertyLossType.equals(valNone)&&!bNoneReported) {
									Result.InvalidField(53, "Loss Type 'None' must be the only property loss type for this offense", 
											prop, 
											null, 
											GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,-1)), 
											CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
									bNoneReported=true;
								}
							}
							if (prop.PropertyLossType.equals(valUnknown)) {
								if (!propToCompare.PropertyLossType.equals(valUnknown)&&!bUnknownReported) {
									Result.InvalidField(53, "Loss Type 'Unknown' must be the only property loss type for this offense", 
											prop, 
											null, 
											GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,-1)), 
											CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
									bUnknownReported=true;
								}
							}
						}
					}
				}				
				
				/**
				 * Acts only when the offense has victims and needs a society victim. If none of
				 * those victims with the same code is of type "S", the result inserts one. The
				 * case with no victims is handled in CheckForMissingRecords.
				 */
				private void CheckNeedsVictimSociety( Vector Victims, Offense offense )
				{
					Involvement inv;
					boolean bAddVicSoc = true;
					String vicType = "";

					if ( Victims.size()<1  || 
							!MICRValidator.this.NeedSocietyAsVictim(offense.MICRCode) )
						return;
					
					for ( int i=0; i< Victims.size(); i++ ) {
			    		inv = (Involvement) Victims.get(i);
						if (inv.GetVictimDetail()!=null)
							vicType = inv.GetVictimDetail().Type;
						else vicType = "";
						if (offense.MICRCode.equals(inv.GetOffense().MICRCode) && vicType.equals("S")) {
							bAddVicSoc = false;
							break;
						}
			    	}
				
					if (bAddVicSoc) Result.InsertSocietyAsVictim(offense);
				
				}
				

				/**
				 * An offender record is needed for exceptional clearance when there are no
				 * offenders or arrestees, a clearance code or date is set, and field 22 is not
				 * 'N'. Outside MI, only a set code other than "N" demands one. With no victims, a
				 * society victim is inserted when needed; otherwise a victim is demanded if field
				 * 26 is 'R'.
				 */
				private void CheckForMissingRecords(FieldRules FieldRules,
						Offense offense, Vector Offenders, Vector Victims, Vector Arrestees)
				{
					IncidentSituation sit = Report.GetIncidentSituations(offense.SituationID);
					boolean bHasSituations = (!Report.GetIncidentSituations().isEmpty());
					String desc = "";
					
					if ( sit!=null ) desc = sit.Description;
					else if( bHasSituations ) desc = "Main Incident";
					
					if ((Offenders.size()==0) && (Arrestees.size()==0))
						if ((STRUTIL.IsStringSet(Report.GetIncident().ExceptionalClearanceCode) || 
								STRUTIL.IsStringSet(Report.GetIncident().ExceptionalClearanceDate)) && 
								FieldRules.GetFieldRule(22)!='N') {
							if (!AgencyState.equalsIgnoreCase("MI")) { 
								if (STRUTIL.IsStringSet(Report.GetIncident().ExceptionalClearanceCode) &&
												!Report.GetIncident().ExceptionalClearanceCode.equalsIgnoreCase("N")) {
									Result.SetOffenderRequired(true);
									Result.MissingOffenderRecord("Offender must be given for exceptional clearance", offense, desc);
								}
							}
							else {
								Result.SetOffenderRequired(true);
								Result.MissingOffenderRecord("Offender must be given for exceptional clearance", offense, desc);
							}
						}


					if (Victims.size()==0)
					{
						if (NeedSocietyAsVictim(offense.MICRCode)) {
							Result.SetVictimRequired(true);
							Result.InsertSocietyAsVictim(offense);
						}
						else if (FieldRules.GetFieldRule(26)=='R') {
							Result.SetVictimRequired(true);
							Result.MissingVictimRecord("Victim must be given", offense, desc);
						}
					}


				}




    /**
     * Checks the first min(number of offenders, 5) relationship slots of each I, P or L victim.
     * Example: two distinct offenders check slots 1 and 2, and slot 3 is not checked.
     */
    private void CheckBlankVictimAndOffenderRelationship(Vector victims, Vector offenders, Offense offense)
    {

      int vicSize = victims.size();
      int offSize = offenders.size();

      for (int i = 0; i < vicSize; i++)
      {
        Involvement inv = (Involvement) victims.get(i);
        VictimDetail vicDetail = inv.GetVictimDetail();

        if (vicDetail != null && vicDetail.Type != null && (vicDetail.Type.equals("I") || vicDetail.Type.equals("P") || vicDetail.Type.equals("L")))
        {

          if (offSize > 4)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID5, vicDetail.OffenderRelationship5, "OffenderRelationship5", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 3)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID4, vicDetail.OffenderRelationship4, "OffenderRelationship4", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 2)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID3, vicDetail.OffenderRelationship3, "OffenderRelationship3", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 1)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID2, vicDetail.OffenderRelationship2, "OffenderRelationship2", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 0)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID1, vicDetail.OffenderRelationship1, "OffenderRelationship1", vicDetail, inv,
              offense.MICRCode);
          }
        }
      }

    }


    /**
     * A slot with neither an offender link nor a relationship gives two findings, fields 37 and
     * 38; MI adds a hint about splitting.
     */
    private void CheckBlankVOR(int offenderRelatedID, String offenderRelationship, String fieldID, VictimDetail victimDetail,
      Involvement involvement, String MICROffenseCode)
    {
      boolean isRelationshipGiven = BASUTIL.IsStringSet(offenderRelationship);

      if (offenderRelatedID <= 0 && !isRelationshipGiven)
      {
        String addMsg = "";

        if ("MI".equals(AgencyState))
        {
          addMsg = " (May be a candidate for split to a new Situation)";
        }

        Result.InvalidField(37, "Offender is required for Victim/Offender Relationship." + addMsg, victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
        Result.InvalidField(38, "Relationship is required for Victim/Offender Relationship." + addMsg, victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
      }

    }


    /**
     * True when any involvement's person has an age above 0; a null or empty list gives false.
     */
    private boolean CheckOffenderAges(List<Involvement> offenders)
    {
      boolean isAgeKnown = false;

      if (offenders != null && !offenders.isEmpty())
      {
        for (Involvement inv : offenders)
        {
          Person person = inv.GetPerson();

          if (person != null && person.GetAgeInt() > 0)
          {
            isAgeKnown = true;
            break;
          }
        }
      }

      return isAgeKnown;
    }


    /**
     * True when some offense has code "09006".
     */
    private boolean CheckOffendersNotRequired(List<Offense> offenses)
    {
      boolean bNotRequired = false;

      ArrayList<String> micrCodes = new ArrayList<String>();
      micrCodes.add("09006");
      
      String micrCode = "";
      for (Offense off : offenses)
      {
        micrCode = off.MICRCode;
        if (STRUTIL.IsStringSet(micrCode))
        {
            if ( micrCodes.contains(micrCode) )
            {
                bNotRequired = true;
                break;
            }
        }
      }

      return bNotRequired;
    }


    // Validates one victim/offender relationship entry against the victim and offender records
    private void CheckVictimAndOffenderRelationship(Person victim, int offenderRelatedID, String offenderRelationship,
      String fieldID, VictimDetail victimDetail, Involvement involvement, String MICROffenseCode)
    {

      // Checks one relationship slot. A relationship without an offender is flagged only inside a
      // situation; an offender without a relationship is always flagged. The offender's record is
      // then looked up, and the age, same-person, unknown-offender and sex rules for the
      // relationship code are applied.
      boolean isRelationshipGiven = BASUTIL.IsStringSet(offenderRelationship);
      String incSitDesc = "";

      int victimAge = victim.GetAgeInt();

      if (CurrentIncidentSituation != null)
      {
        if (offenderRelatedID <= 0 && isRelationshipGiven)
        {
          Result.InvalidField(37, "Victim/Offender relationship given but no offender was given.", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
        }
      }

      if (offenderRelatedID > 0 && !isRelationshipGiven)
      {
        Result.InvalidField(38, "Victim/Offender relationship not given but offender was given.", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
      }

      // Exit now if no offender is specified
      if (offenderRelatedID <= 0) return;

      // Look up the offender's person record
      Person offender = GetOffender(offenderRelatedID);

      if (offender == null)
      {
        MC.Trace("LAWDBG Unable to find the Offender Person Record for ID: " + offenderRelatedID);
        return;
      }

      // WI letter codes are mapped to numbers. Example: "PA" becomes 3, so the victim must be
      // older than the offender. An unmapped non-numeric code stays -1, and no age or sex rule
      // applies to it.
      int relCode = CONVERT.StrToInt(offenderRelationship, -1);

      // Map the WI relationship codes onto the numeric relationship codes
      if (AgencyState.equals("WI")) {
        if (offenderRelationship.equals("SE")) relCode = 1;
        if (offenderRelationship.equals("CS")) relCode = 2;
        if (offenderRelationship.equals("BG")) relCode = 24;
        if (offenderRelationship.equals("XS")) relCode = 27;
        if (offenderRelationship.equals("XR")) relCode = 32;
        if (offenderRelationship.equals("HR")) relCode = 26;
        if (offenderRelationship.equals("PA")) relCode = 3;
        if (offenderRelationship.equals("GP")) relCode = 6;
        if (offenderRelationship.equals("CH")) relCode = 5;
        if (offenderRelationship.equals("GC")) relCode = 7;
        if (offenderRelationship.equals("BE")) relCode = 23;
      }

      // Relationship codes 1 and 29 require an age of at least 13
      if (relCode == 1 || relCode == 29)
      {
        if (victimAge < 13)
        {
          // Uses the local empty incSitDesc, so this finding carries no situation description.
          Result.InvalidField(29, "Cannot be less than 13", victim, null, MICROffenseCode, incSitDesc);
        }
      }

      // Same person: the relationship must be 31 for MI or "VO" for WI, other states are not
      // checked, and no further rules run.
      if (victim.NameID == offenderRelatedID)
      {

        // Victim and offender are the same person; the relationship must be self (31 for MI)
        if (relCode != 31 && AgencyState.equals("MI"))
        {
          Result.InvalidField(38, "Victim/Offender same person.  Use Offender.", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc);
        }
        // Victim and offender are the same person; the relationship must be self (VO for WI)
        if (!offenderRelationship.equals("VO") && AgencyState.equals("WI"))
        {
          Result.InvalidField(38, "Victim/Offender same person.  Use Offender.", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc);
        }

        return;
      }

      // Offender with unknown age (-1 or 0), unknown race and unknown sex: the relationship must be Unknown
      if ((offender.GetAgeInt() == -1 || offender.GetAgeInt() == 0) && offender.Race.equals("U") && offender.Sex.equals("U"))
      {
        if (relCode != 99 && AgencyState.equals("MI"))
        {
          Result.InvalidField(38, "Victim/Offender must be (99) Unknown for unknown offender", victimDetail, involvement, fieldID,
            MICROffenseCode, CurrentIncidentSituationDesc);
        }

        if (!offenderRelationship.equals("RU") && AgencyState.equals("WI"))
        {
          Result.InvalidField(38, "Victim/Offender must be (99) Unknown for unknown offender", victimDetail, involvement, fieldID,
            MICROffenseCode, CurrentIncidentSituationDesc);
        }

        return;
      }

      boolean victimMustBeOlder = false;
      boolean victimMustBeYounger = false;
      boolean genderMustBeSame = false;
      boolean genderMustBeDifferent = false;

      // Check for rules about various relationship types:
      switch (relCode)
      {
        case 3:
        case 6:
          victimMustBeOlder = true;
          break;
        case 5:
        case 7:
        case 23:
          victimMustBeYounger = true;
          break;
        case 26:
          genderMustBeSame = true;
          break;
        case 34:
          genderMustBeDifferent = true;
          break;
        default:
      }

      int offenderAge = offender.GetAgeInt();

      if (victimMustBeOlder || victimMustBeYounger)
      {
        if (offenderRelatedID >= 0)
        {
          // Example: code 5 with victim aged 40 and offender aged 30 is reported as "must be
          // less"; equal ages pass.
          if (victimMustBeYounger && victimAge > offenderAge)
          {
            Result.InvalidField(38, "Victim age must be less than Offender age", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc);
          }
          if (victimMustBeOlder && victimAge < offenderAge)
          {
            Result.InvalidField(38, "Victim age must be greater than Offender age", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc);
          }
        }
      }


      // Relationship codes 1 and 29 require an age of at least 13
      if (relCode == 1 || relCode == 29)
      {
        if (offenderAge < 13)
        {
          Result.InvalidField(23, "Cannot be less than 13", offender, null, MICROffenseCode, incSitDesc);
        }
      }

      // Relationships that require the same or the opposite sex
      if (genderMustBeSame || genderMustBeDifferent)
      {
        // The alternate sex codes are normalized first.
        String vSex = ConvertSexCode(victim.Sex);
        String oSex = ConvertSexCode(offender.Sex);

        boolean same = vSex.equals(oSex);

        if (genderMustBeSame && !same)
        {
          Result.InvalidField(38, "Victim/Offender Sex must be the Same", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc);
        }
        if (genderMustBeDifferent && same)
        {
          Result.InvalidField(38, "Victim/Offender must be the Opposite Sex", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc);
        }
      }

    } // Done checking for valid relationship between victim and offender


    // Checks the victim circumstance value against the values allowed for the offense's MICR code
    private void CheckVictimCircumstances(String fieldValue, int fieldNum, VictimDetail victimDetail, 
            Involvement involvement, String IncSituationDesc)
    {
      // A blank value passes. The allowed values depend on the offense code: "13A", "09001" and
      // "13002" need "01"-"10", "09B" and "09002" need "30"-"34", "09C" and "09004" need "20" or
      // "21", and "09005" needs "21". Other codes are not checked. Example: "11" on "13A" is
      // reported.
      if ( ! STRUTIL.IsStringSet(fieldValue) ) return;
      
      String micrCode = involvement.GetOffense().MICRCode;
      if (   "13A".equals(micrCode)
              || "09001".equals(micrCode)
              || "13002".equals(micrCode) )
      {
        if (   ! "01".equals(fieldValue)
                && ! "02".equals(fieldValue)
                && ! "03".equals(fieldValue)
                && ! "04".equals(fieldValue)
                && ! "05".equals(fieldValue)
                && ! "06".equals(fieldValue)
                && ! "07".equals(fieldValue)
                && ! "08".equals(fieldValue)
                && ! "09".equals(fieldValue)
                && ! "10".equals(fieldValue)
          )
        {
          Result.InvalidField(fieldNum, "Value must be 1, 2, 3, 4, 5, 6, 7, 8, 9, or 10.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
      else if ( "09B".equals(micrCode)
              || "09002".equals(micrCode) )
      {
        if (   ! "30".equals(fieldValue)
                && ! "31".equals(fieldValue)
                && ! "32".equals(fieldValue)
                && ! "33".equals(fieldValue)
                && ! "34".equals(fieldValue)
          )
        {
          Result.InvalidField(fieldNum, "Value must be 30, 31, 32, 33, or 34.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
      else if ( "09C".equals(micrCode)
              || "09004".equals(micrCode) )
      {
        if (   ! "20".equals(fieldValue)
                && ! "21".equals(fieldValue)
          )
        {
          Result.InvalidField(fieldNum, "Value must be 20 or 21.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
      else if ( "09005".equals(micrCode) )
      {
        if ( ! "21".equals(fieldValue) )
        {
          Result.InvalidField(fieldNum, "Value must be 21.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
    }
		
		/**
		 * Validates the given MICR report and returns the collected validation results.
		 */
		public MICRValidatorResult DoValidation(IncidentReport report)
		{
			// Steps in order: situations plus a built main-incident situation; client-only
			// location presence; offense presence and consistency per situation; an early return
			// when no MICR offense exists. Then, per MICR offense: incident, offense and
			// involvement fields, record presence and extra rules. Last come offense combinations
			// per situation, people without offenses, exceptional clearance per situation, and
			// property validation with each offense's FieldRules.
			MC.Trace("MICRValidator.DoValidation()");
			
			long start = BASUTIL.GetCurTimeMS();
			
			this.Report = report;
			
			// A new result carrying AgencyState for its own messages.
			Result = new MICRValidatorResult(MC, AgencyState);
			
			List Offenses								= null;
			List Properties								= null;
			List Victims								= null;
			List Arrestee								= null;
			List Situations								= null;
			List Locations = null;
			List MICROffenses 							= null;
			Vector Offenders							= null;
			
			if (report == null || report.GetIncident() == null)
				MC.Trace("Report or incident is null");
			else
				MC.Trace("Report:" + report.GetIncident().IncidentNumber);
			
			if (v2016A)
			{
				InvolvementGroupCodes = GetListMap("RoleCode", true);
			}
			else
			{
				InvolvementGroupCodes = GetListFileMap("rolegroupmapping.txt");
			}

			Situations = report.GetIncidentSituations();
			// Copied so the main-incident situation can be added without changing the report.
			Situations = new ArrayList(Situations);	

			// When situations exist, the main incident is validated as a situation of its own.
			if (Situations != null && !Situations.isEmpty())
			{
				// Mirrors the incident's clearance and status fields under SituationID 0, the ID
				// Only1Offense also uses for the main incident.
				IncidentSituation incSit = new IncidentSituation();
				Incident incident = Report.GetIncident();
	
				incSit.AccessAllowed = incident.AccessAllowed;
				incSit.CreatedDate = incident.CreatedDate;
				incSit.Description = "Main Incident";
				incSit.ExceptionalClearanceCode = incident.ExceptionalClearanceCode;
				incSit.ExceptionalClearanceDate = incident.ExceptionalClearanceDate;
				incSit.IncidentID = incident.IncidentID;
				incSit.NIBREditCode = incident.NIBREditCode;
				incSit.NIBRStatusCode = incident.NIBRStatusCode;
				incSit.SituationID = 0;
				incSit.SituationNumber = 0;
	
				// NIBREditCode "U" marks the main-incident situation as unfounded.
				if(incSit.NIBREditCode.equals("U"))
				{
					incSit.Unfounded = "Y";
				}
				else
				{
					incSit.Unfounded = "N";
				}
	
				Situations.add(incSit);
			}
			
			// Missing rules are reported but validation goes on. With no rows, GetMICROffenses
			// keeps nothing, so the run ends at the no-MICR-offenses return.
			if (FieldRules_2.size() == 0)
			{
				Result.MissingRulesFile("offensefileclass_rules.csv");
			}
	
			// Must have at least one Location -- Punch error if this fails.
			// A situation without locations of its own falls back to the report's locations.
			if (!RunningOnServer)
			{
				Locations = null;
				if (Situations != null && !Situations.isEmpty())
				{
					Iterator iter = Situations.iterator();
					IncidentSituation incSit = null;
					while (iter.hasNext())
					{
						incSit = (IncidentSituation)iter.next();
						Locations = null;
						Locations = report.GetLocationsBySituation(incSit.SituationID);
						
						if (Locations == null || Locations.isEmpty())
						{
							Locations = report.GetLocations();
						}
						MC.Trace(Locations.size() + " Location records.");
						// A location is reported missing only when neither the situation nor the
						// report has one, once per situation.
						if (Locations.size() == 0)
						{
							Result.SetLocationMustBeAdded(true);
							Result.MissingRecord(Address.class.getName(), "Location must be given.", "", incSit.Description);
						}
					}
				}
				else
				{
					Locations = report.GetLocations();
					MC.Trace(Locations.size() + " Location records.");
					if (Locations.size() == 0)
					{
						Result.SetLocationMustBeAdded(true);
						Result.MissingRecord(Address.class.getName(), "Location must be given.", "", "");
					}
				}
			}
			
			
			
			// Must have at least one Offense -- Punch error if this fails.
			Offenses = null;
			MICROffenses = null;
			if (Situations != null && !Situations.isEmpty())
			{
				IncidentSituation incSit = null;
				Iterator iter = Situations.iterator();
				
				while (iter.hasNext())
				{		
					incSit = (IncidentSituation)iter.next();
					if (Offenses != null)
					{
						Offenses = null;
					}
					// Offense presence and consistency are checked per situation, the built
					// main-incident situation included.
					Offenses = report.GetOffensesByIncidentSituations(incSit.SituationID);
					MC.Trace(Offenses.size() + " Offense records.");
					MICROffenses = GetMICROffenses(report, incSit);
					if (Offenses.size() == 0)
					{
						Result.SetOffenseMustBeAdded(true);
						Result.MissingRecord(Offense.class.getName(), "Offense must be given.", "", incSit.Description);
					}
					else
					{
						CheckForInvolvementOnAllOffenses(Offenses);
						// Offender coverage matters only when the situation has more than one MICR
						// offense.
						if (MICROffenses.size() > 1)
						{
							CheckForPeopleWithMissingOffense(Offenses, incSit);
						}
					}
				}
			}
			else
			{
				Offenses = report.GetOffenses();
				MC.Trace(Offenses.size() + " Offense records.");
				MICROffenses = GetMICROffenses(report, null);
				if (Offenses.size() == 0)
				{
					Result.SetOffenseMustBeAdded(true);
					Result.MissingRecord(Offense.class.getName(), "Offense must be given.", "", "");
				}
				else
				{
					CheckForInvolvementOnAllOffenses(Offenses);
					if(MICROffenses.size() > 1)
					{
						CheckForPeopleWithMissingOffense(Offenses, null);
					}
				}
			}
			
			// Across the whole report; with no MICR offense the result is flagged and returned
			// before any field validation.
			MICROffenses = GetMICROffenses(report, null);
			if (MICROffenses.size() == 0)
			{ 
				Result.SetNoMICROffenses(true);
				return Result; // No MICR offenses, nothing more to validate.
			}
			
			// Now that all situations have Offenses validate them all.
			Offenses = Report.GetOffenses();
			
			// Properties are fetched once for all offenses.
			Properties = GetMICRProperties(report, false, -1);
			Hashtable propRules = new Hashtable();
			boolean isArrests = false;
			boolean needsProperty = false;
					
			Iterator iter = Offenses.iterator();
			while (iter.hasNext())
			{		
				Offense offense = (Offense)iter.next();
				
				// The offense's situation sets the description used by every finding for that
				// offense.
				CurrentIncidentSituation = Report.GetIncidentSituations(offense.SituationID);
				if (CurrentIncidentSituation != null)
				{
					CurrentIncidentSituationDesc = (CurrentIncidentSituation.Description == null ? "" : CurrentIncidentSituation.Description);
				}
				else if (Situations != null && !Situations.isEmpty())
				{	
					CurrentIncidentSituationDesc = "Main Incident";
				}
				else
					CurrentIncidentSituationDesc = "";
				
				
				FieldRules rules = ValidateOffense(offense);
				if (rules != null)
				{					
					Offenders = new Vector();
					Vector Victims_t = new Vector();
					Vector Arrestees_t = new Vector();
					rules.CurIncidentSituation = CurrentIncidentSituation;
					rules.CurIncidentSituationDesc = CurrentIncidentSituationDesc;
					
					Incident inc = report.GetIncident();
					// Incident fields are checked once per MICR offense, each time against that
					// offense's rules.
					ValidateIncident(inc, rules, offense.MICRCode);
					
					List Involvements = report.GetInvolvements(offense);
					MC.Trace(Involvements.size() + " Involvement records.");
					Iterator iterator = Involvements.iterator();
					
					while (iterator.hasNext())
					{
						Involvement inv = (Involvement)iterator.next();
						Person person = inv.GetPerson();
						// The role group from the RoleCode map decides between A, S and V; without
						// one the raw role code is used. An involvement matches at most one
						// branch.
						String nibrsRole = TIMSDataTools.GetRoleGroup(inv.RoleCode, InvolvementGroupCodes);
						
						if (!STRUTIL.IsStringSet(nibrsRole, true))
							nibrsRole = inv.RoleCode;
						MC.Trace("Involvement: " + inv.RoleCode + " " + person.LastName  +", "+ person.FirstName);
						
						if (nibrsRole.equals("A"))
						{
							CheckForDupInvolvements(inv, Arrestees_t, "Arrestee"); // First Search for duplicate entries.
							Arrestees_t.addElement(inv);
							ValidateArrestee(person, inv.GetArrestDetail(), inv, rules, offense.MICRCode);
						}						
						
						if (nibrsRole.equals("S"))
						{
							CheckForDupInvolvements(inv, Offenders, "Suspect"); // First Search for duplicate entries.
							Offenders.addElement(inv);
							ValidateOffender(person, inv.GetOffenderDetail(), rules, offense.MICRCode);
						}
						
						if (nibrsRole.equals("V"))
						{
							CheckForDupInvolvements(inv, Victims_t, "Victim"); // First Search for duplicate entries.
							Victims_t.addElement(inv);
							ValidateVictim(person, inv.GetVictimDetail(), inv, rules, offense.MICRCode);
						}		
					}
					
					Vector allOffenders = new Vector();
					allOffenders.addAll(Offenders);
					allOffenders.addAll(Arrestees_t);
					
					// When field 37 is allowed, relationship slots are checked against the
					// distinct persons among offenders and arrestees.
					if (allOffenders.size() > 0 && rules.GetFieldRule(37) != 'N')
					{
						allOffenders = MergeDuplicateOffenders(allOffenders);
						CheckBlankVictimAndOffenderRelationship(Victims_t, allOffenders, offense);
					}
						
					if (Arrestees_t.size() > 0) 
					{
						isArrests = true;
						// An arrest on an offense whose field 39 is 'N' reports field 40 on the
						// first arrestee.
						if(rules.GetFieldRule(39) == 'N')
						{
							Involvement inv = (Involvement)Arrestees_t.get(0);
							Result.InvalidField(40, "Arrest not allowed for this offense", inv, inv, offense.MICRCode, CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc); 
						}
					}
					
					CheckForMissingRecords(rules, offense, Offenders, Victims_t, Arrestees_t);
					CheckNeedsVictimSociety(Victims_t, offense);					
					
					// One FieldRules per offense code; a second offense with the same code
					// replaces the first for property validation.
					propRules.put(offense.MICRCode, rules);

					// Check Property (must have at least one) -- Punch error if this fails.
					if (rules.GetFieldRule(52) == 'R' && !RunningOnServer)
					{
						if (Properties.size() == 0)
						{
							Result.SetPropertyMustBeAdded(true);
							Result.MissingRecord(Property.class.getName(), "Property must be given.", offense.MICRCode, CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc);
						}
						else
						{
							needsProperty = true;
							Property prop = null;
							for (int xx=0; xx < Properties.size(); xx++)
							{
								prop = (Property)Properties.get(xx);
		
								if (STRUTIL.IsStringSet(prop.OffenseID, true))
								{
									// parseInt again: a set OffenseID must be numeric.
									if (Integer.parseInt(prop.OffenseID) == offense.OffenseID)
									{
										needsProperty = false;
										break;
									}
								}
							}
							
							if (needsProperty)
							{
								Result.SetPropertyMustBeAdded(true);
								Result.MissingRecord(Property.class.getName(), "Property must be given.", offense.MICRCode, CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc);
							}
						}
					}
					else if (rules.GetFieldRule(52) == 'N')
					{
						// Property linked to an offense that does not allow it is an error.
						if (Properties.size() != 0)
						{
							Property prop = null;
							for (int zz = 0; zz < Properties.size(); zz++)
							{
								prop = (Property)Properties.get(zz);
								
								if (STRUTIL.IsStringSet(prop.OffenseID, true) && (Integer.parseInt(prop.OffenseID) == offense.OffenseID))
								{
									Result.InvalidField(53, "Property not allowed for this offense", prop, null, offense.MICRCode,  CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc);
								}
							}
						}
					}

					
					// Runs last, so the extra rules see complete offender, victim and arrestee
					// lists.
					rules.DoExtraRules(report, offense, Offenders, Victims_t, Arrestees_t, Result);
				}
			}
			CurrentIncidentSituation = null;

			
			
			// Offense combinations are checked per victim and per situation; Offenses is reused
			// here for each situation's offenses.
			if (Situations != null && !Situations.isEmpty())
			{
				Iterator iterator = Situations.iterator();
				while (iterator.hasNext())
				{
					if (Victims != null)
					{
						Victims = null;
					}
					IncidentSituation incSit = (IncidentSituation)iterator.next();
					if(InvolvementGroupCodes.isEmpty())
						Victims = report.GetInvolvements("V", incSit.SituationID);
					else
						Victims = report.GetInvolvements(new String[] {"V"}, InvolvementGroupCodes, incSit.SituationID);
					if (Victims != null && Victims.size() > 0)
					{
						CheckforInvalidOffenseCombinations(Victims, Result, incSit);
					}
					if (Offenses != null)
					{
						Offenses = null;
					}
					Offenses = report.GetOffensesByIncidentSituations(incSit.SituationID);
					if (Offenses != null && Offenses.size() > 0)
					{
						CheckforInvalidOffenseCombinations(Result, incSit, Offenses);
					}
				}
			}
			else
			{
				if(InvolvementGroupCodes.isEmpty())
					Victims = report.GetInvolvements("V");
				else
					Victims = report.GetInvolvments(new String[] {"V"}, InvolvementGroupCodes);
				if (Victims != null && Victims.size() > 0)
				{
					CheckforInvalidOffenseCombinations(Victims, Result, null);
				}
				if(Offenses != null && Offenses.size() > 0)
				{
					CheckforInvalidOffenseCombinations(Result, null, Offenses);	
				}
			}	
			CheckForPeopleWithNoOffense(report);
			// Arrests and known offender ages are recomputed per situation before the clearance
			// checks. Without situations, isArrests comes from the offense loop, and an empty
			// offender list counts as age known.
			if (Situations != null && !Situations.isEmpty())
			{
				Iterator iterator = Situations.iterator();
				
				while (iterator.hasNext())
				{
					if (Arrestee != null)
					{	
						Arrestee = null;
					}
					IncidentSituation incSit = (IncidentSituation)iterator.next();
					if(InvolvementGroupCodes.isEmpty())
						Arrestee = report.GetInvolvements("A", incSit.SituationID);
					else
						Arrestee = report.GetInvolvements(new String[] {"A"}, InvolvementGroupCodes, incSit.SituationID);
					if (Arrestee != null && Arrestee.size() > 0)
					{
						isArrests = true;
					}
					else
					{
						isArrests = false;
					}
					if (Arrestee != null)
					{	
						Arrestee = null;
					}
					if(InvolvementGroupCodes.isEmpty())
						Arrestee = report.GetInvolvements(new String[] {"A", "S"}, incSit.SituationID);
					else
					{
						Arrestee = report.GetInvolvements(new String[] {"A","S"}, InvolvementGroupCodes, incSit.SituationID);
					}
		
					// CheckOffenderAges takes a list of involvements.
					boolean isAgeKnown = CheckOffenderAges(Arrestee);
					
					// Do extra Exceptional clearance validation.
					ValidateExceptionalClearence(report.GetIncident(), isArrests, Result, incSit, isAgeKnown);
				}
			}
			else
			{
				if (Arrestee != null)
				{
					Arrestee = null;
				}
				if(InvolvementGroupCodes.isEmpty())
					Arrestee = report.GetInvolvements(new String[] {"A", "S"});
				else
					Arrestee = report.GetInvolvements(new String[] {"A", "S"}, InvolvementGroupCodes);
				boolean isAgeKnown = true;
				if (Arrestee != null && !Arrestee.isEmpty())
					isAgeKnown = CheckOffenderAges(Arrestee);
				ValidateExceptionalClearence(report.GetIncident(), isArrests, Result, null, isAgeKnown);
			}
					
			// propRules has entries only when some MICR offense had rules.
			if (propRules.size() > 0)
			{
				ValidateProperties(Properties, Result.IsPropertyRequired(), propRules);
			}
			
			// Property findings kept per offense are folded into the main result.
			Result.MergeProperyResults();
			
			long duration = BASUTIL.GetTimeDiff(start);
			MC.Trace("DoValidation took: " + duration + "ms");
			
			return Result;
		}


		/**
		 * Suspects and victims are always checked; arrestees are skipped for WI.
		 */
		private void CheckForPeopleWithNoOffense(IncidentReport report)
		{
			CheckForPeopleWithNoOffense(report, "S");
			if (!AgencyState.equalsIgnoreCase("WI")) // Arrestees are not checked for WI agencies.
				CheckForPeopleWithNoOffense(report, "A");
			CheckForPeopleWithNoOffense(report, "V");
		}
		
		
		/**
		 * Reports each involvement of the role whose offense is not set. The role map is used even
		 * when it is empty, unlike the other lookups.
		 */
		@SuppressWarnings("unchecked")
		private void CheckForPeopleWithNoOffense(IncidentReport report, String roleCode)
		{
			List Involvements = report.GetInvolvments(new String[] {roleCode}, InvolvementGroupCodes );
			MC.Trace(Involvements.size() + " Involvement records. roleCode:" + roleCode);
			Iterator iterator = Involvements.iterator();
			while (iterator.hasNext())
			{
				Involvement inv = (Involvement)iterator.next();
				if (inv.GetOffense() == null)
					Result.InvalidField(0, "Offense Code not set", inv, inv, "", CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc); 
			}
		}
		

		/**
		 * Runs when the UseIncidentSituations parameter is on (default true). It builds, for each
		 * offender NameID, the MICR codes that offender is linked to, then reports each offense
		 * whose code some offender lacks. Example: offender 1 on "A" and "B" and offender 2 only
		 * on "A" cause offense "B" to be reported.
		 */
		private void CheckForPeopleWithMissingOffense(List<Offense> offenses, IncidentSituation incSit)
		{
			boolean bUseIncidentSituation = MC.GetSys().GetParameter("UseIncidentSituations", true);
			if (!bUseIncidentSituation)
				return;
		
			if (offenses == null || offenses.isEmpty())
			{
				return;
			}

			List<Involvement> suspects = null;
			List<Involvement> arrestees = null;
			List<Person>  suspectsPeople = null;
			List<Person> arresteePeople = new ArrayList<Person>();
			Vector allOffenders = new Vector();
			if(InvolvementGroupCodes.isEmpty())
			{
				if (incSit != null)
				{
					suspects = Report.GetInvolvements("S", incSit.SituationID);
					arrestees = Report.GetInvolvements("A", incSit.SituationID);
				}
				else
				{
					suspects = Report.GetInvolvements("S");
					arrestees = Report.GetInvolvements("A");
				}				
			}
			else
			{
				if (incSit != null)
				{
					suspects = Report.GetInvolvements(new String[] {"S"}, InvolvementGroupCodes, incSit.SituationID);
					arrestees = Report.GetInvolvements(new String[] {"A"}, InvolvementGroupCodes, incSit.SituationID);
				}
				else{
					suspects = Report.GetInvolvments(new String[] {"S"},InvolvementGroupCodes);
					arrestees = Report.GetInvolvments(new String[] {"A"}, InvolvementGroupCodes);
				}
			}
			boolean bFoundOffender = false;
			boolean bAllOffendersOnOffense = true;
			if (suspects != null && !suspects.isEmpty())
			{
				allOffenders.addAll(suspects);
			}
			if (arrestees != null && !arrestees.isEmpty())
			{
				allOffenders.addAll(arrestees);
			}
		
			if (incSit == null)
			{
				 incSit = new IncidentSituation();
				 incSit.Description = "";
				 incSit.SituationID = 0;
				 incSit.SituationNumber = 0;
			}
			// MICR codes of each offender, keyed by name ID.
		    LinkedHashMap<Integer, MissingOffenseForOffenderInfo > offenderInfo = new LinkedHashMap<Integer, MissingOffenseForOffenderInfo>();
		
			for (int i = 0; i < allOffenders.size(); i++)
			{
		        Involvement offInv = (Involvement) allOffenders.get(i);
		        
		        if (offInv.GetOffense() != null && STRUTIL.IsStringSet(offInv.GetOffense().MICRCode) )
		        {
		        	int nameID = offInv.GetPerson().NameID;
		        	MissingOffenseForOffenderInfo offInfo = null;
		        	if(offenderInfo.containsKey(nameID))
		        		offInfo = offenderInfo.get(nameID);
		        	else
		        		offInfo = new MissingOffenseForOffenderInfo();

		        	offInfo.addToMicrCodes(offInv.GetOffense().MICRCode);
		        	offenderInfo.put(nameID, offInfo);
		        }
			}
		    
		    for(Offense offense : offenses)
		    {
		        bAllOffendersOnOffense = true;
		    	if(offense != null  && STRUTIL.IsStringSet(offense.MICRCode) )
		    	{
		            for (Map.Entry<Integer, MissingOffenseForOffenderInfo> entry : offenderInfo.entrySet()) 
		            {
		            	MissingOffenseForOffenderInfo offInfo = entry.getValue();

		        		if(!offInfo.getMicrCodes().contains(offense.MICRCode))
		        		{
		        			bAllOffendersOnOffense = false;
		        			break;
		        		}
		            }
		        	
		        	if (!bAllOffendersOnOffense)
		        	{
						Result.InvalidField(0, "All offenders are not on all offenses. This may need to be split.", offense, null, offense.MICRCode, incSit == null ? "" : incSit.Description); 
		        	}
		        }
		    }
		}

                /**
                 * Runs when UseIncidentSituations is on. Counts, per offense, the victims with
                 * "31" in any of the ten relationship slots. Once any offense has such a victim,
                 * each offense with fewer of them than victims is reported. Example: offense X
                 * with 2 victims, one with "31", and offense Y with 1 victim without it: X (1 < 2)
                 * and Y (0 < 1) are both reported.
                 */
                private void CheckForInvolvementOnAllOffenses(List<Offense> offenses){
                    
                if    ( !MC.GetSys().GetParameter("UseIncidentSituations", true) )
                     return;
                
		List<VORInfo> vorInfo = new ArrayList<>();               
		List<Involvement> victims = null; 
		int count31 = 0;
                int totalVicCount = 0;
                boolean hasVOR31 = false;
                
                
                for(Offense off: offenses){
                    if(InvolvementGroupCodes.isEmpty()){
                        victims = Report.GetInvolvements(off, "V"); 
                    } else {
                        victims = Report.GetInvolvements(off, new String[]{"V"}, InvolvementGroupCodes); 
                    }
                    if(victims != null && !victims.isEmpty()){
                        totalVicCount = victims.size();
                        for(Involvement inv: victims){
                            VictimDetail theDetail = inv.GetVictimDetail();
                            if(theDetail != null && (theDetail.OffenderRelationship1.equals("31")|| 
                                    theDetail.OffenderRelationship2.equals("31")||                             
                                    theDetail.OffenderRelationship3.equals("31")||
                                    theDetail.OffenderRelationship4.equals("31")||
                                    theDetail.OffenderRelationship5.equals("31")||
                                    theDetail.OffenderRelationship6.equals("31")||
                                    theDetail.OffenderRelationship7.equals("31")||
                                    theDetail.OffenderRelationship8.equals("31")||
                                    theDetail.OffenderRelationship9.equals("31")||
                                    theDetail.OffenderRelationship10.equals("31")))
                                count31++;
                        }
                    }
                    
                    if(count31 > 0 && !hasVOR31)
                        hasVOR31 = true;
                    
                    VORInfo vorInf = new   VORInfo();
                    vorInf.count31 = count31;
                    vorInf.fileClass = off.MICRCode;
                    vorInf.offenseId = off.OffenseID;
                    vorInf.totVicCount = totalVicCount;
                    vorInfo.add(vorInf);
                    count31 = 0;
                    totalVicCount = 0;
                    
                }
             
                // once any victim has relationship 31, every offense needs all its victims to have it
                if(hasVOR31 && vorInfo != null && !vorInfo.isEmpty())
                {
                    for(VORInfo vorinf: vorInfo){
                        if(vorinf.count31 < vorinf.totVicCount ){
                            Offense off = Report.GetOffense(vorinf.offenseId);
                            IncidentSituation incsit = Report.GetIncidentSituations(off.SituationID);
                            Result.InvalidField(0, "All victims must have VOR 31 or add new Situation"  , off, null, off.MICRCode, incsit == null ? "" :incsit.Description);
                        }
                    }
                }
		
	}
                
		      /**
		       * Returns the index of the first later copy of a non-blank value, or -1. Example:
		       * "5", "", "5" gives 2. IDToStr turns IDs of 0 or less into "", so those are never
		       * counted.
		       */
		      private int FindDup(Vector vec)
		{
			int i;
			int index;
			String val;

			for (i = 0; i < vec.size(); i++)
			{
				val = (String)vec.elementAt(i);

				if (STRUTIL.IsStringSet(val))
				{
					if ((index = vec.indexOf(val, i + 1)) >= 0)
						return index;
				}
			}

			return -1;
		}
                
        /**
         * Keeps digits only. Example: "13A" gives 13, "09A" gives 9, and a code without digits
         * gives 0.
         */
        private int GetNumericValue(String sVal){
                if(!STRUTIL.IsStringSet(sVal))
                    return 0;

                  StringBuffer sBuf = new StringBuffer();

                    for(int i = 0; i < sVal.length(); i++)
                    {
                        if(Character.isDigit(sVal.charAt(i)))
                        {
                            sBuf.append(Character.getNumericValue(sVal.charAt(i)));
                        }
                    }
                    
                    if(sBuf.length() == 0)
                        sBuf.append("0");
                    
                     return Integer.parseInt(sBuf.toString());

        }
                
	    /**
	     * Finds a person among those involved by NameID, or null when none matches.
	     */
	    private Person GetOffender(int offenderRelatedID){

            Person person = null;
            List people = Report.GetPeopleInvolved();
            for ( Iterator i = people.iterator();i.hasNext(); )
            {
                person = (Person)i.next();
                if( person.NameID == offenderRelatedID )
                    return person;
                }
            return null;
        }

        /**
         * Returns "" when no offense has the ID, so equals can be called on the result.
         */
        private String GetOffenseMICRCode(int offenseID)
        {
               Offense offense = null;
               offense = Report.GetOffense(offenseID);
               if (offense == null) 
                   return "";
               return offense.MICRCode;
        }
        
        /**
         * Keys are lookup IDs, not field numbers: 531 gives stolen loss types for vehicle counts,
         * 53 loss types that need a property value, and 54 classes exempt from that; 541 and 542
         * are further class lists. MI and other states differ, and an unknown key returns null.
         */
        private String[] GetStringArray(int fieldNum){
               String[] values = null ;
               switch(fieldNum){
                   case 531:
                      if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[3];
                          values[0] = "1";
                          values[1] = "5";
                          values[2] = "7";
                      }else{
                          values = new String[4];
                          values[0] = "1";
                          values[1] = "5";
                          values[2] = "7";
                          values[3] = "8";
                      }
                    break;
                   case 53:
                      if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[7];
                          values[0] = "1";
                          values[1] = "2";
                          values[2] = "3";
                          values[3] = "4";
                          values[4] = "5";
                          values[5] = "6";
                          values[6] = "7";
                      }else{
                          values = new String[6];
                          values[0] = "2";
                          values[1] = "3";
                          values[2] = "4";
                          values[3] = "5";
                          values[4] = "6";
                          values[5] = "7";
                      }
                       break;
                   case 541:
                      if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[5];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                      }else{
                          values = new String[6];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                          values[5] = "99";
                      }
                       break;
                   case 54:
                       if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[5];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                       }else{
                          values = new String[7];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                          values[5] = "77";
                          values[6] = "99";
                       }
                      break;
                   case 542:
                       if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[7];
                          values[0] = "29";
                          values[1] = "30";
                          values[2] = "31";
                          values[3] = "32";
                          values[4] = "33";
                          values[5] = "34";
                          values[6] = "35";
                       }
                      break;
               }
            return values;
        }

        /**
         * IDs of 0 or less become "", so FindDup ignores them.
         */
        private String IDToStr(int personID)
        {
                if (personID <= 0)
                        return "";

                String ret = "" + personID;

                MC.Trace("IDToStr(" + personID + ") ret: " + ret);
                return ret;
        }
        
        /**
         * A blank date gives null. A date after now is reported on the given record, or on the
         * incident when bdo is null. The parsed date is returned even when DATE cannot read it.
         */
        private DATE ValidateDate(int MICRFieldNum, String dateStr, Incident inc, MICRValidatorResult result, String fieldID, BaseDataObject bdo, Involvement inv, String MICROffenseCode)
	{
                if (!BASUTIL.IsStringSet(dateStr))
			return null;
                        DATE curDate = new DATE();
                        DATE date = new DATE(dateStr);
		
                        if ( date.After ( curDate ) )
                        {
                                if ( bdo == null)
                                    Result.InvalidField(MICRFieldNum, "Future Date not valid.", inc, null,fieldID,"", CurrentIncidentSituationDesc);
                                else
                                    Result.InvalidField(MICRFieldNum, "Future Date not valid.", bdo, inv, fieldID,MICROffenseCode, CurrentIncidentSituationDesc);
                        }
                return date;
	}

          

       /**
        * Reads the situation's clearance fields, or the incident's when incSit is null. Outside
        * MI, code "N" counts as no code. With arrests, a set code or date is reported; without
        * arrests, each needs the other. Any clearance also needs a known offender age. Example: no
        * arrests, code set and date empty report field 12.
        */
       private void ValidateExceptionalClearence(Incident inc, boolean isArrests, MICRValidatorResult result, IncidentSituation incSit, boolean isAgeKnown)
       {
        		String exceptionalClearanceCode = "" ;
                        String exceptionalClearanceDate = "";
                       	String incSitDesc = "";
                       
			if (incSit != null){
                                exceptionalClearanceCode = incSit.ExceptionalClearanceCode;
                                exceptionalClearanceDate = incSit.ExceptionalClearanceDate;
				incSitDesc = incSit.Description;
			}else{
                                exceptionalClearanceCode = inc.ExceptionalClearanceCode;
                                exceptionalClearanceDate = inc.ExceptionalClearanceDate;	
                        }

                
			boolean isCodeSet = STRUTIL.IsStringSet (exceptionalClearanceCode);
                        boolean isDateSet = STRUTIL.IsStringSet (  exceptionalClearanceDate );

                         if (!AgencyState.equalsIgnoreCase("MI"))
                             if(STRUTIL.IsStringSet (  exceptionalClearanceCode) && exceptionalClearanceCode.equalsIgnoreCase("N"))
                                  isCodeSet = false;

			if (isArrests){
				if (isCodeSet)
					result.InvalidField(11, "Exceptional Clearance Code given but arrest made.", inc, null, "", incSitDesc);
				if (isDateSet)
					result.InvalidField(12, "Exceptional Clearance Date given but arrest made.", inc, null, "", incSitDesc);
			}
			else{
				if (!isCodeSet && isDateSet)
					result.InvalidField(11, "Exceptional Clearance Code must be given.", inc, null, "", incSitDesc);
				if (isCodeSet && !isDateSet)
					result.InvalidField(12, "Exceptional Clearance Date must be given.", inc, null, "", incSitDesc);
                        }

			if ((isCodeSet || isDateSet) && !isAgeKnown)
				result.InvalidField(23, "At Least One Offender Age must be known for Exceptional Clearance", null, null, "", incSitDesc);
        }

        /**
         * Occurrence, end and report dates are checked for future values, and a report date before
         * the occurrence date is flagged. Incident fields are then checked against this offense's
         * rules: fields 5, 6, 9 and 13 only for MI, and the time only when set.
         */
        private void ValidateIncident(Incident inc, FieldRules rules,  String MICROffenseCode)
        {
        	MC.TraceCall("ValidateIncident()");

		DATE startDate = ValidateDate(8, inc.FromDate, inc, Result,"FromDate",null, null,"");
		ValidateDate(8, inc.ToDate, inc, Result,"ToDate", null, null,"");
		DATE reportDate = ValidateDate(8, inc.ReportDate, inc, Result,"ReportDate", null, null, "");

		if ((reportDate != null) && (startDate != null) && reportDate.Before(startDate))
			Result.InvalidField(8, "Report Date before Occurrence Date", inc, null, "FromDate", "", CurrentIncidentSituationDesc);

                rules.ValidateField(2, inc.ORI, inc, null, MICROffenseCode, Result,"ORI");
		rules.ValidateField(3, inc.FromDate, inc, null, MICROffenseCode, Result,"FromDate");
		rules.ValidateField(4, inc.IncidentNumber, inc, null, MICROffenseCode, Result,"IncidentNumber");
            
                if ( AgencyState.equalsIgnoreCase("MI"))
                {
		      rules.ValidateField(5, inc.County, inc, null, MICROffenseCode, Result,"County");
		      rules.ValidateField(6, inc.City_Township, inc, null, MICROffenseCode, Result,"City_Township");
                }

                rules.ValidateField(8, inc.ReportDate, inc, null, MICROffenseCode, Result,"ReportDate");
		
                if (AgencyState.equalsIgnoreCase("MI"))
		{
			String indicator = inc.GetOccuranceCodeReportDateIndicator();
			rules.ValidateField(9, indicator, inc, null, MICROffenseCode, Result,"");
		}

		if (inc.FromTime != null && !inc.FromTime.equals(""))
		{
			rules.ValidateField(10, inc.FromTime, inc, null, MICROffenseCode, Result,"FromTime");
		}
		
		rules.ValidateField(11, inc.ExceptionalClearanceCode, inc, null, MICROffenseCode, Result,"ExceptionalClearanceCode");
		rules.ValidateField(12, inc.ExceptionalClearanceDate, inc, null, MICROffenseCode, Result,"ExceptionalClearanceDate");

                if (AgencyState.equalsIgnoreCase("MI"))
                {
		        rules.ValidateField(13, inc.AssistForORI, inc, null, MICROffenseCode, Result,"AssistForORI");
                }

		MC.TraceBlankLine();
	}

	/**
	 * Returns null for an offense without a code or without rules, and callers skip those. The
	 * second and third used and activity codes are checked as second instances, and then the three
	 * values are checked for duplicates.
	 */
	private FieldRules ValidateOffense(Offense offense)
	{
        	MC.Trace("ValidateOffense(" + offense.MICRCode + ")");

		if (!STRUTIL.IsStringSet(offense.MICRCode))
		{
			MC.Trace("Offense File Class not given.");
			return null;
		}

		FieldRules rules = GetFieldRules(offense.MICRCode);
		
		if (rules == null)
			return null;
                
		rules.CurIncidentSituation = CurrentIncidentSituation;
		rules.CurIncidentSituationDesc = CurrentIncidentSituationDesc;
		
		if (AgencyState.equalsIgnoreCase("WI")){
			rules.ValidateField(5, offense.EntryCode, offense, null, offense.MICRCode, Result,"EntryCode");
		}
                
		rules.ValidateField(14, offense.MICRCode, offense, null, offense.MICRCode, Result,"MICRCode");
		rules.ValidateField(15, offense.LocationType, offense, null, offense.MICRCode, Result,"LocationType");
		rules.ValidateField(16, offense.AttemptCode, offense, null, offense.MICRCode, Result,"AttemptCode");
		rules.ValidateField(17, offense.UsedCode1, offense, null, offense.MICRCode, Result,"UsedCode1");
		rules.ValidateField(17, offense.UsedCode2, offense, null, offense.MICRCode, Result, true, "UsedCode2");
		rules.ValidateField(17, offense.UsedCode3, offense, null, offense.MICRCode, Result, true, "UsedCode3");
		CheckForDup(17, offense, Result, offense.MICRCode, offense.UsedCode1, offense.UsedCode2, offense.UsedCode3, null);
		rules.ValidateField(18, offense.BiasCode, offense, null, offense.MICRCode, Result,"BiasCode");
		rules.ValidateField(19, offense.WeaponType, offense, null, offense.MICRCode, Result,"WeaponType");
		rules.ValidateField(20, offense.ActivityType1, offense, null, offense.MICRCode, Result,"ActivityType1");
		rules.ValidateField(20, offense.ActivityType2, offense, null, offense.MICRCode, Result, true, "ActivityType2");
		rules.ValidateField(20, offense.ActivityType3, offense, null, offense.MICRCode, Result, true, "ActivityType3");
		CheckForDup(20, offense, Result, offense.MICRCode, offense.ActivityType1, offense.ActivityType2, offense.ActivityType3, null);
		rules.ValidateField(21, offense.PremisesEnteredCount, offense, null, offense.MICRCode, Result,"PremisesEnteredCount");

		MC.TraceBlankLine();

		return rules;
	}
        
	/**
	 * Field 23 gets the DOB when set, otherwise the age as text; the offender detail is not read
	 * here.
	 */
	private void ValidateOffender(Person person, OffenderDetail IgnoredOffenderDetail, FieldRules rules, String MICROffenseCode)
        {
            	ValidatePerson(person);
		
                MC.TraceCall("ValidateOffender()");

                rules.ValidateField(23, (STRUTIL.IsStringSet(person.DOB) ? person.DOB : Integer.toString(person.Age)), person, null, MICROffenseCode, Result,"DOB");
		rules.ValidateField(24, person.Race, person, null, MICROffenseCode, Result,"Race");
		rules.ValidateField(25, person.Sex, person, null, MICROffenseCode, Result,"Sex");
                rules.ValidateField(44, person.Ethnicity, person, null, MICROffenseCode, Result,"Ethnicity");

		MC.TraceBlankLine();

        }    
		
		/**
		 * Person fields are checked only for victims of type I, P or L. Connected offenses, type,
		 * resident status, injury and circumstances follow, then relationship fields for I, P, L,
		 * O and U victims (ten slots for WI, five elsewhere). Duplicate offenders and the
		 * relationship rules for I, P and L victims come last.
		 */
		private void ValidateVictim (Person victim, VictimDetail victimDetail, Involvement involvement, FieldRules rules, String MICROffenseCode)
		{
			ValidatePerson(victim);
			
			MC.TraceCall("ValidateVictim()");
			
			if (victimDetail == null)
			{
				MC.TraceError("VictimDetail is null.");
				Result.InvalidField(28, "Victim Detail is missing.", involvement, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
			}
			else
			{
				if ("I".equals(victimDetail.Type) || "P".equals(victimDetail.Type) || "L".equals(victimDetail.Type))
				{
					rules.ValidateField(29, STRUTIL.IsStringSet(victim.DOB) ? victim.DOB : Integer.toString(victim.Age), victim, null, MICROffenseCode, Result, "DOB");
					rules.ValidateField(30, victim.Race, victim, null, MICROffenseCode, Result, "Race");
					rules.ValidateField(31, victim.Sex, victim, null, MICROffenseCode, Result, "Sex");
					rules.ValidateField(32, victim.Ethnicity, victim, null, MICROffenseCode, Result, "Ethnicity");
				}
				
				if (AgencyState.equalsIgnoreCase("WI"))
					rules.ValidateField(6, victimDetail.SexualAssaultDegree, victimDetail, involvement, MICROffenseCode, Result, "SexualAssaultDegree");
				
				int	connectedOffenseID1 = victimDetail.ConnectedOffenseID1;
				
				// An unset first connected offense is derived from the offense code. Example: MI
				// code "13002" gives 13002; elsewhere "13A" gives 13.
				if ((connectedOffenseID1 == 0) && (involvement != null) && (involvement.GetOffense() != null))
				{
					if (AgencyState.equalsIgnoreCase("MI"))
						connectedOffenseID1 = STRUTIL.StrToInt(involvement.GetOffense().MICRCode, 0);
					else
						connectedOffenseID1 = GetNumericValue(involvement.GetOffense().MICRCode);
				}
				
				rules.ValidateField(27, connectedOffenseID1, victimDetail, involvement, MICROffenseCode, Result, "ConnectedOffenseID1");
				rules.ValidateField(27, victimDetail.ConnectedOffenseID2, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID2");
				rules.ValidateField(27, victimDetail.ConnectedOffenseID3, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID3");
				rules.ValidateField(27, victimDetail.ConnectedOffenseID4, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID4");
				
				if (AgencyState.equalsIgnoreCase("WI"))
				{
					rules.ValidateField(27, victimDetail.ConnectedOffenseID5, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID5");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID6, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID6");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID7, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID7");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID8, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID8");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID9, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID9");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID10, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID10");
				}
				
				rules.ValidateField(28, victimDetail.Type, victimDetail, involvement, MICROffenseCode, Result, "Type");
				rules.ValidateField(33, victimDetail.ResidentStatus, victimDetail, involvement, MICROffenseCode, Result, "ResidentStatus");
				rules.ValidateField(34, victimDetail.InjuryType, victimDetail, involvement, MICROffenseCode, Result, "InjuryType");
				
				if (AgencyState.equalsIgnoreCase("WI"))
				{
					rules.ValidateAndClearExtraFields(66, victimDetail.InjuryType2, MICROffenseCode, victimDetail, "InjuryType2");
					rules.ValidateAndClearExtraFields(67, victimDetail.InjuryType3, MICROffenseCode, victimDetail, "InjuryType3");
					rules.ValidateAndClearExtraFields(68, victimDetail.InjuryType4, MICROffenseCode, victimDetail, "InjuryType4");
					rules.ValidateAndClearExtraFields(69, victimDetail.InjuryType5, MICROffenseCode, victimDetail, "InjuryType5");
				}
				
				rules.ValidateField(35, victimDetail.Circumstance, victimDetail, involvement, MICROffenseCode, Result, "Circumstance");
				rules.ValidateField(36, victimDetail.JustifiableHomicideCircumstance, victimDetail, involvement, MICROffenseCode, Result, "JustifiableHomicideCircumstance");
				CheckVictimCircumstances(victimDetail.Circumstance, 35, victimDetail, involvement, CurrentIncidentSituationDesc);
				CheckVictimCircumstances(victimDetail.Circumstance2, 70, victimDetail, involvement, CurrentIncidentSituationDesc);
				if (STRUTIL.IsStringSet(victimDetail.Circumstance) && STRUTIL.IsStringSet(victimDetail.Circumstance2) && victimDetail.Circumstance.equals(victimDetail.Circumstance2))
					Result.InvalidField(70, "Circumstance 2 may not be the same value as Circumstance 1.", victimDetail, involvement, involvement.GetOffense().MICRCode, CurrentIncidentSituationDesc);

				if ("I".equals(victimDetail.Type) || "P".equals(victimDetail.Type) || "L".equals(victimDetail.Type) || 
					"O".equals(victimDetail.Type) || "U".equals(victimDetail.Type)) {
					rules.ValidateField(37, victimDetail.OffenderRelatedID1, victimDetail, involvement, MICROffenseCode, Result, "OffenderRelatedID1");
					rules.ValidateField(38, victimDetail.OffenderRelationship1, victimDetail, involvement, MICROffenseCode, Result, "OffenderRelationship1");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID2, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID2");
					rules.ValidateField(38, victimDetail.OffenderRelationship2, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship2");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID3, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID3");
					rules.ValidateField(38, victimDetail.OffenderRelationship3, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship3");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID4, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID4");
					rules.ValidateField(38, victimDetail.OffenderRelationship4, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship4");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID5, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID5");
					rules.ValidateField(38, victimDetail.OffenderRelationship5, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship5");
					
					if (AgencyState.equalsIgnoreCase("WI"))
					{
						rules.ValidateField(37, victimDetail.OffenderRelatedID6, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID6");
						rules.ValidateField(38, victimDetail.OffenderRelationship6, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship6");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID7, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID7");
						rules.ValidateField(38, victimDetail.OffenderRelationship7, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship7");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID8, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID8");
						rules.ValidateField(38, victimDetail.OffenderRelationship8, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship8");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID9, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID9");
						rules.ValidateField(38, victimDetail.OffenderRelationship9, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship9");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID10, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID10");
						rules.ValidateField(38, victimDetail.OffenderRelationship10, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship10");
					}
				}

				// check for duplicates
				Vector	vec = new Vector(5);
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID1));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID2));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID3));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID4));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID5));
				if (AgencyState.equalsIgnoreCase("WI"))
				{
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID6));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID7));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID8));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID9));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID10));
				}
				// The duplicate index is zero-based, so the reported field ID is index + 1; for
				// example, index 2 gives "OffenderRelatedID3".
				int dupOffenderIndex = FindDup(vec);
				if (0 <= dupOffenderIndex)
				{
					String dupOffenderID = (String) vec.elementAt(dupOffenderIndex);
					MC.Trace("Dup Index is: " + dupOffenderIndex + " person ID: " + dupOffenderID);
					Result.InvalidField(37, "Offender listed more than once", victimDetail, involvement, "OffenderRelatedID" + (dupOffenderIndex + 1), MICROffenseCode, CurrentIncidentSituationDesc);
				}
							
				if (victimDetail.Type != null && (victimDetail.Type.equals("I") || victimDetail.Type.equals("P") || victimDetail.Type.equals("L")))
				{
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID1, victimDetail.OffenderRelationship1, "OffenderRelationship1", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID2, victimDetail.OffenderRelationship2, "OffenderRelationship2", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID3, victimDetail.OffenderRelationship3, "OffenderRelationship3", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID4, victimDetail.OffenderRelationship4, "OffenderRelationship4", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID5, victimDetail.OffenderRelationship5, "OffenderRelationship5", victimDetail, involvement, MICROffenseCode);
					
					if (AgencyState.equalsIgnoreCase("WI"))
					{
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID6, victimDetail.OffenderRelationship6, "OffenderRelationship6", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID7, victimDetail.OffenderRelationship7, "OffenderRelationship7", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID8, victimDetail.OffenderRelationship8, "OffenderRelationship8", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID9, victimDetail.OffenderRelationship9, "OffenderRelationship9", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID10, victimDetail.OffenderRelationship10, "OffenderRelationship10", victimDetail, involvement, MICROffenseCode);
					}
				}
			}
			
			MC.TraceBlankLine();
		}
		
		private int	NumArrestClearanceIndicators = 0;
		
		/**
		 * Checks the arrestee's person fields, then the arrest detail fields, the order of the
		 * arrest date, and the under-18 disposition.
		 */
		private void ValidateArrestee (Person person, ArrestDetail arrestDetail, Involvement involvement, FieldRules rules, String MICROffenseCode)
		{
			ValidatePerson(person);
			
			MC.TraceCall("ValidateArrestee()");
			rules.ValidateField(41, STRUTIL.IsStringSet(person.DOB) ? person.DOB : Integer.toString(person.Age), person, null, MICROffenseCode, Result, "DOB");
			rules.ValidateField(42, person.Race, person, null, MICROffenseCode, Result, "Race");
			rules.ValidateField(43, person.Sex, person, null, MICROffenseCode, Result, "Sex");
			rules.ValidateField(44, person.Ethnicity, person, null, MICROffenseCode, Result, "Ethnicity");
			
			if (arrestDetail == null)
				Result.InvalidField(40, "Arrest Detail is missing.", involvement, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
			else
			{
				rules.ValidateField(40, arrestDetail.Type, arrestDetail, involvement, MICROffenseCode, Result, "Type");
				rules.ValidateField(45, arrestDetail.ResidentStatus, arrestDetail, involvement, MICROffenseCode, Result, "ResidentStatus");
				
				rules.ValidateField(46, arrestDetail.ArrestCharge, arrestDetail, involvement, MICROffenseCode, Result, "ArrestCharge");
				
				rules.ValidateField(47, arrestDetail.Armed1, arrestDetail, involvement, MICROffenseCode, Result, "Armed1");
				rules.ValidateField(47, arrestDetail.Armed2, arrestDetail, involvement, MICROffenseCode, Result, true, "Armed2");
				
				CheckForDup(47, arrestDetail, Result, MICROffenseCode, arrestDetail.Armed1, arrestDetail.Armed2, null, involvement);
				
				rules.ValidateField(48, arrestDetail.ArrestDate, arrestDetail, involvement, MICROffenseCode, Result, "ArrestDate");
				
				DATE	compDate = null;
				DATE	arrestDate = null;
				
				// compare against the occurrence date, or the report date when that is missing
				compDate = ValidateDate(8, Report.GetIncident().FromDate, Report.GetIncident(), Result, "FromDate", null, null, "");
				if (compDate == null)
					compDate = ValidateDate(8, Report.GetIncident().ReportDate, Report.GetIncident(), Result, "ReportDate", null, null, "");
				
				arrestDate = ValidateDate(48, arrestDetail.ArrestDate, Report.GetIncident(), Result, "ArrestDate", arrestDetail, involvement, MICROffenseCode);
				
				if ((compDate != null) && (arrestDate != null) && (arrestDate.Before(compDate)))
					Result.InvalidField(48, "Arrest Date before Report Date or Occurrence Date", arrestDetail, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
				
				rules.ValidateField(49, arrestDetail.MultipleArrestIndicator, arrestDetail, involvement, MICROffenseCode, Result, "MultipleArrestIndicator");
				
				// Age on the arrest date. Example: at 17 DispositionUnder18 is required ('R'); at
				// 18 it must be blank.
				int	age = person.GetAge(arrestDetail.ArrestDate, MC);
				
				if (age < 18)
					rules.ValidateField(50, arrestDetail.DispositionUnder18, arrestDetail, involvement, MICROffenseCode, 'R', null, Result, false, "DispositionUnder18");
				else if (BASUTIL.IsStringSet(arrestDetail.DispositionUnder18))
					Result.InvalidField(50, "field must be blank arrestee age is over 18", arrestDetail, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
			}
			
			MC.TraceBlankLine();
		}
    
    /**
     * Validates each property against its own offense's rules, or against every MICR offense's
     * rules when it is linked to none. It also blanks the drug fields of non-drug NIBRS
     * properties, collects WI drug properties for the category check, and checks that none and
     * unknown loss types stand alone.
     */
    private void ValidateProperties(List props, boolean propertyRequired, Hashtable allPropRules)
    {
      MICRValidator.this.MC.TraceCall("ValidateProperties()");
      MICRValidator.this.MC.Trace(props.size() + " Property records.  propertyRequired=" + propertyRequired);
      String sMICRCode = "";
      String valNone = "";
      String valUnknown = "";
      Enumeration propOffensees;
      if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI"))
      {
        valNone = "0";
        valUnknown = "9";
      }
      else
      {
        valNone = "1";
        valUnknown = "8";
      }
      Vector vMICRCodes = new Vector();
      List<Property> drugProperties = new ArrayList();
      boolean bReportHasSituations = false;
      bReportHasSituations = !this.Report.GetIncidentSituations().isEmpty();
      for (Iterator localIterator1 = props.iterator(); localIterator1.hasNext();)
      {
        Property prop = (Property)localIterator1.next();
        MICRValidator.this.MC.Trace("Check property: " + prop);
        // Wisconsin only: drug properties (class "10", sent to NIBRS) are collected only when
        // their offense has a MICR code; a blank or non-numeric OffenseID matches no offense.
        if ((MICRValidator.this.AgencyState.equalsIgnoreCase("WI")) && 
          (prop.PropertyClass.equals("10")) && (STRUTIL.StrToBool(prop.ToNIBRSFlag)))
        {
          Offense off = this.Report.GetOffense(STRUTIL.StrToInt(prop.OffenseID, -1));
          if ((off != null) && (STRUTIL.IsStringSet(off.MICRCode))) {
            drugProperties.add(prop);
          }
        }
        // Changes the property itself: drug fields are emptied for flagged properties whose class
        // is not "10".
        if ((!prop.PropertyClass.equals("10")) && (STRUTIL.StrToBool(prop.ToNIBRSFlag)))
        {
          prop.SuspectedDrugType = "";
          prop.EstimatedDrugQty = "";
          prop.DrugMeasurementType = "";
        }
        int offenseid = STRUTIL.StrToInt(prop.OffenseID, -1);
        // The situation of each property comes from its offense.
        if ((offenseid > 0) && (bReportHasSituations)) {
          this.CurrentIncidentSituation = this.Report.GetIncidentSituations(this.Report.GetOffense(offenseid).SituationID);
        } else {
          this.CurrentIncidentSituation = null;
        }
        if ((this.CurrentIncidentSituation == null) && (!bReportHasSituations)) {
          this.CurrentIncidentSituationDesc = "";
        } else if ((this.CurrentIncidentSituation == null) && (bReportHasSituations)) {
          this.CurrentIncidentSituationDesc = "Main Incident";
        } else {
          this.CurrentIncidentSituationDesc = (this.CurrentIncidentSituation.Description == null ? "" : this.CurrentIncidentSituation.Description);
        }
        sMICRCode = GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID, -1));
        if (STRUTIL.IsStringSet(sMICRCode))
        {
          vMICRCodes.removeAllElements();
          vMICRCodes.add(sMICRCode);
          propOffensees = vMICRCodes.elements();
        }
        else
        {
          // An unlinked property is checked under every offense in propRules; the linkage flag
          // decides whether ClearField may blank fields 52 and above.
          propOffensees = allPropRules.keys();
        }
        while (propOffensees.hasMoreElements())
        {
          String MICROffenseCode = (String)propOffensees.nextElement();
          FieldRules propRules = (FieldRules)allPropRules.get(MICROffenseCode);
          if (propRules != null)
          {
            propRules.CurIncidentSituation = this.CurrentIncidentSituation;
            propRules.CurIncidentSituationDesc = this.CurrentIncidentSituationDesc;
            if (STRUTIL.IsStringSet(sMICRCode)) {
              propRules.SetPropertyIsLinkedToOffense(true);
            } else {
              propRules.SetPropertyIsLinkedToOffense(false);
            }
            // Field checks write to curResult, kept per offense and property; the additional and
            // date checks write to the main result.
            MICRValidatorResult curResult = this.Result.CreatePropertyOffense(MICROffenseCode, prop);
            ValidatePropertyAdditional(prop, props.size(), MICROffenseCode, props);
            if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI")) {
              propRules.ValidateField(52, prop.ItemNumber, prop, null, MICROffenseCode, curResult, "ItemNumber");
            }
            propRules.ValidateField(53, prop.PropertyLossType, prop, null, MICROffenseCode, curResult, "PropertyLossType");
            propRules.ValidateField(54, prop.PropertyClass, prop, null, MICROffenseCode, curResult, "PropertyClass");
            // Class "99" is rejected in every state.
            CheckIfInvalid(54, prop.PropertyClass, prop, null, "99", MICROffenseCode);
            propRules.ValidateField(55, prop.PropertyValue, prop, null, MICROffenseCode, curResult, "PropertyValue");
            propRules.ValidateField(56, prop.DateRecovered, prop, null, MICROffenseCode, curResult, "DateRecovered");
            

            DATE compDate = null;
            DATE recoveredDate = null;
            if (BASUTIL.IsStringSet(this.Report.GetIncident().FromDate)) {
              compDate = new DATE(this.Report.GetIncident().FromDate);
            }
            if (compDate == null) {
              compDate = new DATE(this.Report.GetIncident().ReportDate);
            }
            recoveredDate = ValidateDate(56, prop.DateRecovered, this.Report.GetIncident(), this.Result, "DateRecovered", prop, null, MICROffenseCode);
            if ((compDate != null) && (recoveredDate != null) && (recoveredDate.Before(compDate))) {
              this.Result.InvalidField(56, "Date Recovered before Report Date or Occurrence Date", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
            }
            // A recovery date needs a recovered value.
            if ((recoveredDate != null) && (!STRUTIL.IsStringSet(prop.RecoveredValue))) {
              this.Result.InvalidField(65, "Recovered Value must be entered", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
            }
            propRules.ValidateField(57, prop.VehicleCount, prop, null, MICROffenseCode, curResult, "VehicleCount");
            propRules.ValidateField(58, prop.SuspectedDrugType, prop, null, MICROffenseCode, curResult, "SuspectedDrugType");
            propRules.ValidateField(59, prop.EstimatedDrugQty, prop, null, MICROffenseCode, curResult, "EstimatedDrugQty");
            propRules.ValidateField(60, prop.DrugMeasurementType, prop, null, MICROffenseCode, curResult, "DrugMeasurementType");
            


            MICRValidator.this.MC.TraceBlankLine();
          }
        }
        if ((prop.PropertyLossType.equals(valNone)) || (prop.PropertyLossType.equals(valUnknown))) {
          CheckInvalidNoneUnknownProperty(prop, props);
        }
      }
      // CurrentIncidentSituation still holds the value set for the last property in the loop, so
      // this branch depends on that property alone. ValidatePropertyDrugs checks the drug
      // properties of that property's situation, or all of them when the report has no
      // situations or the last property had no situation.
      if (MICRValidator.this.AgencyState.equalsIgnoreCase("WI")) {
        if ((bReportHasSituations) && (this.CurrentIncidentSituation != null))
        {
          List<Offense> offenses = this.Report.GetOffensesByIncidentSituations(this.CurrentIncidentSituation.SituationID);
          if ((offenses != null) && (!offenses.isEmpty()))
          {
            // Collects the drug properties that belong to the offenses of the current situation
            List<Property> drugProperties2 = new ArrayList();
            for (Offense off : offenses)
            {
              for (Property prop : drugProperties)
              {
                if ((STRUTIL.IsStringSet(prop.OffenseID)) && 
                  (Integer.parseInt(prop.OffenseID) == off.OffenseID)) {
                  drugProperties2.add(prop);
                }
              }
            }
            ValidatePropertyDrugs(drugProperties2);
          }
        }
        else
        {
          ValidatePropertyDrugs(drugProperties);
        }
      }
    }
    
    /**
     * Extra consistency checks on one property. Pending inventory ("77" for MI, "88" for WI) must
     * be the only property. Vehicle counts belong only to stolen-vehicle offenses and stolen loss
     * types, and recovery dates only to loss types 1, 5 or 7. A recovered loss type needs the
     * right offense or a matching stolen record. Recovered values and, for the listed loss types,
     * property values must be above zero.
     */
    private void ValidatePropertyAdditional(Property prop, int numProperties, String MICROffenseCode, List props)
    {
      if ((prop.PropertyClass.equals("77")) && (MICRValidator.this.AgencyState.equals("MI")) && (numProperties != 1)) {
        this.Result.InvalidField(54, "Property class: Pending Inventory must exist alone", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
      }
      if ((prop.PropertyClass.equals("88")) && (MICRValidator.this.AgencyState.equals("WI")) && (numProperties != 1)) {
        this.Result.InvalidField(54, "Property class: Pending Inventory must exist alone", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
      }
      int vehicleCount = STRUTIL.StrToInt(prop.VehicleCount, -1);
      if (vehicleCount > 0)
      {
        if ((!MICROffenseCode.equals("24001")) && (!MICROffenseCode.equals("24002")) && (!MICROffenseCode.equals("12001")) && (!MICROffenseCode.equals("240")) && (!MICROffenseCode.equals("280"))) {
          this.Result.InvalidField(57, "Vehicle Count used but Offense is not stolen vehicle.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
        String[] values = GetStringArray(531);
        int index = MICRValidator.this.Tools.IndexInArray(prop.PropertyLossType, values);
        if (index < 0) {
          this.Result.InvalidField(57, "Vehicle Count used on non-stolen Property.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      if (STRUTIL.IsStringSet(prop.DateRecovered))
      {
        String[] values = { "1", "5", "7" };
        int index = MICRValidator.this.Tools.IndexInArray(prop.PropertyLossType, values);
        if (index < 0) {
          this.Result.InvalidField(56, "Date Recovered set on non-Recovered Property.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI"))
      {
        if ((prop.PropertyLossType.equals("5")) && (!MICROffenseCode.equals("24002")) && (!MICROffenseCode.equals("28000"))) {
          this.Result.InvalidField(53, 
            new StringBuilder().append("Recovered Loss Type invalid for a ").append(MICROffenseCode).toString(), prop, 
            null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      else if ((prop.PropertyLossType.equals("5")) && (!MICROffenseCode.equals("250")) && (!MICROffenseCode.equals("280")))
      {
        // Outside MI, a recovered ("5") property is accepted when another property of the same
        // class is stolen ("7"); the search runs only when there is more than one property.
        boolean validStolen = false;
        if (props.size() > 1)
        {
          Iterator iterator = props.iterator();
          while (iterator.hasNext())
          {
            Property propNext = (Property)iterator.next();
            if ((propNext.PropertyClass.equals(prop.PropertyClass)) && 
              (propNext.PropertyLossType.equals("7")))
            {
              validStolen = true;
              break;
            }
          }
        }
        if (!validStolen) {
          this.Result.InvalidField(53, 
            new StringBuilder().append("Recovered Loss Type invalid for a ").append(MICROffenseCode).append(" with no Stolen record").toString(), 
          
            prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      double recoveredValue = CONVERT.StrToDouble(prop.RecoveredValue, 0.0D);
      if ((prop.PropertyLossType.equals("5")) && (recoveredValue <= 0.0D)) {
        this.Result.InvalidField(65, "Recovered Value must be greater than zero.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
      }
      double propValue = CONVERT.StrToDouble(prop.PropertyValue, 0.0D);
      // Example (non-MI): loss type "7", class "01" and value 0 are reported. Class "09" is
      // exempt, and loss type "6" with class "10" is exempt as well.
      if (propValue <= 0.0D)
      {
        String[] values = GetStringArray(53);
        int index = MICRValidator.this.Tools.IndexInArray(prop.PropertyLossType, values);
        if (index >= 0)
        {
          String[] classValues = GetStringArray(54);
          index = MICRValidator.this.Tools.IndexInArray(prop.PropertyClass, classValues);
          if ((index < 0) && ((!prop.PropertyLossType.equals("6")) || (!prop.PropertyClass.equals("10")))) {
            this.Result.InvalidField(55, "Property Value must be greater than zero.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
          }
        }
      }
    }
    
    /**
     * Fewer than two properties need no check. Each drug type may appear once per measurement
     * category, and each repeat reports field 58.
     */
    private void ValidatePropertyDrugs(List<Property> props)
    {
      if ((props == null) || (props.size() < 2)) {
        return;
      }
      LinkedHashMap<String, ArrayList<Integer>> alCategories = new LinkedHashMap();
      String drugType1 = "";
      String drugMeasureType1 = "";
      

      String drugType2 = "";
      String drugMeasureType2 = "";
      for (int i = 0; i < props.size(); i++)
      {
        drugType1 = props.get(i).SuspectedDrugType;
        drugMeasureType1 = props.get(i).DrugMeasurementType;
        String sMsg = CheckDrugCategories(drugType1, drugMeasureType1, alCategories);
        if (STRUTIL.IsStringSet(sMsg)) {
          this.Result.InvalidField(58, sMsg, null, null, "", this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
    }
    
    /**
     * Measurement units fall into four categories (fluid, not reported, counts, weight); any other
     * unit falls into category 0. Example: two properties of one drug type in "GM" and "KG" both
     * fall in category 4, so the second gets the message. The drug name comes from
     * PropertyDrugTypes, loaded by GetMICRProperties.
     */
    private String CheckDrugCategories(String drugType, String drugMeasure, LinkedHashMap<String, ArrayList<Integer>> alCategories)
    {
      StringBuilder sbMsg = new StringBuilder();
      sbMsg.append(new StringBuilder().append("Only one drug type ").append(MICRValidator.this.PropertyDrugTypes.get(drugType)).append(" allowed for ").toString());
      int catnum = 0;
      if (("FO".equals(drugMeasure)) || ("GL".equals(drugMeasure)) || ("LT".equals(drugMeasure)) || ("ML".equals(drugMeasure)))
      {
        sbMsg.append("fluid ounces, gallon, liter, milliliter ");
        catnum = 1;
      }
      else if ("XX".equals(drugMeasure))
      {
        catnum = 2;
        sbMsg.append("not reported ");
      }
      else if (("DU".equals(drugMeasure)) || ("NP".equals(drugMeasure)) || ("TR".equals(drugMeasure)))
      {
        catnum = 3;
        sbMsg.append("dosage units/items, number of plants, trace ");
      }
      else if (("GM".equals(drugMeasure)) || ("KG".equals(drugMeasure)) || ("LB".equals(drugMeasure)) || ("OZ".equals(drugMeasure)) || ("TN".equals(drugMeasure)))
      {
        catnum = 4;
        sbMsg.append("gram, kilogram, pound, ounce, ton ");
      }
      if (alCategories.containsKey(drugType))
      {
        ArrayList alcats = alCategories.get(drugType);
        if ((alcats != null) && (alcats.contains(Integer.valueOf(catnum)))) {
          return sbMsg.toString();
        }
        if (alcats == null) {
          alcats = new ArrayList();
        }
        alcats.add(Integer.valueOf(catnum));
        alCategories.put(drugType, alcats);
      }
      else
      {
        ArrayList alnew = new ArrayList();
        alnew.add(Integer.valueOf(catnum));
        alCategories.put(drugType, alnew);
      }
      return "";
    }
    
    /**
     * A new FieldRules per call, so each offense starts with an empty list cache.
     */
    private FieldRules GetFieldRules(String offenseFileClass)
    {
      FieldRules rules = new FieldRules(offenseFileClass);
      if (rules.IsMICROffense()) {
        return rules;
      }
      return null;
    }
    
    /**
     * Only traces the person's name; no field is checked here.
     */
    private void ValidatePerson(Person person)
    {
      MICRValidator.this.MC.Trace("ValidatePerson(" + person.LastName + ", " + person.FirstName + ")");
    }
    
    /**
     * Keeps the first involvement for each NameID; the input must be non-empty. Example: an
     * arrestee record and a suspect record for the same person count once.
     */
    private Vector MergeDuplicateOffenders(Vector arrestees)
    {
      Vector allArrestees = new Vector();
      allArrestees.add(arrestees.get(0));
      for (int i = 1; i < arrestees.size(); i++)
      {
        Involvement inv = (Involvement)arrestees.get(i);
        int personID = inv.GetPerson().NameID;
        MergeDuplicateOffenders(allArrestees, inv, personID);
      }
      return allArrestees;
    }
    
    /**
     * Appends the involvement only when no kept involvement has the same NameID.
     */
    private void MergeDuplicateOffenders(Vector arrestees, Involvement involvement, int arrestPersonID)
    {
      for (int i = 0; i < arrestees.size(); i++)
      {
        Involvement inv = (Involvement)arrestees.get(i);
        inv.GetArrestDetail();
        int personID = inv.GetPerson().NameID;
        if (arrestPersonID == personID) {
          return;
        }
      }
      arrestees.add(involvement);
    }
    
    /**
     * Checks every ordered pair (earlier, later) of set codes. Example: codes A, B and C test
     * (A,B), (A,C) and (B,C). Order matters because the checker does not give the same answer for
     * both orders.
     */
    private void CheckforInvalidOffenseCombinations(MICRValidatorResult result, IncidentSituation incSit, List<Offense> offenses)
    {
      if (offenses.size() < 2) {
        return;
      }
      boolean bInvalidCombo = false;
      String wMicrCode = "";
      String sMicrCode1 = "";
      String sMicrCode2 = "";
      ArrayList<String> micrCodes = new ArrayList();
      for (Offense off : offenses)
      {
        wMicrCode = off.MICRCode;
        if (STRUTIL.IsStringSet(wMicrCode)) {
          micrCodes.add(wMicrCode);
        }
      }
      if (micrCodes.size() > 1) {
        while (micrCodes.size() > 1)
        {
          sMicrCode1 = micrCodes.get(0);
          for (int l = 1; l < micrCodes.size(); l++)
          {
            sMicrCode2 = micrCodes.get(l);
            bInvalidCombo = InvalidOffenseCombinationChecker(sMicrCode1, sMicrCode2);
            if (bInvalidCombo) {
              result.InvalidField(14, 
                new StringBuilder().append("Invalid combination of ").append(sMicrCode1).append(" and ").append(sMicrCode2).toString(), null, null, "", incSit == null ? "" : incSit.Description);
            }
          }
          micrCodes.remove(0);
        }
      }
    }
    
    /**
     * A single victim is checked only for a missing offense. Otherwise, for each entry, the codes
     * of that entry and of every later entry with the same NameID are gathered, and each pair is
     * checked.
     */
    private void CheckforInvalidOffenseCombinations(List<Involvement> victims, MICRValidatorResult result, IncidentSituation incSit)
    {
      if (victims.size() < 2)
      {
        if (victims.get(0).GetOffense() == null)
        {
          Person person = null;
          person = victims.get(0).GetPerson();
          result.InvalidField(27, new StringBuilder().append("No offense found for victim: ").append(person.FirstName).append(" ").append(person.LastName).toString(), victims.get(0), victims.get(0), "", incSit == null ? "" : incSit.Description);
        }
        return;
      }
      boolean bInvalidCombo = false;
      ArrayList<Involvement> vics = new ArrayList();
      ArrayList<String> micrCodes = new ArrayList();
      vics.addAll(victims);
      int iNameID1 = 0;
      int iNameID2 = 0;
      String wMicrCode = "";
      String sMicrCode1 = "";
      String sMicrCode2 = "";
      String vicName = "";
      Offense offense = null;
      Person person = null;
      String firstName = "";
      String lastName = "";
      while (!vics.isEmpty())
      {
        person = vics.get(0).GetPerson();
        if (person != null)
        {
          iNameID1 = person.NameID;
          if (person.FirstName != null) {
            firstName = person.FirstName;
          }
          if (person.LastName != null) {
            lastName = person.LastName;
          }
          vicName = new StringBuilder().append(firstName).append(" ").append(lastName).toString();
        }
        else
        {
          MICRValidator.this.MC.Trace("CheckforInvalidOffenseCombinations. Person not defined for victim.");
        }
        offense = vics.get(0).GetOffense();
        if (offense != null) {
          wMicrCode = offense.MICRCode;
        } else {
          wMicrCode = null;
        }
        if (wMicrCode != null) {
          micrCodes.add(wMicrCode);
        }
        for (int j = 1; j < vics.size(); j++)
        {
          person = vics.get(j).GetPerson();
          if (person != null)
          {
            iNameID2 = person.NameID;
            if (iNameID1 == iNameID2)
            {
              offense = vics.get(j).GetOffense();
              if (offense != null) {
                wMicrCode = offense.MICRCode;
              } else {
                wMicrCode = null;
              }
              if (wMicrCode != null) {
                micrCodes.add(wMicrCode);
              }
            }
          }
        }
        if (micrCodes.size() > 1)
        {
          while (micrCodes.size() > 1)
          {
            sMicrCode1 = micrCodes.get(0);
            for (int l = 1; l < micrCodes.size(); l++)
            {
              sMicrCode2 = micrCodes.get(l);
              bInvalidCombo = InvalidOffenseCombinationChecker(sMicrCode1, sMicrCode2);
              if (bInvalidCombo) {
                result.InvalidField(27, 
                  new StringBuilder().append("Invalid combination of ").append(sMicrCode1).append(" and ").append(sMicrCode2).append(" for victim: ").append(vicName).toString(), vics.get(0), vics.get(0), "", incSit == null ? "" : incSit.Description);
              }
            }
            micrCodes.remove(0);
          }
        }
        else if (offense == null)
        {
          result.InvalidField(27, new StringBuilder().append("No offense found for victim: ").append(vicName).toString(), vics.get(0), vics.get(0), "", incSit == null ? "" : incSit.Description);
        }
        micrCodes.clear();
        vics.remove(0);
      }
    }

		/**
		 * The table is keyed by the first code, so order matters. Example: ("09005","12000") is
		 * invalid because 09005 accepts only 09001 or 09004 as a second code. ("12000","09005") is
		 * valid because 12000's list does not hold 09005.
		 */
		private boolean InvalidOffenseCombinationChecker(String micrCode1, String micrCode2) // PURPOSE: An offense is invalid if it contains another offense that is: a.) multiple of itself, or
																								// b.) One of the offenses in its corresponding ambiguous group.
		{
			boolean bInvalidCombo = false; // OUT Boolean: true when the offense combination is invalid

			// These offense combinations are generally invalid. In the absence of a case that allows them,
			// one will assume an invalid offense combination.

			if (micrCode1 == null || micrCode2 == null)
				return false; // A null code is never reported as an invalid combination.
			if (micrCode1.equals("09001"))
			{
				if (micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("13004")) // 2nd offense is in an ambiguous group corresponding
																																																// to 1st offense
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("09002"))
			{
				if (micrCode2.equals("09002") || micrCode2.equals("09001") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("13004")) // 2nd offense is in an ambiguous group corresponding
																																																// to 1st offense
					bInvalidCombo = true;
			}
			// Additional invalid offense groups
			else if (micrCode1.equals("09005"))
			{
				// "09005" with any second code other than "09001" or "09004", itself included, is
				// an invalid combination; "09006" below follows the same rule.
				if (!micrCode2.equals("09001") && !micrCode2.equals("09004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("09006"))
			{
				if (!micrCode2.equals("09001") && !micrCode2.equals("09004"))
					bInvalidCombo = true;
			}

			else if (micrCode1.equals("11001") || micrCode1.equals("11002"))
			{
				if (micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("36001") || micrCode2.equals("36002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11003") || micrCode1.equals("11004"))
			{
				if (micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("36001") || micrCode2.equals("36002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11005") || micrCode1.equals("11006"))
			{
				if (micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("36001")
						|| micrCode2.equals("36002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11007") || micrCode1.equals("11008"))
			{
				if (micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2
						.equals("13001") || micrCode2.equals("13003") || micrCode2.equals("36001") || micrCode2.equals("36002"))
					bInvalidCombo = true;
			}

			// Ambiguous group 120
			else if (micrCode1.equals("12000"))
			{
				if (micrCode2.equals("12000") || micrCode2.equals("12001") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("23001") || micrCode2.equals("23002") || micrCode2.equals("23003")
						|| micrCode2.equals("23004") || micrCode2.equals("23005") || micrCode2.equals("23006") || micrCode2.equals("23007") || micrCode2.equals("24000") || micrCode2.equals("30002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("12001"))
			{
				if (micrCode2.equals("12001") || micrCode2.equals("12000") || micrCode2.equals("09005") || micrCode2.equals("09006") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("23001")
						|| micrCode2.equals("23002") || micrCode2.equals("23003") || micrCode2.equals("23004") || micrCode2.equals("23005") || micrCode2.equals("23006") || micrCode2.equals("23007") || micrCode2.equals("24001") || micrCode2
								.equals("30002") || micrCode2.equals("30004"))
					bInvalidCombo = true;
			}
			// Ambiguous Group 130
			else if (micrCode1.equals("13001"))
			{
				if (micrCode2.equals("13001") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("12000") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("13004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13002"))
			{
				if (micrCode2.equals("13002") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("12000") || micrCode2.equals("13001") || micrCode2.equals("13003") || micrCode2.equals("13004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13003"))
			{
				if (micrCode2.equals("13003") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("12000") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13004"))
			{
				if (micrCode2.equals("13004") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("12000") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003"))
					bInvalidCombo = true;
			}

			// Ambiguous group 23
			else if (micrCode1.equals("23001"))
			{
				if (micrCode2.equals("23001") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23002"))
			{
				if (micrCode2.equals("23002") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("30002"))
			{
				if (micrCode2.equals("30002") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("30004"))
			{
				if (micrCode2.equals("30004") || micrCode2.equals("12001"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23003"))
			{
				if (micrCode2.equals("23003") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23004"))
			{
				if (micrCode2.equals("23004") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23005"))
			{
				if (micrCode2.equals("23005") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23006"))
			{
				if (micrCode2.equals("23006") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23007"))
			{
				if (micrCode2.equals("23007") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("24001"))
			{
				if (micrCode2.equals("24001") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			// Ambiguous group 36
			else if (micrCode1.equals("36001"))
			{
				if (micrCode2.equals("36001") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2.equals("11007")
						|| micrCode2.equals("11008"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("36002"))
			{
				if (micrCode2.equals("36002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2.equals("11007")
						|| micrCode2.equals("11008"))
					bInvalidCombo = true;
			}

			// Ambiguous Group 09A
			else if (micrCode1.equals("09A"))
			{
				if (micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("09B"))
			{
				if (micrCode2.equals("09B") || micrCode2.equals("09A") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C"))
					bInvalidCombo = true;
			}

			// Ambiguous Group 11A
			else if (micrCode1.equals("11A"))
			{
				if (micrCode2.equals("11A") || micrCode2.equals("11D") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11B"))
			{
				if (micrCode2.equals("11B") || micrCode2.equals("11D") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11C"))
			{
				if (micrCode2.equals("11C") || micrCode2.equals("11D") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11D"))
			{
				if (micrCode2.equals("11D") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}

			// Ambiguous Group 120
			else if (micrCode1.equals("120"))
			{
				if (micrCode2.equals("120") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("23A") || micrCode2.equals("23B") || micrCode2.equals("23C") || micrCode2.equals("23D")
						|| micrCode2.equals("23E") || micrCode2.equals("23F") || micrCode2.equals("23G") || micrCode2.equals("23H") || micrCode2.equals("240"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13A"))
			{
				if (micrCode2.equals("13A") || micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("120") || micrCode2.equals("13B") || micrCode2
						.equals("13C"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13B"))
			{
				if (micrCode2.equals("13B") || micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D") || micrCode2.equals("120") || micrCode2
						.equals("13A") || micrCode2.equals("13C"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13C"))
			{
				if (micrCode2.equals("13C") || micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D") || micrCode2.equals("120") || micrCode2
						.equals("13A") || micrCode2.equals("13B"))
					bInvalidCombo = true;
			}

			else if (micrCode1.equals("23A"))
			{
				if (micrCode2.equals("23A") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23B"))
			{
				if (micrCode2.equals("23B") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23C"))
			{
				if (micrCode2.equals("23C") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23D"))
			{
				if (micrCode2.equals("23D") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23E"))
			{
				if (micrCode2.equals("23E") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23F"))
			{
				if (micrCode2.equals("23F") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23G"))
			{
				if (micrCode2.equals("23G") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23H"))
			{
				if (micrCode2.equals("23H") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("240"))
			{
				if (micrCode2.equals("240") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}

			// Ambiguity Group 36A
			else if (micrCode1.equals("36A"))
			{
				if (micrCode2.equals("36A") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D"))
					bInvalidCombo = true;
			}
			// Ambiguity Group 36B
			else if (micrCode1.equals("36B"))
			{
				if (micrCode2.equals("36B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D"))
					bInvalidCombo = true;
			}
			return bInvalidCombo;
		}
	}

}
