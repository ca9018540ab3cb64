// Stand-in for the records database's client (not part of this code): it runs the reports the CFS
// windows print, as HTML files built from the records the TIMSRecordsServer stand-in holds, and
// hands out the agencies' next report (RMS) numbers.
package com.garvilia.talon.tims.remote;

import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentAddressLink;
import com.garvilia.talon.tims.shared.data.IncidentNameLink;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports are asked for as "Name~ID": CFSCallDetail~<call ID> (a call with its location, notes,
 * persons, units and history), AddressActivity~<address number> (the calls and incidents at an
 * address), NameHistory~<name ID> (the incidents and calls a person is on).
 */
public class CIDDBClient
{
	private TIMSRecordsServer Records;
	private MCTRACE MC;
	private Map<String, Integer> LastNumbers = new HashMap<String, Integer>();

	public CIDDBClient(TIMSRecordsServer records, MCTRACE mc)
	{
		Records = records;
		MC = mc;
	}

	public String RunReport(String transmit, DIRCMDSII dir)
	{
		return RunReport(transmit, dir, "");
	}

	/**
	 * Writes the report into dir and returns its file name; null when the report is unknown, its
	 * record is missing (or of another agency than ori, when ori is set) or the file can't be
	 * written.
	 */
	public String RunReport(String transmit, DIRCMDSII dir, String ori)
	{
		String[] args = STRUTIL.Split(transmit, "~");
		int id = args.length > 1 ? STRUTIL.StrToInt(args[1], -1) : -1;
		StringBuilder html = new StringBuilder();
		if (args.length > 0 && args[0].equals("CFSCallDetail"))
			CallDetail(html, id, STRUTIL.NotNull(ori));
		else if (args.length > 0 && args[0].equals("AddressActivity"))
			AddressActivity(html, id);
		else if (args.length > 0 && args[0].equals("NameHistory"))
			NameHistory(html, id);
		if (html.length() == 0)
		{
			MC.TraceError("CIDDBClient.RunReport: nothing to report for " + transmit);
			return null;
		}
		String fileName = args[0] + "_" + id + ".html";
		String page = "<html><head><title>" + args[0] + "</title></head><body>" + html + "<p>Printed " + new DATE() + " "
			+ DATE.GetCurrentTime(true, false) + "</p></body></html>";
		return new DIRCMDS(dir.GetDirPath(), MC).WriteFile(fileName, page, "report " + transmit) ? fileName : null;
	}

	/**
	 * The agency's next number for the jurisdiction: its code, the year's two digits, "-" and
	 * six digits, one past the highest handed out or stored with that start.
	 */
	public synchronized String GetNextIncidentNumber(Personnel operator, String jurisCode)
	{
		String prefix = STRUTIL.NotNull(jurisCode) + ("" + new DATE().GetYear()).substring(2) + "-";
		int last = LastNumbers.getOrDefault(operator.ORI + "|" + prefix, 0);
		for (Incident incident : Records.Find(Incident.class, i -> i.IncidentNumber.startsWith(prefix) && (i.ORI.isEmpty() || i.ORI.equals(operator.ORI))))
			last = Math.max(last, STRUTIL.StrToInt(incident.IncidentNumber.substring(prefix.length()), 0));
		LastNumbers.put(operator.ORI + "|" + prefix, last + 1);
		return prefix + STRUTIL.Pad("" + (last + 1), 6, '0', 1);
	}

	private void CallDetail(StringBuilder html, int id, String ori)
	{
		List<CADIncident> calls = Records.Find(CADIncident.class, i -> i.IncidentID == id && (ori.isEmpty() || i.ORI.isEmpty() || i.ORI.equals(ori)));
		if (calls.isEmpty())
			return;
		CADIncident call = calls.get(0);
		html.append("<h2>Call ").append(Esc(call.IncidentNumber)).append("</h2><table>");
		Row(html, "Type", call.IncidentType, "Priority", call.Priority, "Status", call.StatusCode, "Source", call.CallSource);
		Row(html, "Call date", call.CallDate, "Call time", call.CallTime, "Dispatched", call.DispatchTime, "Arrived", call.ArrivalTime);
		Row(html, "Cleared", call.ClearTime, "Report number", call.RMSIncidentNumber, "Description", call.Description, "Caller phone",
			call.CallerContactNumber);
		html.append("</table>");
		for (IncidentAddressLink link : Records.Find(IncidentAddressLink.class, l -> l.IncidentID == id))
			for (Address address : Records.Find(Address.class, a -> a.AddressNumber == link.AddressNumber))
				html.append("<p>Location: ").append(Esc(address.GetFullAddress())).append("</p>");
		for (CADIncidentNarrative notes : Records.Find(CADIncidentNarrative.class, n -> n.IncidentID == id))
			html.append("<p>Notes (").append(Esc(notes.CreatedTime)).append("):<br>").append(Esc(notes.CADNarrative).replace("\n", "<br>")).append("</p>");
		html.append("<h3>Persons</h3><table>");
		for (CADIncidentPerson p : Records.Find(CADIncidentPerson.class, p -> p.IncidentID == id))
			Row(html, "Role", p.Role, "Name", (p.LastName + ", " + p.FirstName + " " + p.MiddleName).trim(), "DOB", p.DOB, "Phone", p.ContactNumber);
		html.append("</table><h3>Units</h3><table>");
		for (CADIncidentResourceLink l : Records.Find(CADIncidentResourceLink.class, l -> l.IncidentID == id))
			Row(html, "Unit", l.ResourceNumber, "Status", l.StatusCode, "Dispatched", l.DispatchTime, "Arrived", l.ArrivalTime, "Cleared", l.ClearTime);
		html.append("</table><h3>History</h3><table>");
		for (CADIncidentResourceHistory h : Records.Find(CADIncidentResourceHistory.class, h -> h.IncidentID == id))
			Row(html, "Unit", h.ResourceNumber, "Status", h.StatusCode, "Date", h.StatusDate, "Time", h.StatusTime, "Comments", h.Comments);
		html.append("</table>");
	}

	private void AddressActivity(StringBuilder html, int addressNumber)
	{
		List<Address> addresses = Records.Find(Address.class, a -> a.AddressNumber == addressNumber);
		if (addresses.isEmpty())
			return;
		html.append("<h2>Activity at ").append(Esc(addresses.get(0).GetFullAddress())).append("</h2><table>");
		for (IncidentAddressLink link : Records.Find(IncidentAddressLink.class, l -> l.AddressNumber == addressNumber))
		{
			for (CADIncident c : Records.Find(CADIncident.class, i -> i.IncidentID == link.IncidentID))
				Row(html, "Call", c.IncidentNumber, "Date", c.CallDate, "Time", c.CallTime, "Type", c.IncidentType, "Status", c.StatusCode);
			for (Incident i : Records.Find(Incident.class, i -> i.IncidentID == link.IncidentID))
				Row(html, "Incident", i.IncidentNumber, "Date", i.ReportDate, "Time", i.ReportTime, "Type", i.IncidentType, "Status", i.StatusCode);
		}
		html.append("</table>");
	}

	private void NameHistory(StringBuilder html, int nameID)
	{
		List<Person> persons = Records.Find(Person.class, p -> p.NameID == nameID);
		if (persons.isEmpty())
			return;
		html.append("<h2>History of ").append(Esc(persons.get(0).GetFullName())).append("</h2><table>");
		for (IncidentNameLink link : Records.Find(IncidentNameLink.class, l -> l.NameID == nameID))
			for (Incident i : Records.Find(Incident.class, i -> i.IncidentID == link.IncidentID))
				Row(html, "Incident", i.IncidentNumber, "Date", i.ReportDate, "Role", link.RoleCode, "Description", i.Description);
		for (CADIncidentPerson p : Records.Find(CADIncidentPerson.class, p -> p.TIMSNameID == nameID))
			for (CADIncident c : Records.Find(CADIncident.class, i -> i.IncidentID == p.IncidentID))
				Row(html, "Call", c.IncidentNumber, "Date", c.CallDate, "Role", p.Role, "Type", c.IncidentType);
		html.append("</table>");
	}

	/**
	 * A table row of label, value pairs.
	 */
	private static void Row(StringBuilder html, String... pairs)
	{
		html.append("<tr>");
		for (int i = 0; i + 1 < pairs.length; i += 2)
			html.append("<th>").append(pairs[i]).append("</th><td>").append(Esc(pairs[i + 1])).append("</td>");
		html.append("</tr>");
	}

	private static String Esc(String text)
	{
		return STRUTIL.NotNull(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
