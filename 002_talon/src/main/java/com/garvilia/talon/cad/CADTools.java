package com.garvilia.talon.cad;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Font;

import javax.swing.ListSelectionModel;

/**
 Utility methods for dealing with CAD information.
 */
public class CADTools
{
	/**
	 Takes an XML definition and turns it into a JSIMPLETABLE object.  XML contains information about all the
	 columns and rows.
	 @param searchForChoiceList - if true will search given node for ListInfo node, otherwise will take given XMLELEMENT as root
	 element.
	 @return JSIMPLETABLE object or null if could not be created
	 */
	public static JSIMPLETABLE CreateTableForChoiceList( XMLELEMENT cListInfo, TalonClientController clientController, boolean searchForChoiceList )
	{
		// Stays null when no ListInfo element is found.
		JSIMPLETABLE tbl = null;

		final MCTRACE mc = clientController.GetMC();

		final XMLELEMENT listInfo;
		if( searchForChoiceList )
		{
			XMLELEMENT lookFor = new XMLELEMENT( "ListInfo", mc );
			listInfo = XMLTOOLS.FindSubElement( cListInfo, lookFor );
		}
		else
		{
			listInfo = cListInfo;
		}

		if( listInfo != null )
		{
			XMLELEMENT headerElem = listInfo.GetSubElement( "Header" );
			// Header and Rows are not checked for null, so the list XML must contain both.
			XMLELEMENT[] columnInfos = (XMLELEMENT[])headerElem.GetSubElementArray( "Column" );

			STRINGCOLLECTION labels = new STRINGCOLLECTION( mc );
			XMLELEMENT columnInfo;
			for( int i = 0; i < columnInfos.length; i++ )
			{
				columnInfo = columnInfos[i];
				labels.AddItem( columnInfo.GetAttrStr( "Title" ) );
			}
			String[] labelsStrAry = labels.GetArray();

			//////////////////////////////////////////////////////////////
			//  CREATE new table with information from header

			tbl = new JSIMPLETABLE(
					labelsStrAry, false, mc );

			tbl.SetAutoSizeColumns( true, 10, 25 );

			// Font size comes from the user's settings; the row height is twice that, e.g. 12
			// gives 24.
			int genFontSize = TUITools.GetFontSize(
					clientController.GetUserInfo().GetTalonSettings(), 2, mc );
			Font plainFont = new Font( "Sans Serif", Font.PLAIN, genFontSize );
			tbl.setFont( plainFont );
			tbl.setRowHeight( genFontSize * 2 );

			///////////////////////////////////////////////////////////////
			//  LOOP THROUGH the rows and extract each value

			XMLELEMENT rowsElem = listInfo.GetSubElement( "Rows" );
			XMLELEMENT[] rowElements = (XMLELEMENT[])rowsElem.GetSubElementArray( "Row" );
			for( int i = 0; i < rowElements.length; i++ )
			{
				XMLELEMENT rowElement = rowElements[i];
				XMLELEMENT[] cells = (XMLELEMENT[])rowElement.GetSubElementArray( "Cell" );
				// The cell count per row is taken from the XML as is and is not checked against
				// the number of columns.
				String[] cellVals = new String[cells.length];
				for( int j = 0; j < cells.length; j++ )
				{
					XMLELEMENT cell = cells[j];
					cellVals[j] = cell.GetText();
				}
				tbl.AddRow( cellVals, rowElement );
			}

			// Only one row can be selected at a time.
			tbl.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			// The starting selection is taken from the Rows element's DefaultRow attribute.
			int defaultIndex = rowsElem.GetAttrInt( "DefaultRow", 0, 0 );
			tbl.SelectRow( defaultIndex );
		}
		else
		{
			mc.TraceError( "Unable to extract proper XML:\n" + XMLTOOLS.ShowTree( cListInfo ) );
		}

		return tbl;
	}

}
