/*
 * Runs the game on one thread that calls tick every 30 ms under the canvas lock. Each tick feeds
 * the keys into the level, advances the particles and draws everything into an off-screen image,
 * which paint only copies. Key and pointer events take the same lock, set the key bits and reach
 * handleKey, which acts by the current screen. openMenu fills the parallel titles and subtitles
 * vectors, and choose maps the selected entry's displayed text back to an action. showScreen
 * resets input, selection and the slide-in, and gives the result screens their two entries.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game's screen: the menus, the level map, the level and its results, and the loop that runs them.
 */
final class GameCanvas extends Canvas implements Runnable
{
	/** The screens: the level map, the menus, the text pages, a level and its ends. */
	static final int MAP = 11, MENU = 12, PAGE = 13, GAME_OVER = 19, PLAY = 20, COMPLETE = 21, FAILED = 22;

	/** The menus that MENU shows and the pages of PAGE. */
	private static final int MAIN = 0, ARCADE = 1, ACHIEVEMENTS = 2, STATISTICS = 3, HELP = 4, ABOUT = 5;

	/** Key states, as javax.microedition.lcdui.game.GameCanvas has them. */
	static final int LEFT_PRESSED = 4, RIGHT_PRESSED = 0x20, FIRE_PRESSED = 0x100;

	/**
	 * Raw key codes compared in handleKey: the left soft key selects, the right one goes back.
	 */
	private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Other classes reach level and particles through these statics. textBuffer is shared scratch
	 * that Level.formatTime and the text loaders fill, and it is read right after.
	 */
	static Level level;
	static Particles particles;
	static StringBuffer textBuffer = new StringBuffer();
	static int screen;
	/**
	 * Bits of LEFT_PRESSED, RIGHT_PRESSED and FIRE_PRESSED for keys held now; keyReleased clears
	 * them.
	 */
	static int keyState;
	/**
	 * X of the fail figure. On FAILED it moves right 8 px per tick until it is centred.
	 */
	static int failX;

	/** The entries of the menu shown, with a value beside each. */
	Vector titles = new Vector();
	Vector subtitles = new Vector();
	String[] achievementNames;
	/**
	 * Milliseconds the achievement box stays up; popupId indexes achievementNames.
	 */
	int popupTimer;
	int popupId;
	String popupText;
	/** Points, bubbles and items still on their way. */
	int holdCount;
	/** Non-zero while a menu slides in, through the percentages of scrollOffsets. */
	int transition;
	/**
	 * prepare steps scrollIndex from 0 to 7, the last index, and then clears transition.
	 */
	int[] scrollOffsets = { 0, 20, 40, 60, 75, 88, 96, 100 };
	int scrollIndex;

	private int menu;
	int selected;
	private String title;
	/**
	 * The level a level was started at. If the current level differs when it ends, COMPLETE offers
	 * NEXT instead of MAP.
	 */
	private int playedLevel;
	/**
	 * Set only by a tap on PLAY. The next tick turns it into one fire press and a call to onTap.
	 */
	private boolean tapped;
	/** Keys pressed since the last tick: a press shorter than a tick still counts once. */
	private int pressed;
	/**
	 * Off-screen picture the size of the play area, redrawn each tick.
	 */
	private Image buffer;
	/**
	 * The running loop thread. Setting it to null makes run exit at its next check.
	 */
	private Thread loop;

	final void init()
	{
		Log.log("GameCanvas.init() - in");
		setFullScreenMode(true);
		Text.loadFonts();
		achievementNames = new String[12];
		for (int i = 0; i < achievementNames.length; i++)
		{
			achievementNames[i] = X.texts.getString("AC_" + i);
		}
		particles = new Particles();
		particles.init();
		level = new Level();
		buffer = Image.createImage(Board.areaWidth, Board.areaHeight);
		Board.initLayout();
		Level.computeLayout();
		openMenu(MAIN);
		Log.log("GameCanvas.init() - out");
	}

	/** Starts the loop behind the events queued now: MicroEmulator's setCurrent queues a hideNotify even for the canvas shown. */
	public final void showNotify()
	{
		Display.getDisplay(X.app).callSerially(new Runnable()
		{
			public void run()
			{
				synchronized (GameCanvas.this)
				{
					// The check under the lock keeps repeated showNotify calls from starting a
					// second thread while one runs.
					if (loop == null)
					{
						loop = new Thread(GameCanvas.this);
						loop.start();
					}
				}
			}
		});
	}

	/** Stops the loop: once this returns no tick runs until showNotify. */
	public final synchronized void hideNotify()
	{
		loop = null;
		if (level != null && level.hero != null)
		{
			// The hero stops as on a key release.
			level.hero.stop();
		}
	}

	public final void run()
	{
		while (loop == Thread.currentThread())
		{
			long start = System.currentTimeMillis();
			synchronized (this)
			{
				// Checked again inside the lock, because hideNotify may have cleared loop while
				// this thread waited for it.
				if (loop == Thread.currentThread())
				{
					tick();
				}
			}
			// Sleeps only what is left of 30 ms: a tick of 12 ms sleeps 18 ms, and one of 40 ms
			// does not sleep.
			long wait = 30 - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/** One step of 30 ms: the level, the particles, then the picture. */
	final synchronized void tick()
	{
		if (screen == PLAY)
		{
			// Presses and taps since the last tick are ORed in for this step only, then keyState
			// is restored. A fire press released before the tick still reaches checkObjectives
			// once.
			int held = keyState;
			keyState |= pressed | (tapped ? FIRE_PRESSED : 0);
			if (tapped)
			{
				level.onTap();
			}
			level.checkObjectives(30);
			keyState = held;
			// Runs after the level step, so a launch requested during it begins in this same tick.
			joinShot(level.hero);
		}
		// Cleared on every screen, so presses made on menus never carry into a level.
		tapped = false;
		pressed = 0;
		if (screen == MAP)
		{
			level.slidePages();
		}
		particles.update();
		// Counts the used particle slots.
		holdCount = Slots.countUsed(particles.ticksLeft);
		if (popupTimer > 0)
		{
			popupTimer -= 30;
			if (popupTimer <= 0)
			{
				level.achievementPending = false;
			}
		}
		if (screen == FAILED)
		{
			// Stops at the centred x: on a 240 px area with a 100 px figure, that is 70.
			failX = Math.min(failX + 8, (Board.areaWidth - Assets.failWidth) / 2);
		}
		draw(buffer.getGraphics());
		repaint();
	}

	/** Fire starts the launch; when the launch is over the bubble flies until it is played. */
	private static void joinShot(Player hero)
	{
		// Phase 2 ends the launch and the bubble flies (state 2). Otherwise a pending fire request
		// starts the launch (state 1) with its timer reset. With no bubble in hand, state is
		// forced back to 0 in either case.
		if (hero.phase == 2)
		{
			hero.phase = 3;
			hero.state = 2;
			hero.fireRequest = 0;
		}
		else if (hero.fireRequest != 0)
		{
			hero.fireRequest = 0;
			hero.state = 1;
			hero.stateTimer = 0;
		}
		if (hero.spriteId == Slots.EMPTY)
		{
			hero.state = 0;
		}
	}

	protected final void paint(Graphics g)
	{
		// The buffer is null until init creates it.
		if (buffer != null)
		{
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final synchronized void keyPressed(int keyCode)
	{
		keyState |= stateOf(keyCode);
		// keyReleased clears only keyState, so pressed keeps a short press until the next tick
		// consumes it.
		pressed |= stateOf(keyCode);
		handleKey(keyCode);
	}

	protected final synchronized void keyReleased(int keyCode)
	{
		keyState &= ~stateOf(keyCode);
		if (level != null && level.hero != null)
		{
			level.hero.stop();
		}
	}

	protected final synchronized void pointerPressed(int x, int y)
	{
		// The tap position is ignored; only PLAY takes taps.
		tapped = screen == PLAY;
	}

	private int action(int keyCode)
	{
		try
		{
			// Codes with no game action, the soft keys among them, throw IllegalArgumentException.
			// Mapping them to 0 still lets handleKey see the raw code.
			return getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
			return 0;
		}
	}

	private int stateOf(int keyCode)
	{
		switch (action(keyCode))
		{
		case LEFT:
			return LEFT_PRESSED;
		case RIGHT:
			return RIGHT_PRESSED;
		case FIRE:
			return FIRE_PRESSED;
		default:
			return 0;
		}
	}

	private void handleKey(int key)
	{
		int action = action(key);
		// Only the right soft key goes back; fire or the left soft key selects.
		boolean back = key == SOFT_RIGHT;
		boolean select = action == FIRE || key == SOFT_LEFT;
		int move = action == UP ? -1 : action == DOWN ? 1 : 0;
		switch (screen)
		{
		case MAP:
			if (action == LEFT)
			{
				level.moveLeft();
			}
			else if (action == RIGHT)
			{
				level.moveRight();
			}
			else if (action == UP)
			{
				level.moveUp();
			}
			else if (action == DOWN)
			{
				level.moveDown();
			}
			else if (select)
			{
				// computeLevel runs before isLevelOpen, so the check applies to the level under
				// the cursor.
				level.computeLevel();
				if (level.isLevelOpen())
				{
					startLevel();
				}
			}
			else if (back)
			{
				openMenu(MAIN);
			}
			break;
		case PLAY:
			if (move != 0)
			{
				level.swapBubble();
			}
			else if (back)
			{
				// An arcade game is saved to the ARCADE record store before leaving, which makes
				// CONTINUE appear in the arcade menu. A story level goes back to the map unsaved.
				if (level.arcadeMode)
				{
					level.saveGame("ARCADE", false);
					openMenu(MAIN);
				}
				else
				{
					showMap();
				}
			}
			break;
		case PAGE:
			if (move != 0)
			{
				// Scrolling a page is clamped to its first and last line.
				selected = Math.max(0, Math.min(selected + move, Text.lines.size() - 1));
			}
			else if (back || select)
			{
				openMenu(MAIN);
			}
			break;
		default:
			if (move != 0 && titles.size() > 0)
			{
				// Menu selection wraps around: with 7 entries, up from 0 gives (0 - 1 + 7) % 7 =
				// 6.
				selected = (selected + move + titles.size()) % titles.size();
			}
			else if (select)
			{
				// An empty list passes null, which matches no entry because is() returns false on
				// null.
				choose(titles.size() > 0 ? (String) titles.elementAt(selected) : null);
			}
			else if (back && screen == MENU && menu != MAIN)
			{
				// Back returns from a sub-menu only; on the main menu and the result screens it
				// does nothing.
				openMenu(MAIN);
			}
			break;
		}
	}

	/** Does what the chosen entry says. */
	private void choose(String entry)
	{
		// Entries are matched by their displayed text, looked up by id, in the order of these
		// branches.
		if (is(entry, "STORY") || is(entry, "MAP"))
		{
			showMap();
		}
		else if (is(entry, "ARCADE"))
		{
			openMenu(ARCADE);
		}
		else if (is(entry, "ACHIEVEMENTS"))
		{
			openMenu(ACHIEVEMENTS);
		}
		else if (is(entry, "STATISTICS"))
		{
			openMenu(STATISTICS);
		}
		else if (is(entry, "HELP"))
		{
			openMenu(HELP);
		}
		else if (is(entry, "ABOUT"))
		{
			openMenu(ABOUT);
		}
		else if (is(entry, "EXIT"))
		{
			// Clearing loop ends the thread before the level is destroyed and the app quits.
			loop = null;
			level.destroy();
			X.quit();
		}
		else if (is(entry, "CONTINUE"))
		{
			// Arcade mode is set before init and loadGame, which read it.
			level.arcadeMode = true;
			level.init();
			level.loadGame("ARCADE", false);
			showScreen(PLAY);
		}
		else if (is(entry, "NEXT") || is(entry, "RETRY"))
		{
			startLevel();
		}
		else if (is(entry, "PLAYAGAIN"))
		{
			startArcade(level.arcadeType);
		}
		else if (is(entry, "MENU"))
		{
			openMenu(MAIN);
		}
		else
		{
			// ARCADE_0 to ARCADE_2 start arcade kinds 0 to 2.
			for (int k = 0; k < 3; k++)
			{
				if (is(entry, "ARCADE_" + k))
				{
					startArcade(k);
				}
			}
		}
	}

	private static boolean is(String entry, String id)
	{
		return entry != null && entry.equals(text(id));
	}

	private static String text(String id)
	{
		return X.texts.getString(id);
	}

	private void startLevel()
	{
		level.arcadeMode = false;
		level.init();
		level.setupLevel(level.getCurrentLevel());
		level.prepareLevel();
		// Recorded after setup, as the reference showScreen later compares with.
		playedLevel = level.getCurrentLevel();
		showScreen(PLAY);
	}

	private void startArcade(int kind)
	{
		// A new arcade game removes the saved one first.
		Level.deleteSavedGame("ARCADE");
		level.arcadeMode = true;
		level.init();
		level.prepareArcade(kind);
		showScreen(PLAY);
	}

	private void showMap()
	{
		// The layout is reset, then shifted to the world the player is in, which the map also
		// shows.
		Board.initLayout();
		Board.shiftLayout(level.worldIndex);
		level.displayWorld = level.worldIndex;
		showScreen(MAP);
	}

	/** Fills the entries of a menu or the lines of a page, then shows it. */
	private void openMenu(int id)
	{
		menu = id;
		titles.removeAllElements();
		subtitles.removeAllElements();
		switch (id)
		{
		case MAIN:
			title = Board.gameTitle;
			add("STORY", "");
			add("ARCADE", "");
			add("ACHIEVEMENTS", "");
			add("STATISTICS", "");
			add("HELP", "");
			add("ABOUT", "");
			add("EXIT", "");
			break;
		case ARCADE:
			title = text("ARCADE");
			// CONTINUE is offered only while an ARCADE record store exists.
			if (hasArcadeGame())
			{
				add("CONTINUE", "");
			}
			add("ARCADE_0", "");
			add("ARCADE_1", "");
			add("ARCADE_2", "");
			break;
		case ACHIEVEMENTS:
			title = text("ACHIEVEMENTS");
			for (int i = 0; i < achievementNames.length; i++)
			{
				titles.addElement(achievementNames[i]);
				subtitles.addElement(text(level.achievementFlags[i] == 1 ? "YES" : "NO"));
			}
			break;
		case STATISTICS:
			title = text("STATISTICS");
			add("ST_SCORE", Integer.toString(level.getTotalScore()));
			// formatTime writes into textBuffer, which the next line reads.
			Level.formatTime(level.getTotalTimes());
			add("ST_TIME", textBuffer.toString());
			add("ST_COINS", Integer.toString(level.getTotalCoins()));
			add("ST_GOLD", Integer.toString(level.countMedals(0)));
			add("ST_SILVER", Integer.toString(level.countMedals(1)));
			add("ST_BRONZE", Integer.toString(level.countMedals(2)));
			add("ST_DONE", level.getCompletedPercent() + "%");
			add("ST_BEST", Integer.toString(level.bestScore));
			add("ST_GAMES", Integer.toString(level.arcadeRestarts));
			break;
		default:
			title = text(id == HELP ? "HELP" : "ABOUT");
			if (id == HELP)
			{
				X.texts.loadText("HELP_TEXT", textBuffer);
			}
			else
			{
				X.texts.buildAbout("ABOUT_TEXT", textBuffer);
			}
			Text.setFontSize(Board.textFont);
			// Pages are broken to the area width less 16 px and shown as PAGE, not MENU.
			Text.breakLines(textBuffer.toString(), Board.areaWidth - 16, Integer.MAX_VALUE, 0);
			showScreen(PAGE);
			return;
		}
		showScreen(MENU);
	}

	private void add(String id, String value)
	{
		titles.addElement(text(id));
		subtitles.addElement(value);
	}

	private static boolean hasArcadeGame()
	{
		// listRecordStores returns null when the suite has no stores; the loop condition covers
		// that.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals("ARCADE"))
			{
				return true;
			}
		}
		return false;
	}

	final void showScreen(int n)
	{
		Log.log("GameCanvas.showScreen(" + n + ")");
		screen = n;
		// Every screen change drops held keys, selects the first entry and restarts the slide-in.
		keyState = pressed = 0;
		selected = 0;
		transition = 1;
		scrollIndex = 0;
		if (n == COMPLETE || n == FAILED || n == GAME_OVER)
		{
			titles.removeAllElements();
			subtitles.removeAllElements();
			// GAME_OVER gives PLAYAGAIN and MENU, FAILED gives RETRY and MAP, and COMPLETE gives
			// NEXT or MAP, then MAP.
			add(n == GAME_OVER ? "PLAYAGAIN" : n == FAILED ? "RETRY" : level.getCurrentLevel() != playedLevel ? "NEXT" : "MAP", "");
			add(n == GAME_OVER ? "MENU" : "MAP", "");
		}
	}

	/** Reads back what a saved arcade game needs beside its record: its kind and its world's art. */
	final void restoreArcade()
	{
		// Grid kinds 3 and 6 are the wave and time-attack arcades (types 1 and 2); anything else
		// is type 0. The sky is then 3, 2 or 0.
		level.arcadeType = level.board.kind == 3 ? 1 : level.board.kind == 6 ? 2 : 0;
		Assets.loadSky(level.arcadeType == 1 ? 3 : level.arcadeType == 2 ? 2 : 0);
	}

	/** One step of the slide that brings a menu in. */
	final void prepare()
	{
		if (transition != 0 && ++scrollIndex >= scrollOffsets.length - 1)
		{
			transition = 0;
		}
	}

	private int lineHeight()
	{
		return Text.fontHeight + 2;
	}

	private int menuTop()
	{
		return 2 * Assets.menuFrame.getWidth() + 7;
	}

	/** The menu frame: the title and the entries, as many as fit above the soft key. */
	final int menuHeight()
	{
		int most = Board.areaHeight - menuTop() - 2 * lineHeight();
		// Example with 14 px lines, a 23 px top and a 320 px area: most is 320 - 23 - 28 = 269.
		// That rounds down to 266, plus 8 gives 274. Seven entries need 8 * 14 + 8 = 120, so the
		// frame is 120.
		return Math.min((titles.size() + 1) * lineHeight() + 8, most - most % lineHeight() + 8);
	}

	final void showPoints(int x, int y, int points)
	{
		spawnText(x, y, Particles.POINTS, 0, points);
	}

	final void showPointsTimes(int x, int y, int times, int points)
	{
		spawnText(x, y, Particles.TIMES, times, points);
	}

	final void showBounce(int x, int y, int n)
	{
		spawnText(x, y, Particles.BOUNCE, 0, n);
	}

	private void spawnText(int x, int y, int kind, int frame, int value)
	{
		BubbleGrid board = level.board;
		// Text stays 16 px inside the walls and no higher than the top of the grid.
		x = Math.max(board.left + 16, Math.min(x, board.right - 16));
		y = Math.max(board.clipY, y);
		int slot = particles.spawn(x, y, 0, -1, 0, 0, kind, value, 25);
		if (slot >= 0)
		{
			// The frame field carries the combo multiplier for TIMES.
			particles.frames[slot] = frame;
		}
	}

	/** A frame of the sprite's nine parts around a box filled with the current colour. */
	static final void drawFrame(Graphics g, Sprite frame, int x, int y, int w, int h)
	{
		// Parts are the 3x3 frames in row order, 0 being top-left and 8 bottom-right. The box is
		// filled first. Top and bottom edges are drawn only between the corners, the sides on
		// every row, and the corners last over them.
		g.fillRect(x, y, w, h);
		int fw = frame.getWidth();
		int fh = frame.getHeight();
		for (int i = x; i < x + w; i += fw)
		{
			drawPart(g, frame, 1, i, y, x + fw, x + w - fw);
			drawPart(g, frame, 7, i, y + h - fh, x + fw, x + w - fw);
		}
		for (int j = y; j < y + h; j += fh)
		{
			drawPart(g, frame, 3, x, j, 0, Board.areaWidth);
			drawPart(g, frame, 5, x + w - fw, j, 0, Board.areaWidth);
		}
		drawPart(g, frame, 0, x, y, 0, Board.areaWidth);
		drawPart(g, frame, 2, x + w - fw, y, 0, Board.areaWidth);
		drawPart(g, frame, 6, x, y + h - fh, 0, Board.areaWidth);
		drawPart(g, frame, 8, x + w - fw, y + h - fh, 0, Board.areaWidth);
	}

	private static void drawPart(Graphics g, Sprite frame, int part, int x, int y, int from, int to)
	{
		// Draws only when x lies in from to to - 1.
		if (x >= from && x < to)
		{
			frame.setFrame(part);
			frame.setPosition(x, y);
			frame.paint(g);
		}
	}

	/** Asks for the screen to be painted again. */
	static final void updateScreen()
	{
		if (X.gameScreen != null)
		{
			X.gameScreen.repaint();
		}
	}

	/** The title of the page, in a frame at the top. */
	final void drawTitle(Graphics g, Sprite frame)
	{
		g.setColor(0x6a2c91);
		drawFrame(g, frame, 0, 0, Board.areaWidth, lineHeight() + 6);
		g.setColor(0xffffff);
		g.setFont(Text.font);
		Text.drawTextCentered(title, lineHeight() + 2, g, 0);
	}

	final void drawSoftKey(Graphics g, String label, boolean right)
	{
		Text.setFontSize(Board.textFont);
		int w = Text.textWidth(label) + 10;
		int h = lineHeight() + 4;
		int x = right ? Board.areaWidth - w : 0;
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		g.setColor(0x6a2c91);
		drawFrame(g, Assets.menuFrame, x, Board.areaHeight - h, w, h);
		g.setColor(0xffffff);
		g.setClip(x, 0, w, Board.areaHeight);
		Text.drawTextCentered(label, Board.areaHeight - 3, g, 0);
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
	}

	private void draw(Graphics g)
	{
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		if (screen == COMPLETE || screen == FAILED || screen == GAME_OVER)
		{
			level.paint(g);
		}
		else
		{
			level.render(g);
		}
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		Text.setFontSize(Board.textFont);
		g.setFont(Text.font);
		if (screen == MENU && transition == 0)
		{
			g.setColor(0x6a2c91);
			Text.drawTextCentered(title, menuTop() + 4 + lineHeight(), g, 0);
			// The title uses one line of the frame: (120 - 8) / 14 - 1 = 7 entry rows.
			// Achievements and statistics show no highlight.
			drawList(g, menuTop() + 4 + lineHeight(), (menuHeight() - 8) / lineHeight() - 1, menu != ACHIEVEMENTS && menu != STATISTICS);
		}
		if (screen == PAGE)
		{
			g.setColor(15128735);
			drawFrame(g, Assets.menuFrame, 0, lineHeight() + 7, Board.areaWidth, Board.areaHeight - 2 * lineHeight() - 12);
			g.setColor(0x000000);
			g.setClip(4, 0, Board.areaWidth - 8, Board.areaHeight);
			// The page is drawn from line selected, so scrolling moves the first line shown.
			Text.drawLines(g, selected, lineHeight() + 8, Board.areaHeight - lineHeight() - 6);
		}
		if (screen == COMPLETE || screen == FAILED || screen == GAME_OVER)
		{
			drawResult(g);
		}
		if (popupTimer > 0)
		{
			g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
			g.setColor(0x2c6a91);
			drawFrame(g, Assets.boxFrame, 4, Board.areaHeight / 3, Board.areaWidth - 8, 2 * lineHeight() + 8);
			g.setColor(0xffffff);
			Text.drawTextCentered(popupText, Board.areaHeight / 3 + lineHeight() + 2, g, 0);
			Text.drawTextCentered(achievementNames[popupId], Board.areaHeight / 3 + 2 * lineHeight() + 2, g, 0);
		}
	}

	/** As many entries as rows from top on, each with its value at the right; choice marks the selected one. */
	private void drawList(Graphics g, int top, int rows, boolean choice)
	{
		// Keeps the selection on the last visible row: with 7 rows and entry 9 selected, entries 3
		// to 9 show.
		int first = Math.max(0, selected - rows + 1);
		for (int i = first; i < titles.size() && i < first + rows; i++)
		{
			int y = top + (i - first + 1) * lineHeight();
			if (i == selected && choice)
			{
				g.setColor(0x6a2c91);
				g.fillRect(4, y - lineHeight() + 2, Board.areaWidth - 8, lineHeight());
				g.setColor(0xffffff);
			}
			else
			{
				g.setColor(0x000000);
			}
			g.setClip(4, 0, Board.areaWidth - 8, Board.areaHeight);
			Text.drawTextLeft((String) titles.elementAt(i), y, g, 0);
			Text.drawTextRight((String) subtitles.elementAt(i), y, g, 0);
			g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		}
	}

	/** What a level or an arcade game ended with, and where to go from there. */
	private void drawResult(Graphics g)
	{
		int y = 3 * Assets.barHeight;
		g.setColor(15128735);
		// A box 8 lines high. Its last lines hold the two choices drawn at 5 lines below its top.
		drawFrame(g, Assets.boxFrame, 0, y, Board.areaWidth, 8 * lineHeight());
		g.setColor(0x000000);
		y += lineHeight() + 2;
		if (screen == FAILED)
		{
			Assets.failFigure.setPosition(failX, y - lineHeight());
			Assets.failFigure.paint(g);
			g.setColor(0xffffff);
			// The figure stands over the broken lines left in Text.lines.
			Text.drawLines(g, 0, y - lineHeight(), y + Assets.failHeight);
			g.setColor(0x000000);
		}
		else
		{
			Text.drawTextCentered(text(screen == COMPLETE ? "LEVELCOMPLETE" : "GAMEOVER"), y, g, 0);
			y += lineHeight();
			if (screen == COMPLETE)
			{
				line(g, "SCORE", Integer.toString(level.scores[playedLevel]), y);
				line(g, "BONUS", Integer.toString(level.bonusScores[playedLevel]), y + lineHeight());
				Level.formatTime(level.timer);
				line(g, "TIME", textBuffer.toString(), y + 2 * lineHeight());
				int stars = level.getStarRankFor(playedLevel);
				for (int i = 0; i < 3; i++)
				{
					// Filled dots for stars earned: with 2 stars, dots 0 and 1 use frame 0 and dot
					// 2 frame 1, 12 px apart from 18 px left of centre.
					Assets.dotSprite.setFrame(i < stars ? 0 : 1);
					Assets.dotSprite.setPosition(Board.areaWidth / 2 - 18 + 12 * i, y + 2 * lineHeight() + 4);
					Assets.dotSprite.paint(g);
				}
			}
			else
			{
				// An arcade game's end shows the hero's score against the best.
				line(g, "SCORE", Integer.toString(level.hero.score), y);
				line(g, "BEST", Integer.toString(level.bestScore), y + lineHeight());
			}
		}
		drawList(g, 3 * Assets.barHeight + 5 * lineHeight(), 2, true);
	}

	private void line(Graphics g, String id, String value, int y)
	{
		// The clip keeps 4 px margins; it is restored after, as every draw here expects the full
		// area.
		g.setClip(4, 0, Board.areaWidth - 8, Board.areaHeight);
		Text.drawTextLeft(text(id), y, g, 0);
		Text.drawTextRight(value, y, g, 0);
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
	}
}
