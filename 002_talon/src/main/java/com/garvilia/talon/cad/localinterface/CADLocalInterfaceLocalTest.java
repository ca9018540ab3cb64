package com.garvilia.talon.cad.localinterface;

import com.garvilia.mbridge.domain.mail.MBMAILHEADERI;
import com.garvilia.mbridge.domain.mail.MBMAILI;
import com.garvilia.mbridge.mail.MBMAILENVELOPE;
import com.garvilia.mbridge.mail.MBMAILRECIPIENT;
import com.garvilia.talon.cad.EvtAddressVerify;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtClearIncident;
import com.garvilia.talon.cad.EvtEmergency;
import com.garvilia.talon.cad.EvtError;
import com.garvilia.talon.cad.EvtIncidentInfo;
import com.garvilia.talon.cad.EvtLogoff;
import com.garvilia.talon.cad.EvtLogon;
import com.garvilia.talon.cad.EvtLogonResponse;
import com.garvilia.talon.cad.EvtNewIncident;
import com.garvilia.talon.cad.EvtNewTrafficStopIncident;
import com.garvilia.talon.cad.EvtReceipt;
import com.garvilia.talon.cad.EvtReportRequest;
import com.garvilia.talon.cad.EvtReportRequestChoiceList;
import com.garvilia.talon.cad.EvtReportResponse;
import com.garvilia.talon.cad.EvtReportResponseCallsLog;
import com.garvilia.talon.cad.EvtReportResponseChoiceList;
import com.garvilia.talon.cad.EvtReportResponseUnitLog;
import com.garvilia.talon.cad.EvtResponse;
import com.garvilia.talon.cad.EvtStatusChange;
import com.garvilia.talon.cad.EvtUpdateIncident;
import com.garvilia.talon.cad.EvtUserAlert;
import com.garvilia.talon.server.CadUserSessionHandlerI;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CMDRESULT;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.CMDSHELLI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 Simple local interface for testing.
 <p>
 This is not really a host interface!  It is just a simple test or 
 example to test servers or local clients.
 */
public class CADLocalInterfaceLocalTest extends LOGOBJ implements CADLocalInterfaceI
{
    private CadUserSessionHandlerI CADServer;

    private STRINGCOLLECTION OnlineUserList;

    Random          Randy = new Random();

    private Toolbox Tools = new Toolbox();

    public CADLocalInterfaceLocalTest() {
        super("CADLOCALINTERFACELOCALTEST", new MCTRACE(false));
    }


    /**
     Called with incoming event from CAD.
     <p/>
     Simply forwards event to all users.
     Note that this type of processing would normally come from the CAD
     agency, process the event fully within the CAD, and return to the
     client with some type of custom response.
     */
    public EvtBaseEvent Emergency(EvtEmergency evt) {
        String fName = "Emergency";

        // Just for debugging: get all of the online users
        Set cadIDs = CADServer.GetCADIDs();

        // Prepare event for forwarding
        String originalSenderCADID = evt.CADUserID;
        String location = evt.Location;

        TraceCall("Emergency: Received emergency event:\n"
                + evt + "\n\nForwarding to (" + cadIDs.size() + ") CAD units.");

        // If no CAD users are online, nothing is sent, but the "forwarded" response is still
        // returned.
        for (Iterator iter = cadIDs.iterator(); iter.hasNext();) {
            String cadID = (String)iter.next();

            // The same event object is reused for every recipient, and only its IDs are rewritten.
            // After the loop, evt.CADUserID holds the last recipient, not the sender.
            evt.CADUserID = cadID;
            evt.MBUserID = null;

            if (IsDebugging()) {
                DebugTrace("Forwarding emergecny event to CAD user ( " + cadID + " )");
            }

            CADServer.SendCADEventToUser(evt);
        }

        return new EvtResponse("Emergency event was forwarded", MC);
    }


    public void Init(CadUserSessionHandlerI server,
                     Object objCMDSHELL,
                     MCONTROL mc)
    {
        TraceCall("Init");

        // MC must be assigned before InitLogger and the STRINGCOLLECTION constructor, because both
        // use it.
        CADServer        = server;
        MC   = mc;
        InitLogger();

        OnlineUserList   = new STRINGCOLLECTION(MC);

        if (objCMDSHELL instanceof CMDSHELL) {
            new ShellProc((CMDSHELL)objCMDSHELL);
        }

        // Each Init call starts its own endless status thread, so calling Init twice doubles the
        // updates.
        if (MC.GetSys().GetParameter("CADLocalInterfaceTest_RunStatusUpdates", true)) {
                new ThreadJump()
                        .
                        StartStatusUpdates();
        }
    }


    public void Init(CadLocalInterfaceInitEvt evt) {
        TraceCall("Init");

        CADServer        = evt.getSessionHandler();
        MC   = evt.getmControl();
        InitLogger();

        OnlineUserList   = new STRINGCOLLECTION(MC);

        if (evt.getCmdShell() instanceof CMDSHELL) {
            new ShellProc(evt.getCmdShell());
        }

        if (MC.GetSys().GetParameter("CADLocalInterfaceTest_RunStatusUpdates", true)) {
                new ThreadJump()
                        .
                        StartStatusUpdates();
        }
    }

    /**
     Clears record of an incident, previously provided.
     */
    public EvtBaseEvent ClearIncident(EvtClearIncident evt) {
        EvtBaseEvent response = new EvtResponse("Incident ( " + evt.IncidentNumber + " ) cleared.", MC);

        return response;
    }


    /**
     User has logged off.
     */
    public EvtBaseEvent Logoff(EvtLogoff evt) {
        EvtBaseEvent response = null;

        TraceCall("Logoff: " + evt);

        String err = null;

        // A response is always returned: either a success, or an EvtError built from err.
        if (STRUTIL.IsStringSet(evt.CADUserID)) {
            if (OnlineUserList.Contains(evt.CADUserID)) {
                OnlineUserList.Remove(evt.CADUserID);
                response = new EvtResponse("User ( " + evt.CADUserID + " ) was successfully logged off.", MC);
            }

            else {
                err = "CAD ID ( " + evt.CADUserID + " ) was not found in the list of online users.\nDid this user try to log out more than once?\nIs the listing case-sensitive?";
            }
        }

        else {
            err = "Logoff event did not specifiy CAD ID.\nLook for error in this class: did you call AssociateCADIDWithMBID when this user logged on?\nLook for error CADSERVERHANDLER's ID-linking & Session management.";
        }

        if (err != null) {
            response = new EvtError(err, MC);
        }

        return response;
    }


    /**
     User is logging onto the CAD system.
     */
    public EvtLogonResponse Logon(EvtLogon evt) {
        Trace("Logon: " + evt);

        EvtLogonResponse response = null;

        // Any password equal to "err", in any case, forces a failed logon. Events already flagged
        // as errors and an unset UserCode also fail.
        if ((!evt.IsError()) &&
            STRUTIL.IsStringSet(evt.UserCode) &&
            (!"err".equalsIgnoreCase(evt.UserPassword)))
        {
            // The CAD ID is derived from the user code. For example, UserCode "42" gives "cad42".
            String cadID = "cad" + evt.UserCode;

            // Register user's online ID
            OnlineUserList.AddItem(cadID);

            // Make sure the server knows which CAD user is associated
            // with this ID.  The server will use this information to
            // route messages.
            // Any authentication must be done before this point.
            if (!CADServer.AssociateCADIDWithMBID(cadID, evt.MBUserID)) {
                // A failed association is only logged. The user stays in OnlineUserList and still
                // gets a successful logon response.
                TraceError("Warning: CAD handler did not associate given IDs.  See trace above.");
            }

            Trace("CAD User logged in ( " + cadID + " )");

            // Build response event
            response      = new EvtLogonResponse(true, MC);
            response.MessageText = "User ( " + evt.UserCode + " ) Logged in for Agency ( " + evt.Agency + " ) Unit: ( " + evt.Unit + " )";

            // Include unique cad id for this session.
            // This could be used in future communications if present in evt,
            // although we don't use it here.
            response.CADUserID = cadID;
        }

        else {
            Trace("Logon failed - returning 'false' to CAD client");

            response             = new EvtLogonResponse(false, MC);
            response.MessageText = "Invalid logon";
        }

        return response;
    }


    /**
     Acknowledges a request to create a new incident.
     */
    public EvtBaseEvent NewIncident(EvtNewIncident evt) {
        return new EvtResponse("Created incident ( XXXX ) in CAD.", MC);
    }


    /**
     Acknowledges a request to create a new traffic incident.
     */
    public EvtBaseEvent NewTrafficStopIncident(EvtNewTrafficStopIncident evt) {
        return new EvtResponse("Created traffic incident ( XXXX ) in CAD.", MC);
    }


    /**
     Allows CAD user to send some proprietary information to the server,
     which it may interpret as needed.  This information would come from
     the user automatically.

     @param functionCode This number specifies type of proprietary
            functionality to perform.
     @param dataObj may be any object needed.
     */
    public Object ProcessCustomData(int functionCode, Object dataObj) {
        String fName = "ProcessCustomData";

        Object[] mailItems = null;
        MBMAILI mail = null;
        MBMAILENVELOPE envelope = null;
        STRINGCOLLECTION errorMessages = null;
        String subject = null;
        String body = null;
        List recipients = null;
        MBMAILRECIPIENT recipient = null;

        switch (functionCode) {
            case 0:
                // Function code 0 expects an Object[] with the envelope at index 0 and a
                // STRINGCOLLECTION at index 1. Every function code returns null.
                mailItems      = (Object[])dataObj;
                envelope = (MBMAILENVELOPE)mailItems[0];
                errorMessages  = (STRINGCOLLECTION)mailItems[1];
                mail     = envelope.getMail();

                if (mail != null) {
                    subject = mail.getHeader().getSubject();
                    body = mail.getBody();

                    recipients = mail.getAllRecipients();
                    for (Iterator iter = recipients.iterator(); iter.hasNext();) {
                        recipient = (MBMAILRECIPIENT)iter.next();
                        // Only the first "$LPDDispatch" recipient is used. The match is
                        // case-sensitive.
                        if ("$LPDDispatch".equals(recipient.Code)) {
                            STRUTIL.CommaListToArray(recipient.OtherData);

                            break;
                        }
                    }
                }

                else {
                    TraceError("ProcessCustomData: Envelope was empty: " + envelope);
                }

            break;

            default:
                break;
        }

        return null;
    }



    public void ReceiptReceived(EvtReceipt evt) {
        DebugCall("ReceiptReceived: ( " + evt.ReceiptID + " )");
    }


    public EvtBaseEvent RequestReport(EvtReportRequest evt) {
        //  Example: we just log the request for now ..
        DebugCall("RequestReport: " + evt.ReportType);

        // Marks a unit status report so that it is not sent as multiple pages.
        boolean statusReport = false;
        EvtReportResponse response = new EvtReportResponse(MC);

        if (evt instanceof EvtReportRequestChoiceList) {
           /*
             User has returned the choice list that we sent.
             */
           Trace("Received a choice list selection");

            EvtReportRequestChoiceList request = (EvtReportRequestChoiceList) evt;
            EvtReportResponseChoiceList selection = request.GetEmbeddedChoiceList();

            List rows = selection.GetRows();

           // Only the first selected row is shown, so the returned selection must contain at least
           // one row.
           String text = "You selected:\n" + XMLTOOLS.ShowTree((XMLPROPERTY)rows.get(0));

            response.MessageText = text;
            response.Title       = "User list selection";
       }

      else if ("Unit Status".equalsIgnoreCase(evt.ReportType)) {
            Trace("Requested unit status report...\nFilter Agencies: ( " +
                evt.FilterAgencies + " ) Areas ( " + evt.FilterAreas + " )");

            statusReport = true;

            EvtReportResponseUnitLog rpt = new EvtReportResponseUnitLog(MC);

            // Just for now: return one unit log item per officer
            for (int i = 0; i < Tools.OfficerNames.length; i++) {
                Tools.CreateAndAddLPDUnitToStatusReport(rpt, i, false);
            }

            response = rpt;
        }

        else if ("Calls Log".equalsIgnoreCase(evt.ReportType)) {
            // Just for now: return a generated calls log
            response = Tools.CreateCallsLog();
        }

        else if ("ListChoiceTest".equals(evt.ReportType)) {
            DebugTrace("Received 'ListChoiceTest' report.");

            // The report response shall be used in a later request
            // (such as a response pick from a response list).
            // We use the XML layer to do this.

            // Custom1 means "we sent them the list already"
            if (STRUTIL.IsStringSet(evt.Custom1)) {
                DebugTrace("Request is a list -selection-");

                if (evt.EmbeddedXML != null) {
                    String text = "You should NOT have arrived here!!!  This is not the proper way to make a selection:\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!!\n" +
                        XMLTOOLS.ShowTree(evt.EmbeddedXML);

                    response.MessageText = text;
                }
            }

            else {
                //  Generate a list for this to return

                DebugTrace("Generating list to return");

                // The four columns must match the four values in each AddRow.
                EvtReportResponseChoiceList rpt = new EvtReportResponseChoiceList(MC);

                rpt.AddColumn("When");
                rpt.AddColumn("Officer");
                rpt.AddColumn("Incident Number");
                rpt.AddColumn("2");

                // These rows are fixed sample data.
                rpt.AddRow(new String[] {"03/08/07 10:42", "TIPSY RONALD", "ABC123", "MI"});
                rpt.AddRow(new String[] {"03/08/07 11:11", "STUART MCNULTY", "DDD444", "CA"});
                rpt.AddRow(new String[] {"03/08/07 13:07", "ROGER MCRIBB", "EEE555", "12"});
                rpt.AddRow(new String[] {"03/08/07 13:08", "TIPSY CUNINGHAM", "GHY123", "XY"});

                // Set any custom properties we need for later evaluation
                rpt.Custom1 = "SelectAnIncidentIndicator";

                response = rpt;

                if (IsDebugging()) {
                    DebugTrace("Formed List Choice:\n" +
                        XMLTOOLS.ShowTree(rpt.ReportXML));
                }
            }
        }

        else if ("MailTest".equals(evt.ReportType)) {
            // Prepare a mail item
            MBMAILENVELOPE envelope = new MBMAILENVELOPE(null, MC);

            MBMAILI mail = envelope.getMail(true);
            MBMAILHEADERI header = mail.getHeader();

            header.setSubject("Test mail from CAD");

            mail.setBody("This is a test\nmessage from CAD.\n" +
                BASUTIL.DisplayTime(14));

            // Address the mail to every online CAD user
            Set cadIDs = CADServer.GetCADIDs();

            for (Iterator iter = cadIDs.iterator(); iter.hasNext();) {
                String cadID = (String)iter.next();
                String mbID = CADServer.GetAssociatedMBIDFromCADID(cadID);

                // Just adding recipient directly for this test: can't reply
                mail.AddRecipient(false,  mbID, null, "U");
            }

            // The result only sets the message text. The mail is addressed to the MB IDs of all
            // online CAD users.
            boolean mailSent = CADServer.SendMail(envelope, "CustomMailboxID", null);

            response.Title       = "Send Mail Request";
            response.MessageText = "Mail was " + (mailSent ? "" : "NOT ") + "sent.";
       }

        else {
            String text = "This is the " + evt.ReportType + " report you asked for!\n" +
                "========================\n" +
                "Report data1 etc.\n" +
                "Testing/slashes/do/they/work?";

            response.MessageText = text;
            response.Title       = "Some report of type: " + evt.ReportType;
        }

        // The response MUST contain IDs that were in request!
        response.ReportType = evt.ReportType;
        response.MBUserID   = evt.MBUserID;
        response.CADUserID  = evt.CADUserID;
        
        // Test of multi-page responses
        if (evt.Debug_SendMorePages && (!statusReport)) {
            // The current response is returned at once. The three extra pages come later from a
            // separate thread, each built by running RequestReport again, so generated reports can
            // differ from page to page. Unit status reports never get extra pages.
            new ThreadJump().SendMultipleReportPages(evt, 3);
        }

        if (IsDebugging()) {
            
            DebugTrace(response != null ?
                "Returning report response" : "Report response was NULL");
        }

        return response;
    }


    public EvtStatusChange StatusChange(EvtStatusChange evt) {
        // Return the event as success for now
        evt.SuccessFlag = true;

        // Map the "available" codes to the full word
        if ("AV".equals(evt.StatusCode) || "AVAILABL".equals(evt.StatusCode)) {
            // Only the exact codes "AV" and "AVAILABL" are mapped, and the match is
            // case-sensitive. The same event object is returned with SuccessFlag set.
            evt.StatusCode = "Available";
        }

        return evt;
    }


    public EvtBaseEvent UpdateIncident(EvtUpdateIncident evt) {
        return new EvtResponse("Updated incident ( " + evt.IncidentNumber + " ) in CAD.", MC);
    }


    /**
     Verify the given address with the CAD host.

     @return An EvtResponse whose message text is always "true": every
             address is treated as valid.
     */
    public EvtBaseEvent VerifyAddress(EvtAddressVerify evt) {

        return new EvtResponse("true", MC);
    }


    private String RandomStatus(int priority) {
        // Priority 4 always maps to "AJ", and priority 3 always maps to "Available". Only
        // priorities 1 and 2 get a random code.
        if (priority == 4) {
            return "AJ";
        }

        boolean lowPriority = (priority == 3);
        String status = null;
        int i = Randy.nextInt();

        // i may be negative, so the remainder may be negative too
        switch (i % 4) {
            case 1:
                status = lowPriority ? "Available" : "EN";
            break;

            case 2:
                status = lowPriority ? "Available" : "OU";
            break;

            case 3:
                status = lowPriority ? "Available" : "DS";
            break;

            default:
                status = lowPriority ? "Available" : "AT";
            break;
        }

        return status;
    }


    private static final int CMD_DispatchIncident = 0;
    private static final int CMD_UserAlert = 1;


    private static final int THREAD_SendMultipleReportPages = 0;
    private static final int THREAD_StatusUpdateThread = 1;


    /**
     This just offers a shell-style CLI with some simple commands to
     test this local code.
     This is NOT a CAD server interface, but a simple CLIENT test.
    */
    private class ShellProc implements CMDSHELLI
    {
        private ShellProc(CMDSHELL parentShell) {
            // We're letting the parent know our commands
            CMDSHELL shell = parentShell.AddSubShell("CADLocalInterface", this, "cadloc");

            shell.AddCommand("DispatchIncident", CMD_DispatchIncident,
                "Dispatch new incident to server->user.  Args: CADUserID(req), IncidentNumber, etc (see docs/code)",
                "dispatch");

            shell.AddCommand("UserAlert", CMD_UserAlert,
                "Sena a message to the user.  Args: CADUserID(req), MessageText",
                "Alert");
        }


        private String CMD_DispatchIncident(INISECTN args) {
            return Tools.FireIncidentInfoToServer(args);
        }


        private String CMD_UserAlert(INISECTN args) {
            String result = "Err";

            EvtUserAlert evt = new EvtUserAlert(MC);
            Tools.LoadEvent(evt, args);

            if (!STRUTIL.IsStringSet(evt.CADUserID)) {
                // If no ID was given and no one is online, the alert is still sent with an unset
                // CADUserID.
                if (OnlineUserList.GetSize() > 0) {
                    // Use arbitrary ID (first in list)
                   String arbitraryCADID = OnlineUserList.ElementAt(0);
                    evt.CADUserID = arbitraryCADID;
                }
            }

            CADServer.SendCADEventToUser(evt);

            result = "Sent alert to user: " + evt.CADUserID;

            return result;
        }


        /**
         Main command processing entry for this custom shell.
         */
        public CMDRESULT ProcessCommand(String command,
                                        String  data,
                                        int     function,
                                        Object  tagData,
                                        CMDSHELL cmdShell)
        {
            String  output = null, err = null;

            // Prepare any parameters, in string form
            INISECTN args = cmdShell.GetArgsIni(data);

            // The function codes are the values registered with AddCommand. Any other code returns
            // an error result, not an exception.
            switch (function) {
                case CMD_DispatchIncident:
                    output = CMD_DispatchIncident(args);
                break;

                case CMD_UserAlert:
                    output = CMD_UserAlert(args);
                break;

                default:
                    err = "Unknown command ( " + command + " )";
                break;
            }

            return new CMDRESULT(output, err);
        }
    }


    private class ThreadJump implements THREADI {
        public void RunInThread(int whichThread, Object dataObj) {
            Object[] objs = null;

            // Unknown thread codes are ignored.
            switch (whichThread) {
                case THREAD_SendMultipleReportPages:
                    objs = (Object[])dataObj;

                    SendMultipleReportPagesImpl(
                        (EvtReportRequest)objs[0],
                        ((Integer)objs[1]).intValue());
                break;

                case THREAD_StatusUpdateThread:
                    DoStatusUpdates();
                break;
            }
        }


        private void DoStatusUpdates() {
          // We run this loop forever, sending a random status update
          // to every online CAD user every 20 seconds.  The server
          // services these calls by placing the status update events
          // on a queue.

            while (true) {
                // This loop never exits, so the thread started by each Init runs for the life of
                // the process.
                BASUTIL.SleepFor(20000);

                EvtReportResponseUnitLog evt = new EvtReportResponseUnitLog(MC);
                evt.IsUpdate   = true;
                evt.ReportType = "Test status update";

                Tools.CreateAndAddLPDUnitToStatusReport(evt, -1, true);

                // Just for debugging: get all of the online users
                // (note: this could be a huge number so we need to be
                // in a separate thread if we can wait for all this
                // activity)
                Set cadIDs = CADServer.GetCADIDs();

                if (IsDebugging()) {
                    DebugTrace("Sending status updates to (" + cadIDs.size() + ") CAD units");
                }

                for (Iterator iter = cadIDs.iterator(); iter.hasNext();) {
                    String cadID = (String)iter.next();

                    // As in Emergency, one event object is rewritten for each recipient. A new
                    // event is built only once per 20-second cycle.
                    evt.CADUserID = cadID;
                    evt.MBUserID  = null;

                    CADServer.SendCADEventToUser(evt);
                }
            }
        }


        public void SendMultipleReportPages(EvtReportRequest request,
                                             int               numberOfPages)
        {
            // The page count is boxed here and unboxed in RunInThread, in the order {request,
            // count}.
            THREAD.StartThread(this, THREAD_SendMultipleReportPages,
                new Object[] {request, new Integer(numberOfPages)},
                "SendMultipleReportPages", MC);
        }

 
       private void SendMultipleReportPagesImpl(EvtReportRequest request,
                                                int               numberOfPages)
        {
            Trace("Sending (" + numberOfPages + ") more pages of report.");

            // Clearing the flag before calling RequestReport again stops each extra page from
            // starting another page thread. The request object is shared with the original call,
            // so the caller's copy is cleared too.
            request.Debug_SendMorePages = false;

            for (int i = 0; i < numberOfPages; i++) {
                // Pages are spaced a little over one second apart and numbered from 1.
                BASUTIL.SleepFor(1001);

                EvtBaseEvent response = RequestReport(request);
                
                if (response instanceof EvtReportResponse) {
                    EvtReportResponse rpt = (EvtReportResponse)response;
                    
                    rpt.PageNumber = i + 1;
                    
                    Trace("Sending next page of report response...");
                    
                    CADServer.SendCADEventToUser((EvtReportResponse)response);
                }
            }
        }


        private void StartStatusUpdates() {
            THREAD.StartThread(this, THREAD_StatusUpdateThread, null,
                "Status update generator", MC);

            Trace("Status update generator thread has started.");
        }
    }
    
    
    /**
     This is just a place for misc. data, routines for this class.
     We're including this into a separate class to keep these elements
     separate from the primary part of the class, which processes
     various events.  The new elements can be used as needed.
     */
    private class Toolbox
    {
        /**
         * UnitLocations and UnitAddresses are indexed by the same locAddrIndx, so they must stay
         * parallel and the same length.
         */
        private String[] UnitLocations    = new String[] {"100 N MAIN RD",
                                                          "INGHAM CO JAIL",
                                                          "WILLOUGHBY/COLLEGE",
                                                          "300 ELM AVE",
                                                          "MT VERNON HOUSING"};
        private String[] UnitAddresses    = new String[] {"100 N MAIN RD",
                                                          "200 N OAK ST",
                                                          "100 N MAIN RD",
                                                          "300 ELM AVE",
                                                          "400 N PINE RD"};

        private String[] DispatchCodes    = new String[] {"BURG", "WARANT", "SPECAS"};

        private String[] UnitIDs          = new String[] {"I01", "I09", "I18",
            "I19", "L28", "L30", "L35", "L31", "L34", "L41"};

        private String[] Agencies          = new String[] {"SOUTH", "NORTH", "ICSO",
            "LTS", "MASON", "WILL", "LESLIE", "STKBR", "ICSO", "ICSO"};

        private String[] Precincts          = new String[] {"", "", "", "", "SOU",
            "SOU", "SOU", "NOR", "NOR", "NOR"};

        private String[] OfficerNames     = new String[] {"AALPHA", "BBRAVO", "CCHARLIE",
            "DDELTA", "EECHO", "FFOXTROT", "GGOLF", "HHOTEL", "IINDIA", "JJULIETT"};

        private String[] UnitNumbers      = new String[] {"5C2", "5K96", "5P18", "17F56",
            "T96", "1A2", "1A3", "1A4", "1A5", "1A8"};


        private void CreateAndAddLPDUnitToStatusReport(EvtReportResponseUnitLog rpt,
                                                       int                      officerNumber,
                                                       boolean                  isUpdate)
        {
            // Math.abs of a remainder lies in 0..3, so priority lies in 1..4. The two indexes
            // below lie in 0..length-1. Taking abs of the remainder, not of nextInt itself, keeps
            // Integer.MIN_VALUE from producing a negative value.
            int priority = Math.abs(Randy.nextInt() % 4) + 1;

            int locAddrIndx  = Math.abs(Randy.nextInt() % UnitLocations.length);
            int dispCodeIdx  = Math.abs(Randy.nextInt() % DispatchCodes.length);

            if (officerNumber == -1) {
                officerNumber = Math.abs(Randy.nextInt() % OfficerNames.length);
            }

            // One officerNumber indexes UnitIDs, OfficerNames, UnitNumbers, Agencies and
            // Precincts, so all five arrays must keep the same length (10). A value of -1 means
            // pick an officer at random.
            String unitID = UnitIDs[officerNumber];

            // This may be used for added info into mobile??
            String officer = OfficerNames[officerNumber];

            String unitNumber = UnitNumbers[officerNumber];

            String agency = Agencies[officerNumber];
            String precinct = Precincts[officerNumber];

            // Format some random-ish data to return
            String locationName = priority < 3 ? UnitLocations[locAddrIndx] : "";
            // Location, address and dispatch code are filled only for priorities 1 and 2. Priority
            // 3 blanks them again below, and priority 4 ("OOS") leaves them empty.
            String dispAddress = priority < 3 ? UnitAddresses[locAddrIndx] : "";
            String dispCode = priority < 3 ? DispatchCodes[dispCodeIdx] : "";

            // An even value gives this update its own "_b" item. An odd multiple of 3, such as 9
            // or -3, marks the whole report as a removal. IsRemove is set on rpt, not on the
            // single unit added here.
            int    specialMode = Randy.nextInt();

            // Create variations so updates have their own individual items
            if (isUpdate && ((specialMode % 2) == 0)) {
                unitID += "_b";
                officer += "_b";
                unitNumber += "_b";
            }
            else if (isUpdate && ((specialMode % 3) == 0)) {
                rpt.IsRemove = true;
            }

            String time;
            if (isUpdate) {
                time = BASUTIL.DisplayTime(6);
            }
            else {
                int now  = CONVERT.StrToInt(BASUTIL.DisplayTime(2), 24);
                // The hour lies in 0..now-1, or is 0 when now is 0. For example, if now is 15 the
                // hour is 0..14. Minutes
                // lie in 0..59, and both are zero-padded to two digits, as in "07:05".
                int hour = Math.abs(Randy.nextInt() % Math.max(now, 1));

                int min  = Math.abs(Randy.nextInt() % 60);

                time = BASUTIL.Pad(hour, 2, '0') + ":" + BASUTIL.Pad(min, 2, '0');
            }

            String priorityStr;
            if (priority == 1) {
                priorityStr = "High";
            }
            else if (priority == 2) {
                priorityStr = "Med";
            }
            else if (priority == 3) {
                priorityStr  = "Low";
                locationName = "";
                dispCode     = "";
            }
            else {
                priorityStr = "OOS";
            }

            // The first column combines number and label, such as "2 Med". The status comes from
            // RandomStatus, so it follows the same priority rules.
            XMLPROPERTY unitXML = rpt.AddUnit(priority + " " + priorityStr,
                                              agency, unitID, officer,
                                              time,
                                              RandomStatus(priority),
                                              "",
                                              "");

            unitXML.SetPropertyValue("UnitNumber",   unitNumber);
            unitXML.SetPropertyValue("LocationName", locationName);
            unitXML.SetPropertyValue("DispCode",     dispCode);
            unitXML.SetPropertyValue("DispAddress",  dispAddress);
            unitXML.SetPropertyValue("Precinct",     precinct);
        }


        private EvtReportResponseCallsLog CreateCallsLog() {
            String fName = "CreateCallsLog";
            TraceCall("CreateCallsLog");

            EvtReportResponseCallsLog rpt = new EvtReportResponseCallsLog(MC);
            rpt.ReportType = "Calls Log";

            for (int i = 0; i < 10; i++) {
                EvtIncidentInfo call = new EvtIncidentInfo(MC);

                // Each call picks its officer, priority and location at random, using the same
                // index rules as CreateAndAddLPDUnitToStatusReport.
                int officerNumber = Math.abs(Randy.nextInt() % OfficerNames.length);
                int priority = Math.abs(Randy.nextInt() % 4) + 1;

                int locAddrIndx  = Math.abs(Randy.nextInt() % UnitLocations.length);
                int dispCodeIdx  = Math.abs(Randy.nextInt() % DispatchCodes.length);

                String unitID = UnitIDs[officerNumber];

                // This may be used for added info into mobile??
                String officer = OfficerNames[officerNumber];

                String unitNumber = UnitNumbers[officerNumber];

                String agency = Agencies[officerNumber];
                String precinct = Precincts[officerNumber];

                // Format some random-ish data to return
                String locationName = priority < 3 ? UnitLocations[locAddrIndx] : "";
                String dispAddress  = priority < 3 ? UnitAddresses[locAddrIndx] : "";
                String dispCode     = priority < 3 ? DispatchCodes[dispCodeIdx] : "";
                String time         = BASUTIL.DisplayTime(6);

                String nums = "0123456789";

                call.Address            = locationName;
                call.ComplainantsAddress = locationName;
                call.ComplainantsName    = "Mr. Complainer";
                // The incident number has the form "NN-NNNNN", such as "07-31415".
                call.IncidentNumber     = STRUTIL.GenerateRandomString(2, nums) + "-" +
                    STRUTIL.GenerateRandomString(5, nums);
                // Of the ten generated calls, the first five are "Assigned" and the rest are
                // "Pending".
                call.IncidentStatus     = (i < 5) ? "Assigned" : "Pending";
                call.IncidentType       = "Traffic";
                call.Location           = "PORT HURON";
                call.PrimaryUnit        = unitID;
                call.Priority           = "" + priority;
                call.TimeCallReceived   = time;
                call.TimeALI            = time;
                call.TimeDispatched     = time;
                call.TimeReceived       = time;
                call.TimeShipped        = time;
                call.TimeTransmitted    = time;

                rpt.AddCall(call);
            }

            return rpt;
        }

        
        /**
         * Form an incident info event from the given INI file,
         * then fire that event on to the specified CAD user (if none
         * was in the given event, we send to the first user in our list
         * of cad users).
         *
         * If the args is empty, then a generic (test) incident will
         * be sent to user..
         */
        private String FireIncidentInfoToServer(INISECTN args) {
            EvtIncidentInfo evt = new EvtIncidentInfo(MC);

            LoadEvent(evt, args);

            // Target user may not have been provided...
            if (!STRUTIL.IsStringSet(evt.CADUserID)) {
                if (OnlineUserList.GetSize() > 0) {
                    // Use arbitrary ID (first in list)
                   String arbitraryCADID = OnlineUserList.ElementAt(0);
                    evt.CADUserID = arbitraryCADID;
                }
            }

            if (!STRUTIL.IsStringSet(evt.IncidentNumber)) {
                // Defaults fill only fields the INI args left unset. The number lies in 0..99999
                // with no padding, such as "4207".
                evt.IncidentNumber = "" + Math.abs(Randy.nextInt() % 100000);
            }

            if (!STRUTIL.IsStringSet(evt.IncidentType)) {
                evt.IncidentType = "FIGHT";
            }

            if (!STRUTIL.IsStringSet(evt.Address)) {
                evt.Address = "123 Main St";
            }

            if (!STRUTIL.IsStringSet(evt.Priority)) {
                evt.Priority = "2";
            }

            if (!STRUTIL.IsStringSet(evt.UnitsAssigned)) {
                evt.UnitsAssigned = "Car1";
            }

            // Comments, receipt ID and receipt request are always overwritten, even if given in
            // args.
            evt.Comments = "Some multiline\r\ncomments\r\nThis is line 3!";

            evt.ReceiptID        = "An Incident ID";
            evt.IncludeReceipt   = true;

            // Send incident to user, then update...

            CADServer.SendCADEventToUser(evt);

            // This flag is set on evt only after it has been sent.
            evt.IsUpdate         = true;

            // evt is captured by this anonymous class, so it must not be reassigned in this
            // method. The thread sends three updates, two seconds apart. Each is a fresh event
            // carrying only the IDs, the incident number and a comment numbered 0..2.
            THREADI updateSender = new THREADI() {
                public void RunInThread(int whichThread, Object ignoreObj) {
                    for (int i = 0; i < 3; i++) {
                        BASUTIL.SleepFor(2000);

                        EvtIncidentInfo myInc = new EvtIncidentInfo(MC);
                        myInc.IsUpdate      = true;
                        myInc.CADUserID     = evt.CADUserID;
                        myInc.MBUserID      = evt.MBUserID;
                        myInc.IncidentNumber = evt.IncidentNumber;

                        myInc.Comments = "+Updated comment #" + i;

                        CADServer.SendCADEventToUser(myInc);
                    }
                }
            };

            THREAD.StartThread(updateSender, "CAD Update sender", MC);

            return "Sent event to server: " + evt;
        }


        private void LoadEvent(EvtBaseEvent evt, INISECTN args) {
            // User wants to create something: the full description
            // of which comes from an ini file.  The name and value pairs
            // tell us the appropriate evt properties to set ...

            Map fieldMap = REFLECTOOLS.CreateFieldsTable(evt, false);

            String[] fields = args.GetKeys();
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i];

                // INI keys must match event field names exactly. Keys with no matching field are
                // skipped without an error. Values are converted according to the field's type.
                Field field = (Field)fieldMap.get(fieldName);

                if (field != null) {
                    String val = args.GetValue(fieldName);

                    BASUTIL.SetFieldAccordingToType(evt, field, val, MC);
                }
            }

            DebugTrace("Loaded event: " + evt);
        }
    }
}
