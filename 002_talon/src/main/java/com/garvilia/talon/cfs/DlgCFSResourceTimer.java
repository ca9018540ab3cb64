/*
 * Shows a window where an operator starts, restarts or stops a countdown timer on one CAD
 * resource, and adds comments to that resource's history. The constructor finds the resource's
 * current incident link, then AddControls builds the read-only details, an optional live clock,
 * the minutes and comment fields, and the buttons. Buttons and keys go through BtnPressed or
 * KeyPressed to StartTimer, StopTimer or WriteResourceComment. These send tilde-separated CFS
 * commands through the data model manager and rebuild the resource's row in the CFS resource
 * status window. StartTimer and StopTimer also change TimerActiveFlag on the CADResource object
 * the caller passed in, then close the window.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIMER;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DlgCFSResourceTimer extends JFRAME 
{
	/**
	 * Chooses which status-group list downloader and which TransformField overload are used. It
	 * starts true and no method here reassigns it.
	 */
	private boolean v2016A = true;
	
	private static final int Version = 1;
	private static final String Description = "View/Edit DlgCFSResourceTimer";
	
	/**
	 * Codes for status groups, compared with the result of TIMSDataTools.GetResourceStatusGroup.
	 * Only AVAILABLE and CLEARED are tested in this class.
	 */
	private static final String RESOURCE_STATUS_AVAILABLE = "1";
	private static final String RESOURCE_STATUS_DISPATCHED = "2";
	private static final String RESOURCE_STATUS_ENROUTE = "3";
	private static final String RESOURCE_STATUS_ONSCENE = "4";
	private static final String RESOURCE_STATUS_CLEARED = "5";
	private static final String STATUS_PENDING = "3";
	private static final String STATUS_CLOSED = "5";
	private static final String STATUS_ASSIGNED = "7";
	
	/**
	 * Resource type codes, compared case-insensitively with CADResourceData.ResourceType to pick
	 * that type's default timer minutes from the incident link.
	 */
	private static final String RESOURCE_TYPE_LE = "1";
	private static final String RESOURCE_TYPE_FIRE = "2";
	private static final String RESOURCE_TYPE_EMS = "3";
	private static final String RESOURCE_TYPE_RESCUE = "4";
	/**
	 * HOURS works out to 60 * 60 = 3600.
	 */
	public static final int MINUTES = 60;
	public static final int HOURS = 60 * MINUTES;
	
	private static final String FONT_NAME = "Dialog";
	
	private TalonClientController ClientController;
	private TIMSControllerI TIMSController;
	private Personnel Operator;
	private DataModelManagerI DMM;
	private FRMBaseTalonAppForm Parent;
	private JCONTAINER ControlsContainer;
	private CADResource CADResourceData;
	private CADIncidentResourceLink ResourceLinkData;
	/**
	 * A value above zero changes the start button to "Restart Timer" and pre-fills the minutes
	 * field. It also stops the per-type defaults from being read.
	 */
	private int PriorTimerMinutes = 0;
	/**
	 * When not empty, the Started/Current/Elapsed rows and the ticking ClockTimer are added.
	 * Otherwise they are left out.
	 */
	private String PriorStartTime = "";
	private String OfficerName1 = "";
	private String OfficerName2 = "";
	/**
	 * Set in AddControls only when the link has an incident type and no prior minutes were given.
	 * StartTimer sends it as the last field of the start command.
	 */
	private String AlarmFile = "";
	
	private JButton BtnStart;
	private JButton BtnStop;
	private JButton BtnComment;
	
	private SCJTEXTFIELD TimerMinutesText;
	private SCJTEXTFIELD CommentsText;
	
	private DlgCFSResourceTimer WinMgr = this;
        
    private CFSResourceStatus ResourceStatusWindow;	
	
	/**
	 * All work happens here, because AddControls both builds and displays the window. The window
	 * is on screen when the constructor returns.
	 */
	public DlgCFSResourceTimer(TalonClientController clientController, FRMBaseTalonAppForm parent, MCTRACE mc, CADResource cadResource, int timerMinutes, String startTime)
	{
		super("CFS Resource Timer", true, mc);
		
		ClientController = clientController;
		TIMSController = ClientController.GetTIMSController();
		Parent = parent;
		CADResourceData = cadResource;
		Operator = TIMSController.GetOperator();
		DMM = TIMSController.GetDataModelManager();
		PriorTimerMinutes = timerMinutes;
		PriorStartTime = startTime;
		
		// The link is read once and kept. StartTimer, UpdateStatusWindow and WriteResourceComment
		// all read incident and address fields from this copy.
		ResourceLinkData = CADResourceData.GetCurrentIncidentLink();
        MC.Trace("DlgCFSResourceTimer ResourceLinkData null? "+(ResourceLinkData == null));
        if(ResourceLinkData!=null)
        {
            String groupStatusCode="";
            
            if(v2016A) //startg9b
            	groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceLinkData.StatusCode,TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
            else//endg9b
        	      groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceLinkData.StatusCode,TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));

            
            // A resource whose link status maps to the available or cleared group is treated as
            // unassigned: an empty link replaces the real one. So no "Assigned to" row appears,
            // and no incident-based default minutes are used.
            if (groupStatusCode.equals(RESOURCE_STATUS_AVAILABLE) || groupStatusCode.equals(RESOURCE_STATUS_CLEARED))    
            {
                ResourceLinkData = new CADIncidentResourceLink();
            }
        }
        // A resource without a current incident link is shown with empty link data.
        if (ResourceLinkData == null)
            ResourceLinkData = new CADIncidentResourceLink();
		 
		
		AddControls();
	}
	
	/**
	 * Adds button(s) to the dialog.
	 */
	private void AddButtons()
	{
		//Blank line.
		ControlsContainer.NextLine(10);
				
		//Horizontal line separator.
		ControlsContainer.Format(256);
		ControlsContainer.AddLine();
				
		ControlsContainer.Format(33032);

		JCONTAINER buttonContainer = ControlsContainer.AddContainer();
		
		String startLabel = "Start Timer";
		// PriorTimerMinutes of 0 or below keeps the "Start Timer" label.
		if (PriorTimerMinutes > 0)
			startLabel = "Restart Timer";
		BtnStart = buttonContainer.AddButton(startLabel);
		
		// The Stop button is added only for a TimerActiveFlag of "Y" or "E". Otherwise BtnStop
		// stays null and BtnPressed never matches it.
		if ((CADResourceData.TimerActiveFlag.equals("Y")) || (CADResourceData.TimerActiveFlag.equals("E")))
			BtnStop = buttonContainer.AddButton("Stop Timer");

		BtnCancel = buttonContainer.AddButton("Close");
	}
	
	/**
	 * Builds the layout in order: scrollable container, resource details, optional clock rows,
	 * minutes field, comments field, buttons. It then clears an "E" alert, attaches the comment
	 * listener, and displays the window. Labels are added left to right, and NextLine ends each
	 * row.
	 */
	protected void AddControls()
	{
		MC.Trace("DlgCFSResourceTimer.AddControls");
		DataTransformer trans = TIMSController.GetDataTransformer();
        
		JCONTAINER top = GetJTop();
		top.SetMargins(0, 0);
		
		// All later controls go into this inner container. It is wrapped in a scroll pane, so a
		// screen smaller than the initial maximum size can still reach every field.
		ControlsContainer = new JCONTAINER(top.GetListener(), MC);
		ControlsContainer.SetMargins(8, 5);
		
		if (ClientController.IsMDC())
			top.SetInitialMaxSize(800, 600);
		else
			top.SetInitialMaxSize(1024, 768);
		
		//Use scroll pane so if screen too small we can scroll if needed.
		top.Format(80);
		JSCROLLPANE scroll = top.AddInScrollPane(ControlsContainer);
		SizeScrollBars(scroll);
        
		SetFont(ControlsContainer);
		
		/*-----------------------------------------------------
		Main controls group
		-----------------------------------------------------*/
		ControlsContainer.Format(512);
		ControlsContainer.AddLabel("Resource ID:");
		ControlsContainer.AddLabel(CADResourceData.ResourceNumber);
		ControlsContainer.NextLine();
		ControlsContainer.AddLabel("Agency:");
		String prettyAgency = trans.TransformField("ResourceAgency", CADResourceData.Agency + "", CADResourceData.GetAgencyORI());
		ControlsContainer.AddLabel(prettyAgency);
		ControlsContainer.NextLine();
		ControlsContainer.AddLabel("District:");
		String prettyDistrict = trans.TransformField("ResourceDistrict", CADResourceData.District + "", CADResourceData.GetAgencyORI());
		ControlsContainer.AddLabel(prettyDistrict);
		ControlsContainer.NextLine();
		ControlsContainer.AddLabel("Type:");
		String prettyType = trans.TransformField("ResourceType", CADResourceData.ResourceType + "", CADResourceData.GetAgencyORI());
		ControlsContainer.AddLabel(prettyType);
		ControlsContainer.NextLine();
		
		OfficerName1 = trans.TransformField("OfficerID", CADResourceData.Officer1ID + "", CADResourceData.GetAgencyORI());
		OfficerName2 = trans.TransformField("OfficerID", CADResourceData.Officer2ID + "", CADResourceData.GetAgencyORI());
		ControlsContainer.AddLabel("Officer 1:");
		ControlsContainer.AddLabel(OfficerName1);
		ControlsContainer.NextLine();
		ControlsContainer.AddLabel("Officer 2:");
		ControlsContainer.AddLabel(OfficerName2);
		ControlsContainer.NextLine();
		
        String currentCall = "";
		// The assignment row needs a link with a positive IncidentID. An empty link (an ID of 0 or
		// below) leaves currentCall empty, and the row is skipped.
		if ((ResourceLinkData != null) && (ResourceLinkData.IncidentID > 0))
			currentCall = ResourceLinkData.IncidentNumber + " Type:" + ResourceLinkData.IncidentType;
			
		if (currentCall.length() > 0)
		{
			ControlsContainer.AddLabel("Assigned to:");
			ControlsContainer.Format(2048);
			ControlsContainer.AddLabel(currentCall);
			ControlsContainer.NextLine();
			ControlsContainer.Format(4096);
		}
		
		ControlsContainer.AddLabel("Status:");
		
		String unitStatus = GetUnitStatusDesc(CADResourceData.StatusCode);
		ControlsContainer.AddLabel(unitStatus);
		ControlsContainer.NextLine();
		
		//Start timer initial
		ControlsContainer.NextLine(10);
		ControlsContainer.AddLine();
		
		// PriorStartTime is split at its first space into date and time. A leading space or one at
		// index 1 leaves both parts empty.
		if (PriorStartTime.length() > 0)
		{
			String start_date = "";
			String start_time = "";
			int spacePos = PriorStartTime.indexOf(" ");
			if (spacePos > 1)
			{
				start_date = PriorStartTime.substring(0, spacePos);
				start_time = PriorStartTime.substring(spacePos + 1);
			}
			// A dash means the date looks like YYYY-MM-DD. Characters 5–7, 8–10 and 0–4 are
			// rearranged into MM/DD/YYYY. A dashed date shorter than 10 characters would throw
			// here.
			if (start_date.indexOf("-") > -1)
				start_date = start_date.substring(5, 7) + ("/") + start_date.substring(8, 10) + "/" + start_date.substring(0, 4);
			
			// A fractional-seconds time such as hh:mm:ss.fff is cut to its first 8 characters,
			// hh:mm:ss.
			if (start_time.indexOf(".") > -1)
				start_time = start_time.substring(0, 8);
			
			ControlsContainer.AddLabel("Started:");
			ControlsContainer.Format(2048);
			TUITools.CreateStatFld(ControlsContainer, start_time);
			TUITools.CreateStatFld(ControlsContainer,start_date);
			ControlsContainer.Format(4096);

			ControlsContainer.NextLine();
			ControlsContainer.AddLabel("Current:");
			ControlsContainer.Format(2048);
			JLabel currentTime = TUITools.CreateStatFld(ControlsContainer, "");
			JLabel currentDate = TUITools.CreateStatFld(ControlsContainer, "");
			ControlsContainer.Format(4096);
			ControlsContainer.NextLine();
			
			ControlsContainer.AddLabel("Elapsed:");
			JLabel elapsedTime = TUITools.CreateStatFld(ControlsContainer, "");
			ControlsContainer.NextLine();
			// The clock gets the raw PriorStartTime, not the reformatted parts. ClockTimer handles
			// its own 19- and 21-character layouts.
			AddClockTimer(currentDate, currentTime, elapsedTime, PriorStartTime);
		}
		//End timer initial
		
		ControlsContainer.AddLabel("Timer Minutes:");
		TimerMinutesText = new SCJTEXTFIELD("Minutes", null, 3, 3, 2);
		ControlsContainer.add(TimerMinutesText);
		ControlsContainer.NextLine();
		// Minutes come from PriorTimerMinutes when it is above zero. Next come the
		// per-resource-type minutes on the link when there is an incident type. Otherwise a fixed
		// 3 is used.
		if (PriorTimerMinutes > 0)
			TimerMinutesText.setText(PriorTimerMinutes+"");
		else {
			// This branch runs only when PriorTimerMinutes is 0 or below, so timerMinutes starts
			// at that value. It stays there if no type-specific value applies.
			if ((ResourceLinkData != null) && (ResourceLinkData.IncidentType != null) && (ResourceLinkData.IncidentType.length() > 0))
			{
				MC.Trace("DlgCFSResourceTimer.AddControls timerLE:"+ResourceLinkData.TimerMinutes_LE);
				MC.Trace("DlgCFSResourceTimer.AddControls resourceType:"+CADResourceData.ResourceType);
				int timerMinutes = PriorTimerMinutes;
				// Link minute fields that are not numeric count as 0. That means "not configured"
				// and falls through to the next check.
				int timerMinutesLE = STRUTIL.StrToInt(ResourceLinkData.TimerMinutes_LE, 0);
				int timerMinutesFire = STRUTIL.StrToInt(ResourceLinkData.TimerMinutes_Fire, 0);
				int timerMinutesEMS = STRUTIL.StrToInt(ResourceLinkData.TimerMinutes_EMS, 0);
				int timerMinutesRescue = STRUTIL.StrToInt(ResourceLinkData.TimerMinutes_Rescue, 0);
					
				AlarmFile = ResourceLinkData.Alarm;
				
				// Only one resource type can match, and only its minutes count when above zero.
				// Example: type "2" with TimerMinutes_Fire "10" gives 10. If Fire is "0", the
				// field shows the prior value, and StartTimer then sends no command.
				if ((CADResourceData.ResourceType.equalsIgnoreCase(RESOURCE_TYPE_LE)) && (timerMinutesLE > 0))
					timerMinutes = timerMinutesLE;
				else if ((CADResourceData.ResourceType.equalsIgnoreCase(RESOURCE_TYPE_FIRE)) && (timerMinutesFire > 0))
					timerMinutes = timerMinutesFire;
				else if ((CADResourceData.ResourceType.equalsIgnoreCase(RESOURCE_TYPE_EMS)) && (timerMinutesEMS > 0))
					timerMinutes = timerMinutesEMS;
				else if ((CADResourceData.ResourceType.equalsIgnoreCase(RESOURCE_TYPE_RESCUE)) && (timerMinutesRescue > 0))
					timerMinutes = timerMinutesRescue;
				TimerMinutesText.setText(timerMinutes+"");
			}
			else
			{
				TimerMinutesText.setText("3");
			}
		}
		
		ControlsContainer.AddLabel("Comments:");
		ControlsContainer.Format(2064);
		CommentsText = new SCJTEXTFIELD("Comments", null, 50, 100, 4);
		ControlsContainer.add(CommentsText);
		ControlsContainer.NextLine();
		
		ControlsContainer.Format(4096);
		ControlsContainer.SkipColumn();
		BtnComment = ControlsContainer.AddButton("Comment");
		
		// Comment starts disabled because the new field is empty. The document listener below
		// keeps it in step afterwards.
		BtnComment.setEnabled(CommentsText.getText().length() > 0);
		
		ControlsContainer.NextLine();
		
		ControlsContainer.Format(1024);
		AddButtons();
		
		//clear alert flag if set
	    if(CADResourceData.TimerActiveFlag.equals("E"))
	    {
	    	// A TimerActiveFlag of "E" has its alert cleared as soon as this window opens.
	    	CFSResourceStatus statusWindow = TIMSController.GetCFSResourceStatusWindow();
		    if (statusWindow != null)
				statusWindow.ClearAlertMsg(CADResourceData.ResourceNumber, CADResourceData.Agency, "");
	    }
	    
		/*------------------------------------------------------------------------------------------
		########################################## Listeners ######################################
		------------------------------------------------------------------------------------------*/
		
		CommentsText.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				chkButtonEnable();
			}
			public void insertUpdate(DocumentEvent e)
			{
				chkButtonEnable();
			}
			public void removeUpdate(DocumentEvent e)
			{
				chkButtonEnable();
			}
			private void chkButtonEnable()
			{
				// Enabled exactly while the comment text is not empty. StartTimer, StopTimer and
				// the Alt+C/F6 keys test this state to decide whether to write a comment.
				if (CommentsText.getText().length() > 0)
				{
					if (BtnComment.isEnabled() == false)
						BtnComment.setEnabled(true);
				}
				else
				{
					if (BtnComment.isEnabled())
						BtnComment.setEnabled(false);
				}
			}
		});
		
		// Position and size are saved under the key "DlgCFSResourceTimer". It is registered before
		// display so the window can open at its saved position and size.
		SetSavePositionAndSize(MC.GetSys(), "DlgCFSResourceTimer");

		ClientController.GetWin().DisplayWindow(this, false, true, false);
		ClientController.GetWin().ChangeColors(GetJTop(), false);
			
		/*-----------------------------------------------------
		If no icon, get it now from the parent form.
		-----------------------------------------------------*/
		Frame frame = GetFrame();
		// The icon is checked after display, once GetFrame can return the window's frame.
		if (frame != null)
		{
			if (frame.getIconImage() == null)
				frame.setIconImage(Parent.GetImage("talon16x16.gif"));	
		}
	}
	
	/**
	 * The ClockTimer starts itself in its own constructor, so no reference to it is kept here.
	 */
	protected void AddClockTimer(JLabel dateLabel, JLabel timeLabel, JLabel elapsedLabel, String startDateTimeStr)
	{
		new ClockTimer(dateLabel, timeLabel, elapsedLabel, startDateTimeStr, MC);
	}
	
	protected void AddUpdaters(MultipleUpdaters updaters)
	{
	}
	
	/**
	 * BtnStart, BtnStop and BtnComment are handled here. Any other button, including Close,
	 * triggers no action in this method.
	 */
	protected void BtnPressed(JButton btn)
	{
		if (btn == BtnStart)
			StartTimer();
		else if (btn == BtnStop)
			StopTimer();
		else if (btn == BtnComment)
			WriteResourceComment();
	}
	
	/**
	 * Format a 6 digit time without separators to the format HH:MM:SS.
	 */
	private String FormatTime(String timeStr)
	{
		// A 6-character string with no colon is split 2-2-2. For example, "142530" becomes
		// "14:25:30". Null gives an empty string, and any other input is returned unchanged.
		String formattedTime = timeStr;

		if (timeStr == null)
			formattedTime = "";
		else if ((timeStr.length() == 6) && (timeStr.indexOf(":") == -1))
		{
			formattedTime = timeStr.substring(0, 2) + ":"
							+ timeStr.substring(2, 4) + ":"
							+ timeStr.substring(4);
		}

		return formattedTime;
	}
	
	/**
	 * Get a desc for a unit status.
	 */
	private String GetUnitStatusDesc(String status)
	{
		// On the v2016A path the resource's agency ORI is passed in, so descriptions can differ by
		// agency. A null result becomes an empty string so labels and command fields never hold
		// "null".
		String statusDesc = "";
		if(v2016A) //startg9b
			statusDesc = TIMSController.GetDataTransformer().TransformField("ResourceLinkStatus", status,CADResourceData.GetAgencyORI());
		else //endg9b
			statusDesc = TIMSController.GetDataTransformer().TransformField("ResourceLinkStatus", status);
		if (statusDesc == null)
			statusDesc = "";
		return statusDesc;
	}

	/**
	 * The local flag is always true, so the result is just the base class's IsDlgValid.
	 */
	@Override
	protected boolean IsDlgValid()
	{
		boolean valid = true;
		if (valid)
		{
			if (super.IsDlgValid())
				return true;
		}
		return false;
	}
	
	/**
	 * KeyPressed event received from the base class.
	 * Enter starts the timer; Alt+C or F6 writes the comment
	 * when the Comment button is enabled.
	 */
	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
		// Enter acts like Start even when the minutes are invalid. In that case no timer command
		// is sent, but a pending comment is still written and the window closes.
		if (keyCode == KeyEvent.VK_ENTER)
		{
			StartTimer();
		}
		else if ((keyCode == KeyEvent.VK_C) && (evt.isAltDown()) && (BtnComment.isEnabled()))
		{
			WriteResourceComment();
		}
		else if ((keyCode == KeyEvent.VK_F6) && (BtnComment.isEnabled()))
		{
			WriteResourceComment();
		}
	}
	
	/**
	 * Set the font to be used - size is based on the user's preference java.awt.Font.Plain is always used.
	 */
	protected void SetFont(JCONTAINER container)
	{
		// Only the size comes from the user settings. The family is always Dialog and the style
		// always plain.
		int fontSize = TUITools.GetFontSize(ClientController.GetUserInfo(), 5);
		int fontStyle = Font.PLAIN;
		container.setFont(new Font(FONT_NAME, fontStyle, fontSize));
	}
	
	/**
	 * Size the scroll bars based on the user's preference.
	 */
	protected void SizeScrollBars(JSCROLLPANE scroll)
	{
		// Either a missing user info or missing settings leaves the scroll pane's default bar
		// size.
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
	
	/**
	 * Start Resource timer
	 */
	private void StartTimer()
	{
		StringBuffer parameters = new StringBuffer();
		String expireMsg = "";
		// Text that is not numeric counts as 0. Zero or below skips the timer command completely,
		// but the comment step and the close below still run.
		int timerMinutes = STRUTIL.StrToInt(TimerMinutesText.getText(), 0);
		if (timerMinutes > 0)
		{
			MC.Trace("DlgCFSIncident.StartTimer start timer timerMinutes:"+timerMinutes);
			parameters = new StringBuffer();
			// The command fields are ORI, resource number, agency, personnel ID, the word Start,
			// an expire message, the minutes, and the alarm file. For 5 minutes the minutes field
			// carries "5".
			parameters.append(Operator.ORI + "~" + CADResourceData.ResourceNumber + "~" + CADResourceData.Agency);
			parameters.append("~" + Operator.PersonnelID);
			parameters.append("~Start");
			parameters.append("~" + expireMsg);
			parameters.append("~" + timerMinutes);
			parameters.append("~" + AlarmFile);
			DMM.SendCFSCommand("CFSUnitTimerSet~" + parameters.toString());
			
			// The flag is set on the shared CADResource and the status row is marked "T". The
			// client then shows the timer as running without waiting for the server.
			CADResourceData.TimerActiveFlag = "Y";
			UpdateStatusWindow("T");
		}
		
		// An enabled Comment button means there is unsent comment text. It is written before the
		// window closes, so it is not lost.
		if (BtnComment.isEnabled() == true)
			WriteResourceComment();

		// The window closes even when no timer command was sent.
		CloseWindow();
	}
	
	/**
	 * Stop Resource timer
	 */
	private void StopTimer()
	{
		// Stop sends the same leading fields as Start, but without the expire message, minutes or
		// alarm file.
		StringBuffer parameters = new StringBuffer();
		parameters.append(Operator.ORI + "~" + CADResourceData.ResourceNumber + "~" + CADResourceData.Agency);
		parameters.append("~" + Operator.PersonnelID);
		parameters.append("~Stop");
		DMM.SendCFSCommand("CFSUnitTimerSet~" + parameters.toString());
		
		// The flag is set to "N" and the status row gets an empty timer state, clearing the timer
		// mark locally.
		CADResourceData.TimerActiveFlag = "N";
		UpdateStatusWindow("");
		
     	//if timer flag alarm, remove it if they stop so we still get prompt later on
     	CFSResourceStatus statusWindow = TIMSController.GetCFSResourceStatusWindow();
	    // Any alert left on the row is cleared too, so a later timer on this resource can raise it
	    // again.
	    if (statusWindow != null)
			statusWindow.ClearAlertMsg(CADResourceData.ResourceNumber, CADResourceData.Agency, "");
		
		if (BtnComment.isEnabled() == true)
			WriteResourceComment();

		CloseWindow();
	}
	
	/**
	 * Update the status window with the updated resource information
	 */
	private void UpdateStatusWindow(String timerState)
	{
		// Nothing happens when no status window is open. Otherwise one UnitElement property is
		// built and passed to UpdateRow with isRemove false, which updates or adds the unit's row.
		CFSResourceStatus statusWindow = TIMSController.GetCFSResourceStatusWindow();
		if (statusWindow != null)
		{
			//build address.
			StringBuffer address = new StringBuffer();
			// Parts join in this order: street number, then " " and the street name, then " " and
			// the apartment, then "," and the city. Once StreetNumber is set, the other three are
			// read with length(), so they must not be null.
			if (ResourceLinkData.StreetNumber != null)
			{
				address.append(ResourceLinkData.StreetNumber);
				if (ResourceLinkData.StreetName.length() > 0)
					address.append(" " + ResourceLinkData.StreetName);
				if (ResourceLinkData.Apartment.length() > 0)
					address.append(" " + ResourceLinkData.Apartment);
				if (ResourceLinkData.City.length() > 0)
					address.append("," + ResourceLinkData.City);
			}
			
			boolean isRemove = false;
	        XMLPROPERTY prop = new XMLPROPERTY("UnitElement", MC);
	        prop.SetParameter("Unit", CADResourceData.ResourceNumber);
	        prop.SetParameter("ID", CADResourceData.GetCIDID());
	        prop.SetParameter("Show", true);
	        prop.SetPropertyValue("Group", CADResourceData.Agency);
	        prop.SetPropertyValue("Name", OfficerName1);
	        
	        
	        if(ResourceLinkData!=null)
	        {
	        	// Time is the link's status time. For example, "093000" shows as "09:30:00".
	        	prop.SetPropertyValue("Time", FormatTime(ResourceLinkData.StatusTime));
	        	// A unit with no link to a call (or an empty one) shows its own status.
	        	prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(STRUTIL.IsStringSet(ResourceLinkData.StatusCode, true) ? ResourceLinkData.StatusCode : CADResourceData.StatusCode));
	        	prop.SetPropertyValue("Precinct", CADResourceData.District);
		        prop.SetPropertyValue("ResourceID", ResourceLinkData.ResourceID);
		        prop.SetPropertyValue("Officer1ID", ResourceLinkData.Officer1ID);
		        prop.SetPropertyValue("Officer2ID", ResourceLinkData.Officer2ID);	        
		        prop.SetPropertyValue("cSpecialComment", ResourceLinkData.Comments);
	        }
	        
	        prop.SetPropertyValue("Timer", timerState);
	        
	        // An empty link or one with a null status code gives an empty status code, and that is
	        // what gets looked up in the group list.
	        String statusCode="";
	        if(ResourceLinkData!=null && ResourceLinkData.StatusCode!=null)
	        	statusCode = ResourceLinkData.StatusCode;
	        
	        String groupStatusCode="";
	        
	        if(v2016A) //startg9b
	        	groupStatusCode = TIMSDataTools.GetResourceStatusGroup(statusCode,TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
	        else //endg9b
    	       groupStatusCode = TIMSDataTools.GetResourceStatusGroup(statusCode,TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
	        
	        
	        // Rows whose status is not in the available group also get incident type, incident
	        // number and the built address. Available units show only their own details.
	        if(groupStatusCode!=null && !groupStatusCode.equals(RESOURCE_STATUS_AVAILABLE))
			{
	        	prop.SetPropertyValue("DispCode", ResourceLinkData.IncidentType);
	        	prop.SetPropertyValue("cIncidentNumber", ResourceLinkData.IncidentNumber);
	        	prop.SetPropertyValue("DispAddress", address.toString());
			}
			
			statusWindow.UpdateRow(prop, isRemove, true);
		}
	}
	
	/**
	 * Write the comment to the resource history, update the status window
	 * and send the unit details update.
	 */
	private void WriteResourceComment()
	{
		// The history date comes from a new DATE, and the time from DATE.GetCurrentTime. Both are
		// taken before anything is saved.
		DATE now = new DATE();
		String currentTime = DATE.GetCurrentTime(true, false);
		UpdateUpdater();
		
		// Each call makes a new history record from the resource's current status, officers and
		// location fields, plus the comment text.
		CADIncidentResourceHistory historyData = new CADIncidentResourceHistory();
		historyData.IncidentID = ResourceLinkData.IncidentID;
		// The history entry is tied to the incident link only when it has a positive IncidentID.
		// Otherwise IncidentResourceID -1 and an empty PrimaryFlag record a comment with no
		// incident.
		if ((ResourceLinkData != null) && (ResourceLinkData.IncidentID > 0))
		{
			historyData.IncidentResourceID = ResourceLinkData.GetCIDID();
			historyData.PrimaryFlag = ResourceLinkData.PrimaryFlag;
		}
		else
		{
			historyData.IncidentResourceID = -1;
			historyData.PrimaryFlag = "";
		}
		historyData.ResourceID = CADResourceData.GetCIDID();
		historyData.StatusCode = CADResourceData.StatusCode;
		historyData.StatusDate = now.toString();
		historyData.StatusTime = currentTime;
		historyData.Officer1ID = CADResourceData.Officer1ID;
		historyData.Officer2ID = CADResourceData.Officer2ID;
		historyData.ResourceNumber = CADResourceData.ResourceNumber;
		historyData.Agency = CADResourceData.Agency;
		historyData.District = CADResourceData.District;
		
		historyData.Comments = CommentsText.getText();

		DataModelManagerI dmm = TIMSController.GetDataModelManager();
		// Saved before the field is cleared, since Comments was already copied from the text
		// field.
		dmm.AddItemToTIMSIfNeeded(historyData, "Adding CADIncidentResourceHistory");
		
		// Clearing the field fires the document listener, which disables the Comment button. A
		// later StartTimer or StopTimer in the same call then does not write this comment a second
		// time.
		CommentsText.setText("");
		
		//build address.
		StringBuffer address = new StringBuffer();
		if (ResourceLinkData.StreetNumber != null)
		{
			address.append(ResourceLinkData.StreetNumber);
			if (ResourceLinkData.StreetName.length() > 0)
				address.append(" " + ResourceLinkData.StreetName);
			if (ResourceLinkData.Apartment.length() > 0)
				address.append(" " + ResourceLinkData.Apartment);
			if (ResourceLinkData.City.length() > 0)
				address.append("," + ResourceLinkData.City);
		}
		
		// This builds the row the same way UpdateStatusWindow does, but from the history record.
		// The timer state is "T" only when TimerActiveFlag is "Y", case-insensitively. The new
		// comment goes in cSpecialComment.
		CFSResourceStatus statusWindow = TIMSController.GetCFSResourceStatusWindow();
		if (statusWindow != null)
		{
			String timerState = "";
			if (CADResourceData.TimerActiveFlag.equalsIgnoreCase("Y"))
				timerState = "T";
			
			boolean isRemove = false;
	        XMLPROPERTY prop = new XMLPROPERTY("UnitElement", MC);
	        prop.SetParameter("Unit", historyData.ResourceNumber);
	        prop.SetParameter("ID", historyData.ResourceID);
	        prop.SetParameter("Show", true);
	        prop.SetPropertyValue("Group", historyData.Agency);
	        prop.SetPropertyValue("Name", OfficerName1);
	        prop.SetPropertyValue("Time", FormatTime(historyData.StatusTime));
		    prop.SetPropertyValue("CADStatus", GetUnitStatusDesc(historyData.StatusCode));
		    prop.SetPropertyValue("Precinct", historyData.District);
		    prop.SetPropertyValue("ResourceID", historyData.ResourceID);
	        prop.SetPropertyValue("Officer1ID", historyData.Officer1ID);	
	        prop.SetPropertyValue("Officer2ID", historyData.Officer2ID);
	        prop.SetPropertyValue("cSpecialComment", historyData.Comments);	        
	        
	        prop.SetPropertyValue("Timer", timerState);
	        
	        String groupStatusCode="";
	        if(v2016A) //startg9b
            	groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode,TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
            else //endg9b
        	       groupStatusCode = TIMSDataTools.GetResourceStatusGroup(historyData.StatusCode,TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
	        
	        
	        // Here the group comes from the resource's own status code, not the link's. The
	        // incident fields are added only when that group is not available.
	        if(!groupStatusCode.equals(RESOURCE_STATUS_AVAILABLE))
	        {	
	        	prop.SetPropertyValue("DispCode", ResourceLinkData.IncidentType);
	        	prop.SetPropertyValue("cIncidentNumber", ResourceLinkData.IncidentNumber);
	        	prop.SetPropertyValue("DispAddress", address.toString());
	        }
			
			statusWindow.UpdateRow(prop, isRemove, true);
		}

		//Send unit details update
		String results = "";
		// Fields in order: resource number, agency, status description, incident number, status
		// code, priority, incident type, comment, street number, street name, apartment, city,
		// state, postal code. A null link field is written as "null", and a "~" inside the comment
		// would split a field.
		results = dmm.SendCFSCommand("CFSUpdateUnitDetails~" + historyData.ResourceNumber + "~" + historyData.Agency + "~" + GetUnitStatusDesc(historyData.StatusCode)
				+ "~" + ResourceLinkData.IncidentNumber + "~" + historyData.StatusCode + "~" + ResourceLinkData.Priority + "~" 
				+ ResourceLinkData.IncidentType + "~" + historyData.Comments + "~" + ResourceLinkData.StreetNumber + "~" 
				+ ResourceLinkData.StreetName + "~" + ResourceLinkData.Apartment + "~" + ResourceLinkData.City + "~" 
						+ ResourceLinkData.StateCode + "~" + ResourceLinkData.PostalCode);
	}
	
	/**
	 * Refreshes the current date, current time and elapsed-time labels about once a second.
	 * Elapsed time counts from the parsed start time.
	 */
	@SuppressWarnings("unused")
	public class ClockTimer extends TIMER
	{
		private JLabel LblDate;
		private JLabel LblTime;
		private JLabel LblElapsed;
		/**
		 * Epoch milliseconds of the start. It falls back to the construction time when the start
		 * string is neither 19 nor 21 characters long.
		 */
		private long StartTimeMS; 
		private String LastDate;
		private String LastTime;
		
		public ClockTimer(JLabel dateLabel, JLabel timeLabel, JLabel elapsedLabel, String startDateTimeStr, MCTRACE mc)
		{
			super(1000, mc, "Status clock");
			LblDate = dateLabel;
			LblTime = timeLabel;
			LblElapsed = elapsedLabel;
			
            // 19 characters is read as MM/DD/YYYY hh:mm:ss. Month comes from 0–2, day from 3–5,
            // year from 6–10, and the time from 11–19. Numbers that do not parse become 0.
            if (startDateTimeStr.length() == 19)
            {
            	Calendar cal = Calendar.getInstance();
                int year = STRUTIL.StrToInt(startDateTimeStr.substring(6, 10), 0);
                int month = STRUTIL.StrToInt(startDateTimeStr.substring(0, 2), 0);
                int day = STRUTIL.StrToInt(startDateTimeStr.substring(3, 5), 0);
                int hour = STRUTIL.StrToInt(startDateTimeStr.substring(11, 13), 0);
                int minute = STRUTIL.StrToInt(startDateTimeStr.substring(14, 16), 0);
                int seconds = STRUTIL.StrToInt(startDateTimeStr.substring(17, 19), 0);
            	
            	// Calendar months are zero-based, so month 1 is passed as 0.
            	cal.set(year, (month - 1), day, hour, minute, seconds);
            	StartTimeMS = cal.getTime().getTime();
            }
            else if (startDateTimeStr.length() == 21)
            {
            	// 21 characters is read as YYYY-MM-DD hh:mm:ss.f. The fraction after position 19
            	// is ignored.
            	Calendar cal = Calendar.getInstance();
                int year = STRUTIL.StrToInt(startDateTimeStr.substring(0, 4), 0);
                int month = STRUTIL.StrToInt(startDateTimeStr.substring(5, 7), 0);
                int day = STRUTIL.StrToInt(startDateTimeStr.substring(8, 10), 0);
                int hour = STRUTIL.StrToInt(startDateTimeStr.substring(11, 13), 0);
                int minute = STRUTIL.StrToInt(startDateTimeStr.substring(14, 16), 0);
                int seconds = STRUTIL.StrToInt(startDateTimeStr.substring(17, 19), 0);
            	
            	cal.set(year, (month - 1), day, hour, minute, seconds);
            	StartTimeMS = cal.getTime().getTime();
            }
			else
			{			
				StartTimeMS = BASUTIL.GetCurTimeMS();
			}
			// Labels are filled once right away, so they are not blank during the first second.
			SetTraceOnExpire(false);
			UpdateTimeStat();
			StartTimer(this, 1000, "Talon time in the status bar timer");
		}	
		/**
		 * The timer has expired.
		 */
		protected void TimerExpired(Object obj, String dbgID)
		{
			// The closed (disposed) window's timer is not started again.
			if (!GetWin().isDisplayable())
				return;
			// Each tick updates the labels, then Reset starts the next one-second wait. Without
			// Reset the clock would stop after one update.
			UpdateTimeStat();
			Reset(this);
		}
		/**
		 * Update the current date, time and elapsed time labels.
		 */
		private void UpdateTimeStat()
		{
			// Elapsed is now minus StartTimeMS. A start time in the future gives a negative
			// duration to DurationMSToStr.
			long elapsedTimeMS = BASUTIL.GetCurTimeMS() - StartTimeMS;
			String date = BASUTIL.DisplayTime(129);
            String time = BASUTIL.DisplayTime(14);
			String elapsed = BASUTIL.DurationMSToStr(elapsedTimeMS);
            // The date and time labels are written only when the new text differs from LastDate
            // and LastTime. The elapsed label is rewritten on every tick.
            if (date.equals(LastDate) == false)
			{
                LblDate.setText(date);
			}
			if (time.equals(LastTime) == false)
			{
                LblTime.setText(time);
			}
			LblElapsed.setText(elapsed);
		}
	} //END of ClockTimer
}
