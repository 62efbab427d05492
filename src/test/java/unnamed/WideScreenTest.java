/*
 * Starts the phone in a 640x360 landscape screen and checks that the game stays on a portrait
 * notice. Rendering stays off, the controller state stays 0, and painting records exactly two
 * notice lines.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

public class WideScreenTest {

    @Test
    public void wideScreenShowsOnlyThePortraitNotice() throws Exception {
        start(640, 360);
        waitUntil("first frame", () -> controller() != null && canvas().width == 640);
        // Gives a splash time to appear if it were going to, so the checks below can prove it did
        // not.
        sleep(1500);
        assertFalse(canvas().renderEnabled);
        assertEquals("no splash", 0, controller().state);
        List<String> text = new ArrayList<String>();
        canvas().paint(new TextRecorder(text));
        assertEquals(Arrays.asList("The game is designed only for portrait screen mode.",
                "Please switch the display to portrait mode."), text);
    }
}
