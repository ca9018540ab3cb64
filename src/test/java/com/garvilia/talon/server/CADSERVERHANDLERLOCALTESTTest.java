/*
 * Checks the whole log-on round trip through CADSERVERHANDLERLOCALTEST. An EvtLogon is converted
 * to XML, wrapped in a DATACODER string and sent, behind a three-character prefix, through the
 * server's testing client. The answer must be a yes response that holds a data coder, and that
 * data coder must decode to an EvtLogonResponse without error. The test also checks that the
 * server now maps the resulting CAD id to the client's id.
 */
package com.garvilia.talon.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.ctcbridge.MBCLIENTI;
import com.garvilia.ctcbridge.SIMMSG;
import com.garvilia.talon.cad.CADEventConverter;
import com.garvilia.talon.cad.EvtLogon;
import com.garvilia.talon.cad.EvtLogonResponse;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.SYSACCESS;
import com.garvilia.xml.XMLTOOLS;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CADSERVERHANDLERLOCALTESTTest
{
	/**
	 * A log-on sent as CADClientHandler sends it comes back as the local interface's answer, and
	 * the server links the CAD user to the client.
	 */
	@Test
	void aLogonSentThroughTheTestingClientComesBackAsTheLocalInterfacesAnswer(@TempDir Path dir)
	{
		SYSACCESS sys = new SYSACCESS(new DIRCMDS(dir.toString(), null), "talon.ini");
		// The parameter is set on sys before MCLANG and the server are built from it.
		sys.SetParameter("CADLocalInterfaceTest_RunStatusUpdates", "false");
		MCLANG mc = new MCLANG(sys, false);
		CADSERVERHANDLERLOCALTEST server = new CADSERVERHANDLERLOCALTEST(null, mc);
		// Init runs before the testing client is fetched and used.
		server.Init(null, new CMDSHELL("Talon", mc));

		CADEventConverter conv = new CADEventConverter(mc);
		EvtLogon logon = new EvtLogon(mc);
		logon.UserCode = "42";
		logon.Agency = "ICSO";
		logon.Unit = "5C2";
		DATACODER coder = new DATACODER(mc);
		coder.AddString(XMLTOOLS.ShowTree(conv.ConvertEventToXML(logon)));
		// SendRecv returns the reply as a SIMMSG; its message is read back through DATACODER
		// below.
		SIMMSG answer = ((MBCLIENTI)server.GetTestingMBClient()).SendRecv("\u00BF\u00A0\u00C0" + coder.GetDataString());

		assertTrue(SIMMSG.IsResponseYes(answer));
		assertTrue(DATACODER.IsDataCoder(answer.GetMessage(), mc));
		EvtLogonResponse response = (EvtLogonResponse)conv.ConvertXMLToEvent(DATACODER.GetDataCoder(answer.GetMessage(), mc).GetString());
		assertFalse(response.IsError());
		assertEquals("User ( 42 ) Logged in for Agency ( ICSO ) Unit: ( 5C2 )", response.MessageText);
		// With UserCode "42", the response's CAD user id is "cad42", and that id is the one key
		// the server then holds.
		assertEquals("cad42", response.CADUserID);
		assertEquals(Set.of("cad42"), server.GetCADIDs());
		assertEquals("TalonClient", server.GetAssociatedMBIDFromCADID("cad42"));
	}
}
