package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Base of every screen. Its statics hold the MIDlet, the canvas and the screen loop; a screen's
// routine run() is shown until it returns the next screen, and null ends the MIDlet.
//
public class GameBase
{
	// Property names of the pages that navigate opens: 0 more games, 1 the download page
	private final static String[] pageNames = {"more-url", "download-url"};

	public static MIDlet midlet;
	public static GameBase game;
	public static GameView displayable = new GameView();
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int screenWidth;
	public static int screenHeight;
	// The text showMessage shows over the screen, null when none
	public static String message;
	private static volatile int state;
	private static Random random = new Random();

	// Painted over every screen: the soft key labels of the current screen and the message
	public static GameBase overlay = new GameBase()
	{
		public void paint(Graphics g)
		{
			resetClip(g);
			setColor(g, 0xFFFFFF);
			if (game.title != null)
				drawText(g, game.title, 2, screenHeight - font.getHeight() - 2);
			if (game.subtitle != null)
				drawText(g, game.subtitle, screenWidth - stringWidth(font, game.subtitle) - 2, screenHeight - font.getHeight() - 2);
			if (message != null)
			{
				// Lines are cut wherever the next character would pass the box
				Vector lines = new Vector();
				for (int start = 0, end; start < message.length(); start = end)
				{
					end = start + 1;
					while (end < message.length() && font.substringWidth(message, start, end + 1 - start) <= screenWidth - 24)
						end++;
					lines.addElement(message.substring(start, end));
				}
				int h = lines.size() * font.getHeight() + 16;
				int y = (screenHeight - h) / 2;
				setColor(g, 0);
				g.fillRect(4, y, screenWidth - 8, h);
				setColor(g, 0xFFFFFF);
				g.drawRect(4, y, screenWidth - 9, h - 1);
				for (int i = 0; i < lines.size(); i++)
					drawText(g, (String) lines.elementAt(i), 12, y + 8 + i * font.getHeight());
			}
		}
	};

	static
	{
		displayable.setFullScreenMode(true);
		screenWidth = displayable.getWidth();
		screenHeight = displayable.getHeight();
	}

	// Cleared by the canvas when -1, else filled with this colour before painting
	public int backgroundColor;
	// Painted under this screen
	public GameBase layer;
	// Left and right soft key labels; null when the key has none
	public String title;
	public String subtitle;
	public int lastKey;
	public int lastAction;

	public static void setMidlet(MIDlet m)
	{
		midlet = m;
	}

	// 0 before the first start or after destroy, 1 running, 2 paused
	public static int getState()
	{
		return state;
	}

	public static void setState(int s)
	{
		// The screen sees the resume while the old state still stands
		if (s == 1 && game != null)
			game.onResume();

		int old = state;
		state = s;

		if (old == 0 && s == 1)
			new Thread()
			{
				public void run()
				{
					runScreens();
				}
			}.start();
	}

	// The canvas hidden (2) or shown (1) pauses or resumes a MIDlet that has not ended
	public static void setPhase(int phase)
	{
		if (state != 0)
			setState(phase);
	}

	// The first screen, run when the MIDlet starts
	public static void setGame(GameBase first)
	{
		game = first;
	}

	public static Displayable currentCanvas()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	public static void resize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public static boolean isRunning()
	{
		return state != 0;
	}

	// The screen loop: each routine returns the next screen until one returns null
	private static void runScreens()
	{
		Display.getDisplay(midlet).setCurrent(displayable);
		GameBase next = game;
		try
		{
			while (next != null && isRunning())
			{
				game = next;
				next = show(next);
			}
		}
		catch (Throwable e)
		{
			if (isRunning())
				e.printStackTrace();
		}
		end();
	}

	// Runs a screen's routine, then returns to the screen that was showing
	public static GameBase show(GameBase screen) throws Exception
	{
		GameBase previous = game;
		game = screen;
		try
		{
			displayable.repaint();
			return screen.run();
		}
		finally
		{
			game = previous;
		}
	}

	// The screen's main routine; returns the next screen, or null
	public GameBase run() throws Exception
	{
		return null;
	}

	// Ends the MIDlet
	private static void end()
	{
		if (isRunning())
		{
			state = 0;
			midlet.notifyDestroyed();
		}
	}

	// Repaints and waits; a paused MIDlet waits here until resumed, and a destroyed one stops
	// the screen that waits.
	public static void pause(long ms)
	{
		displayable.repaint();
		displayable.serviceRepaints();
		try
		{
			Thread.sleep(ms);
			while (state == 2)
				Thread.sleep(50);
		}
		catch (InterruptedException e) {}

		if (state == 0)
			throw new IllegalStateException("MIDlet destroyed");
	}

	// Repaints this screen at once; the keys read so far count as handled
	public final void refresh()
	{
		clearKeys();
		displayable.repaint();
		displayable.serviceRepaints();
	}

	public final void clearKeys()
	{
		lastKey = 0;
		lastAction = 0;
	}

	// Readies a new game: keys pressed before it are dropped
	public static void init()
	{
		displayable.pressedKeys = 0;
		displayable.releasedKeys = 0;
		game.clearKeys();
	}

	// A press stays until the screen reads it, so a release changes nothing
	public void onKeyPressed(int key, int action)
	{
		lastKey = key;
		lastAction = action;
	}

	public void onKeyReleased()
	{
	}

	// The whole screen is painted again, the loading screen's partial paint included
	public void onResume()
	{
		LoadingScreen.setResetRequested(true);
		displayable.repaint();
	}

	public void paint(Graphics g)
	{
	}

	// An empty label leaves its soft key without one
	public final void setTitles(String left, String right)
	{
		title = "".equals(left) ? null : left;
		subtitle = "".equals(right) ? null : right;
		displayable.repaint();
	}

	// Shows the text over the screen until fire or the left soft key
	public static void showMessage(String text)
	{
		GameBase box = new GameBase();
		box.layer = game;
		box.backgroundColor = -1;
		GameBase previous = game;
		message = text;
		game = box;
		try
		{
			do
				pause(100);
			while (box.lastAction != Canvas.FIRE && box.lastKey != -6);
		}
		finally
		{
			game = previous;
			message = null;
		}
	}

	// Shows the text, then opens page n and ends the MIDlet
	public static void showMessage(int page, String text)
	{
		showMessage(text);
		navigate(page, null);
		end();
		pause(0);
	}

	// Opens the given address, or else the one that the app property of page n names
	public static void navigate(int page, String url)
	{
		if (url == null)
			url = midlet.getAppProperty(pageNames[page]);
		try
		{
			if (url != null)
				midlet.platformRequest(url);
		}
		catch (Exception e) {}
	}

	public static String[] split(String s, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int i; (i = s.indexOf(separator, start)) >= 0; start = i + 1)
			parts.addElement(s.substring(start, i));
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	// A number from lo up to but not including hi
	public static int randomInt(int lo, int hi)
	{
		return lo + (random.nextInt() >>> 1) % (hi - lo);
	}

	public static void setColor(Graphics g, int rgb)
	{
		g.setColor(rgb);
	}

	public static void setColor(Graphics g, int r, int gr, int b)
	{
		g.setColor(r, gr, b);
	}

	public static void resetClip(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void drawText(Graphics g, String s, int x, int y)
	{
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int stringWidth(Font f, String s)
	{
		return f.stringWidth(s);
	}

	public static Font currentFont()
	{
		return font;
	}

	public static void drawImage(Graphics g, Image image, int x, int y)
	{
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
