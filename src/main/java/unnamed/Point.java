/*
 * A mutable x, y pair used for drawing positions; setLocation overwrites both values so one
 * instance can be reused.
 */
package unnamed;

public final class Point
{

    public int posX;
    public int posY;
    
    public Point()
    {
    }

    public Point(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final void setLocation(int x, int y)
    {
        posX = x;
        posY = y;
    }
}
