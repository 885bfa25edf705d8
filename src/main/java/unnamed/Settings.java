package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// A sound, and the sound options. Sound off plays nothing; a device that cannot play a sound
// goes on silently.
//
public final class Settings
{
	private static boolean soundOn = true;
	private static boolean musicOn = true;
	private static boolean vibrationOn;
	// Playback is held while a paused game's menu shows
	private static boolean enabled = true;
	// The looping music last asked for
	private static Settings music;

	private Player player;

	public Settings(byte[] midi)
	{
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
			player.realize();
		}
		catch (Exception e)
		{
			player = null;
		}
	}

	// 0 starts this as the looping music, 1 plays it once as an effect
	public void play(int mode)
	{
		if (mode == 0)
		{
			stop(music);
			music = this;
			update();
		}
		else if (soundOn && enabled)
			start(this, 1);
	}

	private static void start(Settings sound, int loops)
	{
		try
		{
			sound.player.stop();
			sound.player.setMediaTime(0);
			sound.player.setLoopCount(loops);
			sound.player.start();
		}
		catch (Exception e) {}
	}

	private static void stop(Settings sound)
	{
		try
		{
			sound.player.stop();
		}
		catch (Exception e) {}
	}

	// Starts or stops the music as the options now say
	private static void update()
	{
		if (music != null)
		{
			if (soundOn && musicOn && enabled)
				start(music, -1);
			else
				stop(music);
		}
	}

	public static boolean isSoundOn()
	{
		return soundOn;
	}

	public static void setSoundOn(boolean on)
	{
		soundOn = on;
		update();
	}

	public static boolean isMusicOn()
	{
		return musicOn;
	}

	public static void setMusicOn(boolean on)
	{
		musicOn = on;
		update();
	}

	public static boolean isVibrationOn()
	{
		return vibrationOn;
	}

	// A menu that starts its music lets the sound play again
	public static void setMenuActive(boolean active)
	{
		setEnabled(active);
	}

	// Holds the music while a menu opens over the game
	public static void save()
	{
		setEnabled(false);
	}

	public static void setEnabled(boolean on)
	{
		enabled = on;
		update();
	}
}
