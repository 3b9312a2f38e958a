package unnamed;

/**
 * The deep link carried by a push notification, handed from the splash to the login screen as
 * JSON (the "notification" extra): the notification type and the optional targets it names
 * (tournament, game, web page, helpdesk ticket, share count, amount, coupon, MTT, rounds).
 */
public class CleverTapNotificationModel {
    private final int type;
    private String ltid;
    private String gameName;
    private String url;
    private String ticketId;
    private String whatsAppShareCount;
    private String amount;
    private String coupon;
    private String mtt;
    private String multiLevel;
    private String completedRoundsCount;

    public CleverTapNotificationModel(int type) {
        this.type = type;
    }

    public void setLtid(String ltid) {
        this.ltid = ltid;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setWhatsAppShareCount(String whatsAppShareCount) {
        this.whatsAppShareCount = whatsAppShareCount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setMtt(String mtt) {
        this.mtt = mtt;
    }

    public void setMultiLevel(String multiLevel) {
        this.multiLevel = multiLevel;
    }

    public void setCompletedRoundsCount(String completedRoundsCount) {
        this.completedRoundsCount = completedRoundsCount;
    }
}
