/*
 * Exercises MICRValidatorResult directly by recording errors into it, without running a validator.
 * The first test records one invalid field and one missing victim. It expects two errors, a full
 * message with one line per error in recording order, the field ID resolved under "MI", and the
 * victim flag set. The second test shows that an invalid property field is counted only after
 * MergeProperyResults, and only when CreatePropertyOffense registered no offense for that
 * property.
 */
package com.garvilia.talon.tims.micr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.tims.shared.data.Offense;
import com.garvilia.talon.tims.shared.data.Person;
import com.garvilia.talon.tims.shared.data.Property;
import com.garvilia.util.MCTRACE;

import org.junit.jupiter.api.Test;

class MICRValidatorResultTest
{
	private final MCTRACE MC = new MCTRACE(false);

	@Test
	void invalidFieldsAndMissingRecordsMakeTheErrorText()
	{
		MICRValidatorResult result = new MICRValidatorResult(MC);
		assertTrue(result.IsIncidentReportValid());
		Offense offense = new Offense();
		offense.MICRCode = "13001";
		result.InvalidField(31, "bad code", new Person(), null, "13001", "");
		result.MissingVictimRecord("No victim for offense 13001", offense, null);
		assertFalse(result.IsIncidentReportValid());
		assertEquals(2, result.GetNumErrors());
		assertEquals("Invalid field 31 Victim Sex: bad code\nNo victim for offense 13001\n", result.GetFullErrorMessage());
		MICRInvalidField field = (MICRInvalidField) result.GetInvalidFields().get(0);
		assertEquals("Sex", field.GetFieldID("MI"));
		assertEquals(MICRMissingRecord.VICTIM_CLASS, ((MICRMissingRecord) result.GetMissingRecords().get(0)).RecordClassName);
		assertTrue(result.VictimMustBeAdded());
	}

	@Test
	void propertyErrorsCountOnlyWhenNoOffenseAcceptsTheProperty()
	{
		MICRValidatorResult result = new MICRValidatorResult(MC);
		Property stolen = new Property();
		result.InvalidField(53, "bad loss type", stolen, null, "24001", "");
		assertEquals(0, result.GetNumErrors());
		// Registering offense 23003 for the same Property object lets the merge drop the held-back
		// field 53 error; the failing result below skips this step, and its error survives the
		// merge.
		result.CreatePropertyOffense("23003", stolen);
		result.MergeProperyResults();
		assertEquals(0, result.GetNumErrors());
		assertTrue(result.IsIncidentReportValid());

		MICRValidatorResult failing = new MICRValidatorResult(MC);
		failing.InvalidField(53, "bad loss type", stolen, null, "24001", "");
		failing.MergeProperyResults();
		assertEquals(1, failing.GetNumErrors());
		assertFalse(failing.IsIncidentReportValid());
	}
}
