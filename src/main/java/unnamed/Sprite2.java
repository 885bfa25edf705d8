package unnamed;

// A sprite that shows one frame, {width, height, x, y}, at a time.
//
public class Sprite2
{
	public short[] currentFrame;
}
