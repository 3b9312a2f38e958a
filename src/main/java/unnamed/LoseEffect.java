package unnamed;

import android.content.Context;
import android.media.ToneGenerator;

/** The lose jingle of the result screens, a short falling run of tones (the counterpart of GameTimers). */
public final class LoseEffect {
    private static final int[] LOSE = {ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_1,
            ToneGenerator.TONE_PROP_NACK};

    private LoseEffect() {
    }

    public static void start(Context context) {
        GameTimers.play(context, LOSE);
    }

    public static void stop() {
        GameTimers.stop();
    }
}
