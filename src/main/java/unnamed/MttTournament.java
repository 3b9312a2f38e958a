package unnamed;

import java.util.Map;

/**
 * A multi-table tournament (Gson model): id, entry fee, registrations (count, the user's status),
 * start and registration-end times, the countdown the server runs before it starts, size, prize
 * pot per player count, description and type, whether it can be joined now (and why not), and
 * where it is played (GameInfo).
 */
public class MttTournament extends GameInfo {
    private Long mttid;
    private String name;
    private Integer entryFee;
    private Integer numRegistrations = 0;
    private String registrationStatus = "";
    private long tournamentStartTime;
    private Long registrationEndTime = 0L;
    private int startCountDown;
    private int maxParticipants;
    private Map<String, Map<String, Float>> prizePot;
    private String description;
    private String tournamentType;
    @com.google.gson.annotations.SerializedName("isJoinable")
    private boolean joinable;
    private String notJoinableReason;

    public Long getMttid() { return mttid; }

    public String getName() { return name; }

    public Integer getEntryFee() { return entryFee; }

    public Integer getNumRegistrations() { return numRegistrations; }

    public void setNumRegistrations(int numRegistrations) { this.numRegistrations = numRegistrations; }

    public String getRegistrationStatus() { return registrationStatus; }

    public void setRegistrationStatus(String registrationStatus) { this.registrationStatus = registrationStatus; }

    public long getTournamentStartTime() { return tournamentStartTime; }

    public Long getRegistrationEndTime() { return registrationEndTime; }

    /** Seconds of the server's countdown to the start (0 = none running). */
    public int getStartCountDown() { return startCountDown; }

    public int getMaxParticipants() { return maxParticipants; }

    public Map<String, Map<String, Float>> getPrizePot() { return prizePot; }

    public String getDescription() { return description; }

    public String getTournamentType() { return tournamentType; }

    public boolean isJoinable() { return joinable; }

    public String getNotJoinableReason() { return notJoinableReason; }
}
