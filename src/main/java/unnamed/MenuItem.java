package unnamed;

import javax.microedition.lcdui.Graphics;

// A menu entry drawn from a sprite frame; an adjustable one also shows the frame of its value.
//
public final class MenuItem
{
	private static int highlightColor;

	public int id;
	public int width;
	public int height;
	public int value;
	private Sprite sprite;
	private int frame;
	private int[] valueFrames;

	public MenuItem(int id, Sprite sprite, int frame)
	{
		this(id, sprite, frame, null);
	}

	public MenuItem(int id, Sprite sprite, int frame, int[] valueFrames)
	{
		this.id = id;
		this.sprite = sprite;
		this.frame = frame;
		this.valueFrames = valueFrames;
		width = sprite.frameWidth(frame);
		height = sprite.frameHeight(frame);
		if (valueFrames != null)
		{
			width += sprite.frameWidth(valueFrames[0]);
			height = Math.max(height, sprite.frameHeight(valueFrames[0]));
		}
	}

	public static void setHighlightColor(int rgb)
	{
		highlightColor = rgb;
	}

	// cell is {x, y, width, height}; the entry is centred in it
	public void draw(Graphics g, int[] cell, boolean focused)
	{
		if (focused)
		{
			GameBase.setColor(g, highlightColor);
			g.fillRect(cell[0] - 2, cell[1] - 2, cell[2] + 4, cell[3] + 4);
		}
		int x = cell[0] + (cell[2] - width) / 2;
		int y = cell[1] + (cell[3] - height) / 2;
		sprite.drawFrame(g, frame, x, y);
		if (valueFrames != null)
			sprite.drawFrame(g, valueFrames[value], x + sprite.frameWidth(frame), y);
	}

	public boolean isAdjustable()
	{
		return valueFrames != null;
	}

	// Steps the value round its frames; -1 when the entry has no values
	public int adjust(int delta)
	{
		if (valueFrames == null)
			return -1;
		value = (value + delta + valueFrames.length) % valueFrames.length;
		return value;
	}
}
