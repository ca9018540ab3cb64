/*
 * Checks TransUtil's conversions and the console output of TranslatorTest.main, which is captured
 * by swapping System.out and restoring it in finally. The tests cover splitting coordinates into
 * degrees, minutes and seconds, dates in year-month-day form, zero-padded and scaled numbers, and
 * age codes.
 */
package com.garvilia.talon.tims.micr.translate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.util.DATE;
import com.garvilia.util.TIME;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransUtilTest
{
	@Test
	void translatorTestPrintsDegreesAndThreePasswords()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer before the buffer is read.
		System.setOut(new PrintStream(buf, true));
		try
		{
			TranslatorTest.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// \R matches any line break, so the split works whatever line separator the platform uses.
		String[] lines = buf.toString().split("\\R");
		assertEquals("42", lines[0]);
		assertEquals("54", lines[1]);
		assertEquals(53.496, Double.parseDouble(lines[2]), 0.001);
		assertEquals("85", lines[3]);
		assertEquals("19", lines[4]);
		assertEquals(29.964, Double.parseDouble(lines[5]), 0.001);
		for (int i = 8; i < 11; i++)
			assertTrue(lines[i].matches(".* password is: [A-HJ-NP-Za-hj-np-z2-9]{8}"), lines[i]);
	}

	@Test
	void secondsJustUnderAWholeDegreeKeepTheirMinute()
	{
		// For 42.999999: 0.999999 × 60 = 59.99994 minutes, whose fraction × 60 is about 59.996
		// seconds, so the minute stays 59; -84.99999 loses its sign and gives 59.9994 minutes, or
		// about 59.96 seconds.
		List<String> dms = TransUtil.getLocationInDegrees(42.999999, -84.99999);
		assertEquals(List.of("42", "59", "84", "59"), List.of(dms.get(0), dms.get(1), dms.get(3), dms.get(4)));
		assertEquals(59.996, Double.parseDouble(dms.get(2)), 0.001);
		assertEquals(59.96, Double.parseDouble(dms.get(5)), 0.01);
	}

	@Test
	void datesAndTimesTakeTheXmlForm()
	{
		assertEquals("2024-03-15", TransUtil.convertDate("031524"));
		assertEquals("2024-03-15", TransUtil.convertDate("03152024"));
		assertEquals("2024-03-15", TransUtil.convertDate("03/15/2024"));
		// February 30 does not exist, and an impossible date gives an empty string.
		assertEquals("", TransUtil.convertDate("02/30/2024"));
		assertEquals("2024-03-15T07:05:00", TransUtil.convertDateTime(new DATE("03/15/2024"), new TIME("07:05")));
		// An hour of 25 is expected to come out as 99.
		assertEquals("2024-03-15T99:00:00", TransUtil.convertDateTime(new DATE("03/15/2024"), new TIME("25:00")));
	}

	@Test
	void numbersArePaddedOrScaled()
	{
		assertEquals("00042", TransUtil.convertToNumValue("42", 5));
		assertEquals("", TransUtil.convertToNumValue("", 5));
		// 1.5 × 100 = 150, padded to five digits; a negative input gives an unpadded 0.
		assertEquals("00150", TransUtil.convertToDecValue("1.5", 100, 5, true, 1));
		assertEquals("0", TransUtil.convertToDecValue("-2", 100, 5, true, 1));
	}

	@Test
	void agesUnderOneYearAndOverNinetyEightHaveTheirCodes()
	{
		Person p = new Person();
		p.DOB = "03/15/2024";
		// Born the same day gives NN, five days later NB, about two months later BB, and with the
		// flag false that age gives 00; a birth in 1900 gives 99, and no DOB with Age -1 gives 00.
		assertEquals("NN", TransUtil.formatAge(p, "03/15/2024", true));
		assertEquals("NB", TransUtil.formatAge(p, "03/20/2024", true));
		assertEquals("BB", TransUtil.formatAge(p, "05/20/2024", true));
		assertEquals("00", TransUtil.formatAge(p, "05/20/2024", false));
		p.DOB = "01/01/1900";
		assertEquals("99", TransUtil.formatAge(p, "05/20/2024", true));
		p.DOB = "";
		p.Age = -1;
		assertEquals("00", TransUtil.formatAge(p, "05/20/2024", true));
	}
}
