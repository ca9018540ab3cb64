package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.toolbar.TOOLBARSCRIPTMGR;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkListener;

/**
 * A window that shows one item's details (a display item: a page or a component), with a Close
 * button (Escape closes too). Links in a page go to the hyperlink listener. A pop-up window
 * (popup true) keeps its place and size between pop-ups.
 */
public class FRMDetails extends JFRAME
{
	private static final String POSITION_KEY = "FRMDetails";

	private FRMBaseTalonAppForm Win;
	private HyperlinkListener Links;
	private JSCROLLPANE Scroll;
	private boolean Popup;
	private Point Anchor;

	public FRMDetails(FRMBaseTalonAppForm win, HyperlinkListener links, boolean popup)
	{
		super("Details", true, win.GetClientController().GetMC());
		Win = win;
		Links = links;
		Popup = popup;
		JCONTAINER top = GetJTop();
		top.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		Scroll = top.AddInScrollPane(new JLabel(""), 640, 420);
		top.NextLine();
		top.Format(JCONTAINER.SPAN | JCONTAINER.RIGHT | JCONTAINER.GROW);
		BtnCancel = top.AddButton("Close");
		top.Format(0);
		if (popup)
			SetSavePositionAndSize(MC.GetSys(), POSITION_KEY);
		GetFrame().setIconImage(win.GetImage("talon16x16.gif"));
		win.ChangeColors(this);
	}

	/**
	 * Shows the display item; the window's title is the item's description.
	 */
	public void SetContents(TUIViewItemSet set)
	{
		Component comp = TUITools.GetComponentFromDisplayItem(set);
		if (comp instanceof JEditorPane && Links != null)
			((JEditorPane) comp).addHyperlinkListener(Links);
		Scroll.setViewportView(comp);
		TBaseItem owner = set == null ? null : set.GetOwnerItem();
		if (owner != null && STRUTIL.IsStringSet(owner.GetDescription(), true))
			SetTitle(owner.GetDescription());
	}

	public void SetTitle(String title)
	{
		((Frame) GetFrame()).setTitle(title);
	}

	public void SetAlwaysOnTop(boolean onTop)
	{
		GetFrame().setAlwaysOnTop(onTop);
	}

	/**
	 * Places the window at the top right of the main window, below its menu bar, where the
	 * toolbar's anchor is (the toolbar has no window of its own here). A pop-up that has a place
	 * of its own from before keeps it.
	 */
	public void SetLocationBelowToolbarAnchor(TOOLBARSCRIPTMGR toolBar, Object requester)
	{
		SYSACCESS sys = MC.GetSys();
		if (Popup && sys != null && sys.GetParameter(POSITION_KEY + "_WinPos", (String) null) != null)
			return;
		Rectangle main = Win.GetFrame().getBounds();
		Anchor = new Point(main.x + main.width, main.y + Win.GetFrame().getInsets().top + Win.GetMenuBar().getHeight());
	}

	/**
	 * Shows the window; placed at the anchor the first time, when one was set.
	 */
	public int Display()
	{
		int result = super.Display();
		if (Anchor != null)
		{
			GetFrame().setLocation(Math.max(0, Anchor.x - GetFrame().getWidth() - 8), Anchor.y);
			Anchor = null;
		}
		return result;
	}

	public void setVisible(boolean visible)
	{
		GetFrame().setVisible(visible);
	}

	/**
	 * Shows the text of that content type ("text/html", "text/plain") in a window of its own.
	 */
	public static FRMDetails ShowDetails(FRMBaseTalonAppForm win, String content, String contentType, String title)
	{
		FRMDetails frm = new FRMDetails(win, win.GetDefaultHyperLinkListener(), false);
		frm.SetContents(new TUIViewItemSet(null, contentType, content));
		frm.SetTitle(STRUTIL.IsStringSet(title) ? title : "Details");
		frm.Display();
		return frm;
	}
}
