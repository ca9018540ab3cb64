package com.garvilia.talon;

import com.garvilia.util.MCTRACE;

/**
 * Base of the Talon handlers that hand their tracer on to the parts they build.
 */
public class TalonBaseObj extends TBaseObj
{
	public TalonBaseObj(String dbgID, MCTRACE mc)
	{
		super(dbgID, mc);
	}

	/**
	 * The tracer the object traces to.
	 */
	public MCTRACE GetLogger()
	{
		return MC;
	}
}
