package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.util.WINMGR;

/**
 * A dialog that shows and edits one data object (see BaseDialog). The TIMS controller hands it
 * out with the client controller set (SetMainObject), gives it its data (SetDlgData), sets its
 * mode (0 add, 1 edit, 2 view only) and shows it (Display); its listeners hear whether it was
 * submitted or cancelled.
 */
public interface DataObjectDlgI
{
	void SetMainObject(TalonClientController clientController);

	/**
	 * The object to edit and the report it comes from (or null).
	 */
	void SetDlgData(BaseDataObject data, BaseDataObject source);

	BaseDataObject GetDataObject();

	void SetMode(int mode);

	int GetMode();

	void AddListener(DialogListenerI listener);

	/**
	 * The dialog closes when the other window closes.
	 */
	void SetCloseWithWindow(WINMGR win);

	/**
	 * Builds the dialog the first time and shows it.
	 */
	int Display();
}
