package com.garvilia.talon.cad.ui;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cad.CADClientHandler;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.talon.ui.TUIViewItemSet;
import com.garvilia.talon.ui.TVMessageList;
import com.garvilia.talon.ui.TViewController;
import com.garvilia.talon.xml.TXGenerationOptions;
import com.garvilia.util.MCLANG;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

/**
 *  This view is a list of CAD messages.
 *
 *  This view will ask for a table definition such as "CADTableIncidents".
 */
public abstract class TVCADMessageList extends TVMessageList
{
    /**
     *  Something like "F_CAD_Incident"
     */
    private String FolderID;

    /**
     *  Something like "CADTableIncidents"
     */
    private String INITableFilename;

    /**
     *  Something like "jtable_incident.xml"
     */
    private String DefaultTableFileName;

    /**
     * Set in the constructor before LoadTableDef, which reads from CADClient.
     */
    protected TalonClientController ClientController;

    protected CADClientHandler CADClient;

    /**
     *  The table definition used as formatter data
     */
    protected XMLPROPERTY TableDef;


    /**
     *  Initialize the view with a name, viewController, the folder to list pages from,
     *  and the INI table filename.
     */
    public TVCADMessageList(TalonClientController talonClient, TViewController controller, int viewTextNumber, String folderID, String iniTableFilenameKey, String defaultTableFilename, MCLANG mc)
    {
        // The view name is looked up from its text number.
        super(mc.GetText(viewTextNumber), controller, mc);
        ClientController = talonClient;
        CADClient = talonClient.GetCADClient();

        FolderID = folderID;
        INITableFilename = iniTableFilenameKey;
        DefaultTableFileName = defaultTableFilename;

        // Runs from the constructor. An override in a subclass therefore runs before that
        // subclass's own field initializers.
        LoadTableDef();

        DebugCall(".init: Created CAD view: ( " + GetViewName() + " )");
    }

    /**
     *  Sets the top contents and selects the first row, if there is one.
     */
    protected boolean DoSetViewContentsTop(TUIViewItemSet viewItems)
    {
        // Row 0 is selected only after the base class has filled the table. A missing or empty
        // table is left without a selection.
        boolean bSet = super.DoSetViewContentsTop(viewItems);

        if(CurrentTable != null && CurrentTable.getRowCount() > 0)
        {
            CurrentTable.SelectRow(0);
        }
        return bSet;
    }

    /**
     *  Returns the folder this list shows its messages from.
     */
    protected TSFolder GetMessageListFolder()
    {
        TSFolder folder = ClientController.GetTalonEngine().GetFolder(FolderID);
        return folder;
    }

    /**
     *  Add XML formatter for special table control.
     */
    protected void InitializeViewDisplayOptions()
    {
        // The base runs first, so the formatter data and generation options set here are applied
        // after its settings.
        super.InitializeViewDisplayOptions();

        ViewOptionsItem.SetFormatterData(TableDef);
        ViewOptionsStructure.SetFormatterData(TableDef);

        // Each options object gets its own default generation options instance.
        ViewOptionsItem.SetXMLGenerationOptions(TXGenerationOptions.CreateDefaultOptions());
        ViewOptionsStructure.SetXMLGenerationOptions(TXGenerationOptions.CreateDefaultOptions());
    }

    /**
     *  Will attempt a request for the jtable_incident or jtable_report XML settings.
     */
    protected void LoadTableDef()
    {
        TableDef = CADClient.GetCADTableDefinitionXML(INITableFilename, DefaultTableFileName);

        if(IsDebugging())
            DebugTrace("Loaded table def:\n" + XMLTOOLS.ShowTree(TableDef));

        // Fails the assertion when no definition could be loaded.
        AssertReq(TableDef, "TableDef");
    }

}
