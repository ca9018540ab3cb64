/*
 * Keeps a per-list settings map (value field, display fields, delimiter, group field, pre-item,
 * last-updated stamp, ORI) and uses it to turn line-per-record JSON list files into selectable
 * entries or code-to-display maps, filtered by agency ORI and state. UpdateTIMSLists refreshes
 * those settings and the list files from server transactions, then writes the settings back out as
 * listmap.json. ValidateIncident derives AgencyState from the first two characters of the report's
 * ORI, screens out reports outside the accepted window, and hands the rest to a ValImp.
 * NeedSocietyAsVictim reads AgencyState, so it gives state-specific answers only after
 * ValidateIncident has set it.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.mbridge.client.DSClientTools;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCListI;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.SCJCOMBO;
import com.garvilia.util.swing.SCJFILTERCOMBO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MICRValidator {
    /**
     * Selects which test ValidateIncident uses to decide that a report has a usable ORI; when
     * true, a report marked as another agency's is treated as having none.
     */
    private boolean v2016A = true;
    private MCONTROL MC;
    /**
     * When false, the list directory gets "/TIMSLists/<ORI>" appended; when true, list files sit
     * directly in LocalListsDir and UpdateTIMSLists does its work.
     */
    private boolean RunningOnServer = false;
    private String LocalListsDir;
    private String ORI;
    private String OperatorState;
    /**
     * Set by ValidateIncident to the first two characters of the incident ORI; empty until then,
     * which sends NeedSocietyAsVictim down its non-"MI" branch.
     */
    public String AgencyState = "";
    /**
     * List name to settings; the inner keys used here are DisplayFields, DisplayDelimiter,
     * GroupField, PreItem, ValueField, LastUpdated and ORI.
     */
    private HashMap<String, HashMap<String, String>> ListMap = new HashMap<String, HashMap<String, String>>();
    private AMCLIENT AMClient;

    
    /**
     * One filtered list record held between parsing a list file and adding it to the target list
     * or map.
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
     * Fills the given list from <listName>.json using the settings stored under listName in
     * ListMap, first adding any configured pre-item, then every record whose ORI and STATECODE
     * match this agency. Nothing is added at all when ListMap has no entry for listName. For
     * "IncidentType" the code comes from FILECLASS and the text from DESCRIPTION, whatever the
     * mapped fields say.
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
        String agencyORI = ORI;
        String agencyState = OperatorState;
        String listsDir = LocalListsDir;
        // Off the server, each agency keeps its own copy of the lists under TIMSLists/<ORI>.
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

            // A bare "-" delimiter is widened to " - " so joined display fields read "A - B"
            // rather than "A-B".
            if ((displayDelimiter != null) && (displayDelimiter.equals("-"))) {
                displayDelimiter = " - ";
            }
            
            mc.Trace("LoadMappedListValues. preItem:" + preItem);
            mc.Trace("LoadMappedListValues. displayDelimiter:" + displayDelimiter);
            
            // A pre-item is a fixed first entry; a leading '~' or '|' is a marker that is stripped
            // before the text is used.
            if ((STRUTIL.IsStringSet(preItem))) {
                char c = preItem.charAt(0);
                if (c == '~') {
                    preItem = preItem.substring(1);
                } else if (c == '|') {
                    preItem = preItem.substring(1);
                }

                // The "<BLANK>" and "{Blank}" markers (any case) ask for an empty first entry
                // instead of literal text.
                if (!preItem.equalsIgnoreCase("<BLANK>")
                        && !preItem.equalsIgnoreCase("{Blank}")) {
                    String choiceDelimiter = " - ";
                    String displayValue = preItem;
                    String actualValue = DSClientTools.GetCode(preItem, " - ");

                    // With hideValues, only the text after the code and its " - " separator is
                    // shown; for example, if GetCode returns "A" for "A - Alpha", the start is 1 +
                    // 3 = 4 and the display becomes "Alpha".
                    if (hideValues) {
                        int substringStart = choiceDelimiter.length();
                        // If the code is not shorter than the whole pre-item, the start falls back
                        // to the separator length, 3.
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
                    // Combo lists take a display/code/flag triple, other lists a single text, so
                    // the empty entry is added in the form each kind accepts.
                    if ((list instanceof SCJCOMBO) || (list instanceof SCJFILTERCOMBO)) {
                        list.Add("", "", "Y");
                    } else {
                        list.Add("");
                    }
					mc.Trace("LoadMappedListValues. added blank to list");
                }
            }

            // The file holds one JSON object per line; each line is parsed on its own so one bad
            // line is traced and skipped without losing the rest.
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
                            // Every value in a record is cast to String, so records must hold only
                            // string values; the field named by ValueField also becomes the
                            // entry's code.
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
                            // Display fields are joined in the order DisplayFields lists them,
                            // with the configured delimiter or a single space when the delimiter
                            // is blank; e.g. fields "CODE,DESC" with " - " give "X - Example".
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

                            // Records without ACTIVEFLAG count as active ("Y").
                            if (activeFlag == null) {
                                activeFlag = "Y";
                            }

                            String groupValue = "";
                            // A missing GroupField setting or a record lacking that field both
                            // leave the group empty rather than null.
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

            // Items are added in file order; only combo lists receive the active flag, and only
            // when it is non-blank.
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
     * Builds a code-to-display map from the same list file and filters as the public loader,
     * optionally using GROUPTYPE as the display text, and merges the result into map when one is
     * given. Codes repeated across records keep the display of the last matching record. Returns
     * the new map, empty when listName has no settings or no file.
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

                            // The micrOnly branch runs after this, so with both flags set the
                            // DESCRIPTION field wins over GROUPTYPE.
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

                m.put(listItem.CodeValue, listItem.DspValue);
            }
        } else {
			mc.Trace("LoadMappedListValues listInfo null");
		}

        // The caller's map receives every entry, overwriting any existing values for the same
        // codes; the returned map holds only this list's entries.
        if (map != null) {
            map.putAll(m);
        }
        return m;
    }
    
    /**
     * Reports whether the given offense code needs society added as a victim. With AgencyState
     * "MI" the code is read as a number and checked against a fixed set, and text that is not a
     * number becomes -1 and gets false. Any other state checks an exact, case-sensitive match
     * against a fixed set of text codes.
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
            // The initial capacity of 18 is only a sizing hint; the list ends up holding 20 codes.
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
     * Returns an empty result when the report has no usable ORI, an invalid result when the report
     * date is too old and not an accepted window record, and otherwise the ValImp validation
     * result tagged with its window flags. The ORI must have at least two characters, since its
     * first two become AgencyState.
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
        
        // Set here before validation runs so NeedSocietyAsVictim and later calls see this report's
        // state.
        AgencyState = report.GetIncident().ORI.substring(0,2);
        
        MC.Trace("Agency State is: "+AgencyState);
        
        // The report date drives the age check; FromDate stands in when ReportDate is not set.
        DATE dateReported = null;
        if (STRUTIL.IsStringSet(report.GetIncident().ReportDate)) {
            dateReported = new DATE(report.GetIncident().ReportDate);
        }
        else {
            dateReported = new DATE(report.GetIncident().FromDate);
        }
        
        DATE dateToday = new DATE(new Date());
        // Agencies whose state is "MI" skip the window logic, so their older reports still go on
        // to full validation.
        boolean bWindowRecordsSupported = AgencyState.equals("MI") ? false : true;
        boolean bIsValidWindow = false;
        boolean bIsWindowRecord = false;
        if (bWindowRecordsSupported) { 
            bIsValidWindow = IsValidWindowRecord(report, dateReported);
            // A report counts as a window record when its year is before last year; for a current
            // year Y, Y-1 passes and Y-2 is a window record.
            bIsWindowRecord = dateReported.GetYear() < (dateToday.GetYear() - 1);
        }
        
        // Old reports for states with window support are rejected unless IsValidWindowRecord
        // accepted them; the window flag still goes back to the caller.
        if ((dateReported.GetYear() < (dateToday.GetYear() - 1)) && !bIsValidWindow && bWindowRecordsSupported) {
            MC.Trace("Report Date is in the past and this is not a valid window record.  Returning a blank validator result!");
            
            MICRValidatorResult result = new MICRValidatorResult(MC); 
            result.SetIsValid(false);
            result.SetIsWindowRecord(bIsWindowRecord);
            return result;            
        }
        
        MICRValidatorResult result = v.DoValidation(report);
        result.SetIsWindowRecord(bIsWindowRecord);
        result.SetValidWindowRecord(bIsValidWindow);
        
        return result;
    }

    /**
     * Asks the server for one list's data newer than mapDBUpdatedStr and saves it as
     * <listName>.json in the given directory. The request is one "~"-separated string: CIDDB,
     * GetTIMSListData, ORI, personnel ID, timestamp, list name. The local file is left as it is
     * when the response is null, "CURRENT" or "NOT DEFINED", ignoring case.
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
     * On the server only, fetches the current list definitions, merges them into ListMap,
     * downloads any list whose local copy is missing, older, marked differently with "EMPTY" or
     * built for another ORI, and rewrites listmap.json from the whole ListMap. Each definition
     * line is parsed on its own, so a bad line is traced and skipped.
     */
    private void UpdateTIMSLists() {
        if (RunningOnServer) {
            LoadListMap();
            String fName = "UpdateTIMSLists";
            MC.Trace(fName);
            long start = BASUTIL.GetCurTimeMS();

            JSONParser parser = new JSONParser();

            // The value -1 is sent as the personnel ID in both the name request and every list
            // download made here.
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
            if (STRUTIL.IsStringSet(response, true)) {
                StringTokenizer nameTokens = new StringTokenizer(response,
                        "\n");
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

                            // DisplayDelimiter must be present in every definition; it is
                            // normalized the same way the loaders do before being stored.
                            if (displayDelimiter.equals("-")) {
                                displayDelimiter = " - ";
                            }

                            MC.Trace("listName:"+listName+" localListInfo:"+localListInfo);
                            if (localListInfo == null) {
                                localListInfo = new HashMap<String, String>();
                                // Something is new so we need to do a
                                // download
                            } else {
                                localUpdatedStr = (String) localListInfo
                                        .get("LastUpdated");
                                localORI = (String) localListInfo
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

                            // A change of ORI clears both stamps, so the local check cannot match
                            // and the download is requested with no since-timestamp.
                            if (!localORI.equalsIgnoreCase(ORI)) {
                                MC.Trace("UpdateTIMSLists. ori changed - clearing lastUpdatedStr");
                                // The ORI changed - clear the date so we
                                // get latest version from server
                                lastUpdatedStr = "";
                                localUpdatedStr = "";
                            }

                            // When the server sends no stamp, the stored LastUpdated becomes the
                            // current time so the next comparison has a value.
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

                            // The definition is stored before any download so the map written to
                            // listmap.json reflects the server's settings even if no file changed.
                            ListMap.put(listName, localListInfo);
                            MC.Trace("listName:"+listName+" lastUpdatedStr:"+lastUpdatedStr+" localUpdatedStr:"+localUpdatedStr);
                            
                            // Now do compare from server to local
                            boolean doDownload = false;
                            Timestamp lastUpdated = null;
                            Timestamp localUpdated = null;
                            
                            // "EMPTY" is a marker, not a timestamp; when either side has it, a
                            // download happens only if the two strings differ, ignoring case.
                            if ((lastUpdatedStr.equals("EMPTY")) || (localUpdatedStr.equals("EMPTY"))) {
                                if (!lastUpdatedStr.equalsIgnoreCase(localUpdatedStr)) {
                                    doDownload = true;
                                }
                            }
                            else {
                                // Other non-blank stamps must be in Timestamp.valueOf format
                                // (yyyy-mm-dd hh:mm:ss[.f...]) or an IllegalArgumentException ends
                                // the whole refresh.
                                if (STRUTIL.IsStringSet(lastUpdatedStr)) {
                                    lastUpdated = Timestamp.valueOf(lastUpdatedStr);
                                }
                                if (STRUTIL.IsStringSet(localUpdatedStr)) {
                                    localUpdated = Timestamp.valueOf(localUpdatedStr);
                                }
                                
                                // A download is needed when either stamp is missing, the local
                                // copy is older than the server's, or the ORI differs.
                                if ((localUpdated == null)
                                        || (lastUpdated == null)
                                        || (localUpdated.before(lastUpdated))
                                        || (!localORI.equalsIgnoreCase(ORI))) {
                                    doDownload = true;
                                }
                            }
                            
                            if (doDownload) {
                                // The local stamp is passed so the server can compare it with its
                                // own copy; it has already been cleared when the ORI changed.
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
            // Each entry becomes one JSON object per line with ListName plus every stored setting,
            // the same one-object-per-line layout the list files use.
            while (it.hasNext()) {
                String listName = (String) it.next();
                HashMap<String, String> listInfo = ListMap.get(listName);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ListName", listName);
                Iterator it2 = listInfo.keySet().iterator();
                while (it2.hasNext()) {
                    String fieldName = (String) it2.next();
                    String value = (String) listInfo.get(fieldName);
                    jsonObj.put(fieldName, value);
                }
                mapBuf.append(jsonObj.toString() + "\n");
            }
            // This write replaces listmap.json in full each run, including lists the server no
            // longer returned but ListMap still holds.
            localListsDir.WriteFile("listmap.json", mapBuf.toString(),
                    "UpdateTIMSLists");
            MC.Trace(fName + ": Completed in ("
                    + BASUTIL.GetTimeDiff(start) + ") ms.");
        }
    }

    public class FieldRules {

        private String[] Rules;
        private Vector[] FieldValidValues;

        public FieldRules() {
        }
    }
}
