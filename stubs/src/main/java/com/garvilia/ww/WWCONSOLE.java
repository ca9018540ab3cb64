// Stand-in for the console window of the outside console application (not part of this code): a
// plain window where lines typed to a destination are listed.
package com.garvilia.ww;

import com.garvilia.util.MCTRACE;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A console window: the lines sent so far above, an input line below; Enter lists the typed
 * line as sent to the destination ID.
 */
public class WWCONSOLE
{
	private JFrame Frame = new JFrame("Console");
	private JTextArea Output = new JTextArea(15, 50);
	private JTextField Input = new JTextField(50);
	private String DestID = "";
	private MCTRACE MC;

	public WWCONSOLE(MCTRACE mc)
	{
		MC = mc;
		Output.setEditable(false);
		Frame.getContentPane().add(new JScrollPane(Output), BorderLayout.CENTER);
		Frame.getContentPane().add(Input, BorderLayout.SOUTH);
		Frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Input.addActionListener(e -> Send(Input.getText()));
		Frame.pack();
	}

	public void SetDestID(String destID)
	{
		DestID = destID == null ? "" : destID;
		Frame.setTitle("Console - " + DestID);
	}

	public JTextField GetInputArea() { return Input; }

	public Frame GetFrame() { return Frame; }

	public void Display()
	{
		SwingUtilities.invokeLater(() -> Frame.setVisible(true));
	}

	/**
	 * Lists the line as sent to the destination and clears the input.
	 */
	public void Send(String line)
	{
		if (line == null || line.trim().isEmpty())
			return;
		Output.append("To " + DestID + ": " + line + "\n");
		Input.setText("");
		if (MC != null)
			MC.Trace("WWCONSOLE to " + DestID + ": " + line);
	}
}
