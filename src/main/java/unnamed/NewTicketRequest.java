/*
 * A mutable holder for the fields of a helpdesk ticket being composed; each setter stores its
 * argument as given, with no checks, and each getter returns it unchanged, so any String field
 * left unset reads as null.
 */
package unnamed;

/** The helpdesk ticket being written: topic and subtopic, subject, info text, description, transaction (0 = none) and game. */
public class NewTicketRequest {
    private String topicId;
    private String subTopicId;
    private String subject;
    private String infoText;
    private String description;
    /**
     * As a primitive long, the transaction id can never be null: a request whose setTid was never
     * called reads 0.
     */
    private long tid;
    private String gameName;

    public String getTopicId() { return topicId; }

    public void setTopicId(String topicId) { this.topicId = topicId; }

    public String getSubTopicId() { return subTopicId; }

    public void setSubTopicId(String subTopicId) { this.subTopicId = subTopicId; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    public String getInfoText() { return infoText; }

    public void setInfoText(String infoText) { this.infoText = infoText; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public long getTid() { return tid; }

    public void setTid(long tid) { this.tid = tid; }

    public String getGameName() { return gameName; }

    public void setGameName(String gameName) { this.gameName = gameName; }
}
