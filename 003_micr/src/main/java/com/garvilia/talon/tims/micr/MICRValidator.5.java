/*
 * Checks an incident report against field rules and cross-record rules, and records each failure
 * on a MICRValidatorResult. ExtraRules holds the state of one check: the report, the offense, the
 * result, the offender, victim and arrestee lists, and the situation description. Its rule methods
 * read fields of Property, Person, VictimDetail, OffenderDetail and ArrestDetail records and
 * report through Result.InvalidField or Result.MissingRecord. Checks on one involvement switch on
 * a numeric subCode to pick the rule. Several rules change their allowed values by AgencyState,
 * which the Tools helpers also use to choose between two field-ID tables.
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
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MICRValidator 
{
	/**
	 * Shared by every nested rule; in these classes it only receives trace and error messages for
	 * unexpected cases.
	 */
	private MCONTROL MC;
	/**
	 * When true, CheckIfValid returns the AddMissing replacement for an invalid value; when false
	 * the replacement is dropped and nothing is reported. Defaults to false.
	 */
	private boolean RunningOnServer = false;
	/**
	 * The field has the same name as the inner class Tools, and in an expression the variable
	 * takes precedence, so every Tools.GetFieldID call below goes through this instance; it must
	 * be assigned before any rule runs.
	 */
	private Tools Tools;
	/**
	 * State code compared case-insensitively with "MI" in most checks but exactly with "WI"; an
	 * empty value takes the non-"MI" branch in each of them.
	 */
	public String AgencyState = "";
	
	//Make any Tools that might be needed down there:
	public class Tools
	{
		/**
		 * Linear search that returns the first index whose element equals Data, or -1 when none
		 * does or Arr is empty; Data must not be null because equals is called on it. Example: "B"
		 * in {"A","B","B"} gives 1.
		 */
		public int IndexInArray(String Data,String Arr[])
		{
			int num = -1;
			for(int i = 0; i < Arr.length; i++)
			{
				if(Data.equals(Arr[i]))
				{
					num = i;
					break;
				}
			}
			return num;
		}
		
		/**
		 * "MI" in any case reads MICRValidatorFieldInfo, and any other value, including empty,
		 * reads NIBRSValidatorFieldInfo; MICRFieldNum must be a valid index into the chosen array.
		 */
		public String GetFieldID(int MICRFieldNum)
		{
			if( AgencyState.equalsIgnoreCase("MI") )
			{
				return MICRValidatorFieldInfo.MICRFieldIDs[MICRFieldNum];
			}
			else
			{
				return NIBRSValidatorFieldInfo.MICRFieldIDs[MICRFieldNum];
			}	
		}
		
		/**
		 * Returns an empty string rather than null when the report has no offense with this ID, so
		 * a caller such as CheckRecoveredValue can test the result with IsStringSet.
		 */
		public String GetOffenseMICRCode(int OffenseID,IncidentReport Report)
		{
			Offense Offense = Report.GetOffense(OffenseID);
			
			if ( Offense == null )
			{
				return "";
			}
			else
			{
				return Offense.MICRCode;
			}
		}
	}
	
	/**
	 * CurIncidentSituationDesc is passed to InvalidField only by rule 69 in CheckVictim; every
	 * other rule passes the ExtraRules field IncSituationDesc.
	 */
	public class FieldRules
	{
		public String CurIncidentSituationDesc;
		
		/**
		 * The private fields are the state every rule method reads, and the constants are subCode
		 * values the Check* dispatchers switch on; literal numbers such as 10, 21 or 31 are used
		 * as case labels next to these names.
		 */
		public class ExtraRules
		{
			/**
			 * One subCode can lead to different checks by role: VicOffOppositeSex (29) gets a
			 * circumstance for offenders and arrestees but only the person for victims.
			 */
			static final int EQ28IP 								= 5;
			static final int IF35eq8_Multiple_Offenses				= 14;
			static final int IF35eq30_23lt17 				 		= 17;
			static final int IF35eq20_36neq1_2						= 24;
			static final int x29lt18								= 27;
			static final int VicOffOppositeSex 						= 29;
			static final int IF28eqIorP_REQ							= 30;
			static final int CheckFor3DrugTypes						= 42;
			static final int EQ29_13_14_15							= 43;
			static final int IF28eqIorP_REQ23_24_25 				= 46;
			static final int REQ23_24_25 							= 47;
			static final int x41t17									= 48;
			static final int IF28eqI_REQ							= 56;
			static final int x29Pgt17lt71							= 67;
			static final int REQ25A									= 68;
			static final int EQ41gt7								= 70;
			
			private IncidentReport Report;
			private Offense Offense;
			private MICRValidatorResult Result;
			/**
			 * The offender, victim and arrestee lists are handed to LoopThrough with field numbers
			 * 18, 6 and 49 respectively.
			 */
			private Vector Offenders;
			private Vector Victims;
			private Vector Arrestees;
			/**
			 * Used as the offense code in most reports; Check58_59_60 and CheckRecoveredValue use
			 * the property's own offense code instead.
			 */
			private String MICROffenseCode;
			private IncidentSituation IncSituation;//can be null
			/**
			 * Attached to each reported error; starts empty.
			 */
			private String IncSituationDesc = "";
			private Map InvolvementGroupCodes;//if not empty, only these groups will be searched
			
			private Vector DrugTypes;//distinct suspected drug types collected by CheckFor3DrugTypes
			
			/**
			 * Looks up the field ID in the table for the state, then delegates to the overload
			 * below.
			 */
			private void AltFieldRule(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String offenseCode,char newFieldRule)
			{
				//This allows a rule to be used differently than normal.
				String fieldID = Tools.GetFieldID(MICRFieldNum);
				AltFieldRule(MICRFieldNum,fieldValue,record,involvement,offenseCode,newFieldRule,fieldID);
			}
			/**
			 * Runs ValidateField with newFieldRule in place of the field's normal rule. A trace is
			 * written when the normal rule is not 'C', but validation still goes ahead. The
			 * offenseCode argument only appears in that trace; ValidateField receives
			 * MICROffenseCode.
			 */
			private void AltFieldRule(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String offenseCode,char newFieldRule,String fieldID)
			{
				if(GetFieldRule(MICRFieldNum) != 'C')
				{
					MC.Trace("LAWDBG AltFieldRule called for field that was not conditional.  fld=" + MICRFieldNum + " offense=" + offenseCode);
				}
				ValidateField(MICRFieldNum,fieldValue,record,involvement,MICROffenseCode,newFieldRule,null,Result,false,fieldID);
			}
			
			/**
			 * Applies the same replacement rule to each listed property field, reading each value
			 * with GetField; an empty fldNums does nothing.
			 */
			private void AltPropertyFieldsRule(Property prop,int[] fldNums,char newFieldRule)
			{
				for(int j = 0; j < fldNums.length; j++)
				{
					String value = GetField(fldNums[j],prop);
					AltFieldRule(fldNums[j],value,prop,null,MICROffenseCode,newFieldRule);
				}
			}
			
			/**
			 * CheckIfValid skips a null loss type, so only a set value outside valid is reported.
			 */
			private void Check53(String propertyLossType,Property prop,String valid[])
			{
				CheckIfValid(53,propertyLossType,prop,null,valid);
			}
			
			private void Check54_Invalid(Property prop,String[] classifications) 
			{
				//Reports the property class if it matches any of the given classifications
				int i = 0;
				
				// Each classification is compared separately, so a class that appears twice in a
				// repeated list is reported twice.
				for(i = 0; i < classifications.length; i++) 
				{
					CheckIfInvalid(54,prop.PropertyClass,prop,null,classifications[i]);
				}
			}
			
			private void Check58_59_60(Property prop,int flds[])
			{
				// An OffenseID that does not parse becomes 0; if the report has no offense 0, the
				// code is empty and differs from TestCode.
				String MICRCode = Tools.GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID,0),Report);
				String TestCode = "";
				// The offense code that allows these fields differs by state.
				if( AgencyState.equalsIgnoreCase("MI") )
				{
					TestCode = "35001";
				}
				else
				{
					TestCode = "35A";
				}
		
				// && binds tighter than ||, so this reads: the code differs from TestCode, or it
				// equals TestCode and the loss type is not "6". Only a property under TestCode
				// with loss type "6" skips the check. Example outside "MI": code "35A" with loss
				// type "6" skips, while "35A" with loss type "7" reports each set field.
				if(!MICRCode.equals(TestCode) || MICRCode.equals(TestCode) && !prop.PropertyLossType.equals("6"))
				{
					for(int i = 0; i < flds.length; i++)
					{			
						String value = GetField(flds[i],prop);
						// Each set field is reported separately, so one property can produce
						// several "Must be Blank" errors.
						if(BASUTIL.IsStringSet(value,true))
						{
							Result.InvalidField(flds[i],"Must be Blank",prop,null,MICRCode,IncSituationDesc);
						}
					}		
					return;
				}
			}
			
			private void CheckFor3DrugTypes() 
			{
				//Collects the distinct suspected drug types of the properties and requires at least 3
				DrugTypes = new Vector();
				
				// DrugTypes must exist before this call, because the per-property overload adds to
				// it.
				LoopThroughProperty(42, null);
				
				// Duplicates were collapsed, so three properties with types A, A and B count as 2
				// and the missing record is reported.
				if(DrugTypes.size() < 3) 
				{
					Result.MissingRecord(Property.class.getName(), "must enter 3 Drug Types",MICROffenseCode,IncSituationDesc);
				}
				
				// Reset after the pass, so the per-property overload can only run while this
				// method has a list in place.
				DrugTypes = null;
			}
			
			private void CheckFor3DrugTypes(Property prop) 
			{
				//Records each distinct suspected drug type
				if(!DrugTypes.contains(prop.SuspectedDrugType)) 
				{
					DrugTypes.addElement(prop.SuspectedDrugType);
				}
			}
			
			/**
			 * Exact, case-sensitive comparison; a null value is never reported.
			 */
			private void CheckIfInvalid(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String invalidValue)
			{
				if(fieldValue != null && fieldValue.equals(invalidValue))
				{
					Result.InvalidField(MICRFieldNum,"Cannot be " + invalidValue,record,involvement,MICROffenseCode,IncSituationDesc);
				}
			}
			
			private void CheckIfValid(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String valid[])
			{			
				CheckIfValid(MICRFieldNum,fieldValue,record,involvement,valid,null);
			}
			//If "AddMissing" is not null, an invalid value is not reported; instead AddMissing is returned when running on the server
			private String CheckIfValid(int MICRFieldNum,String fieldValue,BaseDataObject record,Involvement involvement,String valid[],String AddMissing)
			{
				String whatValueToUse = null;//replacement value, only set for an invalid value when AddMissing is used
				
				// A null value is accepted without checking and yields null.
				if(fieldValue == null)
				{
					return whatValueToUse;
				}
				
				boolean foundMatch = false;
				// Case-sensitive exact match; an empty valid array matches nothing.
				for(int i = 0; i < valid.length; i++)
				{
					if(fieldValue.equals(valid[i]))
					{
						foundMatch = true;
						break;
					}
				}			
				if(!foundMatch)
				{
					// With AddMissing set, a mismatch never produces an error: the replacement is
					// returned on the server, and null is returned otherwise.
					if(AddMissing != null)
					{
						if(RunningOnServer)
						{
							whatValueToUse = AddMissing;
						}
					}
					else
					{
						String validStr = BASUTIL.ArrayToCommaList(valid);					
						String plural = "";
						// The message agrees with the count: {"F"} gives "Allowed value: "
						// followed by F, and two or more values give "Allowed values: ".
						if(valid.length > 1)
						{
							plural = "s";
						}					
						Result.InvalidField(MICRFieldNum,"Allowed value" + plural + ": " + validStr,record,involvement,MICROffenseCode,IncSituationDesc);
					}
				}
				
				return whatValueToUse;
			}
			
			/**
			 * Uses the three-argument LoopThrough, unlike the overload with a circumstance further
			 * down.
			 */
			private void CheckArrestee(int subCode)
			{
				LoopThrough(Arrestees,49,subCode);
			}
			
			/**
			 * If an arrestee has no ArrestDetail, the fact is only traced and no error is recorded
			 * on the result.
			 */
			private void CheckArrestee(Involvement inv,int subCode,String circumstance)
			{
				ArrestDetail detail = inv.GetArrestDetail();
				Person arrestee = inv.GetPerson();
				
				if(detail == null)
				{
					MC.Trace("CheckArrestee: ArrestDetail is null");
				}
				else
				{
					switch(subCode)  
					{
						case ExtraRules.VicOffOppositeSex:
						{
							VicOffOppositeSex(arrestee, circumstance);
							break;
						}
						case ExtraRules.x41t17:
						{
							x41t17(arrestee,detail,inv);
							break;
						}
						case ExtraRules.EQ41gt7:
						{
							EQ41gt7(arrestee,detail,inv);
							break;
						}
						// An unknown subCode is logged as an error and is not reported on the
						// result.
						default: MC.TraceError("LAWDBG Unknown CheckArrestee subCode " + subCode);
					}
				}
			}
			
			private void CheckArrestee(int subCode, String circumstance)
			{
				LoopThrough(Arrestees,49,subCode,circumstance,null);
			}
			
			private void CheckOffender(int subCode)
			{
				CheckOffender(subCode,null);
			}
			/**
			 * Every offender rule goes through LoopThrough with the offender list and field number
			 * 18.
			 */
			private void CheckOffender(int subCode,String circumstance)
			{
				LoopThrough(Offenders,18,subCode,circumstance,null);
			}
			
		
			/**
			 * Like CheckArrestee, a missing OffenderDetail is only traced. Cases 21, 22 and 50
			 * reject race "U", sex "U" and an age of "0".
			 */
			private void CheckOffender(Involvement inv,int subCode,String circumstance)
			{
				OffenderDetail detail = inv.GetOffenderDetail();
				Person person = inv.GetPerson();
				
				if(detail == null)
				{
					MC.Trace("CheckOffender: OffenderDetail is null");
				}
				else
				{
					switch(subCode)
					{
						case ExtraRules.IF35eq30_23lt17:
						{
							IF35eq30_23lt17(detail,person);
							break;
						}
						case ExtraRules.VicOffOppositeSex:
						{
							VicOffOppositeSex(person, circumstance);
							break;
						}
						case ExtraRules.REQ23_24_25:
						{
							REQ23_24_25(person);
							break;
						}
						case ExtraRules.REQ25A:
						{
							REQ25A(person); 
							break;
						}
						case 21:
						{
							CheckIfInvalid(24,person.Race,person,null,"U");
							break;
						}
						case 22:
						{
							CheckIfInvalid(25,person.Sex,person,null,"U");
							break;
						}
						case 50:
						{
							// Uses the date of birth when it is set and falls back to the numeric
							// Age as text. With DOB blank and Age 0 the value is "0" and field 23
							// is reported; when DOB is set, Age is ignored.
							String DOB = person.DOB;
							String Age = Integer.toString(person.Age);
							String use = DOB;
							if(!STRUTIL.IsStringSet(DOB))
							{
								use = Age;						
							}
							CheckIfInvalid(23,use,person,null,"0");
							break;
						}
						default: MC.TraceError("LAWDBG Unknown CheckOffender subCode " + subCode);
					}
				}
			}
			
			/**
			 * Requires at least one person in the involvements selected with group codes "A" and
			 * "S" to have a positive age. The search is limited to the current situation when one
			 * is set, and to InvolvementGroupCodes when that map is not empty.
			 */
			private void CheckOffenderAges()
			{
				boolean foundAnAge = false;
				List<Involvement> list = null;
				
				if(IncSituation != null)
				{
					if(InvolvementGroupCodes.isEmpty())
					{
						list = Report.GetInvolvements(new String[]{"A","S"},IncSituation.SituationID);
					}
					else
					{
						list = Report.GetInvolvements(new String[]{"A","S"},InvolvementGroupCodes,IncSituation.SituationID);
					}					
				}
				else
				{
					if(InvolvementGroupCodes.isEmpty())
					{
						list = Report.GetInvolvements(new String[]{"A","S"});
					}
					else
					{
						list = Report.GetInvolvements(new String[]{"A","S"},InvolvementGroupCodes);
					}
				}
				
				for(Involvement inv : list)
				{
					Person person = inv.GetPerson();
					if(person != null)
					{
						// An age of 0 or below does not count, and involvements without a Person
						// are skipped.
						if(person.GetAgeInt() > 0)
						{
							foundAnAge = true;	
							break;//found at least one, stop looking
						}
					}
				}
				
				if(!foundAnAge)
				{
					// Reported once for the whole incident, with no record, no involvement and an
					// empty offense code.
					Result.InvalidField(23,"At Least One Offender Age must be known for Exceptional Clearance",null,null,"",IncSituationDesc);
				}
			}
			
			private void CheckRecoveredValue(Property prop)
			{
				//If either value is set, make sure property value is >= recovered value
				if(STRUTIL.IsStringSet(prop.PropertyValue) || STRUTIL.IsStringSet(prop.RecoveredValue))
				{
					// A blank or unparseable value becomes 0, so a recovered value with no
					// property value fails: RecoveredValue "50" with a blank PropertyValue gives
					// 50 > 0.
					double Total = STRUTIL.StrToDouble(prop.PropertyValue,Double.valueOf("0"));
					double Recovered = STRUTIL.StrToDouble(prop.RecoveredValue,Double.valueOf("0"));
					if(Recovered > Total)
					{
						int OfffenseID = STRUTIL.StrToInt(prop.OffenseID,-1);
						String MICRCode = Tools.GetOffenseMICRCode(OfffenseID,Report);
						// The error is recorded only when the property's offense resolves to a
						// code, and it goes on the property-offense result from
						// CreatePropertyOffense, not on the main Result.
						if(STRUTIL.IsStringSet(MICRCode))
						{
							MICRValidatorResult propResults = Result.CreatePropertyOffense(MICRCode,prop);
							propResults.InvalidField(65,"Recovered Value Must Not Be Greater Than Property Value",prop,null,MICRCode,IncSituationDesc);
						}
					}
				}
			}
			
			private void CheckVictim(int subCode)
			{
				CheckVictim(subCode,null);	
			}
			
			/**
			 * reqFields is passed to LoopThrough; the per-victim overload uses its fldNums only in
			 * the IF28eqIorP_REQ rule and case 56.
			 */
			private void CheckVictim(int subCode, int reqFields[])
			{
				LoopThrough(Victims,6,subCode,null,reqFields);
			}
			/**
			 * If a victim has no VictimDetail, this is only traced. Depending on subCode, the
			 * cases report field 28 (Type), 31 (Sex), 34 (InjuryType), 35 (Circumstance), 37 or
			 * 10.
			 */
			private void CheckVictim(Involvement invVictim,int subCode,int fldNums[])
			{
				VictimDetail victimDetail = invVictim.GetVictimDetail();
				Person victim = invVictim.GetPerson();
				if(victimDetail == null)
				{
					MC.Trace("CheckVictim: VictimDetail is null");
				}
				else
				{		
					// The police type letter is "P" when the state is "MI" in any case and "L"
					// otherwise, so every list that uses PoliceCode follows the state.
					String PoliceCode = "P";//for MI				
					if(!AgencyState.equalsIgnoreCase("MI"))
					{
						PoliceCode = "L";
					}					
					switch(subCode)
					{
						case ExtraRules.EQ28IP: EQ28IP(victimDetail,invVictim); break;
						case ExtraRules.IF35eq8_Multiple_Offenses:
						{
							IF35eq8_Multiple_Offenses(victimDetail.Circumstance);
							break;
						}
						
						case ExtraRules.IF35eq30_23lt17:
						{
							IF35eq30_23lt17(victimDetail.Circumstance);
							break;
						}
						case ExtraRules.IF35eq20_36neq1_2:
						{
							IF35eq20_36neq1_2(victimDetail, invVictim);
							break;
						}
						case ExtraRules.x29lt18:
						{
							x29lt18(victim);
							break;
						}
						case 31:
						{
							// The trailing "" accepts a blank type, and a null type passes in any
							// case through CheckIfValid.
							String valid[] = new String[]{"I",PoliceCode,"S",""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 28:
						{
							String valid[] = new String[]{"M","F"};
							CheckIfValid(31,victim.Sex,victim,null,valid);
							break;
						}			
						case 12:
						{
							String valid[] = new String[]{"F"};
							CheckIfValid(34,victimDetail.InjuryType,victimDetail,invVictim,valid);
							break;
						}
						case 10:
						{
							String valid[] = new String[]{"M","N"};
							CheckIfValid(34,victimDetail.InjuryType,victimDetail,invVictim,valid);
							break;
						}					
						case 11:
						{
							CheckIfInvalid(34,victimDetail.InjuryType,victimDetail,invVictim,"F");
							break;
						}
						case 13:
						{
							String valid[] = new String[]{"01","02","03","04","05","06","08","09","10"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 20:
						{
							String valid[] = new String[]{"G","I",PoliceCode,""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 19:
						{
							String valid[] = new String[]{"G"};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 15:
						{
							String valid[] = new String[]{"01","02","03","04","05","06","07","08","09","10"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 16:
						{
							String valid[] = new String[]{"30","31","32","33","34"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 23:
						{
							String valid[] = new String[]{"20","21"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case 37:
						{
							String valid[] = new String[]{"S","I",PoliceCode};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 26: 
						{
							String valid[] = new String[]{"I"};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);							
							break;
						}
						case 45:
						{
							String valid[] = new String[]{"S","G","I",PoliceCode,""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						case 58:
						{
							String valid[] = new String[]{"S"};							
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						
						case 44:
						{
							String valid[] = new String[]{"I",PoliceCode,"S","O","U",""};
							CheckIfValid(28,victimDetail.Type,victimDetail,invVictim,valid);
							break;
						}
						
						case 60:
						{
							String valid[] = new String[]{"21"};
							CheckIfValid(35,victimDetail.Circumstance,victimDetail,invVictim,valid);
							break;
						}
						case ExtraRules.VicOffOppositeSex:
						{
							if(NeedOppositeSex(victimDetail))
							{
								VicOffOppositeSex(victim);
							}
							break;
						}
						case ExtraRules.IF28eqIorP_REQ:
						{
							IF28eqIorP_REQ(victimDetail.Type,victim,victimDetail,invVictim,fldNums);
							break;
						}
						case 46: IF28eqIorP_REQ23_24_25(victimDetail.Type, victim); break;
						case 56: IF28eqI_REQ(victimDetail.Type, victim, victimDetail, invVictim, fldNums); break;
						case 51:
						{
							// A negative related-offender ID becomes "0", so both 0 and -1 are
							// reported as "Cannot be 0" on field 37.
							String val = "" + victimDetail.OffenderRelatedID1;
							if(victimDetail.OffenderRelatedID1 < 0)
							{
								val = "0";
							}
							CheckIfInvalid(37,val,victimDetail,invVictim,"0");
							break;
						}
						case 53:
						{
							// Rejects "I", "P" and "L" in every state, whatever PoliceCode is.
							CheckIfInvalid(28,victimDetail.Type,victimDetail,invVictim,"I");
							CheckIfInvalid(28,victimDetail.Type,victimDetail,invVictim,"P");
							CheckIfInvalid(28,victimDetail.Type,victimDetail,invVictim,"L");
							break;
						}
						case 52:
						{
							// Toggle22w37_38 runs only when Is28IP is false for the type; case 57
							// does the same with Is28I.
							if(!Is28IP(victimDetail.Type))
							{
								Toggle22w37_38();
							}
							break;
						}
						case 57:
						{
							if(!Is28I(victimDetail.Type))
							{
								Toggle22w37_38();
							}
							break;
						}
						case 69:
						{
							// Reports field 10 on the incident record itself, using the
							// InvalidField overload that takes a field ID, when Is28P holds for
							// the type and the incident's FromTime is not set.
							if(Is28P(victimDetail.Type) && !STRUTIL.IsStringSet(Report.GetIncident().FromTime,true))
							{
								Result.InvalidField(10, "Time cannot be unknown.",Report.GetIncident(),invVictim,Tools.GetFieldID(10),MICROffenseCode,CurIncidentSituationDesc);
							}
							break;
						}
						case 67:
						{
							x29Pgt17lt71(victimDetail,victim);
							break;
						}
						case 66:
						{
							// Rejects the police letter for the state, "P" or "L".
							CheckIfInvalid(28, victimDetail.Type, victimDetail, invVictim, PoliceCode);
							break;
						}
						case ExtraRules.NEQ28S:
						{
							CheckIfInvalid(28, victimDetail.Type, victimDetail, invVictim, "S");
							break;
						}
						case 64: IF34Check_Different(victimDetail, invVictim); break;
						case 65: IF34Check_Blank(victimDetail, invVictim); break;
						
						case ExtraRules.EQ29_13_14_15:
						{
							EQ29_13_14_15(victim); break;
						}
						
						default:
						{
							MC.TraceError("LAWDBG Unknown CheckVictim subCode " + subCode);
						}
					}
				}
			}
			
			/**
			 * Returns true as soon as any set relationship code falls outside the listed codes. It
			 * checks relationships 1 to 5, or 1 to 10 for "WI", using case-sensitive matches.
			 * Blank relationships are ignored, and none set gives false. Example: "01" and "05"
			 * give true because "05" is not listed.
			 */
			private boolean NeedOppositeSex(VictimDetail vic)
			{
				boolean needsOverride = false;
				
				//Relationship codes that do not require the opposite sex
				ArrayList valRelCodes = new ArrayList();
				valRelCodes.add("01");
				valRelCodes.add("02");
				valRelCodes.add("13");
				valRelCodes.add("24");
				valRelCodes.add("27");
				valRelCodes.add("32");
				valRelCodes.add("33");
				
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship1) && !valRelCodes.contains(vic.OffenderRelationship1) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship2) && !valRelCodes.contains(vic.OffenderRelationship2) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship3) && !valRelCodes.contains(vic.OffenderRelationship3) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship4) && !valRelCodes.contains(vic.OffenderRelationship4) )
				{
					needsOverride = true;
				}
				if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship5) && !valRelCodes.contains(vic.OffenderRelationship5) )
				{
					needsOverride = true;
				}
				// Only the exact value "WI" checks relationships 6 to 10; "wi" does not.
				if(AgencyState.equals("WI"))//wi has 10 relationships
				{
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship6) && !valRelCodes.contains(vic.OffenderRelationship6) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship7) && !valRelCodes.contains(vic.OffenderRelationship7) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship8) && !valRelCodes.contains(vic.OffenderRelationship8) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet( vic.OffenderRelationship9) && !valRelCodes.contains(vic.OffenderRelationship9) )
					{
						needsOverride = true;
					}
					if(!needsOverride && STRUTIL.IsStringSet(vic.OffenderRelationship10) && !valRelCodes.contains(vic.OffenderRelationship10) )
					{
						needsOverride = true;
					}
				}
				return needsOverride;
			}
			
			private void EQ16C()
			{
				//Report as exception if <16(Offense/Attempt Code)> is not "C"
				if(!Offense.AttemptCode.equals("C"))
				{
					// Reported against the Offense record itself, with no involvement.
					Result.InvalidField(16,"Must be C",Offense,null,MICROffenseCode,IncSituationDesc);
				}
			}					
			
			private void EQ28IP(VictimDetail detail,Involvement involvement)
			{
				// The message changes only for the exact value "WI", while the test is always
				// Is28IP.
				String title = "Must be I or P";
				if("WI".equals(AgencyState))
				{
					title = "Must be I or L";
				}
				
				if(!Is28IP(detail.Type))
				{
					Result.InvalidField(28,title,detail,involvement,MICROffenseCode,IncSituationDesc);
				}
			}
		}
	}
	
}
