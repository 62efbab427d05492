/*
 * Holds no state; GameController's constructor takes one but does not use it.
 */
package unnamed;

public final class Platform 
{
    public Platform() 
    {
    }
}
