/*
 * Runs a tile-matching puzzle on a full-screen MIDP canvas: an int grid of tile codes is drawn,
 * changed by key presses and cleared of runs of three or more. Menu, high-score and score-upload
 * pages are drawn on the same canvas. The static screen code steers everything: paint picks what
 * to draw from it, keyPressed routes keys by it, and markTile, markMatches and resolveBoard read
 * it to decide whether to mark, count or clear. Swaps and line shifts change the board at once and
 * switch screen to an animation state. resolveBoard then marks, flashes, empties and refills
 * cells, repainting and pausing between steps until no new match forms.
 */
package Dock;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BoardCanvas extends Canvas
{
    /**
     * Only used by loadImages as the source for flippedArrowImage; it is never drawn itself.
     */
    private Image arrowheadImage;
    /**
     * Set by keyPressed for the right or left keys on every screen and cleared by keyReleased on
     * any key. drawMenu's volume page reads these flags to show the pressed frame of each arrow.
     */
    private boolean leftArrowPressed = false;
    private boolean rightArrowPressed = false;
    /**
     * Shared GameState taken from GameMidlet.gs. drawGame ticks its timer, and its phase picks the
     * colours for the blocked-line outline and the highlighted score. releaseResources hands it to
     * a new GameCanvas.
     */
    private GameState state;
    private Image loadingImage;
    private Image loadingLogoImage;
    private Image boxImage;
    private Image bhl1Image;
    private Image bhl2Image;
    /**
     * bhl2 rotated by 90 degrees in loadImages. In shift mode bhl2 marks the cursor row and this
     * copy marks the cursor column.
     */
    private Image flippedBhlImage;
    private Image itemImage;
    Image levelUpImage;
    private Image gameBackgroundImage;
    private Image numberImage;
    private Image rightSoftKeyImage;
    private Image leftSoftKeyImage;
    private Image volumeImage;
    private Image flippedArrowImage;
    private Image menuSettingImage;
    Image gameOverImage;
    private Image menuItemsImage;
    private Image menuTitleImage;
    Image summaryBackgroundImage;
    private Image timeNumberImage;
    private Image congratImage;
    /**
     * When true, drawGame shows the first glyph of the digit strip as the level instead of the
     * glyph picked by the current level.
     */
    final boolean endless;
    /**
     * Mode code read and written by drawing, key handling and board resolution. Values used here:
     * 33 loading, 0 cursor and selection, 5 cursor-only moves and clearing in resolveBoard, 1
     * swap, 3 column shift, 4 row shift, 6 level-up overlay, 7 menu, 8 game-over image, 9 summary
     * with name entry, 10 high-score pages, 11 congratulation image. fillBoard and the refill code
     * set it to 0 for a moment so that markMatches only tests and marks nothing.
     */
    static int screen;
    private int loadingFrame = 0;
    /**
     * Table index written when the summary's left soft key inserts the score. Page 0 of the table
     * draws that row with drawHighlightedText instead of drawOutlinedText.
     */
    private int highlightedRank;
    /**
     * Raised by shiftLine and handleMove when the moved row or column holds a virus (9). drawGame
     * then outlines the line and its viruses. Nothing in this class lowers it again.
     */
    static boolean lineBlocked = false;
    /**
     * Loaded per level from HighScores.lineModes. When true, a direction key on a selected tile
     * rotates the whole row or column instead of swapping two neighbours.
     */
    private boolean shiftMode = false;
    private boolean levelFlag = false;
    private boolean shuffleUsed = false;
    private boolean swapItemUsed = false;
    /**
     * True while the swap item is picking its second tile. handleGameKey then moves targetRow and
     * targetCol instead of the cursor.
     */
    private boolean choosingSwapTarget = false;
    /**
     * Toggled by resolveBoard to blink the marked tiles: when true, drawTiles shows a marked
     * tile's original kind; when false it shows the marked value's own strip column.
     */
    private boolean flashMarked = false;
    /**
     * Menu page code: 7 is the four-item list, 3 the volume bars and 4 the scrolling text.
     */
    private static int menuPage;
    /**
     * Highlighted item of the main menu list, kept in 0..3 with wraparound by the up and down
     * keys.
     */
    private int menuIndex = 0;
    /**
     * Size of one cell in pixels. loadImages derives it from box.png, taking one eleventh of the
     * width and one half of the height, so it stays 0 until loadImages has run.
     */
    int tileWidth;
    int tileHeight;
    /**
     * A marked tile is stored as its kind plus maxTile + 2, that is plus 10. Any value above 9
     * therefore counts as marked, and kinds 0..9 are the unmarked ones.
     */
    private int maxTile = 8;
    /**
     * The board is square: rows and cols both come from GameConfig.boardSize and stay the same for
     * every level.
     */
    static int rows = GameConfig.boardSize;
    static int cols = GameConfig.boardSize;
    private int screenWidth = GameConfig.screenWidth;
    private int screenHeight = GameConfig.screenHeight;
    private int boardTop = GameConfig.boardTop;
    private int timerX = GameConfig.timerX;
    private int timerY = GameConfig.timerY;
    private int scoreX = GameConfig.scoreX;
    private int scoreY = GameConfig.scoreY;
    private int levelX = GameConfig.levelX;
    private int levelY = GameConfig.levelY;
    private int itemX = GameConfig.itemX;
    private int itemY = GameConfig.itemY;
    private int summaryScoreX = GameConfig.summaryScoreX;
    private int summaryScoreY = GameConfig.summaryScoreY;
    private int nameX = GameConfig.nameX;
    private int nameY = GameConfig.nameY;
    private boolean selected = false;
    /**
     * Cell under the cursor and, during swaps and swap-item choice, the second cell. The swap and
     * highlight drawing read both pairs.
     */
    int cursorRow;
    int cursorCol;
    int targetRow;
    int targetCol;
    /**
     * For each column, the row of the gap that the current fall step closed, or -1. drawTiles
     * stops drawing that column at this row, and drawFallingTiles draws rows from it up to 0 with
     * an offset. startLevel allocates it, so drawing needs startLevel to have run first.
     */
    private int[] fallStart;
    /**
     * During a fall it counts 2, 1, 0, and drawFallingTiles lifts tiles by that many thirds of a
     * tile. In the shift screens 3 and 4, drawTiles uses it as a pixel offset instead.
     */
    int animationStep = 0;
    /**
     * Pixel distance from the cursor cell to the target cell, set by swapTiles. The board is
     * already swapped by then, so drawGame draws the cursor tile at +offset and the target tile at
     * -offset, which places each tile back on the cell it came from.
     */
    int swapOffsetX = 0;
    int swapOffsetY = 0;
    int shiftDirection;
    /**
     * Tile codes: -1 empty, 0 bomb, 1..tileRange ordinary kinds, 9 virus, 10 a cleared cell about
     * to empty, and kind + 10 for a marked tile. The code doubles as the column index into
     * box.png.
     */
    int[][] board;
    static Random random = new Random();
    int totalCleared = 0;
    /**
     * Counted up by markTile for each newly marked tile and turned into points, then reset, by
     * applyScore.
     */
    private int markedCount = 0;
    int levelCleared = 0;
    int score = 0;
    private int gainedPoints = 0;
    int levelScore = 0;
    /**
     * Counts the clearing passes of one resolveBoard call while screen is 5. It is reset to 0 at
     * both ends of that call.
     */
    private int comboCount = 0;
    /**
     * Number of ordinary tile kinds; randomTile(random, tileRange) yields kinds 1..tileRange.
     * startLevel reloads it from HighScores.tileRanges.
     */
    int tileRange = 5;
    /**
     * Points from the latest applyScore. drawGame shows it as "+N" next to the score while it is
     * above 0, and resolveBoard sets it to 0 once the fall is over.
     */
    private int lastGain = -1;
    /**
     * Starting value given to virusCounter when the refill turns a new tile into a virus.
     */
    int countdownLength = 10;
    /**
     * Countdown and cell of the one tracked virus, all -1 when there is none. resolveBoard finds
     * the cell after each refill, and the drawing methods print the counter on that cell.
     */
    int virusCounter = -1;
    int virusCol = -1;
    int virusRow = -1;
    /**
     * Multi-tap state for the user id on high-score page 2: the current length, the taps on the
     * current key, the time of the last tap and the last key code (999 before any key).
     */
    private int userIdLength = 0;
    private int keyTapCount = 0;
    private long lastKeyTime = 0L;
    private int lastKey = 999;
    static long releaseStartTime = 0L;
    static long releaseEndTime = 0L;
    /**
     * Set true by uploadScore only after uploadResponse is filled, and set false when an upload
     * starts or fails.
     */
    static boolean uploadSucceeded = false;
    private String uploadResponse = null;
    /**
     * Sub-page of screen 10: 0 the score table, 1 the upload question, 2 id entry, 3 waiting for
     * the upload, 4 the server's answer or the error.
     */
    static int highScorePage = 0;
    private String userId = "";

    /**
     * Fills the board before startLevel, so the first board is made with level 0, which places no
     * virus, and with the default tileRange of 5. startLevel then raises the level from 0 to 1 and
     * loads the level's settings. Only the two loading images are loaded here because paint needs
     * them for screen 33; the rest come from loadImages.
     */
    public BoardCanvas(final boolean endless) {
        this.endless = endless;
        GameMidlet.saveData.level = 0;
        this.totalCleared = 0;
        this.score = 0;
        this.state = GameMidlet.gs;
        this.setFullScreenMode(true);
        this.board = new int[rows][cols];
        System.currentTimeMillis();
        this.loadingImage = GameCanvas.loadImage("/loading.png");
        this.loadingLogoImage = GameCanvas.loadImage("/loading-logo.png");
        this.fillBoard();
        this.startLevel();
        screen = 33;
        GameMidlet.midlet.display.setCurrent(this);
    }

    /**
     * Restores a saved game on top of a fresh one. The chained constructor has already filled a
     * board and started level 1, and this code overwrites the board, scores, time and level with
     * SaveData's values. this.board becomes the SaveData.cells array itself, so later moves change
     * that array. shiftMode and tileRange are reloaded for the saved level because startLevel had
     * set them for level 1.
     */
    public BoardCanvas() {
        this(SaveData.endless);
        this.board = SaveData.cells;
        this.score = SaveData.score;
        this.levelScore = SaveData.levelScore;
        this.totalCleared = SaveData.totalCleared;
        this.levelCleared = SaveData.levelCleared;
        GameState.timeLeft = SaveData.timeLeft;
        GameMidlet.saveData.level = SaveData.savedLevel;
        this.shiftMode = HighScores.lineModes[SaveData.savedLevel];
        this.tileRange = HighScores.tileRanges[SaveData.savedLevel];
    }

    /**
     * Clears the screen, draws the page chosen by screen and, except on the loading screen, ends
     * with the soft-key labels. Every branch sets its own clip because earlier draws leave the
     * clip on a small area.
     */
    protected final void paint(final Graphics graphics) {
        this.setFullScreenMode(true);
        graphics.setColor(255, 255, 255);
        graphics.setFont(GameCanvas.font);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        if (screen == 33) {
            graphics.setColor(0);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.loadingImage, 0, 0, 0);
            // The logo image holds two frames stacked vertically. The clip shows one frame's
            // height, and loadingFrame % 2 selects the lower frame by drawing the image one frame
            // higher.
            final int width = this.loadingLogoImage.getWidth();
            final int height = this.loadingLogoImage.getHeight() / 2;
            final int x = (this.screenWidth - width) / 2;
            final int y = GameConfig.loadingLogoY;
            graphics.setClip(x, y, width, height);
            final int frame = this.loadingFrame % 2;
            graphics.drawImage(this.loadingLogoImage, x, y - frame * height, 0);
            return;
        }
        if (screen == 10) {
            if (highScorePage == 0) {
                // MenuTitle.png holds seven stacked titles. Drawing it two rows higher inside a
                // one-row clip shows the third title for the score table.
                final int rowHeight = this.menuTitleImage.getHeight() / 7;
                graphics.drawImage(this.menuSettingImage, 0, 0, 0);
                graphics.setClip((this.screenWidth - this.menuTitleImage.getWidth()) / 2, GameCanvas.topY, this.menuTitleImage.getWidth(), rowHeight);
                graphics.drawImage(this.menuTitleImage, (this.screenWidth - this.menuTitleImage.getWidth()) / 2, GameCanvas.topY - rowHeight * 2, 0);
                final int headerY = GameCanvas.topY + rowHeight * 3 / 2;
                final int nameLeft = (this.screenWidth - GameCanvas.tableWidth) / 2;
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(255, 0, 0);
                graphics.drawString("Name", nameLeft + 12, headerY, 0);
                graphics.drawString("Score", this.screenWidth / 2 + 12, headerY, 0);
                graphics.setColor(0);
                // y grows for every rank even when a score is 0 and the row is skipped, so each
                // rank keeps a fixed line on the screen.
                int y = headerY + GameCanvas.lineHeight;
                for (int i = 0; i < HighScores.scores.length; ++i) {
                    if (i == this.highlightedRank) {
                        if (HighScores.scores[i] != 0) {
                            this.drawHighlightedText(String.valueOf(i + 1) + " . " + HighScores.names[i], nameLeft, y, 0, graphics);
                            this.drawHighlightedText(String.valueOf(HighScores.scores[i]), this.screenWidth / 2 + 12, y, 0, graphics);
                        }
                    }
                    else if (HighScores.scores[i] != 0) {
                        drawOutlinedText(String.valueOf(i + 1) + " . " + HighScores.names[i], nameLeft, y, 0, graphics);
                        drawOutlinedText(String.valueOf(HighScores.scores[i]), this.screenWidth / 2 + 12, y, 0, graphics);
                    }
                    y += GameCanvas.lineHeight;
                }
            }
            else if (highScorePage == 1) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0);
                // The Yes and No labels at the bottom correspond to the left (-6) and right (-7)
                // soft keys in keyPressed's page 1 handling.
                final String line1 = "Your high score will now";
                final String line2 = "be uploaded to Arcadia";
                final String line3 = "Head2Head. Proceed?";
                final int y = (this.screenHeight - GameCanvas.font.getHeight() * 3) / 2;
                graphics.drawString(line1, 5, y, 0);
                final int y2 = y + GameCanvas.font.getHeight();
                graphics.drawString(line2, 5, y2, 0);
                graphics.drawString(line3, 5, y2 + GameCanvas.font.getHeight(), 0);
                graphics.drawString("Yes", 0, this.screenHeight - GameCanvas.font.getHeight(), 0);
                graphics.drawString("No", this.screenWidth - GameCanvas.font.stringWidth("No"), this.screenHeight - GameCanvas.font.getHeight(), 0);
            }
            else if (highScorePage == 2) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0);
                final int top = (this.screenHeight - GameCanvas.font.getHeight() * 5) / 2;
                final int height = GameCanvas.font.getHeight();
                graphics.drawString("please input you alf number:", 5, top, 0);
                final int idY = top + height;
                String s = "alf Id:" + this.userId;
                // The underscore cursor shows during every other 700 ms window counted from the
                // last tap. Just after a tap the quotient is 0, so the cursor is hidden for the
                // first 700 ms.
                if ((System.currentTimeMillis() - this.lastKeyTime) / 700L % 2L == 1L) {
                    s = s + "_";
                }
                graphics.drawString(s, 30, idY, 0);
                final int scoreLineY = idY + height + height;
                graphics.drawString("Score" + this.score, 5, scoreLineY, 0);
                final int channelY = scoreLineY + height;
                graphics.drawString("Channel:" + GameMidlet.midlet.getAppProperty("Channel"), 5, channelY, 0);
                graphics.drawString("Product:" + GameMidlet.midlet.getAppProperty("Product"), 5, channelY + height, 0);
                graphics.drawString("Ok", 0, this.screenHeight - GameCanvas.font.getHeight(), 0);
                graphics.drawString("Clear", this.screenWidth - GameCanvas.font.stringWidth("Cancel"), this.screenHeight - GameCanvas.font.getHeight(), 0);
            }
            else if (highScorePage == 3) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0);
                // The number of dots cycles 1, 2, 3 as the clock passes each 500 ms step.
                final int dots = (int)(System.currentTimeMillis() / 500L % 3L) + 1;
                String s = "uploading";
                for (int i = dots; i > 0; --i) {
                    s = s + ".";
                }
                graphics.drawString(s, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }
            else if (highScorePage == 4) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(0);
                // wrapText breaks the answer into lines no wider than the screen minus 10 pixels,
                // breaking at spaces where it can.
                final Vector lines = wrapText(this.uploadResponse, GameCanvas.font, this.screenWidth - 10, " ");
                if (lines.size() > 1) {
                    // Every wrapped line is drawn, from the top of the screen.
                    for (int i = 0; i < lines.size(); ++i) {
                        graphics.drawString((String)lines.elementAt(i), 5, 14 * (i + 1) - 10, 0);
                    }
                }
                else {
                    graphics.drawString(this.uploadResponse, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
                graphics.drawString("Ok", 0, this.screenHeight - GameCanvas.font.getHeight(), 0);
            }
        }
        else if (screen == 7) {
            this.drawMenu(graphics);
        }
        else if (screen == 11) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(-660304);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.congratImage, (this.screenWidth - this.congratImage.getWidth()) / 2, (this.screenHeight - this.congratImage.getHeight()) / 2, 0);
        }
        else {
            this.drawGame(graphics);
        }
        // soft key labels
        final int keyHeight = this.rightSoftKeyImage.getHeight() / 3;
        final int keyWidth = this.rightSoftKeyImage.getWidth();
        graphics.setClip(this.screenWidth - keyWidth, this.screenHeight - keyHeight, keyWidth, keyHeight);
        // The summary screen (9) gets the first right label. The menu, game over, score table page
        // 0 and congratulation screens get the third. Every other screen gets no right label.
        if (screen != 7 && screen != 8 && (screen != 10 || highScorePage != 0) && screen != 11) {
            if (screen == 9) {
                graphics.drawImage(this.rightSoftKeyImage, this.screenWidth - keyWidth, this.screenHeight - keyHeight, 0);
            }
        }
        else {
            graphics.drawImage(this.rightSoftKeyImage, this.screenWidth - keyWidth, this.screenHeight - keyHeight * 3, 0);
        }
        graphics.setClip(0, this.screenHeight - keyHeight, keyWidth, keyHeight);
        // The left label shows the first frame on the main menu list and on the summary screen. It
        // shows the second frame, drawn two label heights up, on the game screens, and no frame on
        // the menu subpages, game over, high-score pages or congratulation screen.
        if (screen == 7 && menuPage == 7 || screen == 9) {
            graphics.drawImage(this.leftSoftKeyImage, 0, this.screenHeight - keyHeight, 0);
            return;
        }
        if (screen != 8 && screen != 10 && screen != 7 && screen != 11) {
            graphics.drawImage(this.leftSoftKeyImage, 0, this.screenHeight - keyHeight * 2, 0);
        }
    }

    /**
     * MenuSetting.png is the background of every menu page. ImageStr.png is a grid two items wide
     * and five tall: the right column holds the plain item and the left column the highlighted
     * one.
     */
    private void drawMenu(final Graphics graphics) {
        final int itemWidth = this.menuItemsImage.getWidth() / 2;
        final int itemHeight = this.menuItemsImage.getHeight() / 5;
        final int titleWidth = this.menuTitleImage.getWidth();
        final int titleHeight = this.menuTitleImage.getHeight() / 7;
        final int itemLeft = (this.screenWidth - itemWidth) / 2;
        final int itemTop = this.screenHeight / 3 - itemHeight;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.menuSettingImage, 0, 0, 0);
        switch (menuPage) {
            case 3: {
                final int barHeight = this.volumeImage.getHeight() / 2;
                final int barWidth = this.volumeImage.getWidth();
                graphics.setClip((this.screenWidth - titleWidth) / 2, GameCanvas.topY, titleWidth, titleHeight);
                graphics.drawImage(this.menuTitleImage, (this.screenWidth - titleWidth) / 2, GameCanvas.topY, 0);
                final int arrowWidth = this.flippedArrowImage.getWidth() / 2;
                final int arrowHeight = this.flippedArrowImage.getHeight() / 2;
                // flippedArrowImage is a 2 by 2 grid: the left column is the left arrow, the right
                // column the right arrow, and the lower row is the pressed look. The arrows sit
                // outside the band of volume bars, four bar widths from the centre on each side.
                final int leftArrowX = this.screenWidth / 2 - barWidth * 4 - (arrowWidth << 1);
                final int arrowY = this.screenHeight / 2 + (barHeight - arrowHeight) / 2;
                graphics.setClip(leftArrowX, arrowY, arrowWidth, arrowHeight);
                if (!this.leftArrowPressed) {
                    graphics.drawImage(this.flippedArrowImage, leftArrowX, arrowY, 0);
                }
                else {
                    graphics.drawImage(this.flippedArrowImage, leftArrowX, arrowY - arrowHeight, 0);
                }
                final int rightArrowX = this.screenWidth / 2 + barWidth * 4 + this.flippedArrowImage.getWidth() / 2;
                graphics.setClip(rightArrowX, arrowY, arrowWidth, arrowHeight);
                if (!this.rightArrowPressed) {
                    // The image is drawn arrowWidth to the left of the clip so that its right
                    // column, the right arrow, falls inside it.
                    graphics.drawImage(this.flippedArrowImage, rightArrowX - arrowWidth, arrowY, 0);
                }
                else {
                    graphics.drawImage(this.flippedArrowImage, rightArrowX - arrowWidth, arrowY - arrowHeight, 0);
                }
                // Bars are placed one and a half bar widths apart, starting 17/4 bar widths left
                // of the centre. Bars with an index below GameConfig.volume use the image's top
                // half and the rest its bottom half, so with volume 3 the first three bars show
                // the top half.
                for (int bar = GameCanvas.volumeBars - 1; bar >= 0; --bar) {
                    graphics.setClip(this.screenWidth / 2 + bar * 3 * barWidth / 2 - barWidth * 17 / 4, this.screenHeight / 2, barWidth, this.flippedArrowImage.getHeight());
                    if (bar < GameConfig.volume) {
                        graphics.drawImage(this.volumeImage, this.screenWidth / 2 + bar * 3 * barWidth / 2 - barWidth * 17 / 4, this.screenHeight / 2, 0);
                    }
                    else {
                        graphics.drawImage(this.volumeImage, this.screenWidth / 2 + bar * 3 * barWidth / 2 - barWidth * 17 / 4, this.screenHeight / 2 - barHeight, 0);
                    }
                }
                return;
            }
            case 4: {
                graphics.setColor(255, 255, 255);
                graphics.setClip((this.screenWidth - titleWidth) / 2, GameCanvas.topY, titleWidth, titleHeight);
                // Drawing the title strip five rows up shows its sixth title above the scrolling
                // text.
                graphics.drawImage(this.menuTitleImage, (this.screenWidth - titleWidth) / 2, GameCanvas.topY - titleHeight * 5, 0);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                GameCanvas.drawScrollingText(graphics, GameCanvas.font);
                break;
            }
            case 7: {
                // The four items are screenHeight / 8 apart. Their rows in ImageStr.png are 0, 1,
                // 3 and 2 in screen order, which is why the third item is offset by three rows and
                // the fourth by two.
                graphics.setClip(itemLeft, itemTop, itemWidth, itemHeight);
                if (this.menuIndex == 0) {
                    graphics.drawImage(this.menuItemsImage, itemLeft - itemWidth, itemTop, 0);
                }
                else {
                    graphics.drawImage(this.menuItemsImage, itemLeft, itemTop, 0);
                }
                final int secondTop = itemTop + this.screenHeight / 8;
                graphics.setClip(itemLeft, secondTop, itemWidth, itemHeight);
                if (1 == this.menuIndex) {
                    graphics.drawImage(this.menuItemsImage, itemLeft - itemWidth, secondTop - itemHeight, 0);
                }
                else {
                    graphics.drawImage(this.menuItemsImage, itemLeft, secondTop - itemHeight, 0);
                }
                final int thirdTop = secondTop + this.screenHeight / 8;
                graphics.setClip(itemLeft, thirdTop, itemWidth, itemHeight);
                if (2 == this.menuIndex) {
                    graphics.drawImage(this.menuItemsImage, itemLeft - itemWidth, thirdTop - itemHeight * 3, 0);
                }
                else {
                    graphics.drawImage(this.menuItemsImage, itemLeft, thirdTop - itemHeight * 3, 0);
                }
                final int fourthTop = thirdTop + this.screenHeight / 8;
                graphics.setClip(itemLeft, fourthTop, itemWidth, itemHeight);
                if (3 == this.menuIndex) {
                    graphics.drawImage(this.menuItemsImage, itemLeft - itemWidth, fourthTop - itemHeight * 2, 0);
                    return;
                }
                graphics.drawImage(this.menuItemsImage, itemLeft, fourthTop - itemHeight * 2, 0);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Screens 8 and 9 do not tick the timer, so the clock stays frozen behind the game-over image
     * and the summary.
     */
    private void drawGame(final Graphics graphics) {
        if (screen != 8 && screen != 9) {
            this.state.tickTimer();
        }
        graphics.setColor(-65536);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.gameBackgroundImage, 0, 0, 0);
        graphics.setClip(this.levelX, this.levelY, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
        if (this.endless) {
            graphics.drawImage(this.numberImage, this.levelX, this.levelY, 0);
        }
        else {
            // Num.png holds ten glyphs side by side. Shifting the image left by level glyph widths
            // inside a one-glyph clip shows the level's glyph.
            graphics.drawImage(this.numberImage, this.levelX - GameMidlet.saveData.level * this.numberImage.getWidth() / 10, this.levelY, 0);
        }
        // Draws five digits from right to left, each time taking remaining % 10 as the glyph and
        // dividing by 10. A score of 1230 appears as 01230, and anything above 99999 shows only
        // its lowest five digits.
        int remaining = this.score;
        for (int i = 4; i >= 0; --i) {
            graphics.setClip(this.scoreX + i * this.numberImage.getWidth() / 10, this.scoreY, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
            graphics.drawImage(this.numberImage, this.scoreX + (i - remaining % 10) * this.numberImage.getWidth() / 10, this.scoreY, 0);
            remaining /= 10;
        }
        if (this.lastGain > 0) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawString("+" + this.lastGain, this.scoreX + 5 * this.numberImage.getWidth() / 10, 0, 0);
        }
        // timer shown as mm:ss, position 2 is the separator glyph
        int time = GameState.timeLeft;
        // timenum.png holds eleven glyphs, with glyph 10 used as the separator. Each step moves
        // one glyph left: ten-based digits for slots 4 and 1, six-based for slots 3 and 0. For 125
        // seconds the slots read 5, then 12 % 6 = 0, the separator, 2 and 0, giving 02:05.
        int digitX = this.timerX + 4 * this.timeNumberImage.getWidth() / 11;
        final int digitY = this.timerY;
        for (int i = 4; i >= 0; --i) {
            int digit = 0;
            graphics.setClip(digitX, digitY, this.timeNumberImage.getWidth() / 11, this.timeNumberImage.getHeight());
            if (i == 4 || i == 1) {
                digit = time % 10;
            }
            if (i == 3 || i == 0) {
                digit = time % 6;
            }
            if (i != 2) {
                graphics.drawImage(this.timeNumberImage, digitX - digit * this.timeNumberImage.getWidth() / 11, digitY, 0);
            }
            else {
                graphics.drawImage(this.timeNumberImage, digitX - 10 * this.timeNumberImage.getWidth() / 11, digitY, 0);
            }
            if (i == 4 || i == 1) {
                time /= 10;
            }
            if (i == 3 || i == 0) {
                time /= 6;
            }
            digitX -= this.timeNumberImage.getWidth() / 11;
        }
        // While GameState's bonusShown is set, "+20" is printed just right of the timer's five
        // glyphs.
        if (this.state.bonusShown) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(-65536);
            graphics.drawString("+20", this.timerX + this.timeNumberImage.getWidth() * 5 / 11, this.timerY, 0);
        }
        // item2.png is a 2 by 2 grid: the left column is the shuffle item and the right column the
        // swap item, and the lower row is the used look. The second clip sits half a width to the
        // right, so the same drawing shows the right column there.
        graphics.setClip(this.itemX, this.itemY, this.itemImage.getWidth() / 2, this.itemImage.getHeight() / 2);
        if (this.shuffleUsed) {
            graphics.drawImage(this.itemImage, this.itemX, this.itemY - this.itemImage.getHeight() / 2, 0);
        }
        else {
            graphics.drawImage(this.itemImage, this.itemX, this.itemY, 0);
        }
        graphics.setClip(this.itemX + this.itemImage.getWidth() / 2, this.itemY, this.itemImage.getWidth() / 2, this.itemImage.getHeight() / 2);
        if (this.swapItemUsed) {
            graphics.drawImage(this.itemImage, this.itemX, this.itemY - this.itemImage.getHeight() / 2, 0);
        }
        else {
            graphics.drawImage(this.itemImage, this.itemX, this.itemY, 0);
        }
        this.drawTiles(graphics);
        // drawTiles skips the cursor and target cells on screen 1. Here they are drawn again,
        // shifted by the swap offsets, so the two tiles can be moved back toward their new cells.
        if (screen == 1) {
            final int left = (this.screenWidth - this.tileWidth * cols) / 2;
            final int top = this.boardTop;
            graphics.setClip(left + this.cursorCol * this.tileWidth + this.swapOffsetX, top + this.cursorRow * this.tileHeight + this.swapOffsetY, this.tileWidth, this.tileHeight);
            graphics.drawImage(this.boxImage, left + this.cursorCol * this.tileWidth + this.swapOffsetX - this.board[this.cursorRow][this.cursorCol] * this.tileWidth, top + this.cursorRow * this.tileHeight + this.swapOffsetY, 0);
            graphics.setClip(left + this.targetCol * this.tileWidth - this.swapOffsetX, top + this.targetRow * this.tileHeight - this.swapOffsetY, this.tileWidth, this.tileHeight);
            graphics.drawImage(this.boxImage, left + this.targetCol * this.tileWidth - this.swapOffsetX - this.board[this.targetRow][this.targetCol] * this.tileWidth, top + this.targetRow * this.tileHeight - this.swapOffsetY, 0);
        }
        if (screen == 5) {
            this.drawFallingTiles(graphics);
        }
        if (screen != 6 && screen != 8 && screen != 9) {
            final int left = (this.screenWidth - this.tileWidth * cols) / 2;
            final int top = this.boardTop;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Shift mode highlights the whole cursor row and column. The selected state lifts the
            // highlight by two pixels to match the raised tile drawn by drawTiles. While a swap
            // target is being picked, the target gets the highlight and the selected tile a red
            // double frame.
            if (this.shiftMode) {
                graphics.drawImage(this.bhl2Image, left, top + this.cursorRow * this.tileHeight, 0);
                graphics.drawImage(this.flippedBhlImage, left + this.cursorCol * this.tileWidth, top, 0);
            }
            else if (this.selected) {
                if (this.choosingSwapTarget) {
                    graphics.drawImage(this.bhl1Image, left + this.targetCol * this.tileWidth, top + this.targetRow * this.tileHeight, 0);
                    graphics.setColor(255, 0, 0);
                    graphics.drawRect(left - 1 + this.cursorCol * this.tileWidth, top - 1 + this.cursorRow * this.tileHeight, this.tileWidth - 1, this.tileHeight - 1);
                    graphics.drawRect(left + this.cursorCol * this.tileWidth, top + this.cursorRow * this.tileHeight, this.tileWidth - 3, this.tileHeight - 3);
                }
                else {
                    graphics.drawImage(this.bhl1Image, left - 2 + this.cursorCol * this.tileWidth, top - 2 + this.cursorRow * this.tileHeight, 0);
                }
            }
            else {
                graphics.drawImage(this.bhl1Image, left + this.cursorCol * this.tileWidth, top + this.cursorRow * this.tileHeight, 0);
            }
        }
        // Screen 6 draws the falling tiles under the level-up image, centred horizontally with its
        // bottom at the middle of the screen.
        if (screen == 6) {
            this.drawFallingTiles(graphics);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.levelUpImage, (this.screenWidth - this.levelUpImage.getWidth()) / 2, this.screenHeight / 2 - this.levelUpImage.getHeight(), 0);
        }
        if (screen == 8) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.gameOverImage, (this.screenWidth - this.gameOverImage.getWidth()) / 2, this.screenHeight / 2 - this.gameOverImage.getHeight(), 0);
        }
        if (screen == 9) {
            this.drawSummary(graphics);
        }
        blockedLine: {
            if (lineBlocked) {
                final int left = (this.screenWidth - this.tileWidth * cols) / 2;
                final int top = this.boardTop;
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setColor(255, 0, 0);
                switch (this.state.phase) {
                    case 0:
                        // In phase 0 the whole affected row or column is outlined, and then each
                        // virus in it. In phase 1 only the viruses are outlined, and other phases draw
                        // nothing.
                        if (screen == 1 && this.cursorRow == this.targetRow || (screen == 3 || screen == 4) && (this.shiftDirection == 4 || this.shiftDirection == 6)) {
                            graphics.drawRect(left, top + this.cursorRow * this.tileHeight, this.tileWidth * cols, this.tileHeight);
                            break;
                        }
                        if (screen == 1 && this.cursorCol == this.targetCol || (screen == 3 || screen == 4) && (this.shiftDirection == 2 || this.shiftDirection == 8)) {
                            graphics.drawRect(left + this.cursorCol * this.tileWidth, top, this.tileWidth, this.tileHeight * rows);
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break blockedLine;
                }
                // Outlines each virus (9) in the cursor's row or column, chosen by the same tests
                // as the line outline above.
                if (screen == 1 && this.cursorRow == this.targetRow || (screen == 3 || screen == 4) && (this.shiftDirection == 4 || this.shiftDirection == 6)) {
                    for (int col = cols - 1; col >= 0; --col) {
                        if (this.board[this.cursorRow][col] == 9) {
                            graphics.drawRect(left + col * this.tileWidth, top + this.cursorRow * this.tileHeight, this.tileWidth, this.tileHeight);
                        }
                    }
                }
                else if (screen == 1 && this.cursorCol == this.targetCol || (screen == 3 || screen == 4) && (this.shiftDirection == 2 || this.shiftDirection == 8)) {
                    for (int row = rows - 1; row >= 0; --row) {
                        if (this.board[row][this.cursorCol] == 9) {
                            graphics.drawRect(left + this.cursorCol * this.tileWidth, top + row * this.tileHeight, this.tileWidth, this.tileHeight);
                        }
                    }
                }
            }
        }
        // red frame blinks while time is running out
        if (GameState.timeLeft <= 20 && GameState.timeLeft % 2 == 1) {
            // The four rectangles inset by 0..3 pixels form a 4-pixel border. From 20 seconds down
            // it shows on odd seconds only.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 0, 0);
            for (int i = 3; i >= 0; --i) {
                graphics.drawRect(i, i, this.screenWidth - i * 2, this.screenHeight - i * 2);
            }
        }
    }

    /**
     * For columns with a gap, draws the tiles from the gap's row up to row 0 lifted by tileHeight
     * / 3 * animationStep. The board already holds them in their new cells, so they slide down
     * into place as animationStep drops to 0. Row 0's clip is shortened by the same amount so
     * nothing shows above the top of the board.
     */
    private void drawFallingTiles(final Graphics graphics) {
        final int left = (this.screenWidth - this.tileWidth * cols) / 2;
        final int top = this.boardTop;
        final int step = this.tileHeight / 3;
        for (int col = cols - 1; col >= 0; --col) {
            if (this.fallStart[col] >= 0) {
                for (int row = this.fallStart[col]; row >= 0; --row) {
                    if (row == 0) {
                        graphics.setClip(left + col * this.tileWidth, top + row * this.tileHeight, this.tileWidth, this.tileHeight - step * this.animationStep);
                    }
                    else {
                        graphics.setClip(left + col * this.tileWidth, top + row * this.tileHeight - step * this.animationStep, this.tileWidth, this.tileHeight);
                    }
                    graphics.drawImage(this.boxImage, left + col * this.tileWidth - this.board[row][col] * this.tileWidth, top + row * this.tileHeight - step * this.animationStep, 0);
                    if (row == this.virusRow && col == this.virusCol) {
                        graphics.drawString(Integer.toString(this.virusCounter), left + col * this.tileWidth, top + row * this.tileHeight - step * this.animationStep, 0);
                    }
                }
            }
        }
    }

    /**
     * Walks the columns left to right and each column from the bottom row up. It stops at
     * fallStart[col] because drawFallingTiles draws the cells from there upward.
     */
    private void drawTiles(final Graphics graphics) {
        int x = (this.screenWidth - this.tileWidth * cols) / 2;
        for (int col = 0; col < cols; ++col) {
            int y = this.boardTop + this.tileHeight * (rows - 1);
            for (int row = rows - 1; row >= 0 && this.fallStart[col] != row; --row) {
                if (screen != 8 && screen != 9) {
                    if (screen != 0 && screen != 5 && screen != 6) {
                        if (screen == 1) {
                            // The cursor and target cells are drawn by drawGame with the swap
                            // offsets; the virus counter is still printed here at the virus's
                            // resting cell.
                            if ((this.cursorRow != row || this.cursorCol != col) && (this.targetRow != row || this.targetCol != col)) {
                                graphics.setClip(x, y, this.tileWidth, this.tileHeight);
                                graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y, 0);
                            }
                            if (row == this.virusRow && col == this.virusCol) {
                                graphics.drawString(Integer.toString(this.virusCounter), x, y, 0);
                            }
                        }
                        else if (screen == 3) {
                            // The board already holds the shifted column. With direction 2 every
                            // tile is drawn animationStep pixels below its new cell. Row 0 also
                            // draws the tile that wrapped to the bottom, clipped to the strip it
                            // still covers at the top, and the bottom row is clipped so nothing
                            // spills below the board.
                            if (this.cursorCol == col) {
                                if (this.shiftDirection == 2) {
                                    if (row == 0) {
                                        graphics.setClip(x, y, this.tileWidth, this.animationStep);
                                        graphics.drawImage(this.boxImage, x - this.board[rows - 1][col] * this.tileWidth, y - this.tileHeight + this.animationStep, 0);
                                    }
                                    if (row == rows - 1) {
                                        graphics.setClip(x, y + this.animationStep, this.tileWidth, this.tileHeight - this.animationStep);
                                    }
                                    else {
                                        graphics.setClip(x, y + this.animationStep, this.tileWidth, this.tileHeight);
                                    }
                                    graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y + this.animationStep, 0);
                                }
                                else if (this.shiftDirection == 8) {
                                    // Direction 8 mirrors that: tiles are drawn animationStep
                                    // pixels above their cells. The bottom row shows the piece of
                                    // the tile that wrapped to row 0, and row 0 is clipped at the
                                    // board's top edge.
                                    if (row == rows - 1) {
                                        graphics.setClip(x, y + this.tileHeight - this.animationStep, this.tileWidth, this.animationStep);
                                        graphics.drawImage(this.boxImage, x - this.board[0][col] * this.tileWidth, y + this.tileHeight - this.animationStep, 0);
                                    }
                                    if (row == 0) {
                                        graphics.setClip(x, y, this.tileWidth, this.tileHeight - this.animationStep);
                                    }
                                    else {
                                        graphics.setClip(x, y - this.animationStep, this.tileWidth, this.tileHeight);
                                    }
                                    graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y - this.animationStep, 0);
                                }
                            }
                            else {
                                graphics.setClip(x, y, this.tileWidth, this.tileHeight);
                                graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y, 0);
                            }
                            if (row == this.virusRow && col == this.virusCol) {
                                graphics.drawString(Integer.toString(this.virusCounter), x, y, 0);
                            }
                        }
                        else if (screen == 4) {
                            if (this.cursorRow == row) {
                                // Row shifts work like column shifts turned sideways. Direction 4
                                // offsets the tiles to the right, with column 0 showing the piece
                                // of the wrapped tile. Direction 6 offsets them to the left, with
                                // the last column showing the piece of the tile that wrapped to
                                // column 0.
                                if (this.shiftDirection == 4) {
                                    if (col == 0) {
                                        graphics.setClip(x, y, this.animationStep, this.tileHeight);
                                        graphics.drawImage(this.boxImage, x - this.tileWidth + this.animationStep - this.board[row][cols - 1] * this.tileWidth, y, 0);
                                    }
                                    if (col == cols - 1) {
                                        graphics.setClip(x + this.animationStep, y, this.tileWidth - this.animationStep, this.tileHeight);
                                    }
                                    else {
                                        graphics.setClip(x + this.animationStep, y, this.tileWidth, this.tileHeight);
                                    }
                                    graphics.drawImage(this.boxImage, x + this.animationStep - this.board[row][col] * this.tileWidth, y, 0);
                                }
                                else if (this.shiftDirection == 6) {
                                    if (col == cols - 1) {
                                        graphics.setClip(x + this.tileWidth - this.animationStep, y, this.animationStep, this.tileHeight);
                                        graphics.drawImage(this.boxImage, x + this.tileWidth - this.animationStep - this.board[row][0] * this.tileWidth, y, 0);
                                    }
                                    if (col == 0) {
                                        graphics.setClip(x, y, this.tileWidth - this.animationStep, this.tileHeight);
                                    }
                                    else {
                                        graphics.setClip(x - this.animationStep, y, this.tileWidth, this.tileHeight);
                                    }
                                    graphics.drawImage(this.boxImage, x - this.animationStep - this.board[row][col] * this.tileWidth, y, 0);
                                }
                            }
                            else {
                                graphics.setClip(x, y, this.tileWidth, this.tileHeight);
                                graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y, 0);
                            }
                            if (row == this.virusRow && col == this.virusCol && this.virusCounter != -1) {
                                graphics.drawString(Integer.toString(this.virusCounter), x, y, 0);
                            }
                        }
                    }
                    else {
                        // On screens 0, 5 and 6, the selected tile is drawn two pixels up and left
                        // so it looks lifted. A virus switches to its second sprite row during
                        // every other 700 ms window, which makes it blink.
                        if (this.cursorRow == row && this.cursorCol == col && this.selected) {
                            graphics.setClip(x - 2, y - 2, this.tileWidth, this.tileHeight);
                            graphics.drawImage(this.boxImage, x - 2 - this.board[row][col] * this.tileWidth, y - 2, 0);
                            if (this.board[row][col] == 9 && System.currentTimeMillis() / 700L % 2L == 0L) {
                                graphics.drawImage(this.boxImage, x - 2 - this.board[row][col] * this.tileWidth, y - 2 - this.tileHeight, 0);
                            }
                        }
                        else {
                            graphics.setClip(x, y, this.tileWidth, this.tileHeight);
                            // A marked tile is stored as kind + 10. While flashMarked is true,
                            // subtracting maxTile + 2 draws the original kind; otherwise the
                            // marked value itself selects the strip column.
                            if (this.flashMarked && this.board[row][col] > this.maxTile + 1) {
                                graphics.drawImage(this.boxImage, x - (this.board[row][col] - this.maxTile - 2) * this.tileWidth, y, 0);
                                if (this.board[row][col] == 9 && System.currentTimeMillis() / 700L % 2L == 0L) {
                                    graphics.drawImage(this.boxImage, x - (this.board[row][col] - this.maxTile - 2) * this.tileWidth, y - this.tileHeight, 0);
                                }
                            }
                            else {
                                graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y, 0);
                                if (this.board[row][col] == 9 && System.currentTimeMillis() / 700L % 2L == 0L) {
                                    graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y - this.tileHeight, 0);
                                }
                            }
                        }
                        if (row == this.virusRow && col == this.virusCol && this.board[row][col] == 9) {
                            graphics.drawString(Integer.toString(this.virusCounter), x, y, 0);
                        }
                    }
                }
                else {
                    // On game over and the summary, every tile is drawn from the second row of
                    // box.png.
                    graphics.setClip(x, y, this.tileWidth, this.tileHeight);
                    graphics.drawImage(this.boxImage, x - this.board[row][col] * this.tileWidth, y - this.tileHeight, 0);
                }
                y -= this.tileHeight;
            }
            x += this.tileWidth;
        }
    }

    /**
     * Repeats drawGame's five-digit score at the summary's position, then prints the name held by
     * EffectTimer.
     */
    private void drawSummary(final Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.summaryBackgroundImage, (this.screenWidth - this.summaryBackgroundImage.getWidth()) / 2, this.screenHeight / 2 - this.summaryBackgroundImage.getHeight() * 3 / 4, 0);
        int remaining = this.score;
        for (int i = 4; i >= 0; --i) {
            graphics.setClip(this.summaryScoreX + i * this.numberImage.getWidth() / 10, this.summaryScoreY, this.numberImage.getWidth() / 10, this.numberImage.getHeight());
            graphics.drawImage(this.numberImage, this.summaryScoreX + (i - remaining % 10) * this.numberImage.getWidth() / 10, this.summaryScoreY, 0);
            remaining /= 10;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        String name;
        // During even seconds, unless EffectTimer.length is 6 or EffectTimer.blinking is set, one
        // character beyond length is also drawn from EffectTimer.chars.
        if ((int)(System.currentTimeMillis() / 1000L) % 2 != 1 && EffectTimer.length != 6 && !EffectTimer.blinking) {
            name = new String(EffectTimer.chars, 0, EffectTimer.length + 1);
        }
        else {
            name = new String(EffectTimer.chars, 0, EffectTimer.length);
        }
        graphics.drawString(name, this.nameX, this.nameY, 0);
    }

    /**
     * Any released key clears both arrow flags, so a pressed arrow on the volume page shows only
     * while the key is held.
     */
    protected final void keyReleased(final int keyCode) {
        this.rightArrowPressed = false;
        this.leftArrowPressed = false;
        this.repaint();
    }

    /**
     * Only the text page of the menu reacts to held keys.
     */
    protected final void keyRepeated(final int keyCode) {
        if (screen == 7 && menuPage == 4) {
            switch (keyCode) {
                case -2:
                case 56: {
                    this.repaint();
                    // Scrolling stops textLines lines short of the end of the text. Held keys move 6
                    // pixels at a time, while single presses move a full line.
                    if (GameCanvas.scrollOffset < (GameCanvas.maxScroll - GameConfig.textLines) * (GameCanvas.font.getHeight() + 2)) {
                        GameCanvas.scrollOffset += 6;
                    }
                    GameState.pause(50);
                    break;
                }
                case -1:
                case 50: {
                    this.repaint();
                    if (GameCanvas.scrollOffset > 0) {
                        GameCanvas.scrollOffset -= 6;
                    }
                    GameState.pause(50);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The arrow flags are set before routing, whatever the screen. Screens without a case here,
     * such as the animation screens 1, 3, 4 and 6 and loading, ignore key presses.
     */
    protected final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -4:
            case 54: {
                this.rightArrowPressed = true;
                break;
            }
            case -3:
            case 52: {
                this.leftArrowPressed = true;
                break;
            }
            default:
                break;
        }
        switch (screen) {
            case 0:
            case 5: {
                this.handleGameKey(keyCode);
                break;
            }
            case 7: {
                switch (keyCode) {
                    // The right soft key on a subpage returns to the main list and, when leaving
                    // the text page, resets its scroll state. On the main list it resumes play by
                    // switching screen to 5.
                    case -7: {
                        if (menuPage != 7) {
                            if (menuPage == 4) {
                                GameCanvas.scrollOffset = 0;
                                GameCanvas.maxScroll = 0;
                            }
                            menuPage = 7;
                            break;
                        }
                        screen = 5;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if (menuPage == 7) {
                            // New game: the level is set to 0 so that startLevel raises it to 1
                            // and loads level 1's settings before fillBoard uses tileRange and the
                            // level to fill the board.
                            if (this.menuIndex == 0) {
                                this.score = 0;
                                GameMidlet.saveData.level = 0;
                                this.startLevel();
                                this.fillBoard();
                                screen = 5;
                                break;
                            }
                            if (this.menuIndex == 1) {
                                // Save and quit: the game is saved before releaseResources drops
                                // the images and hands GameState to a new GameCanvas.
                                GameMidlet.saveData.save();
                                screen = 7;
                                this.releaseResources();
                                break;
                            }
                            if (this.menuIndex == 2) {
                                menuPage = 3;
                                break;
                            }
                            if (this.menuIndex == 3) {
                                menuPage = 4;
                            }
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        // Volume stays within 0..GameCanvas.volumeBars; a key at either end is
                        // ignored.
                        if (menuPage == 3 && GameConfig.volume != GameCanvas.volumeBars) {
                            ++GameConfig.volume;
                        }
                        break;
                    }
                    case -3:
                    case 52: {
                        if (menuPage == 3 && GameConfig.volume != 0) {
                            --GameConfig.volume;
                        }
                        break;
                    }
                    case -2:
                    case 56: {
                        if (menuPage == 7) {
                            if (this.menuIndex == 3) {
                                this.menuIndex = 0;
                                break;
                            }
                            ++this.menuIndex;
                            break;
                        }
                        // A single press scrolls one text line, the font height plus 2 pixels. It
                        // stops textLines lines before maxScroll, like the held-key scrolling in
                        // keyRepeated.
                        if (menuPage == 4 && GameCanvas.scrollOffset < (GameCanvas.maxScroll - GameConfig.textLines) * (GameCanvas.font.getHeight() + 2)) {
                            GameCanvas.scrollOffset += GameCanvas.font.getHeight() + 2;
                        }
                        break;
                    }
                    case -1:
                    case 50: {
                        if (menuPage == 7) {
                            if (this.menuIndex == 0) {
                                this.menuIndex = 3;
                                break;
                            }
                            --this.menuIndex;
                            break;
                        }
                        if (menuPage == 4 && GameCanvas.scrollOffset > 0) {
                            GameCanvas.scrollOffset -= GameCanvas.font.getHeight() + 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The music volume is reapplied after every menu key as a percentage of the bars:
                // 3 of 5 bars gives 60.
                GameConfig.musicTrack.setVolume(GameConfig.volume * 100 / GameCanvas.volumeBars);
                // The menu repaints here only while GameState's state is 1.
                if (this.state.state == 1) {
                    this.repaint();
                }
                break;
            }
            case 8:
            case 11: {
                if (keyCode == -7) {
                    this.releaseResources();
                }
                break;
            }
            case 9: {
                switch (keyCode) {
                    case -7: {
                        EffectTimer.clear();
                        break;
                    }
                    // Inserts the score into the table, which is sorted high to low. Walking up
                    // from the last slot, each entry is moved down while the one above is lower
                    // than the score. With scores 500, 300, 100 and a score of 400, 300 moves to
                    // the last slot and 400 lands at index 1. An equal score goes below the older
                    // one, and the last entry always drops out, even when the new score is lowest.
                    case -6: {
                        for (int i = HighScores.scores.length - 1; i >= 0; --i) {
                            if (i == 0 || HighScores.scores[i - 1] >= this.score) {
                                HighScores.scores[i] = this.score;
                                HighScores.names[i] = new String(EffectTimer.chars, 0, EffectTimer.length);
                                this.highlightedRank = i;
                                break;
                            }
                            HighScores.scores[i] = HighScores.scores[i - 1];
                            HighScores.names[i] = HighScores.names[i - 1];
                        }
                        System.out.println("p1");
                        GameCanvas.saveScores();
                        // Page 0 of the table draws both of these images.
                        this.menuTitleImage = GameCanvas.loadImage("/MenuTitle.png");
                        this.menuSettingImage = GameCanvas.loadImage("/MenuSetting.png");
                        // The upload prompt comes first; its page is set before the screen so
                        // the game thread sees it.
                        highScorePage = 1;
                        screen = 10;
                        break;
                    }
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57: {
                        // Digits on the summary go to EffectTimer.pressKey, which builds the name
                        // that is stored with the score.
                        EffectTimer.pressKey(keyCode);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 10: {
                switch (highScorePage) {
                    case 0: {
                        if (keyCode == -7) {
                            this.releaseResources();
                        }
                        break;
                    }
                    case 1: {
                        switch (keyCode) {
                            case -7: {
                                // No on the upload question skips straight to the score table, and
                                // Yes moves on to id entry on page 2.
                                highScorePage = 0;
                                break;
                            }
                            case -6: {
                                ++highScorePage;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 2: {
                        switch (keyCode) {
                            case -7: {
                                // The right soft key deletes the last character of the id.
                                // Resetting the tap count and lastKeyTime makes the next digit
                                // start a new character instead of cycling the deleted one.
                                if (this.userIdLength > 0) {
                                    --this.userIdLength;
                                }
                                this.keyTapCount = 0;
                                this.userId = new String(this.userId.toCharArray(), 0, this.userIdLength);
                                this.lastKeyTime = 0L;
                                break;
                            }
                            case -6: {
                                // The upload runs on its own thread, so the key handler returns and
                                // the uploading page is painted; the game thread shows the answer.
                                uploadSucceeded = false;
                                highScorePage = 3;
                                new Thread() {
                                    public void run() {
                                        BoardCanvas.this.uploadScore();
                                    }
                                }.start();
                                break;
                            }
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57: {
                                // multi-tap entry: a new key or a pause starts the next character
                                if (System.currentTimeMillis() - this.lastKeyTime > 700L || keyCode != this.lastKey) {
                                    this.keyTapCount = 0;
                                    ++this.userIdLength;
                                }
                                ++this.keyTapCount;
                                this.userId = new String(this.userId.toCharArray(), 0, this.userIdLength - 1);
                                this.userId = this.userId + EffectTimer.keyLetters[keyCode - 48][(this.keyTapCount - 1) % EffectTimer.keyLetters[keyCode - 48].length];
                                this.lastKeyTime = System.currentTimeMillis();
                                break;
                            }
                            default:
                                break;
                        }
                        // lastKey is updated for every key on this page, so a soft key pressed
                        // between two taps of one digit also starts a new character.
                        this.lastKey = keyCode;
                        break;
                    }
                    case 4: {
                        // Ok on the answer page returns to the score table.
                        if (keyCode == -6) {
                            highScorePage = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        System.currentTimeMillis();
    }

    /**
     * On screen 0 keys select tiles, move, or use the items. On screen 5 only the cursor moves.
     * While a swap target is being chosen, keys move the target instead.
     */
    private void handleGameKey(final int keyCode) {
        if (!this.choosingSwapTarget) {
            if (screen == 0) {
                switch (keyCode) {
                    case -6: {
                        if (screen != 7) {
                            screen = 7;
                            menuPage = 7;
                            this.repaint();
                        }
                        break;
                    }
                    case -5:
                    case 53: {
                        // The fire key toggles the selection; with a tile selected, the next
                        // direction key swaps or shifts from it.
                        if (this.selected) {
                            this.selected = false;
                            break;
                        }
                        this.selected = true;
                        break;
                    }
                    case -4:
                    case 54: {
                        this.handleMove(6);
                        break;
                    }
                    case -3:
                    case 52: {
                        this.handleMove(4);
                        break;
                    }
                    case -2:
                    case 56: {
                        this.handleMove(8);
                        break;
                    }
                    case -1:
                    case 50: {
                        this.handleMove(2);
                        break;
                    }
                    // The '#' key starts the swap item once per level, and only with a tile
                    // selected. The target starts on the cursor cell.
                    case 35: {
                        if (!this.swapItemUsed) {
                            if (this.selected) {
                                this.choosingSwapTarget = true;
                                this.targetRow = this.cursorRow;
                                this.targetCol = this.cursorCol;
                                this.swapItemUsed = true;
                            }
                        }
                        break;
                    }
                    case 42: {
                        // The '*' key refills the whole board once per level; fillBoard also
                        // leaves screen at 5.
                        if (!this.shuffleUsed) {
                            this.fillBoard();
                            this.shuffleUsed = true;
                        }
                        break;
                    }
                    case 48: {
                        break;
                    }
                    // Keys 1, 3, 7 and 9 move the cursor diagonally as two moves: 1 is up then
                    // left, 3 up then right, 7 left then down, 9 right then down. They work only
                    // with no tile selected, since a selected tile would be swapped by the first
                    // move.
                    case 49: {
                        if (!this.selected) {
                            this.handleGameKey(50);
                            this.handleGameKey(52);
                        }
                        break;
                    }
                    case 51: {
                        if (!this.selected) {
                            this.handleGameKey(50);
                            this.handleGameKey(54);
                        }
                        break;
                    }
                    case 55: {
                        if (!this.selected) {
                            this.handleGameKey(52);
                            this.handleGameKey(56);
                        }
                        break;
                    }
                    case 57: {
                        if (!this.selected) {
                            this.handleGameKey(54);
                            this.handleGameKey(56);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            else if (screen == 5) {
                switch (keyCode) {
                    case -4:
                    case 54: {
                        this.moveCursor(6);
                        break;
                    }
                    case -3:
                    case 52: {
                        this.moveCursor(4);
                        break;
                    }
                    case -2:
                    case 56: {
                        this.moveCursor(8);
                        break;
                    }
                    case -1:
                    case 50: {
                        this.moveCursor(2);
                        break;
                    }
                    // On screen 5 the diagonal keys recurse into this same branch and only move
                    // the cursor.
                    case 49: {
                        this.handleGameKey(50);
                        this.handleGameKey(52);
                        break;
                    }
                    case 51: {
                        this.handleGameKey(50);
                        this.handleGameKey(54);
                        break;
                    }
                    case 55: {
                        this.handleGameKey(52);
                        this.handleGameKey(56);
                        break;
                    }
                    case 57: {
                        this.handleGameKey(54);
                        this.handleGameKey(56);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else {
            // choosing the tile to swap with, skipping the selected tile
            switch (keyCode) {
                case -6: {
                    screen = 7;
                    menuPage = 7;
                    break;
                }
                case -5:
                case 53: {
                    this.swapTiles(this.cursorCol, this.cursorRow, this.targetCol, this.targetRow);
                    this.selected = false;
                    this.choosingSwapTarget = false;
                    this.swapItemUsed = true;
                    break;
                }
                case -4:
                case 54: {
                    // Moves the target one cell right with wraparound, stepping over the selected
                    // cell. With 8 columns, the cursor in column 3 and the target in column 2, the
                    // target lands on column 4. The second edge test handles a skip that lands on
                    // the last column, which then wraps to 0.
                    if (this.targetCol == cols - 1) {
                        this.targetCol = -1;
                    }
                    if (this.targetCol + 1 == this.cursorCol && this.targetRow == this.cursorRow) {
                        ++this.targetCol;
                    }
                    if (this.targetCol == cols - 1) {
                        this.targetCol = -1;
                    }
                    ++this.targetCol;
                    break;
                }
                case -3:
                case 52: {
                    // Same stepping to the left: from column 0 the target wraps to the last
                    // column, and the selected cell is stepped over.
                    if (this.targetCol == 0) {
                        this.targetCol = cols;
                    }
                    if (this.targetCol - 1 == this.cursorCol && this.targetRow == this.cursorRow) {
                        --this.targetCol;
                    }
                    if (this.targetCol == 0) {
                        this.targetCol = cols;
                    }
                    --this.targetCol;
                    break;
                }
                case -2:
                case 56: {
                    // Same stepping downward within the target's column, wrapping from the bottom
                    // row to row 0.
                    if (this.targetRow == rows - 1) {
                        this.targetRow = -1;
                    }
                    if (this.targetRow + 1 == this.cursorRow && this.targetCol == this.cursorCol) {
                        ++this.targetRow;
                    }
                    if (this.targetRow == rows - 1) {
                        this.targetRow = -1;
                    }
                    ++this.targetRow;
                    break;
                }
                case -1:
                case 50: {
                    // Same stepping upward, wrapping from row 0 to the bottom row.
                    if (this.targetRow == 0) {
                        this.targetRow = rows;
                    }
                    if (this.targetRow - 1 == this.cursorRow && this.targetCol == this.cursorCol) {
                        --this.targetRow;
                    }
                    if (this.targetRow == 0) {
                        this.targetRow = rows;
                    }
                    --this.targetRow;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Raises the level first and then reads the per-level tables with it, so HighScores' arrays
     * must have an entry for every level reached. The board is left as it is. fallStart is
     * replaced by a fresh array of -1, and lastTick is set to now so the timer counts from the
     * level's start.
     */
    protected final void startLevel() {
        ++GameMidlet.saveData.level;
        final int level = GameMidlet.saveData.level;
        this.state.lastTick = System.currentTimeMillis();
        this.levelFlag = false;
        this.shuffleUsed = false;
        this.swapItemUsed = false;
        this.shiftMode = HighScores.lineModes[level];
        this.tileRange = HighScores.tileRanges[level];
        GameState.timeLeft = HighScores.timeLimits[level];
        this.levelCleared = 0;
        this.levelScore = 0;
        this.virusCounter = -1;
        this.fallStart = new int[cols];
        for (int i = cols - 1; i >= 0; --i) {
            this.fallStart[i] = -1;
        }
    }

    /**
     * Runs clearing passes until a pass finds no new match or screen turns to 8 or 9. matched
     * starts true, so the first pass always runs even when nothing is marked; applyScore then adds
     * 0 points and the fall loop ends at once if no cell is empty.
     */
    protected final void resolveBoard() {
        this.comboCount = 0;
        boolean matched = true;
        while (matched && screen != 8 && screen != 9) {
            if (screen == 5) {
                ++this.comboCount;
                for (int col = cols - 1; col >= 0; --col) {
                    for (int row = rows - 1; row >= 0; --row) {
                        // The scan runs from the last column and row toward 0. A tile marked
                        // during the scan, for example by a bomb, has its own neighbours checked
                        // only if the scan has not passed its cell yet.
                        if (this.board[row][col] > this.maxTile + 1) {
                            // visit the left, upper, lower and right neighbours of a marked tile
                            int checkRow = row;
                            int checkCol = col;
                            --checkCol;
                            for (int side = 4; side > 0; --side) {
                                if (checkRow < rows && checkRow >= 0 && checkCol >= 0 && checkCol < cols) {
                                    // A neighbouring bomb (0) explodes its 3x3 area. Marking stops
                                    // at this side once that is done.
                                    if (this.board[checkRow][checkCol] == 0) {
                                        screen = 5;
                                        // The 3 by 3 area is clipped at the board edges. The bomb
                                        // itself is marked too, which turns it into 10 so it
                                        // cannot explode again.
                                        for (int markRow = checkRow - 1; markRow < rows && markRow <= checkRow + 1; ++markRow) {
                                            if (markRow >= 0) {
                                                for (int markCol = checkCol - 1; markCol < cols && markCol <= checkCol + 1; ++markCol) {
                                                    if (markCol >= 0) {
                                                        this.markTile(markRow, markCol);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Neighbouring viruses (9) are pulled into the clear.
                                    if (this.board[checkRow][checkCol] == 9) {
                                        this.markTile(checkRow, checkCol);
                                    }
                                }
                                if (side == 3) {
                                    checkRow += 2;
                                }
                                else {
                                    --checkRow;
                                    ++checkCol;
                                }
                            }
                        }
                    }
                }
                // Three repaints 100 ms apart show the marked tiles off, on and off before they
                // are cleared.
                this.flashMarked = false;
                this.repaint();
                GameState.pause(100);
                this.flashMarked = true;
                this.repaint();
                GameState.pause(100);
                this.flashMarked = false;
                this.repaint();
                GameState.pause(100);
                for (int col = cols - 1; col >= 0; --col) {
                    for (int row = rows - 1; row >= 0; --row) {
                        // Every marked cell becomes 10, the cleared look, for 200 ms, and then -1,
                        // an empty cell for the fall loop.
                        if (this.board[row][col] > this.maxTile + 1) {
                            this.board[row][col] = 10;
                        }
                    }
                }
                this.repaint();
                GameState.pause(200);
                for (int row = 0; row < rows; ++row) {
                    for (int col = 0; col < cols; ++col) {
                        if (this.board[row][col] > this.maxTile + 1) {
                            this.board[row][col] = -1;
                        }
                    }
                }
            }
            this.applyScore();
            this.repaint();
            boolean falling = true;
            fall:
            while (falling) {
                // Each round of the fall runs three frames. The board changes only on the frame
                // with animationStep 2, and the following frames draw the tiles lower until they
                // rest.
                this.animationStep = 2;
                while (this.animationStep >= 0) {
                    final long stepStart = System.currentTimeMillis();
                    if (this.animationStep == 2) {
                        for (int col = cols - 1; col >= 0; --col) {
                            for (int row = rows - 1; row >= 0; --row) {
                                // Per column the bottom-up scan finds the lowest empty cell with a
                                // tile above it, moves everything above it down by one, and
                                // generates a new top tile. A column whose only gap is row 0 just
                                // gets a new tile there. A column with a gap of k cells needs k
                                // rounds.
                                if (row == 0) {
                                    if (this.board[row][col] == -1) {
                                        this.board[row][col] = randomTile(random, this.tileRange);
                                        final int savedScreen = screen;
                                        // screen 0 makes markMatches only test, so the tile is
                                        // rerolled until it forms no run; screen is restored
                                        // afterwards.
                                        screen = 0;
                                        while (this.markMatches(row, col)) {
                                            this.board[row][col] = randomTile(random, this.tileRange);
                                        }
                                        screen = savedScreen;
                                        this.fallStart[col] = row;
                                        break;
                                    }
                                    this.fallStart[col] = -1;
                                }
                                else if (this.board[row][col] == -1 && this.board[row - 1][col] >= 0) {
                                    this.fallStart[col] = row;
                                    for (; row > 0; --row) {
                                        this.board[row][col] = this.board[row - 1][col];
                                    }
                                    final int savedScreen = screen;
                                    screen = 0;
                                    do {
                                        this.board[row][col] = randomTile(random, this.tileRange);
                                    } while (this.markMatches(row, col));
                                    screen = savedScreen;
                                    // There is a 1 in 100 chance that the new top tile is replaced
                                    // by a bomb (0).
                                    if (randomTile(random, 100) == 1) {
                                        this.board[row][col] = 0;
                                    }
                                    if (this.virusCounter == -1) {
                                        // At most one virus exists at a time, and viruses only appear
                                        // from level 3. The chance is 1 in (15 - level), so at
                                        // level 14 the bound is 1 and every refill with no active
                                        // virus spawns one. At level 15 and beyond the bound is
                                        // zero or negative, and randomTile's modulo by that value
                                        // is not guarded.
                                        final int chance = 15 - GameMidlet.saveData.level;
                                        if (randomTile(random, chance) == 1 && GameMidlet.saveData.level > 2) {
                                            this.board[row][col] = 9;
                                            this.virusCounter = this.countdownLength;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // The virus's position is recorded so its counter can be drawn. If the scan
                        // reaches cell 0,0 with no virus found, all virus state is reset.
                        findVirus:
                        for (int row = rows - 1; row >= 0; --row) {
                            for (int col = cols - 1; col >= 0; --col) {
                                if (this.board[row][col] == 9 && this.virusCounter != -1) {
                                    this.virusCol = col;
                                    this.virusRow = row;
                                    break findVirus;
                                }
                                if (row == 0 && col == 0) {
                                    this.virusCol = -1;
                                    this.virusRow = -1;
                                    this.virusCounter = -1;
                                }
                            }
                        }
                    }
                    this.repaint();
                    // Waits until 70 ms have passed since the frame began on level 1, 46 ms on
                    // level 2 and 35 ms from level 3 on, calling GameState.pause(5) between
                    // checks, so later levels animate faster.
                    for (long elapsed = 0L; elapsed < 70L && GameMidlet.saveData.level == 1 || elapsed < 46L && GameMidlet.saveData.level == 2
                            || elapsed < 35L && GameMidlet.saveData.level > 2; elapsed = System.currentTimeMillis() - stepStart) {
                        GameState.pause(5);
                    }
                    --this.animationStep;
                }
                // Another round follows whenever any cell on the board is still -1.
                falling = false;
                for (int row = 0; row < rows; ++row) {
                    for (int col = 0; col < cols; ++col) {
                        if (this.board[row][col] == -1) {
                            falling = true;
                            continue fall;
                        }
                    }
                }
            }
            this.lastGain = 0;
            for (int col = cols - 1; col >= 0; --col) {
                this.fallStart[col] = -1;
            }
            // Checking every cell with markMatches marks any runs the fall created. The next pass
            // then clears them and raises comboCount.
            matched = false;
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if (this.markMatches(row, col)) {
                        matched = true;
                    }
                }
            }
        }
        this.comboCount = 0;
    }

    /**
     * Points grow faster than the tile count: each extra pair of tiles beyond three raises the
     * factor by one. 3 tiles give 30, 4 give 40, 5 give 2 × 5 × 10 = 100 and 7 give 210. With 0
     * tiles, Java's truncating division gives (-3) / 2 = -1, so the result is 0.
     */
    protected final void applyScore() {
        this.gainedPoints = ((this.markedCount - 3) / 2 + 1) * this.markedCount * 10;
        this.lastGain = this.gainedPoints;
        this.levelScore += this.gainedPoints;
        this.levelCleared += this.markedCount;
        this.score += this.gainedPoints;
        this.totalCleared += this.markedCount;
        this.markedCount = 0;
        this.gainedPoints = 0;
    }

    /**
     * Fills from the last row and column toward 0. With screen at 0, markMatches only tests, and
     * on a match ++col cancels the loop's --col so the same cell is rerolled. Cells not yet
     * refilled still hold their old values and are compared too. The method ends with screen at 5,
     * the state in which resolveBoard clears.
     */
    private void fillBoard() {
        final int savedScreen = screen;
        screen = 0;
        for (int row = rows - 1; row >= 0; --row) {
            for (int col = cols - 1; col >= 0; --col) {
                this.board[row][col] = randomTile(random, this.tileRange);
                if (this.markMatches(row, col)) {
                    ++col;
                }
            }
        }
        screen = savedScreen;
        // From level 3 a random cell is made a virus. On every level a random cell is also made a
        // bomb (0), and that may overwrite the virus. randomTile returns values from 1 up to the bound,
        // so subtracting 1 gives a valid index.
        if (GameMidlet.saveData.level > 2) {
            this.board[randomTile(random, rows) - 1][randomTile(random, cols) - 1] = 9;
        }
        this.board[randomTile(random, rows) - 1][randomTile(random, cols) - 1] = 0;
        this.markedCount = 0;
        screen = 5;
    }

    // value from 1 to bound
    protected static int randomTile(final Random random, final int bound) {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = -value;
        }
        int result = value % bound;
        ++result;
        return result;
    }

    /**
     * Detects a vertical or horizontal run of three or more through the cell, wherever the cell
     * sits in it, and marks up to two cells on each side plus the cell itself. For a column 3, 3,
     * 3 at rows r - 1, r and r + 1, calling it for row r marks all three. Longer runs are
     * completed when their other cells are checked. With screen 0, markTile marks nothing, so the
     * method only reports.
     */
    protected final boolean markMatches(final int row, final int col) {
        boolean matched = false;
        if (this.matchesAbove(row, col)) {
            if (this.matchesAbove(row - 1, col) || this.matchesBelow(row, col)) {
                if (this.matchesAbove(row - 1, col)) {
                    this.markTile(row - 2, col);
                }
                if (this.matchesBelow(row, col)) {
                    if (this.matchesBelow(row + 1, col)) {
                        this.markTile(row + 2, col);
                    }
                    this.markTile(row + 1, col);
                }
                this.markTile(row - 1, col);
                matched = true;
            }
        }
        else if (this.matchesBelow(row, col) && this.matchesBelow(row + 1, col)) {
            this.markTile(row + 1, col);
            this.markTile(row + 2, col);
            matched = true;
        }
        if (this.matchesLeft(row, col)) {
            if (this.matchesLeft(row, col - 1) || this.matchesRight(row, col)) {
                if (this.matchesLeft(row, col - 1)) {
                    this.markTile(row, col - 2);
                }
                if (this.matchesRight(row, col)) {
                    if (this.matchesRight(row, col + 1)) {
                        this.markTile(row, col + 2);
                    }
                    this.markTile(row, col + 1);
                }
                this.markTile(row, col - 1);
                matched = true;
            }
        }
        else if (this.matchesRight(row, col) && this.matchesRight(row, col + 1)) {
            this.markTile(row, col + 1);
            this.markTile(row, col + 2);
            matched = true;
        }
        if (matched) {
            this.markTile(row, col);
        }
        return matched;
    }

    /**
     * Same kind means equal values, or values that differ by exactly maxTile + 2, so a marked 14
     * still matches an unmarked 4. The row guard keeps the lookup inside the board. The three
     * methods that follow do the same toward the lower, left and right neighbours.
     */
    private boolean matchesAbove(final int row, final int col) {
        boolean matches = false;
        if (row > 0 && (this.board[row][col] == this.board[row - 1][col] || this.board[row][col] == this.board[row - 1][col] - this.maxTile - 2
                || this.board[row][col] == this.board[row - 1][col] + this.maxTile + 2)) {
            matches = true;
        }
        return matches;
    }

    private boolean matchesBelow(final int row, final int col) {
        boolean matches = false;
        if (row < rows - 1 && (this.board[row][col] == this.board[row + 1][col] || this.board[row][col] == this.board[row + 1][col] - this.maxTile - 2
                || this.board[row][col] == this.board[row + 1][col] + this.maxTile + 2)) {
            matches = true;
        }
        return matches;
    }

    private boolean matchesLeft(final int row, final int col) {
        boolean matches = false;
        if (col > 0 && (this.board[row][col] == this.board[row][col - 1] || this.board[row][col] == this.board[row][col - 1] - this.maxTile - 2
                || this.board[row][col] == this.board[row][col - 1] + this.maxTile + 2)) {
            matches = true;
        }
        return matches;
    }

    private boolean matchesRight(final int row, final int col) {
        boolean matches = false;
        if (col < cols - 1 && (this.board[row][col] == this.board[row][col + 1] || this.board[row][col] == this.board[row][col + 1] - this.maxTile - 2
                || this.board[row][col] == this.board[row][col + 1] + this.maxTile + 2)) {
            matches = true;
        }
        return matches;
    }

    // a marked tile keeps its kind, offset by maxTile + 2
    protected final void markTile(final int row, final int col) {
        // Only values 0..9 are marked, so empty cells (-1), cleared cells (10) and tiles already
        // marked are left alone and never counted twice. Screen 0 turns marking off completely.
        if (this.board[row][col] < this.maxTile + 2 && this.board[row][col] >= 0 && screen != 0) {
            this.board[row][col] += this.maxTile + 2;
            // The level-up state (6) marks tiles without adding to the score count.
            if (screen != 6) {
                ++this.markedCount;
            }
        }
    }

    /**
     * Rotates the cursor's column or row by one cell with wraparound. Direction 2 moves a column
     * up, so a, b, c, d becomes b, c, d, a; 8 moves it down; 4 moves a row left and 6 right.
     * Screen becomes 3 for columns and 4 for rows, which drawTiles animates. Any other direction
     * changes nothing but still clears the selection.
     */
    protected final void shiftLine(final int direction) {
        this.shiftDirection = direction;
        switch (direction) {
            case 2: {
                final int first = this.board[0][this.cursorCol];
                for (int i = 0; i < rows - 1; ++i) {
                    this.board[i][this.cursorCol] = this.board[i + 1][this.cursorCol];
                }
                this.board[rows - 1][this.cursorCol] = first;
                screen = 3;
                break;
            }
            case 4: {
                final int first = this.board[this.cursorRow][0];
                for (int i = 0; i < cols - 1; ++i) {
                    this.board[this.cursorRow][i] = this.board[this.cursorRow][i + 1];
                }
                this.board[this.cursorRow][cols - 1] = first;
                screen = 4;
                break;
            }
            case 6: {
                final int last = this.board[this.cursorRow][cols - 1];
                for (int i = cols - 1; i > 0; --i) {
                    this.board[this.cursorRow][i] = this.board[this.cursorRow][i - 1];
                }
                this.board[this.cursorRow][0] = last;
                screen = 4;
                break;
            }
            case 8: {
                final int last = this.board[rows - 1][this.cursorCol];
                for (int i = rows - 1; i > 0; --i) {
                    this.board[i][this.cursorCol] = this.board[i - 1][this.cursorCol];
                }
                this.board[0][this.cursorCol] = last;
                screen = 3;
                break;
            }
            default:
                break;
        }
        this.selected = false;
        // The line is blocked when the shifted line contains a virus.
        if (!lineBlocked) {
            if (direction == 2 || direction == 8) {
                for (int row = rows - 1; row >= 0; --row) {
                    if (this.board[row][this.cursorCol] == 9) {
                        lineBlocked = true;
                    }
                }
            }
            if (direction == 6 || direction == 4) {
                for (int col = cols - 1; col >= 0; --col) {
                    if (this.board[this.cursorRow][col] == 9) {
                        lineBlocked = true;
                    }
                }
            }
        }
    }

    /**
     * The offsets come from the parameters, but the exchange itself uses the cursor and target
     * fields, so callers pass those same cells. Screen 1 then draws the two tiles displaced by the
     * offsets.
     */
    protected final void swapTiles(final int fromCol, final int fromRow, final int toCol, final int toRow) {
        this.swapOffsetX = toCol - fromCol;
        this.swapOffsetY = toRow - fromRow;
        this.swapOffsetX *= this.tileWidth;
        this.swapOffsetY *= this.tileHeight;
        final int tile = this.board[this.cursorRow][this.cursorCol];
        this.board[this.cursorRow][this.cursorCol] = this.board[this.targetRow][this.targetCol];
        this.board[this.targetRow][this.targetCol] = tile;
        screen = 1;
    }

    /**
     * With a tile selected, shift mode rotates the whole line. Otherwise the tile swaps with its
     * neighbour in that direction. At the board's edge nothing moves and the tile stays selected,
     * but the virus check below still runs on the cursor's row or column. Without a selection the
     * cursor moves and screen returns to 0.
     */
    private void handleMove(final int direction) {
        if (this.selected) {
            this.targetRow = this.cursorRow;
            this.targetCol = this.cursorCol;
            if (this.shiftMode) {
                this.shiftLine(direction);
                return;
            }
            boolean moved = true;
            if (direction == 2 && this.cursorRow > 0) {
                --this.targetRow;
            }
            else if (direction == 8 && this.cursorRow < rows - 1) {
                ++this.targetRow;
            }
            else if (direction == 4 && this.cursorCol > 0) {
                --this.targetCol;
            }
            else if (direction == 6 && this.cursorCol < cols - 1) {
                ++this.targetCol;
            }
            else {
                moved = false;
            }
            if (moved) {
                this.swapTiles(this.cursorCol, this.cursorRow, this.targetCol, this.targetRow);
                this.selected = false;
            }
            if (direction == 2 || direction == 8) {
                for (int row = rows - 1; row >= 0; --row) {
                    if (this.board[row][this.cursorCol] == 9) {
                        lineBlocked = true;
                    }
                }
            }
            if (direction == 6 || direction == 4) {
                for (int col = cols - 1; col >= 0; --col) {
                    if (this.board[this.cursorRow][col] == 9) {
                        lineBlocked = true;
                    }
                }
            }
        }
        else {
            this.moveCursor(direction);
            screen = 0;
        }
    }

    /**
     * Direction codes follow the keypad: 2 up, 8 down, 4 left, 6 right. The cursor wraps around
     * the edges, so moving up from row 0 goes to the bottom row.
     */
    private void moveCursor(final int direction) {
        switch (direction) {
            case 2: {
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                    break;
                }
                this.cursorRow = rows - 1;
                break;
            }
            case 4: {
                if (this.cursorCol > 0) {
                    --this.cursorCol;
                    break;
                }
                this.cursorCol = cols - 1;
                break;
            }
            case 6: {
                if (this.cursorCol < cols - 1) {
                    ++this.cursorCol;
                    break;
                }
                this.cursorCol = 0;
                break;
            }
            case 8: {
                if (this.cursorRow < rows - 1) {
                    ++this.cursorRow;
                    break;
                }
                this.cursorRow = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops the image references and records the time before and after that. It then creates a new
     * GameCanvas, gives it the shared GameState with phase and state reset to 0, and clears both
     * references to this board canvas.
     */
    private void releaseResources() {
        releaseStartTime = System.currentTimeMillis();
        this.loadingImage = null;
        this.loadingLogoImage = null;
        this.boxImage = null;
        this.bhl1Image = null;
        this.bhl2Image = null;
        this.flippedBhlImage = null;
        this.itemImage = null;
        this.levelUpImage = null;
        this.gameBackgroundImage = null;
        this.numberImage = null;
        this.rightSoftKeyImage = null;
        this.leftSoftKeyImage = null;
        this.volumeImage = null;
        this.flippedArrowImage = null;
        this.menuSettingImage = null;
        this.gameOverImage = null;
        this.menuItemsImage = null;
        this.menuTitleImage = null;
        this.summaryBackgroundImage = null;
        this.timeNumberImage = null;
        releaseEndTime = System.currentTimeMillis();
        GameMidlet.gameCanvas = new GameCanvas(GameMidlet.midlet);
        this.state.canvas = GameMidlet.gameCanvas;
        this.state.phase = 0;
        this.state.state = 0;
        GameMidlet.board = null;
        this.state.board = null;
        System.currentTimeMillis();
    }

    /**
     * Draws the text four times shifted by one pixel up, down, right and left, then once at the
     * exact spot in another colour, giving an outline. (x * 2 + 1) / 2 equals x for non-negative
     * x, for example (7 * 2 + 1) / 2 = 7. The loop body runs once.
     */
    private static void drawOutlinedText(final String s, final int x, final int y, final int anchor, final Graphics graphics) {
        graphics.setColor(-65536);
        for (int i = 1; i > 0; --i) {
            graphics.drawString(s, (x * 2 + 1) / 2, y + 1, 0);
            graphics.drawString(s, (x * 2 + 1) / 2, y - 1, 0);
            graphics.drawString(s, x + 1, (y * 2 + 1) / 2, 0);
            graphics.drawString(s, x - 1, (y * 2 + 1) / 2, 0);
        }
        graphics.setColor(-1);
        graphics.drawString(s, x, y, 0);
    }

    /**
     * Like drawOutlinedText, but the outline is red in phase 0 and blue in phase 1, and any other
     * phase keeps the colour already set, so the highlighted score changes colour with the
     * GameState phase.
     */
    private void drawHighlightedText(final String s, final int x, final int y, final int anchor, final Graphics graphics) {
        switch (this.state.phase) {
            case 0: {
                graphics.setColor(255, 0, 0);
                break;
            }
            case 1: {
                graphics.setColor(0, 0, 255);
                break;
            }
            default:
                break;
        }
        for (int i = 1; i > 0; --i) {
            graphics.drawString(s, (x * 2 + 1) / 2, y + 1, 0);
            graphics.drawString(s, (x * 2 + 1) / 2, y - 1, 0);
            graphics.drawString(s, x + 1, (y * 2 + 1) / 2, 0);
            graphics.drawString(s, x - 1, (y * 2 + 1) / 2, 0);
        }
        graphics.setColor(-1);
        graphics.drawString(s, x, y, 0);
    }

    /**
     * Shows the loading screen while the game images load, calling advanceLoading after each group
     * so the logo flips frames. The tile size is derived from box.png's 11 columns and 2 rows
     * after that image has loaded. Screen 5 is set only once every image is in place.
     */
    protected final void loadImages() {
        screen = 33;
        this.loadingFrame = 0;
        this.advanceLoading();
        this.bhl1Image = GameCanvas.loadImage("/bhl-1.png");
        this.bhl2Image = GameCanvas.loadImage("/bhl-2.png");
        this.flippedBhlImage = Image.createImage(this.bhl2Image, 0, 0, this.bhl2Image.getWidth(), this.bhl2Image.getHeight(), Sprite.TRANS_ROT90);
        this.menuSettingImage = GameCanvas.loadImage("/MenuSetting.png");
        this.advanceLoading();
        this.gameBackgroundImage = GameCanvas.loadImage("/GameSetting.png");
        this.menuTitleImage = GameCanvas.loadImage("/MenuTitle.png");
        this.volumeImage = GameCanvas.loadImage("/VolumeIm.png");
        this.advanceLoading();
        this.boxImage = GameCanvas.loadImage("/box.png");
        this.numberImage = GameCanvas.loadImage("/Num.png");
        this.itemImage = GameCanvas.loadImage("/item2.png");
        this.congratImage = GameCanvas.loadImage("/congrat.png");
        this.advanceLoading();
        this.rightSoftKeyImage = GameCanvas.loadImage("/RightSoftIm.png");
        this.leftSoftKeyImage = GameCanvas.loadImage("/LeftSoftIm.png");
        this.timeNumberImage = GameCanvas.loadImage("/timenum.png");
        this.menuItemsImage = GameCanvas.loadImage("/ImageStr.png");
        this.arrowheadImage = GameCanvas.loadImage("/Arrowhead_Small.png");
        this.flippedArrowImage = Image.createImage(this.arrowheadImage, 0, 0, this.arrowheadImage.getWidth(), this.arrowheadImage.getHeight(), Sprite.TRANS_MIRROR_ROT270);
        this.tileWidth = this.boxImage.getWidth() / 11;
        this.tileHeight = this.boxImage.getHeight() / 2;
        this.advanceLoading();
        this.repaint();
        screen = 5;
        this.loadingFrame = 0;
    }

    /**
     * Advances the logo frame, asks for a repaint and calls GameState.pause(50) so the loading
     * screen can update between image groups.
     */
    private void advanceLoading() {
        ++this.loadingFrame;
        this.repaint();
        GameState.pause(50);
    }

    /**
     * Sends the id, the Channel and Product application properties and the score as query
     * parameters of an HTTP GET, then reads the body one byte at a time, each byte becoming one
     * char. On success only uploadResponse and the flag change, and the page stays at 3. Any
     * exception, including one from closing, shows its text on page 4.
     */
    private void uploadScore() {
        String response = "";
        InputStream stream = null;
        HttpConnection connection = null;
        final String url = "http://www.arcadia.example/arcadia/wap/arcadiascore.jsp?use=" + this.userId + "&channel=" + GameMidlet.midlet.getAppProperty("Channel") + "&code=" + GameMidlet.midlet.getAppProperty("Product") + "&score=" + this.score;
        try {
            try {
                connection = (HttpConnection)Connector.open(url);
                connection.setRequestProperty("content-type", "text/html");
                connection.setRequestMethod("GET");
                stream = connection.openDataInputStream();
                int read;
                while ((read = stream.read()) != -1) {
                    response = response + (char)read;
                }
                // The answer is set before the flag that the game thread waits on.
                this.uploadResponse = response;
                uploadSucceeded = true;
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
        }
        catch (Exception ex) {
            uploadSucceeded = false;
            ex.printStackTrace();
            // A failed upload shows its error on the answer page, whose Ok leads back to the table.
            this.uploadResponse = ex.toString();
            highScorePage = 4;
        }
    }

    /**
     * Splits text into lines no wider than width, preferring the text up to a newline when that
     * part fits, and otherwise the longest prefix that fits, trimmed back to just after the last
     * separator character. If three characters fit, "ab cd" becomes "ab " and "cd". A newline at
     * the start yields an empty line and is dropped. On any exception, including null text, it
     * prints the exception and returns the lines found so far.
     */
    private static Vector wrapText(final String text, final Font font, final int width, final String separators) {
        final Vector lines = new Vector();
        String rest = text;
        int lastLength = 1;
        try {
            while (!rest.equals("")) {
                int end;
                // A newline counts only when the text before it fits; otherwise end becomes -1 and
                // the line is measured by width.
                if ((end = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, end)) > width) {
                    end = -1;
                }
                findBreak: {
                    if (end == -1) {
                        if (lastLength > rest.length()) {
                            end = rest.length();
                        }
                        else {
                            // The search starts from the previous line's length, going shorter
                            // while the prefix is too wide and longer while one more character
                            // would still fit; it also stops when it reaches the end of the text.
                            end = lastLength;
                            final int step = font.stringWidth(rest.substring(0, end)) > width ? -1 : 1;
                            if (end < rest.length()) {
                                // grow or shrink until the line just fits
                                while ((font.stringWidth(rest.substring(0, end)) > width
                                        || font.stringWidth(rest.substring(0, end + 1)) <= width)
                                        && (end += step) != rest.length()) {
                                }
                            }
                        }
                        if (!separators.equals("")) {
                            final int fitted = end;
                            // Steps back from the fitted end looking for a separator. If none is
                            // found before reaching 0, the fitted end is used, so a long word is
                            // split mid-word.
                            if (end < rest.length()) {
                                do {
                                    if (separators.indexOf(rest.substring(end - 1, end)) != -1) {
                                        break findBreak;
                                    }
                                } while (--end != 0);
                                end = fitted;
                            }
                        }
                    }
                }
                lastLength = end;
                lines.addElement(rest.substring(0, end));
                if (end == rest.length()) {
                    rest = "";
                    continue;
                }
                // After a line that ended at a newline, the newline itself is removed from the
                // rest.
                if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
                    rest = rest.substring(1);
                }
            }
            return lines;
        }
        catch (Exception ex) {
            System.out.println("getSubsection:" + ex);
        }
        return lines;
    }
}
