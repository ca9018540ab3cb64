/*
 * Logon dialog that adds a form-driven section below the standard user/password fields and folds
 * the form's data into the CAD logon. The inner panel reads the controller when it builds its
 * custom controls, so SetTalonClient is expected to have been called by then. At sign-on the base
 * check runs first. If it passes and the form was built, the form fields are saved into an event;
 * if that event is a logon event, it is stamped with the user code and handed to the CAD client as
 * the initial logon.
 */
package com.garvilia.talon.cad.client.lpd;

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

public class LPDAuthDialog extends DLGAUTH implements TalonClientAcceptorI
{
	private TalonClientController ClientController;

	public LPDAuthDialog(WINMGR win, SYSACCESS sys, MCLANG mc)
	{
		super(win, sys, mc);
	}

	/**
	 * Overrides the base factory to supply the inner panel, so that its pre/post custom controls
	 * and blue labels are used.
	 */
	protected USERPASSI CreateUserPass( WINMGR parent, int titleNum, String dlgDesc, PARAMACCESS params,
													String pwParamName, boolean user, boolean pw )
	{
		return new MyJuserPass(parent, Sys, titleNum, dlgDesc, params, pwParamName, user, pw, MC);
	}

	public void SetTalonClient( TalonClientController clientController )
	{
		ClientController = clientController;
	}

	/**
	 * Implementation of the user/password panel which allows us to implement custom controls.
	 */
	private class MyJuserPass extends JUSERPASS
	{
		private CADFormHandler FormHandler;
		private CADFormBuilder FormBuilder;

		private MyJuserPass( WINMGR parent, SYSACCESS sys, int titleNum, String dlgDesc, PARAMACCESS params,
			String pwParamName, boolean user, boolean pw, MCLANG mc )
		{
			super(parent, sys, titleNum, dlgDesc, user, pw, params, pwParamName, false, mc);
			AddControls();
			// AddControls runs only after the base constructor has returned, and colours are
			// changed only when a parent window is given.
			if ( parent != null )
				parent.ChangeColors(this);
		}

		protected void AddCustomControls_Post( JCONTAINER cont )
		{
			FormHandler = new CADFormHandler(ClientController);
			// The form file comes from the CADLogonForm parameter and defaults to logon.xml.
			String formFilename = MC.GetSys().GetParameter("CADLogonForm", "logon.xml");

			try
			{
				// The form is shown only when a CAD client exists. Any failure is traced and
				// leaves FormBuilder null, which CheckSignon then treats as no custom signon.
				if ( ClientController.GetCADClient() != null )
					FormBuilder = FormHandler.ShowForm(formFilename, null, cont);
			}
			catch( Exception e )
			{
				MC.TraceError("Error while adding custom LPD auth controls:", e);
			}
		}

		protected void AddCustomControls_Pre( JCONTAINER cont )
		{
			cont.NextLine(10);
			cont.AddLabel("MultiBridge Login Information");
			cont.NextLine(10);
		}

		protected JLabel AddLabel( JLANGCONT cont, int labelStrNum )
		{
			// Label text is looked up by string number and drawn in blue instead of the base
			// styling.
			String txt = MC.GetText(labelStrNum);
			JLabel lbl = JLABEL.GetSelfColoredLabel(txt, Color.BLUE, null);
			cont.Add(lbl);
			return lbl;
		}

		protected boolean CheckSignon( String usercode, char[] password )
		{
			String fName = "CheckSignon";
			boolean valid = super.CheckSignon(usercode, password);

			// Without a form the base result stands. The message is an error only when a CAD
			// client exists, because without one AddCustomControls_Post never builds the form.
			if ( FormBuilder == null )
			{
				String msg = "Form builder was never constructed.  "+
									"(Probably a config error: see 'AuthDialogClass' in your INI file)  "+
									"Skipping LPD custom signon.";
				if ( ClientController.GetCADClient() == null )
					MC.Trace(msg);
				else
					MC.TraceError(msg);
			}
			else if ( valid )
			{
				// A failed field save makes sign-on fail even though the password check passed.
				valid = FormBuilder.SaveFieldsToEvent();
				if ( valid )
				{
					EvtBaseEvent evt = FormBuilder.GetEvent();

					if ( evt instanceof EvtLogon )
					{
						EvtLogon logon = (EvtLogon)evt;
						logon.UserCode = usercode;  // the user signing on

						if ( FormBuilder != null )
							ClientController.GetCADClient().SetInitialLogonEvent(logon, FormBuilder);
					}
					else
						MC.TraceError(fName+": The CAD form builder returned a non-logon event: "+evt);
				}
			}
			return valid;
		}
	}


}
