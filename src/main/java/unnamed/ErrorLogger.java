package unnamed;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The app's crash-report log: log(String) records a breadcrumb (also written to the system log),
 * logException(Throwable) reports a non-fatal error with the latest breadcrumbs. The other method
 * names are the same two operations under the names the screens use (CrashReporter and
 * FirebaseUtils are this class under other names).
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";
    private static final int MAX_BREADCRUMBS = 100;
    private static final Deque<String> BREADCRUMBS = new ArrayDeque<>();

    private ErrorLogger() {
    }

    /** Records a breadcrumb. */
    public static void log(String message) {
        String text = String.valueOf(message);
        Log.i(TAG, text);
        synchronized (BREADCRUMBS) {
            if (BREADCRUMBS.size() == MAX_BREADCRUMBS) {
                BREADCRUMBS.removeFirst();
            }
            BREADCRUMBS.addLast(text);
        }
    }

    /** Reports a non-fatal error, with the breadcrumbs recorded before it. */
    public static void logException(Throwable throwable) {
        StringBuilder report = new StringBuilder("non-fatal");
        for (String crumb : getBreadcrumbs()) {
            report.append("\n  | ").append(crumb);
        }
        Log.e(TAG, report.toString(), throwable);
    }

    /** The latest breadcrumbs, oldest first. */
    public static List<String> getBreadcrumbs() {
        synchronized (BREADCRUMBS) {
            return new ArrayList<>(BREADCRUMBS);
        }
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void logError(String message) {
        log(message);
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static void report(Throwable throwable) {
        logException(throwable);
    }

    public static void logCrash(Throwable throwable) {
        logException(throwable);
    }

    public static void error(Throwable throwable) {
        logException(throwable);
    }
}
