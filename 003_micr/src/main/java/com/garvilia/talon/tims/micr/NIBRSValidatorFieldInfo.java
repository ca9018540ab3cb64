package com.garvilia.talon.tims.micr;

/**
 * Stores field descriptions and field IDs for the errors found by NIBRSValidator.
 */
public class NIBRSValidatorFieldInfo
{
	/**
	 * An array of category/column descriptions for MICR errors.
	 */
	public static final String[] MICRFieldDesc = 
						{"", "Unfounded", "Originating Agency Identifier Number",
							"Incident Date Unknown", "Incident Number", "Method of Entry",
							"Sexual Assault Degree", "UCR Arrest", "Date of Occurrence/Report",
							"Arrest State ID", "Hour Occurred", "Exceptional Clearance",
							"Exceptional Clearance Date", "Assist ORI Number",
							"MICR Code", "Location Type", "Offense Attempted/Completed",
							"Offender Suspected of Using", "Suspected Bias Motivation",
							"Weapon Type", "Activity Type", "Premises Entered",
							"Offender Number", "Offender Age", "Offender Race",
							"Offender Sex", "Victim Number", "Victim Connected Offense File Class",
							"Victim Type", "Victim Age", "Victim Race", "Victim Sex",
							"Victim Ethnicity", "Victim Residence", "Victim Injury",
							"Victim Circumstance", "Justifiable Homicide Circumstance",
							"Related Offender", "Victim to Offender Relationship",
							"Arrest Number", "Arrest Type", "Arrest Age",
							"Arrest Race", "Arrest Sex", "Arrest Ethnicity",
							"Arrest Residence", "Arrest Charge", "Arrest Armed",
							"Date of Arrest", "Multiple Arrest Indicator",
							"Disposition of Arrest Under 18", "Clearance Indicator",
							"Item Number", "Property Loss Type", "Property Class",
							"Property Value", "Date Recovered", "Number of Stolen/Recovered Vehicles",
							"Suspected Drug Type", "Estimated Drug Quantity",
							"Type Drug Measurement",
							"Incident Complete Indicator", "Type of Activity LEOKA",
							"Type of Assignment LEOKA", "Assist ORI LEOKA",
							"Recovered Value",
							"Injury Type 2", "Injury Type 3", "Injury Type 4",
							"Injury Type 5",
							"Victim Circumstance 2"};

	/**
	 * An array of field identifiers for MICR errors.
	 */
	public static final String[] MICRFieldIDs = 
						{"", "Unfounded", "ORI", "FromDate",
							"IncidentNumber", "EntryCode",
							"SexualAssaultDegree", "UCRArrest", "ReportDate",
							"ArrestStateID", "FromTime",
							"ExceptionalClearanceCode", "ExceptionalClearanceDate",
							"AssistForORI", "MICRCode",
							"LocationType", "AttemptCode",
							"UsedCode1", "BiasCode",
							"WeaponType", "ActivityType1", "PremisesEnteredCount",
							"OffenderSeqNumber", "DOB", "Race",
							"Sex",	"VictimSeqNumber", "ConnectedOffenseID1",
							"Type", "DOB", "Race", "Sex", "Ethnicity", "ResidentStatus",
							"InjuryType", "Circumstance", "JustifiableHomicideCircumstance",
							"OffenderRelatedID1", "OffenderRelationship1",
							"ArrestSeqNumber", "Type", "DOB", "Race", "Sex", "Ethnicity",
							"ResidentStatus", "ArrestCharge", "Armed1",
							"ArrestDate", "MultipleArrestIndicator", "DispositionUnder18",
							"ClearanceIndicator",
							"ItemNumber", "PropertyLossType", "PropertyClass", "PropertyValue",
							"DateRecovered",
							"VehicleCount", "SuspectedDrugType", "EstimatedDrugQty", "DrugMeasurementType",
							"", "", "", "",
							"RecoveredValue", "InjuryType2", "InjuryType3", "InjuryType4", "InjuryType5",
							"VictimCircumstance2"};
}
