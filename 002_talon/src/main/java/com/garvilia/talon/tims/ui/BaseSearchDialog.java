package com.garvilia.talon.tims.ui;

import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;

import java.util.List;

import javax.swing.JButton;

/**
 * A dialog that looks up stored records like its data object: the criteria controls (bound to
 * the data object), a Search button and a table of what was found. Search takes the criteria
 * and lists the records RunSearch finds; OK or a double-click on a row makes the chosen record
 * the dialog's data object (after a confirmation when SetConfirmSearchSelection asks for one) and
 * submits it to the listeners.
 */
public abstract class BaseSearchDialog extends BaseDialog
{
	protected JSIMPLETABLE ResultTable;
	private ResultTableController ResultController;
	private JButton BtnSearch;
	private boolean ConfirmSearchSelection;

	/**
	 * The columns are those of the result table (see ToRow).
	 */
	protected BaseSearchDialog(String title, String description, int version, String[] columns)
	{
		super(title, description, version);
		ResultTable = new JSIMPLETABLE(columns, false, null);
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
		ResultTable.DeleteAllRows();
		GetResultController().StatusMessage("Searching database...");
		List<? extends BaseDataObject> found = RunSearch(DataObject);
		for (BaseDataObject record : found)
			ResultTable.AddRow(ToRow(record), record);
		if (found.isEmpty())
			GetResultController().StatusMessage("No match found.");
		else
			ResultTable.SelectRow(0);
	}

	private ResultTableController GetResultController()
	{
		if (ResultController == null)
			ResultController = new ResultTableController(ResultTable, TimsController, MC);
		return ResultController;
	}

	/**
	 * The stored records that match the criteria.
	 */
	protected abstract List<? extends BaseDataObject> RunSearch(BaseDataObject criteria);

	/**
	 * The result table's cells for a record.
	 */
	protected abstract Object[] ToRow(BaseDataObject record);

	/**
	 * Adds the criteria controls, named after the data object's fields.
	 */
	protected abstract void AddCriteria(JCONTAINER container);

	protected void AddUpdaters(MultipleUpdaters updaters)
	{
		updaters.SetDefaultUpdater(new SCUpdater(DataObject, MC));
	}

	protected void AddControls(JCONTAINER container)
	{
		GetResultController();
		container.Format(JCONTAINER.FORM_START);
		AddCriteria(container);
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
