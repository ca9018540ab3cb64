/*
 * Carries a status change with status and disposition codes, location, comments, two odometer
 * readings and a toolbar flag; toString appends the status code.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtStatusChange extends EvtBaseEvent
{
	public EvtStatusChange(MCTRACE mc)
	{
		super(EvtStatusChange.class.getSimpleName(), mc);
	}

	public String Comments;

	public String DispositionCode;

	public String Location;
	
	public String Odometer;
	
	public String Odometer2;
	
	public String StatusCode;
	
	public boolean IsInvokedByToolbar;
	
	public String toString()
	{
		return (super.toString() + " Status Code ( " + StatusCode + " )");
	}
}
