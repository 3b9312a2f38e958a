package unnamed;

/** The crash-report log (ErrorLogger) under the name the onboarding screen uses. */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void logException(Throwable throwable) {
        ErrorLogger.logException(throwable);
    }
}
