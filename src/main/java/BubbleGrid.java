import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The bubble grid: rows of Board.gridCols cells hanging from the top, every other row shifted by half a cell.
 * A cell holds a bubble id or Slots.EMPTY. Ids 0-6 are the colours; 600-699 are locked, 700-799 steel and
 * 800-899 blocked bubbles of colour id % 100; 11 is the bonus bubble, 14 a stone, 15 the fireball,
 * 901 the bomb and 902 the colour bomb.
 */
final class BubbleGrid
{
	private static final int EMPTY = Slots.EMPTY;

	int pattern;
	boolean mirrored;
	/** The left and right wall, for the aiming guide and the shot. */
	int left, right;
	/** Where the grid starts, and how far it has come down. */
	int clipY, offsetY;
	/** How far the grid comes down in one period of a descending level. */
	int descent;
	int kind;
	int stage;
	/** Shots left in a wave. */
	int shotsLeft;
	/** The size of the grid. */
	int rows, cols;
	/** Bubbles on the grid; those of them that have to be cleared. */
	int bubbleCount, toClear;
	/** Bubbles that are popping; bubbles falling. */
	int poppingCount, fallCount;
	int combo = 1;
	/** The next bubble. */
	int held = EMPTY;
	int[] slots;
	/** Colours the next bubbles and the new rows take. */
	int[] shotColours, rowColours;
	int sweepSpeed = 4, sweepCount = 3, sweepWait = 2000;
	boolean spawnReady, bonusNext, exploded, nearBottom, stopped, lost;

	private int cell, half, rowHeight, parity;
	private int colours = Board.colorCount;
	private boolean active;
	private int shots;
	private int special;
	private int popTimer;
	private boolean waiting;
	private int clock;
	private int anim;
	private boolean[] popping;
	private int[] collectedColours = new int[Board.maxColors];

	BubbleGrid()
	{
		rows = Board.rowCount;
		cols = Board.gridCols;
		slots = new int[rows * cols];
		popping = new boolean[slots.length];
		shotColours = new int[Board.maxColors];
		rowColours = new int[Board.maxColors];
		clearBoard();
	}

	/**
	 * Locked, steel and blocked bubbles use the frame of their colour, and drawBoard paints the
	 * overlay. Negative ids get frame 7; every other id is its own frame.
	 */
	static final int frameFor(int id)
	{
		if (id >= 600 && id < 900)
		{
			return id % 100;
		}
		return id < 0 ? 7 : id;
	}

	/** The bomb. */
	static final void drawBomb(Graphics g, int x, int y)
	{
		drawEffect(g, x, y, 15);
	}

	/** The colour bomb. */
	static final void drawColourBomb(Graphics g, int x, int y)
	{
		drawEffect(g, x, y, 13);
	}

	private static void drawEffect(Graphics g, int x, int y, int frame)
	{
		Assets.bubbleSprite.setFrame(frame);
		Assets.bubbleSprite.setPosition(x, y);
		Assets.bubbleSprite.paint(g);
		// The glow goes over the bubble frame, so it is painted second.
		Assets.glowSprite.setPosition(x, y);
		Assets.glowSprite.paint(g);
	}

	/** A wave level: count shots of colours colours. */
	final void setupWave(int count, int colours)
	{
		this.shotsLeft = count;
		this.colours = colours;
	}

	/** Special bubbles come into the hand every fifth shot. */
	final void enableSpecials()
	{
		active = true;
	}

	final void resetState()
	{
		stopped = false;
		lost = false;
		exploded = false;
		nearBottom = false;
		bonusNext = false;
		combo = 1;
		poppingCount = 0;
		fallCount = 0;
		shots = 0;
		clock = 0;
		offsetY = 0;
		for (int i = 0; i < collectedColours.length; i++)
		{
			collectedColours[i] = 0;
		}
	}

	final void clearBoard()
	{
		Slots.clear(slots);
		for (int i = 0; i < popping.length; i++)
		{
			popping[i] = false;
		}
		popTimer = 0;
		waiting = false;
		spawnReady = false;
		held = EMPTY;
		count();
	}

	/** Lays out the grid walls for the screen. */
	final void setupLayout()
	{
		cell = Assets.tileSize;
		half = cell / 2;
		// Rows overlap by 2 px: with 16 px tiles they are 14 px apart. descent is one row.
		rowHeight = cell - 2;
		descent = rowHeight;
		// The width is cols * cell + half because shifted rows stick out half a cell. With 8
		// columns of 16 px on a 176 px screen, left = (176 - 128 - 8) / 2 = 20 and right = 156.
		left = (Board.areaWidth - cols * cell - half) / 2;
		right = left + cols * cell + half;
		clipY = Assets.barHeight + 2;
		Assets.clipX = left;
		Assets.clipWidth = right - left;
	}

	final void release()
	{
		slots = null;
		popping = null;
		shotColours = null;
		rowColours = null;
	}

	/** Builds story level n from its number: more rows and colours as the worlds go on. */
	final void loadStage(int n)
	{
		Log.log("BubbleGrid.loadStage(" + n + ") - in");
		Level level = GameCanvas.level;
		stage = n;
		kind = level.getMode();
		// A wave level keeps the shots and colours that setupWave gave it.
		if (kind != 3)
		{
			shotsLeft = 0;
			// One more colour every 12 levels, so level 25 has Board.colorCount + 2, capped at
			// Board.maxColors.
			colours = Math.min(Board.colorCount + n / 12, Board.maxColors);
		}
		active = kind == 4;
		// pattern and mirrored shape this load only; both are reset below.
		parity = mirrored ? 1 : 0;
		// Seeded by the level number, so level n gets the same bubbles every time it is played.
		Random random = new Random(n);
		// 3 to 5 rows, because n % 12 / 4 is 0, 1 or 2.
		int filled = 3 + n % 12 / 4;
		for (int r = 0; r < filled; r++)
		{
			for (int c = 0; c < cols; c++)
			{
				// The & 0xffff keeps the random value non-negative before the %.
				int colour = pattern == 2 ? c * colours / cols : pattern == 3 ? (r + c) % colours : (random.nextInt() & 0xffff) % colours;
				int roll = (random.nextInt() & 0xffff) % 100;
				// The checks run in order. From level 48 on, a roll under 16 is already blocked,
				// so steel comes only from rolls 16 to 19, and only in the top row.
				if (n >= 24 && level.isSpecial() && roll < 10)
				{
					colour += 600;
				}
				else if (n >= 36 && roll < 16)
				{
					colour += 800;
				}
				else if (n >= 48 && roll < 20 && r == 0)
				{
					colour += 700;
				}
				slots[r * cols + c] = colour;
			}
		}
		pattern = 0;
		mirrored = false;
		startColours();
		for (int c = 0; c < Board.maxColors; c++)
		{
			if (level.getColourGoal(c) > 0)
			{
				level.slideGoalIcon(c, -1, 2 * cell);
			}
		}
		Log.log("BubbleGrid.loadStage() - out");
	}

	/** Arcade, rows on a timer. */
	final void setupArcadeRows()
	{
		startArcade(0, 4);
		fill(4);
		startColours();
	}

	/** Arcade in waves. */
	final void setupArcadeWaves()
	{
		startArcade(3, 4);
	}

	/** The next wave: new rows come in from the top, with twenty shots to play them. */
	final void nextWave()
	{
		// In a wave, nextHeld takes one shot, so startColours leaves 19 of these 20 unless the
		// bonus bubble is due.
		shotsLeft = 20;
		startColours();
		for (int i = 0; i < 3; i++)
		{
			shiftDown();
		}
	}

	/** Arcade against the clock. */
	final void setupTimeAttack()
	{
		startArcade(6, 5);
		fill(5);
		startColours();
	}

	private void startArcade(int kind, int colours)
	{
		resetState();
		clearBoard();
		this.kind = kind;
		this.colours = colours;
		stage = 0;
		shotsLeft = 0;
		active = false;
		parity = 0;
	}

	private void fill(int filledRows)
	{
		// Only the empty cells of the first filledRows rows are filled; startArcade has just
		// cleared the board.
		for (int i = filledRows * cols - 1; i >= 0; i--)
		{
			if (slots[i] == EMPTY)
			{
				slots[i] = FixedMath.randomBelow(colours);
			}
		}
	}

	private void startColours()
	{
		Slots.clear(shotColours);
		Slots.clear(rowColours);
		for (int c = 0; c < colours; c++)
		{
			Slots.add(shotColours, c);
			Slots.add(rowColours, c);
		}
		// held is emptied so that nextHeld deals from the new colour tables.
		held = EMPTY;
		nextHeld();
		spawnReady = true;
		count();
	}

	final void writeState(DataOutputStream out) throws IOException
	{
		// readState reads these tables and values back in exactly this order. popping, pattern and
		// the layout are not written, so marked bubbles come back unmarked.
		int[][] tables = { slots, shotColours, rowColours };
		for (int t = 0; t < tables.length; t++)
		{
			for (int i = 0; i < tables[t].length; i++)
			{
				out.writeInt(tables[t][i]);
			}
		}
		int[] values = { kind, stage, shotsLeft, colours, active ? 1 : 0, shots, special, offsetY, parity, combo, held };
		for (int i = 0; i < values.length; i++)
		{
			out.writeInt(values[i]);
		}
	}

	final void readState(DataInputStream in) throws IOException
	{
		int[][] tables = { slots, shotColours, rowColours };
		for (int t = 0; t < tables.length; t++)
		{
			for (int i = 0; i < tables[t].length; i++)
			{
				tables[t][i] = in.readInt();
			}
		}
		kind = in.readInt();
		stage = in.readInt();
		shotsLeft = in.readInt();
		colours = in.readInt();
		active = in.readInt() != 0;
		shots = in.readInt();
		special = in.readInt();
		offsetY = in.readInt();
		parity = in.readInt();
		combo = in.readInt();
		held = in.readInt();
		spawnReady = true;
		count();
	}

	/** The lowest row that holds a bubble, or -1 when the grid is empty. */
	final int lowestRow()
	{
		// Scanning from the end, the first bubble found is in the lowest row.
		for (int i = slots.length - 1; i >= 0; i--)
		{
			if (slots[i] != EMPTY)
			{
				return i / cols;
			}
		}
		return -1;
	}

	/** Shots since the last new row. */
	final int shotsSinceRow()
	{
		return shots;
	}

	final boolean hasFalling()
	{
		return fallCount > 0;
	}

	/** A new row comes in at the top, with one bubble of the given id in it. */
	final void spawnRow(int type)
	{
		shiftDown();
		// The given id replaces one random cell of the new top row.
		slots[FixedMath.randomBelow(cols)] = type;
		shots = 0;
		advance();
	}

	/** A new row comes in above the top and slides down while the figure that brings it walks. */
	final void addRow()
	{
		shiftDown();
		// The negative offset draws the grid where it was before the shift. slideRow then brings
		// it down 1 px per call, so a 14 px row takes 14 calls.
		offsetY -= rowHeight;
		advance();
	}

	private void shiftDown()
	{
		// System.arraycopy copies overlapping ranges as if through a temporary array. The last row
		// drops off the grid.
		System.arraycopy(slots, 0, slots, cols, slots.length - cols);
		System.arraycopy(popping, 0, popping, cols, popping.length - cols);
		for (int c = 0; c < cols; c++)
		{
			slots[c] = Slots.usedAt(rowColours, FixedMath.randomBelow(Slots.countUsed(rowColours)));
			popping[c] = false;
		}
		// parity flips so that every bubble keeps its half-cell shift after moving down a row.
		parity ^= 1;
		count();
	}

	/** The grid has come down: see whether it reached the bottom. */
	final void advance()
	{
		int lowest = lowestRow();
		// This is the bottom edge of the lowest bubble. An empty grid is never stopped.
		int bottom = lowest < 0 ? 0 : centreY(lowest) + half;
		nearBottom = bottom >= getBottom() - 2 * rowHeight;
		if (lowest >= 0 && bottom >= getBottom())
		{
			stopped = true;
		}
	}

	final int getCollected(int colour)
	{
		return collectedColours[colour];
	}

	/** The HUD label: the shots left of a wave, or the combo. */
	final String getLabel()
	{
		// The combo shows as "x1" to "x9", so outside a wave the label is always two characters
		// and isWide is always true.
		return kind == 3 ? Integer.toString(shotsLeft) : "x" + Math.min(combo, 9);
	}

	final boolean isWide()
	{
		return getLabel().length() > 1;
	}

	/** The bubble after the current one comes into the hand. */
	final void nextHeld()
	{
		// The order matters: the bonus bubble costs no wave shot, and a wave with no shots left
		// gives an empty hand before any special is counted.
		if (bonusNext)
		{
			held = 11;
			bonusNext = false;
			return;
		}
		if (kind == 3)
		{
			if (shotsLeft <= 0)
			{
				held = EMPTY;
				return;
			}
			shotsLeft--;
		}
		// Every fifth bubble is special. The 5th is a fireball (15), the 10th a bomb, the 15th a
		// colour bomb, the 20th a bomb and the 25th a fireball again.
		if (active && ++special % 5 == 0)
		{
			held = special % 15 == 0 ? 902 : special % 10 == 0 ? 901 : 15;
			return;
		}
		// Only colours still on the grid are dealt, so a shot always has something to match. With
		// no coloured bubble left, all of shotColours is used.
		int[] present = new int[Board.maxColors];
		Slots.clear(present);
		for (int i = slots.length - 1; i >= 0; i--)
		{
			int colour = colourOf(slots[i]);
			if (colour >= 0 && Slots.countUsed(present) < present.length && !contains(present, colour))
			{
				Slots.add(present, colour);
			}
		}
		int[] from = Slots.countUsed(present) > 0 ? present : shotColours;
		held = Slots.usedAt(from, FixedMath.randomBelow(Slots.countUsed(from)));
	}

	private static boolean contains(int[] table, int value)
	{
		for (int i = table.length - 1; i >= 0; i--)
		{
			if (table[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	/** A shot went astray: the combo is gone. */
	final void breakCombo()
	{
		combo = 1;
		GameCanvas.level.dropStar();
	}

	/** A figure was hit: the combo grows. */
	final void growCombo()
	{
		combo++;
	}

	/** The figure that brought a row is gone: the row is in place. */
	final void onRowIn()
	{
		lost = false;
		offsetY = 0;
		advance();
	}

	/** The figure that brings a row walks on: the row slides down one more step. */
	final void slideRow(byte column)
	{
		if (offsetY < 0)
		{
			offsetY++;
		}
	}

	/** The combo bar is full: the bonus bubble comes next. */
	final void triggerBonus()
	{
		bonusNext = true;
		nextHeld();
		GameCanvas.level.onBonusReached();
	}

	final void tickAnim()
	{
		anim++;
	}

	/** One step of the grid: pops, falls, the next bubble, the clock of the row stages and the minute of a time attack. */
	final void update()
	{
		Level level = GameCanvas.level;
		// popTimer counts ticks, and pop runs on the tick it reaches 0.
		if (popTimer > 0 && --popTimer == 0)
		{
			pop();
		}
		if (exploded)
		{
			exploded = false;
			// An explosion pops the whole top row at once.
			for (int c = 0; c < cols; c++)
			{
				popping[c] = slots[c] != EMPTY;
			}
			pop();
		}
		// Falling bubbles are the live particles drawn with the bubble sprite.
		fallCount = 0;
		for (int i = GameCanvas.particles.ticksLeft.length - 1; i >= 0; i--)
		{
			if (GameCanvas.particles.ticksLeft[i] != EMPTY && GameCanvas.particles.sprites[i] == Assets.bubbleSprite)
			{
				fallCount++;
			}
		}
		// The next bubble waits until every pop of the last shot is done.
		if (waiting && poppingCount == 0)
		{
			waiting = false;
			spawnReady = true;
		}
		if (kind == 6 && !stopped && level.arcadeMode)
		{
			// An arcade time attack ends after 60000 ms on the level timer.
			stopped = level.timer >= 60000;
		}
		else if (kind == 6 && !stopped)
		{
			// Each tick is 30 ms, so a stone row comes every 5 * getTimerMax() ms: with a maximum
			// of 2000 that is 10000 ms, about 333 ticks.
			clock += 30;
			if (clock >= 5 * level.getTimerMax())
			{
				clock = 0;
				spawnRow(14);
			}
		}
	}

	/** The shot at fixedX, fixedY (1/16 px) touches the grid: it sticks and is played. */
	final boolean collide(int fixedX, int fixedY, int state, int velY, int spriteId)
	{
		// A shot in state 1 never touches the grid.
		if (state == 1)
		{
			return false;
		}
		int x = fixedX >> 4;
		int y = fixedY >> 4;
		int touched = -1;
		// The touched bubble is the first one found from the last cell that lies within cell - 4
		// px of the shot's centre.
		for (int i = slots.length - 1; i >= 0 && touched < 0; i--)
		{
			if (slots[i] != EMPTY && near(i, x, y, cell - 4))
			{
				touched = i;
			}
		}
		// With nothing touched, the shot sticks only once its top edge reaches the top of the
		// grid.
		if (touched < 0 && y - half > clipY + offsetY)
		{
			return false;
		}
		// The fireball never sticks: it pops what it touched and flies on.
		if (spriteId == 15)
		{
			if (touched >= 0)
			{
				popping[touched] = true;
				pop();
			}
			return false;
		}
		int at = snap(x, y);
		// With no free cell near the shot, the shot is not played.
		if (at < 0)
		{
			return false;
		}
		slots[at] = spriteId;
		waiting = true;
		shots++;
		int popped = 0;
		if (spriteId == 11 || spriteId == 901)
		{
			// The bonus bubble clears one ring around it, the bomb two.
			popped = mark(at, spriteId == 11 ? 1 : 2);
		}
		else if (spriteId == 902)
		{
			// The colour bomb pops itself and every plain or locked bubble of the touched colour;
			// steel and blocked bubbles stay. At the top edge it touches nothing and pops only
			// itself.
			int colour = touched >= 0 ? colourOf(slots[touched]) : -1;
			popping[at] = true;
			for (int i = slots.length - 1; i >= 0; i--)
			{
				if (colour >= 0 && colourOf(slots[i]) == colour && slots[i] < 700)
				{
					popping[i] = true;
				}
			}
			popped = 1;
		}
		else
		{
			popped = group(at);
		}
		// A shot that pops nothing breaks the combo. A group that only unlocks bubbles also counts
		// as nothing.
		if (popped == 0)
		{
			combo = 1;
		}
		count();
		advance();
		return true;
	}

	private boolean near(int i, int x, int y, int distance)
	{
		int dx = centreX(i) - x;
		int dy = centreY(i / cols) - y;
		// Distances are squared, and the test is strictly closer than distance.
		return dx * dx + dy * dy < distance * distance;
	}

	/** The free cell nearest to x, y that hangs from the top or touches a bubble. */
	private int snap(int x, int y)
	{
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = slots.length - 1; i >= 0; i--)
		{
			// A free cell counts if it is in the top row or beside a bubble. On a tie, the higher
			// index, found first, wins.
			if (slots[i] == EMPTY && (i < cols || hasNeighbour(i)))
			{
				int dx = centreX(i) - x;
				int dy = centreY(i / cols) - y;
				if (dx * dx + dy * dy < bestDistance)
				{
					bestDistance = dx * dx + dy * dy;
					best = i;
				}
			}
		}
		return best;
	}

	private boolean hasNeighbour(int i)
	{
		int[] next = neighbours(i);
		for (int k = 0; k < next.length; k++)
		{
			if (next[k] >= 0 && slots[next[k]] != EMPTY)
			{
				return true;
			}
		}
		return false;
	}

	/** The six cells around cell i, -1 where the grid ends. */
	private int[] neighbours(int i)
	{
		int r = i / cols;
		int c = i % cols;
		// In a shifted row the cells above and below are at c and c + 1; otherwise they are at c -
		// 1 and c.
		int shift = shifted(r) ? 1 : 0;
		int[] rc = { r, c - 1, r, c + 1, r - 1, c - 1 + shift, r - 1, c + shift, r + 1, c - 1 + shift, r + 1, c + shift };
		int[] next = new int[6];
		for (int k = 0; k < 6; k++)
		{
			int nr = rc[2 * k];
			int nc = rc[2 * k + 1];
			next[k] = nr >= 0 && nr < rows && nc >= 0 && nc < cols ? nr * cols + nc : -1;
		}
		return next;
	}

	private boolean shifted(int r)
	{
		return ((r + parity) & 1) == 1;
	}

	private int centreX(int i)
	{
		// With left at 20 and 16 px tiles, column 2 of a shifted row is centred at 20 + 8 + 32 + 8
		// = 68.
		return left + half + i % cols * cell + (shifted(i / cols) ? half : 0);
	}

	private int centreY(int r)
	{
		return clipY + offsetY + half + r * rowHeight;
	}

	/** The colour a bubble matches by, or -1 for the bubbles that match nothing. */
	private static int colourOf(int id)
	{
		if (id >= 0 && id < 7)
		{
			return id;
		}
		// Locked, steel and blocked bubbles match by their colour. The bonus bubble, stone,
		// fireball and bombs match nothing.
		return id >= 600 && id < 900 ? id % 100 : -1;
	}

	/** Plays the group of one colour around cell at: three or more pop; locks and blocks come off instead. */
	private int group(int at)
	{
		int colour = colourOf(slots[at]);
		boolean[] seen = new boolean[slots.length];
		int[] queue = new int[slots.length];
		int size = 0;
		queue[size++] = at;
		seen[at] = true;
		// This is a flood fill over same-colour neighbours. No cell enters the queue twice, so
		// slots.length is always enough.
		for (int q = 0; q < size; q++)
		{
			int[] next = neighbours(queue[q]);
			for (int k = 0; k < 6; k++)
			{
				if (next[k] >= 0 && !seen[next[k]] && colour >= 0 && colourOf(slots[next[k]]) == colour)
				{
					seen[next[k]] = true;
					queue[size++] = next[k];
				}
			}
		}
		// Groups of fewer than three, the shot included, stay on the grid.
		if (size < 3)
		{
			return 0;
		}
		Level level = GameCanvas.level;
		// A group of 4 calls neither hit.
		if (size == 3)
		{
			level.onSmallHit();
		}
		if (size >= 5)
		{
			level.onMidHit();
		}
		int popped = 0;
		for (int q = 0; q < size; q++)
		{
			int id = slots[queue[q]];
			// Steel stays. Locked and blocked bubbles become plain bubbles of their colour, and
			// only plain ones pop and count.
			if (id >= 700 && id < 800)
			{
				continue;
			}
			if (id >= 600)
			{
				slots[queue[q]] = colour;
			}
			else
			{
				popping[queue[q]] = true;
				popped++;
			}
		}
		return popped;
	}

	/** Marks the cells within radius rings of cell at, steel aside, to pop. */
	private int mark(int at, int radius)
	{
		int x = centreX(at);
		int y = centreY(at / cols);
		int popped = 0;
		for (int i = slots.length - 1; i >= 0; i--)
		{
			if (slots[i] != EMPTY && (slots[i] < 700 || slots[i] >= 800) && near(i, x, y, radius * cell + half))
			{
				popping[i] = true;
				popped++;
			}
		}
		return popped;
	}

	/** Counts the bubbles; marked ones start to blink, then pop. */
	private void count()
	{
		bubbleCount = 0;
		toClear = 0;
		poppingCount = 0;
		for (int i = slots.length - 1; i >= 0; i--)
		{
			if (slots[i] != EMPTY)
			{
				bubbleCount++;
				// Stones and steel do not have to be cleared.
				if (slots[i] != 14 && (slots[i] < 700 || slots[i] >= 800))
				{
					toClear++;
				}
				if (popping[i])
				{
					poppingCount++;
				}
			}
		}
		// Once something is marked, the blink runs for sweepSpeed * sweepCount ticks, 12 by
		// default. Marks added in the meantime do not restart it.
		if (poppingCount > 0 && popTimer == 0)
		{
			popTimer = sweepSpeed * sweepCount;
		}
	}

	/** Takes the marked bubbles off with their points, then drops what no longer hangs from the top. */
	private void pop()
	{
		Level level = GameCanvas.level;
		int n = 0;
		int x = 0;
		int y = 0;
		for (int i = slots.length - 1; i >= 0; i--)
		{
			if (popping[i])
			{
				popping[i] = false;
				int colour = colourOf(slots[i]);
				if (colour >= 0)
				{
					collectedColours[colour]++;
				}
				slots[i] = EMPTY;
				x = centreX(i);
				y = centreY(i / cols);
				n++;
			}
		}
		popTimer = 0;
		if (n > 0)
		{
			// The points show where the last bubble found was, the topmost one since the loop runs
			// downward. combo grows after scoring, so this pop scores with the previous combo.
			score(x, y, n * 100);
			level.delayCountdown(n * 100);
			level.popsToLevelUp -= n;
			combo++;
			drop();
		}
		count();
	}

	private void score(int x, int y, int points)
	{
		if (combo > 1)
		{
			X.gameScreen.showPointsTimes(x, y, combo, points);
		}
		else
		{
			X.gameScreen.showPoints(x, y, points);
		}
		GameCanvas.level.hero.addScore(points * combo);
	}

	private void drop()
	{
		boolean[] held = new boolean[slots.length];
		int[] queue = new int[slots.length];
		int size = 0;
		// Bubbles linked to the top row hang on; all others fall.
		for (int c = 0; c < cols; c++)
		{
			if (slots[c] != EMPTY)
			{
				held[c] = true;
				queue[size++] = c;
			}
		}
		for (int q = 0; q < size; q++)
		{
			int[] next = neighbours(queue[q]);
			for (int k = 0; k < 6; k++)
			{
				if (next[k] >= 0 && !held[next[k]] && slots[next[k]] != EMPTY)
				{
					held[next[k]] = true;
					queue[size++] = next[k];
				}
			}
		}
		int n = 0;
		int x = 0;
		int y = 0;
		for (int i = slots.length - 1; i >= 0; i--)
		{
			if (slots[i] != EMPTY && !held[i])
			{
				x = centreX(i);
				y = centreY(i / cols);
				// With no free particle slot, the bubble is still removed and scored, just not
				// shown falling.
				int slot = GameCanvas.particles.spawn(x - half, y - half, FixedMath.randomRange(1), 0, 0, 1, Particles.SPRITE, 0, 0);
				if (slot >= 0)
				{
					GameCanvas.particles.sprites[slot] = Assets.bubbleSprite;
					GameCanvas.particles.frames[slot] = frameFor(slots[i]);
				}
				slots[i] = EMPTY;
				n++;
			}
		}
		if (n > 0)
		{
			fallCount = n;
			// A fallen bubble is worth 200 points, times the combo.
			score(x, y, n * 200);
			GameCanvas.level.onCascade();
		}
	}

	/** The lowest line the grid may reach. */
	final int getBottom()
	{
		return GameCanvas.level.hero.launchY - Assets.tileSize;
	}

	/** The column of row where a bubble may be hung below it. */
	final int columnOf(int row)
	{
		for (int c = 0; c < cols; c++)
		{
			// The last row never qualifies. When no column is found, 0 is returned.
			if (slots[row * cols + c] != EMPTY && row + 1 < rows && slots[(row + 1) * cols + c] == EMPTY)
			{
				return c;
			}
		}
		return 0;
	}

	final boolean canPlace(int row, int col)
	{
		return row >= 0 && row < rows && col >= 0 && col < cols && slots[row * cols + col] == EMPTY;
	}

	final void placeAt(int row, int col, int type)
	{
		// There is no bounds check here, so call canPlace first.
		slots[row * cols + col] = type;
		count();
		advance();
	}

	final boolean isBusy()
	{
		return poppingCount > 0 || fallCount > 0;
	}

	/** The line the grid must not reach, red when it is near. */
	final void drawBottomLine(Graphics g)
	{
		g.setColor(nearBottom && (anim & 4) != 0 ? 0xff0000 : 0x404040);
		g.drawLine(left, getBottom(), right, getBottom());
	}

	/** The bubbles, and the colours still to be bubbleCount. */
	final void drawBoard(Graphics g)
	{
		// The clip reaches half a cell below the bottom line so the lowest bubbles show whole.
		g.setClip(left, clipY, right - left, getBottom() - clipY + half);
		Sprite s = Assets.bubbleSprite;
		for (int i = slots.length - 1; i >= 0; i--)
		{
			int id = slots[i];
			// Marked bubbles blink: they are hidden while bit 2 of popTimer is set.
			if (id == EMPTY || popping[i] && (popTimer & 2) != 0)
			{
				continue;
			}
			int x = centreX(i) - half;
			int y = centreY(i / cols) - half;
			if (id == 901)
			{
				drawBomb(g, x, y);
				continue;
			}
			if (id == 902)
			{
				drawColourBomb(g, x, y);
				continue;
			}
			s.setFrame(frameFor(id));
			s.setPosition(x, y);
			s.paint(g);
			if (id >= 600 && id < 700)
			{
				Assets.lockSprite.setPosition(x, y);
				Assets.lockSprite.paint(g);
			}
			else if (id >= 700 && id < 900)
			{
				// Steel gets frame 14 and blocked gets frame 12, painted over the colour frame.
				s.setFrame(id < 800 ? 14 : 12);
				s.paint(g);
			}
		}
		g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
		Level level = GameCanvas.level;
		int x = left + 4;
		int y = Assets.panelY + 8;
		for (int c = 0; c < Board.maxColors; c++)
		{
			if (level.getColourGoal(c) > 0)
			{
				level.slideGoalIcon(c, 2, 0);
				Assets.iconSprite.setFrame(c);
				Assets.iconSprite.setPosition(x + level.getGoalOffset(c), y);
				Assets.iconSprite.paint(g);
				Text.drawImageText(g, Assets.digitsImage, level.goalLabel(c), x + level.getGoalOffset(c) + cell + 2, y + 4, "0123456789:x");
				g.setClip(0, 0, Board.areaWidth, Board.areaHeight);
				x += 2 * cell + 2;
			}
		}
	}
}
