package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table whose rows each carry a tag (the object the row shows) and may carry a tag per cell.
 * Sorting reorders the rows themselves, so a row index means the same row in the view and in the
 * model. A click on a column header sorts on that column (a second click reverses it). Cells of a
 * link column show their text as a link; a click on one calls the link listeners. A double click on
 * a row calls the double-click listeners. In a scroll pane it asks for its columns' width and a few
 * rows, unless a viewport size was set.
 */
public class JSIMPLETABLE extends JTable
{
	/**
	 * Told when a row is double-clicked.
	 */
	public interface DoubleClickListenerI
	{
		void TableRowDoubleClicked(DoubleClickEvent event);
	}

	public static class DoubleClickEvent
	{
		public int RowIndex;

		public DoubleClickEvent(int rowIndex)
		{
			RowIndex = rowIndex;
		}
	}

	/**
	 * Told when a non-empty cell of a link column is clicked; link is the link the cell showed.
	 */
	public interface LinkListener
	{
		void LinkActivated(JHyperlink link, int rowIndex, int columnIndex);
	}

	private static class Row
	{
		Object[] Values;
		Object[] CellTags;
		Object Tag;
	}

	private static final String NUMBER = "-?\\d+(\\.\\d+)?";
	private static final int VISIBLE_ROWS = 5;

	protected final MCTRACE MC;
	private final boolean Editable;
	private final RowModel Model = new RowModel();
	private final List<Integer> LinkColumns = new ArrayList<Integer>();
	private final List<LinkListener> LinkListeners = new ArrayList<LinkListener>();
	private final List<DoubleClickListenerI> DoubleClickListeners = new ArrayList<DoubleClickListenerI>();
	private final JHyperlink LinkLabel = new JHyperlink("");
	private final TableCellRenderer LinkRenderer = (table, value, isSelected, hasFocus, row, column) -> {
		LinkLabel.setText(value == null ? "" : value.toString());
		LinkLabel.setOpaque(true);
		LinkLabel.setBackground(isSelected ? getSelectionBackground() : getBackground());
		return LinkLabel;
	};
	private int[] SortColumns;
	private boolean SortAscending = true;
	private boolean AutoSize;
	private int AutoSizeMinChars;
	private int AutoSizeMaxChars;
	protected boolean Sorting;

	/**
	 * With editable false no cell can be edited.
	 */
	public JSIMPLETABLE(String[] columnNames, boolean editable, MCTRACE mc)
	{
		MC = mc;
		Editable = editable;
		Model.ColumnNames = columnNames.clone();
		setModel(Model);
		setPreferredScrollableViewportSize(null);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int col = getTableHeader().columnAtPoint(e.getPoint());
				if (col >= 0)
					Sort(new int[] { col }, SortColumns == null || SortColumns[0] != col || !SortAscending);
			}
		});
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				if (row < 0)
					return;
				if (e.getClickCount() == 1 && IsLinkCell(row, col))
					FireLink(row, col);
				else if (e.getClickCount() == 2)
					for (DoubleClickListenerI listener : new ArrayList<DoubleClickListenerI>(DoubleClickListeners))
						listener.TableRowDoubleClicked(new DoubleClickEvent(row));
			}
		});
		addMouseMotionListener(new MouseAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				boolean onLink = IsLinkCell(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()));
				setCursor(Cursor.getPredefinedCursor(onLink ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		});
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		if (preferredViewportSize != null)
			return preferredViewportSize;
		return new Dimension(getPreferredSize().width, VISIBLE_ROWS * getRowHeight());
	}

	/**
	 * Adds a row at the end and gives its index. Values may be shorter than the column list; the
	 * missing cells are empty.
	 */
	public int AddRow(Object[] values, Object tag)
	{
		return AddRow(values, null, tag);
	}

	protected int AddRow(Object[] values, Object[] cellTags, Object tag)
	{
		Row row = new Row();
		row.Values = Arrays.copyOf(values, values.length, Object[].class);
		row.CellTags = cellTags;
		row.Tag = tag;
		Model.Rows.add(row);
		int idx = Model.Rows.size() - 1;
		Model.fireTableRowsInserted(idx, idx);
		AutoSizeColumns();
		return idx;
	}

	/**
	 * Replaces the values and the tag of the row at that index.
	 */
	public void UpdateRow(Object[] values, Object tag, int rowIndex)
	{
		UpdateRow(values, null, tag, rowIndex);
	}

	protected void UpdateRow(Object[] values, Object[] cellTags, Object tag, int rowIndex)
	{
		Row row = Model.Rows.get(rowIndex);
		row.Values = Arrays.copyOf(values, values.length, Object[].class);
		row.CellTags = cellTags;
		row.Tag = tag;
		Model.fireTableRowsUpdated(rowIndex, rowIndex);
		AutoSizeColumns();
	}

	public void DeleteRow(int rowIndex)
	{
		Model.Rows.remove(rowIndex);
		Model.fireTableRowsDeleted(rowIndex, rowIndex);
	}

	public void DeleteAllRows()
	{
		Model.Rows.clear();
		Model.fireTableDataChanged();
	}

	public int GetRowCount()
	{
		return Model.Rows.size();
	}

	/**
	 * The tag of the row at that index, or null when there is no such row.
	 */
	public Object GetRowTag(int rowIndex)
	{
		return rowIndex >= 0 && rowIndex < Model.Rows.size() ? Model.Rows.get(rowIndex).Tag : null;
	}

	/**
	 * The index of the first row whose tag equals the given one, or -1.
	 */
	public int GetRowIndexForTag(Object tag)
	{
		for (int i = 0; i < Model.Rows.size(); i++)
			if (Objects.equals(Model.Rows.get(i).Tag, tag))
				return i;
		return -1;
	}

	public boolean HasRowTag(Object tag)
	{
		return GetRowIndexForTag(tag) >= 0;
	}

	/**
	 * The tags of the selected rows, top to bottom.
	 */
	public Object[] GetSelectedRowTags()
	{
		int[] rows = getSelectedRows();
		Object[] tags = new Object[rows.length];
		for (int i = 0; i < rows.length; i++)
			tags[i] = GetRowTag(rows[i]);
		return tags;
	}

	/**
	 * The tag of that cell, or null.
	 */
	public Object GetCellTag(int rowIndex, int columnIndex)
	{
		if (rowIndex < 0 || rowIndex >= Model.Rows.size())
			return null;
		Object[] tags = Model.Rows.get(rowIndex).CellTags;
		return tags != null && columnIndex >= 0 && columnIndex < tags.length ? tags[columnIndex] : null;
	}

	/**
	 * Selects only that row and scrolls to it; an index outside the table is ignored.
	 */
	public void SelectRow(int rowIndex)
	{
		if (rowIndex < 0 || rowIndex >= Model.Rows.size())
			return;
		setRowSelectionInterval(rowIndex, rowIndex);
		scrollRectToVisible(getCellRect(rowIndex, 0, true));
	}

	/**
	 * Replaces the columns. The rows stay; the link columns and the sort are dropped.
	 */
	public void SetColumnNames(String[] columnNames)
	{
		Model.ColumnNames = columnNames.clone();
		LinkColumns.clear();
		SortColumns = null;
		Model.fireTableStructureChanged();
		AutoSizeColumns();
	}

	/**
	 * Shows the cells of that column as links (one more each call).
	 */
	public void SetLinkColumn(int columnIndex)
	{
		if (!LinkColumns.contains(columnIndex))
			LinkColumns.add(columnIndex);
		repaint();
	}

	public void AddLinkListener(LinkListener listener)
	{
		if (!LinkListeners.contains(listener))
			LinkListeners.add(listener);
	}

	public void AddDoubleClickListener(DoubleClickListenerI listener)
	{
		if (!DoubleClickListeners.contains(listener))
			DoubleClickListeners.add(listener);
	}

	public TableModel GetTableModel()
	{
		return Model;
	}

	/**
	 * With on, each column is kept as wide as its widest text (header included), but between
	 * minChars and maxChars characters.
	 */
	public void SetAutoSizeColumns(boolean on, int minChars, int maxChars)
	{
		AutoSize = on;
		AutoSizeMinChars = minChars;
		AutoSizeMaxChars = maxChars;
		AutoSizeColumns();
	}

	public void Sort(int columnIndex, boolean ascending)
	{
		Sort(new int[] { columnIndex }, ascending);
	}

	/**
	 * Orders the rows on the columns given, the first one first: numbers by value, other text
	 * without regard to case. Rows that compare equal keep their order. The selected rows stay
	 * selected. The sort is kept, so it is applied again by Sort(GetSortState()).
	 */
	public void Sort(int[] columnIndexes, boolean ascending)
	{
		SortColumns = columnIndexes.clone();
		SortAscending = ascending;
		List<Object> selected = Arrays.asList(GetSelectedRowTags());
		Comparator<Row> order = (a, b) -> {
			for (int col : SortColumns)
			{
				int cmp = CompareValues(CellValue(a, col), CellValue(b, col));
				if (cmp != 0)
					return cmp;
			}
			return 0;
		};
		Model.Rows.sort(ascending ? order : order.reversed());
		Sorting = true;
		try
		{
			Model.fireTableRowsUpdated(0, Math.max(0, Model.Rows.size() - 1));
			clearSelection();
			for (int i = 0; i < Model.Rows.size(); i++)
				if (selected.contains(Model.Rows.get(i).Tag))
					addRowSelectionInterval(i, i);
		}
		finally
		{
			Sorting = false;
		}
		getTableHeader().repaint();
	}

	/**
	 * Sorts again as the table was last sorted; a table never sorted stays as it is.
	 */
	public void Sort()
	{
		Sort(GetSortState());
	}

	/**
	 * The current sort as CreateSortState gives it, or null when the table was never sorted.
	 */
	public Object[] GetSortState()
	{
		return SortColumns == null ? null : CreateSortState(SortColumns, !SortAscending);
	}

	/**
	 * Sorts as the state says; a null or malformed state leaves the rows as they are.
	 */
	public void Sort(Object[] sortState)
	{
		if (sortState != null && sortState.length >= 2 && sortState[0] instanceof int[] && sortState[1] instanceof Boolean)
			Sort((int[]) sortState[0], !((Boolean) sortState[1]).booleanValue());
	}

	/**
	 * A sort state: { int[] columns, Boolean reverse }.
	 */
	public static Object[] CreateSortState(int[] columnIndexes, boolean reverse)
	{
		return new Object[] { columnIndexes.clone(), Boolean.valueOf(reverse) };
	}

	public static boolean AreSortStatesEqual(Object[] state1, Object[] state2)
	{
		if (state1 == null || state2 == null)
			return state1 == state2;
		return state1.length == state2.length && state1.length >= 2 && state1[0] instanceof int[] && state2[0] instanceof int[]
			&& Arrays.equals((int[]) state1[0], (int[]) state2[0]) && Objects.equals(state1[1], state2[1]);
	}

	public TableCellRenderer getCellRenderer(int row, int column)
	{
		if (IsLinkColumn(column))
			return LinkRenderer;
		return super.getCellRenderer(row, column);
	}

	protected boolean IsLinkColumn(int columnIndex)
	{
		return LinkColumns.contains(columnIndex);
	}

	/**
	 * Called with the value the user typed or ticked into an editable cell.
	 */
	protected void CellEdited(int rowIndex, int columnIndex, Object value)
	{
		Row row = Model.Rows.get(rowIndex);
		if (columnIndex >= row.Values.length)
			row.Values = Arrays.copyOf(row.Values, columnIndex + 1);
		row.Values[columnIndex] = value;
	}

	protected boolean IsCellEditable(int rowIndex, int columnIndex)
	{
		return Editable;
	}

	protected Class<?> GetColumnClass(int columnIndex)
	{
		return Object.class;
	}

	private boolean IsLinkCell(int row, int col)
	{
		if (row < 0 || col < 0 || !IsLinkColumn(col))
			return false;
		Object value = getValueAt(row, col);
		return value != null && value.toString().length() > 0;
	}

	private void FireLink(int row, int col)
	{
		JHyperlink link = new JHyperlink(getValueAt(row, col).toString());
		for (LinkListener listener : new ArrayList<LinkListener>(LinkListeners))
			listener.LinkActivated(link, row, col);
	}

	private static Object CellValue(Row row, int col)
	{
		return col >= 0 && col < row.Values.length ? row.Values[col] : null;
	}

	private static int CompareValues(Object a, Object b)
	{
		String sa = a == null ? "" : a.toString().trim();
		String sb = b == null ? "" : b.toString().trim();
		if (sa.matches(NUMBER) && sb.matches(NUMBER))
			return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
		return sa.compareToIgnoreCase(sb);
	}

	private void AutoSizeColumns()
	{
		if (!AutoSize)
			return;
		FontMetrics fm = getFontMetrics(getFont());
		int charWidth = fm.charWidth('0');
		for (int col = 0; col < getColumnCount(); col++)
		{
			int width = fm.stringWidth(getColumnName(col));
			for (int row = 0; row < getRowCount(); row++)
			{
				Object value = getValueAt(row, col);
				width = Math.max(width, fm.stringWidth(value == null ? "" : value.toString()));
			}
			width = Math.min(Math.max(width + charWidth, AutoSizeMinChars * charWidth), AutoSizeMaxChars * charWidth);
			TableColumn column = getColumnModel().getColumn(col);
			column.setPreferredWidth(width);
		}
		setAutoResizeMode(AUTO_RESIZE_OFF);
	}

	/**
	 * The rows as a Swing table model; the value of a cell beyond a row's values is null.
	 */
	private class RowModel extends AbstractTableModel
	{
		String[] ColumnNames;
		final List<Row> Rows = new ArrayList<Row>();

		public int getRowCount()
		{
			return Rows.size();
		}

		public int getColumnCount()
		{
			return ColumnNames.length;
		}

		public String getColumnName(int column)
		{
			return ColumnNames[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return CellValue(Rows.get(rowIndex), columnIndex);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return IsCellEditable(rowIndex, columnIndex);
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			return GetColumnClass(columnIndex);
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			CellEdited(rowIndex, columnIndex, value);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
}
