package unnamed;

/** A transaction a helpdesk ticket can be about (Gson model, from the helpdesk details by tid, Message 2808). */
public class HelpDeskTransaction {
    private long tid;
    private String gameName;
    private String description;
    private String createdAt;

    public long getTid() { return tid; }

    public String getGameName() { return gameName; }

    public String getDescription() { return description; }

    public String getCreatedAt() { return createdAt; }
}
