/*
 * Holds the settings used for submitting XML to the MICR and NDEX web services (the endpoint,
 * credentials and request behaviour) together with the agency's identifiers and administrator
 * contact. Every member is a plain getter or setter with no validation or side effects, so any
 * value, including null, is stored as given. Flags and the delay start with the defaults below,
 * while every string field stays null until its setter is called.
 */
package com.garvilia.talon.tims.micr.util;

public class MICRXMLInfo
{
	/**
	 * No default; callers reading it before the setter runs get null.
	 */
	private String MICRXMLServerMode;
	private boolean MICRXMLSubmitMICR = true;	   // true = submit the XML to MICR web service, false = do not submit the XML to MICR web service
	private boolean MICRXMLSubmitNDEX = false;	   // true = submit the XML to NDEX web service, false = do not submit the XML to NDEX web service
	/**
	 * Endpoint, user name and token start as null and are only filled by their setters.
	 */
	private String MICRXMLWebServiceURL;
	private String MICRXMLWebServiceUser;
	private String MICRXMLWebServiceToken;
	private boolean MICRXMLWebServiceRequiresAuthentication = true; // true = submit using token, false = send without submitting the token
	private boolean MICRXMLWebServiceProcessWarnings = true;		// true = process warnings, false = ignore warnings
	private boolean MICRXMLWebServiceGenerateHtmlFile = false;		// true = generate html file with web service return, false = do not generate  html file
	/**
	 * Zero by default; the setter stores any int, including negatives.
	 */
	private int MICRXMLWebServiceDelayAfterEachRequest = 0;			// delay to wait after each request sent to MICR

	/**
	 * Agency identity fields, all null until set; ORI and SystemID are kept exactly as passed,
	 * with no trimming or length check.
	 */
	private String ORI;
	private String SystemID;
	private String DisseminationCriteria;
	private String AgencyName;

	// Agency Admin Contact
    private String AgencyAdminFirstName;
    /**
     * Middle name and extension may be left null; nothing here requires any contact field to be
     * filled.
     */
    private String AgencyAdminMiddleName;
   	private String AgencyAdminLastName;
   	private String AgencyAdminPhone;
   	private String AgencyAdminPhoneExtension;
   	private String AgencyAdminEmailAddress;
	

	/**
	 * Returns null until setMICRXMLServerMode is called.
	 */
	public String getMICRXMLServerMode() 
	{
		return MICRXMLServerMode;
	}

	public void setMICRXMLServerMode(String mICRXMLServerMode) 
	{
		MICRXMLServerMode = mICRXMLServerMode;
	}

	public boolean isMICRXMLSubmitMICR() 
	{
		return MICRXMLSubmitMICR;
	}

	/**
	 * Controls submission to MICR independently of the NDEX flag, so both, either or neither can
	 * be enabled.
	 */
	public void setMICRXMLSubmitMICR(boolean mICRXMLSubmitMICR) 
	{
		MICRXMLSubmitMICR = mICRXMLSubmitMICR;
	}

	public boolean isMICRXMLSubmitNDEX() 
	{
		return MICRXMLSubmitNDEX;
	}

	public void setMICRXMLSubmitNDEX(boolean mICRXMLSubmitNDEX) 
	{
		MICRXMLSubmitNDEX = mICRXMLSubmitNDEX;
	}

	public String getMICRXMLWebServiceURL() 
	{
		return MICRXMLWebServiceURL;
	}

	public void setMICRXMLWebServiceURL(String mICRXMLWebServiceURL) 
	{
		MICRXMLWebServiceURL = mICRXMLWebServiceURL;
	}
	
	public String getMICRXMLWebServiceUser()
	{
		return MICRXMLWebServiceUser;
	}

	public void setMICRXMLWebServiceUser(String mICRXMLWebServiceUser)
	{
		MICRXMLWebServiceUser = mICRXMLWebServiceUser;
	}

	public String getMICRXMLWebServiceToken() 
	{
		return MICRXMLWebServiceToken;
	}

	/**
	 * Stores the token as given; setting it does not change the authentication flag.
	 */
	public void setMICRXMLWebServiceToken(String mICRXMLWebServiceToken) 
	{
		MICRXMLWebServiceToken = mICRXMLWebServiceToken;
	}

	public boolean isMICRXMLWebServiceRequiresAuthentication()
	{
		return MICRXMLWebServiceRequiresAuthentication;
	}

	/**
	 * Default is true; setting false does not clear a stored token.
	 */
	public void setMICRXMLWebServiceRequiresAuthentication(boolean mICRXMLWebServiceRequiresAuthentication)
	{
		MICRXMLWebServiceRequiresAuthentication = mICRXMLWebServiceRequiresAuthentication;
	}

	public boolean isMICRXMLWebServiceProcessWarnings() 
	{
		return MICRXMLWebServiceProcessWarnings;
	}

	public void setMICRXMLWebServiceProcessWarnings(boolean mICRXMLWebServiceProcessWarnings) 
	{
		MICRXMLWebServiceProcessWarnings = mICRXMLWebServiceProcessWarnings;
	}

	public boolean isMICRXMLWebServiceGenerateHtmlFile() 
	{
		return MICRXMLWebServiceGenerateHtmlFile;
	}

	public void setMICRXMLWebServiceGenerateHtmlFile(boolean mICRXMLWebServiceGenerateHtmlFile) 
	{
		MICRXMLWebServiceGenerateHtmlFile = mICRXMLWebServiceGenerateHtmlFile;
	}

	public int getMICRXMLWebServiceDelayAfterEachRequest() 
	{
		return MICRXMLWebServiceDelayAfterEachRequest;
	}

	/**
	 * Overwrites the default of zero with any int, with no range check.
	 */
	public void setMICRXMLWebServiceDelayAfterEachRequest(int mICRXMLWebServiceDelayAfterEachRequest) 
	{
		MICRXMLWebServiceDelayAfterEachRequest = mICRXMLWebServiceDelayAfterEachRequest;
	}

	public String getORI() 
	{
		return ORI;
	}

	/**
	 * Replaces the agency ORI outright; no format is enforced.
	 */
	public void setORI(String oRI) 
	{
		ORI = oRI;
	}

	public String getSystemID() 
	{
		return SystemID;
	}

	public void setSystemID(String systemID) 
	{
		SystemID = systemID;
	}

	public String getDisseminationCriteria() 
	{
		return DisseminationCriteria;
	}

	public void setDisseminationCriteria(String disseminationCriteria) 
	{
		DisseminationCriteria = disseminationCriteria;
	}

	public String getAgencyName() 
	{
		return AgencyName;
	}

	public void setAgencyName(String agencyName) 
	{
		AgencyName = agencyName;
	}

	public String getAgencyAdminFirstName() 
	{
		return AgencyAdminFirstName;
	}

	public void setAgencyAdminFirstName(String agencyAdminFirstName) 
	{
		AgencyAdminFirstName = agencyAdminFirstName;
	}

	public String getAgencyAdminMiddleName() 
	{
		return AgencyAdminMiddleName;
	}

	public void setAgencyAdminMiddleName(String agencyAdminMiddleName) 
	{
		AgencyAdminMiddleName = agencyAdminMiddleName;
	}

	public String getAgencyAdminLastName() 
	{
		return AgencyAdminLastName;
	}

	public void setAgencyAdminLastName(String agencyAdminLastName) 
	{
		AgencyAdminLastName = agencyAdminLastName;
	}

	public String getAgencyAdminPhone() 
	{
		return AgencyAdminPhone;
	}

	/**
	 * Phone and extension are stored separately and never combined here.
	 */
	public void setAgencyAdminPhone(String agencyAdminPhone) 
	{
		AgencyAdminPhone = agencyAdminPhone;
	}

	public String getAgencyAdminPhoneExtension() 
	{
		return AgencyAdminPhoneExtension;
	}

	public void setAgencyAdminPhoneExtension(String agencyAdminPhoneExtension) 
	{
		AgencyAdminPhoneExtension = agencyAdminPhoneExtension;
	}

	public String getAgencyAdminEmailAddress() 
	{
		return AgencyAdminEmailAddress;
	}

	/**
	 * Stores the address with no format check, like every other setter in this class.
	 */
	public void setAgencyAdminEmailAddress(String agencyAdminEmailAddress) 
	{
		AgencyAdminEmailAddress = agencyAdminEmailAddress;
	}

}
