/*
 * Hands out the app's two shared executors: background work runs on a fixed pool of three daemon
 * threads, so at most three tasks run at once and the rest wait in its queue, while main-thread
 * work is posted to a handler on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared executors: a background worker pool and the main (UI) thread. */
public final class AppExecutors {
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "app-background");
        t.setDaemon(true);
        return t;
    });
    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting never runs the task inline, even when execute is called from the main
            // thread.
            handler.post(command);
        }
    };

    private AppExecutors() {
    }

    public static Executor background() {
        return BACKGROUND;
    }

    public static Executor backgroundExecutor() {
        return background();
    }

    public static Executor mainThread() {
        return MAIN;
    }
}
