/*
 * Table plugin that opens the main window's WW console for the clicked cell's destination ID and
 * ignores unset cells. It also adds a listener so the console's input area takes focus whenever
 * its frame is activated.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.STRUTIL;
import com.garvilia.ww.WWCONSOLE;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WWConsolePluginImpl implements TablePluginI
{
	public WWConsolePluginImpl()
	{
		
	}

	public void InvokePlugin( TablePluginEvt evt )
	{
		String destID = evt.getCellData();
		if ( STRUTIL.IsStringSet( destID ))
		{
			ShowWWConsole(destID, evt.getClientController());
		
		}		
	}
	
	private void ShowWWConsole(String destID, TalonClientController clientController)
	{
		// Declared final so the anonymous window listener below can capture it.
		final WWCONSOLE console = clientController.GetWin().GetWWManager().ShowConsole();
		console.SetDestID(destID);
		
		// Focus the input area whenever the console window is activated.
		WindowAdapter l = new WindowAdapter()
		{
			 public void windowActivated(WindowEvent e) 
			 {
				console.GetInputArea().requestFocus();
			 }
		};
		console.GetFrame().addWindowListener(l);
	
	}

}
