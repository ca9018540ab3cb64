/*
 * Handles the unit-status report view: it accepts unit-log report events and applies incremental
 * status updates to the report's XML and the on-screen rows. HandleEvent passes
 * EvtReportResponseUnitLog events to the inherited HandleReport. FindUpdateInstructions collects
 * the UnitElement nodes of an update. AddUpdateToReport appends a new row to the UnitList that
 * FindListingXML locates and caches. UpdateActiveView pushes changed elements either to the CFS
 * resource window or to the current TVCADUnitStatus view.
 */
package com.garvilia.talon.cad;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.ui.TVCADUnitStatus;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.Iterator;
import java.util.List;

public class UnitStatusCustomReportHandler extends CustomReportViewHandler implements  CADEventHandlerI,CustomReportViewHandler.UpdateInstructionFinder,CustomReportViewHandler.CurrentViewUpdater,CustomReportViewHandler.AddToReportUpdater
{

	/**
	 * Filled by FindListingXML when it finds a UnitList, and looked up again whenever a
	 * different report XML is passed in.
	 */
	private XMLPROPERTY CachedListingXML;
	/**
	 * The report XML whose UnitList is held in CachedListingXML; FindListingXML compares it by
	 * reference, so a different object with equal content still triggers a new lookup.
	 */
	private XMLPROPERTY CachedReportXML;
	public UnitStatusCustomReportHandler(TalonClientController cltCtlr) { super("UnitStatusCustomReportHandler", TViewNames.CAD_UnitStatus, null,null,null,cltCtlr); }

	public void AddUpdateToReport(XMLPROPERTY updateInstruction,XMLPROPERTY reportXML)
	{
        final String fName = "AddUpdateToReport";
        XMLPROPERTY listSection = FindListingXML(reportXML);
        if(IsDebugging()) DebugCall("AddUpdateToReport: A new item was received via status update.  Will add to listing.  Current size (" + (listSection != null ? listSection.GetSubElementCount() + "" : "Null") + ")...");
        // The row is appended after the existing rows; with no UnitList found, the update is
        // dropped and only an error is traced.
        if(listSection != null) listSection.AddSubElement(updateInstruction);
        else TraceError("AddUpdateToReport: Unit List XML has not been set.  Unable to add new row.");
	}

    public TDMiscInfo GetUnitStatusReport() { return super.GetReportItem(); }

	public boolean HandleEvent(EvtBaseEvent evt)
	{
		// instanceof is false for null, so a null event is reported as not handled rather than
		// throwing.
		boolean isHandled = evt instanceof EvtReportResponseUnitLog;
		if(isHandled) HandleReport((EvtReportResponseUnitLog)evt);
		return isHandled;
	}
    public XMLPROPERTY FindListingXML(XMLPROPERTY reportXML) {
        // A null cached listing also forces a search, so a report that has no UnitList is searched
        // again on every call and the result stays null.
        if(CachedListingXML == null || CachedReportXML != reportXML) {
            CachedReportXML = reportXML;
            CachedListingXML = (XMLPROPERTY)XMLTOOLS.FindSubElement(reportXML,"UnitList");
        }
        return CachedListingXML;
    }

    public List FindUpdateInstructions(XMLPROPERTY reportXML)
    {
        // Builds a match pattern named UnitElement, so every UnitElement beneath the report, at
        // whatever depth XMLTOOLS searches, counts as an update instruction.
        XMLELEMENT toFind = new XMLELEMENT("UnitElement",reportXML.GetMC());
        return XMLTOOLS.FindAllSubElements(reportXML,toFind);
    }

    public void UpdateView(EvtUpdateableReport report, List updatedElements, boolean isRemove) { /* do nothing */ }

    public void UpdateActiveView(EvtUpdateableReport report, List updatedElements, boolean isRemove)
    {
        MC.Trace("UnitStatusCustomReportHandler.UpdateActiveView. UsingCFSResourceWindow:" + UsingCFSResourceWindow + " CFSResourceWindow null? " + (CFSResourceWindow == null));
        // Both the flag and a non-null window are required; if either is missing, the updates go
        // to the current view instead.
        if(UsingCFSResourceWindow && CFSResourceWindow != null) {
            Iterator iter = updatedElements.iterator();
            while (iter.hasNext()) {
                XMLPROPERTY updatedElement = (XMLPROPERTY) iter.next();
                MC.Trace("UnitStatusCustomReportHandler.UpdateActiveView. updateElement:\n" + XMLTOOLS.ShowTree(updatedElement));
                CFSResourceWindow.UpdateRow(updatedElement , report.IsRemove, true);
            }
        }
        else {
            // Assumes the current view is a TVCADUnitStatus; any other view fails this cast with a
            // ClassCastException before any row is updated.
            TVCADUnitStatus unitStatusView = (TVCADUnitStatus) ClientController.GetViewController().GetCurrentView();
            Iterator iter = updatedElements.iterator();
            while (iter.hasNext()) {
                XMLPROPERTY updatedElement = (XMLPROPERTY) iter.next();
                unitStatusView.UpdateRow(updatedElement , report.IsRemove);
            }
        }
    }
}
