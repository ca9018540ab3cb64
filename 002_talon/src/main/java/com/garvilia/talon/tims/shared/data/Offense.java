/*
 * Holds one offense's data; IncidentReport finds an offense by OffenseID and groups offenses, and
 * the involvements tied to them, by SituationID.
 */
package com.garvilia.talon.tims.shared.data;

/**
 * One offense of an incident. SituationID is 0 for the main incident.
 */
public class Offense extends BaseDataObject
{
	/**
	 * A Property names the offense it belongs to by holding this value as text in its own
	 * OffenseID.
	 */
	public int OffenseID;
	public int SituationID;
	public String MICRCode = "";
	public String NIBRSClass = "";
	public String NIBRSGroup = "";
	public String AttemptCode = "";
	public String LocationType = "";
	public String WeaponType = "";
	public String UsedCode1 = "";
	public String UsedCode2 = "";
	public String UsedCode3 = "";
	public String BiasCode = "";
	public String ActivityType1 = "";
	public String ActivityType2 = "";
	public String ActivityType3 = "";
	public String PremisesEnteredCount = "";
	public String EntryCode = "";
	public String CargoTheftFlag = "";
}
