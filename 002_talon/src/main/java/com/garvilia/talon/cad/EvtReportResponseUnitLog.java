/*
 * Report reply that lists units in an XML UnitList, one UnitElement per unit. Each element carries
 * the unit id, an ID and an MBID as attributes, and priority, group, name, time and CAD status as
 * child values. GetUnitListProp creates the UnitList root on first use and rejects any other root,
 * and every other list method goes through it. GetUnitXML builds the same element shape without
 * attaching it to the list.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class EvtReportResponseUnitLog extends EvtUpdateableReport
{
	public EvtReportResponseUnitLog(MCTRACE mc)
	{
		super(mc);
	}

	/**
	 * Shorter form that stores an empty string as the ID attribute.
	 */
	public XMLPROPERTY AddUnit(String priority, String group, String unitID, String name, String time, String status, String mbUserID)
	{
		return AddUnit(priority, group, unitID, name, time, status, mbUserID, "");
	}

	public XMLPROPERTY AddUnit(String priority, String group, String unitID, String name, String time, String status, String mbUserID, String id)
	{
		// Each call appends a new element, even when that unit id is already listed.
		XMLPROPERTY unitListProp = GetUnitListProp();
		XMLPROPERTY unitElement = unitListProp.AddProperty(X_UnitElement);
		unitElement.SetAttrStr(X_ATTR_Unit, unitID);
		unitElement.SetAttrStr(X_ATTR_ID, id);
		unitElement.SetAttrStr(X_ATTR_MBID, mbUserID);

		unitElement.SetPropertyValue(X_Priority, priority);
		unitElement.SetPropertyValue(X_Group, group);
		unitElement.SetPropertyValue(X_Name, name);
		unitElement.SetPropertyValue(X_Time, time);
		unitElement.SetPropertyValue(X_CADStatus, status);

		return unitElement;
	}

	/**
	 * Counts elements, so two entries with the same unit id count as 2 here but give one id from
	 * GetUnitIDs.
	 */
	public int GetUnitCount()
	{
		XMLPROPERTY unitListProp = GetUnitListProp();
		return unitListProp.GetSubElementCount(X_UnitElement);
	}

	public Set GetUnitIDs()
	{
		// The HashSet drops duplicate ids and keeps no order.
		Set unitIDs = new HashSet();

		XMLPROPERTY unitListProp = GetUnitListProp();
		Enumeration enu = unitListProp.GetSubElements(X_UnitElement);
		while (enu.hasMoreElements())
		{
			XMLPROPERTY unitElement = (XMLPROPERTY) enu.nextElement();
			String unitID = unitElement.GetAttrStr(X_ATTR_Unit);
			unitIDs.add(unitID);
		}

		return unitIDs;
	}

	public XMLPROPERTY GetUnitListProp()
	{
		XMLPROPERTY unitListProp = ReportXML;
		if (unitListProp == null)
		{
			ReportXML = new XMLPROPERTY(X_UnitList, MC);
			unitListProp = ReportXML;
		}
		else if (!X_UnitList.equals(unitListProp.GetLocalName()))
		{
			BASUTIL.Throw("Invalid value for ReportXML tag.  Must be a " + X_UnitList + " element:\n" + XMLTOOLS.ShowTree(unitListProp));
		}
		return unitListProp;
	}

	/**
	 * Must stay in step with AddUnit, which writes the same attributes and values onto an attached
	 * element.
	 */
	public XMLPROPERTY GetUnitXML(String priority, String group, String unitID, String name, String time, String status, String mbUserID, String id)
	{
		XMLPROPERTY unitElement = new XMLPROPERTY(X_UnitElement, MC); //DONT INCLUDE IN UNITLIST PROP
		unitElement.SetAttrStr(X_ATTR_Unit, unitID);
		unitElement.SetAttrStr(X_ATTR_ID, id);
		unitElement.SetAttrStr(X_ATTR_MBID, mbUserID);

		unitElement.SetPropertyValue(X_Priority, priority);
		unitElement.SetPropertyValue(X_Group, group);
		unitElement.SetPropertyValue(X_Name, name);
		unitElement.SetPropertyValue(X_Time, time);
		unitElement.SetPropertyValue(X_CADStatus, status);

		return unitElement;
	}

	public static final String X_UnitList = "UnitList";
	public static final String X_UnitElement = "UnitElement";
	public static final String X_ATTR_Unit = "Unit";
	public static final String X_ATTR_ID = "ID";
	public static final String X_ATTR_MBID = "MBID";
	public static final String X_Priority = "Priority";
	public static final String X_Group = "Group";
	public static final String X_Name = "Name";
	public static final String X_Time = "Time";
	public static final String X_CADStatus = "CADStatus";
}
