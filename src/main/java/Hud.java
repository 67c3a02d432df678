/**
 * What the head-up display keeps between games.
 */
final class Hud
{
	/** Stars of the last level won, read back with the stats. */
	static int stars = 0;
}
