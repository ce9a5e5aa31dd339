import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas and game loop.
 * Handles rendering, input/cheat detection, screen frame drawing,
 * and image utilities.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int lineSpacing;

    // cached screen frame images (drawn along the bottom edge of the screen)
    private static byte bottomFrame;
    private static byte topFrame;
    private static Image bottomImage;
    private static Image topImage;

    // state flags
    private boolean stopped;
    public boolean needsRedraw;
    public boolean repaintPending;
    public Thread repaintThread;

    // screen dimensions
    public static short screenWidth;
    public static short screenHeight;

    // paints that measured the screen, the first ten
    public static byte measuredPaints = 0;

    // cheat code progress and key sequence that produces action 99
    private byte cheatIndex = 0;
    private static final byte[] keySequence = {'3', '1', '3', '3', '7'};

    // background gradient and timing
    private static Image gradientImage = null;
    private static long inputLockUntil;

    // tile pattern image
    private static Image tileImage = null;

    /** Set the bottom screen frame image index */
    public static final void setBottomFrame(byte frame) {
        bottomFrame = frame;
    }

    /** Set the top screen frame image index */
    public static final void setTopFrame(byte frame) {
        topFrame = frame;
    }

    /** Reset both frames to none (index 0) */
    public static final void resetFrames() {
        topFrame = 0;
        bottomFrame = 0;
    }

    /** Request stop */
    public final void stop() {
        this.stopped = true;
    }

    public final void run() {
        // This is a busy loop with only yield and no sleep. It keeps repainting while needsRedraw
        // stays set.
        while (!stopped) {
            if (needsRedraw || repaintPending) {
                repaint();
                repaintPending = false;
            }
            Thread.yield();
        }
    }

    public GameCanvas() {
        // fullscreen mode
        setFullScreenMode(true);

        // load screen frames on first construction
        if (topImage == null) {
            // The images are static, so they load only on the first construction.
            topImage = DataReader.loadImage((byte)13);
            bottomImage = DataReader.loadImage((byte)14);

            // calculate line spacing from taller frame image
            int top = topImage.getHeight() / 2;
            int bottom = bottomImage.getHeight() / 3;

            if (top > bottom) {
                lineSpacing = top - 1;
            } else {
                lineSpacing = bottom - 1;
            }
        }
    }

    /** Draw one frame of a multi-frame image sheet at the bottom of the screen */
    private void drawFrame(Graphics g, Image sheet, byte frame, byte frames, int align) {
        // Frames are 1-based, and 0 or less draws nothing.
        if (frame < 1) return;

        byte i = (byte)(frame - 1);
        int h = sheet.getHeight() / frames;
        int w = sheet.getWidth();
        int y = screenHeight - h;
        int x = screenWidth - w;

        // HCENTER centres horizontally and anything else right-aligns. For a 240 screen and a
        // 100-wide sheet, x is 70 centred or 140 right-aligned. Both sheets sit on the bottom
        // edge.
        if (align == Graphics.HCENTER) x >>= 1;

        g.drawRegion(sheet, 0, h * i, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Main paint method: draws game and screen frames */
    public final void paint(Graphics g) {
        if (stopped) return;

        GameEngine.engine.resume();

        // Frames are reset on every paint. They only show if set again during prepareFrame or draw
        // below.
        setBottomFrame((byte)0);
        setTopFrame((byte)0);

        boolean repaint = false;
        needsRedraw = false;

        // dynamic screen metrics on first few frames
        if (measuredPaints < 10) {
            screenWidth = (short)this.getWidth();
            short h = (short)this.getHeight();

            if (h > screenHeight) {
                screenHeight = h;
            }

            h = (short)g.getClipHeight();
            if (h > screenHeight) {
                screenHeight = h;
            }

            measuredPaints++;
        }

        // create gradient background image once
        if (gradientImage == null) {
            // Built once from the size at the first paint, and not rebuilt if the height grows
            // later.
            gradientImage = createGradient(screenWidth, screenHeight, 0x0000B4, 0xD8B4FF);
        }

        GameEngine.engine.prepareFrame();

        // draw game + record if we should schedule another repaint
        g.setClip(0, 0, screenWidth, screenHeight);
        if (GameEngine.engine.draw(g)) repaint = true;

        // top frame 3 is drawn by Widget instead of the frame sheet
        if (topFrame == 3) {
            Widget.drawAt(g, screenWidth >> 1, screenHeight - (Widget.height >> 1), (byte)1);
        } else {
            this.drawFrame(g, topImage, topFrame, (byte)2, Graphics.HCENTER);
        }

        this.drawFrame(g, bottomImage, bottomFrame, (byte)3, Graphics.RIGHT);

        if (repaint) {
            needsRedraw = true;
        }

        System.gc();
    }

    /** Set temporary input lock (delay in ms before accepting input) */
    public static final void setInputLock(int delay) {
        inputLockUntil = GameEngine.currentTime() + delay;
    }

    /** Convert raw key code to game action integer */
    private int toGameAction(int key) {
        int action = 0;

        try {
            // getGameAction throws for key codes that are not valid on the device.
            action = this.getGameAction(key);
        } catch (Exception e) {
            // invalid key codes throw
        }

        // Only the four directions and FIRE pass through. Other game actions such as GAME_A become
        // 0.
        switch (action) {
            case Canvas.DOWN:
            case Canvas.FIRE:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.UP:
                return action;
        }

        return 0;
    }

    /** Main key press handler: maps keys to actions, detects cheat code */
    public final void keyPressed(int keyCode) {
        if (stopped) return;

        // respect input lock
        if (inputLockUntil != 0L) {
            // Keys are dropped until the lock time. A zero lock means no lock.
            if (GameEngine.currentTime() < inputLockUntil) {
                return;
            }
            inputLockUntil = 0L;
        }

        // keypad/alphanumeric keys map to game actions
        int action = 0;

        // Keys 2, 4, 5, 6 and 8 act as directions. The other keypad keys reach the engine with
        // action 0.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                action = Canvas.UP;
                break;
            case Canvas.KEY_NUM4:
                action = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM5:
                action = Canvas.FIRE;
                break;
            case Canvas.KEY_NUM6:
                action = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM8:
                action = Canvas.DOWN;
                break;
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                break;
            default:
                // fallback: let the platform map keys
                action = this.toGameAction(keyCode);
                if (action == 0) {
                    // unmapped key
                    action = 98;
                }
                break;
        }

        // advance or reset cheat code progress
        if (keyCode != keySequence[cheatIndex]) {
            cheatIndex = 0;
        }
        if (keyCode == keySequence[cheatIndex]) {
            cheatIndex++;
            if (cheatIndex >= keySequence.length) {
                // This replaces whatever action the final key had.
                action = 99;       // full sequence entered
                cheatIndex = 0;     // reset progress
            }
        }

        // forward to engine
        GameEngine.engine.handleKey(keyCode, action);
        requestRepaint();
    }

    public final void keyRepeated(int keyCode) {
        // suppress key repeat (single-press only)
    }

    /** Request a repaint from any thread: starts repaint worker if needed */
    public final void requestRepaint() {
        if (stopped) return;

        // A single worker is started lazily and reused for later requests.
        if (repaintThread == null) {
            repaintThread = new Thread(this);
            repaintThread.start();
        }

        repaintPending = true;
    }

    /** Notify engine that screen is hidden (app backgrounded) */
    public final void hideNotify() {
        if (stopped) return;
        GameEngine.engine.paused = true;
        GameEngine.engine.pause();
    }

    /** Notify engine that screen is shown (app foregrounded) */
    public final void showNotify() {
        if (stopped) return;
        GameEngine.engine.resume();
        requestRepaint();
    }

    /** Create a mutable image, or null if it doesn't have the requested size */
    public static final Image createBlankImage(int w, int h) {
        Image img = Image.createImage(w, h);

        if (img != null && img.getWidth() == w && img.getHeight() == h) {
            return img;
        }

        return null;
    }

    /** Create an 8-pixel-wide vertical dithered color gradient image */
    public static final Image createGradient(int width, int height, int topColor, int bottomColor) {
        int h = height;
        // A height of at least 1 keeps the per-row step division from dividing by zero.
        if (h < 1) {
            h = 1;
        }

        int[] pixels = new int[h << 1];
        Image img = createBlankImage(8, h);

        if (img == null) return null;

        Graphics g = img.getGraphics();

        // extract RGB channels
        int startR = topColor & 15 << 20;
        int endR = bottomColor & 15 << 20;
        int startG = topColor << 8 & 15 << 20;
        int endG = bottomColor << 8 & 15 << 20;
        int startB = topColor << 16 & 15 << 20;
        int endB = bottomColor << 16 & 15 << 20;

        // interpolate per-channel differences
        int stepR = (endR - startR) / h;
        int stepG = (endG - startG) / h;
        int stepB = (endB - startB) / h;

        for (int i = 0; i < h; i++) {
            // two adjacent pixel colors for dithering
            int c1 = startR >> 16 << 16 | startG >> 16 << 8 | startB >> 16;
            int c2 = c1;

            // alternate which pixel is brightened on each row
            if ((i & 1) == 0) {
                c1 += 0x080808;   // +8 on each channel
            } else {
                c2 += 0x080808;
            }

            // The 0xFF000000 alpha makes each pixel opaque.
            pixels[i << 1] = 0xFF000000 | c1;
            pixels[(i << 1) + 1] = 0xFF000000 | c2;

            startR += stepR;
            startG += stepG;
            startB += stepB;
        }

        // repeat pattern across 8-pixel-wide image
        g.drawRGB(pixels, 0, 2, 0, 0, 2, h, false);
        g.drawRGB(pixels, 0, 2, 2, 0, 2, h, false);
        g.drawRGB(pixels, 0, 2, 4, 0, 2, h, false);
        g.drawRGB(pixels, 0, 2, 6, 0, 2, h, false);

        return img;
    }

    /** Tile an image horizontally within a rectangle */
    public static final void drawRepeatedRow(Graphics g, Image img, int x, int y, int width, int height) {
        if (img == null) {
            img = gradientImage;
        }

        // The clip is restored afterwards to the full screen, not to the caller's clip. The image
        // must have a positive width for the loop to end.
        g.setClip(x, y, width, height);

        int end = x + width;
        while (x < end) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
            x += img.getWidth();
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Draw tile pattern bands from a texture sheet of 4-pixel-high rows */
    public static final void drawTilePattern(Graphics g, int frame, int yStart, int yEnd) {
        if (tileImage == null) {
            tileImage = DataReader.loadImage((byte)7);
        }

        int w = tileImage.getWidth();

        // frame selects the 4-pixel row at y = frame * 4. Nothing is clipped, so the last band can
        // run up to 3 pixels past yEnd.
        while (yStart < yEnd) {
            for (int x = 0; x < screenWidth; x += w) {
                g.drawRegion(tileImage, 0, frame << 2, w, 4, 0, x, yStart, Graphics.TOP | Graphics.LEFT);
            }

            yStart += 4;  // each band is 4 pixels high
        }
    }

    /**
     * Draw a horizontally centered image between top and bottom with background fill.
     * Fills the area above/below/left/right of the image with solid color.
     */
    public static final void drawCenteredImage(Graphics g, Image img, int top, int bottom, int color, int anchor) {
        int w = 0;
        int h = 0;

        if (img != null) {
            w = img.getWidth();
            h = img.getHeight();
        }

        // This parses as (screenWidth - w) >> 1. For a 240 screen and a 100-wide image, x is 70.
        int x = screenWidth - w >> 1;
        int y = top + (bottom - top - h >> 1);

        switch (anchor) {
            case Graphics.BOTTOM:
                // bottom-aligned
                y = bottom - h;
                break;
        }

        int right = x + w;
        int imageBottom = y + h;

        g.setColor(color);

        // fill above image
        if (y > top) {
            g.fillRect(0, top, screenWidth, y - top);
        }

        // fill below image
        if (imageBottom < bottom) {
            g.fillRect(0, imageBottom, screenWidth, bottom - imageBottom);
        }

        // fill left of image
        if (x > 0) {
            g.fillRect(0, y, x, h);
        }

        // fill right of image
        if (right < screenWidth) {
            g.fillRect(right, y, screenWidth - right, h);
        }

        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
