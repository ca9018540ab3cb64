package com.garvilia.talon;

import com.garvilia.auth.DLGAUTH;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.tims.TIMSController;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.CMDRESULT;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.CtcRuntime;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.WINMGR;
import com.garvilia.util.j12.REFLECTOOLS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JLabel;

/**
 * Starts the Talon client from its program directory (the first argument, default "prog"): the
 * settings (talon.ini), the engine, the client controller, the main window, the CAD client and
 * the TIMS client, the classes the setting TalonClientAcceptors names, the sign-in dialog the
 * setting AuthDialogClass names; then it opens the case, which logs on to CAD, and shows the
 * window. The main then reads commands for the command shell from standard input.
 */
public class TalonStart
{
	public static final String SETTINGS_FILE = "talon.ini";

	public static void main(String[] args)
	{
		// The browser window's JavaFX needs GTK 3, which AWT must load too.
		System.setProperty("jdk.gtk.version", "3");
		TalonClientController clientController = Start(args.length > 0 ? args[0] : "prog", true);
		RunConsole(clientController.GetTalonEngine().GetCmdShell());
	}

	/**
	 * The command console: each line typed on standard input ("help", "cadloc dispatch",
	 * "cadcli status" ...) runs in the engine's command shell, and its output is printed.
	 */
	private static void RunConsole(CMDSHELL shell)
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				if (!STRUTIL.IsStringSet(line, true))
					continue;
				CMDRESULT result = shell.ExecCommand(line, null);
				if (result.Output != null)
					System.out.println(result.Output);
				if (result.Error != null)
					System.out.println("Error: " + result.Error);
			}
		}
		catch (IOException e)
		{
			System.out.println("Console closed: " + e);
		}
	}

	/**
	 * Starts the client and gives its controller; with exitJVM, exiting the program ends the
	 * process.
	 */
	public static TalonClientController Start(String progDirPath, boolean exitJVM)
	{
		DIRCMDS progDir = new DIRCMDS(progDirPath, null);
		SYSACCESS sys = new SYSACCESS(progDir, SETTINGS_FILE);
		CtcRuntime.getRuntime().setSysAccess(sys);
		MCONTROL mc = new MCONTROL(new MCLANG(sys, sys.GetParameter("TraceToConsole", false)), null, null);
		mc.Trace("Talon starting from " + progDir.GetDirPath());

		TalonEngine engine = new TalonEngine(sys, mc);
		String userCode = sys.GetParameter("UserCode", System.getProperty("user.name"));
		TalonUserInfo userInfo = new TalonUserInfo(userCode, engine.GetDataDir(), sys);
		TalonClientController clientController = new TalonClientController(engine, userInfo, mc);
		clientController.SetExitJVM(exitJVM);

		FRMBaseTalonAppForm win = new FRMBaseTalonAppForm(clientController, "Talon");
		// The views that SetWin adds ask the controller for the CAD client, so it is handed out first.
		CADClientHandler cadClient = new CADClientHandler(clientController, mc);
		clientController.SetCADClient(cadClient);
		clientController.SetWin(win);
		cadClient.SetWin(win);
		cadClient.AddCADComponents(win.GetLayeredContainerManager(), win.GetStatusBar());
		JLabel status = TUITools.CreateStatFld(win.GetStatusBar(), "");
		mc.SetStatusLabel(status);
		cadClient.StartUp();

		TIMSController timsController = new TIMSController(clientController);
		clientController.SetTIMSController(timsController);
		cadClient.SetTIMSController(timsController);

		CreateAcceptors(clientController, sys.GetParameter("TalonClientAcceptors", ""), mc);

		if (!ShowAuthDialog(clientController, win, sys, mc))
		{
			mc.Trace("Sign-in cancelled; the program ends.");
			clientController.Exit();
			return clientController;
		}

		engine.OpenCase("Talon");
		win.ShowMainWindow();
		engine.SetTalonReady();
		return clientController;
	}

	/**
	 * Makes each class of the comma list and hands it the controller; the controller keeps them.
	 */
	private static void CreateAcceptors(TalonClientController clientController, String classList, MCONTROL mc)
	{
		for (String className : STRUTIL.CommaListToArray(classList))
		{
			if (!STRUTIL.IsStringSet(className, true))
				continue;
			try
			{
				Object obj = TalonTools.CreateSimpleTalonClass(className.trim(), clientController, null);
				if (obj != null)
					clientController.KeepAlive(obj);
			}
			catch (RuntimeException e)
			{
				mc.TraceError("TalonStart: ( " + className + " ) failed to start", e);
			}
		}
	}

	/**
	 * The sign-in dialog that the setting AuthDialogClass names (a DLGAUTH made with its (WINMGR
	 * parent, SYSACCESS, MCLANG) constructor), handed the controller and shown before the main
	 * window. True when there is none or the user signed on.
	 */
	private static boolean ShowAuthDialog(TalonClientController clientController, FRMBaseTalonAppForm win, SYSACCESS sys, MCONTROL mc)
	{
		String className = sys.GetParameter("AuthDialogClass", "");
		if (!STRUTIL.IsStringSet(className, true))
			return true;
		Object dlg = REFLECTOOLS.CreateObject(null, className.trim(), new Class[] {WINMGR.class, SYSACCESS.class, MCLANG.class},
			new Object[] {win, sys, mc}, mc);
		if (!(dlg instanceof DLGAUTH))
		{
			mc.TraceError("TalonStart: ( " + className + " ) is not a sign-in dialog; no sign-in shown.");
			return false;
		}
		if (dlg instanceof TalonClientAcceptorI)
			((TalonClientAcceptorI) dlg).SetTalonClient(clientController);
		return ((DLGAUTH) dlg).Signon();
	}
}
