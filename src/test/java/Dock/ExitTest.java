/*
 * Walks menu entry 5: FIRE opens screen 5, the right soft key returns to the menu (screen 8), and
 * FIRE twice ends the MIDlet.
 */
package Dock;

import static Dock.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitConfirmEndsTheMidletAndBackReturns() throws Exception {
		start();
		select(5);
		press(FIRE);
		assertEquals(5, GameCanvas.screenState);
		paint();
		press(RIGHT_SOFT);
		assertEquals(8, GameCanvas.screenState);
		press(FIRE);
		press(FIRE);
		assertNotSame(GameMidlet.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
