package com.garvilia.talon;

import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;

/**
 * Base of the Talon client's parts that trace under a name of their own. Besides the object's own
 * debug setting, InitPackageLogger switches debugging on for all objects of a package at once
 * ("Debug_" and the package name).
 */
public class TBaseObj extends LOGOBJ
{
	public TBaseObj(String dbgID, MCTRACE mc)
	{
		super(dbgID, mc);
	}

	public void InitPackageLogger()
	{
		Debugging |= IsSwitchedOn("Debug_" + getClass().getPackage().getName());
	}

	public MCTRACE GetMC()
	{
		return MC;
	}

	/**
	 * Throws, traced, when the required object is missing.
	 */
	public void AssertReq(Object obj, String name)
	{
		if (obj == null)
			Fail("Required object ( " + name + " ) is missing.");
	}

	/**
	 * Throws, traced, with the message when the text is unset.
	 */
	public void AssertString(String text, String msg)
	{
		if (!IsStringSet(text))
			Fail(msg);
	}

	private void Fail(String msg)
	{
		IllegalStateException ex = new IllegalStateException(DbgID + ": " + msg);
		TraceError(msg, ex);
		throw ex;
	}
}
