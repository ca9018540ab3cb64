package com.garvilia.talon.cad;

import com.garvilia.util.MCTRACE;

/**
*** Event object that contains the following components:
***   Address, Apartment, Building, Location, Page, Page Flag, and Incident Type
**/

public class EvtAddressVerify
    extends EvtBaseEvent
    implements EmbeddedChoiceListContainerI {

    // ------------------------------------------------------------------------

    public String           Address;            // street and number
    public String           Apartment;          // apartment number (if applicable)
    public String           Building;           // building #
    public String           Location;           // business name or location reference
    public String           PageNumber;         // page number or map number
    public String           PageFlag;           // Yy/Nn or Oo non-static flagged location
    public String           IncidentType;       // "incident type" at address
    public String           City;
    public String           ComplainantsName;
    public String           ComplainantsPhone;
    public String           Comments;

    // ------------------------------------------------------------------------

    public EvtAddressVerify(MCTRACE mc) {
        super("EvtAddressVerify", mc);
    }

    // ------------------------------------------------------------------------

    @Override
    public EvtReportResponseChoiceList GetEmbeddedChoiceList() {
        // The list exists only as EmbeddedXML and is rebuilt from it on each call. Edits are
        // stored only by passing the list back to SetEmbeddedChoiceList.
        return this.DoGetEmbeddedChoiceList();
    }

    @Override
    public void SetEmbeddedChoiceList(EvtReportResponseChoiceList choiceList) {
        // Replaces EmbeddedXML with the converted list.
        this.DoSetEmbeddedChoiceList(choiceList);
    }

    // ------------------------------------------------------------------------

}
