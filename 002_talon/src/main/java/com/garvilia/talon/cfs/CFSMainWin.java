package com.garvilia.talon.cfs;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.CallsLogCustomReportHandler;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.SplitterLocationController;
import com.garvilia.talon.ui.TUIViewDisplayOptions;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.DATE;
import com.garvilia.util.SELFCOLOREDI;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERA;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERI;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.util.swing.JXMLTABLEHELPERBase;
import com.garvilia.util.swing.JXMLTCELLDATA;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class CFSMainWin extends JFRAME
	{
	/***************************************************************************
		Class Variables & Properties
	***************************************************************************/
	private boolean v2016A = true;
	private TalonClientController ClientController;
	private TIMSControllerI TimsController;
	private TIMSSettings Settings;
	private CADClientHandler CADClient;
	
	private TDMiscInfo ReportItem;
	
	private MBCLIENT MB;
	private TBaseObj BaseObj;

	private JXMLTABLEDEF TableDefAssignedCalls, TableDefPendingCalls;
	private String AgencyORI = ""; 

	private JSCROLLPANE TableScroll_AssignedCalls, TableScroll_PendingCalls;
	private JXMLTABLE TableAssignedCalls, TablePendingCalls;
	private JLabel LblLastUpdated;
	private SCJTEXTFIELD CallNumberField;
	private javax.swing.JButton BtnClose,BtnNewCall,BtnEditCall,BtnResourceStatus;;
	/*****************************************************************************
		Constructor
	*****************************************************************************/
	public CFSMainWin(FRMBaseTalonAppForm parent, SYSACCESS sys, TalonClientController clientController, TBaseObj baseObj)
		{
		//Initialize... 
		super("Call for Service", true, baseObj.GetMC());
		
		//Set the private data from the parameters...
		ClientController = clientController;
		CADClient = ClientController.GetCADClient();
		MB = clientController.GetMBClient();
		BaseObj = baseObj;
	
		//Get the TIMS Controller and the operator's settings...
		TimsController = ClientController.GetTIMSController();
		Settings = TimsController.GetOperator().GetUserSettings();
		AgencyORI = TimsController.GetOperator().ORI;
		MC.Trace("CFSMainWin. AgencyORI:" + AgencyORI);
		
		//Check the permission to run CFS... 
		if (Settings.Permit_RunCFS())
			{
			//Tell the CAD Client Handler that the CFS Window is open...
			CADClient.SetCFSWindow(this);
		
			//Tell the CAD Client Handler the TIMS Controller is running...
			CADClient.SetTIMSController(ClientController.GetTIMSController());
		
			//Load the table definitions used for the assigned and pending call tables...
			LoadTableDefinitions();

			//Get the top container to hold the controls...
			JCONTAINER top = GetJTop();
			top.SetInitialMinSize(350,350);
			
			//Register this window with the TIMS Controller...
			ClientController.GetTIMSController().SetCFSMainWindow(this);
			
			//Get a 'callsLog' report from the CAD client handler. 
			ReportItem = CADClient.GetCallsReport(true);
		
			//Add the controls to the JContainer...
			AddControls(top, parent);
						
			//Set up an auto-save position and size listener
			//This will save the position and size of the 
			//window when it's closed, and will restore
			//it the next time the window is displayed...
			SetSavePositionAndSize(sys, "CFSMainWin");
			
			//Set the colors for this dialog...
			if (parent != null) parent.ChangeColors(this);
			
			//Display the dialog...
			Display();
		
			//Set the frame icon if none is set...
			Frame frame = GetFrame();
			if (frame != null && frame.getIconImage() == null && parent != null)
				{
				frame.setIconImage(parent.GetImage("talon16x16.gif"));
				}
			
			//Launch the CAD Resource Status window...
			if (Settings.IsAutoLaunchResourceStatus()) DisplayResourceStatusWindow();
			}
		}
	
	/*****************************************************************************
		AddControls
	*****************************************************************************/
	private void AddControls(JCONTAINER cont, FRMBaseTalonAppForm win)
		{
		//Create tables for the assigned calls and pending calls...
		CreateTables();
		
		//Make scroll panes for the tables...
		TableScroll_AssignedCalls = CreateScrollPane(cont, TableAssignedCalls, "Assigned Calls");
		TableScroll_PendingCalls = CreateScrollPane(cont, TablePendingCalls, "Pending Calls");
		
		//Create the splitter to hold them...
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				false, TableScroll_AssignedCalls, TableScroll_PendingCalls);
		
		cont.Format(80);
		cont.Add(splitter);
		
		SplitterLocationController.AddManualControlSplitterLocationManager(splitter, "CFS", 0, MC);
		
		//Add some buttons at the bottom...
		cont.NextLine();

		//Add the updated time label. 
		cont.Format(16);
		LblLastUpdated = cont.AddLabel("");
		String updateLabel = (ReportItem != null) ? ReportItem.GetCreatedDateTimeDisplay() : " - Error: Unable to retrieve report from server - ";
		UpdateInfoLabel(updateLabel);
		
		//Add the funky, fast access call number field... 
		cont.AddLabel("Call Number:");
		CallNumberField = new SCJTEXTFIELD("CallNumber", null, 12, 12, 4);
		cont.Add(CallNumberField);
		
		BtnEditCall = cont.AddButton("Edit");
		BtnNewCall = cont.AddButton("New Call");
		BtnResourceStatus = cont.AddButton("Resources");
		BtnClose = cont.AddButton("Close");
		
		cont.NextLine();
		}
	
	/*****************************************************************************
		BtnPressed
	*****************************************************************************/
	@Override
	protected void BtnPressed(JButton btn)
		{
		// The base class handles the button first, then this window acts on its own buttons.
		super.BtnPressed(btn);
		
		if (btn == BtnNewCall)
			{
			CreateNewCall();
			}
		else if (btn == BtnEditCall)
			{
			EditItem();
			}
		else if (btn == BtnResourceStatus)
			{
			DisplayResourceStatusWindow();
			}
		else if (btn == BtnClose)
			{
			CloseWindow();
			}
		}
	
	/*****************************************************************************
		CloseWindow
	*****************************************************************************/	
	@Override
	public void CloseWindow()
		{
		//Set the main window to NULL...
		ClientController.GetTIMSController().SetCFSMainWindow(null);
		
		//Then close normally...
		super.CloseWindow();
		}
	
	/*****************************************************************************
		CreateNewCall
	*****************************************************************************/	
	private void CreateNewCall()
		{
		MC.Trace("CFSMainWin.CreateNewCall");
		TIMSControllerI timsController = ClientController.GetTIMSController();
		DataObjectDlgI editDialog = timsController.GetDialogByClass(DlgCFSIncident.class);
		
		// A new call starts from an empty incident with DetailsNeeded off, so the dialog does not
		// ask the server for details of a call that does not exist yet.
		BITFLAGS dialogFlags = new BITFLAGS(1);
		CADIncident incident = new CADIncident();
		incident.DetailsNeeded = false;
		editDialog.SetDlgData(incident, null);
		timsController.ShowDialog(editDialog, false, true, true, 1,
				dialogFlags.IntValue());
		}
	
	/*****************************************************************************
		CreateScrollPane
	*****************************************************************************/
	protected JSCROLLPANE CreateScrollPane(JComponent comp)
		{
		JSCROLLPANE scroll;
		// A null component yields a scroll pane over the top container.
		if (comp == null)
			scroll = new JSCROLLPANE(GetJTop());
		else
			scroll = new JSCROLLPANE(comp, GetJTop());
			
		SizeScrollBars(scroll);
		return scroll;
		}

	private class HeaderLabel extends JLABEL implements SELFCOLOREDI
		{
		private HeaderLabel(String label)
			{
			super(label);
			}

		/**
		 * Colors are asked from the main window on each call, so header labels follow later color
		 * changes.
		 */
		@Override
		public Color[] GetColors(Object callingContainer)
			{
			return ClientController.GetWin().GetTableHeaderColors();
			}
		}
	
	/**
	 * Wraps the table in a container with a header label above it, and puts that container in an
	 * outer scroll pane. The result is the pane placed in the splitter.
	 */
	private JSCROLLPANE CreateScrollPane(JCONTAINER viewContainer, JComponent comp, String label)
		{
		JCONTAINER cont = new JCONTAINER(viewContainer.GetListener(), MC);
		cont.Format(16);
		cont.Add(new HeaderLabel("             " + label));
		cont.NextLine(-3);
		cont.Format(80);
		cont.Add(CreateScrollPane(comp));
		return CreateScrollPane(cont);
		}
	
	/*****************************************************************************
		CreateTables
	*****************************************************************************/
	private void CreateTables()
		{
		//Get the CallsLog report handler from the CADCLientHandler and use it to grab
		//the report XML trees for the assigned & pending calls... 
		CallsLogCustomReportHandler handler = CADClient.GetCallsLogHandler();

		//Create the Assigned and Pending call tables...
		TableAssignedCalls = CreateTable(TableDefAssignedCalls, handler.GetAssignedCallsSection());
		TablePendingCalls = CreateTable(TableDefPendingCalls, handler.GetPendingCallsSection());
		}
	
	/*****************************************************************************
		CreateTable
	*****************************************************************************/
	private JXMLTABLE CreateTable(JXMLTABLEDEF def, XMLPROPERTY parentSection)
		{
		// Returns null and logs an error when the report has no such section. Only the section's
		// rows are handed to the table, not the whole report tree.
		String fName = "CreateTable";
		JXMLTABLE table = null;
		
		//Create the table using the parent section only, not the entire report tree!
		//Get the list of XMLPROPERTY rows from the specified parent section...
		if (parentSection != null)
			{
			table = JXMLTABLE.CreateTable(def, parentSection.GetSubElements(), BaseObj);
			}
		else
			{
			MC.TraceError("CreateTable: Parent section was null");
			}
		
		return table;
		}
	
	/*****************************************************************************
		DisplayResourceStatusWindow
	*****************************************************************************/
	private void DisplayResourceStatusWindow()
		{
		// Only one resource status window is kept: an existing one is brought to the front instead
		// of opening another.
		if (ClientController.GetTIMSController().GetCFSResourceStatusWindow() != null)
			{
			//Bring the existing window to the front...
			ClientController.GetTIMSController().GetCFSResourceStatusWindow().RequestWinToFront();
			}
		else
			{
			//Create and show the window...
			new CFSResourceStatus(
					ClientController.GetWin(),
					MC.GetSys(),
					ClientController,
					BaseObj);
			}
		}
	
	/*****************************************************************************
		EditItem
	*****************************************************************************/
	private void EditItem()
		{
		MC.Trace("CFSMainWin.EditItem");
		String callNumber = CallNumberField.getText();
		
		String agencyORI = "";
		
		// A typed call number wins over any table selection. Only when the field is empty is the
		// selection used, and the assigned table is checked before the pending one.
		if (callNumber.length() == 0)
			{
			//Use the selection as the call number, if it works. 
			int selectedRowAssigned = TableAssignedCalls.getSelectedRow();
			int selectedRowPending = TablePendingCalls.getSelectedRow();
			
			if (selectedRowAssigned != -1)
				{
				//Assigned call selected -- use its key column as the #... 
				callNumber = GetCellData(selectedRowAssigned, TableAssignedCalls);
			
				}
			else if (selectedRowPending != -1)
				{
				//Pending call selected -- use its key column as the #... 
				callNumber = GetCellData(selectedRowPending, TablePendingCalls);
				}
			}
		
		if (callNumber.length() > 0)
			{
			TIMSControllerI timsController = ClientController.GetTIMSController();
			DataObjectDlgI editDialog = timsController.GetDialogByClass(DlgCFSIncident.class);
			BITFLAGS dialogFlags = new BITFLAGS(16);
			//Format the call number to punchlist format 
			//if it is not more than 6 characters...
			if (callNumber.length() <= 6)
				{
				DATE today = new DATE();
				String year = "" + today.GetYear();
				//Keep the last two digits, for example 2014 becomes 14.
				if (year.length() > 3)
					{
					year = year.substring(2,4);
					}
				callNumber = year + STRUTIL.Pad(callNumber, 6, '0', 1);
				}
			CADIncident incident = null;
			if(v2016A)
				{
				incident = timsController.RetrieveCADIncidentDetails(callNumber, agencyORI);
				}
			else
				{
				incident = timsController.RetrieveCADIncidentDetails(callNumber);
				}
			
			if(incident != null)
				{
				// Details were just retrieved, so the dialog is told not to fetch them again.
				incident.DetailsNeeded = false;
				editDialog.SetDlgData(incident, null);
				timsController.ShowDialog(editDialog, false, true, true, 1,
						dialogFlags.IntValue());
				}
			
			//Reset the text field... 
			CallNumberField.setText("");
			}
		}
	
	protected String GetCellData(int row, JXMLTABLE table)
		{
		String cellValue = "";
		int col = GetKeyColumn(table);
		
		if (col != -1)
			{
			Object cellTagObj = table.GetCellTag(row, col);
			if (cellTagObj instanceof JXMLTCELLDATA)
				{
				JXMLTCELLDATA cellData = (JXMLTCELLDATA) cellTagObj;
				
				// Use the text on the table as a backup, after trying to find click data
				cellValue = cellData.GetDisplayString();
				MC.Trace("Cell data from tag=\"" + cellValue + "\".");
				
				// Click data, when set, is preferred over the displayed text, so the key cell can
				// show one value and still look up another.
				Object clickData = cellData.GetClickData();
				
				if (clickData != null)
					{
					MC.Trace("Using click data \"" + clickData + "\".");
					cellValue = clickData.toString();
					}
				else MC.Trace("Click data not set.");
				}
			else MC.TraceError("Expected cell tag of type " + JXMLTCELLDATA.class
					+ ", got " + ((cellTagObj != null) ? cellTagObj.getClass() : null) + ".");
			}
		else MC.Trace("Key column not defined.");
		
		// Returns "" when there is no key column or the tag is not JXMLTCELLDATA, which makes
		// EditItem do nothing for that selection.
		return cellValue;
		}

	public TUIViewDisplayOptions GetDisplayOptions(Object itemForDisplay)
		{
		TUIViewDisplayOptions dspOptions = null;
		
		return dspOptions;
		}
	
	/*****************************************************************************
		GetKeyColumn
	*****************************************************************************/
	private int GetKeyColumn(JXMLTABLE table)
		{
		int keyColumn = -1;
		
		//Get the XML definition for mouse listeners from the table definition...
		XMLPROPERTY xmlDef = table.GetTableDef().GetXML();
		XMLPROPERTY mouseXML = xmlDef.GetProperty("MouseListener");
		// Returns -1 when the MouseListener XML has no KeyColumn parameter or it is not a number.
		// Callers treat -1 as "no key column".
		keyColumn = STRUTIL.StrToInt(mouseXML.GetParameter("KeyColumn", null), keyColumn);
		MC.Trace("CFSMainWin.GetKeyColumn keyColumn:" + keyColumn + " mouseXML:" + mouseXML.ShowTree());
		return keyColumn;
		}

	/*****************************************************************************
		IsActive
	*****************************************************************************/
	public boolean IsActive()
		{
		return true;
		}
	
	/*****************************************************************************
		KeyPressed
	*****************************************************************************/
	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
		{
		// Enter opens the typed or selected call. Escape closes the window unless Shift is held.
		if (keyCode == KeyEvent.VK_ENTER)
			{
			EditItem();
			}
		else if ((keyCode == KeyEvent.VK_C) && evt.isAltDown())
			{
			//This is the 'Call Number' field...
			CallNumberField.requestFocus();
			}
		else if ((keyCode == KeyEvent.VK_N) && evt.isAltDown())
			{
			CreateNewCall();
			}
		else if ((keyCode == KeyEvent.VK_R) && evt.isAltDown())
			{
			DisplayResourceStatusWindow();
			}
		else if ((keyCode == KeyEvent.VK_ESCAPE) && !evt.isShiftDown())
			{
			CloseWindow();
			}
		}
	
	/*****************************************************************************
		LoadTableDefinitions
	*****************************************************************************/
	private void LoadTableDefinitions()
		{
		//Get the xml for the assigned & pending calls table definitions...
		String tableDefAssignedCalls = CADClient.GetCADTableDefinitionString("CFSTableAssignedCalls",
				"jtable_cfs_assignedcalls.xml");
		String tableDefPendingCalls = CADClient.GetCADTableDefinitionString("CFSTablePendingCalls",
				"jtable_cfs_pendingcalls.xml");
		
		// Set the custom attribute helper to create Talon objects.
		JXMLTABLECUSTOMIZERI customizer = new JXMLTABLECUSTOMIZERA()
			{
			@Override
			public Object GetCustomClass(String fullClassName, Map cache, Object settingsObject)
				{
				Object cObject = TalonTools.CreateSimpleTalonClass(fullClassName, ClientController,
						settingsObject);
				return cObject;
				}
			};
		
		// Each definition gets its own TableHelper because the helper decides which table is
		// "other" from GetTable(). The customizer is shared because it keeps no per-table state.
		TableDefAssignedCalls = new JXMLTABLEDEF(tableDefAssignedCalls, new TableHelper(), MC);
		TableDefPendingCalls = new JXMLTABLEDEF(tableDefPendingCalls, new TableHelper(), MC);
		TableDefAssignedCalls.SetCustomizer(customizer);
		TableDefPendingCalls.SetCustomizer(customizer);
		}

	private boolean RowSelectionInProgress = false;

	private class TableHelper extends JXMLTABLEHELPERBase
		{
		/**********************************************************************
			GetHeaderColors
		**********************************************************************/
		@Override
		public java.awt.Color[] GetHeaderColors()
			{
			return ClientController.GetWin().GetTableHeaderColors();
			}

		/**********************************************************************
			RowSelectionChanged
		**********************************************************************/
		@Override
		public void RowSelectionChanged(int[] rowIdxs, Object[] rowTags)
			{
			// Clearing the other table's selection fires this callback again on that table's
			// helper. The flag stops that nested call from clearing the first table back. As a
			// result at most one table holds a selection.
			if (!RowSelectionInProgress)
				{
				RowSelectionInProgress = true;
				JSIMPLETABLE table = GetTable();
				JSIMPLETABLE otherTable = (table == TableAssignedCalls) ? TablePendingCalls
						: TableAssignedCalls;
				otherTable.clearSelection();
				RowSelectionInProgress = false;
				}
			}
		}
	
	/*****************************************************************************
		SizeScrollBars
	*****************************************************************************/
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
	
	/*****************************************************************************
		UpdateInfoLabel
	*****************************************************************************/
	private void UpdateInfoLabel(String msg)
		{
		LblLastUpdated.setText("Last changed " + msg);
		}
	
	/*****************************************************************************
		UpdateRow
	*****************************************************************************/
	public void UpdateRow(XMLPROPERTY rowProperty, boolean isRemove, boolean isPending)
		{
		MC.Trace("CFSMainWin.UpdateRow isPending:" + isPending + " isRemove:" + isRemove + "\n" + rowProperty.ShowTree());
		String callNumber = rowProperty.GetAttrStr("myIncidentID");
		
		JXMLTABLE table = (isPending) ? TablePendingCalls : TableAssignedCalls;
		JXMLTABLE otherTable = (isPending) ? TableAssignedCalls : TablePendingCalls;
		
		if(isRemove)
			{
			table.DeleteRowByTag(rowProperty, false);
			}
		else
			{
			// The row is matched by its tag. If no existing row matches, it is added as a new row.
			boolean refreshedExistingRow = table.RefreshRowByTag(rowProperty, false); 
			
			if (refreshedExistingRow)
				{
				MC.Trace("Existing row was found and updated.");
				}
			else
				{
				MC.Trace("Existing row was NOT found.  Will add row for this element.");
				table.AddRow(rowProperty);
				
				XMLELEMENT fieldsTag = rowProperty.GetSubElement("cFields");
				int dispatcherID = STRUTIL.StrToInt(fieldsTag.GetSubElementText("cDispatcherID"), -1);
				String dispatchPos = fieldsTag.GetSubElementText("cDispatchPosition");
				String dispatcherLine = Settings.GetParameter("CFSDispatchPosition", "");
				
				MC.Trace("CFSMainWin.UpdateRow dispatcherID:" + dispatcherID + " dispatchPos:" + dispatchPos  + " dispatcherLine:" + dispatcherLine + " callNumber:" + callNumber);
			
				// The edit dialog opens by itself only for a newly added call that has no
				// dispatcher yet and whose dispatch position matches this operator's
				// CFSDispatchPosition setting. A missing or unparsable dispatcher ID reads as -1
				// and counts as unassigned.
				if ((dispatcherID < 1) && (dispatchPos != null) && (dispatchPos.equals(dispatcherLine)))
					{
					// Create a thread to do a simulated selection of the row and pull up the edit window automatically after the other work is done here.
					THREADI runner = new THREADI()
						{
						@Override
						public void RunInThread(int function, Object data)
							{
							CallNumberField.setText(callNumber);
							EditItem();
							}
						};
					THREAD.StartThread(runner, "New Call", MC);
					}
				}	
			}
		
		// The row is always removed from the other table, so a call whose pending state changed
		// moves across rather than showing in both. On a removal it is deleted from both tables.
		otherTable.DeleteRowByTag(rowProperty, false);

		// Both tables are re-sorted after every change, because each one may have gained or lost a
		// row.
		table.Sort();
		otherTable.Sort();
		
		//Update the 'last updated time' label
		UpdateInfoLabel("" + BASUTIL.DisplayTime(79));
		}
	}
