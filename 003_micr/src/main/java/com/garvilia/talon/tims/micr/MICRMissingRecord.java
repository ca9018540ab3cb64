/*
 * Records that an expected victim or offender record is absent for an offense, with its message,
 * offense code and situation text.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.Offense;

public class MICRMissingRecord
{
  public static final String VICTIM_CLASS = "Victim Class";
  public static final String OFFENDER_CLASS = "Offender Class";

  /*
   * RecordClassName should equal one of OFFENDER_CLASS, VICTIM_CLASS
   */
  public String RecordClassName;
  public String ErrMsg;
  public String MICROffenseCode;
  public String SituationDesc;
  public Offense Offense;
  
  /**
   * A null SitDesc becomes a new empty string; Offense is not set here and stays null until
   * assigned.
   */
  public MICRMissingRecord(String RecClassName, String Msg, String micr_oror, String SitDesc)
  {
  	RecordClassName = RecClassName;
    ErrMsg = Msg;
    MICROffenseCode = micr_oror;
    if ( SitDesc == null )
      SitDesc = new String("");
    SituationDesc = SitDesc;
  }
}
