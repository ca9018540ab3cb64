package com.garvilia.talon.ui;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SYSACCESS;

import java.awt.event.HierarchyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Keeps where the operator put a splitter's divider. A view's splitter is made anew each time
 * the view is shown; a self-controlled one gets back the place it had the last time the view was
 * shown in this run. A manually controlled one keeps its place in the settings
 * ("Splitter_" + name) from run to run. A splitter that has no place yet starts at the given
 * pixels from its top (or left), or halfway for 0.
 */
public class SplitterLocationController
{
	private static final Map<String, Integer> Locations = new HashMap<String, Integer>();

	private final JSplitPane Split;
	private final String Key;
	private final SYSACCESS Sys;

	private SplitterLocationController(JSplitPane split, String key, int defaultLocation, SYSACCESS sys)
	{
		Split = split;
		Key = key;
		Sys = sys;
		Integer saved = Sys != null ? Integer.valueOf(Sys.GetParameter(Key, -1)) : Locations.get(Key);
		final int start = saved != null && saved > 0 ? saved : defaultLocation;
		split.setResizeWeight(0.5);
		split.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && Split.isShowing() && Split.getClientProperty(Key) == null)
			{
				Split.putClientProperty(Key, Boolean.TRUE);
				SwingUtilities.invokeLater(() -> {
					if (start > 0)
						Split.setDividerLocation(start);
					else
						Split.setDividerLocation(0.5);
					Split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, ev -> Moved());
				});
			}
		});
	}

	/**
	 * The splitter of the view gets back, when shown, the place it had when the view was last
	 * shown.
	 */
	public static void AddSelfControlledSplitterLocationManager(JSplitPane split, TVBaseView view, int defaultLocation,
		TViewController viewController)
	{
		new SplitterLocationController(split, "View " + view.GetViewName(), defaultLocation, null);
	}

	/**
	 * The splitter keeps its place in the settings under its name.
	 */
	public static void AddManualControlSplitterLocationManager(JSplitPane split, String name, int defaultLocation, MCTRACE mc)
	{
		new SplitterLocationController(split, "Splitter_" + name, defaultLocation, mc.GetSys());
	}

	private void Moved()
	{
		int loc = Split.getDividerLocation();
		if (loc <= 0)
			return;
		if (Sys == null)
			Locations.put(Key, loc);
		else
		{
			Sys.SetParameter(Key, Integer.toString(loc));
			Sys.SaveParameters();
		}
	}
}
