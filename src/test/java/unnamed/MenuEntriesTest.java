/*
 * Drives the running game with emulator key presses to check the main menu's entries, the pause
 * menu and the ways play gets interrupted. The tests run in name order against one emulator that
 * is started once. Each test must leave the main menu showing for the next one, and the z_ test,
 * which ends the MIDlet, must run last. A temporary JAD supplies the more-url property. A listener
 * on the emulator's Message channel collects every reported text, and that is how an opened page
 * is seen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

// The main menu's other entries, the pause menu and interruptions.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuEntriesTest {
  /**
   * Filled by the Message listener while the tests poll it, and a Vector synchronizes each call.
   * The list is never cleared, so a check finds a text anywhere in the history of the run.
   */
  static final List<String> messages = new Vector<>();

  @BeforeClass
  public static void start() throws Exception {
    File jad = File.createTempFile("game", ".jad");
    try (FileWriter out = new FileWriter(jad)) {
      out.write("MIDlet-Name: Joymaster\nmore-url: http://localhost/more-games\n");
    }
    // Registered before the emulator starts, so no message sent during start-up is missed.
    Message.addListener((level, title, text, e) -> messages.add(text));
    Emulator.start("--propertiesjad", jad.getPath());
    Emulator.toMainMenu();
  }

  // Chooses an entry of the menu of the given mode: 0 main, 1 pause (0 continue, 3 leave)
  static void choose(int mode, int entry) throws Exception {
    // Waits first, because after a screen closes the menu may not be back yet. Focus moves only
    // down, one entry per press, and relies on the ring wrapping to reach entries above it. Entry
    // must therefore lie between 0 and the entry count minus one.
    Emulator.waitFor("the menu", () -> Emulator.menu(mode) != null);
    while (Emulator.menu(mode).focusIndex != entry) {
      Emulator.press(Emulator.DOWN);
    }
    Emulator.press(Emulator.FIRE);
  }

  static void choose(int entry) throws Exception {
    choose(0, entry);
  }

  static void choosePaused(int entry) throws Exception {
    choose(1, entry);
  }

  @Test
  public void a_highScoresShowTheTableUntilTheRightSoftKey() throws Exception {
    // Entry 1. The table counts as shown only once the InfoScreen has its subtitle set, which may
    // come later than the screen itself.
    choose(1);
    Emulator.waitFor("the table", () -> GameBase.game instanceof InfoScreen && GameBase.game.subtitle != null);
    assertEquals(Assets.strings[4], GameBase.game.subtitle);
    Emulator.press(Emulator.SOFT_RIGHT);
    Emulator.waitFor("the main menu", () -> Emulator.menu(0) != null);
  }

  @Test
  public void b_soundEntrySwitchesTheSetting() throws Exception {
    // Choosing entry 2 is expected to leave sound off. RIGHT then turns it on while the main menu
    // stays up, unlike the other entries, which open a screen.
    choose(2);
    assertFalse(Settings.isSoundOn());
    Emulator.press(Emulator.RIGHT);
    assertTrue(Settings.isSoundOn());
    assertTrue(Emulator.menu(0) != null);
  }

  @Test
  public void c_helpShowsItsTextUntilAKey() throws Exception {
    choose(3);
    Emulator.waitFor("the help", () -> GameBase.game instanceof OptionScreen);
    assertEquals(Assets.strings[1], GameBase.message);
    // LEFT dismisses the help, and leaving it clears GameBase.message back to null.
    Emulator.press(Emulator.LEFT);
    Emulator.waitFor("the main menu", () -> Emulator.menu(0) != null);
    assertEquals(null, GameBase.message);
  }

  @Test
  public void d_moreGamesOpensThePageOfTheAppProperty() throws Exception {
    choose(4);
    // Opening a page is observed only through the Message texts, which must carry the more-url
    // value from the JAD.
    Emulator.waitFor("the page", () -> messages.toString().contains("http://localhost/more-games"));
    // The main menu stays up with focus still on entry 4.
    assertEquals(4, Emulator.menu(0).focusIndex);
  }

  @Test
  public void e_pauseMenuContinuesOrLeavesTheGame() throws Exception {
    choose(0);
    // Waits until the GameScreen reports mode 12, the state these tests treat as a falling piece,
    // so pixelY would change if play kept running.
    Emulator.waitFor("a falling piece", () -> GameBase.game instanceof GameScreen && ((GameScreen) GameBase.game).mode == 12);
    GameScreen game = (GameScreen) GameBase.game;
    Emulator.press(Emulator.SOFT_LEFT);
    Emulator.waitFor("the pause menu", () -> Emulator.menu(1) != null);
    // A pixelY that is unchanged after 1.5 s shows the piece no longer falls while the pause menu
    // is up.
    int y = game.currentPiece.pixelY;
    Thread.sleep(1500);
    assertEquals(y, game.currentPiece.pixelY);
    assertEquals(3, Emulator.menu(1).visibleCount);
    choosePaused(0);
    // Continue returns to the same GameScreen object in mode 12, not to a new game.
    Emulator.waitFor("the game", () -> GameBase.game == game);
    assertEquals(12, game.mode);
    // SOFT_RIGHT during play opens the pause menu again, and there entry 3 leaves to the main
    // menu.
    Emulator.press(Emulator.SOFT_RIGHT);
    choosePaused(3);
    Emulator.waitFor("the main menu", () -> Emulator.menu(0) != null);
  }

  @Test
  public void f_interruptionsStopTheGameAndOpenThePauseMenu() throws Exception {
    choose(0);
    Emulator.waitFor("a falling piece", () -> GameBase.game instanceof GameScreen && ((GameScreen) GameBase.game).mode == 12);
    GameScreen game = (GameScreen) GameBase.game;
    // pauseApp is what the platform calls on an interruption. The 500 ms wait lets the pause take
    // hold before pixelY is sampled.
    MIDletBridge.getMIDletAccess().pauseApp();
    Thread.sleep(500);
    int y = game.currentPiece.pixelY;
    Thread.sleep(1500);
    assertEquals(y, game.currentPiece.pixelY);
    // After startApp the pause menu is expected rather than play, so continue has to be chosen
    // from it.
    MIDletBridge.getMIDletAccess().startApp();
    choosePaused(0);
    Emulator.waitFor("the game", () -> GameBase.game == game);
    // hideNotify on its own is expected to set state 2. After showNotify the pause menu is up, so
    // entry 3 leaves the game.
    GameBase.displayable.hideNotify();
    assertEquals(2, GameBase.getState());
    GameBase.displayable.showNotify();
    choosePaused(3);
    Emulator.waitFor("the main menu", () -> Emulator.menu(0) != null);
  }

  @Test
  public void z_exitShowsItsPageThenEndsTheMidlet() throws Exception {
    // Entry 5 shows the farewell page. FIRE then ends the MIDlet, which shows as state 0, so no
    // test can follow this one.
    choose(5);
    Emulator.waitFor("the farewell", () -> GameBase.game instanceof OptionScreen);
    assertEquals(Assets.strings[3], GameBase.message);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the end", () -> GameBase.getState() == 0);
  }
}
