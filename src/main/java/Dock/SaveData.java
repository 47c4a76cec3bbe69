package Dock;

/**
 * The level being played, and the snapshot of a saved game. GameCanvas writes the snapshot to
 * record store GameData and reads it back at the start, and BoardCanvas() restores a game from it.
 * The saved level stays apart from the live level.
 */
public final class SaveData {
	static boolean endless;
	static int totalCleared;
	static int levelScore;
	static int levelCleared;
	static int score;
	static int timeLeft;
	static int savedLevel;
	/**
	 * Sized once from BoardCanvas.rows and cols; save copies into these rows rather than keeping
	 * the board's.
	 */
	static int[][] cells = new int[BoardCanvas.rows][BoardCanvas.cols];

	int level;
	boolean hasSave;

	/**
	 * Copies the running game. Only the game thread still holds the board once play has started.
	 */
	final void save() {
		BoardCanvas board = GameMidlet.gs.board;
		endless = board.endless;
		totalCleared = board.totalCleared;
		levelScore = board.levelScore;
		levelCleared = board.levelCleared;
		score = board.score;
		timeLeft = GameState.timeLeft;
		// A copy, so a later change to level leaves the snapshot's level as it was.
		savedLevel = this.level;
		// Copied by value because the live board goes on changing after the save.
		for (int row = BoardCanvas.rows - 1; row >= 0; --row) {
			System.arraycopy(board.board[row], 0, cells[row], 0, BoardCanvas.cols);
		}
		this.hasSave = true;
	}

	/**
	 * Called once a board is made; the level stays.
	 */
	final void reset() {
		this.hasSave = false;
	}
}
