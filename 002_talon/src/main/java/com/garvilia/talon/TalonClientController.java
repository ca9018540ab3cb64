package com.garvilia.talon;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.officerdaily.OfficerDailyApp;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.engine.TalonEngine;
import com.garvilia.talon.event.TalonExitInterceptorI;
import com.garvilia.talon.sound.EventSoundHandler;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUIDisplayItemCreator;
import com.garvilia.talon.ui.TUIDisplayProcessor;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCONTROL;

import java.util.ArrayList;
import java.util.List;

/**
 * The client controller: the one object that hands out the parts of the running client (engine,
 * user, main window, CAD and TIMS clients, sounds, display makers) to the classes it is given
 * to, and that ends the program when every exit interceptor agrees.
 */
public class TalonClientController extends TBaseObj
{
	private static TalonClientController Instance;

	private TalonEngine Engine;
	private TalonUserInfo UserInfo;
	private FRMBaseTalonAppForm Win;
	private CADClientHandler CADClient;
	private TIMSControllerI TIMSController;
	private MBCLIENT MBClient;
	private EventSoundHandler SoundHandler;
	private TUIDisplayItemCreator DisplayItemCreator;
	private TUIDisplayProcessor DisplayProcessor;
	private EnvManager Env = new EnvManager();
	private WorkflowControllerI WorkflowController;
	private OfficerDailyApp OfficerDaily;
	private List<TalonExitInterceptorI> ExitInterceptors = new ArrayList<TalonExitInterceptorI>();
	private List<Object> KeptObjects = new ArrayList<Object>();
	private boolean ExitJVM;

	public TalonClientController(TalonEngine engine, TalonUserInfo userInfo, MCONTROL mc)
	{
		super("TalonClientController", mc);
		InitLogger();
		Engine = engine;
		UserInfo = userInfo;
		SoundHandler = new EventSoundHandler(userInfo.GetTalonSettings(), engine.GetProgramDir(), mc);
		DisplayProcessor = new TUIDisplayProcessor(mc);
		Instance = this;
	}

	/**
	 * The controller of the running client.
	 */
	public static TalonClientController GetInstance()
	{
		return Instance;
	}

	public MCONTROL GetMC() { return (MCONTROL) MC; }
	public TalonEngine GetTalonEngine() { return Engine; }
	public DIRCMDS GetProgramDir() { return Engine.GetProgramDir(); }
	public TalonUserInfo GetUserInfo() { return UserInfo; }
	public EventSoundHandler GetSoundHandler() { return SoundHandler; }
	public TUIDisplayProcessor GetDisplayProcessor() { return DisplayProcessor; }
	public EnvManager GetEnvManager() { return Env; }

	public FRMBaseTalonAppForm GetWin() { return Win; }
	public void SetWin(FRMBaseTalonAppForm win) { Win = win; }

	/**
	 * The view controller of the main window; null before the window is made.
	 */
	public TViewController GetViewController()
	{
		return Win == null ? null : Win.GetViewController();
	}

	public CADClientHandler GetCADClient() { return CADClient; }
	public void SetCADClient(CADClientHandler cadClient) { CADClient = cadClient; }

	public TIMSControllerI GetTIMSController() { return TIMSController; }
	public void SetTIMSController(TIMSControllerI timsController) { TIMSController = timsController; }

	/**
	 * The message-bridge client; null when the program runs without a bridge.
	 */
	public MBCLIENT GetMBClient() { return MBClient; }
	public void SetMBClient(MBCLIENT mbClient) { MBClient = mbClient; }

	/**
	 * The workflow (supervisor review) controller; null, as callers check, when none is set up.
	 */
	public WorkflowControllerI GetWorkflowController() { return WorkflowController; }

	public synchronized TUIDisplayItemCreator GetDisplayItemCreator()
	{
		if (DisplayItemCreator == null)
			DisplayItemCreator = new TUIDisplayItemCreator(this);
		return DisplayItemCreator;
	}

	/**
	 * True when the client runs on a mobile data computer (setting IsMDC).
	 */
	public boolean IsMDC()
	{
		return MC.GetSys().GetParameter("IsMDC", false);
	}

	/**
	 * True when the officer daily log is switched on (setting OfficerDailyEnabled).
	 */
	public boolean isOfficerDailyEnabled()
	{
		return MC.GetSys().GetParameter("OfficerDailyEnabled", false);
	}

	/**
	 * The officer daily log application, made on first use; null while it is switched off.
	 */
	public synchronized Object getOfficerDailyController()
	{
		if (OfficerDaily == null && isOfficerDailyEnabled())
			OfficerDaily = new OfficerDailyApp(MC.GetSys());
		return OfficerDaily;
	}

	public void FlushEvents()
	{
		Engine.FlushEvents();
	}

	public void AddExitInterceptor(TalonExitInterceptorI interceptor)
	{
		ExitInterceptors.add(interceptor);
	}

	/**
	 * Keeps a reference to an object made by name that nothing else holds.
	 */
	public void KeepAlive(Object obj)
	{
		KeptObjects.add(obj);
	}

	/**
	 * With this set, Exit also ends the Java process (the program's main sets it).
	 */
	public void SetExitJVM(boolean exitJVM)
	{
		ExitJVM = exitJVM;
	}

	/**
	 * Ends the program when every exit interceptor agrees: the engine shuts down, the user's
	 * settings are saved and the main window closes. False, with the program still running, when
	 * one refuses.
	 */
	public boolean Exit()
	{
		TraceCall("Exit");
		for (TalonExitInterceptorI interceptor : new ArrayList<TalonExitInterceptorI>(ExitInterceptors))
		{
			if (!interceptor.TalonExitRequested())
			{
				Trace("Exit refused by " + interceptor);
				return false;
			}
		}
		Engine.Shutdown();
		UserInfo.GetTalonSettings().SaveParameters();
		if (Win != null)
			Win.CloseWindow();
		if (ExitJVM)
			System.exit(0);
		return true;
	}

	/**
	 * Shows the forms that nav buttons name as LEForm; they are the program's form files, shown
	 * by the CAD client's form handler.
	 */
	public class EnvManager
	{
		public void ShowForm(String formName)
		{
			if (CADClient != null)
				CADClient.ShowForm(formName);
			else
				TraceError("EnvManager.ShowForm: no CAD client to show ( " + formName + " )");
		}
	}

	/**
	 * A workflow controller: starts the review process of a TIMS incident or supplement.
	 */
	public interface WorkflowControllerI
	{
		int GetTIMSIncidentProcessType();
		String GetTIMSIncidentSourceType();
		int GetTIMSSupplementProcessType();
		String GetTIMSSupplementSourceType();
		void StartWorkProcess(String name, int officerID, String reference, String sourceType, int processType, String description);
	}
}
