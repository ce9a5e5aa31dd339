/**
 * Base of the level steps read from the level resource.
 */
public abstract class Step extends Action {

    /** Index in level.actions of the action told when this step gets the focus */
    public final byte index;

    /** The game action that action is told */
    public final byte key;

    /** Reads the slot (a short) when withSlot, else the slot is -1; then index and key. */
    public Step(DataReader reader, boolean withSlot) {
        this.slot = withSlot ? reader.readShort() : -1;
        this.index = reader.readByte();
        this.key = reader.readByte();
    }
}
