package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// An image resource that sprites cut their frames from.
//
public final class GameImage
{
	public final Image image;

	private GameImage(Image image)
	{
		this.image = image;
	}

	public static GameImage load(String name, LoadingScreen loader) throws IOException
	{
		GameImage result = new GameImage(ImageLoader.loadImage(name));
		if (loader != null)
			loader.update();
		return result;
	}
}
