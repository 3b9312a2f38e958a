package unnamed;

/** A notification of the inbox was tapped. */
public interface NotificationClickListener {
    void onNotificationClicked(NotificationResponse.Request request);
}
