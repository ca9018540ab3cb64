package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.WINMGR;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.xml.XMLATTRIBUTE;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The window that shows and edits one TIMS data object. SetDlgData takes the object and calls
 * DlgDataSet; the first Display calls AddUpdaters, AddControls, LoadControls (the updaters put
 * the objects' fields into the smart controls named after them) and, in mode 2 (view only),
 * SetReadOnly, then shows the window. OK, once IsDlgValid agrees, writes the controls into the
 * objects (UpdateUpdater) and saves (Save, Submit); when that succeeds the listeners hear
 * DialogSubmitted and the window closes. Cancel tells them DialogCanceled and closes it.
 */
public abstract class BaseDialog extends JFRAME implements DataObjectDlgI
{
	protected TalonClientController ClientController;
	protected TIMSControllerI TimsController;
	protected Personnel Operator;
	/**
	 * 0 add, 1 edit, 2 view only.
	 */
	protected int Mode;
	protected BaseDataObject DataObject;
	protected BaseDataObject SourceReport;
	protected MultipleUpdaters Updater = new MultipleUpdaters();
	protected JCONTAINER ControlsContainer;
	/**
	 * Whether the window opens centred; otherwise it comes back where it was last closed.
	 */
	protected boolean CenterWindow = true;

	private String Description;
	private int Version;
	private boolean ControlsAdded;
	private int UpdaterCount;
	private List<DialogListenerI> Listeners = new ArrayList<DialogListenerI>();

	public BaseDialog(String title, String description, int version)
	{
		super(title, true, null);
		Description = description;
		Version = version;
		ControlsContainer = GetJTop();
	}

	public void SetMainObject(TalonClientController clientController)
	{
		ClientController = clientController;
		TimsController = clientController.GetTIMSController();
		Operator = TimsController.GetOperator();
		SetMC(clientController.GetMC());
	}

	public void SetMC(MCTRACE mc)
	{
		MC = mc;
	}

	public void SetDlgData(BaseDataObject data, BaseDataObject source)
	{
		DataObject = data;
		SourceReport = source;
		MC.Trace(Description + " (version " + Version + "): data set");
		DlgDataSet();
	}

	public BaseDataObject GetDataObject()
	{
		return DataObject;
	}

	public void SetMode(int mode)
	{
		Mode = mode;
	}

	public int GetMode()
	{
		return Mode;
	}

	public void SetCenterWindow(boolean center)
	{
		CenterWindow = center;
	}

	public void AddListener(DialogListenerI listener)
	{
		Listeners.add(listener);
	}

	public void SetCloseWithWindow(WINMGR win)
	{
		win.GetWindow().addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				if (GetWin().isDisplayable())
					CloseWindow();
			}
		});
	}

	/**
	 * The first time, builds the controls and fills them; then shows the window.
	 */
	public int Display()
	{
		if (!ControlsAdded)
		{
			ControlsAdded = true;
			AddUpdaters(Updater);
			AddControls(ControlsContainer);
			LoadControls();
			if (Mode == 2)
				SetReadOnly();
			if (!CenterWindow && MC.GetSys() != null)
				SetSavePositionAndSize(MC.GetSys(), getClass().getSimpleName());
		}
		return super.Display();
	}

	/**
	 * The data object was set: take what the controls need from it.
	 */
	protected abstract void DlgDataSet();

	/**
	 * Set the default updater and add one for each other object the controls edit.
	 */
	protected abstract void AddUpdaters(MultipleUpdaters updaters);

	protected abstract void AddControls(JCONTAINER container);

	/**
	 * Puts the data objects' fields into the controls.
	 */
	public void LoadControls()
	{
		Updater.LoadControls(ControlsContainer);
	}

	/**
	 * Stores the data objects; true when that worked.
	 */
	protected boolean Submit()
	{
		return true;
	}

	protected boolean Save()
	{
		return Submit();
	}

	protected void BtnOK()
	{
		UpdateUpdater();
		if (Save())
		{
			Result = 1;
			for (DialogListenerI listener : new ArrayList<DialogListenerI>(Listeners))
				listener.DialogSubmitted(this);
			CloseWindow();
		}
	}

	protected void BtnCancel()
	{
		Cancel();
	}

	/**
	 * Closes the window without saving; the listeners hear DialogCanceled.
	 */
	public void Cancel()
	{
		Result = 0;
		for (DialogListenerI listener : new ArrayList<DialogListenerI>(Listeners))
			listener.DialogCanceled(this);
		CloseWindow();
	}

	/**
	 * View only: every control off but Cancel.
	 */
	protected void SetReadOnly()
	{
		ControlsContainer.setEnabled(false);
		if (BtnCancel != null)
			BtnCancel.setEnabled(true);
	}

	/**
	 * The OK and Cancel buttons.
	 */
	protected void AddStandardButtons(JCONTAINER container)
	{
		BtnOK = container.AddButton("OK");
		BtnCancel = container.AddButton("Cancel");
	}

	/**
	 * The Close button of a view-only dialog.
	 */
	protected void AddReadonlyButtons(JCONTAINER container)
	{
		BtnCancel = container.AddButton("Close");
	}

	/**
	 * Adds an updater for the object and returns its name, whose prefix (UpdaterPrefix) the IDs of
	 * the object's controls start with.
	 */
	protected String AddNewUpdater(BaseDataObject data)
	{
		String name = "U" + (++UpdaterCount);
		Updater.AddUpdater(name, new SCUpdater(data, MC));
		return name;
	}

	protected String UpdaterPrefix(String updaterName)
	{
		return MultipleUpdaters.GetPrefix(updaterName);
	}

	/**
	 * The smart controls of the named updater (null: the default one).
	 */
	protected List<SMARTCONTROL> GetSmartControlsByUpdater(String updaterName)
	{
		return Updater.GetControls(ControlsContainer, updaterName);
	}

	/**
	 * Writes the controls' values into the data objects.
	 */
	protected void UpdateUpdater()
	{
		super.UpdateUpdater();
		Updater.UpdateDataObjects(ControlsContainer);
	}

	/**
	 * Refreshes the controls from the data objects.
	 */
	protected void UpdateDisplay()
	{
		LoadControls();
	}

	/**
	 * Checks the values as OK would (IsDlgValid: a bad control gets the focus); true when valid.
	 */
	protected boolean CheckIfValid()
	{
		return IsDlgValid();
	}

	protected boolean IsUserPermitted(String permission)
	{
		return Operator != null && Operator.GetUserSettings().Permit(permission);
	}

	public void setTitle(String title)
	{
		GetFrame().setTitle(title);
	}

	/**
	 * A combo of a list file's lines (see TIMSUITools.CreateComboBox).
	 */
	protected ComboBox CreateComboBox(String file, String id, String initialValue, int width, boolean includeBlank)
	{
		return TIMSUITools.CreateComboBox(file, id, initialValue, width, includeBlank, ClientController, false, MC);
	}

	protected ComboBox CreateComboBox(XMLATTRIBUTE[] items, String listName, String id, String initialValue, int width,
		boolean includeBlank, boolean hideValues, TalonClientController cc, boolean sort, MCTRACE mc)
	{
		return TIMSUITools.CreateComboBox(items, listName, id, initialValue, width, includeBlank, hideValues, cc, sort, mc);
	}

	/**
	 * A combo of a mapped list for the agency (see TIMSUITools.CreateMappedComboBox).
	 */
	protected ComboBox CreateMappedComboBox(String listName, String id, String initialValue, int width, boolean includeBlank,
		String ori)
	{
		return TIMSUITools.CreateMappedComboBox(listName, id, initialValue, width, includeBlank, ClientController, false, ori, MC);
	}
}
