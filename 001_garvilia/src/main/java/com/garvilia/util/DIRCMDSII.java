package com.garvilia.util;

/**
 * A directory whose files can be listed and removed, and whose subdirectories can be reached.
 */
public interface DIRCMDSII
{
	String GetDirPath();

	/**
	 * The names of the files that match the pattern ('*' and '?' wildcards).
	 */
	String[] ListFiles(String pattern, String reason);

	boolean RemoveFile(String name, String reason);

	DIRCMDSII GetSubDir(String name);
}
