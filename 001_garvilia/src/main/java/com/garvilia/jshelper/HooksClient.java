package com.garvilia.jshelper;

import com.garvilia.amserver.protocol.HooksProtocol;
import com.garvilia.util.BASE64CONVERTER;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.LostConnectionI;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.util.SOCK;
import com.garvilia.util.SSLSOCK;
import com.garvilia.util.THREADSYNC;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class HooksClient extends LOGOBJ implements MSGRCVRI
{
	private final static int NoErr = 0;
	private boolean ReturnString = true;
	private boolean UseSSL = false;
	private boolean TraceSSL = false;
	private MCONTROL MControl;
	private SOCK	Sock;
	private String	ServerIP = "";			//[in] Server's IP Address
	private int		ServerPort;				//[in] Server's port number
	private int		TimeoutSecs = 60;
	private int		LastErr = 0;
	private THREADSYNC SendTrigger = new THREADSYNC();
	private LostConnectionI ConnectionListener;
	private boolean InterceptMessages = false;
	private Vector InterceptedMessages;
	private List HooksMessageListeners = new CopyOnWriteArrayList();
	private int ProtocolVersion = -1;
	private String SessionID;

	private static int HooksCount = 0;
	private boolean ConsumeFiredMessages = false;

	public HooksClient(MCONTROL mc)
	{
		// Defaults to the local host on port 46657 without SSL.
		this("127.0.0.1", 46657, false, mc);
	}

	public HooksClient(String ipAddr, int port, boolean useSSL, MCONTROL mc)
	{
		super("HooksClient", mc);

		ServerIP = ipAddr;
		ServerPort = port;
		UseSSL = useSSL;
		MControl = mc;
		SetDbgID("HooksClient "+GetNextHooksCount());
		InitLogger();
	}

	public void AddHooksMessageListener(MSGRCVRI listener, boolean consumeMessages)
	{
		HooksMessageListeners.add(listener);
		// One flag shared by all listeners; the most recent call sets it for every one of them.
		ConsumeFiredMessages = consumeMessages;
	}

	private void AddInterceptedMessage(String msg)
	{
		DebugCall("AddInterceptedMessage. len:" + msg.length());
		InterceptedMessages.addElement(msg);
	}

	/**
	 * Opens a connection to the server
	 *
	 * @return int Returns 0 if successful.  Returns a non zero
	 * value if an error occured.
	 *
	 */
	public int Connect()
	{
		final String fName = "Connect";
		int err = NoErr;

		DebugCall("Connect");
		// Closes any existing socket first so a reconnect does not leave the old one open.
		if (Sock != null) {
			DebugTrace("Sock != null");
			Disconnect();
		}
		DebugTrace("connect before new SOCK");
		Sock = new SSLSOCK(ServerIP, ServerPort, this, UseSSL, TraceSSL, MControl, DbgID);
		// Built before Open so the protocol is attached to the socket before any data can arrive.
		new HooksProtocol(this, Sock, MC, DbgID);
		if (!Sock.Open()) {
			err = -1;	// is there a more meaningful error code to return?
		}

		DebugExit(fName + ": connect err:" + err);
		return err;
	}

	/**
	 * Disconnect from the server
	 */
	public void Disconnect()
	{
		DebugCall("Disconnect");
		if (Sock != null) {
			Sock.Close();
			Sock = null;
		}
	}

	private String ExtractInterceptedMessage()
	{
		// Callers check isInterceptedMessage first; the queue is read first-in, first-out.
		String msg = (String)InterceptedMessages.elementAt(0);
		InterceptedMessages.removeElementAt(0);
		return msg;
	}

	private XMLPROPERTY FormFileRequest(String fileID)
	{
		XMLPROPERTY getFile = new XMLPROPERTY("GetFile", MC);
		getFile.SetAttrStr("ID", fileID);

		return getFile;
	}

	/**
	 * Send a Talon Hooks file request to the server.
	 *
	 * @param fileID the ID of the file to retrieve.
	 *
	 * @return returns a RESULTOBJ containing these named properties:
	 *
	 *         TalonHooksGetFileFilename (SUCCESS property)
	 *         TalonHooksGetFileFileContents (SUCCESS property containing a
	 *         byte[])
	 *
	 */
	public RESULTOBJ GetFile(String fileID)
	{
		final String fName = "SendFileRequest";

		TraceCall(fName + ": ( " + fileID + " )");
		RESULTOBJ rslt = new RESULTOBJ(this);

		XMLPROPERTY fileRequest = FormFileRequest(fileID);

		String response = GetHooksResult(fileRequest);
		XMLPROPERTY xmlResponse = XMLBLDR.ParseProperty(response, MControl);
		if (xmlResponse != null) {
			String localName = xmlResponse.GetLocalName();
			if ("File".equals(localName)) {
				String filename = xmlResponse.GetPropertyValue("Filename");
				String contents = xmlResponse.GetPropertyValue("Contents");
				byte[] fileBytes = BASE64CONVERTER.decode(contents);

				rslt.SetSuccessFlag(true);
				rslt.SetProperty("TalonHooksGetFileFilename", filename);
				rslt.SetProperty("TalonHooksGetFileFileContents", fileBytes);
			}
			else {
				rslt.AppendError("Unexpected XML element returned instead of a file: " + localName);
			}
		}
		else {
			rslt.AppendError("Failed to retrieve file contents / XML response");
		}

		return rslt;
	}

	/**
	 * Static and synchronized so each instance gets a distinct number for its debug ID, even when
	 * created on different threads.
	 */
	private static synchronized int GetNextHooksCount()
	{
		return ++HooksCount;
	}

  /**
	 * Has the server process a transaction request and returning the result XML.
	 * 
	 * @param xml
	 * Contains an XMLELEMENT containing the transaction request elements.
	 * 
	 * @return String containing the server's response.
	 */
	public String GetHooksResult(XMLELEMENT xml)
	{
		return GetHooksResult(XMLTOOLS.ShowTree(xml));
  }
	
	/**
	 * Has the server process a transaction request and returning the result XML.
	 * 
	 * @param transactionRequest
	 * Contains a string containing the transaction request elements.
	 * 
	 * @return String containing the server's response.
	 */
	public synchronized String GetHooksResult(String transactionRequest)
	{
		boolean saveInterceptMessages = InterceptMessages;
		String result = null;
		if (Sock != null && Sock.IsOpen()) {
			ReturnString = true;
			// A fresh trigger is made before sending so the reply fires the one this call waits
			// on, not one left over from an earlier request.
			SendTrigger = new THREADSYNC(MC);
			if (transactionRequest == null) {
				transactionRequest = "";
			}
			if (transactionRequest.length() > 0) {
				DebugTrace("GetHooksResult. Sending:" + transactionRequest);
				// Frame is "A", a two-byte length, then the payload; the length counts the 3
				// header chars, so a 10-char request is sent with length 13.
				String request = "A" + PackInt(transactionRequest.length() + 3) + transactionRequest;
				// Forced off while a request is outstanding so ProcessRcvdData hands the reply to
				// SendTrigger instead of the queue; restored below.
				InterceptMessages = false;
				SendMessage(request);
			}
			DebugTrace("GetHooksResult. Waiting for response...");
			// Only reached with intercept still on when the request was empty, so the call just
			// reads the next queued message.
			if (InterceptMessages) {
				result = GetInterceptedMessage();
			}
			else {
				result = (String)SendTrigger.WaitForData(TimeoutSecs * 1000);
				if (result == null) {
					result = "Err:timeout";
					DebugTrace("Result:" + result);
				}
			}
		}
		else {
			result = "Err:Socket not open";
			DebugTrace("Result:" + result);
		}
		InterceptMessages = saveInterceptMessages;

		return result;
	}

	public int GetProtocolVersion()
	{
		return ProtocolVersion;
	}

	public String GetSessionID()
	{
		return SessionID;
	}

	public boolean isInterceptedMessage()
	{
		if (InterceptedMessages == null) {
			return false;
		}
		else {
			return !InterceptedMessages.isEmpty();
		}
	}

	/**
	 * Returns true if the socket is opened and working
	 *
	 * @return True if the socket is opened and working
	 */
	public boolean isOpen()
	{
		// Open only while the socket reports state 1; a null socket counts as closed.
		if (Sock != null && Sock.GetState() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Notification of lost connection
	 */
	@Override
	public void LostConnection()
	{
		TraceCall(DbgID + " LostConnection");
		Sock = null;
		// Wakes any GetHooksResult blocked in WaitForData so it does not sit out the full timeout.
		SendTrigger.Trigger();
		// Each listener is guarded so one that throws does not stop the others being told.
		try {
			if (ConnectionListener != null) {
				ConnectionListener.LostConnection();
			}
		}
		catch(RuntimeException e) {
			TraceError("Exception encountered:", e);
		}
		for(Iterator iterator = HooksMessageListeners.iterator(); iterator.hasNext(); ) {
			try {
				MSGRCVRI listener = (MSGRCVRI)iterator.next();
				listener.LostConnection();
			}
			catch(RuntimeException e) {
				TraceError("Exception encountered:", e);
			}
		}
	}

	public String GetInterceptedMessage()
	{
		if (!InterceptMessages) {
			SaveError(-205);	// Api was not set in Intercept mode
			return "";
		}
		final int waitInc = 100;
		String msg = "";
		int err = -102;	// timeout
		int timeoutMS = TimeoutSecs * 1000;

		// Polls every 100 ms; with the default 60 s timeout that is at most 600 checks.
		for(int ms = 0; ms < timeoutMS; ms += waitInc) {
			if (isInterceptedMessage()) {
				msg = ExtractInterceptedMessage();
				err = NoErr;
				break;
			}
			// Returns at once if the socket is gone rather than waiting out the timeout.
			if (Sock == null || (Sock != null && !Sock.IsOpen())) {
				SaveError(-114);	// lost connection
				return "Err:Connection Lost";
			}
			BASUTIL.SleepFor(waitInc);
		}
		if (err == -102) {
			DebugTrace("getInterceptedMessage Result:Err:timeout");
			return "Err:timeout";
		}

		SaveError(err);
		DebugTrace("getInterceptedMessage. msg len:" + msg.length());
		if (msg.length() > 40) {
			DebugTrace("<< " + msg.substring(0, 40));
		}
		else {
			DebugTrace("<< " + msg);
		}
		return msg;
	}

	private String PackInt(long num)
	{
		// Packs the low 16 bits big-endian as two chars, high byte first: 300 gives 0x01, 0x2C.
		// Values above 65535 keep only their low 16 bits.
		StringBuffer buf = new StringBuffer(2);	// Length is 2 bytes

		for(int i = 1; i >= 0; i--) {
			buf.append((char)(0xFF & (num >>> (8 * i))));
		}
		return buf.toString();
	}

	/**
	 * Send a Talon Hooks Hello and parse the response.
	 *
	 * @param requestProtocolVersion specify 0 to use the default value or specify a value to request a particular protocol version.
	 * @param sessionID specify an empty or null value to pass an empty ID or a valid ID to request that sessionID
	 *
	 * @return returns a RESULTOBJ containing these named properties:
	 *
	 *         TalonHooksHelloProtocolVersion (SUCCESS property)
	 *         TalonHooksHelloSessionID (SUCCESS property)
	 *
	 */
	public RESULTOBJ PerformHello(int requestProtocolVersion, String sessionID)
	{
		TraceCall("SendHello: Requested protocol (" + requestProtocolVersion + ") Session ID: ( " + sessionID + " )");
		RESULTOBJ rslt = new RESULTOBJ(this);

		XMLELEMENT hello = new XMLELEMENT("Hello", MC);
		if (requestProtocolVersion > 0) {
			hello.SetAttrInt("RequestedProtocolVersion", requestProtocolVersion);
		}
		if (IsStringSet(sessionID)) {
			hello.SetAttrStr("SessionID", sessionID);
		}
		// Cleared first so a rejected or unparsable reply leaves -1 and null, not values from an
		// earlier session.
		ProtocolVersion = -1;
		SessionID = null;
		String response = GetHooksResult(hello);
		XMLELEMENT xmlResponse = XMLBLDR.ParseProperty(response, MControl);
		if (xmlResponse != null) {
			if (xmlResponse.GetAttrBool("Success")) {
				ProtocolVersion = xmlResponse.GetAttrInt("ProtocolVersion");
				SessionID = xmlResponse.GetAttrStr("SessionID");
				rslt.SetSuccessFlag(true);
				rslt.SetProperty("TalonHooksHelloProtocolVersion", ProtocolVersion);
				rslt.SetProperty("TalonHooksHelloSessionID", SessionID);
			}
			else {
				rslt.AppendError("Hello was rejected");
			}
		}
		else {
			rslt.AppendError("Invalid response to Hello: " + response);
		}
		return rslt;
	}

	/*
	 * processes the packet when received
	 */
	/**
	 * Implementation of MSGRCVRI.processRcvdData
	 *
	 * @param int
	 *            nbytes Number of bytes received
	 * @param byte []
	 *            rawData The received data as bytes
	 *
	 */
	@Override
	public void ProcessRcvdData(int nbytes, byte [] rawData)
	{
		DebugTrace(DbgID + " ProcessRcvdData() Received " + nbytes + " of data.");
		if (ReturnString)
		{
			String result = CONVERT.BytesToStr(rawData, 0, nbytes);
			if (result.length() > 3) {
				// Drops the 3-char header that sender frames carry. Data of 3 chars or fewer is
				// passed on unchanged.
				result = result.substring(3);	// leave off the first 3 bytes
			}
			if (HooksMessageListeners.size() > 0) {
				byte [] listenerData = CONVERT.StrToBytes(result);
				for(Iterator iterator = HooksMessageListeners.iterator(); iterator.hasNext(); ) {
					try {
						MSGRCVRI listener = (MSGRCVRI)iterator.next();
						listener.ProcessRcvdData(listenerData.length, listenerData);
					}
					catch(RuntimeException e) {
						TraceError("Exception encountered:", e);
					}
				}
			}
			// When consuming is on, replies go only to the listeners, so a waiting GetHooksResult
			// gets nothing and ends with "Err:timeout".
			if (!ConsumeFiredMessages) {
				if (InterceptMessages) {
					AddInterceptedMessage(result);
				}
				else {
					SendTrigger.Trigger(result);
				}
			}
		}
	}

	public void RawSend(byte [] data, int len)
	{
		SOCK sock = Sock;
		if (sock != null && sock.IsOpen()) {
			DebugTrace("RawSend");
			sock.RawSend(data, len);
		}
	}

	public boolean RemoveHooksMessageListener(MSGRCVRI listener)
	{
		return HooksMessageListeners.remove(listener);
	}

	protected int SaveError(int err)
	{
		// Keeps the most recent nonzero code; NoErr never overwrites a stored error.
		if (err != LastErr && err != NoErr) {
			LastErr = err;
		}
		return err;
	}

	/**
	 * Send a Talon Hooks file request to the server.
	 *
	 * @param fileID the ID of the file to retrieve.
	 */
	public void SendFileRequest(String fileID)
	{
		final String fName = "SendFileRequest";

		TraceCall(fName + ": ( " + fileID + " )");

		XMLPROPERTY getFile = FormFileRequest(fileID);
		SendHooksRequest(getFile);
	}

	public void SendHooksRequest(XMLELEMENT transactionRequest)
	{
		SendHooksRequest(XMLTOOLS.ShowTree(transactionRequest));
	}

	public void SendHooksRequest(String transactionRequest)
	{
		// Does nothing when the socket is not open; unlike GetHooksResult it does not wait for a
		// reply.
		if (Sock != null && Sock.IsOpen()) {
			DebugTrace("sendTransactionRequest. Sending:" + transactionRequest);
			String request = "A" + PackInt(transactionRequest.length() + 3) + transactionRequest;
			SendMessage(request);
		}
	}

	private void SendMessage(String request)
	{
		SOCK sock = Sock;
		if (sock != null) {
			sock.RawSend(request);
		}
	}

	/**
	 * Set the listener that is notified when the connection is lost
	 *
	 * @param listener The listener to be notified when the connection is lost
	 */
	public void SetConnectionListener(LostConnectionI listener)
	{
		ConnectionListener = listener;
	}

	/**
	 * set to indicate that responses should be intercepted between requests
	 * (default is to ignore them)
	 */
	public void setInterceptMessages(boolean intercept)
	{
		DebugTrace("setInterceptMessages");
		if (intercept) {
			// Enabling makes a new queue, discarding any messages still queued; disabling keeps
			// the old queue.
			InterceptedMessages = new Vector();
		}
		InterceptMessages = intercept;
	}

	/**
	 * Set the maximum number of seconds to wait for a response after a request
	 * is sent
	 *
	 * @param timeoutsecs The new number of seconds for the timeout period
	 */
	public void setTimeoutSecs(int timeoutsecs)
	{
		TimeoutSecs = timeoutsecs;
	}

	/**
	 * Set whether to connect with SSL
	 *
	 * @param usessl true=connect with SSL; false=not SSL
	 */
	public void setUseSSL(boolean usessl)
	{
		UseSSL = usessl;
	}
}
