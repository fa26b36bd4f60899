/*
 * filterLevels reads two flags. gmgEnabled is set by reflection because it is private, then the
 * main menu row is read back from LevelTables.primary[0]. The row keeps its order: 8 appears only
 * with GMG, and 2 only after a saved game.
 */
package game.movisol;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The main menu rows that filterLevels leaves, with and without GMG and a saved game. */
public class LevelFilterTest {

    private static short[] filter(boolean gmg, boolean played) throws Exception {
        Field enabled = Mid.class.getDeclaredField("gmgEnabled");
        enabled.setAccessible(true);
        enabled.set(null, gmg);
        Mid.hasPlayed = played;
        Mid.filterLevels();
        return LevelTables.primary[0];
    }

    @Test
    public void moreGamesNeedsGmgAndContinueNeedsASavedGame() throws Exception {
        assertArrayEquals(new short[] {1, 3, 4, 22, 6, 7}, filter(false, false));
        assertArrayEquals(new short[] {1, 3, 4, 8, 22, 6, 7}, filter(true, false));
        assertArrayEquals(new short[] {1, 2, 3, 4, 22, 6, 7}, filter(false, true));
        assertArrayEquals(new short[] {1, 2, 3, 4, 8, 22, 6, 7}, filter(true, true));
    }
}
