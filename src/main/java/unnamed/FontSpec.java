/*
 * Style and size codes that GameCanvas.applyFont maps to a platform Font.
 */
package unnamed;

public final class FontSpec {

    public int style;
    public int size;

    public FontSpec(int style, int size, int colorCode, Color color) {

        this.style = style;
        this.size = size;

    }

}
