/*
 * Table cell helper that fills the Name column of a status table from an XML element. For that
 * column it reads the Name and Jurisdiction sub-elements and returns the name as display text,
 * with name@jurisdiction as the second value. That second value stays null unless both parts are
 * set. Any other column id is traced as an error and yields null; header and selection colours are
 * null and row selection changes are ignored.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.util.swing.JXMLTABLEHELPERI;
import com.garvilia.util.swing.JXMLTCELLDATA;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.util.Enumeration;

public class LPDStatusTableHelper implements JXMLTABLEHELPERI
{
	private MCTRACE MC;

	public LPDStatusTableHelper( MCTRACE mc )
	{
		MC = mc;
	}

	public JXMLTCELLDATA GetCellContents( XMLELEMENT sourceElement, String dataID,
			Enumeration dataProperties, XMLPROPERTY dataElement, JXMLTABLEDEF tableDef )
	{
		MC.Trace("LPDStatusTableHelper.GetCellContents: \""+dataID+"\".");
		String PROP_NAME = "Name";
		String PROP_JURISDICTION = "Jurisdiction";

		if ("Name".equalsIgnoreCase(dataID))
		{
			String officerName = GetPropertyValue("Name", sourceElement);
			String jurisdiction = GetPropertyValue("Jurisdiction", sourceElement);
			String officerAtJurisdiction = null;
			// Example: Name "A12" and Jurisdiction "North" give "A12@North"; a missing
			// jurisdiction leaves only "A12" with a null second value.
			if ( STRUTIL.IsStringSet(officerName) && STRUTIL.IsStringSet(jurisdiction) )
				officerAtJurisdiction = officerName+'@'+jurisdiction;

			return new JXMLTCELLDATA(officerName, officerAtJurisdiction, MC);
		}
		else
		{
			MC.TraceError("Unexpected dataID=\""+dataID+"\".");
			return null;
		}
	}

	private String GetPropertyValue( String propertyName, XMLELEMENT parent )
	{
		String value = null;
		// Returns null when the sub-element is missing.
		XMLELEMENT property = parent.GetSubElement(propertyName);

		if ( property != null )
			value = property.GetText();

		return value;
	}

	public Color[] GetHeaderColors()
	{
		return null;
	}

	public Color[] GetSelectionColors()
	{
		return null;
	}

	public void RowSelectionChanged( int[] rowIdxs, Object[] rowTags )
	{
	}
}
