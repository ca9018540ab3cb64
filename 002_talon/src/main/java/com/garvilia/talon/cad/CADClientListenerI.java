package com.garvilia.talon.cad;

/**
 * Interface for listeners for the CAD Client
 */
public interface CADClientListenerI
{
	/**
	 Fired when a CAD Incident has been received.
	 */
	public void CADIncidentReceived( EvtIncidentInfo incidentInfo );
	/**
	 Fired when logon attempt is successful
	 */
	public void CADLogonSuccess();
}
