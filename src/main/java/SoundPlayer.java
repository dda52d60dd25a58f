/*
 * Holds at most one MMAPI Player at a time. play always goes through stop first, so the old player
 * is closed before a new one is built from a MIDI resource. stop leaves player null even when
 * close fails.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through the host's MMAPI, one MIDI file each: 0 title music, which
 * loops until stopped, 1 hit, 2 hurt and 3 special move, which play once. One sound plays at a
 * time. play and stop are called from the timer thread, so no media failure leaves this class.
 */
public class SoundPlayer {

	protected String soundFiles[] = { "/title.mid", "/hit.mid", "/hurt.mid",
			"/special.mid" };
	protected Player player;

	/**
	 * Stops what is playing and starts the given sound.
	 */
	public void play(int sound) {
		stop();
		try {
			// A sound outside 0 to 3 throws here and is swallowed, so nothing plays and player
			// stays null.
			InputStream is = getClass().getResourceAsStream(soundFiles[sound]);
			player = Manager.createPlayer(is, "audio/midi");
			if (sound == 0) {
				// The loop count must be set before start, since MMAPI refuses it on a started
				// player.
				player.setLoopCount(-1);
			}
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Stops and releases the player, if any.
	 */
	public void stop() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Exception e) {
		}
		player = null;
	}
}
