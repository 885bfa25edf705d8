package unnamed;

import javax.microedition.lcdui.Graphics;

// A page of text, help (0) or the farewell at exit (2); a key leaves it.
//
public final class OptionScreen extends GameBase
{
	private String text;

	// A null text is taken from the strings resource, index 1 + page
	public OptionScreen(String text, int page)
	{
		this.text = text != null ? text : Assets.strings[1 + page];
	}

	public final GameBase run() throws Exception
	{
		message = text;
		clearKeys();
		try
		{
			do
				pause(100);
			while (lastKey == 0);
		}
		finally
		{
			message = null;
		}
		return null;
	}

	public final void paint(Graphics g)
	{
		GameScreen.drawBackground(g, false, true, false);
	}
}
