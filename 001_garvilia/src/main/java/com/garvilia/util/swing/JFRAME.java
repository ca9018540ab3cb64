/*
 * Wraps a Swing JFrame in the WINMGR window handling: the constructor builds the frame and hands
 * it and its content pane to SetWindow, and BtnOK sets Result to 1 before CloseOnOK decides
 * whether the window closes.
 */
package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.WINMGR;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A top-level window of the program (see WINMGR). OK closes it only after SetCloseOnOK(true).
 */
public class JFRAME extends WINMGR
{
	private JFrame Frm;
	private boolean CloseOnOK;

	public JFRAME(String title, boolean resizable, MCTRACE mc)
	{
		super(mc);
		Frm = new JFrame(title);
		Frm.setResizable(resizable);
		// A close request from the title bar neither hides nor disposes the frame by itself.
		Frm.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		SetWindow(Frm, Frm.getContentPane());
	}

	public Frame GetFrame()
	{
		return Frm;
	}

	public void SetCloseOnOK(boolean closeOnOK)
	{
		CloseOnOK = closeOnOK;
	}

	protected void BtnOK()
	{
		Result = 1;
		if (CloseOnOK)
			CloseWindow();
	}
}
