/*
 * A start with gmg.jad adds item 8, so the main menu has seven rows. Choosing exit scrolls the
 * list by one; the right soft key then backs out, and five UPs bring the list back to the top.
 * Choosing item 8 and confirming quits the MIDlet and hands the URL on, which MicroEmulator
 * reports through the listener. A later start with nogmg.jad leaves item 8 out.
 */
package game.movisol;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The more-games job, in a start with GMG-Mode on, whose longer main menu scrolls, then a start without it. */
public class MoreGamesTest {

    @Test
    public void job14MoreGamesHandsTheUrlOnAndQuitsAndIsLeftOutWithoutGmgMode() throws Exception {
        Vector<String> messages = new Vector<>();
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Phone phone = new Phone("src/test/resources/gmg.jad");
        Phone.waitFor("the language menu", () -> phone.appState() == 3);
        phone.key(Phone.FIRE);
        phone.toMainMenu();
        assertArrayEquals(new short[] {1, 3, 4, 8, 22, 6, 7}, phone.menuItems());
        assertEquals(0, phone.get("MainCanvas", "firstVisible"));
        phone.choose(7);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, phone.get("MainCanvas", "firstVisible"));
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        assertEquals(0, phone.get("MainCanvas", "firstVisible"));
        phone.choose(8);
        assertEquals(8, phone.menuState());
        phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to quit", () -> phone.get("Mid", "instance") == null);
        assertEquals(false, phone.get("MainCanvas", "running"));
        Phone.waitFor("the URL", () -> messages.toString().contains("http://localhost:8080/"));
        Phone later = new Phone("src/test/resources/nogmg.jad");
        later.toMainMenu();
        assertArrayEquals(new short[] {1, 3, 4, 22, 6, 7}, later.menuItems());
    }
}
