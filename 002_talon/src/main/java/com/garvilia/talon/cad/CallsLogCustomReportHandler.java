/*
 * Keeps a cached calls-log report split into assigned and pending sections, and pushes row changes
 * to the calls view. A full report first passes through ConvertEventToXML, which copies each
 * cEvent's incident number into an attribute and drops events that have none. SetCachedReportXML
 * then regroups the CallsList children by cIncidentStatus and keeps references to the two new
 * section nodes. Update reports go through FindUpdateInstructions, which regroups them the same
 * way and marks each event with a myPending flag. AddUpdateToReport and both view updaters read
 * that flag to pick a section or table, and AddUpdateToReport relies on SetCachedReportXML having
 * run first.
 */
package com.garvilia.talon.cad;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.ui.TVCADCalls;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as a CAD event handler and also as its own update-instruction finder, current-view
 * updater and add-to-report updater for the base report handler.
 */
public class CallsLogCustomReportHandler
    extends CustomReportViewHandler
    implements CADEventHandlerI,
        CustomReportViewHandler.UpdateInstructionFinder,
        CustomReportViewHandler.CurrentViewUpdater,
        CustomReportViewHandler.AddToReportUpdater {

    /**
     * Set on each update cEvent to record whether it came from the PendingCalls section; read back
     * when choosing the section or table for that row.
     */
    private final static String X_ATTR_MyPending = "myPending"; //Bool
    /**
     * Holds the incident number copied onto each event; AddUpdateToReport uses it to find the same
     * call in the opposite section.
     */
    private final static String X_ATTR_MyIncidentID = "myIncidentID"; //String

    /**
     * Both section fields refer to nodes found inside the report given to SetCachedReportXML; they
     * stay null until that method runs.
     */
    private XMLPROPERTY CachedAssignedCallsSection;
    private XMLPROPERTY CachedPendingCallsSection;

    public CallsLogCustomReportHandler(TalonClientController clientController) {
        super("CallsLogCustomReportHandler", TViewNames.CAD_Calls, null, null, null, clientController);
    }

    /**
     * Appends every cEvent child of the section to the list and tags each with the given pending
     * flag; a null section adds nothing.
     */
    private void AddUpdateInstructionsToList(
        List updateInstructions,
        XMLPROPERTY instructionSection,
        boolean pending) {
        String fName = "AddUpdateInstructionsToList";
        if(IsDebugging())
            DebugCall("AddUpdateInstructionsToList: ( "
                            + (pending ? "Pending" : "Assigned")
                            + " ) calls.");
        if(IsDebugging()) {
            MC.Trace("AddUpdateInstructionsToList: instructionSection:"
                                + "\n" + XMLTOOLS.ShowTree(instructionSection));
        }
        if(instructionSection != null) {
            // Only cEvent children are taken, so any other child of the section never becomes an
            // update instruction.
            XMLELEMENT[] subElements = instructionSection.GetSubElementArray("cEvent");
            for(int i = 0; i < subElements.length; i++) {
                XMLELEMENT subElement = subElements[i];
                //Will flag pending as an attribute on the object.
                subElement.SetAttrBool(X_ATTR_MyPending, pending);
                updateInstructions.add(subElement);
            }
        }
        else {
            return;
        }
    }

    /**
     * The flag on the new item picks the target section. If the item carries an incident ID, the
     * element with the same ID is first removed from the opposite section. For example, a call
     * that changes from Pending to Assigned arrives with the flag false: it leaves the pending
     * section and joins the assigned one, so it is not listed twice.
     */
    public void AddUpdateToReport(
        XMLPROPERTY newItem,
        XMLPROPERTY reportXML) { //The cached report to add to.
        String fName = "AddUpdateToReport";
        boolean pending = newItem.GetAttrBool(X_ATTR_MyPending);
        XMLPROPERTY section =
            (pending ? CachedPendingCallsSection : CachedAssignedCallsSection);
        XMLPROPERTY otherSection =
            (!pending ? CachedPendingCallsSection : CachedAssignedCallsSection);
        String incidentID = newItem.GetAttrStr(X_ATTR_MyIncidentID);
        if(IsStringSet(incidentID))
            otherSection.RemoveSubElement(X_ATTR_MyIncidentID, incidentID);
        if(IsDebugging())
            DebugCall("AddUpdateToReport: A new item was received via status update."
                            + "  Will add to listing."
                            + "  Current size ("
                            + (section != null ? (section.GetSubElementCount() + "") : "Null") + ")..."
                            );
        // When no cached section exists, the row is only logged as an error and is dropped.
        if(section != null) {
            section.AddSubElement(newItem);
        }
        else {
            TraceError("AddUpdateToReport: Section XML has not been set."
                                + "  Unable to add new row.");
        }
    }

    /**
     * Walks every cEvent under cFields, reads its incident number by relative path and stores it
     * in the myIncidentID attribute. Events without a number are detached from their parent, so
     * they never reach either section or the view.
     */
    private void AssignIncidentIDsToReportXML(XMLPROPERTY reportXML) {
        String fName = "AssignIncidentIDsToReportXML";
        if(IsDebugging())
            DebugCall(fName);
        XMLPROPERTY fieldsSection = reportXML.GetProperty("cFields");
        List incidents = XMLTOOLS.FindAllSubElements(fieldsSection, "cEvent");
        if(IsDebugging())
            DebugTrace("Assigning IDs to ("
                                + incidents.size() + ") call(s)...");
        STRINGCOLLECTION pathElements = new STRINGCOLLECTION(MC);
        pathElements.AddItem("cEvent");
        pathElements.AddItem("cFields");
        pathElements.AddItem("cIncidentNumber");
        // The three names are joined with "/" into the relative path handed to GetPropertyValue
        // for each event.
        String searchPath = pathElements.GetListing("/", false);
        XMLPROPERTY incidentXML;
        for(Iterator iterator = incidents.iterator(); iterator.hasNext(); ) {
            incidentXML = (XMLPROPERTY)iterator.next();
            String incidentID = XMLTOOLS.GetPropertyValue(incidentXML, searchPath);
            if(IsStringSet(incidentID)) {
                //Used for tracking records on client side.
                incidentXML.SetAttrStr(X_ATTR_MyIncidentID, incidentID);
                if(IsDebugging())
                    DebugTrace("Set incident ID ( " + incidentID
                                        + " ): " + incidentXML);
            }
            else {
                TraceError("AssignIncidentIDsToReportXML: No assignable incident number for report item."
                                    + "  It will be removed.\n"
                                    + XMLTOOLS.ShowTree(incidentXML));
                // Detaching changes the report tree, not the incidents list already being
                // iterated.
                incidentXML.RemoveSelfFromParent(); //Don't show.
            }
        }
    }

    protected XMLPROPERTY ConvertEventToXML(EvtUpdateableReport updateReport) {
        // The base conversion runs first, and its result is then tagged and pruned in place before
        // it is returned.
        XMLPROPERTY reportXML = super.ConvertEventToXML(updateReport);
        //This will assign an ID and remove unassignable records, so we should
        //perform the process when first defining the cached report XML structure.
        AssignIncidentIDsToReportXML(reportXML);
        return reportXML;
    }

    //Sort the records for the two sections.
    //Returns the same XML with two new properties added to the
    //CallsList named "AssignedCalls" and "PendingCalls".
    //Modifies XML in place, as well as returning a reference to it.
    private XMLPROPERTY ConvertToTwoSectionXML(XMLPROPERTY reportXML) {
        String fName = "ConvertToTwoSectionXML";
        XMLPROPERTY callsSection =
            (XMLPROPERTY)XMLTOOLS.FindSubElement(reportXML, "CallsList");
        // The events are captured before CallsList is cleared, because the loop re-inserts each
        // one under a new section element.
        XMLPROPERTY[] events = callsSection.GetSubPropertyArray("cEvent");
        //Remove all events.
        callsSection.RemoveAllSubElements();
        //Will insert sections into parent element.
        XMLPROPERTY assignedSection = callsSection.AddProperty("AssignedCalls");
        XMLPROPERTY pendingSection = callsSection.AddProperty("PendingCalls");
        XMLPROPERTY evt, section;
        String status;
        for(int i = 0; i < events.length; i++) {
            evt = events[i];
            section = null;
            status = XMLTOOLS.GetDeepPropertyValue(evt, "cIncidentStatus");
            // Closed calls are grouped with assigned ones. Any other status, including a missing
            // one, is logged, and the event is left out because it has already been removed from
            // CallsList.
            if("Assigned".equals(status) || "Closed".equals(status))
                section = assignedSection;
            else if("Pending".equals(status))
                section = pendingSection;
            else
                TraceError("ConvertToTwoSectionXML: Invalid event status: ( "
                                    + status + " )\n" + XMLTOOLS.ShowTree(evt));
            if(section != null)
                section.AddSubElement(evt);
        }
        return reportXML;
    }

    //Returns an array with the Assigned sections followed
    //by the Pending calls section.
    private XMLPROPERTY[] GetAssignedAndPendingCallsSections(XMLPROPERTY reportXML) {
        // Regroups the report in place, then looks up the two new section nodes. Callers depend on
        // the order: index 0 is assigned, index 1 is pending.
        reportXML = ConvertToTwoSectionXML(reportXML);
        XMLPROPERTY assignedCallsSection =
            (XMLPROPERTY)XMLTOOLS.FindSubElement(reportXML, "AssignedCalls");
        XMLPROPERTY pendingCallsSection=
            (XMLPROPERTY)XMLTOOLS.FindSubElement(reportXML, "PendingCalls");
        return (new XMLPROPERTY[] {
                assignedCallsSection,
                pendingCallsSection
            });
    }

    public XMLPROPERTY GetAssignedCallsSection() {
        return CachedAssignedCallsSection;
    }

    public XMLPROPERTY GetPendingCallsSection() {
        return CachedPendingCallsSection;
    }

    public boolean HandleEvent(EvtBaseEvent evt) {
        // Only calls-log report responses are handled; any other event returns false and is left
        // untouched.
        boolean handled = evt instanceof EvtReportResponseCallsLog;
        if(handled)
            HandleReport((EvtReportResponseCallsLog)evt);
        return handled;
    }

    public List FindUpdateInstructions(XMLPROPERTY updateReportXML) {
        String fName = "FindUpdateInstructions";
        List updateInstructions = new ArrayList();
        // The update report is regrouped in place, just as a full report is when it is cached.
        XMLPROPERTY[] assAndPendingCallsSections = GetAssignedAndPendingCallsSections(updateReportXML);
        //Loads these with elements noting whether or not they are Assigned or Pending.
        AddUpdateInstructionsToList(updateInstructions, assAndPendingCallsSections[0], false);
        AddUpdateInstructionsToList(updateInstructions, assAndPendingCallsSections[1], true);
        // The trace prints the list contents themselves, not a count of them.
        if(IsDebugging())
            DebugTrace("FindUpdateInstructions: Returning ("
                                + updateInstructions + ") update instruction(s).");
        return updateInstructions;
    }


    protected void SetCachedReportXML(XMLPROPERTY reportXML)
    {
        if(IsDebugging())
            DebugCall("SetCachedReportXML");
        // The report is split before the base class caches it, so the cached report already has
        // the two-section layout and the fields point into it.
        XMLPROPERTY[] assAndPendingCallsSections = GetAssignedAndPendingCallsSections(reportXML);
        super.SetCachedReportXML(reportXML);
        CachedAssignedCallsSection = assAndPendingCallsSections[0];
        CachedPendingCallsSection = assAndPendingCallsSections[1];
    }

    /**
     * Uses the CFS window when it is enabled and present; otherwise it uses the controller's
     * current view. In both cases each element's myPending flag picks the pending or the assigned
     * table, and isRemove applies to every element in the list.
     */
    public void UpdateActiveView(
        EvtUpdateableReport updateReport,
        List updatedElements, //Of cEvent objects to add to the view...
        boolean isRemove) { //Removal mode?
        String fName = "CallsLogCustomReportHandler.UpdateActiveView";
        MC.Trace("CallsLogCustomReportHandler.UpdateActiveView: Remove ("
                           + isRemove + ")");
        if(UsingCFSWindow && (CFSWindow != null)) {
            //By row.
            XMLPROPERTY updatedElement;
            for(Iterator iter = updatedElements.iterator(); iter.hasNext(); ) {
                updatedElement = (XMLPROPERTY)iter.next();
                boolean pending = updatedElement.GetAttrBool(X_ATTR_MyPending);
                if(IsDebugging())
                    DebugTrace("Updating view.  Remove? ("
                                    + isRemove + ") Table ( "
                                    + (pending ? "Pending" : "Assigned") + " ):\n" + XMLTOOLS.ShowTree(updatedElement));
                CFSWindow.UpdateRow(updatedElement, isRemove, pending);
            }
        }
        else {
            MC.Trace("CallsLogCustomReportHandler.UpdateActiveView: Not CFSWindow");
            // Assumes the current view is the calls view; if another view is current, this cast
            // throws ClassCastException.
            TVCADCalls view =
                (TVCADCalls)ClientController.GetViewController().GetCurrentView();
            //By row.
            XMLPROPERTY updatedElement;
            for(Iterator iter = updatedElements.iterator(); iter.hasNext(); ) {
                updatedElement = (XMLPROPERTY)iter.next();
                boolean pending = updatedElement.GetAttrBool(X_ATTR_MyPending);
                MC.Trace("Updating view.  Remove? ("
                                   + isRemove + ") Table ( "
                                   + (pending ? "Pending" : "Assigned") + " ):\n" + XMLTOOLS.ShowTree(updatedElement));
                view.UpdateRow(updatedElement, isRemove, pending);
            }
        }
    }

    /**
     * Unlike UpdateActiveView, this looks up the calls view by name whether or not it is current,
     * and does nothing when no such view exists.
     */
    public void UpdateView(
        EvtUpdateableReport updateReport,
        List updatedElements, //Of cEvent objects to add to the view...
        boolean isRemove) { //Removal mode?
        TVCADCalls view =
            (TVCADCalls)ClientController.GetViewController().GetView(TViewNames.CAD_Calls);
        if(view != null) {
            //By row.
            XMLPROPERTY updatedElement;
            for(Iterator iter = updatedElements.iterator(); iter.hasNext(); ) {
                updatedElement = (XMLPROPERTY)iter.next();
                boolean pending = updatedElement.GetAttrBool(X_ATTR_MyPending);
                MC.Trace("Updating view.  Remove? ("
                                   + isRemove + ") Table ( "
                                   + (pending ? "Pending" : "Assigned") + " ):\n" + XMLTOOLS.ShowTree(updatedElement));
                view.UpdateRow(updatedElement, isRemove, pending);
            }
        }
        else {
            return;
        }
    }
}
