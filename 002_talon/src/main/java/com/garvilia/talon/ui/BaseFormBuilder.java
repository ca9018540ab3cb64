package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.SCJCHECKBOX;
import com.garvilia.util.swing.SCJCOMBO;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.toolbar.SCRIPTHOLDERI;
import com.garvilia.util.toolbar.TOOLBARSCRIPTMGR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * Builds a form window from its XML definition. The root's Title names the window; each Item
 * element makes one control, on a line of its own unless SameLine="true", after its Label:
 * <ul>
 * <li>Type="Label": the label alone;
 * <li>Type="Text" (the default): a text field (Columns, MaxLength, Upper="true");
 * <li>Type="Password": a password field;
 * <li>Type="CheckBox": a check box whose value is Yes / No (defaults "Y" / "N");
 * <li>Type="Combo": a combo box of its Value elements (Data attribute, the text shown; Default="true",
 * Active="N"), or, through the combo loader, of the file ValuesFile names (and ValuesTable);
 * <li>any other type: the control the external component creator makes.
 * </ul>
 * An item's ID names its control, Value gives its first value (when GetCurrentItemValue has none)
 * and Required="true" makes RunValidators refuse an empty value (with RequiredMessage). Format sets
 * the container format of an item (see JCONTAINER). The buttons (AddButtons) go at the bottom
 * right of a form built into a window (a form built into another window's container has that
 * window's buttons); Event elements hold the scripts FireEvent runs.
 */
public class BaseFormBuilder extends TBaseObj
{
	public static final String X_Item = "Item";

	protected SCRIPTEXEC ScriptExec;
	protected TalonClientController TalonClient;
	public final FormTools Tools = new FormTools();
	/** The ItemInfos of the form's items, in the order they were added. */
	protected Collection<ItemInfo> XMLFormItems = new ArrayList<ItemInfo>();

	private WINMGR Win;
	private TOOLBARSCRIPTMGR EventScripts;
	private ExternalComponentAdderI ExternalComponentCreator;
	private ComboBoxValueLoaderI ComboValueLoader;
	private boolean AllowFormScrollbars;

	public BaseFormBuilder(String name, SCRIPTEXEC scriptExec, MCTRACE mc, TalonClientController clientController)
	{
		super(name, mc);
		ScriptExec = scriptExec;
		TalonClient = clientController;
		InitLogger();
	}

	/**
	 * Traces to the logger under the name from now on.
	 */
	public void InitLogger(MCTRACE logger, String name)
	{
		if (logger != null)
			MC = logger;
		SetDbgID(name);
		InitLogger();
	}

	public void SetExternalComponentCreator(ExternalComponentAdderI creator)
	{
		ExternalComponentCreator = creator;
	}

	public void SetComboBoxValueLoader(ComboBoxValueLoaderI loader)
	{
		ComboValueLoader = loader;
	}

	/**
	 * With true, a form built into a window scrolls when the window is smaller than the form.
	 */
	public void SetAllowFormScrollbars(boolean allow)
	{
		AllowFormScrollbars = allow;
	}

	/**
	 * The window the form was built into; null for a form built into a container only.
	 */
	public WINMGR GetWin()
	{
		return Win;
	}

	public void BuildWindow(WINMGR win, XMLPROPERTY definition)
	{
		BuildWindow(win, win.GetJTop(), definition);
	}

	/**
	 * Builds the form into the container (the window's top container when win is set).
	 */
	public void BuildWindow(WINMGR win, JCONTAINER cont, XMLPROPERTY definition)
	{
		Win = win;
		EventScripts = ScriptExec == null ? null : new TOOLBARSCRIPTMGR(definition, ScriptExec, MC);
		String title = definition.GetAttrStr("Title");
		if (win != null && STRUTIL.IsStringSet(title, true))
		{
			if (win.GetWindow() instanceof Frame)
				((Frame) win.GetWindow()).setTitle(title);
			else if (win.GetWindow() instanceof Dialog)
				((Dialog) win.GetWindow()).setTitle(title);
		}
		cont.setFont(new Font("SansSerif", Font.PLAIN, GetFormFontSize()));
		JCONTAINER form = cont;
		if (AllowFormScrollbars && win != null)
		{
			form = new JCONTAINER(cont.GetListener(), MC);
			form.setFont(cont.getFont());
			cont.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
			JSCROLLPANE scroll = cont.AddInScrollPane(form);
			scroll.setBorder(null);
		}
		for (XMLELEMENT el : definition.GetSubElementArray(X_Item))
			if (el instanceof XMLPROPERTY)
				AddItem((XMLPROPERTY) el, form);
		cont.NextLine();
		if (win != null)
		{
			cont.Format(JCONTAINER.SPAN | JCONTAINER.RIGHT | JCONTAINER.GROW);
			AddButtons(cont.AddContainer());
			cont.Format(0);
		}
		if (IsNightMode() && TalonClient.GetWin() != null)
			TalonClient.GetWin().ChangeColors(cont, true);
	}

	private void AddItem(XMLPROPERTY def, JCONTAINER cont)
	{
		ItemInfo info = CreateItemInfo(def);
		String type = STRUTIL.NotNull(Param(def, "Type", "Text")).trim();
		String label = Param(def, "Label", null);
		String id = GetControlID(def);
		String value = GetCurrentItemValue(info);
		if (!IsStringSet(value))
			value = Param(def, "Value", "");
		cont.Format(GetContainerFormat(def, MC));
		if (STRUTIL.IsStringSet(label) && !"CheckBox".equalsIgnoreCase(type))
			cont.AddLabel(label);
		JComponent comp;
		if ("Label".equalsIgnoreCase(type))
			comp = null;
		else if ("Text".equalsIgnoreCase(type))
			comp = new SCJTEXTFIELD(id, value, STRUTIL.StrToInt(Param(def, "Columns", null), 15),
				STRUTIL.StrToInt(Param(def, "MaxLength", null), 0),
				STRUTIL.StrToBool(Param(def, "Upper", null)) ? SCJTEXTFIELD.TYPE_UPPER : 0);
		else if ("Password".equalsIgnoreCase(type))
			comp = new JPasswordField(value, STRUTIL.StrToInt(Param(def, "Columns", null), 15));
		else if ("CheckBox".equalsIgnoreCase(type))
			comp = new SCJCHECKBOX(id, value, label, Param(def, "Yes", "Y"), Param(def, "No", "N"), MC);
		else if ("Combo".equalsIgnoreCase(type))
		{
			SCJCOMBO combo = new SCJCOMBO(id, value);
			info.Control = combo;
			LoadCombo(combo, def, info);
			comp = combo;
		}
		else
		{
			comp = ExternalComponentCreator == null ? null : ExternalComponentCreator.AddComponentToContainer(type, def, cont, this);
			if (comp == null)
			{
				TraceError("AddItem: no control of type ( " + type + " ) for " + id);
				comp = cont.AddLabel("Unknown control type " + type);
			}
			info.Control = comp;
			XMLFormItems.add(info);
			if (!def.GetParameter("SameLine", false))
				cont.NextLine();
			return;
		}
		if (comp != null)
		{
			info.Control = comp;
			cont.Add(comp);
			XMLFormItems.add(info);
		}
		if (!def.GetParameter("SameLine", false))
			cont.NextLine();
	}

	private void LoadCombo(SCJCOMBO combo, XMLPROPERTY def, ItemInfo info)
	{
		String file = Param(def, "ValuesFile", null);
		if (def.GetSubElementCount("Value") > 0 || (ComboValueLoader == null && file == null))
			AddComboItemsFromXml(combo, def, info);
		else if (ComboValueLoader == null)
			TraceError("LoadCombo: no loader for the values file ( " + file + " )");
		else if (Param(def, "ValuesTable", null) != null)
			ComboValueLoader.LoadComboValues(combo, def, file, Param(def, "ValuesTable", null), info);
		else
			ComboValueLoader.LoadComboValues(combo, def, file, info);
	}

	/**
	 * Adds the Value elements of the XML as the combo's choices: the Data attribute is the value,
	 * the text (or Display attribute) is shown; Default="true" makes it the default choice and
	 * Active="N" keeps it out of the list until a value names it. The combo then shows its first
	 * value, else its default choice, else none. A null XML adds nothing.
	 */
	public void AddComboItemsFromXml(SCJCOMBO combo, XMLPROPERTY valuesXml, ItemInfo info)
	{
		if (valuesXml == null)
		{
			TraceError("AddComboItemsFromXml: no values for " + combo.GetControlID());
			return;
		}
		for (XMLELEMENT val : valuesXml.GetSubElementArray("Value"))
		{
			String display = val.GetAttrStr("Display") != null ? val.GetAttrStr("Display") : val.GetText().trim();
			String data = val.GetAttrStr("Data") != null ? val.GetAttrStr("Data") : display;
			if (val.GetAttrBool("Default"))
				combo.AddDefaultItem(display, data);
			else
				combo.Add(display, data, val.GetAttrStr("Active"));
		}
		combo.SetValue(combo.GetInitialValue());
	}

	/**
	 * The ID of the item's control.
	 */
	public String GetControlID(XMLPROPERTY def)
	{
		return Param(def, "ID", null);
	}

	/**
	 * The item's Format as JCONTAINER format flags; 0 when it has none.
	 */
	public static int GetContainerFormat(XMLPROPERTY def, MCTRACE mc)
	{
		String format = Param(def, "Format", null);
		if (!STRUTIL.IsStringSet(format, true))
			return 0;
		int flags = STRUTIL.StrToInt(format.trim(), -1);
		if (flags < 0)
		{
			mc.TraceError("BaseFormBuilder: Format ( " + format + " ) is not a number");
			return 0;
		}
		return flags;
	}

	/**
	 * The attribute, else the default.
	 */
	private static String Param(XMLPROPERTY def, String name, String dflt)
	{
		String value = def.GetAttrStr(name);
		return value == null ? dflt : value;
	}

	/**
	 * True when every required item has a value; otherwise the operator is told which one is
	 * missing and it gets the focus.
	 */
	public boolean RunValidators()
	{
		for (ItemInfo info : XMLFormItems)
		{
			if (!info.Definition.GetParameter("Required", false))
				continue;
			ItemValueInfo val = info.GetSelectedValueFromControl();
			if (val == null || !IsStringSet(val.Value))
			{
				String label = Param(info.Definition, "Label", info.GetName());
				String msg = Param(info.Definition, "RequiredMessage", label + " is required.");
				Trace("RunValidators: " + msg);
				BASUTIL.AlertMessage(info.Control, msg, "Form");
				if (info.Control != null)
					info.Control.requestFocusInWindow();
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives every control back the value it started with.
	 */
	public void ResetFields()
	{
		for (ItemInfo info : XMLFormItems)
		{
			String value = GetCurrentItemValue(info);
			info.SetControlValue(IsStringSet(value) ? value : Param(info.Definition, "Value", ""));
		}
	}

	/**
	 * Runs the scripts of the form's Event elements of that name.
	 */
	public void FireEvent(String eventName, Object data)
	{
		if (EventScripts != null)
			EventScripts.FireEvent(eventName, data);
	}

	/**
	 * Runs the script of the button's definition; false when it has none.
	 */
	public boolean ButtonPressed(JButton btn, XMLPROPERTY def)
	{
		String script = def instanceof SCRIPTHOLDERI ? ((SCRIPTHOLDERI) def).GetExecScript() : null;
		if (!IsStringSet(script) || ScriptExec == null)
			return false;
		ScriptExec.ExecuteJavaScript(script, "Form button " + btn.getText());
		return true;
	}

	/**
	 * Throws, traced, when the condition is false.
	 */
	public void Assert(boolean condition, String msg)
	{
		if (!condition)
		{
			IllegalStateException ex = new IllegalStateException(DbgID + ": " + msg);
			TraceError(msg, ex);
			throw ex;
		}
	}

	/**
	 * Adds the form's buttons to the button bar; the base form has none.
	 */
	protected void AddButtons(JCONTAINER buttonBar)
	{
	}

	protected ItemInfo CreateItemInfo(XMLPROPERTY def)
	{
		return new ItemInfo(this, def);
	}

	/**
	 * The value the item's control starts with; null for its Value parameter.
	 */
	protected String GetCurrentItemValue(ItemInfo itemInfo)
	{
		return null;
	}

	protected int GetFormFontSize()
	{
		return TUITools.GetFontSize(TalonClient == null ? null : TalonClient.GetUserInfo(), TUITools.FONT_General);
	}

	protected boolean IsNightMode()
	{
		return TalonClient != null && TalonClient.GetWin() != null && TalonClient.GetWin().IsNightMode();
	}

	/**
	 * A key pressed in the form's window; the base form does nothing with it.
	 */
	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	{
	}

	/**
	 * One item of the form: its definition and its control.
	 */
	public static class ItemInfo
	{
		public XMLPROPERTY Definition;
		public JComponent Control;

		public ItemInfo(BaseFormBuilder builder, XMLPROPERTY def)
		{
			Definition = def;
		}

		/**
		 * The item's Name, or null.
		 */
		public String GetName()
		{
			return Param(Definition, "Name", null);
		}

		/**
		 * The control's value; null for a control that has none.
		 */
		public ItemValueInfo GetSelectedValueFromControl()
		{
			ItemValueInfo val = new ItemValueInfo();
			if (Control instanceof SCJCOMBO)
			{
				val.Value = ((SCJCOMBO) Control).GetValue();
				Object sel = ((SCJCOMBO) Control).getSelectedItem();
				val.Display = sel == null ? "" : sel.toString();
			}
			else if (Control instanceof SMARTCONTROL)
				val.Value = ((SMARTCONTROL) Control).GetValue();
			else if (Control instanceof JPasswordField)
				val.Value = new String(((JPasswordField) Control).getPassword());
			else if (Control instanceof JTextComponent)
				val.Value = ((JTextComponent) Control).getText();
			else if (Control instanceof JComboBox)
				val.Value = String.valueOf(((JComboBox<?>) Control).getSelectedItem());
			else
				return null;
			if (val.Display == null)
				val.Display = val.Value;
			return val;
		}

		void SetControlValue(String value)
		{
			if (Control instanceof SMARTCONTROL)
				((SMARTCONTROL) Control).SetValue(value);
			else if (Control instanceof JTextComponent)
				((JTextComponent) Control).setText(value);
		}
	}

	/**
	 * A control's value, and the text it shows for it.
	 */
	public static class ItemValueInfo
	{
		public String Value;
		public String Display;
	}

	/**
	 * Fills a combo box of the form from a values file.
	 */
	public interface ComboBoxValueLoaderI
	{
		void LoadComboValues(SCJCOMBO combo, XMLPROPERTY valuesDefinition, String optionalFilename, ItemInfo info);

		void LoadComboValues(SCJCOMBO combo, XMLPROPERTY valuesDefinition, String optionalFilename, String tablename, ItemInfo info);
	}

	/**
	 * Makes the controls of the item types the builder doesn't know, and writes their values.
	 */
	public interface ExternalComponentAdderI
	{
		/**
		 * Adds the control of the type to the container; null when it knows no such type.
		 */
		JComponent AddComponentToContainer(String type, XMLPROPERTY itemDefinition, JCONTAINER cont, BaseFormBuilder formBuilder);

		/**
		 * Writes the control's value into the field; false when it leaves that to the builder.
		 */
		boolean SaveValueIntoEvent(String fieldName, JComponent comp);
	}

	/**
	 * Reading sizes from definitions.
	 */
	public static class FormTools
	{
		/**
		 * The definition's Width and Height, or the defaults.
		 */
		public int[] GetSize(XMLPROPERTY def, int width, int height)
		{
			return new int[] {STRUTIL.StrToInt(Param(def, "Width", null), width), STRUTIL.StrToInt(Param(def, "Height", null), height)};
		}
	}
}
