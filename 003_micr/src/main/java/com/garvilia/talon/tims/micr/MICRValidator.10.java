/*
 * Checks an incident report against MICR field rules and records each problem in a
 * MICRValidatorResult. ValidateOffense looks up a FieldRules object for an offense's MICR code,
 * copies the current incident situation into it, checks the offense fields and returns it.
 * ValidateIncident and ValidateOffender need a non-null FieldRules like that one to check incident
 * and offender fields. AgencyState switches on checks that apply only to "MI" or "WI".
 * CheckForInvolvementOnAllOffenses compares victim relationship codes across all offenses. MC
 * supplies system parameters and trace output.
 */
package com.garvilia.talon.tims.micr;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MICRValidator
{
        /**
         * Per-offense tally of victims carrying relationship code "31", built by
         * CheckForInvolvementOnAllOffenses.
         */
        public class VORInfo implements Comparable<VORInfo>
             {
                public int offenseId;
                public String fileClass;
                public int count31 = 0;
                /**
                 * Number of victims found for the offense, or 0 when the lookup returned null or
                 * an empty list.
                 */
                public int totVicCount = 0;
                public boolean hasHighestCount;
                public boolean hasLowestCount;
                
                @Override
                public int compareTo(VORInfo o) {
                    // Orders by count31 descending, so an offense with 3 matching victims sorts
                    // before one with 1.
                    return o.count31 - this.count31;                 
                }
            }
     private MCONTROL MC;
    private String ORI;

    /**
     * Compared case-insensitively with "MI" and "WI"; the default "" takes every non-MI branch.
     */
    public String AgencyState = "";
    
            public class ValImp {
		
		private IncidentReport Report;
		private MICRValidatorResult Result;
                /**
                 * An empty map means victims are fetched by type code alone, with no group
                 * filtering.
                 */
                private Map InvolvementGroupCodes;
                /**
                 * Copied into each FieldRules by ValidateOffense before its fields are checked.
                 */
                private IncidentSituation CurrentIncidentSituation;
                private String CurrentIncidentSituationDesc;

                private void CheckForInvolvementOnAllOffenses(List<Offense> offenses){
                    
                // The check runs only when this system parameter is on, and it counts as on when
                // unset.
                if    ( !MC.GetSys().GetParameter("UseIncidentSituations", true) )
                     return;
                
		List<VORInfo> vorInfo = new ArrayList<>();               
		List<Involvement> victims = null; 
		// Both counters are reset at the end of each offense, so each VORInfo describes one
		// offense only.
		int count31 = 0;
                int totalVicCount = 0;
                boolean hasVOR31 = false;
                
                
                for(Offense off: offenses){
                    if(InvolvementGroupCodes.isEmpty()){
                        victims = Report.GetInvolvements(off, "V"); 
                    } else {
                        // With group codes, victims are also filtered through
                        // InvolvementGroupCodes.
                        victims = Report.GetInvolvements(off, new String[]{"V"}, InvolvementGroupCodes); 
                    }
                    if(victims != null && !victims.isEmpty()){
                        totalVicCount = victims.size();
                        for(Involvement inv: victims){
                            VictimDetail theDetail = inv.GetVictimDetail();
                            // A victim counts once even if several of its ten relationship slots
                            // hold "31". Each slot must be non-null because equals is called on it
                            // directly.
                            if(theDetail != null && (theDetail.OffenderRelationship1.equals("31")|| 
                                    theDetail.OffenderRelationship2.equals("31")||                             
                                    theDetail.OffenderRelationship3.equals("31")||
                                    theDetail.OffenderRelationship4.equals("31")||
                                    theDetail.OffenderRelationship5.equals("31")||
                                    theDetail.OffenderRelationship6.equals("31")||
                                    theDetail.OffenderRelationship7.equals("31")||
                                    theDetail.OffenderRelationship8.equals("31")||
                                    theDetail.OffenderRelationship9.equals("31")||
                                    theDetail.OffenderRelationship10.equals("31")))
                                count31++;
                        }
                    }
                    
                    // Becomes true once any offense has at least one matching victim and is never
                    // cleared.
                    if(count31 > 0 && !hasVOR31)
                        hasVOR31 = true;
                    
                    VORInfo vorInf = new   VORInfo();
                    vorInf.count31 = count31;
                    vorInf.fileClass = off.MICRCode;
                    vorInf.offenseId = off.OffenseID;
                    vorInf.totVicCount = totalVicCount;
                    vorInfo.add(vorInf);
                    count31 = 0;
                    totalVicCount = 0;
                    
                }
             
                // once any victim has relationship 31, every offense needs all its victims to have it
                if(hasVOR31 && vorInfo != null && !vorInfo.isEmpty())
                {
                    // Example: offense A has 2 victims, both "31"; offense B has 3 victims, one
                    // "31"; offense C has none. Only B is flagged (1 < 3). C has 0 < 0 false and
                    // passes. If no victim anywhere had "31", the loop is skipped.
                    for(VORInfo vorinf: vorInfo){
                        if(vorinf.count31 < vorinf.totVicCount ){
                            Offense off = Report.GetOffense(vorinf.offenseId);
                            // The situation description goes into the message and falls back to ""
                            // when the offense has no matching situation.
                            IncidentSituation incsit = Report.GetIncidentSituations(off.SituationID);
                            Result.InvalidField(0, "All victims must have VOR 31 or add new Situation"  , off, null, off.MICRCode, incsit == null ? "" :incsit.Description);
                        }
                    }
                }
		
	}
                
		      /**
		       * Returns the index of the later copy of the first repeated set value, or -1. Blank
		       * entries are skipped, so several blanks never count as duplicates. Example: ["",
		       * "12", "", "12"] returns 3. Every element must be a String for the cast below.
		       */
		      private int FindDup(Vector vec)
		{
			int i;
			int index;
			String val;

			for (i = 0; i < vec.size(); i++)
			{
				val = (String)vec.elementAt(i);

				if (STRUTIL.IsStringSet(val))
				{
					// Searching only after position i means each pair is found once, from its
					// first occurrence.
					if ((index = vec.indexOf(val, i + 1)) >= 0)
						return index;
				}
			}

			return -1;
		}
                
        /**
         * Keeps only the digit characters and parses them. For example, "A1-2B" gives "12" and
         * then 12, and "ABC" gives "0" and then 0. An unset string also gives 0. A digit run
         * beyond int range makes parseInt throw NumberFormatException.
         */
        private int GetNumericValue(String sVal){
                if(!STRUTIL.IsStringSet(sVal))
                    return 0;

                  StringBuffer sBuf = new StringBuffer();

                    for(int i = 0; i < sVal.length(); i++)
                    {
                        if(Character.isDigit(sVal.charAt(i)))
                        {
                            // getNumericValue turns any Unicode digit that isDigit accepts into
                            // its 0-9 value, so the buffer holds only ASCII digits for parseInt.
                            sBuf.append(Character.getNumericValue(sVal.charAt(i)));
                        }
                    }
                    
                    if(sBuf.length() == 0)
                        sBuf.append("0");
                    
                     return Integer.parseInt(sBuf.toString());

        }
                
	    /**
	     * Linear scan of everyone involved in the report, matched by NameID. Returns null when no
	     * one matches.
	     */
	    private Person GetOffender(int offenderRelatedID){

            Person person = null;
            List people = Report.GetPeopleInvolved();
            for ( Iterator i = people.iterator();i.hasNext(); )
            {
                person = (Person)i.next();
                if( person.NameID == offenderRelatedID )
                    return person;
                }
            return null;
        }

        /**
         * Returns "" rather than null when the report has no offense with this ID.
         */
        private String GetOffenseMICRCode(int offenseID)
        {
               Offense offense = null;
               offense = Report.GetOffense(offenseID);
               if (offense == null) 
                   return "";
               return offense.MICRCode;
        }
        
        /**
         * Returns the allowed code list for a MICR field number, and the list varies with
         * AgencyState. For example, field 531 gives {"1","5","7"} for MI and adds "8" elsewhere.
         */
        private String[] GetStringArray(int fieldNum){
               String[] values = null ;
               switch(fieldNum){
                   case 531:
                      if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[3];
                          values[0] = "1";
                          values[1] = "5";
                          values[2] = "7";
                      }else{
                          values = new String[4];
                          values[0] = "1";
                          values[1] = "5";
                          values[2] = "7";
                          values[3] = "8";
                      }
                    break;
                   case 53:
                      if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[7];
                          values[0] = "1";
                          values[1] = "2";
                          values[2] = "3";
                          values[3] = "4";
                          values[4] = "5";
                          values[5] = "6";
                          values[6] = "7";
                      }else{
                          values = new String[6];
                          values[0] = "2";
                          values[1] = "3";
                          values[2] = "4";
                          values[3] = "5";
                          values[4] = "6";
                          values[5] = "7";
                      }
                       break;
                   case 541:
                      if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[5];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                      }else{
                          values = new String[6];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                          values[5] = "99";
                      }
                       break;
                   case 54:
                       if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[5];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                       }else{
                          values = new String[7];
                          values[0] = "09";
                          values[1] = "22";
                          values[2] = "48";
                          values[3] = "65";
                          values[4] = "66";
                          values[5] = "77";
                          values[6] = "99";
                       }
                      break;
                   // Field 542 has a list only for MI. Other states, and any field number not
                   // listed here, get null, so callers must handle null.
                   case 542:
                       if(AgencyState.equalsIgnoreCase("MI")){
                          values = new String[7];
                          values[0] = "29";
                          values[1] = "30";
                          values[2] = "31";
                          values[3] = "32";
                          values[4] = "33";
                          values[5] = "34";
                          values[6] = "35";
                       }
                      break;
               }
            return values;
        }

        private String IDToStr(int personID)
        {
                // Zero and negative IDs become "", so an unset ID shows as blank rather than "0".
                if (personID <= 0)
                        return "";

                String ret = "" + personID;

                MC.Trace("IDToStr(" + personID + ") ret: " + ret);
                return ret;
        }
        
        /**
         * Parses a date string and reports it when it lies after the current date. It returns
         * null, without reporting, when the string is unset. Errors go through the Result field.
         */
        private DATE ValidateDate(int MICRFieldNum, String dateStr, Incident inc, MICRValidatorResult result, String fieldID, BaseDataObject bdo, Involvement inv, String MICROffenseCode)
	{
                if (!BASUTIL.IsStringSet(dateStr))
			return null;
                        DATE curDate = new DATE();
                        DATE date = new DATE(dateStr);
		
                        // A future date is still returned after it is reported, so the caller can
                        // go on and compare it with other dates.
                        if ( date.After ( curDate ) )
                        {
                                // Without a data object the error is tied to the incident with a
                                // blank offense code. Otherwise it is tied to that object, the
                                // involvement and the given MICR offense code.
                                if ( bdo == null)
                                    Result.InvalidField(MICRFieldNum, "Future Date not valid.", inc, null,fieldID,"");
                                else
                                    Result.InvalidField(MICRFieldNum, "Future Date not valid.", bdo, inv, fieldID,MICROffenseCode);
                        }
                return date;
	}

          

       /**
        * Cross-checks the exceptional clearance code and date against whether arrests were made
        * and whether any offender age is known. The values come from the incident situation when
        * one is given, otherwise from the incident.
        */
       private void ValidateExceptionalClearence(Incident inc, boolean isArrests, MICRValidatorResult result, IncidentSituation incSit, boolean isAgeKnown)
       {
        		String exceptionalClearanceCode = "" ;
                        String exceptionalClearanceDate = "";
                       	String incSitDesc = "";
                       
			if (incSit != null){
                                exceptionalClearanceCode = incSit.ExceptionalClearanceCode;
                                exceptionalClearanceDate = incSit.ExceptionalClearanceDate;
				incSitDesc = incSit.Description;
			}else{
                                exceptionalClearanceCode = inc.ExceptionalClearanceCode;
                                exceptionalClearanceDate = inc.ExceptionalClearanceDate;	
                        }

                
			boolean isCodeSet = STRUTIL.IsStringSet (exceptionalClearanceCode);
                        boolean isDateSet = STRUTIL.IsStringSet (  exceptionalClearanceDate );

                         // Outside MI a code of "N" counts as no code. For example, with code "N",
                         // a date set and no arrests, field 11 is reported as missing.
                         if (!AgencyState.equalsIgnoreCase("MI"))
                             if(STRUTIL.IsStringSet (  exceptionalClearanceCode) && exceptionalClearanceCode.equalsIgnoreCase("N"))
                                  isCodeSet = false;

			// With arrests, any clearance value is reported. Without arrests, code and date must
			// be given together or both left blank.
			if (isArrests){
				if (isCodeSet)
					result.InvalidField(11, "Exceptional Clearance Code given but arrest made.", inc, null, "", incSitDesc);
				if (isDateSet)
					result.InvalidField(12, "Exceptional Clearance Date given but arrest made.", inc, null, "", incSitDesc);
			}
			else{
				if (!isCodeSet && isDateSet)
					result.InvalidField(11, "Exceptional Clearance Code must be given.", inc, null, "", incSitDesc);
				if (isCodeSet && !isDateSet)
					result.InvalidField(12, "Exceptional Clearance Date must be given.", inc, null, "", incSitDesc);
                        }

			// Applies whether or not arrests were made. Any clearance value needs at least one
			// known offender age.
			if ((isCodeSet || isDateSet) && !isAgeKnown)
				result.InvalidField(23, "At Least One Offender Age must be known for Exceptional Clearance", null, null, "", incSitDesc);
        }

        /**
         * rules must be non-null. The dates are parsed first so that the report date can be
         * compared with the occurrence date before the per-field rules run.
         */
        private void ValidateIncident(Incident inc, FieldRules rules,  String MICROffenseCode)
        {
        	MC.TraceCall("ValidateIncident()");

		DATE startDate = ValidateDate(8, inc.FromDate, inc, Result,"FromDate",null, null,"");
		ValidateDate(8, inc.ToDate, inc, Result,"ToDate", null, null,"");
		DATE reportDate = ValidateDate(8, inc.ReportDate, inc, Result,"ReportDate", null, null, "");

		// The comparison is skipped when either date is unset. A future date that was already
		// reported can still take part in it.
		if ((reportDate != null) && (startDate != null) && reportDate.Before(startDate))
			Result.InvalidField(8, "Report Date before Occurrence Date", inc, null, "FromDate", "");

                rules.ValidateField(2, inc.ORI, inc, null, MICROffenseCode, Result,"ORI");
		rules.ValidateField(3, inc.FromDate, inc, null, MICROffenseCode, Result,"FromDate");
		rules.ValidateField(4, inc.IncidentNumber, inc, null, MICROffenseCode, Result,"IncidentNumber");
            
                // County and city/township are checked only for MI agencies.
                if ( AgencyState.equalsIgnoreCase("MI"))
                {
		      rules.ValidateField(5, inc.County, inc, null, MICROffenseCode, Result,"County");
		      rules.ValidateField(6, inc.City_Township, inc, null, MICROffenseCode, Result,"City_Township");
                }

                rules.ValidateField(8, inc.ReportDate, inc, null, MICROffenseCode, Result,"ReportDate");
		
                if (AgencyState.equalsIgnoreCase("MI"))
		{
			// Checked without a field name, so any error for field 9 carries a blank field ID.
			String indicator = inc.GetOccuranceCodeReportDateIndicator();
			rules.ValidateField(9, indicator, inc, null, MICROffenseCode, Result,"");
		}

		// The occurrence time is optional and is validated only when non-empty.
		if (inc.FromTime != null && !inc.FromTime.equals(""))
		{
			rules.ValidateField(10, inc.FromTime, inc, null, MICROffenseCode, Result,"FromTime");
		}
		
		rules.ValidateField(11, inc.ExceptionalClearanceCode, inc, null, MICROffenseCode, Result,"ExceptionalClearanceCode");
		rules.ValidateField(12, inc.ExceptionalClearanceDate, inc, null, MICROffenseCode, Result,"ExceptionalClearanceDate");

                if (AgencyState.equalsIgnoreCase("MI"))
                {
		        rules.ValidateField(13, inc.AssistForORI, inc, null, MICROffenseCode, Result,"AssistForORI");
                }

		MC.TraceBlankLine();
	}

	/**
	 * Returns null when the offense has no MICR code or no rules exist for it, and callers must
	 * skip the rest of that offense's checks. Otherwise it returns the rules it used, already
	 * holding the current incident situation.
	 */
	private FieldRules ValidateOffense(Offense offense)
	{
        	MC.Trace("ValidateOffense(" + offense.MICRCode + ")");

		if (!STRUTIL.IsStringSet(offense.MICRCode))
		{
			MC.Trace("Offense File Class not given.");
			return null;
		}

		FieldRules rules = GetFieldRules(offense.MICRCode);
		
		if (rules == null)
			return null;
                
		// This must happen before any ValidateField call, so errors raised here can refer to the
		// situation being checked.
		rules.CurIncidentSituation = CurrentIncidentSituation;
		rules.CurIncidentSituationDesc = CurrentIncidentSituationDesc;
		
		// Entry code is checked only for WI agencies.
		if (AgencyState.equalsIgnoreCase("WI")){
			rules.ValidateField(5, offense.EntryCode, offense, null, offense.MICRCode, Result,"EntryCode");
		}
                
		rules.ValidateField(14, offense.MICRCode, offense, null, offense.MICRCode, Result,"MICRCode");
		rules.ValidateField(15, offense.LocationType, offense, null, offense.MICRCode, Result,"LocationType");
		rules.ValidateField(16, offense.AttemptCode, offense, null, offense.MICRCode, Result,"AttemptCode");
		rules.ValidateField(17, offense.UsedCode1, offense, null, offense.MICRCode, Result,"UsedCode1");
		// The extra true argument is passed only for the second and third slots of a repeated
		// field, and the duplicate check then compares all three.
		rules.ValidateField(17, offense.UsedCode2, offense, null, offense.MICRCode, Result, true, "UsedCode2");
		rules.ValidateField(17, offense.UsedCode3, offense, null, offense.MICRCode, Result, true, "UsedCode3");
		CheckForDup(17, offense, Result, offense.MICRCode, offense.UsedCode1, offense.UsedCode2, offense.UsedCode3, null);
		rules.ValidateField(18, offense.BiasCode, offense, null, offense.MICRCode, Result,"BiasCode");
		rules.ValidateField(19, offense.WeaponType, offense, null, offense.MICRCode, Result,"WeaponType");
		rules.ValidateField(20, offense.ActivityType1, offense, null, offense.MICRCode, Result,"ActivityType1");
		rules.ValidateField(20, offense.ActivityType2, offense, null, offense.MICRCode, Result, true, "ActivityType2");
		rules.ValidateField(20, offense.ActivityType3, offense, null, offense.MICRCode, Result, true, "ActivityType3");
		CheckForDup(20, offense, Result, offense.MICRCode, offense.ActivityType1, offense.ActivityType2, offense.ActivityType3, null);
		rules.ValidateField(21, offense.PremisesEnteredCount, offense, null, offense.MICRCode, Result,"PremisesEnteredCount");

		MC.TraceBlankLine();

		return rules;
	}
        
	/**
	 * Runs the shared person checks first, then the offender-specific fields, with the caller's
	 * rules and offense code.
	 */
	private void ValidateOffender(Person person, OffenderDetail IgnoredOffenderDetail, FieldRules rules, String MICROffenseCode)
        {
            	ValidatePerson(person);
		
                MC.TraceCall("ValidateOffender()");

                // Field 23 takes DOB when set and otherwise the age as text, so age 34 is checked
                // as "34" and an unset age as "0".
                rules.ValidateField(23, (STRUTIL.IsStringSet(person.DOB) ? person.DOB : Integer.toString(person.Age)), person, null, MICROffenseCode, Result,"DOB");
		rules.ValidateField(24, person.Race, person, null, MICROffenseCode, Result,"Race");
		rules.ValidateField(25, person.Sex, person, null, MICROffenseCode, Result,"Sex");
                rules.ValidateField(44, person.Ethnicity, person, null, MICROffenseCode, Result,"Ethnicity");

		MC.TraceBlankLine();

        }    
    }
    
 }
