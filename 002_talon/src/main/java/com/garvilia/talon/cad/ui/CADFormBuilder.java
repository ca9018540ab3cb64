/*
 * Builds a Swing form from an XML definition and binds it to a CAD event object. Each form item
 * reads its initial value from a public field of the event through reflection. If that field is
 * empty, it falls back to a value cached by the CAD client, and on save it writes the control's
 * value back into the field. Buttons come from Button sub-elements, and their semicolon-separated
 * Action lists go to an action handler created through REFLECTOOLS before the base builder gets a
 * turn. Submitting validates, saves fields, fires named notifications, then sends the event to CAD
 * on a separate thread.
 */
package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.ActionHandlerI;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.CADEventConverter;
import com.garvilia.talon.cad.CADTools;
import com.garvilia.talon.cad.EmbeddedChoiceListContainerI;
import com.garvilia.talon.cad.EvtBaseEvent;
import com.garvilia.talon.cad.EvtReportResponseChoiceList;
import com.garvilia.talon.ui.BaseFormBuilder;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DIRCMDSI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.DYNAMICBUTTONKEYMAPPER;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJCOMBO;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;

public class CADFormBuilder extends BaseFormBuilder
// *******************************************
{
	/**
	 * Key handed to REFLECTOOLS.CreateObject together with the default class name below to produce
	 * the ActionHandlerI used by HandleAction.
	 */
	private static final String INI_ActionHandlerClass = "CADFormActionHandler";
	private static final String DEFAULT_INI_ActionHandlerClass = "com.garvilia.talon.cad.DefaultActionHandler";

	private static final String X_ATTR_Dialog = "Dialog";

	private static final String X_Fields = "Fields";

	private static final String X_Button = "Button";
	private static final String X_Button_Label = "Label";
	private static final String X_Button_Action = "Action";
	/**
	 * Names a public field of the event; the button is only shown when that field's value, turned
	 * into a string and converted to boolean, is true.
	 */
	private static final String X_Button_Conditional = "ConditionalField";

	/**
	 * Key into the CAD client's value cache, consulted only when the item's event field yields no
	 * value.
	 */
	private static final String X_ATTR_ReadCachedCADValue = "ReadCachedCADValue";
	/**
	 * Key under which a successfully saved item value is also written into the CAD client's cache.
	 */
	private static final String X_ATTR_StoreCachedCADValue = "StoreCachedCADValue";

	/**
	 * Property holding the event field name for an item; when it is absent, the control ID is used
	 * instead.
	 */
	private static final String X_CADItemInfo_Field = "Field";

	public static final String Event_SavedFieldsToEvent = "Saved Fields To Event";
	public static final String Event_SavingFieldsToEvent = "Saving Fields To Event";
	public static final String Event_SubmittingEventToCAD = "Submitting Event To CAD";

	/**
	 * Compared against the item type when creating controls and against the field name when
	 * saving, so a choice-list item's field name must equal this string for the table's selection
	 * to be saved.
	 */
	private static final String CustomControl_ChoiceListTable = "CADFormBuilder-ChoiceListTable";

	/**
	 * Lets inner classes reach inherited members such as Tools; same object as
	 * CADFormBuilder.this.
	 */
	private CADFormBuilder This = this;

	private XMLPROPERTY DefinitionXML;
	private EvtBaseEvent Evt;
	/**
	 * Maps each JButton added in AddButtons to its XML definition, so ButtonPressed can find the
	 * Action list.
	 */
	private Map ButtonMap = new HashMap();

	private ActionHandlerI ActionHandler;

	private MyCustomControlHandler CustomControlHandler;
	private DYNAMICBUTTONKEYMAPPER ButtonKeyMapper = new DYNAMICBUTTONKEYMAPPER(MC);

	/**
	 * When false, SubmitEventToCAD returns false at once, without validating, saving or sending.
	 */
	public boolean SubmitAllowed = true;

	private TalonClientController ClientController;

	public CADFormBuilder(SCRIPTEXEC scriptExec, CADFormHandler handler, XMLPROPERTY definitionXML, EvtBaseEvent evt,
			TalonClientController clientController)
	//-----------------------------------------------------------
	{
	   super("CADFormBuilder", scriptExec, clientController.GetMC(), clientController);

		ClientController = clientController;

		InitLogger(handler.GetLogger(), "FormBuilder");

		DefinitionXML = definitionXML;
		Evt = evt;

		// The event must exist before it is registered as the "Evt" script bean and before any
		// item reads from it.
		if (Evt == null)
			InitEvent(definitionXML);

		if (scriptExec != null)
			scriptExec.RegisterScriptBean("Evt", Evt);

		// The handler class is built with MC as its single MCTRACE constructor argument.
		ActionHandler = (ActionHandlerI) REFLECTOOLS.CreateObject(INI_ActionHandlerClass,
				DEFAULT_INI_ActionHandlerClass, new Class[]
				{MCTRACE.class}, new Object[]
				{MC}, MC);
		AssertReq(ActionHandler, "ActionHandler");

		CustomControlHandler = new MyCustomControlHandler();
		// Both callbacks are installed on the base builder so it calls back here for custom
		// control types and combo value loading.
		SetExternalComponentCreator(CustomControlHandler);

		SetComboBoxValueLoader(new CadComboBoxValueLoader());

		SetAllowFormScrollbars(true);
	}

	protected void AddButtons(JCONTAINER cont)
	//-----------------------------------------
	{
		KeyEvent dummyEvt = new KeyEvent(cont, 0, 0, 0, 0, 'a');

		XMLPROPERTY btnDef;
		Enumeration buttons = DefinitionXML.GetSubElements(X_Button);
		while (buttons.hasMoreElements())
		{
			btnDef = (XMLPROPERTY) buttons.nextElement();

			String label = btnDef.GetParameter(X_Button_Label, null);
			// Button elements without a Label parameter produce no button.
			if (STRUTIL.IsStringSet(label))
			{
				boolean showIt = true;

				// first check for conditional displays...
				String fieldName = btnDef.GetAttrStr(X_Button_Conditional);
				// getField finds public fields only. A null field value becomes the string "null"
				// before conversion, and a Boolean false becomes "false", which hides the button.
				if (fieldName != null)
				{
					Trace("Only showing \"" + label + "\" if field=\"" + fieldName + "\" is set.");

					Class clazz = Evt.getClass();
					try
					{
						Field field = clazz.getField(fieldName);
						Object object = field.get(Evt);

						showIt = CONVERT.StrToBool(String.valueOf(object));
						Trace("Show it=" + showIt + ".");
					}
					catch (Exception ignored)
					{
						// After any lookup or access failure showIt stays true, so the button is
						// still shown.
						TraceError("Couldn't get field=\"" + fieldName + "\" from class=" + clazz.getName() + ".");
					}
				}

				if (showIt)
				{
					JButton btn = cont.AddButton(label);
					ButtonMap.put(btn, btnDef);

					// Registering with the key mapper lets KeyPressed trigger this button from the
					// keyboard.
					ButtonKeyMapper.AddButton(btn, btnDef);
				}
			}
		}
	}

	/**
	 * Unknown buttons return false. For a known button, its Action list is tried first, and the
	 * base class only runs when no action handled it.
	 */
	public boolean ButtonPressed(JButton btn)
	//---------------------------------------
	{
		boolean handled = false;

		XMLPROPERTY def = (XMLPROPERTY) ButtonMap.get(btn);
		if (def != null)
		{
			String actionList = def.GetAttrStr(X_Button_Action);
			handled = HandleAction(actionList, def);

			if (!handled)
				handled = super.ButtonPressed(btn, def);
		}

		return handled;
	}

	protected BaseFormBuilder.ItemInfo CreateItemInfo(XMLPROPERTY xmlItemDef)
	//-----------------------------------------------------------------------
	{
		return new CADItemInfo(xmlItemDef);
	}

	public void FireSubmittingEventToCAD()
	//-----------------------------------------------------------------------
	{
		FireEvent(Event_SubmittingEventToCAD, null);
	}

	/**
	 * Example: an empty event field with ReadCachedCADValue="Unit" returns the CAD client's cached
	 * "Unit" value, which may itself be null.
	 */
	protected String GetCurrentItemValue(BaseFormBuilder.ItemInfo itemInfo)
	//-----------------------------------------------------------------------
	{
		String currentValue = ((CADItemInfo) itemInfo).GetValueFromEvent();
		if (!IsStringSet(currentValue))
		{
			String cachedValueKeyToUse = itemInfo.Definition.GetAttrStr(X_ATTR_ReadCachedCADValue);
			if (IsStringSet(cachedValueKeyToUse))
				currentValue = ClientController.GetCADClient().GetCachedValue(cachedValueKeyToUse);
		}
		return currentValue;
	}

	public EvtBaseEvent GetEvent()
	//----------------------------
	{
		return Evt;
	}

	/**
	 * Falls back to 16 when no user info or app settings are available.
	 */
	protected int GetFormFontSize()
	//-----------------------------
	{
		int formFontSize = 16;
		TalonUserInfo userInfo = ClientController.GetUserInfo();
		if (userInfo != null)
		{
			TalonAppSettings appSettings = userInfo.GetTalonSettings();
			if (appSettings != null)
				formFontSize = appSettings.GetGeneralFontSize();
		}
		return formFontSize;
	}

	/**
	 * Runs actions in list order and stops at the first that returns false. With "A;B;C", if B
	 * returns false, C never runs and the result is false, although A has already run. A null or
	 * empty list returns false, so ButtonPressed falls back to the base class.
	 */
	public boolean HandleAction(String actionList, XMLPROPERTY def)
	//--------------------------------------------------------
	{
		boolean handled = false;
		if (STRUTIL.IsStringSet(actionList))
		{
			handled = true; // assume handled until complete
			String[] actions = STRUTIL.Split(actionList, ";");
			for (int i = 0; handled && i < actions.length; i++)
			{
				String action = actions[i];
				handled &= ActionHandler.HandleAction(action, def, ClientController, this, null);
			}
		}
		return handled;
	}

	/**
	 * Creates the event from the class named in the definition, then treats each child of Fields
	 * as field name (local name) and text value. A failing field is logged and skipped so the
	 * remaining fields are still set.
	 */
	private void InitEvent(XMLPROPERTY definitionXML)
	//----------------------------------------
	{
		Evt = CADEventConverter.CreateEventForClassName(definitionXML, MC);
		Assert(Evt != null, "Could not create event for form definition:\n" + XMLTOOLS.ShowTree(definitionXML));

		XMLPROPERTY fieldsProp = definitionXML.GetProperty(X_Fields);
		if (fieldsProp != null)
		{
			Enumeration fields = fieldsProp.GetSubElements();
			while (fields.hasMoreElements())
			{
				XMLPROPERTY field = (XMLPROPERTY) fields.nextElement();
				String fieldName = field.GetLocalName();
				String fieldValue = field.GetText();
				try
				{
					REFLECTOOLS.SetField(Evt, fieldName, fieldValue, null, MC);
				}
				catch (RuntimeException exception)
				{
					TraceError("Exception encountered: Field ( " + fieldName + " ) Value ( " + fieldValue + " )", exception);
				}
			}
		}
	}

	protected boolean IsNightMode()
	//-----------------------------
	{
		FRMBaseTalonAppForm win = ClientController.GetWin();
		// No window means day mode.
		return win == null ? false : win.IsNightMode();
	}

	/**
	 * Only the key event is used; the mapper dispatches it to buttons registered in AddButtons.
	 */
	public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
	//-------------------------------------------------------------
	{
		ButtonKeyMapper.HandleKey(evt);
	}

	/**
	 * Nothing is written unless all validators pass. The Saving and Saved notifications bracket
	 * the writes so listeners see the event both before and after.
	 */
	public boolean SaveFieldsToEvent()
	//--------------------------------
	{
		boolean valid = RunValidators();
		if (valid)
		{
			FireEvent(Event_SavingFieldsToEvent, null);
			CADItemInfo info;
			Iterator iter = XMLFormItems.iterator();
			while (iter.hasNext())
			{
				// The cast holds because CreateItemInfo creates CADItemInfo for every item.
				info = (CADItemInfo) iter.next();
				info.SaveValueInEvent();
			}
			FireEvent(Event_SavedFieldsToEvent, null);
		}
		return valid;
	}

	/**
	 * Returns true once the sending thread is started, not once CAD has accepted the event. The
	 * response is handled on that worker thread, not the caller's.
	 */
	public boolean SubmitEventToCAD()
	//------------------------------
	{
		boolean submitted = false;

		if (SubmitAllowed)
			if (SaveFieldsToEvent())
			{
				FireSubmittingEventToCAD();

				if (IsDebugging())
				{
					CADEventConverter converter = new CADEventConverter(MC);
					if (IsDebugging())
					{
						DebugTrace("Submitting event to CAD: " + Evt + "\n\n" + converter.ConvertEventToXMLString(Evt));
					}

				}

				// Captured as final so the anonymous runner can use it after this method returns.
				final CADClientHandler cadClient = ClientController.GetCADClient();
				THREADI runner = new THREADI()
				{
					public void RunInThread(int function, Object data)
					{
						EvtBaseEvent response = cadClient.SendCADEventToMB(Evt);
						cadClient.HandleResponseFromServer(response);
					}
				};
				Trace("Submitting CAD event in sep. thread...");
				THREAD.StartThread(runner, "CAD Form Submitting Thread", MC);

				submitted = true;
			}

		return submitted;
	}

	/**
	 * Loads combo choices from XML files in the CAD client's directory.
	 */
	private class CadComboBoxValueLoader
		implements BaseFormBuilder.ComboBoxValueLoaderI
	// ********************************************
	{

		/**
		 * Orders candidate files: the explicit filename, then controlID + ".xml". If
		 * FilenameSuffixFromCachedValue names a cached value, a suffixed variant of the first
		 * candidate goes in front. Example: "units.xml" with cached "north" gives
		 * "units_north.xml" first. With no dot, or only a leading one (periodIndex 0), the suffix
		 * is appended to the whole name: "units" gives "units_north".
		 */
		private List GetComboValuesFilenames(SMARTCONTROL control, XMLPROPERTY valuesDefinition, String filename)
		//-------------------------------------------------------------------------------------------
		{
			List list = new ArrayList(3);

		 // add filename..
		 if (filename != null)
		   list.add(filename);

		 // add name from control id
		 if (STRUTIL.IsStringSet(control.GetControlID()))
		   list.add(control.GetControlID() + ".xml");

		 // see if the definition wants a custom combo filename
			if (list.size() >= 1)
			{
				String cachedValueKey = valuesDefinition.GetAttrStr("FilenameSuffixFromCachedValue");
				if (cachedValueKey != null)
				{
					String suffixVal = ClientController.GetCADClient().GetCachedValue(cachedValueKey);
					if (suffixVal != null)
					{
						String root = (String) list.get(0);
						String extension = "";
						int periodIndex = root.lastIndexOf('.');
						if (periodIndex >= 1)
						{
							extension = root.substring(periodIndex);
							root = root.substring(0, periodIndex);
						}
						String customFilename = root + '_' + suffixVal + extension;

						list.add(0, customFilename);
						Trace("Cached key=" + cachedValueKey + ", val=" + suffixVal + ".");
					}
				}
			}

			return list;
		}


		public void LoadComboValues(SCJCOMBO combo, XMLPROPERTY valuesDefinition, String optionalFilename, ItemInfo info)
		//-----------------------------------------------------------------------------------------------------
		{
			LoadComboValues(combo, valuesDefinition, optionalFilename, null, info);
		}

		/**
		 * Candidates are read in order until one returns non-null contents; only that file is
		 * parsed.
		 */
		public void LoadComboValues(SCJCOMBO combo, XMLPROPERTY valuesDefinition, String optionalFilename, String tablename, ItemInfo info)
		//-----------------------------------------------------------------------------------------------------
		{
			List filenames = GetComboValuesFilenames(combo, valuesDefinition, optionalFilename);
			Trace("Asked to load values from=" + filenames + " for=" + combo + "; xml: \n" + XMLTOOLS.ShowTree(valuesDefinition));

			DIRCMDSI dir = ClientController.GetCADClient().GetCADDir();
			String contents = null;
			Iterator iterator = filenames.iterator();
			String filename;
			while (contents == null && iterator.hasNext())
			{
				filename = (String) iterator.next();
				contents = dir.ReadFile(filename, "read combo values file");
			}
			XMLPROPERTY valuesXml = ParseXmlStr(contents);
			AddComboItemsFromXml(combo, valuesXml, info);
		}

		private XMLPROPERTY ParseXmlStr(String xmlStr)
		//------------------------------------------
		{
			XMLBLDR parser = new XMLBLDR(MC);
			parser.SetGenerateProperties(true);
			XMLPROPERTY prop = (XMLPROPERTY) parser.DoParse(xmlStr);
			return prop;
		}
	}

	/**
	 * Binds a form item to one event field, found by name through reflection.
	 */
	private class CADItemInfo extends BaseFormBuilder.ItemInfo
	//************************************************************************
	{

	  public CADItemInfo(XMLPROPERTY def)
	  //---------------------------------
	  {
	    super(CADFormBuilder.this, def);
	  }

	  public String GetFieldName()
	  //------------------------------------------------------
	  {
		  String fieldName = Definition.GetPropertyValue(X_CADItemInfo_Field);
	    if (!IsStringSet(fieldName))
				fieldName = GetControlID(Definition);
	    return fieldName;
	  }

	  @Override
	  public String GetName()
	  //---------------------
	  {
	   // An empty base name falls back to the event field name, so items without their own name
	   // are still identified.
	   String fieldName = super.GetName();
	   if (!STRUTIL.IsStringSet(fieldName))
	     fieldName = GetFieldName();
	   return fieldName;
	  }

	  /**
	   * Returns null when the item maps to no field name.
	   */
	  public String GetValueFromEvent()
	  //------------------------
	  {
	    String val = null;
	    String fieldName = GetFieldName();

	    if (STRUTIL.IsStringSet(fieldName))
	      val = REFLECTOOLS.GetFieldValueStr(Evt, fieldName, null, MC);

	    return val;
	  }

		/**
		 * The custom handler gets first chance, which covers the choice-list table. Otherwise the
		 * control's selected value is set on the event field, and only on success is it also
		 * cached.
		 */
		public void SaveValueInEvent()
		//----------------------------
		{
			final String fName = "SaveValueInEvent";

			String fieldName = GetFieldName();

			if (STRUTIL.IsStringSet(fieldName))
			{
				if (!CustomControlHandler.SaveValueIntoEvent(fieldName, Control))
				{
					ItemValueInfo valInfo = GetSelectedValueFromControl();
					if (valInfo != null)
					{
						if (REFLECTOOLS.SetField(Evt, fieldName, valInfo.Value, null, MC))
						{
							DebugTrace("Field ( " + fieldName + " ) set to ( " + valInfo.Value + " )");
							
							StoreCachedValueIfConfigured(valInfo.Value);
						}
						else
							TraceError(fName + ": Failed to set field ( " + fieldName + " ) to value ( " + valInfo.Value + " )");
					}
					else if (IsDebugging()) {
						DebugTrace(fName + ": Could not retrieve selected ValueInfo for field ( " + fieldName + " )");
					}
				}
			}
			else if (IsDebugging()) {
				DebugTrace(fName + ": Field name not set: " + Definition);
			}
		}

		/**
		 * Does nothing unless the StoreCachedCADValue attribute is set.
		 */
		private void StoreCachedValueIfConfigured(String value)
		//------------------------------------------------------
		{
			String cachedValueNameToStore = Definition.GetAttrStr(X_ATTR_StoreCachedCADValue);
			if (IsStringSet(cachedValueNameToStore))
				ClientController.GetCADClient().SetCachedValue(cachedValueNameToStore, value);
		}
	}

	private class MyCustomControlHandler
		implements BaseFormBuilder.ExternalComponentAdderI
	//******************************************************
	{

		/**
		 * Builds the table from the event converted to XML, sized from the definition with
		 * defaults of 650 by 300 and placed in a scroll pane. If no table can be built, an error
		 * label is added in its place.
		 */
		private JComponent AddChoiceListTable(XMLPROPERTY itemDefinition, JCONTAINER cont)
		//-----------------------------------------
		{
			JComponent comp = null;

			CADEventConverter converter = new CADEventConverter(MC);
			XMLELEMENT eventXML = converter.ConvertEventToXML(Evt);

			JSIMPLETABLE table = CADTools.CreateTableForChoiceList(eventXML, ClientController, true);
			if (table != null)
			{
				comp = table;

				cont.Format(GetContainerFormat(itemDefinition, MC));

				int[] size = This.Tools.GetSize(itemDefinition, 650, 300);
				JSCROLLPANE scroll = cont.AddInScrollPane(table, size[0], size[1]);

				TUITools.SetTableColors(scroll, table, ClientController);
			}
			else comp = cont.AddLabel("Error: Invalid item XML");

			return comp;
		}

		/**
		 * Only the choice-list type yields a component; any other type returns null.
		 */
		public JComponent AddComponentToContainer(String type, XMLPROPERTY itemDefinition, JCONTAINER cont, BaseFormBuilder formBuilder)
		//-----------------------------------------------------------------------------------------------------------------------------
		{
			JComponent comp = null;
			if (CustomControl_ChoiceListTable.equals(type))
				comp = AddChoiceListTable(itemDefinition, cont);
			return comp;
		}

		/**
		 * Replaces the embedded list's rows with the first selected row only, or with none when
		 * nothing is selected. If the event has no list yet, an empty one is attached. It returns
		 * true in every case, which skips the normal reflection save.
		 */
		private boolean SaveChoiceListValueIntoEvent(JSIMPLETABLE table)
		//------------------------------------------------------
		{
			final String fName = "SaveChoiceListValueIntoEvent";

			if (Evt instanceof EmbeddedChoiceListContainerI)
			{
				EvtReportResponseChoiceList list = ((EmbeddedChoiceListContainerI) Evt).GetEmbeddedChoiceList();
				if (list != null)
				{
					list.RemoveAllRows();

					Object[] selectedRowDefinitions = table.GetSelectedRowTags();
					if (selectedRowDefinitions.length > 0)
					{
						XMLPROPERTY selectedRowDef = (XMLPROPERTY) selectedRowDefinitions[0];
						list.AddRow(selectedRowDef);
					}
				}
				else list = new EvtReportResponseChoiceList(MC);

				((EmbeddedChoiceListContainerI) Evt).SetEmbeddedChoiceList(list);
			}
			else TraceError(fName + ": Programmer error - the event that is using a choice list table does not implement the EmbeddedChoiceListContainerI");
			return true;
		}

		/**
		 * Matches on the field name, not the control type.
		 */
		public boolean SaveValueIntoEvent(String fieldName, JComponent comp)
		//-------------------------------------------------------------------
		{
			boolean handled = false;

			if (CustomControl_ChoiceListTable.equals(fieldName))
				handled = SaveChoiceListValueIntoEvent((JSIMPLETABLE) comp);

			return handled;
		}
	}
}
