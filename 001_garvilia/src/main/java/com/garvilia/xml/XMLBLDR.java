package com.garvilia.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML text into a tree of XMLELEMENTs (XMLPROPERTYs once SetGenerateProperties(true)) with
 * the JDK's SAX parser. Each element comes from its parent's GenerateElement hook or, when that
 * gives null, from this builder's; the parser then sets the tag's attributes and the text on it.
 */
public class XMLBLDR
{
	private final String Name;
	protected final MCTRACE MC;
	private boolean GenerateProperties;

	public XMLBLDR(MCTRACE mc)
	{
		this("XMLBLDR", mc);
	}

	public XMLBLDR(String name, MCTRACE mc)
	{
		Name = name == null ? "XMLBLDR" : name;
		MC = mc;
	}

	/**
	 * A builder that makes XMLPROPERTYs.
	 */
	public static XMLBLDR CreatePropertyParser(MCTRACE mc)
	{
		XMLBLDR bldr = new XMLBLDR(mc);
		bldr.SetGenerateProperties(true);
		return bldr;
	}

	/**
	 * The root property of the XML text, or null when it does not parse.
	 */
	public static XMLPROPERTY ParseProperty(String xml, MCTRACE mc)
	{
		XMLELEMENT root = CreatePropertyParser(mc).DoParse(xml);
		return root instanceof XMLPROPERTY ? (XMLPROPERTY) root : null;
	}

	public void SetGenerateProperties(boolean generateProperties)
	{
		GenerateProperties = generateProperties;
	}

	/**
	 * The root element of the XML text, or null (traced) when the text is unset or not
	 * well-formed XML.
	 */
	public XMLELEMENT DoParse(String xml)
	{
		if (!STRUTIL.IsStringSet(xml, true))
		{
			MC.Trace(Name + ": nothing to parse");
			return null;
		}
		try
		{
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			TreeHandler handler = new TreeHandler();
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
			return handler.Root;
		}
		catch (Exception e)
		{
			MC.Trace(Name + ": could not parse the XML: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Makes the element for a tag whose parent element left it to the builder (and for the
	 * root): an XMLPROPERTY when generating properties, else an XMLELEMENT.
	 */
	protected XMLELEMENT GenerateElement(String name, ATTS attrs)
	{
		return GenerateProperties ? new XMLPROPERTY(name, MC) : new XMLELEMENT(name, MC);
	}

	/**
	 * Builds the tree from the parser's events. Text of an element that has sub-elements is
	 * trimmed, as it then holds the indentation of ShowTree's output.
	 */
	private class TreeHandler extends DefaultHandler
	{
		private XMLELEMENT Root;
		private final List<XMLELEMENT> Open = new ArrayList<XMLELEMENT>();
		private final List<StringBuilder> Texts = new ArrayList<StringBuilder>();

		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			ATTS attrs = new ATTS(attributes);
			XMLELEMENT parent = Open.isEmpty() ? null : Open.get(Open.size() - 1);
			XMLELEMENT el = parent == null ? null : parent.GenerateElement(qName, attrs);
			if (el == null)
				el = GenerateElement(qName, attrs);
			for (XMLATTRIBUTE attr : attrs.Items())
				el.SetAttrStr(attr.GetName(), attr.GetStrValue());
			if (parent == null)
				Root = el;
			else
				parent.AddSubElement(el);
			Open.add(el);
			Texts.add(new StringBuilder());
		}

		public void characters(char[] ch, int start, int length)
		{
			if (!Texts.isEmpty())
				Texts.get(Texts.size() - 1).append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
		{
			XMLELEMENT el = Open.remove(Open.size() - 1);
			String text = Texts.remove(Texts.size() - 1).toString();
			el.SetText(el.GetSubElementCount() > 0 ? text.trim() : text);
		}
	}
}
