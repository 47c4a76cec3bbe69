/*
 * Saves a game from the in-game menu and checks the Continue entry: it restores board, scores,
 * counts, level, tile range and clock after the snapshot in memory is wiped as on a restart, and
 * it is gone once used or after a new game, and a fresh GameData store gets its records laid out
 * as it should.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
	private static int[][] saveAGame() throws Exception {
		BoardCanvas board = play(0);
		int[][] laid = copy(lay(board).board);
		board.score = 1230;
		board.levelScore = 130;
		board.totalCleared = 41;
		board.levelCleared = 13;
		GameMidlet.saveData.level = 4;
		GameState.timeLeft = 77;
		// The in-game menu's second entry saves the game.
		press(LEFT_SOFT, DOWN, FIRE);
		start();
		return laid;
	}

	private static void assertRestored(int[][] laid, BoardCanvas board) {
		assertArrayEquals(laid, board.board);
		assertEquals(1230, board.score);
		assertEquals(130, board.levelScore);
		assertEquals(41, board.totalCleared);
		assertEquals(13, board.levelCleared);
		assertEquals(4, GameMidlet.saveData.level);
		assertEquals(HighScores.tileRanges[4], board.tileRange);
		// Two seconds of slack cover the ticks between saving and loading.
		assertEquals(77, GameState.timeLeft, 2);
		assertFalse(board.endless);
	}

	// what the phone holds after a restart: nothing but the record store
	private static void restart() {
		// Wipes the snapshot in memory, then runs the intro on a new menu canvas, which reads
		// GameData back into it.
		SaveData.cells = new int[BoardCanvas.rows][BoardCanvas.cols];
		SaveData.score = SaveData.levelScore = SaveData.totalCleared = SaveData.levelCleared = SaveData.savedLevel = 0;
		SaveData.timeLeft = 0;
		SaveData.endless = true;
		GameMidlet.saveData.hasSave = false;
		new GameCanvas(GameMidlet.midlet).playIntro();
		GameCanvas.screenState = 8;
		GameMidlet.midlet.display.setCurrent(GameMidlet.gameCanvas);
	}

	@Test
	public void saveOffersContinueWhichRestoresTheGameAfterARestart() throws Exception {
		int[][] laid = saveAGame();
		assertTrue(GameMidlet.saveData.hasSave);
		select(0);
		press(DOWN);
		assertEquals(6, field(GameMidlet.gameCanvas, "menuSelection"));
		restart();
		assertTrue(GameMidlet.saveData.hasSave);
		// Continue uses the save up, so after another restart there is none.
		assertRestored(laid, play(6));
		assertFalse(GameMidlet.saveData.hasSave);
		quit();
		restart();
		assertFalse(GameMidlet.saveData.hasSave);
	}

	@Test
	public void newGameDropsTheSave() throws Exception {
		saveAGame();
		play(0);
		quit();
		assertFalse(GameMidlet.saveData.hasSave);
		select(0);
		press(DOWN);
		// Without a save, DOWN from entry 0 goes to 7.
		assertEquals(7, field(GameMidlet.gameCanvas, "menuSelection"));
	}

	@Test
	public void aSaveIntoANewStoreIsReadBack() throws Exception {
		// Opening then deleting the store makes the save create every record.
		RecordStore.openRecordStore("GameData", true).closeRecordStore();
		RecordStore.deleteRecordStore("GameData");
		int[][] laid = saveAGame();
		RecordStore store = RecordStore.openRecordStore("GameData", false);
		// Eight single-value records, then one record per board row with an int for each column,
		// starting at record 9.
		assertEquals(8 + BoardCanvas.rows, store.getNumRecords());
		assertEquals(4 * BoardCanvas.cols, store.getRecordSize(9));
		restart();
		assertRestored(laid, play(6));
	}
}
