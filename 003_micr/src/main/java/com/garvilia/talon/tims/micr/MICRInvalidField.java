/*
 * Holds one validation failure for an incident record: field number, message, record, optional
 * involvement, offense code and situation text. The getters turn the field number into a label, an
 * element ID or a full message. They read the MICR tables when the agency state is MI, in any
 * letter case, and the NIBRS tables otherwise.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.util.STRUTIL;

public class MICRInvalidField
{
  public int MICRFieldNum;        // index into MICRValidatorFieldInfo / NIBRSValidatorFieldInfo
  public String ErrMsg;
  public BaseDataObject InvalidRecord;
  public Involvement Involvement;     // may be null
  public String MICROffenseCode;
  public String IncidentSituationDesc;
  
  private String InvalidFieldID;
  
  /**
   * A null SituDesc is stored as an empty string, so IncidentSituationDesc is never null after
   * construction.
   */
  public MICRInvalidField(int FldNum, String Msg, BaseDataObject Rec, Involvement EntInv, String inv_fld_id, 
                          String micr_oror, String SituDesc)
  {
  	MICRFieldNum = FldNum;
    ErrMsg = Msg;
    InvalidRecord = Rec;
    Involvement = EntInv;
    InvalidFieldID = inv_fld_id;
    MICROffenseCode = micr_oror;
    if ( SituDesc == null )
      IncidentSituationDesc = "";
    else
      IncidentSituationDesc = SituDesc;
  }
  
  public String GetFieldDescription(String AgencyState)
  {
    if (AgencyState.equalsIgnoreCase("MI"))
      return MICRValidatorFieldInfo.MICRFieldDesc[MICRFieldNum];
	
    return NIBRSValidatorFieldInfo.MICRFieldDesc[MICRFieldNum];
  }
  
  /**
   * An InvalidFieldID that STRUTIL.IsStringSet accepts wins; only otherwise is the per-state table
   * read by field number.
   */
  public String GetFieldID(String AgencyState)
  {
    if (STRUTIL.IsStringSet(InvalidFieldID))
      return InvalidFieldID;
    
    if (AgencyState.equalsIgnoreCase("MI"))
      return MICRValidatorFieldInfo.MICRFieldIDs[MICRFieldNum];
	
    return NIBRSValidatorFieldInfo.MICRFieldIDs[MICRFieldNum];
  }
  
  /**
   * For MI and field 25 this gives "Invalid field 25 Offender Sex: " followed by ErrMsg;
   * AgencyState must be non-null.
   */
  public String GetFullErrMsg(String AgencyState)
  {
  	if (AgencyState.equalsIgnoreCase("MI"))
  		return "Invalid field " + MICRFieldNum + " " + MICRValidatorFieldInfo.MICRFieldDesc[MICRFieldNum]
  		  + ": " + ErrMsg;

    return "Invalid field " + MICRFieldNum + " " + NIBRSValidatorFieldInfo.MICRFieldDesc[MICRFieldNum]
      + ": " + ErrMsg;
  }
}
