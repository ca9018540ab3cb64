/*
 * Connects the client to the TIMS records server. The constructor builds the settings, the server,
 * the CID client, the transformer and the file downloader, then looks up the operator named by
 * TIMSOperatorID. Answers to CFS commands become record lists through TIMSTools.GetRecords, and a
 * call or unit is then assembled with its records embedded in it. A dialog is chosen from the
 * DIALOGS table by data class and search flag, and is created by reflection. The list map and the
 * plain resource list are built on first use and cached under the controller's lock.
 */
package com.garvilia.talon.tims;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cfs.CFSMainWin;
import com.garvilia.talon.cfs.CFSResourceStatus;
import com.garvilia.talon.cfs.DlgCFSIncident;
import com.garvilia.talon.cfs.DlgCFSIncidentPerson;
import com.garvilia.talon.cfs.DlgCFSResource;
import com.garvilia.talon.tims.remote.CIDDBClient;
import com.garvilia.talon.tims.remote.TIMSRecordsServer;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.AddressSearchDialog;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.PersonSearchDialog;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The program's TIMS client. Its settings are tims.ini in the program directory: TIMSOperatorID
 * names the operator among the records server's personnel, Allow_<permission> grants the operator
 * a permission, and the CFS settings follow (a user's own settings win, see TIMSSettings). The
 * records server (TIMSRecordsServer) answers its questions; its data directory is "tims" in the
 * program's data directory.
 */
public class TIMSController implements TIMSControllerI
{
	public static final String SETTINGS_FILE = "tims.ini";

	/**
	 * Data class, dialog flags it needs (8: search), dialog class.
	 */
	private static final Object[][] DIALOGS = {
		{ CADIncident.class, 0, DlgCFSIncident.class }, { CADResource.class, 0, DlgCFSResource.class },
		{ CADIncidentPerson.class, 0, DlgCFSIncidentPerson.class }, { Address.class, 8, AddressSearchDialog.class },
		{ Person.class, 8, PersonSearchDialog.class } };
	/**
	 * Only this bit of the flags chooses a DIALOGS row. Every other bit is ignored when choosing,
	 * so each data class can have at most one plain dialog and one search dialog.
	 */
	private static final int SEARCH_FLAG = 8;

	private TalonClientController ClientController;
	private MCTRACE MC;
	private SYSACCESS Settings;
	private DataModelManagerI Server;
	private CIDDBClient CIDClient;
	private DataTransformer Transformer;
	private TIMSFileDownloader FileDownloader;
	private Personnel Operator;
	/**
	 * Null until GetListMap first runs. After that it maps each list name to the other fields of
	 * that list's JSON line.
	 */
	private HashMap<String, HashMap> ListMap;
	/**
	 * The cached plain list, with no agency filter, status or description. When the server returns
	 * no units it stays null, and the next call builds it again.
	 */
	private XMLATTRIBUTE[] ResourceList;
	private CFSMainWin MainWindow;
	private CFSResourceStatus ResourceStatusWindow;

	public TIMSController(TalonClientController clientController)
	{
		ClientController = clientController;
		MC = clientController.GetMC();
		DIRCMDS progDir = clientController.GetTalonEngine().GetProgramDir();
		Settings = new SYSACCESS(progDir, SETTINGS_FILE);
		TIMSRecordsServer server = new TIMSRecordsServer(progDir, Settings, MC);
		Server = server;
		CIDClient = new CIDDBClient(server, MC);
		Transformer = new DataTransformer(clientController, MC);
		FileDownloader = new TIMSFileDownloader(clientController, Settings, MC);

		// Without the setting the server is asked for personnel "0".
		String operatorID = Settings.GetParameter("TIMSOperatorID", "0");
		// Only the first Personnel record in the answer is used; any other records are skipped.
		Operator = (Personnel) First(Server.SendCFSCommand("CFSGetPersonnel~" + operatorID), Personnel.class);
		if (Operator == null)
		{
			MC.TraceError("TIMSController: the records server has no personnel " + operatorID + " (setting TIMSOperatorID)");
			Operator = new Personnel();
			Operator.PersonnelID = STRUTIL.StrToInt(operatorID, 0);
		}
		TalonUserInfo user = clientController.GetUserInfo();
		// A user's own Talon settings, when there is a user, are combined with tims.ini. With no
		// user, null is passed in their place.
		Operator.SetUserSettings(new TIMSSettings(user == null ? null : user.GetTalonSettings(), Settings));
		MC.Trace("TIMSController: operator " + Operator.PersonnelID + " " + Operator.LastName + " of " + Operator.ORI);
	}

	public Personnel GetOperator()
	{
		return Operator;
	}

	public String GetOperatorState()
	{
		// Takes the first two characters of the ORI. For example, "TX0123456" gives "TX", and an
		// ORI shorter than two characters gives "".
		return Operator.ORI.length() >= 2 ? Operator.ORI.substring(0, 2) : "";
	}

	public DataModelManagerI GetDataModelManager()
	{
		return Server;
	}

	public DataTransformer GetDataTransformer()
	{
		return Transformer;
	}

	public DIRCMDSII GetTIMSDataDir()
	{
		return ClientController.GetTalonEngine().GetDataDir().GetSubDir("tims");
	}

	public CIDDBClient GetCIDClient()
	{
		return CIDClient;
	}

	/**
	 * Read from listmap.json (a JSON object a line, named by its ListName) of the operator's
	 * agency's lists, once.
	 */
	public synchronized HashMap<String, HashMap> GetListMap()
	{
		// The map is built once, and later calls return the same map object.
		if (ListMap == null)
		{
			ListMap = new HashMap<String, HashMap>();
			String text = TIMSTools.GetTIMSListsDir(ClientController, "").ReadFile("listmap.json", "TIMS list map");
			for (String line : STRUTIL.GetLines(text))
			{
				// Blank lines, and lines that do not parse to a JSON object, are skipped.
				Object parsed = STRUTIL.IsStringSet(line, true) ? JSONValue.parse(line) : null;
				if (parsed instanceof JSONObject)
				{
					HashMap<String, String> info = new HashMap<String, String>();
					for (Object key : ((JSONObject) parsed).keySet())
					{
						Object value = ((JSONObject) parsed).get(key);
						// A JSON null becomes "". Any other value becomes its toString, so the
						// number 5 is stored as "5".
						info.put(key.toString(), value == null ? "" : value.toString());
					}
					// ListName is taken out of the fields and used as the key. A line without
					// ListName is stored under the null key, and a later line with the same name
					// replaces the earlier one.
					ListMap.put(info.remove("ListName"), info);
				}
			}
		}
		return ListMap;
	}

	public TIMSFileDownloader GetFileDownloader()
	{
		return FileDownloader;
	}

	public DataObjectDlgI GetDialogByClass(Class dialogClass)
	{
		try
		{
			// The dialog class needs a no-argument constructor that can be reached here. Any
			// failure is traced and returns null.
			DataObjectDlgI dlg = (DataObjectDlgI) dialogClass.getDeclaredConstructor().newInstance();
			dlg.SetMainObject(ClientController);
			return dlg;
		}
		catch (Exception e)
		{
			MC.TraceError("TIMSController.GetDialogByClass: could not make " + dialogClass.getName(), e);
			return null;
		}
	}

	public DataObjectDlgI GetDialog(BaseDataObject bdo, BaseDataObject sourceReport, int flags)
	{
		// Reduces the flags to the search bit: flags 9 (8|1) give 8, and flags 1 give 0.
		int need = (flags & SEARCH_FLAG) != 0 ? SEARCH_FLAG : 0;
		for (Object[] dialog : DIALOGS)
		{
			// Classes are compared by identity, so a subclass of a listed data class finds no
			// dialog.
			if (dialog[0] == bdo.getClass() && ((Integer) dialog[1]).intValue() == need)
			{
				DataObjectDlgI dlg = GetDialogByClass((Class) dialog[2]);
				if (dlg != null)
					dlg.SetDlgData(bdo, sourceReport);
				// Returns after the first matching row even when construction failed and dlg is
				// null.
				return dlg;
			}
		}
		MC.Trace("TIMSController.GetDialog: no " + (need == SEARCH_FLAG ? "search " : "") + "dialog for " + bdo.getClass().getSimpleName());
		return null;
	}

	public void ShowDialog(DataObjectDlgI dlg, boolean readOnly, boolean centerWindow, boolean toFront, int mode, int flags)
	{
		// readOnly forces mode 2, whatever mode was passed.
		dlg.SetMode(readOnly ? 2 : mode);
		if (dlg instanceof BaseDialog)
			((BaseDialog) dlg).SetCenterWindow(centerWindow);
		dlg.Display();
		// The window is brought to the front only after Display.
		if (toFront && dlg instanceof BaseDialog)
			((BaseDialog) dlg).RequestWinToFront();
	}

	public void ShowDialog(DataObjectDlgI dlg, boolean centerWindow, boolean toFront, int mode, int flags)
	{
		ShowDialog(dlg, false, centerWindow, toFront, mode, flags);
	}

	public DataObjectDlgI ShowDialog(BaseDataObject bdo, BaseDataObject sourceReport, boolean centerWindow, int mode, int flags)
	{
		DataObjectDlgI dlg = GetDialog(bdo, sourceReport, flags);
		if (dlg != null)
			ShowDialog(dlg, false, centerWindow, true, mode, flags);
		return dlg;
	}

	public DataObjectDlgI ShowDialog(BaseDataObject bdo, BaseDataObject sourceReport, boolean centerWindow, int mode)
	{
		return ShowDialog(bdo, sourceReport, centerWindow, mode, 0);
	}

	public CADIncident RetrieveCADIncidentDetails(String incidentNumber)
	{
		return RetrieveCADIncidentDetails(incidentNumber, "");
	}

	/**
	 * The answer holds the call first, then its records; an address comes right after the person
	 * it belongs to, or after the call's address link as its location.
	 */
	public CADIncident RetrieveCADIncidentDetails(String incidentNumber, String ori)
	{
		// Sends CFSGetIncidentDetails~number~agency, where TIMSTools.AgencyOrOperator chooses the
		// agency from ori.
		List<BaseDataObject> records = TIMSTools.GetRecords(Server.SendCFSCommand("CFSGetIncidentDetails~" + incidentNumber + "~"
			+ TIMSTools.AgencyOrOperator(this, ori)), MC);
		CADIncident incident = (CADIncident) First(records, CADIncident.class);
		if (incident == null)
			return null;
		// previous holds the record just before the current one, so address pairing depends on the
		// answer's order. Example: with [call, personA, addr1, addr2], addr1 becomes personA's
		// address. addr2 follows an Address, not a person, so it is embedded in the call.
		BaseDataObject previous = null;
		for (BaseDataObject bdo : records)
		{
			// Every record, the call included, gets ori, even "" from the one-argument overload.
			bdo.SetAgencyORI(ori);
			if (bdo instanceof Address && previous instanceof CADIncidentPerson)
				((CADIncidentPerson) previous).SetAddress((Address) bdo);
			else if (bdo != incident)
				incident.AddToEmbeddedDataObjectList(bdo);
			previous = bdo;
		}
		// Marks the call as loaded with its details.
		incident.DetailsNeeded = false;
		return incident;
	}

	public CADResource RetrieveCADResourceDetails(String resourceNumber, int resourceID, boolean includeDetails, boolean includeLinks)
	{
		return RetrieveCADResourceDetails(resourceNumber, resourceID, "", includeDetails, includeLinks);
	}

	public CADResource RetrieveCADResourceDetails(String resourceNumber, int resourceID, String ori, boolean includeDetails, boolean includeLinks)
	{
		// The two booleans are sent as "true" or "false".
		List<BaseDataObject> records = TIMSTools.GetRecords(Server.SendCFSCommand("CFSGetResourceDetails~" + resourceNumber + "~" + resourceID
			+ "~" + TIMSTools.AgencyOrOperator(this, ori) + "~" + includeDetails + "~" + includeLinks), MC);
		CADResource resource = (CADResource) First(records, CADResource.class);
		// Runs only when a CADResource was found. Every other record is embedded directly in the
		// resource, with no address pairing.
		for (int i = 0; resource != null && i < records.size(); i++)
		{
			records.get(i).SetAgencyORI(ori);
			if (records.get(i) != resource)
				resource.AddToEmbeddedDataObjectList(records.get(i));
		}
		return resource;
	}

	public synchronized XMLATTRIBUTE[] GetCFSResourceList(boolean refresh)
	{
		if (refresh || ResourceList == null)
			ResourceList = BuildResourceList("", false, false);
		return ResourceList;
	}

	public XMLATTRIBUTE[] GetCFSResourceList(boolean refresh, String validAgencyCodes, boolean includeStatus)
	{
		return GetCFSResourceList(refresh, validAgencyCodes, includeStatus, false);
	}

	public XMLATTRIBUTE[] GetCFSResourceList(boolean refresh, String validAgencyCodes, boolean includeStatus, boolean includeDescription)
	{
		// The cache serves only the unfiltered, plain list. Any filter, status or description
		// builds a fresh list and leaves the cache as it was.
		if (!STRUTIL.IsStringSet(validAgencyCodes, true) && !includeStatus && !includeDescription)
			return GetCFSResourceList(refresh);
		return BuildResourceList(validAgencyCodes, includeStatus, includeDescription);
	}

	public synchronized void SetCFSResourceList(XMLATTRIBUTE[] resources)
	{
		ResourceList = resources;
	}

	public String RetrieveCFSResources(boolean includeInactive, boolean includeDetails)
	{
		return Server.SendCFSCommand("CFSGetResources~" + Operator.ORI + "~" + includeInactive + "~" + includeDetails);
	}

	public XMLELEMENT GetMsgXML(String xml)
	{
		return new XMLBLDR(MC).DoParse(xml);
	}

	public String GetElementValue(XMLELEMENT element, String name)
	{
		String value = element == null ? null : element.GetSubElementText(name);
		return value == null ? "" : value;
	}

	public boolean DeleteDataObject(BaseDataObject bdo, String reason)
	{
		return Server.DeleteDataObjectFromTIMS(bdo, null, reason);
	}

	public void SetCFSMainWindow(CFSMainWin window)
	{
		MainWindow = window;
	}

	public CFSResourceStatus GetCFSResourceStatusWindow()
	{
		return ResourceStatusWindow;
	}

	public void SetCFSResourceStatusWindow(CFSResourceStatus window)
	{
		ResourceStatusWindow = window;
	}

	/**
	 * The active units that take calls, of the listed agency codes (all when none), named by
	 * number with their status and/or description in parentheses when asked; null when none.
	 */
	private XMLATTRIBUTE[] BuildResourceList(String validAgencyCodes, boolean includeStatus, boolean includeDescription)
	{
		STRINGCOLLECTION agencies = new STRINGCOLLECTION(MC);
		agencies.AddList(STRUTIL.NotNull(validAgencyCodes));
		// Asks for active units only, with their details.
		String answer = RetrieveCFSResources(false, true);
		// Only the text from the first "<RESULT" to the first "</RESULT>" is parsed. The 9 added
		// to end is the length of "</RESULT>", which keeps the closing tag. If either tag is
		// missing, result is null and the method returns null.
		int start = answer.indexOf("<RESULT");
		int end = answer.indexOf("</RESULT>");
		XMLELEMENT result = start >= 0 && end > start ? GetMsgXML(answer.substring(start, end + 9)) : null;
		List<XMLATTRIBUTE> list = new ArrayList<XMLATTRIBUTE>();
		for (int i = 0; result != null && i < result.GetSubElementCount(); i++)
		{
			XMLELEMENT unit = result.GetSubElement(i);
			// Skips units not flagged both active and available for calls. When agency codes were
			// given, it also skips units of any other agency.
			if (!STRUTIL.StrToBool(GetElementValue(unit, "ACTIVEFLAG")) || !STRUTIL.StrToBool(GetElementValue(unit, "AVAILABLEFORCALLSFLAG"))
				|| (agencies.GetSize() > 0 && !agencies.Contains(GetElementValue(unit, "AGENCY"))))
				continue;
			// Example: number " 12 " with status "Available" and description "Engine", both asked
			// for, gives "12 (Available, Engine)". With an empty status it gives "12 (Engine)",
			// and with neither asked for it gives "12".
			String extra = includeStatus ? GetElementValue(unit, "STATUSCODEDESC") : "";
			if (includeDescription && STRUTIL.IsStringSet(GetElementValue(unit, "DESCRIPTION"), true))
				extra += (extra.length() > 0 ? ", " : "") + GetElementValue(unit, "DESCRIPTION");
			String name = GetElementValue(unit, "RESOURCENUMBER").trim() + (extra.length() > 0 ? " (" + extra + ")" : "");
			// The attribute's name is the display text and its value is the unit's ID.
			list.add(new XMLATTRIBUTE(name, GetElementValue(unit, "ID")));
		}
		// No units gives null rather than an empty array.
		return list.isEmpty() ? null : list.toArray(new XMLATTRIBUTE[0]);
	}

	private BaseDataObject First(String answer, Class dataClass)
	{
		return First(TIMSTools.GetRecords(answer, MC), dataClass);
	}

	/**
	 * Returns the first record that is an instance of dataClass, subclasses included, or null when
	 * there is none.
	 */
	private static BaseDataObject First(List<BaseDataObject> records, Class dataClass)
	{
		for (BaseDataObject bdo : records)
			if (dataClass.isInstance(bdo))
				return bdo;
		return null;
	}
}
