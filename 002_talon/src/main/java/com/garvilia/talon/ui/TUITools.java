package com.garvilia.talon.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Helpers of the Talon windows: status fields, fonts from the user's settings, menus, images
 * from the program directory and the components of display items.
 */
public class TUITools
{
	/** Font kinds GetFontSize knows; any other kind gets the general size. */
	public static final int FONT_Button = 1;
	public static final int FONT_General = 2;

	private static final int DEFAULT_FONT_SIZE = 12;

	/**
	 * A label drawn sunken, as a field of a status line, as wide as its current text and at least
	 * as its first text in its current font (spaces reserve a width), one line high also when
	 * empty. It keeps that size when the window is too small.
	 */
	public static JLabel CreateStatFld(JCONTAINER cont, String text)
	{
		JLabel lbl = new JLabel(text)
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension size = super.getPreferredSize();
				Insets insets = getInsets();
				FontMetrics metrics = getFontMetrics(getFont());
				size.width = Math.max(size.width, metrics.stringWidth(text) + insets.left + insets.right);
				size.height = Math.max(size.height, metrics.getHeight() + insets.top + insets.bottom);
				return size;
			}

			@Override
			public Dimension getMinimumSize()
			{
				return getPreferredSize();
			}
		};
		lbl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
			BorderFactory.createEmptyBorder(0, 3, 0, 3)));
		cont.Add(lbl);
		return lbl;
	}

	/**
	 * The container's font (and so its controls') in that point size.
	 */
	public static void SetFontSize(JCONTAINER cont, int size)
	{
		Font f = cont.getFont();
		cont.setFont(new Font(f.getName(), f.getStyle(), size));
	}

	/**
	 * The user's font size of that kind (FONT_Button, FONT_General).
	 */
	public static int GetFontSize(TalonAppSettings settings, int kind, MCTRACE mc)
	{
		if (settings == null)
		{
			if (mc != null)
				mc.Trace("TUITools.GetFontSize: no settings, size " + DEFAULT_FONT_SIZE);
			return DEFAULT_FONT_SIZE;
		}
		int size = kind == FONT_Button ? settings.GetButtonFontSize() : settings.GetGeneralFontSize();
		return size > 0 ? size : DEFAULT_FONT_SIZE;
	}

	public static int GetFontSize(TalonUserInfo userInfo, int kind)
	{
		return GetFontSize(userInfo == null ? null : userInfo.GetTalonSettings(), kind, null);
	}

	/**
	 * The table definition with the user's general font size (FontSize) and, when the setting
	 * TableFontName is set, font (FontName) on its root, where the definition sets none of its
	 * own. A definition that does not parse comes back as it is.
	 */
	public static String EmbedFontInTableDef(String tableDef, TalonAppSettings settings, MCTRACE mc)
	{
		XMLPROPERTY def = STRUTIL.IsStringSet(tableDef, true) ? XMLBLDR.ParseProperty(tableDef, mc) : null;
		if (def == null || settings == null)
			return tableDef;
		if (def.GetAttrStr("FontSize") == null)
			def.SetAttrInt("FontSize", GetFontSize(settings, FONT_General, mc));
		String fontName = settings.GetParameter("TableFontName", (String) null);
		if (def.GetAttrStr("FontName") == null && STRUTIL.IsStringSet(fontName, true))
			def.SetAttrStr("FontName", fontName);
		return XMLTOOLS.ShowTree(def);
	}

	/**
	 * The component that shows the display item: its own component, else its text in a page
	 * (HTML for "text/html"); null for no item.
	 */
	public static Component GetComponentFromDisplayItem(TUIViewItemSet set)
	{
		if (set == null)
			return null;
		if (set.GetComponent() != null)
			return set.GetComponent();
		String text = set.GetContent() == null ? "" : set.GetContent().toString();
		if ("text/html".equalsIgnoreCase(set.GetContentType()))
		{
			JEditorPane pane = new JEditorPane("text/html", text);
			pane.setEditable(false);
			pane.setMargin(new Insets(4, 6, 4, 6));
			pane.setCaretPosition(0);
			return pane;
		}
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setMargin(new Insets(4, 6, 4, 6));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}

	/**
	 * Adds the label (when set) and the text component to the container, a text area in a
	 * scroll pane. A value set replaces the component's text; a font size above 0 sets its size.
	 */
	public static Component AddTextComponent(JTextComponent comp, JCONTAINER cont, String label, String value, int fontSize,
		boolean readOnly)
	{
		if (STRUTIL.IsStringSet(label))
			cont.AddLabel(label);
		if (value != null)
			comp.setText(value);
		if (fontSize > 0)
			comp.setFont(comp.getFont().deriveFont((float) fontSize));
		comp.setEditable(!readOnly);
		if (comp instanceof JTextArea)
			cont.AddInScrollPane(comp);
		else
			cont.Add(comp);
		return comp;
	}

	/**
	 * Gives the table and its scroll pane the main window's table colours: its header colours,
	 * and dark cells in night mode.
	 */
	public static void SetTableColors(JSCROLLPANE scroll, JSIMPLETABLE table, TalonClientController clientController)
	{
		FRMBaseTalonAppForm win = clientController.GetWin();
		if (win == null)
			return;
		Color[] header = win.GetTableHeaderColors();
		table.getTableHeader().setForeground(header[0]);
		table.getTableHeader().setBackground(header[1]);
		if (win.IsNightMode())
		{
			table.setForeground(FRMBaseTalonAppForm.NIGHT_FOREGROUND);
			table.setBackground(FRMBaseTalonAppForm.NIGHT_TABLE_BACKGROUND);
		}
		scroll.getViewport().setBackground(table.getBackground());
	}

	/**
	 * The menu of the menu bar with that text, or null.
	 */
	public static JMenu GetMenu(JMenuBar menuBar, String name)
	{
		for (int i = 0; menuBar != null && i < menuBar.getMenuCount(); i++)
		{
			JMenu menu = menuBar.getMenu(i);
			if (menu != null && name.equals(menu.getText()))
				return menu;
		}
		return null;
	}

	/**
	 * Adds the item at the end of the menu, in the menu's font.
	 */
	public static void AddMenuItem(JMenu menu, JMenuItem item)
	{
		item.setFont(menu.getFont());
		menu.add(item);
	}

	/**
	 * The image file of the program directory, scaled to the width and height when both are
	 * above 0.
	 */
	public static ImageIcon GetImageIcon(String name, int width, int height, TalonClientController clientController)
	{
		Image img = LoadImage(name, clientController.GetMC());
		if (width > 0 && height > 0)
			img = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		return new ImageIcon(img);
	}

	/**
	 * The image file of the program directory; an empty 16 by 16 image, traced, when it can't be
	 * read.
	 */
	static Image LoadImage(String name, MCTRACE mc)
	{
		File file = mc.GetSys() == null ? new File(name) : new File(mc.GetSys().GetProgDir().GetFilePath(name));
		try
		{
			Image img = file.isFile() ? ImageIO.read(file) : null;
			if (img != null)
				return img;
			mc.TraceError("TUITools: no image " + file);
		}
		catch (Exception e)
		{
			mc.TraceError("TUITools: could not read image " + file, e);
		}
		return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}
}
