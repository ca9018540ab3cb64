/*
 * Edits a call-for-service incident in a dialog. DlgDataSet loads the incident, fetching full
 * details when needed and filling defaults for calls not yet in CID, then copies it into
 * OrigCADIncidentData before the location, notes, caller and victim sections are filled. Display
 * runs the base dialog, puts focus on the first configured section, picks a default call source
 * and can open the first person involvement on its own. CallerFieldsChanged compares the caller
 * inputs against OrigCallerData, and CloseCall sets the closed status before BtnOK.
 * GenerateRMSNumber saves, groups the current resources by agency, gets a report number per
 * agency, can create a TIMS incident, and writes the number back to the incident, an agency link
 * and the resource rows.
 */
package com.garvilia.talon.cfs;
import com.garvilia.talon.tims.data.AddressSubmitHandler;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentAgencyLink;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class DlgCFSIncident extends BaseDialog
{
	/**
	 * When true, the agency ORI survives detail retrieval, Display checks whether the call belongs
	 * to another agency, and GenerateRMSNumber records each agency's resource ORI.
	 */
	private boolean v2016A = true;
	
	private CADIncident CADIncidentData;
	/**
	 * Snapshot of the incident taken in DlgDataSet after defaults are applied, so applied defaults
	 * are part of the baseline.
	 */
	private CADIncident OrigCADIncidentData = new CADIncident();
	
	/**
	 * Baseline for CallerFieldsChanged; that method replaces its null fields with empty strings
	 * before comparing.
	 */
	private CADIncidentPerson OrigCallerData = new CADIncidentPerson();
	private AddressSubmitHandler AddressHandler;
	private SCJCADCallType TypeCombo;
	private ComboBox CallSourceCombo;
	private ComboBox CallerRace;
	private ComboBox CallerSex;
	private JButton BtnAddInvolvement;
	private JButton BtnRMS;
	private SCJSplitDate CallerDOB;
	private SCJTEXTFIELD LocationStreetNumber;
	private SCJTEXTFIELD CallerLastName;
	private SCJTEXTFIELD CallerFirstName;
	private SCJTEXTFIELD CallerMiddleName;
	private SCJTEXTFIELD CallerSuffix;
	private SCJTEXTFIELD CallerContactNumber;
	private SCJTEXTPANE NotesField;
	private JLabel LblCallStatus;
	private JLabel LblRMSNumber;
	private CFSResourceCurrentTable CurrentLinkTable;
	private CFSIncidentPersonTable PersonLinkTable;
	/**
	 * Set when CloseCall changes the status or when the primary agency receives a report number.
	 */
	private boolean StatusChangedFlag = false;
	/**
	 * Set when Display opens the first person involvement by itself.
	 */
	private boolean InvolvementsCalled = false;
	private boolean CanEditCFSResourceHistory = false;
	/**
	 * Display reads only the first entry, and only when the user may edit resource history and the
	 * call is not another agency's.
	 */
	private String[] SectionOrder;
	private TIMSSettings Settings;
	/**
	 * DlgDataSet replaces this with the CFSTimerFrequency setting, whose fallback is 0, not 30.
	 */
	private int CFSTimerFrequency = 30;
	
	
	DIRCMDSII DictionaryDir;
	
	
	/**
	 * Returns true if any of the eight caller inputs differs from OrigCallerData, ignoring case,
	 * so a field typed as "smith" against a stored "Smith" does not count as a change. It returns
	 * false when CallerLastName has not been built; the other inputs are assumed to be built along
	 * with it.
	 */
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
		
		// The stored DOB is passed through DATE so it can be compared with the date input's text,
		// and the "00/00/0" result is treated as no date.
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

	/**
	 * True if any caller input has text by STRUTIL.IsStringSet; false when the caller inputs were
	 * never built.
	 */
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

		/**
		 * Nothing happens on Cancel. On confirm, the status is set and BtnRMS is refreshed before
		 * BtnOK, so the dialog closes with the new status already in CADIncidentData.
		 */
		private void CloseCall()
	{
		if (BASUTIL.ConfirmMessage(null
			, "Are you sure you want to change the status of this call to Closed?\nUse Cancel to close the window"
				, "Close the Call"))
		{
			CADIncidentData.StatusCode = "5";
			StatusChangedFlag = true;
			LblCallStatus.setText(GetCallStatusDesc(CADIncidentData.StatusCode));
			BtnRMS.setEnabled(IsRMSNumberUnassigned());
			BtnOK();
		}
	}

	/**
	 * The result of the base Display is returned unchanged. Focus, call source and the automatic
	 * involvement step are applied after the window is up.
	 */
	public int Display()
	{
		MC.Trace("DlgCFSIncident.Display");
		int result = super.Display();
		MC.Trace("DlgCFSIncident.Display after super.Display");
		
		RequestWinToFront();
		MC.Trace("DlgCFSIncident.Display after RequestWinToFront");
		
		// otherAgency stays false unless v2016A is set. When it is true, the focus step and the
		// automatic involvement step are skipped.
		boolean otherAgency = false;
		if (v2016A)
		{
			otherAgency = CADIncidentData.IsOtherAgency(TimsController.GetOperator().ORI);
		}
		
		if (CanEditCFSResourceHistory
			&&
			!otherAgency
			)
		{
			// give focus to the first section of the configured section order
			
			if (SectionOrder.length > 0)
			{
				// Section names match without regard to case. An unknown first name sets no focus,
				// while an empty order sends focus to the notes.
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
		
		// The call-source default comes from the CFSDefaultCallSource setting, which falls back to
		// "911", and is only applied to calls not yet in CID.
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
			// A DispatcherID of 0 or -1 counts as no dispatcher. If person rows exist, the table's
			// link listener is fired as though row 0, column 0 were clicked.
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
	 * Settings must load before Mode is decided. Details are retrieved before defaults and the
	 * snapshot, so both work on the replaced incident object that the address handler is then
	 * bound to.
	 */
	protected void DlgDataSet()
	{
		MC.Trace("DlgCFSIncident.DlgDataSet");
		
				
		DictionaryDir = TimsController.GetTIMSDataDir().GetSubDir("ekit");
		Settings = TimsController.GetOperator().GetUserSettings();
		
		CADIncidentData = (CADIncident)DataObject;
		CFSTimerFrequency = Settings.GetParameter("CFSTimerFrequency", 0);
		if (!Settings.Permit_RunCFS()) Mode = 2;		// view only without CFS permission
		
		MC.Trace("DlgCFSIncident.DlgDataSet Mode:" + Mode);

		// Get some more details if necessary
		if (CADIncidentData.DetailsNeeded)
		{
			if (v2016A)
			{
				// The ORI is saved here because the retrieved incident replaces CADIncidentData
				// and would otherwise lose it.
				String agencyORI = CADIncidentData.GetAgencyORI();
				CADIncidentData = TimsController.RetrieveCADIncidentDetails(CADIncidentData.IncidentNumber, CADIncidentData.GetAgencyORI());
				CADIncidentData.SetAgencyORI(agencyORI);
			}
			else
			{
				CADIncidentData = TimsController.RetrieveCADIncidentDetails(CADIncidentData.IncidentNumber);
			}
		}

		if (!CADIncidentData.IsInCID())
		{
			SetDefaults();
		}
		
		// Taken after SetDefaults, so OrigCADIncidentData already holds any defaults applied
		// above.
		REFLECTOOLS.CopyFields(CADIncidentData, OrigCADIncidentData, false, MC);
		
		SetLocation();
		
		AddressHandler = new AddressSubmitHandler();
		AddressHandler.SetDataModelManager(TimsController.GetDataModelManager());
		AddressHandler.SetAssociatedCADIncident(CADIncidentData);
		AddressHandler.SetMC(MC);
		
		SetNotes();
		SetCaller();
		SetVictim();
	}

		/**
		 * Shows the resource history dialog with mode 1. When its window closes, the edited row
		 * and the incident fields are refreshed; the parameters are final so the listener can
		 * capture them.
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
	 * Inserts colons only into a six-character string without one: "143205" becomes "14:32:05".
	 * Any other string is returned as is, and a null string throws NullPointerException on
	 * length().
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
		 * Builds per-agency tables from the current resources that are flagged to generate and
		 * still lack a report number. Each agency in those tables then gets a number, an optional
		 * TIMS incident and an agency link.
		 */
		private void GenerateRMSNumber()
	{
		// The incident is saved before any number is requested.
		UpdateUpdater();
		Save(false, false);

		String jurisCode = "";
		String resourceAgencyORI = "";
		String rmsIncidentNumber = "";
		boolean generated = false;
		boolean isUseIncidentNumberForCFS = Settings.GetParameter("UseIncidentNumberForCFS", false);
		boolean isCFSGenerateTIMSIncident = Settings.GetParameter("CFSGenerateTIMSIncident", true);
		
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
				// Key is "0" for a primary-flagged link, otherwise "1", then agency/resource,
				// compared ignoring case: a primary "PD/12" gives "0PD/12" and sorts before a
				// plain "FD/3" ("1FD/3"). A null PrimaryFlag throws.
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
			

		// Primary-flagged rows come first, so in the non-primary branch they claim officer 1
		// before the containsKey checks stop other rows from doing so.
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
				if (link.ResourceAgencyORI == null) link.ResourceAgencyORI = "";
				
				MC.Trace("GenerateRMSNumber. ResourceAgencyORI:" + link.ResourceAgencyORI);
			}
				
			// Tables are keyed by agency, so a later qualifying link of the same agency replaces
			// the juris code, ORI, default status and supervisor review flag of an earlier one.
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
				
				// primaryAgency ends as the agency of the last qualifying link marked primary
				// agency. Here a primary-flagged link always overwrites officer 1, while other
				// links only fill officer 1 if it is empty, or else officer 2.
				if (link.PrimaryAgency.equalsIgnoreCase("Y"))
				{
					primaryAgency = link.Agency;
					
					if (link.PrimaryFlag.equalsIgnoreCase("Y"))
					{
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
					// For a non-primary agency, the first link to arrive with an officer fills
					// officer 1. A later link's officer 1 fills officer 2 if that slot is still
					// empty.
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
		
		// Hashtable key order is unspecified, so agencies are processed in no fixed order.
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
				rmsIncidentNumber = TimsController.GetCIDClient().GetNextIncidentNumber(Operator, jurisCode);
			}
			
			// A TIMS incident is made only for a non-empty number when CFSGenerateTIMSIncident
			// (default true) holds. Missing officers are passed as -1, a missing default status as
			// "4", and the supervisor review string is converted by STRUTIL.StrToBool.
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
				// Only the primary agency's number goes onto the incident and the label. A
				// non-empty number triggers a second save, this time with true as the first
				// argument.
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
			// An agency link carrying the number is added for each agency processed.
			agencyLink.IncidentID = CADIncidentData.GetCIDID();
			agencyLink.Agency = agency;
			agencyLink.RMSIncidentNumber = rmsIncidentNumber;
			TimsController.GetDataModelManager().AddItemToTIMSIfNeeded(agencyLink, "Adding CADIncidentAgencyLink");			
			// Every current resource of this agency, not only the flagged ones, receives the
			// number and has its table row refreshed.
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
				
		// The button is disabled once any agency has been processed. It stays enabled when no
		// resource qualified.
		BtnRMS.setEnabled(!generated);
	}

}
