package com.garvilia.util;

import java.util.Vector;

/**
 * A Vector whose setElementAt also sets a place past its end, growing it (with nulls) as far as
 * that place.
 */
public class VECTOR extends Vector<Object>
{
	public VECTOR()
	{
	}

	public synchronized void setElementAt(Object obj, int index)
	{
		if (index >= size())
			setSize(index + 1);
		super.setElementAt(obj, index);
	}
}
