package com.garvilia.talon.cad.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The formatters are shared static instances, and all of them use the JVM's default time zone.
 */
public class TimeUtils {
	private static final SimpleDateFormat 	TimestampFormat_HHmm	= new SimpleDateFormat( "HH:mm" );
	private static final SimpleDateFormat 	TimestampFormat_MMddHHmm	= new SimpleDateFormat( "MM/dd HH:mm" );
	/**
	 * The pattern has no zone designator, so the text carries no offset and is read back in the
	 * default zone.
	 */
	public static        SimpleDateFormat 	ISO8601FORMAT = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" );
	
	
	private TimeUtils() {	// Hide constructor
	}
	
	/**
	 * @param date - the date to format
	 * @return string for the 24 hour time for the given date in the format: "HH:mm".
	 */
	public static String DateToHHmm( Date date ) {
		// HH is the 0–23 hour, so 2:05 PM gives "14:05".
		String result = TimestampFormat_HHmm.format( date );
		return result;
	}

	/**
	 * @param date - the date to format
	 * @return string for month, day and 24 hour time in the format: "MM/dd HH:mm"
	 */
	public static String DateToMMDD_HHmm( Date date ) {
		String result = TimestampFormat_MMddHHmm.format( date );
		return result;
	}


	public static String DateToISO8601( Date date ) {
		String result = ISO8601FORMAT.format( date );
		return result;
	}
	
	/**
	 * Throws ParseException when the start of the text does not match the pattern.
	 */
	public static Date ISO8601ToDate( String dateTimeStr ) throws ParseException {
		Date date = ISO8601FORMAT.parse( dateTimeStr );
		return date;
	}
}
