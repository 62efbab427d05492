/*
 * A rectangle stored as its four edges, with width and height derived as right minus left and
 * bottom minus top. The controller passes screen-sized rectangles of this type to its fills.
 */
package unnamed;

public final class Rect 
{

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() 
    {
    }

    /**
     * The controller calls this with (0, 0, screenWidth, screenHeight); because left and top are
     * zero, the right and bottom edges equal the screen size.
     */
    public Rect(int left1, int top1, int right1, int bottom1) 
    {
        left = left1;
        top = top1;
        right = right1;
        bottom = bottom1;
    }

    /**
     * byWidth only selects this overload. For example, (10, 20, 30, 40, true) gives a right edge
     * of 40 and a bottom edge of 60.
     */
    public Rect(int left1, int top1, int width, int height, boolean byWidth) 
    {
        left = left1;
        top = top1;
        right = left1 + width;
        bottom = top1 + height;
    }

    public final int getHeight() 
    {
        return bottom - top;
    }

    public final int getWidth() 
    {
        return right - left;
    }

    /**
     * Moves only the left and top edges, so the width and height change; call setSize afterwards
     * to restore the size.
     */
    public final void setPosition(int left1, int top1) 
    {
        left = left1;
        top = top1;
    }

    public final void setSize(int width, int height) 
    {
        right = left + width;
        bottom = top + height;
    }
}
