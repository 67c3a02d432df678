import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs X in MicroEmulator without a window, its loop stopped, so that a test steps it tick by tick.
 */
final class Game
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	private static boolean started;

	/** Starts X once per JVM, then begins every test from a fresh start of the game with no saved records. */
	static GameCanvas start() throws Exception
	{
		if (!started)
		{
			started = true;
			// With the system class loader, the X statics the tests read are those of the running
			// MIDlet.
			Headless.main(new String[] { "--usesystemclassloader", "X" });
			// Waits at most 30 s for the canvas to be shown.
			long end = System.currentTimeMillis() + 30000;
			while ((X.gameScreen == null || !X.gameScreen.isShown()) && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
			settle();
		}
		GameCanvas canvas = X.gameScreen;
		// Stops the game's own loop so that only step advances it.
		canvas.hideNotify();
		// Deleting every record store keeps progress saved by an earlier test from reaching this
		// one.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			RecordStore.deleteRecordStore(stores[i]);
		}
		// Runs after the stores are gone, so the game starts with no saved records.
		canvas.init();
		return canvas;
	}

	/** Waits until the emulator's event thread has run the events queued before this call. */
	static void settle() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(X.app).callSerially(done::countDown);
		// Gives up after 5 s even if the event thread has not got there.
		done.await(5, TimeUnit.SECONDS);
	}

	static void step(int ticks)
	{
		for (int i = 0; i < ticks; i++)
		{
			X.gameScreen.tick();
		}
	}

	/** Presses and lets go of a key, one tick apart. */
	static void press(int keyCode)
	{
		X.gameScreen.keyPressed(keyCode);
		step(1);
		X.gameScreen.keyReleased(keyCode);
	}

	/** Goes down the menu shown to the entry with the text of id, and chooses it. */
	static void choose(String id)
	{
		String text = X.texts.getString(id);
		// At most 20 presses; if the text is never found, FIRE chooses whatever entry is selected.
		for (int i = 0; i < 20 && !text.equals(X.gameScreen.titles.elementAt(X.gameScreen.selected)); i++)
		{
			press(DOWN);
		}
		press(FIRE);
	}
}
