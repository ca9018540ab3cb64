package com.garvilia.talon.ui;

/**
 * The names of the main window's menus and of the views the program knows by name. The incident
 * view's name is also numbered text 23302, which TVCADIncidentList takes as its name.
 */
public class TViewNames
{
	public static final String Menu_File = "File";
	public static final String Menu_View = "View";
	public static final String Menu_Configure = "Configure";

	public static final String CAD_Incidents = "CAD Messages";
	public static final String CAD_UnitStatus = "CAD Unit Status";
	public static final String CAD_Calls = "CAD Calls";
	public static final String MDC_MessageList = "MDC Messages";
}
