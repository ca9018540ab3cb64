package com.garvilia.talon.tims.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.smart.MultipleUpdaters;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.SCJTEXTFIELD;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BaseDialogTest
{
	private final MCTRACE MC = new MCTRACE(false);
	private final List<String> Heard = new ArrayList<String>();

	/**
	 * A location dialog as the CFS dialogs build theirs: the street on the default updater, the
	 * city of a second address through a named updater's prefix.
	 */
	private static class LocationDlg extends BaseDialog
	{
		Address Other = new Address();
		String OtherName;
		boolean SubmitOK = true;
		int DataSets;
		SCJTEXTFIELD Street;
		SCJTEXTFIELD OtherCity;

		LocationDlg()
		{
			super("Location", "View/Edit LocationDlg", 1);
			Other.City = "OKEMOS";
		}

		protected void DlgDataSet()
		{
			DataSets++;
		}

		protected void AddUpdaters(MultipleUpdaters updaters)
		{
			updaters.SetDefaultUpdater(new SCUpdater(DataObject, MC));
			OtherName = AddNewUpdater(Other);
		}

		protected void AddControls(JCONTAINER container)
		{
			Street = new SCJTEXTFIELD("StreetName", null, 20, 60, 0);
			container.Add(Street);
			OtherCity = new SCJTEXTFIELD(UpdaterPrefix(OtherName) + "City", null, 20, 60, 0);
			container.Add(OtherCity);
			AddStandardButtons(container.AddContainer());
		}

		protected boolean Submit()
		{
			return SubmitOK;
		}

		void Press(boolean ok)
		{
			ButtonPressed(ok ? BtnOK : BtnCancel);
		}

		List<SMARTCONTROL> OtherControls()
		{
			return GetSmartControlsByUpdater(OtherName);
		}
	}

	private LocationDlg Open(Address addr, int mode)
	{
		LocationDlg dlg = new LocationDlg();
		dlg.SetMC(MC);
		dlg.SetDlgData(addr, null);
		dlg.AddListener(new DialogListenerI()
		{
			public void DialogCanceled(DataObjectDlgI d)
			{
				Heard.add("canceled");
			}

			public void DialogSubmitted(DataObjectDlgI d)
			{
				Heard.add("submitted " + ((Address) d.GetDataObject()).StreetName);
			}
		});
		dlg.SetMode(mode);
		dlg.Display();
		return dlg;
	}

	@Test
	void okWritesTheControlsIntoTheirObjectsSubmitsAndCloses()
	{
		Address addr = new Address();
		addr.StreetName = "MAIN ST";
		addr.City = "LANSING";
		LocationDlg dlg = Open(addr, 1);
		assertEquals(1, dlg.DataSets);
		assertEquals("MAIN ST", dlg.Street.GetValue());
		assertEquals("OKEMOS", dlg.OtherCity.GetValue());
		assertEquals(1, dlg.OtherControls().size());

		dlg.Street.SetValue("ELM ST");
		dlg.OtherCity.SetValue("HOLT");
		dlg.SubmitOK = false;
		dlg.Press(true);
		assertEquals("ELM ST", addr.StreetName);
		assertEquals("LANSING", addr.City);
		assertEquals("HOLT", dlg.Other.City);
		assertTrue(Heard.isEmpty());
		assertTrue(dlg.GetWin().isDisplayable());

		dlg.SubmitOK = true;
		dlg.Press(true);
		assertEquals(List.of("submitted ELM ST"), Heard);
		assertFalse(dlg.GetWin().isDisplayable());
	}

	@Test
	void viewOnlyCancelAndClosingWithAnotherWindow() throws Exception
	{
		LocationDlg dlg = Open(new Address(), 2);
		assertFalse(dlg.Street.isEnabled());
		dlg.Press(false);
		assertEquals(List.of("canceled"), Heard);
		assertFalse(dlg.GetWin().isDisplayable());

		JFRAME owner = new JFRAME("Call", true, MC);
		owner.Display();
		LocationDlg search = Open(new Address(), 0);
		search.SetCloseWithWindow(owner);
		owner.CloseWindow();
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(search.GetWin().isDisplayable());
	}

	@Test
	void changeDetectionComparesTextIgnoringCaseAndNumbersAsNumbers()
	{
		Address orig = new Address();
		orig.City = "Lansing";
		SCJTEXTFIELD city = new SCJTEXTFIELD("U1.City", "LANSING ", 20, 60, 0);
		SCJTEXTFIELD number = new SCJTEXTFIELD("U1.AddressNumber", "", 5, 5, 0);
		SCJTEXTFIELD other = new SCJTEXTFIELD("U2.City", "HOLT", 20, 60, 0);
		List<SMARTCONTROL> controls = List.of(city, number, other);
		assertFalse(TIMSUITools.ControlValuesDifferentFromBDO(orig, controls, "U1.", MC));
		number.SetValue("12");
		assertTrue(TIMSUITools.ControlValuesDifferentFromBDO(orig, controls, "U1.", MC));
	}
}
