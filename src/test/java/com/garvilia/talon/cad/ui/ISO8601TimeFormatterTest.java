/*
 * Checks how ISO8601TimeFormatter turns a row's time fields into column values. ValueOf builds a
 * Column element with the given SourcePath and asks the formatter for that field of the row. A
 * time before today shows as month/day and time, and a time from today shows as its time alone.
 * Text that is not a time is passed through, and a missing field gives null.
 */
package com.garvilia.talon.cad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;

import java.util.Date;

import org.junit.jupiter.api.Test;

class ISO8601TimeFormatterTest
{
	private final MCTRACE MC = new MCTRACE(false);

	private Object ValueOf(XMLELEMENT row, String sourcePath)
	{
		XMLELEMENT column = XMLBLDR.ParseProperty("<Column SourcePath=\"" + sourcePath + "\"/>", MC);
		return new ISO8601TimeFormatter().getValue(row, column);
	}

	@Test
	void aTimeBeforeTodayShowsItsDateAndOneOfTodayOnlyItsTime()
	{
		Date now = new Date();
		XMLPROPERTY row = XMLBLDR.ParseProperty("<cEvent><cFields>"
			+ "<cTimeReceived>2007-03-08T10:42:00.000</cTimeReceived>"
			+ "<cTimeDispatched>" + TimeUtils.DateToISO8601(now) + "</cTimeDispatched>"
			+ "<cTimeALI>soon</cTimeALI></cFields></cEvent>", MC);
		// The path may start with the root element cEvent or leave it out (next line). For
		// example, 2007-03-08T10:42:00.000 gives "03/08 10:42".
		assertEquals("03/08 10:42", ValueOf(row, "cEvent/cFields/cTimeReceived"));
		assertEquals(TimeUtils.DateToHHmm(now), ValueOf(row, "cFields/cTimeDispatched"));
		assertEquals("soon", ValueOf(row, "cFields/cTimeALI"));
		assertNull(ValueOf(row, "cFields/cTimeEnroute"));
		// A row with no cFields element at all also gives null.
		assertNull(ValueOf(new XMLELEMENT("cEvent", MC), "cFields/cTimeReceived"));
	}
}
