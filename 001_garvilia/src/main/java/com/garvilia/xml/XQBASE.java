package com.garvilia.xml;

/**
 * Holder of the value getter interface that table definitions name for computed cells.
 */
public class XQBASE
{
	/**
	 * Computes a value from a target element (a table row, say) as the definition element asks.
	 */
	public interface XMLVALUEI
	{
		Object getValue(XMLELEMENT target, XMLELEMENT definition);
	}
}
