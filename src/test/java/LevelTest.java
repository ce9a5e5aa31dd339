/*
 * Reads the bundled level and small hand-built byte streams into levels, triggers and steps, then
 * checks how they load, how focus moves and how triggers behave. Told takes the place of the
 * action a step reports to and records how often and with what it is called, so a test can see
 * whether a key reached it or a trigger consumed it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The level read from /level.dat, its steps, triggers and menu. */
public class LevelTest {

    /** An action that records what it is told */
    static final class Told extends Action {
        int calls;
        int gameAction;
        int keyCode;

        public boolean execute() {
            return false;
        }

        public boolean onKey(int gameAction, int keyCode) {
            this.calls++;
            this.gameAction = gameAction;
            this.keyCode = keyCode;
            return false;
        }
    }

    private static Level load() {
        return new Level(new DataReader(LevelTest.class.getResourceAsStream("/level.dat")));
    }

    /**
     * Each int is cast to a byte, so -1 becomes 0xFF and values above 127 wrap negative;
     * DataReader then reads the stream big-endian.
     */
    private static DataReader bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return new DataReader(new ByteArrayInputStream(data));
    }

    @Test
    public void downMovesTheMenuAndAppliesTheFirstMatchingTrigger() {
        Level level = load();
        // Building the engine runs steps from the first; afterwards the menu is expected to hold
        // actions 1 to 3, focused on the first.
        GameEngine engine = new GameEngine(level);

        assertEquals(3, level.widget.items.size());
        for (int i = 0; i < 3; i++) {
            assertSame(level.actions[i + 1], level.widget.items.elementAt(i));
        }
        assertSame(level.actions[1], level.widget.getCurrent());

        // Told goes in only after construction, so only the focus changes that follow reach it.
        Told told = new Told();
        level.actions[0] = told;

        // a matching trigger of the held state type: its header applied, the key consumed
        engine.handleKey(56, Canvas.DOWN);
        assertSame(level.actions[2], level.widget.getCurrent());
        assertArrayEquals(new byte[] {10, 20, 30, 40}, level.states[0].values);
        assertEquals(3, level.musicTrack);
        assertEquals(0, told.calls);

        // the chance range never passes; the last trigger's type is not held: the action is told
        engine.handleKey(56, Canvas.DOWN);
        assertSame(level.actions[3], level.widget.getCurrent());
        assertArrayEquals(new byte[] {10, 20, 30, 40}, level.states[0].values);
        assertEquals(9, level.musicTrack);
        assertEquals(1, told.calls);
        assertEquals(Canvas.FIRE, told.gameAction);
        assertEquals(-1, told.keyCode);
    }

    @Test
    public void aFocusedStepWithNoMatchingTriggerOnlyTellsTheAction() {
        // no music, one state, three steps: the first off the menu, one with no triggers, one
        // whose only trigger asks state value 0 to be 5 to 10
        Level level = new Level(bytes(-1, -1, 1, 0, 0, 0, 0, 3,
            -1, -1, 0, 0, 0, 0, 0,
            0, 1, 0, 0, 0, 0, 0,
            0, 2, 0, Canvas.FIRE, 0, 0, 1, 0, 0, 127, 1, 0, 5, 10));
        // The single state starts as four zeros, so the third step's only trigger, which asks for
        // 5 to 10 on value 0, cannot match.
        GameEngine engine = new GameEngine(level);
        Told told = new Told();
        level.actions[0] = told;

        // Focusing the third step, whose trigger fails, falls through to telling the action.
        engine.handleKey(56, Canvas.DOWN);
        assertSame(level.actions[2], level.widget.getCurrent());
        assertEquals(1, told.calls);
        assertEquals(Canvas.FIRE, told.gameAction);

        // Back on the step with no triggers, the action is told again and the state stays all
        // zero.
        engine.handleKey(50, Canvas.UP);
        assertSame(level.actions[1], level.widget.getCurrent());
        assertEquals(2, told.calls);
        assertArrayEquals(new byte[4], level.states[0].values);
    }

    @Test
    public void triggerReadsHeaderCountAndTypeMinusTwo() {
        // Exactly one byte, 42, must remain after both triggers are read, so each constructor
        // consumes precisely its own bytes.
        DataReader reader = bytes(0, 0, 127, 0, 0, 3, 1, 2, 3, 4, 1, -2, 0, 55, 99, 42);

        Trigger none = new Trigger(reader, true);
        assertNull(none.header);
        GameState state = new GameState();
        // Value 0 is set to -128, the lowest byte, and the headerless trigger must still match.
        state.values[0] = -128;
        assertTrue(none.matches(state));

        Trigger withHeader = new Trigger(reader, true);
        assertEquals(3, withHeader.typeId);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, withHeader.header);
        assertEquals(42, reader.readByte());
    }

    @Test
    public void matchesBoundsNullStateAndChance() {
        // Building an engine sets GameEngine.engine, whose checkRange rolls 0 to 99, before any
        // trigger is matched.
        new GameEngine(load());
        Trigger range = new Trigger(bytes(0, 0, 127, 1, 1, 5, 10), true);
        GameState state = new GameState();

        // The range 5 to 10 is inclusive at both ends: 5 and 10 match, 4 and 11 do not, and a null
        // state matches.
        state.values[1] = 5;
        assertTrue(range.matches(state));
        state.values[1] = 10;
        assertTrue(range.matches(state));
        state.values[1] = 4;
        assertFalse(range.matches(state));
        state.values[1] = 11;
        assertFalse(range.matches(state));
        assertTrue(range.matches(null));

        // A chance range of 0 to 99 covers every roll checkRange can make, so it passes; 100 to
        // 100 covers none, so it fails.
        assertTrue(new Trigger(bytes(0, 0, 127, 1, -1, 0, 99), true).matches(state));
        assertFalse(new Trigger(bytes(0, 0, 127, 1, -1, 100, 100), true).matches(state));
    }

    @Test
    public void triggerStepReadsIdsValuesAndNegation() {
        Level level = load();
        TriggerStep withIds = (TriggerStep) level.actions[1];
        TriggerStep negated = (TriggerStep) level.actions[2];
        TriggerStep withValues = (TriggerStep) level.actions[3];

        assertArrayEquals(new short[] {1, 2}, withIds.ids);
        assertFalse(withIds.negated);
        assertNull(withIds.values);

        assertTrue(negated.negated);
        assertNull(negated.values);

        assertArrayEquals(new short[] {100, 200}, withValues.values);
        assertFalse(withValues.negated);
        // A slot of -1 is also what Step gives when it is read without one.
        assertEquals(-1, ((TriggerStep) level.actions[0]).slot);
    }

    @Test
    public void menuStopsAtItsEnds() {
        Widget menu = new Widget();
        menu.items.addElement("1");
        menu.items.addElement("2");

        // UP on the first entry and FIRE, which moves neither way, both return false and leave the
        // focus; DOWN on the last entry does the same.
        assertFalse(menu.handleKey(Canvas.UP, 50));
        assertFalse(menu.handleKey(Canvas.FIRE, 53));
        assertTrue(menu.handleKey(Canvas.DOWN, 56));
        assertFalse(menu.handleKey(Canvas.DOWN, 56));
        assertEquals("2", menu.getCurrent());
        assertTrue(menu.handleKey(Canvas.UP, 50));
        assertEquals("1", menu.getCurrent());
    }
}
