package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.util.DIRCMDSI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.toolbar.SCRIPTHOLDERI;
import com.garvilia.util.toolbar.TBXEVENT;
import com.garvilia.util.toolbar.TBXSCRIPT;
import com.garvilia.xml.ATTS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * Loads CAD form definitions from the CAD directory and parses them with its own parser. It then
 * shows each one as a dialog or a frame, or builds it into a container the caller supplies. One
 * script executor is shared by every form this handler opens.
 */
public class CADFormHandler extends TalonBaseObj
{

	// form elements
	protected static final String INI_ActionHandlerClass = "CADFormActionHandler";
	protected static final String DEFAULT_INI_ActionHandlerClass = "com.garvilia.talon.cad.DefaultActionHandler";
	protected static final String X_ATTR_Dialog = "Dialog";
	protected static final String X_ATTR_DisplayForm = "DisplayForm";
	protected static final String X_Fields = "Fields";
	protected static final String X_Button = "Button";

	// button element
	protected static final String X_Button_Label = "Label";
	protected static final String X_Button_Action = "Action";
	protected static final String X_CADItemInfo_Field = "Field";
	public static final String Event_SubmittingEventToCAD = "Submitting Event To CAD";

	private TalonClientController ClientController;

	private DIRCMDSI FormsDir;

	private XMLBLDR XMLParser;

	private SCRIPTEXEC ScriptExec;

	public CADFormHandler( TalonClientController ClientController )
	{
		super( "CADFormBuilder", ClientController.GetMC() );
		this.ClientController = ClientController;

		// Get the CAD Forms directory and configure a local XML parser
		TalonEngine taloneng = ClientController.GetTalonEngine();
		FormsDir = taloneng.GetCADDir();
		XMLParser = new MyXMLParser( MC );

		// Init logger for this form
		InitLogger();
	}

	public CADFormBuilder ShowForm( String Filename, EvtBaseEvent myevent )
	{
		return ShowForm( Filename, myevent, null );
	}

	public CADFormBuilder ShowForm(	String Filename,
									EvtBaseEvent myevent,
									JCONTAINER copyInto )
	{
		String fName = "ShowForm";
		TraceCall( "ShowForm: ( " + Filename + " )" );

		// The script executor is built only on the first call, and every later form reuses it
		// along with its registered beans.
		if( ScriptExec == null )
		{
			TalonEngine taloneng = ClientController.GetTalonEngine();	
			ScriptExec = TalonTools.CreateScriptExec( taloneng.GetCADDir(), taloneng, this, MC );
			
			// register additional binding items for script exec
			CADClientHandler cadhandler = ClientController.GetCADClient();
			// The "CAD" bean is registered only if a CAD client exists at that first call, because
			// this block never runs again.
			if( cadhandler != null )
			{
				ScriptExec.RegisterScriptBean("CAD", cadhandler);
			}			
			
			ScriptExec.RegisterScriptBean("ClientController", ClientController);
		}

		// Read and parse the form's definition
		CADFormBuilder cadform = null;
		String xmlformdef = FormsDir.ReadFile( Filename, fName );
		// An empty or unreadable file is treated as not found, and null is returned.
		if( STRUTIL.IsStringSet( xmlformdef ) )
		{
			// Use the parser to parse the definition
			XMLPROPERTY xmldef = (XMLPROPERTY) XMLParser.DoParse( xmlformdef );
			if( xmldef != null )
			{
				// When a container is given, the form is only built into it. It is never displayed
				// or submitted here, so the caller decides what happens next.
				if (copyInto != null)
				{
					cadform = new CADFormBuilder( ScriptExec, this, xmldef, myevent, ClientController );
					cadform.BuildWindow(null, copyInto, xmldef);
				}
				else
				{
					WINMGR form;
					// Was this a dialog or a form?
					if( xmldef.GetAttrBool( X_ATTR_Dialog ) )
					{
						form = new CADDlg( ScriptExec, ClientController.GetWin(), this, xmldef, myevent, MC );
						// The builder is taken from the window so that the action below and the
						// return value use the builder that owns its widgets.
						cadform = ((CADDlg) form).GetCADFormBuiler();
					}
					else
					{
						form = new CADForm( ScriptExec, this, xmldef, myevent, MC );
						cadform = ((CADForm) form).GetCADFormBuiler();
					}
					// Display the form unless the DisplayForm attribute turns it off.
					if( xmldef.GetParameter( X_ATTR_DisplayForm, true ) )
					{
						Trace( "Displaying CAD logon form..." );
						ClientController.GetWin().DisplayWindow( form, false, false );
					}
					// Just send off the submitted event.
					else
					{
						Trace( "CAD Logon form is not displayed, because of attr ( " + X_ATTR_DisplayForm + " )" );
						// The window is still built, so its fields hold values. Running
						// "Submit;Close" here sends the event without any user input.
						String formAction = "Submit;Close";
						cadform.HandleAction( formAction, null );
					}
				}
			}
			else
			{
				TraceError( "ShowForm: Failed to parse file ( " + Filename + " ):\n" + xmlformdef );
			}
		}
		else
		{
			TraceError( "ShowForm: Form file ( " + Filename + " ) not found." );
		}
		// Null when the file was missing or failed to parse; otherwise the form's builder.
		return cadform;
	}

	/**
	 * This class parses the XML using the XMLBLDR class. It creates its own
	 * elements for Event, Script and Button.
	 */
	private class MyXMLParser extends XMLBLDR
	{

		private MyXMLParser( MCTRACE mc )
		{
			super( "MyXMLParser", mc );
			// Automatically add all attributes as property values, this will
			// allow scripts to look at the form using dot notation.
			SetGenerateProperties( true );
		}

		/**
		 * Event, Script and Button get their own element types. Every other name falls back to the
		 * base parser.
		 */
		protected XMLELEMENT GenerateElement( String name, ATTS attrs )
		{
			Object obj = null;
			if( "Event".equals( name ) ) {
				obj = new TBXEVENT( attrs, MC );
			} else if( "Script".equals( name ) ) {
				obj = new TBXSCRIPT( attrs, MC );
			} else if( X_Button.equals( name ) ) {
				obj = new ScriptHolderButton( name, attrs, MC );
			}
			if( obj == null )
			{
				obj = super.GenerateElement( name, attrs );
			}
			return (XMLELEMENT) obj;
		}

		/**
		 * Button element that keeps its nested Script element so it can act as a script holder.
		 */
		private class ScriptHolderButton extends XMLPROPERTY implements SCRIPTHOLDERI
		{
			private TBXSCRIPT ScriptElement = null;

			private ScriptHolderButton( String name, ATTS attrs, MCTRACE mc )
			{
				super( name, mc );
			}

			public XMLELEMENT GenerateElement( String name, ATTS attrs )
			{
				Object obj;
				if( "Script".equals( name ) ) {
					// If a button holds several Script children, only the last one is kept.
					ScriptElement = new TBXSCRIPT( attrs, MC );
					obj = ScriptElement;
				} else {
					obj = super.GenerateElement( name, attrs );
				}
				return (XMLELEMENT) obj;
			}

			/**
			 * Null when the button has no Script child.
			 */
			public String GetExecScript()
			{
				if( ScriptElement != null )
				{
					return ScriptElement.GetScriptContents();
				}
				return null;
			}

			public String GetDescription()
			{
				return "Script Button";
			}

			public String GetID()
			{
				return null;
			}
		}
	}

	/**
	 * This is a form class extended from WINMGR that is used to display the CAD
	 * Form. The forms actual Widget set is layed out by the CADFormBuilder
	 * class
	 */
	private class CADForm extends JFRAME
	{
		/**
		 * Built in the constructor before the window can be shown. Button and key events are all
		 * forwarded to it.
		 */
		private CADFormBuilder Builder;

		public CADForm( SCRIPTEXEC scriptexec, CADFormHandler bldr, XMLPROPERTY xmldef, EvtBaseEvent myevent, MCTRACE mc )
		{
			super( "CAD Event", true, mc );
			Builder = new CADFormBuilder( scriptexec, bldr, xmldef, myevent, ClientController );
			Builder.BuildWindow( this, xmldef );
		}

		protected void BtnPressed( JButton btn )
		{
			Builder.ButtonPressed( btn );
		}

		public CADFormBuilder GetCADFormBuiler()
		{
			return Builder;
		}

		public void KeyPressed( int KeyCode, Component cmp, KeyEvent evt )
		{
			Builder.KeyPressed( KeyCode, cmp, evt );
		}
	}

	/**
	 * This is a dialog class extended from WINMGR that is used to display the CAD
	 * Form. The forms actual Widget set is layed out by the CADFormBuilder class
	 */
	private class CADDlg extends JDIALOG
	{
		/**
		 * Built in the constructor before the dialog can be shown. Button and key events are all
		 * forwarded to it.
		 */
		private CADFormBuilder Builder;

		public CADDlg( SCRIPTEXEC scriptexec, JFRAME parent, CADFormHandler bldr, XMLPROPERTY xmldef, EvtBaseEvent myevent, MCTRACE mc )
		{
			super( parent, "CAD Event", true, mc );
			Builder = new CADFormBuilder( scriptexec, bldr, xmldef, myevent, ClientController );
			Builder.BuildWindow( this, xmldef );
		}

		protected void BtnPressed( JButton btn )
		{
			Builder.ButtonPressed( btn );
		}

		public CADFormBuilder GetCADFormBuiler()
		{
			return Builder;
		}

		public void KeyPressed( int KeyCode, Component cmp, KeyEvent evt )
		{
			Builder.KeyPressed( KeyCode, cmp, evt );
		}
	}

}
