package com.garvilia.talon.cad.client.cfs;

import com.garvilia.auth.DLGAUTH;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtLogon;
import com.garvilia.talon.cad.ui.CADFormBuilder;
import com.garvilia.talon.cad.ui.CADFormHandler;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.MCLANG;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.USERPASSI;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.swing.JLANGCONT;
import com.garvilia.util.swing.JUSERPASS;

import java.awt.Color;

import javax.swing.JLabel;

/*
 * An implementation of the TalonClientAcceptorI interface for the CFS interface.
 */
public class CFSAuthDialog extends DLGAUTH implements TalonClientAcceptorI {

  /**
   * AddCustomControls_Post and CheckSignon use this without a null check, so SetTalonClient has to
   * run before either of them is reached.
   */
  private TalonClientController ClientController;

  public CFSAuthDialog(WINMGR parent, SYSACCESS sys, MCLANG mc) {
    super(parent, sys, mc);
  }

  protected USERPASSI CreateUserPass(WINMGR parent, int titleNum,
      String dlgDesc, PARAMACCESS params, String pwParamName,
      boolean userRequired, boolean passwordRequired) {
    return new MyJuserPass(parent, Sys, titleNum, dlgDesc, params, pwParamName,
        userRequired, // <-- user field required
        passwordRequired, // <-- password field required
        MC);
  }

  /*
   * Sets the TalonClientController for the login dialog.
   */
  public void SetTalonClient(TalonClientController clientController) {
    ClientController = clientController;
  }

  /*
   * The JUSERPASS subclass.
   */
  private class MyJuserPass extends JUSERPASS {

    private CADFormHandler FormHandler;
    private CADFormBuilder FormBuilder;

    private MyJuserPass(WINMGR parent, SYSACCESS sys, int titleNum,
        String dlgDesc, PARAMACCESS params, String pwParamName,
        boolean userRequired, boolean passwordRequired, MCLANG mc) {
      super(parent, sys, titleNum, dlgDesc,
          userRequired, // <-- user field required
          passwordRequired, // <-- password field required
          params, pwParamName, false,
          mc);
      // Colors are applied after AddControls so the controls just added get them too.
      AddControls();
      if (parent != null) {
        parent.ChangeColors(this);
      }
    }

    protected void AddCustomControls_Post(JCONTAINER cont) {
      MC.Trace("CFSAuthDialog.MyJuserPass.AddCustomControls_Post");
      // The custom form is built only when a CAD client exists. Otherwise FormBuilder stays null
      // and CheckSignon keeps the base result alone.
      FormHandler = new CADFormHandler(ClientController);
      // Show the custom signon form.
      String formFilename =
          MC.GetSys().GetParameter("CADLogonForm", "logon.xml");
      try {
        if (ClientController.GetCADClient() != null) {
          FormBuilder = FormHandler.ShowForm(formFilename, null, cont);
        }
      }
      catch (Exception e) {
        // The exception is logged, not rethrown, so a form that fails to load leaves FormBuilder
        // null and the dialog still opens.
        MC.TraceError("Error while adding custom CFS auth controls:", e);
      }
    }

    protected void AddCustomControls_Pre(JCONTAINER cont) {
      MC.Trace("CFSAuthDialog.MyJuserPass.AddCustomControls_Pre");
      cont.NextLine(10);

      // Section for the login information.
      cont.AddLabel("MultiBridge Login Information");
      cont.NextLine(10);

    }

    /**
     * Labels take their text from the MC string table by number and are drawn in blue.
     */
    protected JLabel AddLabel(JLANGCONT cont, int labelStrNum) {
      String txt = MC.GetText(labelStrNum);
      JLabel lbl = JLABEL.GetSelfColoredLabel(txt, Color.BLUE, null);
      cont.Add(lbl);
      return lbl;
    }

    /**
     * Checks the user code and password specified by the user. Overrides the
     * base method to save the custom signon data into the initial logon event.
     * 
     * @param usercode - The user code to be checked.
     * @param password - The password specified by the user.
     * @return True if the check passes, false o/w.
     */
    @Override
    protected boolean CheckSignon(String usercode, char[] password) {
      MC.Trace("CFSAuthDialog.MyJuserPass.CheckSignon");

      final String fName = "CheckSignon";
      // The base check runs first. Form fields are saved only when it passes, so a failed check
      // never fills the logon event.
      boolean valid = super.CheckSignon(usercode, password);
      if (FormBuilder == null) {
        // Log the missing form and keep the base check result.
        String msg =
            "Form builder was never constructed.  "
                + "(Probably a config error: see 'AuthDialogClass' in "
                + "your INI file)  Skipping LPD custom signon.";
        // With no CAD client, a missing form is expected and is only traced. With a client it is
        // logged as an error.
        if (ClientController.GetCADClient() == null) {
          MC.Trace(msg);
        }
        else {
          MC.TraceError(msg);
        }
      }
      else {
        if (valid) {
          // Save data from the custom signon form.
          valid = FormBuilder.SaveFieldsToEvent();
          if (valid) {
            EvtBaseEvent evt = FormBuilder.GetEvent();
            if (evt instanceof EvtLogon) {
              EvtLogon logon = (EvtLogon)evt;
              // The user code typed in the dialog overrides any value the form put in the event.
              logon.UserCode = usercode;
              if (FormBuilder != null) {
                ClientController.GetCADClient().SetInitialLogonEvent(logon, FormBuilder);
              }
            }
            else {
              // The signon still counts as valid here, but no initial logon event is set.
              MC.TraceError(fName + ": The CAD form builder "
                  + "returned a non-logon event: " + evt);
            }
          }
        }
      }

      return valid;

    }

  }

}
