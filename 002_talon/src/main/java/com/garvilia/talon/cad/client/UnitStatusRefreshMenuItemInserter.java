/*
 * Adds a "Refresh CAD Unit Table" entry to the application's View menu once a client controller is
 * supplied; choosing it asks the CAD client for the "Unit Status" report on a background thread.
 * SetTalonClient stores the controller before inserting the item, because both the insertion and
 * the later refresh read it.
 */
package com.garvilia.talon.cad.client;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class UnitStatusRefreshMenuItemInserter extends TBaseObj implements TalonClientAcceptorI
{
    private com.garvilia.talon.TalonClientController ClientController;

    public UnitStatusRefreshMenuItemInserter(MCTRACE mc)
    {
        super("UnitStatusRefreshMenuItemInserter", mc);
    }

    private void InsertViewMenuItem()
    {
        FRMBaseTalonAppForm win = ClientController.GetWin();
        JMenuBar menuBar = win.GetMenuBar();
        JMenu menu = TUITools.GetMenu(menuBar, TViewNames.Menu_View);
        if (menu != null)
        {
            Action action;
            action = new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    RefreshCADUnitStatus();
                }
            };
            action.putValue(Action.NAME, "Refresh CAD Unit Table");
            // When the View menu is missing, nothing is added and only an error is traced.
            TUITools.AddMenuItem(menu, new JMenuItem(action));
        }
        else
        {
            TraceError("Unable to add Configure filter menu, because the Configure menu could not be found.");
        }
    }

    private void RefreshCADUnitStatus()
    {
        THREADI runner = new THREADI()
        {
            @Override
            public void RunInThread(int function, Object data)
            {
                ClientController.GetCADClient().RequestReport("Unit Status");
            }
        };
        // The request runs on a new thread named "Refresh CAD Status", so the menu action returns
        // at once instead of waiting on the report request; each click starts its own thread.
        THREAD.StartThread(runner, "Refresh CAD Status", MC);
    }

    @Override
    public void SetTalonClient(TalonClientController clientController)
    {
        ClientController = clientController;
        InsertViewMenuItem();
    }
}
