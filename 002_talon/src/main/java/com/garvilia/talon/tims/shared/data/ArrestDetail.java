package com.garvilia.talon.tims.shared.data;

/**
 * The arrest part of an involvement. ArrestDate is "MM/DD/YYYY".
 */
public class ArrestDetail extends BaseDataObject
{
	public String Type = "";
	public String ResidentStatus = "";
	public String ArrestCharge = "";
	public String Armed1 = "";
	public String Armed2 = "";
	public String ArrestDate = "";
	public String MultipleArrestIndicator = "";
	public String DispositionUnder18 = "";
	public String NIBRSGroup = "";
}
