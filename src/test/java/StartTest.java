/*
 * Checks the start sequence by polling frameCounter and state. It then saves the sound, high score
 * and unlock records and restarts without clearing the stores, to see them read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The start, and saved settings read back at the next start.
 */
public class StartTest {

	@Test
	public void opensLogoLoadingSplashWithMusicThenMenu() {
		FightingArena game = Phone.startFresh();
		assertSame("slogo", game.state);
		assertEquals(1, Phone.screen().images.size());

		// By frame 16 the splash shows "Loading...". By 36 it draws the effect image and the title
		// music has started.
		Phone.waitFor("loading", () -> game.frameCounter >= 16);
		assertSame("Splash", game.state);
		assertTrue(Phone.screen().texts.contains("Loading..."));

		Phone.waitFor("splash", () -> game.frameCounter >= 36);
		assertTrue(Phone.screen().images.contains(game.effectImage));
		assertEquals(Player.STARTED, game.soundPlayer.player.getState());

		Phone.waitFor("menu", () -> game.state == "Options");
		assertEquals(Arrays.asList("Challenge", "Tournament", "Sound on",
				"Highscore", "About", "Instructions", "Quit", "Select"),
				Phone.screen().texts);
	}

	@Test
	public void readsSavedSettingsBackAtTheNextStart() throws Exception {
		FightingArena game = Phone.menu();
		assertTrue(game.soundOn);
		assertEquals(0, game.highscore);

		// Item 2 is Sound; selecting it turns sound off and saves that.
		game.menuIndex = 2;
		Phone.press(Phone.SELECT);
		game.highscore = 4321;
		game.saveHighscore();
		ByteArrayOutputStream unlocked = new ByteArrayOutputStream();
		new DataOutputStream(unlocked).writeInt(3);
		// Unlock 3 lets three RIGHT presses stop at character 2 below.
		RecordStore.openRecordStore("unlock", true).addRecord(
				unlocked.toByteArray(), 0, 4);

		// start, unlike startFresh, keeps the stores just written.
		game = Phone.start();
		assertFalse(game.soundOn);
		assertEquals(4321, game.highscore);
		game.state = "Choice";
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(2, game.playerCharacter);
	}
}
