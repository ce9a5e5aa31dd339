/*
 * Starts GameMidlet once in a headless MicroEmulator and drives its canvas with keypad presses,
 * checking the painted menu, the cheat sequence, the input lock, menu movement and shutdown. All
 * tests share one running MIDlet and its level, so each sees what earlier ones left; the names
 * sort into run order, with painting first and destroying last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/** GameMidlet started in MicroEmulator headless, and the canvas's key rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {

    private static GameMidlet midlet;
    private static GameCanvas canvas;
    private static Level level;

    @BeforeClass
    public static void start() throws Exception {
        // The system class loader makes the MIDlet's classes the same ones this test sees, so
        // static fields such as GameEngine.engine can be read directly.
        Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        // Waits up to 500 × 10 ms for startApp to make the canvas current.
        for (int i = 0; i < 500 && !(Display.getDisplay(midlet).getCurrent() instanceof GameCanvas); i++) {
            Thread.sleep(10);
        }
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        level = GameEngine.engine.level;
    }

    /** The colour of a pixel of the emulator's screen */
    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    private static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
        }
    }

    @Test
    public void aStartPaintsTheMenu() throws Exception {
        for (int i = 0; i < 500 && GameCanvas.measuredPaints == 0; i++) {
            Thread.sleep(10);
        }
        // The top of the first of three 20-pixel menu rows, centred as Widget.draw places them; on
        // a 320-pixel-high screen, (320 - 60) >> 1 = 130.
        int top = GameCanvas.screenHeight - 3 * Widget.height >> 1;
        int x = GameCanvas.screenWidth >> 1;
        int bottom = GameCanvas.screenHeight - 4;
        // the screen is read while the emulator paints it: wait for a whole frame
        for (int i = 0; i < 500 && (pixel(x, bottom) != 0 || pixel(1, top + 1) != 0xFFFF00); i++) {
            Thread.sleep(10);
        }

        // The focused first row is expected in yellow and the second row not.
        assertEquals(0xFFFF00, pixel(1, top + 1));
        assertFalse(pixel(1, top + Widget.height + 1) == 0xFFFF00);
        assertEquals(0, pixel(x, GameCanvas.screenHeight - Widget.height + 4));
        assertEquals(0, pixel(x, bottom));
    }

    @Test
    public void cheatSequenceWithAWrongKeyInside() {
        // A wrong key inside the sequence must leave the state values alone; the unbroken sequence
        // then sets all four to 127.
        press('3', '1', '8', '3', '3', '7');
        assertFalse(level.states[0].values[0] == 127);

        press('3', '1', '3', '3', '7');
        assertArrayEquals(new byte[] {127, 127, 127, 127}, level.states[0].values);
    }

    @Test
    public void inputLockDropsKeys() {
        // Two UPs reach the first entry from any of the three, whatever focus earlier tests left.
        press('2', '2');
        // With the lock set a minute ahead, the DOWN key is dropped and the focus stays put.
        GameCanvas.setInputLock(60000);
        press('8');
        assertSame(level.actions[1], level.widget.getCurrent());

        GameCanvas.setInputLock(0);
        press('8');
        assertSame(level.actions[2], level.widget.getCurrent());
    }

    @Test
    public void keypadEightAndTwoMoveTheMenu() {
        press('2', '2');
        assertSame(level.actions[1], level.widget.getCurrent());
        press('8');
        assertSame(level.actions[2], level.widget.getCurrent());
        press('2');
        assertSame(level.actions[1], level.widget.getCurrent());

        // Keys other than 2 and 8 must not move the focus.
        press('0', '1', '3', '4', '5', '6', '7', '9', '*', '#');
        assertSame(level.actions[1], level.widget.getCurrent());
    }

    @Test
    public void zDestroyStopsTheRepaintLoop() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        canvas.repaintThread.join(5000);
        assertFalse(canvas.repaintThread.isAlive());
    }
}
