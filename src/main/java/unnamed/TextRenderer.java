package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the platform font of a given size and colour.
 * <p>
 * The .ajo data is three ASCII numbers separated by '^' (white space around each is ignored): the
 * {@link Font} size (0 medium, 8 small, 16 large), the colour as 0xRRGGBB in hex and the spacing in
 * pixels between lines.
 */
public final class TextRenderer
{

    /** Height of a line of text, and pixels between two lines. */
    public int glyphHeight, spacing;

    private int size, colour;

    private Font font;

    public TextRenderer(final byte[] data, final int reserved)
    {

        final String[] parts = GameUtil.splitCaret(new String(data), '^');

        size = Integer.parseInt(parts[0].trim());
        // The colour is read as hex, so "ff8800" gives 0xFF8800.
        colour = Integer.parseInt(parts[1].trim(), 16);
        spacing = Integer.parseInt(parts[2].trim());

        // Needs size set first; this also sets glyphHeight, which drawString and drawLines use.
        setStyle(0);
    }

    /**
     * Sets the style: 0 plain, 1 bold.
     */
    public final void setStyle(final int style)
    {

        // Any other style value gives plain. glyphHeight follows the new font, since bold can
        // differ in height.
        font = Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);

        glyphHeight = font.getHeight();
    }

    public final int getHeight()
    {

        return glyphHeight;
    }

    public final int getLineSpacing()
    {

        return spacing;
    }

    /**
     * Draws a string. Besides the anchors of {@link Graphics#drawString}, VCENTER centres the text
     * on y, and an anchor with no vertical part takes y as the bottom of the text.
     */
    public final void drawString(final Graphics g, final String str, final int x, int y, int anchor)
    {

        if ((anchor & Graphics.VCENTER) != 0)
        {

            // Graphics.drawString rejects VCENTER, so it is swapped for TOP and y moved up half a
            // line. With glyphHeight 16 and y 100, the top goes to 92.
            anchor ^= Graphics.VCENTER | Graphics.TOP;
            y -= glyphHeight / 2;
        }
        else if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
            anchor |= Graphics.BOTTOM;

        g.setFont(font);
        g.setColor(colour);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Draws a string anchored at the centre of the given box.
     */
    public final void drawStringInBox(final Graphics g, final String str, final int x, final int y, final int width, final int height, final int anchor)
    {

        drawString(g, str, x + width / 2, y + height / 2, anchor);
    }

    /**
     * Breaks text into lines no wider than width, at '\n' and else at the last space that fits.
     * Each line is {start, length} in the text.
     */
    public final short[][] wrapLines(final char[] text, final int width)
    {

        final Vector lines = new Vector();

        for (int start = 0; ; )
        {

            int end = start, space = -1;

            // end == start lets a line take one character even when that is wider than width, so
            // every pass moves on.
            while (end < text.length && text[end] != '\n' && (end == start || font.charsWidth(text, start, end + 1 - start) <= width))
            {

                if (text[end] == ' ')
                    space = end;
                end++;
            }

            // A word that overflows the line goes to the next one.
            if (end < text.length && text[end] != '\n' && text[end] != ' ' && space > start)
                end = space;

            // Text ending in '\n' gets a last empty line {length, 0}, and empty text gives one
            // line {0, 0}.
            lines.addElement(new short[] { (short) start, (short) (end - start) });

            if (end == text.length)
                break;

            // One space or newline at the break is skipped. A cut inside a long word resumes on
            // the cut character.
            start = (text[end] == ' ' || text[end] == '\n') ? end + 1 : end;
        }

        final short[][] result = new short[lines.size()][];

        lines.copyInto(result);

        return result;
    }

    /**
     * Draws lineCount lines from firstLine on, the first with its top at y, each aligned in the
     * width from x as the horizontal part of align (HCENTER centres it, else it starts at x).
     */
    public final void drawLines(final Graphics g, final char[] text, final short[][] lines, final int x, final int y, final int width, final int align, final int firstLine, final int lineCount)
    {

        g.setFont(font);
        g.setColor(colour);

        // lineCount may run past the end; only existing lines are drawn.
        for (int i = firstLine; i < lines.length && i < firstLine + lineCount; i++)
        {

            // With width 100 and a 60-pixel line, the line starts at x + 20.
            final int lineX = (align & Graphics.HCENTER) != 0 ? x + (width - font.charsWidth(text, lines[i][0], lines[i][1])) / 2 : x;

            // Lines step by glyphHeight + spacing, so spacing changes the line pitch but not where
            // the first line starts.
            g.drawChars(text, lines[i][0], lines[i][1], lineX, y + (i - firstLine) * (glyphHeight + spacing), Graphics.TOP | Graphics.LEFT);
        }
    }
}
