package com.garvilia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a request: a success flag, the errors met on the way (traced by the owner) and
 * the named results.
 */
public class RESULTOBJ
{
	private LOGOBJ Owner;
	private boolean Success;
	private StringBuilder Messages = new StringBuilder();
	private Map<String, Object> Properties = new HashMap<String, Object>();

	public RESULTOBJ(LOGOBJ owner)
	{
		Owner = owner;
	}

	public void SetSuccessFlag(boolean success)
	{
		Success = success;
	}

	public boolean IsSuccessFlagSet()
	{
		return Success;
	}

	public void AppendError(String msg)
	{
		if (Owner != null)
			Owner.TraceError(msg);
		Messages.append(msg).append('\n');
	}

	/**
	 * The errors appended, one a line.
	 */
	public String GetAllMessages()
	{
		return Messages.toString();
	}

	public void SetProperty(String name, Object value)
	{
		Properties.put(name, value);
	}

	/**
	 * The named result, or null when it was not set.
	 */
	public Object GetProperty(String name)
	{
		return Properties.get(name);
	}

	/**
	 * The named result as a number; 0 when it is not set or not a number.
	 */
	public int GetPropertyInt(String name)
	{
		Object value = Properties.get(name);
		return value instanceof Number ? ((Number) value).intValue() : STRUTIL.StrToInt(GetPropertyStr(name), 0);
	}

	/**
	 * The named result as text, or null when it was not set.
	 */
	public String GetPropertyStr(String name)
	{
		Object value = Properties.get(name);
		return value == null ? null : value.toString();
	}
}
