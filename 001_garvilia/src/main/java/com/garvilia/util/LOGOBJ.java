package com.garvilia.util;

/**
 * Base of the objects that trace under a name of their own, the DbgID: each line they trace
 * starts with it. Debug lines are written only once InitLogger has found debugging switched on in
 * the program's settings, by "Debug" for every object or "Debug_" and the DbgID for this one.
 */
public class LOGOBJ
{
	protected MCTRACE MC;
	protected String DbgID;
	protected boolean Debugging;

	public LOGOBJ(MCTRACE mc)
	{
		this(null, mc);
	}

	/**
	 * A null name gives the simple name of the class.
	 */
	public LOGOBJ(String dbgID, MCTRACE mc)
	{
		MC = mc;
		SetDbgID(dbgID);
	}

	public void SetDbgID(String dbgID)
	{
		DbgID = dbgID != null ? dbgID : getClass().getSimpleName();
	}

	/**
	 * Reads the debug settings again, from the settings of the tracer the object has now.
	 */
	public void InitLogger()
	{
		Debugging = IsSwitchedOn("Debug_" + DbgID);
	}

	/**
	 * True when the setting, or "Debug" for everything, is set in the tracer's settings.
	 */
	protected boolean IsSwitchedOn(String setting)
	{
		SYSACCESS sys = MC == null ? null : MC.GetSys();
		return sys != null && (sys.GetParameter("Debug", false) || sys.GetParameter(setting, false));
	}

	public boolean IsDebugging()
	{
		return Debugging;
	}

	public boolean IsStringSet(String s)
	{
		return STRUTIL.IsStringSet(s);
	}

	public void Trace(String msg)
	{
		MC.Trace(DbgID + ": " + msg);
	}

	public void TraceCall(String msg)
	{
		MC.TraceCall(DbgID + "." + msg);
	}

	public void TraceError(String msg)
	{
		MC.TraceError(DbgID + ": " + msg);
	}

	public void TraceError(String msg, Throwable ex)
	{
		MC.TraceError(DbgID + ": " + msg, ex);
	}

	public void DebugCall(String msg)
	{
		if (Debugging)
			MC.Write("DEBUG CALL ", DbgID + "." + msg, null);
	}

	public void DebugTrace(String msg)
	{
		if (Debugging)
			MC.Write("DEBUG ", DbgID + ": " + msg, null);
	}

	public void DebugExit(String msg)
	{
		if (Debugging)
			MC.Write("DEBUG EXIT ", DbgID + "." + msg, null);
	}
}
