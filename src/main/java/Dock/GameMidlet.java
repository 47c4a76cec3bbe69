package Dock;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts. It creates the menu canvas and the one game thread, and holds them,
 * the board canvas and the saved game where the other classes look for them.
 */
public final class GameMidlet extends MIDlet {
	static GameMidlet midlet;
	static SaveData saveData;
	static GameState gs;
	static GameCanvas gameCanvas;
	/**
	 * Dropped by GameCanvas once a game starts; the game thread keeps its own reference.
	 */
	static BoardCanvas board;
	/**
	 * Set at the start: the game thread plays the intro while it is set, and loadGame clears it,
	 * skipping the save that has nothing to write yet.
	 */
	static boolean skipLoad;
	Display display;

	/**
	 * Both static fields are set before gs.start(), so the game thread's first pass already sees
	 * skipLoad and can reach saveData.
	 */
	protected void startApp() {
		midlet = this;
		this.display = Display.getDisplay(this);
		saveData = new SaveData();
		skipLoad = true;
		gs = new GameState();
		gameCanvas = new GameCanvas(this);
		// The canvas has to be assigned before start(), because run() calls this.canvas on its
		// first pass.
		gs.canvas = gameCanvas;
		gs.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}
}
