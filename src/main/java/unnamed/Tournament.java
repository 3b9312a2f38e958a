package unnamed;

import java.util.Map;

/**
 * A tournament of the lobby list (classic or "CG"): when it starts, its entry fee, seats,
 * registrations, the user's registration status ("" when not registered) and its prize pot
 * (number of players -> rank -> prize). Pinned tournaments are listed first, by priority. Its game
 * and where it is played (gameName, gameplay server) are those of a GameInfo.
 */
public class Tournament extends GameInfo {
    private Long ltid;
    private String name;
    private String tournamentType;
    private String winnerType;
    private String description;
    private Long startTime;
    private Integer entryFee;
    private int maxNumberOfPlayers;
    private Integer numRegistrations = 0;
    private String registrationStatus = "";
    private boolean isJoinable;
    private Map<String, Map<String, Float>> prizePot;
    private Boolean pinned = false;
    private int pinnedPriority;

    public Long getLtid() {
        return ltid;
    }

    public String getName() {
        return name;
    }

    /** "CG" for challenge-game tournaments. */
    public String getTournamentType() {
        return tournamentType;
    }

    public String getWinnerType() {
        return winnerType;
    }

    public String getDescription() {
        return description;
    }

    /** Start time in milliseconds since the epoch. */
    public Long getStartTime() {
        return startTime;
    }

    public Integer getEntryFee() {
        return entryFee;
    }

    public int getMaxNumberOfPlayers() {
        return maxNumberOfPlayers;
    }

    public Integer getNumRegistrations() {
        return numRegistrations;
    }

    public void setNumRegistrations(Integer numRegistrations) {
        this.numRegistrations = numRegistrations;
    }

    public String getRegistrationStatus() {
        return registrationStatus == null ? "" : registrationStatus;
    }

    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public boolean isJoinable() {
        return isJoinable;
    }

    public Map<String, Map<String, Float>> getPrizePot() {
        return prizePot;
    }

    public Boolean getPinned() {
        return pinned != null && pinned;
    }

    public int getPinnedPriority() {
        return pinnedPriority;
    }
}
