/*
 * Turns a form action name into a CADFormBuilder operation: Clear resets the fields, Close closes
 * the form's window, and Submit sends the form to CAD. The boolean result tells the caller whether
 * the action was known and, for Submit, whether submission succeeded.
 */
package com.garvilia.talon.cad;

import com.garvilia.talon.TalonBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.ui.CADFormBuilder;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;

/**
*** interface ActionHandlerI implementation
**/
public class DefaultActionHandler
    extends TalonBaseObj
    implements ActionHandlerI {

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    public static final String                  ACTION_Clear    = "Clear";
    public static final String                  ACTION_Close    = "Close";
    public static final String                  ACTION_Submit   = "Submit";


    // ------------------------------------------------------------------------

    /**
    *** Entry constructor
    **/
    public DefaultActionHandler(MCTRACE mc) {
        super("DefaultActionHandler", mc);
    }

    // ------------------------------------------------------------------------

    /**
    *** Handles the Clear, Close and Submit form actions
    **/
    @Override
    public boolean HandleAction(String action, XMLPROPERTY xmlDef, TalonClientController clientController, CADFormBuilder formBuilder, Object miscData) {
        // Starts as true, so Clear and Close always report success; only Submit's own result or an
        // unknown name can make it false.
        boolean rtn = true;
        // Names are matched case-insensitively, so "clear", "CLEAR" and "Clear" all reset the
        // fields.
        if ("Clear".equalsIgnoreCase(action)) {

            // Clear
            formBuilder.ResetFields();

        } else
        if ("Close".equalsIgnoreCase(action)) {

            // Close
            formBuilder.GetWin().CloseWindow();

        } else
        if ("Submit".equalsIgnoreCase(action)) {

            // Submit
            rtn = formBuilder.SubmitEventToCAD();

        } else { 

            // Unrecognized action
            this.Trace("Unrecognized action: ( " + action + " )");
            // An unknown name is traced and nothing is done to the form.
            rtn = false;

        }
        return rtn;
    }

    // ------------------------------------------------------------------------

}
