package com.garvilia.util;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Runs JavaScript (on Nashorn) that sees the registered beans as global variables. One engine
 * serves every script, so what a script defines stays for the next one.
 */
public class SCRIPTEXEC
{
	private final ScriptEngine Engine = new NashornScriptEngineFactory().getScriptEngine();
	private final MCTRACE MC;

	public SCRIPTEXEC(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * Makes the object a global variable of that name for the scripts run from now on; a bean
	 * registered again under the same name replaces the old one.
	 */
	public synchronized void RegisterScriptBean(String name, Object bean)
	{
		Engine.put(name, bean);
	}

	/**
	 * Runs the script and gives its value; an error in the script is traced with the description
	 * and gives null.
	 */
	public synchronized Object ExecuteJavaScript(String script, String description)
	{
		try
		{
			return Engine.eval(script);
		}
		catch (ScriptException | RuntimeException e)
		{
			MC.TraceError("SCRIPTEXEC: script \"" + description + "\" failed: " + e.getMessage(), e);
			return null;
		}
	}
}
