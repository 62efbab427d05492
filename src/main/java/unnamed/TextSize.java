/*
 * Pixel width and height of a string, filled by GameCanvas.measureText.
 */
package unnamed;

public final class TextSize {
    public int width;
    public int height;
}
