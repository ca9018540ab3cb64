/*
 * Keeps two string lists, agencies and precincts, for the CAD unit status table filter. They are
 * stored in the user's app settings under two fixed keys and copied into the CAD client's cached
 * values as comma lists. SetTalonClient must run first, because every helper here uses the
 * controller it stores. It loads the saved lists, caches them, then adds a Configure menu item
 * that opens DlgUnitStatusFilter with this object. SaveFilterSettings writes the lists back and
 * re-caches them, while IncludeRow ignores them.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERI;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.xml.XMLPROPERTY;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class UnitStatusFilter extends TBaseObj implements JXMLTABLECUSTOMIZERI, TalonClientAcceptorI
{

	/**
	 * Settings keys under which each list is saved between sessions as one comma-separated string.
	 */
	private static final String Key_IncludedAgencies = "LPDCAD_UnitStatusAgencies";
	private static final String Key_IncludedPrecincts = "LPDCAD_UnitStatusPrecincts";

	/**
	 * Null until SetTalonClient runs, so CacheValues, the menu code and the load and save methods
	 * must not be called before it.
	 */
	private TalonClientController ClientController;
	/**
	 * Field initializers run after the superclass constructor returns, so MC is already set from
	 * the constructor's mc here.
	 */
	private STRINGCOLLECTION IncludedAgencies = new STRINGCOLLECTION( MC );
	private STRINGCOLLECTION IncludedPrecincts = new STRINGCOLLECTION( MC );
	
	public UnitStatusFilter( MCTRACE mc )
	{
		super( "UnitStatusFilter", mc );
		InitLogger();
	}
	
	/**
	 * The precinct list is cached under the name FilterAreas, not under a precinct name. Both load
	 * and save call this last, so the cache matches the settings just read or written.
	 */
	private void CacheValues()
	{
		CADClientHandler cadClient = ClientController.GetCADClient();
		cadClient.SetCachedValue( "FilterAgencies", IncludedAgencies.GetCommaList() );
		cadClient.SetCachedValue( "FilterAreas", IncludedPrecincts.GetCommaList() );
	}
	
	/**
	 * Returns null whatever class name is asked for, so this customizer supplies no custom classes
	 * to the table.
	 */
	public Object GetCustomClass( String fullClassName, Map cache, Object settingsObject )
	{
		return null;
	}

	/**
	 * Returns the field itself, not a copy, so a caller's changes to the collection are what
	 * SaveFilterSettings later writes.
	 */
	protected STRINGCOLLECTION GetIncludedAgencies()
	{
		return IncludedAgencies;
	}

	protected STRINGCOLLECTION GetIncludedPrecincts()
	{
		return IncludedPrecincts;
	}

	/*
	 * Every row is currently included; the filter values are only cached
	 * for the CAD client.
	 */
	public boolean IncludeRow( XMLPROPERTY rowProperty, JXMLTABLE table, JXMLTABLEDEF tableDef )
	{
		boolean include = true;

		return include;
	}

	/**
	 * The item is added only if the Configure menu is found in the main window's menu bar;
	 * otherwise an error is traced and the menu is left unchanged.
	 */
	private void InsertConfigMenuItem()
	{
		FRMBaseTalonAppForm win = ClientController.GetWin();
		JMenuBar menuBar = win.GetMenuBar();
		JMenu menu = TUITools.GetMenu( menuBar, TViewNames.Menu_Configure );
		if ( menu != null )
		{
			// Each time the action fires it builds and shows a new dialog.
			Action action = new AbstractAction()
			{
				public void actionPerformed( ActionEvent e )
				{
					LaunchConfigureDialog();
				}
			};

			action.putValue( Action.NAME, "Set CAD Unit Status Filter..." );
			// The separator goes in before the new item so it sits apart from the menu's existing
			// entries.
			menu.add( new JSeparator() );
			TUITools.AddMenuItem( menu, new JMenuItem( action ) );
		}
		else
		{
			TraceError( "Unable to add Configure filter menu, because the Configure menu could not be found." );
		}
	}
	
	/**
	 * The dialog gets this filter object as well as the controller and is shown through the main
	 * window.
	 */
	private void LaunchConfigureDialog()
	{
		DlgUnitStatusFilter dlg = new DlgUnitStatusFilter( ClientController, this );
		ClientController.GetWin().DisplayWindow( dlg );
	}

	/**
	 * A null or unset parameter leaves that collection untouched. The cache is refreshed even when
	 * nothing was loaded, so it then holds the current, possibly empty, comma lists.
	 */
	private void LoadExistingFilterSettings()
	{
		TalonAppSettings talonSettings = ClientController.GetUserInfo().GetTalonSettings();
		
		// Agencies
		String list = talonSettings.GetParameter( Key_IncludedAgencies, null );
		if ( STRUTIL.IsStringSet( list, true ) )
			IncludedAgencies.AddList( list );

		// Precincts
		list = talonSettings.GetParameter( Key_IncludedPrecincts, null );
		if ( STRUTIL.IsStringSet( list, true ) )
			IncludedPrecincts.AddList( list );
		
		CacheValues();
	}
	
	/**
	 * Sets both keys, persists them with SaveParameters, then re-caches them for the CAD client.
	 */
	protected void SaveFilterSettings()
	{
		TalonAppSettings talonSettings = ClientController.GetUserInfo().GetTalonSettings();
		talonSettings.SetParameter( Key_IncludedAgencies, IncludedAgencies.GetCommaList() );
		talonSettings.SetParameter( Key_IncludedPrecincts, IncludedPrecincts.GetCommaList() );
		talonSettings.SaveParameters();
		CacheValues();
	}

	/**
	 * Order matters: the controller is stored before the load and the menu insert, which both
	 * dereference it.
	 */
	public void SetTalonClient( TalonClientController clientController )
	{
		ClientController = clientController;
		LoadExistingFilterSettings();
		
		// Add to Configure menu.
		InsertConfigMenuItem();
	}

}
