package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts unnamed.Joymaster in MicroEmulator's headless host and presses its keys.
public final class Emulator {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  // Extra arguments follow the MIDlet class name, e.g. "--propertiesjad", file.
  public static void start(String... extra) {
    String[] args = {"--rms", "memory", "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "unnamed.Joymaster"};
    String[] all = new String[args.length + extra.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(extra, 0, all, args.length, extra.length);
    Headless.main(all);
  }

  public static void press(int key) throws InterruptedException {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    Thread.sleep(400);
  }

  public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
    }
  }

  // The menu on screen when its owner is in the given mode: 0 main, 1 pause, 2 sound prompt
  public static ScrollMenu menu(int mode) {
    GameBase game = GameBase.game;
    return game instanceof ScrollMenu && ((ScrollMenu) game).owner != null && ((ScrollMenu) game).owner.mode == mode ? (ScrollMenu) game : null;
  }

  public static void toMainMenu() throws InterruptedException {
    waitFor("the sound prompt", () -> menu(2) != null);
    press(FIRE);
    waitFor("the main menu", () -> menu(0) != null);
  }
}
