/*
 * Builds a panel of fixed-width text fields with a label between each pair. Each field's document
 * filter strips non-digits, cuts the input to the room left, and moves focus to the next field
 * once the focused field is full. Key presses in any field go to the container listener with the
 * whole panel as the source. Subclasses read and write the fields through Fields, IsEmpty and
 * SetFields.
 */
package com.garvilia.util.swing;

import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.SMARTCONTROL;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A smart control made of small number fields with separators between them (a date, a time). A
 * full field passes the typing on to the next; the keys go to the container's listener.
 */
abstract class SplitControl extends JPanel implements SMARTCONTROL
{
	protected JTextField[] Fields;
	private String ControlID;

	protected SplitControl(String controlID, CONTAINERLAYOUTI listener, int[] widths, String separator)
	{
		super(new FlowLayout(FlowLayout.LEFT, 1, 0));
		setOpaque(false);
		ControlID = controlID;
		Fields = new JTextField[widths.length];
		for (int i = 0; i < widths.length; i++)
		{
			if (i > 0)
				add(new JLabel(separator));
			final JTextField field = new JTextField(widths[i]);
			final int width = widths[i];
			final int next = i + 1;
			((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter()
			{
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException
				{
					replace(fb, offset, 0, text, attrs);
				}

				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
				{
					String digits = text == null ? "" : text.replaceAll("\\D", "");
					// Room counts the characters being replaced as freed: width 2, document "1",
					// inserting "234" with length 0 gives room 2 - (1 - 0) = 1, so only "2" goes
					// in and the field reads "12".
					int room = width - (fb.getDocument().getLength() - length);
					fb.replace(offset, length, digits.substring(0, Math.min(digits.length(), Math.max(room, 0))), attrs);
					// Only the field being typed in hands focus on, so values set from code on
					// unfocused fields leave focus alone; the last field has no next and keeps
					// focus.
					if (field.isFocusOwner() && fb.getDocument().getLength() == width && next < Fields.length)
						Fields[next].requestFocusInWindow();
				}
			});
			field.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if (listener != null)
						listener.KeyPressed(e.getKeyCode(), SplitControl.this, e);
				}
			});
			Fields[i] = field;
			add(field);
		}
	}

	public String GetControlID()
	{
		return ControlID;
	}

	protected boolean IsEmpty()
	{
		for (JTextField f : Fields)
			if (f.getText().length() > 0)
				return false;
		return true;
	}

	/**
	 * Fields beyond the values given are cleared, so SetFields() with no values empties the
	 * control.
	 */
	protected void SetFields(String... values)
	{
		for (int i = 0; i < Fields.length; i++)
			Fields[i].setText(i < values.length ? values[i] : "");
	}

	/**
	 * The fields follow the panel, since disabling a JPanel alone leaves its children enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (JTextField f : Fields)
			f.setEnabled(enabled);
	}

	public void requestFocus()
	{
		Fields[0].requestFocus();
	}
}
