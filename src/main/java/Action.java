/**
 * Abstract base for all level action steps.
 * Provides shared fields and default no-op methods.
 * Subclasses override execute/onKey/getView/getContext
 * to define their specific behavior.
 */
public abstract class Action {

    public short slot;
    public Level level;
    public Trigger rule;

    /** Execute this step. */
    public abstract boolean execute();

    /** Handle keyboard input. Returns true if the key was consumed. */
    public boolean onKey(int gameAction, int keyCode) {
        // By default the key is not consumed, so callers go on to their own handling.
        return false;
    }

    /** Return the associated widget, or null. */
    public Widget getView() {
        // Subclasses without a view or context keep these null defaults, so callers must allow
        // null.
        return null;
    }

    /** Return the current game state context, or null. */
    public GameState getContext() {
        return null;
    }
}
