package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;

import java.util.Map;

/**
 * A table definition: the XML text that JXMLTABLE.CreateTable builds a table from, read once, with
 * the helper and the customizer the tables made from it use. The root element's attributes apply
 * to the whole table and each Column sub-element makes one column (see JXMLTABLE).
 */
public class JXMLTABLEDEF
{
	private final XMLPROPERTY XML;
	private final JXMLTABLEHELPERBase Helper;
	private final MCTRACE MC;
	private JXMLTABLECUSTOMIZERI Customizer;

	/**
	 * Text that does not parse is traced and gives a table without columns.
	 */
	public JXMLTABLEDEF(String xmlDef, JXMLTABLEHELPERBase helper, MCTRACE mc)
	{
		XMLPROPERTY xml = XMLBLDR.ParseProperty(xmlDef, mc);
		if (xml == null)
		{
			mc.TraceError("JXMLTABLEDEF: the table definition does not parse:\n" + xmlDef);
			xml = new XMLPROPERTY("Table", mc);
		}
		XML = xml;
		Helper = helper;
		MC = mc;
	}

	public void SetCustomizer(JXMLTABLECUSTOMIZERI customizer)
	{
		Customizer = customizer;
	}

	JXMLTABLECUSTOMIZERI GetCustomizer()
	{
		return Customizer;
	}

	public XMLPROPERTY GetXML()
	{
		return XML;
	}

	JXMLTABLEHELPERBase GetHelper()
	{
		return Helper;
	}

	XMLPROPERTY[] GetColumns()
	{
		return XML.GetSubPropertyArray("Column");
	}

	/**
	 * The object of the class a definition element names: the one in the cache when the class is
	 * shared, else one from the customizer or, without a customizer, from the class's (MCTRACE) or
	 * no-argument constructor. Null, traced, when it cannot be made.
	 */
	Object CreateObject(String className, Map<String, Object> cache, XMLPROPERTY settings)
	{
		Object obj = cache.get(className);
		if (obj != null)
			return obj;
		try
		{
			if (Customizer != null)
				obj = Customizer.GetCustomClass(className, cache, settings);
			else
			{
				Class<?> cls = Class.forName(className);
				try
				{
					obj = cls.getConstructor(MCTRACE.class).newInstance(MC);
				}
				catch (NoSuchMethodException e)
				{
					obj = cls.getConstructor().newInstance();
				}
			}
		}
		catch (Exception e)
		{
			MC.TraceError("JXMLTABLEDEF: could not make " + className, e);
		}
		if (obj == null)
			MC.TraceError("JXMLTABLEDEF: no object of class " + className + " for " + settings);
		else if (obj instanceof CACHEABLETABLEOBJECTI)
			cache.put(className, obj);
		return obj;
	}
}
