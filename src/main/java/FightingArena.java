/*
 * Runs a one-on-one fighting game on a full-screen canvas. A background thread ticks every 85 ms
 * and advances a state machine whose states are string constants: logo, splash, menu, character
 * choice, versus, ready, playing, winning, game over, pause and text scroll. During a fight each
 * tick runs movement, enemy decisions and box-overlap hit tests, then asks for a repaint, and
 * paint draws whichever screen state names. Key callbacks only set flag fields that the next tick
 * turns into moves, so input, logic and drawing share plain fields without locking. Moves are
 * table-driven by action number, and sound, high score and unlock count persist in record stores
 * read at construction.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas, its game loop (run) and its key handlers are one object; every piece of game state
 * is an instance field read and written by both the timer thread and the UI callbacks.
 */
public class FightingArena extends FullCanvas implements CommandListener,
		Runnable {

	// Variables
	int keyCode;

	// triple power cheat
	protected boolean cheatActive = false;
	/**
	 * Each store is opened only around a read or write and closed again, and keeps its single
	 * value in record 1: a boolean for sound, an int for the high score and an int for the unlock
	 * count.
	 */
	protected RecordStore soundStore, highscoreStore, unlockStore;
	/**
	 * Number of playable characters, 1 to 4; the Choice screen lets the cursor run from 0 to
	 * unlockedCount - 1, and the constructor only accepts a stored value above 1.
	 */
	private int unlockedCount = 1;
	boolean menuOpened = false;
	/**
	 * Fed to wrapInstructions, where each '%' ends a line and leaves an empty line after it, so '
	 * % % ' separates paragraphs.
	 */
	String instructionsText = "Fighting Inferno Instructions % % Use up and down to scroll through instructions. % % In Challenge mode you must fight all opponents through 3 levels, each consisting of a 'best out of three' contest in a different location. If you beat all opponents then another character will be unlocked, which you may choose to use in the next contest. % % In Tournament mode you can choose any of the unlocked characters and test your fighting skills to see how long you can survive.  % % The controls are: % 1: back face punch % 2: jump kick % 3: front face punch % 4: walk left % 5: high jump % 6: walk right %  7: high back kick % 8: low sweep kick % 9: high front kick % 828: special move for selected character which can only be used twice per fight.  % % There is also a special cheat code for triple power.  See www.studio.example for the cheat code.  % % Good Luck!";
	/**
	 * Recent key codes cast to chars, at most 16, searched for the cheat sequence and
	 * specialMoveCode; number keys become digit characters because MIDP defines KEY_NUM0 to
	 * KEY_NUM9 as the codes of '0' to '9'.
	 */
	String keyBuffer = "";
	/**
	 * Set by keyPressed when specialMoveCode appears and consumed by the next Playing tick;
	 * specialMoveUses caps starts at two and is zeroed by resetRound, at each round's end and when
	 * Ready turns into Playing.
	 */
	boolean specialMoveRequested;
	int specialMoveUses;
	/**
	 * Maximum characters per wrapped line; wrapInstructions scans the window from loc + 1 to loc +
	 * textWidth.
	 */
	int textWidth = 20;
	// Scrolling display window
	protected int linesPerPage = 7;
	protected int lineCount;
	/**
	 * Fixed 150-slot buffer of wrapped lines; wrapInstructions stops at 150 and fills unused slots
	 * with blanks, so paint never reads null.
	 */
	protected String[] textLines = new String[150];
	/**
	 * Index of the first line shown; keyPressed keeps it between 0 and lineCount - linesPerPage,
	 * so it stays 0 when the text is shorter than a page.
	 */
	protected int scrollOffset = 0;
	// misc
	final int standHeight = 12, hipOffset = 7, stageWidth = 90, jumpPeak = 14,
			stageFloor = 113, hitRecoil = 2, stageMidX = stageWidth / 2;

	/**
	 * Ticks since the loop started; the splash timeline keys off it: images load at 15, music
	 * starts at 35, the menu appears at 100, and paint shows a loading bar for ticks 15 to 34.
	 */
	protected int frameCounter = 0;
	/**
	 * Typed on number keys 8, 2, 8; keyPressed looks for it in keyBuffer.
	 */
	String specialMoveCode = "828";
	/**
	 * Guards the one-time image load at tick 15.
	 */
	protected boolean assetsLoaded = false;
	protected FightingInferno game;
	/**
	 * Read from and saved to the sound store; each play call in run is skipped while it is false.
	 */
	boolean soundOn = true;
	int startingLives = 2;
	int menuIndex = 0;
	int gameOverTimer, winScreenTimer;
	// player stats
	protected int playerX, playerY, playerAttackFrames, playerAction,
			playerActionFrame;
	/**
	 * playerAttacking is true while a table-driven action (playerAction) runs; movingRight and
	 * movingLeft are walk flags cleared only by keyReleased and resetRound.
	 */
	protected boolean playerAttacking, facingRight, movingRight, movingLeft;
	/**
	 * playerFrame selects the sprite frame and the row of every box table: 1 is the standing and
	 * walking frame, higher values are move frames taken from moveFrames.
	 */
	protected int currentKey, playerFrame, releasedKey, playerHealth, idleTimer,
			playerWins;

	// character selection
	protected int playerCharacter = 0, enemyCharacter = 0;
	/**
	 * Horizontal screen shake in pixels for the fight scene: set to -2 or 2 when the player takes
	 * damage and reset to 0 each Playing tick before the hit tests.
	 */
	protected int shakeOffset = 0;

	/**
	 * Walk cycle position 0 to 3, drawn as frames 1, 10, 11, 10.
	 */
	protected int playerWalkFrame;
	/**
	 * roundEndTimer counts ticks after a round is decided: at 1 the pose images are swapped in, at
	 * 45 the round is scored. roundTimer is the shown countdown, lowered once every eleven ticks
	 * via timerTick. repeatedActionCount and lastPlayerAction track how often the player restarts
	 * the same move.
	 */
	protected int roundEndTimer, roundTimer, timerTick, repeatedActionCount,
			lastPlayerAction;
	protected boolean jumpKickKey, lowSweepKey, walkLeftKey, walkRightKey,
			jumpKey, playerAlive, playerWon;
	/**
	 * Scratch rectangles in screen pixels: playerBox* and enemyBox* hold each fighter's strike
	 * area this tick, tmp* hold the enemy region being tested.
	 */
	int playerBoxLeft, playerBoxTop, playerBoxRight, playerBoxBottom, tmpLeft,
			tmpTop, tmpRight, tmpBottom, enemyBoxLeft, enemyBoxTop,
			enemyBoxRight, enemyBoxBottom;
	String distributor;
	String version;
	// animation and display data
	protected boolean blinkToggle, blinkState;
	/**
	 * fallSpeed is the player's gravity step, grown by one per airborne tick; roundNumber runs 1
	 * to 3 within a match.
	 */
	protected int fallSpeed, roundNumber;
	/**
	 * enemyMove and randomRoll are fresh random draws each Playing tick whose range shrinks as
	 * difficulty grows; counterRoll is drawn when a low sweep starts and stays in use while it
	 * runs; enemyHitDamage and playerAttackDamage hold this tick's damage, which paint also reads
	 * to draw hit effects.
	 */
	protected int animTick, cloudOffset, waveHeight, stageNumber, enemyMove,
			randomRoll, counterRoll, enemyHitDamage, playerAttackDamage;
	protected int versusTimer, readyTimer, splashFrame;
	/**
	 * Sprite frame to show on each splash tick, indexed by splashFrame; splashFrame wraps after
	 * 48, so entries 0 to 48 are the ones reached.
	 */
	protected int splashFrameMap[] = { 1, 10, 11, 10, 1, 10, 11, 10, 1, 10, 11, 10, 6, 6, 8, 8, 4, 4, 4, 4, 8, 8, 1, 10, 11, 10, 1, 10,
			11, 10, 1, 7, 7, 7, 1, 10, 11, 10, 1, 10, 11, 10, 1, 2, 2, 10, 1, 10, 11, 10, 1, 3, 3, 3, 1, 10, 11, 10,
			1, 10, 11, 10, 1, 1, 4, 8, 3, 1, 10, 11, 10, 1, 10, 11, 10 };
	/**
	 * Shared horizontal offset of both splash fighters per splash tick; the player sheet is cut to
	 * the left of it and the mirrored enemy sheet to its right.
	 */
	protected int splashSpriteX[] = { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 33, 36, 33, 30, 30, 30, 30, 30, 30, 30, 27, 25,
			23, 27, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
			30, 32, 35, 32, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 32, 30, 32, 30, 30, 30, 30, 30, 30, 30, 30, 30,
			30, 30, 30, 30, 30 };
	/**
	 * Upward lift of both splash fighters per tick; paint draws them at y 75 minus this value, so
	 * 20 raises them to y 55.
	 */
	protected int splashSpriteY[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 10, 15, 20, 15, 10, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 10, 15,
			20, 15, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	Random random = new Random();
	// interface to enemy actions and screen states
	protected int enemyWins, enemyFallSpeed, enemyPatience;
	protected int enemyX, enemyY, enemyActionFrames, enemyAction,
			enemyActionFrame, enemyFrame;
	/**
	 * enemyFacingLeft true selects the unflipped sheet and unmirrored boxes, the same orientation
	 * as the player's facingRight true, so the two face each other exactly when facingRight !=
	 * enemyFacingLeft.
	 */
	protected boolean enemyAttacking, enemyMovingRight, enemyMovingLeft,
			enemyFacingLeft, unusedFlag, enemyAlive;
	/**
	 * checkLeft to checkBottom are scratch fields written by the hitsPlayer tests.
	 */
	protected int enemyHealth, checkLeft, checkTop, checkRight, checkBottom,
			enemyWalkFrame;
	protected Thread gameThread;
	/**
	 * Screen states are compared with ==, which matches only because every value assigned is a
	 * string literal and Java interns literals; previousState holds the last non-pause state for
	 * resuming.
	 */
	protected String state = "slogo", previousState = "Splash";
	protected Image backgroundImage;
	/**
	 * mode1 is Challenge and mode2 is Tournament; compared by reference in the same way as state.
	 */
	protected String gameMode = "mode1";
	protected int level = 1;

	// arrays to store graphics offsets and enemy move tables

	protected Image playerSprite, enemySprite, effectImage;
	/**
	 * Per action (0 to 25) and step: horizontal shift per tick. The player applies it mirrored by
	 * facing, the enemy applies it as it stands, so for the enemy a positive value always moves
	 * right.
	 */
	protected int moveDeltaX[][] = new int[26][14];
	/**
	 * Vertical shift per step; negative values lift the fighter, and gravity in run pulls back
	 * down to the floor at y 66.
	 */
	protected int moveDeltaY[][] = new int[26][14];
	/**
	 * Last step index of each action. An action started with its counter at moveLength[a] runs
	 * steps 0 to moveLength[a], one per tick, so moveLength 7 lasts eight ticks; on the last tick
	 * the frame falls back to 1, so the frames seen are those of steps 0 to moveLength - 1.
	 */
	protected int moveLength[] = new int[26];
	/**
	 * Sprite frame shown at each step, an index into the box tables and strip metrics.
	 */
	protected int moveFrames[][] = new int[26][20];
	/**
	 * Per frame {left, top, right, bottom} of the body region relative to the fighter's x and y in
	 * the unflipped orientation; a flipped fighter mirrors it about 76, so left becomes x + 76 -
	 * right. Frame 1 {32, 0, 42, 10} flipped at x 50 covers 84 to 94.
	 */
	protected int bodyBoxes[][] = { { 00, 00, 00, 00 }, { 32, 00, 42, 10 },
			{ 15, 05, 24, 13 }, { 31, 17, 39, 25 }, { 27, 9, 35, 17 },
			{ 31, 6, 38, 13 }, { 31, 1, 40, 10 }, { 31, 8, 39, 16 },
			{ 25, 2, 32, 10 }, { 27, 2, 36, 10 }, { 33, 1, 44, 10 },
			{ 31, 3, 38, 8 }, { 31, 3, 38, 8 }, { 00, 00, 0, 0 } };
	/**
	 * Further target regions per frame, tested like bodyBoxes; an enemy overlap here deals 5,
	 * while kickBoxes and sweepBoxes deal 4.
	 */
	int attackBoxes[][] = { { 00, 00, 00, 00 }, { 30, 11, 43, 26 },
			{ 24, 11, 44, 22 }, { 29, 28, 43, 35 }, { 24, 19, 38, 30 },
			{ 28, 16, 31, 26 }, { 29, 11, 38, 23 }, { 26, 18, 38, 28 },
			{ 27, 12, 38, 21 }, { 28, 11, 38, 20 }, { 30, 11, 46, 23 },
			{ 30, 11, 46, 23 }, { 31, 3, 38, 8 }, { 00, 00, 00, 00 } };
	int kickBoxes[][] = { { 00, 00, 00, 00 }, { 27, 28, 32, 38 },
			{ 35, 24, 41, 39 }, { 27, 30, 40, 39 }, { 30, 31, 38, 39 },
			{ 32, 24, 38, 39 }, { 26, 28, 30, 39 }, { 11, 34, 30, 39 },
			{ 32, 24, 38, 39 }, { 34, 26, 39, 39 }, { 30, 26, 32, 38 },
			{ 27, 26, 32, 38 }, { 31, 3, 38, 8 }, { 00, 00, 00, 00 } };
	int sweepBoxes[][] = { { 00, 00, 00, 00 }, { 42, 25, 50, 39 },
			{ 46, 7, 60, 10 }, { 47, 31, 74, 39 }, { 40, 27, 67, 34 },
			{ 43, 22, 48, 34 }, { 39, 26, 49, 39 }, { 37, 28, 45, 39 },
			{ 45, 22, 64, 33 }, { 42, 26, 47, 39 }, { 50, 26, 52, 39 },
			{ 50, 26, 57, 39 }, { 31, 3, 38, 8 }, { 00, 00, 00, 00 } };
	/**
	 * The area a frame can hit with. Rows holding -300 sit far off the stage, so frames 1 and 9 to
	 * 12 never land a hit; row 13, the special-move frame, is replaced in loadCharacterSprites.
	 */
	int strikeBoxes[][] = { { 00, 00, 00, 00 }, { -300, -300, -300, -300 },
			{ 55, 1, 60, 4 }, { 71, 36, 75, 39 }, { 62, 29, 72, 35 },
			{ 53, 16, 56, 19 }, { 55, 8, 57, 12 }, { 53, 20, 57, 25 },
			{ 55, 28, 65, 35 }, { -300, -300, -300, -300 },
			{ -300, -300, -300, -300 }, { -300, -300, -300, -300 },
			{ -300, -300, -300, -300 }, { 00, 00, 80, 35 } };
	/**
	 * Strip metrics per frame: x of the frame inside the sprite sheet, its width, and left and
	 * right pads placing it relative to x + 38. Frame 2 facing right at x 0: the clip starts at 0
	 * + 38 - 24 = 14 and is 51 wide, and the sheet is drawn at 14 - 36 = -22 so that sheet column
	 * 36 lands at 14.
	 */
	int frameOffsetX[] = { 00, 00, 36, 87, 146, 193, 225, 262, 314, 358, 394, 437, 477, 477 };
	int frameWidth[] = { 00, 36, 51, 55, 46, 29, 36, 45, 42, 34, 36, 35, 55, 70 };
	int frameLeftPad[] = { 00, 17, 24, 19, 15, 12, 17, 27, 15, 15, 18, 14, 20, 35 };
	int frameRightPad[] = { 00, 19, 28, 38, 31, 19, 21, 21, 30, 19, 19, 19, 20, 35 };
	/**
	 * play(0) is used for the title tune and when sound is switched on, 1 when the player lands a
	 * hit, 2 when the player is hit, 3 for special moves; stop() is called when leaving the menu.
	 */
	protected SoundPlayer soundPlayer;

	// scoring
	int difficulty = 0;
	/**
	 * highscore is raised live during fights and written to the store at game over or on quitting
	 * a fight from the pause screen.
	 */
	protected int highscore = 0, score = 0;
	boolean unlockedThisRound = false;
	/**
	 * Set by showNotify; the end of a Playing or Ready tick turns it into the pause screen, and
	 * key presses on the menu or character choice clear it.
	 */
	boolean pauseRequested = false;

	protected int menuScroll = 0;
	/**
	 * 'Sound ' keeps a trailing space because paint appends on or off; menuIndex indexes this
	 * array.
	 */
	protected String menuItems[] = { "Challenge", "Tournament", "Sound ",
			"Highscore", "About", "Instructions", "Quit" };

	/**
	 * Builds the move tables and a fresh match, restores saved settings, and only then starts the
	 * loop thread, so the first tick sees initialized fields.
	 */
	public FightingArena(FightingInferno midlet) {
		// Constructor
		super();
		game = midlet;
		distributor = midlet.licenseeName;
		version = midlet.version;

		soundPlayer = new SoundPlayer();
		try {
			// Shown by paint in the slogo state until tick 15 replaces it.
			backgroundImage = Image.createImage("/logo.png");
		} catch (IOException e3) {
		}
		initMoveTables();
		resetMatch();
		resetRound();

		// Load saved settings
		try {

			// Opened without creating, so on a first run this throws and the next block's null
			// handle throws too; both are caught and the defaults stay.
			soundStore = RecordStore.openRecordStore("sound", false);
		} catch (Exception e) {
		}

		try {
			// The first byte of record 1 is read back as the sound flag.
			ByteArrayInputStream bais = new ByteArrayInputStream(soundStore
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			soundOn = dis.readBoolean();
			soundStore.closeRecordStore();
		} catch (Exception e) {
		}
		try {

			highscoreStore = RecordStore.openRecordStore("highscore", false);
		} catch (Exception e) {
		}

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(highscoreStore
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			highscore = dis.readInt();
			highscoreStore.closeRecordStore();
		} catch (Exception e) {
		}

		try {

			unlockStore = RecordStore.openRecordStore("unlock", false);
		} catch (Exception e) {
		}

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(unlockStore
					.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			int unlock = dis.readInt();
			unlockStore.closeRecordStore();
			// Stored values of 1 or less are ignored, keeping the default of one character.
			if (unlock > 1) {
				unlockedCount = unlock;
			}
		} catch (Exception e) {
		}

		// The loop starts last, after every field above is set.
		gameThread = new Thread(this);
		gameThread.start();

	}

	public void commandAction(Command command, Displayable display) {
	}

	/**
	 * Called whenever the canvas becomes visible; run converts the request into the pause screen
	 * only if a fight is on.
	 */
	public void showNotify() {
		pauseRequested = true;
	}

	/**
	 * Game loop. Each pass sleeps 85 ms, about twelve ticks a second, then runs the current
	 * state's logic, ticks shared counters, records previousState and repaints; an interrupt
	 * during the sleep ends the loop.
	 */
	public void run() {
		// Repeating timer
		while (true) {
			try {
				Thread.sleep(85);
			} catch (InterruptedException e) {
				break;
			}
			// Collection runs every tick, and again around each image load, to keep heap free for
			// the large sprite sheets.
			System.gc();
			frameCounter++;

			// Set up splash screen and menu
			if (assetsLoaded == false && frameCounter == 15) {
				// At tick 15 the splash images load; the sprite sheets are dropped again at tick
				// 100.
				assetsLoaded = true;
				try {

					backgroundImage = Image.createImage("/bg3.png");
					playerSprite = Image.createImage("/allmen.png");
					enemySprite = Image.createImage("/allenemy.png");
					effectImage = Image.createImage("/title.png");
				} catch (IOException e1) {
				}
				System.gc();

				state = "Splash";
			}
			// Tick 35 is also when paint switches from the loading bar to the animated title.
			if (frameCounter == 35 && soundOn) {
				soundPlayer.play(0);
			}
			if (frameCounter == 100) {

				try {

					// Dropping the splash sheets before loading the menu background lets the
					// collector reclaim them first.
					playerSprite = null;
					enemySprite = null;
					backgroundImage = Image.createImage("/menu-bg1.png");
				} catch (IOException e) {
				}
				System.gc();
				state = "Options";
			}
			// game logic while a round is being played
			if (state == "Playing") {

				// roundTimer drops once per eleven ticks, about 0.94 s, so a round's 45 lasts
				// roughly 42 seconds.
				timerTick++;
				if (timerTick > 10) {
					timerTick = 0;
					roundTimer--;

				}

				// logic for repeating actions
				if (playerAction != 0) {
					// Recorded before a new move can start, so the checks below compare the new
					// choice with the most recent move.
					lastPlayerAction = playerAction;
				}

				// START PLAYER ACTION/MOVEMENT
				// start attack
				if (((roundTimer > 0) && (playerAttacking == false)
						&& (playerAlive == true) && (enemyAlive == true))
						|| ((playerAction >= 13) && (playerAction <= 17))) {
					// Key flags pick the move: jump kick alone gives action 11; with a walk flag
					// it gives action 2 facing that way; low sweep alone gives 5, and with a walk
					// flag 8. The block runs while idle in a live round, or during actions 13 to
					// 17, which a press can cut short. Clearing the flags consumes the press, so
					// one press starts one move.
					if ((jumpKey == false) && (jumpKickKey == true)
							&& (walkRightKey == false) && (walkLeftKey == false)
							&& (lowSweepKey == false)) {
						if (lastPlayerAction == 11) {
							repeatedActionCount = repeatedActionCount + 1;
						}
						playerAttacking = true;
						// set up parameters of attack
						playerAttackFrames = moveLength[11];
						playerAction = 11;
						playerActionFrame = 0;
						jumpKickKey = false;
						lowSweepKey = false;
						walkLeftKey = false;
						walkRightKey = false;

					}
					if ((jumpKey == false) && (jumpKickKey == true)
							&& (walkRightKey == true) && (walkLeftKey == false)
							&& (lowSweepKey == false)) {
						if (lastPlayerAction == 2) {
							repeatedActionCount = repeatedActionCount + 1;
						}
						playerAttacking = true;
						// set up parameters of attack
						playerAttackFrames = moveLength[2];
						playerAction = 2;
						playerActionFrame = 0;
						facingRight = true;
						jumpKickKey = false;
						lowSweepKey = false;
						walkLeftKey = false;
						walkRightKey = false;

					}
					if ((jumpKey == false) && (jumpKickKey == true)
							&& (walkLeftKey == true) && (walkRightKey == false)
							&& (lowSweepKey == false)) {
						if (lastPlayerAction == 2) {
							repeatedActionCount = repeatedActionCount + 1;
						}
						playerAttacking = true;
						// set up parameters of attack
						playerAttackFrames = moveLength[2];
						playerAction = 2;
						playerActionFrame = 0;
						facingRight = false;
						jumpKickKey = false;
						lowSweepKey = false;
						walkLeftKey = false;
						walkRightKey = false;

					}
					if ((jumpKey == false) && (lowSweepKey == true)
							&& (walkRightKey == false) && (walkLeftKey == false)
							&& (jumpKickKey == false)) {
						if (lastPlayerAction == 5) {
							repeatedActionCount = repeatedActionCount + 1;
						}
						// Math.abs(nextInt() / 100000000) gives 0 to 21, with 21 about half as
						// likely as the other values; below 12, about 56% of draws, the enemy
						// answers the sweep with action 11.
						counterRoll = Math.abs(random.nextInt()
								/ (100000000));
						if (counterRoll < 12) {
							enemyAttacking = true;
							enemyActionFrames = moveLength[11];
							enemyAction = 11;
							enemyActionFrame = 0;
						}

						playerAttacking = true;
						// set up parameters of attack
						playerAttackFrames = moveLength[5];
						playerAction = 5;
						playerActionFrame = 0;
						jumpKickKey = false;
						lowSweepKey = false;
						walkLeftKey = false;
						walkRightKey = false;

					}

					if ((jumpKey == false) && (lowSweepKey == true)
							&& (walkLeftKey == true) && (walkRightKey == false)
							&& (jumpKickKey == false)) {
						if (lastPlayerAction == 8) {
							repeatedActionCount = repeatedActionCount + 1;
						}
						facingRight = false;
						playerAttacking = true;
						// set up parameters of attack
						playerAttackFrames = moveLength[8];
						playerAction = 8;
						playerActionFrame = 0;
						jumpKickKey = false;
						lowSweepKey = false;
						walkLeftKey = false;
						walkRightKey = false;

					}
					if ((jumpKey == false) && (lowSweepKey == true)
							&& (walkLeftKey == false) && (walkRightKey == true)
							&& (jumpKickKey == false)) {
						if (lastPlayerAction == 8) {
							repeatedActionCount = repeatedActionCount + 1;
						}
						facingRight = true;
						playerAttacking = true;
						// set up parameters of attack
						playerAttackFrames = moveLength[8];
						playerAction = 8;
						playerActionFrame = 0;
						jumpKickKey = false;
						lowSweepKey = false;
						walkLeftKey = false;
						walkRightKey = false;

					}

					// Walking only sets flags here; the 4 px per tick shift happens further down
					// and continues until keyReleased clears movingRight or movingLeft.
					if ((jumpKey == false) && (walkRightKey == true)
							&& (walkLeftKey == false) && (jumpKickKey == false)
							&& (lowSweepKey == false) && (playerAlive == true)) {
						// horizontal movement

						movingRight = true;
						facingRight = true;
					}
					if ((jumpKey == false) && (walkLeftKey == true)
							&& (walkRightKey == false) && (lowSweepKey == false)
							&& (jumpKickKey == false) && (playerAlive == true)) {
						// horizontal movement

						movingLeft = true;
						facingRight = false;
					}

				}
				// jump
				if ((jumpKey == true) && (lowSweepKey == false)
						&& (walkLeftKey == false) && (walkRightKey == false)
						&& (jumpKickKey == false) && (playerAction != 25)) {
					// The jump (action 25) may start even while another move runs, because this
					// check sits outside the idle block above; it only refuses to restart itself.
					if (lastPlayerAction == 25) {
						repeatedActionCount = repeatedActionCount + 1;
					}
					playerAttacking = true;
					// set up parameters of attack
					playerAttackFrames = moveLength[25];
					playerAction = 25;
					playerActionFrame = 0;
					jumpKickKey = false;
					lowSweepKey = false;
					walkLeftKey = false;
					walkRightKey = false;
				}
				// END PLAYER ACTION/MOVEMENT

				// calculate how long player has been idle
				idleTimer++;
				// Only a bare walk key resets idleTimer; standing or attacking lets it climb
				// towards the enemy's jump-in check.
				if ((walkLeftKey == true) || (walkRightKey == true)) {
					if (jumpKickKey == false && lowSweepKey == false
							&& jumpKey == false) {
						idleTimer = 0;
					}
				}

				// Cycles 0 to 3 while walking; the draw code maps these to frames 1, 10, 11, 10.
				if ((movingRight == true) || (movingLeft == true)) {
					playerWalkFrame++;
					if (playerWalkFrame > 3) {
						playerWalkFrame = 0;
					}
				} else {
					playerWalkFrame = 0;
				}
				// move player and attack
				if ((playerAttacking == true) && (playerAlive == true)
						&& (enemyAlive == true) && (roundTimer > 0)) {
					// Player deltas are mirrored by facing, so a positive table entry always moves
					// the player forward.
					if (facingRight == true) {
						playerX = playerX + moveDeltaX[playerAction][playerActionFrame];
					}
					if (facingRight == false) {
						playerX = playerX - moveDeltaX[playerAction][playerActionFrame];
					}
					playerY = playerY + moveDeltaY[playerAction][playerActionFrame];
					playerFrame = moveFrames[playerAction][playerActionFrame];
					playerActionFrame++;
					playerAttackFrames--;
					// The decrement just before this test is what makes steps 0 to moveLength run;
					// time running out also ends the move.
					if (playerAttackFrames < 0 || roundTimer <= 0) {
						playerAttacking = false;
						playerAction = 0;
						playerActionFrame = 0;
					}
				}

				// special move, at most twice per round
				if ((specialMoveRequested == true) && (specialMoveUses < 2)) {
					// At most two starts per round; a special move overrides any move already
					// running, and the request flag is cleared only when a start happens or by
					// resetRound.
					specialMoveUses++;
					playerAttacking = true;
					// set up parameters of attack
					playerAttackFrames = moveLength[23];
					playerAction = 23;
					playerActionFrame = 0;
					jumpKickKey = false;
					lowSweepKey = false;
					walkLeftKey = false;
					walkRightKey = false;
					specialMoveRequested = false;
					if (soundOn) {
						soundPlayer.play(3);
					}

				}

				// Any tick without a running move shows frame 1, which also replaces the last
				// step's frame on the tick a move ends.
				if (playerAttacking == false) {
					playerFrame = 1;
				}

				// Walking moves 4 px per tick, only while both fighters live and time remains.
				if ((roundTimer > 0) && (playerAlive == true)
						&& (enemyAlive == true) && (movingRight == true)) {
					playerX = playerX + 4;
				}

				if ((roundTimer > 0) && (playerAlive == true)
						&& (enemyAlive == true) && (movingLeft == true)) {
					playerX = playerX - 4;
				}
				// Both fighters are clamped to x -12 to 78, the stage span in sprite coordinates.
				if (playerX > 78) {
					playerX = 78;
				}

				if (playerX < -12) {
					playerX = -12;
				}

				// y grows downwards and 66 is the floor. While airborne the drop is 2 × fallSpeed
				// with fallSpeed rising by 1 each tick: from y 50 the steps are 52, 56, 62 and
				// then 70, clamped to 66.
				if (playerY < 66) {

					fallSpeed++;
					playerY = playerY + 2 * fallSpeed;
				} else {
					fallSpeed = 0;
				}
				if (playerY > 66) {
					playerY = 66;
					fallSpeed = 0;
				}
				// Enemy movement and controls
				enemyMove = Math.abs(random.nextInt()
						/ (130000000 + 5000000 * difficulty));
				// At level 1 difficulty is 36, so enemyMove divides by 310,000,000 and spans 0 to
				// 6, and randomRoll divides by 132,000,000 and spans 0 to 16; higher levels shrink
				// both ranges.
				randomRoll = Math.abs(random.nextInt()
						/ (60000000 + 2000000 * difficulty));
				// Enemy decisions run only while it is idle; later checks in this block overwrite
				// earlier ones, so the last matching rule picks the action.
				if (playerAlive == true && enemyAlive == true
						&& enemyAttacking == false && roundTimer > 0) {
					// An enemyMove among these values is used as an action number when the player
					// is within 40 px; at difficulty 36 only 2, 4, 5 and 6 can be drawn. A
					// randomRoll of 4 swaps in the forward leap, action 9.
					if (enemyMove == 2 || enemyMove == 4 || enemyMove == 5
							|| enemyMove == 6 || enemyMove == 8
							|| enemyMove == 11 || enemyMove == 12) {
						if (randomRoll == 4) {
							enemyMove = 9;
						}
						// if enemy is near player
						if ((enemyX < (playerX + 40))
								&& (enemyX > (playerX - 40))) {
							enemyAttacking = true;
							// Distance bands override the random pick: an enemy 27 to 29 px right
							// of the player uses action 13, one 11 to 21 px right uses action 2.
							if ((enemyX < (playerX + 30))
									&& (enemyX > (playerX + 26))) {
								enemyMove = 13;
							}
							if ((enemyX < (playerX + 22))
									&& (enemyX > (playerX + 10))) {
								enemyMove = 2;
							}
							enemyActionFrames = moveLength[enemyMove];
							enemyAction = enemyMove;
							enemyActionFrame = 0;

						}

					}
					// A roll under 4, about a quarter of idle ticks at level 1, starts action 19
					// whenever the enemy is flipped.
					if (randomRoll < 4) {
						if (enemyFacingLeft == false) {
							enemyAttacking = true;
							// attack
							enemyActionFrames = moveLength[19];
							enemyAction = 19;
							enemyActionFrame = 0;
						}
					}
					// enemyPatience grows while the enemy hangs back or stays close. Past 15 it
					// charges with action 9 when enemyX < 64, otherwise action 20, whose deltas
					// move left.
					if (enemyPatience > 15) {

						if (enemyX < 64) {
							enemyAttacking = true;
							// attack
							enemyActionFrames = moveLength[9];
							enemyAction = 9;
							enemyActionFrame = 0;
							enemyPatience = 0;

						} else {
							enemyAttacking = true;
							// attack
							enemyActionFrames = moveLength[20];
							enemyAction = 20;
							enemyActionFrame = 0;
							enemyPatience = 0;
						}
					}
					// Enemy counters repeated player actions
					if (playerAction == 11
							&& repeatedActionCount > (4 - difficulty / 30)) {
						// A player who keeps restarting the jump kick is answered with action 5
						// once the count passes 4 - difficulty / 30, which is 3 at difficulty 36.
						enemyAttacking = true;
						enemyActionFrames = moveLength[5];
						enemyAction = 5;
						enemyActionFrame = 0;
					}
					// Enemy counters player low sweeps
					if (playerAction == 5 && randomRoll < 25) {
						// randomRoll tops out at 16 at difficulty 36, so at level 1 an idle enemy
						// answers every running sweep with action 11.
						enemyAttacking = true;
						enemyActionFrames = moveLength[11];
						enemyAction = 11;
						enemyActionFrame = 0;
					}
					// enemy counters special moves occasionally
					if (playerAction == 23 && randomRoll < 5) {
						// During the player's special move, a roll under 5 makes the enemy jump
						// with action 25, about 31% of idle ticks at level 1.
						enemyAttacking = true;
						enemyActionFrames = moveLength[25];
						enemyAction = 25;
						enemyActionFrame = 0;
					}

				}
				// enemy reacts when the player repeats the same move too often
				if (repeatedActionCount > (15 - level)) {
					// Outside the idle gate: once the repeat count passes 15 - level, the enemy
					// interrupts whatever it is doing with action 18, a straight leap whose lifts
					// sum to 65 px, and the count restarts.
					repeatedActionCount = 0;
					enemyAttacking = true;
					// attack
					enemyActionFrames = moveLength[18];
					enemyAction = 18;
					enemyActionFrame = 0;
				}
				// enemy jumps at player if player has been still
				if ((idleTimer > (60 - level)) && (enemyX > playerX)) {
					// After more than 60 - level ticks without a bare walk, about 5 s at level 1,
					// the enemy leaps at the player: action 21 moves left and 22 moves right,
					// chosen by the side the player is on.
					idleTimer = 0;
					enemyAttacking = true;
					// attack
					enemyActionFrames = moveLength[21];
					enemyAction = 21;
					enemyActionFrame = 0;
				}
				// enemy jumps at player if player has been still
				if ((idleTimer > (60 - level)) && (enemyX < playerX)) {
					idleTimer = 0;
					enemyAttacking = true;
					// attack
					enemyActionFrames = moveLength[22];
					enemyAction = 22;
					enemyActionFrame = 0;
				}
				// make enemy back off to prevent being pinned in corner
				if ((enemyX > playerX + 25) && (randomRoll < 8)) {
					// enemyMovingLeft lowers enemyX, so from more than 25 px right of the player
					// this walks the enemy towards them; the next check does the same from more
					// than 40 px left.
					enemyFacingLeft = false;
					enemyMovingLeft = true;
					enemyMovingRight = false;
				}

				if ((enemyX < playerX - 40) && (randomRoll < 8)) {
					enemyFacingLeft = true;
					enemyMovingLeft = false;
					enemyMovingRight = true;
				}
				// Make enemy hang back from player occasionally
				if ((enemyX < playerX + 25) && (enemyX > playerX + 16)
						&& (randomRoll < 14)) {
					// Standing still in these bands grows enemyPatience; the charge check above
					// fires on a later idle tick once it passes 15.
					enemyFacingLeft = false;
					enemyMovingLeft = false;
					enemyMovingRight = false;
					enemyPatience++;
				}

				if ((enemyX > playerX - 40) && (enemyX < playerX - 25)) {
					enemyFacingLeft = true;
					enemyMovingLeft = false;
					enemyMovingRight = false;
					enemyPatience++;
				}

				if ((enemyX < playerX + 25) && (enemyX > playerX - 20)) {
					enemyPatience++;
				}

				// The enemy's walk cycle runs like the player's and is frozen once time is up.
				if ((enemyMovingRight == true) || (enemyMovingLeft == true)) {
					enemyWalkFrame++;
					if (enemyWalkFrame > 3) {
						enemyWalkFrame = 0;
					}
				} else {
					enemyWalkFrame = 0;
				}

				if (roundTimer <= 0) {
					enemyWalkFrame = 0;
				}

				// to prevent enemy mirror walking near player
				if ((enemyX < playerX + 15) && (enemyX > playerX)) {
					// Within 15 px the enemy is turned towards the player: from the right it is
					// flipped, from the left unflipped.
					enemyFacingLeft = false;
				}
				if ((enemyX > playerX - 15) && (enemyX < playerX)) {
					enemyFacingLeft = true;
				}

				// random enemy special move
				if (enemyAction != 24 && enemyAlive && playerAlive
						&& (Math.abs(random.nextInt()
								/ (14000000 + 4000 * difficulty)) == 2)) {

					// Checked on every tick, even mid-move: at difficulty 36 the divisor
					// 14,144,000 gives values 0 to 151, and hitting exactly 2 has about a 0.7%
					// chance, roughly once every 150 ticks.
					enemyAttacking = true;
					// special
					enemyActionFrames = moveLength[24];
					enemyAction = 24;
					enemyActionFrame = 0;
					if (soundOn) {
						soundPlayer.play(3);
					}
				}

				if (((enemyAttacking == true) && (enemyAlive == true)
						&& (playerAlive == true) && (roundTimer > 0))) {

					// Enemy deltas are not mirrored, so a table's sign fixes the screen direction.
					enemyX = enemyX + moveDeltaX[enemyAction][enemyActionFrame];
					enemyY = enemyY + moveDeltaY[enemyAction][enemyActionFrame];
					enemyFrame = moveFrames[enemyAction][enemyActionFrame];
					enemyActionFrame++;
					enemyActionFrames--;
					if (enemyActionFrames < 0 || roundTimer <= 0) {
						enemyAttacking = false;
						enemyAction = 0;
						enemyActionFrame = 0;
					}
				}
				if (enemyAttacking == false) {
					enemyFrame = 1;
				}

				// A sweep against a facing enemy forces frame 2 when counterRoll is below 4 + 4 ×
				// stageNumber, 8 at stage 1; that frame has a live strike box, so the enemy's hit
				// test below can land this tick.
				if (playerAction == 5
						&& counterRoll < 4 + (stageNumber * 4)
						&& enemyAlive == true && facingRight != enemyFacingLeft) {
					enemyFrame = 2;
				}

				// From stage 2 the high kick does the same with frame 3 when counterRoll is below
				// 11.
				if (playerAction == 8 && stageNumber > 1 && counterRoll < 11
						&& enemyAlive == true && facingRight != enemyFacingLeft) {
					enemyFrame = 3;
				}

				// Enemy walk speed is stageNumber + 1 px per tick: 2 at stage 1, 4 at stage 3.
				if ((roundTimer > 0) && (enemyAlive == true)
						&& (playerAlive == true) && (enemyMovingRight == true)) {
					enemyX = enemyX + (stageNumber + 1);
				}

				if ((roundTimer > 0) && (enemyAlive == true)
						&& (playerAlive == true) && (enemyMovingLeft == true)) {
					enemyX = enemyX - (stageNumber + 1);
				}
				if (enemyX > 78) {
					enemyX = 78;
				}

				if (enemyX < -12) {
					enemyX = -12;
				}

				if (enemyY < 66) {

					enemyFallSpeed++;
					enemyY = enemyY + 2 * enemyFallSpeed;
				} else {
					enemyFallSpeed = 0;
				}
				if (enemyY > 66) {
					enemyY = 66;
					enemyFallSpeed = 0;
				}
				shakeOffset = 0;
				// Player strike area in screen pixels, mirrored about 76 when facing left: frame 6
				// {55, 8, 57, 12} at x 40 covers 95 to 97 facing right and 59 to 61 facing left.
				if (facingRight) {
					playerBoxLeft = playerX + strikeBoxes[playerFrame][0];
					playerBoxTop = playerY + strikeBoxes[playerFrame][1];
					playerBoxRight = playerX + strikeBoxes[playerFrame][2];
					playerBoxBottom = playerY + strikeBoxes[playerFrame][3];
				} else {
					playerBoxLeft = playerX + 76 - strikeBoxes[playerFrame][2];
					playerBoxTop = playerY + strikeBoxes[playerFrame][1];
					playerBoxRight = playerX + 76 - strikeBoxes[playerFrame][0];
					playerBoxBottom = playerY + strikeBoxes[playerFrame][3];
				}

				// detect enemy hits
				playerAttackDamage = 0;

				// Each test below overwrites playerAttackDamage, so the body test, run last, wins:
				// 6 if the body is touched, else 5, else 4. Damage is taken on every tick the
				// areas overlap.
				if (hitsEnemyKick(playerBoxLeft, playerBoxTop, playerBoxRight,
						playerBoxBottom)) {
					playerAttackDamage = 4;

					enemyAttacking = true;
					enemyActionFrames = moveLength[13];
					enemyActionFrame = 0;
					// the knock back direction depends on the relative
					// facings
					if (facingRight == true && enemyFacingLeft == false) {
						// Knock-back direction: the enemy's unmirrored deltas push 14 and 16 right
						// and 13 and 15 left. Facing each other gives 13 or 14, which show hit
						// frame 9; same-facing hits give 15 or 16, which stay on frame 1.
						enemyAction = 14;
					}
					if (facingRight == false && enemyFacingLeft == true) {
						enemyAction = 13;
					}
					if (facingRight == false && enemyFacingLeft == false) {
						enemyAction = 16;
					}
					if (facingRight == true && enemyFacingLeft == true) {
						enemyAction = 15;
					}
				}
				if (hitsEnemySweep(playerBoxLeft, playerBoxTop, playerBoxRight,
						playerBoxBottom)) {
					playerAttackDamage = 4;

					enemyAttacking = true;
					enemyActionFrames = moveLength[13];
					enemyActionFrame = 0;
					// the knock back direction depends on the relative
					// facings
					if (facingRight == true && enemyFacingLeft == false) {
						enemyAction = 14;
					}
					if (facingRight == false && enemyFacingLeft == true) {
						enemyAction = 13;
					}
					if (facingRight == false && enemyFacingLeft == false) {
						enemyAction = 16;
					}
					if (facingRight == true && enemyFacingLeft == true) {
						enemyAction = 15;
					}
				}
				if (hitsEnemyAttackBox(playerBoxLeft, playerBoxTop,
						playerBoxRight, playerBoxBottom)) {
					playerAttackDamage = 5;
					enemyAttacking = true;
					enemyActionFrames = moveLength[13];
					enemyActionFrame = 0;
					if (facingRight == true && enemyFacingLeft == false) {
						enemyAction = 14;
					}
					if (facingRight == false && enemyFacingLeft == true) {
						enemyAction = 13;
					}
					if (facingRight == false && enemyFacingLeft == false) {
						enemyAction = 16;
					}
					if (facingRight == true && enemyFacingLeft == true) {
						enemyAction = 15;
					}

				}

				if (hitsEnemyBody(playerBoxLeft, playerBoxTop, playerBoxRight,
						playerBoxBottom)) {
					playerAttackDamage = 6;
					enemyAttacking = true;
					enemyActionFrames = moveLength[13];
					enemyActionFrame = 0;
					if (facingRight == true && enemyFacingLeft == false) {
						enemyAction = 14;
					}
					if (facingRight == false && enemyFacingLeft == true) {
						enemyAction = 13;
					}
					if (facingRight == false && enemyFacingLeft == false) {
						enemyAction = 16;
					}
					if (facingRight == true && enemyFacingLeft == true) {
						enemyAction = 15;
					}

				}
				enemyHealth = enemyHealth - playerAttackDamage;
				// The cheat removes a further playerAttackDamage × 3 / 2 in integer arithmetic: a
				// body hit then takes 6 + 9 = 15, a kick 4 + 6 = 10.
				if (cheatActive == true) {
					// triple power cheat: extra damage
					enemyHealth = enemyHealth - (playerAttackDamage * 3 / 2);
				}

				if (playerAttackDamage > 0) {

					if (soundOn) {
						soundPlayer.play(1);
					}
					// Score gains the damage plus level / 2: a body hit at level 3 is 6 + 1 = 7
					// points.
					score = score + playerAttackDamage + ((level) / 2);

					if (score > highscore) {
						highscore = score;
					}
				}

				// This runs every tick while health stays below 1, so roundEndTimer keeps counting
				// up to the checks at 45.
				if (enemyHealth < 1) {
					enemyAlive = false;
					roundEndTimer++;
					enemyY = 66;

				}

				// Enemy strike area, mirrored about 76 when the enemy is flipped (enemyFacingLeft
				// false).
				if (enemyFacingLeft) {
					enemyBoxLeft = enemyX + strikeBoxes[enemyFrame][0];
					enemyBoxTop = enemyY + strikeBoxes[enemyFrame][1];
					enemyBoxRight = enemyX + strikeBoxes[enemyFrame][2];
					enemyBoxBottom = enemyY + strikeBoxes[enemyFrame][3];
				} else {
					enemyBoxLeft = enemyX + 76 - strikeBoxes[enemyFrame][2];
					enemyBoxTop = enemyY + strikeBoxes[enemyFrame][1];
					enemyBoxRight = enemyX + 76 - strikeBoxes[enemyFrame][0];
					enemyBoxBottom = enemyY + strikeBoxes[enemyFrame][3];
				}

				// calculate player hit damage and update health
				if (enemyFrame > 1) {
					// Enemy hits are tested only for frames above 1. The player's regions are
					// tested in the order body, attack box, kick, sweep, and the last overlap sets
					// the damage, so a kick or sweep overlap outranks the body's 6.
					enemyHitDamage = 0;
					if (hitsPlayerBody(enemyBoxLeft, enemyBoxTop,
							enemyBoxRight, enemyBoxBottom)) {
						playerAttacking = true;
						enemyHitDamage = 6;

						playerAttackFrames = moveLength[13];
						playerActionFrame = 0;
						// Player knock-back picks 13 to 16 from the relative facing and applies
						// them through the player's mirrored deltas.
						if (facingRight == true && enemyFacingLeft == false) {
							playerAction = 13;
						}
						if (facingRight == false && enemyFacingLeft == true) {
							playerAction = 14;
						}
						if (facingRight == false && enemyFacingLeft == false) {
							playerAction = 15;
						}
						if (facingRight == true && enemyFacingLeft == true) {
							playerAction = 16;
						}

					}
					if (hitsPlayerAttackBox(enemyBoxLeft, enemyBoxTop,
							enemyBoxRight, enemyBoxBottom)) {
						playerAttacking = true;
						enemyHitDamage = 5;

						playerAttackFrames = moveLength[13];
						playerActionFrame = 0;
						if (facingRight == true && enemyFacingLeft == false) {
							playerAction = 13;
						}
						if (facingRight == false && enemyFacingLeft == true) {
							playerAction = 14;
						}
						if (facingRight == false && enemyFacingLeft == false) {
							playerAction = 15;
						}
						if (facingRight == true && enemyFacingLeft == true) {
							playerAction = 16;
						}

					}
					if (hitsPlayerKick(enemyBoxLeft, enemyBoxTop, enemyBoxRight,
							enemyBoxBottom)) {
						enemyHitDamage = 4;

						playerAttacking = true;
						playerAttackFrames = moveLength[13];
						playerActionFrame = 0;
						if (facingRight == true && enemyFacingLeft == false) {
							playerAction = 13;
						}
						if (facingRight == false && enemyFacingLeft == true) {
							playerAction = 14;
						}
						if (facingRight == false && enemyFacingLeft == false) {
							playerAction = 15;
						}
						if (facingRight == true && enemyFacingLeft == true) {
							playerAction = 16;
						}

					}
					if (hitsPlayerSweep(enemyBoxLeft, enemyBoxTop,
							enemyBoxRight, enemyBoxBottom)) {
						enemyHitDamage = 4;

						playerAttacking = true;
						playerAttackFrames = moveLength[13];
						playerActionFrame = 0;
						if (facingRight == true && enemyFacingLeft == false) {
							playerAction = 13;
						}
						if (facingRight == false && enemyFacingLeft == true) {
							playerAction = 14;
						}
						if (facingRight == false && enemyFacingLeft == false) {
							playerAction = 15;
						}
						if (facingRight == true && enemyFacingLeft == true) {
							playerAction = 16;
						}

					}
					// Damage is applied only inside this frame > 1 block; paint also reads
					// enemyHitDamage to draw the hit effect.
					playerHealth = playerHealth - enemyHitDamage;

					if (enemyHitDamage > 0) {
						if (soundOn) {
							soundPlayer.play(2);
						}
						// The shake goes against the player's facing: -2 when facing right.
						if (facingRight) {
							shakeOffset = -2;
						} else {
							shakeOffset = 2;
						}
					}

				}

				if (playerHealth < 1) {
					playerAlive = false;
					// If both fall on the same tick, the enemy branch above has already counted
					// this tick.
					if (enemyAlive == true) {
						roundEndTimer++;
					}
					playerY = 66;
				}
				// A time-out with both fighters alive also starts the 45-tick end sequence.
				if ((roundTimer <= 0) && (playerAlive == true)
						&& (enemyAlive == true)) {
					roundEndTimer++;
				}

				// set up victory frame
				if (enemyAlive == true && playerAlive == false
						&& roundEndTimer == 1) {
					// On the first end tick the winner's sheet is replaced by a whole victory
					// image and the loser's by a dead image; ids 0 to 3 follow the order used by
					// loadCharacterSprites, and any other id falls back to id 0's file.
					String victoryImageName = "/girlVictory.png";
					if (enemyCharacter == 1) {
						victoryImageName = "/willVictory.png";
					}
					if (enemyCharacter == 2) {
						victoryImageName = "/girlVictoryalt.png";
					}
					if (enemyCharacter == 3) {
						victoryImageName = "/willVictoryalt.png";
					}

					try {

						enemySprite = Image.createImage(victoryImageName);
					} catch (IOException e) {
					}

				}

				// show player dead screen
				if (enemyAlive == true && playerAlive == false
						&& roundEndTimer == 1) {
					String deadImageName = "/allenemyDead.png";
					if (playerCharacter == 1) {
						deadImageName = "/allmenDead.png";
					}
					if (playerCharacter == 2) {
						deadImageName = "/allenemyaltDead.png";
					}
					if (playerCharacter == 3) {
						deadImageName = "/allmenaltDead.png";
					}
					try {

						playerSprite = Image.createImage(deadImageName);
					} catch (IOException e) {
					}

				}

				// enemy dies
				if (enemyAlive == false && playerAlive == true
						&& roundEndTimer == 1) {
					String victoryImageName = "/girlVictory.png";
					if (playerCharacter == 1) {
						victoryImageName = "/willVictory.png";
					}
					if (playerCharacter == 2) {
						victoryImageName = "/girlVictoryalt.png";
					}
					if (playerCharacter == 3) {
						victoryImageName = "/willVictoryalt.png";
					}
					try {

						playerSprite = Image.createImage(victoryImageName);
					} catch (IOException e) {
					}

				}

				// show enemy dead screen
				if (enemyAlive == false && playerAlive == true
						&& roundEndTimer == 1) {
					String deadImageName = "/allenemyDead.png";
					if (enemyCharacter == 1) {
						deadImageName = "/allmenDead.png";
					}
					if (enemyCharacter == 2) {
						deadImageName = "/allenemyaltDead.png";
					}
					if (enemyCharacter == 3) {
						deadImageName = "/allmenaltDead.png";
					}
					try {

						enemySprite = Image.createImage(deadImageName);
					} catch (IOException e) {
					}

				}

				// both players still alive

				if ((roundEndTimer == 45) && (enemyAlive == true)
						&& (playerAlive == true)) {

					// On a time-out the enemy's victory image loads at tick 45, the same tick the
					// round is scored.
					String victoryImageName = "/girlVictory.png";
					if (enemyCharacter == 1) {
						victoryImageName = "/willVictory.png";
					}
					if (enemyCharacter == 2) {
						victoryImageName = "/girlVictoryalt.png";
					}
					if (enemyCharacter == 3) {
						victoryImageName = "/willVictoryalt.png";
					}
					try {

						enemySprite = Image.createImage(victoryImageName);
					} catch (IOException e) {
					}

				}

				// Round scoring: higher health takes the round, and a tie gives it to no one. A
				// match ends after round 3 or two wins by either side, advancing level and
				// stageNumber; otherwise the next round starts through Ready.
				if (roundEndTimer == 45) {
					difficulty = difficulty + 4;
					specialMoveUses = 0;
					keyBuffer = "";

					if (playerHealth > enemyHealth) {
						playerWins++;
					}
					if (playerHealth < enemyHealth) {
						enemyWins++;
					}
					if ((roundNumber == 3) || (playerWins > 1)
							|| (enemyWins > 1)) {
						// last round so go to the winning screen
						level++;
						// Equal round counts leave playerWon false.
						if (playerWins > enemyWins) {
							playerWon = true;
						} else {
							playerWon = false;
						}
						resetRound();
						roundNumber = 1;

						// stageNumber can reach 4 here; the winning screen decides whether that
						// ends Challenge.
						stageNumber = (stageNumber + 1);

						try {

							backgroundImage = Image
									.createImage("/menu-bg1.png");
						} catch (Exception e) {
						}

						state = "WinningScreen";

					} else {
						// The next round reloads both sheets because the end-of-round poses
						// replaced them.
						roundNumber++;
						resetRound();

						loadCharacterSprites(playerCharacter, enemyCharacter);
						state = "Ready";
					}
				}

			}

			// handle player / enemy death
			if ((playerAlive == false) || (enemyAlive == false)) {
				// These run in every state: once a fighter is down both sit on the floor and any
				// running move is cancelled, which keeps the pose images still.
				playerY = 66;
				enemyY = 66;
			}

			if ((playerAlive == false) || (enemyAlive == false)) {
				playerAttacking = false;
				enemyAttacking = false;
				playerAttackFrames = 0;
				enemyActionFrames = 0;
			}

			// Versus screen
			if (state == "Versus") {
				// Win counts restart for the new opponent while the versus screen shows.
				playerWins = 0;
				enemyWins = 0;

				versusTimer++;
				// After 40 ticks, about 3.4 s, the stage background for stageNumber 1 to 3 loads;
				// nulling the sheets first lets the collector free them before the background and
				// fresh sheets load.
				if (versusTimer == 40) {
					playerSprite = null;
					enemySprite = null;
					try {
						if (stageNumber == 1) {
							backgroundImage = Image.createImage("/bg1.png");
						}
						if (stageNumber == 2) {
							backgroundImage = Image.createImage("/bg2.png");
						}
						if (stageNumber == 3) {
							backgroundImage = Image.createImage("/bg3.png");
						}

					} catch (Exception e) {
					}
					System.gc();
					loadCharacterSprites(playerCharacter, enemyCharacter);
					state = "Ready";
				}

			}
			// restart after death screen
			if ((state == "gameover")) {
				// Game over shows for 60 ticks, about 5 s, then returns to the menu.
				gameOverTimer++;
				if (gameOverTimer == 60) {

					state = "Options";
				}

			}
			// Go to winning screen at the end of the game
			if (state == "WinningScreen") {
				// After 50 ticks the match result is acted on.
				winScreenTimer++;
				if (winScreenTimer == 50) {
					winScreenTimer = 0;
					// A win moves on while stages remain in Challenge, or always in Tournament,
					// with a bonus of 200 per round won.
					if (playerWon && (stageNumber < 4 || gameMode == "mode2")) {
						score = score + (200 * playerWins);
						// player has beaten an opponent
						enemyCharacter++;

						// The next opponent skips the player's id and wraps above 3; the pair of
						// checks runs twice because a wrap can land on the player. Player 0 with
						// opponent 3: 4 wraps to 0, which equals the player, so the second pass
						// makes it 1.
						if (enemyCharacter == playerCharacter) {
							enemyCharacter = playerCharacter + 1;
						}
						if (enemyCharacter > 3) {
							enemyCharacter = 0;
						}

						if (enemyCharacter == playerCharacter) {
							enemyCharacter = playerCharacter + 1;
						}
						if (enemyCharacter > 3) {
							enemyCharacter = 0;
						}

						loadCharacterSprites(playerCharacter, enemyCharacter);
						playerWins = 0;
						enemyWins = 0;
						// Only Tournament gets here past stage 3; it cycles back to stage 1 while
						// level keeps rising.
						if (stageNumber > 3) {
							stageNumber = 1;
						}
						resetRound();
						state = "Versus";
					} else {
						// player has beaten all 3 opponents in challenge mode
						if (playerWon && stageNumber > 3
								&& gameMode == "mode1" && unlockedCount < 4) {
							// Clearing all three stages of Challenge unlocks one more character,
							// up to 4, and saves it; any other ending, win or loss, goes straight
							// to game over.
							unlockedCount++;
							if (unlockedCount > 4) {
								unlockedCount = 4;
							}
							saveUnlocks();
							unlockedThisRound = true;

						}

						// The high score is written at every game over.
						saveHighscore();
						state = "gameover";
					}
				}
			}

			// Ready lasts 27 ticks; paint shows the level and round for the first 12, then the
			// fight banner.
			if (state == "Ready") {
				readyTimer++;
				if (readyTimer > 26) {
					specialMoveUses = 0;
					state = "Playing";
				}

			}

			animTick++;
			if (animTick > 20) {
				animTick = 0;
			}
			// Blink every second counter
			blinkToggle = !blinkToggle;
			// blinkState flips every second tick.
			if (blinkToggle == true) {
				blinkState = !blinkState;
			}
			// randomRoll is reused here for scenery counters; the fight code draws a fresh value
			// before reading it again.
			randomRoll = Math.abs(random.nextInt() / (170000000));
			if (randomRoll > 5) {
				cloudOffset++;
			}
			if ((randomRoll == 2) && (waveHeight > 10)) {
				waveHeight = waveHeight - 2;
			}
			if ((randomRoll == 3) && (waveHeight < 63)) {
				waveHeight = waveHeight + 2;
			}
			if (cloudOffset > 300) {
				cloudOffset = -100;
			}
			// Splash animation clock, 49 ticks per cycle.
			splashFrame++;
			if (splashFrame > 48) {
				splashFrame = 0;
			}

			// This runs after all updates, so previousState is the state about to be painted; the
			// pause state is excluded so resuming returns to the fight.
			if (state != "Quit") {
				// remember the state to resume from the pause screen
				previousState = state;
			}
			repaint();

			// pause a running fight when the canvas is shown again
			if (pauseRequested && (state == "Playing" || state == "Ready")) {
				// Pausing comes after repaint, so the pause overlay appears from the next tick's
				// paint.
				state = "Quit";
				pauseRequested = false;
			}
		}

	}

	/**
	 * Draws the screen named by state. Ready draws the fight scene, then its banner over it.
	 */
	public void paint(Graphics g) {

		// DirectGraphics supplies the horizontal flip used for mirrored fighters.
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

		if (state == "slogo") {

			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		}

		if (state == "Splash") {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Ticks 35 to 99 animate the title and two fighters cut from the sprite sheets; ticks
			// 15 to 34 draw the loading screen below over the background.
			if (frameCounter >= 35 && frameCounter < 100) {
				// The title drops with splashFrame to 25 px and climbs back: frame 30 puts it at
				// 50 - 30 = 20.
				int titleHeight = splashFrame;
				if (splashFrame > 25) {
					titleHeight = 50 - splashFrame;
				}

				g.drawImage(effectImage, 35, titleHeight, Graphics.TOP
						| Graphics.LEFT);

				// Clip to one frame's width, then offset the whole sheet so that frame lands
				// inside the clip.
				g.setClip(
						(splashSpriteX[splashFrame]) + 6
								- frameLeftPad[splashFrameMap[splashFrame]],
						75 - splashSpriteY[splashFrame],
						frameWidth[splashFrameMap[splashFrame]], 40);
				dg
						.drawImage(
								playerSprite,
								(6 + splashSpriteX[splashFrame])
										- frameLeftPad[splashFrameMap[splashFrame]]
										- frameOffsetX[splashFrameMap[splashFrame]],
								75 - splashSpriteY[splashFrame], 0, 0);
				g.setClip(
						30 + (splashSpriteX[splashFrame]) + 38
								- frameRightPad[splashFrameMap[splashFrame]],
						75 - splashSpriteY[splashFrame],
						frameWidth[splashFrameMap[splashFrame]], 40);
				// The mirrored enemy uses the same 550-wide reversed-sheet formula as the fight
				// scene.
				dg
						.drawImage(
								enemySprite,
								((68 + splashSpriteX[splashFrame])
										- frameRightPad[splashFrameMap[splashFrame]]
										- 550
										+ frameOffsetX[splashFrameMap[splashFrame]]
										+ frameWidth[splashFrameMap[splashFrame]]),
								75 - splashSpriteY[splashFrame], 0, DirectGraphics.FLIP_HORIZONTAL);

			}
			if (frameCounter >= 15 && frameCounter < 35) {
				// loading animation
				int col = 255;
				// From tick 32 the white fades: 255, 245, 235 on ticks 32 to 34.
				if (frameCounter >= 32) {
					col = 255 - ((frameCounter - 32) * 10);
				}

				g.setColor(col, col, col);
				g.fillRect(0, 0, 128, 128);
				g.setColor(0, 0, 0);
				g.drawString("Fighting Inferno", 22, 40, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("Loading...", 39, 80, Graphics.TOP | Graphics.LEFT);
				g.setColor(0, 0, 0);
				g.drawRect(14, 60, 100, 11);
				g.setColor(0, 0, 255);
				// The bar grows 5 px per tick: tick 25 fills 100 × 10 / 20 = 50 px.
				g.fillRect(15, 61, 100 * (frameCounter - 15) / 20, 10);

			}
		}
		if (state == "Options") {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Draws the rows from menuScroll through item 6, 12 px apart; the selected row is
			// white and the rest grey.
			for (int m = menuScroll; m < Math.min(7, 7 + menuScroll); m++) {
				g.setColor(170, 170, 170);
				if (menuIndex == m) {
					g.setColor(255, 255, 255);
				}
				String menuToDisplay = menuItems[m];
				if (menuToDisplay.equals("Sound ")) {
					if (soundOn)
						menuToDisplay += "on";
					else
						menuToDisplay += "off";
				}
				g.drawString(menuToDisplay, 30, 12 + ((m - menuScroll) * 12),
						Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(255, 0, 0);
			g.fillRect(2, 110, 40, 16);
			g.setColor(0, 0, 0);
			g.drawRect(2, 110, 40, 16);
			g.setColor(255, 255, 255);
			g.drawString("Select", 5, 114, Graphics.TOP | Graphics.LEFT);
		}

		// Start of character choice
		if (state == "Choice") {
			// playerSprite holds the character-select picture here and effectImage the lock
			// overlay, both loaded when Challenge or Tournament is chosen.
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			String playerName = "Naiseng";
			if (playerCharacter == 1) {
				playerName = "Prince T";
			}
			if (playerCharacter == 2) {
				playerName = " Alexis";
			}
			if (playerCharacter == 3) {
				playerName = " Draken";
			}
			g.drawString(playerName, 40, 70, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 0, 0);
			g.fillRect(2, 110, 40, 16);
			g.setColor(0, 0, 0);
			g.drawRect(2, 110, 40, 16);
			g.setColor(255, 255, 255);
			g.drawString("Select", 5, 114, Graphics.TOP | Graphics.LEFT);
			g.drawImage(playerSprite, 2, 5, Graphics.TOP | Graphics.LEFT);

			// Each locked slot, 30 px apart from x 32, is covered by the overlay; unlockedCount 2
			// covers the slots at 62 and 92.
			if (unlockedCount < 2) {
				g.drawImage(effectImage, 32, 5, Graphics.TOP | Graphics.LEFT);
			}
			if (unlockedCount < 3) {
				g.drawImage(effectImage, 62, 5, Graphics.TOP | Graphics.LEFT);
			}
			if (unlockedCount < 4) {
				g.drawImage(effectImage, 92, 5, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 255);
			// The selection frame moves 30 px per character id.
			g.drawRect(2 + playerCharacter * 30, 5, 30, 43);

		}
		// End of character choice

		// start of high score
		if (state == "highscore") {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString("Highscore " + highscore, 20, 50, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(255, 0, 0);
			g.fillRect(2, 110, 40, 16);
			g.setColor(0, 0, 0);
			g.drawRect(2, 110, 40, 16);
			g.setColor(255, 255, 255);
			g.drawString("Back", 5, 114, Graphics.TOP | Graphics.LEFT);
		}
		// end of high score

		if (state == "Versus") {
			// backgroundImage is still the menu background here; the stage background loads at
			// versus tick 40.
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);

			if (stageNumber == 1)
				g.drawString("Shangri La", 32, 30, Graphics.TOP | Graphics.LEFT);
			if (stageNumber == 2)
				g.drawString(" New York", 32, 30, Graphics.TOP | Graphics.LEFT);
			if (stageNumber == 3)
				g.drawString(" Mexico", 32, 30, Graphics.TOP | Graphics.LEFT);
			g.drawString("  LEVEL " + level, 32, 45, Graphics.TOP
					| Graphics.LEFT);

			g.setClip(15, 70, 35, 40);
			g.clipRect(15, 70, 35, 40);
			// With the 35 × 40 clip at x 15, only the sheet's leftmost columns, the standing
			// frame, show.
			dg.drawImage(playerSprite, 15, 70, 0, 0);

			g.setClip(76, 70, 35, 40);
			g.clipRect(76, 70, 35, 40);
			// Flipped, a sheet 550 wide drawn at -440 ends at x 110, so the clip from 76 shows its
			// first columns mirrored.
			dg.drawImage(enemySprite, -440, 70, 0, DirectGraphics.FLIP_HORIZONTAL);
			// draw screen boundaries
			g.setClip(0, 0, 128, 128);
			g.clipRect(0, 0, 128, 128);
			g.drawString("Vs", 56, 90, Graphics.TOP | Graphics.LEFT);
		}

		if (state == "gameover") {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			g.setColor(255, 255, 255);
			// Text shifts down 15 px unless the unlock message needs the lower rows.
			int textOffset = 15;
			if (unlockedThisRound)
				textOffset = 0;
			if (gameMode == "mode1") {
				g.drawString("Challenge complete!", 10, 20 + textOffset,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("Score: " + score, 10, 40 + textOffset, Graphics.TOP
						| Graphics.LEFT);
				if (unlockedThisRound && stageNumber == 4) {
					g.drawString("Character Unlocked: ", 10, 60, Graphics.TOP
							| Graphics.LEFT);
					if (unlockedCount == 2)
						g.drawString("Prince T", 10, 80, Graphics.TOP
								| Graphics.LEFT);
					if (unlockedCount == 3)
						g.drawString(" Alexis", 10, 80, Graphics.TOP
								| Graphics.LEFT);
					if (unlockedCount == 4)
						g.drawString(" Draken", 10, 80, Graphics.TOP
								| Graphics.LEFT);
				}
			}
			if (gameMode == "mode2") {
				g.drawString("End Of Tournament", 10, 20 + textOffset, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("Score: " + score, 10, 40 + textOffset, Graphics.TOP
						| Graphics.LEFT);
			}

		}
		// draw winning screen
		if (state == "WinningScreen") {
			// The winner's picture is whatever image the end-of-round code left in playerSprite or
			// enemySprite.
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			String winnerName = "";

			if (playerWon) {
				if (playerCharacter == 0)
					winnerName += "Naiseng";
				if (playerCharacter == 1)
					winnerName += "Prince T";
				if (playerCharacter == 2)
					winnerName += " Alexis";
				if (playerCharacter == 3)
					winnerName += " Draken";
				g.drawImage(playerSprite, 55, 50, Graphics.TOP | Graphics.LEFT);
			} else {
				if (enemyCharacter == 0)
					winnerName += "Naiseng";
				if (enemyCharacter == 1)
					winnerName += "Prince T";
				if (enemyCharacter == 2)
					winnerName += " Alexis";
				if (enemyCharacter == 3)
					winnerName += " Draken";
				g.drawImage(enemySprite, 55, 50, Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 255);
			g.drawString("Winner: ", 35, 15, Graphics.TOP | Graphics.LEFT);
			g.drawString(winnerName, 35, 30, Graphics.TOP | Graphics.LEFT);

			// Matches the 200-per-round bonus added when the winning screen ends.
			if (playerWon) {
				g.drawString("Bonus: " + (playerWins * 200), 8, 110,
						Graphics.TOP | Graphics.LEFT);
			}

		}

		if (state == "textScroll") {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 0, 0);
			g.fillRect(2, 110, 45, 16);
			g.setColor(0, 0, 0);
			g.drawRect(2, 110, 45, 16);
			g.setColor(255, 255, 255);
			g.drawString("Back", 5, 114, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			// Draws linesPerPage rows from scrollOffset; keyPressed keeps the index inside the 150
			// slots.
			for (int m = 0; m < linesPerPage; m++) {
				g.drawString(textLines[m + scrollOffset], 4, 12 + (m * 12),
						Graphics.TOP | Graphics.LEFT);
			}

		}

		// Ready paints the fight scene too, so its banner further down appears on top.
		if (state == "Playing" || state == "Ready") {
			// background
			g.drawImage(backgroundImage, 0 + shakeOffset, 0, Graphics.TOP
					| Graphics.LEFT);

			// health bars
			g.setColor(0, 0, 0);
			g.drawRect(10 + shakeOffset, 119, 34, 7);
			g.drawRect(76 + shakeOffset, 119, 34, 7);
			g.setColor(255, 0, 0);
			// Bars hold health / 3, 33 px at full health in a 34 px frame, and the enemy bar is
			// anchored at its right end; health at or below zero gives a width fillRect treats as
			// nothing to draw.
			g.fillRect(11 + shakeOffset, 120, (playerHealth / 3), 6);
			g.fillRect(110 - (enemyHealth / 3) + shakeOffset, 120,
					(enemyHealth / 3), 6);

			// draw enemy
			if (enemyAlive == true && playerAlive == true) {

				// While both are alive, frames are cut from the sheets, with frame 1 replaced by
				// the walk cycle; after a knock-out the whole pose images are drawn further down
				// instead.
				if (enemyFrame > 1) {
					if (enemyFacingLeft) {
						g.setClip((enemyX + 38 - frameLeftPad[enemyFrame]),
								enemyY, frameWidth[enemyFrame], 40);
						g.clipRect((enemyX + 38 - frameLeftPad[enemyFrame]),
								enemyY, frameWidth[enemyFrame], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameLeftPad[enemyFrame]
								- frameOffsetX[enemyFrame], enemyY, 0, 0);
					} else {
						// Mirrored frame, drawn with DirectGraphics.FLIP_HORIZONTAL. The sheet is
						// reversed, so frame n lies at W - offset - width from the drawn left edge;
						// this formula takes W as 550. For frame 1 (offset 0, width 36) the sheet
						// is drawn at x - 514.
						g.setClip((enemyX + 38 - frameRightPad[enemyFrame]),
								enemyY, frameWidth[enemyFrame], 40);
						g.clipRect((enemyX + 38 - frameRightPad[enemyFrame]),
								enemyY, frameWidth[enemyFrame], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameRightPad[enemyFrame] - 550
								+ frameOffsetX[enemyFrame]
								+ frameWidth[enemyFrame], enemyY, 0,
								DirectGraphics.FLIP_HORIZONTAL);

					}

				}
				if (enemyFrame == 1) {
					// draw walk animation
					if (enemyFacingLeft && enemyWalkFrame == 0) {
						g.setClip(enemyX + 38 - frameLeftPad[1], enemyY,
								frameWidth[1], 40);
						g.clipRect(enemyX + 38 - frameLeftPad[1], enemyY,
								frameWidth[1], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameLeftPad[1] - frameOffsetX[1], enemyY, 0,
								0);
					}
					if (enemyFacingLeft && enemyWalkFrame == 1) {
						g.setClip(enemyX + 38 - frameLeftPad[10], enemyY,
								frameWidth[10], 40);
						g.clipRect(enemyX + 38 - frameLeftPad[10], enemyY,
								frameWidth[10], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameLeftPad[10] - frameOffsetX[10], enemyY,
								0, 0);
					}
					if (enemyFacingLeft && enemyWalkFrame == 2) {
						g.setClip(enemyX + 38 - frameLeftPad[11], enemyY,
								frameWidth[11], 40);
						g.clipRect(enemyX + 38 - frameLeftPad[11], enemyY,
								frameWidth[11], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameLeftPad[11] - frameOffsetX[11], enemyY,
								0, 0);
					}
					if (enemyFacingLeft && enemyWalkFrame == 3) {
						g.setClip(enemyX + 38 - frameLeftPad[10], enemyY,
								frameWidth[10], 40);
						g.clipRect(enemyX + 38 - frameLeftPad[10], enemyY,
								frameWidth[10], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameLeftPad[10] - frameOffsetX[10], enemyY,
								0, 0);
					}
					if (enemyFacingLeft == false && enemyWalkFrame == 0) {
						g.setClip(enemyX + 38 - frameRightPad[1], enemyY,
								frameWidth[1], 40);
						g.clipRect(enemyX + 38 - frameRightPad[1], enemyY,
								frameWidth[1], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameRightPad[1] - 550 + frameOffsetX[1]
								+ frameWidth[1], enemyY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					if (enemyFacingLeft == false && enemyWalkFrame == 1) {
						g.setClip(enemyX + 38 - frameRightPad[10], enemyY,
								frameWidth[10], 40);
						g.clipRect(enemyX + 38 - frameRightPad[10], enemyY,
								frameWidth[10], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameRightPad[10] - 550 + frameOffsetX[10]
								+ frameWidth[10], enemyY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					if (enemyFacingLeft == false && enemyWalkFrame == 2) {
						g.setClip(enemyX + 38 - frameRightPad[11], enemyY,
								frameWidth[11], 40);
						g.clipRect(enemyX + 38 - frameRightPad[11], enemyY,
								frameWidth[11], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameRightPad[11] - 550 + frameOffsetX[11]
								+ frameWidth[11], enemyY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					if (enemyFacingLeft == false && enemyWalkFrame == 3) {
						g.setClip(enemyX + 38 - frameRightPad[10], enemyY,
								frameWidth[10], 40);
						g.clipRect(enemyX + 38 - frameRightPad[10], enemyY,
								frameWidth[10], 40);
						dg.drawImage(enemySprite, enemyX + 38
								- frameRightPad[10] - 550 + frameOffsetX[10]
								+ frameWidth[10], enemyY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}

				}

			}

			// draw player
			if (playerAlive == true && enemyAlive == true) {
				// Player drawing mirrors the enemy's, with facingRight true drawn unflipped; the
				// clip is then reset to the full 128 × 128 screen so later text is not cut.
				if (playerFrame > 1) {

					if (facingRight) {
						g.setClip((playerX + 38 - frameLeftPad[playerFrame]),
								playerY, frameWidth[playerFrame], 40);
						g.clipRect((playerX + 38 - frameLeftPad[playerFrame]),
								playerY, frameWidth[playerFrame], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameLeftPad[playerFrame]
								- frameOffsetX[playerFrame], playerY, 0, 0);
					} else {
						g.setClip((playerX + 38 - frameRightPad[playerFrame]),
								playerY, frameWidth[playerFrame], 40);
						g.clipRect((playerX + 38 - frameRightPad[playerFrame]),
								playerY, frameWidth[playerFrame], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameRightPad[playerFrame] - 550
								+ frameOffsetX[playerFrame]
								+ frameWidth[playerFrame], playerY, 0,
								DirectGraphics.FLIP_HORIZONTAL);

					}

				}
				if (playerFrame == 1) {
					// draw walk animation
					if (facingRight && playerWalkFrame == 0) {
						g.setClip(playerX + 38 - frameLeftPad[1], playerY,
								frameWidth[1], 40);
						g.clipRect(playerX + 38 - frameLeftPad[1], playerY,
								frameWidth[1], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameLeftPad[1] - frameOffsetX[1], playerY, 0,
								0);
					}
					if (facingRight && playerWalkFrame == 1) {
						g.setClip(playerX + 38 - frameLeftPad[10], playerY,
								frameWidth[10], 40);
						g.clipRect(playerX + 38 - frameLeftPad[10], playerY,
								frameWidth[10], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameLeftPad[10] - frameOffsetX[10], playerY,
								0, 0);
					}
					if (facingRight && playerWalkFrame == 2) {
						g.setClip(playerX + 38 - frameLeftPad[11], playerY,
								frameWidth[11], 40);
						g.clipRect(playerX + 38 - frameLeftPad[11], playerY,
								frameWidth[11], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameLeftPad[11] - frameOffsetX[11], playerY,
								0, 0);
					}
					if (facingRight && playerWalkFrame == 3) {
						g.setClip(playerX + 38 - frameLeftPad[10], playerY,
								frameWidth[10], 40);
						g.clipRect(playerX + 38 - frameLeftPad[10], playerY,
								frameWidth[10], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameLeftPad[10] - frameOffsetX[10], playerY,
								0, 0);
					}
					if (facingRight == false && playerWalkFrame == 0) {
						g.setClip(playerX + 38 - frameRightPad[1], playerY,
								frameWidth[1], 40);
						g.clipRect(playerX + 38 - frameRightPad[1], playerY,
								frameWidth[1], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameRightPad[1] - 550 + frameOffsetX[1]
								+ frameWidth[1], playerY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					if (facingRight == false && playerWalkFrame == 1) {
						g.setClip(playerX + 38 - frameRightPad[10], playerY,
								frameWidth[10], 40);
						g.clipRect(playerX + 38 - frameRightPad[10], playerY,
								frameWidth[10], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameRightPad[10] - 550 + frameOffsetX[10]
								+ frameWidth[10], playerY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					if (facingRight == false && playerWalkFrame == 2) {
						g.setClip(playerX + 38 - frameRightPad[11], playerY,
								frameWidth[11], 40);
						g.clipRect(playerX + 38 - frameRightPad[11], playerY,
								frameWidth[11], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameRightPad[11] - 550 + frameOffsetX[11]
								+ frameWidth[11], playerY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}
					if (facingRight == false && playerWalkFrame == 3) {
						g.setClip(playerX + 38 - frameRightPad[1], playerY,
								frameWidth[10], 40);
						g.clipRect(playerX + 38 - frameRightPad[1], playerY,
								frameWidth[10], 40);
						dg.drawImage(playerSprite, playerX + 38
								- frameRightPad[10] - 550 + frameOffsetX[10]
								+ frameWidth[10], playerY, 0, DirectGraphics.FLIP_HORIZONTAL);
					}

				}
				// draw screen boundaries
				g.setClip(0, 0, 128, 128);
				g.clipRect(0, 0, 128, 128);
			}

			// victory and defeat images
			if (playerAlive == false || enemyAlive == false) {
				// Pose images are whole pictures placed at x + 17, or x + 8 (17 / 2) past x 42;
				// the winner is drawn 16 px higher.
				int offset = 17;
				if (playerX > 42)
					offset = offset / 2;

				if (facingRight) {
					int heightOff = 0;
					if (enemyAlive == false)
						heightOff = 16;
					dg.drawImage(playerSprite, playerX + offset, playerY
							- heightOff, 0, 0);

				} else {
					int heightOff = 0;
					if (enemyAlive == false)
						heightOff = 16;
					dg.drawImage(playerSprite, playerX + offset, playerY
							- heightOff, 0, DirectGraphics.FLIP_HORIZONTAL);

				}

				offset = 17;
				if (enemyX > 42)
					offset = offset / 2;
				if (enemyFacingLeft) {

					int heightOff = 0;
					if (playerAlive == false)
						heightOff = 16;
					dg.drawImage(enemySprite, enemyX + offset, enemyY
							- heightOff, 0, 0);

				} else {

					int heightOff = 0;
					if (playerAlive == false)
						heightOff = 16;
					dg.drawImage(enemySprite, enemyX + offset, enemyY
							- heightOff, 0, DirectGraphics.FLIP_HORIZONTAL);

				}

			}

			// Black boxes behind the timer and score; the score box widens from four digits up.
			g.setColor(0, 0, 0);
			g.fillRect(49, 110, 23, 17);
			g.setColor(0, 0, 0);
			if (score < 1000)
				g.fillRect(49, 10, 44, 15);
			if (score >= 1000)
				g.fillRect(45, 10, 55, 15);
			String timeString;
			// A negative timer shows as 0.
			if (roundTimer <= 0)
				timeString = "0";
			else
				timeString = "" + roundTimer;

			g.setColor(255, 255, 255);
			g.drawString(timeString, 54, 113, Graphics.TOP | Graphics.LEFT);
			// draw scoring
			g
					.drawString(" " + score, 53, 12, Graphics.TOP
							| Graphics.LEFT);
			// Time Up shows only when the clock ran out with both fighters standing.
			if (roundTimer < 1 && playerAlive == true && enemyAlive == true) {
				// draw timer
				g.setColor(0, 0, 0);
				g.fillRect(24, 37, 80, 20);
				g.setColor(255, 255, 255);
				g.drawString("Time Up", 34, 41, Graphics.TOP | Graphics.LEFT);
			}

			// Hit effect at the player's strike area using the image loaded at character choice;
			// mirrored placement subtracts the box's right edge and 3 more pixels. Special moves
			// 23 and 24 show no effect.
			if ((playerAttackDamage > 0) && facingRight
					&& playerAction != 23) {

				// draw effect on enemy - normal move
				g.drawImage(effectImage, playerX + strikeBoxes[playerFrame][0],
						playerY + strikeBoxes[playerFrame][1], Graphics.TOP
								| Graphics.LEFT);
			}

			if ((playerAttackDamage > 0) && facingRight == false
					&& playerAction != 23) {

				// draw effect on enemy - normal move
				g.drawImage(effectImage, (playerX + 76 - 3)
						- strikeBoxes[playerFrame][2], playerY
						+ strikeBoxes[playerFrame][1], Graphics.TOP
						| Graphics.LEFT);
			}

			// draw effect on player
			if ((enemyHitDamage > 0) && enemyFacingLeft
					&& enemyAction != 24) {

				g.drawImage(effectImage, enemyX + strikeBoxes[enemyFrame][0],
						enemyY + strikeBoxes[enemyFrame][1], Graphics.TOP
								| Graphics.LEFT);
			}

			if ((enemyHitDamage > 0) && enemyFacingLeft == false
					&& enemyAction != 24)

			{

				g.drawImage(effectImage, (enemyX + 76 - 3)
						- strikeBoxes[enemyFrame][2], enemyY
						+ strikeBoxes[enemyFrame][1], Graphics.TOP
						| Graphics.LEFT);
			}
		}
		// Drawn after the fight scene so the banner sits on top.
		if (state == "Ready") {
			g.setColor(0, 0, 0);
			g.fillRect(5, 40, 118, 22);
			g.setColor(255, 255, 255);
			g.drawRect(5, 40, 118, 22);
			g.setColor(255, 255, 255);
			if (readyTimer < 12) {
				g.drawString("Level " + level + " Round " + roundNumber, 20,
						46, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("FIGHT!!", 45, 46, Graphics.TOP | Graphics.LEFT);
			}

		}

		// The left soft key (-6) resumes and the right (-7) quits, matching keyPressed.
		if (state == "Quit") {
			g.setColor(0, 0, 0);
			g.fillRect(30, 30, 70, 20);
			g.setColor(255, 255, 255);
			g.drawRect(30, 30, 70, 20);
			g.setColor(255, 255, 255);
			g.drawString("Paused", 46, 35, Graphics.TOP | Graphics.LEFT);
			g.setColor(0, 0, 0);
			g.fillRect(2, 110, 42, 16);
			g.fillRect(80, 110, 42, 16);
			g.setColor(0, 0, 0);
			g.drawRect(80, 110, 42, 16);
			g.drawRect(2, 110, 42, 16);
			g.setColor(255, 255, 255);
			g.drawString("Resume", 5, 114, Graphics.TOP | Graphics.LEFT);
			g.drawString("  Quit", 83, 114, Graphics.TOP | Graphics.LEFT);

		}

	}

	/**
	 * Runs on the UI thread. Each state block is a separate if, so after one block changes state a
	 * later block could act on the same press; blocks zero currentKey and gameAction after acting
	 * to stop that.
	 */
	protected void keyPressed(int keyPressed) {
		// When a key is pressed, decide which direction on-screen to go for
		// with movement or firing

		int gameAction;

		keyCode = keyPressed;
		currentKey = keyPressed;
		// Negative codes from arrow and soft keys become chars outside '0' to '9', so they never
		// form part of a code.
		keyBuffer += (char) currentKey;

		if (keyBuffer.length() > 16) {
			keyBuffer = keyBuffer.substring(1);
		}

		gameAction = getGameAction(currentKey);

		// indexOf > 0 needs the sequence after at least one buffered char; once set, the cheat
		// stays on for the rest of the session, as nothing in this class clears it.
		if (keyBuffer.indexOf("12349876") > 0) {
			// Cheat code entered
			cheatActive = true;
		}

		// -6 and -7 are the left and right soft keys; previousState holds the state before
		// pausing, so resume goes back to Playing or Ready.
		if (state == "Quit") {
			if (currentKey == -6) {
				state = previousState; // resume
				gameAction = 0;
				currentKey = 0;
			}

			if (currentKey == -7) {
				// quit
				try {

					backgroundImage = Image.createImage("/menu-bg1.png");
					System.gc();
				} catch (IOException e) {
				}
				gameAction = 0;
				currentKey = 0;
				saveHighscore();
				playerSprite = null;
				enemySprite = null;
				state = "Options";
			}

		}
		// PLAYING GAME

		if (state == "Playing") {

			// soft keys pause the game
			if ((currentKey == -7 || currentKey == -6 || pauseRequested)
					&& state != "Quit") {
				// Zeroed so no move flag below picks up the soft key.
				state = "Quit";
				pauseRequested = false;
				gameAction = 0;
				currentKey = 0;
			}

			// Zeroing currentKey stops the code's final 8 from also setting the sweep flag, and
			// reseeding the buffer stops the same code being found again.
			if ((keyBuffer.indexOf(specialMoveCode) > 0) && (specialMoveRequested == false)) {
				// do the special move
				specialMoveRequested = true;
				gameAction = 0;
				currentKey = 0;
				// reset key buffer
				keyBuffer = "444444444";

			}

			// -1 to -4 are the arrow codes and -5 the select key; each key sets one combination of
			// flags that the next tick turns into a move.
			if (currentKey == KEY_NUM2 || currentKey == -1) {
				// jump kick
				jumpKickKey = true;
				lowSweepKey = false;
				walkLeftKey = false;
				walkRightKey = false;
				jumpKey = false;
			}

			if (currentKey == KEY_NUM8 || currentKey == -2) {
				// low sweep
				jumpKickKey = false;
				lowSweepKey = true;
				walkLeftKey = false;
				walkRightKey = false;
				jumpKey = false;
			}

			if (currentKey == KEY_NUM4 || currentKey == -3) {
				// walk left
				jumpKickKey = false;
				lowSweepKey = false;
				walkLeftKey = true;
				walkRightKey = false;
				jumpKey = false;
			}

			if (currentKey == KEY_NUM6 || currentKey == -4) {
				// walk right
				jumpKickKey = false;
				lowSweepKey = false;
				walkLeftKey = false;
				walkRightKey = true;
				jumpKey = false;
			}
			// Diagonal number keys combine flags: 1 and 3 make action 2 facing left or right, 7
			// and 9 make action 8.
			if (currentKey == KEY_NUM1) {
				walkLeftKey = true;
				jumpKickKey = true;
				lowSweepKey = false;
				walkRightKey = false;
				jumpKey = false;
			}
			if (currentKey == KEY_NUM3) {
				walkRightKey = true;
				jumpKickKey = true;
				walkLeftKey = false;
				lowSweepKey = false;
				jumpKey = false;
			}

			if (currentKey == KEY_NUM7) {
				lowSweepKey = true;
				walkLeftKey = true;
				jumpKickKey = false;
				walkRightKey = false;
				jumpKey = false;
			}

			if (currentKey == KEY_NUM9) {
				lowSweepKey = true;
				walkRightKey = true;
				jumpKickKey = false;
				walkLeftKey = false;
				jumpKey = false;
			}
			// jump
			if (currentKey == -5 || currentKey == KEY_NUM5) {
				// jump
				lowSweepKey = false;
				walkLeftKey = false;
				jumpKickKey = false;
				walkRightKey = false;
				jumpKey = true;
			}

			// A downed player's presses are ignored.
			if (playerAlive == false) {
				walkRightKey = false;
				jumpKickKey = false;
				walkLeftKey = false;
				lowSweepKey = false;
				jumpKey = false;
			}
			gameAction = 0;
			currentKey = 0;
		}

		if (state == "textScroll") {
			if (gameAction == Canvas.UP && scrollOffset > 0) {
				currentKey = 0;
				gameAction = 0;
				scrollOffset--;
			}

			// Down stops once the last page is shown: 30 lines allow offsets 0 to 23.
			if (gameAction == Canvas.DOWN && scrollOffset < lineCount - linesPerPage) {
				currentKey = 0;
				gameAction = 0;
				scrollOffset++;
			}

			if (currentKey == -6) {
				currentKey = 0;
				gameAction = 0;
				state = "Options";
			}
		}

		if (state == "highscore") {
			if (currentKey == -6) {
				currentKey = 0;
				gameAction = 0;
				state = "Options";
			}

		}

		if (state == "Choice") {
			pauseRequested = false;

			// left soft or fire
			if (currentKey == -5 || currentKey == -6) {

				// Confirming loads the hit-effect image over the lock overlay and picks the next
				// id as opponent, wrapping 3 to 0.
				try {

					effectImage = Image.createImage("/ouch.png");
				} catch (IOException e) {
				}

				enemyCharacter = playerCharacter + 1;
				if (enemyCharacter > 3) {
					enemyCharacter = 0;
				}
				loadCharacterSprites(playerCharacter, enemyCharacter);
				versusTimer = 0;
				state = "Versus";
			}
			if (currentKey == -4 || currentKey == KEY_NUM6
					|| currentKey == 140) {
				// choose character
				playerCharacter++;
				// Right moves the cursor up to the last unlocked id, left down to 0.
				if (playerCharacter >= (unlockedCount - 1)) {
					playerCharacter = unlockedCount - 1;
				}
			}

			if (currentKey == -3 || currentKey == KEY_NUM4
					|| currentKey == 142) {
				// choose character
				playerCharacter--;
				if (playerCharacter <= 0) {
					playerCharacter = 0;
				}
			}

		}

		if (state == "Options") {
			// Clears a pause request left by earlier showNotify calls so the next fight does not
			// open paused.
			pauseRequested = false;
			// goto screen
			if (menuIndex > 0
					&& (gameAction == Canvas.UP)) {
				menuIndex--;

			}
			if (menuIndex < menuItems.length-1
					&& gameAction == Canvas.DOWN) {
				menuIndex++;
			}
			
			// Keeps the selected item inside the seven visible rows; with seven items the window
			// stays at 0.
			if (menuIndex>=7)
			{
				menuScroll=menuIndex - 7 + 1;
				
			}

			if (menuIndex<7)
			{
				menuScroll=0;
				
			}
			
			
			
			// challenge or tournament
			if (((menuIndex == 0 || menuIndex == 1) && (currentKey == -6
					|| gameAction == Canvas.FIRE))) {
				// Both modes share this flow; gameMode decides later whether stages cycle and
				// whether a win unlocks a character.
				gameMode = "mode1";
				if (menuIndex == 1) {
					gameMode = "mode2";
				}
				currentKey = 0;
				gameAction = 0;
				try {

					playerSprite = Image.createImage("/charselect.png");
					effectImage = Image.createImage("/transparent.png");
					System.gc();
				} catch (IOException e) {
				}
				resetMatch();
				soundPlayer.stop();
				state = "Choice";

			}

			// Sound on/off

			if (menuIndex == 2
					&& (currentKey == -6 || gameAction == Canvas.FIRE)) {
				// The new setting is written at once: the store is created if absent and given a
				// placeholder first record, so setRecord(1, ...) has a record to replace.
				soundOn = !soundOn;
				if (soundOn == false) {
					soundPlayer.stop();
				}
				if (soundOn == true) {
					soundPlayer.play(0);
				}
				byte[] r = new byte[1];
				r[0] = 0;
				try {
					soundStore = RecordStore.openRecordStore("sound", true);

					if (soundStore.getNumRecords() < 1)
						soundStore.addRecord(r, 0, 1);

				} catch (RecordStoreException rse) {
					// If can't create store just continue;
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try {
					dos.writeBoolean(soundOn);
				} catch (IOException e) {
				}
				byte[] d = baos.toByteArray();
				try {
					soundStore.setRecord(1, d, 0, d.length);
				} catch (RecordStoreException e1) {
				}

				try {
					soundStore.closeRecordStore();
				} catch (RecordStoreException rse1) {

				}

			}

			// highscore
			if (menuIndex == 3
					&& (currentKey == -6 || gameAction == Canvas.FIRE)) {
				currentKey = 0;
				gameAction = 0;
				soundPlayer.stop();
				state = "highscore";

			}
			// about
			if (menuIndex == 4
					&& (currentKey == -6 || gameAction == Canvas.FIRE)) {
				// state is set to about while the text is wrapped and then to textScroll; the
				// licence line depends on whether a distributor name was supplied.
				soundPlayer.stop();
				currentKey = 0;
				state = "about";
				wrapInstructions("Fighting Inferno (" + version
						+ ").%  Copyright Example Studio Ltd. 2004. All rights reserved.%"
						+ (distributor == null ? " For non-commercial use only."
								: " Distributed under license by "
										+ distributor + ".")
						+ " % For information contact info@studio.example.    ");
				state = "textScroll";
			}

			// instructions
			if (menuIndex == 5
					&& (currentKey == -6 || gameAction == Canvas.FIRE)) {
				soundPlayer.stop();
				currentKey = 0;
				state = "about";
				wrapInstructions(instructionsText);
				state = "textScroll";
			}

			// exit
			if (menuIndex == 6
					&& (currentKey == -6 || gameAction == Canvas.FIRE)) {
				// exit(false) is handed to the MIDlet object.
				game.exit(false);
			}

		}

	}

	/**
	 * Any release clears every move flag and stops walking, so a press starts its move only if a
	 * tick runs before the key is released.
	 */
	protected void keyReleased(int keyReleased) {
		// When a key is released stop any movement
		releasedKey = keyReleased;
		getGameAction(releasedKey);
		movingRight = false;
		movingLeft = false;
		walkLeftKey = false;
		jumpKickKey = false;
		lowSweepKey = false;
		walkRightKey = false;
		jumpKey = false;

	}

	/**
	 * Fills the move tables set below; 23 and 24 are filled by loadCharacterSprites, and any entry
	 * left unset stays 0, meaning no shift and frame 0.
	 */
	protected void initMoveTables() {
		// face punch
		moveLength[2] = 2;
		moveDeltaX[2][0] = 0;
		moveDeltaX[2][1] = 0;
		moveDeltaX[2][2] = 0;
		moveDeltaY[2][0] = 0;
		moveDeltaY[2][1] = 0;
		moveDeltaY[2][2] = 0;
		moveFrames[2][0] = 6;
		moveFrames[2][1] = 6;
		moveFrames[2][2] = 6;

		moveLength[4] = 2;
		moveDeltaX[4][0] = 0;
		moveDeltaX[4][1] = 0;
		moveDeltaX[4][2] = 0;
		moveDeltaY[4][0] = 0;
		moveDeltaY[4][1] = 0;
		moveDeltaY[4][2] = 0;
		moveFrames[4][0] = 5;
		moveFrames[4][1] = 5;
		moveFrames[4][2] = 5;
		// low sweep
		moveLength[5] = 2;
		moveDeltaX[5][0] = 0;
		moveDeltaX[5][1] = 0;
		moveDeltaX[5][2] = 0;
		moveDeltaX[5][3] = 0;
		moveDeltaX[5][4] = 0;
		moveDeltaX[5][5] = 0;
		moveDeltaY[5][0] = 0;
		moveDeltaY[5][1] = 0;
		moveDeltaY[5][2] = 0;
		moveDeltaY[5][3] = 0;
		moveDeltaY[5][4] = 0;
		moveDeltaY[5][5] = 0;
		moveFrames[5][0] = 3;
		moveFrames[5][1] = 3;
		moveFrames[5][2] = 3;
		moveFrames[5][3] = 3;
		moveFrames[5][4] = 3;
		moveFrames[5][5] = 3;

		moveLength[6] = 2;
		moveDeltaX[6][0] = 0;
		moveDeltaX[6][1] = 0;
		moveDeltaX[6][2] = 0;
		moveDeltaY[6][0] = 0;
		moveDeltaY[6][1] = 0;
		moveDeltaY[6][2] = 0;
		moveFrames[6][0] = 7;
		moveFrames[6][1] = 7;
		moveFrames[6][2] = 7;

		// high kick
		moveLength[8] = 2;
		moveDeltaX[8][0] = 0;
		moveDeltaX[8][1] = 0;
		moveDeltaY[8][0] = 0;
		moveDeltaY[8][1] = 0;
		moveFrames[8][0] = 2;
		moveFrames[8][1] = 2;

		// Action 9, the enemy's forward leap: over its steps it moves 75 px right in total and
		// lifts 26 px while gravity pulls back.
		moveLength[9] = 8;
		moveDeltaX[9][0] = 17;
		moveDeltaX[9][1] = 15;
		moveDeltaX[9][2] = 12;
		moveDeltaX[9][3] = 9;
		moveDeltaX[9][4] = 7;
		moveDeltaX[9][5] = 6;
		moveDeltaX[9][6] = 5;
		moveDeltaX[9][7] = 4;
		moveDeltaY[9][0] = -8;
		moveDeltaY[9][1] = -12;
		moveDeltaY[9][2] = -1;
		moveDeltaY[9][3] = -5;
		moveDeltaY[9][4] = 0;
		moveDeltaY[9][5] = 0;
		moveDeltaY[9][6] = 0;
		moveDeltaY[9][7] = 0;
		moveFrames[9][0] = 1;
		moveFrames[9][1] = 1;
		moveFrames[9][2] = 6;
		moveFrames[9][3] = 6;
		moveFrames[9][4] = 6;
		moveFrames[9][5] = 1;
		moveFrames[9][6] = 1;
		moveFrames[9][7] = 1;

		moveLength[10] = 8;
		moveDeltaX[10][0] = -6;
		moveDeltaX[10][1] = -5;
		moveDeltaX[10][2] = -4;
		moveDeltaX[10][3] = -4;
		moveDeltaX[10][4] = -4;
		moveDeltaX[10][5] = -5;
		moveDeltaX[10][6] = -6;
		moveDeltaX[10][7] = -7;
		moveDeltaY[10][0] = -3;
		moveDeltaY[10][1] = -2;
		moveDeltaY[10][2] = -1;
		moveDeltaY[10][3] = 0;
		moveDeltaY[10][4] = 0;
		moveDeltaY[10][5] = 1;
		moveDeltaY[10][6] = 2;
		moveDeltaY[10][7] = 3;
		moveFrames[10][0] = 1;
		moveFrames[10][1] = 1;
		moveFrames[10][2] = 6;
		moveFrames[10][3] = 6;
		moveFrames[10][4] = 6;
		moveFrames[10][5] = 1;
		moveFrames[10][6] = 1;
		moveFrames[10][7] = 1;

		// Action 11, the jump kick: rises 49 px over four steps with frames 8 and 4 near the top.
		moveLength[11] = 7;
		moveDeltaX[11][0] = 2;
		moveDeltaX[11][1] = 2;
		moveDeltaX[11][2] = 0;
		moveDeltaX[11][3] = 0;
		moveDeltaX[11][4] = -2;
		moveDeltaX[11][5] = 0;
		moveDeltaX[11][6] = -2;
		moveDeltaY[11][0] = -15;
		moveDeltaY[11][1] = -15;
		moveDeltaY[11][2] = -12;
		moveDeltaY[11][3] = -7;
		moveDeltaY[11][4] = 0;
		moveDeltaY[11][5] = 0;
		moveDeltaY[11][6] = 0;
		moveFrames[11][0] = 1;
		moveFrames[11][1] = 1;
		moveFrames[11][2] = 8;
		moveFrames[11][3] = 4;
		moveFrames[11][4] = 8;
		moveFrames[11][5] = 8;
		moveFrames[11][6] = 1;

		moveLength[12] = 4;
		moveDeltaX[12][0] = 0;
		moveDeltaX[12][1] = 0;
		moveDeltaX[12][2] = 0;
		moveDeltaX[12][3] = 0;
		moveDeltaX[12][4] = -1;
		moveDeltaY[12][0] = -2;
		moveDeltaY[12][1] = -1;
		moveDeltaY[12][2] = 2;
		moveDeltaY[12][3] = 1;
		moveDeltaY[12][4] = 0;
		moveFrames[12][0] = 4;
		moveFrames[12][1] = 2;
		moveFrames[12][2] = 1;
		moveFrames[12][3] = 1;
		moveFrames[12][4] = 1;

		// Knock-back actions 13 to 16 share moveLength 2, so steps 0 to 2 run: 14 px of push (7 +
		// 3 + 4); 13 and 14 show hit frame 9, while 15 and 16 stay on frame 1.
		moveLength[13] = 2;
		moveDeltaX[13][0] = -7;
		moveDeltaX[13][1] = -3;
		moveDeltaX[13][2] = -4;
		moveDeltaX[13][3] = -4;
		moveDeltaY[13][0] = -4;
		moveDeltaY[13][1] = -6;
		moveDeltaY[13][2] = 0;
		moveDeltaY[13][3] = 0;
		moveFrames[13][0] = 9;
		moveFrames[13][1] = 9;
		moveFrames[13][2] = 9;
		moveFrames[13][3] = 1;

		moveLength[14] = 2;
		moveDeltaX[14][0] = 7;
		moveDeltaX[14][1] = 3;
		moveDeltaX[14][2] = 4;
		moveDeltaX[14][3] = 4;
		moveDeltaY[14][0] = -4;
		moveDeltaY[14][1] = -6;
		moveDeltaY[14][2] = 0;
		moveDeltaY[14][3] = 0;
		moveFrames[14][0] = 9;
		moveFrames[14][1] = 9;
		moveFrames[14][2] = 9;
		moveFrames[14][3] = 1;

		moveLength[15] = 2;
		moveDeltaX[15][0] = -7;
		moveDeltaX[15][1] = -3;
		moveDeltaX[15][2] = -4;
		moveDeltaX[15][3] = -4;
		moveDeltaY[15][0] = -4;
		moveDeltaY[15][1] = -6;
		moveDeltaY[15][2] = 0;
		moveDeltaY[15][3] = 0;
		moveFrames[15][0] = 1;
		moveFrames[15][1] = 1;
		moveFrames[15][2] = 1;
		moveFrames[15][3] = 1;

		moveLength[16] = 2;
		moveDeltaX[16][0] = 7;
		moveDeltaX[16][1] = 3;
		moveDeltaX[16][2] = 4;
		moveDeltaX[16][3] = 4;
		moveDeltaY[16][0] = -4;
		moveDeltaY[16][1] = -6;
		moveDeltaY[16][2] = 0;
		moveDeltaY[16][3] = 0;
		moveFrames[16][0] = 1;
		moveFrames[16][1] = 1;
		moveFrames[16][2] = 1;
		moveFrames[16][3] = 1;

		moveLength[17] = 4;
		moveDeltaX[17][0] = 0;
		moveDeltaX[17][1] = 0;
		moveDeltaX[17][2] = 0;
		moveDeltaX[17][3] = 0;
		moveDeltaY[17][0] = -7;
		moveDeltaY[17][1] = -6;
		moveDeltaY[17][2] = -3;
		moveDeltaY[17][3] = 0;
		moveFrames[17][0] = 1;
		moveFrames[17][1] = 1;
		moveFrames[17][2] = 1;
		moveFrames[17][3] = 1;

		moveLength[18] = 7;
		moveDeltaX[18][0] = 0;
		moveDeltaX[18][1] = 0;
		moveDeltaX[18][2] = 0;
		moveDeltaX[18][3] = 0;
		moveDeltaX[18][4] = 0;
		moveDeltaX[18][5] = 0;
		moveDeltaX[18][6] = 0;
		moveDeltaY[18][0] = -20;
		moveDeltaY[18][1] = -18;
		moveDeltaY[18][2] = -13;
		moveDeltaY[18][3] = -9;
		moveDeltaY[18][4] = -4;
		moveDeltaY[18][5] = -1;
		moveDeltaY[18][6] = 0;
		moveFrames[18][0] = 1;
		moveFrames[18][1] = 1;
		moveFrames[18][2] = 1;
		moveFrames[18][3] = 8;
		moveFrames[18][4] = 8;
		moveFrames[18][5] = 8;
		moveFrames[18][6] = 2;

		// Action 19, the enemy's lunge: 8 px left, then 6 px back right, punching with frame 6.
		moveLength[19] = 5;
		moveDeltaX[19][0] = -5;
		moveDeltaX[19][1] = -3;
		moveDeltaX[19][2] = 0;
		moveDeltaX[19][3] = 2;
		moveDeltaX[19][4] = 4;
		moveDeltaY[19][0] = 0;
		moveDeltaY[19][1] = 0;
		moveDeltaY[19][2] = 0;
		moveDeltaY[19][3] = 0;
		moveDeltaY[19][4] = 0;
		moveFrames[19][0] = 1;
		moveFrames[19][1] = 6;
		moveFrames[19][2] = 6;
		moveFrames[19][3] = 6;
		moveFrames[19][4] = 1;

		// Action 20 is action 9 pointed left: 69 px left in total.
		moveLength[20] = 8;
		moveDeltaX[20][0] = -16;
		moveDeltaX[20][1] = -12;
		moveDeltaX[20][2] = -10;
		moveDeltaX[20][3] = -9;
		moveDeltaX[20][4] = -7;
		moveDeltaX[20][5] = -6;
		moveDeltaX[20][6] = -5;
		moveDeltaX[20][7] = -4;
		moveDeltaY[20][0] = -8;
		moveDeltaY[20][1] = -12;
		moveDeltaY[20][2] = -1;
		moveDeltaY[20][3] = -5;
		moveDeltaY[20][4] = 0;
		moveDeltaY[20][5] = 0;
		moveDeltaY[20][6] = 0;
		moveDeltaY[0][7] = 0;
		moveFrames[20][0] = 1;
		moveFrames[20][1] = 1;
		moveFrames[20][2] = 6;
		moveFrames[20][3] = 6;
		moveFrames[20][4] = 6;
		moveFrames[20][5] = 1;
		moveFrames[20][6] = 1;
		moveFrames[20][7] = 1;

		// Actions 21 and 22 are the enemy's leaps at an idle player: moveLength 9 runs steps 0 to
		// 9, shifting 15 px sideways (five 2s and five 1s) and lifting 100 px against gravity.
		moveLength[21] = 9;
		moveDeltaX[21][0] = -2;
		moveDeltaX[21][1] = -2;
		moveDeltaX[21][2] = -2;
		moveDeltaX[21][3] = -2;
		moveDeltaX[21][4] = -2;
		moveDeltaX[21][5] = -1;
		moveDeltaX[21][6] = -1;
		moveDeltaX[21][7] = -1;
		moveDeltaX[21][8] = -1;
		moveDeltaX[21][9] = -1;
		moveDeltaX[21][10] = 0;
		moveDeltaX[21][11] = 0;
		moveDeltaY[21][0] = -15;
		moveDeltaY[21][1] = -15;
		moveDeltaY[21][2] = -7;
		moveDeltaY[21][3] = -7;
		moveDeltaY[21][4] = -8;
		moveDeltaY[21][5] = -8;
		moveDeltaY[21][6] = -10;
		moveDeltaY[21][7] = -10;
		moveDeltaY[21][8] = -10;
		moveDeltaY[21][9] = -10;
		moveDeltaY[21][10] = -10;
		moveDeltaY[21][11] = -10;
		moveFrames[21][0] = 5;
		moveFrames[21][1] = 5;
		moveFrames[21][2] = 4;
		moveFrames[21][3] = 8;
		moveFrames[21][4] = 4;
		moveFrames[21][5] = 8;
		moveFrames[21][6] = 4;
		moveFrames[21][7] = 8;
		moveFrames[21][8] = 4;
		moveFrames[21][9] = 8;
		moveFrames[21][10] = 4;
		moveFrames[21][11] = 5;

		moveLength[22] = 9;
		moveDeltaX[22][0] = 2;
		moveDeltaX[22][1] = 2;
		moveDeltaX[22][2] = 2;
		moveDeltaX[22][3] = 2;
		moveDeltaX[22][4] = 2;
		moveDeltaX[22][5] = 1;
		moveDeltaX[22][6] = 1;
		moveDeltaX[22][7] = 1;
		moveDeltaX[22][8] = 1;
		moveDeltaX[22][9] = 1;
		moveDeltaX[22][10] = 0;
		moveDeltaX[22][11] = 0;
		moveDeltaY[22][0] = -15;
		moveDeltaY[22][1] = -15;
		moveDeltaY[22][2] = -7;
		moveDeltaY[22][3] = -7;
		moveDeltaY[22][4] = -8;
		moveDeltaY[22][5] = -8;
		moveDeltaY[22][6] = -10;
		moveDeltaY[22][7] = -10;
		moveDeltaY[22][8] = -10;
		moveDeltaY[22][9] = -10;
		moveDeltaY[22][10] = -10;
		moveDeltaY[22][11] = -10;
		moveFrames[22][0] = 5;
		moveFrames[22][1] = 5;
		moveFrames[22][2] = 4;
		moveFrames[22][3] = 8;
		moveFrames[22][4] = 4;
		moveFrames[22][5] = 8;
		moveFrames[22][6] = 4;
		moveFrames[22][7] = 8;
		moveFrames[22][8] = 4;
		moveFrames[22][9] = 8;
		moveFrames[22][10] = 4;
		moveFrames[22][11] = 5;

		// Action 25, the high jump: 73 px forward and 126 px of lift over seven steps, with
		// gravity pulling back each tick.
		moveLength[25] = 7;
		moveDeltaX[25][0] = 3;
		moveDeltaX[25][1] = 6;
		moveDeltaX[25][2] = 12;
		moveDeltaX[25][3] = 16;
		moveDeltaX[25][4] = 18;
		moveDeltaX[25][5] = 12;
		moveDeltaX[25][6] = 6;
		moveDeltaY[25][0] = -33;
		moveDeltaY[25][1] = -27;
		moveDeltaY[25][2] = -22;
		moveDeltaY[25][3] = -18;
		moveDeltaY[25][4] = -12;
		moveDeltaY[25][5] = -8;
		moveDeltaY[25][6] = -6;
		moveFrames[25][0] = 1;
		moveFrames[25][1] = 1;
		moveFrames[25][2] = 8;
		moveFrames[25][3] = 4;
		moveFrames[25][4] = 8;
		moveFrames[25][5] = 8;
		moveFrames[25][6] = 1;
		
		
	}

	/**
	 * Starts a new Challenge or Tournament; resetRound, called last, replaces difficulty with 20 +
	 * 16 × level, which is 36 at level 1.
	 */
	protected void resetMatch() {
		playerWon = false;
		playerWins = 0;
		enemyWins = 0;
		unlockedThisRound = false;
		// start game
		difficulty = 20;
		stageNumber = 1;
		level = 1;
		roundNumber = 1;
		score = 0;
		resetRound();
	}

	protected void resetRound() {
		blinkToggle = false;

		cloudOffset = -10;
		waveHeight = 35;
		// Fighters start at opposite ends of the clamp range: the player at -10 facing right, the
		// enemy at 78 flipped.
		playerX = -10;
		playerY = 66;
		playerAttackFrames = 0;
		playerAction = 0;
		playerAttacking = false;
		playerActionFrame = 0;
		playerFrame = 1;
		movingRight = false;
		movingLeft = false;
		facingRight = true;
		currentKey = 0;
		releasedKey = 0;
		playerHealth = 100;
		fallSpeed = 0;
		playerAlive = true;
		playerAttackDamage = 0;
		playerWalkFrame = 0;
		// 45 countdown units, each eleven ticks long.
		roundTimer = 45;
		timerTick = 0;
		// Setup enemy values
		enemyX = 78;
		enemyY = 66;
		enemyActionFrames = 0;
		enemyAction = 0;
		enemyAttacking = false;
		enemyActionFrame = 0;
		enemyFrame = 1;
		enemyMovingRight = false;
		enemyMovingLeft = false;
		enemyFacingLeft = false;
		enemyHealth = 100;
		enemyHitDamage = 0;
		unusedFlag = false;
		enemyAlive = true;
		enemyWalkFrame = 0;
		enemyPatience = 0;
		enemyFallSpeed = 0;
		gameOverTimer = 0;
		winScreenTimer = 0;
		versusTimer = 0;
		readyTimer = 0;

		repeatedActionCount = 0;
		lastPlayerAction = 0;
		idleTimer = 0;
		// Nine filler chars put any freshly typed code past index 0, as the indexOf(...) > 0
		// checks in keyPressed require.
		keyBuffer = "444444444";
		roundEndTimer = 0;
		specialMoveRequested = false;
		specialMoveUses = 0;
		splashFrame = 0;
		// Difficulty is tied to level: 36 at level 1, 52 at level 2, 68 at level 3.
		difficulty = 20 + (level * 16);

	}

	/**
	 * Tests whether the rectangle (checkX, checkY)-(checkX2, checkY2) touches the enemy's body
	 * region for its current frame, edges inclusive, leaving that region in tmpLeft to tmpBottom.
	 * Example: a flipped enemy at x 50, y 66 in frame 1 covers 84 to 94 by 66 to 76; the player's
	 * frame-6 strike area at x 30, y 66 facing right, 85 to 87 by 74 to 78, overlaps it.
	 */
	protected boolean hitsEnemyBody(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (enemyFacingLeft) {
			tmpLeft = enemyX + bodyBoxes[enemyFrame][0];
			tmpTop = enemyY + bodyBoxes[enemyFrame][1];
			tmpRight = enemyX + bodyBoxes[enemyFrame][2];
			tmpBottom = enemyY + bodyBoxes[enemyFrame][3];
		} else {
			tmpLeft = enemyX + 76 - bodyBoxes[enemyFrame][2];
			tmpTop = enemyY + bodyBoxes[enemyFrame][1];
			tmpRight = enemyX + 76 - bodyBoxes[enemyFrame][0];
			tmpBottom = enemyY + bodyBoxes[enemyFrame][3];
		}

		if ((checkX2 >= tmpLeft) && (checkX <= tmpRight)
				&& (checkY2 >= tmpTop) && (checkY <= tmpBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Same test against attackBoxes; an overlap here is worth 5.
	 */
	protected boolean hitsEnemyAttackBox(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (enemyFacingLeft) {
			tmpLeft = enemyX + attackBoxes[enemyFrame][0];
			tmpTop = enemyY + attackBoxes[enemyFrame][1];
			tmpRight = enemyX + attackBoxes[enemyFrame][2];
			tmpBottom = enemyY + attackBoxes[enemyFrame][3];
		} else {
			tmpLeft = enemyX + 76 - attackBoxes[enemyFrame][2];
			tmpTop = enemyY + attackBoxes[enemyFrame][1];
			tmpRight = enemyX + 76 - attackBoxes[enemyFrame][0];
			tmpBottom = enemyY + attackBoxes[enemyFrame][3];
		}

		if ((checkX2 >= tmpLeft) && (checkX <= tmpRight)
				&& (checkY2 >= tmpTop) && (checkY <= tmpBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Same test against kickBoxes.
	 */
	protected boolean hitsEnemyKick(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (enemyFacingLeft) {
			tmpLeft = enemyX + kickBoxes[enemyFrame][0];
			tmpTop = enemyY + kickBoxes[enemyFrame][1];
			tmpRight = enemyX + kickBoxes[enemyFrame][2];
			tmpBottom = enemyY + kickBoxes[enemyFrame][3];
		} else {
			tmpLeft = enemyX + 76 - kickBoxes[enemyFrame][2];
			tmpTop = enemyY + kickBoxes[enemyFrame][1];
			tmpRight = enemyX + 76 - kickBoxes[enemyFrame][0];
			tmpBottom = enemyY + kickBoxes[enemyFrame][3];
		}

		if ((checkX2 >= tmpLeft) && (checkX <= tmpRight)
				&& (checkY2 >= tmpTop) && (checkY <= tmpBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Same test against sweepBoxes.
	 */
	protected boolean hitsEnemySweep(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (enemyFacingLeft) {
			tmpLeft = enemyX + sweepBoxes[enemyFrame][0];
			tmpTop = enemyY + sweepBoxes[enemyFrame][1];
			tmpRight = enemyX + sweepBoxes[enemyFrame][2];
			tmpBottom = enemyY + sweepBoxes[enemyFrame][3];
		} else {
			tmpLeft = enemyX + 76 - sweepBoxes[enemyFrame][2];
			tmpTop = enemyY + sweepBoxes[enemyFrame][1];
			tmpRight = enemyX + 76 - sweepBoxes[enemyFrame][0];
			tmpBottom = enemyY + sweepBoxes[enemyFrame][3];
		}

		if ((checkX2 >= tmpLeft) && (checkX <= tmpRight)
				&& (checkY2 >= tmpTop) && (checkY <= tmpBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Player counterpart of hitsEnemyBody: uses playerX, playerY, playerFrame and facingRight
	 * (true unflipped) and leaves the region in checkLeft to checkBottom.
	 */
	protected boolean hitsPlayerBody(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (facingRight) {
			checkLeft = playerX + bodyBoxes[playerFrame][0];
			checkTop = playerY + bodyBoxes[playerFrame][1];
			checkRight = playerX + bodyBoxes[playerFrame][2];
			checkBottom = playerY + bodyBoxes[playerFrame][3];
		} else {
			checkLeft = playerX + 76 - bodyBoxes[playerFrame][2];
			checkTop = playerY + bodyBoxes[playerFrame][1];
			checkRight = playerX + 76 - bodyBoxes[playerFrame][0];
			checkBottom = playerY + bodyBoxes[playerFrame][3];
		}

		if ((checkX2 >= checkLeft) && (checkX <= checkRight)
				&& (checkY2 >= checkTop) && (checkY <= checkBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Same player test against attackBoxes.
	 */
	protected boolean hitsPlayerAttackBox(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (facingRight) {
			checkLeft = playerX + attackBoxes[playerFrame][0];
			checkTop = playerY + attackBoxes[playerFrame][1];
			checkRight = playerX + attackBoxes[playerFrame][2];
			checkBottom = playerY + attackBoxes[playerFrame][3];
		} else {
			checkLeft = playerX + 76 - attackBoxes[playerFrame][2];
			checkTop = playerY + attackBoxes[playerFrame][1];
			checkRight = playerX + 76 - attackBoxes[playerFrame][0];
			checkBottom = playerY + attackBoxes[playerFrame][3];
		}

		if ((checkX2 >= checkLeft) && (checkX <= checkRight)
				&& (checkY2 >= checkTop) && (checkY <= checkBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Same player test against kickBoxes.
	 */
	protected boolean hitsPlayerKick(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (facingRight) {
			checkLeft = playerX + kickBoxes[playerFrame][0];
			checkTop = playerY + kickBoxes[playerFrame][1];
			checkRight = playerX + kickBoxes[playerFrame][2];
			checkBottom = playerY + kickBoxes[playerFrame][3];
		} else {
			checkLeft = playerX + 76 - kickBoxes[playerFrame][2];
			checkTop = playerY + kickBoxes[playerFrame][1];
			checkRight = playerX + 76 - kickBoxes[playerFrame][0];
			checkBottom = playerY + kickBoxes[playerFrame][3];
		}

		if ((checkX2 >= checkLeft) && (checkX <= checkRight)
				&& (checkY2 >= checkTop) && (checkY <= checkBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Same player test against sweepBoxes.
	 */
	protected boolean hitsPlayerSweep(int checkX, int checkY, int checkX2,
			int checkY2) {
		boolean hit = false;
		if (facingRight) {
			checkLeft = playerX + sweepBoxes[playerFrame][0];
			checkTop = playerY + sweepBoxes[playerFrame][1];
			checkRight = playerX + sweepBoxes[playerFrame][2];
			checkBottom = playerY + sweepBoxes[playerFrame][3];
		} else {
			checkLeft = playerX + 76 - sweepBoxes[playerFrame][2];
			checkTop = playerY + sweepBoxes[playerFrame][1];
			checkRight = playerX + 76 - sweepBoxes[playerFrame][0];
			checkBottom = playerY + sweepBoxes[playerFrame][3];
		}

		if ((checkX2 >= checkLeft) && (checkX <= checkRight)
				&& (checkY2 >= checkTop) && (checkY <= checkBottom)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Stores highscore as a 4-byte big-endian int in record 1 of the highscore store, the form the
	 * constructor reads with readInt; a new store first gets a one-byte placeholder so
	 * setRecord(1, ...) has something to replace.
	 */
	protected void saveHighscore() {
		byte[] r = new byte[1];
		r[0] = 0;
		try {
			soundStore = RecordStore.openRecordStore("highscore", true);

			if (soundStore.getNumRecords() < 1)
				soundStore.addRecord(r, 0, 1);

		} catch (RecordStoreException rse) {
			// If can't create store just continue;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(highscore);
		} catch (IOException e) {
		}
		byte[] d = baos.toByteArray();
		try {
			soundStore.setRecord(1, d, 0, d.length);
		} catch (RecordStoreException e1) {
		}

		try {
			soundStore.closeRecordStore();
		} catch (RecordStoreException rse1) {

		}

	}

	/**
	 * Same pattern as saveHighscore, for unlockedCount in the unlock store.
	 */
	protected void saveUnlocks() {
		byte[] r = new byte[1];
		r[0] = 0;
		try {
			soundStore = RecordStore.openRecordStore("unlock", true);

			if (soundStore.getNumRecords() < 1)
				soundStore.addRecord(r, 0, 1);

		} catch (RecordStoreException rse) {
			// If can't create store just continue;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(unlockedCount);
		} catch (IOException e) {
		}
		byte[] d = baos.toByteArray();
		try {
			soundStore.setRecord(1, d, 0, d.length);
		} catch (RecordStoreException e1) {
		}

		try {
			soundStore.closeRecordStore();
		} catch (RecordStoreException rse1) {

		}

	}

	/**
	 * Splits bodyText into lines of at most textWidth chars in textLines, breaking at '%' markers
	 * or else at the last space in reach, and sets lineCount and scrollOffset for the textScroll
	 * screen.
	 */
	protected void wrapInstructions(String bodyText) {
		lineCount = 0;
		for (int i = 0; i < 150; i++) {
			textLines[i] = " ";
		}

		int loc = 0;
		int lineNum = 0;
		int lastOfWord = 0;
		boolean doublePercent = false;

		// 18 spaces of padding; the loop stops once fewer than textWidth chars remain after loc,
		// so every index it reads stays in range.
		bodyText = bodyText + "                  ";

		while (loc < bodyText.length() - textWidth) {
			lastOfWord = 0;
			doublePercent = false;

			// a '%' marks a line break
			for (int i = loc + textWidth; i > loc; i--) {
				// The scan runs downwards, so the last assignment is the earliest '%' in the
				// window; the line then ends just before the char preceding it.
				if (bodyText.substring(i).startsWith("%")) {
					doublePercent = true;
					lastOfWord = i - 1;

				}

			}

			// without a line break, wrap at the last space
			if (!doublePercent) {
				for (int i = loc + textWidth; i > loc; i--) {
					// wrap
					lastOfWord = i;
					// Scanning downwards, the first space found is the last one in the window;
					// with no space at all, lastOfWord ends at loc + 1.
					if (bodyText.substring(i).startsWith(" ")) {

						// found a space
						break;

					}

				}
			}

			// as a failsafe, take at least one character
			if (lastOfWord <= loc) {
				// A '%' right at loc + 1 would give an empty range, so one char is taken instead.
				lastOfWord = loc + 1;
			}

			textLines[lineNum] = bodyText.substring(loc, lastOfWord);

			// Skips the space after the line; after a marker, 2 more skip the '%' and the char
			// after it, and lineNum advances twice to leave a blank line.
			loc = lastOfWord + 1;
			// skip the line break marker and leave an empty line
			if (doublePercent)
				loc += 2;
			if (doublePercent)
				lineNum++;
			lineNum++;
			if (lineNum >= 150)
				break;

		}
		// Trims every slot and turns leftover '%' into spaces, so blank slots become empty
		// strings.
		for (int i = 0; i < 150; i++) {
			textLines[i] = textLines[i].trim().replace('%', ' ');
			textLines[i] = textLines[i].trim().replace('%', ' ');
		}
		// lineCount includes the blank lines left by markers.
		lineCount = lineNum;
		scrollOffset = 0;
	}

	/**
	 * Loads the sheets for ids 0..3; any other id gets the id-0 sheet. Also fills the special
	 * moves 23 and 24 and their strike area, strikeBoxes[13]. Every path into Playing passes
	 * through here, so those tables are set before use.
	 */
	protected void loadCharacterSprites(int charID, int enemyID) {

		String playerImage = "/allenemy.png";
		if (charID == 1) {
			playerImage = "/allmen.png";
		}
		if (charID == 2) {
			playerImage = "/allenemyalt.png";
		}
		if (charID == 3) {
			playerImage = "/allmenalt.png";
		}
		String enemyImage = "/allenemy.png";
		if (enemyID == 1) {
			enemyImage = "/allmen.png";
		}
		if (enemyID == 2) {
			enemyImage = "/allenemyalt.png";
		}
		if (enemyID == 3) {
			enemyImage = "/allmenalt.png";
		}
		// Collection before and after loading gives the two sheets as much heap as possible.
		System.gc();
		try {
			playerSprite = Image.createImage(playerImage);

			enemySprite = Image.createImage(enemyImage);
		} catch (IOException e) {
		}
		System.gc();
		// Actions 23 (the player's, via 8-2-8) and 24 (the enemy's, at random) share one table:
		// moveLength 10 runs eleven ticks, moving 15 px and lifting 12 px, alternating frames 13
		// and 5.
		moveLength[23] = 10;
		moveDeltaX[23][0] = 2;
		moveDeltaX[23][1] = 2;
		moveDeltaX[23][2] = 2;
		moveDeltaX[23][3] = 2;
		moveDeltaX[23][4] = 2;
		moveDeltaX[23][5] = 1;
		moveDeltaX[23][6] = 1;
		moveDeltaX[23][7] = 1;
		moveDeltaX[23][8] = 1;
		moveDeltaX[23][9] = 1;
		moveDeltaY[23][0] = -5;
		moveDeltaY[23][1] = -5;
		moveDeltaY[23][2] = -2;
		moveDeltaY[23][3] = 0;
		moveDeltaY[23][4] = 0;
		moveDeltaY[23][5] = 0;
		moveDeltaY[23][6] = 0;
		moveDeltaY[23][7] = 0;
		moveDeltaY[23][8] = 0;
		moveDeltaY[23][9] = 0;
		moveFrames[23][0] = 13;
		moveFrames[23][1] = 5;
		moveFrames[23][2] = 13;
		moveFrames[23][3] = 5;
		moveFrames[23][4] = 13;
		moveFrames[23][5] = 13;
		moveFrames[23][6] = 13;
		moveFrames[23][7] = 13;
		moveFrames[23][8] = 13;
		moveFrames[23][9] = 5;

		// special

		moveLength[24] = 10;
		moveDeltaX[24][0] = 2;
		moveDeltaX[24][1] = 2;
		moveDeltaX[24][2] = 2;
		moveDeltaX[24][3] = 2;
		moveDeltaX[24][4] = 2;
		moveDeltaX[24][5] = 1;
		moveDeltaX[24][6] = 1;
		moveDeltaX[24][7] = 1;
		moveDeltaX[24][8] = 1;
		moveDeltaX[24][9] = 1;
		moveDeltaY[24][0] = -5;
		moveDeltaY[24][1] = -5;
		moveDeltaY[24][2] = -2;
		moveDeltaY[24][3] = 0;
		moveDeltaY[24][4] = 0;
		moveDeltaY[24][5] = 0;
		moveDeltaY[24][6] = 0;
		moveDeltaY[24][7] = 0;
		moveDeltaY[24][8] = 0;
		moveDeltaY[24][9] = 0;
		moveFrames[24][0] = 13;
		moveFrames[24][1] = 5;
		moveFrames[24][2] = 13;
		moveFrames[24][3] = 5;
		moveFrames[24][4] = 13;
		moveFrames[24][5] = 13;
		moveFrames[24][6] = 13;
		moveFrames[24][7] = 13;
		moveFrames[24][8] = 13;
		moveFrames[24][9] = 5;
		// Strike area for frame 13: 35 to 75 by 5 to 35 from the fighter's origin, a 40 × 30 px
		// region.
		strikeBoxes[13][0] = 35;
		strikeBoxes[13][1] = 5;
		strikeBoxes[13][2] = 75;
		strikeBoxes[13][3] = 35;

	}
}
