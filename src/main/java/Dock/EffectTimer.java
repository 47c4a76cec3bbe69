package Dock;

/**
 * Name entry for a new high score, at most six letters typed by multi-tap on the digit keys. The
 * same key again while blinking is set cycles the last letter; GameState clears blinking one
 * second after the last key.
 */
public final class EffectTimer {
	/**
	 * The letters on each digit key, also used for the ID on the upload page.
	 */
	static final char[][] keyLetters = { { '0' }, { '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
			{ 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' },
			{ 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
	// one slot more than the letters, so drawSummary can show chars[length] as the next one
	static char[] chars = "_______".toCharArray();
	static int length = 0;
	static boolean blinking = false;
	static long lastKeyTime = 0L;
	private static int lastKey = -1;
	private static int taps = 0;

	static void pressKey(int keyCode) {
		// keyCode must be a digit key code, 48 to 57, so that subtracting 48 gives the key's row;
		// any other code throws.
		char[] letters = keyLetters[keyCode - 48];
		if (blinking && keyCode == lastKey && length > 0) {
			taps++;
			// Repeated taps wrap around. On key 2 they give A, B, C, 2, and then A again.
			chars[length - 1] = letters[taps % letters.length];
		} else if (length < 6) {
			taps = 0;
			chars[length++] = letters[0];
		} else {
			return;
		}
		lastKey = keyCode;
		blinking = true;
		lastKeyTime = System.currentTimeMillis();
	}

	// drops the last letter; the next key starts a new one
	static void clear() {
		if (length > 0) {
			chars[--length] = '_';
		}
		blinking = false;
	}
}
