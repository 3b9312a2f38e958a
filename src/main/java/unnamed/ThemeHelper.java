package unnamed;

/** The screens' setup hook under another name: see Startup. */
public final class ThemeHelper extends Startup {
    private ThemeHelper() {
    }

    public static void apply() {
        init();
    }
}
