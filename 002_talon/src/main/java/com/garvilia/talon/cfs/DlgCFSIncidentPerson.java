/*
 * A dialog for viewing and editing one person attached to a call-for-service incident: role, name,
 * race, sex, DOB, phone and address. DlgDataSet takes the person and its address and saves
 * snapshot copies of both. AddUpdaters binds the person and the address to separate updaters, and
 * AddControls builds the layout from operator settings. Search, dup and copy actions fill the
 * controls and refresh the snapshots. BtnOK may swap in the stored address before Submit saves the
 * incident, the address, a name-address link and the person through the data model manager.
 * DlgDataSet must run before SetCADIncidentData, and AddUpdaters before AddControls, because each
 * reads what the earlier one sets.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.remote.CIDDBClient;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.ContactMethod;
import com.garvilia.talon.tims.shared.data.NameAddressLink;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.BaseSearchDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.DialogListenerI;
import com.garvilia.talon.tims.ui.PrintAddressActivityDlg;
import com.garvilia.talon.tims.ui.PrintNameHistoryDlg;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.VECTOR;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.SCJSplitDate;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLATTRIBUTE;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Person fields travel through the default updater bound to CADPersonData. Address fields travel
 * through a separately named updater bound to PersonAddressData. The two are told apart only by
 * the prefix on each control's name.
 */
public class DlgCFSIncidentPerson extends BaseDialog
{
	// use the mapped reference combo boxes
	private boolean v2016A = true;

	// Constants
	private static final int Version = 1;
	private static final String Description = "View/Edit DlgCFSIncidentPerson";

	// Controller data
	private TIMSSettings Settings;

	// Dialog data
	private CADIncidentPerson CADPersonData;
	/**
	 * Snapshot of the person as loaded, or as set by the last search or dup pick;
	 * PersonFieldsChanged compares the controls against it, and a difference makes Submit drop the
	 * name link.
	 */
	private CADIncidentPerson OrigPersonData = new CADIncidentPerson();
	private Address PersonAddressData;
	/**
	 * Snapshot used by PersonAddressFieldsChanged; address search and dup refresh it so that a
	 * picked address is not counted as a user edit.
	 */
	private Address OrigPersonAddressData = new Address();
	/**
	 * Returned by AddNewUpdater; UpdaterPrefix of this name starts every address control's name,
	 * which is how those controls reach PersonAddressData. It is null until AddUpdaters runs.
	 */
	private String PersonAddrUpdaterName = null;
	/**
	 * Empty placeholders until SetCADIncidentData and SetCADIncidentLocationData replace them.
	 */
	private CADIncident CADIncidentData = new CADIncident();
	private Address CADIncidentLocationData = new Address();
	/**
	 * Stays -1 unless Submit adds a new address record after the address fields changed; only a
	 * positive value triggers the name-address link.
	 */
	private int NewAddressNumber = -1;

	// GUI
	private ComboBox PersonRace;

	private ComboBox PersonSex;

	private ComboBox PersonRole;

	private ComboBox OtherPeople;

	private JButton BtnAddress;

	private JButton BtnLocationAddrSame;

	private JButton BtnAddressClear;

	private JButton BtnDupCaller;

	private JButton BtnPersonSame;

	private JButton BtnPersonSearch;

	private JButton BtnPrint;

	private JButton BtnAddressPrint;

	private SCJSplitDate PersonDOB;

	private SCJTEXTFIELD PersonLastName;

	private SCJTEXTFIELD PersonFirstName;

	private SCJTEXTFIELD PersonMiddleName;

	private SCJTEXTFIELD PersonSuffix;

	private SCJTEXTFIELD PersonStreetNumber;

	private SCJTEXTFIELD PersonStreetName;

	private SCJTEXTFIELD PersonApartment;

	private SCJTEXTFIELD PersonCommonName;

	private SCJTEXTFIELD PersonCrossStreetName;

	private SCJTEXTFIELD PersonCity;

	private SCJTEXTFIELD PersonState;

	private SCJTEXTFIELD PersonPostalCode;

	private SCJTEXTFIELD PersonContactNumber;

	/**
	 * Kept so the inner print listeners can pass the dialog as the owner window to the print
	 * dialogs from their worker threads.
	 */
	private DlgCFSIncidentPerson WinMgr = this;

	public DlgCFSIncidentPerson()
	{
		super("CFS Person", Description, Version);
		CenterWindow = false;
	}

	// Build the button area
	private void AddButtons()
	{
		// Draws a separator, then splits the row into two sub-containers: the left one holds
		// Print, the right one holds either Close alone (Mode 2) or the standard buttons.
		ControlsContainer.Format(80);
		ControlsContainer.NextLine(10);
		ControlsContainer.Format(256);

		ControlsContainer.AddLine();

		// this creates 2 sub-containers -- one for the print button, and one for all the rest
		JCONTAINER printButtonContainer = ControlsContainer.AddContainer();

		ControlsContainer.Format(33032);
		JCONTAINER buttonContainer = ControlsContainer.AddContainer();

		// create the print button in the print button container
		BtnPrint = printButtonContainer.AddButton("Print");
		BtnPrint.addActionListener(new PrintButtonListener(BtnPrint));
		BtnPrint.setMnemonic(KeyEvent.VK_P);
		// Print works from TIMSNameID, so it is shown only for a person linked to a stored name;
		// PersonDup and the person search listener check this again after they set the link.
		BtnPrint.setVisible(CADPersonData.TIMSNameID > 0);

		if (Mode == 2)
		{
			AddReadonlyButtons(buttonContainer);
		}
		else
		{
			AddStandardButtons(buttonContainer);
		}
	}

	protected void AddControls(JCONTAINER container)
	{
		MC.Trace("DlgCFSIncidentPerson.AddControls");

		// Requires AddUpdaters to have set PersonAddrUpdaterName; without the prefix the address
		// fields would bind to the person updater instead of PersonAddressData.
		String addrPrefix = UpdaterPrefix(PersonAddrUpdaterName);
		// Settings is first assigned here; Display, Submit and the two order getters read it
		// afterwards.
		Settings = TimsController.GetOperator().GetUserSettings();

		// Initialize controls
		PersonLastName = new SCJTEXTFIELD("LastName", null, 20, 30, 4);
		PersonFirstName = new SCJTEXTFIELD("FirstName", null, 15, 20, 4);
		PersonMiddleName = new SCJTEXTFIELD("MiddleName", null, 10, 20, 4);
		PersonSuffix = new SCJTEXTFIELD("Suffix", null, 4, 10, 4);
		// The mapped lists use the agency ORI of CADIncidentData, so SetCADIncidentData must be
		// called before the controls are built for the lists to match the incident.
		if (v2016A)
			PersonRace = CreateMappedComboBox("RaceCode", "Race", null, 10, true, CADIncidentData.GetAgencyORI());
		else
			PersonRace = CreateComboBox("racecode.txt", "Race", null, 10, true);
		if (v2016A)
			PersonSex = CreateMappedComboBox("SexCode", "Sex", null, 10, true, CADIncidentData.GetAgencyORI());
		else
			PersonSex = CreateComboBox("sexcode.txt", "Sex", null, 10, true);
		PersonDOB = new SCJSplitDate("DOB", null, container.GetListener(), MC);
		PersonStreetNumber = TIMSUITools.WalkerHack_GetStreetNumberField(addrPrefix + "StreetNumber", Operator);
		PersonStreetName = new SCJTEXTFIELD(addrPrefix + "StreetName", null, 18, 50, 4);
		PersonApartment = new SCJTEXTFIELD(addrPrefix + "Apartment", null, 4, 32, 4);
		PersonCommonName = new SCJTEXTFIELD(addrPrefix + "CommonName", null, 18, 30, 4);
		PersonCrossStreetName = new SCJTEXTFIELD(addrPrefix + "CrossStreetName", null, 18, 50,
			4);
		PersonCity = new SCJTEXTFIELD(addrPrefix + "City", null, 13, 25, 4);
		PersonState = new SCJTEXTFIELD(addrPrefix + "StateCode", null, 2, 2, 4);
		PersonPostalCode = new SCJTEXTFIELD(addrPrefix + "PostalCode", null, 7, 10, 7);
		PersonContactNumber = new SCJTEXTFIELD("ContactNumber", null, 20, 100, 4);

		// The defaults give phone first, then names in first, middle, last, suffix order.
		String[] fieldOrder = GetCFSPersonFieldOrder();
		String[] nameOrder = GetCFSPersonNameOrder();

		Settings.GetParameter("CFSIncludePersonDetails", true);
		Settings.GetParameter("CFSIncludePersonAddress", true);
		String spacerLabel = "                ";

		container.Format(512);

		// Role
		container.AddLabel("Role:");
		if (v2016A)
			PersonRole = CreateMappedComboBox("CADPersonRole", "Role", null, 12, true, CADIncidentData.GetAgencyORI());
		else
			PersonRole = CreateComboBox("cadpersonrole.txt", "Role", null, 12, true);

		container.add(PersonRole);

		// Search and Dup Person buttons
		container.Format(2048);
		BtnPersonSearch = container.AddButton("Search");

		// Null when no other person is on the incident; the block below then hides the picker.
		XMLATTRIBUTE[] people = GetOtherPeople();
		OtherPeople = CreateComboBox(people, "people", "OtherPeople", null, 20, true, true, ClientController, false, MC);
		container.Add(OtherPeople);

		BtnPersonSame = container.AddButton("Dup Person");

		// this should remove the dup Person button under certain conditions
		if (people == null || people.length == 0 || STRUTIL.IsStringSet(CADPersonData.LastName)
				|| STRUTIL.IsStringSet(CADPersonData.FirstName) || STRUTIL.IsStringSet(CADPersonData.MiddleName))
		{
			// Dup Person is offered only when other people exist and this person has no last,
			// first or middle name yet, so it only ever fills a blank entry.
			BtnPersonSame.setVisible(false);
			OtherPeople.setVisible(false);

		}

		container.Format(4096);
		container.NextLine();

		// Unrecognised entries are skipped, so a field order of just "name" leaves the phone row
		// out. In the name loop, Format(2048) is applied once, before the first recognised part,
		// which matches the fixed layout in the else branch. For example, "last,first" lays out
		// Last then First.
		if (fieldOrder.length > 0)
		{
			for (int i = 0; i < fieldOrder.length; i++)
			{
				if (fieldOrder[i].equalsIgnoreCase("phone"))
				{
					// phone
					container.AddLabel("Phone:");
					container.Add(PersonContactNumber);
					container.NextLine();
				}
				else if (fieldOrder[i].equalsIgnoreCase("name"))
				{
					// names
					boolean firstColumn = true;
					for (int n = 0; n < nameOrder.length; n++)
					{
						if (nameOrder[n].equalsIgnoreCase("first"))
						{
							container.AddLabel("First:");
							if (firstColumn)
							{
								container.Format(2048);
								firstColumn = false;
							}
							container.Add(PersonFirstName);
						}
						else if (nameOrder[n].equalsIgnoreCase("middle"))
						{
							container.AddLabel("Middle:");
							if (firstColumn)
							{
								container.Format(2048);
								firstColumn = false;
							}
							container.Add(PersonMiddleName);
						}
						else if (nameOrder[n].equalsIgnoreCase("last"))
						{
							container.AddLabel("Last:");
							if (firstColumn)
							{
								container.Format(2048);
								firstColumn = false;
							}
							container.Add(PersonLastName);
						}
						else if (nameOrder[n].equalsIgnoreCase("suffix"))
						{
							container.AddLabel("Sf:");
							if (firstColumn)
							{
								container.Format(2048);
								firstColumn = false;
							}
							container.Add(PersonSuffix);
						}
					}
					// reset
					container.Format(4096);
					container.NextLine();
				}
			}
		}
		else
		{

			// With an empty order list, the fixed layout puts phone first and then first, middle,
			// last and suffix.
			container.AddLabel("Phone:");
			container.Add(PersonContactNumber);
			container.NextLine();

			container.SkipColumn();

			container.AddLabel("First:");
			container.Format(2048);
			container.Add(PersonFirstName);

			container.AddLabel("Middle:");
			container.Add(PersonMiddleName);
			container.AddLabel("Last:");
			container.Add(PersonLastName);
			container.AddLabel("Sf:");
			container.Add(PersonSuffix);

			// reset
			container.Format(4096);
			container.NextLine();

		} // else

		// Race, sex and DOB always follow the configured rows, whatever the order settings say.
		container.AddLabel("Race:");
		container.Format(2048);
		container.Add(PersonRace);
		container.AddLabel("Sex:");
		container.Add(PersonSex);
		container.AddLabel("DOB:");
		container.add(PersonDOB);
		container.Format(4096);
		container.NextLine();

		container.AddLine();
		container.AddLabel("Address:");
		container.Format(2048);
		BtnAddress = container.AddButton("Search");
		BtnAddressClear = container.AddButton("Clear");
		BtnLocationAddrSame = container.AddButton("Dup Call Location");
		// The incident location text is built once here, so SetCADIncidentLocationData must come
		// before the controls are built, or the label will be empty.
		container.AddLabel(GetLocationAddressString());

		// reset
		container.Format(4096);
		container.NextLine();

		container.SkipColumn();
		container.Format(2048);
		// The nested container holds three address rows: number/street/apartment, cross
		// street/common name, and city/state/zip plus the address Print button.
		JCONTAINER addrContainer = container.AddContainer();
		addrContainer.Format(512);
		addrContainer.AddLabel("Street #:");
		addrContainer.Add(PersonStreetNumber);
		addrContainer.AddLabel("Street Name: ");
		addrContainer.add(PersonStreetName);
		addrContainer.AddLabel("Apartment:");
		addrContainer.Add(PersonApartment);
		// addr second line
		addrContainer.NextLine();
		addrContainer.AddLabel("Cross Street:");
		addrContainer.Format(2048);
		addrContainer.add(PersonCrossStreetName);
		addrContainer.AddLabel("Common Name:");
		addrContainer.add(PersonCommonName);
		// addr third line
		addrContainer.NextLine();
		addrContainer.AddLabel("City:");
		addrContainer.Format(2048);
		addrContainer.Add(PersonCity);
		addrContainer.AddLabel("State:");
		addrContainer.add(PersonState);
		addrContainer.AddLabel("Zip:    ");
		addrContainer.add(PersonPostalCode);
		// print button
		addrContainer.AddLabel(spacerLabel);
		BtnAddressPrint = addrContainer.AddButton("Print");
		BtnAddressPrint.addActionListener(new AddressPrintButtonListener(BtnAddressPrint));
		addrContainer.Format(4096);
		addrContainer.Format(1024);

		container.NextLine();

		container.Format(1024);

		// Mode 2 gets only a Close button, placed in the main container; any other mode goes
		// through AddButtons.
		if (Mode == 2)
		{
			AddReadonlyButtons(container);
		}
		else
		{
			AddButtons();
		}

	}

	protected void AddReadonlyButtons(JCONTAINER container)
	{
		// The first sub-container is left empty so that Close lands in the second one, in the same
		// position AddButtons uses.
		container.Format(256);
		container.AddLine();

		container.AddContainer();
		container.Format(33032);
		JCONTAINER buttonContainer = container.AddContainer();

		buttonContainer.Format(264);
		BtnCancel = buttonContainer.AddButton("Close");
	}

	protected void AddUpdaters(MultipleUpdaters updaters)
	{
		MC.Trace("DlgCFSIncidentPerson.AddUpdaters");
		// The person and the address get separate updaters, so each object is filled only from its
		// own controls.
		updaters.SetDefaultUpdater(new SCUpdater(CADPersonData, MC));
		PersonAddrUpdaterName = AddNewUpdater(PersonAddressData);
	}

	protected void BtnOK()
	{
		// The edit-or-add decision runs before super.BtnOK, so a swapped PersonAddressData and its
		// re-registered updater are in place before the base class goes on to save.
		if (PersonAddressFieldsChanged())
		{
			SetEditOrAddNewAddress();
		}
		super.BtnOK();
	}

	protected void BtnPressed(JButton btn)
	{
		if (btn == BtnAddress)
		{
			LocationSearch();
		}
		else if (btn == BtnAddressClear)
		{
			// Only the controls are cleared; the snapshot is left as it was, so
			// PersonAddressFieldsChanged will see the cleared address as a change.
			PersonStreetNumber.setText("");
			PersonStreetName.setText("");
			PersonApartment.setText("");
			PersonCommonName.setText("");
			PersonCrossStreetName.setText("");
			PersonCity.setText("");
			PersonState.setText("");
			PersonPostalCode.setText("");
		}
		else if (btn == BtnLocationAddrSame)
		{
			// Copies the incident location as text only; PersonAddressData and its snapshot are
			// not touched, so the copied values count as an address change on OK.
			PersonStreetNumber.setText(CADIncidentLocationData.StreetNumber);
			PersonStreetName.setText(CADIncidentLocationData.StreetName);
			PersonApartment.setText(CADIncidentLocationData.Apartment);
			PersonCommonName.setText(CADIncidentLocationData.CommonName);
			PersonCrossStreetName.setText(CADIncidentLocationData.CrossStreetName);
			PersonCity.setText(CADIncidentLocationData.City);
			PersonState.setText(CADIncidentLocationData.StateCode);
			PersonPostalCode.setText(CADIncidentLocationData.PostalCode);
		}
		else if (btn == BtnPersonSame)
		{
			PersonDup();
		}
		else if (btn == BtnPersonSearch)
		{
			PersonSearch();
		}
	}

	// Display - Superclass override to default the role selection
	public int Display()
	{
		// super.Display builds the controls, so PersonRole exists only after this call.
		MC.Trace("DlgCFSIncidentPerson.Display");
		int result = super.Display();
		MC.Trace("DlgCFSIncidentPerson.Display after super.Display");

		// After super.Display() so controls are all defined
		// Default the role from the Settings unless this is an existing name
		if (!CADPersonData.IsInCID())
		{
			// Example: a new person with no CFSDefaultRole setting gets the role "Caller"; a
			// setting of blanks skips the default.
			String defaultRole = Settings.GetParameter("CFSDefaultRole", "Caller");
			if (STRUTIL.IsStringSet(defaultRole, true))
			{
				MC.Trace("DlgCFSIncidentPerson.Display defaultRole:" + defaultRole);
				PersonRole.SetValue(defaultRole);
			}
		}

		return result;
	}

	protected void DlgDataSet()
	{
		MC.Trace("DlgCFSIncidentPerson.DlgDataSet");
		// A null data object is replaced with a new person, so the rest of the dialog never has to
		// check CADPersonData for null.
		CADPersonData = (CADIncidentPerson) DataObject;
		if (CADPersonData == null)
		{
			CADPersonData = new CADIncidentPerson();
		}

		// Copies the person's fields into the snapshot. A new Address is likewise created below
		// when the person has none, and its fields are copied into the address snapshot.
		REFLECTOOLS.CopyFields(CADPersonData, OrigPersonData, false, MC);
		PersonAddressData = CADPersonData.GetAddress();
		if (PersonAddressData == null)
		{
			PersonAddressData = new Address();
		}

		REFLECTOOLS.CopyFields(PersonAddressData, OrigPersonAddressData, false, MC);
	}

	public String[] GetCFSPersonFieldOrder()
	{
		// Splits the comma-separated setting; for example, "name,phone" puts the name rows above
		// the phone row. A null setting returns null.
		String sectionOrderStr = Settings.GetParameter("CFSPersonFieldOrder", "phone,name");
		String[] sectionOrder = null;
		if (sectionOrderStr != null)
		{
			sectionOrder = STRUTIL.Split(sectionOrderStr, ",");
		}
		return sectionOrder;
	}

	public String[] GetCFSPersonNameOrder()
	{
		// Same approach for the name parts; only first, middle, last and suffix are recognised by
		// AddControls.
		String sectionOrderStr = Settings.GetParameter("CFSPersonNameOrder", "first,middle,last,suffix");
		String[] sectionOrder = null;
		if (sectionOrderStr != null)
		{
			sectionOrder = STRUTIL.Split(sectionOrderStr, ",");
		}
		return sectionOrder;
	}

	private String GetLocationAddressString()
	{
		// Each part is appended with its separator only when it is set. For example, number 12,
		// street MAIN ST, city SPRINGFIELD and state IL give "12 MAIN ST, SPRINGFIELD, IL". With
		// no number, the text starts with a space.
		StringBuffer buf = new StringBuffer();
		if (STRUTIL.IsStringSet(CADIncidentLocationData.StreetNumber, true))
		{
			buf.append(CADIncidentLocationData.StreetNumber);
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.StreetName, true))
		{
			buf.append(" " + CADIncidentLocationData.StreetName);
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.CrossStreetName, true))
		{
			buf.append("/" + CADIncidentLocationData.CrossStreetName);
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.Apartment, true))
		{
			buf.append(" " + CADIncidentLocationData.Apartment);
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.CommonName, true))
		{
			buf.append(" (" + CADIncidentLocationData.CommonName + ")");
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.City, true))
		{
			buf.append(", " + CADIncidentLocationData.City);
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.StateCode, true))
		{
			buf.append(", " + CADIncidentLocationData.StateCode);
		}
		if (STRUTIL.IsStringSet(CADIncidentLocationData.PostalCode, true))
		{
			buf.append(" " + CADIncidentLocationData.PostalCode);
		}
		return buf.toString();
	}

	private XMLATTRIBUTE[] GetOtherPeople()
	{

		// Skips anyone whose last, first and middle names equal this person's exactly
		// (case-sensitive), so the person being edited is not offered.
		XMLATTRIBUTE[] people = (XMLATTRIBUTE[]) null;
		VECTOR vector = new VECTOR();

		List links = CADIncidentData.GetPersons();
		Iterator iterator = links.iterator();
		while (iterator.hasNext())
		{
			CADIncidentPerson thisBOP = (CADIncidentPerson) iterator.next();
			if (!(thisBOP.LastName.equals(CADPersonData.LastName) && thisBOP.FirstName.equals(CADPersonData.FirstName) && thisBOP.MiddleName
				.equals(CADPersonData.MiddleName)))
			{
				String name = thisBOP.LastName + "," + thisBOP.FirstName + " " + thisBOP.MiddleName + " " + thisBOP.Suffix;
				// The label reads "LAST,FIRST MIDDLE SUFFIX", and the value is the CID id as text,
				// which PersonDup parses back.
				vector.addElement(new XMLATTRIBUTE(name, "" + thisBOP.GetCIDID()));
			}
		}

		int size = vector.size();
		if (size > 0)
		{
			people = new XMLATTRIBUTE[size];
			for (int i = 0; i < size; i++)
			{
				people[i] = (XMLATTRIBUTE) vector.elementAt(i);
			}
			return people;
		}
		else
		{
			return people;
		}
	}

	private boolean IsAddressBlank(Address address)
	{
		boolean result = true;
		if (address != null)
		{
			if (STRUTIL.IsStringSet(address.StreetNumber, true))
				result = false;
			else if (STRUTIL.IsStringSet(address.StreetName, true))
				result = false;
			else if (STRUTIL.IsStringSet(address.Apartment, true))
				result = false;
			else if (STRUTIL.IsStringSet(address.CrossStreetName, true))
				result = false;
			else if (STRUTIL.IsStringSet(address.CommonName, true))
				result = false;
		}
		return result;
	}

	protected boolean IsDlgValid()
	{
		// OK needs a role plus at least one of last, first or middle name; a suffix alone does not
		// count. The base validation runs only after both checks pass.
		boolean roleSet = (STRUTIL.IsStringSet(PersonRole.GetValue()));
		boolean nameSet = STRUTIL.IsStringSet(PersonLastName.GetValue())
			|| STRUTIL.IsStringSet(PersonFirstName.GetValue()) || STRUTIL.IsStringSet(PersonMiddleName.GetValue());

		boolean valid = roleSet && nameSet;
		if (valid)
		{
			valid = super.IsDlgValid();
		}
		else
		{
			return false;
		}

		return valid;
	}

	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
		// Alt+S starts the same person search as the Search button.
		if (keyCode == KeyEvent.VK_S && evt.isAltDown())
		{
			PersonSearch();
		}
	}

	private void LocationSearch()
	{
		// The search starts from a fresh Address copied from PersonAddressData after
		// UpdateUpdater, so the search dialog never works on the dialog's own address object.
		MC.Trace("LocationSearch");

		TIMSControllerI timsController = ClientController.GetTIMSController();
		int dialogFlags = 8;
		boolean ConfirmSearchSelection = false;

		UpdateUpdater();
		Address searchAddr = new Address();
		searchAddr.StreetNumber = PersonAddressData.StreetNumber;
		searchAddr.StreetName = PersonAddressData.StreetName;
		searchAddr.Apartment = PersonAddressData.Apartment;
		searchAddr.City = PersonAddressData.City;
		searchAddr.StateCode = PersonAddressData.StateCode;
		searchAddr.PostalCode = PersonAddressData.PostalCode;
		searchAddr.CommonName = PersonAddressData.CommonName;
		searchAddr.CrossStreetName = PersonAddressData.CrossStreetName;
		searchAddr.TypeCode = PersonAddressData.TypeCode;

		TIMSSettings settings = TimsController.GetOperator().GetUserSettings();
		String homeCity = settings.GetHomeCity();
		String homeState = settings.GetHomeState();

		// A blank city or state is filled with the operator's upper-cased home city or state.
		if (STRUTIL.IsStringSet(homeCity) && !STRUTIL.IsStringSet(searchAddr.City))
		{
			searchAddr.City = homeCity.toUpperCase();
		}
		if (STRUTIL.IsStringSet(homeState) && !STRUTIL.IsStringSet(searchAddr.StateCode))
		{
			searchAddr.StateCode = homeState.toUpperCase();
		}

		DataObjectDlgI dlg = timsController.ShowDialog(searchAddr, null, true, 0, dialogFlags);

		if (dlg != null)
		{
			if (dlg instanceof BaseSearchDialog)
			{
				((BaseSearchDialog) dlg).SetConfirmSearchSelection(ConfirmSearchSelection);
			}

			dlg.SetCloseWithWindow(this);
			dlg.AddListener(new AddrSearchDialogListener());
			// The search runs at once only when a street-level field is set. With just a city, the
			// dialog opens without running a search.
			if (STRUTIL.IsStringSet(PersonAddressData.StreetNumber, true)
				|| STRUTIL.IsStringSet(PersonAddressData.StreetName, true)
				|| STRUTIL.IsStringSet(PersonAddressData.Apartment, true)
				|| STRUTIL.IsStringSet(PersonAddressData.CrossStreetName, true)
				|| STRUTIL.IsStringSet(PersonAddressData.CommonName, true))
			{
				((BaseSearchDialog) dlg).Search();
			}
		}
	}

	private boolean PersonAddressFieldsChanged()
	{
		// Compares the address-prefixed controls against OrigPersonAddressData, not against
		// PersonAddressData.
		CADPersonData.GetAddress();
		boolean changed = TIMSUITools.ControlValuesDifferentFromBDO(OrigPersonAddressData,
			GetSmartControlsByUpdater(PersonAddrUpdaterName), UpdaterPrefix(PersonAddrUpdaterName), MC);
		MC.Trace("DlgCFSIncidentPerson.PersonAddressFieldsChanged:" + changed);
		return changed;
	}

	// process selection from the combo box of other people
	private void PersonDup()
	{
		MC.Trace("PersonDup");
		// The picker value is the CID id from GetOtherPeople. Text that does not parse gives 0,
		// and then nothing is copied.
		String item = OtherPeople.GetValue();
		int id = STRUTIL.StrToInt(item, 0);
		MC.Trace("OtherPeople item:" + item + " id:" + id);
		if (id > 0)
		{
			CADIncidentPerson person = null;
			List links = CADIncidentData.GetPersons();
			boolean found = false;
			Iterator iterator = links.iterator();
			// Linear scan of the incident's persons; it stops at the first match on the CID id.
			while (iterator.hasNext() && !found)
			{
				person = (CADIncidentPerson) iterator.next();
				found = person.GetCIDID() == id;
			}

			if (found)
			{
				PersonLastName.setText(person.LastName);
				PersonFirstName.setText(person.FirstName);
				PersonMiddleName.setText(person.MiddleName);
				PersonSuffix.setText(person.Suffix);
				PersonRace.SetValue(person.Race);

				PersonSex.SetValue(person.Sex);
				PersonDOB.SetValue(person.DOB.toString());
				PersonContactNumber.SetValue(person.ContactNumber);

				// copy relevent fields to controller data
				CADPersonData.TIMSNameID = person.TIMSNameID;
				CADPersonData.IncidentID = CADIncidentData.GetCIDID();
				CADPersonData.AddressNumber = person.AddressNumber;
				CADPersonData.SetAddress(person.GetAddress());

				// The snapshot is retaken after UpdateUpdater, so the copied values are not seen
				// as user edits and Submit keeps TIMSNameID.
				UpdateUpdater();
				REFLECTOOLS.CopyFields(CADPersonData, OrigPersonData, false, MC);
				MC.Trace("TIMSNameID:" + CADPersonData.TIMSNameID);
				BtnPrint.setVisible(CADPersonData.TIMSNameID > 0);

				Address searchAddr = person.GetAddress();
				if (searchAddr != null)
				{
					PersonStreetNumber.setText(searchAddr.StreetNumber);
					PersonStreetName.setText(searchAddr.StreetName);
					PersonApartment.setText(searchAddr.Apartment);
					PersonCommonName.setText(searchAddr.CommonName);
					PersonCrossStreetName.setText(searchAddr.CrossStreetName);
					PersonCity.setText(searchAddr.City);
					PersonState.setText(searchAddr.StateCode);
					PersonPostalCode.setText(searchAddr.PostalCode);
					// Both the working address and its snapshot receive the copied fields, so the
					// copied address does not count as changed on OK.
					REFLECTOOLS.CopyFields(searchAddr, PersonAddressData, false, MC);
					REFLECTOOLS.CopyFields(searchAddr, OrigPersonAddressData, false, MC);
				}
			}
		}
	}

	// return true if any of the Person Name info changed.
	private boolean PersonFieldsChanged()
	{
		boolean changed = false;
		// Null snapshot fields become empty strings so that the case-insensitive comparisons with
		// the control text below cannot fail on null.
		if (OrigPersonData.LastName == null)
		{
			OrigPersonData.LastName = "";
		}
		if (OrigPersonData.FirstName == null)
		{
			OrigPersonData.FirstName = "";
		}
		if (OrigPersonData.MiddleName == null)
		{
			OrigPersonData.MiddleName = "";
		}
		if (OrigPersonData.Suffix == null)
		{
			OrigPersonData.Suffix = "";
		}
		if (OrigPersonData.ContactNumber == null)
		{
			OrigPersonData.ContactNumber = "";
		}
		if (OrigPersonData.DOB == null)
		{
			OrigPersonData.DOB = "";
		}
		if (OrigPersonData.Race == null)
		{
			OrigPersonData.Race = "";
		}
		if (OrigPersonData.Sex == null)
		{
			OrigPersonData.Sex = "";
		}

		// Normalize the original DOB for comparison with the control value
		DATE wDate = new DATE(OrigPersonData.DOB);
		String origDOB = wDate.toString(false);
		// Normalises the stored DOB the way the date control shows it; an all-zero formatted date
		// such as 00/00/0 is treated as empty so that it matches a blank control.
		if (origDOB.equals("00/00/0"))
		{
			origDOB = "";
		}

		// Comparisons ignore case, so retyping "smith" over "SMITH" is not a change. Before the
		// controls exist, the result is false.
		if (PersonLastName != null)
		{
			if (!PersonLastName.getText().equalsIgnoreCase(OrigPersonData.LastName)
				|| !PersonFirstName.getText().equalsIgnoreCase(OrigPersonData.FirstName)
				|| !PersonMiddleName.getText().equalsIgnoreCase(OrigPersonData.MiddleName)
				|| !PersonSuffix.getText().equalsIgnoreCase(OrigPersonData.Suffix)
				|| !PersonDOB.GetValue().equalsIgnoreCase(origDOB)
				|| !PersonRace.GetValue().equalsIgnoreCase(OrigPersonData.Race)
				|| !PersonSex.GetValue().equalsIgnoreCase(OrigPersonData.Sex))
			{
				changed = true;
			}
		}
		MC.Trace("DlgCFSIncidentPerson.PersonFieldsChanged:" + changed);
		return changed;
	}

	private void PersonSearch()
	{
		MC.Trace("PersonSearch");

		TIMSControllerI timsController = ClientController.GetTIMSController();
		int dialogFlags = 8;
		// Unlike the address search, a person pick must be confirmed in the search dialog.
		boolean ConfirmSearchSelection = true;

		Person searchPerson = new Person();
		searchPerson.LastName = PersonLastName.getText();
		searchPerson.FirstName = PersonFirstName.getText();
		searchPerson.MiddleName = PersonMiddleName.getText();
		searchPerson.Suffix = PersonSuffix.getText();
		searchPerson.Race = PersonRace.GetValue();
		searchPerson.Sex = PersonSex.GetValue();
		searchPerson.DOB = PersonDOB.GetValue();
		MC.Trace("DlgCFSIncidentPerson.PersonSearch searchPerson.LastName:" + searchPerson.LastName);

		DataObjectDlgI dlg = timsController.ShowDialog(searchPerson, null, true, 0, dialogFlags);

		if (dlg != null)
		{
			if (dlg instanceof BaseSearchDialog)
			{
				((BaseSearchDialog) dlg).SetConfirmSearchSelection(ConfirmSearchSelection);
			}

			dlg.SetCloseWithWindow(this);
			dlg.AddListener(new PersonSearchDialogListener());
			// Only name parts trigger an immediate search; race, sex or DOB alone just open the
			// dialog.
			if (STRUTIL.IsStringSet(PersonLastName.getText(), true)
				|| STRUTIL.IsStringSet(PersonFirstName.getText(), true)
				|| STRUTIL.IsStringSet(PersonMiddleName.getText(), true)
				|| STRUTIL.IsStringSet(PersonSuffix.getText(), true))
			{
				((BaseSearchDialog) dlg).Search();
			}
		}
	}

	protected boolean Save()
	{
		// UpdateDisplay runs whether or not Submit succeeded.
		boolean saveOK = Submit();
		UpdateDisplay();
		return saveOK;
	}

	public void SetCADIncidentData(CADIncident cadIncident)
	{
		MC.Trace("DlgCFSIncidentPerson.SetCADIncidentData");
		CADIncidentData = cadIncident;
		// Dereferences CADPersonData, so DlgDataSet must have run first. An incident id already
		// set (1 or more) is kept.
		if (CADPersonData.IncidentID < 1)
		{
			CADPersonData.IncidentID = CADIncidentData.GetCIDID();
		}

	}

	public void SetCADIncidentLocationData(Address location)
	{
		MC.Trace("DlgCFSIncidentPerson.SetCADIncidentLocationData");
		CADIncidentLocationData = location;
	}

	// Decide whether the changed address edits the existing record or becomes a new one
	private void SetEditOrAddNewAddress()
	{
		// Without the EditAddressInPersonDialog permission there is no prompt, and a changed
		// address is always saved as a new record.
		boolean canEditRecord = Operator.GetUserSettings().Permit("EditAddressInPersonDialog");

		boolean isNewRecord = true;
		if (canEditRecord)
		{
			int choice = JOptionPane.showOptionDialog(GetWin(),
				"Do you want to edit the current address record or add a new record?", "Edit or Add Address?",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] { "Edit Current",
					"Add New" }, "Add New");

			// YES_OPTION is the first choice, "Edit Current". "Add New" and closing the prompt
			// both leave isNewRecord true.
			if (choice == JOptionPane.YES_OPTION)
			{
				isNewRecord = false;
			}
		}

		MC.Trace("DlgPerson.SetEditOrAddNewAddress isNewRecord:" + isNewRecord);
		if (isNewRecord)
		{
			// The CIDID is reset to 0 before Submit checks IsInCID, so the edited fields are added
			// as a new address rather than overwriting the loaded one.
			PersonAddressData.SetCIDID(0);
		}
		else
		{
			Address global = CADPersonData.GetAddress();
			if (global != null)
			{
				// Switches to the person's stored address object and re-registers the address
				// updater under the same name, so control values land on that object.
				PersonAddressData = global;
				Updater.AddUpdater(PersonAddrUpdaterName, new SCUpdater(PersonAddressData, MC));
			}
		}
	}

	protected boolean Submit()
	{
		boolean submitOK = true;
		DataModelManagerI dmm = TimsController.GetDataModelManager();

		if (CADPersonData.IncidentID < 1)
		{
			CADPersonData.IncidentID = CADIncidentData.GetCIDID();
		}
		MC.Trace("DlgCFSIncidentPerson.Submit CADPersonData.IncidentID:" + CADPersonData.IncidentID);

		// Changed names, or no link, drop TIMSNameID to -1. A new link is made only when
		// CFSAddCADPersonToNames is on, using the control values.
		if (PersonFieldsChanged() || CADPersonData.TIMSNameID < 1)
		{
			// drop the old name link; a new one is set only when names are added to TIMS
			CADPersonData.TIMSNameID = -1;

			if (Settings.GetParameter("CFSAddCADPersonToNames", false))
			{
				Person personData = new Person();
				personData.LastName = PersonLastName.getText();
				personData.FirstName = PersonFirstName.getText();
				personData.MiddleName = PersonMiddleName.getText();
				personData.Suffix = PersonSuffix.getText();
				personData.Race = PersonRace.GetValue();
				personData.Sex = PersonSex.GetValue();
				personData.DOB = PersonDOB.GetValue();

				CADPersonData.TIMSNameID = dmm.AddItemToTIMSIfNeeded(personData, "Added by DlgCFSIncidentPerson");
			}
		}

		// add CAD incident to TIMS
		if (!CADIncidentData.IsInCID())
		{
			// An incident not yet in CID is added first. A returned id of 0 or less fails the
			// submit and skips both the address and person saves.
			int incidentID = dmm.AddCFSIncidentToTIMS(CADIncidentData, "Add via DlgCFSIncidentPerson");
			submitOK = (incidentID > 0);
			if (submitOK)
			{
				CADPersonData.IncidentID = incidentID;
			}
		}

		if (submitOK && PersonAddressData != null && !IsAddressBlank(PersonAddressData))
		{

			// Person Address
			boolean addressChanged = PersonAddressFieldsChanged();
			NewAddressNumber = -1;
			// A stored address is updated, and a new one is added, with the returned id kept as
			// AddressNumber. NewAddressNumber is set only for an added address whose fields
			// changed.
			if (PersonAddressData.IsInCID())
			{
				CADPersonData.AddressNumber = dmm.UpdateDataObject(PersonAddressData,
					"Updating CFSIncidentPerson Address");
			}
			else
			{

				CADPersonData.AddressNumber = dmm.AddItemToTIMSIfNeeded(PersonAddressData,
					"Adding CFSIncidentPerson Address");
				if (addressChanged)
				{
					NewAddressNumber = CADPersonData.AddressNumber;
				}
			}
			CADPersonData.SetAddress(PersonAddressData);

			// Example: a person linked to name 42 who types a new street that is added as address
			// 1001 gets a 42↔1001 name-address link.
			if (CADPersonData.TIMSNameID > 0 && NewAddressNumber > 0)
			{
				NameAddressLink nameAddressLink = new NameAddressLink();
				nameAddressLink.NameID = CADPersonData.TIMSNameID;
				nameAddressLink.AddressNumber = NewAddressNumber;
				dmm.AddLinkToTIMSIfNeeded(nameAddressLink, null);
			}

		}

		if (submitOK)
		{
			int id;
			// The person record is updated or added last, after the incident and address ids it
			// refers to have been set; a returned id of 0 or less is a failure.
			if (CADPersonData.IsInCID())
			{
				id = dmm.UpdateDataObject(CADPersonData, "Update cad person from dialog.");
			}
			else
			{
				id = dmm.AddItemToTIMSIfNeeded(CADPersonData, "Adding cad person outside of report.");
			}
			submitOK = (id > 0);
		}
		return submitOK;
	}

	// ***********
	// Inline Classes
	// **********

	private class AddressPrintButtonListener implements ActionListener, THREADI
	{
		/**
		 * Runs on its own thread via THREAD.StartThread, keeping the button disabled until the
		 * report has been fetched and opened.
		 */
		JButton Btn;

		public AddressPrintButtonListener(JButton btn)
		{
			Btn = btn;
		}

		public void actionPerformed(ActionEvent e)
		{
			THREAD.StartThread(this, "Print Address Activity", MC);
		}

		public void RunInThread(int function, Object data)
		{
			Btn.setEnabled(false);
			try
			{
				TIMSControllerI tims = ClientController.GetTIMSController();

				// Uses the working address's AddressNumber; a null transmit string from the print
				// dialog ends the run without a report.
				int addressNumber = PersonAddressData.AddressNumber;

				String transmitString = PrintAddressActivityDlg.GetTransmitString(ClientController, WinMgr, addressNumber, MC);

				if (transmitString != null)
				{
					CIDDBClient cid = tims.GetCIDClient();
					DIRCMDSII dir = tims.GetTIMSDataDir().GetSubDir("reports");
					// The report is written to the TIMS data directory's "reports" subdirectory
					// and opened from there; the 1000 ms pause comes before the button is
					// re-enabled.
					String localFile = cid.RunReport(transmitString, dir);
					if (localFile != null)
					{
						BASUTIL.StartFile(localFile, dir.GetDirPath(), MC);
						BASUTIL.SleepFor(1000);
					}
				}
			}
			catch (Exception e)
			{
				MC.TraceError("DlgCFSIncidentPerson.AddressPrintButtonListener: ", e);
			}
			// Runs after the catch as well, so a failed print still re-enables the button.
			Btn.setEnabled(true);
		}
	}

	private class AddrSearchDialogListener implements DialogListenerI
	{

		/**
		 * Cancelling the search leaves the address controls and the data unchanged.
		 */
		public void DialogCanceled(DataObjectDlgI dlg)
		{
		}

		public void DialogSubmitted(DataObjectDlgI dlg)
		{
			// apply the address selected in the search dialog
			if (dlg.GetDataObject() instanceof Address)
			{

				Address searchAddr = (Address) dlg.GetDataObject();
				PersonStreetNumber.setText(searchAddr.StreetNumber);
				PersonStreetName.setText(searchAddr.StreetName);
				PersonApartment.setText(searchAddr.Apartment);
				PersonCommonName.setText(searchAddr.CommonName);
				PersonCrossStreetName.setText(searchAddr.CrossStreetName);
				PersonCity.setText(searchAddr.City);
				PersonState.setText(searchAddr.StateCode);
				PersonPostalCode.setText(searchAddr.PostalCode);
				REFLECTOOLS.CopyFields(searchAddr, PersonAddressData, false, MC);
				REFLECTOOLS.CopyFields(searchAddr, OrigPersonAddressData, false, MC);

				MC.Trace("DlgCFSIncidentPerson.AddrSearchDialogListener.DialogSubmitted");
			}
		}
	}

	private class PersonSearchDialogListener implements DialogListenerI
	{

		public void DialogCanceled(DataObjectDlgI dlg)
		{
		}

		/**
		 * Applies the chosen stored person: names and demographics go into the controls, and
		 * NameID becomes TIMSNameID.
		 */
		public void DialogSubmitted(DataObjectDlgI dlg)
		{
			// apply the person selected in the search dialog
			if (dlg.GetDataObject() instanceof Person)
			{

				MC.Trace("DlgCFSIncidentPerson.PersonSearchDialogListener.DialogSubmitted");
				Person person = (Person) dlg.GetDataObject();
				PersonLastName.setText(person.LastName);
				PersonFirstName.setText(person.FirstName);
				PersonMiddleName.setText(person.MiddleName);
				PersonSuffix.setText(person.Suffix);
				PersonRace.SetValue(person.Race);

				PersonSex.SetValue(person.Sex);
				PersonDOB.SetValue(person.DOB.toString());

				// copy relevent fields to controller data
				CADPersonData.TIMSNameID = person.NameID;
				CADPersonData.IncidentID = CADIncidentData.GetCIDID();

				// The snapshot is retaken after UpdateUpdater, so Submit sees no name change and
				// keeps the link that was just set.
				UpdateUpdater();
				REFLECTOOLS.CopyFields(CADPersonData, OrigPersonData, false, MC);
				MC.Trace("TIMSNameID:" + CADPersonData.TIMSNameID);
				BtnPrint.setVisible(CADPersonData.TIMSNameID > 0);

				// Check for primary Address
				Address addr = person.GetPrimaryResidence();
				// The primary residence fills the address controls, the working address and its
				// snapshot. SetAddress is still called with null when there is none.
				if (addr != null)
				{
					// copy relevent fields to controller data
					CADPersonData.AddressNumber = addr.AddressNumber;
					MC.Trace("Street Name:" + addr.StreetName);
					PersonStreetNumber.setText(addr.StreetNumber);
					PersonStreetName.setText(addr.StreetName);
					PersonApartment.setText(addr.Apartment);
					PersonCommonName.setText(addr.CommonName);
					PersonCrossStreetName.setText(addr.CrossStreetName);
					PersonCity.setText(addr.City);
					PersonState.setText(addr.StateCode);
					PersonPostalCode.setText(addr.PostalCode);
					REFLECTOOLS.CopyFields(addr, PersonAddressData, false, MC);
					REFLECTOOLS.CopyFields(addr, OrigPersonAddressData, false, MC);
				}
				CADPersonData.SetAddress(addr);

				// Check for primary Phone Number
				ContactMethod phone = person.GetPrimaryPhone();
				// With no primary phone, the phone control and ContactNumber keep their current
				// values.
				if (phone != null)
				{
					MC.Trace("Contact Number:" + phone.MethodValue);
					CADPersonData.ContactNumber = phone.MethodValue;
					PersonContactNumber.setText(phone.MethodValue);
				}

			}
		}
	}

	private class PrintButtonListener implements ActionListener, THREADI
	{
		/**
		 * Prints the name history for TIMSNameID in a background thread, with the button disabled
		 * meanwhile; AddButtons and the pick handlers keep it hidden unless the link is positive.
		 */
		JButton Btn;

		public PrintButtonListener(JButton btn)
		{
			Btn = btn;
		}

		public void actionPerformed(ActionEvent e)
		{
			THREAD.StartThread(this, "Print Person", MC);
		}

		public void RunInThread(int function, Object data)
		{
			Btn.setEnabled(false);
			try
			{
				TIMSControllerI tims = ClientController.GetTIMSController();

				int nameID = CADPersonData.TIMSNameID;

				// A null transmit string from the name history dialog ends the run without a
				// report; otherwise the report is fetched, opened and followed by a 1000 ms pause.
				String transmitString = PrintNameHistoryDlg.GetTransmitString(ClientController, WinMgr, nameID, MC);

				if (transmitString != null)
				{
					CIDDBClient cid = tims.GetCIDClient();
					DIRCMDSII dir = tims.GetTIMSDataDir().GetSubDir("reports");
					String localFile = cid.RunReport(transmitString, dir);
					if (localFile != null)
					{
						BASUTIL.StartFile(localFile, dir.GetDirPath(), MC);
						BASUTIL.SleepFor(1000);
					}
				}
			}
			catch (Exception e)
			{
				MC.TraceError("DlgPerson.PrintButtonListener: ", e);
			}
			Btn.setEnabled(true);
		}
	}

}
