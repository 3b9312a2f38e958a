package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the private-room screens that are showing, held weakly: a screen registers its
 * RoomCallback in onResume and unregisters it in onDestroy. notifyWalletChanged() asks every
 * registered screen that is still alive to refresh its wallet balance.
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<WeakReference<RoomCallback>> callbacks = new ArrayList<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(WeakReference<RoomCallback> ref) {
        if (ref != null && !callbacks.contains(ref)) {
            callbacks.add(ref);
        }
    }

    public synchronized void unregister(WeakReference<RoomCallback> ref) {
        callbacks.remove(ref);
        callbacks.removeIf(r -> r.get() == null);
    }

    /** Asks each live registered screen, on the main thread, to refresh its wallet balance. */
    public void notifyWalletChanged() {
        final List<RoomCallback> live = new ArrayList<>();
        synchronized (this) {
            callbacks.removeIf(r -> r.get() == null);
            for (WeakReference<RoomCallback> r : callbacks) {
                RoomCallback c = r.get();
                if (c != null) {
                    live.add(c);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RoomCallback c : live) {
                c.refreshWalletBalance();
            }
        });
    }
}
