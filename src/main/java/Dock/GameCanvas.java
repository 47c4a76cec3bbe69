/*
 * Runs the start-up and menu side of the game on a full-screen MIDP Canvas: the loading screen,
 * two intro logo reveals, the main menu and its sub-screens for high scores, options, credits,
 * instructions, exit, volume and item help. A single static screenState decides what paint draws
 * and how keyPressed reacts, and the key handlers only change that state, the selections and the
 * scroll values before asking for a repaint. Many graphics are sprite sheets, and a frame is
 * picked by clipping to one frame and drawing the whole sheet shifted. playIntro reads a saved
 * game from the "GameData" record store, and loadGame writes SaveData back unless told to skip,
 * loads the menu graphics and switches to the menu. Choosing a play entry hands a new BoardCanvas
 * to the game state and releases the menu graphics again, while high scores live in a separate
 * "MyGameRMS" store.
 */
package Dock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends Canvas {
    private Image arrowheadSmall;
    private GameMidlet midlet;
    private Image loadingImage;
    private Image loadingLogo;
    private Image arrowhead;
    private Image mainMenuImage;
    private Image menuSettingImage;
    private Image menuStrImage;
    private Image menuTitleImage;
    private Image eyeImage;
    private Image imageStrImage;
    private Image rightSoftKeyImage;
    private Image leftSoftKeyImage;
    private Image exitImage;
    private static Image itemImage;
    private Image volumeImage;
    /**
     * Counts tickLoading calls during loadGame; paint shows loading-logo frame loadStep % 2, so
     * each tick flips the logo.
     */
    private int loadStep = 0;
    private Image logo1Image;
    private Image logo2Image;
    static final Font font = GameConfig.font;
    private static int screenWidth = GameConfig.screenWidth;
    private static int screenHeight = GameConfig.screenHeight;
    static final int topY = GameConfig.titleY;
    private static int eyeX = GameConfig.boardTop;
    private static int eyeY = GameConfig.eyeY;
    private static int menuLabelY = GameConfig.menuLabelY;
    private static int itemTop = GameConfig.itemTop;
    static final int tableWidth = GameConfig.textWidth;
    static final int lineHeight = GameConfig.lineHeight;
    private int gridCols = GameConfig.gridCols;
    private int gridRows = GameConfig.gridRows;
    private static int textTop = GameConfig.textTop;
    private static int textWidth = tableWidth;
    private static int textHeight = GameConfig.textHeight;
    private static String creditsText = GameConfig.creditsText;
    private static String instructionsText = GameConfig.instructionsText;
    private static String bombText = GameConfig.bombHelpText;
    private static String exchangeText = GameConfig.exchangeHelpText;
    private static String shuffleText = GameConfig.shuffleHelpText;
    private static String virusText = GameConfig.virusHelpText;
    /**
     * Number of text lines that fit on the credits and instructions screens; drawScrollingText uses it to
     * cap scrolling.
     */
    private static int textLines = GameConfig.textLines;
    /**
     * Number of text lines that fit on screen 7; used the same way as textLines.
     */
    private static int itemTextLines = GameConfig.itemTextLines;
    /**
     * Screen numbers used here: 33 loading, 21 and 22 intro logos, 8 main menu, 1 high scores, 2
     * options, 3 credits, 4 instructions, 5 exit prompt, 6 volume, 7 item help; choosing a play
     * entry sets it to 0, 6 or 7 while gs.state becomes 1.
     */
    static int screenState;
    /**
     * Set by keyPressed and cleared by keyReleased, so paint draws the matching arrow in its
     * pressed frame while the key is held; on the main menu they mark the up and down arrows
     * instead of left and right.
     */
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    /**
     * Index of the highlighted main menu entry, 0 to 7: it picks the label row in menuStrImage and
     * becomes screenState when chosen; entry 6 can be reached only while a save exists.
     */
    private int menuSelection = 0;
    /**
     * Highlighted entry on the options screen; only 6 (volume) and 7 (item help) occur, and
     * choosing one switches to that screen number.
     */
    private int optionsSelection = 6;
    /**
     * Item help page 0 to 3, wrapping in both directions; it picks both the item picture and the
     * help text.
     */
    private static int itemPage = 0;
    /**
     * Number of volume bars, and the largest value GameConfig.volume can reach.
     */
    static int volumeBars = 6;
    /**
     * Line index recorded by the last drawScrollingText call, the index of the line just before
     * the last element; 0 means not measured yet and turns off the upper scroll clamp, and it is
     * reset with scrollOffset when a text screen is left or the item page changes.
     */
    static int maxScroll = 0;
    /**
     * Wrapped lines cached on first use; the credits and instructions texts do not change, so they
     * are wrapped once.
     */
    private static Vector creditsLines = null;
    private static Vector instructionsLines = null;
    private static Vector itemLines = null;
    /**
     * Pixels by which the text is shifted up; key handlers change it freely and drawScrollingText
     * brings it back into range on each paint.
     */
    static int scrollOffset = 0;
    /**
     * Created lazily by saveScores or loadScores and reused, while both reopen the store on every
     * call.
     */
    private static RecordStoreWrapper scoreStore = null;
    /**
     * Created lazily by playIntro or loadGame and shared by both.
     */
    private static RecordStoreWrapper gameStore = null;
    /**
     * Reveal delay of each intro logo cell: a cell stays covered while its delay is at most
     * flashStep; set to null at the end of playIntro.
     */
    private int[][] cellDelays = new int[this.gridRows][this.gridCols];
    private int flashStep = 0;

    /**
     * Switches to full screen, loads the intro logos and loading graphics, resets the selections
     * and shows this canvas on the loading screen (33); the menu graphics are loaded later by
     * loadGame.
     */
    public GameCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        this.logo1Image = loadImage("/logo1.png");
        this.logo2Image = loadImage("/logo2.png");
        this.menuSelection = 0;
        this.optionsSelection = 6;
        itemPage = 0;
        this.midlet = midlet;
        this.loadingImage = loadImage("/loading.png");
        this.loadingLogo = loadImage("/loading-logo.png");
        screenState = 33;
        midlet.display.setCurrent(this);
    }

    /**
     * Draws the current screen in layers: black background, menu backdrop and title, loading or
     * intro artwork, the screen's own content and finally the soft key labels; screens 21, 22 and
     * 33 skip backdrop, title and soft keys.
     */
    @Override // javax.microedition.lcdui.Canvas
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // Menu screens share a backdrop: screens 1 to 7 use the settings background and the main
        // menu its own image.
        if (screenState != 21 && screenState != 22 && screenState != 33) {
            g.setClip(0, 0, screenWidth, screenHeight);
            switch (screenState) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    g.drawImage(this.menuSettingImage, 0, 0, 0);
                    break;
                case 8:
                    g.drawImage(this.mainMenuImage, 0, 0, 0);
                    break;
            }
            // menuTitleImage stacks seven titles, and frame n is shown by drawing the sheet n
            // frame heights higher: volume (6) uses frame 0, item help (7) frame 1, high scores
            // frame 2, options frame 3, credits frame 4, instructions frame 5; the exit prompt and
            // main menu draw none.
            int titleHeight = this.menuTitleImage.getHeight() / 7;
            int posX = (screenWidth - this.menuTitleImage.getWidth()) / 2;
            g.setClip(posX, topY, this.menuTitleImage.getWidth(), titleHeight);
            switch (screenState) {
                case 1:
                    g.drawImage(this.menuTitleImage, posX, topY - (titleHeight * 2), 0);
                    break;
                case 2:
                    g.drawImage(this.menuTitleImage, posX, topY - (titleHeight * 3), 0);
                    break;
                case 3:
                    g.drawImage(this.menuTitleImage, posX, topY - (titleHeight * 4), 0);
                    break;
                case 4:
                    g.drawImage(this.menuTitleImage, posX, topY - (titleHeight * 5), 0);
                    break;
                case 6:
                    g.drawImage(this.menuTitleImage, posX, topY, 0);
                    break;
                case 7:
                    g.drawImage(this.menuTitleImage, posX, topY - (titleHeight * 1), 0);
                    break;
            }
        }
        if (screenState == 33) {
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.loadingImage, 0, 0, 0);
            int w = this.loadingLogo.getWidth();
            // The loading logo sheet holds two frames stacked vertically, each half its height.
            int h = this.loadingLogo.getHeight() / 2;
            int posX2 = (screenWidth - w) / 2;
            int posY = GameConfig.loadingLogoY;
            g.setClip(posX2, posY, w, h);
            // alternate between the two halves of the logo strip
            int i = this.loadStep % 2;
            g.drawImage(this.loadingLogo, posX2, posY - (h * i), 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (screenState) {
            case 1:
                // Headings sit one and a half title frames below topY: 3/14 of the sheet is 1.5 of
                // its seven frames, so a 140-pixel sheet puts them 30 pixels down.
                int y = topY + ((this.menuTitleImage.getHeight() * 3) / 14);
                int t = (screenWidth - tableWidth) / 2;
                g.setColor(255, 0, 0);
                g.drawString("Name", t, y, 0);
                g.drawString("Score", (screenWidth / 2) + 20, y, 0);
                g.setColor(0);
                int q = y + lineHeight;
                // Empty slots (score 0) are skipped, but q still advances, so every rank keeps its
                // own row.
                for (int i2 = 0; i2 < HighScores.scores.length; i2++) {
                    if (HighScores.scores[i2] != 0) {
                        // The rank is printed 1-based, so slot 0 holding name X reads "1 . X".
                        drawOutlinedString(new StringBuffer(String.valueOf(i2 + 1)).append(" . ").append(HighScores.names[i2]).toString(), t, q, 0, g);
                        drawOutlinedString(new StringBuffer().append(HighScores.scores[i2]).toString(), (screenWidth / 2) + 20, q, 0, g);
                    }
                    q += lineHeight;
                }
                break;
            case 2:
                // imageStrImage is a grid of 2 columns and 5 rows; rows 3 and 4 hold the volume
                // and item entries, column 1 is used for the highlighted one, and the second entry
                // is placed two cell heights below the first.
                int h2 = this.imageStrImage.getHeight() / 5;
                int w2 = this.imageStrImage.getWidth() / 2;
                int y2 = (screenHeight / 2) - (h2 * 2);
                if (this.optionsSelection == 6) {
                    g.setClip((screenWidth - w2) / 2, y2, w2, h2);
                    g.drawImage(this.imageStrImage, ((screenWidth - w2) / 2) - w2, y2 - (h2 * 3), 0);
                    int i7 = y2 + (h2 * 2);
                    g.setClip((screenWidth - w2) / 2, i7, w2, h2);
                    g.drawImage(this.imageStrImage, (screenWidth - w2) / 2, i7 - (h2 * 4), 0);
                    break;
                } else if (this.optionsSelection == 7) {
                    g.setClip((screenWidth - w2) / 2, y2, w2, h2);
                    g.drawImage(this.imageStrImage, (screenWidth - w2) / 2, y2 - (h2 * 3), 0);
                    int i8 = y2 + (h2 * 2);
                    g.setClip((screenWidth - w2) / 2, i8, w2, h2);
                    g.drawImage(this.imageStrImage, ((screenWidth - w2) / 2) - w2, i8 - (h2 * 4), 0);
                    break;
                }
                break;
            case 3:
                g.setClip(0, 0, screenWidth, screenHeight);
                drawScrollingText(g, font);
                break;
            case 4:
                g.setClip(0, 0, screenWidth, screenHeight);
                drawScrollingText(g, font);
                break;
            case 5:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(this.exitImage, (screenWidth - this.exitImage.getWidth()) / 2, (screenHeight - this.exitImage.getHeight()) / 2, 0);
                break;
            case 6:
                // volumeImage stacks two bar frames: the upper one is drawn for levels below
                // GameConfig.volume, the lower one for the rest; the arrow sheet is a 2 by 2 grid
                // with the left arrow in column 0, the right in column 1 and the pressed look in
                // row 1.
                int h3 = this.volumeImage.getHeight() / 2;
                int w3 = this.volumeImage.getWidth();
                int ah = this.arrowhead.getWidth() / 2;
                int ah2 = this.arrowhead.getHeight() / 2;
                int x = (screenWidth / 2) - (w3 * 4);
                int y3 = screenHeight / 2;
                int x2 = x - (2 * ah);
                // Centres the arrow vertically on a bar, (bar height - arrow height) / 2 below the
                // bar top.
                int y4 = y3 + ((h3 - ah2) / 2);
                g.setClip(x2, y4, ah, ah2);
                if (!this.leftPressed) {
                    g.drawImage(this.arrowhead, x2, y4, 0);
                } else {
                    g.drawImage(this.arrowhead, x2, y4 - ah2, 0);
                }
                // The right arrow's clip lies past the bars; drawing the sheet one frame width
                // further left brings column 1 into it.
                int x3 = (screenWidth / 2) + (w3 * 4) + (this.arrowhead.getWidth() / 2);
                g.setClip(x3, y4, ah, ah2);
                if (!this.rightPressed) {
                    g.drawImage(this.arrowhead, x3 - ah, y4, 0);
                } else {
                    g.drawImage(this.arrowhead, x3 - ah, y4 - ah2, 0);
                }
                // volume bars: filled up to the current level, empty above it
                for (int i10 = volumeBars - 1; i10 >= 0; i10--) {
                    // Bar i starts at centre + 1.5*i*w3 - 4.25*w3; with w3 = 8 the first bar
                    // starts 34 pixels left of centre, each next one 12 pixels further, and bar 5
                    // at 26 pixels right of centre.
                    g.setClip((screenWidth / 2) + ((i10 * 3 * w3) / 2) - ((w3 * 17) / 4), screenHeight / 2, w3, this.arrowhead.getHeight());
                    if (i10 < GameConfig.volume) {
                        g.drawImage(this.volumeImage, (screenWidth / 2) + ((i10 * 3 * w3) / 2) - ((w3 * 17) / 4), screenHeight / 2, 0);
                    } else {
                        g.drawImage(this.volumeImage, (screenWidth / 2) + ((i10 * 3 * w3) / 2) - ((w3 * 17) / 4), (screenHeight / 2) - h3, 0);
                    }
                }
                break;
            case 7:
                // item.png holds four item pictures side by side, one per itemPage, with the
                // arrows drawn to the left and right of the shown frame.
                int w4 = itemImage.getWidth() / 4;
                int h4 = itemImage.getHeight();
                int w5 = this.arrowhead.getWidth() / 2;
                int h5 = this.arrowhead.getHeight() / 2;
                int x4 = (screenWidth / 2) - w4;
                int y6 = itemTop + ((h4 - h5) / 2);
                int x5 = x4 - (2 * w5);
                g.setClip(x5, y6, w5, h5);
                if (!this.leftPressed) {
                    g.drawImage(this.arrowhead, x5, y6, 0);
                } else {
                    g.drawImage(this.arrowhead, x5, y6 - h5, 0);
                }
                int x6 = (screenWidth / 2) + w4 + w5;
                g.setClip(x6, y6, w5, h5);
                if (!this.rightPressed) {
                    g.drawImage(this.arrowhead, x6 - w5, y6, 0);
                } else {
                    g.drawImage(this.arrowhead, x6 - w5, y6 - h5, 0);
                }
                g.setClip((screenWidth - w4) / 2, itemTop, w4, h4);
                // Shifting by (2*itemPage-3)*w4/2 centres frame
                // itemPage in the clip; with itemPage 0 the image centre moves right by
                // 1.5*w4, which puts the first frame under the clip.
                g.drawImage(itemImage, (screenWidth / 2) - ((((2 * itemPage) - 3) * w4) / 2), itemTop, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawScrollingText(g, font);
                break;
            case 8:
                // menuStrImage stacks eight labels, one per menuSelection value, and only the
                // selected one is shown.
                int w6 = this.menuStrImage.getWidth();
                int h6 = this.menuStrImage.getHeight() / 8;
                int w7 = this.eyeImage.getWidth() / 3;
                int h7 = this.eyeImage.getHeight();
                g.setClip(eyeX, eyeY, w7, h7);
                // eyeImage has 3 animation frames side by side; the game thread's phase stays in 0..2.
                g.drawImage(this.eyeImage, eyeX - (GameMidlet.gs.phase * w7), eyeY, 0);
                int x9 = (screenWidth - w6) / 2;
                g.setClip(x9, menuLabelY, w6, h6);
                g.drawImage(this.menuStrImage, x9, menuLabelY - (this.menuSelection * h6), 0);
                // The small arrow sheet is a 2 by 2 grid with the up arrow in row 0, the down
                // arrow in row 1 and the pressed look in column 1; the up arrow sits two arrow
                // heights above the label and the down arrow two heights below the label top.
                int h8 = this.arrowheadSmall.getHeight() / 2;
                int w9 = this.arrowheadSmall.getWidth() / 2;
                int x10 = (screenWidth - w9) / 2;
                int y8 = menuLabelY - (2 * h8);
                g.setClip(x10, y8, w9, h8);
                if (!this.leftPressed) {
                    g.drawImage(this.arrowheadSmall, x10, y8, 0);
                } else {
                    g.drawImage(this.arrowheadSmall, x10 - w9, y8, 0);
                }
                int y10 = y8 + (4 * h8);
                g.setClip(x10, y10, w9, h8);
                if (!this.rightPressed) {
                    g.drawImage(this.arrowheadSmall, x10, y10 - h8, 0);
                    break;
                } else {
                    g.drawImage(this.arrowheadSmall, x10 - w9, y10 - h8, 0);
                    break;
                }
            case 21:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Draws the logo on white, then paints over every still-covered cell in the same
                // white.
                int x12 = (screenWidth - this.logo1Image.getWidth()) / 2;
                int y11 = (screenHeight - this.logo1Image.getHeight()) / 2;
                g.drawImage(this.logo1Image, x12, y11, 0);
                // cover every cell whose delay has not yet been reached
                for (int c = this.gridCols - 1; c >= 0; c--) {
                    for (int r = this.gridRows - 1; r >= 0; r--) {
                        if (this.cellDelays[r][c] <= this.flashStep) {
                            // Cell c starts at c*width/gridCols; the extra pixel closes gaps left
                            // by integer division, e.g. a 100-pixel logo in 3 columns gives cells
                            // at 0, 33 and 66 filled 34 pixels wide, covering pixels 0 to 99.
                            g.fillRect(x12 + ((c * this.logo1Image.getWidth()) / this.gridCols), y11 + ((r * this.logo1Image.getHeight()) / this.gridRows), (this.logo1Image.getWidth() / this.gridCols) + 1, (this.logo1Image.getHeight() / this.gridRows) + 1);
                        }
                    }
                }
                break;
            case 22:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int x13 = (screenWidth - this.logo2Image.getWidth()) / 2;
                int y12 = (screenHeight - this.logo2Image.getHeight()) / 2;
                g.drawImage(this.logo2Image, x13, y12, 0);
                // Same cell reveal as screen 21, for the second logo.
                for (int c2 = this.gridCols - 1; c2 >= 0; c2--) {
                    for (int r2 = this.gridRows - 1; r2 >= 0; r2--) {
                        if (this.cellDelays[r2][c2] <= this.flashStep) {
                            g.fillRect(x13 + ((c2 * this.logo2Image.getWidth()) / this.gridCols), y12 + ((r2 * this.logo2Image.getHeight()) / this.gridRows), (this.logo2Image.getWidth() / this.gridCols) + 1, (this.logo2Image.getHeight() / this.gridRows) + 1);
                        }
                    }
                }
                break;
        }
        if (screenState != 21 && screenState != 22 && screenState != 33) {
            // rightSoftKeyImage stacks three labels; screens 1 to 7 show the third, the main menu
            // none.
            int h9 = this.rightSoftKeyImage.getHeight() / 3;
            int w10 = this.rightSoftKeyImage.getWidth();
            g.setClip(screenWidth - w10, screenHeight - h9, w10, h9);
            switch (screenState) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    g.drawImage(this.rightSoftKeyImage, screenWidth - w10, screenHeight - (h9 * 3), 0);
                    break;
            }
            // Only the exit prompt (5) draws a left soft key label, the top third of
            // leftSoftKeyImage; every other screen returns without one.
            g.setClip(0, screenHeight - h9, w10, h9);
            switch (screenState) {
                case 0:
                case 2:
                case 6:
                case 7:
                case 8:
                    return;
                case 1:
                case 3:
                case 4:
                default:
                    return;
                case 5:
                    g.drawImage(this.leftSoftKeyImage, 0, screenHeight - h9, 0);
                    return;
            }
        }
    }

    /**
     * Any key release clears both pressed flags, so every arrow returns to its normal frame.
     */
    @Override // javax.microedition.lcdui.Canvas
    protected final void keyReleased(int keyCode) {
        this.rightPressed = false;
        this.leftPressed = false;
        repaint();
    }

    /**
     * On the scrolling screens (3, 4, 7) a held down key (-2 or 8) scrolls 6 pixels per repeat and
     * a held up key (-1 or 2) 6 pixels back, with drawScrollingText clamping the result; the 50 ms
     * pause after each handled repeat slows the scroll, and other keys return without it.
     */
    @Override // javax.microedition.lcdui.Canvas
    protected final void keyRepeated(int keyCode) {
        if (screenState == 4 || screenState == 3 || screenState == 7) {
            switch (keyCode) {
                case -2:
                case 56:
                    repaint();
                    if (screenState == 4 || screenState == 3) {
                        scrollOffset += 6;
                    }
                    if (screenState == 7) {
                        scrollOffset += 6;
                        break;
                    }
                    break;
                case -1:
                case 50:
                    repaint();
                    scrollOffset -= 6;
                    break;
                default:
                    return;
            }
            GameState.pause(50);
        }
    }

    /**
     * Handles one key press according to screenState: -5, -6 and 5 select, -7 goes back, 2 and 8
     * (with -1 and -2) move up and down, 4 and 6 (with -3 and -4) left and right; a repaint is
     * requested at the end only while no game runs.
     */
    @Override // javax.microedition.lcdui.Canvas
    protected final void keyPressed(int keyCode) {
        // Outside the main menu, left and right keys mark their arrow as pressed for paint; the
        // menu sets its flags for up and down in its own branch.
        if (screenState != 8) {
            switch (keyCode) {
                case -4:
                case 54:
                    this.rightPressed = true;
                    break;
                case -3:
                case 52:
                    this.leftPressed = true;
                    break;
            }
        }
        if (screenState == 8) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    // The menu index becomes the screen number, so entry 1 opens high scores, 2
                    // options, 3 credits, 4 instructions and 5 the exit prompt, while 0, 6 and 7
                    // start play.
                    screenState = this.menuSelection;
                    switch (this.menuSelection) {
                        case 0:
                        case 6:
                        case 7:
                            // Play entries set gs.state to 1 and give it a new BoardCanvas, built
                            // with false for entry 0, true for entry 7 and the no-argument
                            // constructor for entry 6; SaveData is reset, and GameMidlet.board is
                            // cleared once gs.board holds the board.
                            BoardCanvas.screen = 0;
                            GameMidlet.gs.state = 1;
                            if (screenState == 0) {
                                GameMidlet.board = new BoardCanvas(false);
                            } else if (screenState == 7) {
                                GameMidlet.board = new BoardCanvas(true);
                            } else if (screenState == 6) {
                                GameMidlet.board = new BoardCanvas();
                            }
                            GameMidlet.saveData.reset();
                            GameMidlet.gs.board = GameMidlet.board;
                            GameMidlet.board = null;
                            // The menu graphics are released here; loadGame reloads all of them,
                            // so it has to run before a menu screen is painted again.
                            this.eyeImage = null;
                            this.arrowhead = null;
                            this.menuStrImage = null;
                            this.menuTitleImage = null;
                            this.imageStrImage = null;
                            itemImage = null;
                            this.volumeImage = null;
                            this.rightSoftKeyImage = null;
                            this.leftSoftKeyImage = null;
                            this.mainMenuImage = null;
                            this.menuSettingImage = null;
                            this.exitImage = null;
                            break;
                        case 1:
                            // Reads the stored scores so the table shows them when it is painted.
                            loadScores();
                            break;
                    }
                    break;
                case -2:
                case 56:
                    this.rightPressed = true;
                    // Down walks the menu in the order 0, 6 (only with a save), 7, 1, 2, 3, 4, 5
                    // and back to 0.
                    switch (this.menuSelection) {
                        case 0:
                            if (GameMidlet.saveData.hasSave) {
                                this.menuSelection = 6;
                                break;
                            } else {
                                this.menuSelection = 7;
                                break;
                            }
                        case 5:
                            this.menuSelection = 0;
                            break;
                        case 6:
                            this.menuSelection = 7;
                            break;
                        case 7:
                            this.menuSelection = 1;
                            break;
                        default:
                            this.menuSelection++;
                            break;
                    }
                    break;
                case -1:
                case 50:
                    this.leftPressed = true;
                    // Up walks the same cycle in reverse: 5 down to 1, then 7, 6 (only with a
                    // save), 0 and back to 5.
                    switch (this.menuSelection) {
                        case 0:
                            this.menuSelection = 5;
                            break;
                        case 1:
                            this.menuSelection = 7;
                            break;
                        case 6:
                            this.menuSelection = 0;
                            break;
                        case 7:
                            if (GameMidlet.saveData.hasSave) {
                                this.menuSelection = 6;
                                break;
                            } else {
                                this.menuSelection = 0;
                                break;
                            }
                        default:
                            this.menuSelection--;
                            break;
                    }
                    break;
            }
        } else if (screenState == 2) {
            // -7 returns to the main menu, selecting opens the highlighted screen (6 or 7), and up
            // and down move between the two entries without wrapping.
            switch (keyCode) {
                case -7:
                    screenState = 8;
                    break;
                case -6:
                case -5:
                case 53:
                    screenState = this.optionsSelection;
                    break;
                case -2:
                case 56:
                    if (this.optionsSelection == 6) {
                        this.optionsSelection = 7;
                        break;
                    }
                    break;
                case -1:
                case 50:
                    if (this.optionsSelection == 7) {
                        this.optionsSelection = 6;
                        break;
                    }
                    break;
            }
        } else if (screenState == 7) {
            // Leaving or changing page resets the scroll, so the next text starts at its top and
            // is measured again; up and down move one line, the font height plus the 2-pixel line
            // gap.
            switch (keyCode) {
                case -7:
                    screenState = 2;
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;
                case -4:
                case 54:
                    if (itemPage == 3) {
                        itemPage = 0;
                    } else {
                        itemPage++;
                    }
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;
                case -3:
                case 52:
                    if (itemPage == 0) {
                        itemPage = 3;
                    } else {
                        itemPage--;
                    }
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;
                case -2:
                case 56:
                    scrollOffset += font.getHeight() + 2;
                    break;
                case -1:
                case 50:
                    scrollOffset -= font.getHeight() + 2;
                    break;
            }
        } else if (screenState == 6) {
            switch (keyCode) {
                case -7:
                    screenState = 2;
                    break;
                case -4:
                case 54:
                    // Right raises the level up to volumeBars and left lowers it down to 0, with
                    // no wrap.
                    if (GameConfig.volume != volumeBars) {
                        GameConfig.volume++;
                        break;
                    }
                    break;
                case -3:
                case 52:
                    if (GameConfig.volume != 0) {
                        GameConfig.volume--;
                        break;
                    }
                    break;
            }
            // Applied after every key on this screen, scaled to 0-100: level 3 of 6 gives 300 / 6
            // = 50.
            GameConfig.musicTrack.setVolume((GameConfig.volume * 100) / volumeBars);
        } else if (screenState == 1) {
            switch (keyCode) {
                case -7:
                    screenState = 8;
                    break;
            }
        } else if (screenState == 4 || screenState == 3) {
            // Leaving credits or instructions resets the scroll, so the next text screen starts at
            // the top.
            switch (keyCode) {
                case -7:
                    screenState = 8;
                    scrollOffset = 0;
                    maxScroll = 0;
                    break;
                case -2:
                case 56:
                    scrollOffset += font.getHeight() + 2;
                    break;
                case -1:
                case 50:
                    scrollOffset -= font.getHeight() + 2;
                    break;
            }
        } else if (screenState == 5) {
            switch (keyCode) {
                case -7:
                    screenState = 8;
                    break;
                case -6:
                case -5:
                case 53:
                    // Selecting calls destroyApp(true); if it throws MIDletStateChangeException
                    // the exception is ignored and screenState stays at 5.
                    try {
                        this.midlet.destroyApp(true);
                        break;
                    } catch (MIDletStateChangeException e) {
                        break;
                    }
            }
        }
        // Once a play entry has set gs.state to 1, this canvas is not repainted from here.
        if (GameMidlet.gs.state == 0) {
            repaint();
        }
    }

    /**
     * Clamps scrollOffset, then draws the current screen's wrapped text shifted up by it and
     * clipped to the text box. The upper clamp uses maxScroll from the previous call: with
     * textLines 8, maxScroll 20 and a 12-pixel font the offset is capped at (20 - 8) * 14 = 168.
     * Each loop draws elements until it meets the last one by reference and stores the index just
     * before it in maxScroll.
     */
    public static void drawScrollingText(Graphics g, Font font) {
        if ((screenState == 4 || screenState == 3) && scrollOffset > (maxScroll - textLines) * (font.getHeight() + 2) && maxScroll != 0) {
            scrollOffset = (maxScroll - textLines) * (font.getHeight() + 2);
        }
        if (screenState == 7 && scrollOffset > (maxScroll - itemTextLines) * (font.getHeight() + 2) && maxScroll != 0) {
            scrollOffset = (maxScroll - itemTextLines) * (font.getHeight() + 2);
        }
        // The lower limit comes last, so a text shorter than the box stays at the top.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // The text box is centred horizontally and runs textHeight pixels down from textTop.
        g.setClip((screenWidth - textWidth) / 2, textTop, textWidth, textHeight);
        if (screenState == 4) {
            Vector vector = instructionsLines;
            if (instructionsLines == null) {
                vector = wrapText(instructionsText, font, textWidth, " ");
                instructionsLines = vector;
            }
            for (int i = 0; vector.elementAt(i) != vector.lastElement(); i++) {
                // Line i goes to textTop + i*(font height + 2) - scrollOffset; lines outside the
                // box are cut by the clip.
                g.drawString((String) vector.elementAt(i), (screenWidth - textWidth) / 2, (textTop + (i * (font.getHeight() + 2))) - scrollOffset, 0);
                if (vector.elementAt(i + 1) == vector.lastElement()) {
                    maxScroll = i;
                }
            }
            return;
        }
        // While a game is running (gs.state 1), the instructions text is shown no matter which screen is
        // set.
        if (GameMidlet.gs.state == 1) {
            Vector vector2 = instructionsLines;
            if (instructionsLines == null) {
                vector2 = wrapText(instructionsText, font, textWidth, " ");
                instructionsLines = vector2;
            }
            for (int i2 = 0; vector2.elementAt(i2) != vector2.lastElement(); i2++) {
                g.drawString((String) vector2.elementAt(i2), (screenWidth - textWidth) / 2, (textTop + (i2 * (font.getHeight() + 2))) - scrollOffset, 0);
                if (vector2.elementAt(i2 + 1) == vector2.lastElement()) {
                    maxScroll = i2;
                }
            }
            return;
        }
        if (screenState == 3) {
            Vector vector3 = creditsLines;
            if (creditsLines == null) {
                vector3 = wrapText(creditsText, font, textWidth, " ");
                creditsLines = vector3;
            }
            for (int i3 = 0; vector3.elementAt(i3) != vector3.lastElement(); i3++) {
                g.drawString((String) vector3.elementAt(i3), (screenWidth - textWidth) / 2, (textTop + (i3 * (font.getHeight() + 2))) - scrollOffset, 0);
                if (vector3.elementAt(i3 + 1) == vector3.lastElement()) {
                    maxScroll = i3;
                }
            }
        } else if (screenState == 7) {
            // Item text gets its own box, starting one font height below the item picture and
            // ending where the normal text box ends.
            g.setClip((screenWidth - textWidth) / 2, itemTop + itemImage.getHeight() + font.getHeight(), textWidth, textHeight + textTop - itemTop - itemImage.getHeight() - font.getHeight());
            // The item text is wrapped again on every paint because it depends on itemPage.
            if (itemPage == 0) {
                itemLines = wrapText(virusText, font, textWidth, " ");
            } else if (itemPage == 1) {
                itemLines = wrapText(bombText, font, textWidth, " ");
            } else if (itemPage == 2) {
                itemLines = wrapText(shuffleText, font, textWidth, " ");
            } else if (itemPage == 3) {
                itemLines = wrapText(exchangeText, font, textWidth, " ");
            }
            for (int i4 = 0; itemLines.elementAt(i4) != itemLines.lastElement(); i4++) {
                g.drawString((String) itemLines.elementAt(i4), (screenWidth - textWidth) / 2, ((itemTop + itemImage.getHeight()) + font.getHeight() + (i4 * (font.getHeight() + 2))) - scrollOffset, 0);
                if (itemLines.elementAt(i4 + 1) == itemLines.lastElement()) {
                    maxScroll = i4;
                }
            }
        }
    }

    /**
     * Splits input into lines no wider than wrapWidth pixels. A newline ends a line when the text
     * before it fits; otherwise prefixes are measured from the previous line's length, one
     * character at a time, and the break is moved back to just after the last wrap character if
     * one exists. With 10-pixel characters and width 100, "hello world again" gives "hello ",
     * "world " and "again". Any exception ends wrapping and returns the lines collected so far.
     */
    private static Vector wrapText(String input, Font font, int wrapWidth, String wrapChars) {
        Vector lines = new Vector();
        String str = input;
        int span = 1;
        try {
            while (!str.equals("")) {
                int b = str.indexOf("\n");
                // A newline at index 0 stays as the break and yields an empty line; a newline
                // whose preceding text is too wide is ignored, and the width search decides.
                if (b > 0 && font.stringWidth(str.substring(0, b)) > wrapWidth) {
                    b = -1;
                }
                if (b == -1) {
                    // A rest with fewer characters than the previous line is taken whole without
                    // measuring.
                    if (span > str.length()) {
                        b = str.length();
                    } else {
                        // start from the previous line length and step until the line just fits
                        b = span;
                        // reverse is -1 when the starting prefix already overflows, so b shrinks;
                        // otherwise b grows until b characters fit and b+1 do not, or the text
                        // ends.
                        int reverse = font.stringWidth(str.substring(0, b)) > wrapWidth ? -1 : 1;
                        if (b < str.length()) {
                            while (font.stringWidth(str.substring(0, b)) > wrapWidth || font.stringWidth(str.substring(0, b + 1)) <= wrapWidth) {
                                b += reverse;
                                if (b == str.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!wrapChars.equals("")) {
                        // move the break back to the last wrap character, if there is one
                        int orig = b;
                        if (b < str.length()) {
                            boolean found = false;
                            do {
                                // Tests the character just before the break, so a space stays at
                                // the end of the line; the search stops at b = 1.
                                if (wrapChars.indexOf(str.substring(b - 1, b)) != -1) {
                                    found = true;
                                    break;
                                }
                            } while (--b != 0);
                            if (!found) {
                                b = orig;
                            }
                        }
                    }
                }
                // span keeps this line's length as the starting guess for the next one.
                span = b;
                lines.addElement(str.substring(0, span));
                if (span == str.length()) {
                    str = "";
                } else {
                    str = str.substring(span);
                    // The newline that ended this line is dropped, so it does not begin the next
                    // line.
                    if (str.substring(0, 1).equals("\n")) {
                        str = str.substring(1);
                    }
                }
            }
            return lines;
        } catch (Exception ge) {
            System.out.println(new StringBuffer("getSubsection:").append(ge).toString());
            return lines;
        }
    }

    /**
     * Writes HighScores to the "MyGameRMS" store: for a store the wrapper reports as new, each
     * score and then its name is appended, and otherwise slot i overwrites its records in place,
     * e.g. slot 2 uses records 5 and 6. A failing slot prints its stack trace, and the loop goes
     * on with the next one.
     */
    public static void saveScores() {
        if (scoreStore == null) {
            scoreStore = new RecordStoreWrapper("MyGameRMS");
        }
        scoreStore.store = scoreStore.open();
        if (!scoreStore.exists()) {
            for (int i = 0; i < HighScores.scores.length; i++) {
                scoreStore.writeInt(HighScores.scores[i]);
                scoreStore.writeString(HighScores.names[i]);
            }
            return;
        }
        // scores live in odd records, names in the following even records
        for (int i2 = 0; i2 < HighScores.scores.length; i2++) {
            scoreStore.writeInt(HighScores.scores[i2], 1 + (i2 << 1));
            String name = HighScores.names[i2];
            int recordId = 2 + (i2 << 1);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(baos);
            try {
                // Names are stored in writeUTF form, a two-byte length followed by modified UTF-8.
                outputStream.writeUTF(name);
                byte[] byteArray = baos.toByteArray();
                scoreStore.store.setRecord(recordId, byteArray, 0, byteArray.length);
                outputStream.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RecordStoreNotOpenException e2) {
                e2.printStackTrace();
            } catch (InvalidRecordIDException e3) {
                e3.printStackTrace();
            } catch (RecordStoreFullException e4) {
                e4.printStackTrace();
            } catch (RecordStoreException e5) {
                e5.printStackTrace();
            }
        }
    }

    /**
     * Fills HighScores from the odd/even record layout saveScores writes; if the store does not
     * exist yet, the arrays keep their current contents.
     */
    public static void loadScores() {
        if (scoreStore == null) {
            scoreStore = new RecordStoreWrapper("MyGameRMS");
        }
        scoreStore.store = scoreStore.open();
        if (scoreStore.exists()) {
            for (int i = 0; i < HighScores.scores.length; i++) {
                HighScores.scores[i] = scoreStore.readInt(1 + (i << 1));
                HighScores.names[i] = scoreStore.readString(2 + (i << 1));
            }
        }
    }

    /**
     * Returns null, after printing the stack trace, when the resource cannot be read.
     */
    protected static Image loadImage(String filename) {
        Image result = null;
        try {
            result = Image.createImage(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

    /**
     * Draws message in white over a one-pixel red outline made of four copies shifted up, down,
     * left and right; (x*2+1)/2 equals x for non-negative x, e.g. 21/2 = 10, and setColor keeps
     * only the low 24 bits of -65536 and -1, which are red and white.
     */
    private static void drawOutlinedString(String message, int x, int y, int align, Graphics g) {
        g.setColor(-65536);
        for (int border = 1; border > 0; border--) {
            g.drawString(message, (x * 2 + 1) / 2, y + border, 0);
            g.drawString(message, (x * 2 + 1) / 2, y - border, 0);
            g.drawString(message, x + border, (y * 2 + 1) / 2, 0);
            g.drawString(message, x - border, (y * 2 + 1) / 2, 0);
        }
        g.setColor(-1);
        g.drawString(message, x, y, 0);
    }

    /**
     * Saves the current game, loads the menu graphics while animating the loading logo, then shows
     * the main menu. With GameMidlet.skipLoad set the store is left alone and the flag is cleared
     * for the next call; otherwise SaveData is written to "GameData" when a save exists, or only
     * record 1 is set to false when none does. loadStep restarts at 0, so the logo animation
     * begins at its first frame.
     */
    public final void loadGame() {
        this.loadStep = 0;
        if (!GameMidlet.skipLoad) {
            if (gameStore == null) {
                gameStore = new RecordStoreWrapper("GameData");
            }
            gameStore.store = gameStore.open();
            if (GameMidlet.saveData.hasSave) {
                if (!gameStore.exists()) {
                    repaint();
                    // Fixed layout for a new store: record 1 is the save flag, 2 the endless flag, 3
                    // to 8 the counters, and from 9 on one record for each board row, stored in
                    // reverse row order.
                    gameStore.writeBoolean(true);
                    gameStore.writeBoolean(SaveData.endless);
                    gameStore.writeInt(SaveData.totalCleared);
                    gameStore.writeInt(SaveData.levelScore);
                    gameStore.writeInt(SaveData.levelCleared);
                    gameStore.writeInt(SaveData.score);
                    gameStore.writeInt(SaveData.timeLeft);
                    gameStore.writeInt(SaveData.savedLevel);
                    repaint();
                    int counter = 9;
                    int i = BoardCanvas.rows - 1;
                    while (i >= 0) {
                        int j = BoardCanvas.cols - 1;
                        while (j >= 0) {
                            repaint();
                            // Row i goes into record 8 + rows - i, so the last row goes to 9.
                            // Columns are stored in reverse, with column cols-1 at index 0.
                            gameStore.writeCell(SaveData.cells[i][j], 8 + BoardCanvas.rows - i, BoardCanvas.cols - 1 - j);
                            counter++;
                            // Only this new-store path ticks the loading logo while writing, after
                            // 11, 26 and 43 cells.
                            if (counter == 20 || counter == 35 || counter == 52) {
                                tickLoading();
                            }
                            j--;
                        }
                        i--;
                    }
                } else {
                    repaint();
                    // An existing store gets the same eight header records overwritten by id.
                    gameStore.writeBoolean(true, 1);
                    gameStore.writeBoolean(SaveData.endless, 2);
                    gameStore.writeInt(SaveData.totalCleared, 3);
                    gameStore.writeInt(SaveData.levelScore, 4);
                    gameStore.writeInt(SaveData.levelCleared, 5);
                    gameStore.writeInt(SaveData.score, 6);
                    gameStore.writeInt(SaveData.timeLeft, 7);
                    gameStore.writeInt(SaveData.savedLevel, 8);
                    repaint();
                    int row = BoardCanvas.rows - 1;
                    while (row >= 0) {
                        int col = BoardCanvas.cols - 1;
                        while (col >= 0) {
                            repaint();
                            int value = SaveData.cells[row][col];
                            // Same row-to-record and reversed column mapping as the new-store
                            // path.
                            int recordId = 8 + BoardCanvas.rows - row;
                            int cellIndex = BoardCanvas.cols - 1 - col;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream outputStream = new DataOutputStream(baos);
                            try {
                                // keep the cells before this one and replace the rest of the record
                                byte[] record = gameStore.store.getRecord(recordId);
                                if (cellIndex != 0) {
                                    outputStream.write(record, 0, cellIndex << 2);
                                }
                                outputStream.writeInt(value);
                                byte[] byteArray = baos.toByteArray();
                                gameStore.store.setRecord(recordId, byteArray, 0, byteArray.length);
                                outputStream.close();
                                baos.close();
                            } catch (IOException iOException) {
                                iOException.printStackTrace();
                            } catch (RecordStoreNotOpenException recordStoreNotOpenException) {
                                recordStoreNotOpenException.printStackTrace();
                            } catch (InvalidRecordIDException invalidRecordIDException) {
                                invalidRecordIDException.printStackTrace();
                            } catch (RecordStoreFullException recordStoreFullException) {
                                recordStoreFullException.printStackTrace();
                            } catch (RecordStoreException recordStoreException) {
                                recordStoreException.printStackTrace();
                            }
                            col--;
                        }
                        row--;
                    }
                }
            } else {
                // Without a save, only the save flag is cleared, so playIntro restores nothing
                // next time.
                gameStore.writeBoolean(false, 1);
            }
        } else {
            GameMidlet.skipLoad = false;
        }
        // Menu graphics load between loading ticks; the loadStep checks skip a tick when the store
        // writing has already made enough of them.
        this.rightSoftKeyImage = loadImage("/RightSoftIm.png");
        this.volumeImage = loadImage("/VolumeIm.png");
        this.eyeImage = loadImage("/eye.png");
        if (this.loadStep < 3) {
            tickLoading();
        }
        this.menuSettingImage = loadImage("/MenuSetting.png");
        this.arrowheadSmall = loadImage("/Arrowhead_Small.png");
        // arrowhead is the small arrow sheet flipped about its diagonal: its up and down arrows
        // become left and right ones, and its pressed column the lower row.
        this.arrowhead = Image.createImage(this.arrowheadSmall, 0, 0, this.arrowheadSmall.getWidth(), this.arrowheadSmall.getHeight(), Sprite.TRANS_MIRROR_ROT270);
        if (this.loadStep < 5) {
            tickLoading();
        }
        this.menuStrImage = loadImage("/MenuStr.png");
        itemImage = loadImage("/item.png");
        tickLoading();
        this.leftSoftKeyImage = loadImage("/LeftSoftIm.png");
        this.mainMenuImage = loadImage("/MainMenu.png");
        if (this.loadStep < 5) {
            tickLoading();
        }
        this.menuTitleImage = loadImage("/MenuTitle.png");
        this.exitImage = loadImage("/exit.png");
        this.imageStrImage = loadImage("/ImageStr.png");
        tickLoading();
        // With every menu image in place, the main menu can be shown.
        screenState = 8;
        repaint();
    }

    /**
     * Advances the loading animation one step: the new loadStep parity flips the logo frame, a
     * repaint is requested and a 50 ms pause gives it time to show.
     */
    private void tickLoading() {
        this.loadStep++;
        repaint();
        GameState.pause(50);
    }

    /**
     * Plays the two logo reveals, then reads the saved game. Logo 1 is uncovered as flashStep
     * falls from 15 to 0, held 1.5 s and covered again as it rises, while logo 2 with fresh delays
     * is only uncovered. A new "GameData" store is seeded with defaults; an existing one with
     * record 1 true restores hasSave, which makes menu entry 6 reachable, and SaveData. The logos
     * and cellDelays are then released and the loading screen (33) is set, after which the method
     * cannot be repeated.
     */
    public final void playIntro() {
        screenState = 21;
        // each cell of the logo gets a random step at which it is revealed
        for (int col = this.gridCols - 1; col >= 0; col--) {
            for (int row = this.gridRows - 1; row >= 0; row--) {
                // Delays fall in the range of BoardCanvas.randomTile(..., 15); flashStep runs from 15
                // down to 0, so every cell is shown by the end.
                this.cellDelays[row][col] = BoardCanvas.randomTile(BoardCanvas.random, 15);
            }
        }
        for (int out = 15; out >= 0; out--) {
            this.flashStep = out;
            // serviceRepaints waits until the frame queued in the last pass has been painted
            // before the next one is queued.
            serviceRepaints();
            repaint();
            GameState.pause(60);
        }
        GameState.pause(1500);
        // Raising flashStep again covers the cells in order of their delays, hiding logo 1 before
        // screen 22 starts.
        for (int in = 1; in <= 15; in++) {
            this.flashStep = in;
            repaint();
            GameState.pause(60);
        }
        screenState = 22;
        for (int col2 = this.gridCols - 1; col2 >= 0; col2--) {
            for (int row2 = this.gridRows - 1; row2 >= 0; row2--) {
                this.cellDelays[row2][col2] = BoardCanvas.randomTile(BoardCanvas.random, 15);
            }
        }
        for (int out2 = 15; out2 >= 0; out2--) {
            this.flashStep = out2;
            repaint();
            GameState.pause(60);
        }
        if (gameStore == null) {
            gameStore = new RecordStoreWrapper("GameData");
        }
        gameStore.store = gameStore.open();
        // A new store is seeded with two false flags followed by zero ints.
        if (!gameStore.exists()) {
            gameStore.writeBoolean(false);
            gameStore.writeBoolean(false);
            for (int i = 9; i >= 3; i--) {
                gameStore.writeInt(0);
            }
            for (int i2 = BoardCanvas.rows - 1; i2 >= 0; i2--) {
                for (int j = BoardCanvas.cols - 1; j >= 0; j--) {
                    gameStore.writeInt(0);
                }
            }
        } else if (gameStore.readBoolean(1)) {
            repaint();
            GameMidlet.saveData.hasSave = true;
            SaveData.endless = gameStore.readBoolean(2);
            SaveData.totalCleared = gameStore.readInt(3);
            SaveData.levelScore = gameStore.readInt(4);
            SaveData.levelCleared = gameStore.readInt(5);
            SaveData.score = gameStore.readInt(6);
            SaveData.timeLeft = gameStore.readInt(7);
            SaveData.savedLevel = gameStore.readInt(8);
            for (int row3 = BoardCanvas.rows - 1; row3 >= 0; row3--) {
                for (int col3 = BoardCanvas.cols - 1; col3 >= 0; col3--) {
                    repaint();
                    // readCell uses the same row-to-record and reversed column mapping that
                    // loadGame writes.
                    SaveData.cells[row3][col3] = gameStore.readCell(8 + BoardCanvas.rows - row3, BoardCanvas.cols - 1 - col3);
                }
            }
        }
        repaint();
        this.logo1Image = null;
        this.logo2Image = null;
        this.cellDelays = null;
        screenState = 33;
    }
}
