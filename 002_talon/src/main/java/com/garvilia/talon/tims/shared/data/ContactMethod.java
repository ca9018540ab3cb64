package com.garvilia.talon.tims.shared.data;

/**
 * A way to reach a person, such as MethodType "Phone" with the number as MethodValue.
 */
public class ContactMethod extends BaseDataObject
{
	public String MethodType = "";
	public String MethodValue = "";
	public String Description = "";
}
