package unnamed;

/** A process-wide lock flag, unlocked while the time-based lobby is open. */
public final class SessionLock {
    public static final SessionLock INSTANCE = new SessionLock();

    private volatile boolean locked = true;

    private SessionLock() {
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
