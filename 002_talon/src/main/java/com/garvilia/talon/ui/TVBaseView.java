package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.printing.PrintData;
import com.garvilia.talon.structure.TSCase;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.MCLANG;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSCROLLPANE;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * Base of the main window's views. The view controller builds a view's controls afresh each
 * time the view is shown (AddViewControls, into a container of its own whose buttons and keys
 * come to ButtonPressed and KeyPressed) and tells the view around it (ViewDeactivating,
 * ViewActivating, ViewActivated). The display options (InitializeViewDisplayOptions, made once,
 * when first asked for) tell the display item creator how to show the view's items: folders
 * after ViewOptionsStructure, other items after ViewOptionsItem. OpenCase is the case the engine
 * has open, or null.
 */
public abstract class TVBaseView extends TBaseObj implements TViewI
{
	protected MCLANG MC;
	protected TViewController ViewController;
	protected TSCase OpenCase;
	protected TUIViewDisplayOptions ViewOptionsItem;
	protected TUIViewDisplayOptions ViewOptionsStructure;

	private String ViewName;
	private boolean OptionsInitialized;

	/**
	 * A null class name traces under the class's simple name.
	 */
	public TVBaseView(String viewName, TViewController controller, String className, MCLANG mc)
	{
		super(className, mc);
		MC = mc;
		ViewName = viewName;
		ViewController = controller;
		InitLogger();
	}

	public String GetViewName()
	{
		return ViewName;
	}

	/**
	 * Adds the view's controls to its (empty) container.
	 */
	public abstract void AddViewControls(JCONTAINER viewContainer);

	/**
	 * Gives the focus to the view's main control.
	 */
	public abstract void AdvanceFocus();

	public abstract void CopyToClipboard();

	/**
	 * Shows what the display item creator made of an item; previous is what was shown before.
	 */
	public abstract void DoSetViewContents(TUIViewItemSet current, TUIViewItemSet previous);

	public abstract PrintData GetPrintData();

	/**
	 * Makes the display options: folders as tables ("java/table"), other items as pages
	 * ("text/html").
	 */
	protected void InitializeViewDisplayOptions()
	{
		ViewOptionsItem = new TUIViewDisplayOptions(ViewName, ViewName + " item", MC);
		ViewOptionsStructure = new TUIViewDisplayOptions(ViewName, ViewName + " structure", MC);
		ViewOptionsItem.SetContentType("text/html");
		ViewOptionsStructure.SetContentType("java/table");
	}

	void InitDisplayOptionsOnce()
	{
		if (!OptionsInitialized)
		{
			OptionsInitialized = true;
			InitializeViewDisplayOptions();
		}
	}

	/**
	 * The options for showing the item in this view; null when the view has none.
	 */
	public TUIViewDisplayOptions GetDisplayOptions(TBaseItem item)
	{
		InitDisplayOptionsOnce();
		return item instanceof TSFolder ? ViewOptionsStructure : ViewOptionsItem;
	}

	/**
	 * The view is about to be shown, in place of previous (null for none).
	 */
	public void ViewActivating(TViewI previous)
	{
	}

	/**
	 * The view is shown: its main control gets the focus.
	 */
	public void ViewActivated(TViewI previous)
	{
		AdvanceFocus();
	}

	/**
	 * Another view is about to be shown in place of this one.
	 */
	public void ViewDeactivating(TViewI next)
	{
	}

	/**
	 * A button of the view's container was pressed.
	 */
	protected void ButtonPressed(JButton btn)
	{
		Trace("No action for button " + btn.getText());
	}

	/**
	 * A key was pressed in a control of the view.
	 */
	protected void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
	}

	/**
	 * A scroll pane with the user's scroll bar size.
	 */
	public JSCROLLPANE CreateScrollPane(Component comp)
	{
		JSCROLLPANE scroll = new JSCROLLPANE(comp);
		TalonUserInfo user = ViewController.GetClientController().GetUserInfo();
		TalonAppSettings settings = user == null ? null : user.GetTalonSettings();
		if (settings != null)
			scroll.SetScrollBarSize(settings.GetInt(settings.ScrollBarSize));
		return scroll;
	}

	/**
	 * Traces the message with the stack that led here.
	 */
	public void TraceStack(String msg)
	{
		MC.Trace(DbgID + ": " + msg, new Throwable("stack"));
	}

	/**
	 * A new container of the view's controls, filled by AddViewControls.
	 */
	JCONTAINER BuildViewControls()
	{
		JCONTAINER cont = new JCONTAINER(new CONTAINERLAYOUTI()
		{
			public void ButtonPressed(JButton btn)
			{
				TVBaseView.this.ButtonPressed(btn);
			}

			public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
			{
				TVBaseView.this.KeyPressed(keyCode, comp, evt);
			}
		}, MC);
		AddViewControls(cont);
		return cont;
	}

	public String toString()
	{
		return getClass().getSimpleName() + "(" + ViewName + ")";
	}
}
