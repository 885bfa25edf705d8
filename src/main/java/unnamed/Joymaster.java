package unnamed;

import javax.microedition.midlet.MIDlet;

// The MIDlet entry point; it hands control over to GameBase.
//
public class Joymaster extends MIDlet
{
	public Joymaster() {
		GameBase.setMidlet(this);
	}
	
	// Tell GameBase what to do when the MIDlet is brought up.
	//
	public void startApp()
	{
		// If no game has been set yet, set the Assets loader.
		//
		if (GameBase.getState() == 0)
		{
			// State 0 holds only before the first start or after destroy, so resuming from a pause
			// keeps the current game. A failing Assets constructor ends the MIDlet.
			try
			{
				GameBase.setGame(new Assets());
			}
			catch (Exception e)
			{
				notifyDestroyed();
				return;
			}
		}
		
		// Tell GameBase to start or continue
		//
		GameBase.setState(1);
	}
	
	// Tell GameBase what to do when the MIDlet is sent to the background.
	//
	public void pauseApp() {
		GameBase.setState(2);
	}
	
	// Tell GameBase what to do when the MIDlet is closing down.
	//
	public void destroyApp(boolean u) {
		GameBase.setState(0);
	}
}
