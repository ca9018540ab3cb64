/*
 * Modal dialog for choosing which agencies appear in the unit status screen. The constructor reads
 * the agency list from a file in the CAD directory and splits it between an included list on the
 * left and an available list on the right, using the filter's current included set. On OK, the
 * left list replaces the filter's included set and the filter is saved. The unit status report is
 * then requested again, and the status view is reactivated if it is showing, before the base class
 * closes the dialog.
 */
package com.garvilia.talon.cad.client.lpd;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.TViewNames;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;
import com.garvilia.util.swing.JLRLISTCNTRLR;

import javax.swing.DefaultListModel;

public class DlgUnitStatusFilter extends JDIALOG
{
   private static final String FILE_LPD_AGENCIES = "lpdagencies.txt";
   private static final String FILE_LPD_PRECINCTS = "lpdprecincts.txt";

   private TalonClientController	ClientController;
   private UnitStatusFilter			Filter;
   private JLRLISTCNTRLR				AgencyController;

   public DlgUnitStatusFilter( TalonClientController clientController, UnitStatusFilter filter )
   {
      super(clientController.GetWin(), "Unit Status Filter", true, clientController.GetMC());
      ClientController = clientController;
      Filter = filter;

	  JCONTAINER top = GetJTop();
      top.AddLabel("Select which agencies should be included in the unit status screen.");
	  top.NextLine(20);

      String[] agencies = GetLinesFromFile(FILE_LPD_AGENCIES);
      GetLinesFromFile(FILE_LPD_PRECINCTS);
	  AgencyController = AddLRController("Agencies/Areas", top, agencies, Filter.GetIncludedAgencies());

      top.NextLine(20);
	  top.NextLine();
	  AddButtons("OK", "Cancel");
   }

	private JLRLISTCNTRLR AddLRController( String pluralDesc, JCONTAINER cont,
		String[] codes, STRINGCOLLECTION included )
	{
		// Each code goes to one side only: left if the included collection contains it, right
		// otherwise. A code that is in the collection but not in the file appears on neither side.
		JLRLISTCNTRLR lrController =
			JLRLISTCNTRLR.CreateDefault(cont, "Only Include "+pluralDesc,
			             			          "Available "+pluralDesc, MC);

		for (int i = 0; i < codes.length; i++)
		{
			String str = codes[i];

			if ( included.Contains(str) )
				lrController.GetLeftListModel().addElement(str);  // assigned
			else
				lrController.GetRightListModel().addElement(str);  // not assigned
		}

		return lrController;
	}

   protected void BtnOK()
   {
      // The included set must be rebuilt before SaveFilterSettings runs, so that the saved
      // settings and the refreshed report reflect the left list.
      SaveSelected(AgencyController.GetLeftListModel(), Filter.GetIncludedAgencies());

	  Filter.SaveFilterSettings();

      // Refresh the report.
      ClientController.GetCADClient().GetUnitStatusReport(true);

      if (TViewNames.CAD_UnitStatus.equals(ClientController.GetViewController().GetCurrentViewName()))
      {
         // Reactivate the view if it's active.
         ClientController.GetViewController().ReactivateView();
      }
      super.BtnOK();
   }

   private String[] GetLinesFromFile( String filename )
   {
      DIRCMDS cadDir = ClientController.GetCADClient().GetCADDir();
      String contents = cadDir.ReadFile(filename, "Get Lines from File");
	  String[] lines;

	  // A missing or blank file traces the full path and yields an empty array, so the dialog
	  // still opens, with that list empty.
	  if (STRUTIL.IsStringSet(contents, true))
	  	lines = STRUTIL.GetLines(contents);
	  else
		{
		MC.TraceError("DlgUnitStatusFilter: File was not found, or was empty: ( "+cadDir.GetFilePath(filename)+" )");
		lines = new String[0];
		}

	  return lines;
   }

   private void SaveSelected( DefaultListModel model, STRINGCOLLECTION col )
   {
      // Reset first, so that entries moved to the right list drop out; the collection is then
      // refilled from the left model in display order.
      col.Reset();

      int size = model.getSize();
      for (int i = 0; i < size; i++)
      {
         String item = (String)model.elementAt(i);
         col.AddItem(item);
      }
   }
}
