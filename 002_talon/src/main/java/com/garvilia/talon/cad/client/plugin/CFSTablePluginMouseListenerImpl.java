/*
 * Double-click handler that reads a single plugin class name and a key column from the table's XML
 * definition. It creates the plugin through reflection and runs it on a new thread, passing the
 * key column's text from the clicked row. The same plugin runs whichever column is clicked, though
 * the clicked column still travels in the event. A missing class name, failed creation or missing
 * key column each end with a trace and no plugin call.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.cad.client.TableMouseListener;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;

public class CFSTablePluginMouseListenerImpl extends TableMouseListener
{
	private static final String PLUGIN_CLASS = "PluginClass";
	private static final String KEYCOLUMN = "KeyColumn";

	public CFSTablePluginMouseListenerImpl( MCTRACE mc )
	{
		super( "CFSTablePluginMouseListenerImpl", mc );
	}

	protected void ColumnDoubleClicked( int row, int col )
	{
		final String className = XMLDef.GetParameter( PLUGIN_CLASS, null );
		// The -1 default marks an absent key column, and that value later stops the plugin from
		// running.
		final int keyColumn = STRUTIL.StrToInt( XMLDef.GetParameter( KEYCOLUMN, null ), -1 );
		if ( className != null )
		{
			Trace( "Loading \"" + className + "\"." );
			TablePluginI plugin = null;
			try
			{
				// Class.newInstance needs a public no-argument constructor. A failed load,
				// creation or cast is caught and traced, leaving plugin null so nothing runs.
				plugin = (TablePluginI)Class.forName( className ).newInstance();
			}
			catch ( Exception e )
			{
				TraceError( "Trouble creating class=" + className + ":", e );
			}
			if ( plugin != null )
			{
				if ( keyColumn != -1 )
				{
					// The cell text comes from the key column, not the clicked one. For example,
					// with KeyColumn 0, a double-click at row 3, column 5 passes row 3's column-0
					// text along with row 3 and column 5.
					final TablePluginEvt evt = new TablePluginEvt( GetCellData( row, keyColumn, Table ), row, col, Table, ClientController );
					final TablePluginI finalPlugin = plugin;
					Trace( "Invoking \"" + className + "\"." );
					THREADI runner = new THREADI()
					{
						public void RunInThread( int ignored_function, Object ignored_data )
						{
							try
							{
								finalPlugin.InvokePlugin( evt );
							}
							catch ( Exception e )
							{
								TraceError( "Exception in CFSTablePluginMouseListenerImpl.invokePlugin:", e );
							}
						}
					};
					// The plugin runs on this new thread, and any exception it throws is traced
					// inside the runner instead of reaching the mouse handler.
					THREAD.StartThread( runner, "Invoke table plugin", MC );

				}
				else
				{
					Trace( "No value found for KeyColumn" );		
				}
			}
		}
		else
		{
			Trace( "No value found for PluginClass" );
		}
	}
	
	
}
