package unnamed;

import au.Authorize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Assets game class
//
public final class Assets extends GameBase
{
	// *******************************
	// GAME CLASS GLOBAL DATA
	// *******************************

	// Offsets that center the 240x240 play area on the screen
	public final static int originX = (screenWidth - 240) / 2;
	/**
	 * Negative on screens narrower or shorter than 240 pixels; e.g. a width of 320 gives (320 -
	 * 240) / 2 = 40.
	 */
	public final static int originY = (screenHeight - 240) / 2;

	// Miscellaneous global flags
	public static boolean trialMode;
	public static boolean recordsValid;
	public static boolean bonusEnabled;
	
	// Scores and timings records data
	public static int[] scores = new int[5];
	public static int[][] scoreTable = new int[5][3];
	
	// Loading screen
	//
	public LoadingScreen loader;
	
	// MIDI, text and sprite data
	public static Settings[] sounds;
	public static String[] strings;
	
	// Image and animation resource names of each sprite
	public static String[] tileNames = {"tpe", "tb2", "tcat", "tst", "ts", "tm", "tbn", "tsn", "tbg", "tbg", "tb", "tb", "tb",
			"tf1", "tc", "tmu", "tl"};
	/**
	 * Index i pairs tileNames[i] with aniNames[i]. Both arrays and sprites must keep 17 entries,
	 * the count run loads.
	 */
	public static String[] aniNames = {"ape", "abl", "acat", "ast", "as", "am", "abn", "asn", "abg", "atl", "abc", "abcf",
			"abs", "af", "ac", "amu", "al"};
	
	public static Sprite[] sprites = new Sprite[17];
	private Sprite loadingAnimation;

	// Offsets centering the first layout frame
	private int boardX = (240 - layoutData[0][0]) / 2;
	/**
	 * Taken from the first layout frame: (240 - 174) / 2 = 33 and (240 - 60) / 2 = 90.
	 */
	private int boardY = (240 - layoutData[0][1]) / 2;
	
	//Hash table for loaded images (used by loadSprite)
	public static Hashtable imageCache = new Hashtable();

	// Frame layout of the loading animation
	public final static short[][] layoutData = {{174, 60, 0, 0}, {174, 14, 0, 86}, {8, 12, 44, 4}, {16, 14, 40, 2}, {24, 16, 36, 0}};

	// Draws the loading screen while the loading animation is active.
	//
	public final void paint(Graphics g)
	{
		// loadingAnimation is cleared after loading, which stops this from drawing the loader.
		if (loadingAnimation != null)
			loader.paint(g);
	}
	
	// Loads all game data and returns the main menu screen.
	//
	public final GameBase run() throws Exception
	{
		//Initialise all the loadable data for the game.
		
		loader = new LoadingScreen(this, 8);
		
		// Authorize setup
		//
		trialMode = (Authorize.getStatus() == 1);
		
		// Initialize the loading animation and display it to the
		// screen by repainting manually.
		//
		loadingAnimation = Sprite.load("lg", layoutData, loader);
		refresh();
		
		ImageLoader.reserveMemory( 200 );
		
		// If the game is no longer running, nothing is loaded and null is returned.
		if (isRunning())
		{
			// Load the sounds, texts and sprites
			//
			loader.loadSprite("lg", "\u904a\u6232\u521d\u59cb\u5316...");
			sounds = ImageLoader.loadMidis("mid", loader);
			
			strings = ImageLoader.loadStrings("str", loader);
			
			System.out.println("ANI_COUNT = 17");
			
			for (int i=0;i<17;i++)
				loadSprite(i, loader);
		}
		else
			return null;

		loadingAnimation = null;
		loader = null;
		
		// Read records and options or initialize default records
		//
		accessRecords(false);
		
		pause(100L);
		
		// Switch to the main menu screen
		//
		if(bonusEnabled)
			return new MainMenu().runSub();
		else
			return new MainMenu();
	}
	
	//Puts the images for one of the reusable sprites into
	//its proper location in the 'sprites' table.
	//
	public static void loadSprite(int index, LoadingScreen loader) throws IOException
	{
		// Each slot loads once. Repeated names share one image through imageCache, e.g. "tb"
		// serves slots 10 to 12.
		if (sprites[index] == null)
		{
			//load up the sprite's image
			
			Object cached = null;
			
			String tileName = tileNames[index];
			
			if((cached = imageCache.get(tileName)) == null)
			{
				 cached = GameImage.load(tileName, null);
				 imageCache.put(tileName, cached);
				 System.out.println("LoadImage => tileName = " + tileName);
			}
			
			sprites[index] = Sprite.load((GameImage) cached, aniNames[index], loader);
			System.out.println("LoadImage => aniName = " + aniNames[index]);
		}
	}

	// Initialise records table
	//
	private static void resetRecords()
	{
		recordsValid = true;

		scoreTable = new int [][]
		{
			{0, 0, 0},
			{0, 0, 0},
			{0, 0, 0},
			{0, 0, 0},
			{0, 0, 0}
		};
		
		// Defaults are in descending order, which the insertion scan in InfoScreen relies on.
		scores = new int [] {10000, 8000, 6000, 4000, 2000};

		bonusEnabled = true;
	}
	
	// Access records
	//
	public static void accessRecords(boolean write)
	{
		if (!write)
		{
			// Read records from persistent storage
			//
			DataInputStream stream = null;
			
			try
			{
				// Field order must match the write branch: a flag, then per row three letters and
				// the score, then the bonus flag.
				stream = ImageLoader.openRecordInput(0);
				recordsValid = stream.readBoolean();
				
				for (int i=0;i<5;i++)
				{
					for (int j=0;j<3;j++)
						scoreTable[i][j] = stream.readInt();
					scores[i] = stream.readInt();
				}
				
				bonusEnabled = stream.readBoolean();
				
				// A stored false flag, or any read failure such as a missing record, falls back to
				// the defaults.
				if (!recordsValid)
					resetRecords();
			}
			catch (Exception e)
			{
				resetRecords();
			}
			finally
			{
				try
				{
					// stream is null when opening failed; the resulting exception is ignored.
					stream.close();
				}
				catch (Exception e) {}
			}
		}
		else
		{
			// Write records to persistent storage
			//
			DataOutputStream stream = null;
			
			try
			{
				stream = ImageLoader.openRecordOutput(0);
				// Always stores true, so records once written read back as valid.
				stream.writeBoolean(true);
				
				for (int i=0;i<5;i++)
				{
					for (int j=0;j<3;j++)
						stream.writeInt(scoreTable[i][j]);
					stream.writeInt(scores[i]);
				}
				
				stream.writeBoolean(bonusEnabled);
			}
			catch (Exception e)
			{
				showMessage(strings[0]);
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (Exception e) {}
			}
		}
	}
}
