package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Fixed-size ring buffer of key press and release events, filled by press and release and drained
 * by nextChar.
 */
public final class KeyBuffer
{

    private StringBuffer textBuffer;

    public byte lastType;

    private char lastChar;

    private int lastKey = -1;

    private boolean pressEnabled = true;

    private boolean releaseEnabled = true;

    public boolean hasPending = false;

    private char[][] table;

    /**
     * Ring indices into types and chars; equal indices mean empty unless hasPending is set after a
     * write.
     */
    private short readPos, writePos;

    private byte[] types;

    private char[] chars;

    private boolean ready = false;

    private int count = 0;

    private int lineIndex = 0;
    public KeyBuffer(final String str)
    {

        parseTable(str);
    }
    /**
     * Builds a ten-row table from a caret-separated string; rows that are empty or absent become
     * zero-length arrays.
     */
    private void parseTable(final String src)
    {

        final char[][] table = new char[10][];

        // Needs at least ten parts or rows[i] throws ArrayIndexOutOfBoundsException; a shorter
        // string fails the constructor.
        final String[] rows = GameUtil.splitCaret(src, '^');

        for (int i = 0; i < table.length; i++)
        {

            final String row = rows[i];

            if (row != null)
            {

                table[i] = new char[row.length()];

                for (int j = 0; j < row.length(); j++)
                    table[i][j] = row.charAt(j);
            }
            else
                table[i] = new char[0];
        }

        this.table = table;

        writePos = readPos = 0;

        // Holds 60 events; a 61st unread event overwrites the oldest and the buffer then looks
        // empty.
        types = new byte[60];
        chars = new char[60];

        hasPending = false;

        ready = false;

        lineIndex = 0;

        textBuffer = null;
    }
    
    /**
     * Clears all pending input from the buffer. After calling this method, {@link #hasPending} is false and
     * {@link #nextChar()} will return '\b'.
     */
    public final synchronized void reset()
    {

        // Dropping events by moving the read index keeps writers undisturbed; nothing is cleared
        // in the arrays.
        readPos = writePos;

        hasPending = false;
    }
    
    /**
     * Returns the next character in the buffer. '\b' is returned if the buffer has no pending character.
     */
    public final synchronized char nextChar()
    {

        // Synchronized with press and release, so an event enqueued while this reads is never
        // hidden by the hasPending it writes.
        if (!hasPending)
            return '\b';

        lastType = types[readPos];
        lastChar = chars[readPos];

        if (++readPos == chars.length)
            readPos = 0;

        // Recomputed after each read so the last event clears the flag and the next call returns
        // '\b'.
        hasPending = readPos != writePos;

        return lastChar;
    }
    
    /**
     * Presses the given key.
     */
    public final synchronized void press(final int key)
    {

        if (!pressEnabled)
            return;

        // Check if the pressed key is a number.
        int digit;
        // Digits, star and pound map to their own character by index, e.g. KEY_STAR gives 10 and
        // so '*'.
        if ((digit = keyToDigit(key)) != -1)
            enqueue((byte) 0, "0123456789*#".charAt(digit));
        else
        {

            // Otherwise map the key to a character.
            char ch;
            // A result of '\b' means no mapping, and the key is then dropped.
            if ((ch = AppController.keyToChar(key)) != '\b')
                enqueue((byte) 0, ch);
        }
    }
    
    /**
     * Releases the given key.
     */
    public final synchronized void release(final int key)
    {

        if (!releaseEnabled)
            return;

        // Check if the released key is a number.
        int digit;
        // Type 1 marks a release, type 0 a press; nextChar exposes it through lastType.
        if ((digit = keyToDigit(key)) != -1)
            enqueue((byte) 1, "0123456789*#".charAt(digit));
        else
        {

            // Otherwise map the key to a character.
            char ch;
            if ((ch = AppController.keyToChar(key)) != '\b')
                enqueue((byte) 1, ch);
        }
    }
    
    /**
     * Converts a key value into its number equivalent.
     */
    private static int keyToDigit(final int key)
    {

        switch (key)
        {

            case Canvas.KEY_NUM0:
            return 0;

            case Canvas.KEY_NUM1:
            return 1;

            case Canvas.KEY_NUM2:
            return 2;

            case Canvas.KEY_NUM3:
            return 3;

            case Canvas.KEY_NUM4:
            return 4;

            case Canvas.KEY_NUM5:
            return 5;

            case Canvas.KEY_NUM6:
            return 6;

            case Canvas.KEY_NUM7:
            return 7;

            case Canvas.KEY_NUM8:
            return 8;

            case Canvas.KEY_NUM9:
            return 9;

            case Canvas.KEY_STAR:
            return 10;

            case Canvas.KEY_POUND:
            return 11;

            default:
            return -1;
        }
    }
    
    /**
     * Enqueues a character value to the input buffer.
     */
    private void enqueue(final byte type, final char ch)
    {

        // Add packet.
        types[writePos] = type;
        chars[writePos] = ch;

        // Advance and rewind if needed.
        ++writePos;

        // Wraps at the array end; no check against readPos, so a full buffer overwrites unread
        // events.
        if (writePos == chars.length)
            writePos = 0;

        hasPending = true;
    }
}
