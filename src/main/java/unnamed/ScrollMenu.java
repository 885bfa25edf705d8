/*
 * Lays out a chosen subset of MenuItem entries in a fixed, odd number of rows, then runs a
 * key-driven state loop until an entry is picked. showMenu matches the requested ids to items,
 * copies the sound, music and vibration settings into those entries, computes the layout and
 * passes itself to show. After that it returns the id at focusIndex. paint draws the owner's
 * backdrop, then the rows starting at topIndex, then the owner's second layer. Left and right keys
 * change adjustable entries, and applyOption writes the new sound or music value back to Settings.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Vertical menu that scrolls as a ring; the focused entry is always drawn in the middle row.
public final class ScrollMenu extends GameBase {
  public int rowX;
  public int rowY;
  public int itemWidth;
  public int itemHeight;
  public int rowGap = 2;

  /**
   * One {x, y, width, height} box per visible row. The boxes stay fixed; scrolling changes only
   * which item topIndex puts in each box.
   */
  public int[][] rowPositions;

  public MenuItem[] items;
  /**
   * Lines up with itemIds index by index. Each slot holds the item whose id matches, or null if
   * none does.
   */
  public MenuItem[] itemViews;
  public int[] itemIds;

  public MainMenu owner;
  public Sprite imageSet;

  public int leftIcon;
  public int rightIcon;
  public int leftIconWidth;
  public int iconHeight;
  /**
   * Moves the side icons outward by 0..2 pixels. It steps on every key that does not end the menu.
   */
  public int animFrame;

  public int focusIndex;
  public int visibleCount;
  public int topIndex;
  /**
   * 4, 6 and 7 lead to 2, which waits for a key. 3 adjusts the focused entry. 5 leads to 1, and 1
   * returns.
   */
  public int state;

  /**
   * Every row uses the largest width and height found among all items. The leftImage frame's size
   * is also used to place the right icon.
   */
  public ScrollMenu(MenuItem[] items, Sprite images, int leftImage) {
    int maxWidth = 0;
    int maxHeight = 0;
    for (int i = 0; i < items.length; i++) {
      maxWidth = Math.max(maxWidth, items[i].width);
      maxHeight = Math.max(maxHeight, items[i].height);
    }

    this.items = items;
    this.imageSet = images;
    this.leftIcon = leftImage;
    this.rightIcon = -1;
    this.itemWidth = maxWidth;
    this.itemHeight = maxHeight;

    this.leftIconWidth = images.frameWidth(leftImage);
    this.iconHeight = images.frameHeight(leftImage);
  }

  /**
   * For example, rowY 100 with item height 20 and gap 2 puts rows at y = 100, 122 and 144.
   */
  private int[][] buildRowPositions() {
    int[][] rows = new int[visibleCount][4];

    int y = rowY;
    for (int row = 0; row < visibleCount; row++) {
      rows[row][0] = rowX;
      rows[row][1] = y;
      rows[row][2] = itemWidth;
      rows[row][3] = itemHeight;
      y += itemHeight + rowGap;
    }

    return rows;
  }

  // Show the menu and return the selected id.
  public final int showMenu(int[] itemIds, int current, int x, int y, int itemWidth, int itemHeight, MainMenu parent) throws Exception {
    int hiddenCount = 0;
    this.itemIds = new int[itemIds.length];

    // Entries with id 0x7FFFFFFC are left out of the list.
    for (int i = 0; i < itemIds.length; i++) {
      if (itemIds[i] == 0x7FFFFFFC) {
        hiddenCount++;
      } else {
        // Compacts the array in place: {a, hidden, b} becomes {a, b, 0}, and the trailing slot is
        // dropped by the copy below.
        this.itemIds[i - hiddenCount] = itemIds[i];
      }
    }
    if (hiddenCount != 0) {
      int visibleIds = itemIds.length - hiddenCount;
      itemIds = new int[visibleIds];
      System.arraycopy(this.itemIds, 0, itemIds, 0, visibleIds);
    }
    this.itemIds = itemIds;

    this.owner = parent;
    this.animFrame = 0;

    // Keep the visible row count odd so that one row sits in the middle.
    visibleCount = (itemHeight + rowGap) / (this.itemHeight + rowGap);
    if (visibleCount > itemIds.length) {
      visibleCount = itemIds.length;
    }
    if ((visibleCount & 1) == 0) {
      visibleCount--;
    }
    if (visibleCount <= 0) {
      visibleCount = 1;
    }

    // Centres the row block in the given area. With y 100, height 84 and three rows of 24 with gap
    // 3, the block is 78 high, so rowY = 103.
    rowX = x + (itemWidth - this.itemWidth) / 2;
    rowY = y + (itemHeight - ((this.itemHeight + rowGap) * visibleCount - rowGap)) / 2;

    this.itemViews = new MenuItem[itemIds.length];
    focusIndex = 0;
    // Focus goes to the matching index, or stays at 0 when current is absent. If an id appears
    // twice, the last match wins.
    for (int i = 0; i < itemIds.length; i++) {
      if (itemIds[i] == current) {
        focusIndex = i;
      }
      for (int j = 0; j < items.length; j++) {
        if (itemIds[i] == items[j].id) {
          itemViews[i] = items[j];
          if (itemIds[i] == 0x7FFFFFFE) {
            // Sound stores 1 for on, while music and vibration store 0 for on; applyOption reads
            // them back with the same mapping.
            items[j].value = Settings.isSoundOn() ? 1 : 0;
          } else if (itemIds[i] == 0x7FFFFFFD) {
            items[j].value = Settings.isMusicOn() ? 0 : 1;
          } else if (itemIds[i] == 0x7FFFFFFC) {
            items[j].value = Settings.isVibrationOn() ? 0 : 1;
          }
          break;
        }
      }
    }

    // Puts the focused entry in the middle row, wrapping around the list. With 6 ids, focus 0 and
    // 3 rows, topIndex becomes 5, so the rows show entries 5, 0 and 1.
    topIndex = focusIndex - visibleCount / 2;
    if (topIndex < 0) {
      topIndex += this.itemIds.length;
    }

    rowPositions = buildRowPositions();

    // A null title and subtitle together give the default title string. Both are set to "" once
    // the menu closes.
    setTitles(title == null && subtitle == null ? "\u9078\u64c7" : title == null ? "" : title, subtitle == null ? "" : subtitle);
    show(this);
    setTitles("", "");
    return itemIds[focusIndex];
  }

  public final void paint(Graphics g) {
    int flag = 0;
    if (owner != null) {
      flag = owner.drawFrame(0, g);
      resetClip(g);
    }
    if (flag != 1) {
      int index = visibleCount / 2;
      int offset = topIndex;
      for (int row = 0; row < visibleCount; row++) {
        // offset wraps back to 0, so rows past the end continue from the start of the list.
        // visibleCount never exceeds the id count, so no entry appears twice.
        itemViews[offset].draw(g, rowPositions[row], index == row);
        if (index == row && imageSet != null) {
          if (leftIcon != -1) {
            // The icons are centred vertically on the middle row and sit either side of it, pushed
            // out by animFrame.
            imageSet.drawFrame(g, leftIcon, (rowX - leftIconWidth) - animFrame, rowPositions[row][1] + ((itemHeight - iconHeight) / 2));
          }
          if (rightIcon != -1) {
            imageSet.drawFrame(g, rightIcon, rowX + itemWidth + animFrame, rowPositions[row][1] + ((itemHeight - iconHeight) / 2));
          }
          resetClip(g);
        }
        offset++;
        if (offset >= itemIds.length) {
          offset = 0;
        }
      }
      resetClip(g);
    }
    if (owner != null) {
      owner.drawFrame(1, g);
      resetClip(g);
    }
  }

  /**
   * Ids other than sound and music are ignored, so the vibration entry's value is never written
   * back here.
   */
  private static void applyOption(int id, int value) {
    if (id == 0x7FFFFFFE) {
      Settings.setSoundOn(value == 1);
    } else if (id == 0x7FFFFFFD) {
      Settings.setMusicOn(value == 0);
    }
  }

  public final GameBase run() throws Exception {
    state = 4;
    for (;;) {
      // Focus is always the middle row, worked out again from topIndex on each pass.
      focusIndex = topIndex + visibleCount / 2;
      if (focusIndex >= itemIds.length) {
        focusIndex -= itemIds.length;
      }
      switch (state) {
        case 1:
          return null;
        case 2:
          pause(150);
          // Key code -6 goes to state 3 when the title is the default string, and to state 5 when
          // it is any other non-null title. Key code -7 goes to state 5 whenever a subtitle is
          // set.
          if (lastKey == -6) {
            if (title == "\u9078\u64c7") {
              state = 3;
            } else if (title != null) {
              state = 5;
            }
          } else if (lastKey == -7) {
            if (subtitle != null) {
              state = 5;
            }
          } else {
            if (lastAction == Canvas.FIRE) {
              // A single-entry menu ends at once on FIRE. Otherwise the focused entry is adjusted
              // first in state 3.
              state = itemIds.length == 1 ? 5 : 3;
            } else {
              switch (lastAction) {
                case Canvas.UP:
                case Canvas.LEFT:
                  // With only one entry, UP and DOWN adjust its value just as LEFT and RIGHT do,
                  // since there is nothing to scroll.
                  if (lastAction == Canvas.LEFT || itemIds.length == 1) {
                    MenuItem item = itemViews[focusIndex];
                    if (item.isAdjustable()) {
                      applyOption(item.id, item.adjust(-1));
                    }
                  } else {
                    // Moving the window up by one puts the previous entry in the middle, wrapping
                    // to the last id.
                    topIndex--;
                    if (topIndex < 0) {
                      topIndex = itemIds.length - 1;
                    }
                    state = 6;
                  }
                  break;
                case Canvas.RIGHT:
                case Canvas.DOWN:
                  if (lastAction == Canvas.RIGHT || itemIds.length == 1) {
                    MenuItem item = itemViews[focusIndex];
                    if (item.isAdjustable()) {
                      applyOption(item.id, item.adjust(1));
                    }
                  } else {
                    topIndex++;
                    if (topIndex >= itemIds.length) {
                      topIndex = 0;
                    }
                    state = 7;
                  }
                  break;
              }
            }
            // Cycles 0, 1, 2 on every non-confirm key, including keys that change nothing.
            animFrame = (animFrame + 1) % 3;
          }
          refresh();
          break;

        case 3:
          MenuItem item = itemViews[focusIndex];
          // A result of -1 ends the menu with this entry chosen. Any other result is saved, and
          // the menu keeps waiting for keys.
          int result = item.adjust(1);
          if (result == -1) {
            state = 5;
            break;
          }
          applyOption(item.id, result);
        // Case 3 falls through to here after a successful adjustment, so it also returns to state
        // 2.
        case 4:
        case 6:
        case 7:
          state = 2;
          break;
        case 5:
          state = 1;
          break;
      }
    }
  }
}
