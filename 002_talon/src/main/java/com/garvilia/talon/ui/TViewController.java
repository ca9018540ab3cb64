package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.event.TEventCase;
import com.garvilia.talon.event.TalonEngineStatusA;
import com.garvilia.talon.structure.TSCase;
import com.garvilia.util.MCTRACE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window's views by name and shows one of them at a time in the window's view
 * area. Activating a view tells the view that is left (ViewDeactivating), then the new one
 * (ViewActivating), builds the new view's controls afresh (AddViewControls), shows them with the
 * view's nav layer, and tells the view it is shown (ViewActivated). DisplayItem has the display
 * item creator make the item for the current view and hands it to the view (DoSetViewContents).
 * When the engine opens or closes a case, every view gets it (OpenCase) and the current view is
 * shown again.
 */
public class TViewController extends TBaseObj
{
	private FRMBaseTalonAppForm Win;
	private TalonClientController ClientController;
	private TUIDisplayItemCreator DisplayCreator;
	private Map<String, TVBaseView> Views = new LinkedHashMap<String, TVBaseView>();
	private TVBaseView CurrentView;
	private TUIViewItemSet CurrentSet;
	private volatile boolean Activating;
	private TSCase OpenCase;

	public TViewController(FRMBaseTalonAppForm win, TalonClientController clientController, MCTRACE mc)
	{
		super("TViewController", mc);
		InitLogger();
		Win = win;
		ClientController = clientController;
		DisplayCreator = new TUIDisplayItemCreator(clientController);
		clientController.GetTalonEngine().AddStatusListener(new TalonEngineStatusA()
		{
			public void CaseEvent(TEventCase evt)
			{
				SetOpenCase(evt.IsOpened() ? evt.GetSourceCase() : null);
			}
		});
	}

	public TalonClientController GetClientController()
	{
		return ClientController;
	}

	/**
	 * Adds the view under its name; the window lists it in its View menu.
	 */
	public void AddView(TVBaseView view)
	{
		Trace("AddView: " + view.GetViewName());
		Views.put(view.GetViewName(), view);
		view.OpenCase = OpenCase;
		Win.ViewAdded(view.GetViewName());
	}

	public TViewI GetView(String viewName)
	{
		return Views.get(viewName);
	}

	public List<String> GetViewNames()
	{
		return new ArrayList<String>(Views.keySet());
	}

	/**
	 * The view shown, or null before the first activation.
	 */
	public TViewI GetCurrentView()
	{
		return CurrentView;
	}

	/**
	 * The name of the view shown; "" before the first activation.
	 */
	public String GetCurrentViewName()
	{
		return CurrentView == null ? "" : CurrentView.GetViewName();
	}

	/**
	 * True while a view is being activated.
	 */
	public boolean IsActivatingView()
	{
		return Activating;
	}

	/**
	 * Shows the view of that name (on the event thread); false for an unknown name.
	 */
	public boolean ActivateView(final String viewName)
	{
		final TVBaseView view = Views.get(viewName);
		if (view == null)
		{
			TraceError("ActivateView: no view ( " + viewName + " )");
			return false;
		}
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> Activate(view));
			return true;
		}
		Activate(view);
		return true;
	}

	/**
	 * Shows the current view again, with its contents made anew.
	 */
	public void ReactivateView()
	{
		if (CurrentView != null)
			ActivateView(CurrentView.GetViewName());
	}

	private void Activate(TVBaseView view)
	{
		TraceCall("Activate: ( " + view.GetViewName() + " )");
		TVBaseView previous = CurrentView;
		Activating = true;
		try
		{
			if (previous != null && previous != view)
				previous.ViewDeactivating(view);
			CurrentView = view;
			CurrentSet = null;
			view.InitDisplayOptionsOnce();
			view.ViewActivating(previous);
			Win.ShowView(view.GetViewName(), view.BuildViewControls());
			view.ViewActivated(previous);
			Win.ChangeColors(Win.GetJTop(), true);
		}
		catch (RuntimeException e)
		{
			TraceError("Activate: view ( " + view.GetViewName() + " ) failed", e);
		}
		finally
		{
			Activating = false;
		}
	}

	/**
	 * Shows the item in the current view, as the view's display options make it (a folder as a
	 * list, any other item as its contents).
	 */
	public void DisplayItem(final TBaseItem item)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> DisplayItem(item));
			return;
		}
		if (item == null || CurrentView == null)
		{
			Trace("DisplayItem: nothing to show ( " + item + " ) in view ( " + GetCurrentViewName() + " )");
			return;
		}
		TUIViewItemSet set = DisplayCreator.GetDisplayForItem(item, CurrentView.GetViewName());
		if (set == null)
		{
			TraceError("DisplayItem: no display for " + item);
			return;
		}
		TUIViewItemSet previous = CurrentSet;
		CurrentSet = set;
		CurrentView.DoSetViewContents(set, previous);
	}

	private void SetOpenCase(TSCase openCase)
	{
		Trace("Case " + (openCase == null ? "closed" : "opened"));
		OpenCase = openCase;
		for (TVBaseView view : Views.values())
			view.OpenCase = openCase;
		if (CurrentView != null)
			SwingUtilities.invokeLater(this::ReactivateView);
	}
}
