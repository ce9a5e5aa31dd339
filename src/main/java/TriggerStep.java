/**
 * Scene step holding a list of triggers; on navigation the first trigger
 * matching the current state is applied to the level.
 */
public final class TriggerStep extends Step {

    public final short[] ids;
    public final boolean negated;
    public final short[] values;
    public final Trigger[] triggers;

    public TriggerStep(DataReader reader) {
        // The base Step fields come first in the stream, and the reads below must follow in this
        // order.
        super(reader, true);

        byte count;

        // id list
        if ((count = reader.readByte()) > 0) {
            this.ids = new short[count];
            for (int i = 0; i < count; i++) {
                this.ids[i] = reader.readShort();
            }
        } else {
            this.ids = null;
        }

        // a negative count sets the negated flag
        byte flag = reader.readByte();
        // A negative flag sets negated and reads no values. A positive flag is the value count.
        // Zero gives neither.
        this.negated = flag < 0;

        // value list
        if (flag > 0) {
            this.values = new short[flag];
            for (int i = 0; i < flag; i++) {
                this.values[i] = reader.readShort();
            }
        } else {
            this.values = null;
        }

        // triggers, each with ranges
        if ((count = reader.readByte()) > 0) {
            this.triggers = new Trigger[count];
            for (int i = 0; i < count; i++) {
                this.triggers[i] = new Trigger(reader, true);
            }
        } else {
            this.triggers = null;
        }
    }

    @Override
    public final boolean execute() {
        if (level.musicTrack != -1) {
            level.playMusic(level.musicTrack);
        }

        if (this.slot != -1) {
            level.addStep(this);
        }

        level.finish();
        return false;
    }

    /** Find the first trigger matching current game state, or null */
    public final Trigger findTrigger() {
        // Order matters: the first match wins, and a trigger without ranges always matches.
        // A step with no triggers matches none.
        for (int i = 0; this.triggers != null && i < this.triggers.length; i++) {
            if (this.triggers[i].matches(level.getState(this.triggers[i].typeId))) {
                return this.triggers[i];
            }
        }
        return null;
    }

    /**
     * Handle navigation through the level's widget.
     * When the widget reports a move, the matching trigger of the focused step is applied.
     */
    @Override
    public final boolean onKey(int gameAction, int keyCode) {
        // Every item the widget reports as current is cast to TriggerStep.
        TriggerStep before = (TriggerStep) level.widget.getCurrent();
        boolean moved = level.widget.handleKey(gameAction, keyCode);
        TriggerStep after = (TriggerStep) level.widget.getCurrent();

        if (moved) {
            level.musicTrack = after.slot;

            // apply the matching trigger of the focused step, if any
            Trigger match = after.findTrigger();
            if (match != null) {
                level.apply(match);

                // When the applied trigger's type is active, the key is consumed and the newly
                // focused action is not notified.
                if (level.isActive(match.typeId)) {
                    return true;
                }
            }
        }

        // notify the action of the newly focused step
        if (after != before) {
            // Reached when no move happened, no trigger matched or the trigger's type is not active.
            // -1 is passed as the key code.
            level.actions[after.index].onKey(after.key, -1);
        }

        return false;
    }

    /** Return the level's widget */
    @Override
    public final Widget getView() {
        return level.widget;
    }
}
