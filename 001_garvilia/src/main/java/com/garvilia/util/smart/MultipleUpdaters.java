package com.garvilia.util.smart;

import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.util.SMARTCONTROL;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The updaters that bind a window's smart controls to its data objects: a named updater takes
 * the controls whose IDs start with its prefix (the name and a dot), the default updater takes
 * the rest. Each updater loads its data object's fields into its controls and writes the
 * controls' values back.
 */
public class MultipleUpdaters
{
	private SCUpdater DefaultUpdater;
	private Map<String, SCUpdater> Updaters = new LinkedHashMap<String, SCUpdater>();

	public void SetDefaultUpdater(SCUpdater updater)
	{
		DefaultUpdater = updater;
	}

	/**
	 * Adds the updater under the name, replacing one added under it before.
	 */
	public void AddUpdater(String name, SCUpdater updater)
	{
		Updaters.put(name, updater);
	}

	/**
	 * The prefix of the IDs of the controls that the named updater takes; "" for the default one
	 * (a null name).
	 */
	public static String GetPrefix(String name)
	{
		return name == null ? "" : name + ".";
	}

	/**
	 * The smart controls under the component that the named updater (null: the default one)
	 * takes, in the order they were added.
	 */
	public List<SMARTCONTROL> GetControls(Component root, String name)
	{
		List<SMARTCONTROL> all = new ArrayList<SMARTCONTROL>();
		Collect(root, all);
		List<SMARTCONTROL> found = new ArrayList<SMARTCONTROL>();
		for (SMARTCONTROL control : all)
			if (name == null ? FindName(control) == null : name.equals(FindName(control)))
				found.add(control);
		return found;
	}

	/**
	 * Puts the data objects' values into the controls under the component.
	 */
	public void LoadControls(Component root)
	{
		if (DefaultUpdater != null)
			DefaultUpdater.LoadControls(GetControls(root, null), "");
		for (Map.Entry<String, SCUpdater> e : Updaters.entrySet())
			e.getValue().LoadControls(GetControls(root, e.getKey()), GetPrefix(e.getKey()));
	}

	/**
	 * Writes the values of the controls under the component into the data objects.
	 */
	public void UpdateDataObjects(Component root)
	{
		if (DefaultUpdater != null)
			DefaultUpdater.UpdateDataObject(GetControls(root, null), "");
		for (Map.Entry<String, SCUpdater> e : Updaters.entrySet())
			e.getValue().UpdateDataObject(GetControls(root, e.getKey()), GetPrefix(e.getKey()));
	}

	/**
	 * The name of the updater whose prefix the control's ID starts with, or null.
	 */
	private String FindName(SMARTCONTROL control)
	{
		String id = control.GetControlID();
		if (id != null)
			for (String name : Updaters.keySet())
				if (id.startsWith(GetPrefix(name)))
					return name;
		return null;
	}

	private static void Collect(Component c, List<SMARTCONTROL> found)
	{
		if (c instanceof SMARTCONTROL)
			found.add((SMARTCONTROL) c);
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				Collect(child, found);
	}
}
