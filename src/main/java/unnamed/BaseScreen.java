/*
 * Abstract base for screens. Subclasses supply update, which takes a frame time, and paint, which
 * draws through GameCanvas. They inherit log overloads that build a message only when
 * loggingEnabled and the caller's flag are both true.
 */
package unnamed;

public abstract class BaseScreen extends GameConstants {

    /**
     * False by default, so every log overload does nothing until this is set to true.
     */
    public boolean   loggingEnabled = false;
    public boolean   updating       = true;
    public boolean   painting       = true;
    public boolean   inputEnabled   = true;
    public boolean   running        = true;
    public boolean   paused         = false;
    public boolean   logSound       = true;
    public boolean   logState       = true;
    public boolean   logger         = true;
    public boolean   showFps        = false;

    public abstract void update(int deltaTime);

    public abstract void paint(GameCanvas renderer);

    /**
     * Parts are turned into strings only after the check passes, so a null part throws
     * NullPointerException only when logging is on.
     */
    public final void log(boolean flag, String tag, Object message) {
        if (loggingEnabled && flag == true) {
            Log.log(tag, message.toString());
        }
    }

    public final void log(boolean flag, String tag, Object message, Object suffix) {
        if (loggingEnabled && flag == true) {
            Log.log(tag, message.toString() + suffix.toString());
        }
    }

    /**
     * Parts are joined with no separator, so "moves=" then 12 then "" gives "moves=12".
     */
    public final void log(boolean flag, String tag, Object prefix, Object value,
            Object suffix) {
        if (loggingEnabled && flag == true) {
            Log.log(tag, prefix.toString() + value.toString() + suffix.toString());
        }
    }

    public final void log(boolean flag, String tag, Object first, Object second,
            Object third, Object fourth) {
        if (loggingEnabled && flag == true) {
            Log.log(tag, first.toString() + second.toString() + third.toString()
                    + fourth.toString());
        }
    }

    public final void log(boolean flag, String tag, Object first, Object second,
            Object third, Object fourth, Object fifth) {
        if (loggingEnabled && flag == true) {
            Log.log(tag, first.toString() + second.toString() + third.toString()
                    + fourth.toString() + fifth.toString());
        }
    }

}
