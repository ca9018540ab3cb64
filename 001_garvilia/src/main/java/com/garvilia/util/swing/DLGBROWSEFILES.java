package com.garvilia.util.swing;

import com.garvilia.util.MCLANG;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The file chooser.
 */
public class DLGBROWSEFILES
{
	public static final int MODE_SAVE = 0;
	public static final int MODE_OPEN = 1;

	/**
	 * Lets the user pick a file to save to (MODE_SAVE) or to open (MODE_OPEN), starting in
	 * startDir and showing the files with the given extensions (without the dot; none: all
	 * files). Null when cancelled, or where there is no screen.
	 */
	public static BFINFO Browse(Component parent, String startDir, String[] extensions, String description, int mode, MCLANG mc)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			mc.Trace("DLGBROWSEFILES: no screen to browse on");
			return null;
		}
		AtomicReference<BFINFO> picked = new AtomicReference<BFINFO>();
		Runnable ask = () -> {
			JFileChooser chooser = new JFileChooser(startDir);
			String[] exts = extensions == null ? new String[0]
				: Arrays.stream(extensions).map(x -> x.trim().replaceFirst("^\\.", "")).filter(x -> x.length() > 0).toArray(String[]::new);
			if (exts.length > 0)
				chooser.setFileFilter(new FileNameExtensionFilter(description == null ? String.join(", ", exts) : description, exts));
			int answer = mode == MODE_OPEN ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
			File file = chooser.getSelectedFile();
			if (answer == JFileChooser.APPROVE_OPTION && file != null)
				picked.set(new BFINFO(file.getAbsoluteFile().getParent(), file.getName(), mc));
		};
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				ask.run();
			else
				SwingUtilities.invokeAndWait(ask);
		}
		catch (Exception e)
		{
			mc.TraceError("DLGBROWSEFILES: browsing failed", e);
		}
		mc.Trace("DLGBROWSEFILES: picked " + (picked.get() == null ? "nothing" : picked.get().Directory + File.separator + picked.get().FileName));
		return picked.get();
	}
}
