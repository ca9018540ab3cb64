package com.garvilia.util.trace;

import com.garvilia.util.CtcRuntime;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SYSACCESS;

/**
 * Hands out the logger of a class: an MCTRACE whose lines carry the class's simple name. Like the
 * program's own tracer, it echoes to the console only with the setting TraceToConsole (always
 * where there are no settings).
 */
public class TRACEFACTORY
{
	public static TRACEI GetLogger(Class cls)
	{
		SYSACCESS sys = CtcRuntime.getRuntime().getSysAccess();
		MCTRACE trace = new MCTRACE(sys == null || sys.GetParameter("TraceToConsole", false));
		trace.SetName(cls.getSimpleName());
		return trace;
	}
}
