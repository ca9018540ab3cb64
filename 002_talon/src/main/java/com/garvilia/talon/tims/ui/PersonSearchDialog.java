package com.garvilia.talon.tims.ui;

/**
 * Finds stored persons (TIMS names) by name, date of birth, race and sex; the chosen one is the
 * dialog's Person, its addresses and contact methods embedded.
 */
public class PersonSearchDialog extends BaseSearchDialog
{
	public PersonSearchDialog()
	{
		super("Person Search", "PersonSearchDialog", 1, new String[] { "LastName", "FirstName", "MiddleName", "Suffix", "DOB", "Race", "Sex" },
			new String[] { "Last", "First", "Middle", "Suffix", "DOB", "Race", "Sex" });
	}
}
