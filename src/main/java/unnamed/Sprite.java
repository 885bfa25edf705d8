/*
 * Holds one image and a table of frame rectangles cut from it. Each load path builds the table,
 * either from a given array or by parsing a text resource, then ticks the loader once and wraps
 * both in a Sprite. drawFrame copies one rectangle to the screen, and the accessors read a frame's
 * size from its first two values.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// Frames cut from one image; a frame is {width, height, x, y}.
//
public final class Sprite
{
	private final GameImage image;
	private final short[][] frames;

	private Sprite(GameImage image, short[][] frames)
	{
		this.image = image;
		this.frames = frames;
	}

	public static Sprite load(String image, short[][] frames, LoadingScreen loader) throws IOException
	{
		// The image is loaded with no loader, so the loader ticks only once for the whole sprite,
		// in the private load.
		return load(GameImage.load(image, null), frames, loader);
	}

	// The frame data resource holds a line "width,height,x,y" per frame
	public static Sprite load(GameImage image, String frameData, LoadingScreen loader) throws IOException
	{
		// Decoded with the platform's default charset and trimmed so a trailing newline adds no
		// empty frame. A line with fewer than four values throws an index exception, and a value
		// that is not a number throws NumberFormatException.
		String[] lines = GameBase.split(new String(ImageLoader.readResource(frameData + ".txt")).trim(), '\n');
		short[][] frames = new short[lines.length][4];
		for (int i = 0; i < lines.length; i++)
		{
			String[] values = GameBase.split(lines[i].trim(), ',');
			for (int j = 0; j < 4; j++)
				frames[i][j] = Short.parseShort(values[j].trim());
		}
		return load(image, frames, loader);
	}

	private static Sprite load(GameImage image, short[][] frames, LoadingScreen loader)
	{
		if (loader != null)
			loader.update();
		return new Sprite(image, frames);
	}

	public void drawFrame(Graphics g, int frame, int x, int y)
	{
		short[] f = frames[frame];
		// drawRegion takes the source x, y, width and height in that order, so f[2] and f[3] come
		// before f[0] and f[1].
		g.drawRegion(image.image, f[2], f[3], f[0], f[1], javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int frameWidth(int frame)
	{
		return frames[frame][0];
	}

	public int frameHeight(int frame)
	{
		return frames[frame][1];
	}

	public int getFrameCount()
	{
		return frames.length;
	}

	public short[] getFrame(int frame)
	{
		return frames[frame];
	}
}
