package com.garvilia.util.trace;

/**
 * A logger in the style of the common logging facades: each "{}" in the message takes the next
 * argument, and a Throwable left over after the placeholders is written with its stack trace.
 */
public interface TRACEI
{
	void Error(String msg, Object... args);

	void Info(String msg, Object... args);

	void Debug(String msg, Object... args);
}
