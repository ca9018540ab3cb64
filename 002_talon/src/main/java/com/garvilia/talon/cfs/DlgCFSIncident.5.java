/*
 * Backs a call-for-service incident dialog. It loads a CAD incident and its location into
 * controls, detects edits against saved baseline copies, and manages the resources linked to the
 * incident. Choosing a resource fetches its details and builds or reuses its incident link. It
 * then decides whether the status buttons follow the normal rules or whether only a preempt action
 * is offered because the resource is busy on another incident. City choices come from a per-agency
 * JSON list file filtered by county, ORI and state. Keyboard shortcuts mirror the buttons and
 * follow their enabled states, and saving refreshes the call number and title.
 */
package com.garvilia.talon.cfs;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.BaseSearchDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.StreetNameControlManager;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DlgCFSIncident extends BaseDialog
	{
	/**
	 * Selects between two code paths in HandleSelectedResourceItem, PopulateCities and
	 * RetrieveResource; when false, PopulateCities leaves the city combo untouched.
	 */
	private boolean v2016A = true;
	
	// Incident data
	private CADIncident CADIncidentData;
	/**
	 * Baseline compared field by field in IsChangedCADIncidentFields; string fields are compared
	 * ignoring letter case, so a case-only edit is not reported as a change.
	 */
	private CADIncident OrigCADIncidentData = new CADIncident ();
	private Address LocationData;
	/**
	 * Baseline for IsChangedLocationFields; its City and StateCode are only compared when they are
	 * non-empty.
	 */
	private Address OrigLocationData = new Address ();
	/**
	 * Baseline for IsChangedNarrativeFields, checked against the controls registered under
	 * NarrativeUpdaterName.
	 */
	private CADIncidentNarrative OrigNarrativeData = new CADIncidentNarrative ();
	private CADResource ResourceData = new CADResource ();
	/**
	 * Link between the selected resource and this incident; RetrieveResource replaces it with the
	 * existing link or a newly built one whenever resource details are found.
	 */
	private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink ();
	/**
	 * Link to another incident that the selected resource is still active on, set by
	 * HandleSelectedResourceItem when it enables the preempt button; that method never clears it.
	 */
	private CADIncidentResourceLink PreemptResourceLinkData;
	private String NarrativeUpdaterName = null;
	private SCJCHECKBOX PrimaryFlagChkBox;
	
	// Dialog controls
	private SCJCADCallType TypeCombo;
	private ComboBox ResourceCombo, Officer1Combo, Officer2Combo, CityCombo;
	private JButton BtnAvailable, BtnDispatch, BtnEnroute, BtnOnScene, BtnCleared, BtnComment, BtnPreempt;
	private JButton BtnAddInvolvement, BtnSave;
	private SCJTEXTFIELD CallNumberField, LocationStreetNumber, LocationApartment, LocationCrossStreetName;
	private SCJTEXTFIELD LocationCommonName, LocationState;
	private SCJTEXTPANE NotesField;
	private StreetNameControlManager StreetController;
	private JLabel LblCurrentCall;
	
	// Operating vars
	private boolean ResourcesCalled = false;
	private TIMSSettings Settings;
	
	//===============================================================================
	private void HandleSelectedResourceItem (String item)
		{
		// Runs when a resource is picked. RetrieveResource fills ResourceData and
		// ResourceLinkData, and the officer and primary controls are loaded from the link. The
		// resource's first incident link then decides the button state.
		List links;
		CADIncidentResourceLink link;
		String linkGroupStatusCode, groupStatusCode, currentCall = "", prefix = "";
		boolean done = false;

		RetrieveResource (item);
		// No details were found, so every status button, Comment and Preempt included, is disabled
		// and the current-call label is left as it was.
		if (ResourceData == null)
			{
			MC.Trace ("HandleSelectedResourceItem. item:" + item + " ResourceData is null");
			BtnAvailable.setEnabled (false);
			BtnDispatch.setEnabled (false);
			BtnEnroute.setEnabled (false);
			BtnOnScene.setEnabled (false);
			BtnCleared.setEnabled (false);
			BtnComment.setEnabled (false);
			BtnPreempt.setEnabled (false);
			return;
			}
		MC.Trace ("HandleSelectedResourceItem. item:" + item + " ResourceNumber:" + ResourceData.ResourceNumber + " Officer1ID:" + ResourceData.Officer1ID);
		// Officer IDs below 1 mean none is set, so the combos are cleared rather than showing 0 or
		// a negative ID.
		if (ResourceLinkData.Officer1ID < 1)
			Officer1Combo.SetValue ("");
		else
			Officer1Combo.SetValue (""+ResourceLinkData.Officer1ID);
		if (ResourceLinkData.Officer2ID < 1)
			Officer2Combo.SetValue ("");
		else
			Officer2Combo.SetValue (""+ResourceLinkData.Officer2ID);
		PrimaryFlagChkBox.SetValue (ResourceLinkData.PrimaryFlag);

		links = ResourceData.GetIncidentLinks ();
		MC.Trace ("DlgCFSincident.HandleSelectedResourceItem links size:" + links.size () + " cidID:" + CADIncidentData.GetCIDID ());
		if (links.size () > 0)
			{
			// Only the first link of the resource is examined; any further links are ignored here.
			link = (CADIncidentResourceLink)links.get (0);
			linkGroupStatusCode = "";
			groupStatusCode = "";
			// Both status codes are mapped to groups through the same kind of downloader, chosen
			// by v2016A.
			if (v2016A)
				{
				linkGroupStatusCode = TIMSDataTools.GetResourceStatusGroup (link.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader (ClientController, MC));
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup (ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader (ClientController, MC));
				}
			else
				{
				linkGroupStatusCode = TIMSDataTools.GetResourceStatusGroup (link.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader (ClientController, MC));
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup (ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader (ClientController, MC));
				}
			MC.Trace ("DlgCFSincident.HandleSelectedResourceItem 0: incidentID:" + link.IncidentID +
					" LastUpdated:" + link.LastUpdated + " linkGroupStatusCode:" + linkGroupStatusCode + " groupStatusCode:" + groupStatusCode);
			// A link to this same incident never blocks the resource. For another incident,
			// preempt is offered unless both group codes are "1" or "5". For example, link group
			// "1" with resource group "3" sets currentCall and PreemptResourceLinkData, while "5"
			// with "1" leaves currentCall empty.
			if (link.IncidentID != CADIncidentData.GetCIDID ())
				{
				if (!((linkGroupStatusCode.equals ("1") || linkGroupStatusCode.equals ("5")) && (groupStatusCode.equals ("1") || groupStatusCode.equals ("5"))))
					{
					currentCall = link.IncidentNumber + " Type:" + link.IncidentType;
					PreemptResourceLinkData = link;
					}
				}
			}
		MC.Trace ("DlgCFSincident.HandleSelectedResourceItem currentCall:" + currentCall);

		// A busy resource gets only the Preempt button, which is also made visible, and Comment
		// keeps its previous state; otherwise SetResourceButtonState decides the buttons.
		if (currentCall.length () > 0)
			{
			prefix = "Assigned to:";
			BtnAvailable.setEnabled (false);
			BtnDispatch.setEnabled (false);
			BtnEnroute.setEnabled (false);
			BtnOnScene.setEnabled (false);
			BtnCleared.setEnabled (false);
			BtnPreempt.setEnabled (true);
			BtnPreempt.setVisible (true);
			}
		else
			this.SetResourceButtonState ();

		// The label reads "Assigned to:" plus the incident number and type, or is emptied when the
		// resource is free.
		LblCurrentCall.setText (prefix + currentCall);
		ResourcesCalled = true;
		}
	
	//===============================================================================
	private boolean IsFirstResource ()
		{
		List resources;
		boolean result = true;
		
		// The resource counts as first only when the incident's resource history is null or empty.
		resources = CADIncidentData.GetResourceHistoryList ();
		if (resources != null && resources.size () > 0)
			result = false;
		return result;
		}
	
	//===============================================================================
	private boolean IsCFSCallLocationCityFirst ()
		{
		// Passes false as the default value for the CFSCallLocationCityFirst parameter.
		return Settings.GetParameter ("CFSCallLocationCityFirst", false);
		}
		
	//===============================================================================
	private boolean IsChangedCADIncidentFields ()
		{
		// Compares each tracked CADIncident field with OrigCADIncidentData. Strings are compared
		// ignoring case and the two ID fields numerically, so a single differing field makes the
		// result true.
		boolean changed = false;

		if (
			   !CADIncidentData.IncidentNumber.equalsIgnoreCase (OrigCADIncidentData.IncidentNumber) ||
			   !CADIncidentData.County.equalsIgnoreCase (OrigCADIncidentData.County) ||
			   !CADIncidentData.City_Township.equalsIgnoreCase (OrigCADIncidentData.City_Township) ||
			   !CADIncidentData.CallDate.equalsIgnoreCase (OrigCADIncidentData.CallDate) ||
			   !CADIncidentData.CallTime.equalsIgnoreCase (OrigCADIncidentData.CallTime) ||
			   !CADIncidentData.IncidentType.equalsIgnoreCase (OrigCADIncidentData.IncidentType) ||
			   !CADIncidentData.Description.equalsIgnoreCase (OrigCADIncidentData.Description) ||
			   !CADIncidentData.UnitID.equalsIgnoreCase (OrigCADIncidentData.UnitID) ||
			   CADIncidentData.OfficerID != OrigCADIncidentData.OfficerID ||
			   !CADIncidentData.ReportTime.equalsIgnoreCase (OrigCADIncidentData.ReportTime) ||
			   !CADIncidentData.DispatchTime.equalsIgnoreCase (OrigCADIncidentData.DispatchTime) ||
			   CADIncidentData.DispatcherID != OrigCADIncidentData.DispatcherID ||
			   !CADIncidentData.OffenseCode.equalsIgnoreCase (OrigCADIncidentData.OffenseCode) ||
			   !CADIncidentData.OffenseDesc.equalsIgnoreCase (OrigCADIncidentData.OffenseDesc) ||
			   !CADIncidentData.RMSIncidentNumber.equalsIgnoreCase (OrigCADIncidentData.RMSIncidentNumber) ||
			   !CADIncidentData.TIMSStatus.equalsIgnoreCase (OrigCADIncidentData.TIMSStatus) ||
			   !CADIncidentData.CallerContactNumber.equalsIgnoreCase (OrigCADIncidentData.CallerContactNumber) ||
			   !CADIncidentData.ClosestIntersection.equalsIgnoreCase (OrigCADIncidentData.ClosestIntersection) ||
			   !CADIncidentData.TowingRemark.equalsIgnoreCase (OrigCADIncidentData.TowingRemark) ||
			   !CADIncidentData.TowingCompany.equalsIgnoreCase (OrigCADIncidentData.TowingCompany) ||
			   !CADIncidentData.Priority.equalsIgnoreCase (OrigCADIncidentData.Priority) ||
			   !CADIncidentData.InProgressFlag.equalsIgnoreCase (OrigCADIncidentData.InProgressFlag) ||
			   !CADIncidentData.CallSource.equalsIgnoreCase (OrigCADIncidentData.CallSource)
			   )
			{
			changed = true;
			}
		MC.Trace ("DlgCFSIncident.IsChangedCADIncidentFields:" + changed);
		return changed;
		}
		
	//===============================================================================
	private boolean IsChangedLocationFields ()
		{
		boolean
			changed = false;

		// Reads the live controls rather than LocationData. City and State only count when the
		// original value is non-empty, so filling in a blank city or state does not by itself mark
		// the location as changed.
		if (!LocationStreetNumber.getText ().equalsIgnoreCase (OrigLocationData.StreetNumber) ||
			 !StreetController.GetStreetName ().equalsIgnoreCase (OrigLocationData.StreetName) ||
			 !LocationApartment.getText ().equalsIgnoreCase (OrigLocationData.Apartment) ||
			 !LocationCrossStreetName.getText ().equalsIgnoreCase (OrigLocationData.CrossStreetName) ||
			 !LocationCommonName.getText ().equalsIgnoreCase (OrigLocationData.CommonName) ||
			 (!StreetController.GetCity().equalsIgnoreCase (OrigLocationData.City) && !OrigLocationData.City.equals("")) || 
			 (!LocationState.getText ().equalsIgnoreCase (OrigLocationData.StateCode) && !OrigLocationData.StateCode.equals(""))
			 )
			{
			changed = true;
			}
		MC.Trace ("DlgCFSIncident.IsChangedLocationFields:" + changed);
		return changed;
		}
	
	//===============================================================================
	private boolean IsChangedNarrativeFields ()
		{
		// Delegates to TIMSUITools with the controls and prefix of the narrative updater, so only
		// controls under NarrativeUpdaterName are compared with OrigNarrativeData.
		boolean changed = TIMSUITools.ControlValuesDifferentFromBDO (OrigNarrativeData, GetSmartControlsByUpdater (NarrativeUpdaterName),
				UpdaterPrefix(NarrativeUpdaterName), MC);
		MC.Trace ("DlgCFSIncident.IsChangedNarrativeFields:" + changed);
		return changed;
		}

	//===============================================================================
	private boolean IsRMSNumberUnassigned ()
		{
		boolean
			unassigned = false;
		List
			currentResources;
		CADIncidentResourceLink
			link;
		int
			size;
		
		// Returns true as soon as a current resource link asks for an RMS number
		// (GenerateRMSNumber "Y") but has a null or empty one, and the loop condition stops at
		// that first hit. An empty list gives false.
		currentResources = CADIncidentData.GetCurrentResourceList ();
		size = currentResources.size ();
		MC.Trace ("IsRMSNumberUnassigned. currentResources size:" + size);
		for (int i = 0; i < size && !unassigned; i++)
			{
			link = (CADIncidentResourceLink)currentResources.get (i);
			MC.Trace ("IsRMSNumberUnassigned. link:" + i + " agency:" + link.Agency + " rmsIncidentNumber:" + link.RMSIncidentNumber);
			if (link.GenerateRMSNumber != null && link.GenerateRMSNumber.equals ("Y"))
				{
				if (link.RMSIncidentNumber == null || link.RMSIncidentNumber.length () == 0)
					unassigned = true;
				}
			}
		MC.Trace ("IsRMSNumberUnassigned. unassigned:" + unassigned);
		return unassigned;
		}

	//===============================================================================
	public void KeyPressed (int keyCode, java.awt.Component comp, KeyEvent evt)
		{
		// Alt+A, Alt+G and Alt+S are ignored when Mode is 2. The function keys act only while
		// their matching button is enabled, so the keyboard follows the state
		// HandleSelectedResourceItem sets: F1 sends "2" (Dispatch), F2 "3", F3 "4", F4 "5", F5 "1"
		// (Available), F6 writes a comment and F7 preempts.
		if (keyCode == KeyEvent.VK_A && evt.isAltDown () && Mode != 2)
			BtnAddInvolvement ();
		else if ((keyCode == KeyEvent.VK_E)&&(evt.isAltDown())){
			// Alt+E and Ctrl+L both open the location search.
			LocationSearch();
		}else if ((keyCode == KeyEvent.VK_L)&&(evt.isControlDown())){
			// Ctrl+L is tested before Alt+L, so holding both modifiers with L searches instead of
			// focusing the street number.
			LocationSearch();
		 }else if (keyCode == KeyEvent.VK_G && evt.isAltDown () && Mode != 2)
			GenerateRMSNumber ();
		else if (keyCode == KeyEvent.VK_L && evt.isAltDown ())
			LocationStreetNumber.requestFocus ();
		else if (keyCode == KeyEvent.VK_N && evt.isAltDown ())
			NotesField.requestFocus ();
		else if (keyCode == KeyEvent.VK_R && evt.isAltDown ())
			ResourceCombo.requestFocus ();
		else if (keyCode == KeyEvent.VK_S && evt.isAltDown () && Mode != 2)
			BtnSave ();
		else if (keyCode == KeyEvent.VK_T && evt.isAltDown ())
			TypeCombo.requestFocus ();
		else if (keyCode == KeyEvent.VK_F1 && BtnDispatch.isEnabled ())
			UpdateResourceStatus ("2");
		else if (keyCode == KeyEvent.VK_F2 && BtnEnroute.isEnabled ())
			UpdateResourceStatus ("3");
		else if (keyCode == KeyEvent.VK_F3 && BtnOnScene.isEnabled ())
			UpdateResourceStatus ("4");
		else if (keyCode == KeyEvent.VK_F4 && BtnCleared.isEnabled ())
			UpdateResourceStatus ("5");
		else if (keyCode == KeyEvent.VK_F5 && BtnAvailable.isEnabled ())
			UpdateResourceStatus ("1");
		else if (keyCode == KeyEvent.VK_F6 && BtnComment.isEnabled ())
			WriteResourceComment ();
		else if (keyCode == KeyEvent.VK_F7 && BtnPreempt.isEnabled ())
			UpdateResourceStatus_Preempt ();
		}

	//===============================================================================
	public void LoadControls ()
		{
		// After the superclass loads the controls, the street controller is given LocationData's
		// street name and city together.
		MC.Trace ("DlgCFSIncident.LoadControls Mode:" + Mode);
		super.LoadControls ();
		
		StreetController.SetStreetName(LocationData.StreetName, LocationData.City);
		}
		
	//===============================================================================
	private void LocationSearch ()
		{
		TIMSControllerI
			timsController;
		DataObjectDlgI
			dlg;
		Address
			searchAddr;
		int
			dialogFlags = 8;
		boolean
			ConfirmSearchSelection = false; // Set to true to cause the selection to be confirmed.
		
		MC.Trace ("LocationSearch");
		
		// UpdateUpdater runs before LocationData is read. The search then gets its own Address
		// object carrying eight of LocationData's fields, and dialogFlags and
		// ConfirmSearchSelection are passed to the dialog unchanged.
		timsController = ClientController.GetTIMSController ();
		UpdateUpdater ();
		
		searchAddr = new Address ();
		searchAddr.StreetNumber = LocationData.StreetNumber;
		searchAddr.StreetName = LocationData.StreetName;
		searchAddr.Apartment = LocationData.Apartment;
		searchAddr.City = LocationData.City;
		searchAddr.StateCode = LocationData.StateCode;
		searchAddr.PostalCode = LocationData.PostalCode;
		searchAddr.CommonName = LocationData.CommonName;
		searchAddr.CrossStreetName = LocationData.CrossStreetName;
		
		// A null dialog means nothing further happens. A returned dialog is tied to this window
		// through SetCloseWithWindow and reports through SearchDialogListener. It starts searching
		// at once when any of street number, street name, apartment, cross street or common name
		// holds text.
		dlg = timsController.ShowDialog (searchAddr, null, true, 0, dialogFlags);
		if (dlg != null)
			{
			if (dlg instanceof BaseSearchDialog)
				{
				BaseSearchDialog searchDlg = (BaseSearchDialog)dlg;
				searchDlg.SetConfirmSearchSelection (ConfirmSearchSelection);
				}
			
			dlg.SetCloseWithWindow (this);
			dlg.AddListener (new SearchDialogListener ());
			if (STRUTIL.IsStringSet (LocationStreetNumber.getText (), true) || STRUTIL.IsStringSet (
					StreetController.GetStreetName(), true) || STRUTIL.IsStringSet (LocationApartment.getText (), true)
					|| STRUTIL.IsStringSet (LocationCrossStreetName.getText (), true)
					|| STRUTIL.IsStringSet (LocationCommonName.getText (), true))
				((BaseSearchDialog) dlg).Search ();
			}
		}
		
	//===============================================================================
	private void PopulateCities (String countyCode)
		{
		// Rebuilds the city combo for a county code, and with no county set the combo is cleared
		// and disabled. Otherwise a " - " placeholder is added first, and then CityTwpCode.json is
		// read from the TIMSLists/<ORI> folder under the lists subdirectory, one JSON object per
		// line.
		HashMap
			listInfo, dataMap;
		HashMap<String, HashMap> listTable;
		String
			listName, listData, listContents, dspValue, valueData,
			preItem, displayFields, activeFlag, valueORI, agencyORI,
			groupValue, agencyState, valueState;
		StringTokenizer
			listTokens;
		JSONParser
			parser = new JSONParser ();
		JSONObject
			listJson;
		
		MC.Trace ("DlgCFSIncident.PopulateCities countyCode:" + countyCode);
		if (v2016A)
			{
			CityCombo.removeAllItems();
			
			if (STRUTIL.IsStringSet (countyCode))
				{
				CityCombo.setEnabled (true);
				listName = "CityTwpCode";
				listTable = ClientController.GetTIMSController().GetListMap();
				listInfo = (HashMap) listTable.get (listName);
				agencyORI = ClientController.GetTIMSController().GetOperator().ORI;
				agencyState = ClientController.GetTIMSController().GetOperatorState();
				TIMSSettings settings = ClientController.GetTIMSController().GetOperator().GetUserSettings ();
				DIRCMDS programDir = ClientController.GetTalonEngine().GetProgramDir();
				DIRCMDS listsDir;
				// An ORI on the incident overrides the operator's ORI, and only in that case is
				// the list file fetched if needed before it is read from that ORI's folder.
				if (STRUTIL.IsStringSet (CADIncidentData.GetAgencyORI()))
					{
					agencyORI = CADIncidentData.GetAgencyORI();
					ClientController.GetTIMSController().GetFileDownloader().RetrieveTIMSListFileIfNeeded (listName, agencyORI);
					}
				listsDir = (DIRCMDS) programDir.GetSubDir (settings.GetListsSubDirectory()
						+ "/" + "TIMSLists/" + agencyORI);
				// The placeholder is added even when listInfo or the file is missing, which leaves
				// the combo with only that entry.
				CityCombo.AddLine( " - " );
				if (listInfo != null)
					{
					displayFields = (String) listInfo.get ("DisplayFields");
					preItem = (String) listInfo.get ("PreItem");
					listContents = listsDir.ReadFile (listName + ".json", "UpdateTIMSList");
				   if (listContents != null)
				   	{
				   	listTokens = new StringTokenizer (listContents, "\n");
				   	while (listTokens.hasMoreTokens ())
					    {
				    	listData = listTokens.nextToken ();
				    	try
				    		{
					    	// A line that fails to parse is skipped, and the rest of the file is
					    	// still read.
					    	listJson = (JSONObject) parser.parse (listData);
					   	if (listJson != null)
					    		{
					    		dataMap = new HashMap ();
					    		for (Object key : listJson.keySet ())
					    			{
					    			String keyStr = (String) key;
					    			String keyvalue = (String)listJson.get (keyStr);
					    			dataMap.put (keyStr, keyvalue);
					    			}
					    		valueData = (String) dataMap.get ("CODEVALUE");
					    		dspValue = (String)dataMap.get ("DESCRIPTION");
					    		activeFlag = (String) dataMap.get ("ACTIVEFLAG");
					    		valueORI = STRUTIL.NotNull( (String) dataMap.get("ORI") ); valueState = STRUTIL.NotNull( (String) dataMap.get("STATECODE") );
					    		// A missing ACTIVEFLAG counts as active.
					    		if (activeFlag == null)
					    			activeFlag = "Y";
					    		groupValue = "";
					    		// Five-character codes carry the county group in the first two characters
					    		if (valueData.length () == 5 )
					    			{
					    			// For a code such as "ABxCD" the group is "AB" and the stored
					    			// value is "CD", so the third character is dropped. Codes of
					    			// other lengths keep an empty group and match only an empty
					    			// countyCode.
					    			groupValue = valueData.substring (0, 2);
					    			valueData = valueData.substring (3);
					    			}
					    		// A row must match the county group, and its ORI and STATECODE
					    		// must each be empty or equal to the agency's, ignoring case.
					    		// Active rows show as "code - description", while inactive ones go
					    		// to the alternate list keyed by code instead of the visible
					    		// lines.
					    		if (countyCode.equals (groupValue) && (valueORI.equals("") || valueORI.equalsIgnoreCase(agencyORI)) && (valueState.equals("") || valueState.equalsIgnoreCase(agencyState)) )
					    			{
					    			if (activeFlag.equalsIgnoreCase ("Y"))
					    				CityCombo.AddLine (valueData + " - " + dspValue);
					    			else
					    				CityCombo.getAlternateList ().put (valueData, dspValue);
					    			}
					   		}
					   	}
				    		catch (ParseException pe)
				    			{
				    			MC.Trace ("DlgCFSIncident.PopulateCities JSON parsing error:"+ pe);
				    			}
					  	}
				   	}
					   else
					   	MC.Trace ("DlgCFSIncident.PopulateCities listContents is null");
					}
					else
						{
						MC.Trace ("DlgCFSIncident.PopulateCities listInfo is null");
						}
				}
			else
				{
				CityCombo.setEnabled (false);
				}
			}
		}
	
	//===============================================================================
	private void RetrieveResource (String resourceNumber)
		{
		// v2016A chooses the lookup that also passes the incident's agency ORI.
		if (v2016A)
			ResourceData = TimsController.RetrieveCADResourceDetails (resourceNumber, -1, CADIncidentData.GetAgencyORI(), false, true);
		else
			ResourceData = TimsController.RetrieveCADResourceDetails (resourceNumber, -1, false, true);
		MC.Trace ("DlgCFSIncident.RetrieveResource ResourceData null? " + (ResourceData == null) + " incidentID:" + CADIncidentData.GetCIDID ());

		if (ResourceData != null)
			{
			// Reuses the resource's existing link to this incident when there is one; otherwise a
			// new link is built from the incident and resource IDs and the resource's officers.
			ResourceLinkData = ResourceData.GetIncidentLink (CADIncidentData.GetCIDID ());
			MC.Trace ("DlgCFSIncident.RetrieveResource ResourceLinkData null? " + (ResourceLinkData == null));

			if (ResourceLinkData == null)
				{
				ResourceLinkData = new CADIncidentResourceLink ();
				ResourceLinkData.IncidentID = CADIncidentData.GetCIDID ();
				ResourceLinkData.ResourceID = ResourceData.GetCIDID ();
				ResourceLinkData.Officer1ID = ResourceData.Officer1ID;
				ResourceLinkData.Officer2ID = ResourceData.Officer2ID;
				// A resource added to an incident with no resource history becomes primary ("Y");
				// later ones get "N".
				if (IsFirstResource ())
					ResourceLinkData.PrimaryFlag = "Y";
				else
					ResourceLinkData.PrimaryFlag = "N";

				// The new link inherits an RMS number from embedded links of the same agency that
				// have one. The loop does not stop early, so the last such link wins.
				List links = CADIncidentData.GetEmbeddedDataObjectList (CADIncidentResourceLink.class);
				if (links != null)
					{
					CADIncidentResourceLink link;
					for (int i = 0; i < links.size (); i++)
						{
						link = (CADIncidentResourceLink)links.get (i);
						if (link.Agency.equals (ResourceData.Agency) && link.RMSIncidentNumber != null && link.RMSIncidentNumber.length () > 0)
							ResourceLinkData.RMSIncidentNumber = link.RMSIncidentNumber;
						}
					}
				}
			}
		}
	
	//===============================================================================
	protected boolean Save (boolean sendToMB, boolean inStatusChange)
		{
		// Submit's result is returned as is, but the call number field and the "CFS Call <number>"
		// title are refreshed either way, so a number set during Submit becomes visible.
		boolean saveOK;
		
		saveOK = this.Submit (sendToMB, inStatusChange);
		CallNumberField.setText (CADIncidentData.IncidentNumber);
		this.setTitle ("CFS Call " + CADIncidentData.IncidentNumber);
		MC.Trace ("DlgCFSIncident.Save IncidentNumber:" + CADIncidentData.IncidentNumber);
		return saveOK;
		}
	}
