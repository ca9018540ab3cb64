package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes what a view shows of an item, after the view's display options for it:
 * <ul>
 * <li>an item that names a display creator class (TDMiscInfo.SetCustomDisplayCreatorName, an
 * XMLListDisplayItemCreator) is made by that class;
 * <li>a folder with "java/table" options becomes the list of its items (TUIItemTable) after the
 * table definition the options hold;
 * <li>any other item becomes a page of its contents, "text/html" or "text/plain" as the options
 * say (TUIDisplayProcessor for XML contents).
 * </ul>
 */
public class TUIDisplayItemCreator extends TBaseObj
{
	private TalonClientController ClientController;
	private TUIDisplayProcessor Processor;
	private Map<String, XMLListDisplayItemCreator> CustomCreators = new HashMap<String, XMLListDisplayItemCreator>();

	public TUIDisplayItemCreator(TalonClientController clientController)
	{
		super("TUIDisplayItemCreator", clientController.GetMC());
		InitLogger();
		ClientController = clientController;
		Processor = new TUIDisplayProcessor(MC);
	}

	/**
	 * The display of the item in the named view; null when it can't be made.
	 */
	public TUIViewItemSet GetDisplayForItem(TBaseItem item, String viewName)
	{
		TViewI view = ClientController.GetWin().GetViewController().GetView(viewName);
		TUIViewDisplayOptions options = view instanceof TVBaseView ? ((TVBaseView) view).GetDisplayOptions(item) : null;
		String contentType = options == null ? "text/html" : options.GetContentType();
		if (IsDebugging())
			DebugCall("GetDisplayForItem: " + item + " in ( " + viewName + " ) as " + contentType);

		String creatorName = item instanceof TDMiscInfo ? ((TDMiscInfo) item).GetCustomDisplayCreatorName() : null;
		if (STRUTIL.IsStringSet(creatorName, true))
		{
			XMLListDisplayItemCreator creator = GetCustomCreator(creatorName.trim());
			return creator == null ? null : creator.GetDisplayForItem(item, options);
		}
		if (item instanceof TSFolder)
		{
			if (!"java/table".equals(contentType) || !(options.GetFormatterData() instanceof XMLPROPERTY))
			{
				TraceError("GetDisplayForItem: the view ( " + viewName + " ) has no table definition for folders");
				return null;
			}
			TUIItemTable table = new TUIItemTable((XMLPROPERTY) options.GetFormatterData(), MC);
			table.Sync(((TSFolder) item).GetItems());
			return new TUIViewItemSet(item, "java/table", table);
		}
		if (!(item instanceof TDMiscInfo))
			return new TUIViewItemSet(item, "text/plain", String.valueOf(item));
		TDMiscInfo info = (TDMiscInfo) item;
		String type = "text/plain".equalsIgnoreCase(contentType) ? "text/plain" : "text/html";
		if (!info.IsContentTypeXML())
			return new TUIViewItemSet(item, "text/plain", STRUTIL.NotNull(info.GetContents()));
		return new TUIViewItemSet(item, type, Processor.GetDisplayForXMLItem(CreateMiscInfoXML(info), type));
	}

	/**
	 * The item as the display processor reads it: a MiscInfo element with the item's description,
	 * origin and time, and its contents under Content.
	 */
	private XMLPROPERTY CreateMiscInfoXML(TDMiscInfo info)
	{
		XMLPROPERTY miscInfo = new XMLPROPERTY("MiscInfo", MC);
		if (STRUTIL.IsStringSet(info.GetDescription()))
			miscInfo.SetAttrStr("Description", info.GetDescription());
		if (STRUTIL.IsStringSet(info.GetOrigin()))
			miscInfo.SetAttrStr("Origin", info.GetOrigin());
		miscInfo.SetAttrStr("Received", info.GetCreatedDateTimeDisplay());
		XMLPROPERTY content = miscInfo.AddProperty("Content");
		XMLPROPERTY contents = XMLBLDR.ParseProperty(info.GetContents(), MC);
		if (contents != null)
			content.AddSubElement(contents);
		else
			content.SetText(info.GetContents());
		return miscInfo;
	}

	private XMLListDisplayItemCreator GetCustomCreator(String className)
	{
		XMLListDisplayItemCreator creator = CustomCreators.get(className);
		if (creator == null)
		{
			Object obj = TalonTools.CreateSimpleTalonClass(className, ClientController, null);
			if (!(obj instanceof XMLListDisplayItemCreator))
			{
				TraceError("GetCustomCreator: ( " + className + " ) gave no XMLListDisplayItemCreator: " + obj);
				return null;
			}
			creator = (XMLListDisplayItemCreator) obj;
			CustomCreators.put(className, creator);
		}
		return creator;
	}
}
