import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's images and sprites, with the sizes the drawing code lays them out by.
 * The art under /img is placeholder art: flat fills.
 */
final class Assets
{
	static Image skyImage, panelImage, frameImage, labelImage, backdropImage, bgImage;
	static Image bgLayer1, bgLayer2, bgLayer3, bgLayer4, markImage, vignetteImage, cursorImage;
	static Image tileImage, openImage, digitsImage, tempImage;

	static Sprite bubbleSprite, lockSprite, iconSprite, glowSprite, ringSprite, figureSprite, targetSprite;
	static Sprite dotSprite, cellSprite, arrowSprite, menuFrame, boxFrame, failFigure;

	static int tileSize = 16, spriteSize = 16, iconHeight = 16, ringSize = 4;
	static int figureWidth = 40, figureHeight = 16, targetWidth = 16, targetHeight = 16;
	static int cellWidth = 24, cellHeight = 24, cursorWidth = 24, cursorHeight = 24;
	static int digitWidth = 6, digitHeight = 8, dotWidth = 8, hudTile = 6, hudWidth = 20, barHeight = 12;
	static int hudBase = barHeight, boxStep = 10, scoreX, scoreY = 4, spacing = 16, blinkOffset = 12;
	static int failWidth, failHeight, levelUpBonus = 500;
	static int panelX = 0, panelY = Board.areaHeight - 68;
	/** A world page of the map is one screen wide; a slide moves it by that much. */
	static int pageWidth = Board.areaWidth, slideLimit = pageWidth;
	/** Points and falling bubbles are drawn between the walls. */
	static int clipX, clipWidth;

	private static int loadedSky = -1;

	static
	{
		// One try covers every image: the first one that fails is logged, and it and every image
		// after it in this list stay null.
		try
		{
			panelImage = image("panel");
			frameImage = image("frame");
			labelImage = image("label");
			bgImage = image("bg0");
			bgLayer1 = image("bg1");
			bgLayer2 = image("bg2");
			bgLayer3 = image("bg3");
			bgLayer4 = image("bg4");
			markImage = image("lock");
			vignetteImage = image("vignette");
			cursorImage = image("cursor");
			tileImage = image("tile");
			openImage = image("open");
			digitsImage = image("digits");
		}
		catch (IOException e)
		{
			Log.log(e.toString());
		}
		// loadSprite throws a RuntimeException for a missing image, so a missing sprite sheet
		// stops this class from initialising, unlike the images above.
		bubbleSprite = FixedMath.loadSprite("/img/bubbles.png", 16, 1);
		// A second sprite of the same sheet, so the frame and position set for goal icons leave
		// bubbleSprite alone; menuFrame and boxFrame are split the same way.
		iconSprite = FixedMath.loadSprite("/img/bubbles.png", 16, 1);
		lockSprite = FixedMath.loadSprite("/img/lockmark.png", 1, 1);
		glowSprite = FixedMath.loadSprite("/img/glow.png", 1, 1);
		ringSprite = FixedMath.loadSprite("/img/ring.png", 9, 1);
		figureSprite = FixedMath.loadSprite("/img/figure.png", 4, 1);
		targetSprite = FixedMath.loadSprite("/img/target.png", 1, 1);
		dotSprite = FixedMath.loadSprite("/img/dots.png", 2, 1);
		cellSprite = FixedMath.loadSprite("/img/cells.png", 6, 1);
		arrowSprite = FixedMath.loadSprite("/img/arrows.png", 4, 1);
		menuFrame = FixedMath.loadSprite("/img/frame9.png", 3, 3);
		boxFrame = FixedMath.loadSprite("/img/frame9.png", 3, 3);
	}

	private static Image image(String name) throws IOException
	{
		return Image.createImage("/img/" + name + ".png");
	}

	/** Loads the sky of world n, the backdrop its levels are played on. */
	static final void loadSky(int n)
	{
		Log.log("Assets.loadSky(" + n + ") - in");
		// Asking again for the sky already loaded does nothing. On failure loadedSky is unchanged,
		// so the next call retries, and skyImage keeps the previous sky.
		if (n != loadedSky)
		{
			try
			{
				skyImage = image("sky" + n);
				loadedSky = n;
			}
			catch (IOException e)
			{
				Log.log(e.toString());
			}
		}
		Log.log("Assets.loadSky() - out");
	}

	/** Paints the soft keys of the map: with keys 2 the left one selects, the right one goes back. */
	static final void drawSoftKeys(int keys, Graphics g)
	{
		// With keys 1 or less only BACK is painted.
		if (keys > 1)
		{
			X.gameScreen.drawSoftKey(g, X.texts.getString("SELECT"), false);
		}
		X.gameScreen.drawSoftKey(g, X.texts.getString("BACK"), true);
	}
}
