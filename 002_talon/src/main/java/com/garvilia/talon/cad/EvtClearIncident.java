/*
 * Carries the data for clearing one incident on top of EvtBaseEvent's common fields. It holds the
 * incident number, up to three disposition codes, a citation code, six numbered comment lines and
 * a separate Comments field. Only the incident number is shown by toString.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

/**
*** Event to clear an incident
**/

public class EvtClearIncident
    extends EvtBaseEvent {

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    public String           IncidentNumber;
    public String           DispositionCode;    // Disposition Code 1
    public String           DispositionCode2;   // Disposition Code 2
    public String           DispositionCode3;   // Disposition Code 3
    public String           CitationCode;       // Citation Code
    public String           Comment1;           // Comment 1
    public String           Comment2;           // Comment 2
    public String           Comment3;           // Comment 3
    public String           Comment4;           // Comment 4
    public String           Comment5;           // Comment 5
    public String           Comment6;           // Comment 6
    public String           Comments;

    // ------------------------------------------------------------------------

    public EvtClearIncident(MCTRACE mc) {
        // This name is what getClassName returns and what the base toString prints.
        super("EvtClearIncident", mc);
    }

    // ------------------------------------------------------------------------

    public String toString() {
        // With IncidentNumber "123" the result is "Event: EvtClearIncident # (123)"; a null number
        // shows as "# (null)".
        String S = super.toString();
        S += " # (" + this.IncidentNumber       + ")";
        return S;
    }

    // ------------------------------------------------------------------------

}
