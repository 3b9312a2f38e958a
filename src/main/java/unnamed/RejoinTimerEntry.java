package unnamed;

import in.cyritro.core.utils.Constants;

/**
 * One scheduled return to a registered tournament: which tournament (a classic ltid or a
 * multi-table mttid), its game, when to rejoin (its start plus a grace time), its registration
 * status, the gameplay server once known, whether it was rejoined or cancelled, and the user it
 * belongs to. Kept by GameTimerUtils.
 */
public class RejoinTimerEntry {
    private final Long id;
    private final boolean mtt;
    private final Constants.GAME_NAME gameName;
    private final long rejoinAt;
    private String status;
    private String gameplayServerUrl;
    private boolean rejoined;
    private boolean cancelled;
    private final String uid;

    public RejoinTimerEntry(Long id, boolean mtt, Constants.GAME_NAME gameName, long rejoinAt, String status,
                            String gameplayServerUrl, boolean rejoined, boolean cancelled, String uid) {
        this.id = id;
        this.mtt = mtt;
        this.gameName = gameName;
        this.rejoinAt = rejoinAt;
        this.status = status;
        this.gameplayServerUrl = gameplayServerUrl;
        this.rejoined = rejoined;
        this.cancelled = cancelled;
        this.uid = uid;
    }

    public Long getId() {
        return id;
    }

    public boolean isMtt() {
        return mtt;
    }

    public Constants.GAME_NAME getGameName() {
        return gameName;
    }

    /** When to rejoin, in milliseconds since the epoch. */
    public long getRejoinAt() {
        return rejoinAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGameplayServerUrl() {
        return gameplayServerUrl;
    }

    public void setGameplayServerUrl(String gameplayServerUrl) {
        this.gameplayServerUrl = gameplayServerUrl;
    }

    public boolean isRejoined() {
        return rejoined;
    }

    public void setRejoined(boolean rejoined) {
        this.rejoined = rejoined;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getUid() {
        return uid;
    }
}
