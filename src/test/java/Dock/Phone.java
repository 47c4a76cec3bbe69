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
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	// the menu canvas's screens in the order they were seen at the start
	static String seen = "";

	private Phone() {
	}

	/**
	 * Starts the MIDlet and waits, through the intro and the loading screen, for the main menu.
	 */
	static void start() {
		if (GameMidlet.midlet == null) {
			Headless.main(new String[] { "--usesystemclassloader", "Dock.GameMidlet", "--propertiesjad", "target/dock.jad" });
		}
		waitFor(() -> {
			if (GameMidlet.midlet != null && !seen.endsWith("," + GameCanvas.screenState)) {
				seen += "," + GameCanvas.screenState;
			}
			return GameCanvas.screenState == 8 && current() == GameMidlet.gameCanvas;
		});
	}

	interface Condition {
		boolean met();
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 20000L;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the game");
			}
			GameState.pause(20);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	// moves down the main menu to the entry
	static void select(int entry) throws Exception {
		while (((Integer) field(GameMidlet.gameCanvas, "menuSelection")).intValue() != entry) {
			press(DOWN);
		}
	}

	static Displayable current() {
		return GameMidlet.midlet.display.getCurrent();
	}

	static void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			Displayable shown = current();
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
