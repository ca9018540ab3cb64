package com.garvilia.talon.event;

/**
 * Asked before the program exits; false keeps it running.
 */
public interface TalonExitInterceptorI
{
	boolean TalonExitRequested();
}
