/*
 * Static helpers for the game: splitting caret-delimited strings, reading resources with retries
 * or as text lines, substring replacement, a stepped translucent overlay drawn in tiles, and
 * 8-byte block enciphering with the XTEA round structure. drawFade keeps its alpha level,
 * direction and tile height in static fields, so each call continues from where the previous call
 * stopped, and every fade shares that one state. encrypt and decrypt both pass every 8-byte block
 * through xteaBlock with the shared static key.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{

    /** Drawing mode: nothing. */
    private static byte modeNone = 0;
    
    /** Drawing mode: go up. */
    private static byte modeUp = 1;
    
    /** Drawing mode: go down. */
    private static byte modeDown = 2;
    
    /** Drawing mode: toggle between previous values. */
    public static byte modeToggle = 3;

    /**
     * Tile width for drawFade; 240/26+1 gives 10 columns, covering 260 pixels.
     */
    private static int cellWidth = 26;
    /**
     * Tile height; drawFade overwrites it on every call before it allocates the tile.
     */
    private static int cellHeight = 40;
    private static int stepSize = 8;
    /**
     * Last level drawn by a moving fade, or -1 before any; in both cases the next fade starts from
     * 204 when this is -1.
     */
    private static int level = -1;
    /**
     * Direction of the next toggle-mode step; it flips each time a toggle fade reaches its limit.
     */
    private static boolean rising;

    private static int[] xteaKey =
    {
    		0x00000000, 0x00000000, 0x00000000, 0x00000000
    };
    
    /**
     * Splits the given string at each '^' character. Empty parts become null.
     */
    public static String[] splitCaret(final String str, final char node)
    {

        final Vector vector = new Vector();

        String sub;

        int lst = 0;
        
        // Each caret closes the part before it, so "^x^" yields null, "x", null.
        for (int i = str.indexOf('^'); i >= 0; i = str.indexOf('^', lst))
        {

            sub = str.substring(lst, i);

            if (sub.equals(""))
                sub = null;

            vector.addElement(sub);

            lst = i + 1;
        }

        // The text after the last caret, or the whole string when there is none, is always added,
        // so the result has one more element than there are carets.
        sub = str.substring(lst, str.length());

        if (sub.equals(""))
            sub = null;

        vector.addElement(sub);

        final String[] tbl = new String[vector.size()];

        for (int i = 0; i < tbl.length; i++)
            tbl[i] = (String) vector.elementAt(i);

        return tbl;
    }
    
    
    
    /**
     * Loads a file while ignoring memory errors.
     */
    public static final byte[] loadWithRetry(final String name)
    {

        byte[] tmp = null;

        // 10 tries for loading.
        for (int i = 0; i < 10; i++)
        {

            try
            {

                // readResource returns null instead of throwing on exceptions, so a null result
                // ends the loop at once; only a thrown Error such as OutOfMemoryError leads to
                // another try.
                tmp = ResourceLoader.getInstance().readResource(name);

                break;
            } catch (final java.lang.Error err)
            {
                gcPause();
            } catch (final Exception err)
            {
                gcPause();
            }
        }

        return tmp;
    }
    /**
     * Requests garbage collection and waits 50 ms so the next load attempt can find freed memory.
     */
    private static void gcPause()
    {

        // Try to collect all free memory.
        System.gc();

        // Give GC some time to perform this task.
        try
        {

            Thread.sleep(50);
        }
        catch (final Exception err)
        {

            err.printStackTrace();
        }
    }
    
    /**
     * Replaces all occurrences of <b>search</b> with <b>newString</b> in <b>
     * string</b>. <p> If <b>string</b> or <b>search</b> is empty, <b>
     * string</b> is returned unchanged.
     */
    public static final String replaceAll(String string, final String search, final String newString)
    {

        // No replacement if the string or the search is empty.
        if (string.length() == 0)
            return string;

        final int length = search.length();

        if (length == 0)
            return string;

        int position = string.indexOf(search);

        // Copy the text before each match followed by the replacement.
        final StringBuffer ss = new StringBuffer();

        while (position != -1)
        {

            // length equals search.length(), so the copied prefix ends exactly at the match; for
            // example, replacing "ab" with "X" in "cabab" appends "cX", then "X", and gives "cXX".
            if (position != 0)
                ss.append(string.substring(0, position - (length - search.length())) + newString);
            else
                ss.append(newString);

            // Searching only the text after the match means inserted text is never searched again.
            string = string.substring(position + length);

            position = string.indexOf(search);
        }

        ss.append(string);

        return ss.toString();
    }
    
    /**
     * Extracts the lines from an File asset in the list (from beginning to end).
     */
    public static final String[] readLines(final String file)
    {

        String[] tmp = null;

        try
        {

   
            // A missing resource gives null data, the stream constructor then throws, and the
            // swallowed exception makes the method return null.
            final byte[] fileData = ResourceLoader.getInstance().readResource(file);

            final Vector tbl = new Vector();

            final ByteArrayInputStream stream = new ByteArrayInputStream(fileData);

            final ByteArrayOutputStream current = new ByteArrayOutputStream();

            // Bytes are split at 0x0A and each line is decoded as UTF-8 on its own; bytes after
            // the final newline form no line.
            for (int chr = stream.read(); chr != -1; chr = stream.read())
            {
                if (chr != 0xA)
                    current.write(chr);

                if (chr == 0xA)
                {

                    tbl.addElement(new String(current.toByteArray(), "UTF-8"));

                    current.reset();
                }
            }

            tmp = new String[tbl.size()];
            
            for (int i = 0; i < tbl.size(); i++)
            {

                tmp[i] = (String) tbl.elementAt(i);
                // Turns each character 0x5E into a newline, so one stored line can hold several
                // display lines.
                tmp[i] = GameUtil.replaceAll(tmp[i], (char) 0x5E + "", "\n");
                // Drops the carriage return of CRLF line endings.
                if (tmp[i].endsWith("\r"))
                    tmp[i] = tmp[i].substring(0, tmp[i].length() - 1);

            }
        }
        catch (final Exception ignored){  }

        return tmp;
    }
    /**
     * Example: level 100, mode up, target 120 gives 108 and then 116; the third call reaches 124,
     * which is clamped to 120, and returns true.
     */
    public static boolean drawFade(final Graphics g, final int color, final int highAlpha, int targetPixel, final int mode, final int left, final int top, final int width, final int height)
    {
        final int alphaAdjust = stepSize;
        int alpha = mode;
        boolean finished = false;
        final int[] argb;
        final int horizontalCount = (240 / cellWidth + 1);
        final int verticaltotalfades;
        final Image fade;
        int basePixel;


        // Below 80 the tile is height tall and drawn once; otherwise 40-pixel tiles repeat,
        // e.g. 320 gives 9 rows.
        if(height<80){
            cellHeight = height;
            verticaltotalfades = 1;
        }
        else {
            cellHeight = 40;
            verticaltotalfades = (height/cellHeight + 1);
        }
        argb = new int[cellWidth * cellHeight];
        // Mode none always draws at 204 and leaves level untouched.
        if (level != -1 && mode != modeNone)
            basePixel = level;
        else
            basePixel = 204;
        // Toggle rises toward 204 and falls toward the caller's targetPixel, so the overlay pulses
        // between them.
        if (mode == modeToggle)
            if (rising)
            {
                alpha = modeUp;
                targetPixel = 204;
            }
            else
                alpha = modeDown;

        if (alpha == modeUp)
        {

            basePixel += alphaAdjust;
            if (basePixel > targetPixel)
            {

                basePixel = targetPixel;

                finished = true;
            }
        }
        else if (alpha == modeDown)
        {

            basePixel -= alphaAdjust;
            if (basePixel < targetPixel)
            {

                basePixel = targetPixel;

                finished = true;
            }
        }


        // Keeps the value a valid alpha byte, counting either bound as finished.
        if (basePixel > 255)
        {

            basePixel = 255;

            finished = true;
        }
        else if (basePixel <= 0)
        {

            basePixel = 0;

            finished = true;
        }


        // In toggle mode a finished fade reverses the direction for the next call.
        if (mode == modeToggle && finished)
        {

            rising = !rising;
            // Clearing finished means toggle mode never reports completion.
            finished = false;
        }


        if (alpha != modeNone)
            level = basePixel;
        // Puts the level in the alpha byte above the fixed RGB value, e.g. 108 gives 0x6C067290.
        basePixel <<= 24;
        basePixel |= 0x067290;


        for (int i = 0; i < cellHeight; ++i)

            for (int j = 0; j < cellWidth; ++j)
            {

                argb[i * cellWidth + j] = basePixel;
            }


        fade = Image.createRGBImage(argb, cellWidth, cellHeight, true);


        // Rows start at top, but columns always start at x 0.
        for (int j = top; j < top + (verticaltotalfades * cellHeight); j += cellHeight)

            for (int i = 0; i < (horizontalCount * cellWidth); i += cellWidth)
            {

                g.drawImage(fade, i, j, Graphics.TOP | Graphics.LEFT);
            }


        return finished;

    }

    /**
     * Zero-pads the input to whole 8-byte blocks, e.g. 13 bytes become 16; the padding length is
     * not recorded.
     */
    public static final byte[] encrypt(final byte[] xbuf)
    {
        int numWholeBlocks = (xbuf.length / 8);

        if ((xbuf.length % 8) > 0)
        {
            numWholeBlocks++;
        }

        final byte[] textblock = new byte[numWholeBlocks << 3];
        final byte[] xVector = new byte[textblock.length];

        System.arraycopy(xbuf, 0, textblock, 0, xbuf.length);

        for (int bx = 0; bx < numWholeBlocks; bx++)
        {
            System.arraycopy(xteaBlock(textblock, bx << 3, false), 0, xVector, (bx << 3), 8);
        }

        return xVector;
    }

    /**
     * Reads two little-endian 32-bit words at offset, runs 32 cycles with the static key, and
     * returns a new 8-byte block in the same byte order.
     */
    private static byte[] xteaBlock(final byte[] array, int offset, final boolean decipher)
    {
        int x0 = array[offset++] & 0xFF;
        x0 |= (array[offset++] & 0xFF) << 8;
        x0 |= (array[offset++] & 0xFF) << 16;
        // No mask is needed here because the sign-extended bits are shifted out.
        x0 |= (array[offset++] << 24);
        
        int x1 = array[offset++] & 0xFF;
        x1 |= (array[offset++] & 0xFF) << 8;
        x1 |= (array[offset++] & 0xFF) << 16;
        x1 |= (array[offset] << 24);

        int cycles = 32;

        if (!decipher)
        {
        	int sum = 0;

            while (cycles-- > 0)
            {
                x0 += ((x1 << 4 ^ x1 >> 5) + x1) ^ (sum + xteaKey[sum & 3]);
                sum += 0x9e3779b9;

                x1 += (((x0 << 4) ^ (x0 >> 5)) + x0) ^ (sum + xteaKey[(sum >> 11) & 3]);
            }
        }
        else
        {
        	// 0xC6EF3720 is 32 times 0x9e3779b9 modulo 2^32, the sum that encryption ends with, so
        	// these rounds run the forward steps backwards.
        	int sum = 0xC6EF3720;

            while (cycles-- > 0)
            {
                x1 -= (((x0 << 4) ^ (x0 >> 5)) + x0) ^ (sum + xteaKey[(sum >> 11) & 3]);
                sum -= 0x9e3779b9;

                x0 -= ((x1 << 4 ^ x1 >> 5) + x1) ^ (sum + xteaKey[sum & 3]);
            }
        }

        final byte[] xBlock = new byte[8];

        xBlock[0] = (byte) x0;
        xBlock[1] = (byte) (x0 >>> 8);
        xBlock[2] = (byte) (x0 >>> 16);
        xBlock[3] = (byte) (x0 >> 24);
        xBlock[4] = (byte) x1;
        xBlock[5] = (byte) (x1 >>> 8);
        xBlock[6] = (byte) (x1 >>> 16);
        xBlock[7] = (byte) (x1 >> 24);

        return xBlock;
    }

    /**
     * Only whole blocks are deciphered; for 13 input bytes, the last 5 output bytes stay zero.
     */
    public static byte[] decrypt(final byte[] encrypted)
    {
        final byte[] temp = new byte[encrypted.length];

        final int numWholeBlocks = encrypted.length / 8;

        for (int bx = 0; bx < numWholeBlocks; bx++)
            System.arraycopy(xteaBlock(encrypted, bx << 3, true), 0, temp, (bx << 3), 8);


        return temp;
    }
        
}
