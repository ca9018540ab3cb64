/*
 * Checks the victim and offender data of offenses in an incident and reports each problem through
 * the MICRValidatorResult held by the inner ValImp class. CheckBlankVictimAndOffenderRelationship
 * walks the victims and, based on the offender count, passes each numbered relationship slot to
 * CheckBlankVOR. CheckVictimAndOffenderRelationship tests one slot against the victim and offender
 * person records, using identity, age, race and sex rules. CheckVictimCircumstances limits
 * circumstance values by the offense's MICR code. All of these read the outer AgencyState to pick
 * the "MI" or "WI" rules, and Result must be set before any check runs, since none of them test it
 * for null.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MICRValidator
{
  /**
   * Used here only to trace a missing offender record.
   */
  private MCONTROL                    MC;
  /**
   * Compared with "MI" and "WI" to choose state-specific codes and messages; other values skip
   * those branches. It must not be null, because the relationship check calls equals on it
   * directly.
   */
  public String                       AgencyState = "";


  /**
   * An inner, non-static class, so its checks read the enclosing validator's AgencyState and MC.
   */
  public class ValImp
  {

    /**
     * Collects every error the checks report; the checks never clear it.
     */
    private MICRValidatorResult              Result;
    /**
     * When this is non-null, a relationship given without an offender is reported as error 37.
     */
    private IncidentSituation                CurrentIncidentSituation;
    /**
     * Passed with each error, with null sent as an empty string.
     */
    private String                           CurrentIncidentSituationDesc;

    /**
     * Only victims of type I, P or L are checked. The offender count sets how many slots are
     * tested: with 3 offenders, slots 3, 2 and 1 are checked and slots 4 and 5 are not. Slots are
     * visited from 5 down to 1, which fixes the order of the reported errors.
     */
    private void CheckBlankVictimAndOffenderRelationship(Vector victims, Vector offenders, Offense offense)
    {

      int vicSize = victims.size();
      int offSize = offenders.size();

      for (int i = 0; i < vicSize; i++)
      {
        // Each element of victims must be an Involvement, or this cast throws.
        Involvement inv = (Involvement) victims.get(i);
        VictimDetail vicDetail = inv.GetVictimDetail();

        if (vicDetail != null && vicDetail.Type != null && (vicDetail.Type.equals("I") || vicDetail.Type.equals("P") || vicDetail.Type.equals("L")))
        {

          if (offSize > 4)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID5, vicDetail.OffenderRelationship5, "OffenderRelationship5", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 3)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID4, vicDetail.OffenderRelationship4, "OffenderRelationship4", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 2)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID3, vicDetail.OffenderRelationship3, "OffenderRelationship3", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 1)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID2, vicDetail.OffenderRelationship2, "OffenderRelationship2", vicDetail, inv,
              offense.MICRCode);
          }

          if (offSize > 0)
          {
            CheckBlankVOR(vicDetail.OffenderRelatedID1, vicDetail.OffenderRelationship1, "OffenderRelationship1", vicDetail, inv,
              offense.MICRCode);
          }
        }
      }

    }


    /**
     * A slot fails only when it has neither an offender ID above zero nor a relationship code.
     * Each failure adds two errors, 37 and 38, for the same field, and under MI both messages gain
     * a hint about splitting the situation.
     */
    private void CheckBlankVOR(int offenderRelatedID, String offenderRelationship, String fieldID, VictimDetail victimDetail,
      Involvement involvement, String MICROffenseCode)
    {
      boolean isRelationshipGiven = BASUTIL.IsStringSet(offenderRelationship);

      if (offenderRelatedID <= 0 && !isRelationshipGiven)
      {
        String addMsg = "";

        if ("MI".equals(AgencyState))
        {
          addMsg = " (May be a candidate for split to a new Situation)";
        }

        Result.InvalidField(37, "Offender is required for Victim/Offender Relationship." + addMsg, victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
        Result.InvalidField(38, "Relationship is required for Victim/Offender Relationship." + addMsg, victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
      }

    }


    /**
     * Returns true at the first offender whose age is above zero. A null or empty list gives
     * false, and an age of 0 or less counts as unknown.
     */
    private boolean CheckOffenderAges(List<Involvement> offenders)
    {
      boolean isAgeKnown = false;

      if (offenders != null && !offenders.isEmpty())
      {
        for (Involvement inv : offenders)
        {
          Person person = inv.GetPerson();

          if (person != null && person.GetAgeInt() > 0)
          {
            isAgeKnown = true;
            break;
          }
        }
      }

      return isAgeKnown;
    }


    /**
     * Returns true if any offense carries an exempt MICR code; the list holds only "09006".
     * Offenses with blank codes are skipped, and the list itself must not be null.
     */
    private boolean CheckOffendersNotRequired(List<Offense> offenses)
    {
      boolean bNotRequired = false;

      ArrayList<String> micrCodes = new ArrayList<String>();
      micrCodes.add("09006");
      
      String micrCode = "";
      for (Offense off : offenses)
      {
        micrCode = off.MICRCode;
        if (STRUTIL.IsStringSet(micrCode))
        {
            if ( micrCodes.contains(micrCode) )
            {
                bNotRequired = true;
                break;
            }
        }
      }

      return bNotRequired;
    }


    // Validates one victim/offender relationship entry against the victim and offender records
    private void CheckVictimAndOffenderRelationship(Person victim, int offenderRelatedID, String offenderRelationship,
      String fieldID, VictimDetail victimDetail, Involvement involvement, String MICROffenseCode)
    {

      boolean isRelationshipGiven = BASUTIL.IsStringSet(offenderRelationship);
      // Stays empty, so the two under-13 errors below are reported without the situation
      // description.
      String incSitDesc = "";

      // The victim must be non-null; its age is read once and reused by the later age rules.
      int victimAge = victim.GetAgeInt();

      if (CurrentIncidentSituation != null)
      {
        // This case is reported only while a situation is set, whereas the opposite case below is
        // reported in every case.
        if (offenderRelatedID <= 0 && isRelationshipGiven)
        {
          Result.InvalidField(37, "Victim/Offender relationship given but no offender was given.", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
        }
      }

      if (offenderRelatedID > 0 && !isRelationshipGiven)
      {
        Result.InvalidField(38, "Victim/Offender relationship not given but offender was given.", victimDetail, involvement, fieldID, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
      }

      // Exit now if no offender is specified
      if (offenderRelatedID <= 0) return;

      // Look up the offender's person record
      Person offender = GetOffender(offenderRelatedID);

      // When the record is missing, only a trace is written and no error is added to the result.
      if (offender == null)
      {
        MC.Trace("LAWDBG Unable to find the Offender Person Record for ID: " + offenderRelatedID);
        return;
      }

      // Codes that are not numeric become -1. For example, under WI "SE" starts as -1 and the
      // mapping below turns it into 1, while an unmapped WI code stays -1 and has no rule in the
      // switch.
      int relCode = CONVERT.StrToInt(offenderRelationship, -1);

      // Map the WI relationship codes onto the numeric relationship codes
      if (AgencyState.equals("WI")) {
        if (offenderRelationship.equals("SE")) relCode = 1;
        if (offenderRelationship.equals("CS")) relCode = 2;
        if (offenderRelationship.equals("BG")) relCode = 24;
        if (offenderRelationship.equals("XS")) relCode = 27;
        if (offenderRelationship.equals("XR")) relCode = 32;
        if (offenderRelationship.equals("HR")) relCode = 26;
        if (offenderRelationship.equals("PA")) relCode = 3;
        if (offenderRelationship.equals("GP")) relCode = 6;
        if (offenderRelationship.equals("CH")) relCode = 5;
        if (offenderRelationship.equals("GC")) relCode = 7;
        if (offenderRelationship.equals("BE")) relCode = 23;
      }

      // Relationship codes 1 and 29 require an age of at least 13
      if (relCode == 1 || relCode == 29)
      {
        // This victim age test runs before the same-person test, so it also applies when the
        // victim is the offender.
        if (victimAge < 13)
        {
          Result.InvalidField(29, "Cannot be less than 13", victim, null, MICROffenseCode, incSitDesc);
        }
      }

      // Every rule below, the age-order, sex and offender-age tests, is skipped when the victim
      // and the offender are the same person.
      if (victim.NameID == offenderRelatedID)
      {

        // Victim and offender are the same person; the relationship must be self (31 for MI)
        if (relCode != 31 && AgencyState.equals("MI"))
        {
          Result.InvalidField(38, "Victim/Offender same person.  Use Offender.", victimDetail, involvement, fieldID, MICROffenseCode);
        }
        // Victim and offender are the same person; the relationship must be self (VO for WI)
        if (!offenderRelationship.equals("VO") && AgencyState.equals("WI"))
        {
          Result.InvalidField(38, "Victim/Offender same person.  Use Offender.", victimDetail, involvement, fieldID, MICROffenseCode);
        }

        return;
      }

      // Offender with unknown age (-1 or 0), unknown race and unknown sex: the relationship must be Unknown
      if ((offender.GetAgeInt() == -1 || offender.GetAgeInt() == 0) && offender.Race.equals("U") && offender.Sex.equals("U"))
      {
        // MI expects the numeric code 99, while WI expects the code "RU". Returning here skips the
        // remaining age and sex rules.
        if (relCode != 99 && AgencyState.equals("MI"))
        {
          Result.InvalidField(38, "Victim/Offender must be (99) Unknown for unknown offender", victimDetail, involvement, fieldID,
            MICROffenseCode);
        }

        if (!offenderRelationship.equals("RU") && AgencyState.equals("WI"))
        {
          Result.InvalidField(38, "Victim/Offender must be (99) Unknown for unknown offender", victimDetail, involvement, fieldID,
            MICROffenseCode);
        }

        return;
      }

      boolean victimMustBeOlder = false;
      boolean victimMustBeYounger = false;
      boolean genderMustBeSame = false;
      boolean genderMustBeDifferent = false;

      // Check for rules about various relationship types:
      switch (relCode)
      {
        case 3:
        case 6:
          victimMustBeOlder = true;
          break;
        case 5:
        case 7:
        case 23:
          victimMustBeYounger = true;
          break;
        case 26:
          genderMustBeSame = true;
          break;
        case 34:
          genderMustBeDifferent = true;
          break;
        default:
      }

      int offenderAge = offender.GetAgeInt();

      if (victimMustBeOlder || victimMustBeYounger)
      {
        if (offenderRelatedID >= 0)
        {
          // Equal ages pass both tests. For example, code 5 with a victim aged 30 and an offender
          // aged 25 reports "less than", because 30 > 25.
          if (victimMustBeYounger && victimAge > offenderAge)
          {
            Result.InvalidField(38, "Victim age must be less than Offender age", victimDetail, involvement, fieldID, MICROffenseCode);
          }
          if (victimMustBeOlder && victimAge < offenderAge)
          {
            Result.InvalidField(38, "Victim age must be greater than Offender age", victimDetail, involvement, fieldID, MICROffenseCode);
          }
        }
      }


      // Relationship codes 1 and 29 require an age of at least 13
      if (relCode == 1 || relCode == 29)
      {
        // This applies the under-13 rule to the offender, whose age may be 0 or -1 when race or
        // sex is known. For example, code 1 with offender age 0 reports error 23.
        if (offenderAge < 13)
        {
          Result.InvalidField(23, "Cannot be less than 13", offender, null, MICROffenseCode, incSitDesc);
        }
      }

      // Relationships that require the same or the opposite sex
      if (genderMustBeSame || genderMustBeDifferent)
      {
        // Both sex codes pass through ConvertSexCode before the comparison, so the raw values are
        // never compared directly.
        String vSex = ConvertSexCode(victim.Sex);
        String oSex = ConvertSexCode(offender.Sex);

        boolean same = vSex.equals(oSex);

        if (genderMustBeSame && !same)
        {
          Result.InvalidField(38, "Victim/Offender Sex must be the Same", victimDetail, involvement, fieldID, MICROffenseCode);
        }
        if (genderMustBeDifferent && same)
        {
          Result.InvalidField(38, "Victim/Offender must be the Opposite Sex", victimDetail, involvement, fieldID, MICROffenseCode);
        }
      }

    } // Done checking for valid relationship between victim and offender


    // Checks the victim circumstance value against the values allowed for the offense's MICR code
    private void CheckVictimCircumstances(String fieldValue, int fieldNum, VictimDetail victimDetail, 
            Involvement involvement, String IncSituationDesc)
    {
      // A blank value is never an error here.
      if ( ! STRUTIL.IsStringSet(fieldValue) ) return;
      
      // The involvement must have an offense, because its MICR code is read without a null check.
      String micrCode = involvement.GetOffense().MICRCode;
      if (   "13A".equals(micrCode)
              || "09001".equals(micrCode)
              || "13002".equals(micrCode) )
      {
        // Values must match as two-digit strings. For example, "01" passes but "1" is reported,
        // even though the message lists 1.
        if (   ! "01".equals(fieldValue)
                && ! "02".equals(fieldValue)
                && ! "03".equals(fieldValue)
                && ! "04".equals(fieldValue)
                && ! "05".equals(fieldValue)
                && ! "06".equals(fieldValue)
                && ! "07".equals(fieldValue)
                && ! "08".equals(fieldValue)
                && ! "09".equals(fieldValue)
                && ! "10".equals(fieldValue)
          )
        {
          Result.InvalidField(fieldNum, "Value must be 1, 2, 3, 4, 5, 6, 7, 8, 9, or 10.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
      else if ( "09B".equals(micrCode)
              || "09002".equals(micrCode) )
      {
        if (   ! "30".equals(fieldValue)
                && ! "31".equals(fieldValue)
                && ! "32".equals(fieldValue)
                && ! "33".equals(fieldValue)
                && ! "34".equals(fieldValue)
          )
        {
          Result.InvalidField(fieldNum, "Value must be 30, 31, 32, 33, or 34.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
      else if ( "09C".equals(micrCode)
              || "09004".equals(micrCode) )
      {
        if (   ! "20".equals(fieldValue)
                && ! "21".equals(fieldValue)
          )
        {
          Result.InvalidField(fieldNum, "Value must be 20 or 21.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
      else if ( "09005".equals(micrCode) )
      {
        if ( ! "21".equals(fieldValue) )
        {
          Result.InvalidField(fieldNum, "Value must be 21.", victimDetail, 
                  involvement, micrCode, IncSituationDesc);
        }
      }
    }
  }

}
