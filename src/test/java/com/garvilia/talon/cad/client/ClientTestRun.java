package com.garvilia.talon.cad.client;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.util.swing.JCONTAINER;
import com.garvilia.util.swing.SCJTEXTFIELD;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The program started from a copy of prog/ with some settings changed, and the Swing steps the
 * tests drive it with.
 */
public final class ClientTestRun
{
	private ClientTestRun()
	{
	}

	/**
	 * Copies prog/ into dir and sets the settings ("Key=Value") in its talon.ini.
	 */
	public static String CopyProg(Path dir, String... settings) throws Exception
	{
		Path from = Paths.get("prog");
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p) && !p.getFileName().toString().equals("trace.log"))
				{
					Path to = dir.resolve(from.relativize(p).toString());
					Files.createDirectories(to.getParent());
					Files.copy(p, to);
				}
		}
		String ini = Files.readString(dir.resolve("talon.ini"));
		List<String> all = new ArrayList<String>(List.of("TraceToConsole=false", "CADLocalInterfaceTest_RunStatusUpdates=false"));
		all.addAll(List.of(settings));
		for (String setting : all)
		{
			String key = setting.substring(0, setting.indexOf('='));
			Matcher m = Pattern.compile("^" + Pattern.quote(key) + "=.*$", Pattern.MULTILINE).matcher(ini);
			ini = m.find() ? m.replaceFirst(Matcher.quoteReplacement(setting)) : ini + "\n" + setting + "\n";
		}
		Files.writeString(dir.resolve("talon.ini"), ini);
		return dir.toString();
	}

	/**
	 * Starts the program on a thread of its own, for starts that wait on a dialog.
	 */
	public static FutureTask<TalonClientController> StartInBackground(String progDir)
	{
		FutureTask<TalonClientController> start = new FutureTask<TalonClientController>(() -> TalonStart.Start(progDir, false));
		new Thread(start, "test start").start();
		return start;
	}

	/**
	 * Starts the program and signs on in the sign-in dialog that shows first: the user and a
	 * password in its own fields, the unit in the CAD logon form it embeds; then OK.
	 */
	public static TalonClientController SignOn(String progDir, String user, String unit) throws Exception
	{
		FutureTask<TalonClientController> start = StartInBackground(progDir);
		Window dlg = WaitFor(() -> ShowingWindowWith(JPasswordField.class));
		OnEdt(() -> {
			for (JTextField field : Find(dlg, JTextField.class))
				if (field instanceof SCJTEXTFIELD && "Unit".equals(((SCJTEXTFIELD) field).GetControlID()))
					field.setText(unit);
				else if (field instanceof SCJTEXTFIELD)
					field.setText("formuser");
				else
					field.setText(field instanceof JPasswordField ? "secret" : user);
			Button(dlg, "OK").doClick();
		});
		return start.get(30, TimeUnit.SECONDS);
	}

	/**
	 * The work's result, got on the event thread; the work's own exception is thrown.
	 */
	public static <T> T OnEdt(Callable<T> work) throws Exception
	{
		List<T> result = new ArrayList<T>();
		List<Exception> failure = new ArrayList<Exception>();
		if (SwingUtilities.isEventDispatchThread())
			return work.call();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.add(work.call());
			}
			catch (Exception e)
			{
				failure.add(e);
			}
		});
		if (!failure.isEmpty())
			throw failure.get(0);
		return result.get(0);
	}

	public static void OnEdt(Runnable work) throws Exception
	{
		SwingUtilities.invokeAndWait(work);
	}

	/**
	 * The probe's first answer that is neither null nor false, asked for up to ten seconds on the
	 * event thread; null when none came.
	 */
	public static <T> T WaitFor(Callable<T> probe) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			T found = OnEdt(probe);
			if (found != null && !Boolean.FALSE.equals(found))
				return found;
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Whether the test comes true within five seconds (asked off the event thread).
	 */
	public static boolean Until(Callable<Boolean> test) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			if (test.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	public static <T> List<T> Find(Component root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(Find(child, type));
		return found;
	}

	/**
	 * The showing window that holds a component of that type, or null.
	 */
	public static Window ShowingWindowWith(Class<? extends Component> type)
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && !Find(w, type).isEmpty())
				return w;
		return null;
	}

	/**
	 * The showing dialog with that title, once there is one (null after ten seconds).
	 */
	public static Window ShowingDialog(String title) throws Exception
	{
		return WaitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
					return w;
			return null;
		});
	}

	/**
	 * The program's window (a WINMGR: the listener of its top container) of that class that
	 * shows, the newest once there is one (null after ten seconds).
	 */
	public static <T> T ShowingWindowOf(Class<T> type) throws Exception
	{
		return WaitFor(() -> {
			T found = null;
			for (Window w : Window.getWindows())
			{
				List<JCONTAINER> tops = Find(w, JCONTAINER.class);
				if (w.isShowing() && !tops.isEmpty() && type.isInstance(tops.get(0).GetListener()))
					found = type.cast(tops.get(0).GetListener());
			}
			return found;
		});
	}

	/**
	 * Ends the program and closes the windows it leaves open (the process goes on in a test).
	 */
	public static void Exit(TalonClientController cc) throws Exception
	{
		cc.Exit();
		OnEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Runs the action, which asks a question, and answers it.
	 */
	public static void Answer(Runnable action, int answer) throws Exception
	{
		SwingUtilities.invokeLater(action);
		Window asked = WaitFor(() -> ShowingWindowWith(JOptionPane.class));
		if (asked == null)
			throw new AssertionError("no question asked");
		OnEdt(() -> Find(asked, JOptionPane.class).get(0).setValue(answer));
		OnEdt(() -> null);
	}

	/**
	 * The first row whose cell in that column reads value, once there is one.
	 */
	public static int Row(JTable table, int col, String value) throws Exception
	{
		return WaitFor(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				if (value.equals(table.getValueAt(row, col)))
					return row;
			return null;
		});
	}

	/**
	 * The item of the main window's menu with that text.
	 */
	public static JMenuItem MenuItem(TalonClientController cc, String menu, String text) throws Exception
	{
		return OnEdt(() -> {
			for (Component c : TUITools.GetMenu(cc.GetWin().GetMenuBar(), menu).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					return (JMenuItem) c;
			return null;
		});
	}

	public static JButton Button(Container cont, String text)
	{
		for (JButton b : Find(cont, JButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/**
	 * Two clicks on the cell, as the table's mouse listeners hear a double-click.
	 */
	public static void DoubleClick(JTable table, int row, int col) throws Exception
	{
		OnEdt(() -> {
			java.awt.Rectangle r = table.getCellRect(row, col, true);
			for (int count = 1; count <= 2; count++)
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					r.x + 2, r.y + 2, count, false, MouseEvent.BUTTON1));
		});
	}
}
