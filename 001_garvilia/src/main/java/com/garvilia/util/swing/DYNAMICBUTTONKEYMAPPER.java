package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * Presses buttons from the keyboard: a button's definition names its key in the attribute Key,
 * in KeyStroke's words ("F5", "alt S", "ctrl ENTER").
 */
public class DYNAMICBUTTONKEYMAPPER
{
	public static final String X_ATTR_Key = "Key";

	private MCTRACE MC;
	private Map<KeyStroke, JButton> Buttons = new LinkedHashMap<KeyStroke, JButton>();

	public DYNAMICBUTTONKEYMAPPER(MCTRACE mc)
	{
		MC = mc;
	}

	public void AddButton(JButton btn, XMLPROPERTY def)
	{
		String key = def.GetAttrStr(X_ATTR_Key);
		if (!STRUTIL.IsStringSet(key, true))
			return;
		KeyStroke stroke = KeyStroke.getKeyStroke(key.trim());
		if (stroke == null)
			MC.TraceError("DYNAMICBUTTONKEYMAPPER: key ( " + key + " ) of button ( " + btn.getText() + " ) is not a key");
		else
			Buttons.put(KeyStroke.getKeyStroke(stroke.getKeyCode(), stroke.getModifiers()), btn);
	}

	/**
	 * Presses the button mapped to the key, when there is one and it can be pressed; true then.
	 */
	public boolean HandleKey(KeyEvent evt)
	{
		JButton btn = Buttons.get(KeyStroke.getKeyStroke(evt.getKeyCode(), evt.getModifiersEx()));
		if (btn == null || !btn.isEnabled() || !btn.isShowing())
			return false;
		evt.consume();
		btn.doClick();
		return true;
	}
}
