/*
 * Runs the extra, named validation rules for a single offense within an incident report. An
 * ExtraRules object is built for one offense from the report, that offense, its offender, victim
 * and arrestee lists, and a result object. The constructor loads the role-group map and works out
 * the situation description. After that, each call to RunExtraRule takes one rule name and matches
 * it to a private helper (CheckIfValid, CheckVictim, CheckOffender, CheckArrestee,
 * LoopThroughProperty and others), handing it a numeric check ID along with code lists or
 * required-field lists. The enclosing MICRValidator supplies shared state through
 * MICRValidator.this: the v2016A flag, AgencyState, the MC tracer and the list-map loaders.
 */
package com.garvilia.talon.tims.micr;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.util.MCONTROL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the settings that inner ExtraRules objects read through MICRValidator.this: v2016A,
 * AgencyState and MC, plus the GetListMap and GetListFileMap loaders.
 */
public class MICRValidator {

	/**
	 * Defaults to true, so unless it is changed, each ExtraRules constructor loads role groups
	 * with GetListMap("RoleCode", true) and does not read rolegroupmapping.txt.
	 */
	private boolean v2016A = true;
	/**
	 * RunExtraRule uses this to trace every call and to report an unknown rule name through a
	 * trace and an alert.
	 */
	private MCONTROL MC;
	/**
	 * Empty by default. In the code here, only the exact value "WI" changes behavior: it narrows
	 * rule IF53=1or5_REQ54_55_56 down to code 5.
	 */
	public String AgencyState = "";

	/**
	 * FieldRules and ExtraRules are both non-static inner classes, so an ExtraRules instance needs
	 * a FieldRules instance, which in turn needs an enclosing MICRValidator.
	 */
	public class FieldRules {

		/**
		 * defines the extra validation rules
		 */
		public class ExtraRules {

			static final int LEOKA = 4;
			/**
			 * Has the same value as the literal check ID 70 that the EQ41gt7 branch passes to
			 * CheckArrestee.
			 */
			static final int EQ41gt7 = 70;
			/**
			 * Passed as the check ID to LoopThroughOffenses by the rule of the same name; its
			 * value is 71.
			 */
			static final int EQ19_11_11A_12_12A_13_13A_14_14A_15_15A = 71;

			////////////////////////////////////////////////////////
			// MEMBERS
			////////////////////////////////////////////////////////
			private IncidentReport Report; // reference to incidentreport
			// object
			private Offense Offense; // reference to offense
			private MICRValidatorResult Result; // reference to validation
			// result object
			private Vector Offenders;
			private Vector Victims;
			private Vector Arrestees;
			/**
			 * Copied from offense.MICRCode once, in the constructor, so a later reassignment of
			 * offense.MICRCode does not change this field.
			 */
			private String MICROffenseCode;

			/**
			 * The situation found through the offense's SituationID; it can be null, and the
			 * constructor falls back in that case.
			 */
			private IncidentSituation IncSituation;
			/**
			 * Stays empty when the lookup gives null and the report has no situations at all.
			 */
			private String IncSituationDesc = ""; // situation description
			/**
			 * Role-group lookup filled in by the constructor; which loader supplies it depends on
			 * v2016A at construction time.
			 */
			private Map InvolvementGroupCodes;
			private Vector DrugTypes;
			private boolean Have54Vehicle;
			/**
			 * Mode values for the last argument of the five-argument LoopThroughProperty. Each
			 * property branch in RunExtraRule picks one, except NREQ58_59_60, which passes a
			 * literal 0 that none of these constants uses.
			 */
			static final int IGNORE_52 = 1;
			static final int EQ52_000 = 2;
			static final int EQ54_VEHICLE = 3;
			static final int OTHER_DRUG_TYPES = 4;
			static final int EQ52_000andEQ58_99 = 5;
			int CurrentSequenceNumber;
			private boolean HaveOppositeSexOffender;

			////////////////////////////////////////////////////////////////////////
			// CONSTRUCTOR - initialize offense specific variables
			////////////////////////////////////////////////////////////////////////
			public ExtraRules(IncidentReport report, Offense offense,
					Vector offenders, Vector victims, Vector arrestees,
					MICRValidatorResult result) {
				// Keeps references to the caller's report, offense, vectors and result object
				// rather than copies, so later checks see changes to them and write findings into
				// the caller's result.
				this.Report = report;
				this.Offense = offense;
				this.Offenders = offenders;
				this.Victims = victims;
				this.Arrestees = arrestees;
				this.Result = result;
				// offense must be non-null; this dereference throws a NullPointerException
				// otherwise.
				this.MICROffenseCode = offense.MICRCode;

				// The flag is read only here, so changing v2016A after construction does not
				// reload the map of an existing ExtraRules.
				if (MICRValidator.this.v2016A)
					this.InvolvementGroupCodes = MICRValidator.this
							.GetListMap("RoleCode", true);
				else
					this.InvolvementGroupCodes = MICRValidator.this
							.GetListFileMap("rolegroupmapping.txt");

				// Looks up the situation by the offense's SituationID; the no-argument overload on
				// the next line is used only to test whether the report has any situations.
				IncSituation = report.GetIncidentSituations(offense.SituationID);
				// Example: a lookup that returns a situation with Description "Robbery" gives
				// "Robbery"; a null lookup on a report with two situations gives "Main Incident";
				// a null lookup on a report with none leaves "".
				boolean bHasSituations = !report.GetIncidentSituations()
						.isEmpty();
				//get the incident situation - if there is one
				if (IncSituation != null)
					IncSituationDesc = IncSituation.Description;
				else {
					//if no associated situation, use the main incident description,
					//but only if there are situations
					if (bHasSituations)
						IncSituationDesc = "Main Incident";
				}

			} // end ExtraRules Constructor

			////////////////////////////////////////////////////////////////////////
			// runs extra rule specified by parameter
			////////////////////////////////////////////////////////////////////////

			public void RunExtraRule(String name) {

				// The trace is written before any matching, so unknown names still appear in the
				// trace.
				MC.TraceCall("RunExtraRule(" + name + ")");

				// Branches compare name with equals in order and the first match wins, so name
				// must be non-null or name.equals throws. Each branch builds its own local arrays,
				// so no state carries over between calls.
				if (name.equals("EQ16_C"))
					this.EQ16C();

				else if (name.equals("EQ19_00_40_88_99")) {
					// Field 19 is checked against the offense's WeaponType; every CheckIfValid
					// call in this method passes null as the fourth argument.
					String[] valid = { "00", "40", "88", "99" };
					this.CheckIfValid(19, this.Offense.WeaponType, this.Offense,
							null, valid);

				} else if (name.equals("EQ19_40_90_95_99")) {

					String[] valid = { "40", "90", "95", "99" };
					this.CheckIfValid(19, this.Offense.WeaponType, this.Offense,
							null, valid);

				} else if (name.equals("EQ19_11_12_13_14_15")) {

					// Plain and A-suffixed codes are both accepted. The same ten codes are used by
					// rule EQ19_11_11A_12_12A_13_13A_14_14A_15_15A, which goes through
					// LoopThroughOffenses instead.
					String[] valid = { "11", "11A", "12", "12A", "13",
							"13A", "14", "14A", "15", "15A" };
					this.CheckIfValid(19, this.Offense.WeaponType, this.Offense,
							null, valid);

				} else if (name.equals("EQ20_J_G_N")) {

					// ActivityType1 is always checked, even when it is empty; types 2 and 3 are
					// checked only when they are not "". All three must be non-null for equals to
					// work.
					String[] valid = { "J", "G", "N" };

					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("EQ20_A_I_F_S")) {

					// Same three-slot pattern as EQ20_J_G_N, with a different allowed set.
					String[] valid = { "A", "I", "F", "S" };
					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("EQ20_B_C_D_E_O_P_T_U")) {

					String[] valid = { "B", "C", "D", "E", "O", "P",
							"T", "U" };
					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("EQ20_B_C_D_E_O_P_T_U_I_S")) {

					String[] valid = { "B", "C", "D", "E", "O", "P",
							"T", "U", "I", "S" };
					// validate first type
					this.CheckIfValid(20, Offense.ActivityType1, this.Offense,
							null, valid);
					// validate second type if present
					if (!Offense.ActivityType2.equals(""))
						this.CheckIfValid(20, Offense.ActivityType2, this.Offense,
								null, valid);
					// validate third type if present
					if (!Offense.ActivityType3.equals(""))
						this.CheckIfValid(20, Offense.ActivityType3, this.Offense,
								null, valid);

				} else if (name.equals("IF28eqP_NeedTime")) {
					// Victim rules pass CheckVictim only a check ID. The ID, not the rule name,
					// decides what is tested, so names that map to the same ID behave the same.
					this.CheckVictim(69);

				} else if (name.equals("EQ28_I")) {
					this.CheckVictim(26);

				} else if (name.equals("EQ28_I_P")) {
					this.CheckVictim(5);

				} else if (name.equals("EQ28_I_P_S_Blank")) {
					this.CheckVictim(31);

				} else if (name.equals("EQ28_I_P_S_O_U_Blank")) {
					this.CheckVictim(44);

				} else if (name.equals("EQ28_G")) {
					this.CheckVictim(19);

				} else if (name.equals("EQ28_G_I_P_Blank")) {
					this.CheckVictim(20);

				} else if (name.equals("EQ28_S_G_I_P_Blank")) {
					this.CheckVictim(45);

				} else if (name.equals("EQ28_S_I_P")) {
					this.CheckVictim(37);

				} else if (name.equals("EQ29_13_14_15")) {
					this.CheckVictim(43);

				} else if (name.equals("EQ31_M_F")) {
					this.CheckVictim(28);

				} else if (name.equals("EQ34_F")) {
					this.CheckVictim(12);

				} else if (name.equals("EQ34_M_N")) {
					this.CheckVictim(10);

				} else if (name.equals("EQ35_1to6or8to10")) {
					this.CheckVictim(13);

				} else if (name.equals("EQ35_1to10")) {
					this.CheckVictim(15);

				} else if (name.equals("EQ35_20_21")) {
					this.CheckVictim(23);

				} else if (name.equals("EQ35_30to34")) {
					this.CheckVictim(16);

				} else if (name.equals("EQ35_21")) {
					this.CheckVictim(60);

				} else if (name.equals("IF35=8_Multiple_Offenses")) {
					this.CheckVictim(14);

				} else if (name.equals("IF35=30_23=<17")) {
					this.CheckVictim(17);

				} else if (name.equals("CHECK34_DIFFERENT")) {
					this.CheckVictim(64);

				} else if (name.equals("CHECK34_BLANK")) {
					this.CheckVictim(65);

				} else if (name.equals("IF15=14or19_REQ21")) {
					// The two IF15 rules go to two different helpers.
					this.IF15_REQ();

				} else if (name.equals("IF15=19_94_95_96_REQ21")) {
					this.IF15_REQ21();

				} else if (name.equals("IF16=C_53=0_1_5_7_9")) {
					// IF16_Check53 receives the value expected in field 16 ("C" or "A") and the
					// field 53 codes allowed with it; every IF16 rule name spells out both.
					String[] valid = { "0", "1", "5", "7", "9" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=A_53=1_8")) {
					String[] valid = { "1", "8" };
					this.IF16_Check53("A", valid);

				} else if (name.equals("IF16=C_53=0_5")) {
					String[] valid = { "0", "5" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=0_6")) {
					String[] valid = { "0", "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=A_53=0_9")) {
					String[] valid = { "0", "9" };
					this.IF16_Check53("A", valid);
				} else if (name.equals("IF16=C_53=1_5_7")) {
					String[] valid = { "1", "5", "7" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=2")) {
					String[] valid = { "2" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=3_5_6")) {
					String[] valid = { "3", "5", "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=4")) {
					String[] valid = { "4" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=6")) {
					String[] valid = { "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=1_5_7_8")) {
					String[] valid = { "1", "5", "7", "8" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=5_7")) {
					String[] valid = { "5", "7" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=1_5")) {
					String[] valid = { "1", "5" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_53=1_6")) {
					String[] valid = { "1", "6" };
					this.IF16_Check53("C", valid);
				} else if (name.equals("IF16=C_REQ_54_55")) {
					this.IF16C_REQ54_55();

				} else if (name.equals("IF16=C_REQ_54")) {
					this.IF16C_REQ54();

					// victim association
				} else if (name.equals("IF28=IorP_REQ23_24_25")) {
					// Two-argument CheckVictim. Here null means no field list; the branches below
					// pass the field numbers to require.
					this.CheckVictim(46, null);

				} else if (name.equals("IF28=IorP_REQ29_30_31")) {
					int[] reqFields = { 30, 31 };
					// Check ID 30 is shared by four rules that differ only in reqFields; this one
					// requires fields 30 and 31.
					this.CheckVictim(30, reqFields);
				} else if (name.equals("IF28=IorP_REQ29_30_31_34")) {
					int[] reqFields = { 30, 31, 34 };
					this.CheckVictim(30, reqFields);

				} else if (name.equals("IF28=IorP_REQ29_30_31_32_33")) {
					int[] reqFields = { 29, 30, 31, 32, 33 };
					this.CheckVictim(30, reqFields);

				} else if (name.equals("IF28=I_REQ29_30_31_32_33")) {
					int[] reqFields = { 29, 30, 31, 32, 33 };
					// Uses ID 56 instead of 30 for the I-only rule name, with the same five fields
					// as the previous branch.
					this.CheckVictim(56, reqFields);

				} else if (name.equals("IF28=IorP_REQ34")) {
					int[] reqFields = { 34 };
					this.CheckVictim(30, reqFields);

				} else if (name.equals("IF28=I_REQ34")) {
					int[] reqFields = { 34 };
					this.CheckVictim(56, reqFields);

				} else if (name.equals("IF28=IorP_Toggle22w37_38")) {
					this.CheckVictim(52, null);

				} else if (name.equals("IF28=I_Toggle22w37_38")) {
					this.CheckVictim(57, null);

				}
				// victim-offender
				else if (name.equals("IF35=20_36NEQ1_2")) {
					this.CheckVictim(24);

				}
				// drug / property
				else if (name.equals("IF53=0or9_52=000_NREQ54_55_56_57_58_59_60")) {
					// Five-argument LoopThroughProperty: check ID, the field 53 codes from the
					// rule name (or null), the field numbers to test, a flag and a mode constant.
					// In this method 'N' goes with every NREQ name and 'R' with every REQ name.
					String[] values = { "0", "9" };
					int[] reqFields = { 54, 55, 56, 57, 58, 59, 60 };
					this.LoopThroughProperty(9, values, reqFields, 'N',
							EQ52_000);

				} else if (name
						.equals("IF53=0or9_52=000and58=99_NREQ54_55_56_57_59_60")) {
					String[] values = { "0", "9" };
					int[] reqFields = { 54, 55, 56, 57, 59, 60 };
					// Differs from the previous rule only in the EQ52_000andEQ58_99 mode and in
					// leaving field 58 out of the list.
					this.LoopThroughProperty(9, values, reqFields, 'N',
							EQ52_000andEQ58_99);

				} else if (name.equals("IF53=0or9_52=000_NREQ54_55_57_59_60")) {
					String[] values = { "0", "9" };
					int[] reqFields = { 54, 55, 57, 59, 60 };
					this.LoopThroughProperty(9, values, reqFields, 'N',
							EQ52_000);

				} else if (name.equals("NREQ58_59_60")) {
					int[] reqFields = { 58, 59, 60 };
					// Check ID 59, with no code list and mode 0.
					this.LoopThroughProperty(59, null, reqFields, 'N', 0);

				} else if (name.equals("IF53=1or8_NREQ54_55_56_57_58_59_60")) {
					String[] values = { "1", "8" };
					int[] reqFields = { 54, 55, 56, 57, 58, 59, 60 };
					this.LoopThroughProperty(9, values, reqFields, 'N',
							IGNORE_52);

				} else if (name.equals("IF53=1_REQ58")) {
					String[] values = { "1" };
					int[] reqFields = { 58 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=1or5_REQ54_55_56")) {
					String[] values = { "1", "5" };
					//for WI agencies, only 5 is checked
					if (MICRValidator.this.AgencyState.equals("WI")) {
						List<String> listValues = new ArrayList<String>(
								Arrays.asList(values));
						listValues.remove(0);
						values = listValues.toArray(new String[0]);
					}
					int[] reqFields = { 54, 55, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=3_6_REQ54_55")) {
					String[] values = { "3", "6" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=4_REQ54_55")) {
					String[] values = { "4" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ54_55_56")) {
					String[] values = { "5" };
					int[] reqFields = { 54, 55, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ54_56")) {
					String[] values = { "5" };
					int[] reqFields = { 54, 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ54_55_56__54=VEHICLE")) {

					String[] values = { "5" };
					int[] reqFields = { 54, 55, 56 };
					// Same fields as IF53=5_REQ54_55_56 but with the EQ54_VEHICLE mode.
					this.LoopThroughProperty(9, values, reqFields, 'R',
							EQ54_VEHICLE);

				} else if (name.equals("IF53=6_REQ54")) {
					String[] values = { "6" };
					int[] reqFields = { 54 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=6_REQ54_55")) {
					String[] values = { "6" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=7_55=1")) {
					String[] values = { "7" };
					String[] valid55 = { "1" };
					// Three-argument form: check ID, codes, and a second code list. The local
					// names call that list allowed values for IDs 36 and 25 and forbidden values
					// for ID 62.
					this.LoopThroughProperty(36, values, valid55);

				} else if (name.equals("IF53=1_NEQ58_U_X")) {
					String[] values = { "1" };
					String[] invalid58 = { "U", "X" };
					this.LoopThroughProperty(62, values, invalid58);

				} else if (name.equals("CHECK65")) {
					// Check ID 63, with both lists null.
					this.LoopThroughProperty(63, null, null);

				} else if (name.equals("IF53=7_REQ54_55")) {
					String[] values = { "7" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_7_REQ54_55")) {
					String[] values = { "5", "7" };
					int[] reqFields = { 54, 55 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=5_REQ56")) {
					String[] values = { "5" };
					int[] reqFields = { 56 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF53=2_REQ54")) {
					String[] values = { "2" };
					int[] reqFields = { 54 };
					this.LoopThroughProperty(9, values, reqFields, 'R',
							IGNORE_52);

				} else if (name
						.equals("IF54=03_05_24_28or37_REQ57")) {
					// Two-argument form with a null list and check ID 35.
					this.LoopThroughProperty(35, null);

				} else if (name.equals("IF54=09or22_55=0")) {
					// Besides 09 and 22 from the rule name, the list also contains 48, 65 and 66.
					String[] values54 = { "09", "22", "48", "65", "66" };
					String[] valid55 = { "0" };
					// Only this rule writes an extra trace line before its check.
					MC.Trace("RunExtraRule.IF54=09or22_55=0");
					this.LoopThroughProperty(25, values54, valid55);

				} else if (name
						.equals("IF54_NEQ_09_22_48_65_66_77_99_55_NEQ_0")) {
					this.LoopThroughProperty(61, null, null);

				} else if (name
						.equals("IF54=10_NREQ55_REQ58_59_60")) {
					String[] values = { "10" };
					int[] reqFields = { 58, 59, 60 };
					// Two passes with the same ID 38 and code 10: first 'R' for fields 58 to 60,
					// then 'N' for field 55. Both run every time.
					this.LoopThroughProperty(38, values, reqFields, 'R',
							IGNORE_52);
					int[] nreqFields = { 55 };
					this.LoopThroughProperty(38, values, nreqFields, 'N',
							IGNORE_52);

				} else if (name.equals("IF54neq10_REQ55")) {
					int[] reqFields = { 55 };
					this.LoopThroughProperty(39, null, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("IF54=77_55=1")) {
					String[] values54 = { "77" };
					String[] valid55 = { "1" };
					this.LoopThroughProperty(25, values54, valid55);

				} else if (name
						.equals("IF58=77_REQ59_60__2OtherDrug")) {
					String[] values = { "77" };
					int[] reqFields = { 59, 60 };
					// Mode OTHER_DRUG_TYPES together with code 77 and required fields 59 and 60.
					this.LoopThroughProperty(41, values, reqFields, 'R',
							OTHER_DRUG_TYPES);

				} else if (name.equals("IF58neq77_REQ59_60")) {
					int[] reqFields = { 59, 60 };
					this.LoopThroughProperty(40, null, reqFields, 'R',
							IGNORE_52);

				} else if (name.equals("OffenderRequired")) {
					// The only helper in this method that receives the offense as an argument; the
					// others read it from the field.
					this.OffenderRequired(this.Offense);

				} else if (name.equals("Only1Offense")) {
					this.Only1Offense();

				} else if (name.equals("LEOKA")) {
					this.LEOKA();

					// offense
				} else if (name.equals("NEQ15_58")) {
					// The forbidden code is passed as a single String, unlike the array lists
					// given to CheckIfValid.
					this.CheckIfInvalid(15, this.Offense.LocationType,
							 this.Offense, null, "58");

				} else if (name.equals("NEQ19_00")) {
					this.CheckIfInvalid(19,
							this.Offense.WeaponType, this.Offense, null, "00");

				} else if (name.equals("NEQ19_99")) {
					this.CheckIfInvalid(19, this.Offense.WeaponType
							, this.Offense, null, "99");

					// offender
				} else if (name.equals("NEQ23_0")) {
					// Offender rules pass CheckOffender only a check ID.
					this.CheckOffender(50);

				} else if (name.equals("NEQ24_U")) {
					this.CheckOffender(21);

				} else if (name.equals("NEQ25_U")) {
					this.CheckOffender(22);

					// victim
				} else if (name.equals("NEQ28S")) {
					this.CheckVictim(7);

				} else if (name.equals("EQ28_S")) {
					this.CheckVictim(58);

				} else if (name.equals("NEQ28I_P")) {
					this.CheckVictim(53);

				} else if (name.equals("NEQ34_F")) {
					this.CheckVictim(11);

				} else if (name.equals("NEQ37_0")) {
					this.CheckVictim(51);

				} else if (name.equals("NEQ28L")) {
					this.CheckVictim(66);

				} else if (name
						.equals("NEQ54_03_05_24_28_37")) {
					String[] invalid54 = { "03", "05", "24", "28", "37" };
					// Every NEQ54 rule uses check ID 33 with the two-argument LoopThroughProperty;
					// they differ only in the list of forbidden field 54 codes.
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_29_30_31_32_33_34_35")) {
					String[] invalid54 = { "29", "30", "31", "32", "33",
							"34", "35" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_01_03_04_05_12_15_18_24_28_29_31_32_33_34_35_37_39")) {
					String[] invalid54 = { "01", "03", "04", "05", "12",
							"15", "18", "24", "28", "29", "31", "32", "33",
							"34", "35", "37", "39" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_03_05_24_28_29_30_31_32_33_34_35_37")) {
					String[] invalid54 = { "03", "05", "24", "28", "29",
							"30", "31", "32", "33", "34", "35", "37" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_01_03_05_12_15_18_24_28_29_30_31_32_33_34_35_37_39")) {
					String[] invalid54 = { "01", "03", "05", "12", "15",
							"18", "24", "28", "29", "30", "31", "32", "33",
							"34", "35", "37", "39" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("NEQ54_01_03_04_05_12_15_18_24_28_29_30_31_32_33_34_35_37_39_66_78")) {
					String[] invalid54 = { "01", "03", "04", "05", "12",
							"15", "18", "24", "28", "29", "30", "31", "32",
							"33", "34", "35", "37", "39", "66", "78" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_11")) {
					String[] invalid54 = { "11" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_10")) {
					String[] invalid54 = { "10" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_66")) {
					String[] invalid54 = { "66" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name.equals("NEQ54_66_78")) {
					String[] invalid54 = { "66", "78" };
					this.LoopThroughProperty(33, invalid54);

				} else if (name
						.equals("Exist_54=03_03_05_24_28or37")) {
					// This name and the one in the next branch both call Exit54Vehicle, so they
					// behave the same.
					this.Exit54Vehicle();

				} else if (name.equals("Exist_54=03_05_24_28or37")) {
					this.Exit54Vehicle();

				} else if (name.equals("Toggle22")) {
					this.Toggle22();

				} else if (name.equals("Toggle22w37_38")) {
					this.Toggle22w37_38();

				} else if (name.equals("VicOffOppositeSex")) {
					this.CheckVictim(29);

				} else if (name.equals("29lt18")) {
					this.CheckVictim(27);

				} else if (name.equals("29Pgt17lt71")) {
					this.CheckVictim(67);

				} else if (name.equals("41t17")) {
					// Arrestee rules go through CheckArrestee with a check ID only.
					this.CheckArrestee(48);

				} else if (name.equals("EQ41gt7")) {

					// The literal 70 equals the EQ41gt7 constant.
					this.CheckArrestee(70);

				} else if (name.equals("CheckOffenderAges")) {
					this.CheckOffenderAges();

				} else if (name.equals("REQ25A")) {
					this.CheckOffender(68);

				}
				else if (name.equals("EQ19_11_11A_12_12A_13_13A_14_14A_15_15A")) {
					String[] values = { "11", "11A", "12", "12A", "13",
							"13A", "14", "14A", "15", "15A" };
					// The only rule that loops over offenses; it passes the class constant 71 and
					// null as the third argument.
					this.LoopThroughOffenses(
							ExtraRules.EQ19_11_11A_12_12A_13_13A_14_14A_15_15A, values, null);
				}

				else {
					// An unknown name does not throw: it is traced with the LAWDBG prefix and
					// raised through MC.Alert, and no check runs.
					MC.TraceError("LAWDBG Unknown Extra Rule name: " + name);
					MC.Alert("Unknown Extra Rule name: " + name);
				}

			}// end RunExtraRule
		} // end ExtraRules
	}

}
