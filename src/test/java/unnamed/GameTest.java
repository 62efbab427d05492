/*
 * Drives the real game end to end through the Phone helpers. @BeforeClass starts the emulator
 * once, and every test then shares that one running MIDlet and the static Settings and
 * GameController fields. Each test taps screens at points worked out from LogoState and PuzzleGame
 * item geometry, waits for the frame loop to react, and asserts on game fields. Because of that
 * shared state, each test returns to the main menu (back, quitGame or waitForMenu). Tests that
 * overwrite record arrays copy them first and put them back in finally. The last test instead
 * builds a separate GameController and steps its update calls by hand.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/**
 * The game started once at 360x640 in MicroEmulator; every test begins and ends on the main menu.
 */
public class GameTest {

    /**
     * Copies of the start-up trace, because Phone.waitForMenu clears statesSeen and statesSeenAt
     * on every call, and quitGame calls it in later tests.
     */
    private static List<Integer> startStates;
    private static List<Long> startTimes;

    @BeforeClass
    public static void startPhone() throws Exception {
        // A 360x640 headless device; waitForMenu fails if the main menu is not idle within 20
        // seconds.
        start(360, 640);
        waitForMenu();
        // Taken right after the first waitForMenu, before any test can clear the shared lists.
        startStates = new ArrayList<Integer>(statesSeen);
        startTimes = new ArrayList<Long>(statesSeenAt);
    }

    @Test
    public void startRunsLoadingSplashThenMenu() {
        // waitForMenu records a state only when it differs from the last one seen, so each state
        // appears once in this list.
        assertEquals(Arrays.asList(0, 1, 2), startStates);
        // The times are when the 2 ms polling loop first saw each state, so they trail the real
        // switches by a few milliseconds at most.
        assertTrue("splash shown five seconds", startTimes.get(2) - startTimes.get(1) >= 5000);
        assertNotNull(controller().gameData);
        // The loading test shows that a sound which fails to load is left out, so four players
        // means every sound loaded.
        assertEquals(4, controller().soundPlayers.size());
        assertEquals(GameController.masterVolume, controller().soundVolumes[0]);
        assertNull("splash released", controller().splashImage);
        assertNotNull(menu().imgBackground);
        assertNotNull(menu().imgButton);
    }

    @Test
    public void mainMenuEntriesOpenTheirScreensAndBackReturns() {
        // A finger pressed beside the entries and dragged onto the first one is followed there.
        canvas().pointerPressed(5, 300);
        // The press lands beside the entries and the finger is then dragged onto entry 0; touchY
        // must follow the drag, not stay at the press point.
        canvas().pointerDragged(menu().itemX[0] + 5, menu().itemY[0] + 5);
        assertEquals(menu().itemY[0] + 5, menu().touchY);
        // Released back at the press point; the sleep gives the frame loop time to handle the
        // release before the entries are tapped.
        canvas().pointerReleased(5, 300);
        sleep(200);
        // Screen reached from main-menu entry k: 0 board choice, 1 options, 2 records, 3 about,
        // using the numbers listed at Phone.screen.
        int[] screens = { 4, 3, 6, 7 };
        for (int entry = 0; entry < screens.length; entry++) {
            openScreen(entry, screens[entry]);
            back();
        }
    }

    @Test
    public void optionsToggleSoundHintsVibrationWithMusicLocked() {
        // Music is forced on so the test can show that switching sound back on turns music off.
        Settings.musicEnabled = true;
        openScreen(1, 3);
        // Each tap is handled on the frame loop's thread, so results are waited for, not read at
        // once.
        tapItem(0);
        waitUntil("sound off", () -> !Settings.soundEnabled);
        tapItem(0);
        waitUntil("sound on", () -> Settings.soundEnabled);
        assertFalse("sound on clears music", Settings.musicEnabled);
        assertFalse(menu().itemChecked[1]);
        // Music stays off after its tap, so its entry is locked while in this state.
        tapItem(1);
        sleep(200);
        assertFalse("music locked", Settings.musicEnabled);
        tapItem(2);
        waitUntil("hints off", () -> !Settings.hintEnabled);
        tapItem(3);
        waitUntil("vibration off", () -> !Settings.vibrationEnabled);
        // Both toggles are tapped before the wait; each tapItem already sleeps 240 ms, enough for
        // the loop to take them one by one.
        tapItem(2);
        tapItem(3);
        waitUntil("hints and vibration on", () -> Settings.hintEnabled && Settings.vibrationEnabled);
        back();
    }

    @Test
    public void boardChoiceOffersFirstBoardAndAsksForNameFirst() {
        // With no name entered yet, choosing a board must detour through name entry (screen 5).
        Settings.nameEntered = false;
        openScreen(0, 4);
        // Entry 1 is a locked board: the tap must leave the screen at board choice.
        tapItem(1);
        sleep(200);
        assertEquals("locked board", 4, screen());
        tapItem(0);
        waitUntil("name entry", () -> screen() == 5);
        // The back-kind item (kind 1) on name entry returns to board choice, not to the main menu.
        tapItem(itemOfKind(1));
        waitUntil("back to board choice", () -> screen() == 4);
        back();
        // startGame confirms a name if asked, which sets nameEntered, so the second board pick
        // below goes straight into the game.
        startGame();
        assertEquals(0, Settings.currentTheme);
        quitGame();
        openScreen(0, 4);
        tapItem(0);
        waitUntil("game without name entry", () -> controller().state == 3);
        quitGame();
    }

    @Test
    public void nameEntryTakesTenLettersDeletesAndConfirms() {
        Settings.nameEntered = false;
        Settings.nameLength = 0;
        openScreen(0, 4);
        openScreen(0, 5);
        // Confirming an empty name shows a timed prompt; the assert checks that it stays up for
        // more than 2.5 seconds.
        tapItem(itemOfKind(0));
        waitUntil("prompt", () -> menu().timerRunning);
        long shown = System.currentTimeMillis();
        waitUntil("prompt ends", () -> !menu().timerRunning);
        assertTrue(System.currentTimeMillis() - shown > 2500);
        // Eleven letter taps, but the name holds ten: the eleventh is refused. Letter item i
        // stores value i, so nameLetters[9] is 9.
        for (int letter = 0; letter < 11; letter++) {
            tapItem(letter);
        }
        assertEquals(10, menu().placedCount);
        assertEquals(10, Settings.nameLength);
        assertEquals(9, Settings.nameLetters[9]);
        // The kind-2 item removes the last letter, dropping both placedCount and nameLength from
        // 10 to 9.
        tapItem(itemOfKind(2));
        waitUntil("deleted", () -> menu().placedCount == 9);
        assertEquals(9, Settings.nameLength);
        tapItem(itemOfKind(0));
        waitUntil("game", () -> controller().state == 3);
        assertTrue(Settings.nameEntered);
        quitGame();
    }

    @Test
    public void dragSwapsPiecesAndSolvedBoardEndsStage() {
        startGame();
        play();
        PuzzleGame game = game();
        int first = pieceIn(0);
        int second = pieceIn(1);
        // Dragging cell 0 onto cell 1 exchanges their pieces and counts one move.
        swap(0, 1);
        assertEquals(second, pieceIn(0));
        assertEquals(first, pieceIn(1));
        assertEquals(1, game.moveCount);
        int size = PuzzleGame.PIECE_SIZE;
        // Dropped below the board (boardY + boardHeight + 5), the piece slides home: no exchange,
        // and the move count stays 1.
        drag(size / 2, game.boardY + size / 2, 300, game.boardY + game.boardHeight + 5);
        waitUntil("piece back", () -> settled(game));
        assertEquals(second, pieceIn(0));
        assertEquals(1, game.moveCount);
        // A drag onto its own cell is not a move.
        swap(0, 0);
        assertEquals(1, game.moveCount);
        solve();
        // States 7 and 8 follow a solved board; the bonus phases then run on their own until phase
        // 5, which can take up to 30 seconds.
        waitUntil("stage end", () -> game.state == 7 || game.state == 8);
        waitUntil("bonus hint", () -> game.state == 8 && game.bonusPhase == 5, 30000);
        tapAside();
        waitUntil("next stage intro", () -> game.state == 2);
        // stage counts from zero, so 1 is the second stage.
        assertEquals(1, game.stage);
        quitGame();
    }

    @Test
    public void threeStagesPayBonusRankRecordsAndEndOnWinScreen() {
        startGame();
        PuzzleGame game = game();
        for (int stage = 0; stage < 3; stage++) {
            play();
            int slot = Settings.currentTheme * GameConstants.stagesPerTheme + stage;
            for (int rank = 0; rank < 3; rank++) {
                // Seeds this stage's three ranked records 50, 60 and 70 seconds with modes 0, 1,
                // 2, one per row 20 entries apart.
                Settings.stageTimes[rank * 20 + slot] = 50 + 10 * rank;
                Settings.stageModes[rank * 20 + slot] = rank;
            }
            int moves = solve();
            waitUntil("bonus hint", () -> game.state == 8 && game.bonusPhase == 5, 30000);
            assertEquals(moves, game.moveCount);
            // Price bands: 20 moves or fewer give 30, up to 30 give 20, up to 45 give 10, up to 70
            // give 5, and more give 0. For example 15 swaps give 30.
            int price = moves <= 20 ? 30 : moves <= 30 ? 20 : moves <= 45 ? 10 : moves <= 70 ? 5 : 0;
            assertEquals(price, game.bonusPrice);
            // Price is in seconds, so 15 swaps and 41 000 ms elapsed give 41 000 - 30 000 = 11 000
            // ms; a price above the elapsed time gives 0, never a negative time.
            int time = Math.max(game.elapsedMillis - price * 1000, 0);
            assertEquals(time, game.bonusTime);
            int seconds = time / 1000;
            assertEquals(0, game.bonusItem);
            // Whole seconds are kept (11 999 ms becomes 11). The fast solve beats the seeded 50 s,
            // so it ranks first with mode 3.
            assertEquals(seconds, Settings.stageTimes[slot]);
            assertEquals(3, Settings.stageModes[slot]);
            // The old first and second slide down one rank; the old third, 70, falls out.
            assertEquals("old first moves down", 50, Settings.stageTimes[20 + slot]);
            assertEquals(0, Settings.stageModes[20 + slot]);
            assertEquals(60, Settings.stageTimes[40 + slot]);
            assertEquals(1, Settings.stageModes[40 + slot]);
            tapAside();
            waitUntil("next stage or win", () -> game.state == 2 || game.state == 10);
        }
        // After the third stage the tap leads to the win state 10 instead of another intro.
        assertEquals(10, game.state);
        waitUntil("win hint", () -> game.hintVisible);
        tapAside();
        waitForMenu();
    }

    @Test
    public void inGameButtonsPreviewPanelAndQuit() {
        startGame();
        play();
        PuzzleGame game = game();
        // Item 0 shows the preview (state 4) and is marked used; the preview stays until a tap.
        tapGameItem(0);
        waitUntil("preview", () -> game.state == 4);
        assertTrue(game.itemUsed[0]);
        sleep(300);
        assertEquals(4, game.state);
        tapAside();
        waitUntil("play", () -> game.state == 6);
        tapGameItem(1);
        waitUntil("panel", () -> game.extraItems == 3);
        // elapsedMillis must not move while the panel is open (extraItems is 3).
        int clock = game.elapsedMillis;
        sleep(400);
        assertEquals("panel stops the clock", clock, game.elapsedMillis);
        // Item 5, one of the panel's items, closes it, and the clock must run again.
        tapGameItem(5);
        waitUntil("panel closed", () -> game.extraItems == 0);
        waitUntil("clock runs", () -> game.elapsedMillis > clock);
        // Item 2 neither leaves play nor opens the panel.
        tapGameItem(2);
        sleep(200);
        assertEquals(6, game.state);
        assertEquals(0, game.extraItems);
        quitGame();
    }

    @Test
    public void recordsScreenSwitchesTabsAndShowsRows() {
        // Settings is static and shared by all tests, so the record arrays are copied and restored
        // in finally.
        int[] values = Settings.stageTimes.clone();
        int[] types = Settings.stageModes.clone();
        try {
            // 125 s is shown as 02:05, 3725 s (1 h 2 min 5 s) as 02:05 with the hours dropped, and
            // 5 s as 00:05.
            Settings.stageTimes[0] = 125;
            Settings.stageModes[0] = 3;
            Settings.stageTimes[1] = 3725;
            Settings.stageModes[1] = 0;
            Settings.stageTimes[2] = 5;
            Settings.stageModes[2] = 1;
            // Letters 2 and 0 make the name alphabet[2] + alphabet[0], expected as item 0's label.
            Settings.nameLetters[0] = 2;
            Settings.nameLetters[1] = 0;
            Settings.nameLength = 2;
            openScreen(2, 6);
            String name = Settings.alphabet[2] + Settings.alphabet[0];
            assertEquals(name, menu().itemLabels[0]);
            List<String> text = drawnText();
            assertTrue(text.containsAll(Arrays.asList("NATURE", "SEA", "PLACES", "OTHERS", "1.", "5.",
                    "02:05", "00:05", name)));
            // The first row's time is drawn just before its name; the second row's time, 3725 s as
            // 02:05, comes two strings after that name.
            assertEquals("02:05", text.get(text.indexOf(name) - 1));
            assertEquals("hours dropped", "02:05", text.get(text.indexOf(name) + 2));
            assertFalse(menu().itemLabels[1].equals(name));
            assertFalse(menu().itemLabels[1].equals(menu().itemLabels[2]));
            LogoState menu = menu();
            // Taps just inside a tab's top-left corner. Tab b row i reads stageTimes[b * 20 + i]:
            // tab 1 row 0 is index 20, tab 2 row 19 is index 59.
            tap(menu.boardX[1] + 5, menu.boardY[1] + 5);
            waitUntil("second tab", () -> menu.selectedBoard == 1);
            assertTrue(menu.boardDone[1]);
            assertEquals(Settings.stageTimes[20], menu.itemTimes[0]);
            tap(menu.boardX[2] + 5, menu.boardY[2] + 5);
            waitUntil("third tab", () -> menu.selectedBoard == 2);
            assertEquals(Settings.stageTimes[59], menu.itemTimes[19]);
            back();
        } finally {
            System.arraycopy(values, 0, Settings.stageTimes, 0, values.length);
            System.arraycopy(types, 0, Settings.stageModes, 0, types.length);
        }
    }

    @Test
    public void aboutShowsSuiteAttributesAndWrappedHelp() {
        // Phone.start passes the manifest as the suite's properties, so the vendor comes from
        // there.
        assertEquals("Zalrizo", midlet().getVendorName());
        openScreen(3, 7);
        List<String> text = drawnText();
        // The about screen's strings in drawing order: vendor, "presents", one unchecked string,
        // app name, version, one unchecked string, the Lite line, then help text from index 7.
        assertEquals(midlet().getVendorName(), text.get(0));
        assertEquals("presents", text.get(1));
        assertEquals(midlet().getAppName(), text.get(3));
        assertEquals("ver. " + midlet().getAppVersion(), text.get(4));
        assertEquals("(3 boards available for Lite)", text.get(6));
        List<String> help = text.subList(7, text.size());
        assertTrue(help.size() > 5);
        assertTrue(help.get(0).startsWith("The most important rule"));
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Every wrapped help line must fit the screen width less 5 in the medium proportional
        // font.
        for (String line : help) {
            assertTrue(line, font.stringWidth(line) <= GameConstants.screenWidth - 5);
        }
        back();
    }

    @Test
    public void volumeKeysStepAndClamp() {
        GameController controller = controller();
        int start = GameController.masterVolume;
        // Key -2 lowers the volume by 4 for each press; the release does not step it again. The
        // change also reaches soundVolumes[1] and musicVolumes[0].
        canvas().keyPressed(-2);
        canvas().keyReleased(-2);
        assertEquals("one step a key", start - 4, GameController.masterVolume);
        assertEquals(start - 4, controller.soundVolumes[1]);
        assertEquals(start - 4, controller.musicVolumes[0]);
        // Thirty steps of 4 overshoot any start value, so the volume clamps at 0; thirty steps up
        // clamp at 71, and key -3 leaves it there.
        for (int i = 0; i < 30; i++) {
            canvas().keyPressed(-2);
        }
        assertEquals(0, GameController.masterVolume);
        for (int i = 0; i < 30; i++) {
            canvas().keyPressed(-1);
        }
        assertEquals(71, GameController.masterVolume);
        canvas().keyPressed(-3);
        assertEquals(71, GameController.masterVolume);
        GameController.masterVolume = start;
    }

    @Test
    public void pauseAndResumeShowPauseScreenUntilATap() throws Exception {
        for (int round = 0; round < 2; round++) {
            // Pauses and resumes through MicroEmulator's MIDlet access, as the platform would. The
            // game thread must survive, and the first tap only dismisses the pause screen.
            MIDletBridge.getMIDletAccess(midlet()).pauseApp();
            MIDletBridge.getMIDletAccess(midlet()).startApp();
            sleep(200);
            assertTrue(canvas().gameThread.isAlive());
            tapItem(3);
            sleep(200);
            assertEquals("the tap only resumes", 0, screen());
            // The about screen then opens normally, showing the menu takes taps again; the loop
            // runs twice to check that a second pause behaves the same.
            openScreen(3, 7);
            back();
        }
    }

    @Test
    public void storeTapAsksThePlatformForTheStoreUrl() {
        final Vector<String> messages = new Vector<String>();
        // MicroEmulator reports platform requests through its message listeners, so collecting
        // their text shows which address was asked for.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        // The store spot near the top right; the menu must stay on the main screen.
        tap(250, 40);
        waitUntil("store request", () -> messages.toString().contains(GameConstants.storeUrl), 5000);
        assertEquals(0, screen());
        sleep(3200);
    }

    @Test
    public void touchHintRunsAfterATapWhenHintsAreOn() {
        // While the finger is down, the hint counter stays at 6.
        canvas().pointerPressed(250, 300);
        sleep(200);
        assertEquals("held", 6, canvas().hintsLeft);
        canvas().pointerReleased(250, 300);
        // After release it counts down once a frame; six frames of over 100 ms each give more than
        // 550 ms.
        long released = System.currentTimeMillis();
        waitUntil("hint frames run", () -> canvas().hintsLeft == 0, 3000);
        assertTrue("six frames of over 100 ms", System.currentTimeMillis() - released > 550);
        Settings.hintEnabled = false;
        // With hints off, a tap leaves the counter untouched.
        tap(250, 300);
        sleep(400);
        assertEquals(6, canvas().hintsLeft);
        Settings.hintEnabled = true;
        assertEquals(0, screen());
    }

    @Test
    public void wrapTextBreaksAtBarsAndSpacesAndCutsLongWords() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // A bar forces a break, and a trailing bar adds no empty line.
        assertArrayEquals(new String[] { "short", "text" }, Utils.wrapText("short|text|", 300, font));
        assertArrayEquals(new String[] { "short", "x" }, Utils.wrapText("short|x", 300, font));
        // One pixel wider than "abcdef", so the 16-letter word must be cut into pieces, each
        // fitting; joined without spaces they must rebuild the input in order.
        int narrow = font.stringWidth("abcdef") + 1;
        for (String longWord : new String[] { "abcdefghijklmnop qr", "ab abcdefghijklmnop" }) {
            StringBuffer cut = new StringBuffer();
            for (String line : Utils.wrapText(longWord, narrow, font)) {
                assertTrue(line, font.stringWidth(line) <= narrow);
                cut.append(line);
            }
            assertEquals("a long word is cut at the line's end", longWord.replace(" ", ""),
                    cut.toString().replace(" ", ""));
        }
        String text = "one two three four five six seven eight nine ten eleven twelve";
        // Width fits exactly "one two three". Lines before the bar section must each fit and
        // rejoin with single spaces into the text, so no word is split or lost.
        String[] lines = Utils.wrapText(text + "|last line", font.stringWidth("one two three") + 1, font);
        assertEquals("one two three", lines[0]);
        assertEquals("last line", lines[lines.length - 1]);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length - 1; i++) {
            assertTrue(font.stringWidth(lines[i]) <= font.stringWidth("one two three") + 1);
            joined.append(i == 0 ? "" : " ").append(lines[i]);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void gameDataRoundTripsAndKeepsFieldsAShortRecordLacks() throws Exception {
        boolean[] flags = { Settings.soundEnabled, Settings.musicEnabled, Settings.hintEnabled,
                Settings.vibrationEnabled };
        int volume = GameController.masterVolume;
        int[] values = Settings.stageTimes.clone();
        try {
            Settings.stageTimes[7] = 77;
            Settings.nameLetters[3] = 12;
            Settings.nameLength = 4;
            GameController.masterVolume = 33;
            // A save and load through the record store must restore the values that were zeroed in
            // between.
            new GameData().save();
            Settings.stageTimes[7] = 0;
            Settings.nameLetters[3] = 0;
            Settings.nameLength = 0;
            GameController.masterVolume = 0;
            new GameData().load();
            assertEquals(77, Settings.stageTimes[7]);
            assertEquals(12, Settings.nameLetters[3]);
            assertEquals(4, Settings.nameLength);
            assertEquals(33, GameController.masterVolume);

            // Overwrites record 1 with an eight-byte record that ends before the stage times. Load
            // takes the flags and volume it holds and leaves later fields, such as stageTimes[7]
            // set to 5, unchanged.
            RecordStore store = RecordStore.openRecordStore("puzlik_lite", true);
            byte[] shortRecord = { 0, 1, 0, 1, 0, 0, 0, 9 };
            store.setRecord(1, shortRecord, 0, shortRecord.length);
            store.closeRecordStore();
            Settings.stageTimes[7] = 5;
            new GameData().load();
            assertFalse(Settings.soundEnabled);
            assertTrue(Settings.musicEnabled);
            assertEquals(9, GameController.masterVolume);
            assertEquals("field missing from the record", 5, Settings.stageTimes[7]);
        } finally {
            Settings.soundEnabled = flags[0];
            Settings.musicEnabled = flags[1];
            Settings.hintEnabled = flags[2];
            Settings.vibrationEnabled = flags[3];
            GameController.masterVolume = volume;
            System.arraycopy(values, 0, Settings.stageTimes, 0, values.length);
        }
    }

    @Test
    public void loadingStepsOfEachState() {
        // Saved first so the new controller's load finds a full record. The controller is separate
        // from the running one and is stepped by hand, 40 ms per update.
        new GameData().save();
        GameController controller = new GameController(canvas(), null);
        assertTrue(controller.loading);
        String type = GameConstants.soundMimeTypes[3];
        // An unknown type makes sound 3 fail during step 0. The shared static array is restored in
        // finally.
        GameConstants.soundMimeTypes[3] = "audio/unknown";
        try {
            controller.update(40);
        } finally {
            GameConstants.soundMimeTypes[3] = type;
        }
        assertNotNull("data and sounds at step 0", controller.gameData);
        assertEquals("a sound that fails is left out", 3, controller.soundPlayers.size());
        controller.update(40);
        assertEquals(0, controller.state);
        controller.update(40);
        assertEquals("splash after three steps", 1, controller.state);
        assertTrue(controller.loading);
        controller.update(40);
        assertNotNull(controller.splashImage);
        assertFalse("splash loads in one step", controller.loading);
        // 5001 ms passes the splash's five seconds in a single update.
        controller.update(5001);
        assertEquals(2, controller.state);
        assertNull(controller.splashImage);
        controller.update(40);
        assertNotNull("menu images at step 0", ((LogoState) controller.stateHandler).imgBackground);
        controller.update(40);
        assertTrue(controller.loading);
        controller.update(40);
        assertFalse("menu after three steps", controller.loading);
        // 102 asks for the game (state 3). Its own loading takes seven steps, then two more
        // updates reach the stage intro.
        controller.onStateFinish(102);
        controller.update(40);
        assertEquals(3, controller.state);
        controller.update(40);
        assertTrue("the game starts its own loading", controller.loading);
        PuzzleGame game = (PuzzleGame) controller.stateHandler;
        for (int step = 0; step < 6; step++) {
            controller.update(40);
            assertTrue(controller.loading);
        }
        controller.update(40);
        assertFalse("game ready after seven steps", controller.loading);
        assertNotNull(game.backgroundImage);
        assertNotNull(game.boardImage);
        assertNotNull(game.hintImage);
        assertNotNull(game.scoreImage);
        assertNotNull(game.winImage);
        controller.update(40);
        controller.update(40);
        assertEquals("stage intro", 2, game.state);
        assertNotNull("first picture", game.pieceImage);
        // 107 returns to the menu, loaded again within four updates; 106 then opens state 4, which
        // loads in one step.
        controller.onStateFinish(107);
        for (int step = 0; step < 4; step++) {
            controller.update(40);
        }
        assertFalse("menu again", controller.loading);
        controller.onStateFinish(106);
        controller.update(40);
        assertEquals(4, controller.state);
        controller.update(40);
        assertFalse("results load in one step", controller.loading);
    }
}
