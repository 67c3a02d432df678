/*
 * Drives arcade mode through the headless game. Each test opens a new game from the main menu via
 * arcade, steps the loop tick by tick and checks that rows keep coming, that game over keeps the
 * best score, that a game left is saved and continued, that cleared waves are replaced and that
 * the timed kind ends. Game.start at the head of arcade deletes every record store, so no test
 * sees what another one saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Arcade: rows that keep coming, game over with the best score, a game saved and continued, and its kinds.
 */
public class ArcadeTest
{
	/**
	 * Starts fresh and picks ARCADE, then the given kind, from the menus. Fails unless play began
	 * in arcade mode, and returns the level so the test can change it directly.
	 */
	static Level arcade(String kind) throws Exception
	{
		Game.start();
		Game.choose("ARCADE");
		Game.choose(kind);
		assertEquals(GameCanvas.PLAY, GameCanvas.screen);
		assertTrue(GameCanvas.level.arcadeMode);
		return GameCanvas.level;
	}

	static void untilScreen(int screen)
	{
		// Stops after 300 ticks and then asserts, so a screen that never comes fails the test
		// instead of hanging it.
		for (int i = 0; i < 300 && GameCanvas.screen != screen; i++)
		{
			Game.step(1);
		}
		assertEquals(screen, GameCanvas.screen);
	}

	@Test
	public void rowsComeDownUntilGameOverKeepsTheBestScore() throws Exception
	{
		Level level = arcade("ARCADE_0");
		int rows = level.board.lowestRow();
		// Steps until one more row shows, with two ticks of slack over 15000 / 30, so a board that
		// never moves fails the assert below.
		for (int i = 0; i < 15000 / 30 + 2 && level.board.lowestRow() == rows; i++)
		{
			Game.step(1);
		}
		assertEquals(rows + 1, level.board.lowestRow());
		level.hero.score = 1234;
		// The same call that stops the board in PlayTest's bottom test, so the game goes on to
		// GAME_OVER. init must then keep 1234 as the best score and count one restart.
		level.board.placeAt(7, 0, 1);
		untilScreen(GameCanvas.GAME_OVER);
		assertEquals(1234, level.bestScore);
		X.gameScreen.init();
		assertEquals(1234, GameCanvas.level.bestScore);
		assertEquals(1, GameCanvas.level.arcadeRestarts);
	}

	@Test
	public void aGameLeftIsSavedAndContinuedWhereItStopped() throws Exception
	{
		Level level = arcade("ARCADE_0");
		// Waits up to 40 ticks for a bubble in the launcher, so the bubble in hand can be compared
		// after continuing.
		for (int i = 0; i < 40 && level.hero.spriteId == PlayTest.EMPTY; i++)
		{
			Game.step(1);
		}
		int inHand = level.hero.spriteId;
		level.hero.score = 777;
		level.board.slots[0] = 901;
		Game.press(Game.BACK);
		assertEquals(GameCanvas.MENU, GameCanvas.screen);
		X.gameScreen.init();
		Game.choose("ARCADE");
		// With a game saved, the arcade menu's first entry is CONTINUE.
		assertEquals(X.texts.getString("CONTINUE"), X.gameScreen.titles.elementAt(0));
		Game.choose("CONTINUE");
		assertEquals(GameCanvas.PLAY, GameCanvas.screen);
		assertEquals(777, GameCanvas.level.hero.score);
		assertEquals(901, GameCanvas.level.board.slots[0]);
		assertEquals(inHand, GameCanvas.level.hero.spriteId);
		assertEquals(0, GameCanvas.level.hero.state);
		Game.press(Game.BACK);
		// Starting and leaving another kind must still leave a game to continue.
		Game.choose("ARCADE");
		Game.choose("ARCADE_1");
		Game.press(Game.BACK);
		Game.choose("ARCADE");
		assertEquals(X.texts.getString("CONTINUE"), X.gameScreen.titles.elementAt(0));
	}

	@Test
	public void aClearedWaveBringsTheNextOne() throws Exception
	{
		Level level = arcade("ARCADE_1");
		assertEquals(3, level.board.kind);
		Game.step(10);
		int rows = level.board.lowestRow();
		// No shots left and nothing held count as a cleared wave. Ten ticks later the next wave
		// must have 19 shots left and three more rows.
		level.board.shotsLeft = 0;
		level.board.held = Slots.EMPTY;
		Game.step(10);
		assertEquals(20 - 1, level.board.shotsLeft);
		assertEquals(rows + 3, level.board.lowestRow());
	}

	@Test
	public void timeAttackEndsAMinuteAfterItsStart() throws Exception
	{
		Level level = arcade("ARCADE_2");
		Game.step(100);
		assertFalse(level.board.stopped);
		// 30 short of 60000, so the game must reach GAME_OVER within untilScreen's 300 ticks.
		level.timer = 60000 - 30;
		untilScreen(GameCanvas.GAME_OVER);
	}
}
