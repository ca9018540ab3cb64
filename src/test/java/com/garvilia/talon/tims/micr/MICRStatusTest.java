/*
 * Checks the status codes MICRStatus assigns to incidents and situations. One test walks an
 * incident from creation to deletion and expects N, S, M, D and E in turn. Another takes a
 * situation from U to D, expects a second modification to return false, then expects adding it to
 * a report to give Z. A third expects pass and fail responses to return unknown codes unchanged,
 * and an empty code to fail to R.
 */
package com.garvilia.talon.tims.micr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.talon.tims.shared.data.IncidentSituation;
import com.garvilia.util.MCTRACE;

import org.junit.jupiter.api.Test;

class MICRStatusTest
{
	private final MCTRACE MC = new MCTRACE(false);

	@Test
	void anIncidentGoesThroughTheSubmissionCycle()
	{
		Incident inc = new Incident();
		assertTrue(MICRStatus.IncidentCreated(inc, MC));
		assertEquals("N", inc.NIBRStatusCode);
		assertTrue(MICRStatus.IncidentAddedToMICRReport(inc, MC));
		assertEquals("S", inc.NIBRStatusCode);
		assertTrue(MICRStatus.IncidentModified(inc, MC));
		assertEquals("M", inc.NIBRStatusCode);
		// MICRResponsePass returns the new code instead of setting it on the incident, so the test
		// assigns the result back before checking it.
		inc.NIBRStatusCode = MICRStatus.MICRResponsePass(inc.NIBRStatusCode, MC);
		assertEquals("D", inc.NIBRStatusCode);
		assertTrue(MICRStatus.IncidentDeleted(inc, MC));
		assertEquals("E", inc.NIBRStatusCode);
	}

	@Test
	void aSituationKeepsItsOwnCode()
	{
		IncidentSituation sit = new IncidentSituation();
		sit.NIBRStatusCode = "U";
		assertTrue(MICRStatus.IncidentSituationModified(sit, MC));
		assertEquals("D", sit.NIBRStatusCode);
		assertFalse(MICRStatus.IncidentSituationModified(sit, MC));
		assertTrue(MICRStatus.IncidentSituationAddedToMICRReport(sit, MC));
		assertEquals("Z", sit.NIBRStatusCode);
	}

	@Test
	void unhandledEventsAndUnknownCodesKeepTheCode()
	{
		assertEquals("E", MICRStatus.MICRResponsePass("E", MC));
		assertEquals("?", MICRStatus.MICRResponseFail("?", MC));
		assertEquals("R", MICRStatus.MICRResponseFail("", MC));
		assertTrue(MICRStatus.IsNIBRStatusValidForSend("#"));
		assertFalse(MICRStatus.IsNIBRStatusValidForSend("S"));
	}
}
