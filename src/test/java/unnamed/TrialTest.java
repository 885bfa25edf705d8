/*
 * Plays a trial game up to its forced end. A JAD with sid -1 and a download-url leaves Assets in
 * trial mode, and the game is then set up just short of a level-up at level 3. The test checks the
 * closing message, that the download page is opened, and that the MIDlet ends. Opening the page is
 * observed through the emulator's Message texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

// A trial game ends at the level-up of level 3 with the download page.
public class TrialTest {
  @Test
  public void trialEndsAtLevelThreeWithTheDownloadPage() throws Exception {
    List<String> messages = new Vector<>();
    // Registered before the emulator starts, so every message reaches the list.
    Message.addListener((level, title, text, e) -> messages.add(text));
    File jad = File.createTempFile("trial", ".jad");
    try (FileWriter out = new FileWriter(jad)) {
      out.write("MIDlet-Name: Joymaster\nsid: -1\ndownload-url: http://localhost/download\n");
    }
    Emulator.start("--propertiesjad", jad.getPath());
    Emulator.toMainMenu();
    assertTrue(Assets.trialMode);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("a falling piece", () -> GameBase.game instanceof GameScreen && ((GameScreen) GameBase.game).mode == 12);
    GameScreen game = (GameScreen) GameBase.game;
    // linesCleared is private, so it is set by reflection. With 9 lines and the bottom row filled,
    // the next clear is expected to bring the level-up that ends the trial.
    game.level = 3;
    Field lines = GameScreen.class.getDeclaredField("linesCleared");
    lines.setAccessible(true);
    lines.setInt(game, 9);
    for (int col = 0; col < 10; col++) {
      Piece.board[col][19] = 1;
    }
    Emulator.press(Emulator.DOWN);
    Emulator.waitFor("the trial's end", () -> GameBase.message != null);
    assertEquals("\u611f\u8b1d\u60a8\u7684\u8a66\u73a9, \u60f3\u73a9\u6700\u5b8c\u6574\u7684\u904a\u6232, \u8acb\u6309\u78ba\u5b9a\u9375\u9023\u7d50\u4e0b\u8f09\u7db2\u9801.", GameBase.message);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the download page", () -> messages.toString().contains("http://localhost/download"));
    Emulator.waitFor("the end", () -> GameBase.getState() == 0);
    // The level is still 3, because the trial ends rather than moving on.
    assertEquals(3, game.level);
  }
}
