/*
 * Handles CAD address-verify events by opening a configured form for each one on a separate
 * thread. HandleEvent accepts only EvtAddressVerify instances, starts a worker that looks up the
 * form name and passes it with the event to the CAD client handler, and reports whether it took
 * the event.
 */
package com.garvilia.talon.cad.client;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.CADEventHandlerI;
import com.garvilia.talon.cad.EvtAddressVerify;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;

public class EvtAddressVerifyHandler extends LOGOBJ implements CADEventHandlerI
{
    private CADClientHandler CADHandler;
    private com.garvilia.talon.TalonClientController ClientController;

    public EvtAddressVerifyHandler(CADClientHandler cadHandler, TalonClientController clientController)
    {
        super(clientController.GetMC());
        ClientController = clientController;
        CADHandler = cadHandler;

        InitLogger();
    }

    private void HandleEvtAddressVerify(final EvtAddressVerify evt)
    {
        // The form file comes from the CADAddressVerifyForm system parameter, with
        // addressverify.xml given as the default.
        String formName = MC.GetSys().GetParameter("CADAddressVerifyForm", "addressverify.xml");
        CADHandler.ShowForm(formName, evt);
    }
    @Override
    public boolean HandleEvent(EvtBaseEvent evt)
    {
        boolean handled = false;

        if (evt instanceof EvtAddressVerify)
        {
            THREADI ti = new THREADI()
            {
                @Override
                public void RunInThread(int function, Object data)
                {
                    HandleEvtAddressVerify((EvtAddressVerify)evt);
                }
            };
            THREAD.StartThread(ti, DbgID, MC);
            // Set to true as soon as the thread is started, before the form has been shown; any
            // other event type leaves this false.
            handled = true;
        }
        return handled;
    }
}
