package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores the results for each Offense checked by MICR Validator.
 * Also stores the number of errors returned.
 */
public class MICRValidatorResult 
{
	private MCTRACE MC;		// A utility for trace logging.
	private Vector InvalidFields = new Vector();
	private Vector MissingRecords = new Vector();
	private StringBuffer FullErrorMsg = new StringBuffer();
	// Offenses which require Society to be added as a Victim.
	private Vector AddSocietyAsVictim = new Vector();
	private boolean IsValid = true;
	private boolean IsOffenderRequired = false;
	private boolean IsVictimRequired = false;
	private boolean IsArresteeRequired = false;
	private boolean IsPropertyRequired = false;
	private boolean IsValidWindowRecord = false;
	private boolean IsWindowRecord = false;
	private boolean OffenseMustBeAdded = false;
	private boolean ArresteeMustBeAdded = false;
	private boolean OffenderMustBeAdded = false;
	private boolean VictimMustBeAdded = false;
	private boolean PropertyMustBeAdded = false;
	private boolean LocationMustBeAdded = false;
	private boolean NOMICRoffenses = false;
	Vector OffenseNeedsProperty;
	
	private Hashtable PropertyOffenseResults;
	private boolean PropertyOffenseResult = false;
	private String AgencyState = "MI";

	// warnings which do not prevent validity of an offense
	private MICRValidatorResult Warnings;

	/**
	 * Create a MICRValidatorResult.
	 */
	public MICRValidatorResult(MCTRACE mc)
	{
		MC = mc;
		PropertyOffenseResults = new Hashtable();
	}

	/**
	 * Create a MICRValidatorResult for a given state.
	 * (Default is "MI")
	 */
	public MICRValidatorResult(MCTRACE mc, String agencyState)
	{
		// The "MI" default is kept unless STRUTIL.IsStringSet accepts the given state.
		if(STRUTIL.IsStringSet(agencyState))
			AgencyState = agencyState;

		MC = mc;
		PropertyOffenseResults = new Hashtable();
	}
	
	// Return true if an Arrestee must be added to this Offense to correct
	// the error.
	public boolean ArresteeMustBeAdded()
	{
		return( ArresteeMustBeAdded );
	}

	/**
	 * Add the new error-message string to "full error message."
	 */
	private void AppendErrMsg(String errMsg, Object invalidRecord)
	{
		// Any recorded error marks the result invalid. Only SetIsValid can set it back to valid.
		IsValid = false;

		MC.Trace("** Fail ** " + errMsg);
		FullErrorMsg.append(errMsg);
		FullErrorMsg.append('\n');
	}
	
	/**
	 * A sub-result records property errors itself rather than routing them again, so InvalidField
	 * cannot recurse. Its map is null because it never holds nested results, and
	 * MergeProperyResults returns at once for it.
	 */
	private MICRValidatorResult CreateProperyMICRValidatorResult()
	{
		MICRValidatorResult propertyOffenseResults = new MICRValidatorResult(MC); 
		propertyOffenseResults.PropertyOffenseResult = true;
		propertyOffenseResults.PropertyOffenseResults = null;
		return propertyOffenseResults;
	}

	/**
	 * Get (or create) a separate MICRValidatorResult for a specified MICR
	 * offense code and a specified Property data object
	 */
	public MICRValidatorResult CreatePropertyOffense(String offenseCode, Property prop)
	{
		// This registers a sub-result even when no error follows. An empty sub-result stays valid,
		// so in MergeProperyResults it clears every error for that property and meets the property
		// requirement for that offense code.
		return GetPropertyOffenseResults(prop, offenseCode);
	}

	/**
	 * Return all errors.
	 */
	public String GetFullErrorMessage()
	{
		return( FullErrorMsg.toString() );
	}

	/**
	 * Return list of invalid fields held in the object.
	 */
	public Vector GetInvalidFields()
	{
		return( InvalidFields );
	}

	/**
	 * Return list of missing records held in the object.
	 */
	public Vector GetMissingRecords()
	{
		return( MissingRecords );
	}

	/**
	 * Return the number of errors returned.
	 */
	public int GetNumErrors()
	{
		// Property sub-result errors are not counted until MergeProperyResults has merged them.
		return(InvalidFields.size() + MissingRecords.size());
	}

	/**
	 * Get (or create) the MICRValidatorResult associated with the property record and offenseCode.
	 */
	private MICRValidatorResult GetPropertyOffenseResults(Property properyRecord, 
														   String offenseCode)
	{
		// GetData or create
		Hashtable properyOffenses = (Hashtable) PropertyOffenseResults.get(properyRecord);
		// Results are keyed first by Property, then by MICR offense code. Hashtable rejects null
		// keys, so a null property or offense code throws here. After MergeProperyResults has run,
		// the outer map is null and this throws too.
		if(properyOffenses == null)
		{
			properyOffenses = new Hashtable();
			PropertyOffenseResults.put(properyRecord, properyOffenses);
		}
		// GetData or create
		MICRValidatorResult propertyOffenseResults = (MICRValidatorResult) properyOffenses.get(offenseCode);
		if(propertyOffenseResults == null)
		{
			propertyOffenseResults = CreateProperyMICRValidatorResult();
			properyOffenses.put(offenseCode, propertyOffenseResults);
		}
		
        return propertyOffenseResults;
	}

	/**
	 * Holds list of Offenses which require the adding of Society
	 * as a Victim of the Offense.
	 */
	public Vector GetSocietyAsVictimOffenses()
	{
		return( AddSocietyAsVictim );
	}

	/**
	 * Holds warnings associated with the Offense.
	 */
	public MICRValidatorResult GetWarnings()
	{
		// Warnings are created on first request and never make this result invalid.
		if(Warnings == null)
			Warnings = new MICRValidatorResult(MC);

		return( Warnings );
	}

	void InsertSocietyAsVictim(Offense offense)
	{
		AddSocietyAsVictim.addElement(offense);
	}

	/**
	 * Catalog one invalid field.
	 */
	void InvalidField(int MICRFieldNum, String errMsg, BaseDataObject invalidRecord,
					  Involvement involvement, String MICROffenseCode, 
					  String incidentSituationDesc)
	{
		InvalidField(MICRFieldNum, errMsg, invalidRecord, involvement,
					 null, MICROffenseCode, incidentSituationDesc);
	}

	/*
		Catalog one invalid field.
	*/
	void InvalidField(int MICRFieldNum, String errMsg, BaseDataObject invalidRecord,
					  Involvement involvement,
					  String invalidFieldID, String MICROffenseCode, 
					  String incidentSituationDesc)
	{
		// A Property error is held back per (property, offense code) until MergeProperyResults
		// decides whether it counts. Every other error, and every error inside a sub-result, is
		// recorded at once.
		if ( PropertyOffenseResult || !(invalidRecord instanceof Property) )
		{
			// add the invalid NIBRS field
			MICRInvalidField invalidField;
		
			invalidField = new MICRInvalidField(MICRFieldNum, errMsg, invalidRecord, involvement,
												invalidFieldID, MICROffenseCode, 
												incidentSituationDesc);
			InvalidFields.addElement(invalidField);
			
			AppendErrMsg(invalidField.GetFullErrMsg(AgencyState), invalidRecord);
		}
		else
		{
			// add the invalid NIBRS field for the property type of the related offenses
			MICRValidatorResult propResult = 
				GetPropertyOffenseResults((Property)invalidRecord, MICROffenseCode);
			propResult.InvalidField(MICRFieldNum, errMsg, invalidRecord, involvement,
									invalidFieldID, MICROffenseCode, incidentSituationDesc);
		}
	}

	/**
	 * Return true if the incident report is valid
	 */
	public boolean IsIncidentReportValid()
	{
		return(IsValid);
	}

	/**
	 * Return true if a property record is required
	 */
	public boolean IsPropertyRequired()
	{
		return(IsPropertyRequired);
	}

	public boolean IsOffenderRequired()
	{
		return(IsOffenderRequired);
	}

	public boolean IsValidWindowRecord()
	{
		return(IsValidWindowRecord);
	}

	public boolean IsVictimRequired()
	{
		return(IsVictimRequired);
	}

	public boolean IsWindowRecord()
	{
		return(IsWindowRecord);
	}

	public boolean IsArresteeRequired()
	{
		return(IsArresteeRequired);
	}

	/**
	 * Return true if a offender record is required by this Offense, but was not
	 * found.
	 */
	public boolean OffenderMustBeAdded()
	{
		return( OffenderMustBeAdded );
	}

	public void MergeProperyResults()
	{
		// The outer map is nulled at the end, so a second call does nothing. Property errors must
		// therefore all be reported before this runs.
		if(PropertyOffenseResult || ( PropertyOffenseResults == null ) )
			return;
		// Now get rid of any property results where there is at least one offense that 
		// was ok for each property
		Enumeration properyOffenseKeys = PropertyOffenseResults.keys();
		while(properyOffenseKeys.hasMoreElements())
		{
			Property prop = (Property)properyOffenseKeys.nextElement();
			Hashtable properyOffenses = (Hashtable) PropertyOffenseResults.get(prop);
			MC.Trace("Check for a valid offense for propery: " +  prop);
			MICRValidatorResult allResult = CreateProperyMICRValidatorResult();
			Enumeration OffenseKeys = properyOffenses.keys();
			while(OffenseKeys.hasMoreElements())
			{
				String offenseMICRCode =  (String)OffenseKeys.nextElement();
				MICRValidatorResult propertyOffenseResults = (MICRValidatorResult)properyOffenses.get(offenseMICRCode);
				MC.Trace("offense Code: " +  offenseMICRCode + 
					"  Valid? "+ propertyOffenseResults.IsIncidentReportValid() + "\n  ErrMsgs: " + propertyOffenseResults.GetFullErrorMessage());
				if (propertyOffenseResults.IsIncidentReportValid())
				{
					// One valid offense makes this property acceptable, so none of its collected
					// errors are merged. The merge waits until the inner loop ends, so enumeration
					// order does not change the outcome.
					allResult = null;
					if (OffenseNeedsProperty != null && OffenseNeedsProperty.contains(offenseMICRCode) )
					{
						MC.Trace("Found a valid property for Offense "+ offenseMICRCode + " that required a property.");
						OffenseNeedsProperty.remove(offenseMICRCode);
					}
					continue;
				}
				// A code is dropped whenever this property has any result for it, valid or not.
				// Only codes with no property result at all reach the missing-record loop below.
				if (OffenseNeedsProperty != null && OffenseNeedsProperty.contains(offenseMICRCode) )
				{
					MC.Trace("Found a valid property for Offense "+ offenseMICRCode + " that required a property.");
					OffenseNeedsProperty.remove(offenseMICRCode);
				}
				if(allResult != null)
					allResult.MergeResult(propertyOffenseResults);
			}
			if( allResult != null )
				MergeResult(allResult);
		}
		
		// Each code still listed gets one missing Property record. For example, if codes A and B
		// need property and only A has a result, one record is added, for B.
		if(OffenseNeedsProperty != null )
		{
			int num = OffenseNeedsProperty.size();
			for(int i=0; i < num; i++)
			{
				String MICRCode = (String)OffenseNeedsProperty.elementAt(i);
				MissingRecord(Property.class.getName(), "Property must be given.", MICRCode, "");
			}
		}
		PropertyOffenseResults = null;
		OffenseNeedsProperty = null;
	}

	/**
	 * Only errors and invalidity are carried over; the required and must-be-added flags are not.
	 * Each message already ends in a newline, so plain appending keeps one per line.
	 */
	public void MergeResult(MICRValidatorResult result2)
	{
		InvalidFields.addAll(result2.GetInvalidFields());
		MissingRecords.addAll(result2.GetMissingRecords());
		FullErrorMsg.append(result2.GetFullErrorMessage());
		if(!result2.IsValid)
			IsValid = false;
	}

	/**
	 * Catalog one missing record.
	 */
	MICRMissingRecord MissingRecord(String recordType, String errMsg, String MICROffenseCode,
							  String situationDesc)
	{
		MICRMissingRecord missingRec = new MICRMissingRecord(recordType, errMsg, MICROffenseCode,
													 situationDesc);
		MissingRecords.addElement(missingRec);
		// A missing record has no data object, so null is passed.
		AppendErrMsg(errMsg, null);
		return( missingRec );
	}

	/**
	 * Record a missing or corrupt rules file.
	 */
	public void MissingRulesFile(String rulesFilename)
	{
		MissingRecord("", "Missing or corrupt rules file.  " + rulesFilename, "", "");
	}

	/**
	 * Catalog one missing Offender.
	 */
	void MissingOffenderRecord(String errMsg, Offense offense, String sIncSitDesc)
	{
		// The offense is dereferenced, so it must not be null. A null situation description is
		// stored as "".
		MICRMissingRecord missingRec = MissingRecord("Offender Class", errMsg, offense.MICRCode,
											 sIncSitDesc == null ? "" : sIncSitDesc);
		missingRec.Offense = offense;

		SetOffenderMustBeAdded(true);
	}

	/**
	 * Catalog one missing Victim.
	 */
	void MissingVictimRecord(String errMsg, Offense offense, String sIncSitDesc)
	{
		MICRMissingRecord missingRec = MissingRecord("Victim Class", errMsg, offense.MICRCode,
											 sIncSitDesc == null ? "" : sIncSitDesc);
		missingRec.Offense = offense;

		SetVictimMustBeAdded(true);
	}

	void SetPropertyMustBeAdded(boolean mustBeAdded)
	{
		PropertyMustBeAdded = mustBeAdded;
	}

	void SetIsValid(boolean isValid)
	{
		IsValid = isValid;
	}

	void SetIsWindowRecord(boolean isWindowRecord)
	{
		IsWindowRecord = isWindowRecord;
	}

	void SetLocationMustBeAdded(boolean mustBeAdded)
	{
		LocationMustBeAdded = mustBeAdded;
	}

	void SetOffenseMustBeAdded(boolean mustBeAdded)
	{
		OffenseMustBeAdded = mustBeAdded;
	}

	void SetArresteeMustBeAdded(boolean mustBeAdded)
	{
		ArresteeMustBeAdded = mustBeAdded;
	}

	void SetArresteeRequired(boolean isArresteeRequired)
	{
		IsArresteeRequired = isArresteeRequired;
	}

	void SetOffenderMustBeAdded(boolean mustBeAdded)
	{
		OffenderMustBeAdded = mustBeAdded;
	}

	void SetOffenderRequired(boolean isOffenderRequired)
	{
		IsOffenderRequired = isOffenderRequired;
	}

	void SetVictimRequired(boolean isVictimRequired)
	{
		IsVictimRequired = isVictimRequired;
	}

	void SetValidWindowRecord(boolean isValidWindowRecord)
	{
		IsValidWindowRecord = isValidWindowRecord;
	}

	void SetVictimMustBeAdded(boolean mustBeAdded)
	{
		VictimMustBeAdded = mustBeAdded;
	}
	/**
	 * The flag holds only the latest call. Codes needing property build up without duplicates, and
	 * passing false never removes one already listed.
	 */
	void SetPropertyRequired(String MICROffenseCode, boolean isPropertyRequired)
	{
		MC.TraceCall("SetPropertyRequired(" + MICROffenseCode + ", " + isPropertyRequired + ")");
		IsPropertyRequired = isPropertyRequired;
		if(isPropertyRequired)
		{
			if(OffenseNeedsProperty == null)
				OffenseNeedsProperty = new Vector();
			if(!OffenseNeedsProperty.contains(MICROffenseCode))
				OffenseNeedsProperty.addElement(MICROffenseCode);
		}
	}

	// Return true if a Victim must be added to this Offense to correct
	// the error.
	public boolean VictimMustBeAdded()
	{
		return( VictimMustBeAdded );
	}
	
	public void SetNoMICROffenses(boolean noMICRoffenses)
	{
		NOMICRoffenses = noMICRoffenses;
	}
	
	public boolean GetNoMICROffenses()
	{
		// If any offenses must be added, return false
		if( OffenseMustBeAdded )
			return false;
		// else return whether there are NO valid MICR offenses.
		return NOMICRoffenses;
	}
	
	/**
	* Return true if a Location must be added to this Offense to correct
	* the error.
	*/
	public boolean GetLocationMustBeAdded(){
		return( LocationMustBeAdded );
	}
}
