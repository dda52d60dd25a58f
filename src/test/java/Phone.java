/*
 * Keeps the one running MIDlet and its canvas in statics that every test reads. start, startFresh
 * and menu bring it up. fight, nextFight and endRound skip the game's timed screens by setting
 * their timers late, then poll for the state the timer thread reaches. pause and resume both press
 * LEFT_SOFT, so they must be called in turn.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: runs the game in MicroEmulator with no window and its record stores in memory,
 * and drives it through the canvas's own key handlers with the handset's key codes.
 */
class Phone {
	/**
	 * Device key codes for the joystick and soft keys; digit keys are passed as their chars, such
	 * as '3'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5,
			LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static FightingInferno midlet;
	static FightingArena game;

	/**
	 * Starts the MIDlet as the phone does; the record stores of earlier starts stay.
	 */
	static FightingArena start() {
		if (game != null) {
			game.gameThread.interrupt();
		}
		// The first call boots MicroEmulator headless from the jad. Later calls re-initialise the
		// MIDlet in the same emulator, so its in-memory record stores carry over.
		if (MIDletBridge.getMicroEmulator() == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system",
					"--propertiesjad", "FightingInferno.jad", "FightingInferno" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		midlet = (FightingInferno) MIDletBridge.getCurrentMIDlet();
		game = midlet.game;
		return game;
	}

	/**
	 * Starts the MIDlet as on its first run, with no saved settings.
	 */
	static FightingArena startFresh() {
		// Before the first boot there is no emulator and so no store to delete.
		if (MIDletBridge.getMicroEmulator() != null) {
			((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager())
					.deleteStores();
		}
		return start();
	}

	/**
	 * Record 1 of a record store, where the game keeps each setting.
	 */
	static DataInputStream record(String store) throws Exception {
		// openRecordStore with false throws when the store is missing, so reading a setting the
		// game never saved fails here.
		return new DataInputStream(new ByteArrayInputStream(RecordStore
				.openRecordStore(store, false).getRecord(1)));
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 5 ms and fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the timer thread has run n whole steps.
	 */
	static void ticks(int n) {
		// The extra 1 covers a step already under way: from frameCounter 10, ticks(2) waits for
		// 13.
		int end = game.frameCounter + n + 1;
		waitFor(n + " ticks", () -> game.frameCounter >= end);
	}

	static void press(int key) {
		game.keyPressed(key);
		game.keyReleased(key);
	}

	/**
	 * Holds a key for one timer step, so that a fight picks it up, then lets it go.
	 */
	static void hold(int key) {
		game.keyPressed(key);
		ticks(1);
		game.keyReleased(key);
	}

	static void type(String keys) {
		for (char c : keys.toCharArray()) {
			hold(c);
		}
	}

	/**
	 * Fresh start, past the splash to the main menu.
	 */
	static FightingArena menu() {
		startFresh();
		// The logo and splash are timed by frameCounter, so 99 moves the game past both.
		game.frameCounter = 99;
		waitFor("menu", () -> game.state == "Options");
		return game;
	}

	/**
	 * From the menu: Challenge (item 0) or Tournament (item 1), the first character, then the
	 * fight, paused on its first tick.
	 */
	static void fight(int item) {
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		// The first SELECT opens the item, the second takes the first character.
		press(SELECT);
		press(SELECT);
		nextFight();
	}

	/**
	 * From the versus screen to the fight, paused on its first tick.
	 */
	static void nextFight() {
		waitFor("versus", () -> game.state == "Versus");
		game.versusTimer = 39;
		waitFor("ready", () -> game.state == "Ready");
		game.readyTimer = 26;
		waitFor("fight", () -> game.state == "Playing");
		pause();
	}

	/**
	 * Plays the paused fight on to the end of its round, then to the next round, paused on its
	 * first tick, or to the winning screen.
	 */
	static void endRound() {
		resume();
		// roundEndTimer above 1 means the round has ended; 40 then jumps its count forward.
		waitFor("round end", () -> game.roundEndTimer > 1);
		game.roundEndTimer = 40;
		waitFor("result", () -> game.state == "Ready"
				|| game.state == "WinningScreen");
		// States are compared by identity, as the tests' assertSame calls are, against the
		// literals the game assigns.
		if (game.state == "Ready") {
			game.readyTimer = 26;
			waitFor("next round", () -> game.state == "Playing");
			pause();
		}
	}

	static void pause() {
		press(LEFT_SOFT);
		// "Quit" is the paused state; resume waits for nothing.
		waitFor("pause", () -> game.state == "Quit");
	}

	static void resume() {
		press(LEFT_SOFT);
	}

	/**
	 * A die that always rolls the same. At level 1, 1200000000 keeps the enemy from starting
	 * moves of its own, but for its charge after waiting close by and its jump at a player who
	 * stands still too long. It notes where the fighters are at the end of each step.
	 */
	static class Die extends Random {
		final int roll;
		/** [playerX, playerY, playerFrame, enemyX, enemyY, enemyFrame] at the end of each step */
		final List<int[]> steps = new java.util.Vector<>();
		private int step = -1;

		Die(int roll) {
			this.roll = roll;
		}

		/**
		 * Every roll also records where the fighters are. Rolls within one frameCounter value
		 * overwrite the last entry, so steps keeps one entry per step, as it stood at that step's
		 * last roll.
		 */
		public int nextInt() {
			int[] now = { game.playerX, game.playerY, game.playerFrame,
					game.enemyX, game.enemyY, game.enemyFrame };
			if (step == game.frameCounter) {
				steps.set(steps.size() - 1, now);
			} else {
				steps.add(now);
			}
			step = game.frameCounter;
			return roll;
		}
	}

	/**
	 * Hands the game the die that keeps the enemy calm.
	 */
	static Die calm() {
		Die die = new Die(1200000000);
		game.random = die;
		return die;
	}

	/**
	 * What paint draws for the current state.
	 */
	static Screen screen() {
		// paint draws into a 128 by 128 off-screen image through a Graphics that records texts and
		// images.
		Screen screen = new Screen(new J2SEMutableImage(128, 128));
		game.paint(screen);
		return screen;
	}

	static class Screen extends J2SEDisplayGraphics {
		final List<String> texts = new ArrayList<>();
		final List<Image> images = new ArrayList<>();
		final List<Integer> imageX = new ArrayList<>();

		Screen(J2SEMutableImage image) {
			super(clipped(image), image);
		}

		static java.awt.Graphics2D clipped(J2SEMutableImage image) {
			java.awt.Graphics2D g = (java.awt.Graphics2D) image.getImage()
					.getGraphics();
			g.setClip(0, 0, 128, 128);
			return g;
		}

		public void drawString(String text, int x, int y, int anchor) {
			// Texts are trimmed so tests can match words without padding.
			texts.add(text.trim());
			super.drawString(text, x, y, anchor);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			images.add(image);
			// imageX runs parallel to images, one x for each image drawn.
			imageX.add(x);
			super.drawImage(image, x, y, anchor);
		}
	}
}
