package com.garvilia.util;

import com.garvilia.util.swing.JCONTAINER;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

/**
 * The base of the program's windows (JFRAME, JDIALOG): a window whose content is one form
 * container (GetJTop), with the OK and Cancel buttons and the hooks a window overrides.
 * <p>
 * A press of a button added through the window's containers comes to ButtonPressed: BtnOK runs
 * BtnOK() once IsDlgValid() agrees, BtnCancel runs BtnCancel(), any other button goes to
 * BtnPressed(btn). Keys pressed in the controls come to KeyPressed: by default Escape presses
 * Cancel and Enter (outside a multi-line text) presses OK. Closing the window with its title bar
 * counts as Cancel. With SetSavePositionAndSize the window comes back where and how big it was
 * when it was last closed.
 */
public abstract class WINMGR implements CONTAINERLAYOUTI
{
	protected MCTRACE MC;
	protected JButton BtnOK;
	protected JButton BtnCancel;
	protected Window Win;
	protected int Result;			// 1 once closed with OK

	private JCONTAINER Top;
	private boolean Shown;
	private SYSACCESS PosSys;
	private String PosKey;

	protected WINMGR(MCTRACE mc)
	{
		MC = mc;
		Top = new JCONTAINER(this, mc);
	}

	/**
	 * Takes the window the subclass made and puts the top container into it.
	 */
	protected void SetWindow(Window win, Container contentHolder)
	{
		Win = win;
		contentHolder.add(Top);
		win.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				BtnCancel();
			}
		});
	}

	public Window GetWindow()
	{
		return Win;
	}

	/**
	 * The window itself (as the callers name it).
	 */
	public Window GetWin()
	{
		return Win;
	}

	public JCONTAINER GetJTop()
	{
		return Top;
	}

	/**
	 * The frame of the window (of its owner for a dialog), or null.
	 */
	public abstract Frame GetFrame();

	/**
	 * Shows the window: the first time at its saved place and size or, failing that, packed to its
	 * controls within the top container's initial minimum and maximum and the screen, and centred
	 * over its owner.
	 * A modal dialog returns when it is closed. Returns 1 once the window was closed with OK, else 0.
	 */
	public int Display()
	{
		if (!Shown)
		{
			Shown = true;
			Rectangle bounds = SavedPosition();
			if (bounds == null)
			{
				if (!Win.isDisplayable())
					Win.addNotify();	// the frame's insets count in its preferred size
				Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
				Dimension size = Top.ClampInitialSize(Win.getPreferredSize());
				bounds = new Rectangle(Math.min(size.width, screen.width), Math.min(size.height, screen.height));
				Window owner = Win.getOwner();
				Rectangle over = owner != null && owner.isShowing() ? owner.getBounds() : screen;
				bounds.x = Math.max(screen.x, Math.min(over.x + (over.width - bounds.width) / 2, screen.x + screen.width - bounds.width));
				bounds.y = Math.max(screen.y, Math.min(over.y + (over.height - bounds.height) / 2, screen.y + screen.height - bounds.height));
			}
			// One change of place and size: on X without a window manager, a second change right
			// after a first can be undone by the first's late notice.
			Win.setBounds(bounds);
			Win.validate();
		}
		Win.setVisible(true);
		return Result;
	}

	/**
	 * Brings the window to the front, restoring it when minimised.
	 */
	public void RequestWinToFront()
	{
		if (Win instanceof Frame && (((Frame) Win).getExtendedState() & Frame.ICONIFIED) != 0)
			((Frame) Win).setExtendedState(((Frame) Win).getExtendedState() & ~Frame.ICONIFIED);
		Win.toFront();
		Win.requestFocus();
	}

	/**
	 * Closes the window, keeping its place and size when asked to.
	 */
	public void CloseWindow()
	{
		SavePosition();
		Win.dispose();
	}

	/**
	 * Remembers the window's place and size in the settings under the key (as "x,y,width,height"
	 * in the setting key + "_WinPos") when it closes, and uses them when it is first shown.
	 */
	public void SetSavePositionAndSize(SYSACCESS sys, String key)
	{
		PosSys = sys;
		PosKey = key + "_WinPos";
	}

	/**
	 * The place and size kept when the window last closed, or null.
	 */
	private Rectangle SavedPosition()
	{
		if (PosSys == null)
			return null;
		String[] parts = STRUTIL.Split(PosSys.GetParameter(PosKey, ""), ",");
		if (parts.length != 4)
			return null;
		Rectangle r = new Rectangle(STRUTIL.StrToInt(parts[0], 0), STRUTIL.StrToInt(parts[1], 0),
			STRUTIL.StrToInt(parts[2], 0), STRUTIL.StrToInt(parts[3], 0));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return r.width > 50 && r.height > 50 && r.intersects(new Rectangle(screen)) ? r : null;
	}

	private void SavePosition()
	{
		if (PosSys == null || !Win.isShowing())
			return;
		Rectangle r = Win.getBounds();
		PosSys.SetParameter(PosKey, r.x + "," + r.y + "," + r.width + "," + r.height);
		PosSys.SaveParameters();
	}

	/**
	 * The window's background, also behind its form.
	 */
	public void setBackground(Color color)
	{
		Win.setBackground(color);
		Top.setBackground(color);
	}

	public void ButtonPressed(JButton btn)
	{
		MC.Trace(getClass().getSimpleName() + ": button " + btn.getText());
		if (btn == BtnOK)
		{
			if (IsDlgValid())
				BtnOK();
		}
		else if (btn == BtnCancel)
			BtnCancel();
		else
			BtnPressed(btn);
	}

	/**
	 * A button of the window other than OK and Cancel was pressed.
	 */
	protected void BtnPressed(JButton btn)
	{
		MC.Trace(getClass().getSimpleName() + ": no action for button " + btn.getText());
	}

	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
		JButton btn = null;
		if (keyCode == KeyEvent.VK_ESCAPE)
			btn = BtnCancel;
		else if (keyCode == KeyEvent.VK_ENTER && !(comp instanceof JTextComponent && !(comp instanceof javax.swing.JTextField)))
			btn = BtnOK;
		if (btn != null && btn.isEnabled() && btn.isShowing())
		{
			evt.consume();
			ButtonPressed(btn);
		}
	}

	/**
	 * Whether the window's values may be taken: every smart control in it must hold a valid value.
	 * The first one that doesn't gets the focus.
	 */
	protected boolean IsDlgValid()
	{
		SMARTCONTROL bad = FindInvalid(Top);
		if (bad == null)
			return true;
		MC.Trace(getClass().getSimpleName() + ": invalid value in " + bad.GetControlID());
		Toolkit.getDefaultToolkit().beep();
		((Component) bad).requestFocusInWindow();
		return false;
	}

	private static SMARTCONTROL FindInvalid(Component c)
	{
		if (c instanceof SMARTCONTROL && c.isShowing() && !((SMARTCONTROL) c).IsValid())
			return (SMARTCONTROL) c;
		if (c instanceof Container && !(c instanceof SMARTCONTROL))
			for (Component child : ((Container) c).getComponents())
			{
				SMARTCONTROL bad = FindInvalid(child);
				if (bad != null)
					return bad;
			}
		return null;
	}

	/**
	 * OK was pressed on valid values.
	 */
	protected abstract void BtnOK();

	/**
	 * Cancel was pressed, or the window closed: closes it.
	 */
	protected void BtnCancel()
	{
		CloseWindow();
	}

	/**
	 * Takes what was typed into the window's editable combo boxes as their values.
	 */
	protected void UpdateUpdater()
	{
		CommitCombos(Top);
	}

	private static void CommitCombos(Component c)
	{
		if (c instanceof JComboBox && ((JComboBox<?>) c).isEditable())
		{
			JComboBox<?> combo = (JComboBox<?>) c;
			Object typed = combo.getEditor().getItem();
			if (typed != null && !typed.equals(combo.getSelectedItem()))
				combo.setSelectedItem(typed);
		}
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				CommitCombos(child);
	}

	/**
	 * Gives the other window this window's colours (of its top container): panels take the
	 * background, labels and check boxes the foreground. A control that keeps colours of its own
	 * (SELFCOLOREDI) gets those instead.
	 */
	public void ChangeColors(WINMGR win)
	{
		if (win == null)
			return;
		ApplyColors(win.GetJTop(), Top.getForeground(), Top.getBackground(), win.GetJTop());
	}

	private static void ApplyColors(Component c, Color fg, Color bg, Object caller)
	{
		if (c instanceof SELFCOLOREDI)
		{
			Color[] own = ((SELFCOLOREDI) c).GetColors(caller);
			if (own != null && own.length > 0 && own[0] != null)
				c.setForeground(own[0]);
			if (own != null && own.length > 1 && own[1] != null)
			{
				c.setBackground(own[1]);
				if (c instanceof JComponent)
					((JComponent) c).setOpaque(true);
			}
			return;
		}
		if (c instanceof JPanel || c instanceof JViewport)
			c.setBackground(bg);
		else if (c instanceof JLabel || c instanceof JCheckBox)
		{
			c.setForeground(fg);
			c.setBackground(bg);
		}
		if (c instanceof Container && !(c instanceof JComboBox))
			for (Component child : ((Container) c).getComponents())
				ApplyColors(child, fg, bg, caller);
	}
}
