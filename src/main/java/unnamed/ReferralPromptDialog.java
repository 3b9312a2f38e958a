package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Offered when a deposit is not possible: suggests referring friends to earn bonus coins. The
 * positive button closes it; the negative one ("Refer friends") is for the caller to open the
 * referral screen.
 */
public class ReferralPromptDialog {
    private final Activity activity;
    private final DialogListener listener;
    private boolean dismissible;

    public ReferralPromptDialog(Activity activity, DialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Whether back and outside taps close it. */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void showDialog() {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Not enough balance")
                .setMessage("Refer your friends to earn bonus coins and play this tournament.")
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    d.dismiss();
                    if (listener != null) listener.onPositiveClick();
                })
                .setNegativeButton("Refer friends", (d, which) -> {
                    d.dismiss();
                    if (listener != null) listener.onNegativeClick();
                })
                .create();
        dialog.setCancelable(dismissible);
        dialog.setCanceledOnTouchOutside(dismissible);
        dialog.show();
    }
}
