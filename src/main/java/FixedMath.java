import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Integer trigonometry in 8.8 fixed point (1.0 is 256), random numbers and image loading.
 */
final class FixedMath
{
	/**
	 * sin and cos need setup first, since the table is null until then.
	 */
	private static int[] sines = null;

	private static int step = 1;

	private static final Random random = new Random();

	/** Builds the sine table for 0 to 90 degrees, one entry every degreeStep degrees. */
	static final void setup(int degreeStep)
	{
		step = degreeStep;
		sines = new int[90 / step + 1];
		for (int i = 0; i < sines.length; i++)
		{
			// Values round to the nearest integer, so 30 degrees gives 128.
			sines[i] = (int) (Math.sin(Math.toRadians(i * step)) * 256 + 0.5);
		}
	}

	/** The sine of an angle in degrees, 256 being 1. */
	static final int sin(int degrees)
	{
		// The angle is folded into 0 to 359, so -30 becomes 330. Angles 91 to 179 mirror onto 89
		// to 1, and 180 to 359 negate: sin(210) is -128.
		int a = (degrees % 360 + 360) % 360;
		if (a < 180)
		{
			return sines[(a <= 90 ? a : 180 - a) / step];
		}
		return -sin(a - 180);
	}

	static final int cos(int degrees)
	{
		return sin(degrees + 90);
	}

	/** A number from 0 to n - 1. */
	static final int randomBelow(int n)
	{
		// n must be positive, since % 0 throws ArithmeticException.
		return (random.nextInt() & 0x7fffffff) % n;
	}

	/** A number from -n to n. */
	static final int randomRange(int n)
	{
		return randomBelow(2 * n + 1) - n;
	}

	/** Loads an image as a sprite of cols x rows frames. */
	static final Sprite loadSprite(String path, int cols, int rows)
	{
		try
		{
			Image image = Image.createImage(path);
			return new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
		}
		catch (IOException e)
		{
			throw new RuntimeException(path + ": " + e);
		}
	}
}
