// Stand-in for the officer daily log application (not part of this code): it keeps in memory the
// log entries it is given while the officer is in shift.
package com.garvilia.officerdaily;

import com.garvilia.officerdaily.domain.DailyLogEvent;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily log: its configuration from the settings OfficerDaily_LogCADStatus (the CAD status
 * that is logged, default "Dispatched"), OfficerDaily_CADInclude (default true) and
 * OfficerDaily_InShift (default true), and the entries added.
 */
public class OfficerDailyApp
{
	private OfficerDailyConfig Config;
	private boolean InShift;
	private List<DailyLogEvent> LogItems = new ArrayList<DailyLogEvent>();

	public OfficerDailyApp(PARAMACCESS settings)
	{
		Config = new OfficerDailyConfig(new OfficerDailySettings(
			settings.GetParameter("OfficerDaily_LogCADStatus", "Dispatched"),
			STRUTIL.StrToBool(settings.GetParameter("OfficerDaily_CADInclude", "true"))));
		InShift = STRUTIL.StrToBool(settings.GetParameter("OfficerDaily_InShift", "true"));
	}

	public OfficerDailyConfig getOfficerDailyConfig() { return Config; }

	public boolean inShift() { return InShift; }

	/**
	 * Adds an entry made by the program; refused outside the shift.
	 */
	public synchronized void addLogItemAutomated(DailyLogEvent item) throws Exception
	{
		if (!InShift)
			throw new Exception("The officer is not in shift.");
		LogItems.add(item);
	}

	public static class OfficerDailyConfig
	{
		private OfficerDailySettings Settings;

		public OfficerDailyConfig(OfficerDailySettings settings)
		{
			Settings = settings;
		}

		public OfficerDailySettings getSettings() { return Settings; }

		/**
		 * The entry type of that name; an unset name is refused.
		 */
		public DailyLogEvent.EventType getEventType(String name) throws Exception
		{
			if (!STRUTIL.IsStringSet(name, true))
				throw new Exception("No event type name.");
			return new DailyLogEvent.EventType(name);
		}
	}

	public static class OfficerDailySettings
	{
		private String LogCADStatus;
		private boolean CADInclude;

		public OfficerDailySettings(String logCADStatus, boolean cadInclude)
		{
			LogCADStatus = logCADStatus;
			CADInclude = cadInclude;
		}

		public String getLogCADStatus() { return LogCADStatus; }

		public boolean isCADInclude() { return CADInclude; }
	}
}
