package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.event.TEventLoaded;
import com.garvilia.talon.event.TEventModified;
import com.garvilia.talon.event.TalonEngineStatusA;
import com.garvilia.talon.printing.PrintData;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.util.MCLANG;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * A view of the items of one folder: the list of the items at the top (one row per item,
 * tagged with its ID, made from the folder after ViewOptionsStructure) and the selected item's
 * contents below it (after ViewOptionsItem). Selecting an item marks it read. The list follows
 * the folder while the view is shown: items added, changed or deleted show at once. DELETE in the
 * list deletes the selected items.
 */
public abstract class TVMessageList extends TVBaseView
{
	protected JSIMPLETABLE CurrentTable;

	private JSCROLLPANE TopScroll;
	private JSCROLLPANE BottomScroll;
	private String ShownItemID;

	public TVMessageList(String viewName, TViewController controller, MCLANG mc)
	{
		super(viewName, controller, null, mc);
		GetEngine().AddStatusListener(new FolderListener());
	}

	/**
	 * The folder whose items the view lists; null while the case has no such folder.
	 */
	protected abstract TSFolder GetMessageListFolder();

	public JSIMPLETABLE GetCurrentTable()
	{
		return CurrentTable;
	}

	private TalonEngine GetEngine()
	{
		return ViewController.GetClientController().GetTalonEngine();
	}

	public void AddViewControls(JCONTAINER viewContainer)
	{
		CurrentTable = null;
		ShownItemID = null;
		TopScroll = CreateScrollPane(new JLabel(""));
		BottomScroll = CreateScrollPane(new JLabel(""));
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, TopScroll, BottomScroll);
		viewContainer.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		viewContainer.Add(splitter);
		SplitterLocationController.AddSelfControlledSplitterLocationManager(splitter, this, 0, ViewController);
	}

	/**
	 * Lists the folder's items.
	 */
	public void ViewActivated(TViewI previous)
	{
		super.ViewActivated(previous);
		TSFolder folder = GetMessageListFolder();
		if (folder != null)
			ViewController.DisplayItem(folder);
		else
			Trace("ViewActivated: no folder to list yet");
	}

	public void AdvanceFocus()
	{
		if (CurrentTable != null)
			CurrentTable.requestFocusInWindow();
	}

	public void CopyToClipboard()
	{
	}

	public PrintData GetPrintData()
	{
		return null;
	}

	/**
	 * A folder's display fills the list, an item's the contents below it.
	 */
	public void DoSetViewContents(TUIViewItemSet current, TUIViewItemSet previous)
	{
		if (current.GetOwnerItem() instanceof TSFolder)
			DoSetViewContentsTop(current);
		else
			DoSetViewContentsBottom(current);
	}

	/**
	 * Puts the list made of the folder in place; false when the display is no table.
	 */
	protected boolean DoSetViewContentsTop(TUIViewItemSet viewItems)
	{
		Component comp = TUITools.GetComponentFromDisplayItem(viewItems);
		if (!(comp instanceof JSIMPLETABLE))
		{
			TraceError("DoSetViewContentsTop: the folder's display is no table: " + viewItems);
			return false;
		}
		final JSIMPLETABLE table = (JSIMPLETABLE) comp;
		CurrentTable = table;
		table.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				KeyPressed(e.getKeyCode(), table, e);
			}
		});
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && !(table instanceof TUIItemTable && ((TUIItemTable) table).IsSorting()))
				ShowSelectedItem(table);
		});
		TopScroll.setViewportView(table);
		TUITools.SetTableColors(TopScroll, table, ViewController.GetClientController());
		return true;
	}

	/**
	 * Shows the item's display below the list.
	 */
	protected void DoSetViewContentsBottom(TUIViewItemSet viewItems)
	{
		if (BottomScroll != null)
			BottomScroll.setViewportView(TUITools.GetComponentFromDisplayItem(viewItems));
	}

	/**
	 * Shows the control below the list in place of the item's display; null leaves the place
	 * empty until the next item is shown.
	 */
	protected void SetCustomBottomControl(JComponent control)
	{
		if (BottomScroll != null)
			BottomScroll.setViewportView(control);
	}

	private void ShowSelectedItem(JSIMPLETABLE table)
	{
		if (table != CurrentTable)
			return;
		Object[] tags = table.GetSelectedRowTags();
		if (tags.length != 1)
			return;
		TBaseItem item = GetEngine().GetMiscInfo((String) tags[0]);
		if (item == null)
			return;
		ShownItemID = item.GetID();
		ViewController.DisplayItem(item);
		if (item.IsUnread())
		{
			item.SetUnread(false);
			GetEngine().FlushEvents();
		}
	}

	/**
	 * DELETE in the list deletes the selected items.
	 */
	protected void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
		if (keyCode != KeyEvent.VK_DELETE || !(comp instanceof JSIMPLETABLE))
			return;
		evt.consume();
		for (Object tag : ((JSIMPLETABLE) comp).GetSelectedRowTags())
		{
			TDMiscInfo item = GetEngine().GetMiscInfo((String) tag);
			if (item != null && GetEngine().DeleteItem(item))
			{
				Trace("Deleted item " + tag);
				if (item.IsContentTypeXML() && item.GetContentsXML() != null)
					AddCADCallDeletedByUser(XMLTOOLS.GetDeepPropertyValue(item.GetContentsXML(), "cIncidentNumber"));
			}
			else
				TraceError("Could not delete item " + tag);
		}
		GetEngine().FlushEvents();
	}

	/**
	 * Told the incident number (cIncidentNumber, null for none) of each item the user deleted;
	 * the CAD incident list keeps the CAD client from listing that incident again.
	 */
	public void AddCADCallDeletedByUser(String incidentNumber)
	{
	}

	/**
	 * Brings the list up to date with the folder when the folder or one of its items changed,
	 * and the contents below it when the item shown changed.
	 */
	private void FolderChanged(TBaseItem source)
	{
		if (ViewController.GetCurrentView() != this)
			return;
		TSFolder folder = GetMessageListFolder();
		if (folder == null || source == null)
			return;
		if (CurrentTable == null)
		{
			if (source == folder)
				ViewController.DisplayItem(folder);
			return;
		}
		if (source != folder && !folder.GetItems().contains(source) && !source.GetID().equals(ShownItemID))
			return;
		if (CurrentTable instanceof TUIItemTable)
			((TUIItemTable) CurrentTable).Sync(folder.GetItems());
		if (source.GetID() != null && source.GetID().equals(ShownItemID))
		{
			if (folder.GetItems().contains(source))
				ViewController.DisplayItem(source);
			else
				SetCustomBottomControl(null);
		}
	}

	private class FolderListener extends TalonEngineStatusA
	{
		public void DataLoaded(final TEventLoaded evt)
		{
			SwingUtilities.invokeLater(() -> FolderChanged(evt.GetSourceItem()));
		}

		public void DataModified(final TEventModified evt)
		{
			SwingUtilities.invokeLater(() -> FolderChanged(evt.GetSourceItem()));
		}
	}
}
