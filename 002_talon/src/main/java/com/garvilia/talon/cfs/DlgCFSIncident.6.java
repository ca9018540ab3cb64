/*
 * Edits and saves one call-for-service incident together with its location, narrative, caller,
 * victim and one resource link. Each Set method takes a sub-record from CADIncidentData or creates
 * a blank one. It copies that record into its matching Orig field as a baseline and, if an updater
 * name is set, registers an SCUpdater for it. Submit writes the incident first, because that
 * yields IncidentID, which is then stamped into the linked records. After that it writes the
 * changed location and narrative, an optional resource comment, and finally a command string for
 * MB. The change flags build up across saves and are cleared only after an update command is sent.
 */
package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.DataModelManagerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.data.AddressSubmitHandler;
import com.garvilia.talon.tims.shared.data.Address;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentNarrative;
import com.garvilia.talon.tims.shared.data.CADIncidentPerson;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.SCUpdater;
import com.garvilia.talon.tims.shared.data.TIMSDataTools;
import com.garvilia.talon.tims.shared.data.TIMSSettings;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ComboBox;
import com.garvilia.util.DATE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SCJTEXTFIELD;
import com.garvilia.xml.XMLATTRIBUTE;
import java.awt.event.WindowListener;

import javax.swing.JButton;

public class DlgCFSIncident extends BaseDialog
{
  /**
   * Picks how SetResourceButtonState builds its status group lookup: when true, the mapped-list
   * downloader is used; otherwise the plain list downloader is used.
   */
  private boolean v2016A = true;
  private CADIncident CADIncidentData;
  /**
   * Each Orig field holds a field-by-field copy of its live record, taken when the record is
   * loaded and taken again after an update command is sent to MB.
   */
  private CADIncident OrigCADIncidentData = new CADIncident();
  private Address LocationData;
  private Address OrigLocationData = new Address();
  private CADIncidentNarrative NarrativeData;
  private CADIncidentNarrative OrigNarrativeData = new CADIncidentNarrative();
  private CADIncidentPerson CallerData;
  private CADIncidentPerson OrigCallerData = new CADIncidentPerson();
  private Address CallerAddressData;
  private Address OrigCallerAddressData = new Address();
  private CADIncidentPerson VictimData;
  private CADIncidentPerson OrigVictimData = new CADIncidentPerson();
  private Address VictimAddressData;
  private Address OrigVictimAddressData = new Address();
  private CADResource ResourceData = new CADResource();
  private CADIncidentResourceLink ResourceLinkData = new CADIncidentResourceLink();
  /**
   * Used in place of ResourceLinkData when Submit_CADResource is called with preempting true, so
   * it must be assigned before such a call.
   */
  private CADIncidentResourceLink PreemptResourceLinkData;
  private AddressSubmitHandler AddressHandler;
  /**
   * When one of these names is non-empty, the matching Set method registers an SCUpdater for the
   * live record under that name.
   */
  private String LocationUpdaterName = null;

  private String NarrativeUpdaterName = null;
  private String CallerUpdaterName = null;
  private String VictimUpdaterName = null;
  private ComboBox ResourceCombo;
  private JButton BtnAvailable;
  private JButton BtnDispatch;
  private JButton BtnEnroute;
  private JButton BtnOnScene;
  private JButton BtnCleared;
  private JButton BtnComment;
  private JButton BtnPreempt;
  private JButton BtnRMS;
  private SCJTEXTFIELD CallerLastName;
  private SCJTEXTFIELD CallerContactNumber;
  private SCJTEXTFIELD CommentsText;
  /**
   * Location street and city as first loaded by SetLocation, before any edits.
   */
  private String InitialStreetName = "";
  private String InitialCity = "";
  private CFSResourceCurrentTable CurrentLinkTable;
  /**
   * Set after a caller, victim, location or narrative write, and cleared together with the other
   * change flags once an update command goes to MB.
   */
  private boolean StatusChangedFlag = false;
  private boolean NewCall = false;
  /**
   * True only while Submit_CADResource clears and refills the resource combo.
   */
  private boolean ReloadingResourceCombo = false;

  private boolean InvolvementsCalled = false;
  private boolean ResourcesCalled = false;
  private boolean ResourceStatusChanged = false;

  private TIMSSettings Settings;
  /**
   * Stays -1 until SubmitCADIncident stores the incident's ID from an add or an update.
   */
  private int IncidentID = -1;

  /**
   * Selects the first row whose column 0 matches item, ignoring case; if no row matches, the table
   * selection is left as it was.
   */
  private void SelectCurrentResource(String item)
  {
    MC.Trace("DlgCFSIncident.SelectCurrentResource item:" + item);
    JSIMPLETABLE table = CurrentLinkTable.GetTable();
    int rows = table.GetRowCount();
    boolean found = false;
    for (int i = 0; i < rows && !found; i++)
    {
      String resourceNumber = table.GetTableModel().getValueAt(i, 0).toString();
      MC.Trace("DlgCFSIncident.SelectCurrentResource " + i + ": " + resourceNumber);
      if (resourceNumber.equalsIgnoreCase(item))
      {
        found = true;
        table.SelectRow(i);
      }
    }
  }

  private void SetCaller()
  {
    MC.Trace("DlgCFSIncident.SetCaller");
    // A missing caller is replaced by a blank person whose role is "Caller", so later code always
    // has a caller object to work with.
    CallerData = CADIncidentData.GetCaller();
    if (CallerData == null)
    {
      CallerData = new CADIncidentPerson();
      CallerData.Role = "Caller";
    }
    // The baseline is taken after the default role is set, so a blank new caller starts out equal
    // to its snapshot.
    REFLECTOOLS.CopyFields(CallerData, OrigCallerData, false, MC);
    if (STRUTIL.IsStringSet(CallerUpdaterName))
      Updater.AddUpdater(CallerUpdaterName, new SCUpdater(CallerData, MC));
    // The caller address is only attached to CallerData later, by Submit_Caller.
    CallerAddressData = CallerData.GetAddress();
    if (CallerAddressData == null)
      CallerAddressData = new Address();
    REFLECTOOLS.CopyFields(CallerAddressData, OrigCallerAddressData, false, MC);
  }

  private void SetDefaults()
  {
    // The call date, call time and status date are filled in only when the call date is null or
    // empty, so a loaded call keeps its own times.
    if (CADIncidentData.CallDate == null || CADIncidentData.CallDate.length() == 0)
    {
      DATE now = new DATE();
      CADIncidentData.CallDate = now.toString();
      CADIncidentData.CallTime = DATE.GetCurrentTime(true, false); 
      CADIncidentData.StatusDate = now.toString();
    }
    // These defaults overwrite the current values whether or not they were set: type "Traffic",
    // status "3", priority "3" and source "1".
    CADIncidentData.IncidentType = "Traffic";
    CADIncidentData.StatusCode = "3";
    CADIncidentData.Priority = "3";
    CADIncidentData.InProgressFlag = "";
    CADIncidentData.CallSource = "1";
    CADIncidentData.DispatcherID = Operator.PersonnelID;

    // Each setting defaults to an empty string when the parameter is missing.
    CADIncidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty", "");
    CADIncidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp", "");
  }

  private void SetLocation()
  {
    MC.Trace("DlgCFSIncident.SetLocation");
    LocationData = CADIncidentData.GetLocation();
    if (LocationData == null)
    {
      // A new location starts with the configured home city and state, but only those that are
      // non-empty.
      LocationData = new Address();
      String homeCity = Settings.GetHomeCity();
      String homeState = Settings.GetHomeState();
      if (STRUTIL.IsStringSet(homeCity))
        LocationData.City = homeCity;
      if (STRUTIL.IsStringSet(homeState))
        LocationData.StateCode = homeState;
    }
    REFLECTOOLS.CopyFields(LocationData, OrigLocationData, false, MC);
    if (STRUTIL.IsStringSet(LocationUpdaterName))
      Updater.AddUpdater(LocationUpdaterName, new SCUpdater(LocationData, MC));
    InitialStreetName = LocationData.StreetName;
    InitialCity = LocationData.City;
    MC.Trace("DlgCFSIncident.SetLocation InitialStreetName:" + InitialStreetName + " InitialCity:" +
             InitialCity);
  }

  private void SetNotes()
  {
    MC.Trace("DlgCFSIncident.SetNotes");
    NarrativeData = CADIncidentData.GetNarrative();
    if (NarrativeData == null)
    {
      NarrativeData = new CADIncidentNarrative();
      // A new narrative gets source number "1" before its baseline is copied.
      NarrativeData.SourceNumber = "1";
    }
    REFLECTOOLS.CopyFields(NarrativeData, OrigNarrativeData, false, MC);
    if (STRUTIL.IsStringSet(NarrativeUpdaterName))
      Updater.AddUpdater(NarrativeUpdaterName, new SCUpdater(NarrativeData, MC));
  }

  protected void SetReadOnly()
  {
    ControlsContainer.setEnabled(false);
    // Cancel is enabled again after the container is disabled, so the read-only dialog can still
    // be closed.
    BtnCancel.setEnabled(true);
  }

  private void SetResourceButtonState()
  {
    // The five status buttons all start enabled, and the group code below then turns some of them
    // off.
    BtnAvailable.setEnabled(true);
    BtnDispatch.setEnabled(true);
    BtnEnroute.setEnabled(true);
    BtnOnScene.setEnabled(true);
    BtnCleared.setEnabled(true);
    // Comment is shown only for a resource already stored, and is enabled only if the comment text
    // is also non-empty.
    BtnComment.setEnabled(ResourceData.IsInCID() && CommentsText.getText().length() > 0);
    BtnComment.setVisible(ResourceData.IsInCID());
    BtnPreempt.setEnabled(false);
    BtnPreempt.setVisible(false);
    String groupStatusCode = "";
    if (v2016A)
       groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupMappedListDownloader(ClientController, MC));
    else
        groupStatusCode = TIMSDataTools.GetResourceStatusGroup(ResourceData.StatusCode, TIMSTools.CreateResourceStatusGroupListDownloader(ClientController, MC));
    MC.Trace("DlgCFSIncident.SetResourceButtonState groupStatusCode:" + groupStatusCode);
    // Example: group "3" disables Dispatch and Enroute and leaves Available, OnScene and Cleared
    // usable. A group code matching none of these branches leaves all five buttons enabled.
    if (groupStatusCode.equals("2"))
       BtnDispatch.setEnabled(false);
    else if (groupStatusCode.equals("3"))
    {
      BtnDispatch.setEnabled(false);
      BtnEnroute.setEnabled(false);
    }
    else if (groupStatusCode.equals("4"))
    {
      BtnDispatch.setEnabled(false);
      BtnOnScene.setEnabled(false);
    }
    else if (groupStatusCode.equals("5"))
    {
      // In group "5", Enroute stays enabled only when the resource's EnrouteAsDispatchFlag is "Y",
      // ignoring case; group "1" below uses the same rule.
      if (!ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y"))
         BtnEnroute.setEnabled(false);
      BtnOnScene.setEnabled(false);
      BtnCleared.setEnabled(false);
    }
    else if (groupStatusCode.equals("1"))
    {
      if (!ResourceData.EnrouteAsDispatchFlag.equalsIgnoreCase("Y"))
         BtnEnroute.setEnabled(false);
      BtnOnScene.setEnabled(false);
      BtnCleared.setEnabled(false);
    }
    // The RMS button is optional, so it is updated only when it exists, and is enabled only when
    // IsRMSNumberUnassigned returns true.
    if (BtnRMS != null)
      BtnRMS.setEnabled(IsRMSNumberUnassigned());
  }

  /**
   * Maps a bare resource name to the full combo entry whose text before "(" matches it exactly,
   * case-sensitive. Example: "E12" selects "E12 (Busy)". If no entry matches, the bare name is
   * passed to SetValue unchanged.
   */
  private void SetResourceComboValue(String item)
  {
    String updItem = item;
    boolean found = false;
    int count = ResourceCombo.getItemCount();
    for (int i = 0; i < count && !found; i++)
    {
      String wItem = (String)ResourceCombo.getItemAt(i);
      String itm = wItem;
      int pos = itm.indexOf("(");
      if (pos != -1)
         itm = itm.substring(0, pos).trim();
      if (itm.equals(updItem))
      {
         updItem = wItem;
         found = true;
      }
    }
    ResourceCombo.SetValue(updItem);
  }

  private void SetVictim()
  {
    MC.Trace("DlgCFSIncident.SetVictim");
    VictimData = CADIncidentData.GetVictim();
    if (VictimData == null)
    {
      // Same pattern as SetCaller: a missing victim becomes a blank person with role "Victim"
      // before the baseline copy.
      VictimData = new CADIncidentPerson();
      VictimData.Role = "Victim";
    }
    REFLECTOOLS.CopyFields(VictimData, OrigVictimData, false, MC);
    if (STRUTIL.IsStringSet(VictimUpdaterName))
      Updater.AddUpdater(VictimUpdaterName, new SCUpdater(VictimData, MC));
    VictimAddressData = VictimData.GetAddress();
    if (VictimAddressData == null)
      VictimAddressData = new Address();
    REFLECTOOLS.CopyFields(VictimAddressData, OrigVictimAddressData, false, MC);
  }

  private void ShowResourceHistoryDialog(CADIncidentResourceHistory activity,
      CADIncident cadIncident, WindowListener windowListener, int mode)
  {
    DlgCFSResourceHistory dlg = new DlgCFSResourceHistory(ClientController, ClientController.GetWin(),
                                                          MC, activity, cadIncident);
    // The listener lets the caller react to the history dialog's window events, such as closing.
    dlg.GetWin().addWindowListener(windowListener);
  }

  protected boolean Submit()
  {
    // A normal dialog save: the data is sent to MB, and it does not run as part of a status
    // change.
    return Submit(true, false);
  }

  private boolean Submit(boolean sendToMB, boolean inStatusChange)
  {
    boolean submitOK = true;
    DataModelManagerI dmm = TimsController.GetDataModelManager();
    // A dispatcher ID below 1 is treated as unset and replaced by the current operator's personnel
    // ID.
    if (CADIncidentData.DispatcherID < 1)
      CADIncidentData.DispatcherID = Operator.PersonnelID;
    // When the incident has no caller contact number, it is taken from the contact number field.
    if (!STRUTIL.IsStringSet(CADIncidentData.CallerContactNumber, true) && CallerLastName != null)
      CADIncidentData.CallerContactNumber = CallerContactNumber.getText();
    // Each later step runs only while every earlier step has succeeded, so the first failure ends
    // the save and returns false. Caller and victim records are not written here.
    submitOK = SubmitCADIncident(dmm, "Updating CADIncident via dialog.");
    if (submitOK && IsChangedLocationFields())
      submitOK = Submit_Location(dmm);
    if (submitOK && IsChangedNarrativeFields())
      submitOK = Submit_Narrative(dmm, "Updating CADIncidentNarrative via dialog.");
    // The resource comment is skipped during a status change, and its outcome does not affect the
    // returned result.
    if (submitOK && !inStatusChange && CommentsText.getText().length() > 0)
      WriteResourceComment();
    if (submitOK && sendToMB)
      submitOK = SubmitCADIncidentToMB(dmm, IncidentID);
    return submitOK;
  }

  private boolean SubmitCADIncident(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.SubmitCADIncident");
    boolean submitOK = true;
    MC.Trace("DlgCFSIncident.SubmitCADIncident county:" + CADIncidentData.County +
             " CFSGenerateTIMSCounty:" + Settings.GetParameter("CFSGenerateTIMSCounty", ""));
    MC.Trace("DlgCFSIncident.SubmitCADIncident City_Township:" + CADIncidentData.City_Township +
             " CFSGenerateTIMSCityTwp:" + Settings.GetParameter("CFSGenerateTIMSCityTwp", ""));
    // A blank county or city/township is filled from the same settings that SetDefaults uses.
    if (CADIncidentData.County.equals(""))
      CADIncidentData.County = Settings.GetParameter("CFSGenerateTIMSCounty", "");
    if (CADIncidentData.City_Township.equals(""))
      CADIncidentData.City_Township = Settings.GetParameter("CFSGenerateTIMSCityTwp", "");
    // NewCall records whether this save inserted the incident, and SubmitCADIncidentToMB relies on
    // it.
    if (CADIncidentData.IsInCID())
    {
      NewCall = false;
      IncidentID = CADIncidentData.GetCIDID();
      submitOK = dmm.UpdateDataObject(CADIncidentData, reason) > 0;
    }
    else
    {
      NewCall = true;
      // The returned value is stored as the incident's ID even when it is not positive. In that
      // case submitOK is false, and the linked records are not restamped.
      int incidentID = dmm.AddCFSIncidentToTIMS(CADIncidentData, reason);
      submitOK = incidentID > 0;
      CADIncidentData.SetCIDID(incidentID);
      IncidentID = incidentID;
    }
    if (submitOK)
      UpdateIncidentIDInAssociatedRecords(IncidentID);
    return submitOK;
  }

  private boolean SubmitCADIncidentToMB(DataModelManagerI dmm, int incidentID)
  {
    boolean submitOK = true;
    // A new call that is already in status "5" is not sent.
    if (!NewCall || !CADIncidentData.StatusCode.equals("5"))
    {
      // An existing call gets an update command unless its original status was "5" and has since
      // changed. Example: an original status "5" that is now "3" falls to the add command below,
      // as does any new call.
      if (!NewCall && (!OrigCADIncidentData.StatusCode.equals("5") ||
          OrigCADIncidentData.StatusCode.equals(CADIncidentData.StatusCode)))
      {
        // The update command is sent only if the incident, location or narrative changed or one of
        // the flags is set. Example command: "CFSUpdateIncidentToMB~42".
        if (IsChangedCADIncidentFields() || IsChangedLocationFields() || IsChangedNarrativeFields() ||
            StatusChangedFlag || ResourceStatusChanged || InvolvementsCalled || ResourcesCalled)
        {
          dmm.SendCFSCommand("CFSUpdateIncidentToMB~" + incidentID);
          // Once the update is sent, the current values become the new baselines and the flags are
          // cleared, so an immediate resave sends nothing.
          REFLECTOOLS.CopyFields(CADIncidentData, OrigCADIncidentData, false, MC);
          REFLECTOOLS.CopyFields(LocationData, OrigLocationData, false, MC);
          REFLECTOOLS.CopyFields(NarrativeData, OrigNarrativeData, false, MC);
          ResourceStatusChanged = false;
          StatusChangedFlag = false;
          InvolvementsCalled = false;
          ResourcesCalled = false;
        }
      }
      else
        dmm.SendCFSCommand("CFSAddIncidentToMB~" + incidentID);
    }
    // The result is always true; only the command chosen above differs.
    return submitOK;
  }

  private boolean Submit_CADResource(DataModelManagerI dmm, String reason, boolean preempting)
  {
    MC.Trace("DlgCFSIncident.Submit_CADResource");
    boolean submitOK = true;
    if (ResourceData.IsInCID())
      submitOK = dmm.UpdateDataObject(ResourceData, reason) > 0;
    else
    {
      int id = dmm.AddCFSResourceToTIMS(ResourceData, reason);
      submitOK = id > 0;
    }
    if (preempting)
    {
      if (PreemptResourceLinkData.IsInCID())
      {
        MC.Trace("DlgCFSIncident.Submit_CADResource PreemptResourceLinkData is in CID");
        // An update of an existing link runs even if the resource write failed. Adding a new link,
        // below, is skipped when the resource write failed, because of short-circuit evaluation.
        submitOK = dmm.UpdateDataObject(PreemptResourceLinkData, reason) > 0 && submitOK;
      }
      else
      {
        // A new link takes its ResourceID from the resource's stored ID, which the add or update
        // above has just settled.
        PreemptResourceLinkData.ResourceID = ResourceData.GetCIDID();
        MC.Trace("DlgCFSIncident.Submit_CADResource PreemptResourceLinkData to be added.  resourceID:" +
                 PreemptResourceLinkData.ResourceID);
        submitOK = submitOK && dmm.AddItemToTIMSIfNeeded(PreemptResourceLinkData, "Adding CADIncidentResource") > 0;
      }
    }
    else if (ResourceLinkData.IsInCID())
    {
      MC.Trace("DlgCFSIncident.Submit_CADResource ResourceLinkData is in CID");
      submitOK = dmm.UpdateDataObject(ResourceLinkData, reason) > 0 && submitOK;
    }
    else
    {
      ResourceLinkData.ResourceID = ResourceData.GetCIDID();
      MC.Trace("DlgCFSIncident.Submit_CADResource ResourceLinkData to be added.  resourceID:" +
               ResourceLinkData.ResourceID);
      submitOK = submitOK && dmm.AddItemToTIMSIfNeeded(ResourceLinkData, "Adding CADIncidentResource") > 0;
    }
    // Reload the resource combo and keep the current selection.
    XMLATTRIBUTE[] resources = TimsController.GetCFSResourceList(true);
    // If the resource list is null or empty, the combo is left untouched.
    if (resources != null && resources.length > 0)
    {
      ReloadingResourceCombo = true;
      // The "(" suffix is stripped from the current selection before the items are removed, so
      // that SetResourceComboValue can match it against the new entries.
      String item = ResourceCombo.GetSelectedItem();
      int pos = item.indexOf("(");
      if (pos != -1)
         item = item.substring(0, pos).trim();
      ResourceCombo.removeAllItems();
      for (int i = 0; i < resources.length; i++)
      {
        ResourceCombo.Add(resources[i].GetName(), resources[i].GetStrValue());
        MC.Trace("Updating ResourceCombo " + i + " name:" + resources[i].GetName() + " value:" +
                 resources[i].GetStrValue());
      }
      SetResourceComboValue(item);
      ReloadingResourceCombo = false;
      return submitOK;
    }
    return submitOK;
  }

  private boolean Submit_Caller(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.Submit_Caller");
    boolean submitOK = true;
    // Changed address fields reset AddressNumber to 0, so the edited address is offered as a new
    // record instead of matching the old one.
    if (CallerAddressFieldsChanged())
      CallerAddressData.AddressNumber = 0;
    CallerData.SetAddress(CallerAddressData);
    int addressNumber = CallerData.AddressNumber;
    if (CallerAddressData != null && CallerAddressFieldsChanged())
    {
      addressNumber = dmm.AddItemToTIMSIfNeeded(CallerAddressData, "Adding CFSIncidentPerson Address");
      // The number returned for the address is written back onto the caller before the caller is
      // saved.
      CallerData.AddressNumber = addressNumber;
    }
    if (CallerData.IsInCID())
    {
      // A caller already stored but now with no data is deleted instead of updated.
      if (CallerHasData())
        submitOK = dmm.UpdateDataObject(CallerData, reason) > 0;
      else
        submitOK = dmm.DeleteDataObjectFromTIMS(CallerData, null, reason);
    }
    else
    {
      int id = dmm.AddCFSIncidentPersonToTIMS(CallerData, reason);
      submitOK = id > 0;
    }
    if (submitOK)
      StatusChangedFlag = true;
    return submitOK;
  }

  private boolean Submit_Location(DataModelManagerI dmm)
  {
    MC.Trace("DlgCFSIncident.Submit_Location");
    boolean submitOK = true;
    // Blank addresses are refused for the incident location. The result is always true, so a
    // location write never stops Submit.
    AddressHandler.SetAllowBlankAddresses(false);
    AddressHandler.SubmitChanges(LocationData);
    StatusChangedFlag = true;
    return submitOK;
  }

  private boolean Submit_Narrative(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.Submit_Narrative");
    boolean submitOK = true;
    new DATE();
    String currentTime = DATE.GetCurrentTime(true, false);
    // Non-printable characters are stripped, and CreatedTime is set to the current time on every
    // save of the narrative.
    NarrativeData.CADNarrative = STRUTIL.RemoveNonPrintableCharacters(NarrativeData.CADNarrative, true);
    NarrativeData.CreatedTime = currentTime;
    StatusChangedFlag = true;
    if (NarrativeData.IsInCID())
      submitOK = dmm.UpdateDataObject(NarrativeData, reason) > 0;
    else if (NarrativeData.HasData())
    {
      int id = dmm.AddItemToTIMSIfNeeded(NarrativeData, reason);
      submitOK = id > 0;
    }
    return submitOK;
  }

  private boolean Submit_Victim(DataModelManagerI dmm, String reason)
  {
    MC.Trace("DlgCFSIncident.Submit_Victim");
    boolean submitOK = true;
    // Unlike Submit_Caller, the address number is not reset when the address changes before it is
    // added.
    VictimData.SetAddress(VictimAddressData);
    int addressNumber = VictimData.AddressNumber;
    if (VictimAddressData != null && VictimAddressFieldsChanged())
    {
      addressNumber = dmm.AddItemToTIMSIfNeeded(VictimAddressData, "Adding CFSIncidentPerson Address");
      VictimData.AddressNumber = addressNumber;
    }
    if (VictimData.IsInCID())
    {
      // A victim already stored but now with no data is deleted; otherwise it is updated, and a
      // victim not yet stored is added.
      if (VictimHasData())
        submitOK = dmm.UpdateDataObject(VictimData, reason) > 0;
      else
        submitOK = dmm.DeleteDataObjectFromTIMS(VictimData, null, reason);
    }
    else
    {
      int id = dmm.AddCFSIncidentPersonToTIMS(VictimData, reason);
      submitOK = id > 0;
    }
    if (submitOK)
      StatusChangedFlag = true;
    return submitOK;
  }

  private void UpdateCADIncidentFields(CADIncident cadIncident)
  {
    // Only the dispatch, arrival and clear times are taken from the given incident; all other
    // fields keep their current values.
    CADIncidentData.DispatchTime = cadIncident.DispatchTime;
    CADIncidentData.ArrivalTime = cadIncident.ArrivalTime;
    CADIncidentData.ClearTime = cadIncident.ClearTime;
    MC.Trace("DlgCFSIncident.UpdateCADIncidentFields CADIncident DispatchTime:" + CADIncidentData.DispatchTime +
             " ArrivalTime:" + CADIncidentData.ArrivalTime + " ClearTime:" + CADIncidentData.ClearTime);
  }

  private void UpdateIncidentIDInAssociatedRecords(int incidentID)
  {
    // The narrative, caller and victim receive the incident ID only when they hold data, while the
    // resource link always receives it.
    if (NarrativeData.HasData())
      NarrativeData.IncidentID = incidentID;
    if (CallerData.HasData())
      CallerData.IncidentID = incidentID;
    if (VictimData.HasData())
      VictimData.IncidentID = incidentID;
    ResourceLinkData.IncidentID = incidentID;
  }
}
