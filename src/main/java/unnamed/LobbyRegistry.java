/*
 * Keeps weak references to live lobbies in one process-wide instance, so wallet changes reach them
 * without keeping them in memory.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The tournament lobbies alive now (held weakly), so events elsewhere reach them. */
public final class LobbyRegistry {
    private static final LobbyRegistry INSTANCE = new LobbyRegistry();
    private final List<WeakReference<LobbyCallback>> lobbies = new ArrayList<>();

    private LobbyRegistry() {
    }

    public static LobbyRegistry get() {
        return INSTANCE;
    }

    public synchronized void register(WeakReference<LobbyCallback> lobby) {
        // contains and remove compare WeakReference objects by identity, so unregister must pass
        // the same reference object that was registered.
        if (lobby != null && !lobbies.contains(lobby)) lobbies.add(lobby);
    }

    public synchronized void unregister(WeakReference<LobbyCallback> lobby) {
        lobbies.remove(lobby);
    }

    /** Tells every live lobby the wallet changed. */
    public void notifyWalletUpdated() {
        List<WeakReference<LobbyCallback>> now;
        synchronized (this) {
            lobbies.removeIf(ref -> ref.get() == null);
            now = new ArrayList<>(lobbies);
        }
        // Callbacks run outside the lock on a copy, so a lobby may register or unregister from
        // inside onWalletUpdated.
        for (WeakReference<LobbyCallback> ref : now) {
            LobbyCallback lobby = ref.get();
            if (lobby != null) lobby.onWalletUpdated();
        }
    }
}
