package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.util.TalonClientAcceptorI;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Adds a "Browser" item at the top of the main window's File menu: it opens the browser window on
 * the page that the setting BrowserStartPage names, a URL or a file of the program directory.
 */
public class BrowserMenuItemInserter implements TalonClientAcceptorI
{
	private TalonClientController ClientController;

	@Override
	public void SetTalonClient(TalonClientController clientController)
	{
		ClientController = clientController;
		JMenu menu = TUITools.GetMenu(clientController.GetWin().GetMenuBar(), TViewNames.Menu_File);
		JMenuItem item = new JMenuItem("Browser");
		item.addActionListener(e -> ShowBrowser());
		menu.add(item, 0);
	}

	private void ShowBrowser()
	{
		String page = ClientController.GetMC().GetSys().GetParameter("BrowserStartPage", "");
		File file = new File(ClientController.GetProgramDir().GetFilePath(page));
		if (file.isFile())
			page = file.toURI().toString();
		DlgBrowser browser = new DlgBrowser(ClientController, ClientController.GetMC());
		browser.loadURL(page);
		browser.setVisible(true);
	}
}
