package com.garvilia.talon.tims.shared.data;

/**
 * Links a contact method to a name; MainFlag "Y" marks the name's main one.
 */
public class NameContactMethodLink extends BaseDataObject
{
	public int ContactMethodsID;
	public int NameID;
	public String ActiveFlag = "";
	public String MainFlag = "";
}
