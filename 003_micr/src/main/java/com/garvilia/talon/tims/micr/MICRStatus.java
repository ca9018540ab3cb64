/*
 * Tracks where incidents and incident situations stand in MICR submission, as one-letter codes
 * kept in their NIBRStatusCode field. The created, modified, deleted and added-to-report methods
 * pass a private event number to UpdateStatusCode. UpdateStatusCode asks CalcNewStatusCode for the
 * next code, writes it back and reports whether it changed. The pass and fail response methods
 * only compute and return the next code, so storing it is left to the caller. A state and event
 * pair with no rule keeps its code and is traced as an error.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.util.MCTRACE;

public class MICRStatus
{
  /*
   *  the following codes indicate validation results
   *  NIBR_EDIT_CODE_PASSED_VALIDATOR - incident passed validation
   *  NIBR_EDIT_CODE_FAILED_VALIDATOR - incident failed validation
   *  NIBR_EDIT_CODE_IGNORE_VALIDATOR - incident is locally unfounded
   *  NIBR_EDIT_CODE_OVERRIDE_VALIDATOR - user overrode failed validation
   *  NIBR_EDIT_CODE_UNFOUNDED - unfounded incident, a special case of not sending
   *  NIBR_EDIT_CODE_WINDOW - window offense, a special case of not sending
   */
  public static String NIBR_EDIT_CODE_PASSED_VALIDATOR	= "Y";	// valid
  public static String NIBR_EDIT_CODE_FAILED_VALIDATOR	= "N";	// invalid
  public static String NIBR_EDIT_CODE_IGNORE_VALIDATOR	= "I";	// ignore (locally unfounded)
  public static String NIBR_EDIT_CODE_OVERRIDE_VALIDATOR= "O";	// override failed validation
  public static String NIBR_EDIT_CODE_UNFOUNDED	= "U";	// this is a special sub-case of nibr_edit_code_ignore_validator
  public static String NIBR_EDIT_CODE_WINDOW	= "W";	// this is a special sub-case of nibr_edit_code_ignore_validator
  
  //  MICR status codes
  public static String NEW_INCIDENT_CREATED 				= ""; // this should be treated the same as Ready_to_send_original

  /**
   * These are the states CalcNewStatusCode moves between, each being a value of NIBRStatusCode;
   * NEW_INCIDENT_CREATED takes the same path as READY_TO_SEND_ORIGINAL_TO_MICR in
   * CalcNewStatusCode and IsNIBRStatusValidForSend.
   */
  public static String READY_TO_SEND_ORIGINAL_TO_MICR		= "N";
  public static String ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE  = "S";
  public static String MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE = "M";
  public static String DELETED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE = "#";
  public static String NEED_TO_FIX_AND_SEND_ORIGINAL 		= "R";
  public static String INCIDENT_UP_TO_DATE_AT_MICR 			= "U";

  public static String READY_TO_SEND_MODIFICATION_TO_MICR	= "D";
  public static String MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE = "Z";
  public static String NEED_TO_FIX_AND_SEND_MODIFICATION  	= "F";
  //and then back to INCIDENT_UP_TO_DATE_AT_MICR

  public static String READY_TO_SEND_DELETE_TO_MICR  		= "E";
  public static String DELETE_SENT_TO_MICR_WAITING_FOR_RESPONSE  = "X";
  /**
   * Both deleted codes hold the same letter, so a stored value of either is matched by the
   * INCIDENT_DELETED_NEVER_SENT_TO_MICR branch of CalcNewStatusCode.
   */
  public static String INCIDENT_DELETED_NEVER_SENT_TO_MICR = "Q";
  public static String INCIDENT_DELETED_FROM_MICR 			= "Q";

  
  // private 'events' for translation between Talon state and MICR state
  private static int EVT_INCIDENT_CREATED		= 0;
  private static int EVT_INCIDENT_MODIFIED		= 1;
  private static int EVT_MICR_RESPONSE_PASSED	= 2;
  private static int EVT_MICR_RESPONSE_FAILED	= 3;
  private static int EVT_ADDED_TO_MICR_REPORT	= 4;
  private static int EVT_INCIDENT_DELETED		= 9;
  
  
  /**
   * Creation always yields READY_TO_SEND_ORIGINAL_TO_MICR whatever the prior code, and the result
   * is true only when the stored code changed, so an incident already at N gives false.
   */
  public static boolean IncidentCreated(Incident inc, MCTRACE t)
  {
    return UpdateStatusCode(inc, EVT_INCIDENT_CREATED, t);
  }

  /**
   * The IncidentSituation variants here and below drive the same transitions as their Incident
   * counterparts, through the IncidentSituation overload of UpdateStatusCode.
   */
  public static boolean IncidentSituationCreated(IncidentSituation inc_sit, MCTRACE t)
  {
    return UpdateStatusCode(inc_sit, EVT_INCIDENT_CREATED, t);
  }
  
  public static boolean IncidentModified(Incident inc, MCTRACE t)
  {
    return UpdateStatusCode(inc, EVT_INCIDENT_MODIFIED, t);
  }
  
  public static boolean IncidentSituationModified(IncidentSituation inc_sit, MCTRACE t)
  {
  	return UpdateStatusCode(inc_sit, EVT_INCIDENT_MODIFIED, t);
  }

  /**
   * Deleting from NEW_INCIDENT_CREATED, N or R gives Q; from S, M, U, D, Z or F it gives E; other
   * codes have no delete rule and keep their value.
   */
  public static boolean IncidentDeleted(Incident inc, MCTRACE t)
  {
    return UpdateStatusCode(inc, EVT_INCIDENT_DELETED, t);
  }

  public static boolean IncidentSituationDeleted(IncidentSituation inc_sit, MCTRACE t)
  {
  	return UpdateStatusCode(inc_sit, EVT_INCIDENT_DELETED, t);
  }

  /**
   * Updates the incident's status after it has been added to a MICR report.
   */
  public static boolean IncidentAddedToMICRReport(Incident inc, MCTRACE t)
  {
  	// Moves NEW_INCIDENT_CREATED and N to S, M and D to Z, E and # to X, while S, Z and X stay
  	// put; R, U, F and Q have no rule and are traced.
  	return UpdateStatusCode(inc, EVT_ADDED_TO_MICR_REPORT, t);
  }

  public static boolean IncidentSituationAddedToMICRReport(IncidentSituation inc_sit, MCTRACE t)
  {
  	return UpdateStatusCode(inc_sit, EVT_ADDED_TO_MICR_REPORT, t);
  }
  
  /**
   * True only for NEW_INCIDENT_CREATED, N, D, E, M and #; waiting, fix-needed and deleted codes
   * give false. NIBRStatusCode must be non-null, since equals is called on it.
   */
  public static boolean IsNIBRStatusValidForSend(String NIBRStatusCode)
  {
    if (NIBRStatusCode.equals(MICRStatus.NEW_INCIDENT_CREATED) || 
    	NIBRStatusCode.equals(MICRStatus.READY_TO_SEND_ORIGINAL_TO_MICR) ||
        NIBRStatusCode.equals(MICRStatus.READY_TO_SEND_MODIFICATION_TO_MICR) ||
        NIBRStatusCode.equals(MICRStatus.READY_TO_SEND_DELETE_TO_MICR) ||
        NIBRStatusCode.equals(MICRStatus.MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE) ||
        NIBRStatusCode.equals(MICRStatus.DELETED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE))
    {
      return true;
    }
    return false;
  }
      
  /**
   * Computes but does not store the code after MICR accepts a submission; S becomes U, and M
   * becomes D so a change made while waiting is then queued as a modification.
   */
  public static String MICRResponsePass(String NIBRStatusCode, MCTRACE t)
  {
  	return (CalcNewStatusCode(NIBRStatusCode, EVT_MICR_RESPONSE_PASSED, t));
  }
  
  /**
   * Failure sends N, S, R and Q to R, and M, U, D, Z and F to F, while #, E and X keep their code;
   * the result is not stored here.
   */
  public static String MICRResponseFail(String NIBRStatusCode, MCTRACE t)
  {
  	return (CalcNewStatusCode(NIBRStatusCode, EVT_MICR_RESPONSE_FAILED, t));
  }
  
  /**
   * Example: an incident at U given a modify event becomes D and returns true; a second modify
   * computes D again and returns false.
   */
  private static boolean UpdateStatusCode(Incident inc, int EvtCode, MCTRACE t)
  {
    String newcode = CalcNewStatusCode(inc.NIBRStatusCode, EvtCode, t);
    
    // False means nothing is written; this covers every unhandled pair, because CalcNewStatusCode
    // returns those unchanged.
    if(newcode.equals(inc.NIBRStatusCode))
    {
      t.Trace("MICRStatus.UpdateStatusCode(" + inc.NIBRStatusCode + ", " + EvtCode + ")  no change to status");
      return false;
    }
    else
    {
      t.Trace("MICRStatus.UpdateStatusCode(" + inc.NIBRStatusCode + ", " + EvtCode + 
              ")  new status: " + newcode);
    }
    
    // Assigned only after tracing, so the trace above shows the previous code beside the new one.
    inc.NIBRStatusCode = newcode;
    return true;
  }

  /**
   * Mirrors the Incident overload, reading and writing IncidentSituation.NIBRStatusCode instead.
   */
  private static boolean UpdateStatusCode(IncidentSituation inc_sit, int EvtCode, MCTRACE t)
  {
  	String newcode = CalcNewStatusCode(inc_sit.NIBRStatusCode, EvtCode, t);

  	if(newcode.equals(inc_sit.NIBRStatusCode))
  	{
  		t.Trace("MICRStatus.UpdateStatusCode(" + inc_sit.NIBRStatusCode + ", " + EvtCode + ") no change to status");
  		return false;
  	}
  	else
  	{
  		t.Trace("MICRStatus.UpdateStatusCode(" + inc_sit.NIBRStatusCode + ", " + EvtCode + 
  				")  new status: " + newcode);
  	}

  	inc_sit.NIBRStatusCode = newcode;
  	return true;
  }

  /**
   * svc_status starts as the current code and each handled pair overwrites it, so any pair without
   * a rule reaches TraceError and returns the input. NIBRStatusCode must be non-null, since every
   * test calls equals on it.
   */
  private static String CalcNewStatusCode(String NIBRStatusCode, int EvtCode, MCTRACE t)
  {
    String svc_status = NIBRStatusCode;
    
    // Creation is tested before the current state, so it overrides any code; an unexpected prior
    // code is only traced, not rejected.
    if (EvtCode == EVT_INCIDENT_CREATED)
    {
      // assume never called except by 'new'
      if (!NIBRStatusCode.equals(READY_TO_SEND_ORIGINAL_TO_MICR) && !NIBRStatusCode.equals(NEW_INCIDENT_CREATED))
        t.Trace("LAWDBG MICRStatus.IncidentCreated() called but current Status was: " + NIBRStatusCode);

      return READY_TO_SEND_ORIGINAL_TO_MICR;
    }

    if (NIBRStatusCode.equals(NEW_INCIDENT_CREATED) || NIBRStatusCode.equals(READY_TO_SEND_ORIGINAL_TO_MICR))
    {    
      // Not yet sent: modify keeps N, report moves to S, delete to Q, failure to R; a pass
      // response has no rule here.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = READY_TO_SEND_ORIGINAL_TO_MICR;
      else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
    	svc_status = ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = INCIDENT_DELETED_NEVER_SENT_TO_MICR;
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_ORIGINAL;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }
    else if (NIBRStatusCode.equals(ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE))
    {    
      // Original sent: a modify goes to M, which a pass later turns into D; adding to a report
      // again keeps S.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = READY_TO_SEND_DELETE_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
      	svc_status = INCIDENT_UP_TO_DATE_AT_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_ORIGINAL;
      else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
    	svc_status = ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }
    else if (NIBRStatusCode.equals(MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE))
    {    
      // Modified while waiting: pass queues the modification as D, fail needs a fixed modification
      // (F), adding to a report sends it as Z.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = READY_TO_SEND_DELETE_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
      	svc_status = READY_TO_SEND_MODIFICATION_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_MODIFICATION;
      else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
    	svc_status = MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }  
    else if (NIBRStatusCode.equals(DELETED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE))
    {    
      // Deleted while waiting: both responses keep #, only adding to a report moves to X, and
      // modify or delete events are traced.
      if (EvtCode == EVT_MICR_RESPONSE_PASSED)
    	  svc_status = NIBRStatusCode; // continue to wait for incident row deletion from response XML??
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
    	  svc_status = NIBRStatusCode; // continue to wait for incident row deletion from response XML??
      else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
    	svc_status = DELETE_SENT_TO_MICR_WAITING_FOR_RESPONSE;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }
    else if (NIBRStatusCode.equals(NEED_TO_FIX_AND_SEND_ORIGINAL))
    {    
      // Original needs fixing: modify re-queues it as N, pass gives U, delete gives Q; adding to a
      // report has no rule here.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = READY_TO_SEND_ORIGINAL_TO_MICR;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = INCIDENT_DELETED_NEVER_SENT_TO_MICR;
      else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
      	svc_status = INCIDENT_UP_TO_DATE_AT_MICR;
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_ORIGINAL;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }   
    else if (NIBRStatusCode.equals(INCIDENT_UP_TO_DATE_AT_MICR))
    {    
      // Up to date: modify queues D and delete queues E; adding to a report has no rule, so this
      // state is not sent again by that event.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = READY_TO_SEND_MODIFICATION_TO_MICR;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = READY_TO_SEND_DELETE_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_MODIFICATION;
      else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
      	svc_status = INCIDENT_UP_TO_DATE_AT_MICR;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }  
    else if (NIBRStatusCode.equals(READY_TO_SEND_MODIFICATION_TO_MICR))
    {    
      // Modification queued: adding to a report moves it to Z; a pass response has no rule here.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = READY_TO_SEND_MODIFICATION_TO_MICR;
      else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
      	svc_status = MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = READY_TO_SEND_DELETE_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_MODIFICATION;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }  
    else if (NIBRStatusCode.equals(MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE))
    {    
      // Modification sent: a further modify returns to D so the newer change is queued behind this
      // one.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = READY_TO_SEND_MODIFICATION_TO_MICR;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = READY_TO_SEND_DELETE_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
      	svc_status = INCIDENT_UP_TO_DATE_AT_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_MODIFICATION;
      else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
    	svc_status = MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }  
    else if (NIBRStatusCode.equals(NEED_TO_FIX_AND_SEND_MODIFICATION))
    {    
      // Modification needs fixing: modify re-queues D; adding to a report has no rule until that
      // happens.
      if (EvtCode == EVT_INCIDENT_MODIFIED) 	
        svc_status = READY_TO_SEND_MODIFICATION_TO_MICR;
      else if (EvtCode == EVT_INCIDENT_DELETED)
      	svc_status = READY_TO_SEND_DELETE_TO_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
      	svc_status = INCIDENT_UP_TO_DATE_AT_MICR; 
      else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
      	svc_status = NEED_TO_FIX_AND_SEND_MODIFICATION;
      else
        t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }  
	else if (NIBRStatusCode.equals(READY_TO_SEND_DELETE_TO_MICR))
	{
	  // Delete queued: only adding to a report advances to X; both responses keep E.
	  if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
	  	svc_status = DELETE_SENT_TO_MICR_WAITING_FOR_RESPONSE;
	  else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
	  	svc_status = NIBRStatusCode; // row delete should have been undone at MICR, problematic case
	  else if (EvtCode == EVT_MICR_RESPONSE_PASSED)
	  	svc_status = NIBRStatusCode; // shouldn't happen, current solution is to ignore message??
	  else
		t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
	}  
	else if (NIBRStatusCode.equals(DELETE_SENT_TO_MICR_WAITING_FOR_RESPONSE))
	{    
	  // Delete sent: both responses and re-adding to a report keep X, and a delete event moves to
	  // U.
	  if (EvtCode == EVT_MICR_RESPONSE_PASSED)
	  	svc_status = NIBRStatusCode; // continue to wait for incident row deletion from response XML??
	  else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
	  	svc_status = NIBRStatusCode; // problematic case
	  else if (EvtCode == EVT_ADDED_TO_MICR_REPORT)
	    svc_status = NIBRStatusCode; // shouldn't change
	  else if (EvtCode == EVT_INCIDENT_DELETED)
	    svc_status = INCIDENT_UP_TO_DATE_AT_MICR;
	  else
	    t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
	}  
	else if (NIBRStatusCode.equals(INCIDENT_DELETED_NEVER_SENT_TO_MICR))
	{
	  // Deleted and never sent: pass or modify returns to N and fail gives R; adding to a report
	  // or deleting again is traced.
	  if (EvtCode == EVT_MICR_RESPONSE_PASSED)
	  	svc_status = READY_TO_SEND_ORIGINAL_TO_MICR;
	  else if (EvtCode == EVT_MICR_RESPONSE_FAILED)
	  	svc_status = NEED_TO_FIX_AND_SEND_ORIGINAL; // problematic case
	  else if (EvtCode == EVT_INCIDENT_MODIFIED)
		svc_status = READY_TO_SEND_ORIGINAL_TO_MICR; // ready to send again?
	  else
		t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
	}  
    else
    {
      // Any stored code not matched above is traced as an error and returned unchanged.
      t.TraceError("LAWDBG MICRStatus.UpdateStatusCode(" + NIBRStatusCode + ", " + EvtCode + ") called but state not handled.");
    }
    return svc_status;
  }
}
