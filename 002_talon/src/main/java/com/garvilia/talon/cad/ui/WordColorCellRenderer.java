/*
 * Renders a JTable cell as a checkbox for a Boolean or a label for a String, then colors it using
 * user settings parameters whose names are built from a value in this or another column.
 * SetTalonClient must be called before rendering, because the font size, settings and night mode
 * all come from ClientController. SetData supplies the optional XMLPROPERTY that picks the
 * colorizing column and an optional override column. getTableCellRendererComponent resolves those
 * columns for the row and hands the values to SetColors. SetColors applies selection colors first,
 * then override colors, then the main colors.
 */
package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.util.DataObjectAcceptorI;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.swing.JLABEL;
import com.garvilia.util.trace.TRACEI;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class WordColorCellRenderer implements DataObjectAcceptorI, TableCellRenderer, TalonClientAcceptorI {
	/**
	 * Attribute names read from XMLDef; a column attribute may hold either a model column index or
	 * a column header name.
	 */
	private static final String ATTR_COLORIZE_BASED_ON_COL = "ColorizeBasedOnCol";
	private static final String ATTR_ALLOW_OVERRIDE = "AllowOverride";
	private static final String ATTR_OVERRIDE_COL = "OverrideCol";
	private static final String ATTR_USE_COL_IN_COLORNAME = "UseColInColorName";
	
	private static final String FONT_NAME = "Dialog";

	private TRACEI Log;
	private TalonClientController ClientController;
	private XMLPROPERTY XMLDef;
	
	public WordColorCellRenderer(MCTRACE mc) {
		super();
		Log = mc;
	}

	/**
	 * Builds a new component on every call rather than reusing one, so settings set on one cell
	 * cannot carry over to the next.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value == null) {
			value = "";
		}
		// Only String, Boolean or null (treated as "") are accepted; any other type throws, so
		// columns using this renderer must hold only those types.
		if (!(value instanceof String) && !(value instanceof Boolean)) {
			throw new RuntimeException("Unexpected value type=" + value.getClass().getName() + ", value=" + value + ", row=" + row + ", col=" + column + ".");
		}
		String stringValue = "";
		Component comp = null;
		if (value instanceof Boolean) {
			comp = new JCheckBox("", null, ((Boolean)value).booleanValue());
		}
		else {
			stringValue = (String)value;
			comp = new JLABEL(stringValue);
		}
		
		// By default the cell's own text chooses the color; a Boolean cell colorizes on "".
		String valueToUseForColorizing = stringValue;
		String columnName = "";
		String overrideValueToUseForColorizing = stringValue;
		String overrideColumnName = "";
		boolean overrideAllowed = false;
		boolean useColumnInColorName = false;
		
		// Fails if SetTalonClient has not been called yet.
		int fontSize = TUITools.GetFontSize(ClientController.GetUserInfo(), 2);
		int fontStyle = Font.PLAIN;
		comp.setFont(new Font(WordColorCellRenderer.FONT_NAME, fontStyle, fontSize));
		if (XMLDef != null) {
			String str;
			str = XMLDef.GetAttrStr(ATTR_COLORIZE_BASED_ON_COL);
			if (str != null) {
				// Any negative result, including the negative fallback, makes the attribute be
				// treated as a column header name instead of an index.
				int colorizeBasedOnCol = CONVERT.StrToInt(str, -1101221808);
				if (colorizeBasedOnCol < 0) {
					try {
						// columnName is recorded before the lookup, so the color-name prefix still
						// uses it even when no such column exists.
						columnName = str;
						colorizeBasedOnCol = table.getColumn(str).getModelIndex();
					}
					catch (IllegalArgumentException iae) {
						Log.Error("No column with name=\"{}\".", str);
					}
				}
				if (colorizeBasedOnCol >= 0) {
					// row is a view index, so it is converted to a model row, which keeps colors
					// right when the table is sorted or filtered; the source column must hold
					// Strings because of the cast.
					Object otherVal = table.getModel().getValueAt(table.convertRowIndexToModel(row), colorizeBasedOnCol);
					valueToUseForColorizing = otherVal != null ? (String)otherVal : "";
				}
			}
			// When true, parameter names include the column name; a numeric column attribute
			// leaves the name "", giving a bare "_" prefix.
			useColumnInColorName = XMLDef.GetAttrBool(ATTR_USE_COL_IN_COLORNAME);
			overrideAllowed = XMLDef.GetAttrBool(ATTR_ALLOW_OVERRIDE);
			if (overrideAllowed) {
				str = XMLDef.GetAttrStr(ATTR_OVERRIDE_COL);
				if (str != null) {
					int colorizeBasedOnCol = CONVERT.StrToInt(str, -1101221808);
					if (colorizeBasedOnCol < 0) {
						// An unknown override column leaves the index negative, so the override
						// value stays the cell's own text.
						overrideColumnName = str;
						try {
							colorizeBasedOnCol = table.getColumn(str).getModelIndex();
						} catch (IllegalArgumentException iae) {
							// Unknown override column: fall back to the cell's own value.
						}
					}
					if (colorizeBasedOnCol >= 0) {
						Object otherVal = table.getModel().getValueAt(table.convertRowIndexToModel(row), colorizeBasedOnCol);
						overrideValueToUseForColorizing = otherVal != null ? (String)otherVal : "";
					}
				}
			}
		}
		else {
			Log.Debug("WCCR.gTCRC: No XMLDef.");
		}
		
		// Background and foreground colors.
		SetColors(valueToUseForColorizing, ClientController.GetUserInfo().GetTalonSettings(), IsNightMode(), comp, isSelected, table, useColumnInColorName, columnName, 
				overrideAllowed, overrideColumnName, overrideValueToUseForColorizing);
		
		return comp;
	}

	private boolean IsNightMode() {
		return ClientController.GetWin().IsNightMode();
	}

	// colorizeValue is the value to colorize on (e.g. a last name value).
	
	private void SetColors(String colorizeValue, 
			PARAMACCESS settings, 
			boolean isNightMode, 
			Component comp, 
			boolean isSelected, JTable table,
			boolean useColumnInColorName, String columnName,
			boolean overrideAllowed, String overrideColumnName, String overrideValueToUseForColorizing) {
		
		String columnNamePrefix = ""; 
		String overrideColumnNamePrefix = "";
		if (useColumnInColorName) {
			columnNamePrefix = columnName + "_";
		}
		// The override prefix is also gated by useColumnInColorName; no separate attribute
		// controls it.
		if (useColumnInColorName) {
			overrideColumnNamePrefix = overrideColumnName + "_";
		}
		
		String night = isNightMode ? "Night_" : "";
		
		String prefix = "WordColor_";
		// Example: column "Unit", night mode, value "Busy" gives
		// "WordColor_Unit_Foreground_Night_Busy"; with an empty value the name ends in
		// "Foreground_".
		String foreParamName = prefix + columnNamePrefix + "Foreground_" + night + colorizeValue;
		String backParamName = prefix + columnNamePrefix + "Background_" + night + colorizeValue;
		// The "#NonBlank#" parameter matches any non-empty value and is checked before the
		// exact-value parameter.
		String nonBlank = "#NonBlank#";
		String foreParamNameNonBlank = prefix + columnNamePrefix + "Foreground_" + night + nonBlank;
		String backParamNameNonBlank = prefix + columnNamePrefix + "Background_" + night + nonBlank;
		
		String foreColorStr = settings.GetParameter(foreParamName, null);
		String backColorStr = settings.GetParameter(backParamName, null);
		String foreColorStrNonBlank = settings.GetParameter(foreParamNameNonBlank, null);
		String backColorStrNonBlank = settings.GetParameter(backParamNameNonBlank, null);
		
		String overrideForeParamName = prefix + overrideColumnNamePrefix + "Foreground_" + night + overrideValueToUseForColorizing;
		String overrideBackParamName = prefix + overrideColumnNamePrefix + "Background_" + night + overrideValueToUseForColorizing;
		String overrideForeParamNameNonBlank = prefix + overrideColumnNamePrefix + "Foreground_" + night + nonBlank;
		String overrideBackParamNameNonBlank = prefix + overrideColumnNamePrefix + "Background_" + night + nonBlank;

		String overrideForeColorStr = settings.GetParameter(overrideForeParamName, null);
		String overrideBackColorStr = settings.GetParameter(overrideBackParamName, null);
		String overrideForeColorStrNonBlank = settings.GetParameter(overrideForeParamNameNonBlank, null);
		String overrideBackColorStrNonBlank = settings.GetParameter(overrideBackParamNameNonBlank, null);
		
		
		// Selected rows always take the table's selection colors, and every settings lookup is
		// ignored for them.
		if (isSelected) {
			try {
				comp.setForeground(table.getSelectionForeground());
			}
			catch (NumberFormatException nfe) {
				Log.Error("Trouble setting selection foreground color", nfe);
			}
			try {
				comp.setBackground(table.getSelectionBackground());
			}
			catch (NumberFormatException nfe) {
				Log.Error("Trouble setting selection background color", nfe);
			}
		}
		else {
			// Set when any override foreground or background decodes; the main lookup is then
			// skipped for both colors, so an override that sets only the background leaves the
			// foreground at its default.
			boolean found = false;
			if (overrideAllowed) {
				// Example: override value "A" with a NonBlank parameter present uses that
				// parameter even if "A" has its own; an empty value falls through to the
				// exact-value parameter.
				if (overrideValueToUseForColorizing.length() > 0 && overrideForeColorStrNonBlank != null) {
					try {
						Color color = Color.decode(overrideForeColorStrNonBlank);
						comp.setForeground(color);
						found = true;
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + overrideForeColorStrNonBlank, nfe);
					}
				}
				else if (overrideForeColorStr != null) {
					try {
						Color color = Color.decode(overrideForeColorStr);
						comp.setForeground(color);
						found = true;
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + overrideForeColorStr, nfe);
					}
				}
				if (overrideValueToUseForColorizing.length() > 0 && overrideBackColorStrNonBlank != null) {
					try {
						Color color = Color.decode(overrideBackColorStrNonBlank);
						comp.setBackground(color);
						found = true;
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + overrideBackColorStrNonBlank, nfe);
					}
				}
				else if (overrideBackColorStr != null) {
					try {
						Color color = Color.decode(overrideBackColorStr);
						comp.setBackground(color);
						found = true;
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + overrideBackColorStr, nfe);
					}
				}
			}
			
			// Main colors follow the same NonBlank-before-exact order as the override step, but
			// without tracking what was found.
			if (! found) {
				if (colorizeValue.length() > 0 && foreColorStrNonBlank != null) {
					try {
						Color color = Color.decode(foreColorStrNonBlank);
						comp.setForeground(color);
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + foreColorStrNonBlank, nfe);
					}
				}
				else if (foreColorStr != null) {
					try {
						Color color = Color.decode(foreColorStr);
						comp.setForeground(color);
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + foreColorStr, nfe);
					}
				}
				if (colorizeValue.length() > 0 && backColorStrNonBlank != null) {
					try {
						Color color = Color.decode(backColorStrNonBlank);
						comp.setBackground(color);
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + backColorStrNonBlank, nfe);
					}
				}
				else if (backColorStr != null) {
					try {
						Color color = Color.decode(backColorStr);
						comp.setBackground(color);
					}
					catch (NumberFormatException nfe) {
						Log.Error("Trouble decoding str=" + backColorStr, nfe);
					}
				}
			}
		}

	}
	

	
	/**
	 * Anything other than an XMLPROPERTY is logged and leaves the previous XMLDef in place, so a
	 * null argument does not clear it.
	 */
	public void SetData(Object dataObj) {
		if (dataObj instanceof XMLPROPERTY) {
			XMLDef = (XMLPROPERTY)dataObj;
		}
		else {
			Log.Error("WCCR.SetData: Expected data object to be set and to be an XMLPROPERTY: " + dataObj);
		}
		
	}

	/**
	 * Required before the first render, since getTableCellRendererComponent and IsNightMode
	 * dereference ClientController.
	 */
	public void SetTalonClient(TalonClientController clientController) {
		this.ClientController = clientController;
	}

}
