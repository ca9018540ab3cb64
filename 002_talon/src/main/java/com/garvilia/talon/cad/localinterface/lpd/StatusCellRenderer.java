/*
 * Renders table cells as JLabels whose text color follows a per-row priority. Rendering a row's
 * column 0 reads the first character of that cell, picks a color from PriorityColors and stores it
 * in RowColors at the row index. Every cell of the row then reads that color back, so column 0
 * must be rendered before the row's other columns for them to get it.
 */
package com.garvilia.talon.cad.localinterface.lpd;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.util.TalonClientAcceptorI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.VECTOR;
import com.garvilia.util.swing.CACHEABLETABLEOBJECTI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StatusCellRenderer implements CACHEABLETABLEOBJECTI, TableCellRenderer, TalonClientAcceptorI
{
private TalonClientController	ClientController;
private VECTOR RowColors=new VECTOR();
/**
 * Indexed by priority level 0 to 4, where level 0 and the fallback level 4 are both dark gray.
 */
private Color PriorityColors[] = { Color.DARK_GRAY, Color.RED.darker(), Color.ORANGE.darker(), Color.GREEN.darker(), Color.DARK_GRAY }; 

public StatusCellRenderer() 
{
}

private void AssignColorForRow(int row, String priorityStr)
{
 //first character of the status is the priority level; anything unknown falls back to level 4
 int prLevel=priorityStr.length()>0 ? CONVERT.StrToInt( priorityStr.substring(0,1), 4 ) : 4;
 // For example, "2 Enroute" gives level 2 and darker orange, while "7" or an empty value ends at
 // level 4.
 if( prLevel<0 || prLevel>=PriorityColors.length ) prLevel=4;
 Color c=PriorityColors[prLevel];
 RowColors.setElementAt(c, row);
}
//end AssignColorForRow()

private Color GetColorForRow(int row)
{
return (Color)RowColors.elementAt(row);
}
//end GetColorForRow()

@Override
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
{
// A null value becomes an empty String, so it still gets a label.
if( value==null ) value="";
Component comp=null;
String valueStr=value+"";
if(column==0) AssignColorForRow(row, valueStr);
Color c=GetColorForRow(row);
if(value instanceof String)
{
JLabel label=new JLabel(valueStr);
label.setForeground(c);
comp=label;
}//end if

return comp;
}//end method

public void SetTalonClient(TalonClientController clientController) 
{
ClientController=clientController;
}//end method

}//end class
