package unnamed;

/**
 * RGB colour that GameCanvas draws with. The alpha argument is accepted but not kept.
 */
public final class Color {

    public int red;
    public int green;
    public int blue;

    public Color(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
    }

    public Color(int r, int g, int b, int a) {
        this(r, g, b);
    }

}
