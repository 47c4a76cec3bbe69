/*
 * Plays games through the real board canvas: cursor keys and keypad digits, a swap that makes a
 * run, the clock, level targets and the last level, endless mode, the once-a-level shuffle and
 * exchange, bomb and virus tiles, and the in-game menu.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
	@Test
	public void newGameMovesSelectsSwapsAndScoresThree() throws Exception {
		BoardCanvas board = play(0);
		assertEquals(1, GameMidlet.saveData.level);
		// The clock starts at level 1's limit, allowing for one tick.
		assertEquals(HighScores.timeLimits[1], GameState.timeLeft, 1);
		cursor(board, 0, 0);
		// The cursor wraps: LEFT and UP from the corner 0,0 lead to 6,6.
		press(LEFT, UP);
		assertEquals(6, board.cursorRow);
		assertEquals(6, board.cursorCol);
		// Keypad digits move with diagonals and wrap: 9 takes 6,6 down-right to 0,0, then 3 goes
		// up-right to 6,1, 6 right to 6,2, and two 8s down to 1,2.
		press('9');
		assertEquals(0, board.cursorRow);
		assertEquals(0, board.cursorCol);
		press('3', '6', '8', '8');
		assertEquals(1, board.cursorRow);
		assertEquals(2, board.cursorCol);
		// Laid row 0 starts 1, 3, 5 and cell 1,2 holds 1; with 0,1 set to 1, swapping 1,2 up makes
		// 1, 1, 1 for 30 points, and the 5 comes down to 1,2.
		lay(board).board[0][1] = 1;
		press(FIRE, UP);
		settled();
		assertEquals(30, board.score);
		// Cleared cells are refilled with kinds from 1 to the level's tile range.
		for (int col = 0; col < 3; col++) {
			assertTrue(board.board[0][col] >= 1 && board.board[0][col] <= board.tileRange);
		}
		assertEquals(5, board.board[1][2]);
		int time = GameState.timeLeft;
		// The clock keeps counting down once the board has settled.
		waitFor(() -> GameState.timeLeft < time);
	}

	@Test
	public void clockAtZeroEndsTheGameAndBackReturnsToMenu() throws Exception {
		play(0).score = 0;
		// One second left and no score: the game-over screen 8 shows, and the right soft key
		// leaves it.
		GameState.timeLeft = 1;
		waitFor(() -> BoardCanvas.screen == 8 && GameMidlet.gs.board.gameOverImage != null);
		paint();
		press(RIGHT_SOFT);
		start();
	}

	@Test
	public void levelTargetStartsNextLevelAndLevelSixCongratulates() throws Exception {
		BoardCanvas board = play(0);
		// 30 short of level 1's target, the same three-tile run reaches it; screen 6 shows, then
		// level 2 starts with its own clock.
		board.score = HighScores.levelTargets[1] - 30;
		lay(board).board[0][1] = 1;
		cursor(board, 1, 2);
		press(FIRE, UP);
		waitFor(() -> BoardCanvas.screen == 6);
		paint();
		settled();
		assertEquals(2, GameMidlet.saveData.level);
		assertEquals(HighScores.timeLimits[2], GameState.timeLeft, 1);
		for (int row = 0; row < BoardCanvas.rows; row++) {
			for (int col = 0; col < BoardCanvas.cols; col++) {
				assertTrue(board.board[row][col] >= 0 && board.board[row][col] <= 9);
			}
		}
		// At level 6 with its target met, the next move, here the shuffle key, shows screen 11.
		GameMidlet.saveData.level = 6;
		board.score = HighScores.levelTargets[6];
		press('*');
		waitFor(() -> BoardCanvas.screen == 11);
		paint();
		press(RIGHT_SOFT);
		start();
	}

	@Test
	public void endlessGameAddsTimeAndTileKindsAndKeepsItsLevel() throws Exception {
		BoardCanvas board = play(7);
		int time = GameState.timeLeft;
		// With levelScore at 2500, the endless game takes 2000 off it, adds at least 79 seconds
		// allowing for a tick, and raises the tile kinds to 7, while the level stays 1.
		board.score = HighScores.levelTargets[1] + 4000;
		board.levelScore = 2500;
		waitFor(() -> board.levelScore == 500);
		assertTrue(GameState.timeLeft >= time + 79);
		assertEquals(7, board.tileRange);
		paint();
		press('*');
		settled();
		assertEquals(1, GameMidlet.saveData.level);
	}

	@Test
	public void shuffleAndExchangeWorkOnceALevel() throws Exception {
		BoardCanvas board = play(0);
		lay(board);
		// The first '*' shuffles the laid board; a second one in the same level leaves it as it
		// is.
		press('*');
		settled();
		int[][] shuffled = copy(board.board);
		assertFalse(java.util.Arrays.deepEquals(copy(lay(board).board), shuffled));
		lay(board);
		press('*');
		assertArrayEquals(copy(lay(board).board), board.board);
		board.board[0][1] = 1;
		board.board[6][6] = 1;
		cursor(board, 6, 6);
		// FIRE then '#' starts an exchange, and the target moves anywhere: six UPs take row 6 to 0
		// and four LEFTs take column 6 to 2, so FIRE swaps 6,6 with 0,2 and completes 1, 1, 1 in
		// row 0.
		press(FIRE, '#', UP, UP, UP, UP, UP, UP, LEFT, LEFT, LEFT, LEFT);
		assertEquals(0, board.targetRow);
		assertEquals(2, board.targetCol);
		press(FIRE);
		settled();
		assertEquals(30, board.score);
		assertEquals(5, board.board[6][6]);
		// A second exchange in the level is refused, so '#' doesn't start choosing a target.
		press(FIRE, '#');
		assertEquals(Boolean.FALSE, field(board, "choosingSwapTarget"));
	}

	@Test
	public void bombClearsItsSquareAndVirusBlocksItsLineAndCountsDown() throws Exception {
		BoardCanvas board = play(0);
		// Kind 0 at 1,0 lies beside the run, and clearing it adds at least 40 to the run's 30.
		lay(board).board[0][1] = 1;
		board.board[1][0] = 0;
		cursor(board, 1, 2);
		press(FIRE, UP);
		settled();
		assertTrue(board.score >= 30 + 40);
		// A swap in the row of the virus at 3,6 leaves the board as it was.
		lay(board).board[3][6] = 9;
		int[][] before = copy(board.board);
		cursor(board, 3, 2);
		press(FIRE, RIGHT);
		settled();
		assertArrayEquals(before, board.board);
		// With the virus counter at 1, one more clearing move takes it to 0 and brings up screen
		// 9.
		board.virusCounter = 1;
		board.board[0][1] = 1;
		cursor(board, 1, 2);
		press(FIRE, UP);
		waitFor(() -> BoardCanvas.screen == 9);
		paint();
		assertEquals(0, board.virusCounter);
		quit();
	}

	@Test
	public void inGameMenuResumesSetsVolumeScrollsAndRestarts() throws Exception {
		BoardCanvas board = play(0);
		// LEFT_SOFT opens the in-game menu, screen 7, and RIGHT_SOFT resumes play.
		press(LEFT_SOFT);
		assertEquals(7, BoardCanvas.screen);
		paint();
		press(RIGHT_SOFT);
		settled();
		// The menu's third entry opens options, where two RIGHTs set volume step 2.
		press(LEFT_SOFT, DOWN, DOWN, FIRE, RIGHT, RIGHT);
		assertEquals(2, GameConfig.volume);
		paint();
		press(RIGHT_SOFT, DOWN, FIRE);
		paint();
		// The next entry opens a text that moves a line, font height plus 2, per DOWN.
		press(DOWN, DOWN);
		assertEquals(2 * (GameCanvas.font.getHeight() + 2), GameCanvas.scrollOffset);
		paint();
		press(RIGHT_SOFT);
		assertEquals(0, GameCanvas.scrollOffset);
		// The entry below restarts: score and level go back to 0 and 1.
		board.score = 300;
		GameMidlet.saveData.level = 3;
		press(DOWN, FIRE);
		settled();
		assertEquals(0, board.score);
		assertEquals(1, GameMidlet.saveData.level);
	}
}
