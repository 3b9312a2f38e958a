package unnamed;

import java.util.List;

/**
 * A helpdesk ticket (Gson model): number, subject, status ("open", "solved", ...), when it was
 * raised and last updated, the transaction it is about (0 = none) and its comments.
 */
public class HelpdeskTicket {
    private long ticketNumber;
    private String subject;
    private String status;
    private String createdAt;
    private String updatedAt;
    private long transactionId;
    private List<Comment> comments;

    public long getTicketNumber() { return ticketNumber; }

    public String getSubject() { return subject; }

    public String getStatus() { return status; }

    public String getCreatedAt() { return createdAt; }

    public String getUpdatedAt() { return updatedAt; }

    public long getTransactionId() { return transactionId; }

    public List<Comment> getComments() { return comments; }

    /**
     * A comment on the ticket (Gson model): its text, when it was written, whether the user wrote
     * it, and the images attached to it (their ids).
     */
    public static class Comment {
        private String description;
        private String createdAt;
        private boolean fromUser;
        private List<String> attachmentIds;
    }
}
