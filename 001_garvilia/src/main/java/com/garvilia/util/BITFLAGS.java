package com.garvilia.util;

/**
 * A set of on/off flags held as the bits of an int.
 */
public class BITFLAGS
{
	private int Flags;

	public BITFLAGS(int flags)
	{
		Flags = flags;
	}

	public int IntValue()
	{
		return Flags;
	}
}
