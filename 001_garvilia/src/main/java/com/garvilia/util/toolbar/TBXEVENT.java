package com.garvilia.util.toolbar;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.xml.ATTS;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

/**
 * An Event element of a toolbar or form definition: its Name attribute names the event and its
 * Script sub-elements are run, in order, when the event fires.
 */
public class TBXEVENT extends XMLPROPERTY
{
	/**
	 * The parser sets the tag's attributes and sub-elements afterwards.
	 */
	public TBXEVENT(ATTS attrs, MCTRACE mc)
	{
		super("Event", mc);
	}

	public String GetEventName()
	{
		return GetAttrStr("Name");
	}

	/**
	 * Script sub-elements become TBXSCRIPTs whichever parser reads the definition.
	 */
	public XMLELEMENT GenerateElement(String name, ATTS attrs)
	{
		return "Script".equals(name) ? new TBXSCRIPT(attrs, GetMC()) : null;
	}

	/**
	 * Runs the event's scripts.
	 */
	public void Fire(SCRIPTEXEC scriptExec)
	{
		for (XMLELEMENT sub : GetSubElementArray("Script"))
			if (sub instanceof TBXSCRIPT)
				scriptExec.ExecuteJavaScript(((TBXSCRIPT) sub).GetScriptContents(), "Event " + GetEventName());
	}
}
