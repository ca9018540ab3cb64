/*
 * Validates an incident report against per-offense field rules and collects every finding in a
 * MICRValidatorResult. DoValidation builds the situation list, adding a synthetic "Main Incident"
 * situation when the report has any situations. It checks each situation for locations and
 * offenses, then walks every offense in the report: it fetches the offense's rules, validates the
 * incident and each involvement by role group, checks the property links and runs the extra rules.
 * Afterwards it checks offense combinations, people without an offense, exceptional clearance and
 * properties. The helpers share Report, Result, InvolvementGroupCodes and the current situation
 * fields, which DoValidation sets before calling them.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * MICR validator. Validates an incident report: it walks situations, offenses and
 * involvements, runs the per-record checks, and reports exceptional clearance and
 * missing offense links.
 */
public class MICRValidator 
{
	
	// This primes us so we start using the new logic.
	
	private boolean v2016A						= true; 
	
	/**
	 * Used for tracing, for system parameters and to build each MICRValidatorResult, so it must be
	 * set before DoValidation runs.
	 */
	private MCONTROL MC 						= null;
	/**
	 * When true, the location check and the property-required check are skipped.
	 */
	private boolean RunningOnServer				= false;

	/**
	 * DoValidation calls size() on this table, so it must be non-null; an empty table is reported
	 * as a missing rules file, but validation still continues.
	 */
	public Hashtable FieldRules_2				= null;
	/**
	 * Passed to each result; an agency state of "WI" in any letter case skips the arrestee
	 * no-offense check.
	 */
	public String AgencyState              = "";
	
	// Class used to perform validation.
	public class ValImp {
		
		/**
		 * Set at the start of each DoValidation call; the helpers read it instead of taking the
		 * report as a parameter.
		 */
		private IncidentReport Report								= null;
		/**
		 * Created anew on each DoValidation call, so findings from an earlier call are not carried
		 * over.
		 */
		private MICRValidatorResult Result							= null;
		
		/**
		 * Maps role codes to the role groups "A", "S" and "V"; when it is empty, lookups fall back
		 * to calls that take the raw role code.
		 */
		private Map InvolvementGroupCodes;
		
		/**
		 * Set for each offense in the main loop and set back to null after that loop.
		 */
		private IncidentSituation CurrentIncidentSituation;
		/**
		 * Not cleared after the offense loop, so later checks label their errors with the last
		 * offense's situation.
		 */
		private String CurrentIncidentSituationDesc;
		
		/**
		 * Validates the given MICR report and returns the collected validation results.
		 */
		public MICRValidatorResult DoValidation(IncidentReport report)
		{
			MC.Trace("MICRValidator.DoValidation()");
			
			// Start time for the duration that is traced just before the result is returned.
			long start = BASUTIL.GetCurTimeMS();
			
			this.Report = report;
			
			Result = new MICRValidatorResult(MC, AgencyState);
			
			List Offenses								= null;
			List Properties								= null;
			List Victims								= null;
			List Arrestee								= null;
			List Situations								= null;
			List Locations = null;
			List MICROffenses 							= null;
			Vector Offenders							= null;
			
			if (report == null || report.GetIncident() == null)
				MC.Trace("Report or incident is null");
			else
				MC.Trace("Report:" + report.GetIncident().IncidentNumber);
			
			// With v2016A at its initial true value, the role mapping comes from the "RoleCode"
			// list rather than from the mapping file.
			if (v2016A)
			{
				InvolvementGroupCodes = GetListMap("RoleCode", true);
			}
			else
			{
				InvolvementGroupCodes = GetListFileMap("rolegroupmapping.txt");
			}

			Situations = report.GetIncidentSituations();
			// Works on a copy so that adding the synthetic main-incident situation leaves the
			// report's own list unchanged.
			Situations = new ArrayList(Situations);	

			// When situations exist, the main incident is validated as a situation of its own.
			if (Situations != null && !Situations.isEmpty())
			{
				// The main incident becomes situation ID 0 and takes its clearance, edit and
				// status codes from the incident; "Main Incident" is used as the label in its
				// errors.
				IncidentSituation incSit = new IncidentSituation();
				Incident incident = Report.GetIncident();
	
				incSit.AccessAllowed = incident.AccessAllowed;
				incSit.CreatedDate = incident.CreatedDate;
				incSit.Description = "Main Incident";
				incSit.ExceptionalClearanceCode = incident.ExceptionalClearanceCode;
				incSit.ExceptionalClearanceDate = incident.ExceptionalClearanceDate;
				incSit.IncidentID = incident.IncidentID;
				incSit.NIBREditCode = incident.NIBREditCode;
				incSit.NIBRStatusCode = incident.NIBRStatusCode;
				incSit.SituationID = 0;
				incSit.SituationNumber = 0;
	
				// NIBREditCode must be non-null here; the edit code "U" marks the main incident as
				// unfounded.
				if(incSit.NIBREditCode.equals("U"))
				{
					incSit.Unfounded = "Y";
				}
				else
				{
					incSit.Unfounded = "N";
				}
	
				Situations.add(incSit);
			}
			
			// Only reported here; the offense and involvement checks still run, with whatever
			// rules ValidateOffense can find.
			if (FieldRules_2.size() == 0)
			{
				Result.MissingRulesFile("offensefileclass_rules.csv");
			}
	
			// Must have at least one Location -- Punch error if this fails.
			// A situation without locations of its own falls back to the report's locations.
			if (!RunningOnServer)
			{
				// Example: if situation 5 has no locations of its own, the report's locations are
				// used, and an error naming that situation is raised only when both lists are
				// empty.
				Locations = null;
				if (Situations != null && !Situations.isEmpty())
				{
					Iterator iter = Situations.iterator();
					IncidentSituation incSit = null;
					while (iter.hasNext())
					{
						incSit = (IncidentSituation)iter.next();
						Locations = null;
						Locations = report.GetLocationsBySituation(incSit.SituationID);
						
						if (Locations == null || Locations.isEmpty())
						{
							Locations = report.GetLocations();
						}
						MC.Trace(Locations.size() + " Location records.");
						if (Locations.size() == 0)
						{
							Result.SetLocationMustBeAdded(true);
							Result.MissingRecord(Address.class.getName(), "Location must be given.", "", incSit.Description);
						}
					}
				}
				else
				{
					Locations = report.GetLocations();
					MC.Trace(Locations.size() + " Location records.");
					if (Locations.size() == 0)
					{
						Result.SetLocationMustBeAdded(true);
						Result.MissingRecord(Address.class.getName(), "Location must be given.", "", "");
					}
				}
			}
			
			
			
			// Must have at least one Offense -- Punch error if this fails.
			Offenses = null;
			MICROffenses = null;
			// Each situation needs its own offense; CheckForPeopleWithMissingOffense runs only
			// when that situation has more than one MICR offense.
			if (Situations != null && !Situations.isEmpty())
			{
				IncidentSituation incSit = null;
				Iterator iter = Situations.iterator();
				
				while (iter.hasNext())
				{		
					incSit = (IncidentSituation)iter.next();
					if (Offenses != null)
					{
						Offenses = null;
					}
					Offenses = report.GetOffensesByIncidentSituations(incSit.SituationID);
					MC.Trace(Offenses.size() + " Offense records.");
					MICROffenses = GetMICROffenses(report, incSit);
					if (Offenses.size() == 0)
					{
						Result.SetOffenseMustBeAdded(true);
						Result.MissingRecord(Offense.class.getName(), "Offense must be given.", "", incSit.Description);
					}
					else
					{
						CheckForInvolvementOnAllOffenses(Offenses);
						if (MICROffenses.size() > 1)
						{
							CheckForPeopleWithMissingOffense(Offenses, incSit);
						}
					}
				}
			}
			else
			{
				Offenses = report.GetOffenses();
				MC.Trace(Offenses.size() + " Offense records.");
				MICROffenses = GetMICROffenses(report, null);
				if (Offenses.size() == 0)
				{
					Result.SetOffenseMustBeAdded(true);
					Result.MissingRecord(Offense.class.getName(), "Offense must be given.", "", "");
				}
				else
				{
					CheckForInvolvementOnAllOffenses(Offenses);
					if(MICROffenses.size() > 1)
					{
						CheckForPeopleWithMissingOffense(Offenses, null);
					}
				}
			}
			
			// Recounted over the whole report; with none, the result is returned early, so the
			// offense, clearance and property checks below never run.
			MICROffenses = GetMICROffenses(report, null);
			if (MICROffenses.size() == 0)
			{ 
				Result.SetNoMICROffenses(true);
				return Result; // No MICR offenses, nothing more to validate.
			}
			
			// Now that all situations have Offenses validate them all.
			Offenses = Report.GetOffenses();
			
			// Properties are fetched once for all offenses.
			Properties = GetMICRProperties(report, false, -1);
			// Maps a MICR code to its rules, filled only for offenses that have rules; two
			// offenses with the same MICR code leave only the later one's rules.
			Hashtable propRules = new Hashtable();
			boolean isArrests = false;
			boolean needsProperty = false;
					
			Iterator iter = Offenses.iterator();
			while (iter.hasNext())
			{		
				Offense offense = (Offense)iter.next();
				
				// The label is the offense's situation description, "Main Incident" when no
				// situation matches but situations exist, and empty otherwise.
				CurrentIncidentSituation = Report.GetIncidentSituations(offense.SituationID);
				if (CurrentIncidentSituation != null)
				{
					CurrentIncidentSituationDesc = (CurrentIncidentSituation.Description == null ? "" : CurrentIncidentSituation.Description);
				}
				else if (Situations != null && !Situations.isEmpty())
				{	
					CurrentIncidentSituationDesc = "Main Incident";
				}
				else
					CurrentIncidentSituationDesc = "";
				
				
				// A null result means no rules apply, and all per-offense checks below are skipped
				// for that offense.
				FieldRules rules = ValidateOffense(offense);
				if (rules != null)
				{					
					// New lists for each offense, so the duplicate and relationship checks only
					// see this offense's involvements.
					Offenders = new Vector();
					Vector Victims_t = new Vector();
					Vector Arrestees_t = new Vector();
					rules.CurIncidentSituation = CurrentIncidentSituation;
					rules.CurIncidentSituationDesc = CurrentIncidentSituationDesc;
					
					Incident inc = report.GetIncident();
					ValidateIncident(inc, rules, offense.MICRCode);
					
					List Involvements = report.GetInvolvements(offense);
					MC.Trace(Involvements.size() + " Involvement records.");
					Iterator iterator = Involvements.iterator();
					
					while (iterator.hasNext())
					{
						Involvement inv = (Involvement)iterator.next();
						Person person = inv.GetPerson();
						// When no group is found, the raw role code is used, so an unmapped code
						// is only checked if it is itself "A", "S" or "V".
						String nibrsRole = TIMSDataTools.GetRoleGroup(inv.RoleCode, InvolvementGroupCodes);
						
						if (!STRUTIL.IsStringSet(nibrsRole, true))
							nibrsRole = inv.RoleCode;
						MC.Trace("Involvement: " + inv.RoleCode + " " + person.LastName  +", "+ person.FirstName);
						
						// Each role runs its duplicate check before the involvement is added to
						// its list, so the involvement is never compared with itself.
						if (nibrsRole.equals("A"))
						{
							CheckForDupInvolvements(inv, Arrestees_t, "Arrestee"); // First Search for duplicate entries.
							Arrestees_t.addElement(inv);
							ValidateArrestee(person, inv.GetArrestDetail(), inv, rules, offense.MICRCode);
						}						
						
						if (nibrsRole.equals("S"))
						{
							CheckForDupInvolvements(inv, Offenders, "Suspect"); // First Search for duplicate entries.
							Offenders.addElement(inv);
							ValidateOffender(person, inv.GetOffenderDetail(), rules, offense.MICRCode);
						}
						
						if (nibrsRole.equals("V"))
						{
							CheckForDupInvolvements(inv, Victims_t, "Victim"); // First Search for duplicate entries.
							Victims_t.addElement(inv);
							ValidateVictim(person, inv.GetVictimDetail(), inv, rules, offense.MICRCode);
						}		
					}
					
					// Suspects and arrestees are combined and their duplicates merged before the
					// victim-offender relationship check, which rule 37 can turn off with 'N'.
					Vector allOffenders = new Vector();
					allOffenders.addAll(Offenders);
					allOffenders.addAll(Arrestees_t);
					
					if (allOffenders.size() > 0 && rules.GetFieldRule(37) != 'N')
					{
						allOffenders = MergeDuplicateOffenders(allOffenders);
						CheckBlankVictimAndOffenderRelationship(Victims_t, allOffenders, offense);
					}
						
					// Any offense with an arrestee sets isArrests; when rule 39 is 'N', a single
					// error is raised against the first arrestee only.
					if (Arrestees_t.size() > 0) 
					{
						isArrests = true;
						if(rules.GetFieldRule(39) == 'N')
						{
							Involvement inv = (Involvement)Arrestees_t.get(0);
							Result.InvalidField(40, "Arrest not allowed for this offense", inv, inv, offense.MICRCode, CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc); 
						}
					}
					
					CheckForMissingRecords(rules, offense, Offenders, Victims_t, Arrestees_t);
					CheckNeedsVictimSociety(Victims_t, offense);					
					
					propRules.put(offense.MICRCode, rules);

					// Check Property (must have at least one) -- Punch error if this fails.
					if (rules.GetFieldRule(52) == 'R' && !RunningOnServer)
					{
						if (Properties.size() == 0)
						{
							Result.SetPropertyMustBeAdded(true);
							Result.MissingRecord(Property.class.getName(), "Property must be given.", offense.MICRCode, CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc);
						}
						else
						{
							needsProperty = true;
							Property prop = null;
							for (int xx=0; xx < Properties.size(); xx++)
							{
								prop = (Property)Properties.get(xx);
		
								if (STRUTIL.IsStringSet(prop.OffenseID, true))
								{
									if (Integer.parseInt(prop.OffenseID) == offense.OffenseID)
									{
										needsProperty = false;
										break;
									}
								}
							}
							
							if (needsProperty)
							{
								Result.SetPropertyMustBeAdded(true);
								Result.MissingRecord(Property.class.getName(), "Property must be given.", offense.MICRCode, CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc);
							}
						}
					}
					else if (rules.GetFieldRule(52) == 'N')
					{
						// Property linked to an offense that does not allow it is an error.
						if (Properties.size() != 0)
						{
							Property prop = null;
							for (int zz = 0; zz < Properties.size(); zz++)
							{
								prop = (Property)Properties.get(zz);
								
								if (STRUTIL.IsStringSet(prop.OffenseID, true) && (Integer.parseInt(prop.OffenseID) == offense.OffenseID))
								{
									Result.InvalidField(53, "Property not allowed for this offense", prop, null, offense.MICRCode,  CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc);
								}
							}
						}
					}

					
					// Extra rules run last, with the role lists gathered for this offense.
					rules.DoExtraRules(report, offense, Offenders, Victims_t, Arrestees_t, Result);
				}
			}
			CurrentIncidentSituation = null;

			
			
			// Both combination checks run per situation: one on that situation's victims and one
			// on its offenses.
			if (Situations != null && !Situations.isEmpty())
			{
				Iterator iterator = Situations.iterator();
				while (iterator.hasNext())
				{
					if (Victims != null)
					{
						Victims = null;
					}
					IncidentSituation incSit = (IncidentSituation)iterator.next();
					// An empty mapping means the lookup uses the raw role code "V".
					if(InvolvementGroupCodes.isEmpty())
						Victims = report.GetInvolvements("V", incSit.SituationID);
					else
						Victims = report.GetInvolvements(new String[] {"V"}, InvolvementGroupCodes, incSit.SituationID);
					if (Victims != null && Victims.size() > 0)
					{
						CheckforInvalidOffenseCombinations(Victims, Result, incSit);
					}
					if (Offenses != null)
					{
						Offenses = null;
					}
					Offenses = report.GetOffensesByIncidentSituations(incSit.SituationID);
					if (Offenses != null && Offenses.size() > 0)
					{
						CheckforInvalidOffenseCombinations(Result, incSit, Offenses);
					}
				}
			}
			else
			{
				// Without situations, both combination checks run once over the whole report, with
				// a null situation.
				if(InvolvementGroupCodes.isEmpty())
					Victims = report.GetInvolvements("V");
				else
					Victims = report.GetInvolvments(new String[] {"V"}, InvolvementGroupCodes);
				if (Victims != null && Victims.size() > 0)
				{
					CheckforInvalidOffenseCombinations(Victims, Result, null);
				}
				if(Offenses != null && Offenses.size() > 0)
				{
					CheckforInvalidOffenseCombinations(Result, null, Offenses);	
				}
			}	
			// Runs over the whole report, not per situation.
			CheckForPeopleWithNoOffense(report);
			if (Situations != null && !Situations.isEmpty())
			{
				Iterator iterator = Situations.iterator();
				
				while (iterator.hasNext())
				{
					if (Arrestee != null)
					{	
						Arrestee = null;
					}
					// isArrests is recomputed from this situation's arrestees, which replaces the
					// value set in the offense loop.
					IncidentSituation incSit = (IncidentSituation)iterator.next();
					if(InvolvementGroupCodes.isEmpty())
						Arrestee = report.GetInvolvements("A", incSit.SituationID);
					else
						Arrestee = report.GetInvolvements(new String[] {"A"}, InvolvementGroupCodes, incSit.SituationID);
					if (Arrestee != null && Arrestee.size() > 0)
					{
						isArrests = true;
					}
					else
					{
						isArrests = false;
					}
					if (Arrestee != null)
					{	
						Arrestee = null;
					}
					if(InvolvementGroupCodes.isEmpty())
						Arrestee = report.GetInvolvements(new String[] {"A", "S"}, incSit.SituationID);
					else
					{
						Arrestee = report.GetInvolvements(new String[] {"A","S"}, InvolvementGroupCodes, incSit.SituationID);
					}
		
					// CheckOffenderAges takes a list of involvements.
					boolean isAgeKnown = CheckOffenderAges(Arrestee);
					
					// Do extra Exceptional clearance validation.
					ValidateExceptionalClearence(report.GetIncident(), isArrests, Result, incSit, isAgeKnown);
				}
			}
			else
			{
				if (Arrestee != null)
				{
					Arrestee = null;
				}
				if(InvolvementGroupCodes.isEmpty())
					Arrestee = report.GetInvolvements(new String[] {"A", "S"});
				else
					Arrestee = report.GetInvolvements(new String[] {"A", "S"}, InvolvementGroupCodes);
				// An age counts as known when there are no offenders at all; isArrests keeps the
				// value set in the offense loop.
				boolean isAgeKnown = true;
				if (Arrestee != null && !Arrestee.isEmpty())
					isAgeKnown = CheckOffenderAges(Arrestee);
				ValidateExceptionalClearence(report.GetIncident(), isArrests, Result, null, isAgeKnown);
			}
					
			// Properties are validated only when at least one offense had rules.
			if (propRules.size() > 0)
			{
				ValidateProperties(Properties, Result.IsPropertyRequired(), propRules);
			}
			
			// Property findings are merged into the result before it is returned.
			Result.MergeProperyResults();
			
			long duration = BASUTIL.GetTimeDiff(start);
			MC.Trace("DoValidation took: " + duration + "ms");
			
			return Result;
		}


		/**
		 * Checks suspects, then arrestees (skipped for WI agencies), then victims.
		 */
		private void CheckForPeopleWithNoOffense(IncidentReport report)
		{
			CheckForPeopleWithNoOffense(report, "S");
			if (!AgencyState.equalsIgnoreCase("WI")) // Arrestees are not checked for WI agencies.
				CheckForPeopleWithNoOffense(report, "A");
			CheckForPeopleWithNoOffense(report, "V");
		}
		
		
		@SuppressWarnings("unchecked")
		private void CheckForPeopleWithNoOffense(IncidentReport report, String roleCode)
		{
			// Runs across the whole report without a situation filter; each involvement without an
			// offense gets field 0 and the last offense's situation label.
			List Involvements = report.GetInvolvments(new String[] {roleCode}, InvolvementGroupCodes );
			MC.Trace(Involvements.size() + " Involvement records. roleCode:" + roleCode);
			Iterator iterator = Involvements.iterator();
			while (iterator.hasNext())
			{
				Involvement inv = (Involvement)iterator.next();
				if (inv.GetOffense() == null)
					Result.InvalidField(0, "Offense Code not set", inv, inv, "", CurrentIncidentSituationDesc== null ? "" : CurrentIncidentSituationDesc); 
			}
		}
		

		/**
		 * Runs only when the UseIncidentSituations parameter is on (its default is true). It
		 * builds a set of MICR codes for each person from their suspect and arrestee involvements,
		 * then reports each offense that some person is not linked to.
		 */
		private void CheckForPeopleWithMissingOffense(List<Offense> offenses, IncidentSituation incSit)
		{
			boolean bUseIncidentSituation = MC.GetSys().GetParameter("UseIncidentSituations", true);
			if (!bUseIncidentSituation)
				return;
		
			if (offenses == null || offenses.isEmpty())
			{
				return;
			}

			List<Involvement> suspects = null;
			List<Involvement> arrestees = null;
			List<Person>  suspectsPeople = null;
			List<Person> arresteePeople = new ArrayList<Person>();
			Vector allOffenders = new Vector();
			if(InvolvementGroupCodes.isEmpty())
			{
				if (incSit != null)
				{
					suspects = Report.GetInvolvements("S", incSit.SituationID);
					arrestees = Report.GetInvolvements("A", incSit.SituationID);
				}
				else
				{
					suspects = Report.GetInvolvements("S");
					arrestees = Report.GetInvolvements("A");
				}				
			}
			else
			{
				if (incSit != null)
				{
					suspects = Report.GetInvolvements(new String[] {"S"}, InvolvementGroupCodes, incSit.SituationID);
					arrestees = Report.GetInvolvements(new String[] {"A"}, InvolvementGroupCodes, incSit.SituationID);
				}
				else{
					suspects = Report.GetInvolvments(new String[] {"S"},InvolvementGroupCodes);
					arrestees = Report.GetInvolvments(new String[] {"A"}, InvolvementGroupCodes);
				}
			}
			boolean bFoundOffender = false;
			boolean bAllOffendersOnOffense = true;
			// Suspects and arrestees are checked together, so a person who is both contributes the
			// codes of both involvements.
			if (suspects != null && !suspects.isEmpty())
			{
				allOffenders.addAll(suspects);
			}
			if (arrestees != null && !arrestees.isEmpty())
			{
				allOffenders.addAll(arrestees);
			}
		
			// A placeholder situation gives an empty description when the check covers the whole
			// report.
			if (incSit == null)
			{
				 incSit = new IncidentSituation();
				 incSit.Description = "";
				 incSit.SituationID = 0;
				 incSit.SituationNumber = 0;
			}
			// MICR codes of each offender, keyed by name ID.
		    LinkedHashMap<Integer, MissingOffenseForOffenderInfo > offenderInfo = new LinkedHashMap<Integer, MissingOffenseForOffenderInfo>();
		
			// Involvements without an offense or a MICR code are skipped, so a person with none is
			// left out of the comparison entirely.
			for (int i = 0; i < allOffenders.size(); i++)
			{
		        Involvement offInv = (Involvement) allOffenders.get(i);
		        
		        if (offInv.GetOffense() != null && STRUTIL.IsStringSet(offInv.GetOffense().MICRCode) )
		        {
		        	int nameID = offInv.GetPerson().NameID;
		        	MissingOffenseForOffenderInfo offInfo = null;
		        	// Keyed by NameID, so several involvements of the same person add to a single
		        	// entry.
		        	if(offenderInfo.containsKey(nameID))
		        		offInfo = offenderInfo.get(nameID);
		        	else
		        		offInfo = new MissingOffenseForOffenderInfo();

		        	offInfo.addToMicrCodes(offInv.GetOffense().MICRCode);
		        	offenderInfo.put(nameID, offInfo);
		        }
			}
		    
		    // Example: person 1 is on codes A1 and B2 and person 2 only on A1; offense B2 gets one
		    // error because person 2 lacks it, and offense A1 passes.
		    for(Offense offense : offenses)
		    {
		        bAllOffendersOnOffense = true;
		    	// Offenses with a blank MICR code are skipped, and each offense raises at most one
		    	// error.
		    	if(offense != null  && STRUTIL.IsStringSet(offense.MICRCode) )
		    	{
		            for (Map.Entry<Integer, MissingOffenseForOffenderInfo> entry : offenderInfo.entrySet()) 
		            {
		            	MissingOffenseForOffenderInfo offInfo = entry.getValue();

		        		if(!offInfo.getMicrCodes().contains(offense.MICRCode))
		        		{
		        			bAllOffendersOnOffense = false;
		        			break;
		        		}
		            }
		        	
		        	if (!bAllOffendersOnOffense)
		        	{
						Result.InvalidField(0, "All offenders are not on all offenses. This may need to be split.", offense, null, offense.MICRCode, incSit == null ? "" : incSit.Description); 
		        	}
		        }
		    }
		}
			
	}
}
