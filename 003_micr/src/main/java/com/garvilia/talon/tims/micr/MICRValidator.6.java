/*
 * Applies cross-field reporting rules to an incident report and records each failure in a result
 * object through InvalidField or MissingRecord. Tools resolves field IDs by agency state and looks
 * up offense codes. ExtraRules keeps the report, current offense, result and description strings
 * in fields that its checks read, so these must be set before any check runs. Checks report
 * directly or delegate to AltFieldRule, CheckIfValid, CheckIfInvalid and the LoopThrough
 * dispatchers, which walk involvements or properties and choose a check by rule number.
 * IF53or54_Check55 can rewrite a property's value in place.
 */
package com.garvilia.talon.tims.micr;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MICRValidator
{
	private Tools Tools;

	private MCONTROL MC;

	/**
	 * Read by GetFieldID and Exit54Vehicle; with the default "" GetFieldID uses the NIBRS table,
	 * and only "MI" (any case) selects the MICR table.
	 */
	public String AgencyState = "";

	public class Tools
	{
		/**
		 * Returns the index of the first element equal to str, or -1 when there is none or the
		 * array is empty; str must be non-null because equals is called on it.
		 */
		public int IndexInArray(String str, String[] values)
		{
			for (int i = 0; i < values.length; ++i)
			{
				if (str.equals(values[i]))
					return i;
			}
			return -1;
		}

		/**
		 * Indexes the chosen table directly, so fldNum must be within that table's bounds.
		 */
		public String GetFieldID(int fldNum)
		{
			if (AgencyState.equalsIgnoreCase("MI"))
				return MICRValidatorFieldInfo.MICRFieldIDs[fldNum];
			return NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum];
		}

		/**
		 * Returns an empty string rather than null when the report has no offense with this ID, so
		 * callers can compare the result without a null check.
		 */
		public String GetOffenseMICRCode(int offenseID, IncidentReport Report)
		{
			Offense offense = Report.GetOffense(offenseID);
			if (offense == null)
				return "";
			return offense.MICRCode;
		}
	}

	public class FieldRules
	{

		public class ExtraRules
		{

			/**
			 * Rule numbers that select the checks below; for example, LEOKA (4) is also the case
			 * the involvement dispatcher uses for the LEOKA check.
			 */
			final static int LEOKA = 4;

			final static int IF35eq8_Multiple_Offenses = 14;

			final static int IF35eq30_23lt17 = 17;

			final static int IF35eq20_36neq1_2 = 24;

			final static int IF28eqIorP_REQ = 30;

			final static int IF54_Check57 = 35;

			final static int CheckFor3DrugTypes = 42;

			final static int EQ29_13_14_15 = 43;

			final static int IF28eqIorP_REQ23_24_25 = 46;

			final static int IF28eqI_REQ = 56;

			final static int IF53_Check58 = 62;

			/**
			 * Shared state for the current offense: every check reads these fields instead of
			 * taking them as parameters, so they must be assigned before the checks are called.
			 */
			private IncidentReport Report;
			private Offense Offense;
			private MICRValidatorResult Result;
			private String MICROffenseCode;
			private String IncSituationDesc = "";
			/**
			 * Reset by Exit54Vehicle, then set by Exists54Vehicle while the property loop runs.
			 */
			private boolean Have54Vehicle;

			private void EQ29_13_14_15(Person victim)
			{

				// Age is measured at the incident's report date, so a victim aged 15 at the report
				// date passes while one aged 16 is flagged on field 29.
				int age = victim.GetAge(Report.GetIncident().ReportDate, MC);
				if (age < 13 || age > 15)
					Result.InvalidField(29, "Age must be 13, 14 or 15", victim, null, MICROffenseCode, IncSituationDesc);
			}


			/**
			 * The scan result lives in a field, so the flag is cleared first; without the reset, a
			 * vehicle found for an earlier offense would hide a missing one now. The WI wording
			 * adds the two extra class codes that Is54Vehicle also accepts.
			 */
			private void Exit54Vehicle()
			{
				Have54Vehicle = false;
				// rule 34 marks Have54Vehicle when a vehicle property exists
				LoopThroughProperty(34, null);
				if (!Have54Vehicle)
				{
					String msg = "Must be 03,05,24,28 or 37.";
					if (AgencyState.equalsIgnoreCase("WI"))
						msg = "Must be 03,05,24,28,37,60 or 61.";

					Result.MissingRecord(Property.class.getName(), "Missing Vehicle Property. " + msg, MICROffenseCode, IncSituationDesc);
				}
			}


			private void Exists54Vehicle(Property prop)
			{
				// Only ever sets the flag, so one vehicle among several properties is enough.
				if (Is54Vehicle(prop))
					Have54Vehicle = true;

			}


			/**
			 * Fields 29 to 32 come from the person and 33 to 34 from the victim detail; field 29
			 * falls back to the numeric age as text, so Age 14 with no DOB gives "14". Other
			 * numbers are traced and give null.
			 */
			private String GetField(int MICRFieldNum, Person victim, VictimDetail detail)
			{
				switch (MICRFieldNum)
				{
					case 29:
						return (STRUTIL.IsStringSet(victim.DOB) ? victim.DOB : Integer.toString(victim.Age));
					case 30:
						return victim.Race;
					case 31:
						return victim.Sex;
					case 32:
						return victim.Ethnicity;
					case 33:
						return detail.ResidentStatus;
					case 34:
						return detail.InjuryType;
				}
				MC.TraceError(" GetField() Invalid Victim Field Number: " + MICRFieldNum);
				return null;
			}


			/**
			 * Maps property field numbers 52 to 60 to their values; item number 7 becomes "7".
			 * Unknown numbers are traced and return null.
			 */
			private String GetField(int MICRFieldNum, Property prop)
			{
				switch (MICRFieldNum)
				{
					case 52:
						return String.valueOf(prop.ItemNumber);
					case 53:
						return prop.PropertyLossType;
					case 54:
						return prop.PropertyClass;
					case 55:
						return prop.PropertyValue;
					case 56:
						return prop.DateRecovered;
					case 57:
						return prop.VehicleCount;
					case 58:
						return prop.SuspectedDrugType;
					case 59:
						return prop.EstimatedDrugQty;
					case 60:
						return prop.DrugMeasurementType;

				}

				MC.TraceError(" GetField() Invalid Property Field Number: " + MICRFieldNum);
				return null;
			}


			/**
			 * Marks field 21 as required ('R') only for the listed location types; any other
			 * location leaves the field's usual rule alone.
			 */
			private void IF15_REQ()
			{
				// if 15 = 14 or 19 then 21 = REQ
				if (Offense.LocationType.equals("14") || Offense.LocationType.equals("19"))
					AltFieldRule(21, Offense.PremisesEnteredCount, Offense, null,
				MICROffenseCode, 'R');
			}

			private void IF15_REQ21()
			{
				// if 15 = 19, 94, 95 or 96 then 21 = REQ
				if (Offense.LocationType.equals("19") || Offense.LocationType.equals("94") || Offense.LocationType.equals("95") || Offense.LocationType.equals("96"))
					AltFieldRule(21, Offense.PremisesEnteredCount, Offense, null,
				MICROffenseCode, 'R');
			}

			/**
			 * Runs property rule 8 against validValues only when the attempt code equals the given
			 * code.
			 */
			private void IF16_Check53(String ifAttemptCode, String[] validValues)
			{
				if (Offense.AttemptCode.equals(ifAttemptCode))
					LoopThroughProperty(8, validValues);

			}


			/**
			 * For attempt code "C", property rule 32 marks fields 54 and 55 as required on the
			 * properties, with extra check 1.
			 */
			private void IF16C_REQ54_55()
			{
				if (Offense.AttemptCode.equals("C"))
				{
					int[] reqFields =
					{
						54, 55
					};
					LoopThroughProperty(32, null, reqFields,
							'R', 1);
				}
			}

			/**
			 * Same as IF16C_REQ54_55 but requires only field 54.
			 */
			private void IF16C_REQ54()
			{
				if (Offense.AttemptCode.equals("C"))
				{
					int[] reqFields =
					{
						54
					};
					LoopThroughProperty(32, null, reqFields,
							'R', 1);
				}

			}

			/**
			 * Same as IF16C_REQ54_55 but requires only field 55.
			 */
			private void IF16C_REQ55()
			{
				if (Offense.AttemptCode.equals("C"))
				{
					int[] reqFields =
					{
						55
					};
					LoopThroughProperty(32, null, reqFields,
							'R', 1);
				}


			}


			/**
			 * Fields up to 32 belong to the person and are checked with no involvement; higher
			 * numbers belong to the detail and are checked with the involvement. For example,
			 * fldNums {31, 33} checks Sex on the victim and ResidentStatus on the detail.
			 */
			private void IF28eqIorP_REQ(String field28, Person victim, VictimDetail detail, Involvement involvement, int[] fldNums)
			{
				if (!Is28IP(field28))
					return;
				for (int j = 0; j < fldNums.length; ++j)
				{
					String value = GetField(fldNums[j], victim, detail);
					if (fldNums[j] <= 32)
						AltFieldRule(fldNums[j], value, victim, null,
					MICROffenseCode, 'R');
					else
						AltFieldRule(fldNums[j], value, detail, involvement,
					MICROffenseCode, 'R');
				}

			}


			/**
			 * Identical to IF28eqIorP_REQ except that the trigger is field 28 equal to "I" alone.
			 */
			private void IF28eqI_REQ(String field28, Person victim, VictimDetail detail, Involvement involvement, int[] fldNums)
			{
				if (!Is28I(field28))
					return;
				for (int j = 0; j < fldNums.length; ++j)
				{
					String value = GetField(fldNums[j], victim, detail);
					if (fldNums[j] <= 32)
						AltFieldRule(fldNums[j], value, victim, null,
					MICROffenseCode, 'R');
					else
						AltFieldRule(fldNums[j], value, detail, involvement,
					MICROffenseCode, 'R');
				}

			}

			/**
			 * When field 28 is I, P or L, the offender check for rule 47 runs over the offenders.
			 */
			private void IF28eqIorP_REQ23_24_25(String field28, Person victim)
			{
				if (!Is28IP(field28))
					return;
				CheckOffender(47);
			}


			/**
			 * Circumstance "08" needs at least two offenses in the report; a report with one
			 * offense gets a missing Offense record.
			 */
			private void IF35eq8_Multiple_Offenses(String circumstance)
			{
				if (circumstance.equals("08"))
				{
					List offenses = Report.GetOffenses();
					if (offenses.size() < 2)
						Result.MissingRecord(Offense.class.getName(), "Minimum of 2 offenses", MICROffenseCode, IncSituationDesc);
				}

			}

			//field 35 = 20 : field 36 must not be 1 or 2
			private void IF35eq20_36neq1_2(VictimDetail detail, Involvement involvement)
			{
				// Two separate checks, one for each value that field 36 may not take here.
				if (detail.Circumstance.equals("20"))
				{
					CheckIfInvalid(36, detail.JustifiableHomicideCircumstance, detail, involvement, "1");
					CheckIfInvalid(36, detail.JustifiableHomicideCircumstance, detail, involvement, "2");
				}


			}

			/**
			 * Compares every pair of the five injury types, ignoring unset ones, and reports each
			 * match against the later field (66 to 69); for example, type 2 equal to type 4 is
			 * reported on field 68.
			 */
			private void IF34Check_Different(VictimDetail vicDetail, Involvement inv)
			{
				String injType = vicDetail.InjuryType;
				String injType2 = vicDetail.InjuryType2;
				String injType3 = vicDetail.InjuryType3;
				String injType4 = vicDetail.InjuryType4;
				String injType5 = vicDetail.InjuryType5;

				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType2) && injType.equals(injType2)) {
					Result.InvalidField(66, "Injury Type 2 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType3) && injType.equals(injType3)) {
					Result.InvalidField(67, "Injury Type 3 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType4) && injType.equals(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && STRUTIL.IsStringSet(injType5) && injType.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType2) && STRUTIL.IsStringSet(injType3) && injType2.equals(injType3)) {
					Result.InvalidField(67, "Injury Type 3 Must Be Different Than Injury Type 2", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType2) && STRUTIL.IsStringSet(injType4) && injType2.equals(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Different Than Injury Type 2", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType2) && STRUTIL.IsStringSet(injType5) && injType2.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type 2", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType3) && STRUTIL.IsStringSet(injType4) && injType3.equals(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Different Than Injury Type 3", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType3) && STRUTIL.IsStringSet(injType5) && injType3.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type 3", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType4) && STRUTIL.IsStringSet(injType5) && injType4.equals(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Different Than Injury Type 4", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				// List order fixes the index used by checkEachVictimInjuryType: position 0 is
				// field 34, positions 1 to 4 are fields 66 to 69.
				ArrayList<String> vicInjTypes = new ArrayList<String>();
				vicInjTypes.add(injType);
				vicInjTypes.add(injType2);
				vicInjTypes.add(injType3);
				vicInjTypes.add(injType4);
				vicInjTypes.add(injType5);
				
				checkEachVictimInjuryType("N", vicInjTypes, vicDetail, inv);
				
				checkEachVictimInjuryType("M", vicInjTypes, vicDetail, inv);		
				
			} //IF34Check_Different
			
			/**
			 * For each position holding val, reports that position if any other position is set,
			 * then stops scanning for it; with ["N", "B", null, null, null] and val "N", field 34
			 * is reported as Injury Type 1.
			 */
			private void checkEachVictimInjuryType(String val, ArrayList<String> injTypes, 
												   VictimDetail vicDetail, Involvement inv) {
				
				int fieldNum = 0;
				int fieldID = 0;
				for(int i=0;i < injTypes.size(); i++) {
					for(int j=0;j < injTypes.size(); j++) {
						if(i == j) continue;
						if(val.equals(injTypes.get(i)) && STRUTIL.IsStringSet(injTypes.get(j))) {//val is not valid with another injury type
							if(i == 0) {
								fieldNum = 34;
								fieldID = 1;
							}
							else if(i == 1) {
								fieldNum = 66;
								fieldID = 2;
							}
							else if(i == 2) {
								fieldNum = 67;
								fieldID = 3;
							}
							else if(i == 3) {
								fieldNum = 68;
								fieldID = 4;
							}
							else if(i == 4) {
								fieldNum = 69;
								fieldID = 5;
							}
							
							Result.InvalidField(fieldNum, "Injury Type " + fieldID + " May Not Be Used In Conjunction With Any Other Injury Type", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
							// Ends the inner loop so each position is reported at most once per
							// value.
							break;
						}
					}
				}
				
			}
			
			/**
			 * When the first injury type is "N", each later type that is set is reported as
			 * needing to be blank on its own field.
			 */
			private void IF34Check_Blank(VictimDetail vicDetail, Involvement inv)
			{
				String injType = vicDetail.InjuryType;
				String injType2 = vicDetail.InjuryType2;
				String injType3 = vicDetail.InjuryType3;
				String injType4 = vicDetail.InjuryType4;
				String injType5 = vicDetail.InjuryType5;

				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType2)) {
					Result.InvalidField(66, "Injury Type 2 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType3)) {
					Result.InvalidField(67, "Injury Type 3 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType4)) {
					Result.InvalidField(68, "Injury Type 4 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
				if (STRUTIL.IsStringSet(injType) && "N".equals(injType) && STRUTIL.IsStringSet(injType5)) {
					Result.InvalidField(69, "Injury Type 5 Must Be Blank", vicDetail, inv, inv.GetOffense().MICRCode, IncSituationDesc);
				}
				
			}

			/**
			 * For circumstance "30", every offender goes through the rule 17 check.
			 */
			private void IF35eq30_23lt17(String circumstance)
			{
				if (circumstance.equals("30"))
					CheckOffender(17);
			}

			/**
			 * Age at report date must be under 17: 16 passes, 17 is flagged on field 23 against
			 * the person.
			 */
			private void IF35eq30_23lt17(OffenderDetail detail, Person person)
			{
				int age = person.GetAge(Report.GetIncident().ReportDate, MC);
				if (age >= 17)
					Result.InvalidField(23, "Must be less than 17", person, null, MICROffenseCode, IncSituationDesc);
			}

			/**
			 * Acts on the first entry of values that matches fieldValue. When valid55 starts with
			 * "0", "0" is passed as the replacement; any non-null value returned replaces
			 * PropertyValue on the property itself, so later checks and the submission see the new
			 * value.
			 */
			private void IF53or54_Check55(String fieldValue, Property prop, String[] values, String[] valid55)
			{
				for (int i = 0; i < values.length; ++i)
				{
					if (fieldValue.equals(values[i]))
					{
						String replaceWithValue = null;
						if (valid55.length > 0 && valid55[0].equals("0"))
							replaceWithValue = "0";
						String newValue = CheckIfValid(55, prop.PropertyValue, prop, null, valid55, replaceWithValue);
						if (newValue != null)
						{
							prop.PropertyValue = newValue;
							MC.Trace("IF53or54_Check55.  prop.PropertyValue changed to:" + prop.PropertyValue + " for MICR submission");
						}
						break;
					}
				}

			}

			/**
			 * No break here, so each matching entry in values repeats the checks on field 58
			 * against every invalid value.
			 */
			private void IF53_Check58(String fieldValue, Property prop, String[] values, String[] invalid58)
			{
				for (int i = 0; i < values.length; ++i)
				{
					if (fieldValue.equals(values[i]))
						for (int j = 0; j < invalid58.length; ++j)
							CheckIfInvalid(58, prop.SuspectedDrugType, prop, null, invalid58[j]);

				}
			}

			private void IF54_Check55_Invalid(String fieldValue, Property prop, String[] values, String[] valid55)
			{
				// These property classes may carry zero or any value, so they skip the check.
				if ("09".equals(fieldValue) || "22".equals(fieldValue) || "48".equals(fieldValue) ||
						"65".equals(fieldValue) || "66".equals(fieldValue) || "77".equals(fieldValue) ||
						"99".equals(fieldValue))
				{
					// ok to be zero or be valid
					return;
				}
				// must be greater than 0
				if (prop.PropertyValue != null && CONVERT.StrToDouble(prop.PropertyValue, 0.0) > 0.0)
					return;
				Result.InvalidField(55, "Property Value must be greater than 0", prop,
						null, MICROffenseCode, IncSituationDesc);
			}

			/**
			 * Field 57 is required only for a vehicle class whose loss type is 1, 5 or 7.
			 */
			private void IF54_Check57(String propertyClass, Property prop)
			{
				if (Is54Vehicle(prop))
					if ("1".equals(prop.PropertyLossType) || "5".equals(prop.PropertyLossType) || "7".equals(prop.PropertyLossType))
						AltFieldRule(57, prop.VehicleCount, prop, null,
					MICROffenseCode, 'R');
			}


			/**
			 * On the first entry of values that matches, applies newFieldRule to fldNums, then
			 * runs the extra check: 2 none, 3 class must be a vehicle, 4 drug-type check, 5 drug
			 * type must be "99"; any other number adds nothing.
			 */
			private void IfPropFieldAltFieldsRule(String fieldValue, Property prop, String[] values, int[] fldNums, char newFieldRule, int extraCheck)
			{
				for (int i = 0; i < values.length; ++i)
				{
					if (fieldValue == null)
					{
						// A null field is treated as "", so it matches only an empty entry in
						// values.
						fieldValue = "";
						MC.TraceError("LAWDBG Field was null.");
					}
					if (fieldValue.equals(values[i]))
					{
						AltPropertyFieldsRule(prop, fldNums, newFieldRule);
						if (extraCheck == 2)
						{
							// no extra check
						}
						else if (extraCheck == 3)
						{
							if (!Is54Vehicle(prop))
								Result.InvalidField(54, "Must be Vehicle", prop,
										null, MICROffenseCode, IncSituationDesc);
						}
						else if (extraCheck == 4)
						{
							CheckFor3DrugTypes();
						}
						else if (extraCheck == 5)
						{
							if (prop.SuspectedDrugType == null || !prop.SuspectedDrugType.equals("99"))
								Result.InvalidField(58, "Must be 99", prop,
										null, MICROffenseCode, IncSituationDesc);
						}
						break;
					}
				}
			}


			/**
			 * Applies the rule when the field is set and differs from neqValue; a null field never
			 * triggers it, so with neqValue "N" a value "Y" triggers and null does not.
			 */
			private void IfPropfieldNeqAltFieldsRule(String fieldValue, String neqValue, Property prop, int[] fldNums, char newFieldRule)
			{
				if (fieldValue != null)
				{
					if (!fieldValue.equals(neqValue))
					{
						AltPropertyFieldsRule(prop, fldNums, newFieldRule);
					}
				}

			}



			/**
			 * Accepts "I", "P" or "L"; null gives false.
			 */
			private boolean Is28IP(String field28)
			{
				if (field28 == null)
					return false;
				if (field28.equals("I") || field28.equals("P") || field28.equals("L"))
					return true;
				return false;
			}

			private boolean Is28I(String field28)
			{
				if (field28 == null)
					return false;
				return field28.equals("I");
			}

			/**
			 * True only for exactly "P"; null gives false.
			 */
			private boolean Is28P(String Field)
			{
				if (Field == null)
					return false;
				return Field.equals("P");
			}

			/**
			 * Vehicle classes are 03, 05, 24, 28, 37, 60 and 61; class "24" is a vehicle, "01" is
			 * not, and a null property is not.
			 */
			private boolean Is54Vehicle(Property prop)
			{
				if (prop == null)
					return false;
				String[] values54 =
				{
					"03", "05", "24", "28", "37", "60", "61"
				};
				MC.Trace("Is54Vehicle() PropertyClass=" + prop.PropertyClass + "  prop: " + prop);
				if (Tools.IndexInArray(prop.PropertyClass, values54) >= 0)
					return true;
				return false;
			}


			/**
			 * Default subCode is -1.
			 */
			private void LoopThrough(Vector vec, int extraRuleNum)
			{
				LoopThrough(vec, extraRuleNum, -1);
			}

			/**
			 * No string argument or field list.
			 */
			private void LoopThrough(Vector vec, int extraRuleNum, int subCode)
			{
				LoopThrough(vec, extraRuleNum, subCode, null, null);
			}

			/**
			 * This method is used when looping through involvements for certain business rules
			 * extraRuleNum is used to represent the MICR rule number that is to be implemented
			 */
			private void LoopThrough(Vector vec, int extraRuleNum, int subCode, String str1, int[] fldNums)
			{
				int num = vec.size();
				for (int i = 0; i < num; ++i)
				{
					Involvement inv = (Involvement) vec.elementAt(i);
					switch (extraRuleNum)
					{
						case 1:
							Toggle22(inv);
							break;
						case 2:
							Toggle22w37_38(inv);
							break;
						case 3:
							Toggle22w37_38_Victim(inv);
							break;
						case 4:
							LEOKA(inv);
							break;
						case 6:
							CheckVictim(inv, subCode, fldNums);
							break;
						case 18:
							CheckOffender(inv, subCode, str1);
							break;
						case 49:
							CheckArrestee(inv, subCode, str1);
							break;
						default:
							MC.TraceError("LAWDBG Unknown extraRuleNum " + extraRuleNum);
							break;
					}
				}
			}

			/**
			 * Defaults: no field list, blank field state ' ', extra check 1.
			 */
			private void LoopThroughProperty(int ruleCode, String[] values)
			{
				LoopThroughProperty(ruleCode, values, null, ' ', 1);
			}

			/**
			 * Passes no valid55 list.
			 */
			private void LoopThroughProperty(int ruleCode, String[] values, int[] fldNums, char fldState, int extraCheck)
			{
				LoopThroughProperty(ruleCode, values, fldNums, fldState, extraCheck, null);
			}

			/**
			 * Same defaults as the two-argument form, plus the valid55 list.
			 */
			private void LoopThroughProperty(int ruleCode, String[] values, String[] valid55)
			{
				LoopThroughProperty(ruleCode, values, null, ' ', 1, valid55);
			}

		}
	}
}
