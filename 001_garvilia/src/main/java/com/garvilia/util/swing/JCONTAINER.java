package com.garvilia.util.swing;

import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.MCTRACE;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * A form panel laid out as a grid: each component added goes into the next cell of the current
 * row, NextLine starts a new row, and the columns line up from row to row (labels in one column,
 * fields in the next). Buttons added here report their presses, and the controls their keys, to
 * the container's listener (the window). A component that ends its row and fills, or asks to
 * span, stretches over the columns that the row leaves empty.
 * <p>
 * Format(flags) sets how the components added from then on are placed, until the next Format:
 * <ul>
 * <li>0, 512 (start of a label/field form), 1024 (end of a form), 4096 (end of a shared cell):
 * the default: one component per cell, at the left and the middle of its cell.
 * <li>4: centred in its cell; 8: at the right of its cell.
 * <li>16: fills its cell across and takes the spare width; 64: fills it downwards and takes the
 * spare height (80 for both: tables, splitters).
 * <li>256: spans the rest of the row (over the columns the row leaves empty). A row that starts
 * with such a component is a row of its own: it and the rest of the row's components sit side by
 * side in one cell across the whole width, each placed by its own flags (one that spans shares
 * the spare width), so the row gives the columns no width: 256 then 33032 puts one button bar at
 * the left edge and one at the right.
 * <li>2048: the rest of the row's components go side by side into one shared cell, which spans
 * the rest of the row; with 16 its fields stretch (buttons keep their size).
 * <li>32768: the cell takes the spare width without the component stretching (with 8 it sits at
 * the right edge: button bars).
 * <li>131072: at the top of its cell.
 * </ul>
 */
public class JCONTAINER extends JPanel
{
	public static final int CENTER = 4;
	public static final int RIGHT = 8;
	public static final int FILL_X = 16;
	public static final int FILL_Y = 64;
	public static final int SPAN = 256;
	public static final int FORM_START = 512;
	public static final int FORM_END = 1024;
	public static final int SHARE_CELL = 2048;
	public static final int OWN_CELLS = 4096;
	public static final int GROW = 32768;
	public static final int TOP = 131072;

	private static final int BLANK_LINE = 10;		// pixels NextLine() adds on an empty row
	private static final double FILLER_WEIGHT = 0.0001;

	protected MCTRACE MC;
	private CONTAINERLAYOUTI Listener;
	private GridBagLayout Grid;
	private int Format;
	private int Row;
	private int Col;
	private int MaxCol = -1;
	private boolean RowUsed;
	private int RowGap;			// pixels added above the current row
	private int HGap = 4;
	private int VGap = 3;
	private boolean Nested;		// no outer margin of its own
	private JPanel SharedCell;
	private JPanel RowCell;		// the cell of a row that started with a spanning component
	private List<Component> OpenSpans = new ArrayList<Component>();	// ends its row and stretches to the last column
	private Component Filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));
	private Dimension InitialMin;
	private Dimension InitialMax;
	private KeyAdapter KeyForwarder = new KeyAdapter()
	{
		public void keyPressed(KeyEvent e)
		{
			if (Listener != null)
				Listener.KeyPressed(e.getKeyCode(), e.getComponent(), e);
		}
	};

	public JCONTAINER(CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		super(new GridBagLayout());
		Grid = (GridBagLayout) getLayout();
		Listener = listener;
		MC = mc;
		super.addImpl(Filler, new GridBagConstraints(), -1);
		SetMargins(HGap, VGap);
	}

	public CONTAINERLAYOUTI GetListener()
	{
		return Listener;
	}

	/**
	 * Sets the placement of the components added from now on (see the class comment).
	 */
	public void Format(int flags)
	{
		Format = flags;
		SharedCell = null;
	}

	/**
	 * Gaps between cells, across and down.
	 */
	public void SetMargins(int across, int down)
	{
		HGap = across;
		VGap = down;
		setBorder(Nested ? null : new EmptyBorder(0, 0, VGap, HGap));
	}

	/**
	 * The size the window of this (top) container starts with is at least this big.
	 */
	public void SetInitialMinSize(int width, int height)
	{
		InitialMin = new Dimension(width, height);
	}

	/**
	 * The size the window of this (top) container starts with is at most this big.
	 */
	public void SetInitialMaxSize(int width, int height)
	{
		InitialMax = new Dimension(width, height);
	}

	/**
	 * The packed window size brought within the initial minimum and maximum.
	 */
	public Dimension ClampInitialSize(Dimension size)
	{
		Dimension d = new Dimension(size);
		if (InitialMin != null)
			d.setSize(Math.max(d.width, InitialMin.width), Math.max(d.height, InitialMin.height));
		if (InitialMax != null)
			d.setSize(Math.min(d.width, InitialMax.width), Math.min(d.height, InitialMax.height));
		return d;
	}

	/**
	 * Ends the row; the next one starts pixels further down (a negative number draws it closer).
	 * On a row with nothing in it the pixels add to the gap.
	 */
	public void NextLine(int pixels)
	{
		if (RowUsed)
		{
			Row++;
			Col = 0;
			RowUsed = false;
			RowGap = pixels;
		}
		else
			RowGap += pixels;
		SharedCell = null;
		RowCell = null;
	}

	/**
	 * Ends the row; on a row with nothing in it, leaves a blank line.
	 */
	public void NextLine()
	{
		NextLine(RowUsed ? 0 : BLANK_LINE);
	}

	public void SkipColumn()
	{
		SkipColumns(1);
	}

	public void SkipColumns(int count)
	{
		SharedCell = null;
		RowCell = null;
		Col += count;
		RowUsed = true;
	}

	/**
	 * A horizontal line across the whole width, on a row of its own.
	 */
	public void AddLine()
	{
		if (RowUsed)
			NextLine(0);
		GridBagConstraints gbc = Constraints(0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		Put(new JSeparator(), gbc, true);
		NextLine(0);
	}

	public JLABEL AddLabel(String text)
	{
		if (text != null && text.indexOf('\n') >= 0)
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		JLABEL lbl = new JLABEL(text);
		Place(lbl);
		return lbl;
	}

	/**
	 * A button whose presses go to the listener.
	 */
	public JButton AddButton(String label)
	{
		final JButton btn = new JButton(label);
		btn.addActionListener(e -> {
			if (Listener != null)
				Listener.ButtonPressed(btn);
		});
		Place(btn);
		return btn;
	}

	/**
	 * A container of its own in the next cell, with the same listener.
	 */
	public JCONTAINER AddContainer()
	{
		JCONTAINER cont = new JCONTAINER(Listener, MC);
		cont.Nested = true;
		cont.SetMargins(HGap, VGap);
		cont.setOpaque(false);
		Place(cont);
		return cont;
	}

	public JSCROLLPANE AddInScrollPane(Component comp)
	{
		JSCROLLPANE scroll = new JSCROLLPANE(comp, this);
		Place(scroll);
		return scroll;
	}

	public JSCROLLPANE AddInScrollPane(Component comp, int width, int height)
	{
		JSCROLLPANE scroll = AddInScrollPane(comp);
		scroll.setPreferredSize(new Dimension(width, height));
		return scroll;
	}

	public void Add(Component comp)
	{
		Place(comp);
	}

	/**
	 * add(Component) from outside places the component in the grid too.
	 */
	protected void addImpl(Component comp, Object constraints, int index)
	{
		if (constraints == null && Grid != null)
			Place(comp);
		else
			super.addImpl(comp, constraints, index);
	}

	/**
	 * The font goes to every control in the container, and to those added later.
	 */
	public void setFont(Font font)
	{
		super.setFont(font);
		if (Grid != null)
			for (Component c : getComponents())
				SetDeep(c, font, null);
	}

	/**
	 * Enabling or disabling the container does so to every control in it.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (Component c : getComponents())
			SetDeep(c, null, enabled);
	}

	private static void SetDeep(Component c, Font font, Boolean enabled)
	{
		if (font != null)
			c.setFont(font);
		if (enabled != null)
			c.setEnabled(enabled);
		if (c instanceof Container && !(c instanceof JCONTAINER) && !(c instanceof JComboBox))
			for (Component child : ((Container) c).getComponents())
				SetDeep(child, font, enabled);
	}

	/**
	 * Puts a layer of a LAYEREDCONTMGR on the first cell, filling the container, on top of the
	 * layers before it.
	 */
	void AddLayer(JCONTAINER layer)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		super.addImpl(layer, gbc, 0);
		MaxCol = Math.max(MaxCol, 0);
		MoveFiller(1);
	}

	private void Place(Component comp)
	{
		if (isFontSet() && !(comp instanceof JCONTAINER && ((JCONTAINER) comp).isFontSet()))
			SetDeep(comp, getFont(), null);
		comp.addKeyListener(KeyForwarder);
		if (comp instanceof JScrollPane && ((JScrollPane) comp).getViewport().getView() != null
			&& !(((JScrollPane) comp).getViewport().getView() instanceof JCONTAINER))
			((JScrollPane) comp).getViewport().getView().addKeyListener(KeyForwarder);

		if (RowCell == null && Col == 0 && (Format & SPAN) != 0)
		{
			GridBagConstraints gbc = Constraints(Format, HGap);
			gbc.fill = (Format & FILL_Y) != 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
			RowCell = NewCell(gbc);
		}
		if (RowCell != null)
		{
			GridBagConstraints inner = Constraints(Format, 0);
			if ((Format & SPAN) != 0)
				inner.weightx = 1;
			AddToCell(RowCell, comp, inner);
			return;
		}
		if ((Format & SHARE_CELL) == 0)
		{
			GridBagConstraints gbc = Constraints(Format, HGap);
			Put(comp, gbc, (Format & (SPAN | FILL_X | FILL_Y)) != 0);
			return;
		}
		if (SharedCell == null)
			SharedCell = NewCell(Constraints(Format, HGap));
		GridBagConstraints inner = new GridBagConstraints();
		inner.anchor = GridBagConstraints.WEST;
		if ((Format & FILL_X) != 0 && !(comp instanceof AbstractButton))
		{
			inner.fill = GridBagConstraints.HORIZONTAL;
			inner.weightx = 1;
		}
		AddToCell(SharedCell, comp, inner);
	}

	/**
	 * A cell of the grid, at those constraints, that holds components side by side.
	 */
	private JPanel NewCell(GridBagConstraints gbc)
	{
		JPanel cell = new JPanel(new GridBagLayout());
		cell.setOpaque(false);
		Put(cell, gbc, true);
		return cell;
	}

	/**
	 * Puts the component after the ones already in the cell, HGap after them.
	 */
	private void AddToCell(JPanel cell, Component comp, GridBagConstraints inner)
	{
		inner.gridx = cell.getComponentCount();
		inner.gridy = 0;
		inner.insets = new Insets(0, inner.gridx == 0 ? 0 : HGap, 0, 0);
		cell.add(comp, inner);
		cell.revalidate();
	}

	/**
	 * The cell constraints of the current position for the format flags.
	 */
	private GridBagConstraints Constraints(int flags, int leftGap)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = Col;
		gbc.gridy = Row;
		int top = (Row == 0 && Nested ? 0 : VGap) + RowGap;
		gbc.insets = new Insets(top, Col == 0 && Nested ? 0 : leftGap, 0, 0);
		boolean atTop = (flags & TOP) != 0;
		if ((flags & RIGHT) != 0)
			gbc.anchor = atTop ? GridBagConstraints.NORTHEAST : GridBagConstraints.EAST;
		else if ((flags & CENTER) != 0)
			gbc.anchor = atTop ? GridBagConstraints.NORTH : GridBagConstraints.CENTER;
		else
			gbc.anchor = atTop ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
		boolean fillX = (flags & FILL_X) != 0;
		boolean fillY = (flags & FILL_Y) != 0;
		gbc.fill = fillX && fillY ? GridBagConstraints.BOTH : fillX ? GridBagConstraints.HORIZONTAL
			: fillY ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
		gbc.weightx = fillX || (flags & GROW) != 0 ? 1 : 0;
		gbc.weighty = fillY ? 1 : 0;
		return gbc;
	}

	/**
	 * Adds the component at the constraints' cell; a span candidate stays stretched to the last
	 * column until something follows it in its row.
	 */
	private void Put(Component comp, GridBagConstraints gbc, boolean span)
	{
		for (int i = OpenSpans.size() - 1; i >= 0; i--)
		{
			Component open = OpenSpans.get(i);
			GridBagConstraints c = Grid.getConstraints(open);
			if (c.gridy == gbc.gridy && c.gridx < gbc.gridx)
			{
				c.gridwidth = gbc.gridx - c.gridx;
				Grid.setConstraints(open, c);
				OpenSpans.remove(i);
			}
		}
		super.addImpl(comp, gbc, -1);
		if (span)
			OpenSpans.add(comp);
		MaxCol = Math.max(MaxCol, gbc.gridx);
		MoveFiller(gbc.gridy + 1);
		Col = gbc.gridx + 1;
		RowUsed = true;
	}

	/**
	 * Keeps the filler after the last column and row, so the grid sits at the top left when the
	 * container is larger than it, and stretches the open spans to the filler's column.
	 */
	private void MoveFiller(int minRow)
	{
		GridBagConstraints f = Grid.getConstraints(Filler);
		f.gridx = MaxCol + 1;
		f.gridy = Math.max(f.gridy, minRow);
		f.weightx = FILLER_WEIGHT;
		f.weighty = FILLER_WEIGHT;
		Grid.setConstraints(Filler, f);
		for (Component open : OpenSpans)
		{
			GridBagConstraints c = Grid.getConstraints(open);
			c.gridwidth = MaxCol + 2 - c.gridx;
			Grid.setConstraints(open, c);
		}
		revalidate();
	}
}
