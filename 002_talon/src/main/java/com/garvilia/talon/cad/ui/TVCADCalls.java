package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.CallsLogCustomReportHandler;
import com.garvilia.talon.cad.EvtReportRequest;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.printing.PrintData;
import com.garvilia.talon.ui.SplitterLocationController;
import com.garvilia.talon.ui.TUIViewItemSet;
import com.garvilia.talon.ui.TVBaseView;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.talon.ui.TViewI;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCLANG;
import com.garvilia.util.SELFCOLOREDI;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERA;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERI;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.util.swing.JXMLTABLEHELPERBase;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
 *  The CADCallsView displays the assigned calls and the pending calls in two tables.
 */
public class TVCADCalls extends TVBaseView
{

    // Guards against re-entrant selection changes while clearing the other table's selection
    private boolean RowSelectionInProgress = false;

    /**
     * Section title whose colors are read from the window's table header colors each time they are
     * asked for, so it matches the table headers below it.
     */
    private class HeaderLabel extends JLABEL implements SELFCOLOREDI
    {
        private HeaderLabel(String label)
        {
            super(label);
        }

        public Color[] GetColors(Object callingContainer)
        {
            return ClientController.GetWin().GetTableHeaderColors();
        }
    }


    /**
     * Each table definition gets its own instance. On any selection change it clears the other
     * table's selection, so at most one of the two tables has a selected row. GetSelectedCell
     * relies on this.
     */
    private class TableHelper extends JXMLTABLEHELPERBase
    {
        public Color[] GetHeaderColors()
        {
            return ClientController.GetWin().GetTableHeaderColors();
        }

        public void RowSelectionChanged(int[] rowIdxs, Object[] rowTags)
        {
            if(!RowSelectionInProgress)
            {
                // The flag is a field of the view, shared by both helpers. If clearing the other
                // table reports back as a selection change, the nested call sees the flag and does
                // nothing, so the tables don't keep clearing each other.
                RowSelectionInProgress = true;

                // Only one or the other can be selected
                JSIMPLETABLE table = GetTable();
                // Tables are compared by identity. Any table other than the assigned one is
                // treated as pending.
                JSIMPLETABLE otherTable = (table == TableAssignedCalls ? TablePendingCalls : TableAssignedCalls);

                otherTable.clearSelection();

                RowSelectionInProgress = false;
            }
        }
    }

    /**
     *  The client controller this view belongs to.
     */
    private TalonClientController ClientController;

    /**
     *  This is used to access the calls log handler and the calls report.
     *
     *  @see com.garvilia.talon.cad.CallsLogCustomReportHandler
     */
    private CADClientHandler CADClient;

    /**
     *  This is the calls report item.  Its creation date/time is shown in the info label.
     */
    private TDMiscInfo ReportItem;

    /**
     * Table Definition file for assigned calls (xml)
     *
     */
    private JXMLTABLEDEF TableDefAssignedCalls;
    private JXMLTABLEDEF TableDefPendingCalls;

    private JSCROLLPANE TableScroll_AssignedCalls;
    private JSCROLLPANE TableScroll_PendingCalls;

    /**
     * Both stay null until AddViewControls runs. Either one is null if the calls log handler had
     * no section for it.
     */
    private JXMLTABLE TableAssignedCalls;
    private JXMLTABLE TablePendingCalls;

    /**
     *  Current date/time of the report item.
     */
    private JLabel LblLastUpdated;

    /**
     * Constructor
     */
    public TVCADCalls(TalonClientController client, TViewController controller, MCLANG mc)
	{
		super(TViewNames.CAD_Calls, controller, "TVCADCalls", mc);
        ClientController = client;
        // Must be set before LoadTableDefinitions, which reads the definition strings from
        // CADClient.
        CADClient = ClientController.GetCADClient();
        LoadTableDefinitions();
	}

    /**
     *  Here we add the controls to the talon view.
     */
    public void AddViewControls(JCONTAINER viewContainer)
    {
        MC.Trace("TVCADCalls.AddViewControls");

        // The tables must exist before they are wrapped in scroll panes below.
        CreateTables();

        TableScroll_AssignedCalls = CreateScrollPane(viewContainer, TableAssignedCalls, "Assigned Calls");
        TableScroll_PendingCalls = CreateScrollPane(viewContainer, TablePendingCalls, "Pending Calls");

        // Assigned calls go in the top pane and pending calls in the bottom one.
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, TableScroll_AssignedCalls, TableScroll_PendingCalls);
        viewContainer.Format(80);
        viewContainer.Add(splitter);

        SplitterLocationController.AddSelfControlledSplitterLocationManager(splitter, this, 0, ViewController);

        viewContainer.NextLine();
        viewContainer.Format(16);
        LblLastUpdated = viewContainer.AddLabel("");
        // ReportItem comes from ViewActivating or SetReportItem. It is null when the report could
        // not be fetched, and the label then shows the error text in place of a time.
        String updateLabel = (ReportItem != null ? ReportItem.GetCreatedDateTimeDisplay() : " - Error: Unable to retrieve report from server - ");

        // UpdateInfoLabel adds the prefix, so the error reads "Last changed  - Error: Unable to
        // retrieve report from server - ".
        UpdateInfoLabel(updateLabel);

        MC.Trace("TVCADCalls.AddViewControls end");
    }

    /**
     *  We don't do anything here.  (We don't have an edit control)
     */
    public void AdvanceFocus()
    {
    }

    /**
     *  We don't do anything here.
     */
    public void CopyToClipboard()
    {
    }

    /**
     * The table gets its own scroll pane inside a container under the padded title. That container
     * is wrapped in a second scroll pane, and that outer pane is what goes into the splitter.
     */
    private JSCROLLPANE CreateScrollPane(JCONTAINER viewContainer, JComponent comp, String label)
    {
        JCONTAINER cont = new JCONTAINER(viewContainer.GetListener(), MC);
        cont.Format(16);
        cont.Add(new HeaderLabel("             " + label));

        cont.NextLine(-3);
        cont.Format(80);
        cont.Add(CreateScrollPane(comp));

        return CreateScrollPane(cont);
    }

    private void CreateTables()
    {
        CallsLogCustomReportHandler handler = CADClient.GetCallsLogHandler();
        TableAssignedCalls = CreateTable(TableDefAssignedCalls, handler.GetAssignedCallsSection());
        TablePendingCalls = CreateTable(TableDefPendingCalls, handler.GetPendingCallsSection());
    }

    /**
     * Rows are the sub-elements of the section. When the section is missing, an error is traced
     * and null is returned.
     */
    private JXMLTABLE CreateTable(JXMLTABLEDEF def, XMLPROPERTY parentSection)
    {
        String fName = "CreateTable";

        JXMLTABLE table = null;

        if(parentSection != null)
        {
            table = JXMLTABLE.CreateTable(def, parentSection.GetSubElements(), this);
        }
        else
            TraceError(fName + ": Parent section was null");

        return table;
    }

    /**
     * This view is filled through UpdateRow, not from view items, so the call is only traced. A
     * stack trace is taken when debugging so the caller can be found.
     */
    public void DoSetViewContents(TUIViewItemSet currentViewItems, TUIViewItemSet previousViewItems)
    {
        String fName = "DoSetViewContents";

        String msg = fName + ": Warning the CAD Calls view does not use traditional View Contents.  This method is ignored.";

        if(IsDebugging())
            TraceStack(msg);
        else
            TraceCall(msg);
    }

    /**
     *  Currently printing is not supported for this view.
     */
    public PrintData GetPrintData()
    {
        return null;
    }

    /**
     *  Returns the value of the given column in the selected row of either table as a string,
     *  or null if no row is selected.
     */
    public String GetSelectedCell(int columnIdx)
    {
        // The assigned table is checked first. The pending table is only used when the assigned
        // table has no selection.
        String val = null;

        JSIMPLETABLE table = TableAssignedCalls;

        int row = TableAssignedCalls.getSelectedRow();

        // If no selection here, check other table
        // one and only one table should be selected at a time
        if(row < 0)
        {
            row = TablePendingCalls.getSelectedRow();
            table = TablePendingCalls;
        }

        if(row >= 0)
        {
            Object valObj = table.getValueAt(row, columnIdx);
            // A null cell value becomes the string "null", because "" + null yields "null".
            val = "" + valObj;
        }

        return val;
    }

    /**
     *  Loads the table definitions if they are not loaded yet.
     */
    protected void InitializeViewDisplayOptions()
    {
        // The definitions are normally loaded in the constructor. Both are reloaded if either one
        // is missing.
        if(TableDefAssignedCalls == null || TableDefPendingCalls == null)
            LoadTableDefinitions();
    }

    private void LoadTableDefinitions()
    {
        /* Get the table definition file for assigned calls */
        String tableDefAssignedCalls = CADClient.GetCADTableDefinitionString("CADTableAssignedCalls", "jtable_assignedcalls.xml");

        /* Get the table definition file for pending calls */
        String tableDefPendingCalls = CADClient.GetCADTableDefinitionString("CADTablePendingCalls", "jtable_pendingcalls.xml");

        // One customizer is shared by both definitions. Custom classes named in a definition are
        // built through TalonTools with this view's client controller.
        JXMLTABLECUSTOMIZERI customizer = new JXMLTABLECUSTOMIZERA()
        {
            public Object GetCustomClass(String fullClassName, Map cache, Object settingsObject)
            {
                return TalonTools.CreateSimpleTalonClass(fullClassName, ClientController, settingsObject);
            }
        };

        TableDefAssignedCalls = new JXMLTABLEDEF(tableDefAssignedCalls, new TableHelper(), MC);
        TableDefPendingCalls = new JXMLTABLEDEF(tableDefPendingCalls, new TableHelper(), MC);

        TableDefAssignedCalls.SetCustomizer(customizer);
        TableDefPendingCalls.SetCustomizer(customizer);

        AssertReq(TableDefAssignedCalls, "TableDef - Assigned Calls");
        AssertReq(TableDefPendingCalls, "TableDef - Pending Calls");
    }

    /**
     *  Sets the report item from the calls report held by CADClient.
     */
    public void SetReportItem()
    {
        // Passes true, where ViewActivating passes false.
        ReportItem = CADClient.GetCallsReport(true);
    }

    /**
     *  Handle displaying the report in a new window by:
     *  <PRE>
     *      1) Setting the report type of the EvtReportRequest object
     *      2) Setting the Incident Number field of the report request (based on the parm)
     *      3) Setting the SingleIncident element of the report request
     *      4) Passing the request to CADClient to show the report in a window
     *  </PRE>
     */
    public void ShowIncidentRecallReportInWindow(String incidentNumberString)
    {
        EvtReportRequest req = new EvtReportRequest(MC);

        // The incident number is set both as IncidentNumber and as SingleIncident.
        req.ReportType = "Incident Recall";
        req.IncidentNumber = incidentNumberString;
        req.SingleIncident = incidentNumberString;

        ClientController.GetCADClient().ShowReportInWindow(req);
    }

    /**
     *  Update the info label to show when the calls last changed
     */
    private void UpdateInfoLabel(String msg)
    {
        // Callable only after AddViewControls has created the label.
        LblLastUpdated.setText("Last changed " + msg);
    }

    /**
     *  Update one or both tables based on the report element.
     *
     *  @param reportElement The XML element which represents a row to insert/remove/change
     *  @param remove boolean true = remove the row from the list  false = Add/Update the row
     *  @param pending true = the row belongs to the pending calls table, false = the assigned calls table
     */
    public void UpdateRow(XMLPROPERTY reportElement, boolean remove, boolean pending)
    {
        // reportElement must not be null. Its whole tree is traced before any table is touched.
        MC.Trace("TVCADCalls.UpdateRow isPending:" + pending + " isRemove:" + remove + "\n" + reportElement.ShowTree());

        // Assigned is false, pending is true
        JXMLTABLE table = (pending ? TablePendingCalls : TableAssignedCalls);
        JXMLTABLE otherTable = (!pending ? TablePendingCalls : TableAssignedCalls);

        // Rows are matched by using the report element as the tag. Whatever the flags are, the
        // element is then deleted from the other table. A call that moves from pending to
        // assigned, or back, therefore ends up in one table only.
        boolean tableUpdated = false;

        // if it's a remove event, then we just remove the row
        // note that this assumes that row is in the current table.
        // if it wasn't on this table then it might still be present
        // on the other one.
        if(remove)
            tableUpdated = table.DeleteRowByTag(reportElement, false);
        else
        {
            // refresh the single row
            tableUpdated = table.RefreshRowByTag(reportElement, false);

            // false means no row carried this tag. An update for an unknown call is added as a new
            // row.
            if(tableUpdated)
                MC.Trace("Existing row was found and updated.");
            else
            {
                MC.Trace("Existing row was NOT found.  Will add row for this element.");
                table.AddRow(reportElement);
            }
        }

        // even if the row was deleted from the current table, it might still
        // be present in the other table
        boolean bDeleted = otherTable.DeleteRowByTag(reportElement, false);
        MC.Trace("Delete Row: " + bDeleted);

        MC.Trace("Pending table contains: " + otherTable.GetRowCount() + " row(s)");

        // Both tables are re-sorted, since either one may have gained, changed or lost a row.
        table.Sort();
        otherTable.Sort();

        // Update the label
        UpdateInfoLabel("" + BASUTIL.DisplayTime(79));
    }

    /**
     *  Fire both tables to display changes.
     */
    public void UpdateTables()
    {
        // Requires both tables to have been created by AddViewControls.
        TablePendingCalls.FireTableChanged();
        TableAssignedCalls.FireTableChanged();
    }

    /**
     *  Get the calls report from CADClient when the view is activated.
     */
    public void ViewActivating(TViewI view)
    {
        MC.Trace("TVCADCalls.ViewActivating");
        // The report is fetched again on every activation. A null result is shown as an error in
        // the info label.
        ReportItem = CADClient.GetCallsReport(false);
        MC.Trace("TVCADCalls.ViewActivating after GetCallsReport");
    }


}
