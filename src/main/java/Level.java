/*
 * Runs the rules of a bubble-shooting game's story levels and arcade modes, and keeps the player's
 * saved statistics. setupLevel turns a level number into flags, timers, colour goals and board
 * settings. prepareLevel or prepareArcade then loads the board, starts the first countdown and
 * fills a 30-slot object table whose parallel static arrays are shared with Board by reference.
 * checkObjectives takes the elapsed milliseconds, detects loss or a met objective, records results
 * and switches screens, then moves the shot and objects and runs spawns and timers. Statistics and
 * in-progress state go to record stores through paired write and read methods that must keep the
 * same field order, and paint, render and drawBackdrop draw the play field, menu and level map
 * from this state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Centralizes logic for the levels: setup, objectives, scoring, saving and drawing
 */

final class Level
{
	/**
	 * Countdown length in milliseconds that countdownLength returns for a story level matching
	 * none of its special cases, so such a countdown lasts 20 seconds.
	 */
	private static int defaultGoal = 20000;
	/**
	 * Countdown length used when the board kind is 5. It is static, so setupLevel puts it back to
	 * 18000 before levels 24 to 26 lower it; otherwise 15000, 9000 or 14000 from one of those
	 * levels would carry into the next level set up.
	 */
	private static int stageGoal = 18000;
	int levelNumber;
	/**
	 * Level clock in milliseconds: checkObjectives counts it up when noTimer is set, down when a
	 * limit applies, and by a fixed 30 per call in arcade mode, where onArcadeOver then adds it to
	 * totalTicks.
	 */
	int timer;
	/**
	 * Milliseconds left before the next countdown event; tickSpawns lowers it by 30 per call and
	 * startCountdown refills it. countdownMax is the length it was last started with, and
	 * delayCountdown never lets countdown rise above that.
	 */
	private int countdown;
	private int countdownMax;
	/**
	 * While positive, tickSpawns only lowers this by 30 and returns, pausing every countdown and
	 * spawn; startCountdown clears it.
	 */
	int delayTicks;
	boolean arcadeMode;
	private boolean ready;
	boolean hudDirty;
	Player hero;
	BubbleGrid board;
	/**
	 * Cell size in pixels and its half, both taken from Assets.tileSize in reset; hit boxes in
	 * hitObject and the column arithmetic in paint depend on them, so reset must run before
	 * either.
	 */
	private int cellSize;
	private int halfCell;
	/**
	 * Type code per object slot, or Slots.EMPTY for a free slot. The same index selects the entry
	 * in each static array below, which the constructor also hands to Board, so both classes work
	 * on one set of 30 objects; updateObjects, hitObject and paint each switch on this code.
	 */
	private int[] objectTypes = new int[30];
	/**
	 * Per-slot state byte. For the start slot, 0 is idle and 3 and 4 are the two phases paint
	 * steps through after markSlotDone; the end slot uses 2 while the board is near the bottom or
	 * after a shot leaves the top.
	 */
	static byte[] objectStates;
	private static byte[] objectFrames;
	/**
	 * Horizontal position on the object scale, where updateObjects treats -100 and 100 as the wrap
	 * points for sliding targets and walking figures; stored as a byte, so values must stay
	 * between -128 and 127.
	 */
	private static byte[] objectX;
	private static byte[] objectColumns;
	private static byte[] objectRows;
	private static int[] objectY;
	/**
	 * Shared per-slot value: degrees for circling targets and for the start slot's arc in paint,
	 * and for a type 5 figure the colour it carries, set to Slots.EMPTY once dropped or placed.
	 */
	private static int[] objectAngles;
	private static int[] objectSpeeds;
	/**
	 * Left edge in pixels that paint writes for types 6, 7, 13, 16 and 17; hitObject tests against
	 * it, so a hit uses the position from the most recent paint.
	 */
	private static int[] objectLeft;
	/**
	 * Slot indices: startSlot holds the type 4 object and endSlot the type 2 object, both created
	 * by initFigures; spawnSlot is the moving row object from tickSpawns and goes back to
	 * Slots.EMPTY when that object finishes.
	 */
	private int startSlot;
	private int pendingSlot;
	int endSlot;
	private int spawnSlot;
	/**
	 * Index of a ten-level group; the menu in render draws lock tiles for levels tally*10 to
	 * tally*10+9.
	 */
	int tally;
	int lastLevel;
	/**
	 * Per-level tables of 60 entries, indexed by level number and cleared by resetStory: scores is
	 * the recorded result of the last finish including bonuses, bonusScores only the first-clear
	 * and time bonuses, completionTimes the milliseconds taken (-1 when never played),
	 * pointsEarned what addPoints collected.
	 */
	int[] scores = null;
	int[] bonusScores = null;
	private int[] completionTimes = null;
	private int[] pointsEarned = null;
	/**
	 * 0 means playable and 1 locked, as computeUnlocks sets them and the menu tiles show them.
	 */
	byte[] lockFlags = null;
	/**
	 * Rank from starRank for each level's last finish, 0 best and 3 no star, or -1 while
	 * unfinished; star counts are 3 minus this.
	 */
	private byte[] medals = null;
	/**
	 * Finishes per level. onLevelFailed writes 100 here, which the below-100 test in
	 * computeUnlocks treats as not played.
	 */
	private byte[] playCounts = null;
	/**
	 * One byte per achievement id 0 to 11, set to 1 once testAchievement has unlocked it.
	 */
	byte[] achievementFlags = null;
	/**
	 * Board offsetY captured when a countdown starts; descending stages add an amount derived from
	 * the elapsed countdown to it.
	 */
	private int spawnBase;
	/**
	 * Flips each time arcade mode adds a moving row after arcade level 13, so types 6 and 7 take
	 * turns.
	 */
	private boolean alternate;
	/**
	 * totalTicks sums the arcade clock at each game over; arcadeTicks and storyTicks both grow by
	 * one for each addPoints call made in arcade mode.
	 */
	long totalTicks;
	long arcadeTicks;
	long storyTicks;
	int arcadeRestarts;
	int bestScore;
	private long elapsedTime;
	boolean allComplete;
	private int spawnTimer;
	/**
	 * Arcade pop budget; once it is zero or less, tickSpawns raises the arcade level and sets a
	 * larger budget.
	 */
	int popsToLevelUp;
	private int arcadeCounter;
	private int launcherBubble;
	private int nextBubble;
	private Vector levelTitles;
	private Vector levelSubtitles;
	/**
	 * 1 when a level can be chosen on the map; static so highestLevel and the map drawing share it
	 * with the saved statistics.
	 */
	private static int levelOpen[] = new int[60];
	/**
	 * Highest star count, 0 to 3, ever earned per level; drawBackdrop picks each map cell's frame
	 * from it.
	 */
	static int bestStars[] = new int[60];
	/**
	 * Entries 0 and 3 enable the two shot-count sounds in checkObjectives; resetStory clears all
	 * five.
	 */
	private static int bonusUnlocks[] = new int[5];
	private RecordStore recordStore = null;
	/**
	 * Bonus-shot count at which a sound was last requested, so the same count does not request it
	 * again on later calls.
	 */
	private int lastRowMark = 0;
	/**
	 * Per colour: [0] is the target count to collect, 0 for none, and [1] the horizontal slide
	 * offset of its goal icon, kept at or below 0 by slideGoalIcon.
	 */
	private int colourGoals[][] = new int[Board.maxColors][2];
	/**
	 * Timer blink: blinkTimer sums milliseconds and flips blinkOn every 500 once the timer shows
	 * ten seconds or less; paint hides the timer digits while blinkOn is true.
	 */
	private boolean blinkOn = false;
	private int blinkTimer = 0;
	/**
	 * Achievement progress. Most of these stop at a cap just past their threshold so the test is
	 * not repeated forever; tapsSeen instead counts taps in the current level, and a level
	 * finished with none tests achievement 9.
	 */
	private int swapCount = 0;
	private int goldStreak = 0;
	private int winStreak = 0;
	private int smallGroups = 0;
	private int bigGroups = 0;
	private int figureHits = 0;
	private int targetHits = 0;
	private int cascades = 0;
	private int tapsSeen = 0;
	/**
	 * Counts setColourGoal calls since setupLevel, including those goalLabel makes when a goal
	 * reaches zero.
	 */
	int goalUpdates = 0;
	boolean hasColourGoals = false;
	private boolean hasTargets = false;
	private boolean hasCirclingTargets = false;
	private boolean isActive = false;
	private boolean isSpecial = false;
	boolean bonusActive = false;
	private boolean usesCountdown = false;
	/**
	 * True while no time limit applies; setTimer derives it from whether the limit is zero, and
	 * checkObjectives then counts the timer up instead of down.
	 */
	private boolean noTimer = true;
	boolean bonusRound = false;
	private boolean timedLevel = false;
	/**
	 * Set by setRowStage: such a level ends when the timer runs out, whatever is left on the
	 * board.
	 */
	private boolean failWhenDone = false;
	/**
	 * Together with rowInterval, makes checkObjectives call board.spawnRow whenever the shots
	 * since the last row are a multiple of the interval.
	 */
	private boolean hasBottomRow = false;
	/**
	 * Values 1, 3, 4, 5 and 6 are set by setupLevel; checkObjectives branches only on 3, the value
	 * that goes with board.setupWave.
	 */
	private int mode;
	/**
	 * 2000 on levels set up through setRowStage, otherwise 0; read only through getTimerMax.
	 */
	private int timerMax;
	/**
	 * The limit in milliseconds as set, kept apart from timer so a finish can record timeLimit
	 * minus the time left as time taken.
	 */
	private int timeLimit;
	/**
	 * Bonus shots needed before tickSpawns calls board.triggerBonus; 0 disables both that and the
	 * bar paint draws.
	 */
	private int bonusShotGoal;
	/**
	 * Shots between extra bottom rows; setupLevel sets 10 from level 12 on, except on the eight
	 * timer-only and timed levels.
	 */
	private int rowInterval;
	/**
	 * Countdown length in milliseconds stored by setCountdown and returned by countdownLength
	 * while usesCountdown is set.
	 */
	private int countdownTime;
	/**
	 * Set by testAchievement after an unlock; while true, checkObjectives leaves a finished level
	 * unrecorded.
	 */
	boolean achievementPending = false;
	private int figureTop = 0;
	private int barColor;
	private int hudY;
	/**
	 * 0, 1 or 2 from prepareArcade, selecting setupArcadeRows, setupArcadeWaves or
	 * setupTimeAttack; only 1 can complete in checkObjectives, by moving to the next wave.
	 */
	int arcadeType = 0;
	/**
	 * Milliseconds gathered toward the 70 ms step of the walking figures in updateObjects.
	 */
	private int tickRow = 0;
	static int stateFlag = 0;
	/**
	 * One pending sound request: requestSound claims it, releaseLock frees it, and soundQueued
	 * stops checkObjectives from asking again until the lock is released.
	 */
	private static boolean soundBusy = false;
	private static int soundRequest = 0;
	private static boolean soundQueued = false;
	private int frameCount = 0;
	private int displayValue;
	private int metCount;
	private int starsShown;
	/**
	 * Random pixel offset per earned star, refreshed on every second paint so earned stars shake.
	 */
	private int[][] jitter;
	private int blinkStep;
	private int levelId;
	/**
	 * Map cursor: column 0 to 3 and row 0 to 2 inside world worldIndex, twelve levels per world;
	 * computeLevel turns the three into a level number.
	 */
	int mapColumn;
	int mapRow;
	private static int mapTop = 0;
	private int cellX;
	private int cellY;
	int worldIndex;
	private static int mapLeft;
	private int cellIndex;
	private int cellType;
	int lastStars;
	private String cellLabel;
	private int labelX;
	private int labelY;
	/**
	 * World whose page the map shows; it lags worldIndex until slidePages finishes a slide.
	 */
	int displayWorld;
	/**
	 * Page slide state: slideProgress grows by slideSpeed per call until Assets.slideLimit, and
	 * slideDir is the signed pixel step added to every page.
	 */
	private int slideProgress;
	private int slideSpeed;
	private int slideDir;
	private boolean sliding;
	private int frameCounter;
	/**
	 * Fifteen vertical lanes: the first ten start evenly spaced at a fixed speed, the last five
	 * restart from the bottom with a random speed, type and offset.
	 */
	private int[] laneY;
	private int[] laneSpeed;
	private int[] laneOffset;
	private int[] laneType;

	/**
	 * Counts up to 6; achievement 2 is tested on reaching 5 and once more at 6, where
	 * testAchievement finds it already unlocked and returns false, and later calls do nothing. The
	 * four counters below follow the same cap-past-threshold pattern.
	 */
	final void onSmallHit()
	{
		if (smallGroups < 6)
		{
			smallGroups++;
			if (smallGroups >= 5) {
				testAchievement(2);
			}
		}
	}

	/**
	 * Achievement 7 after 15 hits on sliding or circling targets; hitObject calls this along with
	 * a 10 point penalty.
	 */
	private void onTargetHit()
	{
		if (targetHits < 16)
		{
			targetHits++;
			if (targetHits >= 15) {
				testAchievement(7);
			}
		}
	}

	/**
	 * Achievement 4 after 30 calls.
	 */
	final void onMidHit()
	{
		if (bigGroups < 31)
		{
			bigGroups++;
			if (bigGroups >= 30) {
				testAchievement(4);
			}
		}
	}

	/**
	 * Achievement 6 after 30 figure hits, counted by hitObject for types 5, 6, 7, 16 and 17.
	 */
	private void onFigureHit()
	{
		if (figureHits < 31)
		{
			figureHits++;
			if (figureHits >= 30) {
				testAchievement(6);
			}
		}
	}

	/**
	 * Achievement 8 after 30 calls.
	 */
	final void onCascade()
	{
		if (cascades < 31)
		{
			cascades++;
			if (cascades >= 30) {
				testAchievement(8);
			}
		}
	}

	/**
	 * setupLevel clears tapsSeen; a level finished while it is still 0 tests achievement 9.
	 */
	final void onTap()
	{
		tapsSeen++;
	}

	/**
	 * Tests achievement 10, the same id awarded when shot sprite 11 leaves the top of the field.
	 */
	final void onBonusReached()
	{
		testAchievement(10);
	}

	/**
	 * Allocates every table before loadGame, because readStats writes straight into them; a
	 * missing or unreadable STATS store makes loadGame call resetStats, which also writes a fresh
	 * store. X.gameScreen must already exist, since its title and subtitle vectors are read here.
	 */
	Level()
	{
		int[] palette = { 14510384, 15956289, 16356975 };
		starsShown = 0;
		jitter = new int[3][2];
		blinkStep = 0;
		mapColumn = 0;
		mapRow = 0;
		worldIndex = 0;
		displayWorld = 0;
		slideProgress = 0;
		slideSpeed = 4;
		slideDir = 0;
		sliding = false;
		frameCounter = 0;
		laneY = new int[15];
		laneSpeed = new int[15];
		laneOffset = new int[15];
		laneType = new int[15];
		scores = new int[60];
		bonusScores = new int[60];
		completionTimes = new int[60];
		pointsEarned = new int[60];
		lockFlags = new byte[60];
		medals = new byte[60];
		playCounts = new byte[60];
		achievementFlags = new byte[12];
		levelTitles = X.gameScreen.titles;
		levelSubtitles = X.gameScreen.subtitles;
		this.hero = new Player();
		this.board = new BubbleGrid();
		this.objectTypes = new int[30];
		objectStates = new byte[30];
		objectFrames = new byte[30];
		objectX = new byte[30];
		objectColumns = new byte[30];
		objectRows = new byte[30];
		objectY = new int[30];
		objectAngles = new int[30];
		objectSpeeds = new int[30];
		objectLeft = new int[30];
		// Board gets the same array objects, so writes through either class are seen by both;
		// replacing one of these arrays later would leave Board holding the old one.
		Board.objectFrames = objectFrames;
		Board.objectX = objectX;
		Board.objectAngles = objectAngles;
		Board.objectColumns = objectColumns;
		Board.objectRows = objectRows;
		Board.objectY = objectY;
		Board.objectSpeeds = objectSpeeds;
		Board.objectLeft = objectLeft;
		Board.objectPoses = new int[30];
		Board.objectPoseSteps = new int[30];
		this.initLanes();
		this.arcadeMode = false;
		this.loadGame("STATS", true);
		// Runs after loadGame so lock flags reflect the loaded play counts.
		this.computeUnlocks();
	}

	/**
	 * Turns a story level number 0 to 59 into play rules. Every flag, goal and timer is cleared
	 * first so nothing carries over, then the switch sets the level's own values; other numbers
	 * keep the cleared defaults. Example, level 14: active, special, 10 bonus shots, goals of 20
	 * for colours 0 and 1, and since it is 12 or more and not in the exception list below, a new
	 * bottom row every 10 shots. levelNumber must already hold the same number, because
	 * initFigures reads the field.
	 */
	final void setupLevel(int number)
	{
		int colour;
		for (colour = 0; colour < Board.maxColors; colour++)
		{
			this.colourGoals[colour][0] = 0;
			this.colourGoals[colour][1] = 0;
		}
		setTimer(0);
		this.hasTargets = false;

		this.isActive = false;
		this.isSpecial = false;
		this.hasCirclingTargets = false;
		this.bonusActive = false;
		this.usesCountdown = false;
		this.bonusRound = false;
		this.hasColourGoals = false;
		this.timedLevel = false;
		this.failWhenDone = false;
		this.hasBottomRow = false;
		this.blinkOn = false;
		this.tapsSeen = 0;
		this.blinkTimer = 0;
		this.goalUpdates = 0;
		this.timer = 0;
		this.bonusShotGoal = 0;
		this.timerMax = 0;
		this.countdown = 0;
		this.rowInterval = 0;

		starsShown = 0;
		stageGoal = 18000;
		// Each case sets only what differs from the cleared state. setTimer(120) gives a 120000 ms
		// limit and turns noTimer off; setColourGoal also sets hasColourGoals, so a level with no
		// time limit ends when its goals are met instead of when the board is clear.
		switch(number)
		{
			case 0:
				this.isActive = true;
				this.mode = 1;
				break;
			case 1:
				this.isActive = true;
				this.mode = 1;
				break;
			case 2:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.bonusShotGoal = 10;
				setTimer(120);
				break;
			case 3:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.bonusShotGoal = 10;
				setTimer(120);
				break;
			case 4:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.bonusShotGoal = 10;
				setTimer(120);
				break;
			case 5:
				// Levels 5, 11, 29 and 53 use startTimed; initFigures gives exactly these four the
				// rows of walking figures, and checkObjectives ends them when the time is up or no
				// figure is left.
				this.startTimed(30, false);
				break;
			case 6:
				this.isActive = true;
				this.mode = 1;
				break;
			case 7:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.bonusShotGoal = 12;
				setTimer(120);
				break;
			case 8:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.bonusShotGoal = 12;
				setTimer(120);
				break;
			case 9:
				this.isActive = true;
				this.mode = 1;
				this.hasCirclingTargets = true;
				break;
			case 10:
				this.isActive = true;
				this.isSpecial = true;
				this.hasCirclingTargets = true;
				this.mode = 1;
				this.bonusShotGoal = 11;
				setTimer(120);
				break;
			case 11:
				this.startTimed(30, true);
				break;
			case 12:
				this.isActive = true;
				this.mode = 1;
				break;
			case 13:
				this.isActive = true;
				this.isSpecial = true;
				this.bonusShotGoal = 10;
				this.mode = 1;
				this.setColourGoal(0, 30);
				break;
			case 14:
				this.isActive = true;
				this.isSpecial = true;
				this.bonusShotGoal = 10;
				this.mode = 1;
				this.setColourGoal(0, 20);
				this.setColourGoal(1, 20);
				break;
			case 15:
				this.isActive = true;
				this.isSpecial = true;
				this.bonusShotGoal = 12;
				this.mode = 1;
				this.setColourGoal(0, 15);
				this.setColourGoal(1, 15);
				this.setColourGoal(2, 15);
				break;
			case 16:
				this.isActive = true;
				this.isSpecial = true;
				this.bonusShotGoal = 12;
				this.mode = 1;
				this.setColourGoal(0, 10);
				this.setColourGoal(1, 10);
				this.setColourGoal(2, 10);
				this.setColourGoal(3, 10);
				break;
			case 17:
				setTimer(45);
				this.noTimer = false;
				// Levels 17, 23, 35, 41, 47 and 59 go through setRowStage: they end purely on the
				// timer through failWhenDone, and the argument is passed to Board.shiftLayout.
				this.setRowStage(4);
				break;
			case 18:
				this.isActive = true;
				this.mode = 1;
				break;
			case 19:
				this.isActive = true;
				this.setCountdown(20);
				this.mode = 1;
				break;
			case 20:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.setCountdown(20);
				this.bonusShotGoal = 15;
				this.setColourGoal(0, 15);
				this.setColourGoal(1, 15);
				this.setColourGoal(2, 15);
				break;
			case 21:
				this.isActive = true;
				this.mode = 1;
				this.hasCirclingTargets = true;
				break;
			case 22:
				this.isActive = true;
				this.isSpecial = true;
				this.bonusShotGoal = 15;
				this.mode = 1;
				this.setColourGoal(0, 20);
				this.setColourGoal(1, 20);
				this.hasCirclingTargets = true;
				break;
			case 23:
				setTimer(45);
				this.noTimer = false;
				this.setRowStage(4);
				break;
			case 24:
				this.isActive = true;
				// Levels 24 to 28 set mode 5 and their own stageGoal, which countdownLength
				// returns only while board.kind is 5.
				this.mode = 5;
				stageGoal = 15000;
				break;
			case 25:
				this.isActive = true;
				this.mode = 5;
				stageGoal = 9000;
				break;
			case 26:
				this.isActive = true;
				this.mode = 5;
				stageGoal = 14000;
				break;
			case 27:
				this.isActive = true;
				this.mode = 5;
				stageGoal = 18000;
				break;
			case 28:
				this.isActive = true;
				this.mode = 5;
				stageGoal = 18000;
				break;
			case 29:
				this.startTimed(45, false);
				break;
			case 30:
				this.mode = 1;
				this.isActive = true;
				// Levels 30 to 34 set a board pattern and mirroring before board.resetState runs
				// after the switch.
				this.board.pattern = 2;
				this.board.mirrored = true;
				break;
			case 31:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.bonusShotGoal = 12;
				this.board.pattern = 3;
				this.board.mirrored = true;
				break;
			case 32:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.bonusShotGoal = 12;
				this.board.pattern = 3;
				this.board.mirrored = true;
				break;
			case 33:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.bonusShotGoal = 15;
				this.board.pattern = 3;
				this.board.mirrored = true;
				break;
			case 34:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.bonusShotGoal = 15;
				this.board.pattern = 3;
				this.board.mirrored = true;
				break;
			case 35:
				setTimer(60);
				this.noTimer = false;
				this.setRowStage(4);
				break;
			case 36:
				this.mode = 3;
				// Levels 36 to 46 go through board.setupWave in mode 3; from 42 on they also set
				// bonusRound, and 45 and 46 add a 150 second limit, which in mode 3 makes the
				// level end on time alone.
				this.board.setupWave(40, 3);
				break;
			case 37:
				this.mode = 3;
				this.board.setupWave(40, 4);
				break;
			case 38:
				this.mode = 3;
				this.board.setupWave(40, 5);
				break;
			case 39:
				this.mode = 3;
				this.board.setupWave(40, 6);
				break;
			case 40:
				this.mode = 3;
				this.board.setupWave(40, 7);
				break;
			case 41:
				setTimer(60);
				this.setRowStage(4);
				break;
			case 42:
				this.mode = 3;
				this.board.setupWave(50, 4);
				this.setColourGoal(0, 15);
				this.setColourGoal(1, 15);
				this.bonusRound = true;
				break;
			case 43:
				this.mode = 3;
				this.board.setupWave(50, 5);
				this.setColourGoal(0, 10);
				this.setColourGoal(1, 10);
				this.setColourGoal(2, 10);
				this.bonusRound = true;
				break;
			case 44:
				this.mode = 3;
				this.board.setupWave(50, 6);
				this.setColourGoal(0, 5);
				this.setColourGoal(1, 5);
				this.setColourGoal(2, 5);
				this.setColourGoal(3, 5);
				this.bonusRound = true;
				break;
			case 45:
				this.mode = 3;
				this.board.setupWave(50, 6);
				this.bonusRound = true;
				setTimer(150);
				break;
			case 46:
				this.mode = 3;
				this.board.setupWave(50, 7);
				this.bonusRound = true;
				setTimer(150);
				break;
			case 47:
				setTimer(90);
				this.setRowStage(4);
				break;
			case 48:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				setTimer(120);
				break;
			case 49:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				setTimer(120);
				break;
			case 50:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				setTimer(180);
				break;
			case 51:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				setTimer(180);
				break;
			case 52:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				setTimer(180);
				break;
			case 53:
				this.startTimed(60, false);
				this.hasCirclingTargets = true;
				break;
			case 54:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				// setCountdown comes before setTimer because it zeroes timer; in the other order
				// levels 54 to 58 would lose their 180000 ms limit.
				this.setCountdown(25);
				setTimer(180);
				break;
			case 55:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				this.setCountdown(25);
				setTimer(180);
				break;
			case 56:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				this.setCountdown(25);
				setTimer(180);
				break;
			case 57:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				this.setCountdown(25);
				setTimer(180);
				this.hasCirclingTargets = true;
				break;
			case 58:
				this.isActive = true;
				this.mode = 4;
				this.board.enableSpecials();
				this.setCountdown(25);
				setTimer(180);
				this.hasCirclingTargets = true;
				break;
			case 59:
				setTimer(90);
				this.setRowStage(7);
				this.hasCirclingTargets = true;
				break;
			default:
				break;
		}

		// Sky art comes in groups of twelve levels, so level 30 loads sky 2.
		this.board.resetState();
		Assets.loadSky(number / 12);
		// From level 12 on, every level except the eight listed gets an extra bottom row every 10
		// shots.
		if (number >= 12)
		{
			switch(number)
			{
				case 17:
				case 23:
				case 29:
				case 35:
				case 41:
				case 47:
				case 53:
				case 59:
					break;

				default:
					this.rowInterval = 10;
					this.hasBottomRow = true;
					break;
			}
		}

		if (this.timedLevel)
		{
			Assets.tempImage = null;
		}

		// Last, because initFigures reads hasTargets and hasCirclingTargets as just set, plus
		// this.levelNumber.
		this.initFigures();
	}

	/**
	 * Turns circling targets off, so level 53 sets them again after calling this.
	 */
	private void startTimed(final int seconds, final boolean targets)
	{
		this.mode = 1;
		this.timedLevel = true;
		this.hasTargets = targets;
		this.hasCirclingTargets = false;
		setTimer(seconds);
	}

	/**
	 * Stores the limit in milliseconds both as the running timer and as timeLimit, with 0 meaning
	 * untimed; e.g. 45 gives timer and timeLimit 45000 and noTimer false.
	 */
	private void setTimer(final int seconds)
	{
		int millis;
		if ((millis = seconds * 1000) == 0)
		{
			this.noTimer = true;
		} else if (millis != 0)
		{
			this.noTimer = false;
		}

		this.timer = millis;
		this.timeLimit = millis;
	}

	final boolean isActive()
	{
		return this.isActive;
	}

	final boolean isSpecial()
	{
		return this.isSpecial;
	}

	final int getMode()
	{
		return this.mode;
	}

	final int getTimerMax()
	{
		return this.timerMax;
	}

	/**
	 * Records the length so countdownLength returns it whenever neither arcade mode nor a kind 5
	 * board takes precedence, then starts the first countdown; it zeroes timer, so a later
	 * setTimer in the same case restores the limit.
	 */
	private void setCountdown(final int seconds)
	{
		this.usesCountdown = true;
		this.countdownMax = seconds * 1000;
		this.countdownTime = seconds * 1000;
		this.timer = 0;
		this.startCountdown(this.countdownLength());
	}

	/**
	 * Marks a level that ends only on its timer: failWhenDone makes checkObjectives ignore the
	 * board, and timerMax becomes 2000.
	 */
	private void setRowStage(final int world)
	{
		this.bonusActive = true;
		this.failWhenDone = true;
		this.mode = 6;
		this.timerMax = 2000;
		Board.shiftLayout(world);
	}

	/**
	 * Wipes story progress back to a new game: results cleared, completion times and medals set to
	 * -1 to mark never-finished levels, only levels 0 to 2 open, achievements cleared. Unlocks are
	 * recomputed from the cleared counts and the result is saved at once; the lifetime totals
	 * cleared by resetStats are left alone.
	 */
	final void resetStory()
	{
		Log.log("Level.resetStory() - in");
		this.tally = 0;
		this.lastLevel = 0;

		int i;
		for (i = this.scores.length - 1; i >= 0; --i)
		{
			this.scores[i] = 0;
			this.bonusScores[i] = 0;
			this.completionTimes[i] = -1;
			this.pointsEarned[i] = 0;
			this.lockFlags[i] = 0;
			this.medals[i] = -1;
			this.playCounts[i] = 0;
			levelOpen[i] = 0;
			bestStars[i] = 0;
		}

		for (i = this.achievementFlags.length - 1; i >= 0; --i)
		{
			this.achievementFlags[i] = 0;
		}

		levelOpen[0] = 1;
		levelOpen[1] = 1;
		levelOpen[2] = 1;

		for (i = 0; i < 5; ++i)
		{
			bonusUnlocks[i] = 0;
		}

		this.computeUnlocks();
		this.elapsedTime = 0L;
		this.allComplete = false;
		this.saveGame("STATS", true);
		Log.log("Level.resetStory() - out");
	}

	/**
	 * Calls resetStory, which already saves, then clears the lifetime totals and saves again;
	 * since saveGame replaces the store, the final record holds the cleared totals.
	 */
	final void resetStats()
	{
		Log.log("Level.resetStats() - in");
		this.resetStory();
		this.arcadeTicks = 0L;
		this.storyTicks = 0L;
		this.totalTicks = 0L;
		this.arcadeRestarts = 0;
		this.bestScore = 0;
		this.saveGame("STATS", true);
		Log.log("Level.resetStats() - out");
	}

	/**
	 * Derives lock flags for levels 0 to 49 from play counts, counting a level as played when its
	 * count is 1 to 99. In the first ten, levels 0 to 2 are always open, each played level opens,
	 * and with 3 or more played the level after the highest played one opens too; e.g. 0, 1 and 2
	 * played opens 3. Later groups open fixed ranges by how many of their ten were played: in 10
	 * to 19, levels 14 and 15 at 4, 16 and 17 at 6, 18 and 19 at 8. Flags no rule names keep their
	 * loaded values.
	 */
	private void computeUnlocks()
	{
		int played = 0;
		int last = 0;

		int i;
		for (i = 0; i < 10; ++i)
		{
			if (i < 3)
			{
				this.lockFlags[i] = 0;
			} else
			{
				this.lockFlags[i] = 1;
			}
		}

		for (i = 0; i < 10; ++i)
		{
			if (this.playCounts[i] > 0 && this.playCounts[i] < 100)
			{
				this.lockFlags[i] = 0;
				++played;
				last = i;
			}
		}

		if (played >= 3)
		{
			this.lockFlags[last + 1] = 0;
		}

		played = 0;

		for (i = 0; i < 10; ++i)
		{
			if (this.playCounts[i + 10] > 0 && this.playCounts[i + 10] < 100)
			{
				++played;
			}
		}

		for (i = 5; i >= 4; --i)
		{
			this.lockFlags[i + 10] = (byte) (played >= 4 ? 0 : 1);
		}

		for (i = 7; i >= 6; --i)
		{
			this.lockFlags[i + 10] = (byte) (played >= 6 ? 0 : 1);
		}

		for (i = 9; i >= 8; --i)
		{
			this.lockFlags[i + 10] = (byte) (played >= 8 ? 0 : 1);
		}

		played = 0;

		for (i = 0; i < 10; ++i)
		{
			if (this.playCounts[i + 20] > 0 && this.playCounts[i + 20] < 100)
			{
				++played;
			}
		}

		// Levels 23 to 25 open once 3 of levels 20 to 29 are played, and 26 to 29 at 6.
		for (i = 5; i >= 3; --i)
		{
			this.lockFlags[i + 20] = (byte) (played >= 3 ? 0 : 1);
		}

		for (i = 9; i >= 6; --i)
		{
			this.lockFlags[i + 20] = (byte) (played >= 6 ? 0 : 1);
		}

		played = 0;

		for (i = 0; i < 10; ++i)
		{
			if (this.playCounts[i + 30] > 0 && this.playCounts[i + 30] < 100)
			{
				++played;
			}
		}

		// Groups 30 and 40 share one ladder: the third level opens at 2 played, the fourth to
		// sixth at 3, the seventh at 6, the eighth at 7 and the last two at 8.
		this.lockFlags[32] = (byte) (played >= 2 ? 0 : 1);

		for (i = 5; i >= 3; --i)
		{
			this.lockFlags[i + 30] = (byte) (played >= 3 ? 0 : 1);
		}

		this.lockFlags[36] = (byte) (played >= 6 ? 0 : 1);
		this.lockFlags[37] = (byte) (played >= 7 ? 0 : 1);

		for (i = 9; i >= 8; --i)
		{
			this.lockFlags[i + 30] = (byte) (played >= 8 ? 0 : 1);
		}

		played = 0;

		for (i = 0; i < 10; ++i)
		{
			if (this.playCounts[i + 40] > 0 && this.playCounts[i + 40] < 100)
			{
				++played;
			}
		}

		this.lockFlags[42] = (byte) (played >= 2 ? 0 : 1);

		for (i = 5; i >= 3; --i)
		{
			this.lockFlags[i + 40] = (byte) (played >= 3 ? 0 : 1);
		}

		this.lockFlags[46] = (byte) (played >= 6 ? 0 : 1);
		this.lockFlags[47] = (byte) (played >= 7 ? 0 : 1);

		for (i = 9; i >= 8; --i)
		{
			this.lockFlags[i + 40] = (byte) (played >= 8 ? 0 : 1);
		}

	}

	/**
	 * Saves statistics before dropping the tables, since writeStats reads them; after this the
	 * instance cannot be used again, as its tables and board are gone.
	 */
	final void destroy()
	{
		Log.log("Level.destroy() - in");
		this.saveGame("STATS", true);
		this.objectTypes = null;
		objectStates = null;
		objectFrames = null;
		objectX = null;
		objectColumns = null;
		objectRows = null;
		objectY = null;
		objectAngles = null;
		objectSpeeds = null;
		objectLeft = null;
		this.scores = null;
		this.bonusScores = null;
		this.completionTimes = null;
		this.pointsEarned = null;
		this.lockFlags = null;
		this.medals = null;
		this.playCounts = null;
		this.achievementFlags = null;
		this.hero = null;
		this.board.release();
		this.board = null;
		System.gc();
		Log.log("Level.destroy() - out");
	}

	/**
	 * In arcade mode the amount is ignored and only arcadeTicks and storyTicks grow by one; in
	 * story mode it adds to the current level's pointsEarned, which getTotalCoins sums and
	 * prepareLevel and onLevelFailed clear.
	 */
	final void addPoints(final int points)
	{
		if (this.arcadeMode)
		{
			++this.arcadeTicks;
			++this.storyTicks;
		} else
		{
			this.pointsEarned[this.levelNumber] += points;
		}

	}

	/**
	 * Layout of the STATS record; readStats must read the same fields in the same order, per-level
	 * entries from index 59 down to 0. Its size is fixed: 41 header bytes, 27 bytes for each of 60
	 * levels, 12 achievement bytes and 16 trailing bytes, 1689 in all. A write error is only
	 * logged, so saveGame may store a shortened record.
	 */
	private void writeStats(final DataOutputStream out)
	{
		try
		{
			out.writeLong(this.totalTicks);
			out.writeLong(this.storyTicks);
			out.writeInt(this.arcadeRestarts);
			out.writeInt(this.bestScore);
			out.writeLong(this.elapsedTime);
			out.writeBoolean(this.allComplete);
			out.writeInt(this.tally);
			out.writeInt(this.lastLevel);

			int i;
			for (i = this.scores.length - 1; i >= 0; --i)
			{
				out.writeInt(this.scores[i]);
				out.writeInt(this.bonusScores[i]);
				out.writeInt(this.completionTimes[i]);
				out.writeInt(this.pointsEarned[i]);
				out.writeByte(this.lockFlags[i]);
				out.writeByte(this.medals[i]);
				out.writeByte(this.playCounts[i]);
				out.writeInt(levelOpen[i]);
				out.writeInt(bestStars[i]);
			}

			for (i = this.achievementFlags.length - 1; i >= 0; --i)
			{
				out.writeByte(this.achievementFlags[i]);
			}

			out.writeInt(this.worldIndex);
			out.writeInt(this.mapColumn);
			out.writeInt(this.mapRow);
			out.writeInt(this.lastStars);
		} catch(Throwable th)
		{
			Log.log(th.toString());
		}

	}

	/**
	 * Layout of an in-progress save, mirrored by readProgress: 20 bytes of level and countdown
	 * state, 25 bytes per object slot (750 for 30), six slot and spawn ints, whatever
	 * board.writeState writes, then 18 shooter ints. The inner try lets the earlier part stand
	 * when a shooter field fails.
	 */
	private void writeProgress(final DataOutputStream out)
	{
		try
		{
			out.writeInt(this.levelNumber);
			out.writeInt(this.timer);
			out.writeInt(this.countdownMax);
			out.writeInt(this.countdown);
			out.writeInt(this.delayTicks);

			int i;
			for (i = 0; i < 30; ++i)
			{
				out.writeInt(this.objectTypes[i]);
				out.writeByte(objectStates[i]);
				out.writeByte(objectFrames[i]);
				out.writeByte(objectX[i]);
				out.writeByte(objectColumns[i]);
				out.writeByte(objectRows[i]);
				out.writeInt(objectY[i]);
				out.writeInt(objectAngles[i]);
				out.writeInt(objectSpeeds[i]);
				out.writeInt(objectLeft[i]);
			}

			out.writeInt(this.startSlot);
			out.writeInt(this.pendingSlot);
			out.writeInt(this.endSlot);
			out.writeInt(this.spawnSlot);
			out.writeInt(this.spawnBase);
			out.writeInt(this.spawnTimer);
			this.board.writeState(out);
			Player player = this.hero;
			try
			{
				out.writeInt(player.bonusShots);
				out.writeInt(player.totalShots);
				out.writeInt(player.angle);
				out.writeInt(player.fireRequest);
				out.writeInt(player.reload);
				out.writeInt(player.guideLength);
				out.writeInt(player.guideTimer);
				out.writeInt(player.bounces);
				out.writeInt(player.fixedX);
				out.writeInt(player.shotX);
				out.writeInt(player.fixedY);
				out.writeInt(player.shotY);
				out.writeInt(player.nextSprite);
				out.writeInt(player.state);
				out.writeInt(player.velX);
				out.writeInt(player.velY);
				out.writeInt(player.spriteId);
				out.writeInt(player.score);
			} catch(Throwable th)
			{
				Log.log(th.toString());
			}
		} catch(Throwable th)
		{
			Log.log(th.toString());
		}
	}

	/**
	 * Must read exactly the sequence writeProgress wrote. A failure in the shooter part is only
	 * logged and restoreArcade still runs; any other failure resets all statistics through
	 * resetStats, which also overwrites the STATS store.
	 */
	private void readProgress(final DataInputStream in)
	{
		try
		{
			this.levelNumber = in.readInt();
			this.timer = in.readInt();
			this.countdownMax = in.readInt();
			this.countdown = in.readInt();
			this.delayTicks = in.readInt();

			int i;
			for (i = 0; i < 30; ++i)
			{
				this.objectTypes[i] = in.readInt();
				objectStates[i] = in.readByte();
				objectFrames[i] = in.readByte();
				objectX[i] = in.readByte();
				objectColumns[i] = in.readByte();
				objectRows[i] = in.readByte();
				objectY[i] = in.readInt();
				objectAngles[i] = in.readInt();
				objectSpeeds[i] = in.readInt();
				objectLeft[i] = in.readInt();
			}

			this.startSlot = in.readInt();
			this.pendingSlot = in.readInt();
			this.endSlot = in.readInt();
			this.spawnSlot = in.readInt();
			this.spawnBase = in.readInt();
			this.spawnTimer = in.readInt();
			this.board.readState(in);
			Player player = this.hero;
			try
			{
				player.bonusShots = in.readInt();
				player.totalShots = in.readInt();
				player.angle = in.readInt();
				player.fireRequest = in.readInt();
				player.reload = in.readInt();
				player.guideLength = in.readInt();
				player.guideTimer = in.readInt();
				player.bounces = in.readInt();
				player.fixedX = in.readInt();
				player.shotX = in.readInt();
				player.fixedY = in.readInt();
				player.shotY = in.readInt();
				player.nextSprite = in.readInt();
				player.state = in.readInt();
				player.velX = in.readInt();
				player.velY = in.readInt();
				player.spriteId = in.readInt();
				player.score = in.readInt();
			} catch(Throwable th)
			{
				Log.log(th.toString());
			}
			X.gameScreen.restoreArcade();
		} catch(Throwable th)
		{
			Log.log(th.toString());
			this.resetStats();
		}

	}

	/**
	 * Mirror of writeStats; after a full read, map worlds are unlocked up to the highest open
	 * level. If reading fails, resetStats clears everything and saves a fresh store. The last two
	 * assignments run either way, handing the saved star count to Hud and aligning the shown map
	 * world with worldIndex.
	 */
	private void readStats(final DataInputStream in)
	{
		try
		{
			this.totalTicks = in.readLong();
			this.storyTicks = in.readLong();
			this.arcadeRestarts = in.readInt();
			this.bestScore = in.readInt();
			this.elapsedTime = in.readLong();
			this.allComplete = in.readBoolean();
			this.tally = in.readInt();
			this.lastLevel = in.readInt();

			int i;
			for (i = this.scores.length - 1; i >= 0; --i)
			{
				this.scores[i] = in.readInt();
				this.bonusScores[i] = in.readInt();
				this.completionTimes[i] = in.readInt();
				this.pointsEarned[i] = in.readInt();
				this.lockFlags[i] = in.readByte();
				this.medals[i] = in.readByte();
				this.playCounts[i] = in.readByte();
				levelOpen[i] = in.readInt();
				bestStars[i] = in.readInt();
			}

			for (i = this.achievementFlags.length - 1; i >= 0; --i)
			{
				this.achievementFlags[i] = in.readByte();
			}

			this.worldIndex = in.readInt();
			this.mapColumn = in.readInt();
			this.mapRow = in.readInt();
			this.lastStars = in.readInt();
			Board.unlockWorlds(highestLevel());
		} catch(Throwable th)
		{
			Log.log(th.toString());
			this.resetStats();
		}

		Hud.stars = this.lastStars;
		this.displayWorld = this.worldIndex;
	}

	/**
	 * Scans down from 59 for the highest open level; with levels 0 to 14 open it returns 14, and
	 * with none open it returns 0.
	 */
	private static int highestLevel()
	{
		for (int idx = 59; idx >= 0; idx--) {
			if (levelOpen[idx] != 0) {
				return idx;
			}
		}
		return 0;
	}

	/**
	 * Keeps exactly one record per store name: the whole store is deleted first, then a single
	 * record written, in the STATS layout when stats is true and the progress layout otherwise. On
	 * failure the store is deleted again so a partly written one does not remain; the close in
	 * finally on an already closed store throws and is ignored.
	 */
	public final void saveGame(final String name, final boolean stats)
	{
		Log.log("Level.saveGame(" + (stats ? "STATS" : "") + ") - in");
		deleteSavedGame(name);

		try
		{
			this.recordStore = RecordStore.openRecordStore(name, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (stats)
			{
				this.writeStats(out);
			} else
			{
				this.writeProgress(out);
			}

			this.recordStore.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
			this.recordStore.closeRecordStore();
		} catch(Exception e)
		{
			Log.log(e.toString());
			deleteSavedGame(name);
		} finally
		{
			if (this.recordStore != null)
			{
				try
				{
					this.recordStore.closeRecordStore();
				} catch(Exception ignored)
				{
				}
			}

		}

		Log.log("Level.saveGame() - out");
	}

	/**
	 * Deleting a store that does not exist throws; the exception is only logged, so callers may
	 * delete whether or not a save exists.
	 */
	public static void deleteSavedGame(final String name)
	{
		Log.log("Level.deleteSavedGame(boolean) - in");

		try
		{
			RecordStore.deleteRecordStore(name);
		} catch(Exception e)
		{
			Log.log(e.toString());
		}

		Log.log("Level.deleteSavedGame(boolean) - out");
	}

	/**
	 * Reads the first record the enumeration returns, which is the only one saveGame writes.
	 * Returns false on any failure, such as no store on a first run, and then resetStats wipes and
	 * re-saves the statistics, for a progress load as well. readStats and readProgress handle
	 * their own errors, so true means the record was found, not that every field parsed.
	 */
	public final boolean loadGame(final String name, final boolean stats)
	{
		boolean loaded = false;
		try
		{
			this.recordStore = RecordStore.openRecordStore(name, false);
			int id = this.recordStore.enumerateRecords(null, null, false).nextRecordId();
			byte[] record = this.recordStore.getRecord(id);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			if (stats)
			{
				this.readStats(in);
			} else
			{
				this.readProgress(in);
			}

			this.recordStore.closeRecordStore();
			loaded = true;
		} catch(Exception e)
		{
			loaded = false;
			Log.log(e.toString());
			this.resetStats();
		} finally
		{
			if (this.recordStore != null)
			{
				try
				{
					this.recordStore.closeRecordStore();
				} catch(Exception ignored)
				{
				}
			}

			this.recordStore = null;
			System.gc();
		}

		return loaded;
	}

	/**
	 * Points per achievement id, 5350 for all twelve together; ids outside 0 to 11 give 0.
	 */
	static int achievementPoints(final int achievement)
	{
		switch(achievement)
		{
			case 0:
				return 100;
			case 1:
				return 500;
			case 2:
				return 100;
			case 3:
				return 100;
			case 4:
				return 200;
			case 5:
				return 500;
			case 6:
				return 100;
			case 7:
				return 250;
			case 8:
				return 500;
			case 9:
				return 500;
			case 10:
				return 1000;
			case 11:
				return 1500;
			default:
				return 0;
		}
	}

	/**
	 * Sum of all level scores; achievement points are added only once allComplete is set. The loop
	 * runs over X.gameScreen.achievementNames, so that array must not be longer than
	 * achievementFlags, which has 12 entries.
	 */
	final int getTotalScore()
	{
		int total = 0;

		int n;
		for (n = 59; n >= 0; --n)
		{
			total += this.scores[n];
		}

		if (this.allComplete)
		{
			n = X.gameScreen.achievementNames.length;

			for (int i = 0; i < n; i++)
			{
				if (this.achievementFlags[i] == 1)
				{
					total += achievementPoints(i);
				}
			}
		}

		return total;
	}

	/**
	 * Only positive times count, so -1 for never played and 0 for a level just started are
	 * skipped.
	 */
	final int getTotalTimes()
	{
		int total = 0;

		for (int i = 59; i >= 0; --i)
		{
			if (this.completionTimes[i] > 0)
			{
				total += this.completionTimes[i];
			}
		}

		return total;
	}

	final int getTotalCoins()
	{
		int total = 0;

		for (int i = 59; i >= 0; --i)
		{
			total += this.pointsEarned[i];
		}

		return total;
	}

	/**
	 * Counts levels whose last medal equals the argument; -1 counts unfinished levels.
	 */
	final int countMedals(final int medal)
	{
		int count = 0;

		for (int i = 59; i >= 0; --i)
		{
			if (this.medals[i] == medal)
			{
				++count;
			}
		}

		return count;
	}

	/**
	 * Share of the 60 levels with a positive score, in percent: won*10/6 equals won*100/60, so 30
	 * won gives 50 and 1 won gives 1 after integer division.
	 */
	final int getCompletedPercent()
	{
		int won = 0;

		for (int i = 59; i >= 0; --i)
		{
			if (this.scores[i] > 0)
			{
				++won;
			}
		}

		return won * 10 / 6;
	}

	/**
	 * Unlocks an achievement once. In arcade mode nothing happens; otherwise an id not yet set is
	 * flagged, statistics are saved, a popup is queued on gameScreen with a timer of 1000 and
	 * achievementPending is set, returning true. A later call for the same id returns false.
	 */
	final boolean testAchievement(final int id)
	{
		Log.log("Level.testAchievement() - in");
		if (this.arcadeMode)
		{
			return false;
		} else if (this.achievementFlags[id] != 1)
		{
			this.achievementFlags[id] = 1;
			this.saveGame("STATS", true);
			X.gameScreen.popupTimer = 1000;
			X.gameScreen.popupId = id;
			X.gameScreen.popupText = X.texts.getString("AC_UNLOCKED");
			this.achievementPending = true;
			Log.log("Level.testAchievement() - out 1");
			return true;
		} else
		{
			Log.log("Level.testAchievement() - out 2");
			return false;
		}
	}

	/**
	 * Clears the board before reset rebuilds the layout and shooter.
	 */
	final void init()
	{
		Log.log("Level.init() - in");
		this.arcadeTicks = 0L;
		this.countdownMax = 0;
		this.board.clearBoard();
		this.reset();
		Log.log("Level.init() - out");
	}

	/**
	 * Refreshes cellSize from the current tile size for hitObject and paint; ready makes the next
	 * paint redraw the score.
	 */
	final void reset()
	{
		this.board.setupLayout();
		this.hero.reset();
		this.cellSize = Assets.tileSize;
		this.halfCell = Assets.tileSize / 2;
		GameCanvas.particles.init();
		this.ready = true;
	}

	/**
	 * Starts the first countdown for the level about to be played, and must follow board.loadStage
	 * because countdownLength reads board state. Arcade mode always starts it; story mode sets
	 * countdownMax to 1000, then starts one for levels 5, 11, 17, 23, 29, 35 and 43, with 5 and 11
	 * falling through to default's return. Level 44 sets timer to 180000 and starts a 5000 ms
	 * countdown.
	 */
	private void setupObjective()
	{
		if (this.arcadeMode)
		{
			this.timer = 0;
			this.startCountdown(this.countdownLength());
		} else
		{
			this.countdownMax = 1000;
			switch(this.levelNumber)
			{
				case 2:
					return;
				case 5:
				case 11:
					this.startCountdown(this.countdownLength());
				default:
					return;
				case 17:
				case 23:
					this.startCountdown(this.countdownLength());
					return;
				case 29:
					this.startCountdown(this.countdownLength());
					return;
				case 35:
					this.startCountdown(this.countdownLength());
					return;
				case 43:
					this.timer = 0;
					this.startCountdown(this.countdownLength());
					return;
				case 44:
					this.timer = 180000;
					this.startCountdown(5000);
			}
		}
	}

	/**
	 * Rebuilds the object table from scratch: the type 4 start slot and type 2 end slot always
	 * come first, then figure rows for levels 5, 11, 29 and 53, sliding targets when hasTargets is
	 * set and four circling targets when hasCirclingTargets is set. Both flags and levelNumber
	 * must already hold the level's values.
	 */
	private void initFigures()
	{
		Log.log("Level.initFigures() - in");
		Slots.clear(this.objectTypes);
		this.spawnSlot = Slots.EMPTY;
		this.startSlot = Slots.add(this.objectTypes, 4);
		this.endSlot = Slots.add(this.objectTypes, 2);
		Board.objectAngles[this.startSlot] = 0;
		Board.objectFrames[this.startSlot] = 0;
		objectStates[this.startSlot] = 0;
		objectStates[this.endSlot] = 0;
		Board.objectFrames[this.endSlot] = 0;
		int step;
		int x;
		int top;
		int middle;
		if (this.levelNumber == 5 || this.levelNumber == 11 || this.levelNumber == 29 || this.levelNumber == 53)
		{
			// Column step on the 200-unit scale: with areaWidth 176 and figureWidth 40,
			// 2*176/(40+8) is 7 and the step 200/7 = 28, giving eight columns from -100 to 96 and
			// 24 figure slots. Each column takes three slots, so with the two fixed slots the
			// table fits at most nine columns.
			step = 200 / (2 * Board.areaWidth / (Assets.figureWidth + Assets.figureWidth / 5));

			for (x = -100; x < 100; x += step)
			{
				// Each column stacks three figures one and a half figure heights apart, types 16,
				// 17 and 16 moving at speeds 2, 1 and 3, with pose steps 2, 1 and 2 for the pose
				// swing in updateObjects.
				this.figureTop = 25;
				top = Slots.add(this.objectTypes, 16);
				Board.objectX[top] = (byte) x;
				Board.objectY[top] = this.figureTop;
				Board.objectSpeeds[top] = 2;
				Board.objectFrames[top] = 0;
				Board.objectPoseSteps[top] = 2;
				middle = Slots.add(this.objectTypes, 17);
				Board.objectX[middle] = (byte) x;
				Board.objectY[middle] = this.figureTop + Assets.figureHeight * 3 / 2;
				Board.objectSpeeds[middle] = 1;
				Board.objectFrames[middle] = 0;
				Board.objectPoseSteps[middle] = 1;
				int bottom = Slots.add(this.objectTypes, 16);
				Board.objectX[bottom] = (byte) x;
				Board.objectY[bottom] = this.figureTop + Assets.figureHeight * 3;
				Board.objectSpeeds[bottom] = 3;
				Board.objectFrames[bottom] = 0;
				Board.objectPoseSteps[bottom] = 2;
			}
		}

		int angle;
		int slot;
		if (this.hasTargets)
		{
			// Sliding targets spread over the same scale, 10 plus four figure heights down, each
			// moving one unit left per update; a slot the table cannot take is skipped.
			step = 200 / (2 * Board.areaWidth / (5 * Assets.spacing / 2));

			for (x = -100; x < 100; x += step)
			{
				if ((slot = Slots.add(this.objectTypes, 13)) >= 0)
				{
					Board.objectFrames[slot] = 0;
					Board.objectX[slot] = (byte) x;
					Board.objectY[slot] = 10 + (Assets.figureHeight << 2);
					Board.objectSpeeds[slot] = -1;
				}
			}
		}

		if (this.hasCirclingTargets)
		{
			// Four circling targets a quarter turn apart, each turning one degree per update.
			for (angle = 0; angle < 360; angle += 90)
			{
				slot = Slots.add(this.objectTypes, 23);
				Board.objectX[slot] = (byte) angle;
				Board.objectAngles[slot] = angle;
				Board.objectSpeeds[slot] = 1;
				Board.objectFrames[slot] = 0;
			}
		}

		Log.log("Level.initFigures() - out");
	}

	private void computeBounds()
	{
		int base = Assets.hudBase;
		this.hudY = base + 1;
		this.hudY = this.hudY + 2;
		this.barColor = 5865984;
	}

	/**
	 * Prepares a story level after setupLevel: loads the stage, then starts the countdown through
	 * setupObjective, which reads the loaded board, and clears this level's recorded result so it
	 * holds a value again only when finished. Sound requests left over are released and the
	 * board's sweep settings reset.
	 */
	final void prepareLevel()
	{
		Log.log("Level.prepareLevel() - in");
		this.spawnTimer = 0;
		this.alternate = false;
		this.computeBounds();
		Assets.loadSky(this.worldIndex);
		this.board.loadStage(this.levelNumber);
		this.setupObjective();
		this.scores[this.levelNumber] = 0;
		this.bonusScores[this.levelNumber] = 0;
		this.completionTimes[this.levelNumber] = 0;
		this.pointsEarned[this.levelNumber] = 0;
		this.medals[this.levelNumber] = -1;
		this.lastRowMark = 0;
		releaseLock();
		this.board.sweepSpeed = 4;
		this.board.sweepCount = 3;
		this.board.sweepWait = 2000;
		Log.log("Level.prepareLevel() - out");
	}

	/**
	 * Starts arcade game type 0, 1 or 2 at arcade level 0 with a budget of 50 pops before the
	 * first level up; type 2 also sets timer to 60000. initFigures afterwards uses hasTargets and
	 * hasCirclingTargets as the last setupLevel left them.
	 */
	final void prepareArcade(final int type)
	{
		Log.log("Level.prepareArcade() - in");
		this.arcadeType = type;
		this.levelNumber = 0;
		this.spawnTimer = 0;
		this.alternate = false;
		this.popsToLevelUp = 50;
		this.arcadeCounter = 0;
		this.computeBounds();
		if (this.arcadeType == 0)
		{
			this.worldIndex = 0;
			Assets.loadSky(0);
			this.board.setupArcadeRows();
		}

		if (this.arcadeType == 1)
		{
			this.worldIndex = 3;
			Assets.loadSky(3);
			this.board.setupArcadeWaves();
			this.board.nextWave();
		}

		if (this.arcadeType == 2)
		{
			this.worldIndex = 4;
			Assets.loadSky(2);
			this.board.setupTimeAttack();
			this.timer = 60000;
		}

		this.setupObjective();
		this.initFigures();
		Log.log("Level.prepareArcade() - out");
	}

	/**
	 * Arcade: 100 ms while the board holds fewer than fullRows rows of bubbles and its lowest row
	 * is above rows minus margin, so rows come quickly on a sparse board; otherwise 15000 minus
	 * 300 per ten levels and 150 per remaining level. Example level 13: fullRows 9, margin 2,
	 * length 15000-300-450 = 14250; level 9 gives 13650 and level 10 gives 14700.
	 */
	private int countdownLength()
	{
		if (this.arcadeMode)
		{
			int fullRows = 2 + (this.levelNumber + 1) / 2;
			int margin;
			if ((margin = 4 - (this.levelNumber + 1) / 5) < 2)
			{
				margin = 2;
			}

			if (this.board.bubbleCount < fullRows * this.board.cols && this.board.lowestRow() < this.board.rows - margin)
			{
				return 100;
			}
			return 15000 - this.levelNumber / 10 * 300 - this.levelNumber % 10 * 150;
		}

		// Story order of precedence: a kind 5 board uses stageGoal, then a level with setCountdown
		// uses its own length, then the per-level table.
		if (this.board.kind == 5)
		{
			return stageGoal;
		}

		if (this.usesCountdown)
		{
			return this.countdownTime;
		}

		switch (this.levelNumber)
		{
			case 3:
				return 10000;
			case 4:
			case 5:
				return 15000;
			case 6:
			case 7:
				return 15000;
			case 10:
			case 11:
				return 15000;
			case 12:
			case 13:
				return 25000;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				return 10000;
			// Levels 38, 39, 44 and 45 depend on the board: 20000 once stopped, 200 while the
			// lowest row is high and the board sparse, else 12000 or 18000. Sparse for 38 and 44
			// means fewer than rows/6*5 rows of bubbles, 80 on a 12 row, 8 column board; for 39
			// and 45 it is (rows/5)*4 rows, 64 on the same board.
			case 38:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.lowestRow() < this.board.rows - 3 && this.board.bubbleCount < this.board.rows / 6 * 5 * this.board.cols)
				{
					return 200;
				}
				return 12000;
			case 39:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.lowestRow() < this.board.rows - 2 && this.board.bubbleCount < (this.board.rows / 5 << 2) * this.board.cols)
				{
					return 200;
				}
				return 18000;
			case 44:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.lowestRow() < this.board.rows - 3 && this.board.bubbleCount < this.board.rows / 6 * 5 * this.board.cols)
				{
					return 200;
				}
				return 12000;
			case 45:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.lowestRow() < this.board.rows - 2 && this.board.bubbleCount < (this.board.rows / 5 << 2) * this.board.cols)
				{
					return 200;
				}
				return 18000;
			default:
				return defaultGoal;
		}
	}

	/**
	 * Sets countdownMax to the same length so delayCountdown cannot extend past a full countdown,
	 * records the board offset a descent starts from, and clears any pause.
	 */
	private void startCountdown(int millis)
	{
		this.countdown = millis;
		this.countdownMax = this.countdown;
		this.spawnBase = this.board.offsetY;
		this.delayTicks = 0;
	}

	/**
	 * Example: with 3000 left of 15000, adding 20000 gives 15000.
	 */
	final void delayCountdown(final int millis)
	{
		this.countdown += millis;
		if (this.countdown > this.countdownMax)
		{
			this.countdown = this.countdownMax;
		}
	}

	/**
	 * Advances every object one step. Walking figures move only once 70 ms have gathered, and 70
	 * is taken off once per call, so a 150 ms call moves them once and leaves 80 for the next
	 * call.
	 */
	private void updateObjects(final int millis)
	{
		this.tickRow += millis;

		for (int i = 29; i >= 0; i--)
		{
			if (this.objectTypes[i] != Slots.EMPTY)
			{
				switch(this.objectTypes[i])
				{
					// While the board is near the bottom the end slot goes to state 2 at y 1000;
					// once it is not, state 2 returns to 0.
					case 2:
						if (this.board.nearBottom)
						{
							if (objectStates[this.endSlot] == 0)
							{
								objectStates[this.endSlot] = 2;
								Board.objectY[this.endSlot] = 1000;
							}
						} else if (objectStates[this.endSlot] == 2)
						{
							objectStates[this.endSlot] = 0;
						}
						break;
					// A type 5 figure moves right by its speed until 125, then its slot is freed.
					case 5:
						if (Board.objectX[i] < 125)
						{
							Board.objectX[i] += Board.objectSpeeds[i];
						} else
						{
							this.objectTypes[i] = Slots.EMPTY;
						}
						break;
					// While the board runs, the row at the object's current column slides each
					// update, twice from level 38 on. Starting at 0 and moving 3 per call, x
					// passes 100 on the 34th call, and the next call sets board.lost, reports
					// through onRowIn and frees both the slot and spawnSlot.
					case 6:
					case 7:
						if (!this.board.stopped)
						{
							this.board.slideRow(Board.objectColumns[i]);
							if (levelNumber > 37)
							{
								this.board.slideRow(Board.objectColumns[i]);
							}
						}

						if (Board.objectX[i] < 100)
						{
							Board.objectX[i] += 3;
						} else
						{
							this.board.lost = true;
							this.board.onRowIn();
							this.objectTypes[i] = Slots.EMPTY;
							spawnSlot = Slots.EMPTY;
						}
						break;
					// Slides by its speed and wraps from -100 back to 100.
					case 13:
						if (Board.objectX[i] > -100)
						{
							Board.objectX[i] += Board.objectSpeeds[i];
						} else
						{
							Board.objectX[i] = 100;
						}
						break;
					// The pose swings between 0 and 3: with step 2 it goes 0, 2, 3 (clamped, step
					// reversed), 1, 0 (clamped, reversed), 2 and so on, while x wraps from 100 to
					// -100.
					case 16:
					case 17:
						if (this.tickRow >= 70)
						{
							if (Board.objectX[i] < 100)
							{
								Board.objectX[i] += Board.objectSpeeds[i];
							} else
							{
								Board.objectX[i] = -100;
							}

							Board.objectPoses[i] += Board.objectPoseSteps[i];
							if (Board.objectPoses[i] >= 3)
							{
								Board.objectPoseSteps[i] = -Board.objectPoseSteps[i];
								Board.objectPoses[i] = 3;
							}

							if (Board.objectPoses[i] <= 0)
							{
								Board.objectPoseSteps[i] = -Board.objectPoseSteps[i];
								Board.objectPoses[i] = 0;
							}
						}
						break;
					// The angle wraps to 0 once it has reached 360.
					case 23:
						if (Board.objectAngles[i] < 360) Board.objectAngles[i] += Board.objectSpeeds[i];
						else Board.objectAngles[i] = 0;
						break;
					default:
						break;
				}
			}
		}

		if (this.tickRow >= 70)
		{
			this.tickRow -= 70;
		}
	}

	/**
	 * Tests a shot point against each occupied slot from 29 down and returns the first slot hit,
	 * or -1. Scoring and side effects happen here, so checkObjectives only ends the shot when a
	 * slot comes back.
	 */
	private int hitObject(final int x, final int y)
	{
		for (int i = 29; i >= 0; i--)
		{
			if (this.objectTypes[i] != Slots.EMPTY)
			{
				switch(this.objectTypes[i])
				{
					// A type 5 figure still holding a colour drops it as an icon particle and
					// gives 50 points, otherwise 25; it speeds up to 3 but keeps its slot.
					case 5:
					{
						int width = Assets.figureWidth;
						int height = Assets.figureHeight << 1;
						int centre;
						int itemX = (centre = Board.mulDiv(Board.objectX[i], 100, ScreenSize.screenWidth)) - this.halfCell;
						int dx;
						int dy;
						if ((dx = x - (centre - (width - this.cellSize / 4 * 3))) >= this.halfCell && dx <= width - this.halfCell && (dy = y - Board.objectY[i]) >= this.halfCell && dy <= height - this.halfCell)
						{
							int points = 25;
							if (Board.objectAngles[i] != Slots.EMPTY)
							{
								Board.objectAngles[i] = Slots.EMPTY;
								int slot;
								if ((slot = GameCanvas.particles.spawn(itemX, y, 0, 4, 0, 1, 0, 0, 0)) != -1)
								{
									GameCanvas.particles.sprites[slot] = Assets.iconSprite;
									GameCanvas.particles.kinds[slot] = Particles.SPRITE;
									GameCanvas.particles.frames[slot] = 14;
								}

								points = 50;
							}

							this.onFigureHit();
							Board.objectSpeeds[i] = 3;
							this.hero.addScore(points);
							X.gameScreen.showPoints(x, y, points);
							return i;
						}
						break;
					}
					case 6:
					case 7:
					case 13:
					case 16:
					case 17:
					{
						int top = Board.objectY[i];
						// Targets bob, so their box moves down by the same |frame/3| that paint
						// draws them with.
						if (this.objectTypes[i] == 13) {
							top += Math.abs(Board.objectFrames[i] / 3);
						}

						int height = Assets.figureHeight;
						int width = Assets.figureWidth;
						if (this.objectTypes[i] == 13) {
							width = Assets.targetWidth;
							height = Assets.targetHeight;
						}

						int halfHeight = height / 2;
						int halfWidth = width / 2;
						int dy;
						int dx;
						// The point must lie within halfCell vertically and half the width
						// horizontally of the box centre, taken from objectLeft as paint last
						// wrote it.
						if ((dy = y - (top + halfHeight)) <= this.halfCell && dy >= -this.halfCell && (dx = x - (Board.objectLeft[i] + halfWidth)) <= halfWidth && dx >= -halfWidth) {
							if (this.objectTypes[i] == 13) {
								this.hero.addScore(-10);
								X.gameScreen.showPoints(x, y, -10);
								this.board.breakCombo();
								this.onTargetHit();
							} else {
								// Figures score 2, or 5 for types 6 and 16, or 50 for 16 and 17,
								// the later test winning for 16; growCombo runs first, so the
								// combo includes this hit. Type 17 with combo 3 scores 150, and
								// the figure is removed.
								this.onFigureHit();
								this.addPoints(1);
								this.board.growCombo();
								int points = 2;
								if (this.objectTypes[i] == 6 || this.objectTypes[i] == 16) {
									points = 5;
								}

								if (this.objectTypes[i] == 17 || this.objectTypes[i] == 16) {
									points = 50;
								}

								if (this.board.combo > 1) {
									X.gameScreen.showPointsTimes(x, y, this.board.combo, points);
								} else {
									X.gameScreen.showPoints(x, y, points);
								}

								this.hero.addScore(points * this.board.combo);
								this.objectTypes[i] = Slots.EMPTY;
							}

							return i;
						}
						break;
					}
					case 23:
					{
						int width = Assets.targetWidth;
						int height = Assets.targetHeight;
						// Same position formula as the type 23 case in paint, with sine and cosine
						// products shifted right by 8; both must change together or hits and
						// drawing drift apart.
						int left = Board.areaWidth / 2 + (FixedMath.sin(Board.objectAngles[i]) * ((Board.areaWidth - Assets.targetWidth) / 2) >> 8) - Assets.targetWidth / 2;
						int top = FixedMath.cos(Board.objectAngles[i]) * (Board.areaWidth / 2) >> 8;
						int dx;
						int dy;
						if ((dx = x - left) >= halfCell && dx <= width - halfCell && (dy = y - top) >= halfCell && dy <= height - halfCell)
						{
							hero.addScore(-10);
							X.gameScreen.showPoints(x, y, -10);
							board.breakCombo();
							onTargetHit();
							return i;
						}
						break;
					}
					default:
						break;
				}
			}
		}

		return -1;
	}

	/**
	 * Grants a request only when none is pending; returns false otherwise.
	 */
	private static boolean requestSound(final int sound)
	{
		if (soundBusy)
		{
			return false;
		} else
		{
			soundBusy = true;
			soundRequest = sound;
			return true;
		}
	}

	/**
	 * Does nothing while no request is held.
	 */
	private static void releaseLock()
	{
		if (soundRequest == 0) {
			return;
		}
		soundBusy = false;
		soundRequest = 0;
		soundQueued = false;
	}

	/**
	 * Only while the shot is idle: exchanges the loaded and held pieces when both exist. Every
	 * allowed call counts toward achievement 0 at 20, even when one side was empty.
	 */
	final void swapBubble()
	{
		if (this.hero.state != 0) {
			return;
		}
		this.launcherBubble = this.hero.spriteId;
		this.nextBubble = this.board.held;
		if (this.board.held != Slots.EMPTY && this.hero.spriteId != Slots.EMPTY)
		{
			this.hero.start(this.nextBubble);
			this.board.held = this.launcherBubble;
		}

		if (this.swapCount < 20)
		{
			++this.swapCount;
			if (this.swapCount == 20)
			{
				this.testAchievement(0);
			}
		}

	}

	/**
	 * Any call, even with 0, marks the level as having colour goals.
	 */
	private void setColourGoal(final int colour, final int goal)
	{
		this.colourGoals[colour][0] = goal;
		++this.goalUpdates;
		this.hasColourGoals = true;
	}

	final int getGoalOffset(final int colour)
	{
		return this.colourGoals[colour][1];
	}

	/**
	 * A negative step hides the icon at -width+tileSize; positive steps slide it back toward 0.
	 * With width 60 and tile 16 it starts at -44, and steps of 10 give -34, -24, -14, -4, then 0
	 * after clamping. A negative step also returns screen 37 to PLAY.
	 */
	final void slideGoalIcon(final int colour, final int step, final int width)
	{
		if (step > 0)
		{
			this.colourGoals[colour][1] += step;
			if (this.colourGoals[colour][1] >= 0)
			{
				this.colourGoals[colour][1] = 0;
			}
		}

		if (step < 0)
		{
			this.colourGoals[colour][1] = -width + Assets.tileSize;
			if (GameCanvas.screen == 37)
			{
				GameCanvas.screen = GameCanvas.PLAY;
			}
		}

	}

	/**
	 * Remaining count floored at 0; goal 15 with 9 collected shows 6. At 0 the goal itself is set
	 * to 0, which also bumps goalUpdates on each such call.
	 */
	final String goalLabel(final int colour)
	{
		this.displayValue = this.colourGoals[colour][0] - this.board.getCollected(colour) < 0 ? 0 : this.colourGoals[colour][0] - this.board.getCollected(colour);
		if (this.displayValue == 0)
		{
			this.setColourGoal(colour, 0);
		}

		return Integer.toString(this.displayValue);
	}

	final int getColourGoal(final int colour)
	{
		return this.colourGoals[colour][0];
	}

	/**
	 * Colours without a goal have target 0 and count as met whenever the collected count is not
	 * negative, so only colours given a goal can hold the result back.
	 */
	private boolean allGoalsMet()
	{
		this.metCount = 0;

		int colour;
		for (colour = 0; colour < Board.maxColors; ++colour)
		{
			if (this.board.getCollected(colour) >= this.colourGoals[colour][0])
			{
				++this.metCount;
			}
		}

		if (this.metCount >= Board.maxColors)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Advances countdown-driven events by a fixed 30 ms per call. Arcade mode handles new rows and
	 * level ups and returns; story mode handles the bonus trigger, bottom figures, and the descent
	 * of kind 5 boards and of levels 29 and 35.
	 */
	private void tickSpawns(final int millis)
	{
		if (this.delayTicks > 0)
		{
			this.delayTicks -= 30;
			return;
		}

		if (this.arcadeMode)
		{
			this.countdown -= 30;
			// Once the countdown has run out and the shot is idle, it restarts and, except on kind
			// 3 and 6 boards, a moving row object is added; while a shot is in flight the
			// countdown keeps running below zero.
			if (this.countdown < 0 && this.hero.state == 0)
			{
				this.startCountdown(this.countdownLength());
				if (this.board.kind != 3 && this.board.kind != 6)
				{
					Log.log("addPerlRowOnTop() - in");
					int i;
					for(i = 29; i >= 0; --i)
					{
						if(this.objectTypes[i] != Slots.EMPTY && (this.objectTypes[i] == 6 || this.objectTypes[i] == 7))
						{
							break;
						}
					}

					// a new row is only added when none is moving yet
					if (i < 0)
					{
						if(this.levelNumber > 13)
						{
							if(this.alternate)
							{
								this.spawnSlot = Slots.add(this.objectTypes, 6);
							} else
							{
								this.spawnSlot = Slots.add(this.objectTypes, 7);
							}

							this.alternate = !this.alternate;
						} else
						{
							// Up to arcade level 13 the row type is picked at random between 6 and
							// 7.
							this.spawnSlot = Slots.add(this.objectTypes, FixedMath.randomBelow(100) % 2 == 0 ? 6 : 7);
						}

						// A full table falls back to slot 0.
						if(this.spawnSlot < 0)
						{
							this.spawnSlot = 0;
						}

						Log.log("created : " + this.spawnSlot);
						Board.objectX[this.spawnSlot] = 0;
						Board.objectColumns[this.spawnSlot] = -1;
						Board.objectFrames[this.spawnSlot] = 0;
						Board.objectY[this.spawnSlot] = Assets.figureHeight / 4;
						GameCanvas.level.board.addRow();
						Log.log("addPerlRowOnTop() - out");
					}
				}
			}

			// Arcade level up: the new budget uses the level before the increment and the colour
			// count the level after, so colours run 4, 4, 4, 5, 5, 5, 6, 6, 6, 7 over each ten
			// levels; going from 2 to 3 sets a budget of 70 and 5 colours.
			if (this.popsToLevelUp <= 0 && !this.board.stopped)
			{
				this.popsToLevelUp = 50 + this.levelNumber * 10;
				X.gameScreen.showPoints(0, 0, Assets.levelUpBonus);
				++this.levelNumber;
				int colours = 4 + this.levelNumber % 10 / 3;
				Slots.clear(this.board.shotColours);
				Slots.clear(this.board.rowColours);

				for (int colour = 0; colour < colours; ++colour)
				{
					Slots.add(this.board.shotColours, colour);
					Slots.add(this.board.rowColours, colour);
				}
			}
			return;
		}

		// Once enough bonus shots are collected and the shooter is idle, the bonus fires and the
		// shot count restarts.
		if (this.bonusShotGoal > 0 && this.hero.getBonusShots() >= this.bonusShotGoal && this.hero.isIdle())
		{
			this.board.triggerBonus();
			this.hero.resetBonusShots();
		}

		// Levels with setCountdown add a bottom figure each time the countdown runs out while the
		// shot is idle.
		if (this.usesCountdown)
		{
			this.countdown -= 30;
			if (this.countdown < 0 && this.hero.state == 0)
			{
				this.startCountdown(this.countdownLength());
				this.addBottomObject();
			}
		}

		// Kind 5 boards descend continuously: each call sets board.offsetY from spawnBase, the
		// elapsed part of the countdown, its length and board.descent; on expiry the countdown
		// restarts and the board is not moved that call.
		if (this.board.kind == 5)
		{
			this.countdown -= 30;
			if (this.countdown < 0 && this.hero.state == 0)
			{
				this.startCountdown(this.countdownLength());
				return;
			}

			this.board.offsetY = this.spawnBase + Board.mulDiv(this.countdownLength() - this.countdown, this.countdownLength(), this.board.descent);
			this.board.advance();
			return;
		}

		// Levels 15 to 17 stop here, while 29 and 35 descend like kind 5 boards.
		switch(this.levelNumber)
		{
			case 15:
			case 16:
			case 17:
				return;
			case 29:
			case 35:
				this.countdown -= 30;
				if (this.countdown < 0 && this.hero.state == 0)
				{
					this.startCountdown(this.countdownLength());
					return;
				}

				this.board.offsetY = this.spawnBase + Board.mulDiv(this.countdownLength() - this.countdown, this.countdownLength(), this.board.descent);
				this.board.advance();
				break;
			default:
				break;
		}
	}

	/**
	 * Adds the arcade clock to totalTicks, counts the restart, saves statistics and deletes the
	 * ARCADE progress store, so no progress record remains under that name.
	 */
	final void onArcadeOver()
	{
		Log.log("Level.onArcadeRestart() - in");
		this.totalTicks += this.timer;
		++this.arcadeRestarts;
		this.saveGame("STATS", true);
		deleteSavedGame("ARCADE");
		Log.log("Level.onArcadeRestart() - out");
	}

	/**
	 * Clears this level's earnings and score and sets its play count to 100, which computeUnlocks
	 * does not count as played; both streaks restart.
	 */
	final void onLevelFailed()
	{
		Log.log("Level.onStoryRestart() - in");
		this.winStreak = 0;
		this.goldStreak = 0;
		this.pointsEarned[this.levelNumber] = 0;
		this.scores[this.levelNumber] = 0;
		this.playCounts[this.levelNumber] = 100;
		this.saveGame("STATS", true);
		Log.log("Level.onStoryRestart() - out");
	}

	/**
	 * One game step for the level in play: checks for loss, then for a met objective and records a
	 * win, then reads keys, moves the shot and objects, runs spawns and timers, shot-count sounds,
	 * bottom rows and the timer blink. A loss or a recorded win changes screen and returns before
	 * the movement part.
	 */
	final void checkObjectives(final int millis)
	{
		boolean done = false;
		boolean lost;
		// Loss needs a stopped board: on kind 3 boards when its last slot is empty, otherwise once
		// Slots.countUsed finds nothing left in particles.ticksLeft.
		if (this.board.stopped)
		{
			if (this.board.kind == 3)
			{
				lost = this.board.slots[this.board.slots.length - 1] == Slots.EMPTY;
			} else
			{
				lost = Slots.countUsed(GameCanvas.particles.ticksLeft) == 0;
			}
		} else
		{
			lost = false;
		}

		if (lost)
		{
			// Arcade loss keeps the higher of the best and current score before the game over
			// screen.
			if (this.arcadeMode)
			{
				if (this.hero.score > this.bestScore)
				{
					this.bestScore = this.hero.score;
				}
				this.onArcadeOver();
				X.gameScreen.showScreen(GameCanvas.GAME_OVER);
				return;
			}

			this.onLevelFailed();
			this.winStreak = 0;
			this.goldStreak = 0;
			Assets.failHeight = (Assets.failFigure = FixedMath.loadSprite("/fig/w1.png", 1, 1)).getHeight();
			Assets.failWidth = Assets.failFigure.getWidth();
			GameCanvas.failX = -Assets.failFigure.getWidth();
			Text.breakLines(X.texts.getString("LEVELFAILED").toUpperCase(), Board.areaWidth - 40, Board.areaHeight, 1);
			X.gameScreen.showScreen(GameCanvas.FAILED);
			return;
		}

		// Each rule assigns done and leaves this labelled block with break.
		objective:
		{
			if (this.arcadeMode)
			{
				// Only arcade type 1 can complete, once its shots are used up and the popping and
				// hold counts are 0.
				if (this.arcadeType != 0)
				{
					if (this.arcadeType == 1)
					{
						done = this.board.shotsLeft == 0 && this.board.poppingCount == 0 && X.gameScreen.holdCount == 0;
					}
				}
				break objective;
			}

			// Time up with rank 3, no star reached, stops the board, which the loss test above
			// then handles on later calls.
			if (!this.noTimer && this.timer <= 0 && starRank(this.board.stage, this.hero.score) == 3)
			{
				this.board.stopped = true;
				break objective;
			}

			// Mode 3 ends on goals or spent shots when goals exist, on spent shots when untimed,
			// and on the timer alone when timed.
			if (this.mode == 3)
			{
				if (this.hasColourGoals)
				{
					done = (this.allGoalsMet() || this.board.shotsLeft == 0) && this.board.poppingCount == 0 && X.gameScreen.holdCount == 0;
					break objective;
				}

				if (this.noTimer)
				{
					done = this.board.shotsLeft == 0 && this.board.poppingCount == 0 && X.gameScreen.holdCount == 0;
					break objective;
				}

				if (!this.noTimer)
				{
					done = this.timer <= 0 && X.gameScreen.holdCount == 0;
					break objective;
				}
			} else
			{
				// Timed figure levels end when time runs out or no type 16 or 17 figure is left.
				if (this.timedLevel)
				{
					boolean figuresLeft = false;

					int i;
					for(i = this.objectTypes.length - 1; i >= 0 && !figuresLeft; --i)
					{
						if(this.objectTypes[i] != Slots.EMPTY && (this.objectTypes[i] == 17 || this.objectTypes[i] == 16))
						{
							figuresLeft = true;
						}
					}

					done = this.timer <= 0 || !figuresLeft;
					break objective;
				}

				if (this.failWhenDone)
				{
					done = this.timer <= 0;
					break objective;
				}

				// A timed level ends when time runs out or the board is cleared and settled; an
				// untimed one when cleared, or, with colour goals, when all goals are met.
				if (!this.noTimer)
				{
					done = this.timer <= 0 || this.board.toClear == 0 && this.board.poppingCount == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.board.fallCount == 0;
					break objective;
				}

				if (this.noTimer)
				{
					done = !this.hasColourGoals ? this.board.toClear == 0 && this.board.poppingCount == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.board.fallCount == 0 : this.board.poppingCount == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.allGoalsMet() && this.board.fallCount == 0;
					break objective;
				}
			}

			switch(this.levelNumber)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 12:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 48:
					done = this.board.toClear == 0 && this.board.poppingCount == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped;
					break;
				case 5:
				case 11:
				case 29:
				case 53:
				{
					boolean figuresLeft = false;

					int i;
					for(i = this.objectTypes.length - 1; i >= 0 && !figuresLeft; --i)
					{
						if(this.objectTypes[i] != Slots.EMPTY && (this.objectTypes[i] == 17 || this.objectTypes[i] == 16))
						{
							figuresLeft = true;
						}
					}

					done = this.timer <= 0 || !figuresLeft;
					break;
				}
				case 13:
				case 14:
				case 15:
				case 16:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
					done = this.board.poppingCount == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.allGoalsMet();
					break;
				case 17:
				case 23:
				case 35:
					done = this.timer <= 0;
					break;
				case 44:
					done = this.timer <= 0;
					break;
				default:
					Log.log("level " + this.levelNumber + " -> Level.objectiveCompleted() not defined");
					done = false;
					break;
			}
		}

		// A met objective counts only once nothing is falling and the shooter is idle.
		if (done && this.board.fallCount == 0 && this.hero.isIdle())
		{
			if (this.arcadeMode)
			{
				if (this.arcadeType == 1)
				{
					++this.arcadeCounter;
					X.gameScreen.showPoints(0, 0, Assets.levelUpBonus);
					this.board.nextWave();
				}
				return;
			}

			// Finishing with rank 3 stops the board instead of recording a win.
			if (starRank(this.board.stage, this.hero.score) == 3)
			{
				this.board.stopped = true;
				return;
			}

			if (this.tapsSeen == 0 && !this.achievementPending)
			{
				this.testAchievement(9);
			}

			// Win streak counts finishes in a row, capped at 4, and tests achievement 1 from the
			// third on; onLevelFailed resets it.
			if (this.winStreak < 4 && !this.achievementPending)
			{
				++this.winStreak;
				if (this.winStreak >= 3)
				{
					this.testAchievement(1);
				}
			}

			// Gold streak counts rank 0 finishes in a row and tests achievement 11 from the third.
			if (!this.achievementPending && this.goldStreak < 4)
			{
				this.scores[this.levelNumber] = this.hero.score;
				this.medals[this.levelNumber] = starRank(this.levelNumber, this.scores[this.levelNumber]);
				if (this.medals[this.levelNumber] == 0)
				{
					++this.goldStreak;
				} else
				{
					this.goldStreak = 0;
				}

				if (this.goldStreak >= 3)
				{
					this.testAchievement(11);
				}
			}

			// Records the finish. The medal comes from the raw score before the first-clear 100
			// and the time bonus are added to scores. Completion time is the elapsed timer when
			// untimed, else limit minus time left; a 120000 limit with 45000 left records 75000.
			if (!this.achievementPending)
			{
				this.bonusScores[this.levelNumber] = 0;
				this.scores[this.levelNumber] = this.hero.score;
				this.completionTimes[this.levelNumber] = this.noTimer ? this.timer : this.timeLimit - this.timer;
				this.medals[this.levelNumber] = starRank(this.levelNumber, this.scores[this.levelNumber]);
				this.playCounts[this.levelNumber]++;
				if (this.playCounts[this.levelNumber] == 1)
				{
					this.scores[this.levelNumber] += 100;
					this.bonusScores[this.levelNumber] += 100;
				}

				// levels finished under their time limit earn a bonus
				int number = this.levelNumber;
				// Level 0 finished in 42000 ms is under 50000 and earns 150; levels without a case
				// earn nothing.
				int bonus;
				switch (number)
				{
					case 0: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					case 1: bonus = this.completionTimes[number] < 80000 ? 150 : 0; break;
					case 2: bonus = this.completionTimes[number] < 80000 ? 150 : 0; break;
					case 3: bonus = this.completionTimes[number] < 90000 ? 150 : 0; break;
					case 8: bonus = this.completionTimes[number] < 55000 ? 150 : 0; break;
					case 9: bonus = this.completionTimes[number] < 65000 ? 150 : 0; break;
					case 10: bonus = this.completionTimes[number] < 60000 ? 150 : 0; break;
					case 11: bonus = this.completionTimes[number] < 60000 ? 150 : 0; break;
					case 12: bonus = this.completionTimes[number] < 120000 ? 150 : 0; break;
					case 13: bonus = this.completionTimes[number] < 90000 ? 150 : 0; break;
					case 14: bonus = this.completionTimes[number] < 90000 ? 150 : 0; break;
					case 15: bonus = this.completionTimes[number] < 60000 ? 150 : 0; break;
					case 16: bonus = this.completionTimes[number] < 65000 ? 150 : 0; break;
					case 17: bonus = this.completionTimes[number] < 70000 ? 150 : 0; break;
					case 18: bonus = this.completionTimes[number] < 60000 ? 150 : 0; break;
					case 19: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					case 20: bonus = this.completionTimes[number] < 200000 ? 150 : 0; break;
					case 21: bonus = this.completionTimes[number] < 120000 ? 150 : 0; break;
					case 22: bonus = this.completionTimes[number] < 120000 ? 150 : 0; break;
					case 23: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					case 25: bonus = this.completionTimes[number] < 100000 ? 150 : 0; break;
					case 26: bonus = this.completionTimes[number] < 60000 ? 150 : 0; break;
					case 27: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					case 28: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					case 29: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					case 30: bonus = this.completionTimes[number] < 60000 ? 150 : 0; break;
					case 31: bonus = this.completionTimes[number] < 140000 ? 150 : 0; break;
					case 32: bonus = this.completionTimes[number] < 110000 ? 150 : 0; break;
					case 33: bonus = this.completionTimes[number] < 90000 ? 150 : 0; break;
					case 34: bonus = this.completionTimes[number] < 120000 ? 150 : 0; break;
					case 35: bonus = this.completionTimes[number] < 120000 ? 150 : 0; break;
					case 37: bonus = this.completionTimes[number] < 50000 ? 150 : 0; break;
					default: bonus = 0; break;
				}

				if (bonus > 0)
				{
					this.scores[this.levelNumber] += bonus;
					this.bonusScores[this.levelNumber] += bonus;
				}

				// bestStars keeps the higher of the old and new star counts, where stars are 3
				// minus the medal.
				int stars = 3 - this.medals[this.levelNumber];
				bestStars[this.levelNumber] = bestStars[this.levelNumber] > stars ? bestStars[this.levelNumber] : stars;
				if (this.levelNumber >= 59)
				{
					this.allComplete = true;
				}

				// Moves the map cursor to the next level: four columns, three rows, twelve levels
				// per world, so from level 11 (world 0, row 2, column 3) it wraps to world 1, row
				// 0, column 0, level 12. It steps from the cursor, so the cursor must be on the
				// level just played; past world 4 it is held on the last cell, level 59.
				if (this.levelNumber < 59)
				{
					++this.mapColumn;
					if (this.mapColumn > 3)
					{
						this.mapColumn = 0;
						++this.mapRow;
						if (this.mapRow > 2)
						{
							this.mapColumn = 0;
							this.mapRow = 0;
							++this.worldIndex;
						}
					}

					this.displayWorld = this.worldIndex;
					if (this.worldIndex >= 5)
					{
						this.worldIndex = 4;
						this.mapColumn = 3;
						this.mapRow = 2;
					}

					this.computeLevel();
					levelOpen[this.levelNumber] = 1;
					Board.unlockWorlds(highestLevel());
				}

				this.saveGame("STATS", true);
				X.gameScreen.showScreen(GameCanvas.COMPLETE);
				return;
			}
		}

		Player hero = this.hero;
		// Keys: the angle moves 2 degrees per call and stops changing once it passes 155 or drops
		// below 25.
		hero.turningLeft = (GameCanvas.keyState & GameCanvas.LEFT_PRESSED) != 0;
		hero.turningRight = (GameCanvas.keyState & GameCanvas.RIGHT_PRESSED) != 0;
		hero.shooting = (GameCanvas.keyState & GameCanvas.FIRE_PRESSED) != 0;

		if (hero.turningRight && hero.angle < 155)
		{
			hero.angle += 2;
		}

		if (hero.turningLeft && hero.angle > 25)
		{
			hero.angle -= 2;
		}

		if (hero.shooting && hero.spriteId != Slots.EMPTY && hero.state == 0)
		{
			hero.fireRequest = 1;
		}

		// Above 10 dots, the aiming guide loses one dot each time guideTimer, lowered 30 per call,
		// runs out after 3000.
		if (hero.guideLength > 10)
		{
			if (hero.guideTimer > 0)
			{
				hero.guideTimer -= 30;
			} else
			{
				hero.guideTimer = 3000;
				--hero.guideLength;
			}
		}

		boolean moved;
		// A dropping shot moves by -velY in sixteenths of a pixel and ends once it passes the
		// bottom of the play area.
		if (!hero.dropping)
		{
			moved = false;
		} else
		{
			hero.fixedY -= hero.velY;
			hero.shotY = hero.fixedY >> 4;
			if (hero.shotY >= Board.areaHeight)
			{
				hero.spriteId = Slots.EMPTY;
				GameCanvas.level.markSlotDone();
				hero.dropping = false;
			}
			moved = true;
		}

		if (!moved)
		{
			// With no shot loaded, the next piece is fetched once the board signals spawnReady.
			if (hero.spriteId == Slots.EMPTY)
			{
				if (GameCanvas.level.board.spawnReady)
				{
					GameCanvas.level.markSlotDone();
					hero.dropping = false;
				}
			} else if (hero.state != 0)
			{
				// Flight uses fixed point with 4 fractional bits, so shotX is fixedX/16.
				hero.fixedX += hero.velX;
				hero.fixedY += hero.velY;

				hero.shotX = hero.fixedX >> 4;
				hero.shotY = hero.fixedY >> 4;

				int halfFig = Assets.tileSize / 2;
				// Hitting a side wall reflects velX and snaps the shot back inside the wall;
				// sprite 901 starts dropping there and every sprite but 15 adds a bounce.
				if (hero.shotX - halfFig <= GameCanvas.level.board.left)
				{
					if (hero.spriteId == 901)
					{
						hero.dropping = true;
					}

					if (hero.spriteId != 15)
					{
						++hero.bounces;
					}

					X.gameScreen.showBounce(hero.shotX, hero.shotY, hero.bounces + 1);
					hero.velX = -hero.velX;
					hero.shotX = GameCanvas.level.board.left + halfFig;
					hero.fixedX = hero.shotX << 4;
				} else if (hero.shotX + halfFig >= GameCanvas.level.board.right)
				{
					if (hero.spriteId == 901)
					{
						hero.dropping = true;
					}

					if (hero.spriteId != 15)
					{
						++hero.bounces;
					}

					X.gameScreen.showBounce(hero.shotX, hero.shotY, hero.bounces + 1);
					hero.velX = -hero.velX;
					hero.shotX = GameCanvas.level.board.right - halfFig;
					hero.fixedX = hero.shotX << 4;
				} else
				{
					if (hero.spriteId != 901 && (hero.shotX - halfFig < GameCanvas.level.board.left || hero.shotX + halfFig > GameCanvas.level.board.right || hero.shotY + halfFig < 0) && !GameCanvas.level.board.isBusy())
					{
						GameCanvas.level.board.breakCombo();
					}

					// Leaving through the top costs 2 points for ordinary pieces and sends the end
					// slot to state 2 at y 300; sprite 901 sets board.exploded and sprite 11 tests
					// achievement 10.
					if (hero.shotY + halfFig < 0)
					{
						if (hero.spriteId != 15 && hero.spriteId != 901)
						{
							hero.addScore(-2);
							X.gameScreen.showPoints(hero.shotX, 3 * Assets.tileSize, -2);
							GameCanvas.level.board.breakCombo();
							objectStates[GameCanvas.level.endSlot] = 2;
							Board.objectY[GameCanvas.level.endSlot] = 300;
						}

						if (hero.spriteId == 901)
						{
							GameCanvas.level.board.exploded = true;
						}

						if (hero.spriteId == 11)
						{
							GameCanvas.level.testAchievement(10);
						}

						hero.spriteId = Slots.EMPTY;
						GameCanvas.level.markSlotDone();
						hero.dropping = false;
					} else if (hero.shotY + halfFig > GameCanvas.level.board.getBottom() && hero.velY > 0)
					{
						hero.spriteId = Slots.EMPTY;
						GameCanvas.level.markSlotDone();
						hero.dropping = false;
					} else
					{
						// An object hit ends the shot; board.collide is then asked about the board
						// and, on true, clears the shot and sets the shooter idle.
						if (GameCanvas.level.hitObject(hero.shotX, hero.shotY) != -1)
						{
							if (hero.spriteId == 14)
							{
								GameCanvas.level.board.bonusNext = false;
							}

							hero.spriteId = Slots.EMPTY;
							GameCanvas.level.markSlotDone();
							hero.dropping = false;
						}

						if (GameCanvas.level.board.collide(hero.fixedX, hero.fixedY, hero.state, hero.velY, hero.spriteId))
						{
							hero.spriteId = Slots.EMPTY;
							hero.state = 0;
						}
					}
				}
			}
		}

		// Board, objects and spawns update after the shot has moved for this call.
		this.board.update();
		this.updateObjects(millis);
		this.tickSpawns(millis);
		// Arcade adds a fixed 30, untimed levels count elapsed time up and timed levels count the
		// limit down.
		if (this.arcadeMode)
		{
			this.timer += 30;
		} else if (this.noTimer)
		{
			this.timer += millis;
		} else
		{
			this.timer -= millis;
		}

		this.moveLanes();

		// The do-while(false) is a breakable block for the shot-count sounds, skipped while a
		// sound is queued, on kind 3 boards, or when the shots since the last row are a multiple
		// of 8. At 88 bonus shots, a multiple of both 8 and 11, the first test requests sound 1
		// and sets lastRowMark, so the second breaks out.
		do
		{
			if (soundQueued || this.board.kind == 3 || this.board.shotsSinceRow() != 0 && this.board.shotsSinceRow() % 8 == 0)
			{
				break;
			}

			int shots;
			if ((shots = this.hero.getBonusShots()) != 0 && shots % 8 == 0 && bonusUnlocks[0] != 0)
			{
				if (shots == this.lastRowMark)
				{
					break;
				}

				this.lastRowMark = shots;
				requestSound(1);
				soundQueued = true;
			}

			if (shots != 0 && shots % 11 == 0 && bonusUnlocks[3] != 0)
			{
				if (shots == this.lastRowMark)
				{
					break;
				}

				this.lastRowMark = shots;
				requestSound(2);
				soundQueued = true;
			}
		} while(false);

		// Adds a bottom row when the shots since the last row hit a multiple of rowInterval and
		// nothing is falling.
		if (this.hasBottomRow && this.board.shotsSinceRow() != 0 && this.board.shotsSinceRow() % this.rowInterval == 0 && !this.board.hasFalling())
		{
			this.board.spawnRow(14);
		}

		// Blinking covers any timer showing ten seconds or less, counting up or down.
		if (this.timer / 1000 <= 10)
		{
			this.blinkTimer += millis;
			if (this.blinkTimer >= 500)
			{
				this.blinkTimer = 0;
				this.blinkOn = !this.blinkOn;
			}
		}
	}

	/**
	 * Stars for a level, 3 minus its medal; an unfinished level with medal -1 gives 4.
	 */
	final int getStarRankFor(final int number)
	{
		return 3 - this.medals[number];
	}

	/**
	 * Ends a shot: unless a kind 3 board still has the start slot busy, the start object goes to
	 * state 3 at angle 105 and the board's spawnReady is cleared. paint then shows state 3 and
	 * moves it to 4, raises the angle 20 per paint from 105 past 180 in four steps, and on the
	 * sixth paint loads the held piece into the shooter.
	 */
	private void markSlotDone()
	{
		if (this.board.kind != 3 || objectStates[this.startSlot] == 0)
		{
			this.hero.bounces = 0;
			Board.objectAngles[this.startSlot] = 105;
			objectStates[this.startSlot] = 3;
			Board.objectFrames[this.startSlot] = 0;
			GameCanvas.level.board.spawnReady = false;
		}
	}

	/**
	 * Adds at most one type 5 figure. It takes a random shot colour, or on levels 25 to 28 colour
	 * 9 when randomBelow(100) is under 60, and sits one cell below the lowest row at that row's
	 * column; paint places the colour when the figure reaches that column. A negative lowest row
	 * frees the slot again.
	 */
	private void addBottomObject()
	{
		Log.log("addPerlOnBottom() - in");

		int slot;
		for (slot = 29; slot >= 0; --slot)
		{
			if (this.objectTypes[slot] != Slots.EMPTY && this.objectTypes[slot] == 5)
			{
				return;
			}
		}

		slot = Slots.add(this.objectTypes, 5);
		Board.objectFrames[slot] = 0;
		Board.objectX[slot] = 0;
		Board.objectRows[slot] = (byte)GameCanvas.level.board.lowestRow();
		if (Board.objectRows[slot] < 0)
		{
			this.objectTypes[slot] = Slots.EMPTY;
		} else
		{
			Board.objectY[slot] = (Board.objectRows[slot] + 1) * this.cellSize + GameCanvas.level.board.offsetY;
			Board.objectColumns[slot] = (byte)GameCanvas.level.board.columnOf(Board.objectRows[slot]);
			Board.objectAngles[slot] = Slots.usedAt(this.board.shotColours, FixedMath.randomBelow(Slots.countUsed(this.board.shotColours)));
			if ((this.levelNumber == 25 || this.levelNumber == 26 || this.levelNumber == 27 || this.levelNumber == 28) && FixedMath.randomBelow(100) < 60)
			{
				Board.objectAngles[slot] = 9;
			}

			Board.objectSpeeds[slot] = 1;
			Log.log("addPerlOnBottom() - out");
		}
	}

	/**
	 * Writes mm:ss into GameCanvas.textBuffer: 75000 gives 01:15 and 0 gives 00:00; 100 minutes or
	 * more print every digit.
	 */
	static void formatTime(final long millis)
	{
		long seconds = millis / 1000L;
		long minutes = seconds / 60L;
		long rest = seconds % 60L;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(rest);
		if (GameCanvas.textBuffer.length() < 2)
		{
			GameCanvas.textBuffer.insert(0, '0');
		}

		GameCanvas.textBuffer.insert(0, ':');
		GameCanvas.textBuffer.insert(0, minutes);
		if (minutes < 10L)
		{
			GameCanvas.textBuffer.insert(0, '0');
		}
	}

	/**
	 * Score padded to six digits, so 1234 reads 001234; longer scores print in full.
	 */
	final void drawScore(final Graphics g)
	{
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(this.hero.score);

		while(GameCanvas.textBuffer.length() < 6)
		{
			GameCanvas.textBuffer.insert(0, '0');
		}

		Text.drawDigits(g, Assets.digitsImage, GameCanvas.textBuffer.toString(), 2, 2);
	}

	final void dropStar()
	{
		--starsShown;
		if (starsShown < 0)
		{
			starsShown = 0;
		}

	}

	/**
	 * Draws the play field back to front: sky, bottom line, panel, aiming guide, shooter, board
	 * and objects, particles, frame, level label, score, bonus bar, timer and star box.
	 */
	final void paint(final Graphics g)
	{
		g.setClip(0, this.hudY, Board.areaWidth, Board.areaHeight - this.hudY);
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		drawSky(g);
		if (GameCanvas.screen != GameCanvas.COMPLETE || this.board.kind != 3)
		{
			this.board.drawBottomLine(g);
		}

		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		g.drawImage(Assets.panelImage, Assets.panelX, Assets.panelY, 0);

		// aiming guide: dots along the shot direction, mirrored at the side walls
		Player hero = this.hero;
		int halfRing = Assets.ringSize / 2;
		Sprite ring = Assets.ringSprite;
		int ringFrame;
		// Pieces whose frame falls outside 0 to 6 use ring frame 8.
		if ((ringFrame = BubbleGrid.frameFor(hero.spriteId)) < 0 || ringFrame > 6)
		{
			ringFrame = 8;
		}

		ring.setFrame(ringFrame);
		int dotY = hero.launchY;

		// Each dot lies 5 pixels further along the aim angle. A dot past a side is reflected back,
		// up to twice, so with guideLeft 10 a dotX of 4 becomes 16; one still left of the guide
		// after that moves to y -100, which ends the loop through its dotY > 0 test.
		for (int dot = 0; dot < hero.guideLength && dotY > 0; ++dot)
		{
			int dotX = hero.launchX - (FixedMath.cos(hero.angle) * ((dot + 1) * 5) >> 8);
			dotY = hero.launchY - (FixedMath.sin(hero.angle) * ((dot + 1) * 5) >> 8);
			if (dotX < hero.guideLeft)
			{
				dotX = hero.guideLeft - (dotX - hero.guideLeft);
			}

			if (dotX > hero.guideRight)
			{
				dotX = hero.guideRight - (dotX - hero.guideRight);
			}

			if (dotX < hero.guideLeft)
			{
				dotX = hero.guideLeft - (dotX - hero.guideLeft);
			}

			if (dotX > hero.guideRight)
			{
				dotX = hero.guideRight - (dotX - hero.guideRight);
			}

			if (dotX < hero.guideLeft)
			{
				dotY = -100;
			}

			ring.setPosition(dotX - halfRing, dotY - halfRing);
			ring.paint(g);
		}

		this.hero.paint(g);
		if (GameCanvas.screen != GameCanvas.COMPLETE && GameCanvas.screen != GameCanvas.FAILED)
		{
			// Board and objects are skipped on the COMPLETE and FAILED screens.
			this.board.drawBoard(g);

			for (int i = 29; i >= 0; --i)
			{
				if (this.objectTypes[i] != Slots.EMPTY)
				{
					switch(this.objectTypes[i])
					{
						// Start slot. The held piece's id range picks an overlay: 600 to 699 adds
						// the glow, 700 to 799 icon frame 14, 800 to 899 icon frame 12, and frames
						// 901 and 902 are drawn as bombs by BubbleGrid. This case also ticks the
						// board animation, so that runs once per paint while the start slot
						// exists.
						case 4:
						{
							++this.frameCount;
							this.board.tickAnim();
							Sprite icon = Assets.iconSprite;
							int held;
							boolean locked = (held = GameCanvas.level.board.held) >= 600 && held < 700;
							boolean steel = held >= 700 && held < 800;
							boolean blocked = held >= 800 && held < 900;
							int frame = BubbleGrid.frameFor(GameCanvas.level.board.held);
							if (objectStates[i] != 0 && objectStates[i] != 3)
							{
								if (objectStates[i] == 4)
								{
									// the held piece travels along an arc into the launcher
									int x = 86 + (FixedMath.sin(Board.objectAngles[i]) * 23 >> 8);
									int y = 139 + (FixedMath.cos(Board.objectAngles[i]) * 12 >> 8) - (Assets.iconHeight >> 1);
									if (frame != 901 && frame != 902)
									{
										icon.setFrame(frame);
									}

									icon.setPosition(x, y);
									icon.paint(g);
									// Four paints of 20 degrees take the angle from 105 past 180;
									// the fifth paint in state 4 loads the held piece, fetches the
									// next one and releases a held sound request.
									if (Board.objectAngles[i] < 180)
									{
										Board.objectAngles[i] += 20;
										break;
									}

									Board.objectFrames[i] = 0;
									objectStates[i] = 0;
									GameCanvas.level.hero.start(GameCanvas.level.board.held);
									GameCanvas.level.board.nextHeld();
									if (soundRequest != 0)
									{
										releaseLock();
									}
								}
								break;
							}

							g.setClip(100, 135, Assets.tileSize, Assets.iconHeight);
							if (frame == 901)
							{
								BubbleGrid.drawBomb(g, 100, 135);
							}

							if (frame == 902)
							{
								BubbleGrid.drawColourBomb(g, 100, 135);
							}

							if (frame != 901 && frame != 902)
							{
								icon.setFrame(frame);
								icon.setPosition(100, 135);
								icon.paint(g);
							}

							if (locked)
							{
								Sprite glow = Assets.glowSprite;
								glow.setPosition(100, 135);
								glow.setFrame(0);
								glow.paint(g);
							}

							if (steel)
							{
								icon.setFrame(14);
								icon.paint(g);
							}

							if (blocked)
							{
								icon.setFrame(12);
								icon.paint(g);
							}

							if (objectStates[i] == 3)
							{
								objectStates[i] = 4;
								if (Board.objectFrames[i] % 2 == 0)
								{
									if (Board.objectFrames[i] < 11)
									{
										++Board.objectFrames[i];
										break;
									}

									objectStates[i] = 4;
								}
							}
							break;
						}
						// Paint also applies the figure's drop: when its x falls in its target
						// column and it still holds a colour, that colour is placed one row below
						// the recorded row if canPlace allows, and the figure then carries
						// nothing.
						case 5:
						{
							int x = Board.mulDiv(Board.objectX[i], 100, Board.areaWidth);
							int col = (x - (GameCanvas.level.board.left - this.halfCell)) / this.cellSize;
							if (col == Board.objectColumns[i] && Board.objectAngles[i] != Slots.EMPTY)
							{
								g.setColor(16711680);
								if (GameCanvas.level.board.canPlace(Board.objectRows[i] + 1, Board.objectColumns[i]))
								{
									GameCanvas.level.board.placeAt(Board.objectRows[i] + 1, Board.objectColumns[i], Board.objectAngles[i]);
									Board.objectAngles[i] = Slots.EMPTY;
								}
							}

							Sprite figure = Assets.figureSprite;
							figure.setFrame(Math.abs(Board.objectFrames[i] / 2));
							figure.setPosition(x - Assets.figureWidth + this.cellSize / 4 * 3, Board.objectY[i]);
							figure.paint(g);
							if (Board.objectAngles[i] != Slots.EMPTY)
							{
								Sprite icon = Assets.iconSprite;
								icon.setFrame(Board.objectAngles[i]);
								icon.setPosition(x - this.halfCell, Board.objectY[i]);
								icon.paint(g);
							}

							// The frame counter swings from -7 to 7 and is drawn as |frame/2|, so
							// frames run 3 down to 0 and back up to 3.
							if (Board.objectFrames[i] < 7)
							{
								++Board.objectFrames[i];
								break;
							}

							Board.objectFrames[i] = -7;
							break;
						}
						case 6:
						case 7:
						case 13:
						case 16:
						case 17:
						{
							// Types 6 and 16 walk from the right, so their x is reflected across
							// the play area and drawn one figure width further left.
							boolean mirrored = this.objectTypes[i] == 6 || this.objectTypes[i] == 16;
							int x = Board.mulDiv(Board.objectX[i], 100, Board.areaWidth);
							int y = Board.objectY[i];
							if (mirrored)
							{
								x = Board.areaWidth - x;
							}

							int left = GameCanvas.level.board.left - this.halfCell;
							// objectColumns is refreshed on every paint and is the column
							// updateObjects passes to slideRow for types 6 and 7.
							Board.objectColumns[i] = (byte)((x - left) / this.cellSize);
							Sprite sprite;
							if (this.objectTypes[i] == 13)
							{
								sprite = Assets.targetSprite;
								sprite.setFrame(0);
								y += Math.abs(Board.objectFrames[i] / 3);
							} else
							{
								sprite = Assets.figureSprite;
								sprite.setFrame(Math.abs(Board.objectFrames[i] / 3));
							}

							// objectLeft is what hitObject tests against on the next call.
							int drawX = x - (mirrored ? Assets.figureWidth : 0);
							Board.objectLeft[i] = drawX;
							sprite.setPosition(drawX, y);
							if (this.objectTypes[i] == 13)
							{
								sprite.paint(g);
							} else
							{
								Assets.figureSprite.setFrame(Board.objectPoses[i]);
								Assets.figureSprite.setPosition(drawX, y);
								Assets.figureSprite.paint(g);
							}

							// The counter swings from -5 to 5, and |frame/3| gives 0 or 1 for the
							// bob.
							if (Board.objectFrames[i] < 5)
							{
								++Board.objectFrames[i];
								break;
							}

							Board.objectFrames[i] = -5;
							break;
						}
						case 23:
						{
							Sprite target = Assets.targetSprite;
							int x = Board.areaWidth / 2 + (FixedMath.sin(Board.objectAngles[i]) * ((Board.areaWidth - Assets.targetWidth) / 2) >> 8) - Assets.targetWidth / 2;
							int y = FixedMath.cos(Board.objectAngles[i]) * (Board.areaWidth / 2) >> 8;
							target.setFrame(0);
							target.setPosition(x, y);
							target.paint(g);
							break;
						}
						default:
							break;
					}
				}
			}

			g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		}

		g.setClip(Assets.clipX, 0, Assets.clipWidth, Board.areaHeight);
		GameCanvas.particles.paint(g);
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		g.drawImage(Assets.frameImage, Assets.panelX, 0, 0);
		if (Assets.labelImage != null)
		{
			g.drawImage(Assets.labelImage, Board.cellSize, Board.boardOffset, 0);
		}

		// Centres the label over one or two digit widths depending on board.isWide.
		Assets.scoreX = (Assets.hudWidth - (this.board.isWide() ? 2 : 1) * Assets.digitWidth >> 1) + 1;
		Text.drawImageText(g, Assets.digitsImage, this.board.getLabel(), Board.cellSize + Assets.scoreX, Board.boardOffset + Assets.scoreY, "0123456789:x");
		// The score is redrawn when hudDirty or ready is set; hudDirty also updates starsShown
		// from the current score and is cleared here.
		if (this.hudDirty || this.ready)
		{
			GameCanvas.textBuffer.setLength(0);
			GameCanvas.textBuffer.append(this.hero.score);

			while(GameCanvas.textBuffer.length() < 6)
			{
				GameCanvas.textBuffer.insert(0, '0');
			}
			if (this.hudDirty)
			{
				this.starsShown = 3 - starRank(this.levelNumber, this.hero.score);
			}

			Text.drawDigits(g, Assets.digitsImage, GameCanvas.textBuffer.toString(), 2, 2);
			this.hudDirty = false;
		}

		int barLeft = 2 + 6 * Assets.hudTile - 4;
		int barRight = Board.areaWidth - 5 * Assets.hudTile;
		// The bar shows remaining shots through Board.mulDiv of goal minus bonus shots, goal and
		// bar width.
		if (this.bonusShotGoal > 0)
		{
			int width = barRight - barLeft;
			int height = Assets.barHeight >> 1;
			int top = Assets.barHeight - height >> 1;
			g.setClip(barLeft, top, width, height);
			g.setColor(26973);
			g.fillRect(barLeft, top, width, height);
			int filled = 0;
			if (this.bonusShotGoal > 0)
			{
				filled = Board.mulDiv(this.bonusShotGoal - this.hero.getBonusShots(), this.bonusShotGoal, width);
			}

			g.setColor(7208935);
			g.fillRect(barLeft, top, filled, height);
			g.setColor(this.barColor);
			g.drawRect(barLeft, top, width, height - 1);
		}

		// A negative timer is set to 0 here before formatting.
		if (!this.noTimer)
		{
			if (this.timer < 0)
			{
				this.timer = 0;
			}

			formatTime(this.timer);
			int timerX = Board.areaWidth - 5 * Assets.hudTile;
			if (!this.blinkOn)
			{
				Text.drawDigits(g, Assets.digitsImage, GameCanvas.textBuffer.toString(), timerX + 2, 2);
			}
		}

		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		int stars = this.starsShown;
		if (!this.arcadeMode)
		{
			int width = 8 + Assets.dotWidth;
			int height = 8 + Assets.boxStep * 3;
			int x = Board.areaWidth - width;
			int y = Assets.barHeight << 1;
			GameCanvas.drawFrame(g, Assets.boxFrame, x, y, width, height);

			// Three star slots, earned ones first; blinkStep cycles so the jitter offsets are
			// redrawn on every second paint.
			for (int star = 0; star < 3; ++star)
			{
				if (stars > star)
				{
					if (this.blinkStep >= 2)
					{
						this.jitter[star][0] = FixedMath.randomRange(2);
						this.jitter[star][1] = FixedMath.randomRange(2);
					}

					Assets.dotSprite.setFrame(0);
					Assets.dotSprite.setPosition(x + 4 + this.jitter[star][0], y + 4 + this.jitter[star][1]);
				} else
				{
					Assets.dotSprite.setFrame(1);
					Assets.dotSprite.setPosition(x + 4, y + 4);
				}

				Assets.dotSprite.paint(g);
				y += Assets.boxStep;
			}

			if (this.blinkStep >= 2)
			{
				this.blinkStep = 0;
			}

			++this.blinkStep;
		}

	}

	private static void drawSky(final Graphics g)
	{
		g.drawImage(Assets.skyImage, 0, 0, 0);
	}

	static void drawBackground(final Graphics g)
	{
		drawSky(g);
		g.drawImage(Assets.panelImage, Assets.panelX, Assets.panelY, 0);
		g.drawImage(Assets.frameImage, Assets.panelX, 0, 0);
	}

	/**
	 * Level number from the map cursor: world 2, row 1, column 3 gives 4+3+24 = 31.
	 */
	final void computeLevel()
	{
		this.levelId = (this.mapRow << 2) + this.mapColumn + this.worldIndex * 12;
		this.lastLevel = this.levelId;
		this.levelNumber = this.levelId;
	}

	/**
	 * Centres four cell columns: with areaWidth 240 and cellWidth 50 the grid starts at x 20; rows
	 * start half a cell below the middle.
	 */
	static void computeLayout()
	{
		mapLeft = Board.areaWidth - 4 * Assets.cellWidth >> 1;
		mapTop = (Board.areaHeight >> 1) + Assets.cellHeight / 2;
	}

	final int getCurrentLevel()
	{
		return this.levelNumber;
	}

	/**
	 * Same index formula as computeLevel.
	 */
	final boolean isLevelOpen()
	{
		return levelOpen[this.worldIndex * 12 + ((this.mapRow << 2) + this.mapColumn)] == 1;
	}

	/**
	 * Moves all five world pages by slideDir per call until slideProgress reaches
	 * Assets.slideLimit; with a limit of 240 and speed 4 that takes 60 calls. displayWorld changes
	 * only when the slide ends, up for a leftward slide.
	 */
	final void slidePages()
	{
		if (this.sliding)
		{
			for (int i = 4; i >= 0; --i)
			{
				Board.layout[i][0] += this.slideDir;
			}

			this.slideProgress += this.slideSpeed;
			if (this.slideProgress >= Assets.slideLimit)
			{
				this.sliding = false;
				if (this.slideDir < 0)
				{
					++this.displayWorld;
				} else
				{
					--this.displayWorld;
				}

			}
		}
	}

	/**
	 * Past column 0 the cursor moves to column 3 of the previous world and a slide starts;
	 * worldIndex changes at once, while the test uses displayWorld, so a second move during a
	 * slide or in the first world keeps the cursor at column 0.
	 */
	final void moveLeft()
	{
		--this.mapColumn;
		if (this.mapColumn < 0)
		{
			boolean slid;
			if (this.displayWorld == 0)
			{
				slid = false;
			} else if (this.sliding)
			{
				slid = false;
			} else
			{
				this.sliding = true;
				this.slideDir = this.slideSpeed;
				this.slideProgress = 0;
				--this.worldIndex;
				slid = true;
			}

			if (slid)
			{
				this.mapColumn = 3;
			} else
			{
				this.mapColumn = 0;
			}
		}

	}

	/**
	 * Mirror of moveLeft toward world 4, wrapping to column 0.
	 */
	final void moveRight()
	{
		++this.mapColumn;
		if (this.mapColumn > 3)
		{
			boolean slid;
			if (this.displayWorld == 4)
			{
				slid = false;
			} else if (this.sliding)
			{
				slid = false;
			} else
			{
				this.sliding = true;
				this.slideDir = -1 * this.slideSpeed;
				this.slideProgress = 0;
				++this.worldIndex;
				slid = true;
			}

			if (slid)
			{
				this.mapColumn = 0;
			} else
			{
				this.mapColumn = 3;
			}
		}

	}

	/**
	 * Rows clamp to 0 and 2 with no world change.
	 */
	final void moveUp()
	{
		--this.mapRow;
		if (this.mapRow < 0)
		{
			this.mapRow = 0;
		}

	}

	final void moveDown()
	{
		++this.mapRow;
		if (this.mapRow > 2)
		{
			this.mapRow = 2;
		}

	}

	/**
	 * Draws the level map: backdrop, one page per world at its layout x with a mark image when the
	 * layout flag is 1, then the level grid when no slide is running, and the two world arrows.
	 */
	private void drawBackdrop(final Graphics g)
	{
		if (Assets.backdropImage != null)
		{
			g.drawImage(Assets.backdropImage, 0, 0, 0);
		} else
		{
			g.setColor(13269905);
			g.fillRect(0, 0, Board.areaWidth, Board.areaHeight);
		}

		int world;
		Image image;
		for (world = 0; world < 5; ++world)
		{
			if (world != 0)
			{
				if (world == 1)
				{
					image = Assets.bgLayer1;
				} else if (world == 2)
				{
					image = Assets.bgLayer2;
				} else if (world == 3)
				{
					image = Assets.bgLayer3;
				} else if (world == 4)
				{
					image = Assets.bgLayer4;
				} else
				{
					image = Assets.bgImage;
				}
			} else
			{
				image = Assets.bgImage;
			}

			g.drawImage(image, Board.layout[world][0], 0, 0);
			if (Board.layout[world][2] == 1)
			{
				g.drawImage(Assets.markImage, Board.layout[world][0], 0, 0);
			}
		}

		g.drawImage(Assets.vignetteImage, 0, 0, 0);
		// frameCounter cycles over 30 paints: the cursor shows during the first 15, and the arrows
		// alternate frames at 15.
		if (++this.frameCounter >= 30)
		{
			this.frameCounter = 0;
		}

		int blink = this.frameCounter;
		if (!this.sliding)
		{
			this.cellY = mapTop;

			for (int row = 0; row < 3; ++row)
			{
				this.cellX = mapLeft;

				for (int col = 0; col < 4; ++col)
				{
					g.setClip(this.cellX, this.cellY, Assets.cellWidth, Assets.cellHeight);
					// Labels are 1-based across worlds, so world 1, row 0, column 0 reads 13.
					this.cellLabel = (col + (row << 2) + 1 + this.worldIndex * 12) + "";
					this.labelX = Board.labelOffsetX;
					this.labelY = Board.labelOffsetY;
					Sprite cell = Assets.cellSprite;
					// Keeps the first three levels open on every drawn cell.
					for (int i = 0; i < 3; i++) {
						levelOpen[i] = 1;
					}

					this.cellIndex = (row << 2) + col;
					int frame;
					// Open levels show frame 2 to 5 for 0 to 3 best stars; locked levels and other
					// star values show frame 1.
					if (levelOpen[this.cellIndex + this.worldIndex * 12] != 0)
					{
						int level = this.worldIndex * 12 + ((row << 2) + col);
						this.cellType = bestStars[level];
						if (this.cellType == 0)
						{
							frame = 2;
						} else if (this.cellType == 1)
						{
							frame = 3;
						} else if (this.cellType == 2)
						{
							frame = 4;
						} else if (this.cellType == 3)
						{
							frame = 5;
						} else
						{
							frame = 1;
						}
					} else
					{
						frame = 1;
					}

					cell.setFrame(frame);
					Assets.cellSprite.setPosition(this.cellX, this.cellY);
					Assets.cellSprite.paint(g);
					if (blink < 15 && this.mapColumn == col && this.mapRow == row)
					{
						g.setClip(this.cellX, this.cellY, Assets.cursorWidth, Assets.cursorHeight);
						g.drawImage(Assets.cursorImage, this.cellX, this.cellY, 0);
					}

					Text.drawImageText(g, Assets.digitsImage, this.cellLabel, this.cellX + this.labelX, this.cellY + this.labelY, "0123456789:x");
					this.cellX += Assets.cellWidth;
				}

				this.cellY += Assets.cellHeight;
			}

			g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		}

		int middle = Board.areaWidth >> 1;
		// The left arrow animates only when an earlier world exists, the right one only before
		// world 4.
		if (this.worldIndex > 0)
		{
			Assets.arrowSprite.setFrame(this.frameCounter > 15 ? 0 : 2);
		} else
		{
			Assets.arrowSprite.setFrame(0);
		}

		Assets.arrowSprite.setPosition(middle - Assets.blinkOffset - Board.bubbleSize, Board.bubbleStep);
		Assets.arrowSprite.paint(g);
		if (this.worldIndex < 4)
		{
			Assets.arrowSprite.setFrame(this.frameCounter > 15 ? 1 : 3);
		} else
		{
			Assets.arrowSprite.setFrame(1);
		}

		Assets.arrowSprite.setPosition(middle + Board.bubbleSize, Board.bubbleStep);
		Assets.arrowSprite.paint(g);
	}

	/**
	 * With areaHeight 320 the ten fixed lanes start 32 pixels apart; the other five start at the
	 * bottom.
	 */
	private void initLanes()
	{
		byte lanes = 10;
		int gap = Board.areaHeight / lanes;

		for (int i = 14; i >= 0; --i)
		{
			if (i < lanes)
			{
				this.laneY[i] = i * gap;
				this.laneSpeed[i] = 9;
				this.laneOffset[i] = 0;
				this.laneType[i] = 0;
			} else
			{
				this.laneY[i] = Board.areaHeight;
				this.laneSpeed[i] = 2 + FixedMath.randomBelow(5);
				this.laneType[i] = FixedMath.randomBelow(2);
				this.laneOffset[i] = FixedMath.randomRange(5) << 1;
			}
		}

	}

	/**
	 * Each lane rises by its speed and restarts at the bottom once at or above 0; only the last
	 * five draw new random values on restart.
	 */
	private void moveLanes()
	{
		for (int i = 14; i >= 0; --i)
		{
			this.laneY[i] -= this.laneSpeed[i];
			if (this.laneY[i] <= 0)
			{
				byte lanes = 10;
				if (i < lanes)
				{
					this.laneY[i] = Board.areaHeight;
				} else
				{
					this.laneY[i] = Board.areaHeight;
					this.laneSpeed[i] = 2 + FixedMath.randomBelow(5);
					this.laneType[i] = FixedMath.randomBelow(2);
					this.laneOffset[i] = FixedMath.randomRange(5) << 1;
				}
			}
		}

	}

	/**
	 * Dispatches drawing by GameCanvas.screen: the map and page screens draw the backdrop, the
	 * menu adds its frames and lock tiles, and the playing screens go to paint.
	 */
	final void render(final Graphics g)
	{
		switch(GameCanvas.screen)
		{
			case GameCanvas.MAP:
				this.drawBackdrop(g);
				X.gameScreen.prepare();
				Assets.drawSoftKeys(2, g);
				return;
			case GameCanvas.MENU:
			{
				this.drawBackdrop(g);
				Text.setFontSize(Board.textFont);
				int borderX = Assets.menuFrame.getWidth();
				int borderY = Assets.menuFrame.getWidth();
				int width = 18 + (borderX << 1);
				int height = (borderY << 1) + 6;
				int x = (Board.areaWidth - width) / 2;
				// First level of the ten-level group whose lock tiles the menu draws, two rows of
				// five; tally 2 shows levels 20 to 29.
				int first = this.tally * 10;
				int y = 0;
				if (X.gameScreen.transition != 0)
				{
					y = -(x + height - Board.mulDiv(X.gameScreen.scrollOffsets[X.gameScreen.scrollIndex], 100, x + height));
				}

				g.setColor(15128735);
				GameCanvas.drawFrame(g, Assets.menuFrame, x, y, width, height);
				g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
				int tileY = y + borderY + 3;
				int tileX = x + borderX + 3;

				for (int i = 0; i < 5; ++i)
				{
					if (this.lockFlags[first + i] != 0)
					{
						g.drawImage(Assets.tileImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
					} else
					{
						g.drawImage(Assets.openImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
					}

					tileX += 3;
				}

				tileY += 3;
				tileX = x + borderX + 3;

				for (int i = 0; i < 5; ++i)
				{
					if (this.lockFlags[first + 5 + i] != 0)
					{
						g.drawImage(Assets.tileImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
					} else
					{
						g.drawImage(Assets.openImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
					}

					tileX += 3;
				}

				int menuY = height + 1;
				int menuHeight = X.gameScreen.menuHeight();
				int menuWidth = Board.areaWidth;
				if (X.gameScreen.transition != 0)
				{
					menuY += menuHeight - Board.mulDiv(X.gameScreen.scrollOffsets[X.gameScreen.scrollIndex], 100, menuHeight);
				}

				g.setColor(15128735);
				GameCanvas.drawFrame(g, Assets.menuFrame, 0, menuY, menuWidth, menuHeight);
				Assets.menuFrame.getWidth();
				if (X.gameScreen.transition == 0)
				{
					Assets.menuFrame.getWidth();
					Assets.menuFrame.getHeight();
					int count = this.levelTitles.size();

					for (int i = 0; i < count; ++i)
					{
						this.levelTitles.elementAt(i).toString();
						this.levelSubtitles.elementAt(i).toString();
					}
				}

				X.gameScreen.prepare();
				X.gameScreen.drawSoftKey(g, X.texts.getString("BACK"), true);
				return;
			}
			case GameCanvas.PAGE:
				this.drawBackdrop(g);
				X.gameScreen.drawTitle(g, Assets.menuFrame);
				X.gameScreen.prepare();
				X.gameScreen.drawSoftKey(g, X.texts.getString("BACK"), true);
				return;
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case GameCanvas.PLAY:
			case 36:
			case 39:
			case 40:
				paint(g);
				break;
			default:
				break;
		}

	}

    /**
     * Rank 0 to 3 for a score on a level: 0 at the highest threshold, 3 below the lowest.
     * Thresholds mostly halve, so level 0 needs 8000, 4000 and 2000 and a score of 5000 ranks 1,
     * two stars; levels outside 0 to 59 give 3.
     */
    private static byte starRank(int world, int score) {
        switch (world) {
            case 0:
                if (score >= 8000) return 0;
                else if (score >= 4000) return 1;
                else if (score >= 2000) return 2;
                else return 3;

            case 1:
                if (score >= 12500) return 0;
                else if (score >= 6250) return 1;
                else if (score >= 3125) return 2;
                else return 3;

            case 2:
                if (score >= 30000) return 0;
                else if (score >= 15000) return 1;
                else if (score >= 7500) return 2;
                else return 3;

            case 3:
                if (score >= 16250) return 0;
                else if (score >= 8125) return 1;
                else if (score >= 4000) return 2;
                else return 3;

            case 4:
                if (score >= 17500) return 0;
                else if (score >= 8750) return 1;
                else if (score >= 4375) return 2;
                else return 3;

            case 5:
                if (score >= 3500) return 0;
                else if (score >= 1750) return 1;
                else if (score >= 875) return 2;
                else return 3;

            case 6:
                if (score >= 8750) return 0;
                else if (score >= 4375) return 1;
                else if (score >= 2100) return 2;
                else return 3;

            case 7:
                if (score >= 12500) return 0;
                else if (score >= 6375) return 1;
                else if (score >= 3150) return 2;
                else return 3;

            case 8:
                if (score >= 20000) return 0;
                else if (score >= 10000) return 1;
                else if (score >= 5000) return 2;
                else return 3;

            case 9:
                if (score >= 13750) return 0;
                else if (score >= 6875) return 1;
                else if (score >= 3435) return 2;
                else return 3;

            case 10:
                if (score >= 17500) return 0;
                else if (score >= 8750) return 1;
                else if (score >= 4375) return 2;
                else return 3;

            case 11:
                if (score >= 2300) return 0;
                else if (score >= 1150) return 1;
                else if (score >= 575) return 2;
                else return 3;

            case 12:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 13:
                if (score >= 20000) return 0;
                else if (score >= 10000) return 1;
                else if (score >= 5000) return 2;
                else return 3;

            case 14:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 15:
                if (score >= 16500) return 0;
                else if (score >= 8250) return 1;
                else if (score >= 4125) return 2;
                else return 3;

            case 16:
                if (score >= 25000) return 0;
                else if (score >= 12500) return 1;
                else if (score >= 6250) return 2;
                else return 3;

            case 17:
                if (score >= 800) return 0;
                else if (score >= 400) return 1;
                else if (score >= 200) return 2;
                else return 3;

            case 18:
                if (score >= 12500) return 0;
                else if (score >= 6250) return 1;
                else if (score >= 3125) return 2;
                else return 3;

            case 19:
                if (score >= 30000) return 0;
                else if (score >= 15000) return 1;
                else if (score >= 7500) return 2;
                else return 3;

            case 20:
                if (score >= 20000) return 0;
                else if (score >= 10000) return 1;
                else if (score >= 5000) return 2;
                else return 3;

            case 21:
                if (score >= 6500) return 0;
                else if (score >= 3250) return 1;
                else if (score >= 1625) return 2;
                else return 3;

            case 22:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 23:
                if (score >= 2000) return 0;
                else if (score >= 1000) return 1;
                else if (score >= 500) return 2;
                else return 3;

            case 24:
                if (score >= 12500) return 0;
                else if (score >= 6250) return 1;
                else if (score >= 3125) return 2;
                else return 3;

            case 25:
                if (score >= 17500) return 0;
                else if (score >= 8750) return 1;
                else if (score >= 4375) return 2;
                else return 3;

            case 26:
                if (score >= 22500) return 0;
                else if (score >= 11250) return 1;
                else if (score >= 5625) return 2;
                else return 3;

            case 27:
                if (score >= 11500) return 0;
                else if (score >= 5750) return 1;
                else if (score >= 2875) return 2;
                else return 3;

            case 28:
                if (score >= 12500) return 0;
                else if (score >= 6250) return 1;
                else if (score >= 3125) return 2;
                else return 3;

            case 29:
                if (score >= 2300) return 0;
                else if (score >= 1150) return 1;
                else if (score >= 575) return 2;
                else return 3;

            case 30:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 31:
                if (score >= 17500) return 0;
                else if (score >= 8750) return 1;
                else if (score >= 4375) return 2;
                else return 3;

            case 32:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 33:
                if (score >= 10000) return 0;
                else if (score >= 5000) return 1;
                else if (score >= 2500) return 2;
                else return 3;

            case 34:
                if (score >= 11000) return 0;
                else if (score >= 5500) return 1;
                else if (score >= 2750) return 2;
                else return 3;

            case 35:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 36:
                if (score >= 17500) return 0;
                else if (score >= 8750) return 1;
                else if (score >= 4375) return 2;
                else return 3;

            case 37:
                if (score >= 25000) return 0;
                else if (score >= 12500) return 1;
                else if (score >= 6750) return 2;
                else return 3;

            case 38:
                if (score >= 25000) return 0;
                else if (score >= 12500) return 1;
                else if (score >= 6750) return 2;
                else return 3;

            case 39:
                if (score >= 30000) return 0;
                else if (score >= 15000) return 1;
                else if (score >= 7500) return 2;
                else return 3;

            case 40:
                if (score >= 27500) return 0;
                else if (score >= 13750) return 1;
                else if (score >= 6875) return 2;
                else return 3;

            case 41:
                if (score >= 1000) return 0;
                else if (score >= 500) return 1;
                else if (score >= 250) return 2;
                else return 3;

            case 42:
                if (score >= 15000) return 0;
                else if (score >= 7500) return 1;
                else if (score >= 3750) return 2;
                else return 3;

            case 43:
                if (score >= 22500) return 0;
                else if (score >= 11250) return 1;
                else if (score >= 5625) return 2;
                else return 3;

            case 44:
                if (score >= 10000) return 0;
                else if (score >= 5000) return 1;
                else if (score >= 2500) return 2;
                else return 3;

            case 45:
                if (score >= 25000) return 0;
                else if (score >= 12500) return 1;
                else if (score >= 6250) return 2;
                else return 3;

            case 46:
                if (score >= 6000) return 0;
                else if (score >= 3000) return 1;
                else if (score >= 1500) return 2;
                else return 3;

            case 47:
                if (score >= 2000) return 0;
                else if (score >= 1000) return 1;
                else if (score >= 500) return 2;
                else return 3;

            case 48:
                if (score >= 10000) return 0;
                else if (score >= 5000) return 1;
                else if (score >= 2500) return 2;
                else return 3;

            case 49:
                if (score >= 9000) return 0;
                else if (score >= 4500) return 1;
                else if (score >= 2250) return 2;
                else return 3;

            case 50:
                if (score >= 8500) return 0;
                else if (score >= 4250) return 1;
                else if (score >= 2125) return 2;
                else return 3;

            case 51:
                if (score >= 10000) return 0;
                else if (score >= 5000) return 1;
                else if (score >= 2500) return 2;
                else return 3;

            case 52:
                if (score >= 9000) return 0;
                else if (score >= 4500) return 1;
                else if (score >= 2250) return 2;
                else return 3;

            case 53:
                if (score >= 2000) return 0;
                else if (score >= 1000) return 1;
                else if (score >= 500) return 2;
                else return 3;

            case 54:
                if (score >= 9000) return 0;
                else if (score >= 4500) return 1;
                else if (score >= 2250) return 2;
                else return 3;

            case 55:
                if (score >= 9000) return 0;
                else if (score >= 4500) return 1;
                else if (score >= 2250) return 2;
                else return 3;

            case 56:
                if (score >= 9000) return 0;
                else if (score >= 4500) return 1;
                else if (score >= 2250) return 2;
                else return 3;

            case 57:
                if (score >= 5500) return 0;
                else if (score >= 2750) return 1;
                else if (score >= 1375) return 2;
                else return 3;

            case 58:
                if (score >= 6000) return 0;
                else if (score >= 3000) return 1;
                else if (score >= 1500) return 2;
                else return 3;

            case 59:
                if (score >= 2700) return 0;
                else if (score >= 1350) return 1;
                else if (score >= 675) return 2;
                else return 3;

            default:
                return 3;
        }
    }
}
