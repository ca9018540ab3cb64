package com.garvilia.talon.tims.shared.data;

/**
 * The victim part of an involvement. NameID is the victim's own NameID. ConnectedOffenseID1-10
 * hold the MICR codes (as numbers) of the offenses against this victim, OffenderRelatedID1-10 the
 * NameIDs of related offenders (0: none or unknown) and OffenderRelationship1-10 the matching
 * relationship codes.
 */
public class VictimDetail extends BaseDataObject
{
	public int NameID;
	public String Type = "";
	public String ResidentStatus = "";
	public String InjuryType = "";
	public String InjuryType2 = "";
	public String InjuryType3 = "";
	public String InjuryType4 = "";
	public String InjuryType5 = "";
	public String Circumstance = "";
	public String Circumstance2 = "";
	public String JustifiableHomicideCircumstance = "";
	public String SexualAssaultDegree = "";
	public int ConnectedOffenseID1;
	public int ConnectedOffenseID2;
	public int ConnectedOffenseID3;
	public int ConnectedOffenseID4;
	public int ConnectedOffenseID5;
	public int ConnectedOffenseID6;
	public int ConnectedOffenseID7;
	public int ConnectedOffenseID8;
	public int ConnectedOffenseID9;
	public int ConnectedOffenseID10;
	public int OffenderRelatedID1;
	public String OffenderRelationship1 = "";
	public int OffenderRelatedID2;
	public String OffenderRelationship2 = "";
	public int OffenderRelatedID3;
	public String OffenderRelationship3 = "";
	public int OffenderRelatedID4;
	public String OffenderRelationship4 = "";
	public int OffenderRelatedID5;
	public String OffenderRelationship5 = "";
	public int OffenderRelatedID6;
	public String OffenderRelationship6 = "";
	public int OffenderRelatedID7;
	public String OffenderRelationship7 = "";
	public int OffenderRelatedID8;
	public String OffenderRelationship8 = "";
	public int OffenderRelatedID9;
	public String OffenderRelationship9 = "";
	public int OffenderRelatedID10;
	public String OffenderRelationship10 = "";
	public String LEOKAActivityType = "";
	public String LEOKAAssignmentType = "";
	public String LEOKAOtherJurisdiction = "";
	public String DomesticViolenceFlag = "";
	public String ElderAbuseFlag = "";
}
