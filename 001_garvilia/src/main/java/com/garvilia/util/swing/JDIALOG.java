package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.WINMGR;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A dialog over another window of the program (see WINMGR); modal unless asked otherwise, so
 * that Display() returns once it is closed: 1 for OK, 0 for Cancel. OK closes it.
 */
public class JDIALOG extends WINMGR
{
	private JDialog Dlg;

	public JDIALOG(WINMGR parent, String title, MCTRACE mc)
	{
		this(parent, title, true, mc);
	}

	public JDIALOG(WINMGR parent, String title, boolean modal, MCTRACE mc)
	{
		super(mc);
		Window owner = parent == null ? null : parent.GetWindow();
		Dlg = new JDialog(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		Dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		SetWindow(Dlg, Dlg.getContentPane());
	}

	/**
	 * The owner's frame, or null.
	 */
	public Frame GetFrame()
	{
		return Dlg.getOwner() instanceof Frame ? (Frame) Dlg.getOwner() : null;
	}

	/**
	 * The OK and Cancel buttons at the bottom right of the form (a null label leaves that one
	 * out).
	 */
	public void AddButtons(String okLabel, String cancelLabel)
	{
		JCONTAINER top = GetJTop();
		top.NextLine(0);
		top.Format(JCONTAINER.SPAN | JCONTAINER.RIGHT | JCONTAINER.GROW);
		JCONTAINER bar = top.AddContainer();
		if (okLabel != null)
			BtnOK = bar.AddButton(okLabel);
		if (cancelLabel != null)
			BtnCancel = bar.AddButton(cancelLabel);
		top.Format(0);
	}

	/**
	 * AddButtons under a line across the form.
	 */
	public void AddButtonsLine(String okLabel, String cancelLabel)
	{
		JCONTAINER top = GetJTop();
		top.NextLine(0);
		top.AddLine();
		AddButtons(okLabel, cancelLabel);
	}

	protected void BtnOK()
	{
		Result = 1;
		CloseWindow();
	}

	protected void BtnCancel()
	{
		Result = 0;
		super.BtnCancel();
	}
}
