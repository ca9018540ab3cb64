package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XQBASE;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Component;
import java.awt.Font;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

/**
 * A list of a folder's items, one row per item, tagged with the item's ID; unread items are
 * bold. The columns come from a table definition (README, notes on prog/): each Column's Title
 * and Width, and its cell from the item's XML contents (the first element of its contents, a
 * CAD event): Getter="class" (an XQBASE.XMLVALUEI, asked with the event and the Column),
 * Property="cFields/cIncidentNumber" (a property path) or Attribute="Name"; or
 * DataID="Received", the time the item came. The root's FontName/FontSize, SortColumns and
 * SortReverse apply as in a JXMLTABLE.
 */
public class TUIItemTable extends JSIMPLETABLE
{
	private XMLPROPERTY[] Columns;
	private XQBASE.XMLVALUEI[] Getters;
	private Set<String> Unread = new HashSet<String>();

	public TUIItemTable(XMLPROPERTY tableDef, MCTRACE mc)
	{
		super(Titles(tableDef.GetSubPropertyArray("Column")), false, mc);
		Columns = tableDef.GetSubPropertyArray("Column");
		Getters = new XQBASE.XMLVALUEI[Columns.length];
		for (int i = 0; i < Columns.length; i++)
		{
			if (Columns[i].GetAttrInt("Width", 0) > 0)
				getColumnModel().getColumn(i).setPreferredWidth(Columns[i].GetAttrInt("Width", 0));
			String getter = Columns[i].GetAttrStr("Getter");
			Object obj = STRUTIL.IsStringSet(getter, true) ? TalonTools.CreateSimpleTalonClass(getter.trim(), TalonClientController.GetInstance(), Columns[i]) : null;
			if (obj instanceof XQBASE.XMLVALUEI)
				Getters[i] = (XQBASE.XMLVALUEI) obj;
			else if (obj != null)
				mc.TraceError("TUIItemTable: " + getter + " is not an XQBASE.XMLVALUEI");
		}
		int fontSize = tableDef.GetAttrInt("FontSize", 0);
		if (fontSize > 0)
		{
			Font font = new Font(tableDef.GetParameter("FontName", getFont().getName()), Font.PLAIN, fontSize);
			setFont(font);
			getTableHeader().setFont(font);
			setRowHeight(getFontMetrics(font).getHeight() + 4);
		}
		String sortColumns = tableDef.GetAttrStr("SortColumns");
		if (STRUTIL.IsStringSet(sortColumns, true))
		{
			String[] items = STRUTIL.CommaListToArray(sortColumns);
			int[] cols = new int[items.length];
			for (int i = 0; i < items.length; i++)
				cols[i] = STRUTIL.StrToInt(items[i], 0);
			Sort(CreateSortState(cols, tableDef.GetAttrBool("SortReverse")));
		}
	}

	private static String[] Titles(XMLPROPERTY[] columns)
	{
		String[] titles = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
			titles[i] = STRUTIL.NotNull(columns[i].GetAttrStr("Title"));
		return titles;
	}

	/**
	 * Makes the rows those of the items: rows of items no longer there go, rows of the items
	 * there are refreshed in place (the selection stays), new items are added, and the table is
	 * sorted again.
	 */
	public void Sync(List<? extends TBaseItem> items)
	{
		Set<String> ids = new HashSet<String>();
		for (TBaseItem item : items)
		{
			String id = item.GetID();
			ids.add(id);
			if (item.IsUnread())
				Unread.add(id);
			else
				Unread.remove(id);
			Object[] values = RowValues(item);
			int idx = GetRowIndexForTag(id);
			if (idx >= 0)
				UpdateRow(values, id, idx);
			else
				AddRow(values, id);
		}
		for (int i = GetRowCount() - 1; i >= 0; i--)
			if (!ids.contains(GetRowTag(i)))
				DeleteRow(i);
		Unread.retainAll(ids);
		Sort();
	}

	/**
	 * True while Sort puts the rows and the selection back in order.
	 */
	public boolean IsSorting()
	{
		return Sorting;
	}

	private Object[] RowValues(TBaseItem item)
	{
		XMLPROPERTY xml = null;
		if (item instanceof TDMiscInfo && ((TDMiscInfo) item).IsContentTypeXML())
		{
			XMLPROPERTY contents = ((TDMiscInfo) item).GetContentsXML();
			XMLELEMENT first = contents == null || contents.GetSubElementCount() == 0 ? null : contents.GetSubElement(0);
			xml = first instanceof XMLPROPERTY ? (XMLPROPERTY) first : contents;
		}
		Object[] values = new Object[Columns.length];
		for (int i = 0; i < Columns.length; i++)
		{
			XMLPROPERTY col = Columns[i];
			String value = null;
			if ("Received".equals(col.GetAttrStr("DataID")))
				value = item.GetCreatedDateTimeDisplay();
			else if (xml != null && Getters[i] != null)
				value = Objects.toString(Getters[i].getValue(xml, col), null);
			else if (xml != null && col.GetAttrStr("Property") != null)
				value = XMLTOOLS.GetPropertyValue(xml, col.GetAttrStr("Property"));
			else if (xml != null && col.GetAttrStr("Attribute") != null)
				value = xml.GetAttrStr(col.GetAttrStr("Attribute"));
			values[i] = STRUTIL.NotNull(value).trim();
		}
		return values;
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component comp = super.prepareRenderer(renderer, row, column);
		comp.setFont(getFont().deriveFont(Unread.contains(GetRowTag(row)) ? Font.BOLD : Font.PLAIN));
		return comp;
	}
}
