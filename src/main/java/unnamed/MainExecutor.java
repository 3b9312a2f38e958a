/*
 * Gives one shared Executor whose execute posts each task to a main-looper Handler, so tasks run
 * later, in order, on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs tasks on the main thread. */
public final class MainExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Executor EXECUTOR = MAIN::post;

    private MainExecutor() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
