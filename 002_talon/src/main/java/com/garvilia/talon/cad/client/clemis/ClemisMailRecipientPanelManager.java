/*
 * Adapts the LPD mail recipient panel for this site. The console row gets no "All Consoles"
 * checkbox, recipients carry a different code, and console entries are passed on as typed instead
 * of being checked as numbers.
 */
package com.garvilia.talon.cad.client.clemis;

import com.garvilia.talon.cad.client.lpd.LPDMailRecipientPanelManager;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.JCONTAINER;

public class ClemisMailRecipientPanelManager extends LPDMailRecipientPanelManager
{
	public ClemisMailRecipientPanelManager( MCTRACE mc )
	{
		super(mc);
	}

	protected void AddAllConsolesCheckbox(JCONTAINER cont)
	{
		MC.Trace("Not adding \"All Consoles\" checkbox at this site.");
	}

	protected String getMailRecipientCode()
	{
		return "$Dispatch";
	}

	protected boolean isNumericConsoleRequired()
	{
		return false;
	}
}
