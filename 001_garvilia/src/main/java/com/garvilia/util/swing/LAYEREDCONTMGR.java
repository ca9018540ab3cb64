package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named containers that hold layers: each layer is a form container of its own that fills the
 * same place, and one layer of a container is shown at a time (ShowLayer).
 */
public class LAYEREDCONTMGR
{
	private MCTRACE MC;
	private Map<String, JCONTAINER> LayeredContainers = new LinkedHashMap<String, JCONTAINER>();
	private Map<String, JCONTAINER> Layers = new LinkedHashMap<String, JCONTAINER>();
	private Map<JCONTAINER, JCONTAINER> LayerOwners = new LinkedHashMap<JCONTAINER, JCONTAINER>();

	public LAYEREDCONTMGR(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * Registers a container, to be placed by the caller, that layers will be added to.
	 */
	public void AddLayeredContainer(String name, JCONTAINER cont)
	{
		LayeredContainers.put(name, cont);
	}

	public JCONTAINER GetLayeredContainer(String name)
	{
		JCONTAINER cont = LayeredContainers.get(name);
		if (cont == null)
			MC.TraceError("LAYEREDCONTMGR: no layered container " + name);
		return cont;
	}

	/**
	 * A new layer of the layered container, shown at once or hidden until ShowLayer.
	 */
	public JCONTAINER AddManagedLayerJCONTAINER(JCONTAINER layeredCont, String layerName, boolean show)
	{
		JCONTAINER layer = new JCONTAINER(layeredCont.GetListener(), MC);
		layer.setOpaque(false);
		layer.setVisible(false);
		layeredCont.AddLayer(layer);
		Layers.put(layerName, layer);
		LayerOwners.put(layer, layeredCont);
		if (show)
			ShowLayer(layerName);
		return layer;
	}

	/**
	 * Shows the named layer and hides the other layers of its container; false for an unknown
	 * name.
	 */
	public boolean ShowLayer(String layerName)
	{
		JCONTAINER layer = Layers.get(layerName);
		if (layer == null)
		{
			MC.TraceError("LAYEREDCONTMGR: no layer " + layerName);
			return false;
		}
		JCONTAINER owner = LayerOwners.get(layer);
		for (Map.Entry<JCONTAINER, JCONTAINER> e : LayerOwners.entrySet())
			if (e.getValue() == owner)
				e.getKey().setVisible(e.getKey() == layer);
		owner.revalidate();
		owner.repaint();
		return true;
	}
}
