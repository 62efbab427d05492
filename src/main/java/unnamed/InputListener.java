/*
 * Input callbacks that the controller passes on to the active screen; each returns whether the
 * event was handled.
 */
package unnamed;

public interface InputListener 
{

    boolean handlePointer(GameCanvas canvas, int x, int y);

    boolean handleKeyRelease(int keyLetter, int keyCode);

    boolean handleKeyPress(int keyLetter, int keyCode);
}
