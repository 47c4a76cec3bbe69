package Dock;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window, once per test JVM, and drives it as a
 * user does: keys go to the canvas on the display, and each screen is painted to an image.
 */
final class Phone {
	/**
	 * Key codes the canvases are driven with; digits, '*' and '#' are sent as their characters.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	// the menu canvas's screens in the order they were seen at the start
	static String seen = "";

	private Phone() {
	}

	/**
	 * Starts the MIDlet and waits, through the intro and the loading screen, for the main menu.
	 */
	static void start() {
		// A game still running, state 1, is ended first so every test begins at the menu.
		if (GameMidlet.gs != null && GameMidlet.gs.state == 1) {
			quit();
		}
		// The MIDlet is launched only once per JVM; later tests reuse it.
		if (GameMidlet.midlet == null) {
			Headless.main(new String[] { "--usesystemclassloader", "Dock.GameMidlet", "--propertiesjad", "target/dock.jad" });
		}
		waitFor(() -> {
			// A state is added only when it differs from the last one, so seen lists the screens
			// in order without repeats.
			if (GameMidlet.midlet != null && !seen.endsWith("," + GameCanvas.screenState)) {
				seen += "," + GameCanvas.screenState;
			}
			// The menu canvas must also be the one shown, or keys would go to another canvas.
			return GameCanvas.screenState == 8 && current() == GameMidlet.gameCanvas;
		});
	}

	interface Condition {
		boolean met();
	}

	static void waitFor(Condition condition) {
		// Fails after 20 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 20000L;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the game");
			}
			GameState.pause(20);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the owner's own class.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// moves down the main menu to the entry
	static void select(int entry) throws Exception {
		// Entry 6 is reached only while a save exists.
		while (((Integer) field(GameMidlet.gameCanvas, "menuSelection")).intValue() != entry) {
			press(DOWN);
		}
	}

	/**
	 * Starts a game from the main menu entry (0 new, 7 endless, 6 continue), ending one that runs
	 * by letting its clock run out, and waits for the board to take keys.
	 */
	static BoardCanvas play(int entry) throws Exception {
		start();
		select(entry);
		press(FIRE);
		return settled();
	}

	// ends the game that runs, by its clock with no score, and goes back to the main menu
	static void quit() {
		if (GameMidlet.gs.board != null && GameMidlet.gs.state == 1) {
			// Below 8 the game is still on the board; with score 0 it ends on screen 8.
			if (BoardCanvas.screen < 8) {
				GameMidlet.gs.board.score = 0;
				GameState.timeLeft = 0;
				waitFor(() -> BoardCanvas.screen == 8);
			}
			// Screen 9, the name entry, is left with left soft before right soft goes back.
			if (BoardCanvas.screen == 9) {
				press(LEFT_SOFT);
			}
			press(RIGHT_SOFT);
		}
		start();
	}

	static BoardCanvas settled() {
		// Screen 0 with the board on the display means the board takes keys.
		waitFor(() -> GameMidlet.gs.board != null && BoardCanvas.screen == 0 && current() == GameMidlet.gs.board);
		paint();
		return GameMidlet.gs.board;
	}

	/**
	 * Lays out the board with no run anywhere: kind (row + 2 * col) % 5 + 1, rows and columns of
	 * five kinds, so a test only places the tiles it needs.
	 */
	static BoardCanvas lay(BoardCanvas board) {
		for (int row = 0; row < BoardCanvas.rows; row++) {
			for (int col = 0; col < BoardCanvas.cols; col++) {
				// Next to each other, kinds differ by 2 along a row and by 1 down a column, mod 5,
				// so nothing matches. Row 0 reads 1,3,5,2,4,1,3.
				board.board[row][col] = (row + 2 * col) % 5 + 1;
			}
		}
		return board;
	}

	static int[][] copy(int[][] cells) {
		int[][] copy = new int[cells.length][];
		for (int row = 0; row < cells.length; row++) {
			// Each row is cloned so later changes to the board don't reach the copy.
			copy[row] = (int[]) cells[row].clone();
		}
		return copy;
	}

	static void cursor(BoardCanvas board, int row, int col) {
		board.cursorRow = row;
		board.cursorCol = col;
	}

	static Displayable current() {
		return GameMidlet.midlet.display.getCurrent();
	}

	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			Displayable shown = current();
			// Keys go straight to the canvas, pressed then released, without the event queue.
			if (shown instanceof BoardCanvas) {
				((BoardCanvas) shown).keyPressed(keys[i]);
				((BoardCanvas) shown).keyReleased(keys[i]);
			} else {
				((GameCanvas) shown).keyPressed(keys[i]);
				((GameCanvas) shown).keyReleased(keys[i]);
			}
		}
	}

	/**
	 * Paints the canvas on the display as the phone would, so a screen that can't be drawn fails.
	 */
	static Image paint() {
		Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		Displayable shown = current();
		if (shown instanceof BoardCanvas) {
			((BoardCanvas) shown).paint(image.getGraphics());
		} else {
			((GameCanvas) shown).paint(image.getGraphics());
		}
		return image;
	}
}
