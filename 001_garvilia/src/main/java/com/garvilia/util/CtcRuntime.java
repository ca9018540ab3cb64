package com.garvilia.util;

/**
 * The running program's context: the settings (SYSACCESS) that the start hands in.
 */
public class CtcRuntime
{
	private static final CtcRuntime Runtime = new CtcRuntime();

	private SYSACCESS SysAccess;

	public static CtcRuntime getRuntime()
	{
		return Runtime;
	}

	public SYSACCESS getSysAccess()
	{
		return SysAccess;
	}

	public void setSysAccess(SYSACCESS sysAccess)
	{
		SysAccess = sysAccess;
	}
}
