/*
 * Shows an emergency event's user, unit, location and message in a red dialog titled with the
 * incident type. Building the dialog also starts a background thread that plays the "CAD Officer
 * Needs Assistance" sound every five seconds while DoBeep is true. The volatile DoBeep flag is the
 * only state the Swing side and the beeper thread share. BtnCancel clears it to stop the sound.
 * DisplayEmergency is the static entry point that builds, shows and positions the dialog.
 */
package com.garvilia.talon.cad;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.sound.EventSoundHandler;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;

/**
*** Dialog that displays an emergency alert and plays an alert sound every 5 seconds until it is closed
**/

public class DlgDisplayEmergency
    extends JDIALOG {

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Reference to the TalonClientController
    **/
    private TalonClientController       ClientController     = null;

    /**
    *** Beep flag
    **/
    private volatile boolean            DoBeep              = true;

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Constructor
    * @param evt
    * @param clientController
    **/
    public DlgDisplayEmergency(EvtEmergency evt, TalonClientController clientController) {
        // An incident type that is not set makes the title fall back to "Emergency Alert".
        super(
            clientController.GetWin(),
            STRUTIL.IsStringSet(evt.IncidentType)? evt.IncidentType : "Emergency Alert",
            true,
            clientController.GetMC());
        this.ClientController   = clientController;
        this.AddControls(evt);
        this.setBackground(Color.RED);
        // The beeper starts inside the constructor, so sound can play before Display is called and
        // continues until BtnCancel clears the flag.
        this.RunBeepThread();
        return ; 
    }

    // ------------------------------------------------------------------------

    /**
    *** Adds the main editor controls
    **/
    private void AddControls(EvtEmergency evt) {

        // Contents
        JCONTAINER top = this.GetJTop();
        top.setBackground(Color.RED);
        top.NextLine(30);
        top.Format(512);
        // Each helper skips a field that is not set. An event with no Unit and no Message shows
        // only the User and Location rows.
        this.AddLabel("User"    , evt.UserCode          , top);
        this.AddLabel("Unit"    , evt.Unit              , top);
        this.AddTextArea("Location", evt.Location       , top);
        this.AddTextArea("Message" , evt.MessageText    , top);
        top.Format(1024);

        // Buttons
        this.AddButtonsLine(null, "Close");

    }

    // ------------------------------------------------------------------------

    /**
    *** Adds labels and values to the specified container
    **/
    private void AddLabel(String label, String textToDisplayInALabel, JCONTAINER cont) {
        // Puts the caption and the value side by side on one row, then moves to the next row.
        if (STRUTIL.IsStringSet(textToDisplayInALabel)) {
            cont.AddLabel(label);
            cont.AddLabel(textToDisplayInALabel);
            cont.NextLine();
        }
    }

    /**
    *** Adds a text component value to the specified container
    **/
    private void AddTextArea(String label, String textToDisplay, JCONTAINER cont) {
        if (STRUTIL.IsStringSet(textToDisplay)) {
            // A 4-row by 60-column area that wraps at word boundaries; only the font size is
            // changed to 16, and the family and style are kept.
            JTextArea text = (JTextArea)TUITools.AddTextComponent(
                new JTextArea(textToDisplay, 4, 60), cont, label, null, 16, true);
            Font f = text.getFont();
            text.setFont(new Font(f.getName(), f.getStyle(), 16));
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setBackground(Color.RED);
            cont.NextLine();
        }
    }

    // ------------------------------------------------------------------------

    /**
    *** Cancel button call-back handler: stops the beeping and closes the dialog
    **/
    protected void BtnCancel() {
        // The flag is cleared before the dialog closes. The thread ends once its current sleep is
        // over and plays no further sound.
        this.DoBeep = false;
        // Closing goes through the base class's OK handling.
        super.BtnOK();
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Displays the Emergency panel
    * @param evt
    * @param clientController
    **/
    public static void DisplayEmergency(EvtEmergency evt, TalonClientController clientController) {
        // Construction already starts the beeper thread, so every call to this method begins a new
        // alert sound loop.
        DlgDisplayEmergency dlg = new DlgDisplayEmergency(evt, clientController);
        FRMBaseTalonAppForm win = clientController.GetWin();
        dlg.Display();
        win.CenterInWindow(win.GetFrame());
        win.SetAppIcon(dlg);
    }

    // ------------------------------------------------------------------------

    /**
    *** Starts a thread that plays the emergency sound until the dialog is cancelled
    **/
    private void RunBeepThread() {

        THREADI runner = new THREADI() {

            public void RunInThread(int threadNdx, Object threadObj) {
                // The sound handler is fetched once and reused on every pass of the loop.
                final EventSoundHandler soundHandler = ClientController.GetSoundHandler();
                for (;DoBeep;) {
                    // The flag is tested again here, so a cancel that lands between the loop test
                    // and the play call still stops the sound.
                    if (DoBeep) {
                        soundHandler.PlayEventSound("CAD Officer Needs Assistance");
                    }
                    // Five seconds between plays. A cancel during this pause ends the loop on the
                    // next test with no extra sound.
                    BASUTIL.SleepFor(5000L); 
                }
            }

        };

        // Runs the loop off the calling thread under a descriptive name, so the dialog is not
        // blocked by the sleeps.
        THREAD.StartThread(runner, "Emergency Beeper Thread", this.MC);

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

}
