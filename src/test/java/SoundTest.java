/*
 * Starts GameMidlet headless in MicroEmulator's own class loader and follows MusicPlayer's static
 * player through a start, a pause and a second start, then checks SoundControl's rules directly in
 * the test's loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The sounds played through MusicPlayer in MicroEmulator's own MIDlet class loader, and SoundControl's rules. */
public class SoundTest {

    @Test
    public void startPlaysTheThemePauseStopsItAndStartResumesIt() throws Exception {
        Headless.main(new String[] {"GameMidlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The midlet's loader holds its own copy of MusicPlayer, so its static fields are read by
        // reflection; the test's MusicPlayer class would show different statics.
        Class musicPlayer = midlet.getClass().getClassLoader().loadClass("MusicPlayer");

        Player player = null;
        for (int i = 0; i < 150 && (player == null || player.getState() != Player.STARTED); i++) {
            Thread.sleep(10);
            player = (Player) musicPlayer.getField("player").get(null);
        }
        assertNotNull(player);
        assertEquals(Player.STARTED, player.getState());
        // Index 8 is the track that the name theme selects, as soundControlRules shows.
        assertEquals(8, musicPlayer.getField("trackIndex").getInt(null));
        // the sequencer's clock runs only where the theme was read and an audio line opened
        for (int i = 0; i < 100 && player.getMediaTime() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(player.getMediaTime() > 0);

        // Pausing reaches the canvas's hideNotify, after which the player field is expected to
        // clear and the old player to stop.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        for (int i = 0; i < 100 && musicPlayer.getField("player").get(null) != null; i++) {
            Thread.sleep(10);
        }
        assertNull(musicPlayer.getField("player").get(null));
        assertFalse(player.getState() == Player.STARTED);

        // started again, the paint resumes the engine, which plays the level's track
        MIDletBridge.getMIDletAccess(midlet).startApp();
        for (int i = 0; i < 150 && musicPlayer.getField("player").get(null) == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(musicPlayer.getField("player").get(null));
        assertEquals(8, musicPlayer.getField("trackIndex").getInt(null));
    }

    @Test
    public void soundControlRules() {
        // Sound is not yet enabled in this loader, so playing sets no pending start.
        SoundControl.playSound("theme", false);
        assertFalse(MusicPlayer.startPending);

        SoundControl.enableSound();
        // Surrounding spaces and letter case in the name are expected not to matter.
        SoundControl.playSound("  ThEmE ", false);
        assertTrue(MusicPlayer.startPending);
        assertEquals(8, MusicPlayer.trackIndex);

        SoundControl.playSound("nothing", false);
        assertEquals(-1, MusicPlayer.trackIndex);

        // The flag is cleared first so the last check shows that playing after disableSound starts
        // nothing.
        MusicPlayer.startPending = false;
        SoundControl.disableSound();
        assertTrue(MusicPlayer.stopPending);
        SoundControl.playSound("theme", false);
        assertFalse(MusicPlayer.startPending);
    }
}
