// Stand-in for the TIMS records server (not part of this code), reached in the program through
// DataModelManagerI. It keeps the records in memory, starting from the file the setting
// TIMSRecordsFile names (default tims/records.xml in the program directory: a root element holding
// records as TIMSTools writes them), gives new records IDs from one sequence for all classes and
// new calls their numbers, and answers the CFS commands from the records. The client's session is
// the operator's (setting TIMSOperatorID): new calls and units without an ORI get the operator's. Unit status texts and
// groups come from the agency's status list in its lists directory (setting TIMSServerListsDir), and
// a unit's timer minutes and alarm on a call from its call type list (CADIncidentType.json) there. It
// also does the message bridge's part for the CFS calls: the CAD server that lists them in its
// calls log links itself here (SetCADServer) and has its own calls stored (StoreCalls), and a call
// sent to the bridge goes to that server's users as an update of their calls log, for the dispatch
// position the setting TIMSDispatchPosition names. The search dialogs' CFSSearch finds the stored
// records whose fields start with the texts typed. It runs the unit timers that CFSUnitTimerSet
// starts, in real time (setting TIMSTimerMinuteSeconds: the seconds of a timer minute, default 60),
// and tells the resource windows that poll it when one expires.
package com.garvilia.talon.tims.remote;

import com.garvilia.mbridge.domain.cad.CadEventConverterFactory;
import com.garvilia.mbridge.domain.cad.CadEventConverterI;
import com.garvilia.talon.cad.EvtIncidentInfo;
import com.garvilia.talon.cad.EvtReportResponseCallsLog;
import com.garvilia.talon.server.CadUserSessionHandlerI;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentAgencyLink;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.ContactMethod;
import com.garvilia.talon.tims.shared.data.IncidentAddressLink;
import com.garvilia.talon.tims.shared.data.NameAddressLink;
import com.garvilia.talon.tims.shared.data.NameContactMethodLink;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIME;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The records and the commands. Each command is a handler of its "~" separated fields (the name
 * first) in the command table; an answer holds records as <RESULT>...</RESULT>.
 */
public class TIMSRecordsServer implements DataModelManagerI
{
	private Map<String, BaseDataObject> Records = new LinkedHashMap<String, BaseDataObject>();
	private Map<String, Function<String[], String>> Commands = new HashMap<String, Function<String[], String>>();
	private Map<String, Set<String>> Recipients = new HashMap<String, Set<String>>();
	private Set<String> RefreshPending = new HashSet<String>();
	private Set<Integer> LoggedCalls = new HashSet<Integer>();
	private Map<Integer, UnitTimer> Timers = new HashMap<Integer, UnitTimer>();
	private Map<String, List<String>> TimerUpdates = new HashMap<String, List<String>>();
	private Map<String, List<JSONObject>> Lists = new HashMap<String, List<JSONObject>>();
	private int LastID;
	private String SessionORI = "";
	private CadUserSessionHandlerI CADServer;
	private DIRCMDS ProgDir;
	private PARAMACCESS Settings;
	private MCTRACE MC;

	public TIMSRecordsServer(DIRCMDS progDir, PARAMACCESS settings, MCTRACE mc)
	{
		ProgDir = progDir;
		Settings = settings;
		MC = mc;
		Commands.put("CFSGetPersonnel", a -> Answer(Find(Personnel.class, p -> p.PersonnelID == Int(a, 1))));
		Commands.put("CFSGetRecord", a -> Answer(FindRecord(Arg(a, 1), Int(a, 2))));
		Commands.put("CFSGetIncidentDetails", this::GetIncidentDetails);
		Commands.put("CFSGetResourceDetails", this::GetResourceDetails);
		Commands.put("CFSGetResources", this::GetResources);
		Commands.put("CFSGetResourceHistory", a -> Answer(History(Arg(a, 1).equals("CADResource") ? h -> h.ResourceID == Int(a, 2) : h -> h.IncidentID == Int(a, 2))));
		Commands.put("CFSGetCurrentResources", a -> Answer(Joined(Find(CADIncidentResourceLink.class, l -> l.IncidentID == Int(a, 1)))));
		Commands.put("CFSUpdateIncidentResource", this::UpdateIncidentResource);
		Commands.put("CFSUpdateUnitDetails", this::UpdateUnitDetails);
		Commands.put("CFSUnitTimerSet", this::UnitTimerSet);
		Commands.put("CFSGetUnitTimerUpdates", this::GetUnitTimerUpdates);
		Commands.put("CFSSetResourcesAvailable", this::SetResourcesAvailable);
		Commands.put("CFSAddRecipient", a -> SetRecipient(a, true));
		Commands.put("CFSDeleteRecipient", a -> SetRecipient(a, false));
		Commands.put("CFSRefreshNeeded", this::RefreshNeeded);
		Commands.put("CFSAddIncidentToMB", this::SendCallToMB);
		Commands.put("CFSUpdateIncidentToMB", this::SendCallToMB);
		Commands.put("RunScript", this::RunScript);
		Commands.put("CFSSearch", this::Search);
		Commands.put("IsNameMainContactMethodPresent",
			a -> "" + !Find(NameContactMethodLink.class, l -> l.NameID == Int(a, 1) && l.MainFlag.equalsIgnoreCase("Y")).isEmpty());
		LoadRecords(settings.GetParameter("TIMSRecordsFile", "tims/records.xml"));
		for (Personnel operator : Find(Personnel.class, p -> p.PersonnelID == STRUTIL.StrToInt(settings.GetParameter("TIMSOperatorID", ""), 0)))
			SessionORI = operator.ORI;
	}

	public synchronized int AddItemToTIMSIfNeeded(BaseDataObject bdo, String reason)
	{
		if (!bdo.IsInCID())
			Store(bdo, ++LastID, reason);
		return bdo.GetCIDID();
	}

	/**
	 * The call's number is the year's two digits and the next of the year's six-digit numbers.
	 */
	public synchronized int AddCFSIncidentToTIMS(CADIncident incident, String reason)
	{
		if (incident.IsInCID())
			return incident.GetCIDID();
		if (incident.ORI.isEmpty())
			incident.ORI = SessionORI;
		String year = ("" + new DATE().GetYear()).substring(2);
		int last = 0;
		for (CADIncident old : Find(CADIncident.class, i -> i.IncidentNumber.length() == 8 && i.IncidentNumber.startsWith(year)))
			last = Math.max(last, STRUTIL.StrToInt(old.IncidentNumber.substring(2), 0));
		incident.IncidentNumber = year + STRUTIL.Pad("" + (last + 1), 6, '0', 1);
		return AddItemToTIMSIfNeeded(incident, reason);
	}

	public synchronized int AddCFSResourceToTIMS(CADResource resource, String reason)
	{
		if (resource.ORI.isEmpty())
			resource.ORI = SessionORI;
		if (!Find(CADResource.class, r -> r.ResourceNumber.equalsIgnoreCase(resource.ResourceNumber) && r.ORI.equalsIgnoreCase(resource.ORI)).isEmpty())
		{
			MC.Trace("TIMSRecordsServer: unit " + resource.ResourceNumber + " of " + resource.ORI + " exists already");
			return -1;
		}
		return AddItemToTIMSIfNeeded(resource, reason);
	}

	public int AddCFSIncidentPersonToTIMS(CADIncidentPerson person, String reason)
	{
		return AddItemToTIMSIfNeeded(person, reason);
	}

	public synchronized int AddLinkToTIMSIfNeeded(NameAddressLink link, String reason)
	{
		List<NameAddressLink> same = Find(NameAddressLink.class, l -> l.NameID == link.NameID && l.AddressNumber == link.AddressNumber);
		if (!same.isEmpty())
			link.SetCIDID(same.get(0).GetCIDID());
		return AddItemToTIMSIfNeeded(link, reason == null ? "name address link" : reason);
	}

	/**
	 * A unit's link keeps the stored fields that the update leaves empty: the client updates it
	 * with what its dialog knows of it (a comment, a preemption).
	 */
	public synchronized int UpdateDataObject(BaseDataObject bdo, String reason)
	{
		BaseDataObject stored = Records.get(Key(bdo.getClass(), bdo.GetCIDID()));
		if (stored == null)
		{
			MC.TraceError("TIMSRecordsServer.UpdateDataObject: no " + bdo + " (" + reason + ")");
			return -1;
		}
		BaseDataObject update = Copy(bdo);
		if (bdo instanceof CADIncidentResourceLink)
			for (String field : REFLECTOOLS.CreateFieldsTable(bdo, false).keySet())
				if ("".equals(REFLECTOOLS.GetFieldValueStr(bdo, field, null, MC)))
					REFLECTOOLS.SetValue(update, field, REFLECTOOLS.GetFieldValueStr(stored, field, null, MC), MC);
		Store(update, bdo.GetCIDID(), reason);
		return bdo.GetCIDID();
	}

	public synchronized boolean DeleteDataObjectFromTIMS(BaseDataObject bdo, BaseDataObject parent, String reason)
	{
		if (parent != null)
			parent.RemoveFromEmbeddedDataObjectList(bdo);
		MC.Trace("TIMSRecordsServer: delete " + bdo + " (" + reason + ")");
		return Records.remove(Key(bdo.getClass(), bdo.GetCIDID())) != null;
	}

	public synchronized int RetrieveCADResourceID(String resourceNumber, Personnel operator)
	{
		List<CADResource> found = Find(CADResource.class, r -> r.ResourceNumber.equalsIgnoreCase(resourceNumber) && r.ORI.equalsIgnoreCase(operator.ORI));
		return found.isEmpty() ? -1 : found.get(0).ID;
	}

	public synchronized String SendCFSCommand(String command)
	{
		String[] args = STRUTIL.Split(command, "~");
		Function<String[], String> handler = args.length == 0 ? null : Commands.get(args[0]);
		if (handler == null)
		{
			MC.TraceError("TIMSRecordsServer: unknown command " + command);
			return "<RESULT>ERROR: unknown command</RESULT>";
		}
		String answer = handler.apply(args);
		MC.Trace("TIMSRecordsServer: " + args[0] + " answered " + answer.length() + " characters");
		return answer;
	}

	/**
	 * The CAD server whose users get the calls log's changes.
	 */
	public synchronized void SetCADServer(CadUserSessionHandlerI server)
	{
		CADServer = server;
	}

	/**
	 * Adds the calls that are not closed to the calls log, but for those stored from a calls log.
	 */
	public synchronized void AddOpenCalls(EvtReportResponseCallsLog log)
	{
		for (CADIncident call : Find(CADIncident.class, i -> !i.StatusCode.equals("5") && !LoggedCalls.contains(i.IncidentID)))
			log.AddCall(CallInfo(call));
	}

	/**
	 * Stores the calls of the CAD server's calls log that it does not hold, assigned or pending,
	 * with their location (in the state of the session's agency), so that each opens as a CFS call.
	 */
	public synchronized void StoreCalls(EvtReportResponseCallsLog log)
	{
		CadEventConverterI converter = CadEventConverterFactory.getInstance().newCadEventConverter();
		for (int i = 0; i < log.GetCallsListProperty().GetSubElementCount(); i++)
		{
			EvtIncidentInfo info = (EvtIncidentInfo) converter.ConvertXMLToEvent((XMLPROPERTY) log.GetCallsListProperty().GetSubElement(i));
			if (!Find(CADIncident.class, c -> c.IncidentNumber.equals(info.IncidentNumber)).isEmpty())
				continue;
			CADIncident call = new CADIncident();
			call.IncidentNumber = info.IncidentNumber;
			call.ORI = SessionORI;
			call.StatusCode = EvtIncidentInfo.STATUS_ASSIGNED.equals(info.IncidentStatus) ? "7" : "3";
			call.IncidentType = STRUTIL.NotNull(info.IncidentType);
			call.Priority = STRUTIL.NotNull(info.Priority);
			call.UnitID = STRUTIL.NotNull(info.PrimaryUnit);
			call.CallDate = new DATE().toString();
			call.CallTime = STRUTIL.NotNull(info.TimeCallReceived);
			LoggedCalls.add(AddItemToTIMSIfNeeded(call, "calls log"));
			if (!STRUTIL.IsStringSet(info.Address, true))
				continue;
			Address location = new Address();
			location.StreetName = info.Address;
			location.City = STRUTIL.NotNull(info.Location);
			location.StateCode = SessionORI.length() >= 2 ? SessionORI.substring(0, 2) : "";
			IncidentAddressLink link = new IncidentAddressLink();
			link.IncidentID = call.IncidentID;
			link.AddressNumber = AddItemToTIMSIfNeeded(location, "calls log");
			AddItemToTIMSIfNeeded(link, "calls log");
		}
	}

	/**
	 * Copies of the stored records of the class that pass the test, in the order they were stored.
	 */
	public synchronized <T extends BaseDataObject> List<T> Find(Class<T> dataClass, Predicate<T> test)
	{
		List<T> found = new ArrayList<T>();
		for (BaseDataObject bdo : Records.values())
			if (bdo.getClass() == dataClass && test.test(dataClass.cast(bdo)))
				found.add(dataClass.cast(Copy(bdo)));
		return found;
	}

	/**
	 * The call, its location and location link, notes, persons and their addresses, units,
	 * history and agency report numbers: fields number, ORI.
	 */
	private String GetIncidentDetails(String[] args)
	{
		List<CADIncident> found = Find(CADIncident.class, i -> i.IncidentNumber.equals(args[1]) && (i.ORI.isEmpty() || i.ORI.equalsIgnoreCase(Arg(args, 2))));
		List<BaseDataObject> answer = new ArrayList<BaseDataObject>(found);
		if (!found.isEmpty())
		{
			int id = found.get(0).IncidentID;
			for (IncidentAddressLink link : Find(IncidentAddressLink.class, l -> l.IncidentID == id))
			{
				answer.add(link);
				answer.addAll(Find(Address.class, a -> a.AddressNumber == link.AddressNumber));
			}
			answer.addAll(Find(CADIncidentNarrative.class, n -> n.IncidentID == id));
			for (CADIncidentPerson person : Find(CADIncidentPerson.class, p -> p.IncidentID == id))
			{
				answer.add(person);
				answer.addAll(Find(Address.class, a -> a.AddressNumber > 0 && a.AddressNumber == person.AddressNumber));
			}
			answer.addAll(Joined(Find(CADIncidentResourceLink.class, l -> l.IncidentID == id)));
			answer.addAll(History(h -> h.IncidentID == id));
			answer.addAll(Find(CADIncidentAgencyLink.class, l -> l.IncidentID == id));
		}
		return Answer(answer);
	}

	/**
	 * The unit with its links to open calls, the latest first (details or links) and its history
	 * (details): fields number, ID (-1: by number), ORI, details, links.
	 */
	private String GetResourceDetails(String[] args)
	{
		int id = Int(args, 2);
		List<CADResource> found = Find(CADResource.class,
			r -> id > 0 ? r.ID == id : r.ResourceNumber.equalsIgnoreCase(args[1]) && r.ORI.equalsIgnoreCase(Arg(args, 3)));
		List<BaseDataObject> answer = new ArrayList<BaseDataObject>(found);
		if (!found.isEmpty() && (STRUTIL.StrToBool(Arg(args, 4)) || STRUTIL.StrToBool(Arg(args, 5))))
			answer.addAll(Joined(OpenLinks(found.get(0).ID)));
		if (!found.isEmpty() && STRUTIL.StrToBool(Arg(args, 4)))
			answer.addAll(History(h -> h.ResourceID == found.get(0).ID));
		return Answer(answer);
	}

	/**
	 * The agency's units (inactive ones only when asked), each with its status text and group and,
	 * with details, its latest open call (none while it is available), that call's location and
	 * the officers' names: fields ORI, inactive, details.
	 */
	private String GetResources(String[] args)
	{
		String ori = Arg(args, 1);
		boolean details = STRUTIL.StrToBool(Arg(args, 3));
		XMLELEMENT result = new XMLELEMENT("RESULT", MC);
		for (CADResource unit : Find(CADResource.class, r -> r.ORI.equalsIgnoreCase(ori) && (STRUTIL.StrToBool(Arg(args, 2)) || STRUTIL.StrToBool(r.ActiveFlag))))
		{
			XMLELEMENT row = TIMSTools.CreateRecordXML(unit, MC);
			String[] status = StatusList(ori, unit.StatusCode);
			AddValue(row, "STATUSCODEDESC", status[0]);
			AddValue(row, "STATUSCODEGROUP", status[1]);
			List<CADIncidentResourceLink> links = OpenLinks(unit.ID);
			if (details && !links.isEmpty() && !status[1].equals("1"))	// an available unit is on no call
			{
				CADIncidentResourceLink link = links.get(0);
				for (String field : new String[] { "IncidentNumber", "IncidentType", "Priority", "StreetNumber", "StreetName", "Apartment", "City", "StateCode",
					"PostalCode", "PrimaryFlag" })
					AddValue(row, field.toUpperCase(), REFLECTOOLS.GetFieldValueStr(link, field, null, MC));
				AddValue(row, "LINKSTATUSCODEDESC", StatusList(ori, link.StatusCode)[0]);
				AddValue(row, "LINKSTATUSDATE", link.StatusDate);
				AddValue(row, "LINKSTATUSTIME", link.StatusTime);
				AddValue(row, "LINKCOMMENTS", link.Comments);
				for (IncidentAddressLink location : Find(IncidentAddressLink.class, l -> l.IncidentID == link.IncidentID))
					for (Address address : Find(Address.class, a -> a.AddressNumber == location.AddressNumber))
						AddValue(row, "COMMONNAME", address.CommonName);
			}
			if (details)
				for (int n = 1; n <= 2; n++)
				{
					int officerID = n == 1 ? unit.Officer1ID : unit.Officer2ID;
					for (Personnel officer : Find(Personnel.class, p -> p.PersonnelID == officerID))
					{
						AddValue(row, "OFFICER" + n + "LASTNAME", officer.LastName);
						AddValue(row, "OFFICER" + n + "FIRSTNAME", officer.FirstName);
						AddValue(row, "OFFICER" + n + "MIDDLENAME", officer.MiddleName);
					}
				}
			result.AddSubElement(row);
		}
		return Text(result);
	}

	/**
	 * A unit's status change or comment on a call: stores the link (made when new, with the call's
	 * number when the command has none), stamps its dispatch, arrival or clear time by the status
	 * group and the call's first such times, sets the unit's status and officers, adds the history
	 * row, and answers the link's ID. Fields
	 * (from 1): call ID, ORI, number, call status, priority, type, street number, street,
	 * apartment, city, state, postal code, unit ID, unit number, primary, agency, status, status
	 * text, date, time, officer 1, officer 2, comments, personnel ID, link ID, dispatched, update
	 * call, update unit, status changed, status group, timer flag, cross street, update officers.
	 */
	private String UpdateIncidentResource(String[] a)
	{
		int incidentID = Int(a, 1);
		int resourceID = Int(a, 13);
		List<CADIncidentResourceLink> old = Find(CADIncidentResourceLink.class,
			l -> Int(a, 25) > 0 ? l.ID == Int(a, 25) : l.IncidentID == incidentID && l.ResourceID == resourceID);
		CADIncidentResourceLink link = old.isEmpty() ? new CADIncidentResourceLink() : old.get(0);
		String[] fields = { "IncidentID:1", "IncidentNumber:3", "Priority:5", "IncidentType:6", "StreetNumber:7", "StreetName:8", "Apartment:9",
			"City:10", "StateCode:11", "PostalCode:12", "ResourceID:13", "ResourceNumber:14", "PrimaryFlag:15", "Agency:16", "StatusCode:17",
			"StatusDate:19", "StatusTime:20", "Officer1ID:21", "Officer2ID:22", "Comments:23" };
		for (String field : fields)
			REFLECTOOLS.SetValue(link, field.split(":")[0], Arg(a, Integer.parseInt(field.split(":")[1])), MC);
		link.LastUpdated = new Timestamp(System.currentTimeMillis()).toString();
		for (CADIncident call : Find(CADIncident.class, i -> i.IncidentID == incidentID && link.IncidentNumber.isEmpty()))
			link.IncidentNumber = call.IncidentNumber;
		String group = Arg(a, 30);
		String time = Arg(a, 20);
		if (STRUTIL.StrToBool(Arg(a, 26)) && link.DispatchTime.isEmpty())
			link.DispatchTime = time;
		if (group.equals("4") && link.ArrivalTime.isEmpty())
			link.ArrivalTime = time;
		if (group.equals("5"))
			link.ClearTime = time;
		if (link.IsInCID())
			Store(link, link.ID, "CFSUpdateIncidentResource");
		else
			AddItemToTIMSIfNeeded(link, "CFSUpdateIncidentResource");

		for (CADIncident incident : Find(CADIncident.class, i -> i.IncidentID == incidentID && STRUTIL.StrToBool(Arg(a, 27))))
		{
			incident.DispatchTime = incident.DispatchTime.isEmpty() ? link.DispatchTime : incident.DispatchTime;
			incident.ArrivalTime = incident.ArrivalTime.isEmpty() ? link.ArrivalTime : incident.ArrivalTime;
			UpdateDataObject(incident, "CFSUpdateIncidentResource");
		}
		for (CADResource unit : Find(CADResource.class, r -> r.ID == resourceID && STRUTIL.StrToBool(Arg(a, 28))))
		{
			unit.StatusCode = link.StatusCode;
			if (STRUTIL.StrToBool(Arg(a, 33)))
			{
				unit.Officer1ID = link.Officer1ID;
				unit.Officer2ID = link.Officer2ID;
			}
			UpdateDataObject(unit, "CFSUpdateIncidentResource");
		}

		CADIncidentResourceHistory history = new CADIncidentResourceHistory();
		for (String field : new String[] { "IncidentID", "ResourceID", "IncidentNumber", "ResourceNumber", "Agency", "District", "PrimaryFlag", "StatusCode",
			"StatusDate", "StatusTime", "Officer1ID", "Officer2ID", "Comments" })
			REFLECTOOLS.SetValue(history, field, REFLECTOOLS.GetFieldValueStr(link, field, null, MC), MC);
		history.IncidentResourceID = link.ID;
		AddItemToTIMSIfNeeded(history, "CFSUpdateIncidentResource");
		return "<RESULT>ResourceLinkID:" + link.ID + "</RESULT>";
	}

	/**
	 * Sets a unit's status to the code of its status text: fields unit number, agency, status
	 * text, call number, a status code (the unit's or, from the call dialog, the call's), ...
	 */
	private String UpdateUnitDetails(String[] a)
	{
		for (CADResource unit : Find(CADResource.class, r -> r.ResourceNumber.equalsIgnoreCase(Arg(a, 1)) && r.Agency.equalsIgnoreCase(Arg(a, 2))))
		{
			for (Map.Entry<String, String[]> status : StatusCodes(unit.ORI).entrySet())
				if (status.getValue()[0].equalsIgnoreCase(Arg(a, 3)))
					unit.StatusCode = status.getKey();
			UpdateDataObject(unit, "CFSUpdateUnitDetails");
		}
		return "<RESULT>OK</RESULT>";
	}

	/**
	 * Sends the call's calls-log entry to every user of the CAD server as an update, a closed call
	 * as a removal: field call ID.
	 */
	private String SendCallToMB(String[] a)
	{
		List<CADIncident> found = Find(CADIncident.class, i -> i.IncidentID == Int(a, 1));
		if (found.isEmpty())
			return "<RESULT>ERROR: no call " + Arg(a, 1) + "</RESULT>";
		EvtReportResponseCallsLog update = new EvtReportResponseCallsLog(MC);
		update.ReportType = "Calls Log";
		update.IsUpdate = true;
		update.IsRemove = found.get(0).StatusCode.equals("5");
		update.AddCall(CallInfo(found.get(0)));
		if (CADServer == null)
			MC.Trace("TIMSRecordsServer: no CAD server lists the calls; call " + found.get(0).IncidentNumber + " not sent");
		for (Object cadID : CADServer == null ? new HashSet<Object>() : CADServer.GetCADIDs())
		{
			update.CADUserID = (String) cadID;
			update.MBUserID = null;
			CADServer.SendCADEventToUser(update);
		}
		return "<RESULT>OK</RESULT>";
	}

	/**
	 * The call as the calls log lists it: status 7 is assigned, 5 closed and any other pending;
	 * its units are those of its links in status groups 2 to 4, the primary one (the call's unit, else
	 * the first marked primary) first.
	 */
	private EvtIncidentInfo CallInfo(CADIncident call)
	{
		EvtIncidentInfo info = new EvtIncidentInfo(MC);
		info.IncidentNumber = call.IncidentNumber;
		info.IncidentStatus = call.StatusCode.equals("7") ? EvtIncidentInfo.STATUS_ASSIGNED
			: call.StatusCode.equals("5") ? EvtIncidentInfo.STATUS_CLOSED : EvtIncidentInfo.STATUS_PENDING;
		info.IncidentType = call.IncidentType;
		info.Priority = call.Priority;
		info.InProgress = call.InProgressFlag;
		info.ReportNumber = call.RMSIncidentNumber;
		info.TimeCallReceived = HoursMinutes(call.CallTime);
		info.TimeDispatched = HoursMinutes(call.DispatchTime);
		info.TimeOnscene = HoursMinutes(call.ArrivalTime);
		info.TimeComplete = HoursMinutes(call.ClearTime);
		for (IncidentAddressLink location : Find(IncidentAddressLink.class, l -> l.IncidentID == call.IncidentID))
			for (Address address : Find(Address.class, ad -> ad.AddressNumber == location.AddressNumber))
			{
				info.Address = (address.StreetNumber + " " + address.StreetName + " " + address.Apartment).trim();
				info.Address = info.Address.isEmpty() ? address.CommonName : info.Address;
				info.Location = address.City;
				info.CrossStreet1 = address.CrossStreetName;
			}
		List<String> units = new ArrayList<String>();
		for (CADIncidentResourceLink link : Find(CADIncidentResourceLink.class, l -> l.IncidentID == call.IncidentID))
			if (List.of("2", "3", "4").contains(StatusList(call.ORI, link.StatusCode)[1]))
				units.add(link.PrimaryFlag.equalsIgnoreCase("Y") ? 0 : units.size(), link.ResourceNumber);
		if (units.remove(call.UnitID))
			units.add(0, call.UnitID);
		info.PrimaryUnit = units.isEmpty() ? call.UnitID : units.get(0);
		info.UnitsAssigned = String.join(",", units);
		for (CADIncidentPerson caller : Find(CADIncidentPerson.class, p -> p.IncidentID == call.IncidentID && p.Role.equalsIgnoreCase("Caller")))
		{
			info.ComplainantsName = (caller.FirstName + " " + caller.LastName).trim();
			info.ComplainantsPhone = caller.ContactNumber;
		}
		for (CADIncidentNarrative notes : Find(CADIncidentNarrative.class, n -> n.IncidentID == call.IncidentID))
			info.Comments = notes.CADNarrative;
		info.AdditionalData = new ArrayList<XMLPROPERTY>();
		info.AdditionalData.add(Field("cDispatcherID", "" + call.DispatcherID));
		info.AdditionalData.add(Field("cDispatchPosition", Settings.GetParameter("TIMSDispatchPosition", "")));
		return info;
	}

	/**
	 * A time as the calls log shows it, "HH:MM"; one that is no time as it is.
	 */
	private static String HoursMinutes(String time)
	{
		return new TIME(time).IsValid() ? new TIME(time).toFormattedString(true, true, false, false, ":") : time;
	}

	private XMLPROPERTY Field(String name, String value)
	{
		XMLPROPERTY field = new XMLPROPERTY(name, MC);
		field.SetText(value);
		return field;
	}

	/**
	 * Runs a server script. CFSUpdateResourceHistory.js gives a history row a new date and time:
	 * fields script, row ID, date, time, ORI, personnel ID; a dispatch (status group 2), arrival (4)
	 * or clear (5) that is now earlier moves its link's time back to it.
	 */
	private String RunScript(String[] a)
	{
		if (!Arg(a, 1).equals("CFSUpdateResourceHistory.js"))
			return "<RESULT>ERROR: unknown script " + Arg(a, 1) + "</RESULT>";
		for (CADIncidentResourceHistory row : Find(CADIncidentResourceHistory.class, h -> h.ID == Int(a, 2)))
		{
			row.StatusDate = Arg(a, 3);
			row.StatusTime = Arg(a, 4);
			UpdateDataObject(row, "CFSUpdateResourceHistory.js");
			String group = StatusList(Arg(a, 5), row.StatusCode)[1];
			String field = group.equals("2") ? "DispatchTime" : group.equals("4") ? "ArrivalTime" : group.equals("5") ? "ClearTime" : null;
			for (CADIncidentResourceLink link : Find(CADIncidentResourceLink.class, l -> field != null && l.ID == row.IncidentResourceID))
			{
				String old = REFLECTOOLS.GetFieldValueStr(link, field, null, MC);
				if (!new TIME(old).IsValid() || new TIME(row.StatusTime).Before(new TIME(old)))
				{
					REFLECTOOLS.SetValue(link, field, row.StatusTime, MC);
					UpdateDataObject(link, "CFSUpdateResourceHistory.js");
				}
			}
			return "<RESULT>OK</RESULT>";
		}
		return "<RESULT>ERROR: no history row " + Arg(a, 2) + "</RESULT>";
	}

	/**
	 * Starts ("Start", then expire message, minutes, alarm file) or stops ("Stop") a unit's timer,
	 * or clears its expired alert ("ClearMsg"): fields ORI, unit number, agency, personnel or
	 * recipient ID, action. Stopping or clearing an expired timer tells the timer windows it is
	 * CLEARED.
	 */
	private String UnitTimerSet(String[] a)
	{
		for (CADResource unit : Find(CADResource.class, r -> r.ResourceNumber.equalsIgnoreCase(Arg(a, 2)) && r.Agency.equalsIgnoreCase(Arg(a, 3))))
		{
			UnitTimer timer = Timers.get(unit.ID);
			if (Arg(a, 5).equals("Start"))
			{
				timer = new UnitTimer(Arg(a, 1), unit.ResourceNumber, Arg(a, 6), Int(a, 7), Arg(a, 8));
				Timers.put(unit.ID, timer);
				unit.TimerActiveFlag = "Y";
				unit.TimerStartTime = timer.StartTime;
				unit.TimerMinutes = timer.Minutes;
			}
			else if (Arg(a, 5).equals("Stop") || (Arg(a, 5).equals("ClearMsg") && timer != null && timer.Expired))
			{
				if (timer != null && timer.Expired)
					SendTimerUpdate("CLEARED|" + timer.ORI + "|" + timer.Unit + "|" + timer.Message);
				Timers.remove(unit.ID);
				unit.TimerActiveFlag = "N";
				unit.TimerStartTime = "";
				unit.TimerMinutes = 0;
			}
			UpdateDataObject(unit, "CFSUnitTimerSet");
		}
		return "<RESULT>OK</RESULT>";
	}

	/**
	 * What a timer window has not been told yet, comma separated: EXPIRED|ORI|unit|message|minutes|
	 * start|alarm for each timer whose minutes have run out since (the unit's flag becomes "E"),
	 * CLEARED|ORI|unit|message, and REFRESHLIST when its unit list needs a refresh; "None" when
	 * nothing: fields recipient ID, kind.
	 */
	private String GetUnitTimerUpdates(String[] a)
	{
		long minute = 1000L * STRUTIL.StrToInt(Settings.GetParameter("TIMSTimerMinuteSeconds", "60"), 60);
		for (Map.Entry<Integer, UnitTimer> entry : Timers.entrySet())
		{
			UnitTimer timer = entry.getValue();
			if (!timer.Expired && System.currentTimeMillis() >= timer.StartMS + timer.Minutes * minute)
			{
				timer.Expired = true;
				for (CADResource unit : Find(CADResource.class, r -> r.ID == entry.getKey()))
				{
					unit.TimerActiveFlag = "E";
					UpdateDataObject(unit, "timer expired");
				}
				SendTimerUpdate("EXPIRED|" + timer.ORI + "|" + timer.Unit + "|" + timer.Message + "|" + timer.Minutes + "|" + timer.StartTime + "|" + timer.Alarm);
			}
		}
		List<String> updates = TimerUpdates.remove(Arg(a, 1));
		updates = updates == null ? new ArrayList<String>() : updates;
		if (Recipients.getOrDefault(Arg(a, 1), Set.of()).contains("UnitRefresh") && RefreshPending.remove(Arg(a, 1)))
			updates.add("REFRESHLIST");
		return updates.isEmpty() ? "None" : String.join(",", updates);
	}

	/**
	 * Queues a timer update for every window that asked for unit timers.
	 */
	private void SendTimerUpdate(String update)
	{
		for (Map.Entry<String, Set<String>> recipient : Recipients.entrySet())
			if (recipient.getValue().contains("UnitTimer"))
				TimerUpdates.computeIfAbsent(recipient.getKey(), r -> new ArrayList<String>()).add(update);
	}

	/**
	 * Makes each listed unit of the agency available for calls or not, and the other windows
	 * refresh their unit lists: fields ORI, personnel ID, inactive listed, "unit|true,unit|false...".
	 */
	private String SetResourcesAvailable(String[] a)
	{
		for (String pair : STRUTIL.Split(Arg(a, 4), ","))
		{
			String[] unitFlag = STRUTIL.Split(pair, "|");
			for (CADResource unit : Find(CADResource.class, r -> r.ResourceNumber.equalsIgnoreCase(unitFlag[0]) && r.ORI.equalsIgnoreCase(Arg(a, 1))))
			{
				unit.AvailableForCallsFlag = STRUTIL.StrToBool(unitFlag.length > 1 ? unitFlag[1] : "") ? "Y" : "N";
				UpdateDataObject(unit, "CFSSetResourcesAvailable");
			}
		}
		RefreshPending.addAll(Recipients.keySet());
		RefreshPending.remove(Arg(a, 2));
		return "<RESULT>OK</RESULT>";
	}

	/**
	 * Registers or drops a window that wants a kind of update: fields recipient ID, kind.
	 */
	private String SetRecipient(String[] a, boolean add)
	{
		Set<String> kinds = Recipients.computeIfAbsent(Arg(a, 1), r -> new HashSet<String>());
		if (add)
			kinds.add(Arg(a, 2));
		else
			kinds.remove(Arg(a, 2));
		if (kinds.isEmpty())
		{
			Recipients.remove(Arg(a, 1));
			TimerUpdates.remove(Arg(a, 1));
			RefreshPending.remove(Arg(a, 1));
		}
		return "<RESULT>OK</RESULT>";
	}

	/**
	 * Marks every registered recipient as owing a refresh of its unit list.
	 */
	private String RefreshNeeded(String[] a)
	{
		RefreshPending.addAll(Recipients.keySet());
		return "<RESULT>OK</RESULT>";
	}

	/**
	 * The links as a joined answer gives them: each with its unit's report fields, the call's
	 * report number for the unit's agency and its call type's timer minutes and alarm.
	 */
	private List<CADIncidentResourceLink> Joined(List<CADIncidentResourceLink> links)
	{
		for (CADIncidentResourceLink link : links)
			for (CADResource unit : Find(CADResource.class, r -> r.ID == link.ResourceID))
			{
				for (String field : new String[] { "GenerateRMSNumber", "JurisCode", "DefaultRMSStatus", "PrimaryAgency", "UseSupervisorReview" })
					REFLECTOOLS.SetValue(link, field, REFLECTOOLS.GetFieldValueStr(unit, field, null, MC), MC);
				for (CADIncidentAgencyLink agency : Find(CADIncidentAgencyLink.class, l -> l.IncidentID == link.IncidentID && l.Agency.equalsIgnoreCase(unit.Agency)))
					link.RMSIncidentNumber = agency.RMSIncidentNumber;
				for (JSONObject type : ListRows(unit.ORI, "CADIncidentType.json", "call type list"))
					if (link.IncidentType.equals(type.get("INCIDENTTYPE")))
						for (String field : new String[] { "TimerMinutes_LE", "TimerMinutes_Fire", "TimerMinutes_EMS", "TimerMinutes_Rescue", "Alarm" })
							REFLECTOOLS.SetValue(link, field, STRUTIL.NotNull((String) type.get(field.toUpperCase())), MC);
			}
		return links;
	}

	private List<CADIncidentResourceLink> OpenLinks(int resourceID)
	{
		List<CADIncidentResourceLink> links = Find(CADIncidentResourceLink.class,
			l -> l.ResourceID == resourceID && !Find(CADIncident.class, i -> i.IncidentID == l.IncidentID && !i.StatusCode.equals("5")).isEmpty());
		links.sort(Comparator.comparing((CADIncidentResourceLink l) -> l.LastUpdated).reversed());
		return links;
	}

	/**
	 * The history rows (of a call or a unit) in time order, each with its call's number (the
	 * client adds a comment's row without it).
	 */
	private List<CADIncidentResourceHistory> History(Predicate<CADIncidentResourceHistory> test)
	{
		List<CADIncidentResourceHistory> rows = Find(CADIncidentResourceHistory.class, test);
		for (CADIncidentResourceHistory row : rows)
			if (row.IncidentNumber.isEmpty())
				for (CADIncident call : Find(CADIncident.class, i -> i.IncidentID == row.IncidentID))
					row.IncidentNumber = call.IncidentNumber;
		rows.sort(Comparator.comparing((CADIncidentResourceHistory h) -> new DATE(h.StatusDate).ToYYYYMMDD() + h.StatusTime));
		return rows;
	}

	/**
	 * Description and group of a unit status code in the agency's status list.
	 */
	private String[] StatusList(String ori, String statusCode)
	{
		String[] found = StatusCodes(ori).get(statusCode);
		return found == null ? new String[] { "", "" } : found;
	}

	/**
	 * The agency's unit status codes with their descriptions and groups.
	 */
	private Map<String, String[]> StatusCodes(String ori)
	{
		Map<String, String[]> list = new HashMap<String, String[]>();
		for (JSONObject row : ListRows(ori, "CADIncidentResourceStatusCode.json", "unit status list"))
			list.put("" + row.get("CODEVALUE"), new String[] { "" + row.get("DESCRIPTION"), "" + row.get("GROUPTYPE") });
		return list;
	}

	/**
	 * The rows of one of the agency's lists in its lists directory, read once.
	 */
	private List<JSONObject> ListRows(String ori, String fileName, String what)
	{
		List<JSONObject> rows = Lists.get(ori + "/" + fileName);
		if (rows != null)
			return rows;
		rows = new ArrayList<JSONObject>();
		Lists.put(ori + "/" + fileName, rows);
		DIRCMDS dir = (DIRCMDS) ProgDir.GetSubDir(Settings.GetParameter("TIMSServerListsDir", "tims/TIMSLists") + "/" + ori);
		for (String line : STRUTIL.GetLines(dir.ReadFile(fileName, what)))
		{
			Object row = STRUTIL.IsStringSet(line, true) ? JSONValue.parse(line) : null;
			if (row instanceof JSONObject)
				rows.add((JSONObject) row);
		}
		return rows;
	}

	/**
	 * The records of a class whose fields start with the given texts (case aside), a person
	 * followed by its addresses and contact methods: fields class, then field and text pairs.
	 */
	private String Search(String[] a)
	{
		List<BaseDataObject> answer = new ArrayList<BaseDataObject>();
		for (BaseDataObject bdo : Records.values())
		{
			boolean match = bdo.getClass().getSimpleName().equals(Arg(a, 1));
			for (int i = 2; match && i + 1 < a.length; i += 2)
				match = STRUTIL.NotNull(REFLECTOOLS.GetFieldValueStr(bdo, a[i], null, MC)).toUpperCase().startsWith(a[i + 1].toUpperCase());
			if (!match)
				continue;
			answer.add(Copy(bdo));
			if (!(bdo instanceof Person))
				continue;
			for (NameAddressLink link : Find(NameAddressLink.class, l -> l.NameID == bdo.GetCIDID()))
				answer.addAll(Find(Address.class, ad -> ad.AddressNumber == link.AddressNumber));
			for (NameContactMethodLink link : Find(NameContactMethodLink.class, l -> l.NameID == bdo.GetCIDID()))
				answer.addAll(Find(ContactMethod.class, m -> m.ID == link.ContactMethodsID));
		}
		return Answer(answer);
	}

	private List<BaseDataObject> FindRecord(String className, int id)
	{
		BaseDataObject bdo = Records.get(className + ":" + id);
		List<BaseDataObject> found = new ArrayList<BaseDataObject>();
		if (bdo != null)
			found.add(Copy(bdo));
		return found;
	}

	private void LoadRecords(String fileName)
	{
		String text = ProgDir.ReadFile(fileName, "TIMS records");
		XMLELEMENT root = text == null ? null : new XMLBLDR(MC).DoParse(text);
		for (int i = 0; root != null && i < root.GetSubElementCount(); i++)
		{
			BaseDataObject bdo = TIMSTools.CreateDataObject(root.GetSubElement(i), MC);
			if (bdo != null)
			{
				Store(bdo, bdo.GetCIDID(), "records file");
				LastID = Math.max(LastID, bdo.GetCIDID());
			}
		}
		MC.Trace("TIMSRecordsServer: " + Records.size() + " records from " + fileName);
	}

	private void Store(BaseDataObject bdo, int id, String reason)
	{
		bdo.SetCIDID(id);
		Records.put(Key(bdo.getClass(), id), Copy(bdo));
		MC.Trace("TIMSRecordsServer: stored " + bdo + " (" + reason + ")");
	}

	private static BaseDataObject Copy(BaseDataObject bdo)
	{
		try
		{
			BaseDataObject copy = bdo.getClass().getDeclaredConstructor().newInstance();
			for (Field field : REFLECTOOLS.CreateFieldsTable(bdo, false).values())
				field.set(copy, field.get(bdo));
			return copy;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("cannot copy " + bdo, e);
		}
	}

	private String Answer(List<? extends BaseDataObject> records)
	{
		XMLELEMENT result = new XMLELEMENT("RESULT", MC);
		for (BaseDataObject bdo : records)
			result.AddSubElement(TIMSTools.CreateRecordXML(bdo, MC));
		return Text(result);
	}

	/**
	 * The answer's text; an empty one still has its closing tag, which the client looks for.
	 */
	private static String Text(XMLELEMENT result)
	{
		return result.GetSubElementCount() == 0 ? "<RESULT></RESULT>" : XMLTOOLS.ShowTreeNoIndent(result);
	}

	private void AddValue(XMLELEMENT row, String name, String value)
	{
		XMLELEMENT field = new XMLELEMENT(name, MC);
		field.SetText(STRUTIL.NotNull(value));
		row.AddSubElement(field);
	}

	private static String Key(Class dataClass, int id)
	{
		return dataClass.getSimpleName() + ":" + id;
	}

	private static String Arg(String[] args, int index)
	{
		return index < args.length ? args[index] : "";
	}

	private static int Int(String[] args, int index)
	{
		return STRUTIL.StrToInt(Arg(args, index), -1);
	}

	/**
	 * A unit timer that CFSUnitTimerSet started, counted from its start in real time (a minute is
	 * the setting TIMSTimerMinuteSeconds seconds, default 60).
	 */
	private static class UnitTimer
	{
		final String ORI;
		final String Unit;
		final String Message;
		final int Minutes;
		final String Alarm;
		final long StartMS = System.currentTimeMillis();
		final String StartTime = new Timestamp(StartMS / 1000 * 1000).toString();	// whole seconds, as the timer windows' clocks read it
		boolean Expired;

		UnitTimer(String ori, String unit, String message, int minutes, String alarm)
		{
			ORI = ori;
			Unit = unit;
			Message = message;
			Minutes = minutes;
			Alarm = alarm;
		}
	}
}
