/*
 * Once given the client controller, makes one mail manager on the CAD client's bridge client and
 * puts "Send Mail..." first in the File menu. Each use opens a new mail window that shares that
 * manager. Without a File menu it traces an error and adds nothing.
 */
package com.garvilia.talon.mail;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.MCTRACE;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Adds "Send Mail..." at the top of the File menu: it opens the mail window, which sends through
 * the CAD client's message-bridge client.
 */
public class MailMenuItemInserter extends TBaseObj implements TalonClientAcceptorI
{
	private TalonClientController ClientController;
	private MBMailManager MailManager;

	public MailMenuItemInserter(MCTRACE mc)
	{
		super("MailMenuItemInserter", mc);
	}

	public void SetTalonClient(TalonClientController clientController)
	{
		ClientController = clientController;
		// The manager is made before the menu lookup, so it exists even when no item is added.
		MailManager = new MBMailManager(clientController.GetCADClient().GetMBClient());
		JMenu menu = TUITools.GetMenu(clientController.GetWin().GetMenuBar(), TViewNames.Menu_File);
		if (menu == null)
		{
			TraceError("Unable to add the mail menu item, because the File menu could not be found.");
			return;
		}
		Action action = new AbstractAction("Send Mail...")
		{
			public void actionPerformed(ActionEvent e)
			{
				ClientController.GetWin().DisplayWindow(new DlgSendMail(ClientController, MailManager));
			}
		};
		// Index 0 puts the item above the menu's existing entries.
		menu.add(new JMenuItem(action), 0);
	}
}
