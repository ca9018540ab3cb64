package com.garvilia.talon.server;

import com.garvilia.ctcbridge.MBCLIENTI;
import com.garvilia.ctcbridge.SIMMSG;
import com.garvilia.mbridge.domain.cad.CadEventConverterFactory;
import com.garvilia.mbridge.domain.cad.CadEventConverterI;
import com.garvilia.mbridge.domain.mail.MBMAILI;
import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.mbridge.mail.MBMAILRECIPIENT;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.EvtAddressVerify;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtClearIncident;
import com.garvilia.talon.cad.EvtEmergency;
import com.garvilia.talon.cad.EvtError;
import com.garvilia.talon.cad.EvtLogoff;
import com.garvilia.talon.cad.EvtLogon;
import com.garvilia.talon.cad.EvtNewIncident;
import com.garvilia.talon.cad.EvtNewTrafficStopIncident;
import com.garvilia.talon.cad.EvtReceipt;
import com.garvilia.talon.cad.EvtReportRequest;
import com.garvilia.talon.cad.EvtReportResponseCallsLog;
import com.garvilia.talon.cad.EvtReportResponseUnitLog;
import com.garvilia.talon.cad.EvtResponse;
import com.garvilia.talon.cad.EvtStatusChange;
import com.garvilia.talon.cad.EvtUpdateIncident;
import com.garvilia.talon.cad.EvtUserAlert;
import com.garvilia.talon.cad.localinterface.CADLocalInterfaceI;
import com.garvilia.talon.cad.localinterface.CADLocalInterfaceLocalTest;
import com.garvilia.talon.cad.localinterface.CadLocalInterfaceInitEvt;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.remote.TIMSRecordsServer;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.COMMANDQUEUE;
import com.garvilia.util.COMMANDQUEUEOWNERI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CAD test server inside the client (setting IncludeCADTester): it hosts the test local CAD
 * interface, and the CAD client reaches it through the message-bridge client that
 * GetTestingMBClient gives. SendRecv takes the client's message (0xBF 0xA0, the CAD code 0xC0
 * and a DATACODER holding the event's XML), hands the event to the local interface and
 * answers with the interface's reply, in a DATACODER too. Events for a user go to the client's
 * receivers as unsolicited frames (0xEB, then the same header and DATACODER), one after the other
 * on a thread of their own. The client's bridge ID is its user's user code. Its calls log holds
 * the CFS calls of the program's records server too, whose changes it then hands on to its users.
 */
public class CADSERVERHANDLERLOCALTEST extends LOGOBJ implements CadUserSessionHandlerI, COMMANDQUEUEOWNERI
{
	private static final String CAD_HEADER = "\u00BF\u00A0";
	private static final char CAD_EVENT = '\u00C0';
	private static final char UNSOLICITED = '\u00EB';
	/**
	 * The client's bridge ID while its user has no user code.
	 */
	private static final String DEFAULT_MBID = "TalonClient";

	private final TalonClientController ClientController;
	private final MCONTROL MControl;
	private final CadEventConverterI Converter = CadEventConverterFactory.getInstance().newCadEventConverter();
	private final TestingMBClient MBClient = new TestingMBClient();
	private final COMMANDQUEUE Deliverer;
	/**
	 * The users online: CAD ID -> bridge ID, at most one CAD ID for each bridge ID.
	 */
	private final Map<String, String> MBIDsByCADID = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/**
	 * The agencies (a comma list) of the client's last unit status report request; null or empty
	 * for all.
	 */
	private volatile String FilterAgencies;
	private CADLocalInterfaceI LocalInterface;
	private CADClientHandler CADClient;

	public CADSERVERHANDLERLOCALTEST(TalonClientController clientController, MCLANG mc)
	{
		super("CADSERVERHANDLERLOCALTEST", mc);
		ClientController = clientController;
		MControl = mc instanceof MCONTROL ? (MCONTROL)mc : new MCONTROL(mc, null, null);
		Deliverer = new COMMANDQUEUE(this, "CAD test server deliveries", mc);
		InitLogger();
	}

	/**
	 * Starts the local interface with the settings (the program's when null) and the shell its
	 * commands are added to.
	 */
	public void Init(PARAMACCESS params, CMDSHELL shell)
	{
		TraceCall("Init");
		LocalInterface = new CADLocalInterfaceLocalTest();
		LocalInterface.Init(new CadLocalInterfaceInitEvt(this, shell, MControl, params != null ? params : MC.GetSys(), null));
	}

	/**
	 * The client the CAD client sends through and hears pushed events from.
	 */
	public MBCLIENTI GetTestingMBClient()
	{
		return MBClient;
	}

	/**
	 * The CAD client this server answers.
	 */
	public void SetCADClient(CADClientHandler cadClient)
	{
		CADClient = cadClient;
	}

	public Set GetCADIDs()
	{
		synchronized (MBIDsByCADID)
		{
			return new LinkedHashSet<String>(MBIDsByCADID.keySet());
		}
	}

	/**
	 * A CAD ID linked before to the same bridge ID is dropped: a bridge user is one CAD user.
	 */
	public boolean AssociateCADIDWithMBID(String cadID, String mbID)
	{
		if (!IsStringSet(cadID) || !IsStringSet(mbID))
		{
			TraceError("AssociateCADIDWithMBID: CAD ID ( " + cadID + " ) or bridge ID ( " + mbID + " ) not set");
			return false;
		}
		synchronized (MBIDsByCADID)
		{
			MBIDsByCADID.values().remove(mbID);
			MBIDsByCADID.put(cadID, mbID);
		}
		Trace("CAD user ( " + cadID + " ) is bridge user ( " + mbID + " )");
		return true;
	}

	public String GetAssociatedMBIDFromCADID(String cadID)
	{
		return MBIDsByCADID.get(cadID);
	}

	public boolean SendCADEventToUser(EvtBaseEvent evt)
	{
		String mbID = IsStringSet(evt.MBUserID) ? evt.MBUserID : GetAssociatedMBIDFromCADID(evt.CADUserID);
		if (!GetClientMBID().equals(mbID))
		{
			TraceError("SendCADEventToUser: no session for CAD user ( " + evt.CADUserID + " ), bridge user ( " + mbID + " ): " + evt);
			return false;
		}
		// The frame is made now: callers send one event object to several users, changing its IDs.
		XMLPROPERTY xml = Converter.ConvertEventToXML(evt);
		String agencies = FilterAgencies;
		if (evt instanceof EvtReportResponseUnitLog && IsStringSet(agencies))
		{
			// A unit status update keeps the units of the client's filter, in a copy of the event.
			EvtReportResponseUnitLog copy = (EvtReportResponseUnitLog)Converter.ConvertXMLToEvent(xml);
			KeepUnits(copy, agencies);
			xml = Converter.ConvertEventToXML(copy);
		}
		DATACODER coder = new DATACODER(MC);
		coder.AddString(XMLTOOLS.ShowTreeNoIndent(xml));
		if (IsDebugging()) DebugTrace("Sending to ( " + mbID + " ): " + evt);
		Deliverer.AddItem(0, CONVERT.StrToBytes(UNSOLICITED + CAD_HEADER + CAD_EVENT + coder.GetDataString()));
		return true;
	}

	/**
	 * Delivers the mail to each recipient (a bridge user ID) as a user alert with the mail's
	 * subject and body, and hands it to the local interface for a CAD address ("$" code); true
	 * when every recipient got it.
	 */
	public boolean SendMail(MBMAILENVELOPE envelope, String mailboxID, STRINGCOLLECTION errors)
	{
		MBMAILI mail = envelope != null ? envelope.getMail() : null;
		List recipients = mail != null ? mail.getAllRecipients() : null;
		if (recipients == null || recipients.isEmpty())
		{
			AddError(errors, "SendMail: the mail from ( " + mailboxID + " ) has no recipients");
			return false;
		}
		boolean allSent = true, sentToCAD = false;
		for (Iterator iter = recipients.iterator(); iter.hasNext();)
		{
			MBMAILRECIPIENT recipient = (MBMAILRECIPIENT)iter.next();
			if (recipient.Code != null && recipient.Code.startsWith("$"))
			{
				// A "$" code is an address of the CAD (its dispatch consoles): the local interface takes the mail.
				Trace("SendMail: for the CAD ( " + recipient.Code + " | " + recipient.OtherData + " | " + recipient.OtherData2 + " )");
				if (!sentToCAD) LocalInterface.ProcessCustomData(0, new Object[] {envelope, errors});
				sentToCAD = true;
				continue;
			}
			EvtUserAlert alert = new EvtUserAlert(MC);
			alert.MBUserID = recipient.Code;
			alert.MessageText = "Mail from " + mailboxID + ": " + mail.getHeader().getSubject() + "\n" + mail.getBody();
			if (!SendCADEventToUser(alert))
			{
				AddError(errors, "SendMail: no user ( " + recipient.Code + " ) to deliver to");
				allSent = false;
		}
		}
		return allSent;
	}

	private void AddError(STRINGCOLLECTION errors, String err)
	{
		TraceError(err);
		if (errors != null) errors.AddItem(err);
	}

	/**
	 * Hands a frame to each of the client's receivers, on the delivery thread.
	 */
	public Object ExecuteCommand(int fn, Object data, COMMANDQUEUE queue)
	{
		byte[] frame = (byte[])data;
		for (MSGRCVRI rcvr : MBClient.Receivers)
			rcvr.ProcessRcvdData(frame.length, frame);
		return null;
	}

	/**
	 * Deliveries have no time limit, so none runs out.
	 */
	public void TimeoutExpired(int fn, Object data, COMMANDQUEUE queue)
	{
	}

	/**
	 * The client's bridge ID: its user's user code, or DEFAULT_MBID without one (or without a
	 * controller).
	 */
	private String GetClientMBID()
	{
		TalonUserInfo user = ClientController != null ? ClientController.GetUserInfo() : null;
		String userCode = user != null ? user.GetUserCode() : null;
		return IsStringSet(userCode) ? userCode : DEFAULT_MBID;
	}

	private String GetCADIDFromMBID(String mbID)
	{
		synchronized (MBIDsByCADID)
		{
			for (Map.Entry<String, String> e : MBIDsByCADID.entrySet())
				if (e.getValue().equals(mbID)) return e.getKey();
		}
		return null;
	}

	/**
	 * Answers the client's message: Yes with the local interface's reply, or No with an EvtError
	 * when the message is no CAD event this server takes.
	 */
	private synchronized SIMMSG ReceiveFromClient(String msg)
	{
		EvtBaseEvent evt = null;
		String err = null;
		if (msg == null || msg.length() < 3 || !msg.startsWith(CAD_HEADER) || msg.charAt(2) != CAD_EVENT)
			err = "Not a CAD event message";
		else
		{
			DATACODER coder = DATACODER.GetDataCoder(msg.substring(3), MC);
			XMLPROPERTY xml = coder != null ? XMLBLDR.ParseProperty(coder.GetString(), MC) : null;
			evt = xml != null ? Converter.ConvertXMLToEvent(xml) : null;
			if (evt == null) err = "Could not read a CAD event from the message";
		}
		EvtBaseEvent reply = null;
		if (evt != null)
		{
			FillIDs(evt);
			if (IsDebugging()) DebugTrace("Received: " + evt);
			reply = CallLocalInterface(evt);
			KeepFilteredUnits(evt, reply);
			if (reply == null) err = "The CAD server does not take " + evt;
			else if (evt instanceof EvtLogoff && !reply.IsError()) MBIDsByCADID.remove(evt.CADUserID);
		}
		if (err != null)
		{
			TraceError("ReceiveFromClient: " + err);
			reply = new EvtError(err, MC);
		}
		DATACODER coder = new DATACODER(MC);
		coder.AddString(XMLTOOLS.ShowTreeNoIndent(Converter.ConvertEventToXML(reply)));
		return new SIMMSG(coder.GetDataString(), err == null);
	}

	/**
	 * The client leaves out its IDs: the bridge ID is its own, the CAD ID the one its log-on got.
	 */
	private void FillIDs(EvtBaseEvent evt)
	{
		if (!IsStringSet(evt.MBUserID)) evt.MBUserID = GetClientMBID();
		if (!IsStringSet(evt.CADUserID)) evt.CADUserID = GetCADIDFromMBID(evt.MBUserID);
	}

	/**
	 * A unit status report asked for with agencies (FilterAgencies, a comma list) keeps only the
	 * units of those agencies, as the CAD server answers it. The agencies are kept for the client's
	 * unit status updates (SendCADEventToUser); a request without them lets every unit through.
	 */
	private void KeepFilteredUnits(EvtBaseEvent evt, EvtBaseEvent reply)
	{
		if (!(evt instanceof EvtReportRequest) || !"Unit Status".equalsIgnoreCase(((EvtReportRequest)evt).ReportType)) return;
		FilterAgencies = ((EvtReportRequest)evt).FilterAgencies;
		if (reply instanceof EvtReportResponseUnitLog && IsStringSet(FilterAgencies)) KeepUnits((EvtReportResponseUnitLog)reply, FilterAgencies);
	}

	private void KeepUnits(EvtReportResponseUnitLog log, String agencies)
	{
		List<String> kept = Arrays.asList(STRUTIL.CommaListToArray(agencies));
		XMLPROPERTY units = log.GetUnitListProp();
		for (XMLPROPERTY unit : units.GetSubPropertyArray(EvtReportResponseUnitLog.X_UnitElement))
			if (!kept.contains(unit.GetPropertyValue(EvtReportResponseUnitLog.X_Group))) unit.RemoveSelfFromParent();
	}

	/**
	 * The local interface's reply to the event; null for an event it has no method for.
	 */
	private EvtBaseEvent CallLocalInterface(EvtBaseEvent evt)
	{
		if (evt instanceof EvtLogon) return LocalInterface.Logon((EvtLogon)evt);
		if (evt instanceof EvtLogoff) return LocalInterface.Logoff((EvtLogoff)evt);
		if (evt instanceof EvtStatusChange) return LocalInterface.StatusChange((EvtStatusChange)evt);
		if (evt instanceof EvtReportRequest) return AddCFSCalls(LocalInterface.RequestReport((EvtReportRequest)evt));
		if (evt instanceof EvtNewIncident) return LocalInterface.NewIncident((EvtNewIncident)evt);
		if (evt instanceof EvtNewTrafficStopIncident) return LocalInterface.NewTrafficStopIncident((EvtNewTrafficStopIncident)evt);
		if (evt instanceof EvtUpdateIncident) return LocalInterface.UpdateIncident((EvtUpdateIncident)evt);
		if (evt instanceof EvtClearIncident) return LocalInterface.ClearIncident((EvtClearIncident)evt);
		if (evt instanceof EvtEmergency) return LocalInterface.Emergency((EvtEmergency)evt);
		if (evt instanceof EvtAddressVerify) return LocalInterface.VerifyAddress((EvtAddressVerify)evt);
		if (evt instanceof EvtReceipt)
		{
			LocalInterface.ReceiptReceived((EvtReceipt)evt);
			return new EvtResponse("Receipt ( " + ((EvtReceipt)evt).ReceiptID + " ) received", MC);
		}
		return null;
	}

	/**
	 * A calls log also lists the open calls of the program's records server (the CFS calls), which
	 * from then on sends this server their changes for its users; the server stores the log's own
	 * calls, so that each of them opens as a CFS call.
	 */
	private EvtBaseEvent AddCFSCalls(EvtBaseEvent report)
	{
		TIMSControllerI tims = ClientController != null ? ClientController.GetTIMSController() : null;
		DataModelManagerI records = tims != null ? tims.GetDataModelManager() : null;
		if (report instanceof EvtReportResponseCallsLog && records instanceof TIMSRecordsServer)
		{
			((TIMSRecordsServer)records).SetCADServer(this);
			((TIMSRecordsServer)records).AddOpenCalls((EvtReportResponseCallsLog)report);
			((TIMSRecordsServer)records).StoreCalls((EvtReportResponseCallsLog)report);
		}
		return report;
	}

	/**
	 * The client's end of the bridge: what it sends goes to ReceiveFromClient, and its receivers
	 * hear the frames the delivery thread hands on.
	 */
	private class TestingMBClient implements MBCLIENTI
	{
		private final List<MSGRCVRI> Receivers = new CopyOnWriteArrayList<MSGRCVRI>();

		public void AddAdditionalDest(MSGRCVRI rcvr)
		{
			Receivers.add(rcvr);
		}

		public SIMMSG SendRecv(String msg)
		{
			return ReceiveFromClient(msg);
		}

		public boolean SendMail(MBMAILENVELOPE envelope, STRINGCOLLECTION errors)
		{
			return CADSERVERHANDLERLOCALTEST.this.SendMail(envelope, GetClientMBID(), errors);
		}
	}
}
