/**
 * MIDI sound effect controller.
 * Plays/stops named sounds through MusicPlayer.
 * Sound indices match MusicPlayer.midiData array order.
 */
public final class SoundControl {

    // sounds are disabled by default
    private static boolean enabled = false;

    // ordered sound names - index matches MusicPlayer.midiData
    public static String[] soundNames = {
        "anger", "bonk1", "dizzy", "happy", "hearts",
        "kiss", "lose", "slap", "theme", "win"
    };

    /** Look up sound name → index, case-insensitive, returns -1 if not found */
    private static int indexOfSound(String name) {
        String normalized;

        // The name must be non-null. An empty or blank name returns -1 without searching.
        if ((normalized = name.toLowerCase().trim()).length() > 0) {
            for (int i = 0; i < soundNames.length; i++) {
                if (normalized.equals(soundNames[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    /** Request sound playback by name */
    public static final void playSound(String name, boolean loop) {
        // Only flags are set here, and the MusicPlayer thread acts on them at its next poll. Calls
        // made before enableSound are ignored.
        if (enabled) {
            MusicPlayer.trackIndex = indexOfSound(name);
            MusicPlayer.startPending = true;
        }
    }

    /** Stop current sound */
    public static final void stopSound() {
        // This works even while sounds are disabled.
        MusicPlayer.stopPending = true;
    }

    /** Disable sounds and stop playback */
    public static final void disableSound() {
        enabled = false;
        MusicPlayer.stopPending = true;
    }

    /** Enable sound playback */
    public static final void enableSound() {
        enabled = true;
    }
}
