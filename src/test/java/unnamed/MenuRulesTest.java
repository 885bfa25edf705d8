/*
 * Checks the pieces the menus and saved data are built on, apart from the main menu's own flow. It
 * covers how a ScrollMenu lays out and wraps its ring, how an adjustable MenuItem steps through
 * its values, and whether records written by Assets read back unchanged. The emulator is started
 * and brought to the main menu once, so the assets are loaded before any test uses them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules under the menus: ScrollMenu's ring, MenuItem values and the stored records.
public class MenuRulesTest {
  @BeforeClass
  public static void start() throws Exception {
    Emulator.start();
    Emulator.toMainMenu();
  }

  @Test
  public void scrollMenuKeepsAnOddRowCountCentredOnTheRing() throws Exception {
    Sprite sprite = Assets.sprites[15];
    MenuItem[] items = {new MenuItem(10, sprite, 0), new MenuItem(11, sprite, 1), new MenuItem(12, sprite, 2), new MenuItem(13, sprite, 3)};
    ScrollMenu menu = new ScrollMenu(items, Assets.sprites[9], 4);
    int[] chosen = new int[1];
    // showMenu blocks until an entry is chosen, so it runs on its own thread. This thread presses
    // the keys and later reads the return value through the one-slot array.
    Thread shown = new Thread(() -> {
      try {
        // A height of 4 * 26 - 2 = 102 fits four rows, and the 0x7FFFFFFC id is not kept among
        // itemIds.
        chosen[0] = menu.showMenu(new int[] {10, 0x7FFFFFFC, 11, 12, 13}, 10, 0, 0, 168, 4 * 26 - 2, null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    shown.start();
    Emulator.waitFor("the menu", () -> GameBase.game == menu && menu.state == 2);
    assertArrayEquals(new int[] {10, 11, 12, 13}, menu.itemIds);
    // Four rows fit, three show; the first entry sits in the middle row, the last above it.
    assertEquals(3, menu.visibleCount);
    assertEquals(3, menu.topIndex);
    // UP from entry 0 wraps to entry 3, and FIRE then makes showMenu return that item's id, 13.
    Emulator.press(Emulator.UP);
    assertEquals(3, menu.focusIndex);
    Emulator.press(Emulator.FIRE);
    shown.join(5000);
    assertEquals(13, chosen[0]);
  }

  @Test
  public void menuItemValuesStepRoundTheirFrames() {
    MenuItem sound = new MenuItem(0x7FFFFFFE, Assets.sprites[15], 5, new int[] {6, 7});
    assertTrue(sound.isAdjustable());
    // Two frames give the values 0 and 1, and stepping past either end wraps. 0 + 1 gives 1, 1 + 1
    // wraps to 0, and 0 - 1 wraps to 1. An item built without values answers -1.
    assertEquals(1, sound.adjust(1));
    assertEquals(0, sound.adjust(1));
    assertEquals(1, sound.adjust(-1));
    assertEquals(-1, new MenuItem(0, Assets.sprites[15], 0).adjust(1));
  }

  @Test
  public void recordsReadBackAsWritten() {
    Assets.scores = new int[] {9, 7, 5, 3, 1};
    Assets.scoreTable[2] = new int[] {1, 2, 3};
    Assets.bonusEnabled = false;
    // true writes the fields to storage and false reads them back. Clearing the fields in between
    // proves the values come from the read, not from memory.
    Assets.accessRecords(true);
    Assets.scores = new int[5];
    Assets.scoreTable[2] = new int[3];
    Assets.bonusEnabled = true;
    Assets.accessRecords(false);
    assertArrayEquals(new int[] {9, 7, 5, 3, 1}, Assets.scores);
    assertArrayEquals(new int[] {1, 2, 3}, Assets.scoreTable[2]);
    assertEquals(false, Assets.bonusEnabled);
  }
}
