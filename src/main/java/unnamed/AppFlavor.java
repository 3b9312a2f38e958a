package unnamed;

/**
 * The build flavour of the app: which game the package is built around ("ludo", or "ninja" for the
 * other game names). Constants reads it to pick the app name and id.
 */
public final class AppFlavor {
    /** The flavour this package is built as. */
    public static final String FLAVOR = "ludo";

    public static final AppFlavor instance = new AppFlavor(FLAVOR);

    private final String name;

    public AppFlavor(String name) {
        this.name = name;
    }

    public boolean isLudo() {
        return "ludo".equals(name);
    }
}
