package unnamed;

/** Same as ErrorLogger. */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) { ErrorLogger.log(message); }

    public static void logException(Throwable error) { ErrorLogger.logException(error); }
}
