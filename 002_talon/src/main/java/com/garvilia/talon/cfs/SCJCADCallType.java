/*
 * Fills a combo box with CAD call types read from a JSON list file in the agency's TIMS lists
 * folder. It also keeps per-type details (default priority, message, alarm, send flags and timer
 * minutes for LE, Fire, EMS and Rescue) keyed by the type value. Both constructors store the
 * controller, set the list format and then call SetDynamicList. SetDynamicList rebuilds the shown
 * items, AlternateList and ItemDetailsMap from scratch. The Get methods only read ItemDetailsMap,
 * so they return "", false or 0 for any key the last load did not store.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SCJCADCallType extends ComboBox {
	/**
	 * Keyed by each record's INCIDENTTYPE value; replaced with a new map on every SetDynamicList
	 * call, so entries from an earlier load never survive a reload.
	 */
	private Map ItemDetailsMap = new HashMap(); // Use to hold the additional info for the call type value
	private String ChildKey = "ALL";
	/**
	 * Empty means SetDynamicList uses the logged-in operator's ORI; a non-empty value overrides it
	 * and makes SetDynamicList request that agency's list file first.
	 */
	private String AgencyORI = "";
	private String ListName = "CADIncidentType";
	private TalonClientController ClientController;
	
	public SCJCADCallType(String id, TalonClientController client_controller, int flags, MCTRACE mc) {
		super(id, null, flags, false, "%#<sep>#%", (Boolean)true, mc);
		
		
		// Must be assigned before SetDynamicList runs, because that method reaches every
		// controller, setting and directory through ClientController.
		ClientController = client_controller;
		AgencyORI = "";  // Use local agency ORI
		String list_format = TIMSUITools.GetComboboxListFormat(ListName,client_controller);
		this.SetListFormat(list_format);
		this.SetDynamicList();
	}
	
	public SCJCADCallType(String id, TalonClientController client_controller, int flags, String agency_ori, MCTRACE mc) {
		super(id, null, flags, false, "%#<sep>#%", (Boolean)true, mc);
		
		
		ClientController = client_controller;
		// An empty agency_ori here makes this constructor behave like the one above.
		AgencyORI = agency_ori;
		String list_format = TIMSUITools.GetComboboxListFormat(ListName,client_controller);
		this.SetListFormat(list_format);
		this.SetDynamicList();
	}
	
	/**
	 * Returns "" both when the key was not loaded and when its alarm is unset per
	 * STRUTIL.IsStringSet, so callers cannot tell the two cases apart.
	 */
	public String GetAlarm(String key) {
		String result = "";
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			if (STRUTIL.IsStringSet(item_details.Alarm)) {
				result = item_details.Alarm;
			}
		}
		
		return result;
	}
	
	public String GetDefaultPriority(String key) {
		String result = "";
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			if (STRUTIL.IsStringSet(item_details.DefaultPriority)) {
				result = item_details.DefaultPriority;
			}
		}
		
		return result;
	}
	
	public String GetMessage(String key) {
		String result = "";
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			if (STRUTIL.IsStringSet(item_details.Message)) {
				result = item_details.Message;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false for an unknown key, which looks the same as a type loaded with the flag off;
	 * the other Send getters work the same way.
	 */
	public boolean GetSend_EMSFlag(String key) {
		boolean result = false;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.Send_EMSFlag;
		}
		
		return result;
	}
	
	public boolean GetSend_FireFlag(String key) {
		boolean result = false;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.Send_FireFlag;
		}
		
		return result;
	}
	
	public boolean GetSend_LEFlag(String key) {
		boolean result = false;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.Send_LEFlag;
		}
		
		return result;
	}
	
	public boolean GetSend_RescueFlag(String key) {
		boolean result = false;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.Send_RescueFlag;
		}
		
		return result;
	}
	
	/**
	 * Returns 0 for an unknown key; a loaded type also holds 0 when its timer field was missing,
	 * because 0 is the fallback passed to StrToInt during loading.
	 */
	public int GetTimerMinutes_EMS(String key) {
		int result = 0;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.TimerMinutes_EMS;
		}
		
		return result;
	}
	
	public int GetTimerMinutes_Fire(String key) {
		int result = 0;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.TimerMinutes_Fire;
		}
		
		return result;
	}
	
	public int GetTimerMinutes_LE(String key) {
		int result = 0;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.TimerMinutes_LE;
		}
		
		return result;
	}
	
	public int GetTimerMinutes_Rescue(String key) {
		int result = 0;
		
		ItemDetails item_details = (ItemDetails) ItemDetailsMap.get(key);
		if (item_details!=null) {
			result = item_details.TimerMinutes_Rescue;
		}
		
		return result;
	}
		
	/**
	 * Reloads the list and returns true in every path that returns; a line that fails JSON parsing
	 * is traced and skipped rather than ending the load.
	 */
	public boolean SetDynamicList() {
		boolean result = false;
		MC.Trace("SCJCADCallType.SetDynamicList.");
		
		result = true;
		// All three collections are reset before reading, so a type dropped from the file, or no
		// longer matching the agency, disappears from the box and from the Get methods.
		AlternateList = new HashMap();
		ItemDetailsMap = new HashMap();
		this.removeAllItems();
		HashMap<String, HashMap> list_map = ClientController.GetTIMSController().GetListMap();
		HashMap<String,String> list_info = (HashMap<String,String>)list_map.get(ListName);
		JSONParser parser = new JSONParser();
		String agency_ori = ClientController.GetTIMSController().GetOperator().ORI;
		String operator_state = ClientController.GetTIMSController().GetOperatorState();
		TIMSSettings timssettings = (TIMSSettings)ClientController.GetTIMSController().GetOperator().GetUserSettings();
		
		DIRCMDS program_dir = ClientController.GetTalonEngine().GetProgramDir();
		
		// Only an override ORI triggers the download check; the operator's own agency file is read
		// from disk as it stands.
		if (STRUTIL.IsStringSet(AgencyORI)) {
			agency_ori = AgencyORI;
			ClientController.GetTIMSController().GetFileDownloader().RetrieveTIMSListFileIfNeeded(ListName,agency_ori);
		}
		// The folder is the lists subdirectory plus "/TIMSLists/" plus the ORI; for example,
		// subdirectory "Lists" and ORI "AB123" give "Lists/TIMSLists/AB123".
		DIRCMDS tims_lists_dir = (DIRCMDS)program_dir.GetSubDir(timssettings.GetListsSubDirectory()+"/TIMSLists/"+agency_ori);

		
		// With no entry for ListName in the list map, the box stays empty after removeAllItems,
		// without even the blank item.
		if (list_info!=null) {
			String display_fields = list_info.get("DisplayFields");
			String display_delim = list_info.get("DisplayDelimiter");
			String group_field = list_info.get("GroupField");
			String preitem_field = list_info.get("PreItem");
			String item_value_field = list_info.get("ValueField");
			
			STRUTIL.Split(display_fields, ",");
	    	int num_fields = 0;
	    	// Adds a blank first entry so that no call type has to be selected.
	    	Add("","");
	    	
	    	String listFileName = ListName+".json";
	    	
	    	// A null result (no file) leaves only the blank entry.
	    	String jsonData = tims_lists_dir.ReadFile(listFileName,"UpdateTIMSList");
	    	if (jsonData!=null) {
	    				    		
		    	// The file holds one JSON object per line rather than a single array;
		    	// StringTokenizer skips empty lines between newlines.
		    	StringTokenizer st = new StringTokenizer(jsonData, "\n");
			    
		    	while (st.hasMoreTokens()) {
		    		String lineData = st.nextToken();
		    		
		    		MC.Trace("SCJCADCallType.SetDynamicList listData:"+lineData);
			    	
			    	try {
			    	
			        	// Each line is parsed on its own, so one malformed line costs only that
			        	// record.
			        	Object json_obj = parser.parse(lineData);
			        	if (json_obj!=null) {
				        	JSONObject js_item = (JSONObject)json_obj;
				        			        	
				        	HashMap data_map = new HashMap();
				        	String dataValue = "";
				        	Iterator iter = js_item.keySet().iterator();
					    	while (iter.hasNext()) {
					    		String keyStr = (String)iter.next();
					    		String keyvalue = (String)js_item.get(keyStr);
					    		MC.Trace("SCJCADCallType keyStr:"+keyStr+" keyvalue:"+keyvalue);
					    		if (keyStr.equals(item_value_field)) {
					    			dataValue = keyvalue;
					    		}
					    		data_map.put(keyStr, keyvalue);
					    	}
					    	
					    	String valueORI = STRUTIL.NotNull((String)data_map.get("AGENCYORI"));
					    	// The item value used for the map key and the combo entry is taken
					    	// from INCIDENTTYPE.
					    	dataValue = (String)data_map.get("INCIDENTTYPE");
					    	String displayValue = (String)data_map.get("DESCRIPTION");
					    	String default_priority = (String)data_map.get("DEFAULTPRIORITY");
					    	String incident_message = (String)data_map.get("MESSAGE");
					    	String incident_alarm = (String)data_map.get("ALARM");
					    	boolean activeFlag = STRUTIL.StrToBool((String)data_map.get("ACTIVEFLAG"));
					    	boolean send_LEFlag = STRUTIL.StrToBool((String)data_map.get("SEND_LEFLAG"));
					    	boolean send_FireFlag = STRUTIL.StrToBool((String)data_map.get("SEND_FIREFLAG"));
					    	boolean send_EMSFlag = STRUTIL.StrToBool((String)data_map.get("SEND_EMSFLAG"));
					    	boolean send_RescueFlag = STRUTIL.StrToBool((String)data_map.get("SEND_RESCUEFLAG"));
					    	int timerLE = STRUTIL.StrToInt((String)data_map.get("TIMERMINUTES_LE"),0);
					    	int timerFire = STRUTIL.StrToInt((String)data_map.get("TIMERMINUTES_FIRE"),0);
					    	int timerEMS = STRUTIL.StrToInt((String)data_map.get("TIMERMINUTES_EMS"),0);
					    	int timerRescue = STRUTIL.StrToInt((String)data_map.get("TIMERMINUTES_RESCUE"),0);
					    					    	
					    	// A record with an empty AGENCYORI applies to every agency; otherwise
					    	// it must match the agency ORI ignoring case, so "ab123" matches
					    	// "AB123".
					    	if (valueORI.equals("")||valueORI.equalsIgnoreCase(agency_ori)) {
	
		   						    
					    		   ItemDetails item_details = new ItemDetails();
					    		   item_details.SetDetails(dataValue, default_priority, incident_message, 
					    				   send_LEFlag, send_FireFlag, send_EMSFlag, send_RescueFlag, 
					    				   timerLE, timerFire, timerEMS, timerRescue,incident_alarm);
					    		   
					    		   // Details are stored for inactive types too, so the Get methods
					    		   // still answer for them; a repeated INCIDENTTYPE keeps only the
					    		   // last line's details.
					    		   ItemDetailsMap.put(dataValue, item_details);
					    		   
					    		   MC.Trace("SCJCADCallType.SetDynamicList.  displayValue:"+displayValue+" dataValue:"+dataValue);
					    		   // Active types become selectable entries; inactive ones go only
					    		   // to AlternateList with their description.
					    		   if (activeFlag) {
				    		   
					    		   	if (this.IsHidingValues()) {
					    		   		Add(displayValue, dataValue);
					    		   	} else {
					    		   		// Shows code and description together, for example value
					    		   		// "MVA" and description "Vehicle crash" display as "MVA -
					    		   		// Vehicle crash".
					    		   		Add(dataValue+" - "+displayValue, dataValue);
					    		   	}
					    		   } else {
					    			   AlternateList.put(dataValue, displayValue);
					    		   	}
					    	  
					    	  }
			        	}
			    	} catch (ParseException e) {
			    		MC.Trace("SCJCADCallType.SetDynamicList JSON parsing error:"+e);
			    	  }
		    	}
		    	
	    	}
		}
		
		return result;

	}
	
	/**
	 * Holds one call type's details; filled only through SetDetails during SetDynamicList, and
	 * DataValue repeats the map key it is stored under.
	 */
	private class ItemDetails {
		public String DataValue = null;
		public String Message = null;
		public String Alarm = null;
		public String DefaultPriority = null;
		public boolean Send_LEFlag = false;
		public boolean Send_FireFlag = false;
		public boolean Send_EMSFlag = false;
		public boolean Send_RescueFlag = false;
		public int TimerMinutes_LE = 0;
		public int TimerMinutes_Fire = 0;
		public int TimerMinutes_EMS = 0;
		public int TimerMinutes_Rescue = 0;
		
		public void SetDetails(String key, String priority, String message, boolean send_le, boolean send_fire, boolean send_ems, 
				boolean send_rescue, int timerLE, int timerFire, int timerEMS, int timerRescue, String alarmValue) {
			DataValue = key;
			this.DefaultPriority = priority;
			this.Message = message;
			Send_LEFlag = send_le;
			Send_FireFlag = send_fire;
			Send_EMSFlag = send_ems;
			Send_RescueFlag = send_rescue;
			TimerMinutes_LE = timerLE;
			TimerMinutes_Fire = timerFire;
			TimerMinutes_EMS = timerEMS;
			TimerMinutes_Rescue = timerRescue;
			Alarm = alarmValue;
			
		}
		
	}	
}
