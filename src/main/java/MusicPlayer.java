import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Simple MIDI-only music player running on its own thread.
 * Loads raw .mid files into memory and plays them one at a time.
 */
public final class MusicPlayer implements Runnable {

    // Raw MIDI data buffers - one per track
    public static byte[][] midiData = null;

    public Thread thread = null;
    public static boolean busy = false;

    public static String currentPath;
    public static int tickCount = 0;
    public static Player player;
    public static boolean startPending = false;
    public static boolean stopPending = false;
    public static int trackIndex;

    /**
     * The field is always null here, so every new instance starts its own polling thread and
     * reloads the shared static buffers.
     */
    public MusicPlayer() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();

            loadTracks();
        }
    }

    /**
     * Main thread loop - handles play/stop requests with a small poll interval.
     */
    public final void run() {
        try {
            while (true) {
                busy = false;

                // handle play request
                if (startPending) {
                    // Cleared before the track index is read, so a request made while this one
                    // starts plays at the next poll.
                    startPending = false;

                    if (!busy) {
                        // The old player is stopped, deallocated and closed before a new one is
                        // made, so at most one Player holds the MIDI device. It is then nulled so
                        // the stop branch skips it.
                        if (player != null) {
                            try {
                                player.stop();
                                player.deallocate();
                                player.close();
                                player = null;
                                System.gc();
                            } catch (Exception e) {
                                // ignore cleanup errors
                            }
                        }
                        try {
                            // Cleared before starting, so a stop requested together with this play
                            // does not cut off the new track on this same pass.
                            stopPending = false;
                            // An unknown sound name leaves trackIndex at -1. The array access then
                            // throws inside this try and nothing plays.
                            ByteArrayInputStream stream =
                                new ByteArrayInputStream(midiData[trackIndex]);
                            player = Manager.createPlayer(stream, "audio/midi");
                            // The track plays once.
                            player.setLoopCount(1);
                            player.start();
                        } catch (Exception e) {}
                    }
                }

                // handle stop request
                if (stopPending) {
                    if (player != null) {
                        try {
                            player.stop();
                            player.deallocate();
                            player.close();
                            player = null;
                            System.gc();
                        } catch (Exception e) {}
                    }
                    stopPending = false;
                }

                Thread.yield();

                // sleep briefly (poll for new requests)
                try {
                    // New requests are picked up within about 200 ms.
                    Thread.sleep(200L);
                } catch (Exception e) {}

                System.gc();
                // Counts loop passes, roughly one per 200 ms.
                tickCount++;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Load all MIDI files from resources into byte arrays.
     * Track order must match SoundControl.soundNames.
     */
    public static final void loadTracks() {
        try {
            // Ten fixed 5000-byte buffers. Longer files are cut at 5000 bytes and shorter ones
            // leave trailing zeros.
            midiData = new byte[10][5000];

            for (int i = 0; i < 10; i++) {
                // map index to resource path (order matches soundNames array)
                switch (i) {
                    case 0: currentPath = "/sound/anger.mid";  break;
                    case 1: currentPath = "/sound/bonk1.mid";  break;
                    case 2: currentPath = "/sound/dizzy.mid";  break;
                    case 3: currentPath = "/sound/happy.mid";  break;
                    case 4: currentPath = "/sound/hearts.mid"; break;
                    case 5: currentPath = "/sound/kiss.mid";   break;
                    case 6: currentPath = "/sound/lose.mid";   break;
                    case 7: currentPath = "/sound/slap.mid";   break;
                    case 8: currentPath = "/sound/theme.mid";  break;
                    case 9: currentPath = "/sound/win.mid";    break;
                }

                // currentPath.getClass() is String.class, and the leading slash makes the path
                // absolute from the resource root. A missing resource gives a null stream, so the
                // read throws, which ends the loop and leaves the later buffers zero-filled.
                DataInputStream dis = new DataInputStream(
                    currentPath.getClass().getResourceAsStream(currentPath)
                );
                // One read call may return fewer bytes than the file holds. Whatever is not read
                // stays zero.
                dis.read(midiData[i], 0, 5000);
                dis.close();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }
}
