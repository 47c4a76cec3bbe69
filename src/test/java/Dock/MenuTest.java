/*
 * Drives the main menu canvas: the screens shown from the start, how the selection cycles with and
 * without a save, volume steps and paged items under options, scrolling of the text screens within
 * their length, and the high-score table read from record store MyGameRMS.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	@Before
	public void toMenu() {
		start();
	}

	@Test
	public void startsThroughIntroToMenuAndCyclesEntries() throws Exception {
		// The menu canvas passes screens 21, 22 and 33 before it settles on menu screen 8.
		assertTrue(seen, seen.endsWith(",21,22,33,8"));
		paint();
		// DOWN from entry 0 visits 7, then 1 to 5, and wraps back to 0, passing over 6 while there
		// is no save.
		int[] down = { 7, 1, 2, 3, 4, 5, 0 };
		select(0);
		for (int i = 0; i < down.length; i++) {
			press(DOWN);
			assertEquals(down[i], field(GameMidlet.gameCanvas, "menuSelection"));
		}
		press(UP);
		assertEquals(5, field(GameMidlet.gameCanvas, "menuSelection"));
		// With a save, DOWN from 0 reaches 6 in place of 7, so two presses from 5 go through 0 to
		// 6, and UP goes back the same way.
		GameMidlet.saveData.hasSave = true;
		press(DOWN, DOWN);
		assertEquals(6, field(GameMidlet.gameCanvas, "menuSelection"));
		press(UP, UP);
		assertEquals(5, field(GameMidlet.gameCanvas, "menuSelection"));
		GameMidlet.saveData.hasSave = false;
		paint();
	}

	@Test
	public void optionsSetVolumeAndPageItems() throws Exception {
		final int[] level = { -1 };
		// A proxy stands in as the music's volume control and records the last level it is given.
		GameConfig.musicTrack.volume = (VolumeControl) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { VolumeControl.class }, (proxy, method, args) -> {
					level[0] = ((Integer) args[0]).intValue();
					return args[0];
				});
		assertEquals(Player.STARTED, GameConfig.musicTrack.player.getState());
		select(2);
		press(FIRE, FIRE);
		assertEquals(6, GameCanvas.screenState);
		// Step 3 gives level 50; RIGHT stops at step 6, level 100.
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(50, level[0]);
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(6, GameConfig.volume);
		assertEquals(100, level[0]);
		paint();
		// Seven LEFTs bring the step down to 0, and it stays there.
		press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		assertEquals(0, GameConfig.volume);
		assertEquals(0, level[0]);
		// Back to the options list, and its next entry opens the item pages, screen 7.
		press(RIGHT_SOFT, DOWN, FIRE);
		assertEquals(7, GameCanvas.screenState);
		// Item pages wrap: LEFT from page 0 goes to page 3, and RIGHT from 3 comes back to 0.
		press(LEFT);
		assertEquals(3, field(GameMidlet.gameCanvas, "itemPage"));
		press(RIGHT);
		assertEquals(0, field(GameMidlet.gameCanvas, "itemPage"));
		for (int i = 0; i < 6; i++) {
			press(DOWN);
			paint();
		}
		// Lines sit font height plus 2 pixels apart, and scrolling stops once the last
		// itemTextLines lines fill the view.
		int pitch = GameCanvas.font.getHeight() + 2;
		assertTrue(GameCanvas.scrollOffset > 0);
		assertEquals((GameCanvas.maxScroll - GameConfig.itemTextLines) * pitch, GameCanvas.scrollOffset);
		press(UP, UP, UP, UP, UP, UP, UP, UP);
		paint();
		assertEquals(0, GameCanvas.scrollOffset);
		// The right soft key steps back one screen: from the item pages to options, then from
		// options to the menu.
		press(RIGHT_SOFT);
		assertEquals(2, GameCanvas.screenState);
		press(RIGHT_SOFT);
		assertEquals(8, GameCanvas.screenState);
	}

	@Test
	public void creditsAndInstructionsScrollWithinTheText() throws Exception {
		// Screens 3 and 4 scroll a line per DOWN and stop once the last textLines lines show, or
		// don't move when the text fits.
		int pitch = GameCanvas.font.getHeight() + 2;
		for (int screen = 3; screen <= 4; screen++) {
			select(screen);
			press(FIRE);
			assertEquals(screen, GameCanvas.screenState);
			paint();
			int lines = GameCanvas.maxScroll;
			assertTrue(lines > 0);
			for (int i = 0; i < lines + 3; i++) {
				press(DOWN);
				paint();
			}
			int limit = (lines - GameConfig.textLines) * pitch;
			assertEquals(Math.max(0, limit), GameCanvas.scrollOffset);
			for (int i = 0; i < lines + 3; i++) {
				press(UP);
			}
			paint();
			assertEquals(0, GameCanvas.scrollOffset);
			// Leaving resets the offset, so the next text screen opens at its top.
			press(DOWN, RIGHT_SOFT);
			assertEquals(8, GameCanvas.screenState);
			assertEquals(0, GameCanvas.scrollOffset);
		}
	}

	@Test
	public void highScoreTableShowsTheStoredRanks() throws Exception {
		select(1);
		press(FIRE);
		assertEquals(1, GameCanvas.screenState);
		assertArrayEquals(new int[5], HighScores.scores);
		paint();
		press(RIGHT_SOFT);
		// Each rank becomes two records: a 4-byte big-endian score, then a name in writeUTF form,
		// a two-byte length of 1 and one letter.
		RecordStore store = RecordStore.openRecordStore("MyGameRMS", true);
		for (int rank = 0; rank < 5; rank++) {
			byte[] score = new byte[] { 0, 0, 0, (byte) (50 - rank * 10) };
			store.addRecord(score, 0, 4);
			byte[] name = new byte[] { 0, 1, (byte) ('A' + rank) };
			store.addRecord(name, 0, 3);
		}
		select(1);
		press(FIRE);
		// Opening the table again picks up the records just added.
		assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, HighScores.scores);
		assertEquals("C", HighScores.names[2]);
		paint();
		press(RIGHT_SOFT);
		assertEquals(8, GameCanvas.screenState);
	}
}
