package Dock;

/**
 * The score table, five ranks from the highest, and the settings of levels 1 to 6; index 0 of the
 * level tables is not used.
 */
public final class HighScores {
	/**
	 * Indexed by rank, 0 the highest; names holds the name for the same rank.
	 */
	static int[] scores = new int[5];
	static String[] names = { "", "", "", "", "" };

	/**
	 * Line mode, which alternates between the levels as the instructions text says.
	 */
	static boolean[] lineModes = { false, false, true, false, true, false, true };
	// kinds of tile on the board
	static int[] tileRanges = { 0, 5, 5, 6, 6, 7, 8 };
	// seconds on the clock
	static int[] timeLimits = { 0, 180, 180, 200, 200, 240, 240 };
	// total score that ends the level
	static int[] levelTargets = { 0, 500, 1200, 2000, 3000, 4200, 6000 };
}
