package com.garvilia.talon.cad;

/**
*** An interface that indicates that a class can maintain an instance of EvtReportResponseChoiceList.
**/

public interface EmbeddedChoiceListContainerI {

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    // Implementations can delegate to EvtBaseEvent's DoGetEmbeddedChoiceList/DoSetEmbeddedChoiceList.
    // This interface is used to detect those classes which have the ability to 
    // maintain an instance of EvtReportResponseChoiceList.

    /**
    *** Gets the EvtReportResponseChoiceList instance.  Returns null if no instance is stored.
    * @return  The embedded EvtReportResponseChoiceList, or null if there is none.
    **/
    public EvtReportResponseChoiceList GetEmbeddedChoiceList();

    /**
    *** Sets the EvtReportResponseChoiceList instance.  
    * @param  choiceList The EvtReportResponseChoiceList to store.
    **/
    public void SetEmbeddedChoiceList(EvtReportResponseChoiceList choiceList);

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

}
