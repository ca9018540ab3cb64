package com.garvilia.talon.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;

import java.util.List;

import org.junit.jupiter.api.Test;

class TUIItemTableTest
{
	private static final String DEF = "<Table SortColumns=\"0\" SortReverse=\"true\">"
		+ "<Column Title=\"Incident #\" Property=\"cFields/cIncidentNumber\"/>"
		+ "<Column Title=\"Kind\" Attribute=\"ClassName\"/></Table>";

	private static TDMiscInfo Item(String id, String incidentNumber, MCTRACE mc)
	{
		TDMiscInfo item = new TDMiscInfo(null, id, mc);
		item.SetContentTypeXML();
		item.SetContents("<cEvent ClassName=\"Incident\"><cFields><cIncidentNumber>" + incidentNumber
			+ "</cIncidentNumber></cFields></cEvent>");
		return item;
	}

	private static boolean IsBold(TUIItemTable table, int row)
	{
		return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0).getFont().isBold();
	}

	/**
	 * The list follows its folder: rows are tagged with the item IDs, changed items are
	 * refreshed in place with the selection kept, gone items leave, new ones are added in sort
	 * order, and unread items are bold.
	 */
	@Test
	void theListFollowsTheFolderAndKeepsTheSelection()
	{
		MCTRACE mc = new MCTRACE(false);
		TUIItemTable table = new TUIItemTable(XMLBLDR.ParseProperty(DEF, mc), mc);
		TDMiscInfo a = Item("A", "07-1", mc);
		TDMiscInfo b = Item("B", "07-2", mc);
		table.Sync(List.<TBaseItem>of(a, b));
		assertEquals("07-2", table.getValueAt(0, 0));
		assertEquals("Incident", table.getValueAt(0, 1));
		assertEquals("A", table.GetRowTag(1));

		table.SelectRow(1);
		a.SetUnread(false);
		a.SetContents(a.GetContents().replace("07-1", "07-3"));
		TDMiscInfo c = Item("C", "07-0", mc);
		table.Sync(List.<TBaseItem>of(a, c));
		assertEquals(2, table.GetRowCount());
		assertArrayEquals(new Object[] {"A"}, table.GetSelectedRowTags());
		assertEquals("07-3", table.getValueAt(0, 0));
		assertEquals("C", table.GetRowTag(1));
		assertFalse(IsBold(table, 0));
		assertTrue(IsBold(table, 1));
	}
}
