/*
 * Plays 2048 through the emulated phone. Each test opens a game from the main menu, overwrites its
 * board by reflection, presses keys through Phone, and checks board, score and messages. The
 * helpers build on one another: newGame opens item 1 and swaps in a fixed board, step presses a
 * key and waits for the new tile, and move adds a cell-by-cell check that allows for that tile.
 * Tests run in name order on one shared phone, so each starts where the last one stopped, which is
 * why open first leaves a running game.
 */
package game.movisol;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The 2048 jobs and the rules they rest on, walked in order through one start, then a later start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    /**
     * Shared by all tests and replaced by the fresh starts in job09. rule1 and rule2 sort after
     * job09, so they run on the phone that job09 started last.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
        // The language menu shows at appState 3. FIRE takes the highlighted language so that
        // toMainMenu can find the splash.
        Phone.waitFor("the language menu", () -> phone.appState() == 3);
        phone.key(Phone.FIRE);
        phone.toMainMenu();
    }

    /**
     * Counts non-zero cells; step uses the count to see when the new tile has appeared.
     */
    private static int tiles() throws Exception {
        int count = 0;
        for (int[] row : phone.board()) {
            for (int cell : row) {
                count += cell == 0 ? 0 : 1;
            }
        }
        return count;
    }

    private static void open(int item) throws Exception {
        // A running game is appState 4. The right soft key goes back to the main menu, because
        // choose only walks main menu rows.
        if (phone.appState() == 4) {
            phone.key(Phone.RIGHT_SOFT);
        }
        phone.choose(item);
        // game() stays null until the game screen holds a state, so reading the board must wait
        // for this.
        Phone.waitFor("the game", () -> phone.game() != null);
    }

    /** Starts a game on the given board, laid out as boardState[row][column]. */
    private static void newGame(int... cells) throws Exception {
        open(1);
        // Cells are given row by row: argument i goes to row i/4, column i%4, so the fifth
        // argument is row 1, column 0.
        int[][] board = new int[4][4];
        for (int i = 0; i < 16; i++) {
            board[i / 4][i % 4] = cells[i];
        }
        // Replacing boardState throws away the two random starting tiles, so the outcome of each
        // move is fixed.
        Phone.setOf(phone.game(), "boardState", board);
    }

    /** Moves and waits for the tile that appears after the move. */
    private static void step(int key) throws Exception {
        phone.key(key);
        // Counted after key() has let the loop take the press. The wait then expects exactly one
        // more tile: 2,2 merged left leaves 1 tile, so it waits for 2.
        int moved = tiles();
        Phone.waitFor("the new tile", () -> tiles() == moved + 1);
    }

    /** Moves, then checks the board against the expected one plus the new tile. */
    private static void move(int key, int... expected) throws Exception {
        step(key);
        for (int i = 0; i < 16; i++) {
            int cell = phone.board()[i / 4][i % 4];
            // A cell expected to be empty may hold the new 2 or 4, so such a cell is checked only
            // when it holds something else, and every other cell must match exactly. Against
            // 4,0,0,…, a 2 in cell 5 passes and an 8 there fails.
            if (expected[i] != 0 || cell != 2 && cell != 4) {
                assertEquals("cell " + i, expected[i], cell);
            }
        }
    }

    @Test
    public void job05NewGameStartsWithTwoTilesAndMovesMergeAndScore() throws Exception {
        // A game opened from the menu starts with two tiles and score 0. Merging 2 and 2 then adds
        // 4 to the score.
        open(1);
        assertEquals(4, phone.appState());
        assertEquals(2, tiles());
        assertEquals(0, phone.score());
        newGame(2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        move(Phone.LEFT, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(4, phone.score());
    }

    @Test
    public void job06UndoTakesBackTwoMoves() throws Exception {
        newGame(2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // A snapshot is needed because board() returns the game's own array.
        int[][] first = copy(phone.board());
        move(Phone.LEFT, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        int[][] second = copy(phone.board());
        step(Phone.DOWN);
        // Each left soft press undoes one move. The first restores the board from before DOWN, the
        // second the board from before LEFT, and the third leaves it at that first board, so undo
        // reaches back two moves.
        phone.key(Phone.LEFT_SOFT);
        assertArrayEquals(second, phone.board());
        assertEquals(18, ((Number) phone.get("MainCanvas", "softKeyMask")).intValue());
        phone.key(Phone.LEFT_SOFT);
        assertArrayEquals(first, phone.board());
        assertEquals(20, ((Number) phone.get("MainCanvas", "softKeyMask")).intValue());
        phone.key(Phone.LEFT_SOFT);
        assertArrayEquals(first, phone.board());
    }

    private static int[][] copy(int[][] board) {
        int[][] copy = new int[4][];
        for (int i = 0; i < 4; i++) {
            copy[i] = board[i].clone();
        }
        return copy;
    }

    private static String message() throws Exception {
        // Gives the game 200 ms to set its message before messageStr is read.
        Thread.sleep(200);
        return (String) Phone.of(phone.game(), "messageStr");
    }

    @Test
    public void job07WinPlayOnFinalWinAndGameOver() throws Exception {
        newGame(1024, 1024, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // 1024 plus 1024 makes 2048 and shows string 24. The left soft key then plays on, and the
        // next move must leave won false.
        phone.key(Phone.LEFT);
        assertEquals(phone.string(24), message());
        assertEquals(17, ((Number) phone.get("MainCanvas", "softKeyMask")).intValue());
        phone.key(Phone.LEFT_SOFT);
        step(Phone.RIGHT);
        assertEquals(false, Phone.of(phone.game(), "won"));
        assertEquals(18, ((Number) phone.get("MainCanvas", "softKeyMask")).intValue());

        // 4096 plus 4096 reaches 8192, which shows string 25 instead.
        newGame(4096, 4096, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        phone.key(Phone.LEFT);
        assertEquals(phone.string(25), message());
        assertEquals(16, ((Number) phone.get("MainCanvas", "softKeyMask")).intValue());

        // A checkerboard of 2s and 4s has no empty cell and no equal neighbours, so UP ends the
        // game. The message is string 26 followed by the score of 60 set just before.
        newGame(2, 4, 2, 4, 4, 2, 4, 2, 2, 4, 2, 4, 4, 2, 4, 2);
        Phone.setOf(phone.game(), "score", 60);
        phone.key(Phone.UP);
        assertEquals(phone.string(26) + 60, message());
        assertEquals(16, ((Number) phone.get("MainCanvas", "softKeyMask")).intValue());
    }

    @Test
    public void job08BestScoreIsKeptAndShown() throws Exception {
        newGame(8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The score is set equal to the current best, so the 16 points from the merge push the
        // best to best+16. A later game that scores 4 leaves the best there.
        int best = (Integer) Phone.of(phone.game(), "bestScore");
        Phone.setOf(phone.game(), "score", best);
        move(Phone.LEFT, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(best + 16, Phone.of(phone.game(), "bestScore"));
        newGame(2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(best + 16, Phone.of(phone.game(), "bestScore"));
        move(Phone.LEFT, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(best + 16, Phone.of(phone.game(), "bestScore"));
    }

    @Test
    public void rule1SlidesMergeEachTileOnceInEveryDirection() throws Exception {
        // Left turns 2,2,4 into 4,4: the new 4 does not merge again with the old 4 in the same
        // move. The one merge gives a score of 4.
        newGame(2, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        move(Phone.LEFT, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(4, phone.score());
        newGame(0, 4, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // '6' acts as right: 0,4,2,2 becomes 0,0,4,4.
        move('6', 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        newGame(2, 0, 0, 0, 2, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0);
        // '2' acts as up: the column 2,2,4 becomes 4,4.
        move('2', 4, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        newGame(0, 0, 0, 0, 4, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0);
        // '8' acts as down: the column 0,4,2,2 ends with 4 in row 2 and 4 in row 3.
        move('8', 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0);
        assertEquals(4, phone.score());
    }

    @Test
    public void rule2AFullBoardStillMovesWhileTwoNeighboursMatch() throws Exception {
        // The board is full, and only the 8,8 in the bottom row are equal neighbours. UP moves
        // nothing, so no tile appears and the game is not over. LEFT merges them into 16 and frees
        // cell 15 for the new tile.
        newGame(2, 4, 2, 4, 4, 2, 4, 2, 2, 4, 2, 4, 4, 2, 8, 8);
        int[][] full = copy(phone.board());
        phone.key(Phone.UP);
        assertArrayEquals(full, phone.board());
        assertEquals(false, Phone.of(phone.game(), "gameOver"));
        move(Phone.LEFT, 2, 4, 2, 4, 4, 2, 4, 2, 2, 4, 2, 4, 4, 2, 16, 0);
    }

    @Test
    public void job09LeaveSavesTheGameAndContinueRestoresItNowAndOnALaterStart() throws Exception {
        // Right soft leaves this board with score 124. That saves the game, sets hasPlayed and
        // adds item 2 to the main menu.
        newGame(2, 4, 8, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32);
        Phone.setOf(phone.game(), "score", 124);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, phone.menuState());
        assertEquals(true, phone.get("Mid", "hasPlayed"));
        assertArrayEquals(new short[] {1, 2, 3, 4, 22, 6, 7}, phone.menuItems());
        // Item 2 continues the saved game with its board and score.
        open(2);
        assertArrayEquals(new int[][] {{2, 4, 8, 16}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 32}}, phone.board());
        assertEquals(124, phone.score());
        // A new Phone is a later start: the statics are fresh but the record stores are kept, so
        // the game must come back from storage.
        phone = new Phone();
        phone.toMainMenu();
        assertArrayEquals(new short[] {1, 2, 3, 4, 22, 6, 7}, phone.menuItems());
        open(2);
        assertArrayEquals(new int[][] {{2, 4, 8, 16}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 32}}, phone.board());
        assertEquals(124, phone.score());
        // The "Play status" record is overwritten with 3 bytes. On the next start, continuing
        // gives a new game with two tiles and score 0 instead of the damaged data.
        RecordStore store = RecordStore.openRecordStore("Play status", false);
        store.setRecord(1, new byte[] {1, 2, 3}, 0, 3);
        store.closeRecordStore();
        phone = new Phone();
        phone.toMainMenu();
        open(2);
        assertEquals(2, tiles());
        assertEquals(0, phone.score());
    }
}
