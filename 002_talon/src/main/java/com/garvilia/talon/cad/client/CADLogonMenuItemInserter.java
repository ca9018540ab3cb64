/*
 * Adds a "Log in to CAD" entry to the top of the application's File menu once a client controller
 * is supplied, and makes that entry call the CAD client's logon. SetTalonClient must run first,
 * because it stores the controller that both the menu insertion and the later click use.
 */
package com.garvilia.talon.cad.client;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.MCTRACE;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class CADLogonMenuItemInserter extends TBaseObj implements TalonClientAcceptorI
{
    private TalonClientController ClientController;
    /**
     * Holds the inserted menu item; it stays null when the File menu could not be found.
     */
    private JMenuItem LoginMI;

    public CADLogonMenuItemInserter(MCTRACE mc)
    {
        super("CADLogonMenuItemInserter", mc);
    }

    private void DoCADLogin()
    {
        Trace("Calling CAD Logon from MI...");
        // Called straight from the menu action, so logon runs on the Swing event thread and holds
        // it until Logon returns.
        ClientController.GetCADClient().Logon();
    }
    private void InsertFileMenuItem()
    {
        FRMBaseTalonAppForm win = ClientController.GetWin();
        JMenuBar menuBar = win.GetMenuBar();
        JMenu menu = TUITools.GetMenu(menuBar, TViewNames.Menu_File);
        if (menu != null)
        {
            Action action;
            action = new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DoCADLogin();
                }
            };
            action.putValue(Action.NAME, "Log in to CAD");
            LoginMI = new JMenuItem(action);
            // Both inserts use index 0, so the item added second lands above the separator: a menu
            // [Open, Exit] becomes [separator, Open, Exit] and then [Log in to CAD, separator,
            // Open, Exit].
            menu.add(new JSeparator(), 0);
            menu.add(LoginMI, 0);
        }
        else
        {
            TraceError("Unable to add Configure filter menu, because the Configure menu could not be found.");
        }
    }
    @Override
    public void SetTalonClient(TalonClientController clientController)
    {
        ClientController = clientController;
        InsertFileMenuItem();
    }
}
