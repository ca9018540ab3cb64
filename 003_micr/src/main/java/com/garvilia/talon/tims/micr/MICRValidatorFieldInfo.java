/*
 * Supplies the label and element name for each field number, which MICRInvalidField reads when the
 * agency state is MI; NIBRSValidatorFieldInfo is read otherwise.
 */
package com.garvilia.talon.tims.micr;

/**
 * Field tables for MICR. MICRFieldDesc and MICRFieldIDs are parallel arrays indexed by
 * MICRInvalidField.MICRFieldNum, entries 00 to 70. Inserting or removing an entry shifts every
 * later field number in both arrays, so change both together.
 */
public class MICRValidatorFieldInfo
{
  /**
   * Labels for messages: GetFieldDescription and GetFullErrMsg index this array directly, so field
   * 14 reads "MICR Code" and field 50 "Disposition of Arrest Under 18". Offender, victim and
   * arrest fields each have their own number even where the wording is alike: Offender Age is 23,
   * Victim Age 29 and Arrest Age 41. A number above 70 throws ArrayIndexOutOfBoundsException, as
   * no bounds check is made before indexing.
   */
  public static final String MICRFieldDesc[] =
  {
    "",		// 00 
    "Action",								// 01
    "Originating Agency Identifier Number",	// 02
    "Original Year",						// 03
    "Incident Number",						// 04
    "County",								// 05
    "City/Township",						// 06
    "Geo-Code",								// 07
    "Date of Occurrence/Report",			// 08
    "Occurrence or Report Date",			// 09
    "Hour Occurred",						// 10
    "Exceptional Clearance",				// 11
    "Exceptional Clearance Date",			// 12
    "Assist ORI Number",					// 13
    "MICR Code",							// 14
    "Location Type",						// 15
    "Offense Attempted/Completed",			// 16
    "Offender Suspected of Using",			// 17
    "Suspected Bias Motivation",			// 18
    "Weapon Type",							// 19
    "Activity Type",						// 20
    "Premises Entered",						// 21
    "Offender Number",						// 22
    "Offender Age",							// 23
    "Offender Race",						// 24
    "Offender Sex",							// 25
    "Victim Number",						// 26
    "Victim Connected Offense File Class",	// 27
    "Victim Type",							// 28
    "Victim Age",							// 29
    "Victim Race",							// 30
    "Victim Sex",							// 31
    "Victim Ethnicity",						// 32
    "Victim Residence",						// 33
    "Victim Injury",						// 34
    "Victim Circumstance",					// 35
    "Justifiable Homicide Circumstance",	// 36
    "Related Offender",						// 37
    "Victim to Offender Relationship",		// 38
    "Arrest Number",						// 39
    "Arrest Type",							// 40
    "Arrest Age",							// 41
    "Arrest Race",							// 42
    "Arrest Sex",							// 43
    "Arrest Ethnicity",						// 44
    "Arrest Residence",						// 45
    "Arrest Charge",						// 46
    "Arrest Armed",							// 47
    "Date of Arrest",						// 48
    "Multiple Arrest Indicator",			// 49
    "Disposition of Arrest Under 18",		// 50
    "Clearance Indicator",					// 51
    "Item Number",							// 52
    "Property Loss Type",					// 53
    "Property Class",						// 54
    "Property Value",						// 55
    "Date Recovered",						// 56
    "Number of Stolen/Recovered Vehicles",	// 57
    "Suspected Drug Type",					// 58
    "Estimated Drug Quantity",				// 59
    "Type Drug Measurement",				// 60
    "Incident Complete Indicator",			// 61					
    "Type of Activity LEOKA",				// 62
    "Type of Assignment LEOKA",				// 63
    "Assist ORI LEOKA",						// 64
    "Recovered Value",						// 65
    "Ethnicity",							// 66
    "Injury Type 3",						// 67
    "Injury Type 4",						// 68
    "Injury Type 5",						// 69
    "Victim Circumstance 2"					// 70
  };
  
  /**
   * Element names that GetFieldID returns when no InvalidFieldID was supplied. Names repeat across
   * sections: DOB is at 23, 29 and 41, and Race at 24, 30 and 42. So the name alone does not say
   * which kind of record failed, and InvalidRecord or the field number is needed for that. Entries
   * 00, 01, 07 and 61 to 64 are blank, so those fields yield no element name unless the
   * constructor was given one.
   */
  public static final String[] MICRFieldIDs =
  {  "",               // 00 
     "",               // 01
     "ORI",            // 02
     "FromDate",       // 03
     "IncidentNumber", // 04
     "County",         // 05
     "City_Township",  // 06
     "",  			   // 07
     "ReportDate",     // 08
     "OccuranceCode",  // 09
     "FromTime",       // 10
     "ExceptionalClearanceCode", // 11
     "ExceptionalClearanceDate", // 12
     "AssistForORI",   // 13
     "MICRCode",       // 14
     "LocationType",   // 15
     "AttemptCode",    // 16
     "UsedCode1",      // 17
     "BiasCode",       // 18 
     "WeaponType",     // 19
     "ActivityType1",  // 20
     "PremisesEnteredCount", // 21
     "OffenderSeqNumber",    // 22
     "DOB",            // 23
     "Race",           // 24
     "Sex",            // 25
     "VictimSeqNumber",         // 26
     "ConnectedOffenseID1",     // 27
     "Type",           // 28
     "DOB",            // 29
     "Race",           // 30
     "Sex",            // 31
     "Ethnicity",	   // 32
     "ResidentStatus", // 33
     "InjuryType",     // 34
     "Circumstance",   // 35
     "JustifiableHomicideCircumstance", // 36
     "OffenderRelatedID1",    // 37
     "OffenderRelationship1", // 38
     "ArrestSeqNumber",  // 39
     "Type",           // 40
     "DOB",            // 41
     "Race",           // 42
     "Sex",            // 43
     "Ethnicity",      // 44
     "ResidentStatus", // 45
     "ArrestCharge",   // 46
     "Armed1",         // 47
     "ArrestDate",     // 48
     "MultipleArrestIndicator",  // 49
     "DispositionUnder18",       //50
     "ClearanceIndicator",       // 51
     "ItemNumber",               // 52
     "PropertyLossType",         // 53
     "PropertyClass",            // 54
     "PropertyValue",            // 55
     "DateRecovered",            // 56
     "VehicleCount",             // 57
     "SuspectedDrugType",        // 58
     "EstimatedDrugQty",         // 59
     "DrugMeasurementType",      // 60
     "",                         // 61		
     "",                         // 62 
     "",                         // 63
     "",                         // 64
     "RecoveredValue",			 // 65
     "Ethnicity",				 // 66
     "InjuryType3",				 // 67
     "InjuryType4",				 // 68
     "InjuryType5",				 // 69
     "VictimCircumstance2"		 // 70
  };
}
