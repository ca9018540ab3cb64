package com.garvilia.util;

/**
 * Carries out the items of a COMMANDQUEUE, one at a time on the queue's thread.
 */
public interface COMMANDQUEUEOWNERI
{
	Object ExecuteCommand(int fn, Object data, COMMANDQUEUE queue);

	/**
	 * For an item whose time ran out before it was carried out (COMMANDQUEUE sets no time limit).
	 */
	void TimeoutExpired(int fn, Object data, COMMANDQUEUE queue);
}
