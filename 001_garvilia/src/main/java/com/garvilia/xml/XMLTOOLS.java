package com.garvilia.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writing trees as XML text (with the JDK's serializer, which XMLBLDR reads back into an equal
 * tree), searching them and merging them. Paths name elements one level apart with "/", as in
 * "cEvent/cFields/cIncidentNumber"; the first part names a sub-element of the start element, or
 * the start element itself when it has no sub-element of that name.
 */
public class XMLTOOLS
{
	/**
	 * The element and its subtree as indented XML text without a declaration; "" for null.
	 */
	public static String ShowTree(XMLELEMENT el)
	{
		return Write(el, true);
	}

	/**
	 * As ShowTree, on one line.
	 */
	public static String ShowTreeNoIndent(XMLELEMENT el)
	{
		return Write(el, false);
	}

	public static XMLPROPERTY CreateProperty(String name)
	{
		return new XMLPROPERTY(name, new MCTRACE(false));
	}

	/**
	 * The first element of that name in the subtree, the root included, depth first; or null.
	 */
	public static XMLELEMENT FindSubElement(XMLELEMENT root, String name)
	{
		List<XMLELEMENT> found = new ArrayList<XMLELEMENT>();
		Find(root, name, null, found, true);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The first element in the subtree that matches the template: its name and every attribute of
	 * the template with the same value. The template's text and sub-elements are not compared.
	 */
	public static XMLELEMENT FindSubElement(XMLELEMENT root, XMLELEMENT template)
	{
		List<XMLELEMENT> found = new ArrayList<XMLELEMENT>();
		Find(root, template.GetLocalName(), template, found, true);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Every element of that name in the subtree, in document order.
	 */
	public static List<XMLELEMENT> FindAllSubElements(XMLELEMENT root, String name)
	{
		List<XMLELEMENT> found = new ArrayList<XMLELEMENT>();
		Find(root, name, null, found, false);
		return found;
	}

	public static List<XMLELEMENT> FindAllSubElements(XMLELEMENT root, XMLELEMENT template)
	{
		List<XMLELEMENT> found = new ArrayList<XMLELEMENT>();
		Find(root, template.GetLocalName(), template, found, false);
		return found;
	}

	/**
	 * The nearest ancestor of that name, or null.
	 */
	public static XMLELEMENT FindParent(XMLELEMENT el, String name)
	{
		for (XMLELEMENT up = el.GetParent(); up != null; up = up.GetParent())
			if (up.GetLocalName().equals(name))
				return up;
		return null;
	}

	/**
	 * The text of the first element of that name in the subtree, or null.
	 */
	public static String GetDeepPropertyValue(XMLPROPERTY root, String name)
	{
		XMLELEMENT el = FindSubElement(root, name);
		return el == null ? null : el.GetText();
	}

	/**
	 * The text of the property at the path, or null.
	 */
	public static String GetPropertyValue(XMLPROPERTY start, String path)
	{
		XMLPROPERTY prop = GetSubPropertyUsingPath(start, path);
		return prop == null ? null : prop.GetText();
	}

	public static XMLPROPERTY GetSubPropertyUsingPath(XMLPROPERTY start, String path)
	{
		return GetSubPropertyUsingPath(start, path, false);
	}

	/**
	 * The property at the path, or null; with create, missing properties along it are added.
	 */
	public static XMLPROPERTY GetSubPropertyUsingPath(XMLPROPERTY start, String path, boolean create)
	{
		String[] parts = STRUTIL.Split(path, "/");
		int first = 0;
		if (parts.length > 0 && parts[0].equals(start.GetLocalName()) && start.GetProperty(parts[0]) == null)
			first = 1;
		XMLPROPERTY prop = start;
		for (int i = first; prop != null && i < parts.length; i++)
			prop = prop.GetProperty(parts[i], create);
		return prop;
	}

	/**
	 * The values the property lists: the texts of its sub-properties (those named subName, when
	 * set), or the value of their attribute attrName when set; its own text when it has no
	 * sub-properties. Empty values are left out unless includeEmpty. They are added to addTo, or
	 * to a new collection when it is null, which is returned.
	 */
	public static STRINGCOLLECTION GetEnumeratedPropertyValues(XMLPROPERTY prop, String subName, String attrName, boolean includeEmpty, STRINGCOLLECTION addTo)
	{
		STRINGCOLLECTION values = addTo != null ? addTo : new STRINGCOLLECTION(prop.GetMC());
		XMLPROPERTY[] subs = prop.GetSubPropertyArray(subName);
		if (prop.GetSubPropertyArray(null).length == 0)
			subs = new XMLPROPERTY[] {prop};
		for (XMLPROPERTY sub : subs)
		{
			String value = STRUTIL.NotNull(attrName == null ? sub.GetText() : sub.GetAttrStr(attrName));
			if (includeEmpty || value.length() > 0)
				values.AddItem(value);
		}
		return values;
	}

	/**
	 * Sets every attribute of from on to; to's other attributes stay.
	 */
	public static void SetAllAttributes(XMLELEMENT from, XMLELEMENT to)
	{
		for (XMLATTRIBUTE attr : from.GetAttributes())
			to.SetAttrStr(attr.GetName(), attr.GetStrValue());
	}

	/**
	 * Merges from into to: from's attributes are set on to, and each sub-element of from updates
	 * the sub-element of to with its name (the second the second, and so on) with its attributes
	 * and text, going down into their sub-elements only when recurse. One that to lacks is added
	 * as a copy made with mc. Sub-elements of to that from lacks stay as they are.
	 */
	public static void UpdatePropertyAttributesAndValues(XMLPROPERTY to, XMLPROPERTY from, boolean recurse, MCTRACE mc)
	{
		Merge(to, from, recurse, mc);
	}

	private static void Merge(XMLELEMENT to, XMLELEMENT from, boolean recurse, MCTRACE mc)
	{
		SetAllAttributes(from, to);
		List<XMLELEMENT> used = new ArrayList<XMLELEMENT>();
		for (XMLELEMENT sub : from.GetSubElementArray())
		{
			XMLELEMENT target = null;
			for (XMLELEMENT cand : to.GetSubElementArray(sub.GetLocalName()))
				if (target == null && !used.contains(cand))
					target = cand;
			if (target == null)
			{
				target = Copy(sub, mc);
				to.AddSubElement(target);
			}
			else
			{
				target.SetText(sub.GetText());
				if (recurse)
					Merge(target, sub, true, mc);
				else
					SetAllAttributes(sub, target);
			}
			used.add(target);
		}
	}

	private static XMLELEMENT Copy(XMLELEMENT el, MCTRACE mc)
	{
		XMLELEMENT copy = el instanceof XMLPROPERTY ? new XMLPROPERTY(el.GetLocalName(), mc) : new XMLELEMENT(el.GetLocalName(), mc);
		SetAllAttributes(el, copy);
		copy.SetText(el.GetText());
		for (XMLELEMENT sub : el.GetSubElementArray())
			copy.AddSubElement(Copy(sub, mc));
		return copy;
	}

	private static void Find(XMLELEMENT el, String name, XMLELEMENT template, List<XMLELEMENT> found, boolean firstOnly)
	{
		if (el.GetLocalName().equals(name) && (template == null || HasAttributesOf(el, template)))
		{
			found.add(el);
			if (firstOnly)
				return;
		}
		for (XMLELEMENT sub : el.GetSubElementArray())
		{
			Find(sub, name, template, found, firstOnly);
			if (firstOnly && !found.isEmpty())
				return;
		}
	}

	private static boolean HasAttributesOf(XMLELEMENT el, XMLELEMENT template)
	{
		for (XMLATTRIBUTE attr : template.GetAttributes())
			if (!attr.GetStrValue().equals(el.GetAttrStr(attr.GetName())))
				return false;
		return true;
	}

	private static String Write(XMLELEMENT el, boolean indent)
	{
		if (el == null)
			return "";
		try
		{
			TransformerHandler out = ((SAXTransformerFactory) TransformerFactory.newDefaultInstance()).newTransformerHandler();
			Transformer format = out.getTransformer();
			format.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			format.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			format.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter text = new StringWriter();
			out.setResult(new StreamResult(text));
			out.startDocument();
			WriteElement(out, el);
			out.endDocument();
			return text.toString();
		}
		catch (Exception e)
		{
			if (el.GetMC() != null)
				el.GetMC().TraceError("XMLTOOLS: could not write element " + el.GetLocalName(), e);
			return "";
		}
	}

	private static void WriteElement(TransformerHandler out, XMLELEMENT el) throws SAXException
	{
		AttributesImpl attrs = new AttributesImpl();
		for (XMLATTRIBUTE attr : el.GetAttributes())
			attrs.addAttribute("", "", attr.GetName(), "CDATA", attr.GetStrValue());
		out.startElement("", "", el.GetLocalName(), attrs);
		String text = el.GetText();
		out.characters(text.toCharArray(), 0, text.length());
		for (XMLELEMENT sub : el.GetSubElementArray())
			WriteElement(out, sub);
		out.endElement("", "", el.GetLocalName());
	}
}
