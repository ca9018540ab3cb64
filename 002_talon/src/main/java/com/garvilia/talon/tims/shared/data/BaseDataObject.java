package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the TIMS data objects. A record stored in the records database (CID) has a positive CID
 * ID; 0 means not stored yet. The agency ORI names the agency whose lists describe the record when
 * it is not the operator's ("" for the operator's own); display values are the texts the
 * DataTransformer gave the coded fields. Neither is stored with the record. A record that holds
 * others (a CAD call its location, notes, persons, units and history) keeps them in embedded
 * lists, one a class.
 */
public class BaseDataObject
{
	public int ID;

	private String AgencyORI = "";
	private Map<String, String> DisplayValues = new HashMap<String, String>();
	private Map<Class, List> Embedded = new LinkedHashMap<Class, List>();

	/**
	 * Classes whose key has its own field (Person.NameID, Address.AddressNumber, ...) override
	 * this and SetCIDID to read and write that field.
	 */
	public int GetCIDID()
	{
		return ID;
	}

	public void SetCIDID(int id)
	{
		ID = id;
	}

	public boolean IsInCID()
	{
		return GetCIDID() > 0;
	}

	public String GetAgencyORI()
	{
		return AgencyORI;
	}

	public void SetAgencyORI(String ori)
	{
		AgencyORI = STRUTIL.NotNull(ori);
	}

	/**
	 * The text the DataTransformer set for the field, or else the field's own value ("" when the
	 * record has no such field).
	 */
	public String GetDisplayValue(String fieldName, MCTRACE mc)
	{
		String display = DisplayValues.get(fieldName);
		if (display != null)
			return display;
		try
		{
			Object value = getClass().getField(fieldName).get(this);
			return value == null ? "" : value.toString();
		}
		catch (Exception e)
		{
			if (mc != null)
				mc.TraceError("BaseDataObject.GetDisplayValue: " + getClass().getSimpleName() + " has no field " + fieldName);
			return "";
		}
	}

	public void SetDisplayValue(String fieldName, String display)
	{
		DisplayValues.put(fieldName, display);
	}

	/**
	 * True when any text field holds more than blanks.
	 */
	public boolean HasData()
	{
		return HasDataExcept();
	}

	/**
	 * True when any public text field other than the named ones holds more than blanks.
	 */
	protected boolean HasDataExcept(String... ignoredFields)
	{
		for (Field field : getClass().getFields())
		{
			if (field.getType() != String.class || Modifier.isStatic(field.getModifiers()))
				continue;
			boolean ignored = false;
			for (String name : ignoredFields)
				ignored |= name.equals(field.getName());
			try
			{
				if (!ignored && STRUTIL.IsStringSet((String) field.get(this), true))
					return true;
			}
			catch (IllegalAccessException e)
			{
				// public fields only
			}
		}
		return false;
	}

	/**
	 * The live list of the embedded records of that class (created empty when there is none).
	 */
	public List GetEmbeddedDataObjectList(Class dataClass)
	{
		List list = Embedded.get(dataClass);
		if (list == null)
		{
			list = new ArrayList();
			Embedded.put(dataClass, list);
		}
		return list;
	}

	/**
	 * Adds the record to the list of its class unless it is there already.
	 */
	public void AddToEmbeddedDataObjectList(BaseDataObject bdo)
	{
		List list = GetEmbeddedDataObjectList(bdo.getClass());
		if (!list.contains(bdo))
			list.add(bdo);
	}

	public void RemoveFromEmbeddedDataObjectList(BaseDataObject bdo)
	{
		GetEmbeddedDataObjectList(bdo.getClass()).remove(bdo);
	}

	/**
	 * The first embedded record of that class, or null.
	 */
	protected BaseDataObject GetFirstEmbedded(Class dataClass)
	{
		List list = GetEmbeddedDataObjectList(dataClass);
		return list.isEmpty() ? null : (BaseDataObject) list.get(0);
	}

	/**
	 * The tables' resource events (2 history row added, 3 person changed, 4 unit added to the
	 * call, 5 unit's link changed); no one in this program listens for them.
	 */
	public void FireResourceEvent(int type, Object data, Object source)
	{
	}

	/**
	 * The class name and CID ID, for traces.
	 */
	public String toString()
	{
		return getClass().getSimpleName() + "[" + GetCIDID() + "]";
	}
}
