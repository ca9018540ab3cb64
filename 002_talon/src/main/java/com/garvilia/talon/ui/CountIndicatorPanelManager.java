package com.garvilia.talon.ui;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.JCONTAINER;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The main window's indicators: each shows its icon, its name and a count ("CAD Messages (2)",
 * in bold while the count is above 0), and a click on it shows its view. May be called from any
 * thread; the labels change on the event thread.
 */
public class CountIndicatorPanelManager
{
	private FRMBaseTalonAppForm Win;
	private JCONTAINER Cont;
	private MCTRACE MC;
	private Map<String, JLabel> Indicators = new ConcurrentHashMap<String, JLabel>();

	public CountIndicatorPanelManager(FRMBaseTalonAppForm win, JCONTAINER cont, MCTRACE mc)
	{
		Win = win;
		Cont = cont;
		MC = mc;
	}

	/**
	 * Adds the indicator, at 0, once; the icon is an image file of the program directory.
	 */
	public void AddIndicator(String name, String icon, final String viewName)
	{
		if (IndicatorExists(name))
			return;
		MC.Trace("CountIndicatorPanelManager: adding indicator " + name);
		final JLabel lbl = new JLabel(name, new ImageIcon(Win.GetImage(icon)), JLabel.LEFT);
		lbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lbl.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Win.GetViewController().ActivateView(viewName);
			}
		});
		Indicators.put(name, lbl);
		SwingUtilities.invokeLater(() -> {
			Cont.Format(JCONTAINER.FILL_X);
			Cont.Add(lbl);
			Cont.NextLine();
			Show(lbl, name, 0);
			Cont.revalidate();
			Cont.repaint();
		});
	}

	public boolean IndicatorExists(String name)
	{
		return Indicators.containsKey(name);
	}

	public void UpdateIndicator(final String name, final int count)
	{
		final JLabel lbl = Indicators.get(name);
		if (lbl == null)
			MC.TraceError("CountIndicatorPanelManager: no indicator " + name);
		else
			SwingUtilities.invokeLater(() -> Show(lbl, name, count));
	}

	private static void Show(JLabel lbl, String name, int count)
	{
		lbl.setText(name + " (" + count + ")");
		lbl.setFont(lbl.getFont().deriveFont(count > 0 ? Font.BOLD : Font.PLAIN));
	}
}
