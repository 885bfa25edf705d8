package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The falling piece. Positions are in pixels, 11 per board cell; the blocks of each rotation
// are GameScreen.pieceRotations[type - 1][rotation].
//
public final class Piece
{
	// [column][row], the type of the piece locked there or 0
	public static int[][] board = new int[10][20];

	public int type;
	public int rotation;
	// The spawn cell
	public int column = 4;
	public int row = 0;
	public int pixelX;
	public int pixelY;
	public boolean moving;
	// Rows left to fall fast after DOWN
	public int countdown;
	// Rows a piece falls at each gravity step
	public int speed = 1;

	public Piece()
	{
		generate();
	}

	// Whether every block lies on the board and on an empty cell
	public static boolean fits(int type, int rotation, int pixelX, int pixelY)
	{
		int[] blocks = GameScreen.pieceRotations[type - 1][rotation];
		for (int i = 0; i < 8; i += 2)
		{
			int col = (pixelX + blocks[i]) / 11;
			int r = (pixelY + blocks[i + 1]) / 11;
			if (pixelX + blocks[i] < 0 || pixelY + blocks[i + 1] < 0 || col >= 10 || r >= 20 || board[col][r] != 0)
				return false;
		}
		return true;
	}

	public void setType(int t)
	{
		type = t;
		rotation = 0;
		countdown = 0;
	}

	public void setPosition(int px, int py)
	{
		pixelX = px;
		pixelY = py;
	}

	public void generate()
	{
		setType(GameBase.randomInt(1, 8));
	}

	// UP turns, LEFT and RIGHT move a cell, DOWN falls; a move that does not fit is
	// not made.
	public void move(int action)
	{
		switch (action)
		{
			case Canvas.UP:
				int next = (rotation + 1) % GameScreen.pieceRotations[type - 1].length;
				if (fits(type, next, pixelX, pixelY))
					rotation = next;
				break;
			case Canvas.LEFT:
			case Canvas.RIGHT:
				int dx = action == Canvas.LEFT ? -11 : 11;
				if (fits(type, rotation, pixelX + dx, pixelY))
					pixelX += dx;
				break;
			case Canvas.DOWN:
				for (int rows = countdown > 0 ? countdown : speed; rows > 0 && fits(type, rotation, pixelX, pixelY + 11); rows--)
				{
					pixelY += 11;
					if (countdown > 0)
						countdown--;
				}
				break;
		}
		moving = fits(type, rotation, pixelX, pixelY + 11);
	}

	// Draws the blocks over the board cells of GameScreen.paint; on the board they are clipped
	// to it.
	public void draw(Graphics g, int x, int y, boolean onBoard)
	{
		int left = x + 2 * 11 + GameScreen.boardOrigin[0];
		int top = y + GameScreen.boardOrigin[1];
		if (onBoard)
			g.setClip(left, top, 10 * 11, 20 * 11);
		int[] blocks = GameScreen.pieceRotations[type - 1][rotation];
		for (int i = 0; i < 8; i += 2)
			Assets.sprites[0].drawFrame(g, type - 1, left + pixelX + blocks[i], top + pixelY + blocks[i + 1]);
		GameBase.resetClip(g);
	}
}
