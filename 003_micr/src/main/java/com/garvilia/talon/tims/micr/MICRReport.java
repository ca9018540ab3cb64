/*
 * Turns incident reports into submission records, either as fixed-width 420-character lines
 * appended to one report file or as one XML file per incident built through
 * TIMSTranslateOriginalXML. AddToReport reads the edit and status codes of the incident or one of
 * its situations, runs MICRValidator, and then skips, fails or sends the record, writing the codes
 * it changes back onto the objects passed in. Each generation pass uses a new ReportGenerator. The
 * generator builds record type 1 first and, while filling its offense, offender, victim, arrestee,
 * property and address blocks, queues overflow records (types 3, 5, 7, 9 and address), then marks
 * the last queued record complete. The generator shares the outer validator, offense lists and
 * bValidWindow flag, and it depends on call order: the header sets delete mode, the offense step
 * fills the reported-code list that later filters use, and offenders are numbered before victims
 * refer to them.
 */
package com.garvilia.talon.tims.micr;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.tims.micr.translate.TIMSTranslateOriginalXML;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.OffenderDetail;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIME;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the report destination, the validator and the per-incident codes that AddToReport fills
 * before each generation pass. One instance is meant to take many AddToReport calls against the
 * same output name: the fixed-width file is removed only in the constructor and is appended to
 * afterwards, and the .err file collects the errors of every failing incident.
 */
public class MICRReport
{
    /**
     * When true, role-to-group codes come from the validator's "RoleCode" list map; otherwise they
     * come from the rolegroupmapping.txt list file. Both IsValidWindowRecord and
     * ReportGenerator.GenerateReport branch on it, so arrestees are picked the same way in both
     * places.
     */
    private boolean v2016A = true;
    /**
     * Every fixed-width record must be exactly this long; CheckRecordLength only traces a
     * mismatch. For record type 1 the widths add up as 29 header + 8 county, city and unused + 26
     * date, indicator, hour, clearance and assist-ORI characters + 84 for four 21-character
     * offense blocks + 6 offender + 53 victim + 28 arrestee + 156 for four 39-character property
     * blocks + 3 flags + 27 filler = 420.
     */
    static final int MICR_RECORD_SIZE = 420;
    private MCONTROL MC;
    private DIRCMDS ReportDir;                        // where to create Report file
    private String OutputName;                        // output report name
    private MICRValidator Validator;
    private MICRValidatorResult Result;
    /**
     * Offenses the validator returns for the current incident or situation, sorted and cut to four
     * by SortOffensesByFileClass. CreateUnknownVictimInvolvement also reads this list.
     */
    private List OffensesReported;                    // current set of offenses=max 4, sorted
    /**
     * Offenses whose MICR code passed the FieldRules_2 check in AppendOffenses. This list goes to
     * the XML translator together with VictimInvolvements.
     */
    private List<Offense> XMLOffensesReported;
    /**
     * MICR codes of the offenses actually written. OffenseIsReported checks against this list, so
     * AppendOffenses must fill it before any offender, victim, arrestee, society or cargo
     * filtering runs.
     */
    private ArrayList OffensesReportedMICRCodes;    // current set of offense codes
    /**
     * Victims kept by AppendVictims in XML mode. translateOffenses receives them later in the same
     * pass.
     */
    private List<Involvement> VictimInvolvements;
    private String StartDate;
    private String EndDate;
    private DATE AgencyStartDate;
    /**
     * Set by AddToReport from IsValidWindowRecord, and also switched on by the generator when a
     * window incident writes an arrestee or a loss type 5 property. It controls the E indicator
     * and whether a W incident produces any output.
     */
    private boolean bValidWindow = false;
    /**
     * Situation being reported, or null when the whole incident is reported. It decides whether
     * edit, status and clearance codes are read from the situation or from the incident.
     */
    private IncidentSituation CurrentIncidentSituation;
    /**
     * Edit, status and clearance codes that AddToReport copies from the situation when there is
     * one, otherwise from the incident, after any unfounded correction.
     */
    private String NIBREditCode;
    private String NIBRStatusCode;
    private String ExceptionalClearanceCode;
    private String ExceptionalClearanceDate;
    /**
     * Chooses between appending fixed-width lines to OutputName and writing one XML file per
     * incident through TIMSTranslateOriginalXML.
     */
    private boolean UseMICRXMLFormat = false;
    /**
     * Passed as text, together with both submit flags, to the MSP structured payload that the
     * header of record type 1 adds in XML mode.
     */
    private String MICRXMLServerMode;
    private boolean MICRXMLSubmitMICR = true;
    private boolean MICRXMLSubmitNDEX = false;
    /**
     * When set, an .htm file holding the translator's HTML content is written next to each XML
     * file.
     */
    private boolean CreateHtmlOutput = false;
    /**
     * Full paths of the XML files written by the most recent AddToReport or
     * GenerateNoCriminalRecord call; each of those calls empties the list first.
     */
    private List<String> XMLFileNames;
    /**
     * Incident number as it appears in XML file names: the text before any dash, padded to 10
     * characters, or to 8 characters followed by a two-digit situation number.
     */
    private String IncidentNumberForXML;

    /**
     * Forwards with an empty ORI, no list map and no AM client. Through the fixed-width
     * constructor, XML output is off.
     */
    public MICRReport(MBCLIENT mb, String virtualMBListsDir, String localListsDir, DIRCMDS reportOutputDir, String outputName, MCONTROL mc, String startDate, String endDate)
    {
        this(mb, "", virtualMBListsDir, localListsDir, reportOutputDir, outputName, mc, null, null, startDate, endDate);
    }

    /**
     * Same as the first constructor but keeps the XML options. ORI, list map and AM client are
     * left empty or null for the validator.
     */
    public MICRReport(MBCLIENT mb, String virtualMBListsDir, String localListsDir, DIRCMDS reportOutputDir, String outputName, MCONTROL mc, String startDate, String endDate, boolean useMICRXMLFormat, String MICRXMLServerMode, boolean bSubmitMICR, boolean bSubmitNDEX, boolean bCreateHtmlOutput)
    {
        this(mb, "", virtualMBListsDir, localListsDir, reportOutputDir, outputName, mc, null, null, startDate, endDate, useMICRXMLFormat, MICRXMLServerMode, bSubmitMICR, bSubmitNDEX, bCreateHtmlOutput);
    }

    /**
     * Fixed-width variant: XML is off, the server mode is empty, and both submit flags and HTML
     * output are false.
     */
    public MICRReport(MBCLIENT mb, String ori, String virtualMBListsDir, String localListsDir, DIRCMDS reportOutputDir, String outputName, MCONTROL mc, HashMap<String, HashMap<String, String>> listMap, AMCLIENT amClient, String startDate, String endDate)
    {
        this(mb, ori, virtualMBListsDir, localListsDir, reportOutputDir, outputName, mc, listMap, amClient, startDate, endDate, false, "", false, false, false);
    }

    /**
     * Builds the validator and converts the date window before OutputName is derived, because
     * GetOutputName substitutes StartDate and EndDate into the name template.
     */
    public MICRReport(MBCLIENT mb, String ori, String virtualMBListsDir, String localListsDir, DIRCMDS reportOutputDir, String outputName, MCONTROL mc, HashMap<String, HashMap<String, String>> listMap, AMCLIENT amClient, String startDate, String endDate, boolean useMICRXMLFormat, String MICRXMLServerMode, boolean bSubmitMICR, boolean bSubmitNDEX, boolean bCreateHtmlOutput)
    {
        ReportDir = reportOutputDir;
        MC = mc;
        UseMICRXMLFormat = useMICRXMLFormat;
        this.MICRXMLServerMode = MICRXMLServerMode;
        this.MICRXMLSubmitMICR = bSubmitMICR;
        this.MICRXMLSubmitNDEX = bSubmitNDEX;
        this.CreateHtmlOutput = bCreateHtmlOutput;
        this.XMLFileNames = new ArrayList<String>();
        MC.Trace("MICRReport(vdir=" + virtualMBListsDir + ", listsDir=" + localListsDir + ", outputDir=" + reportOutputDir.GetDirPath() + ", UseMICRXMLFormat=" + this.UseMICRXMLFormat + ")");
        // The validator is built from the same list sources and AM client, and its results drive
        // every send decision in AddToReport.
        Validator = new MICRValidator(mb, ori, virtualMBListsDir, localListsDir, listMap, amClient, true, mc);
        // A 10-character date in MM/DD/YYYY layout keeps the month, the day and the last two year
        // digits, giving MMDDYY; an 8-character MM/DD/YY date keeps all three parts. Any other
        // length leaves StartDate null, so GetOutputName skips the StartDate variable and
        // GenerateNoCriminalRecord cannot use it.
        if (STRUTIL.IsStringSet(startDate))
        {
            if (startDate.length() == 10)
            {
                StartDate = startDate.substring(0, 2) + startDate.substring(3, 5) + startDate.substring(8, 10);        // MonthDayYear(last 2digit)
            }
            else if (startDate.length() == 8)
            {
                StartDate = startDate.substring(0, 2) + startDate.substring(3, 5) + startDate.substring(6, 8);
            }
        }
        // EndDate follows the same length rule as StartDate.
        if (STRUTIL.IsStringSet(endDate))
        {
            if (endDate.length() == 10)
            {
                EndDate = endDate.substring(0, 2) + endDate.substring(3, 5) + endDate.substring(8, 10);
            }
            else if (endDate.length() == 8)
            {
                EndDate = endDate.substring(0, 2) + endDate.substring(3, 5) + endDate.substring(6, 8);
            }
        }
        // The name template is resolved once, with the current date and time. Every later file
        // name built by this object starts from this result, including the .err file and the XML
        // names.
        OutputName = GetOutputName(outputName);
        // The fixed-width report is only ever appended to afterwards, so an earlier file with the
        // same name is removed here. XML files are removed one at a time as each is written.
        if (UseMICRXMLFormat == false)
        {
            ReportDir.RemoveFile(OutputName, "Previous MICR report.");
        }
        // Starts empty; AppendOffenses clears and refills it on every generation pass.
        OffensesReportedMICRCodes = new ArrayList();
    }

    public String GetIncidentNumberForXML()
    {
        return IncidentNumberForXML;
    }

    /**
     * Creates an empty variable section and sets Date (current date as YYYYMMDD) and Time.
     * StartDate and EndDate are set only when the constructor parsed them.
     * STRUTIL.SubstituteVariableParameters then replaces those variables in the template.
     */
    private String GetOutputName(String outputName)
    {
        INISECTN vars = new INISECTN("Vars", true, MC);                // create empty variable section for date,time,home,etc.
        DATE curDate = new DATE();
        vars.SetParameter("Date", curDate.ToYYYYMMDD());
        vars.SetParameter("Time", DATE.GetCurrentTime());
        if (StartDate != null)
        {
            vars.SetParameter("StartDate", StartDate);
        }
        if (EndDate != null)
        {
            vars.SetParameter("EndDate", EndDate);
        }
        return STRUTIL.SubstituteVariableParameters(outputName, vars, MC);
    }

    /**
     * Returns the live list, not a copy. Its contents are replaced on the next AddToReport or
     * GenerateNoCriminalRecord call, so it must be read before then.
     */
    public List<String> GetXMLFileNames()
    {
        return XMLFileNames;
    }

    /**
     * Decides whether one incident, or one situation of it, is sent, and writes its records. It
     * returns NON-MICR when the record must not be reported, ALREADYSUBMITTED when its status does
     * not allow a send, FAILED when the validation or window checks reject it, and PASSED once
     * records are written and MICRStatus has marked them added. Edit and status codes on
     * incToUpdate, both reports and the situation are changed in place along the way.
     */
    public String AddToReport(IncidentReport incReport, Incident incToUpdate, IncidentReport incReportDup, IncidentSituation incidentSituation)        // incident situation could be null
    {
        MC.TraceCall("MICRReport.AddToReport() inc: " + incToUpdate.IncidentNumber + " micrstatus: " + incToUpdate.NIBRStatusCode);
        // Empties the file list first, so after this call the list names only the files for this
        // incident.
        if (XMLFileNames != null && !XMLFileNames.isEmpty())
        {
            XMLFileNames.clear();
        }
        else if (XMLFileNames == null)
        {
            XMLFileNames = new ArrayList<String>();
        }
        // With no situation, the incident's own codes are used and may be corrected. With a
        // situation, the situation's codes are used and corrected instead, and the incident's
        // codes are left alone here.
        CurrentIncidentSituation = incidentSituation;
        if (CurrentIncidentSituation == null)
        {
            // An incident StatusCode of "11" forces the unfounded edit code. An unfounded incident
            // that is not already in the INCIDENT_UP_TO_DATE_AT_MICR status is then passed to
            // MICRStatus.IncidentDeleted before its codes are copied.
            if (incToUpdate.StatusCode.equals("11") && incToUpdate.NIBREditCode.equalsIgnoreCase(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED) == false)
            {
                incToUpdate.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_UNFOUNDED;
            }
            if (incToUpdate.NIBREditCode.equals(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED) && incToUpdate.NIBRStatusCode.equals(MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR) == false)
            {
                MICRStatus.IncidentDeleted(incToUpdate, MC);
            }

            // The codes are copied after the corrections above, so the checks below see whatever
            // IncidentDeleted left on the incident.
            NIBREditCode = incToUpdate.NIBREditCode;
            NIBRStatusCode = incToUpdate.NIBRStatusCode;
            ExceptionalClearanceCode = incToUpdate.ExceptionalClearanceCode;
            ExceptionalClearanceDate = incToUpdate.ExceptionalClearanceDate;
        }
        else
        {
            // For a situation, the trigger is its Unfounded flag being Y rather than a status
            // code; MICRStatus.IncidentSituationDeleted then plays the part IncidentDeleted plays
            // for the incident.
            if (CurrentIncidentSituation.Unfounded.equalsIgnoreCase("Y") && CurrentIncidentSituation.NIBREditCode.equalsIgnoreCase(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED) == false)
            {
                CurrentIncidentSituation.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_UNFOUNDED;
            }
            if (CurrentIncidentSituation.NIBREditCode.equals(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED) && CurrentIncidentSituation.NIBRStatusCode.equals(MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR) == false)
            {
                MICRStatus.IncidentSituationDeleted(CurrentIncidentSituation, MC);
            }

            NIBREditCode = CurrentIncidentSituation.NIBREditCode;
            NIBRStatusCode = CurrentIncidentSituation.NIBRStatusCode;
            ExceptionalClearanceCode = CurrentIncidentSituation.ExceptionalClearanceCode;
            ExceptionalClearanceDate = CurrentIncidentSituation.ExceptionalClearanceDate;
            MC.Trace("IncidentSituation: " + CurrentIncidentSituation.SituationID + ", " + CurrentIncidentSituation.SituationNumber);
        }
        MC.Trace("NIBREditCode: " + NIBREditCode + ", NIBRStatusCode: " + NIBRStatusCode);
        // An unfounded record whose status is new, ready for its first send, or deleted before
        // sending is skipped without writing anything.
        if (NIBREditCode.equalsIgnoreCase(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED) && (NIBRStatusCode.equalsIgnoreCase(MICRStatus.NEW_INCIDENT_CREATED) || NIBRStatusCode.equalsIgnoreCase(MICRStatus.READY_TO_SEND_ORIGINAL_TO_MICR) || NIBRStatusCode.equalsIgnoreCase(MICRStatus.INCIDENT_DELETED_NEVER_SENT_TO_MICR)))
        {
            MC.Trace("NIBR edit code is Unfounded and incident has not been sent to MICR. Incident: " + incToUpdate.IncidentNumber + "  ID: " + incToUpdate.IncidentID);
            return "NON-MICR";
        }
        else if (NIBRStatusCode.equalsIgnoreCase(MICRStatus.INCIDENT_DELETED_NEVER_SENT_TO_MICR) || NIBRStatusCode.equalsIgnoreCase(MICRStatus.INCIDENT_DELETED_FROM_MICR))
        {
            return "NON-MICR";
        }
        else if (MICRStatus.IsNIBRStatusValidForSend(NIBRStatusCode) == false)
        {
            MC.Trace("NIBRStatusCode is not a valid code for sending incident to MICR. Incident: " + incToUpdate.IncidentNumber + "  ID: " + incToUpdate.IncidentID);
            return "ALREADYSUBMITTED";
        }
        //validate
        Result = Validator.ValidateIncident(incReport);
        Validator.ValidateIncident(incReportDup);
        // For a situation, the offense lookup is redone against that situation alone, so a
        // situation with no MICR offenses is treated as having none even when other situations
        // have some.
        if (CurrentIncidentSituation != null)
        {
            List micrOffenses = Validator.GetMICROffenses(incReport, CurrentIncidentSituation);
            if (micrOffenses.size() == 0)
            {
                Result.SetNoMICROffenses(true);
            }
        }
        // With no reportable offenses and a status of N or blank, the edit code becomes Y on the
        // situation when there is one, otherwise on the incident. With any other status the record
        // is only skipped.
        if (Result.GetNoMICROffenses() && (NIBRStatusCode.equals("N") || NIBRStatusCode.equals("")))
        {
            if (CurrentIncidentSituation != null)
            {
                CurrentIncidentSituation.NIBREditCode = "Y";
            }
            else
            {
                incToUpdate.NIBREditCode = "Y";
            }
            return "NON-MICR";
        }
        else if (Result.GetNoMICROffenses())
        {
            return "NON-MICR";
        }
        // A window record whose window check failed is closed off as up to date, with a passed
        // edit code on the incident and on the passed situation, instead of being left pending.
        if (Result.IsWindowRecord() && Result.IsValidWindowRecord() == false)
        {
            incToUpdate.NIBRStatusCode = MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR;
            incToUpdate.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
            if (incidentSituation != null)
            {
                incidentSituation.NIBRStatusCode = MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR;
                incidentSituation.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
            }
            return "FAILED";
        }
        else if (Result.IsIncidentReportValid() == false && Result.IsWindowRecord())
        {
            // Only window records get this status update on failure. Any other invalid report
            // goes on to the validation check below.
            if (Result.IsWindowRecord())
            {
                incToUpdate.NIBRStatusCode = MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR;
                incToUpdate.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
                if (incidentSituation != null)
                {
                    incidentSituation.NIBRStatusCode = MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR;
                    incidentSituation.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
                }
            }
            return "FAILED";
        }
        else if (Result.IsIncidentReportValid() && Result.IsWindowRecord() && Result.IsValidWindowRecord() == false)
        {
            incToUpdate.NIBRStatusCode = MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR;
            incToUpdate.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
            if (incidentSituation != null)
            {
                incidentSituation.NIBRStatusCode = MICRStatus.INCIDENT_UP_TO_DATE_AT_MICR;
                incidentSituation.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
            }
            return "FAILED";
        }
        // If MICRReportDoValidation system parm is set to false, then OK to send to MICR without NIBREditCode=OVERRIDE
        if (MC.GetSys() == null || MC.GetSys().GetParameter("MICRReportDoValidation", true))
        {
            // An OVERRIDE edit code sends the record whatever errors the validator found.
            if (NIBREditCode.equalsIgnoreCase(MICRStatus.NIBR_EDIT_CODE_OVERRIDE_VALIDATOR))
            {
                MC.Trace("Override Validator result for Incident. Add To Report. Incident: " + incToUpdate.IncidentNumber + "  ID: " + incToUpdate.IncidentID);
            }
            else
            {
                // The situation number is used only to label trace and error output.
                String sSitNumber = "";
                if (CurrentIncidentSituation != null)
                {
                    sSitNumber = " Situation # " + CurrentIncidentSituation.SituationNumber;
                }
                // A record already marked as passed, or one whose status is a pending delete, goes
                // through even when the current validation fails, so a delete is not held back by
                // data errors.
                if (Result.IsIncidentReportValid() == false && NIBREditCode.equalsIgnoreCase(MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR) == false && NIBRStatusCode.equalsIgnoreCase(MICRStatus.READY_TO_SEND_DELETE_TO_MICR) == false && NIBRStatusCode.equalsIgnoreCase(MICRStatus.DELETED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE) == false)    // very important check to assure incident has passed validator and is ready for MICR
                {
                    // The failed edit code is set on both the incident and the situation, so later
                    // readers of either object see the failure.
                    incToUpdate.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_FAILED_VALIDATOR;
                    if (CurrentIncidentSituation != null)
                    {
                        CurrentIncidentSituation.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_FAILED_VALIDATOR;
                    }
                    MC.Trace("Invalid Incident Don't Add To Report. Incident: " + incToUpdate.IncidentNumber + sSitNumber + "  ID: " + incToUpdate.IncidentID + "Errors:\n" + Result.GetFullErrorMessage());
                    // Errors are appended to OutputName plus .err, so that file collects the
                    // errors of every failing incident written through this object.
                    ReportDir.AppendFile(OutputName + ".err", "\tIncident: " + incToUpdate.IncidentNumber + sSitNumber + "\n" + Result.GetFullErrorMessage() + "\n\n", "");
                    return "FAILED";
                }
                // Reaching this point means the report is valid or one of the exempt cases
                // applied, so the edit code becomes passed on the incident and the situation.
                incToUpdate.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
                if (CurrentIncidentSituation != null)
                {
                    CurrentIncidentSituation.NIBREditCode = MICRStatus.NIBR_EDIT_CODE_PASSED_VALIDATOR;
                }
                MC.Trace("Valid Incident. Add To Report. Incident: " + incToUpdate.IncidentNumber + sSitNumber + "  ID: " + incToUpdate.IncidentID);
            }
        }

        // Date the window check compares against: the report date when the occurrence indicator is
        // R, otherwise the from date.
        DATE dateReported = null;
        if (incToUpdate.GetOccuranceCodeReportDateIndicator().equals("R"))
        {
            dateReported = new DATE(incToUpdate.ReportDate);
        }
        else
        {
            dateReported = new DATE(incToUpdate.FromDate);
        }

        // micrReportLines collects the text to send. IncSitNIBRStatusCode saves the situation
        // status so it can be restored after the second pass below overwrites it.
        String micrReportLines = "";
        String IncSitNIBRStatusCode = "";
        IncidentNumberForXML = "";
        if (CurrentIncidentSituation != null)
        {
            IncSitNIBRStatusCode = CurrentIncidentSituation.NIBRStatusCode;
        }

        // A fresh generator per pass, because it keeps per-pass state such as DeleteIncidentMode,
        // the offender sequence map and the cargo and domestic violence flags.
        ReportGenerator rpGen = new ReportGenerator();
        // A "W" (window) edit code only produces output once bValidWindow is true. It is set here
        // from IsValidWindowRecord, and the generator also sets it when a window incident writes
        // an arrestee or a loss type 5 property.
        bValidWindow = IsValidWindowRecord(incReport, dateReported, CurrentIncidentSituation);
        // Generation runs unless the incident edit code is W without a valid window.
        if (!incReport.GetIncident().NIBREditCode.equals("W") || (incReport.GetIncident().NIBREditCode.equals("W") && bValidWindow == true))
        {
            micrReportLines = rpGen.GenerateReport(incReport, CurrentIncidentSituation);
        }
        // A W incident without a valid window, unless it is unfounded, is relabelled Y on every
        // copy: the incident being updated, both reports and the situation.
        if (incReport.GetIncident().NIBREditCode.equals("W") && bValidWindow == false && !NIBREditCode.equals(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED))
        {
            incToUpdate.NIBREditCode = "Y";
            incReport.GetIncident().NIBREditCode = "Y";
            incReportDup.GetIncident().NIBREditCode = "Y";
            if (CurrentIncidentSituation != null)
            {
                CurrentIncidentSituation.NIBREditCode = "Y";
            }
        }


        // In XML mode the first pass is written at once to its own file, named
        // OutputName_ORI_number_ followed by D for a delete pass or O otherwise, with .xml added.
        if (UseMICRXMLFormat && STRUTIL.IsStringSet(micrReportLines))
        {
            StringBuffer sbIncNum = new StringBuffer();
            int iPadTotal = 10;                // max size for header's incident #
            if (CurrentIncidentSituation != null)
            {
                iPadTotal = 8;            // max size for header's incident # when including situation #
            }
            // Only the text before the first dash of the incident number is used. Append pads it
            // to the field width and cuts leftmost characters when it is too long, and the
            // situation number follows as two zero-padded digits.
            if (STRUTIL.Contains(incReport.GetIncident().IncidentNumber, "-"))
            {
                Append(sbIncNum, incReport.GetIncident().IncidentNumber.substring(0, incReport.GetIncident().IncidentNumber.indexOf("-")), iPadTotal);
            }
            else
            {
                Append(sbIncNum, incReport.GetIncident().IncidentNumber, iPadTotal);
            }
            if (CurrentIncidentSituation != null)
            {
                AppendNum(sbIncNum, String.valueOf(CurrentIncidentSituation.SituationNumber), 2);
            }
            // Trimmed so padding spaces do not end up at the ends of file names.
            IncidentNumberForXML = sbIncNum.toString().trim();

            StringBuilder sbFName = new StringBuilder();
            sbFName.append(OutputName);
            sbFName.append("_");
            sbFName.append(incReport.GetIncident().ORI);
            sbFName.append("_");
            sbFName.append(IncidentNumberForXML);
            sbFName.append("_");
            // DeleteIncidentMode was set by GetActionCode while the header was built, so the
            // suffix shows whether this file holds a delete.
            if (rpGen.DeleteIncidentMode == true)
            {
                sbFName.append("D");
            }
            else
            {
                sbFName.append("O");
            }
            // Any older .htm file of the same name is removed first, then the translator's HTML
            // content is written to it.
            if (CreateHtmlOutput)
            {
                StringBuilder sbHtmlFName = new StringBuilder();
                sbHtmlFName.append(sbFName.toString());
                sbHtmlFName.append(".htm");
                ReportDir.RemoveFile(sbHtmlFName.toString(), "Previous MICR HTML report.");
                ReportDir.AppendFile(sbHtmlFName.toString(), TIMSTranslateOriginalXML.getHtmlContent(), "");
            }
            sbFName.append(".xml");
            // Removing the file first makes AppendFile start a fresh file instead of adding to an
            // older one.
            ReportDir.RemoveFile(sbFName.toString(), "Previous MICR report.");
            ReportDir.AppendFile(sbFName.toString(), micrReportLines, "");
            // The full path is recorded for the caller to pick up through GetXMLFileNames.
            XMLFileNames.add(ReportDir.GetFilePath(sbFName.toString()));
        }

        if (STRUTIL.IsStringSet(micrReportLines))
        {
            // The XML text was already written above, so it is cleared to keep it out of any
            // second-pass file.
            if (UseMICRXMLFormat)
            {
                micrReportLines = "";
            }
            // The status tested is the situation's when there is one, otherwise the incident's.
            String sNIBRStatusCode = incReport.GetIncident().NIBRStatusCode;
            if (CurrentIncidentSituation != null)
            {
                sNIBRStatusCode = CurrentIncidentSituation.NIBRStatusCode;
            }
            // A pending modification is sent as a delete followed by a new O record. The first
            // pass produced a delete because GetActionCode maps the modification statuses to D.
            // After the status is reset here, the second generator produces an O header. Its lines
            // are appended after the delete lines in fixed-width mode, or written to their own
            // _O.xml file in XML mode.
            if (Result.GetNoMICROffenses() == false && NIBREditCode.equalsIgnoreCase(MICRStatus.NIBR_EDIT_CODE_UNFOUNDED) == false && (sNIBRStatusCode.equals(MICRStatus.READY_TO_SEND_MODIFICATION_TO_MICR) || sNIBRStatusCode.equals(MICRStatus.MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE) || sNIBRStatusCode.equals(MICRStatus.MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE)))
            {
                // setting incident.NIBRStatusCode back to original so the incident is resent as an original
                incReport.GetIncident().NIBRStatusCode = MICRStatus.READY_TO_SEND_ORIGINAL_TO_MICR;
                if (CurrentIncidentSituation != null)
                {
                    CurrentIncidentSituation.NIBRStatusCode = MICRStatus.READY_TO_SEND_ORIGINAL_TO_MICR;
                }
                // A new generator, so the DeleteIncidentMode and offender numbers of the first
                // pass do not carry over.
                rpGen = new ReportGenerator();
                micrReportLines = micrReportLines + rpGen.GenerateReport(incReport, CurrentIncidentSituation);
            }

            // a window incident without a valid window record is not sent
            if (incReport.GetIncident().NIBREditCode.equals("W") && (!incReport.GetIncident().NIBREditCode.equals("W") || bValidWindow == false))
            {
                return "NON-MICR";
            }

            // Fixed-width output goes to the single shared report file, so the records of all
            // incidents accumulate there in call order.
            if (UseMICRXMLFormat == false)
            {
                ReportDir.AppendFile(OutputName, micrReportLines, "");
            }
            else if (STRUTIL.IsStringSet(micrReportLines))
            {
                StringBuilder sbFName = new StringBuilder();
                sbFName.append(OutputName);
                sbFName.append("_");
                sbFName.append(incReport.GetIncident().ORI);
                sbFName.append("_");
                sbFName.append(IncidentNumberForXML);
                sbFName.append("_");
                sbFName.append("O");    // delete records have been handled by above code
                if (CreateHtmlOutput)
                {
                    StringBuilder sbHtmlFName = new StringBuilder();
                    sbHtmlFName.append(sbFName.toString());
                    sbHtmlFName.append(".htm");
                    ReportDir.RemoveFile(sbHtmlFName.toString(), "Previous MICR HTML report.");
                    ReportDir.AppendFile(sbHtmlFName.toString(), TIMSTranslateOriginalXML.getHtmlContent(), "");
                }
                sbFName.append(".xml");
                ReportDir.RemoveFile(sbFName.toString(), "Previous MICR report.");
                ReportDir.AppendFile(sbFName.toString(), micrReportLines, "");
                XMLFileNames.add(ReportDir.GetFilePath(sbFName.toString()));
                micrReportLines = "";
            }

            // the last thing to do is to assign MICRReported status
            if (CurrentIncidentSituation != null)
            {
                CurrentIncidentSituation.NIBRStatusCode = IncSitNIBRStatusCode;       // change it back
                MICRStatus.IncidentSituationAddedToMICRReport(CurrentIncidentSituation, MC);
            }
            else
            {
                // Without a situation, the incident itself is marked as added to the report.
                MICRStatus.IncidentAddedToMICRReport(incToUpdate, MC);
            }
            return "PASSED";
        }

        // Reached when nothing was generated, such as a W incident without a valid window or an
        // XML translator failure that left the text empty.
        return "NON-MICR";
    }

    /**
     * Outer copy of the generator's field helper, used for the XML file name. Values that are too
     * long lose their leftmost characters by default.
     */
    private void Append(StringBuffer sb, String value, int fieldSize)
    {
        Append(sb, value, fieldSize, false);            // default to truncate left side
    }

    /**
     * Example: "ABCDEFGHIJKL" in a 10-character field keeps "CDEFGHIJKL", or "ABCDEFGHIJ" when
     * bTruncateRight is true. The result is then space-padded to the field width by STRUTIL.Pad.
     */
    private void Append(StringBuffer sb, String value, int fieldSize, boolean bTruncateRight)
    {
        if (value == null)
        {
            value = "";
        }
        if (value.length() > fieldSize)                // make sure not too large
        {
            MC.Trace("LAWDBG Adding a field that is too large.  Value: " + value + " fieldSize: " + fieldSize);
            if (bTruncateRight == false)
            {
                value = value.substring(value.length() - fieldSize);    // cut leftmost chars
            }
            else
            {
                value = value.substring(0, fieldSize);
            }
        }
        MC.Trace("Append: " + value);
        sb.append(STRUTIL.Pad(value, fieldSize, ' ', 2));
    }

    private void Append(StringBuffer sb, int num, int fieldSize)
    {
        String value = "" + num;
        if (num == 0)
        {
            MC.Trace("Adding a zero as a space. fieldSize: " + fieldSize);
            value = "";
        }
        if (num < 0)
        {
            MC.TraceProgError("LAWDBG Attempt to Add a negative number.  Number: " + value + " fieldSize: " + fieldSize);
            value = "";
        }
        if (value.length() == 0)
        {
            Append(sb, value, fieldSize);
            return;
        }
        if (value.length() > fieldSize)
        {
            MC.TraceProgError("LAWDBG Adding a number that is too large.  Number: " + value + " fieldSize: " + fieldSize);
            value = value.substring(0, fieldSize);
        }
        AppendNum(sb, value, fieldSize);
    }

    private void AppendDec(StringBuffer sb, String value, int multipleFactor, int fieldSize)
    {
        if (BASUTIL.IsStringSet(value))
        {
            double qty = CONVERT.StrToDouble(value, 1.0);
            long qtyInt = Math.round(qty * multipleFactor);                                // round to nearest whole number
            MC.Trace("Dec Num: " + value + " Int: " + qtyInt);
            Append(sb, (int) qtyInt, fieldSize);
        }
        else
        {
            Append(sb, "", fieldSize);        // blank since no data
        }
    }

    /**
     * Pads with leading zeroes to the field width, so situation number 3 in a 2-character field
     * becomes "03".
     */
    private void AppendNum(StringBuffer sb, String value, int fieldSize)
    {
        String paddedvalue = STRUTIL.Pad(value, fieldSize, '0', 1);    // right justify with leading zeroes
        MC.Trace("Append: " + value + " as: " + paddedvalue);
        sb.append(paddedvalue);
    }

    /**
     * Decides whether a window (W) incident has something reportable. It is valid with an
     * exceptional clearance date on the incident or the situation, with an arrest whose year is
     * later than the year of dateReported, or with a recovered property whose year is later. When
     * dateReported is invalid, only a clearance date can make it valid.
     */
    public boolean IsValidWindowRecord(IncidentReport incReport, DATE dateReported, IncidentSituation incSit)
    {
        boolean bValid = false;
        // having an exceptional clearance is valid...
        if (STRUTIL.IsStringSet(incReport.GetIncident().ExceptionalClearanceDate))
        {
            bValid = true;
        }
        if (incSit != null)
        {
            if (STRUTIL.IsStringSet(incSit.ExceptionalClearanceDate))
            {
                bValid = true;
            }
        }
        if (bValid == false)
        {
            Map involvementGroupCodes = null;
            if (v2016A)
            {
                // Uses the same role-group source as the generator, so arrestees are found here
                // the same way as in the records.
                involvementGroupCodes = Validator.GetListMap("RoleCode", true);
            }
            else
            {
                involvementGroupCodes = Validator.GetListFileMap("rolegroupmapping.txt");
            }
            // records with arrest on a different calendar year valid...
            List arrestees;
            // An empty group map falls back to the single-code GetInvolvements lookup.
            if (involvementGroupCodes.isEmpty())
            {
                arrestees = incReport.GetInvolvements("A");
            }
            else
            {
                arrestees = incReport.GetInvolvments(new String[]{"A"}, involvementGroupCodes);
            }
            ArrestDetail arrestDetail = null;
            // Only calendar years are compared, so an arrest in the following year counts at any
            // point in that year, while a later arrest in the same year never does.
            if (dateReported.IsValid())
            {
                for (int i = 0; i < arrestees.size(); i++)            // Arrest records
                {
                    arrestDetail = ((Involvement) arrestees.get(i)).GetArrestDetail();
                    if (arrestDetail != null)
                    {
                        DATE d2 = new DATE(arrestDetail.ArrestDate);
                        if (d2.IsValid())
                        {
                            if (d2.GetYear() > dateReported.GetYear())
                            {
                                bValid = true;
                                break;
                            }
                        }
                    }
                }
            }
        }//bValid
        if (bValid == false)
        {
            // Property time...
            List properties = Validator.GetMICRProperties(incReport, true, -1);
            Property prop = null;
            if (dateReported.IsValid())
            {
                for (int j = 0; j < properties.size(); j++)    // Property records
                {
                    prop = (Property) properties.get(j);
                    DATE d2 = new DATE(prop.DateRecovered);
                    if (d2.IsValid())
                    {
                        if (d2.GetYear() > dateReported.GetYear())
                        {
                            bValid = true;
                            break;
                        }
                    }
                }
            }
        }//bValid
        return bValid;
    }//IsValidWindowRecord

    /**
     * Writes a single record stating that there are no crimes for the period. A null county/city
     * or ORI falls back to the defaults below. The return value is always NO_CRIMES, even when
     * nothing could be generated.
     */
    public String GenerateNoCriminalRecord(String CountyCityCodes, String NoCrimesORI, String ActionCode)
    {
        if (CountyCityCodes == null)
        {
            CountyCityCodes = "0000";            // unknown county/city
        }
        if (NoCrimesORI == null)
        {
            NoCrimesORI = "ZZ0000000";
        }
        // Like AddToReport, empties the file list first so it names only the file written here.
        if (XMLFileNames != null && !XMLFileNames.isEmpty())
        {
            XMLFileNames.clear();
        }
        else if (XMLFileNames == null)
        {
            XMLFileNames = new ArrayList<String>();
        }
        // ActionCode is handed to the generator, where a non-empty value replaces the O that
        // GetActionCode gives when there is no incident.
        ReportGenerator rpGen = new ReportGenerator();

        String micrReportLines = rpGen.GenerateNoCrimeRecord(CountyCityCodes, NoCrimesORI, ActionCode);
        if (STRUTIL.IsStringSet(micrReportLines))
        {
            if (UseMICRXMLFormat == false)
            {
                ReportDir.AppendFile(OutputName, micrReportLines, "");
            }
            else
            {
                // The XML name uses ten zeros in place of an incident number, then month, 00 and
                // two-digit year from StartDate. StartDate must have been parsed in the
                // constructor, since substring is called on it.
                StringBuilder sbFName = new StringBuilder();
                sbFName.append(OutputName);
                sbFName.append("_");
                sbFName.append(NoCrimesORI);
                sbFName.append("_");
                sbFName.append("0000000000");
                sbFName.append(StartDate.substring(0, 2));
                sbFName.append("00");
                sbFName.append(StartDate.substring(4, 6));
                sbFName.append(".xml");
                ReportDir.RemoveFile(sbFName.toString(), "Previous MICR report.");
                ReportDir.AppendFile(sbFName.toString(), micrReportLines, "");
                XMLFileNames.add(ReportDir.GetFilePath(sbFName.toString()));
            }
        }

        return "NO_CRIMES";
    }

    /**
     * Builds the records of one generation pass. As an inner class it reads and writes the outer
     * validator, output flags, offense lists and bValidWindow directly. Its own fields carry
     * per-pass state, which is why AddToReport creates a new instance for each pass.
     */
    public class ReportGenerator
    {
        /**
         * Overflow records (types 3, 5, 7, 9 and address), queued in the order their blocks are
         * built while record type 1 is filled.
         */
        private Vector AdditionalReports;
        /**
         * Position of the complete flag in the most recently queued record. Each generator sets it
         * just before queueing, so it always refers to the last element of AdditionalReports.
         */
        private int LastReportCompleteIndicatorIndex;
        private String NoCrimesORI;
        private String ActionCode;
        private boolean bHasGroupA = false;            // used to determine whether to report arrestees with GROUP=A
        /**
         * Flags for record type 1; they stay blank until GetCargoTheftFlag or AppendVictims sets
         * them.
         */
        private String CargoTheftFlag = " ";
        private String DomesticViolenceFlag = " ";
        private IncidentSituation CurrentIncidentSituation;
        /**
         * Maps a person's CIDID, as text, to the two-digit offender number written for that
         * person, so victim records can refer to their offenders.
         */
        private Hashtable PersonIDToSeqNum = new Hashtable();
        /**
         * Set by GetActionCode for delete statuses. Once set, overflow records are dropped and the
         * XML translation of offenses, people, properties and addresses is skipped.
         */
        private boolean DeleteIncidentMode = false;
        /**
         * Role-group map loaded at the start of GenerateReport. When it is empty, the single-code
         * involvement lookups are used.
         */
        Map involvementGroupCodes;

        //Top Level Report Generation method.
        public String GenerateReport(IncidentReport report, IncidentSituation incidentSituation)
        {
            if (v2016A)
            {
                involvementGroupCodes = Validator.GetListMap("RoleCode", true);
            }
            else
            {
                involvementGroupCodes = Validator.GetListFileMap("rolegroupmapping.txt");
            }
            // The queue and the action code override are reset on every call.
            AdditionalReports = new Vector();
            ActionCode = "";

            CurrentIncidentSituation = incidentSituation;
            String micr1 = GenerateMICR1Record(report);
            if (!STRUTIL.IsStringSet(micr1))
            {
                return null;
            }
            // The buffer is sized after record type 1 is built, so the overflow count is already
            // known; each line takes 421 characters including the line break.
            StringBuffer sb = new StringBuffer((AdditionalReports.size() + 1) * (MICR_RECORD_SIZE + 1));  // extra char for line break
            sb.append(micr1);
            sb.append('\n');
            // In delete mode only record type 1 is sent, so the overflow records are left out.
            if (DeleteIncidentMode == false && AdditionalReports.size() != 0)
            {
                int num = AdditionalReports.size();
                for (int i = 0; i < num; i++)
                {
                    StringBuffer subReport = (StringBuffer) AdditionalReports.elementAt(i);
                    if ((i + 1) == num)
                    {
                        MC.Trace("Incident Complete Indicator: " + subReport.charAt(LastReportCompleteIndicatorIndex));
                        subReport.setCharAt(LastReportCompleteIndicatorIndex, 'Y');
                    }
                    sb.append(subReport.toString());
                    sb.append('\n');
                }
            }
            return sb.toString();
        }//GenerateReport

        //Alternative Report Generation method.
        public String GenerateNoCrimeRecord(String CountyCityCode, String NoCrimesORI, String ActionCode)
        {
            this.NoCrimesORI = NoCrimesORI;
            this.ActionCode = ActionCode;

            StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);
            // XML set-up order: init with the validator, the HTML flag, a new document, then the
            // message, submitter and package metadata. A failed init returns an empty string,
            // which GenerateNoCriminalRecord treats as nothing to write.
            if (UseMICRXMLFormat)
            {
                try
                {
                    TIMSTranslateOriginalXML.init(Validator);
                }
                catch (Exception e)
                {
                    MC.Trace("Error attempting to init TIMSTranslateOriginalXML, message is: " + e.getMessage());
                    return "";
                }
                TIMSTranslateOriginalXML.setWriteToHTmlFile(CreateHtmlOutput);
                TIMSTranslateOriginalXML.createNewDocument();
                TIMSTranslateOriginalXML.addPDMessageMetaData();
                TIMSTranslateOriginalXML.addDataSubmitterMetaData(NoCrimesORI, "Law Enforcement Agency Name", "John", "Administrator", "5555551234");
                TIMSTranslateOriginalXML.addPackageMetaData(NoCrimesORI, "Law Enforcement Agency Name", "John", "Administrator", "5555551234", "test@test.example");
            }

            // A null incident makes the header use NoCrimesORI, ten zeros in place of the incident
            // number, and a year taken from StartDate, so StartDate must be set.
            AppendHeader(sb, null, 1);
            if (UseMICRXMLFormat == false)
            {
                Append(sb, CountyCityCode, 4);
                Append(sb, "", 4);//Unused portion of State and City Code
                // The period is written as month, 00 and two-digit year, taken from positions 0-1
                // and 4-5 of the MMDDYY StartDate.
                Append(sb, StartDate.substring(0, 2) + "00" + StartDate.substring(4, 6), 6);
                Append(sb, "R", 1);
                Append(sb, "", 346);
                Append(sb, "Y", 1);
                Append(sb, "", 29);
                sb.append('\n');
                return sb.toString();
            }
            else
            {
                // The NDEx payload gets an empty clearance code and date, because there is no
                // incident.
                TIMSTranslateOriginalXML.addStructuredPayloadNDex("", "");
                // add address object which carries the county & city code
                Address addr = new Address();
                Incident inc = new Incident();                // county and city codes are taken from the incident
                // CountyCityCode needs at least four characters here: the first two are the county
                // and the next two the city.
                inc.County = CountyCityCode.substring(0, 2);
                inc.City_Township = CountyCityCode.substring(2, 4);
                List addresses = new ArrayList();
                addresses.add(addr);
                TIMSTranslateOriginalXML.translateAddresses(addresses, inc);

                String xml = null;
                try
                {
                    // A failure is only traced, and null is returned.
                    xml = TIMSTranslateOriginalXML.prettyPrint();
                }
                catch (Exception e)
                {
                    MC.Trace("Error in MICRReport.GenerateNoCrimeRecord, while calling TIMSTranslateOriginalXML.prettyPrint(), Message is: " + e.getMessage());
                }
                return xml;
            }
        }//GenerateNoCrimeRecord

        /**
         * Fills record type 1 and, as a side effect, queues overflow records and drives the XML
         * translator. Order matters. The header runs first because GetActionCode sets
         * DeleteIncidentMode there. AppendOffenses must come before offenders, victims and
         * arrestees because it fills the reported-code list their filters use. Offenders must come
         * before victims because victims look up offender numbers.
         */
        private String GenerateMICR1Record(IncidentReport report)
        {
            Incident inc = report.GetIncident();
            StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);

            // Same translator set-up as the no-crime path, with the package metadata added first.
            // An init failure returns an empty string, which GenerateReport turns into null.
            if (UseMICRXMLFormat)
            {
                try
                {
                    TIMSTranslateOriginalXML.init(Validator);
                }
                catch (Exception e)
                {
                    MC.Trace("Error attempting to init TIMSTranslateOriginalXML, message is: " + e.getMessage());
                    return "";
                }

                TIMSTranslateOriginalXML.setWriteToHTmlFile(CreateHtmlOutput);

                TIMSTranslateOriginalXML.createNewDocument();
                TIMSTranslateOriginalXML.addPackageMetaData(inc.ORI, "Law Enforcement Agency Name", "John", "Administrator", "5555551234", "test@test.example");
                TIMSTranslateOriginalXML.addDataSubmitterMetaData(inc.ORI, "Law Enforcement Agency Name", "John", "Administrator", "5555551234");
                TIMSTranslateOriginalXML.addPDMessageMetaData();

                MC.Trace("Made it past call to TranslateXML: create, addPDMessage, AddDatasubmitter, addPackageMetaData");
            }

            // The header comes first: it fixes DeleteIncidentMode, and in XML mode it adds the MSP
            // payload and the LEXS digest entry before the body.
            AppendHeader(sb, inc, 1);
            if (UseMICRXMLFormat == false)
            {
                Append(sb, inc.County, 2);
                Append(sb, inc.City_Township, 2);
                Append(sb, "", 4);	//Unused portion of VERA code
            }
            // The occurrence indicator starts from the incident and may become E below.
            String indicator = inc.GetOccuranceCodeReportDateIndicator();
            String nibrEditCode = "";
            String exceptionalClearanceCode = "";
            String exceptionalClearanceDate = "";
            nibrEditCode = inc.NIBREditCode;
            exceptionalClearanceCode = inc.ExceptionalClearanceCode;
            exceptionalClearanceDate = inc.ExceptionalClearanceDate;
            // A situation's own edit and clearance codes replace the incident's. Nulls become
            // empty strings so the comparisons below cannot fail.
            if (CurrentIncidentSituation != null)
            {
                nibrEditCode = CurrentIncidentSituation.NIBREditCode;
                exceptionalClearanceCode = CurrentIncidentSituation.ExceptionalClearanceCode;
                exceptionalClearanceDate = CurrentIncidentSituation.ExceptionalClearanceDate;
            }
            if (nibrEditCode == null)
            {
                nibrEditCode = "";
            }
            if (exceptionalClearanceCode == null)
            {
                exceptionalClearanceCode = "";
            }
            if (exceptionalClearanceDate == null)
            {
                exceptionalClearanceDate = "";
            }
            // valid window records use occurrence indicator E (not supported for WI and MI)
            boolean bWindowRecordsSupported = !Validator.AgencyState.equals("WI") && !Validator.AgencyState.equals("MI");
            boolean isWindowRecord = false;

            // Example: edit code W with a valid window in an agency state other than WI or MI
            // gives indicator E, and the XML offenses are marked as window records. In WI or MI
            // the incident's own indicator is kept.
            if (nibrEditCode.equals("W") && bValidWindow == true && bWindowRecordsSupported == true)
            {
                indicator = "E";
                isWindowRecord = true;
            }

            if (UseMICRXMLFormat == false)
            {
                // The occurrence date is the from date, unless the indicator is R or the from date
                // is blank; then the report date is used.
                if (indicator.equals("R") == false && STRUTIL.IsStringSet(inc.FromDate))
                {
                    Append(sb, FormatDate(inc.FromDate), 6);
                }
                else
                {
                    Append(sb, FormatDate(inc.ReportDate), 6);
                }
                // Window records leave the indicator and the hour blank. An empty from time is
                // sent as hour 99.
                if (nibrEditCode.equals("W") == false)
                {
                    Append(sb, indicator, 1);
                }
                else
                {
                    Append(sb, "", 1);
                }
                if (nibrEditCode.equals("W") == false)
                {
                    if (inc.FromTime.equals(""))    // 99 for unknown
                    {
                        Append(sb, "99", 2);
                    }
                    else
                    {
                        Append(sb, FormatHour(inc.FromTime), 2);                // hour (use zero padding)
                    }
                }
                else
                {
                    Append(sb, "", 2);                        // from time
                }
                Append(sb, exceptionalClearanceCode, 2);
                Append(sb, FormatDate(exceptionalClearanceDate), 6);                // FormatDate handles blank string
                Append(sb, inc.AssistForORI, 9);
            }//!UseMICRXMLFormat
            else
            {
                // In XML mode the clearance code and date go into the NDEx payload instead of
                // fixed fields.
                TIMSTranslateOriginalXML.addStructuredPayloadNDex(exceptionalClearanceCode, exceptionalClearanceDate);
            }

            // AppendOffenses returns false only when the validator found no MICR offenses. The 327
            // characters of offense, offender, victim, arrestee and property blocks (84 + 6 + 53 +
            // 28 + 156) are then blanked, and no overflow records are queued.
            boolean validMicrOffenses = AppendOffenses(sb, report);
            if (validMicrOffenses == false)
            {
                if (UseMICRXMLFormat == false)
                {
                    Append(sb, "", 327);    // pad rest of offense blocks with spaces
                }
            }
            else
            {
                // The remaining blocks run in this order because victims need the offender
                // numbers, and arrestee filtering needs bHasGroupA from the offense step.
                AppendOffenders(sb, report);
                AppendVictims(sb, report);
                if (UseMICRXMLFormat && DeleteIncidentMode == false)
                {
                    // Offenses are translated after AppendVictims because they need the victims it
                    // stores in VictimInvolvements.
                    TIMSTranslateOriginalXML.translateOffenses(XMLOffensesReported, VictimInvolvements, report.GetIncident(), isWindowRecord, MC);
                }
                AppendArrestees(sb, report);
                AppendProperties(sb, report);
                // Address records are skipped for fixed-width window incidents but always produced
                // in XML. The locations of the situation are used when present, otherwise all
                // locations of the report.
                if (nibrEditCode.equals("W") == false || UseMICRXMLFormat)
                {
                    List locations;
                    if (CurrentIncidentSituation != null)
                    {
                        locations = report.GetLocationsBySituation(CurrentIncidentSituation.SituationID);
                    }
                    else
                    {
                        locations = report.GetLocations();
                    }
                    if (locations == null || locations.isEmpty())
                    {
                        locations = report.GetLocations();
                    }
                    GenerateMICRAddressRecords(locations, report, "IN");
                }
            }//validMicrOffenses

            // Y says record type 1 is the whole incident. N says more lines follow, and
            // GenerateReport flips the last of them to Y.
            if (UseMICRXMLFormat == false)
            {
                if (AdditionalReports.size() == 0 || DeleteIncidentMode)
                {
                    Append(sb, "Y", 1);            //	Y = Incident Complete Indicator
                }
                else
                {
                    Append(sb, "N", 1);            //	N = more records follow
                }
                Append(sb, CargoTheftFlag, 1);
                Append(sb, DomesticViolenceFlag, 1);
                Append(sb, "", 27);
                // Only traces a length mismatch; the record is returned either way.
                CheckRecordLength(sb, 1);
                return sb.toString();
            }
            // A prettyPrint failure is only traced, and null is returned.
            String xml = null;
            try
            {
                xml = TIMSTranslateOriginalXML.prettyPrint();
                MC.Trace("xml from TranslateXML.prettyPrint(): " + xml);
            }
            catch (Exception e)
            {
                MC.Trace("Error in MICRReport.GenerateMICR1Record, while calling TIMSTranslateOriginalXML.prettyPrint(), Message is: " + e.getMessage());
            }
            return xml;
        }//MICR1

        /**
         * Queues a type 3 record holding up to 20 offenders from startIndex, blanks any empty
         * 6-character slot, and recurses for the rest: 29 header + 20 x 6 + 1 flag + 270 blank =
         * 420. Example: 25 offenders put number 1 in record type 1, numbers 2 to 21 in the first
         * type 3 record, and 22 to 25 plus 16 blank slots in a second.
         */
        private void GenerateMICR3Record(List offenders, int startIndex, IncidentReport report)
        {
            MC.TraceCall("GenerateMICR3Record");
            Incident inc = report.GetIncident();
            StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);
            AppendHeader(sb, inc, 3);
            int numRecordPerReport = 20;
            for (int i = startIndex; i < (startIndex + numRecordPerReport); i++)
            {
                if (i < offenders.size())
                {
                    Involvement inv = (Involvement) offenders.get(i);
                    AppendOffender(sb, inv, i + 1, report);
                }
                else
                {
                    Append(sb, "", 6);
                }
            }
            // The flag position is noted before N is written, so GenerateReport can change it to Y
            // if this turns out to be the last queued record.
            LastReportCompleteIndicatorIndex = sb.length();
            Append(sb, "N", 1);
            Append(sb, "", 270);
            CheckRecordLength(sb, 3);
            AdditionalReports.addElement(sb);
            if (startIndex + numRecordPerReport < offenders.size())
            {
                GenerateMICR3Record(offenders, startIndex + numRecordPerReport, report);            //  make recursive call to create more records
            }
        }

        /**
         * Same scheme for victims, in groups of five 53-character slots, followed by the flag and
         * one domestic violence character per slot: 29 + 5 x 53 + 1 + 5 + 120 = 420. Example: 12
         * victims give number 1 in record type 1 and then records holding 2-6, 7-11 and 12 with
         * four blank slots.
         */
        private void GenerateMICR5Record(List victims, int startIndex, IncidentReport report)
        {
            MC.TraceCall("GenerateMICR5Record");
            Incident inc = report.GetIncident();
            StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);
            AppendHeader(sb, inc, 5);
            String[] dvflags = new String[5];
            int idvflagcounter = 0;
            int numRecordPerReport = 5;
            for (int i = startIndex; i < (startIndex + numRecordPerReport); i++)
            {
                if (i < victims.size())
                {
                    Involvement inv = (Involvement) victims.get(i);
                    AppendVictim(sb, inv, i + 1, report);
                    // Each slot's flag is stored at the same position in the array. An empty slot
                    // gets a space, and an empty flag string is space-padded by Append.
                    dvflags[idvflagcounter] = GetDomesticViolenceFlag(inv.GetVictimDetail());
                }
                else
                {
                    Append(sb, "", 53);
                    dvflags[idvflagcounter] = " ";
                }
                idvflagcounter++;  // index for array dvflags
            }
            LastReportCompleteIndicatorIndex = sb.length();
            Append(sb, "N", 1);
            //updating Domestic violence flags
            for (int j = 0; j < numRecordPerReport; j++)
            {
                Append(sb, dvflags[j], 1);
            }
            Append(sb, "", 120);
            CheckRecordLength(sb, 5);
            AdditionalReports.addElement(sb);
            if (startIndex + numRecordPerReport < victims.size())
            {
                GenerateMICR5Record(victims, startIndex + numRecordPerReport, report);            //  make recursive call to create more records
            }
        }

        /**
         * Arrestees in groups of seven 28-character slots: 29 + 7 x 28 + 1 + 194 = 420. Example:
         * 10 arrestees give number 1 in record type 1, 2 to 8 in the first type 7 record, and 9
         * and 10 in a second.
         */
        private void GenerateMICR7Record(List arrestees, int startIndex, IncidentReport report)
        {
            MC.TraceCall("GenerateMICR7Record");
            Incident inc = report.GetIncident();
            StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);
            AppendHeader(sb, inc, 7);
            int numRecordPerReport = 7;
            for (int i = startIndex; i < (startIndex + numRecordPerReport); i++)
            {
                if (i < arrestees.size())
                {
                    Involvement inv = (Involvement) arrestees.get(i);
                    AppendArrest(sb, inv, i + 1, report);
                }
                else
                {
                    Append(sb, "", 28);
                }
            }
            LastReportCompleteIndicatorIndex = sb.length();
            Append(sb, "N", 1);
            Append(sb, "", 194);
            CheckRecordLength(sb, 7);
            AdditionalReports.addElement(sb);
            if (startIndex + numRecordPerReport < arrestees.size())
            {
                GenerateMICR7Record(arrestees, startIndex + numRecordPerReport, report);            //  make recursive call to create more records
            }
        }

        /**
         * In fixed-width mode, writes one address record from the first location: a 37-character
         * header (with ADDRESS. and the two-character address type), 24 characters of from and to
         * date and time, 149 of street, city, state, county and postal fields, 22 of latitude and
         * longitude, the flag and 187 blanks, 420 in all. XML mode hands every location to the
         * translator unless deleting.
         */
        private void GenerateMICRAddressRecords(List addresses, IncidentReport report, String addressType)
        {
            MC.TraceCall("GenereateMICRAddressRecords. Adding " + addresses.size() + " to report.");
            if (addresses == null || addresses.size() == 0)
            {
                return;
            }
            Incident inc = report.GetIncident();
            if (UseMICRXMLFormat == false)
            {
                int i;
                for (i = 0; i < 1; i++)    // only the first address is sent
                {
                    Address address = (Address) addresses.get(i);
                    StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);
                    AppendHeader(sb, inc, 999, addressType);
                    // Dates use the four-digit-year form MMDDYYYY. A blank from or to date falls
                    // back to the report date, and a blank time becomes 0000.
                    if (!STRUTIL.IsStringSet(inc.FromDate))
                    {
                        Append(sb, FormatDate(inc.ReportDate, true), 8);
                    }
                    else
                    {
                        Append(sb, FormatDate(inc.FromDate, true), 8);
                    }
                    Append(sb, FormatTime(inc.FromTime), 4);
                    if (!STRUTIL.IsStringSet(inc.ToDate))
                    {
                        Append(sb, FormatDate(inc.ReportDate, true), 8);
                    }
                    else
                    {
                        Append(sb, FormatDate(inc.ToDate, true), 8);
                    }
                    Append(sb, FormatTime(inc.ToTime), 4);
                    // CleanString drops everything but letters, digits and spaces and then trims,
                    // so "12-B" becomes "12B"; it must not be given null.
                    String prefix = CleanString(address.StreetPrefix);
                    Append(sb, prefix, 2);
                    Append(sb, CleanString(address.StreetNumber), 8);
                    Append(sb, CleanString(address.StreetName), 25);
                    Append(sb, "", 5); // skip Street Suffix
                    Append(sb, CleanString(address.StreetDirection), 2);
                    Append(sb, CleanString(address.CrossStreetName), 25);
                    Append(sb, CleanString(address.Apartment), 9);
                    Append(sb, "", 9); // township code/direction
                    Append(sb, "", 20); // range code/direction
                    Append(sb, CleanString(address.City), 30);
                    Append(sb, CleanString(address.StateCode), 2);
                    Append(sb, CleanString(inc.County), 2);
                    Append(sb, CleanString(address.PostalCode), 10);
                    // Coordinates without a decimal point are left blank. A value ending in .00,
                    // or with more than five digits before the point, is divided by 100 million,
                    // so "4312345678.00" becomes 43.12345678. The text is then cut from the right
                    // to 11 characters.
                    if (!address.GeoLatitude.contains("."))
                    {
                        Append(sb, "", 11); // Latitude
                    }
                    else
                    {
                        BigDecimal bdLat = new BigDecimal(address.GeoLatitude);
                        if (address.GeoLatitude.endsWith(".00") || address.GeoLatitude.indexOf(".") > 5)
                        {
                            bdLat = bdLat.divide(new BigDecimal(100000000));	// divide by 100 million
                        }
                        Append(sb, bdLat.toString(), 11, true);
                    }
                    if (!address.GeoLongitude.contains("."))
                    {
                        Append(sb, "", 11); // Longitude
                    }
                    else
                    {
                        BigDecimal bdLong = new BigDecimal(address.GeoLongitude);
                        if (address.GeoLongitude.endsWith(".00") || address.GeoLongitude.indexOf(".") > 5)
                        {
                            bdLong = bdLong.divide(new BigDecimal(100000000));	// divide by 100 million
                        }
                        Append(sb, bdLong.toString(), 11, true);
                    }
                    LastReportCompleteIndicatorIndex = sb.length();
                    // The address record is queued last, so GenerateReport sets its flag to Y in
                    // any case.
                    if (i < (addresses.size() - 1))
                    {
                        Append(sb, "N", 1);
                    }
                    else
                    {
                        Append(sb, "Y", 1);
                    }
                    Append(sb, "", 187);
                    CheckRecordLength(sb, 1);
                    AdditionalReports.addElement(sb);
                }
            }//!UseMICRXMLFormat
            else
            {
                String nibrEditCode = inc.NIBREditCode;
                if (CurrentIncidentSituation != null)
                {
                    nibrEditCode = CurrentIncidentSituation.NIBREditCode;
                }
                boolean isWindowRecord = false;

                if (nibrEditCode.equals("W") && bValidWindow == true)
                {
                    isWindowRecord = true;
                }
                if (DeleteIncidentMode == false)
                {
                    TIMSTranslateOriginalXML.translateAddresses(addresses, inc);
                }
            }
        }

        /**
         * Properties in groups of ten 39-character slots: 29 + 10 x 39 + 1 = 420. startIndex is a
         * list index, and the number written is each property's own ItemNumber. Example: 15
         * properties put items 1 to 4 in record type 1, 5 to 14 in a first type 9 record, and 15
         * plus nine blank slots in a second.
         */
        private void GenerateMICR9Record(List properties, int startIndex, IncidentReport report)
        {
            MC.TraceCall("GenerateMICR9Record");
            Incident inc = report.GetIncident();
            StringBuffer sb = new StringBuffer(MICR_RECORD_SIZE);
            AppendHeader(sb, inc, 9);
            int iPropCount = startIndex;
            int numRecordPerReport = 10;
            for (int i = startIndex; i < (startIndex + numRecordPerReport); i++)
            {
                if (iPropCount < properties.size())
                {
                    Property property = (Property) properties.get(iPropCount);
                    AppendProperty(sb, property, property.ItemNumber, report);
                    iPropCount++;
                }
                else
                {
                    Append(sb, "", 39);
                }
            }
            LastReportCompleteIndicatorIndex = sb.length();
            Append(sb, "N", 1);
            CheckRecordLength(sb, 1);
            AdditionalReports.addElement(sb);
            if (startIndex + numRecordPerReport < properties.size())
            {
                // iPropCount has advanced past the properties written, so the next record starts
                // exactly where this one stopped.
                GenerateMICR9Record(properties, iPropCount, report);            //  make recursive call to create more records
            }
        }

        //HELPERS:
        private void Append(StringBuffer sb, String value, int fieldSize)
        {
            Append(sb, value, fieldSize, false);            // default to truncate left side
        }

        /**
         * A null value becomes an empty field. Example: "ABCDEFGHIJKL" in a 10-character field
         * keeps "CDEFGHIJKL", or "ABCDEFGHIJ" when bTruncateRight is true; STRUTIL.Pad then
         * space-pads the result to fieldSize.
         */
        private void Append(StringBuffer sb, String value, int fieldSize, boolean bTruncateRight)
        {

            if (value == null)
            {
                value = "";
            }
            if (value.length() > fieldSize)    // make sure not too large
            {
                MC.Trace("LAWDBG Adding a field that is too large.  Value: " + value + " fieldSize: " + fieldSize);
                if (bTruncateRight == false)
                {
                    value = value.substring(value.length() - fieldSize);    // cut leftmost chars
                }
                else
                {
                    value = value.substring(0, fieldSize);
                }
            }
            MC.Trace("Append: " + value);
            sb.append(STRUTIL.Pad(value, fieldSize, ' ', 2));
        }

        /**
         * Zero and negative numbers become a blank field. A number longer than the field keeps its
         * leftmost digits, and any other number is zero-padded by AppendNum. Example: 9001 in a
         * 5-character field gives "09001", while 0 gives five spaces.
         */
        private void Append(StringBuffer sb, int num, int fieldSize)
        {
            String value = "" + num;
            if (num == 0)
            {
                MC.Trace("Adding a zero as a space. fieldSize: " + fieldSize);
                value = "";
            }
            if (num < 0)
            {
                MC.TraceProgError("LAWDBG Attempt to Add a negative number.  Number: " + value + " fieldSize: " + fieldSize);
                value = "";
            }
            if (value.length() == 0)
            {
                Append(sb, value, fieldSize);
                return;
            }
            if (value.length() > fieldSize)
            {
                MC.TraceProgError("LAWDBG Adding a number that is too large.  Number: " + value + " fieldSize: " + fieldSize);
                value = value.substring(0, fieldSize);
            }

            AppendNum(sb, value, fieldSize);
        }

        /**
         * Scales a decimal string by multipleFactor and rounds it. Example: "2.5" with factor 1000
         * in a 12-character field gives 2500, written "000000002500"; "12.5" with factor 1 rounds
         * to 13. A blank value leaves the field blank.
         */
        private void AppendDec(StringBuffer sb, String value, int multipleFactor, int fieldSize)
        {
            if (BASUTIL.IsStringSet(value) == true)
            {
                double qty = CONVERT.StrToDouble(value, 1.0);
                long qtyInt = Math.round(qty * multipleFactor);                                // round to nearest whole number
                MC.Trace("Dec Num: " + value + " Int: " + qtyInt);
                Append(sb, (int) qtyInt, fieldSize);
            }
            else
            {
                Append(sb, "", fieldSize);            // blank since no data
            }
        }

        /**
         * Example: "3" in a 2-character field becomes "03".
         */
        private void AppendNum(StringBuffer sb, String value, int fieldSize)
        {
            String paddedvalue = STRUTIL.Pad(value, fieldSize, '0', 1);    // right justify with leading zeroes
            MC.Trace("Append: " + value + " as: " + paddedvalue);
            sb.append(paddedvalue);
        }

        /**
         * Four characters: the two-character age at date from FormatAge, the race, and the sex
         * code converted by the validator.
         */
        private void AppendAgeRaceSex(StringBuffer sb, Person person, String date)
        {
            String age = FormatAge(person, date);
            Append(sb, age, 2);
            Append(sb, person.Race, 1);
            String micrSexCode = Validator.ConvertSexCode(person.Sex);
            Append(sb, micrSexCode, 1);
        }

        private void AppendAddresses(StringBuffer sb, IncidentReport report)
        {
            List addresses = report.GetLocations();

            // clone addresses list so that we don't make any changes to original in following (needed to merging of duplicates)
            addresses = new ArrayList(addresses);

            int num = addresses.size();
            if (num > 0)
            {
                Address address = (Address) addresses.get(0);
            }
        }

        private void AppendAddress(StringBuffer sb, Address address, IncidentReport report)
        {
            if (address == null)
            {
                MC.TraceError("MICRReport.AppendAddress( ) - Address is missing.");
            }
        }

        /**
         * Fills the arrestee block of record type 1 plus overflow type 7 records. The list is
         * filtered in steps. For W incidents, arrests dated before the two-year window are
         * dropped. Next, arrestees whose offense is missing or was not written are dropped. Then
         * group A arrests are dropped when no written offense is in group A. The list is then
         * sorted, merged per person and sorted again.
         */
        private void AppendArrestees(StringBuffer sb, IncidentReport report)
        {
            List arrestees;
            if (involvementGroupCodes.isEmpty())
            {
                // -1 is passed in place of a situation ID when there is no situation.
                arrestees = report.GetInvolvements("A", (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            else
            {
                arrestees = report.GetInvolvements(new String[]{"A"}, involvementGroupCodes, (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            // clone arrestees list so that we don't make any changes to original in following (needed to merging of duplicates)
            arrestees = new ArrayList(arrestees);
            String nibrEditCode = "";
            nibrEditCode = report.GetIncident().NIBREditCode;
            if (CurrentIncidentSituation != null)
            {
                nibrEditCode = CurrentIncidentSituation.NIBREditCode;
            }
            // Only arrests where both the reference date and the arrest date are valid are tested;
            // the rest stay in the list.
            if (nibrEditCode.equals("W"))
            {
                DATE dateReported = null;
                if (report.GetIncident().GetOccuranceCodeReportDateIndicator().equals("R"))
                {
                    dateReported = new DATE(report.GetIncident().ReportDate);
                }
                else
                {
                    dateReported = new DATE(report.GetIncident().FromDate);
                }
                ArrestDetail arrestDetail = null;
                DATE d2;
                d2 = new DATE();
                for (int ii = 0; ii < arrestees.size(); ii++)
                {
                    arrestDetail = ((Involvement) arrestees.get(ii)).GetArrestDetail();
                    if (arrestDetail != null)
                    {
                        d2 = new DATE(arrestDetail.ArrestDate);
                        if (dateReported.IsValid() && d2.IsValid())
                        {
                            if (!IsValidWindowRecord(d2))
                            {
                                arrestees.remove(ii);
                                ii--;
                            }
                        }
                    }//arrestDetail not null
                }
            }//nibrEditCode = 'W'
            // remove arrestees with offense not reported
            for (int i = 0; i < arrestees.size(); i++)
            {
                // An offense that exists but was not written, and a missing offense, both remove
                // the arrestee. i steps back after each removal so the next element is not
                // skipped.
                if (OffenseIsReported(((Involvement) arrestees.get(i)).GetOffense()) == false && ((Involvement) arrestees.get(i)).GetOffense() != null)
                {
                    MC.Trace("Removing arrestee with info: NIBR Class:" + ((Involvement) arrestees.get(i)).GetOffense().NIBRSClass + ", NIBR Group:" + ((Involvement) arrestees.get(i)).GetOffense().NIBRSGroup + ", MICR Code: " + ((Involvement) arrestees.get(i)).GetOffense().MICRCode);
                    arrestees.remove(i);
                    i--;
                }
                else if (((Involvement) arrestees.get(i)).GetOffense() == null)
                {
                    MC.Trace("Removing arrestee with no offense assigned to it.");
                    arrestees.remove(i);
                    i--;
                }
            }

            //Remove Arrestees with group A when no group A offense is reported

            for (int j = 0; j < arrestees.size(); j++)
            {
                if (((Involvement) arrestees.get(j)).GetArrestDetail() != null)
                {
                    if (((Involvement) arrestees.get(j)).GetArrestDetail().NIBRSGroup != null)
                    {
                        if (((Involvement) arrestees.get(j)).GetArrestDetail().NIBRSGroup.equals("A") && bHasGroupA == false)
                        {
                            MC.Trace("Removing arrestee with info: NIBR Class:" + ((Involvement) arrestees.get(j)).GetOffense().NIBRSClass + ", NIBR Group:" + ((Involvement) arrestees.get(j)).GetOffense().NIBRSGroup + ", MICR Code: " + ((Involvement) arrestees.get(j)).GetOffense().MICRCode);
                            arrestees.remove(j);
                            j--;
                        }
                    }
                }
            }//Group A offenses


            MC.Trace("Number of Arrestees after removal of non MICR = " + arrestees.size());
            // Sorting before the merge means the involvement kept for each person is the first one
            // in file-class order.
            if (arrestees.size() > 1)                // sort arrestees by MICR file class (same as NIBR class)
            {
                SortInvolvementsByFileClass(arrestees);
            }
            if (arrestees.size() > 1)            // merge arrestees for the same person
            {
                arrestees = MergeDuplicateArrestees(arrestees);
            }
            if (arrestees.size() > 1)                // sort arrestees by MICR file class (same as NIBR class)
            {
                SortInvolvementsByFileClass(arrestees);
            }
            MC.Trace("Arrestees size after merge: " + arrestees.size());

            int num = arrestees.size();
            if (UseMICRXMLFormat == false)
            {
                if (num == 0)
                {
                    Append(sb, "", 28);
                }
                else
                {
                    // A window incident that writes an arrestee counts as having a valid window
                    // from here on, so headers built after this point get indicator E.
                    if (nibrEditCode.equals("W"))
                    {
                        bValidWindow = true;
                    }
                    Involvement inv = (Involvement) arrestees.get(0);
                    AppendArrest(sb, inv, 1, report);
                    if (num > 1)    // need to put remaining arrestees in additional MICR reports (in groups of 7)
                    {
                        GenerateMICR7Record(arrestees, 1, report);
                    }
                }
            }//!UseMICRXMLFormat
            else
            {
                // In XML, arrestees are translated here only for window incidents, through
                // translateOffenders with the window flag. For other incidents they reach the XML
                // as offenders through GetAllOffenders.
                if (num > 0 && nibrEditCode.equals("W") == true && DeleteIncidentMode == false)
                {
                    bValidWindow = true;
                    TIMSTranslateOriginalXML.translateOffenders(arrestees, report, bValidWindow);
                }
            }
        }

        /**
         * Writes 28 characters: sequence number, adult/juvenile type, age/race/sex, ethnicity,
         * resident status, charge, two weapon codes, arrest date, multiple-arrest indicator and
         * under-18 disposition. Age is taken at the arrest date, or at the report date when there
         * is none. Without an arrest detail it traces an error and appends nothing.
         */
        private void AppendArrest(StringBuffer sb, Involvement inv, int arrestNumber, IncidentReport report)
        {
            ArrestDetail detail = inv.GetArrestDetail();
            Person person = inv.GetPerson();
            if (detail == null)
            {
                MC.TraceError("MICRReport.AppendArrest() - Arrest detail is missing.");
                return;
            }
            // The sequence number is the 1-based position: 1 in record type 1, and 2 onward in
            // overflow records.
            Append(sb, STRUTIL.Formatnn(arrestNumber), 2);        // add arrestee sequence number
            Append(sb, detail.Type, 1);        // adult or juvenile
            String date = detail.ArrestDate;
            if (STRUTIL.IsStringSet(date) == false)    // when there is no arrest date then use incident report date
            {
                date = report.GetIncident().ReportDate;
            }
            AppendAgeRaceSex(sb, person, date); // add age,race,sex code
            Append(sb, person.Ethnicity, 1);
            String resStatus = ConvertResidentStatusToMICR(detail.ResidentStatus);
            Append(sb, resStatus, 1);
            Append(sb, detail.ArrestCharge, 5);    // offense charge
            Append(sb, detail.Armed1, 3);    // weapon 1
            Append(sb, detail.Armed2, 3);    // weapon 2
            Append(sb, FormatDate(detail.ArrestDate), 6);
            Append(sb, detail.MultipleArrestIndicator, 1);    // multiple arrest indicator
            Append(sb, detail.DispositionUnder18, 1);        // disposition of under 18
        }

        private void AppendHeader(StringBuffer sb, Incident inc, int formID)
        {
            AppendHeader(sb, inc, formID, "");
        }

        /**
         * Writes the common header: MICR., the form number and a dot (or ADDRESS.), an action
         * character, the address type for address records, then ORI, two-digit year and incident
         * number. That is 29 characters for a numbered form and 37 for an address record. In XML
         * mode it instead adds the MSP payload (record type 1 only) and the LEXS digest entry.
         */
        private void AppendHeader(StringBuffer sb, Incident inc, int formID, String addressType)
        {
            if (UseMICRXMLFormat == false)
            {
                Append(sb, "MICR.", 5);        // MICR = 5 char length
            }
            if (UseMICRXMLFormat == false)
            {
                if (formID == 999)
                {
                    Append(sb, "ADDRESS.", 8);
                }
                else
                {
                    // formID plus a dot is two characters for the single-digit forms, for example
                    // "3.".
                    Append(sb, formID + ".", 2);
                }
            }
            if (inc == null)
            {
                MC.Trace("No Criminal data to report!");
            }
            else
            {
                if (CurrentIncidentSituation == null)
                {
                    MC.Trace("NIBRStatusCode: " + inc.NIBRStatusCode);
                }
                else
                {
                    MC.Trace("NIBRStatusCode: " + CurrentIncidentSituation.NIBRStatusCode);
                }
            }
            if (formID == 1)
            {
                Object objToCheckAction;
                // A situation with a non-negative SituationNumber supplies the status; otherwise
                // the incident does.
                if (CurrentIncidentSituation != null && CurrentIncidentSituation.SituationNumber >= 0)
                {
                    objToCheckAction = CurrentIncidentSituation;
                }
                else
                {
                    objToCheckAction = inc;
                }
                String actionCode = GetActionCode(objToCheckAction);            // GetActionCode can change DeleteIncidentMode to true when appropriate
                // A non-empty ActionCode field overrides the result; only GenerateNoCrimeRecord
                // sets it.
                if (STRUTIL.IsStringSet(ActionCode) == true)
                {
                    actionCode = ActionCode;
                }
                // window records use action code W unless deleting
                if (inc != null)
                {
                    // Unless deleting, window incidents send W, whether the W comes from the
                    // incident or from the situation.
                    if (DeleteIncidentMode == false && inc.NIBREditCode.equals("W"))
                    {
                        actionCode = "W";
                    }
                    if (DeleteIncidentMode == false && CurrentIncidentSituation != null && CurrentIncidentSituation.NIBREditCode.equals("W"))
                    {
                        actionCode = "W";
                    }
                }
                if (UseMICRXMLFormat)
                {
                    TIMSTranslateOriginalXML.addStructuredPayloadMSP(MICRXMLServerMode, Boolean.toString(MICRXMLSubmitMICR), Boolean.toString(MICRXMLSubmitNDEX), actionCode);
                }
                else
                {
                    Append(sb, actionCode, 1);
                }
            }
            else
            {
                // Other forms carry W for window incidents and A otherwise, including when there
                // is no incident.
                if (UseMICRXMLFormat == false)
                {
                    if (inc != null)
                    {
                        if (inc.NIBREditCode.equals("W"))
                        {
                            Append(sb, "W", 1);    // follow-up record
                        }
                        else if (CurrentIncidentSituation != null && CurrentIncidentSituation.NIBREditCode.equals("W"))
                        {
                            Append(sb, "W", 1);    // follow-up record
                        }
                        else
                        {
                            Append(sb, "A", 1);    // follow-up record
                        }
                    }
                    else
                    {
                        Append(sb, "A", 1);    // follow-up record
                    }
                }
            }

            if (formID == 999 && UseMICRXMLFormat == false)
            {
                // add address type
                Append(sb, addressType, 2);                            // address type for address records
            }
            String indicator = "";
            if (inc != null)
            {
                indicator = inc.GetOccuranceCodeReportDateIndicator();
            }
            // E marks a valid window record
            boolean bWindowRecordsSupported = !Validator.AgencyState.equals("WI") && !Validator.AgencyState.equals("MI");
            boolean isWindowRecord = false;
            // The occurrence indicator becomes E only where window records are supported and the
            // window is valid. isWindowRecord is passed on to the XML digest.
            if(inc != null)
            {
                if (bWindowRecordsSupported == true)
                {
                    if (inc.NIBREditCode.equals("W") && bValidWindow == true)
                    {
                        isWindowRecord = true;
                        indicator = "E";
                    }
                    if (CurrentIncidentSituation != null)
                    {
                        if (CurrentIncidentSituation.NIBREditCode.equals("W") && bValidWindow == true)
                        {
                            isWindowRecord = true;
                            indicator = "E";
                        }
                    }
                }
            }
            if(UseMICRXMLFormat)
            {
                TIMSTranslateOriginalXML.addLexsDigestEntityActivityIncident(inc, indicator, CurrentIncidentSituation != null ? new Integer(CurrentIncidentSituation.SituationNumber).toString() : "", StartDate, isWindowRecord);
            }
            else
            {
                String sendDate;
                if(inc != null)
                {
                    // The header year comes from the report date when the indicator is R,
                    // otherwise from the from date, which includes E. With no incident it comes
                    // from StartDate.
                    if (indicator.equals("R"))
                    {
                        sendDate = inc.ReportDate;
                    }
                    else
                    {
                        sendDate = inc.FromDate;
                    }
                }
                else
                {
                    DATE d = new DATE(StartDate);
                    sendDate = d.toString();
                }

                if (inc == null)
                {
                    Append(sb, NoCrimesORI, 9);
                }
                else
                {
                    Append(sb, inc.ORI, 9);
                }
                Append(sb, GetYear(sendDate), 2);        // two-digit year
                if (inc != null)
                {
                    // Same incident-number rule as the XML file name: the text before the first
                    // dash in 10 characters, or in 8 characters plus a two-digit situation number,
                    // so the header is 29 characters either way.
                    int iPadTotal = 10;                // max size for header's incident #
                    if (CurrentIncidentSituation != null)
                    {
                        iPadTotal = 8;            // max size for header's incident # when including situation #
                    }
                    if (STRUTIL.Contains(inc.IncidentNumber, "-"))
                    {
                        Append(sb, inc.IncidentNumber.substring(0, inc.IncidentNumber.indexOf("-")), iPadTotal);                // add incident number up to the dash
                    }
                    else
                    {
                        Append(sb, inc.IncidentNumber, iPadTotal);                // add incident number
                    }
                    if (CurrentIncidentSituation != null)
                    {
                        AppendNum(sb, String.valueOf(CurrentIncidentSituation.SituationNumber), 2);
                    }
                }
                else
                {
                    Append(sb, "0000000000", 10);        // default value for no crime records
                }
            }
        }

        /**
         * Fills the offender block of record type 1 plus overflow type 3 records. Window incidents
         * report no offenders. Otherwise offenders come from GetAllOffenders. When none remain, an
         * unknown offender is used and the offender links of every victim are cleared.
         */
        private void AppendOffenders(StringBuffer sb, IncidentReport report)
        {
            int num = 0;
            List offenders = null;

            String nibrEditCode = "";
            nibrEditCode = report.GetIncident().NIBREditCode;
            if (CurrentIncidentSituation != null)
            {
                nibrEditCode = CurrentIncidentSituation.NIBREditCode;
            }
            if (nibrEditCode.equals("W") == false)
            {
                offenders = GetAllOffenders(report);
                if (offenders == null || offenders.isEmpty())                    // create unknown offender if all data cleared off incident
                {
                    Involvement unknownOff = CreateUnknownOffenderInvolvement();
                    // clear the victims' offender relationships
                    if (unknownOff != null)
                    {
                        offenders.add(unknownOff);
                        List victims;
                        if (involvementGroupCodes.isEmpty())
                        {
                            victims = report.GetInvolvements("V", (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
                        }
                        else
                        {
                            victims = report.GetInvolvements(new String[]{"V"}, involvementGroupCodes, (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
                        }
                        if (victims != null && !victims.isEmpty())
                        {
                            for (int i = 0; i < victims.size(); i++)            // Victim records
                            {
                                Involvement inv = (Involvement) victims.get(i);
                                if (inv != null)
                                {
                                    VictimDetail vic = inv.GetVictimDetail();
                                    if (vic != null)
                                    {
                                        vic.OffenderRelatedID1 = 0;
                                        vic.OffenderRelatedID2 = 0;
                                        vic.OffenderRelationship1 = "";
                                        vic.OffenderRelationship2 = "";
                                    }
                                }
                            }
                        }
                    }
                }
                num = offenders.size();
            }//nibrEditCode = 'W'
            else
            {
                num = 0;
            }
            if (UseMICRXMLFormat == false)
            {
                if (num == 0)
                {
                    MC.Trace("No Offender records.");
                    if (nibrEditCode.equals("W") == false)
                    {
                        // With no offenders and no window, the record gets offender number 00 with
                        // blank age, race and sex.
                        Append(sb, "00", 2);            // placeholder offender number
                    }
                    else
                    {
                        Append(sb, "", 2);
                    }
                    Append(sb, "", 4);                //age/race/sex
                }
                else
                {
                    Involvement inv = (Involvement) offenders.get(0);
                    // AppendOffender and the type 3 records number every offender before
                    // AppendVictims runs, so each victim can find its offender numbers.
                    AppendOffender(sb, inv, 1, report);
                    if (num > 1)    // need to put remaining offenders in additional MICR reports (in groups of 20)
                    {
                        GenerateMICR3Record(offenders, 1, report);
                    }
                }
            }//!UseMICRXMLFormat
            else
            {
                if (num != 0 && DeleteIncidentMode == false)
                {
                    // XML gets the whole offender list, including the arrestees merged in by
                    // GetAllOffenders, unless deleting.
                    TIMSTranslateOriginalXML.translateOffenders(offenders, report, false);
                }
            }
        }

        /**
         * Numbers the offender and records the number for victim lookups. An offender with race U,
         * sex U and an age that is null or 00 gets number 00 and blank age, race and sex. With no
         * person nothing is appended.
         */
        private void AppendOffender(StringBuffer sb, Involvement inv, int offenderNumber, IncidentReport report)
        {
            Person person = inv.GetPerson();
            if (person == null)
            {
                return;
            }
            String offNumStr = STRUTIL.Formatnn(offenderNumber);
            MC.Trace("Offender " + offNumStr + " PersonID: " + person.GetCIDID() + " name: " + person.GetFullName());
            String age = FormatAge(person, report.GetIncident().ReportDate);
            if (person.Race.equals("U") && person.Sex.equals("U") && (age == null || age.equals("00")))
            {
                // If sex, race, and age are unknown, offender number = 00
                offNumStr = "00";
            }
            PersonIDToSeqNum.put(person.GetCIDID() + "", offNumStr);                // save for victim update later
            // A window incident writes a blank number, but the mapping is still stored.
            if (report.GetIncident().NIBREditCode.equals("W") == false)
            {
                Append(sb, offNumStr, 2);        // add offender's sequence number
            }
            else
            {
                Append(sb, "", 2);
            }

            if (offNumStr.equals("00"))
            {
                Append(sb, "", 4);    // completely unknown offender
            }
            else
            {
                AppendAgeRaceSex(sb, person, report.GetIncident().ReportDate);
            }
        }

        /**
         * Writes 21 characters: MICR code (5), location type (2), attempt (1), three used codes (1
         * each), bias (2), weapon (3), three activity types (1 each) and premises count (2). For
         * window incidents only the MICR code is filled, and the other 16 characters are blank.
         */
        private void AppendOffense(StringBuffer sb, Offense offense, Incident inc)
        {
            if (offense == null)
            {
                return;
            }
            Append(sb, offense.MICRCode, 5);        // MICR file class number
            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.LocationType, 2);
            }
            else
            {
                Append(sb, "", 2);
            }
            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.AttemptCode, 1);
            }
            else
            {
                Append(sb, "", 1);
            }

            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.UsedCode1, 1);
            }
            else
            {
                Append(sb, "", 1);
            }

            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.UsedCode2, 1);
            }
            else
            {
                Append(sb, "", 1);
            }

            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.UsedCode3, 1);
            }
            else
            {
                Append(sb, "", 1);
            }

            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.BiasCode, 2);    // hatecrime
            }
            else
            {
                Append(sb, "", 2);
            }

            if (inc.NIBREditCode.equals("W") == false)
            {
                Append(sb, offense.WeaponType, 3);

                Append(sb, offense.ActivityType1, 1);
                Append(sb, offense.ActivityType2, 1);
                Append(sb, offense.ActivityType3, 1);
                Append(sb, offense.PremisesEnteredCount, 2);
            }
            else
            {
                Append(sb, "", 8);
            }


        }

        /**
         * Takes the validator's offenses for the incident or situation and sorts them, which also
         * drops repeated codes and keeps four, then fills up to four 21-character slots. Only
         * offenses whose code is a key of Validator.FieldRules_2 are written and remembered. Empty
         * slots are blanked in fixed-width mode. Returns false only when the validator found none.
         */
        private boolean AppendOffenses(StringBuffer sb, IncidentReport report)
        {
            OffensesReported = Validator.GetMICROffenses(report, CurrentIncidentSituation);
            XMLOffensesReported = new ArrayList<Offense>();
            if (OffensesReportedMICRCodes.isEmpty() == false)
            {
                OffensesReportedMICRCodes.clear();
            }
            if (OffensesReported.size() == 0)
            {
                MC.Trace("No Valid MICR Offense codes.  Incident " + report.GetIncident().IncidentNumber + " not added to report.");
                return false;
            }
            if (OffensesReported.size() > 1)                // sort offenses by MICR file class (same as NIBR class)
            {
                SortOffensesByFileClass(OffensesReported);
            }
            // Reset on each pass; AppendArrestees drops group A arrests when no written offense is
            // in group A.
            bHasGroupA = false;
            for (int i = 0; i < 4; i++)
            {
                if (i < OffensesReported.size())
                {
                    Offense offense = (Offense) OffensesReported.get(i);
                    if (Validator.FieldRules_2.containsKey(offense.MICRCode))
                    {
                        OffensesReportedMICRCodes.add(offense.MICRCode);
                        if (UseMICRXMLFormat == false)
                        {
                            AppendOffense(sb, offense, report.GetIncident());
                        }
                        // remember group A for arrestee filtering
                        if (offense.NIBRSGroup.equals("A"))
                        {
                            bHasGroupA = true;
                        }
                        XMLOffensesReported.add(offense);
                    }
                }
                else if (UseMICRXMLFormat == false)
                {
                    Append(sb, "", 21);        // pad rest of offense blocks with spaces
                }
            }

            //Cargo theft flag
            if (OffensesReported != null && OffensesReported.size() > 0)
            {
                // Evaluated after OffensesReportedMICRCodes is filled, because GetCargoTheftFlag
                // looks only at written offenses.
                GetCargoTheftFlag(OffensesReported);
            }
            return true;
        }

        /**
         * Fills four 39-character property slots in record type 1 plus overflow type 9 records.
         * For window incidents, only properties recovered within the last two years are kept; when
         * the reference date is valid, properties without a valid recovery date are dropped too.
         * The remaining properties are merged, reordered and, in fixed-width mode, numbered 1, 2,
         * 3 and so on.
         */
        private void AppendProperties(StringBuffer sb, IncidentReport report)
        {
            List properties = Validator.GetMICRProperties(report, true, CurrentIncidentSituation == null ? -1 : CurrentIncidentSituation.SituationID);
            if (properties == null)
            {
                return;
            }
            // clone properties list so that we don't make any changes to original in following (needed to merging of duplicates)
            properties = new ArrayList(properties);
            String nibrEditCode = "";
            nibrEditCode = report.GetIncident().NIBREditCode;
            if (CurrentIncidentSituation != null)
            {
                nibrEditCode = CurrentIncidentSituation.NIBREditCode;
            }

            if (nibrEditCode.equals("W"))
            {
                DATE dateReported = null;
                if (report.GetIncident().GetOccuranceCodeReportDateIndicator().equals("R"))
                {
                    dateReported = new DATE(report.GetIncident().ReportDate);
                }
                else
                {
                    dateReported = new DATE(report.GetIncident().FromDate);
                }

                Property prop = null;
                DATE d2;
                d2 = new DATE();
                for (int ii = 0; ii < properties.size(); ii++)
                {
                    prop = (Property) properties.get(ii);
                    if (prop != null)
                    {
                        // A property's recovery date is checked only against the two-year window,
                        // not against the reference year.
                        d2 = new DATE(prop.DateRecovered);
                        if (dateReported.IsValid() && d2.IsValid())
                        {
                            if (!IsValidWindowRecord(d2))
                            {
                                properties.remove(ii);
                                ii--;
                            }
                        }
                        else if (dateReported.IsValid())
                        {
                            properties.remove(ii);            // only report properties with dates when there is an out of window for property
                            ii--;
                        }
                    }
                }
            }//nibrEditCode == 'W'

            // Merging happens before numbering, so each merged group takes a single item number.
            MergeDuplicateProperties(properties);
            int iPropCount = 0;
            SortProperties(properties);
            iPropCount = properties.size();
            for (int propIndex = 0; propIndex < iPropCount; propIndex++)
            {
                Property property = (Property) properties.get(propIndex);
                if (UseMICRXMLFormat == false)
                {
                    property.ItemNumber = propIndex + 1;
                }
                //create 5 for all 7's with value.
                if (property.PropertyLossType.equals("7") && STRUTIL.IsStringSet(property.RecoveredValue))
                {
                    // The new loss type 5 copy keeps the class, value, recovery date, vehicle and
                    // drug fields, type and item number. Its recovered value is kept only when the
                    // property value is set and not "0"; otherwise it is "0". It is added past the
                    // loop bound fixed before the loop, so it is not examined again.
                    Property propNew = new Property();
                    propNew.PropertyLossType = "5";
                    propNew.PropertyClass = property.PropertyClass;
                    propNew.PropertyValue = property.PropertyValue;
                    if (BASUTIL.IsStringSet(propNew.PropertyValue) == true && propNew.PropertyValue.equals("0") == false)
                    {
                        propNew.RecoveredValue = property.RecoveredValue;
                    }
                    else
                    {
                        propNew.RecoveredValue = "0";
                    }
                    propNew.DateRecovered = property.DateRecovered;
                    propNew.VehicleCount = property.VehicleCount;
                    propNew.SuspectedDrugType = property.SuspectedDrugType;
                    propNew.EstimatedDrugQty = property.EstimatedDrugQty;
                    propNew.DrugMeasurementType = property.DrugMeasurementType;
                    propNew.PropertyType = property.PropertyType;
                    propNew.ItemNumber = property.ItemNumber;
                    if (UseMICRXMLFormat && nibrEditCode.equals("W"))
                    {
                        //In XML the type 7 record is replaced by the type 5 record when the incident report has a Window Record.
                        properties.remove(propIndex);
                        propIndex--;
                    }
                    properties.add(propNew);
                }
                MC.Trace("Property class = " + property.PropertyClass);
                MC.Trace("Suspected Drug Type = " + property.SuspectedDrugType);
            }// for loop

            iPropCount = 0;
            int iPropTotalCount = properties.size();
            if (UseMICRXMLFormat == false)
            {
                // The first four properties go in record type 1, and the rest, starting at index
                // 4, go into type 9 records.
                for (int i = 0; i < 4; i++)
                {
                    if (iPropCount < properties.size())
                    {
                        Property property = (Property) properties.get(iPropCount);
                        AppendProperty(sb, property, property.ItemNumber, report);
                        iPropCount++;
                    }
                    else
                    {
                        Append(sb, "", 39);        // pad rest of property blocks with spaces
                    }
                }
                // Example: 6 properties leave 2 for a single type 9 record with eight blank slots.
                if (iPropTotalCount > 4)
                {
                    GenerateMICR9Record(properties, iPropCount, report);
                }
            }//!UseMICRXMLFormat
            else
            {
                if (DeleteIncidentMode == false)
                {
                    TIMSTranslateOriginalXML.translateProperties(properties, report);
                }
            }
        }

        /**
         * Writes 39 characters: item number (3), loss type (1), class (2), value (9), recovery
         * date (6), vehicle count (2), drug type (2), drug quantity (12) and measurement type (2).
         * A window incident writes only loss type 5 properties and blanks the rest, and writing
         * one marks the window as valid.
         */
        private void AppendProperty(StringBuffer sb, Property property, int propertyNumber, IncidentReport report)
        {
            MC.Trace("AppendProperty: " + property);
            if (report.GetIncident().NIBREditCode.equals("W") && (!property.PropertyLossType.equals("5")))
            {
                Append(sb, "", 39);
                return;
            }

            if (report.GetIncident().NIBREditCode.equals("W"))
            {
                bValidWindow = true;
            }
            if (property.PropertyLossType.equals("0") || property.PropertyLossType.equals("9"))
            {
                propertyNumber = 0; // do not add item # for loss types of "no loss" or "unknown loss"
            }
            Append(sb, STRUTIL.Pad(propertyNumber, 3, '0'), 3);        // property number (3 digits right justify zero fill)
            Append(sb, property.PropertyLossType, 1);
            Append(sb, property.PropertyClass, 2);
            // when property class is 10 (drug) and loss type is 6 (seized) then propvalue must be blank
            if (property.PropertyClass.equals("10") && property.PropertyLossType.equals("6"))
            {
                Append(sb, "", 9);
            }
            else if (property.PropertyLossType.equals("5") == false)
            {
                AppendDec(sb, property.PropertyValue, 1, 9); // 9 digit property value
            }
            else
            {
                // For loss type 5 the recovered value is written. It is zeroed when the property
                // value is blank or "0", unless the property's offense code is 28000 in MI or 280
                // elsewhere. The zero is stored back on the property.
                MC.Trace("Property Value is: " + property.PropertyValue);
                // without a property value the recovered value is zeroed, except for offense 280 / 28000
                String sTestMICRCode = "28000";
                String sMICRCode = GetOffenseMICRCode(STRUTIL.StrToInt(property.OffenseID, 0), report);
                if (!Validator.AgencyState.equalsIgnoreCase("MI"))
                {
                    sTestMICRCode = "280";
                }
                if ((BASUTIL.IsStringSet(property.PropertyValue) == false || property.PropertyValue.equals("0")) && !sMICRCode.equals(sTestMICRCode))
                {
                    property.RecoveredValue = "0";
                }
                AppendDec(sb, property.RecoveredValue, 1, 9); // 9 digit recovered value
            }
            // The recovery date is written only for loss types 5 and 1.
            if ((property.PropertyLossType.equals("5") || property.PropertyLossType.equals("1")))
            {
                Append(sb, FormatDate(property.DateRecovered), 6);    // date recovered
            }
            else
            {
                Append(sb, "", 6);    // no date recovered
            }
            // A count of 0 gives a blank field, because the int overload of Append blanks zeros.
            int vCount = STRUTIL.StrToInt(property.VehicleCount, 0);
            Append(sb, vCount, 2);    // number of vehicles
            Append(sb, property.SuspectedDrugType, 2);    // used if PropertyClass = 10 (drugs)
            // Quantities carry three implied decimals, so "0.5" becomes 500.
            if (BASUTIL.IsStringSet(property.EstimatedDrugQty))
            {
                AppendDec(sb, property.EstimatedDrugQty, 1000, 12); // 3 implied dec places for estimated drug qty
            }
            else
            {
                Append(sb, "", 12);
            }
            Append(sb, property.DrugMeasurementType, 2);
        }

        /**
         * Fills the victim block of record type 1 plus overflow type 5 records. With no victims,
         * an unknown victim is created. For non-window incidents, victims with a missing or
         * unwritten offense are removed, and so are victims of offenses that need society as the
         * victim. The rest are sorted, merged per person and sorted again, and one society victim
         * is added for the society offenses in Result. Window incidents report no victims.
         */
        private void AppendVictims(StringBuffer sb, IncidentReport report)
        {
            String vicType = "";
            List victims;
            if (involvementGroupCodes.isEmpty())
            {
                victims = report.GetInvolvements("V", (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            else
            {
                victims = report.GetInvolvements(new String[]{"V"}, involvementGroupCodes, (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            // clone victims list so that we don't make any changes to original in following (needed to merging of duplicates)
            victims = new ArrayList(victims);
            if (victims == null || victims.isEmpty())                    // create unknown victim if all data cleared off incident
            {
                if (victims == null)
                {
                    victims = new ArrayList();
                }
                List offenders = GetAllOffenders(report);
                Involvement vicInv = CreateUnknownVictimInvolvement(offenders);
                if (vicInv != null)
                {
                    victims.add(vicInv);
                }
            }
            if (victims == null)
            {
                return;
            }
            String nibrEditCode = "";
            nibrEditCode = report.GetIncident().NIBREditCode;
            if (CurrentIncidentSituation != null)
            {
                nibrEditCode = CurrentIncidentSituation.NIBREditCode;
            }
            if (nibrEditCode.equals("W") == false)
            {
                // remove victims with offense not reported
                for (int i = 0; i < victims.size(); i++)    // Victim records
                {
                    if (OffenseIsReported(((Involvement) victims.get(i)).GetOffense()) == false && ((Involvement) victims.get(i)).GetOffense() != null)
                    {
                        victims.remove(i);
                        i--;
                    }
                    else if (((Involvement) victims.get(i)).GetOffense() == null)
                    {
                        victims.remove(i);
                        i--;
                    }
                }
                MC.Trace("Number of victims after removal of non MICR: " + victims.size());
                // victims of offenses that need society as the victim are removed here; society is added below
                for (int j = 0; j < victims.size(); j++)
                {
                    Involvement inv = (Involvement) victims.get(j);
                    // Each remaining victim has an offense here, since the loop above removed
                    // those without one.
                    if (Validator.NeedSocietyAsVictim(inv.GetOffense().MICRCode) && OffenseIsReported(inv.GetOffense()))
                    {
                        if (inv.GetVictimDetail() != null)
                        {
                            vicType = inv.GetVictimDetail().Type;
                        }
                        else
                        {
                            vicType = "";
                        }
                        victims.remove(j);
                        j--;
                    }
                }
                if (victims.size() > 1)                // sort victims by MICR file class (same as NIBR class)
                {
                    SortInvolvementsByFileClass(victims);
                }
                if (victims.size() > 1)            // merge victims for the same person
                {
                    victims = MergeDuplicateVictims(victims);
                }
                MC.Trace("Number of victims after merge: " + victims.size());
                if (victims.size() > 1)                // sort victims by MICR file class (same as NIBR class)
                {
                    SortInvolvementsByFileClass(victims);
                }

                // add society victims after victim merge so that they don't mess up other victim involvements
                Vector societyVictims = Result.GetSocietyAsVictimOffenses();
                if (societyVictims.size() > 0)
                {
                    MC.Trace("Add Society as the Victim.");
                    Involvement socVicInv = CreateSocietyAsVictimInvolvement(societyVictims);
                    if (socVicInv != null)
                    {
                        victims.add(socVicInv);
                    }
                }
            }//nibrEditCode == W
            else
            {
                // Window incidents carry no victims, so the block is blank in fixed-width mode and
                // nothing is translated in XML.
                victims.clear();
            }
            int num = victims.size();
            if (num > 1)
            {
                MC.Trace("Multiple Victims");
            }
            if (victims.size() > 0)
            {
                SortInvolvementsByFileClass(victims);
            }
            if (UseMICRXMLFormat == false)
            {
                if (num == 0)
                {
                    MC.Trace("No Victim Record.");
                    Append(sb, "", 53);
                }
                else
                {
                    Involvement inv = (Involvement) victims.get(0);    // first victim goes in MICR1
                    // The domestic violence flag of record type 1 comes from the first victim
                    // only; overflow victims carry their own flags in the type 5 records.
                    DomesticViolenceFlag = GetDomesticViolenceFlag(inv.GetVictimDetail());
                    AppendVictim(sb, inv, 1, report);
                    if (num > 1)    // need to put remaining victims in additional MICR reports (in groups of 5)
                    {
                        GenerateMICR5Record(victims, 1, report);
                    }
                }
            }//!UseMICRXMLFormat
            else if (num != 0)
            {
                if (DeleteIncidentMode == false)
                {
                    TIMSTranslateOriginalXML.translateVictims(victims, XMLOffensesReported, report, MC);
                }
                // The kept victims are stored for translateOffenses even in delete mode, and an
                // empty victim list clears the earlier ones.
                if (VictimInvolvements != null)
                {
                    VictimInvolvements.clear();
                }
                else
                {
                    VictimInvolvements = new ArrayList<Involvement>();
                }
                for (int i = 0; i < victims.size(); i++)
                {
                    VictimInvolvements.add((Involvement) victims.get(i));
                }
            }
            else if (VictimInvolvements != null)
            {
                VictimInvolvements.clear();
            }
        }

        private void AppendVictim(StringBuffer sb, Involvement inv, int victimNumber, IncidentReport report)
        {
            VictimDetail detail = inv.GetVictimDetail();
            if (detail == null)
            {
                MC.TraceError("MICRReport.AppendVictim() - Victim detail is missing.");
                return;
            }
            Person person = inv.GetPerson();
            if (person != null)
            {
                MC.Trace("Append Victim:  NameID: " + person.NameID + "  " + person.GetFullName());
            }
            int connectedOffenseID1 = detail.ConnectedOffenseID1;	// default to offense ID 1 (but override to use the offense of this victim's involvement)
            if (inv.GetOffense() != null)
            {
                connectedOffenseID1 = STRUTIL.StrToInt(inv.GetOffense().MICRCode, 0);
            }
            else
            {
                MC.Trace("LAWDBG No offense record for Involvement.");
            }
            Append(sb, STRUTIL.Formatnn(victimNumber), 2);        // add victim sequence number
            // Example: offense code "09001" parses to 9001 and is written zero-padded as "09001";
            // a slot holding 0 is written blank.
            Append(sb, connectedOffenseID1, 5);        // connected file class for victim
            Append(sb, detail.ConnectedOffenseID2, 5);
            Append(sb, detail.ConnectedOffenseID3, 5);
            Append(sb, detail.ConnectedOffenseID4, 5);
            Append(sb, detail.Type, 1);
            if (detail.Type.equals("I") == false && detail.Type.equals("P") == false)  // not individual
            {
                Append(sb, "", 30);    // pad rest of fields with spaces
            }
            else    // individual or people
            {
                // update victim age, race, sex
                AppendAgeRaceSex(sb, person, report.GetIncident().ReportDate);    // add age,race,sex code
                Append(sb, person.Ethnicity, 1);
                String resStatus = ConvertResidentStatusToMICR(detail.ResidentStatus);
                Append(sb, resStatus, 1);
                Append(sb, detail.InjuryType, 1);
                Append(sb, detail.Circumstance, 2);
                Append(sb, detail.JustifiableHomicideCircumstance, 1);    // for j-homicides
                MC.Trace("OffenderRelatedID1: " + detail.OffenderRelatedID1);
                MC.Trace("OffenderRelatedID2: " + detail.OffenderRelatedID2);
                // Offender links become the numbers stored by AppendOffender. A person who was
                // never numbered yields an empty number and a blank relationship.
                String offSeqNum1 = GetOffenderSequenceNumber(detail.OffenderRelatedID1);
                String offSeqNum2 = GetOffenderSequenceNumber(detail.OffenderRelatedID2);
                MC.Trace("Sequence Number 1: " + offSeqNum1);
                MC.Trace("Sequence Number 2: " + offSeqNum2);
                Append(sb, offSeqNum1, 2);
                if (STRUTIL.IsStringSet(offSeqNum1) == false || offSeqNum1.equals("00"))        // 00 means unknown offender - blank out the relationship to victim
                {
                    Append(sb, "", 2);
                }
                else
                {
                    Append(sb, detail.OffenderRelationship1, 2);
                }
                Append(sb, offSeqNum2, 2);
                if (STRUTIL.IsStringSet(offSeqNum2) == false || offSeqNum2.equals("00"))        // 00 means unknown offender - blank out the relationship to victim
                {
                    Append(sb, "", 2);
                }
                else
                {
                    Append(sb, detail.OffenderRelationship2, 2);
                }
                // The three LEOKA fields take 2, 1 and 9 characters, which completes the 30
                // characters of an individual victim.
                Append(sb, detail.LEOKAActivityType, 2);
                Append(sb, detail.LEOKAAssignmentType, 1);
                Append(sb, detail.LEOKAOtherJurisdiction, 9);
            }
        }

        private String ConvertResidentStatusToMICR(String residentStatus)
        {
            return residentStatus;

        }

        /**
         * Traces, but does not correct, a record whose length is not 420.
         */
        private void CheckRecordLength(StringBuffer sb, int formID)
        {
            if (sb.length() != MICR_RECORD_SIZE)
            {
                MC.TraceError("MICR " + formID + " record length not correct.  len=" + sb.length());
            }
        }

        private String CleanString(String strToClean)        // remove non alphanumeric characters
        {
            // Only allow these character space,0-9,a-Z
            return strToClean.replaceAll("[^a-zA-Z 0-9]+", "").trim();
        }

        /**
         * Builds a person with sex and race U, which matches part of the test AppendOffender uses
         * before it assigns offender number 00.
         */
        private Involvement CreateUnknownOffenderInvolvement()
        {
            //create record for unknown offender
            Involvement unknownOff = new Involvement();
            OffenderDetail detail = new OffenderDetail();
            Person pers = new Person();
            pers.DOB = "00/00/0000";
            pers.Age = 0;
            pers.Sex = "U"; // unknown
            pers.Race = "U"; // unknown
            unknownOff.SetPerson(pers);
            unknownOff.SetOffenderDetail(detail);
            return unknownOff;
        }

        /**
         * Builds an unknown victim of type I. It is connected to up to four of the validator's
         * offenses, the first of which also becomes its involvement offense. It is linked to the
         * first two offenders with relationship 99, or with no offenders it gets link 0 and
         * relationship 99.
         */
        private Involvement CreateUnknownVictimInvolvement(List offenders)
        {
            //create record for unknown victim
            Involvement unknownVic = new Involvement();
            VictimDetail detail = new VictimDetail();
            Person pers = new Person();
            pers.DOB = "00/00/0000";
            pers.Age = 0;
            pers.Sex = "U"; // unknown
            pers.Race = "U"; // unknown
            unknownVic.SetPerson(pers);
            detail.Type = "I"; // individual
            // see what offenses were reported on and use their offense ID
            for (int i = 0; i < 4; i++)
            {
                if (i < OffensesReported.size())
                {
                    Offense offense = (Offense) OffensesReported.get(i);
                    if (unknownVic.GetOffense() == null)
                    {
                        unknownVic.SetOffense(offense);    // using first offense as guess for unknown victim
                    }
                    SetConnectedOffenseID(detail, i + 1, offense.MICRCode);
                }
            }
            if (offenders == null || offenders.size() <= 0)
            {
                detail.OffenderRelatedID1 = 0;    // 0 is unknown
                detail.OffenderRelationship1 = "99";    // unknown
            }
            else
            {
                int idxSize = 2;
                int offId = 0;
                if (offenders.size() < 2)
                {
                    idxSize = 1;
                }
                for (int j = 0; j < idxSize; j++)                                 // for index 0 and 1 only
                {
                    // An offender without offender detail, or with CIDID 0, leaves that link
                    // unset; offId is reset after each round so one offender's ID cannot carry
                    // over to the next.
                    OffenderDetail offDetail = ((Involvement) offenders.get(j)).GetOffenderDetail();
                    if (offDetail != null)
                    {
                        offId = offDetail.GetCIDID();
                    }
                    if (j == 0 && offId != 0)
                    {
                        detail.OffenderRelatedID1 = offId;
                        detail.OffenderRelationship1 = "99";    // unknown
                    }
                    else if (j == 1 && offId != 0)
                    {
                        detail.OffenderRelatedID2 = offId;
                        detail.OffenderRelationship2 = "99";    // unknown
                    }
                    offId = 0;
                }
            }
            unknownVic.SetVictimDetail(detail);
            return unknownVic;
        }

        /**
         * Builds a society victim of type S, connected to each distinct written society offense.
         * The slot used follows the offense's position in societyVictims, so positions past four
         * are not stored. Returns null when none of them was written.
         */
        private Involvement CreateSocietyAsVictimInvolvement(Vector societyVictims)
        {
            //create record for society as the victim
            Involvement socVicInv = new Involvement();
            VictimDetail detail = new VictimDetail();
            ArrayList alConnectedOffenses = new ArrayList();
            socVicInv.SetVictimDetail(detail);
            detail.Type = "S"; // society
            // see what offenses for society victims were reported on and use their offense ID
            for (int i = 0; i < societyVictims.size(); i++)
            {
                Offense off = (Offense) societyVictims.elementAt(i);
                if (OffenseIsReported(off) && alConnectedOffenses.contains(off.MICRCode) == false)
                {
                    if (socVicInv.GetOffense() == null)
                    {
                        socVicInv.SetOffense(off); // using first offense for the society victim
                    }
                    alConnectedOffenses.add(off.MICRCode);
                    SetConnectedOffenseID(detail, i + 1, off.MICRCode);
                }
            }
            if (socVicInv.GetOffense() == null)
            {
                return null;
            }
            return socVicInv;
        }

        /**
         * Returns a two-character age at date: 00 when the birth date is invalid and Age is
         * negative, 99 for ages above 98, and, for a valid birth date with age 0 or less, NN on
         * the day of birth, NB up to 6 days old and BB after that. Example: born 3 days before
         * date gives NB.
         */
        private String FormatAge(Person person, String date)
        {
            // assert (date == "MM/DD/YYYY")
            DATE birth = new DATE(person.DOB);
            if (birth.IsValid() == false && person.Age < 0)
            {
                MC.Trace("LAWDBG age unknown.  birthdate invalid: " + person.DOB);
                return "00";
            }
            int age = person.GetAge(date, MC);
            MC.Trace("age=" + age + " at: " + date + " DOB: " + person.DOB);
            if (age > 98)
            {
                age = 99;
            }
            else if (age <= 0 && birth.IsValid())    // under one year: use NN, NB or BB
            {
                DATE dateOfAge = new DATE(date);
                int days = dateOfAge.Difference(birth);
                if (days == 0)
                {
                    return "NN";
                }
                if (days <= 6)
                {
                    return "NB";
                }
                return "BB";
            }
            return STRUTIL.Formatnn(age);            // format on two digits
        }

        private String FormatDate(String date)
        {
            //format: mmddyy
            return FormatDate(date, false);
        }

        /**
         * Returns MMDDYY, or MMDDYYYY when bFourDigitYear is set. A blank date gives six spaces,
         * which Append pads when eight are needed. An invalid date is traced but still formatted
         * from whatever DATE reports.
         */
        private String FormatDate(String date, boolean bFourDigitYear)
        {
            //format: mmddyy or mmddyyyy
            if (STRUTIL.IsStringSet(date) == false)
            {
                return "      "; // return spaces if no date
            }
            DATE d = new DATE(date);
            if (!d.IsValid())
            {
                MC.TraceProgError("LAWDBG Invalid formated date: " + date);
            }
            return DATE.AssureTwoDigits(d.GetMonth()) +
                    DATE.AssureTwoDigits(d.GetDay()) +
                    (bFourDigitYear ? d.GetYear() : DATE.AssureTwoDigits(d.GetYear() % 100)) + ""; // remove century unless four digit year
        }    // FormatDate

        /**
         * Two-digit hour of a valid time, otherwise 99.
         */
        private String FormatHour(String time)
        {
            if (STRUTIL.IsStringSet(time))
            {
                TIME t = new TIME(time);
                if (t.IsValid())
                {
                    return STRUTIL.Formatnn(t.GetHours());
                }
                MC.TraceProgError("LAWDBG Invalid formated Time: " + time);
            }
            return "99"; // return 99 if unknown time
        }

        /**
         * A valid time is formatted by TIME.toFormattedString with the given flags; blank or
         * invalid input gives 0000.
         */
        private String FormatTime(String time)
        {
            if (STRUTIL.IsStringSet(time))
            {
                TIME t = new TIME(time);
                if (t.IsValid())
                {
                    return t.toFormattedString(true, true, false, false, "");
                }
                MC.TraceProgError("MICRReport.FormatTime Invalid formatted Time: " + time);
            }
            return "0000"; // return 0000 if unknown time
        }

        /**
         * Maps the NIBR status of an incident or situation to O for new, ready-to-send and
         * awaiting-response records, and to D for modifications and deletes, setting
         * DeleteIncidentMode for every D. A null object gives O; any other status is traced and
         * returns null.
         */
        private String GetActionCode(Object inc)
        {
            if (inc == null)
            {
                return "O";
            }
            String code = ""; // blank by default (null would be invalid)
            if (inc instanceof Incident)
            {
                code = ((Incident) inc).NIBRStatusCode;
            }
            else if (inc instanceof IncidentSituation)
            {
                code = ((IncidentSituation) inc).NIBRStatusCode;
            }
            if (code.equals(MICRStatus.NEW_INCIDENT_CREATED))
            {
                return "O";
            }
            else if (code.equals(MICRStatus.READY_TO_SEND_ORIGINAL_TO_MICR))
            {
                return "O";
            }
            else if (code.equals(MICRStatus.READY_TO_SEND_MODIFICATION_TO_MICR))
            {
                DeleteIncidentMode = true;    // modifications are sent as a delete
                return "D";
            }
            else if (code.equals(MICRStatus.READY_TO_SEND_DELETE_TO_MICR) || code.equals(MICRStatus.DELETED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE))
            {
                DeleteIncidentMode = true;
                return "D";
            }
            else if (code.equals(MICRStatus.ORIGINAL_SENT_TO_MICR_WAITING_FOR_RESPONSE))
            {
                return "O";
            }
            else if (code.equals(MICRStatus.MODIFIED_WHILE_WAITING_FOR_ORIGINAL_RESPONSE))
            {
                DeleteIncidentMode = true;    // modifications are sent as a delete
                return "D";
            }
            else if (code.equals(MICRStatus.MODIFICATION_SENT_TO_MICR_WAITING_FOR_RESPONSE))
            {
                DeleteIncidentMode = true;	// must delete even when a modification is pending
                return "D";
            }
            else if (code.equals(MICRStatus.DELETE_SENT_TO_MICR_WAITING_FOR_RESPONSE))
            {
                DeleteIncidentMode = true;
                return "D";
            }
            MC.TraceProgError("LAWDBG Unknown Status Code: " + code);
            return null;
        }

        /**
         * Builds the offender list from the suspects (S) and arrestees (A) of the incident or
         * situation. Each list keeps only involvements with a written offense and is merged per
         * NameID. Arrestees whose CIDID is not already among the suspects are then added, and the
         * result is sorted by file class.
         */
        private List GetAllOffenders(IncidentReport report)
        {
            //Suspect and Arrest entries are combined to ensure that the suspects are not reported more than once.
            List offenders;
            if (involvementGroupCodes.isEmpty())
            {
                offenders = report.GetInvolvements("S", (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            else
            {
                offenders = report.GetInvolvements(new String[]{"S"}, involvementGroupCodes, (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            List arrestees;
            if (involvementGroupCodes.isEmpty())
            {
                arrestees = report.GetInvolvements("A", (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            else
            {
                arrestees = report.GetInvolvements(new String[]{"A"}, involvementGroupCodes, (CurrentIncidentSituation == null) ? -1 : CurrentIncidentSituation.SituationID);
            }
            // clone suspects and arrestees lists so that we don't make any changes to originals in following (needed to merging of duplicates)
            offenders = new ArrayList(offenders);
            for (int h = 0; h < offenders.size(); h++)
            {
                if (OffenseIsReported(((Involvement) offenders.get(h)).GetOffense()) == false)
                {
                    offenders.remove(h);
                    h--;
                }
            }
            if (offenders.size() > 1)                // must merge suspects together to remove duplicate suspects
            {
                offenders = MergeDuplicateOffenders(offenders);
                MC.Trace("Suspects size after merge: " + offenders.size());
            }
            arrestees = new ArrayList(arrestees);
            for (int i = 0; i < arrestees.size(); i++)
            {
                if (OffenseIsReported(((Involvement) arrestees.get(i)).GetOffense()) == false)
                {
                    arrestees.remove(i);
                    i--;
                }
            }
            if (arrestees.size() > 1)                // must merge arrestees together to remove duplicate ones
            {
                arrestees = MergeDuplicateArrestees(arrestees);
            }
            MC.Trace("Arrestees size after merge: " + arrestees.size());
            // must add arrestees to offenders
            Hashtable supectsByID = new Hashtable();
            int num = offenders.size();
            for (int i = 0; i < num; i++)                    // hash table for easy check for dups
            {
                Involvement inv = (Involvement) offenders.get(i);
                supectsByID.put(inv.GetPerson().GetCIDID() + "", inv);
            }
            for (int i = 0; i < arrestees.size(); i++)
            {
                Involvement inv = (Involvement) arrestees.get(i);
                Person person = inv.GetPerson();
                if (person != null)
                {
                    if (supectsByID.get(person.GetCIDID() + "") == null)
                    {
                        MC.Trace("Adding an Arrestee to Offenders: " + person.GetFullName());
                        offenders.add(inv);
                    }
                }
            }
            // remove offenses not reported
            for (int i = 0; i < offenders.size(); i++)
            {
                if (OffenseIsReported(((Involvement) offenders.get(i)).GetOffense()) == false)
                {
                    offenders.remove(i);
                    i--;
                }
            }
            // sort by MICR file class (same as NIBR class)
            SortInvolvementsByFileClass(offenders);
            return offenders;
        }

        // Checking for Cargo Theft and Domestic violence flags

        private void GetCargoTheftFlag(List offenses)
        {
            // Goes through the written offenses whose code is in the list below. For each,
            // CargoTheftFlag takes the offense's flag unless it is already Y; a null offense flag
            // sets N, and a blank result also becomes N. Offenses with other codes leave it
            // untouched, so it stays a space when none match.
            String micrCode = "";
            for (int i = 0; i < offenses.size(); i++)
            {
                Offense offense = (Offense) offenses.get(i);
                if (OffenseIsReported(offense))
                {
                    micrCode = offense.MICRCode;
                    if (micrCode.equals("12000") || micrCode.equals("12001") || micrCode.equals("21000") ||
                            micrCode.equals("22001") || micrCode.equals("22002") || micrCode.equals("23003") ||
                            micrCode.equals("23005") || micrCode.equals("23007") || micrCode.equals("24001") ||
                            micrCode.equals("24003") || micrCode.equals("26001") || micrCode.equals("26002") ||
                            micrCode.equals("26003") || micrCode.equals("26005") || micrCode.equals("26007") ||
                            micrCode.equals("26008") || micrCode.equals("27000") || micrCode.equals("30001") ||
                            micrCode.equals("30003") || micrCode.equals("51000"))
                    {
                        if (offense.CargoTheftFlag != null)
                        {
                            if (CargoTheftFlag.equals("Y") == false)
                            {
                                CargoTheftFlag = offense.CargoTheftFlag;
                            }
                        }
                        else
                        {
                            CargoTheftFlag = "N";
                        }
                        if (CargoTheftFlag.trim().equals(""))
                        {
                            CargoTheftFlag = "N";
                        }
                    }
                }
            }
        }

        /**
         * Returns the victim's own domestic violence flag when either offender relationship is one
         * of the listed codes, otherwise an empty string; a null detail also gives an empty
         * string.
         */
        private String GetDomesticViolenceFlag(VictimDetail vic)
        {
            if (vic == null)
            {
                return "";
            }
            String sRelate1 = vic.OffenderRelationship1;
            String sRelate2 = vic.OffenderRelationship2;
            if ("01".equals(sRelate1) || "01".equals(sRelate2) || "02".equals(sRelate1) || "02".equals(sRelate2) ||
                    "03".equals(sRelate1) || "03".equals(sRelate2) || "04".equals(sRelate1) || "04".equals(sRelate2) ||
                    "05".equals(sRelate1) || "05".equals(sRelate2) || "06".equals(sRelate1) || "06".equals(sRelate2) ||
                    "07".equals(sRelate1) || "07".equals(sRelate2) || "08".equals(sRelate1) || "08".equals(sRelate2) ||
                    "09".equals(sRelate1) || "09".equals(sRelate2) || "10".equals(sRelate1) || "10".equals(sRelate2) ||
                    "11".equals(sRelate1) || "11".equals(sRelate2) || "12".equals(sRelate1) || "12".equals(sRelate2) ||
                    "13".equals(sRelate1) || "13".equals(sRelate2) || "24".equals(sRelate1) || "24".equals(sRelate2) ||
                    "25".equals(sRelate1) || "25".equals(sRelate2) || "26".equals(sRelate1) || "26".equals(sRelate2) ||
                    "27".equals(sRelate1) || "27".equals(sRelate2) || "32".equals(sRelate1) || "32".equals(sRelate2) ||
                    "33".equals(sRelate1) || "33".equals(sRelate2) || "34".equals(sRelate1) || "34".equals(sRelate2))
            {
                return vic.DomesticViolenceFlag;
            }
            return "";
        }

        /**
         * Returns an empty string when the person was never numbered by AppendOffender.
         */
        private String GetOffenderSequenceNumber(int personID)
        {
            String offSeqNum = (String) PersonIDToSeqNum.get(personID + "");
            if (offSeqNum == null)
            {
                MC.Trace("LAWDBG GetOffenderSequenceNumber for person " + personID + "  No OffenderSequenceNumber.");
                offSeqNum = "";
            }
            return offSeqNum;
        }

        /**
         * Finds the offense a property belongs to; an unknown ID gives an empty code.
         */
        private String GetOffenseMICRCode(int offenseID, IncidentReport report)
        {
            Offense offense = report.GetOffense(offenseID);
            if (offense == null)
            {
                return "";
            }
            return offense.MICRCode;
        }

        /**
         * Two-digit year: the year modulo 100, zero-padded.
         */
        private String GetYear(String date)
        {
            // assert (date == "MM/DD/YYYY")
            DATE d = new DATE(date);
            return DATE.AssureTwoDigits(d.GetYear() % 100);
        }

        /**
         * A date is inside the window when it falls after today moved back two years; null or
         * invalid dates never are.
         */
        private boolean IsValidWindowRecord(DATE theDate)
        {
            if (theDate == null || theDate.IsValid() == false)
            {
                return false;
            }
            // valid if within last 2 years
            DATE otherDate;
            otherDate = new DATE();
            otherDate.AdjustYear(-2);        // get date 2 years back
            return theDate.After(otherDate);
        }

        /**
         * Folds together properties that describe the same kind of loss, keeping the first and
         * summing values into it. Drug properties (class 10) merge on matching loss type, drug
         * type and measurement type, with quantities summed. Other classes merge on matching loss
         * type and class. A later property merges only if its recovery date is blank or equal to
         * the first's. Example: two class 10 items with quantities 1.5 and 2.25 become one with
         * 3.75.
         */
        private void MergeDuplicateProperties(List properties)
        {
            for (int i = 0; i < properties.size(); i++)            // Property records
            {
                Property property = (Property) properties.get(i);
                if (property != null)
                {
                    MC.Trace("MergeDuplicateProperties() propertyID= " + property.PropertyID + ", propertytype= " + property.PropertyType + ", Description= " + property.Description);
                    if (property.PropertyClass.equals("10"))
                    {
                        MergeDuplicateProperties(properties, property, i + 1);
                        properties.set(i, property);
                    }
                    else
                    {
                        MergeDuplicatePropertiesOther(properties, property, i + 1);
                        properties.set(i, property);
                    }
                }
            }
        }

        private void MergeDuplicatePropertiesOther(List properties, Property property, int startIndex)
        {
            for (int i = startIndex; i < properties.size(); i++)            // Property records
            {
                Property prop = (Property) properties.get(i);
                // merge the other property values with this one and remove duplicate record
                // loss type and class must match
                if (prop.PropertyClass.equals("10") == false && (STRUTIL.IsStringSet(prop.DateRecovered) == false || property.DateRecovered.equals(prop.DateRecovered)) && property.PropertyLossType.equals(prop.PropertyLossType) && property.PropertyClass.equals(prop.PropertyClass))
                {
                    MC.Trace("Merging duplicate property: PropertyID = " + prop.PropertyID + ", propertytype= " + prop.PropertyType + ", Description= " + prop.Description + " with propertyID= " + property.PropertyID + ", propertytype= " + property.PropertyType + ", description= " + property.Description);
                    if (STRUTIL.IsStringSet(property.PropertyValue))
                    {
                        // BigDecimal keeps the sums exact, so values such as 0.1 and 0.2 add to
                        // 0.3.
                        BigDecimal bdQty = BASUTIL.StrToBigDecimal(property.PropertyValue);
                        bdQty = bdQty.add(BASUTIL.StrToBigDecimal(prop.PropertyValue));
                        property.PropertyValue = bdQty.toString();
                    }
                    if (STRUTIL.IsStringSet(property.RecoveredValue))
                    {
                        BigDecimal bdQty = BASUTIL.StrToBigDecimal(property.RecoveredValue);
                        bdQty = bdQty.add(BASUTIL.StrToBigDecimal(prop.RecoveredValue));
                        property.RecoveredValue = bdQty.toString();
                    }
                    properties.remove(i); // remove current one since it's been merged with first
                    i--;                // since a item was removed, must update iterator value
                }
            }
        }

        private void MergeDuplicateProperties(List properties, Property property, int startIndex)
        {
            for (int i = startIndex; i < properties.size(); i++)            // Property records
            {
                Property prop = (Property) properties.get(i);
                // merge the other property values with this one and remove duplicate record
                // for drugs (class 10) loss type, drug type and measurement type must match

                if (prop.PropertyClass.equals("10") && (STRUTIL.IsStringSet(prop.DateRecovered) == false || property.DateRecovered.equals(prop.DateRecovered)) && property.PropertyLossType.equals(prop.PropertyLossType) && property.SuspectedDrugType.equals(prop.SuspectedDrugType) && property.DrugMeasurementType.equals(prop.DrugMeasurementType))
                {
                    MC.Trace("Merging duplicate property: PropertyID= " + prop.PropertyID + ", propertytype= " + prop.PropertyType + ", Description = " + property.Description + " with propertyID= " + property.PropertyID + ", propertytpe= " + property.PropertyType + ", description= " + property.Description);
                    BigDecimal bdQty = BASUTIL.StrToBigDecimal(property.EstimatedDrugQty);
                    bdQty = bdQty.add(BASUTIL.StrToBigDecimal(prop.EstimatedDrugQty));
                    property.EstimatedDrugQty = bdQty.toString();
                    if (STRUTIL.IsStringSet(property.PropertyValue))
                    {
                        bdQty = BASUTIL.StrToBigDecimal(property.PropertyValue);
                        bdQty = bdQty.add(BASUTIL.StrToBigDecimal(prop.PropertyValue));
                        property.PropertyValue = bdQty.toString();
                    }
                    if (STRUTIL.IsStringSet(property.RecoveredValue))
                    {
                        bdQty = BASUTIL.StrToBigDecimal(property.RecoveredValue);
                        bdQty = bdQty.add(BASUTIL.StrToBigDecimal(prop.RecoveredValue));
                        property.RecoveredValue = bdQty.toString();
                    }
                    properties.remove(i); // remove current one since it's been merged with first
                    i--;                // since a item was removed, must update iterator value
                }
            }
        }

        /**
         * Keeps the first involvement for each NameID, in list order; later involvements for the
         * same person are dropped.
         */
        private List MergeDuplicateOffenders(List offenders)
        {
            List allOffenders = new ArrayList();
            allOffenders.add(offenders.get(0));
            // merge suspects together to remove duplicate offenders for the same person
            for (int i = 1; i < offenders.size(); i++)
            {
                Involvement inv = (Involvement) offenders.get(i);
                int personID = inv.GetPerson().NameID;
                MC.Trace("MergeDuplicateSuspects( ) personID= " + personID);
                MergeDuplicateArrestees(allOffenders, inv, personID);
            }
            return allOffenders;
        }

        private void MergeDuplicateOffenders(List offenders, Involvement involvement, int suspectPersonID)
        {
            boolean bFound = false;
            for (int i = 0; i < offenders.size(); i++)        // check for duplicate personID
            {
                Involvement inv = (Involvement) offenders.get(i);
                int personID = inv.GetPerson().NameID;
                if (suspectPersonID == personID)
                {
                    bFound = true;
                    break;
                }
            }
            if (bFound == false)    // only add person if there isn't already a involment with same personID
            {
                offenders.add(involvement);
            }

        }

        /**
         * Keeps the first arrestee for each NameID, in list order; later ones for the same person
         * are dropped rather than combined.
         */
        private List MergeDuplicateArrestees(List arrestees)
        {
            List allArrestees = new ArrayList();
            allArrestees.add(arrestees.get(0));
            // merge arrestees together to remove duplicates for the same person
            for (int i = 1; i < arrestees.size(); i++)
            {
                Involvement inv = (Involvement) arrestees.get(i);
                int personID = inv.GetPerson().NameID;
                MC.Trace("MergeDuplicateArrestees() personID= " + personID);
                MergeDuplicateArrestees(allArrestees, inv, personID);
            }
            return allArrestees;
        }

        private void MergeDuplicateArrestees(List arrestees, Involvement involvement, int arrestPersonID)
        {
            boolean bFound = false;
            for (int i = 0; i < arrestees.size(); i++)        // check for duplicate personID
            {
                Involvement inv = (Involvement) arrestees.get(i);
                int personID = inv.GetPerson().NameID;
                if (arrestPersonID == personID)
                {
                    bFound = true;
                    break;
                }
            }
            if (bFound == false)    // only add person if there isn't already a involment with same personID
            {
                arrestees.add(involvement);
            }

        }

        /**
         * Combines involvements of the same person (by NameID) into the first one. Its
         * connected-offense slot 1 is set to its own offense, and each later duplicate adds its
         * offense to slots 2, 3 and 4 and copies over any non-blank injury, homicide, LEOKA and
         * assault fields before it is removed. Example: one person in three involvements becomes
         * one victim with three connected offenses.
         */
        private List MergeDuplicateVictims(List victims)
        {
            for (int i = 0; i < victims.size(); i++)            // Victim records
            {
                Involvement inv = (Involvement) victims.get(i);
                if (inv != null)
                {
                    VictimDetail detail = inv.GetVictimDetail();
                    if (detail != null)
                    {
                        int personID = inv.GetPerson().NameID;
                        MC.Trace("MergeDuplicateVictims() personID=" + personID);
                        SetConnectedOffenseID(detail, 1, inv.GetOffense().MICRCode);
                        victims = MergeDuplicateVictims(victims, detail, personID, i + 1);
                    }
                }
            }
            return victims;
        }

        private List MergeDuplicateVictims(List victims, VictimDetail firstVictim, int firstPersonID, int startIndex)
        {
            int connectedOffenseIDNum = 2;
            for (int i = startIndex; i < victims.size(); i++)            // Victim records
            {
                Involvement inv = (Involvement) victims.get(i);
                if (inv != null)
                {
                    VictimDetail detail = inv.GetVictimDetail();
                    if (detail != null)
                    {
                        int personID = inv.GetPerson().NameID;
                        if (firstPersonID == personID)
                        {
                            String anotherOffense = inv.GetOffense().MICRCode;
                            MC.Trace("Dup Victim. offense: " + anotherOffense);
                            SetConnectedOffenseID(firstVictim, connectedOffenseIDNum, anotherOffense);
                            connectedOffenseIDNum++;
                            // merge other attributes from newer victim into existing first one. - since this is same victim for a different offense
                            if (anotherOffense.equals("09001") || anotherOffense.equals("09002") ||
                                    anotherOffense.equals("09004") || anotherOffense.equals("13002"))
                            {
                                firstVictim.Circumstance = detail.Circumstance;
                            }
                            if (STRUTIL.IsStringSet(detail.InjuryType))
                            {
                                firstVictim.InjuryType = detail.InjuryType;
                            }
                            if (STRUTIL.IsStringSet(detail.InjuryType2))
                            {
                                firstVictim.InjuryType2 = detail.InjuryType2;
                            }
                            if (STRUTIL.IsStringSet(detail.InjuryType3))
                            {
                                firstVictim.InjuryType3 = detail.InjuryType3;
                            }
                            if (STRUTIL.IsStringSet(detail.InjuryType4))
                            {
                                firstVictim.InjuryType4 = detail.InjuryType4;
                            }
                            if (STRUTIL.IsStringSet(detail.InjuryType5))
                            {
                                firstVictim.InjuryType5 = detail.InjuryType5;
                            }
                            if (STRUTIL.IsStringSet(detail.JustifiableHomicideCircumstance))
                            {
                                firstVictim.JustifiableHomicideCircumstance = detail.JustifiableHomicideCircumstance;
                            }
                            if (STRUTIL.IsStringSet(detail.LEOKAActivityType))
                            {
                                firstVictim.LEOKAActivityType = detail.LEOKAActivityType;
                            }
                            if (STRUTIL.IsStringSet(detail.LEOKAAssignmentType))
                            {
                                firstVictim.LEOKAAssignmentType = detail.LEOKAAssignmentType;
                            }
                            if (STRUTIL.IsStringSet(detail.LEOKAOtherJurisdiction))
                            {
                                firstVictim.LEOKAOtherJurisdiction = detail.LEOKAOtherJurisdiction;
                            }
                            if (STRUTIL.IsStringSet(detail.SexualAssaultDegree))
                            {
                                firstVictim.SexualAssaultDegree = detail.SexualAssaultDegree;
                            }
                            victims.remove(i); // remove current one since it's been merged with first
                            i--;                // since a item was removed, must update iterator value
                        }
                    }
                }
            }
            return victims;
        }

        private void RemoveLowPriorityOffenses(List offenses)
        {
            // keep at most 4 offenses, dropping the ones with the highest code numbers
            while (offenses.size() > 4)
            {
                // remove offense with largest code number from list
                int largestOffenceCode = 0;
                int largestOffenceIndex = 0;
                for (int i = 0; i < offenses.size(); i++)
                {
                    Offense offense = (Offense) offenses.get(i);
                    if (offense != null)
                    {
                        int code = CONVERT.StrToInt(offense.MICRCode, 99999);
                        if (code > largestOffenceCode)
                        {
                            largestOffenceCode = code;
                            largestOffenceIndex = i;
                        }
                    }
                }
                // remove offense
                Offense offense = (Offense) offenses.get(largestOffenceIndex);
                MC.Trace("Not Including low priority offense: " + offense.MICRCode);
                offenses.remove(largestOffenceIndex);
            }
        }

        /**
         * Stores the numeric MICR code in slot 1 to 4; other slot numbers are ignored. An
         * unparsable code stores 0, which is written blank.
         */
        private void SetConnectedOffenseID(VictimDetail detail, int idNum, String micrCode)
        {
            if (detail != null)
            {
                int micrCodeNum = STRUTIL.StrToInt(micrCode, 0);
                switch (idNum)
                {
                    case 1:
                        detail.ConnectedOffenseID1 = micrCodeNum;
                        break;
                    case 2:
                        detail.ConnectedOffenseID2 = micrCodeNum;
                        break;
                    case 3:
                        detail.ConnectedOffenseID3 = micrCodeNum;
                        break;
                    case 4:
                        detail.ConnectedOffenseID4 = micrCodeNum;
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Orders involvements by ascending offense MICR code, then moves those with code 1000,
         * 2000 or 3000 to the end in that order. Codes must be numeric strings, since
         * Integer.parseInt is used. Example: 29000, 1000, 13002 becomes 13002, 29000, 1000.
         */
        private void SortInvolvementsByFileClass(List involvements)
        {
            //sort by more severe offense
            //file class is same as NIBR classification.
            //Code 28000 is more severe than code 29000
            int iMICR1 = 0;
            int iMICR2 = 0;
            int iTmpVal = 0;
            if (involvements.size() < 2)
            {
                return;
            }

            MC.Trace("SortInvolvementsByFileClass Called: Involvement info: NIBR class: " + ((Involvement) involvements.get(0)).GetOffense().NIBRSClass + ", NIBR GROUP: " + ((Involvement) involvements.get(0)).GetOffense().NIBRSGroup + ", MICR Code: " + ((Involvement) involvements.get(0)).GetOffense().MICRCode);
            MC.Trace(" Number of involvements is: " + involvements.size());
            int offsize = involvements.size() - 1;
            for (int i = 0; i < offsize; i++)
            {
                for (int j = 0; j < offsize; j++)
                {
                    if ((Involvement) involvements.get(j) != null && (Involvement) involvements.get(j + 1) != null)
                    {
                        if (((Involvement) involvements.get(j)).GetOffense() != null && ((Involvement) involvements.get(j + 1)).GetOffense() != null)
                        {
                            if (Integer.parseInt(((Involvement) involvements.get(j)).GetOffense().MICRCode) < Integer.parseInt(((Involvement) involvements.get(j + 1)).GetOffense().MICRCode))
                            {
                                Involvement inv = (Involvement) involvements.get(j);
                                Involvement inv2 = (Involvement) involvements.get(j + 1);
                                involvements.set(j, inv2);
                                involvements.set(j + 1, inv);
                            }
                        }
                    }
                }
            }
            // The bubble sort above orders codes from high to low, so reversing gives low to high.
            Collections.reverse(involvements);

            //Move codes 1000, 2000 and 3000 to the end of the list
            for (int k = 1000; k < 4000; k += 1000)
            {
                int iRemaining = involvements.size();
                for (int j = 0; j < iRemaining; j++)
                {
                    iMICR1 = Integer.parseInt(((Involvement) involvements.get(j)).GetOffense().MICRCode);
                    if (iMICR1 == k)    //If 1000, 2000 or 3000, then move to end of list. 
                    {
                        Involvement inv = (Involvement) involvements.get(j);
                        involvements.remove(j);
                        involvements.add(inv);
                        j--;
                        iRemaining--;
                    }
                }
            }
        }

        /**
         * Drops offenses whose MICR code repeats an earlier one, sorts ascending, keeps the first
         * four, then moves codes 1000, 2000 and 3000 to the end. Example: 13002, 09001, 13002,
         * 29000 becomes 09001, 13002, 29000.
         */
        private void SortOffensesByFileClass(List offenses)
        {
            //sort by more severe offense
            //file class is same as NIBR classification.
            //Code 28000 is more severe than code 29000
            int iMICR1 = 0;
            int iMICR2 = 0;
            int iTmpVal = 0;
            if (offenses.size() < 2)
            {
                return;
            }

            MC.Trace("Offenses size before removing duplicates is: " + offenses.size());
            for (int ii = 0; ii < offenses.size(); ii++)
            {
                Offense off = (Offense) offenses.get(ii);
                MC.Trace("Offense: " + ii + " code to compare is: " + off.NIBRSClass + ", " + off.MICRCode);
                for (int jj = ii + 1; jj < offenses.size(); jj++)
                {
                    Offense off2 = (Offense) offenses.get(jj);
                    if (off.MICRCode.equals(off2.MICRCode))
                    {
                        MC.Trace("Removing Offense: " + jj + " " + off2.NIBRSClass + ", " + off2.MICRCode);
                        offenses.remove(jj);
                        jj--;
                    }
                }
            }

            MC.Trace("Offenses Size after removing duplicates is: " + offenses.size());

            int offsize = offenses.size() - 1;
            for (int i = 0; i < offsize; i++)
            {
                for (int j = 0; j < offsize; j++)
                {
                    if (Integer.parseInt(((Offense) offenses.get(j)).MICRCode) < Integer.parseInt(((Offense) offenses.get(j + 1)).MICRCode))
                    {
                        Offense off = (Offense) offenses.get(j);
                        Offense off2 = (Offense) offenses.get(j + 1);
                        offenses.set(j, off2);
                        offenses.set(j + 1, off);
                    }
                }
            }
            Collections.reverse(offenses);

            //remove lower priority offenses after sort and removal of duplicates
            while (offenses.size() > 4)
            {
                offenses.remove(4);
            }
            MC.Trace("Offenses size after removing low priority is: " + offenses.size());

            //Move codes 1000, 2000 and 3000 to the end of the list
            for (int k = 1000; k < 4000; k += 1000)
            {
                for (int j = 0; j < offenses.size(); j++)
                {
                    iMICR1 = Integer.parseInt(((Offense) offenses.get(j)).MICRCode);
                    if (iMICR1 == k)    //If 1000, 2000 or 3000, then move to end of list. 
                    {
                        Offense off = (Offense) offenses.get(j);
                        offenses.remove(j);
                        offenses.add(off);
                    }
                }
            }
        }

        /**
         * Moves each property whose value and class are both empty to the front of the list.
         */
        private void SortProperties(List properties)
        {
            for (int i = 0; i < properties.size(); i++)
            {
                Property prop = (Property) properties.get(i);
                if (prop.PropertyValue.equals("") && prop.PropertyClass.equals(""))
                {
                    properties.remove(i);
                    properties.add(0, prop);
                }
            }
        }

        // true when the offense's MICR code is among the reported offense codes
        private boolean OffenseIsReported(Offense offense)
        {
            // Depends on OffensesReportedMICRCodes from the current pass's AppendOffenses, so
            // calls made before that step see the previous pass's codes.
            if (offense == null)
            {
                return false;
            }
            if (STRUTIL.IsStringSet(offense.MICRCode) == false)
            {
                return false;
            }
            if (OffensesReportedMICRCodes.contains(offense.MICRCode))
            {
                return true;
            }
            return false;
        }
    }
}
