/*
 * Declares a local CAD interface. Init receives the shared services bundled in a
 * CadLocalInterfaceInitEvt. Each other method takes one kind of CAD event, and every one except
 * ReceiptReceived returns an event as its reply.
 */
package com.garvilia.talon.cad.localinterface;

import com.garvilia.talon.cad.EvtAddressVerify;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtClearIncident;
import com.garvilia.talon.cad.EvtEmergency;
import com.garvilia.talon.cad.EvtLogoff;
import com.garvilia.talon.cad.EvtLogon;
import com.garvilia.talon.cad.EvtLogonResponse;
import com.garvilia.talon.cad.EvtNewIncident;
import com.garvilia.talon.cad.EvtNewTrafficStopIncident;
import com.garvilia.talon.cad.EvtReceipt;
import com.garvilia.talon.cad.EvtReportRequest;
import com.garvilia.talon.cad.EvtStatusChange;
import com.garvilia.talon.cad.EvtUpdateIncident;

public interface CADLocalInterfaceI 
{
public void Init(CadLocalInterfaceInitEvt evt);
/**
 * Takes an integer event id and an untyped payload and returns an untyped result, so the
 * implementation decides what both mean.
 */
public Object ProcessCustomData(int evtId, Object data);
public EvtBaseEvent ClearIncident(EvtClearIncident evt);
public EvtBaseEvent Emergency(EvtEmergency evt);
public EvtBaseEvent Logoff(EvtLogoff evt);
/**
 * Logon and StatusChange declare a specific reply type, while most other handlers return the
 * general EvtBaseEvent.
 */
public EvtLogonResponse Logon(EvtLogon evt);
public EvtBaseEvent NewIncident(EvtNewIncident evt);
public EvtBaseEvent NewTrafficStopIncident(EvtNewTrafficStopIncident evt);
public void ReceiptReceived(EvtReceipt evt);
public EvtBaseEvent RequestReport(EvtReportRequest evt);
public EvtStatusChange StatusChange(EvtStatusChange evt);
public EvtBaseEvent UpdateIncident(EvtUpdateIncident evt);
public EvtBaseEvent VerifyAddress(EvtAddressVerify evt);
}
