import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays a text out in lines that fit a width, to be painted later with the current font.
 */
final class Text2
{
	/** The lines of the text laid out last. */
	static Vector lines = new Vector();

	private static boolean centered;

	/** Breaks text into lines no wider than width, as many as fit in height; align 1 centres them. */
	static final void drawTitle(String text, int width, int height, int align)
	{
		lines.removeAllElements();
		centered = align == 1;
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start <= text.length() && lines.size() < height / Text.fontHeight)
		{
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
			{
				end++;
			}
			String word = text.substring(start, end);
			if (line.length() > 0 && Text.textWidth(line.toString() + " " + word) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0 && word.length() > 0)
			{
				line.append(' ');
			}
			line.append(word);
			if ((end >= text.length() || text.charAt(end) == '\n') && lines.size() < height / Text.fontHeight)
			{
				lines.addElement(line.toString().trim());
				line.setLength(0);
			}
			start = end + 1;
		}
	}

	/** Paints the lines from first on, from y down to bottom, inside the clip. */
	static final void draw(Graphics g, int first, int y, int bottom)
	{
		for (int i = first; i < lines.size() && y + Text.fontHeight <= bottom; i++)
		{
			y += Text.fontHeight;
			if (centered)
			{
				Text.drawTextCentered((String) lines.elementAt(i), y, g, 0);
			}
			else
			{
				Text.drawTextLeft((String) lines.elementAt(i), y, g, 0);
			}
		}
	}
}
