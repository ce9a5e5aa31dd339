/**
 * One state of the level: the values a trigger's ranges test.
 */
public final class GameState {

    public final byte[] values = new byte[4];
}
