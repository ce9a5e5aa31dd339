/**
 * A level read from the level resource: its music, states and steps, and the menu its steps
 * fill.
 */
public final class Level {

    /** Track number 0-9, an index into SoundControl.soundNames, or -1 for none */
    public short musicTrack;

    public final GameState[] states;

    /** The level's steps, in the order they run */
    public final Action[] actions;

    /** The menu */
    public final Widget widget = new Widget();

    /** Set when the running step is done */
    public boolean finished;

    /**
     * The stream is read in this order: the music track (short), the number of states (byte) and
     * 4 value bytes for each, the number of steps (byte) and that many TriggerSteps.
     */
    public Level(DataReader reader) {
        this.musicTrack = reader.readShort();

        this.states = new GameState[reader.readByte()];
        for (int i = 0; i < this.states.length; i++) {
            this.states[i] = new GameState();
            for (int j = 0; j < 4; j++) {
                this.states[i].values[j] = reader.readByte();
            }
        }

        this.actions = new Action[reader.readByte()];
        for (int i = 0; i < this.actions.length; i++) {
            this.actions[i] = new TriggerStep(reader);
            this.actions[i].level = this;
        }
    }

    /** Play the track with this number */
    public final void playMusic(int track) {
        SoundControl.playSound(SoundControl.soundNames[track], true);
    }

    /** Add the step to the menu, after those already there */
    public final void addStep(Step step) {
        this.widget.items.addElement(step);
    }

    /** The running step is done, so the next one runs */
    public final void finish() {
        this.finished = true;
    }

    /** The state with this index, or null where the level holds none */
    public final GameState getState(short typeId) {
        if (typeId < 0 || typeId >= this.states.length) {
            return null;
        }
        return this.states[typeId];
    }

    /** The trigger's header becomes the values of the state of its type */
    public final void apply(Trigger t) {
        GameState state = getState(t.typeId);
        if (state != null && t.header != null) {
            System.arraycopy(t.header, 0, state.values, 0, 4);
        }
    }

    /** Whether the level holds a state of this type */
    public final boolean isActive(short typeId) {
        return getState(typeId) != null;
    }
}
