package com.garvilia.util.swing;

import com.garvilia.xml.XMLPROPERTY;

import java.util.Map;

/**
 * Lets the program make the objects a table definition names and choose the rows a table is built
 * with.
 */
public interface JXMLTABLECUSTOMIZERI
{
	/**
	 * The object of that class for the table being built; settings is the definition element that
	 * names it. cache holds the shared (CACHEABLETABLEOBJECTI) objects made so far for the table,
	 * by class name.
	 */
	Object GetCustomClass(String fullClassName, Map cache, Object settings);

	/**
	 * Whether a row of the rows the table is created with goes into it.
	 */
	boolean IncludeRow(XMLPROPERTY row, JXMLTABLE tableBeingBuilt, JXMLTABLEDEF tableDef);
}
