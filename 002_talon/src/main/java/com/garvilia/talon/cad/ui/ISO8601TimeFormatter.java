package com.garvilia.talon.cad.ui;

import com.garvilia.util.STRUTIL;
import com.garvilia.util.trace.TRACEFACTORY;
import com.garvilia.util.trace.TRACEI;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;
import com.garvilia.xml.XQBASE;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats the ISO8601 time found at the definition's SourcePath. Times before today get month, day
 * and time, other times just HHmm. Unparsable text is returned raw, and a missing value gives
 * null.
 */
public class ISO8601TimeFormatter implements XQBASE.XMLVALUEI {
    private static final TRACEI Log = TRACEFACTORY.GetLogger(ISO8601TimeFormatter.class);

    /** The location of the element that has the unformatted time. */
    private static final String ATTR_SOURCE_PATH = "SourcePath";

    /** Retrieves a date representing the start of today. **/
    private Date GetThresholdDate() {
        // Uses the default time zone. Milliseconds are cleared, so the threshold is exactly
        // today 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date thresholdDate = cal.getTime();
        Log.Info("Threshold date={}.", thresholdDate);
        return thresholdDate;
    }

    public Object getValue(XMLELEMENT target, XMLELEMENT obj) {
        // The source path points to a property holding a time in ISO8601 format.
        String srcProperty = obj.GetAttrStr(ATTR_SOURCE_PATH);
        Log.Info("Using ISO8601 source path={}.", srcProperty);
        String val = null;
        // The val holder has a String. Must convert into Date.
        if (target instanceof XMLPROPERTY) {
            // Find the source in the target.
            XMLPROPERTY targetProp = (XMLPROPERTY) target;
            XMLPROPERTY rsltProp = XMLTOOLS.GetSubPropertyUsingPath(targetProp, srcProperty);
            // Got a property. Parse into a date.
            String iso8601time = null;
            if (rsltProp != null) {
                iso8601time = rsltProp.GetText();
            }
            // Parse the iso8601 time into a date.
            if (!STRUTIL.IsStringSet(iso8601time)) {
                Log.Info("Couldn't find prop={} from: \n{}", srcProperty, XMLTOOLS.ShowTree(targetProp));
            } else {
                // Set to the raw text first, so a parse failure still returns the unformatted
                // time.
                val = iso8601time;
                Date parsedDate = null;
                try {
                    parsedDate = TimeUtils.ISO8601ToDate(iso8601time);
                } catch (ParseException e) {
                    Log.Error("Couldn't parse ISO8601 time=" + iso8601time + ":", e);
                }
                // Use the time, if a date was found, or revert to raw time.
                if (parsedDate != null) {
                    Log.Info("Parsed date={}.", parsedDate);
                    // Times before today include the date, otherwise just HHmm.
                    if (parsedDate.before(GetThresholdDate())) {
                        val = TimeUtils.DateToMMDD_HHmm(parsedDate);
                    } else {
                        val = TimeUtils.DateToHHmm(parsedDate);
                    }
                }
            }
        } else {
            Log.Info("Target couldn't be cast to " + XMLPROPERTY.class.getName() + ".");
        }
        return val;
    }
}
