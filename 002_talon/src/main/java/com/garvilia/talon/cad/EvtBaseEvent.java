package com.garvilia.talon.cad;

import com.garvilia.mbridge.domain.cad.CadEventConverterFactory;
import com.garvilia.mbridge.domain.cad.CadEventConverterI;
import com.garvilia.util.DATASTOREI;
import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

/**
*** Abstract base class for all CAD events
**/

public abstract class EvtBaseEvent {

    // ------------------------------------------------------------------------

    // Properties pertaining to a specific class

    private String      ClassName;          // set in constructor

    // ------------------------------------------------------------------------

    // General properties common to all event classes

    public String       UnitNumber;         // the unit associated with this command
    public String       Juris;              // jurisdiction (optional)
    public String       CADUserID;          // CAD username (optional)
    public String       MBUserID;           // MessageManager username (optional)
    public boolean      ErrorFlag;          // CAD error flag
    public String       ErrorMessage;       // Error message (maybe)
    public String       AuthData;           // Authorization data
    public String       ReceiptID;     
    public boolean      SuccessFlag;        // Generic success flag
    public boolean      IncludeReceipt;     // Flag indicating that a "receipt" should be generated
    public XMLPROPERTY  EmbeddedXML;        // XML embedded into some CAD events (optional)
    public String       ClientIP;           // The IP of client (optional)
    public DATASTOREI   DataStore;          // DataStore (optional)

    /**
     * MC is used when embedded XML fails to convert, so a null mc fails on that path.
     */
    protected MCTRACE MC = null;          // Set in constructor

    // ------------------------------------------------------------------------

    // Runtime methods

    public EvtBaseEvent(String className, MCTRACE mc) {
        super();
        this.ErrorFlag = false;
        this.SuccessFlag = false;
        this.IncludeReceipt = false;
        this.EmbeddedXML = null;
        this.ClassName = className;
        this.MC = mc;
    }

    // ------------------------------------------------------------------------

    /**
    *** Called at the beginning of converting to XML
    **/
    public void ConvertToXMLStart(XMLPROPERTY prop) {
    }

    // ------------------------------------------------------------------------

    /**
    *** Called at the end of converting to XML
    **/
    public void ConvertToXMLEnd(XMLPROPERTY prop) {
    }

    // ------------------------------------------------------------------------

    /**
    *** Gets the EvtReportResponseChoiceList instance.  Returns null if no instance is stored.
    * @return  The embedded EvtReportResponseChoiceList, or null if there is none.
    **/
    protected final EvtReportResponseChoiceList DoGetEmbeddedChoiceList() {
        final String fName = "DoGetEmbeddedChoiceList";
        EvtReportResponseChoiceList choiceList = null;
        // With no embedded XML, null is returned without creating a converter.
        if (this.EmbeddedXML != null) {
            CadEventConverterI conv = CadEventConverterFactory.getInstance().newCadEventConverter();
            EvtBaseEvent evt = conv.ConvertXMLToEvent(this.EmbeddedXML);
            // Any other event type produced from the XML is logged as an error and null is
            // returned, so callers cannot tell a bad payload from a missing one.
            if (evt instanceof EvtReportResponseChoiceList) {
                choiceList = (EvtReportResponseChoiceList)evt;
            } else {
                this.MC.TraceError(fName + ": Embedded XML did not produce a EvtReportResponseChoiceList:\n" + XMLTOOLS.ShowTree(this.EmbeddedXML));
            }
        }
        return choiceList;
    }

    /**
    *** Sets the EvtReportResponseChoiceList instance.  
    * @param  choiceList The EvtReportResponseChoiceList to store.
    **/
    protected final void DoSetEmbeddedChoiceList(EvtReportResponseChoiceList choiceList) {
        final String fName = "DoSetEmbeddedChoiceList";
        CadEventConverterI conv = CadEventConverterFactory.getInstance().newCadEventConverter();
        // Overwrites any XML previously embedded in this event, whatever its type.
        this.EmbeddedXML = conv.ConvertEventToXML(choiceList);
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns the class name set in the constructor.
    * @return The class name.
    **/
    public String getClassName() {
        return this.ClassName;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns true if this is an error response event.
    * @return True if this is an error response event.
    **/
    public boolean IsError() {
        return this.ErrorFlag;
    }

    // ------------------------------------------------------------------------

    /**
    *** Returns a string Representation of this object.
    * @return String representation of this object.
    **/
    public String toString() {
        // Shows only the class name; subclasses append their own fields, for example "Event:
        // EvtClearIncident # (1234)".
        String S = "Event: " + this.ClassName;
        return S;
    }

    // ------------------------------------------------------------------------

}
