/*
 * Wires the CFS incident dialog's buttons, address search and resource combo to inner-class
 * handlers that share the dialog's fields. Each print listener runs on a THREAD, gets a transmit
 * string from a print dialog, has the CID client build a report in the reports subdirectory of the
 * TIMS data dir, and opens the file. The search listener fills the location controls and
 * LocationData, which the location print then reads.
 */
package com.garvilia.talon.cfs;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.remote.CIDDBClient;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.DataObjectDlgI;
import com.garvilia.talon.tims.ui.DialogListenerI;
import com.garvilia.talon.tims.ui.PrintAddressActivityDlg;
import com.garvilia.talon.tims.ui.PrintCFSCallDetailDlg;
import com.garvilia.talon.tims.ui.StreetNameControlManager;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.SCJTEXTFIELD;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;

// Inner listener classes for location printing, address search, incident printing
// and resource selection.
@SuppressWarnings("serial")
public class DlgCFSIncident extends BaseDialog {
/**
 * Picks which RunReport overload the print listeners call: true uses the three-argument form with
 * an empty third argument, false the two-argument form.
 */
private boolean                                  v2016A=true;
private     CADIncident                          CADIncidentData;
private     Address                              LocationData;
private     ComboBox                             ResourceCombo;
private     SCJTEXTFIELD                         LocationStreetNumber;
private     SCJTEXTFIELD                         LocationApartment;
private     SCJTEXTFIELD                         LocationCrossStreetName;
private     SCJTEXTFIELD                         LocationCommonName;
private     SCJTEXTFIELD                         LocationState;
private     StreetNameControlManager             StreetController;
/**
 * While true, ResourceItemListener ignores every combo selection event.
 */
private     boolean                              ReloadingResourceCombo=false;
private     int                                  IncidentID=-1;
/**
 * Reference to this dialog, passed from the inner classes as the window argument to
 * GetTransmitString.
 */
private     DlgCFSIncident                       WinMgr=this;

/**
 * Prints activity for the address number in LocationData; the click only starts a thread, and
 * RunInThread does the work.
 */
private class LocationPrintButtonListener implements ActionListener, THREADI{
JButton Btn;
public LocationPrintButtonListener(JButton btn){
    Btn=btn;
    }
@Override
public void actionPerformed(ActionEvent e) {
    THREAD.StartThread(this,"Print Address Activity",MC);
}//end actionPerformed
public void RunInThread(int function,Object data){
    // The button stays disabled while the report is built and opened, so repeated clicks can't
    // start more reports; it is re-enabled after the try block, also when an Exception is caught.
    Btn.setEnabled(false);
    try{//!!this print runs a report from the CID server
        //  and then opens the report file
        //  make sure not to lock up the cfs entry dialog
        TIMSControllerI tims=ClientController.GetTIMSController();
        int addressNumber=LocationData.AddressNumber;
        String transmitString=PrintAddressActivityDlg.GetTransmitString(ClientController,WinMgr,addressNumber,MC);
        // A null transmit string means no report is run.
        if(transmitString!=null){
            //build the report by
            //  calling the CID
            CIDDBClient cid=tims.GetCIDClient();
            DIRCMDSII dir=tims.GetTIMSDataDir().GetSubDir("reports");
            String localFile=null;
            if(v2016A){localFile=cid.RunReport(transmitString,dir,"");}
            else{localFile=cid.RunReport(transmitString,dir);}
            // If RunReport gives back no file name, nothing is opened.
            if(localFile!=null){
                    BASUTIL.StartFile(localFile,dir.GetDirPath(),MC);
                    // Keeps the button disabled for at least a second after the file is launched.
                    BASUTIL.SleepFor(1000L);
                    }
            } // end if transmit string not null
        }//end try
    catch(Exception e){
        MC.TraceError("DlgCFSIncident.LocationPrintButtonListener: ",e);
        }//end catch
    Btn.setEnabled(true);
    }//end RunInThread
}//end class LocationPrintButtonListener

private class SearchDialogListener implements DialogListenerI {
public void DialogCanceled(DataObjectDlgI dlg) {
    }//end DialogCanceled()
public void DialogSubmitted(DataObjectDlgI dlg) {
	// Only Address results are applied. TypeCode "I" in any case sends the street name to
	// SetIntersection without the city, while other types use SetStreetName with the city.
	if(dlg.GetDataObject() instanceof Address){
		Address searchAddr=(Address)dlg.GetDataObject();
		LocationStreetNumber.setText(searchAddr.StreetNumber);
		StreetController.SetAddressType(searchAddr.TypeCode);
		StreetController.SetCity(searchAddr.City);
		if(searchAddr.TypeCode.equalsIgnoreCase("I")){
		    StreetController.SetIntersection(searchAddr.StreetName);
		    }
		else{
		    StreetController.SetStreetName(searchAddr.StreetName,searchAddr.City);
		    }
		LocationApartment.setText(searchAddr.Apartment);
		LocationState.setText(searchAddr.StateCode);  
		LocationCommonName.setText(searchAddr.CommonName); 
		LocationCrossStreetName.setText(searchAddr.CrossStreetName);
		// Copies the result into LocationData, so a later location print uses the chosen address's
		// AddressNumber.
		REFLECTOOLS.CopyFields(searchAddr,LocationData,false,MC);
		MC.Trace("DlgCFSIncident.SearchDialogListener.DialogSubmitted");
		}
    }//end DialogSubmitted()
}//end SearchDialogListener class

/**
 * Same flow as LocationPrintButtonListener, but the report is keyed by CADIncidentData's incident
 * ID and uses PrintCFSCallDetailDlg for the transmit string.
 */
private class PrintButtonListener implements ActionListener, THREADI{
JButton Btn;
public PrintButtonListener(JButton btn){
    Btn=btn;
    }
@Override
public void actionPerformed(ActionEvent e) {
    THREAD.StartThread(this,"Print Person",MC);
}//end actionPerformed
public void RunInThread(int function,Object data){
    Btn.setEnabled(false);
    try{//!!this print runs a report from the CID server
        //  and then opens the report file
        //  make sure not to lock up the cfs entry dialog
        TIMSControllerI tims=ClientController.GetTIMSController();
        int incidentID=CADIncidentData.IncidentID;
        String transmitString=PrintCFSCallDetailDlg.GetTransmitString(ClientController,WinMgr,incidentID,MC);
        if(transmitString!=null){
            //build the report by
            //  calling the CID
            CIDDBClient cid=tims.GetCIDClient();
            DIRCMDSII dir=tims.GetTIMSDataDir().GetSubDir("reports");
            String localFile=null;
            if(v2016A){localFile=cid.RunReport(transmitString,dir,"");}
            else{localFile=cid.RunReport(transmitString,dir);}
            if(localFile!=null){
                    BASUTIL.StartFile(localFile,dir.GetDirPath(),MC);
                    BASUTIL.SleepFor(1000L);
                    }
            } // end if transmit string not null
        }//end try
    catch(Exception e){
        MC.TraceError("DlgCFSIncident.PrintButtonListener: ",e);
        }//end catch
    Btn.setEnabled(true);
    }//end RunInThread
}//end class PrintButtonListener

private class ResourceItemListener implements ItemListener{
@Override
public void itemStateChanged(ItemEvent e) {
    MC.Trace("DlgCFSIncident. ResourceCombo state change:"+e.getStateChange());
    if(!ReloadingResourceCombo){
    	// Deselect events are ignored; only the newly selected item is handled.
    	if(e.getStateChange()==ItemEvent.SELECTED){
    		String item=ResourceCombo.GetSelectedItem();
    		// Cuts the item at its first opening parenthesis and trims it, e.g. "E12 (Available)"
    		// becomes "E12"; an item with no parenthesis is used unchanged.
    		int pos=item.indexOf("(");
    		if(pos!=-1){
    			item=item.substring(0,pos).trim();
    			}
    		MC.Trace("DlgCFSIncident.  Selected item:"+item);
    		// The trimmed name goes to HandleSelectedResourceItem first, then to
    		// SelectCurrentResource.
    		HandleSelectedResourceItem(item);
			SelectCurrentResource(item);
			}
    	}
    }
}//end class ResourceItemListener

}//end DlgCFSIncident class
