package unnamed;

import java.util.concurrent.Executor;

/** The app's background worker pool under the name the tournament lobby uses (AppExecutors.background). */
public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    public static Executor get() {
        return AppExecutors.background();
    }
}
