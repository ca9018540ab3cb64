package com.garvilia.talon.tims.ui;

import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJTEXTFIELD;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * A dialog that looks up stored records like its data object: a text field for each of the
 * searched fields (bound to the data object), a Search button and a table of what was found,
 * one column for each searched field. Search asks the records server for the records of the
 * data object's class whose fields start with what the text fields hold; OK or a double-click on
 * a row makes the chosen record the dialog's data object (after a confirmation when
 * SetConfirmSearchSelection asks for one) and submits it to the listeners.
 */
public abstract class BaseSearchDialog extends BaseDialog
{
	protected JSIMPLETABLE ResultTable;
	private ResultTableController ResultController;
	private JButton BtnSearch;
	private boolean ConfirmSearchSelection;
	private String[] Fields;
	private String[] Labels;

	/**
	 * The data object's searched fields and their labels.
	 */
	protected BaseSearchDialog(String title, String description, int version, String[] fields, String[] labels)
	{
		super(title, description, version);
		Fields = fields;
		Labels = labels;
		ResultTable = new JSIMPLETABLE(labels, false, null);
		ResultTable.AddDoubleClickListener(e -> ButtonPressed(BtnOK));
	}

	/**
	 * Whether choosing a record asks the user first.
	 */
	public void SetConfirmSearchSelection(boolean confirm)
	{
		ConfirmSearchSelection = confirm;
	}

	/**
	 * Lists the records that match what the criteria controls hold.
	 */
	public void Search()
	{
		UpdateUpdater();
		GetResultController().StatusMessage("Searching database...");
		List<BaseDataObject> found = RunSearch();
		if (found.isEmpty())
		{
			GetResultController().StatusMessage("No match found.");
			return;
		}
		ResultTable.SetColumnNames(Labels);
		for (BaseDataObject record : found)
		{
			Object[] row = new Object[Fields.length];
			for (int i = 0; i < Fields.length; i++)
				row[i] = REFLECTOOLS.GetFieldValueStr(record, Fields[i], null, MC);
			ResultTable.AddRow(row, record);
		}
		ResultTable.SelectRow(0);
	}

	private ResultTableController GetResultController()
	{
		if (ResultController == null)
			ResultController = new ResultTableController(ResultTable, TimsController, MC);
		return ResultController;
	}

	/**
	 * The records server's records of the data object's class that match the criteria typed
	 * (command CFSSearch~class~field~text...); the records it answers after one (a person's
	 * addresses and contact methods) are embedded in that one.
	 */
	private List<BaseDataObject> RunSearch()
	{
		StringBuffer command = new StringBuffer("CFSSearch~" + DataObject.getClass().getSimpleName());
		for (SMARTCONTROL control : GetSmartControlsByUpdater(null))
			if (STRUTIL.IsStringSet(control.GetValue(), true))
				command.append("~" + control.GetControlID() + "~" + control.GetValue().trim());
		List<BaseDataObject> found = new ArrayList<BaseDataObject>();
		for (BaseDataObject bdo : TIMSTools.GetRecords(TimsController.GetDataModelManager().SendCFSCommand(command.toString()), MC))
			if (bdo.getClass() == DataObject.getClass())
				found.add(bdo);
			else if (!found.isEmpty())
				found.get(found.size() - 1).AddToEmbeddedDataObjectList(bdo);
		return found;
	}

	/**
	 * The data object holds the criteria; nothing more to take from it.
	 */
	protected void DlgDataSet()
	{
	}

	protected void AddUpdaters(MultipleUpdaters updaters)
	{
		updaters.SetDefaultUpdater(new SCUpdater(DataObject, MC));
	}

	/**
	 * The criteria, three to a line, the Search button, the result table and OK and Cancel.
	 */
	protected void AddControls(JCONTAINER container)
	{
		GetResultController();
		container.Format(JCONTAINER.FORM_START);
		for (int i = 0; i < Fields.length; i++)
		{
			container.AddLabel(Labels[i] + ":");
			container.Add(new SCJTEXTFIELD(Fields[i], null, 12, 50, 0));
			if (i % 3 == 2)
				container.NextLine();
		}
		container.NextLine();
		BtnSearch = container.AddButton("Search");
		container.NextLine();
		container.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y | JCONTAINER.SPAN);
		container.AddInScrollPane(ResultTable, 500, 200);
		container.NextLine();
		container.Format(JCONTAINER.SPAN | JCONTAINER.RIGHT | JCONTAINER.GROW);
		AddStandardButtons(container.AddContainer());
	}

	protected void BtnPressed(JButton btn)
	{
		if (btn == BtnSearch)
			Search();
	}

	/**
	 * A record must be chosen.
	 */
	protected boolean IsDlgValid()
	{
		return ResultTable.GetSelectedRowTags().length > 0 && super.IsDlgValid();
	}

	/**
	 * Takes the chosen record as the data object, once the user agrees when asked to.
	 */
	protected boolean Submit()
	{
		Object[] chosen = ResultTable.GetSelectedRowTags();
		if (chosen.length == 0)
			return false;
		if (ConfirmSearchSelection && !BASUTIL.ConfirmMessage(GetWin(), "Use the selected record?", "Search"))
			return false;
		DataObject = (BaseDataObject) chosen[0];
		return true;
	}
}
