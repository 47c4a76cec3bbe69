/*
 * Holds the game's shared settings as package-level statics: the music track, the text font, pixel
 * positions and sizes for a 240 by 320 layout, board and text-box dimensions, and the help,
 * credits and instructions texts. Every value is set when the class is first loaded, either by a
 * field initializer or by the static block that runs after the initializers above it. No field is
 * final, so any class in the package can change these values while the game runs.
 */
package Dock;

import javax.microedition.lcdui.Font;

public final class GameConfig {
	/**
	 * Starts at 0. The muted flag further down is kept separately from it.
	 */
	static int volume=0; 

	/**
	 * Created during class initialization, so the first use of any GameConfig field builds this
	 * track.
	 */
	static SoundTrack musicTrack = new SoundTrack( "/Music.mid" );
	/**
	 * Asks the device for its small, plain system font, so the real glyph size depends on the
	 * handset.
	 */
	static Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

	/**
	 * Screen size in pixels. The X and Y fields that follow are positions within this 240 by 320
	 * area.
	 */
	static int screenWidth = 240;	
    static int screenHeight = 320;
    static int titleY = 22;
    static int loadingLogoY = 120;
    static int boardTop = 90;
    static int eyeY = 138;
    static int menuLabelY = 255;
    static int itemTop = 80;
    static int textWidth = 170;
    static int lineHeight = 33;
    static int timerX = 19; 
    static int timerY = 22; 
    static int textTop = 75;
    static int textHeight = 167;
    /**
     * Lines of text that fit in the text box: on the credits and instructions screens, and on
     * the item screen.
     */
    static int textLines = 5;
    static int itemTextLines = 3;
    static boolean muted = false;
    static int boardSize = 7;
    static int itemX = 38;
    static int itemY = 62;
    /**
     * The grid is 16 by 16, set apart from boardSize.
     */
    static int gridCols = 16; 
    static int levelX = 218;
    static int gridRows = 16; 
    static int levelY = 80;
    static int nameY = 270;
    static int nameX = 170;

   	/**
   	 * Not read by GameState, whose tick timing is derived from the system clock.
   	 */
   	static int maxTicks = 256;

	static int scoreX = 100; 
	static int scoreY = 142; 

	/**
	 * The static block below sets this to 102 and summaryScoreY to 114. Both are ready before any
	 * other class can read them.
	 */
	static int summaryScoreX;

	static int summaryScoreY;

	static String creditsText;

	static String instructionsText;
    static {
    	summaryScoreX = 102;
    	summaryScoreY = 114;
    	// Lines are separated by \n, and the text ends with the ~ending~ marker.
    	creditsText = "Magic Crystal v1.0Mobile Game\nCopyright, 2009\nSample Games Studio\nwww.studio.example\nAll rights reserved.\n~ending~";
    	// Sections are separated by \t\n and the text ends with ~ending~. Key names follow the
    	// keypad digits that GameState's shiftLine cases use.
    	instructionsText = "Score points and level up by lining 3 or more crystals of same design together. Such crystals will disappear from the game board.\nThe game provides 2 modes to arrange the crystals. One is per crystal mode. In this mode, you can move each crystal in any direction. The other is crystals in a line. In this mode, you can only move the crystals in a line. The game will alternate between the 2 modes between the levels.\nIn the game 2 special crystals may appear. One is the Bomb, the other the Virus. The Bomb can blow up the crystals around it to bring new crystals into the game. The Virus will stop you from moving the crystals in the same line. The Virus can be killed by making the crystals beside it disappear.\nAt any time during the game, you can press the * and # keys for 2 special moves. The * key allows you to Shuffle the crystals.  The # key allows 2 crystals anywhere to Exchange places. Just go to a crystal, press # key, and move to the other crystal you want to change places with. These special moves are available only once in each level.\t\nIntroduction:From years of mismanagement and neglect, the Ouyongmu clan is near bankruptcy and ruin. As the scion of the clan, you have travelled to the Mingmu (Shining Eyes) Valley, where your ancestors, with their wisdom and foresight, had hidden the magic crystals that will help restore your clan\u2019s fortunes.  Go forth and mine the crystals by lining them up in 3 or more before the time runs out!\t\nControl\t\nLeft / 4 - move crystal to the left\t\nRight / 6 - move crystal to the righ\t\nDown / 8 - move down crystal\t\nUp / 2 - move up crystal.\t\n* - Shuffle crystals.\t\n# - Exchange places of 2 crystals.\t\n~ending~";
   
    }

	/**
	 * These help texts end with ~end~, not the ~ending~ marker used by the credits and
	 * instructions texts.
	 */
	static String bombHelpText = "Bomb is a special blox that may appear in the game. Any time a blox in a 3x3 grid around the Bomb disappears, the Bomb will blow up the rest of the blox in the 3x3 grid.\n~end~";

	static String exchangeHelpText = "Exchange (# key) is a special move that can be used once in each level of the game. This move allows you to cause 2 blox to exchange places. Go to a blox, press # key, and move to the other blox you want to change places with.\n~end~";

	static String shuffleHelpText = "Shuffle (* key) is a special move that can be used once in each level of the game. Activate Shuffle by pressing * key, and the blox on the board will be shuffled.\n~end~";

	static String virusHelpText = "Virus is a special blox that may appear in the game. When it appears, it will stop the blox in the same line from moving. To neutralize the Virus, get any one of the blox beside it to disappear.\n~end~";

}
