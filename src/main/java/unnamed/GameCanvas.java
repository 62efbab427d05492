/*
 * Full-screen canvas that runs the game loop on its own thread, forwards key and pointer input to
 * a GameController, and offers drawing helpers over the Graphics of the current paint call.
 * showNotify starts the thread. run loads images and creates the controller once, moves
 * screenState to 1, then repeats update, repaint and serviceRepaints, each frame at least 40 ms,
 * until hideNotify clears gameThread. hideNotify also sets screenState to 2, which shows the pause
 * image until the next pointer release. Screens 640 pixels wide or more get only a portrait-mode
 * notice.
 */
package unnamed;

import com.zalrizo.j2me.puzlik.PuzlikLiteMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
        implements Runnable, InputListener {

    // 1: running, 2: paused
    private int            screenState            = 0;
    private PuzlikLiteMidlet midlet;
    public boolean         initialized            = false;
    public long            frameTime;
    public Thread          gameThread             = null;
    /**
     * 0 is press, 1 is release and 2 is drag; it is set before the controller sees the event, so
     * the controller can read it through getPointerAction.
     */
    public int             pointerAction          = 0;
    public int             pointerX               = 0;
    public int             pointerY               = 0;
    public boolean         renderEnabled          = true;
    public int             width;
    public int             height;

    public Image           pauseImage;
    public Image           fullVersionIcon;
    public Image           lockedIcon;
    public GameController  controller;

    /**
     * Set by every pointer release; in state 2 the next update uses it up to resume.
     */
    public boolean         pendingResume          = false;
    public Image           fingerprintImage;
    public boolean         pointerDown            = false;
    /**
     * Fingerprint strip frames still to play: a press sets 6, and 0 hides the hint.
     */
    public int             hintsLeft              = 0;
    public int             hintTimer              = 0;

    public boolean         running;
    public Font            font;
    public Graphics        graphics;
    public Color           color;

    public GameCanvas(PuzlikLiteMidlet midlet) {

        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);

        this.midlet = midlet;

        setFullScreenMode(true);

        // Created but not started; showNotify starts it once the canvas is shown.
        gameThread = new Thread(this);
    }

    public final void keyRepeated(int key) {
    }

    /**
     * Presses reach controller.handleKeyPress and releases controller.handleKeyRelease, with
     * keyLetter -1.
     */
    public final void keyPressed(int value) {
        handleKeyPress(-1, value);
    }

    public final void keyReleased(int value) {
        handleKeyRelease(-1, value);
    }

    public final void pointerPressed(int x, int y) {

        pointerAction = 0;

        pointerX = x;
        pointerY = y;

        handlePointer(this, x, y);

        // A press restarts the hint at frame 0 and holds it there, because pointerDown is false
        // until release.
        resetHints();

    }

    private void resetHints() {
        pointerDown = false;
        hintsLeft = 6;
        hintTimer = 0;
    }

    public final void pointerReleased(int x, int y) {

        pointerAction = 1;

        pointerX = x;
        pointerY = y;

        // Set before handlePointer, but in state 2 handlePointer drops the event, so the release
        // that ends a pause never reaches the controller.
        pendingResume = true;

        handlePointer(this, x, y);

        pointerDown = true;

    }

    public final void pointerDragged(int x, int y) {

        pointerAction = 2;

        pointerX = x;
        pointerY = y;

        handlePointer(this, x, y);

    }

    public final void showNotify() {

        if (gameThread == null) {

            gameThread = new Thread(this);

        }

        // Clears a release left over from before the pause, so the pause screen waits for a new
        // tap.
        pendingResume = false;

        gameThread.start();
    }

    public final void hideNotify() {

        // Any paint from here on skips controller.paint and shows the pause screen.
        screenState = 2;

        synchronized(this) {

            // The loop compares gameThread with its own thread on each pass, so clearing it ends
            // the loop within one frame. showNotify then makes a new Thread, because a started
            // Thread cannot be started again.
            gameThread = null;

        }

    }

    public final void sizeChanged(int w, int h) {
    }

    public final void run() {

        long frameStart = 0;

        // A restarted thread skips this and keeps the images, the controller and screenState, so
        // after a pause it runs on in state 2.
        if (initialized == false) {

            loadAssets();
            initialized = true;
        }

        running = true;

        while ((gameThread == Thread.currentThread()) && isShown() && running) {

            // While the wide-screen notice is up, the loop only sleeps in 500 ms steps, with no
            // update or repaint, until a paint at a narrower width sets renderEnabled back.
            if (renderEnabled == false) {

                try {

                    synchronized(this) {

                        Thread.sleep(500);

                    }

                } catch(InterruptedException ex) {
                }

                pendingResume = false;

                continue;
            }

            frameStart = System.currentTimeMillis();

            update((int) frameTime);

            repaint();

            // Force all pending screen refreshes to finish
            serviceRepaints();

            // Covers update plus painting, since serviceRepaints blocks until the paint has
            // finished.
            frameTime = System.currentTimeMillis() - frameStart;

            // Keep each frame at least 40 ms long
            if (frameTime < 40L) {
                try {

                    // frameTime is reused to hold the wait, so 12 ms of work waits 28 ms.
                    frameTime = 40L - frameTime;

                    synchronized(this) {

                        wait(frameTime);

                    }

                } catch(InterruptedException ex) {
                }
            } else {
                Thread.yield();
            }

            // After a 12 ms frame the 28 ms wait becomes 40, and a 55 ms frame stays 55. Update
            // therefore never gets less than 40, except on the first frame, which gets 0.
            frameTime = Math.max(40L, frameTime);

        }

    }

    private void loadAssets() {

        fingerprintImage = ResourceLoader.loadImage(2);
        pauseImage = ResourceLoader.loadImage(3);
        fullVersionIcon = ResourceLoader.loadImage(15);
        lockedIcon = ResourceLoader.loadImage(16);

        controller = new GameController(this, null);

        hintsLeft = 0;

        // Until this runs, screenState is 0 and neither update nor paint reaches the controller.
        screenState = 1;

    }

    private void update(int deltaTime) {

        switch(screenState) {

            case 1:

                if (controller != null) {
                    controller.update(deltaTime);
                }

                break;

            case 2:

                // Only a pointer release sets this, and showNotify clears it, so a pause ends on
                // the first release after the restart.
                if (pendingResume == true) {

                    pendingResume = false;
                    screenState = 1;

                }

                break;

            default:
                break;
        }

        if ((Settings.hintEnabled) && (fingerprintImage != null)
                && (hintsLeft > 0) && (pointerDown)) {

            // Each time hintTimer passes 100 ms, hintsLeft drops by one and the timer starts again.
            hintTimer += deltaTime;

            // With 40 ms frames the timer reaches 40, 80 and 120, so each strip frame lasts three
            // loop passes and the six frames play out in about 720 ms.
            if (hintTimer > 100) {
                --hintsLeft;
                hintTimer = 0;
            }

        }

    }

    public final void paint(Graphics g) {

        // Stored so helpers called from controller.paint draw with this call's Graphics. They are
        // valid only during paint.
        graphics = g;

        width = getWidth();
        height = getHeight();

        // Refreshed on every paint, so code that lays out from GameConstants picks up a size
        // change.
        GameConstants.screenWidth = width;
        GameConstants.screenHeight = height;

        // The whole canvas is cleared to black first, so state 0 and the notice start from a blank
        // screen.
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // Wide screens only get a notice asking for portrait mode
        if (width >= 640) {

            renderEnabled = false;

            // Size 0 and style 0 give a small, plain font.
            FontSpec menuFontSpec = new FontSpec(0, 0, 1, null);

            fillRect(GameConstants.colorBlack, new Rect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight));

            color = GameConstants.colorWhite;

            applyFont(menuFontSpec);

            TextSize textSize1 = measureText("The game is designed only for portrait screen mode.");

            int textHeight = textSize1.height;
            // Centres the two lines as a block: with height 360 and a 20-pixel font, the first
            // line starts at 160 and the second at 180.
            int textPosition = (GameConstants.screenHeight - (textHeight * 2)) / 2;

            drawText(new Point((GameConstants.screenWidth - textSize1.width) / 2,
                    textPosition), "The game is designed only for portrait screen mode.");

            TextSize textSize2 = measureText("Please switch the display to portrait mode.");

            drawText(new Point((GameConstants.screenWidth - textSize2.width) / 2,
                    textPosition + textHeight),
                    "Please switch the display to portrait mode.");

            return;
        }

        renderEnabled = true;

        if ((screenState == 1) && (controller != null)) {
            controller.paint(this);
        }

        // State 2 skips controller.paint, so only the pause screen is drawn.
        if (screenState == 2) {
            drawPauseScreen();
        }

        if ((Settings.hintEnabled == true) && (fingerprintImage != null)
                && (pointerY > 0) && (hintsLeft > 0)) {

            // The frame index runs from 0 to 5 as hintsLeft falls from 6 to 1; the strip holds six
            // equal frames side by side, centred on the last pointer position.
            int frame = Settings.hintEnabled ? 6 - hintsLeft : 0;
            int frameWidth = fingerprintImage.getWidth() / 6;
            int frameHeight = fingerprintImage.getHeight();

            int x = pointerX - (frameWidth / 2);
            int y = pointerY - (fingerprintImage.getHeight() / 2);

            drawImageClipped(new Rect(x, y, x + frameWidth, y + frameHeight),
                    fingerprintImage,
                    new Rect(frame * frameWidth, 0, frame * frameWidth + frameWidth,
                            frameHeight));

        }

    }

    private void drawPauseScreen() {

        // Centres the image, so a 200-wide image on a 360-wide screen sits at left 80.
        int left = (GameConstants.screenWidth - pauseImage.getWidth()) / 2;
        int top = (GameConstants.screenHeight - pauseImage.getHeight()) / 2;

        fillRect(GameConstants.colorClear, new Rect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight));

        drawImage(new Point(left, top), pauseImage);

    }

    public final void exit() {
        midlet.exitMIDlet();
    }

    public final int getPointerAction() {
        return pointerAction;
    }

    /**
     * Pointer input reaches the controller only in state 1; while paused it is dropped. Always
     * returns true.
     */
    public final boolean handlePointer(GameCanvas canvas, int x, int y) {

        if ((controller != null) && (screenState == 1)) {
            controller.handlePointer(canvas, x, y);
        }
        return true;
    }

    public final boolean handleKeyRelease(int keyLetter, int keyCode) {

        // Until run has created the controller, key events are ignored and reported as handled.
        if (controller != null) {
            return controller.handleKeyRelease(keyLetter, keyCode);
        }

        return true;
    }

    public final boolean handleKeyPress(int keyLetter, int keyCode) {

        if (controller != null) {
            return controller.handleKeyPress(keyLetter, keyCode);
        }

        return true;
    }

    public final void drawImage(Point point, Image image) {

        // Each helper resets the clip to the whole canvas first, because drawImageClipped leaves
        // it narrowed to its target rectangle.
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawImage(image, point.posX, point.posY,
                Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Shifts the image so that sourceRect's top-left lands on clipRect's top-left, and the clip
     * hides the rest. For frame 2 with a 30-wide clip, source left is 60 and target left is 100,
     * so the image is drawn at x 40 and only columns 60 to 89 show.
     */
    public final void drawImageClipped(Rect clipRect, Image image, Rect sourceRect) {

        graphics.setClip(clipRect.left, clipRect.top, clipRect.getWidth(),
                clipRect.getHeight());

        graphics.drawImage(image, clipRect.left - sourceRect.left, clipRect.top
                - sourceRect.top,
                Graphics.TOP | Graphics.LEFT);

    }

    public final void setColor(Color color) {
        this.color = color;
    }

    public final void fillRect(Color color, Rect rect) {

        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(color.red, color.green, color.blue);
        graphics.fillRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());

    }

    public final void drawRect(Color color, Rect rect) {

        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(color.red, color.green, color.blue);
        graphics.drawRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());

    }

    public final void drawText(Point point, String text) {

        graphics.setClip(0, 0, getWidth(), getHeight());
        // Uses the color field, not an argument, so color must be set first; a null color throws
        // here.
        graphics.setColor(color.red, color.green, color.blue);
        graphics.drawString(text, point.posX, point.posY,
                Graphics.TOP | Graphics.LEFT);

    }

    public final void drawRgb(int[] rgbArray, int offset, int scanLength, int x,
            int y, int viewWidth, int viewHeight) {

        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawRGB(rgbArray, offset, scanLength, x, y, viewWidth,
                viewHeight, true);

    }

    public final void applyFont(FontSpec fontSpec) {

        // Codes outside the switches keep these defaults: an unknown size stays medium and an
        // unknown style stays plain.
        int fontSize = Font.SIZE_MEDIUM;
        int fontStyle = Font.STYLE_PLAIN;

        // size: 0 small, 1 medium, 2 large
        switch(fontSpec.size) {

            case 0:
                fontSize = Font.SIZE_SMALL;
                break;

            case 1:
                fontSize = Font.SIZE_MEDIUM;
                break;

            case 2:
                fontSize = Font.SIZE_LARGE;
                break;

        }

        // style: 0 plain, 1 italic, 2 bold, 3 underlined
        switch(fontSpec.style) {

            case 0:
                fontStyle = Font.STYLE_PLAIN;
                break;

            case 1:
                fontStyle = Font.STYLE_ITALIC;
                break;

            case 2:
                fontStyle = Font.STYLE_BOLD;
                break;

            case 3:
                fontStyle = Font.STYLE_UNDERLINED;
                break;

        }

        // The face is always proportional, and the font goes onto the current paint's Graphics, so
        // this works only during paint.
        font = Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, fontSize);
        graphics.setFont(font);

    }

    public final Font getFont() {
        return font;
    }

    public final TextSize measureText(String text) {

        TextSize textSize = new TextSize();
        // Uses the font set by applyFont; if applyFont has not run, font is null and this throws.
        textSize.width = font.stringWidth(text);
        textSize.height = font.getHeight();

        return textSize;

    }

}
