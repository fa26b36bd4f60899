package game.movisol;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a display and reads the state of the started copy.
 * MicroEmulator loads the game's classes afresh for every start, so a second start in the same JVM
 * is a later start of the phone: new statics, the same record stores (files in a home folder of
 * this JVM's own). The game's fields are reached by name through that copy's class loader.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static {
        try {
            // Set before any start, so record store files go to a fresh folder for this JVM and
            // later starts in it share them.
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final ClassLoader loader;

    Phone(String jad) throws Exception {
        // "--rms file" keeps record stores as files under user.home, which a later start in this
        // JVM reads back.
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--propertiesjad", jad, "game.movisol.Mid"});
        // Fields must be looked up through this loader. The test's own copies of the classes have
        // other statics.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitFor("the canvas", () -> get("Mid", "canvas") != null);
    }

    Phone() throws Exception {
        this("movisol.jad");
    }

    private Field field(String cls, String name) throws Exception {
        // A name without a dot is taken to be in the package game.movisol.
        Field f = Class.forName(cls.indexOf('.') < 0 ? "game.movisol." + cls : cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of a class of the game, "Mid" or "unnamed.KeyBuffer". */
    Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    /** A field of an object of the game. */
    static Object of(Object target, String name) throws Exception {
        // Walks up to the class just below Object, then throws the last NoSuchFieldException.
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == Object.class) {
                    throw e;
                }
            }
        }
    }

    static void setOf(Object target, String name, Object value) throws Exception {
        // Looks only in the object's own class, not in its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // Matches public methods by name and argument count only; the first match is invoked.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    int appState() throws Exception {
        return ((Number) get("MainCanvas", "appState")).intValue();
    }

    int menuState() throws Exception {
        return ((Number) get("MainCanvas", "menuState")).intValue();
    }

    short[] menuItems() throws Exception {
        return (short[]) get("MainCanvas", "menuItemIds");
    }

    int selected() throws Exception {
        return (Integer) get("MainCanvas", "selectedIndex");
    }

    String string(int index) throws Exception {
        return ((String[]) get("MainCanvas", "langStrings"))[index];
    }

    /** The running game screen, null while there is none. */
    Object game() throws Exception {
        Object screens = get("MainCanvas", "gameScreen");
        return screens == null ? null : of(screens, "state");
    }

    int[][] board() throws Exception {
        return (int[][]) of(game(), "boardState");
    }

    int score() throws Exception {
        return (Integer) of(game(), "score");
    }

    /** Presses and releases a key, then waits until the game loop has taken both. */
    void key(int code) throws Exception {
        Object canvas = get("Mid", "canvas");
        call(canvas, "keyPressed", code);
        call(canvas, "keyReleased", code);
        Object keys = get("MainCanvas", "keyInput");
        waitFor("the key to be taken", () -> !(Boolean) of(keys, "hasPending"));
        // Lets the loop finish what the key set off before the caller reads state.
        Thread.sleep(100);
    }

    /** Leaves the splash with 5 once it has shown 12 frames, and waits for the main menu. */
    void toMainMenu() throws Exception {
        Object canvas = get("Mid", "canvas");
        waitFor("12 frames of the splash", () -> appState() == 2 && (Integer) of(canvas, "splashFrames") == 12);
        key('5');
        waitFor("the main menu", () -> appState() == 3 && menuState() == 0);
    }

    /** Selects the main menu item with the given string ID. */
    void choose(int itemId) throws Exception {
        // Presses DOWN until the item is selected, and gives up after as many presses as the menu
        // has rows.
        for (int i = 0; menuItems()[selected()] != itemId; i++) {
            if (i == menuItems().length) {
                throw new AssertionError("no item " + itemId + " in the menu");
            }
            key(DOWN);
        }
        key(FIRE);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        // Polls every 20 ms and fails after 15 s.
        for (long end = System.currentTimeMillis() + 15000; !check.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }
}
