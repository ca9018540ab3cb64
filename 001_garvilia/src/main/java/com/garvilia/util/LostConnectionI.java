package com.garvilia.util;

/**
 * Hears that a connection was lost.
 */
public interface LostConnectionI
{
	void LostConnection();
}
