/*
 * Plays the story mode: the level map, a won level that opens the next one and stays open after
 * init reloads, worlds unlocked from play counts, the map cursor crossing into the next world, and
 * a lost level retried. winWithOneShot, which MenusTest also uses, arranges the grid so that one
 * shot clears it. The score set beforehand decides whether the level ends won or failed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The story: the level map, a level won and the next one opened, progress kept, a level lost.
 */
public class StoryTest
{
	static final int EMPTY = Slots.EMPTY;

	/** Leaves two bubbles of the shot's colour on the grid above the launcher and shoots the third. */
	static void winWithOneShot(int score)
	{
		Level level = GameCanvas.level;
		for (int i = 0; i < 40 && level.hero.spriteId == EMPTY; i++)
		{
			Game.step(1);
		}
		int c = level.hero.spriteId;
		PlayTest.grid(level.board, new int[] { EMPTY, EMPTY, EMPTY, c, c });
		// Set before the shot, the score decides the end screen: 0 fails the level, while 8000 and
		// 3000 win it.
		level.hero.score = score;
		Game.press(Game.FIRE);
		// Steps until the screen leaves PLAY, for at most 300 ticks.
		for (int i = 0; i < 300 && GameCanvas.screen == GameCanvas.PLAY; i++)
		{
			Game.step(1);
		}
	}

	@Test
	public void aLevelWonOpensTheNextAndProgressIsKept() throws Exception
	{
		Game.start();
		Game.choose("STORY");
		assertEquals(GameCanvas.MAP, GameCanvas.screen);
		// Two RIGHT presses move the map cursor from level 0 to level 2.
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(2, GameCanvas.level.getCurrentLevel());
		winWithOneShot(8000);
		assertEquals(GameCanvas.COMPLETE, GameCanvas.screen);
		// A score of 8000 earns level 2 one star.
		assertEquals(1, GameCanvas.level.getStarRankFor(2));
		// level 3 counts down from two minutes: won at once, it is well under its 80 s for the bonus
		assertEquals(8000 + 300 + 100 + 150, GameCanvas.level.scores[2]);
		assertEquals(3, GameCanvas.level.getCurrentLevel());
		assertTrue(GameCanvas.level.isLevelOpen());

		// init reloads the saved game, which puts the map cursor at column 3 with level 3 still
		// open.
		X.gameScreen.init();
		assertEquals(3, GameCanvas.level.mapColumn);
		assertTrue(GameCanvas.level.isLevelOpen());
		Game.choose("STORY");
		Game.press(Game.FIRE);
		assertEquals(GameCanvas.PLAY, GameCanvas.screen);
		assertEquals(3, GameCanvas.level.getCurrentLevel());
	}

	@Test
	public void theFifthWorldsTilesOpenFromItsOwnLevelsPlayed() throws Exception
	{
		Game.start();
		// playCounts is private, so it is read by reflection and changed in place before STATS is
		// saved.
		Field field = Level.class.getDeclaredField("playCounts");
		field.setAccessible(true);
		byte[] playCounts = (byte[]) field.get(GameCanvas.level);
		for (int i = 40; i < 48; i++)
		{
			playCounts[i] = 1;
		}
		GameCanvas.level.saveGame("STATS", true);
		X.gameScreen.init();
		// Eight levels played from 40 to 47 open tiles 42 to 49, while tiles 32 to 39 stay locked.
		for (int i = 42; i < 50; i++)
		{
			assertEquals("tile " + i, 0, GameCanvas.level.lockFlags[i]);
		}
		for (int i = 32; i < 40; i++)
		{
			assertEquals("tile " + i, 1, GameCanvas.level.lockFlags[i]);
		}
	}

	@Test
	public void aLockedLevelDoesNotStartAndTheCursorCrossesIntoTheNextWorld() throws Exception
	{
		Game.start();
		Game.choose("STORY");
		// DOWN then FIRE keeps the MAP screen, because the chosen level is locked.
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(GameCanvas.MAP, GameCanvas.screen);
		Game.press(Game.UP);
		for (int i = 0; i < 4; i++)
		{
			Game.press(Game.RIGHT);
		}
		assertEquals(1, GameCanvas.level.worldIndex);
		assertEquals(0, GameCanvas.level.mapColumn);
		assertEquals(0, GameCanvas.level.displayWorld);
		// displayWorld lags behind worldIndex until the slide has run. After a quarter of
		// slideLimit ticks the first layout entry sits one page width to the left of the centred
		// page.
		Game.step(Assets.slideLimit / 4);
		assertEquals(1, GameCanvas.level.displayWorld);
		assertEquals((Board.areaWidth - Assets.pageWidth >> 1) - Assets.pageWidth, Board.layout[0][0]);
		// The level under the cursor is locked, so FIRE leaves the map shown.
		Game.press(Game.FIRE);
		assertEquals(GameCanvas.MAP, GameCanvas.screen);
	}

	@Test
	public void aLostLevelShowsTheFailedScreenAndCanBeRetried() throws Exception
	{
		Game.start();
		Game.choose("STORY");
		Game.press(Game.FIRE);
		// With a score of 0 the one-shot clear ends in FAILED.
		winWithOneShot(0);
		assertEquals(GameCanvas.FAILED, GameCanvas.screen);
		assertEquals("LEVEL FAILED", Text.lines.elementAt(0));
		Game.step(20);
		// After twenty ticks the fail panel is centred across the area.
		assertEquals((Board.areaWidth - Assets.failWidth) / 2, GameCanvas.failX);
		Game.choose("RETRY");
		assertEquals(GameCanvas.PLAY, GameCanvas.screen);
		// RETRY restarts level 0 with its board running again.
		assertEquals(0, GameCanvas.level.getCurrentLevel());
		assertFalse(GameCanvas.level.board.stopped);
	}
}
