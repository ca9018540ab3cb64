package com.garvilia.util.toolbar;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLTOOLS;

/**
 * Runs the scripts a toolbar definition gives for the program's named events: FireEvent runs
 * every Event element (TBXEVENT) of the definition with that Name.
 */
public class TOOLBARSCRIPTMGR
{
	private final XMLELEMENT Definition;
	private final SCRIPTEXEC ScriptExec;
	private final MCTRACE MC;

	public TOOLBARSCRIPTMGR(XMLELEMENT definition, SCRIPTEXEC scriptExec, MCTRACE mc)
	{
		Definition = definition;
		ScriptExec = scriptExec;
		MC = mc;
	}

	/**
	 * The data is not handed to the scripts.
	 */
	public void FireEvent(String eventName, Object data)
	{
		for (XMLELEMENT el : XMLTOOLS.FindAllSubElements(Definition, "Event"))
			if (el instanceof TBXEVENT && eventName.equals(((TBXEVENT) el).GetEventName()))
			{
				MC.Trace("TOOLBARSCRIPTMGR: firing " + eventName);
				((TBXEVENT) el).Fire(ScriptExec);
			}
	}
}
