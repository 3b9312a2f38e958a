package unnamed;

/** Debug traces with a tag (DebugLog2) under the name the game screens use. */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String tag, String message) {
        DebugLog2.log(tag, message);
    }
}
