package com.garvilia.talon.tims.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.garvilia.talon.TalonClientController;
import com.garvilia.talon.TalonStart;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;

import com.sun.net.httpserver.HttpServer;

import hooksserver.HooksServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.print.Printer;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The browser window as the running client opens it (File > Browser, on the start page that the
 * settings name), with the hooks server on a free loopback port.
 */
class DlgBrowserTest
{
	@TempDir
	static Path Dir;
	static Path Prog;
	static HooksServer Server;
	static TalonClientController CC;
	DlgBrowser Browser;

	@BeforeAll
	static void StartClient() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		assumeTrue(StartJavaFX(), "JavaFX can't start: GTK 2 is loaded (run with -Djdk.gtk.version=3)");
		Prog = Dir.resolve("prog");
		try (Stream<Path> files = Files.walk(Paths.get("prog")))
		{
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, Prog.resolve(Paths.get("prog").relativize(f).toString()));
		}
		Server = new HooksServer(Prog.resolve("hooks").toString(), 0);
		Path ini = Prog.resolve("talon.ini");
		Files.writeString(ini, Files.readString(ini).replace("TalonHooks_Port=46657", "TalonHooks_Port=" + Server.GetPort())
			+ "\nTraceToConsole=false\n");
		CC = TalonStart.Start(Prog.toString(), false);
	}

	/**
	 * Starts JavaFX, or finds it running. It fails (and a JFXPanel would wait for ever) where AWT
	 * has loaded GTK 2 into this JVM before, as its desktop calls do when jdk.gtk.version is unset.
	 */
	private static boolean StartJavaFX() throws Exception
	{
		CompletableFuture<Boolean> up = new CompletableFuture<Boolean>();
		new Thread(() -> {
			try
			{
				Platform.startup(() -> up.complete(true));
			}
			catch (IllegalStateException running)
			{
				up.complete(true);
			}
			catch (RuntimeException e)
			{
				up.complete(false);
			}
		}).start();
		try
		{
			return up.get(20, TimeUnit.SECONDS);
		}
		catch (TimeoutException e)
		{
			return false;
		}
	}

	@AfterAll
	static void StopClient() throws Exception
	{
		if (CC != null)
			CC.Exit();
		if (Server != null)
			Server.Stop();
	}

	@AfterEach
	void CloseBrowser() throws Exception
	{
		if (Browser != null)
			SwingUtilities.invokeAndWait(() -> Browser.dispatchEvent(new WindowEvent(Browser, WindowEvent.WINDOW_CLOSING)));
		for (Stage popup : Popups())
			Platform.runLater(() -> popup.fireEvent(new javafx.stage.WindowEvent(popup, javafx.stage.WindowEvent.WINDOW_CLOSE_REQUEST)));
	}

	/**
	 * The start page loads with its title, a full progress bar and the status its script sets; a
	 * link, Back and Fwd move through the history; a page that is not there brings the alert.
	 */
	@Test
	void browsesBackAndForwardAndAlertsWhenAPageFailsToLoad() throws Exception
	{
		OpenBrowser();
		assertEquals(100, Find(Browser, JProgressBar.class, null).getValue());
		assertTrue(Find(Browser, JTextField.class, null).getText().endsWith("/templates/browser_start.html"));

		Js("document.getElementById('page2').click()");
		WaitFor(() -> "Second Page".equals(Browser.getTitle()));
		Click("Back");
		WaitFor(() -> "Talon Browser".equals(Browser.getTitle()));
		Click("Fwd");
		WaitFor(() -> "Second Page".equals(Browser.getTitle()));

		SwingUtilities.invokeAndWait(() -> Find(Browser, JTextField.class, null).setText(Prog.resolve("templates/none.html").toUri().toString()));
		Click("Go");
		JDialog alert = WaitForDialog(d -> Message(d).startsWith("Browser connection failed."));
		assertTrue(Message(alert).contains("none.html"));
		CloseDialogs();
	}

	/**
	 * The page's bridge, also after a garbage collection: custom fields as table rows,
	 * console.log to the trace, the hooks calls answered by the server (which logs the query),
	 * SaveAs through the file chooser, print().
	 */
	@Test
	void javaScriptBridgeReachesTheProgramAndTheHooksServer() throws Exception
	{
		OpenBrowser();
		System.gc();
		assertEquals("<tr><td nowrap><b>Case:</b></td><td nowrap>24-0117</td></tr>\n"
			+ "<tr><td nowrap><b>Officer, badge:</b></td><td nowrap>said \"stop\"</td></tr>\n"
			+ "<tr><td nowrap><b></b></td><td nowrap>extra</td></tr>\n",
			Js("talon.GetCustomFieldsHTML('Case,\"Officer, badge\"', '24-0117,\"said \"\"stop\"\"\",extra')"));
		Js("console.log('from the page')");
		assertTrue(Trace().contains("DlgBrowser.log:from the page"));

		assertEquals(7, Js("talon.HooksGetProtocolVersion()"));
		assertEquals("7.4.2", Js("talon.GetTalonVersion()"));
		assertEquals("ISERVICES,LEIN,NCIC", Js("talon.GetTalonPoints()"));
		assertEquals(true, Js("talon.HooksQueryPerson('SMITH', 'JOHN', 'Q')"));
		WaitFor(() -> Server.GetQueries().size() == 1);
		String query = Server.GetQueries().get(0);
		assertTrue(query.contains("ShowForm=\"false\" AutoTransmit=\"true\""), query);
		assertTrue(query.contains("<LastName>SMITH</LastName>") && query.contains("<FirstName>JOHN</FirstName>"), query);

		assertEquals("Done", Js("talon.SaveAs('saved text', 'txt', 'Text files', '.txt')"));
		JFileChooser chooser = Find(WaitForDialog(d -> Find(d, JFileChooser.class, null) != null), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(Dir.resolve("fields").toFile());
			chooser.approveSelection();
		});
		WaitFor(() -> new File(Dir.toFile(), "fields.txt").isFile());
		assertEquals("saved text", Files.readString(Dir.resolve("fields.txt")));

		if (Printer.getDefaultPrinter() == null)
		{
			Js("print()");
			assertTrue(Trace().contains("DlgBrowser.print"));
		}
	}

	/**
	 * With no hooks server the connection fails as traced, the version stays 0 and a query goes
	 * nowhere.
	 */
	@Test
	void hooksConnectFailsWithTheServerDown() throws Exception
	{
		int closedPort;
		try (ServerSocket s = new ServerSocket(0))
		{
			closedPort = s.getLocalPort();
		}
		CC.GetMC().GetSys().SetParameter("TalonHooks_Port", Integer.toString(closedPort));
		try
		{
			OpenBrowser();
		}
		finally
		{
			CC.GetMC().GetSys().SetParameter("TalonHooks_Port", Integer.toString(Server.GetPort()));
		}
		int queries = Server.GetQueries().size();
		assertEquals(0, Js("talon.HooksGetProtocolVersion()"));
		assertTrue(Trace().contains("HooksConnect. Failed to connect to Talon"));
		assertEquals(true, Js("talon.HooksQueryPerson('SMITH', 'JOHN', 'Q')"));
		assertEquals(queries, Server.GetQueries().size());
	}

	/**
	 * A link to a PDF puts the file into the data directory's PDF folder and hands it to the
	 * desktop's viewer.
	 */
	@Test
	void pdfLinkIsDownloadedAndHandedToTheViewer() throws Exception
	{
		OpenBrowser();
		Js("document.getElementById('pdf').click()");
		WaitFor(() -> Trace().contains("StartFile: "));
		assertArrayEquals(Files.readAllBytes(Prog.resolve("templates/sample.pdf")),
			Files.readAllBytes(Paths.get(CC.GetTalonEngine().GetDataDir().GetFilePath("PDF/sample.pdf"))));
		assertTrue(Trace().contains("sample.pdf"));

		// Sent without a length (chunked), the file is saved just the same.
		ChunkedPdfIsSaved(url -> {
			SwingUtilities.invokeAndWait(() -> Find(Browser, JTextField.class, null).setText(url));
			Click("Go");
		});
	}

	/**
	 * A new window, by window.open or by a link, gets its own bridge: its page's talonpop.log
	 * reaches the trace, also after a garbage collection.
	 */
	@Test
	void popupWindowsGetTheirBridge() throws Exception
	{
		OpenBrowser();
		int at = Trace().length();
		Js("window.open('browser_page2.html')");
		Js("document.getElementById('page2new').click()");
		WaitFor(() -> Trace().substring(at).split("DlgBrowser.log popup:popup started").length == 3);
		System.gc();
		for (Stage popup : Popups())
			OnFx(() -> ((WebView) popup.getScene().getRoot()).getEngine().executeScript("talonpop.log('after gc')"));
		assertEquals(3, Trace().substring(at).split("DlgBrowser.log popup:after gc").length);
	}

	/**
	 * A link to a PDF in a new window saves the file as well, and the browser still answers
	 * whatever the desktop does with the file.
	 */
	@Test
	void pdfLinkInAPopupIsSavedAndTheBrowserGoesOn() throws Exception
	{
		OpenBrowser();
		Path pdf = Paths.get(CC.GetTalonEngine().GetDataDir().GetFilePath("PDF/sample.pdf"));
		Files.deleteIfExists(pdf);
		Js("document.getElementById('pdfnew').click()");
		WaitFor(() -> Files.isRegularFile(pdf));
		assertEquals("Talon Browser", Js("document.title"));

		ChunkedPdfIsSaved(url -> Js("window.open('" + url + "')"));
	}

	private interface UrlStep
	{
		void Open(String url) throws Exception;
	}

	/**
	 * A server on a free loopback port sends the sample PDF as chunked.pdf without a length; the
	 * step opens its address, and the browser saves the whole file into the PDF folder.
	 */
	private static void ChunkedPdfIsSaved(UrlStep open) throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/chunked.pdf", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/pdf");
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(Files.readAllBytes(Prog.resolve("templates/sample.pdf")));
			exchange.close();
		});
		http.start();
		try
		{
			Path chunked = Paths.get(CC.GetTalonEngine().GetDataDir().GetFilePath("PDF/chunked.pdf"));
			Files.deleteIfExists(chunked);
			open.Open("http://localhost:" + http.getAddress().getPort() + "/chunked.pdf");
			WaitFor(() -> Files.isRegularFile(chunked));
			assertArrayEquals(Files.readAllBytes(Prog.resolve("templates/sample.pdf")), Files.readAllBytes(chunked));
		}
		finally
		{
			http.stop(0);
		}
	}

	/**
	 * The bridge check that each page load starts ends with the window: after two pages and
	 * closing, no check is traced any more.
	 */
	@Test
	void closingTheWindowStopsTheBridgeChecks() throws Exception
	{
		OpenBrowser();
		int at = Trace().length();
		Js("document.getElementById('page2').click()");
		WaitFor(() -> Trace().indexOf("CheckInterface: ", at) > 0);
		Js("0"); // the load's handler has finished
		CloseBrowser();
		Browser = null;
		int closed = Trace().length();
		Thread.sleep(5500);
		assertFalse(Trace().substring(closed).contains("CheckInterface"), Trace().substring(closed));
	}

	/**
	 * Where no printer is set up the Print button finds no printer job and does nothing.
	 */
	@Test
	void printButtonWithoutAPrinterDoesNothing() throws Exception
	{
		assumeTrue(Printer.getDefaultPrinter() == null);
		OpenBrowser();
		int windows = Window.getWindows().length;
		Click("Print");
		assertEquals(windows, Window.getWindows().length);
		assertTrue(Browser.isShowing());
	}

	private void OpenBrowser() throws Exception
	{
		JMenuItem item = null;
		for (Component c : TUITools.GetMenu(CC.GetWin().GetMenuBar(), TViewNames.Menu_File).getMenuComponents())
			if (c instanceof JMenuItem && "Browser".equals(((JMenuItem) c).getText()))
				item = (JMenuItem) c;
		final JMenuItem browserItem = item;
		SwingUtilities.invokeAndWait(() -> browserItem.doClick());
		Browser = DlgBrowser.GetInstance();
		WaitFor(() -> "Talon bridge ready".equals(Find(Browser, JLabel.class, null).getText()) && "Talon Browser".equals(Browser.getTitle()));
	}

	/**
	 * Runs the script in the page and gives its result.
	 */
	private Object Js(String script) throws Exception
	{
		WebView view = (WebView) Find(Browser, JFXPanel.class, null).getScene().getRoot();
		return OnFx(() -> view.getEngine().executeScript(script));
	}

	/**
	 * The browser's popup windows that are open.
	 */
	private static List<Stage> Popups() throws Exception
	{
		return OnFx(() -> javafx.stage.Window.getWindows().stream().filter(w -> w instanceof Stage).map(w -> (Stage) w).toList());
	}

	/**
	 * Runs the job on the JavaFX thread and gives its result.
	 */
	private static <T> T OnFx(Callable<T> job) throws Exception
	{
		CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try
			{
				result.complete(job.call());
			}
			catch (Exception e)
			{
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	private void Click(String text) throws Exception
	{
		AbstractButton button = Find(Browser, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	private static String Trace()
	{
		try
		{
			return Files.readString(Prog.resolve("trace.log"));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * The first component of the class (with the text, for a button) in the container.
	 */
	private static <T> T Find(Container cont, Class<T> cls, String text)
	{
		for (Component c : cont.getComponents())
		{
			if (cls.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return cls.cast(c);
			if (c instanceof Container)
			{
				T found = Find((Container) c, cls, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void WaitFor(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	private static JDialog WaitForDialog(Predicate<JDialog> match) throws Exception
	{
		List<JDialog> found = new ArrayList<JDialog>();
		WaitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && match.test((JDialog) w))
					found.add((JDialog) w);
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static String Message(JDialog dlg)
	{
		JOptionPane pane = Find(dlg, JOptionPane.class, null);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}

	private static void CloseDialogs() throws Exception
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && !Message((JDialog) w).isEmpty())
				SwingUtilities.invokeAndWait(() -> w.dispose());
	}
}
