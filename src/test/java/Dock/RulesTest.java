/*
 * Checks the matching rules on boards laid without runs: runs of three or more in a row or column
 * score by length, cascades score again and refill with no hole or run, a clearing beside the
 * virus removes it, a swap with no match comes back, and in line mode a move rotates a whole line,
 * which the virus in that line puts back.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class RulesTest {
	// a board of its own, shown while the game thread stays on the main menu
	private static BoardCanvas standalone() {
		start();
		// This board is built apart from the game thread, so its images are loaded here before its
		// cells are laid.
		BoardCanvas board = new BoardCanvas(false);
		board.loadImages();
		return lay(board);
	}

	@After
	public void showMenu() {
		// When the game thread is on the menu (state 0), the menu canvas goes back on the display
		// for the next test.
		if (GameMidlet.gs.state == 0) {
			GameMidlet.midlet.display.setCurrent(GameMidlet.gameCanvas);
		}
	}

	private static void assertSettled(BoardCanvas board) {
		// Checks that every cell holds a kind from 0 to the tile range and that none starts a run.
		BoardCanvas.screen = 0;
		for (int row = 0; row < BoardCanvas.rows; row++) {
			for (int col = 0; col < BoardCanvas.cols; col++) {
				assertTrue(board.board[row][col] >= 0 && board.board[row][col] <= board.tileRange);
				assertFalse(board.markMatches(row, col));
			}
		}
	}

	@Test
	public void runsOfThreeOrMoreInRowsAndColumnsScoreByLength() {
		BoardCanvas board = standalone();
		board.board[0][1] = 1;
		// Two alike in a row are no run; a third makes one, and applyScore gives 30 for three.
		assertFalse(board.markMatches(0, 1));
		board.board[0][2] = 1;
		assertTrue(board.markMatches(0, 1));
		board.applyScore();
		assertEquals(30, board.score);
		lay(board);
		// Kind 9 fills rows 1 to 5 of column 3: marking adds 10 to each cell of the run, a run of
		// five scores 100, and row 0 keeps its laid 2.
		int[] column = { 1, 2, 4, 5 };
		for (int i = 0; i < column.length; i++) {
			board.board[column[i]][3] = 9;
		}
		board.board[3][3] = 9;
		assertTrue(board.markMatches(3, 3));
		assertEquals(9 + 10, board.board[1][3]);
		assertEquals(9 + 10, board.board[5][3]);
		assertEquals(2, board.board[0][3]);
		board.applyScore();
		assertEquals(30 + 100, board.score);
		lay(board);
		for (int col = 1; col <= 4; col++) {
			board.board[6][col] = 3;
		}
		// A run of four, marked from both ends, still scores once, 40.
		board.markMatches(6, 1);
		board.markMatches(6, 4);
		board.applyScore();
		assertEquals(30 + 100 + 40, board.score);
	}

	@Test
	public void cascadesScoreAgainAndRefillLeavesNoHoleOrRun() {
		BoardCanvas board = standalone();
		// Laid 3,1 is 1, so row 3 reads 1, 1, 1 for 30; once it clears, the two 5s fall onto laid
		// 4,0, also 5, for a second run of 30.
		board.board[1][0] = 5;
		board.board[2][0] = 5;
		board.board[3][0] = 1;
		board.board[3][2] = 1;
		assertTrue(board.markMatches(3, 2));
		board.applyScore();
		board.resolveBoard();
		assertTrue(board.score >= 60);
		assertSettled(board);
	}

	@Test
	public void clearingBesideTheVirusRemovesIt() {
		BoardCanvas board = standalone();
		// Laid 0,0 is 1, so 0,0 to 0,2 make a run, with the virus at 1,1 below its middle.
		board.board[0][1] = 1;
		board.board[0][2] = 1;
		board.board[1][1] = 9;
		board.markMatches(0, 1);
		board.resolveBoard();
		for (int row = 0; row < BoardCanvas.rows; row++) {
			for (int col = 0; col < BoardCanvas.cols; col++) {
				// No virus is left anywhere, refill included.
				assertNotEquals(9, board.board[row][col]);
			}
		}
		assertSettled(board);
	}

	@Test
	public void swapWithoutMatchComesBack() throws Exception {
		BoardCanvas board = play(0);
		int[][] laid = copy(lay(board).board);
		cursor(board, 3, 3);
		// The laid board has no runs, so swapping 3,3 with 3,4 makes none; the tiles go back and
		// nothing scores.
		press(FIRE, RIGHT);
		settled();
		assertArrayEquals(laid, board.board);
		assertEquals(0, board.score);
	}

	@Test
	public void lineShiftRotatesItsLineAndVirusUndoesIt() throws Exception {
		BoardCanvas board = play(0);
		// Turns on line mode through its private field.
		java.lang.reflect.Field shiftMode = BoardCanvas.class.getDeclaredField("shiftMode");
		shiftMode.setAccessible(true);
		shiftMode.setBoolean(board, true);
		int[][] laid = copy(lay(board).board);
		cursor(board, 3, 3);
		// In line mode LEFT rotates row 3 one place left, and DOWN then rotates column 3 one place
		// down.
		press(FIRE, LEFT);
		settled();
		for (int col = 0; col < BoardCanvas.cols; col++) {
			assertEquals(laid[3][(col + 1) % BoardCanvas.cols], board.board[3][col]);
		}
		int[][] shifted = copy(board.board);
		press(FIRE, DOWN);
		settled();
		for (int row = 0; row < BoardCanvas.rows; row++) {
			assertEquals(shifted[(row + BoardCanvas.rows - 1) % BoardCanvas.rows][3], board.board[row][3]);
		}
		// With the virus at 3,0, rotating row 3 is put back, leaving the board as before.
		lay(board).board[3][0] = 9;
		int[][] before = copy(board.board);
		press(FIRE, RIGHT);
		settled();
		assertArrayEquals(before, board.board);
	}
}
