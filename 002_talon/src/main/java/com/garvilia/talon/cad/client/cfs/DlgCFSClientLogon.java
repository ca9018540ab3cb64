/*
 * Dialog in which the operator picks a CAD resource, a district and a second officer, and which on
 * Submit turns those choices into an EvtLogon. The constructor builds the combos from the
 * operator's settings. BtnOK saves the unit and district as next-time defaults, sets the CAD
 * client's current resource, looks up the resource's agency and district, and stores unit and
 * jurisdiction as DeviceId XML in AuthData. The static GetEvtLogon creates and shows the dialog
 * and returns the event only when Display returns 1, otherwise null. v2016A is only set at its
 * declaration, so the agency-aware branches are the ones taken.
 */
package com.garvilia.talon.cad.client.cfs;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.cad.EvtLogon;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.talon.tims.ui.TIMSUITools;
import com.garvilia.talon.ui.FRMBaseTalonAppForm;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JDIALOG;
import com.garvilia.xml.XMLATTRIBUTE;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.awt.Frame;

/*
 * The DlgCFSClientLogon collects resource id, district and officer data 
 * and saves the data into the Talon eventlogon.
 */
public class DlgCFSClientLogon extends JDIALOG {
  // 2016A changes made under this flag
   private boolean v2016A = true;
   
   private static final int Version = 1;
   private static final String Description = "View/Edit DlgCFSResource";

   // Resource Status
   private static final String RESOURCE_STATUS_AVAILABLE = "1";
   private static final String RESOURCE_STATUS_DISPATCHED = "2";
   private static final String RESOURCE_STATUS_ENROUTE = "3";
   private static final String RESOURCE_STATUS_ONSCENE = "4";
   private static final String RESOURCE_STATUS_CLEARED = "5";

   // Incident status
   private static final String STATUS_PENDING = "3";
   private static final String STATUS_CLOSED = "5";
   private static final String STATUS_ASSIGNED = "7";

   // Member Data
   private TalonClientController ClientController;
   private TIMSControllerI TimsController;
   private CADClientHandler CADClient;
   private TDMiscInfo ReportItem;
   private MBCLIENT MB;
   private MCTRACE MC;
   private EvtLogon CFSEvtLogon;

   private ComboBox DistrictCombo;
   private ComboBox StatusCombo;
   private ComboBox ResourceCombo;
   private ComboBox Officer2Combo;

   /**
    * Replaced by the resource lookup in BtnOK, and may become null there.
    */
   private CADResource ResourceData = new CADResource();

   /**
    * Passed as the agency to the 2016A district, officer and resource lookups, and not changed
    * anywhere in this class.
    */
   private String AgencyORI = "";
   
   public DlgCFSClientLogon(FRMBaseTalonAppForm parent, SYSACCESS sys, 
         TalonClientController clientController, MCTRACE mc) {
      super(parent, "CFS Client Logon", mc);
      ClientController = clientController;
      TimsController = clientController.GetTIMSController();
      CADClient = ClientController.GetCADClient();
      MB = clientController.GetMBClient();
      MC = mc;
      // Gives GetCFSEvtLogon a non-null event even before Submit; BtnOK replaces it with a new
      // one.
      CFSEvtLogon = new EvtLogon(MC);
      
      JCONTAINER top = GetJTop();
      top.SetInitialMinSize(350, 180);
      // AddControls reads operator settings through TimsController, so the controller fields above
      // must be assigned before this call.
      AddControls(top);
      SetSavePositionAndSize(sys, "DlgCFSClientLogon");
      if (parent != null) {
         parent.ChangeColors(this);
      }
      Frame frame = GetFrame();
      // An icon is set only when the frame has none, so an existing one is kept.
      if (frame != null && frame.getIconImage() == null) {
         frame.setIconImage(parent.GetImage("talon16x16.gif"));
      }
   }

   protected void AddControls(JCONTAINER container) {
      MC.Trace("DlgCFSClientLogon.AddControls");
      TIMSSettings settings = TimsController.GetOperator().GetUserSettings();
      // The agency-code filter limits which resources the Resource combo lists.
      String validAgencyCodes = settings.GetParameter("CFSValidAgencyCodes", "");
      
      String logonUnit = settings.GetParameter("CADLogon_Unit", "");
      String logonDistrict = settings.GetParameter("CADLogon_District", "");
      String cfsDistrictLabel = settings.GetParameter("CFSDistrictLabel", "District");

      container.Format(512);
      container.AddLabel("Resource ID:");
      
      // Get Resource List
      XMLATTRIBUTE resources[] = null;
      if(v2016A) {
        resources = TimsController.GetCFSResourceList(true, validAgencyCodes, false, true);
      } else {
        resources = TimsController.GetCFSResourceList(true, validAgencyCodes, false);
      }

      ResourceCombo = TIMSUITools.CreateComboBox(resources, "cadresource", "Resource", 
            null, 12, true, true, ClientController, true, MC);
      // Preselects the unit that BtnOK last stored under CADLogon_Unit.
      ResourceCombo.SetValue(logonUnit);
      container.Add(ResourceCombo);
      
      container.NextLine();
      container.AddLabel(cfsDistrictLabel + ":");
      if(v2016A) {
        DistrictCombo = TIMSUITools.CreateMappedComboBox( "CADResourceDistrict",
            "District", null, 10, true, ClientController, false, AgencyORI, MC);
      } else {
        DistrictCombo = TIMSUITools.CreateComboBox( "cadresourcedistrict.txt",
            "District", null, 10, true, ClientController, false, MC);
      }
      // Preselects the district that BtnOK last stored under CADLogon_District.
      DistrictCombo.SetValue(logonDistrict);
      container.Add(DistrictCombo);

      container.NextLine();
      container.AddLabel("Officer2:");
      container.Format(16);
		if(v2016A) {
		  Officer2Combo = TIMSUITools.CreateOfficerCombo(ClientController,
		      "Officer2ID", AgencyORI, MC);
		} else {
		  Officer2Combo = TIMSUITools.CreateComboBox("officers.txt", 
		      "Officer2ID", null, 15, true, ClientController, false, MC);
		  Officer2Combo.setEditable(false);
		}
      container.Add(Officer2Combo);
       
      container.NextLine();

      //status section
      container.Format(1024);
      container.NextLine(30);

      // Submit is handled by BtnOK.
      AddButtons("Submit", "Cancel");
   }
   
   /*
    * On Submit, save the chosen resource and district as defaults, build the
    * logon event from the dialog data and mark the CAD client as using CFS.
    */
   @Override
   protected void BtnOK() { 
      boolean submitOK = true;
      
      String resourceNumber = ResourceCombo.GetSelectedItem();
      // A display like "101 (Medic 1)" becomes "101"; an item with no parenthesis is used as it
      // is.
      int pos = resourceNumber.indexOf("(");
      if (pos != -1) {
         //strip off the resource name in parenthesis if there is one
         resourceNumber = resourceNumber.substring(0, pos).trim();
      }
      MC.Trace("DlgCFSClientLogon.BtnOK.  Selected resourceNumber:" + resourceNumber);

      //make it the default the next time dialog runs.
      TalonAppSettings talonSettings = ClientController.GetUserInfo().GetTalonSettings();
      // Stored under the same parameter names that AddControls reads as defaults, so the next
      // logon opens with these choices.
      talonSettings.SetParameter("CADLogon_Unit", resourceNumber);
      talonSettings.SetParameter("CADLogon_District", DistrictCombo.GetValue());
      
      //Update CADClient's current resource.
      CADClient.SetCFSCurrentResource(resourceNumber);
      
      // Save to eventlogon
      CFSEvtLogon = new EvtLogon(MC);
      // UserCode is the operator's last name, a space, then the first name, not the sign-on code.
      CFSEvtLogon.UserCode = TimsController.GetOperator().LastName + " " + TimsController.GetOperator().FirstName;
      CFSEvtLogon.User2Code = Officer2Combo.GetSelectedItem();     
      CFSEvtLogon.Unit = resourceNumber;
      // Empty when no jurisdiction has been configured; the same value goes into the DeviceId XML
      // below.
      CFSEvtLogon.Jurisdiction = ClientController.GetUserInfo().GetTalonSettings().GetParameter("CADInterface_Jurisdiction", "");
      
      if(v2016A) {
        ResourceData = TimsController.RetrieveCADResourceDetails(resourceNumber, -1, AgencyORI, false, true);
      } else {
        ResourceData = TimsController.RetrieveCADResourceDetails(resourceNumber, -1, false, true);
      }
      // If the lookup fails, Agency and Area stay unset on the new event, and Submit still goes
      // on.
      if(ResourceData != null) {
        // Add agency and area to eventlogon.
        CFSEvtLogon.Agency = ResourceData.Agency;
        CFSEvtLogon.Area = ResourceData.District;
      } else {
        MC.Trace("DlgCFSClientLogon.BtnOK ResourceData is null");
      }

      // DeviceId wraps Unit and Jurisdiction children, each given the same namespace attributes.
      XMLPROPERTY deviceIDXML = XMLTOOLS.CreateProperty("DeviceId");
      XMLPROPERTY unitProp = XMLTOOLS.CreateProperty("Unit");
      unitProp.SetText(CFSEvtLogon.Unit);
      unitProp.SetAttrStr("xmlns:ns2", "http://www.vendor.example/cad_api_v1");
      unitProp.SetAttrStr("xmlns", "");
      deviceIDXML.AddSubElement(unitProp);
      XMLPROPERTY jurisdictionProp = XMLTOOLS.CreateProperty("Jurisdiction");
      jurisdictionProp.SetText(CFSEvtLogon.Jurisdiction);
      jurisdictionProp.SetAttrStr("xmlns:ns2", "http://www.vendor.example/cad_api_v1");
      jurisdictionProp.SetAttrStr("xmlns", "");
      deviceIDXML.AddSubElement(jurisdictionProp);

      
      // Serialized without indentation, so AuthData holds the XML as one compact string.
      CFSEvtLogon.AuthData = XMLTOOLS.ShowTreeNoIndent(deviceIDXML);
      // The CAD client is flagged as CFS on every Submit, whether or not resource details were
      // found.
      CADClient.SetUsingCFS(true);

      // submitOK is never set false in this method, so the base OK handling always runs.
      if (submitOK) {
         super.BtnOK();
      }
   }
   
   /**
    * Returns the logon event built from the dialog data.
    */
   public EvtLogon GetCFSEvtLogon() {
      // Returns the blank event from the constructor if Submit never ran.
      return CFSEvtLogon;
   }

   
   /**
    * Utility method to get log on event using the dialog to gather the
    * resource id, district and officer data.
    * 
    */
   public static EvtLogon GetEvtLogon(FRMBaseTalonAppForm parent, SYSACCESS sys, 
         TalonClientController clientController, TBaseObj baseObj) {
      EvtLogon result = null;
      // The trace object comes from baseObj, so the dialog logs through the caller's MC.
      DlgCFSClientLogon dlg = new DlgCFSClientLogon(parent, sys, clientController, 
            baseObj.GetMC());
      // 1 means the dialog was submitted
      if (dlg.Display() == 1) {
         result = dlg.GetCFSEvtLogon();
      }
      return result;
   }

}
