package com.garvilia.util.j12;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.lang.reflect.Field;

/**
 * Reads and writes an object's public fields by name.
 */
public class REFLECTOOLS
{
	/**
	 * Sets the named field from text, converted to the field's type (an unset or bad number gives
	 * 0). Returns false, with a trace, when the object has no such field.
	 */
	public static boolean SetValue(Object obj, String fieldName, String value, MCTRACE mc)
	{
		try
		{
			Field field = obj.getClass().getField(fieldName);
			Class type = field.getType();
			if (type == String.class)
				field.set(obj, value);
			else if (type == int.class || type == Integer.class)
				field.set(obj, STRUTIL.StrToInt(value, 0));
			else if (type == long.class || type == Long.class)
				field.set(obj, (long) STRUTIL.StrToInt(value, 0));
			else if (type == double.class || type == Double.class)
				field.set(obj, STRUTIL.StrToDouble(value, 0.0));
			else if (type == boolean.class || type == Boolean.class)
				field.set(obj, STRUTIL.StrToBool(value));
			else
				throw new IllegalArgumentException("unsupported type " + type.getName());
			return true;
		}
		catch (Exception e)
		{
			mc.TraceError("REFLECTOOLS.SetValue(" + obj.getClass().getName() + ", " + fieldName + "): " + e);
			return false;
		}
	}
}
