package com.garvilia.talon.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;

/**
 * The Talon client's XML parser: every element it makes is an XMLPROPERTY.
 */
public class TXParser extends XMLBLDR
{
	/**
	 * A null name gives the parser's default name in traces.
	 */
	public TXParser(String name, MCTRACE mc)
	{
		super(name, mc);
		SetGenerateProperties(true);
	}
}
