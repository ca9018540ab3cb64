package com.garvilia.talon.cad;

import com.garvilia.util.BASListenersCOMMANDQUEUE;
import com.garvilia.util.MCTRACE;

/**
 List of listeners and mechanism for firing CAD events to its listeners.  Holds a list of
 CADClientListenerI references and cannon is fed CAD events.

 A firing  thread manages the 'firing lanes'--lanes which are unique to each listener.
  */
public class CADEventCannon extends BASListenersCOMMANDQUEUE
{
	/**
	 * Event-type codes passed to fire() and handed back to fireEvent; they must stay in step with
	 * the switch there.
	 */
	final private static int Evt_LogonSuccess = 0;
	final private static int Evt_IncidentReceived = 1;


	private MCTRACE MC;
	/**
	 Creates&Inits the new class
	 */
	public CADEventCannon( MCTRACE mc )
	{
		super( mc );
		MC = mc;
	}

	/**
	 Fire CADIncidentReceived to all listeners
	 */
	public void FireCADIncidentReceived( EvtIncidentInfo incidentInfo )
	{
		super.fire( Evt_IncidentReceived, incidentInfo );
	}

	/**
	 Fire CADLogonSuccess to all listeners
	 */
	public void FireCADLogonSuccess()
	{
		// Logon success carries no data, so eventData is null for this type.
		super.fire( Evt_LogonSuccess, null );
	}


	/**
	 Fire the specified event.
	 @param eventType - one of the Evt_ constants
	 */
	protected void fireEvent( int eventType, Object listener, Object eventData )
	{
		try
		{
			CADClientListenerI cadListener = (CADClientListenerI)listener;

			switch( eventType )
			{
			case Evt_LogonSuccess:
				cadListener.CADLogonSuccess();
				break;
			case Evt_IncidentReceived:
				cadListener.CADIncidentReceived( (EvtIncidentInfo)eventData );
				break;
			default:
				MC.TraceError( "Unknown CAD event type: (" + eventType + ")" );
				break;
			}
		}
		catch( Exception ex )
		{
			// A failing listener, or one that is not a CADClientListenerI (ClassCastException), is
			// traced here and not rethrown to the firing side.
			MC.Trace( "Exception while firing CAD event (" + eventType + ") to listener: ( " + listener + " ) event data: ( " + eventData + " ) (null OK)", ex );
		}
	}

}
