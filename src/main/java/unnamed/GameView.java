/*
 * Routes the canvas's input, visibility and painting to the shared GameBase state. Each key event
 * sets one bit per game action in a mask and is forwarded to the current game. Hiding this view
 * sets phase 2 and showing it sets phase 1. Each paint draws, in order, the background fill, the
 * game's layer, the game itself and any overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
  public int pressedKeys;
  public int releasedKeys;

  public final void keyPressed(int key) {
    int action = 0;
    try {
      // getGameAction can throw for a code that maps to no action; action then stays 0, so bit 0
      // is set.
      action = getGameAction(key);
    } catch (Exception e) {
    }
    // Bits only accumulate; nothing in this class clears either mask.
    pressedKeys |= 1 << action;
    GameBase.game.onKeyPressed(key, action);
  }

  public final void keyReleased(int key) {
    int action = 0;
    try {
      action = getGameAction(key);
    } catch (Exception e) {
    }
    releasedKeys |= 1 << action;
    GameBase.game.onKeyReleased();
  }

  public final void pointerPressed(int x, int y) {
  }

  public final void pointerDragged(int x, int y) {
  }

  public final void pointerReleased(int x, int y) {
  }

  public final void hideNotify() {
    // Hiding a view that is not the current canvas leaves the phase unchanged.
    if (GameBase.currentCanvas() == this) {
      GameBase.setPhase(2);
    }
  }

  public final void showNotify() {
    GameBase.setPhase(1);
  }

  public final void sizeChanged(int width, int height) {
    GameBase.resize(width, height);
  }

  public GameView() {
    // Passing false keeps keyPressed and keyReleased calls coming for game keys.
    super(false);
  }

  public final void paint(Graphics g) {
    // An exception skips the rest of this frame's drawing instead of reaching the caller.
    try {
      if (GameBase.game.backgroundColor != -1) {
        // A backgroundColor of -1 skips the fill. The clip and fill reach 2 pixels past every
        // edge.
        g.setClip(-2, -2, GameBase.displayable.getWidth() + 4, GameBase.displayable.getHeight() + 4);
        g.setColor(GameBase.game.backgroundColor);
        g.fillRect(-2, -2, GameBase.displayable.getWidth() + 4, GameBase.displayable.getHeight() + 4);
      }
      g.setFont(GameBase.font);
      if (GameBase.game.layer != null) {
        GameBase.game.layer.paint(g);
      }
      GameBase.game.paint(g);
      if (GameBase.overlay != null) {
        GameBase.overlay.paint(g);
      }
    } catch (Exception e) {
    }
  }
}
