package com.garvilia.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An XML element: a name, attributes and sub-elements in their order, its own text and its
 * parent. Adding an element that already has a parent moves it. Text is never null: an element
 * without text gives "".
 */
public class XMLELEMENT
{
	private final String Name;
	private final MCTRACE MC;
	private final List<XMLATTRIBUTE> Attributes = new ArrayList<XMLATTRIBUTE>();
	private final List<XMLELEMENT> SubElements = new ArrayList<XMLELEMENT>();
	private String Text = "";
	private XMLELEMENT Parent;

	public XMLELEMENT(String name, MCTRACE mc)
	{
		Name = name;
		MC = mc;
	}

	public String GetLocalName()
	{
		return Name;
	}

	/**
	 * The tracer the element was made with.
	 */
	public MCTRACE GetMC()
	{
		return MC;
	}

	public String GetText()
	{
		return Text;
	}

	public void SetText(String text)
	{
		Text = STRUTIL.NotNull(text);
	}

	/**
	 * The attribute's value, or null when the element does not have it.
	 */
	public String GetAttrStr(String name)
	{
		int idx = AttrIndex(name);
		return idx < 0 ? null : Attributes.get(idx).GetStrValue();
	}

	/**
	 * False when the attribute is missing; otherwise as STRUTIL.StrToBool reads it.
	 */
	public boolean GetAttrBool(String name)
	{
		return STRUTIL.StrToBool(GetAttrStr(name));
	}

	/**
	 * -1 when the attribute is missing or not a number.
	 */
	public int GetAttrInt(String name)
	{
		return GetAttrInt(name, -1);
	}

	public int GetAttrInt(String name, int dflt)
	{
		return STRUTIL.StrToInt(GetAttrStr(name), dflt);
	}

	/**
	 * As GetAttrInt(name, dflt), raised to min when it is lower.
	 */
	public int GetAttrInt(String name, int dflt, int min)
	{
		return Math.max(GetAttrInt(name, dflt), min);
	}

	/**
	 * Sets the attribute, in place when the element has it, else at the end. A null value
	 * removes it.
	 */
	public void SetAttrStr(String name, String value)
	{
		int idx = AttrIndex(name);
		if (value == null)
			RemoveAttribute(name);
		else if (idx < 0)
			Attributes.add(new XMLATTRIBUTE(name, value));
		else
			Attributes.set(idx, new XMLATTRIBUTE(name, value));
	}

	public void SetAttr(String name, String value)
	{
		SetAttrStr(name, value);
	}

	public void SetAttrBool(String name, boolean value)
	{
		SetAttrStr(name, String.valueOf(value));
	}

	public void SetAttrInt(String name, int value)
	{
		SetAttrStr(name, String.valueOf(value));
	}

	public void RemoveAttribute(String name)
	{
		int idx = AttrIndex(name);
		if (idx >= 0)
			Attributes.remove(idx);
	}

	/**
	 * The first sub-element of that name, or null.
	 */
	public XMLELEMENT GetSubElement(String name)
	{
		for (XMLELEMENT sub : SubElements)
			if (sub.Name.equals(name))
				return sub;
		return null;
	}

	/**
	 * The sub-element at that position, or null when there is none.
	 */
	public XMLELEMENT GetSubElement(int idx)
	{
		return idx >= 0 && idx < SubElements.size() ? SubElements.get(idx) : null;
	}

	/**
	 * The text of the first sub-element of that name, or null when there is none.
	 */
	public String GetSubElementText(String name)
	{
		XMLELEMENT sub = GetSubElement(name);
		return sub == null ? null : sub.GetText();
	}

	public XMLELEMENT[] GetSubElementArray()
	{
		return SubElements.toArray(new XMLELEMENT[0]);
	}

	public XMLELEMENT[] GetSubElementArray(String name)
	{
		return Named(name).toArray(new XMLELEMENT[0]);
	}

	public int GetSubElementCount()
	{
		return SubElements.size();
	}

	public int GetSubElementCount(String name)
	{
		return Named(name).size();
	}

	/**
	 * The sub-elements as they are now; changing the element does not change the enumeration.
	 */
	public Enumeration<XMLELEMENT> GetSubElements()
	{
		return Collections.enumeration(new ArrayList<XMLELEMENT>(SubElements));
	}

	public Enumeration<XMLELEMENT> GetSubElements(String name)
	{
		return Collections.enumeration(Named(name));
	}

	public void AddSubElement(XMLELEMENT sub)
	{
		sub.RemoveSelfFromParent();
		SubElements.add(sub);
		sub.Parent = this;
	}

	public void AddSubElements(XMLELEMENT[] subs)
	{
		for (XMLELEMENT sub : subs)
			AddSubElement(sub);
	}

	public void InsertSubElementAtFront(XMLELEMENT sub)
	{
		sub.RemoveSelfFromParent();
		SubElements.add(0, sub);
		sub.Parent = this;
	}

	/**
	 * Removes the element when it is a sub-element of this one.
	 */
	public void RemoveSubElement(XMLELEMENT sub)
	{
		if (sub.Parent == this)
			sub.RemoveSelfFromParent();
	}

	/**
	 * Removes every sub-element whose attribute attrName has the value attrValue.
	 */
	public void RemoveSubElement(String attrName, String attrValue)
	{
		for (XMLELEMENT sub : GetSubElementArray())
			if (attrValue.equals(sub.GetAttrStr(attrName)))
				sub.RemoveSelfFromParent();
	}

	public void RemoveAllSubElements()
	{
		for (XMLELEMENT sub : SubElements)
			sub.Parent = null;
		SubElements.clear();
	}

	public void RemoveSelfFromParent()
	{
		if (Parent != null)
			Parent.SubElements.remove(this);
		Parent = null;
	}

	/**
	 * The top of the tree the element is in: the element itself when it has no parent.
	 */
	public XMLELEMENT FindRoot()
	{
		XMLELEMENT el = this;
		while (el.Parent != null)
			el = el.Parent;
		return el;
	}

	public String ShowTree()
	{
		return XMLTOOLS.ShowTree(this);
	}

	/**
	 * Hook the parser calls on an element for each of its sub-elements: the element to hold the
	 * sub-element, or null to leave it to the parser's own GenerateElement.
	 */
	public XMLELEMENT GenerateElement(String name, ATTS attrs)
	{
		return null;
	}

	/**
	 * Moves the sub-elements of from into to. Each one takes the place of the first sub-element of
	 * to with its name (the second one the second, and so on); one that to lacks is added at the
	 * end.
	 */
	public static void TransferSubElements(XMLELEMENT from, XMLELEMENT to)
	{
		Set<XMLELEMENT> placed = new HashSet<XMLELEMENT>();
		for (XMLELEMENT sub : from.GetSubElementArray())
		{
			XMLELEMENT old = null;
			for (XMLELEMENT cand : to.SubElements)
				if (old == null && cand.Name.equals(sub.Name) && !placed.contains(cand))
					old = cand;
			sub.RemoveSelfFromParent();
			if (old == null)
				to.SubElements.add(sub);
			else
			{
				to.SubElements.set(to.SubElements.indexOf(old), sub);
				old.Parent = null;
			}
			sub.Parent = to;
			placed.add(sub);
		}
	}

	/**
	 * The element as XML on one line, for traces.
	 */
	public String toString()
	{
		return XMLTOOLS.ShowTreeNoIndent(this);
	}

	XMLELEMENT GetParent()
	{
		return Parent;
	}

	List<XMLATTRIBUTE> GetAttributes()
	{
		return Attributes;
	}

	private List<XMLELEMENT> Named(String name)
	{
		List<XMLELEMENT> named = new ArrayList<XMLELEMENT>();
		for (XMLELEMENT sub : SubElements)
			if (sub.Name.equals(name))
				named.add(sub);
		return named;
	}

	private int AttrIndex(String name)
	{
		for (int i = 0; i < Attributes.size(); i++)
			if (Attributes.get(i).GetName().equals(name))
				return i;
		return -1;
	}
}
