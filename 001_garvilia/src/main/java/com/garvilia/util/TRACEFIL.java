package com.garvilia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file of its own: each Trace line is appended to dir/name+ext, stamped with the date and
 * time when asked. With a size limit (in KB; -1 for none) the file is started anew once it
 * grows past it. Without append, a file left by an earlier run is removed first, so the log
 * holds this run's lines only.
 */
public class TRACEFIL
{
	private boolean TimeStamp;
	private File LogFile;
	private long MaxBytes;

	public TRACEFIL(boolean timeStamp, String dir, String name, String ext, int maxKB, boolean append)
	{
		TimeStamp = timeStamp;
		LogFile = new File(dir, name + ext);
		MaxBytes = maxKB > 0 ? maxKB * 1024L : -1;
		LogFile.getAbsoluteFile().getParentFile().mkdirs();
		if (!append)
			LogFile.delete();
	}

	public synchronized void Trace(String text)
	{
		String line = TimeStamp ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + text : text;
		boolean append = MaxBytes < 0 || LogFile.length() < MaxBytes;
		try (PrintStream out = new PrintStream(new FileOutputStream(LogFile, append), true, "UTF-8"))
		{
			out.println(line);
		}
		catch (IOException e)
		{
			System.err.println("Could not write the log file " + LogFile + ": " + e);
		}
	}
}
