/*
 * Plays one game in the emulator from the main menu to name entry. It steers the game by key
 * presses and by writing Piece.board, Assets fields and private GameScreen fields, the last
 * reached by reflection. Tests run in name order and share the one GameScreen captured at start,
 * so each relies on the board, score and level left by the test before. Mode 12 is the state the
 * tests wait for as a falling piece.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One game from the main menu to the high-score table.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  static GameScreen game;

  @BeforeClass
  public static void start() throws Exception {
    Emulator.start();
    Emulator.toMainMenu();
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("a falling piece", () -> GameBase.game instanceof GameScreen && ((GameScreen) GameBase.game).mode == 12);
    game = (GameScreen) GameBase.game;
  }

  /**
   * Counts board cells holding the given type, so a count of 4 means one whole piece has locked.
   */
  static int cells(int type) {
    int n = 0;
    for (int[] column : Piece.board) {
      for (int cell : column) {
        n += cell == type ? 1 : 0;
      }
    }
    return n;
  }

  /**
   * score, linesCleared and linesTarget are private, so reflection opens them for reading and
   * writing.
   */
  static Field field(String name) throws Exception {
    Field field = GameScreen.class.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  static int score() throws Exception {
    return field("score").getInt(game);
  }

  /**
   * Empties every column, then fills only row 19, the bottom, with type 1, leaving that row full.
   */
  static void fillBottomRow() {
    for (int col = 0; col < 10; col++) {
      for (int row = 0; row < 20; row++) {
        Piece.board[col][row] = 0;
      }
      Piece.board[col][19] = 1;
    }
  }

  @Test
  public void a_pieceFallsFromItsSpawnAndLocks() throws Exception {
    Piece piece = game.currentPiece;
    int type = piece.type;
    // The piece first sits at pixelY 11 and must fall past it under gravity; LEFT then moves it
    // one cell to pixel 33.
    assertEquals(11, piece.pixelY);
    Emulator.waitFor("gravity", () -> piece.pixelY > 11);
    Emulator.press(Emulator.LEFT);
    assertEquals(3 * 11, piece.pixelX);
    // After DOWN the test waits until all four blocks of the piece's type appear on the board.
    Emulator.press(Emulator.DOWN);
    Emulator.waitFor("the lock", () -> cells(type) == 4);
    // Unturned, every piece lies in two rows: it fell to the floor.
    for (int row = 0; row < 18; row++) {
      for (int col = 0; col < 10; col++) {
        assertEquals(0, Piece.board[col][row]);
      }
    }
    Emulator.waitFor("the next piece", () -> game.mode == 12);
  }

  @Test
  public void b_fullRowClearsScoresAndTheRowsAboveFall() throws Exception {
    fillBottomRow();
    // This block sits just above the full row, so after the clear it should fall into row 19.
    Piece.board[9][18] = 2;
    Emulator.press(Emulator.DOWN);
    Emulator.waitFor("the clear", () -> game.mode == 14);
    Emulator.waitFor("the next piece", () -> game.mode == 12);
    // After one cleared row the score is 200, the block from row 18 has moved down, and column 0
    // of the bottom row is empty.
    assertEquals(200, score());
    assertEquals(2, Piece.board[9][19]);
    assertEquals(0, Piece.board[0][19]);
  }

  @Test
  public void c_levelRisesAfterTheTargetLines() throws Exception {
    // Nine lines are already counted, so this clear reaches the target and mode 6 shows the
    // level-up; level, colour index, speed and the next target then read 2, 1, 2 and 20.
    field("linesCleared").setInt(game, 9);
    fillBottomRow();
    Emulator.press(Emulator.DOWN);
    Emulator.waitFor("the level-up", () -> game.mode == 6);
    Emulator.waitFor("the next piece", () -> game.mode == 12);
    assertEquals(2, game.level);
    assertEquals(1, game.colorIndex);
    assertEquals(2, game.currentPiece.speed);
    assertEquals(20, field("linesTarget").getInt(game));
  }

  @Test
  public void d_gameOverInsertsTheScoreIntoTheStoredTable() throws Exception {
    Assets.scores = new int[] {900, 700, 500, 300, 100};
    // Filling columns 1 to 9 from row 4 down ends the game at score 400, which the stored table
    // takes as its fourth entry.
    for (int col = 1; col < 10; col++) {
      for (int row = 4; row < 20; row++) {
        Piece.board[col][row] = 3;
      }
    }
    Emulator.waitFor("the name entry", () -> GameBase.game instanceof InfoScreen && Assets.strings[7].equals(GameBase.game.title));
    assertEquals(400, score());
    assertArrayEquals(new int[] {900, 700, 500, 400, 300}, Assets.scores);
    // UP, RIGHT and DOWN edit the name and FIRE saves it; row 3 is then blanked in memory and read
    // back from the record store to show it was written.
    Emulator.press(Emulator.UP);
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    assertArrayEquals(new int[] {25, 1, 0}, Assets.scoreTable[3]);
    Assets.scoreTable[3] = new int[3];
    Assets.accessRecords(false);
    assertArrayEquals(new int[] {25, 1, 0}, Assets.scoreTable[3]);
    // SOFT_RIGHT leaves the score table for the main menu.
    Emulator.press(Emulator.SOFT_RIGHT);
    Emulator.waitFor("the main menu", () -> Emulator.menu(0) != null);
  }
}
