package com.garvilia.talon.tims.shared.data;

/**
 * The offender part of an involvement. NameID is the offender's NameID and its CID ID, the value
 * that victims name in VictimDetail.OffenderRelatedID1-10.
 */
public class OffenderDetail extends BaseDataObject
{
	public int NameID;
	public String OffenderSeqNumber = "";

	public int GetCIDID()
	{
		return NameID;
	}

	public void SetCIDID(int id)
	{
		NameID = id;
	}
}
