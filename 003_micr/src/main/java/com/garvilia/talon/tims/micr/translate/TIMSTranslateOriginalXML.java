/*
 * Translates one incident report into three parallel XML sections of a shared DOM document. The
 * first is a LEXS digest, whose entries carry s:id values such as INCIDENTLOCATION1, OFFENDER2 or
 * OFFENSE1 and which has its own associations list. The other two are an NDex section and an MSP
 * section, whose entries point back to those ids through SameAsDigestReference elements. Each
 * public translate method loops over one list and, for each item, calls a digest writer, an NDex
 * writer and an MSP writer with the same 1-based number, so ids built in one writer match refs
 * built in the others. When bWriteToHtmlFile is set, every written value is also echoed into HTML
 * tables in sbHtmlContent. translateOffenders has to run before translateVictims, because
 * victim-to-offender links are resolved through the PersonIDToSeqNum map that the offender step
 * fills.
 */
package com.garvilia.talon.tims.micr.translate;

import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.ArrestDetail;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Involvement;
import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.talon.tims.shared.data.VictimDetail;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Every method is static and appends into the same shared fields: theDoc, the section parents,
 * sbHtmlContent, PersonIDToSeqNum and the iResCount and iSubVicAssocCount counters. Elements
 * therefore land in each section in call order. A second report translated while one is in
 * progress would write into the same document and advance the same counters.
 */
public class TIMSTranslateOriginalXML extends TIMSTranslateXMLBase 
{
	
	/**
	 * ******************************************************************************
	 * translateAddresses
	 * 
	 * @param addresses
	 *            List<Address> The list of addresses.
	 * 
	 * This method handles the first address of an incident
	 * ******************************************************************************
	 */
	public static void translateAddresses(List addresses, Incident inc)
	{
		// A null or empty list writes no location at all. The residence-association loops in the
		// offender and victim writers do not read this list; they take their location count from
		// incReport.GetLocations().
		if (addresses == null || addresses.isEmpty())
		{
			return;
		}

		int i;
		Address addr;
		// The bound of 1 means only the first address is processed, even when the list holds more.
		// Numbering is i + 1, so the single location gets INCIDENTLOCATION1 and
		// STRUCTUREDADDRESS1, which is the most the residence associations elsewhere in the class
		// refer to.
		for (i = 0; i < 1; i++)
		{
			addr = (Address) addresses.get (i);
			
			// The digest location is written first because it defines the INCIDENTLOCATION and
			// STRUCTUREDADDRESS ids that the NDex and MSP location entries written next point back
			// to.
			addLexsDigestLocation(addr, i + 1);
			addNdexLocation(i + 1);
			addMSPLocation(i + 1, inc);
		}
	}
	
	/**
	 * Adds the MSP location and, when county and city/township are set, the MSP structured address.
	 */
	private static void addMSPLocation(int i, Incident inc)
	{
		// Element names are built as plain "prefix:Name" text, using the local part of each QName
		// as the prefix. DOM createElement attaches no namespace URI to such names, so the
		// prefixes resolve only through namespace attributes written elsewhere in the document.
		Element mspLocationElem = theDoc.createElement(mspQName.getLocalPart() + ":Location");     
		
		
		Element mspAugmentationElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation"); 
		
		Element sameAsRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
		// The ref must equal the s:id given to the digest nc:Location in addLexsDigestLocation for
		// the same i. For i = 1 both sides read INCIDENTLOCATION1.
		sameAsRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "INCIDENTLOCATION" + i);
		
		mspAugmentationElem.appendChild(sameAsRefElem);
		mspLocationElem.appendChild(mspAugmentationElem);
		
		incidentReportMSPElem.appendChild(mspLocationElem);
		
		// The MSP StructuredAddress is added only when both County and City_Township are set on
		// the incident. If either is missing, only the MSP Location above is written, and
		// STRUCTUREDADDRESS<i> gets no MSP counterpart.
		if (STRUTIL.IsStringSet (inc.County) && STRUTIL.IsStringSet (inc.City_Township))
		{
			Element mspStructuredAddressElem = theDoc.createElement(mspQName.getLocalPart() + ":StructuredAddress");  

			Element mspLocationCountyCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":LocationCountyCode");  
			mspLocationCountyCodeElem.setTextContent(inc.County);
			mspStructuredAddressElem.appendChild(mspLocationCountyCodeElem);
			
			
			Element mspLocationCityTownshipCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":LocationCityTownshipCode");
			mspLocationCityTownshipCodeElem.setTextContent(inc.City_Township);
			mspStructuredAddressElem.appendChild(mspLocationCityTownshipCodeElem);
			
			Element mspAugElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation"); 
			
			Element sameAsDigRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");  
			// This points at the s:id that addLexsDigestLocation puts on the digest
			// nc:StructuredAddress, so the county and city/township codes attach to that same
			// address.
			sameAsDigRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "STRUCTUREDADDRESS" + i);  
			mspAugElem.appendChild(sameAsDigRefElem);
			
			mspStructuredAddressElem.appendChild(mspAugElem);
			
			incidentReportMSPElem.appendChild(mspStructuredAddressElem);
			
			// The HTML block describes only this structured address and is opened and closed
			// within the branch, so it leaves no table open for later output.
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>StructuredAddress</b></h3></span>");
				sbHtmlContent.append ("<span>");
				sbHtmlContent.append ("<table border='1'>");
				sbHtmlContent.append ("<tr><td>LocationCountyCode</td><td>");
				sbHtmlContent.append (inc.County);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("<tr><td>LocationCityTownshipCode</td><td>");
				sbHtmlContent.append (inc.City_Township);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("</table></span>");
			}
		}
	}
	
	/**
	 * Adds the NDex location that refers to the digest location.
	 */
	private static void addNdexLocation(int i)
	{
		// The NDex location carries no address data of its own. Its LocationAugmentation holds
		// only a reference to the digest location with the same number.
		Element ndexLocationElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Location");    
		Element ndexLocationAugmentationElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":LocationAugmentation");                             
		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");   
		sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "INCIDENTLOCATION" + i);  
		// The attribute name is the lexsLib QName's prefix and local part joined by a colon, and
		// its value is the namespace URI. This declares the namespace on the element itself,
		// because the element was created without one.
		sameAsDigestRefElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
		ndexLocationAugmentationElem.appendChild(sameAsDigestRefElem);
		
		ndexLocationElem.appendChild(ndexLocationAugmentationElem);
		
		incidentReportNDexElem.appendChild(ndexLocationElem);
		
	}

	/**
	 * ******************************************************************************
	 * addLexsDigestLocation
	 * 
	 * @param addr
	 *            (Address) The incident address.
	 * @param i
	 *            (int) The location number.
	 * This method adds the digest location and its incident location association.
	 * ******************************************************************************
	 */
	private static void addLexsDigestLocation(Address addr, int i)
	{
		// All wrapper elements are created up front and filled field by field. They are nested
		// from the inside out only near the end of the method (address into LocationAddress, into
		// Location, into EntityLocation), so every optional child is in place before the tree is
		// attached.
		Element lexsDigestLocationElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":EntityLocation");    
		Element locationElem = theDoc.createElement(ncQName.getLocalPart() + ":Location");    
		// INCIDENTLOCATION<i> is the id that the NDex location, the MSP location, the
		// incident-location association and every ResidenceAssociation written by the offender and
		// victim writers refer to.
		locationElem.setAttribute(sQName.getLocalPart() + ":id", "INCIDENTLOCATION" + i);                              
		Element locationAddressElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationAddress");  
		Element structuredAddressElem = theDoc.createElement(ncQName.getLocalPart() + ":StructuredAddress");                           
		structuredAddressElem.setAttribute(sQName.getLocalPart() + ":id", "STRUCTUREDADDRESS" + i); 
				
		
		// The HTML table opened here stays open while each address row is added, and is closed
		// after the association row at the end of the method.
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br>");
			sbHtmlContent.append ("<span><h3><b>LexsDigest EntityLocation (Structured Address)</b></h3></span>");
			sbHtmlContent.append ("<span>");
			sbHtmlContent.append ("<table border='1'>");     
		}	
									 
		//The apartment goes into AddressSecondaryUnitText
		if (STRUTIL.IsStringSet (addr.Apartment))
		{
			String aptStr = addr.Apartment;
			if (aptStr.length () > 9) aptStr = aptStr.substring (0, 9);				

			Element addressSecUnitElem = theDoc.createElement(ncQName.getLocalPart() + ":AddressSecondaryUnitText");    
			addressSecUnitElem.setTextContent(aptStr);
			structuredAddressElem.appendChild(addressSecUnitElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>Apartment</td><td>");
				sbHtmlContent.append (aptStr);
				sbHtmlContent.append ("</td></tr>");
			}
		}			
		
		// LocationStreet is appended to the structured address unconditionally further down, so it
		// appears as an empty element when prefix, number and name are all unset.
		Element locationStreetElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationStreet");    
		if (STRUTIL.IsStringSet (addr.StreetPrefix))
		{
			String streetPrefixStr = addr.StreetPrefix;
			// The prefix keeps its first 2 characters and is written as StreetPredirectionalText
			// inside LocationStreet.
			if (streetPrefixStr.length () > 2) streetPrefixStr = streetPrefixStr.substring (0, 2);

			Element streetPrefixElem = theDoc.createElement(ncQName.getLocalPart() + ":StreetPredirectionalText");    
			streetPrefixElem.setTextContent(streetPrefixStr);
			locationStreetElem.appendChild(streetPrefixElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>StreetPrefix</td><td>");
				sbHtmlContent.append (streetPrefixStr);
				sbHtmlContent.append ("</td></tr>");
			}	
			
		}
		
		if (STRUTIL.IsStringSet (addr.StreetNumber))
		{
			String streetNumberStr = addr.StreetNumber;
			// The street number keeps 8 characters, so "123456789" is written as "12345678".
			if (streetNumberStr.length () > 8) streetNumberStr = streetNumberStr.substring (0, 8);

			Element streetNumberElem = theDoc.createElement(ncQName.getLocalPart() + ":StreetNumberText");    
			streetNumberElem.setTextContent(streetNumberStr);
			locationStreetElem.appendChild(streetNumberElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>StreetNumber</td><td>");
				sbHtmlContent.append (streetNumberStr);
				sbHtmlContent.append ("</td></tr>");
			}	
		}
		
		if (STRUTIL.IsStringSet (addr.StreetName))
		{
			String streetNameStr = addr.StreetName;
			// The street name is cut to 25 characters before removeIllegalCharacters runs. The
			// cleaned text goes into the XML, while the HTML row shows the cut but uncleaned
			// value.
			if (streetNameStr.length () > 25) streetNameStr = streetNameStr.substring (0, 25);

			Element streetNameElem = theDoc.createElement(ncQName.getLocalPart() + ":StreetName");    
			streetNameElem.setTextContent(TransUtil.removeIllegalCharacters(streetNameStr));
			locationStreetElem.appendChild(streetNameElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>StreetName</td><td>");
				sbHtmlContent.append (streetNameStr);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		structuredAddressElem.appendChild(locationStreetElem);
		
		if (STRUTIL.IsStringSet (addr.CrossStreetName))
		{
			String crossStreetNameStr = addr.CrossStreetName;
			// The cross street is cut to 25 characters like the street name. It is appended
			// directly to StructuredAddress rather than inside LocationStreet, so it follows the
			// street block in element order.
			if (crossStreetNameStr.length () > 25) crossStreetNameStr = crossStreetNameStr.substring (0, 25);
			
			//adding this to structuredAddresElem
			Element crossStreetElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationCrossStreet");    
			crossStreetElem.setTextContent(TransUtil.removeIllegalCharacters(crossStreetNameStr));
			structuredAddressElem.appendChild(crossStreetElem);			
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>CrossStreetName</td><td>");
				sbHtmlContent.append (crossStreetNameStr);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		if (STRUTIL.IsStringSet (addr.City))
		{
			String cityStr = addr.City;
			// The city keeps 30 characters and is cleaned before it goes into LocationCityName.
			if (cityStr.length () > 30) cityStr = cityStr.substring (0, 30);
			
			//adding this to structuredAddresElem
			Element locationCityElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationCityName");    
			locationCityElem.setTextContent(TransUtil.removeIllegalCharacters(cityStr));
			structuredAddressElem.appendChild(locationCityElem);			
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>City</td><td>");
				sbHtmlContent.append (cityStr);
				sbHtmlContent.append ("</td></tr>");
			}
		}

		if (STRUTIL.IsStringSet (addr.StateCode))
		{
			String stateCodeStr = addr.StateCode;
			// The state code keeps 2 characters and is written into an element named
			// LocationStateName without further conversion.
			if (stateCodeStr.length () > 2) stateCodeStr = stateCodeStr.substring (0, 2);

			//adding this to structuredAddresElem
			Element locationStateElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationStateName");    
			locationStateElem.setTextContent(stateCodeStr);
			structuredAddressElem.appendChild(locationStateElem);				
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>StateCode</td><td>");
				sbHtmlContent.append (stateCodeStr);
				sbHtmlContent.append ("</td></tr>");
			}
		}

		if (STRUTIL.IsStringSet (addr.PostalCode))
		{
			String postalCodeStr = addr.PostalCode;
			// The postal code keeps 10 characters, so "123456789012" becomes "1234567890".
			if (postalCodeStr.length () > 10) postalCodeStr = postalCodeStr.substring (0, 10);
			
			//adding this to structuredAddresElem
			Element locationPostalCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationPostalCode");    
			locationPostalCodeElem.setTextContent(postalCodeStr);
			structuredAddressElem.appendChild(locationPostalCodeElem);			
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>PostalCode</td><td>");
				sbHtmlContent.append (postalCodeStr);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		// These three appends complete the nesting. The finished EntityLocation then goes under
		// lexsDigestElem, while the association built next goes under the separate
		// lexsDigestAssociationsElem, which keeps entities and associations in their own lists.
		locationAddressElem.appendChild(structuredAddressElem);
		locationElem.appendChild(locationAddressElem);
		lexsDigestLocationElem.appendChild(locationElem);
		
		//locations are added before associations
		lexsDigestElem.appendChild(lexsDigestLocationElem);
		
		//Add the associations for the location here since we have the location number
		
		Element lexsDigestIncidentLocAssocElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":IncidentLocationAssociation"); 
		
		// The association ties the activity id INCIDENT<i> to INCIDENTLOCATION<i>. Both use the
		// same i, so location 1 is linked to INCIDENT1.
		Element activityRefElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityReference");  
		activityRefElem.setAttribute(sQName.getLocalPart() + ":ref", "INCIDENT" + i);
		lexsDigestIncidentLocAssocElem.appendChild(activityRefElem);
		
		Element locRefElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationReference");  
		locRefElem.setAttribute(sQName.getLocalPart() + ":ref", "INCIDENTLOCATION" + i);
		lexsDigestIncidentLocAssocElem.appendChild(locRefElem);
		
		lexsDigestAssociationsElem.appendChild(lexsDigestIncidentLocAssocElem);
		
		// This final HTML row also closes the table opened before the first address field.
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>IncidentLocationAssociation</td><td>");
			sbHtmlContent.append ("INCIDENT");
			sbHtmlContent.append (i);
			sbHtmlContent.append (":");
			sbHtmlContent.append ("INCIDENTLOCATION");
			sbHtmlContent.append (i);
			sbHtmlContent.append ("</td></tr>");
			sbHtmlContent.append ("</table></span>");
		}		
	}
	
	/**
	 * ******************************************************************************
	 * translateArrestees
	 * 
	 * @param arrestees
	 *            List<ArrestDetail> The list of arrestees.
	 *            This method handles all arrestees from an incident 
	 * ******************************************************************************
	 */
	public static void translateArrestees(List<ArrestDetail> arrestees)
	{
		// No output is produced here. Arrest data is written per offender by
		// addLexsDigestOffender, addNDexOffender and addMSPOffender from each Involvement's
		// ArrestDetail.
		for (ArrestDetail arrestDetail : arrestees)
		{
			//Arrest details are written with the offenders
		}
	}
	
	
	/**
	 * ******************************************************************************
	 * translateOffenders
	 * 
	 * @param offenders
	 *            List<Involvement> The list of offender involvements.
	 *            This method handles all offenders from an incident 
	 * ******************************************************************************
	 */
	public static void translateOffenders(List offenders, IncidentReport incReport, boolean isWindowRecord)
	{
		// The incident is read before the empty check. A null or empty offender list writes
		// nothing and leaves PersonIDToSeqNum without entries, so every victim relationship lookup
		// later returns an empty sequence number.
		Incident inc = incReport.GetIncident ();
		if (offenders == null || offenders.isEmpty())
			return;

		int i;
		// translateAddresses writes only the first location, so at most INCIDENTLOCATION1 exists.
		int iNumLocs = Math.min (1, incReport.GetLocations ().size ());
		Involvement inv;
		// Offender numbers are the list position plus one. The third offender becomes OFFENDER3,
		// SUBJECT3 and, with an arrest, ARREST3 and ARRESTSUBJECT3.
		for (i = 0; i < offenders.size (); i++)
		{
			inv = (Involvement) offenders.get (i);
			
			// The digest writer runs first so that the NDex and MSP refs point at ids it has just
			// created. addNDexOffender also records the person's sequence number in
			// PersonIDToSeqNum for the victim writers.
			addLexsDigestOffender(inv, i + 1, inc, iNumLocs);
			addNDexOffender(inv, i + 1, inc, isWindowRecord);
			addMSPOffender(inv, i + 1, inc);
			
		}
	}
	
	/**
	 * Adds the MSP person, arrest and arrest subject of an offender.
	 */
	private static void addMSPOffender(Involvement inv, int num, Incident inc)
	{
		Person person = inv.GetPerson ();
		ArrestDetail arrDetail = inv.GetArrestDetail ();
		boolean isPerson = true;

		// The date used for age is the arrest date when an ArrestDetail exists and its date is
		// set; otherwise it is the incident ReportDate. An offender without an arrest therefore
		// gets their age as of the report date.
		String theDate = "";
		if (arrDetail != null) theDate = arrDetail.ArrestDate;
		
		if (!STRUTIL.IsStringSet (theDate))
			theDate = inc.ReportDate;
		// Age is recomputed here with the same inputs as in addLexsDigestOffender and
		// addNDexOffender. Each writer derives the "00" override and the isPerson test on its own,
		// so the three sections stay consistent only while these blocks remain identical.
		String age = TransUtil.formatAge (person, theDate, false);
		
		//Offenders with unknown race and sex are reported with age 00
		if (person.Race.equals ("U") && person.Sex.equals ("U") &&
			num > 0)
			age = "00";

		//Offender 0 with unknown race, sex and age is not reported as a person
		if (person.Race.equals ("U") && person.Sex.equals ("U") &&
			(age == null || age.equals ("00")) &&
			num == 0)
			isPerson = false;

		// The MSP Person is appended whether or not isPerson holds. When isPerson is false it
		// carries only the augmentation reference and no ethnicity.
		Element mspPersonElem = theDoc.createElement(mspQName.getLocalPart() + ":Person");    
		
		// Ethnicity is written only when it is set and the offender counts as a person; its HTML
		// table is opened and closed inside this branch.
		if (STRUTIL.IsStringSet (person.Ethnicity) && isPerson)
		{    
			Element mspPersonEthnicityElem = theDoc.createElement(mspQName.getLocalPart() + ":PersonEthnicityCode");
			mspPersonEthnicityElem.setTextContent(person.Ethnicity);
			mspPersonElem.appendChild(mspPersonEthnicityElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>MSP Offender</b></h3></span>");
				sbHtmlContent.append ("<span><table border='1'>");
				sbHtmlContent.append ("<tr><td>PersonEthnicityCode</td><td>");
				sbHtmlContent.append (person.Ethnicity);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("</table></span>");
			}
		}
		
		Element mspAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");   
		
		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
		// OFFENDER<num> matches the s:id on the digest Person created in addLexsDigestOffender.
		sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "OFFENDER" + num);
		
		mspAugmentElem.appendChild(sameAsDigestRefElem);
		mspPersonElem.appendChild(mspAugmentElem);
		
		incidentReportMSPElem.appendChild(mspPersonElem);
		
		
		// The MSP Arrest and ArrestSubject are written only when an ArrestDetail exists and the
		// offender counts as a person. The same condition guards the digest ARREST and
		// ARRESTSUBJECT ids that they reference.
		if (arrDetail != null && isPerson)
		{
			Element mspArrestElem = theDoc.createElement(mspQName.getLocalPart() + ":Arrest");                             

			if (STRUTIL.IsStringSet (arrDetail.ArrestCharge))
			{    
				Element mspArrestChargeElem = theDoc.createElement(mspQName.getLocalPart() + ":ArrestChargeCode");
				mspArrestChargeElem.setTextContent(arrDetail.ArrestCharge);
				mspArrestElem.appendChild(mspArrestChargeElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<br><span><h3><b>MSP Arrest</b></h3></span>");
					sbHtmlContent.append ("<span><table border='1'>");
					sbHtmlContent.append ("<tr><td>ArrestChargeCode</td><td>");
					sbHtmlContent.append (arrDetail.ArrestCharge);
					sbHtmlContent.append ("</td></tr>");
					sbHtmlContent.append ("</table></span>");
				}
			}
			
			Element mspAugmentArrestElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");   
			
			Element mspSameAsArrestDigestElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
			// ARREST<num> matches the s:id of the digest Activity whose category text is "Arrest".
			mspSameAsArrestDigestElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "ARREST" + num);
			
			mspAugmentArrestElem.appendChild(mspSameAsArrestDigestElem);
			mspArrestElem.appendChild(mspAugmentArrestElem);
			
			incidentReportMSPElem.appendChild(mspArrestElem);
			
		
			Element mspArrestSubjectElem = theDoc.createElement(mspQName.getLocalPart() + ":ArrestSubject");
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>MSP Arrest Subject</b></h3></span>");
				sbHtmlContent.append ("<span><table border='1'>");
			}
			
			// Armed1 and Armed2 each become their own ArrestSubjectArmedWithCode element, in that
			// order. If only Armed2 is set, a single element holding Armed2 is written.
			if (STRUTIL.IsStringSet (arrDetail.Armed1))
			{    
				Element mspArrestCode1Elem = theDoc.createElement(mspQName.getLocalPart() + ":ArrestSubjectArmedWithCode");
				mspArrestCode1Elem.setTextContent(arrDetail.Armed1);
				mspArrestSubjectElem.appendChild(mspArrestCode1Elem);
				
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>ArrestSubjectArmedWithCode</td><td>");
					sbHtmlContent.append (arrDetail.Armed1);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			if (STRUTIL.IsStringSet (arrDetail.Armed2))
			{    
				Element mspArrestCode2Elem = theDoc.createElement(mspQName.getLocalPart() + ":ArrestSubjectArmedWithCode");
				mspArrestCode2Elem.setTextContent(arrDetail.Armed2);
				mspArrestSubjectElem.appendChild(mspArrestCode2Elem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>ArrestSubjectArmedWithCode</td><td>");
					sbHtmlContent.append (arrDetail.Armed2);
					sbHtmlContent.append ("</td></tr>");
				}
			}
		
			Element mspArrestSubjectAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");

			Element sameAsDigestArrestSubjectElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
			// ARRESTSUBJECT<num> matches the s:id on the digest ArrestSubject role written under
			// the offender's EntityPerson.
			sameAsDigestArrestSubjectElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "ARRESTSUBJECT" + num);
			
			mspArrestSubjectAugmentElem.appendChild(sameAsDigestArrestSubjectElem);
			mspArrestSubjectElem.appendChild(mspArrestSubjectAugmentElem);
			
			incidentReportMSPElem.appendChild(mspArrestSubjectElem);
			
			if (bWriteToHtmlFile)
				sbHtmlContent.append ("</table></span>");
	
		}
	}
	
	
	/**
	 * Adds the NDex arrest, subject, person and arrest subject of an offender.
	 */
	private static void addNDexOffender(Involvement inv, int num, Incident inc, boolean isWindowRecord)
	{
		Person person = inv.GetPerson ();
		ArrestDetail arrDetail = inv.GetArrestDetail ();
		String theDate = "";
		if (arrDetail != null) theDate = arrDetail.ArrestDate;
		
		// offNumStr is the offender's sequence text from Formatnn(num). It appears as
		// SubjectSequenceNumberText and ArrestSequenceID and is stored in PersonIDToSeqNum; the
		// branch below replaces it with "00".
		String offNumStr = STRUTIL.Formatnn (num);
		boolean isPerson = true;
		
		if (!STRUTIL.IsStringSet (theDate))
			theDate = inc.ReportDate;
			
		String age = TransUtil.formatAge (person, theDate, false);

		//Offenders with unknown race and sex are reported with age 00
		if (person.Race.equals ("U") && person.Sex.equals ("U") &&
				num > 0)
				age = "00";
		
		//Offender 0 with unknown race, sex and age is not reported as a person
		if (person.Race.equals ("U") && person.Sex.equals ("U") &&
			(age == null || age.equals ("00")) &&
			num == 0)
		{
			offNumStr = "00";
			isPerson = false;
		}
		
		// The map key is the person's CIDID turned into a string, and the value is the sequence
		// text. getOffenderSequenceNumber later looks up a victim's OffenderRelatedID the same
		// way. If two offenders share a CIDID, the later one overwrites the earlier entry.
		PersonIDToSeqNum.put (person.GetCIDID () + "", offNumStr);
		
		// The NDex Arrest depends only on an ArrestDetail being present. Unlike the digest and MSP
		// arrest blocks, it does not test isPerson.
		if (arrDetail != null)
		{
			Element ndexiaArrestElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Arrest");                             
		
			// The arrest category code is copied from ArrestDetail.Type unchanged, and only when
			// set. The Arrest element is written even without it, carrying just the digest
			// reference.
			if (STRUTIL.IsStringSet (arrDetail.Type))
			{    
				Element arrestCatCodeElem = theDoc.createElement(jQName.getLocalPart() + ":ArrestCategoryCode");
				arrestCatCodeElem.setTextContent(arrDetail.Type);
				ndexiaArrestElem.appendChild(arrestCatCodeElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<br><span><h3><b>NDex Arrest</b></h3></span>");
					sbHtmlContent.append ("<span><table border='1'>");
					sbHtmlContent.append ("<tr><td>ArrestCategoryCode</td><td>");
					sbHtmlContent.append (arrDetail.Type);
					sbHtmlContent.append ("</td></tr>");
					sbHtmlContent.append ("</table></span>");
				}
			}
			
			Element ndexiaArrestAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ArrestAugmentation");
			
			ndexiaArrestAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
			Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
			sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "ARREST" + num);
			ndexiaArrestAugmentElem.appendChild(sameAsDigestRefElem);							
					
			ndexiaArrestElem.appendChild(ndexiaArrestAugmentElem);
			incidentReportNDexElem.appendChild(ndexiaArrestElem);
		}
		
		
		// An NDex Subject is written for every offender. Its augmentation holds the SUBJECT<num>
		// reference and the sequence text, which is "00" in the non-person case above.
		Element ndexiaSubjectElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Subject");                             

		
		Element ndexiaSubjectAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":SubjectAugmentation");            

		ndexiaSubjectAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
				
		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
		sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "SUBJECT" + num);
		
		ndexiaSubjectAugmentElem.appendChild(sameAsDigestRefElem);							
  
		Element subjectSeqNumElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":SubjectSequenceNumberText");
		subjectSeqNumElem.setTextContent(offNumStr);
		ndexiaSubjectAugmentElem.appendChild(subjectSeqNumElem);							
		
													
		ndexiaSubjectElem.appendChild(ndexiaSubjectAugmentElem);
		incidentReportNDexElem.appendChild(ndexiaSubjectElem);
		
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br><span><h3><b>NDex Subject</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
			sbHtmlContent.append ("<tr><td>SubjectSequenceNumberText</td><td>");
			sbHtmlContent.append (offNumStr);
			sbHtmlContent.append ("</td></tr>");
			sbHtmlContent.append ("</table></span>");
		}
		
		
		// This Person refers to OFFENDER<num> and carries the race code only when race is set and
		// the offender counts as a person.
		Element ndexiaPersonOffenderElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Person");        
		Element ndexiaPersonOffenderAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":PersonAugmentation");
		
		ndexiaPersonOffenderAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
		Element sameAsDigestOffenderRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
		sameAsDigestOffenderRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "OFFENDER" + num);
		
		ndexiaPersonOffenderAugmentElem.appendChild(sameAsDigestOffenderRefElem);
		

		if (STRUTIL.IsStringSet (person.Race) && isPerson) 
		{
			Element ndexiaPersonRaceElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":PersonRaceCode");
			ndexiaPersonRaceElem.setTextContent(person.Race);
			ndexiaPersonOffenderAugmentElem.appendChild(ndexiaPersonRaceElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>Ndex Person</b></h3></span>");
				sbHtmlContent.append ("<span><table border='1'>");
				sbHtmlContent.append ("<tr><td>PersonRaceCode</td><td>");
				sbHtmlContent.append (person.Race);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("</table></span>");
			}
		}
				
		ndexiaPersonOffenderElem.appendChild(ndexiaPersonOffenderAugmentElem);
		incidentReportNDexElem.appendChild(ndexiaPersonOffenderElem);
		
		// With an arrest, a second NDex Person for the same OFFENDER<num> is added. It carries the
		// age measure and again the race code.
		if (arrDetail != null)
		{
			Element ndexiaPersonElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Person");                             

			if (STRUTIL.IsStringSet (age) && isPerson)
			{
				Element personAgeMeasureElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonAgeMeasure");                             
				Element measurePointValElem = theDoc.createElement(ncQName.getLocalPart() + ":MeasurePointValue"); 
				measurePointValElem.setTextContent(age);
				personAgeMeasureElem.appendChild(measurePointValElem);
				
				Element timeUnitCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":TimeUnitCode");
				// Offender ages are always given in unit "ANN". Victim ages can switch to "HUR" or
				// "DAY" in addLexsDigestVictim.
				timeUnitCodeElem.setTextContent ("ANN");
				personAgeMeasureElem.appendChild(timeUnitCodeElem);
				
				ndexiaPersonElem.appendChild(personAgeMeasureElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<br><span><h3><b>NDex Person</b></h3></span>");
					sbHtmlContent.append ("<span><table border='1'>");
					sbHtmlContent.append ("<tr><td>PersonAgeMeasure</td><td>");
					sbHtmlContent.append (age);
					sbHtmlContent.append ("</td></tr>");
					sbHtmlContent.append ("</table></span>");
				}
			}
			
			Element ndexiaPersonAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":PersonAugmentation");                             

			
			ndexiaPersonAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 

			Element sameAsPersonDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
			sameAsPersonDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "OFFENDER" + num);
	
			ndexiaPersonAugmentElem.appendChild(sameAsPersonDigestRefElem);
			
			if (STRUTIL.IsStringSet (person.Race) && isPerson)
			{
				Element ndexiaPersonRaceElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":PersonRaceCode");                             
				ndexiaPersonRaceElem.setTextContent(person.Race);
				ndexiaPersonAugmentElem.appendChild(ndexiaPersonRaceElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<br><span><h3><b>NDex PersonAugmentation</b></h3></span>");
					sbHtmlContent.append ("<span><table border='1'>");
					sbHtmlContent.append ("<tr><td>PersonRaceCode</td><td>");
					sbHtmlContent.append (person.Race);
					sbHtmlContent.append ("</td></tr>");
					sbHtmlContent.append ("</table></span>");
				}
			}
			
			ndexiaPersonElem.appendChild(ndexiaPersonAugmentElem);
			
			incidentReportNDexElem.appendChild(ndexiaPersonElem);
			
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>NDex Arrest Subject Augmentation</b></h3></span>");
				sbHtmlContent.append ("<span><table border='1'>");
			}
			
			Element ndexiaArrestSubjectElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ArrestSubject");                             
	
			Element ndexiaArrestSubjectAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ArrestSubjectAugmentation");                             
			
			ndexiaArrestSubjectAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
			Element ndexiaSameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
			ndexiaSameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "ARRESTSUBJECT" + num);
		
			ndexiaArrestSubjectAugmentElem.appendChild(ndexiaSameAsDigestRefElem);
			
			Element ndexiaArrestSeqIdElem = theDoc.createElement(jQName.getLocalPart() + ":ArrestSequenceID");                             
			Element ndexiaIdentID = theDoc.createElement(ncQName.getLocalPart() + ":IdentificationID");
			// ArrestSequenceID reuses offNumStr, so an arrestee's arrest sequence equals their
			// subject sequence. For the second offender both are Formatnn(2).
			ndexiaIdentID.setTextContent(offNumStr);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>IdentificationID</td><td>");
				sbHtmlContent.append (offNumStr);
				sbHtmlContent.append ("</td></tr>");
			}
			
			ndexiaArrestSeqIdElem.appendChild(ndexiaIdentID);
			
			ndexiaArrestSubjectAugmentElem.appendChild(ndexiaArrestSeqIdElem);
									   
			// An unset MultipleArrestIndicator defaults to "N", so ArrestSubjectCountCode is
			// present on every NDex ArrestSubject.
			String countCode = arrDetail.MultipleArrestIndicator;
			if (!STRUTIL.IsStringSet (countCode))
				countCode =  "N";

			Element ndexiaArrestCountCodeElem = theDoc.createElement(jQName.getLocalPart() + ":ArrestSubjectCountCode"); 
			ndexiaArrestCountCodeElem.setTextContent(countCode);
			ndexiaArrestSubjectAugmentElem.appendChild(ndexiaArrestCountCodeElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>ArrestSubjectCountCode</td><td>");
				sbHtmlContent.append (countCode);
				sbHtmlContent.append ("</td></tr>");
			}
			
			// The juvenile disposition code is copied unchanged from DispositionUnder18. It is
			// written only when set and the offender counts as a person.
			if (STRUTIL.IsStringSet (arrDetail.DispositionUnder18) && isPerson)
			{    
				Element ndexiaDispositionUnder18 = theDoc.createElement(ndexiaQName.getLocalPart() + ":ArresteeJuvenileDispositionCode");
				ndexiaDispositionUnder18.setTextContent(arrDetail.DispositionUnder18);
				ndexiaArrestSubjectAugmentElem.appendChild(ndexiaDispositionUnder18);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>ArresteeJuvenileDispositioncode</td><td>");
					sbHtmlContent.append (arrDetail.DispositionUnder18);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
														   
			ndexiaArrestSubjectElem.appendChild(ndexiaArrestSubjectAugmentElem);
			incidentReportNDexElem.appendChild(ndexiaArrestSubjectElem);
			
			if (bWriteToHtmlFile)
				sbHtmlContent.append ("</table></span>");	
		}
}

	
	/**
	 * Adds the digest person, subject, arrest and their associations for an offender.
	 */
	private static void addLexsDigestOffender(Involvement inv, int num, Incident inc, int iNumLocs)
	{
		Person person = inv.GetPerson ();
		ArrestDetail arrDetail = inv.GetArrestDetail ();
		String theDate = "";
		if (arrDetail != null) theDate = arrDetail.ArrestDate;
		
		if (!STRUTIL.IsStringSet (theDate))
			theDate = inc.ReportDate;
			
		String age = TransUtil.formatAge (person, theDate, false);
		
		//Offenders with unknown race and sex are reported with age 00
		if (person.Race.equals ("U") && person.Sex.equals ("U") &&
			num > 0)
			age = "00";
			
		// These two fixed strings are spliced into element names below: EntityPerson for the
		// wrapper, and RoleOfPersonReference inside the Subject.
		String entityTypeStr = "EntityPerson";
		String roleTypeStr = "RoleOfPersonReference";
		
		boolean isPerson = true;
		// The non-person case requires race "U", sex "U", an age that is null or "00", and num
		// equal to 0. When it applies, the age, sex, ArrestSubject, arrest activity and all
		// associations are left out.
		if (person.Race.equals ("U") && person.Sex.equals ("U") &&
			(age == null || age.equals ("00")) &&
			num == 0)
			isPerson = false;
			
		Element lexsDigestEntityPersonElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":" +  entityTypeStr);                             
		Element lexsDigestPersonElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":Person");                             
		// OFFENDER<num> is the target of the NDex and MSP person refs, of the ArrestSubject and
		// Subject roles, of the arrest and residence associations, and of the victim
		// SubjectVictimAssociations built from sequence numbers.
		lexsDigestPersonElem.setAttribute(sQName.getLocalPart() + ":id", "OFFENDER" + num);                              

		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br><span><h3><b>LexsDigest Offender</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
		}
				
		// The age is written only when formatAge returns a set value. With race and sex both "U"
		// it has already been forced to "00" above, so such offenders show age 00.
		if (STRUTIL.IsStringSet (age) && isPerson)
		{
			Element personAgeMeasureElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonAgeMeasure");                             
			Element measurePointValueElem = theDoc.createElement(ncQName.getLocalPart() + ":MeasurePointValue"); 
			
			measurePointValueElem.setTextContent(age);
			
			personAgeMeasureElem.appendChild(measurePointValueElem);
			
			Element timeUnitCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":TimeUnitCode");    
			timeUnitCodeElem.setTextContent("ANN");
			personAgeMeasureElem.appendChild(timeUnitCodeElem);
				
			lexsDigestPersonElem.appendChild(personAgeMeasureElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>PersonAgeMeasure</td><td>");
				sbHtmlContent.append (age);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		if (STRUTIL.IsStringSet (person.Sex) && isPerson)
		{           
			Element personSexCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonSexCode");                             
			
			// The XML gets the sex code as converted by micrValidator.ConvertSexCode, while the
			// HTML row shows the raw person.Sex.
			personSexCodeElem.setTextContent(micrValidator.ConvertSexCode(person.Sex));
			lexsDigestPersonElem.appendChild(personSexCodeElem);						
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>PersonSexCode</td><td>");
				sbHtmlContent.append (person.Sex);
				sbHtmlContent.append ("</td></tr>");
			}
		}
				
		lexsDigestEntityPersonElem.appendChild(lexsDigestPersonElem);
		
		
		// The ArrestSubject role sits inside the same EntityPerson as the Person, so the element
		// order is Person, then ArrestSubject when present, then Subject.
		if (arrDetail != null && isPerson)
		{
			Element arrestSubjectElem = theDoc.createElement(jQName.getLocalPart() + ":ArrestSubject");                             
			arrestSubjectElem.setAttribute(sQName.getLocalPart() + ":id", "ARRESTSUBJECT" + num);  
			Element roleOfPersonRefElem = theDoc.createElement(ncQName.getLocalPart() + ":RoleOfPersonReference"); 
			roleOfPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENDER" + num);
			arrestSubjectElem.appendChild(roleOfPersonRefElem);
			lexsDigestEntityPersonElem.appendChild(arrestSubjectElem);
							
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>ArrestSubject</td><td>");
				sbHtmlContent.append (num);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("<tr><td>RoleOfPersonReference</td><td>");
				sbHtmlContent.append ("OFFENDER ");
				sbHtmlContent.append (num);
				sbHtmlContent.append ("</td></tr>");
			}
		}
	
		// A Subject role is written for every offender. It is the target of the NDex Subject's
		// SUBJECT<num> reference.
		Element subjectElem = theDoc.createElement(jQName.getLocalPart() + ":Subject");                             
		subjectElem.setAttribute(sQName.getLocalPart() + ":id", "SUBJECT" + num);  
	
		Element roleOfPersonRefElem = theDoc.createElement(ncQName.getLocalPart() + ":" + roleTypeStr); 
		roleOfPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENDER" + num);
		
		subjectElem.appendChild(roleOfPersonRefElem);
		lexsDigestEntityPersonElem.appendChild(subjectElem);

		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>Subject</td><td>");
			sbHtmlContent.append ("SUBJECT ");
			sbHtmlContent.append (num);
			sbHtmlContent.append ("</td></tr>");
			sbHtmlContent.append ("<tr><td>" + roleTypeStr + "</td><td>");
			sbHtmlContent.append ("OFFENDER ");
			sbHtmlContent.append (num);
			sbHtmlContent.append ("</td></tr>");
		}
		
		lexsDigestElem.appendChild(lexsDigestEntityPersonElem);
		
		// Only arrested offenders who count as persons get an arrest activity, an
		// ArrestSubjectAssociation and residence associations.
		if (arrDetail != null && isPerson)
		{
			Element lexsDigestEntityActivityElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":EntityActivity"); 
			
			Element activityElem = theDoc.createElement(ncQName.getLocalPart() + ":Activity");
			activityElem.setAttribute(sQName.getLocalPart() + ":id", "ARREST" + num);  
			Element activityCategoryElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityCategoryText");
			activityCategoryElem.setTextContent("Arrest");
			activityElem.appendChild(activityCategoryElem);

			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>EntityActivity</td><td>");
				sbHtmlContent.append ("ARREST ");
				sbHtmlContent.append (num);
				sbHtmlContent.append ("</td></tr>");
			}
			
			String arrDateStr = "";
			// The date goes through convertDate only when ArrestDate is set. ActivityDate is
			// omitted whenever the converted text comes back unset, so a date the conversion
			// rejects leaves the Activity with its category text only.
			if (STRUTIL.IsStringSet (arrDetail.ArrestDate))
			{
				arrDateStr = TransUtil.convertDate (arrDetail.ArrestDate);
			}	
			if (STRUTIL.IsStringSet (arrDateStr)) 
			{
				Element ActivityDateElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityDate");
				
				Element dateElem = theDoc.createElement(ncQName.getLocalPart() + ":Date");
				dateElem.setTextContent(arrDateStr);
				ActivityDateElem.appendChild(dateElem);
				
				activityElem.appendChild(ActivityDateElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>ActivityCategoryText: ArrestDate</td><td>");
					sbHtmlContent.append (arrDateStr);
					sbHtmlContent.append ("</td></tr>");
				}
			}	
			
			lexsDigestEntityActivityElem.appendChild(activityElem);
			
			lexsDigestElem.appendChild(lexsDigestEntityActivityElem);
			
			if (bWriteToHtmlFile)
				sbHtmlContent.append ("</table></span>");					
		
			// The association links ARREST<num> to OFFENDER<num> and has its own id,
			// ARRESTSUBJECTASSOCIATION<num>.
			Element lexsDigestArrestSubjectAssocElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":ArrestSubjectAssociation"); 
			lexsDigestArrestSubjectAssocElem.setAttribute(sQName.getLocalPart() + ":id", "ARRESTSUBJECTASSOCIATION" + num); 
			
			Element activityRefElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityReference");  
			activityRefElem.setAttribute(sQName.getLocalPart() + ":ref", "ARREST" + num);
			lexsDigestArrestSubjectAssocElem.appendChild(activityRefElem);
			
			Element personRefElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonReference");  
			personRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENDER" + num);
			lexsDigestArrestSubjectAssocElem.appendChild(personRefElem);
			
			lexsDigestAssociationsElem.appendChild(lexsDigestArrestSubjectAssocElem);
		
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>ArrestSubjectAssociation</b></h3></span>");
				sbHtmlContent.append ("<span><table border='1'>");
				sbHtmlContent.append ("<tr><td>ActivityReference</td><td>");
				sbHtmlContent.append ("ARREST ");
				sbHtmlContent.append (num);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("<tr><td>PersonReference</td><td>");
				sbHtmlContent.append ("OFFENDER ");
				sbHtmlContent.append (num);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("</table></span>");
			}
			
			// Each written location gets its own residence association, numbered z + 1 to match
			// the INCIDENTLOCATION ids.
			for (int z = 0; z <= iNumLocs - 1; z++)
			{
				// iResCount is shared with victim residence associations and incremented before
				// use, so RESIDENCEASSOCIATION ids stay unique across offenders and victims. With
				// the counter at 0, this offender gets 1 and the next person starts at 2.
				iResCount++;
				// Each pass creates one digest ResidenceAssociation tying OFFENDER<num> to
				// INCIDENTLOCATION<z + 1>, and a matching MSP ResidenceAssociation that refers to
				// it by the same RESIDENCEASSOCIATION number.
				Element lexsDigestResAssocElem = theDoc.createElement(ncQName.getLocalPart() + ":ResidenceAssociation");             
				
				lexsDigestResAssocElem.setAttribute(sQName.getLocalPart() + ":id", "RESIDENCEASSOCIATION" + iResCount);                              
				Element lexsDigestPersonRefElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonReference");  
				
				lexsDigestPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENDER" + num);
				lexsDigestResAssocElem.appendChild(lexsDigestPersonRefElem);				
				
				Element lexsDigestLocRefElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationReference");  
				// z + 1 reproduces the numbering used in addLexsDigestLocation, so z = 0 refers to
				// INCIDENTLOCATION1.
				lexsDigestLocRefElem.setAttribute(sQName.getLocalPart() + ":ref", "INCIDENTLOCATION" + (z + 1));
				lexsDigestResAssocElem.appendChild(lexsDigestLocRefElem);
				
				lexsDigestAssociationsElem.appendChild(lexsDigestResAssocElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<br><span><h3><b>ResidenceAssociation</b></h3></span>");
					sbHtmlContent.append ("<span><table border='1'>");
					sbHtmlContent.append ("<tr><td>PersonReference</td><td>");
					sbHtmlContent.append ("OFFENDER ");
					sbHtmlContent.append (num);
					sbHtmlContent.append ("</td></tr>");
					sbHtmlContent.append ("<tr><td>LocationReference</td><td>");
					sbHtmlContent.append ("INCIDENTLOCATION ");
					sbHtmlContent.append (z + 1);
					sbHtmlContent.append ("</td></tr>");
				}
				
				Element mspResAssocElem = theDoc.createElement(mspQName.getLocalPart() + ":ResidenceAssociation");                             

				if (STRUTIL.IsStringSet (arrDetail.ResidentStatus))
				{    
					Element mspResStatusCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":ResidenceCategoryCode");
					// The resident status is converted by TransUtil.convertResidentStatusToMICR,
					// with null as its second argument, before it is written. The category code is
					// left out when ResidentStatus is unset.
					String sResStatus = TransUtil.convertResidentStatusToMICR (arrDetail.ResidentStatus, null);
					if (bWriteToHtmlFile)
					{
						sbHtmlContent.append ("<tr><td>ResidenceCategoryCode</td><td>");
						sbHtmlContent.append (sResStatus);
						sbHtmlContent.append ("</td></tr>");
					}
					mspResStatusCodeElem.setTextContent(sResStatus);
					mspResAssocElem.appendChild(mspResStatusCodeElem);
				}
				
				Element mspResAssocAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");   
				
				Element mspResAssocSameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
				// The counter was already incremented for this pass, so this ref equals the digest
				// id written at the start of the same iteration.
				mspResAssocSameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "RESIDENCEASSOCIATION" + iResCount);
				
				mspResAssocElem.appendChild(mspResAssocSameAsDigestRefElem);
				
				incidentReportMSPElem.appendChild(mspResAssocElem);
				
				if (bWriteToHtmlFile)
					sbHtmlContent.append ("</table></span>");					
			}
		}
	}
		
	/**
	 * ******************************************************************************
	 * translateOffenses
	 * 
	 * @param offenses
	 *            List<Offense> The list of offenses.
	 * 
	 * This method handles all offenses from an incident
	 * ******************************************************************************
	 */
	public static void translateOffenses(List offenses, List<Involvement> vicInvolvements, 
			Incident inc, boolean isWindowRecord, MCTRACE mc)
	{
		// A null or empty list writes no offense. Victim connected-offense associations then point
		// to OFFENSE numbers that have no digest activity.
		if (offenses == null || offenses.isEmpty())
			return;

		int i;
		Offense off;
		for (i = 0; i < offenses.size (); i++)
		{
			off = (Offense) offenses.get (i);

			// Both flags start empty. With no victim involvements, neither NDex indicator is
			// written, because each requires the value "Y".
			String domesticViolenceFlag = "";
			String elderAbuseFlag = "";
			if (vicInvolvements != null && !vicInvolvements.isEmpty())
			{
				// The flags come from the victim involvements whose own offense has this offense's
				// MICR code. When several victims match, the last matching one decides the result.
				domesticViolenceFlag = checkDomesticViolenceFlags(vicInvolvements, off.MICRCode);
				elderAbuseFlag = checkElderAbuseFlags (vicInvolvements, off.MICRCode, mc);
			}
			
			// OFFENSE<i + 1> is the id used by all three writers. getVictimConnectedOffenseNum
			// rebuilds the same position number so that victim associations refer to the right
			// offense.
			addLexsDigestOffense(off, i + 1);
			addNDexOffense(off, i + 1, domesticViolenceFlag, elderAbuseFlag, inc, isWindowRecord, mc);
			addMSPOffense(off, i + 1, inc, isWindowRecord);
			
		}
	}
	
	/**
	 * Adds the MSP offense. Window records carry only the category code.
	 */
	private static void addMSPOffense(Offense off, int offNum, Incident inc, boolean isWindowRecord)
	{
		Element mspOffenseElem = theDoc.createElement(mspQName.getLocalPart() + ":Offense");                             

		Element mspOffenseCategoryCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":OffenseCategoryCode");                             
		mspOffenseCategoryCodeElem.setTextContent(off.MICRCode);
		mspOffenseElem.appendChild(mspOffenseCategoryCodeElem);
		
		// For window records, only OffenseCategoryCode and the digest reference are written to
		// MSP. The bias, location and activity codes are written only for other records.
		if (!isWindowRecord)
		{
			if (STRUTIL.IsStringSet (off.BiasCode))
			{
				Element mspOffenseBiasMotivationCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":OffenseBiasMotivationCode");                             
				mspOffenseBiasMotivationCodeElem.setTextContent(off.BiasCode);
				mspOffenseElem.appendChild(mspOffenseBiasMotivationCodeElem);
			}
			
			// LocationCategoryCode is appended on every non-window offense, even when LocationType
			// is unset.
			Element mspLocationCategoryCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":LocationCategoryCode");                             
			mspLocationCategoryCodeElem.setTextContent(off.LocationType);
			mspOffenseElem.appendChild(mspLocationCategoryCodeElem);
			
			// The HTML rows for bias and location are added even when those values are unset, so
			// the table can show empty or null cells where the XML has no bias element.
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>MSP Offense</b></h3></span>");
				sbHtmlContent.append ("<span><table border='1'>");
				sbHtmlContent.append ("<tr><td>OffenseCategoryCode</td><td>");
				sbHtmlContent.append (off.MICRCode);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("<tr><td>OffenseBiasMotivationCode</td><td>");
				sbHtmlContent.append (off.BiasCode);
				sbHtmlContent.append ("</td></tr>");
				sbHtmlContent.append ("<tr><td>LocationCategoryCode</td><td>");
				sbHtmlContent.append (off.LocationType);
				sbHtmlContent.append ("</td></tr>");
			}
			
			// Up to three CriminalActivityCategoryCode elements are appended, in the order
			// ActivityType1 to ActivityType3, each only when set.
			if (STRUTIL.IsStringSet (off.ActivityType1))
			{
				Element criminalActivityCategoryCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":CriminalActivityCategoryCode");                             
				criminalActivityCategoryCodeElem.setTextContent(off.ActivityType1);
				mspOffenseElem.appendChild(criminalActivityCategoryCodeElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>CriminalActivityCategoryCode</td><td>");
					sbHtmlContent.append (off.ActivityType1);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			if (STRUTIL.IsStringSet (off.ActivityType2))
			{
				Element criminalActivityCategoryCode2Elem = theDoc.createElement(mspQName.getLocalPart() + ":CriminalActivityCategoryCode");                             
				criminalActivityCategoryCode2Elem.setTextContent(off.ActivityType2);
				mspOffenseElem.appendChild(criminalActivityCategoryCode2Elem);
		
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>CriminalActivityCategoryCode</td><td>");
					sbHtmlContent.append (off.ActivityType2);
					sbHtmlContent.append ("</td></tr>");	
				}
			}
			
			if (STRUTIL.IsStringSet (off.ActivityType3))
			{
				Element criminalActivityCategoryCode3Elem = theDoc.createElement(mspQName.getLocalPart() + ":CriminalActivityCategoryCode");                             
				criminalActivityCategoryCode3Elem.setTextContent(off.ActivityType3);
				mspOffenseElem.appendChild(criminalActivityCategoryCode3Elem);
		
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>CriminalActivityCategoryCode</td><td>");
					sbHtmlContent.append (off.ActivityType3);
					sbHtmlContent.append ("</td></tr>");	
				}
			}
		}
		
		Element mspAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");

		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
		// OFFENSE<offNum> matches the s:id of the digest Activity written by addLexsDigestOffense.
		sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "OFFENSE" + offNum);
		
		mspAugmentElem.appendChild(sameAsDigestRefElem);
		
		mspOffenseElem.appendChild(mspAugmentElem);
		
		incidentReportMSPElem.appendChild(mspOffenseElem);
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");
	} 
		
	/**
	 * Adds the digest activity for an offense.
	 */
	private static void addLexsDigestOffense(Offense off, int offNum)
	{
		// The digest offense carries only its id and the category text "Offense". All coded
		// offense data goes to the NDex and MSP entries that refer to it.
		Element lexsDigestEntityActivityElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":EntityActivity"); 
		Element lexsActivityElem = theDoc.createElement(ncQName.getLocalPart() + ":Activity");                             
		lexsActivityElem.setAttribute(sQName.getLocalPart() + ":id", "OFFENSE" + offNum);                             
		
		Element lexsActivityCategoryElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityCategoryText");                             
		lexsActivityCategoryElem.setTextContent ("Offense");
		lexsActivityElem.appendChild(lexsActivityCategoryElem);
		
		lexsDigestEntityActivityElem.appendChild(lexsActivityElem);				
		
		lexsDigestElem.appendChild(lexsDigestEntityActivityElem);
	}
	
	/**
	 * Adds the NDex offense.
	 */
	private static void addNDexOffense(Offense off, int offNum, String domViolenceFlag, 
			String elderAbuseFlag, Incident inc, boolean isWindowRecord, MCTRACE mc)
	{
		// The ActivityAugmentation holding the digest reference is appended first, so it comes
		// before any factor, force or indicator element.
		Element ndexiaOffense = theDoc.createElement(ndexiaQName.getLocalPart() + ":Offense");                             
		Element ndexiaActivityAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ActivityAugmentation");            
	
		ndexiaActivityAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
		sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "OFFENSE" + offNum);
		
		ndexiaActivityAugmentElem.appendChild(sameAsDigestRefElem);
		
		ndexiaOffense.appendChild(ndexiaActivityAugmentElem);
	
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br><span><h3><b>NDex Offense</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
		}		
		
		//Window records carry only the reference
		if (!isWindowRecord)
		{
			// Each set UsedCode becomes its own IncidentFactor wrapper with one
			// IncidentFactorCode, in the order UsedCode1 to UsedCode3.
			if (STRUTIL.IsStringSet (off.UsedCode1))
			{
				Element ndexiaIncidentFactor1Elem = theDoc.createElement(jQName.getLocalPart() + ":IncidentFactor");                             
				Element ndexiaIncidentFactorCode1Elem = theDoc.createElement(jQName.getLocalPart() + ":IncidentFactorCode");                             
				ndexiaIncidentFactorCode1Elem.setTextContent(off.UsedCode1);
				ndexiaIncidentFactor1Elem.appendChild(ndexiaIncidentFactorCode1Elem);
				ndexiaOffense.appendChild(ndexiaIncidentFactor1Elem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>IncidentFactorCode</td><td>");
					sbHtmlContent.append (off.UsedCode1);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			if (STRUTIL.IsStringSet (off.UsedCode2))
			{
				Element ndexiaIncidentFactor2Elem = theDoc.createElement(jQName.getLocalPart() + ":IncidentFactor");                             
				Element ndexiaIncidentFactorCode2Elem = theDoc.createElement(jQName.getLocalPart() + ":IncidentFactorCode");                             
				ndexiaIncidentFactorCode2Elem.setTextContent(off.UsedCode2);
				ndexiaIncidentFactor2Elem.appendChild(ndexiaIncidentFactorCode2Elem);
				ndexiaOffense.appendChild(ndexiaIncidentFactor2Elem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>IncidentFactorCode</td><td>");
					sbHtmlContent.append (off.UsedCode2);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			if (STRUTIL.IsStringSet (off.UsedCode3))
			{
				Element ndexiaIncidentFactor3Elem = theDoc.createElement(jQName.getLocalPart() + ":IncidentFactor");                             
				Element ndexiaIncidentFactorCode3Elem = theDoc.createElement(jQName.getLocalPart() + ":IncidentFactorCode");                             
				ndexiaIncidentFactorCode3Elem.setTextContent(off.UsedCode3);
				ndexiaIncidentFactor3Elem.appendChild(ndexiaIncidentFactorCode3Elem);
				ndexiaOffense.appendChild(ndexiaIncidentFactor3Elem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>IncidentFactorCode</td><td>");
					sbHtmlContent.append (off.UsedCode3);
					sbHtmlContent.append ("</td></tr>");
				}
			}
					
			// IncidentForce is appended for every non-window offense. It contains a
			// ForceCategoryCode only when WeaponType is set, and is an empty element otherwise.
			Element ndexiaIncidentForceElem = theDoc.createElement(jQName.getLocalPart() + ":IncidentForce");                             

			if (STRUTIL.IsStringSet (off.WeaponType))
			{
				Element ndexiaForceCategoryElem = theDoc.createElement(jQName.getLocalPart() + ":ForceCategoryCode");                             
				// The weapon type is translated by TransUtil.getWeaponTypeTransValue; the HTML row
				// calls it again for the same value.
				ndexiaForceCategoryElem.setTextContent(TransUtil.getWeaponTypeTransValue (off.WeaponType));
				ndexiaIncidentForceElem.appendChild(ndexiaForceCategoryElem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>ForceCategoryCode</td><td>");
					sbHtmlContent.append (TransUtil.getWeaponTypeTransValue (off.WeaponType));
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			ndexiaOffense.appendChild(ndexiaIncidentForceElem);
			
			if (STRUTIL.IsStringSet (off.PremisesEnteredCount))
			{
				// The structures-entered count is padded by STRUTIL.Pad to two characters with '0'
				// before it is written.
				String premisesEnteredCount = STRUTIL.Pad (off.PremisesEnteredCount, 2, '0', 1);
				
				Element ndexiaIncidentStructuresEnteredQtyElem = theDoc.createElement(jQName.getLocalPart() + ":IncidentStructuresEnteredQuantity");
				ndexiaIncidentStructuresEnteredQtyElem.setTextContent(premisesEnteredCount);
				
				ndexiaOffense.appendChild(ndexiaIncidentStructuresEnteredQtyElem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>IncidentStructuresEnteredQuantity</td><td>");
					sbHtmlContent.append (premisesEnteredCount);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			if (STRUTIL.IsStringSet (off.CargoTheftFlag))
			{
				// The cargo-theft value depends on both the flag and the offense's MICR code. The
				// indicator is left out when the translation comes back unset, even though the
				// flag itself is set.
				String value = TransUtil.getOffenseCargoTheftTransValue (off.CargoTheftFlag, off.MICRCode);
				
				if (STRUTIL.IsStringSet (value))
				{
					Element ndexiaCargoTheftIndicatorElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":OffenseCargoTheftIndicator");
					ndexiaCargoTheftIndicatorElem.setTextContent(value);
					
					ndexiaOffense.appendChild(ndexiaCargoTheftIndicatorElem);
					if (bWriteToHtmlFile)
					{
						sbHtmlContent.append ("<tr><td>OffenseCargoTheftIndicator</td><td>");
						sbHtmlContent.append (value);
						sbHtmlContent.append ("</td></tr>");
					}
				}
			}
			
			// The domestic-violence indicator is written only when the victim-derived flag is
			// exactly "Y". A flag of "N" produces no element, unlike the MSP victim entry, which
			// always writes it for persons.
			if ("Y".equals (domViolenceFlag))
			{
				Element ndexiaDomesticViolenceFlagElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":OffenseDomesticViolenceIndicator");
				ndexiaDomesticViolenceFlagElem.setTextContent(TransUtil.getDomesticViolenceTransValue (domViolenceFlag));
				
				ndexiaOffense.appendChild(ndexiaDomesticViolenceFlagElem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>OffenseDomesticViolenceIndicator</td><td>");
					sbHtmlContent.append (TransUtil.getDomesticViolenceTransValue (domViolenceFlag));
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			// The elder-abuse element follows the same rule: it is written only for "Y", with text
			// from TransUtil.getElderAbuseTransValue.
			if ("Y".equals (elderAbuseFlag))
			{
				Element ndexiaElderAbuseFlagElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":VictimElderAbuse");
				ndexiaElderAbuseFlagElem.setTextContent(TransUtil.getElderAbuseTransValue (elderAbuseFlag));
				
				ndexiaOffense.appendChild(ndexiaElderAbuseFlagElem);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>VictimElderAbuse</td><td>");
					sbHtmlContent.append (TransUtil.getElderAbuseTransValue (elderAbuseFlag));
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			// The completed indicator is derived from AttemptCode through TransUtil, and only when
			// AttemptCode is set.
			if (STRUTIL.IsStringSet (off.AttemptCode))
			{
				Element ndexiaOffenseCompleteIndicator = theDoc.createElement(ndexiaQName.getLocalPart() + ":OffenseCompletedIndicator");
				ndexiaOffenseCompleteIndicator.setTextContent(TransUtil.getOffenseAttemptCompleteTransValue (off.AttemptCode));
				
				ndexiaOffense.appendChild(ndexiaOffenseCompleteIndicator);
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>OffenseCompletedIndicator</td><td>");
					sbHtmlContent.append (TransUtil.getOffenseAttemptCompleteTransValue (off.AttemptCode));
					sbHtmlContent.append ("</td></tr>");
				}
			}
		}
		
		incidentReportNDexElem.appendChild(ndexiaOffense);
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");					
	}
		
	/**
	 * ******************************************************************************
	 * translateProperties
	 * 
	 * @param properties
	 *            List<Property> The list of properties.
	 * 
	 * This method handles all properties from an incident
	 * ******************************************************************************
	 */
	public static void translateProperties(List properties, IncidentReport incReport)
	{
		// A null or empty list writes no property entries.
		if (properties == null || properties.isEmpty())
			return;

		int i;
		Property prop;
		// Numbers come from the list position, including skipped items. If the first property is
		// filtered out and the second is written, the ids are PROPERTY2 or DRUG2, and no number 1
		// exists.
		for (i = 0; i < properties.size (); i++)
		{
			prop = (Property) properties.get (i);
			
			//report properties with a class, or with loss type 0 or 9
			if (STRUTIL.IsStringSet (prop.PropertyClass, true) ||
				("0".equals (prop.PropertyLossType) || "9".equals (prop.PropertyLossType)))
			{
				// The three writers run in this order, and addMSPProperty changes prop as it runs:
				// it sets ItemNumber to 0 for loss types "0" and "9" and fills an unset
				// SuspectedDrugType with "99". The digest and NDex writers therefore see the
				// values as supplied.
				addLexsDigestProperty(prop, i + 1);
				addNDexProperty (prop, i + 1, incReport);
				addMSPProperty (prop, i + 1);
			}
		}
	}
	
	/**
	 * Adds the MSP property and, for drugs, the MSP drug.
	 */
	private static void addMSPProperty(Property prop, int propNum)
	{
		boolean isDrugs = false;
		
		// Property class "10" is the case that this class handles as drugs throughout. It selects
		// the DRUG refs and adds the MSP Drug element.
		if ("10".equals (prop.PropertyClass))
			isDrugs = true;
		
		if (bWriteToHtmlFile)
		{
			if (isDrugs)
				sbHtmlContent.append ("<br><span><h3><b>MSP Property (DRUG)</b></h3></span>");
			else
				sbHtmlContent.append ("<br><span><h3><b>MSP Property (PROPERTY)</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
		}	
		
		Element mspPropertyElem = theDoc.createElement(mspQName.getLocalPart() + ":Property");                             

		Element mspPropertySeqNumberElem = theDoc.createElement(mspQName.getLocalPart() + ":PropertySequenceNumberText");                             
		
		// For loss types "0" and "9" the item number is set to 0 on the property object itself.
		// The sequence text is then built from 0, and the change stays on prop after this call.
		if (prop.PropertyLossType.equals ("0") || prop.PropertyLossType.equals ("9"))
			prop.ItemNumber = 0;
		
		// The item number is padded to three characters with '0' by STRUTIL.Pad; the HTML row
		// calls the same padding again.
		mspPropertySeqNumberElem.setTextContent(STRUTIL.Pad (prop.ItemNumber, 3, '0'));    
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>PropertySequenceNumberText</td><td>");
			sbHtmlContent.append (STRUTIL.Pad (prop.ItemNumber, 3, '0'));
			sbHtmlContent.append ("</td></tr>");
		}
		
		mspPropertyElem.appendChild(mspPropertySeqNumberElem);
		
		// The category code is left out for loss types "0" and "9", which are also the loss types
		// that let a property with no class through the filter in translateProperties.
		if (!prop.PropertyLossType.equals ("0") && !prop.PropertyLossType.equals ("9"))
		{
			Element mspPropertyCategoryCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":PropertyCategoryCode");                             
			mspPropertyCategoryCodeElem.setTextContent(prop.PropertyClass);
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>PropertyCategoryCode</td><td>");
				sbHtmlContent.append (prop.PropertyClass);
				sbHtmlContent.append ("</td></tr>");
			}
			mspPropertyElem.appendChild(mspPropertyCategoryCodeElem);
		}
		
		Element mspPropertyLossCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":PropertyLossCode");                             
		mspPropertyLossCodeElem.setTextContent(prop.PropertyLossType);
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>PropertyLossCode</td><td>");
			sbHtmlContent.append (prop.PropertyLossType);
			sbHtmlContent.append ("</td></tr>");
		}
		mspPropertyElem.appendChild(mspPropertyLossCodeElem);
		
		Element mspAugmentationElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");                             

		Element mspSameAsDigestReferenceElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");                             
		
		// Drugs refer to DRUG<n> and other property to PROPERTY<n>, matching the digest ids. A
		// propNum of 0 is written as 1.
		if (isDrugs)
			mspSameAsDigestReferenceElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "DRUG" + ((propNum == 0) ? 1 : propNum));
		else
			mspSameAsDigestReferenceElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "PROPERTY" + ((propNum == 0) ? 1 : propNum));

		mspAugmentationElem.appendChild(mspSameAsDigestReferenceElem);								
		
		mspPropertyElem.appendChild(mspAugmentationElem);								
		
		incidentReportMSPElem.appendChild(mspPropertyElem);				
		

		// An unset drug type is replaced by "99" on the property object before the Drug element is
		// considered. The change stays on prop after this call.
		if (isDrugs && !STRUTIL.IsStringSet (prop.SuspectedDrugType, true))
			prop.SuspectedDrugType = "99";
		
		// The MSP Drug element is written for drugs whose SuspectedDrugType is set, or whose item
		// number is 0 with loss type "0". It refers to the same DRUG<n> id as the Property above.
		if (isDrugs && (STRUTIL.IsStringSet (prop.SuspectedDrugType) || (prop.ItemNumber == 0 && prop.PropertyLossType.equals ("0"))))
		{
			Element mspDrugElem = theDoc.createElement(mspQName.getLocalPart() + ":Drug");                             
			
			Element mspSuspectedDrugCategoryCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":SuspectedDrugCategoryCode");                             
			mspSuspectedDrugCategoryCodeElem.setTextContent(prop.SuspectedDrugType);
			mspDrugElem.appendChild(mspSuspectedDrugCategoryCodeElem);

			Element mspDrugAugmentationElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");                             
			
			Element mspDrugSameAsDigestReferenceElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");                             
			mspDrugSameAsDigestReferenceElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "DRUG" + ((propNum == 0) ? 1 : propNum));
			
			mspDrugAugmentationElem.appendChild(mspDrugSameAsDigestReferenceElem);								
			
			mspDrugElem.appendChild(mspDrugAugmentationElem);
			
			incidentReportMSPElem.appendChild(mspDrugElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>SuspectedDrugCategoryCode</td><td>");
				// For item number 0 with loss type "0", the HTML row shows "99" instead of
				// SuspectedDrugType.
				if (prop.ItemNumber == 0 && prop.PropertyLossType.equals ("0"))
					sbHtmlContent.append ("99");
				else
					sbHtmlContent.append (prop.SuspectedDrugType);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");
	}
	
	/**
	 * Adds the digest drug or tangible item with its property.
	 */
	private static void addLexsDigestProperty(Property prop, int propNum)
	{
		// A drug gets a single nc:Drug with id DRUG<n>. Any other property gets a TangibleItem
		// with id TANGIBLEITEM<n> and a Property with id PROPERTY<n> whose RoleOfItemReference
		// points back to that item.
		if ("10".equals (prop.PropertyClass))
		{
			Element lexsDigestEntityDrugElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":EntityDrug"); 
			
			Element ncEntityDrugElem = theDoc.createElement(ncQName.getLocalPart() + ":Drug");
			ncEntityDrugElem.setAttribute(sQName.getLocalPart() + ":id", "DRUG" + propNum);
			
			lexsDigestEntityDrugElem.appendChild(ncEntityDrugElem);				
			
			lexsDigestElem.appendChild(lexsDigestEntityDrugElem);
		}
		else
		{
			Element lexsDigestEntityTangibleItemElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":EntityTangibleItem"); 
			
			Element ncTangibleItemElem = theDoc.createElement(ncQName.getLocalPart() + ":TangibleItem");
			ncTangibleItemElem.setAttribute(sQName.getLocalPart() + ":id", "TANGIBLEITEM" + propNum);
			lexsDigestEntityTangibleItemElem.appendChild(ncTangibleItemElem);
			
			Element ncPropertyElem = theDoc.createElement(ncQName.getLocalPart() + ":Property");
			ncPropertyElem.setAttribute(sQName.getLocalPart() + ":id", "PROPERTY" + propNum);
			
			Element ncRoleOfItemRefElem = theDoc.createElement(ncQName.getLocalPart() + ":RoleOfItemReference");
			ncRoleOfItemRefElem.setAttribute(sQName.getLocalPart() + ":ref", "TANGIBLEITEM" + propNum);
			ncPropertyElem.appendChild(ncRoleOfItemRefElem);
			
			lexsDigestEntityTangibleItemElem.appendChild(ncPropertyElem);
			
			lexsDigestElem.appendChild(lexsDigestEntityTangibleItemElem);
		}				
	}
	

	/**
	 * Adds the NDex drug or tangible item with its quantity, status and value.
	 */
	private static void addNDexProperty(Property prop, int propNum, IncidentReport incReport)
	{
		String sElemType = "";
		String sAugmentType = "";
		boolean isDrugs = false;
		
		if ("10".equals (prop.PropertyClass))
			isDrugs = true;
		
		// The class code decides both element names, Drug/DrugAugmentation or
		// TangibleItem/TangibleItemAugmentation, and which digest id the reference uses.
		if (isDrugs)
		{
			sElemType = ndexiaQName.getLocalPart() + ":Drug";                             
			sAugmentType = ndexiaQName.getLocalPart() + ":DrugAugmentation";                             
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>NDex Property (Drug)</b></h3></span>");
			}
		}
		else
		{
			sElemType = ndexiaQName.getLocalPart() + ":TangibleItem";                             
			sAugmentType = ndexiaQName.getLocalPart() + ":TangibleItemAugmentation";                             
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<br><span><h3><b>NDex Property (TangibleItem)</b></h3></span>");
			}
		}
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("<span><table border='1'>");
			
		Element ndexiaTangibleItemElem = theDoc.createElement(sElemType);                             
		Element ndexiaTangibleItemAugmentElem = theDoc.createElement(sAugmentType);                             
				
		ndexiaTangibleItemAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
		
		// NDex refers to DRUG<n> or TANGIBLEITEM<n>, while MSP refers to DRUG<n> or PROPERTY<n>.
		// For non-drug property the two sections therefore point at different digest elements.
		if (isDrugs)
			sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "DRUG" + propNum);
		else
			sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "TANGIBLEITEM" + propNum);
		
		ndexiaTangibleItemAugmentElem.appendChild(sameAsDigestRefElem);							
		
		Element ndexiaItemQuantityStatusValueElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ItemQuantityStatusValue");
		Element ndexiaItemQuantityElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ItemQuantity");                             											
		
		// VehicleCount fills ItemQuantity only for non-drug property.
		if (STRUTIL.IsStringSet (prop.VehicleCount) && !isDrugs)
		{
			ndexiaItemQuantityElem.setTextContent(prop.VehicleCount);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>ItemQuantity</td><td>");
				sbHtmlContent.append (prop.VehicleCount);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		// The ItemQuantity element is appended whether or not it was filled, so drugs and items
		// without a count carry an empty ItemQuantity.
		ndexiaItemQuantityStatusValueElem.appendChild(ndexiaItemQuantityElem);
		
		Element ndexiaItemStatusElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ItemStatus");
		Element ndexiaStatusDate = theDoc.createElement(ncQName.getLocalPart() + ":StatusDate");                             
		Element ndexiaItemDate = theDoc.createElement(ncQName.getLocalPart() + ":Date");                             

		// A StatusDate is filled only when DateRecovered is set and the loss type is "5" or "1".
		// The XML gets the converted date, while the HTML shows DateRecovered as stored.
		if (STRUTIL.IsStringSet (prop.DateRecovered) && (("5".equals (prop.PropertyLossType) || 
														  "1".equals (prop.PropertyLossType))))
		{
			ndexiaItemDate.setTextContent(TransUtil.convertDate (prop.DateRecovered));
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>StatusDate:Date</td><td>");
				sbHtmlContent.append (prop.DateRecovered);
				sbHtmlContent.append ("</td></tr>");
			}
			
			ndexiaStatusDate.appendChild(ndexiaItemDate);
		}
		
		// ItemStatus with its StatusDate is appended unconditionally, so the date element is empty
		// in every other case.
		ndexiaItemStatusElem.appendChild(ndexiaStatusDate);
		ndexiaItemQuantityStatusValueElem.appendChild(ndexiaItemStatusElem);

		//No value for drugs with loss type 6
		if (!prop.PropertyClass.equals ("10") || !prop.PropertyLossType.equals("6"))
		{
			// Every property except a drug with loss type "6" can get an ItemValue. For loss types
			// other than "5" the value is PropertyValue unchanged.
			String itemValStr = "";
			if (!"5".equals (prop.PropertyLossType))
				itemValStr = prop.PropertyValue;
			else
			{
				// With loss type "5", the offense's MICR code is compared to a test code: "28000"
				// when the validator's AgencyState is "MI" (ignoring case), otherwise "280".
				String sTestMICRCode = "28000";
				// OffenseID is parsed with a default of 0. When no offense matches,
				// getOffenseMICRCode returns "", which never equals the test code.
				String sMICRCode = getOffenseMICRCode (STRUTIL.StrToInt (prop.OffenseID, 0), incReport);

				//Outside Michigan the test code is 280
				if (!"MI".equalsIgnoreCase (micrValidator.AgencyState))
					sTestMICRCode = "280";
				
				// The recovered value is used when PropertyValue is set and not "0", or when the
				// offense code equals the test code; otherwise "0" is written. For example,
				// PropertyValue "0", offense code "28000" and agency state "MI" give
				// RecoveredValue.
				if ((STRUTIL.IsStringSet (prop.PropertyValue) && !"0".equals (prop.PropertyValue)) ||
						(sMICRCode.equals (sTestMICRCode)))
					itemValStr = prop.RecoveredValue;
				else
					itemValStr = "0";
			}
	
			// An unset value, such as a missing PropertyValue for a loss type other than "5",
			// leaves ItemValue out entirely. The text is formatted by TransUtil.convertToDecValue
			// both times.
			if (STRUTIL.IsStringSet (itemValStr))
			{
				Element ndexiaItemValueElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":ItemValue");                             

				Element ndexiaItemValueAmountElem = theDoc.createElement(ncQName.getLocalPart() + ":ItemValueAmount");                             
				ndexiaItemValueAmountElem.setTextContent(TransUtil.convertToDecValue (itemValStr, 1, 9, false, 0));
				ndexiaItemValueElem.appendChild(ndexiaItemValueAmountElem);
				
				ndexiaItemQuantityStatusValueElem.appendChild(ndexiaItemValueElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>ItemValueAmount</td><td>");
					sbHtmlContent.append (TransUtil.convertToDecValue (itemValStr, 1, 9, false, 0));
					sbHtmlContent.append ("</td></tr>");
				}
			}
		}
		
		// The quantity measure is written only for drugs where both EstimatedDrugQty and
		// SuspectedDrugType are set. The unit code inside it is added only when
		// DrugMeasurementType is set.
		if (STRUTIL.IsStringSet (prop.EstimatedDrugQty) && isDrugs && STRUTIL.IsStringSet (prop.SuspectedDrugType))
		{
			Element ndexiaSubstanceQuantityMeasureElem = theDoc.createElement(ncQName.getLocalPart() + ":SubstanceQuantityMeasure");
			
			Element ndexiaMeasurePointValueElem = theDoc.createElement(ncQName.getLocalPart() + ":MeasurePointValue");
			String sDrugMeasurePoint = TransUtil.convertToBigDecimalValue (prop.EstimatedDrugQty, 3, 7, false);
			ndexiaMeasurePointValueElem.setTextContent(sDrugMeasurePoint);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>MeasurePointValue</td><td>");
				sbHtmlContent.append (sDrugMeasurePoint);
				sbHtmlContent.append ("</td></tr>");
			}
			
			ndexiaSubstanceQuantityMeasureElem.appendChild(ndexiaMeasurePointValueElem);
			
			if (STRUTIL.IsStringSet (prop.DrugMeasurementType))
			{
				Element ndexiaSubstanceUnitCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":SubstanceUnitCode");                             
				ndexiaSubstanceUnitCodeElem.setTextContent(prop.DrugMeasurementType);
				
				ndexiaSubstanceQuantityMeasureElem.appendChild(ndexiaSubstanceUnitCodeElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>SubstanceUnitCode</td><td>");
					sbHtmlContent.append (prop.DrugMeasurementType);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			ndexiaItemQuantityStatusValueElem.appendChild(ndexiaSubstanceQuantityMeasureElem);
		}
		
		// The quantity/status/value container is appended last, so its children are ItemQuantity,
		// ItemStatus, then ItemValue and SubstanceQuantityMeasure when present.
		ndexiaTangibleItemAugmentElem.appendChild(ndexiaItemQuantityStatusValueElem);
		ndexiaTangibleItemElem.appendChild(ndexiaTangibleItemAugmentElem);
		
		incidentReportNDexElem.appendChild(ndexiaTangibleItemElem);
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");					
	}
	
	/**
	 * ******************************************************************************
	 * translateVictims
	 * 
	 * @param victims
	 *            List<Involvement> The list of victim involvements.
	 * 
	 * This method handles all victims from an incident
	 * ******************************************************************************
	 */
	public static void translateVictims(List victims, List<Offense> offenses, IncidentReport incReport, MCTRACE mc)
	{
		Incident inc = incReport.GetIncident ();
		// translateAddresses writes only the first location, so at most INCIDENTLOCATION1 exists.
		int iNumLocs = Math.min (1, incReport.GetLocations ().size ());
		// The enforcement-official count starts at 0 on each call, so officials are numbered
		// within one victim list. If victims 1 and 3 have LEOKA data, their ids are
		// ENFORCEMENTOFFICIAL1 and 2.
		int iNumLEOKACount = 0;
		
		int i;
		Involvement inv;
		for (i = 0; i < victims.size (); i++)
		{
			inv = (Involvement) victims.get (i);
			
			// The digest writer returns the updated LEOKA count and runs first. It may also
			// rewrite the victim's offender relationship fields, which addMSPVictim then reads
			// through checkDomesticViolenceFlag.
			iNumLEOKACount = addLexsDigestVictim(inv, i + 1, inc, iNumLocs, offenses, iNumLEOKACount);
			addNDexVictim(inv, i + 1, inc, iNumLEOKACount);
			addMSPVictim(inv, i + 1, inc, iNumLEOKACount, mc);
		}
	}
	
	/**
	 * Adds the MSP person and victim of a victim involvement.
	 */
	private static void addMSPVictim(Involvement inv, int num, Incident inc, int iNumLEOKACount, MCTRACE mc)
	{
		Person person = inv.GetPerson ();
		VictimDetail vicDetail = inv.GetVictimDetail ();
		boolean isPerson = true;
		
		String theDate = inc.ReportDate;
		TransUtil.formatAge (person, theDate, true);

		//Only victim types I, P and L are people
		if (vicDetail.Type == null)
			isPerson = false;
		else if (!"I".equals (vicDetail.Type) &&
				 !"P".equals (vicDetail.Type) &&
				 !"L".equals (vicDetail.Type))
			isPerson = false;
		
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br><span><h3><b>MSP Victim</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
		}
		
		// The MSP Person is appended for every victim. For non-person victim types it carries only
		// the VICTIMPERSON<num> reference.
		Element mspPersonElem = theDoc.createElement(mspQName.getLocalPart() + ":Person");    
		
		if (isPerson && STRUTIL.IsStringSet (person.Ethnicity))
		{    
			Element mspPersonEthnicityElem = theDoc.createElement(mspQName.getLocalPart() + ":PersonEthnicityCode");
			mspPersonEthnicityElem.setTextContent(person.Ethnicity);
			mspPersonElem.appendChild(mspPersonEthnicityElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>PersonEthnicityCode</td><td>");
				sbHtmlContent.append (person.Ethnicity);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		Element mspAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");   
		
		Element sameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
		// VICTIMPERSON<num> is the s:id on the digest Person in addLexsDigestVictim.
		sameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
		
		mspAugmentElem.appendChild(sameAsDigestRefElem);
		mspPersonElem.appendChild(mspAugmentElem);
		
		incidentReportMSPElem.appendChild(mspPersonElem);
		
		Element mspVictimElem = theDoc.createElement(mspQName.getLocalPart() + ":Victim");    
		
		// The circumstance code is written under an element whose prefix comes from jQName,
		// although it sits inside the MSP Victim. It is written only for person victims with
		// Circumstance set.
		if (vicDetail != null && STRUTIL.IsStringSet (vicDetail.Circumstance) && isPerson)
		{
			Element mspVicCircumstanceElem = theDoc.createElement(jQName.getLocalPart() + ":VictimAggravatedAssaultHomicideFactorCode");
			mspVicCircumstanceElem.setTextContent(vicDetail.Circumstance);
			mspVictimElem.appendChild(mspVicCircumstanceElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>VictimAggravatedAssaultHomicideFactorCode</td><td>");
				sbHtmlContent.append (vicDetail.Circumstance);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		// For person victims, both indicators are written even when their value is "N". This
		// differs from the NDex offense, which writes them only for "Y".
		if (isPerson)
		{
			Element mspOffDomViolenceElem = theDoc.createElement(mspQName.getLocalPart() + ":OffenseDomesticViolenceIndicator");
			// The relationship codes read here can be "99" and empty if addLexsDigestVictim
			// applied its default offender, in which case the flag comes out "N".
			mspOffDomViolenceElem.setTextContent(TransUtil.getDomesticViolenceTransValue (checkDomesticViolenceFlag (vicDetail)));
			mspVictimElem.appendChild(mspOffDomViolenceElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>OffenseDomesticViolenceIndicator</td><td>");
				sbHtmlContent.append (TransUtil.getDomesticViolenceTransValue (checkDomesticViolenceFlag (vicDetail)));
				sbHtmlContent.append ("</td></tr>");
			}
			
			Element mspElderAbuseFlagElem = theDoc.createElement(mspQName.getLocalPart() + ":VictimElderAbuse");
			// The elder-abuse check uses the report date of the involvement's own incident and the
			// person's age, as described at checkElderAbuseFlag.
			mspElderAbuseFlagElem.setTextContent(TransUtil.getElderAbuseTransValue (checkElderAbuseFlag (inv, mc)));
			mspVictimElem.appendChild(mspElderAbuseFlagElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>VictimElderAbuse</td><td>");
				sbHtmlContent.append (TransUtil.getElderAbuseTransValue (checkElderAbuseFlag (inv, mc)));
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		if (vicDetail != null && STRUTIL.IsStringSet (vicDetail.InjuryType) && isPerson)
		{
			Element mspVicInjuryElem = theDoc.createElement(mspQName.getLocalPart() + ":VictimInjuryCode");
			mspVicInjuryElem.setTextContent(vicDetail.InjuryType);
			mspVictimElem.appendChild(mspVicInjuryElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>VictimInjuryCode</td><td>");
				sbHtmlContent.append (vicDetail.InjuryType);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		Element mspAugmentVictimElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");   
		
		Element mspSameAsDigestVicElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
		// VICTIMPERSONROLE<num> is the s:id on the digest jQName Victim role.
		mspSameAsDigestVicElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "VICTIMPERSONROLE" + num);
		
		mspAugmentVictimElem.appendChild(mspSameAsDigestVicElem);
		mspVictimElem.appendChild(mspAugmentVictimElem);
		
		incidentReportMSPElem.appendChild(mspVictimElem);
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");
	}

	/**
	 * Adds the NDex victim and person of a victim involvement.
	 */
	private static void addNDexVictim(Involvement inv, int num, Incident inc, int iNumLEOKACount)
	{
		Person person = inv.GetPerson ();
		VictimDetail vicDetail = inv.GetVictimDetail ();
		boolean isPerson = true;
		
		String theDate = inc.ReportDate;
		TransUtil.formatAge (person, theDate, true);

		//Only victim types I, P and L are people
		if (vicDetail.Type == null)
			isPerson = false;
		else if (!"I".equals (vicDetail.Type) &&
				 !"P".equals (vicDetail.Type) &&
				 !"L".equals (vicDetail.Type))
			isPerson = false;
		
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br><span><h3><b>NDex Victim</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
		}	
	
		String vicNumStr = STRUTIL.Formatnn (num);
	
		Element ndexiaVictimElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Victim");                             

		// VictimCategoryCode is appended unconditionally. It has text only when VictimDetail
		// exists, translated from the victim type.
		Element ndexiaVictimCatCodeElem = theDoc.createElement(jQName.getLocalPart() + ":VictimCategoryCode");                             
		if (vicDetail != null)
		{
			ndexiaVictimCatCodeElem.setTextContent(TransUtil.getVicimTypeTransValue (vicDetail.Type));
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>VictimCategoryCode</td><td>");
				sbHtmlContent.append (TransUtil.getVicimTypeTransValue (vicDetail.Type));
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		ndexiaVictimElem.appendChild(ndexiaVictimCatCodeElem);
		
		// The justifiable-homicide factor is translated through TransUtil. It is written only when
		// set and only for person victims.
		if (vicDetail != null && STRUTIL.IsStringSet (vicDetail.JustifiableHomicideCircumstance) && isPerson)
		{    
			Element mspVicJustHomCirElem = theDoc.createElement(jQName.getLocalPart() + ":VictimJustifiableHomicideFactorCode");
			mspVicJustHomCirElem.setTextContent(TransUtil.getJustifiableHomicideCirTransValue (vicDetail.JustifiableHomicideCircumstance));
			ndexiaVictimElem.appendChild(mspVicJustHomCirElem);
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>VictimJustifiableHomicideFactorCode</td><td>");
				sbHtmlContent.append (TransUtil.getJustifiableHomicideCirTransValue (vicDetail.JustifiableHomicideCircumstance));
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		Element ndexiaVictimAugmentationElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":VictimAugmentation");                             

		ndexiaVictimAugmentationElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
		Element ndexiaSameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
		ndexiaSameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "VICTIMPERSONROLE" + num);
		ndexiaVictimAugmentationElem.appendChild(ndexiaSameAsDigestRefElem);
		
		Element ndexiaVicSeqNumElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":VictimSequenceNumberText");
		// The sequence text is Formatnn of the 1-based victim number and appears only in the NDex
		// victim augmentation.
		ndexiaVicSeqNumElem.setTextContent(vicNumStr);
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>VictimSequenceNumberText</td><td>");
			sbHtmlContent.append (vicNumStr);
			sbHtmlContent.append ("</td></tr>");	
		}
		
		ndexiaVictimAugmentationElem.appendChild(ndexiaVicSeqNumElem);
		
		ndexiaVictimElem.appendChild(ndexiaVictimAugmentationElem);
		
		incidentReportNDexElem.appendChild(ndexiaVictimElem);
		
		Element ndexiaPersonElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Person");                             

		Element ndexiaPersonAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":PersonAugmentation");                             
		
		ndexiaPersonAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 
		
		Element sameAsDigestRefPersonElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
		sameAsDigestRefPersonElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
		ndexiaPersonAugmentElem.appendChild(sameAsDigestRefPersonElem);
		
		// The NDex Person always refers to VICTIMPERSON<num>, and adds a race code only for person
		// victims whose race is set.
		if (isPerson && STRUTIL.IsStringSet (person.Race))
		{
			Element ndexiaPersonRaceCodeElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":PersonRaceCode");                             
			ndexiaPersonRaceCodeElem.setTextContent(person.Race);
			ndexiaPersonAugmentElem.appendChild(ndexiaPersonRaceCodeElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>PersonRaceCode</td><td>");
				sbHtmlContent.append (person.Race);
				sbHtmlContent.append ("</td></tr>");	
			}
		}
		
		ndexiaPersonElem.appendChild(ndexiaPersonAugmentElem);
		
		incidentReportNDexElem.appendChild(ndexiaPersonElem);
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");	
	}
	
	
	/**
	 * Adds the digest victim person and role, enforcement official data, connected offenses,
	 * subject/victim associations and residence associations. Returns the updated LEOKA count.
	 */
	private static int addLexsDigestVictim(Involvement inv, int num, Incident inc, int iNumLocs, 
											List<Offense> offenses, int iNumLEOKACount)
	{
		Person person = inv.GetPerson ();
		VictimDetail vicDetail = inv.GetVictimDetail ();
		
		String theDate = inc.ReportDate;
		// Victim age is computed from the report date with the third argument true, unlike
		// offenders, who use false and prefer the arrest date.
		String age = TransUtil.formatAge (person, theDate, true);
		
		//NN, NB and BB ages are reported as the real age in hours or days
		String realAge = age; 
		// For the age codes "NN", "NB" and "BB", formatAge is called again with an extra true
		// argument. That result becomes the written value, while age keeps the code that selects
		// the unit.
		if ("NN".equals (realAge) || "NB".equals (realAge) || "BB".equals (realAge)) 
			realAge = TransUtil.formatAge (person, theDate, true, true);

		String entityTypeStr = "EntityPerson";
		String roleTypeStr = "RoleOfPersonReference";
		
		//Only victim types I, P and L are people
		boolean isPerson = true;
		// Only victim types "I", "P" and "L" count as persons. Any other type, or a null type,
		// drops age, sex, the LEOKA data and the subject-victim and residence associations.
		if (vicDetail.Type == null)
			isPerson = false;
		else if (!"I".equals (vicDetail.Type) &&
				 !"P".equals (vicDetail.Type) &&
				 !"L".equals (vicDetail.Type))
			isPerson = false;
		
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<br><span><h3><b>LexsDigest Victim</b></h3></span>");
			sbHtmlContent.append ("<span><table border='1'>");
		}

		Element lexsDigestEntityPersonElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":" +  entityTypeStr);                             
		Element lexsDigestPersonElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":Person");                             
		lexsDigestPersonElem.setAttribute(sQName.getLocalPart() + ":id", "VICTIMPERSON" + num);                              

		
		if (isPerson)
		{
			if (STRUTIL.IsStringSet (age))
			{
				Element personAgeMeasureElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonAgeMeasure");                             
				Element measurePointValueElem = theDoc.createElement(ncQName.getLocalPart() + ":MeasurePointValue"); 
				
				measurePointValueElem.setTextContent(realAge);
				
				personAgeMeasureElem.appendChild(measurePointValueElem);
				
				Element timeUnitCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":TimeUnitCode");    
				
				// The unit follows the original code: "NN" gives "HUR", "NB" and "BB" give "DAY",
				// and any other age gives "ANN".
				if ("NN".equals (age))
					timeUnitCodeElem.setTextContent("HUR");
				else if ("NB".equals (age) || "BB".equals (age))
					timeUnitCodeElem.setTextContent("DAY");
				else 
					timeUnitCodeElem.setTextContent("ANN");
					
				personAgeMeasureElem.appendChild(timeUnitCodeElem);
					
				lexsDigestPersonElem.appendChild(personAgeMeasureElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>PersonAgeMeasure</td><td>");
					sbHtmlContent.append (realAge);
					sbHtmlContent.append ("</td></tr>");
				}
			}
			
			if (STRUTIL.IsStringSet (person.Sex))
			{    
				Element personSexCodeElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonSexCode");
				personSexCodeElem.setTextContent(micrValidator.ConvertSexCode(person.Sex));
				
				lexsDigestPersonElem.appendChild(personSexCodeElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>PersonSexCode</td><td>");
					sbHtmlContent.append (micrValidator.ConvertSexCode(person.Sex));
					sbHtmlContent.append ("</td></tr>");
				}
			}
		}
		
		lexsDigestEntityPersonElem.appendChild(lexsDigestPersonElem);
		
		// The victim role is written for every victim with id VICTIMPERSONROLE<num>, which both
		// the NDex and MSP victim entries refer to.
		Element lexsDigestPersonRoleElem = theDoc.createElement(jQName.getLocalPart() + ":Victim");                             
		
		lexsDigestPersonRoleElem.setAttribute(sQName.getLocalPart() + ":id", "VICTIMPERSONROLE" + num);  
		
		Element lexsDigestRoleOfPersonRefElem = theDoc.createElement(ncQName.getLocalPart() + ":" + roleTypeStr); 
		
		lexsDigestRoleOfPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
		
		lexsDigestPersonRoleElem.appendChild(lexsDigestRoleOfPersonRefElem);
		lexsDigestEntityPersonElem.appendChild(lexsDigestPersonRoleElem);
		
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>VictimPersonRole ");
			sbHtmlContent.append (num);
			sbHtmlContent.append ("</td><td>");
			sbHtmlContent.append ("VICTIMPERSON");
			sbHtmlContent.append (num);
			sbHtmlContent.append ("</td></tr>");
		}
		
		// An enforcement official is written only for person victims whose LEOKAActivityType is
		// set. The count is incremented first, so the first official is ENFORCEMENTOFFICIAL1.
		if (vicDetail != null && STRUTIL.IsStringSet (vicDetail.LEOKAActivityType) && isPerson)
		{
			iNumLEOKACount++;
			
			Element enforcementOfficialElem = theDoc.createElement(jQName.getLocalPart() + ":EnforcementOfficial");                             
			enforcementOfficialElem.setAttribute(sQName.getLocalPart() + ":id", "ENFORCEMENTOFFICIAL" + iNumLEOKACount);  
			
			Element roleOfPersonLEOKAElem = theDoc.createElement(ncQName.getLocalPart() + ":RoleOfPersonReference");
			roleOfPersonLEOKAElem.setAttribute(sQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
			
			enforcementOfficialElem.appendChild(roleOfPersonLEOKAElem);						
			lexsDigestEntityPersonElem.appendChild(enforcementOfficialElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>EnforcementOfficial</td><td>");
				sbHtmlContent.append ("ENFORCEMENTOFFICIAL");
				sbHtmlContent.append (iNumLEOKACount);
				sbHtmlContent.append ("</td></tr>");
			}
			
			Element ndexiaEnforcementOfficialElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":EnforcementOfficial");                             
		
			Element ndexiaEnforcementOfficialAssignCatElem = theDoc.createElement(jQName.getLocalPart() + ":EnforcementOfficialAssignmentCategoryCode");                             
			// The NDex entry carries the LEOKA assignment code, and the MSP entry below carries
			// the activity code. Both refer back to the same digest id.
			ndexiaEnforcementOfficialAssignCatElem.setTextContent(vicDetail.LEOKAAssignmentType);
			
			ndexiaEnforcementOfficialElem.appendChild(ndexiaEnforcementOfficialAssignCatElem);
			
			Element ndexiaEnforcementOfficialAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":EnforcementOfficialAugmentation");                             

			ndexiaEnforcementOfficialAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI()); 

			Element ndexiaLEOKASameAsDigestReferenceElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
			ndexiaLEOKASameAsDigestReferenceElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "ENFORCEMENTOFFICIAL" + iNumLEOKACount);
			
			ndexiaEnforcementOfficialAugmentElem.appendChild(ndexiaLEOKASameAsDigestReferenceElem);
			
			ndexiaEnforcementOfficialElem.appendChild(ndexiaEnforcementOfficialAugmentElem);
			
			incidentReportNDexElem.appendChild(ndexiaEnforcementOfficialElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>EnforcementOfficialAssignmentCategoryCode</td><td>");
				sbHtmlContent.append (vicDetail.LEOKAAssignmentType);
				sbHtmlContent.append ("</td></tr>");
			}
			
			Element mspEnforcementOfficialElem = theDoc.createElement(mspQName.getLocalPart() + ":EnforcementOfficial");                             
		
			Element mspEnforcementOfficialActivityElem = theDoc.createElement(jQName.getLocalPart() + ":EnforcementOfficialActivityCategoryCode");                             
			mspEnforcementOfficialActivityElem.setTextContent (vicDetail.LEOKAActivityType);
			
			mspEnforcementOfficialElem.appendChild (mspEnforcementOfficialActivityElem);
			
			Element mspAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");                             

			Element mspSameAsDigestReferenceElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
			mspSameAsDigestReferenceElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "ENFORCEMENTOFFICIAL" + iNumLEOKACount);
		
			mspAugmentElem.appendChild(mspSameAsDigestReferenceElem);
			
			mspEnforcementOfficialElem.appendChild(mspAugmentElem);
			
			incidentReportMSPElem.appendChild(mspEnforcementOfficialElem);
			
			if (bWriteToHtmlFile)
			{
				sbHtmlContent.append ("<tr><td>EnforcementOfficialActivityCategoryCode</td><td>");
				sbHtmlContent.append (vicDetail.LEOKAActivityType);
				sbHtmlContent.append ("</td></tr>");
			}
		}
		
		// The EntityPerson is attached only after the optional EnforcementOfficial role has been
		// added to it. Associations go to the separate associations parent.
		lexsDigestElem.appendChild(lexsDigestEntityPersonElem);
		
		if (vicDetail != null)
		{
			int connectedOffenseID1 = vicDetail.ConnectedOffenseID1;
			// When the first connected offense ID is 0 or less and the involvement has an offense,
			// that offense's MICR code, parsed as an integer, is used instead. The connected IDs
			// are compared against MICR codes in getVictimConnectedOffenseNum.
			if (inv.GetOffense () != null && connectedOffenseID1 <= 0)
				connectedOffenseID1 = STRUTIL.StrToInt (inv.GetOffense ().MICRCode, 0);
			
			//The first connected offense is ignored when it is unset but later ones are set
			if (vicDetail.ConnectedOffenseID1 == 0 && (
				vicDetail.ConnectedOffenseID2 > 0 || 
				vicDetail.ConnectedOffenseID3 > 0 ||
				vicDetail.ConnectedOffenseID4 > 0))
				connectedOffenseID1 = 0;
			
			// A victim with ConnectedOffenseID1 = 0 and ConnectedOffenseID2 = 23003 therefore gets
			// only the association for 23003, even when its involvement offense has a code. With
			// all four IDs at 0, the involvement's offense code is used.
			if (connectedOffenseID1 > 0)
				addLexsDigestVictimConnectedOffense (getVictimConnectedOffenseNum (offenses, connectedOffenseID1), num);
			
			// Each positive connected ID adds one OffenseVictimPersonAssociation. Non-person
			// victims get these too, since this block does not test isPerson.
			if (vicDetail.ConnectedOffenseID2 > 0)
				addLexsDigestVictimConnectedOffense (getVictimConnectedOffenseNum (offenses, vicDetail.ConnectedOffenseID2), num);
			
			if (vicDetail.ConnectedOffenseID3 > 0)
				addLexsDigestVictimConnectedOffense (getVictimConnectedOffenseNum (offenses, vicDetail.ConnectedOffenseID3), num);
			
			if (vicDetail.ConnectedOffenseID4 > 0)
				addLexsDigestVictimConnectedOffense (getVictimConnectedOffenseNum (offenses, vicDetail.ConnectedOffenseID4), num);
		}
		
		if (isPerson)
		{
			String offSeqNum1 = "";
			String offSeqNum2 = "";
			
			if (vicDetail != null)
			{
				// Sequence numbers are looked up by offender person ID in the map filled by
				// addNDexOffender. An ID with no offender gives "".
				offSeqNum1 = getOffenderSequenceNumber (vicDetail.OffenderRelatedID1);
				offSeqNum2 = getOffenderSequenceNumber (vicDetail.OffenderRelatedID2);
			}
			
			//Without a first offender and relationship, default to offender 01 with relationship 99
			if (!STRUTIL.IsStringSet (offSeqNum1) || 
				"".equals (offSeqNum1) ||
				"0".equals (offSeqNum1) ||
				!STRUTIL.IsStringSet (vicDetail.OffenderRelationship1))
			{
				// These defaults are written back into VictimDetail. The first link then points to
				// OFFENDER1 with relationship "99", and the second link is dropped, because "00"
				// is skipped below.
				offSeqNum1 = "01";
				vicDetail.OffenderRelationship1 = "99";
				offSeqNum2 = "00";
				vicDetail.OffenderRelationship2 = "";
			}
			
			// The second offender link is written before the first, so it gets the lower
			// association number. With the counter at 0 and both links present, offender 2's link
			// is SUBJECTVICTIMASSOCIATION1 and offender 1's is 2.
			if (vicDetail != null && STRUTIL.IsStringSet (offSeqNum2) && !"00".equals (offSeqNum2) && 
				vicDetail.OffenderRelatedID2 != vicDetail.NameID)
			{
				// iSubVicAssocCount is a shared counter that is never reset here. Numbers keep
				// rising across all victims, and the digest id and MSP ref both use the value
				// after the increment.
				iSubVicAssocCount++;
				Element lexsDigestSubjVicAssocElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":SubjectVictimAssociation");                             
				
				lexsDigestSubjVicAssocElem.setAttribute(sQName.getLocalPart() + ":id", "SUBJECTVICTIMASSOCIATION" + iSubVicAssocCount);                              
				Element lexsDigestSubjectPersonRefElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":SubjectPersonReference");  
				
				// Integer.parseInt drops the leading zero, so a sequence text such as "03" gives
				// OFFENDER3, the id written by addLexsDigestOffender for the third offender.
				lexsDigestSubjectPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENDER" + Integer.parseInt (offSeqNum2));
				
				lexsDigestSubjVicAssocElem.appendChild(lexsDigestSubjectPersonRefElem);				
				
				Element lexsDigestVictimPersonRefElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":VictimPersonReference");  
				lexsDigestVictimPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
				
				lexsDigestSubjVicAssocElem.appendChild(lexsDigestVictimPersonRefElem);
				
				lexsDigestAssociationsElem.appendChild(lexsDigestSubjVicAssocElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>SUBJECTVICTIMASSOCIATION");
					sbHtmlContent.append (iSubVicAssocCount);
					sbHtmlContent.append ("</td><td>OFFENDER");
					sbHtmlContent.append (Integer.parseInt (offSeqNum2));
					sbHtmlContent.append (":VICTIMPERSON");
					sbHtmlContent.append (num);
					sbHtmlContent.append ("</td></tr>");
				}
				
				Element mspSubjVicAssocElem = theDoc.createElement(mspQName.getLocalPart() + ":SubjectVictimAssociation");                             
				
				Element mspVicToSubjRelCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":VictimToSubjectRelationshipCode");                             
				mspVicToSubjRelCodeElem.setTextContent (vicDetail.OffenderRelationship2);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>VictimToSubjectRelationshipCode</td><td>");
					sbHtmlContent.append (vicDetail.OffenderRelationship2);
					sbHtmlContent.append ("</td></tr>");
				}
				
				mspSubjVicAssocElem.appendChild(mspVicToSubjRelCodeElem);
				
				Element mspAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");                             

				Element mspSameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
				mspSameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "SUBJECTVICTIMASSOCIATION" + iSubVicAssocCount);
			
				mspAugmentElem.appendChild(mspSameAsDigestRefElem);
				
				mspSubjVicAssocElem.appendChild(mspAugmentElem);
				
				incidentReportMSPElem.appendChild(mspSubjVicAssocElem);									
			}
			
			// The first link is skipped when its sequence is "00", or when the related offender ID
			// equals the victim's own NameID.
			if (vicDetail != null && STRUTIL.IsStringSet (offSeqNum1) && !"00".equals (offSeqNum1) &&
				vicDetail.OffenderRelatedID1 != vicDetail.NameID)
			{
				iSubVicAssocCount++;
				Element lexsDigestSubjVicAssocElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":SubjectVictimAssociation");                             
				
				lexsDigestSubjVicAssocElem.setAttribute(sQName.getLocalPart() + ":id", "SUBJECTVICTIMASSOCIATION" + iSubVicAssocCount);                              
				Element lexsDigestSubjectPersonRefElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":SubjectPersonReference");  
				
				lexsDigestSubjectPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENDER" + Integer.parseInt (offSeqNum1));
				
				lexsDigestSubjVicAssocElem.appendChild(lexsDigestSubjectPersonRefElem);				
				
				Element lexsDigestVictimPersonRefElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":VictimPersonReference");  
				lexsDigestVictimPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
				
				lexsDigestSubjVicAssocElem.appendChild(lexsDigestVictimPersonRefElem);
				
				lexsDigestAssociationsElem.appendChild(lexsDigestSubjVicAssocElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>SUBJECTVICTIMASSOCIATION");
					sbHtmlContent.append (iSubVicAssocCount);
					sbHtmlContent.append ("</td><td>OFFENDER");
					sbHtmlContent.append (Integer.parseInt (offSeqNum1));
					sbHtmlContent.append (":VICTIMPERSON");
					sbHtmlContent.append (num);
					sbHtmlContent.append ("</td></tr>");
				}
				
				Element mspSubjVicAssocElem2 = theDoc.createElement(mspQName.getLocalPart() + ":SubjectVictimAssociation");                             
				
				Element mspVicToSubjectRelCodeElem2 = theDoc.createElement(mspQName.getLocalPart() + ":VictimToSubjectRelationshipCode");                             
				// The first association carries OffenderRelationship1, which can be the "99"
				// default set above.
				mspVicToSubjectRelCodeElem2.setTextContent (vicDetail.OffenderRelationship1);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>VictimToSubjectRelationshipCode</td><td>");
					sbHtmlContent.append (vicDetail.OffenderRelationship1);
					sbHtmlContent.append ("</td></tr>");
				}
				
				mspSubjVicAssocElem2.appendChild(mspVicToSubjectRelCodeElem2);
				
				Element mspAugmentElem2 = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");                             

				Element mspSameAsDigestRefElem2 = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference"); 
				mspSameAsDigestRefElem2.setAttribute(lexsLibQName.getLocalPart() + ":ref", "SUBJECTVICTIMASSOCIATION" + iSubVicAssocCount);
			
				mspAugmentElem2.appendChild(mspSameAsDigestRefElem2);
				
				mspSubjVicAssocElem2.appendChild(mspAugmentElem2);
				
				incidentReportMSPElem.appendChild(mspSubjVicAssocElem2);									
			}
			
			
			// There is one residence association per written location, referring to
			// INCIDENTLOCATION1 through INCIDENTLOCATION<iNumLocs>. These are written only for
			// person victims.
			for (int z = 0; z <= iNumLocs - 1; z++)
			{
				// The residence counter is shared with the offender residence loop, so ids keep
				// counting across both. If two offenders used 1 and 2, the first victim's
				// association is RESIDENCEASSOCIATION3.
				iResCount++;
				Element lexsDigestResAssocElem = theDoc.createElement(ncQName.getLocalPart() + ":ResidenceAssociation");             
				
				lexsDigestResAssocElem.setAttribute(sQName.getLocalPart() + ":id", "RESIDENCEASSOCIATION" + iResCount);                              
				
				Element lexsDigestPersonResRefElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonReference");  
				lexsDigestPersonResRefElem.setAttribute(sQName.getLocalPart() + ":ref", "VICTIMPERSON" + num);
				
				lexsDigestResAssocElem.appendChild(lexsDigestPersonResRefElem);				
				
				Element lexsDigestLocRefElem = theDoc.createElement(ncQName.getLocalPart() + ":LocationReference");  
				lexsDigestLocRefElem.setAttribute(sQName.getLocalPart() + ":ref", "INCIDENTLOCATION" + (z + 1));
				lexsDigestResAssocElem.appendChild(lexsDigestLocRefElem);
				
				lexsDigestAssociationsElem.appendChild(lexsDigestResAssocElem);
				
				if (bWriteToHtmlFile)
				{
					sbHtmlContent.append ("<tr><td>RESIDENCEASSOCIATION");
					sbHtmlContent.append (iResCount);
					sbHtmlContent.append ("</td><td>VICTIMPERSON");
					sbHtmlContent.append (num);
					sbHtmlContent.append (":INCIDENTLOCATION");
					sbHtmlContent.append (z + 1);
					sbHtmlContent.append ("</td></tr>");
				}
				
				Element mspResAssocElem = theDoc.createElement(mspQName.getLocalPart() + ":ResidenceAssociation");                             

				// The MSP residence category comes from the victim's own ResidentStatus, converted
				// by the same TransUtil call the offender side uses.
				if (vicDetail != null && STRUTIL.IsStringSet (vicDetail.ResidentStatus))
				{    
					Element mspResStatusCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":ResidenceCategoryCode");
					String sResStatus = TransUtil.convertResidentStatusToMICR (vicDetail.ResidentStatus, null);
					if (bWriteToHtmlFile)
					{
						sbHtmlContent.append ("<tr><td>ResidenceCategoryCode</td><td>");
						sbHtmlContent.append (sResStatus);
						sbHtmlContent.append ("</td></tr>");
					}
					mspResStatusCodeElem.setTextContent(sResStatus);
					mspResAssocElem.appendChild(mspResStatusCodeElem);
				}
				
				Element mspResAssocAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");   
				
				Element mspResAssocSameAsDigestRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
				mspResAssocSameAsDigestRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "RESIDENCEASSOCIATION" + iResCount);
				
				mspResAssocElem.appendChild(mspResAssocSameAsDigestRefElem);
				
				incidentReportMSPElem.appendChild(mspResAssocElem);
			
			}
		}
		
		if (bWriteToHtmlFile)
			sbHtmlContent.append ("</table></span>");	
		
		// The possibly incremented LEOKA count is returned so that translateVictims can pass it on
		// to the next victim.
		return iNumLEOKACount;
	}
	
	/**
	 * Writes one OffenseVictimPersonAssociation linking OFFENSE<n> to VICTIMPERSON<v>, where n is
	 * the position number from getVictimConnectedOffenseNum.
	 */
	private static void addLexsDigestVictimConnectedOffense(int iConnectedOffenseNum, int iVicNum)
	{
		Element lexsDigestOffenseVicPersonAssocElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":OffenseVictimPersonAssociation");                             

		Element lexsDigestActivityRefElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityReference");
		lexsDigestActivityRefElem.setAttribute(sQName.getLocalPart() + ":ref", "OFFENSE" + iConnectedOffenseNum);  
		lexsDigestOffenseVicPersonAssocElem.appendChild(lexsDigestActivityRefElem);
		
		Element lexsDigestVicPersonRefElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonReference");
		lexsDigestVicPersonRefElem.setAttribute(sQName.getLocalPart() + ":ref", "VICTIMPERSON" + iVicNum);
		lexsDigestOffenseVicPersonAssocElem.appendChild(lexsDigestVicPersonRefElem);
		
		lexsDigestAssociationsElem.appendChild(lexsDigestOffenseVicPersonAssocElem);
	
		if (bWriteToHtmlFile)
		{
			sbHtmlContent.append ("<tr><td>OffenseVictimPersonAssociation</td><td>");
			sbHtmlContent.append ("OFFENSE" + iConnectedOffenseNum);
			sbHtmlContent.append (":");
			sbHtmlContent.append ("VICTIMPERSON" + iVicNum);
			sbHtmlContent.append ("</td></tr>");
		}
		
	}
	
	/**
	 * Returns "N" unless a victim involvement with the given MICR code yields "Y". Each match
	 * overwrites the result, so the last matching involvement decides.
	 */
	public static String checkDomesticViolenceFlags(List<Involvement> vicInv, String micrCode)
	{
		String dvStr = "N";
		
		if (vicInv != null && !vicInv.isEmpty())
		{
			VictimDetail vic;
			for (Involvement inv : vicInv)
			{
				if (micrCode.equals(inv.GetOffense ().MICRCode))
				{
					vic = inv.GetVictimDetail ();
					dvStr = checkDomesticViolenceFlag (vic);
				}
			}
		}
		return dvStr;
	}

	/**
	 * The result is "Y" only when at least one of the two relationship codes is in the listed set
	 * and DomesticViolenceFlag is "Y". A null VictimDetail gives "N".
	 */
	public static String checkDomesticViolenceFlag(VictimDetail vic)
	{
		String dvStr = "N";
		String sRelate1;
		String sRelate2;
		
		if (vic != null)
		{
			sRelate1 = vic.OffenderRelationship1;
			sRelate2 = vic.OffenderRelationship2;
			
			//Domestic relationship codes
			if ("01".equals (sRelate1) || "01".equals (sRelate2) ||
				"02".equals (sRelate1) || "02".equals (sRelate2) ||
				"03".equals (sRelate1) || "03".equals (sRelate2) ||
				"04".equals (sRelate1) || "04".equals (sRelate2) ||
				"05".equals (sRelate1) || "05".equals (sRelate2) ||
				"06".equals (sRelate1) || "06".equals (sRelate2) ||
				"07".equals (sRelate1) || "07".equals (sRelate2) ||
				"08".equals (sRelate1) || "08".equals (sRelate2) ||
				"09".equals (sRelate1) || "09".equals (sRelate2) ||
				"10".equals (sRelate1) || "10".equals (sRelate2) ||
				"11".equals (sRelate1) || "11".equals (sRelate2) ||
				"12".equals (sRelate1) || "12".equals (sRelate2) ||
				"13".equals (sRelate1) || "13".equals (sRelate2) ||
				"24".equals (sRelate1) || "24".equals (sRelate2) ||
				"25".equals (sRelate1) || "25".equals (sRelate2) ||
				"26".equals (sRelate1) || "26".equals (sRelate2) ||
				"27".equals (sRelate1) || "27".equals (sRelate2) ||
				"32".equals (sRelate1) || "32".equals (sRelate2) ||
				"33".equals (sRelate1) || "33".equals (sRelate2) ||
				"34".equals (sRelate1) || "34".equals (sRelate2))
			{
				// A listed relationship alone is not enough; with DomesticViolenceFlag other than
				// "Y" the result stays "N".
				if ("Y".equals (vic.DomesticViolenceFlag))
					dvStr = "Y";
			}
		}
		
		return dvStr;
	}
	
	/**
	 * This works like checkDomesticViolenceFlags: each matching involvement overwrites the result,
	 * and every step is traced through mc.
	 */
	public static String checkElderAbuseFlags(List<Involvement> vicInv, String micrCode, MCTRACE mc)
	{
		String eaStr = "N";
	
		mc.Trace("checkElderAbuseFlags. micrCode:" + micrCode);
		
		if (vicInv != null && !vicInv.isEmpty())
		{
			for (Involvement inv : vicInv)
			{
				if (micrCode.equals(inv.GetOffense ().MICRCode))
				{
					VictimDetail vic = inv.GetVictimDetail ();
					eaStr = checkElderAbuseFlag (inv, mc);
					mc.Trace("checkElderAbuseFlags. eaStr:" + eaStr);
				}
			}
		}
		return eaStr;
	}
	
	/**
	 * Any missing input gives "N": a null involvement or person, or an unset report date. The
	 * report date comes from the involvement's own incident.
	 */
	public static String checkElderAbuseFlag(Involvement inv, MCTRACE mc)
	{
		String eaStr = "N";
		
		if (inv != null)
		{
			VictimDetail vic = inv.GetVictimDetail ();
			Person person = inv.GetPerson ();
	
			mc.Trace("checkElderAbuseFlag. person:" + person);
			
			if (person != null)
			{
				String reportDate = null;
				if (inv.GetIncident () != null)
				{
					reportDate = inv.GetIncident ().ReportDate;
				}
				
				mc.Trace("checkElderAbuseFlag. reportDate:" + reportDate);
				
				if (STRUTIL.IsStringSet (reportDate))
				{
					int age = person.GetAge (reportDate, mc);
					mc.Trace("checkElderAbuseFlag. age:" + age);
					mc.Trace("checkElderAbuseFlag. ElderAbuseFlag:" + vic.ElderAbuseFlag);
					// The person must be at least 60 on the report date and have ElderAbuseFlag
					// "Y". Age 59 with "Y" gives "N", and age 60 with "Y" gives "Y".
					if (age >= 60)
					{
						if ("Y".equals (vic.ElderAbuseFlag))
							eaStr = "Y";
					}
				}
			}
		}
		
		return eaStr;
	}
	
	//***************************************************************************
	// This method checks whether any offense has one of the MICR codes that  
	// need the unknown VOR.                                                                 
	//***************************************************************************
	public static boolean checkNeedsUnknownVOR(List<Offense> offenses)
	{
		// Returns true when any offense has one of the five listed MICR codes. An empty list
		// returns false.
		boolean bNeedsIt = false;
		
		for (Offense off : offenses)
		{
			if ("09004".equals (off.MICRCode) ||
				"09005".equals (off.MICRCode) ||
				"11001".equals (off.MICRCode) ||
				"11002".equals (off.MICRCode) ||
				"36002".equals (off.MICRCode))
				bNeedsIt = true;
		}
		
		return bNeedsIt;
	}
	
	public static String getOffenseMICRCode(int offenseID, IncidentReport report)
	{
		Offense offense;
		
		// The offense is fetched by ID from the report; a missing offense gives "" instead of a
		// code.
		offense = report.GetOffense (offenseID);
  
		if (offense == null) return "";
		else return offense.MICRCode;
	}
	
	public static String getOffenderSequenceNumber(int personID)
	{
		// The key is the person ID as a string, the same form addNDexOffender stores. IDs never
		// stored give "", which addLexsDigestVictim treats as no linked offender.
		String offSeqNum = (String) PersonIDToSeqNum.get (personID + "");
		
		if (offSeqNum == null) offSeqNum = ""; 
		
		return offSeqNum;
	}
				
	/*****************************************************************
	Steps through the offense list counting offenses until the one 
	whose MICR code matches the victim connected offense code; the 
	count is the offense number.   
	*****************************************************************/
	public static int getVictimConnectedOffenseNum(List<Offense> offenses, int micrCode)
	{
		// Returns the 1-based position of the first offense whose parsed MICR code matches. With
		// codes 13001 and 23003, a lookup of 23003 returns 2. With no match, the loop runs to the
		// end and returns the list size; an empty list returns 0.
		int iRetVal = 0;
		
		for (Offense off : offenses)
		{
			iRetVal++;

			// MICR codes are parsed with a default of 0. An offense whose code does not parse
			// compares as 0, which matches a lookup of 0.
			if (micrCode == STRUTIL.StrToInt (off.MICRCode, 0))
				break;
		}
		
		return iRetVal;
	}
}
