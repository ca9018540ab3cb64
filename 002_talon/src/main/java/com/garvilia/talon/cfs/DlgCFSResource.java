/*
 * Shows and edits one CAD resource (a unit): its identity fields, current status and call,
 * comments, an optional countdown timer and recent history. DlgDataSet must run first. It loads
 * the resource, its active incident link and incident, and takes a snapshot of the starting
 * values; AddControls then builds the controls from that state. The buttons and function keys
 * change the status, write comments, or start and stop the timer. A status change goes through
 * UpdateResourceStatus into Submit, which saves the resource through SubmitCADResource, applies
 * the timer rules and sends tilde-separated CFS commands through the data model manager before
 * updating the resource status window. The inner ClockTimer ticks each second to show elapsed time
 * and marks the resource's timer as expired.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIMER;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/************************************************************************
* The DlgCFSResource class defines the user interface for viewing and editing
* values in an CADResource data object.
***********************************************************************/
public class DlgCFSResource extends BaseDialog
{
	/**
	 * Chooses between two ways of loading lists and transforms. When true, the combo boxes,
	 * officer combos, status-group lookups and status text use the mapped forms, which take the
	 * resource's agency ORI. When false, they use plain list files and unmapped transforms. It is
	 * set true and never reassigned in this class, so every v2016A branch is the one that runs.
	 */
	private boolean v2016A = true;
	private static final int Version = 1;
	private static final String Description = "View/Edit DlgCFSResource"; //$NON-NLS-1$
	
	/**
	 * Millisecond units for the clock: ONEMINUTE is 60 * 1000 = 60000 ms. ClockTimer uses it to
	 * turn timer minutes into an expiry offset.
	 */
	private static final int SECONDS = 1000;
	private static final int ONEMINUTE = (SECONDS * 60);
	
	/**
	 * Set from DataObject in DlgDataSet and read by nearly every method. DlgDataSet must therefore
	 * run before AddControls, AddUpdaters, Submit or any button handler.
	 */
	private CADResource CADResourceData; // Current data object being viewed/edited
	/**
	 * DlgDataSet replaces this with the resource's current incident link. It becomes null when
	 * there is no link or when the link's status falls in group "1" or "5". Null here means the
	 * unit is treated as not on a call.
	 */
	private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink(); //Current incident resource link
	/**
	 * Starts as an empty incident, so code that reads its location, ID, number or type still has
	 * an object when no incident details were fetched. DlgDataSet replaces it only when the link
	 * has an incident number.
	 */
	private CADIncident CADIncidentData = new CADIncident();
	
	private ComboBox AgencyCombo;
	private ComboBox DistrictCombo;
	private ComboBox ResourceTypeCombo;
	private ComboBox StatusCombo;
	private ComboBox Officer1Combo;
	private ComboBox Officer2Combo;
	
	private JButton BtnDelete;	
	private JButton BtnAvailable;
	private JButton BtnDispatch;	
	private JButton BtnEnroute;
	private JButton BtnOnScene;
	private JButton BtnCleared;
	private JButton BtnComment;
	private JButton BtnTimerStart;
	private JButton BtnTimerStop;
	private JButton BtnSimpleIncident;
	
	private JLabel LblCurrentStatus; 
	private JLabel CommentsLabel; 
	
	private JLABEL AlertMsgLabel;
	
	private SCJCHECKBOX ActiveChkBox;
	private SCJCHECKBOX AvailableChkBox;
	private SCJCHECKBOX AvailableForCallsChkBox;
	private SCJCHECKBOX ShowOnStatusChkBox;
	private SCJCHECKBOX ShowOnLoginChkBox;
	private SCJCHECKBOX EnrouteAsDispatchChkBox;
	
	private SCJTEXTFIELD ResourceNumberField;
	private SCJTEXTFIELD TimerMinutesText;
	private SCJTEXTFIELD CommentsText;
	
	private SCJTEXTPANE	DescriptionArea;
	private CFSResourceActivityTable HistoryTable;
	private DlgCFSResource WinMgr = this;
    private CFSResourceStatus ResourceStatusWindow;
    private CADClientHandler CADClient;
    private DataModelManagerI DMM;
    /**
     * InitialStatusCode and the other Initial fields are a snapshot taken in DlgDataSet. Submit,
     * SubmitCADResource and IsDlgValid compare against them to tell whether the user changed the
     * status, agency, district or officers.
     */
    private String InitialStatusCode = "";
    private String InitialAgency = "";
    private String InitialDistrict = "";
    /**
     * Alarm value copied from the incident link. It is sent as the last field of each
     * CFSUnitTimerSet Start command and stays empty until a method copies ResourceLinkData.Alarm
     * into it.
     */
    private String AlarmFile = ""; 
    /**
     * Carries a value from SubmitCADResource to Submit. SubmitCADResource stores the timer state
     * it settled on ("T", "E" or empty), and Submit passes it to UpdateStatusWindow after the
     * save.
     */
    private String TimerState = "";
	/**
	 * Null means no pending work. AddControls sets it to an empty string when it stops an expired
	 * timer as the dialog opens. LoadControls then sends one status-window update and resets it to
	 * null.
	 */
	private String StatusToUpdateAfterLoadControls = null;
    private int InitialOfficer1ID = -1;
    private int InitialOfficer2ID = -1;
    /**
     * AddControls overwrites this from the CFSTimerFrequency setting, which defaults to 0. A value
     * of 0 or less hides the timer controls and skips the automatic timer start and stop and the
     * extra refresh notices.
     */
    private int CFSTimerFrequency = 30;
    /**
     * When true, a timer already expired ("E") when the dialog opens is stopped at once in
     * AddControls, and no Stop Timer button is offered for it.
     */
    private boolean CFSTimerStopExpiredOnDlgOpen = false; 
    /**
     * Set in DlgDataSet and passed to the comments field in AddControls, so it must be assigned
     * before the controls are built.
     */
    DIRCMDSII DictionaryDir;

        
	/********************************************************************************
	* Constructor for DlgCFSResource.
	*******************************************************************************/
	public DlgCFSResource()
	{
		super("CFS Resource","View/Edit DlgCFSResource", Version); //$NON-NLS-1$
		CenterWindow = false;
	}
	
	
	/********************************************************************************
	* Adds the buttons to the bottom of the dialog.
	*******************************************************************************/
	
	private void AddButtons()
	{
		// Adds a separator line and two sub-containers. The left one holds Delete; the right one
		// gets either a lone Close button (Mode 2) or the standard buttons.
		ControlsContainer.NextLine(10);
		ControlsContainer.Format(256);
		ControlsContainer.AddLine();
		
		JCONTAINER callButtonContainer = ControlsContainer.AddContainer();		
		ControlsContainer.Format(33032);
		JCONTAINER buttonContainer = ControlsContainer.AddContainer();
		BtnDelete = callButtonContainer.AddButton("Delete"); //$NON-NLS-1$
		// Delete is enabled only for a resource already stored (IsInCID) and is shown only to
		// users with the DeleteCFSResources permission. BtnPressed repeats the IsInCID check
		// before deleting.
		BtnDelete.setEnabled(CADResourceData.IsInCID());
		BtnDelete.setVisible(IsUserPermitted("DeleteCFSResources")); //$NON-NLS-1$

		// AddControls calls this method only when Mode is not 2, so on that path the standard
		// buttons are the ones added.
		if (Mode == 2)
			AddReadonlyButtons(buttonContainer);
		else
			AddStandardButtons(buttonContainer);
	}
	
	
	/***********************************************************************
	* Creates the timer that updates the timer labels.
	* @param	dateLabel	Label being used for the current date
	* @param	timeLabel	Label being used for the current time
	* @param    elapsedLabel Label being used for elapsed time
	* @param    alertMsgLabel Label shown when the timer has expired
	* @param    startDateTimeStr Date and time the timer was started
	* @param    timerMinutes Minutes until the timer expires
	**********************************************************************/
	protected void AddClockTimer(JLabel dateLabel, JLabel timeLabel, JLabel elapsedLabel, JLABEL alertMsgLabel, 
	                             String startDateTimeStr, int timerMinutes)
	{
		// The ClockTimer constructor starts its own ticking, so the instance is not kept; the
		// dialog holds no reference to it afterwards, and it stops once the dialog is closed.
		ClockTimer timer  = new ClockTimer(dateLabel, timeLabel, elapsedLabel, alertMsgLabel, startDateTimeStr, timerMinutes, MC);
	}	
	

	/********************************************************************************
	* Add the controls to the main container in the dialog.
	* @param container The main dialog container
	*******************************************************************************/
	protected void AddControls(JCONTAINER container)
	{
		// Builds the form top to bottom in a fixed order. First the identity fields, then (for
		// non-MDC units) agency, district, type, officers, flags and description. Then come the
		// status row, comments, the timer block, history and the buttons. Later steps depend on
		// controls made earlier: TimerMinutesText, for example, is filled only after the buttons
		// exist.
		MC.Trace("DlgCFSResource.AddControls"); //$NON-NLS-1$
		
		TIMSSettings settings = TimsController.GetOperator().GetUserSettings();
		boolean editAllowed = IsUserPermitted("EditCFSResourceBaseInfo");			  //$NON-NLS-1$
		boolean includeHistory = settings.GetParameter("CFSResourceIncludeHistory",true);  //$NON-NLS-1$
		String cfsDistrictLabel = settings.GetParameter("CFSDistrictLabel","District");       //$NON-NLS-1$ //$NON-NLS-2$
		// A missing CFSTimerFrequency setting gives 0, which turns the whole timer block off for
		// this dialog.
		this.CFSTimerFrequency = settings.GetParameter("CFSTimerFrequency", 0);            //$NON-NLS-1$
		this.CFSTimerStopExpiredOnDlgOpen = settings.GetParameter("CFSTimerStopExpiredOnDlgOpen", false); //$NON-NLS-1$
		
		container.Format(512);		
        // Resource ID
		container.AddLabel("Resource ID:"); //$NON-NLS-1$
		// Created before the MDC test because both branches use it. It stays editable only for a
		// non-MDC unit whose user holds EditCFSResourceBaseInfo.
		ResourceNumberField = new SCJTEXTFIELD("ResourceNumber",null,12,12,4); //$NON-NLS-1$
		container.Add(ResourceNumberField);
		container.NextLine();
		
	
		// Agency & District
		if (!CADResourceData.isMDCActive())
		{
			container.AddLabel("Agency:"); //$NON-NLS-1$
			
			// The second argument matches a CADResource field name (Agency, District,
			// ResourceType, StatusCode). The mapped variant also receives the resource's agency
			// ORI, while the older variant names a list file.
			if (v2016A)
				AgencyCombo = CreateMappedComboBox("CADResourceAgency", "Agency", null, 25, true, CADResourceData.GetAgencyORI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			else
				AgencyCombo = CreateComboBox("cadresourceagency.txt","Agency",null,25,true); //$NON-NLS-1$ //$NON-NLS-2$
			container.Add(AgencyCombo);
			container.NextLine();
			container.AddLabel(cfsDistrictLabel + ":"); //$NON-NLS-1$
			
			if (v2016A)
				DistrictCombo = CreateMappedComboBox("CADResourceDistrict", "District", null, 10, true, CADResourceData.GetAgencyORI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			else
				DistrictCombo = CreateComboBox("cadresourcedistrict.txt","District",null,10,true); //$NON-NLS-1$ //$NON-NLS-2$
			container.Add(DistrictCombo);
			container.NextLine();
	
	// Resource Type
			container.AddLabel("Type:"); //$NON-NLS-1$
			
			if (v2016A)
				ResourceTypeCombo = CreateMappedComboBox("CADResourceType", "ResourceType", null, 10, true, CADResourceData.GetAgencyORI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			else
				ResourceTypeCombo = CreateComboBox("cadresourcetype.txt","ResourceType",null,10,true); //$NON-NLS-1$ //$NON-NLS-2$			
			container.Add(ResourceTypeCombo);
			container.NextLine();
			
			// Officer Drop-down and Availability Checkbox
			
			AddOfficers(container);
			
			container.SkipColumn();
			
			
			// Checkboxes
			container.Format(2048);
			
			// Each checkbox starts from the resource's current flag value, with "Y" and "N" as its
			// two values.
			AvailableForCallsChkBox = new SCJCHECKBOX("AvailableForCallsFlag",CADResourceData.AvailableForCallsFlag,"Available for Calls?","Y","N",MC); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			container.Add(AvailableForCallsChkBox);
			
			ShowOnStatusChkBox = new SCJCHECKBOX("ShowOnStatusFlag",CADResourceData.ShowOnStatusFlag,"Show on Resource Status?","Y","N",MC); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			container.Add(ShowOnStatusChkBox);
			
			ShowOnLoginChkBox = new SCJCHECKBOX("MakeAvailableOnLogonFlag",CADResourceData.MakeAvailableOnLogonFlag,"Avail/Show When Logged On?","Y","N",MC); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			container.Add(ShowOnLoginChkBox);
			
			container.Format(4096);
			container.NextLine();
			container.SkipColumn();
			
			// Checkboxes
			container.Format(2048);
			
			EnrouteAsDispatchChkBox = new SCJCHECKBOX("EnrouteAsDispatchFlag",CADResourceData.EnrouteAsDispatchFlag,"Allow EnRoute as Dispatch?","Y","N",MC); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			container.Add(EnrouteAsDispatchChkBox);
			
			ActiveChkBox = new SCJCHECKBOX("ActiveFlag",CADResourceData.ActiveFlag,"Active?","Y","N",MC); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			container.Add(ActiveChkBox);
			
			container.Format(4096);
			container.NextLine();
			
			// Description
			container.AddLabel("Description:"); //$NON-NLS-1$
			container.Format(2064);
			// The ekit data subdirectory is looked up here as well as in DlgDataSet. The
			// description pane uses this local copy, and the comments field below uses the field
			// set in DlgDataSet.
			DIRCMDSII dictionaryDir = ClientController.GetTIMSController().GetTIMSDataDir().GetSubDir("ekit"); //$NON-NLS-1$
			DescriptionArea = TIMSUITools.CreateNotesPane("Description",true, dictionaryDir);	 //$NON-NLS-1$
			container.AddInScrollPane(DescriptionArea).setPreferredSize(new Dimension(500,90));
			container.NextLine();
			
			container.AddLine();

			// Without EditCFSResourceBaseInfo, the identity fields are disabled and the flag
			// checkboxes hidden. The status, comment and timer controls below stay usable.
			if (!editAllowed)
			{
				ResourceNumberField.setEnabled(false);
				AgencyCombo.setEnabled(false);
				DistrictCombo.setEnabled(false);
				ResourceTypeCombo.setEnabled(false);
				AvailableForCallsChkBox.setVisible(false);
				ShowOnStatusChkBox.setVisible(false);
				ShowOnLoginChkBox.setVisible(false);
				EnrouteAsDispatchChkBox.setVisible(false);
				ActiveChkBox.setVisible(false);
				DescriptionArea.setEnabled(false);
			}
		}
		else
			ResourceNumberField.setEnabled(false);
		
		// Status Combo
		container.Format(4096);		
		container.AddLabel("Status:");	 //$NON-NLS-1$
		if (v2016A)
			StatusCombo = CreateMappedComboBox("CADIncidentResourceStatusCode", "StatusCode", null, 10, true, CADResourceData.GetAgencyORI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		else
			StatusCombo = CreateComboBox("cadincidentresourcestatuscode.txt","StatusCode",null,10,true); //$NON-NLS-1$ //$NON-NLS-2$
		container.Add(StatusCombo);
		
		// A padded blank label reserves room next to the status combo. Its text is replaced
		// further down with the current call, if there is one.
		LblCurrentStatus =  container.AddLabel(STRUTIL.Pad("",100,' ',2)); //$NON-NLS-1$
		container.NextLine();
		
		container.SkipColumn();
		container.Format(2048);
		
		BtnDispatch = container.AddButton("Dispatch"); //$NON-NLS-1$
		BtnEnroute = container.AddButton("EnRoute"); //$NON-NLS-1$
		BtnOnScene = container.AddButton("OnScene"); //$NON-NLS-1$
		BtnCleared = container.AddButton("Cleared"); //$NON-NLS-1$
		BtnAvailable = container.AddButton("Available"); //$NON-NLS-1$
		// The Traffic Stop button exists only for non-MDC units, so BtnSimpleIncident stays null
		// otherwise. F7 in KeyPressed opens the same dialog without checking for it.
		if (!CADResourceData.isMDCActive())
		{
			container.AddLabel("    "); //$NON-NLS-1$
			BtnSimpleIncident = container.AddButton("Traffic Stop"); //$NON-NLS-1$
		}

		container.NextLine();
		
		// All five status buttons start disabled, and the branches below enable the ones that fit.
		// Dispatch is set disabled in every branch here, so F1 in KeyPressed, which requires it
		// enabled, has no effect while that holds.
		BtnAvailable.setEnabled(false);
		BtnDispatch.setEnabled(false);
		BtnEnroute.setEnabled(false);
		BtnOnScene.setEnabled(false);
		BtnCleared.setEnabled(false);
		GetUnitStatusDesc(CADResourceData.StatusCode);
		
		String currentCall = ""; //$NON-NLS-1$
		String prefix = ""; //$NON-NLS-1$
		// currentCall stays empty unless a link survived DlgDataSet with a positive IncidentID. It
		// decides which buttons are enabled and whether the label reads "Assigned to:".
		if (ResourceLinkData != null && 
			ResourceLinkData.IncidentID > 0)
		{
			currentCall = ResourceLinkData.IncidentNumber + " Type:" + ResourceLinkData.IncidentType; //$NON-NLS-1$						 
		}
		
		String groupStatusCode = ""; //$NON-NLS-1$
		
		// The group code is looked up from the resource's own StatusCode. This can differ from the
		// link's status, which DlgDataSet tested.
		if (v2016A)
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
		else
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));		
			
		MC.Trace("DlgCFSResource.AddControls groupStatusCode:" + groupStatusCode); //$NON-NLS-1$
		MC.Trace("DlgCFSResource.AddControls currentCall:" + currentCall); //$NON-NLS-1$

		// On a call, every button except Dispatch starts enabled, and the group then narrows the
		// set. Group "3" leaves Available, OnScene and Cleared. Group "4" leaves Available,
		// EnRoute and Cleared. Group "5" or "1" leaves only Available. A null or unlisted group
		// leaves Available, EnRoute, OnScene and Cleared.
		if (currentCall.length() > 0)
		{
			prefix =  "Assigned to:"; //$NON-NLS-1$
			
			BtnAvailable.setEnabled(true);
			BtnDispatch.setEnabled(false);
			BtnEnroute.setEnabled(true);
			BtnOnScene.setEnabled(true);
			BtnCleared.setEnabled(true);
			
			if (groupStatusCode != null)
			{
				if (groupStatusCode.equals("2")) //disable dispatch button if the groupStatus is Dispatch. //$NON-NLS-1$
					BtnDispatch.setEnabled(false);
				else if (groupStatusCode.equals("3")) //disable dispatch & enroute button if the groupStatus is EnRoute. //$NON-NLS-1$
				{
					BtnDispatch.setEnabled(false);
					BtnEnroute.setEnabled(false);
				}
				else if (groupStatusCode.equals("4")) //disable dispatch & OnScene button if the groupStatus is Active. //$NON-NLS-1$
				{
					BtnDispatch.setEnabled(false);
					BtnOnScene.setEnabled(false);
				}
				else if (groupStatusCode.equals("5")) //disable enroute, OnScene & cleared button if the groupStatus is Cleared. //$NON-NLS-1$
				{
					BtnEnroute.setEnabled(false);
					BtnOnScene.setEnabled(false);
					BtnCleared.setEnabled(false);
				}
				else if (groupStatusCode.equals("1")) //disable enroute, OnScene & cleared button if the groupStatus is Available. //$NON-NLS-1$
				{
					BtnEnroute.setEnabled(false);
					BtnOnScene.setEnabled(false);
					BtnCleared.setEnabled(false);
				}
					
			}
		}
		else
		{
			// Off a call, only Available can be pressed.
			BtnAvailable.setEnabled(true);
			BtnDispatch.setEnabled(false);
			BtnEnroute.setEnabled(false);
			BtnOnScene.setEnabled(false);
			BtnCleared.setEnabled(false);
		}
		// With incident number N and type T, this reads five spaces, "Assigned to:", then "N
		// Type:T". With no call it is just the five spaces.
		LblCurrentStatus.setText("     " + prefix + currentCall); //$NON-NLS-1$
		
		
		container.Format(4096);
		CommentsLabel = container.AddLabel("Comments:"); //$NON-NLS-1$
		container.Format(2064);
		// DictionaryDir comes from DlgDataSet, which must have run before this point.
		CommentsText = new SCJTEXTFIELD("Comments",null,50, 100, 0,true,DictionaryDir); //$NON-NLS-1$
		container.add(CommentsText);
		container.NextLine();		
		
		container.Format(4096);
		container.SkipColumn();
		BtnComment = container.AddButton("Comment"); //$NON-NLS-1$
		// At first, Comment needs both a stored resource and some text. The listener added at the
		// end of this method later toggles it on the text alone.
		BtnComment.setEnabled(CADResourceData.IsInCID() && CommentsText.getText().length() > 0);
		container.NextLine();
		
		// An MDC unit that is not on a call cannot comment at all: label, field and button are
		// disabled.
		if (CADResourceData.isMDCActive() && currentCall.length() == 0)
		{
			CommentsLabel.setEnabled(false);
			CommentsText.setEnabled(false);
			BtnComment.setEnabled(false);	
		}
		
		if(!CADResourceData.isMDCActive()) 
		{
			// The timer block needs a non-MDC unit, a positive CFSTimerFrequency and a set
			// resource number. The same three tests guard the TimerMinutesText code after the
			// buttons, because the field exists only when this block ran.
			if (CFSTimerFrequency > 0 &&
				STRUTIL.IsStringSet(CADResourceData.ResourceNumber))
			{
				container.AddLine();

				// The start, current and elapsed rows appear only when the timer flag is set, is
				// not "N", and a start time is stored, as for a running or expired timer.
				if (STRUTIL.IsStringSet(CADResourceData.TimerActiveFlag, true) && 
				!CADResourceData.TimerActiveFlag.equalsIgnoreCase("N") &&
				STRUTIL.IsStringSet(CADResourceData.TimerStartTime, true))
				{
					String datePart = ""; //$NON-NLS-1$
					String timePart = ""; //$NON-NLS-1$
					// The stored start time is split at its first space. A dashed date in
					// yyyy-MM-dd form becomes MM/dd/yyyy by taking characters 5-7, 8-10 and 0-4. A
					// time with a fraction, HH:mm:ss.fff, is cut to its first 8 characters. If the
					// space is missing or sits at index 0 or 1, both parts stay empty.
					int spacePos = CADResourceData.TimerStartTime.indexOf(" "); //$NON-NLS-1$
					 
					if (spacePos > 1)
					{
						datePart = CADResourceData.TimerStartTime.substring(0, spacePos);
						timePart = CADResourceData.TimerStartTime.substring(spacePos + 1);
					}
					
					if (datePart.indexOf("-") > -1) //$NON-NLS-1$
					{
						datePart = datePart.substring(5, 7)+ "/" + datePart.substring(8, 10) + "/" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						           datePart.substring(0,4);
					}
					
					if (timePart.indexOf(".") > -1) //$NON-NLS-1$
					{
						timePart = timePart.substring(0,8);
					}
					container.AddLabel("Timer Started:"); //$NON-NLS-1$
					container.Format(2048);
					TUITools.CreateStatFld(container, timePart);
					TUITools.CreateStatFld(container, datePart);
					container.Format(4096);
					container.NextLine();
					container.Format(32768);
					container.AddLabel("Current:"); //$NON-NLS-1$
					container.Format(2048);
					JLabel curTime = TUITools.CreateStatFld(container, "");	 //$NON-NLS-1$			
					JLabel curDate = TUITools.CreateStatFld(container, ""); //$NON-NLS-1$
					container.Format(4096);
					container.NextLine();
					container.Format(32768);
					container.AddLabel("Elapsed:"); //$NON-NLS-1$
					container.Format(2048);
					JLabel elapsedTime = TUITools.CreateStatFld(ControlsContainer, ""); //$NON-NLS-1$
					// The EXPIRED label starts hidden. ClockTimer shows it once the expiry passes,
					// and it is shown right away below when the stored flag is already "E".
					AlertMsgLabel = JLABEL.GetSelfColoredLabel("EXPIRED", Color.white, Color.red); //$NON-NLS-1$
					AlertMsgLabel.setVisible(false);
					container.Add(AlertMsgLabel);
					container.Format(4096);
					ControlsContainer.NextLine();
					
					AddClockTimer(curDate, curTime, elapsedTime, AlertMsgLabel, 
					              CADResourceData.TimerStartTime, CADResourceData.TimerMinutes);
					              
					if (CADResourceData.TimerActiveFlag.equalsIgnoreCase("E")) //$NON-NLS-1$
						AlertMsgLabel.setVisible(true);
				}			
				container.AddLabel("Timer Minutes:"); //$NON-NLS-1$
				TimerMinutesText = new SCJTEXTFIELD(null, null, 3, 3, 2);
				container.add(TimerMinutesText);
				// The start button reads "Restart Timer" whenever the resource already has timer
				// minutes above 0.
				String startLabel = "Start Timer"; //$NON-NLS-1$
				if (CADResourceData.TimerMinutes > 0)
					startLabel = "Restart Timer"; //$NON-NLS-1$
				container.Format(2048);
				container.Format(32776);
				JCONTAINER buttonContainer = container.AddContainer();
				BtnTimerStart = buttonContainer.AddButton(startLabel);
				// Stop Timer is added only for a running timer ("Y", matched case-sensitively
				// here) or for an expired one that is not being auto-stopped. Otherwise
				// BtnTimerStop stays null, which StartTimer and KeyPressed both check.
				if (CADResourceData.TimerActiveFlag != null &&	
				  (CADResourceData.TimerActiveFlag.equals("Y") ||	 //$NON-NLS-1$
				   (CADResourceData.TimerActiveFlag.equals("E") && !this.CFSTimerStopExpiredOnDlgOpen))) //$NON-NLS-1$
					BtnTimerStop = buttonContainer.AddButton("Stop Timer"); //$NON-NLS-1$
				container.Format(4096);
				container.NextLine();
				// Stops an expired timer as the dialog opens. The Stop command, alert clearing and
				// field reset match SendStop, but the status-window update is deferred through
				// StatusToUpdateAfterLoadControls to LoadControls, after the base class has loaded
				// the controls.
				if (CADResourceData.TimerActiveFlag != null &&
				CADResourceData.TimerActiveFlag.equalsIgnoreCase("E") &&	 //$NON-NLS-1$
				this.CFSTimerStopExpiredOnDlgOpen)
				{
				    // The command is tilde-separated: CFSUnitTimerSet~ORI~resource
				    // number~agency~personnel ID~Stop.
				    StringBuffer parameters = new StringBuffer();
                    parameters.append(TimsController.GetOperator().ORI + "~" + //$NON-NLS-1$
                           CADResourceData.ResourceNumber + "~" + //$NON-NLS-1$
                           CADResourceData.Agency);
                    parameters.append("~" + Operator.PersonnelID); //$NON-NLS-1$
                    parameters.append("~" + "Stop"); //$NON-NLS-1$ //$NON-NLS-2$             
		            DMM.SendCFSCommand("CFSUnitTimerSet" + "~" + parameters.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		            StatusToUpdateAfterLoadControls = ""; //$NON-NLS-1$
		            CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
				    if (statusWindow != null)
				    	statusWindow.ClearAlertMsg(CADResourceData.ResourceNumber, CADResourceData.Agency, ""); //$NON-NLS-1$
					StatusToUpdateAfterLoadControls = ""; //$NON-NLS-1$
                    CADResourceData.TimerActiveFlag = "N"; //$NON-NLS-1$
					CADResourceData.TimerStartTime = ""; //$NON-NLS-1$
                    CADResourceData.TimerMinutes = 0;            
				}
			}
			
			// History is shown only for non-MDC units and only when CFSResourceIncludeHistory is
			// on (the default is true). Submit and WriteResourceComment add new rows to
			// HistoryTable when it exists.
			if (includeHistory)
			{
				container.AddLine();
				container.AddLabel("Recent History:"); //$NON-NLS-1$
				container.NextLine();
				HistoryTable = new CFSResourceActivityTable(CADResourceData, TimsController, MC);
				HistoryTable.AddToContainer(this,container);
			}
		}
		
		// Button Container
		container.Format(1024);
		// Mode 2 gets only a Close button. Other modes go through AddButtons, which also adds
		// Delete.
		if (Mode == 2)
			AddReadonlyButtons(container);
		else
			AddButtons();
		
		// Pre-fills the minutes field in this order: the resource's own TimerMinutes when
		// positive, else a per-type value from the incident link when the link has an incident
		// type, else 3.
		if (!CADResourceData.isMDCActive() &&
		    CFSTimerFrequency > 0 &&
			STRUTIL.IsStringSet(CADResourceData.ResourceNumber))
		{
			if (CADResourceData.TimerMinutes > 0)
				TimerMinutesText.setText(CADResourceData.TimerMinutes + ""); //$NON-NLS-1$
			else if (this.ResourceLinkData != null && 
		    	this.ResourceLinkData.IncidentType != null && this.ResourceLinkData.IncidentType.length() > 0)
			{
				MC.Trace("DlgCFSResource.AddControls timerLE:" + this.ResourceLinkData.TimerMinutes_LE); //$NON-NLS-1$
				MC.Trace("DlgCFSResource.AddControls resourceType:" + CADResourceData.ResourceType); //$NON-NLS-1$
				
				// Picks the minutes by ResourceType: "1" uses TimerMinutes_LE, "2" Fire, "3" EMS
				// and "4" Rescue, each only when it parses to more than 0. For example, type "2"
				// with Fire "10" gives 10. Type "2" with an empty Fire value keeps the resource's
				// TimerMinutes, which is 0 or less on this branch, and the field shows that
				// number.
				int timerMinutes = CADResourceData.TimerMinutes;
				int timerMinutesLE = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_LE, 0);
				int timerMinutesFire = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_Fire, 0);
				int timerMinutesEMS  = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_EMS, 0);
				int timerMinutesRescue = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_Rescue, 0);
				// Also records the link's Alarm for the next CFSUnitTimerSet Start command.
				AlarmFile = this.ResourceLinkData.Alarm;
				
				if (CADResourceData.ResourceType.equalsIgnoreCase("1") && 	 // Law Enforcement //$NON-NLS-1$
				    timerMinutesLE > 0) 
					timerMinutes = timerMinutesLE;
				else if (CADResourceData.ResourceType.equalsIgnoreCase("2") && 	//Fire //$NON-NLS-1$
					     timerMinutesFire > 0) 
					timerMinutes = timerMinutesFire;
				else if (CADResourceData.ResourceType.equalsIgnoreCase("3") && 	// EMS //$NON-NLS-1$
					     timerMinutesEMS > 0) 
					timerMinutes = timerMinutesEMS;
				else if (CADResourceData.ResourceType.equalsIgnoreCase("4") &&  //Rescue //$NON-NLS-1$
					     timerMinutesRescue > 0) 
					timerMinutes = timerMinutesRescue;
				MC.Trace("DlgCFSResource.AddControls timerMinutes:" + timerMinutes); //$NON-NLS-1$
				this.TimerMinutesText.setText(timerMinutes + ""); //$NON-NLS-1$
				MC.Trace("DlgCFSResource.AddControls TimerMinutesText:" + TimerMinutesText.getText()); //$NON-NLS-1$
			}
			else
				this.TimerMinutesText.setText("3"); //$NON-NLS-1$
		}
		
		// The listener keeps Comment enabled exactly while the comments field holds text, reacting
		// to every insert, removal or attribute change. WriteResourceComment relies on this when
		// it clears the field.
		CommentsText.getDocument().addDocumentListener
		(	new DocumentListener()
			{
				@Override
				public void changedUpdate(DocumentEvent e) { chkButtonEnable();	}
				@Override
				public void insertUpdate(DocumentEvent e)  { chkButtonEnable(); }
				@Override
				public void removeUpdate(DocumentEvent e)  { chkButtonEnable();	}
				
				private void chkButtonEnable()
				{
					if (CommentsText.getText().length() > 0)
					{
						if (!BtnComment.isEnabled())
							BtnComment.setEnabled(true);
					}
					else if (BtnComment.isEnabled())
						BtnComment.setEnabled(false);
				}
				
			}
		);

	}
	
	
	/********************************************************************************
	* Adds the officer1ID and officer2ID controls.
	* @param container The main dialog container
	*******************************************************************************/
	private void AddOfficers(JCONTAINER container)
	{
	// Each officer combo is built one of two ways: the officer-specific combo given the agency
	// ORI, or a generic combo from officers.txt that is then made non-editable.
	container.AddLabel("Officer1:"); //$NON-NLS-1$
			
		container.Format(16);
		
		if (v2016A)
			Officer1Combo = TIMSUITools.CreateOfficerCombo(ClientController, "Officer1ID", CADResourceData.GetAgencyORI(), MC); //$NON-NLS-1$ 
		else
		{
			Officer1Combo = TIMSUITools.CreateComboBox("officers.txt", "Officer1ID", null, 15, true, ClientController, false, MC); //$NON-NLS-1$ //$NON-NLS-2$
			Officer1Combo.setEditable(false);
		}
		container.Add(Officer1Combo);
		
		container.NextLine();
		
		container.AddLabel("Officer2:"); //$NON-NLS-1$
				
		container.Format(16);
		
		if (v2016A)			
			Officer2Combo = TIMSUITools.CreateOfficerCombo(ClientController, "Officer2ID", CADResourceData.GetAgencyORI(), MC); //$NON-NLS-1$
		else
		{
			Officer2Combo = TIMSUITools.CreateComboBox("officers.txt", "Officer2ID", null, 15, true, ClientController, false, MC); //$NON-NLS-1$ //$NON-NLS-2$
			Officer2Combo.setEditable(false);
		}
		container.Add(Officer2Combo);
		container.NextLine();
	
	}
	
	/********************************************************************************
	* Adds the read-only buttons to the main dialog container.
	*******************************************************************************/
	protected void AddReadonlyButtons(JCONTAINER container)
	{
		// Uses the same layout as AddButtons, but leaves the left sub-container empty and puts a
		// single Close button, held in the inherited BtnCancel, in the right one.
		container.Format(256);
		container.AddLine();
	
		container.AddContainer();
		container.Format(33032);
		JCONTAINER buttonContainer = container.AddContainer();	
		
		buttonContainer.Format(264);
		BtnCancel = buttonContainer.AddButton("Close");  //$NON-NLS-1$
	}
	
	
	/********************************************************************************
	* Sets the default updater for the CADResource data object.
	* @param updaters Updater for the dialog.
	*******************************************************************************/
	protected void AddUpdaters(MultipleUpdaters updaters)
	{		
		MC.Trace("DlgCFSResource.AddUpdaters"); //$NON-NLS-1$
		// Registers one SCUpdater over the current resource as the default updater, so
		// CADResourceData must already be set by DlgDataSet.
		updaters.SetDefaultUpdater(new SCUpdater(CADResourceData, MC));
	}
		
	
	/********************************************************************************
	* Performs the action for the button that was clicked.
	* @param	btn	The button that was pressed.
	*******************************************************************************/
	protected void BtnPressed(JButton btn)
	{
		// Routes each button. Delete confirms and removes the resource; the five status buttons
		// call UpdateResourceStatus with codes "1" to "5"; the comment, timer and Traffic Stop
		// buttons call their own methods. Buttons not matched here get no action.
		if (btn == BtnDelete) //Check if the delete button was clicked
		{
			if (BASUTIL.ConfirmMessage(null, "Are you sure you want to delete?", "Delete")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// A resource that was never stored has nothing to delete, but after confirmation
				// the dialog is still cancelled.
				if (CADResourceData.IsInCID())
				{
					boolean deleteOK = TimsController.DeleteDataObject(CADResourceData, "Delete button pressed"); //$NON-NLS-1$
					
					if (deleteOK)
					{
						CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
						if (statusWindow != null)
						{
			                // The status-window row is removed by sending the unit number and
			                // stored ID with the remove flag set. GetCFSResourceList(true) is
			                // called afterwards.
			                boolean isRemove = true;
							XMLPROPERTY prop = new XMLPROPERTY("UnitElement",MC); //$NON-NLS-1$
							prop.SetParameter("Unit",CADResourceData.ResourceNumber); //$NON-NLS-1$
							prop.SetParameter("ID",CADResourceData.GetCIDID()); //$NON-NLS-1$
							statusWindow.UpdateRow(prop, isRemove, true);
						}
						TimsController.GetCFSResourceList(true);
					}
				}
				Cancel();
			}
		}	
		else if (btn == BtnAvailable)
		{
		    // The codes match the group codes tested elsewhere, one per button: Available "1",
		    // Dispatch "2", EnRoute "3", OnScene "4", Cleared "5".
		    UpdateResourceStatus("1"); //$NON-NLS-1$
		}
		else if (btn == BtnDispatch)
		{	
		    UpdateResourceStatus("2"); //$NON-NLS-1$
		}
		else if (btn == BtnEnroute)
		{	
		    UpdateResourceStatus("3"); //$NON-NLS-1$
		}
		else if (btn == BtnOnScene)
		{	
		    UpdateResourceStatus("4"); //$NON-NLS-1$
		}
		else if (btn == BtnCleared)
		{
		    UpdateResourceStatus("5"); //$NON-NLS-1$
		}
		else if (btn == BtnComment)
		{
			WriteResourceComment(false);
		}
		else if (btn == BtnTimerStart)
		{	
			StartTimer();
		}
		else if (btn == BtnTimerStop)
		{	
			StopTimer();
		}
		else if (btn == BtnSimpleIncident)
		{	
			ShowSimpleCall();
		}
	}

	
	/********************************************************************************
	* Sets the current resource data object displayed in the dialog.
	*******************************************************************************/
	protected void DlgDataSet()
	{
		
		MC.Trace("DlgCFSResource.DlgDataSet"); //$NON-NLS-1$
		// Sets the state the rest of the dialog reads: the resource, its active incident link and
		// incident, the snapshot of starting values, the CAD client, the data model manager and
		// the dictionary directory.
		CADResourceData = (CADResource) DataObject;
		
		if (CADResourceData != null)
		{
			// A resource not yet stored gets SetDefaults first, so the snapshot below records
			// those defaults as its starting values.
			if (!CADResourceData.IsInCID())
				SetDefaults();
				
			ResourceLinkData = CADResourceData.GetCurrentIncidentLink();
			
			MC.Trace("DlgCFSResource.DlgDataSet ResourceLinkData null? " +  //$NON-NLS-1$
			        (ResourceLinkData == null)); 
			
			if (ResourceLinkData != null)
			{
			    String groupStatusCode = ""; //$NON-NLS-1$
			    
				if (v2016A)
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceLinkData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				else
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceLinkData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));	
					
				// A link whose status is in group "1" or "5" is dropped. A unit that is available
				// or cleared is then shown as not on a call, and its incident is not fetched.
				if (groupStatusCode.equals("1") ||  //$NON-NLS-1$
					groupStatusCode.equals("5"))    //$NON-NLS-1$
					ResourceLinkData = null;
				 
				// The incident is fetched only when the link has an incident number. Otherwise
				// CADIncidentData keeps the empty object from its field initializer.
				if (ResourceLinkData != null &&
				    ResourceLinkData.IncidentNumber.length() > 0)
				{
					if (v2016A)
						this.CADIncidentData = this.TimsController.RetrieveCADIncidentDetails(ResourceLinkData.IncidentNumber, ResourceLinkData.GetAgencyORI());
					else
						this.CADIncidentData = this.TimsController.RetrieveCADIncidentDetails(ResourceLinkData.IncidentNumber);
				}
			}
		}
		
		// Submit compares InitialAgency and InitialDistrict with equals, so they must be non-null.
		// SetDefaults gives new resources empty strings for both.
		InitialStatusCode = CADResourceData.StatusCode;
		InitialAgency = CADResourceData.Agency;
		InitialDistrict = CADResourceData.District;
		InitialOfficer1ID = CADResourceData.Officer1ID;
		InitialOfficer2ID = CADResourceData.Officer2ID;
		CADClient = ClientController.GetCADClient();
		this.DMM = TimsController.GetDataModelManager();
        this.DictionaryDir = TimsController.GetTIMSDataDir().GetSubDir("ekit"); //$NON-NLS-1$	
        
        
	}
	
	
	/**
	 * The name of the unit's row: the Officer1 choice, else (an MDC unit's dialog has no officer
	 * controls) the unit's own first officer.
	 */
	private String GetOfficer1Name()
	{
		if (Officer1Combo != null)
			return Officer1Combo.GetSelectedItem();
		// For an MDC unit, the first officer's ID is turned into a name through the OfficerID
		// transform with the agency ORI.
		return TimsController.GetDataTransformer().TransformField("OfficerID", CADResourceData.Officer1ID + "", CADResourceData.GetAgencyORI()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*******************************************************************************
	* Gets the description text associated with a resource status code.
	* @param status Resource status code
	* @return	Returns the description string associated with the status code.
	*******************************************************************************/
	private String GetUnitStatusDesc(String status)
	{
		// Translates a status code into its display text through the ResourceLinkStatus transform.
		// The mapped form also passes the agency ORI.
		String statusDesc = ""; //$NON-NLS-1$
		
		if (v2016A)
			statusDesc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus", status, CADResourceData.GetAgencyORI()); //$NON-NLS-1$ 
		else			
			statusDesc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus", status); //$NON-NLS-1$ 
		return statusDesc;
	}	
		
	
	/*******************************************************************************
	* Formats a six digit time without separators (HHMMSS) as HH:MM:SS.
	*******************************************************************************/
	private String FormatTime(String timeStr)
	{
		String formattedTime = timeStr;
		// Only a 6-character string without a colon is changed: "083015" becomes "08:30:15", while
		// "08:30:15" or "0830" is returned as is. The input must not be null.
		if (timeStr.length() == 6 && timeStr.indexOf(":") == -1) //$NON-NLS-1$
			formattedTime = timeStr.substring(0, 2) + ":" + timeStr.substring(2, 4) + ":" + timeStr.substring(4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return formattedTime;
	}
	
	/***************************************************************
	* Checks if the dialog data is valid.
	* @return 	true if dialog data is valid
	***************************************************************/
	@Override
	protected boolean IsDlgValid()
	{
		boolean valid = true;
		// Validation depends on whether the Status combo differs from the status at open. If it
		// changed, the new status group decides: on an active call only group "2" is refused; off
		// a call groups "2" to "5" are refused, leaving "1" and any unmapped code. If it did not
		// change, the resource number must be set instead.
		String curValue = StatusCombo.GetValue();
		MC.Trace("DlgCFSResource.IsDlgValid curValue:" + curValue); //$NON-NLS-1$
		if (!curValue.equals(InitialStatusCode))
		{
		    boolean incidentActive = (ResourceLinkData != null && 
		            				  ResourceLinkData.IncidentID > 0);
		            				  
			String groupStatusCode = ""; //$NON-NLS-1$
			
			if (v2016A)
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup(curValue, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
			else
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup(curValue, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
			
			if (groupStatusCode == null) 
				groupStatusCode = ""; //$NON-NLS-1$
			
			MC.Trace("DlgCFSResource.IsDlgValid groupStatusCode:" + groupStatusCode + //$NON-NLS-1$
			         " incidentActive:" + incidentActive); //$NON-NLS-1$
			if (incidentActive)
			{
				if (groupStatusCode.equals("2"))  //If the code group is Dispatched then it is invalid if it's in an active call. //$NON-NLS-1$
					valid = false;
			}
			else if (STRUTIL.IsStringSet(groupStatusCode) &&
				(groupStatusCode.equalsIgnoreCase("2") || groupStatusCode.equalsIgnoreCase("3") || //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				 groupStatusCode.equalsIgnoreCase("4") || groupStatusCode.equalsIgnoreCase("5")))  //$NON-NLS-1$ //$NON-NLS-2$
					valid = false;
		}
		else if (!STRUTIL.IsStringSet(ResourceNumberField.getText(),true))
			valid = false;

		// Both this class's checks and BaseDialog's must pass. The base check runs only when this
		// class's checks already passed.
		if (valid &&
			super.IsDlgValid())
			return true;
		else
			return false;
	}


	/* (non-Javadoc)
	 * @see com.garvilia.talon.tims.ui.BaseDialog#KeyPressed(int, java.awt.Component, java.awt.event.KeyEvent)
	 */
	@Override
	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
		// The function keys mirror the buttons and fire only when the matching button is enabled,
		// so the rules set in AddControls apply to the keyboard too: F1 Dispatch, F2 EnRoute, F3
		// OnScene, F4 Cleared, F5 Available, F6 Comment. Alt+A moves focus to the Available for
		// Calls checkbox when it exists.
		if (keyCode == KeyEvent.VK_A && evt.isAltDown())
		{
			if (AvailableForCallsChkBox != null)
				AvailableForCallsChkBox.requestFocus();
		}
		else if (keyCode == KeyEvent.VK_F1) 
		{
		    if (BtnDispatch.isEnabled())
		        UpdateResourceStatus("2"); //$NON-NLS-1$
		}
		else if (keyCode == KeyEvent.VK_F2) 
		{
		    if (BtnEnroute.isEnabled())
		        UpdateResourceStatus("3"); //$NON-NLS-1$
		}
		else if (keyCode == KeyEvent.VK_F3) 
		{
		    if (BtnOnScene.isEnabled())
		        UpdateResourceStatus("4"); //$NON-NLS-1$
		}
		else if (keyCode == KeyEvent.VK_F4) 
		{
		    if (BtnCleared.isEnabled())
		        UpdateResourceStatus("5"); //$NON-NLS-1$
		}
		else if (keyCode == KeyEvent.VK_F5) 
		{
		    if (BtnAvailable.isEnabled())
		        UpdateResourceStatus("1"); //$NON-NLS-1$
		}
		else if (keyCode == KeyEvent.VK_F6) 
		{
		    if (BtnComment.isEnabled())
		    	WriteResourceComment(false);
		}
		else if (keyCode == KeyEvent.VK_F11) 
		{
			// F11 and F12 act on the timer buttons when those exist and are enabled. For an MDC
			// unit, which has no timer buttons, either key opens the separate timer window when
			// timers are on. For a non-MDC unit without the button, the key does nothing.
			if (BtnTimerStart != null && BtnTimerStart.isEnabled())
				StartTimer();
			else if (CADResourceData.isMDCActive() && CFSTimerFrequency > 0)
				ShowTimerWindow();
		}
		else if (keyCode == KeyEvent.VK_F12) 
		{
			if (BtnTimerStop != null && BtnTimerStop.isEnabled())
				StopTimer();
			else if (CADResourceData.isMDCActive() && CFSTimerFrequency > 0)
				ShowTimerWindow();
		}
		else if (keyCode == KeyEvent.VK_F7) 
		{
		    // F7 opens the Traffic Stop dialog for any unit, including MDC units that have no such
		    // button, and closes this dialog.
		    ShowSimpleCall();
		}
	}

	/**************************************************************************** 
	 * @see com.garvilia.talon.tims.ui.BaseDialog#LoadControls()
	 ****************************************************************************/
	@Override
	public void LoadControls()
	{
		// Once the base controls are loaded, sends the status row that the auto-stop in
		// AddControls deferred, with an empty timer state. It then resets the marker so later
		// loads do not repeat the update.
		super.LoadControls();
		if (this.StatusToUpdateAfterLoadControls != null)
		{
			TimsController.GetCFSResourceStatusWindow();
			this.UpdateStatusWindow(""); //$NON-NLS-1$
			this.StatusToUpdateAfterLoadControls = null;
		}
	}
	
	
	private void RefreshNeeded()
	{
		// Sends CFSRefreshNeeded~ORI~personnel ID for the current operator. It is called after
		// every successful Submit, after each status-row update while timers are on, and at the
		// end of WriteResourceComment.
		this.DMM.SendCFSCommand("CFSRefreshNeeded" + "~" + //$NON-NLS-1$ //$NON-NLS-2$
		       TimsController.GetOperator().ORI + "~" + //$NON-NLS-1$
		       TimsController.GetOperator().PersonnelID);
	}
	
	
	private void SendStop()
	{
        // Stops the unit's timer on the server and locally. It sends CFSUnitTimerSet with Stop,
        // resets the flag to "N" and clears the start time and minutes, sends a row with an empty
        // timer state, and clears any expiry alert for the unit. StartTimer calls it first when a
        // timer is already running.
        StringBuffer parameters = new StringBuffer();
        parameters.append(Operator.ORI + "~" + //$NON-NLS-1$
               this.CADResourceData.ResourceNumber + "~" + //$NON-NLS-1$
               this.CADResourceData.Agency);
        parameters.append("~" + Operator.PersonnelID); //$NON-NLS-1$
        parameters.append("~" + "Stop"); //$NON-NLS-1$ //$NON-NLS-2$             
        DMM.SendCFSCommand("CFSUnitTimerSet" + "~" + parameters.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        CADResourceData.TimerActiveFlag = "N"; //$NON-NLS-1$
        CADResourceData.TimerStartTime = ""; //$NON-NLS-1$
        CADResourceData.TimerMinutes = 0;
        UpdateStatusWindow(""); //$NON-NLS-1$
        CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
	    if (statusWindow != null)
	    	statusWindow.ClearAlertMsg(CADResourceData.ResourceNumber, CADResourceData.Agency, ""); //$NON-NLS-1$
	}
	
	
	/***************************************************************
	* Sets the default values for the CADResource. Default values are 
	* used when a new CADResource is created.
	***************************************************************/
	private void SetDefaults()
	{
		// New resources start in status "1", with the available, shown and active flags set to "Y"
		// and empty text fields. The empty TimerActiveFlag keeps the later equalsIgnoreCase calls
		// on it from being made on null.
		CADResourceData.StatusCode = "1"; //$NON-NLS-1$
		CADResourceData.Description = ""; //$NON-NLS-1$
		CADResourceData.Agency = ""; //$NON-NLS-1$
		CADResourceData.AvailableForCallsFlag = "Y"; //$NON-NLS-1$
		CADResourceData.ShowOnStatusFlag = "Y"; //$NON-NLS-1$
		CADResourceData.ActiveFlag = "Y"; //$NON-NLS-1$
		CADResourceData.District = ""; //$NON-NLS-1$
		CADResourceData.TimerActiveFlag = ""; //$NON-NLS-1$
	}
	
	/**
	 * This method displays the Simple Call dialog.
	 */
	private void ShowSimpleCall()
	{
		// Opens the Traffic Stop dialog on a new incident that has DetailsNeeded set to false and
		// carries this resource. It then calls CloseWindow without calling Submit, so edits made
		// in this dialog are not saved.
		DlgCFSSimpleIncident callDlg = new DlgCFSSimpleIncident();
		BITFLAGS dialogFlags = new BITFLAGS(16);
		CADIncident incident = new CADIncident();
		incident.DetailsNeeded = false;
		callDlg.SetMainObject(ClientController);
		callDlg.SetDlgData(incident, null);
		callDlg.SetResourceData(this.CADResourceData);
		callDlg.SetMC(MC);

		TimsController.ShowDialog(callDlg, false, false, true, 1, dialogFlags.IntValue());
		CloseWindow();
	}
	
	/**
	 * The timer window, for an MDC unit, whose dialog has no timer controls of its own.
	 */
	private void ShowTimerWindow()
	{
		// The instance is not kept. It is given the resource together with its stored TimerMinutes
		// and TimerStartTime, not any value from this dialog's fields.
		new DlgCFSResourceTimer(ClientController, ClientController.GetWin(), MC, CADResourceData, CADResourceData.TimerMinutes, CADResourceData.TimerStartTime);
	}

	/**
	 * Starts or restarts the unit's timer, writes any pending comment, and closes the dialog. The
	 * timer is sent to the server and mirrored in the resource's fields and the status row.
	 */
	private void StartTimer()
	{
        StringBuffer parameters = new StringBuffer();
        String expireMsg = ""; //$NON-NLS-1$
		// Text that is not a positive number sends nothing, but a pending comment is still written
		// and the dialog still closes. An MDC unit's dialog has no minutes field: the unit's
		// TimerMinutes count.
		int timerMinutes = this.TimerMinutesText != null ? STRUTIL.StrToInt(this.TimerMinutesText.getText(), 0) : CADResourceData.TimerMinutes;
	
        // A running timer is stopped first through SendStop, so the server receives Stop before
        // Start. The only test for "running" is an enabled Stop button.
        if (timerMinutes > 0)
        {
        	if (this.BtnTimerStop != null && this.BtnTimerStop.isEnabled())
				this.SendStop(); //if there is already active timer then stop the timer and start new timer.
				
        	MC.Trace("DlgCFSResource.StartTimer start timer timerMinutes:" +  //$NON-NLS-1$
        			 timerMinutes);
        	
        	if (ResourceLinkData != null)
		    	this.AlarmFile = this.ResourceLinkData.Alarm;
        
	        parameters = new StringBuffer();
	        parameters.append(Operator.ORI + "~" + //$NON-NLS-1$
	               this.CADResourceData.ResourceNumber + "~" + //$NON-NLS-1$
	               this.CADResourceData.Agency);
	        parameters.append("~" + Operator.PersonnelID); //$NON-NLS-1$
	        // The Start command reads CFSUnitTimerSet~ORI~unit~agency~personnel
	        // ID~Start~~minutes~alarm. expireMsg is always empty, so with 15 minutes and no alarm
	        // the tail is "Start~~15~".
	        parameters.append("~Start"); //$NON-NLS-1$
	        parameters.append("~" + expireMsg); //$NON-NLS-1$
	        parameters.append("~" + timerMinutes); //$NON-NLS-1$
	        parameters.append("~" + this.AlarmFile); //$NON-NLS-1$
	        DMM.SendCFSCommand("CFSUnitTimerSet" + "~" + parameters.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			// The local copy is updated to match what was sent, so the status row and any later
			// Submit see a running timer ("T") with these minutes.
			DATE now = new DATE();
			this.CADResourceData.TimerActiveFlag = "Y"; //$NON-NLS-1$
			this.CADResourceData.TimerStartTime = now.toString() + " " + //$NON-NLS-1$
			                                      DATE.GetCurrentTime(true, true, true);
            CADResourceData.TimerMinutes = timerMinutes;
			this.UpdateStatusWindow("T"); //$NON-NLS-1$
        }
		// The comment is written with fromTimerButton true, which keeps WriteResourceComment from
		// starting the timer again.
		if (this.BtnComment.isEnabled())
			WriteResourceComment(true);
		this.CloseWindow();
	}
	
	
	private void StopTimer()
	{
		// Stops the timer, then writes any pending comment with fromTimerButton true so it cannot
		// start a new timer, then closes the dialog.
		this.SendStop();
		if (this.BtnComment.isEnabled())
			WriteResourceComment(true);
		this.CloseWindow();

	}
	
	
	/***************************************************************
	* Updates (submits) the dialog data to Talon.
	* @return 	true if the update was okay
	***************************************************************/
	protected boolean Submit()
	{
		// Saves the resource first. Only when that succeeds does it build the incident-resource
		// update. A change to status, agency, district or officers, or a non-empty comment,
		// triggers the CFSUpdateIncidentResource command; otherwise only the status row and the
		// refresh notice follow.
		boolean submitOK = true;

		if (submitOK)
		{
			// TimerState is cleared before SubmitCADResource, which sets it again. Submit reads it
			// at the end for the status row.
			this.TimerState = ""; //$NON-NLS-1$
            submitOK = SubmitCADResource(DMM,"Updating CADResource via dialog."); //$NON-NLS-1$
		}

		
		if (submitOK)
		{
			//If one of the CADResource properties were changed then update the CADResource in talon.
		    if (!this.InitialStatusCode.equals(CADResourceData.StatusCode) ||
		    	!this.InitialAgency.equals(CADResourceData.Agency) ||
		    	!this.InitialDistrict.equals(CADResourceData.District) ||
		    	this.InitialOfficer1ID != CADResourceData.Officer1ID ||
		    	this.InitialOfficer2ID != CADResourceData.Officer2ID ||
		    	this.CommentsText.getText().length() > 0)
		    {
		    	boolean removedFromCall = false;
		    	boolean cadIncidentChanged = false;
				
				DATE now = new DATE();
				String currentTime = DATE.GetCurrentTime(true, false);
				String groupStatusCode = ""; //$NON-NLS-1$
				
				if (v2016A)
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(this.CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				else
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(this.CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
				
				MC.Trace("DlgCFSResource.Submit StatusCode:" + this.CADResourceData.StatusCode + //$NON-NLS-1$
				         " groupStatusCode:" + groupStatusCode); //$NON-NLS-1$
				 
		    	// Incident and link times change only for a unit on a call. Group "4" stamps the
		    	// arrival time. Group "5" stamps the clear time and marks the unit as leaving the
		    	// call. Group "1" fills an empty incident clear time and also marks the unit as
		    	// leaving. Groups "2", "3" and "4" additionally set the incident's status to "7".
		    	if (this.ResourceLinkData != null &&
		    		this.ResourceLinkData.IncidentID > 0)
		    	{
					if (groupStatusCode.equals("4")) //Active //$NON-NLS-1$
					{
						this.CADIncidentData.ArrivalTime = currentTime;
						this.ResourceLinkData.ArrivalTime = currentTime;
						cadIncidentChanged = true;
					}
					else if (groupStatusCode.equals("5")) //Cleared //$NON-NLS-1$
					{
						this.CADIncidentData.ClearTime = currentTime;
						this.ResourceLinkData.ClearTime = currentTime;
						cadIncidentChanged = true;
						removedFromCall = true;
					}
					else if (groupStatusCode.equals("1")) //Available //$NON-NLS-1$
					{
					    if (this.CADIncidentData.ClearTime == null ||
					        this.CADIncidentData.ClearTime.length() == 0)
					    {
					    	this.CADIncidentData.ClearTime = currentTime;
					    	cadIncidentChanged = true;
					    }
					        
					    if (this.ResourceLinkData.ClearTime != null &&
					        this.ResourceLinkData.ClearTime.length() == 0)
						    this.ResourceLinkData.ClearTime = currentTime;
					        
						removedFromCall = true;
					}
					if (groupStatusCode.equals("2") || groupStatusCode.equals("3") || groupStatusCode.equals("4")) // Dispatched, EnRoute, Active //$NON-NLS-1$ //$NON-NLS-2$
					{
						this.CADIncidentData.StatusCode = "7"; //$NON-NLS-1$
						cadIncidentChanged = true;
					}
					this.ResourceLinkData.StatusCode = this.CADResourceData.StatusCode;
					this.ResourceLinkData.StatusDate = now.toString();
					this.ResourceLinkData.StatusTime = currentTime;
					this.ResourceLinkData.Officer1ID = CADResourceData.Officer1ID;
		    		this.ResourceLinkData.Officer2ID = CADResourceData.Officer2ID;
		    		
		    		// The link's comments are replaced when text was typed or when the unit left
		    		// the call. Leaving the call with an empty field clears them.
		    		if (this.CommentsText.getText().length() > 0 ||
		    		    removedFromCall)
		    			this.ResourceLinkData.Comments = this.CommentsText.getText().trim();
		    	}
		
		    	// Construct an unit history object
				CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
				// The history entry records the resource's current status, officers, number,
				// agency and district. Without an active call, the incident and link IDs are -1
				// and the primary flag is empty.
				historyData.ResourceID = CADResourceData.GetCIDID();
				if (this.ResourceLinkData != null &&
		    		this.ResourceLinkData.IncidentID > 0)
		    	{
					historyData.IncidentID = this.CADIncidentData.GetCIDID();
					historyData.IncidentResourceID = this.ResourceLinkData.GetCIDID();
					historyData.PrimaryFlag = this.ResourceLinkData.PrimaryFlag;
		    	}
		    	else
		    	{
		    		historyData.IncidentID = -1;
		    		historyData.IncidentResourceID = -1;
		    		historyData.PrimaryFlag = ""; //$NON-NLS-1$
		    	}
				historyData.StatusCode = CADResourceData.StatusCode;
				historyData.StatusDate = now.toString();
				historyData.StatusTime = currentTime;
				historyData.Officer1ID = CADResourceData.Officer1ID;
				historyData.Officer2ID = CADResourceData.Officer2ID;
				historyData.ResourceNumber = CADResourceData.ResourceNumber;
				historyData.Agency = CADResourceData.Agency;
				historyData.District = CADResourceData.District;
				// With a link present, the history takes the link's comments, which the block
				// above may have left unchanged. Without a link it takes the typed text.
				if (this.ResourceLinkData != null)
					historyData.Comments = this.ResourceLinkData.Comments;
				else
					historyData.Comments = this.CommentsText.getText().trim();
				
				// Update the display data
				if(!CADResourceData.isMDCActive() )
				{
					// Only non-MDC units show history, so only for them are the table row and the
					// resource's in-memory history list updated.
					if (this.HistoryTable != null)
						this.HistoryTable.AddHistory(historyData, true);
					CADResourceData.GetResourceHistoryList().add(historyData);
				}
				
			   	Address locationData = this.CADIncidentData.GetLocation();
			   	boolean updateCADIncident = cadIncidentChanged;
			   	boolean updateCADResource = true;
			   	// CFSUpdateIncidentResource fields, tilde-separated: incident ID, ORI, number,
			   	// status, priority and type; six location fields; resource ID and number; primary
			   	// flag ("N" without a link); agency, status code and text, date, time, both
			   	// officers and comments; personnel ID; link ID (-1 without a link); then six
			   	// trailing values.
			   	StringBuffer parameters = new StringBuffer();
			   	parameters.append(
			   	      this.CADIncidentData.GetCIDID() + "~" + //$NON-NLS-1$
			   	      this.CADIncidentData.ORI + "~" + //$NON-NLS-1$
			   	      this.CADIncidentData.IncidentNumber + "~" + //$NON-NLS-1$
			   	      this.CADIncidentData.StatusCode + "~" + //$NON-NLS-1$
			   	      this.CADIncidentData.Priority + "~" + //$NON-NLS-1$
			          this.CADIncidentData.IncidentType);
			    // Without a location, six tildes stand in for the six location fields, so every
			    // later field keeps its position.
			    if (locationData != null)
			    	parameters.append("~" + locationData.StreetNumber + "~" + //$NON-NLS-1$ //$NON-NLS-2$
			                      locationData.StreetName + "~" + //$NON-NLS-1$
			                      locationData.Apartment + "~" + //$NON-NLS-1$
			                      locationData.City + "~" + //$NON-NLS-1$
			                      locationData.StateCode + "~" + //$NON-NLS-1$
			                      locationData.PostalCode);
			    else
			       	parameters.append("~~~~~~"); //$NON-NLS-1$
			        
				parameters.append("~" + CADResourceData.GetCIDID() + "~" + //$NON-NLS-1$ //$NON-NLS-2$
							       CADResourceData.ResourceNumber);
				if (this.ResourceLinkData != null)
					parameters.append("~" + this.ResourceLinkData.PrimaryFlag); //$NON-NLS-1$
				else
					parameters.append("~N"); //$NON-NLS-1$
			    parameters.append("~" + CADResourceData.Agency + "~" +  //$NON-NLS-1$ //$NON-NLS-2$
			    				historyData.StatusCode + "~" +  //$NON-NLS-1$
			    				GetUnitStatusDesc(historyData.StatusCode) + "~" + //$NON-NLS-1$
			    				now.toString() + "~" + //$NON-NLS-1$
			    				DATE.GetCurrentTime(true, false, true) + "~" + //$NON-NLS-1$
							       historyData.Officer1ID + "~" + //$NON-NLS-1$
							       historyData.Officer2ID + "~" + historyData.Comments); //$NON-NLS-1$
		        parameters.append("~" + Operator.PersonnelID); //$NON-NLS-1$
				if (this.ResourceLinkData != null)
					parameters.append("~" + ResourceLinkData.GetCIDID()); //$NON-NLS-1$
				else
					parameters.append("~-1");	 //$NON-NLS-1$	
				
				// The trailing values are sent as text: whether the new status is "2", whether the
				// incident changed, true for the resource, whether the status changed, the group
				// code, and the resource's timer flag as SubmitCADResource left it.
				parameters.append("~" + historyData.StatusCode.equals("2")); //$NON-NLS-1$ //$NON-NLS-2$
				parameters.append("~" + updateCADIncident); //$NON-NLS-1$
				parameters.append("~" + updateCADResource); //$NON-NLS-1$
				parameters.append("~" + !historyData.StatusCode.equals(this.InitialStatusCode)); //$NON-NLS-1$
				parameters.append("~" + groupStatusCode);		 //$NON-NLS-1$
				parameters.append("~" + CADResourceData.TimerActiveFlag);		 //$NON-NLS-1$
				
				
				 
				String results = DMM.SendCFSCommand("CFSUpdateIncidentResource" + "~" + parameters.toString());	//$NON-NLS-1$ //$NON-NLS-2$
				
				MC.Trace("DlgCFSResource.Submit result after CFSUpdateIncidentResource:" + results); //$NON-NLS-1$
				
				// A link not yet stored takes its new ID from the reply. In
				// "...ResourceLinkID:42</RESULT>", the text between the marker and the closing tag
				// gives 42. A missing marker, a tag before the marker, or text that does not parse
				// leaves -1 and the link unchanged.
				if (this.ResourceLinkData != null &&
			    	this.ResourceLinkData.GetCIDID() < 1)
			    { 
			    	int resourceLinkID = -1;
					int linkIDPos = results.indexOf("ResourceLinkID:"); //$NON-NLS-1$
					int linkIDEnd = results.indexOf("</RESULT>"); //$NON-NLS-1$
					if (linkIDPos != -1 && linkIDEnd > linkIDPos)
						resourceLinkID = STRUTIL.StrToInt(results.substring(linkIDPos + "ResourceLinkID:".length(), linkIDEnd), -1); //$NON-NLS-1$
					if (resourceLinkID > 0)
						ResourceLinkData.SetCIDID(resourceLinkID);
			    }												
				
				// The incident is sent to MB when the unit moved into group "5" or "1", or when
				// its agency, district or officers changed. A move into "2", "3" or "4", or a
				// comment alone, does not trigger it.
				if (this.ResourceLinkData != null &&
					((!this.InitialStatusCode.equals(CADResourceData.StatusCode) &&
					  (groupStatusCode.equals("5") || groupStatusCode.equals("1"))) || //$NON-NLS-1$ //$NON-NLS-2$
					 !this.InitialAgency.equals(CADResourceData.Agency) ||
					 !this.InitialDistrict.equals(CADResourceData.District) ||
					 this.InitialOfficer1ID != CADResourceData.Officer1ID ||
					 this.InitialOfficer2ID != CADResourceData.Officer2ID))
					SubmitCADIncidentToMB(DMM, this.ResourceLinkData.IncidentID);
		    }
		}
		// After a successful save, the status row is refreshed with the timer state
		// SubmitCADResource chose. A refresh notice goes out even when no incident update was
		// sent.
		if (submitOK)
		{
		    CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
	        
		    if (statusWindow != null)
	            UpdateStatusWindow(this.TimerState);
	        
			RefreshNeeded();
		}				
		
		return(submitOK);
	}
	
	/*******************************************************************
	* Sends the incident update command for MB.
	* @return always true
	*******************************************************************/
	private boolean SubmitCADIncidentToMB(DataModelManagerI dmm, int incidentID)
	{
		boolean submitOK = true;
		
		// Sends CFSUpdateIncidentToMB~incident ID and returns true without looking at the reply.
		dmm.SendCFSCommand("CFSUpdateIncidentToMB" + "~" +  //$NON-NLS-1$ //$NON-NLS-2$
		       incidentID);
		
		return submitOK;
	}


	/***************************************************************
	* Updates (submits) the CADResource to Talon.
	* @return 	true if the update was okay
	***************************************************************/
	private boolean SubmitCADResource(DataModelManagerI dmm,String reason)
	{
		// Before saving, adjusts the timer when timers are on and either the status changed or a
		// comment was typed. A status in group "4" starts a timer with the link's per-type
		// minutes; any other group stops it. The resulting timer state is left in TimerState for
		// Submit.
		MC.Trace("DlgCFSResource.SubmitCADResource"); //$NON-NLS-1$
		boolean submitOK = true;
		String groupStatusCode = ""; //$NON-NLS-1$
		
		if (v2016A)
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(this.CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
		else
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(this.CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
			
	    String timerState = ""; //$NON-NLS-1$
        // timerState starts from the stored flag: "Y" gives "T", "E" gives "E", anything else
        // stays empty. The flag must be non-null here; SetDefaults makes it empty for new
        // resources.
        if (CFSTimerFrequency > 0)
        {
            if (this.CADResourceData.TimerActiveFlag.equalsIgnoreCase("Y")) //$NON-NLS-1$
                timerState = "T"; //$NON-NLS-1$
			else if (this.CADResourceData.TimerActiveFlag.equalsIgnoreCase("E")) //$NON-NLS-1$
				timerState = "E"; //$NON-NLS-1$
        
	        if (!this.InitialStatusCode.equals(this.CADResourceData.StatusCode) 
	            || this.CommentsText.getText().length() > 0)
	        {
				if (groupStatusCode.equals("4")) //Arrival //$NON-NLS-1$
				{
                    MC.Trace("DlgCFSResource.SubmitCADResource trigger timer. resource type:" + //$NON-NLS-1$
                             this.CADResourceData.ResourceType);
                    String expireMsg = ""; //$NON-NLS-1$
                    int timerMinutes = 0;
                    if (this.ResourceLinkData != null && 
                    	this.ResourceLinkData.IncidentType != null && this.ResourceLinkData.IncidentType.length() > 0)
                    {
                        int timerMinutesLE = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_LE, 0);
                        int timerMinutesFire = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_Fire, 0);
                        int timerMinutesEMS  = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_EMS, 0);
                        int timerMinutesRescue = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_Rescue, 0);
                        AlarmFile = this.ResourceLinkData.Alarm;
                        
                        if (this.CADResourceData.ResourceType.equalsIgnoreCase("1") && 	 // Law Enforcement //$NON-NLS-1$
                            timerMinutesLE > 0) 
                            timerMinutes = timerMinutesLE;
                        else if (this.CADResourceData.ResourceType.equalsIgnoreCase("2") && 	//Fire //$NON-NLS-1$
                                 timerMinutesFire > 0) 
                            timerMinutes = timerMinutesFire;
                        else if (this.CADResourceData.ResourceType.equalsIgnoreCase("3") && 	// EMS //$NON-NLS-1$
                                 timerMinutesEMS > 0) 
                            timerMinutes = timerMinutesEMS;
                        else if (this.CADResourceData.ResourceType.equalsIgnoreCase("4") &&  //Rescue //$NON-NLS-1$
                                 timerMinutesRescue > 0) 
                            timerMinutes = timerMinutesRescue;
                    }
                    
                    // With no positive per-type minutes, the timer is neither started nor stopped,
                    // and timerState keeps the value taken from the stored flag.
                    if (timerMinutes > 0)
                    {
    					MC.Trace("DlgCFSResource.SubmitCADResource start timer timerMinutes:" +  //$NON-NLS-1$
    							 timerMinutes);
                        StringBuffer parameters = new StringBuffer();
                        parameters.append(Operator.ORI + "~" + //$NON-NLS-1$
                               this.CADResourceData.ResourceNumber + "~" + //$NON-NLS-1$
                               this.CADResourceData.Agency);
                        parameters.append("~" + Operator.PersonnelID); //$NON-NLS-1$
                        parameters.append("~Start"); //$NON-NLS-1$
                        parameters.append("~" + expireMsg); //$NON-NLS-1$
                        parameters.append("~" + timerMinutes); //$NON-NLS-1$
                        parameters.append("~" + this.AlarmFile); //$NON-NLS-1$
                        dmm.SendCFSCommand("CFSUnitTimerSet" + "~" + parameters.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                        timerState = "T"; //$NON-NLS-1$
    					DATE now = new DATE();
    					CADResourceData.TimerActiveFlag = "Y"; //$NON-NLS-1$
    					CADResourceData.TimerStartTime = now.toString() + " " + //$NON-NLS-1$
    					                                 DATE.GetCurrentTime(true, true, true);
                        CADResourceData.TimerMinutes = timerMinutes;
                    }
				}
	            else
	            {
					// Any status outside group "4", including an unchanged status with a typed
					// comment, sends Stop and resets the timer fields whether or not a timer was
					// running. An expired timer's alert is cleared first.
					if (timerState.equals("E")) //$NON-NLS-1$
					{
					    CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
				        if (statusWindow != null)
				        	statusWindow.ClearAlertMsg(CADResourceData.ResourceNumber, CADResourceData.Agency, ""); //$NON-NLS-1$
				   }
				   
		            StringBuffer parameters = new StringBuffer();
		            parameters.append(Operator.ORI + "~" + //$NON-NLS-1$
		                   this.CADResourceData.ResourceNumber + "~" + //$NON-NLS-1$
		                   this.CADResourceData.Agency);
		            parameters.append("~" + Operator.PersonnelID); //$NON-NLS-1$
		            parameters.append("~" + "Stop"); //$NON-NLS-1$ //$NON-NLS-2$             
		            dmm.SendCFSCommand("CFSUnitTimerSet" + "~" + parameters.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		            timerState = ""; //$NON-NLS-1$
	                CADResourceData.TimerActiveFlag = "N"; //$NON-NLS-1$
					CADResourceData.TimerStartTime = ""; //$NON-NLS-1$
	                CADResourceData.TimerMinutes = 0;            
				}
			}
        }
        
		
		// A stored resource is updated, and the save succeeds on a positive returned ID. A new
		// resource is added only when no resource with that number is found (-1). Otherwise the
		// user sees "Duplicate Resource ID", the save fails, and Submit sends nothing further.
		if (this.CADResourceData.IsInCID())
		{
		    int id = dmm.UpdateDataObject(this.CADResourceData, reason);
		    submitOK = (id > 0);
		}
		else
		{
		    int resourceID = dmm.RetrieveCADResourceID(CADResourceData.ResourceNumber, TimsController.GetOperator());
		    
		    if (resourceID == -1)
		    {
                resourceID = dmm.AddCFSResourceToTIMS(this.CADResourceData, reason);
                submitOK = (resourceID > 0);
		    }
		    else
		    {
		    	submitOK = false;
		    	BASUTIL.AlertMessage("Duplicate Resource ID");
		    }
		}
		
		// Stored on every path, including a failed save.
		this.TimerState = timerState;
		
		return(submitOK);
		
	}	
	
	/**
	 * Sets the resource status, submits the dialog and closes it.
	 * @param status New resource status code
	 */
	private void UpdateResourceStatus(String status)
	{
		// An empty code does nothing. Otherwise UpdateUpdater runs before the assignment, so the
		// button's code replaces whatever that call left in StatusCode. Submit is then called
		// directly, and Cancel follows whatever Submit returns.
		if (status.length() > 0)
		{
			UpdateUpdater();
			this.CADResourceData.StatusCode = status;				
	        this.Submit();
	        this.Cancel();
		}
	}

	
	/*************************************************************************
	 * Updates the resource row in the resource status window.
	 * @param timerState Timer state shown in the status window
	 ************************************************************************/	
	private void UpdateStatusWindow(String timerState)
	{
	        //Status sent to status window 
	        CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
	        
	        // Nothing is sent when no status window is open.
	        if (statusWindow != null)
	        {
				String groupStatusCode = ""; //$NON-NLS-1$
				
				if (v2016A)
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(this.CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				else
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(this.CADResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));					
		            	        	
                String statusDesc = GetUnitStatusDesc(this.CADResourceData.StatusCode);
                
                // "Inactive" takes precedence over "Not Available". The transformed status text is
                // shown only for a resource that is active and available for calls.
                if (!this.CADResourceData.ActiveFlag.equals("Y")) //$NON-NLS-1$
                    statusDesc = "Inactive"; //$NON-NLS-1$
                else if (!this.CADResourceData.AvailableForCallsFlag.equals("Y")) //$NON-NLS-1$
                    statusDesc = "Not Available"; //$NON-NLS-1$
		    	
            	Address locationData = this.CADIncidentData.GetLocation();
            	// The address text is the street number, then " street" and " apartment" when
            	// non-empty, then ",city". For example, number N on street S in city C with no
            	// apartment gives "N S,C".
            	StringBuffer address = new StringBuffer();
            	if (locationData != null)
            	{
            		address.append(locationData.StreetNumber);
            		if (locationData.StreetName.length() > 0)
            			address.append(" " + locationData.StreetName); //$NON-NLS-1$
            		if (locationData.Apartment.length() > 0)
            			address.append(" " + locationData.Apartment); //$NON-NLS-1$
            		if (locationData.City.length() > 0)
            			address.append("," + locationData.City); //$NON-NLS-1$
            	}
            	
                boolean isRemove = false;
                XMLPROPERTY prop = new XMLPROPERTY("UnitElement",MC); //$NON-NLS-1$
                prop.SetParameter("Unit",CADResourceData.ResourceNumber); //$NON-NLS-1$
                prop.SetParameter("ID",CADResourceData.GetCIDID()); //$NON-NLS-1$
                prop.SetParameter("Show",true); //$NON-NLS-1$
                prop.SetPropertyValue("Group",this.CADResourceData.Agency); //$NON-NLS-1$
                prop.SetPropertyValue("Name",GetOfficer1Name()); //$NON-NLS-1$
                if (this.ResourceLinkData != null)
                    prop.SetPropertyValue("Time",this.FormatTime(this.ResourceLinkData.StatusTime)); //$NON-NLS-1$
                else
                    prop.SetPropertyValue("Time",""); //$NON-NLS-1$ //$NON-NLS-2$
                prop.SetPropertyValue("CADStatus",statusDesc); //$NON-NLS-1$
		    	prop.SetPropertyValue("Precinct",CADResourceData.District);//Beat //$NON-NLS-1$
			    prop.SetPropertyValue("DispCode",""); //$NON-NLS-1$ //$NON-NLS-2$
			    prop.SetPropertyValue("cIncidentNumber",""); //$NON-NLS-1$ //$NON-NLS-2$
			    prop.SetPropertyValue("DispAddress",""); //$NON-NLS-1$ //$NON-NLS-2$
			    prop.SetPropertyValue("ResourceID",CADResourceData.GetCIDID()); //$NON-NLS-1$
			    prop.SetPropertyValue("Officer1ID",CADResourceData.Officer1ID); //$NON-NLS-1$
			    prop.SetPropertyValue("Officer2ID",CADResourceData.Officer2ID); //$NON-NLS-1$
			    if (this.ResourceLinkData != null)
			    	prop.SetPropertyValue("cSpecialComment",this.ResourceLinkData.Comments); //$NON-NLS-1$
			    else
			    	prop.SetPropertyValue("cSpecialComment",this.CommentsText.getText().trim()); //$NON-NLS-1$
			    prop.SetPropertyValue("Timer",timerState); //$NON-NLS-1$
                // The incident fields are filled only when the group is neither "1" nor "5".
                // Otherwise they stay at the empty values set above, which clears them from the
                // row.
                if (!groupStatusCode.equals("1") && //$NON-NLS-1$
                	!groupStatusCode.equals("5")) //$NON-NLS-1$
                {
                	prop.SetPropertyValue("DispCode",this.CADIncidentData.IncidentType); //$NON-NLS-1$
                	prop.SetPropertyValue("cIncidentNumber",this.CADIncidentData.IncidentNumber); //$NON-NLS-1$
                	prop.SetPropertyValue("DispAddress",address.toString()); //$NON-NLS-1$
                }
                    
                statusWindow.UpdateRow(prop,isRemove,true);
                // With timers on, every row update also sends a refresh notice.
                if (CFSTimerFrequency > 0)
                {
                    TimsController.GetDataModelManager();
                    this.RefreshNeeded();
                }
	        }
	}
	
	
	/**
	 * Records the typed comment as a history entry, saves the link's comments and the resource,
	 * updates the status row and the unit details on the server, and may start a timer.
	 * fromTimerButton is true when StartTimer or StopTimer calls this method, and in that case no
	 * timer is started from here.
	 */
	private void WriteResourceComment(boolean fromTimerButton)
	{   
			DATE now = new DATE();
			String currentTime = DATE.GetCurrentTime(true, false);
			UpdateUpdater();
			CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
			historyData.IncidentID = this.CADIncidentData.GetCIDID();
			historyData.IncidentNumber = this.CADIncidentData.IncidentNumber;
			// Link comments are saved only for a unit on an active call whose link is already
			// stored.
			if (this.ResourceLinkData != null && 
			    this.ResourceLinkData.IncidentID > 0)
			{
				historyData.IncidentResourceID = ResourceLinkData.GetCIDID();
				historyData.PrimaryFlag = ResourceLinkData.PrimaryFlag;
				this.ResourceLinkData.Comments = this.CommentsText.getText().trim();
				if (this.ResourceLinkData.IsInCID())
					DMM.UpdateDataObject(this.ResourceLinkData, "Update comments"); //$NON-NLS-1$
			}
			else
			{
				historyData.IncidentResourceID = -1;
				historyData.PrimaryFlag = ""; //$NON-NLS-1$
			}
			historyData.ResourceID = this.CADResourceData.GetCIDID();
			historyData.StatusCode = this.CADResourceData.StatusCode;
			historyData.StatusDate = now.toString();
			historyData.StatusTime = currentTime;
			historyData.Officer1ID = this.CADResourceData.Officer1ID;
			historyData.Officer2ID = this.CADResourceData.Officer2ID;
			historyData.ResourceNumber = this.CADResourceData.ResourceNumber;
			historyData.Agency = this.CADResourceData.Agency;
			historyData.District = this.CADResourceData.District;
			historyData.Comments = this.CommentsText.getText().trim();
			
			if (this.CADResourceData.IsInCID())
			{
					DMM.UpdateDataObject(this.CADResourceData, "Update officer from comments"); //$NON-NLS-1$
			}
			
			// The entry joins the history display only when the add returns a positive ID and the
			// unit is not MDC-active.
			int id = DMM.AddItemToTIMSIfNeeded(historyData, "Adding CADIncidentResourceHistory"); //$NON-NLS-1$
			
			if (id > 0)
			{
				if(!CADResourceData.isMDCActive() )
				{
					if (this.HistoryTable != null)
						this.HistoryTable.AddHistory(historyData, true);
					CADResourceData.GetResourceHistoryList().add(historyData);
				}
		    }
			// Clearing the field fires the comments listener, which disables Comment. StartTimer
			// below then sees the button disabled and does not call back into this method.
			this.CommentsText.setText(""); //$NON-NLS-1$
			
            CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
	        if (statusWindow != null)
	        {
                String timerState = ""; //$NON-NLS-1$
				if (this.CADResourceData.TimerActiveFlag.equalsIgnoreCase("Y")) //$NON-NLS-1$
					timerState = "T"; //$NON-NLS-1$
				else if (this.CADResourceData.TimerActiveFlag.equalsIgnoreCase("E")) //$NON-NLS-1$
					timerState = "E"; //$NON-NLS-1$
            	Address locationData = this.CADIncidentData.GetLocation();
            	StringBuffer address = new StringBuffer();
            	if (locationData != null)
            	{
            		address.append(locationData.StreetNumber);
            		if (locationData.StreetName.length() > 0)
            			address.append(" " + locationData.StreetName); //$NON-NLS-1$
            		if (locationData.Apartment.length() > 0)
            			address.append(" " + locationData.Apartment); //$NON-NLS-1$
            		if (locationData.City.length() > 0)
            			address.append("," + locationData.City); //$NON-NLS-1$
            	}
            	String groupStatusCode = ""; //$NON-NLS-1$
            	
				if (v2016A)
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				else
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
					
                // With timers on and a non-empty comment, a unit in group "4" with no running or
                // expired timer picks per-type minutes from its link. Those minutes are stored on
                // the resource even when they are 0. timerState becomes "T" here even when no link
                // minutes were found.
                if (CFSTimerFrequency > 0 && historyData.Comments.length() > 0)
                {
    				if (!fromTimerButton && timerState.length() == 0 && 
    					groupStatusCode.equals("4")) //Active //$NON-NLS-1$
    				{
    					MC.Trace("DlgCFSResource.WriteResourceComment trigger timer. resource type:" + //$NON-NLS-1$
    							 this.CADResourceData.ResourceType);
    					String expireMsg = ""; //$NON-NLS-1$
    					int timerMinutes = 0;
    					if (this.ResourceLinkData != null && 
    						this.ResourceLinkData.IncidentType != null && this.ResourceLinkData.IncidentType.length() > 0)
    					{
    						int timerMinutesLE = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_LE, 0);
    						int timerMinutesFire = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_Fire, 0);
    						int timerMinutesEMS  = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_EMS, 0);
    						int timerMinutesRescue = STRUTIL.StrToInt(this.ResourceLinkData.TimerMinutes_Rescue, 0);
    						AlarmFile = this.ResourceLinkData.Alarm;
    						
    						if (this.CADResourceData.ResourceType.equalsIgnoreCase("1") && 	 // Law Enforcement //$NON-NLS-1$
    							timerMinutesLE > 0) 
    							timerMinutes = timerMinutesLE;
    						else if (this.CADResourceData.ResourceType.equalsIgnoreCase("2") && 	//Fire //$NON-NLS-1$
    								 timerMinutesFire > 0) 
    							timerMinutes = timerMinutesFire;
    						else if (this.CADResourceData.ResourceType.equalsIgnoreCase("3") && 	// EMS //$NON-NLS-1$
    								 timerMinutesEMS > 0) 
    							timerMinutes = timerMinutesEMS;
    						else if (CADResourceData.ResourceType.equalsIgnoreCase("4") &&  //Rescue //$NON-NLS-1$
    								 timerMinutesRescue > 0) 
    							timerMinutes = timerMinutesRescue;
    						CADResourceData.TimerMinutes = timerMinutes;
    					}
    					timerState = "T"; //$NON-NLS-1$
    				}
	                MC.Trace("DlgCFSResource.WriteResourceComment. timerState:" + timerState + //$NON-NLS-1$
	                		 " fromTimerButton:" + fromTimerButton + //$NON-NLS-1$
	                		 " timerMinutes:" + CADResourceData.TimerMinutes +  //$NON-NLS-1$
	                		 " groupStatusCode:" + groupStatusCode); //$NON-NLS-1$
	                // Any non-empty timer state restarts the timer when minutes are known. That
	                // covers a running timer ("T"), an expired one ("E") or the one chosen just
	                // above. So a comment written while a timer runs starts it over. StartTimer
	                // reads its minutes from TimerMinutesText where the dialog has one, not from
	                // the TimerMinutes value computed above, and it closes the dialog.
	                if (!timerState.equals("") && //$NON-NLS-1$
	                	!fromTimerButton &&
	                    CADResourceData.TimerMinutes > 0)
	                {
	                	timerState = "T"; //$NON-NLS-1$
	                	this.StartTimer();
	                }
                }
                
	            boolean isRemove = false;
	            XMLPROPERTY prop = new XMLPROPERTY("UnitElement",MC); //$NON-NLS-1$
	            prop.SetParameter("Unit",historyData.ResourceNumber); //$NON-NLS-1$
	            prop.SetParameter("ID",historyData.ResourceID); //$NON-NLS-1$
	            prop.SetParameter("Show",true); //$NON-NLS-1$
	            prop.SetPropertyValue("Group",historyData.Agency); //$NON-NLS-1$
	            prop.SetPropertyValue("Name",GetOfficer1Name()); //$NON-NLS-1$
	            prop.SetPropertyValue("Time",this.FormatTime(historyData.StatusTime)); //$NON-NLS-1$
	            prop.SetPropertyValue("CADStatus",this.GetUnitStatusDesc(historyData.StatusCode)); //$NON-NLS-1$
	            prop.SetPropertyValue("Precinct",historyData.District); //$NON-NLS-1$ //Beat
	            prop.SetPropertyValue("ResourceID",historyData.ResourceID); //$NON-NLS-1$
	            prop.SetPropertyValue("Officer1ID",historyData.Officer1ID); //$NON-NLS-1$
	            prop.SetPropertyValue("Officer2ID",historyData.Officer2ID); //$NON-NLS-1$
	            prop.SetPropertyValue("cSpecialComment",historyData.Comments); //$NON-NLS-1$
	            prop.SetPropertyValue("Timer",timerState); //$NON-NLS-1$
                // Only group "1" leaves the incident fields off this row. Unlike
                // UpdateStatusWindow, a group "5" row here still shows them.
                if (!groupStatusCode.equals("1")) //$NON-NLS-1$
                {
	                prop.SetPropertyValue("DispCode",this.CADIncidentData.IncidentType); //$NON-NLS-1$
	                prop.SetPropertyValue("cIncidentNumber",this.CADIncidentData.IncidentNumber); //$NON-NLS-1$
	                prop.SetPropertyValue("DispAddress",address.toString()); //$NON-NLS-1$
                }
	            statusWindow.UpdateRow(prop,isRemove,true);
	        }
	    	
	    	// A missing location is replaced with blank fields, so the command below carries empty
	    	// strings rather than the text "null" that string concatenation would produce.
	    	Address locationData = this.CADIncidentData.GetLocation();

	    	if (locationData == null)
	    	{
	    		locationData = new Address();
	    		locationData.StreetNumber = ""; //$NON-NLS-1$
	    		locationData.StreetName = ""; //$NON-NLS-1$
	    		locationData.Apartment = ""; //$NON-NLS-1$
	    		locationData.City = ""; //$NON-NLS-1$
	    		locationData.StateCode = ""; //$NON-NLS-1$
	    		locationData.PostalCode = ""; //$NON-NLS-1$
	    		locationData.CrossStreetName = ""; //$NON-NLS-1$
	    	}
    		String results = ""; //$NON-NLS-1$
    		// CFSUpdateUnitDetails carries 15 tilde-separated fields after the command name: unit,
    		// agency, status text, incident number, status code, priority, type, comments, and
    		// seven location parts ending with the cross street. It is sent even after StartTimer
    		// above has closed the dialog.
    		results = DMM.SendCFSCommand("CFSUpdateUnitDetails" + "~" + //$NON-NLS-1$ //$NON-NLS-2$
						    	 historyData.ResourceNumber + "~" + //$NON-NLS-1$
						    	 historyData.Agency + "~" + //$NON-NLS-1$
						    	 GetUnitStatusDesc(historyData.StatusCode) + "~" + //$NON-NLS-1$
						    	 this.CADIncidentData.IncidentNumber + "~" + //$NON-NLS-1$
						    	 historyData.StatusCode + "~" + //$NON-NLS-1$
						    	 this.CADIncidentData.Priority + "~" + //$NON-NLS-1$
						    	 this.CADIncidentData.IncidentType + "~" + //$NON-NLS-1$
						    	 historyData.Comments + "~" + //$NON-NLS-1$
						    	 locationData.StreetNumber + "~" + //$NON-NLS-1$
						    	 locationData.StreetName + "~" + //$NON-NLS-1$
						    	 locationData.Apartment + "~" + //$NON-NLS-1$
						    	 locationData.City + "~" + //$NON-NLS-1$
						    	 locationData.StateCode + "~" + //$NON-NLS-1$
						    	 locationData.PostalCode + "~" + //$NON-NLS-1$
						    	 locationData.CrossStreetName); 

			this.RefreshNeeded();
	}

    /**
     * Ticks once a second to show the current date and time and the time elapsed since the timer
     * start, and flags expiry once. On expiry it writes "E" into the resource's TimerActiveFlag,
     * which the submit and comment code later read as an expired timer.
     */
    public class ClockTimer extends TIMER
    {
        private JLabel LblDate; //* Date label on the status bar
        private JLabel LblTime; //* Time label on the status bar
        private JLabel LblElapsed; //* Label for displaying elapsed time on the status bar
        private JLABEL LblAlertMsg; //* Label for alert message 
        /**
         * StartTimeMS comes from the parsed start string, or from the current time when the string
         * has neither expected length. ExpireTimeMS is StartTimeMS plus the timer minutes in
         * milliseconds.
         */
        private long StartTimeMS; //* Time the timer was started (in MS)
        private long ExpireTimeMS;
        /**
         * Set once, so the expiry actions run only on the first tick past ExpireTimeMS.
         */
        private boolean Expired = false; 
        private String LastDate; //* Last date displayed on the status bar
        private String LastTime; //* Last time displayed on the status bar

        /*******************************************************************************
         * Constructs a ClockTimer and makes it start.
         ******************************************************************************/
        public ClockTimer(JLabel dateLabel, JLabel timeLabel, JLabel elapsedLabel, JLABEL alertMsgLabel,
                          String startDateTimeStr, int timerMinutes, MCTRACE MC)
        {
            // The base timer is given a 1000 ms period here, and StartTimer below arms it with 1
            // second as well.
            super(1000, MC, "Status clock"); //$NON-NLS-1$

            LblDate = dateLabel;
            LblTime = timeLabel;
            LblElapsed = elapsedLabel;
            LblAlertMsg = alertMsgLabel;

			DlgCFSResource.this.MC.Trace("DlgCFSResourceTimer.ClockTimer. startDateTimeStr:" + startDateTimeStr); //$NON-NLS-1$
			
			// A 19-character MM/dd/yyyy HH:mm:ss string is cut by position: month 0-2, day 3-5,
			// year 6-10, hour 11-13, minute 14-16, second 17-19. Any part that does not parse
			// becomes 0.
			if (startDateTimeStr.length() == 19) // MM/dd/yyyy HH:mm:ss
			{
				Calendar cal = Calendar.getInstance();

				int year = STRUTIL.StrToInt(startDateTimeStr.substring(6, 10), 0);
				int month = STRUTIL.StrToInt(startDateTimeStr.substring(0, 2), 0);
				int day = STRUTIL.StrToInt(startDateTimeStr.substring(3, 5), 0);
				int hour = STRUTIL.StrToInt(startDateTimeStr.substring(11, 13), 0);
				int minute = STRUTIL.StrToInt(startDateTimeStr.substring(14, 16), 0);
				int seconds = STRUTIL.StrToInt(startDateTimeStr.substring(17, 19), 0);

				// Calendar months count from 0, hence month-1. set leaves the instance's current
				// milliseconds in place, so the start can be off by up to a second.
				cal.set(year, month-1, day, hour, minute, seconds);

				DlgCFSResource.this.MC.Trace("DlgCFSResource.ClockTimer. year:" + year + //$NON-NLS-1$
						 " month:" + month + " day:" + day); //$NON-NLS-1$ //$NON-NLS-2$
				DlgCFSResource.this.MC.Trace("DlgCFSResource.ClockTimer. hour:" + hour + //$NON-NLS-1$
						 " minute:" + minute + " seconds:" + seconds); //$NON-NLS-1$ //$NON-NLS-2$
				StartTimeMS = cal.getTime().getTime();
			}
			else if (startDateTimeStr.length() >= 21) // yyyy-MM-dd HH:mm:ss...
			{
				Calendar cal = Calendar.getInstance();

				// Strings of 21 or more characters are read as yyyy-MM-dd HH:mm:ss followed by
				// extra text. A 20-character string, or anything shorter than 19, falls through to
				// the current time.
				int year = STRUTIL.StrToInt(startDateTimeStr.substring(0, 4), 0);
				int month = STRUTIL.StrToInt(startDateTimeStr.substring(5, 7), 0);
				int day = STRUTIL.StrToInt(startDateTimeStr.substring(8, 10), 0);
				int hour = STRUTIL.StrToInt(startDateTimeStr.substring(11, 13), 0);
				int minute = STRUTIL.StrToInt(startDateTimeStr.substring(14, 16), 0);
				int seconds = STRUTIL.StrToInt(startDateTimeStr.substring(17, 19), 0);

				cal.set(year, month-1, day, hour, minute, seconds);

				DlgCFSResource.this.MC.Trace("DlgCFSResource.ClockTimer. year:" + year + //$NON-NLS-1$
						 " month:" + month + " day:" + day); //$NON-NLS-1$ //$NON-NLS-2$
				DlgCFSResource.this.MC.Trace("DlgCFSResource.ClockTimer. hour:" + hour + //$NON-NLS-1$
						 " minute:" + minute + " seconds:" + seconds); //$NON-NLS-1$ //$NON-NLS-2$
				StartTimeMS = cal.getTime().getTime();
			}
			else
				StartTimeMS = BASUTIL.GetCurTimeMS();
			// The product is formed as an int before the cast: 15 minutes gives 900000 ms. It
			// stays exact up to 35791 minutes. With 0 minutes, the first update after the start
			// moment already counts as expired.
			ExpireTimeMS = StartTimeMS + (long)(timerMinutes * ONEMINUTE);            
			DlgCFSResource.this.MC.Trace("DlgCFSResource.ClockTimer. startDateTimeStr:" + startDateTimeStr + //$NON-NLS-1$
					 " timerMinutes:" + timerMinutes + //$NON-NLS-1$
					 " StartTimeMS:" + StartTimeMS + " ExpireTimeMS:" + ExpireTimeMS); //$NON-NLS-1$ //$NON-NLS-2$
			SetTraceOnExpire(false);
            // One update runs in the constructor, so the labels show values before the first tick.
            UpdateTimeStat();
            StartTimer(this, 1*SECONDS, "Talon time in the status bar timer"); //$NON-NLS-1$
        }

        /******************************************************************************* 
		 * Basic periodic function - called every time period by the timer
         * @param obj	Object passed to this timer when the timer expires
         * @param dbgID	A debug ID string
         ******************************************************************************/
        protected void TimerExpired(Object obj, String dbgID)
        {
            // Once the window from GetWin is no longer displayable, the tick returns without
            // calling Reset. The timer is then not re-armed and stops updating.
            if (!GetWin().isDisplayable())
                return;
            UpdateTimeStat();
            Reset(this);
        }

        /*******************************************************************************
         * Updates the clock statistics on the status bar.
         ******************************************************************************/
        private void UpdateTimeStat()
        {
            // Elapsed time is measured from StartTimeMS, so a start parsed from an earlier moment
            // shows the full time since then. The date and time labels show the current clock.
            long elapsedTimeMS = BASUTIL.GetCurTimeMS() - StartTimeMS;
            String date = BASUTIL.DisplayTime(129);
            String time = BASUTIL.DisplayTime(14);
            String elapsed = BASUTIL.DurationMSToStr(elapsedTimeMS);

            if (!date.equals(LastDate))
                LblDate.setText(date);
            if (!time.equals(LastTime))
                LblTime.setText(time);
                
            LblElapsed.setText(elapsed);
            
            // On the first tick past expiry, the EXPIRED label is shown and the resource's flag
            // becomes "E". Nothing is sent to the server here.
            if (!Expired && 
            BASUTIL.GetCurTimeMS() > ExpireTimeMS)
            {
                Expired = true;
                LblAlertMsg.setVisible(true);
                CADResourceData.TimerActiveFlag = "E"; //$NON-NLS-1$
            }
        }
    }
}
