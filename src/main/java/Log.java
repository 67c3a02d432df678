/**
 * Writes the game's trace lines to the console.
 */
final class Log
{
	/**
	 * Every trace line goes to standard output, one call per line.
	 */
	static final void log(String s)
	{
		System.out.println(s);
	}
}
