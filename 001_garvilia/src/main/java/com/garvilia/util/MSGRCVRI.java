package com.garvilia.util;

/**
 * Receives what a connection reads and hears when the connection is lost.
 */
public interface MSGRCVRI
{
	void ProcessRcvdData(int nbytes, byte[] data);

	void LostConnection();
}
