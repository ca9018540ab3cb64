/*
 * Checks the MICR field values of an offense's records against per-offense field rules and
 * valid-value lists, and clears fields that should not be set. FieldRules looks up the rule array
 * for one offense class in FieldRules_2, where Rules[n] holds the single-character rule for field
 * n and entries from 62 on name extra rules. ValidateField loads each field's list once, caches it
 * per FieldRules instance, then checks presence, list membership or format. Failures go to a
 * MICRValidatorResult. Tools maps field numbers to field IDs: the MICR tables when AgencyState is
 * "MI", otherwise the NIBRS tables.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.client.DSClientTools;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.SCListI;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Field-rule handling for MICR validation: validating MICR field values,
 * loading their valid-value lists, clearing fields and running extra rules
 * for an offense.
 */
public class MICRValidator
{
	/**
	 * Selects where value lists come from: true loads named lists through LoadMappedListValues,
	 * false loads ".txt" list files through DSClientTools; it also switches the list names
	 * GetListName returns.
	 */
	private boolean v2016A = true;
	
	/**
	 * When set, ValidateField clears a value given for a field whose rule is 'N'; when clear, such
	 * a value is only traced.
	 */
	private boolean ClearInvalidFieldForReport;
	private String VirtualMBListsDir;
	private MBCLIENT MB;

	private Tools Tools;

	private MCONTROL MC;
	private String LocalListsDir;
	/**
	 * Maps an offense class to its String[] of rules; FieldRules reads it once in its constructor,
	 * so it must be filled before any FieldRules is built.
	 */
	public Hashtable FieldRules_2;
	/**
	 * Defaults to empty, which selects the NIBRS description and field-ID tables; only "MI", in
	 * any case, selects the MICR tables.
	 */
	public String AgencyState = "";
	
	/**
	 * Holds the rules and cached valid-value lists for one offense class; a null Rules array marks
	 * a non-MICR offense, for which fields default to optional and no extra rules run.
	 */
	public class FieldRules
	{
		private String Rules[];
		private Vector[] FieldValidValues;

		public FieldRules(String offenseFileClass)
		{
			// Slot n-1 caches field n's list, filled lazily by ValidateField; a slot stays null
			// for fields without a list.
			FieldValidValues = new Vector[61];

			Rules = (String[])FieldRules_2.get(offenseFileClass);

			if (Rules == null) {
				MC.Trace("No Field Rules for offense " + offenseFileClass);
			}
		}

		/**
		 * Acts as the sink that list loaders fill: only the data value of each item is kept in
		 * Values, and membership in it later decides validity.
		 */
		public class ValidValues implements SCListI
		{
			Vector Values = new Vector();

			public int Add(String item)
			{
				return Add(item, item);
			}

			/**
			 * Display text is dropped; the returned index is the position of the stored data
			 * value, so the first item added returns 0.
			 */
			public int Add(String display, String data)
			{
				Values.addElement(data);
				return Values.size() - 1;
			}

			/**
			 * The active flag is ignored, so inactive items still count as valid values.
			 */
			public int Add(String display, String data, String activeFlag)
			{
				return Add(display, data);
			}

			/**
			 * The remaining list-control methods do nothing or return fixed values, since this
			 * list is only filled and read through Values.
			 */
			public void SetCacheListItems(boolean cacheListItems){}

			public boolean isEnabled()
			{
				return false;
			}

			public String GetControlID()
			{
				return null;
			}

			public String GetValue()
			{
				return null;
			}
			public int AddDefaultItem(String display, String data)
			{
				return Add(display, data);
			}
			public void SetValue(String newValue){}

			public String GetInitialValue(){return null;}

			public String GetDefault()
			{
				return null;
			}

			public boolean IsValid(){return false;}

			public int AddInvalidItem(String invalidItem){return 0;}
		}

		/**
		 * Blanks one field on the record by reflection, using fieldID or, when that is unset, the
		 * ID looked up from the field number.
		 */
		private void ClearField(int fieldNum, BaseDataObject record, String fieldID)
		{
			// Fields from 52 on are cleared only when the property is linked to the offense
			if (fieldNum >= 52 && !isPropertyLinkedToOffense) {
				return;
			}

			// Falls back to the state-specific field-ID table, which is indexed directly by field
			// number.
			if (!BASUTIL.IsStringSet(fieldID)) {
				fieldID = Tools.GetFieldID(fieldNum);
			}

			MC.Trace("ClearField("+fieldNum+", "+fieldID+")  record: " + record);
			if (fieldID != null) {
				REFLECTOOLS.SetValue(record, fieldID, "", MC);
			}
		}

		/**
		 * Returns the rule character for a field, such as 'N' (not allowed) or 'R' (required), as
		 * tested by ValidateField; numbers above 61 are logged and fall through to 'O'.
		 */
		public char GetFieldRule(int MICRFieldNum)
		{
			if (Rules != null) {
				if (MICRFieldNum <= 61) {
					// A rule longer than one character is only logged; its first character is
					// still used.
					if (Rules[MICRFieldNum].length() != 1) {
						MC.TraceProgError("LAWDBG GetFieldRule() Invalid Field Rule for " + MICRFieldNum + " rule was ["+Rules[MICRFieldNum]+"]");
					}
					return Rules[MICRFieldNum].charAt(0);
				} else {
					MC.TraceError("LAWDBG GetFieldRule() Invalid Field Number: " + MICRFieldNum);
				}
			}

			// May be a non-MICR offense
			return 'O'; /* Optional */
		}

		// For fields that have an associated list, return the list name
		private String GetListName(int MICRFieldNum)
		{
			// Maps a field number to the list that holds its valid values; an empty result means
			// the field is checked by format instead.
			switch(MICRFieldNum)
			{
			case 14: return v2016A ? "IncidentType" : "incidenttypemicronly.txt";
			case 15: return v2016A ? "LocationType" : "locationtype.txt";
			case 16: return v2016A ? "AttemptType" : "attempttype.txt";
			case 17: return v2016A ? "UsedCode" : "usedcode.txt";
			case 18: return v2016A ? "BiasCode" : "biascode.txt";
			case 19: return v2016A ? "WeaponType" : "weapontype.txt";
			case 20: return v2016A ? "ActivityType" : "activitytype.txt";
			case 24: return v2016A ? "RaceCode" : "racecode.txt";					
			// Under v2016A the sex fields 25, 31 and 43 have no list name, so their cache slot
			// stays null and ValidateFieldValue handles them.
			case 25: return v2016A ? "" : "sexu.txt";
			case 28: return v2016A ? "VictimType" : "victimtype.txt";
			case 30: return v2016A ? "RaceCode" : "racecode.txt";
			case 31: return v2016A ? "" : "sexu.txt";
			case 32: return v2016A ? "Ethnicity" : "ethnicity.txt";
			case 33: return v2016A ? "ResidentStatus" : "residentstatus.txt";
			case 34: return v2016A ? "VictimInjuryType" : "victiminjurytype.txt";
			case 36: return v2016A ? "JustifiableHomicideCircumstance" : "justifiablehomicidecircumstance.txt";
			case 38: return v2016A ? "VictimOffenderRelationship" : "victimoffenderrelationship.txt";
			case 40: return v2016A ? "ArrestType" : "arresttype.txt";
			case 42: return v2016A ? "RaceCode" : "racecode.txt";
			case 43: return v2016A ? "" : "sex.txt";					
			case 47: return v2016A ? "ArmedCode" : "armedcode.txt";
			case 49: return v2016A ? "MultipleArrestIndicator" : "multiplearrestindicator.txt";
			case 50: return v2016A ? "DispositionUnder18" : "dispositionunder18.txt";
			case 53: return v2016A ? "PropertyLossType" : "propertylosstype.txt";
			case 54: return v2016A ? "PropertyClass" : "propertyclass.txt";
			case 58: return v2016A ? "PropertyDrugType" : "propertydrugtype.txt";
			case 60: return v2016A ? "PropertyDrugMeasure" : "propertydrugmeasure.txt";
			case 62: return v2016A ? "LEOKAActivityType" : "leokaactivitytype.txt";
			case 63: return v2016A ? "LEOKAAssignmentType" : "leokaassignmenttype.txt";
			}
			return "";
		}

		// Clears a given field 66-69 when the offense is one of the codes listed below
		public void ValidateAndClearExtraFields(int MICRFieldNum, String fieldValue, String micrOffenseCode, BaseDataObject record, String fieldID)
		{
			boolean isOKToClearField;

			// If field is not set. No issue..
			if (!STRUTIL.IsStringSet(fieldValue)) {
				return;
			}

			// Stays false for every field other than 66-69, so those fields return below without
			// change.
			isOKToClearField = false;
			switch (MICRFieldNum) {
			case 66:
			case 67:
			case 68:
			case 69:
				// An unset offense code never clears, so for field 67 with value "X" and code "",
				// nothing happens; with code "23D" the field is blanked.
				if (STRUTIL.IsStringSet(micrOffenseCode)) {
					boolean isOK = false;
					if ("09A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("200".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("220".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("250".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("290".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("35A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("35B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("270".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("26E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("39D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23F".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23G".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("23H".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("240".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("370".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("40A".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("40B".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("40C".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("280".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("510".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("520".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90D".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90E".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90F".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90G".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90H".equals(micrOffenseCode)) {
						isOK = true;
					} else if ("90J".equals(micrOffenseCode)) {
						isOK = true;
					}
					
					if (isOK) {
						isOKToClearField = true;
					}
				}
				break;
			}

			if (!isOKToClearField) {
				return;
			}

			// Unlike ClearField, this clear ignores isPropertyLinkedToOffense and
			// ClearInvalidFieldForReport.
			if (!BASUTIL.IsStringSet(fieldID)) {
				fieldID = Tools.GetFieldID(MICRFieldNum);
			}

			MC.Trace("ClearField("+MICRFieldNum+", "+fieldID+")  record: " + record);
			if (fieldID != null) {
				REFLECTOOLS.SetValue(record, fieldID, "", MC);
			}
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, int fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, String fieldID)
		{
			// Zero or negative numbers become "", so they are treated as not given and can fail an
			// 'R' rule; 5 becomes "5".
			String valueStr = "";
			if (fieldValue > 0) {
				valueStr = "" + fieldValue;
			}
			return ValidateField(MICRFieldNum, valueStr, record, involvement, MICROffenseCode, result, false, fieldID);
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, String fieldID)
		{
			return ValidateField(MICRFieldNum, fieldValue, record, involvement, MICROffenseCode, result, false, fieldID);
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, int fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, boolean secondInstance, String fieldID)
		{
			String valueStr = "";
			if (fieldValue > 0) {
				valueStr = "" + fieldValue;
			}
			return ValidateField(MICRFieldNum, valueStr, record, involvement, MICROffenseCode, result, secondInstance, fieldID);
		}

		// Loads the valid values from the appropriate data table into a vector
		// Determines the validity of the fieldValue and updates the return result
		public boolean ValidateField(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, MICRValidatorResult result, boolean secondInstance, String fieldID)
		{
			// If no valid values currently loaded into memory
			// Load
			if (FieldValidValues[MICRFieldNum - 1] == null) {
				// Runs only on the first check of a field for this FieldRules; later calls reuse
				// the cached Vector.
				String listName = GetListName(MICRFieldNum);
				if (STRUTIL.IsStringSet(listName)) {
					boolean isRequired = true;
					ValidValues list = new ValidValues();
					if (v2016A) {
						MICRValidator.this.LoadMappedListValues(list, listName, false, MC);
					} else {
						DSClientTools.LoadListValues(list, listName, VirtualMBListsDir, LocalListsDir, MB, isRequired, " - ", false, MC);
					}
					// Stores the data values only, so the list check compares against codes, not
					// display text.
					FieldValidValues[MICRFieldNum - 1] = list.Values;
				}
			}

			// Read per call from Rules; an offense with no rules yields 'O'.
			char fieldRule = GetFieldRule(MICRFieldNum);

			return ValidateField(MICRFieldNum, fieldValue, record, involvement, MICROffenseCode, fieldRule, FieldValidValues[MICRFieldNum - 1], result, secondInstance, fieldID);
		}

		// Determines the validity of the fieldValue and updates the return result
		public String CurIncidentSituationDesc;
		/**
		 * Appends CurIncidentSituationDesc to every failure, so callers set it before validating.
		 * A value given for an 'N' field still returns true; a set value goes to the list check
		 * when a non-empty list exists, and to the format checks otherwise.
		 */
		public boolean ValidateField(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String MICROffenseCode, char fieldRule, Vector validValues, MICRValidatorResult result, boolean secondInstance, String fieldID)
		{
			if (AgencyState.equalsIgnoreCase("MI")) {
				MC.Trace("ValidateField " + (MICRFieldNum) + ": " + MICRValidatorFieldInfo.MICRFieldDesc[MICRFieldNum] + ": " + fieldValue + " fieldRule: " + fieldRule);
			} else {
				MC.Trace("ValidateField " + (MICRFieldNum) + ": " + NIBRSValidatorFieldInfo.MICRFieldDesc[MICRFieldNum] + ":" + fieldValue + " fieldRule: " + fieldRule);
			}
			boolean valid = true;

			// If the field is set
			if (STRUTIL.IsStringSet(fieldValue)) {
				if (fieldRule == 'N') {
					MC.Trace("Field not allowed but given. " + MICRFieldNum + " fldNum: " + fieldID + " for offense: " + MICROffenseCode);
					if (ClearInvalidFieldForReport) {
						ClearField(MICRFieldNum, record, fieldID);
					}
				} else if (validValues != null && validValues.size() > 0) {
					// Check to see if the value is found in the list
					valid = validValues.contains(fieldValue);
					if (!valid) {
						result.InvalidField(MICRFieldNum, "\"" + fieldValue + "\" is not a valid value.", record, involvement, fieldID, MICROffenseCode, CurIncidentSituationDesc);
					}
				} else {
					ValidateFieldValue(MICRFieldNum, fieldValue, record, involvement, fieldID, MICROffenseCode, result);
				}
			} else { // fieldValue == ""
				// Only 'R' makes an empty value a failure; for any other rule an empty value
				// returns true.
				if (fieldRule == 'R') {
					// A second occurrence of a repeated field may be blank without error even when
					// the field is required.
					if (secondInstance) {
						// Nothing is invalid if second instance is empty
					} else {
						result.InvalidField(MICRFieldNum, "Field required and not given.", record, involvement, fieldID, MICROffenseCode, CurIncidentSituationDesc);
						valid = false;
					}
				}
			}

			return valid;
		}

		private boolean ValidateFieldValue(int MICRFieldNum, String fieldValue, BaseDataObject record, Involvement involvement, String fieldID, String MICROffenseCode, MICRValidatorResult result)
		{
			boolean valid = true;

			String errMsg = "";

			// Checks formats only for fields 2, 3, 4, 8, 10, 12, 48 and 56; every other field
			// number passes unchanged.
			switch (MICRFieldNum) {
			// ORI must be 9 characters, the first two letters
			case 2: valid = IsValidateORI(fieldValue);
			errMsg = "Not a valid ORI";
			break;

			case 3:
			case 8:
			case 12:
			case 48:
			// The date fields carry no message of their own, so a failure is reported as "** ERROR
			// **".
			case 56: valid = IsValidDate(fieldValue);
			break;

			// No Spaces
			case 4: valid = fieldValue.indexOf(' ') < 0;
			errMsg = "Spaces not allowed";
			break;

			case 10: valid = IsValidateHour(fieldValue);
			errMsg = "invalid Hour";
			break;

			default:
				break;
			}

			// If the fieldValue is invalid
			// Report it in the result
			if (!valid) {
				// Gives every failing case a non-empty message for the result.
				if (!STRUTIL.IsStringSet(errMsg)) {
					errMsg = "** ERROR **";
				}
				result.InvalidField(MICRFieldNum, errMsg, record, involvement, fieldID, MICROffenseCode, CurIncidentSituationDesc);
			}

			return valid;
		}

		// Valid hour: 00-23, 99 for unknown
		private boolean IsValidateHour(String fieldValue)
		{
			// Only the part before the first ':' is read, so "14:30" is judged by 14 and the
			// minutes are not checked.
			String[] strs = STRUTIL.Split(fieldValue, ':');

			// Text that does not parse becomes -1, which fails; "99" passes as the unknown-hour
			// code, while "24" fails.
			int hour = CONVERT.StrToInt(strs[0], -1);
			if (hour < 0 || hour > 23) {
				// If not 99 for unkwown
				if (hour != 99) {
					return false;
				}
			}
			return true;
		}


		// ORI must be 9 characters, the first two letters
		private boolean IsValidateORI(String fieldValue)
		{
			// Check for valid format
			if (fieldValue.length() != 9) {
				return false;
			}

			// First should always be LETTER
			if (!Character.isLetter(fieldValue.charAt(0))) {
				return false;
			}

			// Only the first two characters are checked, so "MI1234567" passes and "M11234567"
			// fails; the other seven may be any characters.
			if (!Character.isLetter(fieldValue.charAt(1))) {
				return false;
			}		

			return true;
		}

		// No check to see if date is in the past or future.
		private boolean IsValidDate(String fieldValue)
		{
			// Validity rests entirely on DATE's own parsing of the string.
			DATE date = new DATE(fieldValue);

			return date.IsValid();
		}

		public boolean IsMICROffense()
		{
			// An offense with field rules is a MICR offense
			if (Rules != null) {
				return true;
			}

			return false;
		}

		public IncidentSituation CurIncidentSituation;
		/**
		 * Integer codes, numbered 1 to 69, one for each kind of extra rule.
		 */
		public class ExtraRules
		{
			static final int TOGGLE22 = 1;
			static final int TOGGLE22W37_38 = 2;
			static final int TOGGLE22W37_38_VICTIM = 3;
			static final int LEOKA = 4;
			static final int EQ28IP = 5;
			static final int CHECK_VICTIM = 6;
			static final int NEQ28S = 7;
			static final int CHECK53 = 8;
			static final int IF53 = 9;
			static final int EQ34_M_N = 10;
			static final int NEQ34_F = 11;
			static final int EQ34_F = 12;
			static final int EQ35_1to6or8to10 = 13;
			static final int IF35eq8_Multiple_Offenses = 14;
			static final int EQ35_1to10 = 15;
			static final int EQ35_30to34 = 16;
			static final int IF35eq30_23lt17 = 17;
			static final int CHECK_OFFENDER = 18;
			static final int EQ28_G = 19;
			static final int EQ28_G_I_P_Blank = 20;
			static final int NEQ24_U = 21;
			static final int NEQ25_U = 22;
			static final int EQ35_20_21 = 23;
			static final int IF35eq20_36neq1_2 = 24;
			static final int IF54_Check55 = 25;
			static final int EQ28_I = 26;
			static final int x29lt18 = 27;
			static final int EQ31_M_F = 28;
			static final int VicOffOppositeSex = 29;
			static final int IF28eqIorP_REQ = 30;
			static final int EQ28_I_P_S_Blank = 31;
			static final int REQ_PROP_FIELDS = 32;
			static final int CHECK54_INVALID = 33;
			static final int EXIST_54_VEHICLE = 34;
			static final int IF54_Check57 = 35;
			static final int IF53_Check55 = 36;
			static final int EQ28_S_I_P = 37;
			static final int IF54 = 38;
			static final int IF54neq10 = 39;
			static final int IF58neq77 = 40;
			static final int IF58 = 41;
			static final int CheckFor3DrugTypes = 42;
			static final int EQ29_13_14_15 = 43;
			static final int EQ28_I_P_S_O_U_Blank = 44;
			static final int EQ28_S_G_I_P_Blank = 45;
			static final int IF28eqIorP_REQ23_24_25 = 46;
			static final int REQ23_24_25 = 47;
			static final int x41t17 = 48;
			static final int CHECK_ARRESTEE = 49;
			static final int NEQ23_0 = 50;
			static final int NEQ37_0 = 51;
			static final int IF28eqIorP_Toggle22w37_38 = 52;
			static final int NEQ28I_P = 53;
			static final int EQ20_J_G_N = 54;
			static final int EQ20_B_C_D_E_O_P_T_U = 55;
			static final int IF28eqI_REQ = 56;
			static final int IF28eqI_Toggle22w37_38 = 57;
			static final int EQ28_S = 58;
			static final int IFNREQ58_59_60 = 59;
			static final int EQ35_21 = 60;
			static final int IF54_CHECK55_INVALID = 61;
			static final int IF53_Check58 = 62;
			static final int CHECK65 = 63;
			static final int CHECK34_DIFFERENT = 64;
			static final int CHECK34_BLANK = 65;
			static final int NEQ28L = 66;
			static final int x29Pgt17lt71 = 67;
			static final int REQ25A = 68;
			static final int IF28eqP_NeedTime = 69;

		}

		public void DoExtraRules(IncidentReport report, Offense offense, Vector offenders, Vector victims, Vector arrestees, MICRValidatorResult result)
		{
			// Rules entries from index 62 on are extra rule entries, after the per-field rules
			// read by GetFieldRule.
			int exraRulesStartIndex = 62;
			if (Rules != null) {
				ExtraRules extra = new ExtraRules(report, offense, offenders, victims, arrestees, result);

				// Runs the extra rules in array order against a single ExtraRules built from the
				// report, offense, people and result.
				for (int i = exraRulesStartIndex; i < Rules.length; i++) {
					// Each rule has its own try, so one rule that throws is traced and alerted,
					// and the following rules still run.
					try {
						if (STRUTIL.IsStringSet(Rules[i], true)) {
							extra.RunExtraRule(Rules[i]);
						}
					} catch (Exception e) {
						MC.TraceProgError("Exception while running extra rule: " + Rules[i], e);
						MC.Alert("Problem with extra rule " + Rules[i] + " \n" + e.getMessage());
					}
				}
			} else {
				MC.Trace("LAWDBG Can't DoExtraRules.  Rules is null.  offense: " + offense.MICRCode);
			}
		}

		/**
		 * Set by the caller before validating a property; ClearField skips fields 52 and above
		 * while this is false.
		 */
		private boolean isPropertyLinkedToOffense = false;
		public void SetPropertyIsLinkedToOffense(boolean bIsLinked){ isPropertyLinkedToOffense = bIsLinked;}
	}

	public class Tools
	{
		/**
		 * Linear search that returns the index of the first equal entry, or -1 when none matches;
		 * target must not be null.
		 */
		public int IndexInArray(String target, String[] values)
		{
			for (int i = 0; i < values.length; i++) {
				if (target.equals(values[i]))
					return i;
			}
			return -1;
		}


		// GetFieldID
		public String GetFieldID(int fldNum)
		{
			// Indexed directly by field number, unlike FieldValidValues, which uses field number
			// minus one.
			if (AgencyState.equalsIgnoreCase("MI")) {
				return MICRValidatorFieldInfo.MICRFieldIDs[fldNum];
			} else {
				return NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum];
			}
		}


		public String GetOffenseMICRCode(int offenseID, IncidentReport Report)
		{
			// Returns "" instead of null when the report has no offense with that ID.
			Offense offense = Report.GetOffense(offenseID);

			if (offense == null) {
				return "";
			} else {
				return offense.MICRCode;
			}
		}
	} // CLASS Tools
} // END MICRValidator class
