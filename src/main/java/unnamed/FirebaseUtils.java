package unnamed;

/** The crash-report log (ErrorLogger) under the names the receivers and helpers use. */
public final class FirebaseUtils {
    private FirebaseUtils() {
    }

    public static void log(String message) {
        ErrorLogger.log(message);
    }

    public static void nonFatal(Throwable throwable) {
        ErrorLogger.logException(throwable);
    }
}
