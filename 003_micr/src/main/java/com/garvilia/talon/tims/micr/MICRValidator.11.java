/*
 * Checks the victim and arrestee parts of an incident report against numbered field rules and
 * records each problem in a shared result object. The inner class holds the report, the result and
 * the current situation description, and its validate methods read them. Each method first
 * validates the person generically, then passes field values, tagged with numeric rule
 * identifiers, to a FieldRules instance. AgencyState changes the checks: "WI" adds
 * connected-offense and offender slots six to ten, extra injury types and a sexual assault degree,
 * and "MI" changes how a missing first connected offense is derived.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.Vector;

public class MICRValidator
{
	private MCONTROL		MC;
    /**
     * Compared case-insensitively with "WI" and "MI" throughout, so it must not be null. The empty
     * default enables neither state's extra checks.
     */
    public String           AgencyState	= "";

	/**
	 * Non-static inner class, so it needs an enclosing MICRValidator and reads that instance's
	 * AgencyState and MC directly.
	 */
	public class ValImp
	{
		/**
		 * Must be set before ValidateArrestee runs, because that method dereferences
		 * Report.GetIncident() without a null check.
		 */
		private IncidentReport	Report;
		/**
		 * Collects every InvalidField call made by the validate methods; nothing here reads it
		 * back.
		 */
		private MICRValidatorResult	Result;
		/**
		 * May be null; most InvalidField calls pass an empty string instead, but the circumstance
		 * checks receive it as is.
		 */
		private String	CurrentIncidentSituationDesc;
		
		/**
		 * Runs the generic person check first, then the detail checks if a victim detail exists.
		 * Offender slots are checked in pairs, then for duplicates, then for consistency with the
		 * victim.
		 */
		private void ValidateVictim (Person victim, VictimDetail victimDetail, Involvement involvement, FieldRules rules, String MICROffenseCode)
		{
			ValidatePerson(victim);
			
			MC.TraceCall("ValidateVictim()");
			
			// With no detail only the person check has run; the involvement is passed as both the
			// record and the involvement argument of the error.
			if (victimDetail == null)
			{
				MC.TraceError("VictimDetail is null.");
				Result.InvalidField(28, "Victim Detail is missing.", involvement, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
			}
			else
			{
				// Demographics are checked only for victim types I, P and L. DOB falls back to the
				// age as text, so an unset DOB with Age 34 is validated as "34".
				if ("I".equals(victimDetail.Type) || "P".equals(victimDetail.Type) || "L".equals(victimDetail.Type))
				{
					rules.ValidateField(29, STRUTIL.IsStringSet(victim.DOB) ? victim.DOB : Integer.toString(victim.Age), victim, null, MICROffenseCode, Result, "DOB");
					rules.ValidateField(30, victim.Race, victim, null, MICROffenseCode, Result, "Race");
					rules.ValidateField(31, victim.Sex, victim, null, MICROffenseCode, Result, "Sex");
					rules.ValidateField(32, victim.Ethnicity, victim, null, MICROffenseCode, Result, "Ethnicity");
				}
				
				if (AgencyState.equalsIgnoreCase("WI"))
					rules.ValidateField(6, victimDetail.SexualAssaultDegree, victimDetail, involvement, MICROffenseCode, Result, "SexualAssaultDegree");
				
				// A local copy, so deriving a value below never writes back into the victim
				// detail.
				int	connectedOffenseID1 = victimDetail.ConnectedOffenseID1;
				
				// Zero means the first slot is empty. It is then filled from the involvement's
				// offense code, parsed whole with a default of 0 for "MI", or through
				// GetNumericValue for any other state.
				if ((connectedOffenseID1 == 0) && (involvement != null) && (involvement.GetOffense() != null))
				{
					if (AgencyState.equalsIgnoreCase("MI"))
						connectedOffenseID1 = STRUTIL.StrToInt(involvement.GetOffense().MICRCode, 0);
					else
						connectedOffenseID1 = GetNumericValue(involvement.GetOffense().MICRCode);
				}
				
				// All connected-offense slots share rule 27; only the first is validated without
				// the trailing true flag that later slots pass.
				rules.ValidateField(27, connectedOffenseID1, victimDetail, involvement, MICROffenseCode, Result, "ConnectedOffenseID1");
				rules.ValidateField(27, victimDetail.ConnectedOffenseID2, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID2");
				rules.ValidateField(27, victimDetail.ConnectedOffenseID3, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID3");
				rules.ValidateField(27, victimDetail.ConnectedOffenseID4, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID4");
				
				if (AgencyState.equalsIgnoreCase("WI"))
				{
					rules.ValidateField(27, victimDetail.ConnectedOffenseID5, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID5");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID6, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID6");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID7, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID7");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID8, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID8");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID9, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID9");
					rules.ValidateField(27, victimDetail.ConnectedOffenseID10, victimDetail, involvement, MICROffenseCode, Result, true, "ConnectedOffenseID10");
				}
				
				rules.ValidateField(28, victimDetail.Type, victimDetail, involvement, MICROffenseCode, Result, "Type");
				rules.ValidateField(33, victimDetail.ResidentStatus, victimDetail, involvement, MICROffenseCode, Result, "ResidentStatus");
				rules.ValidateField(34, victimDetail.InjuryType, victimDetail, involvement, MICROffenseCode, Result, "InjuryType");
				
				if (AgencyState.equalsIgnoreCase("WI"))
				{
					// The "WI" extra injury types each have their own rule number, 66 to 69, and
					// go through ValidateAndClearExtraFields, which takes no result object.
					rules.ValidateAndClearExtraFields(66, victimDetail.InjuryType2, MICROffenseCode, victimDetail, "InjuryType2");
					rules.ValidateAndClearExtraFields(67, victimDetail.InjuryType3, MICROffenseCode, victimDetail, "InjuryType3");
					rules.ValidateAndClearExtraFields(68, victimDetail.InjuryType4, MICROffenseCode, victimDetail, "InjuryType4");
					rules.ValidateAndClearExtraFields(69, victimDetail.InjuryType5, MICROffenseCode, victimDetail, "InjuryType5");
				}
				
				rules.ValidateField(35, victimDetail.Circumstance, victimDetail, involvement, MICROffenseCode, Result, "Circumstance");
				rules.ValidateField(36, victimDetail.JustifiableHomicideCircumstance, victimDetail, involvement, MICROffenseCode, Result, "JustifiableHomicideCircumstance");
				// Both circumstance values use the same helper, distinguished only by rule number
				// 35 or 70.
				CheckVictimCircumstances(victimDetail.Circumstance, 35, victimDetail, involvement, CurrentIncidentSituationDesc);
				CheckVictimCircumstances(victimDetail.Circumstance2, 70, victimDetail, involvement, CurrentIncidentSituationDesc);
				// Two set, identical circumstances are reported against rule 70, the second field.
				if (STRUTIL.IsStringSet(victimDetail.Circumstance) && STRUTIL.IsStringSet(victimDetail.Circumstance2) && victimDetail.Circumstance.equals(victimDetail.Circumstance2))
					Result.InvalidField(70, "Circumstance 2 may not be the same value as Circumstance 1.", victimDetail, involvement, involvement.GetOffense().MICRCode, CurrentIncidentSituationDesc);

				// Relationship pairs are checked for types I, P, L, O and U. ID and relationship
				// share rules 37 and 38 across all slots.
				if ("I".equals(victimDetail.Type) || "P".equals(victimDetail.Type) || "L".equals(victimDetail.Type) || 
					"O".equals(victimDetail.Type) || "U".equals(victimDetail.Type)) {
					rules.ValidateField(37, victimDetail.OffenderRelatedID1, victimDetail, involvement, MICROffenseCode, Result, "OffenderRelatedID1");
					rules.ValidateField(38, victimDetail.OffenderRelationship1, victimDetail, involvement, MICROffenseCode, Result, "OffenderRelationship1");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID2, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID2");
					rules.ValidateField(38, victimDetail.OffenderRelationship2, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship2");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID3, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID3");
					rules.ValidateField(38, victimDetail.OffenderRelationship3, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship3");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID4, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID4");
					rules.ValidateField(38, victimDetail.OffenderRelationship4, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship4");
					
					rules.ValidateField(37, victimDetail.OffenderRelatedID5, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID5");
					rules.ValidateField(38, victimDetail.OffenderRelationship5, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship5");
					
					if (AgencyState.equalsIgnoreCase("WI"))
					{
						rules.ValidateField(37, victimDetail.OffenderRelatedID6, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID6");
						rules.ValidateField(38, victimDetail.OffenderRelationship6, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship6");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID7, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID7");
						rules.ValidateField(38, victimDetail.OffenderRelationship7, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship7");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID8, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID8");
						rules.ValidateField(38, victimDetail.OffenderRelationship8, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship8");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID9, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID9");
						rules.ValidateField(38, victimDetail.OffenderRelationship9, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship9");
						
						rules.ValidateField(37, victimDetail.OffenderRelatedID10, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelatedID10");
						rules.ValidateField(38, victimDetail.OffenderRelationship10, victimDetail, involvement, MICROffenseCode, Result, true, "OffenderRelationship10");
					}
				}

				// check for duplicates
				Vector	vec = new Vector(5);
				// The vector's positions track slot numbers minus one, so a duplicate at index 2
				// is reported as OffenderRelatedID3. It holds five entries, or ten for "WI", and
				// is filled for every victim type.
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID1));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID2));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID3));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID4));
				vec.addElement(IDToStr(victimDetail.OffenderRelatedID5));
				if (AgencyState.equalsIgnoreCase("WI"))
				{
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID6));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID7));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID8));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID9));
					vec.addElement(IDToStr(victimDetail.OffenderRelatedID10));
				}
				// A negative index means FindDup reported no duplicate; only one duplicate is
				// reported per victim.
				int dupOffenderIndex = FindDup(vec);
				if (0 <= dupOffenderIndex)
				{
					String dupOffenderID = (String) vec.elementAt(dupOffenderIndex);
					MC.Trace("Dup Index is: " + dupOffenderIndex + " person ID: " + dupOffenderID);
					Result.InvalidField(37, "Offender listed more than once", victimDetail, involvement, "OffenderRelatedID" + (dupOffenderIndex + 1), MICROffenseCode);
				}
							
				// Unlike the earlier type tests, this one checks Type for null explicitly; the
				// victim-to-offender consistency check applies only to types I, P and L.
				if (victimDetail.Type != null && (victimDetail.Type.equals("I") || victimDetail.Type.equals("P") || victimDetail.Type.equals("L")))
				{
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID1, victimDetail.OffenderRelationship1, "OffenderRelationship1", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID2, victimDetail.OffenderRelationship2, "OffenderRelationship2", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID3, victimDetail.OffenderRelationship3, "OffenderRelationship3", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID4, victimDetail.OffenderRelationship4, "OffenderRelationship4", victimDetail, involvement, MICROffenseCode);
					CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID5, victimDetail.OffenderRelationship5, "OffenderRelationship5", victimDetail, involvement, MICROffenseCode);
					
					if (AgencyState.equalsIgnoreCase("WI"))
					{
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID6, victimDetail.OffenderRelationship6, "OffenderRelationship6", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID7, victimDetail.OffenderRelationship7, "OffenderRelationship7", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID8, victimDetail.OffenderRelationship8, "OffenderRelationship8", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID9, victimDetail.OffenderRelationship9, "OffenderRelationship9", victimDetail, involvement, MICROffenseCode);
						CheckVictimAndOffenderRelationship(victim, victimDetail.OffenderRelatedID10, victimDetail.OffenderRelationship10, "OffenderRelationship10", victimDetail, involvement, MICROffenseCode);
					}
				}
			}
			
			MC.TraceBlankLine();
		}
		
		private int	NumArrestClearanceIndicators = 0;
		
		/**
		 * Unlike ValidateVictim, demographics are always checked here, even when the arrest detail
		 * is missing. DOB again falls back to the age as text.
		 */
		private void ValidateArrestee (Person person, ArrestDetail arrestDetail, Involvement involvement, FieldRules rules, String MICROffenseCode)
		{
			ValidatePerson(person);
			
			MC.TraceCall("ValidateArrestee()");
			rules.ValidateField(41, STRUTIL.IsStringSet(person.DOB) ? person.DOB : Integer.toString(person.Age), person, null, MICROffenseCode, Result, "DOB");
			rules.ValidateField(42, person.Race, person, null, MICROffenseCode, Result, "Race");
			rules.ValidateField(43, person.Sex, person, null, MICROffenseCode, Result, "Sex");
			rules.ValidateField(44, person.Ethnicity, person, null, MICROffenseCode, Result, "Ethnicity");
			
			// A missing arrest detail is reported under rule 40 and skips every arrest field check
			// below.
			if (arrestDetail == null)
				Result.InvalidField(40, "Arrest Detail is missing.", involvement, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
			else
			{
				rules.ValidateField(40, arrestDetail.Type, arrestDetail, involvement, MICROffenseCode, Result, "Type");
				rules.ValidateField(45, arrestDetail.ResidentStatus, arrestDetail, involvement, MICROffenseCode, Result, "ResidentStatus");
				
				rules.ValidateField(46, arrestDetail.ArrestCharge, arrestDetail, involvement, MICROffenseCode, Result, "ArrestCharge");
				
				rules.ValidateField(47, arrestDetail.Armed1, arrestDetail, involvement, MICROffenseCode, Result, "Armed1");
				// Armed2 passes the trailing true flag like the later offense slots, then
				// CheckForDup compares the two armed values with an empty third slot.
				rules.ValidateField(47, arrestDetail.Armed2, arrestDetail, involvement, MICROffenseCode, Result, true, "Armed2");
				
				CheckForDup(47, arrestDetail, Result, MICROffenseCode, arrestDetail.Armed1, arrestDetail.Armed2, null, involvement);
				
				rules.ValidateField(48, arrestDetail.ArrestDate, arrestDetail, involvement, MICROffenseCode, Result, "ArrestDate");
				
				DATE	compDate = null;
				DATE	arrestDate = null;
				
				// compare against the occurrence date, or the report date when that is missing
				compDate = ValidateDate(8, Report.GetIncident().FromDate, Report.GetIncident(), Result, "FromDate", null, null, "");
				// If the occurrence date gives no usable date, the report date is tried. Both
				// calls use rule 8 against the incident itself with no arrest detail or offense
				// code.
				if (compDate == null)
					compDate = ValidateDate(8, Report.GetIncident().ReportDate, Report.GetIncident(), Result, "ReportDate", null, null, "");
				
				// ArrestDate was already rule-checked above; this call turns it into a DATE for
				// the comparison.
				arrestDate = ValidateDate(48, arrestDetail.ArrestDate, Report.GetIncident(), Result, "ArrestDate", arrestDetail, involvement, MICROffenseCode);
				
				// The comparison runs only when both dates were obtained, so an unusable date
				// never adds this second error.
				if ((compDate != null) && (arrestDate != null) && (arrestDate.Before(compDate)))
					Result.InvalidField(48, "Arrest Date before Report Date or Occurrence Date", arrestDetail, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
				
				rules.ValidateField(49, arrestDetail.MultipleArrestIndicator, arrestDetail, involvement, MICROffenseCode, Result, "MultipleArrestIndicator");
				
				// Age is taken as of the arrest date, not the current date.
				int	age = person.GetAge(arrestDetail.ArrestDate, MC);
				
				// Under 18, for example age 17, the under-18 disposition is validated with the 'R'
				// flag. At 18 or older, including exactly 18, any set value is reported as an
				// error.
				if (age < 18)
					rules.ValidateField(50, arrestDetail.DispositionUnder18, arrestDetail, involvement, MICROffenseCode, 'R', null, Result, false, "DispositionUnder18");
				else if (BASUTIL.IsStringSet(arrestDetail.DispositionUnder18))
					Result.InvalidField(50, "field must be blank arrestee age is over 18", arrestDetail, involvement, MICROffenseCode, CurrentIncidentSituationDesc == null ? "" : CurrentIncidentSituationDesc);
			}
			
			MC.TraceBlankLine();
		}
		
	}

}
