/*
 * Supplies the rows for a unit-status list display by reading a TDMiscInfo's contents XML, finding
 * its UnitList and enumerating that list's UnitElement children.
 */
package com.garvilia.talon.cad;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.ui.XMLListDisplayItemCreator;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.Enumeration;

public class UnitStatusDisplayItemCreator extends XMLListDisplayItemCreator
{
	public UnitStatusDisplayItemCreator(TalonClientController cltCtl) { super("UnitStatusDisplayItemCreator",cltCtl);  }
	protected Enumeration GetListProperty(TBaseItem item)
	{
        final String fName = "GetListProperty";
		// Stays null, so the method returns null, when the item is not a TDMiscInfo, has no
		// contents XML, or has no UnitList.
		Enumeration listing = null;
		if (item instanceof TDMiscInfo)
		{
			TDMiscInfo info = (TDMiscInfo)item;
			XMLPROPERTY reportXML = info.GetContentsXML();
			if(reportXML != null)
			{
                XMLPROPERTY unitList = (XMLPROPERTY)XMLTOOLS.FindSubElement(reportXML, new XMLELEMENT("UnitList",MC));
				if(unitList != null) listing = unitList.GetSubElements("UnitElement");
			}
            else TraceStack("GetListProperty: Info did not return an XML element for its contents: " + item);
		}
		return listing;
	}
	

}
