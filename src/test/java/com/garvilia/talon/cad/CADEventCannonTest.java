/*
 * Checks that the event cannon hands each fired event to every added listener, in firing order,
 * even past one that throws. The test waits on each listener's latch before checking, since
 * delivery may finish after the fire calls return.
 */
package com.garvilia.talon.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.util.MCTRACE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CADEventCannonTest
{
	private final MCTRACE MC = new MCTRACE(false);

	private class Listener implements CADClientListenerI
	{
		/**
		 * A synchronized list, so adds made on whatever thread delivers the events are seen by the
		 * test thread.
		 */
		final List<String> Got = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * One count per event fired in the test (an incident, then a logon), so the latch reaches
		 * zero once both have been delivered.
		 */
		final CountDownLatch Done = new CountDownLatch(2);
		final boolean FailOnIncident;

		Listener(boolean failOnIncident)
		{
			FailOnIncident = failOnIncident;
		}

		public void CADIncidentReceived(EvtIncidentInfo incidentInfo)
		{
			// Counted down before the throw, so the failing listener still releases its latch.
			Done.countDown();
			if (FailOnIncident)
				throw new IllegalStateException("listener failed");
			Got.add("incident " + incidentInfo.IncidentNumber);
		}

		public void CADLogonSuccess()
		{
			Got.add("logon");
			Done.countDown();
		}
	}

	@Test
	void eachFiredEventReachesEveryListenerInOrderEvenPastAFailingOne()
	{
		CADEventCannon cannon = new CADEventCannon(MC);
		Listener failing = new Listener(true);
		Listener plain = new Listener(false);
		cannon.add(failing);
		cannon.add(plain);
		EvtIncidentInfo inc = new EvtIncidentInfo(MC);
		inc.IncidentNumber = "4207";
		cannon.FireCADIncidentReceived(inc);
		cannon.FireCADLogonSuccess();

		assertTrue(awaitDone(failing) && awaitDone(plain));
		assertEquals(List.of("incident 4207", "logon"), plain.Got);
		// The failing listener recorded no incident but still got the later logon, so its
		// exception did not stop delivery.
		assertEquals(List.of("logon"), failing.Got);
	}

	private static boolean awaitDone(Listener l)
	{
		try
		{
			return l.Done.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}
}
