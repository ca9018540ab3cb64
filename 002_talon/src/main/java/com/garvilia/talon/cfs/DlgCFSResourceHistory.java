package com.garvilia.talon.cfs;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.TIME;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.JSCROLLPANE;

import java.awt.Font;
import java.awt.Frame;

/**
 * Frame to modify the date/time of the CFS Resource Update.
 * The new date/time is sent when the user clicks Submit.
 */

public class DlgCFSResourceHistory extends JFRAME
{
  private static final int Version = 1;
  private static final String Description = "Edit DlgCFSResourceHistory";

  private static final String RESOURCE_STATUS_AVAILABLE = "1";
  private static final String RESOURCE_STATUS_DISPATCHED = "2";
  private static final String RESOURCE_STATUS_ENROUTE = "3";
  private static final String RESOURCE_STATUS_ONSCENE = "4";
  private static final String RESOURCE_STATUS_CLEARED = "5";
  private static final String STATUS_PENDING = "3"; // Incident Status
  private static final String STATUS_CLOSED = "5"; // Incident Status
  private static final String STATUS_ASSIGNED = "7"; // Incident Status
  private static final String RESOURCE_TYPE_LE = "1"; // Resource Type
  private static final String RESOURCE_TYPE_FIRE = "2";
  private static final String RESOURCE_TYPE_EMS = "3";
  private static final String RESOURCE_TYPE_RESCUE = "4";

  /**
   * HOURS = 60 * 60 = 3600 seconds; MINUTES is 60 seconds.
   */
  public static final int MINUTES = 60; // seconds in one minute
  public static final int HOURS = 60 * MINUTES; // seconds in one hour

  private static final String FONT_NAME = "Dialog"; // font name

  private TalonClientController ClientController; // Client Controller
  private TIMSControllerI TIMSController;
  private Personnel Operator;
  private DataModelManagerI DMM;
  private FRMBaseTalonAppForm Parent;
  private JCONTAINER ControlsContainer;
  private CADIncident CadIncident;
  private CADIncidentResourceHistory ResourceHistory;

  private com.garvilia.util.swing.SCJSplitDate HistoryDate = null;
  private com.garvilia.util.swing.SCJSplitTime HistoryTime = null;

  /**
   * Reference to this window.
   */
  private DlgCFSResourceHistory WinMgr = this;

  /**
   * Constructor.
   * 
   * @param clientController Talon Client Controller
   * @param parent Frame that is the parent of this window
   * @param mc Provides all tracing and human-readable descriptions
   * @param resourceHistory Resource History data object to edit
   * @param cadIncident CAD Incident data object
   */
  public DlgCFSResourceHistory(TalonClientController clientController, FRMBaseTalonAppForm parent, MCTRACE mc,
      CADIncidentResourceHistory resourceHistory, CADIncident cadIncident)
  {
    super("Modify Resource History Date/Time", true, mc);
    // With this set, super.BtnOK() at the end of BtnOK closes the window after the submit work has
    // finished.
    super.SetCloseOnOK(true);
    this.ClientController = clientController;
    TIMSController = clientController.GetTIMSController();
    Parent = parent;
    ResourceHistory = resourceHistory;
    CadIncident = cadIncident;
    Operator = TIMSController.GetOperator();
    DMM = TIMSController.GetDataModelManager();

    // AddControls reads ClientController, TIMSController, Parent and ResourceHistory, so they must
    // be assigned before this call.
    AddControls();

  } /* END CONSTRUCTOR */

  /**
   * Add the buttons container to the form
   */
  private void AddButtons()
  {
    ControlsContainer.NextLine(10);
    ControlsContainer.Format(256);
    ControlsContainer.AddLine();

    ControlsContainer.Format(33032);
    JCONTAINER buttonsContainer = ControlsContainer.AddContainer();

    BtnOK = buttonsContainer.AddButton("Submit");
    BtnCancel = buttonsContainer.AddButton("Cancel");
  }

  /**
   * Add controls to the form.
   */
  protected void AddControls()
  {
    MC.Trace("DlgCFSResourceHistory.AddControls");

    TIMSController.GetDataTransformer();

    JCONTAINER topContainer = GetJTop();
    topContainer.SetMargins(0, 0); // GET TOTAL FORM CONTROL

    ControlsContainer = new JCONTAINER(topContainer.GetListener(), MC);
    ControlsContainer.SetMargins(8, 5);

    // ---------- PROPERLY SIZE THE WINDOW FOR MDC OR DESKTOP ----------
    if (ClientController.IsMDC() == true)
    {
      // The starting maximum size depends on whether the client runs as MDC or desktop.
      topContainer.SetInitialMaxSize(800, 600); // MUST BE MDC
    }
    else
    {
      topContainer.SetInitialMaxSize(1024, 768); // MUST BE DESKTOP
    }

    topContainer.Format(80);

    JSCROLLPANE scroller = topContainer.AddInScrollPane(ControlsContainer);
    SizeScrollBars(scroller);

    ///
    // Set the font based on the user's preferences
    ///
    SetFont(ControlsContainer);

    ///
    // Status Date
    ///
    ControlsContainer.Format(512);
    ControlsContainer.AddLabel("Status Date:");

    ControlsContainer.Format(2048);

    HistoryDate =
        new com.garvilia.util.swing.SCJSplitDate(null, null, ControlsContainer.GetListener(),
            1, MC);
    ControlsContainer.Add(HistoryDate);

    ///
    // Status Time
    ///
    ControlsContainer.AddLabel("Time:");

    HistoryTime =
        new com.garvilia.util.swing.SCJSplitTime(null, null, ControlsContainer.GetListener(), 1, MC);
    ControlsContainer.add(HistoryTime);

    // Both fields start from the entry being edited, so a submit with no changes sends the same
    // date and time back.
    HistoryDate.SetValue(ResourceHistory.StatusDate);
    HistoryTime.SetValue(ResourceHistory.StatusTime);

    ControlsContainer.NextLine();

    ControlsContainer.Format(1024);

    ///
    // Add the buttons at the bottom.
    ///
    AddButtons();

    ///
    // Restore the saved position and size if they exist.
    ///
    SetSavePositionAndSize(MC.GetSys(), "DlgCFSResourceHistory");

    // The window is displayed only after every control is added and the saved position and size
    // are restored.
    ClientController.GetWin().DisplayWindow(this, false, true, false);
    ClientController.GetWin().ChangeColors(GetJTop(), false);

    Frame frame = GetFrame();
    // An icon is set only if the frame has none yet.
    if (frame != null && frame.getIconImage() == null)
      frame.setIconImage(Parent.GetImage("talon16x16.gif"));

    // ---------- REQUEST INITIAL FOCUS POSITION ---------
    HistoryTime.requestFocus();

  } // END ADDCONTROLS()

  /**
   * Accept the changes by hitting the BtnOK button.
   */
  protected void BtnOK()
  {
    MC.Trace("DlgCFSResourceHistory.BtnOK");

    // The edited values are copied into the shared entry before the command is built, so the
    // command carries them. The entry keeps them whatever the script returns.
    ResourceHistory.StatusDate = HistoryDate.GetValue();
    ResourceHistory.StatusTime = HistoryTime.GetValue();

    // Send the new date/time to the server script.
    StringBuffer parameters1 = new StringBuffer();
    // The parameters are joined with "~": ID~StatusDate~StatusTime~ORI~PersonnelID. For ID 17 this
    // gives "17~<date>~<time>~<ORI>~<PersonnelID>". None of the values may contain "~", or the
    // fields would shift.
    parameters1.append(ResourceHistory.ID + "~" + ResourceHistory.StatusDate + "~" + ResourceHistory.StatusTime);
    parameters1.append("~" + this.Operator.ORI);
    parameters1.append("~" + this.Operator.PersonnelID);
    String rc =
        DMM.SendCFSCommand("RunScript~CFSUpdateResourceHistory.js~" + parameters1.toString());
    // The reply is only traced; nothing below depends on it.
    MC.Trace("DlgCFSResourceHistory.BtnOK result after CFSUpdateResourceHistory:" + rc);

    // An earlier dispatched, on scene or cleared time moves the incident's
    // DispatchTime, ArrivalTime or ClearTime back to it.
    if (ResourceHistory.StatusCode.equals(RESOURCE_STATUS_DISPATCHED)
        || ResourceHistory.StatusCode.equals(RESOURCE_STATUS_ONSCENE)
        || ResourceHistory.StatusCode.equals(RESOURCE_STATUS_CLEARED))
    {
      // Only the time of day is compared, not the date. StatusCode must be non-null for the equals
      // calls above.
      TIME time = new TIME(ResourceHistory.StatusTime);
      TIME DispatchTime = new TIME(this.CadIncident.DispatchTime);
      TIME ArrivalTime = new TIME(this.CadIncident.ArrivalTime);
      TIME ClearTime = new TIME(this.CadIncident.ClearTime);

      if (ResourceHistory.StatusCode.equals(RESOURCE_STATUS_DISPATCHED))
      {
        // The incident time moves only to a strictly earlier time. An equal or later time leaves
        // it unchanged.
        if (time.Before(DispatchTime))
        {
          this.CadIncident.DispatchTime = ResourceHistory.StatusTime;
          MC.Trace("DlgCFSResourceHistory.BtnOK CADIncident DispatchTime changed to:"
              + this.CadIncident.DispatchTime);
        }
      }
      if (ResourceHistory.StatusCode.equals(RESOURCE_STATUS_ONSCENE))
      {
        if (time.Before(ArrivalTime))
        {
          this.CadIncident.ArrivalTime = ResourceHistory.StatusTime;
          MC.Trace("DlgCFSResourceHistory.BtnOK CADIncident ArrivalTime changed to:"
              + this.CadIncident.ArrivalTime);
        }
      }
      if (ResourceHistory.StatusCode.equals(RESOURCE_STATUS_CLEARED))
      {
        if (time.Before(ClearTime))
        {
          this.CadIncident.ClearTime = ResourceHistory.StatusTime;
          MC.Trace("DlgCFSResourceHistory.BtnOK CADIncident ClearTime changed to:"
              + this.CadIncident.ClearTime);
        }
      }
    }

    // This must stay last, so the incident times are updated before the base handling, which
    // closes the window.
    super.BtnOK();

  } /* END BtnOK() */

  /**
   * Determine whether the dialog box has valid data in its fields.
   * 
   * @return true if all fields are valid, otherwise false
   */
  protected boolean IsDlgValid()
  {
    // No checks are added beyond the base class.
    boolean rc = true;
    if (rc == true && super.IsDlgValid() == false)
      rc = false;
    return rc;
  } /* END IsDlgValid() */

  /**
   * Adjust the font size of all the widgets in the container. The adjustment is made based on the user's preferences
   * from TalonUserInfo.
   * 
   * @param container Container to adjust the widget font sizes.
   */
  protected void SetFont(JCONTAINER container)
  {
    int FSIZE = TUITools.GetFontSize(ClientController.GetUserInfo(), 5);
    container.setFont(new Font(FONT_NAME, Font.PLAIN, FSIZE));
  }

  /**
   * Size the scroll bars based on the user's current settings in TalonSettings, if available.
   * 
   * @param scroller Scroll bar to size
   */
  protected void SizeScrollBars(JSCROLLPANE scroller)
  {
    TalonUserInfo userInfo = ClientController.GetUserInfo();
    // If user info or settings are missing, the scroll bars keep their default size.
    if (userInfo != null)
    {
      TalonAppSettings settings = userInfo.GetTalonSettings();
      if (settings != null)
      {
        int size = settings.GetInt(settings.ScrollBarSize);
        scroller.SetScrollBarSize(size);
      }
    }
  } /* END SizeScrollBars() */

}
