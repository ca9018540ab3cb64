package com.garvilia.util.j12;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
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
				field.set(obj, STRUTIL.StrToLong(value, 0));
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

	/**
	 * Sets the named field as SetValue does; fields is the object's CreateFieldsTable, or null to
	 * look the field up. False when the object has no such field.
	 */
	public static boolean SetField(Object obj, String fieldName, String value, Map<String, Field> fields, MCTRACE mc)
	{
		if (GetField(obj, fieldName, fields) == null)
			return false;
		return SetValue(obj, fieldName, value, mc);
	}

	/**
	 * The named field's value as text, or null when the object has no such field or it is null.
	 */
	public static String GetFieldValueStr(Object obj, String fieldName, Map<String, Field> fields, MCTRACE mc)
	{
		Field field = GetField(obj, fieldName, fields);
		try
		{
			Object value = field == null ? null : field.get(obj);
			return value == null ? null : value.toString();
		}
		catch (IllegalAccessException e)
		{
			mc.TraceError("REFLECTOOLS.GetFieldValueStr(" + fieldName + "): " + e);
			return null;
		}
	}

	/**
	 * Copies every public field of src that dst has too (static ones only with includeStatic).
	 */
	public static void CopyFields(Object src, Object dst, boolean includeStatic, MCTRACE mc)
	{
		Map<String, Field> dstFields = CreateFieldsTable(dst, includeStatic);
		for (Field field : CreateFieldsTable(src, includeStatic).values())
		{
			Field target = dstFields.get(field.getName());
			try
			{
				if (target != null && !Modifier.isFinal(target.getModifiers()))
					target.set(dst, field.get(src));
			}
			catch (Exception e)
			{
				mc.TraceError("REFLECTOOLS.CopyFields(" + field.getName() + "): " + e);
			}
		}
	}

	/**
	 * Sets each field of the object whose setting prefix + field name is set.
	 */
	public static void LoadFieldsFromParamAccess(Object obj, PARAMACCESS settings, String prefix, MCTRACE mc)
	{
		for (String name : CreateFieldsTable(obj, false).keySet())
		{
			String value = settings.GetParameter(prefix + name, null);
			if (value != null)
				SetValue(obj, name, value, mc);
		}
	}

	/**
	 * Stores each text, number or flag field of the object that is set as the setting prefix +
	 * field name.
	 */
	public static void SaveFieldsIntoParamStorage(Object obj, PARAMACCESS settings, String prefix, MCTRACE mc)
	{
		for (Field field : CreateFieldsTable(obj, false).values())
		{
			Class type = field.getType();
			if (type != String.class && !type.isPrimitive())
				continue;
			String value = GetFieldValueStr(obj, field.getName(), null, mc);
			if (value != null)
				settings.SetParameter(prefix + field.getName(), value);
		}
	}

	private static Field GetField(Object obj, String fieldName, Map<String, Field> fields)
	{
		if (fields != null)
			return fields.get(fieldName);
		try
		{
			return obj.getClass().getField(fieldName);
		}
		catch (NoSuchFieldException e)
		{
			return null;
		}
	}
}
