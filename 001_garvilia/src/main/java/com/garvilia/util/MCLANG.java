package com.garvilia.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;

/**
 * The program's tracer with its settings: it opens the log file trace.log in the program
 * directory, shows alerts and questions to the operator and gives the program's numbered texts,
 * which the file texts.ini in the program directory holds as "number=text" lines under [Texts].
 */
public class MCLANG extends MCTRACE
{
	/** Alert buttons, and the answer Alert gives for each. */
	public static final int BTN_OK = 1;
	public static final int BTN_CANCEL = 2;
	public static final int BTN_YES = 4;
	public static final int BTN_NO = 8;

	public static final String TEXTS_FILE = "texts.ini";

	protected Component AlertParent;		// the window alerts are shown over, or null
	private INISECTN Texts;				// read on first use

	public MCLANG(SYSACCESS sys, boolean echoToConsole)
	{
		super(echoToConsole);
		Sys = sys;
		if (sys != null)
			OpenLogFile(sys.GetProgDir().GetFilePath("trace.log"));
	}

	/**
	 * A tracer that shares the settings and console echo of another.
	 */
	protected MCLANG(MCTRACE parent)
	{
		super(parent.EchoToConsole);
		Sys = parent.Sys;
	}

	/**
	 * Shows the message in a dialog, or only traces it where there is no screen.
	 */
	public void Alert(String msg)
	{
		Trace("Alert: " + msg);
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(AlertParent, msg);
	}

	/**
	 * Numbered text from texts.ini; "#n" when the number has no text.
	 */
	public String GetText(int num)
	{
		if (Texts == null)
		{
			String text = Sys == null ? null : Sys.GetProgDir().ReadFile(TEXTS_FILE, "numbered texts");
			INISECTN sec = new INIFILE(text == null ? "" : text, true, this).GetSection("Texts", false);
			Texts = sec != null ? sec : new INISECTN("Texts", true, this);
		}
		String txt = Texts.GetValue(Integer.toString(num));
		if (txt == null)
		{
			TraceError("MCLANG.GetText: no text " + num + " in " + TEXTS_FILE);
			return "#" + num;
		}
		return txt;
	}

	/**
	 * Clears the status line; this tracer has none (MCONTROL has).
	 */
	public void ClearStatus()
	{
		Trace("Status cleared");
	}

	/**
	 * Shows the message with the buttons asked for (BTN_ flags added together) and returns the
	 * flag of the button pressed. Closing the box answers Cancel, else No, of those offered; 0
	 * where there is no screen to ask on. The title is text number titleNum, or "Message" for -1.
	 */
	public int Alert(int titleNum, String msg, int buttons, Object parent)
	{
		Trace("Alert: " + msg);
		if (GraphicsEnvironment.isHeadless())
			return 0;
		List<String> labels = new ArrayList<String>();
		List<Integer> flags = new ArrayList<Integer>();
		String[] names = {"OK", "Yes", "No", "Cancel"};
		int[] order = {BTN_OK, BTN_YES, BTN_NO, BTN_CANCEL};
		for (int i = 0; i < order.length; i++)
			if ((buttons & order[i]) != 0)
			{
				labels.add(names[i]);
				flags.add(order[i]);
			}
		if (labels.isEmpty())
		{
			labels.add(names[0]);
			flags.add(BTN_OK);
		}
		String title = titleNum < 0 ? "Message" : GetText(titleNum);
		Component owner = parent instanceof Component ? (Component) parent : AlertParent;
		int type = (buttons & (BTN_YES | BTN_NO)) != 0 ? JOptionPane.QUESTION_MESSAGE : JOptionPane.WARNING_MESSAGE;
		int pick = JOptionPane.showOptionDialog(owner, msg, title, JOptionPane.DEFAULT_OPTION, type, null,
			labels.toArray(), labels.get(0));
		int answer;
		if (pick >= 0)
			answer = flags.get(pick);
		else
			answer = (buttons & BTN_CANCEL) != 0 ? BTN_CANCEL : buttons & BTN_NO;
		Trace("Alert answered " + answer);
		return answer;
	}

	/**
	 * Asks a yes/no question: true for Yes.
	 */
	public boolean Confirm(String msg)
	{
		return Alert(-1, msg, BTN_YES | BTN_NO, null) == BTN_YES;
	}

	/**
	 * Tells the user something, in a box with an OK button.
	 */
	public void UserInfo(String msg)
	{
		Trace("UserInfo: " + msg);
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(AlertParent, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
	}
}
