package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The file picked in DLGBROWSEFILES: its directory and name (the caller may change either).
 */
public class BFINFO
{
	public String Directory;
	public String FileName;

	private MCTRACE MC;

	public BFINFO(String directory, String fileName, MCTRACE mc)
	{
		Directory = directory;
		FileName = fileName;
		MC = mc;
	}

	/**
	 * Writes the text (UTF-8) to the file, replacing it; false, traced, when that fails.
	 */
	public boolean WriteFile(String contents)
	{
		Path path = Path.of(Directory, FileName);
		try
		{
			Files.writeString(path, contents == null ? "" : contents, StandardCharsets.UTF_8);
			MC.Trace("BFINFO: wrote " + path);
			return true;
		}
		catch (IOException | RuntimeException e)
		{
			MC.TraceError("BFINFO: could not write " + path, e);
			return false;
		}
	}
}
