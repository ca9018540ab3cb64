package com.garvilia.talon.cfs;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.UnitStatusCustomReportHandler;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.formatting.JTableFormatter;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUIViewDisplayOptions;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.talon.xml.TXGenerationOptions;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.SELFCOLOREDI;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERA;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERI;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.util.swing.JXMLTABLEHELPERBase;
import com.garvilia.util.swing.JXMLTCELLDATA;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Window to display and interact with the resources in the CFS lists.
 */
public class CFSResourceStatus extends JFRAME
{
	/** Use the agency-aware status group and field transform lookups */
	private boolean v2016A = true;

	/** Thread multiplier */
	private static final int SECONDS = 1000;
	/** Milliseconds in one minute */
	private static final int ONEMINUTE = 60000;
	/**
	 * Recipient names registered in InitTimers and removed in CloseWindow.
	 */
	private static final String UNIT_TIMER = "UnitTimer";
	private static final String UNIT_REFRESH = "UnitRefresh";
	/**
	 * Separator between entries in a timer update list.
	 */
	private static final String COMMA = ",";

	/** Class name for logging */
	private static final String CLASS = "CFSResourceStatus"; //$NON-NLS-1$

	/** TalonClientController */
	private TalonClientController ClientController;

	/** TIMSController */
	private TIMSControllerI TimsController;

	private DataModelManagerI DMM;

	private CADClientHandler CADClient;

	/** Data item that holds the report */
	private TDMiscInfo ReportItem;

	/** MBCLIENT */
	private MBCLIENT MB;

	/** TBaseObj for rendering objects/components */
	private TBaseObj BaseObj;

	/** Scrollable container (for table container) */
	private JSCROLLPANE TableScroll_Status;

	/** Table of resource status rows */
	private JXMLTABLE TableResourceStatus;

	/** Reporting rules for the resource status table */
	private JXMLTABLEDEF TableDefStatus;


	/** Label for indicating the last updated time */
	private JLabel LblLastUpdated;

	/** Text field (single line) for entering a resource id */
	private SCJTEXTFIELD ResourceNumberField;

	/** Button: Close / exit the window */
	private JButton BtnClose;

	/** Button: create a new resource */
	private JButton BtnNewResource;

	/** Button: edit the selected or entered resource */
	private JButton BtnEditResource;

	private JButton BtnUpdateMultiple;

	private SCJCHECKBOX ShowAllChkBox;

	// setup display options
	protected TUIViewDisplayOptions ViewOptionsItem;
	protected TUIViewDisplayOptions ViewOptionsStructure;

	private JXMLTABLECUSTOMIZERI RowFilter;

	/**
	 * Last seen checkbox value, used to skip change events that do not change the value.
	 */
	private String ShowAllLastValue = "";

	private String RecipientID = "";

	/**
	 * True only while a report query started by this window is running.
	 */
	private boolean UpdateDisplayFromQuery = false;

	private boolean CFSTimerStopExpiredOnDlgOpen = false;

	/** WinMgr */
	private WINMGR WinMgr;

	private FRMBaseTalonAppForm Parent;

	private TIMSSettings Settings;

	/** Thread that polls for unit timer updates */
	private THREAD CFSTimerThread;

	private String CFSTimerDefaultAlarmFile = "";
	private String CFSTimerAlarmFile = "";
	/**
	 * Seconds between polls. InitTimers overwrites this, with 0 when the setting is absent.
	 */
	private int CFSTimerFrequency = 30;

	/**
	 * Cleared by CloseWindow to end the polling loop.
	 */
	private boolean CheckTimer = true;

	private JLABEL AlertMsgLabel;
	/**
	 * Resource, start time and minutes of the alert currently on the label. Empty or 0 when no
	 * alert is shown.
	 */
	private String AlertResource = "";
	private String AlertStartTime = "";
	private int AlertMinutes = 0;

	/**
	 * Creates and displays the resource status window.
	 *
	 * @param parent
	 * @param sys
	 *            file-level access
	 * @param ClientController
	 * @param baseObj
	 */
	public CFSResourceStatus(FRMBaseTalonAppForm parent, SYSACCESS sys, TalonClientController ClientController, TBaseObj baseObj)
	{
		super("Resource Status", true, baseObj.GetMC());
		this.ClientController = ClientController;
		this.TimsController = ClientController.GetTIMSController();
		this.CADClient = this.ClientController.GetCADClient();
		this.MB = ClientController.GetMBClient();
		this.BaseObj = baseObj;
		DMM = TimsController.GetDataModelManager();
		// The personnel id is used as this window's CFS recipient id in all timer commands.
		RecipientID = "" + TimsController.GetOperator().PersonnelID;
		WinMgr = this;
		this.Parent = parent;
		Settings = TimsController.GetOperator().GetUserSettings();

		// This loads TableDefStatus, which CreateTables uses inside AddControls, so it must run
		// before AddControls.
		InitializeDisplayOptions();
		// set up formatting
		JCONTAINER top = this.GetJTop();
		top.SetInitialMinSize(350, 200); // sets default size of window
		// set up parent reference back to this object
		TimsController.SetCFSResourceStatusWindow(this);
		CADClient.SetCFSResourceWindow(this);
		ReportItem = this.CADClient.GetUnitStatusReport(true);

		this.AddControls(top, parent);// add all the controls

		SetSavePositionAndSize(sys, "CFSResourceStatus");

		if (parent != null)
			parent.ChangeColors(this); // set the colors of the controls in this

		Display(); // display the window
		Frame frm = GetFrame();
		if (frm != null && frm.getIconImage() == null && parent != null)
		{
			frm.setIconImage(parent.GetImage("talon16x16.gif")); //$NON-NLS-1$
		}
		// Timers start last, once the window is displayed and the table exists.
		this.InitTimers();
	}

	private void AddControls(JCONTAINER cont, FRMBaseTalonAppForm win)
	{
		MC.Trace("CFSResourceStatus.AddControls"); //$NON-NLS-1$

		// // Create Table
		CreateTables();

		// // Create table scroll pane
		TableScroll_Status = CreateScrollPane(cont, TableResourceStatus, "Resource Status");

		cont.Format(80);
		cont.add(TableScroll_Status); // add the scroll pane to the container

		// // // Create label for displaying the last update time
		cont.NextLine();
		cont.Format(16); // format the object to not stretch past the 16 column mark

		LblLastUpdated = cont.AddLabel("");

		String updateLabel = this.ReportItem != null ? this.ReportItem.GetCreatedDateTimeDisplay()
				: " - Error: Unable to retrieve report from server - ";

		UpdateInfoLabel(updateLabel);
		// Resource ID
		cont.AddLabel("Resource ID:"); //$NON-NLS-1$
		ResourceNumberField = new SCJTEXTFIELD("ResourceNumber", null, 12, 12, 4); //$NON-NLS-1$
		cont.Add(ResourceNumberField);
		// Edit button to open the resource dialog
		BtnEditResource = cont.AddButton("Edit"); //$NON-NLS-1$ // add the button to the container
		BtnNewResource = cont.AddButton("New Resource"); //$NON-NLS-1$ // add the button to the container

		cont.NextLine();
		final JCONTAINER msgContainer = cont.AddContainer();

		// The label is padded to 120 characters so its width stays fixed. The CLEARED branch
		// compares against this same padded form.
		AlertMsgLabel = JLABEL.GetSelfColoredLabel(STRUTIL.Pad("", 120, ' ', 2), java.awt.Color.white, java.awt.Color.red);
		AlertMsgLabel.setVisible(false);

		AlertMsgLabel.addMouseListener(new MouseListener()
		{
			@Override public void mouseClicked(MouseEvent e)
			{
			}

			@Override public void mouseReleased(MouseEvent e)
			{
			}

			@Override public void mouseEntered(MouseEvent e)
			{
			}

			@Override public void mouseExited(MouseEvent e)
			{
			}

			@Override public void mousePressed(MouseEvent e)
			{
				// Capture event only when double clicked
				if (e.getClickCount() == 2)
				{
					// Retrieve the item currently highlighted
					if (AlertResource.length() == 0)
					{
						int selectedRow = TableResourceStatus.getSelectedRow();
						MC.Trace("CFSResourceStatus.MouseListener selectedRow:" + selectedRow); //$NON-NLS-1$
						if (selectedRow != -1)
						{
							// Use the key column value from this row as the resource id
							AlertResource = GetKeyColumnData(selectedRow, TableResourceStatus);
						}
					}
					if (AlertResource.length() > 0)
					{
						MC.Trace("CFSResourceStatus.MouseListener AlertResource:" + AlertResource); //$NON-NLS-1$

						CADResource resource = TimsController.RetrieveCADResourceDetails(AlertResource, -1, true, true);

						DataObjectDlgI editDialog = TimsController.GetDialogByClass(DlgCFSResource.class);
						BITFLAGS dialogFlags = new BITFLAGS(1);
						editDialog.SetDlgData(resource, null);
						TimsController.ShowDialog(editDialog, false, true, true, 1, dialogFlags.IntValue());

						// clear resource
						ResourceNumberField.setText("");
					}
				}
			}
		});

		msgContainer.Add(AlertMsgLabel);

		// Format remaining buttons on the right side (right justified)
		cont.Format(8);

		BtnUpdateMultiple = cont.AddButton("Update"); //$NON-NLS-1$ // add the button to the container

		ShowAllChkBox = new SCJCHECKBOX("ShowAllFlag", "N", "Show All?", "Y", "N", MC);
		cont.Add(ShowAllChkBox);
		// reload the report when the checkbox value changes
		ShowAllChkBox.addChangeListener(new ChangeListener()
		{

			@Override public void stateChanged(ChangeEvent e)
			{
				String newValue = ShowAllChkBox.GetValue();

				MC.Trace("CFSResourceStatus.AddControls. ShowAllChkBox state changed. value:" + newValue);
				// ShowAllLastValue starts empty, so the first change event always reloads. Later
				// events reload only when the value really changes.
				if (!newValue.equals(ShowAllLastValue))
				{
					ShowAllLastValue = newValue;
					// The flag is set only around the report query, the same way as in the timer
					// refresh.
					UpdateDisplayFromQuery = true;
					ReportItem = CADClient.GetUnitStatusReport(true);
					UpdateDisplayFromQuery = false;
					BASUTIL.StartGC(MC);
				}
			}
		});

		BtnClose = cont.AddButton("Close"); // add the button to the container

		cont.NextLine();
	}

	/**
	 * Process the button events
	 *
	 * @param btn
	 */
	@Override protected void BtnPressed(JButton btn)
	{
		// The base class handles the button first.
		super.BtnPressed(btn);
		if (btn == BtnNewResource)
		{
			CreateNewBDO(new CADResource());
		}
		else if (btn == BtnEditResource)
		{
			EditItem();
		}
		else if (btn == BtnUpdateMultiple)
		{
			UpdateMultiple();
		}
		else if (btn == BtnClose)
		{
			CloseWindow();
		}
	}

	private void CFSCheckTimers()
	{
		String unitList;

		// Polling runs only for a positive frequency. InitTimers reads CFSTimerFrequency with a
		// default of 0, so without that setting the thread logs once and returns.
		if (CFSTimerFrequency > 0)
		{
			// CloseWindow clears CheckTimer, but the flag is tested only after a full sleep and
			// poll. One more poll can therefore happen up to one interval after the window closes.
			while (CheckTimer)
			{
				try
				{
					// The sleep comes before each poll, so the first poll happens one interval
					// after start. The frequency is in seconds: 30 gives a 30000 ms sleep.
					BASUTIL.SleepFor(CFSTimerFrequency * SECONDS);
					// Command format is CFSGetUnitTimerUpdates~recipient~UnitTimer, the same
					// recipient registered in InitTimers.
					unitList = this.DMM.SendCFSCommand("CFSGetUnitTimerUpdates" + "~" + this.RecipientID + "~" + UNIT_TIMER);

					// An empty reply or the literal "None" means there are no updates for this
					// cycle.
					if (STRUTIL.IsStringSet(unitList, true) == true && unitList.equals("None") == false)
					{
						MC.Trace("CFSCheckTimers. unitList:" + unitList); //$NON-NLS-1$
						// unitList format: comma separated entries of
						// type|issuing agency ori|resource id|message|minutes|start date and time|alarm file

						String[] units = STRUTIL.Split(unitList, COMMA);

						for (int i = 0; i < units.length; i++)
						{
							String typeMsg = "";
							String ori = "";
							String resource = "";
							String expireMsg = "";
							String minutes = "0";
							String startTime = "";
							String alarmFile = "";

							 // Each entry is type|ori|resource|message|minutes|start|alarm.
							 // Missing trailing fields keep the defaults above, so "EXPIRED|X|12"
							 // alerts unit 12 with an empty message and 0 minutes.
							 String[] unitGroup = STRUTIL.Split(units[i], "|");
							 if (unitGroup.length > 0)
							 {
								 typeMsg = unitGroup[0];
							 }
							 if (unitGroup.length > 1)
							 {
								 ori = unitGroup[1];
							 }
							 if (unitGroup.length > 2)
							 {
								 resource = unitGroup[2];
							 }
							 if (unitGroup.length > 3)
							 {
								 expireMsg = unitGroup[3];
							 }
							 if (unitGroup.length > 4)
							 {
								 minutes = unitGroup[4];
							 }
							 if (unitGroup.length > 5)
							 {
								 startTime = unitGroup[5];
							 }
							 if (unitGroup.length > 6)
							 {
								 alarmFile = unitGroup[6];
							 }

							 MC.Trace("CFSCheckTimers." //$NON-NLS-1$
							 	+ " i:" + i + " typeMsg:" + typeMsg //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
								 				+ " resource:" + resource + " expireMsg:" + expireMsg + " minutes:" + minutes + " start time:" + startTime + " alarmFile:" + alarmFile);

							if (typeMsg.equalsIgnoreCase("EXPIRED"))
							{
								// Set label to display expired timer for selected unit
								String alertMsg = "Timer Expired:" + resource + " " + expireMsg;
								AlertMsgLabel.setText(STRUTIL.Pad(alertMsg, 120, ' ', 2));
								AlertMsgLabel.setVisible(true);

								MC.Trace("CFSCheckTimers. alertMsg:" + alertMsg); //$NON-NLS-1$
								AlertResource = resource;
								// A non-numeric minutes field becomes 0 instead of throwing.
								AlertMinutes = STRUTIL.StrToInt(minutes, 0);
								AlertStartTime = startTime;

								// The entry's own alarm file wins, and the configured default is
								// used only when the entry gives none.
								if (STRUTIL.IsStringSet(alarmFile, true))
								{
									CFSTimerAlarmFile = alarmFile;
								}
								else
								{
									CFSTimerAlarmFile = this.CFSTimerDefaultAlarmFile;
								}

								// The sound is played on its own thread so the polling loop is not
								// held up while it plays.
								THREADI thread = new THREADI()
								{
									@Override
									public void RunInThread(int function, Object data)
									{
										// Play the alarm sound
										ClientController.GetSoundHandler().GetSoundPlayer().MakeSoundOrBeep(CFSTimerAlarmFile);
									}
								};

								THREAD.StartThread(thread, "TimerExpiredSound", this.MC);
								// "E" is the timer state written into the unit's row for an
								// expired timer.
								UpdateTimerInRow(resource, "E");
							}
							else if (typeMsg.equalsIgnoreCase("CLEARED"))
							{
								// CLEARED rebuilds the exact padded text that EXPIRED would have
								// shown for this resource and message. The label is hidden only if
								// it still shows that text, so a newer alert for another unit
								// stays visible.
								String alertMsg = STRUTIL.Pad("Timer Expired:" + resource + " " + expireMsg, 120, ' ', 2);
								String currentMsg = AlertMsgLabel.getText();
								MC.Trace("CFSCheckTimers. alertMsg\n:" + alertMsg + "| currentMsg:\n" + currentMsg + "|");
								if (currentMsg.equals(alertMsg) == true)
								{
									AlertMsgLabel.setVisible(false);
									AlertMsgLabel.setText(STRUTIL.Pad("", 120, ' ', 2));
								}
							}
							else if (typeMsg.equalsIgnoreCase("REFRESHLIST"))
							{
								// UpdateDisplayFromQuery is true only while the report query runs,
								// so IsUpdateDisplay tells callers the update came from this
								// refresh.
								UpdateDisplayFromQuery = true;
								this.ReportItem = this.CADClient.GetUnitStatusReport(true);
								UpdateDisplayFromQuery = false;
								BASUTIL.StartGC(MC);

							}
						}
					}
				}
				catch (NoSuchElementException ne)
				{
					String ErrMsg = "CFSCheckTimers: " + ne; //$NON-NLS-1$
					MC.Trace(ErrMsg);
				}
			}
			MC.Trace("CFSResourceStatus.CFSCheckTimers complete");
		}
		else
		{
			MC.Trace("CFSResourceStatus.CFSCheckTimers frequency is zero.  Not checking for activity");
		}
	}

	public void ClearAlertLabel(String resourceNumber)
	{
		// The label is cleared only when it belongs to this resource, so clearing another unit
		// leaves the current alert up.
		if (AlertResource.equals(resourceNumber))
		{
			AlertMsgLabel.setVisible(false);
			AlertMsgLabel.setText(STRUTIL.Pad("", 120, ' ', 2));
			AlertResource = "";
			AlertMinutes = 0;
			AlertStartTime = "";

		}
	}

	public void ClearAlertMsg(String resourceNumber, String agency, String expireMsg)
	{
		StringBuffer parameters = new StringBuffer();
		// Parameters are ORI~resource~agency~recipient~ClearMsg~message, appended after the
		// CFSUnitTimerSet command name.
		parameters.append(TimsController.GetOperator().ORI + "~" + resourceNumber + "~" + agency);
		parameters.append("~" + RecipientID);
		parameters.append("~" + "ClearMsg");
		parameters.append("~" + expireMsg);
		DMM.SendCFSCommand("CFSUnitTimerSet" + "~" + parameters.toString());
		// The label is cleared locally whatever SendCFSCommand returns.
		ClearAlertLabel(resourceNumber);
	}

	/**
	 * Delete all rows from the Table
	 */
	public void ClearRows()
	{
		if (TableResourceStatus != null)
		{
			this.TableResourceStatus.DeleteAllRows();
			MC.Trace("CFSResourceStatus.ClearRows");
		}
	}

	/**
	 * Handles the closing of the window, including stopping the timer
	 * polling and removing this window's CFS recipients.
	 *
	 */
	@Override public void CloseWindow()
	{
		// Unregister first so the controller stops routing updates to a window that is closing.
		TimsController.SetCFSResourceStatusWindow(null);
		// Recipients are removed only when InitTimers started the thread, which is also when it
		// added them.
		if (this.CFSTimerThread != null)
		{
			this.CheckTimer = false;
			DMM.SendCFSCommand("CFSDeleteRecipient" + "~" + RecipientID + "~" + UNIT_TIMER);
			DMM.SendCFSCommand("CFSDeleteRecipient" + "~" + RecipientID + "~" + UNIT_REFRESH);
		}

		super.CloseWindow();
	}

	/**
	 * Shows the dialog for a new BaseDataObject
	 */
	private void CreateNewBDO(BaseDataObject bdo)
	{
		MC.Trace("CFSResourceStatus.CreateNewBDO:" + bdo.toString()); //$NON-NLS-1$
		TimsController.ShowDialog(bdo, null, false, 1);
	}

	/**
	 * Creates a row filter for the table, if the configuration specifies such behavior.
	 */
	private JXMLTABLECUSTOMIZERI CreateRowFilterIfConfigured()
	{
		String fName = "CreateRowFilterIfConfigured"; //$NON-NLS-1$
		MC.Trace("CreateRowFilterIfConfigured"); //$NON-NLS-1$
		JXMLTABLECUSTOMIZERI filter = null;
		XMLPROPERTY settings = this.CADClient.GetLocalCADSettings();
		if (settings != null)
		{
			XMLPROPERTY filterXML = (XMLPROPERTY) settings.GetSubElement("UnitStatusFilter");
			if (filterXML != null)
			{
				// The filter class comes from the Class attribute. An object that does not
				// implement JXMLTABLECUSTOMIZERI yields no filter.
				String className = filterXML.GetAttrStr("Class");
				if (STRUTIL.IsStringSet(className, true))
				{
					Object obj = TalonTools.CreateSimpleTalonClass(className, this.ClientController, filterXML);
					if (obj != null)
					{
						if (obj instanceof JXMLTABLECUSTOMIZERI)
						{
							filter = (JXMLTABLECUSTOMIZERI) obj;
						}
						else
							MC.Trace("CreateRowFilterIfConfigured: " + "Object did not implement the proper interface."); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
						MC.Trace("CreateRowFilterIfConfigured: " + "Filter XML's class could not be constructed: " + filterXML); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
					MC.Trace("CreateRowFilterIfConfigured: " + "Filter XML item does not define the ( Class ) attribute: " + filterXML); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
				MC.Trace("Filter XML is not defined."); //$NON-NLS-1$
		}
		else
			MC.Trace("Local settings are not defined."); //$NON-NLS-1$
		return filter;
	}

	/**
	 * Creates a ScrollPane with appropriate settings for use in CFS.
	 *
	 * @param comp
	 *            the view of the scroll pane
	 *
	 * @return the new scroll pane
	 */
	protected JSCROLLPANE CreateScrollPane(JComponent comp)
	{
		JSCROLLPANE scroll;
		if (comp == null)
			scroll = new JSCROLLPANE(GetJTop());
		else
			scroll = new JSCROLLPANE(comp, GetJTop());

		SizeScrollBars(scroll);
		return scroll;
	}

	/**
	 * Creates a ScrollPane with appropriate settings for use in CFS, plus a header label
	 * ( w/ label text ), and then wraps all the information in a container and returns it in a scroll pane.
	 *
	 * @param viewContainer
	 *            container used in layout
	 * @param comp
	 *            component to center in the scrollpane
	 * @param label
	 *            text for the header label
	 *
	 * @return scroll pane wrapping the container that holds the label and the view's scroll pane
	 */
	private JSCROLLPANE CreateScrollPane(JCONTAINER viewContainer, JComponent comp, String label)
	{
		// use a container to format and align the label information over the scrollpane
		JCONTAINER cont = new JCONTAINER(viewContainer.GetListener(), this.MC);
		cont.Format(16);
		cont.Add(new HeaderLabel("             " + label));
		cont.NextLine(-3);
		cont.Format(80);
		cont.Add(CreateScrollPane(comp));
		return CreateScrollPane(cont);
	}

	/**
	 * Creates the main table from the unit status report.
	 */
	public void CreateTables()
	{
		MC.Trace("CFSResourceStatus.CreateTables");
		UnitStatusCustomReportHandler handler = this.CADClient.GetUnitStatusHandler();
		MC.Trace("CFSResourceStatus.CreateTables after GetUnitStatusHandler()");
		TDMiscInfo unitStatusReport = handler.GetUnitStatusReport();

		if (unitStatusReport != null)
		{
			XMLPROPERTY contents = unitStatusReport.GetContentsXML();
			MC.Trace("CFSResourceStatus.CreateTables contents:\n" + XMLTOOLS.ShowTree(contents));
			// A report without UnitList still gets a table, built from an empty element, so an
			// empty list shows an empty table.
			XMLPROPERTY unitList = XMLTOOLS.GetSubPropertyUsingPath(contents, "cEvent/cFields/cReportXML/UnitList", false);
			if (unitList == null)
			{
				unitList = new XMLPROPERTY("UnitList", MC);
				MC.Trace("CFSResourceStatus.CreateTables created empty unitList");
			}
			MC.Trace("CFSResourceStatus.CreateTables unitList:\n" + XMLTOOLS.ShowTree(unitList));
			// If the report is null the table stays null. The scroll pane is then built without a
			// view, and later callers check for null.
			this.TableResourceStatus = CreateTable(TableDefStatus, unitList);
		}
		else
			MC.Trace("CFSResourceStatus.CreateTables unitStatusReport is null");
	}

	/**
	 * Creates the table given the table definition and the parent XML item the rows will come from
	 *
	 * @param definition
	 * @param parentSection
	 *            XML whose sub elements are the table rows
	 * @return the new table, or null if the parent section was null
	 */
	private JXMLTABLE CreateTable(JXMLTABLEDEF definition, XMLPROPERTY parentSection)
	{
		String fName = "CFSResourceStatus.CreateTable"; //$NON-NLS-1$
		MC.Trace("CFSResourceStatus.CreateTable");
		JXMLTABLE table = null;
		if (parentSection != null)
		{
			table = JXMLTABLE.CreateTable(definition, parentSection.GetSubElements(), BaseObj);
			table.SetCheckedColumn(GetCheckColumn(table));
		}
		else
			MC.TraceError("CFSResourceStatus.CreateTable: " + "Parent section was null");

		MC.Trace("CFSResourceStatus.CreateTable table null? " + (table == null));
		return table;
	}

	/**
	 * Opens the resource dialog for the entered resource id, or for the selected row if none was entered.
	 */
	private void EditItem()
	{
		String resourceNumber = ResourceNumberField.getText();
		// A typed resource id takes precedence, and the selected row's key column is used only
		// when the field is empty. A row index of -1 means nothing is selected.
		if (resourceNumber.length() == 0 && this.TableResourceStatus != null)
		{
			int selectedRow = this.TableResourceStatus.getSelectedRow();
			MC.Trace("CFSResourceStatus.EditItem selectedRow:" + selectedRow); //$NON-NLS-1$
			if (selectedRow != -1)
			{
				// Use the key column value from this row as the resource id
				resourceNumber = this.GetKeyColumnData(selectedRow, this.TableResourceStatus);
			}
		}

		// Nothing happens if neither the field nor a selected row gives an id.
		if (resourceNumber.length() > 0)
		{
			DataObjectDlgI editDialog = TimsController.GetDialogByClass(DlgCFSResource.class);
			BITFLAGS dialogFlags = new BITFLAGS(1);
			CADResource resource = new CADResource();
			resource.ORI = TimsController.GetOperator().ORI;
			resource.ResourceNumber = ResourceNumberField.getText();
			resource = TimsController.RetrieveCADResourceDetails(resourceNumber, -1, true, false);
			editDialog.SetDlgData(resource, null);
			TimsController.ShowDialog(editDialog, false, true, true, 1, dialogFlags.IntValue());

			// clear resource.
			ResourceNumberField.setText("");
		}
	}

	/**
	 * Reformats the times given
	 *
	 * @param timeStr
	 * @return the time as HH:MM:SS if given as six digits, otherwise unchanged ("" for null)
	 */
	private String FormatTime(String timeStr)
	{
		String formattedTime = timeStr;

		if (timeStr == null)
		{
			formattedTime = "";
		}
		else
		{
			// Only six digits without a colon are reformatted: "143005" becomes "14:30:05". Values
			// like "1430" or "14:30:05" pass through unchanged.
			if ((timeStr.length() == 6) && (timeStr.indexOf(":") == -1))
			{
				formattedTime = timeStr.substring(0, 2) + ":" + timeStr.substring(2, 4) + ":" + timeStr.substring(4);
			}
		}
		return formattedTime;
	}

	/**
	 * Gets the value indicating which column has "checked" values.
	 *
	 * @param table
	 *            The table to use.
	 *
	 * @return The checked column. -1 is returned if none is defined.
	 */
	private int GetCheckColumn(JXMLTABLE table)
	{
		int checkColumn = -1;
		XMLPROPERTY xmlDef = table.GetTableDef().GetXML();
		XMLPROPERTY mouseXML = xmlDef.GetProperty("MouseListener");
		// If the table definition has no CheckColumn parameter, -1 is returned.
		checkColumn = STRUTIL.StrToInt(mouseXML.GetParameter("CheckColumn", null), checkColumn);
		return checkColumn;
	}

	/**
	 * Retrieves the value of the "checked" column for the given row
	 *
	 * @param row
	 *            Row to get the value of the checked column.
	 *
	 * @param table
	 *            The table to use.
	 *
	 * @return The value of the checked column.
	 */
	protected String GetCheckColumnData(int row, JXMLTABLE table)
	{
		String cellValue = "";
		int col = GetCheckColumn(table);
		if (col != -1)
		{
			cellValue = table.GetCheckedColumnData(row) + "";
		}
		else
			this.MC.Trace("Key column not defined.");
		return cellValue;
	}

	/**
	 * Gets the value indicating which column is the "key" column in the table.
	 *
	 * @param table
	 *            The table to use.
	 *
	 * @return The column to use as the key to the row. -1 is returned if none is defined.
	 */
	private int GetKeyColumn(JXMLTABLE table)
	{
		int keyColumn = -1;
		XMLPROPERTY xmlDef = table.GetTableDef().GetXML();
		XMLPROPERTY mouseXML = xmlDef.GetProperty("MouseListener");
		// If the table definition has no KeyColumn parameter, -1 is returned.
		keyColumn = STRUTIL.StrToInt(mouseXML.GetParameter("KeyColumn", null), keyColumn);
		return keyColumn;
	}

	/**
	 * Retrieves the value of the key column for the given row
	 *
	 * @param row
	 *            Row to get the value of the key for.
	 *
	 * @param table
	 *            The table to use.
	 *
	 * @return The value of the key column.
	 */
	protected String GetKeyColumnData(int row, JXMLTABLE table)
	{
		String cellValue = "";
		int col = GetKeyColumn(table);
		if (col != -1)
		{
			Object cellTagObj = table.GetCellTag(row, col);
			if (cellTagObj instanceof JXMLTCELLDATA)
			{
				JXMLTCELLDATA cellData = (JXMLTCELLDATA) cellTagObj;
				cellValue = cellData.GetDisplayString();
				// Click data, when present, overrides the displayed text as the key value.
				Object clickData = cellData.GetClickData();
				if (clickData != null)
					cellValue = clickData.toString();
			}
			else
				this.MC.TraceError("Expected cell tag of type " + JXMLTCELLDATA.class + ", got " + (cellTagObj != null ? cellTagObj.getClass() : null) + ".");
		}
		else
			this.MC.Trace("Key column not defined.");

		return cellValue;
	}

	/**
	 * Initializes formatting objects and reporting rules for the view
	 */
	protected void InitializeDisplayOptions()
	{
		String viewName = "Resource Status";

		// set up default options
		ViewOptionsItem = new TUIViewDisplayOptions(viewName, viewName, MC);
		ViewOptionsStructure = new TUIViewDisplayOptions(viewName, viewName, MC);

		ViewOptionsStructure.SetContentType("java/table");
		ViewOptionsItem.SetContentType("java/table");
		ViewOptionsItem.SetXMLGenerationOptions(TXGenerationOptions.CreateDefaultOptions());

		// set up formatting
		if (this.TableDefStatus == null)
			LoadTableDefinitions();

		// Both view options share the same formatter data and the same TableCustomizer.
		Object formatterData = JTableFormatter.WrapFormatterData(this.TableDefStatus, new TableCustomizer());
		ViewOptionsItem.SetFormatterData(formatterData);
		ViewOptionsStructure.SetFormatterData(formatterData);
	}

	private void InitTimers()
	{
		// Settings are read on every call, but the thread and recipients are created only once.
		CFSTimerFrequency = Settings.GetParameter("CFSTimerFrequency", 0);
		CFSTimerDefaultAlarmFile = Settings.GetParameter("CFSTimerDefaultAlarmFile", "");
		CFSTimerStopExpiredOnDlgOpen = Settings.GetParameter("CFSTimerStopExpiredOnDlgOpen", false);

		// Recipients are added before the thread starts, so the first poll already finds this
		// recipient registered.
		if (CFSTimerThread == null)
		{
			DMM.SendCFSCommand("CFSAddRecipient" + "~" + RecipientID + "~" + UNIT_TIMER);
			DMM.SendCFSCommand("CFSAddRecipient" + "~" + RecipientID + "~" + UNIT_REFRESH);

			CFSTimerThread = THREAD.StartThread(new TIMERTHREAD(), 0, null, CLASS, this.MC);
		}
		else
		{
			MC.Trace("CFSResourceStatus.InitTimers CFSTimerThread already running");
		}
	}

	public boolean IsIncludeInactive()
	{
		// This can be called before AddControls creates the checkbox. In that case inactive
		// resources are not included.
		if (this.ShowAllChkBox == null)
			return false;

		return this.ShowAllChkBox.GetValue().equalsIgnoreCase("Y");
	}

	public boolean IsUpdateDisplay()
	{
		return UpdateDisplayFromQuery;
	}

	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
		if (keyCode == KeyEvent.VK_ENTER)
		{
			EditItem();
		}
		else if ((keyCode == KeyEvent.VK_R) && (evt.isAltDown()))
		{
			ResourceNumberField.requestFocus();
		}
		else if ((keyCode == KeyEvent.VK_N) && (evt.isAltDown()))
		{
			CreateNewBDO(new CADResource());
		}
		else if ((keyCode == KeyEvent.VK_A) && (evt.isAltDown()))
		{
			String chkValue = ShowAllChkBox.GetValue();
			MC.Trace("CFSResourceStatus.KeyPressed. Alt-A chkValue:" + chkValue);
			// Toggling the value fires the change listener, which reloads the report.
			if (chkValue.equals("Y"))
			{
				ShowAllChkBox.SetValue("N");
			}
			else
			{
				ShowAllChkBox.SetValue("Y");
			}
		}
		else if ((keyCode == KeyEvent.VK_U) && (evt.isAltDown()))
		{
			UpdateMultiple();
		}
		else if (((keyCode == KeyEvent.VK_ESCAPE) && (evt.isShiftDown() == false)))
		{
			CloseWindow();
		}
	}

	/**
	 * Loads the table definition from the CAD engine and sets up its customizer.
	 */
	private void LoadTableDefinitions()
	{
		// fetch the XML from the CAD engine
		String tableDefStatus = this.CADClient.GetCADTableDefinitionString("CFSTableUnitStatus", "jtable_cfs_unitstatus.xml");
		// set up the customizer
		JXMLTABLECUSTOMIZERI customizer = new JXMLTABLECUSTOMIZERA()
		{
			@Override public Object GetCustomClass(String fullClassName, Map cache, Object settingsObject)
			{
				return TalonTools.CreateSimpleTalonClass(fullClassName, ClientController, settingsObject);
			}
		};

		TableDefStatus = new JXMLTABLEDEF(tableDefStatus, new TableHelper(), MC);
		TableDefStatus.SetCustomizer(customizer);
	}

	private void SizeScrollBars(JSCROLLPANE scroll)
	{
		TalonUserInfo userInfo = ClientController.GetUserInfo();
		if (userInfo != null)
		{
			TalonAppSettings settings = userInfo.GetTalonSettings();
			if (settings != null)
			{
				int sizeCode = settings.GetInt(settings.ScrollBarSize);
				scroll.SetScrollBarSize(sizeCode);
			}
		}
	}

	public void SortTable()
	{
		this.TableResourceStatus.Sort();
	}

	/**
	 * Updates the information label with the time and filter information
	 *
	 * @param msg
	 *            text
	 */
	private void UpdateInfoLabel(String msg)
	{
		String filteredAgencies = this.CADClient.GetCachedValue("FilterAgencies");
		String filteredAreas = this.CADClient.GetCachedValue("FilterAreas");
		STRINGCOLLECTION filters = new STRINGCOLLECTION(MC);
		filters.AddList(filteredAgencies);
		filters.AddList(filteredAreas);
		String filterMsg = filters.GetSize() > 0 ? ("   Filtered by: " + filters.GetCommaList()) : "";
		LblLastUpdated.setText("Last changed " + msg + filterMsg);
	}

	private void UpdateMultiple()
	{
		// Send the checked value of every row to the server
		if (TableResourceStatus != null)
		{
			StringBuffer buf = new StringBuffer();

			GetCheckColumn(TableResourceStatus);
			GetKeyColumn(TableResourceStatus);
			int count = TableResourceStatus.GetRowCount();
			for (int i = 0; i < count; i++)
			{
				String resource = GetKeyColumnData(i, TableResourceStatus);
				String showOption = GetCheckColumnData(i, TableResourceStatus);

				MC.Trace("CFSResourceStatus.BtnPressed BtnUpdateMultiple resource:" + resource + " showOption:" + showOption);
				// This builds resource|option pairs joined by commas, for example "12|Y,14|N". A
				// table with no rows sends nothing.
				if (buf.length() > 0)
					buf.append(",");
				buf.append(resource + "|" + showOption);
			}
			if (buf.length() > 0)
			{
				DataModelManagerI dmm = TimsController.GetDataModelManager();
				// IsIncludeInactive is sent as the text "true" or "false".
				String results = dmm.SendCFSCommand("CFSSetResourcesAvailable" + "~" + TimsController.GetOperator().ORI + "~" + TimsController.GetOperator().PersonnelID + "~" + this.IsIncludeInactive() + "~" + buf.toString());
				MC.Trace("CFSResourceStatus.BtnPressed BtnUpdateMultiple result after CFSSetResourcesAvailable:" + results);

				// The report is reloaded only after a command was sent.
				UpdateDisplayFromQuery = true;
				this.ReportItem = this.CADClient.GetUnitStatusReport(true);
				UpdateDisplayFromQuery = false;
			}
		}
	}

	/**
	 * Updates the table of resource status information with the XML given.
	 *
	 * @param prop
	 *            the XML representing the row.
	 * @param isRemove
	 *            boolean indicating if row is being removed (i.e. a "dispatched" resource link)
	 * @param doSort
	 *            boolean indicating whether or not to sort this table. Set to false to avoid lots of table sorts when
	 *            updating multiple rows.
	 */
	public void UpdateRow(XMLPROPERTY prop, boolean isRemove, boolean doSort)
	{
		MC.Trace("CFSResourceStatus.UpdateRow\n" + XMLTOOLS.ShowTree(prop)); //$NON-NLS-1$

		if (TableResourceStatus != null)
		{
			if (isRemove)
			{
				MC.Trace("CFSResourceStatus.UpdateRow isRemove"); //$NON-NLS-1$
				TableResourceStatus.DeleteRowByTag(prop, false);
			}
			else
			{
				boolean hide = prop.GetAttrBool("Hide"); //$NON-NLS-1$
				// A refresh is attempted even for hidden rows. Only a row that was not found and
				// is not hidden is added.
				boolean refreshedExistingRow = TableResourceStatus.RefreshRowByTag(prop, false);
				if (!hide)
				{
					if (refreshedExistingRow)
					{
						MC.Trace("CFSResourceStatus.UpdateRow Existing row was found and updated."); //$NON-NLS-1$
					}
					else
					{
						MC.Trace("CFSResourceStatus.UpdateRow Existing row was NOT found.  Will add row for this element.");
						TableResourceStatus.AddRow(prop);
					}
				}
			}
			// Callers updating many rows pass false and sort once at the end.
			if (doSort)
			{
				TableResourceStatus.Sort();
			}
			UpdateInfoLabel(BASUTIL.DisplayTime(79) + "");
			// Gives other threads a chance to run between row updates.
			Yield();
		}
		else
		{
			MC.Trace("CFSResourceStatus.UpdateRow table is null"); //$NON-NLS-1$
		}
	}

	public void UpdateTimerInRow(String resourceNumber, String timerState)
	{
		MC.Trace("CFSResourceStatus.UpdateTimerInRow resourceNumber:" + resourceNumber);
		if (resourceNumber.length() > 0)
		{
			CADResource resource = this.TimsController.RetrieveCADResourceDetails(resourceNumber, -1, false, true);

			UpdateTimerInRow(resource, timerState);
		}
	}

	public void UpdateTimerInRow(CADResource resource, String timerState)
	{
		// The resource must not be null here.
		CADIncidentResourceLink resourceLinkData = resource.GetCurrentIncidentLink();
		DataTransformer trans = TimsController.GetDataTransformer();

		MC.Trace("CFSResourceStatus.UpdateTimerInRow ResourceLinkData null? " + (resourceLinkData == null));

		if (resourceLinkData != null)
		{
			// get status group value
			String groupStatusCode = "";
			// v2016A selects the mapped list downloader instead of the plain one.
			if (v2016A)
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup(resourceLinkData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
			else
				groupStatusCode = TIMSDataTools.GetResourceStatusGroup(resourceLinkData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));

			// A link whose status group is "1" or "5" is replaced by an empty link, so the row
			// shows no incident data.
			if (groupStatusCode.equals("1") || groupStatusCode.equals("5"))
			{

				resourceLinkData = new CADIncidentResourceLink();
			}

		}

		// a resource without a current incident link is shown with empty link data
		if (resourceLinkData == null)
			resourceLinkData = new CADIncidentResourceLink();

		StringBuffer address = new StringBuffer();

		// The address is built only when StreetNumber is set. For example "12", "Main St", "" and
		// "Town" give "12 Main St,Town".
		if (resourceLinkData.StreetNumber != null)
		{
			address.append(resourceLinkData.StreetNumber);
			if (resourceLinkData.StreetName.length() > 0)
				address.append(" " + resourceLinkData.StreetName);
			if (resourceLinkData.Apartment.length() > 0)
				address.append(" " + resourceLinkData.Apartment);
			if (resourceLinkData.City.length() > 0)
				address.append("," + resourceLinkData.City);
		}

		// Rows built here are always added or refreshed, never removed.
		boolean isRemove = false;

		XMLPROPERTY prop = new XMLPROPERTY("UnitElement", this.MC);
		prop.SetParameter("Unit", resource.ResourceNumber);
		prop.SetParameter("ID", resource.GetCIDID());
		prop.SetParameter("Show", true);
		prop.SetPropertyValue("Group", resource.Agency);

		// v2016A passes the resource's agency ORI so the officer field is transformed per agency.
		if (v2016A)
			prop.SetPropertyValue("Name", trans.TransformField("OfficerID", resource.Officer1ID + "", resource.GetAgencyORI()));
		else
			prop.SetPropertyValue("Name", trans.TransformField("OfficerID", resource.Officer1ID + ""));

		prop.SetPropertyValue("Time", FormatTime(resourceLinkData.StatusTime));

		// A unit with no link to a call (or an empty one) shows its own status.
		String cadStatus = STRUTIL.IsStringSet(resourceLinkData.StatusCode, true) ? resourceLinkData.StatusCode : resource.StatusCode;
		if (v2016A)
			prop.SetPropertyValue("CADStatus", trans.TransformField("ResourceLinkStatus", cadStatus, resourceLinkData.GetAgencyORI()));
		else
			prop.SetPropertyValue("CADStatus", trans.TransformField("ResourceLinkStatus", cadStatus));

		prop.SetPropertyValue("Precinct", resource.District);

		prop.SetPropertyValue("ResourceID", resourceLinkData.ResourceID);
		prop.SetPropertyValue("Officer1ID", resourceLinkData.Officer1ID);
		prop.SetPropertyValue("Officer2ID", resourceLinkData.Officer2ID);
		prop.SetPropertyValue("cSpecialComment", resourceLinkData.Comments);
		prop.SetPropertyValue("Timer", timerState);

		// get status group value
		String statusCode = "";
		// An empty status code is used when the link has none, for example for an empty link.
		if (resourceLinkData != null && resourceLinkData.StatusCode != null)
			statusCode = resourceLinkData.StatusCode;

		String groupStatusCode = "";
		if (v2016A)
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(statusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
		else
			groupStatusCode = TIMSDataTools.GetResourceStatusGroup(statusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));

		// Incident type, number and address are filled only when the group is known and not "1".
		if ((groupStatusCode != null) && (groupStatusCode.equals("1") == false))
		{
			prop.SetPropertyValue("DispCode", resourceLinkData.IncidentType);
			prop.SetPropertyValue("cIncidentNumber", resourceLinkData.IncidentNumber);
			prop.SetPropertyValue("DispAddress", address.toString());
		}

		// Sorts after every single timer update.
		this.UpdateRow(prop, isRemove, true);
	}

	/**
	 * Yield to other threads
	 */
	public void Yield()
	{
		try
		{
			// Exceptions from the yield are ignored.
			Thread.yield();
		}
		catch (Exception e)
		{
		}
	}

	// This label provides its own colors, using the table header colors
	private class HeaderLabel extends JLABEL implements SELFCOLOREDI
	{
		private HeaderLabel(String label)
		{
			super(label);
		}

		public Color[] GetColors(Object callingContainer)
		{
			return ClientController.GetWin().GetTableHeaderColors();
		}
	}

	// Table Customizer
	private class TableCustomizer implements JXMLTABLECUSTOMIZERI
	{

		public Object GetCustomClass(String fullClassName, Map cache, Object settingsObject)
		{
			return TalonTools.CreateSimpleTalonClass(fullClassName, ClientController, settingsObject);
		}

		public boolean IncludeRow(XMLPROPERTY rowProperty, JXMLTABLE table, JXMLTABLEDEF tableDef)
		{
			boolean include = true;

			// Without a configured RowFilter every row is included.
			if (RowFilter != null)
			{
				include = RowFilter.IncludeRow(rowProperty, table, tableDef);
			}
			return include;
		}

	}

	private boolean RowSelectionInProgress = false;

	// Table helper -- header colors
	private class TableHelper extends JXMLTABLEHELPERBase
	{
		public Color[] GetHeaderColors()
		{
			return ClientController.GetWin().GetTableHeaderColors();
		}

		@Override
		public void RowSelectionChanged(int[] rowIdxs, Object[] rowTags)
		{
		}

	}

	// Thread that polls for unit timer updates
	private class TIMERTHREAD implements THREADI
	{
		public void RunInThread(int function, Object data)
		{
			MC.Trace("TIMERTHREAD.RunInThread"); //$NON-NLS-1$
			// Runs the polling loop, which blocks this thread until CheckTimer is cleared.
			CFSCheckTimers();
		}
	}
}
