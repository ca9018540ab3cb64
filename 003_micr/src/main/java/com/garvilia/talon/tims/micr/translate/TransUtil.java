package com.garvilia.talon.tims.micr.translate;

import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIME;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static translation helpers that turn stored record values into the codes and formats of the MICR
 * XML output. They keep no state.
 */
public class TransUtil 
{

//----------------------------------------------------------------------------------------------------------------
// formats and validates age (used for victim and offender age fields)
//----------------------------------------------------------------------------------------------------------------
	
	public static String formatAge(Person p,String strIncidentDate, boolean bCheckLTEQZero)
	{
		// Same as the four-argument form with the standard-format flag off, so ages under one year
		// come out as "NN", "NB" or "BB".
		return formatAge(p, strIncidentDate, bCheckLTEQZero, false);
	}
	
	public static String formatAge(Person p,String strIncidentDate, boolean bCheckLTEQZero, boolean bUseNEIMFormatStandard)
	{
		if (p == null) return "";
		String strRet = "";
		DATE dBirth = new DATE(p.DOB);
		// The age is unknown only when the birth date is invalid and the stored Age is also
		// negative. Either source alone is enough to compute an age.
		if (! dBirth.IsValid() && p.Age < 0)
		{
			strRet = "00";		// unknown age
		}
		else
		{
			int nAge = p.GetAge(strIncidentDate, null);
			// Caps ages so the value stays two digits, e.g. 105 becomes 99.
			if(nAge > 98)
				strRet = "99";	// if age > 98 --> then 99
			else if (nAge <= 0)
			{
				// Without the flag or without a valid birth date, a zero or negative age is just
				// formatted as the number.
				if (bCheckLTEQZero && dBirth.IsValid())
				{
					DATE dIncidentDate = new DATE(strIncidentDate);
					// Difference is the span in days: 0 means the same day, 1 to 6 is the newborn
					// range, and 7 or more is under a year.
					int diff = dIncidentDate.Difference(dBirth);
					if (diff == 0) // age is less than 1 day - then it's specified in hours
					{
						if (bUseNEIMFormatStandard)
						{
							final int MILLI_TO_HOUR = 1000*60*60;
							int hours_dif = (int)(dIncidentDate.GetJavaDate().getTime() - dBirth.GetJavaDate().getTime())/MILLI_TO_HOUR;
							strRet = STRUTIL.Formatnn(hours_dif);
						}
						else
							strRet = "NN";
					}
					else if (diff <= 6)
					{
						if (bUseNEIMFormatStandard)
						{
							strRet = STRUTIL.Formatnn(diff);
						}
						else
							strRet = "NB";		// Victim Age 1-6 days
					}
					else
					{
						if (bUseNEIMFormatStandard)
						{
							strRet = STRUTIL.Formatnn(diff);
						}
						else
							strRet = "BB";		// Victim Age 7 or more days, under 1 year
					}
					
				}
				else
					strRet = STRUTIL.Formatnn(nAge);
			}
			else
				strRet = STRUTIL.Formatnn(nAge);	// formated as "nn"
		}
		return strRet;
	}
	
	public static String ConvertSexCode(String strSex)
	{
		// strSex must not be null. G maps to M and N maps to F; any other code passes through
		// unchanged.
		if(strSex.equalsIgnoreCase("G"))
			return "M";
		else if(strSex.equalsIgnoreCase("N"))
			return "F";
		return strSex;
	}
	
	// converts date/time to required format. If time is not set then the constant time "99:00:00" is used
	public static String convertDateTime(DATE d, TIME t)
    { StringBuilder sbStr = new StringBuilder();
      // d must not be null. The result has the shape yyyy-MM-ddThh:mm:ss.
      sbStr.append(d.ToStringYYYYMMDD("-")); // should give "yyyy-MM-dd"
      sbStr.append("T");
      if(t != null && t.IsValid())
    	 sbStr.append(t.ToDelimitedHHMMSS()); // should give "hh:mm:ss"
      else
    	 sbStr.append("99:00:00");
      return sbStr.toString();
    } // convertDateTime

	// converts date format to required format "yyyy-MM-dd".
	public static String convertDate(String d)
	{
		// Only undelimited strings of length 6 (MMddyy) or 8 (MMddyyyy) are rebuilt with slashes
		// for DATE. Any other length, or text already holding - or /, goes to DATE unchanged. d
		// must not be null.
		if(!d.contains("-") && !d.contains("/"))
		{
			String strMonth = "";
			String strDay   = "";
			String strYear  = "";
			
			if (d.length() == 6)
			{
				// need to convert MMddyy --> 'MM', 'dd', 'yy'
				strMonth = d.substring(0, 2);
				strDay   = d.substring(2, 4);
				strYear  = d.substring(4, 6);
			}
			if (d.length() == 8)
			{
				// need to convert MMddyyyy --> 'MM', 'dd', 'yyyy'
				strMonth = d.substring(0, 2);
				strDay   = d.substring(2, 4);
				strYear  = d.substring(4, 8);
			}
			if (!strMonth.isEmpty() && !strDay.isEmpty() && !strYear.isEmpty())
			{
				d = strMonth + "/" + strDay + "/" + strYear;
			}
		}
		// Get the Date formated by the DATE object
		DATE date = new DATE(d);
		// An unparseable date yields "" rather than a default date.
		if(!date.IsValid()) return "";
		return date.ToStringYYYYMMDD("-");
	}  // convertDate
	
	public static String convertToNumValue(String value, int fieldLength)
	{
		String retVal = "";
		// An unset value gives "" rather than a zero-filled field.
		if(STRUTIL.IsStringSet(value))
		{
			retVal = STRUTIL.Pad(value, fieldLength, '0',1);
		}
		return retVal;
	} // convertToNumValue
	
	public static String convertToBigDecimalValue(String value, int scale, int roundingMode, boolean useRoundingMode)
	{
		String retVal = "";
		if(STRUTIL.IsStringSet(value))
		{
			// Throws NumberFormatException on non-numeric text.
			BigDecimal bd = new BigDecimal (value);
			// roundingMode is one of the int rounding constants of BigDecimal, e.g. "12.345" at
			// scale 2 with ROUND_HALF_UP gives "12.35". Without a mode, setScale throws
			// ArithmeticException when digits would be dropped, so "12.345" fails while "12.3"
			// gives "12.30".
			if(useRoundingMode)
				bd = bd.setScale(scale, roundingMode);
			else
				bd = bd.setScale(scale);
			
			// toPlainString keeps exponent notation out, e.g. "1E+3" at scale 0 gives "1000".
			retVal = bd.toPlainString();			
		}
		return retVal;
	} // convertToBigDecimalValue
	
	public static String convertToDecValue(String value, int multFactor, int fieldLength, boolean addLeadingZeros, int padLoc)
	{
		String retVal = "0";
		int num = 0;
		if(STRUTIL.IsStringSet(value))
		{
			double qty = CONVERT.StrToDouble(value, 1.0);
			// Scales the decimal to a whole number, e.g. "1.5" with multFactor 100 gives 150.
			long qtyInt = Math.round(qty*multFactor);
			num = (int) (qtyInt);
			// Zero and negative results leave "0", which is never padded.
			if(num > 0)
			{
				retVal = Integer.toString(num);		// formated "nn"
				if(addLeadingZeros)
					retVal = STRUTIL.Pad(retVal, fieldLength, '0',padLoc);
				
			}
		}
		return retVal;
	} // convertToDecValue
	
	// returns latitude degrees, minutes, seconds followed by longitude degrees, minutes, seconds
	public static ArrayList<String> getLocationInDegrees(double dblLatitude, double dblLongitude)
	{
		ArrayList<String> retArray = new ArrayList<String> ();

		int intLatDegrees = 0;
		int intLonDegrees = 0;
		int intLatMinutes = 0;
		int intLonMinutes = 0;
		double dblLatSeconds = 0;
		double dblLonSeconds = 0;
		
		// Variables for computations
		double dblSeconds = 0;
		int intDegrees = 0;
		int intRemainingMinutes = 0;
		int intRemainingSeconds = 0;
		
		//Latitude calculation
		dblSeconds = dblLatitude * 3600;
		// The int cast truncates toward zero, so degrees keep the input's sign, while minutes come
		// from the absolute remainder.
		intDegrees = (int)dblSeconds / 3600;
		dblSeconds = Math.abs(dblSeconds % 3600);
		intRemainingMinutes = (int)dblSeconds / 60;
		
		intLatDegrees = intDegrees;
		intLatMinutes = intRemainingMinutes;
		
		// to get the whole and fractional part of the seconds
	    dblSeconds = (dblLatitude * 3600);
	    dblSeconds = Math.abs(dblSeconds % 3600);
	    dblLatSeconds = (dblSeconds % 60);
		
	    retArray.add(String.valueOf(intLatDegrees));
		retArray.add(String.valueOf(intLatMinutes));
		retArray.add(String.valueOf(dblLatSeconds));
		
		// Longitude calculation
		dblSeconds = dblLongitude * 3600; 
		intDegrees = (int)dblSeconds / 3600;
		dblSeconds = Math.abs(dblSeconds % 3600); 
		intRemainingMinutes = (int)dblSeconds / 60; 
		intRemainingSeconds = (int)(dblSeconds % 60); 
		
		intLonDegrees = intDegrees; 
		intLonMinutes = intRemainingMinutes; 
		//to get the whole and fractional part of the seconds
	    dblSeconds = (dblLongitude * 3600); 
	    dblSeconds = Math.abs(dblSeconds % 3600); 
	    dblLonSeconds = (dblSeconds % 60); 
		
	    // Longitude degrees are written without sign, while latitude degrees keep theirs. For
	    // example, -85.32499 gives 85, 16 and about 29.964.
	    retArray.add(String.valueOf(Math.abs(intLonDegrees))); 
	    retArray.add(String.valueOf(intLonMinutes));
	    retArray.add(String.valueOf(dblLonSeconds)); 
		
		return retArray;
	}
	
	public static String getExceptionalClearanceTransValue(String cation_exceptClrId)
	{
		 // Codes 10 to 14 map to A to E. Any other value, including null, is returned unchanged.
		 if("10".equals(cation_exceptClrId)) // Death of Offender
	        return "A";
	     else if("11".equals(cation_exceptClrId)) // Prosecution Declined (by the prosecutor)
	        return "B";
	     else if("12".equals(cation_exceptClrId)) // In Custody of Other Jurisdiction
	        return "C";
	     else if("13".equals(cation_exceptClrId)) // Victim Refused to Cooperate
	        return "D";
	     else if("14".equals(cation_exceptClrId)) // Juvenile/No Custody (the handling of a Juvenile without taking him/her into custody, but rather by oral or written notification to the parents of the child's involvement in the crime.)
	        return "E";
	     
	     else 
	    	 return cation_exceptClrId;
	} // getExceptionalClearanceTransValue
	
	public static String getOffenseAttemptCompleteTransValue(String offenseAttemptCompleted)
	{
		// Anything but "C", including null, counts as attempted.
		if("C".equals(offenseAttemptCompleted)) // Completed
			return "true";
		else // attempted
			return "false";
	} // getOffenseAttemptCompleteTransValue
	
	/**
	 * offenseCode must not be null. Listed offenses give "true" only for "Y"; all others give "".
	 */
	public static String getOffenseCargoTheftTransValue(String cargoTheftInd, String offenseCode)
	{
		// checks if the offense code is in the list --> then transforms value
		if(offenseCode.equals("12000") || offenseCode.equals("12001") ||
				offenseCode.equals("21000") || offenseCode.equals("22001") || offenseCode.equals("22002") ||
				offenseCode.equals("23003") || offenseCode.equals("23005") || offenseCode.equals("23007") ||
				offenseCode.equals("24001") || offenseCode.equals("24003") ||
				offenseCode.equals("26001") || offenseCode.equals("26002") ||offenseCode.equals("26003")||
				offenseCode.equals("26005") || offenseCode.equals("26007") || offenseCode.equals("26008") ||
				offenseCode.equals("27000") ||
				offenseCode.equals("30001") || offenseCode.equals("30003") ||
				offenseCode.equals("51000"))
		{
			if("Y".equals(cargoTheftInd))
				return "true";
			else 
				return "false";
		}
		else			// - Will not be sent with the record
			return "";
	} // getOffenseCargoTheftTransValue
	
	/**
	 * Only "Y" gives "true"; null or any other value gives "false".
	 */
	public static String getDomesticViolenceTransValue(String domesticViolenceInd)
	{
		if("Y".equals(domesticViolenceInd))
			return "true";
		else 
			return "false";
	} // getDomesticViolenceTransValue
	
	public static String getElderAbuseTransValue(String abuseInd)
	{
		if("Y".equals(abuseInd))
			return "true";
		else 
			return "false";
	} // getElderAbuseTransValue
	
	public static String getVicimTypeTransValue(String victimType)
	{
		if("P".equals(victimType))
			return "L";
		else 
			return victimType;                
	} // getVicimTypeTransValue
	
	public static String getWeaponTypeTransValue(String weaponType)
	{
		// The mapping is not idempotent: "99" becomes "95" while "00" becomes "99", so a value
		// must be translated only once.
		if("88".equals(weaponType))
	        return "90";
	     else if("99".equals(weaponType))
	        return "95";
	     else if("00".equals(weaponType))
	        return "99";          
	     else 
	    	 return weaponType;   
	} // getWeaponTypeTransValue
	
	public static String getJustifiableHomicideCirTransValue(String cir)
	{
		 // Codes 1 to 6 map to A to F and 9 maps to G. Unlisted codes such as 7 pass through
		 // unchanged.
		 if("1".equals(cir)) 
		    return "A";
		 else if("2".equals(cir)) 
			return "B";
		 else if("3".equals(cir)) 
		    return "C";
		 else if("4".equals(cir)) 
			return "D";
		 else if("5".equals(cir)) 
		    return "E";
		 else if("6".equals(cir)) 
			return "F";
		 else if("9".equals(cir)) // Unknown
			return "G";
		
		 else 
			return cir;   
	} // getJustifiableHomicideCirTransValue

	public static String getClearanceIndicatorTransValue(String clearanceIndicator)
	{
		if("Y".equals(clearanceIndicator))
			return "true";
		else 
			return "false";
	} // getClearanceIndicatorTransValue
	
	public static String convertResidentStatusToMICR(String resStat, Map resStatMap)
	{
		// A missing or empty map turns the check off and passes resStat through. Otherwise any
		// status that is not a key falls back to "R".
		if(resStatMap == null)
			return resStat;
		
		// Check to see if resStatMap has the resStat value as a key
		if(resStatMap.containsKey(resStat))
			return resStat;
		
		if(resStatMap.size() == 0)
			return resStat;
		
		return "R"; // if resStat is not found, default to Resident
		
	}	
	
	public static String removeIllegalCharacters(String inStr)
	{
		// keeps only letters and separators (spaces)
		String retStr = "";
		// Drops everything that is not a letter or a Unicode separator, so digits, punctuation,
		// tabs and newlines go too. For example, "O'Neil-Smith 3" becomes "ONeilSmith ". inStr
		// must not be null.
		retStr = inStr.replaceAll("[^\\p{L}\\p{Z}]","");

		return retStr;
	} // removeIllegalCharacters

} // TransUtil
