package unnamed;

/** The UI click sound under the name the winner screen uses (SoundPlayer.playClick). */
public final class ClickSound {
    private ClickSound() {
    }

    public static void play() {
        SoundPlayer.playClick();
    }
}
