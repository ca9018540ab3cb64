/*
 * Holds a fixed table of offense-code pairs that count as invalid together, plus small helpers for
 * looking up codes and field identifiers during report validation. The checker in ValImp takes two
 * offense codes and reports whether the second falls in the list kept for the first. Five-digit
 * codes and short letter codes such as "09A" have separate branches, so a mixed pair never
 * matches. Tools finds a code's position in an array, picks a field identifier from one of two
 * tables according to AgencyState, and reads an offense's code from an IncidentReport. AgencyState
 * is the only state the helpers share, and GetFieldID reads it on every call.
 */
package com.garvilia.talon.tims.micr;
import com.garvilia.talon.tims.shared.data.IncidentReport;
import com.garvilia.talon.tims.shared.data.Offense;

public class MICRValidator
{
	/**
	 * Holds an instance of the inner Tools class; because Tools is a non-static inner class, any
	 * instance of it is tied to a MICRValidator and reads that validator's AgencyState.
	 */
	private Tools Tools;
	/**
	 * Read by GetFieldID on every call: "MI" in any letter case selects the MICR field table, and
	 * any other value, including this empty default, selects the NIBRS table; a null value makes
	 * GetFieldID throw NullPointerException.
	 */
	public String AgencyState = "";
	
	/**
	 * A non-static inner class, so creating one needs a MICRValidator instance; its checker is
	 * private, so only code inside MICRValidator can call it.
	 */
	public class ValImp
	{

		private boolean InvalidOffenseCombinationChecker(String micrCode1, String micrCode2) // PURPOSE: An offense is invalid if it contains another offense that is: a.) multiple of itself, or
																								// b.) One of the offenses in its corresponding ambiguous group.
		{
			// Starts false, so any first code with no branch below, and any second code missing
			// from that branch's list, leaves the pair valid.
			boolean bInvalidCombo = false; // OUT Boolean: true when the offense combination is invalid

			// These offense combinations are generally invalid. In the absence of a case that allows them,
			// one will assume an invalid offense combination.

			if (micrCode1 == null || micrCode2 == null)
				return false; // A null code is never reported as an invalid combination.
			// The first code selects at most one branch by exact, case-sensitive match, and only
			// the second code is tested against that branch's list; for example ("09001","13003")
			// returns true, while ("09001","13a") matches nothing and returns false.
			if (micrCode1.equals("09001"))
			{
				// The list includes the first code itself, so the same code appearing twice counts
				// as an invalid combination.
				if (micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("13004")) // 2nd offense is in an ambiguous group corresponding
																																																// to 1st offense
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("09002"))
			{
				if (micrCode2.equals("09002") || micrCode2.equals("09001") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("13004")) // 2nd offense is in an ambiguous group corresponding
																																																// to 1st offense
					bInvalidCombo = true;
			}
			// Additional invalid offense groups
			else if (micrCode1.equals("09005"))
			{
				// This test is inverted compared with the other branches: any second code except
				// 09001 and 09004 gives true, so ("09005","09005") is true and ("09005","09004")
				// is false.
				if (!micrCode2.equals("09001") && !micrCode2.equals("09004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("09006"))
			{
				if (!micrCode2.equals("09001") && !micrCode2.equals("09004"))
					bInvalidCombo = true;
			}

			else if (micrCode1.equals("11001") || micrCode1.equals("11002"))
			{
				// Both first codes share one list, so 11001 with 11002 is invalid in either order,
				// and each is also invalid when repeated.
				if (micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("36001") || micrCode2.equals("36002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11003") || micrCode1.equals("11004"))
			{
				if (micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("36001") || micrCode2.equals("36002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11005") || micrCode1.equals("11006"))
			{
				if (micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("36001")
						|| micrCode2.equals("36002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11007") || micrCode1.equals("11008"))
			{
				// The result depends on argument order: ("11007","13001") is true, but
				// ("11007","13002") is false because 13002 is not in this list.
				if (micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2
						.equals("13001") || micrCode2.equals("13003") || micrCode2.equals("36001") || micrCode2.equals("36002"))
					bInvalidCombo = true;
			}

			// Ambiguous group 120
			else if (micrCode1.equals("12000"))
			{
				// 24000 appears only in this list and has no branch of its own, so
				// ("12000","24000") is true while ("24000","12000") is false.
				if (micrCode2.equals("12000") || micrCode2.equals("12001") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("23001") || micrCode2.equals("23002") || micrCode2.equals("23003")
						|| micrCode2.equals("23004") || micrCode2.equals("23005") || micrCode2.equals("23006") || micrCode2.equals("23007") || micrCode2.equals("24000") || micrCode2.equals("30002"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("12001"))
			{
				// Because of the inverted 09005 branch above, ("12001","09005") and
				// ("09005","12001") both return true, each for a different reason.
				if (micrCode2.equals("12001") || micrCode2.equals("12000") || micrCode2.equals("09005") || micrCode2.equals("09006") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("23001")
						|| micrCode2.equals("23002") || micrCode2.equals("23003") || micrCode2.equals("23004") || micrCode2.equals("23005") || micrCode2.equals("23006") || micrCode2.equals("23007") || micrCode2.equals("24001") || micrCode2
								.equals("30002") || micrCode2.equals("30004"))
					bInvalidCombo = true;
			}
			// Ambiguous Group 130
			else if (micrCode1.equals("13001"))
			{
				// The lists for 13001, 13003 and 13004 contain 11007 and 11008, but the list for
				// 13002 does not, so ("13002","11007") returns false.
				if (micrCode2.equals("13001") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("12000") || micrCode2.equals("13002") || micrCode2.equals("13003") || micrCode2.equals("13004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13002"))
			{
				if (micrCode2.equals("13002") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("12000") || micrCode2.equals("13001") || micrCode2.equals("13003") || micrCode2.equals("13004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13003"))
			{
				if (micrCode2.equals("13003") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("12000") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13004"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13004"))
			{
				if (micrCode2.equals("13004") || micrCode2.equals("09001") || micrCode2.equals("09002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005")
						|| micrCode2.equals("11006") || micrCode2.equals("11007") || micrCode2.equals("11008") || micrCode2.equals("12000") || micrCode2.equals("13001") || micrCode2.equals("13002") || micrCode2.equals("13003"))
					bInvalidCombo = true;
			}

			// Ambiguous group 23
			else if (micrCode1.equals("23001"))
			{
				// Each code from here through 24001 is invalid only when repeated or paired with
				// 12000, except 30004 below, which pairs with 12001.
				if (micrCode2.equals("23001") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23002"))
			{
				if (micrCode2.equals("23002") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("30002"))
			{
				if (micrCode2.equals("30002") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("30004"))
			{
				// Pairs with 12001 rather than 12000; ("30004","12000") returns false.
				if (micrCode2.equals("30004") || micrCode2.equals("12001"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23003"))
			{
				if (micrCode2.equals("23003") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23004"))
			{
				if (micrCode2.equals("23004") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23005"))
			{
				if (micrCode2.equals("23005") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23006"))
			{
				if (micrCode2.equals("23006") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23007"))
			{
				if (micrCode2.equals("23007") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("24001"))
			{
				if (micrCode2.equals("24001") || micrCode2.equals("12000"))
					bInvalidCombo = true;
			}
			// Ambiguous group 36
			else if (micrCode1.equals("36001"))
			{
				if (micrCode2.equals("36001") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2.equals("11007")
						|| micrCode2.equals("11008"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("36002"))
			{
				if (micrCode2.equals("36002") || micrCode2.equals("11001") || micrCode2.equals("11002") || micrCode2.equals("11003") || micrCode2.equals("11004") || micrCode2.equals("11005") || micrCode2.equals("11006") || micrCode2.equals("11007")
						|| micrCode2.equals("11008"))
					bInvalidCombo = true;
			}

			// Ambiguous Group 09A
			else if (micrCode1.equals("09A"))
			{
				// The letter-code branches start here and only name letter codes, so a pair such
				// as ("09A","09001") always returns false.
				if (micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("09B"))
			{
				if (micrCode2.equals("09B") || micrCode2.equals("09A") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C"))
					bInvalidCombo = true;
			}

			// Ambiguous Group 11A
			else if (micrCode1.equals("11A"))
			{
				// The 11A, 11B and 11C lists each contain the code itself and 11D but none of the
				// other two, so ("11A","11B") returns false.
				if (micrCode2.equals("11A") || micrCode2.equals("11D") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11B"))
			{
				if (micrCode2.equals("11B") || micrCode2.equals("11D") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11C"))
			{
				if (micrCode2.equals("11C") || micrCode2.equals("11D") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("11D"))
			{
				// This list has no 13A, so ("11D","13A") is false; the 13A list lacks 11D too, so
				// the pair is false in either order, while ("13B","11D") is true.
				if (micrCode2.equals("11D") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("36A") || micrCode2.equals("36B"))
					bInvalidCombo = true;
			}

			// Ambiguous Group 120
			else if (micrCode1.equals("120"))
			{
				// The letter counterpart of the 12000 branch; 240 has its own branch below, so
				// ("120","240") and ("240","120") are both true.
				if (micrCode2.equals("120") || micrCode2.equals("13A") || micrCode2.equals("13B") || micrCode2.equals("13C") || micrCode2.equals("23A") || micrCode2.equals("23B") || micrCode2.equals("23C") || micrCode2.equals("23D")
						|| micrCode2.equals("23E") || micrCode2.equals("23F") || micrCode2.equals("23G") || micrCode2.equals("23H") || micrCode2.equals("240"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13A"))
			{
				if (micrCode2.equals("13A") || micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("120") || micrCode2.equals("13B") || micrCode2
						.equals("13C"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13B"))
			{
				if (micrCode2.equals("13B") || micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D") || micrCode2.equals("120") || micrCode2
						.equals("13A") || micrCode2.equals("13C"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("13C"))
			{
				if (micrCode2.equals("13C") || micrCode2.equals("09A") || micrCode2.equals("09B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D") || micrCode2.equals("120") || micrCode2
						.equals("13A") || micrCode2.equals("13B"))
					bInvalidCombo = true;
			}

			else if (micrCode1.equals("23A"))
			{
				// As with the five-digit 23 group, each letter code here is invalid only when
				// repeated or paired with 120.
				if (micrCode2.equals("23A") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23B"))
			{
				if (micrCode2.equals("23B") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23C"))
			{
				if (micrCode2.equals("23C") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23D"))
			{
				if (micrCode2.equals("23D") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23E"))
			{
				if (micrCode2.equals("23E") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23F"))
			{
				if (micrCode2.equals("23F") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23G"))
			{
				if (micrCode2.equals("23G") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("23H"))
			{
				if (micrCode2.equals("23H") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}
			else if (micrCode1.equals("240"))
			{
				if (micrCode2.equals("240") || micrCode2.equals("120"))
					bInvalidCombo = true;
			}

			// Ambiguity Group 36A
			else if (micrCode1.equals("36A"))
			{
				// 36A and 36B do not list each other, so ("36A","36B") returns false, though both
				// are invalid with any of 11A through 11D.
				if (micrCode2.equals("36A") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D"))
					bInvalidCombo = true;
			}
			// Ambiguity Group 36B
			else if (micrCode1.equals("36B"))
			{
				if (micrCode2.equals("36B") || micrCode2.equals("11A") || micrCode2.equals("11B") || micrCode2.equals("11C") || micrCode2.equals("11D"))
					bInvalidCombo = true;
			}
			// A single return point; a null on either side returned false earlier, before any
			// branch ran.
			return bInvalidCombo;
		}
	}
	
	/**
	 * A non-static inner class, so GetFieldID reads the AgencyState of the MICRValidator that owns
	 * this instance.
	 */
	public class Tools
	{
		/**
		 * Scans from index 0 and returns at the first match, so with duplicates the lowest index
		 * wins; for example "B" in {"A","B","B"} gives 1, and an empty array gives -1.
		 */
		public int IndexInArray(String sMICR, String[] MICRArray) // PURPOSE: Returns the index of sMICR in MICRArray,
																	// or -1 when it is not there
		{

			for (int iI = 0; iI < MICRArray.length; iI++)
			{
				// Calls equals on sMICR rather than on the element, so null elements never match,
				// but a null sMICR throws NullPointerException once the array has at least one
				// element.
				if ((sMICR.equals(MICRArray[iI])))
				{
					return iI;
				}
			}

			return -1;

		}


		/**
		 * fldNum is used directly as an array index with no range check, so a negative or
		 * too-large value throws ArrayIndexOutOfBoundsException.
		 */
		public String GetFieldID(int fldNum)
		{
			String retVal = "";
			// equalsIgnoreCase means "mi" or "Mi" also selects the MICR table; the two tables are
			// indexed by the same fldNum, so the same number may give different identifiers in
			// each.
			if (AgencyState.equalsIgnoreCase("MI"))
				retVal = MICRValidatorFieldInfo.MICRFieldIDs[fldNum];
			else
				retVal = NIBRSValidatorFieldInfo.MICRFieldIDs[fldNum];
			return retVal;
		}


		/**
		 * Returns "" rather than null when the report has no offense for offenseID; passing "" to
		 * the checker matches no branch, so it is treated as valid.
		 */
		public String GetOffenseMICRCode(int offenseID, IncidentReport Report)
		{

			Offense offense = Report.GetOffense(offenseID);
			// The empty-string result lets callers compare the code without a null check; a null
			// Report still throws NullPointerException on the line above.
			if (offense == null)
				return "";
			
			return offense.MICRCode;
		}

	}// End NestedClass Tools

}
