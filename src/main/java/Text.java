/*
 * Loads device fonts and draws text: a shared static font chosen by setFontSize, helpers that
 * align strings inside the current clip, image-strip fonts drawn one glyph at a time by clipping,
 * and a word wrapper that fills the static lines vector for drawLines. Instances look up localized
 * strings: readString scans a binary resource holding a count and then key and value UTF pairs,
 * and getString caches found values. loadFonts must run before any measuring or drawing, since
 * font starts null.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Text
{
    public static String langDir = "/en/";
    
    /**
     * Built once at class load from langDir's initial value; changing langDir later does not
     * change this path.
     */
    public static String resourcePath = langDir + "m" + ".cs";
    
    /**
     * The font for painting text.
     */
    static Font font = null;

    private static Font regularFont = null;

    private static Font boldFont = null;

    static Font boldSmallFont = null;

    /** Height of the font used for paint. */
    static int fontHeight;

    private Hashtable cache;
    
    static final void loadFonts()
    {
        regularFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Default is size 8, the small bold font.
        setFontSize(8);
    }
    
    static final void setFontSize(int size)
    {
        // Sizes other than 0, 8 and 16 keep the previous font, but fontHeight is still read again.
        switch (size)
        {
        case 0:
            font = regularFont;
            break;
        case 8:
            font = boldSmallFont;
            break;
        case 16:
            font = boldFont;
            break;
        }
        fontHeight = font.getHeight();
    }
    
    static final int textWidth(String s)
    {
        return font.stringWidth(s);
    }
    
    private static void drawText(String s, int x, int y, Graphics g)
    {
        g.setFont(font);
        // Bottom-left anchoring makes y the bottom of the text, not its top.
        g.drawString(s, x, y, Graphics.BOTTOM | Graphics.LEFT);
    }
    
    static final void drawTextCentered(String s, int y, Graphics g, int color)
    {
        // Centres within the clip: clip from 0 with width 176 and a 60-pixel string gives x = 58.
        drawText(s, g.getClipX() + (g.getClipWidth() - font.stringWidth(s)) / 2, y, g);
    }
    
    static final void drawTextLeft(String s, int y, Graphics g, int color)
    {
        // A negative clip x is clamped to 0 before the 3-pixel margin is added.
        int x = g.getClipX();
        if (x < 0)
        {
            x = 0;
        }
        drawText(s, x + 3, y, g);
    }
    
    static final void drawTextRight(String s, int y, Graphics g, int color)
    {
        drawText(s, g.getClipX() + (g.getClipWidth() - font.stringWidth(s) - 3), y, g);
    }
    
    static final void drawImageText(Graphics g, Image img, String text, int x, int y, String alphabet)
    {
        // The image is a strip of equal cells, one per alphabet character.
        int cellWidth = img.getWidth() / alphabet.length();
        int cellHeight = img.getHeight();
        if (text != null)
        {
            for (int index = 0; index < text.length(); index++)
            {
                // A character missing from the alphabet gives -1, which places the strip one cell
                // to the right of the clip and leaves a blank cell.
                int charIndex = alphabet.indexOf(text.charAt(index));
                // The clip shows one cell while the strip is shifted left by charIndex cells, so
                // only that glyph is visible; the clip is left changed on return.
                g.setClip(x, y, cellWidth, cellHeight);
                g.drawImage(img, x - cellWidth * charIndex, y, Graphics.TOP | Graphics.LEFT);
                // Advancing one pixel less than a cell overlaps neighbouring glyphs by a pixel.
                x += cellWidth - 1;
            }
        }
    }
    
    static final void drawDigits(Graphics g, Image img, String text, int x, int y)
    {
        for (int index = 0; index < text.length(); index++)
        {
            // Same technique with a fixed digit alphabet and the digit sizes from Assets.
            int charIndex = "0123456789:x".indexOf(text.charAt(index));
            g.setClip(x, y, Assets.digitWidth, Assets.digitHeight);
            g.drawImage(img, x - Assets.digitWidth * charIndex, y, Graphics.TOP | Graphics.LEFT);
            x += Assets.digitWidth - 1;
        }
    }
    
    /** The lines of the text laid out last, to be painted later with the current font. */
    static Vector lines = new Vector();

    private static boolean centered;

    /** Breaks text into lines no wider than width, as many as fit in height; align 1 centres them. */
    static final void breakLines(String text, int width, int height, int align)
    {
        lines.removeAllElements();
        centered = align == 1;
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The line limit is height / fontHeight, so height 40 with a 13-pixel font allows 3 lines.
        while (start <= text.length() && lines.size() < height / fontHeight)
        {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
            {
                end++;
            }
            String word = text.substring(start, end);
            // Wraps before a word that would overflow; a single word wider than width still gets a
            // whole line unbroken.
            if (line.length() > 0 && textWidth(line.toString() + " " + word) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            // Empty words from repeated spaces add no extra separator.
            if (line.length() > 0 && word.length() > 0)
            {
                line.append(' ');
            }
            line.append(word);
            // A newline or the end of the text forces the current line out.
            if ((end >= text.length() || text.charAt(end) == '\n') && lines.size() < height / fontHeight)
            {
                lines.addElement(line.toString().trim());
                line.setLength(0);
            }
            start = end + 1;
        }
    }

    /** Paints the lines from first on, from y down to bottom, inside the clip. */
    static final void drawLines(Graphics g, int first, int y, int bottom)
    {
        // y is advanced before each draw because text is anchored at its bottom; drawing stops
        // once the next line would pass bottom.
        for (int i = first; i < lines.size() && y + fontHeight <= bottom; i++)
        {
            y += fontHeight;
            if (centered)
            {
                drawTextCentered((String) lines.elementAt(i), y, g, 0);
            }
            else
            {
                drawTextLeft((String) lines.elementAt(i), y, g, 0);
            }
        }
    }

    Text()
    {
        this.cache = new Hashtable();
    }
    
    final void loadText(String id, StringBuffer outBuf)
    {
        String text = getString(id);
        // A missing string makes getString return null, which StringBuffer appends as the text
        // "null".
        outBuf.setLength(0);
        outBuf.append(text);
        System.gc();
    }
    
    final void buildAbout(String id, StringBuffer sb)
    {
        sb.setLength(0);
        sb.append("Candy Bubble Splash \n Sample Studio \n");
        sb.append("v ");
        // Version comes from the MIDlet-Version application property of the running MIDlet.
        sb.append(X.app.getAppProperty("MIDlet-Version"));
        sb.append("\n \n");
        sb.append(getString(id));
        System.gc();
    }
    
    final String readString(String id)
    {
        InputStream input = null;
        DataInputStream dis = null;
        String key = null;
        String value = null;
        int entryCount = 0;
        try
        {
            // The resource is reopened and scanned from the start on every lookup, so cost grows
            // with the entry count.
            input = getClass().getResourceAsStream(resourcePath);
            dis = new DataInputStream(input);
            entryCount = dis.readInt();
            for (int attempt = 0; attempt < entryCount; attempt++)
            {
                key = dis.readUTF();
                value = dis.readUTF();
                if (key.equals(id))
                {
                    // Returning here still runs the finally block, which closes the stream.
                    return value.trim();
                }
            }
        }
        catch (Throwable t)
        {
            System.out.println("ERROR executing getString: " + t.toString());
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Throwable throwable)
                {
                }
            }
        }
        System.out.println("WARNING getString(" + id + ") returns null!");
        return null;
    }
    
    final String getString(String id)
    {
        if (cache.containsKey(id))
        {
            return (String)cache.get(id);
        }
        String value = readString(id);
        // Hashtable rejects null values, so missing strings are not cached
        if (value != null)
        {
            cache.put(id, value);
        }
        return value;
    }
}
