/*
 * Checks an incident report against state crime-reporting field rules, and `AgencyState` picks the
 * Michigan codes and field IDs or the other set. `Tools` holds the lookup helpers.
 * `FieldRules.ExtraRules` keeps one offense's report, involvement vectors and situation in fields,
 * loops over offenses, properties and involvements, and sends each failure to a
 * `MICRValidatorResult` as an invalid field or a missing record. `ValidValues` is a list sink that
 * keeps only code values. `ValImp` holds report-level checks for duplicates, forbidden values,
 * exclusive loss types, society victims and missing offender or victim records.
 */
package com.garvilia.talon.tims.micr;
import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.SCListI;
import com.garvilia.util.STRUTIL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MICRValidator
{
		private MCONTROL MC;
		private Tools Tools;
		/**
		 * Compared case-insensitively with "MI" (and "WI" for arrestee duplicates); any other
		 * value takes the non-Michigan branches.
		 */
		public String AgencyState = "";

/********************************************************************************
     Tools:
 ********************************************************************************/

		public class Tools
		{
				/**
				 * Linear scan using `val.equals`, so `val` must be non-null while null list
				 * entries are harmless; returns the first matching index or -1, e.g. "12" in
				 * {"11","12"} gives 1.
				 */
				public int 		IndexInArray( String val, String list[] )
				{
						for ( int i=0; i<list.length; i++ )
								if (val.equals(list[i])) return(i);
						return(-1);
				}

				/**
				 * `fldNum` indexes the chosen array directly, so it must lie within that array's
				 * bounds for either state.
				 */
				public String 	GetFieldID( int fldNum )
				{
						if (AgencyState.equalsIgnoreCase("MI")) return(MICRValidatorFieldInfo.MICRFieldIDs[fldNum]);
						else return(NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum]);
				}

				/**
				 * Returns "" rather than null when the report has no such offense, so callers can
				 * compare the result with `equals` directly.
				 */
				public String GetOffenseMICRCode( int offenseID, IncidentReport Report )
				{
						Offense offense;

						offense = Report.GetOffense(offenseID);
						if ( offense == null ) return("");
						else return(offense.MICRCode);
				}


		}


		public class FieldRules
		{
		    /********************************************************************************
		         ExtraRules:
		     ********************************************************************************/
				public class ExtraRules
				{
						/**
						 * These fields are read by every check below, so `Report`, `Offense`,
						 * `Result` and the three involvement vectors must be set before any check
						 * runs.
						 */
						private IncidentReport Report;
						private Offense Offense;
						private MICRValidatorResult Result;
						private Vector Offenders;
						private Vector Victims;
						private Vector Arrestees;
						private String MICROffenseCode;
						private IncidentSituation IncSituation;
						/**
						 * Starts as "", but the offense loop still guards against null before
						 * passing it on.
						 */
						private String IncSituationDesc = "";
						int CurrentSequenceNumber;		// offender sequence number used to toggle fields 37 and 38
						/**
						 * Shared between the two `VicOffOppositeSex` overloads: the one-argument
						 * form clears it, and the two-argument form may set it.
						 */
						private boolean HaveOppositeSexOffender;

						/**
						 * `LoopThroughProperty` switches on `IF54_Check57`, `CheckFor3DrugTypes`
						 * and `IF53_Check58`, and `LEOKA()` passes `LEOKA` as its sub-code.
						 */
						static final int LEOKA = 4;					/* LEOKA fields are required for police and law enforcement victims */
						static final int x29lt18 = 27;				/* MICR field 29 must be lt 17 */
						static final int VicOffOppositeSex = 29;	/* Victim and at least one offender must be opposite sex */
						static final int IF54_Check57	= 35;			/* check field 57 depending on field 54 */
						static final int CheckFor3DrugTypes = 42;	/* drug type check */
						static final int REQ23_24_25 = 47;			/* race and sex fields are required */
						static final int	x41t17 = 48;				/* MICR field 41 must be lt 18 */
						static final int IF53_Check58 = 62;			/* check field 58 depending on field 53 */
						static final int x29Pgt17lt71 = 67;			/* MICR field 29 must be > 17 and < 71 and TYPE = P */
						static final int REQ25A = 68;				/* ethnicity field is required */
						static final int	EQ41gt7 = 70;			/* MICR field 41 must be >= 7 */

				/**
				 * Only sub-code 71 does anything: each offense of the report and current situation
				 * whose weapon type is not in `Values` gets a field 19 error.
				 */
				private void  LoopThroughOffenses(
						int subCode,
						String Values[],
						int FlagNums[])
				{
						List offenses;
						Offense off;

						offenses = MICRValidator.this.GetMICROffenses( Report, IncSituation );
						for ( Iterator iterator = offenses.iterator(); iterator.hasNext(); )
						{
								off = (Offense)iterator.next();
								switch ( subCode )
								{
										case 71:
												// E.g. `Values` {"11","12"} and `WeaponType` "13":
												// `IndexInArray` returns -1, so the error is
												// recorded.
												if ( MICRValidator.this.Tools.IndexInArray(off.WeaponType, Values) < 0 )
														Result.InvalidField(19, "Weapon Type must be 11,11A,12,12A,13,13A,14,14A,15,15A",
																off, null, off.MICRCode, IncSituationDesc==null ? "" : IncSituationDesc);
												break;
										default:
												break;
								}
						}
				}

				private void  LoopThroughProperty(
						int subCode,
						String Values[],
						int FlagNums[],
						char FlagState,
						int FlagSubCode,
						String Values2[])
				{
						List props;
						Property prop;
						String DrugType;
						String LossType;

						// A situation ID of -1 is passed when no incident situation is current.
						props = MICRValidator.this.GetMICRProperties( Report, false, (IncSituation==null ? -1 : IncSituation.SituationID));
						for ( Iterator iterator = props.iterator(); iterator.hasNext(); )
						{
								prop = (Property)iterator.next();
								MC.Trace("LoopThroughProperty()   " + prop + " Loss Type: " + prop.PropertyLossType);
								// Properties not tied to an offense are skipped.
								if (!STRUTIL.IsStringSet(prop.OffenseID, true))
									continue;
								else {
									// `parseInt` throws `NumberFormatException` on a non-numeric
									// offense ID; the comparison keeps only properties of the
									// offense being validated.
									int iPropOff = Integer.parseInt(prop.OffenseID);
									if (iPropOff!=this.Offense.OffenseID) 
										continue;
								}

								// unknown drug type and "none" loss type codes differ by state
								if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI")) {
									DrugType = "99";
									LossType = "0";
								}
								else {
									DrugType = "U";
									LossType = "1";
								}

								// An unmatched sub-code is only traced as an error and adds
								// nothing to `Result`.
								switch ( subCode )
								{
										case 8:
												Check53( prop.PropertyLossType, prop, Values );
												break;
										case 9:
												IfPropFieldAltFieldsRule( prop.PropertyLossType, prop, Values, FlagNums, FlagState, FlagSubCode );
												break;
										case 25:
												IF53or54_Check55(prop.PropertyClass, prop, Values, Values2);
												break;
										case 32:
												AltPropertyFieldsRule( prop, FlagNums, FlagState );
												break;
										case 33:
												Check54_Invalid(prop, Values);
												break;
										case 34:
												Exists54Vehicle( prop );
												break;
										case IF54_Check57:
												IF54_Check57(prop.PropertyClass, prop);
												break;
										case 36:
												IF53or54_Check55(prop.PropertyLossType, prop, Values, Values2);
												break;
										case 38:
												// E.g. outside Michigan a property with drug type
												// "U" skips this rule, as does one with loss type
												// "1".
												if (!prop.SuspectedDrugType.equals(DrugType) && !prop.PropertyLossType.equals(LossType))
													IfPropFieldAltFieldsRule( prop.PropertyClass, prop, Values, FlagNums, FlagState, FlagSubCode );
												break;
										case 39:
												IfPropfieldNeqAltFieldsRule( prop.PropertyClass, "10", prop, FlagNums, FlagState);
												break;
										case 40:
												// Only class "10" properties with a known drug type
												// and a loss type other than none are checked.
												if (prop.PropertyClass.equals("10") && !prop.SuspectedDrugType.equals(DrugType)
														&& !prop.PropertyLossType.equals(LossType))
													IfPropfieldNeqAltFieldsRule( prop.SuspectedDrugType, "77", prop, FlagNums, FlagState);
												break;
										case 41:
												IfPropFieldAltFieldsRule( prop.SuspectedDrugType, prop, Values, FlagNums, FlagState, FlagSubCode );
												break;
										case CheckFor3DrugTypes:
												CheckFor3DrugTypes( prop );
												break;
										case 59:
												Check58_59_60( prop, FlagNums );
												break;
										case 61:
												IF54_Check55_Invalid( prop.PropertyClass, prop, Values, Values2);
												break;
										case IF53_Check58:
												IF53_Check58(prop.PropertyLossType, prop, Values, Values2);
												break;
										case 63:
											CheckRecoveredValue( prop );
											break;
										default:
												MC.TraceError("LAWDBG Unknown LoopThroughProperty subCode " + subCode);
								}
						}
				}


				// LEOKA-related code  START -------------------------------------

				/**
				 *  Validates the LEOKA fields of every victim.
				 */
				private void  LEOKA()
				{
						LoopThrough( Victims, LEOKA );
				}

				/**
				 *  Police and law enforcement victims must have an LEOKA activity type and assignment type.
				 *  Only incidents from 2008 on are checked.
				 */
				private void  LEOKA( Involvement inv )
				{
						VictimDetail detail;
						Person victimPerson;
						DATE datIncidentDate;

						detail = inv.GetVictimDetail();
						victimPerson = inv.GetPerson();

						if ( detail == null )
								MC.Trace("LEOKA: VictimDetail is null");
						else 
						{
							// only validate incidents from 2008 on
							if (STRUTIL.IsStringSet(Report.GetIncident().FromDate))
							   	datIncidentDate = new DATE( Report.GetIncident().FromDate);
							else datIncidentDate = new DATE(Report.GetIncident().ReportDate);
							if ( datIncidentDate.GetYear()<2008 ) {
								MC.Trace("LEOKA: date too old " + datIncidentDate.toString());
								return;
							}

							// Victims of other types, or with no type, get no LEOKA check.
							if ((detail.Type!=null) && (detail.Type.equals("P") || detail.Type.equals("L"))) {
									FieldRules.this.ValidateField(62, detail.LEOKAActivityType, detail, inv, MICROffenseCode, 'R',	
											null, Result, false, null);
									FieldRules.this.ValidateField(63, detail.LEOKAAssignmentType, detail, inv, MICROffenseCode, 'R',	
											null, Result, false, null);
							}
						}
				}
			    // LEOKA-related code  END -------------------------------------

				
				private void OffenderRequired(Offense offense)
				{
					// Offenders are always marked required, but a missing-offender entry is added
					// only when there are no offenders and no arrestees, so an arrestee alone
					// satisfies the rule.
					MC.Trace("OffenderRequired and there are " + Offenders.size() + " offenders.");
					Result.SetOffenderRequired(true);

					if ((Offenders.size()==0) && (Arrestees.size()==0)) {
						Result.SetOffenseMustBeAdded(true);
						Result.MissingOffenderRecord("Offender must be given", offense, IncSituationDesc);
					}
				}

				private void Only1Offense()
				{
					List vOffs;
					List incSits = Report.GetIncidentSituations();
					
					// With situations present, a null current situation selects the offenses of
					// situation 0; without situations, all offenses are counted, and more than one
					// gives a field 14 error.
					if (IncSituation==null && incSits != null && incSits.size()>0)
						vOffs = Report.GetOffensesByIncidentSituations(0);
					else if (IncSituation!=null && incSits != null && incSits.size()>0)
						vOffs = Report.GetOffensesByIncidentSituations(IncSituation.SituationID);
					else
						vOffs = Report.GetOffenses();

					if (vOffs!=null && vOffs.size()>1)
						Result.InvalidField(14, "Only 1 Offense code allowed", null,
								null, MICROffenseCode,  IncSituationDesc);
				}

				private void REQ23_24_25(Person person)
				{
					// Race is field 24 and sex field 25, both set to required.
					AltFieldRule(24, person.Race, person, null, MICROffenseCode, 'R');
					AltFieldRule(25, person.Sex, person, null, MICROffenseCode, 'R');
				}

				private void REQ25A(Person person)
				{
					AltFieldRule(66, person.Ethnicity, person, null, MICROffenseCode, 'R');
				}

				private void  Toggle22()
				{
						LoopThrough(Offenders, 1);
				}

				/**
				 *  Race and sex are required unless the offender sequence number is 0.
				 */
				private int Toggle22( Involvement invOffender )
				{
						int seqNum = -1;
						OffenderDetail detail;
						Person person;
						char newFieldRule = 'R';

						detail = invOffender.GetOffenderDetail();
						person = invOffender.GetPerson();

						if ( detail == null )
								MC.Trace("Toggle22: OffenderDetail is null");
						else
						{
							seqNum = CONVERT.StrToInt(detail.OffenderSeqNumber, -1);
							if (seqNum==0) newFieldRule= 'N';
							AltFieldRule(24, person.Race, person, null, MICROffenseCode, newFieldRule);
							AltFieldRule(25, person.Sex, person, null, MICROffenseCode, newFieldRule);
						}
						
						return(seqNum);
				}

				private void  Toggle22w37_38()
				{
						LoopThrough(Offenders, 2);
				}
		
				private void  Toggle22w37_38( Involvement invOffender )
				{
						// The sequence number must be stored before the victims are looped,
						// because the victim check reads `CurrentSequenceNumber`.
						CurrentSequenceNumber = Toggle22(invOffender);
						LoopThrough(Victims, 3);
				}

				/**
				 *  Fields 37 and 38 depend on the current offender sequence number.
				 */
				private void  Toggle22w37_38_Victim( Involvement invVictim )
				{
						VictimDetail detail;
						Person person;

						detail = invVictim.GetVictimDetail();
						person = invVictim.GetPerson();

						if ( detail == null )
								MC.Trace("Toggle22w37_28: VictimDetail is null");
						else
						{
								// Only types I, P and L are checked; any other victim type returns
								// without a check.
								if ( !"I".equals(detail.Type) && !"P".equals(detail.Type) && !"L".equals(detail.Type) )
										return;
								// With sequence 0, a positive offender link in field 37 is an
								// error and field 38 is not required. Otherwise field 37 must be
								// positive and field 38 is required, e.g. sequence 2 with a link
								// of 0 gives a field 37 error.
								if ( CurrentSequenceNumber == 0 )
								{
										if ( detail.OffenderRelatedID1 > 0 ) 
											Result.InvalidField( 37, "Must be 0", detail, invVictim,
													MICROffenseCode,  IncSituationDesc);
										AltFieldRule(38, detail.OffenderRelationship1, detail, invVictim, MICROffenseCode, 'N');
								}
								else
								{
									if ( detail.OffenderRelatedID1 <= 0 )
										Result.InvalidField( 37, "Field required and not given.", detail, invVictim, 
												MICROffenseCode,  IncSituationDesc);
									AltFieldRule(38, detail.OffenderRelationship1, detail, invVictim, MICROffenseCode, 'R');
								}
						}
				}


				/**
				 *  Victim and at least one offender or arrestee must be opposite sex
				 */
				private void  VicOffOppositeSex( Person victim )
				{
						String offenderMustBe = null;

						// Victims whose sex is neither F nor M skip the check entirely.
						if ( victim.Sex.equals("F") ) offenderMustBe = "M";
						else if ( victim.Sex.equals("M") ) offenderMustBe = "F";

						if ( offenderMustBe != null )
						{
								// The flag must be cleared before the offender and arrestee checks
								// run, or a match from an earlier victim would carry over.
								HaveOppositeSexOffender = false;
								CheckOffender( VicOffOppositeSex, offenderMustBe );
								CheckArrestee( VicOffOppositeSex, offenderMustBe );
								if ( !HaveOppositeSexOffender )
										Result.InvalidField(31, "Victim and at least one offender must be opposite sex",
												victim, null, MICROffenseCode,  IncSituationDesc);
						}
				}

				private void VicOffOppositeSex( Person offender, String offenderMustBe )
				{
						// Only ever sets the flag, so a single matching offender or arrestee is
						// enough.
						if ( offender.Sex.equals(offenderMustBe) )
								HaveOppositeSexOffender = true;
				}

				/**
				 *   Victim age (field 29) must be less than 17
				 */
				private void x29lt18( Person victim )
				{
						// Age is taken at the report date; 17 fails and 16 passes.
						int age = victim.GetAge(Report.GetIncident().ReportDate, MC);
						if (age>=17) Result.InvalidField(29, "Age must be less than 17",
								victim, null, MICROffenseCode,  IncSituationDesc);
				}

				/**
				 *   If VicType is 'P', then Victim Age is between 18-70
				 */
				private void x29Pgt17lt71( VictimDetail detail, Person victim )
				{
						int age;
						MC.Trace("x29Pgt17lt71. Type:"+detail.Type+" age:"+victim.GetAge(Report.GetIncident().ReportDate, MC));
						// Type is compared case-insensitively, and ages 18 through 70 pass, e.g.
						// 71 fails.
						if (detail.Type.equalsIgnoreCase("P")) {
								age = victim.GetAge(Report.GetIncident().ReportDate, MC);
								if (age<18 || age>70)
										Result.InvalidField(29, "Police victim age must be between 18 and 70",
											victim, null, MICROffenseCode,  IncSituationDesc);
						}
				}

				/**
				 *   Arrestee age (field 41) must be less than 18
				 */
				private void x41t17(Person arrestee, ArrestDetail arrestDetail, Involvement inv)
				{
						// Age is taken at the arrest date; 18 fails and 17 passes.
						int age = arrestee.GetAge(arrestDetail.ArrestDate, MC);

						if (age>17) Result.InvalidField(41,
								"Age must be less than 18",
								arrestee, inv , MICROffenseCode,  IncSituationDesc);
				}

				/**
				 *   Arrestee age (field 41) must be at least 7
				 */
				private void EQ41gt7(Person arrestee, ArrestDetail arrestDetail, Involvement inv)
				{
						// Age is taken at the arrest date; 6 fails and 7 passes.
						int age = arrestee.GetAge(arrestDetail.ArrestDate, MC);
						if (age<7) Result.InvalidField(41, "Age must be >= 7",
								arrestee, inv , MICROffenseCode,  IncSituationDesc);
				}

		
			}
			
			// END ExtraRules class


		    /********************************************************************************
		         ValidValues:
		     ********************************************************************************/
		    public class ValidValues implements SCListI
		    {
		    	Vector Values = new Vector();

		    	public int Add(String item) {
		    		return( Add(item, item) );
		    	}
				public int Add(String display, String data) {
		    		Values.addElement(data);
		    		return(Values.size()-1);
				}
				public int Add(String display, String data, String activeFlag) {
		    		return( Add(display, data) );
				}
		    	public int AddDefaultItem(String display, String data) {
		    		return( Add(display, data) );
		    	}
				public int AddInvalidItem(String item) {
					return(0);
				}
				public String GetControlID() {
					return(null);
				}
				public String GetDefault() {
					return(null);
				}
				public String GetInitialValue() {
					return(null);
				}
				public String GetValue() {
					return(null);
				}
				public boolean isEnabled() {
					return(false);
				}
				public boolean IsValid() {
					return(false);
				}
				public void SetCacheListItems(boolean yesNo) {
				}
				public void SetValue(String val) {
				}
		    }
		}


			public class LISTITEM
			{
				public String DspValue = "";
				public String CodeValue = "";
				public String ActiveFlag = "";						
				public String GroupValue ="";
				public int Sequence=0;
			}


		    /********************************************************************************
		         ValImp:
		     ********************************************************************************/
		    public class ValImp
		    {
				private IncidentReport Report;
				private MICRValidatorResult Result;
				private Map InvolvementGroupCodes;
				private IncidentSituation CurrentIncidentSituation;
				private String CurrentIncidentSituationDesc;

				/**
				 * Each non-blank value is searched for among the later entries; a match is
				 * reported, and that later copy is removed so it is not reported again. E.g.
				 * "A","A","A": i=0 finds index 1, reports and removes it, leaving ["A","A"]; i=1
				 * then finds nothing, so there is one error. The loop re-reads `vec.size()` each
				 * pass because removals shrink the vector.
				 */
				private void CheckForDup( int MICRFieldNum, BaseDataObject record, MICRValidatorResult result,
						String MICROffenseCode, String val1, String val2, String val3, Involvement inv )
				{
						MC.TraceCall("CheckForDup(" + MICRFieldNum + ", " + val1 + ", " + val2 + ", " + val3 + ")");
						Vector vec = null;
						int foundIndex;
						String val;

				// initialize vector and add values to vector object---------
						vec = new Vector(3);
						vec.addElement(val1);
						vec.addElement(val2);
						vec.addElement(val3);

				// main processing
						for ( int i=0; i<vec.size(); i++ )
			 			{
			 				val = (String)vec.elementAt(i);

							// blank values are skipped
							if (STRUTIL.IsStringSet(val)) {
								foundIndex = (vec.indexOf(val, i+1));
					 			if ( foundIndex>=0 )
					 			{
					 					result.InvalidField(MICRFieldNum, val+" used more than once"
					 						, record, inv, MICROffenseCode, CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
					 					vec.removeElementAt(foundIndex);
					 			}
							}
			 			}
				}
				
				
				private void CheckForDupInvolvements( Involvement inv, Vector vInvolvements, String Role ) {
					// Make the check for one Involvement per Offense
					Person p;
					Involvement involvement;
					Person person;
					
					// Arrestee duplicates are not checked when the agency state is WI.
					if (Role.equalsIgnoreCase("Arrestee") && AgencyState.equalsIgnoreCase("WI")) return;

					p = inv.GetPerson();
					for (int i=0;i<vInvolvements.size();i++) {
						involvement = (Involvement)vInvolvements.get(i);
						person = involvement.GetPerson();
						
						// A duplicate is the same `NameID` with the same offense MICR code; every
						// match in the vector adds its own field 0 error.
						if (p.NameID==person.NameID && inv.GetOffense().MICRCode.equals(involvement.GetOffense().MICRCode)) {
							Result.InvalidField(0, "Only one " + Role + " involvement for "+p.LastName +
									", " + p.FirstName + " for each offense.", null,
									inv, inv.GetOffense().MICRCode, CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
						}
					}
				}

				private void CheckIfInvalid( int MICRFieldNum, String fieldValue, BaseDataObject record, 
					Involvement involvement, String invalidValue, String MICROffenseCode )
				{
					// A null value is never reported; otherwise only an exact match with
					// `invalidValue` is.
					if ( fieldValue != null && fieldValue.equals(invalidValue))
						Result.InvalidField(MICRFieldNum, "Cannot be "+invalidValue, record,
								involvement, MICROffenseCode, CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
				}
				
				private void CheckInvalidNoneUnknownProperty( Property prop, List properties )
				{
					String valNone =  "";
					String valUnknown =  "";
					Property propToCompare;
					boolean bNoneReported = false, bUnknownReported = false;
					
			    	// The "none" and "unknown" loss codes differ by state: Michigan uses "0" and
			    	// "9", other states "1" and "8".
			    	if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI")) {
			    		valNone = "0";
			    		valUnknown = "9";
			    	}
			    	else {
			    		valNone = "1";
			    		valUnknown = "8";
			    	}

					for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
						propToCompare = (Property) iterator.next();
						// Only other properties whose offense has the same MICR code are compared.
						// E.g. outside Michigan, a "1" property next to a "7" property gives one
						// field 53 error; the flags keep each message to one per call.
						if (!prop.equals(propToCompare) && 
							(GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,-1)).equals(
									GetOffenseMICRCode(STRUTIL.StrToInt(propToCompare.OffenseID,-1))))) {
							if (prop.PropertyLossType.equals(valNone)) {
								if (!propToCompare.PropertyLossType.equals(valNone)&&!bNoneReported) {
									Result.InvalidField(53, "Loss Type 'None' must be the only property loss type for this offense", 
											prop, 
											null, 
											GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,-1)), 
											CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
									bNoneReported=true;
								}
							}
							if (prop.PropertyLossType.equals(valUnknown)) {
								if (!propToCompare.PropertyLossType.equals(valUnknown)&&!bUnknownReported) {
									Result.InvalidField(53, "Loss Type 'Unknown' must be the only property loss type for this offense", 
											prop, 
											null, 
											GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,-1)), 
											CurrentIncidentSituationDesc==null ? "" : CurrentIncidentSituationDesc);
									bUnknownReported=true;
								}
							}
						}
					}
				}				
				
				private void CheckNeedsVictimSociety( Vector Victims, Offense offense )
				{
					Involvement inv;
					boolean bAddVicSoc = true;
					String vicType = "";

					// Returns when there are no victims or the offense code does not need society
					// as a victim.
					if ( Victims.size()<1  || 
							!MICRValidator.this.NeedSocietyAsVictim(offense.MICRCode) )
						return;
					
					for ( int i=0; i< Victims.size(); i++ ) {
			    		inv = (Involvement) Victims.get(i);
						// A victim with no detail counts as type "", so it never satisfies the
						// search for a society victim.
						if (inv.GetVictimDetail()!=null)
							vicType = inv.GetVictimDetail().Type;
						else vicType = "";
						if (offense.MICRCode.equals(inv.GetOffense().MICRCode) && vicType.equals("S")) {
							bAddVicSoc = false;
							break;
						}
			    	}
				
					// Society is inserted only when no victim of type "S" shares this offense's
					// MICR code.
					if (bAddVicSoc) Result.InsertSocietyAsVictim(offense);
				
				}
				

				private void CheckForMissingRecords(FieldRules FieldRules,
						Offense offense, Vector Offenders, Vector Victims, Vector Arrestees)
				{
					// The description is the situation's own; it becomes "Main Incident" when the
					// offense has no situation but the report has some, and stays "" when the
					// report has none.
					IncidentSituation sit = Report.GetIncidentSituations(offense.SituationID);
					boolean bHasSituations = (!Report.GetIncidentSituations().isEmpty());
					String desc = "";
					
					if ( sit!=null ) desc = sit.Description;
					else if( bHasSituations ) desc = "Main Incident";
					
					// With no offenders and no arrestees, a set clearance code or date demands an
					// offender unless field 22's rule is 'N'. Michigan always reports this; other
					// states report only when the code is set and is not "N", e.g. a date with no
					// code gives no error.
					if ((Offenders.size()==0) && (Arrestees.size()==0))
						if ((STRUTIL.IsStringSet(Report.GetIncident().ExceptionalClearanceCode) || 
								STRUTIL.IsStringSet(Report.GetIncident().ExceptionalClearanceDate)) && 
								FieldRules.GetFieldRule(22)!='N') {
							if (!AgencyState.equalsIgnoreCase("MI")) { 
								if (STRUTIL.IsStringSet(Report.GetIncident().ExceptionalClearanceCode) &&
												!Report.GetIncident().ExceptionalClearanceCode.equalsIgnoreCase("N")) {
									Result.SetOffenderRequired(true);
									Result.MissingOffenderRecord("Offender must be given for exceptional clearance", offense, desc);
								}
							}
							else {
								Result.SetOffenderRequired(true);
								Result.MissingOffenderRecord("Offender must be given for exceptional clearance", offense, desc);
							}
						}


					// An offense with no victims gets society inserted when its code needs one;
					// otherwise a missing-victim entry is recorded only when field 26 is required.
					if (Victims.size()==0)
					{
						if (NeedSocietyAsVictim(offense.MICRCode)) {
							Result.SetVictimRequired(true);
							Result.InsertSocietyAsVictim(offense);
						}
						else if (FieldRules.GetFieldRule(26)=='R') {
							Result.SetVictimRequired(true);
							Result.MissingVictimRecord("Victim must be given", offense, desc);
						}
					}


				}



			}

}
