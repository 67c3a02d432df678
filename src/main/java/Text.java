import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Text
{
    public static String langDir = "/en/";
    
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
        setFontSize(8);
    }
    
    static final void setFontSize(int size)
    {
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
        g.drawString(s, x, y, 36);
    }
    
    static final void drawTextCentered(String s, int y, Graphics g, int color)
    {
        drawText(s, g.getClipX() + (g.getClipWidth() - font.stringWidth(s)) / 2, y, g);
    }
    
    static final void drawTextLeft(String s, int y, Graphics g, int color)
    {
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
        int cellWidth = img.getWidth() / alphabet.length();
        int cellHeight = img.getHeight();
        if (text != null)
        {
            for (int index = 0; index < text.length(); index++)
            {
                int charIndex = alphabet.indexOf(text.charAt(index));
                g.setClip(x, y, cellWidth, cellHeight);
                g.drawImage(img, x - cellWidth * charIndex, y, 20);
                x += cellWidth - 1;
            }
        }
    }
    
    static final void drawDigits(Graphics g, Image img, String text, int x, int y)
    {
        for (int index = 0; index < text.length(); index++)
        {
            int charIndex = "0123456789:x".indexOf(text.charAt(index));
            g.setClip(x, y, Assets.digitWidth, Assets.digitHeight);
            g.drawImage(img, x - Assets.digitWidth * charIndex, y, 20);
            x += Assets.digitWidth - 1;
        }
    }
    
    Text()
    {
        StringBuffer stringbuffer = new StringBuffer();
        this.cache = new Hashtable();
    }
    
    final void loadText(String id, StringBuffer outBuf)
    {
        StringBuffer stringbuffer = null;
        String text = getString2(id);
        outBuf.setLength(0);
        outBuf.append(text);
        System.gc();
    }
    
    final void buildAbout(String id, StringBuffer sb)
    {
        sb.setLength(0);
        sb.append("Candy Bubble Splash \n Sample Studio \n");
        sb.append("v ");
        sb.append(X.app.getAppProperty("MIDlet-Version"));
        sb.append("\n \n");
        StringBuffer stringbuffer = null;
        sb.append(getString2(id));
        System.gc();
    }
    
    final String readString(String id)
    {
        String result = null;
        InputStream input = null;
        DataInputStream dis = null;
        String key = null;
        String value = null;
        int entryCount = 0;
        try
        {
            input = getClass().getResourceAsStream(resourcePath);
            dis = new DataInputStream(input);
            entryCount = dis.readInt();
            for (int attempt = 0; attempt < entryCount; attempt++)
            {
                key = dis.readUTF();
                value = dis.readUTF();
                if (key.equals(id))
                {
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
        return result;
    }
    
    final String getString2(String id)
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
