package com.garvilia.util.j12;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes an object's public fields by name, and creates objects by class name.
 */
public class REFLECTOOLS
{
	/**
	 * The object's public fields, its classes' inherited ones included, by name; static ones only
	 * with includeStatic.
	 */
	public static Map<String, Field> CreateFieldsTable(Object obj, boolean includeStatic)
	{
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Field field : obj.getClass().getFields())
			if (includeStatic || !Modifier.isStatic(field.getModifiers()))
				fields.put(field.getName(), field);
		return fields;
	}

	/**
	 * Creates an object of the class that the setting iniKey names (when iniKey and the setting
	 * are set) or else of className, through its constructor taking argTypes. Null, traced, when
	 * that fails.
	 */
	public static Object CreateObject(String iniKey, String className, Class[] argTypes, Object[] args, MCTRACE mc)
	{
		if (iniKey != null && mc.GetSys() != null)
			className = mc.GetSys().GetParameter(iniKey, className);
		try
		{
			return Class.forName(className).getConstructor(argTypes).newInstance(args);
		}
		catch (Exception e)
		{
			mc.TraceError("REFLECTOOLS.CreateObject: could not create ( " + className + " )", e);
			return null;
		}
	}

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
