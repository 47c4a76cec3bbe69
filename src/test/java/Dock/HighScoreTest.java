/*
 * Ends games at a chosen score to check multi-tap name entry on board screen 9, the rank order of
 * the table, and its copy in record store MyGameRMS, which the menu's high-score entry reads back.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest {
	/**
	 * Starts a new game and sets its score, and the zeroed clock then ends the game.
	 */
	private static void gameOver(int score) throws Exception {
		play(0).score = score;
		GameState.timeLeft = 0;
	}

	/**
	 * Waits out the blink so the key starts a new letter instead of cycling the last one.
	 */
	private static void type(int key) {
		waitFor(() -> !EffectTimer.blinking);
		press(key);
	}

	@Test
	public void newHighScoreTakesANameByMultiTapAndShowsTheTable() throws Exception {
		gameOver(500);
		waitFor(() -> BoardCanvas.screen == 9 && GameMidlet.gs.board.summaryBackgroundImage != null);
		// Three taps of 2 give A, B, C; tapping 6 twice makes N, and the right soft key drops it.
		press('2', '2', '2');
		type('6');
		press('6', RIGHT_SOFT);
		type('5');
		type('9');
		// Four more taps of 9 go X, Y, Z, then the digit 9.
		press('9', '9', '9', '9');
		type('3');
		type('3');
		type('3');
		// A seventh letter is refused once six are in, leaving CJ9DDD.
		type('4');
		assertEquals("CJ9DDD", new String(EffectTimer.chars, 0, EffectTimer.length));
		paint();
		press(LEFT_SOFT);
		assertEquals(10, BoardCanvas.screen);
		assertEquals(1, BoardCanvas.highScorePage);
		paint();
		press(RIGHT_SOFT);
		assertEquals(0, BoardCanvas.highScorePage);
		assertEquals(500, HighScores.scores[0]);
		assertEquals("CJ9DDD", HighScores.names[0]);
		paint();
		RecordStore store = RecordStore.openRecordStore("MyGameRMS", false);
		// Ten records, a score and a name for each of the five ranks.
		assertEquals(10, store.getNumRecords());
		quit();
		// Zeroing the table in memory shows that opening the table reads it back from the store.
		HighScores.scores[0] = 0;
		select(1);
		press(FIRE);
		assertEquals(500, HighScores.scores[0]);
		assertEquals("CJ9DDD", HighScores.names[0]);
		press(RIGHT_SOFT);
	}

	@Test
	public void scoresGoInRankOrderAfterTiesAndTheLowestDrops() throws Exception {
		// An equal score goes below the one it ties: 300 lands at rank 3 under the old 300, and
		// 100 drops off the end.
		int[] table = { 500, 400, 300, 200, 100 };
		for (int rank = 0; rank < 5; rank++) {
			HighScores.scores[rank] = table[rank];
			HighScores.names[rank] = "R" + rank;
		}
		GameCanvas.saveScores();
		gameOver(300);
		waitFor(() -> BoardCanvas.screen == 9);
		press('7', LEFT_SOFT, RIGHT_SOFT);
		assertArrayEquals(new int[] { 500, 400, 300, 300, 200 }, HighScores.scores);
		assertEquals("R2", HighScores.names[2]);
		assertEquals(3, field(GameMidlet.gs.board, "highlightedRank"));
		quit();
		HighScores.scores[3] = 0;
		GameCanvas.loadScores();
		assertEquals(300, HighScores.scores[3]);
		// 100 doesn't beat the lowest rank, now 200, so the game stays on the game-over screen 8
		// without asking for a name.
		gameOver(100);
		waitFor(() -> BoardCanvas.screen == 8);
		GameState.pause(300);
		assertEquals(8, BoardCanvas.screen);
		quit();
	}
}
