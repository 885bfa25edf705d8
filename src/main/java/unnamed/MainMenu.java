/*
 * Main menu screen. The constructor loads sprites 8, 9 and 15 and builds a single ScrollMenu
 * holding all eight entries. run, runOptions and runSub each set a mode, side icon and titles,
 * then pass a subset of ids to runMenu. runMenu loops on showMenu and turns the chosen id into a
 * new screen, a sub-screen, or null. ScrollMenu calls drawFrame back to paint the backdrop for the
 * current mode. Focus positions live in static one-element arrays, so they survive new MainMenu
 * instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameBase {
  /**
   * Each id must match a MenuItem id built in the constructor. 0x7FFFFFFE is the entry that
   * showMenu syncs with the sound setting.
   */
  public static final int[] mainMenuIds = {0, 2, 0x7FFFFFFE, 3, 6, 5};
  public static final int[] optionMenuIds = {1, 0x7FFFFFFE, 3, 4};
  public static final int[] subMenuIds = {0x7FFFFFFE};
  /**
   * These start at 1, which mainMenuIds lacks, so the main menu first opens on index 0.
   * optionMenuIds contains 1, so the options menu opens on its second entry.
   */
  public static int[] mainSelection = {1};
  public static int[] optionSelection = {1};
  public static int[] subSelection = {1};
  public static int originX;
  public static int originY;
  public static int titleX;
  public static int titleY;
  public final int[] panelArea = {0, 48 - GameScreen.borderX, 48 - GameScreen.borderY + 2, 0, 0, 192 - GameScreen.borderX, 48 - GameScreen.borderY + 2, 0, 0, 0, 0, 48 - GameScreen.borderX, 192 - GameScreen.borderY, 0, 0, 192 - GameScreen.borderX, 192 - GameScreen.borderY};
  public ScrollMenu menu;
  public int mode;
  /**
   * Counts frames down to the next reload. Title frame 1 is drawn only while it is below 4.
   */
  public int idleTimer;
  public int animTick;
  /**
   * In mode 1 this moves animTick between -1 and 1, one step per frame.
   */
  public int bounceDir = 1;

  public MainMenu() throws Exception {
    Assets.loadSprite(8, null);
    Assets.loadSprite(9, null);
    Assets.loadSprite(15, null);
    MenuItem.setHighlightColor(0xFFFF00);
    originX = (screenWidth - 240) / 2;
    originY = (screenHeight - 264) / 2;
    // The order here does not set the order on screen. showMenu takes the first entry whose id
    // matches each requested id.
    menu = new ScrollMenu(new MenuItem[]{new MenuItem(0, Assets.sprites[15], 0), new MenuItem(1, Assets.sprites[15], 3), new MenuItem(2, Assets.sprites[15], 4), new MenuItem(0x7FFFFFFE, Assets.sprites[15], 5, new int[]{6, 7}), new MenuItem(3, Assets.sprites[15], 2), new MenuItem(4, Assets.sprites[15], 1), new MenuItem(5, Assets.sprites[15], 1), new MenuItem(6, Assets.sprites[15], 14)}, Assets.sprites[9], 4);
  }

  public final void paint(Graphics g) {
  }

  /**
   * ScrollMenu.paint calls this with layer 0 before drawing the rows and layer 1 after. Only layer
   * 0 draws anything. Returning 0 lets the rows be drawn; a return of 1 would make paint skip
   * them.
   */
  public final int drawFrame(int layer, Graphics g) {
    if (layer == 0) {
      if (mode == 0) {
        GameScreen.drawBackground(g, true, true, false);
        Assets.sprites[9].drawFrame(g, 0, originX + titleX, originY + titleY);
        if (idleTimer < 4) {
          Assets.sprites[9].drawFrame(g, 1, originX + titleX + 121, originY + titleY + 19);
        }
        // Counts down, and on reaching 0 reloads with randomInt(12, 32).
        idleTimer = idleTimer == 0 ? randomInt(12, 32) : idleTimer - 1;
        animTick++;
        // (animTick>>1)%2 switches every two ticks, so these frames show on ticks 0-1, hide on
        // 2-3, and so on.
        if ((animTick >> 1) % 2 == 0) {
          Assets.sprites[9].drawFrame(g, 3, originX + 111, originY + 150);
          Assets.sprites[9].drawFrame(g, 2, originX + 111, originY + 192);
        }
      } else if (mode == 2) {
        Assets.sprites[9].drawFrame(g, 0, originX + titleX, originY + titleY);
        if (idleTimer < 4) {
          Assets.sprites[9].drawFrame(g, 1, originX + titleX + 121, originY + titleY + 19);
        }
        if (idleTimer == 0) {
          idleTimer = randomInt(12, 32);
        } else {
          idleTimer--;
        }
      } else {
        // Mode 1 (options) draws a grid panel and two rule lines. The sprite at 288 bobs opposite
        // to the pair at 289-290.
        GameScreen.drawBackground(g, false, true, false);
        GameScreen.drawGrid(g, 48, 48, 144, 144);
        GameScreen.drawPanel(g, 48, 48, 144, 144, GameScreen.panelFrames, false, 0, panelArea);
        resetClip(g);
        setColor(g, 0xFBE09D);
        g.drawLine(Assets.originX + 48 + 12, Assets.originY + 48 + 36 - 4, Assets.originX + 48 + 144 - 12, Assets.originY + 48 + 36 - 4);
        g.drawLine(Assets.originX + 48 + 12, Assets.originY + 48 + 144 - 6, Assets.originX + 48 + 144 - 12, Assets.originY + 48 + 144 - 6);
        Assets.sprites[15].drawFrame(g, 8, originX + 78, originY + 66 + animTick);
        Assets.sprites[5].drawFrame(g, 19, originX + 63, originY + 66 - animTick);
        Assets.sprites[5].drawFrame(g, 19, originX + 165, originY + 66 - animTick);
        if (animTick == 1) {
          bounceDir = -1;
        } else if (animTick == -1) {
          bounceDir = 1;
        }
        animTick += bounceDir;
      }
    }
    return 0;
  }

  /**
   * Choices 2, 3 and 6 open another screen and then show the menu again. Choices 0, 1, 4, 5 and
   * 0x7FFFFFFE end the loop. Any other id just redisplays the menu.
   */
  private GameBase runMenu(int[] items, int[] selectionSlot, int x, int y, int w, int h) throws Exception {
    for (;;) {
      // The chosen id is written back into the slot, so the menu reopens focused on the same
      // entry.
      switch (selectionSlot[0] = menu.showMenu(items, selectionSlot[0], x, y, w, h, this)) {
        case 0:
          return new GameScreen();
        case 1:
          return null;
        case 2:
          show(new InfoScreen(0));
          break;
        case 3:
          show(new OptionScreen(null, 0));
          break;
        case 4:
          return null;
        case 5:
          show(new OptionScreen(null, 2));
          return null;
        case 6:
          navigate(0, null);
          break;
        case 0x7FFFFFFE:
          return null;
      }
    }
  }

  public final GameBase run() throws Exception {
    Assets.sounds[0].play(0);
    Settings.setMenuActive(true);
    mode = 0;
    animTick = 0;
    // Centres the title frame within the 240-wide area; titleY puts it a sixth of the way down the
    // screen.
    titleX = (240 - Assets.sprites[9].frameWidth(0)) / 2;
    titleY = screenHeight / 6;
    menu.leftIcon = -1;
    return runMenu(mainMenuIds, mainSelection, originX + 36, originY + 168, 168, 24);
  }

  public final GameBase runOptions() throws Exception {
    mode = 1;
    menu.leftIcon = 4;
    menu.setTitles("\u9078\u64c7", "");
    menu.rowGap = 3;
    runMenu(optionMenuIds, optionSelection, originX + 36, originY + 96 + 6, 168, 84);
    // Returns this menu only if the final choice was id 4; any other choice gives null.
    return optionSelection[0] == 4 ? this : null;
  }

  public final GameBase runSub() throws Exception {
    mode = 2;
    menu.leftIcon = -1;
    menu.setTitles("\u4e3b\u9078\u55ae", "");
    titleX = (240 - Assets.sprites[9].frameWidth(0)) / 2;
    titleY = screenHeight / 6;
    runMenu(subMenuIds, subSelection, originX + 36, originY + 168, 168, 24);
    // Always returns a fresh MainMenu, whatever was chosen.
    return new MainMenu();
  }
}
