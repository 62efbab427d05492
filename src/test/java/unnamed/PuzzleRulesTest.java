/*
 * Checks two private PuzzleGame rules through reflection: the bonus price for a move count, and
 * ranking a stage time into the top three. The ranking test writes into the shared static Settings
 * arrays at the current theme's slot for stage 2 and then checks them.
 */
package unnamed;

import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The stage bonus rules of PuzzleGame: the price for moves and the records it ranks into. */
public class PuzzleRulesTest {

    /**
     * Built with null arguments and never started; only the two rule methods are called on it.
     */
    private final PuzzleGame game = new PuzzleGame(null, null);

    /**
     * Looks up a private method by name and its single parameter type, then unboxes the Integer it
     * returns.
     */
    private int call(String name, Class<?> type, Object argument) throws Exception {
        Method method = PuzzleGame.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return ((Integer) method.invoke(game, argument)).intValue();
    }

    @Test
    public void priceFallsByBandOfMoves() throws Exception {
        // Each pair of move counts straddles a band edge: 20/21, 30/31, 45/46 and 70/71.
        int[] moves = { 0, 20, 21, 30, 31, 45, 46, 70, 71 };
        int[] prices = { 30, 30, 20, 20, 10, 10, 5, 5, 0 };
        for (int i = 0; i < moves.length; i++) {
            assertEquals("moves " + moves[i], prices[i], call("priceFor", int.class, moves[i]));
        }
    }

    @Test
    public void timeRanksIntoTheStageTopThreeAndTiesKeepTheOlder() throws Exception {
        game.stage = 2;
        int slot = Settings.currentTheme * GameConstants.stagesPerTheme + 2;
        // The three ranks of one stage sit rowStride apart in the same column.
        int[] column = { slot, Settings.rowStride + slot, 2 * Settings.rowStride + slot };
        int[][] records = { { 40, 50, 60 }, { 0, 1, 2 } };
        for (int rank = 0; rank < 3; rank++) {
            Settings.stageTimes[column[rank]] = records[0][rank];
            Settings.stageModes[column[rank]] = records[1][rank];
        }
        // 60 999 ms truncates to 60 s, which ties the third record. A tie keeps the older entry,
        // so it is not ranked (-1).
        assertEquals(-1, call("rankTime", long.class, 60999L));
        // 50 s ties the second, so it goes just below it at rank 2, pushing out 60; new entries
        // get mode 3.
        assertEquals("tie with the second keeps it", 2, call("rankTime", long.class, 50999L));
        assertRecords(new int[] { 40, 50, 50 }, new int[] { 0, 1, 3 }, column);
        assertEquals(0, call("rankTime", long.class, 39000L));
        assertRecords(new int[] { 39, 40, 50 }, new int[] { 3, 0, 1 }, column);
        // 39.5 s truncates to 39, tying the new first, so it ranks second and 50 drops out.
        assertEquals(1, call("rankTime", long.class, 39500L));
        assertRecords(new int[] { 39, 39, 40 }, new int[] { 3, 3, 0 }, column);
        assertEquals("other stages untouched", 50, Settings.stageTimes[slot - 1]);
    }

    private static void assertRecords(int[] times, int[] types, int[] column) {
        int[] actualTimes = new int[3];
        int[] actualTypes = new int[3];
        for (int rank = 0; rank < 3; rank++) {
            actualTimes[rank] = Settings.stageTimes[column[rank]];
            actualTypes[rank] = Settings.stageModes[column[rank]];
        }
        assertArrayEquals(times, actualTimes);
        assertArrayEquals(types, actualTypes);
    }
}
