/*
 * Connects the Talon client to a CAD server through an MB client and turns CAD traffic into Talon
 * items, views and alerts. Outgoing events such as logon, status change and report request are
 * converted to XML, wrapped in a DATACODER and sent with SendRecv. The reply, and any unsolicited
 * message caught by the registered receiver, is decoded back into an event. Each received event
 * goes first to the registered CADEventHandlerI handlers and otherwise becomes a TDMiscInfo item,
 * with incident numbers mapped to item IDs so that later updates change the same item.
 * CachedValueMap carries the session values, written by logon, incidents and status changes and
 * read by report requests and the Officer Daily log. The constructor must run first, then StartUp
 * or SetMBClient before anything is sent, and SetWin before the view and toolbar methods are used.
 */
package com.garvilia.talon.cad;

import com.garvilia.ctcbridge.MBCLIENTI;
import com.garvilia.ctcbridge.SIMMSG;
import com.garvilia.officerdaily.OfficerDailyApp;
import com.garvilia.officerdaily.domain.DailyLogEvent;
import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.cad.client.EvtAddressVerifyHandler;
import com.garvilia.talon.cad.client.cfs.DlgCFSClientLogon;
import com.garvilia.talon.cad.client.plugin.TablePluginEvt;
import com.garvilia.talon.cad.client.plugin.TablePluginI;
import com.garvilia.talon.cad.ui.CADFormBuilder;
import com.garvilia.talon.cad.ui.CADFormHandler;
import com.garvilia.talon.cad.ui.TVCADCalls;
import com.garvilia.talon.cad.ui.TVCADIncidentList;
import com.garvilia.talon.cad.ui.TVCADReportList;
import com.garvilia.talon.cad.ui.TVCADUnitStatus;
import com.garvilia.talon.cfs.CFSMainWin;
import com.garvilia.talon.cfs.CFSResourceStatus;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.event.TEvent;
import com.garvilia.talon.event.TEventCase;
import com.garvilia.talon.event.TEventIDGenerated;
import com.garvilia.talon.event.TEventLoaded;
import com.garvilia.talon.event.TEventModified;
import com.garvilia.talon.event.TEventTalonReady;
import com.garvilia.talon.event.TalonEngineStatusA;
import com.garvilia.talon.event.TalonEngineStatusI;
import com.garvilia.talon.server.CADSERVERHANDLERLOCALTEST;
import com.garvilia.talon.sound.EventSoundHandler;
import com.garvilia.talon.structure.TSCase;
import com.garvilia.talon.structure.TSConditionalFolder;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.ui.BaseFormBuilder;
import com.garvilia.talon.ui.CountIndicatorPanelManager;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.FRMDetails;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TUIViewItemSet;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.talon.ui.TViewI;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.ui.TalonButton;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.COMMANDQUEUE;
import com.garvilia.util.COMMANDQUEUEOWNERI;
import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.CtcRuntime;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.TRACEFIL;
import com.garvilia.util.VECTOR;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.JBTNCONT;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.LAYEREDCONTMGR;
import com.garvilia.util.toolbar.TOOLBARSCRIPTMGR;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class CADClientHandler extends TBaseObj
{
/**
 * Base name of the TRACEFIL opened in the CAD directory with a ".log" extension; SetStatus writes
 * one "Sent" line per status command and StatusSetAtServer one "Recv" line per status reported by
 * the server.
 */
public static final String FILE_CAD_STATUS_LOG = "cadstatus";
/**
 * Keys into CachedValueMap. Logon writes Agency, Area, Unit and UserCode; a new incident writes
 * IncidentNumber, Location and Address; a server status change writes Status. FilterAgencies and
 * FilterAreas are read for Unit Status requests but are not written anywhere in this class.
 */
public static final String CachedValue_Address = "Address";
public static final String CachedValue_Agency = "UserAgency"; // note this differs! It is UserAgency not agency
public static final String CachedValue_Area = "Area";
public static final String CachedValue_FilterAgencies = "FilterAgencies";
public static final String CachedValue_FilterAreas = "FilterAreas";
public static final String CachedValue_IncidentNumber = "IncidentNumber";
public static final String CachedValue_Location = "Location";
public static final String CachedValue_Unit = "Unit";
public static final String CachedValue_UserCode = "UserCode";
public static final String CachedValue_Status = "Status";


/**
 * The inherited MC is narrowed to MCLANG for use throughout; HandleResponseFromServer casts the
 * same object to MCONTROL when it needs ShowStatus or Alert.
 */
private MCLANG MC = (MCLANG)super.MC;
/**
 * Runs logon retries, report requests, the status label clearer and receipt sends through
 * THREAD.StartThread, choosing the work by the THREAD_ function code passed with each start.
 */
private ThreadJumpHandler ThreadJump = new ThreadJumpHandler();
private TalonClientController ClientController;
/**
 * Counts logon events sent. SendCADEventToMB increments it for every EvtLogon, and a successful
 * logon response resets it to 0. Logon refuses to run once it reaches CADMaxLogonAttempts; with a
 * limit of 3, after three failed sends the fourth call only logs an error.
 */
private int LogOnAttempts = 0;

/**
 * Stays null until SetMBClient runs. SendCADMessageToMB calls SendRecv on it, so StartUp or
 * SetMBClient has to be called before any event is sent.
 */
private MBCLIENTI MBClient;
private CADEventConverter EventConverter;
/**
 * Registered on the MB client as an additional destination, so messages the server pushes without
 * a request reach ProcessRcvdData.
 */
private UnsolicitedMessageReceiver MessageReceiver;
private TDMiscInfo UnitStatusReport = null;

/**
 * Incident numbers in this set are dropped by CreateAndAddNewItemForEvent before any handling: no
 * item, sound, listener call or toolbar event follows for them. Nothing in this class removes
 * entries.
 */
private HashSet<String> CADCallsDeletedByUser = new HashSet<String>(); /* just incident numbers */
/**
 * Recreates the set if it has become null and ignores a null or empty number; adding a number
 * already present has no effect because the set keeps one copy.
 */
public void AddCADCallDeletedByUser(String deletedIncidentNum)
	{
	if (CADCallsDeletedByUser == null) CADCallsDeletedByUser = new HashSet<String>();
	if (!STRUTIL.IsStringSet(deletedIncidentNum)) return;
	Trace("AddCADCallDeletedByUser: Incident Number is " + deletedIncidentNum);
	CADCallsDeletedByUser.add(deletedIncidentNum);
	}

/**
 * Set through SetTIMSController; BuildCFSResourceStatusEvent calls it unconditionally, so the CFS
 * resource path needs it set first.
 */
private TIMSControllerI TIMSController = null;
private XMLPROPERTY UnitStatusXML;
private XMLPROPERTY UnitStatusUnitListXML;
/**
 * Taken from the Talon engine in the constructor. It supplies the nav button files, the local
 * settings file, the folder definitions, the table definitions and the directory of the status
 * log.
 */
private DIRCMDS CADDir;
private String CurrentStateMessageViewName;
/**
 * Parsed from cadlocalsettings.xml by InitCADLocalSettings; it stays null when the file is
 * missing, empty or cannot be parsed.
 */
private XMLPROPERTY LocalCADSettings;
/**
 * Time at which the status label last received non-blank text. The clearing thread sets it to -1
 * after blanking the label. Both sides touch it while holding this object's monitor:
 * SetStatusLabel is synchronized and the clearer synchronizes on CADClientHandler.this.
 */
private long StatusLabelLastSetMS;
private TRACEFIL StatusLog;

// This is a map of ( incidentNumber -> talonIDString )
private Map TalonIDsByIncidentNumberTable = new HashMap();

/**
 * Queue whose owner, CADInfoDisplayThread, shows each queued message string either as a dialog or
 * in the status label. DisplayMessageToUser is what adds items to it.
 */
private COMMANDQUEUE CADInfoDisplayer;
/**
 * True while a popped-up incident details frame is showing. The frame's close listener sets it
 * back to false, and while it is true DisplayMessageToUser drops messages instead of queueing
 * them.
 */
private boolean CADDetailsFrameOpen = false;

/**
 * Notified when an incident arrives and when logon succeeds.
 */
private CADEventCannon CADListeners = new CADEventCannon(MC);
public void AddCADListener(CADClientListenerI listener)
	{
	TraceCall("AddCADListener: " + listener);
	CADListeners.add(listener);
	}
public void RemoveCADListener(CADClientListenerI listener)
	{
	CADListeners.remove(listener);
	}

/**
 * Set to true on the first successful logon response; nothing in this class sets it back to false.
 */
private boolean LoggedOnToCAD = false;

// CAD event handlers
public void AddCADEventHandler(CADEventHandlerI eventHandler)
	{
	TraceCall("AddCADEventHandler: " + eventHandler);
	// Handlers are consulted in the order they were added. The constructor adds the unit status,
	// calls log and address verify handlers first, so those three always get the first chance at
	// each event.
	EventHandlers.add(eventHandler);
	}
public void RemoveCADEventHandler(CADEventHandlerI eventHandler)
	{
	EventHandlers.remove(eventHandler);
	}
/**
 * ProcessCADEventHandlers walks this list and stops at the first handler that returns true, so a
 * later handler never sees an event that an earlier handler accepted.
 */
private List EventHandlers = new ArrayList();

private UnitStatusCustomReportHandler UnitStatusHandler;
public UnitStatusCustomReportHandler GetUnitStatusHandler() { return UnitStatusHandler; }
public XMLPROPERTY GetUnitStatusUnitListXML() { return UnitStatusUnitListXML; }

private CallsLogCustomReportHandler CallsLogHandler;
public CallsLogCustomReportHandler GetCallsLogHandler() { return CallsLogHandler; }


private String CFSCurrentResource = "";
private boolean UsingCFS = false;
public String GetCFSCurrentResource() {return CFSCurrentResource;}
/**
 * Holds the latest known session values under the CachedValue_ keys. Null values are stored as
 * they are; for example, a status of "Available" puts null under IncidentNumber. A missing key
 * reads back as null.
 */
private Map CachedValueMap = new HashMap();
private JLabel LblStatus;
private TViewController ViewController;
private TalonButton BtnCADMessages;
private Collection DimWhenNotLoggedInCADComponents = new ArrayList();
/**
 * Set by SetWin; FireCADEventToToolbar reads its toolbar manager, so toolbar events need SetWin to
 * have run first.
 */
private FRMBaseTalonAppForm Win;
private CADFormHandler FormHandler;

// Custom class objects that are held here so they stay alive ('KeepAlive' attribute)
private List CADCustomClassObjectsKeepAliver = new ArrayList();


//*************************************************************************************************
//
// AddCADComponents
//
//*************************************************************************************************
public void AddCADComponents(LAYEREDCONTMGR layeredContMgr, JCONTAINER statusBar)
	{
	DebugCall("AddCADComponents");

	// Add one managed layer per possible view that will use the nav space.
	JCONTAINER leftSideNavLayeredContainer = layeredContMgr.GetLayeredContainer("Main Nav Layer");
	// One managed layer is added to the "Main Nav Layer" container for each CAD view that uses the
	// left navigation space. Each layer is then filled by a NavPanelHandler from the file named
	// under its INI key, or from the default file when the key is not set.
	JCONTAINER messagesPanelNav = layeredContMgr.AddManagedLayerJCONTAINER(leftSideNavLayeredContainer, "CAD Messages Layer [nav]", false);
	JCONTAINER reportsPanelNav = layeredContMgr.AddManagedLayerJCONTAINER(leftSideNavLayeredContainer, "CAD Reports Layer [nav]", false);
	JCONTAINER unitStatusPanelNav = layeredContMgr.AddManagedLayerJCONTAINER(leftSideNavLayeredContainer, "CAD Unit Status Layer [nav]", false);
	JCONTAINER cadCallsPanelNav = layeredContMgr.AddManagedLayerJCONTAINER(leftSideNavLayeredContainer, "CAD Calls Layer [nav]", false);
	new NavPanelHandler(messagesPanelNav, "CADNavPanelFileIncidents", "navbuttons_incident.xml");
	new NavPanelHandler(reportsPanelNav, "CADNavPanelFileReports", "navbuttons_report.xml");
	new NavPanelHandler(unitStatusPanelNav, "CADNavPanelFileUnitStatus", "navbuttons_unitstatus.xml");
	new NavPanelHandler(cadCallsPanelNav, "CADNavPanelFileCalls", "navbuttons_calls.xml");

	// Status label in the status bar:
	int numChars = MC.GetSys().GetParameter("CADStatusLabelWidthNumChars", 20);
	// The label is created holding a run of blank characters, which sets its starting width. With
	// the default of 20, the label starts as 20 spaces.
	String statusStretcher = STRUTIL.RepeatChar(' ', numChars);
	LblStatus = TUITools.CreateStatFld(statusBar, statusStretcher);

	// Start the thread that clears the status label after it has been shown for a while
	int autoClearStatusSeconds =  MC.GetSys().GetParameter("CADAutoClearStatusSecs", 10);
	// The clearer polls every 5 seconds and blanks text that is older than the limit. With the
	// default of 10 seconds, a message set just after a poll is cleared on the poll that follows
	// once more than 10 seconds have passed, so it stays visible for roughly 10 to 15 seconds. A
	// value of 0 or less starts no clearer, and text then stays until it is replaced.
	if (autoClearStatusSeconds > 0) ThreadJump.RunStatusClearingThread(autoClearStatusSeconds);
	}


//*************************************************************************************************
//
// NavPanelHandler
//
//*************************************************************************************************
protected class NavPanelHandler implements ActionListener
{
	/**
	 * Builds one navigation panel from an XML definition. Every Button element becomes a
	 * BtnContXML whose clicks come back to this handler, and every Label element becomes plain
	 * text. It relies on CADDir and ClientController, both of which the outer constructor sets.
	 */
	private NavPanelHandler(JCONTAINER cont, String iniFilenameKey, String defaultFilename)
		{
		// The filename is looked up under the INI key and falls back to the default name. When no
		// contents are found, AssertString reports the search directory.
		String contents = CADDir.ReadFileViaINI(iniFilenameKey, defaultFilename, CtcRuntime.getRuntime().getSysAccess());
		AssertString(contents, "Could not find nav panel definition file in ( " + CADDir.GetDirDescription() + " )");

		XMLBLDR parser = new XMLBLDR(MC);
		parser.SetGenerateProperties(true);
		// The result is cast to XMLPROPERTY, so the parser is first switched into
		// property-generating mode.
		XMLPROPERTY buttonDefFile = (XMLPROPERTY)parser.DoParse(contents);
		AssertReq(buttonDefFile, "Button Definition");

		// Stays at 16 points while the controller has no MB client yet; otherwise the user's
		// button font size setting is used.
		int btnFontSize = 16;
		if (ClientController.GetMBClient() != null) btnFontSize = ClientController.GetUserInfo().GetTalonSettings().GetButtonFontSize();
		else Trace("This will be an error until Morgan finishes the Talon startup reorder task.");
		// The size is applied to the container and its font is read back, so every button in the
		// panel gets that same font.
		TUITools.SetFontSize(cont, btnFontSize);
		Font btnFont = cont.getFont();

		Enumeration defElements = buttonDefFile.GetSubElements();
		while (defElements.hasMoreElements())
			{
			// Get element
			XMLPROPERTY defElement = (XMLPROPERTY) defElements.nextElement();
			String localName = defElement.GetLocalName();

			// The default of -1 means no break before the element. A value of 0 or more starts a
			// new line with that many pixels of gap first; for example, 10 adds a 10-pixel gap.
			int preceedingPixels = defElement.GetParameter("PreceedingNextLinePixels", -1);
			if (preceedingPixels >= 0) cont.NextLine(preceedingPixels);

			// Check which kind of object to create
			if (X_Button.equals(localName))
				{
				// The label text may hold several lines, which AddJBtnCont splits into separate
				// labels inside the button.
				JBTNCONT btn  = AddJBtnCont(defElement, cont, defElement.GetAttrStr("Label"), btnFont);
				btn.addActionListener(this);
				TUITools.SetFontSize(btn, btnFontSize);
				}
			else if (X_Label.equals(localName))
				{
				String labelText = defElement.GetAttrStr("Label");
				cont.AddLabel(labelText);
				}

			// JContNextLine defaults to true, so each element sits on its own line unless its
			// definition sets the parameter to false.
			if (defElement.GetParameter("JContNextLine", true)) cont.NextLine();
			}
		}

	/**
	 * Reads the Form, Report, LEForm and Script entries from the clicked button's definition.
	 * Every entry that is present is acted on, in the order form, report, LE form, script, so one
	 * button can do several things. A click from any other source only logs an error, and every
	 * value stays null, so nothing else happens.
	 */
	public void actionPerformed(ActionEvent e)
		{
		Object src = e.getSource();
		String formStr = null;
		String reportStr = null;
		String leFormStr = null;
		String script = null;
		String label = null;
		if (src instanceof BtnContXML)
			{
			BtnContXML btn = (BtnContXML)src;
			label = btn.Def.GetAttrStr("Label");
			formStr = btn.Def.GetAttrStr("Form");
			reportStr = btn.Def.GetAttrStr("Report");
			leFormStr = btn.Def.GetAttrStr("LEForm");
			// The script is read as a property value rather than an attribute, so it comes from
			// the element's content and can run over several lines.
			script = btn.Def.GetPropertyValue("Script");
			}
		else
			{
			TraceError("Unknown button type: " + src);
			}

		if (formStr != null) FormHandler.ShowForm(formStr, null);
		// RequestReport performs a send-and-receive round trip and then handles the response, so
		// it is started through ThreadJump instead of running inside the listener.
		if (reportStr != null) ThreadJump.RunRequestReportInThread(reportStr);
		if (leFormStr != null)
			{
			if (IsDebugging()) DebugTrace("Showing LE Form: ( " + leFormStr + " )");
			ClientController.GetEnvManager().ShowForm(leFormStr);
			}
		if (IsStringSet(script))
			{
			MC.Trace("CADClientHandler.actionPerformed.  label:" + label + " script:\n" + script);
			SCRIPTEXEC ScriptExec = ClientController.GetWin().GetUIScriptEngine();
			CADClientHandler cadHandler = ClientController.GetCADClient();
			// The script sees the bean "CAD" only when the controller returns a CAD client, and it
			// always sees "ClientController".
			if (cadHandler != null) ScriptExec.RegisterScriptBean("CAD", cadHandler);
			ScriptExec.RegisterScriptBean("ClientController", ClientController);
			ScriptExec.ExecuteJavaScript(script, "CAD Nav Button");
			}
		}
}

/**
 * Maps each THREAD_ function code to its work. Every public starter passes its code and a data
 * object, and RunInThread casts that object back to the type its case expects: an EvtBaseEvent, an
 * Integer or a report type String.
 */
private class ThreadJumpHandler implements THREADI
{
	public void LogonInThread() { THREAD.StartThread(this, THREAD_Logon, null, "Logon", MC); }
	public void RunStatusClearingThread(int autoClearStatusSeconds)
		{ THREAD.StartThread(this, THREAD_StatusClearer, new Integer(autoClearStatusSeconds), "CAD Status Label Clearer", MC);}
	public void RunRequestReportInThread(String reportStr)
		{ THREAD.StartThread(this, THREAD_RequestReport, reportStr, "CAD Request Report", MC); }
	public void SendCADEventToMBInThread(EvtBaseEvent evt)
		{ THREAD.StartThread(this, THREAD_SendEvtToMB, evt, "Send CAD Evt to MB", MC); }

	public void RunInThread(int function, Object data)
		{
		switch(function)
			{
			case THREAD_Logon:
				Logon();
				break;
			case THREAD_SendEvtToMB:
				SendCADEventToMB((EvtBaseEvent)data);
				break;
			case THREAD_StatusClearer:
				// Runs for the life of the thread. Every 5 seconds it takes the handler's monitor
				// and blanks the label once its text has been shown longer than the limit. For
				// example, with a limit of 10, text set 12 seconds ago gives dif = 12000, which is
				// greater than 10000, so the label is cleared.
				int autoClearStatusSeconds = (Integer)data;
				while(true)
					{
					BASUTIL.SleepFor(5000);
					synchronized (CADClientHandler.this)
					{
					// The check skips both the starting value 0 and the -1 left after a clear, so
					// a blank label is not cleared again on every poll.
					if (StatusLabelLastSetMS > 0)
						{
						long dif = BASUTIL.GetTimeDiff(StatusLabelLastSetMS);
						if (dif > autoClearStatusSeconds * 1000)
							{
							SetStatusLabel("");
							StatusLabelLastSetMS = -1;
							}
						}
					}
					}
				// the loop never ends, so no break here
			case THREAD_RequestReport:
				RequestReport((String)data);
				break;
			default:
				TraceError("Unknown function code: (" + function + ")");
			}
		}
}
/**
 * Function codes for ThreadJumpHandler; each must stay distinct because RunInThread selects its
 * case by this value.
 */
private static final int THREAD_Logon = 0;
private static final int THREAD_SendEvtToMB = 1;
private static final int THREAD_StatusClearer = 2;
private static final int THREAD_RequestReport = 3;

//*************************************************************************************************
//
// CADClientHandler
//
//*************************************************************************************************
public CADClientHandler(TalonClientController clientController, MCLANG mc)
	{
	super("CADClientHandler", mc);
	this.InitLogger();
	this.InitPackageLogger();
	ClientController = clientController;

	// The controller must be present because the engine, form handler, CAD directory and custom
	// report handlers are all reached through it.
	AssertReq(ClientController, "clientController");
	TalonEngine talonEngine = clientController.GetTalonEngine();

	AssertReq(talonEngine, "Talon Engine");

	// CADDir has to be set before InitCADLocalSettings and the TRACEFIL below, because both read
	// from the CAD directory.
	FormHandler = new CADFormHandler(ClientController);
	CADDir = talonEngine.GetCADDir();
	EventConverter = new CADEventConverter(MC);

	// On every case-opened event the engine listener creates any missing CAD folders and then
	// starts Logon.
	talonEngine.AddStatusListener(new EngineStatusListener());
	CurrentStateMessageViewName = TViewNames.MDC_MessageList;
	// Writes INI keys from the local settings file into the system parameters before anything
	// later reads them, and creates the configured custom classes.
	InitCADLocalSettings();
	// Queue that displays CAD messages to the user
	COMMANDQUEUEOWNERI proc = new CADInfoDisplayThread();
	CADInfoDisplayer = new COMMANDQUEUE(proc, "CAD Info Displayer", MC);
	// Status log opened in the CAD directory under FILE_CAD_STATUS_LOG; SetStatus and
	// StatusSetAtServer append tab-separated lines to it.
	StatusLog = new TRACEFIL(true, CADDir.GetDirPath(), FILE_CAD_STATUS_LOG, ".log", -1, false);

	// Constructed with this handler and the controller; this class keeps no reference to the
	// result.
	new CADCmdShell(this, ClientController);

	// Each report handler is kept in a field for its getter and also registered as an event
	// handler, which is how GetCachedReport later finds the report it stored.
	UnitStatusHandler = new UnitStatusCustomReportHandler(ClientController);
	AddCADEventHandler(UnitStatusHandler);

	CallsLogHandler = new CallsLogCustomReportHandler(ClientController);
	AddCADEventHandler(CallsLogHandler);

	AddCADEventHandler(new EvtAddressVerifyHandler(this, ClientController));

	Trace("CAD Client Handler initialized");
	}

/**
 * Called after a successful logon. It adds the "CAD Messages" indicator linked to the CAD incident
 * view and fills in its count straight away from the F_CAD_Incident folder when that folder
 * exists.
 */
private void AddIncidentIndicator()
	{
	if (IsDebugging()) DebugCall("AddIncidentIndicator");
	ClientController.GetWin().GetIndicatorPanel().AddIndicator("CAD Messages", "car.gif", TViewNames.CAD_Incidents);
	TSFolder folder = ClientController.GetTalonEngine().GetFolder("F_CAD_Incident");
	if (folder != null) UpdateCADFolderCount(folder);
	}

/**
 * Creates a BtnContXML that keeps its XML definition and adds one label per line of text, with a
 * 3-pixel negative gap between lines. It then adds the button to the container under either the
 * fixed default format or the format the definition sets.
 */
private BtnContXML AddJBtnCont(XMLPROPERTY def, JCONTAINER cont, String label, Font btnFont)
	{
	BtnContXML btn = new BtnContXML(def, null, MC);
	btn.setFont(btnFont);

	String[] lines = STRUTIL.Split(label, "\\n");
	for (int i = 0; i < lines.length; i++)
		{
		if (i > 0) btn.NextLine(-3); // small amt of padding between lines
		btn.AddLabel(lines[i]);
		}

	// Add button and control layout; the default format is used unless the definition sets one
	int format = 131088;
	int definedFormat = BaseFormBuilder.GetContainerFormat(def, MC);
	if (definedFormat != 0) format = definedFormat;
	// The format is set on the container just before the add, so it governs the placement of this
	// button.
	cont.Format(format);
	cont.Add(btn);
	return btn;
	}

/**
 * Keeps the XML definition that created the button, so actionPerformed can read the Form, Report,
 * LEForm and Script entries from it when the button is clicked.
 */
private class BtnContXML extends JBTNCONT
	{
	private XMLPROPERTY Def;
	public BtnContXML(XMLPROPERTY def, CONTAINERLAYOUTI listener, MCTRACE mc)
		{
		super(listener, mc);
		Def = def;
		}
	}

/**
 * Builds the unit status report from the TIMS CFS resource list instead of asking the MB server.
 * When the resource window updates its own display, the rows are rebuilt in the window as units
 * are read. The unit IDs and resource IDs of active units that are available for calls are passed
 * to TIMSController. The event is returned even when no RESULT block is found, in which case it
 * holds no units.
 */
private EvtReportResponseUnitLog BuildCFSResourceStatusEvent()
	{
	EvtReportResponseUnitLog evt = new EvtReportResponseUnitLog(MC);
	boolean includeInactive = UnitStatusHandler.CFSResourceWindow.IsIncludeInactive();
	boolean includeDetails = true;
	boolean updateDisplay = UnitStatusHandler.CFSResourceWindow.IsUpdateDisplay();
	MC.Trace("BuildCFSResourceStatusEvent includeInactive:" + includeInactive + " updateDisplay:" + updateDisplay);
	// Retrieve the CFS resources and parse the result.
	String content = TIMSController.RetrieveCFSResources(includeInactive, includeDetails);
	// The end index adds 9, the length of "</RESULT>", so the substring keeps the closing tag. For
	// example, with "<RESULT" at 10 and "</RESULT>" at 50, the substring runs from 10 to 59.
	int xmlStart = content.indexOf("<RESULT");
	int xmlEnd = content.indexOf("</RESULT>") + 9;
	if ((xmlStart > -1) && (xmlEnd > xmlStart))
		{
		String xmlContent = content.substring(xmlStart, xmlEnd);
		XMLELEMENT resultXML = TIMSController.GetMsgXML(xmlContent);
		if (resultXML != null)
			{
			// clear all of the old elements out of the table
			if (updateDisplay) UnitStatusHandler.CFSResourceWindow.ClearRows();
			// Build report content:
			int elementCount = resultXML.GetSubElementCount();

			VECTOR resourceVector = new VECTOR();
			for (int i = 0; i < elementCount; i++)
				{
				XMLELEMENT curElement = resultXML.GetSubElement(i);
				if (curElement != null)
					{
					// Only the unit ID and the incident number are trimmed; every other field is
					// used exactly as returned.
					String unitID = TIMSController.GetElementValue(curElement, "RESOURCENUMBER").trim();
					String description = TIMSController.GetElementValue(curElement, "DESCRIPTION");
					String agency =  TIMSController.GetElementValue(curElement, "AGENCY");
					boolean availableForCalls =  STRUTIL.StrToBool(TIMSController.GetElementValue(curElement, "AVAILABLEFORCALLSFLAG"));
					boolean showOnStatus =  STRUTIL.StrToBool(TIMSController.GetElementValue(curElement, "SHOWONSTATUSFLAG"));
					boolean active =  STRUTIL.StrToBool(TIMSController.GetElementValue(curElement, "ACTIVEFLAG"));
					String timerActive = TIMSController.GetElementValue(curElement, "TIMERACTIVEFLAG");
					String statusCode = TIMSController.GetElementValue(curElement, "STATUSCODE");
					String district = TIMSController.GetElementValue(curElement, "DISTRICT");
					String unitState = TIMSController.GetElementValue(curElement, "STATUSCODE");
					String statusDesc = TIMSController.GetElementValue(curElement, "STATUSCODEDESC");
					String statusGroup = TIMSController.GetElementValue(curElement, "STATUSCODEGROUP");
					String resourceID = TIMSController.GetElementValue(curElement, "ID");
					String incidentNumber = TIMSController.GetElementValue(curElement, "INCIDENTNUMBER").trim();
					String incidentType = TIMSController.GetElementValue(curElement, "INCIDENTTYPE");
					String priority = TIMSController.GetElementValue(curElement, "PRIORITY");
					String streetNumber = TIMSController.GetElementValue(curElement, "STREETNUMBER");
					String streetName = TIMSController.GetElementValue(curElement, "STREETNAME");
					String apartment = TIMSController.GetElementValue(curElement, "APARTMENT");
					String city = TIMSController.GetElementValue(curElement, "CITY");
					String state = TIMSController.GetElementValue(curElement, "STATECODE");
					String zip = TIMSController.GetElementValue(curElement, "POSTALCODE");
					String commonName = TIMSController.GetElementValue(curElement, "COMMONNAME");
					String primaryIncident = TIMSController.GetElementValue(curElement, "PRIMARYFLAG");
					String linkStatusDesc = TIMSController.GetElementValue(curElement, "LINKSTATUSCODEDESC");
					String linkStatusDate = TIMSController.GetElementValue(curElement, "LINKSTATUSDATE");
					String linkStatusTime = TIMSController.GetElementValue(curElement, "LINKSTATUSTIME");
					String linkComments = TIMSController.GetElementValue(curElement, "LINKCOMMENTS");
					String officer1LastName = TIMSController.GetElementValue(curElement, "OFFICER1LASTNAME");
					String officer1FirstName = TIMSController.GetElementValue(curElement, "OFFICER1FIRSTNAME");
					String officer1MiddleName = TIMSController.GetElementValue(curElement, "OFFICER1MIDDLENAME");
					String officer1ID = TIMSController.GetElementValue(curElement, "OFFICER1ID");
					String officer2LastName = TIMSController.GetElementValue(curElement, "OFFICER2LASTNAME");
					String officer2FirstName = TIMSController.GetElementValue(curElement, "OFFICER2FIRSTNAME");
					String officer2MiddleName = TIMSController.GetElementValue(curElement, "OFFICER2MIDDLENAME");
					String officer2ID = TIMSController.GetElementValue(curElement, "OFFICER2ID");
					String mbUserID = "";
					// The display name is the last name, followed by ",first" only when a first
					// name is present; for example, "Last" and "First" give "Last,First".
					StringBuffer name = new StringBuffer();
					name.append(officer1LastName);
					if (officer1FirstName.length() > 0) name.append("," + officer1FirstName);
					// Address parts are joined only when they are non-empty; for example, number
					// "12", street "Oak Rd", apartment "3" and city "Town" give "12 Oak Rd
					// 3,Town".
					StringBuffer address = new StringBuffer();
					address.append(streetNumber);
					if (streetName.length() > 0) address.append(" " + streetName);
					if (apartment.length() > 0) address.append(" " + apartment);
					if (city.length() > 0) address.append("," + city);
					// Precedence for the status text: the link status description replaces the
					// base one, an inactive unit is then forced to "Inactive", and an active unit
					// that is not available for calls is forced to "Not Available".
					if (linkStatusDesc.length() > 0) statusDesc = linkStatusDesc;
					if (!active) statusDesc = "Inactive";
					else
						if (!availableForCalls) statusDesc = "Not Available";

					// Units in an idle state, matched without regard to case, lose their incident
					// type, number and address, so no dispatch details are shown for them.
					if ((statusDesc.equalsIgnoreCase("Available")) || (statusDesc.equalsIgnoreCase("Cleared")) || (statusDesc.equalsIgnoreCase("Not Available")))
						{
						incidentType = "";
						incidentNumber = "";
						address = new StringBuffer();
						}
					// Should this unit be included in the report?
					boolean includeInResourceStatus = true;
					// When inactive units are excluded, a unit is dropped if it is not available
					// for calls, or if it is hidden from status and its group is "1" or "5". The
					// check below then adds back any unit that is unavailable but marked to show
					// on status. For example, unavailable with SHOWONSTATUSFLAG true is kept,
					// while available, hidden and in group "5" is dropped.
					if (includeInactive == false)
						{
						if ((availableForCalls == false) || ((showOnStatus == false) && (statusGroup.equals("1") || statusGroup.equals("5"))))
							{
							includeInResourceStatus = false;
							}
						}
					if ((includeInResourceStatus == false) && (availableForCalls == false) && (showOnStatus == true))
						{
						includeInResourceStatus = true;
						}
					MC.Trace("BuildCFSResourceStatusEvent. unitID:" + unitID + " includeInResourceStatus:" + includeInResourceStatus  + " updateDisplay:" + updateDisplay + " showOnStatus:" + showOnStatus + " statusGroup:" + statusGroup);
					if (includeInResourceStatus)
						{
						// Timer flag "Y" becomes "T", "E" stays "E", and any other value leaves
						// the timer blank.
						String timerState = "";
						if (timerActive.equalsIgnoreCase("Y")) timerState = "T";
						else
							if (timerActive.equalsIgnoreCase("E")) timerState = "E";

						XMLPROPERTY unitXML = evt.AddUnit(priority, agency, unitID, name.toString(), linkStatusTime, statusDesc, mbUserID, resourceID);
						unitXML.SetAttrBool("Show", availableForCalls);
						unitXML.SetPropertyValue("Precinct", district);
						unitXML.SetPropertyValue("DispCode", incidentType);
						unitXML.SetPropertyValue("cIncidentNumber", incidentNumber);
						unitXML.SetPropertyValue("DispAddress", address.toString());

						unitXML.SetPropertyValue("ResourceID", resourceID);
						unitXML.SetPropertyValue("Officer1ID", officer1ID);
						unitXML.SetPropertyValue("Officer2ID", officer2ID);
						unitXML.SetPropertyValue("cSpecialComment", linkComments);
						unitXML.SetPropertyValue("Timer", timerState);
						if (updateDisplay)
							{
							// After the row is updated, the unit's alert label is cleared unless
							// its timer is in the "E" state.
							UnitStatusHandler.CFSResourceWindow.UpdateRow(unitXML, false, false);
							if (timerState.equals("E") == false) UnitStatusHandler.CFSResourceWindow.ClearAlertLabel(unitID);
							}
						unitXML = null;
						}
					// Build the resource vector
					if (availableForCalls && active)
						{
						// Which units enter the TIMS resource list depends only on being active
						// and available for calls, not on whether they were included in the report
						// above.
						resourceVector.addElement(new XMLATTRIBUTE(unitID, resourceID));
						}
					curElement = null;
					}
				}
			// The array stays null when no unit qualified, and SetCFSResourceList receives null in
			// that case rather than an empty array.
			XMLATTRIBUTE[] resourceList = null;
			int size = resourceVector.size();
			if (size > 0)
				{
				resourceList = new XMLATTRIBUTE[size];
				for (int i = 0; i < size; i++)
					{
					resourceList[i] = (XMLATTRIBUTE)resourceVector.elementAt(i);
					}
				}
			resourceVector = null;
			TIMSController.SetCFSResourceList(resourceList);
			// Sorting happens once, after every row has been added.
			if (updateDisplay) UnitStatusHandler.CFSResourceWindow.SortTable();
			resultXML = null;
			}
		else
			{
			MC.Trace("resultXML is null");
			}
		}
	return evt;
	}

/**
 * Owner of the CADInfoDisplayer queue; each queued data object is a message string. When
 * CADDisplayDialogWhenStatusChanges is on, every message except "CAD Status: Unit Status Update
 * Complete" (matched without regard to case) opens an InfoDlg, and that one message is only
 * traced. When the setting is off, every non-empty message goes to the status label.
 */
private class CADInfoDisplayThread implements COMMANDQUEUEOWNERI
{
	public Object ExecuteCommand(int function, Object data, COMMANDQUEUE queue)
		{
		String msg = (String)data;
		if (STRUTIL.IsStringSet(msg))
			{
			boolean allowDialogDisplay = true;
			allowDialogDisplay &= !"CAD Status: Unit Status Update Complete".equalsIgnoreCase(msg);
			boolean displayDialog = MC.GetSys().GetParameter("CADDisplayDialogWhenStatusChanges", false);
			if (displayDialog)
				{
				if (allowDialogDisplay) new InfoDlg(ClientController.GetWin(), msg, MC);
				else
					{
					Trace("Suppressing display of alert for=\"" + msg + "\".");
					}
				}
			else SetStatusLabel(msg);
			}
		return null;
		}
	/**
	 * Timeouts need no handling for this queue.
	 */
	public void TimeoutExpired(int function, Object data, COMMANDQUEUE queue) { }
}

/**
 * A modal-style information dialog with the message and an OK button, both in the user's general
 * font size, shown through the parent form's DisplayWindow.
 */
private class InfoDlg extends JDIALOG
{
	public InfoDlg(FRMBaseTalonAppForm parent, String msg, MCTRACE mc)
		{
		super(parent, "Information", mc);
		JCONTAINER top = GetJTop();
		top.Format(4);
		JLABEL label = top.AddLabel(msg);
		Font lblFont = new Font("Sans Serif", 0, ClientController.GetUserInfo().GetTalonSettings().GetGeneralFontSize());
		label.setFont(lblFont);
		top.NextLine(15);
		top.Format(4);
		BtnOK = top.AddButton("OK");
		Font btnFont = lblFont;
		BtnOK.setFont(btnFont);
		parent.DisplayWindow(this);
		}
}

/**
 * Carries results out of HandleIncident: the existing item when the incident matched one, and
 * whether the item should be popped up.
 */
private class ItemResult
	{
	TDMiscInfo miscInfo = null;
	boolean popupDisplayForItem = false;
	}


/**
 * FrmIncidentDetails is cleared by the frame's close listener, so after a close this is a no-op.
 */
private void CloseIncidentDetailsIfOpen()
	{
	if (FrmIncidentDetails != null) FrmIncidentDetails.CloseWindow();
	}

/**
 * Dispatches a received event by type. Only incidents and reports fill in the origin, and a
 * non-blank origin is what leads to an item being created or popped up. Status changes and user
 * alerts are handled without creating an item, and a popup can only be requested by
 * HandleIncident.
 */
private void CreateAndAddNewItemForEvent(EvtBaseEvent evt)
	{
	String fName = "CreateAndAddNewItemForEvent";
	if (IsDebugging()) DebugCall("CreateAndAddNewItemForEvent: " + evt);

	StringBuffer origin = new StringBuffer();
	StringBuffer desc = new StringBuffer();
	ItemResult itemResult = null;
	TDMiscInfo miscInfo = null;
	boolean popupDisplayForItem = false;
	if (evt instanceof EvtIncidentInfo)
		{
		String incNum = ((EvtIncidentInfo)evt).IncidentNumber;
		// An incident the user deleted is skipped entirely, so itemResult stays null and the
		// origin stays empty.
		if (!IsCADCallDeletedByUser(incNum))
			{
			Trace("Incident #: "+ incNum +" was not deleted by a user.");
			itemResult = HandleIncident((EvtIncidentInfo)evt, origin);
			}
		}
	else if (evt instanceof EvtReportResponse)
		{
		HandleReport((EvtReportResponse)evt, origin, desc);
		}
	else if (evt instanceof EvtStatusChange)
		{
		HandleStatusChange((EvtStatusChange)evt);
		}
	else if (evt instanceof EvtUserAlert)
		{
		HandleUserAlert((EvtUserAlert)evt);
		}
	else
		{
		Trace("CreateAndAddNewItemForEvent: Unhandled event: " + evt);
		}

	String originStr = origin.toString();
	String descStr = desc.toString();

	Trace("CreateAndAddNewItemForEvent: itemResult null? " + (itemResult == null));
	if (itemResult != null)
		{
		miscInfo = itemResult.miscInfo;
		popupDisplayForItem = itemResult.popupDisplayForItem;
		}
	Trace("CreateAndAddNewItemForEvent: miscInfo null? " + (miscInfo == null));

	// Four incident cases are traced here. A new incident always gets the origin "CAD Incident"
	// and a new item, which is popped up when CADPopupIncidents is set. An update with
	// CADPopupIncidentChanges off leaves the origin empty, so nothing is created or shown. An
	// update with that setting on fills the origin while miscInfo already holds the existing item,
	// so that item is popped up instead of a new one being made.
	if (STRUTIL.IsStringSet(originStr, true))
		{
		if (miscInfo == null) miscInfo = CreateMiscInfoForEvent(evt, originStr, descStr);
		if (popupDisplayForItem)
			{
			PopupMiscInfo(miscInfo);
			}
		}
	}

/**
 * Creates an event class by its short name in the com.garvilia.talon.cad package through its
 * MCTRACE constructor; for example, "EvtLogon" becomes com.garvilia.talon.cad.EvtLogon.
 */
public EvtBaseEvent CreateEvent(String shortName)
	{
	EvtBaseEvent evt = (EvtBaseEvent)REFLECTOOLS.CreateObject(null, "com.garvilia.talon.cad." + shortName, new Class[]{MCTRACE.class}, new Object[]{MC}, MC);
	return evt;
	}

/**
 * Creates and records a new engine item whose contents are the event's XML and whose origin and
 * source are both set to the origin. The item is marked as not new. For an incident, its ID is
 * mapped from the incident number, so a second new item for the same number replaces the earlier
 * mapping.
 */
private TDMiscInfo CreateMiscInfoForEvent(EvtBaseEvent evt, String origin, String desc)
	{
	String fName = "CreateMiscInfoForEvent";
	if (IsDebugging()) DebugCall("CreateMiscInfoForEvent");

	TalonEngine engine = ClientController.GetTalonEngine();
	TDMiscInfo miscInfo = engine.CreateMiscInfoAndRecord(null, false);
	miscInfo.SetContentTypeXML();
	miscInfo.SetContents(EventConverter.ConvertEventToXMLString(evt));
	miscInfo.SetOrigin(origin);
	miscInfo.SetSource(origin);
	if (STRUTIL.IsStringSet(desc)) miscInfo.SetDescription(desc);
	miscInfo.SetNew(false);

	// Remember the Talon MiscInfo ID and the incident number.
	// So that when updates are received, the item can be updated:
	if (evt instanceof EvtIncidentInfo)
		{
		String incidentNumber = ((EvtIncidentInfo)evt).IncidentNumber;
		String talonID = miscInfo.GetID();
		if (STRUTIL.IsStringSet(incidentNumber)) TalonIDsByIncidentNumberTable.put(incidentNumber, talonID);
		else TraceError("CreateMiscInfoForEvent: Warning: The new CAD incident did not have its 'IncidentNumber' set.");
		}

	// Flush Talon events.
	Trace("CreateMiscInfoForEvent: before FlushEvents");
	// Engine events are flushed after the item and its mapping are in place, so listeners such as
	// the folder count update see the finished item.
	ClientController.FlushEvents();
	Trace("CreateMiscInfoForEvent: after FlushEvents");
	return miscInfo;
	}

/**
 * Decodes the DATACODER payload of an unsolicited message. A missing or unconvertible payload
 * becomes an EvtError instead of null, so the caller only has to test for EvtError.
 */
private EvtBaseEvent DecodeEventMessage(String responseStr)
	{
	EvtBaseEvent response;
	if (STRUTIL.IsStringSet(responseStr))
		{
		DATACODER coder = new DATACODER(responseStr, MC);
		String evtStr = coder.GetString();
		response = EventConverter.ConvertXMLToEvent(evtStr);
		if (response == null) response = new EvtError("Invalid response from server.  Could not convert to event:\n" + evtStr, MC);
		}
	else
		{
		response = new EvtError("No response from server", MC);
		}
	return response;
	}

private void DisplayMessageToUser(String msg)
	{
	// Messages are dropped rather than queued while a details frame is open.
	if (!CADDetailsFrameOpen) CADInfoDisplayer.AddItem(-1, msg);
	}

/**
 * Does nothing when the window has no toolbar manager; Win must have been set by SetWin.
 */
public void FireCADEventToToolbar(String id, Object data)
	{
	TOOLBARSCRIPTMGR toolBar = Win.GetToolBarManager();
	if (toolBar != null) toolBar.FireEvent(id, null);
	}

// null return indicates failure
private TDMiscInfo GetCachedReport(String reportType, CustomReportViewHandler reportHandler, boolean forceRequest)
	{
	// Returns the handler's stored report unless a fresh one is forced or none is stored yet.
	// Otherwise RequestReport runs synchronously, and its response reaches the handler through
	// HandleResponseFromServer, HandleCADEvent and ProcessCADEventHandlers, so the item is read
	// again afterwards. If the CFS window updates its own display, that route is skipped and the
	// re-read can still return null.
	String fName = "GetCachedReport";
	TDMiscInfo report = (TDMiscInfo)reportHandler.GetReportItem();
	if ((report != null) && (forceRequest == false))
		{
		if (IsDebugging()) DebugTrace(fName + ": Returning cached report ( " + reportType +" )");
		}
	else
		{
		if (IsDebugging()) DebugTrace(fName + ": Requesting ( " + reportType +" ) report from server...");
		RequestReport(reportType);
		report = (TDMiscInfo)reportHandler.GetReportItem();
		if (report == null) TraceError(fName + ": Warning - report ( " + reportType +" ) was not returned from server.");
		}
	return report;
	}

public DIRCMDS GetCADDir() { return CADDir; }
public MBCLIENTI GetMBClient() { return MBClient; }

/**
 * Reads the table definition named under the INI key, falling back to the default filename. It
 * asserts that the file was found and then embeds the user's font settings into the definition
 * text.
 */
public String GetCADTableDefinitionString(String iniTableFilename, String defaultTableFilename)
	{
	DIRCMDS cadDir = ClientController.GetTalonEngine().GetCADDir();
	String tableDefContents = cadDir.ReadFileViaINI(iniTableFilename, defaultTableFilename, CtcRuntime.getRuntime().getSysAccess());
	AssertString(tableDefContents, "Incident table definition file is not found in: ( " + cadDir.GetDirDescription() + " )");

	// Set custom font/font size in table definition
	tableDefContents = TUITools.EmbedFontInTableDef (tableDefContents, ClientController.GetUserInfo().GetTalonSettings(), MC);
	return tableDefContents;
	}

public XMLPROPERTY GetCADTableDefinitionXML(String iniTableFilename, String defaultTableFilename)
	{
	String tableDefContents = GetCADTableDefinitionString(iniTableFilename, defaultTableFilename);
	XMLPROPERTY tableDef = XMLBLDR.ParseProperty(tableDefContents, MC);
	if (IsDebugging()) DebugTrace("Loaded CAD table def:\n" + XMLTOOLS.ShowTree(tableDef));
	return tableDef;
	}


/**
 * Returns null for a key that was never set or was set to null.
 */
public String GetCachedValue(String key)
	{
	return (String)CachedValueMap.get(key);
	}

public TDMiscInfo GetCallsReport(boolean forceRequest)
	{
	return GetCachedReport("Calls Log", CallsLogHandler, forceRequest);
	}

public XMLPROPERTY GetLocalCADSettings() { return LocalCADSettings; }

/**
 * Each call creates a new receiver and adds it as a destination on the given client; the client is
 * asserted non-null before use.
 */
public void SetMBClient(MBCLIENTI mbClient)
	{
	AssertReq(mbClient, "mbClient");
	MBClient = mbClient;
	MessageReceiver = new UnsolicitedMessageReceiver();
	mbClient.AddAdditionalDest(MessageReceiver); // wait for CAD incoming commands
	}

public TDMiscInfo GetUnitStatusReport(boolean forceRequest)
	{
	return GetCachedReport("Unit Status", UnitStatusHandler, forceRequest);
	}

/**
 * Event handlers have first claim on an event. Otherwise a unit log report is dropped, an
 * emergency opens the emergency display, and anything else goes to CreateAndAddNewItemForEvent.
 */
void HandleCADEvent(EvtBaseEvent evt)
	{
	// Process event handlers:
	String fName = "HandleCADEvent";
	if (IsDebugging()) DebugCall("HandleCADEvent");

	boolean processedByCADEventHandler = ProcessCADEventHandlers(evt);
	if (processedByCADEventHandler) DebugTrace("Event was handled by an event handler.");
	else
		if (evt instanceof EvtReportResponseUnitLog)
			{
			// Unit status responses do not get an item of their own
			}
		else
			if (evt instanceof EvtEmergency)
				{
				HandleEmergencyEvent((EvtEmergency)evt);
				}
			else
				{
				CreateAndAddNewItemForEvent(evt);
				}

	if (IsDebugging()) DebugExit("HandleCADEvent");
	}

/**
 * Runs on a started thread: it closes any open incident details, waits 30 ms, then shows the
 * emergency dialog.
 */
private void HandleEmergencyEvent(final EvtEmergency evt)
	{
	String fName = "HandleEmergencyEvent";
	TraceCall(fName);

	THREADI threadRunner = new THREADI()
		{
		public void RunInThread(int function, Object data)
			{
			CloseIncidentDetailsIfOpen();
			BASUTIL.SleepFor(30);
			DlgDisplayEmergency.DisplayEmergency(evt, ClientController);
			}
		};
	THREAD.StartThread(threadRunner, fName, MC);
	}

/**
 * Fires the toolbar event and notifies listeners for every incident that reaches it, then tries to
 * apply the incident as an update. Only a new incident refreshes the cached incident number,
 * location and address. The sound is chosen from the incident's IsUpdate flag, not from whether an
 * existing item was found.
 */
private ItemResult HandleIncident(EvtIncidentInfo incident, StringBuffer origin)
	{
	String fName = "HandleIncident";
	if (IsDebugging()) DebugCall("HandleIncident");

	ItemResult itemResult = new ItemResult();
	boolean popupDisplayForItem = ClientController.GetUserInfo().GetTalonSettings().GetParameter("CADPopupIncidents", false);
	boolean popupForChanges = ClientController.GetUserInfo().GetTalonSettings().GetParameter("CADPopupIncidentChanges", false);

	itemResult.popupDisplayForItem = popupDisplayForItem;

	Trace("HandleIncident: Incident received:" + incident);
	// Alert the Talon Toolbar
	FireCADEventToToolbar("CAD Incident Received", null);

	// Alert any listeners
	CADListeners.FireCADIncidentReceived(incident);

	// First see if the incident is an update to an existing incident, in which case modify the existing one
	// instead of creating a new one:
	boolean existingIncidentUpdated = HandleIncidentIfItIsUpdate(incident, itemResult);

	Trace("HandleIncident: miscInfo null? " + (itemResult.miscInfo == null));
	if (!existingIncidentUpdated)
		{
		// Display the incident record
		Trace("HandleIncident: Will create a new Info item for the received incident");
		// When popups for changes are on, the origin is appended further down for both new and
		// updated incidents instead, so it is never added twice.
		if (popupForChanges == false) origin.append("CAD Incident");
		// These cached values become the defaults for later report requests and Officer Daily
		// entries, so they always describe the most recent new incident.
		SetCachedValue(CachedValue_IncidentNumber, incident.IncidentNumber);
		SetCachedValue(CachedValue_Location, incident.Location);
		SetCachedValue(CachedValue_Address, incident.Address);
		}
	else
		{
		Trace("HandleIncident: Incident updated.");
		}

	if (popupForChanges) origin.append("CAD Incident");

	// Play ding:
	String soundEventID = incident.IsUpdate ? "CAD Incident Updated" : "CAD Incident Received";
	ClientController.GetSoundHandler().PlayEventSound(soundEventID);

	Trace("HandleIncident: popupDisplayForItem:" + popupDisplayForItem);

	return itemResult;
	}

/**
 * If the incident is an 'update', then save the updated fields into the previously stored record.
 *
 * @param incident Incident received
 * @param itemResult Receives the existing item when one was updated
 * @return True if the incident was indeed an update and was handled, false if the event was not an update.
 */
private boolean HandleIncidentIfItIsUpdate(EvtIncidentInfo incident, ItemResult itemResult)
	{
	String fName = "HandleIncidentIfItIsUpdate";
	boolean existingIncidentUpdated = false;
	String incidentNumber = incident.IncidentNumber;

	// Default empty string to cause 'is not update' behavior
	String existingItemID = "";
	// Without an incident number the ID stays "", which counts as not set; with a number that has
	// no mapping the lookup returns null.
	if (STRUTIL.IsStringSet(incidentNumber)) existingItemID = (String)TalonIDsByIncidentNumberTable.get(incidentNumber);

	Trace("HandleIncidentIfItIsUpdate: IsUpdate:"+incident.IsUpdate);
	// An incident is treated as an update when it is flagged as one or when its number already
	// maps to an item. So a repeated incident number that is not flagged as an update still
	// changes the existing item.
	if (!incident.IsUpdate && !STRUTIL.IsStringSet(existingItemID))
		{
		Trace("HandleIncidentIfItIsUpdate: Evt is not an update.");
		}
	else
		{
		if (STRUTIL.IsStringSet(incidentNumber))
			{
			Trace("HandleIncidentIfItIsUpdate: incidentNumber:" + incidentNumber);
			Trace("HandleIncidentIfItIsUpdate: TalonIDsByIncidentNumberTable size:" + TalonIDsByIncidentNumberTable.size());
			if (existingItemID != null)
				{
				TDMiscInfo existingItem = ClientController.GetTalonEngine().GetMiscInfo(existingItemID);
				if (existingItem != null)
					{
					// By default assume that the existing info item should be marked as 'unread'.
					// This could be because the user probably has not seen the updated info yet.
					// However if the user is currently viewing the incident, then we will leave the
					// item marked as 'read'.
					boolean unreadFlag = true;
					// The item stays read only when the incident list is the current view and its
					// first selected row is tagged with this item's ID; in every other case the
					// update marks it unread.
					if (IsIncidentViewActive())
						{
						TViewI theView = ClientController.GetViewController().GetCurrentView();
						JSIMPLETABLE theCurTable = ((TVCADIncidentList)theView).GetCurrentTable();
						if ((theCurTable != null) && (theCurTable.getSelectedRowCount() > 0))
							{
							Object[] rowTags = theCurTable.GetSelectedRowTags();
							if (rowTags != null)
								{
								if (existingItemID.equals((String)rowTags[0])) unreadFlag = false;
								}
							}
						}
					existingItem.SetUnread(unreadFlag);
					Trace("HandleIncidentIfItIsUpdate: existingItemID:" + existingItemID + " existingItem:" + existingItem);
					// itemResult receives the existing item even when the update step returns
					// false, so the caller pops up that item instead of creating a second one.
					existingIncidentUpdated = UpdateExistingIncidentRecord(incident, existingItem);
					itemResult.miscInfo = existingItem;
					}
				else
					{
					Trace("HandleIncidentIfItIsUpdate: Existing item not found: ( " + existingItemID + " ) for incident ( " + incidentNumber + " ).  Has it been deleted?");
					}
				}
			else
				{
				Trace("HandleIncidentIfItIsUpdate: Update received, but the associated TalonID was not found.");
				}
			}
		else
			{
			TraceError("HandleIncidentIfItIsUpdate: 'IncidentNumber' not set in the received incident: " + incident);
			}
		}
	return existingIncidentUpdated;
	}

/**
 * The origin becomes "CAD Report". The description is the report's title, or its type when there
 * is no title, or the word "Report" when neither is set.
 */
private void HandleReport(EvtReportResponse reportEvt, StringBuffer origin, StringBuffer desc)
	{
	Trace("Report received: " + reportEvt);
	if (origin != null) origin.append("CAD Report");
	if (STRUTIL.IsStringSet(reportEvt.Title)) desc.append(reportEvt.Title);
	else desc.append(STRUTIL.IsStringSet(reportEvt.ReportType) ? reportEvt.ReportType : "Report");
	if (reportEvt instanceof EvtReportResponseChoiceList)
		{
		if (IsDebugging())
			{
			DebugTrace("Report is a 'choice list'");
			}
		}
	}

/**
 * Returns false only for an EvtError. The logon branch has to stay above the general EvtResponse
 * branch because it casts the same object to EvtResponse, so the general branch would otherwise
 * take logon replies.
 */
public boolean HandleResponseFromServer(EvtBaseEvent messageFromServer)
	{
	boolean ok = true;
	String fName = "HandleResponseFromServer";
	if (IsDebugging()) DebugCall("HandleResponseFromServer");

	if (messageFromServer instanceof EvtError)
		{
		TraceError("CAD Error: " + ((EvtError)messageFromServer).ErrorMessage);
		ok = false;
		}
	else if (messageFromServer instanceof EvtReportResponse)
		{
		if (IsDebugging())
			{
			String responseText = ((EvtReportResponse)messageFromServer).MessageText;
			DebugTrace("Report response text:\n" + responseText);
			}
		// When the CFS resource window updates itself, BuildCFSResourceStatusEvent has already
		// refreshed it, so the report is not passed on for item handling.
		boolean updateDisplay = false;
		if ( (UnitStatusHandler != null) && UnitStatusHandler.UsingCFSResourceWindow)
			{
			updateDisplay = UnitStatusHandler.CFSResourceWindow.IsUpdateDisplay();
			}
		if (updateDisplay == false)
			{
			HandleCADEvent(messageFromServer);
			}
		}
	else if (messageFromServer instanceof EvtLogonResponse)
		{
		EvtLogonResponse logon = (EvtLogonResponse)messageFromServer;
		String responseText = ((EvtResponse)messageFromServer).MessageText;

		if (IsDebugging())
			{
			DebugTrace("Logon response:\n" + responseText);
			// A local MC cast to MCONTROL hides the field within this block to reach ShowStatus.
			MCONTROL MC = (MCONTROL)(Object)this.MC;
			MC.ShowStatus("CAD Logon: " + responseText);
			}

		// A failed logon alerts the user and starts Logon again on a thread. Each resend
		// increments LogOnAttempts, so the retries end once Logon sees the limit reached.
		if (logon.ErrorFlag)
			{
			((MCONTROL)this.MC).Alert("Failed to log on to CAD system:\n" + responseText);
			ThreadJump.LogonInThread();
			}
		else
			{
			// Success resets the attempt counter, fires the toolbar and listener events, and adds
			// the incident indicator before marking the client as logged on.
			LogOnAttempts = 0;
			SetStatusLabel("Logged on");

			FireCADEventToToolbar("CAD Logon Success", null);
			CADListeners.FireCADLogonSuccess();
			AddIncidentIndicator();
			LoggedOnToCAD = true;
			}
		}
	else if (messageFromServer instanceof EvtResponse)
		{
		if (IsDebugging())
			{
			String responseText = ((EvtResponse)messageFromServer).MessageText;
			DebugTrace("Response:\n" + responseText);
			MCONTROL MC = (MCONTROL)(Object)this.MC;
			MC.ShowStatus("CAD: " + responseText);
			}
		}
	else if (messageFromServer instanceof EvtIncidentInfo)
		{
		HandleCADEvent(messageFromServer);
		}
	else if (messageFromServer instanceof EvtStatusChange)
		{
		HandleStatusChange((EvtStatusChange)messageFromServer);
		}
	else if (messageFromServer instanceof EvtUserAlert)
		{
		HandleUserAlert((EvtUserAlert)messageFromServer);
		}
	else
		{
		DebugTrace("Misc response: " + messageFromServer);
		}

	return ok;
	}

/**
 * Only a successful change with a code updates the cached status, the label and the status log; a
 * failure is only traced.
 */
private void HandleStatusChange(EvtStatusChange status)
	{
	if (status.SuccessFlag)
		{
		DebugTrace("Received status update( " + status.StatusCode + " )");
		if (status.StatusCode!=null)
			{
			// Update status indicator
			this.StatusSetAtServer(status.StatusCode);
			}
		}
	else
		{
		TraceError("Received status error: ( " + status.StatusCode + " )" + (STRUTIL.IsStringSet(status.ErrorMessage) ? status.ErrorMessage : ""));
		}
	}

private void HandleUserAlert(EvtUserAlert evt)
	{
	String txt = evt.MessageText;
	if (IsDebugging()) DebugTrace("Received user alert from MB: " + txt);
	DisplayMessageToUser(txt);
	}

/**
 * Passing true hides the open details frame and passing false shows it again; it does nothing when
 * no frame is open.
 */
public void HideIncidentDetailsIfOpen(boolean state)
	{
	if (FrmIncidentDetails != null) FrmIncidentDetails.setVisible(!state);
	}

/**
 * Element names in the nav definition; only Button and Label are compared, and the other entries
 * are read by their literal attribute names in actionPerformed.
 */
private static final String X_Button = "Button";
private static final String X_Label = "Label";
private static final String X_Form = "Form";
private static final String X_LEForm = "LEForm";
private static final String X_Report = "Report";
private static final String X_Script = "Script";

/**
 * The local settings file is optional. Its INISettings text is applied as system parameters and
 * saved, and each CustomClass element is created now or, when WaitForTalonReady is set, on the
 * first TalonReady event.
 */
private void InitCADLocalSettings()
	{
	String fName = "InitCADLocalSettings";
	if (IsDebugging()) DebugCall("InitCADLocalSettings");
	String localSettingsContent = CADDir.ReadFile("cadlocalsettings.xml", "Local CAD Settings");
	if (STRUTIL.IsStringSet(localSettingsContent))
		{
		LocalCADSettings = XMLBLDR.ParseProperty(localSettingsContent, MC);
		if (LocalCADSettings != null)
			{
			DebugTrace("CAD Local settings parsed.");

			// Apply INI settings:
			XMLELEMENT iniSettings = LocalCADSettings.GetSubElement("INISettings");
			if (iniSettings != null)
				{
				String iniText = iniSettings.GetText();
				if (STRUTIL.IsStringSet(iniText, true))
					{
					// Add a [General] header since there is no INI section header--the settings go right under
					// the <INISettings> XML element:
					iniText = "[General]\n" + iniText;
					SYSACCESS sys = MC.GetSys();
					INIFILE ini = new INIFILE(iniText, true, MC);
					INISECTN sec = ini.GetStandardSection();
					String[] keys = sec.GetKeys();
					for (int i = 0; i < keys.length; i++)
						{
						String key = keys[i];
						String val = sec.GetValue(key);
						if (IsDebugging()) DebugTrace("Setting key ( " + key + " ) to ( " + val + " )");
						sys.SetParameter(key, val);
						}
					sys.SaveParameters();
					}
				else
					{
					DebugTrace("Local INI settings tag was empty.");
					}
				}

			// Create and add-in custom classes
			XMLELEMENT[] customClasses = LocalCADSettings.GetSubElementArray("CustomClass");
			for (int i = 0; i < customClasses.length; i++)
				{
				// The listener removes itself after its first TalonReady, so each deferred class
				// is created only once.
				final XMLELEMENT classDef = customClasses[i];
				boolean waitForTalonReady = classDef.GetAttrBool("WaitForTalonReady");
				if (!waitForTalonReady) InitCustomClass(classDef);
				else
					{
					TalonEngineStatusI listener = new TalonEngineStatusA()
						{
						public void TalonReady(TEventTalonReady evt)
							{
							InitCustomClass(classDef);
							ClientController.GetTalonEngine().RemoveStatusListener(this);
							}
						};
					ClientController.GetTalonEngine().AddStatusListener(listener);
					}
				}
			}
		else { TraceError("InitCADLocalSettings: Failed to parse CAD local settings: ( " + CADDir.GetFilePath("cadlocalsettings.xml" ) + " )"); }
		}
	}

/**
 * Creates the configured class through TalonTools. When KeepAlive is set, the object is held in
 * CADCustomClassObjectsKeepAliver so that this handler keeps it referenced.
 */
private void InitCustomClass(final XMLELEMENT classDef)
	{
	String fName = "InitCustomClass";

	String fullClassname = classDef.GetAttrStr("Class");
	if (STRUTIL.IsStringSet(fullClassname))
		{
		TraceCall("InitCustomClass: ( " + fullClassname + " )");
		Object obj = TalonTools.CreateSimpleTalonClass(fullClassname, ClientController, classDef);
		if (obj != null)
			{
			if (classDef.GetAttrBool("KeepAlive")) CADCustomClassObjectsKeepAliver.add(obj);
			}
		else
			{
			TraceError("InitCustomClass: Failed to create custom class: " + classDef);
			}
		}
	else
		{
		TraceError("InitCustomClass: Misconfigured custom class.  'Class' not specified: "+ classDef);
		}
	}

/**
 * A preset logon event and its form builder, given through SetInitialLogonEvent and used by the
 * next Logon call.
 */
private EvtLogon InitialLogonEvent;
private CADFormBuilder InitialLogonFormBuilder;
/**
 * Chooses one logon path in priority order: the preset event, then CFSAutoLogon, then the CFS
 * logon dialog, then the logon form. The first three send at once and handle the reply; the form
 * path only shows the form. Session values are cached unless a send came back as an error.
 */
public void Logon()
	{
	String fName = "Logon";
	TraceCall(fName);

	boolean allowRealLogon = MC.GetSys().GetParameter("CADPerformLogon", true);
	if (allowRealLogon)
		{
		TalonAppSettings talonSettings = ClientController.GetUserInfo().GetTalonSettings();
		int maxAttempts = talonSettings.GetInt(talonSettings.CADMaxLogonAttempts);
		// LogOnAttempts is increased in SendCADEventToMB, so this check counts every logon
		// actually sent, retries included.
		if (LogOnAttempts < maxAttempts)
			{
			EvtLogon logon;
			if (InitialLogonEvent != null)
				{
				DebugTrace("InitialLogonEvent was set.  Sending it rather than displaying form.");
				logon = InitialLogonEvent;
				if (InitialLogonFormBuilder != null)
					{
					// The preset builder is told its event is being submitted and is then dropped,
					// so it is used only once.
					InitialLogonFormBuilder.FireSubmittingEventToCAD();
					InitialLogonFormBuilder = null;
					}

				// A Portable1 value of "Error", matched without regard to case, sets ErrorFlag on
				// the outgoing event.
				if (STRUTIL.EqualsIgnoreCase("Error", logon.Portable1)) logon.ErrorFlag = true;

				DebugTrace("Clearing initial logon event.");
				InitialLogonEvent = null;
				EvtBaseEvent response = SendCADEventToMB(logon);
				// An error reply clears logon so the cache below is left alone, but the reply is
				// still handled, which for an EvtError only logs it.
				if (response.IsError()) logon = null;
				HandleResponseFromServer(response);
				}
			// Auto logon for CFS using the user code and data from Talon Settings
			else if ( MC.GetSys().GetParameter("CFSAutoLogon", false) )
				{
				logon = new EvtLogon(MC);
				// The unit is the user code, the agency is fixed to "CFSDispatcher", and AuthData
				// is a DeviceID element holding Unit and Jurisdiction children, serialized without
				// indentation.
				logon.UserCode = ClientController.GetUserInfo().GetUserCode();
				logon.Unit = logon.UserCode;
				logon.Agency = "CFSDispatcher";
				logon.Jurisdiction = ClientController.GetUserInfo().GetTalonSettings().GetParameter("CADInterface_Jurisdiction", "");

				XMLPROPERTY deviceIDXML = XMLTOOLS.CreateProperty("DeviceID");
				XMLPROPERTY unitProp = XMLTOOLS.CreateProperty("Unit");
				unitProp.SetText(logon.Unit);
				unitProp.SetAttrStr("xmlns:ns2", "http://www.cadvendor.example/cad_api_v1");
				unitProp.SetAttrStr("xmlns", "");
				deviceIDXML.AddSubElement(unitProp);
				XMLPROPERTY jurisdictionProp = XMLTOOLS.CreateProperty("Jurisdiction");
				jurisdictionProp.SetText(logon.Jurisdiction);
				jurisdictionProp.SetAttrStr("xmlns:ns2", "http://www.cadvendor.example/cad_api_v1");
				jurisdictionProp.SetAttrStr("xmlns", "");

				deviceIDXML.AddSubElement(jurisdictionProp);
				logon.AuthData = XMLTOOLS.ShowTreeNoIndent(deviceIDXML);

				EvtBaseEvent response = SendCADEventToMB(logon);
				if (response.IsError()) logon = null;
				HandleResponseFromServer(response);
				}
			else if( MC.GetSys().GetParameter("UseCFSLogonClass", false))
				{
				logon = DlgCFSClientLogon.GetEvtLogon(ClientController.GetWin(), MC.GetSys(), ClientController, this);

				EvtBaseEvent response = SendCADEventToMB(logon);
				if (response.IsError()) logon = null;
				HandleResponseFromServer(response);
				}
			else
				{
				String formFilename = MC.GetSys().GetParameter("CADLogonForm", "logon.xml");
				DebugTrace("InitialLogonEvent was not set.  Will use form ( " + formFilename + " )...");
				logon = new EvtLogon(MC);
				// Form defaults come from settings with the "CADLogon_" prefix, the same prefix
				// SendCADEventToMB saves under when RememberSettingsInAppData is set. This logon
				// stays non-null, so its defaults are cached at once.
				REFLECTOOLS.LoadFieldsFromParamAccess(logon, talonSettings, "CADLogon_", MC);
				FormHandler.ShowForm(formFilename, logon);
				}
			// Cache logon parameters
			if (logon != null)
				{
				SetCachedValue(CachedValue_Agency, logon.Agency);
				SetCachedValue(CachedValue_Area, logon.Area);
				SetCachedValue(CachedValue_Unit, logon.Unit);
				SetCachedValue(CachedValue_UserCode, logon.UserCode);
				}  // end of logon != null
			} // end of logon attempts < max
		else
			{
			TraceError("Logon: Maximum number of CAD logons (" + maxAttempts + " ) has been exceeded.");
			}
		} // end of allow real logon
	else
		{
		Trace("Logon: Will not perform CAD logon because of INI setting: ( CADPerformLogon )");
		}
	}

/**
 * Creates the named class through its no-argument constructor, which must implement TablePluginI,
 * and runs its InvokePlugin on a started thread with the data wrapped in a TablePluginEvt with row
 * and column -1. A failure to create the class, a null class name or empty data is only traced.
 */
public void invokePlugin(String className, String data) {
	if (className != null) {
		Trace("Loading \"" + className + "\".");
		TablePluginI plugin = null;
		try {
			plugin = (TablePluginI)Class.forName(className).newInstance();
		} catch (Exception e) {
			TraceError("Trouble creating class=" + className + ":", e);
		}
		if (plugin != null) {
			if (STRUTIL.IsStringSet(data)) {

				final TablePluginEvt evt = new TablePluginEvt(data, -1, -1, null, ClientController);
				final TablePluginI finalPlugin = plugin;
				Trace("Invoking \"" + className + "\".");
				THREADI runner = new THREADI() {
					public void RunInThread(final int ignored_function
						,	final Object ignored_data)
					{
					// Exceptions from the plugin are caught and traced so they stay on the plugin
					// thread.
					try { finalPlugin.InvokePlugin(evt); } catch (Exception e) {
						TraceError("Exception in CADClientHandler.invokePlugin:", e);
						}
					}
				};
				THREAD.StartThread(runner, "Invoke table plugin", MC);
			} else Trace("No value found for " + data);
		}
	} else Trace("No value found for " + className);
}

/**
 * Matches by exact string equality on the incident number.
 */
public boolean IsCADCallDeletedByUser(String IncidentNum)
	{
	if (CADCallsDeletedByUser == null) return false;
	return CADCallsDeletedByUser.contains(IncidentNum);
	}

// True when the CAD incident list is the current view
private boolean IsIncidentViewActive()
	{
	// ViewController is set only in SetWin, so this needs SetWin to have run.
	return ViewController.GetCurrentViewName().equals(TViewNames.CAD_Incidents);
	}

public boolean IsLoggedOnToCAD() { return LoggedOnToCAD; }

public boolean IsUnitStatusReportSet()
	{
	// Reports whether the unit status handler currently holds a report.
	if (UnitStatusHandler.GetUnitStatusReport() != null) return true;
	return false;
	}

private boolean IsUnitStatusViewActive()
	{
	return ViewController.GetCurrentViewName().equals(TViewNames.CAD_UnitStatus);
	}

public boolean IsUsingCFS()
	{
	return UsingCFS;
	}

/**
 * The details frame currently popped up, or null. The popup thread sets it and the frame's close
 * listener clears it.
 */
private FRMDetails FrmIncidentDetails;

//*************************************************************************************************
//
// PopupMiscInfo
//
//*************************************************************************************************
private void PopupMiscInfo(TDMiscInfo miscInfo)
	{
	// An open frame is closed first because the item being shown may be an update of the one
	// already on screen.
	if (CADDetailsFrameOpen)
		{
		Trace("A CAD details form is already open.");

		// If an existing item is being displayed, we need to close it because we may be displaying an update here.
		CloseIncidentDetailsIfOpen();
		}

	if (IsDebugging()) DebugTrace("Popping up item for recently created item: ( " + miscInfo.GetID() + " )");
	final TDMiscInfo miscInfoToDisplay = miscInfo;
	// Resets the open flag and the frame reference when the frame closes, so later messages are
	// queued again and a later close call does nothing.
	final WindowListener closeListener = new WindowAdapter()
		{
		public void windowClosed(WindowEvent e)
			{
			CADDetailsFrameOpen = false;
			FrmIncidentDetails = null;
			}
		};
	// When the display creator returns no view set, no frame is built and the open flag stays
	// false.
	THREADI runner = new THREADI()
		{
		public void RunInThread(int function, Object data)
			{
			CloseIncidentDetailsIfOpen();

			FRMBaseTalonAppForm win = ClientController.GetWin();
			TUIViewItemSet set = ClientController.GetDisplayItemCreator().GetDisplayForItem(miscInfoToDisplay, TViewNames.CAD_Incidents);
			if (set != null)
				{
				if (IsDebugging()) DebugTrace("Displaying pop-up for view set:\n" + set.toString(true, true));

				FrmIncidentDetails = new FRMDetails(win, win.GetDefaultHyperLinkListener(), true);
				FrmIncidentDetails.SetContents(set);
				FrmIncidentDetails.SetAlwaysOnTop(true);
				FrmIncidentDetails.SetLocationBelowToolbarAnchor(win.GetToolBarManager(), CADClientHandler.this);
				FrmIncidentDetails.GetFrame().addWindowListener(closeListener);

				// The flag is set before Display so that messages arriving while the frame opens
				// are already suppressed.
				CADDetailsFrameOpen = true;
				FrmIncidentDetails.Display();
				}
			}
		};
	THREAD.StartThread(runner, "Display new CAD item", MC);
	}

/**
 * Returns false for an empty list; otherwise it returns the result of the last handler asked,
 * which is true only when one accepted the event.
 */
private boolean ProcessCADEventHandlers(EvtBaseEvent evt)
	{
	boolean handled = false;
	Iterator iterator = EventHandlers.iterator();
	while (iterator.hasNext())
		{
		CADEventHandlerI eventHandler = (CADEventHandlerI)iterator.next();
		handled = eventHandler.HandleEvent(evt);
		if (handled == true) break;
		}
	return handled;
	}

/**
 * The registered names must match the strings passed to PlayEventSound, such as those used in
 * HandleIncident.
 */
private void RegisterCADSoundEvents()
	{
	EventSoundHandler soundHandler = ClientController.GetSoundHandler();
	soundHandler.RegisterSoundEvent("CAD Incident Received", false, true, null);
	soundHandler.RegisterSoundEvent("CAD Incident Updated", false, false, null);
	soundHandler.RegisterSoundEvent("CAD Officer Needs Assistance", true, false, null);
	soundHandler.RegisterSoundEvent("CAD Status Screen Updated", false, false, null);
	}

/**
 * Sends a report request and handles the response.
 *
 * @param reportType Report that is being requested
 */
public void RequestReport(String reportType)
	{
	String fName = "RequestReport";
	TraceCall(fName + ": " + reportType);
	// Agency, area and incident number come from the cache and may be null; the filters are added
	// only for a Unit Status request.
	EvtReportRequest req = new EvtReportRequest(MC);
	req.ReportType = reportType;
	req.Agency = GetCachedValue(CachedValue_Agency);
	req.Area = GetCachedValue(CachedValue_Area);
	req.IncidentNumber = this.GetCachedValue(CachedValue_IncidentNumber);

	if ( "Unit Status".equalsIgnoreCase(reportType) ) {
		req.FilterAgencies = this.GetCachedValue(CachedValue_FilterAgencies);
		req.FilterAreas = this.GetCachedValue(CachedValue_FilterAreas);
	}
	EvtBaseEvent response;

	// When the CFS resource window is in use, a Unit Status request is built from TIMS data and
	// never reaches the MB server.
	if (  "Unit Status".equalsIgnoreCase(reportType) && UnitStatusHandler.UsingCFSResourceWindow )
		{
		response = BuildCFSResourceStatusEvent();
		HandleResponseFromServer(response);
		}
	else
		{
		response = SendCADEventToMB(req);
		HandleResponseFromServer(response);
		}
	}

/**
 * Counts logon events and, when asked, saves their fields into the user settings under
 * "CADLogon_". It then sends the event's XML wrapped in a DATACODER. If the event cannot be
 * converted, an EvtError is returned without contacting the server, but a logon has still been
 * counted.
 */
public EvtBaseEvent SendCADEventToMB(EvtBaseEvent evt)
	{
	String fName = "SendCADEventToMB";
	if (IsDebugging()) DebugCall("SendCADEventToMB");

	EvtBaseEvent response = null;

	// Remember user-specified settings
	if (evt instanceof EvtLogon)
		{
		LogOnAttempts++;

		if (((EvtLogon)evt).RememberSettingsInAppData)
			{
			TalonAppSettings talonSettings = ClientController.GetUserInfo().GetTalonSettings();
			REFLECTOOLS.SaveFieldsIntoParamStorage(evt, talonSettings, "CADLogon_", MC);
			}
		}
	XMLPROPERTY xml = EventConverter.ConvertEventToXML(evt);
	if (xml != null)
		{
		String xmlStr = XMLTOOLS.ShowTree(xml);

		if (IsDebugging()) DebugTrace("Sending CAD event to MB:\n" + xmlStr);
		DATACODER coder = new DATACODER(MC);
		coder.AddString(xmlStr);
		// The status line is cleared before the round trip.
		MC.ClearStatus();

		response = SendCADMessageToMB('\u00C0', coder.GetDataString());
		}
	else
		{
		response = new EvtError("Could not convert event into XML: " + evt, MC);
		}
	return response;
	}

/**
 * Prefixes the message with two fixed characters and the CAD code, sends it, and decodes the
 * reply. No reply object, an empty reply and an unconvertible reply each give a different
 * EvtError. A reply that is not in DATACODER form gives an EvtError that contains the raw text.
 */
private EvtBaseEvent SendCADMessageToMB(char cadCode, String msg)
	{
	EvtBaseEvent response = null;
	// These are the same two marker characters and code that ProcessRcvdData checks at bytes 1 to
	// 3 of incoming messages.
	SIMMSG simMsg = MBClient.SendRecv("\u00BF\u00A0" + cadCode + msg);
	if (simMsg != null)
		{
		String responseStr = simMsg.GetMessage();
		// A "No" reply is only traced and is still decoded like any other reply.
		if (!SIMMSG.IsResponseYes(simMsg)) MC.Trace("Received 'No' from server: ", responseStr);
		if (STRUTIL.IsStringSet(responseStr))
			{
			String evtStr = responseStr;
			if (DATACODER.IsDataCoder(responseStr, MC))
				{
				DATACODER coder = DATACODER.GetDataCoder(responseStr, MC);
				if (coder != null)
					{
					evtStr = coder.GetString();
					response = EventConverter.ConvertXMLToEvent(evtStr);
					}
				}
			else
				{
				Trace("Response was not in DC format:\n" + responseStr);
				}
			if (response == null) response = new EvtError("Invalid response from server.  Could not convert to event:\n" + evtStr, MC);
			}
		else
			{
			response = new EvtError("No response from server", MC);
			}
		}
	else
		{
		response = new EvtError("No sim response from server", MC);
		}
	return response;
	}

/**
 * HashMap storage, so a null value is kept as a null entry and a later call with the same key
 * overwrites the earlier value.
 */
public void SetCachedValue(String key, String val) { CachedValueMap.put(key, val); }

public void SetCFSCurrentResource(String resource) {CFSCurrentResource = resource;}
public void SetCFSWindow(CFSMainWin cfsWindow) {CallsLogHandler.SetCFSWindow(cfsWindow);}
public void SetCFSResourceWindow(CFSResourceStatus cfsWindow) {UnitStatusHandler.SetCFSResourceWindow(cfsWindow);}
/**
 * Keeps the event and builder for the next Logon call; passing null clears them so that Logon
 * falls back to its other paths.
 */
public void SetInitialLogonEvent(EvtLogon evt, CADFormBuilder fb)
	{
	if (IsDebugging()) DebugCall("SetInitialLogonEvent:\n" + (evt != null ? new CADEventConverter(MC).ConvertEventToXMLString(evt) : "N/A"));
	InitialLogonEvent = evt;
	InitialLogonFormBuilder = fb;
	}

/**
 * Sends a status change, logs "Sent" with OK or Fail, and may add an Officer Daily entry. It then
 * handles the reply, which for an EvtStatusChange updates the label and cache through
 * StatusSetAtServer; exceptions from that step are printed.
 */
public void SetStatus(String status)
	{
	DebugCall("SetStatus: ( " + status + " )");

	EvtStatusChange evt = new EvtStatusChange(MC);
	evt.StatusCode = status;
	evt.IsInvokedByToolbar = true;

	EvtBaseEvent response = SendCADEventToMB(evt);
	System.out.println("evt status code = " + evt.StatusCode);
	// SuccessFlag is read from whatever came back, including an EvtError.
	String success = response.SuccessFlag ? "OK" : "Fail";
	StatusLog.Trace("Sent\t" + success + "\t" + status); // log record is of status commands sent, and success/failure
	String dailyCodeValue = "";
	// A log entry is added only when Officer Daily is enabled and includes CAD, the status equals
	// the configured code without regard to case, and the officer is in shift. Its description is
	// the status, replaced by the cached address when one exists, and its reference is the cached
	// incident number.
	if ((TalonClientController.GetInstance()).isOfficerDailyEnabled()) {
		MC.Trace("CADClientHandler.SetStatus Officer Daily enabled");
		OfficerDailyApp daily = (OfficerDailyApp) TalonClientController.GetInstance().getOfficerDailyController();
		MC.Trace("CADClientHandler.SetStatus Officer Daily daily null?" + (daily == null));
		if (daily != null) {
			dailyCodeValue = daily.getOfficerDailyConfig().getSettings().getLogCADStatus();
			if (daily.getOfficerDailyConfig().getSettings().isCADInclude() && evt.StatusCode.equalsIgnoreCase(dailyCodeValue)) {
				if (daily != null && daily.inShift()) {
					DailyLogEvent eventItem = new DailyLogEvent();
					eventItem.setDescription(evt.StatusCode);
					try {
					eventItem.setEventType(daily.getOfficerDailyConfig().getEventType("CAD Dispatched"));
					} catch (Exception e) {e.printStackTrace(); }
					if (evt.Comments != null) {
						eventItem.setComments(evt.Comments);
					}
					eventItem.setSource("CAD");
					eventItem.setDispatched(true);
					TalonClientController controller = TalonClientController.GetInstance();
					CADClientHandler cadClient = controller.GetCADClient();
					// This literal equals CachedValue_IncidentNumber, so it reads the same cache
					// entry.
					String CadInNum = "IncidentNumber";
					String currentCADIncidentNumber = ClientController.GetCADClient().GetCachedValue(CadInNum);
					String currentCADAddress = ClientController.GetCADClient().GetCachedValue(CADClientHandler.CachedValue_Address);
					eventItem.setReference(currentCADIncidentNumber);
					if (currentCADAddress != null) {
						eventItem.setDescription(currentCADAddress);
					}
					try {
						daily.addLogItemAutomated(eventItem);
					} catch (Exception e) {
						MC.Trace("Error adding Automated Log Event!", e);
					}
				}
			}
		}
	}
	try {
		HandleResponseFromServer(response);
	} catch (Exception e)
		{
		e.printStackTrace();
		}
	}

/**
 * Null becomes blank text, and nothing happens until AddCADComponents has created the label. Only
 * non-blank text restarts the clearing timer, so blanking the label never schedules another clear.
 */
private synchronized void SetStatusLabel(String txt)
	{
	if (txt == null) txt = "";
	if (LblStatus != null)
		{
		LblStatus.setText(txt);
		if (STRUTIL.IsStringSet(txt, true)) StatusLabelLastSetMS = BASUTIL.GetCurTimeMS();
		}
	}

public void SetTIMSController(TIMSControllerI timsController) {TIMSController = timsController;}
public void SetUsingCFS(boolean usingCFS){UsingCFS = usingCFS;}
/**
 * Must run before any view or toolbar use; it stores the window and view controller and registers
 * the four CAD views.
 */
public void SetWin(FRMBaseTalonAppForm win)
	{
	Win = win;
	ViewController = Win.GetViewController();
	// add our views to the view controller
	ViewController.AddView(new TVCADIncidentList(ClientController, ViewController, MC));
	ViewController.AddView(new TVCADReportList(ClientController, ViewController, MC));
	ViewController.AddView(new TVCADUnitStatus(ClientController, ViewController, MC));
	ViewController.AddView(new TVCADCalls(ClientController, ViewController, MC));
	}

/**
 * Wraps the event XML under MiscInfo/Content so the display processor can render it as HTML, then
 * shows it in a details window.
 */
public void ShowEvtXMLInWindow(XMLPROPERTY evtXML)
	{
	if (IsDebugging()) DebugCall("ShowEvtXMLInWindow:\n" + XMLTOOLS.ShowTree(evtXML));

	XMLPROPERTY miscInfo = new XMLPROPERTY("MiscInfo", MC);
	miscInfo.AddProperty("Content").AddSubElement(evtXML);
	String html = ClientController.GetDisplayProcessor().GetDisplayForXMLItem(miscInfo, "text/html");

	FRMDetails.ShowDetails(ClientController.GetWin(), html, "text/html", null);
	}
public CADFormBuilder ShowForm(String formFilename)
	{
	return this.ShowForm(formFilename, null);
	}

public CADFormBuilder ShowForm(String formFilename, EvtBaseEvent evt)
	{
	return FormHandler.ShowForm(formFilename, evt);
	}

/**
 * Asks for the "Incident Recall" report for one unit and shows the result through
 * ShowReportInWindow.
 */
public void ShowIncidentRecallReportInWindow(String unitID)
	{
	EvtReportRequest req = new EvtReportRequest(MC);
	req.ReportType = "Incident Recall";
	req.Unit = unitID;
	ShowReportInWindow(req);
	}

/**
 * An incident report whose XML converts to an EvtIncidentInfo is shown as HTML, and any other
 * report as plain text. The reply then goes through normal response handling, which for a report
 * may also create a report item.
 */
public void ShowReportInWindow(EvtReportRequest request)
	{
	EvtBaseEvent response = SendCADEventToMB(request);
	MC.Trace("ShowReportInWindow. response: " + response);
	if (response instanceof EvtReportResponse)
		{
		// Does this report have an XML form that we can display in a window?
		EvtReportResponse report = (EvtReportResponse)response;
		EvtBaseEvent reportEvt = report.ReportXML != null ? EventConverter.ConvertXMLToEvent(report.ReportXML) : null;
		String contentType = null;
		// For now we can only display objects that can be converted into a CAD event
		if (reportEvt instanceof EvtIncidentInfo) {
			ShowEvtXMLInWindow(report.ReportXML);
		} else {
			FRMDetails.ShowDetails(ClientController.GetWin(), report.MessageText, "text/plain", null);
		}
		}
	HandleResponseFromServer(response);
	}

/**
 * Uses the controller's MB client unless IncludeCADTester is set, in which case a local test
 * server supplies the client and is linked to this handler. It then registers the CAD sound
 * events. It must run before any event is sent.
 */
public void StartUp()
	{
	this.TraceCall("StartUp");

	Object o = ClientController.GetMBClient();
	CADSERVERHANDLERLOCALTEST cadServer = null;
	if (MC.GetSys().GetParameter("IncludeCADTester", false))
		{
		DebugTrace("Local CAD test enabled.  Initializing...");
		cadServer = new CADSERVERHANDLERLOCALTEST(ClientController, MC);
		cadServer.Init(null, ClientController.GetTalonEngine().GetCmdShell());
		o = cadServer.GetTestingMBClient();
		cadServer.SetCADClient(this);
		DebugTrace("Local CAD test initialized.");
		}

	SetMBClient((MBCLIENTI)o);

	RegisterCADSoundEvents();
	}

private void StatusSetAtServer(String status)
	{
	SetCachedValue(CachedValue_Status, status);
	// Only the exact, case-sensitive text "Available" clears the cached incident number.
	if ("Available".equals(status))
		{
		if (IsDebugging()) DebugTrace("Clearing incident number because status was set to 'Available' at the server");
		SetCachedValue(CachedValue_IncidentNumber, null);
		}
	SetStatusLabel(status);

	StatusLog.Trace("Recv\t\t" + status);
	}

/**
 * Accepts a message only when it is longer than 4 bytes, has the expected marker bytes at
 * positions 0 to 2 and carries the known code at position 3. The remaining bytes are decoded as an
 * event; for example, a 10-byte message yields a 6-byte payload.
 */
private class UnsolicitedMessageReceiver implements MSGRCVRI
{
	// This gets called when a message comes in.
	public void ProcessRcvdData(int nbytes, byte[] data)
		{
		String fName = "ProcessRcvdData";
		if (nbytes > 4)
			{
			if (data[0] == (byte)0xEB)
				{
				if (data[1] == (byte)0xBF && data[2] == (byte)0xA0)
					{
					char cadCode = CONVERT.ByteToChar(data[3]);
					if (cadCode == '\u00C0')
						{
						String str = CONVERT.BytesToStr(data, 4, nbytes - 4);
						EvtBaseEvent evt = DecodeEventMessage(str);
						if (evt instanceof EvtError)
							{
							EvtError err = (EvtError)evt;
							TraceError("Unable to process unsolicited message:\n" + err);
							}
						else
							{
							// Runtime exceptions from handling are caught, so a receipt can still
							// be sent for the event.
							try
								{
								HandleCADEvent(evt);
								}
							catch (RuntimeException e)
								{
								TraceError("Exception encountered:", e);
								}

							// A receipt is sent back on its own thread only when the event asks
							// for one and carries a ReceiptID, and never for a receipt event
							// itself.
							if (evt.IncludeReceipt && !(evt instanceof EvtReceipt))
								{
								if (STRUTIL.IsStringSet(evt.ReceiptID))
									{
									EvtReceipt receipt = new EvtReceipt(MC);
									receipt.ReceiptID = evt.ReceiptID;
									receipt.Type = evt.getClass().toString();
									ThreadJump.SendCADEventToMBInThread(receipt);
									}
								else
									{
									TraceError("ProcessRcvdData: Event received with the 'IncludeReceipt' flag set, but no 'ReceiptID' was set: " + evt);
									}
								}
							}
						}
					else
						{
						Trace("ProcessRcvdData: Unrecognized CAD event: (0x" + CONVERT.ToHex(cadCode) + ")");
						}
					}
				else
					{
					DebugTrace(fName + ": Not a Talon/CAD code");
					}
				}
			else
				{
				DebugTrace(fName + ": Not an unsolicited message");
				}
			}
		else
			{
			DebugTrace(fName + ": Message too short");
			}
		}

	/**
	 * A lost connection needs no handling here.
	 */
	public void LostConnection()
		{
		}
}

/**
 * Engine listener: an opened case triggers folder checks and then Logon, and loaded or modified
 * items refresh the CAD unread count.
 */
private class EngineStatusListener implements TalonEngineStatusI
	{
	/**
	 * Returns null when no errors were collected, or the collected errors joined by newlines.
	 * Folders are created from the folder definition file only for IDs that are not yet present,
	 * and each one is added to the case and flushed.
	 */
	private String AssureCADFoldersExist(TSCase cs)
		{
		STRINGCOLLECTION errs = new STRINGCOLLECTION(MC);
		TalonEngine engine = ClientController.GetTalonEngine();

		boolean needToCreateFolders = false;
		// The scan stops at the first missing folder, so only folders before it get their grouping
		// tag cleared. For example, with three folders and the second missing, the first is
		// cleared, the second starts creation, and the third is not touched.
		for (int i = 0; !needToCreateFolders && i < CADConstants.CAD_Folders.length; i++)
			{
			String folderID = CADConstants.CAD_Folders[i];
			TSFolder folder = engine.GetFolder(folderID);
			needToCreateFolders |= (folder == null);
			if (folder != null) folder.SetGroupingTag(null);
			}
		if (needToCreateFolders)
			{
			Trace("Need to create one or more CAD folders for case...");
			String folderDefContents = CADDir.ReadFileViaINI("CADFolderDef", "folderdef.xml", CtcRuntime.getRuntime().getSysAccess());
			if (STRUTIL.IsStringSet(folderDefContents))
				{
				XMLPROPERTY folderDefs = engine.DoParse(folderDefContents, "CAD Folder definitions");
				if (folderDefs != null)
					{
					Enumeration folders = folderDefs.GetSubElements("Folder");
					while (folders.hasMoreElements())
						{
						XMLPROPERTY folderDef =  (XMLPROPERTY)folders.nextElement();
						String folderID = folderDef.GetAttrStr("ID");
						if (STRUTIL.IsStringSet(folderID))
							{
							if (engine.GetFolder(folderID) == null)
								{
								Trace("Creating folder ( " + folderID + " )");
								TSConditionalFolder folder = engine.CreateFolderAndRecord(folderDef, true);
								if (folder != null)
									{
									folder.SetNew(false);
									Trace("Created CAD folder.  Adding to case.");
									cs.AddFolder(folder);
									engine.FlushEvents();
									}
								else
									{
									errs.AddItem("Failed to create folder from XML:\n" + XMLTOOLS.ShowTree(folderDef));
									}
								}
							else
								{
								DebugTrace("Folder ( " + folderID + " ) already exists");
								}
							}
						else
							{
							errs.AddItem("Folder def did not have valid ID:\n" + XMLTOOLS.ShowTree(folderDef));
							}
						}
					}
				else
					{
					errs.AddItem("Unable to parse folder definition:\n" + folderDefContents);
					}
				}
			else
				{
				errs.AddItem("CAD folder file not found");
				}
			}
		return errs.GetSize() > 0 ? errs.GetListing("\n", false) : null;
		}

	private void AssureTalonEngineIsCADReady(TSCase cs)
		{
		String fName = "AssureTalonEngineIsCADReady";
		String err = null;
		// Folder problems are only traced; logon still proceeds afterwards.
		err = AssureCADFoldersExist(cs);
		if (err != null)
			{
			TraceError("AssureTalonEngineIsCADReadyProblem while creating CAD folder.  May not be able to receive/store/view CAD messages:\n" + err);
			}
		}

	public void CaseEvent(TEventCase evt)
		{
		if (evt.IsOpened())
			{
			AssureTalonEngineIsCADReady(evt.GetSourceCase());
			Logon();
			}
		}

	public void DataLoaded(TEventLoaded evt)
		{
		// Every loaded or modified item is passed on, and UpdateCADFolderCount ignores all but the
		// CAD incident folder.
		TBaseItem item = evt.GetSourceItem();
		UpdateCADFolderCount(item);
		}

	public void DataModified(TEventModified evt)
		{
		UpdateCADFolderCount(evt.GetSourceItem());
		}

	public void EngineShutdown(TEvent evt)
		{
		}

	public void IDGenerated(TEventIDGenerated evt) { }
	public void TalonReady(TEventTalonReady evt) { }
	}

/**
 * Only the F_CAD_Incident conditional folder updates the count, and only after
 * AddIncidentIndicator has added the indicator on logon, so earlier changes leave no count.
 */
private void UpdateCADFolderCount(TBaseItem item)
	{
	if (item instanceof TSConditionalFolder)
		{
		TSConditionalFolder folder = (TSConditionalFolder)item;
		String id = folder.GetID();
		if ("F_CAD_Incident".equals(id))
			{
			// Get the panel and see if it has CAD
			CountIndicatorPanelManager panel = ClientController.GetWin().GetIndicatorPanel();
			if (panel != null && panel.IndicatorExists("CAD Messages"))
				{
				int count = folder.GetUnreadItemCount();
				panel.UpdateIndicator("CAD Messages", count);
				}
			}
		}
	}

/**
 * Replaces or merges the stored incident XML, then flushes engine events so views see the change.
 */
private boolean UpdateExistingIncidentRecord(EvtIncidentInfo incidentUpdate, TDMiscInfo existingItem)
	{
	String fName = "UpdateExistingIncidentRecord";
	if (IsDebugging()) DebugCall(fName + ": existing incident: ( " + existingItem.GetID() + " )");

	boolean existingIncidentUpdated = false;

	// The parameter defaults to true, which selects merging; setting it to false makes
	// replaceExistingContent true, so the whole stored content is swapped for the update.
	boolean replaceExistingContent = !MC.GetSys().GetParameter("CADUpdateExistingRecordOnIncidentUpdateInsteadOfReplace", true);
	if (replaceExistingContent)
		{
		Trace(fName + ": Replacing existing incident...");
		String updateXMLStr = EventConverter.ConvertEventToXMLString(incidentUpdate);
		existingItem.SetContents(updateXMLStr);
		existingIncidentUpdated = true;
		}
	else
		{
		Trace(fName + ": Updating existing incident...");
		existingIncidentUpdated = UpdateExistingIncidentRecord_UpdateFieldsInExistingItem(incidentUpdate, existingItem);
		}

	ClientController.FlushEvents();
	return existingIncidentUpdated;
	}

/**
 * When the setting is on, which it is by default, an update comment that starts with "+" is
 * appended to the existing comments after a newline and written into both trees. For example, "A"
 * and "+B" give "A\nB", and an empty existing comment with "+B" gives "B". A lone "+" is left as
 * it is and the method returns false.
 */
private boolean UpdateExistingIncidentRecord_HandleCommentConcatenatination(XMLPROPERTY updateFieldsXML, XMLPROPERTY existingItemFieldsXML)
	{
	String fName = "UpdateExistingIncidentRecord_HandleCommentConcatenatination";

	boolean commentsHandled = false;

	if (MC.GetSys().GetParameter("CADConcatenateUpdatedIncidentCommentsWhenStartsWithPlus", true))
		{
		String updateComments = updateFieldsXML.GetPropertyValue("cComments");
		String existingComments = STRUTIL.NotNull(existingItemFieldsXML.GetPropertyValue("cComments"));
		if (this.IsStringSet(updateComments) && updateComments.startsWith("+"))
			{
			if (updateComments.length() > 1)
				{
				String updatedComments = (existingComments.length() > 0 ? existingComments + "\n" : "") + updateComments.substring(1);
				existingItemFieldsXML.SetPropertyValue("cComments", updatedComments);
				updateFieldsXML.SetPropertyValue("cComments", updatedComments); // the update carries the joined comments

				commentsHandled = true;

				if (IsDebugging()) DebugTrace(fName + ": Concatenated comments from incident update onto existing comments\n" + updatedComments);
				}
			}
		}

	return commentsHandled;
	}

/**
 * Finds cFields in both the stored item and the update, merges the update into the stored fields,
 * and writes the whole event back from its cEvent ancestor. It returns false when either cFields
 * is missing or no cEvent ancestor is found.
 */
private boolean UpdateExistingIncidentRecord_UpdateFieldsInExistingItem(EvtIncidentInfo incidentUpdate, TDMiscInfo existingItem)
	{
	String fName = "UpdateExistingIncidentRecord_UpdateFieldsInExistingItem";
	DebugCall(fName);
	boolean updated = false;

	XMLPROPERTY existingItemContentXML = existingItem.GetContentsXML();
	XMLPROPERTY existingItemFieldsXML = (XMLPROPERTY)XMLTOOLS.FindSubElement(existingItemContentXML, "cFields");
	XMLPROPERTY updateEventXML = EventConverter.ConvertEventToXML(incidentUpdate);
	XMLPROPERTY updateFieldsXML = (XMLPROPERTY)XMLTOOLS.FindSubElement(updateEventXML, "cFields");

	if (existingItemFieldsXML != null && updateFieldsXML != null)
		{
		if (IsDebugging()) DebugTrace(fName + ":\nExisting XML:\n" + XMLTOOLS.ShowTree(existingItemFieldsXML) + "\n\n\nUpdate:\n" +  XMLTOOLS.ShowTree(updateFieldsXML));
		// This must run before the general merge on the next line, so the merge and the checks
		// after it see the joined comments.
		UpdateExistingIncidentRecord_HandleCommentConcatenatination(updateFieldsXML, existingItemFieldsXML);
		XMLTOOLS.UpdatePropertyAttributesAndValues(existingItemFieldsXML, updateFieldsXML, false, MC);
		// These detectors run after the merge, each given the merged stored fields and the update
		// fields.
		XmlChangeDetector.HACK_DetectAddedXmlComments(existingItemFieldsXML, updateFieldsXML);
		XmlChangeDetector.HACK_DetectAddedUpdatedXmlVehicles(existingItemFieldsXML, updateFieldsXML);
		XmlChangeDetector.HACK_DetectAddedUpdatedXmlPeople(existingItemFieldsXML, updateFieldsXML);
		XmlChangeDetector.HACK_DetectAddedDRNumbers(existingItemFieldsXML, updateFieldsXML);
		XmlChangeDetector.HACK_DetectEmptyXmlElements(existingItemFieldsXML, updateFieldsXML);
		XmlChangeDetector.HACK_DetectMissingXmlElements(existingItemFieldsXML, updateFieldsXML);
		// Serializing from the cEvent ancestor stores the complete event rather than just its
		// fields.
		XMLELEMENT updatedIncidentXML = XMLTOOLS.FindParent(existingItemFieldsXML, "cEvent");
		if (updatedIncidentXML != null)
			{
			String updatedIncidentXMLString = XMLTOOLS.ShowTree(updatedIncidentXML);
			if (IsDebugging()) DebugTrace(fName + ": Setting updated XML into item ( " + existingItem.GetID() + " )" + "\n" + updatedIncidentXMLString);
			existingItem.SetContents(updatedIncidentXMLString);
			updated = true;
			}
		else
			{
			TraceError(fName + ": Unable to find event tag after update:\nNote: Trace is of top of the tree starting from element: " + existingItemFieldsXML + "\n\nFull tree:\n"+ XMLTOOLS.ShowTree(existingItemFieldsXML.FindRoot()));
			}
		}
	else
		{
		TraceError(fName + ": Unable to find fields tag for update.\nExistingXML:\n" + XMLTOOLS.ShowTree(existingItemContentXML) + "\n\nUpdate Event:\n" + XMLTOOLS.ShowTree(updateEventXML));
		}
	return updated;
	}
}
