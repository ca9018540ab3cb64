package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The root of the program's tracers. Each line is stamped with the time and written to the
 * program's log file once one is open, and to standard output when the tracer echoes to the
 * console. GetSys() gives the settings of the tracer's program, or null for a free-standing one.
 */
public class MCTRACE implements TRACEI
{
	private static PrintStream LogFile;		// shared by every tracer of the program

	protected boolean EchoToConsole;
	protected SYSACCESS Sys;
	private String Name = "";

	public MCTRACE(boolean echoToConsole)
	{
		EchoToConsole = echoToConsole;
	}

	/**
	 * Opens (appends to) the log file that every tracer writes to from now on.
	 */
	public static synchronized void OpenLogFile(String path)
	{
		try
		{
			PrintStream old = LogFile;
			LogFile = new PrintStream(new FileOutputStream(path, true), true, "UTF-8");
			if (old != null)
				old.close();
		}
		catch (IOException e)
		{
			System.err.println("Could not open the log file " + path + ": " + e);
		}
	}

	public void SetName(String name)
	{
		Name = name == null ? "" : name;
	}

	public SYSACCESS GetSys()
	{
		return Sys;
	}

	public void Trace(String msg)
	{
		Write("", msg, null);
	}

	public void Trace(String msg, String text)
	{
		Write("", msg + text, null);
	}

	public void Trace(String msg, Throwable ex)
	{
		Write("", msg, ex);
	}

	public void TraceCall(String msg)
	{
		Write("CALL ", msg, null);
	}

	public void TraceError(String msg)
	{
		Write("ERROR ", msg, null);
	}

	public void TraceError(String msg, Throwable ex)
	{
		Write("ERROR ", msg, ex);
	}

	public void Error(String msg, Object... args)
	{
		Log("ERROR ", msg, args);
	}

	public void Info(String msg, Object... args)
	{
		Log("", msg, args);
	}

	public void Debug(String msg, Object... args)
	{
		Log("DEBUG ", msg, args);
	}

	/**
	 * Fills each "{}" with the next argument; a Throwable left over goes out with its stack trace.
	 */
	private void Log(String kind, String msg, Object[] args)
	{
		StringBuilder sb = new StringBuilder();
		int argIdx = 0;
		int from = 0;
		int at;
		while ((at = msg.indexOf("{}", from)) >= 0 && args != null && argIdx < args.length)
		{
			sb.append(msg, from, at).append(args[argIdx++]);
			from = at + 2;
		}
		sb.append(msg.substring(from));
		Throwable ex = null;
		if (args != null && argIdx < args.length && args[args.length - 1] instanceof Throwable)
			ex = (Throwable) args[args.length - 1];
		Write(kind, sb.toString(), ex);
	}

	protected synchronized void Write(String kind, String msg, Throwable ex)
	{
		String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " "
			+ (Name.length() > 0 ? "[" + Name + "] " : "") + kind + msg;
		PrintStream log = LogFile;
		if (log != null)
		{
			log.println(line);
			if (ex != null)
				ex.printStackTrace(log);
		}
		if (EchoToConsole)
		{
			System.out.println(line);
			if (ex != null)
				ex.printStackTrace(System.out);
		}
	}
}
