/*
 * Drives whole Challenge and Tournament runs through Phone. Each test starts fresh at the menu and
 * picks a character. It skips the timed versus, ready and winning screens by setting their timers
 * near the end, then waits for the state the timer thread reaches. Rounds are ended by zeroing one
 * fighter's health. Two won rounds take a match. A third-stage win ends a Challenge but sends a
 * Tournament back to stage 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Challenge and Tournament, from the character choice to the end screen.
 */
public class ChallengeTest {

	FightingArena game;

	/**
	 * Plays the paused fight's round to a knock-out of the enemy, or of the player.
	 */
	void round(boolean won) {
		// Zeroing health only sets up the knock-out; endRound resumes the fight so the timer
		// thread acts on it.
		if (won) {
			game.enemyHealth = 0;
		} else {
			game.playerHealth = 0;
		}
		Phone.endRound();
	}

	/**
	 * Ends a won match's winning screen, to the versus screen of the next one.
	 */
	void nextOpponent() {
		assertSame("WinningScreen", game.state);
		// Jumping the timer to 45 lets the winning screen give way to the next versus screen
		// without waiting it out.
		game.winScreenTimer = 45;
		Phone.nextFight();
	}

	@Test
	public void winsThreeStagesAndUnlocksTheNextCharacter() throws Exception {
		game = Phone.menu();
		Phone.press(Phone.SELECT);
		assertSame("Choice", game.state);
		// On a fresh start RIGHT leaves playerCharacter at 0, as nothing further is unlocked yet.
		Phone.press(Phone.RIGHT);
		assertEquals(0, game.playerCharacter);
		Phone.Screen choice = Phone.screen();
		assertEquals(Arrays.asList(32, 62, 92), choice.imageX.subList(2, 5));
		assertSame(game.effectImage, choice.images.get(4));

		Phone.press(Phone.LEFT_SOFT);
		assertSame("Versus", game.state);
		assertEquals(1, game.enemyCharacter);
		assertEquals(Arrays.asList("Shangri La", "LEVEL 1", "Vs"),
				Phone.screen().texts);
		// 39, then 20 and 26, put the versus and ready timers late; readyTimer 20 shows FIGHT!!
		// before 26 starts play.
		game.versusTimer = 39;
		Phone.waitFor("ready", () -> game.state == "Ready");
		assertTrue(Phone.screen().texts.contains("Level 1 Round 1"));
		game.readyTimer = 20;
		assertTrue(Phone.screen().texts.contains("FIGHT!!"));
		game.readyTimer = 26;
		Phone.waitFor("fight", () -> game.state == "Playing");
		Phone.pause();

		round(true);
		assertEquals(1, game.playerWins);
		assertEquals(2, game.roundNumber);
		round(true);
		List<String> winning = Phone.screen().texts;
		assertEquals(Arrays.asList("Winner:", "Naiseng", "Bonus: 400"), winning);
		// The bonus is added only when the winning screen ends, so this score still lacks the 400.
		int score = game.score;

		nextOpponent();
		assertEquals(score + 400, game.score);
		assertEquals(2, game.enemyCharacter);
		assertEquals(2, game.stageNumber);
		assertEquals(2, game.level);

		// Moving to stage 3 makes the next won match the last of the Challenge.
		game.stageNumber = 3;
		round(true);
		round(true);
		game.winScreenTimer = 45;
		Phone.waitFor("end", () -> game.state == "gameover");
		assertEquals(Arrays.asList("Challenge complete!", "Score: " + game.score,
				"Character Unlocked:", "Prince T"), Phone.screen().texts);
		assertEquals(2, Phone.record("unlock").readInt());
		assertEquals(game.highscore, Phone.record("highscore").readInt());
		Phone.waitFor("menu", () -> game.state == "Options");
	}

	@Test
	public void tournamentWrapsTheStagesUntilAMatchIsLost() {
		game = Phone.menu();
		Phone.fight(1);
		game.stageNumber = 3;
		round(true);
		round(true);
		nextOpponent();
		// After stage 3 the Tournament wraps to stage 1, while the enemy still moves on to
		// character 2.
		assertEquals(1, game.stageNumber);
		assertEquals(2, game.enemyCharacter);

		round(false);
		round(false);
		assertEquals(Arrays.asList("Winner:", "Alexis"), Phone.screen().texts);
		game.winScreenTimer = 45;
		Phone.waitFor("end", () -> game.state == "gameover");
		assertEquals(Arrays.asList("End Of Tournament", "Score: " + game.score),
				Phone.screen().texts);
	}

	@Test
	public void nextOpponentSkipsThePlayerAndWraps() {
		game = Phone.menu();
		// With the player on 0 and the enemy on 3, the next enemy wraps to 0, the player's own, so
		// it is skipped and 1 comes next.
		game.playerCharacter = 0;
		game.enemyCharacter = 3;
		game.playerWon = true;
		game.stageNumber = 2;
		game.state = "WinningScreen";
		game.winScreenTimer = 49;
		Phone.waitFor("versus", () -> game.state == "Versus");
		assertEquals(1, game.enemyCharacter);
	}
}
