/*
 * Checks an incident report's property records, drug entries and offense combinations against
 * state-specific rules, and records each failure on a MICRValidatorResult. The agency state picks
 * the rule set: "MI" gets its own codes and field table, and "WI" gets the extra drug checks.
 * Tools gives lookups to the inner ValImp, which holds the report, the result and the current
 * incident situation for the whole run. ValidateProperties runs the field rules and
 * ValidatePropertyAdditional for each property and offense code, then passes the collected drug
 * properties to ValidatePropertyDrugs. The two CheckforInvalidOffenseCombinations overloads
 * compare MICR codes pairwise, either for a situation's offenses or for each victim.
 */
package com.garvilia.talon.tims.micr;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MICRValidator
{
  private MCONTROL MC;
  /**
   * Chooses the rule set for the checks below. Most comparisons ignore case, but the
   * pending-inventory checks in ValidatePropertyAdditional use exact equals. The empty default
   * matches neither "MI" nor "WI", so the non-MI branches apply.
   */
  public String AgencyState = "";
  private Tools Tools;
  /**
   * Raw map from a suspected drug type code to the name placed in drug-category messages.
   * CheckDrugCategories reads it on every call.
   */
  private Map PropertyDrugTypes;
  
  public class Tools
  {
    /**
     * Linear search that returns the first matching index, or -1 when none matches. val must be
     * non-null because equals is called on it; null entries in vals are tolerated.
     */
    public int IndexInArray(String val, String[] vals)
    {
      for (int i = 0; i < vals.length; i++)
      {
        if (val.equals(vals[i])) {
          return i;
        }
      }
      return -1;
    }
    
    /**
     * An "MI" agency, in any letter case, reads the MICR field table; every other state reads the
     * NIBRS table. fldNum must be a valid index into the chosen array.
     */
    public String GetFieldID(int fldNum)
    {
      if (AgencyState.equalsIgnoreCase("MI")) {
        return MICRValidatorFieldInfo.MICRFieldIDs[fldNum];
      }
      return NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum];
    }
    
    /**
     * A missing offense gives "" instead of null, so callers can treat a blank code as "property
     * not linked to an offense".
     */
    public String GetOffenseMICRCode(int offenseID, IncidentReport Report)
    {
      Offense offense = Report.GetOffense(offenseID);
      if (offense == null) {
        return "";
      }
      return offense.MICRCode;
    }
  }
  
  /**
   * Holds the state of one validation run. Report and Result must be set before any check runs,
   * because every error is written through Result.
   */
  public class ValImp
  {
    private IncidentReport Report;
    private MICRValidatorResult Result;
    /**
     * Both situation fields are overwritten for each property in ValidateProperties. Every
     * InvalidField call reads the description, so the fields must be set before that property's
     * checks run.
     */
    private IncidentSituation CurrentIncidentSituation;
    private String CurrentIncidentSituationDesc;
    
    /**
     * Validates each property against the FieldRules of its offense's MICR code, or against every
     * rule set when it has none. Along the way it collects Wisconsin drug properties and runs the
     * drug category check on them after the loop.
     */
    private void ValidateProperties(List props, boolean propertyRequired, Hashtable allPropRules)
    {
      MICRValidator.this.MC.TraceCall("ValidateProperties()");
      MICRValidator.this.MC.Trace(props.size() + " Property records.  propertyRequired=" + propertyRequired);
      String sMICRCode = "";
      String valNone = "";
      String valUnknown = "";
      Enumeration propOffensees;
      if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI"))
      {
        valNone = "0";
        valUnknown = "9";
      }
      else
      {
        valNone = "1";
        valUnknown = "8";
      }
      Vector vMICRCodes = new Vector();
      List<Property> drugProperties = new ArrayList();
      boolean bReportHasSituations = false;
      bReportHasSituations = !this.Report.GetIncidentSituations().isEmpty();
      for (Iterator localIterator1 = props.iterator(); localIterator1.hasNext();)
      {
        Property prop = (Property)localIterator1.next();
        MICRValidator.this.MC.Trace("Check property: " + prop);
        // Wisconsin only: drug properties (class "10", sent to NIBRS) are collected only when
        // their offense has a MICR code; a blank or non-numeric OffenseID matches no offense.
        if ((MICRValidator.this.AgencyState.equalsIgnoreCase("WI")) && 
          (prop.PropertyClass.equals("10")) && (STRUTIL.StrToBool(prop.ToNIBRSFlag)))
        {
          Offense off = this.Report.GetOffense(STRUTIL.StrToInt(prop.OffenseID, -1));
          if ((off != null) && (STRUTIL.IsStringSet(off.MICRCode))) {
            drugProperties.add(prop);
          }
        }
        // Non-drug properties sent to NIBRS have their drug fields blanked on the Property object
        // itself. This happens before validation, so fields 58 to 60 see empty values for them.
        if ((!prop.PropertyClass.equals("10")) && (STRUTIL.StrToBool(prop.ToNIBRSFlag)))
        {
          prop.SuspectedDrugType = "";
          prop.EstimatedDrugQty = "";
          prop.DrugMeasurementType = "";
        }
        // A blank or non-numeric OffenseID gives -1, so no situation is looked up. A positive ID
        // is looked up only when the report has situations at all.
        int offenseid = STRUTIL.StrToInt(prop.OffenseID, -1);
        if ((offenseid > 0) && (bReportHasSituations)) {
          this.CurrentIncidentSituation = this.Report.GetIncidentSituations(this.Report.GetOffense(offenseid).SituationID);
        } else {
          this.CurrentIncidentSituation = null;
        }
        // The description is "" when the report has no situations, and "Main Incident" when it has
        // situations but this property maps to none. Otherwise it is the situation's own
        // description, or "" when that description is null.
        if ((this.CurrentIncidentSituation == null) && (!bReportHasSituations)) {
          this.CurrentIncidentSituationDesc = "";
        } else if ((this.CurrentIncidentSituation == null) && (bReportHasSituations)) {
          this.CurrentIncidentSituationDesc = "Main Incident";
        } else {
          this.CurrentIncidentSituationDesc = (this.CurrentIncidentSituation.Description == null ? "" : this.CurrentIncidentSituation.Description);
        }
        // A linked property is checked only against its offense's code, through the reused
        // single-element vector. An unlinked one is checked against every key of allPropRules. For
        // example, an unlinked property with three rule entries is validated three times, once per
        // code.
        sMICRCode = GetOffenseMICRCode(STRUTIL.StrToInt(prop.OffenseID, -1));
        if (STRUTIL.IsStringSet(sMICRCode))
        {
          vMICRCodes.removeAllElements();
          vMICRCodes.add(sMICRCode);
          propOffensees = vMICRCodes.elements();
        }
        else
        {
          propOffensees = allPropRules.keys();
        }
        while (propOffensees.hasMoreElements())
        {
          String MICROffenseCode = (String)propOffensees.nextElement();
          FieldRules propRules = (FieldRules)allPropRules.get(MICROffenseCode);
          // Keys with no FieldRules entry are skipped without an error.
          if (propRules != null)
          {
            propRules.CurIncidentSituation = this.CurrentIncidentSituation;
            propRules.CurIncidentSituationDesc = this.CurrentIncidentSituationDesc;
            if (STRUTIL.IsStringSet(sMICRCode)) {
              propRules.SetPropertyIsLinkedToOffense(true);
            } else {
              propRules.SetPropertyIsLinkedToOffense(false);
            }
            // A result entry is created for each offense code and property pair before that pair's
            // field checks run.
            MICRValidatorResult curResult = this.Result.CreatePropertyOffense(MICROffenseCode, prop);
            ValidatePropertyAdditional(prop, props.size(), MICROffenseCode, props);
            if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI")) {
              propRules.ValidateField(52, prop.ItemNumber, prop, null, MICROffenseCode, curResult, "ItemNumber");
            }
            propRules.ValidateField(53, prop.PropertyLossType, prop, null, MICROffenseCode, curResult, "PropertyLossType");
            propRules.ValidateField(54, prop.PropertyClass, prop, null, MICROffenseCode, curResult, "PropertyClass");
            // Field 54 runs twice: first through the rules, then through the separate
            // invalid-value check with "99".
            CheckIfInvalid(54, prop.PropertyClass, prop, null, "99", MICROffenseCode);
            propRules.ValidateField(55, prop.PropertyValue, prop, null, MICROffenseCode, curResult, "PropertyValue");
            propRules.ValidateField(56, prop.DateRecovered, prop, null, MICROffenseCode, curResult, "DateRecovered");
            

            // The recovery date is compared with the incident's FromDate when one is set, and with
            // ReportDate otherwise. A recovery before that date is reported under field 56.
            DATE compDate = null;
            DATE recoveredDate = null;
            if (BASUTIL.IsStringSet(this.Report.GetIncident().FromDate)) {
              compDate = new DATE(this.Report.GetIncident().FromDate);
            }
            if (compDate == null) {
              compDate = new DATE(this.Report.GetIncident().ReportDate);
            }
            recoveredDate = ValidateDate(56, prop.DateRecovered, this.Report.GetIncident(), this.Result, "DateRecovered", prop, null, MICROffenseCode);
            if ((compDate != null) && (recoveredDate != null) && (recoveredDate.Before(compDate))) {
              this.Result.InvalidField(56, "Date Recovered before Report Date or Occurrence Date", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
            }
            // A date recovered that parses while no recovered value is entered gives a field 65
            // error.
            if ((recoveredDate != null) && (!STRUTIL.IsStringSet(prop.RecoveredValue))) {
              this.Result.InvalidField(65, "Recovered Value must be entered", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
            }
            propRules.ValidateField(57, prop.VehicleCount, prop, null, MICROffenseCode, curResult, "VehicleCount");
            propRules.ValidateField(58, prop.SuspectedDrugType, prop, null, MICROffenseCode, curResult, "SuspectedDrugType");
            propRules.ValidateField(59, prop.EstimatedDrugQty, prop, null, MICROffenseCode, curResult, "EstimatedDrugQty");
            propRules.ValidateField(60, prop.DrugMeasurementType, prop, null, MICROffenseCode, curResult, "DrugMeasurementType");
            


            MICRValidator.this.MC.TraceBlankLine();
          }
        }
        // This runs once per property, after all of its offense codes. It checks a none or unknown
        // loss type against the whole property list.
        if ((prop.PropertyLossType.equals(valNone)) || (prop.PropertyLossType.equals(valUnknown))) {
          CheckInvalidNoneUnknownProperty(prop, props);
        }
      }
      // Drug checks run only for "WI". CurrentIncidentSituation still holds the value set for the
      // last property in the loop. If that value is a situation, only drug properties linked to
      // that situation's offenses are checked; otherwise every collected drug property is checked.
      if (MICRValidator.this.AgencyState.equalsIgnoreCase("WI")) {
        if ((bReportHasSituations) && (this.CurrentIncidentSituation != null))
        {
          List<Offense> offenses = this.Report.GetOffensesByIncidentSituations(this.CurrentIncidentSituation.SituationID);
          if ((offenses != null) && (!offenses.isEmpty()))
          {
            // Collects the drug properties that belong to the offenses of the current situation
            List<Property> drugProperties2 = new ArrayList();
            for (Offense off : offenses)
            {
              for (Property prop : drugProperties)
              {
                if ((STRUTIL.IsStringSet(prop.OffenseID)) && 
                  (Integer.parseInt(prop.OffenseID) == off.OffenseID)) {
                  drugProperties2.add(prop);
                }
              }
            }
            ValidatePropertyDrugs(drugProperties2);
          }
        }
        else
        {
          ValidatePropertyDrugs(drugProperties);
        }
      }
    }
    
    /**
     * Checks rules that span fields for one property under one offense code. numProperties and
     * props cover the whole property list, not only properties under this code.
     */
    private void ValidatePropertyAdditional(Property prop, int numProperties, String MICROffenseCode, List props)
    {
      // The pending-inventory class ("77" for MI, "88" for WI) is valid only when it is the single
      // property in the list. Both state checks here are case-sensitive.
      if ((prop.PropertyClass.equals("77")) && (MICRValidator.this.AgencyState.equals("MI")) && (numProperties != 1)) {
        this.Result.InvalidField(54, "Property class: Pending Inventory must exist alone", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
      }
      if ((prop.PropertyClass.equals("88")) && (MICRValidator.this.AgencyState.equals("WI")) && (numProperties != 1)) {
        this.Result.InvalidField(54, "Property class: Pending Inventory must exist alone", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
      }
      // A blank or non-numeric vehicle count becomes -1 and skips these checks. A positive count
      // needs one of the five listed offense codes. It also needs a loss type found in the
      // GetStringArray(531) list.
      int vehicleCount = STRUTIL.StrToInt(prop.VehicleCount, -1);
      if (vehicleCount > 0)
      {
        if ((!MICROffenseCode.equals("24001")) && (!MICROffenseCode.equals("24002")) && (!MICROffenseCode.equals("12001")) && (!MICROffenseCode.equals("240")) && (!MICROffenseCode.equals("280"))) {
          this.Result.InvalidField(57, "Vehicle Count used but Offense is not stolen vehicle.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
        String[] values = GetStringArray(531);
        int index = MICRValidator.this.Tools.IndexInArray(prop.PropertyLossType, values);
        if (index < 0) {
          this.Result.InvalidField(57, "Vehicle Count used on non-stolen Property.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      // Any non-empty Date Recovered needs loss type "1", "5" or "7".
      if (STRUTIL.IsStringSet(prop.DateRecovered))
      {
        String[] values = { "1", "5", "7" };
        int index = MICRValidator.this.Tools.IndexInArray(prop.PropertyLossType, values);
        if (index < 0) {
          this.Result.InvalidField(56, "Date Recovered set on non-Recovered Property.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      // Loss type "5" is allowed for MI only with offense code 24002 or 28000. Other states allow
      // it with code 250 or 280, or when another property of the same class has loss type "7". The
      // loop also visits prop itself, but that entry's loss type is "5", so it never counts as the
      // stolen record.
      if (MICRValidator.this.AgencyState.equalsIgnoreCase("MI"))
      {
        if ((prop.PropertyLossType.equals("5")) && (!MICROffenseCode.equals("24002")) && (!MICROffenseCode.equals("28000"))) {
          this.Result.InvalidField(53, 
            new StringBuilder().append("Recovered Loss Type invalid for a ").append(MICROffenseCode).toString(), prop, 
            null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      else if ((prop.PropertyLossType.equals("5")) && (!MICROffenseCode.equals("250")) && (!MICROffenseCode.equals("280")))
      {
        boolean validStolen = false;
        if (props.size() > 1)
        {
          Iterator iterator = props.iterator();
          while (iterator.hasNext())
          {
            Property propNext = (Property)iterator.next();
            if ((propNext.PropertyClass.equals(prop.PropertyClass)) && 
              (propNext.PropertyLossType.equals("7")))
            {
              validStolen = true;
              break;
            }
          }
        }
        if (!validStolen) {
          this.Result.InvalidField(53, 
            new StringBuilder().append("Recovered Loss Type invalid for a ").append(MICROffenseCode).append(" with no Stolen record").toString(), 
          
            prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
      // A blank or unparsable recovered value becomes 0.0, so a loss type "5" without a value
      // fails this check.
      double recoveredValue = CONVERT.StrToDouble(prop.RecoveredValue, 0.0D);
      if ((prop.PropertyLossType.equals("5")) && (recoveredValue <= 0.0D)) {
        this.Result.InvalidField(65, "Recovered Value must be greater than zero.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
      }
      // A missing or zero property value is flagged only when the loss type is in the field-53
      // list and the class is not in the field-54 list. Loss type "6" with class "10" is exempt.
      // For example, loss "6" with class "10" passes, while loss "6" with class "11" fails when
      // class "11" is not listed.
      double propValue = CONVERT.StrToDouble(prop.PropertyValue, 0.0D);
      if (propValue <= 0.0D)
      {
        String[] values = GetStringArray(53);
        int index = MICRValidator.this.Tools.IndexInArray(prop.PropertyLossType, values);
        if (index >= 0)
        {
          String[] classValues = GetStringArray(54);
          index = MICRValidator.this.Tools.IndexInArray(prop.PropertyClass, classValues);
          if ((index < 0) && ((!prop.PropertyLossType.equals("6")) || (!prop.PropertyClass.equals("10")))) {
            this.Result.InvalidField(55, "Property Value must be greater than zero.", prop, null, MICROffenseCode, this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
          }
        }
      }
    }
    
    /**
     * Fewer than two drug properties cannot repeat a category, so the method returns early. Each
     * property's type and measurement go through CheckDrugCategories with one shared map. The
     * second and later repeats of a type and category pair each log a field 58 error with no
     * property attached.
     */
    private void ValidatePropertyDrugs(List<Property> props)
    {
      if ((props == null) || (props.size() < 2)) {
        return;
      }
      LinkedHashMap<String, ArrayList<Integer>> alCategories = new LinkedHashMap();
      String drugType1 = "";
      String drugMeasureType1 = "";
      

      String drugType2 = "";
      String drugMeasureType2 = "";
      for (int i = 0; i < props.size(); i++)
      {
        drugType1 = props.get(i).SuspectedDrugType;
        drugMeasureType1 = props.get(i).DrugMeasurementType;
        String sMsg = CheckDrugCategories(drugType1, drugMeasureType1, alCategories);
        if (STRUTIL.IsStringSet(sMsg)) {
          this.Result.InvalidField(58, sMsg, null, null, "", this.CurrentIncidentSituationDesc == null ? "" : this.CurrentIncidentSituationDesc);
        }
      }
    }
    
    /**
     * Maps the measurement to a category from 1 to 4, or 0 for any unlisted code, and records that
     * category under the drug type. It returns the built message when the pair was already
     * recorded and "" when it is new. For example, "GM" then "KG" for the same type are both
     * category 4, so the second call returns the message; "GM" then "LT" are categories 4 and 1,
     * so neither does.
     */
    private String CheckDrugCategories(String drugType, String drugMeasure, LinkedHashMap<String, ArrayList<Integer>> alCategories)
    {
      StringBuilder sbMsg = new StringBuilder();
      // The message is always built, even when the pair turns out to be new and "" is returned.
      sbMsg.append(new StringBuilder().append("Only one drug type ").append(MICRValidator.this.PropertyDrugTypes.get(drugType)).append(" allowed for ").toString());
      int catnum = 0;
      if (("FO".equals(drugMeasure)) || ("GL".equals(drugMeasure)) || ("LT".equals(drugMeasure)) || ("ML".equals(drugMeasure)))
      {
        sbMsg.append("fluid ounces, gallon, liter, milliliter ");
        catnum = 1;
      }
      else if ("XX".equals(drugMeasure))
      {
        catnum = 2;
        sbMsg.append("not reported ");
      }
      else if (("DU".equals(drugMeasure)) || ("NP".equals(drugMeasure)) || ("TR".equals(drugMeasure)))
      {
        catnum = 3;
        sbMsg.append("dosage units/items, number of plants, trace ");
      }
      else if (("GM".equals(drugMeasure)) || ("KG".equals(drugMeasure)) || ("LB".equals(drugMeasure)) || ("OZ".equals(drugMeasure)) || ("TN".equals(drugMeasure)))
      {
        catnum = 4;
        sbMsg.append("gram, kilogram, pound, ounce, ton ");
      }
      if (alCategories.containsKey(drugType))
      {
        ArrayList alcats = alCategories.get(drugType);
        if ((alcats != null) && (alcats.contains(Integer.valueOf(catnum)))) {
          return sbMsg.toString();
        }
        // A key can be present with a null list only if null was stored under it; a fresh list
        // then replaces it.
        if (alcats == null) {
          alcats = new ArrayList();
        }
        alcats.add(Integer.valueOf(catnum));
        alCategories.put(drugType, alcats);
      }
      else
      {
        ArrayList alnew = new ArrayList();
        alnew.add(Integer.valueOf(catnum));
        alCategories.put(drugType, alnew);
      }
      return "";
    }
    
    /**
     * Returns null when the offense class is not a MICR offense, so callers must check the result
     * before using it.
     */
    private FieldRules GetFieldRules(String offenseFileClass)
    {
      FieldRules rules = new FieldRules(offenseFileClass);
      if (rules.IsMICROffense()) {
        return rules;
      }
      return null;
    }
    
    /**
     * Only writes a trace line; no person field is validated here.
     */
    private void ValidatePerson(Person person)
    {
      MICRValidator.this.MC.Trace("ValidatePerson(" + person.LastName + ", " + person.FirstName + ")");
    }
    
    /**
     * Keeps the first involvement for each person NameID and keeps list order. The first entry is
     * added without a check, so the vector must not be empty.
     */
    private Vector MergeDuplicateOffenders(Vector arrestees)
    {
      Vector allArrestees = new Vector();
      allArrestees.add(arrestees.get(0));
      for (int i = 1; i < arrestees.size(); i++)
      {
        Involvement inv = (Involvement)arrestees.get(i);
        int personID = inv.GetPerson().NameID;
        MergeDuplicateOffenders(allArrestees, inv, personID);
      }
      return allArrestees;
    }
    
    /**
     * Appends the involvement only when no entry already in the list has the same NameID;
     * duplicates are dropped without any message.
     */
    private void MergeDuplicateOffenders(Vector arrestees, Involvement involvement, int arrestPersonID)
    {
      for (int i = 0; i < arrestees.size(); i++)
      {
        Involvement inv = (Involvement)arrestees.get(i);
        inv.GetArrestDetail();
        int personID = inv.GetPerson().NameID;
        if (arrestPersonID == personID) {
          return;
        }
      }
      arrestees.add(involvement);
    }
    
    /**
     * Collects the non-blank MICR codes of a situation's offenses and tests each against every
     * later one. Codes A, B, C give the pairs A-B, A-C and B-C. A code listed twice is tested
     * against itself, and each invalid pair logs a field 14 error.
     */
    private void CheckforInvalidOffenseCombinations(MICRValidatorResult result, IncidentSituation incSit, List<Offense> offenses)
    {
      if (offenses.size() < 2) {
        return;
      }
      boolean bInvalidCombo = false;
      String wMicrCode = "";
      String sMicrCode1 = "";
      String sMicrCode2 = "";
      ArrayList<String> micrCodes = new ArrayList();
      for (Offense off : offenses)
      {
        wMicrCode = off.MICRCode;
        if (STRUTIL.IsStringSet(wMicrCode)) {
          micrCodes.add(wMicrCode);
        }
      }
      if (micrCodes.size() > 1) {
        while (!micrCodes.isEmpty())
        {
          sMicrCode1 = micrCodes.get(0);
          for (int l = 1; l < micrCodes.size(); l++)
          {
            sMicrCode2 = micrCodes.get(l);
            bInvalidCombo = InvalidOffenseCombinationChecker(sMicrCode1, sMicrCode2);
            if (bInvalidCombo) {
              result.InvalidField(14, 
                new StringBuilder().append("Invalid combination of ").append(sMicrCode1).append(" and ").append(sMicrCode2).toString(), null, null, "", incSit == null ? "" : incSit.Description);
            }
          }
          micrCodes.remove(0);
        }
      }
    }
    
    /**
     * With one victim, only a missing offense is reported. Otherwise the head victim's code is
     * gathered with the codes of later entries for the same NameID. Those codes are compared
     * pairwise under field 27, and then the head is dropped. Later entries for the same person
     * stay in the list and are processed again when they reach the head.
     */
    private void CheckforInvalidOffenseCombinations(List<Involvement> victims, MICRValidatorResult result, IncidentSituation incSit)
    {
      if (victims.size() < 2)
      {
        if (victims.get(0).GetOffense() == null)
        {
          Person person = null;
          person = victims.get(0).GetPerson();
          result.InvalidField(27, new StringBuilder().append("No offense found for victim: ").append(person.FirstName).append(" ").append(person.LastName).toString(), victims.get(0), victims.get(0), "", incSit == null ? "" : incSit.Description);
        }
        return;
      }
      boolean bInvalidCombo = false;
      ArrayList<Involvement> vics = new ArrayList();
      ArrayList<String> micrCodes = new ArrayList();
      vics.addAll(victims);
      int iNameID1 = 0;
      int iNameID2 = 0;
      String wMicrCode = "";
      String sMicrCode1 = "";
      String sMicrCode2 = "";
      String vicName = "";
      Offense offense = null;
      Person person = null;
      String firstName = "";
      String lastName = "";
      while (!vics.isEmpty())
      {
        person = vics.get(0).GetPerson();
        if (person != null)
        {
          iNameID1 = person.NameID;
          if (person.FirstName != null) {
            firstName = person.FirstName;
          }
          if (person.LastName != null) {
            lastName = person.LastName;
          }
          // The name goes into the error messages below. When the head has no person, vicName
          // keeps its previous value.
          vicName = new StringBuilder().append(firstName).append(" ").append(lastName).toString();
        }
        else
        {
          MICRValidator.this.MC.Trace("CheckforInvalidOffenseCombinations. Person not defined for victim.");
        }
        offense = vics.get(0).GetOffense();
        if (offense != null) {
          wMicrCode = offense.MICRCode;
        } else {
          wMicrCode = null;
        }
        if (wMicrCode != null) {
          micrCodes.add(wMicrCode);
        }
        for (int j = 1; j < vics.size(); j++)
        {
          person = vics.get(j).GetPerson();
          if (person != null)
          {
            iNameID2 = person.NameID;
            if (iNameID1 == iNameID2)
            {
              offense = vics.get(j).GetOffense();
              if (offense != null) {
                wMicrCode = offense.MICRCode;
              } else {
                wMicrCode = null;
              }
              if (wMicrCode != null) {
                micrCodes.add(wMicrCode);
              }
            }
          }
        }
        // Only two or more gathered codes can form a pair. With fewer, a missing offense is
        // reported instead, using whichever offense was looked up last.
        if (micrCodes.size() > 1)
        {
          while (!micrCodes.isEmpty())
          {
            sMicrCode1 = micrCodes.get(0);
            for (int l = 1; l < micrCodes.size(); l++)
            {
              sMicrCode2 = micrCodes.get(l);
              bInvalidCombo = InvalidOffenseCombinationChecker(sMicrCode1, sMicrCode2);
              if (bInvalidCombo) {
                result.InvalidField(27, 
                  new StringBuilder().append("Invalid combination of ").append(sMicrCode1).append(" and ").append(sMicrCode2).append(" for victim: ").append(vicName).toString(), vics.get(0), vics.get(0), "", incSit == null ? "" : incSit.Description);
              }
            }
            micrCodes.remove(0);
          }
        }
        else if (offense == null)
        {
          result.InvalidField(27, new StringBuilder().append("No offense found for victim: ").append(vicName).toString(), vics.get(0), vics.get(0), "", incSit == null ? "" : incSit.Description);
        }
        // Clearing the codes and removing the head makes each pass start with the next victim, and
        // the outer loop ends once the list is empty.
        micrCodes.clear();
        vics.remove(0);
      }
    }
  }
}
