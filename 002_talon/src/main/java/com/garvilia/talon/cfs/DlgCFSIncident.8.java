/*
 * Handles two write paths of a call-for-service incident dialog: putting a preempted unit back to
 * status "1", and saving a typed comment against the unit's incident link. Each path reads the
 * officer combos and comment box, builds a CADIncidentResourceHistory from the link and resource
 * objects, stores it through the DataModelManagerI, calls UpdateUpdater, then sends
 * tilde-delimited CFS commands and, when the resource status window is open, pushes a UnitElement
 * row to it. The incident, location, resource and link fields must be loaded before either path
 * runs. Helper methods compare the victim controls with snapshot objects to detect edits, or
 * report whether any victim control holds text.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.DATE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLPROPERTY;
import javax.swing.JLabel;

public class DlgCFSIncident  extends BaseDialog {
 	// ----------------------------------------
	// ==============================
	// variables						  
	// ==============================
	private boolean v2016A = true; // selects the v2016A resource status group lookup
	
	/**
	 * Incident being edited; the comment path takes the history's IncidentID, number, status,
	 * priority and type from it, and appends saved history records to its resource history list.
	 */
	private CADIncident CADIncidentData;
	/**
	 * Call location; both paths read its street, apartment and city fields to build address text,
	 * and the comment path also sends them in the unit-details command.
	 */
	private Address LocationData;

	/**
	 * Snapshot of the victim as loaded, used only as the baseline for VictimFieldsChanged, which
	 * overwrites its null fields with "" in place.
	 */
	private CADIncidentPerson OrigVictimData = new CADIncidentPerson();
	private Address OrigVictimAddressData = new Address();
	private CADResource ResourceData = new CADResource();
	private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink();
	/**
	 * Link of the unit being preempted; UpdateResourceStatus_Preempt writes the new status and
	 * officers into it and copies it into the history record, so it must be set before that method
	 * runs.
	 */
	private CADIncidentResourceLink PreemptResourceLinkData;
	/**
	 * Names the updater whose controls VictimAddressFieldsChanged compares against
	 * OrigVictimAddressData; the same name also picks the control prefix.
	 */
	private String VictimAddrUpdaterName = null;
	/**
	 * WriteResourceComment skips saving when the comment box text equals this value, so identical
	 * text is not written twice.
	 */
	private String SavedComments = "";
 
	// ==============================
	private SCJCADCallType TypeCombo;
 	private ComboBox Officer1Combo;
	private ComboBox Officer2Combo;
	private ComboBox VictimRace;
	private ComboBox VictimSex;
	private SCJSplitDate VictimDOB;
	private SCJTEXTFIELD VictimLastName;
	private SCJTEXTFIELD VictimFirstName;
 	private SCJTEXTFIELD VictimMiddleName;
	private SCJTEXTFIELD VictimSuffix;
	private SCJTEXTFIELD VictimContactNumber;
	private SCJTEXTFIELD CommentsText;
	private JLabel LblCurrentCall;
	private CFSResourceActivityTable HistoryTable;
	private TIMSSettings Settings;
	
	/**
	 * Any value above 0 enables the unit timer logic and the CFSRefreshNeeded broadcast in both
	 * write paths; 0 or less disables both.
	 */
	private int CFSTimerFrequency = 30;

	// ----------------------------------------
	private void UpdateResourceStatus_Preempt()
	{
		// Returns the preempted unit to status "1" under the officers now selected, records that
		// change as history, and updates other clients and the status window.
		MC.Trace("DlgCFSIncident.UpdateResourceStatus_Preempt");

	    DATE now = new DATE();
	    
	    String currentDate = now.toString();
	    String currentTime = DATE.GetCurrentTime(true, false);
	    
		DataModelManagerI dmm = TimsController.GetDataModelManager();

	    // Officer combos are parsed with a default of 0, so an empty or non-numeric selection
	    // stores officer ID 0.
	    ResourceData.StatusCode = "1";
	    ResourceData.Officer1ID = STRUTIL.StrToInt(Officer1Combo.GetValue(), 0);
	    ResourceData.Officer2ID = STRUTIL.StrToInt(Officer2Combo.GetValue(), 0);

	    //update the preempted resource link with the new status
	    PreemptResourceLinkData.StatusCode = "1";
	    // The link gets the same date and time that the history record copies below, so the two
	    // stay in step.
	    PreemptResourceLinkData.StatusDate = currentDate;
	    PreemptResourceLinkData.StatusTime = currentTime;
	    PreemptResourceLinkData.Officer1ID = ResourceData.Officer1ID;
	    PreemptResourceLinkData.Officer2ID = ResourceData.Officer2ID;
		
	    // If submitting the resource fails, the method stops here and no history, command or
	    // window update is made.
	    if (!Submit_CADResource(dmm, "Updating CADResource during preempt.", true )) return;

		CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();

		historyData.IncidentID = PreemptResourceLinkData.IncidentID;
		historyData.IncidentResourceID = PreemptResourceLinkData.GetCIDID();
		historyData.ResourceID = PreemptResourceLinkData.ResourceID;
		historyData.PrimaryFlag = PreemptResourceLinkData.PrimaryFlag;
		historyData.StatusCode = PreemptResourceLinkData.StatusCode;
		historyData.StatusDate = PreemptResourceLinkData.StatusDate;
		historyData.StatusTime = PreemptResourceLinkData.StatusTime;
		historyData.Officer1ID = PreemptResourceLinkData.Officer1ID;
		historyData.Officer2ID = PreemptResourceLinkData.Officer2ID;
		historyData.ResourceNumber = PreemptResourceLinkData.ResourceNumber;
		historyData.Agency = PreemptResourceLinkData.Agency;		
		historyData.District = PreemptResourceLinkData.District;
		// Comment text is trimmed but, unlike WriteResourceComment, the box is not cleared
		// afterwards.
		historyData.Comments = CommentsText.getText().trim();

		dmm.AddItemToTIMSIfNeeded(historyData, "Adding CADIncidentResourceHistory");		
		
		//update the updater table after
		UpdateUpdater();

		StringBuffer parameters = new StringBuffer();
		// Builds the unit-details payload; each field ends with "~", for example "E12~AG~<status
		// text>~~<status>~<priority>~<type>~<comments>".
		parameters.append(ResourceData.ResourceNumber + "~");
		parameters.append(ResourceData.Agency + "~");
		parameters.append(GetUnitStatusDesc(ResourceData.StatusCode) + "~");
		// The incident-number slot is left empty here, while the comment path fills it with
		// CADIncidentData.IncidentNumber.
		parameters.append("~");
		parameters.append(CADIncidentData.StatusCode + "~");
		parameters.append(CADIncidentData.Priority + "~");
		parameters.append(CADIncidentData.IncidentType + "~");
		parameters.append(historyData.Comments);
		dmm.SendCFSCommand("CFSUpdateUnitDetails~" + parameters.toString());
		
		//update the CFSResourceStatus table with new resource info
		CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
		if (statusWindow != null) {
			
			// Only a TimerActiveFlag of "Y" (any case) maps to "T" here; every other value,
			// including null, leaves the timer column blank.
			String timerState = "";
			if (ResourceData.TimerActiveFlag != null && ResourceData.TimerActiveFlag.equalsIgnoreCase("Y")) {
				timerState = "T";
			}
			
			StringBuffer address = new StringBuffer();
			address.append(LocationData.StreetNumber);
			// Address text follows the pattern "<number> <street> <apt>,<city>", with each part
			// after the number added only when it is non-null and non-empty.
			if (LocationData.StreetName != null && LocationData.StreetName.length() > 0) {
				address.append(" " + LocationData.StreetName);
			}
			if (LocationData.Apartment != null && LocationData.Apartment.length() > 0) {
				address.append( " " + LocationData.Apartment);
			}
			if (LocationData.City != null && LocationData.City.length() > 0) {
				address.append("," + LocationData.City);
			}
			
			// isRemove false asks the window to update or add the row rather than drop it.
			boolean isRemove = false;
	    	XMLPROPERTY prop = new XMLPROPERTY("UnitElement",MC);
	    	prop.SetParameter("Unit", ResourceData.ResourceNumber);
	    	prop.SetParameter("ID", ResourceData.GetCIDID());
	    	prop.SetParameter("Show", true);
	    	prop.SetPropertyValue("Group", ResourceData.Agency);
	    	prop.SetPropertyValue("Name", Officer1Combo.GetSelectedItem());
	    	// Time is sent blank for a preempted unit, while the comment path sends the formatted
	    	// status time.
	    	prop.SetPropertyValue("Time", "");
	    	prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(ResourceData.StatusCode));
	    	prop.SetPropertyValue("District", ResourceData.District);
	    	prop.SetPropertyValue("ResourceID", ResourceData.GetCIDID());
	    	prop.SetPropertyValue("Officer1ID", ResourceData.Officer1ID);
	    	prop.SetPropertyValue("Officer2ID", ResourceData.Officer2ID);
	    	prop.SetPropertyValue("Timer", timerState);
	    	statusWindow.UpdateRow(prop,isRemove, true);    	
		}

		// The unit no longer has a current call, so the label is cleared before the button states
		// are re-evaluated.
		LblCurrentCall.setText("");
		SetResourceButtonState();

		// Send the incident update to the MB
		dmm.SendCFSCommand("CFSUpdateIncidentToMB~" + PreemptResourceLinkData.IncidentID);

		//send message that will cause clients without auto-refresh to refresh browse windows
		if (CFSTimerFrequency > 0) dmm.SendCFSCommand("CFSRefreshNeeded~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID);
	}

	/**
	 * Delegates to TIMSUITools, comparing the controls registered under VictimAddrUpdaterName,
	 * using that updater's prefix, with the original address snapshot.
	 */
	private boolean VictimAddressFieldsChanged()
	{
		boolean changed;
		changed =  TIMSUITools.ControlValuesDifferentFromBDO(OrigVictimAddressData, GetSmartControlsByUpdater(VictimAddrUpdaterName), UpdaterPrefix(VictimAddrUpdaterName), MC);
		MC.Trace("VictimAddressFieldsChanged:" + changed);
		return changed;
	}
	
	private boolean VictimFieldsChanged()
	{
		// Nulls in the snapshot are turned into "" first so the equalsIgnoreCase calls below never
		// compare against null.
		boolean changed = false;
		
		if (OrigVictimData.LastName == null) OrigVictimData.LastName = "";
		if (OrigVictimData.FirstName == null) OrigVictimData.FirstName = "";
		if (OrigVictimData.MiddleName == null) OrigVictimData.MiddleName = "";
		if (OrigVictimData.Suffix == null) OrigVictimData.Suffix = "";
		if (OrigVictimData.ContactNumber == null) OrigVictimData.ContactNumber = "";
		if (OrigVictimData.DOB == null) OrigVictimData.DOB = "";
		if (OrigVictimData.Race == null) OrigVictimData.Race = "";
		if (OrigVictimData.Sex == null) OrigVictimData.Sex = "";
		
		// The stored DOB is reformatted the way the date control reports it; a result of "00/00/0"
		// is read as no date, so an empty control matches an unset DOB.
		DATE wDate = new DATE(OrigVictimData.DOB);
		String origDOB = wDate.toString(false);
		if (origDOB.equals("00/00/0")) origDOB = "";
		
		// If the victim controls were never created, the method reports no change. Checks stop at
		// the first differing field and ignore case, so "smith" against "Smith" counts as
		// unchanged.
		if (VictimLastName != null) {
			if (!VictimLastName.getText().equalsIgnoreCase(OrigVictimData.LastName)) changed = true;
			else if (!VictimFirstName.getText().equalsIgnoreCase(OrigVictimData.FirstName)) changed = true;
			else if (!VictimMiddleName.getText().equalsIgnoreCase(OrigVictimData.MiddleName)) changed = true;
			else if (!VictimSuffix.getText().equalsIgnoreCase(OrigVictimData.Suffix)) changed = true;
			else if (!VictimContactNumber.getText().equalsIgnoreCase(OrigVictimData.ContactNumber)) changed = true;
			else if (!VictimDOB.GetValue().equalsIgnoreCase(origDOB)) changed = true;
			else if (!VictimRace.GetValue().equalsIgnoreCase(OrigVictimData.Race)) changed = true;
			else if (!VictimSex.GetValue().equalsIgnoreCase(OrigVictimData.Sex)) changed = true;
		}
		
		MC.Trace("DlgCFSIncident.VictimFieldsChanged:" + changed);		
		return changed;
	}
	
	private boolean VictimHasData()
	{
		boolean hasData = false;
		
		// True as soon as one victim text field, the DOB, race or sex control holds a set string;
		// false when the controls were never created.
		if (VictimLastName != null) {
			if (STRUTIL.IsStringSet(VictimLastName.getText()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimFirstName.getText()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimMiddleName.getText()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimSuffix.getText()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimContactNumber.getText()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimDOB.GetValue()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimRace.GetValue()) ) hasData = true;
			else if (STRUTIL.IsStringSet(VictimSex.GetValue()) ) hasData = true;
		}
		
		return hasData;
	}

	
	private void WriteResourceComment()
	{
		// Saves the comment box text as a history record on the unit's current link, optionally
		// updates the officers, and pushes the change to other clients and the status window,
		// starting a unit timer when the call type defines one.
		MC.Trace("DlgCFSIncident.WriteResourceComment");
		
		// Setting defaults to false, so officer IDs are only rewritten from the combos when
		// CFSUpdateCallOfficer is present and enabled.
		boolean isCFSUpdateCallOfficer = Settings.GetParameter("CFSUpdateCallOfficer", false); 		
		DataModelManagerI dmm = TimsController.GetDataModelManager();

		//if resource link object did not get set, don't save it!
		if (CommentsText.getText().length() > 0 && !CommentsText.getText().equals(SavedComments) && ResourceLinkData != null && ResourceData != null)
		{
		    DATE now = new DATE();
		    String currentDate = now.toString();
			String currentTime = DATE.GetCurrentTime(true, false);
			
			//an unset officer becomes 0
			int officer1ID = STRUTIL.StrToInt(Officer1Combo.GetValue(), 0);
			int officer2ID = STRUTIL.StrToInt(Officer2Combo.GetValue(), 0);			
			
			//if setting is turned on then update officer id's
			MC.Trace("DlgCFSIncident.WriteResourceComment isCFSUpdateCallOfficer:" + isCFSUpdateCallOfficer);
			if (isCFSUpdateCallOfficer) {
				
				//update the local copies as well
				ResourceData.Officer1ID = officer1ID;
				ResourceData.Officer2ID = officer2ID;
				ResourceLinkData.Officer1ID = officer1ID;
			    ResourceLinkData.Officer2ID = officer2ID;
				
				// The resource is only written through the data manager when IsInCID reports true;
				// otherwise only the in-memory copies change.
				if (ResourceData.IsInCID()) {
					dmm.UpdateDataObject(ResourceData, "Update officer from comments");
				}
			} 		
				
			CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
		
			// IncidentID comes from the incident's own ID here, where the preempt path reads it
			// from the link.
			historyData.IncidentID = CADIncidentData.GetCIDID();
			historyData.IncidentResourceID = ResourceLinkData.GetCIDID();
			historyData.ResourceID = ResourceLinkData.ResourceID;
			historyData.PrimaryFlag = ResourceLinkData.PrimaryFlag;
			historyData.StatusCode = ResourceLinkData.StatusCode;
			// The history is stamped with the current time, not the link's stored status time, but
			// keeps the link's status code.
			historyData.StatusDate = currentDate;
			historyData.StatusTime = currentTime;
			historyData.Officer1ID = ResourceData.Officer1ID;
			historyData.Officer2ID = ResourceData.Officer2ID;
			historyData.ResourceNumber = ResourceData.ResourceNumber;
			historyData.Agency = ResourceData.Agency;				
			historyData.District = ResourceData.District;
			historyData.Comments = CommentsText.getText().trim();

			ResourceLinkData.Comments = CommentsText.getText().trim();
			if (ResourceLinkData.IsInCID()) {
				dmm.UpdateDataObject(ResourceLinkData, "Update comments");		    	
			}
	
			//add CADIncidentResourceHistory
			int id = dmm.AddItemToTIMSIfNeeded(historyData, "Adding CADIncidentResourceHistory");
			// The record reaches the history table and the incident's list only when the add
			// returns an ID above 0.
			if (id > 0) {
				HistoryTable.AddHistory(historyData, true);
				CADIncidentData.GetResourceHistoryList().add(historyData);
			}
			
			// Clearing the box makes a repeated call fail the length check above, so the same
			// comment is not saved twice.
			CommentsText.setText(""); 

			//update the updater table after
			UpdateUpdater();
			
			// Send an update command
			StringBuffer parameters = new StringBuffer();
			// Fifteen tilde-separated fields: unit, agency, status text, incident number, incident
			// status, priority, type, comments, then street number, street, apartment, city,
			// state, postal code and cross street.
			parameters.append(ResourceData.ResourceNumber + "~");
			parameters.append(ResourceData.Agency + "~");
			parameters.append(GetUnitStatusDesc(ResourceLinkData.StatusCode) + "~");
			parameters.append(CADIncidentData.IncidentNumber + "~");
			parameters.append(CADIncidentData.StatusCode + "~");
			parameters.append(CADIncidentData.Priority + "~");
			parameters.append(CADIncidentData.IncidentType + "~");
			parameters.append(historyData.Comments + "~");
			
			parameters.append(LocationData.StreetNumber + "~");
			parameters.append(LocationData.StreetName + "~");
			parameters.append(LocationData.Apartment + "~");
			parameters.append(LocationData.City + "~");
			parameters.append(LocationData.StateCode + "~");
			parameters.append(LocationData.PostalCode + "~");
			parameters.append(LocationData.CrossStreetName);
			
			dmm.SendCFSCommand("CFSUpdateUnitDetails~" + parameters.toString());

			//update the CFSResourceStatus table with new resource info
			CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
			if (statusWindow != null) {				

				//capture the timer status for window
				String timerState = "";
				// A TimerActiveFlag of "Y" maps to "T" and "E" maps to "E" (case ignored); any
				// other value leaves timerState blank.
				if (ResourceData.TimerActiveFlag != null && ResourceData.TimerActiveFlag.equalsIgnoreCase("Y")) {
					timerState = "T";
				}
				else if (ResourceData.TimerActiveFlag != null && ResourceData.TimerActiveFlag.equalsIgnoreCase("E")) {
					timerState = "E";					
				}

				MC.Trace("DlgCFSIncident.WriteResourceComment timerState:" + timerState + " CFSTimerFrequency:" + CFSTimerFrequency);

				//check the timer status of the resource.
				if (CFSTimerFrequency > 0
						&& historyData.Comments.length() > 0) {

					// Timer handling runs only when timers are enabled and the trimmed comment is
					// non-empty; the status group decides whether a blank timer state becomes "T".
					String groupStatusCode = "";
					if (v2016A) {
						groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
					}
					else {
						groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
					}
					
					//if timerState is blank but the group status is "4", assume the timer has to be started
					if (timerState.length() == 0 && "4".equals(groupStatusCode) ) {
						timerState = "T";
					}
					
					MC.Trace("DlgCFSIncident.WriteResourceComment groupStatusCode:" + groupStatusCode + " timerState:" + timerState );			

					if (!STRUTIL.IsStringSet(timerState)) {
						//dont do anything
					}
					else {

						//set up the unit timer
						String item = TypeCombo.GetValue();
						// An empty expiry message is passed in the timer command's expiry slot.
						String expireMsg = "";		//we do not use
						String alarmFile = TypeCombo.GetAlarm(item);
						// Minutes come from the call type's value for the resource type ("1" LE,
						// "2" Fire, "3" EMS, "4" Rescue). If that value is 0, minutes stay 0 and
						// no timer starts; for example type "2" with 15 fire minutes gives 15.
						int timerMinutes = 0;

						MC.Trace("DlgCFSIncident.WriteResourceComment trigger timer. resource type:" + ResourceData.ResourceType + " item:" + item);
						
						//set the timer minutes based on resource type
						if (ResourceData.ResourceType.equalsIgnoreCase("1") && TypeCombo.GetTimerMinutes_LE(item) > 0) {
							timerMinutes = TypeCombo.GetTimerMinutes_LE(item);
						}
						else if (ResourceData.ResourceType.equalsIgnoreCase("2") && TypeCombo.GetTimerMinutes_Fire(item) > 0) {
							timerMinutes = TypeCombo.GetTimerMinutes_Fire(item);
						}
						else if (ResourceData.ResourceType.equalsIgnoreCase("3") && TypeCombo.GetTimerMinutes_EMS(item) > 0) {
							timerMinutes = TypeCombo.GetTimerMinutes_EMS(item);
						}
						else if (ResourceData.ResourceType.equalsIgnoreCase("4") && TypeCombo.GetTimerMinutes_Rescue(item) > 0) {
							timerMinutes = TypeCombo.GetTimerMinutes_Rescue(item);
						}

						if (timerMinutes > 0)
						{
							MC.Trace("DlgCFSIncident.WriteResourceComment start timer timerMinutes:" + timerMinutes);							

							// Timer command fields in order: ORI, unit, agency, personnel ID,
							// "Start", expiry message, minutes, alarm file.
							StringBuffer parameters2 = new StringBuffer();
							parameters2.append(Operator.ORI + "~" + ResourceData.ResourceNumber + "~" + ResourceData.Agency);
							parameters2.append("~" + Operator.PersonnelID);
							parameters2.append("~Start");
							parameters2.append("~" + expireMsg);
							parameters2.append("~" + timerMinutes);
							parameters2.append("~" + alarmFile);

							dmm.SendCFSCommand("CFSUnitTimerSet~" + parameters2.toString());
							
							// After a timer is started the window shows "T" even if the flag was
							// "E".
							timerState = "T";	//reset this so statuswindow is right
						}
					}
					
				}				

				//add the address of call to the window!
				Address locationData = CADIncidentData.GetLocation();

				// Location is read again from the incident; when GetLocation returns null the
				// address stays empty.
				StringBuffer address = new StringBuffer();
				if (locationData != null) {
					address.append(locationData.StreetNumber);
					if (locationData.StreetName.length() > 0) {
						address.append(" " + locationData.StreetName);
					}
					if (locationData.Apartment.length() > 0) {
						address.append(" " + locationData.Apartment);
					}
					if (locationData.City.length() > 0) {
						address.append("," + locationData.City);
					}
				}

				// Row keys use the history values just saved, so the window shows the same status,
				// time and officers as the stored record.
				boolean isRemove = false;
				XMLPROPERTY prop = new XMLPROPERTY("UnitElement", MC);
				prop.SetParameter("Unit", historyData.ResourceNumber);
				prop.SetParameter("ID", historyData.ResourceID);
				prop.SetParameter("Show", true);
				prop.SetPropertyValue("Group", historyData.Agency);
				prop.SetPropertyValue("Name", Officer1Combo.GetSelectedItem());
				prop.SetPropertyValue("Time", FormatTimeStr(historyData.StatusTime));
				prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(historyData.StatusCode));
				// District is sent under "Precinct" here, while the preempt path uses "District".
				prop.SetPropertyValue("Precinct", historyData.District);
				prop.SetPropertyValue("ResourceID", historyData.ResourceID);
				prop.SetPropertyValue("Officer1ID", historyData.Officer1ID);
				prop.SetPropertyValue("Officer2ID", historyData.Officer2ID);
				prop.SetPropertyValue("cSpecialComment", historyData.Comments);
				prop.SetPropertyValue("Timer", timerState);
				
				//get groupStatusCode to determine if we show call info or not
				String groupStatusCode = "";
				// The group is looked up again from the history status code, since the lookup in
				// the timer block only runs when timers are enabled and a comment is present.
				if (v2016A) {
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				}
				else {
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
				}											
	
				if (groupStatusCode==null && historyData.StatusCode!=null) groupStatusCode=historyData.StatusCode; //if the group lookup fails, fall back to the status code
										
				// Incident type, number and address are added to the row only when the group is
				// known and not "1"; with group "1" or no group they are left out.
				if (groupStatusCode!=null && !groupStatusCode.equals("1")) {
					prop.SetPropertyValue("DispCode", CADIncidentData.IncidentType);
					prop.SetPropertyValue("cIncidentNumber", CADIncidentData.IncidentNumber);
					prop.SetPropertyValue("DispAddress", address.toString());
				}

				// The row is sent with isRemove false, so it is updated or added rather than
				// removed.
				statusWindow.UpdateRow(prop, isRemove, true);
			}
						
			//send message that will cause clients without auto-refresh to refresh browse windows
			if (CFSTimerFrequency > 0) dmm.SendCFSCommand("CFSRefreshNeeded~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID);	
		}
	}	
}
