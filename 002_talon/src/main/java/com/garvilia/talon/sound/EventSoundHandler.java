package com.garvilia.talon.sound;

import com.garvilia.talon.TBaseObj;
import com.garvilia.talon.user.TalonAppSettings;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Plays the sounds of the program's events. An event is registered with whether it always sounds,
 * whether it sounds unless the user turns it off, and its sound file. The user's settings
 * "Sound_<event>" (true/false) and "SoundFile_<event>" override the last two. A file is looked
 * for in the program directory; without the file or without audio the player beeps.
 */
public class EventSoundHandler extends TBaseObj
{
	private TalonAppSettings Settings;
	private SoundPlayer Player;
	private Map<String, Object[]> Events = new HashMap<String, Object[]>();		// event -> {always, byDefault, file}

	public EventSoundHandler(TalonAppSettings settings, DIRCMDS soundDir, MCTRACE mc)
	{
		super("EventSoundHandler", mc);
		Settings = settings;
		Player = new SoundPlayer(soundDir, mc);
	}

	public SoundPlayer GetSoundPlayer()
	{
		return Player;
	}

	public void RegisterSoundEvent(String eventID, boolean alwaysPlay, boolean playByDefault, String defaultFile)
	{
		Events.put(eventID, new Object[] {alwaysPlay, playByDefault, defaultFile});
	}

	/**
	 * Plays the event's sound when the event is registered and switched on.
	 */
	public void PlayEventSound(String eventID)
	{
		Object[] evt = Events.get(eventID);
		if (evt == null)
		{
			Trace("PlayEventSound: event not registered: " + eventID);
			return;
		}
		boolean on = (Boolean) evt[0] || Settings.GetParameter("Sound_" + eventID, (Boolean) evt[1]);
		if (on)
			Player.MakeSoundOrBeep(Settings.GetParameter("SoundFile_" + eventID, (String) evt[2]));
	}

	/**
	 * Plays sound files, or beeps.
	 */
	public static class SoundPlayer
	{
		private DIRCMDS SoundDir;
		private MCTRACE MC;

		public SoundPlayer(DIRCMDS soundDir, MCTRACE mc)
		{
			SoundDir = soundDir;
			MC = mc;
		}

		/**
		 * Plays the file (a name in the sound directory, or a path) when it exists and there is
		 * audio; else beeps where there is a screen. Either way the sound is traced.
		 */
		public void MakeSoundOrBeep(String file)
		{
			if (STRUTIL.IsStringSet(file, true))
			{
				File f = new File(file);
				if (!f.isAbsolute() && SoundDir != null)
					f = new File(SoundDir.GetFilePath(file));
				if (f.isFile() && Play(f))
					return;
			}
			MC.Trace("Sound: beep" + (STRUTIL.IsStringSet(file, true) ? " (for " + file + ")" : ""));
			if (!GraphicsEnvironment.isHeadless())
				Toolkit.getDefaultToolkit().beep();
		}

		private boolean Play(File f)
		{
			try (AudioInputStream in = AudioSystem.getAudioInputStream(f))
			{
				final Clip clip = AudioSystem.getClip();
				clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
				clip.open(in);
				clip.start();
				MC.Trace("Sound: playing " + f);
				return true;
			}
			catch (Exception e)
			{
				MC.Trace("Sound: can't play " + f + ": " + e);
				return false;
			}
		}
	}
}
