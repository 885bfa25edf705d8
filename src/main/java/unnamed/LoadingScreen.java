/*
 * Draws a loading screen: six rings that grow and fade, a bar filled one 2-pixel cell at a time,
 * and an optional centred text message. update blocks until the bar catches up with progress,
 * pausing 10 per cell and stepping the ring animation as it goes. paint reads frame, barLength and
 * finished from that work. It draws nothing but the message until loadSprite has supplied a
 * sprite. loadSprite also restarts the bar for the steps that remain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
  /**
   * One RGB triple per ring. Each channel falls from this value toward 0 as the ring's frame nears
   * frameCount.
   */
  private static final short[][] arcColors = {{14, 114, 211}, {18, 49, 87}, {18, 49, 87}, {32, 86, 153}, {32, 86, 153}, {45, 121, 215}};
  /**
   * How far each ring grows by the last frame: arcOffsetX sets the diameter and horizontal spread,
   * arcOffsetY the upward drift.
   */
  private static final short[] arcOffsetX = {78, 84, 68, 80, 76, 72};
  private static final short[] arcOffsetY = {66, 72, 66, 70, 68, 66};
  /**
   * Frame data handed to Sprite.load. paint draws frame 0 as the panel, frame 1 as the empty bar
   * and frame 2 as one bar cell.
   */
  public static final short[][] spriteData = {{168, 36, 0, 0}, {168, 24, 0, 36}, {6, 12, 168, 0}};
  /**
   * When set, the next paint clears the whole screen and redraws every bar cell, then clears the
   * flag. It is static, so it is shared by every instance.
   */
  public static boolean resetRequested;
  public int offsetX;
  public int offsetY;
  public int maxProgress;
  public int frameCount;
  public int totalSteps;
  public int progress;
  public int step;
  public int barLength;
  public int targetBar;
  public int frame;
  public boolean finished;
  public volatile String message;
  public volatile Sprite sprite;
  public GameBase screen;

  public LoadingScreen(GameBase screen, int totalSteps) {
    barLength = 0;
    this.screen = screen;
    this.totalSteps = totalSteps;
    this.screen.backgroundColor = -1;
    offsetX = (GameBase.screenWidth - 240) / 2;
    offsetY = (GameBase.screenHeight - 240) / 2;
    // step counts up to 250 in smooth units, while frame cycles through 0..24.
    maxProgress = 250;
    frameCount = 25;
  }

  /**
   * totalSteps must be non-zero, because targetBar divides by it.
   */
  private void advance() {
    if (++progress > totalSteps) {
      progress = totalSteps;
    }
    // For example, with 10 total steps and progress 3, targetBar = 3*81/10 = 24 cells.
    targetBar = progress * 81 / totalSteps;
    while (barLength < targetBar) {
      if (++step > maxProgress) {
        step = maxProgress;
      }
      // barLength grows at most one cell per iteration, and only once step*81/250 has reached it,
      // so one cell takes about three steps. At step 250 the bar jumps straight to 81, which ends
      // the loop because targetBar never exceeds 81.
      if ((step * 81 / maxProgress) >= barLength) {
        barLength = step == maxProgress ? 81 : barLength + 1;
      }
      // Every 4th step moves the rings one frame. The first wrap to 0 sets finished, so from then
      // on all three trailing rings are drawn.
      if (step % 4 == 0) {
        if (++frame == frameCount) {
          frame = 0;
          if (!finished) {
            finished = true;
          }
        }
      }
      GameBase.pause(10);
    }
  }

  public final void paint(Graphics g) {
    if (sprite != null) {
      // While the bar is partly filled, only the area above the bar line (height offsetY+126) is
      // cleared. Cells drawn below that line in earlier frames therefore stay on screen.
      if (barLength != 0 && !resetRequested) {
        GameBase.resetClip(g);
        GameBase.setColor(g, 0);
        g.fillRect(0, 0, GameBase.screenWidth, offsetY + 126);
      } else {
        GameBase.resetClip(g);
        GameBase.setColor(g, 0);
        g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
      }
      // Expanding rings, each one a third of the cycle behind the previous.
      for (int s = 0; s < 6; s++) {
        GameBase.setColor(g,
            arcColors[s][0] - (frame * arcColors[s][0]) / frameCount,
            arcColors[s][1] - (frame * arcColors[s][1]) / frameCount,
            arcColors[s][2] - (frame * arcColors[s][2]) / frameCount);
        // Ring at frame f: diameter 10 + f*arcOffsetX/25, centred horizontally on offsetX+88, with
        // its top raised by f*arcOffsetY/25. For ring 0 at frame 12, the red channel is 14 -
        // 12*14/25 = 8.
        g.drawArc(offsetX + 83 - ((frame * arcOffsetX[s]) / frameCount) / 2, offsetY + 88 - (frame * arcOffsetY[s]) / frameCount, 10 + (frame * arcOffsetX[s]) / frameCount, 10 + (frame * arcOffsetX[s]) / frameCount, 0, 360);
        if (finished || frame > frameCount / 3) {
          // The second ring trails by frameCount/3 = 8 frames, wrapping mod 25. For example, frame
          // 3 gives fade 20.
          int fade = (frame - frameCount / 3 + frameCount) % frameCount;
          GameBase.setColor(g,
              arcColors[s][0] - (fade * arcColors[s][0]) / frameCount,
              arcColors[s][1] - (fade * arcColors[s][1]) / frameCount,
              arcColors[s][2] - (fade * arcColors[s][2]) / frameCount);
          g.drawArc(offsetX + 83 - ((fade * arcOffsetX[s]) / frameCount) / 2, offsetY + 88 - (fade * arcOffsetY[s]) / frameCount, 10 + (fade * arcOffsetX[s]) / frameCount, 10 + (fade * arcOffsetX[s]) / frameCount, 0, 360);
          if (finished || frame > frameCount * 2 / 3) {
            int fade2 = (fade - frameCount / 3 + frameCount) % frameCount;
            GameBase.setColor(g,
                arcColors[s][0] - (fade2 * arcColors[s][0]) / frameCount,
                arcColors[s][1] - (fade2 * arcColors[s][1]) / frameCount,
                arcColors[s][2] - (fade2 * arcColors[s][2]) / frameCount);
            g.drawArc(offsetX + 83 - ((fade2 * arcOffsetX[s]) / frameCount) / 2, offsetY + 88 - (fade2 * arcOffsetY[s]) / frameCount, 10 + (fade2 * arcOffsetX[s]) / frameCount, 10 + (fade2 * arcOffsetX[s]) / frameCount, 0, 360);
          }
        }
      }
      sprite.drawFrame(g, 0, offsetX + 36, offsetY + 90);
      if (barLength == 0 || resetRequested) {
        sprite.drawFrame(g, 1, offsetX + 36, offsetY + 126);
      }
      // Normally only the newest cell (barLength-1) is drawn. After a reset every cell from 0 is
      // drawn. Cells sit 2 pixels apart, starting at offsetX+39.
      for (int i = resetRequested ? 0 : barLength - 1; i < barLength; i++) {
        sprite.drawFrame(g, 2, offsetX + 36 + 3 + i * 2, offsetY + 126 + 1);
      }
      if (resetRequested) {
        resetRequested = false;
      }
    }
    // A message covers everything drawn above it with a full black clear and centred white text.
    if (message != null) {
      GameBase.resetClip(g);
      GameBase.setColor(g, 0);
      g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
      GameBase.setColor(g, 0xFFFFFF);
      GameBase.drawText(g, message, (GameBase.screenWidth - GameBase.stringWidth(GameBase.currentFont(), message)) / 2, (GameBase.screenHeight - GameBase.currentFont().getHeight()) / 2);
    }
  }

  public final void update() {
    advance();
  }

  public final void loadSprite(String resource, String text) {
    if (resource != null) {
      // The message is set before loading and cleared only if Sprite.load succeeds.
      message = text;
      GameBase.pause(100);
      try {
        // A failed load leaves sprite null, so paint shows only the message.
        sprite = Sprite.load(resource, spriteData, null);
        message = null;
      } catch (Exception e) {
      }
      targetBar = 0;
      barLength = 0;
      // The steps left become the new total; for example, total 10 with progress 4 becomes 6. Once
      // progress has reached the total, the total is kept as it is.
      totalSteps = totalSteps > progress ? totalSteps - progress : totalSteps;
      progress = 0;
      step = 0;
    }
    GameBase.pause(100);
  }

  public static void setResetRequested(boolean reset) {
    resetRequested = reset;
  }
}
