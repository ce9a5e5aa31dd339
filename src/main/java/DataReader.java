import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the level resource, big-endian as DataInputStream, and loads images.
 */
public final class DataReader {

    private final DataInputStream in;

    public DataReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /** Read one signed byte */
    public final byte readByte() {
        try {
            return this.in.readByte();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Read one signed big-endian short */
    public final short readShort() {
        try {
            return this.in.readShort();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Load the image resource /img/id.png */
    public static final Image loadImage(byte id) {
        try {
            return Image.createImage("/img/" + id + ".png");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
