package com.garvilia.talon.cad;

/**
 An interface that is implemented by classes that wish to handle incoming CAD events.
 A return of true signals that the event has been fully
 handled and it will not be submitted to any other CADEventHandlerI's that are registered.
 A return value of 'false' signals that the event has not been handled, and could be submitted
 for handling by another CADEventHandlerI.
  */
public interface CADEventHandlerI
{
	/**
	 Do method for handling a CAD event
	 @return true if the event is handled successfully, false otherwise
	 */
	public boolean HandleEvent( EvtBaseEvent messageObj );
}
