/*
 * Base mouse listener for XML-defined tables that turns repeated clicks on one row into a
 * double-click callback, leaving subclasses to decide what each column does. The table, XML
 * definition and client controller arrive through separate setters, and the table must be set
 * before any mouse event arrives. Click times and the last row and column are kept in fields
 * shared by mouseClicked and mouseDragged.
 */
package com.garvilia.talon.cad.client;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.util.DataObjectAcceptorI;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLEACCEPTORI;
import com.garvilia.util.swing.JXMLTCELLDATA;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public abstract class TableMouseListener extends LOGOBJ
    implements DataObjectAcceptorI, JXMLTABLEACCEPTORI, TalonClientAcceptorI, MouseListener, MouseMotionListener
{
    protected JXMLTABLE Table;
    protected TalonClientController ClientController;
    protected XMLPROPERTY XMLDef;

    public TableMouseListener(String className, MCTRACE mc)
    {
        super(className, mc);
    }
    /**
     * Abstracted handler for a double click on a specific cell in the table.
     */
    protected abstract void ColumnDoubleClicked(int row, int col);
    /**
     * Returns the tag's click data as text when present, else its display string; a tag that is
     * null or of another type yields an empty string, never null.
     */
    protected String GetCellData(int row, int col, JSIMPLETABLE table)
    {
        Object cellTagObj = table.GetCellTag(row, col);
        String cellValue = "";

        if (cellTagObj instanceof JXMLTCELLDATA)
        {
            JXMLTCELLDATA cellData = (JXMLTCELLDATA)cellTagObj;
            cellValue = cellData.GetDisplayString();
            Trace("Cell data from tag=\""+cellValue+"\".");

            Object clickData = cellData.GetClickData();

            if (clickData != null)
            {
                Trace("Using click data \""+clickData+"\".");
                cellValue = clickData.toString();
            }
            else
            {
                Trace("Click data not set.");
            }
        }
        else
        {
            TraceError("Expected cell tag of type " + JXMLTCELLDATA.class
                    + ", got " + (cellTagObj!=null?cellTagObj.getClass():null)+".");
        }
        return cellValue;
    }
    @Override
    public void SetData(Object dataObj)
    {
        final String fName = "SetData";

        if (IsDebugging()) DebugCall(": "+dataObj);
        if (dataObj instanceof XMLPROPERTY)
        {
            // Kept for subclasses to read; a value of the wrong type leaves any earlier definition
            // in place.
            XMLDef = (XMLPROPERTY) dataObj;
        }
        else
        {
            TraceError(fName+": Expected data object to be set and to be an XMLPROPERTY: "+dataObj);
        }
    }

    /**
     * -1 means that no click, fire, row or column has been recorded yet.
     */
    private long LastTimeClick = -1;
    private long LastTimeDoubleClickFired = -1;
    private int LastRowClicked = -1;
    private int LastColClicked = -1;

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt)
    {
        // Both gaps are measured before LastTimeClick is updated, so clickDif is the time since
        // the previous click.
        long clickDif = BASUTIL.GetTimeDiff(LastTimeClick);
        long lastTimeDoubleClickDif = BASUTIL.GetTimeDiff(LastTimeDoubleClickFired);
        int row = Table.rowAtPoint(evt.getPoint());
        int col = Table.columnAtPoint(evt.getPoint());

        // mouseDragged forwards here; drag events never fire the callback or reset the click time,
        // but they still update the remembered row and column below.
        boolean dragged = evt.getID() == java.awt.event.MouseEvent.MOUSE_DRAGGED;
        if (!dragged) LastTimeClick = BASUTIL.GetCurTimeMS();

        int AllowedClickTime = 1000;
        // Fires when the previous click was on the same row, more than a second has passed since
        // the last fire, and the clicks are under a second apart or Swing counts a double click.
        // Example: clicks on row 3 at 0 ms and 400 ms fire once; a third at 700 ms does not, as
        // only 300 ms have passed since firing.
        if (!dragged &&
            lastTimeDoubleClickDif > (long)AllowedClickTime &&
            row == LastRowClicked &&
            (clickDif < AllowedClickTime || evt.getClickCount() == 2))
        {
            try
            {
                LastTimeDoubleClickFired = BASUTIL.GetCurTimeMS();
                ColumnDoubleClicked(row, col);
            }
            catch (Exception e)
            {
                // Errors from the subclass callback are logged here so they do not leave the
                // listener.
                TraceError("TableMouseListener.mouseClicked: ", e);
            }
        }

        MC.Trace("TableMouseListener.mouseClicked row:" + row + " LastRowClicked:" + LastRowClicked);
        MC.Trace("TableMouseListener.mouseClicked col:" + col + " LastColClicked:" + LastColClicked);
        if (col != LastColClicked)
        {
            LastColClicked = col;
        }
        if (row != LastRowClicked)
        {
            LastRowClicked = row;
        }
    }
    @Override
    public void mouseDragged(java.awt.event.MouseEvent e)
    {
        mouseClicked(e);
    }
    @Override
    public void mouseMoved(java.awt.event.MouseEvent e)
    {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e)
    {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e)
    {
    }
    @Override
    public void SetTable(JXMLTABLE table)
    {
        if (IsDebugging()) DebugCall("SetTable: "+table);
        Table = table;
    }
    @Override
    public void SetTalonClient(TalonClientController clientController)
    {
        ClientController = clientController;
    }
}
