import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Centralizes logic for the levels: setup, objectives, scoring, saving and drawing
 */

final class Level
{
	private static int defaultGoal = 20000;
	private static int stageGoal = 18000;
	int levelNumber;
	int timer;
	private int scoreRemaining;
	private int scoreMax;
	int delayTicks;
	boolean arcadeMode;
	private boolean ready;
	boolean hudDirty;
	Player hero;
	Board2 board;
	private int cellSize;
	private int halfCell;
	private int[] objectTypes = new int[30];
	static byte[] objectStates;
	private static byte[] objectSubtypes;
	private static byte[] objectPhases;
	private static byte[] objectKinds;
	private static byte[] objectSlots;
	private static int[] objectValues;
	private static int[] objectAngles;
	private static int[] objectSpeeds;
	private static int[] objectOffsets;
	private int startSlot;
	private int pendingSlot;
	int endSlot;
	private int spawnSlot;
	int tally;
	int lastAchievement;
	int[] scores = null;
	int[] bonusScores = null;
	private int[] completionTimes = null;
	private int[] pointsEarned = null;
	byte[] unlockFlags = null;
	private byte[] medals = null;
	private byte[] playCounts = null;
	byte[] achievementFlags = null;
	private int spawnBase;
	private boolean alternate;
	long totalTicks;
	long arcadeTicks;
	long storyTicks;
	int arcadeRestarts;
	int bestScore;
	private long elapsedTime;
	boolean allComplete;
	private int spawnTimer;
	int rowCooldown;
	private int arcadeCounter;
	private int heroTarget;
	private int boardTarget;
	private Vector levelTitles;
	private Vector levelSubtitles;
	private static int levelDone[] = new int[60];
	static int levelBonus[] = new int[60];
	private static int bonusUnlocks[] = new int[5];
	private RecordStore recordStore = null;
	private int lastRowMark = 0;
	private int rowGoals[][] = new int[Board.lives][2];
	private boolean blinkOn = false;
	private int blinkTimer = 0;
	private int streakA = 0;
	private int streakB = 0;
	private int streakC = 0;
	private int smallEvents = 0;
	private int midEvents = 0;
	private int rowEvents = 0;
	private int chainEvents = 0;
	private int cascadeEvents = 0;
	private int tapsSeen = 0;
	int rowUpdates = 0;
	boolean rowChanged = false;
	private boolean timedFlag = false;
	private boolean hasFigures = false;
	private boolean isActive = false;
	private boolean isSpecial = false;
	boolean bonusActive = false;
	private boolean usesTarget = false;
	private boolean noTimer = true;
	boolean bonusRound = false;
	private boolean timedLevel = false;
	private boolean failWhenDone = false;
	private boolean hasBottomRow = false;
	private int mode;
	private int timerMax;
	private int timeLimit;
	private int comboGoal;
	private int rowInterval;
	private int targetTime;
	boolean achievementPending = false;
	private int lastCol = 0;
	private int barColor;
	private int hudY;
	int arcadeType = 0;
	private int tickRow = 0;
	static int stateFlag = 0;
	private static boolean soundBusy = false;
	private static int soundRequest = 0;
	private static boolean soundQueued = false;
	private int frameCount = 0;
	private int displayValue;
	private int metCount;
	private int starsShown;
	private int[][] jitter;
	private int blinkStep;
	private int levelId;
	int subIndex;
	int bandIndex;
	private static int iconBaseY = 0;
	private int cursorX;
	private int cursorY;
	int worldIndex;
	private static int centerX;
	private int cellIndex;
	private int cellType;
	int lastStars;
	private String cellLabel;
	private int labelX;
	private int labelY;
	int displayWorld;
	private int slideProgress;
	private int slideSpeed;
	private int slideDir;
	private boolean sliding;
	private int frameCounter;
	private int[] laneY;
	private int[] laneSpeed;
	private int[] laneOffset;
	private int[] laneType;

	final void onSmallHit()
	{
		if (smallEvents < 6)
		{
			smallEvents++;
			if (smallEvents >= 5) {
				testAchievement(2);
			}
		}
	}

	private void onChainHit()
	{
		if (chainEvents < 16)
		{
			chainEvents++;
			if (chainEvents >= 15) {
				testAchievement(7);
			}
		}
	}

	final void onMidHit()
	{
		if (midEvents < 31)
		{
			midEvents++;
			if (midEvents >= 30) {
				testAchievement(4);
			}
		}
	}

	private void onRowHit()
	{
		if (rowEvents < 31)
		{
			rowEvents++;
			if (rowEvents >= 30) {
				testAchievement(6);
			}
		}
	}

	final void onCascade()
	{
		if (cascadeEvents < 31)
		{
			cascadeEvents++;
			if (cascadeEvents >= 30) {
				testAchievement(8);
			}
		}
	}

	final void onTap()
	{
		tapsSeen++;
	}

	final void onBonusReached()
	{
		testAchievement(10);
	}

	Level()
	{
		int[] palette = { 14510384, 15956289, 16356975 };
		starsShown = 0;
		jitter = new int[3][2];
		blinkStep = 0;
		subIndex = 0;
		bandIndex = 0;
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
		unlockFlags = new byte[60];
		medals = new byte[60];
		playCounts = new byte[60];
		achievementFlags = new byte[12];
		levelTitles = X.gameScreen.titles;
		levelSubtitles = X.gameScreen.subtitles;
		this.hero = new Player();
		this.board = new Board2();
		this.objectTypes = new int[30];
		objectStates = new byte[30];
		objectSubtypes = new byte[30];
		objectPhases = new byte[30];
		objectKinds = new byte[30];
		objectSlots = new byte[30];
		objectValues = new int[30];
		objectAngles = new int[30];
		objectSpeeds = new int[30];
		objectOffsets = new int[30];
		Board.levelData = objectSubtypes;
		Board.tileData = objectPhases;
		Board.xPositions = objectValues;
		Board.yPositions = objectAngles;
		Board.mapBytes = objectKinds;
		Board.spriteData = objectSlots;
		Board.speeds = objectValues;
		Board.angles = objectAngles;
		Board.colors = objectSpeeds;
		Board.scores = objectOffsets;
		Board.counts = new int[30];
		Board.delays = new int[30];
		this.initLanes();
		this.arcadeMode = false;
		this.loadGame("STATS", true);
		this.computeUnlocks();
	}

	final void setupLevel(int var1)
	{
		int var2;
		for (var2 = 0; var2 < Board.lives; var2++)
		{
			this.rowGoals[var2][0] = 0;
			this.rowGoals[var2][1] = 0;
		}
		setTimer(0);
		this.timedFlag = false;

		this.isActive = false;
		this.isSpecial = false;
		this.hasFigures = false;
		this.bonusActive = false;
		this.usesTarget = false;
		this.bonusRound = false;
		this.rowChanged = false;
		this.timedLevel = false;
		this.failWhenDone = false;
		this.hasBottomRow = false;
		this.blinkOn = false;
		this.tapsSeen = 0;
		this.blinkTimer = 0;
		this.rowUpdates = 0;
		this.timer = 0;
		this.comboGoal = 0;
		this.timerMax = 0;
		this.scoreRemaining = 0;
		this.rowInterval = 0;

		starsShown = 0;
		stageGoal = 18000;
		switch(var1)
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
				this.comboGoal = 10;
				setTimer(120);
				break;
			case 3:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.comboGoal = 10;
				setTimer(120);
				break;
			case 4:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.comboGoal = 10;
				setTimer(120);
				break;
			case 5:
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
				this.comboGoal = 12;
				setTimer(120);
				break;
			case 8:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.comboGoal = 12;
				setTimer(120);
				break;
			case 9:
				this.isActive = true;
				this.mode = 1;
				this.hasFigures = true;
				break;
			case 10:
				this.isActive = true;
				this.isSpecial = true;
				this.hasFigures = true;
				this.mode = 1;
				this.comboGoal = 11;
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
				this.comboGoal = 10;
				this.mode = 1;
				this.setRowGoal(0, 30);
				break;
			case 14:
				this.isActive = true;
				this.isSpecial = true;
				this.comboGoal = 10;
				this.mode = 1;
				this.setRowGoal(0, 20);
				this.setRowGoal(1, 20);
				break;
			case 15:
				this.isActive = true;
				this.isSpecial = true;
				this.comboGoal = 12;
				this.mode = 1;
				this.setRowGoal(0, 15);
				this.setRowGoal(1, 15);
				this.setRowGoal(2, 15);
				break;
			case 16:
				this.isActive = true;
				this.isSpecial = true;
				this.comboGoal = 12;
				this.mode = 1;
				this.setRowGoal(0, 10);
				this.setRowGoal(1, 10);
				this.setRowGoal(2, 10);
				this.setRowGoal(3, 10);
				break;
			case 17:
				setTimer(45);
				this.noTimer = false;
				this.setRowStage(4);
				break;
			case 18:
				this.isActive = true;
				this.mode = 1;
				break;
			case 19:
				this.isActive = true;
				this.setTimerRange(20);
				this.mode = 1;
				break;
			case 20:
				this.isActive = true;
				this.isSpecial = true;
				this.mode = 1;
				this.setTimerRange(20);
				this.comboGoal = 15;
				this.setRowGoal(0, 15);
				this.setRowGoal(1, 15);
				this.setRowGoal(2, 15);
				break;
			case 21:
				this.isActive = true;
				this.mode = 1;
				this.hasFigures = true;
				break;
			case 22:
				this.isActive = true;
				this.isSpecial = true;
				this.comboGoal = 15;
				this.mode = 1;
				this.setRowGoal(0, 20);
				this.setRowGoal(1, 20);
				this.hasFigures = true;
				break;
			case 23:
				setTimer(45);
				this.noTimer = false;
				this.setRowStage(4);
				break;
			case 24:
				this.isActive = true;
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
				this.board.variant = 2;
				this.board.mirrored = true;
				break;
			case 31:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.comboGoal = 12;
				this.board.variant = 3;
				this.board.mirrored = true;
				break;
			case 32:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.comboGoal = 12;
				this.board.variant = 3;
				this.board.mirrored = true;
				break;
			case 33:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.comboGoal = 15;
				this.board.variant = 3;
				this.board.mirrored = true;
				break;
			case 34:
				this.isActive = true;
				this.isSpecial = true;
				setTimer(120);
				this.mode = 1;
				this.comboGoal = 15;
				this.board.variant = 3;
				this.board.mirrored = true;
				break;
			case 35:
				setTimer(60);
				this.noTimer = false;
				this.setRowStage(4);
				break;
			case 36:
				this.mode = 3;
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
				this.setRowGoal(0, 15);
				this.setRowGoal(1, 15);
				this.bonusRound = true;
				break;
			case 43:
				this.mode = 3;
				this.board.setupWave(50, 5);
				this.setRowGoal(0, 10);
				this.setRowGoal(1, 10);
				this.setRowGoal(2, 10);
				this.bonusRound = true;
				break;
			case 44:
				this.mode = 3;
				this.board.setupWave(50, 6);
				this.setRowGoal(0, 5);
				this.setRowGoal(1, 5);
				this.setRowGoal(2, 5);
				this.setRowGoal(3, 5);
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
				this.board.activate();
				setTimer(120);
				break;
			case 49:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				setTimer(120);
				break;
			case 50:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				setTimer(180);
				break;
			case 51:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				setTimer(180);
				break;
			case 52:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				setTimer(180);
				break;
			case 53:
				this.startTimed(60, false);
				this.hasFigures = true;
				break;
			case 54:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				this.setTimerRange(25);
				setTimer(180);
				break;
			case 55:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				this.setTimerRange(25);
				setTimer(180);
				break;
			case 56:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				this.setTimerRange(25);
				setTimer(180);
				break;
			case 57:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				this.setTimerRange(25);
				setTimer(180);
				this.hasFigures = true;
				break;
			case 58:
				this.isActive = true;
				this.mode = 4;
				this.board.activate();
				this.setTimerRange(25);
				setTimer(180);
				this.hasFigures = true;
				break;
			case 59:
				setTimer(90);
				this.setRowStage(7);
				this.hasFigures = true;
				break;
			default:
				break;
		}

		this.board.resetState();
		Assets.loadSet(var1 / 12);
		if (var1 >= 12)
		{
			switch(var1)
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

		this.initFigures();
	}

	private void startTimed(final int var1, final boolean var2)
	{
		this.mode = 1;
		this.timedLevel = true;
		this.timedFlag = var2;
		this.hasFigures = false;
		setTimer(var1);
	}

	private void setTimer(final int var1)
	{
		int var2;
		if ((var2 = var1 * 1000) == 0)
		{
			this.noTimer = true;
		} else if (var2 != 0)
		{
			this.noTimer = false;
		}

		this.timer = var2;
		this.timeLimit = var2;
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

	private void setTimerRange(final int var1)
	{
		this.usesTarget = true;
		this.scoreMax = var1 * 1000;
		this.targetTime = var1 * 1000;
		this.timer = 0;
		this.setScoreTarget(this.computeTarget());
	}

	private void setRowStage(final int var1)
	{
		this.bonusActive = true;
		this.failWhenDone = true;
		this.mode = 6;
		this.timerMax = 2000;
		Board.shiftLayout(var1);
	}

	final void resetStory()
	{
		Log.log("Level.resetStory() - in");
		this.tally = 0;
		this.lastAchievement = 0;

		int var1;
		for (var1 = this.scores.length - 1; var1 >= 0; --var1)
		{
			this.scores[var1] = 0;
			this.bonusScores[var1] = 0;
			this.completionTimes[var1] = -1;
			this.pointsEarned[var1] = 0;
			this.unlockFlags[var1] = 0;
			this.medals[var1] = -1;
			this.playCounts[var1] = 0;
			levelDone[var1] = 0;
			levelBonus[var1] = 0;
		}

		for (var1 = this.achievementFlags.length - 1; var1 >= 0; --var1)
		{
			this.achievementFlags[var1] = 0;
		}

		levelDone[0] = 1;
		levelDone[1] = 1;
		levelDone[2] = 1;

		for (var1 = 0; var1 < 5; ++var1)
		{
			bonusUnlocks[var1] = 0;
		}

		this.computeUnlocks();
		this.elapsedTime = 0L;
		this.allComplete = false;
		this.saveGame("STATS", true);
		Log.log("Level.resetStory() - out");
	}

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

	private void computeUnlocks()
	{
		int var1 = 0;
		int var2 = 0;

		int var3;
		for (var3 = 0; var3 < 10; ++var3)
		{
			if (var3 < 3)
			{
				this.unlockFlags[var3] = 0;
			} else
			{
				this.unlockFlags[var3] = 1;
			}
		}

		for (var3 = 0; var3 < 10; ++var3)
		{
			if (this.playCounts[var3] > 0 && this.playCounts[var3] < 100)
			{
				this.unlockFlags[var3] = 0;
				++var1;
				var2 = var3;
			}
		}

		if (var1 >= 3)
		{
			this.unlockFlags[var2 + 1] = 0;
		}

		var1 = 0;

		for (var3 = 0; var3 < 10; ++var3)
		{
			if (this.playCounts[var3 + 10] > 0 && this.playCounts[var3 + 10] < 100)
			{
				++var1;
			}
		}

		for (var3 = 5; var3 >= 4; --var3)
		{
			this.unlockFlags[var3 + 10] = (byte) (var1 >= 4 ? 0 : 1);
		}

		for (var3 = 7; var3 >= 6; --var3)
		{
			this.unlockFlags[var3 + 10] = (byte) (var1 >= 6 ? 0 : 1);
		}

		for (var3 = 9; var3 >= 8; --var3)
		{
			this.unlockFlags[var3 + 10] = (byte) (var1 >= 8 ? 0 : 1);
		}

		var1 = 0;

		for (var3 = 0; var3 < 10; ++var3)
		{
			if (this.playCounts[var3 + 20] > 0 && this.playCounts[var3 + 20] < 100)
			{
				++var1;
			}
		}

		for (var3 = 5; var3 >= 3; --var3)
		{
			this.unlockFlags[var3 + 20] = (byte) (var1 >= 3 ? 0 : 1);
		}

		for (var3 = 9; var3 >= 6; --var3)
		{
			this.unlockFlags[var3 + 20] = (byte) (var1 >= 6 ? 0 : 1);
		}

		var1 = 0;

		for (var3 = 0; var3 < 10; ++var3)
		{
			if (this.playCounts[var3 + 30] > 0 && this.playCounts[var3 + 30] < 100)
			{
				++var1;
			}
		}

		this.unlockFlags[32] = (byte) (var1 >= 2 ? 0 : 1);

		for (var3 = 5; var3 >= 3; --var3)
		{
			this.unlockFlags[var3 + 30] = (byte) (var1 >= 3 ? 0 : 1);
		}

		this.unlockFlags[36] = (byte) (var1 >= 6 ? 0 : 1);
		this.unlockFlags[37] = (byte) (var1 >= 7 ? 0 : 1);

		for (var3 = 9; var3 >= 8; --var3)
		{
			this.unlockFlags[var3 + 30] = (byte) (var1 >= 8 ? 0 : 1);
		}

		var1 = 0;

		for (var3 = 0; var3 < 10; ++var3)
		{
			if (this.playCounts[var3 + 40] > 0 && this.playCounts[var3 + 40] < 100)
			{
				++var1;
			}
		}

		this.unlockFlags[42] = (byte) (var1 >= 2 ? 0 : 1);

		for (var3 = 5; var3 >= 3; --var3)
		{
			this.unlockFlags[var3 + 40] = (byte) (var1 >= 3 ? 0 : 1);
		}

		this.unlockFlags[46] = (byte) (var1 >= 6 ? 0 : 1);
		this.unlockFlags[47] = (byte) (var1 >= 7 ? 0 : 1);

		for (var3 = 9; var3 >= 8; --var3)
		{
			this.unlockFlags[var3 + 40] = (byte) (var1 >= 8 ? 0 : 1);
		}

	}

	final void destroy()
	{
		Log.log("Level.destroy() - in");
		this.saveGame("STATS", true);
		this.objectTypes = null;
		objectStates = null;
		objectSubtypes = null;
		objectPhases = null;
		objectKinds = null;
		objectSlots = null;
		objectValues = null;
		objectAngles = null;
		objectSpeeds = null;
		objectOffsets = null;
		this.scores = null;
		this.bonusScores = null;
		this.completionTimes = null;
		this.pointsEarned = null;
		this.unlockFlags = null;
		this.medals = null;
		this.playCounts = null;
		this.achievementFlags = null;
		this.hero = null;
		this.board.release();
		this.board = null;
		System.gc();
		Log.log("Level.destroy() - out");
	}

	final void addPoints(final int var1)
	{
		if (this.arcadeMode)
		{
			++this.arcadeTicks;
			++this.storyTicks;
		} else
		{
			this.pointsEarned[this.levelNumber] += var1;
		}

	}

	private void writeStats(final DataOutputStream var1)
	{
		try
		{
			var1.writeLong(this.totalTicks);
			var1.writeLong(this.storyTicks);
			var1.writeInt(this.arcadeRestarts);
			var1.writeInt(this.bestScore);
			var1.writeLong(this.elapsedTime);
			var1.writeBoolean(this.allComplete);
			var1.writeInt(this.tally);
			var1.writeInt(this.lastAchievement);

			int var2;
			for (var2 = this.scores.length - 1; var2 >= 0; --var2)
			{
				var1.writeInt(this.scores[var2]);
				var1.writeInt(this.bonusScores[var2]);
				var1.writeInt(this.completionTimes[var2]);
				var1.writeInt(this.pointsEarned[var2]);
				var1.writeByte(this.unlockFlags[var2]);
				var1.writeByte(this.medals[var2]);
				var1.writeByte(this.playCounts[var2]);
				var1.writeInt(levelDone[var2]);
				var1.writeInt(levelBonus[var2]);
			}

			for (var2 = this.achievementFlags.length - 1; var2 >= 0; --var2)
			{
				var1.writeByte(this.achievementFlags[var2]);
			}

			var1.writeInt(this.worldIndex);
			var1.writeInt(this.subIndex);
			var1.writeInt(this.bandIndex);
			var1.writeInt(this.lastStars);
		} catch(Throwable th)
		{
			Log.log(th.toString());
		}

	}

	private void writeProgress(final DataOutputStream var1)
	{
		try
		{
			var1.writeInt(this.levelNumber);
			var1.writeInt(this.timer);
			var1.writeInt(this.scoreMax);
			var1.writeInt(this.scoreRemaining);
			var1.writeInt(this.delayTicks);

			int var2;
			for (var2 = 0; var2 < 30; ++var2)
			{
				var1.writeInt(this.objectTypes[var2]);
				var1.writeByte(objectStates[var2]);
				var1.writeByte(objectSubtypes[var2]);
				var1.writeByte(objectPhases[var2]);
				var1.writeByte(objectKinds[var2]);
				var1.writeByte(objectSlots[var2]);
				var1.writeInt(objectValues[var2]);
				var1.writeInt(objectAngles[var2]);
				var1.writeInt(objectSpeeds[var2]);
				var1.writeInt(objectOffsets[var2]);
			}

			var1.writeInt(this.startSlot);
			var1.writeInt(this.pendingSlot);
			var1.writeInt(this.endSlot);
			var1.writeInt(this.spawnSlot);
			var1.writeInt(this.spawnBase);
			var1.writeInt(this.spawnTimer);
			this.board.writeState(var1);
			Player player = this.hero;
			try
			{
				var1.writeInt(player.hits);
				var1.writeInt(player.misses);
				var1.writeInt(player.angle);
				var1.writeInt(player.fireRequest);
				var1.writeInt(player.reload);
				var1.writeInt(player.speed);
				var1.writeInt(player.timeout);
				var1.writeInt(player.cooldown);
				var1.writeInt(player.fixedX);
				var1.writeInt(player.tileX);
				var1.writeInt(player.fixedY);
				var1.writeInt(player.targetY);
				var1.writeInt(player.nextSprite);
				var1.writeInt(player.state);
				var1.writeInt(player.velX);
				var1.writeInt(player.velY);
				var1.writeInt(player.spriteId);
				var1.writeInt(player.waitCounter);
			} catch(Throwable th)
			{
				Log.log(th.toString());
			}
		} catch(Throwable th)
		{
			Log.log(th.toString());
		}
	}

	private void readProgress(final DataInputStream var1)
	{
		try
		{
			this.levelNumber = var1.readInt();
			this.timer = var1.readInt();
			this.scoreMax = var1.readInt();
			this.scoreRemaining = var1.readInt();
			this.delayTicks = var1.readInt();

			int var2;
			for (var2 = 0; var2 < 30; ++var2)
			{
				this.objectTypes[var2] = var1.readInt();
				objectStates[var2] = var1.readByte();
				objectSubtypes[var2] = var1.readByte();
				objectPhases[var2] = var1.readByte();
				objectKinds[var2] = var1.readByte();
				objectSlots[var2] = var1.readByte();
				objectValues[var2] = var1.readInt();
				objectAngles[var2] = var1.readInt();
				objectSpeeds[var2] = var1.readInt();
				objectOffsets[var2] = var1.readInt();
			}

			this.startSlot = var1.readInt();
			this.pendingSlot = var1.readInt();
			this.endSlot = var1.readInt();
			this.spawnSlot = var1.readInt();
			this.spawnBase = var1.readInt();
			this.spawnTimer = var1.readInt();
			this.board.readState(var1);
			Player player = this.hero;
			try
			{
				player.hits = var1.readInt();
				player.misses = var1.readInt();
				player.angle = var1.readInt();
				player.fireRequest = var1.readInt();
				player.reload = var1.readInt();
				player.speed = var1.readInt();
				player.timeout = var1.readInt();
				player.cooldown = var1.readInt();
				player.fixedX = var1.readInt();
				player.tileX = var1.readInt();
				player.fixedY = var1.readInt();
				player.targetY = var1.readInt();
				player.nextSprite = var1.readInt();
				player.state = var1.readInt();
				player.velX = var1.readInt();
				player.velY = var1.readInt();
				player.spriteId = var1.readInt();
				player.waitCounter = var1.readInt();
			} catch(Throwable th)
			{
				Log.log(th.toString());
			}
			X.gameScreen.reloadLevels();
		} catch(Throwable th)
		{
			Log.log(th.toString());
			this.resetStats();
		}

	}

	private void readStats(final DataInputStream var1)
	{
		try
		{
			this.totalTicks = var1.readLong();
			this.storyTicks = var1.readLong();
			this.arcadeRestarts = var1.readInt();
			this.bestScore = var1.readInt();
			this.elapsedTime = var1.readLong();
			this.allComplete = var1.readBoolean();
			this.tally = var1.readInt();
			this.lastAchievement = var1.readInt();

			int var2;
			for (var2 = this.scores.length - 1; var2 >= 0; --var2)
			{
				this.scores[var2] = var1.readInt();
				this.bonusScores[var2] = var1.readInt();
				this.completionTimes[var2] = var1.readInt();
				this.pointsEarned[var2] = var1.readInt();
				this.unlockFlags[var2] = var1.readByte();
				this.medals[var2] = var1.readByte();
				this.playCounts[var2] = var1.readByte();
				levelDone[var2] = var1.readInt();
				levelBonus[var2] = var1.readInt();
			}

			for (var2 = this.achievementFlags.length - 1; var2 >= 0; --var2)
			{
				this.achievementFlags[var2] = var1.readByte();
			}

			this.worldIndex = var1.readInt();
			this.subIndex = var1.readInt();
			this.bandIndex = var1.readInt();
			this.lastStars = var1.readInt();
			Board.unlockRows(highestLevel());
		} catch(Throwable th)
		{
			Log.log(th.toString());
			this.resetStats();
		}

		Hud.stars = this.lastStars;
		this.displayWorld = this.worldIndex;
	}

	private static int highestLevel()
	{
		for (int idx = 59; idx >= 0; idx--) {
			if (levelDone[idx] != 0) {
				return idx;
			}
		}
		return 0;
	}

	public final void saveGame(final String var1, final boolean var2)
	{
		Log.log("Level.saveGame(" + (var2 ? "STATS" : "") + ") - in");
		deleteSavedGame(var1);

		try
		{
			this.recordStore = RecordStore.openRecordStore(var1, true);
			ByteArrayOutputStream var3 = new ByteArrayOutputStream();
			DataOutputStream var4 = new DataOutputStream(var3);
			if (var2)
			{
				this.writeStats(var4);
			} else
			{
				this.writeProgress(var4);
			}

			this.recordStore.addRecord(var3.toByteArray(), 0, var3.toByteArray().length);
			this.recordStore.closeRecordStore();
		} catch(Exception var7)
		{
			Log.log(var7.toString());
			deleteSavedGame(var1);
		} finally
		{
			if (this.recordStore != null)
			{
				try
				{
					this.recordStore.closeRecordStore();
				} catch(Exception var6)
				{
				}
			}

		}

		Log.log("Level.saveGame() - out");
	}

	public static void deleteSavedGame(final String var0)
	{
		Log.log("Level.deleteSavedGame(boolean) - in");

		try
		{
			RecordStore.deleteRecordStore(var0);
		} catch(Exception var4)
		{
			Log.log(var4.toString());
		}

		Log.log("Level.deleteSavedGame(boolean) - out");
	}

	public final boolean loadGame(final String var1, final boolean var2)
	{
		boolean var3 = false;
		try
		{
			this.recordStore = RecordStore.openRecordStore(var1, false);
			int var5 = this.recordStore.enumerateRecords(null, null, false).nextRecordId();
			byte[] var6 = this.recordStore.getRecord(var5);
			DataInputStream var7 = new DataInputStream(new ByteArrayInputStream(var6));
			if (var2)
			{
				this.readStats(var7);
			} else
			{
				this.readProgress(var7);
			}

			this.recordStore.closeRecordStore();
			var3 = true;
		} catch(Exception var10)
		{
			var3 = false;
			Log.log(var10.toString());
			this.resetStats();
		} finally
		{
			if (this.recordStore != null)
			{
				try
				{
					this.recordStore.closeRecordStore();
				} catch(Exception var9)
				{
				}
			}

			this.recordStore = null;
			System.gc();
		}

		return var3;
	}

	static int levelPoints(final int var0)
	{
		switch(var0)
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

	final int getTotalScore()
	{
		int var1 = 0;

		int var2;
		for (var2 = 59; var2 >= 0; --var2)
		{
			var1 += this.scores[var2];
		}

		if (this.allComplete)
		{
			var2 = X.gameScreen.achievementNames.length;

			for (int i = 0; i < var2; i++)
			{
				if (this.achievementFlags[i] == 1)
				{
					var1 += levelPoints(i);
				}
			}
		}

		return var1;
	}

	final int getTotalTimes()
	{
		int var1 = 0;

		for (int var2 = 59; var2 >= 0; --var2)
		{
			if (this.completionTimes[var2] > 0)
			{
				var1 += this.completionTimes[var2];
			}
		}

		return var1;
	}

	final int getTotalCoins()
	{
		int var1 = 0;

		for (int var2 = 59; var2 >= 0; --var2)
		{
			var1 += this.pointsEarned[var2];
		}

		return var1;
	}

	final int countMedals(final int var1)
	{
		int var2 = 0;

		for (int var3 = 59; var3 >= 0; --var3)
		{
			if (this.medals[var3] == var1)
			{
				++var2;
			}
		}

		return var2;
	}

	final int getCompletedPercent()
	{
		int var1 = 0;

		for (int var2 = 59; var2 >= 0; --var2)
		{
			if (this.scores[var2] > 0)
			{
				++var1;
			}
		}

		return var1 * 10 / 6;
	}

	final boolean testAchievement(final int var1)
	{
		Log.log("Level.testAchievement() - in");
		if (this.arcadeMode)
		{
			return false;
		} else if (this.achievementFlags[var1] != 1)
		{
			this.achievementFlags[var1] = 1;
			this.saveGame("STATS", true);
			X.gameScreen.popupTimer = 1000;
			X.gameScreen.popupId = var1;
			X.gameScreen.popupText = X.texts.getString2("AC_UNLOCKED");
			this.achievementPending = true;
			Log.log("Level.testAchievement() - out 1");
			return true;
		} else
		{
			Log.log("Level.testAchievement() - out 2");
			return false;
		}
	}

	final void init()
	{
		Log.log("Level.init() - in");
		this.arcadeTicks = 0L;
		this.scoreMax = 0;
		this.board.clearBoard();
		this.reset();
		Log.log("Level.init() - out");
	}

	final void reset()
	{
		this.board.setupLayout();
		this.hero.reset();
		this.cellSize = Assets.tileSize;
		this.halfCell = Assets.tileSize / 2;
		GameCanvas.particles.init();
		this.ready = true;
	}

	private void setupObjective()
	{
		if (this.arcadeMode)
		{
			this.timer = 0;
			this.setScoreTarget(this.computeTarget());
		} else
		{
			this.scoreMax = 1000;
			switch(this.levelNumber)
			{
				case 2:
					return;
				case 5:
				case 11:
					this.setScoreTarget(this.computeTarget());
				default:
					return;
				case 17:
				case 23:
					this.setScoreTarget(this.computeTarget());
					return;
				case 29:
					this.setScoreTarget(this.computeTarget());
					return;
				case 35:
					this.setScoreTarget(this.computeTarget());
					return;
				case 43:
					this.timer = 0;
					this.setScoreTarget(this.computeTarget());
					return;
				case 44:
					this.timer = 180000;
					this.setScoreTarget(5000);
			}
		}
	}

	private void initFigures()
	{
		Log.log("Level.initFigures() - in");
		Rng.shuffle(this.objectTypes);
		this.spawnSlot = -1979;
		this.startSlot = Rng.pickSlot(this.objectTypes, 4);
		this.endSlot = Rng.pickSlot(this.objectTypes, 2);
		Board.yPositions[this.startSlot] = 0;
		Board.levelData[this.startSlot] = 0;
		objectStates[this.startSlot] = 0;
		objectStates[this.endSlot] = 0;
		Board.levelData[this.endSlot] = 0;
		int var3;
		int var4;
		int var5;
		int var6;
		if (this.levelNumber == 5 || this.levelNumber == 11 || this.levelNumber == 29 || this.levelNumber == 53)
		{
			var3 = 200 / (2 * Board.areaWidth / (Assets.figureWidth + Assets.figureWidth / 5));

			for (var4 = -100; var4 < 100; var4 += var3)
			{
				this.lastCol = 25;
				var5 = Rng.pickSlot(this.objectTypes, 16);
				Board.tileData[var5] = (byte) var4;
				Board.speeds[var5] = this.lastCol;
				Board.colors[var5] = 2;
				Board.levelData[var5] = 0;
				Board.delays[var5] = 2;
				var6 = Rng.pickSlot(this.objectTypes, 17);
				Board.tileData[var6] = (byte) var4;
				Board.speeds[var6] = this.lastCol + Assets.figureHeight * 3 / 2;
				Board.colors[var6] = 1;
				Board.levelData[var6] = 0;
				Board.delays[var6] = 1;
				int var7 = Rng.pickSlot(this.objectTypes, 16);
				Board.tileData[var7] = (byte) var4;
				Board.speeds[var7] = this.lastCol + Assets.figureHeight * 3;
				Board.colors[var7] = 3;
				Board.levelData[var7] = 0;
				Board.delays[var7] = 2;
			}
		}

		int var1;
		int var2;
		if (this.timedFlag)
		{
			var1 = 200 / (2 * Board.areaWidth / (5 * Assets.spacing / 2));

			for (var2 = -100; var2 < 100; var2 += var1)
			{
				if ((var3 = Rng.pickSlot(this.objectTypes, 13)) >= 0)
				{
					Board.levelData[var3] = 0;
					Board.tileData[var3] = (byte) var2;
					Board.speeds[var3] = 10 + (Assets.figureHeight << 2);
					Board.colors[var3] = -1;
				}
			}
		}

		if (this.hasFigures)
		{
			for (var1 = 0; var1 < 360; var1 += 90)
			{
				var2 = Rng.pickSlot(this.objectTypes, 23);
				Board.tileData[var2] = (byte) var1;
				Board.yPositions[var2] = var1;
				Board.colors[var2] = 1;
				Board.levelData[var2] = 0;
			}
		}

		Log.log("Level.initFigures() - out");
	}

	private void computeBounds()
	{
		int var1 = Assets.hudBase;
		this.hudY = var1 + 1;
		this.hudY = this.hudY + 2;
		this.barColor = 5865984;
	}

	final void prepareLevel()
	{
		Log.log("Level.prepareLevel() - in");
		this.spawnTimer = 0;
		this.alternate = false;
		this.computeBounds();
		Assets.loadSet(this.worldIndex);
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

	final void prepareArcade(final int var1)
	{
		Log.log("Level.prepareArcade() - in");
		this.arcadeType = var1;
		this.levelNumber = 0;
		this.spawnTimer = 0;
		this.alternate = false;
		this.rowCooldown = 50;
		this.arcadeCounter = 0;
		this.computeBounds();
		if (this.arcadeType == 0)
		{
			this.worldIndex = 0;
			Assets.loadSet(0);
			this.board.setupMode0();
		}

		if (this.arcadeType == 1)
		{
			this.worldIndex = 3;
			Assets.loadSet(3);
			this.board.setupMode1();
			this.board.setupMode2();
		}

		if (this.arcadeType == 2)
		{
			this.worldIndex = 4;
			Assets.loadSet(2);
			this.board.setupMode3();
			this.timer = 60000;
		}

		this.setupObjective();
		this.initFigures();
		Log.log("Level.prepareArcade() - out");
	}

	private int computeTarget()
	{
		if (this.arcadeMode)
		{
			int var2 = 2 + (this.levelNumber + 1) / 2;
			int var3;
			if ((var3 = 4 - (this.levelNumber + 1) / 5) < 2)
			{
				var3 = 2;
			}

			if (this.board.collected < var2 * this.board.perRow && this.board.countPending() < this.board.total - var3)
			{
				return 100;
			}
			return 15000 - this.levelNumber / 10 * 300 - this.levelNumber % 10 * 150;
		}

		if (this.board.kind == 5)
		{
			return stageGoal;
		}

		if (this.usesTarget)
		{
			return this.targetTime;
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
			case 38:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.countPending() < this.board.total - 3 && this.board.collected < this.board.total / 6 * 5 * this.board.perRow)
				{
					return 200;
				}
				return 12000;
			case 39:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.countPending() < this.board.total - 2 && this.board.collected < (this.board.total / 5 << 2) * this.board.perRow)
				{
					return 200;
				}
				return 18000;
			case 44:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.countPending() < this.board.total - 3 && this.board.collected < this.board.total / 6 * 5 * this.board.perRow)
				{
					return 200;
				}
				return 12000;
			case 45:
				if (this.board.stopped)
				{
					return 20000;
				}
				if (this.board.countPending() < this.board.total - 2 && this.board.collected < (this.board.total / 5 << 2) * this.board.perRow)
				{
					return 200;
				}
				return 18000;
			default:
				return defaultGoal;
		}
	}

	private void setScoreTarget(int var1)
	{
		this.scoreRemaining = var1;
		this.scoreMax = this.scoreRemaining;
		this.spawnBase = this.board.offsetY;
		this.delayTicks = 0;
	}

	final void addScore(final int var1)
	{
		this.scoreRemaining += var1;
		if (this.scoreRemaining > this.scoreMax)
		{
			this.scoreRemaining = this.scoreMax;
		}
	}

	private void updateObjects(final int var1)
	{
		this.tickRow += var1;

		for (int var2 = 29; var2 >= 0; var2--)
		{
			if (this.objectTypes[var2] != -1979)
			{
				switch(this.objectTypes[var2])
				{
					case 2:
						if (this.board.flagged)
						{
							if (objectStates[this.endSlot] == 0)
							{
								objectStates[this.endSlot] = 2;
								Board.xPositions[this.endSlot] = 1000;
							}
						} else if (objectStates[this.endSlot] == 2)
						{
							objectStates[this.endSlot] = 0;
						}
						break;
					case 5:
						if (Board.tileData[var2] < 125)
						{
							Board.tileData[var2] += Board.colors[var2];
						} else
						{
							this.objectTypes[var2] = -1979;
						}
						break;
					case 6:
					case 7:
						if (!this.board.stopped)
						{
							this.board.addDamage(Board.mapBytes[var2]);
							if (levelNumber > 37)
							{
								this.board.addDamage(Board.mapBytes[var2]);
							}
						}

						if (Board.tileData[var2] < 100)
						{
							Board.tileData[var2] += 3;
						} else
						{
							this.board.lost = true;
							this.board.onLost();
							this.objectTypes[var2] = -1979;
							spawnSlot = -1979;
						}
						break;
					case 13:
						if (Board.tileData[var2] > -100)
						{
							Board.tileData[var2] += Board.colors[var2];
						} else
						{
							Board.tileData[var2] = 100;
						}
						break;
					case 16:
					case 17:
						if (this.tickRow >= 70)
						{
							if (Board.tileData[var2] < 100)
							{
								Board.tileData[var2] += Board.colors[var2];
							} else
							{
								Board.tileData[var2] = -100;
							}

							Board.counts[var2] += Board.delays[var2];
							if (Board.counts[var2] >= 3)
							{
								Board.delays[var2] = -Board.delays[var2];
								Board.counts[var2] = 3;
							}

							if (Board.counts[var2] <= 0)
							{
								Board.delays[var2] = -Board.delays[var2];
								Board.counts[var2] = 0;
							}
						}
						break;
					case 23:
						if (Board.yPositions[var2] < 360) Board.yPositions[var2] += Board.colors[var2];
						else Board.yPositions[var2] = 0;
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

	private int hitObject(final int var1, final int var2)
	{
		for (int var4 = 29; var4 >= 0; var4--)
		{
			if (this.objectTypes[var4] != -1979)
			{
				switch(this.objectTypes[var4])
				{
					case 5:
					{
						int var14 = Assets.figureWidth;
						int var15 = Assets.figureHeight << 1;
						int var16;
						int var5 = (var16 = Board.mulDiv(Board.tileData[var4], 100, ScreenSize.screenWidth)) - this.halfCell;
						int var6;
						int var7;
						if ((var6 = var1 - (var16 - (var14 - this.cellSize / 4 * 3))) >= this.halfCell && var6 <= var14 - this.halfCell && (var7 = var2 - Board.speeds[var4]) >= this.halfCell && var7 <= var15 - this.halfCell)
						{
							int var8 = 25;
							if (Board.angles[var4] != -1979)
							{
								Board.angles[var4] = -1979;
								int var9;
								if ((var9 = GameCanvas.particles.spawn(var5, var2, 0, 4, 0, 1, 0, 0, 0)) != -1)
								{
									GameCanvas.particles.sprites[var9] = Assets.iconSprite;
									GameCanvas.particles.kinds[var9] = 16;
									GameCanvas.particles.frames[var9] = 14;
								}

								var8 = 50;
							}

							this.onRowHit();
							Board.colors[var4] = 3;
							this.hero.addWait(var8);
							X.gameScreen.showPoints(var1, var2, var8);
							return var4;
						}
						break;
					}
					case 6:
					case 7:
					case 13:
					case 16:
					case 17:
					{
						int var13 = Board.speeds[var4];
						if (this.objectTypes[var4] == 13) {
							var13 += Math.abs(Board.levelData[var4] / 3);
						}

						int var10 = Assets.figureHeight;
						int var14 = Assets.figureWidth;
						if (this.objectTypes[var4] == 13) {
							var14 = Assets.targetWidth;
							var10 = Assets.targetHeight;
						}

						int var15 = var10 / 2;
						int var7 = var14 / 2;
						int var8;
						int var9;
						if ((var8 = var2 - (var13 + var15)) <= this.halfCell && var8 >= -this.halfCell && (var9 = var1 - (Board.scores[var4] + var7)) <= var7 && var9 >= -var7) {
							if (this.objectTypes[var4] == 13) {
								this.hero.addWait(-10);
								X.gameScreen.showPoints(var1, var2, -10);
								this.board.onDamage();
								this.onChainHit();
							} else {
								this.onRowHit();
								this.addPoints(1);
								this.board.onKill();
								int var16 = 2;
								if (this.objectTypes[var4] == 6 || this.objectTypes[var4] == 16) {
									var16 = 5;
								}

								if (this.objectTypes[var4] == 17 || this.objectTypes[var4] == 16) {
									var16 = 50;
								}

								if (this.board.combo > 1) {
									X.gameScreen.showPointsTimes(var1, var2, this.board.combo, var16);
								} else {
									X.gameScreen.showPoints(var1, var2, var16);
								}

								this.hero.addWait(var16 * this.board.combo);
								this.objectTypes[var4] = -1979;
							}

							return var4;
						}
						break;
					}
					case 23:
					{
						int var9 = Assets.targetWidth;
						int var11 = Assets.targetHeight;
						int var12 = Board.areaWidth / 2 + (FixedMath.sine((long) Board.yPositions[var4]) * ((Board.areaWidth - Assets.targetWidth) / 2) >> 8) - Assets.targetWidth / 2;
						int var13 = FixedMath.cosine((long) Board.yPositions[var4]) * (Board.areaWidth / 2) >> 8;
						int var7;
						int var8;
						if ((var7 = var1 - var12) >= halfCell && var7 <= var9 - halfCell && (var8 = var2 - var13) >= halfCell && var8 <= var11 - halfCell)
						{
							hero.addWait(-10);
							X.gameScreen.showPoints(var1, var2, -10);
							board.onDamage();
							onChainHit();
							return var4;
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

	private static boolean requestSound(final int var0)
	{
		if (soundBusy)
		{
			return false;
		} else
		{
			soundBusy = true;
			soundRequest = var0;
			return true;
		}
	}

	private static void releaseLock()
	{
		if ((soundRequest == 0 ? 1 : 0) != 0) {
			return;
		}
		soundBusy = false;
		soundRequest = 0;
		soundQueued = false;
	}

	final void onHit()
	{
		if (this.hero.state != 0) {
			return;
		}
		this.heroTarget = this.hero.spriteId;
		this.boardTarget = this.board.held;
		if (this.board.held != -1979 && this.hero.spriteId != -1979)
		{
			this.hero.start(this.boardTarget);
			this.board.held = this.heroTarget;
		}

		if (this.streakA < 20)
		{
			++this.streakA;
			if (this.streakA == 20)
			{
				this.testAchievement(0);
			}
		}

	}

	private void setRowGoal(final int var1, final int var2)
	{
		this.rowGoals[var1][0] = var2;
		++this.rowUpdates;
		this.rowChanged = true;
	}

	final int getRowGoal(final int var1)
	{
		return this.rowGoals[var1][1];
	}

	final void addRowProgress(final int var1, final int var2, final int var3)
	{
		if (var2 > 0)
		{
			this.rowGoals[var1][1] += var2;
			if (this.rowGoals[var1][1] >= 0)
			{
				this.rowGoals[var1][1] = 0;
			}
		}

		if (var2 < 0)
		{
			this.rowGoals[var1][1] = -var3 + Assets.tileSize;
			if (GameCanvas.screen == 37)
			{
				GameCanvas.screen = 20;
			}
		}

	}

	final String rowLabel(final int var1)
	{
		this.displayValue = this.rowGoals[var1][0] - this.board.getCollected(var1) < 0 ? 0 : this.rowGoals[var1][0] - this.board.getCollected(var1);
		if (this.displayValue == 0)
		{
			this.setRowGoal(var1, 0);
		}

		return Integer.toString(this.displayValue);
	}

	final int getRowTarget(final int var1)
	{
		return this.rowGoals[var1][0];
	}

	private boolean allRowsMet()
	{
		this.metCount = 0;

		int var1;
		for (var1 = 0; var1 < Board.lives; ++var1)
		{
			if (this.board.getCollected(var1) >= this.rowGoals[var1][0])
			{
				++this.metCount;
			}
		}

		if (this.metCount >= Board.lives)
		{
			return true;
		} else
		{
			return false;
		}
	}

	private void tickSpawns(final int var1)
	{
		if (this.delayTicks > 0)
		{
			this.delayTicks -= 30;
			return;
		}

		if (this.arcadeMode)
		{
			this.scoreRemaining -= 30;
			if (this.scoreRemaining < 0 && this.hero.state == 0)
			{
				this.setScoreTarget(this.computeTarget());
				if (this.board.kind != 3 && this.board.kind != 6)
				{
					Level level = this;

					Log.log("addPerlRowOnTop() - in");
					int var4;
					for(var4 = 29; var4 >= 0; --var4)
					{
						if(level.objectTypes[var4] != -1979 && (level.objectTypes[var4] == 6 || level.objectTypes[var4] == 7))
						{
							break;
						}
					}

					// a new row is only added when none is moving yet
					if (var4 < 0)
					{
						if(level.levelNumber > 13)
						{
							if(level.alternate)
							{
								level.spawnSlot = Rng.pickSlot(level.objectTypes, 6);
							} else
							{
								level.spawnSlot = Rng.pickSlot(level.objectTypes, 7);
							}

							level.alternate = !level.alternate;
						} else
						{
							level.spawnSlot = Rng.pickSlot(level.objectTypes, FixedMath.randomBelow(100) % 2 == 0 ? 6 : 7);
						}

						if(level.spawnSlot < 0)
						{
							level.spawnSlot = 0;
						}

						Log.log("created : " + level.spawnSlot);
						Board.tileData[level.spawnSlot] = 0;
						Board.mapBytes[level.spawnSlot] = -1;
						Board.levelData[level.spawnSlot] = 0;
						Board.speeds[level.spawnSlot] = Assets.figureHeight / 4;
						GameCanvas.level.board.addRow();
						Log.log("addPerlRowOnTop() - out");
					}
				}
			}

			if (this.rowCooldown <= 0 && !this.board.stopped)
			{
				this.rowCooldown = 50 + this.levelNumber * 10;
				X.gameScreen.showPoints(0, 0, Assets.levelUpBonus);
				++this.levelNumber;
				int var6 = 4 + this.levelNumber % 10 / 3;
				Rng.shuffle(this.board.angleOrder);
				Rng.shuffle(this.board.typeOrder);

				for (int var8 = 0; var8 < var6; ++var8)
				{
					Rng.pickSlot(this.board.angleOrder, var8);
					Rng.pickSlot(this.board.typeOrder, var8);
				}
			}
			return;
		}

		if (this.comboGoal > 0 && this.hero.getHits() >= this.comboGoal && this.hero.isIdle())
		{
			this.board.triggerBonus();
			this.hero.resetHits();
		}

		if (this.usesTarget)
		{
			this.scoreRemaining -= 30;
			if (this.scoreRemaining < 0 && this.hero.state == 0)
			{
				this.setScoreTarget(this.computeTarget());
				this.addBottomObject();
			}
		}

		if (this.board.kind == 5)
		{
			this.scoreRemaining -= 30;
			if (this.scoreRemaining < 0 && this.hero.state == 0)
			{
				this.setScoreTarget(this.computeTarget());
				return;
			}

			this.board.offsetY = this.spawnBase + Board.mulDiv(this.computeTarget() - this.scoreRemaining, this.computeTarget(), this.board.difficulty);
			this.board.advance();
			return;
		}

		switch(this.levelNumber)
		{
			case 15:
			case 16:
			case 17:
				return;
			case 29:
			case 35:
				this.scoreRemaining -= 30;
				if (this.scoreRemaining < 0 && this.hero.state == 0)
				{
					this.setScoreTarget(this.computeTarget());
					return;
				}

				this.board.offsetY = this.spawnBase + Board.mulDiv(this.computeTarget() - this.scoreRemaining, this.computeTarget(), this.board.difficulty);
				this.board.advance();
				break;
			default:
				break;
		}
	}

	final void onArcadeRestart()
	{
		Log.log("Level.onArcadeRestart() - in");
		this.totalTicks += (long) this.timer;
		++this.arcadeRestarts;
		this.saveGame("STATS", true);
		deleteSavedGame("ARCADE");
		Log.log("Level.onArcadeRestart() - out");
	}

	final void onStoryRestart()
	{
		Log.log("Level.onStoryRestart() - in");
		this.streakC = 0;
		this.streakB = 0;
		this.pointsEarned[this.levelNumber] = 0;
		this.scores[this.levelNumber] = 0;
		this.playCounts[this.levelNumber] = 100;
		this.saveGame("STATS", true);
		Log.log("Level.onStoryRestart() - out");
	}

	final void checkObjectives(final int var1)
	{
		boolean var2 = false;
		boolean var3;
		if (this.board.stopped)
		{
			if (this.board.kind == 3)
			{
				var3 = this.board.slots[this.board.slots.length - 1] == -1979;
			} else
			{
				var3 = Rng.countFree(GameCanvas.particles.count) == 0;
			}
		} else
		{
			var3 = false;
		}

		if (var3)
		{
			if (this.arcadeMode)
			{
				if (this.hero.waitCounter > this.bestScore)
				{
					this.bestScore = this.hero.waitCounter;
				}
				this.onArcadeRestart();
				X.gameScreen.showScreen(19);
				return;
			}

			this.onStoryRestart();
			this.streakC = 0;
			this.streakB = 0;
			Assets.failHeight = ((Layer) (Assets.failImage = FixedMath.loadImage("/fig/w1.png", 1, 1))).getHeight();
			Assets.failWidth = ((Layer) Assets.failImage).getWidth();
			GameCanvas.hudOffset = -((Layer) Assets.failImage).getWidth();
			Text2.drawTitle(X.texts.getString2("LEVELFAILED").toUpperCase(), Board.areaWidth - 40, Board.areaHeight, 1);
			X.gameScreen.showScreen(22);
			return;
		}

		objective:
		{
			if (this.arcadeMode)
			{
				if (this.arcadeType != 0)
				{
					if (this.arcadeType == 1)
					{
						var2 = this.board.lives == 0 && this.board.pending == 0 && X.gameScreen.holdCount == 0;
					}
				}
				break objective;
			}

			if (!this.noTimer && this.timer <= 0 && starRank(this.board.levelGroup, this.hero.waitCounter) == 3)
			{
				this.board.stopped = true;
				break objective;
			}

			if (this.mode == 3)
			{
				if (this.rowChanged)
				{
					var2 = (this.allRowsMet() || this.board.lives == 0) && this.board.pending == 0 && X.gameScreen.holdCount == 0;
					break objective;
				}

				if (this.noTimer)
				{
					var2 = this.board.lives == 0 && this.board.pending == 0 && X.gameScreen.holdCount == 0;
					break objective;
				}

				if (!this.noTimer)
				{
					var2 = this.timer <= 0 && X.gameScreen.holdCount == 0;
					break objective;
				}
			} else
			{
				if (this.timedLevel)
				{
					var3 = false;

					int var4;
					for(var4 = this.objectTypes.length - 1; var4 >= 0 && !var3; --var4)
					{
						if(this.objectTypes[var4] != -1979 && (this.objectTypes[var4] == 17 || this.objectTypes[var4] == 16))
						{
							var3 = true;
						}
					}

					var2 = this.timer <= 0 || !var3;
					break objective;
				}

				if (this.failWhenDone)
				{
					var2 = this.timer <= 0;
					break objective;
				}

				if (!this.noTimer)
				{
					var2 = this.timer <= 0 || this.board.tally == 0 && this.board.pending == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.board.fallCount == 0;
					break objective;
				}

				if (this.noTimer)
				{
					var2 = !this.rowChanged ? this.board.tally == 0 && this.board.pending == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.board.fallCount == 0 : this.board.pending == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.allRowsMet() && this.board.fallCount == 0;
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
					var2 = this.board.tally == 0 && this.board.pending == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped;
					break;
				case 5:
				case 11:
				case 29:
				case 53:
				{
					var3 = false;

					int var4;
					for(var4 = this.objectTypes.length - 1; var4 >= 0 && !var3; --var4)
					{
						if(this.objectTypes[var4] != -1979 && (this.objectTypes[var4] == 17 || this.objectTypes[var4] == 16))
						{
							var3 = true;
						}
					}

					var2 = this.timer <= 0 || !var3;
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
					var2 = this.board.pending == 0 && X.gameScreen.holdCount == 0 && !this.board.stopped && this.allRowsMet();
					break;
				case 17:
				case 23:
				case 35:
					var2 = this.timer <= 0;
					break;
				case 44:
					var2 = this.timer <= 0;
					break;
				default:
					Log.log("level " + this.levelNumber + " -> Level.objectiveCompleted() not defined");
					var2 = false;
					break;
			}
		}

		if (var2 && this.board.fallCount == 0 && this.hero.isIdle())
		{
			if (this.arcadeMode)
			{
				if (this.arcadeType == 1)
				{
					++this.arcadeCounter;
					X.gameScreen.showPoints(0, 0, Assets.levelUpBonus);
					this.board.setupMode2();
				}
				return;
			}

			if (starRank(this.board.levelGroup, this.hero.waitCounter) == 3)
			{
				this.board.stopped = true;
				return;
			}

			if (this.tapsSeen == 0 && !this.achievementPending)
			{
				this.testAchievement(9);
			}

			if (this.streakC < 4 && !this.achievementPending)
			{
				++this.streakC;
				if (this.streakC >= 3)
				{
					this.testAchievement(1);
				}
			}

			if (!this.achievementPending && this.streakB < 4)
			{
				this.scores[this.levelNumber] = this.hero.waitCounter;
				this.medals[this.levelNumber] = starRank(this.levelNumber, this.scores[this.levelNumber]);
				if (this.medals[this.levelNumber] == 0)
				{
					++this.streakB;
				} else
				{
					this.streakB = 0;
				}

				if (this.streakB >= 3)
				{
					this.testAchievement(11);
				}
			}

			if (!this.achievementPending)
			{
				this.bonusScores[this.levelNumber] = 0;
				this.scores[this.levelNumber] = this.hero.waitCounter;
				this.completionTimes[this.levelNumber] = this.noTimer ? this.timer : this.timeLimit - this.timer;
				this.medals[this.levelNumber] = starRank(this.levelNumber, this.scores[this.levelNumber]);
				this.playCounts[this.levelNumber]++;
				if (this.playCounts[this.levelNumber] == 1)
				{
					this.scores[this.levelNumber] += 100;
					this.bonusScores[this.levelNumber] += 100;
				}

				// levels finished under their time limit earn a bonus
				int var4 = this.levelNumber;
				int var5;
				switch (var4)
				{
					case 0: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					case 1: var5 = this.completionTimes[var4] < 80000 ? 150 : 0; break;
					case 2: var5 = this.completionTimes[var4] < 80000 ? 150 : 0; break;
					case 3: var5 = this.completionTimes[var4] < 90000 ? 150 : 0; break;
					case 8: var5 = this.completionTimes[var4] < 55000 ? 150 : 0; break;
					case 9: var5 = this.completionTimes[var4] < 65000 ? 150 : 0; break;
					case 10: var5 = this.completionTimes[var4] < 60000 ? 150 : 0; break;
					case 11: var5 = this.completionTimes[var4] < 60000 ? 150 : 0; break;
					case 12: var5 = this.completionTimes[var4] < 120000 ? 150 : 0; break;
					case 13: var5 = this.completionTimes[var4] < 90000 ? 150 : 0; break;
					case 14: var5 = this.completionTimes[var4] < 90000 ? 150 : 0; break;
					case 15: var5 = this.completionTimes[var4] < 60000 ? 150 : 0; break;
					case 16: var5 = this.completionTimes[var4] < 65000 ? 150 : 0; break;
					case 17: var5 = this.completionTimes[var4] < 70000 ? 150 : 0; break;
					case 18: var5 = this.completionTimes[var4] < 60000 ? 150 : 0; break;
					case 19: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					case 20: var5 = this.completionTimes[var4] < 200000 ? 150 : 0; break;
					case 21: var5 = this.completionTimes[var4] < 120000 ? 150 : 0; break;
					case 22: var5 = this.completionTimes[var4] < 120000 ? 150 : 0; break;
					case 23: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					case 25: var5 = this.completionTimes[var4] < 100000 ? 150 : 0; break;
					case 26: var5 = this.completionTimes[var4] < 60000 ? 150 : 0; break;
					case 27: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					case 28: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					case 29: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					case 30: var5 = this.completionTimes[var4] < 60000 ? 150 : 0; break;
					case 31: var5 = this.completionTimes[var4] < 140000 ? 150 : 0; break;
					case 32: var5 = this.completionTimes[var4] < 110000 ? 150 : 0; break;
					case 33: var5 = this.completionTimes[var4] < 90000 ? 150 : 0; break;
					case 34: var5 = this.completionTimes[var4] < 120000 ? 150 : 0; break;
					case 35: var5 = this.completionTimes[var4] < 120000 ? 150 : 0; break;
					case 37: var5 = this.completionTimes[var4] < 50000 ? 150 : 0; break;
					default: var5 = 0; break;
				}

				if (var5 > 0)
				{
					this.scores[this.levelNumber] += var5;
					this.bonusScores[this.levelNumber] += var5;
				}

				int var6 = 3 - this.medals[this.levelNumber];
				levelBonus[this.levelNumber] = levelBonus[this.levelNumber] > var6 ? levelBonus[this.levelNumber] : var6;
				if (this.levelNumber >= 59)
				{
					this.allComplete = true;
				}

				if (this.levelNumber < 59)
				{
					++this.subIndex;
					if (this.subIndex > 3)
					{
						this.subIndex = 0;
						++this.bandIndex;
						if (this.bandIndex > 2)
						{
							this.subIndex = 0;
							this.bandIndex = 0;
							++this.worldIndex;
						}
					}

					this.displayWorld = this.worldIndex;
					if (this.worldIndex >= 5)
					{
						this.worldIndex = 4;
						this.subIndex = 3;
						this.bandIndex = 2;
					}

					this.computeLevel();
					levelDone[this.levelNumber] = 1;
					Board.unlockRows(highestLevel());
				}

				this.saveGame("STATS", true);
				X.gameScreen.showScreen(21);
				return;
			}
		}

		Player hero = this.hero;
		hero.moving = (GameCanvas.keyState & 4) != 0;
		hero.jumping = (GameCanvas.keyState & 0x20) != 0;
		hero.shooting = (GameCanvas.keyState & 0x100) != 0;

		if (hero.jumping && hero.angle < 155)
		{
			hero.angle += 2;
		}

		if (hero.moving && hero.angle > 25)
		{
			hero.angle -= 2;
		}

		if (hero.shooting && hero.spriteId != -1979 && hero.state == 0)
		{
			hero.fireRequest = 1;
		}

		if (hero.speed > 10)
		{
			if (hero.timeout > 0)
			{
				hero.timeout -= 30;
			} else
			{
				hero.timeout = 3000;
				--hero.speed;
			}
		}

		boolean moved;
		if (!hero.paused)
		{
			moved = false;
		} else
		{
			hero.fixedY -= hero.velY;
			hero.targetY = hero.fixedY >> 4;
			if (hero.targetY >= Board.areaHeight)
			{
				hero.spriteId = -1979;
				GameCanvas.level.markSlotDone();
				hero.paused = false;
			}
			moved = true;
		}

		if (!moved)
		{
			if (hero.spriteId == -1979)
			{
				if (GameCanvas.level.board.spawnReady)
				{
					GameCanvas.level.markSlotDone();
					hero.paused = false;
				}
			} else if (hero.state != 0)
			{
				hero.fixedX += hero.velX;
				hero.fixedY += hero.velY;

				hero.tileX = hero.fixedX >> 4;
				hero.targetY = hero.fixedY >> 4;

				int halfFig = Assets.tileSize / 2;
				if (hero.tileX - halfFig <= GameCanvas.level.board.left)
				{
					if (hero.spriteId == 901)
					{
						hero.paused = true;
					}

					if (hero.spriteId != 15)
					{
						++hero.cooldown;
					}

					X.gameScreen.showBounce(hero.tileX, hero.targetY, hero.cooldown + 1);
					hero.velX = -hero.velX;
					hero.tileX = GameCanvas.level.board.left + halfFig;
					hero.fixedX = hero.tileX << 4;
				} else if (hero.tileX + halfFig >= GameCanvas.level.board.right)
				{
					if (hero.spriteId == 901)
					{
						hero.paused = true;
					}

					if (hero.spriteId != 15)
					{
						++hero.cooldown;
					}

					X.gameScreen.showBounce(hero.tileX, hero.targetY, hero.cooldown + 1);
					hero.velX = -hero.velX;
					hero.tileX = GameCanvas.level.board.right - halfFig;
					hero.fixedX = hero.tileX << 4;
				} else
				{
					if (hero.spriteId != 901 && (hero.tileX - halfFig < GameCanvas.level.board.left || hero.tileX + halfFig > GameCanvas.level.board.right || hero.targetY + halfFig < 0) && !GameCanvas.level.board.isBusy())
					{
						GameCanvas.level.board.onDamage();
					}

					if (hero.targetY + halfFig < 0)
					{
						if (hero.spriteId != 15 && hero.spriteId != 901)
						{
							hero.addWait(-2);
							X.gameScreen.showPoints(hero.tileX, 3 * Assets.tileSize, -2);
							GameCanvas.level.board.onDamage();
							objectStates[GameCanvas.level.endSlot] = 2;
							Board.xPositions[GameCanvas.level.endSlot] = 300;
						}

						if (hero.spriteId == 901)
						{
							GameCanvas.level.board.exploded = true;
						}

						if (hero.spriteId == 11)
						{
							GameCanvas.level.testAchievement(10);
						}

						hero.spriteId = -1979;
						GameCanvas.level.markSlotDone();
						hero.paused = false;
					} else if (hero.targetY + halfFig > GameCanvas.level.board.getBottom() && hero.velY > 0)
					{
						hero.spriteId = -1979;
						GameCanvas.level.markSlotDone();
						hero.paused = false;
					} else
					{
						if (GameCanvas.level.hitObject(hero.tileX, hero.targetY) != -1)
						{
							if (hero.spriteId == 14)
							{
								GameCanvas.level.board.armed = false;
							}

							hero.spriteId = -1979;
							GameCanvas.level.markSlotDone();
							hero.paused = false;
						}

						if (GameCanvas.level.board.collide(hero.fixedX, hero.fixedY, hero.state, hero.velY, hero.spriteId))
						{
							hero.spriteId = -1979;
							hero.state = 0;
						}
					}
				}
			}
		}

		this.board.update();
		this.updateObjects(var1);
		this.tickSpawns(var1);
		int var143 = var1;
		Level var10 = this;
		if (this.arcadeMode)
		{
			var10.timer += 30;
		} else if (var10.noTimer)
		{
			var10.timer += var143;
		} else
		{
			var10.timer -= var143;
		}

		this.moveLanes();
		Level var101 = this;

		do
		{
			if (soundQueued || var101.board.kind == 3 || var101.board.countRows() != 0 && var101.board.countRows() % 8 == 0)
			{
				break;
			}

			int var9;
			if ((var9 = var101.hero.getHits()) != 0 && var9 % 8 == 0 && bonusUnlocks[0] != 0)
			{
				if (var9 == var101.lastRowMark)
				{
					break;
				}

				var101.lastRowMark = var9;
				requestSound(1);
				soundQueued = true;
			}

			if (var9 != 0 && var9 % 11 == 0 && bonusUnlocks[3] != 0)
			{
				if (var9 == var101.lastRowMark)
				{
					break;
				}

				var101.lastRowMark = var9;
				requestSound(2);
				soundQueued = true;
			}
		} while(false);

		Level var102 = this;
		if (this.hasBottomRow && var102.board.countRows() != 0 && var102.board.countRows() % var102.rowInterval == 0 && !var102.board.hasFalling())
		{
			var102.board.spawnRow(14);
		}

		int var146 = var1;
		Level var103 = this;
		if (this.timer / 1000 <= 10)
		{
			var103.blinkTimer += var146;
			if (var103.blinkTimer >= 500)
			{
				var103.blinkTimer = 0;
				var103.blinkOn = !var103.blinkOn;
			}
		}
	}

	final int getStarRankFor(final int var1)
	{
		return 3 - this.medals[var1];
	}

	private void markSlotDone()
	{
		if (this.board.kind != 3 || objectStates[this.startSlot] == 0)
		{
			this.hero.cooldown = 0;
			Board.yPositions[this.startSlot] = 105;
			objectStates[this.startSlot] = 3;
			Board.levelData[this.startSlot] = 0;
			GameCanvas.level.board.spawnReady = false;
		}
	}

	private void addBottomObject()
	{
		Log.log("addPerlOnBottom() - in");

		int var2;
		for (var2 = 29; var2 >= 0; --var2)
		{
			if (this.objectTypes[var2] != -1979 && this.objectTypes[var2] == 5)
			{
				return;
			}
		}

		var2 = Rng.pickSlot(this.objectTypes, 5);
		Board.levelData[var2] = 0;
		Board.tileData[var2] = 0;
		Board.spriteData[var2] = (byte)GameCanvas.level.board.countPending();
		if (Board.spriteData[var2] < 0)
		{
			this.objectTypes[var2] = -1979;
		} else
		{
			Board.speeds[var2] = (Board.spriteData[var2] + 1) * this.cellSize + GameCanvas.level.board.offsetY;
			Board.mapBytes[var2] = (byte)GameCanvas.level.board.columnOf(Board.spriteData[var2]);
			Board.angles[var2] = Rng.pickAt(this.board.angleOrder, FixedMath.randomBelow(Rng.countFree(this.board.angleOrder)));
			if ((this.levelNumber == 25 || this.levelNumber == 26 || this.levelNumber == 27 || this.levelNumber == 28) && FixedMath.randomBelow(100) < 60)
			{
				Board.angles[var2] = 9;
			}

			Board.colors[var2] = 1;
			Log.log("addPerlOnBottom() - out");
		}
	}

	static void formatTime(final long var0)
	{
		long var1 = var0 / 1000L;
		long var3 = var1 / 60L;
		long var2 = var1 % 60L;
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(var2);
		if (GameCanvas.textBuffer.length() < 2)
		{
			GameCanvas.textBuffer.insert(0, '0');
		}

		GameCanvas.textBuffer.insert(0, ':');
		GameCanvas.textBuffer.insert(0, var3);
		if (var3 < 10L)
		{
			GameCanvas.textBuffer.insert(0, '0');
		}
	}

	final void drawScore(final Graphics var1)
	{
		GameCanvas.textBuffer.setLength(0);
		GameCanvas.textBuffer.append(this.hero.waitCounter);

		while(GameCanvas.textBuffer.length() < 6)
		{
			GameCanvas.textBuffer.insert(0, '0');
		}

		Text.drawDigits(var1, Assets.timerImage, GameCanvas.textBuffer.toString(), 2, 2);
	}

	final void decPending()
	{
		--starsShown;
		if (starsShown < 0)
		{
			starsShown = 0;
		}

	}

	final void paint(final Graphics var1)
	{
		var1.setClip(0, this.hudY, Board.areaWidth, Board.areaHeight - this.hudY);
		var1.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		drawSky(var1);
		if (GameCanvas.screen != 21 || this.board.kind != 3)
		{
			this.board.drawOverlay(var1);
		}

		var1.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		var1.drawImage(Assets.panelImage, Assets.panelX, Assets.panelY, 0);

		// aiming guide: dots along the shot direction, mirrored at the side walls
		Player var3 = this.hero;
		int var41 = Assets.ringSize / 2;
		Sprite var5 = Assets.ringSprite;
		int var4;
		if ((var4 = Board2.frameFor(var3.spriteId)) < 0 || var4 > 6)
		{
			var4 = 8;
		}

		var5.setFrame(var4);
		var4 = var3.targetX;

		for (int var14 = 0; var14 < var3.speed && var4 > 0; ++var14)
		{
			int var11 = var3.centerX - (FixedMath.cosine((long)var3.angle) * ((var14 + 1) * 5) >> 8);
			var4 = var3.targetX - (FixedMath.sine((long)var3.angle) * ((var14 + 1) * 5) >> 8);
			if (var11 < var3.cursorX)
			{
				var11 = var3.cursorX - (var11 - var3.cursorX);
			}

			if (var11 > var3.cursorY)
			{
				var11 = var3.cursorY - (var11 - var3.cursorY);
			}

			if (var11 < var3.cursorX)
			{
				var11 = var3.cursorX - (var11 - var3.cursorX);
			}

			if (var11 > var3.cursorY)
			{
				var11 = var3.cursorY - (var11 - var3.cursorY);
			}

			if (var11 < var3.cursorX)
			{
				var4 = -100;
			}

			var5.setPosition(var11 - var41, var4 - var41);
			var5.paint(var1);
		}

		this.hero.paint(var1);
		if (GameCanvas.screen != 21 && GameCanvas.screen != 22)
		{
			this.board.drawBoard(var1);

			for (int var48 = 29; var48 >= 0; --var48)
			{
				if (this.objectTypes[var48] != -1979)
				{
					switch(this.objectTypes[var48])
					{
						case 4:
						{
							++this.frameCount;
							this.board.tickAnim();
							Sprite var73 = Assets.iconSprite;
							int var157;
							boolean var163 = (var157 = GameCanvas.level.board.held) >= 600 && var157 < 700;
							boolean var166 = var157 >= 700 && var157 < 800;
							boolean var167 = var157 >= 800 && var157 < 900;
							int var70 = Board2.frameFor(GameCanvas.level.board.held);
							if (objectStates[var48] != 0 && objectStates[var48] != 3)
							{
								if (objectStates[var48] == 4)
								{
									// the held piece travels along an arc into the launcher
									int var71 = 86 + (FixedMath.sine((long) Board.yPositions[var48]) * 23 >> 8);
									int var72 = 139 + (FixedMath.cosine((long) Board.yPositions[var48]) * 12 >> 8) - (Assets.iconHeight >> 1);
									if (var70 != 901 && var70 != 902)
									{
										var73.setFrame(var70);
									}

									var73.setPosition(var71, var72);
									var73.paint(var1);
									if (Board.yPositions[var48] < 180)
									{
										Board.yPositions[var48] += 20;
										break;
									}

									Board.levelData[var48] = 0;
									objectStates[var48] = 0;
									GameCanvas.level.hero.start(GameCanvas.level.board.held);
									GameCanvas.level.board.nextHeld();
									if (soundRequest != 0)
									{
										releaseLock();
									}
								}
								break;
							}

							var1.setClip(100, 135, Assets.tileSize, Assets.iconHeight);
							if (var70 == 901)
							{
								Board2.drawEffectA(var1, 100, 135);
							}

							if (var70 == 902)
							{
								Board2.drawEffectB(var1, 100, 135);
							}

							if (var70 != 901 && var70 != 902)
							{
								var73.setFrame(var70);
								var73.setPosition(100, 135);
								var73.paint(var1);
							}

							if (var163)
							{
								Sprite var74 = Assets.glowSprite;
								var74.setPosition(100, 135);
								var74.setFrame(Math.abs(0));
								var74.paint(var1);
							}

							if (var166)
							{
								var73.setFrame(14);
								var73.paint(var1);
							}

							if (var167)
							{
								var73.setFrame(12);
								var73.paint(var1);
							}

							if (objectStates[var48] == 3)
							{
								objectStates[var48] = 4;
								if (Board.levelData[var48] % 2 == 0)
								{
									if (Board.levelData[var48] < 11)
									{
										++Board.levelData[var48];
										break;
									}

									objectStates[var48] = 4;
								}
							}
							break;
						}
						case 5:
						{
							int var132 = Board.mulDiv(Board.tileData[var48], 100, Board.areaWidth);
							int var119 = (var132 - (GameCanvas.level.board.left - this.halfCell)) / this.cellSize;
							if (var119 == Board.mapBytes[var48] && Board.angles[var48] != -1979)
							{
								var1.setColor(16711680);
								if (GameCanvas.level.board.canPlace(Board.spriteData[var48] + 1, Board.mapBytes[var48]))
								{
									GameCanvas.level.board.placeAt(Board.spriteData[var48] + 1, Board.mapBytes[var48], Board.angles[var48]);
									Board.angles[var48] = -1979;
								}
							}

							Sprite var75 = Assets.figureSprite;
							var75.setFrame(Math.abs(Board.levelData[var48] / 2));
							var75.setPosition(var132 - Assets.figureWidth + this.cellSize / 4 * 3, Board.speeds[var48]);
							var75.paint(var1);
							if (Board.angles[var48] != -1979)
							{
								Sprite var76 = Assets.iconSprite;
								var76.setFrame(Board.angles[var48]);
								var76.setPosition(var132 - this.halfCell, Board.speeds[var48]);
								var76.paint(var1);
							}

							if (Board.levelData[var48] < 7)
							{
								++Board.levelData[var48];
								break;
							}

							Board.levelData[var48] = -7;
							break;
						}
						case 6:
						case 7:
						case 13:
						case 16:
						case 17:
						{
							boolean var1607 = this.objectTypes[var48] == 6 || this.objectTypes[var48] == 16;
							int var160 = Board.mulDiv(Board.tileData[var48], 100, Board.areaWidth);
							int var158 = Board.speeds[var48];
							if (var1607)
							{
								var160 = Board.areaWidth - var160;
							}

							int var159 = GameCanvas.level.board.left - this.halfCell;
							Board.mapBytes[var48] = (byte)((var160 - var159) / this.cellSize);
							Sprite var42;
							if (this.objectTypes[var48] == 13)
							{
								var42 = Assets.targetSprite;
								var42.setFrame(0);
								var158 += Math.abs(Board.levelData[var48] / 3);
							} else
							{
								var42 = Assets.figureSprite;
								var42.setFrame(Math.abs(Board.levelData[var48] / 3));
							}

							int var161 = var160 - (var1607 ? Assets.figureWidth : 0);
							Board.scores[var48] = var161;
							var42.setPosition(var161, var158);
							if (this.objectTypes[var48] == 13)
							{
								var42.paint(var1);
							} else
							{
								Assets.figureSprite.setFrame(Board.counts[var48]);
								Assets.figureSprite.setPosition(var161, var158);
								Assets.figureSprite.paint(var1);
							}

							if (Board.levelData[var48] < 5)
							{
								++Board.levelData[var48];
								break;
							}

							Board.levelData[var48] = -5;
							break;
						}
						case 23:
						{
							Sprite var76 = Assets.targetSprite;
							int var120 = Board.areaWidth / 2 + (FixedMath.sine((long)Board.yPositions[var48]) * ((Board.areaWidth - Assets.targetWidth) / 2) >> 8) - Assets.targetWidth / 2;
							int var121 = FixedMath.cosine((long)Board.yPositions[var48]) * (Board.areaWidth / 2) >> 8;
							var76.setFrame(0);
							var76.setPosition(var120, var121);
							var76.paint(var1);
							break;
						}
						default:
							break;
					}
				}
			}

			var1.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		}

		var1.setClip(Assets.clipX, 0, Assets.clipWidth, Board.areaHeight);
		GameCanvas.particles.paint(var1);
		var1.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		var1.drawImage(Assets.frameImage, Assets.panelX, 0, 0);
		Graphics var92 = var1;
		Level var45 = this;
		if (Assets.overlayImage != null)
		{
			var92.drawImage(Assets.overlayImage, Board.cellSize, Board.boardOffset, 0);
		}

		Assets.scoreX = (Assets.hudWidth - (var45.board.isWide() ? 2 : 1) * Assets.digitWidth >> 1) + 1;
		Text.drawImageText(var92, Assets.digitsImage, var45.board.getLabel(), Board.cellSize + Assets.scoreX, Board.boardOffset + Assets.scoreY, "0123456789:x");
		if (var45.hudDirty || var45.ready)
		{
			GameCanvas.textBuffer.setLength(0);
			GameCanvas.textBuffer.append(var45.hero.waitCounter);

			while(GameCanvas.textBuffer.length() < 6)
			{
				GameCanvas.textBuffer.insert(0, '0');
			}
			if (var45.hudDirty)
			{
				var45.starsShown = 3 - starRank(var45.levelNumber, var45.hero.waitCounter);
			}

			Text.drawDigits(var92, Assets.timerImage, GameCanvas.textBuffer.toString(), 2, 2);
			var45.hudDirty = false;
		}

		int var47 = 2 + 6 * Assets.hudTile - 4;
		int var49 = Board.areaWidth - 5 * Assets.hudTile;
		Graphics var52 = var92;
		Level var93 = var45;
		if (var45.comboGoal > 0)
		{
			int var53 = var49 - var47;
			int var51 = Assets.barHeight >> 1;
			int var50 = Assets.barHeight - var51 >> 1;
			var52.setClip(var47, var50, var53, var51);
			var52.setColor(26973);
			var52.fillRect(var47, var50, var53, var51);
			int var54 = 0;
			if (var93.comboGoal > 0)
			{
				var54 = Board.mulDiv(var93.comboGoal - var93.hero.getHits(), var93.comboGoal, var53);
			}

			var52.setColor(7208935);
			var52.fillRect(var47, var50, var54, var51);
			var52.setColor(var93.barColor);
			var52.drawRect(var47, var50, var53, var51 - 1);
		}

		if (!var45.noTimer)
		{
			if (var45.timer < 0)
			{
				var45.timer = 0;
			}

			formatTime((long)var45.timer);
			int var25 = Board.areaWidth - 5 * Assets.hudTile;
			if (!var45.blinkOn)
			{
				Text.drawDigits(var92, Assets.timerImage, GameCanvas.textBuffer.toString(), var25 + 2, 2);
			}
		}

		var92.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		int var30 = var45.starsShown;
		Level var133 = var45;
		if (!var45.arcadeMode)
		{
			int var9 = 8 + Assets.dotWidth;
			int var13 = 8 + Assets.boxStep * 3;
			int var22 = Board.areaWidth - var9;
			int var19 = Assets.barHeight << 1;
			GameCanvas.drawFrame(var92, Assets.boxImage, var22, var19, var9, var13);

			for (int var20 = 0; var20 < 3; ++var20)
			{
				if (var30 > var20)
				{
					if (var133.blinkStep >= 2)
					{
						var133.jitter[var20][0] = FixedMath.randomRange(2);
						var133.jitter[var20][1] = FixedMath.randomRange(2);
					}

					Assets.dotSprite.setFrame(0);
					Assets.dotSprite.setPosition(var22 + 4 + var133.jitter[var20][0], var19 + 4 + var133.jitter[var20][1]);
				} else
				{
					Assets.dotSprite.setFrame(1);
					Assets.dotSprite.setPosition(var22 + 4, var19 + 4);
				}

				Assets.dotSprite.paint(var92);
				var19 += Assets.boxStep;
			}

			if (var133.blinkStep >= 2)
			{
				var133.blinkStep = 0;
			}

			++var133.blinkStep;
		}

	}

	private static void drawSky(final Graphics var0)
	{
		var0.drawImage(Assets.skyImage, 0, 0, 0);
	}

	static void drawBackground(final Graphics var0)
	{
		drawSky(var0);
		var0.drawImage(Assets.panelImage, Assets.panelX, Assets.panelY, 0);
		var0.drawImage(Assets.frameImage, Assets.panelX, 0, 0);
	}

	final void computeLevel()
	{
		this.levelId = (this.bandIndex << 2) + this.subIndex + this.worldIndex * 12;
		this.lastAchievement = this.levelId;
		this.levelNumber = this.levelId;
	}

	static void computeLayout()
	{
		centerX = Board.areaWidth - 4 * Assets.cellWidth >> 1;
		iconBaseY = (Board.areaHeight >> 1) + Assets.cellHeight / 2;
	}

	final int getCurrentLevel()
	{
		return this.levelNumber;
	}

	final boolean isLevelDone()
	{
		return levelDone[this.worldIndex * 12 + ((this.bandIndex << 2) + this.subIndex)] == 1;
	}

	final void animateLane()
	{
		if (this.sliding)
		{
			for (int var1 = 4; var1 >= 0; --var1)
			{
				Board.layout[var1][0] += this.slideDir;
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

	final void tickLeft()
	{
		--this.subIndex;
		if (this.subIndex < 0)
		{
			boolean var2;
			if (this.displayWorld == 0)
			{
				var2 = false;
			} else if (this.sliding)
			{
				var2 = false;
			} else
			{
				this.sliding = true;
				this.slideDir = this.slideSpeed;
				this.slideProgress = 0;
				--this.worldIndex;
				var2 = true;
			}

			if (var2)
			{
				this.subIndex = 3;
			} else
			{
				this.subIndex = 0;
			}
		}

	}

	final void tickRight()
	{
		++this.subIndex;
		if (this.subIndex > 3)
		{
			boolean var2;
			if (this.displayWorld == 4)
			{
				var2 = false;
			} else if (this.sliding)
			{
				var2 = false;
			} else
			{
				this.sliding = true;
				this.slideDir = -1 * this.slideSpeed;
				this.slideProgress = 0;
				++this.worldIndex;
				var2 = true;
			}

			if (var2)
			{
				this.subIndex = 0;
			} else
			{
				this.subIndex = 3;
			}
		}

	}

	final void decDepth()
	{
		--this.bandIndex;
		if (this.bandIndex < 0)
		{
			this.bandIndex = 0;
		}

	}

	final void incDepth()
	{
		++this.bandIndex;
		if (this.bandIndex > 2)
		{
			this.bandIndex = 2;
		}

	}

	private void drawBackdrop(final Graphics var1)
	{
		if (Assets.backdropImage != null)
		{
			var1.drawImage(Assets.backdropImage, 0, 0, 0);
		} else
		{
			var1.setColor(13269905);
			var1.fillRect(0, 0, Board.areaWidth, Board.areaHeight);
		}

		int var2;
		Image var3;
		for (var2 = 0; var2 < 5; ++var2)
		{
			int var6;
			if ((var6 = var2) != 0)
			{
				if (var6 == 1)
				{
					var3 = Assets.bgLayer1;
				} else if (var6 == 2)
				{
					var3 = Assets.bgLayer2;
				} else if (var6 == 3)
				{
					var3 = Assets.bgLayer3;
				} else if (var6 == 4)
				{
					var3 = Assets.bgLayer4;
				} else
				{
					var3 = Assets.bgImage;
				}
			} else
			{
				var3 = Assets.bgImage;
			}

			var1.drawImage(var3, Board.layout[var2][0], 0, 0);
			if (Board.layout[var2][2] == 1)
			{
				var1.drawImage(Assets.markImage, Board.layout[var2][0], 0, 0);
			}
		}

		var1.drawImage(Assets.vignetteImage, 0, 0, 0);
		if (++this.frameCounter >= 30)
		{
			this.frameCounter = 0;
		}

		var2 = this.frameCounter;
		Graphics var9 = var1;
		Level var8 = this;
		if (!this.sliding)
		{
			var8.cursorY = iconBaseY;

			for (int var5 = 0; var5 < 3; ++var5)
			{
				var8.cursorX = centerX;

				for (int var4 = 0; var4 < 4; ++var4)
				{
					var9.setClip(var8.cursorX, var8.cursorY, Assets.cellWidth, Assets.cellHeight);
					var8.cellLabel = (var4 + (var5 << 2) + 1 + var8.worldIndex * 12) + "";
					var8.labelX = Board.labelOffsetX;
					var8.labelY = Board.labelOffsetY;
					Sprite var13 = Assets.cellSprite;
					int var17 = var4;
					int var16 = var5;
					Level var19 = var8;
					for (int i = 0; i < 3; i++) {
						levelDone[i] = 1;
					}

					var19.cellIndex = (var16 << 2) + var17;
					int var14;
					if (levelDone[var19.cellIndex + var19.worldIndex * 12] != 0)
					{
						var17 = var19.worldIndex * 12 + ((var16 << 2) + var17);
						var19.cellType = levelBonus[var17];
						if (var19.cellType == 0)
						{
							var14 = 2;
						} else if (var19.cellType == 1)
						{
							var14 = 3;
						} else if (var19.cellType == 2)
						{
							var14 = 4;
						} else if (var19.cellType == 3)
						{
							var14 = 5;
						} else
						{
							var14 = 1;
						}
					} else
					{
						var14 = 1;
					}

					var13.setFrame(var14);
					Assets.cellSprite.setPosition(var8.cursorX, var8.cursorY);
					Assets.cellSprite.paint(var9);
					if (var2 < 15 && var8.subIndex == var4 && var8.bandIndex == var5)
					{
						var9.setClip(var8.cursorX, var8.cursorY, Assets.cursorWidth, Assets.cursorHeight);
						var9.drawImage(Assets.cursorImage, var8.cursorX, var8.cursorY, 0);
					}

					Text.drawImageText(var9, Assets.digitsImage, var8.cellLabel, var8.cursorX + var8.labelX, var8.cursorY + var8.labelY, "0123456789:x");
					var8.cursorX += Assets.cellWidth;
				}

				var8.cursorY += Assets.cellHeight;
			}

			var9.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		}

		int var12 = Board.areaWidth >> 1;
		if (this.worldIndex > 0)
		{
			Assets.blinkSprite.setFrame(this.frameCounter > 15 ? 0 : 2);
		} else
		{
			Assets.blinkSprite.setFrame(0);
		}

		Assets.blinkSprite.setPosition(var12 - Assets.blinkOffset - Board.bubbleSize, Board.bubbleStep);
		Assets.blinkSprite.paint(var1);
		if (this.worldIndex < 4)
		{
			Assets.blinkSprite.setFrame(this.frameCounter > 15 ? 1 : 3);
		} else
		{
			Assets.blinkSprite.setFrame(1);
		}

		Assets.blinkSprite.setPosition(var12 + Board.bubbleSize, Board.bubbleStep);
		Assets.blinkSprite.paint(var1);
	}

	private void initLanes()
	{
		byte var1 = 10;
		int var3 = Board.areaHeight / var1;

		for (int var2 = 14; var2 >= 0; --var2)
		{
			if (var2 < var1)
			{
				this.laneY[var2] = var2 * var3;
				this.laneSpeed[var2] = 9;
				this.laneOffset[var2] = 0;
				this.laneType[var2] = 0;
			} else
			{
				this.laneY[var2] = Board.areaHeight;
				this.laneSpeed[var2] = 2 + FixedMath.randomBelow(5);
				this.laneType[var2] = FixedMath.randomBelow(2);
				this.laneOffset[var2] = FixedMath.randomRange(5) << 1;
			}
		}

	}

	private void moveLanes()
	{
		for (int var1 = 14; var1 >= 0; --var1)
		{
			this.laneY[var1] -= this.laneSpeed[var1];
			if (this.laneY[var1] <= 0)
			{
				byte var2 = 10;
				if (var1 < var2)
				{
					this.laneY[var1] = Board.areaHeight;
				} else
				{
					this.laneY[var1] = Board.areaHeight;
					this.laneSpeed[var1] = 2 + FixedMath.randomBelow(5);
					this.laneType[var1] = FixedMath.randomBelow(2);
					this.laneOffset[var1] = FixedMath.randomRange(5) << 1;
				}
			}
		}

	}

	final void render(final Graphics var1)
	{
		switch(GameCanvas.screen)
		{
			case 11:
				this.drawBackdrop(var1);
				X.gameScreen.prepare();
				Assets.drawSet(2, var1);
				return;
			case 12:
			{
				this.drawBackdrop(var1);
				Text.setFontSize(Board.textFont);
				int var4 = ((Layer) Assets.menuImage).getWidth();
				int var5 = ((Layer) Assets.menuImage).getWidth();
				int var6 = 18 + (var4 << 1);
				int var7 = 0 + (var5 << 1) + 6;
				int var8 = (Board.areaWidth - var6) / 2;
				int var9 = this.tally * 10;
				int var10 = 0;
				if (X.gameScreen.transition != 0)
				{
					var10 = 0 - (var8 + var7 - Board.mulDiv(X.gameScreen.scrollOffsets[X.gameScreen.scrollIndex], 100, var8 + var7));
				}

				var1.setColor(15128735);
				GameCanvas.drawFrame(var1, Assets.menuImage, var8, var10, var6, var7);
				var1.setClip(0, 0, Board.areaWidth, Board.areaHeight);
				int var11 = var10 + var5 + 3;
				int var12 = var8 + var4 + 3;

				for (int var13 = 0; var13 < 5; ++var13)
				{
					if (this.unlockFlags[var9 + var13] != 0)
					{
						var1.drawImage(Assets.tileImage, var12, var11, 20);
					} else
					{
						var1.drawImage(Assets.openImage, var12, var11, 20);
					}

					var12 += 3;
				}

				var11 += 3;
				var12 = var8 + var4 + 3;

				for (int var13 = 0; var13 < 5; ++var13)
				{
					if (this.unlockFlags[var9 + 5 + var13] != 0)
					{
						var1.drawImage(Assets.tileImage, var12, var11, 20);
					} else
					{
						var1.drawImage(Assets.openImage, var12, var11, 20);
					}

					var12 += 3;
				}

				int var14 = var7 + 1;
				int var15 = X.gameScreen.menuHeight();
				int var16 = Board.areaWidth;
				if (X.gameScreen.transition != 0)
				{
					var14 += var15 - Board.mulDiv(X.gameScreen.scrollOffsets[X.gameScreen.scrollIndex], 100, var15);
				}

				var1.setColor(15128735);
				GameCanvas.drawFrame(var1, Assets.menuImage, 0, var14, var16, var15);
				((Layer) Assets.menuImage).getWidth();
				if (X.gameScreen.transition == 0)
				{
					((Layer) Assets.menuImage).getWidth();
					((Layer) Assets.menuImage).getHeight();
					int var17 = this.levelTitles.size();

					for (int var18 = 0; var18 < var17; ++var18)
					{
						this.levelTitles.elementAt(var18).toString();
						this.levelSubtitles.elementAt(var18).toString();
					}
				}

				X.gameScreen.prepare();
				X.gameScreen.drawTitle(var1, Assets.menuImage, X.texts.getString2("BACK"));
				return;
			}
			case 13:
				this.drawBackdrop(var1);
				X.gameScreen.drawTitle(var1, Assets.menuImage);
				X.gameScreen.prepare();
				X.gameScreen.drawTitle(var1, Assets.menuImage, X.texts.getString2("BACK"));
				return;
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 20:
			case 36:
			case 39:
			case 40:
				paint(var1);
				break;
			default:
				break;
		}

	}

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
