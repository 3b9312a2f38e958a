package unnamed;

import android.content.Context;

/** The win jingle of the result screens: started when the local player won, stopped on leaving. */
public final class WinEffect {
    private WinEffect() {
    }

    public static void start(Context context) {
        SoundPlayer.startJingle(context, true);
    }

    public static void stop() {
        SoundPlayer.stopJingle();
    }
}
