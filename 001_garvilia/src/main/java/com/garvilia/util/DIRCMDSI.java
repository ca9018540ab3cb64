package com.garvilia.util;

/**
 * A place that text files are read from.
 */
public interface DIRCMDSI
{
	/**
	 * The file's text, or null when it can't be read. The reason is for the trace.
	 */
	String ReadFile(String name, String reason);
}
