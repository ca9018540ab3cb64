package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceLink;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ResultTableController;
import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.TIME;
import com.garvilia.util.callback.CALLVOIDI;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SWINGUTIL;

import java.util.Iterator;
import java.util.List;

/**
 * Class that maintains the table of the current resources assigned to an incident.
 */
public class CFSResourceCurrentTable
{
  /**
   * v2016A picks the TransformBDO overload in ConvertToTableData; when true, the link's agency ORI
   * is passed along with the link.
   */
  private boolean v2016A = true;
  
  /**
   * Names of the columns for the table of current resources.
   * The order must match the row data built in ConvertToTableData().
   */
  private static final String[] COLUMN_NAMES =
  {
    "Resource",
    "Agency",
    "Primary?",
    "Status",
    "Time",
    "Date",
    "RMS#",
 };
  
    
  
  
  private ResultTableController TableController;
  private MCTRACE                 MC;
  private TIMSControllerI         TimsController; //SYSTEM CONTROLLER
  private CADIncident             CADIncidentData; //CONTAINS THE INCIDENT FOR THIS RESOURCE
  private JSIMPLETABLE            ResourceTable;
  private DataTransformer         DataTrans;


  
  /* ------- INTERNAL --------- */
  private JCONTAINER       ParentContainer = null;
  private BaseDialog        ParentDialog = null;


  /**
   * Construct table where column data is taken from this.COLUMN_NAMES.  This lists the
   * resources currently linked to an incident.
   * @param incidentData
   * @param controller
   * @param mc
   */
  public CFSResourceCurrentTable(CADIncident incidentData, TIMSControllerI controller, MCTRACE mc)
  {
    CADIncidentData = incidentData;
    TimsController = controller;
    DataTrans = TimsController.GetDataTransformer();
    MC = mc;
    ResourceTable = new JSIMPLETABLE(COLUMN_NAMES, false, MC);
    TableController = new ResultTableController(ResourceTable, controller, MC);
    TableController.StatusMessage("Searching database...");
    // Rows appear only when this callback runs SetCurrentResources, which may happen after the
    // constructor returns.
    TIMSTools.RetrieveCurrentResources(CADIncidentData, TimsController, MC, new CALLVOIDI()
    {
      public void Callback()
      {
        SetCurrentResources();
      }
    });
  }

  
  /**
   * Add a resource to the table and notify listeners.
   * 
   * @param cadIncidentRL CADIncidentResourceLink object of link 
   * @param setSelectionOnAdd true to sort the table after adding
   */
  public void AddResource(CADIncidentResourceLink cadIncidentRL, boolean setSelectionOnAdd)
  {
    AddResource(cadIncidentRL, setSelectionOnAdd, true);
  }

  /**
   * Add a resource to the table.
   * 
   * @param cadIncidentRL CADIncidentResourceLink object of link 
   * @param setSelectionOnAdd true to sort the table after adding
   * @param notifyListeners true to notify all listeners of the update (default), false if you don't want to notify 
   */
  public void AddResource(CADIncidentResourceLink cadIncidentRL, boolean setSelectionOnAdd, boolean notifyListeners)
  {
    //Make sure have correct table for type of results
    if (this.ResourceTable.getColumnCount() != COLUMN_NAMES.length)
    {
      this.PrepareTableForResources();
    }
    
    // Rows are keyed by ResourceNumber, not by the link object. A second link with the same
    // resource number is ignored, and no event is fired for it.
    if (!ResourceTable.HasRowTag(cadIncidentRL.ResourceNumber))
    {
      // The ResourceNumber is also the tag that UpdateResource looks up, so it must be the same
      // value for both calls.
      ResourceTable.AddRow(ConvertToTableData(cadIncidentRL), cadIncidentRL.ResourceNumber);
      if (setSelectionOnAdd)
      {
        Sort();
      }
      if (notifyListeners)
      {
        // With notifyListeners true, CADIncidentData must be non-null.
        CADIncidentData.FireResourceEvent(4,
            cadIncidentRL, this);
      }
    }
  }
  
  
  /**
   * Add a resouce silently.
   * 
   * @param cadIncidentRL CADIncidentResourceLink object of link 
   * @param setSelectionOnAdd true to sort the table after adding
   */
  public void AddResourceSilent(CADIncidentResourceLink cadIncidentRL, boolean setSelectionOnAdd)
  {
    AddResource(cadIncidentRL, setSelectionOnAdd, false);
  }
  


  /**
   * Add the table and appropriate controls to the container.
   * 
   * @param parentDialog Parent dialog window that contains this table
   * @param parent Parent container
   */
  public void AddToContainer(BaseDialog parentDialog, JCONTAINER parent)
  {
    ParentContainer = parent;
    ParentDialog = parentDialog;
    parent.Format(16);
    parent.AddInScrollPane(ResourceTable);
    parent.NextLine();
  }

  
  /**
   * Convert link for a resource table mode into table data format.
   * The order of data converted must match the list of columns
   * 
   * @param cadIncidentRL CADIncidentResourceLink object of link 
   * @return Formatted data for table insertion
   */
  private Object[] ConvertToTableData(CADIncidentResourceLink cadIncidentRL)
  {
    
    if (v2016A)
    {
      // The transform must run before GetDisplayValue below, which reads the transformed
      // StatusCode.
      DataTrans.TransformBDO(cadIncidentRL, cadIncidentRL.GetAgencyORI());
    }
    else
    {
      DataTrans.TransformBDO(cadIncidentRL);
    }
    
    DATE date = new DATE(cadIncidentRL.StatusDate);
    TIME time = new TIME(cadIncidentRL.StatusTime);
    String statusCode = cadIncidentRL.GetDisplayValue("StatusCode", MC);
    String id = cadIncidentRL.ID + "";

    
    String dateDisplay = "";
    if (date.IsValid())
    {
      dateDisplay = date.toString();
    }
    String timeDisplay = "";
    if (time.IsValid())
    {
      timeDisplay = time.ToDelimitedHHMMSS();
    }

      // The field order must match COLUMN_NAMES: resource, agency, primary, status, time, date,
      // RMS number.
      Object[] tableRow = new Object[]
      {
        cadIncidentRL.ResourceNumber,
        cadIncidentRL.Agency,
        cadIncidentRL.PrimaryFlag,
        statusCode,
        timeDisplay,
        dateDisplay,
        cadIncidentRL.RMSIncidentNumber
       };
    
      return tableRow;
   
  }

  
  /**
   * Display the resources for an incident from a list (actually already exists in incident)
   * @param resourceLinksList List of resource objects to display
   */
  public void DisplayResourceLinks(final List resourceLinksList)
  {
    Runnable run = new Runnable()      //RUN ON THE EVENT DISPATCH THREAD
    {
      public void run()
      {
        if (resourceLinksList == null || resourceLinksList.size() == 0)
        {
          // A null or empty list only sets the status message and leaves existing rows untouched.
          TableController.StatusMessage("No resource link.");
        }
        else
        {
          Iterator iterator = resourceLinksList.iterator();
          while (iterator.hasNext())
          {
            // Passing false skips the per-row sort, so the list is sorted once, by the Sort below.
            AddResourceSilent((CADIncidentResourceLink) iterator.next(), false);
          }
          Sort();
        }
      }
    };
    SWINGUTIL.InvokeOnEventDispatchThread(run);
  }
  

  /**
   * Listener called when a resource has been added. This just adds the resource to the table.
   */
  public void ResourceLinkAdded(CADIncidentResourceLink cadIncidentRL, Object sourceOfEvent)
  {
    // Listener entry point: adds and sorts without firing a new event.
    AddResourceSilent(cadIncidentRL, true);
  }

  /**
   * Listener called when a resource has been changed. This just calls UpdateResource.
   */
  public void ResourceLinkChanged(CADIncidentResourceLink cadIncidentRL, Object sourceOfEvent)
  {
    // Listener entry point: a link with no row yet is added instead of updated, still without an
    // event.
    UpdateResourceSilent(cadIncidentRL, true);
  }
 
  
  /**
   * An entire incident has been changed.  This table ignores the change.
   * @param cadIncident CADIncident changed data object.
   * @param sourceOfEvent Event source
   */
  public void CADIncidentChanged(CADIncident cadIncident, Object sourceOfEvent)
  {
  }

  /**
   * Get the actual table (for example to put in its own frame window).
   * @return the actual table
   */
  public JSIMPLETABLE GetTable()
  {
    return ResourceTable;
  }

  
  /**
   * Prepare the table for resources.
   */
  private void PrepareTableForResources()
  {
    ResourceTable.SetColumnNames(COLUMN_NAMES);
    ResourceTable.DeleteAllRows();
  }


  /**
   * Set the data of the table from the links in the CADIncidentData
   */
  public void SetCurrentResources()
  {
    // CADIncidentData must be non-null here. A null list falls through to the "No resource link."
    // message.
    List resourceLinks = CADIncidentData.GetEmbeddedDataObjectList(CADIncidentResourceLink.class);
    DisplayResourceLinks(resourceLinks);
  }



  /**
   * Sort the table by the resource column
   */
  public void Sort()
  {
    int ASSIGNMENT_COL = 0;
    // Sorts descending on the Resource column, index 0.
    boolean sortAscending = false;
    ResourceTable.Sort(ASSIGNMENT_COL, sortAscending);
  }

  /**
   * Update the resource in the table and notify listeners.
   * 
   * @param cadIncidentResLink
   * @param setSelectionOnAdd true to sort the table after updating
   */
  public void UpdateResource(CADIncidentResourceLink cadIncidentResLink, boolean setSelectionOnAdd)
  {
    UpdateResource(cadIncidentResLink, setSelectionOnAdd, true);
  }

  
  /**
   * Update the resource in the table, or add it if it is not in the table yet.
   * 
   * @param cadIncidentResLink
   * @param setSelectionOnAdd true to sort the table after updating
   * @param fireNextEvent true if should fire a new event for listeners after update (default). False to not fire new event
   */
  public void UpdateResource(CADIncidentResourceLink cadIncidentResLink, boolean setSelectionOnAdd, boolean fireNextEvent)
  {
    // The lookup is by ResourceNumber, so any link with the same number replaces the row, even a
    // different object.
    int fndIndex = ResourceTable.GetRowIndexForTag(cadIncidentResLink.ResourceNumber);
    MC.Trace("CFSResourceCurrentTable.UpdateResource. rowIndex:"+fndIndex+" ResourceNumber:"+cadIncidentResLink.ResourceNumber);
    // A missing row is added with the same flags. Listeners then get the add event (code 4)
    // instead of code 5.
    if (fndIndex >= 0)
    {
      ResourceTable.UpdateRow(ConvertToTableData(cadIncidentResLink), cadIncidentResLink.ResourceNumber, fndIndex);
      if (setSelectionOnAdd)
      {
        Sort();
      }
      
      if (fireNextEvent)
      {
        CADIncidentData.FireResourceEvent(5,
            cadIncidentResLink, this);
      }
    }
    else
    {
      //NOT IN THE TABLE YET, SO ADD IT
      this.AddResource(cadIncidentResLink, setSelectionOnAdd, fireNextEvent);
    }

  }
  
  
  /**
   * Update the resource in the table silently without firing a new event. 
   * 
   * @param cadIncidentResLink
   * @param setSelectionOnAdd true to sort the table after updating
   */
  public void UpdateResourceSilent(CADIncidentResourceLink cadIncidentResLink, boolean setSelectionOnAdd)
  {  
    UpdateResource(cadIncidentResLink, setSelectionOnAdd, false);
  }

  
}  /* END JCLASS */
