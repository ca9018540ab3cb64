package com.garvilia.talon.structure;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.xml.XMLPROPERTY;

/**
 * A folder made from its definition (a Folder element of folderdef.xml) that lists every
 * misc-info item of the case whose origin is the definition's Origin attribute, e.g.
 * <Folder ID="F_CAD_Incident" Name="CAD Incidents" Origin="CAD Incident"/>.
 */
public class TSConditionalFolder extends TSFolder
{
	private String Origin;

	public TSConditionalFolder(TalonEngine engine, XMLPROPERTY def, MCTRACE mc)
	{
		super(engine, def.GetAttrStr("ID"), STRUTIL.NotNull(def.GetAttrStr("Name")), mc);
		Origin = def.GetAttrStr("Origin");
	}

	public String GetOrigin()
	{
		return Origin;
	}

	/**
	 * True when the item belongs in this folder.
	 */
	public boolean Matches(TBaseItem item)
	{
		return item instanceof TDMiscInfo && STRUTIL.IsStringSet(Origin) && Origin.equals(((TDMiscInfo) item).GetOrigin());
	}
}
