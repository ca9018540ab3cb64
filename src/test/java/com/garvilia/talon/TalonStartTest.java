package com.garvilia.talon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garvilia.talon.event.TEvent;
import com.garvilia.talon.event.TalonEngineStatusA;
import com.garvilia.talon.ui.TUITools;
import com.garvilia.talon.ui.TViewNames;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalonStartTest
{
	/**
	 * Started as the main starts it (from a copy of prog/), the client logs on to the in-process
	 * CAD test server on case open: the server takes the user in, and its answer puts "Logged on"
	 * into the status label.
	 */
	@Test
	void onCaseOpenTheClientLogsOnToTheLocalCADTestServer(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(CopyProg(dir), false);
		try
		{
			assertTrue(cc.GetCADClient().IsLoggedOnToCAD());
			assertTrue(Labels(cc.GetWin().GetStatusBar()).contains("Logged on"));
			assertTrue(Files.readString(dir.resolve("trace.log")).contains("CAD User logged in ( caddispatch1 )"));
		}
		finally
		{
			cc.Exit();
		}
	}

	/**
	 * File > Exit asks the exit interceptors: a refusal keeps the program running; once they
	 * agree the engine shuts down and the main window closes.
	 */
	@Test
	void fileExitClosesTheWindowOnceEveryInterceptorAgrees(@TempDir Path dir) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TalonClientController cc = TalonStart.Start(CopyProg(dir), false);
		boolean[] allow = {false};
		List<String> heard = new ArrayList<String>();
		cc.AddExitInterceptor(() -> allow[0]);
		cc.GetTalonEngine().AddStatusListener(new TalonEngineStatusA()
		{
			public void EngineShutdown(TEvent evt) { heard.add("shutdown"); }
		});
		JMenu file = TUITools.GetMenu(cc.GetWin().GetMenuBar(), TViewNames.Menu_File);
		JMenuItem exit = null;
		for (Component item : file.getMenuComponents())
			if (item instanceof JMenuItem && "Exit".equals(((JMenuItem)item).getText()))
				exit = (JMenuItem)item;
		final JMenuItem exitItem = exit;

		SwingUtilities.invokeAndWait(() -> exitItem.doClick());
		assertTrue(cc.GetWin().GetFrame().isDisplayable());
		assertEquals(List.of(), heard);

		allow[0] = true;
		SwingUtilities.invokeAndWait(() -> exitItem.doClick());
		assertFalse(cc.GetWin().GetFrame().isDisplayable());
		assertEquals(List.of("shutdown"), heard);
	}

	private static String CopyProg(Path dir) throws Exception
	{
		try (Stream<Path> files = Files.list(Paths.get("prog")))
		{
			for (Path f : (Iterable<Path>)files::iterator)
				if (Files.isRegularFile(f))
					Files.copy(f, dir.resolve(f.getFileName()));
		}
		Files.writeString(dir.resolve("talon.ini"), "\nTraceToConsole=false\n", StandardOpenOption.APPEND);
		return dir.toString();
	}

	private static List<String> Labels(Container cont)
	{
		List<String> texts = new ArrayList<String>();
		for (Component c : cont.getComponents())
		{
			if (c instanceof JLabel)
				texts.add(((JLabel)c).getText());
			if (c instanceof Container)
				texts.addAll(Labels((Container)c));
		}
		return texts;
	}
}
