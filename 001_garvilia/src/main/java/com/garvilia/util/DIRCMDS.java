/*
 * Reads, writes, lists and removes the files of one directory, each name resolved against the
 * absolute directory path fixed at construction. Text passes as UTF-8. Reads give null and writes
 * false on failure, with the reason sent through Trace, which stays silent when there is no
 * MCTRACE. Writes and appends share Write, which creates missing directories first.
 */
package com.garvilia.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one directory, read and written as UTF-8 text or bytes. Each call names a reason,
 * which goes to the trace with any failure. Writing creates the directory when it is missing.
 */
public class DIRCMDS implements DIRCMDSI, DIRCMDSII
{
	private Path Dir;
	private MCTRACE MC;

	public DIRCMDS(String dirPath, MCTRACE mc)
	{
		// A relative path is fixed against the current working directory here, so GetDirPath
		// always reports an absolute path.
		Dir = new File(dirPath).getAbsoluteFile().toPath();
		MC = mc;
	}

	/**
	 * The last part of a file path or URL, without any query or fragment.
	 */
	public static String GetFileName(String pathOrUrl, MCTRACE mc)
	{
		String name = pathOrUrl;
		int cut = name.indexOf('?');
		if (cut >= 0)
			name = name.substring(0, cut);
		cut = name.indexOf('#');
		if (cut >= 0)
			name = name.substring(0, cut);
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	public String GetDirPath()
	{
		return Dir.toString();
	}

	public String GetDirDescription()
	{
		return "directory " + Dir;
	}

	public String GetFilePath(String name)
	{
		// As Path.resolve does, an absolute name replaces the directory instead of joining it.
		return Dir.resolve(name).toString();
	}

	public DIRCMDSII GetSubDir(String name)
	{
		return new DIRCMDS(Dir.resolve(name).toString(), MC);
	}

	public boolean FileExists(String name, String reason)
	{
		return Files.isRegularFile(Dir.resolve(name));
	}

	public String ReadFile(String name, String reason)
	{
		try
		{
			return new String(Files.readAllBytes(Dir.resolve(name)), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			Trace("Could not read " + name + " (" + reason + "): " + e);
			return null;
		}
	}

	/**
	 * Reads the file that the setting names, or the default file when it is not set.
	 */
	public String ReadFileViaINI(String iniKey, String defaultName, SYSACCESS sys)
	{
		// The setting's key doubles as the reason traced on failure.
		String name = sys == null ? defaultName : sys.GetParameter(iniKey, defaultName);
		return ReadFile(name, iniKey);
	}

	public boolean WriteFile(String name, String text, String reason)
	{
		return WriteFile(name, text.getBytes(StandardCharsets.UTF_8), reason);
	}

	public boolean WriteFile(String name, byte[] data, String reason)
	{
		// With CREATE added in Write, a missing file is made and an existing one is cut down to
		// the new bytes.
		return Write(name, data, reason, StandardOpenOption.TRUNCATE_EXISTING);
	}

	public boolean AppendFile(String name, String text, String reason)
	{
		return Write(name, text.getBytes(StandardCharsets.UTF_8), reason, StandardOpenOption.APPEND);
	}

	public boolean RemoveFile(String name, String reason)
	{
		try
		{
			// False both when there was no file and when removal failed; only a failure is traced.
			return Files.deleteIfExists(Dir.resolve(name));
		}
		catch (IOException e)
		{
			Trace("Could not remove " + name + " (" + reason + "): " + e);
			return false;
		}
	}

	public String[] ListFiles(String pattern, String reason)
	{
		List<String> names = new ArrayList<String>();
		// A missing directory gives an empty list instead of a traced failure.
		if (Files.isDirectory(Dir))
		{
			try (DirectoryStream<Path> files = Files.newDirectoryStream(Dir, pattern))
			{
				// Subdirectories that match the pattern are left out.
				for (Path file : files)
					if (Files.isRegularFile(file))
						names.add(file.getFileName().toString());
			}
			catch (IOException e)
			{
				// Names gathered before the failure are still returned.
				Trace("Could not list " + pattern + " (" + reason + "): " + e);
			}
		}
		return names.toArray(new String[0]);
	}

	private boolean Write(String name, byte[] data, String reason, StandardOpenOption mode)
	{
		try
		{
			Path file = Dir.resolve(name);
			// Missing parent directories, Dir itself included, are made first.
			Files.createDirectories(file.getParent());
			Files.write(file, data, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
			return true;
		}
		catch (IOException e)
		{
			Trace("Could not write " + name + " (" + reason + "): " + e);
			return false;
		}
	}

	private void Trace(String msg)
	{
		if (MC != null)
			MC.TraceError("DIRCMDS " + msg);
	}
}
