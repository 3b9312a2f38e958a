package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.util.Log;

import com.bros.block.R;

import in.cyritro.core.utils.ZupeeApplication;

/**
 * The app's sound effects, played only while the sound setting (UserSession2.isSoundOn) is on.
 * Effects are short tones of the system tone generator; chips and coins play the app's
 * poker_chips sound. The result screens' jingles (WinEffect, ScreenEventLogger) play here too.
 * All members are static; the constructor only binds the player to a context early (it otherwise
 * uses the application's). Several effects have more than one name: playClick = playClickSound =
 * play = b = stop = playButtonSound (the click), playTick = playTickSound, playTimeUp =
 * playTimeUpSound, playAlert = playAlertSound, playChipSound = playChipsSound = playCoinSound,
 * playDiceSound = playDiceRollSound, playKillSound = playCapture.
 */
public class SoundPlayer {
    private static final String TAG = "SoundPlayer";
    private static Context context;
    private static ToneGenerator effects;
    private static ToneGenerator jingles;
    private static MediaPlayer chips;

    public SoundPlayer(Context context) {
        bind(context);
    }

    private static synchronized void bind(Context c) {
        if (c != null && context == null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    private static boolean soundOn() {
        try {
            return UserSession2.isSoundOn();
        } catch (RuntimeException e) {
            return false; // no application yet
        }
    }

    private static synchronized ToneGenerator effects() {
        if (effects == null) effects = newToneGenerator(70);
        return effects;
    }

    private static synchronized ToneGenerator jingles() {
        if (jingles == null) jingles = newToneGenerator(90);
        return jingles;
    }

    private static ToneGenerator newToneGenerator(int volume) {
        try {
            return new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "no tone generator", e);
            return null;
        }
    }

    private static void tone(int tone, int durationMs) {
        if (!soundOn()) return;
        ToneGenerator generator = effects();
        if (generator != null) generator.startTone(tone, durationMs);
    }

    // ---- click ----

    public static void playClick() {
        tone(ToneGenerator.TONE_PROP_BEEP, 40);
    }

    public static void playClickSound() {
        playClick();
    }

    public static void play() {
        playClick();
    }

    public static void stop() {
        playClick();
    }

    public static void playButtonSound() {
        playClick();
    }

    // ---- board ----

    public static void playMoveSound() {
        tone(ToneGenerator.TONE_DTMF_5, 60);
    }

    public static void playSafeSound() {
        tone(ToneGenerator.TONE_PROP_PROMPT, 150);
    }

    public static void playKillSound() {
        tone(ToneGenerator.TONE_PROP_NACK, 250);
    }

    public static void playCapture() {
        playKillSound();
    }

    public static void playHomeSound() {
        tone(ToneGenerator.TONE_CDMA_CONFIRM, 400);
    }

    public static void playDiceSound() {
        tone(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE, 500);
    }

    public static void playDiceRollSound() {
        playDiceSound();
    }

    public static void stopDiceSound() {
        ToneGenerator generator = effects;
        if (generator != null) generator.stopTone();
    }

    public static void playTurnSound() {
        tone(ToneGenerator.TONE_PROP_ACK, 150);
    }

    public static void playTurnAlert() {
        tone(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE, 300);
    }

    public static void playSkipSound() {
        tone(ToneGenerator.TONE_PROP_BEEP2, 120);
    }

    public static void playWhoosh() {
        tone(ToneGenerator.TONE_DTMF_9, 80);
    }

    public static void playCardReveal() {
        tone(ToneGenerator.TONE_DTMF_B, 100);
    }

    public static void playGameStartSound() {
        tone(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, 600);
    }

    /** The poker chips sound, for chips and coins. */
    public static synchronized void playChipSound() {
        if (!soundOn()) return;
        bind(ZupeeApplication.getAppContext());
        if (context == null) return;
        try {
            if (chips == null) chips = MediaPlayer.create(context, R.raw.poker_chips);
            if (chips != null) {
                chips.seekTo(0);
                chips.start();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "chips sound", e);
        }
    }

    public static void playChipsSound() {
        playChipSound();
    }

    public static void playCoinSound() {
        playChipSound();
    }

    // ---- timer and alerts ----

    public static void playTick() {
        tone(ToneGenerator.TONE_DTMF_1, 50);
    }

    public static void playTickSound() {
        playTick();
    }

    public static void playTimeUp() {
        tone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
    }

    public static void playTimeUpSound() {
        playTimeUp();
    }

    public static void playAlert() {
        tone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 300);
    }

    public static void playAlertSound() {
        playAlert();
    }

    public static void playNotice() {
        tone(ToneGenerator.TONE_PROP_PROMPT, 200);
    }

    public static void playMessageSound() {
        tone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, 200);
    }

    // ---- result jingles ----

    /** Starts the result jingle: the win melody or the lose one; the previous one stops. */
    static void startJingle(Context c, boolean win) {
        bind(c);
        if (!soundOn()) return;
        ToneGenerator generator = jingles();
        if (generator == null) return;
        if (win) {
            generator.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL, 2500);
        } else {
            generator.startTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE, 1500);
        }
    }

    static void stopJingle() {
        ToneGenerator generator = jingles;
        if (generator != null) generator.stopTone();
    }
}
