import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu: its entries in order, one of them focused (the first to start).
 */
public final class Widget {

    /** The height of a row */
    public static int height = 20;

    public final Vector items = new Vector();

    private int focus;

    /** The focused entry, or null when the menu is empty */
    public final Object getCurrent() {
        if (this.items.isEmpty()) {
            return null;
        }
        return this.items.elementAt(this.focus);
    }

    /** UP and DOWN move the focus one entry, stopping at the ends. Returns true if it moved. */
    public final boolean handleKey(int gameAction, int keyCode) {
        int next = this.focus;
        if (gameAction == Canvas.UP) {
            next--;
        } else if (gameAction == Canvas.DOWN) {
            next++;
        }

        if (next == this.focus || next < 0 || next >= this.items.size()) {
            return false;
        }
        this.focus = next;
        return true;
    }

    /** Draw a row for each entry, numbered from 1, centred on the screen; the focused row marked */
    public final void draw(Graphics g) {
        int y = GameCanvas.screenHeight - this.items.size() * height >> 1;

        for (int i = 0; i < this.items.size(); i++) {
            if (i == this.focus) {
                GameCanvas.drawTilePattern(g, 0, y, y + height);
            }
            g.setColor(0);
            g.drawString(String.valueOf(i + 1), GameCanvas.screenWidth >> 1, y + 2,
                Graphics.TOP | Graphics.HCENTER);
            y += height;
        }
    }

    /** Draw the menu's up/down mark, height high, centred on x, y */
    public static final void drawAt(Graphics g, int x, int y, byte anchor) {
        int half = height >> 1;
        g.setColor(0);
        g.fillTriangle(x, y - half, x - half, y - 2, x + half, y - 2);
        g.fillTriangle(x, y + half, x - half, y + 2, x + half, y + 2);
    }
}
