/*
 * Adds a "CADClient" sub-shell to the Talon engine's command shell and runs its two commands by
 * tag. One command shows the CAD status log. The other reads an XML file from the CAD directory,
 * turns it into an event and passes that event to the CAD client handler. The commands are
 * registered in the constructor, so they are available as soon as the object exists.
 */
package com.garvilia.talon.cad;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.CMDRESULT;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.CMDSHELLI;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;

/**
 * Command Shell for CAD directives
 */
public class CADCmdShell extends LOGOBJ implements CMDSHELLI
{
	private static final int Cmd_ShowStatusLog = 1;
	private static final int Cmd_TestEvent = 100;

	private CADClientHandler CADClient;
	private TalonClientController ClientController;

	public CADCmdShell( CADClientHandler cadClient, TalonClientController clientController )
	{
		super( "CADCmdShell",cadClient.GetMC() );
		CADClient = cadClient;
		ClientController = clientController;
		// This must come after ClientController is assigned on the line above, because the parent
		// shell is read through that field.
		AddShellCommands( ClientController.GetTalonEngine().GetCmdShell() );
	}

	/**
	 Add commands to the client shell
	 */
	private void AddShellCommands( CMDSHELL parentShell )
	{
		// This object is passed as the sub-shell's handler, so the tags given to AddCommand come
		// back as cmdTag in ProcessCommand.
		CMDSHELL shell = parentShell.AddSubShell( "CADClient", this, "CADCli" );
		shell.AddCommand( "StatusLog", Cmd_ShowStatusLog, "Show the log of status changes for this run of Talon.", "Status" );
		shell.AddCommand( "TestEventFromFile", Cmd_TestEvent, "Process the named file (file=<filename>) as a CAD event.  File is located in CAD directory.", "evt" );
	}

	/**
	 show status log
	 */
	private String Cmd_ShowStatusLog()
	{
		String logName = "cadstatus" + ".log";
		String strToReturn = CADClient.GetCADDir().ReadFile( logName, "CAD Status Log" );
		// A null from ReadFile is taken to mean that no status has been written yet.
		if( strToReturn == null )
			strToReturn = "Status log not found.  File will not exist if no status has been set.";
		return strToReturn;
	}

	public String Cmd_TestEvent( PARAMACCESS params )
	{
		String strToReturn = null;
		String fileParam = "file";
		String filePath = params.GetParameter( fileParam, null );
		if( IsStringSet( filePath ) )
		{

			DIRCMDS dirCmd = CADClient.GetCADDir();
			// The full path is used only in the error messages below; the read itself uses the
			// name as given.
			String fullPath = dirCmd.GetFilePath( filePath );
			String fileString = dirCmd.ReadFile( filePath, "Cmd_TestReport" );

			// An empty file and a missing file both fall through to the "File not found" message.
			if( IsStringSet( fileString ) )
			{
				XMLPROPERTY property = XMLBLDR.ParseProperty( fileString, MC );

				if( property != null )
				{
					CADEventConverter converter = new CADEventConverter( MC );
					EvtBaseEvent evt = converter.ConvertXMLToEvent( property );
					CADClient.HandleCADEvent(evt);
					strToReturn = "Event sent to CAD handler";
				}
				else
				{
					strToReturn = "Failed to parse file: " + fullPath;
				}
			}
			else
			{
				strToReturn = "File not found: " + fullPath;
			}

		}
		else
			strToReturn = "Syntax error:  File=<filename> is required.";
		return strToReturn;
	}

	public CMDRESULT ProcessCommand( String strCommand, String parameters, int cmdTag, Object data, CMDSHELL shell )
	{
		String strToReturn = null;
		String errMsg = null;
		// The raw parameter text is parsed into name/value pairs, so "file=x.xml" makes
		// GetParameter("file") return "x.xml".
		INISECTN myParams = shell.GetArgsIni( parameters );

		try
		{
			switch( cmdTag )
			{
			case Cmd_ShowStatusLog:
				strToReturn = Cmd_ShowStatusLog();
				break;
			case Cmd_TestEvent:
				strToReturn = Cmd_TestEvent( myParams );
				break;
			default:
				strToReturn = "Unhandled command: " + strCommand;
				break;
			}
		}
		catch( Exception pEx )
		{
			// On an exception, strToReturn keeps whatever value it had, often null, and the error
			// text goes in the result's second field.
			errMsg = "Exception: " + pEx;
			TraceError( errMsg, pEx );
		}
		CMDRESULT result = new CMDRESULT( strToReturn, errMsg );
		return result;
	}
}
