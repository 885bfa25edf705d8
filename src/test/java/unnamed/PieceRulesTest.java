/*
 * Checks the piece and score rules directly on the classes. It covers Piece.fits against walls,
 * the floor and set blocks, moves and rotations through Piece.move, and how a new score enters the
 * high-score table and how its name letters are edited. Positions are in pixels, 11 to a cell, on
 * a board indexed [column][row] with 10 columns and 20 rows. Each piece test installs a fresh
 * empty board, because Piece.board is shared static state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules a game rests on: where a piece fits, how it turns, and the high-score table.
public class PieceRulesTest {
  @BeforeClass
  public static void start() throws Exception {
    Emulator.start();
    Emulator.toMainMenu();
  }

  @Test
  public void piecesStopAtWallsFloorAndBlocks() {
    Piece.board = new int[10][20];
    // Type 1 is the square, two cells wide and high.
    assertTrue(Piece.fits(1, 0, 0, 0));
    assertFalse(Piece.fits(1, 0, -11, 0));
    // A square at column 8, row 18 fills columns 8 and 9 and rows 18 and 19, the last cells on the
    // board. One cell further right or down takes it off the board.
    assertTrue(Piece.fits(1, 0, 8 * 11, 18 * 11));
    assertFalse(Piece.fits(1, 0, 9 * 11, 0));
    assertFalse(Piece.fits(1, 0, 0, 19 * 11));
    Piece.board[5][10] = 2;
    // The block at column 5, row 10 lies under the square's cells at columns 4 and 5, rows 9 and
    // 10.
    assertFalse(Piece.fits(1, 0, 4 * 11, 9 * 11));
    Piece piece = new Piece();
    piece.setType(1);
    piece.setPosition(4 * 11, 7 * 11);
    // Code 6 takes the square down from row 7 until it rests on that block at row 8, where it
    // stops moving.
    piece.move(6);
    assertEquals(8 * 11, piece.pixelY);
    assertFalse(piece.moving);
    // Off the ledge it falls again.
    piece.move(2);
    // Code 2 shifts the square one cell left to column 3, clear of the block, so it moves again.
    // At column 8, code 5 leaves the square where it is, against the right wall.
    assertEquals(3 * 11, piece.pixelX);
    assertTrue(piece.moving);
    piece.setPosition(8 * 11, 0);
    piece.move(5);
    assertEquals(8 * 11, piece.pixelX);
  }

  @Test
  public void piecesTurnThroughTheirRotationsUnlessBlocked() {
    Piece.board = new int[10][20];
    Piece piece = new Piece();
    // Type 2 is the bar: flat, then upright, then flat again.
    piece.setType(2);
    piece.setPosition(4 * 11, 5 * 11);
    piece.move(1);
    assertEquals(1, piece.rotation);
    piece.move(1);
    assertEquals(0, piece.rotation);
    Piece.board[4][7] = 3;
    // The block at column 4, row 7 lies in the cells the upright bar would take, so the turn is
    // refused and rotation stays 0.
    piece.move(1);
    assertEquals(0, piece.rotation);
  }

  @Test
  public void tiesGoBelowAndLettersWrap() throws Exception {
    Assets.scores = new int[] {10000, 8000, 6000, 4000, 2000};
    Assets.scoreTable[2] = new int[] {1, 1, 1};
    // GameBase.show blocks while the score screen runs, so it gets its own thread.
    Thread shown = new Thread(() -> {
      try {
        GameBase.show(new InfoScreen(6000));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    shown.start();
    Emulator.waitFor("the name entry", () -> GameBase.game instanceof InfoScreen && Assets.strings[7].equals(GameBase.game.title));
    // The new 6000 goes below the equal 6000 already in the table, and 2000 drops off. The old
    // name at index 2 keeps its letters, and the new name goes at index 3.
    assertArrayEquals(new int[] {10000, 8000, 6000, 6000, 4000}, Assets.scores);
    assertArrayEquals(new int[] {1, 1, 1}, Assets.scoreTable[2]);
    Emulator.press(Emulator.UP);
    // Letters run from 0 to 25 and wrap. UP takes the first letter from 0 to 25, and two DOWNs go
    // from 25 to 0 and then to 1.
    assertEquals(25, Assets.scoreTable[3][0]);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.DOWN);
    assertEquals(1, Assets.scoreTable[3][0]);
    Emulator.press(Emulator.LEFT);
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.UP);
    // The cursor ends on the third letter, which UP takes from 0 to 25.
    assertArrayEquals(new int[] {1, 0, 25}, Assets.scoreTable[3]);
    Emulator.press(Emulator.SOFT_LEFT);
    Emulator.press(Emulator.FIRE);
    // SOFT_LEFT and then FIRE close the screen, so show returns and the thread ends within the
    // wait.
    shown.join(5000);
    assertFalse(shown.isAlive());
  }
}
