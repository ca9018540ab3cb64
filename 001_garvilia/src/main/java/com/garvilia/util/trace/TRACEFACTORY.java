package com.garvilia.util.trace;

import com.garvilia.util.MCTRACE;

/**
 * Hands out the logger of a class: an MCTRACE whose lines carry the class's simple name.
 */
public class TRACEFACTORY
{
	public static TRACEI GetLogger(Class cls)
	{
		MCTRACE trace = new MCTRACE(true);
		trace.SetName(cls.getSimpleName());
		return trace;
	}
}
