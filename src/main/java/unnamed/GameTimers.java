package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The win jingle of the result screens (started when the local player won, stopped on leaving), a
 * short rising run of tones; LoseEffect plays the lose one. Silent while the app's sound is off.
 */
public final class GameTimers {
    private static final String TAG = "GameTimers";
    private static final int[] WIN = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_9,
            ToneGenerator.TONE_PROP_ACK};
    private static final int STEP_MS = 220;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ToneGenerator player;

    private GameTimers() {
    }

    public static void start(Context context) {
        play(context, WIN);
    }

    public static void stop() {
        MAIN.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stopTone();
            player.release();
            player = null;
        }
    }

    public static void cancelAll() { stop(); }

    /** Plays the tones one after another (stopping any run that plays). */
    static void play(Context context, int[] tones) {
        stop();
        if (!UserSession2.instance.isSoundOn()) return;
        try {
            player = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        } catch (RuntimeException e) {
            Log.w(TAG, "no tone generator", e);
            return;
        }
        for (int i = 0; i < tones.length; i++) {
            final int tone = tones[i];
            MAIN.postDelayed(() -> {
                if (player != null) player.startTone(tone, STEP_MS - 20);
            }, (long) i * STEP_MS);
        }
        MAIN.postDelayed(GameTimers::stop, (long) tones.length * STEP_MS + 100);
    }
}
