package com.garvilia.talon.tims.shared.data;

import com.garvilia.util.STRUTIL;

/**
 * The notes of a CAD call (one record a call). CreatedTime is "HH:MM" of the last change.
 */
public class CADIncidentNarrative extends BaseDataObject
{
	public int IncidentID;
	public String CADNarrative = "";
	public String CreatedTime = "";
	public String SourceNumber = "";

	/**
	 * Only the note text counts as data.
	 */
	public boolean HasData()
	{
		return STRUTIL.IsStringSet(CADNarrative, true);
	}
}
