/*
 * Drives the game through its menus to turn sound and hints off, enter a two-letter name and set a
 * stage time, then exits. It then resets those statics as a fresh process would, restarts, and
 * checks that each value comes back. Only the save made on exit can restore them, because the
 * reset wipes them from memory.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class RestartTest {

    @Test
    public void exitSavesAndANewStartLoadsTheSame() throws Exception {
        start(360, 640);
        waitForMenu();
        openScreen(1, 3);
        tapItem(0);
        tapItem(2);
        // The two taps are expected to turn sound and hints off, and waiting on the statics
        // confirms this before leaving the screen.
        waitUntil("sound and hints off", () -> !Settings.soundEnabled && !Settings.hintEnabled);
        back();
        canvas().keyPressed(-2);
        Settings.nameEntered = false;
        openScreen(0, 4);
        openScreen(0, 5);
        tapItem(4);
        tapItem(7);
        // Taps on items 4 and 7 give two letters, which must come back after the restart as
        // nameLetters 4 and 7.
        waitUntil("name", () -> Settings.nameLength == 2);
        tapItem(itemOfKind(1));
        waitUntil("board choice", () -> screen() == 4);
        back();
        // Set directly rather than by playing, so 17 can only reappear if the exit saved it.
        Settings.stageTimes[3] = 17;
        // Kept so the exit can be detected: the bridge holds a different MIDlet once this one has
        // gone.
        Object firstRun = midlet();

        tapItem(itemOfKind(3));
        waitUntil("exit", () -> MIDletBridge.getCurrentMIDlet() != firstRun);
        // Exit must have released every sound player.
        assertEquals(0, controller().soundPlayers.size());

        // What a new process would hold before loading.
        Settings.soundEnabled = true;
        Settings.hintEnabled = true;
        GameController.masterVolume = GameConstants.defaultMasterVolume;
        Settings.nameLength = 0;
        Settings.nameLetters[0] = 0;
        Settings.nameLetters[1] = 0;
        Settings.stageTimes[3] = 0;
        restart();
        waitForMenu();
        assertNotSame(firstRun, midlet());
        assertFalse(Settings.soundEnabled);
        assertFalse(Settings.hintEnabled);
        assertTrue(Settings.vibrationEnabled);
        // After the reload the volume must be 4 below the default, and sound slot 0 must carry the
        // same value.
        assertEquals(GameConstants.defaultMasterVolume - 4, GameController.masterVolume);
        assertEquals(GameController.masterVolume, controller().soundVolumes[0]);
        assertEquals(2, Settings.nameLength);
        assertEquals(4, Settings.nameLetters[0]);
        assertEquals(7, Settings.nameLetters[1]);
        assertEquals(17, Settings.stageTimes[3]);
    }
}
