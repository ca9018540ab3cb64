// Stand-in for the message bridge's library (not part of this code): one labelled value that a
// CAD event carries besides its fields.
package com.garvilia.mbridge.cad.api.command.component;

import com.garvilia.xml.XMLPROPERTY;

/**
 * A label and its value. In XML the label is the element's name after the CAD prefix "c", and the
 * value its text: {@code <cPriority>High</cPriority>}.
 */
public class AdditionalData
{
	private String Label;
	private String Value;

	public String GetLabel()
	{
		return Label;
	}

	public String GetValue()
	{
		return Value;
	}

	public void FromXml(XMLPROPERTY el)
	{
		String name = el.GetLocalName();
		Label = name.startsWith("c") ? name.substring(1) : name;
		Value = el.GetText();
	}
}
