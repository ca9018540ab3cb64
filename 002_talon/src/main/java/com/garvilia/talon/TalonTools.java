package com.garvilia.talon;

import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.util.DataObjectAcceptorI;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;

/**
 * Makes the script engine of a Talon part and the classes that settings and definition files name.
 */
public class TalonTools
{
	/**
	 * A script engine whose scripts see the engine (TalonEngine), the part that runs them
	 * (ScriptOwner), the directory their files are in (ScriptDir) and the tracer (MC).
	 */
	public static SCRIPTEXEC CreateScriptExec(DIRCMDS scriptDir, TalonEngine engine, TalonBaseObj owner, MCTRACE mc)
	{
		SCRIPTEXEC exec = new SCRIPTEXEC(mc);
		exec.RegisterScriptBean("TalonEngine", engine);
		exec.RegisterScriptBean("ScriptOwner", owner);
		exec.RegisterScriptBean("ScriptDir", scriptDir);
		exec.RegisterScriptBean("MC", mc);
		return exec;
	}

	/**
	 * An object of the named class, made through its (MCTRACE), its (TalonClientController) or
	 * its no-argument constructor, the first the class has. A DataObjectAcceptorI is then handed
	 * the settings (when there are any), a TalonClientAcceptorI the controller. Null, traced, when
	 * the class can't be made.
	 */
	public static Object CreateSimpleTalonClass(String className, TalonClientController clientController, Object settings)
	{
		MCTRACE mc = clientController != null ? clientController.GetMC() : new MCTRACE(true);
		Object obj;
		try
		{
			Class<?> cls = Class.forName(className);
			if (HasConstructor(cls, MCTRACE.class))
				obj = cls.getConstructor(MCTRACE.class).newInstance(mc);
			else if (HasConstructor(cls, TalonClientController.class))
				obj = cls.getConstructor(TalonClientController.class).newInstance(clientController);
			else
				obj = cls.getConstructor().newInstance();
		}
		catch (Exception e)
		{
			mc.TraceError("TalonTools.CreateSimpleTalonClass: could not make ( " + className + " )", e);
			return null;
		}
		if (obj instanceof DataObjectAcceptorI && settings != null)
			((DataObjectAcceptorI) obj).SetData(settings);
		if (obj instanceof TalonClientAcceptorI)
			((TalonClientAcceptorI) obj).SetTalonClient(clientController);
		return obj;
	}

	private static boolean HasConstructor(Class<?> cls, Class<?> argType)
	{
		try
		{
			cls.getConstructor(argType);
			return true;
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
	}
}
