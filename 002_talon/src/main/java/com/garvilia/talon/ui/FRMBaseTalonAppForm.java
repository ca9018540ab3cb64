package com.garvilia.talon.ui;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.cfs.CFSMainWin;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.talon.user.TalonUserInfo;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SCRIPTEXEC;
import com.garvilia.util.SELFCOLOREDI;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.WINMGR;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.JFRAME;
import com.garvilia.util.swing.LAYEREDCONTMGR;
import com.garvilia.util.toolbar.TBXEVENT;
import com.garvilia.util.toolbar.TOOLBARSCRIPTMGR;
import com.garvilia.ww.WWCONSOLE;
import com.garvilia.xml.ATTS;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The program's main window. Its menu bar has the File (Calls For Service: the CFS window, Exit),
 * View (one item per view) and Configure menus, which plug-ins add items to. On the
 * left stand the indicators (GetIndicatorPanel) above the nav area: a layered container ("Main
 * Nav Layer") whose layers the parts add (GetLayeredContainerManager); the layer named after the
 * current view (view name + " Layer [nav]") is shown with it. The view area on the right shows the current
 * view (GetViewController), and the status bar below takes the parts' status fields
 * (GetStatusBar). Night mode (the user's setting NightMode) gives the windows dark colours.
 * Closing the window, like File > Exit, asks the client controller to end the program.
 */
public class FRMBaseTalonAppForm extends JFRAME
{
	public static final Color NIGHT_BACKGROUND = new Color(48, 48, 56);
	public static final Color NIGHT_FOREGROUND = new Color(224, 224, 224);
	public static final Color NIGHT_TABLE_BACKGROUND = new Color(30, 30, 38);
	private static final Color[] DAY_HEADER_COLORS = {Color.BLACK, new Color(184, 207, 229)};
	private static final Color[] NIGHT_HEADER_COLORS = {NIGHT_FOREGROUND, new Color(70, 70, 96)};

	public static final String NAV_LAYERED_CONTAINER = "Main Nav Layer";
	public static final String NAV_LAYER_SUFFIX = " Layer [nav]";
	private static final String NAV_DEFAULT_LAYER = "Default" + NAV_LAYER_SUFFIX;
	private static final String SETTING_NightMode = "NightMode";

	private TalonClientController ClientController;
	private TViewController ViewController;
	private CountIndicatorPanelManager IndicatorPanel;
	private NavLayers LayeredContMgr;
	private JPanel ViewArea = new JPanel(new BorderLayout());
	private JCONTAINER StatusBar;
	private JMenuBar MenuBar = new JMenuBar();
	private JMenu ViewMenu;
	private ButtonGroup ViewGroup = new ButtonGroup();
	private Map<String, JRadioButtonMenuItem> ViewItems = new HashMap<String, JRadioButtonMenuItem>();
	private String Title;
	private boolean NightMode;
	private SCRIPTEXEC UIScriptEngine;
	private TOOLBARSCRIPTMGR ToolBar;
	private boolean ToolBarLoaded;
	private WWManager WW = new WWManager();
	private HyperlinkListener LinkOpener = new LinkOpener();

	/**
	 * The controller must already have its engine and user.
	 */
	public FRMBaseTalonAppForm(TalonClientController clientController, String title)
	{
		super(title, true, clientController.GetMC());
		ClientController = clientController;
		Title = title;
		AddMenus();
		AddControls(GetJTop());
		ViewController = new TViewController(this, clientController, MC);
		((JFrame) GetFrame()).setJMenuBar(MenuBar);
		GetFrame().setIconImage(GetImage("talon16x16.gif"));
		SetSavePositionAndSize(MC.GetSys(), "TalonMain");
		TalonAppSettings settings = GetSettings();
		SetNightMode(settings != null && settings.GetParameter(SETTING_NightMode, false));
	}

	private void AddMenus()
	{
		JMenu file = new JMenu(TViewNames.Menu_File);
		JMenuItem cfs = new JMenuItem("Calls For Service");
		cfs.addActionListener(e -> new CFSMainWin(this, MC.GetSys(), ClientController, new TBaseObj("CFSMainWin", MC)));
		file.add(cfs);
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(e -> Exit());
		file.add(exit);
		MenuBar.add(file);

		ViewMenu = new JMenu(TViewNames.Menu_View);
		MenuBar.add(ViewMenu);

		MenuBar.add(new JMenu(TViewNames.Menu_Configure));
	}

	private void AddControls(JCONTAINER top)
	{
		top.SetInitialMinSize(1000, 680);
		top.Format(JCONTAINER.TOP | JCONTAINER.FILL_Y);
		JCONTAINER nav = top.AddContainer();
		nav.setPreferredSize(new Dimension(190, 10));
		nav.setMinimumSize(nav.getPreferredSize());
		nav.Format(JCONTAINER.FILL_X);
		IndicatorPanel = new CountIndicatorPanelManager(this, nav.AddContainer(), MC);
		nav.NextLine();
		nav.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		JCONTAINER layered = nav.AddContainer();
		LayeredContMgr = new NavLayers(MC);
		LayeredContMgr.AddLayeredContainer(NAV_LAYERED_CONTAINER, layered);
		LayeredContMgr.AddManagedLayerJCONTAINER(layered, NAV_DEFAULT_LAYER, true);

		top.Format(JCONTAINER.FILL_X | JCONTAINER.FILL_Y);
		ViewArea.setOpaque(false);
		top.Add(ViewArea);
		top.NextLine(0);
		top.Format(JCONTAINER.FILL_X | JCONTAINER.SPAN);
		StatusBar = top.AddContainer();
		top.Format(0);
	}

	/**
	 * Shows the window with its first view: the incident list, else the first view added.
	 */
	public void ShowMainWindow()
	{
		Runnable show = () -> {
			Display();
			String first = ViewController.GetView(TViewNames.CAD_Incidents) != null ? TViewNames.CAD_Incidents : null;
			if (first == null && !ViewController.GetViewNames().isEmpty())
				first = ViewController.GetViewNames().get(0);
			if (first != null)
				ViewController.ActivateView(first);
		};
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(show);
			}
			catch (Exception e)
			{
				MC.TraceError("FRMBaseTalonAppForm: could not show the main window", e);
			}
		}
	}

	public TalonClientController GetClientController()
	{
		return ClientController;
	}

	public TViewController GetViewController()
	{
		return ViewController;
	}

	public CountIndicatorPanelManager GetIndicatorPanel()
	{
		return IndicatorPanel;
	}

	/**
	 * The manager of the nav area's layered container, NAV_LAYERED_CONTAINER.
	 */
	public LAYEREDCONTMGR GetLayeredContainerManager()
	{
		return LayeredContMgr;
	}

	public JCONTAINER GetStatusBar()
	{
		return StatusBar;
	}

	public JMenuBar GetMenuBar()
	{
		return MenuBar;
	}

	/**
	 * The view controller has added a view: it gets an item in the View menu.
	 */
	void ViewAdded(final String viewName)
	{
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(viewName);
		item.addActionListener(e -> ViewController.ActivateView(viewName));
		ViewGroup.add(item);
		ViewItems.put(viewName, item);
		ViewMenu.add(item);
	}

	/**
	 * Shows the view's controls in the view area, with the view's nav layer (or an empty one).
	 */
	void ShowView(String viewName, JComponent viewControls)
	{
		ViewArea.removeAll();
		ViewArea.add(viewControls, BorderLayout.CENTER);
		String layer = viewName + NAV_LAYER_SUFFIX;
		LayeredContMgr.ShowLayer(LayeredContMgr.HasLayer(layer) ? layer : NAV_DEFAULT_LAYER);
		if (ViewItems.containsKey(viewName))
			ViewItems.get(viewName).setSelected(true);
		((JFrame) GetFrame()).setTitle(Title + " - " + viewName);
		ViewArea.revalidate();
		ViewArea.repaint();
	}

	public boolean IsNightMode()
	{
		return NightMode;
	}

	/**
	 * Switches night mode and gives the window and the current view its colours.
	 */
	public void SetNightMode(boolean nightMode)
	{
		NightMode = nightMode;
		GetJTop().setBackground(nightMode ? NIGHT_BACKGROUND : UIManager.getColor("Panel.background"));
		GetJTop().setForeground(nightMode ? NIGHT_FOREGROUND : UIManager.getColor("Label.foreground"));
		ChangeColors(GetJTop(), true);
		if (ViewController != null)
			ViewController.ReactivateView();
	}

	/**
	 * The foreground and background of table headers.
	 */
	public Color[] GetTableHeaderColors()
	{
		return (NightMode ? NIGHT_HEADER_COLORS : DAY_HEADER_COLORS).clone();
	}

	/**
	 * Gives the container's panels, labels and check boxes the window's colours and, with
	 * includeTables, its tables the table colours. A control with colours of its own
	 * (SELFCOLOREDI) gets those.
	 */
	public void ChangeColors(JCONTAINER cont, boolean includeTables)
	{
		ApplyColors(cont, GetJTop().getForeground(), GetJTop().getBackground(), includeTables);
	}

	private void ApplyColors(Component c, Color fg, Color bg, boolean includeTables)
	{
		if (c instanceof SELFCOLOREDI)
		{
			Color[] own = ((SELFCOLOREDI) c).GetColors(this);
			if (own != null && own.length > 1)
			{
				c.setForeground(own[0]);
				c.setBackground(own[1]);
				if (c instanceof JComponent)
					((JComponent) c).setOpaque(own[1] != null);
			}
			return;
		}
		if (c instanceof JPanel || c instanceof JViewport)
			c.setBackground(bg);
		else if (c instanceof JLabel || c instanceof JCheckBox)
			c.setForeground(fg);
		else if (c instanceof JTable && includeTables)
		{
			JTable table = (JTable) c;
			table.setForeground(NightMode ? NIGHT_FOREGROUND : UIManager.getColor("Table.foreground"));
			table.setBackground(NightMode ? NIGHT_TABLE_BACKGROUND : UIManager.getColor("Table.background"));
			table.getTableHeader().setForeground(GetTableHeaderColors()[0]);
			table.getTableHeader().setBackground(GetTableHeaderColors()[1]);
			if (table.getParent() instanceof JViewport)
				table.getParent().setBackground(table.getBackground());
			return;
		}
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				ApplyColors(child, fg, bg, includeTables);
	}

	/**
	 * An image file of the program directory; an empty image when there is none.
	 */
	public Image GetImage(String name)
	{
		return TUITools.LoadImage(name, MC);
	}

	/**
	 * Gives the dialog the program's icon.
	 */
	public void SetAppIcon(WINMGR win)
	{
		win.GetWindow().setIconImage(GetImage("talon16x16.gif"));
	}

	/**
	 * Centres the main window over the component (the screen for null).
	 */
	public void CenterInWindow(Component comp)
	{
		GetFrame().setLocationRelativeTo(comp);
	}

	/**
	 * Shows the dialog over the main window in its colours, with the program's icon; a modal
	 * dialog returns when closed.
	 */
	public void DisplayWindow(WINMGR dlg)
	{
		DisplayWindow(dlg, false, false, true);
	}

	public void DisplayWindow(WINMGR win, boolean centerOverMain, boolean toFront)
	{
		DisplayWindow(win, centerOverMain, toFront, true);
	}

	/**
	 * Shows the window, in the main window's colours when changeColors, with the program's icon;
	 * centred over the main window and brought to the front when asked.
	 */
	public void DisplayWindow(WINMGR win, boolean centerOverMain, boolean toFront, boolean changeColors)
	{
		if (changeColors)
			ChangeColors(win);
		SetAppIcon(win);
		win.Display();
		if (centerOverMain && win.GetWindow().isShowing())
			win.GetWindow().setLocationRelativeTo(GetFrame());
		if (toFront && win.GetWindow().isShowing())
			win.RequestWinToFront();
	}

	/**
	 * The engine that runs the main window's scripts (nav buttons); the window is its bean
	 * "Win".
	 */
	public synchronized SCRIPTEXEC GetUIScriptEngine()
	{
		if (UIScriptEngine == null)
		{
			UIScriptEngine = new SCRIPTEXEC(MC);
			UIScriptEngine.RegisterScriptBean("Win", this);
		}
		return UIScriptEngine;
	}

	/**
	 * The scripts the program's events run, from the toolbar definition file that the setting
	 * ToolbarDefinition names in the program directory; null without one.
	 */
	public synchronized TOOLBARSCRIPTMGR GetToolBarManager()
	{
		if (!ToolBarLoaded)
		{
			ToolBarLoaded = true;
			String file = MC.GetSys() == null ? null : MC.GetSys().GetParameter("ToolbarDefinition", (String) null);
			String text = STRUTIL.IsStringSet(file, true) ? MC.GetSys().GetProgDir().ReadFile(file.trim(), "toolbar definition") : null;
			XMLELEMENT def = text == null ? null : new ToolbarParser(MC).DoParse(text);
			if (def != null)
				ToolBar = new TOOLBARSCRIPTMGR(def, GetUIScriptEngine(), MC);
		}
		return ToolBar;
	}

	/**
	 * Opens the links of detail pages with the desktop's browser.
	 */
	public HyperlinkListener GetDefaultHyperLinkListener()
	{
		return LinkOpener;
	}

	public WWManager GetWWManager()
	{
		return WW;
	}

	/**
	 * Asks the client controller to end the program.
	 */
	public void Exit()
	{
		ClientController.Exit();
	}

	/**
	 * Closing the window is File > Exit.
	 */
	protected void BtnCancel()
	{
		Exit();
	}

	private TalonAppSettings GetSettings()
	{
		TalonUserInfo user = ClientController.GetUserInfo();
		return user == null ? null : user.GetTalonSettings();
	}

	/**
	 * Shows the console window.
	 */
	public class WWManager
	{
		private WWCONSOLE Console;

		public synchronized WWCONSOLE ShowConsole()
		{
			if (Console == null)
				Console = new WWCONSOLE(MC);
			Console.Display();
			return Console;
		}
	}

	/**
	 * The nav area's layers, which remembers their names.
	 */
	private static class NavLayers extends LAYEREDCONTMGR
	{
		private Set<String> Names = new HashSet<String>();

		private NavLayers(MCTRACE mc)
		{
			super(mc);
		}

		public JCONTAINER AddManagedLayerJCONTAINER(JCONTAINER layeredCont, String layerName, boolean show)
		{
			Names.add(layerName);
			return super.AddManagedLayerJCONTAINER(layeredCont, layerName, show);
		}

		private boolean HasLayer(String layerName)
		{
			return Names.contains(layerName);
		}
	}

	private static class ToolbarParser extends XMLBLDR
	{
		private ToolbarParser(MCTRACE mc)
		{
			super("ToolbarParser", mc);
			SetGenerateProperties(true);
		}

		protected XMLELEMENT GenerateElement(String name, ATTS attrs)
		{
			return "Event".equals(name) ? new TBXEVENT(attrs, MC) : super.GenerateElement(name, attrs);
		}
	}

	private class LinkOpener implements HyperlinkListener
	{
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
				return;
			MC.Trace("FRMBaseTalonAppForm: link " + e.getURL());
			try
			{
				if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
					Desktop.getDesktop().browse(e.getURL().toURI());
			}
			catch (Exception ex)
			{
				MC.TraceError("FRMBaseTalonAppForm: could not open " + e.getURL(), ex);
			}
		}
	}
}
