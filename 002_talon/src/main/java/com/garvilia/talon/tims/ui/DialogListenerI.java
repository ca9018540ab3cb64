package com.garvilia.talon.tims.ui;

/**
 * Told when a data-object dialog (DataObjectDlgI) is submitted with OK or closed without it.
 */
public interface DialogListenerI
{
	void DialogCanceled(DataObjectDlgI dlg);

	void DialogSubmitted(DataObjectDlgI dlg);
}
