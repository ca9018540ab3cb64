package com.garvilia.talon.tims.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Personnel;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.util.swing.SCJTEXTPANE;
import com.garvilia.xml.XMLATTRIBUTE;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the TIMS dialogs' controls: combo boxes from list files (value - description lines in
 * the lists directory), from mapped lists (the JSON lists of TIMSLists/&lt;ORI&gt; that the list map
 * describes) and from attributes (name shown, value kept), the officer combo, the notes pane and
 * the street-number field; and compares controls with a data object.
 */
public class TIMSUITools
{
	/**
	 * A combo of the lines of a list file ("value - description") in the lists directory; null
	 * file: an empty combo. The user may type a value that is not listed.
	 */
	public static ComboBox CreateComboBox(String file, String id, String initialValue, int width, boolean includeBlank,
		TalonClientController cc, boolean sort, MCTRACE mc)
	{
		String listName = file == null ? "" : file.replaceFirst("\\.[^.]*$", "");
		ComboBox combo = new ComboBox(id, initialValue, width, true, " - ", false, mc);
		combo.SetListFormat(GetComboboxListFormat(listName, cc));
		List<String> lines = new ArrayList<String>();
		if (file != null)
		{
			TIMSSettings settings = cc.GetTIMSController().GetOperator().GetUserSettings();
			DIRCMDS dir = (DIRCMDS) cc.GetTalonEngine().GetProgramDir().GetSubDir(settings.GetListsSubDirectory());
			String text = dir.ReadFile(file, "TIMS list");
			if (text != null)
				for (String line : STRUTIL.GetLines(text))
					if (line.trim().length() > 0)
						lines.add(line);
		}
		if (sort)
			lines.sort(String.CASE_INSENSITIVE_ORDER);
		if (includeBlank)
			combo.Add("", "");
		for (String line : lines)
			combo.AddLine(line);
		return combo;
	}

	/**
	 * A combo of the attributes (the list listName names): each shows its name (with the value
	 * before it unless hideValues) and stands for its value.
	 */
	public static ComboBox CreateComboBox(XMLATTRIBUTE[] items, String listName, String id, String initialValue, int width,
		boolean includeBlank, boolean hideValues, TalonClientController cc, boolean sort, MCTRACE mc)
	{
		ComboBox combo = new ComboBox(id, initialValue, width, false, " - ", hideValues, mc);
		List<String[]> entries = new ArrayList<String[]>();
		if (items != null)
			for (XMLATTRIBUTE item : items)
			{
				String display = combo.IsHidingValues() ? item.GetName() : item.GetStrValue() + " - " + item.GetName();
				entries.add(new String[] {item.GetStrValue(), display});
			}
		AddEntries(combo, entries, includeBlank, sort);
		return combo;
	}

	/**
	 * A combo of the active items of a mapped list for the agency (ori; empty: the operator's),
	 * shown as the list map's DisplayFields say. Inactive items go to its AlternateList.
	 */
	public static ComboBox CreateMappedComboBox(String listName, String id, String initialValue, int width,
		boolean includeBlank, TalonClientController cc, boolean sort, String ori, MCTRACE mc)
	{
		ComboBox combo = new ComboBox(id, initialValue, width, false, " - ", false, mc);
		List<String[]> entries = new ArrayList<String[]>();
		for (String[] entry : ReadMappedList(listName, cc, ori, mc))
			if (entry[2].equalsIgnoreCase("Y"))
				entries.add(entry);
			else
				combo.getAlternateList().put(entry[0], entry[1]);
		AddEntries(combo, entries, includeBlank, sort);
		return combo;
	}

	/**
	 * The officers of the agency (the mapped list "Officers"): personnel IDs shown by name.
	 */
	public static ComboBox CreateOfficerCombo(TalonClientController cc, String id, String ori, MCTRACE mc)
	{
		return CreateMappedComboBox("Officers", id, null, 15, true, cc, false, ori, mc);
	}

	/**
	 * The values of a mapped list for the agency (ori) with their display texts, inactive ones
	 * too, put into the map (a new one when null; sorted by value with sort).
	 */
	public static Map LoadMappedListValues(Map map, String listName, boolean includeBlank, TalonClientController cc,
		boolean sort, String ori, MCTRACE mc)
	{
		if (map == null)
			map = sort ? new TreeMap() : new LinkedHashMap();
		if (includeBlank)
			map.put("", "");
		for (String[] entry : ReadMappedList(listName, cc, ori, mc))
			map.put(entry[0], entry[1]);
		return map;
	}

	/**
	 * How the operator wants the list's combo to show its items: the TIMS setting
	 * ComboboxListFormat_&lt;list&gt;, else ComboboxListFormat ("Description", "Code - Description"),
	 * else "".
	 */
	public static String GetComboboxListFormat(String listName, TalonClientController cc)
	{
		TIMSSettings settings = cc.GetTIMSController().GetOperator().GetUserSettings();
		return settings.GetParameter("ComboboxListFormat_" + listName, settings.GetParameter("ComboboxListFormat", ""));
	}

	/**
	 * The multi-line notes control; the text is not spell checked, so the last two arguments are
	 * taken and not used.
	 */
	public static SCJTEXTPANE CreateNotesPane(String id, boolean spellCheck, DIRCMDSII dictionaryDir)
	{
		return new SCJTEXTPANE(id, null);
	}

	/**
	 * The street-number field, upper-cased like the other address fields; digits only where the
	 * operator's agency sets CFSStreetNumberDigitsOnly.
	 */
	public static SCJTEXTFIELD WalkerHack_GetStreetNumberField(String id, Personnel operator)
	{
		boolean digitsOnly = operator != null && operator.GetUserSettings().GetParameter("CFSStreetNumberDigitsOnly", false);
		return new SCJTEXTFIELD(id, null, 6, 10, digitsOnly ? SCJTEXTFIELD.TYPE_DIGITS : SCJTEXTFIELD.TYPE_UPPER);
	}

	/**
	 * Whether a control named prefix + a field of the object holds another value than that field
	 * (text compared ignoring case and outer blanks; numbers as numbers).
	 */
	public static boolean ControlValuesDifferentFromBDO(Object orig, List<SMARTCONTROL> controls, String prefix, MCTRACE mc)
	{
		Map<String, Field> fields = REFLECTOOLS.CreateFieldsTable(orig, false);
		for (SMARTCONTROL control : controls)
		{
			String id = control.GetControlID();
			Field field = id == null || !id.startsWith(prefix) ? null : fields.get(id.substring(prefix.length()));
			if (field == null)
				continue;
			Object value;
			try
			{
				value = field.get(orig);
			}
			catch (IllegalAccessException e)
			{
				continue;
			}
			String text = STRUTIL.NotNull(control.GetValue()).trim();
			boolean same;
			if (value instanceof Number)
				same = STRUTIL.StrToInt(text, 0) == ((Number) value).intValue();
			else if (value instanceof Boolean)
				same = STRUTIL.StrToBool(text) == ((Boolean) value).booleanValue();
			else
				same = text.equalsIgnoreCase(value == null ? "" : value.toString().trim());
			if (!same)
			{
				mc.Trace("TIMSUITools.ControlValuesDifferentFromBDO: " + id + " changed");
				return true;
			}
		}
		return false;
	}

	private static void AddEntries(ComboBox combo, List<String[]> entries, boolean includeBlank, boolean sort)
	{
		if (sort)
			entries.sort((a, b) -> a[1].compareToIgnoreCase(b[1]));
		if (includeBlank)
			combo.Add("", "");
		for (String[] entry : entries)
			combo.Add(entry[1], entry[0]);
	}

	/**
	 * The items {value, display, active flag} of a mapped list (TIMSTools.GetTIMSListRows) that
	 * apply to the agency (ori; empty: the operator's) and the operator's state, in file order.
	 */
	private static List<String[]> ReadMappedList(String listName, TalonClientController cc, String ori, MCTRACE mc)
	{
		List<String[]> items = new ArrayList<String[]>();
		TIMSControllerI tc = cc.GetTIMSController();
		HashMap info = tc.GetListMap().get(listName);
		if (info == null)
		{
			mc.Trace("TIMSUITools: no list info for " + listName);
			return items;
		}
		String agencyORI = STRUTIL.IsStringSet(ori) ? ori : tc.GetOperator().ORI;
		String state = tc.GetOperatorState();
		String valueField = Info(info, "ValueField", "CODEVALUE");
		String[] displayFields = STRUTIL.Split(Info(info, "DisplayFields", "DESCRIPTION"), ",");
		String delimiter = Info(info, "DisplayDelimiter", " - ");
		if (delimiter.equals("-"))
			delimiter = " - ";
		for (Map<String, String> row : TIMSTools.GetTIMSListRows(cc, listName, ori, mc))
		{
			String rowORI = STRUTIL.NotNull(row.get("ORI"));
			String rowState = STRUTIL.NotNull(row.get("STATECODE"));
			if ((rowORI.length() > 0 && !rowORI.equalsIgnoreCase(agencyORI)) || (rowState.length() > 0 && !rowState.equalsIgnoreCase(state)))
				continue;
			StringBuilder display = new StringBuilder();
			for (String field : displayFields)
			{
				String text = STRUTIL.NotNull(row.get(field.trim()));
				if (text.length() > 0)
					display.append(display.length() > 0 ? delimiter : "").append(text);
			}
			String active = STRUTIL.NotNull(row.get("ACTIVEFLAG"));
			items.add(new String[] {STRUTIL.NotNull(row.get(valueField)), display.toString(), active.length() == 0 ? "Y" : active});
		}
		return items;
	}

	private static String Info(HashMap info, String key, String dflt)
	{
		Object value = info.get(key);
		return value == null || value.toString().length() == 0 ? dflt : value.toString();
	}
}
