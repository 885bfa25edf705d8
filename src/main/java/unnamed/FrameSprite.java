package unnamed;

	// This class provides frame selection on a contained Sprite object.
	//
	public class FrameSprite extends Sprite2
	{
		// The contained Sprite object used for the actual animation
		//
		public Sprite frames;
		
		// Indices of the animation frames contained in the Sprite
		//
		public int[] frameIndices;
		
		// Sets the contained Sprite and shows its first frame
		//
		public final void setFrames(Sprite frames)
		{
			// A non-null Sprite resets to all of its frames in order and shows frame 0. Null also
			// drops the indices.
			if ((this.frames = frames) != null)
			{
				setFrameIndices(null);
				selectFrame(0);
			}
			else
				frameIndices = null;
		}
		
		// Sets frames to display when animating; null selects all frames.
		//
		public final void setFrameIndices(int[] indices)
		{
			if (indices == null)
			{
				frameIndices = null;
				
				if (frames != null)
				{
					// Builds an identity map, e.g. four frames give {0, 1, 2, 3}.
					frameIndices = new int[frames.getFrameCount()];
					
					for (int i=0;i<frameIndices.length;i++)
						frameIndices[i] = i;
				}			
			}
			else
				frameIndices = indices;
		}
		
		// Display a particular animation frame from the enclosed Sprite.
		//
		public final void showFrame(int frame)
		{
			// frame indexes frameIndices, not the Sprite, and frames must be set.
			currentFrame = frames.getFrame(frameIndices[frame]);
		}
		
		// Select an animation frame to display in the enclosed Sprite.
		//
		public final void selectFrame(int frame)
		{
			showFrame(frame);
		}
		
		// The constructor simply binds a Sprite to this FrameSprite.
		//
		public FrameSprite(Sprite frames) {
			setFrames(frames);
		}
	}
