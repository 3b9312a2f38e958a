package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** The inbox's row animations: cleared rows go quickly, and a changed row is redrawn in place without a cross-fade. */
public class NotificationItemAnimator extends DefaultItemAnimator {
    private static final long REMOVE_MS = 180;

    public NotificationItemAnimator() {
        setRemoveDuration(REMOVE_MS);
        setSupportsChangeAnimations(false);
    }
}
