package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.DialogListenerI;
import com.garvilia.talon.tims.ui.ResultTableController;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.HyperlinkListener;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JHyperlink;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SWINGUTIL;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

/**
 * Table of the persons on a CADIncident. Each row is tagged with its CADIncidentPerson, so edit,
 * update and delete find the row by object rather than by position.
 */
public class CFSIncidentPersonTable
{
	private boolean v2016A = true;
	
	/**
	 * The two unnamed trailing columns hold the Edit and Delete links. Their indexes are derived
	 * from this array's length, so they must stay last.
	 */
	private final static String[]COLUMN_NAMES =
	{
		"Role", "Phone", "Last Name", "First Name",
		"Middle Name", "Suffix", "DOB",
		"Address", "", ""
	};
	private boolean IsReadOnly = false;
	private MCTRACE MC;
	private TIMSControllerI TimsController;
	private CADIncident CADIncidentData;
	private Address LocationData;
	private DataTransformer DataTrans;

	private JSIMPLETABLE PersonTable;
	private ResultTableController TableController;
	private JHyperlink AddLink = null;

	private LinkListener LinkClickListener = new LinkListener();
	
	// remember which column has view/delete link
	private int ViewEditLinkColumnIndex = -1;
	private int RemoveLinkColumnIndex = -1;
	
	private JCONTAINER ParentContainer = null;
	private BaseDialog ParentDialog = null;

	/**
	 * Fills the table straight away from cadIncident.GetPersons(), which must not return null. The
	 * rows are added on the event dispatch thread.
	 */
	public CFSIncidentPersonTable(CADIncident cadIncident, Address cadLocation, boolean isReadOnly, TIMSControllerI timsController,MCTRACE mc)
	{
		super();
		CADIncidentData = cadIncident;
		LocationData = cadLocation;
		TimsController = timsController;
		IsReadOnly = isReadOnly;
		DataTrans = TimsController.GetDataTransformer();
		MC = mc;
		PersonTable = new JSIMPLETABLE(COLUMN_NAMES, false, MC);
		TableController = new ResultTableController(PersonTable, TimsController, MC);

		TableController.StatusMessage("Searching database...");

		SetCurrentPersons();
	}

	/**
	 * Add person link to the table.
	 */
	public void AddPerson(CADIncidentPerson person, boolean sort)
	{
		AddPerson(person, sort, true);
	}

	/**
	 * Add person link to the table 
	 * @param person person link
	 * @param sort true to sort, false otherwise
	 */
	public void AddPerson(CADIncidentPerson person, boolean sort, boolean notifyListener)
	{

		// A column count other than COLUMN_NAMES.length resets the table, and the reset deletes
		// every existing row before this one is added.
		if (PersonTable.getColumnCount() != COLUMN_NAMES.length)
		{
			PrepareTableForPersons();
		}
		// A person already tagged on a row is ignored and is not added to the incident's embedded
		// list a second time.
		if (!PersonTable.HasRowTag(person))
		{
			PersonTable.AddRow(ConvertToTableData(person), person);

			if (sort)
			{
				Sort();
			}

			CADIncidentData.AddToEmbeddedDataObjectList(person);

		}
	}

	/**
	 *  Add a person link to the table.
	 *  Do not notify Listeners.
	 */
	public void AddPersonSilent(CADIncidentPerson person, boolean sort)
	{
		AddPerson(person, sort, false);
	}

	/**
	 * Add table to the container
	 * @param parentDialog parent dialog
	 */
	public void AddToContainer(BaseDialog parentDialog, JCONTAINER container)
	{
		ParentContainer = container;
		ParentDialog = parentDialog;
		container.Format(16);
		container.AddInScrollPane(PersonTable);
		container.NextLine();
	}

	/**
	 * Convert a CADIncidentPerson object into a row
	 * @return the person data array
	 */
	private Object[]ConvertToTableData(CADIncidentPerson person)
	{
		// With v2016A set, the transforms are scoped by the person's agency ORI.
		if (v2016A) {
			DataTrans.TransformBDO(person, person.GetAgencyORI() );
		} else {
			DataTrans.TransformBDO(person);
		}
		String fullAddress = "";
		Address addr = person.GetAddress();
		if (addr != null)
		{
			fullAddress = addr.GetFullAddress();
		}

		String transformedRole = "";
		
		if (v2016A) {
			transformedRole = DataTrans.TransformField("CADROLE", person.Role, person.GetAgencyORI());
		} else {
			transformedRole = DataTrans.TransformField("CADROLE", person.Role);
		}

		String transformedDOB = "";
		if (v2016A) {
			transformedDOB = DataTrans.TransformField("DOB", person.DOB, person.GetAgencyORI());
		} else {
			transformedDOB = DataTrans.TransformField("DOB", person.DOB);
		}

		if (IsReadOnly)
		{
			// Read-only rows put null in the link columns, so no Edit or Delete text appears. Both
			// arrays must keep COLUMN_NAMES.length entries.
			return new Object[] { transformedRole, person.ContactNumber, person.LastName, person.FirstName, person.MiddleName, person.Suffix, transformedDOB, fullAddress, null, null };
		}
		return new Object[] { transformedRole, person.ContactNumber, person.LastName, person.FirstName, person.MiddleName, person.Suffix, transformedDOB, fullAddress, "Edit", "Delete" };

	}

	/**
	 * Delete the row associated with the specified person link
	 * @param bdo the data object
	 */
	protected void DeleteRow(BaseDataObject bdo)
	{
		final BaseDataObject bdoToDelete = bdo;
		Runnable runner = new Runnable()
		{
			public void run()
			{
				// Runs on the event dispatch thread. A person with no row is skipped.
				int rowIndex = PersonTable.GetRowIndexForTag(bdoToDelete);
				if (rowIndex > -1)
				{
					PersonTable.DeleteRow(rowIndex);
				}
				int numRows = PersonTable.GetRowCount();

			}
		};
		SWINGUTIL.InvokeOnEventDispatchThread(runner);
	}

	/**
	 * Display the array of person links
	 * @param tableData the list of person links
	 */
	public void DisplayPersonLinks(List tableData)
	{
		MC.Trace("CFSIncidentPersonTable.DisplayPersonLinks start");
		final List data = tableData;
		Runnable r = new Runnable()
		{
			public void run()
			{
				// A null or empty list only sets the status message and adds no rows.
				if (data == null || data.size() == 0)
				{
					TableController.StatusMessage("No person link.");
					return;
				}
				for (Iterator iter = data.iterator(); iter.hasNext();)
				{
					CADIncidentPerson pl = (CADIncidentPerson)iter.next();
					// Rows are added without sorting, and Sort runs once after the loop.
					AddPersonSilent(pl, false);
				}
				Sort();
				MC.Trace("CFSIncidentPersonTable.DisplayPersonLinks done");
			}
		};
		SWINGUTIL.InvokeOnEventDispatchThread(r);

	}

	/**
	 * Display the new person added by the dialog
	 */
	public void PersonLinkAdded(CADIncidentPerson pl, Object source)
	{
		AddPersonSilent(pl, true);
	}

	/**
	 * Display the updated person link by the dialog
	 */
	public void PersonLinkChanged(CADIncidentPerson pl, Object source)
	{
		UpdatePersonSilent(pl, true);
	}

	public void CADIncidentChanged(CADIncident cadIncident, Object source)
	{}

	public LinkListener GetLinkClickListener()
	{
		return LinkClickListener;
	}

	public JSIMPLETABLE GetTable()
	{
		return PersonTable;
	}

	private void PrepareTableForPersons()
	{
		MC.Trace("CFSIncidentPersonTable.PrepareTableForPersons start");
		PersonTable.SetColumnNames(COLUMN_NAMES);

		// With 10 column names, Edit is at index 8 and Delete at index 9.
		ViewEditLinkColumnIndex = COLUMN_NAMES.length - 2; // EDIT column comes second to last
		RemoveLinkColumnIndex = ViewEditLinkColumnIndex + 1;

		PersonTable.SetLinkColumn(ViewEditLinkColumnIndex);

		PersonTable.SetLinkColumn(RemoveLinkColumnIndex);
		PersonTable.AddLinkListener(LinkClickListener);

		PersonTable.DeleteAllRows();
		MC.Trace("CFSIncidentPersonTable.PrepareTableForPersons end");
	}

	/**
	 * Remove the person link from the table
	 * @param rowIndex the row index selected
	 * @param columnIndex the column index selected
	 */
	private void RemovePerson(int rowIndex, int columnIndex)
	{
		MC.Trace("CFSIncidentPersonTable.RemovePerson. rowIndex:" + rowIndex);
		// Deletes the person from TIMS and from the incident but leaves the table row. The caller
		// removes the row.
		CADIncidentPerson person = (CADIncidentPerson)PersonTable.GetRowTag(rowIndex);
		if (person != null)
		{
			DataModelManagerI dmm = TimsController.GetDataModelManager();
			dmm.DeleteDataObjectFromTIMS(person, null, "DlgCFSIncident: User requested to delete a person.");
			CADIncidentData.RemoveFromEmbeddedDataObjectList(person);
		}
	}

	/**
	 * Set incident data in preparation for creating a new person link.
	 */
	public void SetCADIncidentData(CADIncident cadIncident)
	{
		MC.Trace("CFSIncidentPersonTable.SetCADIncidentData");
		CADIncidentData = cadIncident;
	}
	/**
	 *  Set the incident's location data in preparation for creating a new person
	 */
	public void SetCADIncidentLocationData(Address location)
	{
		MC.Trace("CFSIncidentPersonTable.SetCADIncidentLocationData");
		LocationData = location;
	}

	/**
	 * Retrieve data for persons associated with this incident
	 */
	public void SetCurrentPersons()
	{
		List links = CADIncidentData.GetPersons();
		MC.Trace("CFSIncidentPersonTable.SetCurrentPersons number of persons:" + links.size());
		DisplayPersonLinks(links);
	}

	public void Sort()
	{

	}

	/**
	 * Update the person link on the table
	 * @param pl the updated person link
	 * @param sort true to sort
	 */
	public void UpdatePerson(CADIncidentPerson pl, boolean sort)
	{
		UpdatePerson(pl, sort, true);
	}

	/**
	 * Update the person link on the table
	 * @param pl the updated person link
	 * @param sort true to sort
	 * @param notifyListener if set to true notify listener else dont notify.
	 */
	public void UpdatePerson(CADIncidentPerson pl, boolean sort, boolean notifyListener)
	{
		int rowIndex = PersonTable.GetRowIndexForTag(pl);
		MC.Trace("CFSIncidentPersonTable.UpdateResource. rowIndex:" + rowIndex);
		if (rowIndex >= 0)
		{
			PersonTable.UpdateRow(ConvertToTableData(pl), pl, rowIndex);

			if (sort)
			{
				Sort();
			}
			if (notifyListener)
			{
				// Only non-silent updates fire the incident's resource event.
				CADIncidentData.FireResourceEvent(3, pl, this);
			}
		}
		else AddPerson(pl, sort, notifyListener);  // if record was not found, treat it like an add
	}

	/**
	 * Update the person link on the table silent
	 * @param pl the updated person link
	 * @param sort true to sort
	 */
	public void UpdatePersonSilent(CADIncidentPerson pl, boolean sort)
	{
		UpdatePerson(pl, sort, false);
	}

	/**
	 * Listener listens to the link user clicks at
	 *
	 */
	public class LinkListener implements HyperlinkListener, JSIMPLETABLE.LinkListener, DialogListenerI
	{
		public void LinkActivated(JHyperlink link, MouseEvent e)
		{
		}

		public void LinkActivated(JHyperlink link, int rowIndex, int columnIndex)
		{
			// A null link is also treated as a click on the Edit link.
			if (columnIndex == ViewEditLinkColumnIndex || link == null)
			{ 
				// edit link
				CADIncidentPerson pl = (CADIncidentPerson)PersonTable.GetRowTag(rowIndex);
				ShowDialog(pl, false, 1);
			}
			else if (columnIndex == RemoveLinkColumnIndex)
			{ 
				// remove link
				if ( BASUTIL.ConfirmMessage( null, "Are you sure you want to delete?", "Delete") )
				{
					RemovePerson(rowIndex, columnIndex);
					// The row tag is still readable here because RemovePerson leaves the row in
					// place. The row itself is removed later on the event dispatch thread.
					DeleteRow((CADIncidentPerson)PersonTable.GetRowTag(rowIndex));
				}
			}
		}

		public void ShowDialog(CADIncidentPerson pl, boolean setDefaultValues, int mode)
		{
			if (pl != null)
			{
				// The same flags value goes to both GetDialog and ShowDialog.
				BITFLAGS dialogFlags = new BITFLAGS(1);
				DlgCFSIncidentPerson dlg = (DlgCFSIncidentPerson)TimsController.GetDialog(pl, null, dialogFlags.IntValue());
				if (dlg != null)
				{
					dlg.SetCADIncidentData(CADIncidentData);
					dlg.SetCADIncidentLocationData(LocationData);
					// Makes this listener receive the dialog's submit or cancel.
					dlg.AddListener(this);
					TimsController.ShowDialog(dlg, true, true, mode, dialogFlags.IntValue());
				}
				else
				{
					MC.Trace("CFSIncidentPersonTable.LinkListener.ShowDialog dlg null");
				}
			}
		}

		public void DialogCanceled(DataObjectDlgI dlg)
		{}

		public void DialogSubmitted(DataObjectDlgI dlg)
		{
			CADIncidentPerson pl = (CADIncidentPerson)dlg.GetDataObject();

			// Mode 0 adds and mode 1 updates, and any other mode is ignored. Both paths are
			// silent, so no resource event fires.
			if (dlg.GetMode() == 0)
			{
				AddPersonSilent(pl, true);
			}
			else if (dlg.GetMode() == 1)
			{
				UpdatePersonSilent(pl, true);
			}
		}
	}
}
