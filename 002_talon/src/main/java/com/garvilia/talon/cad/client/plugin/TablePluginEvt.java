package com.garvilia.talon.cad.client.plugin;

import com.garvilia.talon.TalonClientController;
import com.garvilia.util.swing.JXMLTABLE;

/**
 * Mutable holder that carries the cell text, position, table and controller to a plugin. The
 * no-argument constructor leaves the references null and row and col at 0.
 */
public class TablePluginEvt
{
	private String CellData;
	private int Row;
	private int Col;
	private JXMLTABLE Table;
	private TalonClientController ClientController;

	public TablePluginEvt()
	{
		
	}
	
	/**
	 * cellData can come from a different column than col. CFSTablePluginMouseListenerImpl passes
	 * the key column's value with the clicked column index.
	 */
	public TablePluginEvt( String cellData, int row, int col, JXMLTABLE table, TalonClientController clientController )
	{
		CellData = cellData;
		Row = row;
		Col = col;
		Table = table;
		ClientController = clientController;
	}

	/**
	 * @return Returns the cellData.
	 */
	public String getCellData()
	{
		return CellData;
	}

	/**
	 * @return Returns the row.
	 */
	public int getRow()
	{
		return Row;
	}

	/**
	 * @return Returns the col.
	 */
	public int getCol()
	{
		return Col;
	}

	/**
	 * @return Returns the clientController.
	 */
	public TalonClientController getClientController()
	{
		return ClientController;
	}

	/**
	 * @return Returns the table.
	 */
	public JXMLTABLE getTable()
	{
		return Table;
	}

	/**
	 * @param cellData The cellData to set.
	 */
	public void setCellData( String cellData )
	{
		CellData = cellData;
	}

	/**
	 * @param row The row to set.
	 */
	public void setRow( int row )
	{
		Row = row;
	}

	/**
	 * @param col The col to set.
	 */
	public void setCol( int col )
	{
		Col = col;
	}

	/**
	 * @param clientController The clientController to set.
	 */
	public void setClientController( TalonClientController clientController )
	{
		ClientController = clientController;
	}

	/**
	 * @param table The table to set.
	 */
	public void setTable( JXMLTABLE table )
	{
		Table = table;
	}
}
