package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the wallet screens that are showing, held weakly: a screen registers its
 * WalletListener in onResume and unregisters it in onDestroy. notifyBalanceChanged() tells every
 * registered listener that is still alive that the balance changed.
 */
public final class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    private final List<WeakReference<WalletListener>> listeners = new ArrayList<>();

    private EventBusHelper() {
    }

    public static EventBusHelper get() {
        return INSTANCE;
    }

    public synchronized void register(WeakReference<WalletListener> ref) {
        if (ref != null && !listeners.contains(ref)) {
            listeners.add(ref);
        }
    }

    public synchronized void unregister(WeakReference<WalletListener> ref) {
        listeners.remove(ref);
        listeners.removeIf(r -> r.get() == null);
    }

    /** Calls onBalanceChanged() of each live registered listener on the main thread. */
    public void notifyBalanceChanged() {
        final List<WalletListener> live = new ArrayList<>();
        synchronized (this) {
            listeners.removeIf(r -> r.get() == null);
            for (WeakReference<WalletListener> r : listeners) {
                WalletListener l = r.get();
                if (l != null) {
                    live.add(l);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (WalletListener l : live) {
                l.onBalanceChanged();
            }
        });
    }
}
