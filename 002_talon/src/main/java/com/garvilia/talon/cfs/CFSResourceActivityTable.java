package com.garvilia.talon.cfs;

import com.garvilia.talon.tims.TIMSControllerI;
import com.garvilia.talon.tims.TIMSTools;
import com.garvilia.talon.tims.shared.data.CADIncident;
import com.garvilia.talon.tims.shared.data.CADIncidentResourceHistory;
import com.garvilia.talon.tims.shared.data.CADResource;
import com.garvilia.talon.tims.shared.data.DataTransformer;
import com.garvilia.talon.tims.ui.BaseDialog;
import com.garvilia.talon.tims.ui.ResultTableController;
import com.garvilia.util.DATE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.TIME;
import com.garvilia.util.callback.CALLVOIDI;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JHyperlink;
import com.garvilia.util.swing.JSIMPLETABLE;
import com.garvilia.util.swing.SWINGUTIL;

import java.util.Iterator;
import java.util.List;

/**
 * Class that maintains the activity table.
 */
public class CFSResourceActivityTable
{
  /**
   * v2016A picks the TransformBDO overload in ConvertToTableData; when true, the entry's agency
   * ORI is passed along with the entry.
   */
  private boolean v2016A = true;
  /**
   * Names of the columns when the table lists the resource history of an incident / call.
   * The order must match the row data built in ConvertToTableData().
   */
  private static final String[] COLUMN_NAMES_CALL =
  {
    "Time",
    "Date",
    "Resource",
    "Agency",
    "Primary?",
    "Status",
    "Comments"
 };
  
    /**
   * Names of the columns when the table lists the history of a resource.
   * The order must match the row data built in ConvertToTableData().
   */
  private static final String[] COLUMN_NAMES_RESOURCE =
  {
    "Time",
    "Date",
    "Agency",
    "Call",
    "Primary?",
    "Status",
    "Comments"
 };

  
  
  private ResultTableController TableController;
  private MCTRACE                 MC;
  private TIMSControllerI         TimsController; //SYSTEM CONTROLLER
  /**
   * Each constructor sets exactly one of CADIncidentData and CADResourceData. Whichever stays null
   * picks the mode: the column list, the row layout, which object fires events and where the
   * history is read from.
   */
  private CADIncident             CADIncidentData; //CONTAINS THE INCIDENT FOR THIS RESOURCE
  private CADResource             CADResourceData; //CONTAINS THE RESOURCE DATA THIS IS A HISTORY FOR
  private JSIMPLETABLE            HistoryTable;
  private DataTransformer         DataTrans;


  
  /* ------- INTERNAL --------- */
  private JHyperlink       AddLink = null;
  private JCONTAINER       ParentContainer = null;
  private BaseDialog          ParentDialog = null;
  private boolean          CanEditHistory = false;



  /**
   * Construct table where column data is taken from this.COLUMN_NAMES_CALL.  This lists the
   * resource history entries for an incident / call.
   * @param incidentData
   * @param controller
   * @param mc
   */
  public CFSResourceActivityTable(CADIncident incidentData, TIMSControllerI controller, MCTRACE mc)
  {
    // The table shows "Searching database..." until the retrieval callback runs
    // SetResourceHistory, which queues the rows onto the event dispatch thread.
    CADIncidentData = incidentData;
    TimsController = controller;
    DataTrans = TimsController.GetDataTransformer();
    MC = mc;
    CanEditHistory = false;
    HistoryTable = new JSIMPLETABLE(COLUMN_NAMES_CALL, false, MC);
    TableController = new ResultTableController(HistoryTable, controller, MC);
    TableController.StatusMessage("Searching database...");
    // The callback may run after the constructor returns, so the table can still be empty right
    // after construction.
    TIMSTools.RetrieveResourceHistory(CADIncidentData, TimsController, MC, new CALLVOIDI()
    {
      public void Callback()
      {
        SetResourceHistory();
      }
    });
  }

  /**
   * Construct table where column data is taken from this.COLUMN_NAMES_RESOURCE.  This lists the
   * history entries for a resource.
   * @param resourceData
   * @param controller
   * @param mc
   */
  public CFSResourceActivityTable(CADResource resourceData, TIMSControllerI controller, MCTRACE mc)
  {
    CADResourceData = resourceData;
    TimsController = controller;
    DataTrans = TimsController.GetDataTransformer();
    MC = mc;
    CanEditHistory = false;
    HistoryTable = new JSIMPLETABLE(COLUMN_NAMES_RESOURCE, false, MC);
    TableController = new ResultTableController(HistoryTable, controller, MC);
    TableController.StatusMessage("Searching database...");
    TIMSTools.RetrieveResourceHistory(CADResourceData, TimsController, MC, new CALLVOIDI()
    {
      public void Callback()
      {
        SetResourceHistory();
      }
    });
  }
  
  
  /**
   * Add the status of a resource to the table and notify listeners.
   * 
   * @param resourceHistory Data object with the history to add
   * @param setSelectionOnAdd true to sort the table after adding
   */
  public void AddHistory(CADIncidentResourceHistory resourceHistory, boolean setSelectionOnAdd)
  {
    this.AddHistory(resourceHistory, setSelectionOnAdd, true);
    
  }

  /**
   * Add the status of a resource to the table.
   * 
   * @param resourceHistory Data object with the history to add
   * @param setSelectionOnAdd true to sort the table after adding
   * @param fireNewEvent false to NOT fire a new update event to listeners 
   */
  public void AddHistory(CADIncidentResourceHistory resourceHistory, boolean setSelectionOnAdd, boolean fireNewEvent)
  {
    //Make sure have correct table for type of results
    String[] columnNames = this.COLUMN_NAMES_CALL;
    
    // The mode follows CADIncidentData alone, so a table built for a resource always uses
    // COLUMN_NAMES_RESOURCE.
    if (CADIncidentData == null)
    {
      columnNames = this.COLUMN_NAMES_RESOURCE;
    }
    
        
    //Set the table and columns as needed.  If for some reason that the columns names vary,
    //then the table will get reset.
    if (this.HistoryTable.getColumnCount() != columnNames.length)
    {
      // This resets the column names and deletes every existing row before the new one is added.
      // Both column lists hold seven names, so a table built by either constructor takes this
      // branch only if its columns were changed afterwards.
      this.PrepareTableForHistory(columnNames);
    }

    // Rows are tagged with the history object itself. Adding an entry whose tag is already present
    // does nothing: no row, no sort and no event.
    if (!HistoryTable.HasRowTag(resourceHistory))
    {
      // ConvertToTableData runs TransformBDO on the entry, so adding a row also rewrites the
      // entry's display values.
      HistoryTable.AddRow(ConvertToTableData(resourceHistory), resourceHistory);
      if (setSelectionOnAdd)
      {
        Sort();
      }
      
            
      
      
      // Events fire only when a row was actually added. The listener callbacks below use the
      // silent path, so an event they receive does not cause another event.
      if (fireNewEvent)
      {
        if (CADIncidentData != null)
        {
          CADIncidentData.FireResourceEvent(2,     //SAVE THE ENTIRE HISTORY OBJECT 
              resourceHistory, this);
        }
        else if (CADResourceData != null)
        {
          CADResourceData.FireResourceEvent(2,     //SAVE THE ENTIRE HISTORY OBJECT
              resourceHistory, this);
        }
      }
    }

  }


  /**
   * Use this version of method to add items silently and NOT FIRE a new event to listeners 
   */
  public void AddHistorySilent(CADIncidentResourceHistory resourceHistory, boolean setSelectionOnAdd)
  {
    this.AddHistory(resourceHistory, setSelectionOnAdd, false);
    
  }


  /**
   * Add the table and appropriate controls to the container.
   * 
   * @param parentDialog Parent dialog that this table is added to
   * @param parent Parent container
   */
  public void AddToContainer(BaseDialog parentDialog, JCONTAINER parent)
  {
    ParentContainer = parent;
    ParentDialog = parentDialog;
    parent.Format(80);
    parent.AddInScrollPane(HistoryTable);
    parent.NextLine();
  }

  
  /**
   * Convert a status of a resource into table data format.
   * The order of data converted must match the list of columns
   * @param resourceHistory Data object to convert
   * @return Formatted data for table insertion
   */
  public Object[] ConvertToTableData(CADIncidentResourceHistory resourceHistory)
  {
    //REFORMAT JUST THE ONE ITEM FOR DISPLAY
    
    if (v2016A)
    {
      // The transform must run before GetDisplayValue below, which reads the transformed
      // StatusCode.
      DataTrans.TransformBDO(resourceHistory, resourceHistory.GetAgencyORI());
    }
    else
    {
      DataTrans.TransformBDO(resourceHistory);
    }
    
    DATE date = new DATE(resourceHistory.StatusDate);
    TIME time = new TIME(resourceHistory.StatusTime);
    String statusCode = resourceHistory.GetDisplayValue("StatusCode", MC);
    String id = resourceHistory.ID + "";

    
    // An invalid date or time is shown as an empty cell rather than the raw value.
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
    
    
    // Each row's field order must match its column list: resource then agency for a call, agency
    // then call number for a resource.
    if (CADIncidentData != null)
    {
      Object[] tableRow = new Object[]
      {
        timeDisplay,           //COLUMN_VISIBLE_TIME
        dateDisplay,                       //COLUMN_VISIBLE_DATE
        resourceHistory.ResourceNumber,    //COLUMN_VISIBLE_RESOURCE
        resourceHistory.Agency,            //COLUMN_VISIBLE_AGENCY
        resourceHistory.PrimaryFlag,        //COLUMN_VISIBLE_PRIMARY_RESOURCE
        statusCode,                        //COLUMN_VISIBLE_STATUS_CODE
        resourceHistory.Comments
      };
      
      return tableRow;
    }
    else
    {
      Object[] tableRow = new Object[]
      {
        timeDisplay,           //COLUMN_VISIBLE_TIME
        dateDisplay,                       //COLUMN_VISIBLE_DATE
        resourceHistory.Agency,    //COLUMN_VISIBLE_AGENCY
        resourceHistory.IncidentNumber,            //COLUMN_VISIBLE_CALL
        resourceHistory.PrimaryFlag,        //COLUMN_VISIBLE_PRIMARY_RESOURCE
        statusCode,                        //COLUMN_VISIBLE_STATUS_CODE
        resourceHistory.Comments
      };
      
      return tableRow;
    }
     
  }

  
  /**
   * Display the resources history list.
   * @param statusHistoryList List of status objects to display
   */
  public void DisplayResourceHistory(final List statusHistoryList)
  {
    // Rows are added on the event dispatch thread. A null or empty list only sets the status
    // message and leaves any existing rows in place.
    Runnable run = new Runnable()      //RUN ON THE EVENT DISPATCH THREAD
    {
      public void run()
      {
        if (statusHistoryList == null || statusHistoryList.size() == 0)
        {
          TableController.StatusMessage("No resource history.");
        }
        else
        {
          Iterator iterator = statusHistoryList.iterator();
          while (iterator.hasNext())
          {
            // Passing true sorts after each row, and the Sort below runs once more, so n entries
            // give n + 1 sorts.
            AddHistorySilent((CADIncidentResourceHistory) iterator.next(), true);
          }
          Sort();
        }
      }
    };
    SWINGUTIL.InvokeOnEventDispatchThread(run);
  }
  
  /**
   * Resource history entry added.
   */
  public void ResourceHistoryAdded(CADIncidentResourceHistory resourceHistory, Object sourceOfEvent)
  {
    // Listener entry point: the row is added or sorted without firing a new event.
    AddHistorySilent(resourceHistory, true);
  }

  /**
   * Resource history entry changed.
   */
  public void ResourceHistoryChanged(CADIncidentResourceHistory resourceHistory, Object sourceOfEvent)
  {
    // Listener entry point: the row is updated without firing a new event. An entry with no row
    // yet is ignored.
    UpdateHistorySilent(resourceHistory, true);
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
    return HistoryTable;
  }

  
  /**
   * Prepare the table for history objects (either a CFS or Resource).
   * 
   * @param columnNames Ordinal names of columns
   */
  private void PrepareTableForHistory(String[] columnNames)
  {
    HistoryTable.SetColumnNames(columnNames);
    HistoryTable.DeleteAllRows();
  }

  /**
   * Fill the table from the history embedded in the incident or resource.
   */
  public void SetResourceHistory()
  {

    List resources = null;
    if (CADIncidentData != null)
    {
      // If neither object is set, resources stays null and the table shows "No resource history.".
      resources = CADIncidentData.GetEmbeddedDataObjectList(CADIncidentResourceHistory.class);
    }
    else if (CADResourceData != null)
    {
      resources = CADResourceData.GetEmbeddedDataObjectList(CADIncidentResourceHistory.class);
    }
    
    
    DisplayResourceHistory(resources);
  }



  /**
   * Sort the table by date, then time
   */
  public void Sort()
  {
    //Time, Date, ...
    int DATE_COL = 1;
    // Both column lists put Time at index 0 and Date at index 1. Date is the primary sort key and
    // time the secondary one.
    int TIME_COL = 0;
    int[] sortColList = new int[] {DATE_COL, TIME_COL};
    HistoryTable.Sort(sortColList, true);
  }

  /**
   * Update the status of a resource in the table and notify listeners.
   * 
   * @param resourceHistory
   * @param setSelectionOnAdd true to sort the table after updating
   */
  public void UpdateHistory(CADIncidentResourceHistory resourceHistory, boolean setSelectionOnAdd)
  {
    UpdateHistory(resourceHistory, setSelectionOnAdd, true);
  }

  /**
   * Update a resource history object.
   * 
   * @param resourceHistory
   * @param setSelectionOnAdd true to sort the table after updating
   * @param fireEventToListeners false to NOT fire a new update event to listeners
   */
  public void UpdateHistory(CADIncidentResourceHistory resourceHistory, boolean setSelectionOnAdd,  boolean fireEventToListeners)
  {
    // Only a row tagged with this same entry is replaced. A missing row is neither added nor
    // reported to listeners.
    int fndIndex = HistoryTable.GetRowIndexForTag(resourceHistory);
    if (fndIndex >= 0)
    {
      HistoryTable.UpdateRow(ConvertToTableData(resourceHistory), resourceHistory, fndIndex);
      if (setSelectionOnAdd)
      {
        Sort();
      }
      
      if (fireEventToListeners)
      {
      
        if (CADIncidentData != null)
        {
          CADIncidentData.FireResourceEvent(3,
            resourceHistory, this);
        }
        else if (CADResourceData != null)
        {
          CADResourceData.FireResourceEvent(3,
              resourceHistory, this);
        }
      }
    }
  }

  /**
   * Update the status of a resource in the table (silently without firing a new event to listeners) 
   * 
   * @param resourceHistory
   * @param setSelectionOnAdd true to sort the table after updating
   */
  public void UpdateHistorySilent(CADIncidentResourceHistory resourceHistory, boolean setSelectionOnAdd)
  {
    this.UpdateHistory(resourceHistory, setSelectionOnAdd, false);
  }
  

}  /* END JCLASS */
