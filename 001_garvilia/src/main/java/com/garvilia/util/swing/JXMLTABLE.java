package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;
import com.garvilia.xml.XQBASE;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table built from a JXMLTABLEDEF: one row per XML row element (the row's tag), one column per
 * Column element of the definition; each cell's tag is a JXMLTCELLDATA. The attributes a
 * definition may have are listed in the README (notes on prog/, table definitions).
 */
public class JXMLTABLE extends JSIMPLETABLE
{
	private final JXMLTABLEDEF TableDef;
	private final XMLPROPERTY[] Columns;
	private final XQBASE.XMLVALUEI[] Getters;
	private final String[] RowKey;
	private JXMLTABLEHELPERI CustomHelper;
	private int CheckedColumn = -1;

	private JXMLTABLE(JXMLTABLEDEF tableDef, String[] titles, MCTRACE mc)
	{
		super(titles, false, mc);
		TableDef = tableDef;
		Columns = tableDef.GetColumns();
		Getters = new XQBASE.XMLVALUEI[Columns.length];
		String rowKey = tableDef.GetXML().GetAttrStr("RowKey");
		RowKey = STRUTIL.IsStringSet(rowKey, true) ? STRUTIL.CommaListToArray(rowKey) : new String[0];
		TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
		getTableHeader().setDefaultRenderer((table, value, isSelected, hasFocus, row, column) -> {
			Component comp = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Color[] colors = HelperColors(true);
			if (colors != null)
				SetColors(comp, colors);
			return comp;
		});
		getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting() || Sorting)
				return;
			int[] rows = getSelectedRows();
			Object[] tags = GetSelectedRowTags();
			if (CustomHelper != null)
				CustomHelper.RowSelectionChanged(rows, tags);
			if (TableDef.GetHelper() != null && TableDef.GetHelper() != CustomHelper)
				TableDef.GetHelper().RowSelectionChanged(rows, tags);
		});
	}

	/**
	 * Builds a table from the definition with the rows the customizer includes (all rows without
	 * a customizer) and sorts it as the definition says. owner is the object the table is made for;
	 * it is only traced.
	 */
	public static JXMLTABLE CreateTable(JXMLTABLEDEF tableDef, Enumeration rows, Object owner)
	{
		XMLPROPERTY xml = tableDef.GetXML();
		MCTRACE mc = xml.GetMC();
		mc.Trace("JXMLTABLE.CreateTable for " + owner);
		XMLPROPERTY[] columns = tableDef.GetColumns();
		String[] titles = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
			titles[i] = STRUTIL.NotNull(columns[i].GetAttrStr("Title"));
		JXMLTABLE table = new JXMLTABLE(tableDef, titles, mc);
		Map<String, Object> cache = new HashMap<String, Object>();
		if (tableDef.GetHelper() != null)
			tableDef.GetHelper().SetTable(table);

		String helperClass = xml.GetAttrStr("TableHelper");
		if (STRUTIL.IsStringSet(helperClass, true))
		{
			Object helper = tableDef.CreateObject(helperClass, cache, xml);
			if (helper instanceof JXMLTABLEHELPERI)
				table.CustomHelper = (JXMLTABLEHELPERI) helper;
			else
				mc.TraceError("JXMLTABLE: " + helperClass + " is not a JXMLTABLEHELPERI");
		}
		table.ApplySelectionColors();

		int fontSize = xml.GetAttrInt("FontSize", 0);
		if (fontSize > 0)
		{
			Font font = new Font(xml.GetParameter("FontName", table.getFont().getName()), Font.PLAIN, fontSize);
			table.setFont(font);
			table.getTableHeader().setFont(font);
			table.setRowHeight(table.getFontMetrics(font).getHeight() + 4);
		}

		for (int i = 0; i < columns.length; i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			int width = columns[i].GetAttrInt("Width", 0);
			if (width > 0)
				column.setPreferredWidth(width);
			String getterClass = columns[i].GetAttrStr("Getter");
			if (STRUTIL.IsStringSet(getterClass, true))
			{
				Object getter = tableDef.CreateObject(getterClass, cache, columns[i]);
				if (getter instanceof XQBASE.XMLVALUEI)
					table.Getters[i] = (XQBASE.XMLVALUEI) getter;
				else
					mc.TraceError("JXMLTABLE: " + getterClass + " is not an XQBASE.XMLVALUEI");
			}
			XMLPROPERTY rendererDef = columns[i].GetAttrStr("CellRenderer") != null ? columns[i] : xml;
			String rendererClass = rendererDef.GetAttrStr("CellRenderer");
			if (STRUTIL.IsStringSet(rendererClass, true))
			{
				Object renderer = tableDef.CreateObject(rendererClass, cache, rendererDef);
				if (renderer instanceof TableCellRenderer)
					column.setCellRenderer((TableCellRenderer) renderer);
				else
					mc.TraceError("JXMLTABLE: " + rendererClass + " is not a TableCellRenderer");
			}
		}

		XMLPROPERTY mouseDef = xml.GetProperty("MouseListener");
		String mouseClass = mouseDef == null ? null : mouseDef.GetAttrStr("Class");
		if (STRUTIL.IsStringSet(mouseClass, true))
		{
			Object listener = tableDef.CreateObject(mouseClass, cache, mouseDef);
			if (listener instanceof JXMLTABLEACCEPTORI)
				((JXMLTABLEACCEPTORI) listener).SetTable(table);
			if (listener instanceof MouseListener)
				table.addMouseListener((MouseListener) listener);
			if (listener instanceof MouseMotionListener)
				table.addMouseMotionListener((MouseMotionListener) listener);
		}

		JXMLTABLECUSTOMIZERI customizer = tableDef.GetCustomizer();
		while (rows.hasMoreElements())
		{
			Object row = rows.nextElement();
			if (row instanceof XMLPROPERTY && (customizer == null || customizer.IncludeRow((XMLPROPERTY) row, table, tableDef)))
				table.AddRow((XMLPROPERTY) row);
		}

		String sortColumns = xml.GetAttrStr("SortColumns");
		if (STRUTIL.IsStringSet(sortColumns, true))
		{
			String[] items = STRUTIL.CommaListToArray(sortColumns);
			int[] cols = new int[items.length];
			for (int i = 0; i < items.length; i++)
				cols[i] = STRUTIL.StrToInt(items[i], 0);
			table.Sort(CreateSortState(cols, xml.GetAttrBool("SortReverse")));
		}
		return table;
	}

	/**
	 * Adds a row for the element (its tag) at the end; Sort() puts it in place.
	 */
	public void AddRow(XMLPROPERTY row)
	{
		Object[] values = new Object[Columns.length];
		JXMLTCELLDATA[] cells = MakeCells(row, values);
		AddRow(values, cells, row);
	}

	/**
	 * Makes the row of the element's tag again from the element, which becomes its tag. A row's
	 * tag is the element itself or, when the definition has a RowKey, an element of the same name
	 * with the same key attributes. False when no row has it. With sort, the table is sorted again.
	 */
	public boolean RefreshRowByTag(XMLPROPERTY tag, boolean sort)
	{
		int idx = FindRow(tag);
		if (idx < 0)
			return false;
		Object[] values = new Object[Columns.length];
		JXMLTCELLDATA[] cells = MakeCells(tag, values);
		UpdateRow(values, cells, tag, idx);
		if (sort)
			Sort();
		return true;
	}

	/**
	 * Deletes the row of the element's tag (as RefreshRowByTag finds it); false when no row has it.
	 */
	public boolean DeleteRowByTag(XMLPROPERTY tag, boolean sort)
	{
		int idx = FindRow(tag);
		if (idx < 0)
			return false;
		DeleteRow(idx);
		if (sort)
			Sort();
		return true;
	}

	/**
	 * Repaints every row, keeping the selection.
	 */
	public void FireTableChanged()
	{
		if (GetRowCount() > 0)
			((AbstractTableModel) GetTableModel()).fireTableRowsUpdated(0, GetRowCount() - 1);
	}

	public JXMLTABLEDEF GetTableDef()
	{
		return TableDef;
	}

	/**
	 * Makes that column a check box column (-1: none): its cells hold Boolean values, true when the
	 * cell's text reads as true, and the user can tick them.
	 */
	public void SetCheckedColumn(int columnIndex)
	{
		CheckedColumn = columnIndex;
		for (int i = 0; i < GetRowCount(); i++)
			if (GetRowTag(i) instanceof XMLPROPERTY)
				RefreshRow(i);
	}

	/**
	 * Whether the row's check box is ticked, or null when the table has no check box column.
	 */
	public Object GetCheckedColumnData(int rowIndex)
	{
		return CheckedColumn < 0 ? null : getValueAt(rowIndex, CheckedColumn);
	}

	/**
	 * The widths of the columns, left to right.
	 */
	public int[] GetColumnWidths()
	{
		int[] widths = new int[getColumnCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = getColumnModel().getColumn(i).getWidth();
		return widths;
	}

	public void SetColumnPreferredWidths(int[] widths)
	{
		for (int i = 0; i < widths.length && i < getColumnCount(); i++)
			getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	/**
	 * Replaces the helper the definition named (null: none). The definition's own helper stays;
	 * it is asked after this one.
	 */
	public void SetTableHelper(JXMLTABLEHELPERI helper)
	{
		CustomHelper = helper;
		ApplySelectionColors();
		for (int i = 0; i < GetRowCount(); i++)
			if (GetRowTag(i) instanceof XMLPROPERTY)
				RefreshRow(i);
		FireTableChanged();
	}

	/**
	 * True when the table has a helper besides the definition's own.
	 */
	public boolean IsUsingCustomTableHelper()
	{
		return CustomHelper != null;
	}

	protected boolean IsCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex == CheckedColumn;
	}

	protected Class<?> GetColumnClass(int columnIndex)
	{
		return columnIndex == CheckedColumn ? Boolean.class : Object.class;
	}

	private void RefreshRow(int rowIndex)
	{
		XMLPROPERTY tag = (XMLPROPERTY) GetRowTag(rowIndex);
		Object[] values = new Object[Columns.length];
		JXMLTCELLDATA[] cells = MakeCells(tag, values);
		UpdateRow(values, cells, tag, rowIndex);
	}

	/**
	 * The cells of the row; fills values with what the table shows.
	 */
	private JXMLTCELLDATA[] MakeCells(XMLPROPERTY row, Object[] values)
	{
		JXMLTCELLDATA[] cells = new JXMLTCELLDATA[Columns.length];
		for (int i = 0; i < Columns.length; i++)
		{
			cells[i] = MakeCell(row, i);
			values[i] = i == CheckedColumn ? Boolean.valueOf(STRUTIL.StrToBool(cells[i].GetDisplayString())) : cells[i].GetDisplayString();
		}
		return cells;
	}

	private JXMLTCELLDATA MakeCell(XMLPROPERTY row, int col)
	{
		XMLPROPERTY def = Columns[col];
		String dataID = def.GetAttrStr("DataID");
		JXMLTCELLDATA cell = null;
		if (dataID != null && CustomHelper != null)
			cell = CustomHelper.GetCellContents(row, dataID, row.GetSubElements(), def, TableDef);
		if (dataID != null && cell == null && TableDef.GetHelper() != null)
			cell = TableDef.GetHelper().GetCellContents(row, dataID, row.GetSubElements(), def, TableDef);
		if (cell != null)
			return cell;
		String text = null;
		if (Getters[col] != null)
		{
			Object value = Getters[col].getValue(row, def);
			text = value == null ? null : value.toString();
		}
		else if (def.GetAttrStr("Attribute") != null)
			text = row.GetAttrStr(def.GetAttrStr("Attribute"));
		else if (def.GetAttrStr("Property") != null)
			text = XMLTOOLS.GetPropertyValue(row, def.GetAttrStr("Property"));
		return new JXMLTCELLDATA(text, null, MC);
	}

	private int FindRow(XMLELEMENT tag)
	{
		for (int i = 0; i < GetRowCount(); i++)
			if (GetRowTag(i) == tag)
				return i;
		if (RowKey.length == 0)
			return -1;
		for (int i = 0; i < GetRowCount(); i++)
			if (GetRowTag(i) instanceof XMLELEMENT && SameKey((XMLELEMENT) GetRowTag(i), tag))
				return i;
		return -1;
	}

	private boolean SameKey(XMLELEMENT row, XMLELEMENT tag)
	{
		if (!row.GetLocalName().equals(tag.GetLocalName()))
			return false;
		for (String key : RowKey)
		{
			String value = row.GetAttrStr(key);
			if (value == null || !value.equals(tag.GetAttrStr(key)))
				return false;
		}
		return true;
	}

	/**
	 * The helper's colours, or the definition helper's when the helper gives none.
	 */
	private Color[] HelperColors(boolean header)
	{
		Color[] colors = null;
		if (CustomHelper != null)
			colors = header ? CustomHelper.GetHeaderColors() : CustomHelper.GetSelectionColors();
		JXMLTABLEHELPERI defHelper = TableDef.GetHelper();
		if (colors == null && defHelper != null)
			colors = header ? defHelper.GetHeaderColors() : defHelper.GetSelectionColors();
		return colors;
	}

	private void ApplySelectionColors()
	{
		Color[] colors = HelperColors(false);
		if (colors != null && colors.length >= 2)
		{
			setSelectionForeground(colors[0]);
			setSelectionBackground(colors[1]);
		}
	}

	private static void SetColors(Component comp, Color[] colors)
	{
		if (colors.length >= 2)
		{
			comp.setForeground(colors[0]);
			comp.setBackground(colors[1]);
			if (comp instanceof JComponent)
				((JComponent) comp).setOpaque(true);
		}
	}
}
