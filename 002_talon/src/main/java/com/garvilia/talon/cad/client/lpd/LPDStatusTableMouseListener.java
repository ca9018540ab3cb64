/*
 * Mouse listener for a status table that opens a console plugin when one chosen column is
 * double-clicked. The column index is read from the WWColumnIdx attribute of the table's XML
 * definition each time data is set. Until then it is -1, so no column matches.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.talon.cad.client.TableMouseListener;
import com.garvilia.talon.cad.client.plugin.TablePluginEvt;
import com.garvilia.talon.cad.client.plugin.WWConsolePluginImpl;
import com.garvilia.util.MCTRACE;

public class LPDStatusTableMouseListener extends TableMouseListener
{
	private int WWColumnIdx = -1;

	public LPDStatusTableMouseListener( MCTRACE mc )
	{
		super("LPDStatusTableMouseListener", mc);
	}

	protected void ColumnDoubleClicked( int row, int col )
	{
		if ( col == WWColumnIdx )
		{
			TablePluginEvt evt = new TablePluginEvt(GetCellData(row, col, Table), row, col, Table, ClientController);
			new WWConsolePluginImpl().InvokePlugin(evt);
		}
	}

	public void SetData( Object dataObj )
	{
		super.SetData(dataObj);

		if ( XMLDef != null )
			WWColumnIdx = XMLDef.GetAttrInt("WWColumnIdx");
	}
}
