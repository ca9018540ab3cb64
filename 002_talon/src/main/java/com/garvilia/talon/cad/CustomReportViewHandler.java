package com.garvilia.talon.cad;

import com.garvilia.talon.TalonBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cfs.CFSMainWin;
import com.garvilia.talon.cfs.CFSResourceStatus;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
*** Handles updates to a CAD report that is displayed in a view<br>
*** 
**/

public class CustomReportViewHandler
extends TalonBaseObj {

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** A Callback interface to find the contents of a status update inside the main CAD unit status report.
    **/
    public interface UpdateInstructionFinder {

        /**
        *** Returns a List of update instructions given the updateReportXML as possibly containing those status 
        *** update instructions. 
        *** @param  updateReportXML  The XML that may contain update instructions.
        *** @return             A List of update instructions.
        **/
        List FindUpdateInstructions(XMLPROPERTY updateReportXML);

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** A Callback interface to add an update instruction to an XML/CAD report.
    **/
    public interface AddToReportUpdater {

        /**
        *** Adds an update instruction to a CAD status report represented with reportXML. 
        *** @param  updateInstruction  The update instruction.
        *** @param  reportXML         The XML/CAD report to which the update instruction is to be added.
        **/
        void AddUpdateToReport(XMLPROPERTY updateInstruction, XMLPROPERTY reportXML);

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** A Callback interface to apply updates to the view.
    **/
    public interface CurrentViewUpdater {

        /**
        *** Applies an update to the active view. 
        *** @param  updateReport   The report update instruction.
        *** @param  updatedElements The XML that was just updated based on updateReport.
        *** @param  isRemove    If true, the updated elements were removed.
        **/
        void UpdateActiveView(EvtUpdateableReport updateReport, List updatedElements, boolean isRemove);
        void UpdateView(EvtUpdateableReport updateReport, List updatedElements, boolean isRemove);

    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    protected boolean               UsingCFSWindow             = false;
    protected boolean               UsingCFSResourceWindow     = false;
    protected CFSMainWin            CFSWindow                 = null;
    protected CFSResourceStatus     CFSResourceWindow         = null;

    /** The name of associated view.
    **/

    protected String                        ViewName                = null;

    /** The classes' UpdateInstructionFinder. */
    protected UpdateInstructionFinder       InstructionFinder       = null;

    /** The classes' CurrentViewUpdater. */
    protected CurrentViewUpdater            ViewUpdater             = null;

    /** The classes' AddToReportUpdater. */
    protected AddToReportUpdater            AddUpdater              = null;

    /** Reference to the TalonClientController. */
    protected TalonClientController         ClientController         = null;

    /** Reference to the CADEventConverter. */
    protected CADEventConverter             EventConverter          = null;

    /** Reference to the custom report item (if a custom display is used for showing the report). */
    private TDMiscInfo                      ReportItem              = null;

    /** The current full unit status XML, cached to which updates are applied, see "SetCachedReportXML". */
    private XMLPROPERTY                     CachedReportXML         = null;

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
    *** Creates a new CustomReportViewHandler
    * @param clientController
    **/
    public CustomReportViewHandler(
            String viewName,
            AddToReportUpdater     addUpdater,
            UpdateInstructionFinder instructionFinder,
            CurrentViewUpdater     viewUpdater,
            TalonClientController clientController) {
        this("CustomReportViewHandler", viewName, addUpdater, instructionFinder, viewUpdater, clientController);
    }

    /**
    *** Creates a new CustomReportViewHandler with the given class name.
    *** Missing callbacks default to this instance.
    **/
    protected CustomReportViewHandler(
            String className,
            String viewName,
            AddToReportUpdater     addUpdater,
            UpdateInstructionFinder instructionFinder,
            CurrentViewUpdater     viewUpdater,
            TalonClientController clientController) {
        // clientController must be non-null; it is dereferenced before any field is set.
        super(className, clientController.GetMC());
        this.SetDbgID(viewName);
        this.ViewName           = viewName;
        // A null callback falls back to this instance, so a subclass passed null here must
        // implement that callback interface itself; otherwise the cast throws ClassCastException
        // during construction.
        this.AddUpdater         = (addUpdater       != null)? addUpdater       : (AddToReportUpdater)this;
        this.InstructionFinder  = (instructionFinder!= null)? instructionFinder: (UpdateInstructionFinder)this;
        this.ViewUpdater        = (viewUpdater      != null)? viewUpdater      : (CurrentViewUpdater)this;
        this.ClientController   = clientController;
        this.InitLogger();
        // The converter is built with the MC that the superclass constructor has already set.
        this.EventConverter     = new CADEventConverter(this.MC);
    }

    // ------------------------------------------------------------------------

    /**
    *** Converts an event to XML
    **/
    protected XMLPROPERTY ConvertEventToXML(EvtUpdateableReport report) {
        return this.EventConverter.ConvertEventToXML(report);
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets a reference to the report item (if a custom display is used for showing the report).
    *** @return  A reference to the report item.
    **/
    public TDMiscInfo GetReportItem() {
        return this.ReportItem;
    }

    // ------------------------------------------------------------------------

    /**
    *** Handles a report event.
    **/
    private void HandleNewReport(XMLPROPERTY reportXML) {
        final String fName = "HandleNewReport";
        this.DebugCall(fName);

        // cache XML contents
        this.SetCachedReportXML(reportXML);

        // misc info
        String origin   = "CAD Unit Status";
        String customDisplayCreator = "com.garvilia.talon.cad.UnitStatusDisplayItemCreator";
        String desc     = "Custom Report Item";

        // create report item
        TalonEngine engine = this.ClientController.GetTalonEngine();
        TDMiscInfo miscInfo = engine.CreateMiscInfo(null, false);
        miscInfo.SetAllowCaching(false);
        miscInfo.SetContentTypeXML();
        miscInfo.SetContents(XMLTOOLS.ShowTree(this.CachedReportXML));
        miscInfo.SetOrigin(origin);
        miscInfo.SetSource(origin);
        if (STRUTIL.IsStringSet(desc)) {
            miscInfo.SetDescription(desc);
        }
        miscInfo.SetCustomDisplayCreatorName(customDisplayCreator);
        // Once both this item and the cached XML are set, HandleUpdatedReport stops dropping
        // updates.
        this.SetCachedReportItem(miscInfo);
        miscInfo.SetNew(false);

        // keep only for this run
        miscInfo.SetAliveForThisRunOnly(true);
        engine.FlushEvents();

        // update display (re-activate view)
        if (this.IsViewActive()) {
            if (this.IsDebugging()) { this.DebugTrace("Controlled view is active.  Will update..."); }
            // No second ReactivateView is issued while one is already in progress, so this report
            // is not pushed to the view by this handler.
            if (this.ClientController.GetViewController().IsActivatingView()) {
                if (this.IsDebugging()) { this.DebugTrace("...view is already activating.  This update is ignored."); }
            } else {
                if (this.IsDebugging()) { this.DebugTrace("Reactivating view to display the update..."); }
                this.ClientController.GetViewController().ReactivateView();
            }
        }
        return;

    }

    // ------------------------------------------------------------------------

    /**
    *** Handles a report event.
    * @param report
    **/
    public void HandleReport(EvtUpdateableReport report) {
        final String fName = "HandleReport";
        if (this.IsDebugging()) { this.DebugCall(fName); }

        // A removal always goes through the update path. This mutates the caller's event, and a
        // removal that arrives before the first full report is dropped there.
        if (report.IsRemove) {
            // a removal is handled as an update of the cached report
        	report.IsUpdate = true;
        }

        XMLPROPERTY rptXML = this.ConvertEventToXML(report);
        if (this.IsDebugging()) { 
            this.DebugCall(fName + ": Status " + (report.IsUpdate? "update" : "report") + " received:\n" + XMLTOOLS.ShowTree(rptXML));
        }

        /* sound */
        this.ClientController.GetSoundHandler().PlayEventSound("CAD Status Screen Updated");

        /* handle report */
        if (report.IsUpdate) {
            this.HandleUpdatedReport(report, rptXML);
        } else {
            this.HandleNewReport(rptXML);
        }

    }

    // ------------------------------------------------------------------------

    /**
    *** Handles an updated report
    **/
    private void HandleUpdatedReport(EvtUpdateableReport report, XMLPROPERTY updateReportXML) {
        final String fName = "HandleUpdatedReport";
        if (this.IsDebugging()) { this.DebugCall(fName); }

        // Precondition: a full report has been handled first. Until then every update, including
        // removals, is discarded with only a debug trace.
        if ((this.ReportItem == null) || (this.CachedReportXML == null)) {
            if (this.IsDebugging()) {
                this.DebugTrace(fName + ":  Status update ignored.  Unit status report ( " + (this.ReportItem != null) + 
                    ") and XML ( " + (this.CachedReportXML != null) + ") must already be set to receive an update.");
            }
            return;
        }

        // ---------------------------------------------------------------------
        // find update instructions (one or more)
        List   updateInstructions = this.InstructionFinder.FindUpdateInstructions(updateReportXML);
        // The finder must return a non-null list. An empty list is logged as an error and nothing
        // is changed.
        if (updateInstructions.size() == 0) {
            this.TraceError(fName + ": Failed to find update instruction in status update:\n" + XMLTOOLS.ShowTree(updateReportXML));
            return;
        }

        // ---------------------------------------------------------------------
        // apply all updates found
        List   updatedElements     = new ArrayList();
        this.MC.Trace("Found (" + updateInstructions.size() + ") update instruction(s)");
        for (Iterator iter = updateInstructions.iterator(); iter.hasNext();) {

            // --
            XMLPROPERTY updateInstruction = (XMLPROPERTY)iter.next();
            // The pending flag is read before it is stripped, then re-applied after the
            // instruction is located. The instruction therefore never carries it while it is
            // adjusted and matched, and SetAllAttributes cannot overwrite the flag set on the
            // cached element.
            boolean     pending           = updateInstruction.GetAttrBool("myPending");
            this.MC.Trace(fName + ": " + "UsingCFSResourceWindow:" + this.UsingCFSResourceWindow + " pending:" + pending);
            this.MC.Trace(fName + ": " + "updateInstruction before adjustments:\n" + XMLTOOLS.ShowTree(updateInstruction));

            // --
            updateInstruction.RemoveAttribute("myPending");
            // For the CFS resource window, ID and MBID are dropped, District takes the value of
            // Precinct, and unit elements are flagged Show, plus Hide when their Group text is
            // CFSDispatcher.
            if (this.UsingCFSResourceWindow) {
                updateInstruction.RemoveAttribute("ID");
                updateInstruction.RemoveAttribute("MBID");
                updateInstruction.SetPropertyValue("District", updateInstruction.GetPropertyValue("Precinct"));
                if (updateInstruction.GetLocalName().equalsIgnoreCase("UnitElement")) {
                    updateInstruction.SetAttrBool("Show", true);
                    XMLELEMENT groupElement = updateInstruction.GetSubElement("Group");
                    if ((groupElement != null) && groupElement.GetText().equals("CFSDispatcher")) {
                        updateInstruction.SetAttrBool("Hide", true);
                    }
                }
            }

            // --
            this.MC.Trace(fName + ": " + "updateInstruction:\n" + XMLTOOLS.ShowTree(updateInstruction) +
                    " CachedReportXML:\n" + XMLTOOLS.ShowTree(this.CachedReportXML));

            // --
            XMLPROPERTY elementToUpdate = (XMLPROPERTY)XMLTOOLS.FindSubElement(this.CachedReportXML, updateInstruction);
            // A match in the cache is edited or removed in place. With no match, the adjusted
            // instruction itself is added as a new element, unless it is a removal.
            if (elementToUpdate != null) {
                // --
                elementToUpdate.SetAttrBool("myPending", pending);
                // - The "updateInstruction" "elements" may add new sub-elements to "elementToUpdate".
                // - "elementToUpdate" will be modified to include the changes.
                this.MC.Trace(fName + ": " + "calling HandleUpdatedReport_EditOrRemove");
                this.MC.Trace(fName + ": " + "elementToUpdate:\n" + XMLTOOLS.ShowTree(elementToUpdate));
                // Both branches append to updatedElements, so the view receives one entry per
                // applied instruction.
                this.HandleUpdatedReport_EditOrRemove(report, elementToUpdate, updateInstruction, updatedElements);
            } else if (!report.IsRemove) {
                // --
                updateInstruction.SetAttrBool("myPending", pending);
                // - The "updateInstruction" will become a new element in the "CachedReportXML"
                this.MC.Trace(fName + ": " + "calling HandleUpdatedReport_Add");
                this.HandleUpdatedReport_Add(updateInstruction, updatedElements);
            }

        }

        // ---------------------------------------------------------------------
        // update CachedReportXML and update View if it's currently active
        this.HandleUpdatedReport_UpdateReportAndViewIfActive(report, updatedElements);

    }

    // ------------------------------------------------------------------------

    /**
    *** Handles an updated event.  Adds a new status record.
    * @param updateInstruction
    * @param updatedElements
    **/
    private void HandleUpdatedReport_Add(XMLPROPERTY updateInstruction, List updatedElements) {
        final String fName = "HandleUpdatedReport_Add";

        // add item to current report XML
        this.AddUpdater.AddUpdateToReport(updateInstruction, this.CachedReportXML);

        // add updated element
        updatedElements.add(updateInstruction);

    }

    // ------------------------------------------------------------------------

    /**
    *** Handles an updated event.
    * @param report
    * @param elementToUpdate - The element to update
    * @param updateInstruction - The update information
    * @param updatedElements
    **/
    private void HandleUpdatedReport_EditOrRemove(
            EvtUpdateableReport report, 
            XMLELEMENT      elementToUpdate,
            XMLELEMENT      updateInstruction, 
            List             updatedElements) {
        // INVARIANT: (elementToUpdate != null) && (updateInstruction != null)
        if (this.IsDebugging()) {
            this.DebugTrace(
                "Found update instruction." +
                "\nUpdate element:\n\n" + 
                    XMLTOOLS.ShowTree(elementToUpdate) + 
                "\n\nWith update:\n\n" + 
                XMLTOOLS.ShowTree(updateInstruction));
        }

        // Update element here ...
        if (report.IsRemove) {
           // No sub-tree of updateInstruction's "elements" needs adding to elementToUpdate
           elementToUpdate.RemoveSelfFromParent();
        } else {
           // Now add the sub-tree of updateInstruction's "elements" to elementToUpdate
           XMLELEMENT.TransferSubElements(updateInstruction, elementToUpdate);
           // Only in the CAD calls view is the edited element moved between AssignedCalls and
           // PendingCalls, following the myPending flag set above. Each half of the move is
           // skipped when that section is absent from the cache.
           if (this.ViewName.equals(TViewNames.CAD_Calls)) {
              // Handle Call
              boolean          pending      = elementToUpdate.GetAttrBool("myPending");
              XMLPROPERTY assignedCallsSection = (XMLPROPERTY)XMLTOOLS.FindSubElement(this.CachedReportXML, "AssignedCalls");
              XMLPROPERTY pendingCallsSection  = (XMLPROPERTY)XMLTOOLS.FindSubElement(this.CachedReportXML, "PendingCalls");
              if (pending) {
                 if (assignedCallsSection != null) {
                    assignedCallsSection.RemoveSubElement(elementToUpdate);
                 }
                 if (pendingCallsSection != null) {
                    pendingCallsSection.AddSubElement(elementToUpdate);
                 }
              } else {
                 if (pendingCallsSection != null) {
                    pendingCallsSection.RemoveSubElement(elementToUpdate);
                 }
                 if (assignedCallsSection != null) {
                    assignedCallsSection.AddSubElement(elementToUpdate);
                 }
              }
           }
        }

        // add all update attributes and values (no sub-element) to elementToUpdate and store
        XMLTOOLS.SetAllAttributes(updateInstruction, elementToUpdate);
        updatedElements.add(elementToUpdate);

    }

    // ------------------------------------------------------------------------

    /**
    *** Handles an updated report and/or updates an active view 
    **/
    private void HandleUpdatedReport_UpdateReportAndViewIfActive(EvtUpdateableReport updateReport, List updatedElements) {
        final String fName = "HandleUpdatedReport_UpdateReportAndViewIfActive";
        this.MC.Trace(fName);

        // update full report
        String fullStatusXMLString = XMLTOOLS.ShowTree(this.CachedReportXML);
        if (this.IsDebugging()) { 
            this.DebugTrace("Updating full status XML:\n" + fullStatusXMLString);
        }
        this.ReportItem.SetContents(fullStatusXMLString);

        // active view?
        if (this.IsViewActive()) { 
            this.MC.Trace(fName + ". Controlled view is active.  Will update (" + updatedElements.size() + ") row(s).");
            // An active view gets the changed rows. An inactive non-CFS view still receives them
            // through UpdateView. With a CFS mode set but no window, nothing is updated beyond the
            // cache.
            this.ViewUpdater.UpdateActiveView(updateReport, updatedElements, updateReport.IsRemove);
        } else if (!this.UsingCFSWindow && !this.UsingCFSResourceWindow) { 
           this.ViewUpdater.UpdateView(updateReport, updatedElements, updateReport.IsRemove);
        } else {
            if (this.IsDebugging()) {
               this.DebugTrace(
                  "CAD unit status view was not active.  " +
                  "Updates will be recorded, but there is no UI to update.");
            }
         }
        return;

    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if the unit status view is active
    * @return True if the unit status view is active
    **/
    private boolean IsViewActive() {
        boolean active = false;
        // A set CFS window counts as active whatever view is current. A CFS flag with a null
        // window falls back to comparing the current view name.
        if (this.UsingCFSWindow && (this.CFSWindow != null)) {
            active = true;
        } else if (this.UsingCFSResourceWindow && (this.CFSResourceWindow != null)) {
            active = true;
        } else {
            String viewName = this.ClientController.GetViewController().GetCurrentViewName();
            active = STRUTIL.Equals(viewName, this.ViewName);
        }
        return active;
    }

    // ------------------------------------------------------------------------ 

    /**
    *** Sets the custom display item (if a custom display is used for showing the report).
    **/
    private void SetCachedReportItem(TDMiscInfo reportItem) {
        if (this.IsDebugging()) { this.DebugCall("SetCachedReportItem" + ((reportItem == null)? ": Null" : "")); }
        this.ReportItem = reportItem;
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the cached status report XML.  This must be the initial contents of the CAD unit status.
    *** Each status update will be applied (and cached) to this XML.
    **/
    protected void SetCachedReportXML(XMLPROPERTY reportXML) {
        if (this.IsDebugging()) { this.DebugCall("SetCachedReportXML" + ((reportXML == null)? ": Null" : "")); }
        this.CachedReportXML = reportXML;
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the CFS Resource Window
    **/
    protected void SetCFSResourceWindow(CFSResourceStatus cfsWindow) {
        this.CFSResourceWindow = cfsWindow;
        // This class never clears the flag again, even when cfsWindow is null.
        this.UsingCFSResourceWindow = true;
        return;
    }

    // ------------------------------------------------------------------------

    /**
    *** Sets the CFS Main Window
    **/
    protected void SetCFSWindow(CFSMainWin cfsWindow) {
        this.CFSWindow = cfsWindow;
        this.UsingCFSWindow = true;
        return;
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

}
