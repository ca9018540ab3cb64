package com.garvilia.talon.tims;

import com.garvilia.talon.cfs.CFSMainWin;
import com.garvilia.talon.cfs.CFSResourceStatus;
import com.garvilia.talon.tims.remote.CIDDBClient;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLELEMENT;

import java.util.HashMap;

/**
 * The TIMS (records) client of the program: the operator and the settings, lists and data
 * directory of the operator's agency, the records server, the dialogs that edit records, and the
 * CFS windows that are open.
 */
public interface TIMSControllerI
{
	Personnel GetOperator();

	/**
	 * The state of the operator's agency: the first two letters of its ORI.
	 */
	String GetOperatorState();

	DataModelManagerI GetDataModelManager();

	DataTransformer GetDataTransformer();

	DIRCMDSII GetTIMSDataDir();

	CIDDBClient GetCIDClient();

	/**
	 * The definitions of the operator's agency's TIMS lists by list name: ValueField,
	 * DisplayFields, DisplayDelimiter, GroupField, PreItem.
	 */
	HashMap<String, HashMap> GetListMap();

	TIMSFileDownloader GetFileDownloader();

	/**
	 * A new dialog of that class, joined to the program; null when it can't be made.
	 */
	DataObjectDlgI GetDialogByClass(Class dialogClass);

	/**
	 * A new dialog for the record (flag 8: its search dialog), holding the record; null when the
	 * record has no such dialog.
	 */
	DataObjectDlgI GetDialog(BaseDataObject bdo, BaseDataObject sourceReport, int flags);

	/**
	 * Shows the dialog in the mode (0 new or search, 1 edit, 2 read only, which readOnly forces),
	 * centred on the screen or not, and brings it to the front when asked.
	 */
	void ShowDialog(DataObjectDlgI dlg, boolean readOnly, boolean centerWindow, boolean toFront, int mode, int flags);

	void ShowDialog(DataObjectDlgI dlg, boolean centerWindow, boolean toFront, int mode, int flags);

	/**
	 * Makes the record's dialog (GetDialog) and shows it in front; the dialog, or null.
	 */
	DataObjectDlgI ShowDialog(BaseDataObject bdo, BaseDataObject sourceReport, boolean centerWindow, int mode, int flags);

	DataObjectDlgI ShowDialog(BaseDataObject bdo, BaseDataObject sourceReport, boolean centerWindow, int mode);

	/**
	 * The call with its location, notes, persons, units and history; null when there is none.
	 */
	CADIncident RetrieveCADIncidentDetails(String incidentNumber);

	/**
	 * The same for the call of agency ori ("" the operator's), whose records then carry ori as
	 * their agency ORI.
	 */
	CADIncident RetrieveCADIncidentDetails(String incidentNumber, String ori);

	CADResource RetrieveCADResourceDetails(String resourceNumber, int resourceID, boolean includeDetails, boolean includeLinks);

	/**
	 * The unit by number (resourceID -1) or by ID, of agency ori ("" the operator's); with
	 * includeDetails its history and links to open calls, with includeLinks those links; null when
	 * there is none.
	 */
	CADResource RetrieveCADResourceDetails(String resourceNumber, int resourceID, String ori, boolean includeDetails, boolean includeLinks);

	/**
	 * The units that can take calls (active and available) as unit number and unit ID; from the
	 * server when refresh is set or nothing is kept yet. Null when there are none.
	 */
	XMLATTRIBUTE[] GetCFSResourceList(boolean refresh);

	XMLATTRIBUTE[] GetCFSResourceList(boolean refresh, String validAgencyCodes, boolean includeStatus);

	/**
	 * The same from the server, limited to the agency codes of the comma list (all when empty),
	 * the names followed by the unit's status and/or description in parentheses, such as
	 * "U12 (North Patrol)".
	 */
	XMLATTRIBUTE[] GetCFSResourceList(boolean refresh, String validAgencyCodes, boolean includeStatus, boolean includeDescription);

	/**
	 * Keeps the list of units that can take calls (null: none).
	 */
	void SetCFSResourceList(XMLATTRIBUTE[] resources);

	/**
	 * The server's answer listing the operator's agency's units, each with its status, current call,
	 * location and officers; inactive units too when asked.
	 */
	String RetrieveCFSResources(boolean includeInactive, boolean includeDetails);

	/**
	 * The XML of an answer, or null when it does not parse.
	 */
	XMLELEMENT GetMsgXML(String xml);

	/**
	 * The text of the element's sub-element of that name; "" when there is none.
	 */
	String GetElementValue(XMLELEMENT element, String name);

	boolean DeleteDataObject(BaseDataObject bdo, String reason);

	void SetCFSMainWindow(CFSMainWin window);

	CFSResourceStatus GetCFSResourceStatusWindow();

	void SetCFSResourceStatusWindow(CFSResourceStatus window);
}
