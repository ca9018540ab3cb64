/*
 * Edits one call-for-service record. DlgDataSet loads the CADIncident with its location, notes,
 * caller and victim objects and snapshots each into an Orig copy; AddUpdaters binds prefixed
 * control names to those objects, and AddControls lays out sections in a configurable order. Save
 * runs Submit, which stores the incident, then changed location and notes, then tells the message
 * bus when the snapshots or change flags show a difference. Resource buttons and function keys
 * drive UpdateResourceStatus, which writes link and history rows, sends a tilde-delimited command,
 * runs unit timers and refreshes the status window; GenerateRMSNumber assigns per-agency report
 * numbers and can create TIMS incidents.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.data.AddressSubmitHandler;
import com.garvilia.talon.tims.remote.CIDDBClient;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentAgencyLink;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.CFSResourceListenerI;
import com.garvilia.talon.tims.shared.data.ContactMethod;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentAddressLink;
import com.garvilia.talon.tims.shared.data.IncidentNameLink;
import com.garvilia.talon.tims.shared.data.IncidentNarrative;
import com.garvilia.talon.tims.shared.data.NameAddressLink;
import com.garvilia.talon.tims.shared.data.NameContactMethodLink;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.talon.tims.shared.data.Supplement;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.BaseSearchDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.DialogListenerI;
import com.garvilia.talon.tims.ui.PrintAddressActivityDlg;
import com.garvilia.talon.tims.ui.PrintCFSCallDetailDlg;
import com.garvilia.talon.tims.ui.StreetNameControlManager;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.TIME;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJSplitTime;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLPROPERTY;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * State lives in instance fields shared by the layout builders, the Swing listeners and the submit
 * methods. Each loaded data object has an Orig twin filled by REFLECTOOLS.CopyFields, and the
 * change checks compare controls or objects against those twins to decide what to store and
 * whether the bus needs an update.
 */
public class DlgCFSIncident extends BaseDialog {
	
	/**
	 * Chooses between combo boxes mapped per agency ORI and combo boxes loaded from fixed .txt
	 * lists. The same switch also picks the call type and dispatcher lookups.
	 * When true, reports run through the three-argument RunReport with an empty trailing string; when
	 * false, through the two-argument form.
	 * It also selects the v2016A resource status group lookup.
	 */
	private boolean v2016A	= true;
	/**
	 * Version and Description go to the BaseDialog constructor together with TITLE; AddHeader and
	 * Save later replace the title with "CFS Call " followed by the incident number.
	 */
	private static final int Version = 1;
	private static final String Description = "View/Edit DlgCFSIncident";
	private static final String TITLE = "CFS Call";

	private static final String PARA_START = "<p style=\"margin-top: 0\">";
	private static final String PARA_STOP = "</p>";
	
	/**
	 * Stays -1 until SubmitCADIncident copies in the CID id of the stored incident, either the
	 * existing one or the id returned when a new call is added. SubmitCADIncidentToMB and
	 * UpdateResourceStatus send this value in the bus command.
	 */
	private int IncidentID = -1;

	/**
	 * The initial 30 is overwritten in DlgDataSet by the CFSTimerFrequency setting, whose default
	 * there is 0. The value is only tested for being above zero: that gates the unit timer start
	 * and stop commands and the CFSRefreshNeeded broadcast.
	 */
	private int CFSTimerFrequency = 30;
	
	/**
	 * The working incident that the default updater writes into. OrigCADIncidentData is its
	 * snapshot, taken after defaults are applied and again after each bus update, and
	 * IsChangedCADIncidentFields compares the two.
	 */
	private CADIncident CADIncidentData;
	private CADIncident OrigCADIncidentData = new CADIncident();
	
	/**
	 * Bound to the location controls through LocationUpdaterName. SearchDialogListener overwrites
	 * its fields with the chosen search result, and OrigLocationData is the baseline for
	 * IsChangedLocationFields.
	 */
	private Address LocationData;
	private Address OrigLocationData = new Address();

	/**
	 * Bound to the notes pane. Submit_Narrative stores it, and GenerateTIMSIncident turns its
	 * CADNarrative into the supplement narrative of a generated TIMS incident.
	 */
	private CADIncidentNarrative NarrativeData;
	private CADIncidentNarrative OrigNarrativeData = new CADIncidentNarrative();
	
	/**
	 * SetCaller and SetVictim fill these from the incident, or build empty persons with Role
	 * "Caller" or "Victim". UpdateIncidentIDInAssociatedRecords gives them the incident id only
	 * when they hold data.
	 */
	private CADIncidentPerson CallerData;
	private CADIncidentPerson OrigCallerData = new CADIncidentPerson();
	
	private Address CallerAddressData;
	private Address OrigCallerAddressData = new Address();
	
	private CADIncidentPerson VictimData;
	private CADIncidentPerson OrigVictimData = new CADIncidentPerson();
	
	private Address VictimAddressData;
	private Address OrigVictimAddressData = new Address();
	
	/**
	 * Both are replaced by RetrieveResource each time a resource is chosen in the combo.
	 * ResourceData can become null when the lookup fails. When ResourceData is found,
	 * ResourceLinkData is the link between that resource and this incident, built new if none
	 * exists yet.
	 */
	private CADResource ResourceData = new CADResource();
	private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink();
	
	/**
	 * Set only when the selected resource is tied to a different incident, and read by the F7
	 * preempt path.
	 * Link of the resource being preempted. It stays null until set and is required by
	 * UpdateResourceStatus_Preempt.
	 */
	private CADIncidentResourceLink PreemptResourceLinkData;
	
	/**
	 * Built in DlgDataSet and tied to this incident and the data model manager. Submit_Location
	 * passes LocationData to it, and it stores the address.
	 */
	private AddressSubmitHandler AddressHandler;
	/**
	 * Each holds the name AddNewUpdater returned for one data object. UpdaterPrefix turns the name
	 * into the prefix of that object's control names, so a control's value reaches the matching
	 * object. SetLocation, SetNotes, SetCaller and SetVictim re-register an updater only when its
	 * name is already set.
	 */
	private String LocationUpdaterName       = null;
  	private String NarrativeUpdaterName      = null;
	private String CallerUpdaterName         = null;
	private String CallerAddrUpdaterName     = null;
	private String VictimUpdaterName         = null;
	private String VictimAddrUpdaterName     = null;
	private String ResourceUpdaterName     	 = null;
	private String ResourceLinkUpdaterName   = null;
	
	/**
	 * Holds the comment box text left after a status change when CFSAlwaysClearComments is off.
	 * WriteResourceComment ignores text equal to it, so leaving the same words in the box does not
	 * record a second comment row.
	 */
	private String SavedComments = "";
	
  	private SCJCHECKBOX PrimaryFlagChkBox;
  	private SCJCHECKBOX InProgressChkBox;
  	
  	/**
  	 * The call-type combo. Besides the type code, it supplies the default priority for each type,
  	 * the alarm file and the timer minutes per resource type that the status and comment paths use
  	 * to start unit timers.
  	 */
  	private SCJCADCallType TypeCombo;
  	private ComboBox PriorityCombo;
  	private ComboBox CallSourceCombo;
  	private ComboBox CallStatusCombo;
  	private ComboBox ResourceCombo;
	private ComboBox Officer1Combo;
	private ComboBox Officer2Combo;
  	private ComboBox CallerRace;
  	private ComboBox CallerSex;
  	private ComboBox VictimRace;
  	private ComboBox VictimSex;
  	private ComboBox CityCombo;  //County-level City/Twp combo box.

  	private JButton BtnCallerAddrSame;
  	private JButton BtnVictimAddrSame;
  	private JButton BtnQueryCaller;
  	private JButton BtnQueryVictim;
  	private JButton BtnClearCaller;
  	private JButton BtnClearVictim;
  	private JButton BtnVictimDupCaller;
	
  	private JButton BtnAvailable;  	
  	private JButton BtnDispatch;  	
  	private JButton BtnEnroute;  	
  	private JButton BtnOnScene;   	
  	private JButton BtnCleared;
  	private JButton BtnComment;
  	private JButton BtnPreempt;
  	private JButton BtnClearComment;
	
	private JButton BtnAddInvolvement;
	private JButton BtnLocation;
  	private JButton BtnLocationPrint;
	private JButton BtnPrint;
	private JButton BtnSave;
	private JButton BtnCloseCall;
	private JButton BtnRMS;
	
	private SCJSplitDate CallerDOB;
	private SCJSplitDate VictimDOB;
	
	/**
	 * Created only when CanEditCFSResourceHistory is true. Otherwise they stay null, and the
	 * header shows the call date and time as plain labels.
	 */
	private SCJSplitDate CallDate = null;
	private SCJSplitTime CallTime = null;

	/**
	 * Disabled, so the number cannot be typed in. Save writes CADIncidentData.IncidentNumber into
	 * it after every submit, and that shows the number assigned when a new call is first stored.
	 */
	private SCJTEXTFIELD CallNumberField;
	private SCJTEXTFIELD LocationStreetNumber;
	private SCJTEXTFIELD LocationApartment;
	private SCJTEXTFIELD LocationCrossStreetName;
	private SCJTEXTFIELD LocationCommonName;
	private SCJTEXTFIELD LocationState;
	private SCJTEXTFIELD LocationPostalCode;
	
  	private SCJTEXTFIELD CallerLastName;
  	private SCJTEXTFIELD CallerFirstName;
  	private SCJTEXTFIELD CallerMiddleName;
  	private SCJTEXTFIELD CallerSuffix;
 	private SCJTEXTFIELD CallerStreetNumber;
	private SCJTEXTFIELD CallerStreetName;
	private SCJTEXTFIELD CallerApartment;
	private SCJTEXTFIELD CallerCity;
	private SCJTEXTFIELD CallerState;
	private SCJTEXTFIELD CallerPostalCode;
	private SCJTEXTFIELD CallerContactNumber;
	
	private SCJTEXTFIELD VictimLastName;
  	private SCJTEXTFIELD VictimFirstName;
  	private SCJTEXTFIELD VictimMiddleName;
  	private SCJTEXTFIELD VictimSuffix;
 	private SCJTEXTFIELD VictimStreetNumber;
	private SCJTEXTFIELD VictimStreetName;
	private SCJTEXTFIELD VictimApartment;
	private SCJTEXTFIELD VictimCity;
	private SCJTEXTFIELD VictimState;
	private SCJTEXTFIELD VictimPostalCode;
	private SCJTEXTFIELD VictimContactNumber;

	private SCJTEXTFIELD CommentsText;
	
	private SCJTEXTPANE NotesField;
	
	/**
	 * Owns the street name and city controls of the location section. The change checks, the
	 * address-copy buttons and the search dialog listener read and set the street and city through
	 * it rather than through text fields.
	 */
	private StreetNameControlManager StreetController;

	private String InitialStreetName = "";
	private String InitialCity = "";
	
	/**
	 * A reference to this dialog that the print listeners pass as the owner when they ask for
	 * report parameters.
	 */
	private DlgCFSIncident WinMgr;
	
	private JLabel LblCurrentCall;
	private JLabel LblCallStatus;
	private JLabel LblRMSNumber;
	
	private JComponent CallerFirstComponent;
	private JComponent VictimFirstComponent;
	
	/**
	 * The person table, current-resource table and history table. UpdateResourceStatus and
	 * WriteResourceComment append history rows, and UpdateResourceStatus and GenerateRMSNumber
	 * refresh rows in the current-resource table.
	 */
	private CFSResourceActivityTable HistoryTable;
	private CFSResourceCurrentTable CurrentLinkTable;
	private CFSIncidentPersonTable PersonLinkTable;
	
	private CFSResourceListenerI ResourceListener;

	/**
	 * StatusChangedFlag, InvolvementsCalled, ResourcesCalled and ResourceStatusChanged record
	 * actions that the field comparisons cannot see. SubmitCADIncidentToMB sends an update when
	 * any of them is set and clears all four after sending. NewCall records whether the last
	 * SubmitCADIncident added the call rather than updated it.
	 */
	private boolean StatusChangedFlag = false;
	private boolean NewCall = false;
	/**
	 * True only while the resource combo is emptied and refilled. ResourceItemListener ignores
	 * events while it is set, so the removeAllItems and Add calls do not reload a resource or move
	 * the table selection.
	 */
	private boolean ReloadingResourceCombo = false;
	private boolean InvolvementsCalled = false;
	private boolean ResourcesCalled = false;
	private boolean ResourceStatusChanged = false;
	
	/**
	 * Set from the CFSResourceHistoryEdit permission in AddControls. When true, the call date and
	 * time become edit controls, history rows can be edited by double-click, and Display places
	 * the initial focus.
	 */
	private boolean CanEditCFSResourceHistory = false;
	
	/**
	 * Section names from the CFSCallSectionOrder setting, split on commas; the default is
	 * "notes,type,location,person". AddControls builds the sections in this order, and Display
	 * focuses the control of the first entry.
	 */
	private String[] SectionOrder;

	/**
	 * The "ekit" subdirectory of the TIMS data directory, resolved in DlgDataSet. It is passed to
	 * the notes pane and the comments field, which receive it as a dictionary directory.
	 */
	DIRCMDSII DictionaryDir;
	private TIMSSettings Settings;
	
	/**
	 * CenterWindow is turned off before the base dialog shows the window. WinMgr points at this
	 * instance for the inner print listeners.
	 */
	public DlgCFSIncident() {
		super(TITLE, Description, Version);
		this.CenterWindow = false;
		WinMgr = this;
	}
	
	/**
	 * Builds the header row: call date and time, the call number, and a right-hand block with the
	 * call status and the dispatcher. The status is an editable combo only for status "5", which
	 * GetCallStatusDesc names Closed. Every other status appears in LblCallStatus, which CloseCall
	 * and UpdateResourceStatus later rewrite.
	 */
	private void AddHeader(JCONTAINER container) {

		container.AddLabel("Call Received:");
		if(this.CanEditCFSResourceHistory) {
			this.CallDate = new SCJSplitDate("CallDate", null, this.ControlsContainer.GetListener(), 
					1, MC);
			container.Add(this.CallDate);
			container.AddLabel("Time:");
			this.CallTime = new SCJSplitTime("CallTime", null, this.ControlsContainer.GetListener(),
					1, MC);
			container.add(this.CallTime);
		} else {
			container.AddLabel(new DATE(this.CADIncidentData.CallDate).toString());
			// FormatTimeStr only adds colons to six-digit times, so "143005" is shown as
			// "14:30:05" and "1430" is shown unchanged.
			String callTime = this.FormatTimeStr(this.CADIncidentData.CallTime);
			container.AddLabel(callTime);
			container.AddLabel("      ");
		}
		
		container.AddLabel("Call Number:");
		this.CallNumberField = new SCJTEXTFIELD("IncidentNumber", null, 12, 20, 4);
		container.add(this.CallNumberField);
		
		boolean autoGenerateCallNumber = true;
		
		if (autoGenerateCallNumber){
			this.CallNumberField.setEnabled(false);
		}
		
		// If call number is auto-generated, notify the user that the call number is not yet assigned as yet and the call was not put in the CID.
		if (autoGenerateCallNumber && !this.CADIncidentData.IsInCID()){
			container.AddLabel("(number generated after first action)");
		}
		
		// If the window is being displayed for an existing call, fill in the window title with the call number.
		if(this.CADIncidentData.IncidentNumber != null) {
			// A call that is not yet stored keeps the default title until Save sets it after the
			// first submit.
			setTitle("CFS Call " + this.CADIncidentData.IncidentNumber);
		}
			
		// Now, add the 'right hand' items - call status and dispatcher
		JCONTAINER rightCont = container.AddContainer();
		rightCont.Format(512);
		
		rightCont.AddLabel("      Status:");
		// Padded to 40 characters so the label reserves its width in the layout before any status
		// text is set.
		LblCallStatus = new JLabel(STRUTIL.Pad("", 40, ' ', 2));

		if(this.CADIncidentData.StatusCode.equals("5")) {
			//Field should be editable: Use ComboBox.
			if(this.v2016A){
				// With v2016A the status codes come from the list mapped to the incident's agency
				// ORI; otherwise from the fixed cadincidentstatuscode.txt list.
				this.CallStatusCombo = CreateMappedComboBox("CADIncidentStatusCode", "StatusCode", null, 25, true,
						this.CADIncidentData.GetAgencyORI());

			} else {
				this.CallStatusCombo = CreateComboBox("cadincidentstatuscode.txt", "StatusCode", null, 12, true);
			}
			rightCont.add(this.CallStatusCombo);
		} else {
			//Field should be read only: Use JLabel.
			rightCont.Add(LblCallStatus);
			LblCallStatus.setText(STRUTIL.Pad(this.GetCallStatusDesc(this.CADIncidentData.StatusCode), 40, ' ', 2));
		}
		rightCont.NextLine();
		
		rightCont.AddLabel("      Dispatcher:");
		if(this.v2016A){
			// The dispatcher id is turned into display text by the data transformer. The v2016A
			// form also passes the agency ORI, so the lookup uses that agency's list.
			rightCont.AddLabel(this.TimsController.GetDataTransformer().
					TransformField("DispatcherID", "" + CADIncidentData.DispatcherID, this.CADIncidentData.GetAgencyORI()));

		} else {
			rightCont.AddLabel(this.TimsController.GetDataTransformer().
					TransformField("DispatcherID", "" + CADIncidentData.DispatcherID));

		}
		
		rightCont.Format(1024);
		
		container.NextLine();
		container.AddLine();
		container.NextLine();
		
	}

	// Add in the buttons for the call & resource actions.
	private void AddButtons() {
		// AddControls calls this only outside Mode 2. The call buttons and the report-number
		// controls go into one container; the resource buttons go into a second one that
		// AddStandardButtons or AddReadonlyButtons fills, chosen by Mode.
		this.ControlsContainer.NextLine(10);
		this.ControlsContainer.Format(256);
		this.ControlsContainer.AddLine();
		
		JCONTAINER callButtonContainer 		= this.ControlsContainer.AddContainer();
		
		this.ControlsContainer.Format(33032);
		JCONTAINER buttonContainer 			= this.ControlsContainer.AddContainer();
		
		//Buttons for call data
		this.BtnPrint = callButtonContainer.AddButton("Print");			this.BtnPrint.addActionListener(new PrintButtonListener(BtnPrint));
																		// Printing runs on a background thread through
																		// PrintButtonListener, so the dialog stays
																		// responsive while the report is built.
																		this.BtnPrint.setMnemonic(KeyEvent.VK_P);
		this.BtnSave  = callButtonContainer.AddButton("Save");
		this.BtnCloseCall = callButtonContainer.AddButton("Close Call");
		
		//Separator
		callButtonContainer.AddLabel("      ");
		
		//Button to generate the report number
		this.BtnRMS = callButtonContainer.AddButton("Generate Report #");
		// Generate Report # starts enabled only when some current resource link asks for an RMS
		// number and has none yet.
		this.BtnRMS.setEnabled(IsRMSNumberUnassigned());
		// Padded to 70 characters to reserve space. It shows the report number only when the
		// incident already has a non-empty RMSIncidentNumber; GenerateRMSNumber fills it in later.
		this.LblRMSNumber = callButtonContainer.AddLabel(STRUTIL.Pad("", 70, ' ', 2));
		if(CADIncidentData.RMSIncidentNumber != null && CADIncidentData.RMSIncidentNumber.length() > 0) {
			this.LblRMSNumber.setText("    Report Number: " + CADIncidentData.RMSIncidentNumber);
		}
		
		//Resource buttons
		if (this.Mode == 2){
			this.AddReadonlyButtons(buttonContainer);
		} else {
			this.AddStandardButtons(buttonContainer);
		}
	}

	/**
	 * Builds the call type, priority, call source and in-progress row. Each combo's list is mapped
	 * to the incident's agency ORI when v2016A is set, and otherwise read from a fixed text file.
	 */
	private void AddCallType(JCONTAINER container) {
		 
		container.AddLabel("Call Type:");
		
		// Call Type code/description.
		if(this.v2016A){
			this.TypeCombo = new SCJCADCallType("IncidentType", this.ClientController, 12, 
					CADIncidentData.GetAgencyORI(), MC);
		} else {
			this.TypeCombo = new SCJCADCallType("IncidentType", this.ClientController, 12, MC);
		}
		
		// The listener reads PriorityCombo when an event arrives, not now, so PriorityCombo can be
		// created further down in this method.
		this.TypeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				MC.Trace("DlgCFSIncident. TypeCombo state change:" + e.getStateChange());
				// A selection change also delivers a DESELECTED event for the old item. Acting
				// only on SELECTED sets the priority once per change, to the default of the newly
				// chosen type.
				if (e.getStateChange() == ItemEvent.SELECTED) {
				  	String item = TypeCombo.GetValue();
				  	MC.Trace("TypeCombo item:" + item + " default priority:" + TypeCombo.GetDefaultPriority(item));
					// Set the priority.
					PriorityCombo.SetValue(TypeCombo.GetDefaultPriority(item));
				}	  	
			}
		});
		container.add(this.TypeCombo);
		
		// The priority & Priority description.
		container.AddLabel("Priority:");
		
		if(this.v2016A){
			this.PriorityCombo    	= CreateMappedComboBox("CADIncidentPriority", "Priority", null, 12, true, 
							CADIncidentData.GetAgencyORI());
		} else {
			this.PriorityCombo    	= CreateComboBox("cadincidentpriority.txt", "Priority", null, 12, true);
		}
		container.add(this.PriorityCombo);

		// Call Source - pay attention to agency identifier.
		container.AddLabel("Call Source:");
		if(this.v2016A){
			this.CallSourceCombo    = 
					CreateMappedComboBox("CADIncidentCallSource", "CallSource", null, 12, true,
						this.CADIncidentData.GetAgencyORI());
		} else {
			this.CallSourceCombo    = 
					CreateComboBox("cadincidentcallsource.txt", "CallSource", null, 12, true);
		}
		
		container.Add(this.CallSourceCombo);
			

		// In Progress flag.
		this.InProgressChkBox = new SCJCHECKBOX("InProgressFlag", "", "In Progress?",  "Y", "N", MC);
		container.Add(this.InProgressChkBox);

		container.NextLine();
		container.AddLine();
		
	}

	// This method is the one that actually adds in the controls.
	protected void AddControls(JCONTAINER container) {

		// Without RunCFS permission the dialog is forced into Mode 2 before any section is built,
		// so every builder below sees the read-only mode. DlgDataSet applies the same rule
		// earlier.
		if (!this.Settings.Permit_RunCFS()){
			this.Mode = 2;
		}
		
		MC.Trace("DlgCFSIncident.AddControls Mode:" + this.Mode);
		this.SourceReport = null;
		
		// Read before the sections are built. Display reads the same array later to choose the
		// first focused control.
		this.SectionOrder = GetCFSCallSectionOrder();
		
		//args
		this.CanEditCFSResourceHistory = Settings.Permit("CFSResourceHistoryEdit");
		Settings.GetParameter("CFSIncludeCallerDetails", true);
		Settings.GetParameter("CFSIncludeCallerAddress", true);
		Settings.GetParameter("CFSIncludeVictimDetails", true);
		Settings.GetParameter("CFSIncludeVictimAddress", true);
		// Only this setting's value is used; it decides whether the resource history table is
		// shown.
		boolean includeResourceHistory = Settings.GetParameter("CFSIncludeResourceHistory", true);

		// Header (call number, date, time, status and dispatcher).
		this.AddHeader(container);
		
		// Reset container to add on new 'div'.
		container.NextLine();
		container.Format(512);
		
		//Add any custom sections first
		if(SectionOrder.length > 0){

			// Sections are built in list order. Names match case-insensitively; "person", "caller"
			// and "victim" all build the same involved-people table, and any other name is
			// skipped. With the default "notes,type,location,person", the notes pane comes first
			// and receives focus at build time.
			for(int i = 0; i < SectionOrder.length; i++){

				if(SectionOrder[i].equalsIgnoreCase("notes")){
					this.AddNotes(container);
					// Focus is requested here only when notes is the first section; Display places
					// focus again after the window is shown.
					if(i == 0) this.NotesField.requestFocus();
				} else if(SectionOrder[i].equalsIgnoreCase("type")) {
					this.AddCallType(container);
				} else if(SectionOrder[i].equalsIgnoreCase("location")){
					this.AddLocation(container);
				} else if(SectionOrder[i].equalsIgnoreCase("person") ||
							SectionOrder[i].equalsIgnoreCase("caller") ||
							SectionOrder[i].equalsIgnoreCase("victim")) {
					this.AddInvolvedPersonTable(container);
				}
			}
			
		} else {
			
			// Add notes section
			this.AddNotes(container);

			// Add call type section.
			this.AddCallType(container);

			// Add location section.
			this.AddLocation(container);

			// Add involved people section.
			this.AddInvolvedPersonTable(container);
		}
		
		//--- Resources (current activity) ---
		container.Format(1024);
			
		// The resource section is built in every mode. includeResourceHistory only decides whether
		// the history table becomes visible.
		this.AddResourceSection(container, includeResourceHistory);
		
		// In Mode 2 the read-only buttons go straight into the main container; otherwise
		// AddButtons builds the full button bar.
		if (this.Mode == 2){
			this.AddReadonlyButtons(container);
		} else {
			this.AddButtons();
		}

	}


	/**
	 * Builds the involved-people table. Outside Mode 2 an Add New button comes first. The table
	 * receives whether Mode is 2, and the current incident and location, which BtnAddInvolvement
	 * refreshes before it adds a person.
	 */
	private void AddInvolvedPersonTable(JCONTAINER container){
		container.AddLabel("Involved People:");
		if (this.Mode != 2){
			container.Format(2048);
			this.BtnAddInvolvement = container.AddButton("Add New");
			container.Format(4096);
		}
		
		container.NextLine();
			
		//Display current involved people.
		this.PersonLinkTable = new CFSIncidentPersonTable(this.CADIncidentData, this.LocationData,
				(this.Mode == 2), TimsController, MC);
		this.PersonLinkTable.AddToContainer(this, container);
		
		this.PersonLinkTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI(){
			public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent event) {
				// A double-click opens the row as if its link in column 0 had been clicked.
				// InvolvementsCalled then makes the next bus submit send an update even if no call
				// field changed.
				PersonLinkTable.GetLinkClickListener().LinkActivated(null, event.RowIndex, 0);
				InvolvementsCalled = true;
			}	
		});
	}
	
	/**
	 * Builds the location controls in one of two layouts. The CFSCallLocationCityFirst setting
	 * chooses between city and state first or street first. Both layouts name their controls with
	 * the location updater prefix so the values reach LocationData, and both add a city/township
	 * combo only when CFSSelectCityTwp is on and CFSGenerateTIMSCounty is not blank.
	 */
	private void AddLocation(JCONTAINER container){

		// Every location control name starts with this prefix. Renaming or dropping it would
		// detach the control from LocationData.
		String residencePrefix = UpdaterPrefix(this.LocationUpdaterName);

		this.StreetController = new StreetNameControlManager(this.ClientController);
		container.Format(512);
		container.AddLabel("Location:");
		
		if (this.IsCFSCallLocationCityFirst()) {

			//Common City field - separated from other fields for slightly wider field
			container.AddLabel("City:");
			
			container.Format(2048);
			this.StreetController.AddCityControl(container, residencePrefix, true);
		
      	  JLabel stateLabel = container.AddLabel("State:");
      	  LocationState     = new SCJTEXTFIELD(residencePrefix + "StateCode", null, 2, 2, 4);
      	  container.Add(LocationState);
      	  // The state is shown but not editable. It gets its value from LocationData when the
      	  // controls load, or from SearchDialogListener after an address search.
      	  stateLabel.setEnabled(false);
      	  LocationState.setEnabled(false);
      	  
      	// The county setting is trimmed before the blank check, so a value of spaces adds no
      	// city/township combo.
      	if(Settings.GetParameter("CFSSelectCityTwp", false) &&
  			Settings.GetParameter("CFSGenerateTIMSCounty", "").trim().length() > 0){

      		// With v2016A the combo starts empty and PopulateCities fills it from the county's
      		// JSON list. Otherwise the list file name comes from the county setting; for county
      		// "12" the file is "citytwpcode12.txt".
      		if(v2016A){
      			CityCombo = 
  		    		CreateComboBox(null, "City_Township", null, 15, true);
      			PopulateCities(Settings.GetParameter("CFSGenerateTIMSCounty", "").trim());
      			container.add(CityCombo);
              				
      		} else {

      			String twpFilename = "citytwpcode" + Settings.GetParameter("CFSGenerateTIMSCounty", "").trim() + ".txt";
      			container.AddLabel("City/Twp:");
      			ComboBox twpCombo = CreateComboBox(twpFilename, "City_Township", null, 15, true);
      				
      			container.add(twpCombo);

      		}
      	}
      	  
      	container.NextLine();
      	container.Format(4096);
      	
		// The Search button opens the address search through LocationSearch; Alt+E and Ctrl+L do
		// the same from the keyboard.
		BtnLocation     		= container.AddButton("Search");
	    
		container.AddLabel("Street #:");
		LocationStreetNumber 	= TIMSUITools.WalkerHack_GetStreetNumberField(residencePrefix + "StreetNumber", this.Operator);
		container.Add(LocationStreetNumber);
		
		container.AddLabel("Street Name: ");
		// The street name control is created by StreetController, so later reads go through
		// StreetController.GetStreetName rather than a text field.
		this.StreetController.AddStreetNameControl(container, residencePrefix);
		
		container.NextLine();
		// Location printing runs a report on a background thread through
		// LocationPrintButtonListener.
		BtnLocationPrint = container.AddButton("Print");	BtnLocationPrint.addActionListener(new LocationPrintButtonListener(BtnLocationPrint));
		
		container.AddLabel("Apartment:");
		LocationApartment      	= new SCJTEXTFIELD(residencePrefix + "Apartment", null, 4, 32, 4);
		container.Add(LocationApartment);
	    
		container.AddLabel("Cross Street:");		
		container.Format(2048);
		LocationCrossStreetName  = new SCJTEXTFIELD(residencePrefix + "CrossStreetName", null, 18, 50, 4);
		container.add(LocationCrossStreetName);

		container.AddLabel("Common Name:");
		LocationCommonName       = new SCJTEXTFIELD(residencePrefix + "CommonName", null, 18, 30, 4);
		container.add(LocationCommonName);
		container.NextLine();
		
		//Hook them up. If null on the address (i.e. no exact match or a new address), then the controls will be blank.
		StreetController.SetStreetName(LocationData.StreetName, LocationData.City);

		} else {
			
			//Normal display, street # and name first, common city.
			container.AddLabel("Street #:");
			// Street-first layout: the same controls as above, in a different order, with the city
			// and state on the last row.
			LocationStreetNumber 		= TIMSUITools.WalkerHack_GetStreetNumberField(residencePrefix + "StreetNumber", this.Operator);
			container.Add(LocationStreetNumber);
			
			container.AddLabel("Street Name: ");
			this.StreetController.AddStreetNameControl(container, residencePrefix);
			container.NextLine();
			
			BtnLocation     		= container.AddButton("Search");
			
			container.AddLabel("Apartment:");
			LocationApartment      			= new SCJTEXTFIELD(residencePrefix + "Apartment", null, 4, 32, 4);
			container.Add(LocationApartment);
		    
			container.AddLabel("Cross Street:");		
			container.Format(2048);
			LocationCrossStreetName  = new SCJTEXTFIELD(residencePrefix + "CrossStreetName", null, 18, 50, 4);
			container.add(LocationCrossStreetName);
			 
			container.AddLabel("Common Name:");
			LocationCommonName       = new SCJTEXTFIELD(residencePrefix + "CommonName", null, 18, 30, 4);
			container.add(LocationCommonName);
			container.NextLine();
		
			container.Format(4096);
			BtnLocationPrint = container.AddButton("Print");	BtnLocationPrint.addActionListener(new LocationPrintButtonListener(BtnLocationPrint));

			container.SkipColumns(2);
			//Common City field - separated from other fields for slightly wider field
			container.AddLabel("City:");
			
			
			container.Format(2048);
			this.StreetController.AddCityControl(container, residencePrefix, true);
			
			//Hook them up. If null on the address (i.e. no exact match or a new address), then the controls will be blank.
			this.StreetController.SetStreetName(LocationData.StreetName, LocationData.City);
	      	  
	      	  JLabel stateLabel = container.AddLabel("State:");
	      	  LocationState     = new SCJTEXTFIELD(residencePrefix + "StateCode", null, 2, 2, 4);
	      	  container.Add(LocationState);
	      	  stateLabel.setEnabled(false);
	      	  LocationState.setEnabled(false);
	      	  
	      	if(Settings.GetParameter("CFSSelectCityTwp", false) &&
	      			Settings.GetParameter("CFSGenerateTIMSCounty", "").trim().length() > 0){
	      		
	      		if(v2016A){
	      			CityCombo = 
	  		    		CreateComboBox(null, "City_Township", null, 15, true);
	      			PopulateCities(Settings.GetParameter("CFSGenerateTIMSCounty", "").trim());
	      			container.add(CityCombo);
	              				
	      		} else {

			      	String twpFilename = "citytwpcode" + Settings.GetParameter("CFSGenerateTIMSCounty", "").trim() + ".txt";
			      	container.AddLabel("City/Twp:");
			      	ComboBox twpCombo = CreateComboBox(twpFilename, "City_Township", null, 15, true);
			      		
			      	container.add(twpCombo);
	      		}
	      	}
			  container.NextLine();

		}

		container.Format(1024);
		container.AddLine();
	}

	// ************************************************************************************************
	private void AddNotes(JCONTAINER container)
	{	
		// The notes pane name is the narrative prefix plus CADNarrative, which binds it to
		// NarrativeData.CADNarrative. Submit_Narrative removes non-printable characters from that
		// text before storing it.
		String narrativePrefix = UpdaterPrefix(NarrativeUpdaterName);
		
		container.AddLabel("Notes:      ");
        container.Format(2064);
        NotesField = TIMSUITools.CreateNotesPane(narrativePrefix +"CADNarrative", true, DictionaryDir);
        // The notes pane sits in a scroll pane with a preferred size of 500 by 90 pixels, so long
        // notes scroll instead of growing the dialog.
        container.AddInScrollPane(NotesField).setPreferredSize(new Dimension(500, 90));
        container.Format(4096);
        container.NextLine();
	
		container.NextLine();
		container.AddLine();
	}
	
	// ************************************************************************************************
	protected void AddReadonlyButtons(JCONTAINER container)
    {
        // The Print button appears only with the ViewCFS permission. The Close button is stored in
        // BtnCancel, the same field SetReadOnly enables again after it disables the whole
        // container.
        container.Format(256);
        container.AddLine();
        JCONTAINER ctr = container.AddContainer();
        if (Settings.Permit("ViewCFS"))
        {
        	BtnPrint = ctr.AddButton("Print");
        	BtnPrint.addActionListener(new PrintButtonListener(BtnPrint));
        	BtnPrint.setMnemonic(KeyEvent.VK_P);
        }
        container.Format(33032);
        ctr = container.AddContainer();
        ctr.Format(264);
        BtnCancel = ctr.AddButton("Close");
     }
	

	// ************************************************************************************************
	private void AddResourceSection(JCONTAINER container, boolean includeResourceHistory)
	{
		// Builds the resource row, the comment row, the action buttons and the current and history
		// tables, then wires their listeners. Every action button starts disabled;
		// HandleSelectedResourceItem enables the ones that apply after a resource is chosen.
		MC.Trace("DlgCFSIncident.AddResourceHistoryTable");
		container.AddLine();
		container.Format(512);
		container.AddLabel("Resource:");
		container.Format(2048);
		
		// The resource list is fetched from the controller, and each entry supplies a name and a
		// value for the combo. Submit_CADResource and UpdateResourceStatus fetch it again to
		// refresh the combo after a change.
		XMLATTRIBUTE[] resources = TimsController.GetCFSResourceList(true);
		
		ResourceCombo = CreateComboBox(resources, "cadresource", "Resource", null, 12, true, true, ClientController, false, MC);
		
		container.Add(ResourceCombo);
		container.AddLabel("Officer1:");
		
		// With v2016A the officer combos list the officers mapped to the incident's agency ORI.
		// Otherwise they read officers.txt and are made non-editable, so only listed officers can
		// be chosen.
		if (v2016A)
		{
			Officer1Combo = TIMSUITools.CreateOfficerCombo(ClientController, "DummyOfficer1ID", CADIncidentData.GetAgencyORI(), MC);
		}
		else
		{
			Officer1Combo = TIMSUITools.CreateComboBox("officers.txt", "DummyOfficer1ID", null, 15, true, ClientController,
															false, MC);
			Officer1Combo.setEditable(false);
		}
		container.Add(Officer1Combo);
		container.AddLabel("Officer2:");

		if (v2016A)
		{
			Officer2Combo = TIMSUITools.CreateOfficerCombo(ClientController, "DummyOfficer2ID", CADIncidentData.GetAgencyORI(), MC);
		}
		else
		{
			Officer2Combo = TIMSUITools.CreateComboBox("officers.txt", "DummyOfficer2ID", null, 15, true, ClientController,
															false, MC);
			Officer2Combo.setEditable(false);
		}

		container.Add(Officer2Combo);

		// Bound to ResourceLinkData through the resource link prefix. UpdateResourceStatus also
		// copies its value onto the link explicitly before storing it.
		PrimaryFlagChkBox = new SCJCHECKBOX(UpdaterPrefix(ResourceLinkUpdaterName) +"PrimaryFlag", "", "Primary?", "Y", "N", MC);
		container.Add(PrimaryFlagChkBox);

		container.Format(4096);
		container.NextLine();

		container.AddLabel("Comments:");
		container.Format(2064);
		// The comment text doubles as the pending comment: Submit writes it through
		// WriteResourceComment, and the status update copies it onto the link and the history row.
		CommentsText = new SCJTEXTFIELD("Comments", null, 50, 100, 0, true, DictionaryDir);
		container.Add(CommentsText);
		BtnClearComment = container.AddButton("Clear");
		container.NextLine();

		BtnDispatch = container.AddButton("Dispatch");
		BtnEnroute = container.AddButton("EnRoute");
		BtnOnScene = container.AddButton("OnScene");
		BtnCleared = container.AddButton("Cleared");
		BtnAvailable = container.AddButton("Available");
		BtnComment = container.AddButton("Comment");
		BtnPreempt = container.AddButton("Preempt");
		// The action buttons stay disabled until a resource is chosen. Comment is visible only
		// when ResourceData is already in the CID. Preempt stays hidden until
		// HandleSelectedResourceItem finds the resource busy on another call.
		BtnAvailable.setEnabled(false);
		BtnDispatch.setEnabled(false);
		BtnEnroute.setEnabled(false);
		BtnOnScene.setEnabled(false);
		BtnCleared.setEnabled(false);
		BtnComment.setEnabled(false);
		BtnComment.setVisible(ResourceData.IsInCID());
		BtnPreempt.setEnabled(false);
		BtnPreempt.setVisible(false);

		// Padded to 75 characters to reserve space for the "Assigned to:" text about another call.
		LblCurrentCall = container.AddLabel(STRUTIL.Pad("", 75, ' ', 2));
		container.NextLine();
		CurrentLinkTable = new CFSResourceCurrentTable(CADIncidentData, TimsController, MC);

		CurrentLinkTable.AddToContainer(this, container);
		
		if (includeResourceHistory)
		{
			container.NextLine();
			container.AddLine();
			container.AddLabel("Resource History:");
			container.NextLine();
		}

		// The history table is created even when it is not shown, because UpdateResourceStatus and
		// WriteResourceComment add rows to it either way.
		HistoryTable = new CFSResourceActivityTable(CADIncidentData, TimsController, MC);
		if (includeResourceHistory)
		{
			HistoryTable.AddToContainer(this, container);
			if (CanEditCFSResourceHistory)
			{
				// Double-clicking a history row opens that record in the history editor, together
				// with a scratch incident that carries only the call's dispatch, arrival and clear
				// times. EditResourceHistory copies those times back when the editor closes.
				HistoryTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI()
                {
                    public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent event)
                    {
                        int rowIndex = event.RowIndex;
                        CADIncidentResourceHistory activity =
                                (CADIncidentResourceHistory) HistoryTable.GetTable().GetRowTag(rowIndex);
                        CADIncident incident = new CADIncident();
                        incident.DispatchTime = CADIncidentData.DispatchTime;
                        incident.ArrivalTime = CADIncidentData.ArrivalTime;
                        incident.ClearTime = CADIncidentData.ClearTime;
                        MC.Trace("DlgCFSIncident.HistoryTable.TableRowDoubleClicked " +
                                " date:" + activity.StatusDate + " time:" + activity.StatusTime +
                                " status:" + activity.StatusCode + " resourceID:" + activity.IncidentResourceID +
                                " incidentID:" + activity.IncidentID);
                        
                        EditResourceHistory(activity, incident, rowIndex);
                    }
                });
			}
		}

		container.Format(1024);
		ResourceCombo.addItemListener(new ResourceItemListener());
		Officer1Combo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                MC.Trace("DlgCFSIncident. Officer1Combo state change:" + e.getStateChange());
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    String item = Officer1Combo.GetValue();
                    // A blank or non-numeric selection parses to 0 and is not copied, so clearing
                    // the combo leaves the stored officer id unchanged.
                    int id = STRUTIL.StrToInt(item, 0);
                    if (ResourceData != null && id > 0)
                        ResourceData.Officer1ID = id;
                    if (ResourceLinkData != null && id > 0)
                        ResourceLinkData.Officer1ID = id;
                }
            }
        });
		Officer2Combo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                MC.Trace("DlgCFSIncident. Officer2Combo state change:" + e.getStateChange());
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    String item = Officer2Combo.GetValue();
                    int id = STRUTIL.StrToInt(item, 0);
                    if (ResourceData != null && id > 0)
                        ResourceData.Officer2ID = id;
                    if (ResourceLinkData != null && id > 0)
                        ResourceLinkData.Officer2ID = id;
                
                }
            }
        });
		PrimaryFlagChkBox.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                String newValue = PrimaryFlagChkBox.GetValue();
                MC.Trace("DlgCFSIncident. PrimaryFlagChkBox state changed. value:" + newValue);
                if (newValue.equals("Y"))
                {
                }
            }
        });
		CurrentLinkTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI()
        {
            public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent event)
            {
                // Column 0 holds the resource number. SetResourceComboValue turns it into the full
                // combo entry, and the selection handling then loads that resource.
                // ResourcesCalled marks the call for the next bus update.
                String item = CurrentLinkTable.GetTable().GetTableModel().getValueAt(event.RowIndex, 0).toString();
                SetResourceComboValue(item);
                ResourcesCalled = true;
            }
        });

		CommentsText.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                chkButtonEnable();
            }

            public void insertUpdate(DocumentEvent e)
            {
                chkButtonEnable();
            }

            public void removeUpdate(DocumentEvent e)
            {
                chkButtonEnable();
            }

            // Comment is enabled exactly when the box holds text. The isEnabled checks avoid
            // calling setEnabled when the state would not change. SetResourceButtonState applies a
            // stricter rule that also needs the resource to be in the CID.
            private void chkButtonEnable()
            {
                if (CommentsText.getText().length() > 0)
                {
                    if(!BtnComment.isEnabled())
                        BtnComment.setEnabled(true);
                }
                else if(BtnComment.isEnabled())
                    BtnComment.setEnabled(false);
            }
        });
	}

	// ************************************************************************************************
	protected void AddUpdaters(MultipleUpdaters updaters)
	{
		// CADIncidentData becomes the default updater, and each other data object gets a named
		// updater. The names returned here are the prefixes the layout builders put on control
		// names, so this must run before the sections that use those prefixes are built.
		MC.Trace("DlgCFSIncident.AddUpdaters");
		updaters.SetDefaultUpdater(new SCUpdater(CADIncidentData, MC));

		LocationUpdaterName = AddNewUpdater(LocationData);
		NarrativeUpdaterName = AddNewUpdater(NarrativeData);
		CallerUpdaterName = AddNewUpdater(CallerData);
		CallerAddrUpdaterName = AddNewUpdater(CallerAddressData);
		VictimUpdaterName = AddNewUpdater(VictimData);
		VictimAddrUpdaterName = AddNewUpdater(VictimAddressData);
		ResourceUpdaterName = AddNewUpdater(ResourceData);
		ResourceLinkUpdaterName = AddNewUpdater(ResourceLinkData);
	}

	// ************************************************************************************************
	private void BtnAddInvolvement()
	{
		// A person can only be linked to a stored call, so the call is saved first. The bus is
		// notified only when the call was not yet in the CID, because this save adds it. After a
		// successful save the person table gets the current incident and location and opens the
		// dialog for a new person.
		boolean sendToMB = !CADIncidentData.IsInCID();
		UpdateUpdater();

		if (Save(sendToMB, false))
		{
			CADIncidentPerson cadPerson = new CADIncidentPerson();
			PersonLinkTable.SetCADIncidentData(CADIncidentData);
			PersonLinkTable.SetCADIncidentLocationData(LocationData);
			PersonLinkTable.GetLinkClickListener().ShowDialog(cadPerson, true, 0);
			InvolvementsCalled = true;
		}
	}

	// ************************************************************************************************
	protected void BtnCancel()
	{
		// A call that has never been stored asks for confirmation before the window closes,
		// because closing discards it.
		boolean okToClose = true;

		if (!CADIncidentData.IsInCID())
			okToClose = BASUTIL.ConfirmMessage(null, "Data not saved.  Are you sure you want to close?", "Close");
		if (okToClose)
			super.BtnCancel();
	}

    // ************************************************************************************************
    protected void BtnPressed(JButton btn)
	{
		// Routes every button. The status buttons pass status codes to UpdateResourceStatus:
		// Available "1", Dispatch "2", EnRoute "3", OnScene "4" and Cleared "5". KeyPressed maps
		// F5 and F1 to F4 to the same codes.
		if (btn == BtnCallerAddrSame)
		{
			CallerStreetNumber.setText(LocationStreetNumber.getText());
			CallerStreetName.setText(StreetController.GetStreetName());
			CallerApartment.setText(LocationApartment.getText());
			CallerCity.setText(StreetController.GetCity());
			CallerState.setText(Operator.GetUserSettings().GetHomeState());
		}
		else if (btn == BtnVictimAddrSame)
		{
			VictimStreetNumber.setText(LocationStreetNumber.getText());
			VictimStreetName.setText(StreetController.GetStreetName());
			VictimApartment.setText(LocationApartment.getText());
			VictimCity.setText(StreetController.GetCity());
			VictimState.setText(Operator.GetUserSettings().GetHomeState());
		}
		else if (btn == BtnVictimDupCaller)
		{
			VictimLastName.setText(CallerLastName.getText());
			VictimFirstName.setText(CallerFirstName.getText());
			VictimMiddleName.setText(CallerMiddleName.getText());
			VictimSuffix.setText(CallerSuffix.getText());
			VictimContactNumber.setText(CallerContactNumber.getText());

			VictimRace.SetValue(CallerRace.GetValue());
			VictimSex.SetValue(CallerSex.GetValue());
			VictimDOB.SetValue(CallerDOB.GetValue());

			VictimStreetNumber.setText(CallerStreetNumber.getText());
			VictimStreetName.setText(CallerStreetName.getText());
			VictimApartment.setText(CallerApartment.getText());
			VictimCity.setText(CallerCity.getText());
			VictimState.setText(CallerState.getText());
			VictimPostalCode.setText(CallerPostalCode.getText());
		}
		else if (btn == BtnQueryCaller || btn == BtnQueryVictim)
		{
			// query buttons do nothing
		}
		else if (btn == BtnClearCaller)
		{
			CallerLastName.setText("");
			CallerFirstName.setText("");
			CallerMiddleName.setText("");
			CallerSuffix.setText("");
			CallerContactNumber.setText("");
			CallerRace.SetValue("");
			CallerSex.SetValue("");
			CallerDOB.SetValue("");
			CallerStreetNumber.setText("");
			CallerStreetName.setText("");
			CallerApartment.setText("");
			CallerCity.setText("");
			CallerState.setText("");
			CallerPostalCode.setText("");
			CallerContactNumber.setText("");
		}
		else if (btn == BtnClearVictim)
		{
			VictimLastName.setText("");
			VictimFirstName.setText("");
			VictimMiddleName.setText("");
			VictimSuffix.setText("");
			VictimContactNumber.setText("");
			VictimRace.SetValue("");
			VictimSex.SetValue("");
			VictimDOB.SetValue("");
			VictimStreetNumber.setText("");
			VictimStreetName.setText("");
			VictimApartment.setText("");
			VictimCity.setText("");
			VictimState.setText("");
			VictimPostalCode.setText("");
			VictimContactNumber.setText("");
		}
		else if (btn == BtnAvailable)
			UpdateResourceStatus("1");
		else if (btn == BtnDispatch)
			UpdateResourceStatus("2");
		else if (btn == BtnEnroute)
			UpdateResourceStatus("3");
		else if (btn == BtnOnScene)
			UpdateResourceStatus("4");
		else if (btn == BtnCleared)
			UpdateResourceStatus("5");
		else if (btn == BtnComment)
			WriteResourceComment();
		else if (btn == BtnPreempt)
			UpdateResourceStatus_Preempt();
		else if (btn == BtnClearComment)
			CommentsText.setText("");
		else if (btn == BtnAddInvolvement)
			BtnAddInvolvement();
		else if (btn == BtnLocation)
			LocationSearch();
		else if (btn == BtnSave)
			BtnSave();
		else if (btn == BtnCloseCall)
			CloseCall();
		else if (btn == BtnRMS)
			GenerateRMSNumber();
	}

    // ************************************************************************************************
    public void BtnSave()
	{
		// UpdateUpdater runs before every Save call in this class, so the data objects hold the
		// current control values when they are compared and stored. Save(true, false) also
		// notifies the bus and writes any pending comment.
		UpdateUpdater();
		Save(true, false);
	}

	// ************************************************************************************************
	private boolean CallerAddressFieldsChanged()
	{
		boolean changed = TIMSUITools.ControlValuesDifferentFromBDO(
				OrigCallerAddressData,
				GetSmartControlsByUpdater(CallerAddrUpdaterName),
				UpdaterPrefix(CallerAddrUpdaterName), MC);
		MC.Trace("CallerAddressFieldsChanged:" + changed);
		return changed;
	}
	
	
	private boolean CallerFieldsChanged()
	{
		boolean changed = false;
		
		if (OrigCallerData.LastName == null) OrigCallerData.LastName = "";
		if (OrigCallerData.FirstName == null) OrigCallerData.FirstName = "";
		if (OrigCallerData.MiddleName == null) OrigCallerData.MiddleName = "";
		if (OrigCallerData.Suffix == null) OrigCallerData.Suffix = "";
		if (OrigCallerData.ContactNumber == null) OrigCallerData.ContactNumber = "";
		if (OrigCallerData.DOB == null) OrigCallerData.DOB = "";
		if (OrigCallerData.Race == null) OrigCallerData.Race = "";
		if (OrigCallerData.Sex == null) OrigCallerData.Sex = "";
		
		DATE wDate = new DATE(OrigCallerData.DOB);
		String origDOB = wDate.toString(false);
		if (origDOB.equals("00/00/0")) origDOB = "";
		
		if (CallerLastName != null
			&&
			(!CallerLastName.getText().equalsIgnoreCase(OrigCallerData.LastName)
			||
			!CallerFirstName.getText().equalsIgnoreCase(OrigCallerData.FirstName)
			||
			!CallerMiddleName.getText().equalsIgnoreCase(OrigCallerData.MiddleName)
			||
			!CallerSuffix.getText().equalsIgnoreCase(OrigCallerData.Suffix)
			||
			!CallerContactNumber.getText().equalsIgnoreCase(OrigCallerData.ContactNumber)
			||
			!CallerDOB.GetValue().equalsIgnoreCase(origDOB)
			||
			!CallerRace.GetValue().equalsIgnoreCase(OrigCallerData.Race)
			||
			!CallerSex.GetValue().equalsIgnoreCase(OrigCallerData.Sex)
			))
		{
			changed = true;
		}
		
		MC.Trace("DlgCFSIncident.CallerFieldsChanged:" + changed);
		return changed;
	}

	private boolean CallerHasData()
	{
		boolean hasData = false;
		if (CallerLastName != null
			&&
			(STRUTIL.IsStringSet(CallerLastName.getText())
			||
			STRUTIL.IsStringSet(CallerFirstName.getText())
			||
			STRUTIL.IsStringSet(CallerMiddleName.getText())
			||
			STRUTIL.IsStringSet(CallerSuffix.getText())
			||
			STRUTIL.IsStringSet(CallerContactNumber.getText())
			||
			STRUTIL.IsStringSet(CallerDOB.GetValue())
			||
			STRUTIL.IsStringSet(CallerRace.GetValue())
			||
			STRUTIL.IsStringSet(CallerSex.GetValue())
			))
		{
			hasData = true;
		}
		
		return hasData;
	}

		private void CloseCall()
	{
		// The confirmation text tells the user that Cancel closes only the window and leaves the
		// call open.
		if (BASUTIL.ConfirmMessage(null
			, "Are you sure you want to change the status of this call to Closed?\nUse Cancel to close the window"
				, "Close the Call"))
		{
			// Status "5" is Closed in GetCallStatusDesc. StatusChangedFlag makes the following
			// submit send the change to the bus, and the report button is refreshed before BtnOK
			// continues the close.
			CADIncidentData.StatusCode = "5";
			StatusChangedFlag = true;
			LblCallStatus.setText(GetCallStatusDesc(CADIncidentData.StatusCode));
			BtnRMS.setEnabled(IsRMSNumberUnassigned());
			BtnOK();
		}
	}

	public int Display()
	{
		MC.Trace("DlgCFSIncident.Display");
		// The base dialog builds and shows the window first; the focus and default steps below
		// need the controls to exist.
		int result = super.Display();
		MC.Trace("DlgCFSIncident.Display after super.Display");
		
		RequestWinToFront();
		MC.Trace("DlgCFSIncident.Display after RequestWinToFront");
		
		// Calls of another agency, as reported by IsOtherAgency for the operator's ORI, skip focus
		// placement and the automatic person prompt. Without v2016A the flag stays false.
		boolean otherAgency = false;
		if (v2016A)
		{
			otherAgency = CADIncidentData.IsOtherAgency(TimsController.GetOperator().ORI);
		}
		
		// Focus goes to the control of the first configured section, or to the notes pane when no
		// order is configured. This happens only for users with the history-edit permission.
		if (CanEditCFSResourceHistory
			&&
			!otherAgency
			)
		{
			// give focus to the first section of the configured section order
			
			if (SectionOrder.length > 0)
			{
				String firstSection = SectionOrder[0];
				MC.Trace("DlgCFSIncident.Display first section:" + firstSection);
				if (firstSection.equalsIgnoreCase("notes"))
				{
					NotesField.requestFocus();
				}
				else if (firstSection.equalsIgnoreCase("type"))
				{
					TypeCombo.requestFocus();
				}
				else if (firstSection.equalsIgnoreCase("location"))
				{
					LocationStreetNumber.requestFocus();
				}
				else if (firstSection.equalsIgnoreCase("person")
					||
					firstSection.equalsIgnoreCase("caller")
					||
					firstSection.equalsIgnoreCase("victim")
					)
				{
					BtnAddInvolvement.requestFocus();
				}
			}
			else
			{
				NotesField.requestFocus();
			}
		}
		
		// A call not yet in the CID gets the CFSDefaultCallSource setting (default "911") in the
		// source combo. This replaces the "1" that SetDefaults placed in the incident's
		// CallSource.
		if (!CADIncidentData.IsInCID())
		{
			// For a call not yet in CID, select the default call source
			String defaultCallSource = Settings.GetParameter("CFSDefaultCallSource", "911");
			if (STRUTIL.IsStringSet(defaultCallSource, true))
			{
				MC.Trace("DlgCFSIncident.Display defaultCallSource:" + defaultCallSource);
				CallSourceCombo.SetValue(defaultCallSource);
			}
		}
		
		MC.Trace("DlgCFSIncident.Display Permit_RunCFS:" + Settings.Permit_RunCFS());
		MC.Trace("DlgCFSIncident.Display Allow_RunCFS:" + Settings.GetParameter("Allow_RunCFS", false));
		MC.Trace("DlgCFSIncident.Display DispatcherID:" + CADIncidentData.DispatcherID);
		
		if (Settings.Permit_RunCFS() && !otherAgency)
		{
			// New calls get a dispatcher in SetDefaults, so this branch covers loaded calls whose
			// DispatcherID is 0 or -1. When people are linked, the first person row opens as if
			// its link had been clicked.
			if (CADIncidentData.DispatcherID == 0 || CADIncidentData.DispatcherID == -1)
			{
				JSIMPLETABLE table = PersonLinkTable.GetTable();
				MC.Trace("DlgCFSIncident.Display PersonLinkTable size:" + table.GetRowCount());
				if (table.GetRowCount() > 0)
				{
					MC.Trace("DlgCFSIncident.Display load person search dialog");
										
						PersonLinkTable.GetLinkClickListener().LinkActivated(null, 0, 0);
						InvolvementsCalled = true;
				}
			}
		}

		return result;
	}

	/**
	 * Runs before the controls are built. It reads settings, replaces a summary incident with full
	 * details, fills defaults for a new call, takes the incident snapshot and prepares each
	 * sub-object with its own snapshot. The snapshot is taken after SetDefaults, so the defaults
	 * count as original values and do not by themselves mark the call as changed.
	 */
	protected void DlgDataSet()
	{
		MC.Trace("DlgCFSIncident.DlgDataSet");
		
				
		DictionaryDir = TimsController.GetTIMSDataDir().GetSubDir("ekit");
		Settings = TimsController.GetOperator().GetUserSettings();
		
		CADIncidentData = (CADIncident)DataObject;
		// Replaces the field's initial 30. A setting of 0 turns off the timer commands and the
		// refresh broadcasts.
		CFSTimerFrequency = Settings.GetParameter("CFSTimerFrequency", 0);
		if (!Settings.Permit_RunCFS()) Mode = 2;		// view only without CFS permission
		
		MC.Trace("DlgCFSIncident.DlgDataSet Mode:" + Mode);

		// Get some more details if necessary
		if (CADIncidentData.DetailsNeeded)
		{
			// The ORI is saved before the details call and set back on the result, so the loaded
			// incident keeps the agency ORI it arrived with.
			if (v2016A)
			{
				String agencyORI = CADIncidentData.GetAgencyORI();
				CADIncidentData = TimsController.RetrieveCADIncidentDetails(CADIncidentData.IncidentNumber, CADIncidentData.GetAgencyORI());
				CADIncidentData.SetAgencyORI(agencyORI);
			}
			else
			{
				CADIncidentData = TimsController.RetrieveCADIncidentDetails(CADIncidentData.IncidentNumber);
			}
		}

		// IsInCID is false for a call that has never been stored, and only such calls get
		// defaults.
		if (!CADIncidentData.IsInCID())
		{
			SetDefaults();
		}
		
		REFLECTOOLS.CopyFields(CADIncidentData, OrigCADIncidentData, false, MC);
		
		SetLocation();
		
		// The handler is tied to this incident and the data model manager before any location can
		// be submitted.
		AddressHandler = new AddressSubmitHandler();
		AddressHandler.SetDataModelManager(TimsController.GetDataModelManager());
		AddressHandler.SetAssociatedCADIncident(CADIncidentData);
		AddressHandler.SetMC(MC);
		
		// The notes, caller and victim come after the location; each Set method builds its object
		// and snapshot from the incident.
		SetNotes();
		SetCaller();
		SetVictim();
	}

		/**
		 * Opens the history editor for one row. When its window closes, the row is redrawn from
		 * the record the editor received and the scratch incident's times are copied into
		 * CADIncidentData. This happens on every close, whether or not the user changed anything.
		 */
		private void EditResourceHistory(final CADIncidentResourceHistory activity, final CADIncident cadIncident, final int rowIndex)
	{
		WindowListener windowListener = new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				UpdateResourceHistoryRow(activity, rowIndex);
				UpdateCADIncidentFields(cadIncident);
			}
		};
		
		ShowResourceHistoryDialog(activity, cadIncident, windowListener, 1);
	}
	
	/**
	 * Adds colons only to a six-character time that has none, so "093015" becomes "09:30:15". Any
	 * other length, or a time that already has colons, is returned unchanged.
	 */
	private String FormatTimeStr(String timeStr)
	{
		String formattedTime = timeStr;
		if (timeStr.length() == 6 && timeStr.indexOf(":") == -1)
		{
			formattedTime = timeStr.substring(0,2) + ":" +
								timeStr.substring(2,4) + ":" +
								timeStr.substring(4);
		}
		
		return formattedTime;
	}

		/**
		 * Saves the call without notifying the bus, then collects the agencies of the current
		 * resources whose links want an RMS number and lack one. For each agency it gets a number,
		 * can create a TIMS incident, records an agency link and stamps the number on that
		 * agency's links. The primary agency's number also becomes the call's report number.
		 */
		private void GenerateRMSNumber()
	{
		UpdateUpdater();
		Save(false, false);

		String jurisCode = "";
		String resourceAgencyORI = "";
		String rmsIncidentNumber = "";
		boolean generated = false;
		// UseIncidentNumberForCFS reuses the call number as the report number.
		// CFSGenerateTIMSIncident (default true) decides whether a TIMS incident is created as
		// well.
		boolean isUseIncidentNumberForCFS = Settings.GetParameter("UseIncidentNumberForCFS", false);
		boolean isCFSGenerateTIMSIncident = Settings.GetParameter("CFSGenerateTIMSIncident", true);
		
		// All maps are keyed by agency. put replaces earlier values, so when several links of one
		// agency qualify, the last one processed supplies the juris code, ORI, default status and
		// review flag.
		Hashtable agenciesToGenerate = new Hashtable();
		Hashtable agenciesORI = new Hashtable();
		Hashtable agenciesOfficer1 = new Hashtable();
		Hashtable agenciesOfficer2 = new Hashtable();
		Hashtable agenciesTIMSStatus = new Hashtable();
		Hashtable agenciesUseSupRev = new Hashtable();
		String primaryAgency = "";
		CADIncidentResourceLink link;
		List currentResources = CADIncidentData.GetCurrentResourceList();
		int size = currentResources.size();
		
		// Sort the list so any rows with the primary flag set come before other rows
		Comparator comp = new Comparator() 
			{
				// Primary links get the key prefix "0" and the others "1", followed by agency and
				// resource number, compared case-insensitively. A primary link of agency "SHER",
				// unit "12" gives "0SHER/12"; a non-primary link of "CITY", unit "7" gives
				// "1CITY/7"; the primary link sorts first even though "CITY" comes before "SHER".
				public int compare(Object arg0, Object arg1)
				{
					CADIncidentResourceLink link0 = (CADIncidentResourceLink)arg0;
					CADIncidentResourceLink link1 = (CADIncidentResourceLink)arg1;
					
					String primaryFlagCode0 = "1";
					String primaryFlagCode1 = "1";
					
					if (link0.PrimaryFlag.equalsIgnoreCase("Y"))
					{
						primaryFlagCode0 = "0";
					}

					if (link1.PrimaryFlag.equalsIgnoreCase("Y"))
					{
						primaryFlagCode1 = "0";
					}
					
					String parts0 = primaryFlagCode0 + link0.Agency + "/" + link0.ResourceNumber;
					String parts1 = primaryFlagCode1 + link1.Agency + "/" + link1.ResourceNumber;
					return parts0.compareToIgnoreCase(parts1);
				}
			};
			

		// Collections.sort reorders the list object it is given, and the index loops below read
		// the same list in that order.
		Collections.sort(currentResources, comp);

		MC.Trace("GenerateRMSNumber. currentResources size:" + size);
		for (int i=0; i<size; i++)
		{
			link = (CADIncidentResourceLink)currentResources.get(i);
			MC.Trace("GenerateRMSNumber. link:" + i
						+ " Agency:" + link.Agency
						+ " ResourceNumber:" + link.ResourceNumber
						+ " JurisCode:" + link.JurisCode
						+ " generate?" + link.GenerateRMSNumber
						+ " PrimaryFlag:" + link.PrimaryFlag
						+ " PrimaryAgency:" + link.PrimaryAgency
						+ " Officer1ID:" + link.Officer1ID
						+ " Officer2ID:" + link.Officer2ID
						);
			
			if (v2016A)
			{
				// A null ORI becomes an empty string so that the ORI map gets a string value for
				// this agency.
				if (link.ResourceAgencyORI == null) link.ResourceAgencyORI = "";
				
				MC.Trace("GenerateRMSNumber. ResourceAgencyORI:" + link.ResourceAgencyORI);
			}
				
			// A link qualifies only when its GenerateRMSNumber is "Y" and it has no RMS number
			// yet; the same test decides the report button state in IsRMSNumberUnassigned.
			if (link.GenerateRMSNumber.equals("Y")
				&&
				(link.RMSIncidentNumber == null  ||  link.RMSIncidentNumber.length() == 0)
				)
			{
				agenciesToGenerate.put(link.Agency, link.JurisCode);
				if (v2016A)
				{
					agenciesORI.put(link.Agency, link.ResourceAgencyORI);
				}
				//remember the default status for the generated TIMS incident
				agenciesTIMSStatus.put(link.Agency, link.DefaultRMSStatus);
				
				//get the use supervisor review flag
				agenciesUseSupRev.put(link.Agency, link.UseSupervisorReview);
				
				// primaryAgency ends up as the last qualifying link whose PrimaryAgency is "Y".
				// When none qualifies it stays empty, and no report number is written to the call.
				if (link.PrimaryAgency.equalsIgnoreCase("Y"))
				{
					primaryAgency = link.Agency;
					
					if (link.PrimaryFlag.equalsIgnoreCase("Y"))
					{
						// Because primary-flag links sort first, a primary link's officers are
						// recorded before any other link of that agency. For example, primary unit
						// officers 101 and 0 give officer1 101; a later non-primary unit whose
						// officer1 is 205 then fills officer2 with 205.
						agenciesOfficer1.put(link.Agency, new Integer(link.Officer1ID));
						if (link.Officer2ID > 0)
						{
							agenciesOfficer2.put(link.Agency, new Integer(link.Officer2ID));
						}
					}
					else
					{
						if (link.Officer1ID > 0 && !agenciesOfficer1.containsKey(link.Agency))
						{
							agenciesOfficer1.put(link.Agency, new Integer(link.Officer1ID));
							if (link.Officer2ID > 0 && !agenciesOfficer2.containsKey(link.Agency))
							{
								agenciesOfficer2.put(link.Agency, new Integer(link.Officer2ID));
							}
						}
						else if (link.Officer1ID > 0 && !agenciesOfficer2.containsKey(link.Agency))
						{
							//officer 1 is already set, so this resource's officer becomes officer 2
							agenciesOfficer2.put(link.Agency, new Integer(link.Officer1ID));
						}
					}
				}
				else
				{
					// For agencies that are not primary, the first link that supplies an officer
					// fills officer1. A later link's officer1 becomes officer2 when that slot is
					// still empty.
					if (link.PrimaryFlag.equalsIgnoreCase("Y"))
					{
						if (!agenciesOfficer1.containsKey(link.Agency))
						{
							agenciesOfficer1.put(link.Agency, new Integer(link.Officer1ID));
						}
						if (link.Officer2ID > 0 && !agenciesOfficer2.containsKey(link.Agency))
						{
							agenciesOfficer2.put(link.Agency, new Integer(link.Officer2ID));
						}
					}
					else if (link.Officer1ID > 0 && !agenciesOfficer1.containsKey(link.Agency))
					{
						agenciesOfficer1.put(link.Agency, new Integer(link.Officer1ID));
						if (link.Officer2ID > 0 && !agenciesOfficer2.containsKey(link.Agency))
						{
							agenciesOfficer2.put(link.Agency, new Integer(link.Officer2ID));
						}
					}
					else if (link.Officer1ID > 0 && !agenciesOfficer2.containsKey(link.Agency))
					{
						agenciesOfficer2.put(link.Agency, new Integer(link.Officer1ID));
					}
				}
				MC.Trace("GenerateRMSNumber. officer1 set? " + agenciesOfficer1.containsKey(link.Agency)
					+ " officer2 set? " + agenciesOfficer2.containsKey(link.Agency)
					);
				
			}
		}
		
		// Hashtable key order is not defined, so agencies are handled in no fixed order. Only the
		// primary agency's pass writes the call's report number.
		Enumeration agencies = agenciesToGenerate.keys();
		MC.Trace("GenerateRMSNumber. agenciesToGenerate size:" + agenciesToGenerate.size()
							+ " primaryAgency:" + primaryAgency
					);

		while (agencies.hasMoreElements())
		{
			String agency = (String)agencies.nextElement();
			jurisCode = (String)agenciesToGenerate.get(agency);
			if (v2016A)
			{
				resourceAgencyORI = (String)agenciesORI.get(agency);
				MC.Trace("GenerateRMSNumber. agency:" + agency + " jurisCode:" + jurisCode + " resourceAgencyORI:" + resourceAgencyORI);
			}
			
			MC.Trace("GenerateRMSNumber. agency:" + agency + " jurisCode:" + jurisCode);
			MC.Trace("GenerateRMSNumber. UseIncidentNumberForCFS:" + isUseIncidentNumberForCFS);
			MC.Trace("GenerateRMSNumber. AutoGenerateIncidentNumber:" + Settings.IsAutoGenerateIncidentNumber());
			MC.Trace("GenerateRMSNumber. CFSGenerateTIMSIncident:" + isCFSGenerateTIMSIncident);
			
			// use the CADIncident number if configured
			if (isUseIncidentNumberForCFS)
			{
				rmsIncidentNumber = CADIncidentData.IncidentNumber;
			}
			else if (Settings.IsAutoGenerateIncidentNumber())
			{
				// The CID client hands out the next incident number for the agency's juris code.
				rmsIncidentNumber = TimsController.GetCIDClient().GetNextIncidentNumber(Operator, jurisCode);
			}
			
			// A TIMS incident is created only for a non-empty number with CFSGenerateTIMSIncident
			// on. A missing default status falls back to "4", and officers not found in the maps
			// are passed as -1.
			if (rmsIncidentNumber.length() > 0 && isCFSGenerateTIMSIncident)
			{
				// create a TIMS incident also
				
				String defaultStatusCode = (String)agenciesTIMSStatus.get(agency);
				int reportingOfficerID = -1;
				int officer2ID = -1;
				
				Integer agencyOfficer1 = (Integer)agenciesOfficer1.get(agency);
				Integer agencyOfficer2 = (Integer)agenciesOfficer2.get(agency);
				
				if (agencyOfficer1 != null) reportingOfficerID = agencyOfficer1.intValue();
				if (agencyOfficer2 != null) officer2ID = agencyOfficer2.intValue();
				if (defaultStatusCode == null) defaultStatusCode = "4";
				
				boolean useSupervisorReview = STRUTIL.StrToBool((String)agenciesUseSupRev.get(agency));
				
				GenerateTIMSIncident(rmsIncidentNumber, jurisCode, reportingOfficerID, officer2ID, defaultStatusCode, useSupervisorReview);
			}
			
			// Set the RMS number and update the label
			
			if (agency.equals(primaryAgency))
			{
				CADIncidentData.RMSIncidentNumber = rmsIncidentNumber;
				if (CADIncidentData.RMSIncidentNumber.length() > 0)
				{
					LblRMSNumber.setText("    Report Number: " + CADIncidentData.RMSIncidentNumber);
					StatusChangedFlag = true;
					
					UpdateUpdater();
					Save(true, false);
				}
			}
			
			// Record the agency link and set the RMS number on this agency's resources
			
			CADIncidentAgencyLink agencyLink = new CADIncidentAgencyLink();
			agencyLink.IncidentID = CADIncidentData.GetCIDID();
			agencyLink.Agency = agency;
			agencyLink.RMSIncidentNumber = rmsIncidentNumber;
			TimsController.GetDataModelManager().AddItemToTIMSIfNeeded(agencyLink, "Adding CADIncidentAgencyLink");			
			for (int i=0; i<size; i++)
			{
				link = (CADIncidentResourceLink)currentResources.get(i);
				if (link.Agency.equals(agency))
				{
					link.RMSIncidentNumber = rmsIncidentNumber;			
					CurrentLinkTable.UpdateResource(link, true);
				}
			}
			
			generated = true;	// used for the button state below
		}
				
		// The button is disabled once any agency has been processed. When nothing qualified, it
		// stays enabled.
		BtnRMS.setEnabled(!generated);
	}
	
	/**
	 * Creates an RMS incident from the call through the data model manager. The incident is built
	 * first and nothing else is added unless its id is positive. Then come an optional review
	 * workflow, an empty initial narrative, a narrative holding the call notes, optional
	 * supplements mirroring each narrative, the location link, and for each involved person a name
	 * link and phone contact. Finally TIMSStatus becomes "G".
	 */
	private void GenerateTIMSIncident(String rmsIncidentNumber, String jurisCode, int reportingOfficerID, int officer2ID, String defaultStatusCode, boolean useSupervisorReview)
	{
		MC.Trace("DlgCFSIncident.GenerateTIMSIncident rmsIncidentNumber:"+ rmsIncidentNumber +" jurisCode:"+ jurisCode +" reportingOfficerID:"+ reportingOfficerID);

		boolean isSupplementHandlingEnabled = Settings.GetParameter("SupplementHandlingEnabled", false);
		DataModelManagerI dmm = TimsController.GetDataModelManager();
		Incident incidentData = new Incident();
		DATE now = new DATE();
		String currentDate = now.toString();
		String currentTime = DATE.GetCurrentTime(true, false);

		incidentData.IncidentNumber = rmsIncidentNumber;
		incidentData.County = CADIncidentData.County;
		incidentData.City_Township = CADIncidentData.City_Township;

		// CFSGenerateTIMSTimeAsCallTime makes the report, narrative and supplement dates use the
		// call date and time instead of the current ones.
		if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
		{
			incidentData.ReportDate = CADIncidentData.CallDate;
			incidentData.ReportTime = CADIncidentData.CallTime;
		}
		else
		{
			incidentData.ReportDate = currentDate;
			incidentData.ReportTime = currentTime;
		}

		// The from and to fields both take the call date and time, so the incident covers a single
		// moment.
		incidentData.FromDate = CADIncidentData.CallDate;
		incidentData.FromTime = CADIncidentData.CallTime;
		incidentData.ToDate = CADIncidentData.CallDate;
		incidentData.ToTime = CADIncidentData.CallTime;
		incidentData.IncidentType = "4";
		incidentData.StatusCode = defaultStatusCode;
		incidentData.StatusDate = currentDate;
		incidentData.EnteredByID = CADIncidentData.DispatcherID;
		incidentData.ReportingOfficerID = reportingOfficerID;
		incidentData.Officer2ID = officer2ID;
		incidentData.Description = CADIncidentData.Description;
		incidentData.DispatchTime = CADIncidentData.DispatchTime;
		incidentData.ArrivalTime = CADIncidentData.ArrivalTime;
		incidentData.ClearTime = CADIncidentData.ClearTime;
		incidentData.DispatcherID = CADIncidentData.DispatcherID;
		incidentData.JurisCode = jurisCode;
		incidentData.CFSNumber = CADIncidentData.IncidentNumber;

		// A blank description falls back to the selected call type's display text.
		if (!STRUTIL.IsStringSet(incidentData.Description, true)) incidentData.Description = TypeCombo.GetSelectedItem();
		
		// Without supervisor review, the incident and the initial narrative both get
		// ReviewStatusCode 5.
		if (!useSupervisorReview) incidentData.ReviewStatusCode = 5;

		MC.Trace("DlgCFSIncident.GenerateTIMSIncident county:"+ incidentData.County +" CFSGenerateTIMSCounty:"+ Settings.GetParameter("CFSGenerateTIMSCounty", ""));
		MC.Trace("DlgCFSIncident.GenerateTIMSIncident City_Township:"+ incidentData.City_Township +" CFSGenerateTIMSCityTwp:"+ Settings.GetParameter("CFSGenerateTIMSCityTwp", ""));

		// The same fallback as in SubmitCADIncident: a blank county or city/township takes the
		// CFSGenerateTIMSCounty or CFSGenerateTIMSCityTwp setting.
		if (incidentData.County.equals("")) incidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty", "");
		if (incidentData.City_Township.equals("")) incidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp", "");

		//Add the incident to TIMS.
		int incidentID = dmm.AddItemToTIMSIfNeeded(incidentData, "Add new Incident from CFS");
		boolean ok = (incidentID > 0);

		Map officercodes = null;
		if (ok)
		{
			MC.Trace("DlgCFSIncident.GenerateTIMSIncident incidentID:"+ incidentID);
			// Maps officer ids, as strings, to display text for the operator's ORI. Workflow
			// process names are built as that text, a space and the incident number.
			officercodes = TIMSUITools.LoadMappedListValues(officercodes, "Officers", false, ClientController, false, ClientController.GetTIMSController().GetOperator().ORI, MC);

			// A review process starts only when the agency uses supervisor review,
			// SupervisoryReviewEnabled is on and a workflow controller exists.
			if (useSupervisorReview && Settings.GetParameter("SupervisoryReviewEnabled", false) && ClientController.GetWorkflowController() != null)
			{
				int processType = ClientController.GetWorkflowController().GetTIMSIncidentProcessType();
				String sourceType = ClientController.GetWorkflowController().GetTIMSIncidentSourceType();
				String name = new String(officercodes.get(new Integer(incidentData.ReportingOfficerID).toString()) + " " + incidentData.IncidentNumber);

				ClientController.GetWorkflowController().StartWorkProcess(name, incidentData.ReportingOfficerID, incidentData.IncidentNumber, sourceType, processType, incidentData.Description);
			}

			// The initial narrative is supplement 0 with an empty paragraph as its text. Its title
			// is "INITIAL NARRATIVE", or "INITIAL INCIDENT" when supplement handling is on.
			IncidentNarrative incidentNarrative = new IncidentNarrative();
			incidentNarrative.IncidentID = incidentID;
			incidentNarrative.SupplementNumber = 0;

			if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false)) incidentNarrative.DateWritten = CADIncidentData.CallDate;
			else incidentNarrative.DateWritten = currentDate;

			incidentNarrative.OfficerID = reportingOfficerID;
			incidentNarrative.Title = "INITIAL NARRATIVE";

			if (isSupplementHandlingEnabled) incidentNarrative.Title = "INITIAL INCIDENT";

			if (!useSupervisorReview) incidentNarrative.ReviewStatusCode = 5;

			incidentNarrative.Narrative = "<p style=\"margin-top: 0\"><p style=\"margin-top: 0\"></p></p>";
			
			int narrativeID = dmm.AddItemToTIMSIfNeeded(incidentNarrative, "Add narrative from CFS");

			//Add an initial supplement matching the initial narrative.
			int initialSuppID = -1;
			// With supplement handling on, a supplement row mirrors the initial narrative's title,
			// number and review fields.
			if (isSupplementHandlingEnabled)
			{
				Supplement supplementData = new Supplement();
				supplementData.IncidentID = incidentID;
				supplementData.Description = incidentNarrative.Title;
				supplementData.SupplementNumber = incidentNarrative.SupplementNumber;

				if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
				{
					supplementData.SupplementDate = CADIncidentData.CallDate;
					supplementData.SupplementTime = CADIncidentData.CallTime;
				}
				else
				{
					supplementData.SupplementDate = incidentNarrative.DateWritten;
					supplementData.SupplementTime = DATE.GetCurrentTime();
				}

				supplementData.EnteredByID = CADIncidentData.DispatcherID;
				supplementData.ReportingOfficerID = incidentNarrative.OfficerID;
				supplementData.ReviewedByID = incidentNarrative.ReviewedByID;
				supplementData.ReviewedDate = incidentNarrative.ReviewedDate;
				supplementData.ReviewStatusCode = incidentNarrative.ReviewStatusCode;
				initialSuppID = dmm.AddItemToTIMSIfNeeded(supplementData, "Add supplement from CFS");
			}

			// The call notes become supplement 1 only when NarrativeData has data. The narrative
			// is written under the operator's personnel id with ReviewStatusCode 6, and its title
			// carries the call or current date and time with ":00" appended.
			if (NarrativeData.HasData())
			{
				incidentNarrative = new IncidentNarrative();
				incidentNarrative.IncidentID = incidentID;
				incidentNarrative.SupplementNumber = 1;

				if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
				{
					incidentNarrative.DateWritten = CADIncidentData.CallDate;
					incidentNarrative.Title = "CFS SUPPLEMENT - "+ CADIncidentData.CallDate +"-"+ new TIME(CADIncidentData.CallTime).toFormattedString(true, true, false, false, ":") +":00";
				}
				else
				{
					incidentNarrative.DateWritten = currentDate;
					incidentNarrative.Title = "CFS SUPPLEMENT - "+ currentDate +"-"+ DATE.GetCurrentTime(false, false, true) +":00";
				}

				incidentNarrative.OfficerID = Operator.PersonnelID;
				incidentNarrative.ReviewStatusCode = 6;
				
				//Escape the narrative and surround its end of line entries in <p> tags.
				String narrative = NarrativeData.CADNarrative;
				// "&" must be escaped first, or the entities made by the next two replacements
				// would be escaped again. For example, "a<b&c" becomes "a&#60;b&amp;c".
				narrative = STRUTIL.ReplaceAll(narrative, "&", "&amp;");
				narrative = STRUTIL.ReplaceAll(narrative, ">", "&gt;");
				narrative = STRUTIL.ReplaceAll(narrative, "<", "&#60;");
				// "\r\n" is replaced before a lone "\n" so no stray "\r" is left in the text. For
				// example "a\r\nb\nc" becomes three paragraphs holding "a", "b" and "c", each
				// opened with the margin-top style.
				narrative = "<p style=\"margin-top: 0\">"+ STRUTIL.ReplaceAll(narrative, "\r\n", "</p><p style=\"margin-top: 0\">") +"</p>";
				narrative = STRUTIL.ReplaceAll(narrative, "\n", "</p><p style=\"margin-top: 0\">");
				incidentNarrative.Narrative = narrative.trim();
				narrativeID = dmm.AddItemToTIMSIfNeeded(incidentNarrative, "Add narrative from CFS");

				//Only go on once the narrative was added.
				if (narrativeID > 0)
				{
					if (useSupervisorReview && ClientController.GetWorkflowController() != null && incidentNarrative.ReviewStatusCode != 6)
					{
						int processType = ClientController.GetWorkflowController().GetTIMSSupplementProcessType();
						String sourceType = ClientController.GetWorkflowController().GetTIMSSupplementSourceType();
						String name = new String(officercodes.get(new Integer(incidentNarrative.OfficerID).toString()) + " " + incidentData.IncidentNumber + " - " + incidentNarrative.SupplementNumber);

						ClientController.GetWorkflowController().StartWorkProcess(name, incidentNarrative.OfficerID, (new Integer(narrativeID).toString()), sourceType, processType, "");
					}

					// The supplement row for the notes is added only after the narrative itself
					// was stored with a positive id.
					if (isSupplementHandlingEnabled)
					{
						Supplement supplementData = new Supplement();
						supplementData.IncidentID = incidentID;
						supplementData.Description = incidentNarrative.Title;
						supplementData.SupplementNumber = incidentNarrative.SupplementNumber;

						if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
						{
							supplementData.SupplementDate = CADIncidentData.CallDate;
							supplementData.SupplementTime = CADIncidentData.CallTime;
						}
						else
						{
							supplementData.SupplementDate = incidentNarrative.DateWritten;
							supplementData.SupplementTime = DATE.GetCurrentTime();
						}

						supplementData.EnteredByID = CADIncidentData.DispatcherID;
						supplementData.ReportingOfficerID = incidentNarrative.OfficerID;
						supplementData.ReviewedByID = incidentNarrative.ReviewedByID;
						supplementData.ReviewedDate = incidentNarrative.ReviewedDate;
						supplementData.ReviewStatusCode = incidentNarrative.ReviewStatusCode;

						dmm.AddItemToTIMSIfNeeded(supplementData, "Add supplement from CFS");
					}
				}
			}

			// The call's location link is copied to the TIMS incident by address number.
			if (CADIncidentData.GetAddressLink() != null)
			{
				IncidentAddressLink addressLink = new IncidentAddressLink();
				addressLink.IncidentID = incidentID;
				addressLink.AddressNumber = CADIncidentData.GetAddressLink().AddressNumber;
				dmm.AddItemToTIMSIfNeeded(addressLink, "Add incident address link from CFS");
			}

			List cadPersons = CADIncidentData.GetPersons();
			Iterator iterator = cadPersons.iterator();
			while (iterator.hasNext())
			{
				CADIncidentPerson cadPerson = (CADIncidentPerson)iterator.next();

				MC.Trace("DlgCFSIncident.GenerateTIMSIncident processing cadPerson TIMSNameID:"+ cadPerson.TIMSNameID +" Role:"+ cadPerson.Role +" Name:"+ cadPerson.LastName +","+ cadPerson.FirstName);
				
				//See if we are dealing with a name already added to TIMS.
				if (cadPerson.TIMSNameID > 0)
				{
					IncidentNameLink nameLink = new IncidentNameLink();
					nameLink.IncidentID = incidentID;
					nameLink.NameID = cadPerson.TIMSNameID; //Add the nameid to this incidentname record.
					nameLink.RoleCode = cadPerson.Role;
					dmm.AddItemToTIMSIfNeeded(nameLink, "Add incident person link from CFS");

					//If the person has a phone number link the contact method to the existing name record.
					//It becomes the main contact method only if the name has none yet.
					if (STRUTIL.IsStringSet(cadPerson.ContactNumber))
					{
						ContactMethod contactMethod = new ContactMethod();
						contactMethod.MethodType = "Phone";
						contactMethod.MethodValue = cadPerson.ContactNumber;
						contactMethod.Description = "Phone";
						int contactID = dmm.AddItemToTIMSIfNeeded(contactMethod, "Add contactmethod from CFS");
						MC.Trace("DlgCFSIncident.GenerateTIMSIncident contactID:"+ contactID);

						if (contactID > 0)
						{
							NameContactMethodLink contactLink = new NameContactMethodLink();
							contactLink.ContactMethodsID = contactID;
							contactLink.NameID = cadPerson.TIMSNameID;
							contactLink.ActiveFlag = "Y";

							if (STRUTIL.StrToBool(dmm.SendCFSCommand("IsNameMainContactMethodPresent~"+ cadPerson.TIMSNameID))) contactLink.MainFlag = "N";
							else contactLink.MainFlag = "Y";
							
							dmm.AddItemToTIMSIfNeeded(contactLink, "Add name contactmethod link from CFS");
						}
					}

					continue;
				}

				// A new name takes the CAD person's single height and weight as both the minimum
				// and the maximum.
				Person person = new Person();
				person.LastName = cadPerson.LastName;
				person.FirstName = cadPerson.FirstName;
				person.MiddleName = cadPerson.MiddleName;
				person.Suffix = cadPerson.Suffix;
				person.Race = cadPerson.Race;
				person.Sex = cadPerson.Sex;
				person.DOB = cadPerson.DOB;
				person.OLN = cadPerson.OLN;
				person.OLN_State = cadPerson.OLN_State;
				person.Height_Min = cadPerson.Height;
				person.Height_Max = cadPerson.Height;
				person.Weight_Min = cadPerson.Weight;
				person.Weight_Max = cadPerson.Weight;
				
				//Add the person and incidentname link to TIMS.
				int nameID = dmm.AddItemToTIMSIfNeeded(person, "Add person from CFS");
				MC.Trace("DlgCFSIncident.GenerateTIMSIncident nameID:"+ nameID);

				if (nameID > 0)
				{
					IncidentNameLink nameLink = new IncidentNameLink();
					nameLink.IncidentID = incidentID;
					nameLink.NameID = nameID;
					nameLink.RoleCode = cadPerson.Role;
					dmm.AddItemToTIMSIfNeeded(nameLink, "Add incident person link from CFS");
					
					Address personAddressData = cadPerson.GetAddress();
					// The address link is added only for a stored address with a positive address
					// number.
					if (personAddressData != null && personAddressData.AddressNumber > 0)
					{
						//Add the nameaddress link to TIMS.
						NameAddressLink addressLink = new NameAddressLink();
						addressLink.NameID = nameID;
						addressLink.AddressNumber = personAddressData.AddressNumber;
						dmm.AddItemToTIMSIfNeeded(addressLink, "Add person address link from CFS");
					}
					
					if (STRUTIL.IsStringSet(cadPerson.ContactNumber))
					{
						//Add the contact method and link to the person to TIMS.
						ContactMethod contactMethod = new ContactMethod();
						contactMethod.MethodType = "Phone";
						contactMethod.MethodValue = cadPerson.ContactNumber;
						contactMethod.Description = "Phone";
						int contactID = dmm.AddItemToTIMSIfNeeded(contactMethod, "Add contactmethod from CFS");
						MC.Trace("DlgCFSIncident.GenerateTIMSIncident contactID:"+ contactID);

						if (contactID > 0)
						{
							NameContactMethodLink contactLink = new NameContactMethodLink();
							contactLink.ContactMethodsID = contactID;
							contactLink.NameID = nameID;
							contactLink.ActiveFlag = "Y";
							// A newly created name has no other contact method yet, so its phone
							// becomes the main one.
							contactLink.MainFlag = "Y";
							dmm.AddItemToTIMSIfNeeded(contactLink, "Add person contactmethod link from CFS");
						}
					}
				}
			}
			
			// Reached only when the TIMS incident was created. TIMSStatus is one of the fields
			// IsChangedCADIncidentFields compares, so the next bus check reports the change.
			CADIncidentData.TIMSStatus = "G";
			officercodes = null;
		}
	}

	/**
	 * Codes "3" to "7" map to Pending, Open, Closed, Re-Opened and Assigned; every other code
	 * gives an empty description.
	 */
	private String GetCallStatusDesc(String status)
	{
		String statusDesc = "";

		if (status.equals("3")) statusDesc = "Pending";
		else if (status.equals("4")) statusDesc = "Open";
		else if (status.equals("5")) statusDesc = "Closed";
		else if (status.equals("6")) statusDesc = "Re-Opened";
		else if (status.equals("7")) statusDesc = "Assigned";

		return statusDesc;
	}

	private String[] GetCFSCallSectionOrder()
	{
		// With no setting, the default order builds notes, call type, location and people.
		String sectionOrderStr = Settings.GetParameter("CFSCallSectionOrder", "notes,type,location,person");
		if (sectionOrderStr != null) return STRUTIL.Split(sectionOrderStr, ",");
		else return null;
	}

	/**
	 * Looks up the resource link status text through the data transformer, passing the resource's
	 * agency ORI when v2016A is set. A missing mapping gives an empty string.
	 */
	private String GetUnitStatusDesc(String status)
	{
		String statusDesc = "";

		if (v2016A) statusDesc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus", status, ResourceData.GetAgencyORI());
		else statusDesc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus", status);

		if (statusDesc == null) statusDesc = "";

		return statusDesc;
	}
	
	//===============================================================================
	private void HandleSelectedResourceItem (String item)
		{
		// Loads the chosen resource and shows its officers and primary flag from this incident's
		// link. The resource's first incident link then decides whether it is busy elsewhere. If
		// that link belongs to another incident and the link's status group and the resource's
		// status group are not both "1" or "5", the status buttons are disabled, Preempt is shown
		// and the link is kept for preempting.
		List links;
		CADIncidentResourceLink link;
		String linkGroupStatusCode, groupStatusCode, currentCall = "", prefix = "";
		boolean done = false;

		RetrieveResource (item);
		// A failed lookup disables every action button and changes nothing else.
		if (ResourceData == null)
			{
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
		// An officer id below 1 is shown as a blank selection.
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
			link = (CADIncidentResourceLink)links.get (0);
			linkGroupStatusCode = "";
			groupStatusCode = "";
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
			// Example: a link on another call in group "3" with the resource also in group "3"
			// counts as assigned. A link in group "5" with the resource in group "1" counts as
			// free, and the normal buttons apply.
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

		if (currentCall.length () > 0)
			{
			prefix = "Assigned to:";
			BtnAvailable.setEnabled (false);
			BtnDispatch.setEnabled (false);
			BtnEnroute.setEnabled (false);
			BtnOnScene.setEnabled (false);
			BtnCleared.setEnabled (false);
			// Only Preempt is enabled. Comment is left as it was, and LblCurrentCall shows
			// "Assigned to:" with the other call's number and type.
			BtnPreempt.setEnabled (true);
			BtnPreempt.setVisible (true);
			}
		else
			this.SetResourceButtonState ();

		LblCurrentCall.setText (prefix + currentCall);
		// ResourcesCalled makes the next bus submit send an update even when no call field
		// changed.
		ResourcesCalled = true;
		}
	
	//===============================================================================
	private boolean IsFirstResource ()
		{
		// A call with no resource history entries yet counts as getting its first resource, and
		// RetrieveResource then marks the new link as primary.
		List resources;
		boolean result = true;
		
		resources = CADIncidentData.GetResourceHistoryList ();
		if (resources != null && resources.size () > 0)
			result = false;
		return result;
		}
	
	//===============================================================================
	private boolean IsCFSCallLocationCityFirst ()
		{
		// Chooses the city-first location layout in AddLocation; the default is street-first.
		return Settings.GetParameter ("CFSCallLocationCityFirst", false);
		}
		
	//===============================================================================
	private boolean IsChangedCADIncidentFields ()
		{
		// Compares 23 incident fields against the snapshot, case-insensitively for strings and
		// numerically for OfficerID and DispatcherID. A change in letter case alone does not
		// count. The call status is not among them; StatusChangedFlag tracks status changes
		// instead.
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
		// Compares the location controls with the snapshot case-insensitively. City and state
		// count only when the original was not empty: an original City of "" with "Alpha" in the
		// control is not a change by itself.
		boolean
			changed = false;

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
		// Compares every control bound through the narrative updater with the notes snapshot.
		boolean changed = TIMSUITools.ControlValuesDifferentFromBDO (OrigNarrativeData, GetSmartControlsByUpdater (NarrativeUpdaterName),
				UpdaterPrefix(NarrativeUpdaterName), MC);
		MC.Trace ("DlgCFSIncident.IsChangedNarrativeFields:" + changed);
		return changed;
		}

	//===============================================================================
	private boolean IsRMSNumberUnassigned ()
		{
		// True when any current resource link has GenerateRMSNumber "Y" and no RMS number. The
		// loop stops at the first such link.
		boolean
			unassigned = false;
		List
			currentResources;
		CADIncidentResourceLink
			link;
		int
			size;
		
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
		// Alt+A, Alt+G and Alt+S are blocked in Mode 2. Alt+E and Ctrl+L both open the address
		// search, since Ctrl+L is checked before Alt+L. The function keys act only when the
		// matching button is enabled, so the keyboard follows the same state rules as the buttons.
		if (keyCode == KeyEvent.VK_A && evt.isAltDown () && Mode != 2)
			BtnAddInvolvement ();
		else if ((keyCode == KeyEvent.VK_E)&&(evt.isAltDown())){
			LocationSearch();
		}else if ((keyCode == KeyEvent.VK_L)&&(evt.isControlDown())){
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
		MC.Trace ("DlgCFSIncident.LoadControls Mode:" + Mode);
		// The base class loads the control values first. The street controls are then set from
		// LocationData through StreetController, which owns them.
		super.LoadControls ();
		
		StreetController.SetStreetName(LocationData.StreetName, LocationData.City);
		}
		
	//===============================================================================
	private void LocationSearch ()
		{
		// Opens the address search seeded with the current location, closing with this window.
		// UpdateUpdater runs first so typed values reach LocationData before they are copied. The
		// search starts at once only when a street number, street name, apartment, cross street or
		// common name has text; otherwise the dialog opens empty.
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
		
		// dialogFlags is passed through to the controller's ShowDialog unchanged.
		dlg = timsController.ShowDialog (searchAddr, null, true, 0, dialogFlags);
		if (dlg != null)
			{
			if (dlg instanceof BaseSearchDialog)
				{
				BaseSearchDialog searchDlg = (BaseSearchDialog)dlg;
				searchDlg.SetConfirmSearchSelection (ConfirmSearchSelection);
				}
			
			dlg.SetCloseWithWindow (this);
			// The listener copies the chosen address back into the controls and into LocationData.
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
		// Fills CityCombo from the agency's CityTwpCode.json list, which holds one JSON object per
		// line. Only lines whose county group equals countyCode and whose ORI and state are blank
		// or match the agency count. Active entries are shown and inactive ones go to the
		// alternate list.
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
			
			// A blank county disables the combo and leaves it empty.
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
				// A call that carries an agency ORI uses that ORI, fetching the list file when
				// needed, instead of the operator's; the list directory is named after the ORI in
				// use.
				if (STRUTIL.IsStringSet (CADIncidentData.GetAgencyORI()))
					{
					agencyORI = CADIncidentData.GetAgencyORI();
					ClientController.GetTIMSController().GetFileDownloader().RetrieveTIMSListFileIfNeeded (listName, agencyORI);
					}
				listsDir = (DIRCMDS) programDir.GetSubDir (settings.GetListsSubDirectory()
						+ "/" + "TIMSLists/" + agencyORI);
				// The first line, " - ", is the empty choice.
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
					    		// Entries without ACTIVEFLAG count as active.
					    		if (activeFlag == null)
					    			activeFlag = "Y";
					    		groupValue = "";
					    		// Five-character codes carry the county group in the first two characters
					    		if (valueData.length () == 5 )
					    			{
					    			// Only five-character codes carry a county group: the first
					    			// two characters are the group and the third is dropped.
					    			// "12-07" gives group "12" and value "07". Other codes keep an
					    			// empty group and never match a non-blank county.
					    			groupValue = valueData.substring (0, 2);
					    			valueData = valueData.substring (3);
					    			}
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
				    			// A line that fails to parse is traced and skipped, and the other
				    			// lines are still read.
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
		// Replaces ResourceData with a fresh copy from the controller, using the agency ORI when
		// v2016A is set.
		if (v2016A)
			ResourceData = TimsController.RetrieveCADResourceDetails (resourceNumber, -1, CADIncidentData.GetAgencyORI(), false, true);
		else
			ResourceData = TimsController.RetrieveCADResourceDetails (resourceNumber, -1, false, true);
		MC.Trace ("DlgCFSIncident.RetrieveResource ResourceData null? " + (ResourceData == null) + " incidentID:" + CADIncidentData.GetCIDID ());

		if (ResourceData != null)
			{
			// When the resource is found, ResourceLinkData is never null afterwards: it is either
			// the existing link for this incident or a new one.
			ResourceLinkData = ResourceData.GetIncidentLink (CADIncidentData.GetCIDID ());
			MC.Trace ("DlgCFSIncident.RetrieveResource ResourceLinkData null? " + (ResourceLinkData == null));

			if (ResourceLinkData == null)
				{
				// A new link takes the incident and resource ids and the resource's default
				// officers. It is primary only when the call has no resource history yet.
				ResourceLinkData = new CADIncidentResourceLink ();
				ResourceLinkData.IncidentID = CADIncidentData.GetCIDID ();
				ResourceLinkData.ResourceID = ResourceData.GetCIDID ();
				ResourceLinkData.Officer1ID = ResourceData.Officer1ID;
				ResourceLinkData.Officer2ID = ResourceData.Officer2ID;
				if (IsFirstResource ())
					ResourceLinkData.PrimaryFlag = "Y";
				else
					ResourceLinkData.PrimaryFlag = "N";

				// A new link of an agency that already has a report number on this incident
				// inherits that number, so all units of one agency carry the same number.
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
		boolean saveOK;
		
		// Submit stores the data. The number field and the title are then refreshed from
		// IncidentNumber, which shows the number a new call receives on its first add.
		saveOK = this.Submit (sendToMB, inStatusChange);
		CallNumberField.setText (CADIncidentData.IncidentNumber);
		this.setTitle ("CFS Call " + CADIncidentData.IncidentNumber);
		MC.Trace ("DlgCFSIncident.Save IncidentNumber:" + CADIncidentData.IncidentNumber);
		return saveOK;
		}

  /**
   * Selects the first row of the current-resource table whose column-0 resource number equals
   * item, ignoring case. No row is selected when nothing matches.
   */
  private void SelectCurrentResource(String item)
  {
    MC.Trace("DlgCFSIncident.SelectCurrentResource item:" + item);
    JSIMPLETABLE table = CurrentLinkTable.GetTable();
    int rows = table.GetRowCount();
    boolean found = false;
    for (int i = 0; i < rows && !found; i++)
    {
      String resourceNumber = table.GetTableModel().getValueAt(i, 0).toString();
      MC.Trace("DlgCFSIncident.SelectCurrentResource " + i + ": " + resourceNumber);
      if (resourceNumber.equalsIgnoreCase(item))
      {
        found = true;
        table.SelectRow(i);
      }
    }
  }

  /**
   * Uses the incident's caller, or an empty person with Role "Caller". The updater is
   * re-registered when its name already exists so the controls write into this object. The address
   * defaults to an empty Address, and both snapshots are taken here.
   */
  private void SetCaller()
  {
    MC.Trace("DlgCFSIncident.SetCaller");
    CallerData = CADIncidentData.GetCaller();
    if (CallerData == null)
    {
      CallerData = new CADIncidentPerson();
      CallerData.Role = "Caller";
    }
    REFLECTOOLS.CopyFields(CallerData, OrigCallerData, false, MC);
    if (STRUTIL.IsStringSet(CallerUpdaterName))
      Updater.AddUpdater(CallerUpdaterName, new SCUpdater(CallerData, MC));
    CallerAddressData = CallerData.GetAddress();
    if (CallerAddressData == null)
      CallerAddressData = new Address();
    REFLECTOOLS.CopyFields(CallerAddressData, OrigCallerAddressData, false, MC);
  }

  /**
   * Applied only to calls not yet in the CID. The call date, time and status date are stamped only
   * when no call date is set. Every new call gets type "Traffic", status "3" (Pending), priority
   * "3", an empty in-progress flag, source "1", the operator as dispatcher, and the county and
   * city/township settings.
   */
  private void SetDefaults()
  {
    if (CADIncidentData.CallDate == null || CADIncidentData.CallDate.length() == 0)
    {
      DATE now = new DATE();
      CADIncidentData.CallDate = now.toString();
      CADIncidentData.CallTime = DATE.GetCurrentTime(true, false); 
      CADIncidentData.StatusDate = now.toString();
    }
    CADIncidentData.IncidentType = "Traffic";
    CADIncidentData.StatusCode = "3";
    CADIncidentData.Priority = "3";
    CADIncidentData.InProgressFlag = "";
    CADIncidentData.CallSource = "1";
    CADIncidentData.DispatcherID = Operator.PersonnelID;

    CADIncidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty", "");
    CADIncidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp", "");
  }

  /**
   * A call without a location gets an empty address preset to the user's home city and state when
   * those are set. The snapshot is taken afterwards, so the presets count as original values.
   */
  private void SetLocation()
  {
    MC.Trace("DlgCFSIncident.SetLocation");
    LocationData = CADIncidentData.GetLocation();
    if (LocationData == null)
    {
      LocationData = new Address();
      String homeCity = Settings.GetHomeCity();
      String homeState = Settings.GetHomeState();
      if (STRUTIL.IsStringSet(homeCity))
        LocationData.City = homeCity;
      if (STRUTIL.IsStringSet(homeState))
        LocationData.StateCode = homeState;
    }
    REFLECTOOLS.CopyFields(LocationData, OrigLocationData, false, MC);
    if (STRUTIL.IsStringSet(LocationUpdaterName))
      Updater.AddUpdater(LocationUpdaterName, new SCUpdater(LocationData, MC));
    InitialStreetName = LocationData.StreetName;
    InitialCity = LocationData.City;
    MC.Trace("DlgCFSIncident.SetLocation InitialStreetName:" + InitialStreetName + " InitialCity:" +
             InitialCity);
  }

  /**
   * A call without notes gets an empty narrative with SourceNumber "1", which Submit_Narrative
   * stores only once it has data.
   */
  private void SetNotes()
  {
    MC.Trace("DlgCFSIncident.SetNotes");
    NarrativeData = CADIncidentData.GetNarrative();
    if (NarrativeData == null)
    {
      NarrativeData = new CADIncidentNarrative();
      NarrativeData.SourceNumber = "1";
    }
    REFLECTOOLS.CopyFields(NarrativeData, OrigNarrativeData, false, MC);
    if (STRUTIL.IsStringSet(NarrativeUpdaterName))
      Updater.AddUpdater(NarrativeUpdaterName, new SCUpdater(NarrativeData, MC));
  }

  protected void SetReadOnly()
  {
    // Disabling the whole container would also disable Close, so BtnCancel is enabled again.
    ControlsContainer.setEnabled(false);
    BtnCancel.setEnabled(true);
  }

  /**
   * Enables all status buttons, then disables those that do not fit the resource's status group.
   * Example: group "3" turns off Dispatch and EnRoute, leaving OnScene, Cleared and Available.
   * Groups "1" and "5" turn off OnScene and Cleared, and EnRoute too unless EnrouteAsDispatchFlag
   * is "Y". Any other group leaves all enabled.
   */
  private void SetResourceButtonState()
  {
    BtnAvailable.setEnabled(true);
    BtnDispatch.setEnabled(true);
    BtnEnroute.setEnabled(true);
    BtnOnScene.setEnabled(true);
    BtnCleared.setEnabled(true);
    // Comment needs a stored resource and non-empty text, and it is hidden entirely for a resource
    // not in the CID.
    BtnComment.setEnabled(ResourceData.IsInCID() && CommentsText.getText().length() > 0);
    BtnComment.setVisible(ResourceData.IsInCID());
    BtnPreempt.setEnabled(false);
    BtnPreempt.setVisible(false);
    String groupStatusCode = "";
    if (v2016A)
       groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
    else
        groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
    MC.Trace("DlgCFSIncident.SetResourceButtonState groupStatusCode:" + groupStatusCode);
    if (groupStatusCode.equals("2"))
       BtnDispatch.setEnabled(false);
    else if (groupStatusCode.equals("3"))
    {
      BtnDispatch.setEnabled(false);
      BtnEnroute.setEnabled(false);
    }
    else if (groupStatusCode.equals("4"))
    {
      BtnDispatch.setEnabled(false);
      BtnOnScene.setEnabled(false);
    }
    else if (groupStatusCode.equals("5"))
    {
      if (!ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y"))
         BtnEnroute.setEnabled(false);
      BtnOnScene.setEnabled(false);
      BtnCleared.setEnabled(false);
    }
    else if (groupStatusCode.equals("1"))
    {
      if (!ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y"))
         BtnEnroute.setEnabled(false);
      BtnOnScene.setEnabled(false);
      BtnCleared.setEnabled(false);
    }
    // The report button is refreshed here because status changes can add links that need a number.
    if (BtnRMS != null)
      BtnRMS.setEnabled(IsRMSNumberUnassigned());
  }

  /**
   * Combo entries can carry a parenthesized suffix. "E5" matches the entry "E5 (x)", and that full
   * entry is selected. When nothing matches, the raw text is passed to SetValue.
   */
  private void SetResourceComboValue(String item)
  {
    String updItem = item;
    boolean found = false;
    int count = ResourceCombo.getItemCount();
    for (int i = 0; i < count && !found; i++)
    {
      String wItem = (String)ResourceCombo.getItemAt(i);
      String itm = wItem;
      int pos = itm.indexOf("(");
      if (pos != -1)
         itm = itm.substring(0, pos).trim();
      if (itm.equals(updItem))
      {
         updItem = wItem;
         found = true;
      }
    }
    ResourceCombo.SetValue(updItem);
  }

  /**
   * Mirrors SetCaller for the victim, with Role "Victim" on a new person.
   */
  private void SetVictim()
  {
    MC.Trace("DlgCFSIncident.SetVictim");
    VictimData = CADIncidentData.GetVictim();
    if (VictimData == null)
    {
      VictimData = new CADIncidentPerson();
      VictimData.Role = "Victim";
    }
    REFLECTOOLS.CopyFields(VictimData, OrigVictimData, false, MC);
    if (STRUTIL.IsStringSet(VictimUpdaterName))
      Updater.AddUpdater(VictimUpdaterName, new SCUpdater(VictimData, MC));
    VictimAddressData = VictimData.GetAddress();
    if (VictimAddressData == null)
      VictimAddressData = new Address();
    REFLECTOOLS.CopyFields(VictimAddressData, OrigVictimAddressData, false, MC);
  }

  /**
   * Opens the history editor on the client window and attaches the listener, so the caller's
   * windowClosed code runs when the editor closes.
   */
  private void ShowResourceHistoryDialog(CADIncidentResourceHistory activity,
      CADIncident cadIncident, WindowListener windowListener, int mode)
  {
    DlgCFSResourceHistory dlg = new DlgCFSResourceHistory(ClientController, ClientController.GetWin(),
                                                          MC, activity, cadIncident);
    dlg.GetWin().addWindowListener(windowListener);
  }

  /**
   * The base dialog's entry point: a full submit that notifies the bus and writes any pending
   * comment.
   */
  protected boolean Submit()
  {
    return Submit(true, false);
  }

  /**
   * The incident is stored first because its id is needed by the other records; SubmitCADIncident
   * pushes it into them. Each later step runs only when every earlier one succeeded, and the bus
   * is notified last so it sees the stored state. During a status change the comment is skipped,
   * because UpdateResourceStatus records it on the link and history row itself.
   */
  private boolean Submit(boolean sendToMB, boolean inStatusChange)
  {
    boolean submitOK = true;
    DataModelManagerI dmm = TimsController.GetDataModelManager();
    // A dispatcher id below 1 is replaced with the operator's personnel id.
    if (CADIncidentData.DispatcherID < 1)
      CADIncidentData.DispatcherID = Operator.PersonnelID;
    if (!STRUTIL.IsStringSet(CADIncidentData.CallerContactNumber, true) && CallerLastName != null)
      CADIncidentData.CallerContactNumber = CallerContactNumber.getText();
    submitOK = SubmitCADIncident(dmm, "Updating CADIncident via dialog.");
    if (submitOK && IsChangedLocationFields())
      submitOK = Submit_Location(dmm);
    if (submitOK && IsChangedNarrativeFields())
      submitOK = Submit_Narrative(dmm, "Updating CADIncidentNarrative via dialog.");
    if (submitOK && !inStatusChange && CommentsText.getText().length() > 0)
      WriteResourceComment();
    if (submitOK && sendToMB)
      submitOK = SubmitCADIncidentToMB(dmm, IncidentID);
    return submitOK;
  }

  /**
   * A blank county or city/township first takes its setting. A stored call is updated; a new call
   * is added, and the returned id becomes its CID id and IncidentID. NewCall records which path
   * ran for SubmitCADIncidentToMB.
   */
  private boolean SubmitCADIncident(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.SubmitCADIncident");
    boolean submitOK = true;
    MC.Trace("DlgCFSIncident.SubmitCADIncident county:" + CADIncidentData.County +
             " CFSGenerateTIMSCounty:" + Settings.GetParameter("CFSGenerateTIMSCounty", ""));
    MC.Trace("DlgCFSIncident.SubmitCADIncident City_Township:" + CADIncidentData.City_Township +
             " CFSGenerateTIMSCityTwp:" + Settings.GetParameter("CFSGenerateTIMSCityTwp", ""));
    if (CADIncidentData.County.equals(""))
      CADIncidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty", "");
    if (CADIncidentData.City_Township.equals(""))
      CADIncidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp", "");
    if (CADIncidentData.IsInCID())
    {
      NewCall = false;
      IncidentID = CADIncidentData.GetCIDID();
      submitOK = dmm.UpdateDataObject(CADIncidentData, reason) > 0;
    }
    else
    {
      NewCall = true;
      int incidentID = dmm.AddCFSIncidentToTIMS(CADIncidentData, reason);
      submitOK = incidentID > 0;
      CADIncidentData.SetCIDID(incidentID);
      IncidentID = incidentID;
    }
    if (submitOK)
      UpdateIncidentIDInAssociatedRecords(IncidentID);
    return submitOK;
  }

  /**
   * Sends nothing for a new call that is already closed. A new call in any other status, or an
   * existing call reopened from status "5", gets CFSAddIncidentToMB; for example an original "5"
   * now "6" is added again. Other existing calls get CFSUpdateIncidentToMB only when a field
   * comparison or a change flag shows a difference. After that the snapshots are refreshed and the
   * four flags cleared.
   */
  private boolean SubmitCADIncidentToMB(DataModelManagerI dmm, int incidentID)
  {
    boolean submitOK = true;
    // A new call that is already in status "5" is not sent.
    if (!NewCall || !CADIncidentData.StatusCode.equals("5"))
    {
      if (!NewCall && (!OrigCADIncidentData.StatusCode.equals("5") ||
          OrigCADIncidentData.StatusCode.equals(CADIncidentData.StatusCode)))
      {
        if (IsChangedCADIncidentFields() || IsChangedLocationFields() || IsChangedNarrativeFields() ||
            StatusChangedFlag || ResourceStatusChanged || InvolvementsCalled || ResourcesCalled)
        {
          dmm.SendCFSCommand("CFSUpdateIncidentToMB~" + incidentID);
          // Refreshing the snapshots after sending means the next submit reports only changes made
          // after this one.
          REFLECTOOLS.CopyFields(CADIncidentData, OrigCADIncidentData, false, MC);
          REFLECTOOLS.CopyFields(LocationData, OrigLocationData, false, MC);
          REFLECTOOLS.CopyFields(NarrativeData, OrigNarrativeData, false, MC);
          ResourceStatusChanged = false;
          StatusChangedFlag = false;
          InvolvementsCalled = false;
          ResourcesCalled = false;
        }
      }
      else
        dmm.SendCFSCommand("CFSAddIncidentToMB~" + incidentID);
    }
    return submitOK;
  }

  /**
   * Stores the resource, adding it when it is not yet in the CID. With preempting it then stores
   * the preempted link on the other call; otherwise it stores this call's link. Finally it
   * refreshes the resource combo while keeping the current selection.
   */
  private boolean Submit_CADResource(DataModelManagerI dmm, String reason, boolean preempting)
  {
    MC.Trace("DlgCFSIncident.Submit_CADResource");
    boolean submitOK = true;
    if (ResourceData.IsInCID())
      submitOK = dmm.UpdateDataObject(ResourceData, reason) > 0;
    else
    {
      int id = dmm.AddCFSResourceToTIMS(ResourceData, reason);
      submitOK = id > 0;
    }
    if (preempting)
    {
      if (PreemptResourceLinkData.IsInCID())
      {
        MC.Trace("DlgCFSIncident.Submit_CADResource PreemptResourceLinkData is in CID");
        submitOK = dmm.UpdateDataObject(PreemptResourceLinkData, reason) > 0 && submitOK;
      }
      else
      {
        PreemptResourceLinkData.ResourceID = ResourceData.GetCIDID();
        MC.Trace("DlgCFSIncident.Submit_CADResource PreemptResourceLinkData to be added.  resourceID:" +
                 PreemptResourceLinkData.ResourceID);
        dmm.AddItemToTIMSIfNeeded(PreemptResourceLinkData, "Adding CADIncidentResource");
      }
    }
    else if (ResourceLinkData.IsInCID())
    {
      MC.Trace("DlgCFSIncident.Submit_CADResource ResourceLinkData is in CID");
      submitOK = dmm.UpdateDataObject(ResourceLinkData, reason) > 0 && submitOK;
    }
    else
    {
      ResourceLinkData.ResourceID = ResourceData.GetCIDID();
      MC.Trace("DlgCFSIncident.Submit_CADResource ResourceLinkData to be added.  resourceID:" +
               ResourceLinkData.ResourceID);
      dmm.AddItemToTIMSIfNeeded(ResourceLinkData, "Adding CADIncidentResource");
    }
    // Reload the resource combo and keep the current selection.
    XMLATTRIBUTE[] resources = TimsController.GetCFSResourceList(true);
    if (resources != null && resources.length > 0)
    {
      // The flag stops ResourceItemListener from reloading the resource while the items are
      // removed and added again.
      ReloadingResourceCombo = true;
      String item = ResourceCombo.GetSelectedItem();
      // The parenthesized suffix is stripped so the plain name can be matched against the
      // refreshed entries, whose suffix may have changed.
      int pos = item.indexOf("(");
      if (pos != -1)
         item = item.substring(0, pos).trim();
      ResourceCombo.removeAllItems();
      for (int i = 0; i < resources.length; i++)
      {
        ResourceCombo.Add(resources[i].GetName(), resources[i].GetStrValue());
        MC.Trace("Updating ResourceCombo " + i + " name:" + resources[i].GetName() + " value:" +
                 resources[i].GetStrValue());
      }
      SetResourceComboValue(item);
      ReloadingResourceCombo = false;
      return submitOK;
    }
    return submitOK;
  }

  private boolean Submit_Caller(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.Submit_Caller");
    boolean submitOK = true;
    if (CallerAddressFieldsChanged())
      CallerAddressData.AddressNumber = 0;
    CallerData.SetAddress(CallerAddressData);
    int addressNumber = CallerData.AddressNumber;
    if (CallerAddressData != null && CallerAddressFieldsChanged())
    {
      addressNumber = dmm.AddItemToTIMSIfNeeded(CallerAddressData, "Adding CFSIncidentPerson Address");
      CallerData.AddressNumber = addressNumber;
    }
    if (CallerData.IsInCID())
    {
      if (CallerHasData())
        submitOK = dmm.UpdateDataObject(CallerData, reason) > 0;
      else
        submitOK = dmm.DeleteDataObjectFromTIMS(CallerData, null, reason);
    }
    else
    {
      int id = dmm.AddCFSIncidentPersonToTIMS(CallerData, reason);
      submitOK = id > 0;
    }
    if (submitOK)
      StatusChangedFlag = true;
    return submitOK;
  }

  /**
   * Allows no blank address and hands LocationData to the address handler. StatusChangedFlag makes
   * the next bus check send an update.
   */
  private boolean Submit_Location(DataModelManagerI dmm)
  {
    MC.Trace("DlgCFSIncident.Submit_Location");
    boolean submitOK = true;
    AddressHandler.SetAllowBlankAddresses(false);
    AddressHandler.SubmitChanges(LocationData);
    StatusChangedFlag = true;
    return submitOK;
  }

  /**
   * Removes non-printable characters from the notes and stamps the current time. A stored
   * narrative is updated; a new one is added only when it has data, so empty notes create no
   * record.
   */
  private boolean Submit_Narrative(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.Submit_Narrative");
    boolean submitOK = true;
    new DATE();
    String currentTime = DATE.GetCurrentTime(true, false);
    NarrativeData.CADNarrative = STRUTIL.RemoveNonPrintableCharacters(NarrativeData.CADNarrative, true);
    NarrativeData.CreatedTime = currentTime;
    StatusChangedFlag = true;
    if (NarrativeData.IsInCID())
      submitOK = dmm.UpdateDataObject(NarrativeData, reason) > 0;
    else if (NarrativeData.HasData())
    {
      int id = dmm.AddItemToTIMSIfNeeded(NarrativeData, reason);
      submitOK = id > 0;
    }
    return submitOK;
  }

  private boolean Submit_Victim(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.Submit_Victim");
    boolean submitOK = true;
    VictimData.SetAddress(VictimAddressData);
    int addressNumber = VictimData.AddressNumber;
    if (VictimAddressData != null && VictimAddressFieldsChanged())
    {
      addressNumber = dmm.AddItemToTIMSIfNeeded(VictimAddressData, "Adding CFSIncidentPerson Address");
      VictimData.AddressNumber = addressNumber;
    }
    if (VictimData.IsInCID())
    {
      if (VictimHasData())
        submitOK = dmm.UpdateDataObject(VictimData, reason) > 0;
      else
        submitOK = dmm.DeleteDataObjectFromTIMS(VictimData, null, reason);
    }
    else
    {
      int id = dmm.AddCFSIncidentPersonToTIMS(VictimData, reason);
      submitOK = id > 0;
    }
    if (submitOK)
      StatusChangedFlag = true;
    return submitOK;
  }

  /**
   * Copies the dispatch, arrival and clear times from the scratch incident edited in the history
   * editor back into the call.
   */
  private void UpdateCADIncidentFields(CADIncident cadIncident)
  {
    CADIncidentData.DispatchTime = cadIncident.DispatchTime;
    CADIncidentData.ArrivalTime = cadIncident.ArrivalTime;
    CADIncidentData.ClearTime = cadIncident.ClearTime;
    MC.Trace("DlgCFSIncident.UpdateCADIncidentFields CADIncident DispatchTime:" + CADIncidentData.DispatchTime +
             " ArrivalTime:" + CADIncidentData.ArrivalTime + " ClearTime:" + CADIncidentData.ClearTime);
  }

  /**
   * The notes, caller and victim get the incident id only when they hold data. The resource link
   * always gets it, so a link created before the first save points at the stored call.
   */
  private void UpdateIncidentIDInAssociatedRecords(int incidentID)
  {
    if (NarrativeData.HasData())
      NarrativeData.IncidentID = incidentID;
    if (CallerData.HasData())
      CallerData.IncidentID = incidentID;
    if (VictimData.HasData())
      VictimData.IncidentID = incidentID;
    ResourceLinkData.IncidentID = incidentID;
  }

/**
 * update a specific row in the history table
 */
public void UpdateResourceHistoryRow(CADIncidentResourceHistory activity, int rowIndex)
	{
	// Does nothing when the history table was not built. After redrawing the row, CheckIfValid
	// runs.
	if ( HistoryTable != null )
		{
		HistoryTable.GetTable().UpdateRow(HistoryTable.ConvertToTableData(activity), activity, rowIndex);
		CheckIfValid();
		}
	}

/**
 * update the unit status
 */
private void UpdateResourceStatus(String status)
	{
	// Acts only when a status is given and a resource is selected. It stamps times, may mark the
	// call Assigned and records the owning unit, then saves without the bus. On success it updates
	// the resource, link, tables and history, sends CFSUpdateIncidentResource, runs timers,
	// refreshes the status window and notifies the bus. The buttons are refreshed either way.
	String previousStatusCode = ResourceData.StatusCode;
	boolean isCFSAlwaysClearComments = Settings.GetParameter("CFSAlwaysClearComments", false);
	boolean isCFSUpdateCallOfficer = Settings.GetParameter("CFSUpdateCallOfficer", false);
	if ( status.length() > 0 && ResourceCombo.GetSelectedItem().length() > 0 )
		{
		boolean removedFromCall = false;
		DATE now = new DATE();
		String currentDate = now.toString();
		String currentTime = DATE.GetCurrentTime(true, false);
		String currentTimeDelim = DATE.GetCurrentTime(true, false, true);
		String groupStatusCode = "";
		// The group of the new status is sent with the resource update and tells the receiver
		// which kind of status this is.
		if (v2016A)
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(status, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
		else
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(status, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
		
		MC.Trace("DlgCFSIncident.UpdateResourceStatus groupStatusCode:" + groupStatusCode );
		
		CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
		// Dispatch always stamps the link's dispatch time; the call's dispatch time is stamped
		// only the first time.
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
			if ( ResourceLinkData != null )
				ResourceLinkData.DispatchTime = currentTime;
			if ( !STRUTIL.IsStringSet(CADIncidentData.DispatchTime) )
				CADIncidentData.DispatchTime = currentTime;
			MC.Trace("DlgCFSIncident.UpdateResourceStatus Enroute and Dispatching. CADIncidentData.DispatchTime:" + CADIncidentData.DispatchTime );
			ResourceStatusChanged = true;
			}
		else if ( status.equals("4") )
			{
			if ( ResourceLinkData != null )
				ResourceLinkData.ArrivalTime = currentTime;
			if ( !STRUTIL.IsStringSet(CADIncidentData.ArrivalTime) )
				CADIncidentData.ArrivalTime = currentTime;
			}
		else if ( status.equals("5") )
			{
			if ( ResourceLinkData != null )
				{
				ResourceLinkData.ClearTime = currentTime;
				removedFromCall = true;		
				}
			CADIncidentData.ClearTime = currentTime;
			if ( !ResourceData.StatusCode.equalsIgnoreCase(status) && !ResourceData.StatusCode.equals("1") )
				ResourceStatusChanged = true;
			}				
		else if ( status.equals("1") )
			{
			if ( !previousStatusCode.equals("5") )
				{
				CADIncidentData.ClearTime = currentTime;
				}
			if ( ResourceLinkData != null )
				{
				removedFromCall = true;
				if ( !STRUTIL.IsStringSet(ResourceLinkData.ClearTime) )
					ResourceLinkData.ClearTime = currentTime;
				}
			if ( !ResourceData.StatusCode.equalsIgnoreCase(status) && !ResourceData.StatusCode.equals("5") )
				ResourceStatusChanged = true;
			}
		
		// Dispatch, EnRoute and OnScene set the call to "7", which GetCallStatusDesc names
		// Assigned.
		if ( status.equals("2") || status.equals("3") || status.equals("4") )
			{
			CADIncidentData.StatusCode = "7";
			StatusChangedFlag = true;
			LblCallStatus.setText(GetCallStatusDesc(CADIncidentData.StatusCode));
			BtnRMS.setEnabled(IsRMSNumberUnassigned());
			}
		MC.Trace("DlgCFSIncident.UpdateResourceStatus primaryAgency:" + ResourceData.PrimaryAgency + " primaryFlag:" + PrimaryFlagChkBox.GetValue() + " status:" + status  );
		// A primary unit of the primary agency becomes the call's unit, and the officer chosen in
		// Officer1Combo becomes the call's officer.
		if ( ResourceData.PrimaryAgency.equals("Y") && PrimaryFlagChkBox.GetValue().equals("Y") )
			{//for primary agency list the first unit as the owner of the call
			CADIncidentData.UnitID = ResourceData.ResourceNumber;
			CADIncidentData.OfficerID = STRUTIL.StrToInt(Officer1Combo.GetValue(),0);
			}
		UpdateUpdater();

		// Saved without the bus and with inStatusChange true, so Submit does not write the comment
		// separately; this method records it on the link and the history row.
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
				// The link comment takes the box text when there is any, and also when the unit
				// leaves the call. Clearing a unit with an empty box therefore sets the link
				// comment to "".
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
				CurrentLinkTable.UpdateResource(ResourceLinkData, true);
				CADIncidentData.UpdateCurrentResource(ResourceLinkData);
				}

			CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
			historyData.IncidentID = CADIncidentData.GetCIDID();
			historyData.ResourceID = ResourceData.GetCIDID();
			// A link counts as tied to the incident only with an IncidentID above 0. Otherwise the
			// history row gets -1 and an empty primary flag.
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
			
			HistoryTable.AddHistory(historyData, true);
			// The history row is added to both the visible table and the incident's in-memory
			// list, which IsFirstResource reads.
			CADIncidentData.GetResourceHistoryList().add(historyData);

			boolean dispatchResource = (status.equals("2") || (status.equals("3") && ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y") && !previousStatusCode.equals("2")) );
			boolean updateCADIncident = true;
			boolean updateCADResource = true;
			
			StringBuffer parameters = new StringBuffer();
			// The command is one string of "~"-separated fields; the receiver reads them by
			// position, so the order must not change. Booleans are appended as "true" or "false".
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
			// Tells the receiver whether the status differs from the one the resource had before
			// this call.
			parameters.append("~" + (!historyData.StatusCode.equals(previousStatusCode)) );
			parameters.append("~" + groupStatusCode );
			parameters.append("~" + ResourceData.TimerActiveFlag );
			parameters.append("~" + LocationData.CrossStreetName );
			parameters.append("~" + isCFSUpdateCallOfficer );
			String results = dmm.SendCFSCommand("CFSUpdateIncidentResource~" + parameters.toString());
			MC.Trace("DlgCFSIncident.UpdateResourceStatus result after CFSUpdateIncidentResource:" + results );
			
			// A new link learns its id from the reply, taken from the text between
			// "ResourceLinkID:" (15 characters) and "</RESULT>". "...ResourceLinkID:482</RESULT>"
			// gives 482. A reply that cannot be parsed leaves the id unset.
			if ( ResourceLinkData != null && ResourceLinkData.GetCIDID() < 1 )
				{
				int resourceLinkID = -1;
				int linkIDPos = results.indexOf("ResourceLinkID:");
				int linkIDEnd = results.indexOf("</RESULT>");
				if ( linkIDPos != -1 && linkIDEnd != -1 )
					{
					resourceLinkID = STRUTIL.StrToInt(results.substring(linkIDPos+15,linkIDEnd), -1);
					MC.Trace("DlgCFSIncident.UpdateResourceStatus resourceLinkID:" + resourceLinkID );
					}
				if ( resourceLinkID > 0 )
					ResourceLinkData.SetCIDID(resourceLinkID);
				}

			// CFSAlwaysClearComments empties the box. Otherwise the text is remembered so
			// WriteResourceComment does not record it again as a separate comment.
			if ( isCFSAlwaysClearComments )
				CommentsText.setText("");
			else
				SavedComments = CommentsText.getText();
			// The same reload as in Submit_CADResource, so the combo entries show the new status.
			XMLATTRIBUTE[] resources = TimsController.GetCFSResourceList(true);
			if ( resources != null && resources.length > 0 )
				{
				ReloadingResourceCombo = true;
				String item = ResourceCombo.GetSelectedItem();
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

			// TimerActiveFlag "Y" maps to timer state "T" and "E" to "E"; anything else means no
			// timer.
			String timerState = "";
			if ( ResourceData.TimerActiveFlag.equalsIgnoreCase("Y") )
				timerState = "T";
			else if ( ResourceData.TimerActiveFlag.equalsIgnoreCase("E") )
				timerState = "E";
			// Timers run only with a positive CFSTimerFrequency. OnScene starts one when the call
			// type gives minutes for the resource type, using the getter for types "1" to "4". Any
			// other status stops the timer and, for an "E" state, clears the status window alert.
			if ( CFSTimerFrequency > 0 )
				{
				if ( status.equals("4") )
					{
					String item = TypeCombo.GetValue();
					String expireMsg = "";
					String alarmFile = TypeCombo.GetAlarm(item);
					int timerMinutes = 0;
					MC.Trace("DlgCFSIncident.UpdateResourceStatus trigger timer. resource type:" + ResourceData.ResourceType + " item:" + item );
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
					if ( timerState.equals("E") && statusWindow != null )
						statusWindow.ClearAlertMsg(ResourceData.ResourceNumber, ResourceData.Agency, "");
					parameters = new StringBuffer();
					parameters.append(Operator.ORI + "~" + ResourceData.ResourceNumber + "~" + ResourceData.Agency );
					parameters.append("~" + Operator.PersonnelID);
					parameters.append("~Stop"); //command
					results = dmm.SendCFSCommand("CFSUnitTimerSet~" + parameters.toString());
					timerState = "";
					}
				// Broadcast after any timer change so that clients without auto-refresh reload
				// their browse windows.
				dmm.SendCFSCommand("CFSRefreshNeeded~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID );
				}
			
			// The status window row shows the unit, officer, time, status and comment. Call
			// number, type and address are added only for statuses other than "1" and "5".
			if ( statusWindow != null )
				{
				StringBuffer address = new StringBuffer();
				if ( LocationData != null )
					{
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
				statusWindow.UpdateRow(prop ,isRemove, true);
				}
			
			// The bus is notified last so it sees every change above. Selecting the resource again
			// reloads it and recalculates the buttons.
			SubmitCADIncidentToMB(dmm, IncidentID);
			SetResourceComboValue(ResourceData.ResourceNumber);
			}
		SetResourceButtonState();
		}
	}

	// ----------------------------------------
	private void UpdateResourceStatus_Preempt()
	{
		// Frees the selected resource from another call. Resource and preempted link are set to
		// "1" with the current time and officers and stored through Submit_CADResource. A history
		// row is written against the other incident, the unit details and status window are
		// updated without call information, and the bus is notified for the other incident.
		// Assigning the unit to this call is left to the normal buttons.
		MC.Trace("DlgCFSIncident.UpdateResourceStatus_Preempt");

	    DATE now = new DATE();
	    
	    String currentDate = now.toString();
	    String currentTime = DATE.GetCurrentTime(true, false);
	    
		DataModelManagerI dmm = TimsController.GetDataModelManager();

	    ResourceData.StatusCode = "1";
	    ResourceData.Officer1ID = STRUTIL.StrToInt(Officer1Combo.GetValue(), 0);
	    ResourceData.Officer2ID = STRUTIL.StrToInt(Officer2Combo.GetValue(), 0);

	    //update the preempted resource link with the new status
	    PreemptResourceLinkData.StatusCode = "1";
	    PreemptResourceLinkData.StatusDate = currentDate;
	    PreemptResourceLinkData.StatusTime = currentTime;
	    PreemptResourceLinkData.Officer1ID = ResourceData.Officer1ID;
	    PreemptResourceLinkData.Officer2ID = ResourceData.Officer2ID;
		
	    // If storing the resource or the link fails, nothing else is written or sent.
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
		historyData.Comments = CommentsText.getText().trim();

		dmm.AddItemToTIMSIfNeeded(historyData, "Adding CADIncidentResourceHistory");		
		
		//update the updater table after
		UpdateUpdater();

		StringBuffer parameters = new StringBuffer();
		parameters.append(ResourceData.ResourceNumber + "~");
		parameters.append(ResourceData.Agency + "~");
		parameters.append(GetUnitStatusDesc(ResourceData.StatusCode) + "~");
		// The incident-number field is left empty, so the unit detail update carries no call
		// number for the freed unit.
		parameters.append("~");
		parameters.append(CADIncidentData.StatusCode + "~");
		parameters.append(CADIncidentData.Priority + "~");
		parameters.append(CADIncidentData.IncidentType + "~");
		parameters.append(historyData.Comments);
		dmm.SendCFSCommand("CFSUpdateUnitDetails~" + parameters.toString());
		
		//update the CFSResourceStatus table with new resource info
		CFSResourceStatus statusWindow = TimsController.GetCFSResourceStatusWindow();
		if (statusWindow != null) {
			
			String timerState = "";
			if (ResourceData.TimerActiveFlag != null && ResourceData.TimerActiveFlag.equalsIgnoreCase("Y")) {
				timerState = "T";
			}
			
			StringBuffer address = new StringBuffer();
			address.append(LocationData.StreetNumber);
			if (LocationData.StreetName != null && LocationData.StreetName.length() > 0) {
				address.append(" " + LocationData.StreetName);
			}
			if (LocationData.Apartment != null && LocationData.Apartment.length() > 0) {
				address.append( " " + LocationData.Apartment);
			}
			if (LocationData.City != null && LocationData.City.length() > 0) {
				address.append("," + LocationData.City);
			}
			
			boolean isRemove = false;
	    	XMLPROPERTY prop = new XMLPROPERTY("UnitElement",MC);
	    	prop.SetParameter("Unit", ResourceData.ResourceNumber);
	    	prop.SetParameter("ID", ResourceData.GetCIDID());
	    	prop.SetParameter("Show", true);
	    	prop.SetPropertyValue("Group", ResourceData.Agency);
	    	prop.SetPropertyValue("Name", Officer1Combo.GetSelectedItem());
	    	// The time field is left empty for a unit freed by preemption.
	    	prop.SetPropertyValue("Time", "");
	    	prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(ResourceData.StatusCode));
	    	prop.SetPropertyValue("District", ResourceData.District);
	    	prop.SetPropertyValue("ResourceID", ResourceData.GetCIDID());
	    	prop.SetPropertyValue("Officer1ID", ResourceData.Officer1ID);
	    	prop.SetPropertyValue("Officer2ID", ResourceData.Officer2ID);
	    	prop.SetPropertyValue("Timer", timerState);
	    	statusWindow.UpdateRow(prop,isRemove, true);    	
		}

		LblCurrentCall.setText("");
		// With ResourceData now "1", SetResourceButtonState enables Dispatch again for this call.
		SetResourceButtonState();

		// Send the incident update to the MB
		dmm.SendCFSCommand("CFSUpdateIncidentToMB~" + PreemptResourceLinkData.IncidentID);

		//send message that will cause clients without auto-refresh to refresh browse windows
		if (CFSTimerFrequency > 0) dmm.SendCFSCommand("CFSRefreshNeeded~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID);
	}

	private boolean VictimAddressFieldsChanged()
	{
		boolean changed;
		changed =  TIMSUITools.ControlValuesDifferentFromBDO(OrigVictimAddressData, GetSmartControlsByUpdater(VictimAddrUpdaterName), UpdaterPrefix(VictimAddrUpdaterName), MC);
		MC.Trace("VictimAddressFieldsChanged:" + changed);
		return changed;
	}
	
	private boolean VictimFieldsChanged()
	{
		boolean changed = false;
		
		if (OrigVictimData.LastName == null) OrigVictimData.LastName = "";
		if (OrigVictimData.FirstName == null) OrigVictimData.FirstName = "";
		if (OrigVictimData.MiddleName == null) OrigVictimData.MiddleName = "";
		if (OrigVictimData.Suffix == null) OrigVictimData.Suffix = "";
		if (OrigVictimData.ContactNumber == null) OrigVictimData.ContactNumber = "";
		if (OrigVictimData.DOB == null) OrigVictimData.DOB = "";
		if (OrigVictimData.Race == null) OrigVictimData.Race = "";
		if (OrigVictimData.Sex == null) OrigVictimData.Sex = "";
		
		DATE wDate = new DATE(OrigVictimData.DOB);
		String origDOB = wDate.toString(false);
		if (origDOB.equals("00/00/0")) origDOB = "";
		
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

	
	/**
	 * Writes a comment only when the text is non-empty, differs from SavedComments and both
	 * resource objects exist. It can update officers, stores the comment on the link, adds a
	 * history row with the link's current status, sends unit details, may start a timer and
	 * updates the status window.
	 */
	private void WriteResourceComment()
	{
		MC.Trace("DlgCFSIncident.WriteResourceComment");
		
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
			// With CFSUpdateCallOfficer on, the combo officers replace those on the resource and
			// the link, and a stored resource is updated right away.
			if (isCFSUpdateCallOfficer) {
				
				//update the local copies as well
				ResourceData.Officer1ID = officer1ID;
				ResourceData.Officer2ID = officer2ID;
				ResourceLinkData.Officer1ID = officer1ID;
			    ResourceLinkData.Officer2ID = officer2ID;
				
				if (ResourceData.IsInCID()) {
					dmm.UpdateDataObject(ResourceData, "Update officer from comments");
				}
			} 		
				
			CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
		
			historyData.IncidentID = CADIncidentData.GetCIDID();
			historyData.IncidentResourceID = ResourceLinkData.GetCIDID();
			historyData.ResourceID = ResourceLinkData.ResourceID;
			historyData.PrimaryFlag = ResourceLinkData.PrimaryFlag;
			historyData.StatusCode = ResourceLinkData.StatusCode;
			historyData.StatusDate = currentDate;
			historyData.StatusTime = currentTime;
			historyData.Officer1ID = ResourceData.Officer1ID;
			historyData.Officer2ID = ResourceData.Officer2ID;
			historyData.ResourceNumber = ResourceData.ResourceNumber;
			historyData.Agency = ResourceData.Agency;				
			historyData.District = ResourceData.District;
			historyData.Comments = CommentsText.getText().trim();

			// A link not yet in the CID keeps the comment only in memory until it is stored.
			ResourceLinkData.Comments = CommentsText.getText().trim();
			if (ResourceLinkData.IsInCID()) {
				dmm.UpdateDataObject(ResourceLinkData, "Update comments");		    	
			}
	
			//add CADIncidentResourceHistory
			int id = dmm.AddItemToTIMSIfNeeded(historyData, "Adding CADIncidentResourceHistory");
			// The history row is shown and added to the in-memory list only when it was stored
			// with a positive id.
			if (id > 0) {
				HistoryTable.AddHistory(historyData, true);
				CADIncidentData.GetResourceHistoryList().add(historyData);
			}
			
			// The box is cleared once the comment is recorded, which also disables Comment through
			// the document listener.
			CommentsText.setText(""); 

			//update the updater table after
			UpdateUpdater();
			
			// Send an update command
			StringBuffer parameters = new StringBuffer();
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
						String expireMsg = "";		//we do not use
						String alarmFile = TypeCombo.GetAlarm(item);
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

							StringBuffer parameters2 = new StringBuffer();
							parameters2.append(Operator.ORI + "~" + ResourceData.ResourceNumber + "~" + ResourceData.Agency);
							parameters2.append("~" + Operator.PersonnelID);
							parameters2.append("~Start");
							parameters2.append("~" + expireMsg);
							parameters2.append("~" + timerMinutes);
							parameters2.append("~" + alarmFile);

							dmm.SendCFSCommand("CFSUnitTimerSet~" + parameters2.toString());
							
							timerState = "T";	//reset this so statuswindow is right
						}
					}
					
				}				

				//add the address of call to the window!
				Address locationData = CADIncidentData.GetLocation();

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

				boolean isRemove = false;
				XMLPROPERTY prop = new XMLPROPERTY("UnitElement", MC);
				prop.SetParameter("Unit", historyData.ResourceNumber);
				prop.SetParameter("ID", historyData.ResourceID);
				prop.SetParameter("Show", true);
				prop.SetPropertyValue("Group", historyData.Agency);
				prop.SetPropertyValue("Name", Officer1Combo.GetSelectedItem());
				prop.SetPropertyValue("Time", FormatTimeStr(historyData.StatusTime));
				prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(historyData.StatusCode));
				prop.SetPropertyValue("Precinct", historyData.District);
				prop.SetPropertyValue("ResourceID", historyData.ResourceID);
				prop.SetPropertyValue("Officer1ID", historyData.Officer1ID);
				prop.SetPropertyValue("Officer2ID", historyData.Officer2ID);
				prop.SetPropertyValue("cSpecialComment", historyData.Comments);
				prop.SetPropertyValue("Timer", timerState);
				
				//get groupStatusCode to determine if we show call info or not
				String groupStatusCode = "";
				if (v2016A) {
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				}
				else {
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
				}											
	
				// If the group lookup returns null, the raw status code stands in for the group.
				if (groupStatusCode==null && historyData.StatusCode!=null) groupStatusCode=historyData.StatusCode; //if the group lookup fails, fall back to the status code
										
				if (groupStatusCode!=null && !groupStatusCode.equals("1")) {
					prop.SetPropertyValue("DispCode", CADIncidentData.IncidentType);
					prop.SetPropertyValue("cIncidentNumber", CADIncidentData.IncidentNumber);
					prop.SetPropertyValue("DispAddress", address.toString());
				}

				statusWindow.UpdateRow(prop, isRemove, true);
			}
						
			//send message that will cause clients without auto-refresh to refresh browse windows
			if (CFSTimerFrequency > 0) dmm.SendCFSCommand("CFSRefreshNeeded~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID);	
		}
	}	

// Inner listener classes for location printing, address search, incident printing
// and resource selection.

private class LocationPrintButtonListener implements ActionListener, THREADI{
/**
 * The button is disabled while the report runs and enabled again afterwards, even when an
 * exception occurs.
 */
JButton Btn;
public LocationPrintButtonListener(JButton btn){
    Btn=btn;
    }
@Override
public void actionPerformed(ActionEvent e) {
    THREAD.StartThread(this,"Print Address Activity",MC);
}//end actionPerformed
/**
 * Runs off the event thread so building the report does not block the dialog. It gets the report
 * parameters for the location's address number and runs the report on the CID with v2016A choosing
 * the RunReport form. It opens the resulting file and waits one second. No report runs when the
 * parameter string is null.
 */
public void RunInThread(int function,Object data){
    Btn.setEnabled(false);
    try{//!!this print runs a report from the CID server
        //  and then opens the report file
        //  make sure not to lock up the cfs entry dialog
        TIMSControllerI tims=ClientController.GetTIMSController();
        int addressNumber=LocationData.AddressNumber;
        String transmitString=PrintAddressActivityDlg.GetTransmitString(ClientController,WinMgr,addressNumber,MC);
        if(transmitString!=null){
            //build the report by
            //  calling the CID
            CIDDBClient cid=tims.GetCIDClient();
            DIRCMDSII dir=tims.GetTIMSDataDir().GetSubDir("reports");
            String localFile=null;
            if(v2016A){localFile=cid.RunReport(transmitString,dir,"");}
            else{localFile=cid.RunReport(transmitString,dir);}
            if(localFile!=null){
                    BASUTIL.StartFile(localFile,dir.GetDirPath(),MC);
                    BASUTIL.SleepFor(1000L);
                    }
            } // end if transmit string not null
        }//end try
    catch(Exception e){
        MC.TraceError("DlgCFSIncident.LocationPrintButtonListener: ",e);
        }//end catch
    Btn.setEnabled(true);
    }//end RunInThread
}//end class LocationPrintButtonListener

/**
 * Receives the result of the address search started by LocationSearch; a canceled search changes
 * nothing.
 */
private class SearchDialogListener implements DialogListenerI {
public void DialogCanceled(DataObjectDlgI dlg) {
    }//end DialogCanceled()
public void DialogSubmitted(DataObjectDlgI dlg) {
	// The chosen address fills the location controls. Type "I" is set as an intersection rather
	// than a street name. All its fields are then copied into LocationData, so stored values such
	// as the address number come along as well.
	if(dlg.GetDataObject() instanceof Address){
		Address searchAddr=(Address)dlg.GetDataObject();
		LocationStreetNumber.setText(searchAddr.StreetNumber);
		StreetController.SetAddressType(searchAddr.TypeCode);
		StreetController.SetCity(searchAddr.City);
		if(searchAddr.TypeCode.equalsIgnoreCase("I")){
		    StreetController.SetIntersection(searchAddr.StreetName);
		    }
		else{
		    StreetController.SetStreetName(searchAddr.StreetName,searchAddr.City);
		    }
		LocationApartment.setText(searchAddr.Apartment);
		LocationState.setText(searchAddr.StateCode);  
		LocationCommonName.setText(searchAddr.CommonName); 
		LocationCrossStreetName.setText(searchAddr.CrossStreetName);
		REFLECTOOLS.CopyFields(searchAddr,LocationData,false,MC);
		MC.Trace("DlgCFSIncident.SearchDialogListener.DialogSubmitted");
		}
    }//end DialogSubmitted()
}//end SearchDialogListener class

private class PrintButtonListener implements ActionListener, THREADI{
/**
 * Same pattern as LocationPrintButtonListener, but prints the call detail report for
 * CADIncidentData.IncidentID.
 */
JButton Btn;
public PrintButtonListener(JButton btn){
    Btn=btn;
    }
@Override
public void actionPerformed(ActionEvent e) {
    THREAD.StartThread(this,"Print Person",MC);
}//end actionPerformed
/**
 * Report errors are traced rather than shown, and the button is enabled again in every case.
 */
public void RunInThread(int function,Object data){
    Btn.setEnabled(false);
    try{//!!this print runs a report from the CID server
        //  and then opens the report file
        //  make sure not to lock up the cfs entry dialog
        TIMSControllerI tims=ClientController.GetTIMSController();
        int incidentID=CADIncidentData.IncidentID;
        String transmitString=PrintCFSCallDetailDlg.GetTransmitString(ClientController,WinMgr,incidentID,MC);
        if(transmitString!=null){
            //build the report by
            //  calling the CID
            CIDDBClient cid=tims.GetCIDClient();
            DIRCMDSII dir=tims.GetTIMSDataDir().GetSubDir("reports");
            String localFile=null;
            if(v2016A){localFile=cid.RunReport(transmitString,dir,"");}
            else{localFile=cid.RunReport(transmitString,dir);}
            if(localFile!=null){
                    BASUTIL.StartFile(localFile,dir.GetDirPath(),MC);
                    BASUTIL.SleepFor(1000L);
                    }
            } // end if transmit string not null
        }//end try
    catch(Exception e){
        MC.TraceError("DlgCFSIncident.PrintButtonListener: ",e);
        }//end catch
    Btn.setEnabled(true);
    }//end RunInThread
}//end class PrintButtonListener


	/**
	 * Strips the parenthesized suffix from the selected entry, so "E5 (x)" becomes "E5", then
	 * loads that resource and highlights its row in the current-resource table. Events are ignored
	 * while ReloadingResourceCombo is set, and DESELECTED events are ignored always.
	 */
	private class ResourceItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            MC.Trace("DlgCFSIncident. ResourceCombo state change:" + e.getStateChange());
            if (!ReloadingResourceCombo)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // strip off info in parenthesis
                    String item = ResourceCombo.GetSelectedItem();
                    int pos = item.indexOf("(");
                    if (pos != -1)
                        item = item.substring(0, pos).trim();
                    MC.Trace("DlgCFSIncident.  Selected item:" + item);
                    HandleSelectedResourceItem(item);
                    SelectCurrentResource(item);
                }
            }
        }
    }

}
