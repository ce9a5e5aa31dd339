/**
 * Condition evaluator for triggers.
 * Each trigger specifies a state type to check, an optional 4-byte header,
 * and optional ranges to compare against current state values.
 */
public final class Trigger {

    public final short typeId;
    private byte[] ranges;  // condition data in groups of three: [index, min, max, ...]

    /** 4-byte header, or null when the first byte read is 127 */
    public byte[] header;

    /**
     * The stream is read in this order: typeId as a short, an optional 4-byte header, then, if
     * withRanges, a count byte and count groups of range bytes.
     */
    public Trigger(DataReader reader, boolean withRanges) {

        // state type for this condition
        this.typeId = reader.readShort();

        byte flag;
        // A first byte of 127 means there is no header and header stays null. Any other value
        // becomes header byte 0.
        if ((flag = reader.readByte()) != 127) {
            this.header = new byte[4];
            this.header[0] = flag;
            for (int i = 1; i < 4; i++) {
                this.header[i] = reader.readByte();
            }
        }

        if (withRanges) {
            byte count;

            // A count of zero or less leaves ranges null, which matches any state. The count is a
            // byte, so there are at most 127 groups.
            if ((count = reader.readByte()) > 0) {
                this.ranges = new byte[3 * count];

                for (int i = 0; i < this.ranges.length; i += 3) {
                    this.ranges[i] = reader.readByte();
                    this.ranges[i + 1] = reader.readByte();

                    // type -2 carries an extra byte that is skipped
                    if (this.ranges[i] == -2) {
                        // Only the index, min and max are kept.
                        reader.readByte();
                    }

                    this.ranges[i + 2] = reader.readByte();
                }
            }
        }
    }

    /** Evaluate this trigger's conditions against the current state */
    public final boolean matches(GameState state) {
        if (this.ranges == null) {
            return true;
        }

        if (state == null) {
            return true;
        }

        // Every group must pass. Bounds are inclusive: the group [2, 0, 5] passes when values[2]
        // is 0 to 5.
        for (int i = 0; i < this.ranges.length; i += 3) {

            if (this.ranges[i] < 0) {
                // negative type: delegate to game engine directly
                if (!GameEngine.engine.checkRange(this.ranges[i + 1],
                                                  this.ranges[i + 2])) {
                    return false;
                }
            } else {
                // verify state value is within range
                byte value = state.values[this.ranges[i]];
                if (value < this.ranges[i + 1] || value > this.ranges[i + 2]) {
                    return false;
                }
            }
        }

        return true;
    }
}
