/*
 * Prints a fixed latitude and longitude as degrees, minutes and seconds, then three
 * eight-character passwords from a fixed alphabet.
 */
package com.garvilia.talon.tims.micr.translate;

import com.garvilia.util.STRUTIL;

import java.util.ArrayList;

public class TranslatorTest 
{

	public static void main(String[] args) 
	{
		
		double latitude = 42.91486;
		double longitude = -85.32499;
		
		// For these inputs the six entries come out near 42, 54, 53.496, 85, 19, 29.964, since
		// longitude degrees are printed as absolute values.
		ArrayList<String> alLatLongDegrees = TransUtil.getLocationInDegrees(latitude, longitude);
		if(alLatLongDegrees != null)
			for(String theString: alLatLongDegrees)
				System.out.println(theString);
		
		System.out.println("Testing random password generator");
		System.out.println("---------------------------------");
		System.out.println("1st password is: " + STRUTIL.GenerateRandomPassword(8, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjklmnpqrstuvwxyz23456789"));
		System.out.println("2nd password is: " + STRUTIL.GenerateRandomPassword(8, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjklmnpqrstuvwxyz23456789"));
		System.out.println("3rd password is: " + STRUTIL.GenerateRandomPassword(8, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjklmnpqrstuvwxyz23456789"));

	}

}
