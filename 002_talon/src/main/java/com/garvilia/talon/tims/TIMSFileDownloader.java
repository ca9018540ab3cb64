package com.garvilia.talon.tims;

import com.garvilia.amserver.AMCLIENT;
import com.garvilia.talon.TalonClientController;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;

/**
 * Fetches TIMS list files the client lacks from the records database, through the application
 * server's list transaction. The server keeps each agency's lists in TIMSLists/<ORI> of its lists
 * directory (setting TIMSServerListsDir, in the program directory).
 */
public class TIMSFileDownloader
{
	private TalonClientController ClientController;
	private PARAMACCESS Settings;
	private MCTRACE MC;

	public TIMSFileDownloader(TalonClientController clientController, PARAMACCESS settings, MCTRACE mc)
	{
		ClientController = clientController;
		Settings = settings;
		MC = mc;
	}

	/**
	 * Makes sure the list of agency ori ("" the operator's) is in the client's lists directory;
	 * false when it is missing and the server has none.
	 */
	public boolean RetrieveTIMSListFileIfNeeded(String listName, String ori)
	{
		TIMSControllerI tims = ClientController.GetTIMSController();
		ori = TIMSTools.AgencyOrOperator(tims, ori);
		DIRCMDS localDir = TIMSTools.GetTIMSListsDir(ClientController, ori);
		String fileName = listName + ".json";
		if (localDir.FileExists(fileName, "RetrieveTIMSListFileIfNeeded"))
			return true;
		String serverDir = ClientController.GetTalonEngine().GetProgramDir().GetFilePath(Settings.GetParameter("TIMSServerListsDir", "tims/TIMSLists") + "/" + ori);
		String rows = new AMCLIENT(serverDir).getTransactionResult("CIDDB~GetTIMSListData~" + ori + "~" + tims.GetOperator().PersonnelID + "~~" + listName);
		MC.Trace("TIMSFileDownloader: list " + listName + " of " + ori + (STRUTIL.IsStringSet(rows, true) ? " fetched" : " not on the server"));
		if (!STRUTIL.IsStringSet(rows, true) || rows.equals("NOT DEFINED") || rows.equals("CURRENT"))
			return false;
		return localDir.WriteFile(fileName, rows, "RetrieveTIMSListFileIfNeeded");
	}
}
