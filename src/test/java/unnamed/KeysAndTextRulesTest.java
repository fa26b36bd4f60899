/*
 * Checks KeyBuffer and the GameUtil text helpers directly, without starting the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The key buffer and the text helpers the menus and language files rest on. */
public class KeysAndTextRulesTest {

    @Test
    public void keyBufferKeepsOrderMarksReleasesDropsUnknownKeysAndResets() {
        // Events come out in order. -1 gives '\5' and code 53 gives '5'; 99 is not in the map and
        // is dropped. The release of 53 comes last, with lastType 1 where presses give 0. An empty
        // buffer gives '\b', and reset drops a pending press.
        KeyBuffer keys = new KeyBuffer("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9^*^#");
        keys.press(-1);
        keys.press(53);
        keys.press(99);
        keys.release(53);
        assertEquals('\5', keys.nextChar());
        assertEquals(0, keys.lastType);
        assertEquals('5', keys.nextChar());
        assertEquals(0, keys.lastType);
        assertEquals('5', keys.nextChar());
        assertEquals(1, keys.lastType);
        assertFalse(keys.hasPending);
        assertEquals('\b', keys.nextChar());
        keys.press(-6);
        keys.reset();
        assertFalse(keys.hasPending);
        assertEquals('\b', keys.nextChar());
    }

    @Test
    public void replaceAllReplacesEveryMatchOnce() {
        // Each match is replaced once, left to right, and an empty pattern leaves the text
        // unchanged.
        assertEquals("bbb", GameUtil.replaceAll("aaa", "a", "b"));
        assertEquals("Version 1.0.0^", GameUtil.replaceAll("Version[[BUNDLEVERSION]]^", "[[BUNDLEVERSION]]", " 1.0.0"));
        assertEquals("abc", GameUtil.replaceAll("abc", "", "x"));
    }

    @Test
    public void splitCaretGivesNullForEmptyParts() {
        // Empty parts come back as null, and a trailing '^' adds one more null part.
        assertArrayEquals(new String[] {"a", null, "b", null}, GameUtil.splitCaret("a^^b^", '^'));
    }

    @Test
    public void readLinesReadsEveryLanguageLineAndTurnsCaretsIntoBreaks() {
        String[] lines = GameUtil.readLines("langen.dat");
        assertEquals(31, lines.length);
        assertEquals("New game", lines[1]);
        assertTrue(lines[9].indexOf('\n') > 0);
        assertNull(GameUtil.readLines("langxx.dat"));
    }
}
