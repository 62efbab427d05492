/*
 * Callback a screen uses to report that it finished with a code; GameController records it and
 * acts on it at its next update.
 */
package unnamed;

public interface StateListener {

    public abstract void onStateFinish(int code);
}
