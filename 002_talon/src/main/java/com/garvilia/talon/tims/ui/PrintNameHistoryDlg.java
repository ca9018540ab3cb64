package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.WINMGR;

/**
 * Asks for the date range of a person's name history report (the incidents the name is in) and
 * builds its request: "NameHistory~&lt;name ID&gt;~&lt;from&gt;~&lt;to&gt;" (see PrintAddressActivityDlg).
 */
public class PrintNameHistoryDlg extends PrintAddressActivityDlg
{
	protected PrintNameHistoryDlg(WINMGR parent, MCTRACE mc)
	{
		super(parent, "Print Name History", mc);
	}

	/**
	 * The request for the person's report, or null when the name is not stored yet or the user
	 * cancels.
	 */
	public static String GetTransmitString(TalonClientController cc, WINMGR parent, int nameID, MCTRACE mc)
	{
		if (nameID < 1)
		{
			BASUTIL.AlertMessage(parent == null ? null : parent.GetWindow(), "The person is not in the records yet.",
				"Print Name History");
			return null;
		}
		return new PrintNameHistoryDlg(parent, mc).Ask("NameHistory", nameID);
	}
}
