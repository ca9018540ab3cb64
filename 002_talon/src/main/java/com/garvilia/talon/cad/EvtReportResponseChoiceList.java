/*
 * Builds and reads a table-like choice list kept in ReportXML as a ListInfo element. Header holds
 * titled Column elements, and Rows holds Row elements made of Cell text. Every accessor first goes
 * through GetListInfoProp, which creates the ListInfo root when it is missing and rejects a root
 * with any other name, then reaches the Header or Rows child. Rows can also carry a DefaultRow
 * attribute that gives the preselected row index.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class EvtReportResponseChoiceList extends EvtReportResponse
{
	public EvtReportResponseChoiceList(MCTRACE mc)
	{
		super(mc);
	}

	public XMLPROPERTY AddCell(XMLPROPERTY row, String text)
	{
		return row.AddProperty(X_Cell, text);
	}

	public XMLPROPERTY AddColumn(String title)
	{
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theHeader = theListInfo.GetProperty(X_Header, true);
		XMLPROPERTY theCol = theHeader.AddProperty(X_Column);
		theCol.SetAttrStr(X_Column_ATTR_Title, title);
		return theCol;
	}

	/**
	 * Adds one Cell per value in array order, so {"A","B"} gives a Row of Cell A then Cell B; an
	 * empty array gives an empty Row.
	 */
	public XMLPROPERTY AddRow(String[] values)
	{
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theRows = theListInfo.GetProperty(X_Rows, true);
		XMLPROPERTY row = theRows.AddProperty(X_Row);

		boolean trucnated = false;
		
		
		for(int ii = 0; ii < values.length; ii++)
		{
			String val = values[ii];
			AddCell(row, val);
		}
		return row;
	}

	/**
	 * Appends a row built elsewhere, for example one that already holds cells, without checking
	 * its contents.
	 */
	public XMLPROPERTY AddRow(XMLPROPERTY row)
	{
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theRows = theListInfo.GetProperty(X_Rows, true);

		theRows.AddSubElement(row);
		return row;
	}

	public int GetDefaultRowIndex()
	{
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theRows = theListInfo.GetProperty(X_Rows, true);
		// Falls back to -1 when no DefaultRow attribute is set.
		int defRow = theRows.GetAttrInt(X_Rows_ATTR_DefaultRow, -1);
		return defRow;
	}

	private XMLPROPERTY GetListInfoProp()
	{
		XMLPROPERTY theListInfo = ReportXML;
		if (theListInfo == null)
		{
			ReportXML = new XMLPROPERTY(X_ListInfo, MC);
			theListInfo = ReportXML;
		}
		else if (!(X_ListInfo.equals(theListInfo.GetLocalName())))
		{
			BASUTIL.Throw("Invalid value for ReportXML tag.  Must be a " + X_ListInfo + " element:\n"
					+ XMLTOOLS.ShowTree(theListInfo));
		}
		return theListInfo;
	}

	/**
	 * Returns a new list of the Row elements; adding to or removing from that list leaves the XML
	 * unchanged.
	 */
	public List GetRows()
	{
		List rows = new ArrayList();
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theRows = theListInfo.GetProperty(X_Rows, true);
		Enumeration theRowEnu = theRows.GetSubElements(X_Row);
		while (theRowEnu.hasMoreElements())
		{
			XMLELEMENT row = (XMLELEMENT) theRowEnu.nextElement();
			rows.add(row);
		}
		return rows;
	}

	public void RemoveAllRows()
	{
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theRows = theListInfo.GetProperty(X_Rows, true);
		theRows.RemoveAllSubElements();
	}

	public void SetDefaultRowIndex(int index)
	{
		XMLPROPERTY theListInfo = GetListInfoProp();
		XMLPROPERTY theRows = theListInfo.GetProperty(X_Rows, true);

		// A negative index clears the attribute instead of storing it: SetDefaultRowIndex(-1)
		// makes GetDefaultRowIndex return -1 again, while 2 stores DefaultRow="2".
		if (index >= 0)
		{
			theRows.SetAttrInt(X_Rows_ATTR_DefaultRow, index);
		}
		else
		{
			theRows.RemoveAttribute(X_Rows_ATTR_DefaultRow);
		}
	}
	public String Custom1;

	/**
	 * Element and attribute names of the ListInfo layout; anything reading this XML depends on
	 * them.
	 */
	public static final String X_ListInfo = "ListInfo";
	public static final String X_Header = "Header";
	public static final String X_Column = "Column";
	public static final String X_Column_ATTR_Title = "Title";
	public static final String X_Rows = "Rows";
	public static final String X_Rows_ATTR_DefaultRow = "DefaultRow";
	public static final String X_Row = "Row";
	public static final String X_Cell = "Cell";
}
