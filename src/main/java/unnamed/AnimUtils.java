package unnamed;

/** Button feedback of the onboarding screens: the click sound (SoundPlayer.playClick). */
public final class AnimUtils {
    private AnimUtils() {
    }

    public static void playButtonSound() {
        SoundPlayer.playClick();
    }
}
