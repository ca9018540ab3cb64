package com.garvilia.talon.tims.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvilia.util.MCTRACE;

import org.junit.jupiter.api.Test;

class ComboBoxTest
{
	private final MCTRACE MC = new MCTRACE(false);

	@Test
	void listLinesInactiveCodesAndValuesSetByText()
	{
		// As DlgCFSIncident.PopulateCities fills the city/township combo
		ComboBox cities = new ComboBox("City_Township", null, 15, false, " - ", true, MC);
		cities.AddLine(" - ");
		cities.AddLine("34 - Springfield");
		cities.getAlternateList().put("35", "Shelbyville");
		assertEquals("", cities.GetValue());
		cities.SetValue("34");
		assertEquals("Springfield", cities.GetSelectedItem());
		cities.SetValue("35");
		assertEquals("Shelbyville", cities.GetSelectedItem());
		assertEquals("35", cities.GetValue());
		cities.SetValue("99");
		assertEquals("99", cities.GetValue());
		cities.SetValue("");
		assertEquals("", cities.GetSelectedItem());

		ComboBox codes = new ComboBox("Priority", "2", 12, false, null, null, MC);
		codes.AddLine("1 - High");
		codes.AddLine("2 - Low");
		assertEquals("2 - Low", codes.GetSelectedItem());

		// As DlgCFSIncident reloads its resource combo and selects the unit by its shown text
		codes.removeAllItems();
		codes.Add("U12 (Busy)", "12");
		codes.Add("U7 (Available)", "7");
		codes.SetValue("U7 (Available)");
		assertEquals("7", codes.GetValue());
		assertEquals(2, codes.getItemCount());
	}
}
