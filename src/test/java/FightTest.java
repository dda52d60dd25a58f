/*
 * Each test starts from a paused Challenge fight and watches the sounds the game asks for. Most
 * hand the game the calm die, so only the player acts. Keys go straight to keyPressed and
 * keyReleased, or through Phone.hold, which spans one timer step. Results are read from the game's
 * fields, from what paint draws, or from the die's per-step record of positions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Fighting, the special move, the cheat and the pause.
 */
public class FightTest {

	FightingArena game;
	/** the sounds the game asks for, in order */
	final List<Integer> sounds = new Vector<>();

	/**
	 * A Challenge fight on its first tick, paused, with the game's sound player watched.
	 */
	@Before
	public void fight() {
		game = Phone.menu();
		Phone.fight(0);
		// The watcher is set after Phone.fight, so menu and versus sounds are not logged. It still
		// calls super, so MMAPI playback runs as usual.
		game.soundPlayer = new SoundPlayer() {
			public void play(int sound) {
				sounds.add(sound);
				super.play(sound);
			}
		};
	}

	/**
	 * The player 20 pixels left of the enemy, close enough for a punch to land.
	 */
	void closeIn() {
		Phone.calm();
		game.playerX = game.enemyX - 20;
	}

	@Test
	public void aKeyStartsItsMoveAndAHitCostsHealthAndScores() {
		closeIn();
		Phone.resume();
		game.keyPressed('3');
		Phone.waitFor("punch", () -> game.playerAction == 2);
		Phone.waitFor("hit", () -> game.enemyHealth < 100);
		game.keyReleased('3');
		Phone.ticks(3);
		// One punch costs 6 health and scores 6. The three steps after release let the hit settle,
		// and the hit sound, 1, is the only sound logged.
		assertEquals(94, game.enemyHealth);
		assertEquals(6, game.score);
		assertEquals(Arrays.asList(1), sounds);
	}

	@Test
	public void keysStartTheMovesTheInstructionsList() {
		Phone.calm();
		Phone.resume();
		// Each row holds the key, the playerAction it starts, and whether the move ends facing
		// right. Digit and joystick keys share moves: '2' and UP both give 11.
		int[][] moves = { { '1', 2, 0 }, { '3', 2, 1 }, { '2', 11, 1 },
				{ Phone.UP, 11, 1 }, { '8', 5, 1 }, { Phone.DOWN, 5, 1 },
				{ '7', 8, 0 }, { '9', 8, 1 }, { '5', 25, 1 },
				{ Phone.SELECT, 25, 1 } };
		for (int[] move : moves) {
			game.playerX = 20;
			// idleTimer is reset because the calm enemy still jumps at a player who stands still
			// too long.
			game.idleTimer = 0;
			game.keyPressed(move[0]);
			Phone.waitFor("move " + move[1] + " on key " + move[0],
					() -> game.playerAction == move[1]);
			game.keyReleased(move[0]);
			assertEquals(move[2] == 1, game.facingRight);
			// 66 is the ground y the jump paths land on. The next key waits for the player to be
			// back there and idle.
			Phone.waitFor("move end", () -> game.playerAction == 0
					&& game.playerY == 66);
		}
		int[][] walks = { { '4', -1 }, { Phone.LEFT, -1 }, { '6', 1 },
				{ Phone.RIGHT, 1 } };
		for (int[] walk : walks) {
			game.playerX = 20;
			game.keyPressed(walk[0]);
			Phone.ticks(2);
			game.keyReleased(walk[0]);
			assertEquals(walk[1] == 1, game.facingRight);
			// Multiplying by the direction checks in one assert that x rose for +1 and fell for
			// -1.
			assertTrue(game.playerX * walk[1] > 20 * walk[1]);
		}
	}

	@Test
	public void theEnemyComesAndFightsBack() {
		// A die rolling 0 lets the enemy act freely. An enemyX below 78, its resting x, shows it
		// walked in.
		game.random = new Phone.Die(0);
		game.playerX = game.enemyX - 40;
		Phone.resume();
		Phone.waitFor("enemy hit", () -> game.playerHealth < 100);
		assertTrue(game.enemyX < 78);
		assertTrue(sounds.contains(2));
	}

	@Test
	public void aRoundEndsOnAKnockOutOrTimeUp() {
		Phone.calm();
		game.enemyHealth = 50;
		game.roundTimer = 1;
		// roundTimer 1 and timerTick 10 bring time up within a few steps. At 100 against 50
		// health, the round goes to the player.
		game.timerTick = 10;
		Phone.resume();
		Phone.waitFor("time up", () -> game.roundTimer == 0);
		assertTrue(Phone.screen().texts.contains("Time Up"));
		Phone.pause();
		Phone.endRound();
		assertEquals(1, game.playerWins);
		assertEquals(0, game.enemyWins);
		assertEquals(2, game.roundNumber);

		// This second time up is scored for neither side, yet the round number still moves to 3.
		game.roundTimer = 1;
		game.timerTick = 10;
		Phone.endRound();
		assertEquals(1, game.playerWins);
		assertEquals(0, game.enemyWins);
		assertEquals(3, game.roundNumber);

		// The match ends after round 3 even at one win each, with playerWon false.
		game.playerHealth = 0;
		Phone.endRound();
		assertSame("WinningScreen", game.state);
		assertEquals(1, game.enemyWins);
		assertFalse(game.playerWon);
	}

	@Test
	public void aKnockOutAtTimeUpOrOnBothSidesStillEndsTheRound() {
		game.enemyHealth = 0;
		game.roundTimer = 1;
		game.timerTick = 10;
		Phone.endRound();
		assertEquals(1, game.playerWins);
		assertEquals(2, game.roundNumber);

		// With the player at 0 and the enemy at -1, the round still goes to the player, whose
		// second win ends the match.
		game.playerHealth = 0;
		game.enemyHealth = -1;
		Phone.endRound();
		assertSame("WinningScreen", game.state);
		assertEquals(2, game.playerWins);
	}

	@Test
	public void specialMoveRunsAtMostTwiceARound() {
		Phone.calm();
		Phone.resume();
		for (int uses = 1; uses <= 3; uses++) {
			// "828" typed one key per step is the special move. A third try in the same round
			// leaves the count at 2 and plays sound 3 no more.
			Phone.type("828");
			Phone.ticks(2);
			assertEquals(Math.min(uses, 2), game.specialMoveUses);
		}
		assertEquals(2, sounds.stream().filter(s -> s == 3).count());
	}

	@Test
	public void cheatCodeAddsExtraDamage() {
		// Entered while the fight is paused, with press, which waits for no timer step.
		for (char key : "12349876".toCharArray()) {
			Phone.press(key);
		}
		assertTrue(game.cheatActive);
		closeIn();
		Phone.resume();
		Phone.hold('3');
		Phone.waitFor("hit", () -> game.enemyHealth < 100);
		Phone.ticks(3);
		// The same punch as in the first test costs its usual 6 plus 9 more with the cheat.
		assertEquals(100 - 6 - 9, game.enemyHealth);
	}

	@Test
	public void softKeysPauseAndResumeOrQuitSavingTheHighScore()
			throws Exception {
		assertEquals(Arrays.asList("Paused", "Resume", "Quit"),
				Phone.screen().texts);
		Phone.resume();
		assertSame("Playing", game.state);
		// While playing, RIGHT_SOFT pauses as well; pressed again from the pause, it leaves for
		// the menu.
		Phone.press(Phone.RIGHT_SOFT);
		assertSame("Quit", game.state);
		// Set just before quitting, so the saved 77 can only come from the quit.
		game.highscore = 77;
		Phone.press(Phone.RIGHT_SOFT);
		assertSame("Options", game.state);
		assertEquals(77, Phone.record("highscore").readInt());
	}

	@Test
	public void theHostOrShowingTheCanvasAgainPausesAFight() {
		Phone.resume();
		Phone.ticks(1);
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		assertSame("Quit", game.state);
		Phone.resume();
		game.showNotify();
		// showNotify's pause is polled for rather than asserted at once.
		Phone.waitFor("pause", () -> game.state == "Quit");
		Phone.resume();
		Phone.ticks(1);
		assertSame("Playing", game.state);

		Phone.pause();
		Phone.press(Phone.RIGHT_SOFT);
		// Once back at the menu, the host's pauseApp leaves the state at Options.
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		assertSame("Options", game.state);
	}

	/**
	 * Where the player is, x and y, on each step of the move a key starts from x 10; paused
	 * again after.
	 */
	List<String> playerPath(char key, int steps) {
		Phone.Die die = Phone.calm();
		game.playerX = 10;
		Phone.resume();
		Phone.ticks(1);
		// from is taken after one step has run, so the path starts with the key's own move.
		int from = die.steps.size();
		Phone.hold(key);
		Phone.waitFor("landing", () -> die.steps.size() > from + steps
				&& game.playerY == 66 && game.playerAction == 0);
		Phone.pause();
		List<String> path = new ArrayList<>();
		for (int[] step : die.steps.subList(from, die.steps.size())) {
			// Leading steps still at ground y 66 are dropped, so the path begins at the first step
			// off the ground. Later steps are kept even at 66, which gives the landing "10,66".
			if (step[1] != 66 || !path.isEmpty()) {
				path.add(step[0] + "," + step[1]);
			}
		}
		return path.subList(0, steps);
	}

	@Test
	public void jumpsRiseFromTheirFirstStep() {
		// '5' jumps forward from x 10 to 78, rising to y -16 and coming down. '2' rises in place
		// to 36, drifting to x 14 and back to 10.
		assertEquals(Arrays.asList("13,35", "19,12", "31,-4", "47,-14",
				"65,-16", "77,-12", "78,-4"), playerPath('5', 7));
		assertEquals(Arrays.asList("12,53", "14,42", "14,36", "14,37",
				"12,47", "12,59", "10,66"), playerPath('2', 7));
	}

	@Test
	public void chargeFromTheRightMovesLeftOnEveryStep() {
		Phone.Die die = Phone.calm();
		game.playerX = -12;
		// enemyPatience 16 is expected to bring on the charge, enemyAction 20, from the calm
		// enemy.
		game.enemyPatience = 16;
		int from = die.steps.size();
		Phone.resume();
		Phone.waitFor("charge", () -> game.enemyAction == 20);
		Phone.ticks(8);
		List<Integer> path = new ArrayList<>();
		for (int[] step : die.steps.subList(from, die.steps.size())) {
			// Steps still at 78, the enemy's resting x, are skipped. Along the path each gap
			// narrows: 16, 12, 10, 9, 7, 6, 5, 4.
			if (step[3] != 78 && path.size() < 8) {
				path.add(step[3]);
			}
		}
		assertEquals(Arrays.asList(62, 50, 40, 31, 24, 18, 13, 9), path);
	}
}
