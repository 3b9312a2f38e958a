package unnamed;

/**
 * The how-to-play video's playback state kept across the video fragment's re-creation: the
 * position reached, in milliseconds. Cleared when the video closes.
 */
public final class PlayerState {
    private static volatile int positionMs;

    private PlayerState() {
    }

    public static int getPosition() {
        return positionMs;
    }

    public static void setPosition(int position) {
        positionMs = Math.max(0, position);
    }

    public static void reset() {
        positionMs = 0;
    }
}
