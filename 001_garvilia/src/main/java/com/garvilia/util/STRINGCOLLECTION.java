package com.garvilia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of strings, filled item by item or from comma lists.
 */
public class STRINGCOLLECTION
{
	private List<String> Items = new ArrayList<String>();

	public STRINGCOLLECTION(MCTRACE mc)
	{
	}

	public void AddItem(String item)
	{
		Items.add(item);
	}

	/**
	 * Adds each item of a comma list; an unset list adds nothing.
	 */
	public void AddList(String commaList)
	{
		for (String item : CONVERT.CommaListToArray(commaList))
			Items.add(item);
	}

	public void Remove(String item)
	{
		Items.remove(item);
	}

	public void Reset()
	{
		Items.clear();
	}

	public boolean Contains(String item)
	{
		return Items.contains(item);
	}

	public int GetSize()
	{
		return Items.size();
	}

	public String ElementAt(int index)
	{
		return Items.get(index);
	}

	public String[] GetArray()
	{
		return Items.toArray(new String[0]);
	}

	public String GetCommaList()
	{
		return GetListing(",", false);
	}

	/**
	 * The items joined by the separator; with closeLast the separator also follows the last item.
	 */
	public String GetListing(String separator, boolean closeLast)
	{
		return String.join(separator, Items) + (closeLast && Items.size() > 0 ? separator : "");
	}
}
