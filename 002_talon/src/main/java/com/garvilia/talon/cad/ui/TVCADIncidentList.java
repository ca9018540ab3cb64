package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADEventConverter;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtIncidentInfo;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.util.MCLANG;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 *  This subclass of TVCADMessageList exists only to override the KeyPressed() method.
 *  In this version, if the user presses the DELETE key and the incident they are trying
 *  to delete is the one they are currently assigned to, they may be prevented from
 *  deleting the incident (along with a relevant informational message).
 *
 *  @see TVCADMessageList
 */
public class TVCADIncidentList extends TVCADMessageList
{
    /**
     * Loaded on the first key press from the user info of the view controller's client controller,
     * then kept.
     */
    private TalonAppSettings TalonSettings;

	/**
	 *  Constructor for the Incident List of the CAD module.
	 */
	public TVCADIncidentList(TalonClientController talonClient, TViewController controller, MCLANG mc)
	{

		// 23302 is the text number of the view title. The other arguments give the folder, the INI
		// table key and the default table file.
		super(talonClient, controller, 23302, "F_CAD_Incident", "CADTableIncidents", "jtable_incident.xml", mc);
    }


	public void AddCADCallDeletedByUser(String incidentNumber)
	{
		CADClient.AddCADCallDeletedByUser(incidentNumber);
	}

    /**
     *  Iterate through all selected items in the table and check whether one of them is the
     *  incident the user is currently assigned to.  If so, the user is informed and false
     *  is returned.
     */
    private boolean CheckForDeletionOfCurrentIncident(JSIMPLETABLE table)
    {
        // Returns true when no current incident is set, or when no selected row is that incident.
        // Stops at the first match, so the user is told only once. Rows that are not XML, or that
        // do not convert to an incident event, never block deletion.
        String fName = "CheckForDeletionOfCurrentIncident";
        boolean okToDelete = true;

        String currentIncidentNumber = ClientController.GetCADClient().GetCachedValue("IncidentNumber");

        if(STRUTIL.IsStringSet(currentIncidentNumber))
        {
            if(IsDebugging())
                DebugCall(fName + ": Current incident ( " + currentIncidentNumber + " )");

            // Tags are cast to String and used as misc info IDs.
            Object selectedIDs[] = table.GetSelectedRowTags();  // these are the message/info elements

            CADEventConverter conv = new CADEventConverter(MC);

            for(int i = 0; okToDelete && i < selectedIDs.length; i++)
            {
                String id = (String) selectedIDs[i];
                TDMiscInfo info = ClientController.GetTalonEngine().GetMiscInfo(id);

                // Does it have XML in the contents field?
                if(info.IsContentTypeXML())
                {
                    XMLPROPERTY xml = info.GetContentsXML();
                    if(xml != null)
                    {
                        // The event element is the first sub-element of the contents.
                        xml = (XMLPROPERTY) xml.GetSubElement(0);

                        EvtBaseEvent evt = conv.ConvertXMLToEvent(xml);

                        if(evt instanceof EvtIncidentInfo)
                        {
                            EvtIncidentInfo inc = (EvtIncidentInfo) evt;

                            // Exact, case-sensitive match on the incident number.
                            if(currentIncidentNumber.equals(inc.IncidentNumber))
                            {
                                MC.UserInfo("You may not delete the incident you are currently assigned to.");
                                okToDelete = false;
                            }
                            else
                            {
                                if(IsDebugging())
                                    DebugTrace("Incident ( " + inc.IncidentNumber + " ) does not match current");
                            }
                        }
                        else
                            if(IsDebugging())
                                DebugTrace("Row item was not an incident info? : " + evt);
                    }
                }
                else
                    if(IsDebugging())
                        DebugTrace("Row item was not XML? : " + info);
            }
        }
        else
            if(IsDebugging())
                DebugTrace("Current incident number is not set.  All incidents may be deleted.");

        return okToDelete;
    }

    /**
     *  Here we override the KeyPressed function so that we can distinguish between
     *  the user pressing the DELETE key (which we handle) and any of the other non-
     *  printables  (which we handle in the super class).
     */
    protected void KeyPressed(int key, Component objComp, KeyEvent evt)
    {
        // Other keys, and DELETE outside a table, go straight to the super class.
        boolean processKey = true;

        if(TalonSettings == null)
            SetTalonSettings();

        if(key == KeyEvent.VK_DELETE && objComp instanceof JSIMPLETABLE)
        {
            JSIMPLETABLE table = (JSIMPLETABLE) objComp;

            int selectedCount = table.getSelectedRowCount();

            if(selectedCount > 0)
            {
                // Defaults to false, so the current incident check runs unless the setting allows
                // it.
                boolean allowCurrentIncidentDeletion = TalonSettings.GetParameter("CADAllowCurrentIncidentDeletion", false);

                // The current incident check comes first. Confirmation, which defaults to on, is
                // only asked after it passes or when it is switched off.
                if(!allowCurrentIncidentDeletion && !CheckForDeletionOfCurrentIncident(table))
                    processKey = false;
                else
                    if(TalonSettings.GetParameter("CADConfirmIncidentDeletion", true))
                    {
                        // Is the user sure they want to delete this?
                        String msg = "Are you sure you want to delete the selected incident";
                        // One row gives "incident?", two or more give "incidents?".
                        if(selectedCount > 1)
                            msg += "s";
                        msg += "?";

                        // If the user declines, the key is not passed on and nothing is deleted.
                        processKey = MC.Confirm(msg);
                    }
            }
        }

        // Let the super class handle all of the rest!
        if(processKey)
            super.KeyPressed(key, objComp, evt);
    }

    private void SetTalonSettings()
    {
        this.TalonSettings = ViewController.GetClientController().GetUserInfo().GetTalonSettings();
    }
}
