import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone runtime starts.
 */
public final class GameMidlet extends MIDlet {

    private GameCanvas canvas;

    /** The first start loads the sounds and the level and runs it; every start shows the canvas */
    protected final void startApp() {
        if (this.canvas == null) {
            new MusicPlayer();
            SoundControl.enableSound();
            new GameEngine(new Level(new DataReader(getClass().getResourceAsStream("/level.dat"))));
            this.canvas = new GameCanvas();
        }

        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.requestRepaint();
    }

    /** As when the screen is hidden: the engine paused and the sound stopped */
    protected final void pauseApp() {
        this.canvas.hideNotify();
    }

    /** Stop the canvas's repaint loop and the sound */
    protected final void destroyApp(boolean unconditional) {
        this.canvas.stop();
        SoundControl.disableSound();
    }
}
