/*
 * Holds the credentials and assignment choices a user submits at logon, such as agencies, beats,
 * teams, unit and vehicle, as public fields the caller fills.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

public class EvtLogon extends EvtBaseEvent
{
	public EvtLogon(MCTRACE mc)
	{
		super(EvtLogon.class.getSimpleName(), mc);
	}
	
	public String Agency;
	
	public String Agency2;
	
	public String Agency3;
	
	public String Area;
	
	public String Beat;

	public String Beat2;
	
	public String Beat3;
	
	public String Beat4;
	
	public String CADPersonnelId;
	
	public String User2Code;
	
	public String Custom1;
	
	public String Custom2;
	
	public String Jurisdiction;
	
	public String Portable1;
	
	public String Portable2;
	
	public String Rider;
	
	public String Team;
	
	public String Team2;
	
	public String Unit;
	
	public String UserCode;
	
	/**
	 * Held exactly as entered; toString prints a fixed mask in place of this value.
	 */
	public String UserPassword;
	
	public String Vehicle;
	
	/**
	 * Stays false unless the caller opts in.
	 */
	public boolean RememberSettingsInAppData = false;
	
	public String toString()
	{
		//the password is masked so it never ends up in logs
		return (super.toString() + "  Agency( " + Agency + " ) - User ( " + UserCode + " ) PW ( " + "****" + " )");
	}
}
