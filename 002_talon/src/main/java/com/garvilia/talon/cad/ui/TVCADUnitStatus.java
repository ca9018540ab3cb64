/*
 * Displays the CAD unit status report as a table in a scroll pane, with a label showing when it
 * last changed and any agency or area filters. The constructor loads the XML table definition and
 * registers a listener that builds an optional row filter and multicast receiver once the engine
 * is ready. InitializeViewDisplayOptions gives the formatter the definition and a TableCustomizer,
 * which asks the row filter about each row. Activation reads the user's saved column widths and
 * sort, and deactivation writes them back when they change. DoSetViewContents applies them to each
 * new table, and UpdateRow patches the shown table in place.
 */
package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonTools;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.client.elpd.MULTICASTRECEIVERI;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.event.TEventTalonReady;
import com.garvilia.talon.event.TalonEngineStatusA;
import com.garvilia.talon.formatting.JTableFormatter;
import com.garvilia.talon.printing.PrintData;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TUIViewItemSet;
import com.garvilia.talon.ui.TVBaseView;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.talon.ui.TViewI;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.xml.TXGenerationOptions;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCLANG;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSCROLLPANE;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.JXMLTABLE;
import com.garvilia.util.swing.JXMLTABLECUSTOMIZERI;
import com.garvilia.util.swing.JXMLTABLEDEF;
import com.garvilia.util.swing.JXMLTABLEHELPERI;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Component;
import java.util.Map;

import javax.swing.JLabel;

/** This view shows the CAD unit status report in a table, along with the time
 * it was last changed and any active filters.
 */
public class TVCADUnitStatus extends TVBaseView {
	/**
	 * Keys under which the user's column widths and sort state are stored in the Talon app
	 * settings; ViewActivated reads them and ViewDeactivating writes them.
	 */
	private static final String		AppData_ColumnWidths 	= "CADStatusColWidths";
	private static final String		AppData_ColumnSortState = "CADStatusSortState";
	private TalonClientController	ClientController;
	private CADClientHandler		CADClient;
	private JSCROLLPANE				TableScroll;
	private JLabel					LblLastUpdated;
	private XMLPROPERTY				TableDefXML;
	/**
	 * Set by DoSetViewContents when the displayed component is a JXMLTABLE; while it is null,
	 * UpdateRow and ViewDeactivating do nothing.
	 */
	private JXMLTABLE				CurrentTable;
	/**
	 * Assigned only when the engine reports ready; while it is null, TableCustomizer includes
	 * every row.
	 */
	private JXMLTABLECUSTOMIZERI	RowFilter;
	/**
	 * Widths and sort state outlive any single table, so each rebuilt table can be given the
	 * layout the user last left.
	 */
	private int[]					CurrentWidths;
	private Object[]				CurrentSortState;


	public TVCADUnitStatus( TalonClientController clientController, TViewController viewController, MCLANG mc ) {
		super( TViewNames.CAD_UnitStatus, viewController, "TVCADUnitStatus", mc );
		ClientController = clientController;
		CADClient = ClientController.GetCADClient();
		LoadTableDef();
		// The listener removes itself after its first ready event, so the filter and receiver are
		// built only once for this view.
		ClientController.GetTalonEngine().AddStatusListener( new EngineListener() );
	}


	/**
	 * Focuses the table inside the scroll pane, falling back to the viewport itself when no view
	 * component is set.
	 */
	public void AdvanceFocus() {
		Component comp = null;
		comp = TableScroll.getViewport();
		if ( comp != null ) {
			Component view = TableScroll.getViewport().getView();
			if ( view != null ) {
				comp = view;
			}
			comp.requestFocus();
		}
	}


	public void DoSetViewContents( TUIViewItemSet Cached, TUIViewItemSet Items ) {
		final String fName = "DoSetViewContents";
		if ( IsDebugging() ) {
			DebugCall( fName );
		}
		// The cached item carries the already built component; it replaces whatever the scroll
		// pane showed before, including the initial placeholder label.
		Component newComp = TUITools.GetComponentFromDisplayItem( Cached );
		if ( newComp != null ) {
			DebugTrace( "Adding component to top scroller: " + newComp );
			TableScroll.setViewportView( newComp );
			// Matching the viewport background to the component keeps the empty area below a short
			// table the same color as the table.
			TableScroll.getViewport().setBackground( newComp.getBackground() );
			TBaseItem owner = Cached.GetOwnerItem();
			if ( owner != null ) {
				// The label shows the creation time of the report item that owns this content.
				UpdateInfoLabel( owner.GetCreatedDateTimeDisplay() );
			}
			if ( newComp instanceof JXMLTABLE ) {
				CurrentTable = (JXMLTABLE)newComp;
				if ( !CurrentTable.IsUsingCustomTableHelper() ) {
					JXMLTABLEHELPERI myHelper = null;
					CurrentTable.SetTableHelper( myHelper );
				}
				// Saved widths are applied only when their count matches the column count; for
				// example, three saved widths are ignored for a four-column table, and the saved
				// sort is then skipped as well.
				if ( CurrentWidths != null && CurrentTable.getColumnCount() == CurrentWidths.length ) {
					if ( IsDebugging() ) {
						DebugTrace( "Restoring current widths: " + STRUTIL.NumbersToCommaList( CurrentWidths ) );
					}
					CurrentTable.SetColumnPreferredWidths( CurrentWidths );
					if ( CurrentSortState != null ) {
						CurrentTable.Sort( CurrentSortState );
					}
				}
			}
		} else {
			TraceError( fName + ": No component in first view item: " + Cached );
		}
	}


	public void AddViewControls( JCONTAINER viewContainer ) {
		viewContainer.Format( 80 );
		// Placeholder shown until the first report component replaces it in DoSetViewContents.
		TableScroll = CreateScrollPane( new JLabel( "Please wait.  Status is being updated from server..." ) );
		viewContainer.Add( TableScroll );
		viewContainer.NextLine();
		viewContainer.Format( 16 );
		// Left empty here and filled later by UpdateInfoLabel.
		LblLastUpdated = viewContainer.AddLabel( "" );
	}


	public void CopyToClipboard() {
	}


	/**
	 * Reads the optional UnitStatusMulticastReceiver element of the local CAD settings and
	 * instantiates the class named in its Class attribute. It returns null when the settings,
	 * element or attribute is absent, or when the object does not implement MULTICASTRECEIVERI.
	 * Unlike the row filter, no XML is passed to the class and no error is traced.
	 */
	private MULTICASTRECEIVERI CreateMulticastReceiverIfConfigured() {
		String fName = "CreateMulticastReceiverIfConfigured";
		if ( IsDebugging() ) {
			DebugCall( fName );
		}
		MULTICASTRECEIVERI multicastReceiver = null;
		XMLPROPERTY settings = CADClient.GetLocalCADSettings();
		if ( settings != null ) {
			XMLPROPERTY receiverXML = (XMLPROPERTY)settings.GetSubElement( "UnitStatusMulticastReceiver" );
			if ( receiverXML != null ) {
				String className = receiverXML.GetAttrStr( "Class" );
				if ( STRUTIL.IsStringSet( className, true ) ) {
					Object obj = TalonTools.CreateSimpleTalonClass( className, ClientController, null );
					if ( obj instanceof MULTICASTRECEIVERI ) {
						multicastReceiver = (MULTICASTRECEIVERI)obj;
					}
				}
			}
		}
		return multicastReceiver;
	}


	/**
	 * Builds the row filter from the Class attribute of the UnitStatusFilter element, passing that
	 * element to the new object as its configuration. A missing settings or filter element only
	 * yields a debug trace. A missing Class attribute, a class that cannot be built, or an object
	 * of the wrong type is traced as an error. Each failure returns null, so all rows are shown.
	 */
	private JXMLTABLECUSTOMIZERI CreateRowFilterIfConfigured() {
		String fName = "CreateRowFilterIfConfigured";
		if ( IsDebugging() ) {
			DebugCall( fName );
		}
		JXMLTABLECUSTOMIZERI filter = null;
		XMLPROPERTY settings = CADClient.GetLocalCADSettings();
		if ( settings != null ) {
			XMLPROPERTY filterXML = (XMLPROPERTY)settings.GetSubElement( "UnitStatusFilter" );
			if ( filterXML != null ) {
				String className = filterXML.GetAttrStr( "Class" );
				if ( STRUTIL.IsStringSet( className, true ) ) {
					Object obj = TalonTools.CreateSimpleTalonClass( className, ClientController, filterXML );
					if ( obj != null ) {
						if ( obj instanceof JXMLTABLECUSTOMIZERI ) {
							filter = (JXMLTABLECUSTOMIZERI)obj;
						} else {
							TraceError( fName + ": Object did not implement the proper interface." );
						}
					} else {
						TraceError( fName + ": Filter XML's class could not be constructed: " + filterXML );
					}
				} else {
					TraceError( fName + ": Filter XML item does not define the ( Class ) attribute: " + filterXML );
				}
			} else {
				// The filter XML is NOT mandatory, so don't trace error
				// if it's not defined.
				if ( IsDebugging() ) {
					DebugTrace( "Filter XML is not defined." );
				}
			}
		} else {
			if ( IsDebugging() ) {
				DebugTrace( "Local settings are not defined." );
			}
		}
		return filter;
	}


	public PrintData GetPrintData() {
		return null;
	}


	@Override
	protected void InitializeViewDisplayOptions() {
		super.InitializeViewDisplayOptions();
		// Both the structure options and the item options render as a table and share the single
		// formatter data object built below.
		ViewOptionsStructure.SetContentType( "java/table" );
		ViewOptionsItem.SetContentType( "java/table" );
		ViewOptionsItem.SetXMLGenerationOptions( TXGenerationOptions.CreateDefaultOptions() );
		// Loads the definition here if it is not yet present, so this method does not depend on
		// the constructor's call having run first.
		if ( TableDefXML == null ) {
			LoadTableDef();
		}
		// Pairs the table definition with a TableCustomizer, through which the formatter builds
		// custom classes and filters rows.
		Object formatterData = JTableFormatter.WrapFormatterData( TableDefXML, new TableCustomizer() );
		ViewOptionsItem.SetFormatterData( formatterData );
		ViewOptionsStructure.SetFormatterData( formatterData );
	}


	/**
	 * Fetches the unit status table definition from the CAD client; AssertReq requires that a
	 * definition was returned.
	 */
	private void LoadTableDef() {
		TableDefXML = CADClient.GetCADTableDefinitionXML( "CADTableUnitStatus", "jtable_unitstatus.xml" );
		AssertReq( TableDefXML, "TableDef" );
	}


	/**
	 * Appends any agency and area filters cached by the CAD client, for example "Last changed
	 * <msg>   Filtered by: " followed by the collected names. The suffix is left out when the
	 * collection stays empty.
	 */
	private void UpdateInfoLabel( String msg ) {
		String filteredAgencies = CADClient.GetCachedValue( "FilterAgencies" );
		String filteredAreas = CADClient.GetCachedValue( "FilterAreas" );
		STRINGCOLLECTION filters = new STRINGCOLLECTION( MC );
		filters.AddList( filteredAgencies );
		filters.AddList( filteredAreas );
		String filterMsg = filters.GetSize() > 0 ? "   Filtered by: " + filters.GetCommaList() : "";
		LblLastUpdated.setText( "Last changed " + msg + filterMsg );
	}


	/**
	 * Applies one pushed change to the shown table: a removal deletes the row matching prop's tag,
	 * and otherwise the matching row is refreshed or, if none exists, a new row is added.
	 */
	public void UpdateRow( XMLPROPERTY prop, boolean isRemove ) {
		if ( IsDebugging() ) {
			DebugCall(  "UpdateRow\n" + XMLTOOLS.ShowTree( prop ) );
		}
		if ( CurrentTable != null ) {
			if ( isRemove ) {
				CurrentTable.DeleteRowByTag( prop, false );
			} else {
				boolean refreshedExistingRow = CurrentTable.RefreshRowByTag( prop, false );
				if ( refreshedExistingRow ) {
					if ( IsDebugging() ) {
						DebugTrace( "Existing row was found and updated." );
					}
				} else {
					if ( IsDebugging() ) {
						DebugTrace( "Existing row was NOT found.  Will add row for this element." );
					}
					CurrentTable.AddRow( prop );
				}
			}
			// Re-sorts after each change so a refreshed or added row moves to its place in the
			// current order; the label then shows the current time as the last change.
			CurrentTable.Sort();
			UpdateInfoLabel( "" + BASUTIL.DisplayTime( 79 ) );
		}
	}


	@Override
	public void ViewActivated( TViewI view ) {
		String fName = "ViewActivated " + GetViewName();
		DebugCall( fName );
		super.ViewActivated( view );
		// Settings are read only on the first activation; later activations reuse the in-memory
		// values kept by ViewDeactivating.
		if ( CurrentWidths == null ) {
			TalonAppSettings settings = ClientController.GetUserInfo().GetTalonSettings();
			String curWidthsStr = settings.GetParameter( AppData_ColumnWidths, null );
			String sortStateStr = settings.GetParameter( AppData_ColumnSortState, null );
			if ( curWidthsStr != null ) {
				CurrentWidths = BASUTIL.CommaListToNumbers( curWidthsStr );
				DebugTrace( "Restored user set widths for status view: (" + curWidthsStr + ")" );
			}
			if ( sortStateStr != null ) {
				// The saved sort has the form "index,reverse", so "2,true" restores a reversed
				// sort on column 2. A negative or non-numeric index is traced and no sort is
				// restored.
				String[] state = CONVERT.CommaListToArray( sortStateStr );
				int idx = CONVERT.StrToInt( state[0], -1 );
				if ( idx >= 0 ) {
					boolean reverse = CONVERT.StrToBool( state[1] );
					CurrentSortState = JSIMPLETABLE.CreateSortState( new int[] { idx }, reverse );
					DebugTrace( "Restored user set sort for status view: (" + sortStateStr + ")" );
				} else {
					TraceError( "Couldn't convert index str=\"" + state[0] + "\" to int." );
				}
			}
		}
		// The unit status report is requested from the CAD client and handed to the view
		// controller only while OpenCase is set.
		if ( OpenCase != null ) {
			TDMiscInfo miscInfo = CADClient.GetUnitStatusReport( false );
			if ( IsDebugging() ) {
				DebugTrace( "Display item: " + miscInfo );
			}
			ViewController.DisplayItem( miscInfo );
		}
		DebugExit( fName );
	}


	public void ViewDeactivating( TViewI view ) {
		DebugCall( "ViewDeactivating: ( " + view.GetViewName() + " )" );
		if ( CurrentTable != null ) {
			// Previous values are kept for comparison; settings are written only when nothing was
			// held before, or when the widths or sort differ.
			int[] previousWidths = CurrentWidths; 
			Object[] previousSort = CurrentSortState;
			CurrentWidths = CurrentTable.GetColumnWidths();
			CurrentSortState = CurrentTable.GetSortState();
			if ( previousWidths == null || previousSort == null 
					|| !BASUTIL.IsSetEqual( previousWidths, CurrentWidths ) 
					|| !JSIMPLETABLE.AreSortStatesEqual( previousSort, CurrentSortState ) ) {
				// Only save the app settings if they have changed.
				TalonAppSettings settings = ClientController.GetUserInfo().GetTalonSettings();
				String curWidthsStr = STRUTIL.NumbersToCommaList( CurrentWidths );
				String sortStateStr = null;
				settings.SetParameter( AppData_ColumnWidths, curWidthsStr );
				// Only the first sort column and the second sort-state element are stored, which
				// matches the two-field form ViewActivated parses; indices {2} with true give
				// "2,true". Widths are saved even when the sort is not.
				if ( CurrentSortState != null && CurrentSortState.length >= 2 ) {
					DebugTrace( "Trying to save sort state." );
					Object indicesObj = CurrentSortState[0];
					if ( indicesObj instanceof int[] ) {
						int[] indices = (int[])indicesObj;
						if ( indices.length >= 1 ) {
							int index = indices[0];
							sortStateStr = index + "," + CurrentSortState[1];
							settings.SetParameter( AppData_ColumnSortState, sortStateStr );
						}
					}
				} else {
					DebugTrace( "Not saving sort state." );
				}
				if ( IsDebugging() ) {
					DebugTrace( "Saving settings to App data: Widths: (" + curWidthsStr 
							+ ") Sort: (" + sortStateStr + ")" );
				}
				// Persists the parameters set above in a single save.
				settings.SaveParameters();
			}
		}
	}


	/** Listens for the Talon Engine to be ready, and only then does it
	 * 	create a filter instance and a multicast receiver if they are
	 * 	configured in the local CAD settings element.
	 */
	private class EngineListener extends TalonEngineStatusA {
		/**
		 * Builds the filter and multicast receiver, then unregisters so this runs only on the
		 * first ready event.
		 */
		public void TalonReady( TEventTalonReady evt ) {
			RowFilter = CreateRowFilterIfConfigured();
			CreateMulticastReceiverIfConfigured();
			ClientController.GetTalonEngine().RemoveStatusListener( this );
		}
	}


	/** Implementation of the JXMLTABLECUSTOMIZERI interface. 
	 */
	private class TableCustomizer implements JXMLTABLECUSTOMIZERI {
		/**
		 * Builds any custom class named in the table definition through TalonTools, passing the
		 * client controller and the given extra info.
		 */
		public Object GetCustomClass( String ClassName, Map Cache, Object OtherInfo ) {
			return TalonTools.CreateSimpleTalonClass( ClassName, ClientController, OtherInfo );
		}
		@Override
		public boolean IncludeRow( XMLPROPERTY rowInfo, JXMLTABLE TableBeingBuilt, JXMLTABLEDEF TableDef ) {
			boolean include = true;
			if ( RowFilter != null ) {
				include = RowFilter.IncludeRow( rowInfo, TableBeingBuilt, TableDef );
			}
			return include;
		}
	}
}
