import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Short-lived things drawn over the level: points that rise, bounce marks, falling bubbles and items.
 */
final class Particles
{
	/** Kinds: a number that rises, a multiplied number, a bounce count, a sprite frame. */
	static final int POINTS = 0;
	static final int TIMES = 1;
	static final int BOUNCE = 2;
	static final int SPRITE = 16;

	/**
	 * The table size: once all 32 slots are in use, spawn returns -1 and the new particle is
	 * dropped.
	 */
	private static final int MAX = 32;

	/** Ticks left for each slot; Slots.EMPTY marks a free slot. */
	int[] ticksLeft = new int[MAX];
	int[] kinds = new int[MAX];
	int[] frames = new int[MAX];
	Sprite[] sprites = new Sprite[MAX];
	private int[] x = new int[MAX];
	private int[] y = new int[MAX];
	private int[] velX = new int[MAX];
	private int[] velY = new int[MAX];
	private int[] accX = new int[MAX];
	private int[] accY = new int[MAX];
	private int[] values = new int[MAX];

	final void init()
	{
		Slots.clear(ticksLeft);
	}

	/**
	 * Starts a particle at x, y moving by velX, velY pixels a step, which change by accX, accY.
	 * It lives for life steps, or while on screen when life is 0. Returns its slot, or -1 when all are taken.
	 */
	final int spawn(int x, int y, int velX, int velY, int accX, int accY, int kind, int value, int life)
	{
		// A life of 0 is stored as Integer.MAX_VALUE, so the countdown never runs out in play and
		// the particle is freed only when it drops below Board.areaHeight.
		int slot = Slots.add(ticksLeft, life > 0 ? life : Integer.MAX_VALUE);
		if (slot >= 0)
		{
			this.x[slot] = x;
			this.y[slot] = y;
			this.velX[slot] = velX;
			this.velY[slot] = velY;
			this.accX[slot] = accX;
			this.accY[slot] = accY;
			kinds[slot] = kind;
			values[slot] = value;
			frames[slot] = 0;
			// A SPRITE particle needs its sprite set after spawn, since paint calls setFrame on
			// it.
			sprites[slot] = null;
		}
		return slot;
	}

	/** Moves every particle one step and frees those whose time is up or that left the screen. */
	final void update()
	{
		for (int i = MAX - 1; i >= 0; i--)
		{
			if (ticksLeft[i] != Slots.EMPTY)
			{
				// Position moves by the old velocity before acceleration is added: with y 100,
				// velY -3 and accY 1, y goes 97, 95, 94.
				x[i] += velX[i];
				y[i] += velY[i];
				velX[i] += accX[i];
				velY[i] += accY[i];
				// Only falling below the area frees a particle early; leaving by the top or the
				// sides does not.
				if (--ticksLeft[i] <= 0 || y[i] > Board.areaHeight)
				{
					ticksLeft[i] = Slots.EMPTY;
				}
			}
		}
	}

	final void paint(Graphics g)
	{
		Text.setFontSize(8);
		g.setFont(Text.font);
		for (int i = MAX - 1; i >= 0; i--)
		{
			if (ticksLeft[i] == Slots.EMPTY)
			{
				continue;
			}
			if (kinds[i] == SPRITE)
			{
				sprites[i].setFrame(frames[i]);
				sprites[i].setPosition(x[i], y[i]);
				sprites[i].paint(g);
				continue;
			}
			// The shared buffer may still hold text from other drawing, so it is emptied first.
			GameCanvas.textBuffer.setLength(0);
			if (kinds[i] == TIMES)
			{
				// TIMES shows its multiplier first: frames 3 and value 50 give "x3 +50".
				GameCanvas.textBuffer.append('x').append(frames[i]).append(' ');
			}
			// Zero and negative values get no plus sign; a negative number brings its own minus.
			if (kinds[i] != BOUNCE && values[i] > 0)
			{
				GameCanvas.textBuffer.append('+');
			}
			GameCanvas.textBuffer.append(values[i]);
			String s = GameCanvas.textBuffer.toString();
			// Black copy one pixel down and right as a shadow, then the text in red when negative,
			// else white.
			g.setColor(0);
			g.drawString(s, x[i] + 1, y[i] + 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(values[i] < 0 ? 0xff4040 : 0xffffff);
			g.drawString(s, x[i], y[i], Graphics.TOP | Graphics.HCENTER);
		}
	}
}
