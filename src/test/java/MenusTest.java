/*
 * Checks the menu screens and pausing. A bonus pops up an achievement that holds the level end,
 * and the achievements list shows it. Statistics add up a won level, and the lines of help and
 * about fit the screen. A pause and resume go through MicroEmulator's MIDlet access. Each test
 * starts from Game.start or PlayTest.playFirstLevel, so records saved by earlier tests are gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Achievements, statistics, help and about, and pausing the game.
 */
public class MenusTest
{
	@Test
	public void anAchievementPopsUpHoldsTheLevelEndAndIsListed() throws Exception
	{
		BubbleGrid board = PlayTest.playFirstLevel();
		// triggerBonus must set held to 11, start a popup timer of 1000 for the Bonus achievement
		// and mark it as pending.
		board.triggerBonus();
		assertEquals(11, board.held);
		assertEquals(1000, X.gameScreen.popupTimer);
		assertEquals("Bonus", X.gameScreen.achievementNames[X.gameScreen.popupId]);
		assertTrue(GameCanvas.level.achievementPending);
		// One tick more than 1000 / 30 lets the popup timer run out, which clears the pending
		// flag.
		Game.step(1000 / 30 + 1);
		assertFalse(GameCanvas.level.achievementPending);

		X.gameScreen.init();
		Game.choose("ACHIEVEMENTS");
		// The list has 12 entries: after the bonus the eleventh reads yes, while the tenth still
		// reads -.
		assertEquals(12, X.gameScreen.titles.size());
		assertEquals("yes", X.gameScreen.subtitles.elementAt(10));
		assertEquals("-", X.gameScreen.subtitles.elementAt(9));
		// BACK leaves the list for the main menu, whose first entry is Story.
		Game.press(Game.BACK);
		assertEquals("Story", X.gameScreen.titles.elementAt(0));
	}

	@Test
	public void statisticsShowWhatALevelWonAdds() throws Exception
	{
		Game.start();
		Game.choose("STORY");
		Game.press(Game.FIRE);
		StoryTest.winWithOneShot(3000);
		Game.choose("MAP");
		Game.press(Game.BACK);
		// and a level of the last twenty, won before
		GameCanvas.level.scores[50] = 2000;
		Game.choose("STATISTICS");
		// 3000 plus the 300, 100 and 150 that the one-shot win adds, as StoryTest sums them too,
		// plus the 2000 set in scores[50].
		assertEquals(Integer.toString(3000 + 300 + 100 + 150 + 2000), X.gameScreen.subtitles.elementAt(0));
		assertEquals("1", X.gameScreen.subtitles.elementAt(5));
		assertEquals("3%", X.gameScreen.subtitles.elementAt(6));
	}

	@Test
	public void helpAndAboutShowTheirTextsInFull() throws Exception
	{
		Game.start();
		Game.choose("HELP");
		assertEquals(GameCanvas.PAGE, GameCanvas.screen);
		assertTrue(Text.lines.size() > 10);
		for (int i = 0; i < Text.lines.size(); i++)
		{
			// Each line must fit in the area width less 16. One DOWN press per line moves the
			// selection to the last line.
			assertTrue(Text.textWidth((String) Text.lines.elementAt(i)) <= Board.areaWidth - 16);
			Game.press(Game.DOWN);
		}
		assertEquals(Text.lines.size() - 1, X.gameScreen.selected);
		Game.press(Game.BACK);
		Game.choose("ABOUT");
		assertEquals("Candy Bubble Splash", Text.lines.elementAt(0));
		assertTrue(Text.lines.contains("Art: placeholder."));
	}

	/** Paused and resumed as MicroEmulator's window does it; here the loop runs in its own thread. */
	@Test
	public void aPausedLevelStaysWhereItWasAndGoesOnWhenResumed() throws Exception
	{
		PlayTest.playFirstLevel();
		Level level = GameCanvas.level;
		level.hero.angle = 60;
		level.hero.shooting = true;
		// Pauses through the MIDlet's own lifecycle, which must stop the shot in flight while
		// keeping the aim.
		MIDletAccess access = MIDletBridge.getMIDletAccess(X.app);
		access.pauseApp();
		assertFalse(level.hero.shooting);
		access.startApp();
		// setCurrent's event queues a hideNotify behind it: the second wait runs after that one too
		Game.settle();
		Game.settle();
		assertSame(level, GameCanvas.level);
		assertEquals(60, level.hero.angle);
		assertEquals(GameCanvas.PLAY, GameCanvas.screen);
		int timer = level.timer;
		// Waits up to five seconds for the loop thread to move the timer. hideNotify then runs
		// before the assert, as Game.start also calls it, so the loop is stopped for the next
		// test.
		for (long end = System.currentTimeMillis() + 5000; level.timer == timer && System.currentTimeMillis() < end;)
		{
			Thread.sleep(10);
		}
		X.gameScreen.hideNotify();
		assertTrue(level.timer != timer);
	}
}
