package com.garvilia.util.swing;

import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.SMARTCONTROL;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field smart control that never holds more than its maximum length (0 or less: no
 * limit). The type flags shape what it takes, typed or set: 4 upper-cases letters; 2 takes
 * digits only, and with 1 also letters, spaces and '-' (codes such as postal codes); 0 takes
 * any text as it is.
 */
public class SCJTEXTFIELD extends JTextField implements SMARTCONTROL
{
	public static final int TYPE_CODE = 1;
	public static final int TYPE_DIGITS = 2;
	public static final int TYPE_UPPER = 4;

	private String ControlID;
	private int MaxLength;
	private int Type;

	public SCJTEXTFIELD(String controlID, String initialValue, int columns, int maxLength, int type)
	{
		super(columns);
		ControlID = controlID;
		MaxLength = maxLength;
		Type = type;
		((AbstractDocument) getDocument()).setDocumentFilter(new Filter());
		SetValue(initialValue);
	}

	/**
	 * As above; spell checking against the dictionary directory is not done here, so the last
	 * two arguments are taken and not used.
	 */
	public SCJTEXTFIELD(String controlID, String initialValue, int columns, int maxLength, int type, boolean spellCheck,
		DIRCMDSII dictionaryDir)
	{
		this(controlID, initialValue, columns, maxLength, type);
	}

	public String GetControlID()
	{
		return ControlID;
	}

	public String GetValue()
	{
		return getText();
	}

	public void SetValue(String value)
	{
		setText(value == null ? "" : value);
	}

	public boolean IsValid()
	{
		return true;
	}

	/**
	 * The text as the type lets it in.
	 */
	private String Shape(String text)
	{
		if ((Type & TYPE_UPPER) != 0)
			text = text.toUpperCase();
		if ((Type & TYPE_DIGITS) == 0)
			return text;
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray())
			if (Character.isDigit(c) || ((Type & TYPE_CODE) != 0 && (Character.isLetter(c) || c == ' ' || c == '-')))
				sb.append(c);
		return sb.toString();
	}

	private class Filter extends DocumentFilter
	{
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException
		{
			replace(fb, offset, 0, text, attrs);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			String in = Shape(text == null ? "" : text);
			if (MaxLength > 0)
			{
				int room = MaxLength - (fb.getDocument().getLength() - length);
				if (in.length() > room)
					in = in.substring(0, Math.max(room, 0));
			}
			fb.replace(offset, length, in, attrs);
		}
	}
}
