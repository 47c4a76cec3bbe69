package Dock;

/**
 * The level being played, and the snapshot of a saved game. GameCanvas writes the snapshot to
 * record store GameData and reads it back at the start, and BoardCanvas() restores a game from it.
 * The names follow the record layout: muted holds the endless mode, cursorRow the score, cursorCol
 * the time left and moves the saved level, which stays apart from the live level.
 */
public final class SaveData {
	static boolean muted;
	static int clearedCount;
	static int bonusTotal;
	static int levelCleared;
	static int cursorRow;
	static int cursorCol;
	static int moves;
	static int[][] cells = new int[BoardCanvas.rows][BoardCanvas.cols];

	int level;
	boolean hasSave;

	/**
	 * Copies the running game. Only the game thread still holds the board once play has started.
	 */
	final void save() {
		BoardCanvas board = GameMidlet.gs.board;
		muted = board.forwardScroll;
		clearedCount = board.totalCleared;
		bonusTotal = board.levelScore;
		levelCleared = board.levelCleared;
		cursorRow = board.score;
		cursorCol = GameState.energy;
		moves = this.level;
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
