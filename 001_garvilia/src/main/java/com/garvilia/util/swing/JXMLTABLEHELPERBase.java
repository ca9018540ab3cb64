package com.garvilia.util.swing;

import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.util.Enumeration;

/**
 * A table helper that changes nothing; subclasses override what they need. GetTable gives the
 * last table made from the definition the helper was given to.
 */
public class JXMLTABLEHELPERBase implements JXMLTABLEHELPERI
{
	private JSIMPLETABLE Table;

	public JSIMPLETABLE GetTable()
	{
		return Table;
	}

	void SetTable(JSIMPLETABLE table)
	{
		Table = table;
	}

	public void RowSelectionChanged(int[] rowIndexes, Object[] rowTags)
	{
	}

	public Color[] GetHeaderColors()
	{
		return null;
	}

	public Color[] GetSelectionColors()
	{
		return null;
	}

	public JXMLTCELLDATA GetCellContents(XMLELEMENT sourceElement, String dataID, Enumeration dataProperties, XMLPROPERTY dataElement, JXMLTABLEDEF tableDef)
	{
		return null;
	}
}
