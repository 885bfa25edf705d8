package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// High score screen
//
public final class InfoScreen extends GameBase
{
	/**
	 * Takes the score just reached; it is tested against the table when run runs.
	 */
	public InfoScreen(int score) throws Exception
	{
		// Initialize the score to test
		//
		newScore = score;
		
		// Reset the frame counter
		//
		frameCounter = 0;
		
		// Load the sprites used by this screen
		//
		Assets.loadSprite(8,  null);
		// Slots already loaded are skipped, so these calls load only what is missing.
		Assets.loadSprite(16, null);
		Assets.loadSprite(15, null);
	}
	
	// Create disassembled copies of scores into a table
	//
	private void initDigits()
	{
		// Per row, slot 0 holds the digit count and slots 1 onward the digits from least
		// significant; e.g. 8000 gives {4, 0, 0, 0, 8}. Up to 7 digits fit.
		digitBuffer = new int [5][8];
		
		for (int i=0; i < 5; i++)
		{
			// Disassemble each number into digits
			//
			int pos = 0;
			int mod = Assets.scores[i];
			
			// A do-while, so a score of 0 still yields one digit.
			do
			{
				pos++;
				
				digitBuffer[i][pos] = mod % 10;
				mod /= 10;
				
			} while (mod != 0);
			
			// Set sequence length
			//
			digitBuffer[i][0] = pos;
		}
	}
	
	// Draw an individual row
	//
	private void drawRow(Graphics g, int line)
	{
		//numerical index
		Assets.sprites[sprIndex_numbers].drawFrame(g, line + 1, Assets.originX + 30 + (line==0?3:0), Assets.originY + 98 + 21 * line);

		//alphabetical entries; the edited letter blinks
		for (int i=0;i<3;i++)
		{
			// The letter under the cursor is hidden on every third frame, which makes it blink.
			if (entryMode == 0 && line == selectedRow && i == letterIndex && frameCounter % 3 == 0)
				continue;

			Assets.sprites[sprIndex_letters].drawFrame(g, Assets.scoreTable[line][i], Assets.originX + 72 + i * 18, Assets.originY + 98 + 21 * line);
		}
			
		// Display the score
		//
		int len = digitBuffer[line][0];
						
		// Digit i goes at 216 - 12 * (i + 1), so the least significant digit is rightmost and
		// scores are right aligned.
		for (int i=0;i<len;i++)
			Assets.sprites[sprIndex_digits].drawFrame(g, digitBuffer[line][i+1], Assets.originX + 216 - 12 * (i+1), Assets.originY + 98 + 21 * line + 3);
	}
	
	// Test a new score and see if it fits into the score table; if so insert it
	//
	private void insertScore()
	{
		// Test all scores
		//
		for (selectedRow=4; selectedRow >= 0; selectedRow--)
			if (newScore > Assets.scores[selectedRow])
				continue;
			else
				break;
				
		// Score is not high enough to make it into the table
		//
		if (++selectedRow == 5)
			return;
			
		// Shift other entries down one notch
		//
		for (int i=4; i > selectedRow; i--)
		{
			// The scan above stops at the first row the score does not beat, so ties go below;
			// e.g. 5000 against the defaults lands in row 3. Rows move from the bottom up so each
			// is copied before it is overwritten, and the old last row drops out.
			for (int k=0;k<3;k++)
				Assets.scoreTable[i][k] = Assets.scoreTable[i - 1][k];
			
			Assets.scores[i] = Assets.scores[i - 1];
		}

		// Write in new entry
		//
		for (int k=0;k<3;k++)
			Assets.scoreTable[selectedRow][k] = newEntry[k];
		
		// Write in new score
		//
		Assets.scores[selectedRow] = newScore;
		
		// Switch to name entry
		//
		setMode(0);
	}
	
	// Set the mode of the mini-menu
	//
	private void setMode(int mode)
	{
		// Check if switching from text entry mode; if so, save
		//
		if (entryMode == 0)
			Assets.accessRecords(true);
			
		// Set the new mode
		//
		entryMode = mode;
		
		// Mode 0 is name entry. Mode 1 shows the table and restarts the row reveal.
		if (entryMode == 0)
		{
			setTitles(Assets.strings[7], "");
			revealing = false;
		}
		else
		{
			setTitles("", Assets.strings[4]);
			revealCount = 0;
			revealing = true;
		}
	}
	
	// Handle input
	//
	private void handleInput()
	{
		// Soft key -6 ends name entry, just as fire does.
		if (lastKey == -6)
		{
			setMode(1);
		}
		else
			switch (lastAction)
			{
				case Canvas.UP:
					// Letters run 0 to 25 and wrap. Adding 26 keeps the value from going negative,
					// so 0 steps to 25.
					Assets.scoreTable[selectedRow][letterIndex] = (Assets.scoreTable[selectedRow][letterIndex] - 1 + 26) % 26;
				break;
				
				case Canvas.LEFT:
					// The cursor stays within letters 0 to 2.
					letterIndex -= (letterIndex == 0? 0 : 1);
				break;
				
				case Canvas.RIGHT:
					letterIndex += (letterIndex == 2? 0 : 1);
				break;
				
				case Canvas.DOWN:
					Assets.scoreTable[selectedRow][letterIndex] = (Assets.scoreTable[selectedRow][letterIndex] + 1) % 26;
				break;
				
				case Canvas.FIRE:
					setMode(1);
				break;
			}
			
		clearKeys();
	}
	
	// Main routine
	//
	public final GameBase run() throws Exception
	{
		frameCounter = 0;
		
		// entryMode starts at 0, so this call also writes the records before insertScore runs.
		// insertScore then switches to entry only for a qualifying score.
		setMode(1);
		insertScore();
		
		initDigits();
		clearKeys();
		
		while (true)
		{
			if (entryMode == 0)
				handleInput();
			else
				if (lastKey == -7 || lastAction == Canvas.FIRE)
					return null;

			pause(200L);
			// Wraps at 20, a multiple of the four blink offsets, so the bobbing cycle never jumps.
			frameCounter = (frameCounter + 1) % 20;
			
			// One more row appears with each 200 ms frame. After five frames all rows show and
			// revealing ends.
			if (revealing)
				if (++revealCount == 5)
					revealing = false;
		}
	}
	
	// Paint the high scores screen
	//
	public final void paint(Graphics g)
	{
		// Cast the background over the screen
		//
		GameScreen.drawBackground(g, false, true, false);
		
		// Draw the control menu frame
		//
		GameScreen.drawGrid(g, 12, 18, 216, 204);
		GameScreen.drawPanel(g, 12, 18, 216, 204, GameScreen.panelFrames, false, 0, layout);
		
		//Draw header sprites
		Assets.sprites[sprIndex_title].drawFrame(g, 9, Assets.originX + 78, Assets.originY + 30 + blinkOffsets[frameCounter % blinkOffsets.length]);
		// Shifted by two frames, the coins bob opposite to the title: at frame 1 the title is at
		// +2 and the coins at -2.
		Assets.sprites[sprIndex_coins].drawFrame(g, 19, Assets.originX + 60, Assets.originY + 30 + blinkOffsets[(frameCounter+2) % blinkOffsets.length]);
		Assets.sprites[sprIndex_coins].drawFrame(g, 19, Assets.originX + 60 + 108, Assets.originY + 30 + blinkOffsets[(frameCounter+2) % blinkOffsets.length]);
		Assets.sprites[sprIndex_title].drawFrame(g, 11, Assets.originX + 18, Assets.originY + 66);
		Assets.sprites[sprIndex_title].drawFrame(g, 12, Assets.originX + 78, Assets.originY + 66);
		Assets.sprites[sprIndex_title].drawFrame(g, 13, Assets.originX + 174,Assets.originY + 66);
		
		// Lines above and below the score table
		//
		resetClip(g);
		setColor(g, 0xFBE09D);

		g.drawLine(Assets.originX + 18, Assets.originY + 94, Assets.originX + 222, Assets.originY + 94);
		g.drawLine(Assets.originX + 18, Assets.originY + 210, Assets.originX + 222, Assets.originY + 210);

		// Draw high scores, row by row while revealing
		//
		for (int i=0;i<5;i++)
		{
			if (!revealing || (revealCount < 5 && i < revealCount))
				drawRow(g, i);
		}
		
		// If in entering mode, highlight the selected block
		//
		if (entryMode == 0)
		{
			resetClip(g);
			
			drawLinesForEntry(g);
			
			// Drawn again after the highlight lines so the edited row sits on top.
			drawRow(g, selectedRow);
		}
	}

	// Highlight lines behind the table while editing the new entry
	//
	private void drawLinesForEntry(Graphics g)
	{
		GameScreen.drawLines(g, 0, Assets.originY + 94 + 2, Assets.originY + 210 - 1, 2, Assets.originX + 18, Assets.originX + 222);
	}

	// Graphics
	//
	private int[] blinkOffsets = {0, 2, 0, -2};
	
	private final int sprIndex_numbers = 6;
	private final int sprIndex_digits  = 7;
	private final int sprIndex_letters = 16;
	private final int sprIndex_title   = 15;
	private final int sprIndex_coins   = 5;
	
	// Positions used when drawing the panel
	public final int[] layout =
	{0, 12 - GameScreen.borderX, 18 - GameScreen.borderY + 2, 0, 0, 228 - GameScreen.borderX, 18 - GameScreen.borderY + 2, 0, 0, 0, 0, 12 - GameScreen.borderX, 222 - GameScreen.borderY, 0, 0, 228 - GameScreen.borderX, 222 - GameScreen.borderY};

	// Simulation
	//
	private int[] newEntry = {0, 0, 0};
	private int newScore;
	private int selectedRow;
	private int letterIndex;
	private int entryMode;
	private int frameCounter;
	private int[][] digitBuffer;
	private int revealCount;
	private boolean revealing;
}
