/*
 * Hosts a small web browser in a Swing frame, with a JavaFX WebView in the middle, a URL bar with
 * back and forward buttons above it, and a status bar with print and load progress below it. After
 * each successful load it installs a Java object named "talon" in the page. Page scripts use that
 * object to reach a local hooks service through HooksClient, send person queries, read Talon
 * information and save files. Pages opened as popups get their own JavaFX stage and a smaller
 * "talonpop" object, and any location ending in .pdf is downloaded to a data folder and opened
 * outside the browser. Swing widgets are changed only through SwingUtilities.invokeLater and the
 * web engine only through Platform.runLater. createScene must run after pack.
 */
package com.garvilia.talon.tims.ui;

import com.garvilia.jshelper.HooksClient;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREADI;
import com.garvilia.util.THREADSYNC;
import com.garvilia.util.swing.BFINFO;
import com.garvilia.util.swing.DLGBROWSEFILES;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.print.PageLayout;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

@SuppressWarnings("serial")
public class DlgBrowser extends JFrame
{
    static final String TITLE            = "Browser";
    /**
     * NEWLINE and QUOTE are used when the person query XML is built, so attribute values are
     * wrapped in double quotes and each element starts on its own line.
     */
    static final String NEWLINE          = "\n";
    static final String QUOTE            = "\"";
    static final long   serialVersionUID = 1L;

    private TalonClientController ClientController;
    private MCLANG MC;
    private String TemplatePath;

    private WebView View;
    private WebEngine Engine;

    /**
     * Swing host for the JavaFX content. Its scene is set later on the JavaFX thread by
     * createScene, so the center of the frame stays empty until that task has run.
     */
    private JFXPanel JfxPanel = new JFXPanel();
    private JPanel Panel = null;
    private JLabel LblStatus = new JLabel();

    private JButton BtnGo = new JButton("Go");
    private JButton BtnBack = new JButton("Back");
    private JButton BtnFwd = new JButton("Fwd");
    private JButton BtnPrint = new JButton("Print");
    private JTextField TxtURL = new JTextField();
    private JProgressBar ProgressBar = new JProgressBar();

    /**
     * Calls CheckInterface every five seconds once a page has loaded. It is replaced on each
     * successful load and stopped when the window closes.
     */
    private Timeline CheckInterfaceTimeline;
    /**
     * Read once by AddControls to decide which bars are built, so changing these flags afterward
     * does not change the layout.
     */
    private boolean ShowURL = true;
    private boolean ShowBackButton = true;
    /**
     * When true, a failed load sends a window-closing event to the frame returned by GetInstance.
     */
    private boolean CloseOnConnectionError = false;

    /**
     * Connection to the hooks service. Toolbox.HooksConnect creates it and replaces it on each
     * reconnect, and it stays null until a page first asks for a connection.
     */
    private HooksClient Client = null;
    // Held here: the page holds the bridge only weakly, so a local one is lost at the next GC.
    private JavaBridge Bridge;
    /**
     * Rebuilt by every JavaBridge constructor, so each new bridge comes with a new Toolbox.
     */
    private Toolbox Tools;
    /**
     * Starting folder of the save dialog. It is reset to the user home whenever a bridge is built
     * and moved to the folder of each saved file.
     */
    private String LastDir;
    /**
     * Address and port of the hooks service. The first constructor replaces the port and SSL flag
     * with system parameters; the second keeps these defaults (port 46657, no SSL).
     */
    private String HooksIP = "127.0.0.1";
    private int HooksPort = 46657;
    private boolean HooksUseSSL = false;
    /**
     * Sent as the ShowForm and AutoTransmit attributes of each person query, and changed by the
     * page through the bridge setters.
     */
    private boolean HooksShowForm = true;
    private boolean HooksAutoXmt = true;
    /**
     * Filled from the Hello reply. A version above 2 makes HooksConnect also ask for the Talon
     * info and TalonPoint info.
     */
    private int HooksVersion = 0;
    private String HooksSessionID = null;
    /**
     * Default content of the TalonPointDestinations element in person queries. If the page sets an
     * empty value, the element is left out.
     */
    private String TPDestinations = "ISERVICES";
    // Hello data
    private String TalonDataLocation = "";
    private String TalonUserCode = "";
    private String TalonVersion = "";
    private String TalonPoints = "";
    private String TalonPointGroups = "";

    /**
     * Set by every constructor, so it refers to the frame built most recently. The save dialogs,
     * the print owner lookup and the close-on-failure path all go through it.
     */
    private static DlgBrowser Instance;

    public static DlgBrowser GetInstance()
    {
        return Instance;
    }

    /**
     * Shows both bars and never closes on a load error. Port and SSL flag come from system
     * parameters, and the trace object is cast to MCLANG, so it must be one. TemplatePath ends
     * with a separator so file names can be appended, e.g. "<program dir>/templates/" on a system
     * whose separator is '/'.
     */
    public DlgBrowser(TalonClientController clientController, MCTRACE mc)
    {
        Instance = this;
        ClientController = clientController;
        ShowURL = true;
        ShowBackButton = true;
        CloseOnConnectionError = false;
        MC = (MCLANG) mc;
        DIRCMDS programDir = clientController.GetProgramDir();
        TemplatePath = programDir.GetDirPath() + BASUTIL.GetSystemFileSep() + "templates" + BASUTIL.GetSystemFileSep();
        MC.Trace("DlgBrowser TemplatePath:" + TemplatePath);
        setIconImage(GetImage("talon16x16.gif"));
        SYSACCESS sys = clientController.GetMC().GetSys();
        HooksPort = sys.GetParameter("TalonHooks_Port", 46657);
        HooksUseSSL = sys.GetParameter("TalonHooks_PortSSL", true);
        AddControls();
    }

    /**
     * Like the first constructor, but the caller chooses the bars and the close-on-error
     * behaviour, and the hooks port and SSL flag keep their field defaults.
     */
    public DlgBrowser(TalonClientController clientController, boolean showURL, boolean showBackButton, boolean closeOnConnectionError, MCLANG mc)
    {
        Instance = this;
        ClientController = clientController;
        ShowURL = showURL;
        ShowBackButton = showBackButton;
        CloseOnConnectionError = closeOnConnectionError;
        MC = mc;
        DIRCMDS programDir = clientController.GetProgramDir();
        TemplatePath = programDir.GetDirPath() + BASUTIL.GetSystemFileSep() + "templates" + BASUTIL.GetSystemFileSep();
        MC.Trace("DlgBrowser TemplatePath:" + TemplatePath);
        setIconImage(GetImage("talon16x16.gif"));
        AddControls();
    }

    /**
     * Wires the buttons, lays out the frame, packs it and only then starts the JavaFX scene. The
     * window listener is added last and undoes what the scene set up.
     */
    private void AddControls()
    {
        MC.Trace("DlgBrowser.AddControls");
        ActionListener backListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                goBack();
            }
        };
        ActionListener goListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Shared by the Go button and by Enter in the URL field, so both load the typed
                // text through loadURL.
                loadURL(TxtURL.getText());
            }
        };
        ActionListener fwdListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                goForward();
            }
        };
        ActionListener printListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Engine is set only once the JavaFX task of createScene has run, and it is
                // cleared on close. Before and after that, the button does nothing.
                if( Engine != null )
                {
                    // The dialog is shown here on the Swing thread with no owner window, which is
                    // why NodePrinter is told below not to show it again.
                    PrinterJob job = PrinterJob.createPrinterJob();
                    if ( job != null && job.showPrintDialog(null))
                    {
                        // The view's clip and transforms are changed while printing, which only the JavaFX thread may do.
                        Platform.runLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NodePrinter printer = new NodePrinter();
                                boolean success = printer.print(job, false, View);
                                if (success)
                                {
                                    // The job is ended only when every page printed successfully.
                                    job.endJob();
                                }
                            }
                        });
                    }
                }
            }
        };
        BtnGo.addActionListener(goListener);
        TxtURL.addActionListener(goListener);
        BtnBack.addActionListener(backListener);
        BtnFwd.addActionListener(fwdListener);
        BtnPrint.addActionListener(printListener);
        ProgressBar.setPreferredSize(new Dimension(150, 18));
        ProgressBar.setStringPainted(true);
        JPanel topBar = new JPanel(new BorderLayout(5, 0));
        topBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        // The back and forward buttons share one panel on the west side. The URL field takes the
        // remaining width and Go sits at the east edge.
        if( ShowBackButton )
        {
            JPanel backFrwd = new JPanel(new BorderLayout(2, 0));
            backFrwd.add(BtnBack, BorderLayout.WEST);
            backFrwd.add(BtnFwd, BorderLayout.EAST);
            topBar.add(backFrwd, BorderLayout.WEST);
        }
        if( ShowURL )
        {
            topBar.add(TxtURL, BorderLayout.CENTER);
            topBar.add(BtnGo, BorderLayout.EAST);
        }
        JPanel statusBar = new JPanel(new BorderLayout(5, 0));
        statusBar.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        // The status label takes the free width and shows the text that the web engine reports
        // through setOnStatusChanged.
        statusBar.add(LblStatus, BorderLayout.CENTER);
        JPanel printProgress = new JPanel(new BorderLayout(2, 0));
        printProgress.add(BtnPrint, BorderLayout.WEST);
        printProgress.add(ProgressBar, BorderLayout.EAST);
        statusBar.add(printProgress, BorderLayout.EAST);
        Panel = new JPanel(new BorderLayout());
        Panel.add(topBar, BorderLayout.NORTH);
        Panel.add(JfxPanel, BorderLayout.CENTER);
        Panel.add(statusBar, BorderLayout.SOUTH);
        getContentPane().add(Panel);
        // DISPOSE_ON_CLOSE frees the frame when it is closed, while the closing listener below
        // still runs first.
        setPreferredSize(new Dimension(1024, 600));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        pack();
        // After pack: the panel's addNotify and the scene's first node must not initialize
        // JavaFX's node classes at the same time on two threads (they wait for each other).
        createScene();
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent windowEvent)
            {
                MC.Trace("windowClosing");
                // Stopping the timeline ends the repeated CheckInterface calls against a page that
                // is going away.
                if( CheckInterfaceTimeline != null )
                {
                    CheckInterfaceTimeline.stop();
                    CheckInterfaceTimeline = null;
                }
                if( Engine != null )
                {
                    Engine = null;
                }
                // The hooks connection is closed only if one was opened and is still open.
                if( Client != null && Client.isOpen() )
                {
                    Client.Disconnect();
                }
            }
        });
        MC.Trace("DlgBrowser.AddControls Done");
    }

    /**
     * Makes sure the current page has the "talon" bridge, and sets it up if not. Each navigation
     * gives the page a fresh window object, so the member vanishes and this block runs again. A
     * page that still holds a JavaBridge is left alone, which keeps the five-second repeat cheap.
     * Runs on the JavaFX thread, both from the state listener and from the timeline.
     */
    public void CheckInterface()
    {
        try
        {
            JSObject mainWindow = (JSObject) Engine.executeScript("window");
            Object obj = mainWindow.getMember("talon");
            if (obj == null || !(obj instanceof JavaBridge))
            {
                MC.Trace("DlgBrowser.CheckInterface 'talon' member not found");
                // Any foreign value under the same name is removed before the bridge is set.
                mainWindow.removeMember("talon");
                // Each setup builds a new bridge, and its constructor also resets LastDir to the
                // user home and replaces Tools.
                Bridge = new JavaBridge(Engine, MC);
                mainWindow.setMember("talon", Bridge);
                MC.Trace("DlgBrowser.CheckInterface setMember 'talon'");
                // Sends page console.log output into the trace through JavaBridge.log.
                String script1 = "console.log = function(message)\n" +
                                 "{\n" +
                                 "    talon.log(message);\n" +
                                 "};";
                Engine.executeScript(script1);
                MC.Trace("DlgBrowser.JavaBridge capturing console.log");
                // Replaces the page's print function so that a script calling print() reaches
                // JavaBridge.print.
                String script2 = "print = function()\n" +
                                 "{\n" +
                                 "    window.talon.print();\n" +
                                 "};";
                Engine.executeScript(script2);
                MC.Trace("DlgBrowser.JavaBridge capturing console.print");
                MC.Trace("DlgBrowser.JavaBridge calling SetHooksOptions");
                // The page must define SetHooksOptions. If it does not, this script throws and the
                // catch traces the error. The bridge and both overrides stay installed because
                // they were set before.
                String script3 = "SetHooksOptions();";
                Engine.executeScript(script3);
                MC.Trace("DlgBrowser.JavaBridge called SetHooksOptions");
            }
        }
        catch( Exception e )
        {
            // Errors of every kind end here, including a null Engine, and are only traced, so the
            // timeline keeps running and retries later.
            String ErrMsg = "CheckInterface: " + e;
            MC.Trace(ErrMsg);
        }
    }

    /**
     * Builds the WebView and all its listeners on the JavaFX thread and returns without waiting
     * for them. Each listener that changes a Swing widget passes the change to the Swing thread.
     */
    private void createScene()
    {
        MC.Trace("DlgBrowser.createScene");
        // Keeps the JavaFX runtime alive after its last window closes, so this frame or a later
        // one can still start scenes.
        Platform.setImplicitExit(false);
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                MC.Trace("DlgBrowser.createScene run started");
                MC.Trace("DlgBrowser.createScene After certificate handling");
                View = new WebView();
                MC.Trace("DlgBrowser.createScene After WebView");
                Engine = View.getEngine();
                String cssFileName = "browser_scrollbars.css";
                // The scrollbar style sheet is read from the templates folder as a file: URL, e.g.
                // "file:" + TemplatePath + "browser_scrollbars.css".
                String cssLocation = "file:" + TemplatePath + cssFileName;
                MC.Trace("DlgBrowser UserStyleSheetLocation:" + cssLocation);
                Engine.setUserStyleSheetLocation(cssLocation);
                // The frame title follows the page title.
                Engine.titleProperty().addListener(new ChangeListener<String>()
                {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, final String newValue)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setTitle(newValue);
                            }
                        });
                    }
                });
                // Shows each new location in the URL field. For a location ending in .pdf it also
                // downloads the file to the PDF folder of the Talon data directory and opens it
                // with the system's handler.
                Engine.locationProperty().addListener(new ChangeListener<String>()
                {
                    @Override
                    public void changed(ObservableValue<? extends String> ov, String oldValue, final String newValue)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                TxtURL.setText(newValue);
                                MC.Trace("locationProperty change new url:" + newValue + " PDF? " + newValue.toLowerCase().endsWith(".pdf"));
                                // This branch runs on the Swing thread, so the download, the write
                                // and the one-second sleep hold up the frame until they finish.
                                if( newValue.toLowerCase().endsWith(".pdf") )
                                {
                                    try
                                    {
                                        DIRCMDS dir = (DIRCMDS) ClientController.GetTalonEngine().GetDataDir().GetSubDir("PDF");
                                        // The local name is derived from the URL by
                                        // DIRCMDS.GetFileName and is written inside the PDF
                                        // folder.
                                        String localFile = DIRCMDS.GetFileName(newValue, MC);
                                        MC.Trace("locationProperty filename:" + localFile);
                                        URLConnection urlConnection = new URL(newValue).openConnection();
                                        // getContentLength returns -1 when the server sends no
                                        // length.
                                        int contentLength = urlConnection.getContentLength();
                                        InputStream istr = urlConnection.getInputStream();
                                        // Without a length (chunked transfer) the whole stream is read first, and its size is the length.
                                        if( contentLength < 0 )
                                        {
                                            istr = new ByteArrayInputStream(istr.readAllBytes());
                                            // For a ByteArrayInputStream, available() is the
                                            // number of unread bytes, so right after wrapping it
                                            // equals the whole size, e.g. 20480 bytes read gives
                                            // contentLength 20480.
                                            contentLength = istr.available();
                                        }
                                        byte[] byteBuf = new byte[contentLength];
                                        int offset = 0;
                                        int read = 0;
                                        // read returns -1 at end of stream, which ends the loop
                                        // even when fewer bytes arrived. With length 1000 and
                                        // reads of 600 and 400, offset goes to 600 and then 1000,
                                        // and the loop ends.
                                        while( read >= 0 && offset < contentLength )
                                        {
                                            read = istr.read(byteBuf, offset, contentLength - offset);
                                            if( read > 0 )
                                            {
                                                offset += read;
                                            }
                                        }
                                        // A short stream raises the exception, so nothing is
                                        // written or opened.
                                        if( offset != contentLength )
                                        {
                                            throw new IOException("Could not read all of URL file.");
                                        }
                                        // The file is written first and then opened from the same
                                        // folder; the one-second sleep comes after the open.
                                        dir.WriteFile(localFile, byteBuf, "");
                                        BASUTIL.StartFile(localFile, dir.GetDirPath(), MC);
                                        BASUTIL.SleepFor(1000L);
                                    }
                                    catch( Exception ex )
                                    {
                                    }
                                }
                            }
                        });
                    }
                });
                // Passes load progress to the progress bar on the Swing thread.
                Engine.getLoadWorker().workDoneProperty().addListener(new ChangeListener<Number>()
                {
                    @Override
                    public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, final Number newValue)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ProgressBar.setValue(newValue.intValue());
                            }
                        });
                    }
                });
                Engine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>()
                {
                    @Override
                    public void changed(ObservableValue<? extends Throwable> o, Throwable old, final Throwable value)
                    {
                        // A dialog is shown only while the worker is in FAILED. The state listener
                        // below also raises an alert for the same failure, so a failed load
                        // produces both.
                        if( Engine.getLoadWorker().getState() == Worker.State.FAILED )
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    JOptionPane.showMessageDialog(Panel, (value != null) ? Engine.getLocation() + "\n" + value.getMessage() : Engine.getLocation() + "\nUnexpected error.", "Loading error...", JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        }
                    }
                });
                Engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()
                {
                    @Override
                    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue)
                    {
                        MC.Trace("DlgBrowser.state oldValue:" + oldValue.toString() + " newValue:" + newValue.toString());
                        if( newValue == Worker.State.FAILED )
                        {
                            String location = Engine.getLocation();
                            // getException is read right when FAILED is entered, and its text goes
                            // into the alert together with the URL.
                            MC.Alert("Browser connection failed.\nURL:" + location + "\nexception:" + Engine.getLoadWorker().getException().toString());
                            if( CloseOnConnectionError )
                            {
                                // The closing event runs the same cleanup as a user close: the
                                // timeline stops, Engine is cleared and the hooks connection
                                // closes.
                                WindowEvent event = new WindowEvent(GetInstance(), WindowEvent.WINDOW_CLOSING);
                                GetInstance().dispatchEvent(event);
                            }
                        }
                        else if( newValue == Worker.State.SUCCEEDED )
                        {
                            // Sets up the bridge at once for the new page, and then on a
                            // five-second cycle. The cycle also restores the bridge if page script
                            // removes it.
                            CheckInterface();
                            // Stopping the previous timeline keeps one repeating check per frame.
                            // Otherwise every load would add another one.
                            if( CheckInterfaceTimeline != null )
                            {
                                CheckInterfaceTimeline.stop();
                            }
                            Duration duration = Duration.seconds(5);
                            CheckInterfaceTimeline = new Timeline(new KeyFrame(duration, (ae) -> CheckInterface()));
                            CheckInterfaceTimeline.setCycleCount(Animation.INDEFINITE);
                            CheckInterfaceTimeline.play();
                        }
                    }
                });
                Engine.setOnAlert(new EventHandler<WebEvent<String>>()
                {
                    @Override
                    public void handle(WebEvent<String> e)
                    {
                        String msg = e.getData();
                        // Alerts that start with "log:" go to the trace without the prefix, e.g.
                        // alert("log:ready") traces "ready". Any other alert opens a message box
                        // over the JavaFX panel.
                        if( msg.startsWith("log:") )
                        {
                            MC.Trace("DlgBrowser alert msg:" + msg.substring(4));
                        }
                        else
                        {
                            MC.Trace("DlgBrowser.setOnAlert.handle:" + e.toString());
                            BASUTIL.AlertMessage(JfxPanel, msg, "Alert");
                        }
                    }
                });
                Engine.setOnStatusChanged(new EventHandler<WebEvent<String>>()
                {
                    @Override
                    public void handle(final WebEvent<String> event)
                    {
                        // Status text from the page, such as a hovered link, is shown in the
                        // status label on the Swing thread.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LblStatus.setText(event.getData());
                            }
                        });
                    }
                });
                // Opens each popup the page requests in a new utility stage with its own WebView.
                // Returning the new engine makes the page's window.open load into it; returning
                // null would block the popup.
                Callback<PopupFeatures, WebEngine> popupCallback = new Callback<PopupFeatures, WebEngine>()
                {
                    @Override
                    public WebEngine call(PopupFeatures p)
                    {
                        MC.Trace("DlgBrowser.popup call p:" + p);
                        final WebView wv2 = new WebView();
                        final WebEngine popEngine = wv2.getEngine();
                        final Stage popStage = new Stage(StageStyle.UTILITY);
                        popStage.setScene(new Scene(wv2));
                        popStage.show();
                        // Held by the listener below: the page holds its bridge only weakly.
                        final PopJavaBridge popBridge = new PopJavaBridge(popEngine, popStage, MC);
                        // The page hides its window through window.close(), which arrives here as
                        // visibility false and closes the stage.
                        popEngine.setOnVisibilityChanged(new EventHandler<WebEvent<Boolean>>()
                        {
                            @Override
                            public void handle(WebEvent<Boolean> e)
                            {
                                MC.Trace("DlgBrowser.popup.setOnVisibilityChanged data:" + e.getData().booleanValue());
                                if( e.getData().booleanValue() == false )
                                {
                                    MC.Trace("DlgBrowser.popup.setOnVisibilityChanged. closing the window");
                                    popStage.close();
                                }
                            }
                        });
                        popEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()
                        {
                            @Override
                            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue)
                            {
                                if( newValue == Worker.State.SUCCEEDED )
                                {
                                    // The bridge is checked again after each load because
                                    // navigation replaces the popup's window object; the log call
                                    // then relies on the "talonpop" member it just installed.
                                    popBridge.CheckPopInterface();
                                    String script = "talonpop.log( 'popup started' );";
                                    popEngine.executeScript(script);
                                }
                            }
                        });
                        popEngine.locationProperty().addListener(new ChangeListener<String>()
                        {
                            @Override
                            public void changed(ObservableValue<? extends String> ov, String oldValue, final String newValue)
                            {
                                // Unlike the main engine's listener, this branch runs on the
                                // JavaFX thread, so the PDF download holds up the JavaFX side
                                // until it finishes.
                                Platform.runLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        TxtURL.setText(newValue);
                                        MC.Trace("popEngine.locationProperty change new url:" + newValue + " PDF? " + newValue.toLowerCase().endsWith(".pdf"));
                                        if( newValue.toLowerCase().endsWith(".pdf") )
                                        {
                                            try
                                            {
                                                // The popup is closed before the download starts, so
                                                // the PDF is shown only by the external program.
                                                popStage.close();
                                                DIRCMDS dir = (DIRCMDS) ClientController.GetTalonEngine().GetDataDir().GetSubDir("PDF");
                                                String localFile = DIRCMDS.GetFileName(newValue, MC);
                                                MC.Trace("popEngine.locationProperty filename:" + localFile);
                                                URLConnection urlConnection = new URL(newValue).openConnection();
                                                int contentLength = urlConnection.getContentLength();
                                                InputStream istr = urlConnection.getInputStream();
                                                // Without a length (chunked transfer) the whole stream is read first, and its size is the length.
                                                if( contentLength < 0 )
                                                {
                                                    istr = new ByteArrayInputStream(istr.readAllBytes());
                                                    contentLength = istr.available();
                                                }
                                                byte[] byteBuf = new byte[contentLength];
                                                int offset = 0;
                                                int read = 0;
                                                while( read >= 0 && offset < contentLength )
                                                {
                                                    read = istr.read(byteBuf, offset, contentLength - offset);
                                                    if( read > 0 )
                                                    {
                                                        offset += read;
                                                    }
                                                }
                                                if( offset != contentLength )
                                                {
                                                    throw new IOException("Could not read all of URL file.");
                                                }
                                                dir.WriteFile(localFile, byteBuf, "");
                                                BASUTIL.StartFile(localFile, dir.GetDirPath(), MC);
                                                BASUTIL.SleepFor(1000L);
                                                MC.Trace("popEngine.locationProperty PDF displayed");
                                            }
                                            catch( Exception ex )
                                            {
                                                // Popup download failures are traced with their
                                                // exception text.
                                                MC.Trace("popEngine.locationProperty error:" + ex);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        return popEngine;
                    }
                };
                Engine.setCreatePopupHandler(popupCallback);
                // The scene is put into the Swing panel last, after every listener is in place, so
                // the first page load is already observed.
                Scene scene = new Scene(View);
                JfxPanel.setScene(scene);
                MC.Trace("DlgBrowser.createScene scene:" + scene);
            }
        });
    }

    @Override
    public void dispose()
    {
        // The frame is released through super.dispose; JavaFX cleanup happens in the closing
        // listener.
        MC.Trace("DlgBrowser.dispose()");
        super.dispose();
    }

    public Image GetImage(String imgName)
    {
        // Returns null when no icon of that name can be found, so setIconImage receives null in
        // that case.
        Image img = null;
        ImageIcon icon = GetImageIcon(imgName);
        if( icon != null )
        {
            img = icon.getImage();
        }
        return img;
    }

    // Return an image icon based on the image name
    public ImageIcon GetImageIcon(String iconName)
    {
        return TUITools.GetImageIcon(iconName, -1, -1, ClientController);
    }

    public void goBack()
    {
        // History, entry list and index are read on the calling thread, and the move is made on
        // the JavaFX thread.
        final WebHistory history = Engine.getHistory();
        final ObservableList<WebHistory.Entry> entryList = history.getEntries();
        final int currentIndex = history.getCurrentIndex();
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Goes back one entry only if an earlier entry exists. With three entries at index
                // 0, go(0) is called and the view stays on the current page.
                history.go((entryList.size() > 1 && currentIndex > 0) ? -1 : 0);
            }
        });
    }

    public void goForward()
    {
        final WebHistory history = Engine.getHistory();
        final ObservableList<WebHistory.Entry> entryList = history.getEntries();
        final int currentIndex = history.getCurrentIndex();
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Goes forward only if a later entry exists. With three entries at index 2, go(0)
                // is called because 2 is not below 2.
                history.go((entryList.size() > 1 && currentIndex < entryList.size() - 1) ? 1 : 0);
            }
        });
    }

    /**
     * Loads a typed or given address on the JavaFX thread and adds a scheme when it is missing.
     */
    public void loadURL(final String url)
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                String tmp = toURL(url);
                if( tmp == null )
                {
                    tmp = toURL("http://" + url);
                }
                MC.Trace("DlgBrowser.loadURL:" + tmp);
                Engine.load(tmp);
            }
        });
    }

    /**
     * Replaces the page with the given markup on the JavaFX thread. The bridge arrives through the
     * same SUCCEEDED path as for a URL load.
     */
    public void loadContent(final String content)
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                Engine.loadContent(content);
            }
        });
    }

    /**
     * Returns the normalised text form of a valid URL, or null when java.net.URL rejects the
     * string.
     */
    private static String toURL(String str)
    {
        try
        {
            return new URL(str).toExternalForm();
        }
        catch( MalformedURLException exception )
        {
            return null;
        }
    }

    /**
     * Object set as window.talon on each page; page scripts call its public methods by name. It
     * reads and changes the outer frame's fields, so Hooks settings, Hello data and LastDir are
     * shared with the frame and with any later bridge.
     */
    public class JavaBridge
    {
        private WebEngine Engine;
        private MCLANG MC;

        /**
         * Each construction also resets the shared LastDir to the user home and replaces the
         * shared Toolbox.
         */
        public JavaBridge(WebEngine engine, MCLANG mc)
        {
            Engine = engine;
            MC = mc;
            LastDir = BASUTIL.GetUserHome();
            Tools = new Toolbox();
        }

        /**
         * Builds HTML table rows that pair comma-separated headings with comma-separated data.
         * There is one row per data item. Extra headings are ignored, and data without a heading
         * gets an empty label cell. For example, headings "Name,Age" and data "Bob,42,x" give
         * three rows, the last with no label.
         */
        public String GetCustomFieldsHTML(String headings, String data)
        {
            StringBuffer buf = new StringBuffer();
            STRINGCOLLECTION pfields = ParseFields(headings);
            String[] headFields = pfields.GetArray();
            int headCount = headFields.length;
            pfields = ParseFields(data);
            String[] fields = pfields.GetArray();
            int fieldCount = fields.length;
            for( int i = 0; i < fieldCount; i++ )
            {
                buf.append("<tr><td nowrap><b>");
                if( i < headCount )
                {
                    buf.append(headFields[i].trim() + ":");
                }
                buf.append("</b></td><td nowrap>");
                // Labels and values are trimmed and inserted into the HTML as they are.
                buf.append(fields[i].trim());
                buf.append("</td></tr>\n");
            }
            return buf.toString();
        }

        /**
         * This getter and the next three return the Hello data that Toolbox.HooksConnect fills.
         * Each stays empty until a connect with protocol version above 2 has succeeded.
         */
        public String GetTalonDataLocation()
        {
            return TalonDataLocation;
        }

        public String GetTalonPointGroups()
        {
            return TalonPointGroups;
        }

        public String GetTalonPoints()
        {
            return TalonPoints;
        }

        public String GetTalonVersion()
        {
            return TalonVersion;
        }

        public void HooksConnect()
        {
            MC.Trace("HooksConnect");
            // Connects only when there is no open client, so repeated calls from the page do not
            // open extra sockets.
            if( Client == null || !Client.isOpen() )
            {
                Tools.HooksConnect();
            }
        }

        /**
         * Connects when needed. Returns 0 when no open connection is reached; otherwise it returns
         * the version reported by the client.
         */
        public int HooksGetProtocolVersion()
        {
            int protocolVersion = 0;
            if( Client == null || !Client.isOpen() )
            {
                Tools.HooksConnect();
            }
            if( Client != null && Client.isOpen() )
            {
                protocolVersion = Client.GetProtocolVersion();
            }
            return protocolVersion;
        }

        /**
         * Entry point for page scripts. It queries all sources with the current TPDestinations and
         * no client ID, and returns what the full overload returns.
         */
        public boolean HooksQueryPerson(String lastName, String firstName, String middleName)
        {
            boolean result = true;
            MC.Trace("HooksQueryPerson. lastName:" + lastName + " firstName:" + firstName + " middleName:" + middleName);
            result = HooksQueryPerson(lastName, firstName, middleName, "ALL", TPDestinations, null);
            return result;
        }

        // Not public: the page's bridge calls the first public method of a name, whatever the arguments.
        private boolean HooksQueryPerson(String lastName, String firstName, String middleName, String sources, String tpDestinations, String clientID)
        {
            boolean result = true;
            MC.Trace("HooksQueryPerson. Name:" + lastName + "," + firstName + "," + middleName + " source:" + sources + " tpDestinations:" + tpDestinations);
            StringBuffer buf = new StringBuffer();
            String showForm = HooksShowForm + "";
            String autoXmt = HooksAutoXmt + "";
            // The ClientID attribute appears only for a non-empty ID, so the public overload,
            // which passes null, never sends one.
            String clientIDAttr = STRUTIL.IsStringSet(clientID) ? " ClientID=\"" + clientID + "\"" : "";
            // With the defaults the first line reads: <Query Form="Person Inquiry" SubForm="Query
            // Person" ShowForm="true" AutoTransmit="true">. Name values are placed between the
            // tags as given, and race and sex are always sent as "U".
            buf.append("<Query Form=\"Person Inquiry\" SubForm=\"Query Person\"" + clientIDAttr + " ShowForm=" + QUOTE + showForm + QUOTE + " AutoTransmit=" + QUOTE + autoXmt + QUOTE + ">" + NEWLINE);
            // Add "Sources" if set (defaults to "ALL") and add "TalonPointDestinations" if set (defaults to "ISERVICES" unless overridden through HooksSetTPDestinations)
            if( STRUTIL.IsStringSet(sources) )
            {
                buf.append("  <Sources>" + sources + "</Sources>\n");
            }
            if( STRUTIL.IsStringSet(tpDestinations) )
            {
                buf.append("  <TalonPointDestinations>" + tpDestinations + "</TalonPointDestinations>" + NEWLINE);
            }
            buf.append("  <XMLQuery>\n");
            buf.append("    <FirstName>" + firstName + "</FirstName>" + NEWLINE);
            buf.append("    <MiddleName>" + middleName + "</MiddleName>" + NEWLINE);
            buf.append("    <LastName>" + lastName + "</LastName>" + NEWLINE);
            buf.append("    <Race>U</Race>\n");
            buf.append("    <Sex>U</Sex>\n");
            buf.append("  </XMLQuery>\n");
            buf.append("</Query>");
            MC.Trace("HookQueryPerson. buf:" + buf.toString());
            // At this point we should be connected. If not, try to connect.
            if( Client == null || !Client.isOpen() )
            {
                Tools.HooksConnect();
            }
            // HooksConnect sets Client before it tries to connect, so after a failed attempt the
            // request goes to the new, unopened client.
            Client.SendHooksRequest(buf.toString());
            // The result is always true; the reply to the query is not read here.
            return result;
        }

        public void HooksSendQuery(String xml)
        {
            // Sends the given XML unchanged and does not connect first, so HooksConnect must
            // already have created Client.
            Client.SendHooksRequest(xml);
        }

        public void HooksSetAutoXmt(boolean autoXmt)
        {
            // This setter and the next change only later person queries, through the shared
            // HooksAutoXmt and HooksShowForm fields.
            HooksAutoXmt = autoXmt;
            MC.Trace("HooksSetAutoXmt:" + autoXmt);
        }

        public void HooksSetShowForm(boolean showForm)
        {
            HooksShowForm = showForm;
            MC.Trace("HooksSetShowForm:" + showForm);
        }

        public void HooksSetTPDestinations(String destinations)
        {
            // Changes the destinations used by later calls to the public HooksQueryPerson; an
            // empty value leaves the element out.
            TPDestinations = destinations;
            MC.Trace("HooksSetTPDestinations:" + destinations);
        }

        public void log(String text)
        {
            // Target of the console.log override that CheckInterface installs.
            MC.Trace("DlgBrowser.log:" + text);
        }

        /**
         * Splits text on commas into a collection, keeping commas inside double quotes and reading
         * a doubled quote inside quotes as one quote. Empty pieces between commas are skipped. For
         * example, Name,"Smith, John",Age gives Name, Smith, John and Age, and "a""b" gives a"b.
         */
        private STRINGCOLLECTION ParseFields(String data)
        {
            STRINGCOLLECTION params = new STRINGCOLLECTION(MC);
            if( STRUTIL.IsStringSet(data) )
            {
                StringBuffer buf = new StringBuffer();
                // Add each comma separated item to the collection. Double quotes
                // allow commas within an item.
                boolean inQuotes = false;
                boolean ignoreDup = false;
                for( int i = 0; i < data.length(); i++ )
                {
                    // Skips the second quote of a doubled pair, which was already appended.
                    if( ignoreDup )
                    {
                        ignoreDup = !ignoreDup;
                        continue;
                    }
                    char c = data.charAt(i);
                    if( c == '"' )
                    {
                        if( inQuotes )
                        {
                            if( i + 1 < data.length() && data.charAt(i + 1) == '\"' )
                            {
                                // In case of quotes in quotes, ignore the dupe and
                                // do NOT turn off in quotes flag
                                buf.append(c);
                                // This toggle is undone by the toggle at the end of the quote
                                // branch, so quoting stays on.
                                inQuotes = !inQuotes;
                                ignoreDup = true;
                            }
                            else
                            {
                                // going from in quotes to not
                                Tools.AddItemToCollection(buf.toString(), params, false);
                                buf = new StringBuffer();
                            }
                        }
                        // An opening quote only turns quoting on, so text already in the buffer
                        // before it stays part of the same item.
                        inQuotes = !inQuotes;
                    }
                    else
                    if( c == ',' )
                    {
                        if( inQuotes )
                        {
                            buf.append(c);
                        }
                        else
                        {
                            // Consecutive commas and a comma right after a closing quote find an
                            // empty buffer and add nothing.
                            if( buf.length() > 0 )
                            {
                                Tools.AddItemToCollection(buf.toString(), params, false);
                                buf = new StringBuffer();
                            }
                        }
                    }
                    else
                    {
                        buf.append(c);
                    }
                }
                if( buf.length() > 0 )
                {
                    // capture last piece
                    Tools.AddItemToCollection(buf.toString(), params, false);
                }
            }
            return (params);
        }

        /**
         * Called from page script through the print override. It prints the whole web page through
         * WebEngine.print once the user confirms the dialog.
         */
        public void print()
        {
            MC.Trace("DlgBrowser.print");
            PrinterJob job = PrinterJob.createPrinterJob();
            if( job != null )
            {
                if( job.showPrintDialog(null) )
                {
                    Engine.print(job);
                }
                // The job is ended whether the user printed or cancelled.
                job.endJob();
            }
        }

        /**
         * Lets page script save text to a file the user picks. The dialog opens later on the Swing
         * thread, and "Done" is returned at once, so the page never learns whether or where the
         * file was saved.
         */
        public Object SaveAs(final String contents, String validExtensionList, final String description, final String forceExt)
        {
            MC.Trace("SaveAs contents:" + contents + " list:" + validExtensionList + " description:" + description + " forceExt:" + forceExt);
            // The extension list is split on commas, e.g. "csv,txt" gives two filters for the
            // dialog.
            final String[] validExtensions = STRUTIL.Split(validExtensionList, ",");
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    BFINFO info = DLGBROWSEFILES.Browse(GetInstance(), LastDir, validExtensions, description, 0, MC);
                    boolean ret = false;
                    if( info != null )
                    {
                        // The forced extension is added only when it is missing, e.g. "report"
                        // with ".csv" becomes "report.csv", while "report.csv" stays as it is.
                        if( forceExt != null && !info.FileName.endsWith(forceExt) )
                        {
                            info.FileName += forceExt;
                        }
                        ret = info.WriteFile(contents);
                        // The chosen folder becomes the start folder of the next dialog, whether
                        // or not the write succeeded.
                        LastDir = info.Directory;
                        MC.Trace("SaveAs. ret:" + ret);
                    }
                }
            });
            return "Done";
        }

        public void SetLastDir(String lastDir)
        {
            // Lets the page choose where the next save dialog opens; a later bridge rebuild resets
            // it to the user home.
            LastDir = lastDir;
            MC.Trace("SetLastDir:" + lastDir);
        }
    }

    /**
     * Object set as window.talonpop in a popup page. It offers logging and printing only, and its
     * timeline keeps the member present until the popup's close request.
     */
    public final class PopJavaBridge
    {
        private Window Win;
        private WebEngine Engine;
        private MCLANG MC;
        private Timeline CheckTimeline;

        public PopJavaBridge(WebEngine engine, Window win, MCLANG mc)
        {
            Engine = engine;
            Win = win;
            MC = mc;
            // Listen for window closing
            Win.setOnCloseRequest(new EventHandler<javafx.stage.WindowEvent>()
            {
                @Override
                public void handle(javafx.stage.WindowEvent windowEvent)
                {
                    MC.Trace("popup windowClosing");
                    if( CheckTimeline != null )
                    {
                        CheckTimeline.stop();
                    }
                    if( Engine != null )
                    {
                        Engine = null;
                    }
                }
            });
            // Installs the member at once and then every five seconds. The timeline runs on the
            // JavaFX thread because it is built on it inside the popup callback.
            CheckPopInterface();
            Duration duration = Duration.seconds(5);
            CheckTimeline = new Timeline(new KeyFrame(duration, (ae) -> CheckPopInterface()));
            CheckTimeline.setCycleCount(Animation.INDEFINITE);
            CheckTimeline.play();
        }

        public void CheckPopInterface()
        {
            try
            {
                JSObject mainWindow = (JSObject) Engine.executeScript("window");
                Object obj = mainWindow.getMember("talonpop");
                // As in CheckInterface, a page that still holds this bridge is left untouched.
                if (obj == null || !(obj instanceof PopJavaBridge))
                {
                    MC.Trace("DlgBrowser.CheckPopInterface 'talonpop' member not found");
                    mainWindow.removeMember("talonpop");
                    mainWindow.setMember("talonpop", this);
                    MC.Trace("DlgBrowser.CheckPopInterface setMember 'talonpop'");
                    // Only print is redirected here; console.log in popups is not passed to the
                    // trace.
                    String script2 = "print = function()\n" +
                                     "{\n" +
                                     "    talonpop.print();\n" +
                                     "};";
                    Engine.executeScript(script2);
                    MC.Trace("DlgBrowser.CheckPopInterface capturing print");
                }
            }
            catch( Exception e )
            {
                String ErrMsg = "CheckPopInterface: " + e;
                MC.Trace(ErrMsg);
            }
        }

        public void log(String text)
        {
            // Trace output for popup scripts, used right after each load with "popup started".
            MC.Trace("DlgBrowser.log popup:" + text);
        }

        public void print()
        {
            MC.Trace("DlgBrowser.print popup");
            PrinterJob job = PrinterJob.createPrinterJob();
            if( job != null )
            {
                // The popup window owns the print dialog, so the dialog appears over it, and the
                // job is ended whether or not the user printed.
                if( job.showPrintDialog(Win) )
                {
                    Engine.print(job);
                }
                job.endJob();
            }
        }
    }

    /**
     * Base for work done on another thread whose result a caller waits for. The worker calls
     * SetDone once with a flag and a value, and WaitUntilDone returns after that trigger.
     */
    public abstract class ReturnData implements THREADI
    {
        // Sync objects for reply detection
        private THREADSYNC ReturnDataSync = new THREADSYNC();
        Object ReturnData = null;
        boolean ThreadDone = false;
        boolean Success;

        public Object GetReturnData()
        {
            return ReturnData;
        }

        public boolean IsDone()
        {
            return (ThreadDone);
        }

        public boolean IsSuccess()
        {
            return Success;
        }

        protected void SetDone(boolean success, Object returnData)
        {
            // The flag and value are stored before TriggerAll, so a waiter that wakes up reads the
            // final values.
            ThreadDone = true;
            Success = success;
            ReturnData = returnData;
            ReturnDataSync.TriggerAll();
        }

        public void WaitUntilDone()
        {
            ReturnDataSync.WaitForTrigger();
        }
    }

    /**
     * Runs the save dialog and the file write as a THREADI task and reports the chosen file name
     * through ReturnData.
     */
    public class SaveAsThread extends ReturnData
    {
        private String Contents;
        private String[] ValidExtensions;
        private String Description;
        private String ForceExt;

        public SaveAsThread(String contents, String[] validExtensions, String description, String forceExt)
        {
            Contents = contents;
            ValidExtensions = validExtensions;
            Description = description;
            ForceExt = forceExt;
        }

        /**
         * function and data are ignored; the task always runs SaveAs with the values given to the
         * constructor.
         */
        public void RunInThread(int function, Object data)
        {
            SaveAs(Contents, ValidExtensions, Description, ForceExt);
        }

        public boolean SaveAs(String contents, String[] validExtensions, String description, String forceExt)
        {
            MC.TraceCall("SaveAs()");
            // Unlike the bridge's SaveAs, this call runs on whatever thread calls it and returns
            // only after the dialog closes.
            BFINFO info = DLGBROWSEFILES.Browse(DlgBrowser.GetInstance(), LastDir, validExtensions, description, 0, MC);
            boolean ret = false;
            if( info != null )
            {
                if( forceExt != null && !info.FileName.endsWith(forceExt) )
                {
                    info.FileName += forceExt;
                }
                ret = info.WriteFile(contents);
                LastDir = info.Directory;
                // Success here means that a file was chosen, and the return data is its final
                // name. Whether the write worked is only in the returned boolean.
                SetDone(true, info.FileName);
            }
            else
            {
                SetDone(false, null);
            }
            return (ret);
        }
    }

    /**
     * Helpers that act on the outer frame's shared state: connecting to the hooks service and
     * filling the Hello data, parsing replies and splitting strings.
     */
    public class Toolbox
    {
        // Adds a string to a STRINGCOLLECTION. Directives are not processed here.
        private void AddItemToCollection(String item, STRINGCOLLECTION collection, boolean processDirectives)
        {
            collection.AddItem(item);
        }

        /**
         * Accepts an XML string and creates an XMLELEMENT object.<br>
         * <br>
         *
         * @param xmlString
         *            XML message
         * @return XMLELEMENT object
         */
        private XMLELEMENT GetMsgXML(String xmlString)
        {
            // Parses the replies to the TalonInfo and TalonPointInfo requests so their
            // sub-elements can be read by name.
            XMLBLDR bldr = new XMLBLDR(MC);
            return bldr.DoParse(xmlString);
        }

        /**
         * Opens a new hooks connection and greets the service. Each call replaces Client, even
         * while an older one is still set.
         */
        private void HooksConnect()
        {
            MC.TraceCall("HooksConnect. Opening socket to " + HooksIP + ":" + HooksPort);
            Client = new HooksClient(HooksIP, HooksPort, HooksUseSSL, new MCONTROL(MC, null, null));
            int err = Client.Connect();
            if( err == 0 )
            {
                // The Hello identifies this browser with "DlgBrowser_" followed by 16 random hex
                // characters, so each connection uses a different name.
                RESULTOBJ rslt = Client.PerformHello(7, "DlgBrowser_" + STRUTIL.GenerateRandomString(16, "0123456789ABCDEF"));
                if( rslt.IsSuccessFlagSet() )
                {
                    HooksVersion = rslt.GetPropertyInt("TalonHooksHelloProtocolVersion");
                    HooksSessionID = rslt.GetPropertyStr("TalonHooksHelloSessionID");
                    MC.Trace("HooksConnect. HooksVersion:" + HooksVersion + " HooksSessionID:" + HooksSessionID);
                    // Versions 2 and below only record version and session ID, so the Talon info
                    // fields keep their earlier values, which start as empty strings.
                    if( HooksVersion > 2 )
                    {
                        // Each GetHooksResult call sends a request and gets back a reply string,
                        // which is parsed before the sub-elements are read.
                        XMLELEMENT xmlResponse = GetMsgXML(Client.GetHooksResult("<TalonInfo/>"));
                        TalonDataLocation = xmlResponse.GetSubElementText("DataLocation");
                        TalonUserCode = xmlResponse.GetSubElementText("UserCode");
                        TalonVersion = xmlResponse.GetSubElementText("TalonVersion");
                        MC.Trace("HooksConnect. TalonDataLocation:" + TalonDataLocation + " TalonUserCode:" + TalonUserCode + " TalonVersion:" + TalonVersion);
                        xmlResponse = GetMsgXML(Client.GetHooksResult("<TalonPointInfo/>"));
                        TalonPoints = xmlResponse.GetSubElementText("TalonPoints");
                        TalonPointGroups = xmlResponse.GetSubElementText("TalonPointGroups");
                        MC.Trace("HooksConnect. TalonPoints:" + TalonPoints + " TalonPointGroups:" + TalonPointGroups);
                    }
                }
                else
                {
                    // A failed Hello leaves Client set but without version or Talon data; later
                    // calls see the client's open state.
                    MC.Trace("HooksConnect. Failed Hello message to Talon:\n" + rslt.GetAllMessages());
                }
            }
            else
            {
                MC.Trace("HooksConnect. Failed to connect to Talon");
            }
        }

        private void HooksDisconnect()
        {
            // Does nothing when no client was ever created.
            if( Client != null )
            {
                Client.Disconnect();
            }
        }

        /**
         * Given a raw string, extract and return the first piece. <br>
         * <br>
         * It doesn't count parentheses, just breaks on the first space. <br>
         * <br>
         * The return array is composed of the command and the remainder of the
         * command line. If no remainder, item 1 (the remain item) is empty.<br>
         * <br>
         *
         * @param rawString
         *            command to parse
         * @return array of command and remainder items.
         */
        private String[] SplitFirstCommand(String rawString)
        {
            String first;
            String remainder;
            // Splits at the first space only, e.g. "open file.txt now" gives "open" and "file.txt
            // now". A leading space gives an empty first item, e.g. " x" gives "" and "x".
            int firstSpace = rawString.indexOf(" ");
            if( firstSpace != -1 )
            {
                // command followed by a remainder
                first = rawString.substring(0, firstSpace);
                remainder = rawString.substring(firstSpace).trim();
            }
            else
            {
                // just the command
                first = rawString;
                remainder = "";
            }
            return (new String[]
            { first, remainder });
        }
    }

    /**
     * Prints a node scaled to the printable page width, spread over as many pages as needed.
     */
    public class NodePrinter
    {
        /**
         * The scale and rectangle are only set and read through the accessors below; print takes
         * its scale from getPrintInfo.
         */
        private double scale = 1.0;
        private Rectangle printRectangle;

        /**
         * Fits the node's scene width to the printable width and prints it page by page, row by
         * row, by shifting a translate between pages. The node's clip and transform list are
         * changed during printing, so this must run on the JavaFX thread.
         */
        public boolean print(PrinterJob job, boolean showPrintDialog, Node node)
        {
            // The scene's window owns the dialog when it is shown here; a node without a scene has
            // no owner window.
            Window window = node.getScene() != null ? node.getScene().getWindow() : null;
            if( showPrintDialog && !job.showPrintDialog(window) )
            {
                return false;
            }
            PageLayout pageLayout = job.getJobSettings().getPageLayout();
            // use printable bounds for layout
            double pageWidth = pageLayout.getPrintableWidth();
            double pageHeight = pageLayout.getPrintableHeight();
            MC.Trace("DlgBrowser.NodePrinter pageWidth:" + pageWidth + " pageHeight:" + pageHeight);
            PrintInfo printInfo = getPrintInfo(pageLayout, node);
            // The scene's position and size define the area printed, so what is captured is the
            // scene's visible area, not the full page length.
            double printRectX = node.getScene().getX();
            double printRectY = node.getScene().getY();
            double printRectWidth = node.getScene().getWidth();
            double printRectHeight = node.getScene().getHeight();
            MC.Trace("DlgBrowser.NodePrinter printRectX:" + printRectX + " printRectY:" + printRectY + " printRectWidth:" + printRectWidth + " printRectHeight:" + printRectHeight);
            // Save old node properties before resetting them
            Node oldClip = node.getClip();
            // The current transforms are copied so they can be put back exactly once all pages are
            // printed.
            ArrayList<Transform> oldTransforms = new ArrayList<>(node.getTransforms());
            // calculate layout transformations
            node.setClip(new Rectangle(printRectX, printRectY, printRectWidth, printRectHeight));
            int columns = printInfo.getColumnCount();
            int rows = printInfo.getRowCount();
            double localScale = printInfo.getScale();
            MC.Trace("DlgBrowser.NodePrinter columns:" + columns + " rows:" + rows + " localScale:" + localScale);
            // Transforms in the list take effect from last to first, so the grid shift works in
            // unscaled units, then the origin moves, and finally the result is scaled.
            node.getTransforms().add(new Scale(localScale, localScale));
            node.getTransforms().add(new Translate(-printRectX, -printRectY)); // set "origin"
            // Initialize translate transform which helps to move to next page
            Translate gridTransform = new Translate();
            node.getTransforms().add(gridTransform);
            // Iterate over columns and rows, printing the page
            boolean success = true;
            for( int row = 0; row < rows; row++ )
            {
                for( int col = 0; col < columns; col++ )
                {
                    // Shifts are divided by the scale because the grid translate sits inside the
                    // scale, e.g. page height 720 at scale 0.5 moves row 1 up by 1440 scene units.
                    gridTransform.setX(-col * pageWidth / localScale);
                    gridTransform.setY(-row * pageHeight / localScale);
                    // One failed page makes the result false, but the remaining pages are still
                    // sent.
                    success &= job.printPage(pageLayout, node);
                }
            }
            // Restore old transform(s)
            node.getTransforms().clear();
            node.getTransforms().addAll(oldTransforms);
            node.setClip(oldClip);
            return success;
        }

        public double getScale()
        {
            return scale;
        }

        public void setScale(double scale)
        {
            this.scale = scale;
        }

        public Rectangle getPrintRectangle()
        {
            return printRectangle;
        }

        public void setPrintRectangle(Rectangle printRectangle)
        {
            this.printRectangle = printRectangle;
        }

        /**
         * Derives the scale and page grid from the printable area and the scene size. With a
         * printable width of 540, a printable height of 720 and a 1024 by 2000 scene, the scale is
         * about 0.527 and the height becomes about 1055. That gives 2 rows and 1 column.
         */
        public PrintInfo getPrintInfo(PageLayout pageLayout, Node node)
        {
            double contentWidth = pageLayout.getPrintableWidth();
            double contentHeight = pageLayout.getPrintableHeight();
            double localScale = contentWidth / node.getScene().getWidth();
            MC.Trace("DlgBrowser.getPrintInfo contentWidth:" + contentWidth + " contentHeight:" + contentHeight + " localScale:" + localScale);
            // Because the scale is chosen from the width, the scaled width equals the printable
            // width and the column count comes to 1.
            double width = node.getScene().getWidth() * localScale;
            double height = node.getScene().getHeight() * localScale;
            MC.Trace("DlgBrowser.getPrintInfo width:" + width + " height:" + height);
            // Math.ceil rounds each count up so that a partly filled last page is still printed.
            int cCount = (int) Math.ceil(width / contentWidth);
            int rCount = (int) Math.ceil(height / contentHeight);
            return new PrintInfo(localScale, rCount, cCount);
        }
    }

    /**
     * Holds one result of getPrintInfo: the scale, then the row count, then the column count, in
     * the constructor's order.
     */
    public static class PrintInfo
    {
        final double scale;
        final int rowCount;
        final int columnCount;

        public PrintInfo(double scale, int rowCount, int columnCount)
        {
            this.scale = scale;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
        }

        public double getScale()
        {
            return scale;
        }

        public int getRowCount()
        {
            return rowCount;
        }

        public int getColumnCount()
        {
            return columnCount;
        }
    }
} // end of:class DlgBrowser
