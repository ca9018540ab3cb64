/*
 * Holds the user code, unit, location, incident type and message of an emergency alert.
 * DlgDisplayEmergency shows these fields and uses the incident type as its title.
 */
package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

/**
* Emergency alert event
**/

public class EvtEmergency 
        extends EvtBaseEvent {

    // ------------------------------------------------------------------------

    public String       IncidentType;     // Hot job, etc...
    public String       UserCode;         // User code
    public String       Unit;             // Unit
    public String       Location;         // Location
    public String       MessageText;      // Message text

    // ------------------------------------------------------------------------

    public EvtEmergency(MCTRACE mc) {
        super("EvtEmergency", mc);
    }

    // ------------------------------------------------------------------------

    public String toString() {
        StringBuffer buf = new StringBuffer("EvtEmergency:");
        // Each field is passed through STRUTIL.NotNullDisplay together with a label that begins
        // with a space, so the parts read apart after the "EvtEmergency:" prefix.
        buf.append(STRUTIL.NotNullDisplay(" UserCode"      , this.UserCode));
        buf.append(STRUTIL.NotNullDisplay(" Unit"          , this.Unit));
        buf.append(STRUTIL.NotNullDisplay(" IncidentType"  , this.IncidentType));
        buf.append(STRUTIL.NotNullDisplay(" Location"      , this.Location));
        // The message goes on its own line after the other fields, and only when it is set.
        if (STRUTIL.IsStringSet(this.MessageText)) {
            buf.append("\n").append(this.MessageText);
        }
        return buf.toString();
    }

    // ------------------------------------------------------------------------

}
