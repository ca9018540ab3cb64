package com.garvilia.xml;

/**
 * One name and value pair, as an element's attribute or as a plain name/value item in a list.
 */
public class XMLATTRIBUTE
{
	private final String Name;
	private final String Value;

	public XMLATTRIBUTE(String name, String value)
	{
		Name = name;
		Value = value;
	}

	public String GetName()
	{
		return Name;
	}

	public String GetStrValue()
	{
		return Value;
	}
}
