package com.garvilia.talon.event;

/**
 * A listener to the Talon engine that ignores every event; subclasses override the ones they need.
 */
public class TalonEngineStatusA implements TalonEngineStatusI
{
	public void CaseEvent(TEventCase evt) { }

	public void DataLoaded(TEventLoaded evt) { }

	public void DataModified(TEventModified evt) { }

	public void EngineShutdown(TEvent evt) { }

	public void IDGenerated(TEventIDGenerated evt) { }

	public void TalonReady(TEventTalonReady evt) { }
}
