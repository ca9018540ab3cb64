package com.garvilia.util;

/**
 * What a shell command gives back: its output, and an error text when it failed (else null).
 */
public class CMDRESULT
{
	public String Output;
	public String Error;

	public CMDRESULT(String output, String error)
	{
		Output = output;
		Error = error;
	}
}
