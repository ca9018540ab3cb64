package com.garvilia.util.callback;

/**
 * A call back with no arguments and no result.
 */
public interface CALLVOIDI
{
	void Callback();
}
