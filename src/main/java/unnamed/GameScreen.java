/*
 * Runs a falling-block game on a 240 by 240 area. run loops forever, and each pass takes one step
 * of a state machine held in mode, then may sleep; paint draws the board, both pieces, the level
 * and score digits and a per-mode animation overlay from the same fields. The modes share the
 * static Piece.board, indexed [col][row] with 0 for empty. Modes 3, 6, 11 and 14 also share phase,
 * which counts their steps and goes back to 0 when each one ends, and they step the offset arrays
 * that paint reads. mode starts at 0, so the first pass of run sets level 1, shows the titles and
 * enters the mode 11 intro.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Falling-block game screen. run steps a state machine on mode, and paint draws the current
 * state. The 10 by 20 board lives in the static Piece.board and holds piece types, with 0 for
 * empty; positions are in pixels with 11 px cells.
 */
public final class GameScreen extends GameBase {
    /**
     * Counts passes through the play modes; the piece falls one row whenever this is a multiple of
     * dropInterval.
     */
    private int dropCounter = 0;
    /**
     * Counts passes while the piece is not moving. A drop resets it to 0, so the piece locks on
     * the third still pass after its last fall.
     */
    private int moveCounter = 0;
    /**
     * Every 50th play pass starts a block flash that lasts four passes.
     */
    private int frameTicks = 0;
    private int stepCounter = 0;
    /**
     * Total lines needed for the next level-up. Mode 14 raises it by 10 + (level - 1) / 2, so at
     * level 1 it goes from 10 to 20, and at level 3 it grows by 11.
     */
    private int linesTarget = 10;
    /**
     * Number of play passes per one-row fall; with the 200 ms pause per pass this is about one row
     * per 600 ms.
     */
    private int dropInterval = 3;
    public int level = 1;
    private int linesCleared = 0;
    private int rowsClearedNow = 0;
    /**
     * Marks the rows found full by clearFullRows, indexed by row. Mode 13 resets it before each
     * new piece, so it only holds rows from the current clear.
     */
    private boolean[] fullRows = new boolean[20];
    public Piece currentPiece;
    public Piece nextPiece;
    private boolean flashing = false;
    private boolean randomReady = false;
    /**
     * Set when a new piece spawns and cleared when it locks; while set, and outside mode 11, paint
     * draws the current piece with its true flag.
     */
    private boolean pieceLanded = false;
    private boolean rowOneFilled = false;
    private boolean rowFourFilled = false;
    /**
     * Set by three adjacent full rows; mode 14 resets it when it ends.
     */
    private boolean bigClear = false;
    private int score = 0;
    /**
     * Row of animSequences that sprite 13 plays next to the banner; 0 is the idle frame.
     */
    public int animIndex = 0;
    /**
     * Suffix of the "tg" banner image; mode 6 cycles it through 0 to 5.
     */
    public int colorIndex = 0;
    /**
     * playLevelTrack plays a track only when it differs from this value.
     */
    public int lastTrack = 0;
    /**
     * Twelve triples: the first two entries are sprite 8 frames for even and odd tile rows, the
     * third is the fill colour. drawBackground picks a triple with paletteTick.
     */
    public static int[] palette;
    /**
     * drawPanel reads this as x,y pairs at [2i-1] and [2i] for frame entry i, so index 0 is not
     * read there.
     */
    private int[] scoreLayout = {0, 0, 0, 0, 0, 216, 0, 0, 70, 222, 70, 0, 222, 0, 0, 222, 222};
    private int[] titleLayout = {150, 6};
    private int[] previewLayout = {135, 13};
    private int[] statusLayout = {196, 25, 39, 0};
    private int[] countLayout = {223, 61};
    /**
     * Three x,y pairs, one for each highlight run in drawHud.
     */
    private int[] iconLayout = {-7, 115, 103, 113, 175, 113};
    /**
     * [0] and [1] place the banner image; [2] is the width it is centred in.
     */
    private int[] bannerLayout = {146, 77, 89, 163};
    /**
     * Offset of the sprite 13 animation from the banner's drawn position.
     */
    private int[] windowLayout = {24, 36, 54, 18 * 2};
    /**
     * Three x,y pairs for the sprite 14 items drawn by drawMenuItems.
     */
    private int[] panelLayout = {137 - 6, 34 + 19, 114 + 25, 66 + 40, 134 + 2, 132 + 25};
    /**
     * Two x,y pairs for the mode 3 tail cells, one per tailOffsets entry.
     */
    private int[] nextLayout = {114, 187, 136 + 13, 14 + 173};
    /**
     * Five x,y pairs, one for each bounceOffsets gauge.
     */
    private int[] gaugeLayout = {140 - 14, 60 + 6, 190 + 2, 60 + 6, 80 + 64, 90, 199 - 1, 126, 90 + 54, 156};
    /**
     * Y offset of the sprite 2 status frame for each value of phase - 1 from 0 to 20; it lines up
     * with rowSpriteIndex.
     */
    private int[] rowLayout = {-42, -18, 12, 36, 48, 60, 84, 114, 132, 132, 132, 132, 132, 132, 132, 108, 102, 42, 0, -48, -66};
    /**
     * Fifteen x,y pairs indexed by phase - 3, which line up with columnSpriteIndex.
     */
    private int[] columnLayout = {150, 216, 150, 216, 108, 222, 108, 222, 186, 228, 42, 228, 42, 228, 0, 210, 0, 210, 0, 213, 0, 218, 0, 221, 0, 226, 0, 232, 0, 236};
    /**
     * Two x,y pairs: phase - 1 from 0 to 5 uses the first, 6 to 11 the second.
     */
    private int[] keyLayout = {78 + 76, 31 + 186, 52, 215};
    /**
     * Offset of board cell (0,0) inside the board image, which is drawn 22 px right of
     * Assets.originX.
     */
    public static int[] boardOrigin = {10 - 2, 9 - 0};
    /**
     * Overlap between level digits; each digit advances by its frame width minus this.
     */
    private int digitSpacing = 4;
    private int digitInset = 9;
    /**
     * Also the border thickness drawPanel passes to drawFrame.
     */
    public static int lineGap = 4;
    public static int borderX = 10 - 1;
    public static int borderY = 10 - 1;
    public static int glyphSpacing = 4;
    /**
     * Number of phases in the mode 11 intro, and the drawHud limit for it.
     */
    private int countdownTarget = 25;
    /**
     * Mode 3 runs for phaseLength + 9 phases, that is 33.
     */
    private int phaseLength = 24;
    /**
     * Step counter shared by the animated modes. run increments it after stepping the offsets, so
     * paint reads phase - 1 as the index of the step just taken.
     */
    private int phase = 0;
    /**
     * Runs 1 to 4 during a flash; paint draws sprite 1 frame blinkCount - 1 over each block, so
     * frames 0 to 3 show.
     */
    private int blinkCount = 0;
    /**
     * Staggered start values for the HUD glyph bounce. run restores exactly these when a
     * sequence ends.
     */
    private int[] rowOffsets = new int[]{0, -2, -4, -6, -9, -10, -12, -14, -16, -18};
    /**
     * Menu item counters for mode 6, stepped from phase 2 on and restored when the sequence ends.
     */
    private int[] leftOffsets = {-1, -2, -3};
    /**
     * Menu item counters for mode 3, stepped from phase 2 on.
     */
    private int[] rightOffsets = {-3, -2, -1};
    /**
     * Tail cell counters for mode 3, stepped every phase; paint shows values 1 to 4 as cellFrames
     * entries.
     */
    private int[] tailOffsets = {0, -1};
    /**
     * Indexed [type - 1][rotation], each entry holds four x,y pixel offsets, in 11 px steps, of a
     * piece's blocks from its position. The seven types have 1, 2, 2, 2, 4, 4 and 4 rotations.
     */
    public static final int[][][] pieceRotations = {{{0, 0, 0, 1 * 11, 1 * 11, 0, 1 * 11, 1 * 11}}, {{-1 * 11, 0, 0, 0, 1 * 11, 0, 2 * 11, 0}, {0, -1 * 11, 0, 0, 0, 1 * 11, 0, 2 * 11}}, {{-1 * 11, 0, 0, 0, 0, 1 * 11, 1 * 11, 1 * 11}, {-1 * 11, 0, -1 * 11, 1 * 11, 0, -1 * 11, 0, 0}}, {{-1 * 11, 1 * 11, 0, 0, 0, 1 * 11, 1 * 11, 0}, {-1 * 11, -1 * 11, -1 * 11, 0, 0, 0, 0, 1 * 11,}}, {{-1 * 11, 0, 0, 0, 0, 1 * 11, 1 * 11, 0}, {-1 * 11, 0, 0, -1 * 11, 0, 0, 0, 1 * 11}, {-1 * 11, 0, 0, -1 * 11, 0, 0, 1 * 11, 0}, {0, -1 * 11, 0, 0, 0, 1 * 11, 1 * 11, 0}}, {{-1 * 11, 0, -1 * 11, 1 * 11, 0, 0, 1 * 11, 0}, {-1 * 11, -1 * 11, 0, -1 * 11, 0, 0, 0, 1 * 11,}, {-1 * 11, 0, 0, 0, 1 * 11, -1 * 11, 1 * 11, 0}, {0, -1 * 11, 0, 0, 0, 1 * 11, 1 * 11, 1 * 11}}, {{-1 * 11, 0, 0, 0, 1 * 11, 0, 1 * 11, 1 * 11}, {-1 * 11, 1 * 11, 0, -1 * 11, 0, 0, 0, 1 * 11}, {-1 * 11, -1 * 11, -1 * 11, 0, 0, 0, 1 * 11, 0}, {0, -1 * 11, 0, 0, 0, 1 * 11, 1 * 11, -1 * 11}}};
    /**
     * Sprite 3 frame numbers spelling the intro text, drawn left to right by drawHud.
     */
    private static final int[] introGlyphs = {2, 0, 3, 1, 9, 6, 7, 0, 5, 7};
    /**
     * Sprite 3 frame numbers for the game-over text used by mode 3 and mode 9.
     */
    private static final int[] gameOverGlyphs = {2, 0, 3, 1, 9, 4, 8, 1, 5};
    /**
     * Base frame 8 followed by offsets, with -1 to skip. drawPanel draws frame 8 at scoreLayout
     * (0,0), skips entry 2, and draws frame 10 at (216,0) and frame 12 at (0,70).
     */
    public static final int[] arrowFrames = {8, 0, -1, 2, 4, 5, 1, -1, 3};
    public static final int[] panelFrames = {14, 0, -1, 2, -1, -1, 1, -1, 3};
    /**
     * Sprite 13 frame lists per animIndex. run and paint use animStep - 1 as the index, so
     * animStep runs from 1 to the list length.
     */
    public static final int[][] animSequences = {{0}, {0, 1}, {8, 9, 0}, {3, 4, 5}, {0, 2}, {6, 7}, {10, 11}};
    public static final int[] cellFrames = {12, 13, 13, 14};
    /**
     * Base sprite 14 frame for each gauge; a gauge with counter c shows frame base + c - 1.
     */
    public static final int[] gaugeFrames = {15, 15 + 5, 15, 15 + 5, 15};
    public static final int[] rowSpriteIndex = {5, 5, 6, 5, 5, 5, 6, 5, 5, 4, 5, 4, 4, 4, 3, 1, 2, 1, 3, 3, 2};
    public static final int[] columnSpriteIndex = {8, 8, 9, 9, 8, 7, 7, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Palette triple index from 0 to 11, advanced only by animated drawBackground calls.
     */
    public static int paletteTick = 0;
    public static int animFrame = 4;
    private int animStep = 1;
    /**
     * Gauge counters for mode 6, stepped every phase from the first and reset when it ends.
     */
    private int[] bounceOffsets = {-1, -2, -3, -3, -2};
    public Image imgBackground;
    public Image imgWindow;
    public Image imgBanner;
    /**
     * 0 starts a new game and falls into 1; 11 is the intro; 13 spawns a piece; 7, 8 and 12 are
     * play; 14 clears rows; 6 levels up; 3 is the game-over animation; 9 leaves through
     * InfoScreen; 2 returns to the menu; 4 goes to 9; 5 counts down.
     */
    public int mode;
    /**
     * Set by onResume so that run opens the options menu at the end of a pass instead of in the
     * middle of one.
     */
    public boolean pendingExit;
    /**
     * Set to 3 by mode 1; mode 5 decrements it and moves to mode 3 when it reaches 0.
     */
    public int countdown;

    /**
     * Fills the area, or the whole screen when fill is set, then draws 48 px tiles on alternate
     * squares of a checkerboard. With animate set, paletteTick advances on calls where animFrame,
     * before its increment, mod 24 is below 4. Without animate, palette triple 0 is used.
     */
    public static void drawBackground(Graphics g, boolean animate, boolean fill, boolean simple) {
        if (animate && animFrame++ % 24 < 4) {
            paletteTick = ++paletteTick % 12;
            if (animFrame == 24) {
                animFrame = 0;
            }
        }
        setColor(g, palette[(animate ? paletteTick % 12 * 3 : 0) + 2]);
        // With fill the rectangle covers the full screen; otherwise it covers the 240 by 240 area
        // at Assets.origin.
        g.fillRect(fill ? 0 : Assets.originX, fill ? 0 : Assets.originY, fill ? screenWidth : 240, fill ? screenHeight : 240);
        // Starting each row at row % 2 and stepping by 2 offsets alternate rows by one tile; the
        // 240 area takes 5 by 5 tiles.
        for (int row = 0; row < (fill ? screenHeight / 48 + 1 : 5); ++row) {
            for (int col = row % 2; col < (fill ? screenWidth / 48 + 1 : 5); col += 2) {
                // simple replaces the sprite tiles with one flat colour.
                if (simple) {
                    setColor(g, 12893599);
                    g.fillRect((fill ? 0 : Assets.originX) + col * 48, (fill ? 0 : Assets.originY) + row * 48, 48, 48);
                } else {
                    Assets.sprites[8].drawFrame(g, palette[(animate ? paletteTick % 12 * 3 : 0) + row % 2], (fill ? 0 : Assets.originX) + col * 48, (fill ? 0 : Assets.originY) + row * 48);
                }
            }
        }
    }

    /**
     * Draws in a fixed order: background, header strip and panel, the level and score digits, the
     * board image and its blocks, both pieces, the banner and sprite 13, the window image, the
     * mode overlay, and last the black bars above and below the area. Any exception ends the paint
     * quietly, so a failed draw leaves a partly drawn frame.
     */
    public final void paint(Graphics g) {
        try {
            drawBackground(g, false, false, false);
            // Tiles sprite 5 frame 18 in 12 px columns over the top 72 px below the gap.
            drawGrid(g, 0, lineGap + 1, 240, 6 * 12);
            for (int x = 0; x < 240; x += 12) {
                Assets.sprites[5].drawFrame(g, 18, Assets.originX + x, Assets.originY + lineGap + 1);
            }
            setColor(g, 16508809);
            resetClip(g);
            g.drawLine(Assets.originX, Assets.originY + lineGap + Assets.sprites[5].frameHeight(18), Assets.originX + 240, Assets.originY + lineGap + Assets.sprites[5].frameHeight(18));
            Assets.sprites[2].drawFrame(g, 11, Assets.originX + titleLayout[0], Assets.originY + titleLayout[1]);
            drawPanel(g, Assets.originX, Assets.originY, 240, 240, arrowFrames, true, 7171498, scoreLayout);
            // Measures the level string so that it can be centred: the sum of each digit's width
            // minus digitSpacing. With two digits 10 px wide this gives 12, so px = originX + 196
            // + (39 - 12) / 2 = originX + 209.
            int levelWidth = 0;
            String levelStr = String.valueOf(level);
            int i;
            for (i = 0; i < levelStr.length(); ++i) {
                levelWidth += Assets.sprites[6].frameWidth(Integer.parseInt(levelStr.substring(i, i + 1))) - digitSpacing;
            }
            int px = Assets.originX + statusLayout[0] + (statusLayout[2] - levelWidth) / 2;
            int py = Assets.originY + statusLayout[1];
            for (i = 0; i < levelStr.length(); ++i) {
                int n = Integer.parseInt(levelStr.substring(i, i + 1));
                Assets.sprites[6].drawFrame(g, n, px, py);
                px += Assets.sprites[6].frameWidth(Integer.parseInt(levelStr.substring(i, i + 1))) - digitSpacing;
            }
            String scoreStr = String.valueOf(score);
            // The rightmost score digit sits at countLayout[0] minus one step, and each earlier
            // digit one step further left. Every step uses frame 0's width minus digitInset, so
            // digits are evenly spaced whatever their own widths; score 300 draws 0, 0, then 3.
            int scorePx = Assets.originX + (countLayout[0] - (Assets.sprites[7].frameWidth(0) - digitInset));
            int scorePy = Assets.originY + countLayout[1];
            // score digits are drawn right to left
            for (i = scoreStr.length(); i > 0; --i) {
                int n = Integer.parseInt(scoreStr.substring(i - 1, i));
                Assets.sprites[7].drawFrame(g, n, scorePx, scorePy);
                scorePx -= (Assets.sprites[7].frameWidth(0) - digitInset);
            }
            // run sets imgBanner to null before loading a replacement, so each image is loaded
            // here again if it is still missing.
            if (imgBackground == null) {
                imgBackground = ImageLoader.loadImage("tbg2");
            }
            if (imgBanner == null) {
                imgBanner = ImageLoader.loadImage("tg" + colorIndex);
            }
            if (imgWindow == null) {
                imgWindow = ImageLoader.loadImage("tw");
            }
            resetClip(g);
            // The board image sits two cells, 22 px, right of the area origin.
            drawImage(g, imgBackground, Assets.originX + 2 * 11, Assets.originY + 0 * 11);
            // Sprite 2 frame 0 is left out during a big clear and in mode 6, where drawStatusIcons
            // draws sprite 2 frames instead.
            if (!bigClear && mode != 6) {
                Assets.sprites[2].drawFrame(g, 0, Assets.originX, Assets.originY);
            }
            int row;
            int drawX;
            // A board value v is drawn as sprite 0 frame v - 1, so piece type 1 uses frame 0.
            for (row = 19; row >= 0; --row) {
                for (int col = 0; col < 10; ++col) {
                    if (Piece.board[col][row] != 0) {
                        Assets.sprites[0].drawFrame(g, Piece.board[col][row] - 1, Assets.originX + 2 * 11 + boardOrigin[0] + col * 11, Assets.originY + 0 * 11 + boardOrigin[1] + row * 11);
                        // During a flash, each block also gets sprite 1 frame blinkCount - 1 over
                        // it.
                        if (flashing) {
                            Assets.sprites[1].drawFrame(g, blinkCount - 1, Assets.originX + 2 * 11 + boardOrigin[0] + col * 11, Assets.originY + 0 * 11 + boardOrigin[1] + row * 11);
                        }
                    }
                }
            }
            if (mode == 3 || mode == 9) {
                currentPiece.draw(g, Assets.originX, Assets.originY, false);
            } else if (mode == 13 || pieceLanded && mode != 11) {
                currentPiece.draw(g, Assets.originX, Assets.originY, true);
            }
            // nextPiece keeps the preview position that initResources set.
            nextPiece.draw(g, Assets.originX, Assets.originY, false);
            resetClip(g);
            // Centres the banner within bannerLayout[2]; the sprite 13 position below reuses this
            // offset.
            int bannerOffsetX = (bannerLayout[2] - imgBanner.getWidth()) / 2;
            drawImage(g, imgBanner, Assets.originX + bannerLayout[0] + bannerOffsetX, Assets.originY + bannerLayout[1]);
            // Sprite 13 is hidden during phases 2 to 9 of mode 6, during phases below 4 of mode 3,
            // and throughout mode 9. animStep starts at 1, so animStep - 1 indexes animSequences.
            if ((mode != 6 || phase - 1 <= 0 || phase - 1 >= 9) && (mode != 3 || phase - 1 < 3) && mode != 9) {
                Assets.sprites[13].drawFrame(g, animSequences[animIndex][animStep - 1], Assets.originX + bannerLayout[0] + bannerOffsetX + windowLayout[0], Assets.originY + bannerLayout[1] + windowLayout[1]);
            }
            resetClip(g);
            // Aligns the window image with the bottom of the 240 px area.
            drawImage(g, imgWindow, Assets.originX, Assets.originY + 240 - imgWindow.getHeight());
            switch (mode) {
                case 3:
                    // Mode 3 overlay: tail cells while phase - 1 is below 4, the right-side items
                    // from 3, and from 9 on scanlines with the bouncing game-over text.
                    if (phase - 1 >= 0 && phase - 1 < phaseLength + 9) {
                        if (phase - 1 < 4) {
                            for (i = 0; i < 2; ++i) {
                                // Each offset counter starts at zero or below and is raised by one
                                // per phase in run. An item shows only once its counter
                                // reaches 1, so later entries start later. The same pattern drives
                                // leftOffsets, rightOffsets, rowOffsets and bounceOffsets.
                                if (tailOffsets[i] - 1 >= 0 && tailOffsets[i] - 1 < 4) {
                                    Assets.sprites[14].drawFrame(g, cellFrames[tailOffsets[i] - 1], Assets.originX + nextLayout[i * 2], Assets.originY + nextLayout[i * 2 + 1]);
                                }
                            }
                        }
                        if (phase - 1 > 2) {
                            drawMenuItems(g, panelLayout, rightOffsets, false);
                        }
                        if (phase - 1 >= 0 && phase - 1 >= 9) {
                            // Draws colour 0 lines on every second pixel row across the area.
                            drawLines(g, 0, Assets.originY + 1, Assets.originY + 240, 2, Assets.originX, Assets.originX + 240);
                            drawHud(g, gameOverGlyphs, phaseLength + 9, false);
                        }
                    }
                    break;
                case 6:
                    drawStatusIcons(g);
                    drawMenuItems(g, panelLayout, leftOffsets, true);
                    break;
                case 9:
                    drawLines(g, 0, Assets.originY + 1, Assets.originY + 240, 2, Assets.originX, Assets.originX + 240);
                    // Uses the same start position as drawHud, so the mode 9 game-over text stays
                    // where the end of mode 3 drew it.
                    int startX = (240 - (Assets.sprites[3].frameWidth(0) * introGlyphs.length - (introGlyphs.length + 1) * glyphSpacing)) / 2;
                    int startY = (240 - (Assets.sprites[3].frameHeight(0) + Assets.sprites[4].frameHeight(0))) / 2;
                    drawX = startX;
                    for (int i2 = 0; i2 < gameOverGlyphs.length; drawX += Assets.sprites[3].frameWidth(gameOverGlyphs[i2]) - glyphSpacing, ++i2) {
                        Assets.sprites[3].drawFrame(g, gameOverGlyphs[i2], Assets.originX + drawX, Assets.originY + startY);
                    }
                    break;
                case 11:
                    drawHud(g, introGlyphs, countdownTarget, true);
                    break;
                case 14:
                    // Mode 14 overlay, keyed on phase - 1. From 0 to 3 one centred sprite 10 or 11
                    // frame per full row; from 4 to 9 that frame across every cell, plus sprite 1
                    // at 9; at 10 and 11 sprite 1 frames 6 and 7; at 12 and 13 nothing; at 14 and
                    // 15 sprite 12 frames 2 and 3.
                    if (bigClear && phase >= 0 && phase < 20) {
                        drawStatusIcons(g);
                    }
                    if (phase - 1 >= 0 && phase - 1 < 16) {
                        for (row = 19; row >= 0; --row) {
                            if (fullRows[row]) {
                                if (phase - 1 < 4) {
                                    drawSpriteColumn(g, bigClear ? Assets.sprites[11] : Assets.sprites[10], phase - 1);
                                } else if (phase - 1 <= 9) {
                                    if (phase - 1 == 9) {
                                        drawSpriteColumn(g, Assets.sprites[1], bigClear ? 4 : 5);
                                    }
                                    drawSpriteColumn(g, bigClear ? Assets.sprites[11] : Assets.sprites[10], phase - 1);
                                } else if (phase - 1 < 12) {
                                    drawSpriteColumn(g, Assets.sprites[1], phase - 5);
                                } else if (phase - 1 >= 14 && phase - 1 < 16) {
                                    drawSpriteColumn(g, Assets.sprites[12], phase - 13);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            resetClip(g);
            setColor(g, 0);
            // Paints black over the strips above and below the area, each Assets.originY tall, to
            // hide anything drawn outside it.
            g.fillRect(0, 0, screenWidth, Assets.originY);
            g.fillRect(0, Assets.originY + 240, screenWidth, Assets.originY);
            resetClip(g);
        } catch (Exception e) {
        }
    }

    /**
     * Runs a garbage collection before initResources loads the images; an IOException from loading
     * leaves the constructor.
     */
    public GameScreen() throws Exception {
        System.gc();
        initResources();
    }

    /**
     * Draws frame on every row marked in fullRows. offsetY centres the frame in the 11 px cell
     * height. While phase - 1 is below 4 there is one sprite per row, centred in the 110 px board
     * width; after that there is one sprite per cell.
     */
    private void drawSpriteColumn(Graphics g, Sprite sprite, int frame) {
        int offsetX = 0;
        int offsetY = (11 - sprite.frameHeight(frame)) / 2;
        for (int row = 19; row >= 0; --row) {
            if (fullRows[row]) {
                if (phase - 1 < 4) {
                    // early phases draw one centred sprite per row
                    offsetX = (110 - sprite.frameWidth(frame)) / 2;
                    sprite.drawFrame(g, frame, Assets.originX + 2 * 11 + offsetX, Assets.originY + 0 * 11 + boardOrigin[1] + row * 11 + offsetY);
                    continue;
                }
                for (int col = 0; col < 10; ++col) {
                    sprite.drawFrame(g, frame, Assets.originX + 2 * 11 + boardOrigin[0] + col * 11, Assets.originY + 0 * 11 + boardOrigin[1] + row * 11 + offsetY);
                }
            }
        }
    }

    /**
     * Plays three tracks, all keyed on phase - 1. Sprite 2 follows rowLayout for 0 to 20. A second
     * sprite 2 frame follows columnLayout for 2 to 16. Sprite 4 shows for 0 to 11 with frame
     * (phase - 1) % 6 / 2, which gives 0, 0, 1, 1, 2, 2, and moves to the second keyLayout pair at
     * 6.
     */
    private void drawStatusIcons(Graphics g) {
        if (phase - 1 >= 0 && phase - 1 < 21) {
            Assets.sprites[2].drawFrame(g, rowSpriteIndex[phase - 1], Assets.originX, Assets.originY + rowLayout[phase - 1]);
        }
        if (phase - 1 >= 2 && phase - 1 < 17) {
            Assets.sprites[2].drawFrame(g, columnSpriteIndex[phase - 1 - 2], Assets.originX + columnLayout[(phase - 1 - 2) * 2], Assets.originY + columnLayout[(phase - 1 - 2) * 2 + 1]);
        }
        if (phase - 1 >= 0 && phase - 1 < 12) {
            Assets.sprites[4].drawFrame(g, (phase - 1) % 6 / 2, Assets.originX + keyLayout[(phase - 1) / 6 * 2], Assets.originY + keyLayout[(phase - 1) / 6 * 2 + 1]);
        }
    }

    /**
     * Draws the glyphs in order from left to right. Glyph i is hidden while rowOffsets[i] is below
     * 1, bounces for counter values 1 to 5, then rests at startY. Nothing is drawn once phase - 1
     * reaches limit.
     */
    private void drawHud(Graphics g, int[] order, int limit, boolean highlight) {
        int[] bounceHeights = {-12, -6, 0, -4, 0};
        int startX = (240 - (Assets.sprites[3].frameWidth(0) * introGlyphs.length - (introGlyphs.length + 1) * glyphSpacing)) / 2;
        int startY = (240 - (Assets.sprites[3].frameHeight(0) + Assets.sprites[4].frameHeight(0))) / 2;
        int drawX = 0;
        if (phase - 1 < limit) {
            drawX = startX;
            for (int i = 0; i < order.length; drawX += Assets.sprites[3].frameWidth(order[i]) - glyphSpacing, ++i) {
                if (rowOffsets[i] - 1 >= 0 && rowOffsets[i] - 1 < 5) {
                    // bounceHeights times 3 / 4 with integer division gives y offsets of -9, -4,
                    // 0, -3, 0; glyph 1, which starts at -2, first appears after three increments.
                    Assets.sprites[3].drawFrame(g, order[i], Assets.originX + drawX, Assets.originY + startY + bounceHeights[rowOffsets[i] - 1] * 3 / 4);
                } else if (rowOffsets[i] - 1 >= 5) {
                    Assets.sprites[3].drawFrame(g, order[i], Assets.originX + drawX, Assets.originY + startY);
                }
            }
            // The highlight shows in three runs of three phases (3–5, 12–14, 18–20). phase % 3
            // gives frames 0, 1, 2, and each run takes the next iconLayout pair, however often
            // the screen is painted.
            if (highlight && (phase - 1 >= 2 && phase - 1 <= 4 || phase - 1 >= 11 && phase - 1 <= 13 || phase - 1 >= 17 && phase - 1 <= 19)) {
                int sideFrames = phase < 12 ? 0 : phase < 18 ? 1 : 2;
                Assets.sprites[4].drawFrame(g, phase % 3, Assets.originX + iconLayout[sideFrames * 2], Assets.originY + iconLayout[sideFrames * 2 + 1]);
            }
        }
    }

    /**
     * Draws only while phase - 1 is from 1 to 8. A counter from 1 to 6 picks sprite 14 frames 0 to
     * 5 in gauge mode (mode 6), or frames 6 to 11 otherwise (mode 3).
     */
    private void drawMenuItems(Graphics g, int[] layout, int[] offsets, boolean showGauges) {
        if (phase - 1 >= 1 && phase - 1 < 9) {
            for (int i = 0; i < 3; ++i) {
                if (offsets[i] - 1 >= 0 && offsets[i] - 1 < 6) {
                    Assets.sprites[14].drawFrame(g, showGauges ? (offsets[i] - 1) : (offsets[i] - 1 + 6), Assets.originX + layout[i * 2], Assets.originY + 3 + layout[i * 2 + 1]);
                }
            }
            if (showGauges) {
                // Each gauge is shown while its counter is from 1 to 5, at its own gaugeLayout
                // pair.
                for (int s = 0; s < bounceOffsets.length; ++s) {
                    if (bounceOffsets[s] - 1 >= 0 && bounceOffsets[s] - 1 < 5) {
                        Assets.sprites[14].drawFrame(g, gaugeFrames[s] + bounceOffsets[s] - 1, Assets.originX + gaugeLayout[s * 2], Assets.originY + gaugeLayout[s * 2 + 1]);
                    }
                }
            }
        }
    }

    /**
     * framed draws a filled border of lineGap thickness; otherwise the box gets outline
     * rectangles. Each non-skipped entry of frames then draws one sprite 5 frame at the layout
     * pair for its index.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int[] frames, boolean framed, int fillColor, int[] layout) {
        resetClip(g);
        if (framed) {
            drawFrame(g, x, y, w, h, lineGap, fillColor, 16508809);
        } else {
            drawOutline(g, x, y, w, h, 16777215, 10185361, 16507037);
        }
        // frames[0] is the base frame, the rest are offsets from it (-1 skips)
        for (int i = 1; i < frames.length; ++i) {
            if (frames[i] != -1) {
                Assets.sprites[5].drawFrame(g, frames[0] + frames[i], Assets.originX + layout[i * 2 - 1], Assets.originY + layout[i * 2]);
            }
        }
    }

    /**
     * Covers a w by h box with 12 by 72 px tiles of sprite 5 frame 18. The last row and column are
     * pulled back so they end at the box edge; with w = 240 this gives exactly 20 columns and no
     * overlap.
     */
    public static void drawGrid(Graphics g, int x, int y, int w, int h) {
        for (int yy = 0; yy < h; yy += 72) {
            for (int xx = 0; xx < w; xx += 12) {
                // the last tile is pulled back so it ends at the edge
                if (yy + 72 > h) {
                    yy = h - 72;
                }
                if (xx + 12 > w) {
                    xx = w - 12;
                }
                Assets.sprites[5].drawFrame(g, 18, Assets.originX + x + xx, Assets.originY + y + yy);
            }
        }
    }

    /**
     * Draws horizontal lines from startY up to endY, step pixels apart; with step 2 every other
     * row is drawn.
     */
    public static void drawLines(Graphics g, int color, int startY, int endY, int step, int x1, int x2) {
        setColor(g, color);
        for (int yy = startY; yy < endY; yy += step) {
            g.drawLine(x1, yy, x2, yy);
        }
    }

    /**
     * Fills four bars of the given thickness along the edges, then draws a 1 px rectangle in
     * borderColor just inside them. Coordinates are used as passed.
     */
    private static void drawFrame(Graphics g, int x, int y, int w, int h, int thickness, int fillColor, int borderColor) {
        setColor(g, fillColor);
        g.fillRect(x, y, w, thickness);
        g.fillRect(x, y + h - thickness, w, thickness);
        g.fillRect(x + w - thickness, y, thickness, h);
        g.fillRect(x, y, thickness, h);
        setColor(g, borderColor);
        g.drawRect(x + thickness, y + thickness, w - thickness * 2, h - thickness * 2);
    }

    /**
     * Draws four nested 1 px rectangles 1 to 4 px outside the box, relative to Assets.origin:
     * outerColor at 1 and 3 px, strokeColor at 2 px, innerColor at 4 px.
     */
    private static void drawOutline(Graphics g, int x, int y, int w, int h, int innerColor, int outerColor, int strokeColor) {
        setColor(g, outerColor);
        g.drawRect(Assets.originX + (x - 1), Assets.originY + (y - 1), w + 1, h + 1);
        g.drawRect(Assets.originX + x - 3, Assets.originY + y - 3, w + 6 - 1, h + 6 - 1);
        setColor(g, strokeColor);
        g.drawRect(Assets.originX + x - 2, Assets.originY + y - 2, w + 4 - 1, h + 4 - 1);
        setColor(g, innerColor);
        g.drawRect(Assets.originX + x - 4, Assets.originY + y - 4, w + 8 - 1, h + 8 - 1);
    }

    /**
     * Marks each full row in fullRows, counts it in rowsClearedNow and linesCleared, sets bigClear
     * for a run of three, and adds the score. It returns whether any row was full, which decides
     * between mode 14 and mode 13.
     */
    private boolean clearFullRows() {
        boolean foundFull = false;
        int consecutive = 0;
        rowsClearedNow = 0;
        for (int row = 0; row < 20; ++row) {
            int filled = 0;
            for (int col = 0; col < 10; ++col) {
                if (Piece.board[col][row] != 0) {
                    ++filled;
                }
            }
            if (filled == 10) {
                fullRows[row] = true;
                foundFull = true;
                ++rowsClearedNow;
                ++linesCleared;
            }
            // consecutive counts adjacent full rows. A block of three or more sets bigClear,
            // which picks sprite 11 instead of 10 in the clear animation and is reset when mode 14
            // ends.
            if (fullRows[row]) {
                ++consecutive;
            } else {
                consecutive = 0;
            }
            if (consecutive >= 3) {
                bigClear = true;
            }
        }
        // score doubles with every extra row cleared at once
        if (rowsClearedNow >= 1) {
            int mult = 1;
            for (int i = 0; i < rowsClearedNow; ++i) {
                mult *= 2;
            }
            score += 100 * mult;
        }
        return foundFull;
    }

    /**
     * Picks a track for each block of three levels, cycling through three tracks: levels 1 to 3
     * use track 2, 4 to 6 track 3, 7 to 9 track 4, and level 10 starts over at track 2. For level
     * 8, 7 / 3 = 2 and 2 % 3 = 2, which gives track 4.
     */
    private void playLevelTrack(int currentLevel) {
        int track = 0;
        switch ((currentLevel - 1) / 3 % 3) {
            case 0:
                track = 2;
                break;
            case 1:
                track = 3;
                break;
            case 2:
                track = 4;
        }
        if (track != lastTrack) {
            Assets.sounds[track].play(0);
        }
    }

    /**
     * Loads the three images; an IOException passes to the caller. It then creates both pieces,
     * places the next piece at the preview position and empties all 200 board cells.
     */
    private void initResources() throws IOException {
        imgBackground = ImageLoader.loadImage("tbg2");
        imgWindow = ImageLoader.loadImage("tw");
        imgBanner = ImageLoader.loadImage("tg" + colorIndex);
        currentPiece = new Piece();
        nextPiece = new Piece();
        nextPiece.setPosition(previewLayout[0], previewLayout[1]);
        for (int row = 0; row < 20; ++row) {
            for (int col = 0; col < 10; ++col) {
                Piece.board[col][row] = 0;
            }
        }
    }

    private void handleKey() throws Exception {
        // Either soft key opens the menu. A non-null result from runOptions leaves through mode
        // 2; otherwise play resumes with the level's track and settings re-enabled.
        if (lastKey == -6 || lastKey == -7) {
            Settings.save();
            if (new MainMenu().runOptions() != null) {
                mode = 2;
                return;
            }
            playLevelTrack(level);
            Settings.setEnabled(true);
            return;
        }
        // The '0', '7' and '9' keys are ignored.
        if (lastKey == Canvas.KEY_NUM0) {
            return;
        }
        if (lastKey == Canvas.KEY_NUM7) {
            return;
        }
        if (lastKey == Canvas.KEY_NUM9) {
            return;
        }
        // UP, LEFT and RIGHT pass straight to move, and DOWN passes only while the piece is
        // moving. All other actions are dropped.
        switch (lastAction) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.RIGHT:
                break;
            case Canvas.DOWN:
                // A down press sets the piece's countdown to 20 before the move, and only while
                // the piece is still moving.
                if (currentPiece.moving) {
                    currentPiece.countdown = 20;
                    break;
                }
                return;
            case Canvas.FIRE:
                return;
            default:
                return;
        }
        // Reached only for UP, LEFT and RIGHT, and for DOWN while the piece moves.
        currentPiece.move(lastAction);
    }

    public final void onResume() {
        super.onResume();
        // In state 2 the pause is only flagged here. run opens the menu at the end of its
        // current pass, between steps.
        if (getState() == 2) {
            pendingExit = true;
        }
    }

    /**
     * Each pass runs one mode step, then handles a pending menu request, then sleeps if that step
     * asked for it. Steps that leave doSleep false go straight into the next pass. It returns only
     * from mode 9 and mode 2, both with a new MainMenu.
     */
    public final GameBase run() throws Exception {
        System.out.println("bTrialVersion=" + Assets.trialMode);
        GameBase.init();
        int pauseMs = 200;
        boolean doSleep = false;
        while (true) {
            // These are reset each pass so that a step that does not set them runs without a
            // pause.
            pauseMs = 200;
            doSleep = false;
            switch (mode) {
                // case 0 has no break, so a new game also runs case 1: titles, a countdown of 3
                // and the mode 11 intro.
                case 0:
                    level = 1;
                    linesTarget = 10;
                    playLevelTrack(level);
                case 1:
                    setTitles(Assets.strings[5], "");
                    countdown = 3;
                    mode = 11;
                    break;
                case 5:
                    // Decrements before the test: from 3 the countdown becomes 2 and the mode 8;
                    // from 1 it becomes 0 and the mode 3.
                    mode = --countdown == 0 ? 3 : 8;
                    break;
                case 7:
                // The three play modes share one step: flash timing, key handling, gravity or
                // locking, the checks on rows 1 and 4, then the animation choice.
                case 8:
                case 12:
                    ++frameTicks;
                    if (frameTicks % 50 == 0) {
                        flashing = true;
                    }
                    if (blinkCount < 4 && flashing) {
                        ++blinkCount;
                    } else {
                        blinkCount = 0;
                        flashing = false;
                    }
                    handleKey();
                    // Clearing after handleKey makes each key press act only once.
                    clearKeys();
                    ++dropCounter;
                    // Once currentPiece.moving is false, every third still pass writes the piece
                    // into the board and goes to mode 14 if rows filled, or to mode 13 for the
                    // next piece.
                    if (!currentPiece.moving) {
                        ++moveCounter;
                        if (moveCounter % 3 == 0) {
                            // lock the landed piece into the board
                            for (int i = 0; i < 4; ++i) {
                                // Cell = pixel / 11 for both the position and each rotation
                                // offset; pixelX 44 with offset -11 gives column 4 - 1 = 3.
                                final int col = currentPiece.pixelX / 11;
                                final int row = currentPiece.pixelY / 11;
                                final int dx = GameScreen.pieceRotations[currentPiece.type - 1][currentPiece.rotation][i * 2] / 11;
                                final int dy = GameScreen.pieceRotations[currentPiece.type - 1][currentPiece.rotation][i * 2 + 1] / 11;
                                Piece.board[col + dx][row + dy] = currentPiece.type;
                            }
                            pieceLanded = false;
                            if (clearFullRows()) {
                                mode = 14;
                            } else {
                                mode = 13;
                            }
                        }
                    } else if (dropCounter % dropInterval == 0 && currentPiece.moving) {
                        currentPiece.move(Canvas.DOWN);
                        moveCounter = 0;
                    }
                    // This sets rowOneFilled if any block is in row 1. Row 4 is scanned only when
                    // row 1 is clear; otherwise rowFourFilled keeps its last value and row 1 goes
                    // first. The two flags choose animations 6 and 5 below.
                    for (int col = 0; col < 10; ++col) {
                        if (Piece.board[col][1] != 0) {
                            rowOneFilled = true;
                            break;
                        }
                        rowOneFilled = false;
                    }
                    if (rowOneFilled == false) {
                        for (int col = 0; col < 10; ++col) {
                            if (Piece.board[col][4] != 0) {
                                rowFourFilled = true;
                                break;
                            }
                            rowFourFilled = false;
                        }
                    }
                    ++stepCounter;
                    // Every tenth pass an animation picked by randomInt(1, 4) starts. It plays
                    // once through its animSequences frames and then falls back to animation 0.
                    if (stepCounter % 10 == 0) {
                        animIndex = GameBase.randomInt(1, 4);
                        randomReady = true;
                    }
                    if (rowFourFilled && !rowOneFilled) {
                        animIndex = 6;
                        // While the stack reaches row 1 or 4, animation 5 or 6 cycles with
                        // stepCounter in place of the random animation.
                        animStep = stepCounter % GameScreen.animSequences[animIndex].length + 1;
                    } else if (rowOneFilled) {
                        animIndex = 5;
                        animStep = stepCounter % GameScreen.animSequences[animIndex].length + 1;
                    } else if (animStep < GameScreen.animSequences[animIndex].length && randomReady) {
                        ++animStep;
                    } else {
                        animStep = 1;
                        animIndex = 0;
                        randomReady = false;
                    }
                    // handleKey may have set mode 2 from the menu; then there is no sleep, and the
                    // next pass returns the menu at once.
                    if (mode != 2) {
                        pauseMs = 200;
                        doSleep = true;
                    }
                    break;
                case 9:
                    setTitles(Assets.strings[10], "");
                    Assets.sounds[1].play(0);
                    Settings.setEnabled(true);
                    // Shows the final score in InfoScreen before going back to the main menu.
                    GameBase.show(new InfoScreen(score));
                    return new MainMenu();
                case 6:
                    // In trial mode, from level 3 on, the message is shown and mode stays 6 with
                    // phase unchanged, so the level-up does not go on.
                    if (Assets.trialMode && level >= 3) {
                        System.out.println("000" + level);
                        showMessage(1, "感謝您的試玩, 想玩最完整的遊戲, 請按確定鍵連結下載網頁.");
                        break;
                    }
                    System.out.println("111=" + level);
                    // The level-up runs 21 phases at 150 ms. At phase 1 the banner becomes "twf",
                    // at phase 9 colorIndex moves on and the matching "tg" banner loads, and the
                    // counters drive drawStatusIcons and drawMenuItems.
                    if (phase < 20 + 1) {
                        if (phase == 1) {
                            imgBanner = null;
                            imgBanner = ImageLoader.loadImage("twf");
                        }
                        if (phase > 1) {
                            for (int i = 0; i < leftOffsets.length; ++i) {
                                ++leftOffsets[i];
                            }
                        }
                        for (int i = 0; i < bounceOffsets.length; ++i) {
                            ++bounceOffsets[i];
                        }
                        ++phase;
                        pauseMs = 150;
                        doSleep = true;
                        if (phase == 9) {
                            imgBanner = null;
                            colorIndex = ++colorIndex % 6;
                            imgBanner = ImageLoader.loadImage("tg" + colorIndex);
                            break;
                        }
                        break;
                    } else {
                        // Restores the counters to their starting values so that the next level-up
                        // plays the same way, then raises level, speeds the piece below level 30,
                        // picks the level's track and spawns the next piece.
                        phase = 0;
                        leftOffsets[0] = -1;
                        leftOffsets[1] = -2;
                        leftOffsets[2] = -3;
                        bounceOffsets[0] = -1;
                        bounceOffsets[1] = -2;
                        bounceOffsets[2] = -3;
                        bounceOffsets[3] = -3;
                        bounceOffsets[4] = -2;
                        ++level;
                        if (level < 30) {
                            ++currentPiece.speed;
                        }
                        if (dropInterval % 30 == 0) {
                            // the post-decrement is overwritten by the assignment, so the value stays
                            dropInterval = dropInterval > 1 ? dropInterval-- : dropInterval;
                        }
                        playLevelTrack(level);
                        mode = 13;
                        break;
                    }
                case 11:
                    // The intro runs 25 phases at 100 ms, stepping every glyph counter. The last
                    // glyph starts at -18 and ends at 7, past the bounce, so all glyphs are
                    // resting when it ends.
                    if (phase < countdownTarget) {
                        for (int i = 0; i < rowOffsets.length; ++i) {
                            ++rowOffsets[i];
                        }
                        ++phase;
                        pauseMs = 100;
                        doSleep = true;
                        break;
                    } else {
                        phase = 0;
                        // Restores the staggered start values so that the glyphs bounce again in
                        // the next sequence that uses them.
                        rowOffsets[0] = 0;
                        rowOffsets[1] = -2;
                        rowOffsets[2] = -4;
                        rowOffsets[3] = -6;
                        rowOffsets[4] = -9;
                        rowOffsets[5] = -10;
                        rowOffsets[6] = -12;
                        rowOffsets[7] = -14;
                        rowOffsets[8] = -16;
                        rowOffsets[9] = -18;
                        mode = 13;
                        break;
                    }
                case 4:
                    mode = 9;
                    break;
                case 2:
                    return new MainMenu();
                // The game-over animation runs 33 phases at 100 ms. Tail cells step every phase,
                // right items from phase 2, the banner becomes "tbf" at phase 3, and the glyph
                // counters step from phase 9 for the drawHud call with limit 33.
                case 3:
                    if (phase < phaseLength + 9) {
                        int i = 0;
                        while (i < tailOffsets.length) {
                            ++tailOffsets[i];
                            ++i;
                        }
                        if (phase > 1) {
                            for (i = 0; i < rightOffsets.length; ++i) {
                                ++rightOffsets[i];
                            }
                        }
                        if (phase == 3) {
                            imgBanner = null;
                            imgBanner = ImageLoader.loadImage("tbf");
                        }
                        if (phase >= 9) {
                            for (i = 0; i < rowOffsets.length; ++i) {
                                ++rowOffsets[i];
                            }
                        }
                        ++phase;
                        pauseMs = 100;
                        doSleep = true;
                        break;
                    } else {
                        // Resets every counter mode 3 used, then goes to mode 9 to leave the game.
                        phase = 0;
                        tailOffsets[0] = 0;
                        tailOffsets[1] = -1;
                        rightOffsets[0] = -1;
                        rightOffsets[1] = -2;
                        rightOffsets[2] = -3;
                        rowOffsets[0] = 0;
                        rowOffsets[1] = -2;
                        rowOffsets[2] = -4;
                        rowOffsets[3] = -6;
                        rowOffsets[4] = -9;
                        rowOffsets[5] = -10;
                        rowOffsets[6] = -12;
                        rowOffsets[7] = -14;
                        rowOffsets[8] = -16;
                        rowOffsets[9] = -18;
                        mode = 9;
                        pauseMs = 100;
                        doSleep = true;
                        break;
                    }
                // The current piece takes the next piece's type and its own column and row, the
                // clear marks are reset and a new next piece is generated, followed by a 500 ms
                // pause.
                case 13:
                    currentPiece.setType(nextPiece.type);
                    currentPiece.setPosition(currentPiece.column * 11, currentPiece.row * 11);
                    for (int row = 0; row < 20; ++row) {
                        fullRows[row] = false;
                    }
                    nextPiece.generate();
                    pauseMs = 500;
                    doSleep = true;
                    // The fits result is stored into moving. If the piece fits one row lower it
                    // moves there and play starts; otherwise the game ends through mode 3.
                    if (currentPiece.moving = Piece.fits(currentPiece.type, currentPiece.rotation, currentPiece.column * 11, currentPiece.row * 11 + 11)) {
                        currentPiece.setPosition(currentPiece.column * 11, (currentPiece.row + 1) * 11);
                        mode = 12;
                        pieceLanded = true;
                        dropCounter = 0;
                        break;
                    }
                    // no room for the new piece
                    Assets.sounds[5].play(1);
                    mode = 3;
                    break;
                // The clear runs 21 phases at 150 ms. Full rows are emptied at phase 10 and the
                // board is shifted at phase 14, so paint shows the flash before the empty rows and
                // the collapse after them.
                case 14:
                    animIndex = 4;
                    if (phase < 20 + 1) {
                        if (phase == 10) {
                            for (int row = 0; row < 20; ++row) {
                                if (fullRows[row]) {
                                    for (int col = 0; col < 10; ++col) {
                                        Piece.board[col][row] = 0;
                                    }
                                }
                            }
                        } else if (phase == 14) {
                            // drop everything above each cleared row by one
                            for (int row = 0; row < 20; ++row) {
                                if (fullRows[row]) {
                                    for (int y = row; y >= 0; --y) {
                                        for (int col = 0; col < 10; ++col) {
                                            if (y == 0) {
                                                Piece.board[col][y] = 0;
                                            } else {
                                                Piece.board[col][y] = Piece.board[col][y - 1];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        ++phase;
                        // animSequences[4] has two frames, so animStep alternates between 1 and 2
                        // with phase.
                        animStep = phase % GameScreen.animSequences[animIndex].length + 1;
                        pauseMs = 150;
                        doSleep = true;
                        break;
                    } else {
                        animIndex = 0;
                        animStep = 1;
                        // Levels up through mode 6 once the total lines reach the target;
                        // otherwise the next piece spawns.
                        if (linesCleared >= linesTarget) {
                            linesTarget += 10 + (level - 1) / 2;
                            mode = 6;
                        } else {
                            mode = 13;
                        }
                        if (bigClear) {
                            bigClear = false;
                        }
                        phase = 0;
                        break;
                    }
                default:
                    break;
            }
            // Handles a menu request from onResume in the same way as the soft keys in handleKey,
            // between steps rather than during one.
            if (pendingExit) {
                Settings.save();
                if (new MainMenu().runOptions() != null) {
                    mode = 2;
                } else {
                    playLevelTrack(level);
                    Settings.setEnabled(true);
                }
                pendingExit = false;
            }
            // Sleeps for the time the step asked for: 100, 150, 200 or 500 ms.
            if (doSleep) {
                GameBase.pause(pauseMs);
            }
        }
    }

    static {
        // Twelve triples of two sprite 8 frame numbers and one fill colour, read by
        // drawBackground.
        GameScreen.palette = new int[]{4, 5, 14652561, 6, 7, 14652561, 12, 12, 14652561, 10, 11, 14133897, 8, 9, 14133897, 10, 11, 14133897, 12, 12, 14133897, 2, 3, 12893599, 0, 1, 12893599, 2, 3, 12893599, 12, 12, 12893599, 6, 7, 14652561};
    }
}
