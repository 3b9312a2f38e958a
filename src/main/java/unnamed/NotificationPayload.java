package unnamed;

/**
 * What a push notification opens, handed to the splash screen as JSON (extra "notification"):
 * its type (0-11) and the one detail that type needs (tournament ltid, url, ticket id, or the
 * WhatsApp share count).
 */
public class NotificationPayload {
    public int type;
    public String ltid;
    public String url;
    public String ticketId;
    public int whatsAppShareCount;

    public NotificationPayload(int type) {
        this.type = type;
    }
}
