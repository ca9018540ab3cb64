package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADTools;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtReportRequestChoiceList;
import com.garvilia.talon.cad.EvtReportResponseChoiceList;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.ui.TUIViewItemSet;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.util.MCLANG;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *  This subclass of TVCADMessageList exists only to override the DoSetViewContentsBottom
 *  method.  Some events (e.g. reports) will contain "list info" which will affect the second
 *  table display.  The user will be able to select choices.
 *
 *  @see TVCADMessageList
 */
public class TVCADReportList extends TVCADMessageList
{

    /**
     * On a double click with exactly one selected row, that row is sent back to the server as the
     * user's choice, and the reply is handled by CADClient. Single clicks and multi-row selections
     * do nothing.
     */
    private class ChoiceTableMouseListener extends MouseAdapter
    {
        private JSIMPLETABLE Table;
        private String ReportType;
        private String Custom1;

        private ChoiceTableMouseListener(JSIMPLETABLE table, String reportType, String custom1)
        {
            Table = table;
            ReportType = reportType;
            Custom1 = custom1;
        }

        public void mouseClicked(MouseEvent e)
        {
            int clickCount = e.getClickCount();
            if(clickCount > 1)
            {
                // Double click
                Object tags[] = Table.GetSelectedRowTags();
                if(tags.length == 1)
                {
                    // Right now we just REQUIRE that a row was selected.
                    if(tags[0] instanceof XMLPROPERTY)
                    {
                        XMLPROPERTY rowDef = (XMLPROPERTY) tags[0];
                        // ReportType and Custom1 come from the report's cFields, read when the
                        // table was built.
                        EvtReportResponseChoiceList selection = new EvtReportResponseChoiceList(MC);
                        selection.AddRow(rowDef);
                        selection.ReportType = ReportType;
                        selection.Custom1 = Custom1;

                        if(IsDebugging())
                            DebugTrace("Sending choice/list selection to server");

                        // The choice list is sent embedded in a request wrapper. The server's
                        // reply is passed on to be handled.
                        EvtReportRequestChoiceList requestWrapper = new EvtReportRequestChoiceList(MC);
                        requestWrapper.SetEmbeddedChoiceList(selection);
                        EvtBaseEvent response = CADClient.SendCADEventToMB(requestWrapper);
                        CADClient.HandleResponseFromServer(response);
                    }
                    else
                        TraceError("The selected row did not have an XMLPROPERTY as its row tag: " + tags[0]);
                }
            }
        }

    }

	/**
	 * 23303 is the text number of the view title. The logger is set up only after the base
	 * constructor has run.
	 */
	public TVCADReportList(TalonClientController talonClient, TViewController controller, MCLANG mc)
	{
		super(talonClient, controller, 23303, "F_CAD_Report", "CADTableReports", "jtable_report.xml", mc);
        InitLogger();
	}

    /**
     *  If the message's content type is XML and it's a TDMiscInfo item
     *  then it's possible that the report is a "list info" reference.  If it is we
     *  will not send it to the super class to do any regular processing.
     */
    protected void DoSetViewContentsBottom(TUIViewItemSet viewItems)
    {
        // The choice table path is taken only for a misc info owner whose contents hold a ListInfo
        // element. Everything else gets the regular display.
        String fName = "DoSetViewContentsBottom";

        boolean doSuper = true;

        if(viewItems != null)
        {
            if(IsDebugging())
                DebugCall(fName + ":\n" + viewItems.toString(false, false));

            TBaseItem owner = viewItems.GetOwnerItem();

            if(owner instanceof TDMiscInfo)
            {
                TDMiscInfo miscInfo = (TDMiscInfo) owner;
                XMLPROPERTY contentsXML = miscInfo.GetContentsXML();

                XMLELEMENT toFindListInfo = new XMLELEMENT("ListInfo", MC);

                XMLELEMENT choiceListXML = XMLTOOLS.FindSubElement(contentsXML, toFindListInfo);

                if(choiceListXML != null)
                {
                    if(IsDebugging())
                        DebugTrace("Report is a user choice / list.  Will use special display.");

                    doSuper = false;

                    JSIMPLETABLE newTable = CADTools.CreateTableForChoiceList(choiceListXML, ClientController, false);

                    // A double click on a row sends the selected row back to the server
                    XMLELEMENT toFindCADFields = new XMLELEMENT("cFields", MC);
                    XMLPROPERTY cadFields = (XMLPROPERTY) XMLTOOLS.FindSubElement(contentsXML, toFindCADFields);

                    // Without cFields the choice table is still shown, but double clicks on it do
                    // nothing.
                    if(cadFields != null)
                    {
                        String reportType = cadFields.GetPropertyValue("cReportType");
                        String custom1 = cadFields.GetPropertyValue("cCustom1");

                        newTable.addMouseListener(new ChoiceTableMouseListener(newTable, reportType, custom1));
                    }


                    // Replaces the bottom display, and the super class is not called.
                    SetCustomBottomControl(newTable);
                }

            }
        }

        if(doSuper)
        {
            // Clears any choice table left by an earlier report before the regular display is set
            // up.
            SetCustomBottomControl(null);
            super.DoSetViewContentsBottom(viewItems);
        }

    }
}
