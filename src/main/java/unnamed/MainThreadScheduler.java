package unnamed;

import java.util.concurrent.Executor;

/** Same as MainExecutor (the main-thread executor). */
public final class MainThreadScheduler {
    private MainThreadScheduler() {
    }

    public static Executor get() {
        return MainExecutor.getExecutor();
    }
}
