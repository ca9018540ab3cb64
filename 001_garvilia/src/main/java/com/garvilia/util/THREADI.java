package com.garvilia.util;

/**
 * Work run on a THREAD: fn and data are what the thread was started with.
 */
public interface THREADI
{
	void RunInThread(int fn, Object data);
}
