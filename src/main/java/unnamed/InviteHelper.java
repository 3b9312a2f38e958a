package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a private table's seat as left by its player: the seat's "left" badge shows, its avatar is
 * dimmed and no longer invites, the invite icon hides, and the label reads the left text.
 */
public final class InviteHelper {
    private static final float LEFT_ALPHA = 0.5f;

    private InviteHelper() {
    }

    public static void markSeatLeft(ImageView badge, ImageView avatar, ImageView inviteIcon, TextView label, String leftText) {
        if (badge != null) badge.setVisibility(View.VISIBLE);
        if (avatar != null) {
            avatar.setClickable(false);
            avatar.setAlpha(LEFT_ALPHA);
        }
        if (inviteIcon != null) inviteIcon.setVisibility(View.INVISIBLE);
        if (label != null) label.setText(leftText);
    }

    public static void showLeftState(ImageView badge, ImageView avatar, ImageView inviteIcon, TextView label, String leftText) {
        markSeatLeft(badge, avatar, inviteIcon, label, leftText);
    }
}
