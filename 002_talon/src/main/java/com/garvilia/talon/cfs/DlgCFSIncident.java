package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.data.AddressSubmitHandler;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.CFSResourceListenerI;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.StreetNameControlManager;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJSplitTime;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Dialog for viewing and editing one CFS call. It covers the header, notes, call type, location,
 * involved people, resources and action buttons.
 */
public class DlgCFSIncident extends BaseDialog {
	
	/**
	 * Chooses between combo boxes mapped per agency ORI and combo boxes loaded from fixed .txt
	 * lists. The same switch also picks the call type and dispatcher lookups.
	 */
	private boolean v2016A	= true;
	private static final int Version = 1;
	private static final String Description = "View/Edit DlgCFSIncident";
	private static final String TITLE = "CFS Call";

	private static final String PARA_START = "<p style=\"margin-top: 0\">";
	private static final String PARA_STOP = "</p>";
	
	private int IncidentID = -1;

	private int CFSTimerFrequency = 30;
	
	private CADIncident CADIncidentData;
	private CADIncident OrigCADIncidentData = new CADIncident();
	
	private Address LocationData;
	private Address OrigLocationData = new Address();

	private CADIncidentNarrative NarrativeData;
	private CADIncidentNarrative OrigNarrativeData = new CADIncidentNarrative();
	
	private CADIncidentPerson CallerData;
	private CADIncidentPerson OrigCallerData = new CADIncidentPerson();
	
	private Address CallerAddressData;
	private Address OrigCallerAddressData = new Address();
	
	private CADIncidentPerson VictimData;
	private CADIncidentPerson OrigVictimData = new CADIncidentPerson();
	
	private Address VictimAddressData;
	private Address OrigVictimAddressData = new Address();
	
	private CADResource ResourceData = new CADResource();
	private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink();
	
	private CADIncidentResourceLink PreemptResourceLinkData;
	
	private AddressSubmitHandler AddressHandler;
	private String LocationUpdaterName       = null;
  	private String NarrativeUpdaterName      = null;
	private String CallerUpdaterName         = null;
	private String CallerAddrUpdaterName     = null;
	private String VictimUpdaterName         = null;
	private String VictimAddrUpdaterName     = null;
	private String ResourceUpdaterName     	 = null;
	private String ResourceLinkUpdaterName   = null;
	
	private String SavedComments = "";
	
  	private SCJCHECKBOX PrimaryFlagChkBox;
  	private SCJCHECKBOX InProgressChkBox;
  	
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
	
	private SCJSplitDate CallDate = null;
	private SCJSplitTime CallTime = null;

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
	
	private StreetNameControlManager StreetController;

	private String InitialStreetName = "";
	private String InitialCity = "";
	
	private DlgCFSIncident WinMgr;
	
	private JLabel LblCurrentCall;
	private JLabel LblCallStatus;
	private JLabel LblRMSNumber;
	
	private JComponent CallerFirstComponent;
	private JComponent VictimFirstComponent;
	
	private CFSResourceActivityTable HistoryTable;
	private CFSResourceCurrentTable CurrentLinkTable;
	private CFSIncidentPersonTable PersonLinkTable;
	
	private CFSResourceListenerI ResourceListener;

	private boolean StatusChangedFlag = false;
	private boolean NewCall = false;
	private boolean ReloadingResourceCombo = false;
	private boolean InvolvementsCalled = false;
	private boolean ResourcesCalled = false;
	private boolean ResourceStatusChanged = false;
	
	private boolean CanEditCFSResourceHistory = false;
	
	private String[] SectionOrder;

	DIRCMDSII DictionaryDir;
	private TIMSSettings Settings;
	
	public DlgCFSIncident() {
		super(TITLE, Description, Version);
		// The base dialog is told not to center this window.
		this.CenterWindow = false;
		WinMgr = this;
	}
	
	/**
	 * Builds the call number, date, time, status and dispatcher row. CADIncidentData and its
	 * StatusCode must not be null, because both are read without a check.
	 */
	private void AddHeader(JCONTAINER container) {

		container.AddLabel("Call Received:");
		// With history-edit permission, call date and time become editable split controls named
		// "CallDate" and "CallTime". Without it they are fixed labels taken from the incident.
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
			String callTime = this.FormatTimeStr(this.CADIncidentData.CallTime);
			container.AddLabel(callTime);
			container.AddLabel("      ");
		}
		
		container.AddLabel("Call Number:");
		this.CallNumberField = new SCJTEXTFIELD("IncidentNumber", null, 12, 20, 4);
		container.add(this.CallNumberField);
		
		boolean autoGenerateCallNumber = true;
		
		// The call number is generated rather than typed, so the field is disabled. The label
		// below explains that no number exists yet.
		if (autoGenerateCallNumber){
			this.CallNumberField.setEnabled(false);
		}
		
		// If call number is auto-generated, notify the user that the call number is not yet assigned as yet and the call was not put in the CID.
		if (autoGenerateCallNumber && !this.CADIncidentData.IsInCID()){
			container.AddLabel("(number generated after first action)");
		}
		
		// If the window is being displayed for an existing call, fill in the window title with the call number.
		if(this.CADIncidentData.IncidentNumber != null) {
			setTitle("CFS Call " + this.CADIncidentData.IncidentNumber);
		}
			
		// Now, add the 'right hand' items - call status and dispatcher
		JCONTAINER rightCont = container.AddContainer();
		rightCont.Format(512);
		
		rightCont.AddLabel("      Status:");
		// The label is padded to 40 characters so the status column keeps its width. It is created
		// in both branches but only added to the layout when the status is read-only.
		LblCallStatus = new JLabel(STRUTIL.Pad("", 40, ' ', 2));

		// Only status code "5" gets an editable status combo. Any other code is shown read-only as
		// its description text.
		if(this.CADIncidentData.StatusCode.equals("5")) {
			//Field should be editable: Use ComboBox.
			if(this.v2016A){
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
			// The raw DispatcherID is turned into display text. The mapped path also passes the
			// agency ORI, so the lookup can differ per agency.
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
		this.ControlsContainer.NextLine(10);
		this.ControlsContainer.Format(256);
		this.ControlsContainer.AddLine();
		
		JCONTAINER callButtonContainer 		= this.ControlsContainer.AddContainer();
		
		this.ControlsContainer.Format(33032);
		JCONTAINER buttonContainer 			= this.ControlsContainer.AddContainer();
		
		//Buttons for call data
		this.BtnPrint = callButtonContainer.AddButton("Print");			this.BtnPrint.addActionListener(new PrintButtonListener(BtnPrint));
																		this.BtnPrint.setMnemonic(KeyEvent.VK_P);
		this.BtnSave  = callButtonContainer.AddButton("Save");
		this.BtnCloseCall = callButtonContainer.AddButton("Close Call");
		
		//Separator
		callButtonContainer.AddLabel("      ");
		
		//Button to generate the report number
		this.BtnRMS = callButtonContainer.AddButton("Generate Report #");
		// A report number can be generated only while none is assigned. The label is padded to 70
		// characters so it has room for the number text.
		this.BtnRMS.setEnabled(IsRMSNumberUnassigned());
		this.LblRMSNumber = callButtonContainer.AddLabel(STRUTIL.Pad("", 70, ' ', 2));
		// Both null and empty RMS numbers leave the padded blank label in place.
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

	private void AddCallType(JCONTAINER container) {
		 
		container.AddLabel("Call Type:");
		
		// Call Type code/description.
		if(this.v2016A){
			this.TypeCombo = new SCJCADCallType("IncidentType", this.ClientController, 12, 
					CADIncidentData.GetAgencyORI(), MC);
		} else {
			this.TypeCombo = new SCJCADCallType("IncidentType", this.ClientController, 12, MC);
		}
		
		// The listener only reacts to SELECTED events and then overwrites the priority with the
		// call type's default, replacing any priority already chosen. PriorityCombo is created
		// further down in this method, so a selection event must not fire before that point.
		this.TypeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				MC.Trace("DlgCFSIncident. TypeCombo state change:" + e.getStateChange());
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

		// Without permission to run CFS the dialog drops to Mode 2, the read-only layout. This
		// must happen before any section is built, since the sections check Mode to decide whether
		// to offer edit buttons.
		if (!this.Settings.Permit_RunCFS()){
			this.Mode = 2;
		}
		
		MC.Trace("DlgCFSIncident.AddControls Mode:" + this.Mode);
		this.SourceReport = null;
		
		this.SectionOrder = GetCFSCallSectionOrder();
		
		//args
		this.CanEditCFSResourceHistory = Settings.Permit("CFSResourceHistoryEdit");
		Settings.GetParameter("CFSIncludeCallerDetails", true);
		Settings.GetParameter("CFSIncludeCallerAddress", true);
		Settings.GetParameter("CFSIncludeVictimDetails", true);
		Settings.GetParameter("CFSIncludeVictimAddress", true);
		// Only the resource history setting is kept. It decides whether the resource section
		// includes history.
		boolean includeResourceHistory = Settings.GetParameter("CFSIncludeResourceHistory", true);

		// Header (call number, date, time, status and dispatcher).
		this.AddHeader(container);
		
		// Reset container to add on new 'div'.
		container.NextLine();
		container.Format(512);
		
		//Add any custom sections first
		if(SectionOrder.length > 0){

			// Each matching entry adds its section, so a name listed twice adds that section
			// twice, and names not listed are left out. Unknown names are ignored. "person",
			// "caller" and "victim" all add the same involved people table. The notes field gets
			// focus only when notes is the first entry.
			for(int i = 0; i < SectionOrder.length; i++){

				if(SectionOrder[i].equalsIgnoreCase("notes")){
					this.AddNotes(container);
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
			
		this.AddResourceSection(container, includeResourceHistory);
		
		if (this.Mode == 2){
			this.AddReadonlyButtons(container);
		} else {
			this.AddButtons();
		}

	}


	private void AddInvolvedPersonTable(JCONTAINER container){
		container.AddLabel("Involved People:");
		// In read-only mode (Mode 2) no Add New button is offered.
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
		
		// A double click on a row behaves like activating that row's link in column 0. It also
		// records that involvements were opened.
		this.PersonLinkTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI(){
			public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent event) {
				PersonLinkTable.GetLinkClickListener().LinkActivated(null, event.RowIndex, 0);
				InvolvementsCalled = true;
			}	
		});
	}
	
	private void AddLocation(JCONTAINER container){

		// Every location field name carries this prefix, so both layouts produce the same field
		// names.
		String residencePrefix = UpdaterPrefix(this.LocationUpdaterName);

		// A new street/city manager is created on each call, so controls from any earlier build
		// are no longer linked to it.
		this.StreetController = new StreetNameControlManager(this.ClientController);
		container.Format(512);
		container.AddLabel("Location:");
		
		// The two layouts create the same location fields and differ only in order. In the
		// city-first layout, city and state come first and the Search button starts the street
		// row.
		if (this.IsCFSCallLocationCityFirst()) {

			//Common City field - separated from other fields for slightly wider field
			container.AddLabel("City:");
			
			container.Format(2048);
			this.StreetController.AddCityControl(container, residencePrefix, true);
		
      	  JLabel stateLabel = container.AddLabel("State:");
      	  LocationState     = new SCJTEXTFIELD(residencePrefix + "StateCode", null, 2, 2, 4);
      	  container.Add(LocationState);
      	  // State is shown but disabled, so the user cannot edit it here.
      	  stateLabel.setEnabled(false);
      	  LocationState.setEnabled(false);
      	  
      	// The City/Twp selector appears only when CFSSelectCityTwp is on and CFSGenerateTIMSCounty
      	// is not blank after trimming. The same rule applies in both layouts.
      	if(Settings.GetParameter("CFSSelectCityTwp", false) &&
  			Settings.GetParameter("CFSGenerateTIMSCounty", "").trim().length() > 0){

      		if(v2016A){
      			CityCombo = 
  		    		CreateComboBox(null, "City_Township", null, 15, true);
      			PopulateCities(Settings.GetParameter("CFSGenerateTIMSCounty", "").trim());
      			container.add(CityCombo);
              				
      		} else {

      			// The file name is built from the trimmed county setting. For example, a setting
      			// of " 07 " gives "citytwpcode07.txt". This combo is local and is not kept in
      			// CityCombo.
      			String twpFilename = "citytwpcode" + Settings.GetParameter("CFSGenerateTIMSCounty", "").trim() + ".txt";
      			container.AddLabel("City/Twp:");
      			ComboBox twpCombo = CreateComboBox(twpFilename, "City_Township", null, 15, true);
      				
      			container.add(twpCombo);

      		}
      	}
      	  
      	container.NextLine();
      	container.Format(4096);
      	
		BtnLocation     		= container.AddButton("Search");
	    
		container.AddLabel("Street #:");
		LocationStreetNumber 	= TIMSUITools.WalkerHack_GetStreetNumberField(residencePrefix + "StreetNumber", this.Operator);
		container.Add(LocationStreetNumber);
		
		container.AddLabel("Street Name: ");
		this.StreetController.AddStreetNameControl(container, residencePrefix);
		
		container.NextLine();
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
	      	  
	      	// Same City/Twp rule as the city-first layout. Only the mapped branch keeps its combo
	      	// in CityCombo and fills it through PopulateCities.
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

}
