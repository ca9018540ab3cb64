/*
 * Drives a dialog for entering a traffic-stop call for service on behalf of one unit, the resource
 * handed in through SetResourceData. DlgDataSet loads the incident, fetching details when needed.
 * It fills defaults on a new record and snapshots the location and narrative. AddUpdaters then
 * binds each data object to a named updater, and AddControls builds the form, using those names as
 * control prefixes. Each save goes through Submit. It writes the incident first, then the location
 * and narrative only when they differ from their snapshots. On the first successful save it frees
 * the unit from any earlier incident and marks it on scene. That last step sends tilde-delimited
 * CFS commands and refreshes the resource status window.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.data.AddressSubmitHandler;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.BaseSearchDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.DialogListenerI;
import com.garvilia.talon.tims.ui.StreetNameControlManager;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJSplitTime;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Hooks of BaseDialog fill this class. AddUpdaters reads LocationData and NarrativeData, which
 * SetLocation and SetNotes assign from DlgDataSet. AddControls prefixes control names with the
 * updater names that AddUpdaters stores. So the dialog only binds correctly when DlgDataSet runs
 * before AddUpdaters, and AddUpdaters before AddControls.
 */
public class DlgCFSSimpleIncident extends BaseDialog
{
	/**
	 * Nothing in this class reassigns it, so every branch on it takes the form that passes the
	 * agency ORI to lookups and list builders.
	 */
	private boolean v2016A = true;

	private static final int Version = 1;
	private static final String Description = "View/Edit DlgCFSSimpleIncident";
	private static final String TITLE = "CFS Traffic Stop Call";
	private static final String PARA_START = "<p style=\"margin-top: 0\">";
	private static final String PARA_STOP = "</p>";

	private CADIncident 					CADIncidentData;
	/**
	 * Field copy of the incident, taken in DlgDataSet after any defaults have been applied.
	 */
	private CADIncident 					OrigCADIncidentData = new CADIncident();
	private Address 						LocationData;
	/**
	 * Snapshot of the location as loaded. IsChangedLocationFields compares the controls against it
	 * to decide whether Submit writes the address at all.
	 */
	private Address 						OrigLocationData = new Address();
	private CADIncidentNarrative			NarrativeData;
	/**
	 * Snapshot of the narrative as loaded. IsChangedNarrativeFields uses it to decide whether
	 * Submit writes the notes.
	 */
	private CADIncidentNarrative			OrigNarrativeData = new CADIncidentNarrative();
	/**
	 * The unit this call is created for. AddControls reads its number and officer IDs, so
	 * SetResourceData has to be called before the controls are built for the resource row to show
	 * it.
	 */
	private CADResource						ResourceData = new CADResource();
	/**
	 * Link between this incident and the unit. SubmitCADIncident stamps it with the incident ID,
	 * and UpdateResourceStatus fills and sends it. That method also stores the link ID the server
	 * hands back.
	 */
	private CADIncidentResourceLink			ResourceLinkData = new CADIncidentResourceLink();
	/**
	 * The unit's first existing link, kept only when Submit finds it must be released from another
	 * incident. UpdateResourceStatus_Preempt and Submit_CADResource then act on it instead of
	 * ResourceLinkData.
	 */
	private CADIncidentResourceLink			PreemptResourceLinkData;
	private CFSIncidentPersonTable			PersonLinkTable;
	private AddressSubmitHandler			AddressHandler;
	/**
	 * Names returned by AddNewUpdater in AddUpdaters, null until then. They go through
	 * UpdaterPrefix to prefix control names, so each control is tied to the data object of its
	 * updater.
	 */
	private String 							LocationUpdaterName = null;
	private String 							NarrativeUpdaterName = null;
	/**
	 * Officer display names resolved in AddControls. Officer1Name is reused as the Name column of
	 * status-window rows.
	 */
	private String							Officer1Name = "";
	private String							Officer2Name = "";
	private String 							ResourceUpdaterName = null;
	private String 							ResourceLinkUpdaterName = null;

	private SCJCADCallType					TypeCombo;
	private ComboBox						PriorityCombo;
	private ComboBox						CallSourceCombo;
	private ComboBox						CityCombo;

	private JButton							BtnLocation;
	private JButton							BtnAddInvolvement;

	private SCJSplitDate					CallDate=null;
	private SCJSplitTime					CallTime=null;

	private SCJTEXTFIELD					CallNumberField;
	private SCJTEXTFIELD					LocationStreetNumber;
	private SCJTEXTFIELD					LocationApartment;
	private SCJTEXTFIELD					LocationCrossStreetName;
	private SCJTEXTFIELD					LocationCommonName;
	private SCJTEXTFIELD					LocationState;
	private SCJTEXTFIELD					LocationPostalCode;
	private SCJTEXTPANE						NotesField;
	private StreetNameControlManager		StreetController;
	/**
	 * Street and city captured in SetLocation. LoadControls applies them again after the base
	 * class has loaded the controls.
	 */
	private String							InitialStreetName="";
	private String							InitialCity="";
	private JLabel							LblCallStatus;

	private TIMSSettings					Settings;
	/**
	 * Set once the person dialog has been opened, either by Add New or by a double click on the
	 * table.
	 */
	private boolean							InvolvementsCalled=false;
	/**
	 * Guards the one-time unit handling at the end of Submit. Add New saves the incident before
	 * the final submit, so without this flag the unit would be preempted and marked on scene on
	 * every save.
	 */
	private boolean							LinksProcessed=false;
	/**
	 * Incident ID from the last SubmitCADIncident, -1 before the first save. UpdateResourceStatus
	 * passes it to the final CFS command.
	 */
	private int								IncidentID = -1;

	/**
	 * DlgDataSet overwrites this with the user setting, which defaults to 0. Only whether it is
	 * above 0 is used: it turns the unit timer and refresh commands in UpdateResourceStatus on or
	 * off.
	 */
	private int								CFSTimerFrequency = 30;

	private DlgCFSSimpleIncident WinMgr = this;

	DIRCMDSII DictionaryDir;

	/**
	 * Uses the fixed title, description and version, and turns off the base class's window
	 * centring.
	 */
	public DlgCFSSimpleIncident()
	{	super(TITLE, Description, Version);
		CenterWindow = false;
	}

	/**
	 * First row: the call date, the call time run through FormatTimeStr, the call number field and
	 * the dispatcher name. The name is resolved by the data transformer for the incident's agency
	 * ORI.
	 */
	private void AddHeader(JCONTAINER C)
	{
		C.AddLabel("Call Received:");
		C.AddLabel((new DATE(CADIncidentData.CallDate)).toString());
		String callTime = FormatTimeStr(CADIncidentData.CallTime);
		C.AddLabel(callTime);

		C.AddLabel("      ");
		C.AddLabel("Call Number:");
		CallNumberField = new SCJTEXTFIELD("IncidentNumber",null,12,20,4);
		C.add(CallNumberField);
		// Fixed at true, so the field is always disabled. The hint is shown only while the
		// incident is not yet in CID, i.e. before the first save assigns a number.
		boolean autoGenerateCallNumber = true;
		if (autoGenerateCallNumber)
			CallNumberField.setEnabled(false);
		if (autoGenerateCallNumber && !CADIncidentData.IsInCID())	
			C.AddLabel("(number generated after first action)");

		// Existing incidents show their number in the title at once. New ones get it from Save
		// once Submit has stored the incident.
		if(CADIncidentData.IncidentNumber!=null) {
			setTitle(TITLE+" "+CADIncidentData.IncidentNumber);
		}
		C.AddLabel("      Dispatcher:");
		if (v2016A)
			C.AddLabel(TimsController.GetDataTransformer().TransformField("DispatcherID",""+CADIncidentData.DispatcherID,CADIncidentData.GetAgencyORI()));
		else
			C.AddLabel(TimsController.GetDataTransformer().TransformField("DispatcherID",""+CADIncidentData.DispatcherID));
		C.NextLine();

		C.AddLine();
		C.NextLine();
	}

	/**
	 * Builds the bottom strip: a rule, a nested container, and an inner container that receives
	 * the standard dialog buttons.
	 */
	private void AddButtons()
	{
		ControlsContainer.NextLine(10);

		ControlsContainer.Format(256);
		ControlsContainer.AddLine();
		ControlsContainer.AddContainer();
		ControlsContainer.Format(33032);
		JCONTAINER BtnC = ControlsContainer.AddContainer();

		AddStandardButtons(BtnC);
	}

	/**
	 * Row with call type, priority and call source. The priority and source lists come from mapped
	 * lists scoped to the incident's agency ORI.
	 */
	private void AddCallType(JCONTAINER C)
	{
		C.AddLabel("Call Type:");

		if (v2016A)
			TypeCombo = new SCJCADCallType("IncidentType", ClientController,12,CADIncidentData.GetAgencyORI(),MC);
		else
			TypeCombo = new SCJCADCallType("IncidentType", ClientController,12,MC);

		// The listener reads PriorityCombo when the event fires. PriorityCombo is assigned a few
		// lines below, so the listener and combo creation should stay in this order within the
		// method.
		TypeCombo.addItemListener(new ItemListener() {
			  public void itemStateChanged(ItemEvent ie) {
				  MC.Trace("DlgCFSSimpleIncident. TypeCombo state change:"+ie.getStateChange());
				  // Swing sends a DESELECTED event for the old item and a SELECTED event for the
				  // new one. Only the SELECTED event copies the type's default priority into
				  // PriorityCombo, overwriting any priority chosen earlier.
				  if (ie.getStateChange() == ItemEvent.SELECTED) {
					  String item = TypeCombo.GetValue();
					  MC.Trace("TypeCombo item:"+item+" default priority:"+TypeCombo.GetDefaultPriority(item));
					  PriorityCombo.SetValue(TypeCombo.GetDefaultPriority(item));
				  }
			  }
		});
		C.add(TypeCombo);

		C.AddLabel("Priority:");
		if (v2016A)
			PriorityCombo = CreateMappedComboBox("CADIncidentPriority", "Priority", null, 12, true, CADIncidentData.GetAgencyORI());
		else
			PriorityCombo = CreateComboBox("cadincidentpriority.txt", "Priority", null, 12, true);
		C.add(PriorityCombo);

		C.AddLabel("Call Source:");
		if (v2016A)
			CallSourceCombo = CreateMappedComboBox("CADIncidentCallSource", "CallSource", null, 12, true, CADIncidentData.GetAgencyORI());
		else
			CallSourceCombo = CreateComboBox("cadincidentcallsource.txt", "CallSource", null, 12, true);
		C.Add(CallSourceCombo);
		C.NextLine();
		C.AddLine();
	}

	/**
	 * Assembles the form top to bottom: header, notes, call type row, location block,
	 * involved-people table, the unit row with officer names, then the buttons.
	 */
	protected void AddControls(JCONTAINER C)
	{
		MC.Trace("DlgCFSSimpleIncident.AddControls");
		SourceReport = null;
		AddHeader(C);
		C.NextLine();
		AddNotes(C);
		// NotesField is created inside AddNotes, so the focus request has to come after that call.
		NotesField.requestFocus();
		AddCallType(C);
		AddLocation(C);
		AddInvolvedPersonTable(C);
		C.AddLabel("Resource:");
		C.AddLabel(ResourceData.ResourceNumber);
		// Officer IDs are turned into names through the data transformer with the unit's agency
		// ORI.
		if (v2016A)
			Officer1Name = TimsController.GetDataTransformer().TransformField("OfficerID",""+ResourceData.Officer1ID,ResourceData.GetAgencyORI());
		else
			Officer1Name = TimsController.GetDataTransformer().TransformField("OfficerID",""+ResourceData.Officer1ID);
		if (v2016A)
			Officer2Name = TimsController.GetDataTransformer().TransformField("OfficerID",""+ResourceData.Officer2ID,ResourceData.GetAgencyORI());
		else
			Officer2Name = TimsController.GetDataTransformer().TransformField("OfficerID",""+ResourceData.Officer2ID);
		C.AddLabel("Officer 1:");
		C.AddLabel(Officer1Name);
		// The second officer is shown only when the resolved name passes IsStringSet. A
		// one-officer unit gets no Officer2 label.
		if (STRUTIL.IsStringSet(Officer2Name, true)) {
			C.AddLabel("Officer2:");
			C.AddLabel(Officer2Name);
		}
		C.NextLine();

		AddButtons();
	}

	/**
	 * Label plus optional Add New button, then the person table for this incident and its
	 * location. The table is built read-only in view-only mode.
	 */
	private void AddInvolvedPersonTable(JCONTAINER C)
	{
		C.AddLabel("Involved People:");

		// Mode 2 is view-only
		if (Mode != 2) {
			C.Format(2048);
			BtnAddInvolvement = C.AddButton("Add New");
			C.Format(4096);
		}

		C.NextLine();
		// The table gets the current incident and location objects here. BtnAddInvolvement hands
		// them over again after each save, before it opens the person dialog.
		PersonLinkTable = new CFSIncidentPersonTable(CADIncidentData,LocationData,(Mode == 2),TimsController,MC);
		PersonLinkTable.AddToContainer(this, C);
		// A double click opens the row through the table's link listener, using the row index.
		// This is the same path the table uses for its own links.
		PersonLinkTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI() {
			public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent dce) {
				PersonLinkTable.GetLinkClickListener().LinkActivated(null,dce.RowIndex,0);
				InvolvementsCalled = true;
				}
			});
	}

	/**
	 * Location block. Each text field is named with the location updater prefix, so its value maps
	 * onto the matching LocationData field (StreetNumber, Apartment, CrossStreetName, CommonName,
	 * StateCode). Street name and city are managed by StreetNameControlManager.
	 */
	private void AddLocation(JCONTAINER C)
	{
		String uname=UpdaterPrefix(LocationUpdaterName);

		StreetController = new StreetNameControlManager(ClientController);

		C.Format(512);
		C.AddLabel("Location:");

		C.AddLabel("Street #:");
		LocationStreetNumber = TIMSUITools.WalkerHack_GetStreetNumberField(uname+"StreetNumber",Operator);
		C.Add(LocationStreetNumber);

		C.AddLabel("Street Name: ");
		StreetController.AddStreetNameControl(C, uname);

		C.NextLine();
		BtnLocation = C.AddButton("Search");

		C.AddLabel("Apartment:");
		LocationApartment=new SCJTEXTFIELD(uname+"Apartment",null,4,32,4);
		C.Add(LocationApartment);

		C.AddLabel("Cross Street:");
		C.Format(2048);
		LocationCrossStreetName=new SCJTEXTFIELD(uname+"CrossStreetName",null,18,50,4);
		C.add(LocationCrossStreetName);

		C.AddLabel("Common Name:");
		LocationCommonName=new SCJTEXTFIELD(uname+"CommonName",null,18,30,4);
		C.add(LocationCommonName);

		C.NextLine();

		C.Format(4096);
		C.SkipColumns(2);

		C.AddLabel("City:");
		C.Format(2048);
		StreetController.AddCityControl(C, uname, true);
		// Seeds the street/city controls from the loaded location. LoadControls repeats this with
		// the saved initial values after the base load.
		StreetController.SetStreetName(LocationData.StreetName,LocationData.City);

		JLabel lbl=C.AddLabel("State:");
		LocationState=new SCJTEXTFIELD(uname+"StateCode",null,2,2,4);
		C.Add(LocationState);

		// The state field and its label are disabled. Its value changes only through the search
		// dialog listener or the loaded data.
		lbl.setEnabled(false);
		LocationState.setEnabled(false);

		// The City/Township combo appears only when CFSSelectCityTwp is on and
		// CFSGenerateTIMSCounty is non-blank. With county "12", the list path filters the JSON
		// list to that county. The file path instead loads "citytwpcode12.txt".
		if( Settings.GetParameter("CFSSelectCityTwp", false) && Settings.GetParameter("CFSGenerateTIMSCounty","" ).trim().length()>0) {
			if (v2016A) {
				CityCombo = CreateComboBox(null, "City_Township", null, 15, true);

				PopulateCities(Settings.GetParameter("CFSGenerateTIMSCounty","" ).trim());

				C.add(CityCombo);
			} else {
				String filename = "citytwpcode" + Settings.GetParameter("CFSGenerateTIMSCounty","" ).trim() + ".txt";
				C.AddLabel("City/Twp:");
				ComboBox cityCombo = CreateComboBox(filename, "City_Township", null, 15, true);
				C.add(cityCombo);
			}
		}
		C.NextLine();
		C.Format(1024);
		C.AddLine();
	}

	/**
	 * Notes pane named with the narrative updater prefix, so its text maps to the narrative's
	 * CADNarrative field. It uses the ekit dictionary directory that DlgDataSet sets.
	 */
	private void AddNotes(JCONTAINER C) {
		String uname=UpdaterPrefix(NarrativeUpdaterName);
		C.AddLabel("Notes:      ");
		C.Format(2064);
		NotesField = TIMSUITools.CreateNotesPane(uname+"CADNarrative",true,DictionaryDir);
		C.AddInScrollPane(NotesField).setPreferredSize(new Dimension(500,90));
		C.Format(4096);
		C.NextLine();
		C.NextLine();
		C.AddLine();
	}

	/**
	 * The incident itself is the default updater. Location, narrative, resource and resource link
	 * each get a named updater, whose name later serves as the control prefix for that object.
	 */
	protected void AddUpdaters(MultipleUpdaters m)
	{
		MC.Trace("DlgCFSSimpleIncident.AddUpdaters");
		m.SetDefaultUpdater(new SCUpdater(CADIncidentData,MC));
		LocationUpdaterName = AddNewUpdater(LocationData);
		NarrativeUpdaterName = AddNewUpdater(NarrativeData);
		ResourceUpdaterName = AddNewUpdater(ResourceData);
		ResourceLinkUpdaterName = AddNewUpdater(ResourceLinkData);
	}

	/**
	 * Saves before opening the person dialog, so the incident already has its CID ID and number
	 * when a person is linked to it. If the save fails, the dialog is not opened.
	 */
	private void BtnAddInvolvement()
	{
		boolean saveOK=true;
		// True only while the incident has not yet been stored in CID. The flag is then handed to
		// Save.
		boolean sendToMB = (CADIncidentData.IsInCID())?false:true;

		UpdateUpdater();
		saveOK = Save(sendToMB);
		if (saveOK) {
			CADIncidentPerson cadPerson = new CADIncidentPerson();
			// The table gets the incident and location again so the new person dialog sees them as
			// saved.
			PersonLinkTable.SetCADIncidentData(CADIncidentData);
			PersonLinkTable.SetCADIncidentLocationData(LocationData);
			PersonLinkTable.GetLinkClickListener().ShowDialog(cadPerson,true,0);
			InvolvementsCalled = true;
		}
	}

	/**
	 * Asks for confirmation only while the incident is not yet in CID. Once it has been saved,
	 * Cancel closes at once.
	 */
	protected void BtnCancel()
	{
		boolean ok = true;
		if (!CADIncidentData.IsInCID()) {
			ok = com.garvilia.util.BASUTIL
					.ConfirmMessage(
							null,
							"Data not saved.  Are you sure you want to close?",
							"Close");
		}
		if (ok)
			super.BtnCancel();
	}

	/**
	 * Routes the Search and Add New buttons. Other buttons are left to the base class's own
	 * handling.
	 */
	protected void BtnPressed(JButton B)
	{
		if(B==BtnLocation)
			LocationSearch();
		else if (B==BtnAddInvolvement)
			BtnAddInvolvement();
	}

	/**
	 * After the base display has loaded the controls, the call source combo is forced to the
	 * CFSDefaultMDCCallSource setting ("MDC" when unset). This overrides the value SetDefaults
	 * stored.
	 */
	public int Display()
	{
		MC.Trace("DlgCFSSimpleIncident.Display");
		int result = super.Display();
		String defaultMDCCallSource = Settings.GetParameter("CFSDefaultMDCCallSource", "MDC");
		CallSourceCombo.SetValue(defaultMDCCallSource);
		return result;
	}

	/**
	 * Runs when the data object is assigned. It prepares settings and the incident, then location,
	 * the address handler and notes. The order matters: defaults are applied before the snapshot,
	 * and SetLocation runs before the handler is created.
	 */
	protected void DlgDataSet()
	{	MC.Trace("DlgCFSSimpleIncident.DlgDataSet");
		DictionaryDir=TimsController.GetTIMSDataDir().GetSubDir("ekit");
		Settings = TimsController.GetOperator().GetUserSettings();
		// A missing setting gives 0, which turns off the unit timer commands in
		// UpdateResourceStatus.
		CFSTimerFrequency = Settings.GetParameter("CFSTimerFrequency",0);
		CADIncidentData=(CADIncident)DataObject;
		// A summary incident is swapped for the full record. The retrieval returns a new object,
		// so the agency ORI of the summary is saved and put back on it.
		if (CADIncidentData.DetailsNeeded) {
			if (v2016A) {
				String orig = CADIncidentData.GetAgencyORI();
				CADIncidentData = TimsController.RetrieveCADIncidentDetails(CADIncidentData.IncidentNumber,CADIncidentData.GetAgencyORI());
				CADIncidentData.SetAgencyORI(orig);
			}
			else
				CADIncidentData = TimsController.RetrieveCADIncidentDetails(CADIncidentData.IncidentNumber);
		}

		// A record not yet in CID gets the traffic-stop defaults before the snapshot, so those
		// defaults do not count as user edits.
		if (!CADIncidentData.IsInCID())
			SetDefaults();

		REFLECTOOLS.CopyFields(CADIncidentData,OrigCADIncidentData,false,MC);
		SetLocation();
		// The address handler is tied to this incident and is what Submit_Location uses to write
		// the address.
		AddressHandler = new AddressSubmitHandler();
		AddressHandler.SetDataModelManager(TimsController.GetDataModelManager());
		AddressHandler.SetAssociatedCADIncident(CADIncidentData);
		AddressHandler.SetMC(MC);
		SetNotes();
	}

	/**
	 * Adds colons to a six-digit time with none: "143005" becomes "14:30:05". Anything else, such
	 * as "14:30:05" or "1430", is returned unchanged. The argument must not be null, because its
	 * length is read.
	 */
	private String FormatTimeStr(String timeStr)
	{
		String formattedTime = timeStr;
		if (timeStr.length()==6 && timeStr.indexOf(":")==-1)
			formattedTime = timeStr.substring(0,2)+":"+timeStr.substring(2,4)+":"+timeStr.substring(4);
		return formattedTime;
	}

	/**
	 * Maps incident status codes 3 to 7 to their names ("3" is Pending, "7" is Assigned). Any
	 * other code gives an empty string.
	 */
	private String GetCallStatusDesc(String code)
	{
		String desc = "";
		if (code.equals("3"))
			desc = "Pending";
		else if (code.equals("4"))
			desc = "Open";
		else if (code.equals("5"))
			desc = "Closed";
		else if (code.equals("6"))
			desc = "Re-Opened";
		else if (code.equals("7"))
			desc = "Assigned";
		return desc;
	}

	/**
	 * Looks up the display name of a unit status code for the unit's agency. A null result becomes
	 * "" so the value can be concatenated into CFS commands without the text "null".
	 */
	private String GetUnitStatusDesc(String code)
	{
		String desc = "";
		if (v2016A)
			desc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus",code,ResourceData.GetAgencyORI());
		else
			desc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus",code);
		if (desc == null)
			desc = "" ;
		return desc;
	}

	/**
	 * Compares each location control with the snapshot, ignoring case. City and state count only
	 * when the original was non-empty. So filling in a blank city alone, with the original City
	 * "", does not mark the location changed.
	 */
	private boolean IsChangedLocationFields()
	{
		boolean changed = false;
		if ((!LocationStreetNumber.getText().equalsIgnoreCase(OrigLocationData.StreetNumber)) ||
			(!StreetController.GetStreetName().equalsIgnoreCase(OrigLocationData.StreetName)) ||
			(!LocationApartment.getText().equalsIgnoreCase(OrigLocationData.Apartment)) ||
			(!LocationCrossStreetName.getText().equalsIgnoreCase(OrigLocationData.CrossStreetName)) ||
			(!LocationCommonName.getText().equalsIgnoreCase(OrigLocationData.CommonName)) ||
			((!StreetController.GetCity().equalsIgnoreCase(OrigLocationData.City)) && (!OrigLocationData.City.equals(""))) ||
			((!LocationState.getText().equalsIgnoreCase(OrigLocationData.StateCode)) && (!OrigLocationData.StateCode.equals("")))
			 )
			changed = true;
		MC.Trace("DlgCFSSimpleIncident.IsChangedLocationFields:"+changed);
		return changed;
	}

	/**
	 * Compares the narrative-prefixed controls against the narrative snapshot through TIMSUITools.
	 */
	private boolean IsChangedNarrativeFields()
	{
		boolean changed = TIMSUITools.ControlValuesDifferentFromBDO(OrigNarrativeData,GetSmartControlsByUpdater(NarrativeUpdaterName),UpdaterPrefix(NarrativeUpdaterName),MC);
		MC.Trace("DlgCFSSimpleIncident.IsChangedNarrativeFields:"+changed);
		return changed;
	}

	/**
	 * Keyboard shortcuts: Alt+E or Ctrl+L searches the location, Alt+A adds an involvement, Alt+L
	 * focuses the street number, Alt+N the notes, and Alt+T the call type. && binds tighter than
	 * ||, so Ctrl+L and Alt+L reach different branches.
	 */
	public void KeyPressed(int CODE, Component C, KeyEvent E)
	{
		if(CODE==KeyEvent.VK_E && E.isAltDown() || CODE==KeyEvent.VK_L && E.isControlDown())
			LocationSearch();
		else if (CODE == KeyEvent.VK_A && E.isAltDown())
			BtnAddInvolvement();
		else if (CODE == KeyEvent.VK_L && E.isAltDown())
			LocationStreetNumber.requestFocus();
		else if (CODE == KeyEvent.VK_N && E.isAltDown())
			NotesField.requestFocus();
		else if(CODE==KeyEvent.VK_T && E.isAltDown())
			TypeCombo.requestFocus();
	}
	/**
	 * Base loading sets the controls from the data objects. Afterwards the street/city pair is set
	 * again through StreetController, which manages those controls apart from the others.
	 */
	public void LoadControls()
	{
		MC.Trace("DlgCFSSimpleIncident.LoadControls");
		super.LoadControls();
		if (STRUTIL.IsStringSet(InitialStreetName))
			StreetController.SetStreetName(InitialStreetName,InitialCity);
	}
	/**
	 * Opens the address search with a copy of the current location. If any location text is
	 * filled, the search runs at once. SearchDialogListener writes the chosen address back.
	 */
	private void LocationSearch()
	{	MC.Trace("LocationSearch");

		TIMSControllerI tc=ClientController.GetTIMSController();
		int searchFlags=8;
		boolean ConfirmSearchSelection = false;
		// LocationData is read right after UpdateUpdater, so the copy reflects what the updaters
		// hold at this point.
		UpdateUpdater();

// Pass a new address object with the current values rather than the location object itself.
		Address searchAddr = new Address();
		searchAddr.StreetNumber = LocationData.StreetNumber;
		searchAddr.StreetName = LocationData.StreetName;
		searchAddr.Apartment = LocationData.Apartment;
		searchAddr.City = LocationData.City;
		searchAddr.StateCode = LocationData.StateCode;
		searchAddr.PostalCode = LocationData.PostalCode;
		searchAddr.CommonName = LocationData.CommonName;
		searchAddr.CrossStreetName = LocationData.CrossStreetName;

		// The search flags value 8 and the modal flag are passed through unchanged to the TIMS
		// controller's ShowDialog.
		DataObjectDlgI dlg = tc.ShowDialog(searchAddr,null,true,0,searchFlags);
		if (dlg!=null) {
			if(dlg instanceof BaseSearchDialog)
			{	((BaseSearchDialog)dlg).SetConfirmSearchSelection(ConfirmSearchSelection);
			}
			// The search dialog is tied to this window, and its result comes back through
			// SearchDialogListener.
			dlg.SetCloseWithWindow(this);
			dlg.AddListener(new SearchDialogListener());

    		if (STRUTIL.IsStringSet(LocationStreetNumber.getText(), true) || STRUTIL.IsStringSet(StreetController.GetStreetName(), true) ||
    				STRUTIL.IsStringSet(LocationApartment.getText(), true) || STRUTIL.IsStringSet(LocationCrossStreetName.getText(), true) ||
    				STRUTIL.IsStringSet(LocationCommonName.getText(), true))
				((BaseSearchDialog)dlg).Search();
		}
	}
	
	/**
	 * Fills CityCombo from CityTwpCode.json in the lists subdirectory, one JSON object per line.
	 * Only entries for the given county, and for the operator's ORI and state or with those fields
	 * blank, are kept. A blank county disables the combo.
	 */
	private void PopulateCities(String county)
	{
		if (v2016A) {
			CityCombo.removeAllItems();
			if (STRUTIL.IsStringSet(county)) {
				CityCombo.setEnabled(true);
				String listName = "CityTwpCode";
				HashMap<String, HashMap> listList = ClientController.GetTIMSController().GetListMap();
				HashMap ht = listList.get(listName);
				JSONParser parser = new JSONParser();
				String line;

			  	String ori = ClientController.GetTIMSController().GetOperator().ORI;
			   	String state = ClientController.GetTIMSController().GetOperatorState();
			   	TIMSSettings settings = ClientController.GetTIMSController().GetOperator().GetUserSettings();
			   	DIRCMDS programDir = ClientController.GetTalonEngine().GetProgramDir();
			   	DIRCMDS timsDir = (DIRCMDS)programDir.GetSubDir(settings.GetListsSubDirectory() + "/" + "TIMSLists");

				// A " - " entry always comes first. It is the only entry when the list map has no
				// CityTwpCode list or the file cannot be read.
				CityCombo.AddLine(" - ");
				if (ht != null) {
					String sDisplayFields=(String)ht.get("DisplayFields");
					String sPreItem=(String)ht.get("PreItem");
					String items = timsDir.ReadFile(listName +".json", "UpdateTIMSList");
					if (items != null) {
						StringTokenizer lines = new StringTokenizer(items, "\n");
						while (lines.hasMoreTokens()) {
							line = lines.nextToken();
							// Each line is parsed on its own. A bad line is traced and skipped,
							// and the rest are still read.
							try {
								JSONObject jsonobj = (JSONObject)parser.parse(line);
								if (jsonobj != null) {
									HashMap dataMap = new HashMap();
									for (Object key : jsonobj.keySet()) {
										String keyName = (String) key;
										String keyvalue = (String)jsonobj.get(keyName);
										dataMap.put(keyName, keyvalue);
									}
									String item = (String)dataMap.get("CODEVALUE");
									String dspValue = (String)dataMap.get("DESCRIPTION");
									String active_flag = (String)dataMap.get("ACTIVEFLAG");
									String ori_code = STRUTIL.NotNull((String)dataMap.get("ORI"));
									String state_code = STRUTIL.NotNull((String)dataMap.get("STATECODE"));
									// A row with no ACTIVEFLAG is treated as active.
									if (active_flag == null)
										active_flag = "Y";

									// Five-character codes carry the county group in their first two characters
									String t = "";
									// Example: CODEVALUE "12-34" gives t "12" and item "34", since
									// substring(3) skips the character at index 2. Codes of any
									// other length keep t empty and are skipped, because a blank
									// county never reaches this loop.
									if (item.length()==5) {
										t = item.substring(0, 2);
										item = item.substring(3);
									}

									if (!county.equals(t))
										continue;

									// A blank ORI or state code in a row matches every operator.
									// Active rows become visible "code - description" items.
									// Inactive ones go to the alternate list, keyed by code.
									if(ori_code.equals("") || ori_code.equalsIgnoreCase(ori)) {
										if (state_code.equals("") || state_code.equalsIgnoreCase(state)) {
											if (active_flag.equalsIgnoreCase("Y"))
												CityCombo.AddLine(item + " - " + dspValue);
											else
												CityCombo.getAlternateList().put(item, dspValue);
										}
									}
								}
							}
							catch(ParseException e) {
								MC.Trace("DlgIncident.PopulateCities JSON parsing error:"+e);
							}
						}
					}
				}
			}
			else
				CityCombo.setEnabled(false);
		}
	}

	/**
	 * After Submit the number field and title are refreshed from the incident, whether or not the
	 * save succeeded, so a new incident shows its generated number.
	 */
	protected boolean Save(boolean sendToMB)
	{
		boolean saveOK = Submit(sendToMB);
		CallNumberField.setText(CADIncidentData.IncidentNumber);
		setTitle(TITLE+" "+CADIncidentData.IncidentNumber);
		MC.Trace("DlgCFSSimpleIncident.Save IncidentNumber:"+CADIncidentData.IncidentNumber);
		return saveOK;
	}

	/**
	 * Fills a new incident: the current date and time only if no call date is set, then the
	 * traffic-stop type from settings ("Traffic" when unset). Status "3" is Pending in
	 * GetCallStatusDesc. Priority "3", call source "1", the operator as dispatcher, and the county
	 * and city/township settings complete it.
	 */
	private void SetDefaults()
	{
		if (CADIncidentData.CallDate == null || CADIncidentData.CallDate.length() == 0) {
			DATE now = new DATE();
			CADIncidentData.CallDate = now.toString();
			CADIncidentData.CallTime = DATE.GetCurrentTime(true,false);
			CADIncidentData.StatusDate = now.toString();
		}
		CADIncidentData.IncidentType = Settings.GetParameter("CFSTrafficStopCode","Traffic");
		CADIncidentData.StatusCode = "3";
		CADIncidentData.Priority = "3";
		CADIncidentData.InProgressFlag = "";
		CADIncidentData.CallSource = "1";
		CADIncidentData.DispatcherID = Operator.PersonnelID;
		CADIncidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty","" );
		CADIncidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp","" );
	}

	/**
	 * Uses the incident's location, or a new Address seeded with the user's home city and state.
	 * It snapshots it, and re-registers the location updater when a name already exists. Otherwise
	 * AddUpdaters creates it later from this LocationData.
	 */
	private void SetLocation()
	{	MC.Trace("DlgCFSSimpleIncident.SetLocation");
		LocationData=CADIncidentData.GetLocation();
		if(LocationData==null)
		{	LocationData=new Address();
			String homeCity = Settings.GetHomeCity();
			String homeState = Settings.GetHomeState();
			if (STRUTIL.IsStringSet(homeCity))
				LocationData.City = homeCity;
			if (STRUTIL.IsStringSet(homeState))
				LocationData.StateCode = homeState;
		}
		REFLECTOOLS.CopyFields(LocationData,OrigLocationData,false,MC);
		if(STRUTIL.IsStringSet(LocationUpdaterName))
		{	Updater.AddUpdater(LocationUpdaterName,new SCUpdater(LocationData,MC));
		}
		InitialStreetName=LocationData.StreetName;
		InitialCity=LocationData.City;
		MC.Trace("DlgCFSIncident.DlgDataSet InitialStreetName:"+InitialStreetName+" InitialCity:"+InitialCity);
	}

	/**
	 * Uses the incident's narrative, or a new one with SourceNumber "1". It snapshots it and
	 * re-registers the narrative updater when its name has been assigned.
	 */
	private void SetNotes()
	{
		MC.Trace("DlgCFSSimpleIncident.SetNotes");
		NarrativeData=CADIncidentData.GetNarrative();
		if(NarrativeData==null)
		{	NarrativeData=new CADIncidentNarrative();
			NarrativeData.SourceNumber="1";
		}
		REFLECTOOLS.CopyFields(NarrativeData,OrigNarrativeData,false,MC);
		if(STRUTIL.IsStringSet(NarrativeUpdaterName))
		{	Updater.AddUpdater(NarrativeUpdaterName,new SCUpdater(NarrativeData,MC));
		}
	}

	/**
	 * Disables the whole form but re-enables Cancel, so a read-only dialog can still be closed.
	 */
	protected void SetReadOnly()
	{	ControlsContainer.setEnabled(false);
		BtnCancel.setEnabled(true);
	}

	/**
	 * Replaces the unit this call is created for. Must come before the controls are built, since
	 * AddControls reads the unit's number and officers.
	 */
	public void SetResourceData(CADResource resourceData)
	{
		ResourceData = resourceData;
	}

	/**
	 * Creates an empty dialog and hands it to the application window to display. No incident or
	 * resource is set here.
	 */
	public static void ShowDialog(TalonClientController clientController)
	{
		FRMBaseTalonAppForm w = clientController.GetWin();
		DlgCFSSimpleIncident d = new DlgCFSSimpleIncident();
		w.DisplayWindow(d);
	}

	/**
	 * Base-class submit hook. It always takes the path with the send flag set.
	 */
	protected boolean Submit()
	{
		return Submit(true);
	}
	/**
	 * Writes the incident first, because SubmitCADIncident stores the new ID on the narrative and
	 * resource link that are written after it. Any failing step stops the later ones.
	 */
	private boolean Submit(boolean sendToMB)
	{	boolean saveOK=true;
		DataModelManagerI dmm=TimsController.GetDataModelManager();

		// A dispatcher ID below 1 is replaced with the operator's personnel ID.
		if (CADIncidentData.DispatcherID  < 1)
			CADIncidentData.DispatcherID = Operator.PersonnelID;

		// Every save stores the incident as "7", the code GetCallStatusDesc names Assigned.
		CADIncidentData.StatusCode = "7";
		saveOK = SubmitCADIncident(dmm,"Updating CADIncident via dialog.");
		if (saveOK && IsChangedLocationFields())
			saveOK = Submit_Location(dmm);
		if (saveOK && IsChangedNarrativeFields())
			saveOK = Submit_Narrative(dmm,"Updating CADIncidentNarrative via dialog.");

		// Runs once per dialog. It looks only at the unit's first link. If that link is on a
		// different incident, it is preempted, unless both the link's and the unit's status groups
		// are each "1" or "5". Example: link on incident 812, this one 900, link group "2" gives a
		// preempt. Groups "5" and "1" leave it alone.
		if (saveOK && !LinksProcessed) {
			List links = ResourceData.GetIncidentLinks();
			MC.Trace("DlgCFSSimpleincident.HandleSelectedResourceItem links size:"+links.size()+" cidID:"+CADIncidentData.GetCIDID());
			if (links.size()>0) { 
				CADIncidentResourceLink link = (CADIncidentResourceLink)links.get(0);
				String linkGroupStatusCode = "", groupStatusCode = "";
				if (v2016A) {
					linkGroupStatusCode = TIMSDataTools.GetResourceStatusGroup(link.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
				} else {
					linkGroupStatusCode = TIMSDataTools.GetResourceStatusGroup(link.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
					groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
				}
				MC.Trace("DlgCFSSimpleincident.HandleSelectedResourceItem 0: incidentID:"+link.IncidentID+" LastUpdated:"+link.LastUpdated+" linkGroupStatusCode:"+linkGroupStatusCode+" groupStatusCode:"+groupStatusCode);
				if (link.IncidentID != CADIncidentData.GetCIDID() && !((linkGroupStatusCode.equals("1") || linkGroupStatusCode.equals("5")) && (groupStatusCode.equals("1") || groupStatusCode.equals("5")))) {
					PreemptResourceLinkData = link;
					UpdateResourceStatus_Preempt();
				}
			}
			// Whether or not a preempt happened, the unit is then set to "4" on this incident,
			// which stamps times and sends the CFS commands.
			UpdateResourceStatus("4");  //On Scene
			LinksProcessed = true;
		}
		return saveOK;
	}

	/**
	 * Adds or updates the incident through AddCFSIncidentToTIMS. A positive ID means success. The
	 * returned ID is stored on the incident and in IncidentID even when it is not positive. Only a
	 * success pushes it to the narrative and resource link.
	 */
	private boolean SubmitCADIncident(DataModelManagerI dmm,String action)
	{
		MC.Trace("DlgCFSSimpleIncident.SubmitCADIncident");
		boolean saveOK=true;
		int incidentID = dmm.AddCFSIncidentToTIMS(CADIncidentData,action);
		saveOK = (incidentID>0);
		CADIncidentData.SetCIDID(incidentID);
		IncidentID = incidentID;
		if (saveOK)
			UpdateIncidentIDInAssociatedRecords(IncidentID);
		return saveOK;
	}

	/**
	 * Sends "CFSAddIncidentToMB~" plus the ID. The result is true no matter what the command
	 * returns.
	 */
	private boolean SubmitCADIncidentToMB(DataModelManagerI dmm,int incidentID)
	{
		boolean saveOK=true;
		dmm.SendCFSCommand("CFSAddIncidentToMB~"+incidentID);
		return saveOK;
	}

	/**
	 * Updates the unit when it is already in CID and adds it otherwise, then writes either the
	 * preempted link or this dialog's link. In each update branch UpdateDataObject is called
	 * before && is evaluated, so it runs even after a failed resource write, and a failure from
	 * either keeps saveOK false.
	 */
	private boolean Submit_CADResource(DataModelManagerI dmm,String action,boolean submittingPreemptLinkData)
	{
		MC.Trace("DlgCFSSimpleIncident.Submit_CADResource");
		boolean saveOK=true;
		if (ResourceData.IsInCID())
			saveOK = dmm.UpdateDataObject(ResourceData,action) > 0;
		else {
			int id = dmm.AddCFSResourceToTIMS(ResourceData,action);
			saveOK = id > 0;
		}

		if (submittingPreemptLinkData) {
			if (PreemptResourceLinkData.IsInCID()) {
				MC.Trace("DlgCFSSimpleIncident.Submit_CADResource PreemptResourceLinkData is in CID");
				saveOK = dmm.UpdateDataObject(PreemptResourceLinkData,action) > 0 && saveOK;
			} else {
				// A link not yet in CID gets the unit's CID ID before it is added. The add result
				// does not affect saveOK.
				PreemptResourceLinkData.ResourceID = ResourceData.GetCIDID();
				MC.Trace("DlgCFSSimpleIncident.Submit_CADResource PreemptResourceLinkData to be added.  resourceID:"+PreemptResourceLinkData.ResourceID);
				dmm.AddItemToTIMSIfNeeded(PreemptResourceLinkData,"Adding CADIncidentResource");
			}
		} else {
			if (ResourceLinkData.IsInCID()) {
				MC.Trace("DlgCFSSimpleIncident.Submit_CADResource ResourceLinkData is in CID");
				saveOK = dmm.UpdateDataObject(ResourceLinkData,action) > 0 && saveOK;
			} else {
				ResourceLinkData.ResourceID = ResourceData.GetCIDID();
				MC.Trace("DlgCFSSimpleIncident.Submit_CADResource ResourceLinkData to be added.  resourceID:"+ResourceLinkData.ResourceID);
				dmm.AddItemToTIMSIfNeeded(ResourceLinkData,"Adding CADIncidentResource");
			}
		}
		return saveOK;
	}

	/**
	 * Sends the location through the address handler with blank addresses disallowed. saveOK stays
	 * true whatever the handler does.
	 */
	private boolean Submit_Location(DataModelManagerI dmm)
	{
		MC.Trace("DlgCFSSimpleIncident.Submit_Location");
		boolean saveOK=true;
		AddressHandler.SetAllowBlankAddresses(false);
		AddressHandler.SubmitChanges(LocationData);

		return saveOK;
	}

	/**
	 * Stamps CreatedTime with the current time on every write, then updates or adds the narrative.
	 * A new narrative without data is not sent and still counts as success.
	 */
	private boolean Submit_Narrative(DataModelManagerI dmm,String action)
	{
		MC.Trace("DlgCFSSimpleIncident.Submit_Narrative");
		boolean saveOK=true;
		DATE now = new DATE();
		String timeStr = DATE.GetCurrentTime(true,false);
		NarrativeData.CreatedTime = timeStr;
		if (NarrativeData.IsInCID())
			saveOK = (dmm.UpdateDataObject(NarrativeData,action))>0;
		else {
			if (NarrativeData.HasData()) {
				int id = dmm.AddItemToTIMSIfNeeded(NarrativeData,action);
				saveOK = (id>0);
			}
		}
		return saveOK;
	}

	private void UpdateCADIncidentFields(CADIncident incidentData)
	{
		CADIncidentData.DispatchTime = incidentData.DispatchTime;
		CADIncidentData.ArrivalTime = incidentData.ArrivalTime;
		CADIncidentData.ClearTime = incidentData.ClearTime;
		MC.Trace("DlgCFSSimpleIncident.UpdateCADIncidentFields CADIncident DispatchTime:"+CADIncidentData.DispatchTime+" ArrivalTime:"+CADIncidentData.ArrivalTime+" ClearTime:"+CADIncidentData.ClearTime);
	}

	/**
	 * Only a narrative with data takes the incident ID. The resource link always takes it, so the
	 * link sent later in UpdateResourceStatus points at this incident.
	 */
	private void UpdateIncidentIDInAssociatedRecords(int incidentID)
	{
		if (NarrativeData.HasData())
			NarrativeData.IncidentID = incidentID;
		ResourceLinkData.IncidentID = incidentID;
	}

	/**
	 * Applies a unit status code to this incident. It stamps dispatch, arrival and clear times,
	 * copies unit details into the link and history, and sends CFSUpdateIncidentResource. It then
	 * handles the unit timer, refreshes the status window row and sends the incident onward. An
	 * empty code does nothing.
	 */
	private void UpdateResourceStatus(String statusCode)
	{
		if (statusCode.length() > 0) {
			DATE now = new DATE();
			String date = now.toString();
			String time = DATE.GetCurrentTime(true,false);
			String timeWithDelimiters = DATE.GetCurrentTime(true,false,true);
			String primaryFlag = "Y";
			String groupStatusCode = "";
			if (v2016A)
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup(statusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
			else
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup(statusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
			MC.Trace("DlgCFSSimpleIncident.UpdateResourceStatus groupStatusCode:"+groupStatusCode);
			
			CFSResourceStatus statusWin = TimsController.GetCFSResourceStatusWindow();
			// "2" (Dispatched) always stamps the link's dispatch time, but fills the incident's
			// dispatch time only if it is still blank.
			if (statusCode.equals("2")) {  //Dispatched
				if (ResourceLinkData!=null)
					ResourceLinkData.DispatchTime = time;
				if (!STRUTIL.IsStringSet(CADIncidentData.DispatchTime))
					CADIncidentData.DispatchTime = time;
				MC.Trace("DlgCFSSimpleIncident.UpdateResourceStatus Dispatching. CADIncidentData.DispatchTime:"+CADIncidentData.DispatchTime);
			} else if (statusCode.equals("4")) {  // On Scene
				if (ResourceLinkData!=null) {
					if (!STRUTIL.IsStringSet(ResourceLinkData.DispatchTime))
						ResourceLinkData.DispatchTime = time;
					if (!STRUTIL.IsStringSet(CADIncidentData.ArrivalTime))
						ResourceLinkData.ArrivalTime = time;
				}
				if (!STRUTIL.IsStringSet(CADIncidentData.DispatchTime))
					CADIncidentData.DispatchTime = time;
				CADIncidentData.ArrivalTime = time;
				MC.Trace("DlgCFSSimpleIncident.UpdateResourceStatus OnScene. CADIncidentData.ArrivalTime:"+CADIncidentData.ArrivalTime);
			} else if (statusCode.equals("5")) {  // Clearing Call
				if (ResourceLinkData!=null)
					ResourceLinkData.ClearTime = time;
				CADIncidentData.ClearTime = time;
			} else if (statusCode.equals("1")) { // Available
				CADIncidentData.ClearTime = time;
				if (ResourceLinkData!=null && !STRUTIL.IsStringSet(ResourceLinkData.ClearTime))
					ResourceLinkData.ClearTime = time;
			}
			// Codes 2, 3 and 4 move the incident to "7"; other codes leave its status as it is.
			if (statusCode.equals("2") || statusCode.equals("3") || statusCode.equals("4"))
				CADIncidentData.StatusCode = "7"; //Assigned 
			CADIncidentData.UnitID = ResourceData.ResourceNumber;
			CADIncidentData.OfficerID = ResourceData.Officer1ID;

			UpdateUpdater();
			DataModelManagerI dmm=TimsController.GetDataModelManager();
			ResourceData.StatusCode = statusCode;
			if (ResourceLinkData!=null) {
				ResourceLinkData.StatusCode = statusCode;
				ResourceLinkData.StatusDate = date;
				ResourceLinkData.StatusTime = time;
				ResourceLinkData.Officer1ID = ResourceData.Officer1ID;
				ResourceLinkData.Officer2ID = ResourceData.Officer2ID;
				ResourceLinkData.PrimaryFlag = primaryFlag;
				ResourceLinkData.ResourceNumber = ResourceData.ResourceNumber;
				ResourceLinkData.Agency = ResourceData.Agency;
				ResourceLinkData.District = ResourceData.District;
				ResourceLinkData.Comments = "";
				ResourceLinkData.JurisCode = ResourceData.JurisCode;
				ResourceLinkData.GenerateRMSNumber = ResourceData.GenerateRMSNumber;
				ResourceLinkData.DefaultRMSStatus = ResourceData.DefaultRMSStatus;
				ResourceLinkData.PrimaryAgency = ResourceData.PrimaryAgency;
				ResourceLinkData.UseSupervisorReview = ResourceData.UseSupervisorReview;
			}

			if (ResourceLinkData!=null)
				CADIncidentData.UpdateCurrentResource(ResourceLinkData);

			// A history entry is built for every status change and appended to the incident's own
			// history list. The link ID and primary flag are used only once the link carries a
			// positive incident ID; otherwise -1 and "".
			CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
			historyData.IncidentID = CADIncidentData.GetCIDID();
			historyData.ResourceID = ResourceData.GetCIDID();
			if (ResourceLinkData!=null && ResourceLinkData.IncidentID>0) {
				historyData.IncidentResourceID = ResourceLinkData.GetCIDID();
				historyData.PrimaryFlag = ResourceLinkData.PrimaryFlag;
			} else {
				historyData.IncidentResourceID = -1;
				historyData.PrimaryFlag = "";
			}
			historyData.StatusCode = statusCode;
			historyData.StatusDate = date;
			historyData.StatusTime = time;
			historyData.Officer1ID = ResourceData.Officer1ID;
			historyData.Officer2ID = ResourceData.Officer2ID;
			historyData.ResourceNumber = ResourceData.ResourceNumber;
			historyData.Agency = ResourceData.Agency;
			historyData.District = ResourceData.District;
			historyData.Comments = "";
			CADIncidentData.GetResourceHistoryList().add(historyData);

			boolean newLink = true;
			boolean insertLinkData = true;
			boolean insertHistoryData = true;
			StringBuffer incidentData = new StringBuffer();
			// The command is positional and split on "~", so fields must keep this order. The
			// incident, location and unit fields come first, then the history fields, operator,
			// link ID, the three flags, the status group, timer flag and cross street.
			incidentData.append(CADIncidentData.GetCIDID()+"~"+CADIncidentData.ORI+"~"+CADIncidentData.IncidentNumber+"~"+CADIncidentData.StatusCode+"~"+CADIncidentData.Priority+"~"+CADIncidentData.IncidentType);
			incidentData.append("~"+LocationData.StreetNumber+"~"+LocationData.StreetName+"~"+LocationData.Apartment+"~"+LocationData.City+"~"+LocationData.StateCode+"~"+LocationData.PostalCode);
			incidentData.append("~"+ResourceData.GetCIDID()+"~"+ResourceData.ResourceNumber+"~"+primaryFlag+"~"+ResourceData.Agency+"~"+historyData.StatusCode+"~"+GetUnitStatusDesc(statusCode)+"~"+date+"~"+timeWithDelimiters+"~"+historyData.Officer1ID+"~"+historyData.Officer2ID+"~"+historyData.Comments);
			incidentData.append("~"+Operator.PersonnelID);
			if (ResourceLinkData!=null)
				incidentData.append("~"+ResourceLinkData.GetCIDID());
			else
				incidentData.append("~-1");
			// newLink, insertLinkData and insertHistoryData are fixed at true in this method.
			incidentData.append("~"+newLink);
			incidentData.append("~"+insertLinkData);
			incidentData.append("~"+insertHistoryData);
			incidentData.append("~"+!historyData.StatusCode.equals(statusCode));
			incidentData.append("~"+groupStatusCode);
			incidentData.append("~"+ResourceData.TimerActiveFlag);
			incidentData.append("~"+LocationData.CrossStreetName);
			String results = dmm.SendCFSCommand("CFSUpdateIncidentResource~"+incidentData.toString());
			MC.Trace("DlgCFSSimpleIncident.UpdateResourceStatus result after CFSUpdateIncidentResource:"+results);

			// The result carries the resourceLinkID (CADIncidentResourceLinkID) of a newly added link
			if (ResourceLinkData!=null && ResourceLinkData.GetCIDID()<1) {
				int resourceLinkID = -1;
				int pos = results.indexOf("ResourceLinkID:");
				int pos2 = results.indexOf("</RESULT>");
				if (pos!=-1 && pos2!=-1) {
					resourceLinkID = STRUTIL.StrToInt(results.substring(pos+15,pos2),-1);
					MC.Trace("DlgCFSSimpleIncident.UpdateResourceStatus resourceLinkID:"+resourceLinkID);
				}
				if (resourceLinkID>0)
					ResourceLinkData.SetCIDID(resourceLinkID);
			}

			String ori=Operator.ORI;
			int timer = 0;
			String timerActiveFlag = "";
			// The unit's timer flag is shown as "T" for "Y" and "E" for "E", otherwise blank. A
			// timer started or stopped below replaces it.
			if (ResourceData.TimerActiveFlag.equalsIgnoreCase("Y"))
				timerActiveFlag = "T";
			else if (ResourceData.TimerActiveFlag.equalsIgnoreCase("E"))
				timerActiveFlag = "E";
			// Timer commands run only when CFSTimerFrequency is positive. On scene starts a timer
			// whose minutes come from the call type for the unit's ResourceType: "1" LE, "2" Fire,
			// "3" EMS, "4" Rescue. Any other status sends Stop. Both then request a refresh.
			if (CFSTimerFrequency > 0) {
				String sItem = "";
				if (statusCode.equals("4")) {  //On Scene
					sItem = TypeCombo.GetValue();
					String expirationMessage = "";
					String alarm = TypeCombo.GetAlarm(sItem);

					MC.Trace("DlgCFSIncident.UpdateResourceStatus trigger timer. resource type:"+ResourceData.ResourceType + " item:"+sItem);
					if (ResourceData.ResourceType.equalsIgnoreCase("1") && TypeCombo.GetTimerMinutes_LE(sItem) > 0)
						timer = TypeCombo.GetTimerMinutes_LE(sItem);
					else if (ResourceData.ResourceType.equalsIgnoreCase("2") && TypeCombo.GetTimerMinutes_Fire(sItem) > 0)
						timer = TypeCombo.GetTimerMinutes_Fire(sItem);
					else if (ResourceData.ResourceType.equalsIgnoreCase("3") && TypeCombo.GetTimerMinutes_EMS(sItem) > 0)
						timer = TypeCombo.GetTimerMinutes_EMS(sItem);
					else if (ResourceData.ResourceType.equalsIgnoreCase("4") && TypeCombo.GetTimerMinutes_Rescue(sItem) > 0)
						timer = TypeCombo.GetTimerMinutes_Rescue(sItem);
					// No timer starts when the call type gives 0 minutes for this unit type. In
					// that case no Start command is sent and the flag keeps its earlier value.
					if (timer > 0) {
						MC.Trace("DlgCFSIncident.UpdateResourceStatus start timer timerMinutes:"+timer);
						incidentData = new StringBuffer();
						incidentData.append(Operator.ORI +"~"+ResourceData.ResourceNumber+"~"+ResourceData.Agency);
						incidentData.append("~"+Operator.PersonnelID);
						incidentData.append("~Start");
						incidentData.append("~"+expirationMessage);
						incidentData.append("~"+timer);
						incidentData.append("~"+alarm);
						results = dmm.SendCFSCommand("CFSUnitTimerSet~"+incidentData.toString());
						timerActiveFlag = "T";
					}
				} else {
					incidentData = new StringBuffer();
					incidentData.append(Operator.ORI +"~"+ResourceData.ResourceNumber+"~"+ResourceData.Agency);
					incidentData.append("~"+Operator.PersonnelID);
					incidentData.append("~Stop");
					results = dmm.SendCFSCommand("CFSUnitTimerSet~"+incidentData.toString());
					timerActiveFlag = "";
				}
				results = dmm.SendCFSCommand("CFSRefreshNeeded~"+TimsController.GetOperator().ORI+"~"+TimsController.GetOperator().PersonnelID);		
			}
			// The status window row gets an address in the form "12 Main 4B,Town". Parts that are
			// empty are left out, and the street number is always appended first.
			if (statusWin!=null) {
				StringBuffer address = new StringBuffer();
				if (LocationData!=null) {
					address.append(LocationData.StreetNumber);
					if (LocationData.StreetName!=null && LocationData.StreetName.length()>0)
						address.append(" "+LocationData.StreetName);
					if (LocationData.Apartment!=null && LocationData.Apartment.length()>0)
						address.append(" "+LocationData.Apartment);
					if (LocationData.City!=null && LocationData.City.length()>0)
						address.append(","+LocationData.City);
				}
				boolean remove = false;
				XMLPROPERTY xmlProperty = new XMLPROPERTY("UnitElement",MC);
				xmlProperty.SetParameter("Unit",ResourceData.ResourceNumber);
				xmlProperty.SetParameter("ID",ResourceData.GetCIDID());
				xmlProperty.SetParameter("Show",true);
				xmlProperty.SetPropertyValue("Group",ResourceData.Agency);
				xmlProperty.SetPropertyValue("Name",Officer1Name);
				xmlProperty.SetPropertyValue("Time",FormatTimeStr(ResourceLinkData.StatusTime));
				xmlProperty.SetPropertyValue("CADStatus",GetUnitStatusDesc(statusCode));
				xmlProperty.SetPropertyValue("Precinct",ResourceData.District);
				xmlProperty.SetPropertyValue("ResourceID",ResourceData.GetCIDID());
				xmlProperty.SetPropertyValue("Officer1ID",ResourceData.Officer1ID);
				xmlProperty.SetPropertyValue("Officer2ID",ResourceData.Officer2ID);
				xmlProperty.SetPropertyValue("cSpecialComment",historyData.Comments);
				xmlProperty.SetPropertyValue("Timer",timerActiveFlag);
				// Units going to "1" lose their incident type, number and address in the row;
				// every other status shows them.
				if (!statusCode.equals("1")) {  //Not Clear
					xmlProperty.SetPropertyValue("DispCode",CADIncidentData.IncidentType);
					xmlProperty.SetPropertyValue("cIncidentNumber",CADIncidentData.IncidentNumber);
					xmlProperty.SetPropertyValue("DispAddress", address.toString());
				}
				statusWin.UpdateRow(xmlProperty,remove,true);
			}
			// Finally sends the current incident to MB with the ID stored by the last
			// SubmitCADIncident.
			SubmitCADIncidentToMB(dmm,IncidentID);
		}
	}

	/**
	 * Frees the unit from its earlier incident. Both the unit and the old link are set to "1" with
	 * the current date and time and the unit's officers, then written. A failed write returns
	 * before any history or command is sent.
	 */
	private void UpdateResourceStatus_Preempt()
	{	MC.Trace("DlgCFSSimpleIncident.UpdateResourceStatus_Preempt");
		DATE now = new DATE();
		String date = now.toString();
		String time = DATE.GetCurrentTime(true,false);
		DataModelManagerI dmm=TimsController.GetDataModelManager();
		ResourceData.StatusCode = "1";
		PreemptResourceLinkData.StatusCode = "1";
		PreemptResourceLinkData.StatusDate = date;
		PreemptResourceLinkData.StatusTime = time;
		PreemptResourceLinkData.Officer1ID = ResourceData.Officer1ID;
		PreemptResourceLinkData.Officer2ID = ResourceData.Officer2ID;
		boolean saveOK=Submit_CADResource(dmm,"Updating CADResource during preempt.",true);
		if (!saveOK)
			return;

		// History for the old incident is built from the preempted link's values just set, then
		// added.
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
		dmm.AddItemToTIMSIfNeeded(historyData,"Adding CADIncidentResourceHistory");

		UpdateUpdater();
		StringBuffer incidentData = new StringBuffer();
		incidentData.append(ResourceData.ResourceNumber+"~"+ResourceData.Agency+"~"+GetUnitStatusDesc(ResourceData.StatusCode));
		// The second field of this command is left empty, so the string holds "~~" there. The
		// remaining fields describe this incident's status, priority and type.
		incidentData.append("~"+"~"+CADIncidentData.StatusCode+"~"+CADIncidentData.Priority+"~"+CADIncidentData.IncidentType+"~"+historyData.Comments);
		dmm.SendCFSCommand("CFSUpdateUnitDetails~"+incidentData.toString());

		// The row shows the unit as available with a blank time. Unlike UpdateResourceStatus, only
		// a "Y" timer flag is shown, as "T", and no incident fields are set.
		CFSResourceStatus statusWin = TimsController.GetCFSResourceStatusWindow();
		if (statusWin!=null) {
			String timerActiveFlag = "";
			if (ResourceData.TimerActiveFlag.equalsIgnoreCase("Y"))
				timerActiveFlag = "T";
			StringBuffer address = new StringBuffer();
			address.append(LocationData.StreetNumber);
			if (LocationData.StreetName!=null && LocationData.StreetName.length()>0)
				address.append(" "+LocationData.StreetName);
			if (LocationData.Apartment!=null && LocationData.Apartment.length()>0)
				address.append(" "+LocationData.Apartment);
			if (LocationData.City!=null && LocationData.City.length()>0)
				address.append(","+LocationData.City);
			boolean remove = false;
			XMLPROPERTY xmlProperty = new XMLPROPERTY("UnitElement",MC);
			xmlProperty.SetParameter("Unit",ResourceData.ResourceNumber);
			xmlProperty.SetParameter("ID",ResourceData.GetCIDID());
			xmlProperty.SetParameter("Show",true);
			xmlProperty.SetPropertyValue("Group",ResourceData.Agency);
			xmlProperty.SetPropertyValue("Name",Officer1Name);
			xmlProperty.SetPropertyValue("Time","");
			xmlProperty.SetPropertyValue("CADStatus",GetUnitStatusDesc(ResourceData.StatusCode));
			xmlProperty.SetPropertyValue("District",ResourceData.District);
			xmlProperty.SetPropertyValue("ResourceID",ResourceData.GetCIDID());
			xmlProperty.SetPropertyValue("Officer1ID",ResourceData.Officer1ID);
			xmlProperty.SetPropertyValue("Officer2ID",ResourceData.Officer2ID);
			xmlProperty.SetPropertyValue("Timer",timerActiveFlag);
			statusWin.UpdateRow(xmlProperty,remove,true);
		}
		// The old incident is re-sent to MB so its loss of the unit is passed on. Submit then sets
		// the unit to "4" on this incident.
		dmm.SendCFSCommand("CFSUpdateIncidentToMB~"+PreemptResourceLinkData.IncidentID);
	}

	/**
	 * Receives the search dialog's result and copies it into the location controls and
	 * LocationData.
	 */
	private class SearchDialogListener implements DialogListenerI
	{

		public void DialogCanceled(DataObjectDlgI DLG)
		{	//Dont need to do anything.
		}

		/**
		 * Only an Address result is applied; any other data object is ignored.
		 */
		public void DialogSubmitted(DataObjectDlgI DLG)
		{	if(DLG.GetDataObject() instanceof Address)
			{   Address addressData=(Address)DLG.GetDataObject();
				LocationStreetNumber.setText(addressData.StreetNumber);
				StreetController.SetAddressType(addressData.TypeCode);
				StreetController.SetCity(addressData.City);
				// Type "I" marks an intersection, whose street name goes through SetIntersection
				// instead of SetStreetName.
				if (addressData.TypeCode.equalsIgnoreCase("I")) // Intersection
					StreetController.SetIntersection(addressData.StreetName);	
				else	
					StreetController.SetStreetName(addressData.StreetName,addressData.City);
				LocationApartment.setText(addressData.Apartment);	
				LocationState.setText(addressData.StateCode);	
				LocationCommonName.setText(addressData.CommonName);
				LocationCrossStreetName.setText(addressData.CrossStreetName);
				// Besides the controls, the chosen address's fields are copied into LocationData.
				// The data object then matches the search result even before the next
				// UpdateUpdater.
				REFLECTOOLS.CopyFields(addressData,LocationData,false,MC);
				MC.Trace("DlgCFSSimpleIncident.SearchDialogListener.DialogSubmitted");
			}
		}

	}


}
