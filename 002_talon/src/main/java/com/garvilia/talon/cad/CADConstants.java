/*
 * Gathers the fixed strings, flags and numbers that the CAD and CFS features share. All of them
 * are public static final fields, so the class carries no changing state, needs no instance and
 * has no call order. Settings come in pairs: an Ini_ or SX_ key names a setting and, for most
 * keys, a Default_Ini_ or Default_SX_ field of matching type gives its fallback value. X_ fields
 * hold XML tag names, most built by putting X_CTC_CAD_PREFIX in front of a bare name.
 * XMLObjectConversionTable ties each bare name to its tag and to one of the CONV_ entry types.
 */
package com.garvilia.talon.cad;

/**
 * This class stores constants common to _all_ CAD functions.
 */

public class CADConstants
{
	// Ini File Constants
	public static final String Ini_CADServerClass = "CADServerClass";
	/**
	 * Fully qualified class name used as the value for the Ini_CADServerClass key declared just
	 * above. Because it is only a string, nothing checks at compile time that such a class exists,
	 * so a renamed or moved class must be updated here by hand.
	 */
	public static final String Default_Ini_CADServerClass = "com.garvilia.talon.server.CADSERVERHANDLERMBEE";	
	/**
	 * Key for the local interface class. Its default, Default_Ini_LocalInterfaceClass, is null,
	 * unlike the other Default_Ini_ strings, which each hold a file or class name.
	 */
	public static final String Ini_LocalInterfaceClass = "CADLocalInterfaceClass";
	/**
	 * The value "CADLocal" is also the start of the key string on the line above, so a text search
	 * or startsWith test on this prefix matches that key as well.
	 */
	public static final String Ini_LocalInterfaceSectionPrefix = "CADLocal";
	/**
	 * The only Default_Ini_ string that is null. Code that reads it must treat null as a real
	 * value, since calling a String method on it throws NullPointerException.
	 */
	public static final String Default_Ini_LocalInterfaceClass = null;
	public static final String Ini_CAD_Folder_Definition = "CADFolderDef";
	/**
	 * Like the other file defaults here, this is a bare file name with no folder, so the folder it
	 * is found in is set wherever the file is loaded.
	 */
	public static final String Default_Ini_CAD_Folder_Definition = "folderdef.xml";
	/**
	 * The four nav panel keys run Calls, Incidents, Reports, UnitStatus, and the four
	 * Default_Ini_CAD_NavPanel_ fields keep that same order, so each key lines up with the default
	 * in the same position.
	 */
	public static final String Ini_CAD_NavPanel_Filename_Calls = "CADNavPanelFileCalls";
	public static final String Ini_CAD_NavPanel_Filename_Incidents = "CADNavPanelFileIncidents";
	public static final String Ini_CAD_NavPanel_Filename_Reports = "CADNavPanelFileReports";
	public static final String Ini_CAD_NavPanel_Filename_UnitStatus = "CADNavPanelFileUnitStatus";
	public static final String Default_Ini_CAD_NavPanel_Filename_Calls = "navbuttons_calls.xml";
	/**
	 * Default for the Incidents key. The file name uses the singular "incident" while the key says
	 * "Incidents", and the report default likewise says "report".
	 */
	public static final String Default_Ini_CAD_NavPanel_Filename_Incidents = "navbuttons_incident.xml";
	public static final String Default_Ini_CAD_NavPanel_Filename_Reports = "navbuttons_report.xml";
	public static final String Default_Ini_CAD_NavPanel_Filename_UnitStatus = "navbuttons_unitstatus.xml";
	/**
	 * Five CAD table keys come first and three CFS keys follow, each matched in the same order by
	 * a Default_Ini_TableDefinition_ file. The CFS set has no incident or report table key.
	 */
	public static final String Ini_TableDefinition_Calls_Assigned = "CADTableAssignedCalls";
	public static final String Ini_TableDefinition_Calls_Pending = "CADTablePendingCalls";
	public static final String Ini_TableDefinition_Incidents = "CADTableIncidents";
	public static final String Ini_TableDefinition_Reports = "CADTableReports";
	public static final String Ini_TableDefinition_UnitStatus = "CADTableUnitStatus";
	/**
	 * CFS keys begin with "CFS" instead of "CAD", so the CFS and CAD assigned-calls tables are set
	 * independently and can name different files.
	 */
	public static final String Ini_TableDefinition_CFS_Calls_Assigned = "CFSTableAssignedCalls";
	public static final String Ini_TableDefinition_CFS_Calls_Pending = "CFSTablePendingCalls";
	public static final String Ini_TableDefinition_CFS_UnitStatus = "CFSTableUnitStatus";
	/**
	 * Default table files all take the form "jtable_" plus a name plus ".xml". For example, the
	 * assigned-calls default is "jtable_assignedcalls.xml", and the CFS one inserts "cfs_" to give
	 * "jtable_cfs_assignedcalls.xml".
	 */
	public static final String Default_Ini_TableDefinition_Calls_Assigned = "jtable_assignedcalls.xml";
	public static final String Default_Ini_TableDefinition_Calls_Pending = "jtable_pendingcalls.xml";
	public static final String Default_Ini_TableDefinition_Incidents = "jtable_incident.xml";
	public static final String Default_Ini_TableDefinition_Reports = "jtable_report.xml";
	public static final String Default_Ini_TableDefinition_UnitStatus = "jtable_unitstatus.xml";
	public static final String Default_Ini_TableDefinition_CFS_Calls_Assigned = "jtable_cfs_assignedcalls.xml";
	public static final String Default_Ini_TableDefinition_CFS_Calls_Pending = "jtable_cfs_pendingcalls.xml";
	public static final String Default_Ini_TableDefinition_CFS_UnitStatus = "jtable_cfs_unitstatus.xml";	
	public static final String Ini_LogonForm = "CADLogonForm";
	public static final String Default_Ini_LogonForm = "logon.xml";
	public static final String Ini_AddressVerifyForm = "CADAddressVerifyForm";
	public static final String Default_Ini_AddressVerifyForm = "addressverify.xml";
	/**
	 * This key has no matching Default_Ini_ field in this class.
	 */
	public static final String Ini_Max_Logon_Attempts = "CADMaxLogonAttempts";
	/**
	 * Three boolean keys whose defaults sit in the ini default values group below rather than
	 * beside them: perform logon is true, CFS auto logon is false and CFS logon class is false.
	 */
	public static final String Ini_PerformLogon = "CADPerformLogon";
	public static final String Ini_AutoCFSLogon = "CFSAutoLogon";
	public static final String Ini_UseCFSLogonClass = "UseCFSLogonClass";
	public static final String Ini_Form_ClearIncident = "CADClearIncidentForm";
	public static final String Default_Ini_Form_ClearIncident = "cadclearincident.xml";
	/**
	 * Neither this key nor the two incident-update keys after the seconds key has a default in
	 * this class. The auto-clear seconds key does have one, Default_Ini_AutoClearCADStatusSecs.
	 */
	public static final String Ini_DisplayDialogWhenCADStatusChanges = "CADDisplayDialogWhenStatusChanges";
	/**
	 * Its default is the int 10, declared with the other ini defaults rather than next to this
	 * key.
	 */
	public static final String Ini_AutoClearCADStatusSecs = "CADAutoClearStatusSecs";
	/**
	 * The key string equals the field name with "Ini_" removed, and the same holds for the key
	 * below. That lets a long key be found by searching either the code or a settings file for the
	 * same text.
	 */
	public static final String Ini_CADConcatenateUpdatedIncidentCommentsWhenStartsWithPlus = "CADConcatenateUpdatedIncidentCommentsWhenStartsWithPlus";
	public static final String Ini_CADUpdateExistingRecordOnIncidentUpdateInsteadOfReplace = "CADUpdateExistingRecordOnIncidentUpdateInsteadOfReplace";
	
	// User specific settings (AppData = user preferences)
	public static final String AppData_AllowCurrentIncidentDeletion = "CADAllowCurrentIncidentDeletion";
	/**
	 * AppData keys name per-user preferences rather than ini settings. None of them has a default
	 * declared in this class.
	 */
	public static final String AppData_ConfirmIncidentDeletion = "CADConfirmIncidentDeletion";
	/**
	 * Unlike its neighbours, this is a prefix ending in an underscore, not a full key, so a key
	 * built from it reads "CADLogon_" followed by whatever is appended.
	 */
	public static final String AppData_LogonInfo_Prefix = "CADLogon_";
	/**
	 * The key strings are shorter than the field names: "CADPopupIncidents" for received and
	 * "CADPopupIncidentChanges" for changed. Settings files must use these values, not the field
	 * names.
	 */
	public static final String AppData_PopupIncidentsWhenReceived = "CADPopupIncidents";
	public static final String AppData_PopupIncidentsWhenChanged = "CADPopupIncidentChanges";

	// ini default values
	public static final boolean Default_Ini_PerformLogon = true;
	/**
	 * This default and its neighbours match Ini_PerformLogon, Ini_AutoCFSLogon and
	 * Ini_UseCFSLogonClass, in the order those keys are declared.
	 */
	public static final boolean Default_Ini_AutoCFSLogon = false;
	public static final boolean Default_Ini_UseCFSLogonClass = false;
	/**
	 * The only int in this group; it pairs with Ini_AutoClearCADStatusSecs.
	 */
	public static final int Default_Ini_AutoClearCADStatusSecs = 10;

	// unit status code attributes
	public static final String RESOURCE_STATUS_AVAILABLE = "1";
	/**
	 * Resource status codes are the strings "1" to "5". Because they are strings, String.equals
	 * treats "02" and "2" as different values.
	 */
	public static final String RESOURCE_STATUS_DISPATCHED = "2";
	public static final String RESOURCE_STATUS_ENROUTE = "3";
	public static final String RESOURCE_STATUS_ONSCENE = "4";
	public static final String RESOURCE_STATUS_CLEARED = "5";
	
	// Incident Status Codes
	public static final String STATUS_PENDING = "3";//Pending
	/**
	 * Incident status codes reuse digit strings that mean something else as resource codes. "3" is
	 * Pending here but en route for a resource, and "5" is Closed here but cleared for a resource,
	 * so a code only has meaning together with the kind of record it came from.
	 */
	public static final String STATUS_CLOSED = "5";//Closed
	/**
	 * "7" has no resource status counterpart. The incident codes are 3, 5 and 7, not a contiguous
	 * run, so a loop over "1" to "n" would not list them.
	 */
	public static final String STATUS_ASSIGNED = "7";//Assigned
	
	// Unit Status Codes
	public static final String BTN_AVAILABLE = "1";
	/**
	 * BTN_ codes hold the same values as the RESOURCE_STATUS_ codes; for example, BTN_DISPATCH and
	 * RESOURCE_STATUS_DISPATCHED are both "2". They are separate fields, so changing one set does
	 * not change the other.
	 */
	public static final String BTN_DISPATCH = "2";
	public static final String BTN_ENROUTE = "3";
	public static final String BTN_ONSCENE = "4";
	public static final String BTN_CLEARED = "5";
	
	// Resource type codes
	public static final String RESOURCE_TYPE_LE = "1"; 
	/**
	 * Resource type codes also start at "1" and so share values with the status codes: "2" is FIRE
	 * as a type but dispatched as a resource status.
	 */
	public static final String RESOURCE_TYPE_FIRE = "2";
	public static final String RESOURCE_TYPE_EMS = "3";
	public static final String RESOURCE_TYPE_RESCUE = "4";
	
	/**
	 * Folder IDs for incidents and reports, both beginning "F_CAD_".
	 */
	public static final String Folder_CAD_Folder_ID_Incident = "F_CAD_Incident";
	public static final String Folder_CAD_Folder_ID_Report = "F_CAD_Report";
	/**
	 * The array repeats the two folder ID literals instead of referring to the fields above, so a
	 * change to either folder ID must be made in both places to keep them equal. The order is
	 * incident, then report.
	 */
	public static final String[] CAD_Folders = new String[] { "F_CAD_Incident", "F_CAD_Report" };
	
	// Origins
	public static final String Origin_CAD_Prefix = "CAD ";
	/**
	 * Built from Origin_CAD_Prefix, which ends in a space, so the value is "CAD Incident". The
	 * report and unit status origins give "CAD Report" and "CAD Unit Status".
	 */
	public static final String Origin_CAD_Incident = Origin_CAD_Prefix + "Incident";
	public static final String Origin_CAD_Report = Origin_CAD_Prefix + "Report";
	public static final String Origin_CAD_UnitStatus = Origin_CAD_Prefix + "Unit Status";
	
	// Updates for Update Behaviors
	public static final String Update_CAD_Incident = "Update";
	
	// Source for Choice List
	public static final String Source_CAD_ChoiceList = "CAD Choice List";

	// LOCAL SETTINGS CONSTANTS
	public static final String Filename_CAD_Local_Settings = "cadlocalsettings.xml";
	/**
	 * Element and attribute names for the local settings file "cadlocalsettings.xml". Field names
	 * containing ATTR hold attribute names, and the rest hold element names.
	 */
	public static final String LocalSetting_X_ATTR_Class = "Class";
	public static final String LocalSetting_X_CustomClass = "CustomClass";
	/**
	 * KeepAlive and WaitForTalonReady are tied to the CustomClass element only by their field
	 * names. The strings themselves carry no nesting.
	 */
	public static final String LocalSetting_X_CustomClass_ATTR_KeepAlive = "KeepAlive";
	public static final String LocalSetting_X_CustomClass_ATTR_WaitForTalonReady = "WaitForTalonReady";
	/**
	 * "INISettings" is written with an upper-case "INI", unlike the "Ini" in field names
	 * elsewhere. XML names are case-sensitive, so the file must match this exact spelling.
	 */
	public static final String LocalSetting_X_INISettings = "INISettings";
	public static final String LocalSetting_X_UnitStatusFilter = "UnitStatusFilter";
	public static final String LocalSetting_X_UnitStatusMulticastReceiver = "UnitStatusMulticastReceiver";

	/**
	 * Fixed mail ID string; the leading "$" is part of the value.
	 */
	public static final String MailID_All_CAD_Users = "$AllCADUsers";
	
	/**
	 * Button file base names all begin with "sy_" and carry no extension.
	 */
	public static final String File_CAD_Btn_StateMessages = "sy_law";
	public static final String File_CAD_Btn_CADMessages = "sy_cad";
	public static final String File_CAD_Btn_CADReports = "sy_report";
	public static final String File_CAD_Btn_TrafficStop = "sy_tstop";
	public static final String File_CAD_Btn_CADUnitStatus = "sy_ustat";
	public static final String File_CAD_Btn_Available = "sy_avail";
	/**
	 * These unit status buttons correspond by name to the eight Status_ texts further down, such
	 * as En Route and At Jail. No code in this class links the two sets, so they must be kept in
	 * step by hand.
	 */
	public static final String File_CAD_Btn_EnRoute = "sy_enroute";
	public static final String File_CAD_Btn_EnRouteJail = "sy_enroutejail";
	public static final String File_CAD_Btn_AtJail = "sy_atjail";
	public static final String File_CAD_Btn_AtScene = "sy_atscene";
	public static final String File_CAD_Btn_AtSceneAvailable = "sy_atsceneavail";
	public static final String File_CAD_Btn_Ok = "sy_ok";
	public static final String File_CAD_Btn_CloseCall = "sy_closecall";
	public static final String File_CAD_Btn_Emergency = "sy_emergency";
	public static final String File_CAD_Btn_ReportWriting = "sy_reportwriting";
	
	/**
	 * The key string ends in "NumChars", and its int default of 20 is a count of characters.
	 */
	public static final String Ini_CAD_StatusLabelWidth = "CADStatusLabelWidthNumChars";
	public static final int Default_Ini_CAD_StatusLabelWidth = 20;
	
	// Permissions
	public static final String PX_CFSResourceHistoryEdit = "CFSResourceHistoryEdit";
	/**
	 * Each permission ID is followed by a Desc_ field holding its readable text, so adding a
	 * permission means adding both fields.
	 */
	public static final String Desc_PX_CFSResourceHistoryEdit = "Edit times in CFS Resource History records";
	public static final String PX_DeleteCFSResources = "DeleteCFSResources";
	public static final String Desc_PX_DeleteCFSResources = "Delete CFS Resources";
	public static final String PX_EditCFSResourceBaseInfo = "EditCFSResourceBaseInfo";
	public static final String Desc_PX_EditCFSResourceBaseInfo = "Edit Basic CFS Resource Data";

	// Report Names
	public static final String Report_ActiveCalls = "Active Calls";
	/**
	 * Report names mix two styles: upper-case codes with no spaces, such as "AREASTAT" and
	 * "INCLIST", and spaced titles, such as "Active Calls". Copy a value exactly rather than
	 * deriving it from the field name.
	 */
	public static final String Report_AreaStat = "AREASTAT";
	public static final String Report_CallsLog = "Calls Log";
	public static final String Report_CurrentIncident = "Current Incident";
	public static final String Report_HotSheet = "Hot Sheet";
	public static final String Report_IncidentRecall = "Incident Recall";
	public static final String Report_IncList = "INCLIST";
	public static final String Report_MDTList = "MDT List";
	public static final String Report_NWSCHAT = "NWS Chat";
	public static final String Report_QueryIncident = "Query Incident";
	public static final String Report_RequestReportNumber = "Request Report Number";
	public static final String Report_UnitLog = "Unit Log";
	public static final String Report_UnitStatus = "Unit Status";
	public static final String Report_UnitStatusByAgency = "Unit Status by Agency";
	public static final String Report_UnitStatusLogOrInfo = "Unit Status Log or Info";
	public static final String Report_UnitStatusText = "Unit Status Text";
	/**
	 * The list is alphabetical by field name up to Unit Status Text. These last three come after
	 * it.
	 */
	public static final String Report_CallWaiting = "Call Waiting";
	public static final String Report_IncidentRefresh = "Incident Refresh";
	public static final String Report_IncidentSummary = "Incident Summary";
	
	// Settings
	public static final String X_Settings = "Settings";
	
	/**
	 * Each SX_ key string equals its field name without "SX_"; for example, SX_CFSCallSectionOrder
	 * is "CFSCallSectionOrder". Most have a Default_SX_ field below of matching type.
	 */
	public static final String SX_CFSCallSectionOrder = "CFSCallSectionOrder";
	public static final String SX_CFSIncludeCallerDetails = "CFSIncludeCallerDetails";
	public static final String SX_CFSIncludeCallerAddress = "CFSIncludeCallerAddress";
	public static final String SX_CFSIncludeVictimDetails = "CFSIncludeVictimDetails";
	public static final String SX_CFSIncludeVictimAddress = "CFSIncludeVictimAddress";
	public static final String SX_CFSIncludePersonDetails = "CFSIncludePersonDetails";
	public static final String SX_CFSIncludePersonAddress = "CFSIncludePersonAddress";
	/**
	 * SX_CFSIncludeResourceHistory and SX_CFSResourceIncludeHistory, further down, are two
	 * distinct keys with the same words in a different order. Both default to true, but a value
	 * stored under one is not found by a lookup on the other.
	 */
	public static final String SX_CFSIncludeResourceHistory = "CFSIncludeResourceHistory";
	/**
	 * This key has no Default_SX_ field. Neither do the two TIMS county and city/township keys or
	 * SX_CFSValidAgencyCodes.
	 */
	public static final String SX_CFSTrafficStopCode = "CFSTrafficStopCode";
	public static final String SX_CFSDispatchPosition = "CFSDispatchPosition";
	public static final String SX_CFSDistrictLabel = "CFSDistrictLabel";
	public static final String SX_CFSDefaultCallSource = "CFSDefaultCallSource";
	public static final String SX_CFSDefaultMDCCallSource = "CFSDefaultMDCCallSource";
	public static final String SX_CFSDefaultRole = "CFSDefaultRole";
	public static final String SX_CFSAlwaysClearComments = "CFSAlwaysClearComments";
	/**
	 * Of the four keys beginning "CFSGenerateTIMS", only this one and the TimeAsCallTime key have
	 * defaults: true and false.
	 */
	public static final String SX_CFSGenerateTIMSIncident = "CFSGenerateTIMSIncident";
	public static final String SX_CFSGenerateTIMSCounty = "CFSGenerateTIMSCounty";
	public static final String SX_CFSGenerateTIMSCityTwp = "CFSGenerateTIMSCityTwp";
	public static final String SX_CFSSelectCityTwp = "CFSSelectCityTwp";
	public static final String SX_CFSAddCADPersonToNames = "CFSAddCADPersonToNames";
	public static final String SX_CFSUpdateCallOfficer = "CFSUpdateCallOfficer";
	public static final String SX_CFSGenerateTIMSTimeAsCallTime = "CFSGenerateTIMSTimeAsCallTime";
	public static final String SX_CFSPersonFieldOrder = "CFSPersonFieldOrder";
	public static final String SX_CFSPersonNameOrder = "CFSPersonNameOrder";
	public static final String SX_CFSCallLocationCityFirst = "CFSCallLocationCityFirst";
	public static final String SX_CFSResourceIncludeHistory = "CFSResourceIncludeHistory";
	public static final String SX_CFSTimerDefaultAlarmFile = "CFSTimerDefaultAlarmFile";
	public static final String SX_CFSTimerFrequency = "CFSTimerFrequency";
	public static final String SX_CFSTimerStopExpiredOnDlgOpen = "CFSTimerStopExpiredOnDlgOpen";
	public static final String SX_CFSValidAgencyCodes = "CFSValidAgencyCodes";
	/**
	 * The only SX_ key whose value does not begin with "CFS".
	 */
	public static final String SX_UseIncidentNumberForCFS = "UseIncidentNumberForCFS";
	
	// CFS DEFAULTS
	public static final boolean Default_SX_CFSAlwaysClearComments = false;
	/**
	 * Each boolean default is named Default_ plus its key field's name, which is how a default is
	 * matched to its key.
	 */
	public static final boolean Default_SX_CFSUpdateCallOfficer = false;
	public static final boolean Default_SX_CFSGenerateTIMSIncident = true;
	public static final boolean Default_SX_CFSSelectCityTwp = false;
	/**
	 * The seven CFSInclude defaults (caller, person and victim details and addresses, plus
	 * resource history) are all true.
	 */
	public static final boolean Default_SX_CFSIncludeCallerDetails = true;
	public static final boolean Default_SX_CFSIncludeCallerAddress = true;
	public static final boolean Default_SX_CFSIncludePersonDetails = true;
	public static final boolean Default_SX_CFSIncludePersonAddress = true;
	public static final boolean Default_SX_CFSIncludeVictimDetails = true;
	public static final boolean Default_SX_CFSIncludeVictimAddress = true;
	public static final boolean Default_SX_CFSIncludeResourceHistory = true;
	public static final boolean Default_SX_CFSResourceIncludeHistory = true;
	public static final boolean Default_SX_CFSAddCADPersonToNames = false;
	public static final boolean Default_SX_CFSTimerStopExpiredOnDlgOpen = false;
	public static final boolean Default_SX_CFSGenerateTIMSTimeAsCallTime = false;
	public static final boolean Default_SX_UseIncidentNumberForCFS = false;
	public static final boolean Default_SX_CFSCallLocationCityFirst = false;
	/**
	 * The int 0, the only int among the SX defaults.
	 */
	public static final int Default_SX_CFSTimerFrequency = 0;

	/**
	 * A comma-separated list with no spaces. Splitting it on "," gives four tokens: "notes",
	 * "type", "location", "person". An edited value with spaces after the commas would give tokens
	 * with a leading space unless they are trimmed.
	 */
	public static final String Default_SX_CFSCallSectionOrder = "notes,type,location,person";
	public static final String Default_SX_CFSDispatchPosition = "";
	/**
	 * The label text "District", not a key.
	 */
	public static final String Default_SX_CFSDistrictLabel = "District";
	/**
	 * "911" and "MDC" are String defaults for the two call source keys, so "911" is kept as text,
	 * not a number.
	 */
	public static final String Default_SX_CFSDefaultCallSource = "911";
	public static final String Default_SX_CFSDefaultMDCCallSource = "MDC";
	public static final String Default_SX_CFSDefaultRole = "Caller";
	/**
	 * Two-token list, "phone" then "name", in the same comma format as the section order.
	 */
	public static final String Default_SX_CFSPersonFieldOrder = "phone,name";
	/**
	 * Four-token list of name parts: first, middle, last, suffix.
	 */
	public static final String Default_SX_CFSPersonNameOrder = "first,middle,last,suffix";
	public static final String Default_SX_CFSTimerDefaultAlarmFile = "";	
	
	/**
	 * Sound event names all begin with "CAD " as literal text. They do not use Origin_CAD_Prefix,
	 * so changing that prefix leaves these unchanged.
	 */
	public static final String Sound_Evt_OfficerNeedsAssistance = "CAD Officer Needs Assistance";
	public static final String Sound_Evt_IncidentDispatchReceived = "CAD Incident Received";
	public static final String Sound_Evt_IncidentUpdateReceived = "CAD Incident Updated";
	public static final String Sound_Evt_StatusScreenUpdated = "CAD Status Screen Updated";
	
	// Unit Statuses
	public static final String Status_EnRoute = "En Route";
	/**
	 * Status texts are words with spaces and mixed case, such as "At Scene Available", with "OK"
	 * fully upper-case. They are separate from the numeric status codes above.
	 */
	public static final String Status_EnRouteJail = "En Route Jail";
	public static final String Status_AtJail = "At Jail";
	public static final String Status_AtScene = "At Scene";
	public static final String Status_AtSceneAvail = "At Scene Available";
	public static final String Status_Available = "Available";
	public static final String Status_OK = "OK";
	public static final String Status_ReportWriting = "Report Writing";
	
	// Ctc Mail Constants
	public static final String X_CTC_CAD_PREFIX = "c";
	/**
	 * X_CTC_CAD_PREFIX is "c", so this tag is "cEvent" and X_CAD_Fields is "cFields". The two ATTR
	 * names between them carry no prefix.
	 */
	public static final String X_CAD_Event = X_CTC_CAD_PREFIX + "Event";
	public static final String X_CAD_ATTR_EventClassName = "ClassName";
	public static final String X_CAD_ATTR_FieldType = "FieldType";
	public static final String X_CAD_Fields = X_CTC_CAD_PREFIX + "Fields";
	public static final String X_CallerAlternatePhone = X_CTC_CAD_PREFIX + "CallerAlternatePhone";
	public static final String X_ActiveIncAgency = X_CTC_CAD_PREFIX + "ActiveIncAgency";
	public static final String X_ActiveIncDist = X_CTC_CAD_PREFIX + "ActiveIncDist";
	public static final String x_AdditionalData = X_CTC_CAD_PREFIX + "AdditionalData";
	public static final String X_Address = X_CTC_CAD_PREFIX + "Address";
	/**
	 * Built from X_Address rather than from the prefix directly, giving "cAddressDescription". Its
	 * table row uses the bare name "Address_Description" with an underscore, so a bare name is not
	 * always the tag minus "c".
	 */
	public static final String X_Address_Description = X_Address + "Description";
	public static final String X_Agency = X_CTC_CAD_PREFIX + "Agency";
	public static final String X_Agency2 = X_CTC_CAD_PREFIX + "Agency2";
	public static final String X_Agency3 = X_CTC_CAD_PREFIX + "Agency3";
	public static final String X_Apartment = X_CTC_CAD_PREFIX + "Apartment";
	public static final String X_AssistDeviceId = X_CTC_CAD_PREFIX + "AssistDeviceId";
	public static final String X_AuthData = X_CTC_CAD_PREFIX + "AuthData";
	public static final String X_Area = X_CTC_CAD_PREFIX + "Area";
	public static final String X_Beat = X_CTC_CAD_PREFIX + "Beat";
	public static final String X_Beat2 = X_CTC_CAD_PREFIX + "Beat2";
	public static final String X_Beat3 = X_CTC_CAD_PREFIX + "Beat3";
	public static final String X_Beat4 = X_CTC_CAD_PREFIX + "Beat4";
	public static final String X_Building = X_CTC_CAD_PREFIX + "Building";
	public static final String X_BusinessName = X_CTC_CAD_PREFIX + "BusinessName";
	/**
	 * X_CADPersonnelID has no row in XMLObjectConversionTable, unlike X_CADUserID next to it.
	 */
	public static final String X_CADPersonnelID = X_CTC_CAD_PREFIX + "CADPersonnelID";
	public static final String X_CADUserID = X_CTC_CAD_PREFIX + "CADUserID";
	public static final String X_CitationCode = X_CTC_CAD_PREFIX + "CitationCode";
	public static final String X_City = X_CTC_CAD_PREFIX + "City";
	public static final String X_Comments = X_CTC_CAD_PREFIX + "Comments";
	/**
	 * "cCommentsXml" is an Element row in the table, while the numbered Comment1 to Comment6 tags
	 * are plain Prop rows.
	 */
	public static final String X_CommentsXml = X_CTC_CAD_PREFIX + "CommentsXml";
	public static final String X_Comment1 = X_CTC_CAD_PREFIX + "Comment1";
	public static final String X_Comment2 = X_CTC_CAD_PREFIX + "Comment2";
	public static final String X_Comment3 = X_CTC_CAD_PREFIX + "Comment3";
	public static final String X_Comment4 = X_CTC_CAD_PREFIX + "Comment4";
	public static final String X_Comment5 = X_CTC_CAD_PREFIX + "Comment5";
	public static final String X_Comment6 = X_CTC_CAD_PREFIX + "Comment6";
	public static final String X_ComplainantsAddress = X_CTC_CAD_PREFIX + "ComplainantsAddress";
	/**
	 * The complainant address tags drop the underscore: X_ComplainantsAddress_CrossStreets is
	 * "cComplainantsAddressCrossStreets", while its table bare name keeps
	 * "ComplainantsAddress_CrossStreets".
	 */
	public static final String X_ComplainantsAddress_CrossStreets = X_CTC_CAD_PREFIX + "ComplainantsAddressCrossStreets";
	public static final String X_ComplainantsAddress_Description = X_CTC_CAD_PREFIX + "ComplainantsAddressDescription";
	public static final String X_ComplainantsAddress_Building = X_CTC_CAD_PREFIX + "ComplainantsAddressBuilding";
	public static final String X_ComplainantsName = X_CTC_CAD_PREFIX + "ComplainantsName";
	public static final String X_ComplainantsPhone = X_CTC_CAD_PREFIX + "ComplainantsPhone";
	public static final String X_CrossStreet1 = X_CTC_CAD_PREFIX + "CrossStreet1";
	public static final String X_CrossStreet2 = X_CTC_CAD_PREFIX + "CrossStreet2";
	public static final String X_Custom1 = X_CTC_CAD_PREFIX + "Custom1";
	public static final String X_Custom2 = X_CTC_CAD_PREFIX + "Custom2";
	public static final String X_DispositionCode = X_CTC_CAD_PREFIX + "DispositionCode";
	public static final String X_DispositionCode2 = X_CTC_CAD_PREFIX + "DispositionCode2";
	public static final String X_DispositionCode3 = X_CTC_CAD_PREFIX + "DispositionCode3";
	public static final String X_EmbeddedXML = X_CTC_CAD_PREFIX + "EmbeddedXML";
	public static final String X_ErrorFlag = X_CTC_CAD_PREFIX + "ErrorFlag";
	public static final String X_ErrorMessage = X_CTC_CAD_PREFIX + "ErrorMessage";
	public static final String X_FilterAgencies = X_CTC_CAD_PREFIX + "FilterAgencies";
	public static final String X_FilterAreas = X_CTC_CAD_PREFIX + "FilterAreas";
	public static final String X_FromDate = X_CTC_CAD_PREFIX + "FromDate";
	public static final String X_FromTime = X_CTC_CAD_PREFIX + "FromTime";
	/**
	 * The value is "cInProgress", without "Incident", and the table's bare name is "InProgress".
	 */
	public static final String X_IncidentInProgress = X_CTC_CAD_PREFIX + "InProgress";
	public static final String X_IncidentNumber = X_CTC_CAD_PREFIX + "IncidentNumber";
	public static final String X_IncidentSearchDist = X_CTC_CAD_PREFIX + "IncidentSearchDist";
	public static final String X_IncidentStatus = X_CTC_CAD_PREFIX + "IncidentStatus";
	public static final String X_IncidentType = X_CTC_CAD_PREFIX + "IncidentType";
	public static final String X_IncidentType2 = X_CTC_CAD_PREFIX + "IncidentType2";
	/**
	 * The value is "cWeapons", and the table row uses the bare name "Weapons".
	 */
	public static final String X_IncidentWeapons = X_CTC_CAD_PREFIX + "Weapons";
	/**
	 * This tag and the IsInfo, IsLog, IsRemove and IsUpdate flags are Attr rows in the table.
	 * IsActive, IsPending, IsSearch, IsUnitTime and IsInvokedByToolbar are Prop rows.
	 */
	public static final String X_IncludeReceipt = X_CTC_CAD_PREFIX + "IncludeReceipt";
	public static final String X_IsActive = X_CTC_CAD_PREFIX + "IsActive";
	public static final String X_IsInfo = X_CTC_CAD_PREFIX + "IsInfo";
	public static final String X_IsInvokedByToolbar = X_CTC_CAD_PREFIX + "IsInvokedByToolbar";
	public static final String X_IsLog = X_CTC_CAD_PREFIX + "IsLog";
	public static final String X_IsPending = X_CTC_CAD_PREFIX + "IsPending";
	public static final String X_IsRemove = X_CTC_CAD_PREFIX + "IsRemove";
	public static final String X_IsSearch = X_CTC_CAD_PREFIX + "IsSearch";
	public static final String X_IsUnitTime = X_CTC_CAD_PREFIX + "IsUnitTime";
	public static final String X_IsUpdate = X_CTC_CAD_PREFIX + "IsUpdate";
	public static final String X_Jurisdiction = X_CTC_CAD_PREFIX + "Jurisdiction";
	public static final String X_Location = X_CTC_CAD_PREFIX + "Location";
	public static final String X_Map = X_CTC_CAD_PREFIX + "Map";
	public static final String X_MayTryLogonAgain = X_CTC_CAD_PREFIX + "MayTryLogonAgain";
	public static final String X_MBUserID = X_CTC_CAD_PREFIX + "MBUserID";
	public static final String X_MessageText = X_CTC_CAD_PREFIX + "MessageText";
	public static final String X_ModifyingCircumstances = X_CTC_CAD_PREFIX + "ModifyingCircumstances";
	public static final String X_Odometer = X_CTC_CAD_PREFIX + "Odometer";
	public static final String X_Odometer2 = X_CTC_CAD_PREFIX + "Odometer2";
	public static final String X_PageFlag = X_CTC_CAD_PREFIX + "PageFlag";
	public static final String X_PageNumber = X_CTC_CAD_PREFIX + "PageNumber";
	public static final String X_Portable1 = X_CTC_CAD_PREFIX + "Portable1";
	public static final String X_Portable2 = X_CTC_CAD_PREFIX + "Portable2";
	public static final String X_PendingIncAgency = X_CTC_CAD_PREFIX + "PendingIncAgency";
	public static final String X_PendingIncDist = X_CTC_CAD_PREFIX + "PendingIncDist";
	public static final String X_Plate = X_CTC_CAD_PREFIX + "Plate";
	public static final String X_PlateState = X_CTC_CAD_PREFIX + "PlateState";
	public static final String X_PlateType = X_CTC_CAD_PREFIX + "PlateType";
	public static final String X_PlateYear = X_CTC_CAD_PREFIX + "PlateYear";
	public static final String X_Premise = X_CTC_CAD_PREFIX + "Premise";
	public static final String X_PremiseFlags = X_CTC_CAD_PREFIX + "PremiseFlags";
	public static final String X_PrimaryUnit = X_CTC_CAD_PREFIX + "PrimaryUnit";
	public static final String X_Priority = X_CTC_CAD_PREFIX + "Priority";
	public static final String X_ReceiptID = X_CTC_CAD_PREFIX + "ReceiptID";
	public static final String X_ReportNumber = X_CTC_CAD_PREFIX + "ReportNumber";
	public static final String X_ReportType = X_CTC_CAD_PREFIX + "ReportType";
	public static final String X_ReportXML = X_CTC_CAD_PREFIX + "ReportXML";
	public static final String X_Rider = X_CTC_CAD_PREFIX + "Rider";
	public static final String X_SeeComplainant = X_CTC_CAD_PREFIX + "SeeComplainant";
	public static final String X_Sector = X_CTC_CAD_PREFIX + "Sector";
	public static final String X_Signal = X_CTC_CAD_PREFIX + "Signal";
	public static final String X_SingleIncident = X_CTC_CAD_PREFIX + "SingleIncident";
	public static final String X_SpecialComment = X_CTC_CAD_PREFIX + "SpecialComment";
	/**
	 * Stacked is an Attr row, while StackedIncAgency and StackedIncDist are Prop rows.
	 */
	public static final String X_Stacked = X_CTC_CAD_PREFIX + "Stacked";
	public static final String X_StackedIncAgency = X_CTC_CAD_PREFIX + "StackedIncAgency";
	public static final String X_StackedIncDist = X_CTC_CAD_PREFIX + "StackedIncDist";
	public static final String X_StatusCode = X_CTC_CAD_PREFIX + "StatusCode";
	public static final String X_Subsector = X_CTC_CAD_PREFIX + "Subsector";
	/**
	 * SuccessFlag is an Attr row, but ErrorFlag is a Prop row.
	 */
	public static final String X_SuccessFlag = X_CTC_CAD_PREFIX + "SuccessFlag";
	public static final String X_Team = X_CTC_CAD_PREFIX + "Team";
	public static final String X_Team2 = X_CTC_CAD_PREFIX + "Team2";
	public static final String X_TimeCallReceived = X_CTC_CAD_PREFIX + "TimeCallReceived";
	public static final String X_TimeALI = X_CTC_CAD_PREFIX + "TimeALI";
	public static final String X_TimeComplete = X_CTC_CAD_PREFIX + "TimeComplete";
	public static final String X_TimeDepart = X_CTC_CAD_PREFIX + "TimeDepart";
	public static final String X_TimeDestination = X_CTC_CAD_PREFIX + "TimeDestination";
	public static final String X_TimeDispatched = X_CTC_CAD_PREFIX + "TimeDispatched";
	public static final String X_TimeEnroute = X_CTC_CAD_PREFIX + "TimeEnroute";
	public static final String X_TimeOnscene = X_CTC_CAD_PREFIX + "TimeOnscene";
	public static final String X_TimeReceived = X_CTC_CAD_PREFIX + "TimeReceived";
	public static final String X_TimeShipped = X_CTC_CAD_PREFIX + "TimeShipped";
	public static final String X_TimeTransmitted = X_CTC_CAD_PREFIX + "TimeTransmitted";
	public static final String X_Title = X_CTC_CAD_PREFIX + "Title";
	public static final String X_ToDate = X_CTC_CAD_PREFIX + "ToDate";
	public static final String X_ToTime = X_CTC_CAD_PREFIX + "ToTime";
	public static final String X_Type = X_CTC_CAD_PREFIX + "Type";
	public static final String X_Unit = X_CTC_CAD_PREFIX + "Unit";
	/**
	 * The ten numbered unit tags use two digits, so the tag for unit 1 is "cUnit01", not "cUnit1".
	 */
	public static final String X_Unit01 = X_CTC_CAD_PREFIX + "Unit01";
	public static final String X_Unit02 = X_CTC_CAD_PREFIX + "Unit02";
	public static final String X_Unit03 = X_CTC_CAD_PREFIX + "Unit03";
	public static final String X_Unit04 = X_CTC_CAD_PREFIX + "Unit04";
	public static final String X_Unit05 = X_CTC_CAD_PREFIX + "Unit05";
	public static final String X_Unit06 = X_CTC_CAD_PREFIX + "Unit06";
	public static final String X_Unit07 = X_CTC_CAD_PREFIX + "Unit07";
	public static final String X_Unit08 = X_CTC_CAD_PREFIX + "Unit08";
	public static final String X_Unit09 = X_CTC_CAD_PREFIX + "Unit09";
	public static final String X_Unit10 = X_CTC_CAD_PREFIX + "Unit10";
	public static final String X_UnitNumber = X_CTC_CAD_PREFIX + "UnitNumber";
	public static final String X_UnitsAssigned = X_CTC_CAD_PREFIX + "UnitsAssigned";
	public static final String X_UserCode = X_CTC_CAD_PREFIX + "UserCode";
	public static final String X_User2Code = X_CTC_CAD_PREFIX + "User2Code";
	public static final String X_UserInitiatedLogOff = X_CTC_CAD_PREFIX + "UserInitiatedLogOff";
	public static final String X_UserPassword = X_CTC_CAD_PREFIX + "UserPassword";

	/**
	 * This name has no "c" prefix and is just "InvolvedVehicles", while the Xml form below is
	 * "cInvolvedVehiclesXml". Only the Xml form has a table row.
	 */
	public static final String X_InvolvedVehicles = "InvolvedVehicles";
	public static final String X_InvolvedVehiclesXml = X_CTC_CAD_PREFIX + "InvolvedVehiclesXml";
	public static final String X_Vehicle = X_CTC_CAD_PREFIX + "Vehicle";
	/**
	 * Vehicle detail tags drop the word Vehicle from their value: X_VehicleColor is "cColor" and
	 * X_VehicleYear is "cYear". The table's bare names keep it, so "VehicleColor" maps to
	 * "cColor".
	 */
	public static final String X_VehicleColor = X_CTC_CAD_PREFIX + "Color";
	public static final String X_VehicleMake = X_CTC_CAD_PREFIX + "Make";
	public static final String X_VehicleModel = X_CTC_CAD_PREFIX + "Model";
	/**
	 * The licence, year, VIN and licence type tags from here down have no table row. Only Vehicle,
	 * VehicleColor, VehicleMake and VehicleModel do.
	 */
	public static final String X_VehicleLicenseNumber = X_CTC_CAD_PREFIX + "LicenseNumber";
	public static final String X_VehicleLicenseState = X_CTC_CAD_PREFIX + "LicenseState";
	public static final String X_VehicleLicenseYear = X_CTC_CAD_PREFIX + "LicenseYear";
	public static final String X_VehicleYear = X_CTC_CAD_PREFIX + "Year";
	public static final String X_VehicleVin = X_CTC_CAD_PREFIX + "Vin";
	public static final String X_VehicleLicenseType = X_CTC_CAD_PREFIX + "LicenseType";

	/**
	 * Same pattern as the vehicle group: "InvolvedPeople" is unprefixed and only
	 * "cInvolvedPeopleXml" has a table row. None of the person detail tags below appear in the
	 * table.
	 */
	public static final String X_InvolvedPeople = "InvolvedPeople";
	public static final String X_InvolvedPeopleXml = X_CTC_CAD_PREFIX + "InvolvedPeopleXml";
	public static final String X_Person = X_CTC_CAD_PREFIX + "Person";
	public static final String X_PersonFirstName = X_CTC_CAD_PREFIX + "FirstName";
	public static final String X_PersonMiddleName = X_CTC_CAD_PREFIX + "MiddleName";
	public static final String X_PersonLastName = X_CTC_CAD_PREFIX + "LastName";
	public static final String X_PersonBirthDate = X_CTC_CAD_PREFIX + "BirthDate";
	public static final String X_PersonDriverLicense = X_CTC_CAD_PREFIX + "DriverLicense";
	public static final String X_PersonSocialSecurityNumber = X_CTC_CAD_PREFIX + "SocialSecurityNumber";
	public static final String X_PersonHairColor = X_CTC_CAD_PREFIX + "HairColor";
	public static final String X_PersonEyeColor = X_CTC_CAD_PREFIX + "EyeColor";
	public static final String X_PersonSex = X_CTC_CAD_PREFIX + "Sex";
	public static final String X_PersonRace = X_CTC_CAD_PREFIX + "Race";
	public static final String X_PersonHeight = X_CTC_CAD_PREFIX + "Height";
	public static final String X_PersonWeight = X_CTC_CAD_PREFIX + "Weight";
	/**
	 * The value is "cDescription", which differs from the address description tag
	 * "cAddressDescription".
	 */
	public static final String X_PersonDescription = X_CTC_CAD_PREFIX + "Description";

	/**
	 * Constants for identifying XML Object Conversion Table Entry Types
	 */
	public static final String CONV_XMLAttribute = "Attr";
	/**
	 * Each table row is {bare name, tag, entry type}, with the type one of these four strings.
	 * Element is used by exactly the rows whose tags end in "Xml" or "XML": CommentsXml,
	 * EmbeddedXML, ReportXML, InvolvedVehiclesXml and InvolvedPeopleXml.
	 */
	public static final String CONV_XMLElement = "Element";
	/**
	 * Used by a single row, AdditionalData, whose tag comes from x_AdditionalData.
	 */
	public static final String CONV_XMLElemenList = "ElementList";
	/**
	 * Prop is the type of most rows. Rows are only roughly alphabetical, with the Xml rows,
	 * AdditionalData and CallerAlternatePhone placed after Weapons, so a lookup must scan the
	 * whole table rather than rely on sorted order.
	 */
	public static final String CONV_XMLProperty = "Prop";
	/** Table used to map CAD XML Fields to properties */
	public static final String[][] XMLObjectConversionTable =
		new String[][]
			{
				{ "ActiveIncAgency", X_ActiveIncAgency, CONV_XMLProperty },
				{ "ActiveIncDist", X_ActiveIncDist, CONV_XMLProperty },
				{ "Address", X_Address, CONV_XMLProperty },
				{ "Address_Description", X_Address_Description, CONV_XMLProperty },
				{ "Agency", X_Agency, CONV_XMLProperty },
				{ "Agency2", X_Agency2, CONV_XMLProperty },
				{ "Agency3", X_Agency3, CONV_XMLProperty },
				{ "Apartment", X_Apartment, CONV_XMLProperty },
				{ "AssistDeviceId", X_AssistDeviceId, CONV_XMLProperty },
				{ "AuthData", X_AuthData, CONV_XMLProperty },
				{ "Area", X_Area, CONV_XMLProperty },
				{ "Beat", X_Beat, CONV_XMLProperty },
				{ "Beat2", X_Beat2, CONV_XMLProperty },
				{ "Beat3", X_Beat3, CONV_XMLProperty },
				{ "Beat4", X_Beat4, CONV_XMLProperty },
				{ "Building", X_Building, CONV_XMLProperty },
				{ "BusinessName", X_BusinessName, CONV_XMLProperty },
				{ "CADUserID", X_CADUserID, CONV_XMLProperty },
				{ "CitationCode", X_CitationCode, CONV_XMLProperty },
				{ "City", X_City, CONV_XMLProperty },
				{ "Comments", X_Comments, CONV_XMLProperty },
				{ "CommentsXml", X_CommentsXml, CONV_XMLElement },
				{ "Comment1", X_Comment1, CONV_XMLProperty },
				{ "Comment2", X_Comment2, CONV_XMLProperty },
				{ "Comment3", X_Comment3, CONV_XMLProperty },
				{ "Comment4", X_Comment4, CONV_XMLProperty },
				{ "Comment5", X_Comment5, CONV_XMLProperty },
				{ "Comment6", X_Comment6, CONV_XMLProperty },
				{ "ComplainantsAddress", X_ComplainantsAddress, CONV_XMLProperty },
				{ "ComplainantsAddress_CrossStreets", X_ComplainantsAddress_CrossStreets, CONV_XMLProperty },
				{ "ComplainantsAddress_Description", X_ComplainantsAddress_Description, CONV_XMLProperty },
				{ "ComplainantsAddress_Building", X_ComplainantsAddress_Building, CONV_XMLProperty },
				{ "ComplainantsName", X_ComplainantsName, CONV_XMLProperty },
				{ "ComplainantsPhone", X_ComplainantsPhone, CONV_XMLProperty },
				{ "CrossStreet1", X_CrossStreet1, CONV_XMLProperty },
				{ "CrossStreet2", X_CrossStreet2, CONV_XMLProperty },
				{ "Custom1", X_Custom1, CONV_XMLProperty },
				{ "Custom2", X_Custom2, CONV_XMLProperty },
				{ "DispositionCode", X_DispositionCode, CONV_XMLProperty },
				{ "DispositionCode2", X_DispositionCode2, CONV_XMLProperty },
				{ "DispositionCode3", X_DispositionCode3, CONV_XMLProperty },
				{ "EmbeddedXML", X_EmbeddedXML, CONV_XMLElement },
				{ "ErrorFlag", X_ErrorFlag, CONV_XMLProperty },
				{ "ErrorMessage", X_ErrorMessage, CONV_XMLProperty },
				{ "FilterAgencies", X_FilterAgencies, CONV_XMLProperty },
				{ "FilterAreas", X_FilterAreas, CONV_XMLProperty },
				{ "FromDate", X_FromDate, CONV_XMLProperty },
				{ "FromTime", X_FromTime, CONV_XMLProperty },
				{ "IncidentNumber", X_IncidentNumber, CONV_XMLProperty },
				{ "IncidentSearchDist", X_IncidentSearchDist, CONV_XMLProperty },
				{ "IncidentStatus", X_IncidentStatus, CONV_XMLProperty },
				{ "IncidentType", X_IncidentType, CONV_XMLProperty },
				{ "IncidentType2", X_IncidentType2, CONV_XMLProperty },
				{ "IncludeReceipt", X_IncludeReceipt, CONV_XMLAttribute },
				{ "InProgress", X_IncidentInProgress, CONV_XMLProperty },
				{ "IsActive", X_IsActive, CONV_XMLProperty },
				{ "IsInfo", X_IsInfo, CONV_XMLAttribute },
				{ "IsInvokedByToolbar", X_IsInvokedByToolbar, CONV_XMLProperty },
				{ "IsLog", X_IsLog, CONV_XMLAttribute },
				{ "IsPending", X_IsPending, CONV_XMLProperty },
				{ "IsRemove", X_IsRemove, CONV_XMLAttribute },
				{ "IsSearch", X_IsSearch, CONV_XMLProperty },
				{ "IsUnitTime", X_IsUnitTime, CONV_XMLProperty },
				{ "IsUpdate", X_IsUpdate, CONV_XMLAttribute },
				{ "Jurisdiction", X_Jurisdiction, CONV_XMLProperty },
				{ "Location", X_Location, CONV_XMLProperty },
				{ "Map", X_Map, CONV_XMLProperty },
				{ "MayTryLogonAgain", X_MayTryLogonAgain, CONV_XMLAttribute },
				{ "MBUserID", X_MBUserID, CONV_XMLProperty },
				{ "MessageText", X_MessageText, CONV_XMLProperty },
				{ "ModifyingCircumstances", X_ModifyingCircumstances, CONV_XMLProperty },
				{ "Odometer", X_Odometer, CONV_XMLProperty },
				{ "Odometer2", X_Odometer2, CONV_XMLProperty },
				{ "PageFlag", X_PageFlag, CONV_XMLProperty },
				{ "PageNumber", X_PageNumber, CONV_XMLProperty },
				{ "PendingIncAgency", X_PendingIncAgency, CONV_XMLProperty },
				{ "PendingIncDist", X_PendingIncDist, CONV_XMLProperty },
				{ "Plate", X_Plate, CONV_XMLProperty },
				{ "PlateState", X_PlateState, CONV_XMLProperty },
				{ "PlateType", X_PlateType, CONV_XMLProperty },
				{ "PlateYear", X_PlateYear, CONV_XMLProperty },
				{ "Portable1", X_Portable1, CONV_XMLProperty },
				{ "Portable2", X_Portable2, CONV_XMLProperty },
				{ "Premise", X_Premise, CONV_XMLProperty },
				{ "PremiseFlags", X_PremiseFlags, CONV_XMLProperty },
				{ "PrimaryUnit", X_PrimaryUnit, CONV_XMLProperty },
				{ "Priority", X_Priority, CONV_XMLProperty },
				{ "ReceiptID", X_ReceiptID, CONV_XMLProperty },
				{ "ReportNumber", X_ReportNumber, CONV_XMLProperty },
				{ "ReportType", X_ReportType, CONV_XMLProperty },
				{ "ReportXML", X_ReportXML, CONV_XMLElement },
				{ "Rider", X_Rider, CONV_XMLProperty },
				{ "SeeComplainant", X_SeeComplainant, CONV_XMLProperty },
				{ "Sector", X_Sector, CONV_XMLProperty },
				{ "Signal", X_Signal, CONV_XMLProperty },
				{ "SingleIncident", X_SingleIncident, CONV_XMLProperty },
				{ "SpecialComment", X_SpecialComment, CONV_XMLProperty },
				{ "Stacked", X_Stacked, CONV_XMLAttribute },
				{ "StackedIncDist", X_StackedIncDist, CONV_XMLProperty },
				{ "StackedIncAgency", X_StackedIncAgency, CONV_XMLProperty },
				{ "StatusCode", X_StatusCode, CONV_XMLProperty },
				{ "Subsector", X_Subsector, CONV_XMLProperty },
				{ "SuccessFlag", X_SuccessFlag, CONV_XMLAttribute },
				{ "Team", X_Team, CONV_XMLProperty },
				{ "Team2", X_Team2, CONV_XMLProperty },
				{ "TimeCallReceived", X_TimeCallReceived, CONV_XMLProperty },
				{ "TimeALI", X_TimeALI, CONV_XMLProperty },
				{ "TimeComplete", X_TimeComplete, CONV_XMLProperty },
				{ "TimeDepart", X_TimeDepart, CONV_XMLProperty },
				{ "TimeDestination", X_TimeDestination, CONV_XMLProperty },
				{ "TimeDispatched", X_TimeDispatched, CONV_XMLProperty },
				{ "TimeEnroute", X_TimeEnroute, CONV_XMLProperty },
				{ "TimeOnscene", X_TimeOnscene, CONV_XMLProperty },
				{ "TimeReceived", X_TimeReceived, CONV_XMLProperty },
				{ "TimeShipped", X_TimeShipped, CONV_XMLProperty },
				{ "TimeTransmitted", X_TimeTransmitted, CONV_XMLProperty },
				{ "ToDate", X_ToDate, CONV_XMLProperty },
				{ "ToTime", X_ToTime, CONV_XMLProperty },
				{ "Title", X_Title, CONV_XMLProperty },
				{ "Type", X_Type, CONV_XMLProperty },
				{ "Unit", X_Unit, CONV_XMLProperty },
				{ "Unit01", X_Unit01, CONV_XMLProperty },
				{ "Unit02", X_Unit02, CONV_XMLProperty },
				{ "Unit03", X_Unit03, CONV_XMLProperty },
				{ "Unit04", X_Unit04, CONV_XMLProperty },
				{ "Unit05", X_Unit05, CONV_XMLProperty },
				{ "Unit06", X_Unit06, CONV_XMLProperty },
				{ "Unit07", X_Unit07, CONV_XMLProperty },
				{ "Unit08", X_Unit08, CONV_XMLProperty },
				{ "Unit09", X_Unit09, CONV_XMLProperty },
				{ "Unit10", X_Unit10, CONV_XMLProperty },
				{ "UnitNumber", X_UnitNumber, CONV_XMLProperty },
				{ "UnitsAssigned", X_UnitsAssigned, CONV_XMLProperty },
				{ "UserCode", X_UserCode, CONV_XMLProperty },
				{ "User2Code", X_User2Code, CONV_XMLProperty },
				{ "UserInitiatedLogOff", X_UserInitiatedLogOff, CONV_XMLAttribute },
				{ "UserPassword", X_UserPassword, CONV_XMLProperty },
				{ "Vehicle", X_Vehicle, CONV_XMLProperty },
				{ "VehicleColor", X_VehicleColor, CONV_XMLProperty },
				{ "VehicleMake", X_VehicleMake, CONV_XMLProperty },
				{ "VehicleModel", X_VehicleModel, CONV_XMLProperty },
				{ "Weapons", X_IncidentWeapons, CONV_XMLProperty },

				{ "InvolvedVehiclesXml", X_InvolvedVehiclesXml, CONV_XMLElement },
				{ "InvolvedPeopleXml", X_InvolvedPeopleXml, CONV_XMLElement },
				{ "AdditionalData", x_AdditionalData, CONV_XMLElemenList },
				{ "CallerAlternatePhone", X_CallerAlternatePhone, CONV_XMLProperty }
			};

	private void Engine_Related() {
	}

	private void Main_Form_Related() {
	}

	private void CFS_Related() {
	}

	private void Local_Settings() {
	}

	private void _Settings_Constants() {
	}

	private void Mail_Related() {
	}

	private void Sound_Related() {
	}

	private void Report_Types() {
	}

	private void Status_Codes() {
	}

	private void _Permissions_Constants() {
	}

	private void XML_Tags() {
	}

	private void XML_Object_Conversion() {
	}

	private void Configuration() {
	}
}
