package unnamed;

import android.content.Context;

/**
 * Despite its name, the lose jingle of the result screens: started when the local player is not
 * among the winners, stopped on any click, back or close.
 */
public final class ScreenEventLogger {
    private ScreenEventLogger() {
    }

    public static void start(Context context) {
        SoundPlayer.startJingle(context, false);
    }

    public static void stop() {
        SoundPlayer.stopJingle();
    }
}
