/*
 * Opens an incident recall report when a user double-clicks the unit column or the incident number
 * column of a table, with column positions read from the table's XML definition. The chosen report
 * plugin runs on its own thread and gets the cell's value, row, column, table and controller.
 */
package com.garvilia.talon.cad.client;

import com.garvilia.talon.cad.client.plugin.IncidentRecallReportPluginImpl;
import com.garvilia.talon.cad.client.plugin.TablePluginEvt;
import com.garvilia.talon.cad.client.plugin.TablePluginI;
import com.garvilia.talon.cad.client.plugin.UnitIncidentRecallReportPluginImpl;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;

public class UnitStatusListener extends TableMouseListener
{
    public static final String X_ATTR_IncidentNumberColumnIdx = "IncidentNumberColumnIdx";
    public static final String X_ATTR_UnitColumnIdx = "ColumnIdx";

    /**
     * Column positions read from the ColumnIdx and IncidentNumberColumnIdx attributes; both are -1
     * until SetData has an XML definition.
     */
    private int UnitColumnIdx = -1, CallNumberColumnIdx = -1;

    public UnitStatusListener(MCTRACE mc)
    {
        super("UnitStatusListener", mc);
    }

    @Override
    public void SetData(Object dataObj)
    {
        super.SetData(dataObj);
        if (XMLDef != null)
        {
            CallNumberColumnIdx = XMLDef.GetAttrInt(X_ATTR_IncidentNumberColumnIdx);
            UnitColumnIdx = XMLDef.GetAttrInt(X_ATTR_UnitColumnIdx);
        }
    }
    @Override
    protected void ColumnDoubleClicked(final int row, final int col)
    {
        String data = null;
        TablePluginI plugin;

        // The unit column is tested first, so if both attributes give the same index the unit
        // report wins.
        if (col == UnitColumnIdx)
        {
            data = GetCellData(row, col, Table);
            plugin = new UnitIncidentRecallReportPluginImpl();
        }
        else if (col == CallNumberColumnIdx)
        {
            data = GetCellData(row, col, Table);
            plugin = new IncidentRecallReportPluginImpl();
        }
        else
        {
            plugin = null;
        }

        // data stays null only for other columns; GetCellData never returns null, so a matched
        // column always starts the plugin, even with an empty value.
        if (data != null)
        {
            final TablePluginEvt evt = new TablePluginEvt(data, row, col, Table, ClientController);
            THREADI runner = new THREADI()
            {
                @Override
                public void RunInThread(int function, Object data)
                {
                    plugin.InvokePlugin(evt);
                }
            };
            THREAD.StartThread(runner, "Show Incident Recall Report", MC);
        }
    }
}
