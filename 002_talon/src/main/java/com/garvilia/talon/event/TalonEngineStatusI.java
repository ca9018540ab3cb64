package com.garvilia.talon.event;

/**
 * A listener to the Talon engine: case open and close, items loaded, modified and given IDs, the
 * program ready and the engine shutting down.
 */
public interface TalonEngineStatusI
{
	void CaseEvent(TEventCase evt);

	void DataLoaded(TEventLoaded evt);

	void DataModified(TEventModified evt);

	void EngineShutdown(TEvent evt);

	void IDGenerated(TEventIDGenerated evt);

	void TalonReady(TEventTalonReady evt);
}
