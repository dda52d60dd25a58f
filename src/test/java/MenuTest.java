/*
 * Each test starts fresh at the main menu and steps through it with Phone.press, checking
 * menuIndex, the state, what paint draws and the saved records. The items run 0 to 6: Challenge,
 * Tournament, Sound, Highscore, About, Instructions, Quit. open picks an item by setting menuIndex
 * directly before SELECT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu and the screens it opens.
 */
public class MenuTest {

	/**
	 * Opens the menu item with the given index, from a fresh start.
	 */
	static FightingArena open(int item) {
		FightingArena game = Phone.menu();
		game.menuIndex = item;
		Phone.press(Phone.SELECT);
		return game;
	}

	@Test
	public void upAndDownMoveTheHighlightWithinTheItems() {
		FightingArena game = Phone.menu();
		Phone.press(Phone.UP);
		assertEquals(0, game.menuIndex);
		// Nine DOWN presses stop at 6, the last item. Three UP presses then reach 3, Highscore,
		// which LEFT_SOFT opens like SELECT and also closes.
		for (int i = 0; i < 9; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(6, game.menuIndex);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT_SOFT);
		assertSame("highscore", game.state);
		Phone.press(Phone.LEFT_SOFT);
		assertSame("Options", game.state);
		Phone.press(Phone.SELECT);
		assertSame("highscore", game.state);
	}

	@Test
	public void soundItemSwitchesTheMusicAndSavesTheChoice() throws Exception {
		FightingArena game = Phone.menu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// A fresh start has sound on, so the first SELECT turns it off and saves false in record 1
		// of "sound".
		Phone.press(Phone.SELECT);
		assertFalse(game.soundOn);
		assertFalse(Phone.record("sound").readBoolean());
		assertTrue(Phone.screen().texts.contains("Sound off"));

		Phone.press(Phone.SELECT);
		assertTrue(game.soundOn);
		assertTrue(Phone.record("sound").readBoolean());
		// Turning sound on starts the title music as the current player; turning it off closes
		// that Player and nulls the field.
		Player music = game.soundPlayer.player;
		assertEquals(Player.STARTED, music.getState());

		Phone.press(Phone.SELECT);
		assertEquals(Player.CLOSED, music.getState());
		assertNull(game.soundPlayer.player);
	}

	@Test
	public void highscoreItemShowsTheHighScore() {
		FightingArena game = open(3);
		// Set after opening, which works because the screen reads highscore at paint time.
		game.highscore = 1234;
		assertTrue(Phone.screen().texts.contains("Highscore 1234"));
	}

	@Test
	public void aboutShowsTheVersionAndTheLicence() {
		FightingArena game = open(4);
		assertSame("textScroll", game.state);
		String text = String.join(" ", game.textLines);
		assertTrue(text, text.contains("Fighting Inferno (1.0.0)"));
		assertTrue(text, text.contains("For non-commercial use only."));
	}

	@Test
	public void instructionsScrollWithinTheirLines() {
		FightingArena game = open(5);
		assertSame("textScroll", game.state);
		assertEquals(game.textLines[0], Phone.screen().texts.get(1));
		Phone.press(Phone.UP);
		assertEquals(0, game.scrollOffset);
		for (int i = 0; i < game.lineCount; i++) {
			Phone.press(Phone.DOWN);
		}
		// lineCount DOWN presses stop at lineCount - 7, as seven lines show at once; text 7 drawn
		// is then the last line.
		assertEquals(game.lineCount - 7, game.scrollOffset);
		assertEquals("Good Luck!", game.textLines[game.lineCount - 1]);
		for (int i = 0; i < game.lineCount; i++) {
			// Lines must be stored trimmed, since Screen trims each drawn text before the
			// comparison at 514.
			assertEquals(game.textLines[i].trim(), game.textLines[i]);
		}
		assertEquals("Good Luck!", Phone.screen().texts.get(7));
		Phone.press(Phone.UP);
		assertEquals(game.lineCount - 8, game.scrollOffset);
		Phone.press(Phone.LEFT_SOFT);
		assertSame("Options", game.state);
	}

	@Test
	public void quitEndsTheMidlet() {
		open(6);
		FightingInferno midlet = Phone.midlet;
		// Quit clears midlet.game, and the emulator no longer reports this MIDlet as current.
		assertNull(midlet.game);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
