/*
 * Single-action contract that table listeners instantiate reflectively and invoke with an event.
 */
package com.garvilia.talon.cad.client.plugin;

public interface TablePluginI
{
	
	public void InvokePlugin( TablePluginEvt evt );

}
