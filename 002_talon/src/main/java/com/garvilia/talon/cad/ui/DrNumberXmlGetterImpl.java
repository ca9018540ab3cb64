package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.trace.TRACEI;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;
import com.garvilia.xml.XQBASE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class iterates over any DR number elements within the user's cached event
 * and finds the first DR number for the agency specified in the application settings.
 * If it doesn't find a DR number for the agency, then it returns null.
 */
public class DrNumberXmlGetterImpl implements XQBASE.XMLVALUEI {
	/** Property name for the list of DR numbers. */
	public static final String PROP_DR_NUMBERS = "DispatchReferenceNumbers";
	/** Property name for an individual DR number. */
	public static final String PROP_DR_NUMBER = "DispatchReferenceNumber";
	/** The DR number property reference to the user's agency. */
	public static final String PROP_DR_NUMBER_AGENCY = "Agency";
	/** The DR number property reference to the DR number. */
	public static final String PROP_DR_NUMBER_NUMBER = "Number";

	/** The application parameter key for the user's agency. */
	private static final String APP_AGENCY = "CADLogon_Agency";

	/**
	 * Finds the first DR number for the specified agency from the map.
	 * @param map A map storing the agency strings associated to a list of DR numbers.
	 * @param agency The agency to find the DR numbers for.
	 * @param log The logger.
	 * @return The first DR number for the agency, or null if no relative DR numbers.
	 */
	private String findFirstDrForAgency(Map map, String agency, TRACEI log) {
		String first = null;
		// Without the agency setting, the result is null no matter what the event holds.
		if (agency != null) {
			List drNumbers = (List) map.get(agency);
			if (drNumbers != null) {
				// Lists in the map are created only when a number is added, so they are never
				// empty and get(0) cannot fail. The first entry is the first one in the order
				// FindAllSubElements returned.
				first = (String) drNumbers.get(0);
				log.Info("Got first DR Number={} for agency={}.", first, agency);
			} else {
				log.Info("No DR Numbers for agency={}.", agency);
			}
		} else {
			log.Info("Missing agency parameter={}.", APP_AGENCY);
		}
		return first;
	}

	/**
	 * Pulls the first DR number for the user's agency out of the target XMLPROPERTY
	 * element. The DR numbers are grouped by agency into lists of DR numbers.
	 * @see com.garvilia.xml.XQBASE.XMLVALUEI#getValue(XMLELEMENT, XMLELEMENT)
	 */
	public Object getValue(XMLELEMENT targetElement, XMLELEMENT definitionNode) {
		TalonClientController cc = TalonClientController.GetInstance();
		TRACEI log = cc.GetMC();
		// Maps each agency to its numbers in the order found. It stays empty when the target is
		// not a property, and the result is then null.
		Map map = new HashMap();
		// First, get the list of event's DR numbers. There can be many DR numbers for each agency.
		if (targetElement instanceof XMLPROPERTY) {
			// Cast the target to a property.
			XMLPROPERTY targetProp = (XMLPROPERTY) targetElement;
			// Get all the DR numbers.
			List drNumbers = XMLTOOLS.FindAllSubElements(targetProp, PROP_DR_NUMBER);
			log.Info("Found {} instances of {}.", new Integer(drNumbers.size()), PROP_DR_NUMBER);
			// Iterate over each DR Number and store them, grouped by agency.
			for (Iterator iterator = drNumbers.iterator(); iterator.hasNext();) {
				XMLPROPERTY xmlproperty = (XMLPROPERTY) iterator.next();
				// A DR number without an Agency is grouped under a null key. It can never be
				// returned, because a null agency is rejected before the lookup.
				String agency = xmlproperty.GetPropertyValue(PROP_DR_NUMBER_AGENCY);
				String number = xmlproperty.GetPropertyValue(PROP_DR_NUMBER_NUMBER);
				log.Debug("Found DR number={} for agency={}.", number, agency);
				// Will be added to a list storing all DR's for a specific agency.
				List list = (List) map.get(agency);
				if (list == null) {
					list = new ArrayList();
					map.put(agency, list);
				}
				list.add(number);
			}
		} else {
			log.Info("Target couldn't be cast to " + XMLPROPERTY.class.getName() + ".");
		}

		// Get the user's agency.
		String agency = cc.GetUserInfo().GetTalonSettings().GetParameter(APP_AGENCY, null);
		// Find the first DR.
		String drNumber = findFirstDrForAgency(map, agency, log);

		return drNumber;
	}
}
