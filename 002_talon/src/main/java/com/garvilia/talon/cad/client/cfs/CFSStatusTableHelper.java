/*
 * Supplies cell contents for an XML-driven status table, building each cell from named
 * sub-elements of a row's source element according to the column's dataID. The CADStatus text may
 * carry a timer after a "|", so the CADStatus and Timer columns read the same string, one keeping
 * the part before the bar and the other the part after it. The Name column joins officer and
 * jurisdiction, and Show yields empty text. The selection and color hooks return nothing.
 */
package com.garvilia.talon.cad.client.cfs;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.util.swing.JXMLTABLEHELPERI;
import com.garvilia.util.swing.JXMLTCELLDATA;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.util.Enumeration;

/*
 * Implementation of the JXMLTABLEHELPERI for custom CFS status tables.
 */
public class CFSStatusTableHelper implements JXMLTABLEHELPERI {

  // Member data
  private MCTRACE MC;
   
  // ///////////////////////////////////////////////////////////////////////////
  // Constructor
  // ///////////////////////////////////////////////////////////////////////////
  public CFSStatusTableHelper(MCTRACE mc) {
     MC = mc;
  }

  // ///////////////////////////////////////////////////////////////////////////
  // Public Methods
  // ///////////////////////////////////////////////////////////////////////////
  /*
   * @see JXMLTABLEHELPERI.RowSelectionChanged.
   */
  public void RowSelectionChanged(int[] rowIdxs, Object[] rowTags) {
     //not implemented
  }

  /*
   * @see JXMLTABLEHELPERI.GetHeaderColors.
   */
  public Color[] GetHeaderColors() {
     return null;
  }

  /*
   * @see JXMLTABLEHELPERI.GetSelectionColors.
   */
  public Color[] GetSelectionColors() {
     return null;
  }

  public JXMLTCELLDATA GetCellContents(XMLELEMENT sourceElement, String dataID,
        Enumeration dataProperties, XMLPROPERTY dataElement,
        JXMLTABLEDEF tableDef) {
     MC.Trace("CFSStatusTableHelper.GetCellContents: \"" + dataID + "\".");
     //CADStatus
     //Name  
     //Timer
     //Show
     if (dataID.equalsIgnoreCase("CADStatus")) {
        // A missing CADStatus element leaves status null, so both cell values are null. For
        // example, "Available|00:05" becomes "Available", and text with no bar is kept whole.
        String status = GetPropertyValue("CADStatus", sourceElement);
        if (status != null) {
           //strip off the pipe and timer value, if there is one
           int barPos = status.indexOf("|");
           if (barPos != -1) {
              status = status.substring(0, barPos);
           }
        }
        return new JXMLTCELLDATA(status, status, MC);
     }
     
     if (dataID.equalsIgnoreCase("Timer")) {
        String status = GetPropertyValue("CADStatus", sourceElement);
        String timer = GetPropertyValue("Timer", sourceElement);
        // A Timer element takes precedence; only when it is absent is the text after the first "|"
        // used. For example, "Enroute| 12:30" gives "12:30", and with neither source the cell is
        // null.
        if (timer == null && status != null) {
           //get the timer off CADStatus as well
           int barPos = status.indexOf("|");
           if (barPos != -1) {
              timer = status.substring(barPos + 1).trim();
           }
        }
        return new JXMLTCELLDATA(timer, timer, MC);
     }
     

     if (dataID.equalsIgnoreCase("Name")) {
        String officerName = GetPropertyValue("Name", sourceElement);
        String jurisdiction = GetPropertyValue("Jurisdiction", sourceElement);
        String officerAtJurisdiction = null;
        // The second cell value is set only when both parts are non-empty, so "Smith" and "NORTH"
        // give "Smith@NORTH". Otherwise it stays null while the first value is still the bare
        // name.
        if (STRUTIL.IsStringSet(officerName) && STRUTIL.IsStringSet(jurisdiction)) {
           officerAtJurisdiction = officerName + '@' + jurisdiction;
        }
        return new JXMLTCELLDATA(officerName, officerAtJurisdiction, MC);
     }
  
     if (dataID.equalsIgnoreCase("Show")) {
        // Show has no source data, so both cell values are the empty string.
        String dummyValue = "";
        return new JXMLTCELLDATA(dummyValue, dummyValue, MC);
     }

     // Any dataID not matched above is logged as an error and gets a null cell.
     MC.TraceError("Unexpected dataID=\"" + dataID + "\".");
     return null;
  }

  /**
   * Returns the text of the named child of parent, or null when that child does not exist, which
   * lets callers tell "absent" from "empty".
   */
  private String GetPropertyValue(String propertyName, XMLELEMENT parent) {
     String value = null;
     XMLELEMENT property = parent.GetSubElement(propertyName);
     if (property != null) {
        value = property.GetText();
     }
     return value;
  }
}
