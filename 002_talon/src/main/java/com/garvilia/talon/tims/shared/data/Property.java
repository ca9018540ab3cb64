package com.garvilia.talon.tims.shared.data;

/**
 * A property item of an incident. OffenseID is the OffenseID, as text, of the offense it belongs
 * to. Values and quantities are decimal text; DateRecovered is "MM/DD/YYYY".
 */
public class Property extends BaseDataObject
{
	public int PropertyID;
	public String OffenseID = "";
	public int ItemNumber;
	public String ToNIBRSFlag = "";
	public String Description = "";
	public String PropertyLossType = "";
	public String PropertyClass = "";
	public String PropertyType = "";
	public String PropertyValue = "";
	public String RecoveredValue = "";
	public String DateRecovered = "";
	public String VehicleCount = "";
	public String SuspectedDrugType = "";
	public String EstimatedDrugQty = "";
	public String DrugMeasurementType = "";
}
