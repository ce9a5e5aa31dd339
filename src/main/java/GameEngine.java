import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the level's steps, hands keys to the current one and draws it.
 */
public final class GameEngine {

    /** The running engine */
    public static GameEngine engine;

    public boolean paused;

    public final Level level;

    /** The last step run */
    private Action current;

    private final Random random = new Random();

    /** Runs the level's steps from the first, one after another while each finishes */
    public GameEngine(Level level) {
        engine = this;
        this.level = level;

        for (int i = 0; i < level.actions.length; i++) {
            this.current = level.actions[i];
            level.finished = false;
            this.current.execute();
            if (!level.finished) {
                break;
            }
        }
    }

    /** The clock of the input lock */
    static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Stop the sound */
    public final void pause() {
        SoundControl.stopSound();
    }

    /** After a pause, play the level's music again */
    public final void resume() {
        if (!this.paused) {
            return;
        }
        this.paused = false;

        if (this.level.musicTrack != -1) {
            this.level.playMusic(this.level.musicTrack);
        }
    }

    /** Choose the screen frames: the menu's mark while the current step has a view */
    public final void prepareFrame() {
        if (this.current.getView() != null) {
            GameCanvas.setTopFrame((byte)3);
        }
    }

    /** Draw the gradient and the current step's view. Returns true to animate. */
    public final boolean draw(Graphics g) {
        GameCanvas.drawRepeatedRow(g, null, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        Widget view = this.current.getView();
        if (view != null) {
            view.draw(g);
        }
        return false;
    }

    /** Hand the key to the current step; action 99, the cheat, sets every state value to 127 */
    public final void handleKey(int keyCode, int action) {
        if (action == 99) {
            for (int i = 0; i < this.level.states.length; i++) {
                for (int j = 0; j < 4; j++) {
                    this.level.states[i].values[j] = 127;
                }
            }
            return;
        }

        this.current.onKey(action, keyCode);
    }

    /** The chance check: rolls 0 to 99 and passes when min <= roll <= max */
    public final boolean checkRange(byte min, byte max) {
        int roll = this.random.nextInt(100);
        return min <= roll && roll <= max;
    }
}
