package com.garvilia.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.ArrayList;
import java.util.List;

/**
 * An element read as a set of named values. A property is a sub-element whose text is its value,
 * e.g. {@code <Unit><Name>Smith</Name></Unit>}; a parameter is an attribute read with a typed default.
 */
public class XMLPROPERTY extends XMLELEMENT
{
	public XMLPROPERTY(String name, MCTRACE mc)
	{
		super(name, mc);
	}

	/**
	 * Adds a new property at the end, even when one of that name exists.
	 */
	public XMLPROPERTY AddProperty(String name)
	{
		XMLPROPERTY prop = new XMLPROPERTY(name, GetMC());
		AddSubElement(prop);
		return prop;
	}

	public XMLPROPERTY AddProperty(String name, String value)
	{
		XMLPROPERTY prop = AddProperty(name);
		prop.SetText(value);
		return prop;
	}

	/**
	 * The first sub-property of that name, or null.
	 */
	public XMLPROPERTY GetProperty(String name)
	{
		for (XMLELEMENT sub : GetSubElementArray(name))
			if (sub instanceof XMLPROPERTY)
				return (XMLPROPERTY) sub;
		return null;
	}

	/**
	 * With create, a missing property is added.
	 */
	public XMLPROPERTY GetProperty(String name, boolean create)
	{
		XMLPROPERTY prop = GetProperty(name);
		return prop == null && create ? AddProperty(name) : prop;
	}

	/**
	 * The text of the first sub-element of that name, or null when there is none.
	 */
	public String GetPropertyValue(String name)
	{
		return GetSubElementText(name);
	}

	/**
	 * Sets the text of the first sub-element of that name, adding the property when missing. A
	 * null value removes that sub-element.
	 */
	public void SetPropertyValue(String name, String value)
	{
		XMLELEMENT sub = GetSubElement(name);
		if (value == null)
		{
			if (sub != null)
				sub.RemoveSelfFromParent();
		}
		else if (sub == null)
			AddProperty(name, value);
		else
			sub.SetText(value);
	}

	public void SetPropertyValue(String name, int value)
	{
		SetPropertyValue(name, String.valueOf(value));
	}

	/**
	 * The attribute's value, or dflt when it is missing.
	 */
	public String GetParameter(String name, String dflt)
	{
		String value = GetAttrStr(name);
		return value == null ? dflt : value;
	}

	public boolean GetParameter(String name, boolean dflt)
	{
		String value = GetAttrStr(name);
		return value == null ? dflt : STRUTIL.StrToBool(value);
	}

	public int GetParameter(String name, int dflt)
	{
		return GetAttrInt(name, dflt);
	}

	public void SetParameter(String name, String value)
	{
		SetAttrStr(name, value);
	}

	public void SetParameter(String name, int value)
	{
		SetAttrInt(name, value);
	}

	public void SetParameter(String name, boolean value)
	{
		SetAttrBool(name, value);
	}

	/**
	 * The sub-properties of that name, or all of them for a null name.
	 */
	public XMLPROPERTY[] GetSubPropertyArray(String name)
	{
		List<XMLPROPERTY> props = new ArrayList<XMLPROPERTY>();
		for (XMLELEMENT sub : name == null ? GetSubElementArray() : GetSubElementArray(name))
			if (sub instanceof XMLPROPERTY)
				props.add((XMLPROPERTY) sub);
		return props.toArray(new XMLPROPERTY[0]);
	}
}
