package com.garvilia.talon.tims.data;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.BaseDataObject;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.IncidentAddressLink;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.List;

/**
 * Saves an address that a dialog changed and makes it the location of the associated CAD call.
 * Address records are shared, so a stored address is never written over: an address that differs
 * from its stored record becomes a new record, one that matches it (picked by a search, say) is
 * used as it is.
 */
public class AddressSubmitHandler
{
	private DataModelManagerI DMM;
	private CADIncident Incident;
	private MCTRACE MC;
	private boolean AllowBlankAddresses = true;

	public void SetDataModelManager(DataModelManagerI dmm)
	{
		DMM = dmm;
	}

	public void SetAssociatedCADIncident(CADIncident incident)
	{
		Incident = incident;
	}

	public void SetMC(MCTRACE mc)
	{
		MC = mc;
	}

	/**
	 * Whether an address without street number, street, cross street and common name is saved.
	 */
	public void SetAllowBlankAddresses(boolean allow)
	{
		AllowBlankAddresses = allow;
	}

	/**
	 * Stores the address (its AddressNumber set) and links it to the call when the call is
	 * stored; false when it is blank and blanks are not allowed, or the server refused it.
	 */
	public boolean SubmitChanges(Address address)
	{
		if (!AllowBlankAddresses && !STRUTIL.IsStringSet(address.StreetNumber + address.StreetName + address.CrossStreetName + address.CommonName, true))
		{
			MC.Trace("AddressSubmitHandler: blank address not saved");
			return false;
		}
		if (address.IsInCID() && !SameAsStored(address))
			address.AddressNumber = 0;
		if (DMM.AddItemToTIMSIfNeeded(address, "Address changed in a CFS dialog") <= 0)
			return false;
		if (Incident == null || !Incident.IsInCID())
			return true;
		IncidentAddressLink link = Incident.GetAddressLink();
		if (link == null)
		{
			link = new IncidentAddressLink();
			link.IncidentID = Incident.GetCIDID();
			Incident.AddToEmbeddedDataObjectList(link);
		}
		link.AddressNumber = address.AddressNumber;
		if (link.IsInCID())
			DMM.UpdateDataObject(link, "CFS call location changed");
		else
			DMM.AddItemToTIMSIfNeeded(link, "CFS call location set");
		Address old = Incident.GetLocation();
		if (old != null && old != address)
			Incident.RemoveFromEmbeddedDataObjectList(old);
		Incident.AddToEmbeddedDataObjectList(address);
		return true;
	}

	private boolean SameAsStored(Address address)
	{
		List<BaseDataObject> stored = TIMSTools.GetRecords(DMM.SendCFSCommand("CFSGetRecord~Address~" + address.AddressNumber), MC);
		return !stored.isEmpty() && TIMSTools.CreateRecordXML(stored.get(0), MC).toString().equals(TIMSTools.CreateRecordXML(address, MC).toString());
	}
}
