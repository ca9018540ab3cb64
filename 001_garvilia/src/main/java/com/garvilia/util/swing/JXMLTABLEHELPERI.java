package com.garvilia.util.swing;

import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.util.Enumeration;

/**
 * Helps a JXMLTABLE: colours, cells the definition leaves to it, and what to do when the selected
 * rows change. Colours are { foreground, background }; null keeps the table's own.
 */
public interface JXMLTABLEHELPERI
{
	void RowSelectionChanged(int[] rowIndexes, Object[] rowTags);

	Color[] GetHeaderColors();

	Color[] GetSelectionColors();

	/**
	 * The cell of a column whose definition has a DataID: sourceElement is the row,
	 * dataProperties its sub-elements, dataElement the column's definition. Null leaves the cell
	 * to the column's other attributes.
	 */
	JXMLTCELLDATA GetCellContents(XMLELEMENT sourceElement, String dataID, Enumeration dataProperties, XMLPROPERTY dataElement, JXMLTABLEDEF tableDef);
}
