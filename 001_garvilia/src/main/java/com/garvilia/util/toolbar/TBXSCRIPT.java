package com.garvilia.util.toolbar;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.ATTS;
import com.garvilia.xml.XMLPROPERTY;

/**
 * A Script element of a toolbar or form definition: its text is JavaScript.
 */
public class TBXSCRIPT extends XMLPROPERTY
{
	/**
	 * The parser sets the tag's attributes and text afterwards.
	 */
	public TBXSCRIPT(ATTS attrs, MCTRACE mc)
	{
		super("Script", mc);
	}

	public String GetScriptContents()
	{
		return GetText();
	}
}
