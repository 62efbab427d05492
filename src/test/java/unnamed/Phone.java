package unnamed;

import com.zalrizo.j2me.puzlik.PuzlikLiteMidlet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's headless host and drives it through GameCanvas's own pointer
 * and key methods, as the phone's event thread does.
 */
final class Phone {

    static final String MIDLET = "com.zalrizo.j2me.puzlik.PuzlikLiteMidlet";

    /** Controller states in the order they were first seen during start, with the time of each. */
    static final List<Integer> statesSeen = new ArrayList<Integer>();
    static final List<Long> statesSeenAt = new ArrayList<Long>();

    private static List<String> textRequest;

    static void start(int width, int height) throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "" + width, "" + height,
                "--appclassloader", "system", MIDLET, "--propertiesjad",
                "target/classes/META-INF/MANIFEST.MF" });
        Field field = Common.class.getDeclaredField("emulatorContext");
        field.setAccessible(true);
        ((EmulatorContext) field.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
                .addDisplayRepaintListener(new DisplayRepaintListener() {
                    public void repaintInvoked(MutableImage image) {
                        recordText();
                    }
                });
    }

    /** Starts the MIDlet again in the same host, as a phone does after the MIDlet exited. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /** Waits for the main menu, noting each controller state on the way. */
    static void waitForMenu() {
        long start = System.currentTimeMillis();
        statesSeen.clear();
        statesSeenAt.clear();
        while (!(controller() != null && controller().state == 2 && !controller().loading
                && screen() == 0)) {
            if (controller() != null && (statesSeen.isEmpty()
                    || statesSeen.get(statesSeen.size() - 1) != controller().state)) {
                statesSeen.add(controller().state);
                statesSeenAt.add(System.currentTimeMillis());
            }
            if (System.currentTimeMillis() - start > 20000) {
                fail("no main menu; states seen " + statesSeen);
            }
            sleep(2);
        }
    }

    static PuzlikLiteMidlet midlet() {
        return PuzlikLiteMidlet.getInstance();
    }

    static GameCanvas canvas() {
        return midlet() == null ? null : midlet().canvas;
    }

    static GameController controller() {
        return canvas() == null ? null : canvas().controller;
    }

    static LogoState menu() {
        return (LogoState) controller().stateHandler;
    }

    static PuzzleGame game() {
        return (PuzzleGame) controller().stateHandler;
    }

    /** The menu screen number: 0 main, 3 options, 4 board choice, 5 name entry, 6 records, 7 about. */
    static int screen() {
        if (!(controller().stateHandler instanceof LogoState)) {
            return -1;
        }
        try {
            Field field = LogoState.class.getDeclaredField("state");
            field.setAccessible(true);
            return field.getInt(menu());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, 20000);
    }

    static void waitUntil(String what, BooleanSupplier condition, long timeout) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > timeout) {
                fail("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(int x, int y) {
        // A drag to the spot first, so the frame loop never sees the press with the last position.
        canvas().pointerDragged(x, y);
        canvas().pointerPressed(x, y);
        sleep(120);
        canvas().pointerReleased(x, y);
        sleep(120);
    }

    static void drag(int fromX, int fromY, int toX, int toY) {
        canvas().pointerDragged(fromX, fromY);
        canvas().pointerPressed(fromX, fromY);
        sleep(120);
        canvas().pointerDragged(toX, toY);
        sleep(60);
        canvas().pointerReleased(toX, toY);
        sleep(120);
    }

    /** Taps menu item i at a point that no item listed before it covers. */
    static void tapItem(int i) {
        LogoState menu = menu();
        for (int y = menu.itemY[i]; y < menu.itemY[i] + menu.itemHeight[i]; y += 2) {
            for (int x = menu.itemX[i]; x < menu.itemX[i] + menu.itemWidth[i]; x += 2) {
                if (firstItemAt(menu, x, y) == i) {
                    tap(x, y);
                    return;
                }
            }
        }
        fail("item " + i + " cannot be tapped");
    }

    private static int firstItemAt(LogoState menu, int x, int y) {
        for (int k = 0; k < menu.itemCount; k++) {
            if (x >= menu.itemX[k] && x < menu.itemX[k] + menu.itemWidth[k] && y >= menu.itemY[k]
                    && y < menu.itemY[k] + menu.itemHeight[k]) {
                return k;
            }
        }
        return -1;
    }

    static int itemOfKind(int kind) {
        for (int k = 0; k < menu().itemCount; k++) {
            if (menu().itemKind[k] == kind) {
                return k;
            }
        }
        fail("no item of kind " + kind);
        return -1;
    }

    /** Taps the screen's back button and waits for the main menu. */
    static void back() {
        tapItem(itemOfKind(1));
        waitUntil("main menu", () -> screen() == 0);
    }

    static void openScreen(int entry, int screen) {
        tapItem(entry);
        waitUntil("screen " + screen, () -> screen() == screen);
    }

    /** Taps in-game item i at its centre. */
    static void tapGameItem(int i) {
        PuzzleGame game = game();
        tap(game.itemX[i] + game.itemWidth[i] / 2, game.itemY[i] + game.itemHeight[i] / 2);
    }

    /** A spot below the board and beside the bottom bar, where a tap only dismisses hints. */
    static void tapAside() {
        tap(300, 556);
    }

    /** From the main menu through board choice (and name entry when asked) into the stage intro. */
    static void startGame() {
        openScreen(0, 4);
        tapItem(0);
        waitUntil("name entry or game", () -> controller().state == 3 || screen() == 5);
        if (controller().state != 3) {
            if (menu().placedCount == 0) {
                tapItem(0);
            }
            tapItem(itemOfKind(0));
        }
        waitUntil("stage intro", () -> controller().state == 3 && !controller().loading
                && game().state == 2);
    }

    /** From a stage intro (2) or preview (4) on to play (6). */
    static void play() {
        while (game().state != 6) {
            int state = game().state;
            if (state == 2 || state == 3 || state == 4) {
                tapAside();
            }
            waitUntil("next state after " + state, () -> game().state != state);
        }
    }

    /** Quits a stage in play through the panel's left button. */
    static void quitGame() {
        play();
        tapGameItem(1);
        waitUntil("panel", () -> game().extraItems == 3);
        tapGameItem(4);
        waitForMenu();
    }

    static void swap(int fromCell, int toCell) {
        PuzzleGame game = game();
        int columns = PuzzleGame.BOARD_COLUMNS;
        int size = PuzzleGame.PIECE_SIZE;
        drag(game.boardX + fromCell % columns * size + size / 2,
                game.boardY + fromCell / columns * size + size / 2,
                game.boardX + toCell % columns * size + size / 2,
                game.boardY + toCell / columns * size + size / 2);
        waitUntil("pieces to settle", () -> settled(game));
    }

    static boolean settled(PuzzleGame game) {
        for (int p = 0; p < game.pieceCount; p++) {
            if (game.pieceMoving[p] || game.pieceLocked[p]) {
                return false;
            }
        }
        return true;
    }

    static int pieceIn(int cell) {
        return game().boardGrid[cell % PuzzleGame.BOARD_COLUMNS][cell / PuzzleGame.BOARD_COLUMNS];
    }

    /** Puts every piece in its cell by swaps and returns how many swaps it took. */
    static int solve() {
        int swaps = 0;
        for (int cell = 0; cell < game().pieceCount; cell++) {
            if (pieceIn(cell) != cell) {
                int from = cell;
                while (pieceIn(from) != cell) {
                    from++;
                }
                swap(from, cell);
                assertEquals("piece " + cell + " placed", cell, pieceIn(cell));
                swaps++;
            }
        }
        return swaps;
    }

    /**
     * The strings that the menu screens draw in the next frame, painted on the frame loop's thread.
     * The menus draw each string twice, shadow first; each is listed once.
     */
    static List<String> drawnText() {
        List<String> request = new ArrayList<String>();
        synchronized (Phone.class) {
            textRequest = request;
        }
        waitUntil("a frame", () -> {
            synchronized (Phone.class) {
                return textRequest == null;
            }
        });
        List<String> text = new ArrayList<String>();
        for (int i = 0; i < request.size(); i += 2) {
            assertEquals(request.get(i), request.get(i + 1));
            text.add(request.get(i));
        }
        return text;
    }

    private static void recordText() {
        List<String> request;
        synchronized (Phone.class) {
            request = textRequest;
        }
        if (request != null) {
            canvas().paint(new TextRecorder(request));
            synchronized (Phone.class) {
                textRequest = null;
            }
        }
    }

    /** Keeps the strings drawn on it and draws nothing. */
    static final class TextRecorder extends Graphics {

        private final List<String> strings;

        TextRecorder(List<String> strings) {
            this.strings = strings;
        }

        public void drawString(String text, int x, int y, int anchor) {
            strings.add(text);
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int red, int green, int blue) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height,
                boolean alpha) {
        }

        public void setFont(Font font) {
        }
    }
}
