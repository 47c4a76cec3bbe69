package Dock;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: a MIDI player on one resource, looping from the start until the program ends.
 * Where the phone can't play it, the error is printed and the game runs silent.
 */
public final class SoundTrack {
	Player player;
	VolumeControl volume;

	public SoundTrack(String resource) {
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			// A loop count of -1 loops without end.
			this.player.setLoopCount(-1);
			this.player.realize();
			// Null where the player has no volume control; setVolume then does nothing.
			this.volume = (VolumeControl) this.player.getControl("VolumeControl");
			this.player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// level from 0 to 100
	final void setVolume(int level) {
		if (this.volume != null) {
			this.volume.setLevel(level);
		}
	}
}
