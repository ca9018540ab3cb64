package com.garvilia.talon.tims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.tims.data.AddressSubmitHandler;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLELEMENT;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TIMSControllerTest
{
	private TalonClientController ClientController;
	private TIMSController Tims;

	/**
	 * The controllers as TalonStart makes them, over the program directory.
	 */
	@BeforeEach
	void Start()
	{
		SYSACCESS sys = new SYSACCESS(new DIRCMDS("prog", null), "talon.ini");
		MCONTROL mc = new MCONTROL(new MCLANG(sys, false), null, null);
		TalonEngine engine = new TalonEngine(sys, mc);
		ClientController = new TalonClientController(engine, new TalonUserInfo("dispatch1", engine.GetDataDir(), sys), mc);
		Tims = new TIMSController(ClientController);
		ClientController.SetTIMSController(Tims);
	}

	/**
	 * The unit status CADClientHandler builds from TIMS: the answer lists the agency's units with
	 * status text and group, and the units that take calls are handed out.
	 */
	@Test
	void theUnitStatusAnswerListsTheOperatorsAgencysUnits()
	{
		assertEquals("Reyes", Tims.GetOperator().LastName);
		assertEquals("MI", Tims.GetOperatorState());
		assertTrue(Tims.GetOperator().GetUserSettings().Permit_RunCFS());

		String content = Tims.RetrieveCFSResources(false, true);
		XMLELEMENT result = Tims.GetMsgXML(content.substring(content.indexOf("<RESULT"), content.indexOf("</RESULT>") + 9));
		assertEquals(3, result.GetSubElementCount());
		XMLELEMENT unit = result.GetSubElement(0);
		assertEquals("U21", Tims.GetElementValue(unit, "RESOURCENUMBER"));
		assertEquals("Available", Tims.GetElementValue(unit, "STATUSCODEDESC"));
		assertEquals("1", Tims.GetElementValue(unit, "STATUSCODEGROUP"));
		assertEquals("Miller", Tims.GetElementValue(unit, "OFFICER1LASTNAME"));
		assertEquals("", Tims.GetElementValue(unit, "NOSUCHFIELD"));

		XMLATTRIBUTE[] units = Tims.GetCFSResourceList(true);
		assertEquals(3, units.length);
		assertEquals("1", units[0].GetStrValue());
		XMLATTRIBUTE[] logon = Tims.GetCFSResourceList(true, "LFD", false, true);
		assertEquals(1, logon.length);
		assertEquals("E12 (Engine 12)", logon[0].GetName());
	}

	/**
	 * A call saved as the call dialog saves it comes back with its number, location, notes and
	 * caller; a changed location becomes a new address; a blank one is refused.
	 */
	@Test
	void aSavedCallComesBackWithItsRecords()
	{
		DataModelManagerI dmm = Tims.GetDataModelManager();
		CADIncident call = new CADIncident();
		call.ORI = "MI9999900";
		call.IncidentType = "Traffic";
		int id = dmm.AddCFSIncidentToTIMS(call, "test");
		String year = ("" + new DATE().GetYear()).substring(2);
		assertEquals(year + "000001", call.IncidentNumber);
		assertEquals(year + "000002", NewCall(dmm).IncidentNumber);

		AddressSubmitHandler handler = new AddressSubmitHandler();
		handler.SetDataModelManager(dmm);
		handler.SetAssociatedCADIncident(call);
		handler.SetMC(ClientController.GetMC());
		handler.SetAllowBlankAddresses(false);
		Address location = new Address();
		location.City = "Lansing";
		assertFalse(handler.SubmitChanges(location));
		location.StreetNumber = "100";
		location.StreetName = "Main St";
		assertTrue(handler.SubmitChanges(location));
		int first = location.AddressNumber;
		assertTrue(handler.SubmitChanges(location));
		assertEquals(first, location.AddressNumber);
		location.StreetNumber = "102";
		assertTrue(handler.SubmitChanges(location));
		assertNotEquals(first, location.AddressNumber);

		CADIncidentNarrative notes = new CADIncidentNarrative();
		notes.SourceNumber = "1";
		assertFalse(notes.HasData());
		notes.CADNarrative = "Two cars";
		notes.IncidentID = id;
		dmm.AddItemToTIMSIfNeeded(notes, "test");
		CADIncidentPerson caller = new CADIncidentPerson();
		caller.Role = "Caller";
		assertFalse(caller.HasData());
		caller.LastName = "Doe";
		caller.IncidentID = id;
		caller.AddressNumber = first;
		dmm.AddCFSIncidentPersonToTIMS(caller, "test");

		CADIncident back = Tims.RetrieveCADIncidentDetails(call.IncidentNumber, "");
		assertFalse(back.DetailsNeeded);
		assertEquals("102 Main St, Lansing", back.GetLocation().GetFullAddress());
		assertEquals("Two cars", back.GetNarrative().CADNarrative);
		assertEquals("Doe", back.GetCaller().LastName);
		assertEquals("100 Main St, Lansing", back.GetCaller().GetAddress().GetFullAddress());
		assertNull(back.GetVictim());
		assertNull(Tims.RetrieveCADIncidentDetails(call.IncidentNumber, "MI1111100"));
	}

	/**
	 * A unit dispatched to a call: the link gets its ID and dispatch time, the unit its status and
	 * history, and the status shows as text and group; a unit number in use is refused.
	 */
	@Test
	void aDispatchedUnitIsLinkedToItsCall()
	{
		DataModelManagerI dmm = Tims.GetDataModelManager();
		CADIncident call = NewCall(dmm);
		String answer = dmm.SendCFSCommand("CFSUpdateIncidentResource~" + call.IncidentID + "~MI9999900~" + call.IncidentNumber
			+ "~7~2~Traffic~100~Main St~~Lansing~MI~~1~U21~Y~LPD~2~Dispatched~01/02/2024~10:11:12~201~0~sent~101~-1~true~true~true~true~2~~~false");
		assertTrue(answer.matches("<RESULT>ResourceLinkID:\\d+</RESULT>"), answer);

		CADResource unit = Tims.RetrieveCADResourceDetails("U21", -1, false, true);
		assertEquals("2", unit.StatusCode);
		assertEquals(call.IncidentID, unit.GetCurrentIncidentLink().IncidentID);
		assertEquals("10:11:12", unit.GetCurrentIncidentLink().DispatchTime);
		assertEquals("2", TIMSDataTools.GetResourceStatusGroup(unit.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, ClientController.GetMC())));
		assertEquals(1, Tims.RetrieveCADResourceDetails("U21", -1, true, false).GetResourceHistoryList().size());

		DataTransformer trans = Tims.GetDataTransformer();
		assertEquals("Dispatched", trans.TransformField("ResourceLinkStatus", "2"));
		assertEquals("Miller, Sam", trans.TransformField("OfficerID", "201"));
		assertEquals("", trans.TransformField("OfficerID", "0"));
		assertEquals("X9", trans.TransformField("ResourceLinkStatus", "X9"));

		CADResource again = new CADResource();
		again.ORI = "MI9999900";
		again.ResourceNumber = "u21";
		assertEquals(-1, dmm.AddCFSResourceToTIMS(again, "test"));
		assertEquals(-1, dmm.RetrieveCADResourceID("Z99", Tims.GetOperator()));
		assertEquals(1, dmm.RetrieveCADResourceID("U21", Tims.GetOperator()));
	}

	private static CADIncident NewCall(DataModelManagerI dmm)
	{
		CADIncident call = new CADIncident();
		call.ORI = "MI9999900";
		call.StatusCode = "3";
		dmm.AddCFSIncidentToTIMS(call, "test");
		return call;
	}
}
