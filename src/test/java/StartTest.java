/*
 * Checks that a fresh start shows the game canvas with the main menu, holding Story and Exit, and
 * that after ten ticks its transition has ended at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheMainMenuWithItsEntries() throws Exception
	{
		Game.start();
		assertSame(X.gameScreen, Display.getDisplay(X.app).getCurrent());
		assertNotNull(GameCanvas.level);
		assertEquals(GameCanvas.MENU, GameCanvas.screen);
		assertTrue(X.gameScreen.titles.contains("Story"));
		assertTrue(X.gameScreen.titles.contains("Exit"));
		Game.step(10);
		assertEquals(0, X.gameScreen.transition);
	}
}
