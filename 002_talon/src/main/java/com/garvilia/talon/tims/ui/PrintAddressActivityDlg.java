package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;
import com.garvilia.util.swing.SCJSplitDate;

/**
 * Asks for the date range of the address activity report (the incidents at one address; blank
 * dates leave that end open) and builds the request that the records database's report runner
 * (CIDDBClient.RunReport) takes: "AddressActivity~&lt;address number&gt;~&lt;from&gt;~&lt;to&gt;".
 */
public class PrintAddressActivityDlg extends JDIALOG
{
	private SCJSplitDate FromDate;
	private SCJSplitDate ToDate;

	protected PrintAddressActivityDlg(WINMGR parent, String title, MCTRACE mc)
	{
		super(parent, title, mc);
		JCONTAINER top = GetJTop();
		top.Format(JCONTAINER.FORM_START);
		top.AddLabel("From date:");
		FromDate = new SCJSplitDate("FromDate", null, this, mc);
		top.Add(FromDate);
		top.NextLine();
		top.AddLabel("To date:");
		ToDate = new SCJSplitDate("ToDate", null, this, mc);
		top.Add(ToDate);
		top.NextLine();
		top.Format(JCONTAINER.FORM_END);
		AddButtonsLine("Print", "Cancel");
	}

	/**
	 * The request for the address's report, or null when the address is not stored yet or the
	 * user cancels.
	 */
	public static String GetTransmitString(TalonClientController cc, WINMGR parent, int addressNumber, MCTRACE mc)
	{
		if (addressNumber < 1)
		{
			BASUTIL.AlertMessage(parent == null ? null : parent.GetWindow(), "The address is not in the records yet.",
				"Print Address Activity");
			return null;
		}
		return new PrintAddressActivityDlg(parent, "Print Address Activity", mc).Ask("AddressActivity", addressNumber);
	}

	/**
	 * Shows the dialog; the request for the report on the record, or null when cancelled.
	 */
	protected String Ask(String reportName, int id)
	{
		if (Display() != 1)
			return null;
		return reportName + "~" + id + "~" + FromDate.GetValue() + "~" + ToDate.GetValue();
	}

	/**
	 * Both dates valid or blank, and the range not backwards.
	 */
	protected boolean IsDlgValid()
	{
		if (!super.IsDlgValid())
			return false;
		DATE from = new DATE(FromDate.GetValue());
		DATE to = new DATE(ToDate.GetValue());
		if (from.IsValid() && to.IsValid() && to.Before(from))
		{
			BASUTIL.AlertMessage(GetWindow(), "The To date is before the From date.", "Print");
			return false;
		}
		return true;
	}
}
