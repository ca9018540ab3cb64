package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.j12.REFLECTOOLS;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Moves values between a data object's public fields and the smart controls that show them: a
 * control's ID is the field's name after the updater's prefix. Controls that name no field of the
 * object are left alone.
 */
public class SCUpdater
{
	private Object DataObject;
	private MCTRACE MC;

	public SCUpdater(Object dataObject, MCTRACE mc)
	{
		DataObject = dataObject;
		MC = mc;
	}

	/**
	 * Puts each field's value, as text ("" when unset), into its control.
	 */
	public void LoadControls(List<SMARTCONTROL> controls, String prefix)
	{
		Map<String, Field> fields = REFLECTOOLS.CreateFieldsTable(DataObject, false);
		for (SMARTCONTROL control : controls)
		{
			Field field = fields.get(FieldName(control, prefix));
			if (field == null)
				continue;
			try
			{
				Object value = field.get(DataObject);
				control.SetValue(value == null ? "" : value.toString());
			}
			catch (IllegalAccessException e)
			{
				MC.TraceError("SCUpdater.LoadControls: " + e);
			}
		}
	}

	/**
	 * Writes each control's value into its field, converted to the field's type.
	 */
	public void UpdateDataObject(List<SMARTCONTROL> controls, String prefix)
	{
		Map<String, Field> fields = REFLECTOOLS.CreateFieldsTable(DataObject, false);
		for (SMARTCONTROL control : controls)
		{
			String name = FieldName(control, prefix);
			if (fields.containsKey(name))
				REFLECTOOLS.SetValue(DataObject, name, control.GetValue() == null ? "" : control.GetValue(), MC);
		}
	}

	private static String FieldName(SMARTCONTROL control, String prefix)
	{
		String id = control.GetControlID() == null ? "" : control.GetControlID();
		return id.startsWith(prefix) ? id.substring(prefix.length()) : id;
	}
}
