/*
 * Follows the MIDlet from launch through the sound prompt to the main menu. It then checks what
 * loading left behind and how the main menu's focus moves. The tests run in name order on one
 * emulator and depend on each other: the first must find the prompt, the second leaves it, and the
 * third uses the menu left showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.Authorize;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start through Joymaster: loading, the sound prompt and the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  @BeforeClass
  public static void start() {
    Emulator.start();
  }

  @Test
  public void a_soundPromptSwitchesTheSetting() throws Exception {
    Emulator.waitFor("the sound prompt", () -> Emulator.menu(2) != null);
    // Sound starts on, and each of the four arrow keys flips it.
    assertTrue(Settings.isSoundOn());
    Emulator.press(Emulator.RIGHT);
    assertFalse(Settings.isSoundOn());
    Emulator.press(Emulator.UP);
    assertTrue(Settings.isSoundOn());
    Emulator.press(Emulator.LEFT);
    assertFalse(Settings.isSoundOn());
    Emulator.press(Emulator.DOWN);
    assertTrue(Settings.isSoundOn());
  }

  @Test
  public void b_startReachesTheMainMenu() throws Exception {
    // SOFT_LEFT accepts the prompt, and the main menu then shows one row of its six entries.
    Emulator.press(Emulator.SOFT_LEFT);
    Emulator.waitFor("the main menu", () -> Emulator.menu(0) != null);
    assertEquals(6, Assets.sounds.length);
    // All 17 sprite slots must be loaded by the time the main menu shows.
    for (int i = 0; i < 17; i++) {
      assertNotNull(Assets.sprites[i]);
    }
    ScrollMenu menu = Emulator.menu(0);
    assertEquals(6, menu.itemIds.length);
    assertEquals(1, menu.visibleCount);
    assertEquals("\u9078\u64c7", menu.title);
    // Without membership settings there is no trial and no check.
    assertFalse(Assets.trialMode);
    assertEquals(0, Authorize.getStatus());
    assertEquals(-1, Authorize.checkAuthorization());
  }

  @Test
  public void c_menuMovesOneEntryPerPressAndWraps() throws Exception {
    ScrollMenu menu = Emulator.menu(0);
    assertEquals(0, menu.focusIndex);
    // Each press moves one entry. UP from 0 wraps to the last entry, 5, and DOWN from 5 wraps back
    // to 0.
    Emulator.press(Emulator.DOWN);
    assertEquals(1, menu.focusIndex);
    Emulator.press(Emulator.UP);
    Emulator.press(Emulator.UP);
    assertEquals(5, menu.focusIndex);
    Emulator.press(Emulator.DOWN);
    assertEquals(0, menu.focusIndex);
  }
}
