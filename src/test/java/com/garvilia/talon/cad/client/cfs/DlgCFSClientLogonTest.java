package com.garvilia.talon.cad.client.cfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.client.ClientTestRun;
import com.garvilia.talon.tims.ui.ComboBox;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DlgCFSClientLogonTest
{
	/**
	 * With UseCFSLogonClass the case-open log-on asks for the resource, its district and the second
	 * officer; the log-on it builds (the operator, the resource, its agency and area) logs on, the
	 * resource becomes the current CFS resource, and resource and district the next defaults.
	 */
	@Test
	void theLogonDialogsResourceLogsOnAndBecomesTheCurrentCFSResource(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = LogOn(ClientTestRun.CopyProg(dir, "CFSAutoLogon=false", "UseCFSLogonClass=true"),
			new ArrayList<String>());
		try
		{
			CADClientHandler cad = cc.GetCADClient();
			assertTrue(cad.IsLoggedOnToCAD());
			assertEquals("U21", cad.GetCFSCurrentResource());
			assertTrue(cad.IsUsingCFS());
			assertEquals("U21", cad.GetCachedValue(CADClientHandler.CachedValue_Unit));
			assertEquals("LPD", cad.GetCachedValue(CADClientHandler.CachedValue_Agency));
			assertEquals("U21", cc.GetUserInfo().GetTalonSettings().GetParameter("CADLogon_Unit", ""));
			assertEquals("2", cc.GetUserInfo().GetTalonSettings().GetParameter("CADLogon_District", ""));
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("CAD User logged in ( cadReyes Dana )"));
		}
		finally
		{
			ClientTestRun.Exit(cc);
		}
	}

	/**
	 * The resource and district chosen are the dialog's choices again after File > Exit and a new
	 * start.
	 */
	@Test
	void theChosenResourceAndDistrictComeBackAfterAnExitAndANewStart(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		String prog = ClientTestRun.CopyProg(dir, "CFSAutoLogon=false", "UseCFSLogonClass=true");
		ClientTestRun.Exit(LogOn(prog, new ArrayList<String>()));
		List<String> shown = new ArrayList<String>();
		ClientTestRun.Exit(LogOn(prog, shown));
		assertTrue(shown.get(0).startsWith("U21"), shown.get(0));
		assertEquals("2", shown.get(1));
	}

	/**
	 * Starts the program on prog; in the log-on dialog notes the resource and district it shows,
	 * then chooses U21, district 2 and Miller and submits.
	 */
	private static TalonClientController LogOn(String prog, List<String> shown) throws Exception
	{
		FutureTask<TalonClientController> start = ClientTestRun.StartInBackground(prog);
		Window dlg = ClientTestRun.ShowingDialog("CFS Client Logon");
		ClientTestRun.OnEdt(() -> {
			List<JComboBox> combos = ClientTestRun.Find(dlg, JComboBox.class);
			shown.add(String.valueOf(combos.get(0).getSelectedItem()));
			shown.add(((ComboBox) combos.get(1)).GetValue());
			Select(combos.get(0), "U21");
			Select(combos.get(1), "2");
			Select(combos.get(2), "Miller");
			ClientTestRun.Button(dlg, "Submit").doClick();
		});
		return start.get(30, TimeUnit.SECONDS);
	}

	private static void Select(JComboBox combo, String start)
	{
		for (int i = 0; i < combo.getItemCount(); i++)
			if (String.valueOf(combo.getItemAt(i)).startsWith(start))
				combo.setSelectedIndex(i);
	}
}
