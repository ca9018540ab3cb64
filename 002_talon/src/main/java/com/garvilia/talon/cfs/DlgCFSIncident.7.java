/*
 * Records a status change for the resource selected in this call-for-service incident dialog and
 * passes it on. UpdateResourceStatus stamps dispatch, arrival or clear times on the incident and
 * the resource link according to the new status code, then saves the dialog. Only after a
 * successful save does it copy the combo and checkbox values into the link and a new history
 * record, add both to the dialog's tables, and send a tilde-delimited CFSUpdateIncidentResource
 * command through the data model manager. It then reads any new link ID from the reply, reloads
 * the resource combo, starts or stops the unit timer, refreshes the unit's status window row and
 * submits the incident. UpdateResourceHistoryRow replaces one row of the history table.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.util.DATE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLPROPERTY;

import javax.swing.JButton;
import javax.swing.JLabel;

public class DlgCFSIncident extends BaseDialog
{
/**
 * Chooses the resource status group downloader in UpdateResourceStatus; when true the mapped list
 * downloader is used.
 */
private boolean v2016A = true;

private CADIncident			CADIncidentData;
private Address				LocationData;
private CADResource			ResourceData = new CADResource();
private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink();
/**
 * Holds the comment text left after a status update when CFSAlwaysClearComments is off.
 */
private String				SavedComments = "";
private SCJCHECKBOX			PrimaryFlagChkBox;
private SCJCADCallType		TypeCombo;
private ComboBox			ResourceCombo;
private ComboBox			Officer1Combo;
private ComboBox			Officer2Combo;
private JButton				BtnRMS;
private SCJTEXTFIELD		CommentsText;
private JLabel				LblCallStatus;
private CFSResourceActivityTable HistoryTable;
private CFSResourceCurrentTable CurrentLinkTable;

/**
 * Set when a status of 2, 3 or 4 moves the incident status code to 7.
 */
private boolean				StatusChangedFlag = false;
/**
 * True only while UpdateResourceStatus clears and refills the resource combo.
 */
private boolean				ReloadingResourceCombo = false;
/**
 * Set by a dispatch, or by a move into status 1 or 5 from a code other than those two.
 */
private boolean				ResourceStatusChanged = false;
private TIMSSettings		Settings;
private int					IncidentID = -1;
/**
 * When zero or less, UpdateResourceStatus sends no timer commands and no refresh command.
 */
private int					CFSTimerFrequency = 30;

/**
 * update a specific row in the history table
 */
public void UpdateResourceHistoryRow(CADIncidentResourceHistory activity, int rowIndex)
	{
	// The history table may not exist yet, and then both the row update and the validity check are
	// skipped.
	if ( HistoryTable != null )
		{
		// The activity is converted to table cells and also stored as the row's object at the
		// given index.
		HistoryTable.GetTable().UpdateRow(HistoryTable.ConvertToTableData(activity), activity, rowIndex);
		CheckIfValid();
		}
	}

/**
 * update the unit status
 */
private void UpdateResourceStatus(String status)
	{
	// Captured first because ResourceData.StatusCode is overwritten only after a successful save,
	// and later tests compare against the old code.
	String previousStatusCode = ResourceData.StatusCode;
	// Both settings are read once per call and default to false.
	boolean isCFSAlwaysClearComments = Settings.GetParameter("CFSAlwaysClearComments", false);
	boolean isCFSUpdateCallOfficer = Settings.GetParameter("CFSUpdateCallOfficer", false);
	// An empty status or an empty resource selection makes the method do nothing at all.
	if ( status.length() > 0 && ResourceCombo.GetSelectedItem().length() > 0 )
		{
		boolean removedFromCall = false;
		DATE now = new DATE();
		String currentDate = now.toString();
		String currentTime = DATE.GetCurrentTime(true, false);
		// This is the same current time as currentTime, taken from another overload. It goes into
		// the update command, while currentTime goes into the stored records.
		String currentTimeDelim = DATE.GetCurrentTime(true, false, true);
		String groupStatusCode = "";
		if (v2016A)
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(status, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
		else
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(status, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
		
		MC.Trace("DlgCFSIncident.UpdateResourceStatus groupStatusCode:" + groupStatusCode );
		
		// This window may be null, and then the alert clear and the status row update below are
		// skipped.
		CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
		// Status 2 always stamps the link's dispatch time. The incident's dispatch time is set
		// only if it is empty, so the first dispatched unit sets it.
		if ( status.equals("2") )
			{
			if ( ResourceLinkData != null )
				ResourceLinkData.DispatchTime = currentTime;
			if ( !STRUTIL.IsStringSet(CADIncidentData.DispatchTime) )
				CADIncidentData.DispatchTime = currentTime;
			MC.Trace("DlgCFSIncident.UpdateResourceStatus Dispatching. CADIncidentData.DispatchTime:" + CADIncidentData.DispatchTime );
			ResourceStatusChanged = true;
			}
		else if ( status.equals("3") && ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y") && !previousStatusCode.equals("2") )
			{
			// Status 3 counts as a dispatch when EnrouteAsDispatchFlag is Y and the unit was not
			// already in status 2, so a unit that skips status 2 still gets a dispatch time.
			if ( ResourceLinkData != null )
				ResourceLinkData.DispatchTime = currentTime;
			if ( !STRUTIL.IsStringSet(CADIncidentData.DispatchTime) )
				CADIncidentData.DispatchTime = currentTime;
			MC.Trace("DlgCFSIncident.UpdateResourceStatus Enroute and Dispatching. CADIncidentData.DispatchTime:" + CADIncidentData.DispatchTime );
			ResourceStatusChanged = true;
			}
		else if ( status.equals("4") )
			{
			// Arrival follows the same rule: the link always gets the time, while the incident
			// keeps its first arrival time.
			if ( ResourceLinkData != null )
				ResourceLinkData.ArrivalTime = currentTime;
			if ( !STRUTIL.IsStringSet(CADIncidentData.ArrivalTime) )
				CADIncidentData.ArrivalTime = currentTime;
			}
		else if ( status.equals("5") )
			{
			if ( ResourceLinkData != null )
				{
				// Marking the unit as removed forces the comment copy further down, even when the
				// comment box is empty.
				ResourceLinkData.ClearTime = currentTime;
				removedFromCall = true;		
				}
			// Unlike the dispatch and arrival times, the incident clear time is overwritten on
			// every status 5.
			CADIncidentData.ClearTime = currentTime;
			// This counts as a change only from a code other than 5 or 1, so moving between those
			// two does not set the flag.
			if ( !ResourceData.StatusCode.equalsIgnoreCase(status) && !ResourceData.StatusCode.equals("1") )
				ResourceStatusChanged = true;
			}				
		else if ( status.equals("1") )
			{
			// Moving to 1 sets the incident clear time unless the unit was at 5, where that time
			// was already set.
			if ( !previousStatusCode.equals("5") )
				{
				CADIncidentData.ClearTime = currentTime;
				}
			if ( ResourceLinkData != null )
				{
				removedFromCall = true;
				// A clear time already set by an earlier status 5 is kept.
				if ( !STRUTIL.IsStringSet(ResourceLinkData.ClearTime) )
					ResourceLinkData.ClearTime = currentTime;
				}
			if ( !ResourceData.StatusCode.equalsIgnoreCase(status) && !ResourceData.StatusCode.equals("5") )
				ResourceStatusChanged = true;
			}
		
		// Any of statuses 2, 3 or 4 sets incident status 7 and refreshes the call status label and
		// the RMS button.
		if ( status.equals("2") || status.equals("3") || status.equals("4") )
			{
			CADIncidentData.StatusCode = "7";
			StatusChangedFlag = true;
			LblCallStatus.setText(GetCallStatusDesc(CADIncidentData.StatusCode));
			BtnRMS.setEnabled(IsRMSNumberUnassigned());
			}
		MC.Trace("DlgCFSIncident.UpdateResourceStatus primaryAgency:" + ResourceData.PrimaryAgency + " primaryFlag:" + PrimaryFlagChkBox.GetValue() + " status:" + status  );
		// Example: a primary-agency unit E12 with the box checked and officer value 315 makes
		// UnitID E12 and OfficerID 315. A non-numeric officer value becomes 0.
		if ( ResourceData.PrimaryAgency.equals("Y") && PrimaryFlagChkBox.GetValue().equals("Y") )
			{//for primary agency list the first unit as the owner of the call
			CADIncidentData.UnitID = ResourceData.ResourceNumber;
			CADIncidentData.OfficerID = STRUTIL.StrToInt(Officer1Combo.GetValue(),0);
			}
		UpdateUpdater();

		// Every later step depends on this save. When it fails, only the incident fields set above
		// stay changed in memory.
		if ( Save(false,true) )
			{
			DataModelManagerI dmm = TimsController.GetDataModelManager();
			ResourceData.StatusCode = status;
			if ( isCFSUpdateCallOfficer )
				{
				ResourceData.Officer1ID = STRUTIL.StrToInt(Officer1Combo.GetValue(),0);
				ResourceData.Officer2ID = STRUTIL.StrToInt(Officer2Combo.GetValue(),0);
				}
			if ( ResourceLinkData != null )
				{				
				ResourceLinkData.StatusCode = status;
				ResourceLinkData.StatusDate = currentDate;
				ResourceLinkData.StatusTime = currentTime;
				ResourceLinkData.Officer1ID = STRUTIL.StrToInt(Officer1Combo.GetValue(),0);
				ResourceLinkData.Officer2ID = STRUTIL.StrToInt(Officer2Combo.GetValue(),0);
				ResourceLinkData.PrimaryFlag = PrimaryFlagChkBox.GetValue();
				ResourceLinkData.ResourceNumber = ResourceData.ResourceNumber;
				ResourceLinkData.Agency = ResourceData.Agency;
				ResourceLinkData.District = ResourceData.District;
				// An empty comment leaves the link's existing comment in place, unless the unit
				// left the call with status 1 or 5, when the empty text overwrites it.
				if ( CommentsText.getText().length() > 0 || removedFromCall == true)
					ResourceLinkData.Comments = CommentsText.getText().trim();
				ResourceLinkData.JurisCode = ResourceData.JurisCode;
				ResourceLinkData.GenerateRMSNumber = ResourceData.GenerateRMSNumber;
				ResourceLinkData.DefaultRMSStatus = ResourceData.DefaultRMSStatus;
				ResourceLinkData.PrimaryAgency = ResourceData.PrimaryAgency;
				ResourceLinkData.UseSupervisorReview = ResourceData.UseSupervisorReview;
				}
			if ( ResourceLinkData != null )
				{
				// The link is pushed both to the current-resources table and into the incident's
				// own resource list.
				CurrentLinkTable.UpdateResource(ResourceLinkData, true);
				CADIncidentData.UpdateCurrentResource(ResourceLinkData);
				}

			CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
			historyData.IncidentID = CADIncidentData.GetCIDID();
			historyData.ResourceID = ResourceData.GetCIDID();
			// A link with no incident ID yet is recorded in history with link ID -1 and an empty
			// primary flag.
			if ( ResourceLinkData != null && ResourceLinkData.IncidentID > 0 )
				{
				historyData.IncidentResourceID = ResourceLinkData.GetCIDID();
				historyData.PrimaryFlag = ResourceLinkData.PrimaryFlag;
				}
			else
				{
				historyData.IncidentResourceID = -1;
				historyData.PrimaryFlag = "";
				}
			historyData.StatusCode = status;
			historyData.StatusDate = currentDate;
			historyData.StatusTime = currentTime;
			historyData.Officer1ID = ResourceData.Officer1ID;
			historyData.Officer2ID = ResourceData.Officer2ID;
			historyData.ResourceNumber = ResourceData.ResourceNumber;
			historyData.Agency = ResourceData.Agency;
			historyData.District = ResourceData.District;
			if ( ResourceLinkData != null )
				historyData.Comments = ResourceLinkData.Comments;
			else
				historyData.Comments = CommentsText.getText().trim();
			
			// The history row is shown at once and also appended to the incident's history list.
			HistoryTable.AddHistory(historyData, true);
			CADIncidentData.GetResourceHistoryList().add(historyData);

			// Uses the same dispatch rule as the time stamping above: status 2, or status 3 with
			// EnrouteAsDispatchFlag Y from a code other than 2.
			boolean dispatchResource = (status.equals("2") || (status.equals("3") && ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y") && !previousStatusCode.equals("2")) );
			boolean updateCADIncident = true;
			boolean updateCADResource = true;
			
			// Fields are joined with ~ in a fixed order. The order is incident, location, resource
			// and history values, operator, link ID or -1, then the flags, group code, timer flag,
			// cross street and the call officer setting.
			StringBuffer parameters = new StringBuffer();
			parameters.append(CADIncidentData.GetCIDID() + "~" + CADIncidentData.ORI + "~" + CADIncidentData.IncidentNumber + "~"
									+ CADIncidentData.StatusCode + "~" + CADIncidentData.Priority + "~" + CADIncidentData.IncidentType );
			parameters.append("~" + LocationData.StreetNumber + "~" + LocationData.StreetName + "~" + LocationData.Apartment + "~" + LocationData.City + "~"
									+ LocationData.StateCode + "~" + LocationData.PostalCode );
			parameters.append("~" + ResourceData.GetCIDID() + "~" + ResourceData.ResourceNumber + "~" + PrimaryFlagChkBox.GetValue() + "~"
									+ ResourceData.Agency + "~" + historyData.StatusCode + "~" + GetUnitStatusDesc(status) + "~" + currentDate + "~"
									+ currentTimeDelim + "~" + historyData.Officer1ID + "~" + historyData.Officer2ID + "~" + historyData.Comments );
			parameters.append("~" + Operator.PersonnelID);
			if ( ResourceLinkData != null )
				parameters.append("~" + ResourceLinkData.GetCIDID());
			else
				parameters.append("~-1");
			parameters.append("~" + dispatchResource);
			parameters.append("~" + updateCADIncident );
			parameters.append("~" + updateCADResource );
			// True only when the new status differs from the code the unit had before this call.
			parameters.append("~" + (!historyData.StatusCode.equals(previousStatusCode)) );
			parameters.append("~" + groupStatusCode );
			parameters.append("~" + ResourceData.TimerActiveFlag );
			parameters.append("~" + LocationData.CrossStreetName );
			parameters.append("~" + isCFSUpdateCallOfficer );
			String results = dmm.SendCFSCommand("CFSUpdateIncidentResource~" + parameters.toString());
			MC.Trace("DlgCFSIncident.UpdateResourceStatus result after CFSUpdateIncidentResource:" + results );
			
			// A link that has not been stored yet has an ID below 1, so its new ID is read from
			// the reply.
			if ( ResourceLinkData != null && ResourceLinkData.GetCIDID() < 1 )
				{
				int resourceLinkID = -1;
				int linkIDPos = results.indexOf("ResourceLinkID:");
				int linkIDEnd = results.indexOf("</RESULT>");
				if ( linkIDPos != -1 && linkIDEnd != -1 )
					{
					// The 15 skipped characters are the length of ResourceLinkID:. For a reply
					// ending ResourceLinkID:42</RESULT> this yields 42, while unparsable text
					// yields -1 and no ID is set.
					resourceLinkID = STRUTIL.StrToInt(results.substring(linkIDPos+15,linkIDEnd), -1);
					MC.Trace("DlgCFSIncident.UpdateResourceStatus resourceLinkID:" + resourceLinkID );
					}
				if ( resourceLinkID > 0 )
					ResourceLinkData.SetCIDID(resourceLinkID);
				}

			// The comment box is either emptied, or its text is kept in SavedComments.
			if ( isCFSAlwaysClearComments )
				CommentsText.setText("");
			else
				SavedComments = CommentsText.getText();
			XMLATTRIBUTE[] resources = TimsController.GetCFSResourceList(true);
			if ( resources != null && resources.length > 0 )
				{
				ReloadingResourceCombo = true;
				String item = ResourceCombo.GetSelectedItem();
				// Anything from the first parenthesis onward is dropped before reselecting, so E12
				// (A) becomes E12.
				int pos = item.indexOf("(");
				if ( pos != -1 )
					item = item.substring(0,pos).trim();
				ResourceCombo.removeAllItems();
				int i = 0;
				while( i < resources.length )
					{
					ResourceCombo.Add(resources[i].GetName(), resources[i].GetStrValue());
					MC.Trace("Updating ResourceCombo " + i + " name:" + resources[i].GetName() + " value:" + resources[i].GetStrValue() );
					++i;
					}
				SetResourceComboValue(item);
				ReloadingResourceCombo = false;
				}

			// Timer state for the status row is T for timer flag Y, E for flag E, and empty
			// otherwise. A start or stop command below overrides it.
			String timerState = "";
			if ( ResourceData.TimerActiveFlag.equalsIgnoreCase("Y") )
				timerState = "T";
			else if ( ResourceData.TimerActiveFlag.equalsIgnoreCase("E") )
				timerState = "E";
			if ( CFSTimerFrequency > 0 )
				{
				// Status 4 may start a timer, and every other status sends a stop.
				if ( status.equals("4") )
					{
					String item = TypeCombo.GetValue();
					String expireMsg = "";
					String alarmFile = TypeCombo.GetAlarm(item);
					int timerMinutes = 0;
					MC.Trace("DlgCFSIncident.UpdateResourceStatus trigger timer. resource type:" + ResourceData.ResourceType + " item:" + item );
					// The minutes come from the call type entry for resource types 1 to 4. Other
					// types, or zero minutes, start no timer and leave timerState as it was.
					if ( ResourceData.ResourceType.equalsIgnoreCase("1") && TypeCombo.GetTimerMinutes_LE(item) > 0 )
						timerMinutes = TypeCombo.GetTimerMinutes_LE(item);
					else if ( ResourceData.ResourceType.equalsIgnoreCase("2") && TypeCombo.GetTimerMinutes_Fire(item) > 0 )
						timerMinutes = TypeCombo.GetTimerMinutes_Fire(item);
					else if ( ResourceData.ResourceType.equalsIgnoreCase("3") && TypeCombo.GetTimerMinutes_EMS(item) > 0 )
						timerMinutes = TypeCombo.GetTimerMinutes_EMS(item);
					else if ( ResourceData.ResourceType.equalsIgnoreCase("4") && TypeCombo.GetTimerMinutes_Rescue(item) > 0 )
						timerMinutes = TypeCombo.GetTimerMinutes_Rescue(item);
					if ( timerMinutes > 0 )
						{
						MC.Trace("DlgCFSIncident.UpdateResourceStatus start timer timerMinutes:" + timerMinutes );
						// expireMsg stays empty, so the command carries an empty field between
						// Start and the minutes.
						parameters = new StringBuffer();
						parameters.append(Operator.ORI + "~" + ResourceData.ResourceNumber + "~" + ResourceData.Agency );
						parameters.append("~" + Operator.PersonnelID);
						parameters.append("~Start"); //command
						parameters.append("~" + expireMsg);
						parameters.append("~" + timerMinutes);
						parameters.append("~" + alarmFile);
						results = dmm.SendCFSCommand("CFSUnitTimerSet~" + parameters.toString());
						timerState = "T";
						}
					}
				else
					{
					// An expired timer's alert is cleared on the status window before the stop
					// command is sent.
					if ( timerState.equals("E") && statusWindow != null )
						statusWindow.ClearAlertMsg(ResourceData.ResourceNumber, ResourceData.Agency, "");
					parameters = new StringBuffer();
					parameters.append(Operator.ORI + "~" + ResourceData.ResourceNumber + "~" + ResourceData.Agency );
					parameters.append("~" + Operator.PersonnelID);
					parameters.append("~Stop"); //command
					results = dmm.SendCFSCommand("CFSUnitTimerSet~" + parameters.toString());
					timerState = "";
					}
				// Sent after either timer command, but only when the timer frequency is positive.
				dmm.SendCFSCommand("CFSRefreshNeeded~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID );
				}
			
			if ( statusWindow != null )
				{
				StringBuffer address = new StringBuffer();
				if ( LocationData != null )
					{
					// Street number comes first, then street name and apartment after spaces, then
					// the city after a comma. Each part is skipped when null or empty, e.g. 12
					// Main,Springfield.
					address.append(LocationData.StreetNumber);
					if ( LocationData.StreetName != null && LocationData.StreetName.length() > 0 )
						address.append(" " + LocationData.StreetName);
					if ( LocationData.Apartment != null && LocationData.Apartment.length() > 0 )
						address.append(" " + LocationData.Apartment);
					if ( LocationData.City != null && LocationData.City.length() > 0 )
						address.append("," + LocationData.City);
					}
				boolean isRemove = false;
				XMLPROPERTY prop = new XMLPROPERTY("UnitElement",MC);
				prop.SetParameter("Unit", ResourceData.ResourceNumber);
				prop.SetParameter("ID", ResourceData.GetCIDID());
				prop.SetParameter("Show", true);
				prop.SetPropertyValue("Group", ResourceData.Agency);
				prop.SetPropertyValue("Name", Officer1Combo.GetSelectedItem());
				prop.SetPropertyValue("Time", FormatTimeStr(ResourceLinkData.StatusTime));
				prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(status));
				prop.SetPropertyValue("Precinct", ResourceData.District);
				prop.SetPropertyValue("ResourceID", ResourceData.GetCIDID());
				prop.SetPropertyValue("Officer1ID", ResourceData.Officer1ID);
				prop.SetPropertyValue("Officer2ID", ResourceData.Officer2ID);
				prop.SetPropertyValue("cSpecialComment", historyData.Comments );
				prop.SetPropertyValue("Timer", timerState);
				//for units in status 1 or 5, do not show the call info
				if ( !status.equals("1") && !status.equals("5") )
					{
					prop.SetPropertyValue("DispCode", CADIncidentData.IncidentType);
					prop.SetPropertyValue("cIncidentNumber", CADIncidentData.IncidentNumber);
					prop.SetPropertyValue("DispAddress", address.toString());
					}
				// isRemove is false here, so the unit's row is updated rather than removed.
				statusWindow.UpdateRow(prop ,isRemove, true);
				}
			
			// Submitted last so the incident carries every change made above.
			SubmitCADIncidentToMB(dmm, IncidentID);
			// Reselects the unit by its number, which the reload above may have changed.
			SetResourceComboValue(ResourceData.ResourceNumber);
			}
		// Runs whether or not the save succeeded.
		SetResourceButtonState();
		}
	}

}
