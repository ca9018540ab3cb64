package com.garvilia.talon.formatting;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERA;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERI;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.Enumeration;
import java.util.Map;

/**
 * The formatter of the "java/table" content type: it builds a JXMLTABLE from a table definition
 * and the rows of an item. Its formatter data is the table definition (XML or a JXMLTABLEDEF),
 * alone or wrapped with the customizer that makes the table's classes and filters its rows; a
 * definition given as XML without one has its classes made with the client controller.
 */
public class JTableFormatter
{
	/**
	 * Formatter data that carries the definition and its customizer.
	 */
	public static Object WrapFormatterData(XMLPROPERTY tableDef, JXMLTABLECUSTOMIZERI customizer)
	{
		return new FormatterData(tableDef, customizer);
	}

	public static Object WrapFormatterData(JXMLTABLEDEF tableDef, JXMLTABLECUSTOMIZERI customizer)
	{
		return new FormatterData(tableDef, customizer);
	}

	/**
	 * The table for the rows (each an XMLPROPERTY, the row's tag) from the formatter data (a table
	 * definition or WrapFormatterData's result); null, traced, when the data holds no definition.
	 */
	public static JXMLTABLE CreateTable(Object formatterData, Enumeration rows, Object owner, MCTRACE mc)
	{
		Object def = formatterData;
		JXMLTABLECUSTOMIZERI customizer = null;
		if (formatterData instanceof FormatterData)
		{
			def = ((FormatterData) formatterData).TableDef;
			customizer = ((FormatterData) formatterData).Customizer;
		}
		JXMLTABLEDEF tableDef;
		if (def instanceof JXMLTABLEDEF)
			tableDef = (JXMLTABLEDEF) def;
		else if (def instanceof XMLPROPERTY)
		{
			tableDef = new JXMLTABLEDEF(XMLTOOLS.ShowTree((XMLPROPERTY) def), null, mc);
			tableDef.SetCustomizer(new ClientCustomizer());
		}
		else
		{
			mc.TraceError("JTableFormatter: no table definition in the formatter data: " + formatterData);
			return null;
		}
		if (customizer != null)
			tableDef.SetCustomizer(customizer);
		return JXMLTABLE.CreateTable(tableDef, rows, owner);
	}

	/**
	 * Makes the classes a definition names with the client controller (TalonTools), for a table
	 * whose view gave no customizer.
	 */
	private static class ClientCustomizer extends JXMLTABLECUSTOMIZERA
	{
		public Object GetCustomClass(String fullClassName, Map cache, Object settings)
		{
			return TalonTools.CreateSimpleTalonClass(fullClassName, TalonClientController.GetInstance(), settings);
		}
	}

	private static class FormatterData
	{
		private Object TableDef;
		private JXMLTABLECUSTOMIZERI Customizer;

		private FormatterData(Object tableDef, JXMLTABLECUSTOMIZERI customizer)
		{
			TableDef = tableDef;
			Customizer = customizer;
		}
	}
}
