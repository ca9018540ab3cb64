/*
 * Turns the call for service held in CADIncidentData into a TIMS incident and its dependent
 * records, and maps CAD call and unit status codes to display text. GenerateTIMSIncident first
 * adds the incident through the data model manager. Only when that add returns a positive ID does
 * it add the narratives, supplements, address link, person links and contact methods, each keyed
 * by that incident ID or by an ID returned from an earlier add. Settings parameters choose call
 * time or current time, turn supplement handling on, and give county and city defaults.
 * CADIncidentData, NarrativeData, TypeCombo and Settings must be set before GenerateTIMSIncident
 * runs, since it reads them directly.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.ContactMethod;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentAddressLink;
import com.garvilia.talon.tims.shared.data.IncidentNameLink;
import com.garvilia.talon.tims.shared.data.IncidentNarrative;
import com.garvilia.talon.tims.shared.data.NameAddressLink;
import com.garvilia.talon.tims.shared.data.NameContactMethodLink;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Supplement;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.util.DATE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIME;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DlgCFSIncident extends BaseDialog
{
	/**
	 * Selects which TransformField overload GetUnitStatusDesc calls; when true, the resource's
	 * agency ORI is passed as well. It starts true.
	 */
	private boolean v2016A = true;
	private CADIncident CADIncidentData;
	private CADIncidentNarrative NarrativeData;
	/**
	 * Created with the dialog, so GetUnitStatusDesc can call GetAgencyORI on it before any other
	 * resource is assigned.
	 */
	private CADResource ResourceData = new CADResource();
	/**
	 * Its selected item becomes the TIMS incident description when the CAD description is blank.
	 */
	private SCJCADCallType TypeCombo;
	private TIMSSettings Settings;
	
	/**
	 * Builds and stores one TIMS incident from the CAD call. rmsIncidentNumber becomes the
	 * incident number, the two officer IDs become the reporting and second officer, and
	 * defaultStatusCode becomes the status. useSupervisorReview decides whether review status 5 is
	 * preset or workflow processes may be started. When the incident add returns zero or less, no
	 * later step runs, and TIMSStatus is left unchanged.
	 */
	private void GenerateTIMSIncident(String rmsIncidentNumber, String jurisCode, int reportingOfficerID, int officer2ID, String defaultStatusCode, boolean useSupervisorReview)
	{
		MC.Trace("DlgCFSIncident.GenerateTIMSIncident rmsIncidentNumber:"+ rmsIncidentNumber +" jurisCode:"+ jurisCode +" reportingOfficerID:"+ reportingOfficerID);

		// Read once; it sets the initial narrative title and decides whether a Supplement record
		// mirrors each narrative.
		boolean isSupplementHandlingEnabled = Settings.GetParameter("SupplementHandlingEnabled", false);
		DataModelManagerI dmm = TimsController.GetDataModelManager();
		Incident incidentData = new Incident();
		DATE now = new DATE();
		String currentDate = now.toString();
		// Date and time are captured once, so ReportDate, StatusDate and the narrative DateWritten
		// share the same date.
		String currentTime = DATE.GetCurrentTime(true, false);

		incidentData.IncidentNumber = rmsIncidentNumber;
		incidentData.County = CADIncidentData.County;
		incidentData.City_Township = CADIncidentData.City_Township;

		// With this setting on, the report date and time copy the CAD call time; otherwise they
		// are the moment of generation.
		if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
		{
			incidentData.ReportDate = CADIncidentData.CallDate;
			incidentData.ReportTime = CADIncidentData.CallTime;
		}
		else
		{
			incidentData.ReportDate = currentDate;
			incidentData.ReportTime = currentTime;
		}

		// From and To both take the call date and time, so the incident's time window starts as a
		// single instant.
		incidentData.FromDate = CADIncidentData.CallDate;
		incidentData.FromTime = CADIncidentData.CallTime;
		incidentData.ToDate = CADIncidentData.CallDate;
		incidentData.ToTime = CADIncidentData.CallTime;
		incidentData.IncidentType = "4";
		incidentData.StatusCode = defaultStatusCode;
		incidentData.StatusDate = currentDate;
		incidentData.EnteredByID = CADIncidentData.DispatcherID;
		incidentData.ReportingOfficerID = reportingOfficerID;
		incidentData.Officer2ID = officer2ID;
		incidentData.Description = CADIncidentData.Description;
		incidentData.DispatchTime = CADIncidentData.DispatchTime;
		incidentData.ArrivalTime = CADIncidentData.ArrivalTime;
		incidentData.ClearTime = CADIncidentData.ClearTime;
		incidentData.DispatcherID = CADIncidentData.DispatcherID;
		incidentData.JurisCode = jurisCode;
		// CFSNumber keeps the CAD incident number so the TIMS incident points back to its call,
		// while IncidentNumber carries the RMS number.
		incidentData.CFSNumber = CADIncidentData.IncidentNumber;

		if (!STRUTIL.IsStringSet(incidentData.Description, true)) incidentData.Description = TypeCombo.GetSelectedItem();
		
		// Without supervisor review, review status 5 is preset; with review, the field keeps
		// whatever value the new Incident has.
		if (!useSupervisorReview) incidentData.ReviewStatusCode = 5;

		MC.Trace("DlgCFSIncident.GenerateTIMSIncident county:"+ incidentData.County +" CFSGenerateTIMSCounty:"+ Settings.GetParameter("CFSGenerateTIMSCounty", ""));
		MC.Trace("DlgCFSIncident.GenerateTIMSIncident City_Township:"+ incidentData.City_Township +" CFSGenerateTIMSCityTwp:"+ Settings.GetParameter("CFSGenerateTIMSCityTwp", ""));

		// County and city/township fall back to the configured defaults only when the CAD values
		// are empty strings. The traces above log both values for this choice.
		if (incidentData.County.equals("")) incidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty", "");
		if (incidentData.City_Township.equals("")) incidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp", "");

		//Add the incident to TIMS.
		int incidentID = dmm.AddItemToTIMSIfNeeded(incidentData, "Add new Incident from CFS");
		// AddItemToTIMSIfNeeded returns the new record's ID; zero or less is treated as failure
		// and skips every dependent record.
		boolean ok = (incidentID > 0);

		Map officercodes = null;
		if (ok)
		{
			MC.Trace("DlgCFSIncident.GenerateTIMSIncident incidentID:"+ incidentID);
			// The officer map is loaded for the operator's ORI and is keyed by the officer ID as a
			// string. Its values prefix the workflow process names below.
			officercodes = TIMSUITools.LoadMappedListValues(officercodes, "Officers", false, ClientController, false, ClientController.GetTIMSController().GetOperator().ORI, MC);

			// A workflow process starts only when the caller asks for review, the
			// SupervisoryReviewEnabled setting is on and a workflow controller exists. The name is
			// the reporting officer's mapped code, a space and the incident number; for example,
			// key "12" mapped to "OFC" with incident "A100" gives "OFC A100".
			if (useSupervisorReview && Settings.GetParameter("SupervisoryReviewEnabled", false) && ClientController.GetWorkflowController() != null)
			{
				int processType = ClientController.GetWorkflowController().GetTIMSIncidentProcessType();
				String sourceType = ClientController.GetWorkflowController().GetTIMSIncidentSourceType();
				String name = new String(officercodes.get(new Integer(incidentData.ReportingOfficerID).toString()) + " " + incidentData.IncidentNumber);

				ClientController.GetWorkflowController().StartWorkProcess(name, incidentData.ReportingOfficerID, incidentData.IncidentNumber, sourceType, processType, incidentData.Description);
			}

			// The initial narrative is supplement number 0, and its body is only empty paragraph
			// markup.
			IncidentNarrative incidentNarrative = new IncidentNarrative();
			incidentNarrative.IncidentID = incidentID;
			incidentNarrative.SupplementNumber = 0;

			if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false)) incidentNarrative.DateWritten = CADIncidentData.CallDate;
			else incidentNarrative.DateWritten = currentDate;

			incidentNarrative.OfficerID = reportingOfficerID;
			incidentNarrative.Title = "INITIAL NARRATIVE";

			// The title changes when supplement handling is on; the matching Supplement below
			// copies this title as its description.
			if (isSupplementHandlingEnabled) incidentNarrative.Title = "INITIAL INCIDENT";

			if (!useSupervisorReview) incidentNarrative.ReviewStatusCode = 5;

			incidentNarrative.Narrative = "<p style=\"margin-top: 0\"><p style=\"margin-top: 0\"></p></p>";
			
			// The result is not checked here; narrativeID is reassigned by the CAD narrative add
			// below.
			int narrativeID = dmm.AddItemToTIMSIfNeeded(incidentNarrative, "Add narrative from CFS");

			//Add an initial supplement matching the initial narrative.
			int initialSuppID = -1;
			// The supplement copies the number, title, officer and review fields from the initial
			// narrative so the two records correspond.
			if (isSupplementHandlingEnabled)
			{
				Supplement supplementData = new Supplement();
				supplementData.IncidentID = incidentID;
				supplementData.Description = incidentNarrative.Title;
				supplementData.SupplementNumber = incidentNarrative.SupplementNumber;

				if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
				{
					supplementData.SupplementDate = CADIncidentData.CallDate;
					supplementData.SupplementTime = CADIncidentData.CallTime;
				}
				else
				{
					supplementData.SupplementDate = incidentNarrative.DateWritten;
					supplementData.SupplementTime = DATE.GetCurrentTime();
				}

				supplementData.EnteredByID = CADIncidentData.DispatcherID;
				supplementData.ReportingOfficerID = incidentNarrative.OfficerID;
				supplementData.ReviewedByID = incidentNarrative.ReviewedByID;
				supplementData.ReviewedDate = incidentNarrative.ReviewedDate;
				supplementData.ReviewStatusCode = incidentNarrative.ReviewStatusCode;
				initialSuppID = dmm.AddItemToTIMSIfNeeded(supplementData, "Add supplement from CFS");
			}

			// Only when CAD narrative text exists is it added as supplement 1, with review status
			// 6 and the logged-in operator as its officer.
			if (NarrativeData.HasData())
			{
				incidentNarrative = new IncidentNarrative();
				incidentNarrative.IncidentID = incidentID;
				incidentNarrative.SupplementNumber = 1;

				if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
				{
					incidentNarrative.DateWritten = CADIncidentData.CallDate;
					// The title is "CFS SUPPLEMENT - ", the date, a dash, the time formatted with
					// ":" separators, and then a literal ":00".
					incidentNarrative.Title = "CFS SUPPLEMENT - "+ CADIncidentData.CallDate +"-"+ new TIME(CADIncidentData.CallTime).toFormattedString(true, true, false, false, ":") +":00";
				}
				else
				{
					incidentNarrative.DateWritten = currentDate;
					incidentNarrative.Title = "CFS SUPPLEMENT - "+ currentDate +"-"+ DATE.GetCurrentTime(false, false, true) +":00";
				}

				incidentNarrative.OfficerID = Operator.PersonnelID;
				incidentNarrative.ReviewStatusCode = 6;
				
				//Escape the narrative and surround its end of line entries in <p> tags.
				String narrative = NarrativeData.CADNarrative;
				// "&" must be escaped first, or the entities made by the next two replacements
				// would be escaped again. For example, "a<b&c" becomes "a&#60;b&amp;c".
				narrative = STRUTIL.ReplaceAll(narrative, "&", "&amp;");
				narrative = STRUTIL.ReplaceAll(narrative, ">", "&gt;");
				narrative = STRUTIL.ReplaceAll(narrative, "<", "&#60;");
				// Each CRLF, and then each remaining LF, closes one paragraph and opens the next,
				// and the whole text is wrapped in an outer paragraph. CRLF must be replaced
				// first, since replacing LF first would leave stray CR characters. For example,
				// "a\r\nb" becomes two paragraphs holding "a" and "b".
				narrative = "<p style=\"margin-top: 0\">"+ STRUTIL.ReplaceAll(narrative, "\r\n", "</p><p style=\"margin-top: 0\">") +"</p>";
				narrative = STRUTIL.ReplaceAll(narrative, "\n", "</p><p style=\"margin-top: 0\">");
				incidentNarrative.Narrative = narrative.trim();
				narrativeID = dmm.AddItemToTIMSIfNeeded(incidentNarrative, "Add narrative from CFS");

				//Only go on once the narrative was added.
				if (narrativeID > 0)
				{
					if (useSupervisorReview && ClientController.GetWorkflowController() != null && incidentNarrative.ReviewStatusCode != 6)
					{
						int processType = ClientController.GetWorkflowController().GetTIMSSupplementProcessType();
						String sourceType = ClientController.GetWorkflowController().GetTIMSSupplementSourceType();
						String name = new String(officercodes.get(new Integer(incidentNarrative.OfficerID).toString()) + " " + incidentData.IncidentNumber + " - " + incidentNarrative.SupplementNumber);

						ClientController.GetWorkflowController().StartWorkProcess(name, incidentNarrative.OfficerID, (new Integer(narrativeID).toString()), sourceType, processType, "");
					}

					// Mirrors supplement 1 in a Supplement record, taking its fields from the
					// narrative in the same way as for the initial narrative.
					if (isSupplementHandlingEnabled)
					{
						Supplement supplementData = new Supplement();
						supplementData.IncidentID = incidentID;
						supplementData.Description = incidentNarrative.Title;
						supplementData.SupplementNumber = incidentNarrative.SupplementNumber;

						if (Settings.GetParameter("CFSGenerateTIMSTimeAsCallTime", false))
						{
							supplementData.SupplementDate = CADIncidentData.CallDate;
							supplementData.SupplementTime = CADIncidentData.CallTime;
						}
						else
						{
							supplementData.SupplementDate = incidentNarrative.DateWritten;
							supplementData.SupplementTime = DATE.GetCurrentTime();
						}

						supplementData.EnteredByID = CADIncidentData.DispatcherID;
						supplementData.ReportingOfficerID = incidentNarrative.OfficerID;
						supplementData.ReviewedByID = incidentNarrative.ReviewedByID;
						supplementData.ReviewedDate = incidentNarrative.ReviewedDate;
						supplementData.ReviewStatusCode = incidentNarrative.ReviewStatusCode;

						dmm.AddItemToTIMSIfNeeded(supplementData, "Add supplement from CFS");
					}
				}
			}

			// The incident address link is added only when the CAD call has one, and its result is
			// not checked.
			if (CADIncidentData.GetAddressLink() != null)
			{
				IncidentAddressLink addressLink = new IncidentAddressLink();
				addressLink.IncidentID = incidentID;
				addressLink.AddressNumber = CADIncidentData.GetAddressLink().AddressNumber;
				dmm.AddItemToTIMSIfNeeded(addressLink, "Add incident address link from CFS");
			}

			// Each CAD person is either linked through an existing TIMS name ID or first created
			// as a new Person. A failed add skips only that person's remaining links, and the loop
			// goes on with the next person.
			List cadPersons = CADIncidentData.GetPersons();
			Iterator iterator = cadPersons.iterator();
			while (iterator.hasNext())
			{
				CADIncidentPerson cadPerson = (CADIncidentPerson)iterator.next();

				MC.Trace("DlgCFSIncident.GenerateTIMSIncident processing cadPerson TIMSNameID:"+ cadPerson.TIMSNameID +" Role:"+ cadPerson.Role +" Name:"+ cadPerson.LastName +","+ cadPerson.FirstName);
				
				//See if we are dealing with a name already added to TIMS.
				if (cadPerson.TIMSNameID > 0)
				{
					IncidentNameLink nameLink = new IncidentNameLink();
					nameLink.IncidentID = incidentID;
					nameLink.NameID = cadPerson.TIMSNameID; //Add the nameid to this incidentname record.
					nameLink.RoleCode = cadPerson.Role;
					dmm.AddItemToTIMSIfNeeded(nameLink, "Add incident person link from CFS");

					//If the person has a phone number link the contact method to the existing name record.
					//It becomes the main contact method only if the name has none yet.
					if (STRUTIL.IsStringSet(cadPerson.ContactNumber))
					{
						ContactMethod contactMethod = new ContactMethod();
						contactMethod.MethodType = "Phone";
						contactMethod.MethodValue = cadPerson.ContactNumber;
						contactMethod.Description = "Phone";
						int contactID = dmm.AddItemToTIMSIfNeeded(contactMethod, "Add contactmethod from CFS");
						MC.Trace("DlgCFSIncident.GenerateTIMSIncident contactID:"+ contactID);

						if (contactID > 0)
						{
							NameContactMethodLink contactLink = new NameContactMethodLink();
							contactLink.ContactMethodsID = contactID;
							contactLink.NameID = cadPerson.TIMSNameID;
							contactLink.ActiveFlag = "Y";

							// The CFS command's reply is parsed as a boolean; when it parses as
							// true, the name already has a main contact, so the new phone is added
							// as non-main.
							if (STRUTIL.StrToBool(dmm.SendCFSCommand("IsNameMainContactMethodPresent~"+ cadPerson.TIMSNameID))) contactLink.MainFlag = "N";
							else contactLink.MainFlag = "Y";
							
							dmm.AddItemToTIMSIfNeeded(contactLink, "Add name contactmethod link from CFS");
						}
					}

					// Skips the new-person path below for names already in TIMS.
					continue;
				}

				Person person = new Person();
				person.LastName = cadPerson.LastName;
				person.FirstName = cadPerson.FirstName;
				person.MiddleName = cadPerson.MiddleName;
				person.Suffix = cadPerson.Suffix;
				person.Race = cadPerson.Race;
				person.Sex = cadPerson.Sex;
				person.DOB = cadPerson.DOB;
				person.OLN = cadPerson.OLN;
				person.OLN_State = cadPerson.OLN_State;
				// CAD holds a single height and weight, so the minimum and maximum both take it;
				// for example, a height of 70 gives the range 70 to 70.
				person.Height_Min = cadPerson.Height;
				person.Height_Max = cadPerson.Height;
				person.Weight_Min = cadPerson.Weight;
				person.Weight_Max = cadPerson.Weight;
				
				//Add the person and incidentname link to TIMS.
				int nameID = dmm.AddItemToTIMSIfNeeded(person, "Add person from CFS");
				MC.Trace("DlgCFSIncident.GenerateTIMSIncident nameID:"+ nameID);

				if (nameID > 0)
				{
					IncidentNameLink nameLink = new IncidentNameLink();
					nameLink.IncidentID = incidentID;
					nameLink.NameID = nameID;
					nameLink.RoleCode = cadPerson.Role;
					dmm.AddItemToTIMSIfNeeded(nameLink, "Add incident person link from CFS");
					
					Address personAddressData = cadPerson.GetAddress();
					// Only an address with a positive address number is linked to the new name.
					if (personAddressData != null && personAddressData.AddressNumber > 0)
					{
						//Add the nameaddress link to TIMS.
						NameAddressLink addressLink = new NameAddressLink();
						addressLink.NameID = nameID;
						addressLink.AddressNumber = personAddressData.AddressNumber;
						dmm.AddItemToTIMSIfNeeded(addressLink, "Add person address link from CFS");
					}
					
					if (STRUTIL.IsStringSet(cadPerson.ContactNumber))
					{
						//Add the contact method and link to the person to TIMS.
						ContactMethod contactMethod = new ContactMethod();
						contactMethod.MethodType = "Phone";
						contactMethod.MethodValue = cadPerson.ContactNumber;
						contactMethod.Description = "Phone";
						int contactID = dmm.AddItemToTIMSIfNeeded(contactMethod, "Add contactmethod from CFS");
						MC.Trace("DlgCFSIncident.GenerateTIMSIncident contactID:"+ contactID);

						if (contactID > 0)
						{
							NameContactMethodLink contactLink = new NameContactMethodLink();
							contactLink.ContactMethodsID = contactID;
							contactLink.NameID = nameID;
							contactLink.ActiveFlag = "Y";
							// Unlike the existing-name branch, no main-contact check is made here,
							// and the phone is flagged main.
							contactLink.MainFlag = "Y";
							dmm.AddItemToTIMSIfNeeded(contactLink, "Add person contactmethod link from CFS");
						}
					}
				}
			}
			
			// Reached whenever the incident add succeeded, even if later adds failed, and marks
			// the CAD call with status "G".
			CADIncidentData.TIMSStatus = "G";
			officercodes = null;
		}
	}

	/**
	 * Maps CAD call status codes "3" to "7" to display text; any other code, including an empty
	 * string, gives an empty string. status must not be null, since equals is called on it.
	 */
	private String GetCallStatusDesc(String status)
	{
		String statusDesc = "";

		if (status.equals("3")) statusDesc = "Pending";
		else if (status.equals("4")) statusDesc = "Open";
		else if (status.equals("5")) statusDesc = "Closed";
		else if (status.equals("6")) statusDesc = "Re-Opened";
		else if (status.equals("7")) statusDesc = "Assigned";

		return statusDesc;
	}

	/**
	 * Splits the comma-separated section order; the default yields four entries: notes, type,
	 * location and person. Null is returned only when the setting lookup itself yields null.
	 */
	private String[] GetCFSCallSectionOrder()
	{
		String sectionOrderStr = Settings.GetParameter("CFSCallSectionOrder", "notes,type,location,person");
		if (sectionOrderStr != null) return STRUTIL.Split(sectionOrderStr, ",");
		else return null;
	}

	/**
	 * Looks up the display text for a unit status through the data transformer's
	 * ResourceLinkStatus mapping. With v2016A set, the agency ORI of ResourceData is passed as
	 * well. A null result becomes an empty string, so the method never returns null.
	 */
	private String GetUnitStatusDesc(String status)
	{
		String statusDesc = "";

		if (v2016A) statusDesc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus", status, ResourceData.GetAgencyORI());
		else statusDesc = TimsController.GetDataTransformer().TransformField("ResourceLinkStatus", status);

		if (statusDesc == null) statusDesc = "";

		return statusDesc;
	}
}
