/*
 * Builds and drives a call-for-service incident dialog. It lays out the resource, officer, comment
 * and notes controls, and wires listeners that keep the resource and resource-link records in step
 * with what the user picks. Button presses are routed to copy or clear person fields, change
 * resource status, save, or open an involvement dialog. The location, narrative, caller, victim,
 * resource and link data objects each get their own named updater in AddUpdaters. Controls built
 * with UpdaterPrefix take those names as prefixes, so they depend on AddUpdaters having run first.
 * Every save path calls UpdateUpdater before Save.
 */
package com.garvilia.talon.cfs;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.StreetNameControlManager;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import com.garvilia.xml.XMLATTRIBUTE;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DlgCFSIncident extends BaseDialog
{
	/**
	 * Chooses where the officer combos get their entries: true builds them from the incident's
	 * agency ORI, false reads them from officers.txt and locks them against typing.
	 */
	private boolean v2016A = true;
	
	private CADIncident CADIncidentData;
	private Address LocationData;
	private CADIncidentNarrative NarrativeData;
	private CADIncidentPerson CallerData;
	private Address CallerAddressData;
	/**
	 * Baseline that CallerAddressFieldsChanged compares the caller-address controls against, so a
	 * change is measured from this snapshot and not from CallerAddressData.
	 */
	private Address OrigCallerAddressData = new Address();
	private CADIncidentPerson VictimData;
	private Address VictimAddressData;
	/**
	 * Created up front so the officer listeners and the IsInCID check on the Comment button have
	 * an object even before a resource is picked.
	 */
	private CADResource ResourceData = new CADResource();
	private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink();
	/**
	 * Each updater name stays null until AddUpdaters stores the name returned for its data object.
	 */
	private String LocationUpdaterName = null;
	private String NarrativeUpdaterName = null;
	private String CallerUpdaterName = null;
	private String CallerAddrUpdaterName = null;
	private String VictimUpdaterName = null;
	private String VictimAddrUpdaterName = null;
	private String ResourceUpdaterName = null;
	private String ResourceLinkUpdaterName = null;

	private SCJCHECKBOX PrimaryFlagChkBox;
	private ComboBox ResourceCombo;
	private ComboBox Officer1Combo;
	private ComboBox Officer2Combo;
	private ComboBox CallerRace;
	private ComboBox CallerSex;
	private ComboBox VictimRace;
	private ComboBox VictimSex;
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
	private JButton BtnPrint;

	private JButton BtnSave;
	private JButton BtnCloseCall;
	private JButton BtnRMS;
	
	private SCJSplitDate CallerDOB;
	private SCJSplitDate VictimDOB;
	
	private SCJTEXTFIELD LocationStreetNumber;
	private SCJTEXTFIELD LocationApartment;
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
	private JLabel LblCurrentCall;
	
	private CFSResourceActivityTable HistoryTable;
	private CFSResourceCurrentTable CurrentLinkTable;
	private CFSIncidentPersonTable PersonLinkTable;
	
	/**
	 * Set once the involvement dialog has been opened after a successful save.
	 */
	private boolean InvolvementsCalled = false;
	/**
	 * Set when a row of the current-resource table is double-clicked.
	 */
	private boolean ResourcesCalled = false;

	private boolean CanEditCFSResourceHistory = false;
	private TIMSSettings Settings;
	private int IncidentID = -1;

	DIRCMDSII DictionaryDir;


	/**
	 * Reacts only to a newly selected resource, and only while the combo is not being reloaded, so
	 * repopulating the list does not act on resources the user never picked.
	 */
	private class ResourceItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            MC.Trace("DlgCFSIncident. ResourceCombo state change:" + e.getStateChange());
            // Without this guard, refilling the combo would fire selection handling for each item
            // it sets.
            if (!ReloadingResourceCombo)
            {
                // Swing sends a DESELECTED event for the old item as well; only the SELECTED one
                // is handled, so each pick is handled once.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // strip off info in parenthesis
                    String item = ResourceCombo.GetSelectedItem();
                    // A parenthesised suffix is dropped before lookup, e.g. "UNIT12 (Busy)"
                    // becomes "UNIT12". The item is handled first and then marked as the current
                    // resource, in that order.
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

	// ************************************************************************************************
	private void AddNotes(JCONTAINER container)
	{	
		String narrativePrefix = UpdaterPrefix(NarrativeUpdaterName);
		
		container.AddLabel("Notes:      ");
        container.Format(2064);
        // The pane's name is the narrative updater prefix plus "CADNarrative", which ties what is
        // typed here to the narrative data object.
        NotesField = TIMSUITools.CreateNotesPane(narrativePrefix +"CADNarrative", true, DictionaryDir);
        container.AddInScrollPane(NotesField).setPreferredSize(new Dimension(500, 90));
        container.Format(4096);
        container.NextLine();
	
		// The second NextLine leaves a blank row before the separator.
		container.NextLine();
		container.AddLine();
	}
	
	// ************************************************************************************************
	protected void AddReadonlyButtons(JCONTAINER container)
    {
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
		MC.Trace("DlgCFSIncident.AddResourceHistoryTable");
		container.AddLine();
		container.Format(512);
		container.AddLabel("Resource:");
		container.Format(2048);
		
		// The list passed to the resource combo comes from the controller.
		XMLATTRIBUTE[] resources = TimsController.GetCFSResourceList(true);
		
		ResourceCombo = CreateComboBox(resources, "cadresource", "Resource", null, 12, true, true, ClientController, false, MC);
		
		container.Add(ResourceCombo);
		container.AddLabel("Officer1:");
		
		if (v2016A)
		{
			// Reads the agency ORI from CADIncidentData, so the incident must be loaded before
			// this section is built.
			Officer1Combo = TIMSUITools.CreateOfficerCombo(ClientController, "DummyOfficer1ID", CADIncidentData.GetAgencyORI(), MC);
		}
		else
		{
			Officer1Combo = TIMSUITools.CreateComboBox("officers.txt", "DummyOfficer1ID", null, 15, true, ClientController,
															false, MC);
			// Not editable, so only listed officers can be chosen.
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

		// Stores "Y" when checked and "N" when not, under the resource-link updater's prefix.
		PrimaryFlagChkBox = new SCJCHECKBOX(UpdaterPrefix(ResourceLinkUpdaterName) +"PrimaryFlag", "", "Primary?", "Y", "N", MC);
		container.Add(PrimaryFlagChkBox);

		container.Format(4096);
		container.NextLine();

		container.AddLabel("Comments:");
		container.Format(2064);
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
		// Every status button starts disabled. Comment is shown only when the resource is already
		// in CID, and Preempt starts hidden.
		BtnAvailable.setEnabled(false);
		BtnDispatch.setEnabled(false);
		BtnEnroute.setEnabled(false);
		BtnOnScene.setEnabled(false);
		BtnCleared.setEnabled(false);
		BtnComment.setEnabled(false);
		BtnComment.setVisible(ResourceData.IsInCID());
		BtnPreempt.setEnabled(false);
		BtnPreempt.setVisible(false);

		// Starts as a blank label padded with spaces to 75 characters.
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

		// Created even when it is not shown, so later uses of HistoryTable do not meet a null.
		HistoryTable = new CFSResourceActivityTable(CADIncidentData, TimsController, MC);
		if (includeResourceHistory)
		{
			HistoryTable.AddToContainer(this, container);
			if (CanEditCFSResourceHistory)
			{
				// Rows can be edited by double-click only when history editing is allowed.
				HistoryTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI()
                {
                    public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent event)
                    {
                        int rowIndex = event.RowIndex;
                        CADIncidentResourceHistory activity =
                                (CADIncidentResourceHistory) HistoryTable.GetTable().GetRowTag(rowIndex);
                        // A scratch incident carrying only the dispatch, arrival and clear times
                        // goes to EditResourceHistory, along with the row's tagged history record
                        // and its index.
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
		// Listeners are attached only after the combos are filled, so loading their entries
		// triggers no handling.
		ResourceCombo.addItemListener(new ResourceItemListener());
		Officer1Combo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                MC.Trace("DlgCFSIncident. Officer1Combo state change:" + e.getStateChange());
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    String item = Officer1Combo.GetValue();
                    // A blank or non-numeric value turns into 0. Any id of 0 or less leaves the
                    // stored officer unchanged, e.g. "" gives 0 and nothing is written.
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
		// Double-clicking a current-resource row puts that row's first-column value into the
		// resource combo.
		CurrentLinkTable.GetTable().AddDoubleClickListener(new JSIMPLETABLE.DoubleClickListenerI()
        {
            public void TableRowDoubleClicked(JSIMPLETABLE.DoubleClickEvent event)
            {
                String item = CurrentLinkTable.GetTable().GetTableModel().getValueAt(event.RowIndex, 0).toString();
                SetResourceComboValue(item);
                ResourcesCalled = true;
            }
        });

		// Insert, remove and attribute changes all run the same check, so the Comment button
		// tracks whether any comment text is present.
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

            private void chkButtonEnable()
            {
                // For example, typing one character enables Comment and deleting it disables it
                // again. The current state is checked first, so no redundant setEnabled calls are
                // made.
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
		// The incident itself becomes the default updater. Every other data object is registered
		// separately, and the returned names later build control-name prefixes.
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
		// Sends to MB only while the incident is not yet in CID, e.g. a new call sends and an
		// existing one does not.
		boolean sendToMB = !CADIncidentData.IsInCID();
		UpdateUpdater();

		// The person dialog opens only when Save reports success. The table first receives the
		// current incident and location so the new person is tied to them.
		if (Save(sendToMB, false))
		{
			CADIncidentPerson cadPerson = new CADIncidentPerson();
			PersonLinkTable.SetCADIncidentData(CADIncidentData);
			PersonLinkTable.SetCADIncidentLocationData(LocationData);
			// A fresh, empty person is handed to the dialog.
			PersonLinkTable.GetLinkClickListener().ShowDialog(cadPerson, true, 0);
			InvolvementsCalled = true;
		}
	}

	// ************************************************************************************************
	protected void BtnCancel()
	{
		// A confirmation is asked for only when the incident is not in CID; otherwise the dialog
		// closes at once.
		boolean okToClose = true;

		if (!CADIncidentData.IsInCID())
			okToClose = BASUTIL.ConfirmMessage(null, "Data not saved.  Are you sure you want to close?", "Close");
		if (okToClose)
			super.BtnCancel();
	}

    // ************************************************************************************************
    protected void BtnPressed(JButton btn)
	{
		if (btn == BtnCallerAddrSame)
		{
			// Copies the incident location into the caller address. The state comes from the
			// operator's home-state setting, not from the location, and the postal code is left as
			// it is.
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
			// Copies every caller field, name, contact, race, sex, DOB and full address, into the
			// matching victim field.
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

}
