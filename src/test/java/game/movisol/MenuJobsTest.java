/*
 * Walks the menu screens in name order on one shared phone, each test starting on the screen the
 * last one left. The order is: first start with logo and language choice, main menu, sound,
 * language, help and about, pause, exit, then a later start and stored settings. Phone reads the
 * statics of MainCanvas and Mid by reflection. key() presses through the canvas and waits for the
 * loop to take the key.
 */
package game.movisol;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameUtil;

/** The menu jobs, walked in order through one start of the MIDlet, then a later start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    @Test
    public void job01StartReadsJadAndSettingsAndShowsLogo() throws Exception {
        assertEquals("1.0.0", phone.get("Mid", "version"));
        // -1 means no language is stored yet on this first start.
        assertEquals(-1, phone.get("Mid", "savedLanguage"));
        Phone.waitFor("the logo animation", () -> ((Number) phone.get("MainCanvas", "animStep")).intValue() >= 3);
        assertEquals(1, phone.appState());
        assertNotNull(phone.get("MainCanvas", "mediumFont"));
    }

    @Test
    public void job02FirstRunOffersFiveLanguagesAndTakesTheChoice() throws Exception {
        Phone.waitFor("the language menu", () -> phone.appState() == 3);
        assertEquals(4, phone.menuState());
        assertArrayEquals(new short[] {0, 1, 2, 3, 4}, phone.menuItems());
        // DOWN and '8' each move one row, so index 2 is taken and string 1 turns German. The
        // splash, appState 2, follows.
        phone.key(Phone.DOWN);
        phone.key('8');
        phone.key(Phone.FIRE);
        assertEquals(2, phone.get("Mid", "savedLanguage"));
        assertEquals("Neues Spiel", phone.string(1));
        assertEquals(2, phone.appState());
    }

    @Test
    public void job03SplashOpensTheMainMenuOnSelect() throws Exception {
        phone.toMainMenu();
        assertEquals(3, phone.appState());
        assertEquals(0, phone.menuState());
    }

    @Test
    public void job04MainMenuMovesSelectsAndGoesBack() throws Exception {
        // Without a saved game or GMG the main menu has neither 2 nor 8.
        assertArrayEquals(new short[] {1, 3, 4, 22, 6, 7}, phone.menuItems());
        phone.key(Phone.DOWN);
        phone.key('8');
        assertEquals(2, phone.selected());
        phone.key(Phone.UP);
        assertEquals(1, phone.selected());
        // Left soft opens menuState 3 with items 10 and 11. Right soft comes back and keeps the
        // selection on row 1.
        phone.key(Phone.LEFT_SOFT);
        assertEquals(3, phone.menuState());
        assertArrayEquals(new short[] {10, 11}, phone.menuItems());
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, phone.menuState());
        assertEquals(1, phone.selected());
    }

    @Test
    public void job10SoundScreenSwitchesTheMoveSound() throws Exception {
        // DOWN then FIRE on the sound screen turns sound off and returns to the main menu.
        // Pressing '5' on the reopened screen turns it back on, so '5' selects like FIRE.
        phone.choose(3);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals(false, phone.get("Mid", "soundOn"));
        assertEquals(0, phone.menuState());
        phone.choose(3);
        phone.key('5');
        assertEquals(true, phone.get("Mid", "soundOn"));
    }

    @Test
    public void job11LanguageFromTheMainMenu() throws Exception {
        Object title = phone.get("MainCanvas", "titleImage");
        // One DOWN picks index 1, French, so the list opens on its first row and not on the stored
        // language 2. The title image is loaded anew for the new language.
        phone.choose(4);
        assertEquals(4, phone.menuState());
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertEquals(0, phone.menuState());
        assertEquals("Nouvelle partie", phone.string(1));
        assertEquals(1, phone.get("Mid", "savedLanguage"));
        assertNotSame(title, phone.get("MainCanvas", "titleImage"));
    }

    @Test
    public void job12HelpAndAboutScroll() throws Exception {
        // Help opens menuState 5 with the message panel active. DOWN scrolls it by 30 and UP
        // scrolls back. About reuses the same panel, its text holds the version, and '8' scrolls
        // like DOWN.
        phone.choose(22);
        assertEquals(5, phone.menuState());
        Object panel = phone.get("MainCanvas", "messagePanel");
        assertEquals(true, Phone.of(panel, "active"));
        phone.key(Phone.DOWN);
        assertEquals(30, Phone.of(panel, "scrollOffset"));
        phone.key(Phone.UP);
        assertEquals(0, Phone.of(panel, "scrollOffset"));
        phone.key(Phone.RIGHT_SOFT);
        phone.choose(6);
        assertEquals(6, phone.menuState());
        assertTrue(new String((char[]) Phone.of(panel, "text")).contains("Version 1.0.0"));
        phone.key('8');
        assertEquals(30, Phone.of(panel, "scrollOffset"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, phone.menuState());
    }

    @Test
    public void job15PauseDropsPendingKeysAHiddenCanvasStandsStillAndResumeTakesKeys() throws Exception {
        // While hidden, elapsedMs stands still. pauseApp leaves no key pending, so the DOWN
        // pressed while hidden never moves the selection, yet elapsedMs moves again afterwards.
        // After startApp and a 500 ms wait, DOWN moves one row.
        Object canvas = phone.get("Mid", "canvas");
        Object keys = phone.get("MainCanvas", "keyInput");
        int selected = phone.selected();
        Phone.call(canvas, "hideNotify");
        long time = (Long) phone.get("MainCanvas", "elapsedMs");
        Phone.call(canvas, "keyPressed", Phone.DOWN);
        Thread.sleep(200);
        assertEquals(time, phone.get("MainCanvas", "elapsedMs"));
        Phone.call(phone.get("Mid", "instance"), "pauseApp");
        assertEquals(false, Phone.of(keys, "hasPending"));
        Thread.sleep(200);
        assertTrue((Long) phone.get("MainCanvas", "elapsedMs") > time);
        assertEquals(selected, phone.selected());
        Phone.call(phone.get("Mid", "instance"), "startApp");
        Thread.sleep(500);
        phone.key(Phone.DOWN);
        assertEquals(selected + 1, phone.selected());
    }

    @Test
    public void job16ExitEndsTheLoopAndTheMidlet() throws Exception {
        // Exit opens menuState 7. FIRE confirms it, which stops the loop and later clears
        // Mid.instance.
        phone.choose(7);
        assertEquals(7, phone.menuState());
        phone.key(Phone.FIRE);
        assertEquals(false, phone.get("MainCanvas", "running"));
        Phone.waitFor("the MIDlet to quit", () -> phone.get("Mid", "instance") == null);
    }

    @Test
    public void job17LaterStartUsesTheSavedLanguage() throws Exception {
        // On a later start, the stored French skips the language menu. The splash then leaves by
        // timeout without any key.
        phone = new Phone();
        Phone.waitFor("the splash", () -> phone.appState() == 2);
        assertEquals(1, phone.get("Mid", "savedLanguage"));
        assertEquals("Nouvelle partie", phone.string(1));
        Phone.waitFor("the splash to time out", () -> phone.appState() == 3);
        assertEquals(0, phone.menuState());
    }

    @Test
    public void rule1TextRendererWrapsAtSpacesAndBreaksAtNewlines() throws Exception {
        Object font = phone.get("MainCanvas", "smallFont");
        char[] text = "one two three\nfour".toCharArray();
        // Width 500 fits "one two three" whole, so the only break is at '\n': {0,13}, then {14,4}.
        // At exactly the width of "one two" the space at 7 no longer fits, which gives {0,7},
        // {8,5} after skipping the space, then {14,4}.
        assertArrayEquals(new short[][] {{0, 13}, {14, 4}}, (short[][]) Phone.call(font, "wrapLines", text, 500));
        int width = ((Font) Phone.of(font, "font")).stringWidth("one two");
        assertArrayEquals(new short[][] {{0, 7}, {8, 5}, {14, 4}}, (short[][]) Phone.call(font, "wrapLines", text, width));
    }

    @Test
    public void rule2SettingsAreEncryptedAndAShortRecordStartsAfresh() throws Exception {
        // The settings record is 8 bytes, and its first int reads 1 only after GameUtil.decrypt.
        // Overwriting it with 3 bytes makes the next start act like a first run and show the
        // language menu.
        RecordStore store = RecordStore.openRecordStore("movisol", false);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        int id = records.nextRecordId();
        byte[] record = store.getRecord(id);
        assertEquals(8, record.length);
        assertNotEquals(1, new DataInputStream(new ByteArrayInputStream(record)).readInt());
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(GameUtil.decrypt(record))).readInt());
        store.setRecord(id, new byte[] {1, 2, 3}, 0, 3);
        store.closeRecordStore();
        phone = new Phone();
        Phone.waitFor("the language menu", () -> phone.appState() == 3);
        assertEquals(4, phone.menuState());
    }
}
