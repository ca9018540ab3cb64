package com.garvilia.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The attributes of a start tag, handed to the GenerateElement hooks. The parser sets them on the
 * element the hook returns, so a hook need not copy them.
 */
public class ATTS
{
	private final List<XMLATTRIBUTE> Items = new ArrayList<XMLATTRIBUTE>();

	ATTS(Attributes attrs)
	{
		for (int i = 0; i < attrs.getLength(); i++)
			Items.add(new XMLATTRIBUTE(attrs.getQName(i), attrs.getValue(i)));
	}

	List<XMLATTRIBUTE> Items()
	{
		return Items;
	}
}
