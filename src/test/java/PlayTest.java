/*
 * Plays the first story level through the game loop and checks the rules of the grid: a bubble
 * swapped and shot, snapping to a free cell, groups of three popping, a row added while a group
 * blinks, loose bubbles falling and the grid reaching the bottom. Each test starts from play,
 * which reaches level 1 with a bubble loaded. grid then rewrites the slots directly, so each case
 * starts from a known layout. Positions passed to collide are given shifted left by 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A level of the story played through the loop, and the rules of the grid it rests on.
 */
public class PlayTest
{
	/**
	 * The free-slot marker, used both for empty grid cells and for a launcher with no bubble.
	 */
	static final int EMPTY = Slots.EMPTY;

	BubbleGrid board;

	/** From the main menu to the map, then level 1: played until the first bubble is in the launcher. */
	static BubbleGrid playFirstLevel() throws Exception
	{
		Game.start();
		Game.choose("STORY");
		Game.press(Game.FIRE);
		assertEquals(GameCanvas.PLAY, GameCanvas.screen);
		// Waits at most 40 ticks for the launcher to get its first bubble.
		for (int i = 0; i < 40 && GameCanvas.level.hero.spriteId == EMPTY; i++)
		{
			Game.step(1);
		}
		return GameCanvas.level.board;
	}

	/** Empties the grid but for the given cells, row by row from the top: ids, or EMPTY for none. */
	static void grid(BubbleGrid board, int[] cells)
	{
		for (int i = 0; i < board.slots.length; i++)
		{
			// Slots past the given cells are freed, so nothing from the level's own layout
			// remains.
			board.slots[i] = i < cells.length ? cells[i] : EMPTY;
		}
	}

	@Before
	public void play() throws Exception
	{
		board = playFirstLevel();
	}

	@Test
	public void aSwappedBubbleShotThroughTheLoopPopsAGroupAndScores()
	{
		Player hero = GameCanvas.level.hero;
		int c = board.held;
		int other = hero.spriteId;
		// UP swaps the launcher's bubble with the held one.
		Game.press(Game.UP);
		assertEquals(c, hero.spriteId);
		assertEquals(other, board.held);
		// Slot 0 gets a different id, and slots 3 and 4 get two of id c, so a shot of c can make
		// three.
		grid(board, new int[] { (c + 1) % 3, EMPTY, EMPTY, c, c });
		Game.press(Game.LEFT);
		// One LEFT press sets the angle to 88, and RIGHT turns it back the other way before the
		// shot.
		assertEquals(88, hero.angle);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		for (int i = 0; i < 100 && board.slots[3] != EMPTY; i++)
		{
			Game.step(1);
		}
		assertEquals(EMPTY, board.slots[3]);
		assertEquals(EMPTY, board.slots[4]);
		assertEquals((c + 1) % 3, board.slots[0]);
		// The three popped bubbles score 300, while the bubble of the other id at slot 0 stays.
		assertEquals(300, hero.score);
		assertTrue(X.gameScreen.holdCount > 0);
	}

	@Test
	public void aBubbleSnapsToTheNearestFreeCellBesideTheGrid()
	{
		grid(board, new int[] { 0, 1, 2 });
		// A bubble far from the grid hits nothing. One near the top snaps into slot 8, and one
		// farther right into slot 7.
		assertFalse(board.collide(100 << 4, 100 << 4, 2, -6, 1));
		assertTrue(board.collide(40 << 4, 32 << 4, 2, -6, 1));
		assertEquals(1, board.slots[8]);
		assertTrue(board.collide(150 << 4, 22 << 4, 2, -6, 0));
		assertEquals(0, board.slots[7]);
	}

	@Test
	public void threeOfAColourPopButTwoStay()
	{
		grid(board, new int[] { 1, 1, EMPTY, 2 });
		// A 2 beside the two 1s sticks at slot 10 and pops nothing. The next 1 makes three, which
		// are marked to pop and are gone after sweepSpeed * sweepCount ticks, leaving the 2 at
		// slot 3 and three of id 1 collected.
		assertTrue(board.collide(72 << 4, 30 << 4, 2, -6, 2));
		assertEquals(2, board.slots[10]);
		assertEquals(0, board.poppingCount);
		assertTrue(board.collide(32 << 4, 30 << 4, 2, -6, 1));
		assertEquals(3, board.poppingCount);
		Game.step(board.sweepSpeed * board.sweepCount);
		assertEquals(EMPTY, board.slots[0]);
		assertEquals(EMPTY, board.slots[8]);
		assertEquals(2, board.slots[3]);
		assertEquals(3, board.getCollected(1));
	}

	@Test
	public void aRowComingInWhileAGroupBlinksTakesTheGroupsMarksDown()
	{
		int cols = Board.gridCols;
		grid(board, new int[] { 1, 1, EMPTY, 2 });
		assertTrue(board.collide(32 << 4, 30 << 4, 2, -6, 1));
		assertEquals(3, board.poppingCount);
		// A new row comes in while three bubbles blink. After the sweep the top row is full, the
		// popped cells, moved down one row with the rest, are empty, and the 2 from slot 3 sits at
		// cols + 3.
		board.spawnRow(14);
		Game.step(board.sweepSpeed * board.sweepCount);
		for (int c = 0; c < cols; c++)
		{
			assertTrue(board.slots[c] != EMPTY);
		}
		assertEquals(EMPTY, board.slots[cols]);
		assertEquals(EMPTY, board.slots[cols + 1]);
		assertEquals(EMPTY, board.slots[2 * cols]);
		assertEquals(2, board.slots[cols + 3]);
	}

	@Test
	public void whatNoLongerHangsFromTheTopFalls()
	{
		// The 5s at slots 8 and 9 hang only from the 1s, so popping the 1s drops them. The 4 at
		// slot 3 stays, leaving toClear at 1.
		grid(board, new int[] { 1, 1, EMPTY, 4, EMPTY, EMPTY, EMPTY, EMPTY, 5, 5 });
		assertTrue(board.collide(58 << 4, 22 << 4, 2, -6, 1));
		Game.step(board.sweepSpeed * board.sweepCount);
		assertEquals(EMPTY, board.slots[8]);
		assertEquals(EMPTY, board.slots[9]);
		assertTrue(board.hasFalling());
		assertEquals(4, board.slots[3]);
		assertEquals(1, board.toClear);
	}

	@Test
	public void theGridReachingTheBottomFailsTheLevel()
	{
		grid(board, new int[] { 1 });
		// This placeAt call stops the board at once, and the FAILED screen must follow within 100
		// ticks.
		board.placeAt(7, 0, 2);
		assertTrue(board.stopped);
		for (int i = 0; i < 100 && GameCanvas.screen == GameCanvas.PLAY; i++)
		{
			Game.step(1);
		}
		assertEquals(GameCanvas.FAILED, GameCanvas.screen);
	}
}
