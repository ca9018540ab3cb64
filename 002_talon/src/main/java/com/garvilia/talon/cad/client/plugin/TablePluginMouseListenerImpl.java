/*
 * Double-click handler that picks a plugin per column. It looks up PluginClassCol plus the clicked
 * column index in the table's XML definition and creates the named class through reflection. The
 * plugin's InvokePlugin then runs on a new thread with the clicked cell's own text.
 */
package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.cad.client.TableMouseListener;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;

public class TablePluginMouseListenerImpl extends TableMouseListener
{
	private static final String PLUGIN_CLASS_COL = "PluginClassCol";

	public TablePluginMouseListenerImpl( MCTRACE mc )
	{
		super( "TablePluginMouseListenerImpl", mc );
	}

	protected void ColumnDoubleClicked( int row, int col )
	{
		// For example, column 2 gives the key PluginClassCol2; a column with no such parameter
		// only traces.
		final String key = PLUGIN_CLASS_COL + col;
		final String className = XMLDef.GetParameter( key, null );
		if ( className != null )
		{
			Trace( "Loading " + key + "=\"" + className + "\"." );
			TablePluginI plugin = null;
			try
			{
				// Needs a public no-argument constructor. Any failure, including a bad cast, is
				// traced and leaves plugin null, so nothing runs.
				plugin = (TablePluginI)Class.forName( className ).newInstance();
			}
			catch ( Exception e )
			{
				TraceError( "Trouble creating class=" + className + ":", e );
			}
			if ( plugin != null )
			{
				final TablePluginEvt evt = new TablePluginEvt( GetCellData( row, col, Table ), row, col, Table, ClientController );
				final TablePluginI finalPlugin = plugin;
				Trace( "Invoking " + key + "=\"" + className + "\"." );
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
							TraceError( "Exception in TablePluginMouseListener.invokePlugin:", e );
						}
					}
				};
				// Exceptions from the plugin are traced inside the runner and never reach this
				// handler.
				THREAD.StartThread( runner, "Invoke table plugin", MC );
			}
		}
		else
			Trace( "No value found for key=" + key + "." );
	}
	
	
}
