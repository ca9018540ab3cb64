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
 * grows past it.
 */
public class TRACEFIL
{
	private boolean TimeStamp;
	private File LogFile;
	private long MaxBytes;
	private boolean EchoToConsole;

	public TRACEFIL(boolean timeStamp, String dir, String name, String ext, int maxKB, boolean echoToConsole)
	{
		TimeStamp = timeStamp;
		LogFile = new File(dir, name + ext);
		MaxBytes = maxKB > 0 ? maxKB * 1024L : -1;
		EchoToConsole = echoToConsole;
		LogFile.getAbsoluteFile().getParentFile().mkdirs();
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
		if (EchoToConsole)
			System.out.println(line);
	}
}
